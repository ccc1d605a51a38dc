/*
 * Shows the signed-in account's name and phone number for editing, and offers password change,
 * logout and withdrawal. On creation it queues a request whose answer sets authType. authType then
 * decides which screen or dialog handles the phone-number and withdrawal taps. Leaving by Back or
 * Up runs changeAccount: it finishes at once when nothing changed, and otherwise posts the new
 * values and saves them to prefs only when the server answers rcode "0". Logout posts to the
 * server and, on success, clears stored account and device keys, stops the speech service and
 * restarts the task at the intro screen. Every request body is a query string encrypted into one
 * "p" field, tagged by script name so onPause can cancel the update and logout requests.
 */
package com.teltevex.necon.setting;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.teltevex.necon.AbstractActivity;
import com.teltevex.necon.ApplicationClass;
import com.teltevex.necon.R;
import com.teltevex.necon.lockspeech.LockScreen;
import com.teltevex.necon.speechrecognition.STTService;
import com.teltevex.necon.util.MLog;
import com.teltevex.necon.util.Utils;
import com.teltevex.necon.views.MDialogSMSAuth;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 설정 - 개인정보 설정 화면
 *
 */
public class SettingAccountSMSActivity extends AbstractActivity implements View.OnClickListener {

    /**
     * Result codes handed to setResult after the profile update: success is 0 and failure is 1.
     */
    public static final int REQUEST_CODE_JOIN_SUCCESS = 0;
    public static final int REQUEST_CODE_JOIN_FAIL = 1;
    /**
     * Account kinds stored in authType; they choose between the dialog and the separate screens
     * for phone-number changes and withdrawal.
     */
    public static final int EMAIL_USER = 1;
    public static final int AUTH_USER = 2;
    private EditText mName;
    private Button mPhoneNum;
    /**
     * Baseline values read from prefs; changeAccount compares the current field text against them
     * to decide whether an update request is needed.
     */
    private String mCurrentPhoneNum;
    private String mCurrentName;
    /**
     * This activity kept for inner listeners that need a Context.
     */
    private SettingAccountSMSActivity self;
    /**
     * Set from checkUserAuth's rcode: "0" gives AUTH_USER, "1" gives -1 and "2" gives EMAIL_USER.
     * It stays 0 until a response arrives, and while it is 0 or -1 the withdrawal and phone-number
     * taps do nothing.
     */
    private int authType;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The auth check is queued before the layout exists and answers asynchronously, so the
        // screen is drawn before authType is known.
        checkUserAuth();
        init();
    }

    protected void init() {
        setContentView(R.layout.setting_account_sms);
        initDisplay();
    }

    /**
     * Fills the views from the "name", "pnum" and "email" prefs. The email view shows the address
     * with a fixed domain suffix removed.
     */
    protected void initDisplay() {
        self = this;
        getActionBar().setTitle(getString(R.string.personal_information));
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setIcon(R.drawable.gnb_icon_settings_on);

        mCurrentName = app().prefs().get("name");
        mCurrentPhoneNum = app().prefs().get("pnum");

        ((TextView) findViewById(R.id.setting_account_email)).setText(app().prefs().get("email").replace("@necon.com", ""));

        mName = (EditText)findViewById(R.id.setting_account_name);
        mName.setText(mCurrentName);

        // The phone number is a Button rather than an EditText, so it changes only through the SMS
        // dialog or the number screen.
        mPhoneNum = (Button)findViewById(R.id.setting_account_phonenum);
        mPhoneNum.setText(mCurrentPhoneNum);
        mPhoneNum.setOnClickListener(this);

        findViewById(R.id.setting_account_change_pw).setOnClickListener(this);
        findViewById(R.id.setting_account_logout).setOnClickListener(this);
        findViewById(R.id.setting_account_withdrawal).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        // Reloads the stored number on every return to the foreground. This refreshes both the
        // button and the baseline that changeAccount compares against.
        mCurrentPhoneNum = app().prefs().get("pnum");
        mPhoneNum.setText(mCurrentPhoneNum);
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Cancels by the same tags passed to addToRequestQueue, so update or logout responses are
        // dropped once the screen leaves the foreground.
        app().cancelPendingRequests("change_user_info.php");
        app().cancelPendingRequests("logout.php");
        super.onPause();
    }

    public void onClick(View view) {

        int id = view.getId();

        if (id == R.id.setting_account_change_pw) {
            startActivity(new Intent(getApplicationContext(), SettingPWChangeActivity.class));
        } else if (id == R.id.setting_account_logout) {
            logOut();
        } else if (id == R.id.setting_account_withdrawal) {
            if(EMAIL_USER == authType) {
                Intent intent = new Intent(this, SettingAccountWithdrawalActivity.class);
                startActivity(intent);
            } else if(AUTH_USER == authType){
                Intent intent = new Intent(this, SettingAccountSecessionActivity.class);
                startActivity(intent);
            }
        } else if (id == R.id.setting_account_phonenum) {
            if(EMAIL_USER == authType) {
                // The dialog's number is only shown on the button. It is sent and saved later, by
                // changeAccount, when the user leaves the screen.
                new MDialogSMSAuth(self).setOnResult(new MDialogSMSAuth.IMDialogAuthListener() {
                    @Override
                    public void onResult(String phoneNumber) {
                        mPhoneNum.setText(phoneNumber);
                    }
                }).show();
            } else if(AUTH_USER == authType){
                Intent intent = new Intent(this, SettingAccountNumberActivity.class);
                startActivity(intent);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // Up runs changeAccount, which may finish the activity now or after the update
                // answers; super is still called afterwards.
                changeAccount();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the screen closes only through a finish inside changeAccount.
        changeAccount();
    }

    private void changeAccount() {

        // Example: if the stored name is "Kim", the field still reads "Kim" and the button text
        // equals the stored number, the activity finishes with no request and no result code.
        if(mCurrentPhoneNum.equals(mPhoneNum.getText().toString())
            && mCurrentName.equals(mName.getText().toString())) {

            finish();
            return;
        }

        String url = app().serverURL() + "change_user_info.php";

        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                MLog.i("change_user_info.php:"+response.toString());

                try {
                    JSONObject result = new JSONObject(response.toString());
                    String rcode = result.getString("rcode");

                    // Prefs are written only for rcode "0", taking the values from the views as
                    // they read when the response arrives.
                    if(rcode.equals("0")) {
                        MLog.i("사용자 정보 변경 성공");
                        app().prefs().put("name", mName.getText().toString());
                        app().prefs().put("pnum", mPhoneNum.getText().toString());
                        setResult(REQUEST_CODE_JOIN_SUCCESS);
                    } else {
                        MLog.e("사용자 정보 변경 실패");
                        setResult(REQUEST_CODE_JOIN_FAIL);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // finish sits outside the try, so the screen closes after any response. When the
                // response fails to parse, no result code is set.
                finish();
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                MLog.d("Error: " + error.getMessage());
                // On a network error the edits are not saved; the user sees a toast and gets the
                // failure result.
                app().showToast(SettingAccountSMSActivity.this, R.string.failed_to_connect_to_server);
                setResult(REQUEST_CODE_JOIN_FAIL);
                finish();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {

                String name = mName.getText().toString();
                String pnum = mPhoneNum.getText().toString();
                try {
                    // Encoding keeps separators inside values from splitting the query. For
                    // example, "A&B" becomes "A%26B". If encoding throws, the raw text is used.
                    name = URLEncoder.encode(name, "UTF-8");
                    pnum = URLEncoder.encode(pnum, "UTF-8");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Locale.US keeps the formatting independent of the device locale; mUID comes from
                // the superclass.
                String param = String.format(Locale.US, "uid=%s&name=%s&pnum=%s", mUID, name, pnum);
                MLog.i(param);
                Map<String, String> params = new HashMap<String, String>();

                // The whole query string is encrypted with the app's key and sent as the single
                // form field "p".
                params.put("p", Utils.encrypt(param, app().encryptKey()));

                return params;
            }

        };

        // adding request to request queue
        app().addToRequestQueue(request, "change_user_info.php");
    }

    private void logOut() {
        // Runs before the request is sent, so it happens whatever the server answers.
        app().disconnectNecon();

        String url = app().serverURL() + "logout.php";

        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response){
                try {
                    JSONObject result = new JSONObject(response.toString());
                    String rcode = result.getString("rcode");

                    // Local data is cleared only for rcode "0". Any other code sets the failure
                    // result and closes the screen. A parse error or network error leaves the
                    // screen open with nothing cleared.
                    if(rcode.equals("0")) {
                        app().prefs().del("email");
                        app().prefs().del("necon_cash");
                        app().prefs().del("necon_lock_swtich_mode");
                        app().prefs().del("necon_lock_remocon");
                        app().prefs().del("necon_step_count");

                        app().prefs().del("timer_setting");

                        app().prefs().del("necon_auto_voice");

                        // Per-user key made by prefixing the user id with "0"; for example, uid
                        // "42" gives "042".
                        app().prefs().del("0"+mUID);
                        // The lock-screen singleton is initialized against this activity, then
                        // deactivated.
                        LockScreen.getInstance().init(SettingAccountSMSActivity.this, false);
                        LockScreen.getInstance().deactivate();

                        app().prefs().del("latest_necon_grade");
                        app().prefs().del("uid");
                        app().prefs().del("pw");
                        app().prefs().del("name");
                        app().prefs().del("pnum");
                        app().prefs().del("lock_password");
                        app().prefs().del("latest_necon_name");
                        app().prefs().del("latest_necon_sid");
                        app().prefs().del("latest_necon_external_ip");
                        app().prefs().del("latest_necon_external_port");
                        app().prefs().del("latest_necon_grade");
                        app().prefs().del("auto_login");
                        app().prefs().del("ipcam_count");

                        app().prefs().del("2");
                        app().prefs().del("udid");
                        app().prefs().del("s_key");

                        app().prefs().del("latest_necon_router_cust_id");
                        app().prefs().del("latest_necon_selected_idx");
                        app().prefs().del("latest_necon_internal_ip");
                        app().prefs().del("latest_necon_router_mac");

                        // Stops the speech service only if it is running, using the same
                        // START_SERVICE action on the stop intent.
                        if (ApplicationClass.isRunning(self, "com.teltevex.necon.speechrecognition.STTService")) {
                            Intent intentService = new Intent(self, STTService.class);
                            intentService.setAction(self.getPackageName() + ".START_SERVICE");
                            self.stopService(intentService);
                        }

                        // The intro activity is named by class-name string. NEW_TASK with
                        // CLEAR_TASK replaces the whole back stack, so Back cannot return to
                        // signed-in screens.
                        Intent intent = new Intent().setComponent(new ComponentName(self, "com.teltevex.necon.IntroActivity"));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();

                    } else {
                        setResult(REQUEST_CODE_JOIN_FAIL);
                        finish();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                MLog.d("Error: " + error.getMessage());

            }
        }) {

            @Override
            protected Map<String, String> getParams() {

                // The device id is the stored "udid", read here before the success branch deletes
                // it.
                String device_id = app().prefs().get("udid");
                String param = String.format(Locale.US, "uid=%s&device_id=%s", mUID, device_id);
                MLog.i(param);
                Map<String, String> params = new HashMap<String, String>();

                params.put("p", Utils.encrypt(param, app().encryptKey()));

                return params;
            }

        };

        // adding request to request queue
        app().addToRequestQueue(request, "logout.php");
    }

    public void checkUserAuth() {
        // Both the response and error listeners dismiss this progress dialog.
        app().showProgressDialog(this, null, false);

        String url = app().serverURL() + "get_danal_auth_user.php";
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response){
                MLog.i(response);

                try {
                    JSONObject result = new JSONObject(response);
                    String rcode = result.getString("rcode");
                    // getString throws when "msg" is absent, and in that case authType keeps its
                    // previous value.
                    String msg = result.getString("msg");

                    /* 아이디 / 인증 유저 구분용 */
                    if(rcode.equals("0")) {	/* 인증 유저 */
                        authType = AUTH_USER;
                    } else if(rcode.equals("1")) {
                        authType = -1;
                    } else if(rcode.equals("2")) { /* 이메일 인증 유저 */
                        authType = EMAIL_USER;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Dismissed outside the try, so the dialog closes even when the response fails to
                // parse.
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

                String bcid = getString(R.string.buyer_code);
                String email = app().prefs().get("email");

                email = email.replace("@necon.com", "");
                if(!Utils.checkEmail(email)) {
                    email = email + "@necon.com";
                }

                String param = String.format(Locale.US, "email=%s&bcid=%s", email, bcid);
                Map<String, String> params = new HashMap<String, String>();
                params.put("p", Utils.encrypt(param, app().encryptKey()));

                return params;
            }

        };

        // The tag is not among those onPause cancels, so this response can still arrive after the
        // screen is paused.
        app().addToRequestQueue(request, "get_danal_auth_user.php");
    }


}
