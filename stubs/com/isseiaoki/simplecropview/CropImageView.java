/*
 * Loads and crops synchronously, calling every callback before the method returns, unlike
 * SimpleCropView, which does this work in the background.
 */
package com.isseiaoki.simplecropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.isseiaoki.simplecropview.callback.CropCallback;
import com.isseiaoki.simplecropview.callback.LoadCallback;
import com.isseiaoki.simplecropview.callback.SaveCallback;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Replacement for SimpleCropView, which no registry serves: it shows the image of a URI and crops
 * the largest centred frame of the crop mode's ratio, saved as a JPEG to the URI given.
 */
public class CropImageView extends ImageView {
    public enum CropMode {
        /**
         * SimpleCropView offers more crop modes, such as SQUARE and FREE; only this one exists
         * here.
         */
        RATIO_9_16(9, 16);

        final int w, h;

        CropMode(int w, int h) {
            this.w = w;
            this.h = h;
        }
    }

    private CropMode mCropMode = CropMode.RATIO_9_16;
    private Bitmap mBitmap;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCropMode(CropMode mode) {
        mCropMode = mode;
    }

    public void startLoad(Uri uri, LoadCallback callback) {
        try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
            mBitmap = BitmapFactory.decodeStream(in);
            setImageBitmap(mBitmap);
            callback.onSuccess();
        } catch (Exception e) {
            callback.onError(e);
        }
    }

    public void startCrop(Uri saveUri, CropCallback cropCallback, SaveCallback saveCallback) {
        Bitmap cropped;
        try {
            int w = Math.min(mBitmap.getWidth(), mBitmap.getHeight() * mCropMode.w / mCropMode.h);
            int h = w * mCropMode.h / mCropMode.w;
            cropped = Bitmap.createBitmap(mBitmap, (mBitmap.getWidth() - w) / 2, (mBitmap.getHeight() - h) / 2, w, h);
            cropCallback.onSuccess(cropped);
        } catch (Exception e) {
            cropCallback.onError(e);
            return;
        }
        try (OutputStream out = getContext().getContentResolver().openOutputStream(saveUri)) {
            cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
            saveCallback.onSuccess(saveUri);
        } catch (Exception e) {
            saveCallback.onError(e);
        }
    }
}
