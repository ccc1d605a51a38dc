/*
 * Walks the sign-up wizard. toStep4 picks a normal user, accepts all terms, chooses an auth method
 * by button id and passes the identity check, which brings up the account form. fill then types
 * the id and the password twice and submits. The tests check that a new user is saved by the
 * backend and can log in, that a phone typed with dashes is found again by find-ID, that an id in
 * use is refused, and that someone born today is stopped before the account form.
 */
package com.teltevex.necon.join;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.teltevex.necon.BackendTestBase;
import com.teltevex.necon.R;
import com.teltevex.necon.find.FindIDActivity;
import com.teltevex.necon.login.LoginActivity;

import org.junit.Test;
import org.robolectric.Shadows;

public class JoinActivityTest extends BackendTestBase {

	private Join_Activity toStep4(int auth, String name, String birth, String telNo) throws Exception {
		Join_Activity join = start(Join_Activity.class);
		join.findViewById(R.id.rbtn_normal_user).performClick();
		// Each click that changes the wizard step is followed by idling, so the next step's views
		// exist before they are looked up.
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		join.findViewById(R.id.cb_all_agree).performClick();
		join.findViewById(R.id.btn_next).performClick();
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		join.findViewById(auth).performClick();
		// The name, birth date and, when given, the phone returned by the check fill the form;
		// signUpMakesAUserWhoCanLogIn reads the name back.
		passIdentityCheck(join, name, birth, telNo);
		return join;
	}

	private void fill(Join_Activity join, String id, String pw) {
		((EditText) join.findViewById(R.id.et_id)).setText(id);
		((EditText) join.findViewById(R.id.et_pw)).setText(pw);
		((EditText) join.findViewById(R.id.et_pw_re)).setText(pw);
		join.findViewById(R.id.btn_join_complete).performClick();
	}

	@Test
	public void signUpMakesAUserWhoCanLogIn() throws Exception {
		// The ampersand in the name checks that it comes through the check page and the sign-up
		// request unchanged.
		Join_Activity join = toStep4(R.id.rbtn_phone_auth, "Kim&Lee", "19900101", "01055556666");
		assertEquals("Kim&Lee", ((EditText) join.findViewById(R.id.et_name)).getText().toString());

		fill(join, "newuser1", "newpass1");
		waitForDialog(join.getString(R.string.complete_signup)).findViewById(R.id.dialog_common_ok).performClick();
		Shadows.shadowOf(Looper.getMainLooper()).idle();

		assertEquals(Join_Activity.RESULT_SUCCESS, Shadows.shadowOf(join).getResultCode());
		assertEquals("newuser1", Shadows.shadowOf(join).getResultIntent().getStringExtra("email"));
		// Index 1 is the new user, since index 0 is the seed account; the typed id gets @necon.com
		// appended as the stored email.
		assertEquals("newpass1", backend.users().getJSONObject(1).getString("pass"));
		assertEquals("newuser1@necon.com", backend.users().getJSONObject(1).getString("email"));
		assertEquals("01055556666", backend.users().getJSONObject(1).getString("pnum"));
		assertEquals("Kim&Lee", backend.users().getJSONObject(1).getString("name"));

		LoginActivity login = start(LoginActivity.class);
		((EditText) login.findViewById(R.id.login_et_mail)).setText("newuser1");
		((EditText) login.findViewById(R.id.login_et_pw)).setText("newpass1");
		// Logging in with only the bare id and the new password shows the account works end to
		// end.
		login.findViewById(R.id.login_btn_login).performClick();
		assertEquals(login.getString(R.string.activity_main), waitForStarted(login).getComponent().getClassName());
	}

	@Test
	public void aPhoneTypedWithDashesAtSignUpIsFoundByFindId() throws Exception {
		// This path passes no tel_no to the check, so the number is typed by hand, with dashes.
		Join_Activity join = toStep4(R.id.rbtn_ipin_auth, "Dash User", "19900101", null);
		((EditText) join.findViewById(R.id.et_phone)).setText("010-2020-3030");
		fill(join, "dashuser", "newpass1");
		waitForDialog(join.getString(R.string.complete_signup));

		final FindIDActivity find = start(FindIDActivity.class);
		((EditText) find.findViewById(R.id.et_name)).setText("Dash User");
		((EditText) find.findViewById(R.id.et_phone)).setText("010-2020-3030");
		find.findViewById(R.id.btn_next).performClick();
		// Typing the number with the same dashes must find the account made above.
		waitFor(() -> find.findViewById(R.id.tv_id) != null);
		find.findViewById(R.id.rbtn_ipin_auth).performClick();
		passIdentityCheck(find, "Dash User", "19900101", null);
		waitFor(() -> find.findViewById(R.id.layout_auth).getVisibility() == View.GONE);
		assertEquals("dashuser", ((TextView) find.findViewById(R.id.tv_id)).getText().toString());
	}

	@Test
	public void anIdInUseIsRefused() throws Exception {
		Join_Activity join = toStep4(R.id.rbtn_phone_auth, "Other User", "19850505", "01055556666");

		fill(join, "tester1", "newpass1");

		waitForDialog(join.getString(R.string.already_use_id));
		// Still one user: the refused sign-up never reached the backend's user list.
		assertEquals(1, backend.users().length());
		assertFalse(join.isFinishing());
	}

	@Test
	public void aChildCannotJoinAsANormalUser() throws Exception {
		Join_Activity join = start(Join_Activity.class);
		join.findViewById(R.id.rbtn_normal_user).performClick();
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		join.findViewById(R.id.cb_all_agree).performClick();
		join.findViewById(R.id.btn_next).performClick();
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		join.findViewById(R.id.rbtn_ipin_auth).performClick();

		// A birth date of today makes the applicant zero years old, so the wizard stops with
		// join_14_years_lower.
		passIdentityCheck(join, "Kid", new java.text.SimpleDateFormat("yyyyMMdd").format(new java.util.Date()), null);

		waitForDialog(join.getString(R.string.join_14_years_lower));
		// The account form is never reached.
		assertTrue(join.findViewById(R.id.et_id) == null);
	}
}
