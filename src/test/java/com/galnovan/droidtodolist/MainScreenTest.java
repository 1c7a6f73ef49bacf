/*
 * Robolectric tests for the main to-do screen, plus the static helpers that EditItemTest reuses. A
 * test adds lists and items through DBAdapter or by typing into the add box, then drives the
 * activity's views. It compares what the current page shows (shownTitles, read from the page's
 * adapter) with what list 1 stores (items, one column in alphabetical order). currentPage runs the
 * main looper and finishes the pager's scroll before choosing a page, so shownTitles, row and
 * longPress all see the page after any pending switch. The tests assume an empty database at the
 * start, as Robolectric gives each test a fresh application. Each db() call returns an open
 * adapter that the caller must close.
 */
package com.galnovan.droidtodolist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.galnovan.droidtodolist.content.ToDoListPage;
import com.galnovan.droidtodolist.data.ContentPagerAdapter;
import com.galnovan.droidtodolist.data.DBAdapter;
import com.galnovan.droidtodolist.util.SystemSettings;
import com.galnovan.droidtodolist.util.ThemeStyleAttr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    static DroidToDoListActivity open(Intent intent) {
        // setup() runs create, start and resume and makes the window visible, so the views are
        // laid out when the activity is returned.
        return Robolectric.buildActivity(DroidToDoListActivity.class, intent).setup().get();
    }

    static DBAdapter db() {
        // Opened here; the caller owns the adapter and must close it, as every caller in this
        // class does.
        DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication());
        db.open();
        return db;
    }

    static List<String> navNames(DroidToDoListActivity activity) {
        // The scroll bar's first child is the container that holds the list name buttons.
        ViewGroup buttons = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.main_nav_scroll_bar)).getChildAt(0);
        List<String> names = new ArrayList<>();
        // Names sit at even positions and odd children are skipped. For the same reason,
        // navBarNameSwitchesThePage clicks child 2 to reach the second list.
        for (int i = 0; i < buttons.getChildCount(); i += 2) {
            names.add(((TextView) buttons.getChildAt(i)).getText().toString());
        }
        return names;
    }

    /**
     * The page the pager shows: the child laid out at its scroll position, once a smooth scroll
     * has run its course (the frames that would draw it call computeScroll).
     */
    static View currentPage(DroidToDoListActivity activity) {
        ViewPager pager = activity.findViewById(R.id.main_content_pager);
        // One second of looper time lets the posted steps of a smooth scroll run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Stands in for the frames that would call computeScroll, bringing scrollX to where the
        // scroll ends.
        pager.computeScroll();
        pager.computeScroll();
        // The shown page is the child whose left edge equals scrollX. A neighbour page the pager
        // keeps off screen has a different left.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) return pager.getChildAt(i);
        }
        // No match means the scroll stopped between pages.
        throw new AssertionError("no page at " + pager.getScrollX());
    }

    static List<String> shownTitles(DroidToDoListActivity activity) {
        ListView list = currentPage(activity).findViewById(R.id.to_do_list_page_list_view);
        List<String> titles = new ArrayList<>();
        // Reads the adapter, not the child views, so rows below the screen still count and search
        // filtering shows through. Each item is a map with the title under "key_item_title".
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(((java.util.Map<?, ?>) list.getAdapter().getItem(i)).get("key_item_title").toString());
        }
        return titles;
    }

    @Test
    public void openingOnAnEmptyDatabaseShowsTheDefaultListWithNoItems() {
        DroidToDoListActivity activity = open(new Intent());

        assertEquals(List.of("To-Do"), navNames(activity));
        // On an empty database the activity creates a default list, which is why the stored list
        // count below is 1.
        assertEquals(View.VISIBLE, currentPage(activity).findViewById(R.id.to_do_list_page_no_item_text).getVisibility());
        DBAdapter db = db();
        assertEquals(1, db.getTotalNumberOfList());
        db.close();
    }

    @Test
    public void viewListIdExtraOpensThatListsPage() {
        DBAdapter db = db();
        db.addList("Home");
        // addList returns a long id, cast to int for addItem and the extra. "Home" was added
        // first, so "Work" is the second list and page index 1.
        int work = (int) db.addList("Work");
        db.addItem(work, "Report");
        db.close();

        // The extra carries a list id, not a page index; the activity has to find the page that
        // shows that list.
        DroidToDoListActivity activity = open(new Intent().putExtra(DroidToDoListActivity.EXTRA_VIEW_LIST_ID, work));

        assertEquals(List.of("Home", "Work"), navNames(activity));
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.main_content_pager)).getCurrentItem());
        assertEquals(List.of("Report"), shownTitles(activity));
    }

    static void addItem(DroidToDoListActivity activity, String text) {
        ((EditText) activity.findViewById(R.id.main_add_to_do_list_edit_text)).setText(text);
        // The add button reads whatever text is in the box at click time.
        activity.findViewById(R.id.main_add_button).performClick();
    }

    static View row(DroidToDoListActivity activity, int position) {
        ListView list = currentPage(activity).findViewById(R.id.to_do_list_page_list_view);
        // Idles after locating the list so its rows are laid out. getChildAt counts laid-out rows,
        // so the position must be one shown on screen.
        shadowOf(Looper.getMainLooper()).idle();
        return list.getChildAt(position);
    }

    static String actionBarTitle(DroidToDoListActivity activity) {
        return ((TextView) activity.findViewById(R.id.action_bar_title)).getText().toString();
    }

    /** One column of list 1's items, in alphabetical order. */
    static List<String> items(int column) {
        DBAdapter db = db();
        // Alphabetical order keeps the results the same whatever sort the screen uses. List id 1
        // is the default list.
        Cursor cursor = db.getListItemCursor(1, SystemSettings.SORT_MODE_ALPHABETICALLY);
        List<String> values = new ArrayList<>();
        while (cursor.moveToNext()) values.add(cursor.getString(column));
        cursor.close();
        db.close();
        return values;
    }

    @Test
    public void addButtonAddsTheTypedItemAndIgnoresBlankText() {
        DroidToDoListActivity activity = open(new Intent());

        // Surrounding spaces are trimmed before storing, and text that is only spaces adds
        // nothing.
        addItem(activity, "  Buy milk ");
        addItem(activity, "   ");

        assertEquals(List.of("Buy milk"), shownTitles(activity));
        assertEquals(View.GONE, currentPage(activity).findViewById(R.id.to_do_list_page_no_item_text).getVisibility());
        assertEquals(List.of("Buy milk"), items(DBAdapter.FIELD_IDX_TO_DO_LIST_ITEM_TITLE));
    }

    @Test
    public void voiceButtonAsksForSpeechAndItsFirstMatchFillsTheAddBox() {
        DroidToDoListActivity activity = open(new Intent());

        activity.findViewById(R.id.main_voice_imput_button).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, request.intent.getAction());
        // Two candidates are returned; only the first, "call mum", should fill the box.
        Intent result = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
                new ArrayList<>(List.of("call mum", "all mum")));
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, result);

        assertEquals("call mum", ((EditText) activity.findViewById(R.id.main_add_to_do_list_edit_text)).getText().toString());
    }

    @Test
    public void voiceButtonWithoutARecognizerShowsTheNoVoiceDialog() {
        DroidToDoListActivity activity = open(new Intent());
        // With checkActivities on, startActivity throws when no activity resolves the intent,
        // which acts as a device without a speech recognizer.
        shadowOf(activity.getApplication()).checkActivities(true);

        activity.findViewById(R.id.main_voice_imput_button).performClick();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.no_voice_dialog_ok_button).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void checkboxStoresCompletedAndStrikesTheTitle() {
        DroidToDoListActivity activity = open(new Intent());
        addItem(activity, "Water plants");

        // The checkbox toggles. The row is fetched again afterwards so the re-rendered view is the
        // one read.
        row(activity, 0).findViewById(R.id.to_do_list_row_item_check_box).performClick();

        TextView title = row(activity, 0).findViewById(R.id.to_do_list_row_item_title);
        // Done is shown as exactly one strikethrough span over the title text.
        assertEquals(1, ((Spanned) title.getText()).getSpans(0, title.length(), StrikethroughSpan.class).length);
        assertEquals(List.of("1"), items(DBAdapter.FIELD_IDX_TO_DO_LIST_ITEM_COMPLETED));

        row(activity, 0).findViewById(R.id.to_do_list_row_item_check_box).performClick();

        // A second click clears the stored flag back to "0".
        assertEquals(List.of("0"), items(DBAdapter.FIELD_IDX_TO_DO_LIST_ITEM_COMPLETED));
    }

    @Test
    public void longPressSelectsItemsAndTheActionBarDeletesThem() {
        DroidToDoListActivity activity = open(new Intent());
        // New items show at the top, so after a, b, c the rows are c, b, a. Pressing positions 0
        // and 1 selects c and b, and deleting them leaves a.
        addItem(activity, "a");
        addItem(activity, "b");
        addItem(activity, "c");

        longPress(activity, 0);
        // The action bar title shows how many items are selected.
        assertEquals("1 selected", actionBarTitle(activity));
        longPress(activity, 1);
        assertEquals("2 selected", actionBarTitle(activity));

        activity.findViewById(R.id.action_bar_delete_image_button).performClick();

        assertEquals(List.of("a"), shownTitles(activity));
        // Deleting ends selection mode, and the title returns to "To-Do List".
        assertEquals("To-Do List", actionBarTitle(activity));
        assertEquals(List.of("a"), items(DBAdapter.FIELD_IDX_TO_DO_LIST_ITEM_TITLE));
    }

    @Test
    public void addingAnItemDropsTheSelectionSoDeleteTakesOnlyTheNewOne() {
        DroidToDoListActivity activity = open(new Intent());
        addItem(activity, "Call plumber");
        addItem(activity, "Fix bike");
        // Newest first, so position 0 is "Fix bike".
        longPress(activity, 0);

        // Adding clears that selection. The rows become Oil chain, Fix bike, Call plumber.
        addItem(activity, "Oil chain");
        // Position 2 is "Call plumber", now the only selected item, so it alone is deleted.
        longPress(activity, 2);
        assertEquals("1 selected", actionBarTitle(activity));
        activity.findViewById(R.id.action_bar_delete_image_button).performClick();

        assertEquals(List.of("Oil chain", "Fix bike"), shownTitles(activity));
        assertEquals(List.of("Fix bike", "Oil chain"), items(DBAdapter.FIELD_IDX_TO_DO_LIST_ITEM_TITLE));
    }

    @Test
    public void comingBackFromAnItemAlsoDropsTheSelection() {
        DroidToDoListActivity activity = open(new Intent());
        addItem(activity, "Buy milk");
        addItem(activity, "Buy bread");
        addItem(activity, "Call bank");
        // Rows are Call bank, Buy bread, Buy milk, so this selects "Call bank".
        longPress(activity, 0);
        row(activity, 1).findViewById(R.id.to_do_list_row_item_next_image_view).performClick();
        // Coming back with a result drops the earlier selection, so only the next press counts.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        // Position 2 is "Buy milk", which is what the delete removes.
        longPress(activity, 2);
        activity.findViewById(R.id.action_bar_delete_image_button).performClick();

        assertEquals(List.of("Buy bread", "Call bank"), items(DBAdapter.FIELD_IDX_TO_DO_LIST_ITEM_TITLE));
    }

    static void longPress(DroidToDoListActivity activity, int position) {
        // The long press goes to the row's body layout, not to the row view itself.
        row(activity, position).findViewById(R.id.to_do_list_row_item_body_layout).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Dialog clickMoreMenu(DroidToDoListActivity activity, int buttonId) {
        // The target button lives in the more menu, so the menu is opened first.
        activity.findViewById(R.id.action_bar_more_image_button).performClick();
        activity.findViewById(buttonId).performClick();
        // Returns the latest dialog, which is an older one if the clicked button opens none.
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void secondLongPressDeselectsAndTheMoreMenuMarksTheSelectionCompleted() {
        DroidToDoListActivity activity = open(new Intent());
        addItem(activity, "a");
        addItem(activity, "b");
        longPress(activity, 0);
        // With b at 0 and a at 1, pressing position 1 twice deselects a, leaving only b selected.
        longPress(activity, 1);
        longPress(activity, 1);
        assertEquals("1 selected", actionBarTitle(activity));

        clickMoreMenu(activity, R.id.main_more_menu_completed_button);

        // b is marked completed. In alphabetical order a and b read "0" and "1".
        assertEquals(List.of("0", "1"), items(DBAdapter.FIELD_IDX_TO_DO_LIST_ITEM_COMPLETED));
        // Marking completed also ends selection mode.
        assertEquals("To-Do List", actionBarTitle(activity));
        longPress(activity, 0);
        // The done button leaves selection mode without acting on the items, so the delete tap
        // after it removes nothing and both rows stay.
        activity.findViewById(R.id.action_bar_done_image_button).performClick();
        assertEquals("To-Do List", actionBarTitle(activity));
        activity.findViewById(R.id.action_bar_delete_image_button).performClick();
        assertEquals(2, shownTitles(activity).size());
    }

    @Test
    public void searchFiltersTheCurrentPageByTitleAndClosingRestoresIt() {
        DroidToDoListActivity activity = open(new Intent());
        addItem(activity, "Buy milk");
        addItem(activity, "Call bank");
        EditText search = activity.findViewById(R.id.action_bar_search_edit_text);

        activity.findViewById(R.id.action_bar_search_image_button).performClick();
        // The search bar opens with an animation. A second of looper time lets it finish so its
        // visibility is final.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.action_bar_search_layout).getVisibility());
        search.setText("milk");
        // "milk" matches only "Buy milk", and the page filters as soon as the text changes.
        assertEquals(List.of("Buy milk"), shownTitles(activity));

        activity.findViewById(R.id.action_bar_search_image_button_opened).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, activity.findViewById(R.id.action_bar_search_layout).getVisibility());
        // Closing search restores the full page in its default order, newest first.
        assertEquals(List.of("Call bank", "Buy milk"), shownTitles(activity));
    }

    @Test
    public void moreButtonAndMenuKeyToggleTheMenuAndBackClosesItBeforeFinishing() {
        DroidToDoListActivity activity = open(new Intent());
        View general = activity.findViewById(R.id.main_more_menu_general);

        activity.findViewById(R.id.action_bar_more_image_button).performClick();
        assertEquals(View.VISIBLE, general.getVisibility());
        // The menu key toggles the same panel the more button opens.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        assertEquals(View.GONE, general.getVisibility());
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        assertEquals(View.VISIBLE, general.getVisibility());

        // The first back closes the open menu instead of finishing. Only the second back finishes
        // the activity.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(View.GONE, general.getVisibility());
        assertFalse(activity.isFinishing());
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void moreMenuShowsTheSelectionMenuWhileItemsAreSelected() {
        DroidToDoListActivity activity = open(new Intent());
        addItem(activity, "a");
        longPress(activity, 0);

        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));

        // While items are selected, the menu shows its selection panel instead of the general one.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.main_more_menu_selected).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.main_more_menu_general).getVisibility());
        // The selection panel's delete removes the selected item, leaving list 1 empty.
        activity.findViewById(R.id.main_more_menu_delete_button).performClick();
        assertEquals(List.of(), items(DBAdapter.FIELD_IDX_TO_DO_LIST_ITEM_TITLE));
    }

    @Test
    public void newListDialogAddsAPageAndMovesToItButRefusesABlankName() {
        DroidToDoListActivity activity = open(new Intent());
        Dialog dialog = clickMoreMenu(activity, R.id.main_more_menu_new_list_button);
        EditText name = dialog.findViewById(R.id.new_list_dialog_name_edit_text);

        name.setText("  ");
        dialog.findViewById(R.id.new_list_dialog_ok_button).performClick();
        // A name of spaces only is refused with a toast, and the dialog stays open.
        assertTrue(dialog.isShowing());
        assertEquals("Please enter a name", ShadowToast.getTextOfLatestToast());

        name.setText("Shopping");
        dialog.findViewById(R.id.new_list_dialog_ok_button).performClick();
        // Idling lets the dismissal and the page change settle before they are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(dialog.isShowing());
        assertEquals(List.of("To-Do", "Shopping"), navNames(activity));
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.main_content_pager)).getCurrentItem());
        // The add box adds to the page shown, so "Eggs" lands in the new list, id 2.
        addItem(activity, "Eggs");
        DBAdapter db = db();
        // Only the count is checked, so the order argument has no effect on the result.
        Cursor cursor = db.getListItemCursor(2, 0);
        assertEquals(1, cursor.getCount());
        cursor.close();
        db.close();
    }

    @Test
    public void reloadingTheListSetOrAPageShowsTheListsCurrentItems() {
        // Adds list 1 and list 2, with "item 1" on list 2.
        lists(1);
        DroidToDoListActivity activity = open(new Intent());
        addItem(activity, "Buy milk");
        ((ContentPagerAdapter) ((ViewPager) activity.findViewById(R.id.main_content_pager)).getAdapter()).getAndUpdateLastestList();
        // An item added after the pager adapter reloads its list set must still show on the
        // current page, newest first.
        addItem(activity, "Buy bread");
        assertEquals(List.of("Buy bread", "Buy milk"), shownTitles(activity));

        // A standalone page, not attached to the pager, so setListId, filterListItems and addItem
        // can be used directly.
        ToDoListPage page = new ToDoListPage(activity);
        ListView list = page.getView().findViewById(R.id.to_do_list_page_list_view);
        page.setListId(1);
        // Switching the list id replaces the contents with list 2's one item.
        page.setListId(2);
        assertEquals(1, list.getAdapter().getCount());
        // The filter "1" would hide "item 2", yet the count after addItem is 2, so adding reloads
        // the list without the filter.
        page.filterListItems("1");
        page.addItem("item 2");
        assertEquals(2, list.getAdapter().getCount());
    }

    @Test
    public void renameDialogShowsTheCurrentNameAndRenamesTheList() {
        DroidToDoListActivity activity = open(new Intent());
        Dialog dialog = clickMoreMenu(activity, R.id.main_more_menu_rename_list_button);
        EditText name = dialog.findViewById(R.id.rename_list_dialog_name_edit_text);
        // The dialog opens with the current name filled in.
        assertEquals("To-Do", name.getText().toString());

        name.setText("");
        dialog.findViewById(R.id.rename_list_dialog_ok_button).performClick();
        // An empty name is refused with the same toast the new-list dialog uses.
        assertEquals("Please enter a name", ShadowToast.getTextOfLatestToast());
        name.setText("Chores");
        dialog.findViewById(R.id.rename_list_dialog_ok_button).performClick();

        assertFalse(dialog.isShowing());
        assertEquals(List.of("Chores"), navNames(activity));
        DBAdapter db = db();
        // The new name reaches the database under list id 1.
        assertEquals("Chores", db.getListName(1));
        db.close();
    }

    /** Lists "To-Do" (id 1) and "Work" (id 2), with items titled "item 1".."item n" on Work. */
    static void lists(int workItems) {
        DBAdapter db = db();
        // Adding the default list first makes "To-Do" id 1 and "Work" id 2 on an empty database.
        db.addDefaultList();
        db.addList("Work");
        // Items are numbered from 1, so lists(1) adds just "item 1".
        for (int i = 1; i <= workItems; i++) db.addItem(2, "item " + i);
        db.close();
    }

    @Test
    public void deleteListRemovesItWithItsItems() {
        lists(1);
        DroidToDoListActivity activity = open(new Intent());
        // "Gone" goes to the page shown, list 1.
        addItem(activity, "Gone");

        clickMoreMenu(activity, R.id.main_more_menu_delete_list_button)
                .findViewById(R.id.delete_list_dialog_ok_button).performClick();

        // Deleting list 1 leaves only Work, and the pager now shows Work's item.
        assertEquals(List.of("Work"), navNames(activity));
        assertEquals(List.of("item 1"), shownTitles(activity));
        // Deleting a list also removes its items, so list 1 has none left.
        assertEquals(List.of(), items(DBAdapter.FIELD_IDX_TO_DO_LIST_ITEM_TITLE));
    }

    @Test
    public void deletingTheOnlyListLeavesANewDefaultListAndSaysSo() {
        DroidToDoListActivity activity = open(new Intent());
        addItem(activity, "Gone");

        clickMoreMenu(activity, R.id.main_more_menu_delete_list_button)
                .findViewById(R.id.delete_list_dialog_ok_button).performClick();

        // Deleting the last list leaves a new default list with no items, and a toast says so.
        assertEquals(List.of("To-Do"), navNames(activity));
        assertEquals(List.of(), shownTitles(activity));
        assertEquals("The last list was deleted, a new default list was added", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void navBarNameSwitchesThePageAndSwipingHighlightsTheName() {
        lists(1);
        DroidToDoListActivity activity = open(new Intent());
        ViewPager pager = activity.findViewById(R.id.main_content_pager);
        ViewGroup buttons = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.main_nav_scroll_bar)).getChildAt(0);

        // Child 2 is the second list's name button, since names sit at even positions.
        buttons.getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, pager.getCurrentItem());
        assertEquals(List.of("item 1"), shownTitles(activity));

        // Setting the item directly stands in for a swipe; the name highlight follows the page.
        pager.setCurrentItem(0);
        int highlighted = ((TextView) buttons.getChildAt(0)).getCurrentTextColor();
        assertTrue(highlighted != ((TextView) buttons.getChildAt(2)).getCurrentTextColor());
        // The highlighted colour is the theme's main_nav_scroll_bar_highlighted_text_color
        // attribute.
        assertEquals(highlighted, ThemeStyleAttr.getData(activity, R.attr.main_nav_scroll_bar_highlighted_text_color));
    }

    @Test
    public void sortDialogShowsTheStoredModeAndStoresTheChosenOne() {
        DroidToDoListActivity activity = open(new Intent());
        addItem(activity, "b");
        addItem(activity, "a");
        addItem(activity, "c");
        // The default order is by date, newest first: adding b, a, c shows c, a, b.
        assertEquals(List.of("c", "a", "b"), shownTitles(activity));
        Dialog dialog = clickMoreMenu(activity, R.id.main_more_menu_sort_button);
        // The radio group starts on the stored mode, date here.
        assertEquals(R.id.sort_selection_dialog_radio_date,
                ((RadioGroup) dialog.findViewById(R.id.sort_selection_dialog_radio_group)).getCheckedRadioButtonId());

        dialog.findViewById(R.id.sort_selection_dialog_radio_alphabetically).performClick();
        dialog.findViewById(R.id.sort_selection_dialog_ok_button).performClick();

        // The chosen mode is stored in settings, and the page is re-sorted with it.
        assertEquals(SystemSettings.SORT_MODE_ALPHABETICALLY, SystemSettings.getSortMode(activity));
        assertEquals(List.of("a", "b", "c"), shownTitles(activity));
    }

    @Test
    public void sortByDuePutsUndatedItemsLastAndSortByPriorityPutsHighFirst() {
        DBAdapter db = db();
        db.addDefaultList();
        // An empty due-date string marks this item undated. The due sort below puts it after the
        // dated items, soon before late.
        db.updateItem((int) db.addItem(1, "undated"), 1, "undated", null, "", null, 0, 0, 0);
        db.updateItem((int) db.addItem(1, "late"), 1, "late", null, "2027-03-01", null, 0, 2, 0);
        db.updateItem((int) db.addItem(1, "soon"), 1, "soon", null, "2027-01-01", null, 0, 1, 0);
        db.close();
        DroidToDoListActivity activity = open(new Intent());

        Dialog dialog = clickMoreMenu(activity, R.id.main_more_menu_sort_button);
        dialog.findViewById(R.id.sort_selection_dialog_radio_due).performClick();
        dialog.findViewById(R.id.sort_selection_dialog_ok_button).performClick();
        assertEquals(List.of("soon", "late", "undated"), shownTitles(activity));

        dialog = clickMoreMenu(activity, R.id.main_more_menu_sort_button);
        dialog.findViewById(R.id.sort_selection_dialog_radio_priority).performClick();
        dialog.findViewById(R.id.sort_selection_dialog_ok_button).performClick();
        // The priority sort puts these items in a different order from the due sort.
        assertEquals(List.of("undated", "soon", "late"), shownTitles(activity));
    }

    @Test
    public void settingsThemeChoiceRestartsTheMainScreenInThatTheme() {
        DroidToDoListActivity activity = open(new Intent());
        // Keeps the default theme's colour to compare with after the restart.
        int lightColor = ThemeStyleAttr.getData(activity, R.attr.main_nav_scroll_bar_background);
        activity.findViewById(R.id.action_bar_more_image_button).performClick();
        activity.findViewById(R.id.main_more_menu_settings_button).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        AppPreferenceActivity settings = Robolectric.buildActivity(AppPreferenceActivity.class, request.intent).setup().get();

        ((ListPreference) settings.findPreference(SystemSettings.PREF_KEY_THEME)).setValue("1");
        ((CheckBoxPreference) settings.findPreference("ITEM_NOTIFICATIONS")).setChecked(false);
        // Finishing sets the result code that is passed back to the main screen.
        settings.finish();
        ShadowActivity shadowSettings = shadowOf(settings);
        // Passes the settings result back. After the theme change the main screen finishes and
        // starts itself again.
        shadowOf(activity).receiveResult(request.intent, shadowSettings.getResultCode(), shadowSettings.getResultIntent());

        // Unticking the checkbox stores ITEM_NOTIFICATIONS as false in the default shared
        // preferences.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("ITEM_NOTIFICATIONS", true));
        assertTrue(activity.isFinishing());
        // The restarted screen is built from the intent the old activity started. Its colour must
        // differ from the first theme's.
        DroidToDoListActivity restarted = open(shadowOf(activity).getNextStartedActivity());
        assertTrue(lightColor != ThemeStyleAttr.getData(restarted, R.attr.main_nav_scroll_bar_background));
    }
}
