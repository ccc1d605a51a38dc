/*
 * Adds one checkbox per line of the switch to the common settings. After starting the common
 * get_sensor_info.php request, it asks get_sensor_info_ls.php for the lines and rebuilds the
 * extension box from the answer. Toggling a checkbox sends lightSwitch for that line through the
 * hub, or starts a connection if none is up.
 */
package com.teltevex.necon.sensor;

import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.android.volley.Response;
import com.teltevex.necon.R;
import com.teltevex.necon.util.MLog;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Locale;

/**
 * A light switch's settings: beside the common ones, one switch per line of the sensor
 * (get_sensor_info_ls.php), turned on and off through the hub.
 */
public class SensorSettingLightSwitch extends SensorSettingAbstract {

	@Override
	protected void loadSensorInfo() {
		// Both requests are in flight together, and their answers may arrive in either order.
		super.loadSensorInfo();
		post("get_sensor_info_ls.php", String.format(Locale.US, "uid=%s&sid=%s&sensor_id=%s", mUID, mSID, mSensor.getID()), new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONArray lines = new JSONObject(response).getJSONArray("data");
					LinearLayout box = (LinearLayout) findViewById(R.id.sensor_setting_extension);
					// Cleared first so a repeated load does not duplicate rows.
					box.removeAllViews();
					for (int i = 0; i < lines.length(); i++) {
						// Lines are numbered from 01 by array position; for example, the third
						// entry becomes "03".
						final String line = String.format(Locale.US, "%02d", i + 1);
						CheckBox light = new CheckBox(self);
						light.setText(lines.getJSONObject(i).getString("name"));
						// setChecked runs before the listener is attached, so the initial state
						// sends nothing.
						light.setChecked("1".equals(lines.getJSONObject(i).optString("status")));
						light.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(CompoundButton button, boolean checked) {
								// Without a connection nothing is sent and the checkbox keeps its
								// new state; only a connection attempt starts.
								if (app().isConnected())
									app().send(app().neconJNI().lightSwitch(mSensor.getID(), line, checked ? "1" : "0", mUID));
								else
									app().connectNecon(self);
							}
						});
						box.addView(light);
					}
				} catch (Exception e) {
					MLog.e(e);
				}
			}
		});
	}
}
