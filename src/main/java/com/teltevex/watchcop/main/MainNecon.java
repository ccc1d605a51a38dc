/*
 * Stores each station's customer number and customer flag in prefs under cust_id_<sid> and
 * is_cust_<sid>. MainHome reads is_cust_ from there to pick its warning message. getNsokStatus
 * builds a POST to the NSOK server that asks for user status, using the stored customer number and
 * the device language. It sets isGetNSOKStatus when the reply's result is "0".
 */
package com.teltevex.watchcop.main;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.teltevex.necon.util.MLog;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MainNecon extends com.teltevex.necon.main.MainNecon {
	
	private boolean isGetNSOKStatus = false;
	
	@Override
	protected void setExtraStationWork(JSONObject data){
		// A missing sid, cust_id or is_cust throws JSONException and stops at that point. Values
		// already written stay in prefs.
		try {
			String sid = data.getString("sid");

			
			String cust_id = data.getString("cust_id");
			app().prefs().put("cust_id_" + sid, cust_id);
			String is_cust = data.getString("is_cust");
			app().prefs().put("is_cust_" + sid, is_cust);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	
	private void getNsokStatus( ){		
		// Both the success and the error listener dismiss this dialog.
		app().showProgressDialog(getContext(), null, true);
		
		StringRequest strReq = new StringRequest(
				Request.Method.POST, 
				app().neconJNI().nsokServerURL(), 
	            new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
				        MLog.i(response);

				        try {
							JSONObject jObj = new JSONObject(response.toString());
							String result = jObj.getString("result");
							// Only result "0" counts as success. Any other result, or a reply that
							// fails to parse, leaves isGetNSOKStatus unchanged.
							if( result.equals("0") ) {
								isGetNSOKStatus = true;
								JSONObject data = jObj.getJSONObject("data");
								data.getString("btn_visible");
							}
				        } catch (JSONException e) {
				            // JSON error
				            e.printStackTrace();
				        }		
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
	                 Map<String, String> params = new HashMap<String, String>();
	                 params.put("cmd", "user_status");  
	                 // Reads cust_no back under the key setExtraStationWork wrote for the current
	                 // mSID.
	                 params.put("cust_no",app().prefs().get("cust_id_"+mSID));
	                 params.put("lang", Locale.getDefault().getLanguage());
	                return params;  
	            }  
	    };
	}
}
