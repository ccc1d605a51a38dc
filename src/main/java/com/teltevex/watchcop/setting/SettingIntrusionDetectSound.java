/*
 * Edits the intrusion alarm sound and the max-volume switch, storing both directly in app
 * preferences as the user changes them. Each control is first set from the stored value and only
 * then given its listener, so that setting the initial state does not write back to preferences.
 * Both exit paths set RESULT_OK before closing.
 */
package com.teltevex.watchcop.setting;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.teltevex.necon.AbstractActivity;
import com.teltevex.necon.util.MLog;
import com.teltevex.watchcop.R;

public class SettingIntrusionDetectSound extends AbstractActivity {

    private CheckBox mDetectionMaxVol;
    private RadioGroup mIntrusionDetectGroup;
    private Context mSelf;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.setting_intrusion_detect_sound);

        // 세로 고정
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        getActionBar().setTitle("경보음 설정");
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setIcon(R.drawable.gnb_icon_settings_on);

        mSelf = this;


        // The stored value maps as 0 to the effect radio, 1 to the TTS radio and 2 to the siren
        // radio. The default is 0, and any other stored number leaves no button checked.
        int soundType = app().prefs().get("INTRUSION_DETECTION_SOUND", 0);
        if (soundType == 0) {
            ((RadioButton) findViewById(R.id.setting_necon_intrusion_detection_effect_radio)).setChecked(true);
        } else if (soundType == 1) {
            ((RadioButton) findViewById(R.id.setting_necon_intrusion_detection_detection_tts_radio)).setChecked(true);
        } else if(soundType == 2) {
            ((RadioButton) findViewById(R.id.setting_necon_intrusion_detection_effect_siren)).setChecked(true);
        }
        mIntrusionDetectGroup = (RadioGroup) findViewById(R.id.setting_necon_intrusion_sound_group);
        // The writes use the same 0/1/2 codes as the read above. The log reads the value back to
        // show what was stored.
        mIntrusionDetectGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.setting_necon_intrusion_detection_effect_radio) {
                    app().prefs().put("INTRUSION_DETECTION_SOUND", 0);
                } else if (checkedId == R.id.setting_necon_intrusion_detection_detection_tts_radio) {
                    app().prefs().put("INTRUSION_DETECTION_SOUND", 1);
                } else if( checkedId == R.id.setting_necon_intrusion_detection_effect_siren){
                    app().prefs().put("INTRUSION_DETECTION_SOUND", 2);
                }
                MLog.i("INTRUSION_DETECTION_SOUND " + app().prefs().get("INTRUSION_DETECTION_SOUND", 0));
            }
        });

        mDetectionMaxVol = (CheckBox) findViewById(R.id.setting_necon_intrusion_detection_maxvol);
        // The max-volume flag defaults to on when it has never been stored.
        boolean isMaxVolOn = app().prefs().get("PRE_SECURITY_DETECTION_MAX_VOL", true);
        mDetectionMaxVol.setChecked(isMaxVolOn);
        mDetectionMaxVol.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each toggle is persisted at once, so there is no separate save step.
                app().prefs().put("PRE_SECURITY_DETECTION_MAX_VOL", isChecked);
            }
        });


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Home and back both report RESULT_OK. Preferences are already written by the
            // listeners, so the result carries no data.
            setResult(RESULT_OK);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        super.onBackPressed();
    }
}
