/*
 * Wraps the app's default SharedPreferences in a lazily created singleton and adds typed
 * accessors. Boolean, int and long values are turned into text and go through the same string
 * put/get pair, which stores each value after passing it through Utils.encrypt with the key from
 * ApplicationClass and reverses that with Utils.decrypt on read. Lists, the S_KEY entry and the
 * notification widget entries use separate paths that write raw values. getInstance(Context) must
 * run once before the no-argument getInstance returns anything but null.
 */
package com.teltevex.necon.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.teltevex.necon.ApplicationClass;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class Prefs {
	private static Prefs self;
	private SharedPreferences mPrefs;
	private Prefs(Context context) {
		mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
	}
	
	/**
	 * Only the first call's context opens the preferences; later calls return the same instance
	 * whatever context they pass.
	 */
	public static Prefs getInstance(Context context) {
		return self == null ? (self = new Prefs(context)) : self;
	}
	
	/**
	 * Returns null until getInstance(Context) has run at least once.
	 */
	public static Prefs getInstance() {
		return self;
	}
	
	public SharedPreferences getPrefs() {
		return mPrefs;
	}

	/**
	 * Any exception from get(key, "") becomes an empty string, e.g. the ClassCastException thrown
	 * when the key holds an int written by putList or setNotificationInfo.
	 */
	public String get(String key) {
		try {
			return get(key, "");
		}catch(Exception e) {
			return "";
		}
		
	}
	
	/**
	 * Removes the key and commits synchronously, returning whether the write succeeded; it behaves
	 * the same as prefsRemove.
	 */
	public boolean del(String sKey) {
		SharedPreferences.Editor prefsPrivateEditor = mPrefs.edit();
		prefsPrivateEditor.remove(sKey);
		return prefsPrivateEditor.commit();
	}
	
	/**
	 * Stored as the text "true" or "false", so it goes through the string put and Utils.encrypt.
	 */
	public boolean put(String sKey, boolean sValue) {
		return put(sKey, String.valueOf(sValue));
	}
	
	/**
	 * The default is turned into text so a missing key falls back to it; Boolean.valueOf gives
	 * false for any text but "true" (ignoring case), so an unreadable value yields false, not
	 * boolValue.
	 */
	public boolean get(String sKey, boolean boolValue) {
		try {
			return Boolean.valueOf(get(sKey, String.valueOf(boolValue)));
		}catch(Exception e) {
			return false;
		}
	}
	
	public boolean put(String sKey, int sValue) {
		return put(sKey, String.valueOf(sValue));
	}
	
	/**
	 * A missing key returns intValue by way of its text form, but stored text that is not a valid
	 * int, e.g. "abc", makes Integer.valueOf throw and the method returns 0 instead of intValue.
	 */
	public int get(String sKey, int intValue) {
		try {
			return Integer.valueOf(get(sKey, String.valueOf(intValue)));
		}catch(Exception e) {
			return 0;
		}
	}
	
	public boolean put(String sKey, long sValue) {
		return put(sKey, String.valueOf(sValue));
	}
	
	/**
	 * Same rules as the int getter: a missing key gives intValue, unparsable text gives 0.
	 */
	public long get(String sKey, long intValue) {
		try {
			return Long.valueOf(get(sKey, String.valueOf(intValue)));
		}catch(Exception e) {
			return 0;
		}
	}
	
	/**
	 * Every typed put ends here, so all those values are stored as the output of Utils.encrypt
	 * using ApplicationClass.getInstance().encryptKey(); ApplicationClass must be ready before any
	 * call.
	 */
	public boolean put(String sKey, String sValue) {
		SharedPreferences.Editor prefsPrivateEditor = mPrefs.edit();
		prefsPrivateEditor.putString(sKey, Utils.encrypt(sValue, ApplicationClass.getInstance().encryptKey()));			
		return prefsPrivateEditor.commit();
	}
	
	/**
	 * Only a non-null value that differs from defaultValue goes through Utils.decrypt; a missing
	 * key returns defaultValue untouched, and stored text that equals defaultValue is also
	 * returned without decryption.
	 */
	public String get(String sKey, String defaultValue) {
		String value = mPrefs.getString(sKey, defaultValue);
		if(value != null && !value.equals(defaultValue))
			return Utils.decrypt(value, ApplicationClass.getInstance().encryptKey());
		else
			return value;
	}

	/**
	 * Most constants below are preference key names; a few, such as LOCKSCREEN, HCN, PUSH_FCM and
	 * PUSH_GCM, are short digit strings rather than key names.
	 */
	public static final String EMPTY = "";
	public static final String LOCKSCREEN = "0";
	public static final String PNUM = "pnum";
	public static final String IPCAM_COUNT = "ipcam_count";
	public static final String APP_VERSION = "app_version";
	public static final String GCM_REG_ID = "gcm_reg_id";
	public static final String FCM_TOKEN_ID = "fcm_token_id";
	public static final String DVR_LISTVIEW_COLUMN = "dvr_listview_column";
	public static final String LATEST_NECON_SELECTED_IDX = "latest_necon_selected_idx";
	public static final String LATEST_NECON_LONG_SELECTED_IDX = "latest_necon_long_selected_idx";

	public static final String NECON_STEP_COUNT = "necon_step_count";
	public static final String LATEST_NECON_CUST_ID = "latest_necon_router_cust_id";
	public static final String LATEST_NECON_BUYER_NAME = "latest_necon_router_buyer_name";
	public static final String LATEST_NECON_ROUTER_MAC = "latest_necon_router_mac";
	public static final String LATEST_NECON_INTERNAL_IP = "latest_necon_internal_ip";
	public static final String LATEST_NECON_IS_CUST = "latest_necon_router_is_cust";
	public static final String LATEST_NECON_AOS_PACKAGE_NAME = "latest_necon_router_aos_package_name";
	public static final String LATEST_NECON_MODEL = "latest_necon_model";
	public static final String LATEST_NECON_NEW_ALERT = "latest_necon_new_alert";

	public static final String LOCK_PASSWORD = "lock_password";
	public static final String NECON_LOCK_SELECTED_SID = "necon_lock_selected_sid";
	public static final String NECON_LOCK_TV = "tv";
	public static final String NECON_LOCK_AIRCLEAN = "airclean";
	public static final String NECON_LOCK_AIRCON = "air";
	public static final String NECON_AI_AIRCON = "necon_ai_aircon";
	public static final String NECON_LOCK_FAN = "fan";
	public static final String NECON_LOCK_ROBOT_CLEANER = "robotcleaner";
	public static final String NECON_LOCK_HUMIDIFIER = "humid";
	public static final String NECON_LOCK_SETTOP = "settop";
	public static final String NECON_LOCK_SWITCH_MODE = "necon_lock_swtich_mode";
	public static final String NECON_LOCK_TV_DATA = "tv_data";
	public static final String NECON_LOCK_AIRCLEAN_DATA = "airclean_data";
	public static final String NECON_LOCK_AIRCON_DATA = "air_data";
	public static final String NECON_LOCK_FAN_DATA = "fan_data";
	public static final String NECON_LOCK_ROBOT_CLEANER_DATA = "robotcleaner_data";
	public static final String NECON_LOCK_HUMIDIFIER_DATA = "humid_data";
	public static final String NECON_LOCK_SETTOP_DATA = "settop_data";
	public static final String NECON_LOCK_BG = "necon_lock_bg";
	public static final String NECON_LOCK_REMOCON = "necon_lock_remocon";


	public static final String NECON_GUIDE_TIME_IN = "necon_guide_time_in";
	public static final String NECON_GUIDE_TIME_OUT = "necon_guide_time_out";

	//remocon
	public static final String NECON_LOCK_TIMER_SETTING = "timer_setting";

//popupNoti
	public static final String POPUP_ID = "popup_id";

	//debug 서버연결
	public static final String DEBUG_MARK = "debug_mark";
	public static final String DEBUG_SERVER_URL = "debug_server_url";
	public static final String DEBUG_MQTT_URL = "debug_mqtt_url";

	//가이드
	public static final String NECON_GUIDE = "necon_guide_";
	public static final String NECON_LOCK_MANBO_VALUE = "manbo_value";
	public static final String AUTOLOGIN = "auto_login";
	public static final String NECON_CASH = "necon_cash";
	public static final String LATEST_NECON_NAME = "latest_necon_name";
	public static final String LATEST_NECON_SID = "latest_necon_sid";
	public static final String LATEST_NECON_STATION_COUNT = "latest_necon_station_count";
	public static final String LATEST_IP_MATCHED = "latest_necon_ipmatched";
	public static final String LATEST_NECON_EXTERNAL_IP = "latest_necon_external_ip";
	public static final String LATEST_NECON_EXTERNAL_PORT = "latest_necon_external_port";
	public static final String LATEST_NECON_GRADE = "latest_necon_grade";
	public static final String LATEST_NECON_MEM_DATE = "latest_necon_mem_date";
	public static final String LATEST_NECON_EXTRA_DEVICE = "latest_necon_extra_device";
	public static final String HCN = "2";
	public static final String PW = "pw";
	public static final String PERMISSION_OK = "permission_ok";
	public static final String UID = "uid";
	public static final String EMAIL = "email";
	public static final String NAME = "name";
	public static final String AUTH = "auth";
	public static final String LOGIN_DOMAIN = "domain";
	public static final String UDID = "udid";
	public static final String S_KEY = "s_key";
    public static final String IS_FIRST_TIME_EXECUTE_THE_APP = "is_first_time_execute_the_app";

	public static final String NECON_LATITUDE = "necon_latitude";
	public static final String NECON_LONGITUDE = "necon_longitude";
	public static final String NECON_LOCATION_NAME = "necon_location_name";
	public static final String NECON_AUTO_VOICE = "necon_auto_voice";

	public static final String IPCAM_LISTVIEW_COLUMN = "ipcam_listview_column";

	//gcm
	public static final String PUSH_MODE = "push_mode";
	public static final String PUSH_FCM = "4";
	public static final String PUSH_GCM = "1";

	public static final String NOTIFICATION_WIDGET1_INDEX = "noti_widget_widget1_index";
	public static final String NOTIFICATION_WIDGET_SHOW = "noti_show";
	public static final String NOTIFICATION_WIDGET_SHOW_THUMB = "noti_show_thumb";

	public static final String APP_WIDGET_4x1_NECON_INDEX = "app_widget_4x1_necon_index";

	public static final String APP_WIDGET_4x3_NECON_INDEX = "app_widget_4x3_necon_index";
	public static final String APP_WIDGET_4x3_CAM_INDEX = "app_widget_4x3_cam_index";

	/**
	 * Stores cam_idx as a raw int, outside put and its encryption, under the three strings joined
	 * with no separator, e.g. ("t", "5", "s1") gives "t5s1"; different triples that join to the
	 * same text share one entry.
	 */
	public boolean setNotificationInfo(String type, String widget_id, String necon_sid, int cam_idx ) {
		return mPrefs.edit().putInt(type+widget_id+necon_sid, cam_idx ).commit();
	}

	/**
	 * Reads from the same joined key; cam_idx here is only the fallback for an absent key.
	 */
	public int getNotificationInfo(String type, String widget_id, String necon_sid, int cam_idx ) {
		return mPrefs.getInt(type+widget_id+necon_sid, cam_idx );
	}

	public boolean prefsRemove(String key) {
		SharedPreferences.Editor prefsPrivateEditor = mPrefs.edit();
		prefsPrivateEditor.remove(key);
		return prefsPrivateEditor.commit();
	}

	/**
	 * Writes the count under name as an int and each element under name_0, name_1, ... as plain
	 * text, all in one commit. Extra name_i entries left from a longer earlier list stay stored
	 * but are never read, because getList stops at the stored count.
	 */
	public boolean putList(String name, ArrayList<String> list) {
		SharedPreferences.Editor prefsPrivateEditor = mPrefs.edit();
		prefsPrivateEditor.putInt(name, list.size());
		for(int i=0;i<list.size();i++) {
			prefsPrivateEditor.remove(name+"_"+i);				
			prefsPrivateEditor.putString(name+"_"+i, list.get(i));
		}
		return prefsPrivateEditor.commit();
	}
	
	/**
	 * A missing count gives an empty list; a missing element entry is added as null.
	 */
	public ArrayList<String> getList(String name) {
		ArrayList<String> list = new ArrayList<String>();
		int size = mPrefs.getInt(name, 0);
		for(int i=0;i<size;i++) {
			list.add(mPrefs.getString(name+"_"+i, null));
		}
		return list;
	}
	
	/**
	 * Writes S_KEY as plain text without Utils.encrypt, so it must be read with getKey, not get.
	 */
	public boolean putKey(String key) {
		return mPrefs.edit().putString(S_KEY, key).commit();
	}

	public String getKey() {
		return mPrefs.getString(S_KEY, EMPTY);
	}
	
	// removes every preference whose key contains the given sid
	public void delAllSid(String sid) {

		Map<String,?> prefsMap = mPrefs.getAll();

	    Set<String> ref = prefsMap.keySet();

	    Iterator<String> it = ref.iterator();

	    while (it.hasNext()) { 

	        String key = it.next();

	        // Matches by substring, so a sid of "12" also removes keys containing "123"; each
	        // match gets its own synchronous commit through del.
	        if(key.contains(sid))
	        	del(key);
	    }
	}

}
