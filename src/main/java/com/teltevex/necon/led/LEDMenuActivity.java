/*
 * Shows the three lamp modes as radio buttons, posts the chosen one, and closes once the server
 * answers. Mode numbers are the 1-based positions in MODES.
 */
package com.teltevex.necon.led;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;

import com.android.volley.Response;
import com.teltevex.necon.AbstractActivity;
import com.teltevex.necon.R;
import com.teltevex.necon.main.MainLED;

import java.util.Locale;

/**
 * The lamp's mode menu: normal, weather or temperature; the current one (extra MODE) is marked,
 * and a choice is sent with set_lamp_mode.php.
 */
public class LEDMenuActivity extends AbstractActivity implements View.OnClickListener {
	private static final int[] MODES = { R.id.led_menu_normal, R.id.led_menu_weather, R.id.led_menu_temperature };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.led_menu);
		int current = getIntent().getIntExtra("MODE", MainLED.MODE_NORMAL);
		for (int i = 0; i < MODES.length; i++) {
			RadioButton mode = (RadioButton) findViewById(MODES[i]);
			// Button i is marked when the MODE extra equals i + 1, so a mode of 2 checks the
			// weather button.
			mode.setChecked(i + 1 == current);
			mode.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		int mode = 1;
		// Finds the tapped button's mode from its place in MODES, so the weather button gives mode
		// 2. Each button given this listener is in MODES, so the loop ends.
		while (MODES[mode - 1] != v.getId())
			mode++;
		post("set_lamp_mode.php", String.format(Locale.US, "uid=%s&sid=%s&mode=%d", mUID, mSID, mode), new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				finish();
			}
		});
	}
}
