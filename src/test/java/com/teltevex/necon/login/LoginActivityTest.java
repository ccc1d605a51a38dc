/*
 * Drives the login screen against the backend's seed account tester1 with password test1234. login
 * fills in id and password and clicks without waiting; each test then waits for the main activity
 * to start or for a dialog. The tests cover a successful login that stores the user and device id,
 * refused logins, releasing a dormant account, the re-authentication wizard, auto login from
 * stored prefs, and opening the join wizard.
 */
package com.teltevex.necon.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.teltevex.necon.BackendTestBase;
import com.teltevex.necon.R;
import com.teltevex.necon.join.Join_Activity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

public class LoginActivityTest extends BackendTestBase {

	private LoginActivity login(String id, String pw) {
		LoginActivity login = start(LoginActivity.class);
		((EditText) login.findViewById(R.id.login_et_mail)).setText(id);
		((EditText) login.findViewById(R.id.login_et_pw)).setText(pw);
		login.findViewById(R.id.login_btn_login).performClick();
		return login;
	}

	@Test
	public void loginStoresTheUserAndOpensTheMainScreen() throws Exception {
		// The ampersand in the password checks that it reaches the backend as one value.
		backend.users().getJSONObject(0).put("pass", "test&1234");
		LoginActivity login = login("tester1", "test&1234");

		Intent main = waitForStarted(login);
		assertEquals(login.getString(R.string.activity_main), main.getComponent().getClassName());
		assertEquals("1001", app.prefs().get("uid"));
		assertEquals("tester1@necon.com", app.prefs().get("email"));
		assertEquals("tester1@necon.com", backend.users().getJSONObject(0).getString("email"));
		// After login the backend's device_id matches the udid stored in prefs.
		assertEquals(app.prefs().get("udid"), backend.users().getJSONObject(0).optString("device_id"));
	}

	@Test
	public void refusedLoginsShowTheirAlerts() throws Exception {
		LoginActivity login = login("tester1", "wrong1234");
		waitForDialog(login.getString(R.string.password_incorrect));

		// Changing bcid on the backend record makes the same valid credentials get refused as
		// unauthorized.
		backend.users().getJSONObject(0).put("bcid", "2002");
		login = login("tester1", "test1234");
		waitForDialog(login.getString(R.string.the_unauthorized_user_desc));

		// An empty id brings up input_email_address, and this last attempt starts no activity.
		login = login("", "test1234");
		waitForDialog(login.getString(R.string.input_email_address));
		assertNull(Shadows.shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void dormantAccountIsReleasedThenLogsIn() throws Exception {
		JSONObject user = backend.users().getJSONObject(0);
		// user_auth 3 marks the account dormant; confirming the dialog sets it back to 1 on the
		// backend, which the last assertion checks.
		user.put("user_auth", "3");
		LoginActivity login = login("tester1", "test1234");

		waitForDialog("휴면계정으로 전환된 상태입니다. 휴면상태를 해제하시겠습니까?").findViewById(R.id.dialog_common_ok).performClick();

		assertEquals(login.getString(R.string.activity_main), waitForStarted(login).getComponent().getClassName());
		assertEquals("1", user.getString("user_auth"));
	}

	@Test
	public void reAuthenticationIsAskedForRcode4() throws Exception {
		// The reauth flag makes the backend ask for re-authentication instead of letting the login
		// through.
		backend.users().getJSONObject(0).put("reauth", true);
		LoginActivity login = login("tester1", "test1234");

		waitForDialog("개인정보 처리방침 변경으로 인하여 재인증이 필요합니다.").findViewById(R.id.dialog_common_ok).performClick();

		Intent request = waitForStarted(login);
		assertEquals(JoinReAuthActivity.class.getName(), request.getComponent().getClassName());
		JoinReAuthActivity reAuth = Robolectric.buildActivity(JoinReAuthActivity.class, request).setup().get();
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		reAuth.findViewById(R.id.cb_all_agree).performClick();
		reAuth.findViewById(R.id.btn_next).performClick();
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		reAuth.findViewById(R.id.rbtn_phone_auth).performClick();
		// Passing the check with the seed user's details clears reauth on the backend and finishes
		// the wizard.
		passIdentityCheck(reAuth, "Tester", "19800101", "01012345678");

		waitFor(reAuth::isFinishing);
		assertFalse(backend.users().getJSONObject(0).getBoolean("reauth"));
		// The wizard's result is handed back by hand, and login refills the id and password fields
		// from it.
		Shadows.shadowOf(login).receiveResult(request, Shadows.shadowOf(reAuth).getResultCode(), Shadows.shadowOf(reAuth).getResultIntent());
		assertEquals("tester1", ((EditText) login.findViewById(R.id.login_et_mail)).getText().toString());
		assertEquals("test1234", ((EditText) login.findViewById(R.id.login_et_pw)).getText().toString());
	}

	@Test
	public void autoLoginLogsInAtOnce() throws Exception {
		// The email is stored with its domain, but the id field shows it without @necon.com.
		app.prefs().put("email", "tester1@necon.com");
		app.prefs().put("pw", "test1234");
		app.prefs().put("auto_login", true);

		LoginActivity login = start(LoginActivity.class);

		assertEquals("tester1", ((EditText) login.findViewById(R.id.login_et_mail)).getText().toString());
		assertEquals(login.getString(R.string.activity_main), waitForStarted(login).getComponent().getClassName());
	}

	@Test
	public void joinButtonOpensTheWizardForCountryCode82() throws Exception {
		LoginActivity login = start(LoginActivity.class);
		login.findViewById(R.id.login_btn_join).performClick();

		assertEquals(Join_Activity.class.getName(), waitForStarted(login).getComponent().getClassName());
		// The login screen stays open beneath the join wizard.
		assertFalse(login.isFinishing());
	}
}
