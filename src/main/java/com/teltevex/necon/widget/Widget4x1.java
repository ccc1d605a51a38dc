/*
 * Draws the station widget when a state broadcast arrives, and asks WidgetServiceThumbnail for
 * fresh state on each system update. Tapping the security text sends this class a security
 * broadcast. That broadcast triggers a refresh with toggle on, so the service flips the mode and
 * sends back the new state to redraw. Subclasses change the layout through getLayout and can
 * replace the security control with a notice through etcCheck.
 */
package com.teltevex.necon.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.teltevex.necon.MainActivity;
import com.teltevex.necon.R;

/**
 * Home-screen widget of the selected station: its name and security mode, which a tap turns on or
 * off, and buttons into the app's station list, home, cameras and remotes.
 */
public class Widget4x1 extends AppWidgetProvider {
	/** Sent by WidgetServiceThumbnail with SID, NAME and SECU once it knows the station's state. */
	public static final String ACTION_STATE = ".WIDGET_STATE";
	/**
	 * This is a suffix only; the full action is the package name plus this, both in the intent
	 * built in draw and in the check in onReceive.
	 */
	public static final String ACTION_SECURITY = ".WIDGET_SECURITY";

	/**
	 * Pairs of view id and MainActivity mode. The mode is also the PendingIntent request code,
	 * which keeps the four shortcuts apart, since intents that differ only in extras would share
	 * one PendingIntent under FLAG_UPDATE_CURRENT.
	 */
	private static final int[][] SHORTCUTS = { { R.id.widget_list, MainActivity.ACTION_MOVE_NECON_LIST }, { R.id.widget_home, MainActivity.ACTION_MOVE_HOME },
			{ R.id.widget_camera, MainActivity.ACTION_MOVE_NECONCAM }, { R.id.widget_remocon, MainActivity.ACTION_MOVE_REMOCON } };

	protected int getLayout() {
		return R.layout.widget_4x1;
	}

	/**
	 * Whether the station's services are held back from this widget.
	 */
	protected boolean etcCheck(Context context, String sid, String seid) {
		return false;
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager manager, int[] ids) {
		WidgetServiceThumbnail.refresh(context, false);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The base class still dispatches the system's update broadcast to onUpdate.
		super.onReceive(context, intent);
		String action = intent.getAction();
		if ((context.getPackageName() + ACTION_SECURITY).equals(action))
			WidgetServiceThumbnail.refresh(context, true);
		else if ((context.getPackageName() + ACTION_STATE).equals(action))
			draw(context, intent.getStringExtra("SID"), intent.getStringExtra("NAME"), intent.getBooleanExtra("SECU", false));
	}

	private void draw(Context context, String sid, String name, boolean securityOn) {
		RemoteViews views = new RemoteViews(context.getPackageName(), getLayout());
		views.setTextViewText(R.id.widget_name, name);
		if (etcCheck(context, sid, "")) {
			views.setTextViewText(R.id.widget_security, context.getString(R.string.this_service_is_not_available));
		} else {
			views.setTextViewText(R.id.widget_security, context.getString(securityOn ? R.string.security_mode_on : R.string.security_mode_off));
			Intent toggle = new Intent(context.getPackageName() + ACTION_SECURITY).setClass(context, getClass());
			views.setOnClickPendingIntent(R.id.widget_security, PendingIntent.getBroadcast(context, 0, toggle, PendingIntent.FLAG_UPDATE_CURRENT));
		}
		for (int[] shortcut : SHORTCUTS) {
			Intent open = new Intent().setComponent(new ComponentName(context, context.getString(R.string.activity_main)))
					.putExtra(MainActivity.ACTION_MODE, shortcut[1]).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			views.setOnClickPendingIntent(shortcut[0], PendingIntent.getActivity(context, shortcut[1], open, PendingIntent.FLAG_UPDATE_CURRENT));
		}
		AppWidgetManager manager = AppWidgetManager.getInstance(context);
		// Pushes the views to every placed instance of this provider class, so Widget4x1 and
		// Widget4x3 each redraw only their own widgets.
		manager.updateAppWidget(manager.getAppWidgetIds(new ComponentName(context, getClass())), views);
	}
}
