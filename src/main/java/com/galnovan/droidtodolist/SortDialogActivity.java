/*
 * Dialog-style screen opened from a widget's sort button with that widget's id and current sort
 * mode as extras. It checks the radio button for the current mode. OK turns the checked button
 * back into a sort mode, saves it to the widget's db row, and broadcasts an app-widget update for
 * just that id so the provider redraws the list in the new order. Cancel finishes without saving.
 */
package com.galnovan.droidtodolist;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RadioGroup;

import com.galnovan.droidtodolist.data.DBAdapter;
import com.galnovan.droidtodolist.util.SystemSettings;

/**
 * Dialog-style activity used to choose the sort mode of a widget.
 * 
 */
public class SortDialogActivity extends Activity implements OnClickListener {

    private RadioGroup mRadioGroup;
    private Button mOKButton;
    private Button mCancelButton;

    private int mCurrentSortMode;
    private int mWidgetId;

    @Override
    protected void onCreate(final Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.widget_sort_dialog);

        // get all intent data
        final Bundle bundle = getIntent().getExtras();
        // Both extras are read with getInt, so a missing one gives 0.
        mWidgetId = bundle.getInt(DroidToDoListWidget.EXTRA_WIDGET_ID);
        mCurrentSortMode = bundle.getInt(DroidToDoListWidget.EXTRA_WIDGET_SORT_MODE);

        // restore the status of sorting mode in the radio buttons

        initView();
    }

    private void initView() {
        mOKButton = (Button) findViewById(R.id.widget_sort_dialog_ok_button);
        mOKButton.setOnClickListener(this);

        mCancelButton = (Button) findViewById(R.id.widget_sort_dialog_cancel_button);
        mCancelButton.setOnClickListener(this);

        mRadioGroup = (RadioGroup) findViewById(R.id.widget_sort_dialog_radio_group);

        mRadioGroup.check(getCheckedSortModeResId());

    }

    public void onClick(final View v) {
        if (v == mOKButton) {

            // The stored mode comes only from the checked button; getSortModeByResId falls back to
            // alphabetical when none is recognised.
            final int sortMode = getSortModeByResId(mRadioGroup.getCheckedRadioButtonId());

            final DBAdapter dbAdapter = new DBAdapter(this);
            dbAdapter.open();
            dbAdapter.updateWidgetSortMode(mWidgetId, sortMode);
            dbAdapter.close();

            // update the widget
            final Intent intent = new Intent(this, DroidToDoListWidget.class);
            intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);

            // Only this widget is redrawn; the provider reloads its sort mode from the row just
            // written.
            final int[] ids = { mWidgetId };
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
            this.sendBroadcast(intent);

            finish();

        } else if (v == mCancelButton) {
            finish();
        }
    }

    // sort modes: 0 alphabetically, 1 by date, 2 by priority, 3 by due date
    private int getCheckedSortModeResId() {
        switch (mCurrentSortMode) {
        case SystemSettings.SORT_MODE_ALPHABETICALLY:
            return R.id.widget_sort_dialog_radio_alphabetically;
        case SystemSettings.SORT_MODE_DATE:
            return R.id.widget_sort_dialog_radio_date;
        case SystemSettings.SORT_MODE_PRIORITY:
            return R.id.widget_sort_dialog_radio_priority;
        case SystemSettings.SORT_MODE_DUE:
            return R.id.widget_sort_dialog_radio_due;
        }

        // A mode outside the four cases returns 0, which is none of the four radio button ids.
        return 0;
    }

    private int getSortModeByResId(final int resId) {
        // The default also covers -1 from getCheckedRadioButtonId when no button is checked, so
        // that case saves alphabetical sorting.
        int sortMode = SystemSettings.SORT_MODE_ALPHABETICALLY;

        switch (resId) {
        case R.id.widget_sort_dialog_radio_alphabetically:
            sortMode = SystemSettings.SORT_MODE_ALPHABETICALLY;
            break;
        case R.id.widget_sort_dialog_radio_date:
            sortMode = SystemSettings.SORT_MODE_DATE;
            break;
        case R.id.widget_sort_dialog_radio_priority:
            sortMode = SystemSettings.SORT_MODE_PRIORITY;
            break;
        case R.id.widget_sort_dialog_radio_due:
            sortMode = SystemSettings.SORT_MODE_DUE;
            break;
        }
        return sortMode;
    }
}
