/*
 * Tests the account settings screens against the backend object from the base class. Before each
 * test the backend's first user is held in user and the app is signed in as that user. Edits made
 * through the screens are then read from that JSON object, and tests also change it before a
 * screen opens. The tests cover renaming, logout to login or intro, changing the phone by text
 * message or after an identity check, changing the password, and withdrawal with a right or wrong
 * password.
 */
package com.teltevex.necon.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Looper;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.teltevex.necon.BackendTestBase;
import com.teltevex.necon.IntroActivity;
import com.teltevex.necon.R;
import com.teltevex.necon.join.AuthWebviewActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Shadows;

public class AccountTest extends BackendTestBase {
	/**
	 * Tests remove user_code from it before opening a screen and read name, pnum and pass from it
	 * afterwards.
	 */
	private JSONObject user;

	@Before
	public void signedIn() throws Exception {
		user = backend.users().getJSONObject(0);
		signIn();
	}

	@Test
	public void nameChangeReachesTheServerAndLogoutReturnsToLogin() throws Exception {
		final SettingAccountActivity account = start(SettingAccountActivity.class);
		((EditText) account.findViewById(R.id.setting_account_name)).setText("Renamed");
		// The back press must save the name to both the backend and prefs and finish the screen;
		// pnum stays at its signed-in value.
		account.onBackPressed();
		waitFor(account::isFinishing);
		assertEquals("Renamed", user.getString("name"));
		assertEquals("Renamed", app.prefs().get("name"));
		assertEquals("01012345678", app.prefs().get("pnum"));

		SettingAccountActivity again = start(SettingAccountActivity.class);
		again.findViewById(R.id.setting_account_logout).performClick();
		// Logout must start the screen whose class name the activity_login string holds, clear uid
		// and turn auto_login off.
		assertEquals(again.getString(R.string.activity_login), waitForStarted(again).getComponent().getClassName());
		assertEquals("", app.prefs().get("uid"));
		assertFalse(app.prefs().get("auto_login", false));

		// With the backend stopped before the back press, the screen must still finish.
		SettingAccountActivity offline = start(SettingAccountActivity.class);
		((EditText) offline.findViewById(R.id.setting_account_name)).setText("Offline");
		backend.stop();
		offline.onBackPressed();
		waitFor(offline::isFinishing);
	}

	@Test
	public void smsAccountLogsOutToTheIntro() throws Exception {
		SettingAccountSMSActivity account = start(SettingAccountSMSActivity.class);
		account.findViewById(R.id.setting_account_logout).performClick();

		// The text-message account screen logs out to IntroActivity instead of login.
		assertEquals(IntroActivity.class.getName(), waitForStarted(account).getComponent().getClassName());
		assertEquals("", app.prefs().get("uid"));
	}

	@Test
	public void anEmailUserChangesThePhoneByTextMessage() throws Exception {
		// The user has no user_code when this screen loads.
		user.remove("user_code");
		final SettingAccountSMSActivity account = start(SettingAccountSMSActivity.class);
		// The two looper runs around a 300 ms pause let the screen's loading finish before the
		// phone button is tapped.
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(300);
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		account.findViewById(R.id.setting_account_phonenum).performClick();

		Dialog sms = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		((EditText) sms.findViewById(R.id.dialog_sms_phone)).setText("01077778888");
		// Requesting a code must put one message in the backend outbox; it starts with the phone
		// and ": ", and the rest is typed back as the code.
		sms.findViewById(R.id.dialog_sms_request).performClick();
		waitFor(() -> !backend.outbox.isEmpty());
		// Runs the request's queued UI work before the code field is used.
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		((EditText) sms.findViewById(R.id.dialog_sms_code)).setText(backend.outbox.get(0).substring("01077778888: ".length()));
		sms.findViewById(R.id.dialog_common_ok).performClick();

		// The button must show the new number at once; the backend is checked only after the back
		// press finishes the screen.
		assertEquals("01077778888", ((Button) account.findViewById(R.id.setting_account_phonenum)).getText().toString());
		account.onBackPressed();
		waitFor(account::isFinishing);
		assertEquals("01077778888", user.getString("pnum"));
	}

