/*
 * Covers the settings page of MainActivity and the screens it opens, against the backend and hub
 * objects from the base class. Before each test the app is signed in and the main screen is open
 * on MENU_SETTING. station holds the first user's first station from the backend, so server-side
 * changes can be read from it. opens reports which screen a row starts, and the tests go on to
 * push and location settings in the guide, alert sound, web pages, the station upgrade, members,
 * customer mapping, and the lock PIN at settings, login and home.
 */
package com.teltevex.necon.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.teltevex.necon.BackendTestBase;
import com.teltevex.necon.R;
import com.teltevex.necon.views.ComponentButtonStyle1;
import com.teltevex.watchcop.MainActivity;
import com.teltevex.watchcop.setting.NSOKUserMappingActivity;
import com.teltevex.watchcop.setting.SettingIntrusionDetectSound;
import com.teltevex.watchcop.setting.SettingIntrusionRepeaType;
import com.teltevex.watchcop.views.NSOKToastPush;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

public class SettingsTest extends BackendTestBase {
	private MainActivity main;
	/**
	 * Tests read push, secu_mode, fw_version and cust_id from it after acting, and set secu_mode
	 * in it directly.
	 */
	private JSONObject station;

	@Before
	public void openSettings() throws Exception {
		signIn();
		// Set before the main screen is created.
		app.mFirstNeconHome = false;
		station = backend.users().getJSONObject(0).getJSONArray("stations").getJSONObject(0);
		main = start(MainActivity.class);
		waitFor(() -> hub.received.contains("EC|1"));
		main.displayView(MainActivity.MENU_SETTING);
		// Runs the work queued by the menu switch so the setting rows exist.
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Clears earlier started intents first, so the one returned is what this row started; the
	 * result is the class name, followed by a space and the URL extra when the intent has one.
	 */
	private String opens(int row) throws Exception {
		Shadows.shadowOf(main).clearNextStartedActivities();
		main.findViewById(row).performClick();
		waitFor(() -> Shadows.shadowOf(main).peekNextStartedActivity() != null);
		Intent next = Shadows.shadowOf(main).getNextStartedActivity();
		return next.getComponent().getClassName() + (next.hasExtra("URL") ? " " + next.getStringExtra("URL") : "");
	}

	@Test
	public void eachRowOpensItsScreen() throws Exception {
		// With no lock PIN stored, the password row shows OFF.
		assertEquals("OFF", ((TextView) main.findViewById(R.id.setting_item_password).findViewById(R.id.component_button_value)).getText().toString());
		String url = backend.url();
		// Web rows load backend pages with the default locale's language, for example
		// faq.php?lang=en under English.
		String lang = java.util.Locale.getDefault().getLanguage();
		// Several screens are expected by class names held in string resources rather than by
		// class.
		assertEquals(main.getString(R.string.activity_setting_account_sms), opens(R.id.setting_item_account));
		assertEquals(SettingLockMenuActivity.class.getName(), opens(R.id.setting_item_password));
		assertEquals(main.getString(R.string.activity_setting_guide), opens(R.id.setting_item_necon_guide));
		assertEquals(main.getString(R.string.activity_setting_memver_view), opens(R.id.setting_item_group_show));
		assertEquals(main.getString(R.string.activity_setting_memver_invite), opens(R.id.setting_item_group_invite));
		assertEquals(SettingNotificationWidget.class.getName(), opens(R.id.setting_item_notification_widget));
		assertEquals(main.getString(R.string.activity_setting_Version_Info), opens(R.id.setting_item_cs_version));
		assertEquals(SettingWebViewActivity.class.getName() + " " + url + "notice.php?lang=" + lang, opens(R.id.setting_item_cs_notice));
		assertEquals(SettingWebViewActivity.class.getName() + " " + url + "faq.php?lang=" + lang, opens(R.id.setting_item_cs_help));
		assertEquals(SettingWebViewActivity.class.getName() + " " + url + "policy/service.html?lang=" + lang, opens(R.id.setting_item_cs_term));
		assertEquals(SettingWebViewActivity.class.getName() + " " + url + "policy/privacy.html?lang=" + lang, opens(R.id.setting_item_cs_policy));
		assertEquals(SettingManualIPCam.class.getName(), opens(R.id.setting_item_manually_install_ipcam));
	}

	@Test
	public void theGuideSetsPushAndTheSecurityMap() throws Exception {
		// Location permission is granted before the guide opens.
		Shadows.shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
		com.teltevex.watchcop.setting.SettingNeconGuideActivity guide = start(com.teltevex.watchcop.setting.SettingNeconGuideActivity.class);
		CheckBox push = (CheckBox) guide.findViewById(R.id.setting_necon_guide_push);
		waitFor(push::isChecked);
		// Unchecking push asks for confirmation; after OK the station's push must become "0".
		push.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_common_ok).performClick();
		waitFor(() -> "0".equals(station.optString("push")));

		((CheckBox) guide.findViewById(R.id.setting_necon_guide_security_mode_watchcop)).setChecked(true);
		// Checking the watchcop mode starts the map screen; its intent is taken and the screen
		// built from it.
		Intent mapRequest = Shadows.shadowOf(guide).getNextStartedActivity();
		SettingNeconGuideSecurityMapActivity map = Robolectric.buildActivity(SettingNeconGuideSecurityMapActivity.class, mapRequest).setup().get();
		((EditText) map.findViewById(R.id.security_map_place)).setText("city hall");
		// Searching "city hall" must give one result; picking it sets the map's result, which is
		// handed to the guide as if the map had returned.
		map.findViewById(R.id.security_map_search).performClick();
		ListView places = (ListView) map.findViewById(R.id.security_map_results);
		waitFor(() -> places.getAdapter().getCount() == 1);
		places.performItemClick(null, 0, 0);
		Shadows.shadowOf(guide).receiveResult(mapRequest, Shadows.shadowOf(map).getResultCode(), Shadows.shadowOf(map).getResultIntent());

		// The guide flag and the place name are kept in prefs under keys ending with the station
		// id.
		assertTrue(app.prefs().get("necon_guide_0000000000ab", false));
		assertEquals("Seoul City Hall", app.prefs().get("necon_location_name0000000000ab"));

		// With secu_mode off, a GUIDE broadcast saying the phone left the area must turn it back
		// on.
		station.put("secu_mode", "off");
		app.sendBroadcast(new Intent(app.getPackageName() + ".GUIDE").putExtra("UID", "1001").putExtra("SID", "0000000000ab")
				.putExtra(LocationManager.KEY_PROXIMITY_ENTERING, false));
		waitFor(() -> "on".equals(station.getString("secu_mode")));

		((CheckBox) guide.findViewById(R.id.setting_necon_guide_security_mode_watchcop)).setChecked(false);
		// After the mode is unchecked, an entering broadcast must change nothing; an absence of
		// change can't be waited for, so the test runs the looper, sleeps 500 ms and checks
		// secu_mode is still on.
		app.sendBroadcast(new Intent(app.getPackageName() + ".GUIDE").putExtra("UID", "1001").putExtra("SID", "0000000000ab")
				.putExtra(LocationManager.KEY_PROXIMITY_ENTERING, true));
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(500);
		assertEquals("on", station.getString("secu_mode"));
	}

