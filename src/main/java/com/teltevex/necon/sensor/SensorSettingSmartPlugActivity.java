package com.teltevex.necon.sensor;

import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.teltevex.necon.R;
import com.teltevex.necon.sensor.mqtt.ISensorMQTTEngine;
import com.teltevex.necon.sensor.mqtt.ISensorPlug;
import com.teltevex.necon.sensor.mqtt.PlugMQTTDAO;
import com.teltevex.necon.sensor.mqtt.SensorPlug;
import com.teltevex.necon.util.MLog;
import com.teltevex.necon.util.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Smart plug screen. On/off and state requests go over MQTT through SensorPlug, and power readings
 * come from an HTTP POST. The ISensorMQTTEngine callbacks below update the UI.
 */
public class SensorSettingSmartPlugActivity extends SensorSettingAbstract implements ISensorMQTTEngine {
    private Button power; //전원 버튼
    private Button refresh; //새로고침 버튼
    private ISensorPlug plug;
    private ImageView mainplug; //제일 큰 동그라미 버튼 관련해서 사용하는 변수
    private ImageView circule_1; //2번째로 큰 동그라미 Image
    private ImageView circule_1_off;
    private ImageView circule_2; //1에서 3으로 갈수록 작아지는 동그라미 Image
    private ImageView circule_3; //3번째로 큰 동그라미 Image
    private TextView realText1; //실시간 전력(와트)
    private TextView realText2; //일일 전력량
    private TextView realText3; //월별 전력 누적량
    private ConstraintLayout progress_bar; //ProgressBar Layout
    private String SensorID;
    private long mLastRefreshTime = 0L; //마지막 새로고침 시간

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once here, then used both by the MQTT plug object and by the refresh request
        // parameters.
        SensorID = mSensor.getID();
        app().setIsMQTT(true); //MQTT 사용 설정
        self = this;
        setLayout(R.layout.sensor_setting_smart_plug); //xml 내부 layout

        // The labels are formatted once with the default locale. The "aa" marker shows AM/PM in
        // that locale's words.
        Date loTime = new Date(System.currentTimeMillis()); //날짜를 변수로 저장
        SimpleDateFormat format1 = new SimpleDateFormat("MM.dd aa hh.mm분 기준"); //날짜 Format을 xx.xx 분 기준으로
        SimpleDateFormat format2 = new SimpleDateFormat("yyyy.MM dd일 기준"); //날짜 Format을 yyyy.xx xx일 기준으로
        String time_1 = format1.format(loTime); //날짜를 String형으로 변환
        String time_2 = format2.format(loTime); //날짜를 String형으로 변환
        TextView textView = findViewById(R.id.circle_2_date); //2번째 작은 동그라미 안에 들어가는 text
        textView.setText(time_1); //날짜를 고정하는게 아닌 접속했을 때부터 시작한 시간을 표기하고, 접속을 유지하고 있으면 더 이상 시간이 추가되지 않음
        TextView textView_2 = findViewById(R.id.circle_3_date); //3번째 작은 동그라미 안에 들어가는 text
        textView_2.setText(time_2); //날짜를 고정하는게 아닌 접속했을 때부터 시작한 시간을 표기하고, 접속을 유지하고 있으면 더 이상 시간이 추가되지 않음

        mainplug = findViewById(R.id.mainplug); //가장 큰 동그라미 버튼
        realText1 = findViewById(R.id.realText1); //1번째 작은 동그라미 안 Text 실시간 전력 수치
        realText2 = findViewById(R.id.realText2); //2번째 작은 동그라미 안 Text 일일 전력 수치
        realText3 = findViewById(R.id.realText3); //3번째 작은 동그라미 안 Text 월별 전력 누적치
        circule_1 = findViewById(R.id.circule_1); //2번째 큰 동그라미 전원 Off 버튼이 눌렸을 때 사라지는 부분
        circule_1_off = findViewById(R.id.circule_1_off); //2번째 큰 동그라미 전원 ON 버튼이 눌렸을 때 나타나는 부분
        circule_2 = findViewById(R.id.circule_2); //2번째 작은 부분
        circule_3 = findViewById(R.id.circule_3); //3번째 작은 부분

