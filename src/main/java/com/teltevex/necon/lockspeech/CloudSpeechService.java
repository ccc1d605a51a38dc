/*
 * Collects one utterance's audio from a bound client and posts it for recognition. A client binds,
 * turns the binder into the service with from(), registers a listener, then calls startRecognizing
 * with the sample rate, recognize for each audio chunk, and finishRecognizing to send. The audio
 * buffer is shared by these calls and guarded by locking on it, and each transcript is handed to a
 * copy of the listener list.
 */
package com.teltevex.necon.lockspeech;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.teltevex.necon.ApplicationClass;
import com.teltevex.necon.R;
import com.teltevex.necon.util.MLog;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The bound speech recognizer of the lock screen: it collects one utterance's 16-bit PCM and
 * sends it to the cloud recognizer at the `speech_url` setting; the transcript goes to the
 * listeners as final.
 */
public class CloudSpeechService extends Service {

	public interface Listener {
		void onSpeechRecognized(String text, boolean isFinal);
	}

	private final List<Listener> mListeners = new ArrayList<Listener>();
	private final ByteArrayOutputStream mAudio = new ByteArrayOutputStream();
	private int mSampleRate;

	private final IBinder mBinder = new SpeechBinder();

	private class SpeechBinder extends Binder {
		CloudSpeechService getService() {
			return CloudSpeechService.this;
		}
	}

	/**
	 * Works only with the binder this service returns from onBind, because any other binder type
	 * fails the cast.
	 */
	public static CloudSpeechService from(IBinder binder) {
		return ((SpeechBinder) binder).getService();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	public void addListener(Listener listener) {
		mListeners.add(listener);
	}

	public void removeListener(Listener listener) {
		mListeners.remove(listener);
	}

	public void startRecognizing(int sampleRate) {
		// Stores the rate and resets the buffer under the same lock, so chunks from a previous
		// utterance are dropped.
		synchronized (mAudio) {
			mSampleRate = sampleRate;
			mAudio.reset();
		}
	}

	public void recognize(byte[] data, int size) {
		synchronized (mAudio) {
			// Only the first size bytes of data are kept, so a client can reuse a larger read
			// buffer.
			mAudio.write(data, 0, size);
		}
	}

	public void finishRecognizing() {
		final byte[] audio;
		synchronized (mAudio) {
			// The audio is copied out and the buffer cleared in one locked step, so chunks written
			// after this call belong to the next utterance.
			audio = mAudio.toByteArray();
			mAudio.reset();
		}
		// The rate goes in the query; for example, 16000 gives "?rate=16000" after the configured
		// URL.
		StringRequest request = new StringRequest(Request.Method.POST, getString(R.string.speech_url) + "?rate=" + mSampleRate,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							String text = new JSONObject(response).getString("transcript");
							// Iterates over a copy, so a listener can remove itself during the
							// callback without breaking the loop.
							for (Listener listener : new ArrayList<Listener>(mListeners))
								listener.onSpeechRecognized(text, true);
						} catch (Exception e) {
							MLog.e(e);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						MLog.w("speech not recognized", error.toString());
					}
				}) {
			@Override
			public String getBodyContentType() {
				// audio/l16 names raw 16-bit linear PCM, and the body is the collected bytes with
				// no header added.
				return "audio/l16";
			}

			@Override
			public byte[] getBody() throws AuthFailureError {
				return audio;
			}
		};
		((ApplicationClass) getApplication()).addToRequestQueue(request, "speech");
	}
}
