/*
 * Receives push message intents queued to this job service, keeps a partial wake lock from enqueue
 * until the work ends, and routes each message by its "action" extra. enqueueWork tags the intent
 * with a fresh wake lock id and stores the lock in a shared static map, and completeWakefulIntent
 * releases it by that id. onHandleWork either filters by GCM message type or goes straight to
 * messageProcessing, depending on a flag read from prefs in onStartCommand. messageProcessing
 * drops pushes for stations the stored user doesn't own, then broadcasts inside the app, opens
 * SensorAlertActivity, or shows a toast or system notification. sAppContext, guarded by
 * CURRENT_ACTIVITY_LOCK, picks toast over notification.
 */
package com.teltevex.necon;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.JobIntentService;
import android.util.Log;
import android.util.SparseArray;

import com.teltevex.necon.necon.NeconManager;
import com.teltevex.necon.sensor.Sensor;
import com.teltevex.necon.sensor.SensorAlertActivity;
import com.teltevex.necon.util.MLog;
import com.teltevex.necon.util.NotiManager;
import com.teltevex.necon.util.Prefs;
import com.teltevex.watchcop.views.NSOKToastPush;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.util.Iterator;

/**
 * The protected methods sensorAlert, onSecurityModeChanged, setToast and setNotification are the
 * points a subclass can override to change how a push is shown.
 */
public class NotificationJobService extends JobIntentService {

    public static final String PROJECT_ID = "necon-teltevex";
    /**
     * Every piece of work is queued under this one job id, so all pushes share a single job queue.
     */
    static final int JOB_ID = 1000;

    /**
     * Next wake lock id to hand out; it is read and advanced only while holding sActiveWakeLocks.
     */
    private static int            mNextId          = 1;
    private static final String   EXTRA_WAKE_LOCK_ID = "android.support.content.wakelockid";
    /**
     * Maps each issued id to its wake lock, and doubles as the lock object for both this map and
     * mNextId.
     */
    private static final SparseArray<PowerManager.WakeLock> sActiveWakeLocks = new SparseArray<>();
    /**
     * When non-null, pushes are shown as a toast in this context instead of a system notification
     * or alert activity; read here only under CURRENT_ACTIVITY_LOCK.
     */
    public static Context sAppContext = null;
    public static final Object CURRENT_ACTIVITY_LOCK = new Object();
    /**
     * True sends work through GCM message-type filtering; false hands every intent straight to
     * messageProcessing.
     */
    private boolean GCM_PUSH = true;

    /**
     * Hands the work once to the job service that the intent names. Wake lock ids wrap back to 1
     * on overflow, so 0 is never issued; completeWakefulIntent reads 0 as "no lock attached".
     */
    public static ComponentName enqueueWork(Context context, Intent work) {
        synchronized(sActiveWakeLocks) {
            int id = mNextId;
            mNextId++;
            if (mNextId <= 0) {
                mNextId = 1;
            }

            work.putExtra(EXTRA_WAKE_LOCK_ID, id);
            ComponentName cn = work.getComponent();
            // If the intent names no service, no wake lock is taken and null is returned.
            if (cn == null) {
                return null;
            } else {
                // The work is queued before the lock is acquired, and both happen inside the
                // synchronized block, so the map entry exists before another enqueue can reuse
                // state.
                enqueueWork(context, cn, JOB_ID, work);
                PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
                PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "wake:" + cn.flattenToShortString());
                // Not reference counted, so a single release drops the lock however many times it
                // was acquired.
                wl.setReferenceCounted(false);
                // The 60-second timeout frees the lock even if completeWakefulIntent is never
                // reached for this id.
                wl.acquire(60000L);
                sActiveWakeLocks.put(id, wl);
                return cn;
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flag, int startId) {
        // Reread on each start command, so a change to the "push_mode" pref applies from the next
        // start; the value "4" turns GCM filtering off.
        GCM_PUSH = !Prefs.getInstance(this).get("push_mode").equals("4");
        return super.onStartCommand(intent, flag, startId);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        logExtras(extras);

        gcm.getMessageType(intent);
        if(GCM_PUSH) {
            googleMessage(intent);
        } else{
            messageProcessing(intent);
        }
        // Releases the wake lock that enqueueWork tied to this intent once processing has
        // returned.
        completeWakefulIntent(intent);
    }

    private void googleMessage(Intent intent){
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        String messageType = gcm.getMessageType(intent);

        // Empty extras are skipped, and message types other than the three checked fall through
        // without processing.
        if (!extras.isEmpty()) {
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                MLog.w("Send error: " + extras.toString());
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
                MLog.w("Deleted messages on server: " + extras.toString());
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                messageProcessing(intent);
            }
        }
        completeWakefulIntent(intent);
    }

