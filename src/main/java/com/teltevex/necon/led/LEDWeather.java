/*
 * Shows the place used for the lamp's weather mode and the weather there, and lets the user edit
 * the place. The reload listener sends two independent requests with the same form, one for the
 * place and one for the weather, so the two labels may fill in either order. onResume starts it,
 * and a saved place passes it as the response handler.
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
import com.teltevex.necon.views.MDialogEditText;

import org.json.JSONObject;

import java.util.Locale;

/**
 * Weather lamp mode: the lamp shows the weather of a place; the screen shows the place and its
 * weather, and the place can be changed.
 */
public class LEDWeather extends AbstractFragment {
	private TextView mLocation;
	private TextView mWeather;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.led_weather, container, false);
		mLocation = (TextView) v.findViewById(R.id.led_weather_location);
		mWeather = (TextView) v.findViewById(R.id.led_weather_now);
		v.findViewById(R.id.led_weather_change).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The dialog opens with the place currently shown.
				new MDialogEditText(getActivity()).setTitle(getString(R.string.lamp_weather_location)).setText(mLocation.getText().toString())
						.setOnClickOk(new MDialogEditText.IMDialogEditTextListener() {
							@Override
							public void onClickOk(String text) {
								// Once the server answers, reload fetches both the place and the
								// weather again.
								post("set_lamp_weather_location.php", String.format(Locale.US, "uid=%s&sid=%s&location=%s", mUID, mSID, text), reload);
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
		public void onResponse(String response) {
			String param = String.format(Locale.US, "uid=%s&sid=%s", mUID, mSID);
			post("get_lamp_weather_location.php", param, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					mLocation.setText(field(response, "location"));
				}
			});
			post("get_lamp_weather.php", param, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					// With weather "Sunny" and temperature "21", the label reads "Sunny 21℃".
					mWeather.setText(field(response, "weather") + " " + field(response, "temperature") + "℃");
				}
			});
		}
	};

	/**
	 * Reads data.name from a JSON response. Any parse error or missing key is logged and gives an
	 * empty string, so the label shows a blank instead of failing; with both fields missing, the
	 * weather label reads " ℃".
	 */
	static String field(String response, String name) {
		try {
			return new JSONObject(response).getJSONObject("data").getString(name);
		} catch (Exception e) {
			MLog.e(e);
			return "";
		}
	}
}
