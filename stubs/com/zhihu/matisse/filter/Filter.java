package com.zhihu.matisse.filter;

import android.content.Context;
import android.net.Uri;

/**
 * Part of the Matisse replacement: a rule that a picked item must pass.
 */
public abstract class Filter {
    public static final int K = 1024;

    /** Null when the item passes, else why it does not. */
    public abstract String filter(Context context, Uri uri);
}
