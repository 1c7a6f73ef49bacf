/*
 * Main screen of a to-do app. It shows each list as a page in a swipeable pager, with a scrolling
 * bar of list-name buttons. It also has an add-item bar with text and voice input, an action bar
 * for search and for acting on selected items, and a sliding "more" menu. List pages report item
 * selection through local broadcasts, and the activity keeps a count and an id list of the
 * selected items. Most actions clear both. The database adapter is opened and closed around each
 * use. A list id passed in the launch intent becomes a page position in refreshNavScrollBar, which
 * initView runs before it jumps to that page. On pause, every registered widget is asked to
 * redraw.
 */
package com.galnovan.droidtodolist;

import android.app.Activity;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager.OnPageChangeListener;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.galnovan.droidtodolist.content.ToDoListPage;
import com.galnovan.droidtodolist.data.ContentPagerAdapter;
import com.galnovan.droidtodolist.data.DBAdapter;
import com.galnovan.droidtodolist.receiver.NotifyItemDueReceiver;
import com.galnovan.droidtodolist.ui.ActionBar;
import com.galnovan.droidtodolist.ui.ActionBar.OnCheckClickedListener;
import com.galnovan.droidtodolist.ui.ActionBar.OnDeleteClickedListener;
import com.galnovan.droidtodolist.ui.ActionBar.OnDoneClickedListener;
import com.galnovan.droidtodolist.ui.ActionBar.OnMoreClickedListener;
import com.galnovan.droidtodolist.ui.ActionBar.OnSearchTextChangedListener;
import com.galnovan.droidtodolist.ui.ContentPager;
import com.galnovan.droidtodolist.ui.NavScrollBar;
import com.galnovan.droidtodolist.ui.NavScrollBar.OnScrollBarButtonListener;
import com.galnovan.droidtodolist.util.SystemSettings;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Also acts as the click listener for the add, voice and more-menu buttons, which onClick tells
 * apart by comparing view identity.
 */
public class DroidToDoListActivity extends Activity implements OnClickListener
{

    /** Attributes */
    private DBAdapter mDbAdapter;
    
    /**
     * Pager showing one list per page; its page index matches the button index in mNavScrollBar
     * because both are built in the same cursor order.
     */
    private ContentPager mContentPager;
    /**
     * Replaced by resetContentPager whenever a list is added or deleted, so code must always go
     * through this field rather than an older reference.
     */
    private ContentPagerAdapter mContentPagerAdapter;
    private ActionBar mActionBar;
    private NavScrollBar mNavScrollBar;
    private ImageView mAddItemButton;
    private ImageView mVoiceInputButton;
    private EditText mAddItemEditText;
    /**
     * Created on first need by showNoVoiceDialog and reused afterwards.
     */
    private Dialog mNoVoiceDialog;
    /**
     * Main-thread handler used only to delay nav bar scrolling and highlighting until the rebuilt
     * bar has laid out its buttons.
     */
    private Handler mHandler;

    /**
     * True when the launch intent carried any extras, meaning a specific list should be shown
     * first.
     */
    private boolean mHavePendingViewListId;
    /**
     * List database id taken from the launch intent; matched against list ids in
     * refreshNavScrollBar.
     */
    private int mPendingViewListId;
    /**
     * Page index of the pending list, set by refreshNavScrollBar; stays 0 if the pending id
     * matches no list.
     */
    private int mTargetListViewPosition;

    private InputMethodManager mInputMethodManager;
    /**
     * Current search text for the visible page; an empty string means no filter, and it starts as
     * "" so length checks never see null.
     */
    private String mFilterString;
    /**
     * Ids of the selected items on the current page, in selection order; used by the delete and
     * complete actions.
     */
    private ArrayList<Integer> mSelectedItemIdArrayList;
    /**
     * Kept alongside the id list and used to choose which more-menu layout to show and the count
     * shown in the action bar.
     */
    private int mSelectedItemsCount;
    /**
     * Zero-based index of the visible page, updated by page changes and by adding or deleting
     * lists.
     */
    private int mCurrentPagePosition;
    //Params
    private static final int NAV_SCROLL_BAR_SCROLL_DELAY = 80;
    /**
     * Slide time for the more menu, in milliseconds.
     */
    private static final int MENU_OPEN_CLOSE_ANIMATION_DURATION = 150;

    /** More Menu */
    private boolean mIsMoreMenuOpened;
    /**
     * Menu shown when nothing is selected (new, delete, rename list, sort, settings).
     */
    private ScrollView mMoreMenuGeneralLayout;
    /**
     * Menu shown while at least one item is selected (delete, mark completed).
     */
    private LinearLayout mMoreMenuSelectedLayout;
    private Button mMoreMenuDeleteButton;
    private Button mMoreMenuCompletedButton;
    private Button mMoreMenuNewListButton;
    private Button mMoreMenuDeleteListButton;
    private Button mMoreMenuRenameListButton;
    private Button mMoreMenuSortButton;
    private Button mMoreMenuSettingsButton;

