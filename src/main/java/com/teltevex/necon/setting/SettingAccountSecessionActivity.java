/*
 * Lets an identity-verified account withdraw from the service. The user picks one of two
 * verification buttons and confirms a dialog. Then startAuthWebview runs with 2 or 1, and
 * onActivityResult reads those values back as request codes. When the result is RESULT_AUTH_OK, it
 * builds joinData from the returned extras and calls withdrawal, which posts an encrypted signout
 * request that includes the verified user code. On rcode "0" it removes the guide proximity alert,
 * deletes stored account keys and, once the result dialog is dismissed, restarts the task at the
 * login screen; other outcomes show an alert and keep the screen open.
 */
package com.teltevex.necon.setting;

import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.teltevex.necon.R;
import com.teltevex.necon.join.AuthWebviewActivity;
import com.teltevex.necon.join.JoinData;
import com.teltevex.necon.join.Join_Activity;
import com.teltevex.necon.login.LoginActivity;
import com.teltevex.necon.util.MLog;
import com.teltevex.necon.util.Utils;
import com.teltevex.necon.views.MDialogAlertYESNO;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 설정 - 서비스 탈퇴 화면
 */
public class SettingAccountSecessionActivity extends Join_Activity implements View.OnClickListener {

    /**
     * The two verification choices; onClick tells them apart by object identity.
     */
    private RelativeLayout btnAuthIpin;
    private RelativeLayout btnAuthPhone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_account_secession);

        btnAuthIpin = (RelativeLayout)findViewById(R.id.rbtn_ipin_auth);
        btnAuthPhone = (RelativeLayout)findViewById(R.id.rbtn_phone_auth);
        btnAuthIpin.setOnClickListener(this);
        btnAuthPhone.setOnClickListener(this);

        getActionBar().setTitle(getString(R.string.withdrawal));
        getActionBar().setDisplayHomeAsUpEnabled(true);
        // A transparent color resource replaces the action-bar icon, so no icon shows.
        getActionBar().setIcon(android.R.color.transparent);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back and Up only close the screen; no result is set.
        finish();
    }

    /**
     * Left empty; this screen shows no fragments.
     */
    @Override
    public void setFragment(int idx) {
    }

    @Override
    public void onClick(View v) {
        if (btnAuthIpin == v){

            // The branches differ only in the dialog text, which is picked by getProduct; the code
            // passed depends on the button.
            if (app().getProduct().equals("PRODUCT_HAANIOT")) {
                new MDialogAlertYESNO(this).setTitle(getString(R.string.alert)).setDescription("[확인]을 누르면 한경희 서비스 탈퇴를 진행합니다.").setOnClick(new MDialogAlertYESNO.IMDialogAlertListener() {
                    @Override
                    public void onClickOk() {
                        // Code 2 is read back as the second case in onActivityResult and yields a
                        // JoinData without a phone number.
                        startAuthWebview(2);
                    }

                    @Override
                    public void onClickCancel() {
                    }
                }).show();
            } else {
                new MDialogAlertYESNO(this).setTitle(getString(R.string.alert)).setDescription("[확인]을 누르면 네콘 서비스 탈퇴를 진행합니다.").setOnClick(new MDialogAlertYESNO.IMDialogAlertListener() {
                    @Override
                    public void onClickOk() {
                        startAuthWebview(2);
                    }

                    @Override
                    public void onClickCancel() {
                    }
                }).show();
            }
        }
        else if(btnAuthPhone == v) {

            if (app().getProduct().equals("PRODUCT_HAANIOT")) {
                new MDialogAlertYESNO(this).setTitle(getString(R.string.alert)).setDescription("[확인]을 누르면 한경희 서비스 탈퇴를 진행합니다.").setOnClick(new MDialogAlertYESNO.IMDialogAlertListener() {
                    @Override
                    public void onClickOk() {
                        // Code 1 is read back as the first case, which also reads "telNo" from the
                        // result.
                        startAuthWebview(1);
                    }

                    @Override
                    public void onClickCancel() {
                    }
                }).show();
            } else {
                new MDialogAlertYESNO(this).setTitle(getString(R.string.alert)).setDescription("[확인]을 누르면 네콘 서비스 탈퇴를 진행합니다.").setOnClick(new MDialogAlertYESNO.IMDialogAlertListener() {
                    @Override
                    public void onClickOk() {
                        startAuthWebview(1);
                    }

                    @Override
                    public void onClickCancel() {
                    }
                }).show();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_AUTH_OK, and request codes other than 1 and 2, are ignored and
        // nothing is sent.
        if(resultCode == AuthWebviewActivity.RESULT_AUTH_OK) {
            String usercode = "";
            String username = "";
            String birth = "";
            String telNo = "";

            switch (requestCode) {
                case 1: // 폰 인증
                    usercode = data.getStringExtra("usercode");
                    username = data.getStringExtra("username");
                    birth = data.getStringExtra("birth");
                    telNo = data.getStringExtra("telNo");

                    // joinData is an inherited field. withdrawal's getParams reads its user code
                    // when the request is built, so it must be set before withdrawal runs.
                    joinData = new JoinData(usercode, telNo, username, birth);

                    withdrawal();
                    break;
                case 2: // 아이핀인증
                    usercode = data.getStringExtra("usercode");
                    username = data.getStringExtra("username");
                    birth = data.getStringExtra("birth");

                    // The three-argument JoinData is used because this path returns no telephone
                    // number.
                    joinData = new JoinData(usercode, username, birth);

                    withdrawal();
                    break;
            }
        }
    }

    /**
     * Sends the signout request. Only rcode "0" clears local data and leads to the login screen; a
     * non-zero code, a parse error or a network failure each show an alert.
     */
    private void withdrawal() {
        String url = app().serverURL() + "signout.php";
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject result = new JSONObject(response.toString());
                    String rcode = result.getString("rcode");
                    MLog.i("회원탈퇴 : "+rcode);

                    // 성공
                    if (rcode.equals("0")) {
                        MLog.i("회원탈퇴 성공 - 모든 유저 데이터 삭제");

                        // 유저 가이드 이제품 삭제
                        if(app().prefs().get("necon_guide_"+mSID, false)) {
                            // The id is 100000 plus the hex value of the SID after its sixth
                            // character. For example, "ABCDEF00FF" gives "00FF", which is 255, so
                            // the id is 100255. A shorter SID or non-hex digits throw an exception
                            // here that the JSONException catch does not handle.
                            int unique_id = 100000 + Integer.valueOf(mSID.substring(6), 16);

                            MLog.d("necon guide delete - id:"+unique_id);

                            // PendingIntents match on request code and intent action, not extras,
                            // so this id and the GUIDE action must equal those used when the alert
                            // was added.
                            Intent proximityIntent = new Intent(getPackageName() + ".GUIDE");
                            proximityIntent.putExtra("UID", mUID);
                            proximityIntent.putExtra("SID", mSID);

                            PendingIntent broadcastIntent = PendingIntent.getBroadcast(SettingAccountSecessionActivity.this, unique_id, proximityIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                            LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
                            locationManager.removeProximityAlert(broadcastIntent);
                        }

                        app().prefs().del("uid");
                        app().prefs().del("auto_login");
                        app().prefs().del("email");
                        app().prefs().del("pw");
                        app().prefs().del("name");
                        app().prefs().del("pnum");
                        app().prefs().del("lock_password");
                        app().prefs().del("latest_necon_name");
                        app().prefs().del("latest_necon_sid");
                        app().prefs().del("latest_necon_external_ip");
                        app().prefs().del("latest_necon_external_port");
                        app().prefs().del("latest_necon_grade");

                        // The same per-user "0"-prefixed key that logout deletes.
                        app().prefs().del("0"+mUID);

                        MLog.d("서비스 탈퇴 성공....");

                        // The login screen opens only when this dialog is dismissed. Its flags
                        // clear the back stack, so the withdrawn account's screens cannot be
                        // reached with Back.
                        showResultDlg("서비스 탈퇴 완료", "서비스 탈퇴가 완료 되었습니다.", new DialogInterface.OnDismissListener() {

                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                Intent intent = new Intent(SettingAccountSecessionActivity.this, LoginActivity.class );
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                            }
                        });

                    } else {
                        // A non-zero rcode leaves all local data in place and keeps the user on
                        // this screen.
                        app().showAlert(SettingAccountSecessionActivity.this, R.string.alert, R.string.error_has_occurred_desc);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    app().showAlert(SettingAccountSecessionActivity.this, R.string.alert, R.string.error_has_occurred_desc);
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                MLog.d("Error: " + error.getMessage());
                app().showAlert(SettingAccountSecessionActivity.this, R.string.alert, R.string.failed_to_connect_to_server);
            }
        }) {

            @Override
            protected Map<String, String> getParams() {

                String bcid = getString(R.string.buyer_code);
                // Unlike checkUserAuth, the suffix is not stripped first; it is only appended when
                // the stored value fails Utils.checkEmail.
                String email = app().prefs().get("email");
                if(!Utils.checkEmail(email)) {
                    email = email + "@necon.com";
                }
                // lang is the device's language code, for example "en". The stored "pw" value is
                // sent as pass. None of these values are URL-encoded before formatting.
                String lang = Locale.getDefault().getLanguage();
                String pass = app().prefs().get("pw");
                String param = String.format("uid=%s&bcid=%s&email=%s&pass=%s&lang=%s&user_code=%s"
                        , mUID
                        , bcid
                        , email
                        , pass
                        , lang
                        , joinData.getUserCode()
                );
                Map<String, String> params = new HashMap<>();
                // The query string is encrypted with the app's key and sent as the single field
                // "p", as in the other requests.
                params.put("p", Utils.encrypt(param, app().encryptKey()));

                return params;
            }
        };

        // adding request to request queue
        app().addToRequestQueue(request, "signout.php");

    }
}
