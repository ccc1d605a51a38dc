/*
 * Lets an engineer type a customer ID and register it against the current mSID on the server. The
 * OK button hands the field text to setCustomerManual. That method shows a progress dialog and
 * queues a Volley POST whose only form field is the encrypted query string. The response listener
 * reads rcode: on success it stores the ID locally and jumps to the main activity, and for the
 * other known codes it shows an alert. Both the response and error listeners dismiss the progress
 * dialog.
 */
package com.teltevex.watchcop.setting;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.teltevex.necon.AbstractActivity;
import com.teltevex.necon.util.MLog;
import com.teltevex.necon.util.Utils;
import com.teltevex.necon.views.MDialogAlert;
import com.teltevex.watchcop.R;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NSOKUserMappingActivity extends AbstractActivity {

    private EditText mEditText;

    private Button mButton;

    /**
     * Public handle to this activity, used inside the anonymous listeners below where this would
     * refer to the listener.
     */
    public NSOKUserMappingActivity self;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        self = this;
        setContentView(R.layout.nsok_setting_userid);

        // 세로 고정
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        getActionBar().setTitle(R.string.nsok_only_engineer_page);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setIcon(android.R.color.transparent);

        mEditText = (EditText) findViewById(R.id.nsok_setting_user_mapping_et);
        mButton = (Button) findViewById(R.id.nsok_setting_user_mapping_ok);
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The raw text is passed with no trimming or empty check, so an empty field sends
                // an empty cust_id.
                setCustomerManual(mEditText.getText().toString());
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home closes the screen but still falls through to the superclass handler.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private void setCustomerManual(final String cust_id) {
        // The progress dialog opened here is closed in both the response and error listeners.
        app().showProgressDialog(this, null, true);
        String url = app().serverURL() + "set_user_cust_mapping.php";
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        MLog.i(response);

                        try {
                            JSONObject jo = new JSONObject(response.toString());
                            // A missing rcode makes getString throw, which lands in the catch
                            // below. A value other than 0 to 3 shows no alert at all.
                            String type = jo.getString("rcode");

                            if (type.equals("0")) {
                                // Only the success code persists anything, under a key built from
                                // mSID, e.g. cust_id_ followed by the mSID text.
                                app().prefs().put("cust_id_" + mSID, cust_id);
                                String strDiscernment = getString(R.string.nsok_discernment_success);
                                new MDialogAlert(self).setTitle(getString(R.string.alert))
                                        .setDescription(strDiscernment)
                                        .setOnClickOk(new MDialogAlert.IMDialogAlertListener() {
                                            @Override
                                            public void onClickOk() {
                                                // The target activity is resolved from the class
                                                // name held in the activity_main string resource.
                                                // The finish call removes this screen, so back does
                                                // not return to it.
                                                startActivity(new Intent().setComponent(new ComponentName(self, getString(R.string.activity_main))));
                                                finish();
                                            }
                                        })
                                        .show();
                            } else if (type.equals("1")) {
                                app().showAlert(NSOKUserMappingActivity.this, R.string.alert, R.string.nsok_not_register_necon_station);
                            } else if (type.equals("2")) {
                                app().showAlert(NSOKUserMappingActivity.this, R.string.alert, R.string.nsok_already_register_necon_station);
                            } else if( type.equals("3")){
                                app().showAlert(NSOKUserMappingActivity.this, R.string.alert, R.string.nsok_already_register_number);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // This sits after the try/catch so that the dialog still closes when the
                        // JSON cannot be parsed.
                        app().dismissDialog();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MLog.d("Error: " + error.getMessage());
                app().dismissDialog();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Builds a string such as sid=S1&cust_id=42, encrypts it with the app key and
                // sends the result as the single field p, so neither value appears as its own form
                // field.
                String requestString = String.format(Locale.US, "sid=%s&cust_id=%s",
                        mSID,
                        cust_id);
                MLog.i(requestString);
                String encrypted = Utils.encrypt(requestString, app().encryptKey());
                Map<String, String> params = new HashMap<String, String>();
                params.put("p", encrypted);
                return params;
            }

        };
        // The request runs asynchronously, and Volley calls the listeners above on completion. The
        // string given here is only the queue tag for the request.
        app().addToRequestQueue(stringRequest, "set_nsok_customer_manual.php");
    }
}
