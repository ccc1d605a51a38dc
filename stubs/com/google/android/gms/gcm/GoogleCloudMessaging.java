package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

/**
 * Plain stand-in for Google's push client (GCM), which no registry serves and which works only
 * with Google's push servers: it names a push intent's type from its "message_type" extra, as
 * the real client does, and gives this install a push token of its own.
 */
public class GoogleCloudMessaging {
    public static final String MESSAGE_TYPE_MESSAGE = "gcm";
    public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";
    public static final String MESSAGE_TYPE_DELETED = "deleted_messages";

    private static GoogleCloudMessaging sInstance;

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        return sInstance == null ? (sInstance = new GoogleCloudMessaging()) : sInstance;
    }

    public String getMessageType(Intent intent) {
        String type = intent.getStringExtra("message_type");
        return type == null ? MESSAGE_TYPE_MESSAGE : type;
    }

    /** The push token for the sender ids; no push server stands behind it. */
    public String register(String... senderIds) {
        return "gcm-" + UUID.randomUUID();
    }
}
