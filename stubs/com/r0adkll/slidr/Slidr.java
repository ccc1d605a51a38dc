/*
 * Slides only to the right and jumps back without animation when released short of a third of the
 * width, whereas the Slidr library animates the settle and offers other directions through its
 * config.
 */
package com.r0adkll.slidr;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.r0adkll.slidr.model.SlidrInterface;

/**
 * Replacement for the Slidr library, which the registries here do not serve: attach lets the user
 * slide the activity's content to the right to close it.
 */
public class Slidr {

    public static SlidrInterface attach(final Activity activity) {
        final ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        final View content = decor.getChildAt(0);
        final SlideLayout slide = new SlideLayout(activity);
        decor.removeView(content);
        slide.addView(content);
        decor.addView(slide, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return slide;
    }

    private static class SlideLayout extends FrameLayout implements SlidrInterface {
        private final Activity mActivity;
        private boolean mLocked;
        private float mDownX;

        SlideLayout(Activity activity) {
            super(activity);
            mActivity = activity;
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            if (ev.getActionMasked() == MotionEvent.ACTION_DOWN)
                mDownX = ev.getX();
            return !mLocked && ev.getActionMasked() == MotionEvent.ACTION_MOVE && ev.getX() - mDownX > getWidth() / 10f;
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            View content = getChildAt(0);
            float dx = Math.max(0, ev.getX() - mDownX);
            if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
                content.setTranslationX(dx);
            } else if (ev.getActionMasked() == MotionEvent.ACTION_UP || ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                if (dx > getWidth() / 3f)
                    mActivity.finish();
                else
                    content.setTranslationX(0);
            }
            return true;
        }

        @Override
        public void lock() {
            mLocked = true;
        }

        @Override
        public void unlock() {
            mLocked = false;
        }
    }
}
