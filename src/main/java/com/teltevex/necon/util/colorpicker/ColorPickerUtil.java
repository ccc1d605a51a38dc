package com.teltevex.necon.util.colorpicker;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * Reads the colour of an image view at a point of the view.
 */
public class ColorPickerUtil {

	/**
	 * The colour of the view's image at (x, y), with the image stretched over the view; black
	 * outside it.
	 */
	public static int findColor(ImageView view, int x, int y) {
		Drawable drawable = view.getDrawable();
		if (!(drawable instanceof BitmapDrawable) || view.getWidth() <= 0 || view.getHeight() <= 0 || x < 0 || y < 0 || x >= view.getWidth() || y >= view.getHeight())
			return Color.BLACK;
		Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
		return bitmap.getPixel(x * bitmap.getWidth() / view.getWidth(), y * bitmap.getHeight() / view.getHeight());
	}
}
