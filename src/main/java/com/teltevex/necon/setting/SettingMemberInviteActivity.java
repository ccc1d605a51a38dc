/*
 * Sends one invite for the current station to set_station_member.php, keyed by the entered text.
 * An alert always follows: rcode "0" reports the member invited, and any other code, or a reply
 * that cannot be parsed, tells the user to check the ID.
 */
package com.teltevex.necon.setting;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.android.volley.Response;
import com.teltevex.necon.AbstractActivity;
import com.teltevex.necon.R;
import com.teltevex.necon.util.Utils;
import com.teltevex.necon.views.MDialogAlert;

import org.json.JSONObject;

import java.util.Locale;

/**
 * Invites a user, by ID or e-mail, to be a member of the station.
 */
public class SettingMemberInviteActivity extends AbstractActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_member_invite);
		getActionBar().setTitle(R.string.group_invite);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		findViewById(R.id.member_invite_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String email = ((EditText) findViewById(R.id.member_invite_email)).getText().toString().trim();
				if (!Utils.checkEmail(email))
					email += "@necon.com";
				post("set_station_member.php", String.format(Locale.US, "uid=%s&sid=%s&email=%s", mUID, mSID, Utils.setURLEncod(email)),
						new Response.Listener<String>() {
							@Override
							public void onResponse(String response) {
								// Starts empty, so a failed parse compares unequal to "0" and
								// shows the not-found message.
								String rcode = "";
								try {
									rcode = new JSONObject(response).getString("rcode");
								} catch (Exception e) {
								}
								new MDialogAlert(SettingMemberInviteActivity.this).setTitle(getString(R.string.alert))
										.setDescription(getString(rcode.equals("0") ? R.string.member_invited : R.string.id_none_check_correct_information)).show();
							}
						});
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home)
			finish();
		return super.onOptionsItemSelected(item);
	}
}