    /**
     * Returns false only when the intent carries no id; an id with no stored lock, because it was
     * already released or removed, still returns true after logging a warning.
     */
    public static boolean completeWakefulIntent(Intent intent) {
        int id = intent.getIntExtra(EXTRA_WAKE_LOCK_ID, 0);
        if (id == 0) {
            return false;
        } else {
            synchronized(sActiveWakeLocks) {
                PowerManager.WakeLock wl = (PowerManager.WakeLock)sActiveWakeLocks.get(id);
                if (wl != null) {
                    wl.release();
                    sActiveWakeLocks.remove(id);
                    return true;
                } else {
                    Log.w("WakefulBroadcastReceiv.", "No active wake lock id #" + id);
                    return true;
                }
            }
        }
    }

    public void logExtras(Bundle extras){
        if(ApplicationClass.DEBUG) {
            MLog.i("\n\nPUSH MSG-----------------------------------------------------------------------------------");
            for (String key : extras.keySet()) {
                MLog.i(key + " = " + extras.get(key).toString());
            }
            MLog.i("-----------------------------------------------------");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void messageProcessing(Intent intent){
        // Without a stored uid there is no user to match stations against, so every push is
        // dropped.
        if(Prefs.getInstance(this).get("uid").isEmpty()){
            return;
        }
        try {
            String action = intent.getStringExtra("action");
            if(action == null || action.isEmpty()){
                return;
            }

            // A missing sid becomes "0", which passes only if the user's station list holds "0".
            String sid = getStringExtra(intent, "sid", "0");

            // only handle pushes addressed to one of this user's stations
            boolean isMyStation = false;
            NeconManager database = new NeconManager(getApplicationContext());
            // Station ids for the stored uid come from NeconManager; the loop stops at the first
            // id equal to sid.
            Iterator<String> myStationIds = database.getStationIdAll(Prefs.getInstance(this).get("uid")).iterator();

            while(myStationIds.hasNext()){
                if(sid.equals(myStationIds.next())){
                    isMyStation = true;
                    break;
                }
            }
            if(!isMyStation) return;

            String title = getStringExtra(intent, "title", "");
            String type = getStringExtra(intent, "type", "0");
            String alert = getStringExtra(intent, "alert", "");
            String value = getStringExtra(intent, "value", "0");
            String seid = getStringExtra(intent, "seid", "0");

            // Dispatch on action; unknown values do nothing. Example: action "1", type "3"
            // broadcasts ACTION_SENSOR_ALERT, opens the alert activity when sAppContext is null,
            // then shows a toast or notification carrying sid and seid. Type "7" skips the
            // activity.
            if(action.equals("0")){ //notification
                setToastNoti(action, type, title, alert, "0", "0");
            } else if(action.equals("1")){//alert
                setBroadcast("com.teltevex.necon.ACTION_SENSOR_ALERT", sid, type, title, alert, value, seid);
                if(!type.equals("7")){ //Alert창을 띄울경우
                    sensorAlert(sid, type, title, alert, value, seid);
                }
                setToastNoti(action, type, title, alert, sid, seid);
            } else if(action.equals("2") || action.equals("12")){ //Security Mode changge noti
                setToastNoti(action, type, title, alert, "0","0");
                // Stores the new mode per station, e.g. sid "12" writes type under key
                // "secuMode12".
                Prefs.getInstance(getApplicationContext()).put("secuMode" + sid, type);
                setBroadcast(getPackageName() + ".ACTION_STATION_SECURITY", sid, type, title, alert, value, seid);
                onSecurityModeChanged(alert);
            } else if(action.equals("3")){ //Info noti
                setToastNoti(action, type, title, alert, "0","0");
            } else if(action.equals("4")){ //Sensor Change Alert
                setBroadcast("com.teltevex.necon.ACTION_CHANGE_SENSOR_ALERT", sid, type, title, alert, value, seid);
                sensorAlert(sid, type, title, alert, value, seid);
                setToastNoti(action, type, title, alert, sid, seid);
            } else if(action.equals("5")){ //Auto Mode Schedule Exectute Notification
                setToastNoti(action, type, title, alert, "0","0");
            } else if(action.equals("6")){ //Necon FW update
                setToastNoti(action, type, title, alert, "0","0");
                setBroadcast("com.teltevex.necon.ACTION_NECON_FW_UPDATE", sid, type, title, alert, value, seid);
            } else if(action.equals("7")){ //IPCAM FW update
                setToastNoti(action, type, title, alert, "0","0");
                setBroadcast("com.teltevex.necon.ACTION_IPCAM_FW_UPDATE", sid, type, title, alert, value, seid);
            } else if(action.equals("10")){
                // Unlike actions 1 and 4, this opens the alert activity whether or not sAppContext
                // is set, and passes "10" as its action.
                sensorAlertDirect("10", sid, type, title, alert, value, seid);
            }

        } catch (Exception e) {
            // Any exception is logged and swallowed, so one malformed push ends only its own
            // processing.
            MLog.w(Log.getStackTraceString(e));
        }
    }

    /**
     * A push told that a station's security mode changed, in the words of alert; a product may
     * answer it.
     */
    protected void onSecurityModeChanged(String alert) {
    }

    /**
     * Opens the alert activity only when no sAppContext is set, since then there is nothing to
     * show a toast in; it always passes action "1", including for action "4" pushes.
     */
    protected void sensorAlert(String sid, String type, String title, String alert, String value, String seid){
        synchronized (CURRENT_ACTIVITY_LOCK) {
            if(sAppContext == null){
                sensorAlertDirect("1", sid, type, title, alert, value, seid);
            }
        }
    }

    private void sensorAlertDirect(String action, String sid, String type, String title, String alert, String value, String seid){
        Intent intent = new Intent(getBaseContext(), SensorAlertActivity.class);
        intent.putExtra("ACTION", action);
        intent.putExtra("SID", sid);
        intent.putExtra("SEID", seid);
        intent.putExtra("TYPE",type);
        intent.putExtra("TITLE",title);
        intent.putExtra("ALERT",alert);
        intent.putExtra("VALUE",value);
        // NEW_TASK is needed to start an activity from a non-activity context, and CLEAR_TASK with
        // it clears the existing task so the alert activity starts as its root.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getApplication().startActivity(intent);
    }

    private void setBroadcast(String action, String sid, String type, String title, String alert, String value, String seid){
        Intent intent = new Intent(action);
        intent.putExtra("SID", sid);
        intent.putExtra("SEID",seid);
        intent.putExtra("TYPE",type);
        intent.putExtra("TITLE",title);
        intent.putExtra("ALERT",alert);
        intent.putExtra("VALUE",value);
        // Limiting the broadcast to this package keeps it to this app's own receivers.
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    /**
     * Returns def when the extra is absent or not a string, or when reading it throws.
     */
    public String getStringExtra(Intent intent, String ex, String def){
        try {
            String result = intent.getStringExtra(ex);
            return result != null ? result : def;
        }catch(Exception e){
            return def;
        }
    }

    private void setToastNoti(String action, String type, String title, String alert, String sid, String seid){
        // Holding the lock keeps sAppContext from changing between the null check and its use.
        synchronized (CURRENT_ACTIVITY_LOCK) {
            if(sAppContext != null){
                setToast(sAppContext, action, type, title, alert, sid, seid);
            } else {
                setNotification(title, alert, type);
            }
        }
    }

    protected void setToast(Context context, String action, String type, String title, String alert, String sid, String seid){
        // The first matching type picks the icon; null and unmatched types keep the arrow.
        // Example: a type equal to Sensor.TYPE_FIRE gives c_notice_fire.
        int icon = R.drawable.c_icon_arrow;

        if(type == null){
            icon = R.drawable.c_icon_arrow;
        } else if(type.equals(Sensor.VALUE_PUSH_ON)){
            icon = R.drawable.c_notice_security_on;
        } else if(type.equals(Sensor.VALUE_PUSH_OFF)){
            icon = R.drawable.c_notice_security_off;
        } else if(type.equals(Sensor.TYPE_MOTION) || type.equals(Sensor.TYPE_HASTECH_MOTION)){
            icon = R.drawable.c_notice_motion;
        } else if(type.equals(Sensor.TYPE_DOOR) || type.equals(Sensor.TYPE_HASTECH_DOOR)){
            icon = R.drawable.c_notice_door;
        } else if(type.equals(Sensor.TYPE_SMART_DOOR_LOCK)){
            icon = R.drawable.c_notice_doorlock;
        } else if(type.equals(Sensor.TYPE_FIRE)){
            icon = R.drawable.c_notice_fire;
        } else if(type.equals(Sensor.TYPE_TEMP)) {
            icon = R.drawable.c_notice_temperature;
        } else if(type.equals(Sensor.TYPE_GAS_BREAKER)) {
            icon = R.drawable.c_notice_gas_open;
        } else if(type.equals(Sensor.TYPE_SMART_PLUG)){
            icon = R.drawable.c_notice_plug_on;
        } else {
            icon = R.drawable.c_icon_arrow;
        }


        MLog.i("setToast, original");
        NSOKToastPush.show(context, action, icon, title, alert, sid, seid);
    }

    protected void setNotification(String title, String alert, String type) {
        int icon = R.drawable.gnb_icon_station_on;
        // Mixes literal codes with Sensor constants; the first match wins and unmatched types fall
        // back to the station icon. Example: type "off" gives se_his_sc_icon.
        if(type.equals("1") || type.equals(Sensor.TYPE_HASTECH_MOTION)){
            icon = R.drawable.se_icon_motion;
        } else if(type.equals("2") || type.equals(Sensor.TYPE_HASTECH_DOOR)){
            icon = R.drawable.se_icon_door;
        } else if(type.equals("4")) {
            icon = R.drawable.se_his_t_icon;
        } else if(type.equals("5")) {
            icon = R.drawable.se_his_d_icon;
        } else if(type.equals("6")) {
            icon = R.drawable.gnb_icon_station_on;
        } else if(type.equals("7")){
            icon = R.drawable.se_icon_gas;
        } else if(type.equals("on")) {
            icon = R.drawable.se_his_s_icon;
        } else if(type.equals("off")) {
            icon = R.drawable.se_his_sc_icon;
        } else if(type.equals(Sensor.TYPE_SMART_DOOR_LOCK)){
            icon = R.drawable.se_his_doorlock_icon;
        } else{
            icon = R.drawable.gnb_icon_station_on;
        }

        // NotiManager posts the notification with this service as context, and the chosen icon
        // passed to it.
        NotiManager.setNotification(this, title, alert, icon);
    }
}
