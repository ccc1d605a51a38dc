/*
 * Holds the app-wide state that every screen reaches through getInstance or getApplicationContext:
 * the settings, a Volley queue for backend posts, a second queue for cameras that ask for digest
 * login, the single progress dialog, and managers built on first use. The hub link runs through
 * NeconSocketManager, which calls back here on its own threads. onDataReceived gathers the
 * incoming text into frames, and onHubFrame turns each frame into a broadcast that screens listen
 * for. send does nothing until connectNecon has made a socket. The MQTT clients for the station
 * and for the smart plugs are built on first use from the broker address and the device's udid.
 */
package com.teltevex.necon;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Vibrator;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Header;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpResponse;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.teltevex.necon.conn.NeconSocketManager;
import com.teltevex.necon.conn.NeconWifi;
import com.teltevex.necon.main.MainNecon;
import com.teltevex.necon.necon.NeconManager;
import com.teltevex.necon.necon.SecuAlarmManager;
import com.teltevex.necon.remocon.RemoconManager;
import com.teltevex.necon.setting.SettingLockActivity;
import com.teltevex.necon.util.MLog;
import com.teltevex.necon.util.mqtt.ConstantsMQTT;
import com.teltevex.necon.util.mqtt.PahoMqttClient;
import com.teltevex.necon.util.Prefs;
import com.teltevex.necon.util.Utils;
import com.teltevex.necon.views.MDialogAlert;

import org.eclipse.paho.android.service.MqttAndroidClient;

import java.io.IOException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.NeconJNI;

/**
 * The app singleton: settings, the Volley queue, the one progress dialog, alerts and the station
 * table.
 */
public class ApplicationClass extends Application implements NeconSocketManager.ConnectionListener {
	public static final boolean DEBUG = com.teltevex.watchcop.BuildConfig.DEBUG;
	/** The debug build's server: "0" DEV, "1" QA, "2" PUB. */
	public static String sServerURL = "2";
	/** Whether the station list may connect to the selected station by itself. */
	public static boolean sAutoConnectNecon = true;
	/**
	 * Hub replies: the two letters of a reply frame and the broadcast that carries its result; an
	 * action that starts with "." follows the package name.
	 */
	private static final String[][] HUB_REPLIES = {
			{ "EC", "com.teltevex.necon.ACTION_CONNECTED" },
			{ "WC", "com.teltevex.necon.ACTION_WIFI_CONNECT" },
			{ "DS", "com.teltevex.necon.ACTION_DELETE_NECON_STATION" },
			{ "FU", "com.teltevex.necon.ACTION_FIRMWATE_UPDATE" },
			{ "SO", ".ACTION_STATION_SECURITY" },
			{ "SP", "com.teltevex.necon.ACTION_SENSOR_PAIRING" },
			{ "SC", "com.teltevex.necon.ACTION_SENSOR_PAIRING_CANCEL" },
			{ "SD", "com.teltevex.necon.ACTION_SENSOR_DELETE" },
			{ "GB", "com.teltevex.necon.ACTION_GAS_CIRCUIT_BREAKER" },
			{ "GT", "com.teltevex.necon.ACTION_GAS_CIRCUIT_BREAKER_TEMP" },
			{ "GM", "com.teltevex.necon.ACTION_GAS_CIRCUIT_BREAKER_TIMER" } };

	public boolean mFirstNeconHome = true;
	public boolean mDeleteNeconHome;
	public boolean mAddNeconHome;
	public boolean isCheckProgress;
	public List<MainNecon.Genre> genreGroup = new ArrayList<MainNecon.Genre>();

	/**
	 * Set in onCreate, so getInstance returns null to any static caller that runs before the
	 * Application is created.
	 */
	private static ApplicationClass self;
	private RequestQueue mRequestQueue;
	private ProgressDialog mProgressDialog;
	private NeconManager mNeconManager;
	private NeconSocketManager mNeconSocket;
	private NeconJNI mNeconJNI;
	private NeconWifi mWifi;
	private SecuAlarmManager mSecuAlarm;
	private RemoconManager mRemoconManager;
	/**
	 * Holds text received from the hub that does not yet end in ';' and keeps it between
	 * onDataReceived calls.
	 */
	private StringBuilder mHubInput = new StringBuilder();
	private boolean mIsMQTT;
	private boolean mMQTTConnected;
	private MqttAndroidClient mMqttClient;

