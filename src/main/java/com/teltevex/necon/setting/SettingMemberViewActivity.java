/*
 * Lists the station's members from get_member.php and lets the user remove any member other than
 * themself through del_member.php. mNames and mUids are parallel lists filled in the same loop, so
 * one list position indexes both, and the adapter shows mNames directly. The reload listener
 * fetches the list at start and again as the reply handler of each delete, so the list is fetched
 * afresh after every removal.
 */
package com.teltevex.necon.setting;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.android.volley.Response;
import com.teltevex.necon.AbstractActivity;
import com.teltevex.necon.R;
import com.teltevex.necon.util.MLog;
import com.teltevex.necon.views.MDialog;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The station's members; a tap on another member asks, then removes the member.
 */
public class SettingMemberViewActivity extends AbstractActivity {
	private final ArrayList<String> mNames = new ArrayList<String>();
	private final ArrayList<String> mUids = new ArrayList<String>();
	private ListView mList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.history_main);
		getActionBar().setTitle(R.string.group_show);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		mList = (ListView) findViewById(R.id.history_list);
		mList.setAdapter(new ArrayAdapter<String>(this, R.layout.dialog_common_list_item, R.id.dialog_common_list_item_text, mNames));
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				// The user's own row, matched by uid, ignores taps, so no one can remove themself
				// here.
				if (mUids.get(position).equals(mUID))
					return;
				new MDialog(SettingMemberViewActivity.this).setTitle(getString(R.string.delete)).setDescription(mNames.get(position))
						.setOnClickOk(new MDialog.IMDialogListener() {
							@Override
							public void onClickOk() {
								// reload ignores its argument; passing it as the response listener
								// makes the delete's reply start a fresh fetch.
								post("del_member.php", String.format(Locale.US, "uid=%s&sid=%s&muid=%s", mUID, mSID, mUids.get(position)), reload);
							}
						}).show();
			}
		});
		// The same listener starts the first load; it is called with null because it never reads
		// its argument.
		reload.onResponse(null);
	}

	private final Response.Listener<String> reload = new Response.Listener<String>() {
		@Override
		public void onResponse(String ignored) {
			post("get_member.php", String.format(Locale.US, "uid=%s&sid=%s", mUID, mSID), new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					// Both lists are cleared before parsing, so each fetch replaces the rows
					// rather than adding to them.
					mNames.clear();
					mUids.clear();
					try {
						JSONArray members = new JSONObject(response).getJSONArray("data");
						for (int i = 0; i < members.length(); i++) {
							JSONObject member = members.getJSONObject(i);
							mUids.add(member.getString("uid"));
							// A grade of "1" is labelled master and any other grade member, so
							// each row reads as the name followed by " (master)" or " (member)".
							mNames.add(member.getString("name") + " (" + getString(member.getString("grade").equals("1") ? R.string.master : R.string.member) + ")");
						}
					} catch (Exception e) {
						MLog.e(e);
					}
					((ArrayAdapter<?>) mList.getAdapter()).notifyDataSetChanged();
					// The empty-state view shows whenever no member was parsed, including when the
					// reply failed to parse.
					findViewById(R.id.history_empty).setVisibility(mNames.isEmpty() ? View.VISIBLE : View.GONE);
				}
			});
		}
	};

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home)
			finish();
		return super.onOptionsItemSelected(item);
	}
}
