/*
 * Drives the launcher screen down its two paths. With location, camera and audio permissions
 * already granted, it records a device id and push mode, starts the login activity and finishes.
 * With none granted, it first starts a permission request and moves on to login only once
 * onRequestPermissionsResult is called. Both tests compare the started component with the
 * activity_login string, so that resource must hold the login activity's full class name.
 */
package com.teltevex.necon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;
import android.content.Intent;

import com.teltevex.necon.util.Prefs;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

public class IntroActivityTest extends BackendTestBase {

	@Test
	public void launcherWritesDeviceIdAndPushModeThenOpensLogin() {
		Application app = RuntimeEnvironment.getApplication();
		// Granting all four ahead of setup is the difference from the next test, where no grant
		// leads to a permission request first.
		Shadows.shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
				Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);

		IntroActivity intro = Robolectric.setupActivity(IntroActivity.class);

		Prefs prefs = ApplicationClass.getInstance().prefs();
		assertFalse(prefs.get("udid").isEmpty());
		assertEquals("1", prefs.get("push_mode"));
		Intent next = Shadows.shadowOf(intro).getNextStartedActivity();
		assertEquals(app.getString(R.string.activity_login), next.getComponent().getClassName());
		assertTrue(intro.isFinishing());
	}

	@Test
	public void launcherWaitsForThePermissionAnswer() {
		IntroActivity intro = Robolectric.setupActivity(IntroActivity.class);

		assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", Shadows.shadowOf(intro).getNextStartedActivity().getAction());
		assertFalse(intro.isFinishing());
		// An empty answer with request code zero is enough for the launcher to go on to login.
		intro.onRequestPermissionsResult(0, new String[0], new int[0]);
		assertEquals(intro.getString(R.string.activity_login), Shadows.shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
	}
}
