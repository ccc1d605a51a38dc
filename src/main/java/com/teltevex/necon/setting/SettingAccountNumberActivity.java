/*
 * Runs the phone-number change as two fragment steps on top of Join_Activity. In step 1 the user
 * picks phone or IPIN verification, and the verification result comes back through
 * onActivityResult, which advances to step 2 to collect the new number. changePhoneNumber posts
 * that number with the stored name to change_user_info.php, stores it in prefs on success, and
 * closes once the result dialog is dismissed. Back and the up arrow both show a dialog asking
 * whether to quit the change instead of leaving directly.
 */
package com.teltevex.necon.setting;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.MenuItem;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.teltevex.necon.R;
import com.teltevex.necon.join.AuthWebviewActivity;
import com.teltevex.necon.join.Join_Activity;
import com.teltevex.necon.util.MLog;
import com.teltevex.necon.util.Utils;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 설정 - 휴대폰번호 변경 (Activity)
 */
public class SettingAccountNumberActivity extends Join_Activity {

    /**
     * Number returned by phone verification in the telNo extra; it is not set on the IPIN path,
     * where step 2 takes typed input.
     */
    private String phoneNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.setting_account_number);

        // 타이틀 설정
        getActionBar().setTitle("휴대폰 번호 변경");
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setIcon(android.R.color.transparent);

        // ivStep is an inherited field; setFragment changes its image for each step, so it is
        // looked up here.
        ivStep = (ImageView) findViewById(R.id.iv_step);

    }

    @Override
    public void setFragment(int currentPageNumber) {
        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        Fragment fragment = null;

        // Page 1 shows the verification choice and page 2 the number entry, each with its own step
        // image.
        switch (currentPageNumber) {
            case 1:
                fragment = new SettingAccountNumberStep1Fragment();
                ivStep.setImageDrawable(getDrawable(R.drawable.set_step_1));
                break;
            case 2:
                fragment = new SettingAccountNumberStep2Fragment();
                ivStep.setImageDrawable(getDrawable(R.drawable.set_step_2));
                break;
        }

        // Each step is pushed on the back stack, so popping the stack returns from step 2 to step
        // 1.
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.replace(R.id.phone_fragment, fragment);
        fragmentTransaction.commit();
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 3001: 본인인증 성공, 1: 휴대폰 인증, 2: 아이핀 인증
        if (resultCode == AuthWebviewActivity.RESULT_AUTH_OK) {
            switch (requestCode) {
                case 1:
                    selectedAuthType = 1;
                    // Only phone verification carries a number back; it is kept so step 2 can show
                    // it as fixed.
                    phoneNumber = data.getStringExtra("telNo");
                    nextFragment();
                    break;
                case 2:
                    // IPIN verification returns no number here, so step 2 asks the user to type
                    // one.
                    selectedAuthType = 2;
                    nextFragment();
                    break;
            }
        }
    }


    public void changePhoneNumber(final String phoneNumber) {
        // The progress dialog stays up until a reply or an error arrives; both paths call
        // dismissDialog.
        app().showProgressDialog(SettingAccountNumberActivity.this, null, false);
        final String phone = phoneNumber;

        final String url = app().serverURL() + "change_user_info.php";

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String str) {
                        MLog.i("change_user_info.php" + ":" + str);
                        try {
                            JSONObject jsonObject = new JSONObject(str);

                            // 계정정보 변경 성공
                            if(jsonObject.getString("rcode").equals("0")){
                                // Stores the number exactly as passed in; step 2 passes it with
                                // its dashes removed.
                                app().prefs().put("pnum", phoneNumber);
                                showResultDlg("휴대폰 번호 변경 완료", "휴대폰 번호 변경이 완료되었습니다.", new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        finish();
                                    }
                                });
                            }

                            // 계정정보 변경 실패
                            else{
                                // A refusal is only logged; the activity stays open on the current
                                // step, so the user can send again.
                                MLog.e("사용자 정보 변경 실패");
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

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

                // The stored name is sent unchanged alongside the new number.
                String nick = app().prefs().get("name");
                String pnum = phone;

                try {
                    nick = URLEncoder.encode(nick, "UTF-8");
                    pnum = URLEncoder.encode(pnum, "UTF-8");

                } catch (Exception e) {
                    e.printStackTrace();
                }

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

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            showBackDlg("휴대폰 번호 변경을 종료하시겠습니까?");
        }
        // Always returns true, so every menu item is consumed here, and only home opens the quit
        // dialog.
        return true;
    }

    @Override
    public void onBackPressed() {
        showBackDlg("휴대폰 번호 변경을 종료하시겠습니까?");
    }
}
