package com.teltevex.necon.setting;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.teltevex.necon.AbstractActivity;
import com.teltevex.necon.R;

/**
 * The speaker app (GiGA Genie or Clova) linked to the selected station; the user can turn the
 * link off, which hides the main screen's shortcut to that app.
 */
public class SettingNeconGuideExtraDeviceActivity extends AbstractActivity implements View.OnClickListener {
	/** Pref keys of a device that another app handed over at login, until a station takes it. */
	public static final String KEY_EXTER_DEVICE_ID = "exter_device_id";
	public static final String KEY_EXTER_DEVICE_TYPE = "exter_device_type";
	/** Pref key prefix, plus the station id: the name of the linked device. */
	public static final String KEY_EXTER_DEVICE_LINK = "exter_device_link_";
	/** Values of the "thirdparty" extra that the speaker apps start the login with. */
	public static final String EXTER_GiGAGenie = "gigagenie";
	public static final String EXTER_Clova = "clova";

	private TextView mName;
	private Button mDisable;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_extra_device);
		mName = (TextView) findViewById(R.id.setting_extra_device_name);
		mDisable = (Button) findViewById(R.id.setting_extra_device_disable);
		mDisable.setOnClickListener(this);
		show();
	}

	private void show() {
		String link = app().prefs().get(KEY_EXTER_DEVICE_LINK + mSID);
		boolean linked = link.equals(getString(R.string.extra_device_giga_genie)) || link.equals(getString(R.string.extra_device_clova));
		mName.setText(linked ? link : getString(R.string.extra_device_link_disable));
		mDisable.setEnabled(linked);
	}

	@Override
	public void onClick(View v) {
		if (!TextUtils.isEmpty(mSID))
			app().prefs().put(KEY_EXTER_DEVICE_LINK + mSID, getString(R.string.extra_device_link_disable));
		show();
	}
}
