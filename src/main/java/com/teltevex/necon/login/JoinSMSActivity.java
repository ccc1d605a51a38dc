package com.teltevex.necon.login;

import android.os.Bundle;

import com.teltevex.necon.join.Join_Activity;

/**
 * The sign-up wizard for a product that may take every user as an adult: then the user-type step
 * is skipped.
 */
public class JoinSMSActivity extends Join_Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (isUserAdult()) {
			setUserType(USER_NORMAL);
			nextFragment();
		}
	}

	protected boolean isUserAdult() {
		return false;
	}
}
