package com.galnovan.droidtodolist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.galnovan.droidtodolist.data.DBAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    static DroidToDoListActivity open(Intent intent) {
        return Robolectric.buildActivity(DroidToDoListActivity.class, intent).setup().get();
    }

    static DBAdapter db() {
        DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication());
        db.open();
        return db;
    }

    static List<String> navNames(DroidToDoListActivity activity) {
        ViewGroup buttons = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.main_nav_scroll_bar)).getChildAt(0);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < buttons.getChildCount(); i += 2) {
            names.add(((TextView) buttons.getChildAt(i)).getText().toString());
        }
        return names;
    }

    /** The page the pager shows: the child laid out at its scroll position. */
    static View currentPage(DroidToDoListActivity activity) {
        ViewPager pager = activity.findViewById(R.id.main_content_pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) return pager.getChildAt(i);
        }
        throw new AssertionError("no page at " + pager.getScrollX());
    }

    static List<String> shownTitles(DroidToDoListActivity activity) {
        ListView list = currentPage(activity).findViewById(R.id.to_do_list_page_list_view);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(((java.util.Map<?, ?>) list.getAdapter().getItem(i)).get("key_item_title").toString());
        }
        return titles;
    }

    @Test
    public void openingOnAnEmptyDatabaseShowsTheDefaultListWithNoItems() {
        DroidToDoListActivity activity = open(new Intent());

        assertEquals(List.of("To-Do"), navNames(activity));
        assertEquals(View.VISIBLE, currentPage(activity).findViewById(R.id.to_do_list_page_no_item_text).getVisibility());
        DBAdapter db = db();
        assertEquals(1, db.getTotalNumberOfList());
        db.close();
    }

    @Test
    public void viewListIdExtraOpensThatListsPage() {
        DBAdapter db = db();
        db.addList("Home");
        int work = (int) db.addList("Work");
        db.addItem(work, "Report");
        db.close();

        DroidToDoListActivity activity = open(new Intent().putExtra(DroidToDoListActivity.EXTRA_VIEW_LIST_ID, work));

        assertEquals(List.of("Home", "Work"), navNames(activity));
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.main_content_pager)).getCurrentItem());
        assertEquals(List.of("Report"), shownTitles(activity));
    }
}
