/*
 * Walks the app through a normal start against a StandInServer serving the bundled data, printing
 * each step instead of asserting. The steps are the splash screen, the top page it opens, the data
 * update, token registration and a location fix. Each step waits on something the test can see:
 * the upDateDay_and_Time preferences filling, the server's registration list growing, or the gps
 * folder gaining a file.
 */
package jp.go.cyvera.kaigaianzen01;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.webkit.WebView;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import com.google.firebase.iid.FirebaseInstanceId;

import jp.go.cyvera.kaigaianzen01.activity.SplashActivity;
import jp.go.cyvera.kaigaianzen01.activity.TopPageActivity;
import jp.go.cyvera.kaigaianzen01.common.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/**
 * Starts the app as Android would, with the stand-in server, and prints what the user would see.
 * Run it with: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Try-with-resources closes the server even when a step throws.
        try (StandInServer server = AppHost.startServer(AppHost.BUNDLED_DATA)) {
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);

            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            System.out.println("Shown: " + splash.getClass().getSimpleName());
            // The looper is advanced by the splash's half-second delay before the started intent
            // is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Intent next = shadowOf(splash).getNextStartedActivity();
            System.out.println("After 0.5 s it opens " + next.getComponent().getShortClassName()
                    + (splash.isFinishing() ? " and finishes" : ""));

            // The top page is built from the intent the splash started, so it gets the same
            // extras.
            TopPageActivity top = Robolectric.buildActivity(TopPageActivity.class, next).setup().get();
            System.out.println("Shown: " + top.getClass().getSimpleName());
            File dataDir = AppHost.dataDir(app);
            // An entry in upDateDay_and_Time is taken as the sign that the update ran, and up to
            // 20 seconds are allowed for it.
            AppHost.idleUntil(() -> !app.getSharedPreferences("upDateDay_and_Time", 0).getAll().isEmpty(), 20000);
            AppHost.awaitQueuedTasks();
            AppHost.settle();
            WebView webView = top.findViewById(R.id.webview_top);
            System.out.println("Its page: " + shadowOf(webView).getLastLoadedUrl());
            System.out.println("Bundled data unpacked: " + Arrays.toString(dataDir.list()));
            System.out.println("Server requests: " + server.requests);
            System.out.println("Latest update: " + app.getSharedPreferences("upDateDay_and_Time", 0).getAll());
            // Drains every intent the top page started.
            for (Intent opened; (opened = shadowOf(top).getNextStartedActivity()) != null; ) {
                System.out.println("Opened: " + opened);
            }

            // The messaging client hands this installation's token to the push service.
            String token = FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken();
            // Only registrations after this count belong to the token below. Earlier ones may come
            // from the top page's start.
            int before = server.registrations.size();
            AppHost.deliverToken(token);
            AppHost.awaitQueuedTasks();
            AppHost.settle();
            System.out.println("New token delivered to the push service: " + token);
            // replies.get(i) cannot run past the end, because the server adds each reply before
            // its registration.
            for (int i = before; i < server.registrations.size(); i++) {
                System.out.println("Registration received: " + server.registrations.get(i)
                        + ", reply " + server.replies.get(i));
            }
            System.out.println("Registered flag: " + new PreferenceStore().isRegistSns(app));

            LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
            // The boolean tells whether any listener took the fix.
            System.out.println("Location fix at Paris (48.86, 2.35): "
                    + (AppHost.sendFix(locations, 48.86, 2.35) ? "given" : "nobody listens"));
            File gps = new File(dataDir, "gps");
            // A file in gps is read as the sign that the area around the fix was worked out.
            AppHost.idleUntil(() -> gps.list().length > 0, 5000);
            for (File file : gps.listFiles()) {
                System.out.println("Area around the device: gps/" + file.getName());
            }
            AppHost.settle();
            System.out.println("Dialogs shown: " + AppHost.dialogTitles());
        }
    }
}
