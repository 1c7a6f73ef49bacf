/*
 * Configures a newly placed home-screen widget in two modal steps. A first dialog lists every
 * to-do list from the database; tapping one saves the list-to-widget link, closes that dialog and
 * opens a second dialog for color and transparency with a live preview. Both dialogs reuse the
 * same builder and dialog fields, and neither can be cancelled, so the flow moves forward only by
 * a list tap and then the OK button. OK saves the color position and the seek bar progress for the
 * widget, sends an update broadcast for that one id, and returns RESULT_OK with the id before
 * finishing.
 */
package com.galnovan.droidtodolist;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.SimpleAdapter;
import android.widget.Spinner;

import com.galnovan.droidtodolist.data.DBAdapter;
import com.galnovan.droidtodolist.util.SystemSettings;

import java.util.ArrayList;
import java.util.HashMap;

public class ToDoListWidgetConfigure extends Activity {
	/**
	 * Id of the widget being configured, read once in onCreate and used as the key for every
	 * database write and for the result intent.
	 */
	private int mAppWidgetId;
	/**
	 * Map key for the list name in each row; the row's id is stored under
	 * DroidToDoListWidget.KEY_LIST_ID.
	 */
	private final static String KEY_LIST_NAME = "KEY_LIST_NAME";
	private AlertDialog.Builder mAlertBuilder;
	private AlertDialog mAlertDialog;
	/**
	 * One map per list row, in cursor order, so a tapped ListView position indexes straight into
	 * it.
	 */
	private ArrayList<HashMap<String, String>> mListCursorArrayList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// get the appWidgetId from Intent
		mAppWidgetId = getIntent().getExtras().getInt(
				AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);

