package com.teltevex.necon.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class SQLiteHelper extends SQLiteOpenHelper {
    protected Context mContext;
    /**
     * Opened in the constructor and held until close(), which shuts it before the helper's own
     * handle.
     */
    protected SQLiteDatabase mDB;

    //db : necon
    public static final String DB_NAME = "necon.db";

    public static String TABLE_NECON = "necon";
    public static final String C_NECON_IDX = "_id";
    public static final String C_NECON_UID = "uid";
    public static final String C_NECON_SID = "sid";
    public static final String C_NECON_USID = "usid";
    public static final String C_NECON_NAME = "name";
    public static final String C_NECON_IP = "ip";
    public static final String C_NECON_PORT = "port";
    public static final String C_NECON_GRADE = "grade";
    public static final String C_NECON_MEM_DATE = "mem_date";
    public static final String C_NECON_NEW_ALERT = "new_alert";
    public static final String C_NECON_IP_MATCHED = "ip_matched";
    public static final String C_NECON_SECU_MODE = "secu_mode";
    public static final String C_NECON_IS_UPGRADE = "isupgrade";
    public static final String C_NECON_STATUS = "status";
    public static final String C_NECON_ALIVE_TIME = "alive_time";
    public static final String C_NECON_INTERNAL_IP = "internal_ip";
    public static final String C_NECON_MASTER_NAME = "master_name";
    public static final String C_NECON_ROUTER_MAC = "router_mac";
    /**
     * Shares the column name "etc1" with C_NECON_ETC1, so both constants address the same column.
     */
    public static final String C_NECON_EXTRA_DEVICE = "etc1";
    public static final String C_NECON_MODEL = "model";

    public static String TABLE_REMOCON = "remocon";
    /**
     * Appears as a column only in remocon_btn; the remocon table itself has no rid column.
     */
    public static final String C_REMOCON_ID = "rid";
    public static final String C_REMOCON_ORDER = "rorder";
    public static final String C_REMOCON_NAME = "rname";
    public static final String C_REMOCON_RDID = "rdid";
    public static final String C_REMOCON_UID = "uid";
    public static final String C_REMOCON_SID = "sid";
    public static final String C_REMOCON_IDX = "_id";

    public static String TABLE_REMOCON_BTN = "remocon_btn";
    public static final String C_REMOCON_BTN_TAG = "tag";
    public static final String C_REMOCON_BTN_NAME = "bname";
    public static final String C_REMOCON_BTN_ORDER = "border";
    public static final String C_REMOCON_BTN_IRCODE = "ircode";
    public static final String C_REMOCON_BTN_IDX = "_id";

    public static final String TABLE_SECURITY_ALARM = "secu_alarm";
    public static final String C_SECURITY_ALARM_IDX = "_id";
    public static final String C_SECURITY_ALARM_UID = "uid";
    public static final String C_SECURITY_ALARM_SID = "sid";
    public static final String C_SECURITY_ALARM_TIMES = "a_time";
    public static final String C_SECURITY_ALARM_TYPE = "a_type";
    public static final String C_SECURITY_ALARM_ENABLED = "enabled";

    // etc
    public static final String C_REMOCON_ETC1 = "etc1";
    /**
     * Of the remocon etc columns only etc1 is created, in remocon_btn; etc2 to etc5 appear in no
     * CREATE statement here.
     */
    public static final String C_REMOCON_ETC2 = "etc2";
    public static final String C_REMOCON_ETC3 = "etc3";
    public static final String C_REMOCON_ETC4 = "etc4";
    public static final String C_REMOCON_ETC5 = "etc5";

    public static final String C_NECON_ETC1 = "etc1";
    public static final String C_NECON_ETC2 = "etc2";
    public static final String C_NECON_ETC3 = "etc3";
    public static final String C_NECON_ETC4 = "etc4";
    public static final String C_NECON_ETC5 = "etc5";

    public static final String C_SECURITY_ALARM_ETC1 = "etc1";
    public static final String C_SECURITY_ALARM_ETC2 = "etc2";
    public static final String C_SECURITY_ALARM_ETC3 = "etc3";
    public static final String C_SECURITY_ALARM_ETC4 = "etc4";
    public static final String C_SECURITY_ALARM_ETC5 = "etc5";

    /**
     * dbName, factory and version are not used: the helper always opens DB_NAME at getVersion()
     * with the default cursor factory. getWritableDatabase must come before CheckCulomn, because
     * it creates or upgrades the tables CheckCulomn reads.
     */
    public SQLiteHelper(Context context, String dbName, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, DB_NAME, null, SQLiteHelper.getVersion());
        mContext = context;
        mDB = getWritableDatabase();
        CheckCulomn(mDB);

        //db CASHE : 페이지 수
        mDB.execSQL("PRAGMA cache_size=6000");

        //db synchronous : NORMAL, FULL(default) or OFF(OS에서 write)
        mDB.execSQL("PRAGMA synchronous=OFF");

        //db count_changes : 동작유무(default = OFF)
        mDB.execSQL("PRAGMA count_changes=OFF");
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only for a database with no schema yet; necon is created with the model column, so
        // CheckCulomn then finds it and changes nothing.
        createRemoconTable(db);
        createRemoconBtnTable(db);
        createNeconTable(db);
        createSecurityAlarmTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only an upgrade from version 1 does work here, adding secu_alarm; a model column any
        // older database lacks is added by CheckCulomn in the constructor rather than here.
        if(oldVersion == 1) {
            createSecurityAlarmTable(db); // only upper than ver2
        }
    }

    @Override
    public synchronized void close() {
        // Checks for a null handle first; super.close then closes the helper's cached database.
        if(mDB != null)
            mDB.close();
        super.close();
    }

    // model column check method: adds the column if missing
    public void CheckCulomn(SQLiteDatabase db){
        // Reads the CREATE TABLE text SQLite keeps for necon; the table must exist, since the
        // first row is read without checking that one was found.
        Cursor cursorTableInfo = db.rawQuery(
                new StringBuffer()
                        .append("SELECT sql FROM sqlite_master WHERE name='" + TABLE_NECON + "'")
                        .toString(),
                null);

        cursorTableInfo.moveToFirst();
        String TableInfo = cursorTableInfo.getString(0);
        // A substring test on the whole CREATE text, so any column or name containing "model"
        // counts as present.
        if(TableInfo.contains(C_NECON_MODEL)) {
            Log.i("TAG", "model exist");
        } else {
            Log.i("TAG", "model not exist");
            // Added without NOT NULL or a default, so existing rows get NULL for model.
            db.execSQL("ALTER TABLE " + TABLE_NECON + " ADD COLUMN " + C_NECON_MODEL + " VARCHAR ");
        }
    }

    /**
     * The CREATE statements give the fresh-install schema only; existing installs see changes
     * solely through onUpgrade and CheckCulomn.
     */
    protected void createRemoconTable(SQLiteDatabase db) {
        db.execSQL(
                new StringBuffer()
                        .append("CREATE TABLE " + TABLE_REMOCON + " (")
                        .append(C_REMOCON_IDX + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE, ")
                        .append(C_REMOCON_ORDER + " INTEGER NOT NULL, ")
                        .append(C_REMOCON_UID + " VARCHAR NOT NULL, ")
                        .append(C_REMOCON_SID + " VARCHAR NOT NULL, ")
                        .append(C_REMOCON_RDID + " INTEGER NOT NULL, ")
                        .append(C_REMOCON_NAME + " VARCHAR NOT NULL )")
                        .toString());
    }

    /**
     * Each button row names its remote through rid, with no foreign key constraint declared.
     */
    protected void createRemoconBtnTable(SQLiteDatabase db) {
        db.execSQL(
                new StringBuffer()
                        .append("CREATE TABLE " + TABLE_REMOCON_BTN + " (")
                        .append(C_REMOCON_BTN_IDX + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE, ")
                        .append(C_REMOCON_ID + " INTEGER NOT NULL, ")
                        .append(C_REMOCON_BTN_NAME + " VARCHAR NULL, ")
                        .append(C_REMOCON_BTN_TAG + " VARCHAR NOT NULL, ")
                        .append(C_REMOCON_BTN_ORDER + " INTEGER NOT NULL, ")
                        .append(C_REMOCON_ETC1 + " VARCHAR NULL, ")
                        .append(C_REMOCON_BTN_IRCODE + " VARCHAR NOT NULL)")
                        .toString());
    }

    /**
     * usid is the only UNIQUE column besides _id, so inserting a second row with the same usid
     * fails with a constraint error.
     */
    protected void createNeconTable(SQLiteDatabase db) {
        db.execSQL(
                new StringBuffer()
                        .append("CREATE TABLE " + TABLE_NECON + " (")
                        .append(C_NECON_IDX + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE, ")
                        .append(C_NECON_UID + " VARCHAR NOT NULL, ")
                        .append(C_NECON_SID + " VARCHAR NOT NULL, ")
                        .append(C_NECON_USID + " VARCHAR NOT NULL UNIQUE, ")
                        .append(C_NECON_NAME + " VARCHAR NOT NULL, ")
                        .append(C_NECON_IP + " VARCHAR NOT NULL, ")
                        .append(C_NECON_PORT + " INTEGER NOT NULL, ")
                        .append(C_NECON_GRADE + " VARCHAR NOT NULL, ")
                        .append(C_NECON_MEM_DATE + " VARCHAR NOT NULL, ")
                        .append(C_NECON_NEW_ALERT + " VARCHAR NOT NULL, ")
                        .append(C_NECON_IP_MATCHED + " VARCHAR NOT NULL, ")
                        .append(C_NECON_SECU_MODE + " VARCHAR NOT NULL, ")
                        .append(C_NECON_IS_UPGRADE + " VARCHAR NOT NULL, ")
                        .append(C_NECON_STATUS + " VARCHAR NOT NULL, ")
                        .append(C_NECON_INTERNAL_IP + " VARCHAR NOT NULL, ")
                        .append(C_NECON_ROUTER_MAC + " VARCHAR NOT NULL, ")
                        .append(C_NECON_MASTER_NAME + " VARCHAR NOT NULL, ")
                        .append(C_NECON_ALIVE_TIME + " VARCHAR NOT NULL, ")
                        .append(C_NECON_ETC1 + " VARCHAR NULL, ")
                        .append(C_NECON_ETC2 + " VARCHAR NULL, ")
                        .append(C_NECON_ETC3 + " VARCHAR NULL, ")
                        .append(C_NECON_ETC4 + " VARCHAR NULL, ")
                        .append(C_NECON_ETC5 + " VARCHAR NULL, ")
                        .append(C_NECON_MODEL + " VARCHAR NULL)")
                        .toString());
    }
    
    /**
     * Called both on fresh install and on upgrade from version 1, so this definition must stay
     * valid for both paths.
     */
    protected void createSecurityAlarmTable(SQLiteDatabase db) {
        db.execSQL(
                new StringBuffer()
                        .append("CREATE TABLE " + TABLE_SECURITY_ALARM + " (")
                        .append(C_SECURITY_ALARM_IDX + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE, ")
                        .append(C_SECURITY_ALARM_UID + " VARCHAR NOT NULL, ")
                        .append(C_SECURITY_ALARM_SID + " VARCHAR NOT NULL, ")
                        .append(C_SECURITY_ALARM_TIMES + " VARCHAR NOT NULL, ")
                        .append(C_SECURITY_ALARM_TYPE + " INTEGER NOT NULL, ")
                        .append(C_SECURITY_ALARM_ENABLED + " INTEGER NOT NULL, ")

                        .append(C_SECURITY_ALARM_ETC1 + " VARCHAR NULL, ")
                        .append(C_SECURITY_ALARM_ETC2 + " VARCHAR NULL, ")
                        .append(C_SECURITY_ALARM_ETC3 + " VARCHAR NULL, ")
                        .append(C_SECURITY_ALARM_ETC4 + " VARCHAR NULL, ")
                        .append(C_SECURITY_ALARM_ETC5 + " VARCHAR NULL)")
                        .toString());
    }

    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade with the old number on next open;
     * onUpgrade now acts only when oldVersion is 1.
     */
    protected static int getVersion() {
        return 3; // db 수정 시 +1
    }
}
