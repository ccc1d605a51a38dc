/*
 * BroadcastReceiver with an empty constructor whose onReceive does nothing with any intent
 * delivered to it.
 */
package com.teltevex.necon.sensor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MQTTBroadcaastReceiver extends BroadcastReceiver {
    public MQTTBroadcaastReceiver(){

    }
    @Override
    public void onReceive(Context context, Intent intent) {
    }

}
