package com.galnovan.droidtodolist.receiver;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;

import com.galnovan.droidtodolist.R;
import com.galnovan.droidtodolist.data.DBAdapter;
import com.galnovan.droidtodolist.util.NotificationHelper;

import java.util.Calendar;

/**
 * This receiver is called by OS when the notify alarm goes off.
 *
 */
public class NotifyItemDueReceiver extends BroadcastReceiver
{
    /**
     * Fixed request code; with the same intent and FLAG_CANCEL_CURRENT, each scheduling replaces
     * the pending alarm instead of adding another.
     */
    private static final int ALARM_REQUEST_CODE = 2;

    /**
     * The title of the item whose reminder went off; the midnight alarm carries none.
     */
    public static final String EXTRA_ITEM_TITLE = "EXTRA_ITEM_TITLE";

    /**
     * When Android system send an alarm (notification), this method is called.
     */
    @Override
    public void onReceive(Context context, Intent intent)
    {
        SharedPreferences settings =
                PreferenceManager.getDefaultSharedPreferences(context);
        // Notifications are on when the preference was never saved. The next alarm is scheduled
        // either way, so turning the setting back on takes effect at the following midnight.
        if (settings.getBoolean("ITEM_NOTIFICATIONS", true))
        {
            String itemTitle = intent.getStringExtra(EXTRA_ITEM_TITLE);
            // An item's reminder, set on the edit screen, names its item; the midnight alarm
            // names none.
            if (itemTitle != null)
            {
                NotificationHelper.init(context);
                NotificationHelper.sendNotification(itemTitle);
            }
            else
                notifyItemDue(context);
        }
        // Schedule the next alarm.
        setAlarmManager(context);
    }

    private void notifyItemDue(Context context)
    {
        // Format the current date to a database compatible value.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);// Add a timestamps of 00:00:00 to the date
        // Builds yyyy-MM-dd. Calendar.MONTH is zero-based, so month index 2 becomes "03", and day
        // 5 becomes "05".
        String dueMadeCompatibleDate = calendar.get(Calendar.YEAR) + "-" +
                String.format("%02d", calendar.get(Calendar.MONTH) + 1) + "-" +
                String.format("%02d", calendar.get(Calendar.DAY_OF_MONTH));

        // Open the database.
        DBAdapter dbAdapter = new DBAdapter(context);
        dbAdapter.open();
        Cursor cursor = dbAdapter.getDueItemsCursor(dueMadeCompatibleDate);

        int count = 0;
        StringBuilder contentText = new StringBuilder();
        // Get the cursor and traversing through the due items.
        if (cursor != null)
        {
            // count is the total number of due items and drives the plural title, even though at
            // most five names are listed.
            count = cursor.getCount();
            if (count > 0)
            {
                cursor.moveToFirst();
                {
                    // Up to five names are joined with ", ". A sixth row appends "..." directly,
                    // so seven due items give "a, b, c, d, e...". Exactly five ends without "...".
                    int limitCursor = 5;
                    for (int i = 0; ; i++)
                    {
                        if (i == limitCursor)
                        {
                            contentText.append("...");
                            break;
                        }
                        if (contentText.length() > 0)
                            contentText.append(", ");
                        contentText.append(cursor.getString(DBAdapter.FIELD_IDX_TO_DO_LIST_ITEM_TITLE));
                        if (!cursor.moveToNext())
                            break;
                    }
                }
            }
            cursor.close();
        }
        dbAdapter.close();

        // Notify the notification if count > 0.
        if (count > 0)
        {
            // Remove the previous notification (if any).
            NotificationHelper.init(context);
            // Only one due-items summary is kept: earlier notifications from the helper are
            // cancelled before posting.
            NotificationHelper.cancelAllNotification();

            // Create the tittle for the notification.
            String contentTittle = context.getResources().getQuantityString(
                    R.plurals.notification_title, count, count);
            // Send the notification.
            NotificationHelper.sendNotification(contentTittle, contentText.toString(),
                    Notification.PRIORITY_HIGH, R.drawable.notification_icon);
        }
    }

    // Work out date and call AlarmManager
    public static void setAlarmManager(Context context)
    {
        Intent intent = new Intent(context, NotifyItemDueReceiver.class);

        Calendar calendar = Calendar.getInstance();// set current time
        // The day is added before the time is zeroed, so a run just after midnight targets the
        // next midnight, not the one that just passed. Calendar.add rolls over month and year
        // ends.
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);

        PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
                ALARM_REQUEST_CODE, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        AlarmManager am =
                (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // set() is one-shot, so every onReceive must schedule again. RTC_WAKEUP fires even while
        // the device sleeps.
        am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
    }
}
