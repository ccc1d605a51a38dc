package com.teltevex.necon.setting;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.teltevex.necon.AbstractActivity;
import com.teltevex.necon.R;

/**
 * The speaker devices (GiGA Genie or Clova) linked to the selected station; the user can turn the
 * link off, which hides the main screen's shortcut to the speaker's app.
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

	/**
	 * The station's devices ("genie_<id>,clova_<id>" as the station list stored them) by name,
	 * and whether the link to the app is still on.
	 */
	private void show() {
		String devices = app().prefs().get("latest_necon_extra_device");
		String names = devices.replaceAll("genie_[^,]*", getString(R.string.extra_device_giga_genie)).replaceAll("clova_[^,]*", getString(R.string.extra_device_clova));
		mName.setText(TextUtils.isEmpty(names) ? getString(R.string.extra_device_link_disable) : names);
		mDisable.setEnabled(!TextUtils.isEmpty(names) && !app().prefs().get(KEY_EXTER_DEVICE_LINK + mSID).equals(getString(R.string.extra_device_link_disable)));
	}

	@Override
	public void onClick(View v) {
		if (!TextUtils.isEmpty(mSID))
			app().prefs().put(KEY_EXTER_DEVICE_LINK + mSID, getString(R.string.extra_device_link_disable));
		show();
	}
}
