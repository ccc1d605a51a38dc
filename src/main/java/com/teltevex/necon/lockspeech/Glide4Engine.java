/*
 * Lets the image picker draw each thumbnail or preview by handing its URI to Glide, which loads it
 * into the given view.
 */
package com.teltevex.necon.lockspeech;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.zhihu.matisse.engine.ImageEngine;

/**
 * Draws the picker's images with Glide 4.
 */
public class Glide4Engine implements ImageEngine {

	@Override
	public void loadImage(Context context, ImageView imageView, Uri uri) {
		Glide.with(context).load(uri).into(imageView);
	}
}