	@Test
	public void theSoundScreensChoiceIsWhatTheAlertPlaysAndRepeats() throws Exception {
		// ShadowMediaPlayer needs media info for each data source; this gives every source an
		// empty MediaInfo so any sound can be set.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		SettingIntrusionDetectSound sound = start(SettingIntrusionDetectSound.class);
		sound.findViewById(com.teltevex.watchcop.R.id.setting_necon_intrusion_detection_effect_siren).performClick();
		// Choosing siren stores 2 under INTRUSION_DETECTION_SOUND; the long repeat type is chosen
		// next.
		assertEquals(2, app.prefs().get("INTRUSION_DETECTION_SOUND", 0));
		SettingIntrusionRepeaType repeat = start(SettingIntrusionRepeaType.class);
		repeat.findViewById(com.teltevex.watchcop.R.id.setting_necon_guide_intrusion_repeat_type_long).performClick();

		// Showing an alert must start the shared player and, with the long repeat type, loop it.
		NSOKToastPush.show(app, R.drawable.c_notice_door, "Alert", "Front door opened", "0000000000ab", "s2");
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		assertTrue(NSOKToastPush.MEDIA_PLAYER.isPlaying());
		assertTrue(NSOKToastPush.MEDIA_PLAYER.isLooping());
	}

