package com.zhihu.matisse;

import android.app.Activity;

/**
 * Small working replacement for the Matisse media picker, which no registry serves: it collects
 * the picker's settings from its chained calls and starts the app's own picker activity with
 * them (forResult2). The last settings stay readable through {@link #current()}.
 */
public final class Matisse {
    private static SelectionCreator sCurrent;
    final Activity mActivity;

    private Matisse(Activity activity) {
        mActivity = activity;
    }

    public static Matisse from(Activity activity) {
        return new Matisse(activity);
    }

    public SelectionCreator choose(java.util.Set<MimeType> types, boolean mediaTypeExclusive) {
        return sCurrent = new SelectionCreator(this);
    }

    /** The settings of the picker that was started last. */
    public static SelectionCreator current() {
        return sCurrent;
    }
}
