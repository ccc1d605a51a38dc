/*
 * Lets the user pick a colour by touching the view's image. Each touch stores the point and asks
 * ColorPickerUtil for the colour of the image under it. That colour is kept for getColor().
 */
package com.teltevex.necon.util.colorpicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * An image to pick a colour from: the touched point's colour is the chosen one.
 */
public class ColorPickerImageView extends ImageView {
	protected int mWidth;
	protected int mHeight;
	protected int mCenterX;
	protected int mCenterY;
	/**
	 * The last touched point. dataInit resets it to the centre whenever the view's size changes.
	 */
	protected ColorPoint mPoint = new ColorPoint();
	/**
	 * 0 until the first touch. Touches outside the view or the image read as black.
	 */
	protected int mColor;

	public static class ColorPoint {
		private int mX;
		private int mY;

		public int getX() {
			return mX;
		}

		public int getY() {
			return mY;
		}

		public void setX(int x) {
			mX = x;
		}

		public void setY(int y) {
			mY = y;
		}
	}

	public ColorPickerImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mWidth = w;
		mHeight = h;
		// Size changes reset the point, because the old coordinates may lie outside the new
		// bounds.
		dataInit();
	}

	/**
	 * Works out the sizes that picking needs, once the view's size is known.
	 */
	public void dataInit() {
		mCenterX = mWidth / 2;
		mCenterY = mHeight / 2;
		mPoint.setX(mCenterX);
		mPoint.setY(mCenterY);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Down, move and up events all update the colour, so dragging keeps tracking the finger.
		return updateEvent(event);
	}

	protected boolean updateEvent(MotionEvent event) {
		mPoint.setX((int) event.getX());
		mPoint.setY((int) event.getY());
		mColor = ColorPickerUtil.findColor(this, mPoint.getX(), mPoint.getY());
		invalidate();
		// Returning true keeps the following move and up events coming to this view.
		return true;
	}

	public int getColor() {
		return mColor;
	}
}
