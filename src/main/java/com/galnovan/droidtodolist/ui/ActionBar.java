/*
 * A custom action bar view that inflates its own layout, makes itself the one click listener for
 * every button, and passes each click on to an optional callback that the host sets. It has three
 * display states, all held in view visibility: the level (top or edit item) set through
 * updateLevel, a selection mode switched by showSelectedLayout and clearSelectedLayout, and a
 * search field that toogleSearchEditText slides in or out. The search toggle decides its direction
 * only from mSearchLayout's visibility. Each change to the search text reaches the host through
 * the text watcher.
 */
package com.galnovan.droidtodolist.ui;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnovan.droidtodolist.R;

public class ActionBar extends LinearLayout implements View.OnClickListener
{
    // Level Constant
    public static final int LEVEL_TOP = 0;
    /**
     * At this level updateLevel shows the back arrow, hides the search and more buttons and sets
     * the edit-item title; LEVEL_TOP hides the back arrow and shows the search button.
     */
    public static final int LEVEL_EDIT_ITEM = 1;
    // Search Animation duration
    private static final int SEARCH_ANI_DURATION = 250;

    // Views
    private LinearLayout mSearchLayout;
    private LinearLayout mBackBtnLayout;
    /**
     * mSearchImageButton and mSearchImageButtonOpened both lead to toogleSearchEditText in
     * onClick; mSearchImageButton's visibility is also set by the level, selection and animation
     * code.
     */
    private ImageView mBackLevelImageView, mSearchImageButton, mSearchImageButtonOpened,
            mDoneImageButton, mDeleteImageButton, mCheckBoxImageButton, mMoreImageButton;
    private TextView mTitleTextView;
    private EditText mSearchEditText;
    /**
     * Shown only in selection mode: showSelectedLayout makes both visible and clearSelectedLayout
     * hides them again.
     */
    private View mTitleLeftSeparatorView, mTitleLeftMarginView;

    // Listeners
    private OnSearchTextChangedListener mOnSearchTextChangedListener;
    /**
     * Any of these may stay null; onClick checks each one before calling it, so a button with no
     * listener does nothing.
     */
    private OnMoreClickedListener mOnmoreClickedListener;
    private OnBackClickedListener mOnBackClickedListener;
    private OnDeleteClickedListener mOnDeleteClickedListener;
    private OnCheckClickedListener mOnCheckClickedListener;
    private OnDoneClickedListener mOnDoneClickedListener;

    // Tag
    private int mCurrentLevel;

    // Context
    private Context mContext;

    // Search text watcher
    private TextWatcher mTextWatcher = new TextWatcher()
    {
        @Override
        public void afterTextChanged(Editable s)
        {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after)
        {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count)
        {
            // This also fires when closing the search clears the field with setText(""), so the
            // listener then receives an empty string.
            if (mOnSearchTextChangedListener != null)
            {
                mOnSearchTextChangedListener.onTextChanged(s.toString());
            }
        }
    };

    // Interfaces used to manipulate the ActionBar.
    public interface OnSearchTextChangedListener
    {
        void onTextChanged(String text);
    }

    public interface OnBackClickedListener
    {
        void onClick();
    }

    public interface OnMoreClickedListener
    {
        void onClick();
    }

    public interface OnDeleteClickedListener
    {
        void onClick();
    }

    public interface OnDoneClickedListener
    {
        void onClick();
    }

    public interface OnCheckClickedListener
    {
        void onClick();
    }

    /**
     * Delegates with null attributes, so code-built and XML-built instances share one setup.
     */
    public ActionBar(Context context)
    {
        this(context, null);
    }

