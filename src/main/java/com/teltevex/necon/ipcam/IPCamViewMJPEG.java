package com.teltevex.necon.ipcam;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.teltevex.necon.util.MLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The live picture of a camera's MJPEG stream: each JPEG of the stream is shown as it comes, in
 * the frame that takes the zoom gestures.
 */
public class IPCamViewMJPEG extends Fragment {
	private VHScrollView mScrollView;
	private ImageView mImage;
	private volatile boolean mPlaying;

	public static IPCamViewMJPEG newInstance(String url) {
		IPCamViewMJPEG fragment = new IPCamViewMJPEG();
		Bundle args = new Bundle();
		args.putString("URL", url);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mScrollView = new VHScrollView(getActivity());
		mImage = new ImageView(getActivity());
		mImage.setScaleType(ImageView.ScaleType.FIT_XY);
		mScrollView.addView(mImage, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		return mScrollView;
	}

	@Override
	public void onResume() {
		super.onResume();
		mPlaying = true;
		final String url = getArguments().getString("URL");
		new Thread(new Runnable() {
			@Override
			public void run() {
				play(url);
			}
		}).start();
	}

	@Override
	public void onPause() {
		mPlaying = false;
		super.onPause();
	}

	/**
	 * Reads the stream and shows every picture of it.
	 */
	private void play(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			InputStream in = conn.getInputStream();
			Bitmap next;
			while (mPlaying && (next = nextFrame(in)) != null) {
				final Bitmap frame = next;
				mImage.post(new Runnable() {
					@Override
					public void run() {
						mImage.setImageBitmap(frame);
					}
				});
			}
		} catch (Exception e) {
			MLog.w("MJPEG stream ended", e.toString());
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}

	/**
	 * The stream's next picture, from its JPEG start (FF D8) to its end (FF D9); null at the
	 * stream's end.
	 */
	public static Bitmap nextFrame(InputStream in) throws IOException {
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		int last = 0, b;
		boolean inFrame = false;
		while ((b = in.read()) >= 0) {
			if (last == 0xFF && b == 0xD8) {
				jpeg.reset();
				jpeg.write(0xFF);
				inFrame = true;
			}
			if (inFrame)
				jpeg.write(b);
			if (inFrame && last == 0xFF && b == 0xD9)
				return BitmapFactory.decodeByteArray(jpeg.toByteArray(), 0, jpeg.size());
			last = b;
		}
		return null;
	}

	public VHScrollView getVHScrollView() {
		return mScrollView;
	}

	/**
	 * Shows the picture moved and scaled by the matrix.
	 */
	public void setDisplayChange(Matrix matrix) {
		float[] v = new float[9];
		matrix.getValues(v);
		mImage.setPivotX(0);
		mImage.setPivotY(0);
		mImage.setScaleX(v[Matrix.MSCALE_X]);
		mImage.setScaleY(v[Matrix.MSCALE_Y]);
		mImage.setTranslationX(v[Matrix.MTRANS_X]);
		mImage.setTranslationY(v[Matrix.MTRANS_Y]);
	}

	/**
	 * Sizes the picture for the orientation: the whole screen or the portrait area.
	 */
	public void setDisplayChange(int orientation, int w, int h) {
		if (w > 0 && h > 0) {
			ViewGroup.LayoutParams params = mScrollView.getLayoutParams();
			params.width = w;
			params.height = h;
			mScrollView.setLayoutParams(params);
		}
	}
}
