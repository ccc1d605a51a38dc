/*
 * Drives a four-step sign-up flow in one activity by swapping step fragments into a single
 * container and updating a step indicator image. Identity verification runs in a separate web-view
 * activity that is started for a result. onActivityResult checks the returned birth date against
 * the age rule for the user type, stores the verified details in joinData, and then either
 * advances a step or notifies the registered FragmentDataListener. sendJoin later reads joinData
 * to build an encrypted POST to the server and, on success, returns the email and password to the
 * caller. Back and home both go through a quit confirmation dialog.
 */
package com.teltevex.necon.join;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.teltevex.necon.AbstractActivity;
import com.teltevex.necon.R;
import com.teltevex.necon.util.MLog;
import com.teltevex.necon.util.Utils;
import com.teltevex.necon.views.MDialogAlert;
import com.teltevex.necon.views.MDialogAlertYESNO;
import com.teltevex.necon.views.MDialogImage;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 회원가입 뼈대
 */

public class Join_Activity extends AbstractActivity {
    /**
     * Request codes passed to startAuthWebview and echoed back to onActivityResult. Both IPIN
     * codes share one web-view mode and both phone codes share the other, so only the request code
     * tells the handler whether the result belongs to the user or to an agent.
     */
    public static final int REQUEST_PHONE_AUTH = 0x1;  //액티비티 요청 variable
    public static final int REQUEST_IPIN_AUTH = 0x2; //액티비티 요청 variable
    public static final int REQUEST_IPIN_AUTH_AGENT = 0x3; //액티비티 요청 variable
    public static final int REQUEST_PHONE_AUTH_AGENT = 0x4; //액티비티 요청 variable

    /**
     * Result codes this activity returns to its own caller. Only RESULT_SUCCESS is set in this
     * class, together with email and pw extras.
     */
    public static final int RESULT_SUCCESS = 1000; //액티비티 결과값 variable
    public static final int RESULT_FAIL = 1001; //액티비티 결과값  variable

    /**
     * User types checked by getAvailableAge, each with its own age bound.
     */
    public static final int USER_NORMAL = 1;
    public static final int USER_ADULT = 2;
    public static final int USER_AGENT = 3;

    /**
     * Assigned 4 in onCreate, matching the four cases handled in setFragment.
     */
    public int MAX_FRAGMENT;
    /**
     * Registered by a step fragment through SetFragmentDataListener. It is only called when
     * verification passes for a user type other than USER_NORMAL, and it is null-checked because a
     * fragment may not have registered.
     */
    protected FragmentDataListener fragmentDataListener;

