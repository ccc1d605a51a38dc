/*
 * Exercises the camera list, the live view and manual camera setup against a local Camera server
 * whose ports are stored in the backend's station record. openCameraList signs in, opens the main
 * screen, waits until the hub has received EC|1, then switches to the camera menu and waits for
 * the single listed camera. openLiveView clicks that camera and waits for the first frame to be
 * drawn. Tests then check that PTZ and other commands reach the camera, the pinch zoom limits,
 * talk audio, and adding, renaming and deleting cameras through list dialogs.
 */
package com.teltevex.necon.ipcam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.teltevex.necon.BackendTestBase;
import com.teltevex.necon.R;
import com.teltevex.necon.setting.SettingManualIPCam;
import com.teltevex.watchcop.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import standin.Camera;

public class CameraTest extends BackendTestBase {
	private Camera camera;
	private MainActivity main;
	/**
	 * The controller is kept so that a test can push a configuration change into the live screen
	 * it built.
	 */
	private ActivityController<IPCamActivity> liveScreen;

	@Before
	public void addCamera() throws Exception {
		camera = new Camera("admin", "secret");
		// One camera, Porch, is stored on station 0000000000ab with the local server's two ports
		// and the same credentials the server was created with.
		backend.station("1001", "0000000000ab").put("ipcams", new JSONArray().put(new JSONObject().put("cam_id", "c1").put("name", "Porch")
				.put("ip", "127.0.0.1").put("port", camera.port()).put("audio_port", camera.talkPort()).put("model", "1").put("user", "admin").put("pwd", "secret")));
	}

	@After
	public void stopCamera() throws Exception {
		camera.stop();
	}

