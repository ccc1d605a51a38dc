/*
 * Turns a sensor event, given as a sensor name, a user name and a value code, into a localized
 * history or notification sentence. Callers get the single shared instance through getInstance,
 * which must run before any message method because every method reads the static context it stores
 * to load string resources. Each getMessage method handles one device type. It compares the value
 * against Sensor constants in a fixed if-else chain and fills the matching format string with the
 * user and/or sensor name, formatting with the US locale. When no case matches, it returns a fixed
 * English text.
 */
package com.teltevex.necon.sensor;

import android.content.Context;

import com.teltevex.necon.R;

import java.util.Locale;

public class SensorManager {
	
	
	/**
	 * Created on the first getInstance call and reused afterwards.
	 */
	private static SensorManager self = null;
	/**
	 * Replaced on every getInstance call, so messages are resolved with whichever context was
	 * passed last.
	 */
	private static Context mContext;
	
	/**
	 * The context is stored before the null check, so calls that reuse the existing instance still
	 * update it.
	 */
	public static SensorManager getInstance(Context context){
		mContext = context;
		if(self  == null){
			self = new SensorManager();
		}
		return self;
	}
	
	/**
	 * Private so that getInstance is the only way to obtain an instance.
	 */
	private SensorManager(){
		
	}

	/**
	 * Handles station mode changes; no branch uses sensorName, and every station string takes only
	 * the user name. value must be non-null because value.equals is called on it.
	 */
	public String getMessageStation(String sensorName, String userName, String value){
		
		String ret = "";
		
		if(value.equals(Sensor.VALUE_PUSH_ON)) {
			ret = String.format(Locale.US, mContext.getString(R.string.history_securitymode_on), userName);	
		} else if(value.equals(Sensor.VALUE_PUSH_OFF)) {
			ret = String.format(Locale.US, mContext.getString(R.string.history_securitymode_off), userName);	
		} else if(value.equals(Sensor.VALUE_PUSH_AH_ON)) {
			ret = String.format(Locale.US, mContext.getString(R.string.history_athomemode_on), userName);	
		} else if(value.equals(Sensor.VALUE_PUSH_AH_OFF)) {
			ret = String.format(Locale.US, mContext.getString(R.string.history_athomemode_off), userName);	
		}else if(value.equals(Sensor.VALUE_PUSH_AH_DIS)) {
			ret = String.format(Locale.US, mContext.getString(R.string.history_breaking_wire),userName);	
		} else {
			ret = "Unknown Necon Station Message";
		}
		return ret;
	}
	
	/**
	 * Matching is exact and case-sensitive, and the first equal constant wins. The push on/off and
	 * pairing/removal strings take the user name, then the sensor name. The detection, battery,
	 * tamper and restore strings take only the sensor name.
	 */
	public String getMessageMotionSensor(String sensorName, String userName, String value){
		String ret="";
		
		if(value.equals(Sensor.VALUE_PUSH_ON)) {
			ret = String.format(Locale.US, mContext.getString(R.string.history_sensor_alert_on), userName, sensorName);	
		} else if(value.equals(Sensor.VALUE_PUSH_OFF)) {
			ret = String.format(Locale.US, mContext.getString(R.string.history_sensor_alert_off), userName, sensorName);	
		} else if(value.equals(Sensor.VALUE_ON)) {
			ret = String.format(Locale.US, mContext.getString(R.string.has_detected_motion), sensorName);
		} else if(value.equals(Sensor.VALUE_REG)) {
			ret = String.format(Locale.US, mContext.getString(R.string.sensor_pairing_by_who), userName, sensorName);
		} else if(value.equals(Sensor.VALUE_DEL)) {
			ret = String.format(Locale.US, mContext.getString(R.string.sensor_deleted_by_who), userName, sensorName);
		} else if(value.equals(Sensor.VALUE_LOW)) {
			ret = String.format(Locale.US, mContext.getString(R.string.sensor_has_low_battery), sensorName);
		} else if(value.equals(Sensor.VALUE_BREAKING)) {
			ret = String.format(Locale.US, mContext.getString(R.string.has_broke_motion), sensorName);	
		} else if(value.equals(Sensor.VALUE_RESTORE)) {
			ret = String.format(Locale.US, mContext.getString(R.string.has_restored_break), sensorName);
		} else if(value.equals(Sensor.VALUE_OPEN_CASE)) {
			ret = String.format(Locale.US, mContext.getString(R.string.has_opened_case), sensorName);
		} else {
			ret = "unknown motion sensor message";
		}
		
		return ret;
	}
	
