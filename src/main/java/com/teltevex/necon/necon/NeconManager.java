/*
 * Keeps station records in the necon table of necon.db, using the database handle mDB and the
 * table name TABLE_NECON from SQLiteHelper. Rows are tied to a user by uid and located by usid,
 * which is the uid and sid strings joined with nothing between them. set inserts a row and falls
 * back to an update by usid when the insert returns -1. The rename and virtual-ID methods rewrite
 * parts of existing rows. The read methods filter by uid and rebuild NECON objects column by
 * column, with the extra-device value kept in column etc1.
 */
package com.teltevex.necon.necon;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.teltevex.necon.util.SQLiteHelper;

import java.util.ArrayList;

public class NeconManager extends SQLiteHelper {

	/**
	 * Opens necon.db at the version from getVersion() with no cursor factory.
	 */
	public NeconManager(Context context) {
		super(context, "necon.db", null, getVersion());
	}

	/**
	 * Change Nick name.<br>
	 * 
	 * @param sid
	 *            station ID.<br>
	 * @param name
	 *            station name.<br>
	 */
	public void changeName(String sid, String name) {
		// Matches by sid alone, so rows with that sid are renamed for every uid. updateNeconName,
		// by contrast, matches one user's row through usid.
		ContentValues values = new ContentValues();
		values.put("name", name);
		mDB.update(TABLE_NECON, values, "sid=? ", new String[] { sid });
	}

	/**
	 * to delete all station informations.<br>
	 */
	public void delNecons() {
		// A null where clause removes the rows of every user, not just one uid.
		mDB.delete(TABLE_NECON, null, null);
	}

	/**
	 * insert new NECON, or update it when it already exists.<br>
	 * 
	 * @param uid
	 *            user id.<br>
	 * @param sid
	 *            station ID.<br>
	 * @param name
	 *            station nick name.<br>
	 * @param ip
	 *            ip.<br>
	 * @param port
	 *            port.<br>
	 */
	public void set(String uid, String sid, String name, String ip, int port, String grade, String memDate, String newAlert, String ipMatched, String isUpgrade, String secuMode , String status, String internalIP, String routerMAC , String masterName, String alive, String exdevice, String model) {
		ContentValues values = new ContentValues();
		values.put("uid", uid);
		values.put("sid", sid);
		// For example, uid "user" and sid "S1" give usid "userS1". The fallback update below and
		// updateNeconName rebuild the same string to find this row.
		values.put("usid", uid + sid);
		values.put("name", name);
		values.put("ip", ip);
		values.put("port", port);
		values.put("grade", grade);
		values.put("mem_date", memDate);
		values.put("new_alert", newAlert);
		values.put("ip_matched", ipMatched);
		values.put("secu_mode", secuMode);
		values.put("isupgrade",isUpgrade);
		values.put("status", status);
		values.put("internal_ip", internalIP);
		values.put("router_mac", routerMAC);
		values.put("master_name", masterName);
		values.put("alive_time",alive);
		// The extra device is stored under etc1, and the read methods map etc1 back to the
		// extra-device field.
		values.put("etc1",exdevice);
		values.put("model", model);
		long result = -1;

		// With CONFLICT_IGNORE, the call returns -1 when the row conflicts with an existing one or
		// fails. The same values are then written over the row whose usid matches. A successful
		// insert skips the update.
		result = mDB.insertWithOnConflict(TABLE_NECON, null, values, SQLiteDatabase.CONFLICT_IGNORE);
		if (result == -1) {
			mDB.update(TABLE_NECON, values, "usid=? ", new String[] { uid + sid });
		}
	}

	/**
	 * update Station nick name.<br>
	 * 
	 * @param uid
	 *            station user id.<br>
	 * @param sid
	 *            station id.<br>
	 * @param name
	 *            station name.<br>
	 */
	public int updateNeconName(String uid, String sid, String name) {
		// Returns the number of rows changed, which is 0 when no row has this uid + sid.
		String where = "usid=? ";
		String[] whereArgs = { uid + sid };
		ContentValues values = new ContentValues();
		values.put("name", name);
		int result = mDB.update(TABLE_NECON, values, where, whereArgs);
		return result;
	}

	/**
	 * replace the station id with the given virtual id.<br>
	 * 
	 * @param sid
	 *            station id.<br>
	 * @param virtualSID
	 *            new station id.<br>
	 */
	public int updateVirtualNecon(String sid, String virtualSID) {
		// Matches every row holding the old sid, across all users. A compiled statement is used
		// because ContentValues can only set literal values, not the SQL expression uid || ?.
		String where = "sid=? ";
		
		// usid stays each row's uid joined with the new id, so later uid + sid lookups in set or
		// updateNeconName match these rows.
		SQLiteStatement update = mDB.compileStatement("UPDATE " + TABLE_NECON + " SET sid = ?, usid = uid || ? WHERE " + where);
		// Values bind in placeholder order: the new ID for sid, the new ID again for the usid
		// concatenation, then the old sid for the WHERE clause.
		update.bindAllArgsAsStrings(new String[] { virtualSID, virtualSID, sid });
		
		// Returns how many rows were rewritten, or 0 when none had the old sid.
		int result = update.executeUpdateDelete();
		return result;
	}

