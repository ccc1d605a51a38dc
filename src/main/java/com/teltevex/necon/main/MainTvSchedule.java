/*
 * Shows the TV schedule as a tab strip over a pager of sixteen category pages. onCreateView binds
 * a LongPressHoldViewPager, with paging turned off, to a PagerSlidingTabStrip. The inner
 * TvScheduleAdapter supplies the page count, one TvScheduleFragment per page, and the Korean tab
 * titles keyed by the TV_ constants.
 */
package com.teltevex.necon.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.teltevex.necon.AbstractFragment;
import com.teltevex.necon.R;
import com.teltevex.necon.tvschedule.TvScheduleFragment;
import com.teltevex.necon.util.PagerSlidingTabStrip;
import com.teltevex.necon.views.LongPressHoldViewPager;

public class MainTvSchedule extends AbstractFragment implements PagerSlidingTabStrip.OnTabLisrener {

	/**
	 * These are tab positions 0 to 15 in the order getPageTitle tests them. MAX_TAB must stay one
	 * past the last, or the extra positions get empty titles.
	 */
	private static final int TV_SCHEDULE_ALL = 0;
	private static final int TV_SCHEDULE_FAVOLITE = 1;
	private static final int TV_TERRESTRIAL = 2;
	private static final int TV_MOVIE = 3;
	private static final int TV_DRAMA = 4;
	private static final int TV_SPORT = 5;
	private static final int TV_NEWS = 6;
	private static final int TV_CARTOON = 7;
	private static final int TV_EDUCATION = 8;
	private static final int TV_DACU = 9;
	private static final int TV_HOMESHOPPING = 10;
	private static final int TV_MUSIC = 11;
	private static final int TV_OVERSEAS = 12;
	private static final int TV_LOCAL = 13;
	private static final int TV_TOTAL = 14;
	private static final int TV_ADULT = 15;
	private int MAX_TAB = 16;

	public PagerSlidingTabStrip slidingTab;
	public LongPressHoldViewPager viewPager;

	private View mRootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		mRootView = inflater.inflate(R.layout.tv_schedule_main, container,
				false);

		slidingTab = (PagerSlidingTabStrip) mRootView
				.findViewById(R.id.remocon_main_tab);
		viewPager = (LongPressHoldViewPager) mRootView.findViewById(R.id.remocon_viewpager);
		// getChildFragmentManager nests the page fragments under this fragment rather than under
		// the host activity.
		TvScheduleAdapter myPageAdapter = new TvScheduleAdapter(getChildFragmentManager());
		viewPager.setAdapter(myPageAdapter);
		viewPager.setPagingEnable(false);
		slidingTab.setViewPager(viewPager);
		slidingTab.setOnTabListener(this);
		slidingTab.setTextColor(getResources().getColor(R.color.white));
		
		return mRootView;
	}

	@Override
	public void onTabClick(int terid) {
	}

	@Override
	public void onTabLongClick(int terid) {
	}

	public class TvScheduleAdapter extends FragmentPagerAdapter {

		public TvScheduleAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			// Sixteen pages, one for each TV_ position constant.
			return MAX_TAB;
		}

		@Override
		public Fragment getItem(int pos) {
			Fragment fragment = null;
			// FragmentPagerAdapter calls getItem only the first time a position is needed. Each
			// position gets a new TvScheduleFragment with no arguments, so pos is not passed to
			// the page.
			fragment = new TvScheduleFragment();

			return fragment;
		}

		@Override
		public CharSequence getPageTitle(int pos) {
			// Positions outside 0 to 15 keep this empty default. For example, pos 2 matches
			// TV_TERRESTRIAL and returns "지상파".
			String str = "";

			if (pos == TV_SCHEDULE_ALL) {
				str = "전체";
			} else if (TV_SCHEDULE_FAVOLITE == pos) {
				str = "선호";
			} else if (TV_TERRESTRIAL == pos) {
				str = "지상파";
			} else if (TV_MOVIE == pos) {
				str = "영화";
			} else if (TV_DRAMA == pos) {
				str = "드라마";
			} else if (TV_SPORT == pos) {
				str = "스포츠/취미";
			} else if (TV_NEWS == pos) {
				str = "뉴스/재테크";
			} else if (TV_CARTOON == pos) {
				str = "어린이/만화";
			} else if (TV_EDUCATION == pos) {
				str = "교육";
			} else if (TV_DACU == pos) {
				str = "다큐/정보";
			} else if (TV_HOMESHOPPING == pos) {
				str = "여성/홈쇼핑";
			} else if (TV_MUSIC == pos) {
				str = "음악/오락";
			} else if (TV_OVERSEAS == pos) {
				str = "해외위성";
			} else if (TV_LOCAL == pos) {
				str = "지역채널";
			} else if (TV_TOTAL == pos) {
				str = "종합편성";
			} else if (TV_ADULT == pos) {
				str = "성인";
			}

			return str;
		}
	}
}