	private ListView openCameraList() throws Exception {
		backend.removeSensor("1001", "0000000000ab", "s3");
		signIn();
		app.mFirstNeconHome = false;
		main = start(MainActivity.class);
		// The menu is switched only after the hub has received EC|1 from the app, so the list is
		// not requested too early.
		waitFor(() -> hub.received.contains("EC|1"));
		main.displayView(MainActivity.MENU_NECONCAM);
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) main.findViewById(R.id.ipcam_list);
		waitFor(() -> list.getAdapter().getCount() == 1);
		return list;
	}

	private IPCamActivity openLiveView() throws Exception {
		ListView list = openCameraList();
		list.performItemClick(null, 0, 0);
		Intent started = waitForStarted(main);
		liveScreen = Robolectric.buildActivity(IPCamActivity.class, started).setup();
		IPCamActivity live = liveScreen.get();
		// The picture is the first child of the live view's scroll view; a non-null drawable means
		// at least one frame has been drawn.
		ImageView picture = (ImageView) ((IPCamViewMJPEG) live.mIPCamView).getVHScrollView().getChildAt(0);
		waitFor(() -> picture.getDrawable() != null);
		return live;
	}

	/**
	 * Builds a touch event from consecutive x, y pairs, pointer i getting id i; for example 150,
	 * 200, 170, 200 gives two pointers at (150, 200) and (170, 200). A trailing odd value is
	 * dropped, since n is xy.length / 2.
	 */
	private static MotionEvent event(long down, int action, float... xy) {
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		// The event time is now while the down time comes from the caller; x and y precision are 1
		// and every other field is 0.
		return MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, n, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void theLiveViewShowsTheCamerasStreamAndSendsItsCommands() throws Exception {
		IPCamActivity live = openLiveView();
		View up = live.findViewById(R.id.ipcam_activity_up);
		// The up arrow sends its PTZ command on press down, so the test waits for the camera to
		// log it before releasing.
		live.onTouch(up, event(0, MotionEvent.ACTION_DOWN, 1, 1));
		waitFor(() -> camera.commands.contains("ptz_ctrl.cgi?dir=up"));
		live.onTouch(up, event(0, MotionEvent.ACTION_UP, 1, 1));

		// Mirror is clicked twice to check that it toggles, matching mirror=1 then mirror=0 in the
		// expected list.
		int[] buttons = { R.id.ipcam_preset_save, R.id.ipcam_preset_load, R.id.ipcam_mirror, R.id.ipcam_mirror, R.id.ipcam_reverse, R.id.ipcam_record,
				R.id.ipcam_reboot };
		for (int id : buttons)
			live.findViewById(id).performClick();
		for (String command : new String[] { "preset.cgi?act=save&no=1", "preset.cgi?act=load&no=1", "set_image.cgi?mirror=1", "set_image.cgi?mirror=0",
				"set_image.cgi?flip=1", "record.cgi", "reboot.cgi" })
			try {
				waitFor(() -> camera.commands.contains(command));
			} catch (AssertionError e) {
				// Replaces the bare timeout with the missing command and every command the camera
				// did receive.
				throw new AssertionError(command + " not in " + camera.commands);
			}
	}

	@Test
	public void aPinchZoomsOnlyTheTurnedViewAndWithinThreeTimes() throws Exception {
		IPCamActivity live = openLiveView();
		VHScrollView frame = ((IPCamViewMJPEG) live.mIPCamView).getVHScrollView();
		ImageView picture = (ImageView) frame.getChildAt(0);
		long down = SystemClock.uptimeMillis();
		// Each row holds two finger x, y pairs on y = 200; the gap between fingers grows from 20
		// to 120, 320 and 1120.
		float[][] pinch = { { 150, 200, 170, 200 }, { 100, 200, 220, 200 }, { 0, 200, 320, 200 }, { -400, 200, 720, 200 } };

		frame.onTouchEvent(event(down, MotionEvent.ACTION_DOWN, 150, 200));
		// The second finger joins, with pointer index 1 packed into the action's pointer-index
		// bits.
		frame.onTouchEvent(event(down, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), pinch[0]));
		frame.onTouchEvent(event(down, MotionEvent.ACTION_MOVE, pinch[1]));
		// In portrait the pinch leaves the picture at scale 1.
		assertEquals(1f, picture.getScaleX(), 0.001f);

		// The qualifier switch plus configurationChange rotates the live screen to landscape;
		// idling for a second lets delayed main-thread work run.
		RuntimeEnvironment.setQualifiers("+land");
		liveScreen.configurationChange();
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(Configuration.ORIENTATION_LANDSCAPE, live.getResources().getConfiguration().orientation);
		for (float[] step : pinch)
			frame.onTouchEvent(event(down, MotionEvent.ACTION_MOVE, step));
		assertTrue(picture.getScaleX() > 1f);
		// The last step spreads the fingers to 56 times their starting gap (1120 / 20), yet the
		// scale stops at 3.
		assertEquals(3f, picture.getScaleX(), 0.001f);
	}

	@Test
	public void talkSendsG711AudioToTheCamera() throws Exception {
		IPCamActivity live = openLiveView();
		live.findViewById(R.id.ipcam_talk).performClick();
		// The reads below need bytes 8 and 92 to exist, which they do once more than 808 bytes
		// have arrived.
		waitFor(() -> camera.talked.size() > 84 + 724);
		byte[] talked;
		synchronized (camera.talked) {
			talked = camera.talked.toByteArray();
		}
		assertEquals(0x12, talked[8]);
		assertEquals(0x11, talked[84 + 8]);
		// Cancel closes the mic dialog that talk opened.
		ShadowDialog.getLatestDialog().findViewById(R.id.ipcam_mic_dialog_cancel).performClick();
	}

	@Test
	public void aCameraIsAddedByHandRenamedAndDeleted() throws Exception {
		openCameraList();
		SettingManualIPCam manual = start(SettingManualIPCam.class);
		int[] fields = { R.id.manual_ipcam_name, R.id.manual_ipcam_ip, R.id.manual_ipcam_port, R.id.manual_ipcam_user, R.id.manual_ipcam_password,
				R.id.manual_ipcam_model, R.id.manual_ipcam_audio_port };
		// The new camera is model 3 but points at the same local server, so its talk shows up in
		// camera.talked just as for Porch.
		String[] values = { "Yard", "127.0.0.1", String.valueOf(camera.port()), "admin", "secret", "3", String.valueOf(camera.talkPort()) };
		for (int i = 0; i < fields.length; i++)
			((EditText) manual.findViewById(fields[i])).setText(values[i]);
		manual.findViewById(R.id.manual_ipcam_ok).performClick();
		// Once the form finishes, switching to the camera menu again reloads the list.
		waitFor(manual::isFinishing);
		main.displayView(MainActivity.MENU_NECONCAM);
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) main.findViewById(R.id.ipcam_list);
		// The new camera is the second item, after Porch.
		waitFor(() -> list.getAdapter().getCount() == 2 && "Yard".equals(list.getAdapter().getItem(1)));
		list.performItemClick(null, 1, 1);
		IPCamActivity live = Robolectric.buildActivity(IPCamActivity.class, waitForStarted(main)).setup().get();
		live.findViewById(R.id.ipcam_talk).performClick();
		waitFor(() -> camera.talked.size() > 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.ipcam_mic_dialog_cancel).performClick();

		// Long-pressing item 1 opens a list dialog; its first entry leads to a name field, and OK
		// renames the camera to Garden.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_common_list)).performItemClick(null, 0, 0);
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_common_edittext)).setText("Garden");
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_common_ok).performClick();
		waitFor(() -> "Garden".equals(list.getAdapter().getItem(1)));

		// Long-pressing Porch and picking the second entry deletes it, leaving Garden as the
		// backend's only camera, at index 0.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_common_list)).performItemClick(null, 1, 1);
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals("Garden", backend.station("1001", "0000000000ab").getJSONArray("ipcams").getJSONObject(0).getString("name"));
	}
}
