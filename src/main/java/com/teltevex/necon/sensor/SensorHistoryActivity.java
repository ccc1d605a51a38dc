/*
 * Hosts the MainHistory fragment in its container and finishes when the action bar's up arrow is
 * pressed.
 */
package com.teltevex.necon.sensor;

import android.os.Bundle;
import android.view.MenuItem;

import com.teltevex.necon.AbstractActivity;
import com.teltevex.necon.R;
import com.teltevex.necon.main.MainHistory;

/**
 * The station's sensor history as a screen of its own.
 */
public class SensorHistoryActivity extends AbstractActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sensor_history);
		getActionBar().setTitle(R.string.history);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		// Runs only on first creation. After a recreate, the fragment manager restores MainHistory
		// itself, and another replace would discard it.
		if (savedInstanceState == null)
			getSupportFragmentManager().beginTransaction().replace(R.id.sensor_history_container, new MainHistory()).commit();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Up closes this screen, returning to whatever started it, such as the alert popup.
		if (item.getItemId() == android.R.id.home)
			finish();
		return super.onOptionsItemSelected(item);
	}
}
