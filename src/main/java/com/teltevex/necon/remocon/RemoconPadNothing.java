package com.teltevex.necon.remocon;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.teltevex.necon.R;
import com.teltevex.necon.main.MainRemocon;

/**
 * The page shown when the station has no remote; on the remote screen its button opens the drawer
 * of device types.
 */
public class RemoconPadNothing extends RemoconPad {
	private MainRemocon mMain;

	public static RemoconPadNothing newInstance() {
		return new RemoconPadNothing();
	}

	public static RemoconPadNothing newInstance(MainRemocon main) {
		RemoconPadNothing fragment = new RemoconPadNothing();
		fragment.mMain = main;
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.remocon_nothing, container, false);
		View add = mRootView.findViewById(R.id.remocon_nothing_add);
		// Elsewhere, such as the live view's remote pane, there is no drawer to open.
		add.setVisibility(mMain != null ? View.VISIBLE : View.GONE);
		add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mMain.toggleDrawerLayout();
			}
		});
		return mRootView;
	}
}
