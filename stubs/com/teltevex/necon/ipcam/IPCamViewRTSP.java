package com.teltevex.necon.ipcam;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Stand-in for the RTSP player view, the renderer of the camera maker's library: it shows no
 * picture, keeps the size and scroll that the zoom asks for, and gives them back.
 */
public class IPCamViewRTSP extends Fragment {
	private VHScrollView mScrollView;
	private int[] mDisplaySize = new int[2], mOldDisplayXY = new int[2];

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mScrollView = new VHScrollView(getActivity());
		return mScrollView;
	}

	public VHScrollView getVHScrollView() {
		return mScrollView;
	}

	public void setDisplayChange(int orientation, int w, int h) {
		setDisplayChange(w, h);
	}

	public void setDisplayChange(int w, int h) {
		mOldDisplayXY = mDisplaySize;
		mDisplaySize = new int[] { w, h };
		mScrollView.setLayoutParams(new FrameLayout.LayoutParams(w, h));
	}

	public int[] getDisplaySize() {
		return mDisplaySize;
	}

	public int[] getOldDisplayXY() {
		return mOldDisplayXY;
	}

	public void setScrollTo(int x, int y) {
		mScrollView.scrollTo(x, y);
	}
}
