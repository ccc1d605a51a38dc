/*
 * Shows a live camera screen. onCreate parses the camera from the IPCAM extra, creates a
 * controller for its commands, and puts an MJPEG view fragment and a remotes fragment into the
 * layout. Arrow touches from the zoom parent come back through onPTZButtonAction, where a press
 * starts a move and a release or cancel stops it; the other buttons go through onClick. The
 * controller is cleared in onDestroy, and the stop hook checks for null because onCreate can
 * finish the activity before the controller is made.
 */
package com.teltevex.necon.ipcam;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.teltevex.necon.R;
import com.teltevex.necon.remocon.Remocon;
import com.teltevex.necon.util.MLog;

import org.json.JSONObject;

/**
 * A camera's live view: its MJPEG picture with zoom, pan and tilt while an arrow is held, the
 * camera commands (preset, mirror, reverse, record, reboot), talk, and the station's remotes
 * below. Started with the camera of get_ipcam.php as the extra IPCAM.
 */
public class IPCamActivity extends IPCamDigitalZoom implements View.OnClickListener {
	/**
	 * Static, so one listener set before the activity starts serves every instance; onCreate calls
	 * it without a null check, so it has to be set first.
	 */
	private static OnSetCameraModelListener sModelListener;
	private IPCam mCam;
	private IPCamController mController;
	private boolean mMirror, mReverse;

	public interface OnSetCameraModelListener {
		void onCameraModel(String model);
	}

	public static void setModelListener(OnSetCameraModelListener listener) {
		sModelListener = listener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The zoom layer looks up the arrows as soon as its onCreate runs.
		setContentView(R.layout.ipcam_activity);
		super.onCreate(savedInstanceState);
		try {
			// A missing or malformed extra throws here and closes the activity before any view or
			// controller is set up.
			mCam = new IPCam(new JSONObject(getIntent().getStringExtra("IPCAM")));
		} catch (Exception e) {
			MLog.e(e);
			finish();
			return;
		}
		setTitle(mCam.getName());
		sModelListener.onCameraModel(mCam.getModel());
		mController = new IPCamController(mCam);
		mIPCamStreamMode = STREAM_MODE_MJPEG;
		mIPCamView = IPCamViewMJPEG.newInstance(mCam.getVideoURL());
		// commitNow attaches the fragment at once rather than on a later pass of the main thread.
		getSupportFragmentManager().beginTransaction().replace(R.id.ipcam_fragment_container, mIPCamView).commitNow();
		for (int id : new int[] { R.id.ipcam_preset_save, R.id.ipcam_preset_load, R.id.ipcam_mirror, R.id.ipcam_reverse, R.id.ipcam_record,
				R.id.ipcam_reboot, R.id.ipcam_talk })
			findViewById(id).setOnClickListener(this);
		// Sizes the picture for the starting orientation; onConfigurationChanged repeats this when
		// the orientation changes.
		displaySize(getResources().getConfiguration().orientation);
		refereshView();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		displaySize(newConfig.orientation);
	}

	/**
	 * Shows the station's remotes again below the picture.
	 */
	public void refereshView() {
		getSupportFragmentManager().beginTransaction().replace(R.id.ipcam_remocon_container, new Remocon()).commitAllowingStateLoss();
	}

	@Override
	protected void onPTZButtonAction(MotionEvent event, View v) {
		// Only the press picks a direction, and any release or cancel sends one stop, whichever
		// arrow it came from.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (v.getId() == R.id.ipcam_activity_up)
				mController.moveUp();
			else if (v.getId() == R.id.ipcam_activity_down)
				mController.moveDown();
			else if (v.getId() == R.id.ipcam_activity_left)
				mController.moveLeft();
			else if (v.getId() == R.id.ipcam_activity_right)
				mController.moveRight();
		} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			mController.moveStop();
		}
	}

	@Override
	protected void iPCamControllerStop() {
		if (mController != null)
			mController.moveStop();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.ipcam_preset_save) {
			// Both preset buttons use slot 1 only, so each save replaces the one position that
			// load brings back.
			mController.savePreset(1);
		} else if (id == R.id.ipcam_preset_load) {
			mController.loadPreset(1);
		} else if (id == R.id.ipcam_mirror) {
			// The mirror and reverse states are kept only in this activity and start false, so the
			// first tap always sends the "on" command whatever the camera's real state is.
			mMirror = !mMirror;
			if (mMirror)
				mController.setMirror();
			else
				mController.setUnMirror();
		} else if (id == R.id.ipcam_reverse) {
			mReverse = !mReverse;
			if (mReverse)
				mController.setReverse();
			else
				mController.setUnReverse();
		} else if (id == R.id.ipcam_record) {
			mController.startRecord();
		} else if (id == R.id.ipcam_reboot) {
			mController.reBoot();
		} else if (id == R.id.ipcam_talk) {
			// Talking is handled by a separate dialog given the camera's address, audio port and
			// model.
			new IPCamMicDialog(this, mCam.getIP(), mCam.getAudioPort(), mCam.getModel()).show();
		}
	}

	@Override
	protected void onDestroy() {
		if (mController != null)
			mController.clear();
		super.onDestroy();
	}
}