	/**
	 * Same shape as the motion handler, except that VALUE_ON and VALUE_OFF are read as opened and
	 * closed.
	 */
	public String getMessageDoorSensor(String sensorName, String userName, String value){
		String ret="";
		
		if(value.equals(Sensor.VALUE_PUSH_ON)) {
			ret = String.format(Locale.US, mContext.getString(R.string.history_sensor_alert_on), userName, sensorName);	
		} else if(value.equals(Sensor.VALUE_PUSH_OFF)) {
			ret = String.format(Locale.US, mContext.getString(R.string.history_sensor_alert_off), userName, sensorName);	
		} else if(value.equals(Sensor.VALUE_OFF)) {
			ret = String.format(Locale.US, mContext.getString(R.string.was_closed), sensorName);
		} else if(value.equals(Sensor.VALUE_ON)) {
			ret = String.format(Locale.US, mContext.getString(R.string.was_opened), sensorName);
		} else if(value.equals(Sensor.VALUE_REG)) {
			ret = String.format(Locale.US, mContext.getString(R.string.sensor_pairing_by_who), userName, sensorName);
		} else if(value.equals(Sensor.VALUE_DEL)) {
			ret = String.format(Locale.US, mContext.getString(R.string.sensor_deleted_by_who), userName, sensorName);
		} else if(value.equals(Sensor.VALUE_LOW)) {
			ret = String.format(Locale.US, mContext.getString(R.string.sensor_has_low_battery), sensorName);
		} else if(value.equals(Sensor.VALUE_BREAKING)) {
			ret = String.format(Locale.US, mContext.getString(R.string.has_broke_motion), sensorName);	
		} else if(value.equals(Sensor.VALUE_RESTORE)) {
			ret = String.format(Locale.US, mContext.getString(R.string.has_restored_break), sensorName);
		} else if(value.equals(Sensor.VALUE_OPEN_CASE)) {
			ret = String.format(Locale.US, mContext.getString(R.string.has_opened_case), sensorName);
		} else {
			ret = "unknown door sensor message";
		}
		
		return ret;
	}
	
	/**
	 * Besides the shared push, pairing, removal and battery cases, fire sensors report only smoke
	 * detection, through VALUE_ON.
	 */
	public String getMessageFireSensor(String sensorName, String userName, String value){
		String ret="";
		
		if(value.equals(Sensor.VALUE_PUSH_ON)) {
			ret = String.format(Locale.US, mContext.getString(R.string.history_sensor_alert_on), userName, sensorName);	
		} else if(value.equals(Sensor.VALUE_PUSH_OFF)) {
			ret = String.format(Locale.US, mContext.getString(R.string.history_sensor_alert_off), userName, sensorName);	
		} else if(value.equals(Sensor.VALUE_ON)) {
			ret = String.format(Locale.US, mContext.getString(R.string.has_detected_smoke), sensorName);	
		} else if(value.equals(Sensor.VALUE_REG)) {
			ret = String.format(Locale.US, mContext.getString(R.string.sensor_pairing_by_who), userName, sensorName);
		} else if(value.equals(Sensor.VALUE_DEL)) {
			ret = String.format(Locale.US, mContext.getString(R.string.sensor_deleted_by_who), userName, sensorName);
		} else if(value.equals(Sensor.VALUE_LOW)) {
			ret = String.format(Locale.US, mContext.getString(R.string.sensor_has_low_battery), sensorName);
		} else {
			ret = "unknown motion sensor message";
		}
		
		return ret;
	}
	