	@Test
	public void passwordChangeNeedsTheCurrentOneAndTheNewOneLogsIn() throws Exception {
		final SettingPWChangeActivity change = start(SettingPWChangeActivity.class);
		((EditText) change.findViewById(R.id.setting_account_check_pw_et)).setText("wrong123");
		// A wrong current password must open the refusal dialog, which is dismissed.
		change.findViewById(R.id.setting_account_check_pw_btn).performClick();
		waitForDialog("비밀번호가 올바르지 않습니다.").dismiss();

		((EditText) change.findViewById(R.id.setting_account_check_pw_et)).setText("test1234");
		// The same button first checks "test1234", then, after the looper runs, takes the new
		// password typed twice.
		change.findViewById(R.id.setting_account_check_pw_btn).performClick();
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		((EditText) change.findViewById(R.id.setting_account_set_pw_et1)).setText("newpass9");
		((EditText) change.findViewById(R.id.setting_account_set_pw_et2)).setText("newpass9");
		change.findViewById(R.id.setting_account_check_pw_btn).performClick();

		// After the screen finishes, the backend's pass and the prefs' pw must both be "newpass9".
		waitFor(change::isFinishing);
		assertEquals("newpass9", user.getString("pass"));
		assertEquals("newpass9", app.prefs().get("pw"));
	}

	@Test
	public void aVerifiedUserChangesThePhoneAfterTheIdentityCheck() throws Exception {
		final SettingAccountNumberActivity number = start(SettingAccountNumberActivity.class);
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		// The phone option is chosen before the identity check, whose phone number becomes the new
		// one.
		number.findViewById(R.id.rbtn_phone_auth).performClick();
		passIdentityCheck(number, "Tester", "19800101", "01022223333");

		EditText phone = (EditText) number.findViewById(R.id.et_phone);
		// The phone field is disabled after the check; complete must store the checked number in
		// the backend and prefs.
		assertFalse(phone.isEnabled());
		number.findViewById(R.id.btn_complete).performClick();

		waitFor(() -> "01022223333".equals(user.optString("pnum")));
		waitFor(() -> "01022223333".equals(app.prefs().get("pnum")));
	}

	@Test
	public void withdrawalAfterTheIdentityCheckRemovesTheUser() throws Exception {
		final SettingAccountWithdrawalActivity withdraw = start(SettingAccountWithdrawalActivity.class);
		((CheckBox) withdraw.findViewById(R.id.setting_account_withdrwal_cb)).setChecked(true);
		// After agreeing and pressing OK, a dialog asks for the current password.
		withdraw.findViewById(R.id.setting_account_withdrawal_ok).performClick();
		Dialog password = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		((EditText) password.findViewById(R.id.dialog_common_edittext)).setText("test1234");
		password.findViewById(R.id.dialog_common_ok).performClick();

		// A correct password must start AuthWebviewActivity; peekStarted leaves that intent in the
		// queue.
		assertEquals(AuthWebviewActivity.class.getName(), peekStarted(withdraw));
		passIdentityCheck(withdraw, "Tester", "19800101", "01012345678");

		// Confirming the completion dialog must leave the backend with no users and uid cleared.
		waitForDialog("탈퇴가 완료되었습니다.").findViewById(R.id.dialog_common_ok).performClick();
		assertEquals(0, backend.users().length());
		assertEquals("", app.prefs().get("uid"));
	}

	@Test
	public void withdrawalWithAWrongPasswordIsRefused() throws Exception {
		// As above, the user has no user_code; a wrong password shows the_password_is_incorrect
		// and keeps both the backend user and the stored uid.
		user.remove("user_code");
		SettingAccountWithdrawalActivity withdraw = start(SettingAccountWithdrawalActivity.class);
		((CheckBox) withdraw.findViewById(R.id.setting_account_withdrwal_cb)).setChecked(true);
		withdraw.findViewById(R.id.setting_account_withdrawal_ok).performClick();
		Dialog password = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		((EditText) password.findViewById(R.id.dialog_common_edittext)).setText("nottheone1");
		password.findViewById(R.id.dialog_common_ok).performClick();

		waitForDialog(withdraw.getString(R.string.the_password_is_incorrect));
		assertEquals(1, backend.users().length());
		assertTrue(app.prefs().get("uid").length() > 0);
	}

	/**
	 * Waits for a started activity and returns its class name without taking it off the queue,
	 * unlike getNextStartedActivity.
	 */
	private String peekStarted(android.app.Activity activity) throws Exception {
		waitFor(() -> Shadows.shadowOf(activity).peekNextStartedActivity() != null);
		return Shadows.shadowOf(activity).peekNextStartedActivity().getComponent().getClassName();
	}
}
