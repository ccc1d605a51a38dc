/*
 * Feeds push messages straight into GCMIntentService.onHandleWork and checks what each one leads
 * to: an alert screen plus a notification, a toast while an app screen is in front, a stored
 * security mode shown on the home screen, a played sound or spoken text, or a firmware dialog. A
 * sid other than the registered station leads to nothing at all. Each test signs in the seed user
 * and registers station 0000000000ab at the hub's port before the service is built. The last test
 * enters through a broadcast instead, and checks that the receiver schedules a job rather than
 * starting a service.
 */
package com.teltevex.necon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.widget.TextView;

import com.teltevex.necon.setting.SettingLockMenuActivity;
import com.teltevex.watchcop.GCMIntentService;
import com.teltevex.watchcop.sensor.NSOKSensorAlertActivity;
import com.teltevex.watchcop.setting.SettingSecurityModeSound;
import com.teltevex.watchcop.views.NSOKToastPush;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

public class PushTest extends BackendTestBase {
	private GCMIntentService service;

	@Before
	public void stationAndService() {
		signIn();
		// Registers station 0000000000ab for user 1001 at the hub's local port; pushes carrying
		// this sid are acted on, and anotherStationsPushIsIgnored uses a different sid for
		// contrast.
		app.neconManager().set("1001", "0000000000ab", "Home", "127.0.0.1", hub.port(), "1", "0", "0", "0", "0", "on", "1", "", "", "Tester", "", "", "2");
		service = Robolectric.buildService(GCMIntentService.class).create().get();
	}

