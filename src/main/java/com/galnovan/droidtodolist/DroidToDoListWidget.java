package com.galnovan.droidtodolist;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;

import com.galnovan.droidtodolist.data.DBAdapter;
import com.galnovan.droidtodolist.util.SystemSettings;

/**
 * AppWidgetProvider for the To-do list widget. Used to populate the widgets with different to-do lists from saved db
 * data.
 * 
 */
public class DroidToDoListWidget extends AppWidgetProvider {

    /**
     * BroadcastReceiver action for next button click.
     */
    public static final String BROADCAST_BROWSE_NEXT_ACTION = "com.galnovan.action.WIDGET_NEXT";
    /**
     * BroadcastReceiver action for back button click.
     */
    public static final String BROADCAST_BROWSE_PREV_ACTION = "com.galnovan.action.WIDGET_PREV";
    /**
     * The intent extra for storing the widget id in the received intent.
     */
    public static final String EXTRA_WIDGET_ID = "EXTRA_WIDGET_ID";
    /**
     * The intent extra for storing the list id in the received intent.
     */
    public static final String EXTRA_LIST_ID = "EXTRA_LIST_ID";
    /**
     * The intent extra for storing the list current page in the received intent.
     */
    public static final String EXTRA_LIST_CURRENT_PAGE = "EXTRA_LIST_CURRENT_PAGE";
    /**
     * used to store the list id in a bundle form.
     */
    public static final String KEY_LIST_ID = "KEY_LIST_ID";
    /**
     * The intent extra for storing the sort mode of this widget. This is needed as a further copy to be passed to the
     * dialog activity.
     */
    public static final String EXTRA_WIDGET_SORT_MODE = "EXTRA_WIDGET_SORT_MODE";

    /**
     * The scheme used when creating the uri of the pendingIntent for differentiating the intent extras.
     */
    public static final String WIDGET_SCHEME = "com.galnovan.droidtodolist://widget/id/";

    @Override
    public void onEnabled(final Context context) {
        super.onEnabled(context);

    }

    @Override
    public void onUpdate(final Context context, final AppWidgetManager appWidgetManager, final int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);

        // One adapter serves every id in the batch and is closed after the loop.
        final DBAdapter dbAdapter = new DBAdapter(context);
        dbAdapter.open();
        for (final int wId : appWidgetIds) {

            final RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.droid_to_do_list_widget);

            // retrieve info from db
            final Cursor widgetCursor = dbAdapter.getWidgetCursor(wId);
            // If this id has no settings row, it is skipped and the ids after it are still drawn.
            if (widgetCursor.getCount() <= 0) {
                // widget setting doesn't exist, (not usually)
                widgetCursor.close();
                continue;
            }

            widgetCursor.moveToFirst();

            // data storage of widget status
            final int listId = widgetCursor.getInt(DBAdapter.FIELD_IDX_TO_DO_LIST_WIDGET_LIST_ID);
            int listCurrentPage = widgetCursor.getInt(DBAdapter.FIELD_IDX_TO_DO_LIST_WIDGET_VIEW_PAGE);
            final int theme = widgetCursor.getInt(DBAdapter.FIELD_IDX_TO_DO_LIST_WIDGET_COLOR_INDEX);
            final int transparency = widgetCursor.getInt(DBAdapter.FIELD_IDX_TO_DO_LIST_WIDGET_ALPHA_PERCENTAGE);

            final int sortMode = widgetCursor.getInt(DBAdapter.FIELD_IDX_TO_DO_LIST_WIDGET_SORT_MODE);
            widgetCursor.close();

            // test if the list still exists and the error display
            final String listName = dbAdapter.getListName(listId);
            // A null or empty name is treated as a deleted list. The warning text then follows the
            // theme's text color.
            final boolean listDoesntExist = listName == null || listName.length() == 0;
            if (listDoesntExist) {
                updateViews.setViewVisibility(R.id.widget_list_deleted_text_view, View.VISIBLE);
                // theme 1 is the dark theme
                updateViews.setTextColor(R.id.widget_list_deleted_text_view,
                        context.getResources().getColor(
                                theme == 1 ? R.color.text_white : R.color.text_black));
            } else {
                updateViews.setViewVisibility(R.id.widget_list_deleted_text_view, View.GONE);
            }

            updateViews.setTextViewText(R.id.widget_list_title, listName);

            // set the background image color with transparency setting
            final int mainColor = SystemSettings.getWidgetColor(theme, transparency);

            updateViews.setInt(R.id.widget_background_image, "setColorFilter", mainColor);
            // Transparency is a percentage turned into an alpha of 0-255. Multiplying before
            // dividing keeps the integer result from dropping to 0; for example, 30 gives 255 * 70
            // / 100 = 178.
            final int realAlpha = 255 * (100 - transparency) / 100;
            updateViews.setInt(R.id.widget_background_image, "setAlpha", realAlpha);

            // retrieve items for the widget according to its setting
            final Cursor itemCursor = dbAdapter.getListItemCursor(listId, sortMode);

