/*
 * Loads the station's remotes into two index-aligned lists, shows the names as a single-choice
 * list, and lets the up and down buttons swap the checked remote with its neighbour. After each
 * swap, every remote's position is written back through the remote manager.
 */
package com.teltevex.necon.remocon;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.teltevex.necon.AbstractActivity;
import com.teltevex.necon.R;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Changes the order of the remote tabs: the chosen remote moves up or down, and the new order is
 * stored at once.
 */
public class RemoconOrderChangeActivity extends AbstractActivity implements View.OnClickListener {
	/**
	 * mIds and mNames stay index-aligned: row i of the list is remote mIds.get(i). Every swap
	 * changes both lists together.
	 */
	private ArrayList<Integer> mIds = new ArrayList<Integer>();
	private ArrayList<String> mNames = new ArrayList<String>();
	private ListView mList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.remocon_order_change);
		// mUID and mSID come from AbstractActivity, and the cursor's row order becomes the
		// starting list order.
		Cursor c = app().remoconManager().getRemoconCursor(mUID, mSID);
		while (c.moveToNext()) {
			mIds.add(c.getInt(c.getColumnIndex("_id")));
			mNames.add(c.getString(c.getColumnIndex("rname")));
		}
		c.close();
		mList = (ListView) findViewById(R.id.remocon_order_list);
		mList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		mList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, mNames));
		findViewById(R.id.remocon_order_up).setOnClickListener(this);
		findViewById(R.id.remocon_order_down).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int from = mList.getCheckedItemPosition();
		// Up moves by -1 and down by +1. For example, if row 0 is checked, up gives to = -1 and
		// the next check returns.
		int to = from + (v.getId() == R.id.remocon_order_up ? -1 : 1);
		// from is negative when no row is checked. to is out of range at either end of the list,
		// so nothing moves there.
		if (from < 0 || to < 0 || to >= mIds.size())
			return;
		Collections.swap(mIds, from, to);
		Collections.swap(mNames, from, to);
		// Every remote's order is rewritten, not just the two that were swapped, so the stored
		// values run from 0 to size-1 in list order.
		for (int i = 0; i < mIds.size(); i++)
			app().remoconManager().setRemoconOrder(mIds.get(i), i);
		((ArrayAdapter<?>) mList.getAdapter()).notifyDataSetChanged();
		// The check moves with the item, so repeated presses keep moving the same remote.
		mList.setItemChecked(to, true);
	}
}
