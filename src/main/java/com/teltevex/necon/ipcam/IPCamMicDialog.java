/*
 * Shows a full-screen dialog that streams the phone microphone to a camera over TCP while the
 * dialog is visible. onStart mutes five audio streams and starts an IPCamTalkConnector thread, and
 * onStop asks the thread to stop and unmutes them. The thread connects to mIP:mPort, records 8 kHz
 * mono 16-bit PCM, encodes each read with CMG711 and writes fixed-size packets until asked to stop
 * or a write fails. Model "1" also gets start/stop commands and a header on each packet. When the
 * thread ends it dismisses the dialog, and both Cancel and Back notify IIPCamMicListener.
 */
package com.teltevex.necon.ipcam;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;

import com.teltevex.necon.R;
import com.teltevex.necon.util.MLog;
import com.encoder.util.CMG711;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Arrays;

public class IPCamMicDialog extends Dialog implements View.OnClickListener {

	private Context mContext;
	/**
	 * When false, Back is ignored entirely: there is no callback and no dismiss.
	 */
	private boolean mBackPress = true;
	private String mIP, mCamModel;
	private IIPCamMicListener mCancelCallback = null;
	private Button mCancel;
	private ImageView mImage1;
	private int mPort;
	private IPCamTalkConnector mIPCamConnector;


	/**
	 * This constructor leaves mCamModel null, which camSelect treats as "1" unless setCamModel is
	 * called before the dialog starts.
	 */
	public IPCamMicDialog(Context context, String ip, int port) {
		super(context);
		mContext = context;
		mIP = ip;
		mPort = port;
		init();
	}
	public IPCamMicDialog(Context context, String ip, int port, String camModel) {
		super(context);
		mContext = context;
		mIP = ip;
		mPort = port;
		mCamModel = camModel;
		init();
	}

	public IPCamMicDialog setOnClickCancel(IIPCamMicListener listener) {
		this.mCancelCallback = listener;
		return this;
	}
	
	public void init() {
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ipcam_mic_dialog);

		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.width = ViewGroup.LayoutParams.MATCH_PARENT;  // 팝업창 가로크기
		lp.height = ViewGroup.LayoutParams.MATCH_PARENT; // 팝업창 세로크기
		getWindow().setAttributes(lp);

		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		
		mCancel = (Button)findViewById(R.id.ipcam_mic_dialog_cancel);
		mCancel.setOnClickListener(this);
		
