/*
 * Lets a signed-in user view and edit their name and phone number, see their email and country
 * calling code, log out, or open the password-change and withdrawal screens. initDisplay fills the
 * views from values kept in app().prefs() and starts a country-code lookup. Edits are sent only
 * when the user leaves with Back or the up arrow, through changeAccount. Each server call is a
 * Volley POST whose fields are encrypted into one "p" parameter and queued under its script name
 * as a tag, the same tag onPause passes to cancelPendingRequests.
 */
package com.teltevex.necon.setting;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.teltevex.necon.AbstractActivity;
import com.teltevex.necon.ApplicationClass;
import com.teltevex.necon.R;
import com.teltevex.necon.speechrecognition.STTService;
import com.teltevex.necon.util.MLog;
import com.teltevex.necon.util.Utils;
import com.teltevex.necon.views.ComponentButtonStyle1;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 설정 > 계정설정 - Activity
 */
public class SettingAccountActivity extends AbstractActivity implements View.OnClickListener{

    /**
     * Result codes passed to setResult. Success is set only after the server confirms an account
     * change; refusals, network errors and a failed country lookup use the fail code.
     */
    public static final int REQUEST_CODE_JOIN_SUCCESS = 0;
    public static final int REQUEST_CODE_JOIN_FAIL = 1;

    private TextView mCountry;
    private EditText mName;
    private EditText mPhoneNum;

    /**
     * Values loaded from prefs in initDisplay; changeAccount compares the edited fields against
     * them to decide whether any request is needed.
     */
    private String mCurrentName;
    private String mCurrentPhoneNum;

