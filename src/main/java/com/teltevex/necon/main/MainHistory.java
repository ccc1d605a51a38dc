/*
 * Loads the current station's sensor event list from get_sensor_history.php each time the fragment
 * resumes. It turns each event into one text row and shows the rows in a list, with an empty view
 * when there are none. The rows keep the server's order. message() chooses the SensorManager
 * wording method by the event's sensor type.
 */
package com.teltevex.necon.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.android.volley.Response;
import com.teltevex.necon.AbstractFragment;
import com.teltevex.necon.R;
import com.teltevex.necon.sensor.Sensor;
import com.teltevex.necon.sensor.SensorManager;
import com.teltevex.necon.util.MLog;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The station's sensor history, newest first, each event in words; the drawer's history entry
 * and SensorHistoryActivity show it.
 */
public class MainHistory extends AbstractFragment {
	private ListView mList;
	private View mEmpty;
	/**
	 * Backing list shared with the adapter; it is cleared and refilled on each response.
	 */
	private final ArrayList<String> mRows = new ArrayList<String>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.history_main, container, false);
		mList = (ListView) v.findViewById(R.id.history_list);
		mEmpty = v.findViewById(R.id.history_empty);
		// The adapter wraps mRows itself, so changing the list and calling notifyDataSetChanged is
		// enough to redraw it.
		mList.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.dialog_common_list_item, R.id.dialog_common_list_item_text, mRows));
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Fetching in onResume refreshes the history whenever the screen comes back into view.
		post("get_sensor_history.php", String.format(Locale.US, "uid=%s&sid=%s", mUID, mSID), new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				// Clearing before parsing means a reply that fails to parse shows the empty view
				// instead of stale rows.
				mRows.clear();
				try {
					JSONArray events = new JSONObject(response).getJSONArray("data");
					for (int i = 0; i < events.length(); i++) {
						JSONObject event = events.getJSONObject(i);
						// Each row is the date, two spaces, then the worded event; a missing field
						// throws and stops the loop, so rows added before it stay.
						mRows.add(event.getString("date") + "  " + message(event.getString("type"), event.getString("sensor_name"), event.getString("user_name"),
								event.getString("value")));
					}
				} catch (Exception e) {
					// Parse errors are only logged; the list still shows what was added.
					MLog.e(e);
				}
				((ArrayAdapter<?>) mList.getAdapter()).notifyDataSetChanged();
				// The empty view is shown only when no row was added.
				mEmpty.setVisibility(mRows.isEmpty() ? View.VISIBLE : View.GONE);
			}
		});
	}

	/**
	 * The event in words, as SensorManager words the sensor type's events.
	 */
	private String message(String type, String sensorName, String userName, String value) {
		// Each branch compares the type string to Sensor constants; several constants share one
		// wording method.
		SensorManager words = SensorManager.getInstance(getActivity());
		if (type.equals(Sensor.TYPE_STATION))
			return words.getMessageStation(sensorName, userName, value);
		if (type.equals(Sensor.TYPE_MOTION) || type.equals(Sensor.TYPE_HASTECH_MOTION))
			return words.getMessageMotionSensor(sensorName, userName, value);
		if (type.equals(Sensor.TYPE_DOOR) || type.equals(Sensor.TYPE_HASTECH_DOOR))
			return words.getMessageDoorSensor(sensorName, userName, value);
		if (type.equals(Sensor.TYPE_FIRE))
			return words.getMessageFireSensor(sensorName, userName, value);
		if (type.equals(Sensor.TYPE_TEMP))
			return words.getMessageTempSensor(sensorName, userName, value);
		if (type.equals(Sensor.TYPE_SMART_PLUG) || type.equals(Sensor.TYPE_SMART_PLUG_WALL))
			return words.getMessageSmartPlugSensor(sensorName, userName, value);
		if (type.equals(Sensor.TYPE_GAS_BREAKER))
			return words.getMessageGasCircuitBreakerSensor(sensorName, userName, value);
		// The light-switch call passes value second and userName third, unlike the other calls.
		if (type.equals(Sensor.TYPE_LIGHT_SWITCH_THREE_LINE) || type.equals(Sensor.TYPE_LIGHT_SWITCH_TWO_LINE))
			return words.getMessageLightSwitch(sensorName, value, userName);
		if (type.equals(Sensor.TYPE_ZIGBEE_PET_FEEDER))
			return words.getMessagePetFeeder(sensorName, userName, value);
		if (type.equals(Sensor.TYPE_CHERISH_MOTION_BED))
			return words.getMessageMotionBed(sensorName, userName, value);
		if (type.equals(Sensor.TYPE_RECLINER_SOFA))
			return words.getMessageReclinerSofa(sensorName, userName, value);
		if (type.equals(Sensor.TYPE_DOOR_LOCK) || type.equals(Sensor.TYPE_CHERISH_DOOR_LOCK) || type.equals(Sensor.TYPE_SMART_DOOR_LOCK))
			return words.getMessageDoorLookSensor(sensorName, userName, value);
		// A type that matches no branch falls back to the default wording.
		return words.getMessageDefault(sensorName, userName, value);
	}
}
