/*
 * Posts and cancels status-bar notifications for the app, and plays the alert sound and vibration
 * that go with them. Every method reads the static application context, so init must run before
 * any other call. sendNotification registers the channel on Android 8.0 and later and builds a
 * notification whose tap opens the main activity. It posts that notification under the caller's
 * id, then calls soundAndVibrate, which does nothing if the ringer is silent.
 */
package com.galnovan.droidtodolist.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;

import androidx.core.app.NotificationCompat;

import com.galnovan.droidtodolist.DroidToDoListActivity;
import com.galnovan.droidtodolist.R;

public class NotificationHelper {

    public static final int GENERAL_NOTIFICATION_ID = 1;
    /**
     * The builder and the channel registration both use this id, so they must stay equal for the
     * notification to land in the registered channel.
     */
    private static final String CHANNEL_ID = "Todo list channel";

    /**
     * Set once by init and held statically; every helper here dereferences it, so calls before
     * init fail.
     */
    private static Context sApplicationContext;

    public static void init(Context applicationContext) {
        sApplicationContext = applicationContext;
    }

    private static NotificationManager getNotificationManager() {
        return (NotificationManager) sApplicationContext.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public static void sendNotification(String title, String content, int notificationId, int smallIconResource) {
        // Runs on every send, so the channel exists before the first notify without a separate
        // setup call.
        createNotificationChannel(sApplicationContext);

        // Launch a notification
        NotificationCompat.Builder builder;


        Intent intent = new Intent(sApplicationContext, DroidToDoListActivity.class);


        intent.setAction(Intent.ACTION_MAIN);


        PendingIntent pendingIntent = PendingIntent.getActivity(sApplicationContext, 0, intent, 0);


        builder = new NotificationCompat.Builder(sApplicationContext, CHANNEL_ID)
                .setSmallIcon(smallIconResource)
                .setLargeIcon(NotificationHelper.getLargeIcon(R.drawable.ic_launcher))
                .setContentTitle(title)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(content))
                .setContentText(content);

        // Tapping the notification fires the pending intent, which starts the main activity.
        builder.setContentIntent(pendingIntent);

        Notification notification = builder.build();

        /*
         * Cancel Behavior: The Notification Manager will erase a Notification
         * that has this flag set when the user selects the Notification's intent
         * (by clicking it in the Status Window, for instance).
         * Insistent Behavior: the notification's audio repeats until it is
         * cancelled or the notification window is opened.
         */
        notification.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_INSISTENT;

        // Posting with an id already shown replaces that notification instead of adding a second
        // one.
        NotificationHelper.getNotificationManager().notify(
                notificationId, notification);
        // Called after notify, so the extra sound and vibration follow the post and are skipped
        // only in silent ringer mode.
        soundAndVibrate();
    }

    public static void sendNotification(String content) {
        // Uses the fixed general id, so each new message replaces the previous general one.
        sendNotification(sApplicationContext.getString(R.string.app_name), content, NotificationHelper.GENERAL_NOTIFICATION_ID, R.drawable.notification_icon);
    }

    public static void cancelAllNotification() {
        getNotificationManager().cancelAll();
    }

    public static void cancelNotification(int notificationId) {
        NotificationHelper.getNotificationManager().cancel(notificationId);
    }

    @SuppressWarnings("unused")
    public static void cancelWeatherWarningNotification(String warning) {
        // Only cancels a notification that was posted with the warning text's hashCode as its id.
        cancelNotification(warning.hashCode());
    }

    private static Bitmap getLargeIcon(int largeIconResourceId) {
        Resources res = sApplicationContext.getResources();
        // Both sides use the same dimension, so the icon is scaled to a square.
        int height = (int) res.getDimension(R.dimen.notification_large_icon_size);
        int width = (int) res.getDimension(R.dimen.notification_large_icon_size);
        Bitmap bitmap = BitmapFactory.decodeResource(sApplicationContext.getResources(),
                largeIconResourceId);
        // Passing false turns off filtering while scaling.
        return Bitmap.createScaledBitmap(bitmap, width, height, false);
    }

    private static void soundAndVibrate() {

        int state = ((AudioManager) sApplicationContext.getSystemService(Context.AUDIO_SERVICE)).getRingerMode();
        // Vibrate mode is not silent, so it still gets both the vibration and the ringtone.
        boolean isSilent = (state == AudioManager.RINGER_MODE_SILENT);

        if (isSilent) {
            return;
        }

        // Vibrate
        long[] pattern = new long[4];
        // Pattern in milliseconds: wait 0, vibrate 400, pause 300, vibrate 400; repeat index -1
        // plays it once.
        pattern[0] = 0;
        pattern[1] = 400;
        pattern[2] = 300;
        pattern[3] = 400;
        Vibrator vibrator = (Vibrator) sApplicationContext.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(pattern, -1);
        Uri systemDefaultNotification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // getDefaultUri and getRingtone may return null, so the sound is skipped in that case
        // rather than crashing.
        if (systemDefaultNotification != null) {
            Ringtone r = RingtoneManager.getRingtone(sApplicationContext, systemDefaultNotification);
            if (r != null) {
                r.play();
            }
        }
    }

    private static void createNotificationChannel(Context context) {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = "TODO List";
            String description = "Due Date Notification";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            // IMPORTANCE_DEFAULT lets the channel make sound but not pop up on screen.
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);
            channel.setDescription(description);
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }
}
