/*
 * Robolectric tests for the daily due-items notification. Each test writes items straight into the
 * database, opens the main activity so it schedules an alarm, and fires that alarm through the
 * shadow alarm manager. It then reads what the shadow notification manager holds. The alarm has to
 * be peeked before it can be fired, and the main looper has to be idled so the posting work runs
 * before notifications are read.
 */
package com.galnovan.droidtodolist;

import static com.galnovan.droidtodolist.EditItemTest.alarms;
import static com.galnovan.droidtodolist.MainScreenTest.db;
import static com.galnovan.droidtodolist.MainScreenTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.galnovan.droidtodolist.data.DBAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

    static void addItem(String title, String dueDate, int completed) {
        DBAdapter db = db();
        // A list is created only when none exists, so items land in list 1 and repeated calls do
        // not add more lists.
        if (db.getTotalNumberOfList() == 0) db.addDefaultList();
        // The row is created with only a title; updateItem then sets the due date and the
        // completed flag, with the id narrowed to int for that call.
        long id = db.addItem(1, title);
        db.updateItem((int) id, 1, title, null, dueDate, null, completed, 0, 0);
        db.close();
    }

    static long nextMidnight() {
        // This is the start of the next day on the local clock. Milliseconds are not zeroed, so
        // the result is cut to whole seconds, and the alarm is compared in seconds too. For
        // example, at 15:30 it gives 00:00:00 of the following day.
        Calendar midnight = Calendar.getInstance();
        midnight.add(Calendar.DAY_OF_MONTH, 1);
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        return midnight.getTimeInMillis() / 1000;
    }

    /** Opens the app, then lets its midnight alarm go off; returns what was posted. */
    static List<Notification> openAndFireTheMidnightAlarm() {
        open(new Intent());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        // Checks that opening the app scheduled its alarm for exactly the next midnight before
        // firing it.
        assertEquals(nextMidnight(), alarm.getTriggerAtMs() / 1000);
        alarms().fireAlarm(alarm);
        // The fired alarm's work is queued on the main looper; without idling, no notification
        // would be posted yet.
        shadowOf(Looper.getMainLooper()).idle();
        // After firing, a new alarm is expected for the same midnight, since the test clock has
        // not passed it.
        assertEquals(nextMidnight(), alarms().peekNextScheduledAlarm().getTriggerAtMs() / 1000);
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void midnightAlarmPostsTheItemsDueTodayThatAreNotCompleted() {
        // Formatted as yyyy-MM-dd so it matches the due-date strings stored by addItem.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        for (String title : new String[] {"a", "b", "c", "d", "e", "f"}) addItem(title, today, 0);
        // The completed item and the far-future item must both be left out, so only the six items
        // above count.
        addItem("done", today, 1);
        addItem("later", "2099-01-01", 0);

        List<Notification> posted = openAndFireTheMidnightAlarm();

        assertEquals(1, posted.size());
        assertEquals("6 items are due today", shadowOf(posted.get(0)).getContentTitle());
        // Only the first five titles are joined, followed by an ellipsis.
        assertEquals("a, b, c, d, e...", shadowOf(posted.get(0)).getContentText());
        // The tap intent is unwrapped from the PendingIntent to check which activity it launches.
        Intent tap = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        assertEquals(DroidToDoListActivity.class.getName(), tap.getComponent().getClassName());
    }

    @Test
    public void nothingIsPostedWhenItemNotificationsAreOffOrNothingIsDue() {
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        addItem("later", "2099-01-01", 0);
        // Only a future item exists, so firing the alarm posts nothing.
        assertTrue(openAndFireTheMidnightAlarm().isEmpty());

        addItem("a", today, 0);
        // Items persist across the two openings in this test, so after this preference is off an
        // item due today is still not posted.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putBoolean("ITEM_NOTIFICATIONS", false).commit();
        assertTrue(openAndFireTheMidnightAlarm().isEmpty());
    }
}
