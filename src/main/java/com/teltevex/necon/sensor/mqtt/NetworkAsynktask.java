/*
 * Polls the server's sensor list in the background until it holds more entries than the count
 * given at construction, or until 20 seconds pass. onPreExecute prepares a timer whose task sets
 * isInterrupted and cancels this task. doInBackground arms that timer and requests the list every
 * 2 seconds. Each request completes asynchronously in onResponse or in the error listener, which
 * store the latest count in newlistcount for the loop to compare. Progress is reported through the
 * INetworkAsynktask callbacks.
 */
package com.teltevex.necon.sensor.mqtt;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.teltevex.necon.ApplicationClass;
import com.teltevex.necon.util.MLog;
import com.teltevex.necon.util.Utils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetworkAsynktask extends AsyncTask<Void, Void, Void> implements
        Response.Listener<String> {
    private Context context;
    private ApplicationClass app;
    private INetworkAsynktask inat;

    private String mUID;
    private String mSID;

    private Timer timer;
    private TimerTask task;

    /**
     * Count the list must exceed; for example, with 3 the loop stops once a response holds 4 or
     * more entries.
     */
    private int oldlistcount = 0;
    private int newlistcount = 0;

    /**
     * Set only by the timeout task; the loop checks it before each new request.
     */
    private boolean isInterrupted = false;

    public NetworkAsynktask(final Context con, String uid, String sid,
                            int oldlistcount,
                            INetworkAsynktask inat) {
        context = con;
        mUID = uid;
        mSID = sid;
        this.inat = inat;
        this.oldlistcount = oldlistcount;

        app = (ApplicationClass) context.getApplicationContext();
    }

    @Override
    protected void onPreExecute() {
        //initialize timer and task.
        inat.StartTask();
        timer = new Timer();
        task = new TimerTask() {

            @Override
            public void run() {
                // fires when the sensor list has not grown before the timeout
                isInterrupted = true;
                SelfStopTask();
            }
        };
    }

    @Override
    protected Void doInBackground(Void... params) {
        inat.Scanning();

        // One-shot 20-second deadline; at a 2-second poll interval this allows about ten requests.
        timer.schedule(task, 1000 * 20);

        // poll the server until the sensor list grows or the timer expires
        while (oldlistcount >= newlistcount) {
            if (isInterrupted) {
                inat.OverTimer();
                Log.i("TAG", ">>>>>>>>>>>>>>>>>Over Time");
                return null;
            } else {
                // The request is queued, not awaited, so newlistcount reflects the reply to an
                // earlier poll, if one has arrived.
                GetSensorCount();
                try {
                    // cancel(true) from the timeout may interrupt this sleep; the exception is
                    // ignored, and the next pass sees isInterrupted and reports OverTimer.
                    Thread.sleep(1000 * 2);
                } catch (InterruptedException e) {
                }
                Log.i("TAG", ">>>>>>>>>>>>>>>>>Keep Checking");
            }
        }

        inat.StopedTask();

        return null;
    }

    public void SelfStopTask() {
        this.cancel(true);
    }

    /**
     * Requests the sensor list from the server; the count is stored in onResponse.
     */
    public synchronized void GetSensorCount() {

        String url = app.serverURL() + "get_sensor_list.php";

        StringRequest request = new StringRequest(Request.Method.POST, url, NetworkAsynktask.this,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        MLog.d("Error: " + error.getMessage());
                        // A failed request counts as an empty list, so polling continues.
                        newlistcount = 0;
                    }
                }) {

            @Override
            protected Map<String, String> getParams() {
                String udid = app.prefs().get("udid");
                // All three values are sent encrypted with the application key as the single field
                // p.
                String strParam = String.format(Locale.US, "uid=%s&sid=%s&device_id=%s", mUID, mSID, udid);
                MLog.i(strParam);

                Map<String, String> params = new HashMap<String, String>();
                params.put("p", Utils.encrypt(strParam, app.encryptKey()));

                return params;
            }
        };

        app.addToRequestQueue(request, "get_sensor_list.php");
    }

    @Override
    public void onResponse(String response) {
        MLog.i(response);
        try {
            JSONObject jo = new JSONObject(response.toString());
            String rcode = jo.getString("rcode");

            // Only rcode 0 yields a count; any other code, or malformed JSON, resets the count to
            // 0.
            if (rcode.equals("0")) {
                JSONArray ja = jo.getJSONArray("data");
                newlistcount = ja.length();
            } else
                newlistcount = 0;
        } catch (JSONException e) {
            newlistcount = 0;
            MLog.w(Log.getStackTraceString(e));
        }
    }
}
