/*
 * Edits the daily step goal for the selected station, stored under "manbo_value"+SID. A
 * TextWatcher reformats the number with thousands separators as the user types. The value is saved
 * only when leaving through back or home. Leaving is refused while the field is empty.
 */
package com.teltevex.necon.setting;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.EditText;

import com.teltevex.necon.AbstractActivity;
import com.teltevex.necon.R;
import com.teltevex.necon.views.MDialog;

import java.text.DecimalFormat;

public class SettingLockScreenSubMenuPamperActivity extends AbstractActivity {
    private EditText et;
    /**
     * Read without a default; the lock-screen menu stores this key before opening the screen.
     */
    private String mLockSelectedSID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mLockSelectedSID = app().prefs().get("necon_lock_selected_sid");
        setContentView(R.layout.setting_lockscreen_submenu_pamper);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // 화면 타이틀 설정
        getActionBar().setTitle(getString(R.string.lock_screen_run_count));
        // 뒤로 버튼설정
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setIcon(R.drawable.gnb_icon_settings_on);

        et = (EditText) findViewById(R.id.et);

        // The watcher is attached before setText, so the stored value also passes through the
        // formatter on load.
        et.addTextChangedListener(watcher);

        // The default "10,000" already carries a comma. Saved values keep their commas too,
        // because the saved text is the formatted text.
        String manbo = app().prefs().get("manbo_value"+mLockSelectedSID, "10,000");
        et.setText(manbo);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // 화면 좌측상단 백버튼 클릭시
        if (id == android.R.id.home) {
            // Finishes only when the goal is non-empty; otherwise a dialog is shown and the screen
            // stays open.
            if(!isManboEmpty()){
                finish();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if(!isManboEmpty()) {
            super.onBackPressed();
        }
    }

    /**
     * Besides checking, this method saves the current text whenever the field is non-empty. It
     * returns true only for an empty field, in which case a prompt dialog is shown.
     */
    private boolean isManboEmpty(){
        boolean stateResult = true;

        if(TextUtils.isEmpty(et.getText().toString())){
            MDialog mDialog = new MDialog(this);
            mDialog.setTitle("만보기").show();
            mDialog.setDescription("하루 목표를 입력해주세요.").show();
            stateResult = true;
        }else{
            app().prefs().put("manbo_value"+mLockSelectedSID, et.getText().toString());
            stateResult = false;
        }
        return stateResult;
    }

    TextWatcher watcher = new TextWatcher() {
            // "#,###" groups digits by thousands. For example, typed "12345" becomes 12345.0 after
            // commas are stripped, which formats to "12,345".
            private DecimalFormat decimalFormat = new DecimalFormat("#,###");
            private String result = "";

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // setText(result) below re-enters this callback with text equal to result. The
                // equality check ends that second pass instead of looping.
                if (!TextUtils.isEmpty(charSequence.toString()) &&
                        !charSequence.toString().equals(result)) {
                    app().prefs().get("manbo_value"+mLockSelectedSID, charSequence.toString());
                    result = decimalFormat.format(Double.parseDouble(charSequence.toString().replaceAll(",", "")));
                    et.setText(result);
                    // setText moves the cursor, so it is put back at the end of the formatted
                    // text.
                    et.setSelection(result.length());
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        };

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
    }
}
