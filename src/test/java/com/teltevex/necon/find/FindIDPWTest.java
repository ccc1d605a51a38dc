/*
 * Covers finding a forgotten id and resetting a password against the backend's seed user tester1,
 * named Tester. An id search first shows the auth layout and fills in the id only once the
 * identity check passes; unknown name and phone end in a dialog instead. A password search either
 * resets the password after the identity check or, when the user has no user_code, mails a
 * temporary password that the backend records in its outbox.
 */
package com.teltevex.necon.find;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.teltevex.necon.BackendTestBase;
import com.teltevex.necon.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Shadows;

public class FindIDPWTest extends BackendTestBase {

	@Test
	public void findIdShowsTheIdAfterTheIdentityCheck() throws Exception {
		final FindIDActivity find = start(FindIDActivity.class);
		((EditText) find.findViewById(R.id.et_name)).setText("Tester");
		((EditText) find.findViewById(R.id.et_phone)).setText("010-1234-5678");
		find.findViewById(R.id.btn_next).performClick();

		// tv_id exists as soon as the search succeeds, but its text is checked only after
		// layout_auth is gone.
		waitFor(() -> find.findViewById(R.id.tv_id) != null);
		assertEquals(View.VISIBLE, find.findViewById(R.id.layout_auth).getVisibility());
		find.findViewById(R.id.rbtn_phone_auth).performClick();
		passIdentityCheck(find, "Tester", "19800101", "01012345678");

		waitFor(() -> find.findViewById(R.id.layout_auth).getVisibility() == View.GONE);
		assertEquals("tester1", ((TextView) find.findViewById(R.id.tv_id)).getText().toString());
	}

	@Test
	public void findIdWithUnknownDataShowsNothing() throws Exception {
		FindIDActivity find = start(FindIDActivity.class);
		((EditText) find.findViewById(R.id.et_name)).setText("Nobody");
		((EditText) find.findViewById(R.id.et_phone)).setText("01099990000");
		find.findViewById(R.id.btn_next).performClick();

		waitForDialog("일치하는 아이디(이메일)가 존재하지 않습니다.\n올바른 정보를 입력하였는지 확인하세요.");
		// An unmatched search never inflates the result view.
		assertTrue(find.findViewById(R.id.tv_id) == null);
	}

	@Test
	public void aVerifiedUserResetsThePasswordAfterTheIdentityCheck() throws Exception {
		final FindPWActivity find = start(FindPWActivity.class);
		((EditText) find.findViewById(R.id.et_id)).setText("tester1");
		find.findViewById(R.id.btn_next).performClick();
		waitFor(() -> find.findViewById(R.id.rbtn_phone_auth) != null);

		find.findViewById(R.id.rbtn_phone_auth).performClick();
		passIdentityCheck(find, "Tester", "19800101", "01012345678");
		((EditText) find.findViewById(R.id.et_pw)).setText("reset123");
		((EditText) find.findViewById(R.id.et_pw_re)).setText("reset123");
		find.findViewById(R.id.btn_confirm).performClick();

		waitForDialog(find.getString(R.string.complete_resetting_pw));
		// Index 0 of the backend's users is the seed account, so its pass field shows that the
		// reset reached the server.
		assertEquals("reset123", backend.users().getJSONObject(0).getString("pass"));
	}

	@Test
	public void anEmailUserGetsATemporaryPasswordByMail() throws Exception {
		JSONObject user = backend.users().getJSONObject(0);
		// Removing user_code switches the reset to the mailed temporary password path checked
		// below.
		user.remove("user_code");
		final FindPWActivity find = start(FindPWActivity.class);
		((EditText) find.findViewById(R.id.et_id)).setText("tester1");
		find.findViewById(R.id.btn_next).performClick();

		waitFor(() -> find.findViewById(R.id.tv_middle_content) != null);
		assertEquals(View.VISIBLE, find.findViewById(R.id.layout_email).getVisibility());
		// The outbox entry pairs the mail address with the password the backend now holds for the
		// user.
		assertEquals("tester1@necon.com: " + user.getString("pass"), backend.outbox.get(0));
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}
}