    /** AdView */
    private AdView mAdView;

    /** Broadcast */
    public static final String BROADCAST_ITEM_SELECTED = "com.galnovan.droidtodolist.BROADCAST_ITEM_SELECTED";
    public static final String BROADCAST_ITEM_DESELECTED = "com.galnovan.droidtodolist.BROADCAST_ITEM_DESELECTED";

    /** Intent playload */
    public static final String EXTRA_VIEW_LIST_ID = "EXTRA_VIEW_LIST_ID";

    /** Request code */
    public static final int REQUEST_CODE_EDIT_ITEM = 0;
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult.
     */
    public static final int REQUEST_CODE_SPEECH_RECOGNIZE = 1;
    public static final int REQUEST_CODE_PREFERENCES = 2;

    /**
     * Posted with a delay after a new list is added, so the bar scrolls to the new last button
     * once it exists.
     */
    private Runnable mScrollNavBarToEndRunnable = new Runnable() {

        @Override
        public void run()
        {
            mNavScrollBar.scrollToEnd();
        }
        
    };

    /**
     * Reads mCurrentPagePosition when it runs rather than when it is posted, so it highlights
     * whatever page is current at that moment.
     */
    private Runnable mScrollNavBarToCurrentPositionRunnable = new Runnable() {

        @Override
        public void run()
        {
            mNavScrollBar.highLightButton(mCurrentPagePosition);
        }
        
    };

    /**
     * Keeps the selection count and id list in step with the pages. Example: select 5, then 9, and
     * the count is 2 with list [5, 9]. Deselecting 5 gives count 1 and list [9]. Deselecting 9
     * drops the count to 0 and empties the list. Any selection change also closes the more menu
     * first.
     */
    BroadcastReceiver mItemSelectReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            closeMoreMenu();
            // Falls back to -1 when the intent has no item id.
            int itemId = intent.getIntExtra(ToDoListPage.EXTRA_SELECTED_ITEM_ID, -1);
            
