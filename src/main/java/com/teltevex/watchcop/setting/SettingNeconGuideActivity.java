/*
 * Extends the shared guide settings screen with this app's layout and with controls for a
 * location-based guide mode, alarm sound screens and push notifications. The guide checkbox opens
 * the security map picker for a result. onActivityResult then stores the picked coordinates and
 * registers a 50 m proximity alert that broadcasts an intent ending in .GUIDE. On cancel it
 * unchecks the box and removes that alert. The three sound buttons and the external device button
 * just start their screens. Turning push off needs confirmation in a yes/no dialog.
 */
package com.teltevex.watchcop.setting;

import android.Manifest;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.teltevex.necon.ApplicationClass;
import com.teltevex.necon.setting.SettingNeconGuideExtraDeviceActivity;
import com.teltevex.necon.setting.SettingNeconGuideSecurityMapActivity;
import com.teltevex.necon.util.MLog;
import com.teltevex.necon.views.MDialogAlertYESNO;
import com.teltevex.watchcop.R;

public class SettingNeconGuideActivity extends com.teltevex.necon.setting.SettingNeconGuideActivity {

    /**
     * Request code shared by the map picker launch and the permission request, and also checked in
     * onActivityResult.
     */
    public static final int REQ_SECURITY_GPS = 0;
    private CheckBox mSecurityMap2;
    private String mCustId;
    private String mSid;

    private Button mDetectType;
    private Button mDetectSound;
    private Button mSecurityModeSound;

