/*
 * Holds one station record as a plain value object. NeconManager builds it from a database row
 * through the constructor, and callers read it back through the getters. Every value is kept as
 * given, with no parsing or checks, and all fields but the port are strings.
 */
package com.teltevex.necon.necon;

public class NECON {
	
	public String mName;
	public String mSid;
	public String mExternalIP;
	public String mInternalIP;
	/**
	 * The only numeric field; getInternalPort does not read a stored value but returns a fixed
	 * number.
	 */
	public int mExternalPort;
	public String mGrade;
	public String mRegistDate;
	public String mPushReceived;
	public String mIPMatched;
	/**
	 * Compared against SECURITY_ON by getSecurityMode, so the stored text decides the boolean.
	 */
	public String mSecuMode;	
	public String mIsUpgrade;
	public String mStatus;
	public String mRouterMAC;
	public String mMasterName;
	public String mExtraDevice;
	public String mAliveTime;
	public String mModel;

	
	/**
	 * MEMBER
	 */
	public static final String MEMBER = "2";
	
	/**
	 * MASTER
	 */
	public static final String MASTER = "1";
	
	/**
	 * SECURITY_ON
	 */
	public static final String SECURITY_ON = "on";
	
	/**
	 * SECURITY_OFF
	 */
	public static final String SECURITY_OFF = "off";
	
	
	/**
	 * The model pair is the only getter/setter pair, but every field is public and can also be
	 * assigned directly.
	 */
	public String getmModel() {
		return mModel;
	}

	public void setmModel(String mModel) {
		this.mModel = mModel;
	}
	
	/**
	 * @param sid
	 *            station ID.<br>
	 * @param name
	 *            station name.<br>
	 * @param ip
	 *            external ip.<br>
	 * @param port
	 *            external port.<br>
	 * @param grade
	 *            grade.<br>
	 * @param integrateDate
	 *            regist date.<br>
	 */
	public NECON(String sid , String name,
			String ip ,
			int port, String grade,
			String integrateDate , String pushReceived,
			String ipmatched,String securityMode, String isUpgrade
			,String status, String internalIP, String routerMAC
			, String masterName, String alive, String exdevice, String model
			) {

		// Arguments are positional and almost all are Strings, so a swapped pair still compiles;
		// the readers in NeconManager pass securityMode before isUpgrade to match this order.
		mSid = sid ;
		mName = name ;
		mExternalIP = ip ;
		mExternalPort = port ;
		mGrade = grade ;
		mRegistDate = integrateDate ;
		mPushReceived = pushReceived;
		mIPMatched = ipmatched;
		mSecuMode = securityMode;
		mIsUpgrade = isUpgrade;
		mStatus = status;
		mInternalIP = internalIP;
		mRouterMAC = routerMAC;
		mMasterName = masterName;
		mAliveTime = alive;
		mExtraDevice = exdevice;
		mModel = model;

	}

	public String getSID() {
		return mSid;
	}

	public String getName() {
		return mName;
	}

	public String getExternalIP() {
		return mExternalIP;
	}

	public int getExternalPort() {
		return mExternalPort;
	}

	public String getGrade() {
		return mGrade;
	}

	public String getRegistDate() {
		return mRegistDate;
	}	

	/**
	 * Returns the value stored as pushReceived, which NeconManager reads from the new_alert
	 * column.
	 */
	public String getNewAlert() {
		return mPushReceived;
	}
	public String getIPMatched() {
		return mIPMatched;
	}
	
	public String getSecuMode() {
		return mSecuMode;
	}
	
	/**
	 * True only when mSecuMode is exactly "on", case-sensitive. "off" or any other text gives
	 * false, and a null mSecuMode throws NullPointerException because equals is called on it.
	 */
	public boolean getSecurityMode() {
		if(mSecuMode.equals(SECURITY_ON)) return true;
		else return false;
	}
	
	public String getIsUpgrade() {
		return mIsUpgrade;
	}
	
	public String getStatus() {
		return mStatus;
	}
	
	public String getInternalIP() {
		return mInternalIP;
	}
	
	public String getRouterMAC() {
		return mRouterMAC;
	}
	
	public String getMasterName() {
		return mMasterName;
	}
	
	public String getExtraDevice() {
		return mExtraDevice;
	}
	
	public String getAliveTime() {
		return mAliveTime;
	}
	
	/**
	 * Always 7001, whatever the record holds.
	 */
	public int getInternalPort() {
		return 7001;
	}
}
