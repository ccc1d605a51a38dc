/*
 * Shows which sensor drives the lamp and its reading, and lets the user pick another sensor. The
 * reload listener fetches get_lamp_temperature.php, sets the reading, and refills two parallel
 * lists of sensor ids and names. onResume calls it with a null argument, which it ignores, and a
 * sensor change passes it as the response handler, so the screen is fetched again after the
 * change.
 */
package com.teltevex.necon.led;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Response;
import com.teltevex.necon.AbstractFragment;
import com.teltevex.necon.R;
import com.teltevex.necon.util.MLog;
import com.teltevex.necon.views.MDialogList;
import com.teltevex.necon.views.MDialogListAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Temperature lamp mode: the lamp shows the temperature of one sensor; the screen shows the
 * temperature and the sensor, and another sensor can be chosen.
 */
public class LEDTemperature extends AbstractFragment {
	private TextView mTemperature;
	/**
	 * Index i of mSensorIds and mSensorNames describes the same sensor, so the dialog's position
	 * picks the id.
	 */
	private final ArrayList<String> mSensorIds = new ArrayList<String>();
	private final ArrayList<String> mSensorNames = new ArrayList<String>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.led_temperature, container, false);
		mTemperature = (TextView) v.findViewById(R.id.led_temperature_now);
		v.findViewById(R.id.led_temperature_sensor).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The name list is still empty until the first fetch returns.
				new MDialogList(getActivity()).setTitle(getString(R.string.sensor)).setAdapter(new MDialogListAdapter(getActivity(), mSensorNames))
						.setMSelectedListener(new MDialogList.IMDialogListListener() {
							@Override
							public void onSelectedItem(View item, int position, String value) {
								post("set_lamp_temperature_sensor.php",
										String.format(Locale.US, "uid=%s&sid=%s&seid=%s", mUID, mSID, mSensorIds.get(position)), reload);
							}
						}).show();
			}
		});
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		reload.onResponse(null);
	}

	private final Response.Listener<String> reload = new Response.Listener<String>() {
		@Override
		public void onResponse(String ignored) {
			post("get_lamp_temperature.php", String.format(Locale.US, "uid=%s&sid=%s", mUID, mSID), new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					try {
						JSONObject data = new JSONObject(response).getJSONObject("data");
						// A reading of 23.5 from a sensor named Living gives "Living 23.5℃".
						mTemperature.setText(data.getString("sensor_name") + " " + data.getString("temperature") + "℃");
						JSONArray sensors = data.getJSONArray("sensors");
						// The lists are cleared only after the reading and the sensors array have
						// been read, so a response missing either leaves the previous lists in
						// place; an error inside the loop keeps only the sensors read before it.
						mSensorIds.clear();
						mSensorNames.clear();
						for (int i = 0; i < sensors.length(); i++) {
							mSensorIds.add(sensors.getJSONObject(i).getString("seid"));
							mSensorNames.add(sensors.getJSONObject(i).getString("name"));
						}
					} catch (Exception e) {
						MLog.e(e);
					}
				}
			});
		}
	};
}