	@Test
	public void theHelpPageLoadsFromTheServer() throws Exception {
		// The help row starts the web screen; the URL its WebView last loaded is fetched over real
		// HTTP from the backend.
		Shadows.shadowOf(main).clearNextStartedActivities();
		main.findViewById(R.id.setting_item_cs_help).performClick();
		SettingWebViewActivity help = Robolectric.buildActivity(SettingWebViewActivity.class, waitForStarted(main)).setup().get();
		java.net.URLConnection page = new java.net.URL(Shadows.shadowOf((android.webkit.WebView) help.findViewById(R.id.setting_webview)).getLastLoadedUrl()).openConnection();
		assertTrue(page.getContentType().startsWith("text/html"));
		// The \A delimiter makes Scanner return the whole body as one token, which must contain
		// the faq heading.
		assertTrue(new java.util.Scanner(page.getInputStream(), "UTF-8").useDelimiter("\\A").next().contains("<h3>faq</h3>"));
	}

	@Test
	public void theVersionScreenUpgradesTheStationThroughTheHub() throws Exception {
		com.teltevex.watchcop.setting.SettingVersionInfoActivity version = start(com.teltevex.watchcop.setting.SettingVersionInfoActivity.class);
		// The test waits for the upgrade button to be enabled; the station must show version
		// 1.3.0.
		waitFor(() -> version.findViewById(R.id.version_upgrade).isEnabled());
		assertEquals("1.3.0", ((TextView) version.findViewById(R.id.version_station)).getText().toString());

		// Upgrading must send the hub "FU|1001", show the necon_upgrade dialog and leave the
		// backend's fw_version at 1.4.2.
		version.findViewById(R.id.version_upgrade).performClick();
		waitFor(() -> hub.received.contains("FU|1001"));
		waitForDialog(version.getString(R.string.necon_upgrade));
		assertEquals("1.4.2", station.getString("fw_version"));
	}

