package com.teltevex.necon.widget;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.android.volley.toolbox.RequestFuture;
import com.teltevex.necon.ApplicationClass;
import com.teltevex.necon.R;
import com.teltevex.necon.ipcam.IPCam;
import com.teltevex.necon.ipcam.IPCamViewMJPEG;
import com.teltevex.necon.necon.NECON;
import com.teltevex.necon.util.MLog;
import com.teltevex.necon.util.Prefs;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Reads the widget station's security mode from the server (after turning it over, with TOGGLE)
 * and hands the state to the app's widgets and to the notification widget.
 */
public class WidgetServiceThumbnail extends IntentService {
	private static final int NOTIFICATION_ID = 7001;

	public WidgetServiceThumbnail() {
		super("WidgetServiceThumbnail");
	}

	/** Refreshes the widgets for the signed-in user's selected station. */
	public static void refresh(Context context, boolean toggle) {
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
			String name = station == null ? "" : station.getName();
			sendBroadcast(new Intent(getPackageName() + Widget4x1.ACTION_STATE).setPackage(getPackageName()).putExtra("SID", sid)
					.putExtra("NAME", name).putExtra("SECU", mode.equals(NECON.SECURITY_ON)));
			notifyState(app, uid, sid, name, mode);
		} catch (Exception e) {
			MLog.w("widget refresh failed", e);
		}
	}

	/**
	 * While the notification widget is on, an ongoing notification shows the station's name and
	 * security mode, with a picture of its first camera when the thumbnail is on; a tap opens the
	 * app. Off, it is removed.
	 */
	private void notifyState(ApplicationClass app, String uid, String sid, String name, String mode) throws Exception {
		NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		if (!app.prefs().get(Prefs.NOTIFICATION_WIDGET_SHOW, false)) {
			manager.cancel(NOTIFICATION_ID);
			return;
		}
		Intent open = getPackageManager().getLaunchIntentForPackage(getPackageName());
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.gnb_icon_station_on).setContentTitle(name)
				.setContentText(getString(mode.equals(NECON.SECURITY_ON) ? R.string.security_mode_on : R.string.security_mode_off)).setOngoing(true)
				.setContentIntent(PendingIntent.getActivity(this, 0, open, PendingIntent.FLAG_UPDATE_CURRENT));
		if (app.prefs().get(Prefs.NOTIFICATION_WIDGET_SHOW_THUMB, false)) {
			JSONArray cams = new JSONObject(post(app, "get_ipcam.php", String.format(Locale.US, "uid=%s&sid=%s", uid, sid))).getJSONArray("data");
			if (cams.length() > 0) {
				HttpURLConnection conn = (HttpURLConnection) new URL(new IPCam(cams.getJSONObject(0)).getVideoURL()).openConnection();
				try {
					builder.setLargeIcon(IPCamViewMJPEG.nextFrame(conn.getInputStream()));
				} catch (IOException e) {
					// A camera offline or refusing its login leaves the notification without a picture.
					MLog.w("no camera picture for the widget", e.toString());
				} finally {
					conn.disconnect();
				}
			}
		}
		manager.notify(NOTIFICATION_ID, builder.build());
	}

	private static String post(ApplicationClass app, String endpoint, String param) throws Exception {
		RequestFuture<String> future = RequestFuture.newFuture();
		app.post(endpoint, param, future, future);
		return future.get(10, TimeUnit.SECONDS);
	}
}