	/**
	 * Any value that matches none of the listed codes is treated as a reading rather than
	 * rejected, so that branch always yields a temperature message.
	 */
	public String getMessageTempSensor(String sensorName, String userName, String value){
		String ret="";
		
		if(value.equals(Sensor.VALUE_PUSH_ON)) {
			ret = String.format(Locale.US, mContext.getString(R.string.history_sensor_alert_on), userName, sensorName);	
		} else if(value.equals(Sensor.VALUE_PUSH_OFF)) {
			ret = String.format(Locale.US, mContext.getString(R.string.history_sensor_alert_off), userName, sensorName);	
		} else if(value.equals(Sensor.VALUE_REG)) {
			ret = String.format(Locale.US, mContext.getString(R.string.sensor_pairing_by_who), userName, sensorName);
		} else if(value.equals(Sensor.VALUE_DEL)) {
			ret = String.format(Locale.US, mContext.getString(R.string.sensor_deleted_by_who), userName, sensorName);
		} else if(value.equals(Sensor.VALUE_LOW)) {
			ret = String.format(Locale.US, mContext.getString(R.string.sensor_has_low_battery), sensorName);
		} else {
			// value is "humidity:temperature"; malformed values are shown as NA
			String temperature = "NA";
			String humidity = "NA";
			try {
				// For "45:+23.5" the split gives ["45", "+23.5"], so temperature becomes "23.5°"
				// and humidity "45%". Temperature is read first, so a value with no colon, such as
				// "45", throws at val[1] and leaves both fields as NA.
				String[] val = value.split(":");
				temperature = val[1].replace("+","")+"°";
				humidity = val[0]+"%";
				
			} catch(Exception e){
				
			}
			ret = String.format(Locale.US, mContext.getString(R.string.has_detected_temperature_change), sensorName, temperature, humidity);	
		}
		
		return ret;
	}
	
	public String getMessageSmartPlugSensor(String sensorName, String userName, String value){
		String ret="";
		
		// Only the part before the first colon is compared: for "A:B" the branches see "A", and a
		// value with no colon is used whole.
		value = value.split(":")[0];
		
		if(value.equals(Sensor.SMART_PLUG_ON)) {
			ret = String.format(Locale.US, mContext.getString(R.string.was_on), sensorName);
		} else if(value.equals(Sensor.SMART_PLUG_OFF)) {
			ret = String.format(Locale.US, mContext.getString(R.string.was_off), sensorName);
		} else if(value.equals(Sensor.VALUE_REG)) {
			ret = String.format(Locale.US, mContext.getString(R.string.sensor_pairing_by_who), userName, sensorName);
		} else if(value.equals(Sensor.VALUE_DEL)) {
			ret = String.format(Locale.US, mContext.getString(R.string.sensor_deleted_by_who), userName, sensorName);
		} else {
			ret = "unknown Smart Plug sensor message";
		}
		
		return ret;
	}
	
	/**
	 * Besides the shared cases, this maps the causes of valve closing and opening; of these, only
	 * the app-closed string includes the user name.
	 */
	public String getMessageGasCircuitBreakerSensor(String sensorName, String userName, String value){
		
		String ret="";
		
		if(value.equals(Sensor.VALUE_PUSH_ON)) {
			ret = String.format(Locale.US, mContext.getString(R.string.history_sensor_alert_on), userName, sensorName);	
		} else if(value.equals(Sensor.VALUE_PUSH_OFF)) {
			ret = String.format(Locale.US, mContext.getString(R.string.history_sensor_alert_off), userName, sensorName);	
		} else if(value.equals(Sensor.VALUE_OFF)) {
			ret = String.format(Locale.US, mContext.getString(R.string.was_off), sensorName);
		} else if(value.equals(Sensor.VALUE_ON)) {
			ret = String.format(Locale.US, mContext.getString(R.string.was_on), sensorName);
		} else if(value.equals(Sensor.VALUE_REG)) {
			ret = String.format(Locale.US, mContext.getString(R.string.sensor_pairing_by_who), userName, sensorName);
		} else if(value.equals(Sensor.VALUE_DEL)) {
			ret = String.format(Locale.US, mContext.getString(R.string.sensor_deleted_by_who), userName, sensorName);
		} else if(value.equals(Sensor.VALUE_LOW)) {
			ret = String.format(Locale.US, mContext.getString(R.string.sensor_has_low_battery), sensorName);
		} else if(value.equals(Sensor.GAS_CLOSED_BY_APP)) {
			ret = String.format(Locale.US, mContext.getString(R.string.gas_valve_is_closed_by_app), userName, sensorName);
		} else if(value.equals(Sensor.GAS_CLOSED_BY_OFFLINE)) {
			ret = String.format(Locale.US, mContext.getString(R.string.gas_valve_is_closed_by_offline), sensorName);
		} else if(value.equals(Sensor.GAS_CLOSED_BY_TEMP_LIMIT)) {
			ret = String.format(Locale.US, mContext.getString(R.string.gas_valve_is_closed_by_temp), sensorName);
		} else if(value.equals(Sensor.GAS_CLOSED_BY_TIMER)) {
			ret = String.format(Locale.US, mContext.getString(R.string.gas_valve_is_closed_by_timer), sensorName);
		} else if(value.equals(Sensor.GAS_OPEN_BY_OFFLINE)) {
			ret = String.format(Locale.US, mContext.getString(R.string.gas_valve_is_opend_by_offline), sensorName);
		} else {
			ret = "unknown Gas Circuit Breaker sensor message";
		}
		
		return ret;
	}
	
