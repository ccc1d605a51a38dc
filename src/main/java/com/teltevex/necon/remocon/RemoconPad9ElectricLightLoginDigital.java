/*
 * Electric light remote screen that only picks its layout and ten button ids. The parent's
 * onSetButtonsView inflates the layout and handles the presses.
 */
package com.teltevex.necon.remocon;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.teltevex.necon.R;

public class RemoconPad9ElectricLightLoginDigital extends RemoconPad {

	// ==========================================================================
	// Constructor and OnCreate
	// ==========================================================================
	public static RemoconPad9ElectricLightLoginDigital newInstance(int reId,
			String rName, int rdId) {
		RemoconPad9ElectricLightLoginDigital fragment = new RemoconPad9ElectricLightLoginDigital();
		Bundle args = new Bundle();
		args.putInt("RID", reId);
		args.putString("NAME", rName);
		args.putInt("RDID", rdId);
		fragment.setArguments(args);
		return fragment;
	}
	
	/**
	 * Same as the three-argument factory, plus a "SID" argument.
	 */
	public static RemoconPad9ElectricLightLoginDigital newInstance(int reId,
			String rName, int rdId, String sId) {
		RemoconPad9ElectricLightLoginDigital fragment = new RemoconPad9ElectricLightLoginDigital();
		Bundle args = new Bundle();
		args.putInt("RID", reId);
		args.putString("NAME", rName);
		args.putInt("RDID", rdId);
		args.putString("SID", sId);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// These ids must exist in the layout inflated in onCreateView.
		BUTTONS = new int[]{
				R.id.remocon_electric_light_button_1, 
				R.id.remocon_electric_light_button_2,
				R.id.remocon_electric_light_button_3,
				R.id.remocon_electric_light_button_4,
				R.id.remocon_electric_light_button_5,
				R.id.remocon_electric_light_button_6,
				R.id.remocon_electric_light_button_7,
				R.id.remocon_electric_light_button_8,
				R.id.remocon_electric_light_button_9,
				R.id.remocon_electric_light_button_10,
		};
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Sets mRootView, which is returned straight after.
		onSetButtonsView(inflater, container, savedInstanceState, R.layout.remocon_9_electric_light_login_digital);
		return mRootView;
	}	
}
