/*
 * Checks the start-up screens against a StandInServer that the Served rule fills with the bundled
 * data. It covers the splash screen's flags and delayed hand-off, what the top page loads, asks
 * and opens, the guidance window's size and buttons, and favorites passed in from the page script.
 * startTopPage waits on the server's request count, so the data update has run before any check.
 * Page-script calls are made by fetching the JavaScript interfaces registered on the WebView and
 * invoking their methods by reflection. Preferences carry from one start to the next within a
 * test, which the once-only notice check relies on.
 */
package jp.go.cyvera.kaigaianzen01;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.location.LocationManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;

import java.time.Duration;
import java.util.Arrays;

import jp.go.cyvera.kaigaianzen01.activity.GuidanceActivity;
import jp.go.cyvera.kaigaianzen01.activity.SplashActivity;
import jp.go.cyvera.kaigaianzen01.activity.TopPageActivity;
import jp.go.cyvera.kaigaianzen01.common.PreferenceStore;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final PreferenceStore store = new PreferenceStore();

    @Rule
    public final AppHost.Served served = new AppHost.Served(AppHost.BUNDLED_DATA);

    /** Starts the top page and lets its data update finish. */
    private TopPageActivity startTopPage() {
        // The count is taken before the start, so only this start's requests are waited for.
        int requests = served.server.requests.size();
        TopPageActivity top = Robolectric.buildActivity(TopPageActivity.class).setup().get();
        // Three new requests are taken as the end of the update. The extra 200 ms lets their
        // replies be handled.
        AppHost.idleUntil(() -> served.server.requests.size() >= requests + 3, 5000);
        AppHost.idleUntil(() -> false, 200);
        return top;
    }

    @Test
    public void splashHasNoTitleClearsFlagsAndOpensTopPageAfterHalfASecond() {
        // Both flags are set first so the test can see the splash clear them.
        store.setReloadTopPage(app, true);
        store.setTopPageForeground(app, true);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        assertTrue(splash.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
        // The default here is true, so the check fails unless false was actually stored.
        assertFalse(app.getSharedPreferences("isReloadTopPage", 0).getBoolean("isReloadTopPage", true));
        assertFalse(store.isTopPageForeground(app));
        // Nothing may start before the half-second delay has run.
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(TopPageActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void topPageShowsIndexFirstStartNoticeOnceGuidanceAndClosesModalOnKey() throws Exception {
        TopPageActivity top = startTopPage();
        WebView webView = top.findViewById(R.id.webview_top);
        // The page is the unpacked local index.html, not a server URL.
        assertEquals("file://" + app.getFilesDir() + "/data/xml_data/index.html", shadowOf(webView).getLastLoadedUrl());
        assertTrue(store.isTopPageForeground(app));

        // The first-start notice is found by its title. Guidance opens on the same start.
        AlertDialog notice = AppHost.dialog(app.getString(R.string.resist_tabiresi_title));
        assertNotNull(notice);
        assertEquals(GuidanceActivity.class.getName(), AppHost.nextOpened(top).getComponent().getClassName());
        // Idling lets the click's work run before the browser intent is read.
        notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent browser = AppHost.nextOpened(top);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.ezairyu.cyvera.go.jp/", browser.getDataString());

        // The modal opened by the page's script takes the next key press.
        Object modal = shadowOf(webView).getJavascriptInterface("modalInterface");
        // setAccessible is still needed when the interface object's class is not public, since
        // invoke would otherwise refuse the call.
        java.lang.reflect.Method onShowModal = modal.getClass().getMethod("onShowModal");
        onShowModal.setAccessible(true);
        onShowModal.invoke(modal);
        // While the modal is open, the back key is consumed and becomes a call to the page's
        // closeModal.
        assertTrue(top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("javascript:closeModal()", shadowOf(webView).getLastLoadedUrl());

        // The second start shows the notice no more.
        TopPageActivity second = startTopPage();
        AppHost.idleUntil(() -> false, 300);
        // Titles from both starts are counted, so a second notice would make the count 2.
        int notices = 0;
        for (String title : AppHost.dialogTitles()) {
            if (title.equals(app.getString(R.string.resist_tabiresi_title))) {
                notices++;
            }
        }
        assertEquals(1, notices);
        // Guidance opens again because neither of its buttons was pressed in this test.
        assertEquals(GuidanceActivity.class.getName(), AppHost.nextOpened(second).getComponent().getClassName());
    }

    @Test
    public void guidanceFillsEightyPercentAndItsButtonsCloseIt() {
        GuidanceActivity guidance = Robolectric.buildActivity(GuidanceActivity.class).setup().get();
        Point size = new Point();
        ((WindowManager) app.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getSize(size);
        // The cast truncates, so a width of 1001 gives 800.8, which is expected as 800.
        assertEquals((int) (size.x * 0.8), guidance.getWindow().getAttributes().width);
        assertEquals((int) (size.y * 0.8), guidance.getWindow().getAttributes().height);

        // Close finishes the window but stores nothing, so the version stays 0.0.
        guidance.findViewById(R.id.close_btn).performClick();
        assertTrue(guidance.isFinishing());
        assertEquals("0.0", store.getGuidanceVersion(app));

        GuidanceActivity again = Robolectric.buildActivity(GuidanceActivity.class).setup().get();
        // This button records version 1.5, after which the top page no longer opens guidance.
        again.findViewById(R.id.next_display_confirmation_btn).performClick();
        assertTrue(again.isFinishing());
        assertEquals("1.5", store.getGuidanceVersion(app));
        TopPageActivity top = startTopPage();
        assertNull(AppHost.nextOpened(top));
    }

    @Test
    public void notificationPermissionIsAskedWhileNotGranted() {
        // With fine location granted, POST_NOTIFICATIONS is the permission under test.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        TopPageActivity top = startTopPage();
        assertTrue(Arrays.asList(shadowOf(top).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.POST_NOTIFICATIONS));

        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        TopPageActivity granted = startTopPage();
        // Once it is granted, the second start makes no permission request at all.
        assertNull(shadowOf(granted).getLastRequestedPermission());
        // A fix ends the location lookups that the two starts began.
        AppHost.sendFix((LocationManager) app.getSystemService(Context.LOCATION_SERVICE), 48.86, 2.35);
    }

    @Test
    public void favoritesFromThePageScriptAreSavedAndReadBackAsAreaCodes() throws Exception {
        TopPageActivity top = startTopPage();
        // The "android" interface is the page script's bridge. Its setLocalStorage takes favorites
        // as JSON [code, name] pairs.
        Object bridge = shadowOf((WebView) top.findViewById(R.id.webview_top)).getJavascriptInterface("android");
        java.lang.reflect.Method setLocalStorage = bridge.getClass().getMethod("setLocalStorage", String.class);
        setLocalStorage.setAccessible(true);
        setLocalStorage.invoke(bridge, "[[\"001\",\"フランス\"],[\"003\",\"タイ\"]]");

        // Only the code of each pair comes back, in the order given.
        assertEquals(Arrays.asList("001", "003"), store.getFavoritesList(app));
    }
}
