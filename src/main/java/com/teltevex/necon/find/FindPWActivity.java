/*
 * Runs three-step password recovery. Step 1's ID goes to checkUserAuth, which turns it into an
 * email, stores it in IDAndEmail and posts it. A verified member moves to step 2, an email member
 * triggers sendPWToEmail, which advances on success, and an unknown ID gets an alert. After
 * verification, onActivityResult stores the user code and advances. changePW then posts the new
 * password with the stored email and user code. Each request opens a progress dialog that its
 * callbacks dismiss, and every step is pushed on the back stack.
 */
package com.teltevex.necon.find;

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

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FindPWActivity extends Join_Activity
{
    /**
     * Pre-incremented in onCreate so step 1 is shown first.
     */
    private int joinStep = 0;

    /**
     * Normalized account email, assigned only inside checkUserAuth's getParams when Volley builds
     * that request; sendPWToEmail and changePW read it afterwards.
     */
    private String IDAndEmail;

    public static final int USER_TYPE_AUTH  = 0;    // 인증된 회원
    public static final int USER_TYPE_EMAIL  = 1;   // 이메일 회원

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Matches the three cases in setFragment.
        MAX_FRAGMENT = 3;
        getActionBar().setTitle(getString(R.string.find_pw));
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setIcon(android.R.color.transparent);

        ivStep = findViewById(R.id.iv_step);

        setFragment(++joinStep);
    }

    @Override
    public void setFragment(int step)
    {
        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        Fragment fragment = null;

        switch (step)
        {
            // step 1
            case 1:
                fragment = new FindPWStep1Fragment();
                ivStep.setImageDrawable(getDrawable(R.drawable.find_pw_step_1));
                break;

            // step 2
            case 2:
                fragment = new FindPWStep2Fragment();
                ivStep.setImageDrawable(getDrawable(R.drawable.find_pw_step_2));
                break;

            // step 3
            case 3:
                fragment = new FindPWStep3Fragment();
                ivStep.setImageDrawable(getDrawable(R.drawable.find_pw_step_3));
                break;
        }

        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.replace(R.id.join_fragment, fragment);

        // Commit the transaction
        fragmentTransaction.commit();
    }

    /**
     * Queues a POST to get_danal_auth_user.php with the entered ID; the branch taken on rcode
     * decides the next screen or request.
     */
    public void checkUserAuth(String userID)
    {
        app().showProgressDialog(this, null, false);

        String url = app().serverURL() + "get_danal_auth_user.php";

        StringRequest strReq = new StringRequest(Request.Method.POST, url, new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response)
            {
                // result 처리
                MLog.i(response);

                try
                {
                    JSONObject jsonObject = new JSONObject(response);
                    String rCode = jsonObject.getString("rcode");
                    // getString throws if "msg" is absent, sending control to the catch and
                    // skipping every branch.
                    String msg = jsonObject.getString("msg");

                    // rcode "0" means a verified member, who goes to step 2. "1" means no such ID.
                    // "2" means an email member and chains sendPWToEmail. Any other code only
                    // closes the dialog.
                    if(rCode.equals("0")) {
                        selectedUserType = USER_TYPE_AUTH;
                        nextFragment();
                    }
                    else if(rCode.equals("1")) {
                        showMessageDlg(getString(R.string.alert), getString(R.string.id_none_check_correct_information));
                    }
                    else if(rCode.equals("2")) {
                        selectedUserType = USER_TYPE_EMAIL;
                        // This opens another progress dialog before the dismissDialog call below
                        // runs.
                        sendPWToEmail();
                    }
                }
                catch (JSONException e)
                {
                    // JSON errors are only logged; the user sees no alert, only the dialog
                    // closing.
                    e.printStackTrace();
                }

                // dismiss progress dialog
                app().dismissDialog();
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                MLog.d("Error: " + error.getMessage());

                // dismiss progress dialog
                app().dismissDialog();
            }
        })
        {
            @Override
            protected Map<String, String> getParams()
            {
                // add POST params
                String bsid = getString(R.string.buyer_code);
                String condition = "email";  // 검색 구분자
                String ID = userID;

                // This assignment is the only place IDAndEmail is set; the two later requests
                // depend on it.
                IDAndEmail = ID;

                if(!Utils.checkEmail(IDAndEmail)) {
                    IDAndEmail = IDAndEmail + "@necon.com";
                }

                String param = String.format(
                        Locale.US,
                        "%s=%s&bcid=%s",
                        condition, encodeParam(IDAndEmail), bsid
                );

                // encrypt parameter
                Map<String, String> p = new HashMap<>();
                p.put("p", Utils.encrypt(param, app().encryptKey()));

                return p;
            }
        };


        // add volley request
        app().addToRequestQueue(strReq, "get_danal_auth_user.php");
    }

    /**
     * Posts bcid, email and the device language to get_user_pass.php; rcode "0" advances, and any
     * other code shows the email-not-found alert.
     */
    private void sendPWToEmail()
    {
        app().showProgressDialog(this, null, false);

        String url = app().serverURL() + "get_user_pass.php";

        StringRequest strReq = new StringRequest(Request.Method.POST, url, new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response)
            {
                // result 처리
                MLog.i(response);

                try
                {
                    JSONObject jsonObject = new JSONObject(response);
                    String rCode = jsonObject.getString("rcode");

                    if("0".equals(rCode)) {
                        nextFragment();
                    }
                    else {
                        app().showAlert(FindPWActivity.this, R.string.alert, R.string.the_email_does_not_exist);
                    }

                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }

                // dismiss progress dialog
                app().dismissDialog();
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                MLog.d("Error: " + error.getMessage());

                // dismiss progress dialog
                app().dismissDialog();
            }
        })
        {
            @Override
            protected Map<String, String> getParams()
            {
                // add POST params
                String bsid = getString(R.string.buyer_code);
                String userEmail = IDAndEmail;

                // Same normalization as in checkUserAuth; an address that already has a domain
                // passes unchanged.
                if(!Utils.checkEmail(userEmail)) {
                    userEmail = userEmail + "@necon.com";
                }

                // The ISO language code of the device's default locale, such as "en", sent as
                // lang.
                String langCode = Locale.getDefault().getLanguage();

                String param = String.format(
                        Locale.US,
                        "bcid=%s&email=%s&lang=%s", bsid, encodeParam(userEmail), langCode
                );

                // encrypt parameter
                Map<String, String> p = new HashMap<>();
                p.put("p", Utils.encrypt(param, app().encryptKey()));

                return p;
            }
        };


        // add volley request
        app().addToRequestQueue(strReq, "get_user_pass.php");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_AUTH_OK is handled; request codes 2 and 1 both store usercode, later sent by
        // changePW as user_code, and call nextFragment.
        switch (resultCode) {
            // 인증받기 완료
            case AuthWebviewActivity.RESULT_AUTH_OK:
                switch (requestCode) {
                    // 아이핀
                    case 2:

                        String userCode = data.getStringExtra("usercode");
                        this.userCode = userCode;
                        nextFragment();

                        break;

                    // 휴대폰
                    case 1:
                        userCode = data.getStringExtra("usercode");
                        this.userCode = userCode;
                        nextFragment();

                        break;
                }
                break;
        }
    }

    /**
     * Posts the new password to change_user_pass_new.php. On rcode "0" it saves newPw in prefs
     * under "pw" and shows a result dialog whose dismissal finishes the activity; other codes show
     * a generic error alert.
     */
    public void changePW(String newPw, String newPwOk)
    {
        app().showProgressDialog(this, null, false);

        String url = app().serverURL() + "change_user_pass_new.php";

        StringRequest strReq = new StringRequest(Request.Method.POST, url, new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response)
            {
                // result 처리
                MLog.d(response);

                try
                {
                    JSONObject jsonObject = new JSONObject(response);
                    String rCode = jsonObject.getString("rcode");

                    if(rCode.equals("0")) {
                        // Saved before the dialog, so any later read of "pw" sees the new
                        // password.
                        app().prefs().put("pw", newPw);

                        // 변경 완료 팝업, 닫으면 화면 종료
                        showResultDlg(
                                getString(R.string.complete_change_pw),
                                getString(R.string.complete_resetting_pw),
                                new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        finish();
                                    }
                                }
                        );
                    }
                    else {
                        app().showAlert(FindPWActivity.this, R.string.alert, R.string.error_has_occurred_desc);
                    }

                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }

                // dismiss progress dialog
                app().dismissDialog();
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                MLog.d("Error: " + error.getMessage());

                // dismiss progress dialog
                app().dismissDialog();
            }
        })
        {
            @Override
            protected Map<String, String> getParams()
            {
                // add POST params
                Map<String, String> p = new HashMap<>();
                String param = null;
                String userEmail = IDAndEmail;

                if(!Utils.checkEmail(userEmail)) {
                    userEmail = userEmail + "@necon.com";
                }

                String cpass = app().prefs().get("pw");
                String npass = newPw;
                String bsid = getString(R.string.buyer_code);

                // Both passwords are URL-encoded here; if encoding throws, the raw values are
                // kept.
                try {
                    cpass = URLEncoder.encode(cpass, "UTF-8");
                    npass = URLEncoder.encode(npass, "UTF-8");
                }
                catch (Exception e) {
                    e.printStackTrace();
                }

                // The body has the keys email, cpass, bcid and user_code, and the value under
                // cpass is npass, the new password encoded above.
                param = String.format(
                        Locale.US,
                        "email=%s&cpass=%s&bcid=%s&user_code=%s", encodeParam(userEmail), npass, bsid, encodeParam(userCode)
                );

                // The logged line leaves out both password fields.
                MLog.d("change_user_pass_new param : email=" + userEmail + "&bcid=" + bsid);

                p.put("p", Utils.encrypt(param, app().encryptKey()));

                return p;
            }
        };


        // add volley request
        app().addToRequestQueue(strReq, "change_user_pass.php");
    }

    /**
     * UTF-8 URL encoding that returns null unchanged and falls back to the raw value if encoding
     * throws.
     */
    private static String encodeParam(String value) {
        if (value == null) {
            return null;
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        }
        catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            showBackDlg(getString(R.string.quit_find_pw));
        }
        return true;
    }

    @Override
    public void onBackPressed()
    {
        showBackDlg(getString(R.string.quit_find_pw));
    }
}
