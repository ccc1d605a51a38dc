/*
 * Holds one camera record read from a JSON object and builds the HTTP URLs that drive it. The
 * constructor copies the fields once, and every URL method then goes through url(), which joins
 * the stored address and port with a CGI command, so all commands share one host and port.
 */
package com.teltevex.necon.ipcam;

import org.json.JSONObject;

import java.util.Locale;

/**
 * One IP camera of the station, as get_ipcam.php gives it: its address, model, login and the
 * URLs of its commands and of its MJPEG stream.
 */
public class IPCam {
	private String mID, mName, mIP, mModel, mLoginID, mPassword;
	private int mPort, mAudioPort;

	/**
	 * Missing keys do not throw: optString gives an empty string and optInt gives 0, except the
	 * port, which falls back to 80.
	 */
	public IPCam(JSONObject cam) {
		mID = cam.optString("cam_id");
		mName = cam.optString("name");
		mIP = cam.optString("ip");
		mPort = cam.optInt("port", 80);
		mAudioPort = cam.optInt("audio_port");
		mModel = cam.optString("model");
		mLoginID = cam.optString("user");
		mPassword = cam.optString("pwd");
	}

	private String url(String command) {
		return String.format(Locale.US, "http://%s:%d/cgi-bin/%s", mIP, mPort, command);
	}

	public String getID() {
		return mID;
	}

	public String getName() {
		return mName;
	}

	public String getIP() {
		return mIP;
	}

	public int getAudioPort() {
		return mAudioPort;
	}

	public String getModel() {
		return mModel;
	}

	public String getLoginID() {
		return mLoginID;
	}

	public String getPassword() {
		return mPassword;
	}

	public String getVideoURL() {
		// The login and password are placed into the query exactly as stored.
		return url(String.format("video.cgi?user=%s&pwd=%s", mLoginID, mPassword));
	}

	public String getPTZUp() {
		return url("ptz_ctrl.cgi?dir=up");
	}

	public String getPTZDown() {
		return url("ptz_ctrl.cgi?dir=down");
	}

	public String getPTZLeft() {
		return url("ptz_ctrl.cgi?dir=left");
	}

	public String getPTZRight() {
		return url("ptz_ctrl.cgi?dir=right");
	}

	public String getFullRecordURL() {
		return url("record.cgi");
	}

	public String getPresetLoadFullURL(int no) {
		// The preset number is appended as given, and no range is checked here.
		return url("preset.cgi?act=load&no=" + no);
	}

	public String getPresetSaveFullURL(int no) {
		return url("preset.cgi?act=save&no=" + no);
	}

	public String getVars() {
		return url("get_vars.cgi");
	}

	public String getMirror() {
		return url("set_image.cgi?mirror=1");
	}

	public String getUnMirror() {
		return url("set_image.cgi?mirror=0");
	}

	public String getReverse() {
		return url("set_image.cgi?flip=1");
	}

	public String getUnReverse() {
		return url("set_image.cgi?flip=0");
	}

	public String getReboot() {
		return url("reboot.cgi");
	}

	public String getReSet() {
		return url("restore_factory.cgi");
	}
}
