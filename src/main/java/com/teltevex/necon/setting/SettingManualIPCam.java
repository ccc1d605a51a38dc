/*
 * Collects seven text fields for a manually added IP camera, refuses the form if any is blank
 * after trimming, and posts them to set_ipcam.php. The screen closes only when the reply's rcode
 * is "0". Any other code, or a reply that is not JSON, shows an error alert and keeps the form for
 * another try.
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

import org.json.JSONObject;

import java.util.Locale;

/**
 * Adds an IP camera to the station by hand: its name, address, port, login, and the model and
 * talk port that the live view reads.
 */
public class SettingManualIPCam extends AbstractActivity {
	/**
	 * The post below reads the values by index, 0 for the name through 6 for the audio port, so
	 * this order must match it.
	 */
	private static final int[] FIELDS = { R.id.manual_ipcam_name, R.id.manual_ipcam_ip, R.id.manual_ipcam_port, R.id.manual_ipcam_user,
			R.id.manual_ipcam_password, R.id.manual_ipcam_model, R.id.manual_ipcam_audio_port };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_manual_ipcam);
		getActionBar().setTitle(R.string.manually_install_ipcam);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		findViewById(R.id.manual_ipcam_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String[] values = new String[FIELDS.length];
				for (int i = 0; i < FIELDS.length; i++) {
					values[i] = ((EditText) findViewById(FIELDS[i])).getText().toString().trim();
					if (values[i].isEmpty()) {
						app().showAlert(SettingManualIPCam.this, R.string.alert, R.string.input_all_fields);
						return;
					}
				}
				// Name, user, password and model pass through Utils.setURLEncod, while the
				// address, port and audio port are inserted as typed.
				post("set_ipcam.php", String.format(Locale.US, "uid=%s&sid=%s&name=%s&ip=%s&port=%s&user=%s&pwd=%s&model=%s&audio_port=%s", mUID, mSID,
						Utils.setURLEncod(values[0]), values[1], values[2], Utils.setURLEncod(values[3]), Utils.setURLEncod(values[4]),
						Utils.setURLEncod(values[5]), values[6]), new Response.Listener<String>() {
							@Override
							public void onResponse(String response) {
								// A missing rcode or an unparsable reply falls through to the same
								// alert as a failing code.
								try {
									if (new JSONObject(response).getString("rcode").equals("0")) {
										finish();
										return;
									}
								} catch (Exception e) {
								}
								app().showAlert(SettingManualIPCam.this, R.string.alert, R.string.error_has_occurred_desc);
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
