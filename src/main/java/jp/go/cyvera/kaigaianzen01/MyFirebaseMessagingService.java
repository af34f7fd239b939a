/*
 * Handles Firebase Cloud Messaging callbacks. A received push is parsed into a SafetyNotice on the
 * main thread, and a LocationReporter checks the device position. Its completion listener then
 * decides from the notice whether to store it as XML and show a notification. Notices matching an
 * area go to the gpspush folder and others to push, each written as Notify01 after the older files
 * are rotated or deleted. A token that differs from the stored one is saved and registered again,
 * with the registered flag cleared first.
 */
package jp.go.cyvera.kaigaianzen01;

import android.os.Handler;
import android.os.Looper;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.EventListener;

import jp.go.cyvera.kaigaianzen01.common.AppLog;
import jp.go.cyvera.kaigaianzen01.common.FileUtils;
import jp.go.cyvera.kaigaianzen01.common.NotificationHelper;
import jp.go.cyvera.kaigaianzen01.common.NotifyFileManager;
import jp.go.cyvera.kaigaianzen01.common.NotifyXmlBuilder;
import jp.go.cyvera.kaigaianzen01.common.PreferenceStore;
import jp.go.cyvera.kaigaianzen01.common.SafetyNotice;
import jp.go.cyvera.kaigaianzen01.download.LocationReporter;

public class MyFirebaseMessagingService
        extends FirebaseMessagingService
{
    @Override
    public void onDeletedMessages() {}

    @Override
    public void onSendError(String messageId, Exception exception) {}

    @Override
    public void onMessageSent(String messageId) {}

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage)
    {
        // The whole notice arrives as the string under data key "default"; other keys are ignored.
        String str = remoteMessage.getData().get("default");
        MessageProcessor handler = new MessageProcessor();
        handler.setMessage(str);
        // Moves parsing and the location check from the messaging callback onto the main looper.
        new Handler(Looper.getMainLooper()).post(handler);
    }

    @Override
    public void onNewToken(String token)
    {
        PreferenceStore preferenceStorage = new PreferenceStore();
        // Only a changed token triggers re-registration; clearing the flag first leaves it false
        // while the request is pending or if it fails.
        if (!token.equals(preferenceStorage.getToken(getApplicationContext()))) {
            preferenceStorage.saveToken(this, token);
            preferenceStorage.setRegistSns(this, false);
            new SnsRegistrationCallback(this).registerWithSns(token);
        }
    }

    /**
     * Builds the callback run when the location check completes; it captures one notice, so each
     * message gets its own listener.
     */
    private CompletionListener createCompletionListener(final SafetyNotice safetyInfo) {
        return new CompletionListener() {
            @Override
            public void onComplete() {
                AppLog.log("CurrentPositionManager_Complete");

                PreferenceStore preferenceStore = new PreferenceStore();
                try {
                    boolean hasMatchedArea = safetyInfo.hasMatchingArea(getApplicationContext());
                    String first = safetyInfo.findFirstMatch(getApplicationContext());
                    // When there is no first match, nothing is stored or shown and both preference
                    // flags stay as they were.
                    if (!first.isEmpty()) {
                        String[] parsedInfo = NotifyXmlBuilder.buildNotifyXml(getApplicationContext(), safetyInfo, first);
                        // Index 0 is the XML to store and index 1 is the notification body.
                        String xmlContent = parsedInfo[0];
                        if (hasMatchedArea) {
                            // If rotating the older gpspush files fails, they are all deleted
                            // instead, so the new Notify01 is written either way.
                            if (!NotifyFileManager.rotateGpsNotifyFiles(getApplicationContext())) {
                                NotifyFileManager.deleteGpsNotifyFiles(getApplicationContext());
                            }
                            FileUtils.writeXml(getApplicationContext().getFilesDir() + "/" + "data/xml_data/gpspush",
                                    "Notify01", xmlContent);
                        } else {
                            if (!NotifyFileManager.rotateNotifyFiles(getApplicationContext())) {
                                NotifyFileManager.deleteNotifyFiles(getApplicationContext());
                            }
                            FileUtils.writeXml(getApplicationContext().getFilesDir() + "/" + "data/xml_data/push",
                                    "Notify01", xmlContent);
                        }

                        NotificationHelper.showNotification(getApplicationContext(),
                                getApplicationContext().getString(R.string.app_name),
                                parsedInfo[1]);

                        // Marks the top page for reload and clears the in-progress GPS flag.
                        preferenceStore.setReloadTopPage(getApplicationContext(), true);
                        preferenceStore.setGpsTaskMidstream(getApplicationContext(), false);
                    }

                } catch (Exception e) {
                    AppLog.logThrowable(e);
                    // Any error sets the same two flags as the success path.
                    preferenceStore.setReloadTopPage(getApplicationContext(), true);
                    preferenceStore.setGpsTaskMidstream(getApplicationContext(), false);
                }
            }
        };
    }

    private class MessageProcessor implements Runnable {
        private String message;

        public MessageProcessor setMessage(String message) {
            this.message = message;
            return this;
        }

        @Override
        public void run() {
            SafetyNotice safetyInfo = NotifyXmlBuilder.parseSafetyNotice(message);
            LocationReporter tracker = new LocationReporter(createCompletionListener(safetyInfo), MyFirebaseMessagingService.this.getApplicationContext());
            tracker.startLocationCheck();
            tracker.setCallback(createCompletionListener(safetyInfo));
        }
    }

    public interface CompletionListener extends EventListener {
        void onComplete();
    }
}
