/*
 * Pager whose touch handling depends on a flag that starts true; while it is true, onTouchEvent
 * never hands events to ViewPager. After setPagingEnable(false) or the delayed runnable clears the
 * flag, the next down event seen by onInterceptTouchEvent sets it true again and schedules the
 * runnable to clear it after mDelay milliseconds.
 */
package com.teltevex.necon.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.teltevex.necon.R;

public class LongPressHoldViewPager extends ViewPager {

    private int mDelay;
    /**
     * Clears the flag once the delay elapses; a new down event removes any pending run before
     * posting it again.
     */
    private Runnable r = new Runnable() {
        @Override
        public void run() {
            isPagingEnabled = false;
        }
    };
    /**
     * Created without a looper argument, so r runs on the thread that constructed the view.
     */
    private Handler mHandler = new Handler();
    private boolean isPagingEnabled = true;

    public LongPressHoldViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);

        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LongPressHoldViewPager);
        // Delay in milliseconds from the dvpDelay attribute, or 500 when the layout omits it.
        mDelay = a.getInteger(R.styleable.LongPressHoldViewPager_dvpDelay, 500);
        a.recycle();
    }

    // Decides whether to intercept touches
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // If the flag is off, restarts the hold timer on a "down" event
        if (!isPagingEnabled) {
            final int action = event.getAction();

            if (action == MotionEvent.ACTION_DOWN) {
                // Removes any previous callback
                mHandler.removeCallbacks(r);

                isPagingEnabled = true;

                // Waits for mDelay ms and calls the callback
                mHandler.postDelayed(r, mDelay);
            }

            return false;
        } else {
            return false;
        }
    }

    // Reacts to a touch event
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Short-circuits while the flag is true, so ViewPager does not see the event then; once it
        // is false, ViewPager handles it as usual.
        return !isPagingEnabled && super.onTouchEvent(event);
    }

    public void setPagingEnable(boolean b) {
        isPagingEnabled = b;
    }

    public void setDelay(int delay) {
        mDelay = delay;
    }

    public int getDelay() {
        return mDelay;
    }
}