		// If the intent has no widget id, the default INVALID_APPWIDGET_ID is kept; the whole
		// screen is the dialog, and the result is set only in the style dialog's OK handler.
		showListSelectionDialog();
	}

	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The first dialog is closed and released before showStyleCustomizeDialog builds new
			// ones into the same fields.
			mAlertDialog.dismiss();
			mAlertDialog = null;
			mAlertBuilder = null;

			// The id was read from the cursor as a string, so it is parsed back; for example, a
			// row holding "3" links list 3 to mAppWidgetId.
			int selectedListId = Integer.valueOf(mListCursorArrayList.get(
					position).get(DroidToDoListWidget.KEY_LIST_ID));
			DBAdapter dbAdapter = new DBAdapter(ToDoListWidgetConfigure.this);
			dbAdapter.open();
			dbAdapter.addListWidgetId(selectedListId, mAppWidgetId);
			dbAdapter.close();

			// The link is already saved at this point, before any style is confirmed.
			showStyleCustomizeDialog();
		}

	};

	// bind the color drawables to the ImageView of each color row
	private SimpleAdapter.ViewBinder mViewBinder = new SimpleAdapter.ViewBinder() {

		public boolean setViewValue(View view, Object data,
				String textRepresentation) {
			// Returning true tells SimpleAdapter that this view is already bound; any other view
			// returns false, so SimpleAdapter uses its own binding.
			if (view instanceof ImageView) {
				ImageView imageView = (ImageView) view;
				// Values bound to image views are the ColorDrawable objects stored under
				// colorIcon.
				ColorDrawable colorDrawable = (ColorDrawable) data;
				imageView.setImageDrawable(colorDrawable);
				return true;
			}
			return false;
		}

	};

	//show widget style dialog
	public void showStyleCustomizeDialog() {
		mAlertBuilder = new AlertDialog.Builder(ToDoListWidgetConfigure.this);
		View view = LayoutInflater.from(ToDoListWidgetConfigure.this).inflate(
				R.layout.widget_appearance_dialog, null);
		mAlertBuilder.setView(view);
		mAlertBuilder.setTitle(R.string.widget_customize_appearance);
		mAlertBuilder.setCancelable(false);

		final LinearLayout widgetPreviewContainer = (LinearLayout) view
				.findViewById(R.id.widget_preview_container);
		final View widgetPreviewView = view
				.findViewById(R.id.widget_preview_view);
		final SeekBar transparencySeekBar = (SeekBar) view
				.findViewById(R.id.widget_transparency_seekbar);

		// The order of the seven entries fixes the color index: the spinner position is what gets
		// saved and passed to SystemSettings.getWidgetColor, so reordering or inserting entries
		// changes what the stored indexes mean.
		final ArrayList<HashMap<String, Object>> colorArrayList = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> tempHashMap;

		tempHashMap = new HashMap<String, Object>();
		tempHashMap.put("colorName", getResources().getString(R.string.widget_color_white));
		tempHashMap.put("colorIcon", new ColorDrawable(SystemSettings.WIDGET_COLOR_WHITE));
		// The ARGB int is kept as its decimal string; for example, 0xFFFFFFFF is stored as "-1",
		// and Integer.parseInt turns it back into the same int.
		tempHashMap.put("color",String.valueOf(0xFFFFFFFF));
		colorArrayList.add(tempHashMap);

		tempHashMap = new HashMap<String, Object>();
		tempHashMap.put("colorName", getResources().getString(R.string.widget_color_black));
		tempHashMap.put("colorIcon", new ColorDrawable(SystemSettings.WIDGET_COLOR_BLACK));
		tempHashMap.put("color", String.valueOf(0xFF000000));
		colorArrayList.add(tempHashMap);

		tempHashMap = new HashMap<String, Object>();
		tempHashMap.put("colorName", getResources().getString(R.string.widget_color_blue));
		tempHashMap.put("colorIcon", new ColorDrawable(SystemSettings.WIDGET_COLOR_LIGHT_BLUE));
		tempHashMap.put("color", String.valueOf(0xFF0000FF));
		colorArrayList.add(tempHashMap);

		tempHashMap = new HashMap<String, Object>();
		tempHashMap.put("colorName", getResources().getString(R.string.widget_color_red));
		tempHashMap.put("colorIcon", new ColorDrawable(SystemSettings.WIDGET_COLOR_LIGHT_PINK));
		tempHashMap.put("color", String.valueOf(0xFFFF0000));
		colorArrayList.add(tempHashMap);

		tempHashMap = new HashMap<String, Object>();
		tempHashMap.put("colorName", getResources().getString(R.string.widget_color_gray));
		tempHashMap.put("colorIcon", new ColorDrawable(SystemSettings.WIDGET_COLOR_LIGHT_GRAY));
		tempHashMap.put("color", String.valueOf(Color.GRAY));
		colorArrayList.add(tempHashMap);

		tempHashMap = new HashMap<String, Object>();
		tempHashMap.put("colorName", getResources().getString(R.string.widget_color_green));
		tempHashMap.put("colorIcon", new ColorDrawable(SystemSettings.WIDGET_COLOR_LIGHT_GREEN));
		tempHashMap.put("color", String.valueOf(0xFF00FF00));
		colorArrayList.add(tempHashMap);

		tempHashMap = new HashMap<String, Object>();
		tempHashMap.put("colorName", getResources().getString(R.string.widget_color_yellow));
		tempHashMap.put("colorIcon", new ColorDrawable(SystemSettings.WIDGET_COLOR_LIGHT_YELLOW));
		tempHashMap.put("color", String.valueOf(0xFFFFFF00));
		colorArrayList.add(tempHashMap);

		// Only colorIcon and colorName are bound into each row; the color string is read by the
		// selection listener.
		final SimpleAdapter colorSpinnerAdapter = new SimpleAdapter(
				ToDoListWidgetConfigure.this, colorArrayList,
				R.layout.pick_color_row, new String[] { "colorIcon",
						"colorName" }, new int[] { R.id.colorIcon,
						R.id.colorName });
		final Spinner colorSpinner = (Spinner) view
				.findViewById(R.id.widget_color_select_list_spinner);
		colorSpinnerAdapter
				.setDropDownViewResource(R.layout.pick_color_row);
		colorSpinnerAdapter.setViewBinder(mViewBinder);
		colorSpinner.setAdapter(colorSpinnerAdapter);
		colorSpinner.setSelection(0);
		colorSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// The container contrasts with the swatch: black behind white at position
						// 0, and white behind every other color.
						if (position == 0) // white preview on a black background
						{
							widgetPreviewContainer
									.setBackgroundColor(0xFF000000);
						} else {
							widgetPreviewContainer
									.setBackgroundColor(0xFFFFFFFF);
						}
						widgetPreviewView.setBackgroundColor(Integer
								.parseInt((String) colorArrayList.get(position).get(
										"color")));

						// The preview ends up with the combined color from the position and the
						// current seek bar progress, which replaces the plain color set just
						// above.
						int currentColor = SystemSettings
								.getWidgetColor(
										colorSpinner
												.getSelectedItemPosition(),
										transparencySeekBar
												.getProgress());
						widgetPreviewView
								.setBackgroundColor(currentColor);
					}

					public void onNothingSelected(AdapterView<?> parent) {

					}
				});
		transparencySeekBar
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					public void onStopTrackingTouch(SeekBar seekBar) {
					}

					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						// Moving the slider keeps the selected color and only recomputes the
						// combined color, so the preview follows the slider as it moves.
						int currentColor = SystemSettings
								.getWidgetColor(
										colorSpinner
												.getSelectedItemPosition(),
										progress);
						widgetPreviewView
								.setBackgroundColor(currentColor);
					}
				});
		mAlertBuilder.setPositiveButton(getString(R.string.ok),
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {

						dialog.dismiss();
						DBAdapter dbAdapter = new DBAdapter(
								ToDoListWidgetConfigure.this);
						dbAdapter.open();
						// The saved values are the spinner position and the progress, the same two
						// inputs the preview passed to getWidgetColor.
						dbAdapter
								.updateWidgetColorIndexAlpha(
										mAppWidgetId,
										colorSpinner
												.getSelectedItemPosition(),
										transparencySeekBar.getProgress());
						dbAdapter.close();

						// An explicit update broadcast to DroidToDoListWidget that carries only
						// this id asks that one widget to redraw.
						Intent appWidgetUpdateBroadcast = new Intent(
								ToDoListWidgetConfigure.this,
								DroidToDoListWidget.class);
						appWidgetUpdateBroadcast
								.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
						appWidgetUpdateBroadcast
								.putExtra(
										AppWidgetManager.EXTRA_APPWIDGET_IDS,
										new int[] { mAppWidgetId });
						sendBroadcast(appWidgetUpdateBroadcast);

						// The widget id goes back with RESULT_OK, and finish closes this activity,
						// whose only content is the dialog.
						Intent i = new Intent();
						i.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
								mAppWidgetId);
						setResult(RESULT_OK, i);
						finish();

					}
				});
		mAlertDialog = mAlertBuilder.create();
		mAlertDialog.show();
	}

	//show select list dialog
	 public void showListSelectionDialog() {
		 	mAlertBuilder = new AlertDialog.Builder(this);
			View view = LayoutInflater.from(this).inflate(R.layout.widget_list_selection_dialog, null);
			mAlertBuilder.setView(view);
			mAlertBuilder.setTitle(getString(R.string.widget_config_dialog_title));
			mAlertBuilder.setCancelable(false);
			
			//userListView display all the List names in user db for user to select one
			ListView userListView = (ListView) view.findViewById(R.id.widget_config_list_view);
			DBAdapter dbAdapter = new DBAdapter(this);
			dbAdapter.open();
					
			// The cursor is copied into maps so the database can be closed before the dialog is
			// shown.
			mListCursorArrayList = new ArrayList<HashMap<String, String>>();
			Cursor listCursor = dbAdapter.getListCursor();
			// With no rows the loop is skipped and the list stays empty; otherwise the do-while
			// reads the first row before moveToNext is tested.
			if (listCursor.getCount() > 0) {
				listCursor.moveToFirst();
				do {

					final HashMap<String, String> listArrayListItem = new HashMap<String, String>();
					listArrayListItem.put(KEY_LIST_NAME, listCursor.getString(DBAdapter.FIELD_IDX_TO_DO_LIST_NAME));
					listArrayListItem.put(DroidToDoListWidget.KEY_LIST_ID, listCursor.getString(DBAdapter.FIELD_IDX_TO_DO_LIST_ID));
					mListCursorArrayList.add(listArrayListItem);

				} while (listCursor.moveToNext());
			}
			listCursor.close();
			dbAdapter.close();

			String[] listFrom = new String[] { KEY_LIST_NAME };
			int[] listTo = new int[] {R.id.widget_config_list_row_name};

			final SimpleAdapter listAdapter = new SimpleAdapter(this, mListCursorArrayList,
					R.layout.widget_config_list_row, listFrom, listTo);
			userListView.setAdapter(listAdapter);
			// Row taps go to mOnItemClickListener, which is the only way forward because this
			// dialog has no buttons and cannot be cancelled.
			userListView.setOnItemClickListener(mOnItemClickListener);

			mAlertDialog = mAlertBuilder.create();
			mAlertDialog.show();
	    }
}
