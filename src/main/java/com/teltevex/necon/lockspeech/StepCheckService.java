/*
 * Background service that listens to the step detector sensor and broadcasts one app-scoped intent
 * per detected step until it is destroyed.
 */
package com.teltevex.necon.lockspeech;

import android.app.Service;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.IBinder;

/**
 * Counts the user's steps with the phone's step detector and sends "necon.step.count" once per
 * step while it runs.
 */
public class StepCheckService extends Service implements SensorEventListener {
	private SensorManager mSensorManager;

	@Override
	public void onCreate() {
		super.onCreate();
		mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		// On a device without a step detector no listener is registered, and the service then runs
		// without ever sending a broadcast.
		Sensor detector = mSensorManager.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR);
		if (detector != null)
			mSensorManager.registerListener(this, detector, SensorManager.SENSOR_DELAY_NORMAL);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// setPackage limits delivery to this app's own receivers; each event from the step
		// detector stands for one step.
		sendBroadcast(new Intent("necon.step.count").setPackage(getPackageName()));
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onDestroy() {
		// Unregistering in onDestroy stops the sensor callbacks once the service has been stopped.
		mSensorManager.unregisterListener(this);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is refused, so the service can only be started and stopped.
		return null;
	}
}
