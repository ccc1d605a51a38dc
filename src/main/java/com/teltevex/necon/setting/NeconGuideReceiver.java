package com.teltevex.necon.setting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.teltevex.necon.ApplicationClass;
import com.teltevex.necon.util.Utils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The guide's proximity alert (<package>.GUIDE, extras UID and SID): leaving the station's place
 * turns its security mode on, coming back turns it off.
 */
public class NeconGuideReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		final ApplicationClass app = (ApplicationClass) context.getApplicationContext();
		boolean entering = intent.getBooleanExtra(LocationManager.KEY_PROXIMITY_ENTERING, false);
		final String param = String.format(Locale.US, "uid=%s&sid=%s&secu_mode=%s", intent.getStringExtra("UID"), intent.getStringExtra("SID"),
				entering ? "off" : "on");
		app.addToRequestQueue(new StringRequest(Request.Method.POST, app.serverURL() + "set_station_secu_mode.php", null, null) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("p", Utils.encrypt(param, app.encryptKey()));
				return params;
			}
		}, "set_station_secu_mode.php");
	}
}
