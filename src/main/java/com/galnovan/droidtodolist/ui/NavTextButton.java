/*
 * A bold, centered text button for the nav strip that draws a line along its bottom edge with its
 * own Paint. setHighLight switches between the normal and highlighted text colors from the theme
 * and between a thin and a thick line, then redraws. Each draw also sets its layout params to wrap
 * its width and match its parent's height.
 */
package com.galnovan.droidtodolist.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatButton;

import com.galnovan.droidtodolist.R;
import com.galnovan.droidtodolist.util.ThemeStyleAttr;

public class NavTextButton extends AppCompatButton
{

    private LinearLayout.LayoutParams mLayoutParams;
    private Paint mPaint;

    // Constants
    private final int TEXT_COLOR_PRESSED = ThemeStyleAttr.getData(getContext(), R.attr.main_nav_scroll_bar_highlighted_text_color);
    private final int TEXT_COLOR = ThemeStyleAttr.getData(getContext(), R.attr.main_nav_scroll_bar_normal_text_color);
    private final int BACKGROUND_COLOR_PRESSED = 0x5531B6EF;
    private final int BACKGROUND_COLOR = ThemeStyleAttr.getData(getContext(), R.attr.main_nav_scroll_bar_background);
    /**
     * In dp, applied as left and right padding through dp2px.
     */
    private final int PADDING_SPACE = 18;
    private final int STROKE_COLOR = 0xFFFFFFFF;
    private final int STROKE_WIDTH = 3;
    /**
     * Line width in pixels while highlighted, against 3 when not.
     */
    private final int STROKE_WIDTH_SELECTED = 15;

    /**
     * setTextSize(float) reads this as scaled pixels.
     */
    private final float TEXT_SIZE = 18;

    public NavTextButton(Context context)
    {
        this(context, null);
    }

    public NavTextButton(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public NavTextButton(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        mPaint = new Paint();
        mPaint.setColor(STROKE_COLOR);
        mPaint.setStrokeWidth(STROKE_WIDTH);
        // Clickable so NavScrollBar's click listener receives its taps.
        setFocusable(true);
        setClickable(true);
        setGravity(Gravity.CENTER);
        setPadding(dp2px(PADDING_SPACE), 0, dp2px(PADDING_SPACE), 0);
        setTextSize(TEXT_SIZE);
        setTextColor(TEXT_COLOR);
        setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        setBackgroundResource(R.drawable.btn_background);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        // Set width to wrap content, and height to match parent.
        mLayoutParams = (LinearLayout.LayoutParams) getLayoutParams();
        mLayoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        mLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        setLayoutParams(mLayoutParams);
        // Draw line at the bottom.
        canvas.drawLine(0.0f, getHeight(), getWidth(), getHeight(), mPaint);
    }

    public void setHighLight(boolean highLighted)
    {
        if (highLighted)
        {
            setTextColor(TEXT_COLOR_PRESSED);
            mPaint.setStrokeWidth(STROKE_WIDTH_SELECTED);
        }
        else
        {
            setTextColor(TEXT_COLOR);
            mPaint.setStrokeWidth(STROKE_WIDTH);
        }
        // Forces a redraw so onDraw paints the line with the new stroke width.
        invalidate(); // Update the view, call onDraw() if needed.
    }

    private int dp2px(int dp)
    {
        float scale = getResources().getDisplayMetrics().density;
        // Same rounding as NavScrollBar.dp2px: 18 dp at density 2 gives 36.5, so 36 px.
        return (int) (dp * scale + 0.5);
    }
}
