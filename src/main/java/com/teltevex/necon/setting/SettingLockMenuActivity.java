/*
 * Shows and changes the app's password lock, kept in the pref "lock_password", where an empty
 * string means the lock is off. onResume reads that pref each time the screen shows, so the
 * checkbox and the change button follow whatever SettingLockActivity saved. onClick either clears
 * the pref or opens SettingLockActivity in set mode with cancelling allowed.
 */
package com.teltevex.necon.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;

import com.teltevex.necon.AbstractActivity;
import com.teltevex.necon.R;

/**
 * The password lock's menu: the lock on or off, and a new PIN; both new PINs are asked twice by
 * SettingLockActivity in its set mode.
 */
public class SettingLockMenuActivity extends AbstractActivity implements View.OnClickListener {
	private CheckBox mLockOn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_lock_menu);
		getActionBar().setTitle(R.string.password_lock);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		mLockOn = (CheckBox) findViewById(R.id.setting_lock_pw_on);
		mLockOn.setOnClickListener(this);
		findViewById(R.id.setting_lock_pw_change).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		boolean on = !app().prefs().get("lock_password").isEmpty();
		mLockOn.setChecked(on);
		findViewById(R.id.setting_lock_pw_change).setEnabled(on);
	}

	@Override
	public void onClick(View v) {
		// Unchecking clears the password and calls onResume to redraw. Checking the box or tapping
		// the change button both open the set screen, and onResume puts the box right on return,
		// so a cancelled set leaves it unchecked.
		if (v == mLockOn && !mLockOn.isChecked()) {
			app().prefs().put("lock_password", "");
			onResume();
		} else {
			startActivity(new Intent(this, SettingLockActivity.class).putExtra("MODE", SettingLockActivity.MODE_SET).putExtra("CANCEL", true));
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home)
			finish();
		return super.onOptionsItemSelected(item);
	}
}
