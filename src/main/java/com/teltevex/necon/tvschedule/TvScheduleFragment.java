/*
 * Shows one page of the TV schedule by inflating its fixed layout.
 */
package com.teltevex.necon.tvschedule;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.teltevex.necon.R;

/**
 * One page of the TV schedule.
 */
public class TvScheduleFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		return inflater.inflate(R.layout.tv_schedule_page, container, false);
	}
}
