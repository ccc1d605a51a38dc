/*
 * A colour picker view that keeps its cursor on a circle. A touch is turned into an angle around
 * the view centre, the cursor is placed on a circle of fixed radius at that angle, and the colour
 * under that point is read through ColorPickerUtil.findColor before a redraw. It relies on
 * geometry, point and colour fields from ColorPickerImageView. dataInit must run before touches
 * are handled, or the radius stays 0 and the cursor sits at the centre.
 */
package com.teltevex.necon.home;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.teltevex.necon.R;
import com.teltevex.necon.util.colorpicker.ColorPickerImageView;
import com.teltevex.necon.util.colorpicker.ColorPickerUtil;

/**
 * 원형 그래프의 데이타를 설정한다.
 */
public class ColorPickerRadius extends ColorPickerImageView {
    private float mAngle;
    private int mColorWheelRadius;

    private boolean mIsTouched = false;

    /**
     * A 1x1 placeholder with offset 0 lets onDraw run before any touch; the real cursor image
     * replaces it on the first touch.
     */
    private Bitmap mBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_4444);
    private int mBitmapOffset = 0;

    public ColorPickerRadius(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Radius is the view width divided by 2.5, so a width of 500 gives (int) 200.0 = 200.
     */
    @Override
    public void dataInit() {
        // 화면의 데이타를 초기화한다.
        super.dataInit();

        // 원형 그래프의 반지름 설정
        mColorWheelRadius = (int) (mWidth / 2.5);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Paint paint = new Paint();

        // Subtracting half the bitmap width centres the cursor image on the point; a 40-pixel
        // cursor is drawn 20 pixels up and left of it.
        canvas.drawBitmap(mBitmap, mPoint.getX() - mBitmapOffset, mPoint.getY() - mBitmapOffset, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 터치 이벤트 처리
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                updateEvent(event);
                break;
            case MotionEvent.ACTION_MOVE:
                updateEvent(event);
                break;
        }
        // Returning true for every event, including ACTION_DOWN, keeps the MOVE events coming;
        // ACTION_UP and other actions are consumed without changes.
        return true;
    }

    @Override
    protected boolean updateEvent(MotionEvent event) {
        // 최초 터치 시 커서 이미지 설정
        if (!mIsTouched) {

            mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.m_color_cursor);
            mBitmapOffset = mBitmap.getWidth() / 2;

            mIsTouched = true;
        }

        try {
            int x = (int) event.getX() - mCenterX;
            int y = (int) event.getY() - mCenterY;
            // atan2 gives the angle in radians from -π to π. A touch straight below the centre (x
            // = 0, y > 0) gives π/2, which later maps to the point (0, radius).
            mAngle = (float) Math.atan2(y, x);

            float[] ptr = calculatePointerPosition(mAngle);

            // The circle offset is turned back into view coordinates by adding half the view width
            // and height.
            mPoint.setX((int) ptr[0] + (mWidth / 2));
            mPoint.setY((int) ptr[1] + (mHeight / 2));
            mColor = ColorPickerUtil.findColor(this, mPoint.getX(), mPoint.getY());

            invalidate();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Calculate the color-pointer's coordinates on the color wheel using the
     * supplied angle.
     *
     * @param angle The position angle.
     * @return The coordinates of the color-pointer's new position.
     */
    private float[] calculatePointerPosition(float angle) {
        // The touch distance from the centre is dropped, so every touch lands on the circle;
        // radius 200 at angle 0 gives (200, 0).
        float x = (float) (mColorWheelRadius * Math.cos(angle));
        float y = (float) (mColorWheelRadius * Math.sin(angle));

        return new float[]{x, y};
    }
}