	//스마트 스위치
	public String getMessageLightSwitch(String sensorName, String value, String userName){
		// Defaults scheduled to "0", so a non-empty user name takes the manual path. The argument
		// order puts value before userName, unlike the other handlers.
		return getMessageLightSwitch(sensorName, value, userName, "0");
	}
	/**
	 * Picks one of three paths, in this order: an empty user name means an offline event,
	 * scheduled equal to "1" means a server schedule, and anything else means a manual action by
	 * the user. Codes "0" and "1" act on one switch and "2" and "3" on all switches, so the
	 * all-switch strings omit the sensor name. A null argument makes an equals call throw, and the
	 * catch turns that into the unknown text.
	 */
	public String getMessageLightSwitch(String sensorName, String value, String userName, String scheduled){
		String ret="";
		
		try {
	
			if(userName.equals("")) {
				if(value.equals("0")) {
					ret = String.format(Locale.US, mContext.getString(R.string.light_switch_off_offline), sensorName);	
				} else if(value.equals("1")) {
					ret = String.format(Locale.US, mContext.getString(R.string.light_switch_on_offline), sensorName);
				} else if(value.equals("2")) {
					ret = String.format(Locale.US, mContext.getString(R.string.light_switch_off_all_offline));
				} else if(value.equals("3")) {
					ret = String.format(Locale.US, mContext.getString(R.string.light_switch_on_all_offline));
				} else if(value.equals("4")) {
					ret = String.format(Locale.US, mContext.getString(R.string.light_switch_on_with_invasion), sensorName);
				} else {
					ret = "unknown Light Switch sensor message";
				}
			} else if(scheduled.equals("1")) {
				// The schedule strings take the user name, a localized action word and, for single
				// switches, the sensor name. Code "4" and the pairing code are not handled on this
				// path and fall through to the unknown text.
				String action = mContext.getString(R.string.schedule_action);
				if(value.equals("0")) {
					ret = String.format(Locale.US, mContext.getString(R.string.light_switch_off_server), userName, action, sensorName);	
				} else if(value.equals("1")) {
					ret = String.format(Locale.US, mContext.getString(R.string.light_switch_on_server), userName, action, sensorName);
				} else if(value.equals("2")) {
					ret = String.format(Locale.US, mContext.getString(R.string.light_switch_off_all_server), userName, action);
				} else if(value.equals("3")) {
					ret = String.format(Locale.US, mContext.getString(R.string.light_switch_on_all_server), userName, action);
				} else {
					ret = "unknown Light Switch sensor message";
				}
			} else if(value.equals(Sensor.VALUE_REG)) {
				// On the manual path, pairing is checked before the numeric codes.
				ret = String.format(Locale.US, mContext.getString(R.string.sensor_pairing_by_who), userName, sensorName);
			} else if(value.equals("0")) {
				ret = String.format(Locale.US, mContext.getString(R.string.light_switch_off), userName, sensorName);	
			} else if(value.equals("1")) {
				ret = String.format(Locale.US, mContext.getString(R.string.light_switch_on), userName, sensorName);
			} else if(value.equals("2")) {
				ret = String.format(Locale.US, mContext.getString(R.string.light_switch_off_all), userName);
			} else if(value.equals("3")) {
				ret = String.format(Locale.US, mContext.getString(R.string.light_switch_on_all), userName);
			} else if(value.equals("4")) {
				ret = String.format(Locale.US, mContext.getString(R.string.light_switch_on_with_invasion), sensorName);
			} else {
				ret = "unknown Light Switch sensor message";
			}
		} catch(Exception e) {
			ret = "unknown Light Switch sensor message";
		}
		
		return ret;
	}

