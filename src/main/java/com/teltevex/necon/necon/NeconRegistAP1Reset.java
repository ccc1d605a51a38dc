/*
 * Shows the wizard's reset page, where the user resets the station and then moves forward or back
 * through the hosting NeconRegistAP0Activity. When MainNecon.SETUP_NECON_MODEL is 3, it swaps in
 * the hub image and text. Each time the view is created, it checks two Wi-Fi settings that switch
 * the phone away from weak networks. If one of them looks enabled, a dialog offers to open Wi-Fi
 * settings so the user can turn it off. The second check runs only when the first shows no dialog,
 * so at most one of these dialogs appears per view creation.
 */
package com.teltevex.necon.necon;

import android.content.ContentResolver;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltevex.necon.AbstractFragment;
import com.teltevex.necon.R;
import com.teltevex.necon.main.MainNecon;
import com.teltevex.necon.views.MDialog;

import java.lang.reflect.Field;

public class NeconRegistAP1Reset extends AbstractFragment implements View.OnClickListener {
	
	ImageView station_img;
	TextView station_text;
	int setup_necon_model;

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.app.Fragment#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater,
	 * android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.necon_regist_ap_1_reset, container, false);


		station_img = (ImageView) view.findViewById(R.id.necon_regist_wps_1_img);
		station_text = (TextView) view.findViewById(R.id.regist_text);
		

		// Read once per view creation. Any value other than 3 keeps the layout's default image and
		// text.
		setup_necon_model = MainNecon.SETUP_NECON_MODEL;
		
		if (setup_necon_model == 3) {
			station_img.setImageResource(R.drawable.hub_reset);
			station_text.setText(R.string.necon_hub_regist_manual_ex);
		}

		view.findViewById(R.id.necon_regist_ap_1_cancel).setOnClickListener(this);
		view.findViewById(R.id.necon_regist_ap_1_next).setOnClickListener(this);
		
		// The reflection check runs only when the settings check did not already show its dialog.
		if(!samsungSmartNetworkSwitch()) {
				isPoorNetworkAvoidanceEnabled();
		}
		
		return view;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		// Both buttons cast the host to NeconRegistAP0Activity. Cancel goes back one step, which
		// cancels the registration when the wizard is at index 0.
		case R.id.necon_regist_ap_1_cancel:
			((NeconRegistAP0Activity) getActivity()).setPrevStep();
			break;
		case R.id.necon_regist_ap_1_next:
			((NeconRegistAP0Activity) getActivity()).setNextStep();
			break;
		default:
			break;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.app.Fragment#onDestroy()
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	private boolean samsungSmartNetworkSwitch() {
		boolean isSamsungSwitch = false;
		String title;
		String description;
		int ret = 0;
		
		ContentResolver resolver = getActivity().getContentResolver();
		
		// Reads the setting from Settings.Global on API 17 and up, and from Settings.Secure on API
		// 15 and 16. Below 15, ret stays 0.
		if (Build.VERSION.SDK_INT >= 17) 
    		ret = Settings.Global.getInt(resolver, "wifi_watchdog_poor_network_test_enabled", -1); 
    	else if (Build.VERSION.SDK_INT >= 15)
    		ret = Settings.Secure.getInt(resolver, "wifi_watchdog_poor_network_test_enabled", -1); 
    	
		
		// Only the value 1 triggers the dialog. A missing key gives the default -1, which counts
		// as not enabled.
		if (ret == 1) {
			title = getString(R.string.alert);
			description = getString(R.string.uncheck_poor_connect);
			
			// Pressing OK opens the Wi-Fi settings list and shows a toast asking the user to come
			// back after turning the option off.
			new MDialog(getActivity())
			.setTitle(title)
			.setDescription(description)
			.setOnClickOk(new MDialog.IMDialogListener() {
				@Override
				public void onClickOk() {
					startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
					app().showToast(getActivity(), R.string.please_back_after_check_off);
				}
			})
			.show();
			
			isSamsungSwitch = true;
		}
		return isSamsungSwitch;
	}
	
	
	private void isPoorNetworkAvoidanceEnabled() {
		boolean isEnableNA = true;
		String title;
		String description;
		
		// On API 17 and up, the value comes from a hidden framework default read by reflection.
		// Any failure, such as a missing class or field, leaves it false, so no dialog appears.
		// Below 17, it stays true and the dialog is always shown.
		if (Build.VERSION.SDK_INT >= 17) {
			isEnableNA = false;
			try {
	            Class<?> clazz = Class.forName("android.net.wifi.WifiWatchdogStateMachine");
	            Field field = clazz.getDeclaredField("DEFAULT_POOR_NETWORK_AVOIDANCE_ENABLED");
	            // Needed to read a field that is not public.
	            if (!field.isAccessible()) field.setAccessible(true);
	            isEnableNA = field.getBoolean(null);
	        } catch (Exception e) { }
		}
		
		if(isEnableNA) {
			title = getString(R.string.alert);
			description = getString(R.string.uncheck_poor_connect);
			
			new MDialog(getActivity())
			.setTitle(title)
			.setDescription(description)
			.setOnClickOk(new MDialog.IMDialogListener() {
				@Override
				public void onClickOk() {
					// Unlike the first dialog, this one opens the Wi-Fi IP settings screen rather
					// than the plain Wi-Fi list.
					startActivity(new Intent(Settings.ACTION_WIFI_IP_SETTINGS));
					app().showToast(getActivity(), R.string.please_back_after_check_off);
				}
			})
			.show();
		}
	}

	
}
