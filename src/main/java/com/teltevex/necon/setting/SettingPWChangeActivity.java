/*
 * Hosts the two steps of a password change in one container: a check fragment first, then the set
 * fragment that moveNext swaps in.
 */
package com.teltevex.necon.setting;

import android.os.Bundle;
import android.view.MenuItem;

import com.teltevex.necon.AbstractActivity;
import com.teltevex.necon.R;

/**
 * Changes the login password: the current one first (SettingPWCheckFragment), then the new one
 * (SettingPWSetFragment).
 */
public class SettingPWChangeActivity extends AbstractActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_pw_change);
		getActionBar().setTitle(R.string.change_pw);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		// Only on first creation; after a recreation the fragment manager restores whichever step
		// was already shown.
		if (savedInstanceState == null)
			getSupportFragmentManager().beginTransaction().replace(R.id.setting_pw_change_fragment, new SettingPWCheckFragment()).commit();
	}

	/**
	 * Replaces whatever fragment is in the container with the set step.
	 */
	public void moveNext() {
		getSupportFragmentManager().beginTransaction().replace(R.id.setting_pw_change_fragment, new SettingPWSetFragment()).commit();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home)
			finish();
		return super.onOptionsItemSelected(item);
	}
}
