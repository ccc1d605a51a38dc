package com.teltevex.necon.lockspeech;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Turns the voice lock screen on and off: while active, each time the screen goes off the lock
 * screen (LockSpeech) is started.
 */
public class LockScreen {
	private static LockScreen self;

	private Context mContext;
	private boolean mActive;

	private final BroadcastReceiver mScreenOffReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			showLockScreen();
		}
	};

	public static LockScreen getInstance() {
		return self == null ? (self = new LockScreen()) : self;
	}

	/**
	 * showNow starts the lock screen at once when it is active.
	 */
	public void init(Context context, boolean showNow) {
		mContext = context.getApplicationContext();
		if (showNow && mActive)
			showLockScreen();
	}

	public void active() {
		if (mActive)
			return;
		mContext.registerReceiver(mScreenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
		mActive = true;
	}

	public void deactivate() {
		if (!mActive)
			return;
		mContext.unregisterReceiver(mScreenOffReceiver);
		mActive = false;
	}

	private void showLockScreen() {
		Intent intent = new Intent(mContext, LockSpeech.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}
}
