/*
 * Extends the shared home screen with three additions: an emergency button that opens the dispatch
 * screen after a two-second hold, shortcut buttons chosen by whether the selected station is
 * virtual, and a countdown overlay shown while arming. init calls setVirtualStatus first because
 * the shortcut keys and the long-click setup both depend on mIsVirtual and mBuyerPackgeNm. Turning
 * security on starts the countdown through showArming. The ArcLoadingView listener updates the
 * cancel button and restores the normal view when the countdown ends. doAfterGetSecurityMode hides
 * the overlay on other mode reports. mNSOKMessage is chosen from the stored is_cust flag and
 * shared by the mode report and the completion handler.
 */
package com.teltevex.watchcop.main;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltevex.necon.util.MLog;
import com.teltevex.watchcop.MainActivity;
import com.teltevex.watchcop.R;
import com.teltevex.watchcop.athome.NSOKAthome;
import com.teltevex.watchcop.views.ArcLoadingView;
import com.teltevex.watchcop.views.NSOKToastPush;

public class MainHome extends com.teltevex.necon.main.MainHome {

	/**
	 * Marker shortcut key for the buyer app button. getShortcutsButtonIcon maps it to the customer
	 * icon and a label built from mBuyerNm.
	 */
	private static final String BTN_BUYER = "BTN_BUYER";
	/** How long the arming countdown runs, in milliseconds. */
	private static final int ARMING_TIME = 30000;

	private String mCustId;
	private String mSid;
	private String mBuyerNm;
	private String mBuyerPackgeNm;
	/**
	 * True when the selected station has a customer id but no sid. It fixes the shortcut set and
	 * disables long-press customization.
	 */
	protected boolean mIsVirtual;
	protected boolean mAddedCtrlCd;
	private ArcLoadingView mArcLoading;
	private String mNSOKMessage;
	private Button mSecurityCancelBtn;
	private TextView mSecurityCancelBtnTxt;
	private TextView mSecurityCancelDescTxt;
	private ImageView mArcLoadingBG;
	private Handler mDispatchHandler;
	/**
	 * The hold runnable clears this, so a release after a completed hold shows no hint toast. Each
	 * new press sets it again.
	 */
	private boolean mShowAlert = true;

	@Override
	protected void init() {
		super.init();
		setVirtualStatus();

		mDispatchHandler = new Handler();

		Button emergencyBtn = (Button) mLayoutView.findViewById(R.id.home_bottom_img);
		emergencyBtn.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						mShowAlert = true;
						// If the finger stays down for 2000 ms, the runnable opens the dispatch
						// screen. An ACTION_UP or ACTION_CANCEL before then removes the pending
						// runnable.
						mDispatchHandler.postDelayed(mDispatchRunnable, 2000);
						
						// 터치 효과음 및 진동
						mLayoutView.playSoundEffect(SoundEffectConstants.CLICK);
						app().vibrator().vibrate(100);
						break;

					case MotionEvent.ACTION_UP:							
						// Still true only when the hold ended before two seconds, so a short tap
						// gets the hint to hold the button.
						if (mShowAlert) {
							app().showToast(getContext(), R.string.emergency_button_hold);
						}					
						mDispatchHandler.removeCallbacks(mDispatchRunnable);
						break;

					case MotionEvent.ACTION_CANCEL:
						mDispatchHandler.removeCallbacks(mDispatchRunnable);
						break;
				}