    /**
     * Reference to this activity, used inside the anonymous Volley listeners in logOut, where this
     * would mean the listener.
     */
    private SettingAccountActivity self;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        init();
    }

    protected void init() {

        setContentView(R.layout.setting_account);
        // Must follow setContentView, because initDisplay looks up its views in that layout.
        initDisplay();
    }

    protected void initDisplay() {
        self = this;
        getActionBar().setTitle(getString(R.string.personal_information));
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setIcon(R.drawable.gnb_icon_settings_on);

        // 기존 입력 정보 가져오기
        mCurrentName = app().prefs().get("name");
        mCurrentPhoneNum = app().prefs().get("pnum");

        TextView email = (TextView)findViewById(R.id.setting_account_email);
        email.setText(app().prefs().get("email"));

        mName = (EditText)findViewById(R.id.setting_account_name);
        mName.setText(mCurrentName);

        mCountry = (TextView)findViewById(R.id.setting_account_country);

        mPhoneNum = (EditText)findViewById(R.id.setting_account_phonenum);
        // Shows the stored digits grouped for reading: three digits, three digits, then the rest.
        // For example, 01012345678 becomes (010) 123-45678, and a value with fewer than seven
        // consecutive digits is shown unchanged. The grouping is stripped again wherever the
        // number is compared or sent.
        mPhoneNum.setText(mCurrentPhoneNum.replaceFirst("(\\d{3})(\\d{3})(\\d+)", "($1) $2-$3"));

        ComponentButtonStyle1 changePW = (ComponentButtonStyle1)findViewById(R.id.setting_account_change_pw);
        changePW.setOnClickListener(this);

        ComponentButtonStyle1 logout = (ComponentButtonStyle1)findViewById(R.id.setting_account_logout);
        logout.setOnClickListener(this);

        ComponentButtonStyle1 withdrawal = (ComponentButtonStyle1)findViewById(R.id.setting_account_withdrawal);
        withdrawal.setOnClickListener(this);

        // Runs asynchronously, so the country label keeps its layout text until the reply arrives.
        getCountryCode(); // 국가번호 조회
    }

    @Override
    protected void onPause() {
        // These tags are the same strings given to addToRequestQueue in this class, so leaving the
        // screen addresses each request it may have in flight, including an account change started
        // by Back.
        app().cancelPendingRequests("change_user_info.php");
        app().cancelPendingRequests("logout.php");
        app().cancelPendingRequests("get_country_code.php");
        super.onPause();
    }

    @Override
    public void onClick(View v){
        int id = v.getId();

        // 비밀번호 변경
        if(id == R.id.setting_account_change_pw){
            Intent intent = new Intent(getApplicationContext(), SettingPWChangeActivity.class);
            startActivity(intent);
        }

        // 로그아웃
        else if(id == R.id.setting_account_logout){
            logOut();
        }

        // 회원탈퇴
        else if(id == R.id.setting_account_withdrawal){
            Intent intent = new Intent(getApplicationContext(), SettingAccountWithdrawalActivity.class);
            startActivity(intent);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()){
            case android.R.id.home:
                // Up runs the same save-then-finish path as Back; the return value still comes
                // from the superclass.
                changeAccount();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Does not call super. Back closes the screen only through changeAccount, which finishes
        // when nothing changed, after the server replies, or with a toast on a network error.
        changeAccount();
    }

    // 전화번호 or 닉네임 변경
    private void changeAccount(){

        // Both fields must match their loaded values, the phone's display grouping aside, to skip
        // the request.
        if(mCurrentPhoneNum.equals(mPhoneNum.getText().toString().replaceAll("\\D", "")) && // 계정정보 변경 없으면 그냥 나가자.
                mCurrentName.equals(mName.getText().toString())){
            // Nothing changed, so the screen closes without a request and without setting a
            // result.
            finish();
            return;
        }

        final String url = app().serverURL() + "change_user_info.php";

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String str) {
                        MLog.i(str.toString());
                        try {
                            JSONObject jsonObject = new JSONObject(str.toString());

                            // 계정정보 변경 성공
                            if(jsonObject.getString("rcode").equals("0")){
                                MLog.i("사용자 정보 변경 성공");
                                // Stores the name as shown and the phone's digits alone.
                                app().prefs().put("name", mName.getText().toString());
                                app().prefs().put("pnum", mPhoneNum.getText().toString().replaceAll("\\D", ""));
                                // Reached only when rcode is "0". Prefs are updated only on this
                                // path, so a refused change leaves the stored name and number as
                                // they were.
                                setResult(REQUEST_CODE_JOIN_SUCCESS);
                            }

                            // 계정정보 변경 실패
                            else{
                                MLog.e("사용자 정보 변경 실패");
                                setResult(REQUEST_CODE_JOIN_FAIL);
                            }

                        } catch (JSONException e) {
                            // A reply that is not JSON, or that lacks rcode, lands here with no
                            // result set, and the screen still closes below.
                            e.printStackTrace();
                        }

                        // Runs for every server reply, so Back always leaves once the server
                        // answers.
                        finish();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MLog.d("Error: " + error.getMessage());
                // On a network failure the edits are dropped: the screen closes with the fail code
                // and prefs keep the old values.
                app().showToast(SettingAccountActivity.this, R.string.failed_to_connect_to_server);
                setResult(REQUEST_CODE_JOIN_FAIL);
                finish();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {

                String nick = mName.getText().toString();
                String pnum = mPhoneNum.getText().toString().replaceAll("\\D", "");

                try {
                    // URL-encoding keeps characters such as & or = in a name from splitting the
                    // body into extra fields. If encoding throws, the value not yet encoded is
                    // used as is.
                    nick = URLEncoder.encode(nick, "UTF-8");
                    pnum = URLEncoder.encode(pnum, "UTF-8");

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // With mUID u1, name Kim Lee and number 01012345678, this yields
                // uid=u1&name=Kim+Lee&pnum=01012345678, which is then encrypted as a whole into
                // the single p parameter.
                String body = String.format(Locale.US, "uid=%s&name=%s&pnum=%s",
                        mUID, nick, pnum);

                MLog.i(body);

                Map<String, String> params = new HashMap<String, String>();
                params.put("p", Utils.encrypt(body, app().encryptKey()));

                return params;
            }
        };
        app().addToRequestQueue(stringRequest, "change_user_info.php"); // Adding request to request queue
    }

    // 로그아웃
    private void logOut() {

        // NECON 과의 연결을 먼저 끊은 뒤 서버에 로그아웃을 요청한다.
        app().disconnectNecon();

        // disconnectNecon has already run before this request is even built, so a failed or
        // refused logout still leaves that connection closed.
        final String url = app().serverURL() + "logout.php";

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String str) {

                        try {
                            JSONObject jsonObject = new JSONObject(str.toString());

                            // 로그아웃 성공
                            if(jsonObject.getString("rcode").equals("0")){
                                MLog.i("로그아웃 성공 - 모든 유저 데이터 삭제");
                                app().prefs().del("email");
                                app().prefs().del("uid");
                                app().prefs().del("pw");
                                app().prefs().del("name");
                                app().prefs().del("pnum");
                                app().prefs().del("lock_password");

                                // 최근 연결한 NECON 정보 삭제
                                app().prefs().del("latest_necon_name");
                                app().prefs().del("latest_necon_sid");
                                app().prefs().del("latest_necon_external_ip");
                                app().prefs().del("latest_necon_external_port");
                                app().prefs().del("latest_necon_grade");

                                // 자동 NECON 연결 설정 해제
                                app().prefs().del("auto_login");

                                // Key formed from the prefix 0 and the user id; for mUID u1 it is
                                // 0u1.
                                app().prefs().del("0"+mUID);
                                // NECONS 내용 삭제
                                app().neconManager().delNecons();

                                // GUIDE 근접 알림 해제
                                if(app().prefs().get("necon_guide_"+mSID, false)) {

                                    // The request code comes from mSID: the characters from index
                                    // 6 on are read as hexadecimal and offset by 100000. For
                                    // example, a tail of 1A gives 26 + 100000 = 100026. A
                                    // PendingIntent is matched by its request code and intent
                                    // action, not its extras, so both must equal those used when
                                    // the alert was added.
                                    int requestion_code = Integer.valueOf(mSID.substring(6), 16)+100000;
                                    MLog.d("necon guide delete - id:" + requestion_code);
                                    Intent proximityIntent = new Intent(getPackageName() + ".GUIDE");
                                    proximityIntent.putExtra("UID", mUID);
                                    proximityIntent.putExtra("SID", mSID);
                                    PendingIntent proximityPendingIntent = PendingIntent.getBroadcast(self, requestion_code, proximityIntent,
                                            PendingIntent.FLAG_CANCEL_CURRENT);
                                    LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                                    locationManager.removeProximityAlert(proximityPendingIntent);
                                }

                                // 로그아웃 할 경우 STT Service 중지
                                boolean isSTTServiceRunning = ApplicationClass.isRunning(self, "com.teltevex.necon.speechrecognition.STTService");
                                MLog.w("==> 로그아웃 : " + isSTTServiceRunning);

                                // stopService picks the service by the explicit STTService class
                                // in the intent.
                                if (isSTTServiceRunning) {
                                    MLog.w("==> 로그아웃");
                                    Intent sttIntent = new Intent(self, STTService.class);
                                    sttIntent.setAction(getPackageName() +".START_SERVICE");
                                    self.stopService (sttIntent);
                                }
                                // 로그인 창으로 이동
                                Intent loginActivityIntent = new Intent().setComponent(new ComponentName(self, getString(R.string.activity_login)));
                                // NEW_TASK with CLEAR_TASK removes every activity in the task, so
                                // Back from the login screen cannot return to signed-in screens.
                                loginActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(loginActivityIntent);
                                finish();
                            }

                            // 로그아웃 실패
                            else{
                                // The server refused the logout: prefs stay intact, but the screen
                                // still closes.
                                setResult(REQUEST_CODE_JOIN_FAIL);
                                finish();
                            }

                        } catch (JSONException e) {
                            // A malformed reply leaves the user on this screen with nothing
                            // cleared from prefs.
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network errors are only logged; the user stays on this screen and signed in,
                // though disconnectNecon has already run.
                MLog.d("Error: " + error.getMessage());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {

                // The body carries the user id and the stored udid value as device_id; unlike the
                // change request, neither is URL-encoded.
                String deviceToken = app().prefs().get("udid");

                String body = String.format(Locale.US, "uid=%s&device_id=%s",
                        mUID, deviceToken);

                MLog.i(body);

                Map<String, String> params = new HashMap<String, String>();
                params.put("p", Utils.encrypt(body, app().encryptKey()));

                return params;
            }
        };
        app().addToRequestQueue(stringRequest, "logout.php"); // Adding request to request queue
    }

    // 국가번호 조회
    private void getCountryCode() {
        final String url = app().serverURL() + "get_country_code.php";

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String str) {

                        MLog.d(str.toString());

                        try {
                            JSONObject jsonObject = new JSONObject(str.toString());
                            String result = jsonObject.getString("rcode");
                            MLog.d("result=" + result);

                            // 국가번호조회 성공
                            if(result.equals("0")){
                                JSONObject dataJson = jsonObject.getJSONObject("data");
                                String pcode = dataJson.getString("pcode");
                                MLog.d("내 지역의 전화번호는 ", pcode);
                                // Shows the code with a leading plus; pcode 82 displays as +82.
                                mCountry.setText("+"+pcode);
                            }

                            // 국가번호조회 실패
                            else{
                                // A non-zero rcode closes the account screen with the fail code,
                                // possibly before the user edits anything.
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
                // A network failure is only logged; the screen stays open and the country label
                // keeps its layout text.
                MLog.d("Country Code Error: " + error.getMessage());
            }
        });
        app().addToRequestQueue(stringRequest, "get_country_code.php"); // Adding request to request queue
    }
}
