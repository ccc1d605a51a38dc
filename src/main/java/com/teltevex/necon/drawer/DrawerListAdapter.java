/*
 * Shows a list of DrawerItem in the drawer, one drawer_list_item row per entry, with its title and
 * its icon drawn to the left. The list is held by reference; setDrawerItems swaps it and redraws
 * the rows.
 */
package com.teltevex.necon.drawer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.teltevex.necon.R;

import java.util.ArrayList;

/**
 * The drawer's rows: each entry's icon and title.
 */
public class DrawerListAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<DrawerItem> mItems;

	public DrawerListAdapter(Context context, ArrayList<DrawerItem> items) {
		mContext = context;
		mItems = items;
	}

	public void setDrawerItems(ArrayList<DrawerItem> items) {
		mItems = items;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the item's menu index and not its position, so click listeners receive the
		// index.
		return mItems.get(position).getIndex();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are reused when the ListView passes one back; title and icon are set again each
		// time so a reused row shows nothing stale.
		if (convertView == null)
			convertView = LayoutInflater.from(mContext).inflate(R.layout.drawer_list_item, parent, false);
		TextView title = (TextView) convertView.findViewById(R.id.drawer_item_title);
		title.setText(mItems.get(position).getTitle());
		title.setCompoundDrawablesWithIntrinsicBounds(mItems.get(position).getIcon(), 0, 0, 0);
		return convertView;
	}
}
