/*
 * Sets how the security mode on/off notice is played, either as an effect sound or as TTS, and
 * whether it forces maximum volume. Both settings live in app preferences. Each control is set
 * from the stored value before its listener is attached, and every change is written immediately.
 * Home and back both return RESULT_OK.
 */
package com.teltevex.watchcop.setting;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.teltevex.necon.AbstractActivity;
import com.teltevex.watchcop.R;

public class SettingSecurityModeSound extends AbstractActivity {

    private CheckBox mOnOffModeMaxVol;
    private RadioGroup mOnOffModeGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.setting_security_mode_sound);

        getActionBar().setTitle("경계모드 알림 설정");
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setIcon(R.drawable.gnb_icon_settings_on);


        mOnOffModeGroup = (RadioGroup)findViewById(R.id.setting_necon_security_mode_sound_group);
        // true selects the effect radio and false selects TTS. With the default false, TTS is
        // checked when nothing is stored.
        boolean isChecked = app().prefs().get("PRE_SECURITY_MODE_ONOFF_SOUND", false);
        if( isChecked ){
            ((RadioButton)findViewById(R.id.setting_necon_security_mode_effect_radio)).setChecked(true);
        }else{
            ((RadioButton)findViewById(R.id.setting_necon_security_mode_tts_radio)).setChecked(true);
        }

        // The write happens only for the two known radio ids, mirroring the mapping used on load.
        mOnOffModeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checked) {
                if( checked == R.id.setting_necon_security_mode_effect_radio){
                    app().prefs().put("PRE_SECURITY_MODE_ONOFF_SOUND", true);
                }else if(checked == R.id.setting_necon_security_mode_tts_radio){
                    app().prefs().put("PRE_SECURITY_MODE_ONOFF_SOUND", false);
                }
            }
        });

        mOnOffModeMaxVol = (CheckBox) findViewById(R.id.setting_necon_guide_security_mode_maxvol);
        // Max volume defaults to on until the user changes it.
        boolean isMaxVolOn = app().prefs().get("PRE_SECURITY_MODE_ONOFF_MAX_VOL", true);
        mOnOffModeMaxVol.setChecked(isMaxVolOn);
        mOnOffModeMaxVol.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                app().prefs().put("PRE_SECURITY_MODE_ONOFF_MAX_VOL", isChecked);
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // RESULT_OK is set on both home and back. No data is returned because the listeners
            // have already saved the choices.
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