    public ActionBar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        mContext = context;
        // Inflate view and initialize views.
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaching to this makes the inflated views children of the bar, which initView's
        // findViewById calls need.
        inflater.inflate(R.layout.action_bar, this, true);
        initView();
        // Runs after initView because updateLevel touches the views; mCurrentLevel keeps its
        // default of 0, which matches LEVEL_TOP.
        updateLevel(LEVEL_TOP);
    }

    @Override
    public void onClick(View v)
    {
        // Buttons are matched by reference against the fields initView filled.
        if (v == mBackBtnLayout)
        {
            if (mOnBackClickedListener != null)
            {
                mOnBackClickedListener.onClick();
            }
        }
        else if (v == mMoreImageButton)
        {
            if (mOnmoreClickedListener != null)
            {
                mOnmoreClickedListener.onClick();
            }
        }
        else if (v == mSearchImageButton || v == mSearchImageButtonOpened)
        {
            toogleSearchEditText();
        }
        else if (v == mDoneImageButton)
        {
            if (mOnDoneClickedListener != null)
            {
                mOnDoneClickedListener.onClick();
            }
            // Selection mode is left after the done callback runs, whether or not a listener is
            // set.
            clearSelectedLayout();
        }
        else if (v == mDeleteImageButton)
        {
            if (mOnDeleteClickedListener != null)
            {
                mOnDeleteClickedListener.onClick();
            }
        }
        else if (v == mCheckBoxImageButton)
        {
            if (mOnCheckClickedListener != null)
            {
                mOnCheckClickedListener.onClick();
            }
        }
    }

    /**
     * Set current level and update the UI.
     *
     * @param level
     */
    public void setCurrentLevel(int level)
    {
        // updateLevel does not store the level, so only this method keeps getCurrentLevel in step
        // with the UI.
        mCurrentLevel = level;
        updateLevel(level);
    }

    public int getCurrentLevel()
    {
        return mCurrentLevel;
    }

    /**
     * Set the tittle for the action bar
     *
     * @param title The tittle to be set.
     */
    public void setTitle(String title)
    {
        mTitleTextView.setText(title);
    }

    public void setOnBackClickedListener(OnBackClickedListener listener)
    {
        mOnBackClickedListener = listener;
    }

    public void setOnMoreClickedListener(OnMoreClickedListener listener)
    {
        mOnmoreClickedListener = listener;
    }

    public void setOnDeleteClickedListener(OnDeleteClickedListener listener)
    {
        mOnDeleteClickedListener = listener;
    }

    public void setOnCheckClickedListener(OnCheckClickedListener listener)
    {
        mOnCheckClickedListener = listener;
    }

    public void setOnSearchTextChangedListener(
            OnSearchTextChangedListener listener)
    {
        mOnSearchTextChangedListener = listener;
    }

    public void setOnDoneClickListener(OnDoneClickedListener listener)
    {
        mOnDoneClickedListener = listener;
    }

    /**
     * Update the level according to the given level.
     *
     * @param level The level wanted to help to update the UI.
     */
    public void updateLevel(int level)
    {
        // A return to LEVEL_TOP does not touch the more button or the title; clearSelectedLayout
        // is what shows the more button and sets the title to the app name.
        mBackLevelImageView.setVisibility(level == LEVEL_TOP ? View.GONE
                : View.VISIBLE);
        mSearchImageButton.setVisibility(level == LEVEL_TOP ? View.VISIBLE
                : View.INVISIBLE);
        // Disabled at the top level, so clicks on the back area do not reach onClick there.
        mBackBtnLayout.setEnabled(level != LEVEL_TOP);
        if (level == LEVEL_EDIT_ITEM)
        {
            mMoreImageButton.setVisibility(View.INVISIBLE);
            setTitle(mContext.getString(R.string.action_bar_title_edit_item));
        }
    }

    /**
     * Initialize all the views needed.
     */
    private void initView()
    {
        // Level image views
        mBackLevelImageView = (ImageView) findViewById(R.id.action_bar_back_level_image_view);

        // Layouts
        mSearchLayout = (LinearLayout) findViewById(R.id.action_bar_search_layout);

        // Views
        mTitleLeftSeparatorView = findViewById(R.id.action_bar_title_left_separator);
        mTitleLeftMarginView = findViewById(R.id.action_bar_title_left_margin_view);

        // Set click listeners.
        mDoneImageButton = (ImageView) findViewById(R.id.action_bar_done_image_button);
        // Every button gets this same listener; onClick tells them apart.
        mDoneImageButton.setOnClickListener(this);
        mBackBtnLayout = (LinearLayout) findViewById(R.id.action_bar_top_logo_btn_layout);
        mBackBtnLayout.setOnClickListener(this);

        mMoreImageButton = (ImageView) findViewById(R.id.action_bar_more_image_button);
        mMoreImageButton.setOnClickListener(this);
        mDeleteImageButton = (ImageView) findViewById(R.id.action_bar_delete_image_button);
        mDeleteImageButton.setOnClickListener(this);
        mCheckBoxImageButton = (ImageView) findViewById(R.id.action_bar_check_box_image_button);
        mCheckBoxImageButton.setOnClickListener(this);
        mSearchImageButton = (ImageView) findViewById(R.id.action_bar_search_image_button);
        mSearchImageButton.setOnClickListener(this);
        mSearchImageButtonOpened = (ImageView) findViewById(R.id.action_bar_search_image_button_opened);
        mSearchImageButtonOpened.setOnClickListener(this);

        mTitleTextView = (TextView) findViewById(R.id.action_bar_title);
        // Search texts.
        mSearchEditText = (EditText) findViewById(R.id.action_bar_search_edit_text);
        // The watcher is added once here, so each edit reaches whichever search listener is set at
        // that moment.
        mSearchEditText.addTextChangedListener(mTextWatcher);
    }

    private void toogleSearchEditText()
    {
        // Initialize the needed properties.
        boolean opened = mSearchLayout.getVisibility() == View.VISIBLE ? false
                : true;
        // The slide distance, from the widths of the last layout pass; for example a 600 px layout
        // and an 80 px button give 520 px.
        final int totalDistance = mSearchLayout.getWidth()
                - mSearchImageButton.getWidth();
        final float fromXDelta = opened ? totalDistance : 0;
        final float toXDelta = opened ? 0 : totalDistance;
        // On opening it moves from an absolute 520 px offset to 0, sliding in from the right; on
        // closing from 0 to 520 px. The vertical offset stays 0.
        Animation animation = new TranslateAnimation(
                opened ? Animation.ABSOLUTE : Animation.RELATIVE_TO_PARENT,
                fromXDelta, opened ? Animation.RELATIVE_TO_PARENT
                : Animation.ABSOLUTE, toXDelta, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 0.0f); // Set animation.
        animation.setInterpolator(new LinearInterpolator());
        animation.setDuration(SEARCH_ANI_DURATION);
        animation.setAnimationListener(new Animation.AnimationListener()
        {
            // Establish if the search menu is opened or closed after animation
            // is over.
            boolean aniIsOpenMenu;

            @Override
            public void onAnimationStart(Animation animation)
            {
                // Read before any visibility change, so it matches opened; showing the layout at
                // the start lets it be drawn while it slides in, while on closing it stays visible
                // until the end so it can slide out.
                aniIsOpenMenu = mSearchLayout.getVisibility() == View.VISIBLE ? false
                        : true;
                if (aniIsOpenMenu)
                {
                    mSearchImageButton.setVisibility(View.INVISIBLE);
                    mTitleTextView.setVisibility(View.INVISIBLE);
                    mSearchLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {
                // Do nothing.
            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                // Closing: hide the layout, bring back the button and title, clear the text (which
                // reports "" to the listener), drop focus and hide the keyboard.
                if (!aniIsOpenMenu)
                {
                    mSearchLayout.setVisibility(View.GONE);
                    mSearchImageButton.setVisibility(View.VISIBLE);
                    mTitleTextView.setVisibility(View.VISIBLE);
                    mSearchEditText.setText("");
                    mSearchEditText.clearFocus();

                    // Hide the soft keyboard
                    InputMethodManager imm = (InputMethodManager) mContext
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mSearchEditText.getWindowToken(), 0);
                }
                else
                {
                    // Opening: focus the field and ask for the soft keyboard.
                    mSearchEditText.requestFocus();
                    InputMethodManager imm = (InputMethodManager) mContext
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(mSearchEditText,
                            InputMethodManager.SHOW_IMPLICIT);
                }
                // When selected layout is showing, hide mSearchImageButton.
                if (mDoneImageButton.getVisibility() == View.VISIBLE)
                {
                    // Runs after both branches, so in selection mode it hides again the search
                    // button that the closing branch has just shown.
                    mSearchImageButton.setVisibility(View.GONE);
                }
            }
        });
        mSearchLayout.startAnimation(animation);
    }

    /**
     * Close the search bar and go back to the normal ActionBar
     */
    public void closeSearchEditText()
    {
        // Only closes; calling it while the search is hidden does not open it.
        if (mSearchLayout.getVisibility() == View.VISIBLE)
        {
            toogleSearchEditText();
        }
    }

    /**
     * Shows count and selected layout when items in ListView are selected.
     */
    public void showSelectedLayout(int count)
    {
        mBackBtnLayout.setVisibility(View.GONE);
        mDoneImageButton.setVisibility(View.VISIBLE);
        mTitleLeftSeparatorView.setVisibility(View.VISIBLE);
        mTitleLeftMarginView.setVisibility(View.VISIBLE);
        // For example a count of 3 gives "3 " followed by the selected string.
        mTitleTextView.setText(count + " "
                + mContext.getString(R.string.action_bar_selected));
        mDeleteImageButton.setVisibility(View.VISIBLE);
        mCheckBoxImageButton.setVisibility(View.VISIBLE);
        mMoreImageButton.setVisibility(View.GONE);
        // The closing animation started by closeSearchEditText would show this button again, but
        // its end callback hides it once more because the done button is visible.
        mSearchImageButton.setVisibility(View.GONE);
        // If search bar is showing, disable it.
        closeSearchEditText();
    }

    /**
     * Reverse the effect made by showSelectedLayout() method.
     */
    public void clearSelectedLayout()
    {
        mBackBtnLayout.setVisibility(View.VISIBLE);
        mDoneImageButton.setVisibility(View.GONE);
        mTitleLeftSeparatorView.setVisibility(View.INVISIBLE);
        mTitleLeftMarginView.setVisibility(View.GONE);
        mTitleTextView.setText(mContext.getString(R.string.app_name));
        mDeleteImageButton.setVisibility(View.GONE);
        mCheckBoxImageButton.setVisibility(View.GONE);
        mMoreImageButton.setVisibility(View.VISIBLE);
        // While the search is still open, its button stays hidden; the closing animation restores
        // it.
        if (mSearchLayout.getVisibility() != View.VISIBLE)
        {
            mSearchImageButton.setVisibility(View.VISIBLE);
        }
    }
}
