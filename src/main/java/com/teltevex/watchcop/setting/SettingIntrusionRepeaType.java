/*
 * Chooses between a normal and a long alarm repeat type, stored as one boolean preference. The
 * radio button is checked from the stored value before the group listener is attached, so that the
 * initial state does not trigger a write. Each later selection is saved immediately, and both exit
 * paths set RESULT_OK.
 */
package com.teltevex.watchcop.setting;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.teltevex.necon.AbstractActivity;
import com.teltevex.watchcop.R;

public class SettingIntrusionRepeaType extends AbstractActivity {

    private RadioButton mRepeatTypeNormal;
    private RadioButton mRepeatTypeLong;
    private Context mSelf;
    private RadioGroup mRepeatTypeGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.setting_intrusion_repea_type);

        // 세로 고정
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        getActionBar().setTitle("경보방법 설정");
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setIcon(R.drawable.gnb_icon_settings_on);

        mSelf = this;

        mRepeatTypeGroup = (RadioGroup) findViewById(R.id.setting_necon_guide_intrusion_detect_type);

        mRepeatTypeNormal = (RadioButton) findViewById(R.id.setting_necon_guide_intrusion_repeat_type_normal);
        mRepeatTypeLong = (RadioButton) findViewById(R.id.setting_necon_guide_intrusion_repeat_type_long);

        // true means the normal type and false means the long type. The default true selects
        // normal when nothing has been stored yet.
        boolean isChecked = app().prefs().get("INTRUSION_DETECTION_ALARMTYPE", true);
        if (isChecked) {
            mRepeatTypeNormal.setChecked(true);
        } else {
            mRepeatTypeLong.setChecked(true);
        }

        // Only the two known ids write a value, and any other checkedId leaves the preference
        // unchanged.
        mRepeatTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.setting_necon_guide_intrusion_repeat_type_normal) {
                    app().prefs().put("INTRUSION_DETECTION_ALARMTYPE", true);
                } else if (checkedId == R.id.setting_necon_guide_intrusion_repeat_type_long) {
                    app().prefs().put("INTRUSION_DETECTION_ALARMTYPE", false);
                }
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // RESULT_OK is set before finish so that a caller waiting for a result sees success.
            // Back does the same below.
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
