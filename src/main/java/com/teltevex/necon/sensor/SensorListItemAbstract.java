/*
 * A row view whose click and long-click listeners are installed once in the constructor and
 * forward whichever Sensor setSensor last bound. Rebinding a reused row only swaps mSensor and the
 * two texts.
 */
package com.teltevex.necon.sensor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One sensor's cell of the sensor list: its name and value; a tap and a long press go to the
 * listener.
 */
public class SensorListItemAbstract extends LinearLayout {
	private Sensor mSensor;
	private ISensorListItemListener mListener;

	public interface ISensorListItemListener {
		void onClickEvent(Sensor sensor);

		void onLongClickEvent(Sensor sensor);
	}

	public SensorListItemAbstract(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps before addListener are ignored, and a tap before setSensor passes null.
				if (mListener != null)
					mListener.onClickEvent(mSensor);
			}
		});
		setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (mListener != null)
					mListener.onLongClickEvent(mSensor);
				// Returns true even without a listener, which consumes the event so a long press
				// does not also fire the click.
				return true;
			}
		});
	}

	/**
	 * Looks up sensor_row_name and sensor_row_value among the children, so the row's layout must
	 * already be inflated.
	 */
	public void setSensor(Sensor sensor) {
		mSensor = sensor;
		((TextView) findViewById(com.teltevex.necon.R.id.sensor_row_name)).setText(sensor.getName());
		((TextView) findViewById(com.teltevex.necon.R.id.sensor_row_value)).setText(sensor.getValue());
	}

	/**
	 * Replaces any earlier listener; only one is held.
	 */
	public void addListener(ISensorListItemListener listener) {
		mListener = listener;
	}
}
