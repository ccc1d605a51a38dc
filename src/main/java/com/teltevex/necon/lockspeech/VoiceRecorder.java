/*
 * Reads 16 kHz mono 16-bit PCM from the microphone on a background thread and reports each
 * utterance through Callback: onVoiceStart, then a run of onVoice chunks, then onVoiceEnd.
 * mLastVoiceHeard is the state shared between the loop and dismiss. A chunk above the amplitude
 * threshold opens or extends an utterance, and quiet chunks inside it are still forwarded until
 * the timeout or a dismiss closes it. start always calls stop first, so only one recorder and loop
 * exist at a time.
 */
package com.teltevex.necon.lockspeech;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

/**
 * Records the microphone and tells where speech begins and ends: a chunk louder than the
 * threshold starts an utterance, two seconds below it (or a dismiss) end it.
 */
public class VoiceRecorder {
	private static final int SAMPLE_RATE = 16000;
	private static final int AMPLITUDE_THRESHOLD = 1500;
	private static final long SPEECH_TIMEOUT_MILLIS = 2000;

	public interface Callback {
		void onVoiceStart();

		void onVoice(byte[] buffer, int size);

		void onVoiceEnd();
	}

	private final Callback mCallback;
	private AudioRecord mAudioRecord;
	private Thread mThread;
	private volatile boolean mInterrupt;
	/**
	 * Long.MAX_VALUE means that no utterance is open; any other value is the time of the last loud
	 * chunk.
	 */
	private long mLastVoiceHeard = Long.MAX_VALUE;

	public VoiceRecorder(Callback callback) {
		mCallback = callback;
	}

	public void start() {
		// Stopping first ends any open utterance and releases the previous AudioRecord before a
		// new one is built.
		stop();
		int size = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
		mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT,
				Math.max(size, 3200));
		mAudioRecord.startRecording();
		mInterrupt = false;
		// At least 3200 bytes, which is 100 ms of audio at 16000 samples a second times 2 bytes
		// per sample.
		final byte[] buffer = new byte[Math.max(size, 3200)];
		mThread = new Thread(new Runnable() {
			@Override
			public void run() {
				while (!mInterrupt) {
					int n = mAudioRecord.read(buffer, 0, buffer.length);
					long now = System.currentTimeMillis();
					if (n > 0 && isHearingVoice(buffer, n)) {
						// Only the first loud chunk after the sentinel fires onVoiceStart; later
						// loud chunks just move the timestamp forward.
						if (mLastVoiceHeard == Long.MAX_VALUE)
							mCallback.onVoiceStart();
						mCallback.onVoice(buffer, n);
						mLastVoiceHeard = now;
					} else if (mLastVoiceHeard != Long.MAX_VALUE) {
						// Quiet chunks inside an utterance are forwarded too, so pauses between
						// words reach the callback.
						if (n > 0)
							mCallback.onVoice(buffer, n);
						// Example: with the last loud chunk at t=10000, a quiet read at t=12001 is
						// more than 2000 ms later and ends the utterance.
						if (now - mLastVoiceHeard > SPEECH_TIMEOUT_MILLIS)
							end();
					}
				}
			}
		});
		mThread.start();
	}

	public void stop() {
		// The loop sees the flag only after its current read returns, and the callbacks run on
		// that loop thread.
		mInterrupt = true;
		dismiss();
		if (mAudioRecord != null) {
			mAudioRecord.stop();
			mAudioRecord.release();
			mAudioRecord = null;
		}
		mThread = null;
	}

	/**
	 * Ends the utterance being heard, if any.
	 */
	public void dismiss() {
		if (mLastVoiceHeard != Long.MAX_VALUE)
			end();
	}

	private void end() {
		mLastVoiceHeard = Long.MAX_VALUE;
		mCallback.onVoiceEnd();
	}

	public void setInterrupt(boolean interrupt) {
		mInterrupt = interrupt;
	}

	public int getSampleRate() {
		return SAMPLE_RATE;
	}

	/**
	 * Whether a 16-bit little-endian sample of the chunk is louder than the threshold.
	 */
	private static boolean isHearingVoice(byte[] buffer, int size) {
		for (int i = 0; i + 1 < size; i += 2) {
			// Joins the low byte with the high byte and casts to short to restore the sign; bytes
			// 0xDC, 0x05 give 1500, which is not above the threshold.
			int sample = (short) ((buffer[i] & 0xFF) | (buffer[i + 1] << 8));
			if (Math.abs(sample) > AMPLITUDE_THRESHOLD)
				return true;
		}
		return false;
	}
}
