/*
 * Lets the user zoom the live or playback camera picture and resets it when the screen orientation
 * changes. displaySize picks the target size for the orientation and resets the picture. Through
 * displaySizeListenerChange it also registers a new display-change listener on the view's
 * VHScrollView. For RTSP or playback, that listener resizes the view between the default size and
 * three times it, then scrolls so the focus point stays in view. For MJPEG it builds mMatrix to
 * scale around a clamped focus point. The PTZ buttons fade out after being shown and are hidden
 * while zoomed in, and subclasses fill in the empty hooks at the end.
 */
package com.teltevex.necon.ipcam;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.teltevex.necon.AbstractActivity;
import com.teltevex.necon.R;
import com.teltevex.necon.util.MLog;
import com.teltevex.necon.util.Utils;

public class IPCamDigitalZoom extends AbstractActivity implements View.OnTouchListener {

	/**
	 * Both modes are booleans, so mIPCamStreamMode selects MJPEG when true and RTSP when false;
	 * there is no third value.
	 */
	public static final boolean STREAM_MODE_MJPEG = true;
	public static final boolean STREAM_MODE_RTSP = false;
	public boolean mIPCamStreamMode;
	public boolean mIPCamStreamModeBuffer = false;
	public boolean mIPCamPlaybackMode;
	public Fragment mIPCamView;
	private String mCamModel = "";

	/**
	 * Unzoomed view size, the 1x base for all zoom limits; an RTSP zoom divides by defaultH, so it
	 * must be nonzero before the listener runs.
	 */
	private int defaultW = 0;
	private int defaultH = 0;
	/**
	 * Portrait container size, captured once on the first displaySize call while both are still
	 * zero and reused afterwards.
	 */
	private int portAreaW = 0;
	private int portAreaH = 0;

	/**
	 * Shared MJPEG transform, reset on every orientation change or zoom reset and rebuilt on every
	 * zoom step.
	 */
	private Matrix mMatrix = new Matrix();
	public int mRotate = 0;


	public void setDefaultW(int w){
		defaultW = w;
	}
	public void setDefaultH(int h){
		defaultH = h;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		((Button)findViewById(R.id.ipcam_activity_up)).setOnTouchListener(IPCamDigitalZoom.this);
		((Button)findViewById(R.id.ipcam_activity_down)).setOnTouchListener(IPCamDigitalZoom.this);
		((Button)findViewById(R.id.ipcam_activity_left)).setOnTouchListener(IPCamDigitalZoom.this);
		((Button)findViewById(R.id.ipcam_activity_right)).setOnTouchListener(IPCamDigitalZoom.this);

		// Each PTZ button starts fully opaque and fades to transparent over three seconds; the
		// touch listener set above still receives touches at alpha 0.
		setBtnDisableAnimation((Button)findViewById(R.id.ipcam_activity_up), 3000);
		setBtnDisableAnimation((Button)findViewById(R.id.ipcam_activity_down), 3000);
		setBtnDisableAnimation((Button)findViewById(R.id.ipcam_activity_left), 3000);
		setBtnDisableAnimation((Button)findViewById(R.id.ipcam_activity_right), 3000);


		// ==>> Check Camera(model)
		IPCamActivity.setModelListener(new IPCamActivity.OnSetCameraModelListener() {
			
			@Override
			public void onCameraModel(String string) {

				mCamModel = string;
			}
		});
	}

