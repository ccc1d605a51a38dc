/*
 * Local SQLite access for infrared remotes and their buttons, scoped by user id and station id. A
 * remote is a row of TABLE_REMOCON, and its buttons point at it through C_REMOCON_ID. New remotes
 * get a free name and are appended at the end of the tab order. Because the id of a new row is
 * found again by looking up its name, names must stay unique per user and station. A sensor remote
 * is one whose rdid is above RemoconSensor.SENSOR_REMOTE, and it has one button whose tag is the
 * sensor's id.
 */
package com.teltevex.necon.remocon;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.HashMap;

import com.teltevex.necon.util.SQLiteHelper;

/**
 * The remote controls (remocon) and their buttons (remocon_btn) per user and station.
 */
public class RemoconManager extends SQLiteHelper {

	public RemoconManager(Context context) {
		super(context, DB_NAME, null, getVersion());
	}

	/**
	 * The user's remotes at the station, in tab order: _id, rname and rdid.
	 */
	public Cursor getRemoconCursor(String uid, String sid) {
		return mDB.query(TABLE_REMOCON, new String[] { C_REMOCON_IDX, C_REMOCON_NAME, C_REMOCON_RDID }, C_REMOCON_UID + "=? AND " + C_REMOCON_SID + "=?",
				new String[] { uid, sid }, null, null, C_REMOCON_ORDER);
	}

	public void removeRemoconByUIDnSID(String uid, String sid) {
		// Buttons are deleted first, through a subquery on the remotes; deleting the remotes first
		// would leave the subquery with no ids to match.
		mDB.delete(TABLE_REMOCON_BTN, C_REMOCON_ID + " IN (SELECT " + C_REMOCON_IDX + " FROM " + TABLE_REMOCON + " WHERE " + C_REMOCON_UID + "=? AND "
				+ C_REMOCON_SID + "=?)", new String[] { uid, sid });
		mDB.delete(TABLE_REMOCON, C_REMOCON_UID + "=? AND " + C_REMOCON_SID + "=?", new String[] { uid, sid });
	}

	/**
	 * The remote's buttons with its device id: rdid, tag, bname and ircode, in button order.
	 */
	public Cursor getButtonCursor(int rid) {
		// The join adds the remote's rdid to every button row; the caller must close the cursor.
		return mDB.rawQuery("SELECT r." + C_REMOCON_RDID + ", b." + C_REMOCON_BTN_TAG + ", b." + C_REMOCON_BTN_NAME + ", b." + C_REMOCON_BTN_IRCODE
				+ " FROM " + TABLE_REMOCON_BTN + " b JOIN " + TABLE_REMOCON + " r ON r." + C_REMOCON_IDX + "=b." + C_REMOCON_ID
				+ " WHERE b." + C_REMOCON_ID + "=? ORDER BY b." + C_REMOCON_BTN_ORDER, new String[] { String.valueOf(rid) });
	}

	public int getRemoconLength(String uid, String sid) {
		Cursor c = getRemoconCursor(uid, sid);
		// Counts by running the full list query and closing it.
		int count = c.getCount();
		c.close();
		return count;
	}

	/**
	 * The row id of the named remote, or -1.
	 */
	public int getRemoconID(String uid, String sid, String name) {
		Cursor c = mDB.query(TABLE_REMOCON, new String[] { C_REMOCON_IDX }, C_REMOCON_UID + "=? AND " + C_REMOCON_SID + "=? AND " + C_REMOCON_NAME + "=?",
				new String[] { uid, sid, name }, null, null, null);
		// Takes the first matching row; addRemocon keeps names unique, so there is at most one.
		int id = c.moveToFirst() ? c.getInt(0) : -1;
		c.close();
		return id;
	}

	/**
	 * The IR code of the named remote's button, or "".
	 */
	public String getIrCode(String uid, String sid, String rname, String tag) {
		Cursor c = mDB.rawQuery("SELECT b." + C_REMOCON_BTN_IRCODE + " FROM " + TABLE_REMOCON_BTN + " b JOIN " + TABLE_REMOCON + " r ON r." + C_REMOCON_IDX
				+ "=b." + C_REMOCON_ID + " WHERE r." + C_REMOCON_UID + "=? AND r." + C_REMOCON_SID + "=? AND r." + C_REMOCON_NAME + "=? AND b." + C_REMOCON_BTN_TAG
				+ "=?", new String[] { uid, sid, rname, tag });
		// An empty string is returned when no button has this tag on the named remote.
		String code = c.moveToFirst() ? c.getString(0) : "";
		c.close();
		return code;
	}

	/**
	 * A sensor remote keeps its sensor's id as the tag of its one button.
	 */
	public String getSensorRemoteTag(int rid) {
		// Only the first button's tag is read.
		Cursor c = mDB.query(TABLE_REMOCON_BTN, new String[] { C_REMOCON_BTN_TAG }, C_REMOCON_ID + "=?", new String[] { String.valueOf(rid) }, null, null, null);
		String tag = c.moveToFirst() ? c.getString(0) : "";
		c.close();
		return tag;
	}

	/**
	 * The station's sensor remotes: sensor id to [row id, name].
	 */
	public HashMap<String, ArrayList<String>> getTagRidNameMap(String uid, String sid) {
		HashMap<String, ArrayList<String>> map = new HashMap<String, ArrayList<String>>();
		Cursor c = mDB.rawQuery("SELECT b." + C_REMOCON_BTN_TAG + ", r." + C_REMOCON_IDX + ", r." + C_REMOCON_NAME + " FROM " + TABLE_REMOCON + " r JOIN "
				+ TABLE_REMOCON_BTN + " b ON r." + C_REMOCON_IDX + "=b." + C_REMOCON_ID + " WHERE r." + C_REMOCON_UID + "=? AND r." + C_REMOCON_SID
				+ "=? AND r." + C_REMOCON_RDID + ">?", new String[] { uid, sid, String.valueOf(RemoconSensor.SENSOR_REMOTE) });
		while (c.moveToNext()) {
			ArrayList<String> ridName = new ArrayList<String>();
			ridName.add(c.getString(1));
			ridName.add(c.getString(2));
			map.put(c.getString(0), ridName);
		}
		c.close();
		return map;
	}

