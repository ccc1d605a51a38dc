package com.teltevex.necon.widget;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.android.volley.toolbox.RequestFuture;
import com.teltevex.necon.ApplicationClass;
import com.teltevex.necon.necon.NECON;
import com.teltevex.necon.util.MLog;

import org.json.JSONObject;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Reads the widget station's security mode from the server (after turning it over, with TOGGLE)
 * and hands the state to the app's widgets.
 */
public class WidgetServiceThumbnail extends IntentService {

	public WidgetServiceThumbnail() {
		super("WidgetServiceThumbnail");
	}

	/** Refreshes the widgets for the signed-in user's selected station. */
	static void refresh(Context context, boolean toggle) {
		ApplicationClass app = (ApplicationClass) context.getApplicationContext();
		context.startService(new Intent(context, WidgetServiceThumbnail.class).putExtra("UID", app.prefs().get("uid"))
				.putExtra("SID", app.prefs().get("latest_necon_sid")).putExtra("TOGGLE", toggle));
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		ApplicationClass app = (ApplicationClass) getApplicationContext();
		String uid = intent.getStringExtra("UID");
		String sid = intent.getStringExtra("SID");
		if (uid == null || uid.isEmpty() || sid == null || sid.isEmpty())
			return;
		try {
			boolean on = app.prefs().get("secuMode" + sid).equals(NECON.SECURITY_ON);
			if (intent.getBooleanExtra("TOGGLE", false))
				post(app, "set_station_secu_mode.php", String.format(Locale.US, "uid=%s&sid=%s&secu_mode=%s", uid, sid, on ? NECON.SECURITY_OFF : NECON.SECURITY_ON));
			String mode = new JSONObject(post(app, "get_station_secu_mode.php", String.format(Locale.US, "uid=%s&sid=%s", uid, sid))).getJSONObject("data")
					.getString("secu_mode");
			app.prefs().put("secuMode" + sid, mode);
			NECON station = app.neconManager().get(uid, sid);
			sendBroadcast(new Intent(getPackageName() + Widget4x1.ACTION_STATE).setPackage(getPackageName()).putExtra("SID", sid)
					.putExtra("NAME", station == null ? "" : station.getName()).putExtra("SECU", mode.equals(NECON.SECURITY_ON)));
		} catch (Exception e) {
			MLog.w("widget refresh failed", e);
		}
	}

	private static String post(ApplicationClass app, String endpoint, String param) throws Exception {
		RequestFuture<String> future = RequestFuture.newFuture();
		app.post(endpoint, param, future, future);
		return future.get(10, TimeUnit.SECONDS);
	}
}
