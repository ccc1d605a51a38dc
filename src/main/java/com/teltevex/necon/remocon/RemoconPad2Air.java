/*
 * Air conditioner remote screen that keeps temperature, fan speed, swing and mode in fields, shows
 * them in a check box and image panel, and turns each button press into a command string for
 * onClickRemoconButton. onCreateView loads the last saved state from Prefs, builds the views and
 * wires the BUTTONS ids to onClickRemoconAirButton. That handler changes one field, saves it,
 * redraws through updateDisplay and then sends the command. setDataUpdateDisplay lets outside code
 * push a new state into the same fields and redraw. setPannel dims or enables the controls from
 * the power flag.
 */
package com.teltevex.necon.remocon;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.teltevex.necon.R;
import com.teltevex.necon.util.MLog;
import com.teltevex.necon.util.Prefs;
import com.teltevex.necon.util.Utils;

import java.util.ArrayList;

public class RemoconPad2Air extends RemoconPad {
	// 에어컨 리모콘
	// index 와 값 일치시켜야함. 잘 보고 인덱스 바꿔야 됨.
	public static String[] WIND_POWER = { "AUTO", "SMALL", "MEDIUM", "LARGE" };
	/**
	 * The command string is built by index into these arrays, so each array must line up with the
	 * value range its field cycles through: 0..1 for direction here.
	 */
	public static String[] WIND_DIRECTION = { "STOP", "UPDOWN" };
	/**
	 * Indexes 0..3 also pick the check box from mCBS, in the order heat, dry, cool, fan, so
	 * WIND_MODE and mCBS must keep the same order.
	 */
	public static String[] WIND_MODE = { "HITTER", "DEHUMIDIFY", "COOL", "WIND" };

	// ==========================================================================
	// Fields
	// ==========================================================================
	private LinearLayout mInfoPannel;
	private ImageView mWindPowView, mWindDirectionView;

	private CheckBox mHeatCB, mDryCB, mCoolCB, mFanCB;
	private TextView mTempText;
	private Button mTempUp, mTempDown, mSwing, mMode, mWind;
	/**
	 * mTemp is kept between 18 and 30 by the up and down buttons. The other three fields index the
	 * WIND_* arrays, WIND_POWER_ID and mCBS.
	 */
	private int mTemp, mWindPower, mWindDirection, mWindMode;
	private boolean mPower;
	/**
	 * Holds the four mode check boxes in WIND_MODE order, so updateDisplay can check one by index.
	 */
	private ArrayList<CheckBox> mCBS;
	/**
	 * Suffix added to every Prefs key so each remote keeps its own saved state.
	 */
	private String mAdditionKey;

	public void setPower(boolean p) {
		mPower = p;
	}

	public void setTemp(int temp) {
		mTemp = temp;
	}

	public void setWindPower(int wp) {
		mWindPower = wp;
	}

	public void setWindDirection(int wd) {
		mWindDirection = wd;
	}

	public void setWindMode(int wm) {
		mWindMode = wm;
	}

	/**
	 * Uses the views and mCBS, so it must only be called after onCreateView has run. Values
	 * outside the array ranges would throw in updateDisplay.
	 */
	public void setDataUpdateDisplay(int temp, int wp, int wd, int wm) {
		// EVENT 외부 장치가 Remocon 상태를 변경
		// ACTION 내부 UI 창 변경
		mTemp = temp;
		mWindPower = wp;
		mWindDirection = wd;
		mWindMode = wm;
		updateDisplay();
	}

	// ==========================================================================
	// Constructor and OnCreate
	// ==========================================================================
	public static RemoconPad2Air newInstance(int reId, String rName, int rdId) {
		RemoconPad2Air fragment = new RemoconPad2Air();
		Bundle args = new Bundle();
		args.putInt("RID", reId);
		args.putString("NAME", rName);
		args.putInt("RDID", rdId);		
		fragment.setArguments(args);
		return fragment;
	}
	
	public static RemoconPad2Air newInstance(int reId, String rName, int rdId, String sId) {
		RemoconPad2Air fragment = new RemoconPad2Air();
		Bundle args = new Bundle();
		args.putInt("RID", reId);
		args.putString("NAME", rName);
		args.putInt("RDID", rdId);
		args.putString("SID", sId);
		fragment.setArguments(args);
		return fragment;
	}

