/*
 * Log methods that join their arguments with spaces and tag each line with the caller's file name.
 * Debug, info and verbose lines are written only when ApplicationClass.DEBUG is set. Warning and
 * error lines are always written.
 */
package com.teltevex.necon.util;

import android.util.Log;

import com.teltevex.necon.ApplicationClass;

/**
 * Logging wrapper: the parts are joined with spaces and tagged with the calling class.
 */
public class MLog {
	private static final String TAG = "NECON";

	public static void d(Object... parts) {
		if (ApplicationClass.DEBUG) Log.d(tag(), join(parts));
	}

	public static void e(Object... parts) {
		Log.e(tag(), join(parts));
	}

	public static void i(Object... parts) {
		if (ApplicationClass.DEBUG) Log.i(tag(), join(parts));
	}

	public static void v(Object... parts) {
		if (ApplicationClass.DEBUG) Log.v(tag(), join(parts));
	}

	public static void w(Object... parts) {
		Log.w(tag(), join(parts));
	}

	private static String join(Object... parts) {
		StringBuilder sb = new StringBuilder();
		for (Object part : parts) {
			// Adds a space only between parts; a null part is appended as "null".
			if (sb.length() > 0) sb.append(' ');
			sb.append(part);
		}
		return sb.toString();
	}

	private static String tag() {
		StackTraceElement[] stack = new Throwable().getStackTrace();
		// stack[0] is tag(), stack[1] is the MLog method and stack[2] is its caller, so a call
		// from Foo.java gives the tag "NECON:Foo.java".
		return stack.length > 2 ? TAG + ":" + stack[2].getFileName() : TAG;
	}
}
