package com.teltevex.necon;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Base of the app's activities: the app class and the signed-in user's ids from the settings.
 */
public abstract class AbstractActivity extends FragmentActivity {
	protected final String TAG = getClass().getSimpleName();
	protected String mUID;
	protected String mSID;
	protected String mModel;
	protected Context mContext;

	public ApplicationClass app() {
		return (ApplicationClass) getApplicationContext();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		mUID = app().prefs().get("uid");
		mSID = app().prefs().get("latest_necon_sid");
		mModel = app().prefs().get("latest_necon_model");
	}

	/**
	 * While one of the app's screens is shown, pushes come as in-app toasts.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		synchronized (NotificationJobService.CURRENT_ACTIVITY_LOCK) {
			NotificationJobService.sAppContext = this;
		}
	}

	@Override
	protected void onPause() {
		synchronized (NotificationJobService.CURRENT_ACTIVITY_LOCK) {
			if (NotificationJobService.sAppContext == this)
				NotificationJobService.sAppContext = null;
		}
		super.onPause();
	}

	/**
	 * Posts the query to the backend endpoint as the one encrypted field `p`, tagged with the
	 * endpoint's name; a failed connection shows its alert.
	 */
	protected void post(String endpoint, String param, Response.Listener<String> listener) {
		app().post(endpoint, param, listener, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				app().dismissDialog();
				app().showAlert(AbstractActivity.this, R.string.alert, R.string.failed_to_connect_to_server);
			}
		});
	}

}
