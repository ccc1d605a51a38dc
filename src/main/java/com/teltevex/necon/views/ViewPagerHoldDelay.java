package com.teltevex.necon.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A pager whose swiping can be turned off, so that only the code moves between pages.
 */
public class ViewPagerHoldDelay extends ViewPager {
    private boolean mPageEnable = true;

    public ViewPagerHoldDelay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPageEnable(boolean enable) {
        mPageEnable = enable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return mPageEnable && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mPageEnable && super.onTouchEvent(event);
    }
}
