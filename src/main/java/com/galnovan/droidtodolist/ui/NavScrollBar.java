/*
 * A horizontal scrolling strip of text buttons held in one LinearLayout child, with separator
 * views placed between them, so buttons sit at even child indices and separators at odd ones.
 * Button index n maps to child 2n in click handling, highlighting and name lookup. A click
 * highlights only that button and reports its index to an optional listener; highLightButton does
 * the same from code and scrolls the button's center toward the screen center. On a draw with at
 * least two children and mScrollBarHeight still 0, separators are resized to two thirds of the bar
 * height, and each draw adds a stroke along the bottom edge.
 */
package com.galnovan.droidtodolist.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.galnovan.droidtodolist.R;
import com.galnovan.droidtodolist.util.ThemeStyleAttr;

/**
 * A Horizontal scroll view that center the buttons in it.
 *
 */
public class NavScrollBar extends HorizontalScrollView implements View.OnClickListener
{
    private Context mContext;
    private LinearLayout mRootLayout;
    private FrameLayout.LayoutParams mRootLayoutParams;
    // Separator line
    private Paint mPaint;
    // interface
    private OnScrollBarButtonListener mOnScrollBarButtonListener;

    // Variables
    private int mScrollBarHeight = 0;

    public interface OnScrollBarButtonListener
    {
        void onScrollBarButtonSelected(int position);
    }

    // Constants
    private final int BACKGROUND_COLOR = ThemeStyleAttr.getData(getContext(), R.attr.main_nav_scroll_bar_background);
    /**
     * In dp; dp2px converts it when a separator is created.
     */
    private final int SEPARATOR_WIDTH = 2;
    private final int SEPARATOR_COLOR = ThemeStyleAttr.getData(getContext(), R.attr.main_nav_scroll_bar_separator_color);
    private final int STROKE_COLOR = 0xFF31B6EF;
    /**
     * Stroke width in pixels for the bottom line.
     */
    private final int STROKE_WIDTH = 3;

    public NavScrollBar(Context context)
    {
        this(context, null);
    }

    public NavScrollBar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        mContext = context;

        // Initialize the paint
        mPaint = new Paint();
        mPaint.setColor(STROKE_COLOR);
        mPaint.setStrokeWidth(STROKE_WIDTH);

        // Initialize the views
        mRootLayout = new LinearLayout(mContext);
        // Fills the scroll view in both directions.
        mRootLayoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mRootLayout.setLayoutParams(mRootLayoutParams);
        mRootLayout.setBackgroundColor(BACKGROUND_COLOR);
        // The only child, as HorizontalScrollView allows a single direct child.
        addView(mRootLayout); // Add to the HorizontalScrollView instance
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        // Runs once: mScrollBarHeight is set below and nothing in this class resets it, so
        // separators added later keep MATCH_PARENT height.
        if (mScrollBarHeight == 0 && mRootLayout.getChildCount() > 1)
        {
            // 0 1 2 3 4 count = 5, only 1 and 3 need to set their height
            for (int i = 0; i < mRootLayout.getChildCount(); i++)
            {
                // Odd indices are the separators that insertSeparator places between buttons.
                if ((i % 2) == 1)
                {
                    View separator = mRootLayout.getChildAt(i);
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) separator.getLayoutParams();
                    // For example a 90 px bar gives 60 px separators, centered vertically.
                    params.height = (getHeight() * 2) / 3;
                    params.gravity = Gravity.CENTER;
                    separator.setLayoutParams(params);
                }
            }

            mScrollBarHeight = getHeight();
        }

        // Line on the bottom edge, from x=10 to the full width. The canvas is offset by the scroll,
        // so the line is shifted by it to stay in view.
        canvas.drawLine(getScrollX() + 10.0f, getHeight(), getScrollX() + getWidth(), getHeight(), mPaint);
    }

    @Override
    public void onClick(View v)
    {
        clearHighLight();
        ((NavTextButton) v).setHighLight(true);
        // Child positions halve to button indices: child 4 is button 2.
        int index = mRootLayout.indexOfChild(v) / 2;
        if (mOnScrollBarButtonListener != null)
        {
            mOnScrollBarButtonListener.onScrollBarButtonSelected(index);
        }
    }

    public void setOnScrollBarButtonListener(OnScrollBarButtonListener listener)
    {
        mOnScrollBarButtonListener = listener;
    }

    /**
     * Use at the end of the nav ScrollBar.
     */
    public void addNavButton(String str)
    {
        NavTextButton btn = new NavTextButton(mContext);
        btn.setText(str);
        btn.setOnClickListener(this);
        mRootLayout.addView(btn);
        // The button is added first, so insertSeparator can place the separator just before it.
        insertSeparator();
    }

    public void removeAllButtons()
    {
        mRootLayout.removeAllViews();
    }

    public void highLightButton(int index)
    {
        clearHighLight();
        // First button 0, second button 2, third button 4
        index *= 2;
        ((NavTextButton) mRootLayout.getChildAt(index)).setHighLight(true);
        // Scrolls so the button's center meets the screen's center: left 400, width 120 and a 720
        // px screen give 400 + 60 - 360 = 100.
        smoothScrollTo(mRootLayout.getChildAt(index).getLeft()
                + (mRootLayout.getChildAt(index).getWidth() / 2)
                - (getScreenWidth() / 2), 0);
    }

    public void scrollToEnd()
    {
        fullScroll(FOCUS_RIGHT);
    }

    private void clearHighLight()
    {
        if (mRootLayout.getChildCount() > 1)
        {
            // Only select from 0, 2, 4, 6 ...
            for (int i = 0; i < mRootLayout.getChildCount(); ++i)
            {
                if (i % 2 == 0)
                {
                    ((NavTextButton) mRootLayout.getChildAt(i)).setHighLight(false);
                }
            }
        }
    }

    public String getButtonName(int index)
    {
        // Button index n is child 2n.
        return ((NavTextButton) mRootLayout.getChildAt(index * 2)).getText()
                .toString();
    }

    /**
     * Insert a separator before the last added button.
     */
    private void insertSeparator()
    {
        // The first button gets no separator; when the second is added the count is 2 and the
        // separator goes to index 1, giving button, separator, button.
        if (mRootLayout.getChildCount() > 1)
        {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    dp2px(SEPARATOR_WIDTH), LayoutParams.MATCH_PARENT);
            View separator = new View(mContext);
            separator.setBackgroundColor(SEPARATOR_COLOR);
            separator.setLayoutParams(params);
            mRootLayout.addView(separator, mRootLayout.getChildCount() - 1);
        }
    }

    private int dp2px(int dp)
    {
        float scale = getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel: 2 dp at density 2.625 gives
        // 5.25 + 0.5 = 5.75, so 5 px.
        return (int) (dp * scale + 0.5);// 0.5 is used for rounding
    }

    private int getScreenWidth()
    {
        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
        // The width of the whole display, not of this view, as used by highLightButton's
        // centering.
        return dm.widthPixels;
    }

}
