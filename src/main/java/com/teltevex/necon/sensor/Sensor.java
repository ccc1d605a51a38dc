/*
 * Holds one sensor's fields as read from the server list plus the string constants compared
 * against them. Pairing builds each Sensor from a list row, then sets alert, status and battery.
 * Type codes and values are plain strings compared with equals, so a server value matches a
 * constant only on the exact text. getType is the only accessor with logic: it replaces a missing
 * type with "0".
 */
package com.teltevex.necon.sensor;

public class Sensor {

	/**
	 * Key names only; nothing in this class reads them.
	 */
	public static String ID 		= "ID";
	public static String TYPE 		= "TYPE";
	public static String NAME 		= "NAME";
	public static String VALUE 		= "VALUE";
	public static String BATTERY 	= "BATTERY";
	public static String TITLE_IMG 	= "TITLE_IMG";

	/**
	 * Compared against the server's "stype" field, which Pairing passes straight into the
	 * constructor.
	 */
	public static String TYPE_STATION 	= "0";
	public static String TYPE_MOTION 	= "1";
	public static String TYPE_DOOR 		= "2";
	public static String TYPE_FIRE 		= "3";
	public static String TYPE_TEMP 		= "4";
	public static String TYPE_DOOR_LOCK = "5";
	public static String TYPE_CHERISH_DOOR_LOCK = "15";
	public static String TYPE_SMART_PLUG = "6";
	public static String TYPE_GAS_BREAKER 		= "7";
	public static String TYPE_LIGHT_SWITCH_THREE_LINE = "8";
	public static String TYPE_SMART_PLUG_WALL = "9";
	public static String TYPE_EMERGENCY_BELL 	= "10";
	public static String TYPE_GPIO_CONTROLL 	= "11";
	public static String TYPE_ZIGBEE_TO_ZIGBEE 	= "12";	// ZigBee - Zigbee Relay
	public static String TYPE_ZIGBEE_TO_IR 		= "13";	// ZigBee - IR Relay
	public static String TYPE_ZIGBEE_LED	 	= "14";
	public static String TYPE_HASTECH_MOTION	= "16";
	public static String TYPE_HASTECH_DOOR		= "17";
	public static String TYPE_ZIGBEE_PET_FEEDER		= "18";
	public static String TYPE_SMART_DOOR_LOCK 		= "19";
	public static String TYPE_CHERISH_MOTION_BED 	= "20";
	public static String TYPE_RECLINER_SOFA 		= "21";
	public static String TYPE_LIGHT_SWITCH_TWO_LINE = "22";
	public static String TYPE_SOMPY_CURTAIN 		= "23";
	public static String TYPE_SOMPY_BLIND = "24";

	/**
	 * Push-related values; several share text with other groups, so compare each only within the
	 * field it describes.
	 */
	public static String VALUE_PUSH_ON = "on";
	public static String VALUE_PUSH_OFF = "off";
	public static String VALUE_PUSH_AH_DIS 	= "dis";
	public static String VALUE_PUSH_AH_OFF 	= "ah_off";
	public static String VALUE_PUSH_AH_ON 	= "ah_on";

	public static String VALUE_LOW = "low";
	/**
	 * "16" here is the same text as TYPE_HASTECH_MOTION, so a value means something only in the
	 * field it was read from.
	 */
	public static String VALUE_BREAKING = "16";
	public static String VALUE_RESTORE 	= "17";

	public static String VALUE_REG 		= "reg";
	public static String VALUE_DEL 		= "del";


	/**
	 * Gas breaker values use a two-part "a:b" text form; only exact string equality is meaningful.
	 */
	public static String GAS_CLOSED_BY_APP 		= "0:1";
	public static String GAS_CLOSED_BY_OFFLINE 	= "0:2";
	public static String GAS_CLOSED_BY_TIMER 	= "0:3";
	public static String GAS_CLOSED_BY_TEMP_LIMIT = "0:4";

	public static String GAS_OPEN_BY_OFFLINE 	= "1:1";
	/**
	 * Smart plug values are two-character strings, so "1" does not match SMART_PLUG_ON.
	 */
	public static String SMART_PLUG_ON	 	= "01";
	public static String SMART_PLUG_OFF 	= "02";
	
	public static String IPCAM_AUTOACTION_TYPE_NONE = "0";
	public static String IPCAM_AUTOACTION_TYPE_PICTURE = "1";
	public static String IPCAM_AUTOACTION_TYPE_VIDEO = "2";

	/**
	 * Light switch values overlap with VALUE_ON and VALUE_OFF below, so the sensor type decides
	 * which meaning applies.
	 */
	public static String LIGHT_SWITCH_VALUE_ALL_ON = "3";
	public static String LIGHT_SWITCH_VALUE_ALL_OFF = "2";
	public static String VALUE_ON = "1";
	public static String VALUE_OFF = "0";
	public static String VALUE_OPEN_CASE = "33";

	private String mID;
	private String mAutoActionType;
	private String mSensorType;
	private String mName;
	private String mUname;
	/**
	 * Alert and popup default to "1" until a setter replaces them; every other field starts null.
	 */
	private String mAlert = "1";
	private String mPopup = "1";
	private String mValue;
	private String mCreated;
	private String mStatus;
	private String mBattery;
	private String mIsSchedule;

	/**
	 * Only ID, type, name and value are set here; status, battery and the rest stay null until
	 * their setters run.
	 */
	public Sensor(String id, String type, String name, String value) {
		this.mID = id;
		this.mSensorType = type; 
		this.mName = name;
		this.mValue = value;
	}

	public String getCreated() {
		return mCreated;
	}

	public void setCreated(String created) {
		mCreated = created;
	}

	public String getID() {
		return mID;
	}

	public void setID(String id) {
		this.mID = id;
	}

	public String getAlert() {
		return mAlert;
	}

	public void setAlert(String alert) {
		this.mAlert = alert;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		this.mName = name;
	}

	public String getUname() {
		return mUname;
	}

	public void setUname(String name) {
		this.mUname = name;
	}

	/**
	 * A null or empty type is replaced with "0" and stored, so later calls and setType(null)
	 * followed by getType all yield "0" (TYPE_STATION).
	 */
	public String getType() {
		if (mSensorType == null || mSensorType.isEmpty())
			mSensorType = "0";
		return mSensorType;
	}

	public void setType(String sensorType) {
		this.mSensorType = sensorType;
	}

	public String getValue() {
		return mValue;
	}

	public void setValue(String value) {
		this.mValue = value;
	}

	public String getPopup() {
		return mPopup;
	}
	public void setPopup(String popup) {
		this.mPopup = popup;
	}
	public String getAutoAction() {
		return mAutoActionType;
	}
	public void setAutoAction(String autoAction) {
		this.mAutoActionType = autoAction;
	}
	public void setStatus(String status) {
		this.mStatus = status;
	}
	public String getStatus() {
		return mStatus;
	}
	public void setBattery(String battery) {
		this.mBattery = battery;
	}
	public String getBattery() {
		return mBattery;
	}
	public void setIsSchedule(String status) {this.mIsSchedule = status;}
	public String getIsSchedule() {
		return mIsSchedule;
	}
}
