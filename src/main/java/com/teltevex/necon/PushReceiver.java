package com.teltevex.necon;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Takes the push messages and hands them to the push service that the manifest names
 * (<package>.GCMIntentService).
 */
public class PushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		NotificationJobService.enqueueWork(context, intent.setClassName(context, context.getPackageName() + ".GCMIntentService"));
	}
}