            // five items are shown per page
            final int numberOfItems = itemCursor.getCount();
            // This is the zero-based index of the last page, not a page count. For example, 12
            // items give ceil(2.4) - 1 = 2 (pages 0, 1, 2), and 0 items give max(0, -1) = 0.
            final int numberOfPages = Math.max(0,
                    (int) Math.ceil((double) numberOfItems / 5) - 1);

            // if the current page number in db is now out of range due to item deletion/using outdated data, set to
            // last page
            if (numberOfPages < listCurrentPage) {
                dbAdapter.updateWidgetPage(wId, numberOfPages);
                listCurrentPage = numberOfPages;
            }

            // initial item count display for the current page number
            final int startCount = listCurrentPage * 5;

            String countDisplay;

            // With five items or fewer there is only one page, so the range is "1 - n", or "0 - 0"
            // when empty.
            if (numberOfItems > 5) {
                countDisplay = startCount + 1
                        + " - "
                        + Math.min((listCurrentPage + 1) * 5,
                                numberOfItems);
            } else {
                countDisplay = (numberOfItems > 0 ? 1 : 0) + " - " + numberOfItems;
            }

            countDisplay += " / " + numberOfItems;

            updateViews.setTextViewText(R.id.widget_count_display_text, countDisplay);

            // next
            final Uri uri = Uri.withAppendedPath(Uri.parse(WIDGET_SCHEME), String.valueOf(wId));

            final Intent nextIntent = new Intent(context, DroidToDoListWidget.class);
            nextIntent.setData(uri);
            nextIntent.setAction(BROADCAST_BROWSE_NEXT_ACTION);
            nextIntent.putExtra(EXTRA_LIST_ID, listId);
            nextIntent.putExtra(EXTRA_WIDGET_ID, wId);
            nextIntent.putExtra(EXTRA_LIST_CURRENT_PAGE, listCurrentPage);

            // Next and back share the same uri and request code and differ only by action, which
            // keeps them as separate PendingIntents.
            updateViews.setOnClickPendingIntent(R.id.widget_next_button,
                    PendingIntent.getBroadcast(context, 0, nextIntent, PendingIntent.FLAG_UPDATE_CURRENT));

            // back
            final Intent backIntent = new Intent(context, DroidToDoListWidget.class);
            backIntent.setData(uri);
            backIntent.setAction(BROADCAST_BROWSE_PREV_ACTION);
            backIntent.putExtra(EXTRA_LIST_ID, listId);
            backIntent.putExtra(EXTRA_WIDGET_ID, wId);
            backIntent.putExtra(EXTRA_LIST_CURRENT_PAGE, listCurrentPage);

            updateViews.setOnClickPendingIntent(R.id.widget_back_button,
                    PendingIntent.getBroadcast(context, 0, backIntent, PendingIntent.FLAG_UPDATE_CURRENT));

            // title, static use
            final Intent titleIntent = new Intent(context, DroidToDoListActivity.class);
            titleIntent.setData(uri);
            titleIntent.putExtra(DroidToDoListActivity.EXTRA_VIEW_LIST_ID, listId);
            titleIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            titleIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // The request code is the widget id. FLAG_CANCEL_CURRENT replaces any earlier intent
            // so the current list id is delivered.
            updateViews.setOnClickPendingIntent(R.id.widget_root_view,
                    PendingIntent.getActivity(context, wId, titleIntent, PendingIntent.FLAG_CANCEL_CURRENT));

            // sort options dialog
            final Intent dialogIntent = new Intent(context, SortDialogActivity.class);
            dialogIntent.setData(uri);
            dialogIntent.putExtra(EXTRA_WIDGET_ID, wId);
            dialogIntent.putExtra(EXTRA_WIDGET_SORT_MODE, sortMode);

            updateViews.setOnClickPendingIntent(R.id.widget_sort_button,
                    PendingIntent.getActivity(context, wId, dialogIntent, PendingIntent.FLAG_CANCEL_CURRENT));

            // clear the existing rows first
            updateViews.removeAllViews(R.id.widget_row_container);

            // set ui colors
            int separatorColor;

            separatorColor = context.getResources()
                    .getColor(
                            theme == 1 ? R.color.separator_gray
                                    : R.color.separator_light_gray);

            // transparency for color
            separatorColor += 0x01000000;
            separatorColor += realAlpha << 24;

            final int nextImageRes = theme == 1 ? R.drawable.next_holo_dark
                    : R.drawable.next_holo_light;

            final int sortImageRes = theme == 1 ? R.drawable.widget_sort_dark
                    : R.drawable.widget_sort_light;

            updateViews.setImageViewResource(R.id.widget_back_button,
                    theme == 1 ? R.drawable.back_holo_dark : R.drawable.back_holo_light);

            updateViews.setImageViewResource(R.id.widget_next_button, nextImageRes);
            updateViews.setImageViewResource(R.id.widget_sort_button, sortImageRes);

            updateViews.setInt(R.id.widget_button_middle_separator, "setBackgroundColor", separatorColor);
            updateViews.setInt(R.id.widget_button_top_separator, "setBackgroundColor", separatorColor);
            updateViews.setInt(R.id.widget_button_middle_separator_2, "setBackgroundColor", separatorColor);