	/**
	 * Every push carries the same title, alert text and seid, so tests vary only action, sid, type
	 * and value; the alert text is what the alert screen shows and what text to speech later says.
	 */
	private void push(String action, String sid, String type, String value) {
		service.onHandleWork(new Intent().putExtra("action", action).putExtra("sid", sid).putExtra("type", type).putExtra("title", "Front door")
				.putExtra("alert", "The front door opened").putExtra("value", value).putExtra("seid", "s2"));
		// Idling after each message lets UI work that the service posted to the main thread run
		// before the asserts.
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void aSensorAlertOpensTheAlertScreenAndANotification() {
		push("1", "0000000000ab", "2", "on");
		// The push first sends a broadcast limited to the app's own package.
		assertEquals(app.getPackageName(), Shadows.shadowOf(app).getBroadcastIntents().get(0).getPackage());

		Intent alert = Shadows.shadowOf(app).getNextStartedActivity();
		// The check reads targetActivity rather than the intent's component, so it holds when the
		// started intent resolves through an alias of the alert activity.
		assertEquals(NSOKSensorAlertActivity.class.getName(), app.getPackageManager().resolveActivity(alert, 0).activityInfo.targetActivity);
		NSOKSensorAlertActivity screen = Robolectric.buildActivity(NSOKSensorAlertActivity.class, alert).setup().get();
		assertEquals("Front door", ((TextView) screen.findViewById(R.id.sensor_alert_title)).getText().toString());
		assertEquals("The front door opened", ((TextView) screen.findViewById(R.id.sensor_alert_text)).getText().toString());
		assertEquals(1, Shadows.shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
	}

	@Test
	public void anotherStationsPushIsIgnored() {
		push("1", "0000000000zz", "2", "on");

		assertNull(Shadows.shadowOf(app).getNextStartedActivity());
		assertEquals(0, Shadows.shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
	}

	@Test
	public void whileTheAppIsShownAPushIsAToast() {
		// With an app activity started, the same push that otherwise opens a screen and a
		// notification gives a toast and posts no notification.
		start(SettingLockMenuActivity.class);
		push("1", "0000000000ab", "2", "on");

		assertTrue(ShadowToast.shownToastCount() > 0);
		assertEquals(0, Shadows.shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
	}

	@Test
	public void aSecurityPushStoresTheModeAndReachesTheHome() throws Exception {
		// The backend's station record is set before each step so that it agrees with the mode the
		// home screen shows and with the push that follows.
		backend.station("1001", "0000000000ab").put("secu_mode", "on");
		com.teltevex.watchcop.MainActivity main = start(com.teltevex.watchcop.MainActivity.class);
		waitFor(() -> main.findViewById(R.id.home_security_state) != null
				&& main.getString(R.string.security_mode_on).equals(((TextView) main.findViewById(R.id.home_security_state)).getText().toString()));

		backend.station("1001", "0000000000ab").put("secu_mode", "off");
		// Action 2 with type off carries the new security mode; it is stored under secuMode plus
		// the station id and then reaches the home screen that is already shown.
		push("2", "0000000000ab", "off", "0");

		assertEquals("off", app.prefs().get("secuMode0000000000ab"));
		waitFor(() -> main.getString(R.string.security_mode_off).equals(((TextView) main.findViewById(R.id.home_security_state)).getText().toString()));
	}

	@Test
	public void aSecurityPushPlaysTheChosenSecurityModeSound() {
		// Every media source reports default media info, so the shadow player can prepare and play
		// without real audio.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		// MEDIA_PLAYER is static, so it is cleared; otherwise the assert below could read a player
		// another test left behind.
		NSOKToastPush.MEDIA_PLAYER = null; // the player that another test left
		SettingSecurityModeSound sound = Robolectric.buildActivity(SettingSecurityModeSound.class).setup().get();
		// Choosing the effect radio in the sound setting is what makes the security push below
		// play through NSOKToastPush.MEDIA_PLAYER.
		sound.findViewById(com.teltevex.watchcop.R.id.setting_necon_security_mode_effect_radio).performClick();

		push("2", "0000000000ab", "on", "0");
		assertTrue(NSOKToastPush.MEDIA_PLAYER.isPlaying());
	}

	@Test
	public void aSecurityPushInFrontSpeaksOnlyItsSoundAndPutsTheVolumeBack() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		NSOKToastPush.MEDIA_PLAYER = null; // the player that another test left
		java.lang.reflect.Field engine = NSOKToastPush.class.getDeclaredField("TTS_PLAYER");
		engine.setAccessible(true);
		// Clearing the static TTS_PLAYER makes this push create a new TextToSpeech engine, which
		// ShadowTextToSpeech then returns as the last instance.
		engine.set(null, null); // the first spoken alert
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		// Music volume starts at 5, so the test can see it raised to 15 while speaking and set
		// back to 5 afterwards.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		start(SettingLockMenuActivity.class);

		push("2", "0000000000ab", "on", "0");
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		// The engine's init is run by hand; by the time it succeeds the music stream is already at
		// 15, before the looper has played any speech.
		Shadows.shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		assertEquals(15, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		Shadows.shadowOf(Looper.getMainLooper()).idle();

		assertEquals("The front door opened", Shadows.shadowOf(tts).getLastSpokenText());
		assertTrue(ShadowToast.shownToastCount() > 0);
		// A null player after speaking shows that the push spoke its text without also playing the
		// chosen sound.
		assertNull(NSOKToastPush.MEDIA_PLAYER);
		assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void aFirmwarePushReachesTheVersionScreen() throws Exception {
		com.teltevex.watchcop.setting.SettingVersionInfoActivity version = start(com.teltevex.watchcop.setting.SettingVersionInfoActivity.class);
		// Action 6 is the firmware push; the version screen answers it with a dialog showing the
		// necon_upgrade text.
		push("6", "0000000000ab", "0", "0");

		waitForDialog(version.getString(R.string.necon_upgrade));
	}

	@Test
	public void theReceiverHandsThePushToThePushService() {
		// The broadcast imitates a delivered GCM message for this package, with action 3 as its
		// only extra.
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName()).setPackage(app.getPackageName())
				.putExtra("action", "3"));
		Shadows.shadowOf(Looper.getMainLooper()).idle();

		// Exactly one pending job, aimed at GCMIntentService, together with no started service,
		// shows the receiver hands work to the job scheduler.
		assertEquals(1, ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs().size());
		assertEquals(GCMIntentService.class.getName(), ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs().get(0).getService().getClassName());
		assertNull(Shadows.shadowOf(app).getNextStartedService());
	}
}