		mImage1 = (ImageView)findViewById(R.id.ipcam_mic_dialog_img1);
		Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.fade_in_out_reverse);		
		mImage1.startAnimation(anim);
	}
	@Override
	public void onBackPressed() {

		// Back notifies before dismissing, whereas Cancel dismisses first and notifies afterwards.
		if (mBackPress) {
			if (mCancelCallback != null) {
				mCancelCallback.onClickCancel();
			}
			super.onBackPressed();
		}
	}
	
	public IPCamMicDialog setBackPress(boolean backPress) {
		this.mBackPress = backPress;
		return this;
	}
	
	public IPCamMicDialog setCamModel(String camModel) {
		this.mCamModel = camModel;
		return this;
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Each start creates a fresh connector thread, because a finished Thread cannot be started
		// again.
		startTalk(mCamModel);
	}
	
	@Override
	protected void onStop() {
		stopTalk();
		super.onStop();
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.ipcam_mic_dialog_cancel:
				IPCamMicDialog.this.dismiss();
				if (mCancelCallback != null) {
					mCancelCallback.onClickCancel();
				}
			break;
		}
	}
	
	
	public interface IIPCamMicListener {
		public void onClickCancel();
	}
	
	private void startTalk(String camModel) {
		// The same five streams are unmuted in stopTalk; the two lists must stay in step or a
		// stream stays muted.
		AudioManager mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
		mAudioManager.setStreamMute(AudioManager.STREAM_SYSTEM, true);
		mAudioManager.setStreamMute(AudioManager.STREAM_RING, true);
		mAudioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
		mAudioManager.setStreamMute(AudioManager.STREAM_ALARM, true);
		mAudioManager.setStreamMute(AudioManager.STREAM_NOTIFICATION, true);
		
		mIPCamConnector = new IPCamTalkConnector();
		mIPCamConnector.camSelect(camModel);
		mIPCamConnector.start();
	}
	
	private void stopTalk() {
		
		// disconnect only clears a flag; the thread finishes its current read or write, then sends
		// the stop command and closes on its own.
		if(mIPCamConnector != null)
			mIPCamConnector.disconnect();
		
		mIPCamConnector = null;
		
		AudioManager mAudioManager = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
		mAudioManager.setStreamMute(AudioManager.STREAM_SYSTEM, false);
		mAudioManager.setStreamMute(AudioManager.STREAM_RING, false);
		mAudioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
		mAudioManager.setStreamMute(AudioManager.STREAM_ALARM, false);
		mAudioManager.setStreamMute(AudioManager.STREAM_NOTIFICATION, false);
	}
	
	private class IPCamTalkConnector extends Thread {
		
		/**
		 * 1280 input bytes are 640 16-bit samples, 80 ms at 8000 Hz; the 640-byte output holds one
		 * byte per sample.
		 */
		private static final int SAMPLE_RATE = 8000;
		private static final int BUFFER_IN_SIZE = 1280;
		private static final int BUFFER_OUT_SIZE = 640;
		
		private Socket socket;
		private AudioRecord mRecorder;
		private OutputStream outputStream;
		// Set at creation, so a disconnect that comes while the thread still connects holds.
		private volatile boolean isStream = true;
		/**
		 * Offset of the audio in each packet: 84 leaves room for model "1"'s header block, 0 for
		 * the others.
		 */
		private int BUFFER_POSITION = 0;
		private String mCamModel = "";
		
		/**
		 * Both commands are 20 bytes and are sent zero-padded to BUFFER_POSITION bytes.
		 */
		private final byte[] START_COMMAND = {
			(byte)0x20, 0x00, 0x00, 0x00, (byte)0x54, 0x00, 0x00, 0x00,
			(byte)0x12, 0x00, 0x00, 0x00, 0x01, 0x00, 0x00, 0x00,
			0x00, 0x00, 0x00, 0x00
		};
		private final byte[] STOP_COMMAND = {
			(byte)0x20, 0x00, 0x00, 0x00, (byte)0x54, 0x00, 0x00, 0x00,
			(byte)0x12, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
			0x00, 0x00, 0x00, 0x00			
		};
		/**
		 * Copied into the first 20 bytes of every model "1" packet; bytes 20 to 83 stay zero.
		 */
		private final byte[] HEADER = {
			(byte)0x20, 0x00, 0x00, 0x00, (byte)0xd4, 0x02, 0x00, 0x00,
			0x11, 0x00, 0x00, 0x00, (byte)0x20, 0x00, 0x00, 0x00,
			0x00, 0x00, 0x00, 0x00
		};
		
		private byte[] bufferInG711 = new byte[BUFFER_IN_SIZE];
		private byte[] bufferOutG711 = new byte[BUFFER_OUT_SIZE];
		private long[] bufferLenOutG711 = new long[1];
		
		public IPCamTalkConnector() {
			this.mRecorder = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, BUFFER_IN_SIZE);
		}
		
		public void camSelect(String _model){
			// A null or empty model falls back to "1".
			if(_model == null || _model.equals(""))		// none "" case
				mCamModel = "1";
			else
				mCamModel = _model;

			// model "1" needs a header in front of the data, others send raw audio
			if (mCamModel.equals("1")) BUFFER_POSITION = 84;
			else BUFFER_POSITION = 0;
		}
		
		private void disconnect() {
			this.isStream = false;
		}
		
		public void run() {
			
			try {
				socket = new Socket();
				// Binding to null picks a free local port; connect gives up after 3000 ms, and a
				// failure jumps to the finally block.
				socket.bind(null);
				
				MLog.i("MIC START - IP:" + mIP, "PORT:" + mPort);
				socket.connect(new InetSocketAddress(mIP, mPort), 3000);
				outputStream = socket.getOutputStream();
				
				// Start Talk
				if (mCamModel.equals("1")) {
					byte[] send = new byte[BUFFER_POSITION];
					System.arraycopy(START_COMMAND, 0, send, 0, 20);
					outputStream.write(send);
				}
				
				mRecorder.startRecording();

				byte[] dataSend = null;
				if (mCamModel.equals("1")) {
					// Model "1" packets are 84 + 640 = 724 bytes, while other models send 640
					// bytes of audio only.
					dataSend = new byte[BUFFER_POSITION+BUFFER_OUT_SIZE];
					System.arraycopy(HEADER, 0, dataSend, 0, 20);
					
				} else dataSend = new byte[BUFFER_OUT_SIZE];
				
				CMG711 mG711 = new CMG711();

				int cnt = 0;
				while(this.isStream) {
					cnt = mRecorder.read(bufferInG711, 0, BUFFER_IN_SIZE);
					// A zero or negative read (no data or an error code) is skipped, and the loop
					// keeps polling until the flag is cleared.
					if(cnt <= 0 ) continue;
					
					// Zeroing first means a short read leaves silence bytes after the encoded
					// ones, since all 640 bytes are always sent.
					Arrays.fill(bufferOutG711, (byte)0);
					mG711.encode(bufferInG711, 0, cnt, bufferOutG711);
					System.arraycopy(bufferOutG711, 0, dataSend, BUFFER_POSITION, BUFFER_OUT_SIZE);
						
					try {
						outputStream.write(dataSend);
						MLog.i("Mic Start !! run() outputStream.write");
						outputStream.flush();        
					
					} catch(Exception e) {
					    e.printStackTrace();
					    MLog.i("Mic run error");
					    break;
					}
				}   
			} catch (Exception e) {
				e.printStackTrace();
				MLog.i("Mic run error" + e);
			} finally {

				// The stop steps share one catch, so if connect failed and outputStream is still
				// null they are all skipped; release sits outside so the recorder is freed in
				// every case.
				try {
					// Stop Talk
					if (mCamModel.equals("1")) {
						byte[] send = new byte[BUFFER_POSITION];
						System.arraycopy(STOP_COMMAND, 0, send, 0, 20);
						outputStream.write(send);
					}
					this.mRecorder.stop();
					outputStream.close();
					socket.close();
					outputStream = null;
					socket = null;
				} catch (Exception e) {}
				this.mRecorder.release();
			}
			
			// Closes the dialog whenever the thread ends, including after a failed connect or
			// write, which in turn runs onStop and unmutes the streams.
			IPCamMicDialog.this.dismiss();
		}
	}
}
