/*
 * Test helpers that drive the app under Robolectric. They start and stop a StandInServer and point
 * the app at it through the kaigaianzen.server.origin system property. They also cut the network,
 * unpack bundled data, look up shown dialogs and started activities, and deliver location fixes
 * and push tokens. All waiting goes through idleUntil, which advances the main looper in small
 * steps and polls a condition against a wall-clock limit. Served ties a server's lifetime to a
 * JUnit rule.
 */
package jp.go.cyvera.kaigaianzen01;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipInputStream;

import jp.go.cyvera.kaigaianzen01.common.FileUnzipper;
import jp.go.cyvera.kaigaianzen01.common.FileUtils;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

/** What the tests and the start class need of the host: Android's part, played by Robolectric. */
public final class AppHost {
    /**
     * Relative to the working directory; DataUpdateTest copies this tree so a test can change what
     * is served.
     */
    public static final Path BUNDLED_DATA = Paths.get("src/main/bundled/data/xml_data");

    private AppHost() {
    }

    /** Starts the stand-in server over folder and points the app's server addresses at it. */
    public static StandInServer startServer(Path folder) throws IOException {
        StandInServer server = new StandInServer(folder);
        // A system property is process-wide, so every later read in the same JVM sees this origin
        // until stopServer resets it.
        System.setProperty("kaigaianzen.server.origin", server.origin());
        return server;
    }

    /** Closes the server and points the app's server addresses back at a closed loopback port. */
    public static void stopServer(StandInServer server) {
        server.close();
        // Resetting instead of clearing keeps later readers off the closed server's origin.
        System.setProperty("kaigaianzen.server.origin", "http://127.0.0.1:9");
    }

    /** Serves a folder with the stand-in server during a test, and stops it once the app's work settled. */
    public static final class Served extends ExternalResource {
        private final Path folder;
        /**
         * Public so a test can read its requests; it stays null until start is called.
         */
        public StandInServer server;

        /** Serves folder from the test's start; with null, the test calls start itself. */
        public Served(Path folder) {
            this.folder = folder;
        }

        @Override
        protected void before() throws IOException {
            // With a null folder nothing is served yet. A test that calls start later, as
            // DataUpdateTest does after copying, still has the server stopped in after.
            if (folder != null) {
                start(folder);
            }
        }

        public StandInServer start(Path folder) throws IOException {
            server = startServer(folder);
            return server;
        }

        @Override
        protected void after() {
            // Settling first lets work the app posted while the server was up finish against it
            // before it closes.
            settle();
            if (server != null) {
                stopServer(server);
            }
        }
    }

    /** Takes the device's network away. */
    public static void noNetwork(Context context) {
        // A null active network info is what NetworkChecker reads as offline.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** Unpacks the bundled data as the app's first start does. */
    public static void unpackBundledData(Context context) throws IOException {
        // Opens data.zip from the app's assets and extracts it, then copies the asset image; an
        // IOException from either step propagates.
        FileUnzipper.extractAll(context, new ZipInputStream(context.getAssets().open("data.zip")));
        FileUtils.copyAssetImage(context);
    }

    /** The app's data folder. */
    public static File dataDir(Context context) {
        return new File(context.getFilesDir(), "data/xml_data");
    }

    /** The shown alert dialog with this title. */
    public static AlertDialog dialog(String title) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // getTitle gives a CharSequence, so it is compared as a String.
            if (dialog instanceof AlertDialog && title.equals(String.valueOf(shadowOf((AlertDialog) dialog).getTitle()))) {
                return (AlertDialog) dialog;
            }
        }
        // Null when no shown AlertDialog has this title; if several match, the first in the shown
        // list wins.
        return null;
    }

    /** Lets the work that the app's threads post to the main looper arrive before a test ends. */
    public static void settle() {
        // A condition that never holds makes idleUntil run the looper for the full 300 ms; the
        // false result is ignored.
        idleUntil(() -> false, 300);
    }

    /** The next activity that activity started, leaving out permission requests. */
    public static Intent nextOpened(Activity activity) {
        // Each call removes an intent from the started-activity queue, so skipped permission
        // requests are consumed and a second call returns the next intent.
        for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (!PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
                return intent;
            }
        }
        return null;
    }

    /** Waits until the background tasks queued so far (the app's downloads among them) have run. */
    public static boolean awaitQueuedTasks() {
        java.util.concurrent.atomic.AtomicBoolean done = new java.util.concurrent.atomic.AtomicBoolean();
        // The serial executor runs tasks in order, so this marker runs only after every task
        // queued before it.
        android.os.AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
        return idleUntil(done::get, 10000);
    }

    /** Delivers a new token to the push service through the messaging client's intent handling. */
    public static void deliverToken(String token) {
        // setupService creates the service and runs its onCreate; the intent carries the new-token
        // action the messaging library handles.
        Robolectric.setupService(MyFirebaseMessagingService.class)
                .handleIntent(new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", token));
    }

    /** Runs the main looper, as Android would, until condition holds or timeoutMillis pass. */
    public static boolean idleUntil(BooleanSupplier condition, long timeoutMillis) {
        // A wall-clock deadline, separate from the looper time that idleFor advances.
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            // Advances the looper clock by 10 ms and runs what falls due, so delayed posts also
            // fire.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            // Checked after each step and before the deadline test, so the condition always gets
            // one more look once time runs out.
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                // A real sleep gives background threads time to post their results to the looper.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    /** The titles of the dialogs shown so far. */
    public static List<String> dialogTitles() {
        List<String> titles = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog) {
                titles.add(String.valueOf(shadowOf((AlertDialog) dialog).getTitle()));
            }
        }
        return titles;
    }

    /** Waits for the app's location thread to listen, then gives it a fix. */
    public static boolean sendFix(LocationManager manager, double latitude, double longitude) {
        // A fix is delivered only once a listener is registered; simulating it earlier would reach
        // nobody.
        if (!idleUntil(() -> !shadowOf(manager).getLocationUpdateListeners().isEmpty(), 5000)) {
            return false;
        }
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        shadowOf(manager).simulateLocation(location);
        return true;
    }
}
