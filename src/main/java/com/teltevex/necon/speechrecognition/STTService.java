/*
 * Keeps a speech recognizer listening in a loop from a started service. onStartCommand creates the
 * recognizer once and calls listen(). Each onResults or onError starts the next listen(), so
 * recognition runs until onDestroy clears mRecognizer. A result that begins with the stored name
 * for the latest station opens STTActivity and passes it the words after that name.
 */
package com.teltevex.necon.speechrecognition;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import com.teltevex.necon.R;
import com.teltevex.necon.util.Prefs;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Auto speech mode: listens in the background, and when a phrase starts with the station's speech
 * name, opens the voice command screen with the rest of the phrase.
 */
public class STTService extends Service implements RecognitionListener {
	/** Pref key prefix, plus the station id: the name the station answers to. */
	public static final String KEY_SPEECH_NAME = "speech_name_";

	/**
	 * Null until a start intent carries ACTION_SERVICE_START, and null again after onDestroy;
	 * onError only restarts listening while it is set.
	 */
	private SpeechRecognizer mRecognizer;

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported, so the service runs only through startService.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// All of these conditions must hold, so a repeated start command does not create a second
		// recognizer. A START_STICKY restart brings a null intent, and listening does not resume
		// until a start arrives with the flag.
		if (intent != null && intent.getBooleanExtra("ACTION_SERVICE_START", false) && mRecognizer == null
				&& SpeechRecognizer.isRecognitionAvailable(this)) {
			mRecognizer = SpeechRecognizer.createSpeechRecognizer(this);
			mRecognizer.setRecognitionListener(this);
			listen();
		}
		return START_STICKY;
	}

	private void listen() {
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		// Recognizes in the device's default locale, so the spoken name has to match the way that
		// locale writes it.
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault().toString());
		mRecognizer.startListening(intent);
	}

	@Override
	public void onResults(Bundle results) {
		String sid = Prefs.getInstance().get("latest_necon_sid");
		// Falls back to the app's string resource when no name is stored for this station id.
		String name = Prefs.getInstance().get(KEY_SPEECH_NAME + sid, getString(R.string.necon_speech_recognition));
		ArrayList<String> heard = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
		if (heard != null) {
			for (String phrase : heard) {
				// The match is case-sensitive and uses only the first phrase that starts with the
				// name. With name "necon" and phrase "necon lights on", SPEECH is "lights on".
				if (phrase.startsWith(name)) {
					Intent intent = new Intent().setComponent(new ComponentName(this, "com.teltevex.necon.speechrecognition.STTActivity"));
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// FLAG_ACTIVITY_NEW_TASK is needed here because a service has no task of its
					// own to start an activity in.
					intent.putExtra("FRAGMENT_NUM", -1);
					intent.putExtra("KEYWORD", true);
					intent.putExtra("SPEECH", phrase.substring(name.length()).trim());
					startActivity(intent);
					break;
				}
			}
		}
		// Restarts listening whether or not anything matched, which keeps the loop going.
		listen();
	}

	@Override
	public void onError(int error) {
		if (mRecognizer != null)
			listen();
	}

	@Override
	public void onDestroy() {
		if (mRecognizer != null) {
			// destroy() releases the recognizer. Setting the field to null afterwards stops a late
			// onError from starting another listen().
			mRecognizer.destroy();
			mRecognizer = null;
		}
		super.onDestroy();
	}

	@Override
	public void onReadyForSpeech(Bundle params) {
	}

	@Override
	public void onBeginningOfSpeech() {
	}

	@Override
	public void onRmsChanged(float rmsdB) {
	}

	@Override
	public void onBufferReceived(byte[] buffer) {
	}

	@Override
	public void onEndOfSpeech() {
	}

	@Override
	public void onPartialResults(Bundle partialResults) {
	}

	@Override
	public void onEvent(int eventType, Bundle params) {
	}
}
