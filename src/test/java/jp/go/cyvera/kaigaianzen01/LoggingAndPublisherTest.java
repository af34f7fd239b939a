package jp.go.cyvera.kaigaianzen01;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.util.Log;

import com.google.firebase.components.e;
import com.google.firebase.f.b;
import com.google.firebase.f.d;
import com.google.firebase.f.f;
import com.google.firebase.f.h;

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
        AppLog.log("plain");
        AppLog.logInfo("Latitude", "48.86");
        AppLog.logWarning("FCMRegister", "device token:x");
        AppLog.logError("FCMRegister", "getInstanceId failed", failure);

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
        h publisher = b.b().a(new e(new f("fire-android", "35"), "not a version", new f("fire-core", "20.4.0")));
        assertEquals("fire-android/35 fire-core/20.4.0", publisher.a());

        d.b().a(new f("kotlin", "1.9.0"));
        assertEquals("fire-android/35 fire-core/20.4.0 kotlin/1.9.0", publisher.a());
    }
}
