package com.teltevex.necon.sensor;

import android.os.Bundle;
import android.widget.CompoundButton;

import java.util.Locale;

/**
 * A smart door lock's settings: the common ones, read and kept through the door lock's own
 * endpoints (get_sensor_info_doorlock.php, set_sensor_push_status_doorlock.php).
 */
public class SensorSettingSmartDoorActivity extends SensorSettingAbstract {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPushCheckListener = new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton button, boolean checked) {
				post("set_sensor_push_status_doorlock.php", String.format(Locale.US, "uid=%s&sid=%s&sensor_id=%s&status=%s", mUID, mSID, mSensor.getID(),
						checked ? "1" : "0"), null);
			}
		};
	}

	@Override
	protected void loadSensorInfo() {
		getSensorInfo(app().serverURL() + "get_sensor_info_doorlock.php");
	}
}
