package com.teltevex.necon.ipcam;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.FrameLayout;

/**
 * The frame of the camera picture that takes pinch, drag and double tap, and reports them as
 * display changes: scale and focus for a pinch or a drag, all -1 with sX 0 for a reset.
 */
public class VHScrollView extends FrameLayout {
	private OnDisplayChangeListener mListener;
	private ScaleGestureDetector mScaleDetector;
	private GestureDetector mGestureDetector;
	private float mScale = 1f, mFocusX, mFocusY;

	public interface OnDisplayChangeListener {
		void onDisplayScaleChange(float scale, float focusX, float focusY);

		void onDisplayMovingChange(int sX, float sY);

		void onDisplayDoubleClick(long event);

		void onDisplayChange(int sX, float sY, float scale, float focusX, float focusY);
	}

	public VHScrollView(Context context) {
		this(context, null);
	}

	public VHScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				change(1, detector.getScaleFactor() - 1, mScale * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				if (mScaleDetector.isInProgress())
					return false;
				change(1, 0, mScale, mFocusX - distanceX, mFocusY - distanceY);
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				if (mListener != null)
					mListener.onDisplayDoubleClick(e.getEventTime());
				change(0, -1, -1, -1, -1);
				return true;
			}
		});
	}

	private void change(int sX, float sY, float scale, float focusX, float focusY) {
		if (mListener != null)
			mListener.onDisplayChange(sX, sY, scale, focusX, focusY);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mScaleDetector.onTouchEvent(event);
		mGestureDetector.onTouchEvent(event);
		return true;
	}

	public void setOnDisplayChangeListener(OnDisplayChangeListener listener) {
		mListener = listener;
	}

	/**
	 * Both stream kinds take the same gestures.
	 */
	public void setStreamMode(boolean streamMode) {
	}

	/**
	 * The scale and focus that the view is shown at, after the limits of the caller.
	 */
	public void setScale(float scale, float focusX, float focusY) {
		mScale = scale;
		mFocusX = focusX;
		mFocusY = focusY;
	}

	public void setScaleReset() {
		setScale(1f, getWidth() / 2f, getHeight() / 2f);
		scrollTo(0, 0);
	}

	public int[] getScrollXY() {
		return new int[] { getScrollX(), getScrollY() };
	}
}
