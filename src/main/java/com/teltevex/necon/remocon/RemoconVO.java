/*
 * Carries one remote's name, device type id, catalogue rid and three button lists. It is
 * Serializable so it can travel in an Intent extra. The lists are built index-aligned, so entry i
 * of tags, names and codes describes the same button.
 */
package com.teltevex.necon.remocon;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One remote with its buttons, as stored or as shared with the user.
 */
public class RemoconVO implements Serializable {
	private String mRemoconName;
	private int mDeviceID;
	private String mOriginalRID;
	/**
	 * Stored as given, not copied, so these are the same list objects the caller passed in.
	 */
	private ArrayList<String> mButtonTags, mButtonNames, mIRCodes;

	public RemoconVO(String name, int did, String originalRid, ArrayList<String> tags, ArrayList<String> names, ArrayList<String> ircodes) {
		mRemoconName = name;
		mDeviceID = did;
		mOriginalRID = originalRid;
		mButtonTags = tags;
		mButtonNames = names;
		mIRCodes = ircodes;
	}

	public String getRemoconName() {
		return mRemoconName;
	}

	public int getDeviceID() {
		return mDeviceID;
	}

	public String getOriginalRID() {
		return mOriginalRID;
	}

	public ArrayList<String> getButtonTags() {
		return mButtonTags;
	}

	public ArrayList<String> getButtonNames() {
		return mButtonNames;
	}

	public ArrayList<String> getIRCodes() {
		return mIRCodes;
	}
}
