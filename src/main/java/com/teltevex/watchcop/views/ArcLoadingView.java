/*
 * Draws a pie-shaped countdown that sweeps clockwise from twelve o'clock as time passes. start
 * records the start time and posts a message to a Handler bound to the thread that built the view.
 * Each message calls setProgress, which recomputes the sweep from the elapsed time, reports the
 * remaining milliseconds to the listener, repaints, and reposts itself every 50 ms until the
 * target duration is reached; then it reports completion. The radial gradient paint leaves only an
 * outer ring band of the wedge visible. stop clears the drawing flag and drops pending messages.
 */
package com.teltevex.watchcop.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

public class ArcLoadingView extends View {
    /**
     * Preferred side length: resolveSize returns it when the spec is unconstrained and caps it by
     * an AT_MOST limit.
     */
    private static final int DEFAULT_VIEW_SIZE = 700;

    public interface OnProgressListener {
        void onProgress(int mRemainedTime);
        void onProgressCompleted();
    }

    private Paint mArcPaint;

    private RectF mInnerRectF;

    private int mWidth;
    private int mHeight;
    private int mViewSize;

    /**
     * -90 puts the start at the top; mEndAngle is passed to drawArc as the sweep, not as an end
     * angle.
     */
    private int mStartAngle = -90;
    private int mEndAngle = 0;

    private Long mTimeStart;
    private int mTimeDestination;

    private int mUpdateViewSpeed = 50;
    private boolean mIsLoading = false;

    private OnProgressListener mListener;
    private AnimationHandler mUpdateViewHandler = new AnimationHandler();

    public ArcLoadingView(Context context) {
        this(context, null);
        init();
    }

    public ArcLoadingView(Context context, AttributeSet attr) {
        this(context, attr, 0);
        init();
    }

    public ArcLoadingView(Context context, AttributeSet attrs, int arg) {
        super(context, attrs, arg);
        init();
    }

    private void init() {
        mArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mArcPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        mWidth = resolveSize(DEFAULT_VIEW_SIZE, widthMeasureSpec);
        mHeight = resolveSize(DEFAULT_VIEW_SIZE, heightMeasureSpec);
        mViewSize = Math.min(mWidth, mHeight);

        // The arc is drawn in a square of the shorter side at the top-left corner, even when the
        // measured view is wider or taller.
        mInnerRectF = new RectF(0, 0, mViewSize, mViewSize);

        int color = Color.parseColor("#22a4ff");

        int[] crossColor = new int[] { Color.TRANSPARENT, Color.TRANSPARENT, color, color, Color.TRANSPARENT };
        // Transparent up to 75% of the radius, fading in to solid by 80%, solid to 95%, then
        // fading out at the edge, so the filled wedge shows as a ring arc.
        float[] crossPos = new float[] { 0f, 0.75f, 0.8f, 0.95f, 1f };

        Shader mArcShader = new RadialGradient(mViewSize/2, mViewSize/2, mViewSize/2, crossColor, crossPos, Shader.TileMode.CLAMP);
        mArcPaint.setShader(mArcShader);

        setMeasuredDimension((int)mWidth, (int)mHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if(mIsLoading) {
            canvas.drawArc(mInnerRectF, mStartAngle, mEndAngle, true, mArcPaint);
        }
    }

    public void start(int timeDestination) {
        mIsLoading = true;
        mTimeStart = System.currentTimeMillis();
        mTimeDestination = timeDestination;
        // Clears any queued update so that a restart runs one update chain, not two.
        mUpdateViewHandler.removeMessages(0);
        mUpdateViewHandler.sendEmptyMessage(0);
        invalidate();
    }

    public void stop() {
        mIsLoading = false;
        mUpdateViewHandler.removeMessages(0);
        invalidate();
    }

    public void setProgress() {
        // start must have run first, because mTimeStart stays null until then.
        int mTimeElapsed = (int)(System.currentTimeMillis() - mTimeStart);
        if( mTimeElapsed < mTimeDestination ) {
            mUpdateViewHandler.sendEmptyMessageDelayed(0, mUpdateViewSpeed);
            // The listener gets the remaining milliseconds, e.g. 7500 when 2500 of 10000 have
            // passed.
            if(mListener!=null) mListener.onProgress(mTimeDestination-mTimeElapsed);
        } else {
            // This branch posts no further message, which ends the chain.
            if(mListener!=null) mListener.onProgressCompleted();
        }

        // Example: 2500 ms elapsed of 10000 gives 2500*360/10000 = 90, a quarter circle. The last
        // step can pass 360 slightly, and timeDestination must be above zero.
        mEndAngle = mTimeElapsed * 360 / mTimeDestination;
        invalidate();
    }

    public void setOnProgressListener(OnProgressListener listener) {
        mListener = listener;
    }

    /**
     * Each message, always with what 0, drives one setProgress step.
     */
    private class AnimationHandler extends Handler {
        public void handleMessage(Message msg){
            setProgress();
        }
    }
}
