/*
 * Lets the user crop a picture for the lock-screen background. onCreate loads the URI passed as
 * image_uri into the crop view with a 9:16 frame, and Done crops and saves the image to a new URI.
 * saveCallback stores that URI under a key tied to the selected SID and returns RESULT_OK. A
 * progress dialog is shown when loading and cropping start, and every callback except crop success
 * dismisses it.
 */
package com.teltevex.necon.setting;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.teltevex.necon.AbstractActivity;
import com.teltevex.necon.R;
import com.teltevex.necon.util.MLog;
import com.teltevex.necon.util.MToast;
import com.teltevex.necon.util.MideaStoreUtil;
import com.isseiaoki.simplecropview.CropImageView;
import com.isseiaoki.simplecropview.callback.CropCallback;
import com.isseiaoki.simplecropview.callback.LoadCallback;
import com.isseiaoki.simplecropview.callback.SaveCallback;

public class SettingLockScreenCropActivity extends AbstractActivity {
	
	// Views ///////////////////////////////////////////////////////////////////////////////////////////////////////////
	
	private RelativeLayout rl_Progress;
	private Button btn_Done;
	private CropImageView cropView;
	
	/**
	 * Read from necon_lock_selected_sid at creation and appended to the preference key that
	 * receives the saved image URI.
	 */
	private String mLockSelectedSID;
	
	// Activity Override Methods ///////////////////////////////////////////////////////////////////////////////////////
	
	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		setContentView( R.layout.activity_crop );
		
		mLockSelectedSID = app().prefs().get( "necon_lock_selected_sid" );
		
		rl_Progress = (RelativeLayout) findViewById( R.id.rl_progress );
		btn_Done = (Button) findViewById( R.id.btn_done );
		cropView = (CropImageView) findViewById( R.id.cropImageView );
		
		btn_Done.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick( View v ) {
				app().showProgressDialog( SettingLockScreenCropActivity.this, null, true );
				// The cropped bitmap is not used; the saved file's URI reaches saveCallback, which
				// ends the screen.
				cropView.startCrop( MideaStoreUtil.createNewUri( SettingLockScreenCropActivity.this ), cropCallback, saveCallback );
			}
		} );
		
		String image_uri = getIntent().getStringExtra( "image_uri" );
		
		// A null or empty extra only shows a toast and leaves the crop view empty; no result is
		// set.
		if ( !TextUtils.isEmpty( image_uri ) ) {
			app().showProgressDialog( SettingLockScreenCropActivity.this, null, true );
			
			MLog.d( "DEVLOG " + image_uri );
			
			Uri mUri = Uri.parse( image_uri );
			cropView.setCropMode( CropImageView.CropMode.RATIO_9_16 );
			cropView.startLoad( mUri, loadCallback );
			
		}
		else {
			MToast.show( SettingLockScreenCropActivity.this, "이미지 로드에 실패했습니다." );
		}
		
	}
	
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		
		// Lets this window appear over the lock screen and dismiss the keyguard.
		getWindow().addFlags( WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED );
	}
	
	private LoadCallback loadCallback = new LoadCallback() {
		@Override
		public void onSuccess() {
			
			app().dismissDialog();
			
		}
		
		@Override
		public void onError( Throwable e ) {
			app().dismissDialog();
			
			MToast.show( SettingLockScreenCropActivity.this, "이미지 로드에 실패했습니다." );
		}
	};
	
	private SaveCallback saveCallback = new SaveCallback() {
		@Override
		public void onSuccess( Uri outputUri ) {
			// For example, a selected SID of "A1" gives the key "necon_lock_bgA1".
			app().prefs().put( "necon_lock_bg" + mLockSelectedSID, outputUri.toString() );
			
			app().dismissDialog();
			
			// RESULT_OK is set only here; load, crop or save errors leave the screen open with the
			// dialog dismissed.
			setResult( RESULT_OK );
			finish();
		}
		
		@Override
		public void onError( Throwable e ) {
			app().dismissDialog();
		}
	};
	
	private CropCallback cropCallback = new CropCallback() {
		// Left empty, so the progress dialog stays up until saveCallback finishes.
		@Override
		public void onSuccess( Bitmap cropped ) {
		
		}
		
		@Override
		public void onError( Throwable e ) {
			app().dismissDialog();
		}
	};
}
