/*
 * Configures a newly placed home-screen widget: it requires a stored login uid, refreshes the
 * account's station list from the server, and reports the outcome to the widget host. onCreate
 * reads the widget id and starts getNeconStationList. That method's Volley callbacks replace the
 * locally stored necons, save each station's security mode in preferences, start
 * WidgetServiceThumbnail for the first non-empty sid, and then finish through setWidgetSuccess or
 * setWidgetFail. Every path that ends without a usable station list finishes through
 * setWidgetFail: a missing uid, an empty list, a non-zero rcode, malformed JSON or a network
 * error.
 */
package com.teltevex.necon.widget;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.teltevex.necon.AbstractActivity;
import com.teltevex.necon.ApplicationClass;
import com.teltevex.necon.R;
import com.teltevex.necon.util.MLog;
import com.teltevex.necon.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WidgetSettingActivity extends AbstractActivity {
	private int mWidgetID;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.widget_setting_activity);        
        
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        
        if (extras != null) {
        	// Without the extra the id becomes INVALID_APPWIDGET_ID; if extras itself is null this
        	// line is skipped and mWidgetID keeps its default 0.
        	mWidgetID = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        	
        	// A missing or empty uid means no logged-in account, so the widget is cancelled before
        	// any network call.
        	if(app().prefs().get("uid") == null || app().prefs().get("uid").isEmpty()) {
        		app().showToast(this, R.string.login_first);
        		setWidgetFail();
        		return;
        	}
        	
        	// 오픈시 Necon List 갱신, Necon List Refresh, 
        	getNeconStationList();
        } else {
        	setWidgetFail();
        }
	}
    
    /**
     * RESULT_OK with the widget id tells the widget host to keep the widget; setWidgetFail returns
     * RESULT_CANCELED so the host drops it.
     */
    private void setWidgetSuccess() {
    	Intent resultValue = new Intent();
    	
    	resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mWidgetID);
    	setResult(RESULT_OK, resultValue);
    	
    	// 종료
    	finish();
    }
    
    private void setWidgetFail() {
    	Intent resultValue = new Intent();
    	
    	resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mWidgetID);
    	setResult(RESULT_CANCELED, resultValue);
    	
    	// 종료
    	finish();
    }
    
    // 위젯 설정시 등록된 Necon List Refresh
	private void getNeconStationList() {		
		// The dialog is dismissed in both the response listener and the error listener.
		app().showProgressDialog(this, null, false);
		
		String url = app().serverURL() + "get_station_list.php";
		
		StringRequest req = new StringRequest(Request.Method.POST, url, new Response.Listener<String>(){
			@Override
			public void onResponse(String response) {				
				MLog.i("get_station_list.php:" + response);
				try {
					JSONObject json = new JSONObject(response.toString());
										
					String rcode = json.getString("rcode");
							
					if (rcode.equals("0")) {
						JSONArray jsonArray = json.getJSONArray("data");				
												
						int size = jsonArray.length();	
																		
						// Stored necons are cleared before the size check, so an empty list also
						// leaves no necons stored.
						app().neconManager().delNecons();
						
						ArrayList<String> listAlertSid = new ArrayList<String>();
						// Ends up holding the first non-empty sid: for sids "", "7", "9" it stays
						// empty after the first row and becomes "7" on the second.
						String listSidArr = "";
						if (size > 0) {							
							ApplicationClass.sAutoConnectNecon = true;
							
							for (int i = 0; i < size; i++) {
								JSONObject object = jsonArray.getJSONObject(i);
								
								String sid = object.getString("sid");
								String name = object.getString("name");
								String ip = object.getString("ip");
								// An empty port string becomes 0; a non-numeric one makes getInt
								// throw, which lands in the JSONException handler and cancels the
								// widget.
								int port = object.getString("port").isEmpty() ? 0:object.getInt("port");
								String grade = object.getString("grade");
								String memDate = object.getString("mem_date");
								String newAlert = object.getString("new_alert");
								String ipMatched = object.getString("ip_matched");
								String isUpgrade = object.getString("isupgrade");
								String secuMode = object.getString("secu_mode");
								String status = object.getString("status");
								String internalIP = object.getString("internal_ip");
								String routerMac = object.getString("router_mac");
								String masterName = object.getString("master_name");
								String aliveTime = object.getString("alive_time");
								String model = object.getString("model");
								
								// Rows without a sid store their mode under the customer id; for
								// example, cust_id "15" gives the key "secuModeKPOL15".
								if(sid.isEmpty()) {
									app().prefs().put("secuModeKPOL" + object.getString("cust_id"), secuMode);
								} else {
									app().prefs().put("secuMode" + sid, secuMode);
								}
								
								String extra_device_genie_id = object.getJSONObject("extra_device").getString("genie");
								StringBuffer strBuf = new StringBuffer();
								
								// A genie id of "0" adds nothing; id "12" yields "genie_12," and
								// the trailing comma is trimmed below, giving "genie_12".
								if(!extra_device_genie_id.equals("0")) {
									strBuf.append("genie_" + extra_device_genie_id + ",");
								}
								
								String extra_device = strBuf.toString();
								
								if(extra_device.length() > 0) {
									extra_device = extra_device.substring(0, extra_device.length() - 1);	
								}
							 			
								MLog.d(sid, ip, port, grade, newAlert, ipMatched, status, internalIP, routerMac, name, masterName);
							 	
							 	app().neconManager().set(mUID, sid, name, ip, port, grade, memDate, newAlert, ipMatched, isUpgrade, secuMode, 
                                        status, internalIP, routerMac, masterName, aliveTime, extra_device, model);
							 	
							 	// Sid-less rows are then tied to the same "KPOL" plus cust_id key
							 	// used for the secuMode preference.
							 	if (sid.isEmpty()) {
							 		String wCustId = "KPOL" + object.getString("cust_id");
							 		app().neconManager().updateVirtualNecon(sid, wCustId);
							 	}
							 	listAlertSid.add(sid);
							 	
							 	if(listSidArr.isEmpty()) {
							 		listSidArr = sid;
							 	}
							}
							
							Intent msgIntent = new Intent(getApplicationContext(), WidgetServiceThumbnail.class);
					        msgIntent.putExtra("UID", mUID);
					        msgIntent.putExtra("SID", listSidArr);
					        msgIntent.putExtra("IDX", 0);
					        startService(msgIntent);
					        
					        // finish() does not stop this method, so app().dismissDialog() below
					        // still runs.
					        setWidgetSuccess();					       					        
						} else {
							app().showToast(WidgetSettingActivity.this, R.string.the_task_failed_desc);
							
							setWidgetFail();
						}
					} else {
						setWidgetFail();
					}
				} catch (JSONException e) {
					MLog.e(Log.getStackTraceString(e));
					
					setWidgetFail();
				}

				app().dismissDialog();
			}
		}, new Response.ErrorListener() {			
			@Override
			public void onErrorResponse(VolleyError error) {
				app().dismissDialog();
				
				app().showAlert(WidgetSettingActivity.this, R.string.alert, R.string.failed_to_connect_to_server);
				
				setWidgetFail();
				
				MLog.e("Error: " + error.getMessage());
			}
		}) {
			@Override 
            protected Map<String, String> getParams() {
				// The uid is sent only inside the encrypted "p" field.
				String data = String.format(Locale.US, "uid=%s", mUID);
				Map<String, String> params = new HashMap<String, String>();
				
				params.put("p", Utils.encrypt(data, app().encryptKey()));
				 
				return params; 
            }
        };
        
        app().addToRequestQueue(req, "get_station_list.php");
	}
}
