/*
 * Robolectric tests for the item edit screen. Each test builds EditItemActivity with an item id
 * extra and drives its title, note, priority, date and reminder views. It leaves through the back
 * key or the top logo, then reads list 1's stored columns with MainScreenTest's helpers.
 * edit(title) adds the default list and item 1 first, so edit(null) only finds a row when an
 * earlier step in the same test stored item 1. The reminder tests read the alarm from
 * Robolectric's shadow AlarmManager and fire it to check the notification that gets posted.
 */
package com.galnovan.droidtodolist;

import static com.galnovan.droidtodolist.MainScreenTest.addItem;
import static com.galnovan.droidtodolist.MainScreenTest.db;
import static com.galnovan.droidtodolist.MainScreenTest.items;
import static com.galnovan.droidtodolist.MainScreenTest.open;
import static com.galnovan.droidtodolist.MainScreenTest.row;
import static com.galnovan.droidtodolist.MainScreenTest.shownTitles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.galnovan.droidtodolist.data.DBAdapter;
import com.galnovan.droidtodolist.util.SystemSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EditItemTest {

    /** Opens the edit screen as a row's arrow does, for item 1, first made with newTitle if given. */
    static EditItemActivity edit(String newTitle) {
        // Adding rows only when a title is given lets a test reopen the item it just saved without
        // adding a second row. On an empty database, edit(null) opens id "1" with no row behind
        // it.
        if (newTitle != null) {
            DBAdapter db = db();
            db.addDefaultList();
            db.addItem(1, newTitle);
            db.close();
        }
        // The item id goes in as the string "1", not an int. setup() runs create through resume,
        // so the views are filled in by the time the activity is returned.
        return Robolectric.buildActivity(EditItemActivity.class,
                new Intent().putExtra(EditItemActivity.EXTRA_ITEM_ID, "1")).setup().get();
    }

    static void pickDate(EditItemActivity activity, int year, int month, int day) {
        // Opens the picker as a tap would, so the DatePickerDialog is the latest dialog the shadow
        // has recorded.
        activity.findViewById(R.id.edit_item_date_picker_button).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months are zero-based, as in Calendar: (2027, 0, 15) is 15 January 2027, which the first
        // test later expects stored as "2027-01-15".
        dialog.updateDate(year, month, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets any main-looper work posted by the positive button run before the caller
        // reads or saves the date.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void back(EditItemActivity activity) {
        // Sends both halves of a real key press, down then up, so the activity gets the back press
        // whichever event it handles.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    static ShadowAlarmManager alarms() {
        // Shadow of the application's AlarmManager, used to inspect and fire the alarms the edit
        // screen schedules.
        return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
    }

    @Test
    public void rowArrowOpensTheItemAndBackSavesTheChangesToTheList() {
        DroidToDoListActivity main = open(new Intent());
        addItem(main, "Buy milk");
        // The arrow starts the editor for a result. Robolectric only records the intent, so the
        // test builds EditItemActivity from that recorded intent itself.
        row(main, 0).findViewById(R.id.to_do_list_row_item_next_image_view).performClick();
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        EditItemActivity activity = Robolectric.buildActivity(EditItemActivity.class, request).setup().get();
        EditText title = activity.findViewById(R.id.edit_item_title_edit_text);
        assertEquals("Buy milk", title.getText().toString());

        title.setText("Buy oat milk");
        ((EditText) activity.findViewById(R.id.edit_item_note_edit_text)).setText("two cartons");
        ((Spinner) activity.findViewById(R.id.edit_item_priority_spinner)).setSelection(2);
        pickDate(activity, 2027, 0, 15);
        // The top logo is a second way out besides the back key, and it also saves.
        activity.findViewById(R.id.action_bar_top_logo_btn_layout).performClick();

        assertTrue(activity.isFinishing());
        assertEquals("Changes saved", ShadowToast.getTextOfLatestToast());
        // Passes the editor's result code back to the main screen, so its result handling runs
        // before shownTitles reads the page.
        shadowOf(main).receiveResult(request, shadowOf(activity).getResultCode(), null);
        assertEquals(List.of("Buy oat milk"), shownTitles(main));
        assertEquals(List.of("two cartons"), items(DBAdapter.FIELD_IDX_TO_DO_LIST_ITEM_CONTENT));
        // Priority is stored as the spinner position, so selection 2 is stored as "2".
        assertEquals(List.of("2"), items(DBAdapter.FIELD_IDX_TO_DO_LIST_ITEM_PRIORITY));
        assertEquals(List.of("2027-01-15"), items(DBAdapter.FIELD_IDX_TO_DO_LIST_ITEM_DUE_DATE));

        // Reopening without adding rows checks that the stored values load back into the views.
        EditItemActivity again = edit(null);
        assertEquals("two cartons", ((EditText) again.findViewById(R.id.edit_item_note_edit_text)).getText().toString());
        assertEquals(2, ((Spinner) again.findViewById(R.id.edit_item_priority_spinner)).getSelectedItemPosition());
        // The button shows weekday, month, day and year. 15 January 2027 falls on a Friday.
        assertEquals("Fri, Jan 15, 2027", ((Button) again.findViewById(R.id.edit_item_date_picker_button)).getText().toString());
    }

    @Test
    public void blankTitleShowsAToastAndStays() {
        EditItemActivity activity = edit("Buy milk");
        ((EditText) activity.findViewById(R.id.edit_item_title_edit_text)).setText("");

        // With a blank title, leaving is blocked: the activity keeps running, a toast asks for a
        // title, and the old title stays stored.
        back(activity);

        assertFalse(activity.isFinishing());
        assertEquals("Please enter a title", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("Buy milk"), items(DBAdapter.FIELD_IDX_TO_DO_LIST_ITEM_TITLE));
    }

    @Test
    public void reminderSetsAnAlarmThatPostsTheItemsTitle() {
        EditItemActivity activity = edit("Pay rent");
        // Month 2 is March, so the due date is 10 March 2027.
        pickDate(activity, 2027, 2, 10);
        ((Spinner) activity.findViewById(R.id.edit_item_notify_time_spinner)).setSelection(SystemSettings.NOTIFY_POS_1_DAY);

        back(activity);

        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        Calendar dayBefore = Calendar.getInstance();
        // clear() zeroes every field, time of day included, so the expected trigger is local
        // midnight on 9 March: one day before the start of the due date.
        dayBefore.clear();
        dayBefore.set(2027, 2, 9);
        assertEquals(dayBefore.getTimeInMillis(), alarm.getTriggerAtMs());
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // Firing runs the alarm's pending intent. The looper idle lets the work it posts finish
        // before the notifications are read.
        alarms().fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        List<Notification> posted = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, posted.size());
        // The notification's content text is the item's title.
        assertEquals("Pay rent", shadowOf(posted.get(0)).getContentText());
    }

    @Test
    public void clearingTheDateDisablesTheReminderAndCancelsItsAlarm() {
        EditItemActivity activity = edit("Pay rent");
        pickDate(activity, 2027, 2, 10);
        Spinner reminder = activity.findViewById(R.id.edit_item_notify_time_spinner);
        // Any reminder would do here. The date picked above is what lets it produce an alarm.
        reminder.setSelection(SystemSettings.NOTIFY_POS_1_HOUR);
        back(activity);
        // One scheduled alarm shows the reminder took effect before the date is cleared.
        assertEquals(1, alarms().getScheduledAlarms().size());

        activity = edit(null);
        reminder = activity.findViewById(R.id.edit_item_notify_time_spinner);
        assertEquals(SystemSettings.NOTIFY_POS_1_HOUR, reminder.getSelectedItemPosition());
        // Clearing the date disables the reminder spinner right away, before anything is saved.
        activity.findViewById(R.id.edit_item_clear_date_image).performClick();
        assertFalse(reminder.isEnabled());
        back(activity);

        // After saving, the due date is an empty string and the notification column is "0". The
        // alarm set earlier is no longer scheduled.
        assertEquals(List.of(""), items(DBAdapter.FIELD_IDX_TO_DO_LIST_ITEM_DUE_DATE));
        assertEquals(List.of("0"), items(DBAdapter.FIELD_IDX_TO_DO_LIST_ITEM_NOTIFICATION));
        assertEquals(0, alarms().getScheduledAlarms().size());
    }
}