	public static ApplicationClass getInstance() {
		return self;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		self = this;
		// Calls Prefs.getInstance with this context before any activity or fragment reads a
		// setting.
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
		// TextUtils.isEmpty treats null and "" alike, so either one falls back to the server_url
		// resource.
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
			// When name is true this returns versionName, otherwise versionCode as text; any
			// failed lookup returns "".
			return name ? info.versionName : String.valueOf(info.versionCode);
		} catch (Exception e) {
			return "";
		}
	}

	public RequestQueue getRequestQueue() {
		// Built on first use with the application context, so the queue is not tied to any one
		// activity.
		if (mRequestQueue == null)
			mRequestQueue = Volley.newRequestQueue(getApplicationContext());
		return mRequestQueue;
	}

	public <T> void addToRequestQueue(Request<T> req, String tag) {
		// The tag lets cancelPendingRequests drop every queued request for one endpoint.
		req.setTag(tag);
		getRequestQueue().add(req);
	}

	/**
	 * Posts the query to the backend endpoint as the one encrypted field `p`, tagged with the
	 * endpoint's name.
	 */
	public void post(String endpoint, final String param, Response.Listener<String> listener, Response.ErrorListener errorListener) {
		// The URL is the base address followed by the endpoint, for example serverURL() plus
		// "get_dvr.php", and the request is tagged with the endpoint name.
		addToRequestQueue(new StringRequest(Request.Method.POST, serverURL() + endpoint, listener, errorListener) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				// Volley calls getParams when it builds the body, so the whole query string is
				// encrypted at that point into the single form field p.
				params.put("p", Utils.encrypt(param, encryptKey()));
				return params;
			}
		}, endpoint);
	}

	/**
	 * Queues a camera command whose camera asks for HTTP digest login: the first answer's challenge
	 * is answered once with the user's name and password.
	 */
	public void addToRequestQueueDigest(StringRequest req, String url, String user, String pass) {
		// Logins are keyed by the full URL and read on Volley's network thread, so every access
		// takes this lock; a second call for the same URL replaces the earlier login.
		synchronized (mDigestLogins) {
			mDigestLogins.put(url, new String[] { user, pass });
		}
		// The digest queue is built once, with a HurlStack that retries answers of 401; backend
		// posts never go through it.
		if (mDigestQueue == null)
			mDigestQueue = Volley.newRequestQueue(getApplicationContext(), new HurlStack() {
				@Override
				public HttpResponse executeRequest(Request<?> request, Map<String, String> headers) throws IOException, AuthFailureError {
					HttpResponse response = super.executeRequest(request, headers);
					String challenge = null;
					// Every header is scanned, and when there are several WWW-Authenticate headers
					// the last one wins.
					for (Header header : response.getHeaders())
						if (header.getName().equalsIgnoreCase("WWW-Authenticate"))
							challenge = header.getValue();
					String[] login;
					synchronized (mDigestLogins) {
						login = mDigestLogins.get(request.getUrl());
					}
					// A retry happens only for a 401 with a challenge, on a URL that has a stored
					// login. The retry's answer is returned as it comes, so a wrong password gives
					// one 401 and no loop.
					if (response.getStatusCode() != 401 || challenge == null || login == null)
						return response;
					Uri url = Uri.parse(request.getUrl());
					Map<String, String> authorized = new HashMap<String, String>(headers);
					// The digest uri is the encoded path plus "?query" when there is a query, for
					// example "/cgi-bin/cmd?x=1", and the same text goes into the hash.
					authorized.put("Authorization", digest(challenge, url.getEncodedPath() + (url.getEncodedQuery() == null ? "" : "?" + url.getEncodedQuery()),
							login[0], login[1]));
					// The retry sends the first request's headers with Authorization added.
					return super.executeRequest(request, authorized);
				}
			});
		mDigestQueue.add(req);
	}

	private RequestQueue mDigestQueue;
	private final Map<String, String[]> mDigestLogins = new HashMap<String, String[]>();

	/**
	 * Builds a qop=auth header: HA1 = md5(user:realm:pass), HA2 = md5("GET:" + uri), response =
	 * md5(HA1:nonce:00000001:cnonce:auth:HA2). The regex takes each key=value pair, quoted or not,
	 * so realm="cam", nonce="abc" gives realm cam and nonce abc.
	 */
	private static String digest(String challenge, String uri, String user, String pass) {
		Map<String, String> fields = new HashMap<String, String>();
		Matcher m = Pattern.compile("(\\w+)=\"?([^\",]*)\"?").matcher(challenge);
		while (m.find())
			fields.put(m.group(1), m.group(2));
		// The client nonce is the nanosecond clock in hex, new for each header; nc stays 00000001
		// because each header serves a single retry.
		String cnonce = Long.toHexString(System.nanoTime());
		String ha1 = md5(user + ":" + fields.get("realm") + ":" + pass);
		String ha2 = md5("GET:" + uri);
		String response = md5(ha1 + ":" + fields.get("nonce") + ":00000001:" + cnonce + ":auth:" + ha2);
		return String.format("Digest username=\"%s\", realm=\"%s\", nonce=\"%s\", uri=\"%s\", qop=auth, nc=00000001, cnonce=\"%s\", response=\"%s\"", user,
				fields.get("realm"), fields.get("nonce"), uri, cnonce, response);
	}

	/**
	 * Returns the MD5 of the UTF-8 bytes as lowercase hex with two digits per byte, so a byte 0x0a
	 * becomes "0a"; returns "" if the digest cannot be computed.
	 */
	private static String md5(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8")))
				hex.append(String.format("%02x", b));
			return hex.toString();
		} catch (Exception e) {
			return "";
		}
	}

	public void cancelPendingRequests(String tag) {
		// Requests on the digest queue are not cancelled here.
		if (mRequestQueue != null)
			mRequestQueue.cancelAll(tag);
	}

	public void showProgressDialog(Context context, int message, boolean cancelable) {
		showProgressDialog(context, context.getString(message), cancelable);
	}

	public void showProgressDialog(Context context, String message, boolean cancelable) {
		// Only one progress dialog exists at a time, because the previous one is closed before the
		// new one is made.
		dismissDialog();
		mProgressDialog = new ProgressDialog(context);
		// A null message shows the please_wait text.
		mProgressDialog.setMessage(message == null ? getString(R.string.please_wait) : message);
		mProgressDialog.setCancelable(cancelable);
		try {
			mProgressDialog.show();
		} catch (Exception e) {
			// show can throw when the context's window is gone, so the field is cleared and
			// dismissDialog later has nothing to close.
			mProgressDialog = null;
		}
	}

	public void dismissDialog() {
		// Errors from dismissing a dialog whose window is gone are swallowed, and the field is
		// cleared afterwards in every case.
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
		// Integer.MAX_VALUE asks for every running service, and the match is on the full class
		// name.
		for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (info.service.getClassName().equals(serviceClassName))
				return true;
		}
		return false;
	}

	public NeconJNI neconJNI() {
		// Like the other getters below, this builds its object on first call and returns the same
		// one after that; none of them is synchronized.
		if (mNeconJNI == null)
			mNeconJNI = new NeconJNI();
		return mNeconJNI;
	}

	public NeconWifi wifi() {
		if (mWifi == null)
			mWifi = new NeconWifi(this);
		return mWifi;
	}

	public SecuAlarmManager secuAlarm() {
		if (mSecuAlarm == null)
			mSecuAlarm = new SecuAlarmManager(this);
		return mSecuAlarm;
	}

	public RemoconManager remoconManager() {
		if (mRemoconManager == null)
			mRemoconManager = new RemoconManager(this);
		return mRemoconManager;
	}

	public Vibrator vibrator() {
		return (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
	}

	/**
	 * Connects to the selected station: its address on the home network when the phone is on the
	 * same network, its outside address otherwise.
	 */
	public void connectNecon(Context context) {
		// When ipmatched is "1" and an internal address is stored, the home-network address is
		// used with fixed port 7001. Otherwise the outside address is used with its stored port,
		// or 0 when no port is stored.
		if ("1".equals(prefs().get("latest_necon_ipmatched")) && !prefs().get("latest_necon_internal_ip").isEmpty())
			connectNecon(prefs().get("latest_necon_internal_ip"), 7001);
		else
			connectNecon(prefs().get("latest_necon_external_ip"), prefs().get("latest_necon_external_port", 0));
	}

	/**
	 * Opens the hub link; once it is up the app enters the station, and the hub's answer is
	 * broadcast as ACTION_CONNECTED.
	 */
	public void connectNecon(String ip, int port) {
		// Closes any earlier link first, so only one socket is live.
		disconnectNecon();
		// Clears leftover partial input, so a stale fragment is not joined to the new link's first
		// reply.
		mHubInput.setLength(0);
		mNeconSocket = new NeconSocketManager(this);
		mNeconSocket.connect(ip, port);
	}

	public boolean isConnected() {
		return mNeconSocket != null && mNeconSocket.isConnected();
	}

	public void send(byte[] command) {
		if (mNeconSocket != null)
			mNeconSocket.send(command);
	}

	public void disconnectNecon() {
		if (mNeconSocket != null)
			mNeconSocket.disconnect();
		mNeconSocket = null;
	}

	@Override
	public void onBadDataReceived(String data) {
	}

	@Override
	public void onConnected(boolean connected) {
		// Runs on the socket's thread. On success the enter code is sent and the answer arrives
		// later as an EC frame; on failure ACTION_CONNECTED is broadcast at once with
		// CONNECT_RESULT false.
		if (connected)
			send(neconJNI().enterCode(true));
		else
			sendBroadcast(new Intent("com.teltevex.necon.ACTION_CONNECTED").putExtra("CONNECT_RESULT", false));
	}

	/**
	 * Hub replies come as "@XX|result;" frames, possibly split or joined by the socket.
	 */
	@Override
	public void onDataReceived(String packet) {
		// Example: the packets "@EC|0" and then "0;@WC|1;" give the frames "EC|00" and "WC|1". Any
		// text before '@' is dropped, and a frame with no '@' is discarded whole.
		mHubInput.append(packet);
		int end;
		while ((end = mHubInput.indexOf(";")) >= 0) {
			String frame = mHubInput.substring(0, end);
			mHubInput.delete(0, end + 1);
			int start = frame.indexOf('@');
			if (start >= 0)
				onHubFrame(frame.substring(start + 1));
		}
	}

	/**
	 * Turns one hub reply, "XX|result", into its broadcast.
	 */
	public void onHubFrame(String frame) {
		// The -1 limit keeps an empty result, so "EC|" gives parts "EC" and ""; a frame with no
		// '|' gets the result "".
		String[] parts = frame.split("\\|", -1);
		String result = parts.length > 1 ? parts[1] : "";
		// Codes that are not in HUB_REPLIES send nothing.
		for (String[] reply : HUB_REPLIES) {
			if (!reply[0].equals(parts[0]))
				continue;
			// Every broadcast carries RESULT; the "SO" action becomes the package name followed by
			// ".ACTION_STATION_SECURITY".
			Intent intent = new Intent(reply[1].startsWith(".") ? getPackageName() + reply[1] : reply[1]).putExtra("RESULT", result);
			// EC also carries CONNECT_RESULT, which is true only for "00"; WC repeats the result
			// under WIFI_CONNECT.
			if (reply[0].equals("EC"))
				intent.putExtra("CONNECT_RESULT", result.equals("00"));
			else if (reply[0].equals("WC"))
				intent.putExtra("WIFI_CONNECT", result);
			sendBroadcast(intent);
		}
	}

	public boolean getIsMQTT() {
		return mIsMQTT;
	}

	public void setIsMQTT(boolean isMQTT) {
		mIsMQTT = isMQTT;
	}

	public void setMQTTConnectState(boolean connected) {
		mMQTTConnected = connected;
	}

	public MqttAndroidClient getMqttClient() {
		if (mMqttClient == null)
			mMqttClient = new PahoMqttClient().getMqttClient(this, mqttBrokerURL(), prefs().get("udid"));
		return mMqttClient;
	}

	/**
	 * The MQTT broker: the debug setting when one is stored, else the app's setting.
	 */
	public String mqttBrokerURL() {
		String url = prefs().get(Prefs.DEBUG_MQTT_URL);
		if (TextUtils.isEmpty(url))
			url = TextUtils.isEmpty(ConstantsMQTT.MQTT_BROKER_URL) ? getString(R.string.mqtt_broker_url) : ConstantsMQTT.MQTT_BROKER_URL;
		return url;
	}

	/**
	 * The smart plugs' own broker link, beside the hub's.
	 */
	public PahoMqttClient getPahoEASYPLUGMqttClient() {
		if (mPahoEASYPLUG == null) {
			mPahoEASYPLUG = new PahoMqttClient();
			// The client id is the udid plus "_EASYPLUG", so it differs from the hub client's id
			// on the same broker.
			mMqttEASYPLUGClient = mPahoEASYPLUG.getMqttClient(this, mqttBrokerURL(), prefs().get("udid") + "_EASYPLUG");
		}
		return mPahoEASYPLUG;
	}

	public MqttAndroidClient getMqttEASYPLUGClient() {
		// Called for its side effect of building the plug client on first use.
		getPahoEASYPLUGMqttClient();
		return mMqttEASYPLUGClient;
	}

	public void mqttEASYPLUGSubscribeTopic(String topic) {
		try {
			// Subscribes at QoS 1; a failure is logged and not thrown.
			getPahoEASYPLUGMqttClient().subscribe(mMqttEASYPLUGClient, topic, 1);
		} catch (Exception e) {
			MLog.w("subscribe failed", e);
		}
	}

	public void mqttEASYPLUGUnSubscribeTopic(String topic) {
		try {
			getPahoEASYPLUGMqttClient().unSubscribe(topic);
		} catch (Exception e) {
			MLog.w("unsubscribe failed", e);
		}
	}

	private PahoMqttClient mPahoEASYPLUG;
	private MqttAndroidClient mMqttEASYPLUGClient;

	public interface OnWiFiListener {
		void onWiFiNotConnect();
	}

	private static OnWiFiListener sWiFiListener;

	public static void setOnWiFiListener(OnWiFiListener listener) {
		sWiFiListener = listener;
	}

	/**
	 * Listens to the selected station's messages on the broker.
	 */
	public void mqttSubscribeTopic() {
		try {
			// The topic is SUBSCRIBE_TOPIC followed by the selected station's sid. The state is
			// set true once the call returns and false on any exception.
			getMqttClient().subscribe(ConstantsMQTT.SUBSCRIBE_TOPIC + prefs().get("latest_necon_sid"), 1);
			setMQTTConnectState(true);
		} catch (Exception e) {
			MLog.w("subscribe failed", e);
			setMQTTConnectState(false);
		}
	}

	/**
	 * Asks for the PIN of the password lock when one is set; an activity gets the pad's result
	 * under LOCK_REQUEST_CODE.
	 */
	public void openLock(Context context) {
		// With no stored PIN there is no lock, so nothing opens.
		if (prefs().get("lock_password").isEmpty())
			return;
		Intent intent = new Intent(context, SettingLockActivity.class).putExtra("MODE", SettingLockActivity.MODE_CHECK);
		// Only an Activity can receive the result; any other context starts the pad in a new task
		// and gets no result.
		if (context instanceof Activity)
			((Activity) context).startActivityForResult(intent, SettingLockActivity.LOCK_REQUEST_CODE);
		else
			context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	/**
	 * Opens another app, or its store page when it is not installed.
	 */
	public void OpenApp(Context context, String packageName, String data) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		// getLaunchIntentForPackage returns null for an app that is not installed, so the store
		// page for that package opens instead.
		if (intent == null)
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
		// The data extra is added only when it is not empty, and it goes on the launch intent and
		// the store intent alike.
		if (!TextUtils.isEmpty(data))
			intent.putExtra("data", data);
		context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	/**
	 * Base of the partner services' pages (the linked speaker apps).
	 */
	public String getThirdPartyURL() {
		return serverURL() + "thirdparty/";
	}

	public NeconManager neconManager() {
		if (mNeconManager == null)
			mNeconManager = new NeconManager(this);
		return mNeconManager;
	}
}
