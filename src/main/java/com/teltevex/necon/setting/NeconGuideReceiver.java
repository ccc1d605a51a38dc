package com.teltevex.necon.setting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

import com.teltevex.necon.ApplicationClass;
import com.teltevex.necon.util.Prefs;

import java.util.Locale;

/**
 * The guide's proximity alert (<package>.GUIDE, extras UID and SID): leaving the station's place
 * turns its security mode on, coming back turns it off, while the station's security map is on.
 */
public class NeconGuideReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		ApplicationClass app = (ApplicationClass) context.getApplicationContext();
		if (!app.prefs().get(Prefs.NECON_GUIDE + intent.getStringExtra("SID"), false))
			return;
		boolean entering = intent.getBooleanExtra(LocationManager.KEY_PROXIMITY_ENTERING, false);
		app.post("set_station_secu_mode.php", String.format(Locale.US, "uid=%s&sid=%s&secu_mode=%s", intent.getStringExtra("UID"),
				intent.getStringExtra("SID"), entering ? "off" : "on"), null, null);
	}
}
