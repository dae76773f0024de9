/*
 * Turns an incoming broadcast intent into a notification that opens UnityPlayerActivity when
 * tapped. onReceive reads the id and text extras and cancels any notification with the same id. It
 * then builds the new notification on a channel named after the package, creating that channel
 * first on Android 8.0 and later, and posts it under that id.
 */
package com.garvidex.mytalkingdog2;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.unity3d.player.R;


public class MyReceiver extends BroadcastReceiver {
    NotificationManager NM;
    public static final String SUBJECT_KEY = "subject_key";
    public static final String BODY_KEY = "body_key";
    public static final String ID_KEY = "id";
    public static final String TITLE_KEY = "TITLE_KEY";

    String NOTIF_CHANNEL_NAME;

    @Override
    public void onReceive(Context context, Intent intent) {
        NOTIF_CHANNEL_NAME = context.getPackageName();
        NM = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // A missing id defaults to 100; the same value is both the notification id and the
        // PendingIntent request code, so each id replaces only its own notification.
        int intentRequestIdentifier = intent.getIntExtra(ID_KEY, 100);
        // Must come after NM is assigned above, since izbrisiNotifikaciju calls it.
        izbrisiNotifikaciju(intentRequestIdentifier);
        String title = intent.getStringExtra(TITLE_KEY);
        String subject = intent.getStringExtra(SUBJECT_KEY);
        String body = intent.getStringExtra(BODY_KEY);

        Log.i("Unity","Prikazujem notifikaciju " + subject );

        Intent launchInt = new Intent(context, UnityPlayerActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, intentRequestIdentifier, launchInt, 0);

        // The title line always shows the app name and the text shows the subject extra; the title
        // and body extras are not displayed.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NOTIF_CHANNEL_NAME)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(context.getResources().getString(R.string.app_name))
                .setContentText(subject)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .setWhen(System.currentTimeMillis())
                .setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.notification));

        builder.setColor(0xFF1286E5);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            try
            {
                // Creating a channel whose id already exists does not duplicate it, and any
                // exception is caught so that notify still runs.
                NotificationChannel notificationChannel = new NotificationChannel(NOTIF_CHANNEL_NAME, NOTIF_CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
                NM.createNotificationChannel(notificationChannel);
            }
            catch (Exception ex)
            {

            }
        }



        NM.notify(intentRequestIdentifier, builder.build());
    }

    public void izbrisiNotifikaciju(int idNotifickacije)
    {
        NM.cancel(idNotifickacije);
    }

}