    protected String userCode = "1";
    private static final String DEFAULT_COUNTRY_CODE = "82";
    protected String countryCode;
    /**
     * Starts at 0 and is pre-incremented, so the first step shown is 1. nextFragment and
     * prevFragment do not clamp it, so callers must keep it within 1 to 4, the only indexes
     * setFragment maps to a fragment.
     */
    protected int joinStep = 0;    // 회원가입 process step
    protected int selectedUserType; //회원 type
    /**
     * Set to true after a successful non-agent verification and reset to false every time step 2
     * is shown.
     */
    public boolean isFirstAuth = false; //본인인증 중복여부 체크
    public int selectedAuthType; //본인인증 인증서 type 체크
    protected FragmentManager fragmentManager;
    protected FragmentTransaction fragmentTransaction;
    protected ImageView ivStep;
    /**
     * Built in onActivityResult from a non-agent verification result. sendJoin dereferences it, so
     * sign-up must come after a successful verification.
     */
    protected JoinData joinData; //본인인증시 JoinData


    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_join_);
        MAX_FRAGMENT = 4;
        getActionBar().setTitle(getString(R.string.join));
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setIcon(android.R.color.transparent);
        ivStep = (ImageView) this.findViewById(R.id.iv_step);

        // The default is used until getCountryCode replaces it with the server's value.
        countryCode = DEFAULT_COUNTRY_CODE;
        // The pre-increment turns joinStep 0 into 1, so step 1 is shown.
        setFragment(++joinStep);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home (up) arrow asks for confirmation instead of leaving directly. The super call
        // still runs afterwards.
        if (item.getItemId() == android.R.id.home) {
            showBackDlg(getString(R.string.want_to_quit));
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Replaces the fragment in join_fragment and swaps the step image. A new fragment instance is
     * created on every call, so going back to a step rebuilds it from scratch.
     */
    public void setFragment(int fragmentIndex) {
        Fragment fragment = null;
        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();

        switch (fragmentIndex) {
            case 1:
                fragment = new JoinStep1Fragment();
                ivStep.setImageDrawable(getDrawable(R.drawable.common_step_1));
                break;
            case 2:
                fragment = new JoinStep2Fragment();

                ivStep.setImageDrawable(getDrawable(R.drawable.common_step_2));
                // Entering step 2 again clears the flag so that verification can be repeated.
                isFirstAuth = false;    // isFirstAuth 초기화로 다시 본인인증 할 수 있도록 만듬
                break;
            case 3:
                fragment = new JoinStep3Fragment();
                ivStep.setImageDrawable(getDrawable(R.drawable.common_step_3));
                break;
            case 4:
                fragment = new JoinStep4Fragment();
                ivStep.setImageDrawable(getDrawable(R.drawable.common_step_4));
                break;
        }
        fragmentTransaction.replace(R.id.join_fragment, fragment);
        // commit schedules the replacement; it is not applied before this method returns.
        fragmentTransaction.commit();
    }

    public void nextFragment() {
        setFragment(++joinStep);
    }

    public void prevFragment() {
        setFragment(--joinStep);
    }

    /**
     * 팝업
     *
     * @param title
     * @param desc
     * @param dismissListener
     */
    public void showResultDlg(String title, String desc, DialogInterface.OnDismissListener dismissListener) {
        MDialogImage mDialogImage = new MDialogImage(this);
        mDialogImage.setImage(R.drawable.join_ok).setTitle(title).setDescrition(desc).setOnDismissListener(dismissListener);
        mDialogImage.show();
    }

    public void showYesOrNoDlg(String title, String desc, MDialogAlertYESNO.IMDialogAlertListener listener) {
        new MDialogAlertYESNO(this).setTitle(title).setDescription(desc).setOnClick(listener).show();
    }

    public void showMessageDlg(String title, String desc) {
        new MDialogAlert(this).setTitle(title).setDescription(desc).show();
    }

    /**
     * 종료확인창
     *
     * @param message
     */
    public void showBackDlg(String message) {
        // Only OK finishes the activity. Cancel leaves the current step untouched.
        showYesOrNoDlg(getString(R.string.alert), message, new MDialogAlertYESNO.IMDialogAlertListener() {
            @Override
            public void onClickOk() {
                finish();
            }

            @Override
            public void onClickCancel() {

            }
        });
    }

    @Override
    public void onBackPressed() {
        // The back key never pops steps; it always asks whether to quit the whole sign-up.
        showBackDlg(getString(R.string.want_to_quit));
    }

    /**
     * 본인인증 결과 받기
     *
     * @param requestCode REQUEST_PHONE_AUTH, REQUEST_IPIN_AUTH, REQUEST_IPIN_AUTH_AGENT, REQUEST_PHONE_AUTH_AGENT
     * @param resultCode  3001 : 인증 성공
     * @param data        birth // 생일
     *                    usercode // danal 코드
     *                    username // 사용자이름
     *                    telNo //전화번호
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any other result code, including a cancelled web view, is ignored and the flow stays on
        // its current step.
        if (resultCode == AuthWebviewActivity.RESULT_AUTH_OK) {
            String selectedDate = null;
            String userCode = null;
            String userName = null;
            String telNo = null;

            switch (requestCode) {
                // Phone verification also returns telNo, so the four-argument JoinData is used.
                // The IPIN branch reads no phone and uses the three-argument form.
                case REQUEST_PHONE_AUTH:
                    selectedDate = data.getStringExtra("birth");
                    userCode = data.getStringExtra("usercode");
                    userName = data.getStringExtra("username");
                    telNo = data.getStringExtra("telNo");

                    // The age check uses the currently selected user type. If it fails, a dialog
                    // is shown and joinData, the flags and the step all stay unchanged.
                    if (getAvailableAge(selectedDate, getUserType())) {
                        joinData = new JoinData(userCode, telNo, userName, selectedDate); //Join_data setting
                        selectedAuthType = REQUEST_PHONE_AUTH; // 인증서 type setting
                        isFirstAuth = true; //본인인증 중복방지 set
                        // A normal user moves straight to the next step. Other types stay on the
                        // current fragment and are told through the listener.
                        if (USER_NORMAL == selectedUserType) { // 일반회원 인증일때
                            nextFragment();
                        } else { // 추가인증일때
                            if (null != fragmentDataListener) {
                                fragmentDataListener.setAuthComplete();
                            }
                        }
                    }
                    break;

                case REQUEST_IPIN_AUTH:
                    userCode = data.getStringExtra("usercode");
                    userName = data.getStringExtra("username");
                    selectedDate = data.getStringExtra("birth");

                    if (getAvailableAge(selectedDate, getUserType())) {
                        joinData = new JoinData(userCode, userName, selectedDate);  //Join_data setting
                        selectedAuthType = REQUEST_IPIN_AUTH; // 인증서 type setting
                        isFirstAuth = true; //본인인증 중복방지 set
                        if (USER_NORMAL == selectedUserType) {
                            nextFragment();
                        } else {
                            if (null != fragmentDataListener) {
                                fragmentDataListener.setAuthComplete();
                            }
                        }
                    }
                    break;

                // Agent results are only age-checked against USER_AGENT (19 or older). Nothing is
                // saved to joinData and isFirstAuth is not set.
                case REQUEST_IPIN_AUTH_AGENT:
                    selectedDate = data.getStringExtra("birth");
                    if (getAvailableAge(selectedDate, USER_AGENT)) {
                        nextFragment();
                    }
                    break;

                case REQUEST_PHONE_AUTH_AGENT:
                    selectedDate = data.getStringExtra("birth");
                    if (getAvailableAge(selectedDate, USER_AGENT)) {
                        nextFragment();
                    }
                    break;
            }
        }
    }

    /**
     * 회원가입 조건 count
     *
     * @param selectedBirth
     * @param userType
     * @return
     */
    public boolean getAvailableAge(String selectedBirth, int userType) {
        // USER_ADULT passes only under 14, USER_NORMAL only at 14 or over, and USER_AGENT only at
        // 19 or over. For example, age 13 passes for USER_ADULT but fails for USER_NORMAL. Each
        // failure shows its own message dialog before returning false.
        int age = getAgeFromBirthday(selectedBirth);

        if (USER_ADULT == userType) {
            if (age >= 14) {
                showMessageDlg(getString(R.string.alert), getString(R.string.join_14_years_older));
                return false;
            }
        } else if (USER_NORMAL == userType) {
            if (age < 14) {
                showMessageDlg(getString(R.string.alert), getString(R.string.join_14_years_lower));
                return false;
            }
        } else if (USER_AGENT == userType) {
            if (age < 19) {
                showMessageDlg(getString(R.string.alert), getString(R.string.not_legal_requirement));
                return false;
            }
        }
        // Any other type, including a selectedUserType still at its default of 0, passes.
        return true;
    }

    /**
     * 웹뷰 열기
     *
     * @param requestCode
     */
    public void startAuthWebview(int requestCode) {
        Intent intent = new Intent(this, AuthWebviewActivity.class);
        // WHAT 1 selects IPIN and WHAT 2 selects phone in the web view, and any other code sends
        // no WHAT extra. The request code is handed back unchanged, so onActivityResult can tell
        // an agent check from the user's own.
        if (REQUEST_IPIN_AUTH == requestCode || REQUEST_IPIN_AUTH_AGENT == requestCode) {     //아이핀
            intent.putExtra("WHAT", 1);
        } else if (REQUEST_PHONE_AUTH == requestCode || REQUEST_PHONE_AUTH_AGENT == requestCode) { // 휴대폰
            intent.putExtra("WHAT", 2);
        }
        startActivityForResult(intent, requestCode);
    }

    public void setUserType(int userType) {
        selectedUserType = userType;
    }

    public int getUserType() {
        return selectedUserType;
    }

    public int getAuthType() {
        return selectedAuthType;
    }

    public void SetFragmentDataListener(FragmentDataListener fragmentDataListener) {
        this.fragmentDataListener = fragmentDataListener;
    }

    public JoinData getJoinData() {
        return joinData;
    }

    public String getServerUrl() {
        return app().serverURL();
    }


    /**
     * 회원가입 하기
     *
     * @param id       이메일 계졍
     * @param pass     패스워드
     * @param phoneNum 핸드폰번호
     */
    public void sendJoin(final String id, final String pass, final String phoneNum) {
        // 다이얼로그
        app().showProgressDialog(this, null, false);

        //url setting
        String url = app().serverURL() + "signup.php";
        // The progress dialog opened above is closed in both listeners. The request goes on the
        // app's Volley queue, which delivers its callbacks on the main thread.
        StringRequest signupRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                MLog.i("signup.php:" + response);
                try {
                    JSONObject jsonObj = new JSONObject(response);
                    String rcode = jsonObj.getString("rcode");
                    // rcode 0 means success, 1 means the ID is already in use, and 2 means the
                    // user is already registered. Any other value shows a generic error.
                    if (rcode.equals("0")) {
                        // The credentials are written to prefs before the success dialog is shown.
                        // The same values go back to the caller when that dialog is dismissed.
                        app().prefs().put("email", id); // 계정, 비밀번호 쉐어드에 저장
                        app().prefs().put("pw", pass);
                        showResultDlg(getString(R.string.complete_sign), getString(R.string.complete_signup), new DialogInterface.OnDismissListener() {  // 회원가입 성공 팝업 띄우기

                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                // The activity finishes only on dismiss, so the caller receives
                                // RESULT_SUCCESS with email and pw after the user closes the
                                // dialog.
                                Intent intent = new Intent();
                                intent.putExtra("email", id);
                                intent.putExtra("pw", pass);
                                setResult(RESULT_SUCCESS, intent);
                                finish();
                            }
                        });

                    } else if (rcode.equals("1")) { // 이미 사용중인 아이디
                        app().showAlert(Join_Activity.this, R.string.alert, R.string.already_use_id);
                    } else if (rcode.equals("2")) {  // 이미 가입된 사용자
                        MDialogAlert mDialogAlert = new MDialogAlert(Join_Activity.this).setTitle(getString(R.string.alert)).setDescription(getString(R.string.already_join_login));

                        // An already registered user is taken out of sign-up once the alert
                        // closes.
                        mDialogAlert.setOnDismissListener(new DialogInterface.OnDismissListener() {

                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                finish();
                            }
                        });
                        mDialogAlert.show();
                    } else {
                        app().showAlert(Join_Activity.this, R.string.alert, R.string.error_has_occurred_desc);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs after every rcode branch and after a JSON parse failure, which is only
                // printed, so the dialog closes once any response arrives.
                app().dismissDialog();
            }
        }, new Response.ErrorListener() { // 에러 발생시 response
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or HTTP failures close the dialog and show a toast but leave the
                // activity open, so sign-up can be retried.
                app().dismissDialog();
                app().showToast(Join_Activity.this, R.string.error_has_occurred_desc);
                MLog.d("Error: " + error.getMessage());
            }
        }) {
            @Override
            protected Map<String, String> getParams() { // 원하는 항목 담아서 server로 전송
                app().prefs().put("2", "2");
                String bcid = getString(R.string.buyer_code); //buyer_code Param
                String server_password = pass; // backend Param ( key: pass )
                String server_email = id;    // backend Param ( key: email )
                // An ID that fails the email check gets a fixed domain appended, so the server
                // always receives an email-shaped value.
                if (!Utils.checkEmail(server_email)) server_email += "@necon.com";
                String udid = app().prefs().get("udid");  //기기 고유번호
                String gcm_reg_id = app().prefs().get("gcm_reg_id"); //푸시고유번호
                String name = joinData.getUserName(); //핸드폰 인증시 이름:
                // The phone number from verification is used when present. Otherwise the typed
                // number is sent with its dashes removed, so "010-1234-5678" becomes
                // "01012345678".
                String pnum = !TextUtils.isEmpty(joinData.getUserPhone()) ? joinData.getUserPhone() : phoneNum.replace("-", "");  //휴대폰번호, Find ID sends it without dashes
                String os_ver = Build.VERSION.RELEASE; // 현재 기기의 android 버전
                String model_name = Utils.getDeviceName(); // 현재 기기의 모델명
                String lang = Locale.getDefault().getLanguage();
                // Converts the verified yyyyMMdd birth to yyyy-MM-dd, so "19940113" becomes
                // "1994-01-13". An unparsable value is sent as an empty string.
                String birth = birthStringConvert(joinData.getUserBirth()); // "yyyy-MM-dd" 형식으로 변환
                MLog.i("reg_id:" + gcm_reg_id);
                MLog.d("danal코드 확인 : " + joinData.getUserCode());
                /*************************************************** 암호화 설정 **********************************************************/
                //파라메터 값을 모아준다.
                String data = String.format(Locale.US,
                        "bcid=%s&email=%s&pass=%s&device_id=%s&reg_id=%s&name=%s&pnum=%s&os=2&os_ver=%s&model_name=%s&lang=%s&is_verified=%s&birth=%s&is_hcn=%s&user_code=%s",
                        bcid, Utils.setURLEncod(server_email), Utils.setURLEncod(server_password), udid, gcm_reg_id, Utils.setURLEncod(name), pnum, os_ver, model_name, lang, "0", birth, "2", joinData.getUserCode());

                //파라메터 값 암호화 처리
                Map<String, String> params = new HashMap<>();
                // The whole query string, with email, password and name URL-encoded, is encrypted
                // with the app's key and sent as the single form field p.
                params.put("p", Utils.encrypt(data, app().encryptKey()));
                /*****************************************************************************************************************************************/

                return params;
            }
        };
        // Tagged with the endpoint name on the shared request queue.
        app().addToRequestQueue(signupRequest, "signup.php");
    }

    /**
     * Returns "" if parsing throws, for example for null or a string in another format.
     */
    private String birthStringConvert(String date) {
        try {
            SimpleDateFormat format1 = new SimpleDateFormat("yyyyMMdd");
            Date data = format1.parse(date);
            SimpleDateFormat format2 = new SimpleDateFormat("yyyy-MM-dd");
            String nowTime = format2.format(data); //생일 yyyy-MM-dd 형식으로 변환
            return nowTime;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Implemented by a step fragment so it learns that verification passed for a user type other
     * than USER_NORMAL.
     */
    public interface FragmentDataListener {
        void setAuthComplete();
    }

    /**
     * Age is the current year minus the birth year, less one if today's day of year comes before
     * the birthday's. For example, a birthday on day 100 checked on day 50, twenty years after the
     * birth year, gives 20 − 1 = 19. If parsing fails, date keeps the current time and the result
     * is 0.
     */
    public int getAgeFromBirthday(String birthday) {
        // 오늘 날짜를 구한다.
        GregorianCalendar today = new GregorianCalendar();
        GregorianCalendar birthDay = new GregorianCalendar();
        int age = 0;

        Date date = new Date();
        try {
            SimpleDateFormat format1 = new SimpleDateFormat("yyyyMMdd");
            date = format1.parse(birthday);
        } catch (Exception e) {

        }

        birthDay.setTime(date);
        today.setTime(new Date());
        int factor = 0;

        //오늘 날짜가 생일을 지나지 않았으면 나이에서 하나를 뺀다.
        if (today.get(Calendar.DAY_OF_YEAR) < birthDay.get(Calendar.DAY_OF_YEAR)) {
            factor = -1;
        }
        age = today.get(Calendar.YEAR) - birthDay.get(Calendar.YEAR) + factor;

        return age;
    }

    /**
     * Fetches the country phone code while a progress dialog is shown. rcode 0 sets countryCode
     * from data.pcode, any other rcode restores the default, and a network error leaves the
     * current value in place.
     */
    protected void getCountryCode() {
        // 다이얼로그
        app().showProgressDialog(this, null, false);

        //url setting
        String url = app().serverURL() + "get_country_code.php";
        StringRequest getCountryCodeRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                MLog.d(response);
                try {
                    JSONObject jsonObj = new JSONObject(response);
                    String rcode = jsonObj.getString("rcode");
                    if (rcode.equals("0")) {
                        JSONObject dataObj = jsonObj.getJSONObject("data");
                        String pCode = dataObj.getString("pcode");
                        countryCode = pCode;
                    } else {
                        countryCode = DEFAULT_COUNTRY_CODE;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                app().dismissDialog();
            }
        }, new Response.ErrorListener() { // 에러 발생시 response
            @Override
            public void onErrorResponse(VolleyError error) {
                app().dismissDialog();
                MLog.d("Country Code Error: " + error.getMessage());
            }
        });
        app().addToRequestQueue(getCountryCodeRequest, "get_country_code.php");
    }
}
