/*
 * Lists the station's at-home sensor alerts, one text row each made of date, sensor name and
 * alert. The alerts are fetched once when the screen is created, for the mUID and mSID the base
 * activity holds. The rows go into a list that the adapter shares, so the reply only appends to it
 * and notifies. An empty-state view shows when no row was added.
 */
package com.teltevex.watchcop.athome;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.android.volley.Response;
import com.teltevex.necon.AbstractActivity;
import com.teltevex.necon.util.MLog;
import com.teltevex.watchcop.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The alerts that the station's sensors gave while the family was at home.
 */
public class NSOKAthome extends AbstractActivity {
	/**
	 * The adapter shows this list directly, and it is filled only by the reply.
	 */
	private final ArrayList<String> mRows = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.history_main);
		getActionBar().setTitle(R.string.athome_alert_list);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		final ListView list = (ListView) findViewById(R.id.history_list);
		list.setAdapter(new ArrayAdapter<String>(this, R.layout.dialog_common_list_item, R.id.dialog_common_list_item_text, mRows));

		post("get_sensor_alert_list_athome.php", String.format(Locale.US, "uid=%s&sid=%s", mUID, mSID), new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONArray alerts = new JSONObject(response).getJSONArray("data");
					for (int i = 0; i < alerts.length(); i++) {
						JSONObject alert = alerts.getJSONObject(i);
						mRows.add(alert.getString("date") + "  " + alert.getString("sensor_name") + " " + alert.getString("alert"));
					}
				} catch (Exception e) {
					MLog.e(e);
				}
				((ArrayAdapter<?>) list.getAdapter()).notifyDataSetChanged();
				findViewById(R.id.history_empty).setVisibility(mRows.isEmpty() ? View.VISIBLE : View.GONE);
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home)
			finish();
		return super.onOptionsItemSelected(item);
	}
}
