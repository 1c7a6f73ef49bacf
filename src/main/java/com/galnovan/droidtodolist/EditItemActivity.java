/*
 * Edits one to-do item, whose id arrives as a string extra, and saves it when the user leaves
 * through the action bar back arrow or the back key. onCreate loads the row into fields with
 * readDbData, then initView copies those fields into the form, so that order must hold. Leaving
 * runs back(): it copies the form into the fields, refuses to exit while the title is empty, and
 * compares a text snapshot of the fields with the one taken after loading. Only when they differ
 * does it write the row and set or cancel the item's due alarm. The notification spinner stays
 * disabled and set to none while there is no due date.
 */
package com.galnovan.droidtodolist;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import com.galnovan.droidtodolist.data.DBAdapter;
import com.galnovan.droidtodolist.receiver.NotifyItemDueReceiver;
import com.galnovan.droidtodolist.ui.ActionBar;
import com.galnovan.droidtodolist.ui.ActionBar.OnBackClickedListener;
import com.galnovan.droidtodolist.util.DateHelper;
import com.galnovan.droidtodolist.util.SystemSettings;

import java.sql.Date;
import java.util.Calendar;

/**
 * Screen for editing a to-do item.
 * 
 */
public class EditItemActivity extends Activity implements OnClickListener {

    /**
     * The id is sent as a string and parsed with Integer.parseInt, so a missing or non-numeric
     * extra throws in onCreate.
     */
    public static final String EXTRA_ITEM_ID = "EXTRA_ITEM_ID";

    private DBAdapter mDbAdapter;

    private DatePickerDialog mDatePickerDialog;

    private ActionBar mActionBar;
    private EditText mTitleEditText;
    private EditText mNoteEditText;
    private Spinner mPrioritySpinner;
    private Spinner mNotifyTimeSpinner;
    private Button mDatePickerButton;
    private ImageView mClearDateImageView;

    private int mItemId;
    private int mListId;
    private String mTitle;
    private String mContent;
    private String mDueDate;
    private String mDueTime;
    private int mPriority;
    private int mCompleted;
    private int mNotification;

    /**
     * Text snapshot of the field values taken right after loading; back() compares it with a fresh
     * one to decide whether anything changed.
     */
    private String mBeforeChangesString;