	// 각 리모콘에서 눌리게될 리소스들을 정의
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// These ids are the ones onCreateView wires to onClickRemoconAirButton.
		BUTTONS = new int[] { 
				R.id.remocon_air_power, R.id.remocon_air_mode, R.id.remocon_air_swing,
				R.id.remocon_air_temp_down,R.id.remocon_air_temp_up, R.id.remocon_air_wind };
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Power is not saved, so each new view starts with the panel dimmed and the controls
		// disabled.
		mPower = false;
		// Built from the parent's mUID, mSID and mRname, which must be non-null by now, or concat
		// throws.
		mAdditionKey = mUID.concat(mSID).concat(mRname);
		// The defaults apply when nothing has been saved: 24 degrees, fan AUTO, swing STOP and
		// mode 2, which is COOL.
		mTemp = Prefs.getInstance().get(getString(R.string.pref_remocon_air_temp).concat(mAdditionKey), 24);
		mWindPower = Prefs.getInstance().get(getString(R.string.pref_remocon_air_wind_pow).concat(mAdditionKey), 0);
		mWindDirection = Prefs.getInstance().get(getString(R.string.pref_remocon_air_wind_dir).concat(mAdditionKey), 0);
		mWindMode = Prefs.getInstance().get(getString(R.string.pref_remocon_air_mode).concat(mAdditionKey), 2);

		mRootView = inflater.inflate(R.layout.remocon_buttons, container, false);
		mScrollView = (ScrollView) mRootView.findViewById(R.id.remocon_buttons_scrollview);
		// The air layout is inflated into the shared scroll view, so the later findViewById calls
		// on mRootView also find its views.
		mButtons = (LinearLayout) inflater.inflate(R.layout.remocon_2_air,mScrollView, false);
		mScrollView.addView(mButtons);
		
		mHeatCB = (CheckBox) mRootView.findViewById(R.id.remocon_air_heat_cb);
		mDryCB = (CheckBox) mRootView.findViewById(R.id.remocon_air_dry_cb);
		mCoolCB = (CheckBox) mRootView.findViewById(R.id.remocon_air_cool_cb);
		mFanCB = (CheckBox) mRootView.findViewById(R.id.remocon_air_fan_cb);
		mTempText = (TextView) mRootView.findViewById(R.id.remocon_air_temp_text);
		mWindDirectionView = (ImageView) mRootView.findViewById(R.id.remocon_air_wind_direction);
		mWindPowView = (ImageView) mRootView.findViewById(R.id.remocon_air_wind_pow);
		mTempUp = (Button) mRootView.findViewById(R.id.remocon_air_temp_up);
		mTempDown = (Button) mRootView.findViewById(R.id.remocon_air_temp_down);
		mInfoPannel = (LinearLayout) mRootView.findViewById(R.id.remocon_air_alert_layout);
		mSwing = (Button) mRootView.findViewById(R.id.remocon_air_swing);
		mMode = (Button) mRootView.findViewById(R.id.remocon_air_mode);
		mWind = (Button) mRootView.findViewById(R.id.remocon_air_wind);
		
