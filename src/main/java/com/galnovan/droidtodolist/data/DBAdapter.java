/*
 * Wraps the app's SQLite database with three tables: lists, items in a list, and home-screen
 * widget settings. A caller must call open() before any query and close() afterwards, because
 * every method uses the shared db field that open() sets. Column names live in the three field
 * arrays, and the FIELD_IDX constants index both those arrays and the columns of returned cursors,
 * since every query asks for the full column set in array order. The inner helper builds the
 * schema on first open by running the statements from an SQL asset. Methods that return a Cursor
 * leave closing it to the caller.
 */
package com.galnovan.droidtodolist.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.galnovan.droidtodolist.R;
import com.galnovan.droidtodolist.util.SystemSettings;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;

public class DBAdapter {

    public static final int FIELD_IDX_TO_DO_LIST_ID = 0, FIELD_IDX_TO_DO_LIST_NAME = 1;

    public static final String DATABASE_NAME = "droidtodolist.db";
    private static final String DATABASE_SQL_FILE = "droidtodolist.sql";
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_TABLE_TO_DO_LIST = "to_do_list";
    private static final String DATABASE_TABLE_TO_DO_LIST_ITEM = "to_do_list_item";
    private static final String DATABASE_TABLE_TO_DO_LIST_WIDGET = "to_do_list_widget";
    public static final int FIELD_IDX_TO_DO_LIST_ITEM_ID = 0, FIELD_IDX_TO_DO_LIST_ITEM_LIST_ID = 1,
            FIELD_IDX_TO_DO_LIST_ITEM_TITLE = 2, FIELD_IDX_TO_DO_LIST_ITEM_CONTENT = 3,
            FIELD_IDX_TO_DO_LIST_ITEM_DUE_DATE = 4, FIELD_IDX_TO_DO_LIST_ITEM_DUE_TIME = 5,
            FIELD_IDX_TO_DO_LIST_ITEM_COMPLETED = 6, FIELD_IDX_TO_DO_LIST_ITEM_PRIORITY = 7,
            FIELD_IDX_TO_DO_LIST_ITEM_NOTIFICATION = 8;
    /**
     * WIDGET_IDX_ID is the row's own _id column, while WIDGET_ID is the widget_id column that
     * every widget lookup and update filters on.
     */
    public static final int FIELD_IDX_TO_DO_LIST_WIDGET_IDX_ID = 0,
                            FIELD_IDX_TO_DO_LIST_WIDGET_ID = 1,
                            FIELD_IDX_TO_DO_LIST_WIDGET_LIST_ID = 2,
                            FIELD_IDX_TO_DO_LIST_WIDGET_VIEW_PAGE = 3,
                            FIELD_IDX_TO_DO_LIST_WIDGET_ALPHA_PERCENTAGE = 4,
                            FIELD_IDX_TO_DO_LIST_WIDGET_COLOR_INDEX = 5,
                            FIELD_IDX_TO_DO_LIST_WIDGET_SORT_MODE = 6;


    private static final String TAG = "DbManager";
    /**
     * The order of names in each array must match the FIELD_IDX constants above.
     */
    private static final String[] toDoListField = {"_id", "list_name"};
    private static final String[] toDoListItemField =
            {"_id", "list_id", "title", "content", "due_date", "due_time", "completed", "priority", "notification"};
    private static final String[] toDoListWidgetField =
            {"_id", "widget_id", "list_id", "view_page", "alpha_percentage", "color_index", "sort_mode"};
    private Context mContext;
    /**
     * Null until the first open(), and replaced on each later open().
     */
    private SQLiteDatabase db;
    private DBOpenHelper dbHelper;

