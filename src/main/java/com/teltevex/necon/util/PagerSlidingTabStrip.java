/*
 * Shows one text tab per page of a ViewPager, rebuilt from the pager's adapter. A page-change
 * listener added in setViewPager keeps the current page's tab bold as the user swipes. Tapping a
 * tab moves the pager and then tells the listener.
 */
package com.teltevex.necon.util;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tabs over a pager, one per page title; the current page's tab is bold, a tap moves the
 * pager, and the listener hears taps and long presses.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {
	public interface OnTabLisrener {
		void onTabClick(int terid);

		void onTabLongClick(int terid);
	}

	/**
	 * A HorizontalScrollView holds only one child, so the tabs live inside this row.
	 */
	private final LinearLayout mTabs;
	private ViewPager mPager;
	private OnTabLisrener mListener;
	/**
	 * Opaque white; set before setViewPager so the first build uses it.
	 */
	private int mTextColor = 0xFFFFFFFF;

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTabs = new LinearLayout(context);
		addView(mTabs);
		setBackgroundColor(0xFF37474F);
	}

	/**
	 * Call this after the pager has its adapter; otherwise no tabs are built until
	 * notifyDataSetChanged is called.
	 */
	public void setViewPager(ViewPager pager) {
		mPager = pager;
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				select(position);
			}
		});
		// Builds the tabs now and bolds the current page.
		notifyDataSetChanged();
	}

	public void setOnTabListener(OnTabLisrener listener) {
		mListener = listener;
	}

	public void setTextColor(int color) {
		mTextColor = color;
		notifyDataSetChanged();
	}

	/**
	 * Clears and rebuilds every tab. Call this when the adapter's page count or titles change, or
	 * when the text colour changes.
	 */
	public void notifyDataSetChanged() {
		mTabs.removeAllViews();
		if (mPager == null || mPager.getAdapter() == null)
			return;
		for (int i = 0; i < mPager.getAdapter().getCount(); i++) {
			// A final copy of the index, captured by both listeners of this tab.
			final int position = i;
			TextView tab = new TextView(getContext());
			tab.setText(mPager.getAdapter().getPageTitle(i));
			tab.setTextColor(mTextColor);
			tab.setGravity(Gravity.CENTER);
			// The padding is in raw pixels, not dp.
			tab.setPadding(24, 16, 24, 16);
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Moves the pager first; the listener then hears the same index.
					mPager.setCurrentItem(position);
					if (mListener != null)
						mListener.onTabClick(position);
				}
			});
			tab.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					if (mListener != null)
						mListener.onTabLongClick(position);
					// Returning true consumes the long press, so a click does not follow it.
					return true;
				}
			});
			mTabs.addView(tab);
		}
		select(mPager.getCurrentItem());
	}

	/**
	 * A position outside the tab range leaves every tab in normal weight.
	 */
	private void select(int position) {
		for (int i = 0; i < mTabs.getChildCount(); i++)
			((TextView) mTabs.getChildAt(i)).setTypeface(null, i == position ? Typeface.BOLD : Typeface.NORMAL);
	}
}
