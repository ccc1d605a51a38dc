/*
 * Runs the settings screen for a gas circuit breaker sensor: it shows whether the valve is open,
 * sends a close command, and sets a temperature threshold (50–80℃) and a shutoff timer (1–300
 * minutes). Each command goes out through app().send when connected; otherwise it starts a
 * reconnect and the command is dropped. Results come back as broadcasts, and only a "00" result
 * copies the pending value (mGASSAVETemp, mGASSAVERemainTime) into the displayed state. The timer
 * is held as an absolute UTC epoch second, and a self-rescheduling handler repaints the remaining
 * minutes once a second after extensionSensorSetting starts it.
 */
package com.teltevex.necon.sensor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltevex.necon.R;
import com.teltevex.necon.views.ComponentButtonStyle1;
import com.teltevex.necon.views.ComponentButtonStyle4;
import com.teltevex.necon.views.MDialogWheel;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONObject;

public class SensorSettingGasCircuitBreakerActivity extends SensorSettingAbstract {
    private ImageView mGasValveImage;
    private TextView mGasValveText;
    /**
     * Threshold in degrees as a decimal string, taken from the server's "set_temp" or from a
     * confirmed change; null until one of these arrives.
     */
    private String mGASTempSetting;
    /**
     * Timer expiry in UTC epoch seconds, stored as a string; getRemainMinutes turns an unparsable
     * value into zero minutes.
     */
    private String mGASRemainTime;
    private TimerHandler mGasTimerHandler;

