/*
 * Shows a non-cancelable horizontal progress dialog that fills over a given number of
 * milliseconds, then dismisses it and calls the listener. onPreExecute builds the dialog on the UI
 * thread, doInBackground publishes progress about every 30 ms, and onPostExecute closes it; stop
 * ends the wait early and removeListener suppresses the final callback.
 */
package com.teltevex.necon.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

public class ProgressPopup extends AsyncTask<Void, Integer, Integer> {
	public interface IProgressPopup {
		public void onComplete();
	}
	private Context mContext;
	private String mTitle;
	private int mMillisecond;
	private ProgressDialog mDialog;
	private IProgressPopup mListener;
	private boolean mIsRunning;
	
	public ProgressPopup(Context context, String title, int millisecond, IProgressPopup listener){
		mContext = context;
		mTitle = title;
		mMillisecond = millisecond;
		mIsRunning = true;
		mListener = listener;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		mDialog = new ProgressDialog(mContext);	
		mDialog.setMessage(mTitle);
		mDialog.setProgressNumberFormat(null);
		mDialog.setIndeterminate(false);
		mDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mDialog.setCancelable(false);
		mDialog.setMax(1000);
		try{
			mDialog.show();
		} catch (Exception e) {
			mListener.onComplete();
		}
	}

	@Override
	protected Integer doInBackground(Void... params) {		
		long startTime = System.currentTimeMillis();
		int elapsed = 0;
		while(elapsed < mMillisecond && mIsRunning) {	
			try{
				Thread.sleep(30);
			} catch(Exception e){

			}
			// Progress is in thousandths to match setMax(1000): with mMillisecond 3000 and 1500 ms
			// elapsed it publishes 500. A duration of 0 skips the loop, so no division by zero
			// happens.
			publishProgress(elapsed * 1000 / mMillisecond);
			elapsed = (int)(System.currentTimeMillis() - startTime);
		}
		return 0;
	}

	public void stop() {
		mIsRunning = false;
	}
	
	public void removeListener() {
		mListener = null;
	}
	
	@Override
	protected void onProgressUpdate(Integer... values) {
		mDialog.setProgress(values[0]);
	}

	@Override
	protected void onPostExecute(Integer result) {
		try{
		    mDialog.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(mListener!=null)
			mListener.onComplete();
	}
}