    private final DatePickerDialog.OnDateSetListener mOnDateSetListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(final DatePicker view, final int year, final int monthOfYear,
                final int dayOfMonth) {

            // The deprecated java.sql.Date constructor takes the year minus 1900 and a zero-based
            // month, which is the same month numbering DatePicker reports. Picking the third month
            // gives monthOfYear 2, and the constructor also reads 2 as the third month.
            final Date date = new Date(year - 1900, monthOfYear, dayOfMonth);

            mDatePickerButton.setText(DateHelper.formatDateForPresentation(date));

            // java.sql.Date.toString gives the yyyy-mm-dd form kept in the db, which
            // convertDbDateStringToDateObject later reads back.
            mDueDate = date.toString();

            // notification can be set once there is a due date
            mNotifyTimeSpinner.setEnabled(true);
        }
    };

    private final OnBackClickedListener mOnBackClickedListener = new OnBackClickedListener() {

        public void onClick() {
            back();
        }
    };

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final String itemIdText = getIntent().getStringExtra(EXTRA_ITEM_ID);
        // A missing extra gives null here, and parseInt then throws NumberFormatException.
        mItemId = Integer.parseInt(itemIdText);

        // Set before setContentView so the inflated layout picks up the app theme.
        setTheme(SystemSettings.getAppTheme(this));

        setContentView(R.layout.edit_item_activity);

        mDbAdapter = new DBAdapter(this);

        // Must run before initView, which fills the views from the fields loaded here.
        readDbData();

        initView();
    }

    @Override
    public boolean onKeyUp(final int keyCode, final KeyEvent event) {
        // Consuming the key stops the default finish, so back() can keep the screen open when the
        // title is empty.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    public void onClick(final View v) {
        if (v == mDatePickerButton) {
            mDatePickerDialog.show();
        } else if (v == mClearDateImageView) {

            clearDueDate();

            // not allow to set notification without due date
            mNotifyTimeSpinner.setEnabled(false);

            // set the option of notification to None
            mNotifyTimeSpinner.setSelection(SystemSettings.NOTIFY_POS_NONE);
        }
    }

    private void initView() {

        mActionBar = (ActionBar) findViewById(R.id.edit_item_action_bar);

        mActionBar.setCurrentLevel(ActionBar.LEVEL_EDIT_ITEM);

        mActionBar.setOnBackClickedListener(mOnBackClickedListener);

        mTitleEditText = (EditText) findViewById(R.id.edit_item_title_edit_text);

        mTitleEditText.setText(mTitle);

        mNoteEditText = (EditText) findViewById(R.id.edit_item_note_edit_text);

        mNoteEditText.setText(mContent);

        // init spinner
        mPrioritySpinner = (Spinner) findViewById(R.id.edit_item_priority_spinner);

        final ArrayAdapter<CharSequence> priorityAdapter = ArrayAdapter.createFromResource(this,
                R.array.priority, R.layout.ics_drop_down_row);

        priorityAdapter.setDropDownViewResource(R.layout.ics_drop_down_row);
        mPrioritySpinner.setAdapter(priorityAdapter);
        // Spinner positions are used directly as the stored priority values, in both directions.
        mPrioritySpinner.setSelection(mPriority);

        // notification spinner
        mNotifyTimeSpinner = (Spinner) findViewById(R.id.edit_item_notify_time_spinner);

        final ArrayAdapter<CharSequence> notifyTimeAdapter = ArrayAdapter.createFromResource(this,
                R.array.notify_time, R.layout.ics_drop_down_row);

        notifyTimeAdapter.setDropDownViewResource(R.layout.ics_drop_down_row);
        mNotifyTimeSpinner.setAdapter(notifyTimeAdapter);
        // Likewise, the notify spinner position is the stored notification value and the mode
        // passed to getNotificationTimeInMinute.
        mNotifyTimeSpinner.setSelection(mNotification);

        // Null and empty both mean no due date, matching the empty string that clearDueDate sets.
        if (mDueDate == null || mDueDate.length() == 0) {
            // not allow to set notification without due date
            mNotifyTimeSpinner.setEnabled(false);

            // set the option of notification to None
            mNotifyTimeSpinner.setSelection(SystemSettings.NOTIFY_POS_NONE);
        }

        // due date picker
        mDatePickerButton = (Button) findViewById(R.id.edit_item_date_picker_button);

        mDatePickerButton.setOnClickListener(this);

        if (mDueDate != null && mDueDate.length() > 0) {
            final Date date = DateHelper.convertDbDateStringToDateObject(mDueDate);

            mDatePickerButton.setText(DateHelper.formatDateForPresentation(date));
        }

        mClearDateImageView = (ImageView) findViewById(R.id.edit_item_clear_date_image);

        mClearDateImageView.setOnClickListener(this);

        // The picker always opens on today's date, not on the item's current due date.
        final Calendar cal = Calendar.getInstance();
        final int year = cal.get(Calendar.YEAR);
        final int month = cal.get(Calendar.MONTH);
        final int day = cal.get(Calendar.DAY_OF_MONTH);

        mDatePickerDialog = new DatePickerDialog(this, mOnDateSetListener, year, month, day);

        // keep the keyboard hidden when the screen opens
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

    }

    private void readDbData() {
        mDbAdapter.open();

        final Cursor itemCursor = mDbAdapter.getItemCursor(mItemId);

        // The item row is expected to exist; on an empty cursor the getInt calls below throw.
        itemCursor.moveToFirst();
        mListId = itemCursor.getInt(DBAdapter.FIELD_IDX_TO_DO_LIST_ITEM_LIST_ID);
        mCompleted = itemCursor.getInt(DBAdapter.FIELD_IDX_TO_DO_LIST_ITEM_COMPLETED);
        mTitle = itemCursor.getString(DBAdapter.FIELD_IDX_TO_DO_LIST_ITEM_TITLE);
        mContent = itemCursor.getString(DBAdapter.FIELD_IDX_TO_DO_LIST_ITEM_CONTENT);
        mDueDate = itemCursor.getString(DBAdapter.FIELD_IDX_TO_DO_LIST_ITEM_DUE_DATE);
        mDueTime = itemCursor.getString(DBAdapter.FIELD_IDX_TO_DO_LIST_ITEM_DUE_TIME);
        mPriority = itemCursor.getInt(DBAdapter.FIELD_IDX_TO_DO_LIST_ITEM_PRIORITY);
        mNotification = itemCursor.getInt(DBAdapter.FIELD_IDX_TO_DO_LIST_ITEM_NOTIFICATION);

        itemCursor.close();

        mDbAdapter.close();

        mBeforeChangesString = getValueConcatString();
    }

    private String getValueConcatString() {
        // Null fields append as the text "null". A note loaded as null and left empty therefore
        // compares equal, because updateFieldVariables turns an empty note back into null.
        return new StringBuilder(mListId).append(mCompleted).append(mTitle).append(mContent)
                .append(mDueDate).append(mDueTime).append(mPriority).append(mNotification)
                .toString();
    }

    private void exitThisActivity() {
        finish();
    }

    private void updateFieldVariables() {
        // update using fields
        mPriority = mPrioritySpinner.getSelectedItemPosition();
        mNotification = mNotifyTimeSpinner.getSelectedItemPosition();

        mTitle = mTitleEditText.getText().toString();
        mContent = mNoteEditText.getText().toString();

        // Keeps an untouched empty note equal to a null note loaded from the db, so it does not
        // count as a change.
        if (mContent.length() == 0) {
            // empty note is null
            mContent = null;
        }
    }

    private void setUpNotificationAlarm(final int notifyMode) {

        // A result of 0 minutes means no reminder and leads to cancelling any alarm already set.
        final int minutesBefore = SystemSettings.getNotificationTimeInMinute(notifyMode);

        // The item's own uri keeps its alarm apart from the daily one and from other items'.
        final Intent intent = new Intent(this, NotifyItemDueReceiver.class);
        // AlarmManager matches PendingIntents by their data uri, so a uri per item gives each item
        // one alarm slot. Calling this again replaces or cancels only this item's alarm, even
        // though the request code is always 0.
        intent.setData(Uri.parse("com.galnovan.droidtodolist://item/id/" + mItemId));
        intent.putExtra(NotifyItemDueReceiver.EXTRA_ITEM_TITLE, mTitle);
        final PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        final AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);

        // An alarm is not kept without both a reminder time and a due date; cancel removes any
        // earlier alarm built with the same uri.
        if (minutesBefore == 0 || mDueDate == null || mDueDate.length() == 0) {
            alarmManager.cancel(pendingIntent);
            return;
        }

        // The due date has no time of day, so the reminder counts back from its start.
        final long dueTime = DateHelper.convertDbDateStringToDateObject(mDueDate).getTime();
        // The offset is worked out in long milliseconds: 30 minutes gives 30 * 60000 = 1,800,000
        // ms before the start of the due day.
        alarmManager.set(AlarmManager.RTC_WAKEUP, dueTime - minutesBefore * 60000L, pendingIntent);
    }

    private void back() {
        updateFieldVariables();

        // The screen stays open with a toast until a title is entered; nothing is saved.
        if (mTitle.length() == 0) {

            // need title first
            Toast.makeText(this, getString(R.string.edit_item_no_title), Toast.LENGTH_SHORT).show();
            return;
        }

        // The row write and the alarm update happen only when the snapshot differs, so leaving
        // without edits touches neither.
        if (!mBeforeChangesString.equals(getValueConcatString())) {

            // changes have been made
            updateItemToDB();

            setUpNotificationAlarm(mNotification);

            Toast.makeText(this, getString(R.string.edit_item_changes_saved), Toast.LENGTH_SHORT)
                    .show();
        }

        exitThisActivity();
    }

    private void clearDueDate() {
        // An empty string, not null, marks the cleared date. initView and setUpNotificationAlarm
        // treat both as no date, but the snapshot text differs, so a cleared date always counts as
        // a change.
        mDueDate = "";

        mDatePickerButton.setText(getString(R.string.edit_item_no_due_date));
    }

    private void updateItemToDB() {
        mDbAdapter.open();

        mDbAdapter.updateItem(mItemId, mListId, mTitle, mContent, mDueDate, mDueTime, mCompleted,
                mPriority, mNotification);

        mDbAdapter.close();
    }

}
