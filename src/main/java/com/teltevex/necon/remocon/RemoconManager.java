package com.teltevex.necon.remocon;

import android.content.Context;

import com.teltevex.necon.util.SQLiteHelper;

/**
 * The remote controls (remocon) and their buttons (remocon_btn) per user and station.
 */
public class RemoconManager extends SQLiteHelper {

	public RemoconManager(Context context) {
		super(context, DB_NAME, null, getVersion());
	}

	public void removeRemoconByUIDnSID(String uid, String sid) {
		mDB.delete(TABLE_REMOCON_BTN, C_REMOCON_ID + " IN (SELECT " + C_REMOCON_IDX + " FROM " + TABLE_REMOCON + " WHERE " + C_REMOCON_UID + "=? AND "
				+ C_REMOCON_SID + "=?)", new String[] { uid, sid });
		mDB.delete(TABLE_REMOCON, C_REMOCON_UID + "=? AND " + C_REMOCON_SID + "=?", new String[] { uid, sid });
	}
}
