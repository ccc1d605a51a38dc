package com.teltevex.watchcop;

import com.teltevex.necon.NotificationJobService;

/**
 * Shared notification service; this subclass only adds a project identifier.
 */
public class GCMIntentService extends NotificationJobService {
	public static final String PROJECT_ID = "necon-watchcop";
}