	/**
	 * Only pairing and removal are recognized. The pairing check trims surrounding whitespace from
	 * value; the removal check does not.
	 */
	public String getMessagePetFeeder(String sensorName, String userName,String value){
		
		String ret="";
		
		if(value.trim().equals(Sensor.VALUE_REG)) {
			ret = String.format(Locale.US, mContext.getString(R.string.sensor_pairing_by_who), userName, sensorName);
		} else if(value.equals(Sensor.VALUE_DEL)) {
			ret = String.format(Locale.US, mContext.getString(R.string.sensor_deleted_by_who), userName, sensorName);
		} 
		else {
			ret = "unknown pet-feeder sensor message";
		}
		return ret;
	}
	
	
	/**
	 * Recognizes the same two cases as the pet feeder, with its own unknown text.
	 */
	public String getMessageMotionBed(String sensorName, String userName,String value){
		
		String ret="";
		
		if(value.trim().equals(Sensor.VALUE_REG)) {
			ret = String.format(Locale.US, mContext.getString(R.string.sensor_pairing_by_who), userName, sensorName);
		} else if(value.equals(Sensor.VALUE_DEL)) {
			ret = String.format(Locale.US, mContext.getString(R.string.sensor_deleted_by_who), userName, sensorName);
		} 
		else {
			ret = "unknown cherish motionbad sensor message";
		}
		return ret;
	}
	
	/**
	 * Recognizes the same two cases as the pet feeder, with its own unknown text.
	 */
	public String getMessageReclinerSofa(String sensorName, String userName,String value){
		
		String ret="";
		
		if(value.trim().equals(Sensor.VALUE_REG)) {
			ret = String.format(Locale.US, mContext.getString(R.string.sensor_pairing_by_who), userName, sensorName);
		} else if(value.equals(Sensor.VALUE_DEL)) {
			ret = String.format(Locale.US, mContext.getString(R.string.sensor_deleted_by_who), userName, sensorName);
		} 
		else {
			ret = "unknown cherish reclinersofa sensor message";
		}
		return ret;
	}


	/**
	 * Door lock events use the generic on/off strings rather than the opened/closed ones used for
	 * door sensors.
	 */
	public String getMessageDoorLookSensor(String sensorName, String userName, String value) {
		String ret="";
		
		if(value.equals(Sensor.VALUE_PUSH_ON)) {
			ret = String.format(Locale.US, mContext.getString(R.string.history_sensor_alert_on), userName, sensorName);	
		} else if(value.equals(Sensor.VALUE_PUSH_OFF)) {
			ret = String.format(Locale.US, mContext.getString(R.string.history_sensor_alert_off), userName, sensorName);	
		} else if(value.equals(Sensor.VALUE_OFF)) {
			ret = String.format(Locale.US, mContext.getString(R.string.was_off), sensorName);
		} else if(value.equals(Sensor.VALUE_ON)) {
			ret = String.format(Locale.US, mContext.getString(R.string.was_on), sensorName);
		} else if(value.equals(Sensor.VALUE_REG)) {
			ret = String.format(Locale.US, mContext.getString(R.string.sensor_pairing_by_who), userName, sensorName);
		} else if(value.equals(Sensor.VALUE_DEL)) {
			ret = String.format(Locale.US, mContext.getString(R.string.sensor_deleted_by_who), userName, sensorName);
		} else if(value.equals(Sensor.VALUE_LOW)) {
			ret = String.format(Locale.US, mContext.getString(R.string.sensor_has_low_battery), sensorName);
		} else {
			ret = "unknown doorlock sensor message";
		}
		
		return ret;
	}
	
	
	/**
	 * Fallback for device types without a dedicated handler. Unrecognized values are returned raw
	 * as name, user and value joined by spaces: sensor "Hall", user "u1" and value "7" give "Hall
	 * u1 7".
	 */
	public String getMessageDefault(String sensorName, String userName, String value) {
		
		String ret="";
		
		if(value.trim().equals(Sensor.VALUE_REG)) {
			ret = String.format(Locale.US, mContext.getString(R.string.sensor_pairing_by_who), userName, sensorName);
		} else if(value.equals(Sensor.VALUE_DEL)) {
			ret = String.format(Locale.US, mContext.getString(R.string.sensor_deleted_by_who), userName, sensorName);
		} 
		else {
			ret = sensorName+" "+userName+" "+value;
		}
		
		return ret;
	}
	
	
}
