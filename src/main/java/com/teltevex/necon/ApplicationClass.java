package com.teltevex.necon;

import android.app.ActivityManager;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.teltevex.necon.conn.NeconSocketManager;
import com.teltevex.necon.necon.NeconManager;
import com.teltevex.necon.util.Prefs;
import com.teltevex.necon.views.MDialogAlert;

/**
 * The app singleton: settings, the Volley queue, the one progress dialog, alerts and the station
 * table.
 */
public class ApplicationClass extends Application {
	public static final boolean DEBUG = com.teltevex.watchcop.BuildConfig.DEBUG;

	private static ApplicationClass self;
	private RequestQueue mRequestQueue;
	private ProgressDialog mProgressDialog;
	private NeconManager mNeconManager;
	private NeconSocketManager mNeconSocket;

	public static ApplicationClass getInstance() {
		return self;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		self = this;
		Prefs.getInstance(this);
	}

	public Prefs prefs() {
		return Prefs.getInstance(this);
	}

	/**
	 * Key of Utils.encrypt/decrypt for the stored settings and the server's `p` field.
	 */
	public String encryptKey() {
		return getString(R.string.encrypt_key);
	}

	/**
	 * The backend's base address, ending in "/": the debug setting when one is stored, else the
	 * server_url resource.
	 */
	public String serverURL() {
		String url = prefs().get(Prefs.DEBUG_SERVER_URL);
		return TextUtils.isEmpty(url) ? getString(R.string.server_url) : url;
	}

	/**
	 * Base of the identity-check pages; callers put the buyer's path in place of "dg_v2/".
	 */
	public String serverKCBURL() {
		return serverURL() + "dg_v2/";
	}

	/**
	 * The buyer's path segment on the server, ending in "/".
	 */
	public String buyerCode(String buyerCodeString) {
		return buyerCodeString + "/";
	}

	public String getProduct() {
		return getString(R.string.product);
	}

	public String getAppVersion(Context context, boolean name) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return name ? info.versionName : String.valueOf(info.versionCode);
		} catch (Exception e) {
			return "";
		}
	}

	public RequestQueue getRequestQueue() {
		if (mRequestQueue == null)
			mRequestQueue = Volley.newRequestQueue(getApplicationContext());
		return mRequestQueue;
	}

	public <T> void addToRequestQueue(Request<T> req, String tag) {
		req.setTag(tag);
		getRequestQueue().add(req);
	}

	public void cancelPendingRequests(String tag) {
		if (mRequestQueue != null)
			mRequestQueue.cancelAll(tag);
	}

	public void showProgressDialog(Context context, int message, boolean cancelable) {
		showProgressDialog(context, context.getString(message), cancelable);
	}

	public void showProgressDialog(Context context, String message, boolean cancelable) {
		dismissDialog();
		mProgressDialog = new ProgressDialog(context);
		mProgressDialog.setMessage(message == null ? getString(R.string.please_wait) : message);
		mProgressDialog.setCancelable(cancelable);
		try {
			mProgressDialog.show();
		} catch (Exception e) {
			mProgressDialog = null;
		}
	}

	public void dismissDialog() {
		try {
			if (mProgressDialog != null && mProgressDialog.isShowing())
				mProgressDialog.dismiss();
		} catch (Exception e) {
		}
		mProgressDialog = null;
	}

	public MDialogAlert showAlert(Context context, int title, int message) {
		return showAlert(context, title, context.getString(message));
	}

	public MDialogAlert showAlert(Context context, int title, String message) {
		MDialogAlert alert = new MDialogAlert(context).setTitle(context.getString(title)).setDescription(message);
		alert.show();
		return alert;
	}

	public void showToast(Context context, int message) {
		showToast(context, context.getString(message));
	}

	public void showToast(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	public static boolean isRunning(Context context, String serviceClassName) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (info.service.getClassName().equals(serviceClassName))
				return true;
		}
		return false;
	}

	public void disconnectNecon() {
		if (mNeconSocket != null)
			mNeconSocket.disconnect();
	}

	public NeconManager neconManager() {
		if (mNeconManager == null)
			mNeconManager = new NeconManager(this);
		return mNeconManager;
	}
}
