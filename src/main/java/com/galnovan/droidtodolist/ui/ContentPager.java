package com.galnovan.droidtodolist.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * The main screen's pager: one page per to-do list, fed by ContentPagerAdapter.
 */
public class ContentPager extends ViewPager
{
    public ContentPager(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
}
