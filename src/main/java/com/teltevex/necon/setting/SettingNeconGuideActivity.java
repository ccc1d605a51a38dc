/*
 * Builds the guide settings screen and holds the calls that read and write the station's push
 * setting. onCreate stores the activity in mSelf and calls init, which is protected and can be
 * overridden along with the protected view fields. getPush shows the server's push flag in
 * mPushMode, and setPushMode sends a new flag and flips the box back when the server does not
 * confirm it. The security mode row opens the security map for a result with request code 0.
 */
package com.teltevex.necon.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import com.android.volley.Response;
import com.teltevex.necon.AbstractActivity;
import com.teltevex.necon.R;
import com.teltevex.necon.util.MLog;

import org.json.JSONObject;

import java.util.Locale;

/**
 * The station's guide settings: push on or off, the security map and the linked devices.
 */
public class SettingNeconGuideActivity extends AbstractActivity {
	protected Context mSelf;
	protected CheckBox mPushMode;
	protected View mAiMode;
	protected View mSpeechMode;
	protected Button mExternalDevice;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSelf = this;
		init();
	}

	protected void init() {
		setContentView(R.layout.setting_guide);
		mPushMode = (CheckBox) findViewById(R.id.setting_necon_guide_push);
		mAiMode = findViewById(R.id.setting_necon_guide_ai_mode);
		mSpeechMode = findViewById(R.id.setting_necon_guide_speech_mode);
		mExternalDevice = (Button) findViewById(R.id.setting_necon_guide_external_device);
		findViewById(R.id.setting_necon_guide_security_mode).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickEvent();
			}
		});
	}

	/**
	 * Shows whether the station's pushes reach this phone.
	 */
	protected void getPush() {
		post("get_whether_push.php", String.format(Locale.US, "uid=%s&sid=%s", mUID, mSID), new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					// The box is checked only when data.push is exactly "1"; on any parse error it
					// is left as it was.
					mPushMode.setChecked(new JSONObject(response).getJSONObject("data").getString("push").equals("1"));
				} catch (Exception e) {
					MLog.e(e);
				}
			}
		});
	}

	/**
	 * on is the state just chosen; it is final so the reply handler can set the box back to !on.
	 */
	protected void setPushMode(final boolean on) {
		post("set_whether_push.php", String.format(Locale.US, "uid=%s&sid=%s&push=%s", mUID, mSID, on ? "1" : "0"), new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					if (new JSONObject(response).getString("rcode").equals("0"))
						return;
				} catch (Exception e) {
				}
				// Reached on any rcode other than "0" or on an unparsable reply, so the box
				// returns to its state before the change.
				mPushMode.setChecked(!on);
			}
		});
	}

	/**
	 * The security mode row: where the station is, for the security map.
	 */
	public void onClickEvent() {
		startActivityForResult(new Intent(this, SettingNeconGuideSecurityMapActivity.class), 0);
	}
}