            // set the list content
            if (numberOfItems > 0) {
                itemCursor.moveToFirst();

                int index = 0;
                int displayedItemCount = 0;

                // move the cursor to the appropriate position for displaying
                do {
                    // The cursor is walked from the first row to the end. Rows before startCount
                    // and rows after five are displayed are skipped without building views.
                    if (index < startCount || displayedItemCount >= 5) {
                        // don't inflate the rows if it's not being displayed in widget
                        index++;
                        continue;
                    }

                    index++;
                    displayedItemCount++;

                    final RemoteViews rowViews = new RemoteViews(context.getPackageName(), R.layout.widget_list_row);

                    // set text views and color according to settings

                    // title
                    rowViews.setTextViewText(R.id.widget_list_row_item_title, itemCursor.getString(DBAdapter.FIELD_IDX_TO_DO_LIST_ITEM_TITLE));

                    // text color for title is white on black theme
                    if (theme == 1) {
                        rowViews.setTextColor(R.id.widget_list_row_item_title,
                                context.getResources().getColor(R.color.text_white));
                    }

                    // priority color
                    rowViews.setInt(R.id.widget_list_row_priority_view, "setBackgroundColor",
                            SystemSettings.getPriorityColor(itemCursor.getInt(DBAdapter.FIELD_IDX_TO_DO_LIST_ITEM_PRIORITY)));

                    // due date
                    String dueTimeText = itemCursor.getString(DBAdapter.FIELD_IDX_TO_DO_LIST_ITEM_DUE_DATE);
                    if (dueTimeText == null || dueTimeText.length() <= 0) {
                        dueTimeText = "---";
                    }

                    dueTimeText = context.getString(R.string.to_do_list_page_list_row_due) + " " + dueTimeText;

                    rowViews.setTextViewText(R.id.widget_list_row_due_date_time, dueTimeText);

                    // Only the value 1 counts as completed.
                    final boolean completed = itemCursor.getInt(DBAdapter.FIELD_IDX_TO_DO_LIST_ITEM_COMPLETED) == 1;
                    rowViews.setViewVisibility(R.id.widget_list_row_complete_image,
                            completed ? View.VISIBLE : View.INVISIBLE);

                    rowViews.setInt(R.id.widget_list_row_separator_view, "setBackgroundColor", separatorColor);

                    // finally, add the row
                    updateViews.addView(R.id.widget_row_container, rowViews);

                } while (itemCursor.moveToNext());
            }

            itemCursor.close();

            // update the widget layout
            appWidgetManager.updateAppWidget(wId, updateViews);
        }

        dbAdapter.close();

    }

    @Override
    public void onDeleted(final Context context, final int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);

    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // The base class dispatches the standard widget actions, so the update broadcasts sent
        // below reach onUpdate.
        super.onReceive(context, intent);

        if (intent.getAction().equals(AppWidgetManager.ACTION_APPWIDGET_DELETED)) {
            // If the extra is missing, id 0 is used.
            final int wId = intent.getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);

            final DBAdapter dbAdapter = new DBAdapter(context);
            dbAdapter.open();
            dbAdapter.deleteWidget(wId);
            dbAdapter.close();

        } else if (intent.getAction().equals(BROADCAST_BROWSE_NEXT_ACTION)
                || intent.getAction().equals(BROADCAST_BROWSE_PREV_ACTION)) {
            final boolean backward = intent.getAction().equals(BROADCAST_BROWSE_PREV_ACTION);

            final Bundle bundle = intent.getExtras();
            final int widgetId = bundle.getInt(EXTRA_WIDGET_ID, -1);
            final int listId = bundle.getInt(EXTRA_LIST_ID);
            int listCurrentPage = bundle.getInt(EXTRA_LIST_CURRENT_PAGE);

            // get the item count
            final DBAdapter dbAdapter = new DBAdapter(context);
            dbAdapter.open();
            // The count is taken with sort mode 1 rather than this widget's stored mode.
            final Cursor itemCursor = dbAdapter.getListItemCursor(listId, SystemSettings.SORT_MODE_DATE);
            final int numberOfItems = itemCursor.getCount();
            itemCursor.close();

            final int numberOfPages = Math.max(0,
                    (int) Math.ceil((double) numberOfItems / 5) - 1);

            // check if the browsing is in range
            if (!backward) {
                if (numberOfPages > listCurrentPage) {
                    listCurrentPage++;
                }
            } else {
                if (listCurrentPage > 0) {
                    listCurrentPage--;
                }
            }

            // The page must be saved before broadcasting, because onUpdate reads the page from the
            // database, not from this intent.
            dbAdapter.updateWidgetPage(widgetId, listCurrentPage);
            dbAdapter.close();

            // update the widget with new index
            final Intent updateIntent = new Intent(context, DroidToDoListWidget.class);
            // Ask only this widget id to redraw through onUpdate.
            updateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);

            final int[] ids = { widgetId };
            updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
            context.sendBroadcast(updateIntent);
        }
    }
}
