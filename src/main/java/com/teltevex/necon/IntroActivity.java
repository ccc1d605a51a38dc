package com.teltevex.necon;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.teltevex.necon.util.Prefs;

import java.util.ArrayList;
import java.util.UUID;

/**
 * The launcher: gives the device its id, push mode and push token, asks for the permissions that
 * the app uses, then hands on to the login screen.
 */
public class IntroActivity extends AbstractActivity {
	public static boolean DEBUG_MARK = true;

	private static final String[] PERMISSIONS = {
			Manifest.permission.ACCESS_FINE_LOCATION,
			Manifest.permission.ACCESS_COARSE_LOCATION,
			Manifest.permission.CAMERA,
			Manifest.permission.RECORD_AUDIO
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (TextUtils.isEmpty(app().prefs().get(Prefs.UDID)))
			app().prefs().put(Prefs.UDID, UUID.randomUUID().toString());
		app().prefs().put(Prefs.PUSH_MODE, Prefs.PUSH_GCM);
		if (TextUtils.isEmpty(app().prefs().get(Prefs.GCM_REG_ID))) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					app().prefs().put(Prefs.GCM_REG_ID, GoogleCloudMessaging.getInstance(IntroActivity.this).register(NotificationJobService.PROJECT_ID));
				}
			}).start();
		}

		if (checkAndRequestPermissions())
			startLogin();
	}

	/**
	 * Asks for the permissions not yet granted; true when all of them are. An instance that is
	 * not a started screen can only check.
	 */
	public boolean checkAndRequestPermissions() {
		ArrayList<String> missing = new ArrayList<String>();
		for (String permission : PERMISSIONS) {
			if (ContextCompat.checkSelfPermission(ApplicationClass.getInstance(), permission) != PackageManager.PERMISSION_GRANTED)
				missing.add(permission);
		}
		if (missing.isEmpty() || getBaseContext() == null)
			return missing.isEmpty();
		ActivityCompat.requestPermissions(this, missing.toArray(new String[missing.size()]), 0);
		return false;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		startLogin();
	}

	private void startLogin() {
		startActivity(new Intent().setComponent(new ComponentName(this, getString(R.string.activity_login))));
		finish();
	}
}
