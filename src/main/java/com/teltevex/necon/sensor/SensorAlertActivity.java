package com.teltevex.necon.sensor;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.teltevex.necon.AbstractActivity;
import com.teltevex.necon.R;

/**
 * A sensor's alert on its own screen: the push's title, text and value (extras ACTION, SID, SEID,
 * TYPE, TITLE, ALERT, VALUE); the history button shows the station's events.
 */
public class SensorAlertActivity extends AbstractActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentAlertView();
		Intent intent = getIntent();
		((TextView) findViewById(R.id.sensor_alert_title)).setText(intent.getStringExtra("TITLE"));
		((TextView) findViewById(R.id.sensor_alert_text)).setText(intent.getStringExtra("ALERT"));
		((TextView) findViewById(R.id.sensor_alert_value)).setText(intent.getStringExtra("VALUE"));
		findViewById(R.id.sensor_alert_ok).setOnClickListener(this);
		findViewById(R.id.sensor_alert_history).setOnClickListener(this);
	}

	protected void setContentAlertView() {
		setContentView(R.layout.sensor_alert_dialog);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.sensor_alert_history)
			startActivity(new Intent(this, SensorHistoryActivity.class).putExtra("fromPopup", true));
		finish();
	}
}