		mInfoPannel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MLog.i("Rname " + mRname);
			}
		});
		
		// Must run before updateDisplay, which reads the panel alpha that this sets to decide
		// whether it may re-enable the temperature buttons.
		setPannel(mPower);
		
		mCBS = new ArrayList<CheckBox>();
		mCBS.add(mHeatCB);
		mCBS.add(mDryCB);
		mCBS.add(mCoolCB);
		mCBS.add(mFanCB);
		// Runs after mCBS is filled, since updateDisplay indexes it.
		updateDisplay();
		
		for(int btns : BUTTONS) {
			mButtons.findViewById(btns).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onClickRemoconAirButton(v);
				}
			});
		}
		
		return mRootView;
	}

	/**
	 * All four boxes are cleared first, so exactly one stays checked after this call.
	 */
	public void updateDisplay() {
		mHeatCB.setChecked(false);
		mDryCB.setChecked(false);
		mCoolCB.setChecked(false);
		mFanCB.setChecked(false);
		mCBS.get(mWindMode).setChecked(true);
		MLog.i("-----------mWindMode : "+mWindMode);

		// Modes 1 and 3 (DEHUMIDIFY and WIND) take no temperature, so its buttons are dimmed
		// whatever the power state.
		if (mWindMode == 1 || mWindMode == 3) {
			mTempUp.setEnabled(false);
			mTempDown.setEnabled(false);
			mTempUp.setAlpha(0.5f);
			mTempDown.setAlpha(0.5f);
			mTempText.setAlpha(0.5f);
		} else if (mInfoPannel.getAlpha() == 1.0f){
			mTempUp.setEnabled(true);
			mTempDown.setEnabled(true);
			mTempUp.setAlpha(1f);
			mTempDown.setAlpha(1f);
			mTempText.setAlpha(1f);
		}

		mTempText.setText(String.valueOf(mTemp));

		// Only the UPDOWN state (1) shows the swing icon.
		if (mWindDirection == 0)
			mWindDirectionView.setVisibility(View.INVISIBLE);
		else
			mWindDirectionView.setVisibility(View.VISIBLE);

		mWindPowView.setImageDrawable(Utils.getDrawable(getActivity(),
				WIND_POWER_ID[mWindPower]));
	}

	/**
	 * Drawables in WIND_POWER order, indexed by mWindPower.
	 */
	private int[] WIND_POWER_ID = {
			R.drawable.re_air_wind_auto, 
			R.drawable.re_air_wind_small,
			R.drawable.re_air_wind_med, 
			R.drawable.re_air_wind_large };

	public void setPannel(boolean powerOn) {
		MLog.w("==>setPannel : " + powerOn, " Rname : " + mRname);
		if(powerOn == true) {
			mInfoPannel.setAlpha(1.0f);
			mTempUp.setEnabled(true);
			mTempDown.setEnabled(true);
			mSwing.setEnabled(true);
			mMode.setEnabled(true);
			mWind.setEnabled(true);
			mTempUp.setAlpha(1f);
			mTempDown.setAlpha(1f);
			mSwing.setAlpha(1f);
			mMode.setAlpha(1f);
			mWind.setAlpha(1f);
		} else {
			// Power off dims the info panel and disables and half-fades the five non-power
			// buttons. The power button itself stays active so it can turn the unit back on.
			mInfoPannel.setAlpha(0.19999999f);
			mTempUp.setEnabled(false);
			mTempDown.setEnabled(false);
			mSwing.setEnabled(false);
			mMode.setEnabled(false);
			mWind.setEnabled(false);
			mTempUp.setAlpha(0.5f);
			mTempDown.setAlpha(0.5f);
			mSwing.setAlpha(0.5f);
			mMode.setAlpha(0.5f);
			mWind.setAlpha(0.5f);
		}
	}

	public void onClickRemoconAirButton(View button) {
		String method = "";

		if (button.getId() == R.id.remocon_air_power) {
			// The power button only flips the flag and sends AIR_POWER or AIR_POWER_OFF. It saves
			// nothing to Prefs.
			mPower = (mPower == true) ? false : true;
			method = (mPower) ? "AIR_POWER" : "AIR_POWER_OFF";
			setPannel(mPower);
		} else {
			if (button.getId() == R.id.remocon_air_temp_up) {
				// Pre-increment then clamp, for example 30 becomes 31 and is set back to 30.
				mTemp = (++mTemp > 30) ? 30 : mTemp;
				Prefs.getInstance().put(getString(R.string.pref_remocon_air_temp).concat(mAdditionKey), mTemp);
			} else if (button.getId() == R.id.remocon_air_temp_down) {
				// For example 18 becomes 17 and is clamped back to 18.
				mTemp = (--mTemp < 18) ? 18 : mTemp;
				Prefs.getInstance().put(getString(R.string.pref_remocon_air_temp).concat(mAdditionKey), mTemp);
			} else if (button.getId() == R.id.remocon_air_swing) {
				// Cycles 0, 1, 0, and so on.
				mWindDirection = (++mWindDirection == 2) ? 0 : mWindDirection;
				Prefs.getInstance().put(getString(R.string.pref_remocon_air_wind_dir).concat(mAdditionKey), mWindDirection);
			} else if (button.getId() == R.id.remocon_air_mode) {
				mWindMode = (++mWindMode == 4) ? 0 : mWindMode;
				MLog.i("---------mWindMode :"+mWindMode);
				Prefs.getInstance().put(getString(R.string.pref_remocon_air_mode).concat(mAdditionKey), mWindMode);
			} else if (button.getId() == R.id.remocon_air_wind) {
				// Cycles 0 through 3 and wraps. The mode button above wraps the same way.
				mWindPower = (++mWindPower == 4) ? 0 : mWindPower;
				Prefs.getInstance().put(getString(R.string.pref_remocon_air_wind_pow).concat(mAdditionKey), mWindPower);
			}
			// Any non-power button marks the unit as on, but setPannel is not called, so the
			// panel's look is unchanged.
			mPower = true;
			// For example temp 24, fan 0, swing 1 and mode 2 give "AIR_24_AUTO_UPDOWN_COOL".
			method = "AIR_" + mTemp + "_" + WIND_POWER[mWindPower] + "_" + 
					WIND_DIRECTION[mWindDirection] + "_" + WIND_MODE[mWindMode];
		}

		// The redraw comes before sending, so the screen shows the new state even if sending
		// fails.
		updateDisplay();
		onClickRemoconButton(method);
	}
}
