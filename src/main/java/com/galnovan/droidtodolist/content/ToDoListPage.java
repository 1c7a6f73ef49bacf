package com.galnovan.droidtodolist.content;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galnovan.droidtodolist.DroidToDoListActivity;
import com.galnovan.droidtodolist.R;
import com.galnovan.droidtodolist.data.DBAdapter;
import com.galnovan.droidtodolist.data.ToDoListAdapter;
import com.galnovan.droidtodolist.util.SystemSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ToDoListPage {
	private Context mContext;
	private int mListId;
	/**
	 * Every item of the current list, in database sort order; the same map objects are shared with
	 * mFilterArrayList.
	 */
	private ArrayList<HashMap<String, String>> mListViewDataArrayList;
	private DBAdapter mDbAdapter;
	private ToDoListAdapter mToDoListAdapter;
	/**
	 * Sort mode used by the latest load, read fresh from SystemSettings on each load; it is zero
	 * until the first load.
	 */
	private int mCurrentSortMode;
	private LayoutInflater mLayoutInflater;
	private RelativeLayout mToDoListPageView;
	private ListView mListView;
	private TextView mNoItemTextView;
	private ArrayList<HashMap<String, String>> mFilterArrayList;
	/**
	 * True while the adapter shows mFilterArrayList; list view positions then index into that list
	 * instead of the full one.
	 */
	private boolean isShowingFilteredContent;

	//keys of the list view item data
	public static final String KEY_ITEM_ID = "key_item_id";
	public static final String KEY_ITEM_TITLE = "key_item_title";
	public static final String KEY_ITEM_CONTENT = "key_item_content";
	public static final String KEY_ITEM_DUE_DATE = "key_item_due_date";
	public static final String KEY_ITEM_DUE_TIME = "key_item_due_time";
	public static final String KEY_ITEM_COMPLETED = "key_item_completed";
	public static final String KEY_ITEM_PRIORITY = "key_item_priority";
	/**
	 * The selection flag is stored as the string "1" or "0", and every load starts each item at
	 * "0".
	 */
	public static final String KEY_ITEM_SELECTED = "key_item_selected";
	public static final String EXTRA_SELECTED_ITEM_ID = "extra_selected_item_id";


	public ToDoListPage(Context context) {
		mContext = context;
		mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mToDoListPageView = (RelativeLayout) mLayoutInflater.inflate(R.layout.to_do_list_page, null);
		mListViewDataArrayList = new ArrayList<HashMap<String, String>>();
		mDbAdapter = new DBAdapter(mContext);
		initView();
	}

	public View getView() {
		return mToDoListPageView;
	}

	/**
	 * Uses mListId, so setListId must have run first.
	 */
	public void addItem(String title) {
		mDbAdapter.open();
		mDbAdapter.addItem(mListId, title);
		mDbAdapter.close();
		reloadDataAndRefreshList();
	}

	public void setListId(int listId) {
		mListId = listId;
		// Cleared first because loadDataFromDBToDataList appends rows rather than replacing them.
		mListViewDataArrayList.clear();
		setupData();
	}

	public int getListId() {
		return mListId;
	}

	//init view GUI
	private void initView() {
		mListView = (ListView) mToDoListPageView.findViewById(R.id.to_do_list_page_list_view);
		mNoItemTextView = (TextView) mToDoListPageView.findViewById(R.id.to_do_list_page_no_item_text);
	}

	//load from db to list view
	private void loadDataFromDBToDataList() {
		mCurrentSortMode = SystemSettings.getSortMode(mContext);
		mDbAdapter.open();
		// Rows arrive already ordered for the saved sort mode; int columns are stored as decimal
		// strings, so every map value is a String.
		Cursor listItemCursor = mDbAdapter.getListItemCursor(mListId,mCurrentSortMode);
		listItemCursor.moveToFirst();
		if (listItemCursor.getCount() > 0) {
			do {
				final HashMap<String, String> listViewItem = new HashMap<String, String>();
				listViewItem.put(KEY_ITEM_ID, String.valueOf(listItemCursor.getInt(DBAdapter.FIELD_IDX_TO_DO_LIST_ITEM_ID)));
				listViewItem.put(KEY_ITEM_TITLE, listItemCursor.getString(DBAdapter.FIELD_IDX_TO_DO_LIST_ITEM_TITLE));
				listViewItem.put(KEY_ITEM_CONTENT, listItemCursor.getString(DBAdapter.FIELD_IDX_TO_DO_LIST_ITEM_CONTENT));
				listViewItem.put(KEY_ITEM_DUE_DATE, listItemCursor.getString(DBAdapter.FIELD_IDX_TO_DO_LIST_ITEM_DUE_DATE));
				listViewItem.put(KEY_ITEM_DUE_TIME, listItemCursor.getString(DBAdapter.FIELD_IDX_TO_DO_LIST_ITEM_DUE_TIME));
				listViewItem.put(KEY_ITEM_COMPLETED, String.valueOf(listItemCursor.getInt(DBAdapter.FIELD_IDX_TO_DO_LIST_ITEM_COMPLETED)));
				listViewItem.put(KEY_ITEM_PRIORITY, String.valueOf(listItemCursor.getInt(DBAdapter.FIELD_IDX_TO_DO_LIST_ITEM_PRIORITY)));
				listViewItem.put(KEY_ITEM_SELECTED, "0");
				mListViewDataArrayList.add(listViewItem);

			} while (listItemCursor.moveToNext());
		}
		listItemCursor.close();
		mDbAdapter.close();
	}

	//setup list view data
	private void setupData() {
		loadDataFromDBToDataList();
		mToDoListAdapter = new ToDoListAdapter(mContext, mListViewDataArrayList);
		mListView.setAdapter(mToDoListAdapter);
		mListView.setLongClickable(true);
		mListView.setOnItemLongClickListener(mOnItemLongClickListener);
		// Visibility follows only the full list, so a filter that matches nothing does not show
		// the no-item text.
		updateNoItemTextIfNecessary();
	}

	private void updateNoItemTextIfNecessary() {
		if (mListViewDataArrayList.size() == 0) {
			mNoItemTextView.setVisibility(View.VISIBLE);
		} else {
			mNoItemTextView.setVisibility(View.GONE);
		}
	}

	/**
	 * The list is refilled in place and handed back to the adapter, which drops any filter; callers
	 * filter again afterwards. setListId must have run first, because that is where the adapter is
	 * created.
	 */
	public void reloadDataAndRefreshList() {
		mListViewDataArrayList.clear();
		loadDataFromDBToDataList();
		mToDoListAdapter.replaceAndNotifyDataSetChanged(mListViewDataArrayList);
		isShowingFilteredContent = false;
		updateNoItemTextIfNecessary();
	}

	//clear selected state
	public void clearAllSelectedItemsFromList() {
		ArrayList<HashMap<String, String>> dataArrayListReference;
		// Only the shown list is walked; filtered maps are the same objects as in the full list,
		// so their flags clear in both, while items hidden by the filter keep their flags.
		if (isShowingFilteredContent) {
			dataArrayListReference = mFilterArrayList;
		} else {
			dataArrayListReference = mListViewDataArrayList;
		}
		for (Map<String, String> listViewItem : dataArrayListReference) {
			listViewItem.put(KEY_ITEM_SELECTED, "0");
		}
		mToDoListAdapter.notifyDataSetChanged();
	}

	//filter list items
	public void filterListItems(String filter) {
		if (filter.length() > 0) {
			//filter
			if (mFilterArrayList != null) {
				mFilterArrayList.clear();
			}
			// clone is shallow: the new ArrayList holds the same map objects, so selection changes
			// on filtered items also show in the full list.
			mFilterArrayList = (ArrayList<HashMap<String, String>>) mListViewDataArrayList.clone();
			for (HashMap<String, String> listViewItem : mListViewDataArrayList) {
				String title = listViewItem.get(KEY_ITEM_TITLE);
				// String.contains is case-sensitive; for example, the filter "milk" keeps "buy
				// milk" but drops "Milk". Removing from the copy while iterating the original
				// avoids changing the list that is being walked.
				if (!title.contains(filter)) {
					mFilterArrayList.remove(listViewItem);
				}
			}
			mToDoListAdapter.replaceAndNotifyDataSetChanged(mFilterArrayList);
			isShowingFilteredContent = true;
		} else {
			//show all
			mToDoListAdapter.replaceAndNotifyDataSetChanged(mListViewDataArrayList);
			isShowingFilteredContent = false;
		}
	}

	//set OnItemLongClickListener
	private AdapterView.OnItemLongClickListener mOnItemLongClickListener = new AdapterView.OnItemLongClickListener() {
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			Intent intent = new Intent();
			boolean isSelectedAfterLongClick;
			int selectedItemId;
			// The position is relative to whichever list the adapter shows, so the flag and the id
			// are read from that same list.
			if (isShowingFilteredContent) {
				isSelectedAfterLongClick = mFilterArrayList.get(position).get(KEY_ITEM_SELECTED).equals("1");
				selectedItemId = Integer.parseInt(mFilterArrayList.get(position).get(KEY_ITEM_ID));
			} else {
				isSelectedAfterLongClick = mListViewDataArrayList.get(position).get(KEY_ITEM_SELECTED).equals("1");
				selectedItemId = Integer.parseInt(mListViewDataArrayList.get(position).get(KEY_ITEM_ID));
			}

			// The flag is only read here, not changed: "1" sends BROADCAST_ITEM_SELECTED, and any
			// other value sends BROADCAST_ITEM_DESELECTED.
			if(isSelectedAfterLongClick) {
				intent.setAction(DroidToDoListActivity.BROADCAST_ITEM_SELECTED);
			} else {
				intent.setAction(DroidToDoListActivity.BROADCAST_ITEM_DESELECTED);
			}

			intent.putExtra(EXTRA_SELECTED_ITEM_ID,selectedItemId);
			mContext.sendBroadcast(intent);

			// Returning true consumes the long press, so no regular item click follows it.
			return true;
		}
	};


	public int getCurrentSortMode() {
		return mCurrentSortMode;
	}

}