    public DBAdapter(Context context) {
        mContext = context;
        // Only builds the helper; the database file is not opened or created until open().
        dbHelper = new DBOpenHelper(mContext, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public void close() {
        db.close();
    }

    public void open() throws SQLiteException {
        try {
            // If a writable database cannot be obtained, it falls back to a read-only one; if that
            // also fails, the SQLiteException propagates to the caller.
            db = dbHelper.getWritableDatabase();
        } catch (SQLiteException ex) {
            db = dbHelper.getReadableDatabase();
        }
    }


    public int getTotalNumberOfList() {
        String query = "select count(*) from " + DATABASE_TABLE_TO_DO_LIST;
        // count(*) always yields exactly one row, so moveToFirst and getInt(0) work even on an
        // empty table, giving 0.
        Cursor c = db.rawQuery(query, null);
        c.moveToFirst();
        int count = c.getInt(0);

        c.close();
        return count;
    }

    public Cursor getListCursor() {
        // Returns every list ordered by _id ascending, the order ContentPagerAdapter uses for its
        // pages.
        return db.query(DATABASE_TABLE_TO_DO_LIST,
                toDoListField, null, null, null, null, toDoListField[FIELD_IDX_TO_DO_LIST_ID]);
    }

    /**
     * Returns an empty string when no list has this id.
     */
    public String getListName(int listId) {
        String listName = "";
        String criteria = toDoListField[FIELD_IDX_TO_DO_LIST_ID] + " = " + listId;
        Cursor listCursor = db.query(DATABASE_TABLE_TO_DO_LIST,
                toDoListField, criteria, null, null, null, null);

        if (listCursor.getCount() > 0) {
            listCursor.moveToFirst();
            listName = listCursor.getString(FIELD_IDX_TO_DO_LIST_NAME);
        }

        listCursor.close();

        return listName;
    }

    public Cursor getListItemCursor(int listId, int sortingMode) {
        String criteria = toDoListItemField[FIELD_IDX_TO_DO_LIST_ITEM_LIST_ID] + " = " + listId;
        String sortingOrder = "";

        // Every case leaves a trailing ", " because "_id DESC" is always appended as the last key.
        // SORT_MODE_DATE and unknown modes sort by _id DESC only. For example, SORT_MODE_PRIORITY
        // gives "priority ASC, _id DESC".
        switch (sortingMode) {
            case SystemSettings.SORT_MODE_ALPHABETICALLY: // Title
                sortingOrder = toDoListItemField[FIELD_IDX_TO_DO_LIST_ITEM_TITLE] + " ASC, ";
                break;

            case SystemSettings.SORT_MODE_DATE: // Created
                // Currently does nothing. Just maintains the created order.

                break;

            case SystemSettings.SORT_MODE_PRIORITY: // Priority
                sortingOrder = toDoListItemField[FIELD_IDX_TO_DO_LIST_ITEM_PRIORITY]
                        + " ASC, ";
                break;

            case SystemSettings.SORT_MODE_DUE: // Due date, items without one last
                // For SORT_MODE_DUE the order becomes "CASE ... END, due_date ASC, _id DESC":
                // items with a due date get key 0 and come first by date, while NULL or empty
                // dates get key 1 and come last.
                String dateOrder =
                        "CASE WHEN " + toDoListItemField[FIELD_IDX_TO_DO_LIST_ITEM_DUE_DATE] +
                                " IS NULL THEN 1 WHEN " + toDoListItemField[FIELD_IDX_TO_DO_LIST_ITEM_DUE_DATE] +
                                " = '' THEN 1 ELSE 0 END, ";

                sortingOrder = dateOrder + toDoListItemField[FIELD_IDX_TO_DO_LIST_ITEM_DUE_DATE] + " ASC, ";

                break;

        }
        // _id DESC is the final tiebreaker in every mode, so rows with higher ids come first among
        // equal keys.
        sortingOrder += toDoListItemField[FIELD_IDX_TO_DO_LIST_ITEM_ID] + " DESC";

        return db.query(DATABASE_TABLE_TO_DO_LIST_ITEM,
                toDoListItemField, criteria, null, null, null, sortingOrder);
    }

    public Cursor getItemCursor(int itemId) {
        String criteria = toDoListItemField[FIELD_IDX_TO_DO_LIST_ITEM_ID] + " = " + itemId;
        return db.query(DATABASE_TABLE_TO_DO_LIST_ITEM, toDoListItemField,
                criteria, null, null, null, null);
    }

    public Cursor getDueItemsCursor(String monthDay) {
        // The date is bound as a query argument and must equal the stored due_date string exactly;
        // only items with completed = 0 match, and they are ordered by ascending priority.
        String criteria = toDoListItemField[FIELD_IDX_TO_DO_LIST_ITEM_DUE_DATE] + " = ?" +
                " and " + toDoListItemField[FIELD_IDX_TO_DO_LIST_ITEM_COMPLETED] + " = 0";
        String orderBy = toDoListItemField[FIELD_IDX_TO_DO_LIST_ITEM_PRIORITY];

        return db.query(DATABASE_TABLE_TO_DO_LIST_ITEM, toDoListItemField,
                criteria, new String[]{monthDay}, null, null, orderBy);
    }

    public long addItem(int listId, String entry) {
        // The due date is stored as an empty string rather than NULL; the SORT_MODE_DUE ordering
        // treats it like NULL and puts the item last.
        ContentValues newItem = new ContentValues();
        newItem.put(toDoListItemField[FIELD_IDX_TO_DO_LIST_ITEM_DUE_DATE], "");

        newItem.put(toDoListItemField[FIELD_IDX_TO_DO_LIST_ITEM_TITLE], entry);
        newItem.put(toDoListItemField[FIELD_IDX_TO_DO_LIST_ITEM_LIST_ID], listId);

        // SQLiteDatabase.insert returns the new row id, or -1 on failure.
        return db.insert(DATABASE_TABLE_TO_DO_LIST_ITEM, null, newItem);
    }

    public long addList(String listName) {
        ContentValues newList = new ContentValues();

        newList.put(toDoListField[FIELD_IDX_TO_DO_LIST_NAME], listName);

        return db.insert(DATABASE_TABLE_TO_DO_LIST, null, newList);
    }

    /**
     * Items are deleted before their list row. The result is a status code, not a row count: 1
     * normally, or 2 when no lists were left and a default list was added back.
     */
    public long deleteList(int listId) {
        db.delete(DATABASE_TABLE_TO_DO_LIST_ITEM,
                toDoListItemField[FIELD_IDX_TO_DO_LIST_ITEM_LIST_ID] + " = " + listId, null);
        db.delete(DATABASE_TABLE_TO_DO_LIST,
                toDoListField[FIELD_IDX_TO_DO_LIST_ID] + " = " + listId, null);

        // Ensuring there is at least one list
        long numRowsAffected = 1;
        if (getTotalNumberOfList() == 0) {
            addDefaultList();
            numRowsAffected = 2;
        }

        return numRowsAffected;
    }

    public long renameList(int listId, String listName) {
        ContentValues newList = new ContentValues();

        newList.put(toDoListField[FIELD_IDX_TO_DO_LIST_NAME], listName);
        // Returns the number of rows updated, which is 0 if no list has this id.
        return db.update(DATABASE_TABLE_TO_DO_LIST, newList,
                toDoListField[FIELD_IDX_TO_DO_LIST_ID] + " = " + listId, null);
    }

    public long addDefaultList() {
        // The default list's name comes from a string resource, so it follows the device language.
        return addList(mContext.getString(R.string.main_default_list));
    }

    public long deleteItem(int itemId) {
        return db.delete(DATABASE_TABLE_TO_DO_LIST_ITEM,
                toDoListItemField[FIELD_IDX_TO_DO_LIST_ITEM_ID] + " = " + itemId, null);
    }

    /**
     * Overwrites every item column except _id with the given values and returns the number of rows
     * updated.
     */
    public int updateItem(int itemId, int listId, String itemTitle, String itemContent,
                          String itemDueDate, String itemDueTime, int itemCompleted,
                          int itemPriority, int itemNotification) {
        ContentValues updateItem = new ContentValues();
        updateItem.put(toDoListItemField[FIELD_IDX_TO_DO_LIST_ITEM_LIST_ID], listId);
        updateItem.put(toDoListItemField[FIELD_IDX_TO_DO_LIST_ITEM_TITLE], itemTitle);
        updateItem.put(toDoListItemField[FIELD_IDX_TO_DO_LIST_ITEM_CONTENT], itemContent);
        updateItem.put(toDoListItemField[FIELD_IDX_TO_DO_LIST_ITEM_DUE_DATE], itemDueDate);
        updateItem.put(toDoListItemField[FIELD_IDX_TO_DO_LIST_ITEM_DUE_TIME], itemDueTime);
        updateItem.put(toDoListItemField[FIELD_IDX_TO_DO_LIST_ITEM_COMPLETED], itemCompleted);
        updateItem.put(toDoListItemField[FIELD_IDX_TO_DO_LIST_ITEM_PRIORITY], itemPriority);
        updateItem.put(toDoListItemField[FIELD_IDX_TO_DO_LIST_ITEM_NOTIFICATION], itemNotification);

        return db.update(DATABASE_TABLE_TO_DO_LIST_ITEM, updateItem,
                toDoListItemField[FIELD_IDX_TO_DO_LIST_ITEM_ID] + " = " + itemId, null);
    }

    public long addListWidgetId(int listId, int widgetId) {
        // A new widget starts on page 0, with alpha 0, color index 0 and sort mode SORT_MODE_DATE.
        ContentValues newWidget = new ContentValues();

        newWidget.put(toDoListWidgetField[FIELD_IDX_TO_DO_LIST_WIDGET_ID], widgetId);
        newWidget.put(toDoListWidgetField[FIELD_IDX_TO_DO_LIST_WIDGET_LIST_ID], listId);
        newWidget.put(toDoListWidgetField[FIELD_IDX_TO_DO_LIST_WIDGET_VIEW_PAGE], 0);
        newWidget.put(toDoListWidgetField[FIELD_IDX_TO_DO_LIST_WIDGET_ALPHA_PERCENTAGE], 0);
        newWidget.put(toDoListWidgetField[FIELD_IDX_TO_DO_LIST_WIDGET_COLOR_INDEX], 0);
        newWidget.put(toDoListWidgetField[FIELD_IDX_TO_DO_LIST_WIDGET_SORT_MODE], SystemSettings.SORT_MODE_DATE);

        return db.insert(DATABASE_TABLE_TO_DO_LIST_WIDGET, null, newWidget);
    }

    public int updateWidgetPage(int widgetId, int currentViewPage) {
        ContentValues updateWidgetPage = new ContentValues();
        updateWidgetPage.put(toDoListWidgetField[FIELD_IDX_TO_DO_LIST_WIDGET_VIEW_PAGE], currentViewPage);

        // Matches on widget_id, not the row _id; the same holds for the other widget methods.
        return db.update(DATABASE_TABLE_TO_DO_LIST_WIDGET, updateWidgetPage,
                toDoListWidgetField[FIELD_IDX_TO_DO_LIST_WIDGET_ID] + " = " + widgetId, null);
    }

    public int updateWidgetColorIndexAlpha(int widgetId, int widgetColorIndex, int widgetAlpha) {
        ContentValues updateWidgetPage = new ContentValues();
        updateWidgetPage.put(toDoListWidgetField[FIELD_IDX_TO_DO_LIST_WIDGET_ALPHA_PERCENTAGE], widgetAlpha);
        updateWidgetPage.put(toDoListWidgetField[FIELD_IDX_TO_DO_LIST_WIDGET_COLOR_INDEX], widgetColorIndex);

        return db.update(DATABASE_TABLE_TO_DO_LIST_WIDGET, updateWidgetPage,
                toDoListWidgetField[FIELD_IDX_TO_DO_LIST_WIDGET_ID] + " = " + widgetId, null);
    }

    public int updateWidgetSortMode(int widgetId, int listSortMode) {
        ContentValues updateWidgetSortMode = new ContentValues();
        updateWidgetSortMode.put(toDoListWidgetField[FIELD_IDX_TO_DO_LIST_WIDGET_SORT_MODE], listSortMode);

        return db.update(DATABASE_TABLE_TO_DO_LIST_WIDGET, updateWidgetSortMode,
                toDoListWidgetField[FIELD_IDX_TO_DO_LIST_WIDGET_ID] + " = " + widgetId, null);
    }

    public int[] getWidgetIdList() {
        // Stays null when there are no widget rows, so callers get null rather than an empty
        // array.
        int[] widgetArray = null;

        Cursor widgetCursor = db.query(DATABASE_TABLE_TO_DO_LIST_WIDGET,
                toDoListWidgetField, null, null, null, null, null);

        if (widgetCursor.getCount() > 0) {
            widgetArray = new int[widgetCursor.getCount()];
            widgetCursor.moveToFirst();

            int i = 0;
            do {
                // Reads the widget_id column (index 1), not the row _id.
                widgetArray[i] = widgetCursor.getInt(FIELD_IDX_TO_DO_LIST_WIDGET_ID);
                i++;
            } while(widgetCursor.moveToNext());
        }

        widgetCursor.close();
        return widgetArray;
    }

    public long deleteWidget(int widgetId) {
        return db.delete(DATABASE_TABLE_TO_DO_LIST_WIDGET,
                toDoListWidgetField[FIELD_IDX_TO_DO_LIST_WIDGET_ID] + " = " + widgetId, null);
    }

    public Cursor getWidgetCursor(int widgetId) {
        String criteria = toDoListWidgetField[FIELD_IDX_TO_DO_LIST_WIDGET_ID] + " = " + widgetId;
        return db.query(DATABASE_TABLE_TO_DO_LIST_WIDGET, toDoListWidgetField,
                criteria, null, null, null, null);
    }

    public int updateItemCompletedStatus(int itemId, int completedStatus) {
        ContentValues newCompletedStatus = new ContentValues();
        newCompletedStatus.put(toDoListItemField[FIELD_IDX_TO_DO_LIST_ITEM_COMPLETED], completedStatus);

        return db.update(DATABASE_TABLE_TO_DO_LIST_ITEM, newCompletedStatus,
                toDoListItemField[FIELD_IDX_TO_DO_LIST_ITEM_ID] + " = " + itemId, null);
    }

    /**
     * SQLiteOpenHelper calls onCreate only when the database file does not exist yet, and
     * onUpgrade when the stored version is lower than DATABASE_VERSION.
     */
    private class DBOpenHelper extends SQLiteOpenHelper {
        private final Context helper_context;

        public DBOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
            helper_context = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {


            String sql = getDBSql(); // Entire SQL file content

            // Every ';' ends a statement, so the asset must not contain semicolons inside string
            // literals or trigger bodies.
            String statements[] = sql.split(";");
            for (String statement : statements) {
                db.execSQL(statement);
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Only logs the version change; no statements are run against db.
            Log.w("DBAdapter", "Upgrading from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
        }

        // To get whole SQL query statements from the SQL file in assets.
        private String getDBSql() {
            InputStream inputStream = null;
            try {
                // The schema is read from the app's assets under DATABASE_SQL_FILE.
                inputStream = helper_context.getAssets().open(DATABASE_SQL_FILE);
                Writer writer = new StringWriter();
                char[] buffer = new char[1024];
                // The asset is decoded as UTF-8 and read in chunks of up to 1024 characters, so
                // bytesRead counts characters, not bytes.
                Reader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
                int bytesRead;

                while( (bytesRead = reader.read(buffer)) != -1 ) {
                    writer.write(buffer, 0, bytesRead);
                }

                inputStream.close();

                Log.i(TAG, "New database created...");
                return writer.toString();

            } catch (IOException e) {
                Log.e(TAG, "Could not create new database...");
                e.printStackTrace();

                return "error";
            }
        }
    }
}