				// Returning false leaves the event unconsumed, so the button's own touch handling
				// still runs.
				return false;
			}
		});

		String defKey1 = getString(R.string.ipcam);
		String defKey2 = getString(R.string.remote);
		String defKey3 = getString(R.string.sensor);

		// Virtual stations get fixed DVR, setting and station shortcuts instead of the stored
		// choices.
		if (mIsVirtual) {
			defKey1 = getString(R.string.dvr);
			defKey2 = getString(R.string.setting);
			defKey3 = getString(R.string.necon_station);
			
			// A package name that is empty or the literal text "null" means no buyer app, so the
			// station shortcut stays in place.
			if( !mBuyerPackgeNm.isEmpty() && !mBuyerPackgeNm.equals("null") ){
				defKey3 = BTN_BUYER;
			}			
		} else {
			// Uses the stored user choices, falling back to the camera, remote and sensor labels.
			defKey1 = app().prefs().get("HomeBtn1Key", defKey1);
			defKey2 = app().prefs().get("HomeBtn2Key", defKey2);
			defKey3 = app().prefs().get("HomeBtn3Key", defKey3);
		}

		getShortcutsButtonIcon(mHomeButton1, defKey1);
		getShortcutsButtonIcon(mHomeButton2, defKey2);
		getShortcutsButtonIcon(mHomeButton3, defKey3);

		// Long-press customization is wired only for real stations, because virtual shortcuts are
		// fixed.
		if (!mIsVirtual) {
			mHomeButton1.setOnLongClickListener(this);
			mHomeButton2.setOnLongClickListener(this);
			mHomeButton3.setOnLongClickListener(this);
		}

		mSecurityCancelBtn = (Button) mLayoutView.findViewById(R.id.home_btn_security_cancel);
		mSecurityCancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				app().send(app().neconJNI().setSecurityOFF(mUID));
			}
		});
		// Every countdown view starts hidden, and showArming reveals them together.
		mSecurityCancelBtn.setVisibility(View.INVISIBLE);

		mSecurityCancelBtnTxt = (TextView) mLayoutView.findViewById(R.id.home_btn_security_cancel_txt);
		mSecurityCancelBtnTxt.setVisibility(View.INVISIBLE);

		mSecurityCancelDescTxt = (TextView) mLayoutView.findViewById(R.id.home_btn_security_desc);
		mSecurityCancelDescTxt.setVisibility(View.INVISIBLE);

		mArcLoading = (ArcLoadingView) mLayoutView.findViewById(R.id.home_security_loading);
		mArcLoading.setOnProgressListener(new ArcLoadingView.OnProgressListener() {
			@Override
			public void onProgress(int progress) {
				// Shows whole seconds rounded up. Progress 29500 gives 29 + 1 = 30, and 999 gives
				// 0 + 1 = 1, so a non-negative progress never shows 0.
				mSecurityCancelBtn.setText(String.valueOf(progress / 1000 + 1));
				
				MLog.i("onProgress");
			}

			@Override
			public void onProgressCompleted() {
				// On completion the arming overlay is hidden, and the security state and warning
				// message come back with mNSOKMessage.
				mArcLoading.stop();
				
				mSecurityState.setVisibility(View.VISIBLE);				
				mArcLoadingBG.setVisibility(View.INVISIBLE);
				mSecurityCancelBtn.setVisibility(View.INVISIBLE);
				mSecurityCancelBtnTxt.setVisibility(View.INVISIBLE);				
				
				mWarningMsgLayout.setVisibility(View.VISIBLE);
				mSecurityCancelDescTxt.setVisibility(View.INVISIBLE);
				mWarningMsg.setText(mNSOKMessage);

				app().showToast(getContext(), "경계모드 설정이 완료 되었습니다.");
			}
		});

		mArcLoadingBG = (ImageView) mLayoutView.findViewById(R.id.home_security_loading_shadow);
		mArcLoadingBG.setVisibility(View.INVISIBLE);
	}

	/**
	 * Reads the selected station's identifiers from prefs. Each key is suffixed with the stored
	 * selection index, so index "2" reads latest_necon_sid2.
	 */
	private void setVirtualStatus() {
		String lastSelectedIdx = app().prefs().get("latest_necon_selected_idx");
		mCustId = app().prefs().get("latest_necon_router_cust_id" + lastSelectedIdx);
		mSid = app().prefs().get("latest_necon_sid" + lastSelectedIdx);
		mBuyerNm = app().prefs().get("latest_necon_router_buyer_name" + lastSelectedIdx);
		mBuyerPackgeNm = app().prefs().get("latest_necon_router_aos_package_name" + lastSelectedIdx);

		// For example, a customer id "C1" with an empty sid makes the station virtual. Any
		// non-empty customer id sets mAddedCtrlCd, whatever the sid.
		mIsVirtual = !mCustId.isEmpty() && mSid.isEmpty();
		mAddedCtrlCd = !mCustId.isEmpty();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private Runnable mDispatchRunnable = new Runnable() {
		@Override
		public void run() {
			mShowAlert = false;			
			// NSOKDispatchService extends AbstractActivity, so it is opened as a screen with
			// startActivity.
			startActivity(new Intent(getActivity(), NSOKDispatchService.class));			
		}
	};

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.nsok_menu_athome) {
			Context mContext = getActivity().getApplicationContext();
			Intent intent = new Intent(mContext, NSOKAthome.class);
			startActivity(intent);
		}

		// Returns false even when the at-home item was handled.
		return false;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 0 switches the hosting activity back to its first view. The cast requires
		// this fragment to sit in MainActivity.
		if (requestCode == 0) {
			MainActivity homeactivity = (MainActivity) getActivity();
			homeactivity.displayView(0);
		}
	}

	@Override
	protected void onDoorSensorOpenWhenSecurityON(String on_deviceName) {
		showOpendDoorList(on_deviceName);
		MLog.i("onDoorSensoropenWhen");
	}
	
	@Override
	protected void showOpendDoorListAlert(String on_deviceName){
		// Shows the opened door's name as a custom toast with the door icon.
		NSOKToastPush.show(getActivity(), R.drawable.c_notice_door, getString(R.string.alert), on_deviceName, "noti", "noti");
		MLog.i("showOpenDoorListAlert");
	}

	@Override
	protected void onSecurityGCM(Bundle bundle) {
		super.onSecurityGCM(bundle);
		MLog.i("onSecurityGCMs");
	}

	@Override
	protected void doAfterGetSecurityMode(int mode) {
		// MainNecon.setExtraStationWork stores is_cust_<sid>. The value "1" selects the message
		// saying emergency dispatch is available.
		if (app().prefs().get("is_cust_" + mSID).equals("1")) {
			mNSOKMessage = getString(R.string.watchnet_use_emergency_go);
		} else {
			mNSOKMessage = getString(R.string.watchnet_not_use_emergency_go);
		}

		// While the countdown runs it shows the message when it ends; security off (a cancel) ends it.
		if (mode == 1 && mArcLoadingBG.getVisibility() == View.VISIBLE)
			return;
		// Any other report, or mode 1 without the overlay showing, hides the countdown and shows
		// the message at once.
		showArming(false);
		mWarningMsg.setVisibility(View.VISIBLE);
		mWarningMsg.setText(mNSOKMessage);
	}

	@Override
	protected void doAfterSetSecurityMode(boolean on) {
		// Only switching on starts the countdown. Switching off leaves the view to
		// doAfterGetSecurityMode.
		if (on)
			showArming(true);
	}

	/**
	 * Shows the arming countdown with its cancel button in place of the security button and the
	 * warning, and starts it; or stops it and shows them again.
	 */
	private void showArming(boolean show) {
		int overlay = show ? View.VISIBLE : View.INVISIBLE;
		int normal = show ? View.INVISIBLE : View.VISIBLE;
		mSecurityState.setVisibility(normal);
		mWarningMsgLayout.setVisibility(normal);
		mArcLoadingBG.setVisibility(overlay);
		mSecurityCancelBtn.setVisibility(overlay);
		mSecurityCancelBtnTxt.setVisibility(overlay);
		mSecurityCancelDescTxt.setVisibility(overlay);
		// The countdown runs for ARMING_TIME, and its progress callbacks drive the cancel button's
		// number.
		if (show)
			mArcLoading.start(ARMING_TIME);
		else
			mArcLoading.stop();
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void getShortcutsButtonIcon(Button button, String defKey) {
		// Compares the key with localized labels in order, and the first match picks the top icon.
		// The home label and unknown keys keep the key as the text with no icon.
		Drawable drawble = null;
		String text = defKey;
		if (defKey.equals(getString(R.string.home))) {

		} else if (defKey.equals(getString(R.string.ipcam)) || defKey.equals(getString(R.string.neconcam))) {
			drawble = getResources().getDrawable(R.drawable.m_btn_camera);
		} else if (defKey.equals(getString(R.string.dvr))) {
			drawble = getResources().getDrawable(R.drawable.m_btn_dvr);
		} else if (defKey.equals(getString(R.string.remote))) {
			drawble = getResources().getDrawable(R.drawable.m_btn_remote);
		} else if (defKey.equals(getString(R.string.sensor))) {
			drawble = getResources().getDrawable(R.drawable.m_btn_sensor);
		} else if (defKey.equals(getString(R.string.lamp))) {
			drawble = getResources().getDrawable(R.drawable.m_btn_lemp);
		} else if (defKey.equals(getString(R.string.history))) {
			drawble = getResources().getDrawable(R.drawable.m_btn_history);
		} else if (defKey.equals(getString(R.string.schedule_action))) {
			drawble = getResources().getDrawable(R.drawable.m_btn_schedule);
		} else if (defKey.equals(getString(R.string.setting))) {
			drawble = getResources().getDrawable(R.drawable.m_btn_setting);
		} else if (defKey.equals(getString(R.string.necon_station))) {
			drawble = getResources().getDrawable(R.drawable.m_btn_lemp);
		} else if (defKey.equals(BTN_BUYER) || defKey.contains("앱")) {
			drawble = getResources().getDrawable(R.drawable.m_btn_cust);
			text = mBuyerNm + " 앱";
		}

		button.setText(text);
		// A null drawable clears any previous top icon.
		button.setCompoundDrawablesWithIntrinsicBounds(null, drawble, null, null);
	}

}
