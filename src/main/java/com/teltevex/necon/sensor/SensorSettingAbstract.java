/*
 * Base of the sensor settings screens. onCreate builds mSensor from the extras; onPostCreate then
 * sets the common layout unless a subclass already called setLayout, which first initialises the
 * views and then loads the settings. getSensorInfo fills the push and alert checkboxes from the
 * answer and passes the same data object to two empty hooks for subclasses. mPushReceiver is
 * registered only between onResume and onPause, so pushes arriving while the screen is paused are
 * not shown.
 */
package com.teltevex.necon.sensor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.android.volley.Response;
import com.teltevex.necon.AbstractActivity;
import com.teltevex.necon.R;
import com.teltevex.necon.util.MLog;
import com.teltevex.necon.views.ComponentButtonStyle1;
import com.teltevex.necon.views.MDialogList;

import org.json.JSONObject;

import java.util.Locale;

/**
 * A sensor's settings screen: its name and value, whether its pushes come (set_sensor_push_status.php),
 * whether it alerts (set_sensor_info.php) and how this phone alerts for it. The sensor comes in
 * the extras Sensor.ID, TYPE, NAME, VALUE and BATTERY; its settings from get_sensor_info.php, or
 * the URL of the type's screen, go to the hooks. A push for the sensor while the screen is shown
 * goes to getSensorPush.
 */
