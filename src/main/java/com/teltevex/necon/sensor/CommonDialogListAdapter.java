package com.teltevex.necon.sensor;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.teltevex.necon.R;

/**
 * The ways a sensor's push alerts this phone, in the order of their stored values: silent (0),
 * sound (1), vibration (2), sound and vibration (3).
 */
public class CommonDialogListAdapter extends BaseAdapter {
	public static final int[] TYPES = { R.string.alert_silent, R.string.alert_sound, R.string.alert_vibration, R.string.alert_sound_vibration };

	@Override
	public int getCount() {
		return TYPES.length;
	}

	@Override
	public Object getItem(int position) {
		return TYPES[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView : LayoutInflater.from(parent.getContext()).inflate(R.layout.dialog_common_list_item, parent, false);
		((TextView) view.findViewById(R.id.dialog_common_list_item_text)).setText(TYPES[position]);
		return view;
	}
}
