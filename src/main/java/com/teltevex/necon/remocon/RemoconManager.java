package com.teltevex.necon.remocon;

import android.content.Context;
import android.database.Cursor;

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
		mDB.delete(TABLE_REMOCON_BTN, C_REMOCON_ID + " IN (SELECT " + C_REMOCON_IDX + " FROM " + TABLE_REMOCON + " WHERE " + C_REMOCON_UID + "=? AND "
				+ C_REMOCON_SID + "=?)", new String[] { uid, sid });
		mDB.delete(TABLE_REMOCON, C_REMOCON_UID + "=? AND " + C_REMOCON_SID + "=?", new String[] { uid, sid });
	}
}