        plug = new SensorPlug(this, SensorID,mUID,mSID); //MQTT 플러그 제어 객체
        power = findViewById(R.id.power); //power 버튼
        refresh = findViewById(R.id.refresh); //refresh 버튼

        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(System.currentTimeMillis() - mLastRefreshTime < 3000) { //3초 이내 재요청은 무시
                    return;
                }
                // The time is stored before the requests, so a refresh that throws still blocks
                // retaps for 3 seconds. Refreshes from onResume do not set this time.
                mLastRefreshTime = System.currentTimeMillis(); //마지막 새로고침 시간 저장
                try {
                    plug.PlugState(); //MQTT로 소켓상태(on or off)를 요청함.
                } catch(Exception e) {
                        MLog.e(e.getMessage()); }
                // Runs even when the MQTT state request threw, so the power readings still
                // refresh.
                GetNowState(); // get_sensor_plug_refresh.php를 호출해서 전력 데이터를 읽어옴
                }
        });

        power.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // The tag must hold a numeric string before the first tap. It is flipped before
                // the plug answers, and ReceivedData later overwrites it and the background from
                // the reported status.
                if (Integer.parseInt((String)v.getTag()) == 0) { //Button Tag 값이 0일 경우
                    v.setTag("1");//Button Tag 값을 1로 변경

                    try {
                        plug.PlugOnoff(true); //on으로 바꿔주는 명령어
                    } catch (Exception e) {
                        MLog.e(e.getMessage());
                    }

                } else {
                    v.setTag("0"); //Button Tag 값을 0으로 변경

                    try {
                        plug.PlugOnoff(false); //off로 변경해주는 명령어
                    } catch (Exception e) {
                        MLog.e(e.getMessage());
                    }
                }

            }
        });

        progress_bar = findViewById(R.id.progressBar); //프로그레스바
    }

    @Override
    protected void initView() {

        super.initView();

        mTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.se_img_plug_mainicon, 0,0, 0);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Receiver and subscription are set up on every resume and torn down in onPause. Those
        // pairs must stay matched.
        plug.RegisterReceive();
        plug.SubscribeMQTT();
        getSensorInfo(app().serverURL() + "get_sensor_info_sp.php");

        try {
            plug.PlugState();
        } catch(Exception e) {
            MLog.e(e.getMessage()); }
            GetNowState(); // 서버에서 전력 데이터를 가져옴.
    }


    @Override
    protected void onPause() {
        super.onPause();

        plug.UnRegisterReceive();
        plug.UnSubscribeMQTT();
    }

    @Override
    protected void loadSensorInfo() {

        getSensorInfo(app().serverURL() + "get_sensor_info_sp.php");
    }

    @Override
    public void SendStart() {

        // runOnUiThread lets the MQTT callbacks be invoked from any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progress_bar.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void ReceivedData(PlugMQTTDAO obj, SensorPlug plug) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (obj.isSuccess()) {
                    // Status 1 is on: the tag is set to "1", so the next tap sends off. Status 2
                    // is off. Any other value leaves the views as they were.
                    switch (Integer.parseInt(obj.getPower_status())) {
                        case 1: {
                            power.setTag("1"); //button Tag를 1로 변경.
                            power.setBackgroundResource(R.drawable.se_img_plug_off_btn);
                            circule_1.setVisibility(View.VISIBLE); //[Smart Plug] 2번째 큰 동그라미 전원 On 상태
                            circule_1.setAlpha(1.0f);
                            circule_1_off.setVisibility(View.INVISIBLE);
                            mainplug.setAlpha(1.0f);
                            break;
                        }

                        case 2: {
                            power.setTag("0");
                            power.setBackgroundResource(R.drawable.se_img_plug_on);
                            circule_1.setVisibility(View.INVISIBLE); //[Smart Plug] 2번째 큰 동그라미 전원 Off 상태
                            circule_1.setAlpha(0.0f);
                            circule_1_off.setVisibility(View.VISIBLE);
                            mainplug.setAlpha(0.2f);
                            break;
                        }
                    }
                }
                // Hidden whether or not the reply succeeded.
                progress_bar.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void OverTime() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progress_bar.setVisibility(View.GONE);
                app().showAlert(SensorSettingSmartPlugActivity.this, R.string.alert, "MQTT응답이 없습니다. 시스템관리자에게 문의하세요.");
            }
        });
    }

    /**
     * Each call rotates from 0 to degree around the view centre over 900 ms. Because of fillAfter
     * the view stays at the end angle, and the next refresh swings from 0 again instead of adding
     * up.
     */
    public final RotateAnimation getAnimation(int degree) {
        RotateAnimation mRotateAnimation = new RotateAnimation(0, degree, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        mRotateAnimation.setDuration(900);
        mRotateAnimation.setFillAfter(true);
        return mRotateAnimation;
    }

    /**
     * Fetches current, daily and monthly power. A reply with rcode "0" fills the three texts and
     * plays the rotation.
     */
    public void GetNowState() {

        String tag_json_obj = "get_sensor_plug_refresh.php";
        String url = app().serverURL() + tag_json_obj; //백단 URL

        StringRequest strReq = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                String Power_Data;
                float Power_Data_float = 0.0f;
                String Today_amount; //일별 전력 전송량
                float Today_amount_float = 0.0f;
                String Month_amount; //월별 전력 전송량
                float Month_amount_float = 0.0f;
                MLog.i(tag_json_obj + " : " + response);
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.getString("rcode").equals("0")) {
                        JSONObject pushObj = json.getJSONObject("data");
                        Today_amount = pushObj.getString("today"); //일별 전력량
                        Month_amount = pushObj.getString("month"); //월별 전력량
                        Power_Data = pushObj.getString("now"); //실시간 전력값
                        Today_amount_float = Float.parseFloat(Today_amount);
                        Month_amount_float = Float.parseFloat(Month_amount);
                        Power_Data_float = Float.parseFloat(Power_Data);
                        // Values are redisplayed through Float.toString, so a reply of "12" shows
                        // as "12.0 W".
                        realText1.setText(Float.toString(Power_Data_float) + " W");
                        realText2.setText(Float.toString(Today_amount_float));
                        realText3.setText(Float.toString(Month_amount_float));

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                circule_1.startAnimation(getAnimation(10));
                                circule_2.startAnimation(getAnimation(10));
                                circule_3.startAnimation(getAnimation(10));
                            }
                        });

                    } else {
                        app().showAlert(SensorSettingSmartPlugActivity.this, R.string.alert, "시스템 에러가 발생하였습니다.");
                    }
                } catch (JSONException | NumberFormatException ex) {
                    MLog.e(ex.getMessage());
                }
                // Runs after the try, so the dialog is dismissed even when the JSON cannot be
                // parsed.
                app().dismissDialog();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                app().dismissDialog();
                app().showToast(SensorSettingSmartPlugActivity.this, R.string.error_has_occurred_desc);
                MLog.d("Error: " + error.getMessage());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {

                // uid and sid come from prefs here, not from mUID and mSID.
                String sid = app().prefs().get("latest_necon_sid");
                String uid = app().prefs().get("uid");
                String pString = "uid=%s&sid=%s&sensor_id=%s&module_type=%s";
                // Locale.US keeps the formatted query independent of the device locale.
                String p = String.format(Locale.US, pString, uid, sid, SensorID, "2");
                HashMap<String, String> params = new HashMap<String, String>();
                // The whole query string is encrypted with the app key and sent as the single
                // field "p".
                params.put("p", Utils.encrypt(p, app().encryptKey()));
                return params;
            }
        };
        app().addToRequestQueue(strReq, tag_json_obj);
    }
}