	/**
	 * Station cursor.<br>
	 * 
	 * @param uid
	 *            station user id.<br>
	 * @return Station cursor.<br>
	 */
	public Cursor getNeconCursor(String uid) {
		// The caller owns the returned cursor and must close it. String.valueOf turns a null uid
		// into the text "null" rather than a null argument.
		StringBuffer query = new StringBuffer();
		query.append("SELECT * FROM " + TABLE_NECON + " ");
		query.append("WHERE uid = ? ");
		query.append("ORDER BY _id ASC");

		return mDB.rawQuery(query.toString(), new String[] { String.valueOf(uid) });
	}

	/**
	 * Station count.<br>
	 * 
	 * @param uid
	 *            station user id.<br>
	 * @return Station count.<br>
	 */
	public int getNeconLength(String uid) {
		// Counts by running the full query and reading getCount. The cursor is closed here before
		// the count is returned.
		StringBuffer query = new StringBuffer();
		query.append("SELECT * FROM " + TABLE_NECON + " ");
		query.append("WHERE uid = ? ");

		Cursor cur = mDB.rawQuery(query.toString(), new String[] { String.valueOf(uid) });
		int length = cur.getCount();
		cur.close();
		return length;
	}

	/**
	 * can get station object.<br>
	 * 
	 * @param uid
	 *            station user id.<br>
	 * @param sid
	 *            station id.<br>
	 * @return NECON object.<br>
	 */
	public NECON get(String uid, String sid) {
		StringBuffer query = new StringBuffer();
		query.append("SELECT * FROM " + TABLE_NECON + " ");
		query.append("WHERE uid = ? ");
		query.append("AND sid = ? ");

		// Matches uid and sid as separate columns rather than through usid. If several rows match,
		// only the first is read.
		Cursor cur = mDB.rawQuery(query.toString(), new String[] { String.valueOf(uid), String.valueOf(sid) });

		// Stays null when no row matches, so callers get null rather than an empty object.
		NECON necon = null;
		if (cur.moveToFirst()) { 
			String name = cur.getString(cur.getColumnIndex("name"));
			String ip = cur.getString(cur.getColumnIndex("ip"));
			int port = cur.getInt(cur.getColumnIndex("port"));
			String grade = cur.getString(cur.getColumnIndex("grade"));
			String mem_date = cur.getString(cur.getColumnIndex("mem_date"));
			String new_alert = cur.getString(cur.getColumnIndex("new_alert"));
			String ip_matched = cur.getString(cur.getColumnIndex("ip_matched"));
			String secu_mode = cur.getString(cur.getColumnIndex("secu_mode"));
			String isupgrade = cur.getString(cur.getColumnIndex("isupgrade"));
			String status = cur.getString(cur.getColumnIndex("status"));
			String internal_ip = cur.getString(cur.getColumnIndex("internal_ip"));
			String router_mac = cur.getString(cur.getColumnIndex("router_mac"));
			String master_name = cur.getString(cur.getColumnIndex("master_name"));
			String alive_time = cur.getString(cur.getColumnIndex("alive_time"));
			String extra_device = cur.getString(cur.getColumnIndex("etc1"));
			String model = cur.getString(cur.getColumnIndex("model"));
			// Uses the sid that was passed in rather than reading it from the row.
			necon = new NECON(sid, name, ip, port, grade, mem_date, new_alert, ip_matched, secu_mode, isupgrade, status, internal_ip, router_mac, master_name, alive_time, extra_device, model);
		}
		cur.close();

		return necon;
	}
	/**
	 * Has no ORDER BY, so the row returned is whichever one SQLite yields first for this uid, not
	 * necessarily the lowest _id. Any exception while reading is swallowed and leaves the result
	 * null.
	 */
	public NECON getFirstNecon (String uid) {
		StringBuffer query = new StringBuffer();
		query.append("SELECT * FROM " + TABLE_NECON + " ");
		query.append("WHERE uid = ? ");

		Cursor cur = mDB.rawQuery(query.toString(), new String[] { String.valueOf(uid) });

		NECON necon = null;
		try {
			if (cur.moveToFirst()) { 
				String name = cur.getString(cur.getColumnIndex("name"));
				String sid = cur.getString(cur.getColumnIndex("sid"));
				String ip = cur.getString(cur.getColumnIndex("ip"));
				int port = cur.getInt(cur.getColumnIndex("port"));
				String grade = cur.getString(cur.getColumnIndex("grade"));
				String mem_date = cur.getString(cur.getColumnIndex("mem_date"));
				String new_alert = cur.getString(cur.getColumnIndex("new_alert"));
				String ip_matched = cur.getString(cur.getColumnIndex("ip_matched"));
				String secu_mode = cur.getString(cur.getColumnIndex("secu_mode"));
				String isupgrade = cur.getString(cur.getColumnIndex("isupgrade"));
				String status = cur.getString(cur.getColumnIndex("status"));
				String internal_ip = cur.getString(cur.getColumnIndex("internal_ip"));
				String router_mac = cur.getString(cur.getColumnIndex("router_mac"));
				String master_name = cur.getString(cur.getColumnIndex("master_name"));
				String alive_time = cur.getString(cur.getColumnIndex("alive_time"));
				String extra_device = cur.getString(cur.getColumnIndex("etc1"));
				String model = cur.getString(cur.getColumnIndex("model"));
				cur.close();
				necon = new NECON(sid, name, ip, port, grade, mem_date, new_alert, ip_matched, secu_mode, isupgrade, status, internal_ip, router_mac, master_name, alive_time, extra_device, model);
			}
		} catch (Exception e) {

		}
		cur.close();

		return necon;
	}

