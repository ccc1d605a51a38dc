/*
 * Home tab of the current station. It shows the security mode read from get_station_secu_mode.php
 * and toggles it with set_station_secu_mode.php when the state view is tapped. A broadcast that
 * arrives while the fragment is resumed triggers a fresh read. Three buttons jump to drawer
 * entries matched by title, and a long press stores a new title under HomeBtn1Key to HomeBtn3Key
 * in prefs. Several protected no-op or one-line methods are hooks that subclasses can override.
 */
package com.teltevex.necon.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.Response;
import com.teltevex.necon.AbstractFragment;
import com.teltevex.necon.MainActivity;
import com.teltevex.necon.R;
import com.teltevex.necon.drawer.DrawerItem;
import com.teltevex.necon.necon.NECON;
import com.teltevex.necon.util.MLog;
import com.teltevex.necon.views.MDialogList;
import com.teltevex.necon.views.MDialogListAdapter;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The station's home: its security mode, which a tap turns on or off, and three shortcut buttons
 * to drawer entries; a long press on a shortcut picks its entry.
 */
public class MainHome extends AbstractFragment implements View.OnClickListener, View.OnLongClickListener {
	protected View mLayoutView;
	protected Button mHomeButton1;
	protected Button mHomeButton2;
	protected Button mHomeButton3;
	/** The security mode's button. */
	protected View mSecurityState;
	protected View mWarningMsgLayout;
	protected TextView mWarningMsg;
	/**
	 * Last mode reported by the server; a tap asks for its opposite.
	 */
	protected boolean mSecurityOn;

