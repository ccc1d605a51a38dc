package com.teltevex.necon;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.teltevex.necon.join.AuthWebviewActivity;
import com.teltevex.necon.util.Prefs;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.Callable;

import standin.Backend;
import standin.Hub;

/**
 * Runs each test against a fresh backend stand-in that the app's server setting points at.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BackendTestBase {
	protected Backend backend;
	protected Hub hub;
	protected ApplicationClass app;

	@Before
	public void startBackend() throws Exception {
		app = ApplicationClass.getInstance();
		// Prefs keeps the first test's context; each test's app gets its own.
		java.lang.reflect.Field self = Prefs.class.getDeclaredField("self");
		self.setAccessible(true);
		self.set(null, null);
		Prefs.getInstance(app);
		NotificationJobService.sAppContext = null;
		backend = new Backend(0, app.encryptKey());
		app.prefs().put(Prefs.DEBUG_SERVER_URL, backend.url());
		hub = new Hub(0, "0000000000ab", backend);
		backend.hubPort = hub.port();
	}

	@After
	public void stopBackend() throws Exception {
		app.disconnectNecon();
		hub.stop();
		backend.stop();
	}

	/** The seed user, signed in as the login leaves it. */
	protected void signIn() {
		app.prefs().put("uid", "1001");
		app.prefs().put("email", "tester1@necon.com");
		app.prefs().put("pw", "test1234");
		app.prefs().put("name", "Tester");
		app.prefs().put("pnum", "01012345678");
		app.prefs().put("auto_login", true);
	}

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			if (condition.call())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			Thread.sleep(10);
		}
	}

	/** Waits for the activity to start another and returns that intent. */
	protected static Intent waitForStarted(final Activity activity) throws Exception {
		final Intent[] started = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return (started[0] = Shadows.shadowOf(activity).getNextStartedActivity()) != null;
			}
		});
		return started[0];
	}

	/** Waits for a dialog that shows the text, and returns it. */
	protected static Dialog waitForDialog(final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Dialog dialog = ShadowDialog.getLatestDialog();
				return dialog != null && dialog.isShowing() && shows(dialog.getWindow().getDecorView(), text);
			}
		});
		return ShadowDialog.getLatestDialog();
	}

	protected static boolean shows(View view, String text) {
		if (view instanceof TextView && ((TextView) view).getText().toString().equals(text))
			return true;
		if (view instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++)
				if (shows(((android.view.ViewGroup) view).getChildAt(i), text))
					return true;
		return false;
	}

	/**
	 * Passes the identity check that the activity opened on AuthWebviewActivity: fills in the
	 * stand-in's check page, hands its answer to the page's bridge, and the result back to the
	 * activity.
	 */
	protected Intent passIdentityCheck(Activity activity, String name, String birth, String telNo) throws Exception {
		Intent request = waitForStarted(activity);
		AuthWebviewActivity auth = Robolectric.buildActivity(AuthWebviewActivity.class, request).setup().get();
		WebView web = (WebView) auth.findViewById(R.id.danalwebview);
		Shadows.shadowOf(web).getWebViewClient().onPageFinished(web, Shadows.shadowOf(web).getLastLoadedUrl());
		Object bridge = Shadows.shadowOf(web).getJavascriptInterface("TeleditApp");
		HttpURLConnection page = (HttpURLConnection) new URL(Shadows.shadowOf(web).getLastLoadedUrl()).openConnection();
		page.setDoOutput(true);
		page.getOutputStream().write(("name=" + URLEncoder.encode(name, "UTF-8") + "&birth=" + birth + (telNo == null ? "" : "&tel_no=" + telNo)).getBytes("UTF-8"));
		String answer = new java.util.Scanner(page.getInputStream(), "UTF-8").useDelimiter("\\A").next();
		String message = answer.substring(answer.indexOf("Result('") + 8, answer.indexOf("')"));
		bridge.getClass().getMethod("Result", String.class).invoke(bridge, message);
		Intent result = Shadows.shadowOf(auth).getResultIntent();
		Shadows.shadowOf(activity).receiveResult(request, Shadows.shadowOf(auth).getResultCode(), result);
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		return result;
	}

	protected static <T extends Activity> T start(Class<T> type) {
		return Robolectric.buildActivity(type).setup().get();
	}
}
