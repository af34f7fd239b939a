/*
 * Stand-in for the push-messaging service base class of the Firebase Cloud Messaging client
 * (under the short member names of the app's release build). It turns each delivered
 * MESSAGING_EVENT intent into a message and hands it to the subclass; the callbacks are no-ops.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

public class FirebaseMessagingService extends Service {

    /** Messages were deleted on the server. */
    public void a() {}

    /** A message could not be sent. */
    public void a(String messageId, Exception exception) {}

    /** A message was sent. */
    public void a(String messageId) {}

    /** A message was received. */
    public void a(b message) {}

    /** A new token was issued. */
    public void b(String token) {}

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Bundle extras = intent == null ? null : intent.getExtras();
        if (extras != null) {
            Map<String, String> data = new HashMap<>();
            for (String key : extras.keySet()) {
                data.put(key, String.valueOf(extras.get(key)));
            }
            a(new b(data));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