	/**
	 * Model "2" gives GONE, onVisible false overrides to INVISIBLE, otherwise VISIBLE; only
	 * VISIBLE restarts the fade, e.g. model "2" with true ends GONE with no animation.
	 */
	private void setPTZButtonVisible(boolean onVisible){
		int ptz_type = View.VISIBLE;
		if(mCamModel.equals("2"))
			ptz_type = View.GONE;
		
		if(!onVisible)
			ptz_type = View.INVISIBLE;
		
		((Button)findViewById(R.id.ipcam_activity_up)).setVisibility(ptz_type);
		((Button)findViewById(R.id.ipcam_activity_down)).setVisibility(ptz_type);
		((Button)findViewById(R.id.ipcam_activity_left)).setVisibility(ptz_type);
		((Button)findViewById(R.id.ipcam_activity_right)).setVisibility(ptz_type);
		if(ptz_type == View.VISIBLE){
			setBtnDisableAnimation((Button)findViewById(R.id.ipcam_activity_up), 3000);
			setBtnDisableAnimation((Button)findViewById(R.id.ipcam_activity_down), 3000);
			setBtnDisableAnimation((Button)findViewById(R.id.ipcam_activity_left), 3000);
			setBtnDisableAnimation((Button)findViewById(R.id.ipcam_activity_right), 3000);
		}
	}

	public void setBtnDisableAnimation(final View view, long time){

		// Check Camera(model)
		if (mCamModel.equals("2"))
			return;

		// Alpha is reset to 1 first so a repeated call restarts the fade from fully opaque, and
		// the end listener pins it at 0.
		view.setAlpha(1f);
		view.animate()
		.setDuration(time)
		.alpha(0f)
		.setListener(new AnimatorListenerAdapter() {

			@Override
			public void onAnimationEnd(Animator animation) {
				view.setAlpha(0f);
			}
		});
	}

	/**
	 * The argument is compared with Configuration orientation constants; any other value leaves w
	 * and h at 0.
	 */
	public void displaySize(int _width){
		displaySizeListenerChange(_width);
		RelativeLayout fragment = (RelativeLayout)findViewById(R.id.ipcam_fragment_container);
		if(portAreaW == 0 && portAreaH == 0){
			portAreaW = fragment.getWidth();
			portAreaH = fragment.getHeight();
		}

		int w = 0;
		int h = 0;
		// Landscape refreshes defaultW/H from the full display size, while portrait uses the
		// captured container size and shows the PTZ buttons.
		if (_width == Configuration.ORIENTATION_LANDSCAPE) {
			int[] a = Utils.DisplayDifaultSize(IPCamDigitalZoom.this);
			defaultW = a[0];
			defaultH = a[1];
			w = defaultW;
			h = defaultH;

		}else if (_width == Configuration.ORIENTATION_PORTRAIT) {
			w = portAreaW;
			h = portAreaH;
			setPTZButtonVisible(true);
		}

		try {

			// Playback always takes the RTSP view path, whatever the stream mode.
			if (mIPCamStreamMode == STREAM_MODE_RTSP || mIPCamPlaybackMode) {
				((IPCamViewRTSP)mIPCamView).setDisplayChange(_width, w, h);

			}else if (mIPCamStreamMode == STREAM_MODE_MJPEG) {

				// Clears the matrix and the scroll scale so the resized view starts unzoomed.
				mMatrix.reset();
				((IPCamViewMJPEG)mIPCamView).getVHScrollView().setScaleReset();
				((IPCamViewMJPEG)mIPCamView).setDisplayChange(mMatrix);
				((IPCamViewMJPEG)mIPCamView).setDisplayChange(_width, w, h);

			}

		} catch (NullPointerException e) {
			// Reached when mIPCamView is not yet set; the size change is skipped but the
			// controller stop and fade below still run.
			MLog.e("STREAM_MODE_ERROR : " + e.getStackTrace());
		}

		iPCamControllerStop();
		
		setBtnDisableAnimation((Button)findViewById(R.id.ipcam_activity_up), 1000);
		setBtnDisableAnimation((Button)findViewById(R.id.ipcam_activity_down), 1000);
		setBtnDisableAnimation((Button)findViewById(R.id.ipcam_activity_left), 1000);
		setBtnDisableAnimation((Button)findViewById(R.id.ipcam_activity_right), 1000);
	}

