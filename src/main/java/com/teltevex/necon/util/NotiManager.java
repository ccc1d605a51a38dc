/*
 * Posts each call as a new notification with default sound, vibration and lights, which clears
 * when tapped and opens the app's launch activity.
 */
package com.teltevex.necon.util;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

/**
 * Posts a push as a system notification; a tap opens the app.
 */
public class NotiManager {
	/**
	 * Incremented on every post, so within one process each notification gets its own id and none
	 * replaces an earlier one.
	 */
	private static int sNextId = 1;

	public static void setNotification(Context context, String title, String text, int icon) {
		// Can be null. In that case the notification is posted without a tap action.
		Intent open = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context).setSmallIcon(icon).setContentTitle(title).setContentText(text)
				.setAutoCancel(true).setDefaults(NotificationCompat.DEFAULT_ALL);
		if (open != null)
			builder.setContentIntent(PendingIntent.getActivity(context, 0, open, PendingIntent.FLAG_UPDATE_CURRENT));
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(sNextId++, builder.build());
	}
}
