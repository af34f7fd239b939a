/*
 * Stand-in for the push-messaging service base class of the Firebase Cloud Messaging client
 * (under the short member names of the app's release build). A delivered intent with the
 * action com.google.firebase.messaging.NEW_TOKEN hands its "token" extra to b(String); any other
 * delivered intent becomes a message for a(b). The callbacks are no-ops.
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
        if (intent != null && "com.google.firebase.messaging.NEW_TOKEN".equals(intent.getAction())) {
            b(intent.getStringExtra("token"));
        } else if (extras != null) {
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
