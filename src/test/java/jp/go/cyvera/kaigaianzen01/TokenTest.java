/*
 * Checks token registration against the StandInServer from the Served rule. A delivered token is
 * posted as a form with token and option FCM, and the reply sets or clears the registered flag. A
 * token that was already delivered is not posted again. The top page registers on every start
 * while the flag is false and stops once the flag is true. The last test checks the log line
 * written by RegisterFcmTokenTask.
 */
package jp.go.cyvera.kaigaianzen01;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.util.Map;

import com.google.firebase.iid.FirebaseInstanceId;

import jp.go.cyvera.kaigaianzen01.activity.TopPageActivity;
import jp.go.cyvera.kaigaianzen01.common.PreferenceStore;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class TokenTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final PreferenceStore store = new PreferenceStore();
    @Rule
    public final AppHost.Served served = new AppHost.Served(AppHost.BUNDLED_DATA);

    /** Waits for the count-th registration and for its reply to be handled. */
    private void awaitRegistration(int count) {
        // The wait is asserted, so a registration that never arrives fails here. The extra 300 ms
        // lets the app act on the reply.
        assertTrue(AppHost.idleUntil(() -> served.server.registrations.size() >= count, 5000));
        AppHost.idleUntil(() -> false, 300);
    }

    @Test
    public void aNewTokenIsRegisteredAndOnlyTheReplyZeroMarksItRegistered() {
        AppHost.deliverToken("token-1");
        awaitRegistration(1);
        assertEquals(Map.of("token", "token-1", "option", "FCM"), served.server.registrations.get(0));
        assertEquals("token-1", store.getToken(app));
        assertTrue(store.isRegistSns(app));

        // Delivering the same token again makes no new post, so the count stays 1.
        AppHost.deliverToken("token-1");
        AppHost.idleUntil(() -> false, 300);
        assertEquals(1, served.server.registrations.size());

        // The stand-in answers 1 to an empty token.
        AppHost.deliverToken("");
        awaitRegistration(2);
        // The reply 1 clears a flag that was already true.
        assertFalse(store.isRegistSns(app));
    }

    @Test
    public void topPageRegistersAgainOnEachStartUntilRegistered() {
        Robolectric.buildActivity(TopPageActivity.class).setup();
        awaitRegistration(1);
        // The flag stays false after the first start, so the second start posts again.
        assertFalse(store.isRegistSns(app));
        Robolectric.buildActivity(TopPageActivity.class).setup();
        awaitRegistration(2);

        store.setRegistSns(app, true);
        Robolectric.buildActivity(TopPageActivity.class).setup();
        // With the flag set by hand, this start must post nothing. The 500 ms gives a post time to
        // show if one were made.
        AppHost.idleUntil(() -> false, 500);
        assertEquals(2, served.server.registrations.size());
    }

    @Test
    public void theTokenTaskLogsTheInstanceToken() {
        new RegisterFcmTokenTask(app).execute();
        String expected = "device token:" + FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken();
        // The log line is waited for, up to 3000 ms, rather than read at once.
        assertTrue(AppHost.idleUntil(() -> ShadowLog.getLogsForTag("FCMRegister").stream()
                .anyMatch(item -> item.msg.equals(expected)), 3000));
    }
}