	public void addNewCustomRemocon(String uid, String sid, String name, int rdid) {
		// The free name that addRemocon picks is dropped, and no buttons are added.
		addRemocon(uid, sid, name, rdid);
	}

	/**
	 * False when the station already has a remote of this device type.
	 */
	public boolean addOnlyOneRemocon(String uid, String sid, String name, int rdid) {
		// Only checks for an existing remote of this rdid and inserts nothing; the name argument
		// is not used.
		Cursor c = mDB.query(TABLE_REMOCON, new String[] { C_REMOCON_IDX }, C_REMOCON_UID + "=? AND " + C_REMOCON_SID + "=? AND " + C_REMOCON_RDID + "=?",
				new String[] { uid, sid, String.valueOf(rdid) }, null, null, null);
		boolean none = c.getCount() == 0;
		c.close();
		return none;
	}

	public RemoconVO addNewRemocon(String uid, String sid, String name, int rdid, ArrayList<String> tags, ArrayList<String> ircodes) {
		// The tags are used as button names as well.
		return addNewRemocon(uid, sid, name, rdid, "", tags, tags, ircodes);
	}

	/**
	 * Stores the remote under a name that is free at the station, with its buttons.
	 */
	public RemoconVO addNewRemocon(String uid, String sid, String name, int rdid, String originalRid, ArrayList<String> tags, ArrayList<String> names,
			ArrayList<String> ircodes) {
		// addRemocon may rename the remote, so the id is looked up under the name that was
		// actually stored.
		RemoconVO vo = new RemoconVO(addRemocon(uid, sid, name, rdid), rdid, originalRid, tags, names, ircodes);
		int rid = getRemoconID(uid, sid, vo.getRemoconName());
		// Button order is the list index, so tags, names and ircodes must have the same length.
		for (int i = 0; i < tags.size(); i++) {
			addButton(rid, tags.get(i), names.get(i), ircodes.get(i), i);
		}
		return vo;
	}

	/**
	 * False when the sensor already has its remote here.
	 */
	public boolean addSensorRemote(String uid, String sid, String name, int rdid, String sensorId) {
		// A remote for this sensor already exists, so nothing is inserted.
		if (getTagRidNameMap(uid, sid).containsKey(sensorId))
			return false;
		// The one button takes the sensor id as its tag, the remote's requested name and an empty
		// IR code.
		addButton(getRemoconID(uid, sid, addRemocon(uid, sid, name, rdid)), sensorId, name, "", 0);
		return true;
	}

	public void removeRemoconByID(int rid) {
		// Buttons go before their remote, as in removeRemoconByUIDnSID.
		mDB.delete(TABLE_REMOCON_BTN, C_REMOCON_ID + "=?", new String[] { String.valueOf(rid) });
		mDB.delete(TABLE_REMOCON, C_REMOCON_IDX + "=?", new String[] { String.valueOf(rid) });
	}

	/**
	 * 0 when the new name is taken, else the number of remotes renamed.
	 */
	public int updateRemoconNameByUIDSID(String uid, String sid, String oldName, String newName) {
		// A taken name returns 0, which is the same result as an old name that matches nothing.
		if (getRemoconID(uid, sid, newName) != -1)
			return 0;
		ContentValues values = new ContentValues();
		values.put(C_REMOCON_NAME, newName);
		// update returns the number of rows changed.
		return mDB.update(TABLE_REMOCON, values, C_REMOCON_UID + "=? AND " + C_REMOCON_SID + "=? AND " + C_REMOCON_NAME + "=?", new String[] { uid, sid, oldName });
	}

	public void setRemoconOrder(int rid, int order) {
		ContentValues values = new ContentValues();
		values.put(C_REMOCON_ORDER, order);
		mDB.update(TABLE_REMOCON, values, C_REMOCON_IDX + "=?", new String[] { String.valueOf(rid) });
	}

	private String addRemocon(String uid, String sid, String name, int rdid) {
		String free = name;
		// Example: if "TV" and "TV 2" exist, the loop tries "TV 2" and then "TV 3" and keeps "TV
		// 3".
		for (int n = 2; getRemoconID(uid, sid, free) != -1; n++)
			free = name + " " + n;
		ContentValues values = new ContentValues();
		// The order is the count before the insert, so with 3 remotes the new one gets order 3 and
		// lands last.
		values.put(C_REMOCON_ORDER, getRemoconLength(uid, sid));
		values.put(C_REMOCON_UID, uid);
		values.put(C_REMOCON_SID, sid);
		values.put(C_REMOCON_RDID, rdid);
		values.put(C_REMOCON_NAME, free);
		mDB.insert(TABLE_REMOCON, null, values);
		return free;
	}

	/**
	 * The buttons table has no uniqueness check here, so adding a button twice stores two rows.
	 */
	private void addButton(int rid, String tag, String name, String ircode, int order) {
		ContentValues values = new ContentValues();
		values.put(C_REMOCON_ID, rid);
		values.put(C_REMOCON_BTN_NAME, name);
		values.put(C_REMOCON_BTN_TAG, tag);
		values.put(C_REMOCON_BTN_ORDER, order);
		values.put(C_REMOCON_BTN_IRCODE, ircode);
		mDB.insert(TABLE_REMOCON_BTN, null, values);
	}
}
