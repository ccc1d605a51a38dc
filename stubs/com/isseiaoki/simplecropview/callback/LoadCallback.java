package com.isseiaoki.simplecropview.callback;

/**
 * Replacement for SimpleCropView's LoadCallback.
 */
public interface LoadCallback {
    void onSuccess();

    void onError(Throwable e);
}