    @Override
    protected void init() {
        super.init();
        // The base init runs first, then this layout replaces the content. Every view below is
        // looked up in this layout.
        setContentView(R.layout.setting_necon_guide);

        // 세로 고정
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        getActionBar().setTitle(getString(R.string.necon_guide));
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setIcon(R.drawable.gnb_icon_settings_on);

        ((Button) findViewById(R.id.setting_necon_guide_security_mode)).setVisibility(View.GONE);

        // mPushMode, mAiMode, mSpeechMode and mExternalDevice are inherited fields, rebound or
        // hidden here for this layout.
        mPushMode = (CheckBox) findViewById(R.id.setting_necon_guide_push);
        getPush();
        mDetectSound = (Button)findViewById(R.id.setting_necon_guide_intrusion_detect_repeat_sound);
        mDetectType = (Button)findViewById(R.id.setting_necon_guide_intrusion_detect_repeat_type);
        mSecurityModeSound = (Button)findViewById(R.id.setting_necon_guide_security_mode_sound);
        mSecurityMap2 = (CheckBox) findViewById(R.id.setting_necon_guide_security_mode_watchcop);
        // The guide flag is stored per mSID, so each device keeps its own on/off state.
        mSecurityMap2.setChecked(app().prefs().get("necon_guide_" + mSID, false));
        mAiMode.setVisibility(View.GONE);
        mSpeechMode.setVisibility(View.GONE);

        mExternalDevice = (Button) findViewById(R.id.setting_necon_guide_external_device);
        String host = app().prefs().get("latest_necon_extra_device");
        MLog.w("외부 장치 " + host);
        // The external device button stays visible only when a host has been stored before, or in
        // debug builds.
        if (TextUtils.isEmpty(host) && !ApplicationClass.DEBUG)  {
            mExternalDevice.setVisibility(View.GONE);
        }

        mSecurityMap2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Checking the box opens the picker, and the stored flag becomes true only after
                // the picker returns OK. Unchecking clears the flag right away.
                if (compoundButton.getId() == R.id.setting_necon_guide_security_mode_watchcop && !mSID.isEmpty()) {
                    if (isChecked) {
                        startActivityForResult(new Intent(mSelf, SettingNeconGuideSecurityMapActivity.class), REQ_SECURITY_GPS);
                        MLog.i("start SettingNeconGuideSecurityMapactivity");

                    } else {
                        app().prefs().put("necon_guide_" + mSID, false);
                    }
                } else {
                    ((CheckBox) findViewById(R.id.setting_necon_guide_security_mode_watchcop)).setChecked(false);
                    // Without an mSID value the box is forced back off and an alert is shown
                    // instead of opening the picker.
                    app().showAlert(SettingNeconGuideActivity.this, R.string.alert, R.string.after_registering_the_necon);
                }
            }
        });

        mDetectType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(mSelf, SettingIntrusionRepeaType.class));
            }
        });

        mDetectSound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(mSelf, SettingIntrusionDetectSound.class));
            }
        });

        mSecurityModeSound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(mSelf, SettingSecurityModeSound.class));
            }
        });

        mExternalDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(mSelf, SettingNeconGuideExtraDeviceActivity.class));
            }
        });

        mPushMode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Unchecking does not change push until the user confirms. Checking applies it at
                // once.
                if (!isChecked) {
                    new MDialogAlertYESNO(SettingNeconGuideActivity.this)
                            .setTitle(getString(R.string.alert))
                            .setDescription(getString(R.string.push_disable_msg))
                            .setOnClick(new MDialogAlertYESNO.IMDialogAlertListener() {
                                @Override
                                public void onClickOk() {
                                    setPushMode(false);
                                }

                                @Override
                                public void onClickCancel() {
                                    // Cancel re-checks the box, which re-enters this listener with
                                    // true and so calls setPushMode(true).
                                    mPushMode.setChecked(true);
                                }
                            })
                            .show();
                } else {
                    setPushMode(true);
                }
            }
        });
    }

    @Override
    public void onClickEvent() {
    }

    private void setCustInfo() {
        String idx = app().prefs().get("latest_necon_selected_idx");
        mCustId = app().prefs().get("latest_necon_router_cust_id" + idx);
        mSid = app().prefs().get("latest_necon_sid" + idx);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        MLog.i("req:" + requestCode, "res:" + resultCode);

        if (requestCode == REQ_SECURITY_GPS) {
            // Turns the hex part of mSID after its first six characters into a request code. For
            // example, a tail of 1A gives 26 + 100000 = 100026. mSID needs at least seven
            // characters, all of them hex from index 6 on, or this throws NumberFormatException.
            int id = Integer.valueOf(mSID.substring(6), 16) + 100000;
            MLog.d("id:" + id);
            // Both result branches build this PendingIntent the same way, with the same action and
            // request code. Because of that, removeProximityAlert on cancel matches the alert
            // registered on success. FLAG_CANCEL_CURRENT cancels any matching earlier
            // PendingIntent before creating this one.
            Intent intent = new Intent(getPackageName() + ".GUIDE");
            intent.putExtra("UID", mUID);
            intent.putExtra("SID", mSID);
            PendingIntent sender = PendingIntent.getBroadcast(this, id, intent, PendingIntent.FLAG_CANCEL_CURRENT);

            if (resultCode == Activity.RESULT_OK) {
                // The picker returns "LATI", "LONG" and optionally "NAME". When "NAME" is absent,
                // "Teltevex" is stored.
                Bundle bundle = data.getExtras();
                double latitude = bundle.getDouble("LATI");
                double longitude = bundle.getDouble("LONG");
                String name = bundle.getString("NAME", "Teltevex");
                // The coordinates are stored as strings, and every key carries mSID so that each
                // device has its own guide location.
                app().prefs().put("necon_guide_" + mSID, true);
                app().prefs().put("necon_latitude" + mSID, String.valueOf(latitude));
                app().prefs().put("necon_longitude" + mSID, String.valueOf(longitude));
                app().prefs().put("necon_location_name" + mSID, name);
                MLog.i("네콘위치:" + latitude + ", " + longitude, getPackageName() + ".GUIDE");
                // 권한 문제
                LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

                // The location is already saved by this point. Without either location permission
                // this screen asks for it and returns before registering the proximity alert.
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    // Only the fine location permission is requested, reusing REQ_SECURITY_GPS as
                    // the permission request code.
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQ_SECURITY_GPS);
                    // The method returns here, so no proximity alert is added on this pass. Once
                    // the permission is granted, the alert is registered only when the picker
                    // returns OK again.
                    return;
                }

                // 권한 문제
                locationManager.addProximityAlert(latitude, longitude, 50f, -1, sender);
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // The listener is detached so that unchecking the box here does not re-run the
                // toggle logic. An identical listener is attached again right after.
                mSecurityMap2.setOnCheckedChangeListener(null);
                mSecurityMap2.setChecked(false);
                mSecurityMap2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                        if (compoundButton.getId() == R.id.setting_necon_guide_security_mode_watchcop && !mSID.isEmpty()) {
                            if (isChecked) {
                                startActivityForResult(new Intent(mSelf, SettingNeconGuideSecurityMapActivity.class), REQ_SECURITY_GPS);
                                MLog.i("start SettingNeconGuideSecurityMapactivity");

                            } else {
                                app().prefs().put("necon_guide_" + mSID, false);
                            }
                        } else {
                            ((CheckBox) findViewById(R.id.setting_necon_guide_security_mode_watchcop)).setChecked(false);
                            app().showAlert(SettingNeconGuideActivity.this, R.string.alert, R.string.after_registering_the_necon);
                        }
                    }
                });
                // The guide flag is cleared explicitly because the detached listener did not store
                // it.
                app().prefs().put("necon_guide_" + mSID, false);
                // 권한 문제
                LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                // The alert is registered with a 50 m radius and no expiry (-1). Removing it with
                // the matching PendingIntent stops the .GUIDE broadcasts for this mSID.
                manager.removeProximityAlert(sender);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