	@Test
	public void membersAreListedInvitedAndRemoved() throws Exception {
		SettingMemberInviteActivity invite = start(SettingMemberInviteActivity.class);
		((EditText) invite.findViewById(R.id.member_invite_email)).setText("newuser1");
		// The invitee is added to the backend just before sending; the typed text is the part of
		// that user's email before the @.
		backend.users().put(new JSONObject().put("uid", "2001").put("email", "newuser1@necon.com").put("name", "Guest").put("stations", new org.json.JSONArray()));
		invite.findViewById(R.id.member_invite_ok).performClick();
		waitForDialog(invite.getString(R.string.member_invited));

		SettingMemberViewActivity view = start(SettingMemberViewActivity.class);
		ListView members = (ListView) view.findViewById(R.id.history_list);
		// The list then has two members; removing the second after confirming leaves one, and user
		// 2001 no longer has the station.
		waitFor(() -> members.getAdapter().getCount() == 2);
		members.performItemClick(null, 1, 1);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_common_ok).performClick();
		waitFor(() -> members.getAdapter().getCount() == 1);
		assertEquals(null, backend.station("2001", "0000000000ab"));
	}

	@Test
	public void theEngineerMapsACustomerBehindThePassword() throws Exception {
		// The user mapping row asks for a password first; a wrong one starts no screen.
		main.findViewById(com.teltevex.watchcop.R.id.nsok_setting_item_user_mapping).performClick();
		Dialog password = ShadowDialog.getLatestDialog();
		((EditText) password.findViewById(R.id.dialog_common_edittext)).setText("not the password");
		password.findViewById(R.id.dialog_common_ok).performClick();
		assertEquals(null, Shadows.shadowOf(main).getNextStartedActivity());

		// The mapping screen is then opened directly, and the entered customer id must be stored
		// as the station's cust_id.
		NSOKUserMappingActivity mapping = start(NSOKUserMappingActivity.class);
		((EditText) mapping.findViewById(com.teltevex.watchcop.R.id.nsok_setting_user_mapping_et)).setText("C-77");
		mapping.findViewById(com.teltevex.watchcop.R.id.nsok_setting_user_mapping_ok).performClick();
		waitForDialog(mapping.getString(com.teltevex.watchcop.R.string.nsok_discernment_success));
		assertEquals("C-77", station.getString("cust_id"));
	}

	@Test
	public void thePasswordLockMenuTurnsTheLockOnAndOff() throws Exception {
		SettingLockMenuActivity menu = start(SettingLockMenuActivity.class);
		// With no PIN stored, switching the lock on starts SettingLockActivity in MODE_SET.
		menu.findViewById(R.id.setting_lock_pw_on).performClick();
		Intent set = Shadows.shadowOf(menu).getNextStartedActivity();
		assertEquals(SettingLockActivity.MODE_SET, set.getIntExtra("MODE", -1));

		// With a stored PIN the box starts checked; one click clears the stored PIN and unchecks
		// it.
		app.prefs().put("lock_password", "1234");
		SettingLockMenuActivity again = start(SettingLockMenuActivity.class);
		assertTrue(((CheckBox) again.findViewById(R.id.setting_lock_pw_on)).isChecked());
		again.findViewById(R.id.setting_lock_pw_on).performClick();
		assertEquals("", app.prefs().get("lock_password"));
		assertFalse(((CheckBox) again.findViewById(R.id.setting_lock_pw_on)).isChecked());
	}

	/** Taps the digits on the lock pad. */
	private static void enter(SettingLockActivity pad, String digits) {
		// Each character picks the view named "setting_lock_" plus that character, looked up by
		// resource name; "12" taps setting_lock_1 then setting_lock_2.
		for (char digit : digits.toCharArray())
			pad.findViewById(pad.getResources().getIdentifier("setting_lock_" + digit, "id", pad.getPackageName())).performClick();
	}

	@Test
	public void thePinSetInSettingsGuardsTheLoginAndThreeWrongOnesCloseTheHome() throws Exception {
		Shadows.shadowOf(main).clearNextStartedActivities();
		// The password row starts the lock menu, and switching the lock on starts the pad in set
		// mode.
		main.findViewById(R.id.setting_item_password).performClick();
		Intent menuIntent = waitForStarted(main);
		SettingLockMenuActivity menu = Robolectric.buildActivity(SettingLockMenuActivity.class, menuIntent).setup().get();
		menu.findViewById(R.id.setting_lock_pw_on).performClick();
		SettingLockActivity set = Robolectric.buildActivity(SettingLockActivity.class, Shadows.shadowOf(menu).getNextStartedActivity()).setup().get();
		// Eight digits are 1234 entered and then repeated, after which the set pad must have
		// finished.
		enter(set, "12341234");
		assertTrue(set.isFinishing());
		// With a PIN set, the same row first starts the pad; its result after 1234 is passed back,
		// and only then is the lock menu started.
		main.findViewById(R.id.setting_item_password).performClick();
		Intent asked = waitForStarted(main);
		SettingLockActivity again = Robolectric.buildActivity(SettingLockActivity.class, asked).setup().get();
		enter(again, "1234");
		Shadows.shadowOf(main).receiveResult(asked, Shadows.shadowOf(again).getResultCode(), null);
		assertEquals(SettingLockMenuActivity.class.getName(), waitForStarted(main).getComponent().getClassName());

		// At login the pad starts first; a cancelled result starts nothing, and the right PIN
		// leads to the screen named by activity_main.
		com.teltevex.necon.login.LoginActivity login = start(com.teltevex.necon.login.LoginActivity.class);
		Intent check = waitForStarted(login);
		assertEquals(SettingLockActivity.class.getName(), check.getComponent().getClassName());
		Shadows.shadowOf(login).receiveResult(check, android.app.Activity.RESULT_CANCELED, null);
		assertNull(Shadows.shadowOf(login).getNextStartedActivity());
		SettingLockActivity pad = Robolectric.buildActivity(SettingLockActivity.class, check).setup().get();
		enter(pad, "1234");
		Shadows.shadowOf(login).receiveResult(check, Shadows.shadowOf(pad).getResultCode(), null);
		assertEquals(login.getString(R.string.activity_main), waitForStarted(login).getComponent().getClassName());

		// Opening home with ACTION_MOVE_HOME also asks for the PIN.
		MainActivity home = Robolectric.buildActivity(MainActivity.class,
				new Intent(app, MainActivity.class).putExtra(MainActivity.ACTION_MODE, MainActivity.ACTION_MOVE_HOME)).setup().get();
		Intent guard = waitForStarted(home);
		SettingLockActivity wrong = Robolectric.buildActivity(SettingLockActivity.class, guard).setup().get();
		// Each wrong "0000" opens a dialog, which is dismissed; three attempts are made.
		for (int attempt = 0; attempt < 3; attempt++) {
			enter(wrong, "0000");
			ShadowDialog.getLatestDialog().findViewById(R.id.dialog_common_ok).performClick();
		}
		// Home keeps running until the pad's result is delivered, and finishes after receiving it.
		assertFalse(home.isFinishing());
		Shadows.shadowOf(home).receiveResult(guard, Shadows.shadowOf(wrong).getResultCode(), null);
		assertTrue(home.isFinishing());
	}
}
