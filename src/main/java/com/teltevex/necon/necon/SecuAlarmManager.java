package com.teltevex.necon.necon;

import android.content.Context;

import com.teltevex.necon.util.SQLiteHelper;

import java.util.ArrayList;

/**
 * Security alarm rows (secu_alarm) per user and station.
 */
public class SecuAlarmManager extends SQLiteHelper {

	public SecuAlarmManager(Context context) {
		super(context, DB_NAME, null, getVersion());
	}

	public void delAlarms(String uid, String sid) {
		mDB.delete(TABLE_SECURITY_ALARM, C_SECURITY_ALARM_UID + "=? AND " + C_SECURITY_ALARM_SID + "=?", new String[] { uid, sid });
	}

	/**
	 * Deletes the user's alarms of every station not in the list.
	 */
	public void delExceptStation(String uid, ArrayList<String> sids) {
		StringBuilder where = new StringBuilder(C_SECURITY_ALARM_UID + "=?");
		ArrayList<String> args = new ArrayList<String>();
		args.add(uid);
		for (String sid : sids) {
			where.append(" AND " + C_SECURITY_ALARM_SID + "<>?");
			args.add(sid);
		}
		mDB.delete(TABLE_SECURITY_ALARM, where.toString(), args.toArray(new String[args.size()]));
	}
}
