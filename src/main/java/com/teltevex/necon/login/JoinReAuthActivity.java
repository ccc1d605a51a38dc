/*
 * Runs the parent join wizard as an identity check for a user who already exists. The user type is
 * fixed and the first step is skipped. When the wizard reaches step 3 with its data filled, the
 * birth date and user code are posted instead of the parent's next step. On rcode 0 the activity
 * finishes, handing back the stored e-mail and password. Any other answer shows a failure alert
 * and the activity stays open.
 */
package com.teltevex.necon.login;

import android.content.Intent;
import android.os.Bundle;

import com.android.volley.Response;
import com.teltevex.necon.R;
import com.teltevex.necon.join.Join_Activity;
import com.teltevex.necon.util.MLog;

import org.json.JSONObject;

import java.util.Locale;

/**
 * Re-authentication after a login answered rcode 4: the user agrees to the terms again and passes
 * an identity check; set_user_birth.php records it, and the login form gets the e-mail and
 * password back.
 */
public class JoinReAuthActivity extends Join_Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActionBar().setTitle(getString(R.string.identity_verification));
        // Setting the type before nextFragment means the wizard never asks for it.
        setUserType(USER_NORMAL);
        nextFragment();
    }

    @Override
    public void nextFragment() {
        // Any other step, or step 3 without joinData, takes the parent's normal path.
        if (joinStep == 3 && joinData != null)
            sendReAuth();
        else
            super.nextFragment();
    }

    private void sendReAuth() {
        app().showProgressDialog(this, null, false);
        post("set_user_birth.php", String.format(Locale.US, "uid=%s&birth=%s&user_code=%s", mUID, joinData.getUserBirth(), joinData.getUserCode()),
                new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The progress dialog is closed before parsing, so it goes away whatever the
                // server answers.
                app().dismissDialog();
                try {
                    if (new JSONObject(response).getString("rcode").equals("0")) {
                        Intent intent = new Intent();
                        // The credentials come from prefs, not from the server's reply.
                        intent.putExtra("email", app().prefs().get("email"));
                        intent.putExtra("pw", app().prefs().get("pw"));
                        setResult(RESULT_SUCCESS, intent);
                        finish();
                        return;
                    }
                } catch (Exception e) {
                    MLog.e(e);
                }
                // Reached on any rcode other than "0" and on any parse error.
                app().showAlert(JoinReAuthActivity.this, R.string.alert, R.string.authentication_failed);
            }
        });
    }
}
