package com.teltevex.necon.remocon;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.teltevex.necon.AbstractFragment;
import com.teltevex.necon.R;
import com.teltevex.necon.sensor.Sensor;

import java.util.Locale;

/**
 * A remote's pad: its buttons send their IR codes from the remote store through the hub. The pads
 * with a layout of their own name its buttons in BUTTONS; any other remote gets one button per
 * stored button, and a sensor remote the commands of its sensor.
 */
public class RemoconPad extends AbstractFragment {
	protected int[] BUTTONS;
	protected View mRootView;
	protected ScrollView mScrollView;
	protected LinearLayout mButtons;
	protected int mRid, mRdid;
	protected String mRname;

	public static RemoconPad newInstance(int rid, String rname, int rdid, String sid) {
		RemoconPad fragment = new RemoconPad();
		Bundle args = new Bundle();
		args.putInt("RID", rid);
		args.putString("NAME", rname);
		args.putInt("RDID", rdid);
		args.putString("SID", sid);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (args != null) {
			mRid = args.getInt("RID");
			mRname = args.getString("NAME");
			mRdid = args.getInt("RDID");
			mSID = args.getString("SID", mSID);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.remocon_buttons, container, false);
		mScrollView = (ScrollView) mRootView.findViewById(R.id.remocon_buttons_scrollview);
		mButtons = new LinearLayout(getActivity());
		mButtons.setOrientation(LinearLayout.VERTICAL);
		mScrollView.addView(mButtons);
		if (addSensorButtons())
			return mRootView;
		Cursor c = app().remoconManager().getButtonCursor(mRid);
		while (c.moveToNext()) {
			Button button = new Button(getActivity());
			button.setText(c.getString(c.getColumnIndex("bname")));
			button.setTag(c.getString(c.getColumnIndex("tag")));
			button.setOnClickListener(mOnClick);
			mButtons.addView(button);
		}
		c.close();
		return mRootView;
	}

	/**
	 * A sensor remote (rdid 100000 plus its sensor's type) sends what its sensor's settings screen
	 * sends through the hub: the gas breaker's close, or each light line on and off. False for
	 * any other remote.
	 */
	private boolean addSensorButtons() {
		String type = String.valueOf(mRdid - RemoconSensor.SENSOR_REMOTE);
		String sensorId = app().remoconManager().getSensorRemoteTag(mRid);
		if (type.equals(Sensor.TYPE_GAS_BREAKER)) {
			addCommandButton(getString(R.string.close), app().neconJNI().gasCircuitBreaker(sensorId, mUID));
			return true;
		}
		int lines = type.equals(Sensor.TYPE_LIGHT_SWITCH_TWO_LINE) ? 2 : type.equals(Sensor.TYPE_LIGHT_SWITCH_THREE_LINE) ? 3 : 0;
		for (int i = 1; i <= lines; i++) {
			String line = String.format(Locale.US, "%02d", i);
			addCommandButton(getString(R.string.light_switch_on, mRname, line), app().neconJNI().lightSwitch(sensorId, line, "1", mUID));
			addCommandButton(getString(R.string.light_switch_off, mRname, line), app().neconJNI().lightSwitch(sensorId, line, "0", mUID));
		}
		return lines > 0;
	}

	private void addCommandButton(String label, final byte[] command) {
		Button button = new Button(getActivity());
		button.setText(label);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send(command);
			}
		});
		mButtons.addView(button);
	}

	/**
	 * Inflates the pad's layout into the scroll view and wires each of BUTTONS: a press sends the
	 * code of the view's tag.
	 */
	protected void onSetButtonsView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState, int layout) {
		mRootView = inflater.inflate(R.layout.remocon_buttons, container, false);
		mScrollView = (ScrollView) mRootView.findViewById(R.id.remocon_buttons_scrollview);
		mButtons = (LinearLayout) inflater.inflate(layout, mScrollView, false);
		mScrollView.addView(mButtons);
		for (int id : BUTTONS) {
			mButtons.findViewById(id).setOnClickListener(mOnClick);
		}
	}

	private View.OnClickListener mOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			onClickRemoconButton(String.valueOf(v.getTag()));
		}
	};

	/**
	 * Sends the stored IR code of this remote's button through the hub.
	 */
	public void onClickRemoconButton(String tag) {
		String irCode = app().remoconManager().getIrCode(mUID, mSID, mRname, tag);
		if (!irCode.isEmpty())
			send(app().neconJNI().iR(wrapIR(irCode)));
	}

	/**
	 * Sends the command through the hub, connecting first if need be.
	 */
	private void send(byte[] command) {
		if (app().isConnected()) {
			app().send(command);
		} else {
			app().connectNecon(getActivity());
		}
	}

	/**
	 * The hub's form of a stored code: commas dropped, a leading A or B as 410 or 420.
	 */
	protected static String wrapIR(String irCode) {
		irCode = irCode.replace(",", "");
		if (irCode.startsWith("A"))
			return "410" + irCode.substring(1);
		if (irCode.startsWith("B"))
			return "420" + irCode.substring(1);
		return irCode;
	}
}
