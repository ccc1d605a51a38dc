/*
 * Screen that asks the server for an emergency dispatch. A 20-second countdown sends type "1" by
 * itself on reaching zero. The confirm button sends "1" and the cancel button sends "0" at any
 * time. Each request goes to set_rushed.php with uid, sid and type encrypted into one parameter.
 * Reply rcode "0" plays the notification sound, stops the countdown and closes the screen, while
 * rcodes "1" and "2" show an alert and keep it open.
 */
package com.teltevex.watchcop.main;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.teltevex.necon.AbstractActivity;
import com.teltevex.necon.util.MLog;
import com.teltevex.necon.util.Utils;
import com.teltevex.watchcop.R;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class NSOKDispatchService extends AbstractActivity {
    private Button mDispatchBtn,mDispatchCancelBtn;
    private Timer mTimer;
    /**
     * Seconds left. The first tick runs at once, so the display starts at 19 and reaches 0 after
     * about 19 seconds.
     */
    private int mTime = 20;
    private TextView mTimeString;
    /**
     * Lets the response listener pass this activity as the ringtone context.
     */
    private NSOKDispatchService self;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nsok_dispatch_service);

        // 항상 세로보기 모드 유지
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        self = this;
        getActionBar().setTitle(getString( R.string.nsok_dispatch_service_regist_page));
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setIcon(android.R.color.transparent);

        mDispatchBtn = (Button)findViewById(R.id.nsok_dispatch_service_ok_btn);
        mDispatchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setDispatchService("1");
            }
        });

        mDispatchCancelBtn = (Button)findViewById(R.id.nsok_dispatch_service_cancel_btn);
        mDispatchCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setDispatchService("0");
            }
        });

        mTimeString = (TextView)findViewById(R.id.nsok_dispatch_service_time);
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {

                // Timer ticks arrive on a background thread, so mTime and the TextView are updated
                // on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mTime--;
                        // 출동신청 시간 지난후 서버 전송 하도록
                        mTimeString.setText(mTime+"");
                        // At exactly 0 the request goes out as a confirm, and cancelling the timer
                        // keeps it from counting below zero.
                        if (mTime == 0){
                            setDispatchService("1");
                            mTimer.cancel();
                        }

                    }
                });
            }
        },0L,1000L );

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mTimer.cancel();
        // The null check in the response handler depends on this reset.
        mTimer = null;
    }

    /**
     * type is the string passed by the callers: "1" from the confirm button and the timeout, "0"
     * from the cancel button.
     */
    private void setDispatchService(final String type){
        app().showProgressDialog(NSOKDispatchService.this,null, true);
        String url = app().serverURL() + "set_rushed.php";

        StringRequest strReq = new StringRequest(
                Request.Method.POST,
                url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        MLog.i(response);
                        try {
                            JSONObject jObj = new JSONObject(response.toString());
                            // rcode values other than "0", "1" and "2" only dismiss the dialog.
                            String rcode = jObj.getString("rcode");
							if (rcode.equals("0")){
								try {
									// A ringtone failure is only logged, so the button and finish
									// steps still run.
									Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
									Ringtone r = RingtoneManager.getRingtone(self, notification);
									r.play();
								} catch (Exception e) {
									MLog.w(Log.getStackTraceString(e));
								}
								mDispatchBtn.setEnabled(false);
								mDispatchCancelBtn.setEnabled(true);
								// Cancelled before finish so the countdown cannot send a second
								// request. onDestroy already cancelled it when the screen is gone.
								if (mTimer != null) mTimer.cancel();

								finish();
                            } else if(rcode.equals("1")){
                                app().showAlert(NSOKDispatchService.this,R.string.alert,R.string.nsok_not_register_necon_station);

                            } else if(rcode.equals("2")){
                                app().showAlert(NSOKDispatchService.this,R.string.alert,R.string.watchnet_not_use_emergency_go);
                            }



                        } catch (JSONException e) {
                            // JSON error
                            e.printStackTrace();
                        }
                        // Reached after both a parsed reply and a JSON error, so the dialog never
                        // stays up after a response.
                        app().dismissDialog();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        MLog.d("Error: " + error.getMessage());
                        app().dismissDialog();
                    }
                }){

        	@Override
            protected Map<String, String> getParams() {
				 // Builds one query-style string, such as uid=U1&sid=S1&type=1, then encrypts it
				 // with the app key and sends it as the single field p.
				 String params = String.format(Locale.US, "uid=%s&sid=%s&type=%s", mUID, mSID, type);
               
                 MLog.i(params);
                 Map<String, String> object = new HashMap<String, String>();
                 object.put("p", Utils.encrypt(params, app().encryptKey()));
                
                 return object;
            }
    };
        
        app().addToRequestQueue(strReq, "set_rushed.php");

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Respond to the action bar's Up/Home button
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed(){
        // Back closes the screen without sending anything, and onDestroy then stops the countdown.
        finish();
    }
}