            if (intent.getAction().equals(BROADCAST_ITEM_SELECTED))
            {
                mSelectedItemsCount++;
                mActionBar.showSelectedLayout(mSelectedItemsCount);
                mSelectedItemIdArrayList.add(itemId);
            }
            else if (intent.getAction().equals(BROADCAST_ITEM_DESELECTED))
            {
                mSelectedItemsCount--;
                // Clamps at zero so extra deselect broadcasts cannot push the count negative;
                // reaching zero also hides the selection layout.
                if (mSelectedItemsCount <= 0)
                {
                    mSelectedItemsCount = 0;
                    mActionBar.clearSelectedLayout();
                    mSelectedItemIdArrayList.clear();
                }
                else
                {
                    mActionBar.showSelectedLayout(mSelectedItemsCount);
                    int length = mSelectedItemIdArrayList.size();
                    for (int i=0; i<length; i++)
                    {
                        // The Integer is unboxed here, so ids are compared by value; only the
                        // first matching entry is removed.
                        if (mSelectedItemIdArrayList.get(i) == itemId)
                        {
                            mSelectedItemIdArrayList.remove(i);
                            break;
                        }
                    }
                }
            }
        }
    };

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Runs on every creation of the activity, including the restart after preferences change.
        NotifyItemDueReceiver.setAlarmManager(getApplicationContext());

        // Check if there is a pending task when the activity starts
        mHavePendingViewListId = false;
        // Any extras bundle counts as a pending request; if EXTRA_VIEW_LIST_ID itself is absent,
        // Bundle.getInt yields 0.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null)
        {
            mPendingViewListId = bundle.getInt(DroidToDoListActivity.EXTRA_VIEW_LIST_ID);
            mHavePendingViewListId = true;
        }
        
        // Set App Theme
        setTheme(SystemSettings.getAppTheme(this));

        // The theme must be set before the layout is inflated, or the views will not use it.
        setContentView(R.layout.main);

        mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        mFilterString = "";
        mSelectedItemIdArrayList = new ArrayList<Integer>();
        
        // Create db adapter
        mDbAdapter = new DBAdapter(DroidToDoListActivity.this);
        // Get ui handler
        mHandler = new Handler();

        // Makes sure at least one list exists, because refreshNavScrollBar reads the first cursor
        // row without checking.
        mDbAdapter.open();
        Cursor cursor = mDbAdapter.getListCursor();
        if (cursor.getCount() <= 0)
        {
            // If no list exist, add default one
            mDbAdapter.addDefaultList();
        }
        cursor.close();

        mDbAdapter.close();

        // initView needs the database ready and the pending list id read; the receiver is
        // registered after the views it updates exist.
        initView();
        setUpBroadcastReceiver();

    }

    // setup broadcast receiver
    private void setUpBroadcastReceiver() 
    {
        // One receiver handles both the select and deselect actions.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BROADCAST_ITEM_SELECTED);
        intentFilter.addAction(BROADCAST_ITEM_DESELECTED);
        registerReceiver(mItemSelectReceiver, intentFilter);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Matches the registration made in onCreate.
        unregisterReceiver(mItemSelectReceiver);
        // Destroy ad view
        mAdView.destroy();
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        // Update widget here
        mDbAdapter.open();
        // Collects widget ids and closes the database before broadcasting, so the widget's own
        // reads don't overlap this session.
        int[] widgetIdArray = mDbAdapter.getWidgetIdList();
        mDbAdapter.close();
        sendUpdateRequestToWidget(widgetIdArray);

        // Pause ad view
        mAdView.pause();
    }

    @Override
    public void onClick(View view)
    {
        // Dispatch by reference comparison against the views saved in initView.
        if (view == mAddItemButton)
        {
            addItemToList();
        }
        else if (view == mVoiceInputButton)
        {
            startVoiceRecognitionActivity();
        }
        else if (view == mMoreMenuDeleteButton)
        {
            deleteSelectedItems();
        }
        else if (view == mMoreMenuCompletedButton)
        {
            markSelectedItemsCompleted();
        }
        else if (view == mMoreMenuNewListButton)
        {
            // More Menu
            closeMoreMenu();
            showAddNewToDoListDialog();
        }
        else if (view == mMoreMenuDeleteListButton)
        {
            // More Menu
            closeMoreMenu();
            showDeleteListDialog();
        }
        else if (view == mMoreMenuRenameListButton)
        {
            // More Menu
            closeMoreMenu();
            showRenameListDialog();
        }
        else if (view == mMoreMenuSortButton)
        {
            // More Menu
            closeMoreMenu();
            showSortDialog();
        }
        else if (view == mMoreMenuSettingsButton)
        {
            closeMoreMenu();
            //Show preferences activity
            startActivityForResult(new Intent(this, AppPreferenceActivity.class), REQUEST_CODE_PREFERENCES);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back first closes an open more menu; otherwise it ends the activity. Either way the key
        // is consumed.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
        {
            if (mIsMoreMenuOpened)
            {
                //Close emphemeral more menu
                closeMoreMenu();
            }
            else
            {
                finish(); //Exit App
            }
            return true;
        }
        else if (event.getKeyCode() == KeyEvent.KEYCODE_MENU)
        {
            // The hardware menu key opens or closes the more menu instead of a system options
            // menu.
            toggleMoreMenu();
            return true;
        }
        // Other keys keep their default handling.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Finds views and attaches listeners. Order matters: refreshNavScrollBar fills
     * mTargetListViewPosition, which is read at the end of this method.
     */
    private void initView()
    {
        //Content
        mContentPager = (ContentPager) findViewById(R.id.main_content_pager);
        
        //Navigation bar
        mNavScrollBar = (NavScrollBar) findViewById(R.id.main_nav_scroll_bar);
        // The listener is set before the buttons are built by refreshNavScrollBar.
        mNavScrollBar.setOnScrollBarButtonListener(mOnScrollBarButtonListener);
        refreshNavScrollBar();

        //Add Item bar
        mAddItemButton = (ImageView) findViewById(R.id.main_add_button);
        mAddItemButton.setOnClickListener(this);
        mVoiceInputButton = (ImageView) findViewById(R.id.main_voice_imput_button);
        mVoiceInputButton.setOnClickListener(this);
        mAddItemEditText = (EditText) findViewById(R.id.main_add_to_do_list_edit_text);
        // Starts without focus so the keyboard does not open on launch.
        mAddItemEditText.clearFocus();
        // Focusing the add field closes the more menu so the two don't overlap.
        mAddItemEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                if (hasFocus)
                {
                    closeMoreMenu();
                }
            }
        });

        // Pager Adapter
        mContentPagerAdapter = new ContentPagerAdapter(DroidToDoListActivity.this);
        // The page listener is attached before the adapter so the first page selection is
        // reported.
        mContentPager.setOnPageChangeListener(mOnPageChangeListener);
        mContentPager.setAdapter(mContentPagerAdapter);
        
        // Action bar
        mActionBar = (ActionBar) findViewById(R.id.main_action_bar);
        // Each action bar event is routed to a listener field declared at the end of the class.
        mActionBar.setOnMoreClickedListener(mOnmoreClickedListener);
        mActionBar.setOnSearchTextChangedListener(mOnSearchTextChangedListener);
        mActionBar.setOnDoneClickListener(mOnDoneClickedListener);
        mActionBar.setOnDeleteClickedListener(mOnDeleteClickedListener);
        mActionBar.setOnCheckClickedListener(mOnCheckClickedListener);

        //More menu
        mMoreMenuGeneralLayout = (ScrollView) findViewById(R.id.main_more_menu_general);
        mMoreMenuSelectedLayout = (LinearLayout) findViewById(R.id.main_more_menu_selected);
        mMoreMenuDeleteButton = (Button) findViewById(R.id.main_more_menu_delete_button);
        mMoreMenuDeleteButton.setOnClickListener(this);
        mMoreMenuCompletedButton = (Button) findViewById(R.id.main_more_menu_completed_button);
        mMoreMenuCompletedButton.setOnClickListener(this);
        mMoreMenuNewListButton = (Button) findViewById(R.id.main_more_menu_new_list_button);
        mMoreMenuNewListButton.setOnClickListener(this);
        mMoreMenuSettingsButton = (Button) findViewById(R.id.main_more_menu_settings_button);
        mMoreMenuSettingsButton.setOnClickListener(this);
        mMoreMenuDeleteListButton = (Button) findViewById(R.id.main_more_menu_delete_list_button);
        mMoreMenuDeleteListButton.setOnClickListener(this);
        mMoreMenuRenameListButton = (Button) findViewById(R.id.main_more_menu_rename_list_button);
        mMoreMenuRenameListButton.setOnClickListener(this);
        mMoreMenuSortButton = (Button) findViewById(R.id.main_more_menu_sort_button);
        mMoreMenuSortButton.setOnClickListener(this);

        // Admob
        mAdView = (AdView) findViewById(R.id.main_adView);
        // Create an ad request.
        AdRequest adRequest = new AdRequest.Builder().build();
        // The ad view is later paused, resumed and destroyed from the matching lifecycle methods.
        mAdView.loadAd(adRequest);

        // Update current page position here
        if (mHavePendingViewListId)
        {
            // Jumps straight to the pending list's page; if no list matched,
            // mTargetListViewPosition is still 0.
            mCurrentPagePosition = mTargetListViewPosition;
            // Never update with animation here
            mContentPager.setCurrentItem(mCurrentPagePosition, false);
        }
        
    }
    

    @Override
    protected void onResume()
    {
        super.onResume();
        // Resume ad view
        mAdView.resume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // After editing an item, the current page is reloaded and selection is reset. The search
        // filter is reapplied only when one is active.
        if (requestCode == REQUEST_CODE_EDIT_ITEM)
        {
            mContentPagerAdapter.refreshListPage(mCurrentPagePosition);
            // Clear states
            mActionBar.clearSelectedLayout();
            mSelectedItemsCount = 0;
            mSelectedItemIdArrayList.clear();
            // Update List filter
            if (mFilterString.length() > 0)
            {
                mContentPagerAdapter.filterListPage(mCurrentPagePosition, mFilterString);
            }
        }
        else if (requestCode == REQUEST_CODE_SPEECH_RECOGNIZE)
        {
            // Cancelled or failed recognition leaves the add field unchanged; otherwise the first
            // candidate fills it.
            if (resultCode == RESULT_OK && data != null)
            {
                // Fill text view with result
                ArrayList<String> matchs = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                mAddItemEditText.setText(matchs.get(0));
            }
        }
        else if (requestCode == REQUEST_CODE_PREFERENCES)
        {

            // Get the current intent, restart the activity so the change apply immediately.
            if (resultCode == RESULT_OK) 
            {
                // Restarting with the same intent also brings back any EXTRA_VIEW_LIST_ID the
                // activity was first launched with.
                Intent intent = getIntent();
                finish();
                startActivity(intent);
            }
        }
    }

    private void showNoVoiceDialog()
    {
        // Builds the dialog and its OK handler once; later calls just show it again.
        if (mNoVoiceDialog == null)
        {
            mNoVoiceDialog = new Dialog(DroidToDoListActivity.this, R.style.CustomDialogTheme);
            mNoVoiceDialog.setContentView(R.layout.main_no_voice_dialog);
            Button okButton = (Button) mNoVoiceDialog.findViewById(R.id.no_voice_dialog_ok_button);
            okButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view)
                {
                    mNoVoiceDialog.dismiss();
                }
            });
        }
        mNoVoiceDialog.show();
    }

    private void startVoiceRecognitionActivity()
    {
        // Asks for free-form speech with a prompt string; the text comes back through
        // onActivityResult.
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.main_voice_desc));
        // start speech recognition
        try
        {
            // Starting the recognizer throws when no installed activity can handle the intent; any
            // exception here leads to the no-voice dialog.
            startActivityForResult(intent, REQUEST_CODE_SPEECH_RECOGNIZE);
        }
        catch (Exception exception)
        {
            // If no sr service exist, show a dialog
            showNoVoiceDialog();
        }
    }

    /**
     * Toggles only when the menu is open, so callers can call this freely without reopening a
     * closed menu.
     */
    private void closeMoreMenu()
    {
        if (mIsMoreMenuOpened)
        {
            toggleMoreMenu();
        }
    }

    /**
     * Clears the selection and reloads the current page, which drops its selected marks. The
     * action bar layout itself is not cleared here.
     */
    private void onActionBarDoneClicked()
    {
        mSelectedItemIdArrayList.clear();
        closeMoreMenu();
        mContentPagerAdapter.refreshListPage(mCurrentPagePosition);
        mSelectedItemsCount = 0;
    }

    /**
     * Deletes every selected item in one open database session, then resets selection and reloads
     * the page with the filter reapplied.
     */
    private void deleteSelectedItems()
    {
        // Delete items
        mDbAdapter.open();
        Iterator<Integer> idIterator = mSelectedItemIdArrayList.iterator();
        while (idIterator.hasNext())
        {
            int id = idIterator.next();
            mDbAdapter.deleteItem(id);
        }
        mDbAdapter.close();
        
        clearStateAndRefreshList();
    }

    /**
     * Same flow as deleting, but sets each selected item's completed status to 1.
     */
    private void markSelectedItemsCompleted()
    {
        mDbAdapter.open();
        Iterator<Integer> idIterator = mSelectedItemIdArrayList.iterator();
        while (idIterator.hasNext())
        {
            int id = idIterator.next();
            // 1 marks the item as completed
            mDbAdapter.updateItemCompletedStatus(id, 1);
        }
        mDbAdapter.close();
        
        clearStateAndRefreshList();
    }

    /**
     * Prefilled with the current list's button name. A name that is empty after trimming shows a
     * toast and leaves the dialog open.
     */
    private void showRenameListDialog()
    {
        final Dialog renameListDialog = new Dialog(DroidToDoListActivity.this, R.style.CustomDialogTheme);
        renameListDialog.setContentView(R.layout.rename_list_dialog);
        final EditText nameEditText = (EditText) renameListDialog.findViewById(R.id.rename_list_dialog_name_edit_text);
        Button okButton = (Button) renameListDialog.findViewById(R.id.rename_list_dialog_ok_button);
        Button cancelButton = (Button) renameListDialog.findViewById(R.id.rename_list_dialog_cancel_button);
        //Init content
        nameEditText.setText(mNavScrollBar.getButtonName(mCurrentPagePosition));
        //Listeners
        okButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view)
            {
                String name = nameEditText.getText().toString().trim();
                if (name.length() > 0)
                {
                    renameToDoList(name);
                    renameListDialog.dismiss();
                }
                else
                {
                    Toast.makeText(DroidToDoListActivity.this, getString(R.string.main_new_list_dialog_no_text), Toast.LENGTH_LONG).show();
                }
            }
        });
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view)
            {
                renameListDialog.dismiss();
            }
        });

        renameListDialog.show();
    }

    /**
     * refreshNavScrollBar rebuilds the buttons and highlights the first one, so the delayed
     * runnable moves the highlight back to the current list.
     */
    private void renameToDoList(String name)
    {
        mContentPagerAdapter.renameListPage(mCurrentPagePosition, name);
        // Refresh nav scroll bar
        refreshNavScrollBar();
        // Highlight current button after a delay
        mHandler.postDelayed(mScrollNavBarToCurrentPositionRunnable, NAV_SCROLL_BAR_SCROLL_DELAY);
    }

    /**
     * Removes the current list, then rebuilds the bar and the pager. Position is clamped to the
     * new last page. Example: with 3 lists, deleting position 2 leaves 2 pages and min(2, 1) = 1.
     * Deleting position 0 keeps 0, which now shows the former second list.
     */
    private void deleteList()
    {
        // Delete list from db
        mContentPagerAdapter.deleteListPage(mCurrentPagePosition);
        // Refresh nav scroll bar
        refreshNavScrollBar();
        // Reset content pager
        resetContentPager();
        //Scroll content pager
        mCurrentPagePosition = Math.min(mCurrentPagePosition, mContentPagerAdapter.getCount() - 1);
        mContentPager.setCurrentItem(mCurrentPagePosition, true);
        // Highlight current button after a delay
        mHandler.postDelayed(mScrollNavBarToCurrentPositionRunnable, NAV_SCROLL_BAR_SCROLL_DELAY);
    }

    /**
     * The list is removed only when OK is pressed; cancel just dismisses.
     */
    private void showDeleteListDialog()
    {
        final Dialog deleteListDialog = new Dialog(DroidToDoListActivity.this,
                R.style.CustomDialogTheme);
        deleteListDialog.setContentView(R.layout.delete_list_dialog);
        Button okButton = (Button) deleteListDialog.findViewById(R.id.delete_list_dialog_ok_button);
        Button cancelButton = (Button) deleteListDialog.findViewById(R.id.delete_list_dialog_cancel_button);

        okButton.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View view)
            {
                // Delete list
                deleteList();
                deleteListDialog.dismiss();
            }
        });
        cancelButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                deleteListDialog.dismiss();
            }
        });

        deleteListDialog.show();
    }

    /**
     * Adds the list to the database first so the rebuilt bar and pager include it. Then it moves
     * to the last page. Example: 3 lists become 4, so position is 3.
     */
    private void addNewToDoList(String name)
    {
        mDbAdapter.open();
        mDbAdapter.addList(name);
        mDbAdapter.close();

        // Refresh nav scroll bar
        refreshNavScrollBar();
        // Reset content pager
        resetContentPager();
        //Scroll to end
        mCurrentPagePosition = mContentPagerAdapter.getCount() - 1;
        mContentPager.setCurrentItem(mCurrentPagePosition, true); //scroll with animation
        // Scroll nav scroll bar to end after a delay
        mHandler.postDelayed(mScrollNavBarToEndRunnable, NAV_SCROLL_BAR_SCROLL_DELAY);
    }

    /**
     * Opens with the saved sort mode checked; OK saves the chosen mode and reloads the lists.
     */
    private void showSortDialog()
    {
        final Dialog sortDialog = new Dialog(DroidToDoListActivity.this, R.style.CustomDialogTheme);
        sortDialog.setContentView(R.layout.sort_selection_dialog);
        Button okButton = (Button) sortDialog.findViewById(R.id.sort_selection_dialog_ok_button);
        Button cancelButton = (Button) sortDialog.findViewById(R.id.sort_selection_dialog_cancel_button);
        final RadioGroup dialogRadioGroup = (RadioGroup) sortDialog.findViewById(R.id.sort_selection_dialog_radio_group);
        //Init radio selector
        dialogRadioGroup.check(getCheckedSortModeResId());
        //Listeners
        okButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                int sortMode = getSortModeByResId(dialogRadioGroup.getCheckedRadioButtonId());
                setAndUpdateSortMode(sortMode);
                sortDialog.dismiss();
            }
        });
        cancelButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                sortDialog.dismiss();
            }
        });

        sortDialog.show();
    }

    // Sort modes: 0 alphabetically, 1 date, 2 priority, 3 due
    private int getSortModeByResId(int resId)
    {
        // Maps a radio button id to a sort mode; an unknown id falls back to alphabetical.
        int mode = SystemSettings.SORT_MODE_ALPHABETICALLY;
        switch (resId) {
            case R.id.sort_selection_dialog_radio_alphabetically:
                mode = SystemSettings.SORT_MODE_ALPHABETICALLY;
                break;
            case R.id.sort_selection_dialog_radio_date:
                mode = SystemSettings.SORT_MODE_DATE;
                break;
            case R.id.sort_selection_dialog_radio_priority:
                mode = SystemSettings.SORT_MODE_PRIORITY;
                break;
            case R.id.sort_selection_dialog_radio_due:
                mode = SystemSettings.SORT_MODE_DUE;
                break;
        }
        return mode;
    }

    private int getCheckedSortModeResId()
    {
        // Reverse of getSortModeByResId; returns 0 if the saved mode matches none of the four
        // cases.
        int id = 0;
        int sortMode = SystemSettings.getSortMode(this);
        switch (sortMode) {
            case SystemSettings.SORT_MODE_ALPHABETICALLY:
                id = R.id.sort_selection_dialog_radio_alphabetically;
                break;
            case SystemSettings.SORT_MODE_DATE:
                id = R.id.sort_selection_dialog_radio_date;
                break;
            case SystemSettings.SORT_MODE_PRIORITY:
                id = R.id.sort_selection_dialog_radio_priority;
                break;
            case SystemSettings.SORT_MODE_DUE:
                id = R.id.sort_selection_dialog_radio_due;
                break;
        }
        return id;
    }

    /**
     * Sorting affects every page, so all are reloaded. The current page is then refreshed again
     * with selection cleared and the filter reapplied.
     */
    private void setAndUpdateSortMode(int sortMode)
    {
        SystemSettings.setSortMode(this, sortMode);
        mContentPagerAdapter.refreshAllList(); //Have to refresh all the list
        clearStateAndRefreshList();
    }

    /**
     * Drops the pager's views and installs a new adapter so the page count matches the lists now
     * in the database.
     */
    private void resetContentPager()
    {
        mContentPager.removeAllViews();
        mContentPagerAdapter = new ContentPagerAdapter(DroidToDoListActivity.this);
        mContentPager.setAdapter(mContentPagerAdapter);
    }

    /**
     * Same validation as rename: a trimmed empty name shows a toast and keeps the dialog open.
     */
    private void showAddNewToDoListDialog()
    {
        final Dialog newListDialog = new Dialog(DroidToDoListActivity.this, R.style.CustomDialogTheme);
        newListDialog.setContentView(R.layout.new_list_dialog);
        final EditText nameEditText = (EditText) newListDialog.findViewById(R.id.new_list_dialog_name_edit_text);
        Button okButton = (Button) newListDialog.findViewById(R.id.new_list_dialog_ok_button);
        Button cancelButton = (Button) newListDialog.findViewById(R.id.new_list_dialog_cancel_button);
        
        okButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view)
            {
                String name = nameEditText.getText().toString().trim();
                if (name.length() > 0)
                {
                    addNewToDoList(name);
                    newListDialog.dismiss();
                }
                else
                {
                    Toast.makeText(DroidToDoListActivity.this, getString(R.string.main_new_list_dialog_no_text), Toast.LENGTH_LONG).show();
                }
            }
        });
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view)
            {
                newListDialog.dismiss();
            }
        });

        newListDialog.show();
    }

    /**
     * Shared reset after bulk actions. It clears selection and the more menu, reloads the current
     * page, and reapplies the filter even when it is empty.
     */
    private void clearStateAndRefreshList()
    {
        mSelectedItemIdArrayList.clear();
        mActionBar.clearSelectedLayout();
        closeMoreMenu();
        mSelectedItemsCount = 0;
        mContentPagerAdapter.refreshListPage(mCurrentPagePosition);
        mContentPagerAdapter.filterListPage(mCurrentPagePosition, mFilterString);
    }

    /**
     * Input that is empty after trimming is ignored. Otherwise the item goes to the current page,
     * and the field, keyboard, search box and selection are all reset.
     */
    private void addItemToList()
    {
        String text = mAddItemEditText.getText().toString().trim();
        if (text.length() > 0)
        {
            // Add item
            mContentPagerAdapter.addItemToToDoListPage(text, mCurrentPagePosition);

            // Clear states
            mAddItemEditText.setText("");
            mAddItemEditText.clearFocus();
            // Uses the add button's window token to hide the soft keyboard.
            mInputMethodManager.hideSoftInputFromWindow(mAddItemButton.getWindowToken(), 0);
            mActionBar.closeSearchEditText();
            mActionBar.clearSelectedLayout();
            mSelectedItemsCount = 0;
            mSelectedItemIdArrayList.clear();
        }
    }

    
    /**
     * Animates whichever menu matches the selection state: the selected-items menu when the count
     * is above 0, otherwise the general one.
     */
    private void toggleMoreMenu()
    {
        //Animate When More Menu Button is clicked
        View currentVisibleLayout;
        if (mSelectedItemsCount > 0)
        {
            //Select Menu
            currentVisibleLayout = mMoreMenuSelectedLayout;
        }
        else
        {
            //General Menu
            currentVisibleLayout = mMoreMenuGeneralLayout;
        }
        
        // The menu is treated as opening whenever its layout is not currently visible.
        mIsMoreMenuOpened = (currentVisibleLayout.getVisibility() != View.VISIBLE);
        
        // Y offsets are fractions of the layout's own height. Opening slides from -1 (one height
        // above) to 0, and closing slides from 0 to -1.
        int fromY = mIsMoreMenuOpened? -1 : 0;
        int toY = mIsMoreMenuOpened? 0 : -1;
        
        TranslateAnimation animation = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, fromY, TranslateAnimation.RELATIVE_TO_SELF, toY);
        animation.setInterpolator(new LinearInterpolator());
        animation.setDuration(MENU_OPEN_CLOSE_ANIMATION_DURATION);
        
        // When closing, the animation starts before the layout is set to GONE. When opening, the
        // layout is made visible first so the animation can be seen.
        if (currentVisibleLayout.getVisibility() == View.VISIBLE)
        {
            currentVisibleLayout.startAnimation(animation);
            currentVisibleLayout.setVisibility(View.GONE);
        }
        else
        {
            currentVisibleLayout.setVisibility(View.VISIBLE);
            currentVisibleLayout.startAnimation(animation);
        }
    }

    /** Listeners */
    /** Used to update current list page position */
    private OnPageChangeListener mOnPageChangeListener = new OnPageChangeListener() {
        
        // Runs on every page change. It clears the selection, then clears any active filter.
        @Override
        public void onPageSelected(int currentPage)
        {
            //Clear selection when turning page
            onActionBarDoneClicked();
            if (mFilterString.length() > 0) //If there's filter, reset it when page changes
            {
                mFilterString = "";
                mActionBar.closeSearchEditText();
                // mCurrentPagePosition still holds the page being left, so this removes the filter
                // from that page.
                mContentPagerAdapter.filterListPage(mCurrentPagePosition, mFilterString);
            }
            //Clear selected layout
            mActionBar.clearSelectedLayout();
            //Selected color for current page position on scroll bar
            mCurrentPagePosition = currentPage;
            // Only after the position is updated does the bar highlight the new page.
            mNavScrollBar.highLightButton(mCurrentPagePosition);
        }
        
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
        {
            //Do Nothing
        }
        
        @Override
        public void onPageScrollStateChanged(int state)
        {
            //Do Nothing
        }
    };

    /**
     * Tapping a list button scrolls the pager. The resulting onPageSelected then updates the
     * position and highlight.
     */
    private OnScrollBarButtonListener mOnScrollBarButtonListener = new OnScrollBarButtonListener() {

        @Override
        public void onScrollBarButtonSelected(int position)
        {
            // Scrool to selected page
            mContentPager.setCurrentItem(position, true);
        }
    };

    /**
     * The action bar's more button toggles the same menu as the hardware menu key.
     */
    private OnMoreClickedListener mOnmoreClickedListener = new OnMoreClickedListener() {
        
        @Override
        public void onClick()
        {
            //Toggle More menu when it's clicked
            toggleMoreMenu();
        }
    };

    /**
     * Done ends selection mode through the same path used on page changes.
     */
    private OnDoneClickedListener mOnDoneClickedListener = new OnDoneClickedListener() {

        @Override
        public void onClick()
        {
            onActionBarDoneClicked();
        }
    };

    /**
     * Action bar delete and check mirror the two buttons in the selected-items menu.
     */
    private OnDeleteClickedListener mOnDeleteClickedListener = new OnDeleteClickedListener() {

        @Override
        public void onClick()
        {
            deleteSelectedItems();
        }
    };

    private OnCheckClickedListener mOnCheckClickedListener = new OnCheckClickedListener() {

        @Override
        public void onClick()
        {
            markSelectedItemsCompleted();
        }
    };

    /**
     * Non-empty search text cancels any selection and unmarks items on the page before filtering.
     * Empty text skips that and just filters with "", restoring the full list.
     */
    private OnSearchTextChangedListener mOnSearchTextChangedListener = new OnSearchTextChangedListener() {
        @Override
        public void onTextChanged(String searchText)
        {
            mFilterString = searchText;
            //Clear select status
            if (mFilterString.length() > 0)
            {
                //Close More menu if it's opened
                closeMoreMenu();
                mActionBar.clearSelectedLayout();
                mSelectedItemsCount = 0;
                mSelectedItemIdArrayList.clear();
                mContentPagerAdapter.removeSelectedFromListPage(mCurrentPagePosition);
            }
            //Do filtering
            mContentPagerAdapter.filterListPage(mCurrentPagePosition, mFilterString);
        }
    };

    // This is used to notify the widget to update because of the data inside
    // has been changed
    private void sendUpdateRequestToWidget(int[] widgetIdArray)
    {
        // Explicit broadcast to the widget provider class with the standard update action and the
        // ids read in onPause.
        Intent intent = new Intent(DroidToDoListActivity.this, DroidToDoListWidget.class);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, widgetIdArray);
        sendBroadcast(intent);
    }

    /**
     * Rebuilds one button per list in cursor order, so button index equals page index. It also
     * resolves the pending list id to a position.
     */
    private void refreshNavScrollBar()
    {
        // Add nav button
        mNavScrollBar.removeAllButtons();
        int position = 0; //Start with the first one
        mDbAdapter.open();
        Cursor cursor = mDbAdapter.getListCursor();
        // The do-while reads the first row before checking for more, relying on onCreate having
        // ensured at least one list.
        cursor.moveToFirst();
        do
        {
            // Column 1 is the list title, column 0 the list id
            String name = cursor.getString(DBAdapter.FIELD_IDX_TO_DO_LIST_NAME);
            int id = cursor.getInt(DBAdapter.FIELD_IDX_TO_DO_LIST_ID);
            // If there is a pending task
            if (mHavePendingViewListId && mPendingViewListId == id)
            {
                // Remember the page of the list to show
                mTargetListViewPosition = position;
            }
            mNavScrollBar.addNavButton(name);
            position++;
        } while (cursor.moveToNext());
        //Close Cursor 
        cursor.close();
        mDbAdapter.close();

        // Update
        mNavScrollBar.invalidate();
        // Always highlights the first button; callers that need another position post a delayed
        // highlight afterwards.
        mNavScrollBar.highLightButton(0);
    }

}
