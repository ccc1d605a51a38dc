package com.zhihu.matisse.engine;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

/**
 * Part of the Matisse replacement: draws a picked image.
 */
public interface ImageEngine {
    void loadImage(Context context, ImageView imageView, Uri uri);
}
