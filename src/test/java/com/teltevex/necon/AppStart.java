/*
 * Starts Backend on the port of the app's server URL with the app's encryption key, grants
 * location, camera and audio permissions, and resolves the launcher activity from the manifest.
 * Each screen is built through setup, and the next activity it started becomes the following
 * screen. This repeats until no activity is started or a class fails to load. If the last screen
 * is still open, its visible non-empty text views are printed, and then the backend is stopped.
 */
package com.teltevex.necon;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import standin.Backend;

/**
 * The README's start command: starts the backend stand-in at the server_url setting, opens the
 * manifest's launcher activity under Robolectric, follows the screens that it hands on to, and
 * prints what the last one shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		ApplicationClass app = ApplicationClass.getInstance();
		// getPort gives -1 when the URL names no port.
		Backend backend = new Backend(Uri.parse(app.serverURL()).getPort(), app.encryptKey());
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// get(0) throws when the manifest declares no launcher activity for this package.
		ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(intent, 0).get(0);
		intent.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
		Activity screen = null;
		while (intent != null && intent.getComponent() != null) {
			Class<?> type;
			try {
				type = Class.forName(intent.getComponent().getClassName());
			} catch (ClassNotFoundException e) {
				System.out.println("Screen " + intent.getComponent().getClassName() + " is not in the build yet.");
				break;
			}
			System.out.println("Opened " + type.getName());
			screen = Robolectric.buildActivity(type.asSubclass(Activity.class), intent).setup().get();
			// Takes the next started activity not yet taken; null ends the loop.
			intent = Shadows.shadowOf(screen).getNextStartedActivity();
		}
		if (screen != null && !screen.isFinishing()) {
			System.out.println("The screen shows:");
			print(screen.getWindow().getDecorView(), "  ");
		}
		backend.stop();
	}

	private static void print(View view, String indent) {
		// A hidden group skips its whole subtree, so no text inside it is printed.
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i), indent);
	}
}
