package com.isseiaoki.simplecropview.callback;

/**
 * Replacement for SimpleCropView's SaveCallback.
 */
public interface SaveCallback {
    void onSuccess(android.net.Uri uri);

    void onError(Throwable e);
}
