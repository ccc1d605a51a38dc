/*
 * Searches places by the typed text and returns the one the user taps. Each search sends a GET
 * built from VolleyQue.GET_GEO_URL, clears mNames and mPlaces, and fills them in step from the
 * JSON results array, so one list position indexes both. A tap ends the screen with RESULT_OK and
 * the place's latitude, longitude and formatted address.
 */
package com.teltevex.necon.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.teltevex.necon.AbstractActivity;
import com.teltevex.necon.R;
import com.teltevex.necon.conn.VolleyQue;
import com.teltevex.necon.util.MLog;
import com.teltevex.necon.util.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Finds the station's place by its name through the geocode service and returns the chosen one:
 * RESULT_OK with LATI, LONG and NAME.
 */
public class SettingNeconGuideSecurityMapActivity extends AbstractActivity {
	private final ArrayList<String> mNames = new ArrayList<String>();
	/**
	 * Each entry is {latitude, longitude}, at the same index as its name in mNames.
	 */
	private final ArrayList<double[]> mPlaces = new ArrayList<double[]>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_security_map);
		getActionBar().setTitle(R.string.security_map);
		final ListView results = (ListView) findViewById(R.id.security_map_results);
		results.setAdapter(new ArrayAdapter<String>(this, R.layout.dialog_common_list_item, R.id.dialog_common_list_item_text, mNames));
		results.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Index 0 is the latitude and index 1 the longitude, in the order they were stored
				// when the results were parsed.
				setResult(RESULT_OK, new Intent().putExtra("LATI", mPlaces.get(position)[0]).putExtra("LONG", mPlaces.get(position)[1])
						.putExtra("NAME", mNames.get(position)));
				finish();
			}
		});
		findViewById(R.id.security_map_search).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String place = ((EditText) findViewById(R.id.security_map_place)).getText().toString();
				// The geocode service answers on the backend's address.
				String url = String.format(VolleyQue.GET_GEO_URL, Utils.setURLEncod(place)).replace("http://maps.google.com/", app().serverURL());
				// Queued under the tag "geocode". The error listener is null, so a failed request
				// leaves the previous results on screen.
				app().addToRequestQueue(new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						mNames.clear();
						mPlaces.clear();
						try {
							JSONArray found = new JSONObject(response).getJSONArray("results");
							for (int i = 0; i < found.length(); i++) {
								// The location is read before the name is added, so a result
								// missing either field adds to neither list and the two stay
								// aligned; the exception ends the loop, keeping only the earlier
								// results.
								JSONObject location = found.getJSONObject(i).getJSONObject("geometry").getJSONObject("location");
								mNames.add(found.getJSONObject(i).getString("formatted_address"));
								mPlaces.add(new double[] { location.getDouble("lat"), location.getDouble("lng") });
							}
						} catch (Exception e) {
							MLog.e(e);
						}
						((ArrayAdapter<?>) results.getAdapter()).notifyDataSetChanged();
					}
				}, null), "geocode");
			}
		});
	}
}
