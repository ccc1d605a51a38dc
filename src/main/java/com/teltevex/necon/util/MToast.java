/*
 * Shows a message as a short toast.
 */
package com.teltevex.necon.util;

import android.content.Context;
import android.widget.Toast;

public class MToast {
	public static void show(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}
}