	/**
	 * get user's all necon.<br>
	 * 
	 * @param uid
	 *            station user id.<br>
	 * @return NECON list.<br>
	 */
	public ArrayList<NECON> getAll(String uid) {
		// A null or empty uid returns an empty list without querying, unlike get and
		// getNeconLength, which pass String.valueOf(uid).
		if (uid == null || uid.isEmpty())
			return new ArrayList<NECON>();
		StringBuffer query = new StringBuffer();
		query.append("SELECT * FROM " + TABLE_NECON + " ");
		query.append("WHERE uid = ? ");
		query.append("ORDER BY _id ASC");

		Cursor cur = mDB.rawQuery(query.toString(), new String[] { uid });
		ArrayList<NECON> list = new ArrayList<NECON>();
		// Builds one NECON per row in _id order, reading sid from each row.
		if (cur.moveToFirst()) {
			do {
				String sid = cur.getString(cur.getColumnIndex("sid"));
				String name = cur.getString(cur.getColumnIndex("name"));
				String ip = cur.getString(cur.getColumnIndex("ip"));
				int port = cur.getInt(cur.getColumnIndex("port"));
				String grade = cur.getString(cur.getColumnIndex("grade"));
				String mem_date = cur.getString(cur.getColumnIndex("mem_date"));
				String new_alert = cur.getString(cur.getColumnIndex("new_alert"));
				String ip_matched = cur.getString(cur.getColumnIndex("ip_matched"));
				String secu_mode = cur.getString(cur.getColumnIndex("secu_mode"));
				String isupgrade = cur.getString(cur.getColumnIndex("isupgrade"));
				String status = cur.getString(cur.getColumnIndex("status"));
				String internal_ip = cur.getString(cur.getColumnIndex("internal_ip"));
				String router_mac = cur.getString(cur.getColumnIndex("router_mac"));
				String master_name = cur.getString(cur.getColumnIndex("master_name"));
				String alive_time = cur.getString(cur.getColumnIndex("alive_time"));
				String extra_device = cur.getString(cur.getColumnIndex("etc1"));
				String model = cur.getString(cur.getColumnIndex("model"));
				list.add(new NECON(sid, name, ip, port, grade, mem_date, new_alert,ip_matched,secu_mode, isupgrade, status, internal_ip, router_mac, master_name, alive_time, extra_device, model));

			} while (cur.moveToNext());
		}
		cur.close();
		return list;
	}

	/**
	 * get user's all necon index.<br>
	 * 
	 * @param uid
	 *            station user id.<br>
	 * @return ArrayList.<br>
	 */
	public ArrayList<String> getIndexAll(String uid) {
		if (uid == null || uid.isEmpty())
			return new ArrayList<String>();
		StringBuffer query = new StringBuffer();
		query.append("SELECT _id , sid FROM " + TABLE_NECON + " ");
		query.append("WHERE uid = ? ");
		query.append("ORDER BY _id ASC");

		Cursor cur = mDB.rawQuery(query.toString(), new String[] { uid });
		ArrayList<String> list = new ArrayList<String>();
		if (cur.moveToFirst()) {
			// Holds each row's _id, not a running count. For example, rows with _id 3 and 7 give
			// the list ["3", "7"].
			int count = 0;
			do {
				count = cur.getInt(cur.getColumnIndex("_id"));

				list.add(String.valueOf(count));

			} while (cur.moveToNext());
		}
		cur.close();
		return list;
	}

	/**
	 * get user's all NECON stationID.<br>
	 * 
	 * @param uid
	 *            station user id.<br>
	 * @return ArrayList.<br>
	 */
	public ArrayList<String> getStationIdAll(String uid) {
		if (uid == null || uid.isEmpty())
			return new ArrayList<String>();
		StringBuffer query = new StringBuffer();
		query.append("SELECT _id , sid FROM " + TABLE_NECON + " ");
		query.append("WHERE uid = ? ");
		// Sorts by sid text, unlike getAll's _id order, so "S10" comes before "S2".
		query.append("ORDER BY sid ASC");

		Cursor cur = mDB.rawQuery(query.toString(), new String[] { uid });
		ArrayList<String> list = new ArrayList<String>();
		if (cur.moveToFirst()) {

			do {
				String stationId = cur.getString(cur.getColumnIndex("sid"));
				list.add(stationId);
			} while (cur.moveToNext());
		}
		cur.close();
		return list;
	}
}
