/*
 * Shows the lock-screen settings menu. It reads a per-user on/off flag and the station SID being
 * edited from the app preferences, and shows or hides the option rows to match. Each row opens one
 * sub-screen. Toggling box1 writes the flag and switches LockScreen on or off. Toggling box2
 * stores an auto-voice flag for the current SID. The SID is written back under
 * "necon_lock_selected_sid" during onCreate, because the sub-screens read that key without a
 * default.
 */
package com.teltevex.necon.setting;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.teltevex.necon.AbstractActivity;
import com.teltevex.necon.R;
import com.teltevex.necon.lockspeech.LockScreen;
import com.teltevex.necon.necon.NECON;
import com.teltevex.necon.views.ComponentButtonStyle1;

public class SettingLockScreenMenuActivity extends AbstractActivity implements android.widget.CompoundButton.OnCheckedChangeListener, View.OnClickListener {

    /**
     * box1 is the master on/off switch for the lock screen; box2 is the auto-voice switch for the
     * current SID.
     */
    private CheckBox box1;
    private CheckBox box2;
    private ComponentButtonStyle1 box3;
    private ComponentButtonStyle1 box4;
    private ComponentButtonStyle1 box5;
    private ComponentButtonStyle1 box6;
    /**
     * SID whose settings this menu edits: the stored selection if one exists, otherwise the user's
     * first station.
     */
    private String mLockSelectedSID;
    private ComponentButtonStyle1 select_product;
    /**
     * Values stored under the key "0"+mUID; they are compared as strings when deciding whether the
     * lock screen is on.
     */
    private static final String LOCK_SCREEN_ON = "1";
    private static final String LOCK_SCREEN_OFF = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_lockscreen_menu);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getActionBar().setTitle(getString(R.string.manual_lock_screen));
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setIcon(android.R.color.transparent);

        NECON n = app().neconManager().getFirstNecon(mUID);
        // The first station's SID is only the fallback; a previously stored selection wins, so
        // returning from the product picker keeps the chosen station.
        mLockSelectedSID = app().prefs().get("necon_lock_selected_sid",n.getSID());

        // 네콘이 없을 경우 Exception 처리.
        if(mLockSelectedSID.isEmpty()){
            Toast.makeText(getApplicationContext(), R.string.no_necon_product_register, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // 1순위로 검색되는 SID를 등록합니다.
        app().prefs().put("necon_lock_selected_sid", mLockSelectedSID);
        box1 = (CheckBox) findViewById(R.id.box1);
        // The listener is attached before the setChecked calls further down, so any change of
        // state those calls cause runs onCheckedChanged, which rewrites the flag and calls
        // LockScreen again.
        box1.setOnCheckedChangeListener(this);
        // A SID with no stored value counts as auto-voice on.
        boolean isAuto = app().prefs().get("necon_auto_voice"+mLockSelectedSID, true);

        box2 = (CheckBox) findViewById(R.id.box2);
        // box2 is checked before its listener is attached, so loading the stored value does not
        // write it back.
        box2.setChecked(isAuto);
        box2.setOnCheckedChangeListener(this);
        box3 = (ComponentButtonStyle1) findViewById(R.id.box3);
        box3.setOnClickListener(this);
        box4 = (ComponentButtonStyle1) findViewById(R.id.box4);
        box4.setOnClickListener(this);
        box5 = (ComponentButtonStyle1) findViewById(R.id.box5);
        box5.setOnClickListener(this);
        box6 = (ComponentButtonStyle1) findViewById(R.id.box6);
        box6.setOnClickListener(this);
        select_product = (ComponentButtonStyle1) findViewById(R.id.select_product);

        select_product.setOnClickListener(this);

        // A missing flag counts as off. Off hides every option row; on shows them all except as
        // noted for box4.
        if(app().prefs().get("0"+mUID, LOCK_SCREEN_OFF).equals(LOCK_SCREEN_OFF)) {
            box1.setChecked(false);
            box2.setVisibility(View.GONE);
            box3.setVisibility(View.GONE);
            box4.setVisibility(View.GONE);
            box5.setVisibility(View.GONE);
            box6.setVisibility(View.GONE);
            select_product.setVisibility(View.GONE);
        }else{
            box1.setChecked(true);
            select_product.setVisibility(View.VISIBLE);
            box2.setVisibility(View.VISIBLE);
            box3.setVisibility(View.VISIBLE);
            // The background row stays hidden when getProduct() matches "PRODUCT_HAANIOT".
            if("PRODUCT_HAANIOT"==app().getProduct()){
                box4.setVisibility(View.GONE);
            }else{
                box4.setVisibility(View.VISIBLE);
            }
            box5.setVisibility(View.VISIBLE);
            box6.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Home finishes the screen but still passes the item on to super.
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        // Maps each row's view id to the sub-screen it opens; ids not listed here do nothing.
        int idx = v.getId();
        Intent intent = null;
        switch(idx) {
            case R.id.select_product:
                intent = new Intent(getApplicationContext(), SettingLockScreenSubMenuProductSelectActivity.class);
                startActivity(intent);
                break;
            case R.id.box3:
                intent = new Intent(getApplicationContext(), SettingLockScreenSubMenuTimeActivity.class);
                startActivity(intent);
                break;
            case R.id.box4:
                intent = new Intent(getApplicationContext(), SettingLockScreenSubMenuPreviewBackgroundActivity.class);
                startActivity(intent);
                break;
            case R.id.box5:
                intent = new Intent(getApplicationContext(), SettingLockScreenSubMenuPamperActivity.class);
                startActivity(intent);
                break;
            case R.id.box6:
                intent = new Intent(getApplicationContext(), SettingLockScreenSubMenuRemoteControllerActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // box1 changes both the UI and the persisted lock-screen state, while box2 only persists a
        // flag.
        int idx = buttonView.getId();
        switch(idx){
            case R.id.box1:
                // init runs on every toggle, in either direction, before active or deactivate is
                // called.
                LockScreen.getInstance().init(this, false);
                if(isChecked){
                    select_product.setVisibility(View.VISIBLE);
                    box2.setVisibility(View.VISIBLE);
                    box3.setVisibility(View.VISIBLE);

                    if("PRODUCT_HAANIOT"==app().getProduct()){
                        box4.setVisibility(View.GONE);
                    }else{
                        box4.setVisibility(View.VISIBLE);
                    }

                    box5.setVisibility(View.VISIBLE);
                    box6.setVisibility(View.VISIBLE);
                    // The ON flag is stored before active() is called.
                    app().prefs().put("0"+mUID, LOCK_SCREEN_ON);
                    LockScreen.getInstance().active();
                }else{
                    select_product.setVisibility(View.GONE);
                    box2.setVisibility(View.GONE);
                    box3.setVisibility(View.GONE);
                    box4.setVisibility(View.GONE);
                    box5.setVisibility(View.GONE);
                    box6.setVisibility(View.GONE);
                    app().prefs().put("0"+mUID, LOCK_SCREEN_OFF);
                    LockScreen.getInstance().deactivate();
                }
                break;
            case R.id.box2:
                // Keyed by SID, so each station keeps its own auto-voice setting.
                app().prefs().put("necon_auto_voice"+mLockSelectedSID, isChecked);
                break;
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // These window flags let this settings screen appear over the keyguard and dismiss it, so
        // it can be reached from the lock screen.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
    }
}
