package com.galnovan.droidtodolist.data;

import android.content.Context;
import android.database.Cursor;
import android.os.Parcelable;
import android.view.View;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.galnovan.droidtodolist.R;
import com.galnovan.droidtodolist.content.ToDoListPage;

import java.util.ArrayList;

public class ContentPagerAdapter extends PagerAdapter {
    /**
     * Used to build pages and the DBAdapter, and to show toasts.
     */
    private Context mContext;

    /**
     * Value reported by getCount, taken from the number of rows in the list table.
     */
    private int mNumOfPages;
    private DBAdapter mDbAdapter;

    /**
     * Page cache indexed by pager position; a slot is null until instantiateItem fills it and
     * again after destroyItem.
     */
    private ArrayList<ToDoListPage> mToDoListPageArrayList;
    /**
     * List ids in ascending _id order, so index i is the list shown on page i.
     */
    private ArrayList<Integer> mListIdArrayList;

    public ContentPagerAdapter(Context context) {
        mContext = context;
        mDbAdapter = new DBAdapter(mContext);

        // The count must be set before initializePageArrayList, which adds exactly mNumOfPages
        // null slots.
        mNumOfPages = getNoOfItemPages();
        mToDoListPageArrayList = new ArrayList<>();
        initializePageArrayList();

        mListIdArrayList = new ArrayList<>();
        getListIds();
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
        // After getAndUpdateLastestList shrinks the cache, the pager can still destroy a page at
        // an old, higher position, and the size check keeps set from throwing.
        if (position < mToDoListPageArrayList.size()) mToDoListPageArrayList.set(position, null);
    }

    @Override
    public void finishUpdate(View container) {
        // Not using it
    }

    @Override
    public int getCount() {
        return mNumOfPages;
    }

    @Override
    public Object instantiateItem(View container, int position) {
        ToDoListPage toDoListPage;
        if (mToDoListPageArrayList.get(position) == null) {
            toDoListPage = new ToDoListPage(mContext);
            toDoListPage.setListId(mListIdArrayList.get(position));
            mToDoListPageArrayList.set(position, toDoListPage);
        } else {
            toDoListPage = mToDoListPageArrayList.get(position);
        }

        View pageView = toDoListPage.getView();
        ViewPager viewPager = ((ViewPager) container);
        viewPager.removeView(pageView); // Remove first in case the view is still attached, then add at index 0.
        viewPager.addView(pageView, 0);
        return pageView;
    }

    @Override
    public int getItemPosition(Object object) {
        // getAndUpdateLastestList drops every cached page, so the pager must rebuild each one.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity comparison works because instantiateItem returns the page view as its key
        // object.
        return view == object;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        // Not using it
    }

    @Override
    public Parcelable saveState() {
        // No pager state is saved, which matches restoreState ignoring its input.
        return null;
    }

    @Override
    public void startUpdate(View container) {
        // Not using it
    }

    /**
     * The page at currentPageIndex must already be instantiated, because the cache slot is used
     * without a null check.
     */
    public void addItemToToDoListPage(String itemTitle, int currentPageIndex) {
        ToDoListPage pageToAdd = mToDoListPageArrayList.get(currentPageIndex);
        pageToAdd.addItem(itemTitle);
    }

    public void refreshListPage(int currentPageIndex) {
        if (mToDoListPageArrayList.get(currentPageIndex) != null) {
            mToDoListPageArrayList.get(currentPageIndex).reloadDataAndRefreshList();
        }
    }

    /**
     * Like addItemToToDoListPage, this expects an instantiated page at currentPageIndex.
     */
    public void removeSelectedFromListPage(int currentPageIndex) {
        ToDoListPage pageToClear = mToDoListPageArrayList.get(currentPageIndex);
        pageToClear.clearAllSelectedItemsFromList();
    }

    public void filterListPage(int currentPageIndex, String filter) {
        if (mToDoListPageArrayList.get(currentPageIndex) != null) {
            mToDoListPageArrayList.get(currentPageIndex).filterListItems(filter);
        }
    }

    public void deleteListPage(int currentPageIndex) {
        mDbAdapter.open();
        // deleteList returns 2 when the last list was removed and a default list was created in
        // its place, which is the case that shows the toast.
        long result = mDbAdapter.deleteList(mToDoListPageArrayList.get(currentPageIndex).getListId());
        mDbAdapter.close();
        if (result == 2) {
            Toast.makeText(mContext, mContext.getString(R.string.main_no_more_list_message),
                    Toast.LENGTH_LONG).show();
        }
    }

    public void renameListPage(int currentPageIndex, String renamedString) {
        mDbAdapter.open();
        mDbAdapter.renameList(mToDoListPageArrayList.get(currentPageIndex).getListId(), renamedString);
        mDbAdapter.close();
    }

    /**
     * Order matters: ids are cleared because getListIds appends, the count comes before
     * initializePageArrayList so the cache gets the right size, and notifyDataSetChanged runs last
     * so POSITION_NONE rebuilds every page.
     */
    public void getAndUpdateLastestList() {
        // Re-get all the list and refresh the pager.
        mListIdArrayList.clear();

        mNumOfPages = getNoOfItemPages();
        initializePageArrayList();
        getListIds();

        notifyDataSetChanged();
    }

    public void refreshAllList() {
        //Refresh all instantiated list pages.
        for (ToDoListPage list : mToDoListPageArrayList) {
            if (list != null) list.reloadDataAndRefreshList();
        }
    }

    /**
     * Null slots let get and set work at every index below mNumOfPages before any page exists.
     */
    private void initializePageArrayList() {
        mToDoListPageArrayList.clear();
        for (int i = 0; i < mNumOfPages; i++) {
            mToDoListPageArrayList.add(null);
        }
    }

    private int getNoOfItemPages() {
        mDbAdapter.open();
        int noOfItems = mDbAdapter.getTotalNumberOfList();
        mDbAdapter.close();

        return noOfItems;
    }

    /**
     * The first row is read before moveToNext is tested, so at least one list row is expected;
     * deleteList keeps one by adding a default list.
     */
    private void getListIds() {
        mDbAdapter.open();
        Cursor listCursor = mDbAdapter.getListCursor();
        listCursor.moveToFirst();
        do {
            mListIdArrayList.add(listCursor.getInt(DBAdapter.FIELD_IDX_TO_DO_LIST_ID));
        } while (listCursor.moveToNext());

        listCursor.close();
        mDbAdapter.close();
    }
}
