/*
 * Decides whether the picker may take a content URI: only items the content resolver types as
 * image/gif are checked, and any other type passes at once. For a GIF it reads the pixel size from
 * the stream header and the byte size from the provider's SIZE column. It returns null to accept,
 * or a message to reject.
 */
package com.teltevex.necon.lockspeech;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.database.Cursor;

import com.zhihu.matisse.filter.Filter;

import java.io.InputStream;

/**
 * Lets a GIF through only when it is at least minWidth x minHeight and at most maxSize bytes;
 * other images always pass.
 */
public class GifSizeFilter extends Filter {
	private final int mMinWidth;
	private final int mMinHeight;
	private final int mMaxSize;

	public GifSizeFilter(int minWidth, int minHeight, int maxSizeInBytes) {
		mMinWidth = minWidth;
		mMinHeight = minHeight;
		mMaxSize = maxSizeInBytes;
	}

	@Override
	public String filter(Context context, Uri uri) {
		// A null MIME type also fails this equality test, so an item of unknown type is accepted.
		if (!"image/gif".equals(context.getContentResolver().getType(uri)))
			return null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Only the bounds are decoded, so outWidth and outHeight are filled without allocating the
		// GIF's pixels.
		options.inJustDecodeBounds = true;
		long size = 0;
		try (InputStream in = context.getContentResolver().openInputStream(uri)) {
			BitmapFactory.decodeStream(in, null, options);
		} catch (Exception e) {
			// A stream that cannot be opened or read rejects the item, using the exception's
			// message as the reason.
			return e.getMessage();
		}
		try (Cursor c = context.getContentResolver().query(uri, new String[] { OpenableColumns.SIZE }, null, null, null)) {
			// With no cursor or no row, size stays 0 and passes the byte-size test, so only the
			// dimensions decide.
			if (c != null && c.moveToFirst())
				size = c.getLong(0);
		}
		if (options.outWidth < mMinWidth || options.outHeight < mMinHeight || size > mMaxSize)
			return "GIF: " + mMinWidth + "x" + mMinHeight + " or more, " + mMaxSize / Filter.K / Filter.K + "MB or less";
		return null;
	}
}
