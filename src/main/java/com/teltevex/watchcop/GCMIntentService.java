package com.teltevex.watchcop;

import com.teltevex.necon.NotificationJobService;
import com.teltevex.watchcop.views.NSOKToastPush;

/**
 * Shared notification service; this subclass adds a project identifier and the security mode's
 * sound.
 */
public class GCMIntentService extends NotificationJobService {
	public static final String PROJECT_ID = "necon-watchcop";

	@Override
	protected void onSecurityModeChanged(String alert) {
		NSOKToastPush.playSecurityModeSound(this, alert);
	}
}
