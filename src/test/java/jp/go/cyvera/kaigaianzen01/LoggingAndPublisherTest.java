/*
 * Checks that AppLog sends each message to Android's log at the matching level, tag and throwable.
 * Also checks that DefaultUserAgentPublisher lists the container's library versions first and the
 * registrar's after them.
 */
package jp.go.cyvera.kaigaianzen01;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.util.Log;

import com.google.firebase.components.ComponentRuntime;
import com.google.firebase.platforminfo.DefaultUserAgentPublisher;
import com.google.firebase.platforminfo.GlobalLibraryVersionRegistrar;
import com.google.firebase.platforminfo.LibraryVersionComponent;
import com.google.firebase.platforminfo.UserAgentPublisher;

import java.util.Collections;
import java.util.Set;

import jp.go.cyvera.kaigaianzen01.common.AppLog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LoggingAndPublisherTest {

    @Test
    public void appLogWritesToAndroidsLogAtEachLevel() {
        Throwable failure = new IllegalStateException("broken");
        // The untagged form logs under kaigaianzen01 at debug level.
        AppLog.log("plain");
        AppLog.logInfo("Latitude", "48.86");
        AppLog.logWarning("FCMRegister", "device token:x");
        AppLog.logError("FCMRegister", "getInstanceId failed", failure);

        // ShadowLog keeps items per tag in logging order, so FCMRegister's index 1 is the error
        // that followed the warning.
        ShadowLog.LogItem plain = ShadowLog.getLogsForTag("kaigaianzen01").get(0);
        assertEquals(Log.DEBUG, plain.type);
        assertEquals("plain", plain.msg);
        assertEquals(Log.INFO, ShadowLog.getLogsForTag("Latitude").get(0).type);
        assertEquals(Log.WARN, ShadowLog.getLogsForTag("FCMRegister").get(0).type);
        ShadowLog.LogItem error = ShadowLog.getLogsForTag("FCMRegister").get(1);
        assertEquals(Log.ERROR, error.type);
        assertSame(failure, error.throwable);
    }

    @Test
    public void userAgentJoinsTheContainersVersionsAndThenTheRegistrars() {
        // Runnable::run as the executor does the runtime's work on the calling thread. The two
        // version components fill the LibraryVersion set the publisher depends on.
        UserAgentPublisher publisher = new ComponentRuntime(Runnable::run, Collections.emptyList(),
                LibraryVersionComponent.create("fire-android", "35"), LibraryVersionComponent.create("fire-core", "20.4.0"),
                DefaultUserAgentPublisher.component()).get(UserAgentPublisher.class);
        // The container's set has no order of its own.
        String containers = publisher.getUserAgent();
        // Comparing as sets checks both entries without fixing their order.
        assertEquals(Set.of("fire-android/35", "fire-core/20.4.0"), Set.of(containers.split(" ")));

        // Registered after the publisher was made, yet it appears, because the registrar is read
        // on every call.
        GlobalLibraryVersionRegistrar.getInstance().registerVersion("kotlin", "1.9.0");
        assertEquals(containers + " kotlin/1.9.0", publisher.getUserAgent());
    }
}