    private ComponentButtonStyle4 mGasValveTempAlert;
    private ComponentButtonStyle1 mGasTimerButton;
    private Button mGasControl;
    /**
     * Pending values wait here until the matching broadcast reports "00"; a failed request leaves
     * the shown values unchanged.
     */
    private String mGASSAVETemp;
    private String mGASSAVERemainTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        self = this;
        setLayout(R.layout.sensor_setting_gas_circuit_breaker);
    }

    @Override
    protected void initView() {
        super.initView();

        mTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.se_icon_gas, 0,0, 0);

        mSNotiCheck = (CheckBox) findViewById(R.id.sensor_setting_noti_check);
        setSNotiCheckOnCheckedChangeListener(mPushCheckListener);

        mNotificationType = (ComponentButtonStyle1) findViewById(R.id.sensor_setting_noti_type);
        mNotificationType.setOnClickListener(notitypeListener);

        setNotificationTypeString(app().prefs().getNotificationInfo(mUID, mSID, mSensor.getID(), 1));

        mAdapter = new CommonDialogListAdapter();

        mGasValveImage = (ImageView) findViewById(R.id.sensor_setting_gas_circuit_breaker_state);
        mGasValveText = (TextView) findViewById(R.id.sensor_gas_valve_state);

        mGasControl = (Button) findViewById(R.id.sensor_setting_gas_circuit_breaker_close);
        mGasControl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 가스 차단기 제어
                if(app().isConnected()) {
                    app().send(app().neconJNI().gasCircuitBreaker(mSensor.getID(), mUID));
                } else {
                    app().connectNecon(SensorSettingGasCircuitBreakerActivity.this);
                }
            }
        });

        mGasValveTempAlert = (ComponentButtonStyle4) findViewById(R.id.sensor_setting_gas_circuit_breaker_temp);
        mGasValveTempAlert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int max = 80;
                int min = 50;
                String template = "%d℃";

                // The wheel index is the offset from min, so 65℃ gives index 15 and a null setting
                // gives index 0 (50℃).
                int temp = mGASTempSetting == null ? 0 : Integer.valueOf(mGASTempSetting) - min;

                MDialogWheel dialog = new MDialogWheel(mContext);
                dialog.setLimit(min, max, template).setCurrent(temp).setOnClickOk(new MDialogWheel.IMDialogWheelListener() {
                    @Override
                    public void onClickOk(int index) {
                        // Converts the index back to degrees: index 15 becomes "65".
                        mGASSAVETemp = String.valueOf(index+min);

                        if(app().isConnected()) {
                            app().send(app().neconJNI().gasCircuitBreakerTemp(mSensor.getID(), mUID, mGASSAVETemp));
                        } else {
                            app().connectNecon(SensorSettingGasCircuitBreakerActivity.this);
                        }
                    }
                }).show();
            }
        });

        mGasTimerButton = (ComponentButtonStyle1) findViewById(R.id.sensor_setting_gas_circuit_breaker_timer);
        mGasTimerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String time = getString(R.string.minutes);
                int temp = getRemainMinutes();
                // The wheel starts at 1 minute, so index = minutes − 1: 7 minutes left gives index
                // 6, and none left also gives index 0 (1 minute).
                temp = temp > 0 ? temp -1 : 0;

                MDialogWheel dialog = new MDialogWheel(mContext);
                dialog.setLimit(1, 300, "%d" + time).setCurrent(temp).setOnClickOk(new MDialogWheel.IMDialogWheelListener() {
                    @Override
                    public void onClickOk(int index) {
                        // The device receives only the minute count, while the expiry is computed
                        // locally: index 4 becomes 5 minutes, so the expiry is now + 300 seconds.
                        long curTime = Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTimeInMillis() / 1000;
                        index = index + 1;
                        mGASSAVERemainTime = String.valueOf(curTime + (index * 60));
                        if(app().isConnected()) {
                            app().send(app().neconJNI().gasCircuitBreakerTimer(mSensor.getID(), mUID, String.valueOf(index)));
                        } else {
                            app().connectNecon(SensorSettingGasCircuitBreakerActivity.this);
                        }
                    }
                }).show();
            }
        });

        // Holds the activity weakly, so a queued tick does nothing once the activity is no longer
        // reachable.
        mGasTimerHandler = new TimerHandler(this);

        IntentFilter mainFilter = new IntentFilter();
        mainFilter.addAction("com.teltevex.necon.ACTION_GAS_CIRCUIT_BREAKER");
        mainFilter.addAction("com.teltevex.necon.ACTION_GAS_CIRCUIT_BREAKER_TEMP");
        mainFilter.addAction("com.teltevex.necon.ACTION_GAS_CIRCUIT_BREAKER_TIMER");
        // Unregistered in onDestroy; the handler and receiver exist only after initView has run.
        registerReceiver(mSmartPlugReceiver, mainFilter);

    }

    @Override
    protected void loadSensorInfo() {
        getSensorInfo(app().serverURL() + "get_sensor_info_gcb.php");
    }

    /**
     * One tick repaints the label and queues the next tick 1 s later. The loop stops only when
     * message 0 is removed.
     */
    private void updateSecond() {
        setRemainTime();
        mGasTimerHandler.sendEmptyMessageDelayed(0, 1000);
    }

    @Override
    protected void getSensorPush(String value) {
        updateView(value);
    }

    private void updateView(String value) {
        String valve;
        try {
            // A push value is colon-separated, with field 0 as the valve and field 2 as the
            // expiry: "1:x:500" gives open with expiry 500. Fewer than three fields, such as
            // "0:0", or a null value throws, and the catch forces closed with no timer.
            String[] sensor = value.split(":");
            valve = sensor[0];
            mGASRemainTime = sensor[2];
        } catch (Exception e) {
            valve = "0";
            mGASRemainTime = "0";
        }

        // Only exactly "1" counts as open.
        setValveState(valve.equals("1"));
    }

    /**
     * The temperature and timer buttons work only while the valve is open.
     */
    private void setValveState(Boolean status) {
        // The close button is also dimmed to half opacity while the valve is closed.
        if(status) {
            mGasControl.setEnabled(true);
            mGasControl.setAlpha(1f);
            mGasValveImage.setImageResource(R.drawable.se_img_gas_open);
            mGasValveText.setText(R.string.gas_valve_is_opened);
            mGasValveTempAlert.setEnabled(true);
            mGasTimerButton.setEnabled(true);
        } else {
            mGasControl.setEnabled(false);
            mGasControl.setAlpha(0.5f);
            mGasValveImage.setImageResource(R.drawable.se_img_gas_close);
            mGasValveText.setText(R.string.gas_valve_is_closed);
            mGasValveTempAlert.setEnabled(false);
            mGasTimerButton.setEnabled(false);
        }
    }

    private void setRemainTime() {
        int remainMinutes = getRemainMinutes();
        // Pads values below 10 with a zero: 7 becomes "07", and 125 stays "125".
        mGasTimerButton.setText( (remainMinutes < 10 ? "0" + remainMinutes : remainMinutes) + getString(R.string.minutes));
    }

    // 남은 시간을 분 단위로 올림해서 계산
    private int getRemainMinutes() {
        long timer = 0;
        long curTime = Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTimeInMillis()/1000;

        try {
            // A null or non-numeric value leaves timer at 0, which clamps to zero minutes below.
            timer = Long.valueOf(mGASRemainTime);
        } catch (Exception e) {}

        // Both operands are epoch seconds, so the difference is the time left; a past expiry gives
        // a negative value that is clamped to 0.
        int seconds = (int) (timer - curTime);
        seconds = seconds < 0 ? 0 : seconds;
        // A partial minute counts as a whole one: 59 s gives 1, 60 s gives 1, 61 s gives 2, and
        // 0 s gives 0.
        int minutes = seconds / 60;
        if(seconds % 60 != 0) {
            minutes = minutes + 1;
        }
        return minutes;
    }

    @Override
    protected void autoActionSensorSetting(JSONObject value) {

    }

    @Override
    protected void extensionSensorSetting(JSONObject value) {
        String valve;
        try {
            // Keys are read in order, and the first missing key stops the rest. Because status
            // comes first, the valve state can update even if the later fields keep their old
            // values.
            valve = value.getString("status");
            setValveState(valve.equals("1"));
            mGASTempSetting = value.getString("set_temp");
            mGASRemainTime = value.getString("timer");
        } catch (Exception e) {
        }
        mGasValveTempAlert.setText(mGASTempSetting + "°C >");
        // Clearing queued ticks first keeps a single chain running; repeated calls would otherwise
        // start parallel loops.
        mGasTimerHandler.removeMessages(0);
        mGasTimerHandler.sendEmptyMessage(0);
    }

    @Override
    protected void onDestroy() {
        // Stops broadcasts and ticks before the activity is torn down.
        unregisterReceiver(mSmartPlugReceiver);
        mGasTimerHandler.removeMessages(0);
        super.onDestroy();
    }

    protected BroadcastReceiver mSmartPlugReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(action.equals("com.teltevex.necon.ACTION_GAS_CIRCUIT_BREAKER")) {
                // Only the close result dismisses the app dialog.
                app().dismissDialog();

                String result = intent.getExtras().getString("RESULT");
                // On "00", and only while the notification checkbox is unchecked, the view
                // switches straight to closed by feeding "0:0" through updateView.
                if(result.equals("00")) {
                    if(!mSNotiCheck.isChecked()) {
                        updateView("0:0");
                    }
                } else if(result.equals("04")) {
                    app().showToast(SensorSettingGasCircuitBreakerActivity.this, R.string.necon_is_working_in_other_taks);
                } else {
                    app().showToast(SensorSettingGasCircuitBreakerActivity.this, R.string.error_has_occurred_desc);
                }
            } else if (action.equals("com.teltevex.necon.ACTION_GAS_CIRCUIT_BREAKER_TEMP")) {
                String result = intent.getExtras().getString("RESULT");
                if(result.equals("00")) {
                    // Commits the pending threshold only on success.
                    mGASTempSetting = mGASSAVETemp;
                    mGasValveTempAlert.setText(mGASTempSetting + "°C >");
                } else if(result.equals("04")) {
                    app().showToast(SensorSettingGasCircuitBreakerActivity.this, R.string.necon_is_working_in_other_taks);
                } else {
                    app().showAlert(SensorSettingGasCircuitBreakerActivity.this, R.string.alert, R.string.error_has_occurred_desc);
                }
            } else if (action.equals("com.teltevex.necon.ACTION_GAS_CIRCUIT_BREAKER_TIMER")) {
                String result = intent.getExtras().getString("RESULT");
                if(result.equals("00")) {
                    // Commits the pending expiry and repaints at once, without waiting for the
                    // next tick.
                    mGASRemainTime = mGASSAVERemainTime;
                    setRemainTime();
                } else if(result.equals("04")) {
                    app().showToast(SensorSettingGasCircuitBreakerActivity.this, R.string.necon_is_working_in_other_taks);
                } else {
                    app().showAlert(SensorSettingGasCircuitBreakerActivity.this, R.string.alert, R.string.error_has_occurred_desc);
                }
            }
        }
    };

    private static class TimerHandler extends Handler {
        private final WeakReference<SensorSettingGasCircuitBreakerActivity> mGAS;

        public TimerHandler(SensorSettingGasCircuitBreakerActivity gas) {
            mGAS = new WeakReference<SensorSettingGasCircuitBreakerActivity>(gas);
        }

        @Override
        public void handleMessage(Message msg) {
            // Null after the activity is collected; the tick is then dropped and, since nothing
            // reschedules it, the loop ends.
            SensorSettingGasCircuitBreakerActivity gas = mGAS.get();
            if (gas != null) {
                gas.updateSecond();
            }
        }
    }
}
