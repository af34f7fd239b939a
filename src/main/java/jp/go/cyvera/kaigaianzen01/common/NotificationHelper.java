/*
 * Posts one high-importance notification that shows text as its title and callNumber as its body
 * and opens SplashActivity when tapped. On API 26 and later it goes through a channel with id
 * "default".
 */
package jp.go.cyvera.kaigaianzen01.common;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;

import androidx.core.app.NotificationCompat;

import jp.go.cyvera.kaigaianzen01.R;
import jp.go.cyvera.kaigaianzen01.activity.SplashActivity;

public class NotificationHelper {

    /**
     * Show android notification
     */
    public static void showNotification(Context context, String text, String callNumber) {

        Intent activityIntent = new Intent(context, SplashActivity.class);
        // NEW_TASK is needed to start an activity from a non-activity context; CLEAR_TOP brings an
        // existing SplashActivity to the top instead of stacking another.
        activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Puts the literal "notification" in the intent's MIME type field, which the launched
        // activity can read from its intent.
        activityIntent.setType("notification");

        // Request code 0 and an intent that is equal each time mean calls share one PendingIntent;
        // API 31 and later require a mutability flag.
        PendingIntent activityPendingIntent = PendingIntent.getActivity(context, 0, activityIntent,
                PendingIntent.FLAG_MUTABLE);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder notificationBuilder;
        
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
        	// Calling this on every post is harmless: if a channel with this id already exists,
        	// its user-visible settings stay as they are.
        	NotificationChannel channel = new NotificationChannel("default", "デフォルト", NotificationManager.IMPORTANCE_HIGH);
        	notificationManager.createNotificationChannel(channel);
            notificationBuilder = new NotificationCompat.Builder(context, "default");
        } else {
        	// Before API 26 the builder takes no channel id.
        	notificationBuilder = new NotificationCompat.Builder(context);
        }

        notificationBuilder.setContentIntent(activityPendingIntent);
        int imgId;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            imgId = R.drawable.notification_icon;
        } else {
            imgId = R.drawable.old_notification_icon;
        }
        notificationBuilder.setSmallIcon(imgId);
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        // The big-text style shows the whole callNumber when expanded; setContentText below gives
        // the collapsed one-line view.
        bigTextStyle.setBigContentTitle(text);
        bigTextStyle.bigText(callNumber);
        notificationBuilder.setTicker(text);
        notificationBuilder.setContentTitle(text);
        notificationBuilder.setContentText(callNumber);
        notificationBuilder.setStyle(bigTextStyle);
        notificationBuilder.setColor(Color.WHITE);
        notificationBuilder.setAutoCancel(true);
        // A fixed notification id means each new notification replaces the previous one rather
        // than adding another.
        notificationManager.notify(R.string.app_name, notificationBuilder.build());
    }
    
}