public class SensorSettingAbstract extends AbstractActivity {
	/**
	 * The activity itself, for anonymous listeners that need a Context.
	 */
	protected SensorSettingAbstract self;
	protected Sensor mSensor;
	/**
	 * Also works as a marker: a non-null mTitle means setLayout has already run.
	 */
	protected TextView mTitle;
	protected CheckBox mSNotiCheck;
	protected ComponentButtonStyle1 mNotificationType;
	protected CommonDialogListAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		self = this;
		Intent intent = getIntent();
		mSensor = new Sensor(intent.getStringExtra(Sensor.ID), intent.getStringExtra(Sensor.TYPE), intent.getStringExtra(Sensor.NAME),
				intent.getStringExtra(Sensor.VALUE));
		mSensor.setBattery(intent.getStringExtra(Sensor.BATTERY));
	}

	/**
	 * A type with no screen of its own gets the common one.
	 */
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// A subclass that calls setLayout with its own layout in onCreate is not overridden here.
		if (mTitle == null)
			setLayout(R.layout.sensor_setting);
	}

	protected void setLayout(int layout) {
		// initView must follow setContentView because it looks up views. loadSensorInfo must
		// follow initView because its answer uses mSNotiCheck.
		setContentView(layout);
		initView();
		loadSensorInfo();
	}

	protected void initView() {
		mTitle = (TextView) findViewById(R.id.sensor_setting_title);
		mTitle.setText(mSensor.getName());
		// When TITLE_IMG is absent the value is 0, which means no drawable.
		mTitle.setCompoundDrawablesWithIntrinsicBounds(getIntent().getIntExtra(Sensor.TITLE_IMG, 0), 0, 0, 0);
		setValue(mSensor.getValue());
		mSNotiCheck = (CheckBox) findViewById(R.id.sensor_setting_noti_check);
		setSNotiCheckOnCheckedChangeListener(mPushCheckListener);
		mNotificationType = (ComponentButtonStyle1) findViewById(R.id.sensor_setting_noti_type);
		mNotificationType.setOnClickListener(notitypeListener);
		mAdapter = new CommonDialogListAdapter();
		// The stored value indexes CommonDialogListAdapter.TYPES, so it must lie in 0..3.
		setNotificationTypeString(app().prefs().getNotificationInfo(mUID, mSID, mSensor.getID(), 1));
		CheckBox alert = (CheckBox) findViewById(R.id.sensor_setting_alert_check);
		// Only layouts that contain an alert checkbox get this listener.
		if (alert != null)
			alert.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton button, boolean checked) {
					// isPressed filters out calls to setChecked from code, such as the one in
					// getSensorInfo, so only a user's tap posts set_sensor_info.php.
					if (button.isPressed())
						post("set_sensor_info.php", String.format(Locale.US, "uid=%s&sid=%s&sensor_id=%s&alert=%s", mUID, mSID, mSensor.getID(),
								checked ? "1" : "0"), null);
				}
			});
	}

	protected void loadSensorInfo() {
		getSensorInfo(app().serverURL() + "get_sensor_info.php");
	}

	/**
	 * Reads the sensor's settings from the endpoint at url and hands them to the hooks.
	 */
	protected void getSensorInfo(String url) {
		// post takes a path relative to the server URL, so the base is cut off. url must therefore
		// start with app().serverURL().
		post(url.substring(app().serverURL().length()), String.format(Locale.US, "uid=%s&sid=%s&sensor_id=%s", mUID, mSID, mSensor.getID()),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject data = new JSONObject(response).getJSONObject("data");
							// The listener is detached around setChecked so that showing the
							// server's value does not post it straight back.
							setSNotiCheckOnCheckedChangeListener(null);
							// Any value other than "0", including a missing push key, shows as
							// checked.
							mSNotiCheck.setChecked(!"0".equals(data.optString("push", "1")));
							setSNotiCheckOnCheckedChangeListener(mPushCheckListener);
							CheckBox alert = (CheckBox) findViewById(R.id.sensor_setting_alert_check);
							if (alert != null)
								alert.setChecked(!"0".equals(data.optString("alert", "1")));
							// Both hooks run after the common fields, in this order, each with the
							// whole data object.
							autoActionSensorSetting(data);
							extensionSensorSetting(data);
						} catch (Exception e) {
							MLog.e(e);
						}
					}
				});
	}

	protected void autoActionSensorSetting(JSONObject value) {
	}

	protected void extensionSensorSetting(JSONObject value) {
	}

	/**
	 * The sensor's new value, pushed while the screen is shown.
	 */
	protected void getSensorPush(String value) {
		setValue(value);
	}

	/**
	 * Does nothing when the layout has no value view.
	 */
	private void setValue(String value) {
		TextView text = (TextView) findViewById(R.id.sensor_setting_value);
		if (text != null)
			text.setText(value);
	}

	protected void setSNotiCheckOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
		mSNotiCheck.setOnCheckedChangeListener(listener);
	}

	/**
	 * Fires on every change while attached, including changes made in code, so getSensorInfo
	 * detaches it before setting the server's value.
	 */
	protected CompoundButton.OnCheckedChangeListener mPushCheckListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton button, boolean checked) {
			post("set_sensor_push_status.php", String.format(Locale.US, "uid=%s&sid=%s&sensor_id=%s&status=%s", mUID, mSID, mSensor.getID(),
					checked ? "1" : "0"), null);
		}
	};

	/**
	 * How this phone alerts for the sensor: silent, sound, vibration, or both.
	 */
	protected View.OnClickListener notitypeListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			final MDialogList dialog = new MDialogList(mContext);
			dialog.setTitle(getString(R.string.notification_type)).setAdapter(mAdapter).setMSelectedListener(new MDialogList.IMDialogListListener() {
				@Override
				public void onSelectedItem(View view, int position, String item) {
					// position is the TYPES index, stored per user, station and sensor.
					app().prefs().setNotificationInfo(mUID, mSID, mSensor.getID(), position);
					setNotificationTypeString(position);
					dialog.dismiss();
				}
			}).show();
		}
	};

	protected void setNotificationTypeString(int type) {
		// type must be 0..3, or the array lookup throws ArrayIndexOutOfBoundsException.
		mNotificationType.setText(getString(CommonDialogListAdapter.TYPES[type]));
	}

	private BroadcastReceiver mPushReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Both alert actions arrive here; only pushes whose SEID matches this sensor's id
			// update the value.
			if (mSensor.getID().equals(intent.getStringExtra("SEID")))
				getSensorPush(intent.getStringExtra("VALUE"));
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		IntentFilter filter = new IntentFilter("com.teltevex.necon.ACTION_SENSOR_ALERT");
		filter.addAction("com.teltevex.necon.ACTION_CHANGE_SENSOR_ALERT");
		// Registered on every resume and unregistered in onPause, so each registration is paired
		// with one removal.
		registerReceiver(mPushReceiver, filter);
	}

	@Override
	protected void onPause() {
		unregisterReceiver(mPushReceiver);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
