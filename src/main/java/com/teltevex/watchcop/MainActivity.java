/*
 * Extends the shared main screen with a button pair that opens the external app linked to the
 * latest necon, or opens its link settings on a long press. Both init and onResume run bottomMenu.
 * It rebinds the button and image and reads the linked-device preference for latest_necon_sid.
 * Through showRegistButton and imageSetting it then either shows them with a matching label and
 * picture or hides them. onClick reads the same mExternalConnetAppName value to pick which package
 * to open.
 */
package com.teltevex.watchcop;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.teltevex.necon.setting.SettingNeconGuideExtraDeviceActivity;
import com.teltevex.necon.util.MLog;

public class MainActivity extends com.teltevex.necon.MainActivity implements View.OnClickListener, View.OnLongClickListener {	
	
	private String mExternalConnetAppName = "";
	private Button mRegistDispatch;
	private ImageView mRegistDispatchImage;
	
	@Override
	protected void init() {
		setContentView(R.layout.main);
		
		initDisplay();
		bottomMenu();
		
	}
	
	@Override
	protected boolean neconListCheck() {
		// True only when the latest necon's is_cust_ preference is "0" and the build is not DEBUG;
		// a missing preference throws here and is caught, leaving false.
		boolean check = false;
			
		try {
			String recentNeconSid = app().prefs().get("latest_necon_sid");
			String custType = app().prefs().get("is_cust_" + recentNeconSid);
			
			if(custType.equals("0")) {
				check = !com.teltevex.necon.ApplicationClass.DEBUG;
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		return check;
	}
	
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		
		switch (requestCode) {
			// Request code 0 returns the main content to view 0; other codes only reach super.
			case 0:
				displayView(0);
				break;
		}
	}


	
	@Override
	protected void onResume() {
		super.onResume();
		
		bottomMenu();
	}
	
	private void bottomMenu() {

		try{
			MLog.d("testcheck");
			mRegistDispatch = (Button) findViewById(R.id.main_regist_dispatch);
			mRegistDispatchImage = (ImageView) findViewById(R.id.main_regist_dispatch_img);
			mRegistDispatch.setOnClickListener(this);
			mRegistDispatchImage.setOnClickListener(this);
			mRegistDispatch.setOnLongClickListener(this);
			mRegistDispatchImage.setOnLongClickListener(this);
		
			// mExternalConnetAppName starts as the app's versionName and is replaced only when the
			// link preference matches one of the two supported device strings.
			PackageInfo packageInfo = getPackageManager(). getPackageInfo(getPackageName() ,0);
			int verCode = packageInfo.versionCode;
			mExternalConnetAppName = packageInfo.versionName;
			MLog.i(" verCode : " + verCode, " verName : " + mExternalConnetAppName);
		
			String neconExDevice = app().prefs().get(SettingNeconGuideExtraDeviceActivity.KEY_EXTER_DEVICE_LINK + app().prefs().get("latest_necon_sid"));
			MLog.i("==> neconExDevice : " + neconExDevice);
		
			// "0", an empty string and the disabled label all hide the button, and so does any
			// other unrecognised value.
			if(!neconExDevice.equals("0") && !neconExDevice.equals("") && !neconExDevice.equals(getString(R.string.extra_device_link_disable))) {
				if(neconExDevice.equals(getString(R.string.extra_device_giga_genie))) {
					setmExternalConnetAppName(getString(R.string.extra_device_giga_genie));
					showRegistButton(true);
				} else if(neconExDevice.equals(getString(R.string.extra_device_clova))) {
					setmExternalConnetAppName(getString(R.string.extra_device_clova));
					showRegistButton(true);
				} else {
					showRegistButton(false);
				}
			} else {
				showRegistButton(false);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	public void setmExternalConnetAppName(String name){
		mExternalConnetAppName = name;
	}
	
	/**
	 * Only a true call restyles the views; false hides both and leaves their last label and image
	 * in place.
	 */
	public void showRegistButton(boolean hasCustId) {
		
		if(hasCustId == true) {
			imageSetting();
		}
		
		int VISIBLE = (hasCustId == true) ? View.VISIBLE: View.GONE;
		
		mRegistDispatch.setVisibility(VISIBLE);
		mRegistDispatchImage.setVisibility(VISIBLE);
		
		
	}
	
	private void imageSetting(){

		MLog.d("testcheck");
		// All three branches share one background colour and differ only in text and image; an
		// unmatched name leaves the views as they were.
		if(mExternalConnetAppName.equals("bitcare")){

			mRegistDispatch.setBackgroundColor(Color.rgb(65,71,85));
			mRegistDispatch.setText("Invigo Health");


			mRegistDispatchImage.setImageResource(R.drawable.bitcare);

		}else if(mExternalConnetAppName.equals(getString(R.string.extra_device_giga_genie))){
			MLog.w("==> neconExDevice 100");

			mRegistDispatch.setBackgroundColor(Color.rgb(65,71,85));
			mRegistDispatch.setText(R.string.extra_device_giga_genie);

			mRegistDispatchImage.setImageResource(R.drawable.giga_genie);

		}else if(mExternalConnetAppName.equals(getString(R.string.extra_device_clova))) {
			MLog.w("==> neconExDevice 200");

			mRegistDispatch.setBackgroundColor(Color.rgb(65,71,85));
			mRegistDispatch.setText(R.string.extra_device_clova);

			mRegistDispatchImage.setImageResource(R.drawable.clova);

		}
	}
	

	
	@Override
	public void onClick(View v) {
		
		if(v == mRegistDispatch || v == mRegistDispatchImage){
			
			// The drawer is closed before launching, and the activity finishes only when one of
			// the three names matched.
			mMainLayout.closeDrawer(mDrawerMenu);
			
			if(mExternalConnetAppName.equals("bitcare")){
				app().OpenApp(this, "com.kt.gigagenie.mobile", "");
				finish();
			}
			else if(mExternalConnetAppName.equals(getString(R.string.extra_device_giga_genie))){
				app().OpenApp(this, "com.kt.gigagenie.mobile", "");
				finish();
			}else if(mExternalConnetAppName.equals(getString(R.string.extra_device_clova))){
				app().OpenApp(this, "com.naver.nozzle", "");
				finish();
			}
			
		}
		
	}

	@Override
	public boolean onLongClick(View v) {
		if(v == mRegistDispatch || v == mRegistDispatchImage){

			mMainLayout.closeDrawer(mDrawerMenu);
			// A long press opens the extra-device link settings; on return, onResume reruns
			// bottomMenu and picks up any changed link.
			Intent intent = new Intent(MainActivity.this, SettingNeconGuideExtraDeviceActivity.class);
			startActivity(intent);
			
		}
		
		// The long press is consumed, so the click handler does not also run on release.
		return true;
	}
	
}