	/**
	 * Only re-reads the mode; the extras are passed on but the base handler ignores them.
	 */
	private BroadcastReceiver mSecurityReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			onSecurityGCM(intent.getExtras());
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Lets this fragment add menu_home to the activity's options menu.
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_home, menu);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mLayoutView = inflater.inflate(R.layout.main_home, container, false);
		init();
		return mLayoutView;
	}

	protected void init() {
		mHomeButton1 = (Button) mLayoutView.findViewById(R.id.home_btn_1);
		mHomeButton2 = (Button) mLayoutView.findViewById(R.id.home_btn_2);
		mHomeButton3 = (Button) mLayoutView.findViewById(R.id.home_btn_3);
		mSecurityState = mLayoutView.findViewById(R.id.home_security_state);
		mWarningMsgLayout = mLayoutView.findViewById(R.id.home_warning_layout);
		mWarningMsg = (TextView) mLayoutView.findViewById(R.id.home_warning_msg);

		Button[] buttons = { mHomeButton1, mHomeButton2, mHomeButton3 };
		// Defaults used when prefs has no stored key: the first button opens ipcam, the second
		// remote and the third sensor.
		String[] keys = { getString(R.string.ipcam), getString(R.string.remote), getString(R.string.sensor) };
		for (int i = 0; i < buttons.length; i++) {
			buttons[i].setOnClickListener(this);
			buttons[i].setOnLongClickListener(this);
			// Button i reads key "HomeBtn" + (i+1) + "Key", so the first button reads HomeBtn1Key.
			getShortcutsButtonIcon(buttons[i], app().prefs().get("HomeBtn" + (i + 1) + "Key", keys[i]));
		}
		mSecurityState.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registered here and unregistered in onPause, so pushes are handled only while visible
		// and each register has its unregister.
		getActivity().registerReceiver(mSecurityReceiver, new IntentFilter(getActivity().getPackageName() + ".ACTION_STATION_SECURITY"));
		getSecurityMode();
	}

	@Override
	public void onPause() {
		getActivity().unregisterReceiver(mSecurityReceiver);
		// A mode request still in flight is dropped so its reply does not reach a paused fragment.
		app().cancelPendingRequests("get_station_secu_mode.php");
		super.onPause();
	}

	/**
	 * Shows the drawer entry on the button; the entry's title is the button's key.
	 */
	protected void getShortcutsButtonIcon(Button button, String defKey) {
		// The base version only shows the key as text; a subclass may draw an icon here instead.
		button.setText(defKey);
	}

	@Override
	public void onClick(View v) {
		if (v == mSecurityState) {
			// Sends the opposite of the last known mode; the view updates only after the server
			// replies.
			setSecurityMode(!mSecurityOn);
			return;
		}
		// The button's text is matched against drawer titles; if nothing matches, the tap does
		// nothing.
		String title = ((Button) v).getText().toString();
		for (DrawerItem item : ((MainActivity) getActivity()).getNavDrawerItems()) {
			if (item.getTitle().equals(title)) {
				((MainActivity) getActivity()).displayView(item.getIndex());
				return;
			}
		}
	}

	/**
	 * Picks the drawer entry that the shortcut opens; the station list itself is not offered.
	 */
	@Override
	public boolean onLongClick(final View v) {
		final ArrayList<String> titles = new ArrayList<String>();
		ArrayList<DrawerItem> items = ((MainActivity) getActivity()).getNavDrawerItems();
		// Starting at index 1 leaves out the first drawer entry.
		for (int i = 1; i < items.size(); i++)
			titles.add(items.get(i).getTitle());
		new MDialogList(getActivity()).setTitle(getString(R.string.home)).setAdapter(new MDialogListAdapter(getActivity(), titles))
				.setMSelectedListener(new MDialogList.IMDialogListListener() {
					@Override
					public void onSelectedItem(View item, int position, String value) {
						// Any view other than the first two buttons is treated as button 3.
						int number = v == mHomeButton1 ? 1 : v == mHomeButton2 ? 2 : 3;
						// Storing the title makes the choice survive a restart, because init reads
						// it back.
						app().prefs().put("HomeBtn" + number + "Key", value);
						getShortcutsButtonIcon((Button) v, value);
					}
				}).show();
		return true;
	}

	protected void getSecurityMode() {
		post("get_station_secu_mode.php", String.format(Locale.US, "uid=%s&sid=%s", mUID, mSID), new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject json = new JSONObject(response);
					if (json.getString("rcode").equals("0")) {
						// mSecurityOn is true only when secu_mode equals NECON.SECURITY_ON; other
						// values count as off.
						mSecurityOn = json.getJSONObject("data").getString("secu_mode").equals(NECON.SECURITY_ON);
						((TextView) mSecurityState).setText(mSecurityOn ? R.string.security_mode_on : R.string.security_mode_off);
						// The mode is passed as 1 for on and 0 for off.
						doAfterGetSecurityMode(mSecurityOn ? 1 : 0);
					}
				} catch (Exception e) {
					MLog.e(e);
				}
			}
		});
	}

	/**
	 * Turning security on with a door open is refused by the station, which names the doors.
	 */
	protected void setSecurityMode(boolean on) {
		String mode = on ? NECON.SECURITY_ON : NECON.SECURITY_OFF;
		post("set_station_secu_mode.php", String.format(Locale.US, "uid=%s&sid=%s&secu_mode=%s", mUID, mSID, mode), new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject json = new JSONObject(response);
					String rcode = json.getString("rcode");
					if (rcode.equals("0")) {
						// The mode is read back from the server instead of assuming the requested
						// one took effect.
						getSecurityMode();
						doAfterSetSecurityMode(on);
					}
					else if (rcode.equals("2"))
						onDoorSensorOpenWhenSecurityON(json.getJSONObject("data").getString("open_sensors"));
					else
						app().showAlert(getActivity(), R.string.alert, R.string.error_has_occurred_desc);
				} catch (Exception e) {
					// Parse errors are logged only, so the user sees no alert for a malformed
					// reply.
					MLog.e(e);
				}
			}
		});
	}

	/**
	 * These three methods pass the same string along in turn, so a subclass can replace any stage.
	 */
	protected void onDoorSensorOpenWhenSecurityON(String on_deviceName) {
		showOpendDoorList(on_deviceName);
	}

	protected void showOpendDoorList(String on_deviceName) {
		showOpendDoorListAlert(on_deviceName);
	}

	protected void showOpendDoorListAlert(String on_deviceName) {
		app().showAlert(getActivity(), R.string.alert, on_deviceName);
	}

	/**
	 * A push or the hub told that the station's security mode changed.
	 */
	protected void onSecurityGCM(Bundle bundle) {
		// Any change notice simply re-reads the mode from the server.
		getSecurityMode();
	}

	protected void doAfterGetSecurityMode(int mode) {
	}

	/**
	 * The station took the security mode that the user set.
	 */
	protected void doAfterSetSecurityMode(boolean on) {
	}
}
