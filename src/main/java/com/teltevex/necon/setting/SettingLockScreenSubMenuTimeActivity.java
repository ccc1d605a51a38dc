/*
 * Lets the user choose one of three lock-screen timer modes with three check boxes and stores it
 * as "timer_setting": "0" while box1 is checked, otherwise "1" for box2 or "2" for box3.
 * sub_layout is shown only while box1 is unchecked. onCreate restores the stored mode, default
 * "1", and onCheckedChanged keeps box2 and box3 mutually exclusive.
 */
package com.teltevex.necon.setting;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.FrameLayout;

import com.teltevex.necon.AbstractActivity;
import com.teltevex.necon.R;

public class SettingLockScreenSubMenuTimeActivity extends AbstractActivity
		implements OnCheckedChangeListener {
	private FrameLayout sub_layout;
	private CheckBox box1;
	private CheckBox box2;
	private CheckBox box3;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.setting_lockscreen_submenu_time);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		getActionBar().setTitle(getString(R.string.lock_screen_time));
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setIcon(R.drawable.gnb_icon_settings_on);

		sub_layout = (FrameLayout)findViewById(R.id.sub_layout);
		sub_layout.setVisibility(View.GONE);
		
		box1 = (CheckBox)findViewById(R.id.box1);
		box1.setOnCheckedChangeListener(this);
		
		box2 = (CheckBox)findViewById(R.id.box2);
		box2.setOnCheckedChangeListener(this);
		
		box3 = (CheckBox)findViewById(R.id.box3);
		box3.setOnCheckedChangeListener(this);
		
		// A stored number other than 0, 1 or 2 leaves every box unchecked and sub_layout hidden,
		// and a value that is not a number throws NumberFormatException. The listeners are already
		// attached, so a setChecked call that changes a box writes the same value back to prefs.
		int timer_setting = Integer.parseInt(app().prefs().get("timer_setting", "1"));
		
		switch (timer_setting) {
		case 0:
			box1.setChecked(true);
			sub_layout.setVisibility(View.GONE);
			break;
		case 1:
			box1.setChecked(false);
			sub_layout.setVisibility(View.VISIBLE);
			box2.setChecked(true);
			break;
		case 2:
			box1.setChecked(false);
			sub_layout.setVisibility(View.VISIBLE);
			box3.setChecked(true);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		}

		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.box1:
			if(isChecked){
				sub_layout.setVisibility(View.GONE);
				app().prefs().put("timer_setting", "0");
			} else {
				// Unchecking box1 falls back to box2 and stores "1" here too, since box2's own
				// listener does not fire when it is already checked.
				sub_layout.setVisibility(View.VISIBLE);
				box2.setChecked(true);
				box3.setChecked(false);
				app().prefs().put("timer_setting", "1");
			}
			break;
		case R.id.box2:
			// Only the box being checked writes to prefs; the other box, unchecked in turn, fires
			// with false and does nothing, so the stored value follows the last box checked.
			if (isChecked) {
				box3.setChecked(false);
				app().prefs().put("timer_setting", "1");
			}
			break;
		case R.id.box3:
			if (isChecked) {
				box2.setChecked(false);
				app().prefs().put("timer_setting", "2");
			}
			break;
		}
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		
		Window window = getWindow();
		window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
				| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
	}
}
