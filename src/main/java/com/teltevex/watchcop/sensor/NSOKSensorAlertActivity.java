/*
 * Supplies the nsok_sensor_alert_dialog layout as the content of the inherited sensor alert screen
 * by overriding setContentAlertView.
 */
package com.teltevex.watchcop.sensor;

import android.view.View;

import com.teltevex.necon.sensor.SensorAlertActivity;
import com.teltevex.watchcop.R;

public class NSOKSensorAlertActivity extends SensorAlertActivity implements View.OnClickListener {

    @Override
    protected void setContentAlertView() {
        this.setContentView(R.layout.nsok_sensor_alert_dialog);
    }
}
