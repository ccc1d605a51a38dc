package com.isseiaoki.simplecropview.callback;

/**
 * Replacement for SimpleCropView's CropCallback.
 */
public interface CropCallback {
    void onSuccess(android.graphics.Bitmap cropped);

    void onError(Throwable e);
}
