/*
 * Sends the colour picked on the wheel to the lamp in normal mode, and shows it in a swatch once
 * the server accepts it.
 */
package com.teltevex.necon.led;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Response;
import com.teltevex.necon.AbstractFragment;
import com.teltevex.necon.R;
import com.teltevex.necon.home.ColorPickerRadius;
import com.teltevex.necon.main.MainLED;

import org.json.JSONObject;

import java.util.Locale;

/**
 * Normal lamp mode: one colour, picked on the colour wheel; lifting the finger sends it.
 */
public class LEDNormal2 extends AbstractFragment {
	private View mColorView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.led_normal, container, false);
		mColorView = v.findViewById(R.id.led_normal_color);
		final ColorPickerRadius picker = (ColorPickerRadius) v.findViewById(R.id.led_normal_picker);
		picker.setImageResource(R.drawable.m_color_wheel);
		picker.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				// Only the finger lift sends a colour, so dragging across the wheel makes one
				// request; returning false also leaves the touch to the picker.
				if (event.getAction() == MotionEvent.ACTION_UP)
					setColor(picker.getColor());
				return false;
			}
		});
		return v;
	}

	private void setColor(final int color) {
		// Drops the alpha byte and writes six upper-case hex digits; for example, 0xFF00A0FF gives
		// 00A0FF.
		final String hex = String.format(Locale.US, "%06X", color & 0xFFFFFF);
		post("set_lamp_mode.php", String.format(Locale.US, "uid=%s&sid=%s&mode=%d&color=%s", mUID, mSID, MainLED.MODE_NORMAL, hex),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							// The swatch changes only when rcode is "0"; any other code, a missing
							// field or bad JSON falls through to the alert.
							if (new JSONObject(response).getString("rcode").equals("0")) {
								// Alpha is forced to full so the swatch is always opaque.
								mColorView.setBackgroundColor(0xFF000000 | color);
								return;
							}
						} catch (Exception e) {
						}
						app().showAlert(getActivity(), R.string.alert, R.string.error_has_occurred_desc);
					}
				});
	}
}
