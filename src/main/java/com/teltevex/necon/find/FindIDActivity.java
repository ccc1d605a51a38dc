/*
 * Runs a two-step account lookup. Step 1 hands a name and phone number to findID, which posts them
 * to the server, stores the returned email and user type, and then either advances to step 2 or,
 * if step 2 is already attached as fragmentDataListener, tells it to refresh. Step 2 can request
 * verification through request code 1 or 2. onActivityResult stores the returned user code and
 * repeats findID with the saved name and phone. userName, phoneNumber and IDAndEmail carry data
 * across these asynchronous calls.
 */
package com.teltevex.necon.find;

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

public class FindIDActivity extends Join_Activity
{
    /**
     * Step counter; onCreate pre-increments it, so the first setFragment call receives 1.
     */
    private int joinStep = 0;

    private String userName;
    private String phoneNumber;

    /**
     * Email from the last successful lookup; it stays null until findID succeeds, and
     * FindIDStep2Fragment reads it through getIDAndEmail.
     */
    private String IDAndEmail;

    /**
     * Values written into selectedUserType; FindIDStep2Fragment compares getUserType() with
     * USER_TYPE_EMAIL to decide whether to hide its verification panel.
     */
    public static final int USER_TYPE_AUTH  = 0;    // 인증된 회원
    public static final int USER_TYPE_EMAIL  = 1;   // 이메일 회원

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Matches the two cases handled in setFragment.
        MAX_FRAGMENT = 2;
        getActionBar().setTitle(getString(R.string.find_id));
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setIcon(android.R.color.transparent);

        ivStep = findViewById(R.id.iv_step);

        setFragment(++joinStep);
    }

    @Override
    public void setFragment(int step) {
        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        Fragment fragment = null;

        switch (step)
        {
            // step 1
            case 1:
                // Runs before step 1's form is shown; findID's getParams later sends the inherited
                // countryCode field as pcode.
                getCountryCode();
                fragment = new FindIDStep1Fragment();
                ivStep.setImageDrawable(getDrawable(R.drawable.find_id_step_1));
                break;

            // step 2
            case 2:
                fragment = new FindIDStep2Fragment();
                ivStep.setImageDrawable(getDrawable(R.drawable.find_id_step_2));
                break;
        }

        fragmentTransaction.replace(R.id.join_fragment, fragment);

        // Commit the transaction
        fragmentTransaction.commit();
    }

    /**
     * Saves name and phone so onActivityResult can repeat the request after verification, shows a
     * progress dialog, and queues a POST to get_user_id.php; the outcome is handled in the
     * response callback, not returned.
     */
    public void findID(String userName, String phoneNumber)
    {
        this.userName = userName;
        this.phoneNumber = phoneNumber;

        app().showProgressDialog(this, null, false);

        String url = app().serverURL() + "get_user_id.php";

        StringRequest strReq = new StringRequest(Request.Method.POST, url, new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response)
            {
                // result 처리
                MLog.i(response);

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String rCode = jsonObject.getString("rcode");

                    // rcode "0" means a match and the data object then carries email and
                    // is_user_code; any other rcode shows the no-match alert.
                    if(rCode.equals("0")) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        String userEmail = data.getString("email");
                        String isAuth = data.getString("is_user_code");
                        MLog.i("email=" + userEmail);

                        IDAndEmail = userEmail;

                        // 인증 회원
                        if(isAuth.equals("1"))
                        {
                            // Only is_user_code "1" marks a verified member; any other value, such
                            // as "0", is treated as an email member.
                            selectedUserType = USER_TYPE_AUTH;
                            // While step 1 is shown no fragment has registered as listener, so
                            // nextFragment moves to step 2; on a repeat lookup after verification,
                            // step 2 is registered and is refreshed in place instead of advancing
                            // again.
                            if(fragmentDataListener != null) {
                                fragmentDataListener.setAuthComplete();
                            }
                            else {
                                nextFragment();
                            }
                        }
                        // 이메일 회원
                        else
                        {
                            selectedUserType = USER_TYPE_EMAIL;
                            if(fragmentDataListener != null) {
                                fragmentDataListener.setAuthComplete();
                            }
                            else {
                                nextFragment();
                            }
                        }
                    }
                    else {  // 일치하는 아이디가 없다.
                        app().showAlert(FindIDActivity.this, R.string.alert,
                                "일치하는 아이디(이메일)가 존재하지 않습니다.\n올바른 정보를 입력하였는지 확인하세요.");
                    }

                } catch (JSONException e) {
                    // Malformed JSON or a missing key lands here; the dialog dismissal after the
                    // try still runs.
                    e.printStackTrace();
                    app().showAlert(FindIDActivity.this, R.string.alert, R.string.error_has_occurred_desc);
                }

                // dismiss progress dialog
                app().dismissDialog();
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                // dismiss progress dialog
                app().dismissDialog();

                // On a network error only the dialog is closed and the error logged; the user gets
                // no alert.
                MLog.d("Error: " + error.getMessage());
            }
        })
        {
            // Volley calls this when building the body: all values go into one query string, and
            // Utils.encrypt turns it into the single POST field p. Example: name "A B" and phone
            // "010-1234-5678" give "...&name=A+B&pcode=...&pnum=01012345678&user_code=...".
            @Override
            protected Map<String, String> getParams()
            {
                // add POST params
                String bsid = getString(R.string.buyer_code);
                String name = userName;
                String pcode = countryCode;
                // Strips the dashes that PhoneNumberFormattingTextWatcher inserts while typing.
                String pnum = phoneNumber.replace("-", "");
                // Null until verification returns; encodeParam passes null through, and
                // String.format then writes the text "null".
                String userCode = FindIDActivity.this.userCode;
                String param = String.format(
                        Locale.US,
                        "bcid=%s&name=%s&pcode=%s&pnum=%s&user_code=%s",
                        bsid, encodeParam(name), pcode, encodeParam(pnum), encodeParam(userCode)
                );

                // encrypt parameter
                MLog.i("get_user_id.php" + " = " + param);
                Map<String, String> p = new HashMap<>();
                p.put("p", Utils.encrypt(param, app().encryptKey()));

                return p;
            }
        };


        // add volley request
        app().addToRequestQueue(strReq, "get_user_id.php");
    }

    public String getIDAndEmail() {
        return IDAndEmail;
    }

    /**
     * URL-encodes in UTF-8 so an "&" or "=" inside a value cannot split the query string; null is
     * returned unchanged, and the raw value is the fallback if encoding throws.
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_AUTH_OK is handled; any other result code is ignored.
        switch (resultCode) {
            // 인증받기 완료
            case AuthWebviewActivity.RESULT_AUTH_OK:
                // Request codes 2 and 1 are the ones FindIDStep2Fragment passes to
                // startAuthWebview; both store the returned usercode and rerun the lookup with the
                // saved name and phone, which now sends user_code.
                switch (requestCode) {
                    // 아이핀
                    case 2:
                        String userCode = data.getStringExtra("usercode");
                        this.userCode = userCode;
                        findID(userName, phoneNumber);

                        break;

                    // 휴대폰
                    case 1:
                        userCode = data.getStringExtra("usercode");
                        this.userCode = userCode;
                        findID(userName, phoneNumber);

                        break;
                }
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            showBackDlg(getString(R.string.stop_find_id));
        }
        return true;
    }

    @Override
    public void onBackPressed()
    {
        showBackDlg(getString(R.string.stop_find_id));
    }
}
