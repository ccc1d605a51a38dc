/*
 * Collects a new password twice, checks it locally, then posts the change to the server's
 * change_user_pass.php. On success it stores the new value under "pw" and closes the activity.
 * setPW, run from the button, checks in order for an empty first field, an empty second field, a
 * mismatch and the format, and builds the request only when all pass. Its parameters are computed
 * in getParams, which reads the stored old password and the first field. Requests carrying the
 * script-name tag are cancelled in onPause.
 */
package com.teltevex.necon.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.teltevex.necon.AbstractFragment;
import com.teltevex.necon.R;
import com.teltevex.necon.util.MLog;
import com.teltevex.necon.util.Utils;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingPWSetFragment extends AbstractFragment {
    private EditText mPW1, mPW2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.setting_account_pw_set, container, false);

        mPW1 = (EditText)view.findViewById(R.id.setting_account_set_pw_et1);
        mPW2 = (EditText)view.findViewById(R.id.setting_account_set_pw_et2);

        Button okBtn = (Button)view.findViewById(R.id.setting_account_check_pw_btn);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPW();
            }
        });

        return view;
    }

    @Override
    public void onPause() {
        app().cancelPendingRequests("change_user_pass.php");
        super.onPause();
    }

    /**
     * Matches the whole string: the lookaheads require one lowercase ASCII letter and one digit,
     * and .{6,20} limits length to 6–20 characters, so "abc123" passes, "ABC123" fails the
     * lowercase rule and "abcdefg" the digit rule.
     */
    private boolean validPw(String pw) {
        String pattern = "((?=.*[a-z])(?=.*\\d).{6,20})";
        Pattern p = Pattern.compile(pattern);
        Matcher m = p.matcher(pw);
        return m.matches();
    }

    private void setPW() {
        if( mPW1.getText().toString().isEmpty() ) {
            app().showAlert(getActivity(), R.string.alert, R.string.input_password);
        }
        else if( mPW2.getText().toString().isEmpty() ) {
            app().showAlert(getActivity(), R.string.alert, "비밀번호 확인을 진행하세요.");
        }
        else if( !mPW1.getText().toString().equals(mPW2.getText().toString()) ) {
            app().showAlert(getActivity(), R.string.alert, "동일한 비밀번호를 입력해주세요.");
        }
        else if( !validPw(mPW1.getText().toString()) ) {
            app().showAlert(getActivity(), R.string.alert, "비밀번호는 영소문자 + 숫자 조합 6자 이상으로 입력하세요.");
        }
        else {
            String url = app().serverURL() + "change_user_pass.php";

            StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                    new Response.Listener<String>()
                    {
                        @Override
                        public void onResponse(String response) {
                            MLog.d( response );
                            try {
                                JSONObject obj = new JSONObject(response);
                                // Only an rcode string of "0" counts as success; other codes show
                                // the generic error alert, and a body that is not JSON or lacks
                                // rcode is only printed.
                                if( obj.getString("rcode").equals("0") ) {
                                    // 성공.
                                    app().prefs().put("pw", mPW1.getText().toString());
                                    // The new value is saved before finishing, so
                                    // SettingPWCheckFragment later compares against it.
                                    getActivity().finish();

                                } else {
                                    app().showAlert(getActivity(), R.string.alert, R.string.error_has_occurred_desc);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener()
                    {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Network failures are only logged; the user sees no alert and the
                            // fields keep their contents.
                            MLog.d( "Error: " + error.getMessage() );
                        }
                    }
            ) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    String oldPw = app().prefs().get("pw");
                    String newPw = mPW1.getText().toString();
                    // URL-encoding both values keeps characters such as & or = in a password from
                    // splitting the uid, pass and cpass fields of the joined string.
                    try {
                        oldPw = URLEncoder.encode(oldPw, "UTF-8");
                        newPw = URLEncoder.encode(newPw, "UTF-8");
                    } catch(Exception ee) {
                        ee.printStackTrace();
                    }
                    // The whole query-style string is encrypted with the app key and sent as the
                    // single form field p.
                    params.put("p", Utils.encrypt(String.format(Locale.US, "uid=%s&pass=%s&cpass=%s",mUID, oldPw, newPw), app().encryptKey()) );
                    return params;
                }
            };
            // This tag is the one cancelled in onPause.
            app().addToRequestQueue( postRequest, "change_user_pass.php" );
        }
    }

}
