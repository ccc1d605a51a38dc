package com.teltevex.necon;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * Base of the app's activities: the app class and the signed-in user's ids from the settings.
 */
public abstract class AbstractActivity extends FragmentActivity {
	protected String mUID;
	protected String mSID;
	protected String mModel;
	protected Context mContext;

	public ApplicationClass app() {
		return (ApplicationClass) getApplicationContext();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		mUID = app().prefs().get("uid");
		mSID = app().prefs().get("latest_necon_sid");
		mModel = app().prefs().get("latest_necon_model");
	}
}
