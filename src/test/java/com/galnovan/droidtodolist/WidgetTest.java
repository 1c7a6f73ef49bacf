/*
 * Robolectric tests for the home-screen widget. ShadowAppWidgetManager hosts the widget. The
 * configure activity is driven through its list dialog and then its appearance dialog. Rendered
 * views are read back by id, and stored settings are read from the widget table through DBAdapter.
 * Helpers that click or confirm idle the main looper so update work redraws the widget before any
 * assertion reads it.
 */
package com.galnovan.droidtodolist;

import static com.galnovan.droidtodolist.MainScreenTest.db;
import static com.galnovan.droidtodolist.MainScreenTest.lists;
import static com.galnovan.droidtodolist.MainScreenTest.open;
import static com.galnovan.droidtodolist.MainScreenTest.shownTitles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.galnovan.droidtodolist.data.DBAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    static ShadowAppWidgetManager host() {
        // The host's shadow creates widget ids and returns the current view drawn for each one.
        return shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
    }

    /** The launcher adds a widget and runs its configure activity; the user picks a list, colour and transparency. */
    static ToDoListWidgetConfigure configure(int widgetId, int listPosition, int color, int transparency) {
        // The configure intent carries the widget id; setup() runs the lifecycle, so the list
        // dialog is already showing when this returns.
        ToDoListWidgetConfigure activity = Robolectric.buildActivity(ToDoListWidgetConfigure.class,
                new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                        .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)).setup().get();
        ListView lists = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.widget_config_list_view);
        // Picking a list replaces the list dialog with the appearance dialog, so the next
        // getLatestAlertDialog returns the second dialog.
        shadowOf(lists).performItemClick(listPosition);
        AlertDialog appearance = ShadowAlertDialog.getLatestAlertDialog();
        ((Spinner) appearance.findViewById(R.id.widget_color_select_list_spinner)).setSelection(color);
        ((SeekBar) appearance.findViewById(R.id.widget_transparency_seekbar)).setProgress(transparency);
        // The positive button stores the choices and finishes the activity; idling lets the widget
        // redraw.
        appearance.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static int addWidget(int listPosition) {
        int id = host().createWidget(DroidToDoListWidget.class, R.layout.droid_to_do_list_widget);
        // Uses colour index 0 and transparency 0 so tests that only care about content get a
        // default look.
        configure(id, listPosition, 0, 0);
        return id;
    }

    static String text(int widgetId, int viewId) {
        // Reads whatever view the host holds now, so a call made after a click sees the redrawn
        // widget.
        return ((TextView) host().getViewFor(widgetId).findViewById(viewId)).getText().toString();
    }

    static List<String> rowTitles(int widgetId) {
        // Each child of the container is one row; titles are collected in display order.
        ViewGroup rows = host().getViewFor(widgetId).findViewById(R.id.widget_row_container);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            titles.add(((TextView) rows.getChildAt(i).findViewById(R.id.widget_list_row_item_title)).getText().toString());
        }
        return titles;
    }

    static void click(int widgetId, int viewId) {
        host().getViewFor(widgetId).findViewById(viewId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static int widgetColumn(int widgetId, int column) {
        DBAdapter db = db();
        Cursor cursor = db.getWidgetCursor(widgetId);
        // Returns -1 when the widget has no stored row, which the removal test relies on.
        int value = cursor.moveToFirst() ? cursor.getInt(column) : -1;
        cursor.close();
        // The cursor is closed before its database.
        db.close();
        return value;
    }

    @Test
    public void configureStoresTheListAndLookAndDrawsTheWidget() {
        lists(2);
        int id = host().createWidget(DroidToDoListWidget.class, R.layout.droid_to_do_list_widget);

        // Chooses list position 1, colour index 1 and 30 percent transparency.
        ToDoListWidgetConfigure activity = configure(id, 1, 1, 30);

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(id, shadowOf(activity).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        // The assertion expects list position 1 to be stored as list id 2.
        assertEquals(2, widgetColumn(id, DBAdapter.FIELD_IDX_TO_DO_LIST_WIDGET_LIST_ID));
        assertEquals(1, widgetColumn(id, DBAdapter.FIELD_IDX_TO_DO_LIST_WIDGET_COLOR_INDEX));
        assertEquals(30, widgetColumn(id, DBAdapter.FIELD_IDX_TO_DO_LIST_WIDGET_ALPHA_PERCENTAGE));
        assertEquals("Work", text(id, R.id.widget_list_title));
        // 30 percent transparency leaves 70 percent opacity: 255 * 70 / 100 = 17850 / 100 = 178 in
        // integer division.
        assertEquals(255 * 70 / 100, ((ImageView) host().getViewFor(id).findViewById(R.id.widget_background_image)).getImageAlpha());
    }

    @Test
    public void widgetShowsFiveRowsWithPriorityDueAndCompletedMarks() {
        lists(7);
        DBAdapter db = db();
        // Gives item 7 a due date, the completed flag and a value of 2 in the eighth argument; the
        // first-row checks below expect each of these to show.
        db.updateItem(7, 2, "item 7", null, "2027-05-01", null, 1, 2, 0);
        db.close();

        int id = addWidget(1);

        // The counter reads "first - last / total": seven items with five rows per page give 1 - 5
        // on the first page.
        assertEquals("1 - 5 / 7", text(id, R.id.widget_count_display_text));
        // Rows come newest first under the default sort mode.
        assertEquals(List.of("item 7", "item 6", "item 5", "item 4", "item 3"), rowTitles(id));
        View first = ((ViewGroup) host().getViewFor(id).findViewById(R.id.widget_row_container)).getChildAt(0);
        View second = ((ViewGroup) host().getViewFor(id).findViewById(R.id.widget_row_container)).getChildAt(1);
        assertEquals("Due 2027-05-01", ((TextView) first.findViewById(R.id.widget_list_row_due_date_time)).getText().toString());
        // An item with no due date shows "---".
        assertEquals("Due ---", ((TextView) second.findViewById(R.id.widget_list_row_due_date_time)).getText().toString());
        assertEquals(View.VISIBLE, first.findViewById(R.id.widget_list_row_complete_image).getVisibility());
        // The completed mark is made INVISIBLE rather than GONE, so the row keeps its layout.
        assertEquals(View.INVISIBLE, second.findViewById(R.id.widget_list_row_complete_image).getVisibility());
        assertEquals(0xFF13BD00, ((ColorDrawable) first.findViewById(R.id.widget_list_row_priority_view).getBackground()).getColor());
        assertEquals(View.GONE, host().getViewFor(id).findViewById(R.id.widget_list_deleted_text_view).getVisibility());
    }

    @Test
    public void widgetOfADeletedListShowsTheNotice() {
        lists(1);
        int id = addWidget(1);
        ActivityController<DroidToDoListActivity> main = Robolectric.buildActivity(DroidToDoListActivity.class).setup();
        DBAdapter db = db();
        // Deletes list id 2, which is the list the widget was configured with at position 1.
        db.deleteList(2);
        db.close();

        // Pausing the main activity is what makes the widget redraw and show the deleted notice.
        main.pause();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.VISIBLE, host().getViewFor(id).findViewById(R.id.widget_list_deleted_text_view).getVisibility());
    }

    @Test
    public void nextAndPreviousButtonsPageWithinRange() {
        lists(7);
        int id = addWidget(1);

        // Next moves to items 6 to 7; pressing it again on the last page stays there, and back at
        // the first page also stays put.
        click(id, R.id.widget_next_button);
        assertEquals("6 - 7 / 7", text(id, R.id.widget_count_display_text));
        assertEquals(List.of("item 2", "item 1"), rowTitles(id));
        click(id, R.id.widget_next_button);
        assertEquals("6 - 7 / 7", text(id, R.id.widget_count_display_text));
        click(id, R.id.widget_back_button);
        assertEquals("1 - 5 / 7", text(id, R.id.widget_count_display_text));
        click(id, R.id.widget_back_button);
        assertEquals("1 - 5 / 7", text(id, R.id.widget_count_display_text));
    }

    @Test
    public void sortButtonOpensTheDialogWhoseOkStoresTheModeAndCancelDoesNot() {
        lists(3);
        int id = addWidget(1);

        click(id, R.id.widget_sort_button);
        Intent request = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The widget's started intent is replayed into a fresh activity, because Robolectric
        // records started activities without launching them.
        SortDialogActivity cancelled = Robolectric.buildActivity(SortDialogActivity.class, request).setup().get();
        // Date is pre-selected, which matches stored sort mode 1.
        assertEquals(R.id.widget_sort_dialog_radio_date,
                ((RadioGroup) cancelled.findViewById(R.id.widget_sort_dialog_radio_group)).getCheckedRadioButtonId());
        cancelled.findViewById(R.id.widget_sort_dialog_radio_alphabetically).performClick();
        cancelled.findViewById(R.id.widget_sort_dialog_cancel_button).performClick();
        assertTrue(cancelled.isFinishing());
        // Cancel leaves the stored mode at 1 even though another option was clicked.
        assertEquals(1, widgetColumn(id, DBAdapter.FIELD_IDX_TO_DO_LIST_WIDGET_SORT_MODE));

        // A second instance built from the same intent is used to test OK.
        SortDialogActivity dialog = Robolectric.buildActivity(SortDialogActivity.class, request).setup().get();
        dialog.findViewById(R.id.widget_sort_dialog_radio_alphabetically).performClick();
        dialog.findViewById(R.id.widget_sort_dialog_ok_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Alphabetical is stored as 0, and the widget rows are reordered by title.
        assertEquals(0, widgetColumn(id, DBAdapter.FIELD_IDX_TO_DO_LIST_WIDGET_SORT_MODE));
        assertEquals(List.of("item 1", "item 2", "item 3"), rowTitles(id));
    }

    @Test
    public void titleOpensTheAppAtTheWidgetsList() {
        lists(1);
        int id = addWidget(1);

        click(id, R.id.widget_root_view);

        // The intent started by the widget is opened, and the pager is expected to land on page 1,
        // the widget's list.
        DroidToDoListActivity activity = open(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.main_content_pager)).getCurrentItem());
        assertEquals(List.of("item 1"), shownTitles(activity));
    }

    @Test
    public void removingTheWidgetDeletesItsSettings() {
        lists(0);
        int id = addWidget(0);

        // An explicit broadcast to the provider stands in for the launcher removing the widget.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
                .setClass(RuntimeEnvironment.getApplication(), DroidToDoListWidget.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(-1, widgetColumn(id, DBAdapter.FIELD_IDX_TO_DO_LIST_WIDGET_ID));
    }

    @Test
    public void leavingTheMainScreenRedrawsEveryWidget() {
        lists(0);
        int id = addWidget(0);
        // An empty list shows 0 for all three numbers.
        assertEquals("0 - 0 / 0", text(id, R.id.widget_count_display_text));

        ActivityController<DroidToDoListActivity> main = Robolectric.buildActivity(DroidToDoListActivity.class).setup();
        MainScreenTest.addItem(main.get(), "Buy milk");
        // Only after pausing does the widget show the item added on the main screen.
        main.pause();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("Buy milk"), rowTitles(id));
    }
}