	/**
	 * Returns _type unchanged; the registered listener captures _type, so zoom behaviour depends
	 * on the orientation passed here. If there is no view, nothing is registered.
	 */
	public int displaySizeListenerChange(final int _type) {
		VHScrollView scrollView = null;
		if(mIPCamView==null){
			// do nothing...
		}else{
			if (mIPCamStreamMode == STREAM_MODE_RTSP ||mIPCamPlaybackMode) {
				scrollView = ((IPCamViewRTSP)mIPCamView).getVHScrollView();
				MLog.w("==> RTSP");

			} else if (mIPCamStreamMode == STREAM_MODE_MJPEG) {
				scrollView = ((IPCamViewMJPEG)mIPCamView).getVHScrollView();
				MLog.w("==> MJPG");

			}
			if(scrollView != null)
				scrollView.setStreamMode(mIPCamStreamMode);
		}
		if(scrollView != null){
			scrollView.setOnDisplayChangeListener(new VHScrollView.OnDisplayChangeListener() {
				
				@Override
				public void onDisplayScaleChange(float scale, float focusX, float focusY) {}
				
				@Override
				public void onDisplayMovingChange(int sX, float sY) {}
				
				@Override
				public void onDisplayDoubleClick(long event) {}
				
				@Override
				public void onDisplayChange(final int sX, final float sY, float scale, float focusX, float focusY) {
					// All values -1 means: reset to the default size
					if(sX == 0 && sY == -1 && scale == -1 && focusX == -1 && focusY == -1){

						// The reset restores the default size (RTSP) or the identity matrix
						// (MJPEG) and shows the buttons again.
						if (mIPCamStreamMode == STREAM_MODE_RTSP || mIPCamPlaybackMode) {
							((IPCamViewRTSP)mIPCamView).setDisplayChange(defaultW, defaultH);
							
						} else if (mIPCamStreamMode == STREAM_MODE_MJPEG) {
							mMatrix.reset();
							((IPCamViewMJPEG)mIPCamView).getVHScrollView().setScaleReset();
							((IPCamViewMJPEG)mIPCamView).setDisplayChange(mMatrix);

						}
						setPTZButtonVisible(true);
						
					} else {

						// In portrait, only the reset above is honoured and zoom gestures are
						// ignored.
						if(_type == Configuration.ORIENTATION_PORTRAIT){
							return;
						}

						// Half the default size, the centre of the unzoomed view, used as the
						// focus origin in both modes.
						int w = defaultW / 2;
						int h = defaultH / 2;
						setPTZButtonVisible(false);
						if (mIPCamStreamMode == STREAM_MODE_RTSP || mIPCamPlaybackMode) {
							final int displayedW = defaultW;
							final int displayedH = defaultH;
							int w2 = ((IPCamViewRTSP)mIPCamView).getDisplaySize()[0];
							// New height is the current height plus sY*sX, with sY truncated
							// before multiplying, e.g. 720 + (int)2.7*10 = 740; the width then
							// keeps the default aspect, 1280*740/720 = 1315.
							int h2 = ((IPCamViewRTSP)mIPCamView).getDisplaySize()[1] + (sX==0 ? 0 : (int)sY*sX);
							int displH = h2;
							int displW = (defaultW * displH) / defaultH;

							// Limit the size between the default size and 3 times of it
							if(displW < defaultW || displH < defaultH){
								displW = defaultW;
								displH = defaultH;
								setPTZButtonVisible(true);
							}
							if(displW > 3*defaultW || displH > 3*defaultH){
								displW = 3*defaultW;
								displH = 3*defaultH;
							}
							
							// ＜＜　Translate and Zoom　＞＞
							int stateX = ((IPCamViewRTSP)mIPCamView).getOldDisplayXY()[0];
							int stateY = ((IPCamViewRTSP)mIPCamView).getOldDisplayXY()[1];
							int moveX = ((IPCamViewRTSP)mIPCamView).getVHScrollView().getScrollXY()[0];
							int moveY = ((IPCamViewRTSP)mIPCamView).getVHScrollView().getScrollXY()[1];

							final int defaultX = ((displW-displayedW)/2);
							final int defaultY = ((displH-displayedH)/2);

							// Map the focus point of the old size onto the new size (horizontal)
							int focX = moveX + w;
							int oldCenterX = stateX / 2;
							int newCenterX = displW / 2;
							int posX = Math.abs(oldCenterX - focX);
							// Reduces to posX*displW/stateX, e.g. stateX 1280, displW 2560, focX
							// 900: posX 260, offset 520, newCenterX 1280, focX < 1280 so posX 760
							// and scrollX 120.
							double offsetX = (double)posX / defaultW * ((double)displW / defaultW) / ((double)stateX / defaultW) * defaultW;
							if(focX < newCenterX)
								posX = (int)(newCenterX - offsetX);
							else if(focX > newCenterX)
								posX = (int)(newCenterX + offsetX);
							int scrollX = posX - w;

							// Map the focus point of the old size onto the new size (vertical)
							int focY = moveY + h;
							int oldCenterY = stateY / 2;
							int newCenterY = displH / 2;
							int posY = Math.abs(oldCenterY - focY);
							// Reduces to posY * displH / stateY, as the horizontal offset does.
							double offsetY = (double)posY / defaultW * ((double)displH / defaultW) / ((double)stateY / defaultW) * defaultW;
							if(focY < newCenterY)
								posY = (int)(newCenterY - offsetY);
							else if(focY > newCenterY)
								posY = (int)(newCenterY + offsetY);
							int scrollY = posY - h;

							// Keeps the viewport inside the enlarged image: scroll runs from 0 to
							// the enlarged size minus the default size.
							if(scrollX < 0) 									scrollX = 0;
							if(scrollX > (displW-defaultW))			scrollX = (displW-defaultW);
							if(scrollY < 0) 									scrollY = 0;
							if(scrollY > (displH-defaultH))			scrollY = (displH-defaultH);

							((IPCamViewRTSP)mIPCamView).setDisplayChange(displW, displH);
							((IPCamViewRTSP)mIPCamView).setScrollTo(scrollX, scrollY);

						} else if (mIPCamStreamMode == STREAM_MODE_MJPEG) {
							// Scales just above 1 snap to exactly 1 with the focus at the centre,
							// so a small pinch returns to the unzoomed picture with the buttons
							// shown.
							if(scale < 1.02f){
								scale = 1.0f;			//default size
								focusX = w;
								focusY = h;
								setPTZButtonVisible(true);
							}
							float MAX_SIZE = 3.0f;
							if(scale > MAX_SIZE) scale = MAX_SIZE;

							// ＜＜　Zoom Center　＞＞
							// keep the zoom center inside the zoomed image
							float marginX = (defaultW * scale - defaultW) / 2.0f;
							float marginY = (defaultH * scale - defaultH) / 2.0f;
							// E.g. defaultW 1280 at scale 2: w 640, marginX 640, so focusX is kept
							// within 0..1280.
							if(focusX > w + marginX)
								focusX = w + marginX;
							if(focusX < w - marginX)
								focusX = w - marginX;

							if(focusY > h + marginY)
								focusY = h + marginY;
							if(focusY < h - marginY)
								focusY = h - marginY;
							
							((IPCamViewMJPEG)mIPCamView).getVHScrollView().setScale(scale, focusX, focusY);
							
							// The order matters: move the centre to the origin, scale, then move
							// it to the focus point. At scale 1 with the focus at the centre this
							// is the identity.
							mMatrix.reset();
							mMatrix.postTranslate(-w, -h);
							mMatrix.postScale(scale, scale);
							mMatrix.postTranslate(focusX, focusY);

							((IPCamViewMJPEG)mIPCamView).setDisplayChange(mMatrix);
						}
					}
				}
			});
		}

		return _type;
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false leaves the event unconsumed, so the button's own touch handling still
		// runs.
		onPTZButtonAction(event, v);
		return false;
	}
	/**
	 * Empty hooks here; subclasses override them to drive PTZ moves, stop the controller and start
	 * the stream.
	 */
	protected void onPTZButtonAction(MotionEvent event, View v){};
	protected void iPCamControllerStop(){}
	protected void startStream(boolean enable){};
}
