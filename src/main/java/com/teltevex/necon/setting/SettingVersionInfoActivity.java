/*
 * Shows the app version, and the station's current and latest firmware from get_version_list.php,
 * and starts a firmware upgrade through the hub connection. The upgrade button stays disabled
 * until the two versions differ and the app is connected. A tap sends the firmware update command
 * under a progress dialog. mUpgradeReceiver is registered in onCreate and unregistered in
 * onDestroy; it closes the dialog when either upgrade broadcast arrives and reports the outcome.
 */
package com.teltevex.necon.setting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.Response;
import com.teltevex.necon.AbstractActivity;
import com.teltevex.necon.R;
import com.teltevex.necon.util.MLog;

import org.json.JSONObject;

import java.util.Locale;

/**
 * The app's and the station's versions; when the station's firmware is behind, the upgrade goes
 * through the hub, unless etcCheck() holds it back.
 */
public class SettingVersionInfoActivity extends AbstractActivity {
	private Button mUpgrade;

	private final BroadcastReceiver mUpgradeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			app().dismissDialog();
			// The hub answers the upgrade command; a firmware push (action 6) tells that it is done.
			boolean ok = "00".equals(intent.getStringExtra("RESULT")) || intent.getAction().endsWith("NECON_FW_UPDATE");
			app().showAlert(SettingVersionInfoActivity.this, R.string.alert, ok ? R.string.necon_upgrade : R.string.error_has_occurred_desc);
			// After a success the button stays off, so the upgrade cannot be sent twice; after a
			// failure it is enabled again for a retry.
			mUpgrade.setEnabled(!ok);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_version_info);
		getActionBar().setTitle(R.string.version_info);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		((TextView) findViewById(R.id.version_app)).setText(app().getAppVersion(this, true));
		mUpgrade = (Button) findViewById(R.id.version_upgrade);
		// Kept off until the version reply shows the station behind.
		mUpgrade.setEnabled(false);
		mUpgrade.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (etcCheck()) {
					app().showAlert(SettingVersionInfoActivity.this, R.string.alert, R.string.this_service_is_not_available);
					return;
				}
				app().showProgressDialog(SettingVersionInfoActivity.this, null, false);
				// The progress dialog stays up until mUpgradeReceiver gets one of the two
				// registered broadcasts.
				app().send(app().neconJNI().firmwareUpdate(mUID));
			}
		});
		IntentFilter filter = new IntentFilter("com.teltevex.necon.ACTION_FIRMWATE_UPDATE");
		filter.addAction("com.teltevex.necon.ACTION_NECON_FW_UPDATE");
		registerReceiver(mUpgradeReceiver, filter);

		post("get_version_list.php", String.format(Locale.US, "uid=%s&sid=%s", mUID, mSID), new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject data = new JSONObject(response).getJSONObject("data");
					String current = data.getString("fw_version");
					String latest = data.getString("fw_latest");
					((TextView) findViewById(R.id.version_station)).setText(current);
					((TextView) findViewById(R.id.version_station_latest)).setText(latest);
					// Any difference between the two strings counts as behind; an equal pair, or
					// no connection, keeps the button off.
					mUpgrade.setEnabled(!current.equals(latest) && app().isConnected());
				} catch (Exception e) {
					MLog.e(e);
				}
			}
		});
	}

	/**
	 * Whether this product holds the upgrade back here.
	 */
	protected boolean etcCheck() {
		// A subclass returning true makes a tap show the unavailable alert instead of sending the
		// command.
		return false;
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate.
		unregisterReceiver(mUpgradeReceiver);
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home)
			finish();
		return super.onOptionsItemSelected(item);
	}
}
