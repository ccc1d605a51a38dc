/*
 * Lets the user pick one remote per device group for the lock screen of the station whose id is
 * stored under "necon_lock_selected_sid". onCreate builds five fixed group labels and reads each
 * group's current pick from prefs keys made of a prefix plus that id. It then loads the remotes
 * through getRemoteData, which sorts cursor rows into five lists by rdid and marks the saved pick.
 * The adapter holds parentList, childList and parentListSelected by reference, so the child-click
 * handler changes those shared collections, saves the choice to prefs, posts it through setRemocon
 * and calls notifyDataSetChanged to redraw. The window flags let the screen appear over the
 * keyguard.
 */
package com.teltevex.necon.setting;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ExpandableListView.OnGroupCollapseListener;
import android.widget.ExpandableListView.OnGroupExpandListener;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.teltevex.necon.AbstractActivity;
import com.teltevex.necon.R;
import com.teltevex.necon.lockspeech.ChildListData;
import com.teltevex.necon.util.Utils;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingLockScreenSubMenuRemoteControllerActivity extends
		AbstractActivity {
	/**
	 * Read once in onCreate and appended to every prefs key this screen reads or writes, so each
	 * station keeps its own picks.
	 */
	private String mLockSelectedSid;
	public ExpandableListView expandableListView;
	public CustomExpandableListViewAdapter mCustomExpListViewAdapter;
	public ArrayList<String> parentList;
	public ArrayList<String> parentListSelected;
	public HashMap<String, ArrayList<ChildListData>> childList;
	public AllRemoteData all;
	public ArrayList<ChildListData> etc;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.setting_lockscreen_submenu_remotecontrol);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		getActionBar().setTitle(getString(R.string.lock_screen_remotecontrol));
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setIcon(android.R.color.transparent);

		mLockSelectedSid = app().prefs().get("necon_lock_selected_sid");

		// Group order is fixed: positions 0 to 4 match the prefs prefixes fan, airclean, air, tv,
		// settop, the AllRemoteData lists in that order, and the switch cases in the child-click
		// handler, so reordering one without the others mismatches them.
		parentList = new ArrayList<String>();
		parentList.add("선풍기 리모콘");
		parentList.add("공기청정기 리모콘");
		parentList.add("에어콘 리모콘");
		parentList.add("TV 리모콘");
		parentList.add("셋톱박스 리모콘");

		// Saved remote name per group, in the same order as parentList; the adapter shows it in
		// the group row and the click handler overwrites an entry when a new remote is picked.
		parentListSelected = new ArrayList<String>();
		String fan_selected = app().prefs().get("fan" + mLockSelectedSid);
		String airclean_selected = app().prefs().get(
				"airclean" + mLockSelectedSid);
		String air_selected = app().prefs().get("air" + mLockSelectedSid);
		String tv_selected = app().prefs().get("tv" + mLockSelectedSid);
		String settop_selected = app().prefs().get("settop" + mLockSelectedSid);

		parentListSelected.add(fan_selected);
		parentListSelected.add(airclean_selected);
		parentListSelected.add(air_selected);
		parentListSelected.add(tv_selected);
		parentListSelected.add(settop_selected);

		// Must run after mLockSelectedSid is set, because getRemoteData uses it for both the
		// cursor query and the prefs keys.
		all = getRemoteData();

		// Keyed by group label, so the labels must be distinct; the lists put here are the same
		// objects held in all, so setState calls made through childList also change what
		// all.getFan() and the other getters return.
		childList = new HashMap<String, ArrayList<ChildListData>>();
		childList.put(parentList.get(0), all.getFan());
		childList.put(parentList.get(1), all.getAirClean());
		childList.put(parentList.get(2), all.getAir());
		childList.put(parentList.get(3), all.getTV());
		childList.put(parentList.get(4), all.getSettopBox());

		expandableListView = (ExpandableListView) findViewById(R.id.expandablelist);
		mCustomExpListViewAdapter = new CustomExpandableListViewAdapter(this,
				parentList, childList, parentListSelected);
		expandableListView.setAdapter(mCustomExpListViewAdapter);

		expandableListView
				.setOnGroupExpandListener(new OnGroupExpandListener() {
					@Override
					public void onGroupExpand(int groupPosition) {
					}
				});

		expandableListView
				.setOnGroupCollapseListener(new OnGroupCollapseListener() {
					@Override
					public void onGroupCollapse(int groupPosition) {
					}
				});

		// Flips the group's arrow icon to match its expanded state
		expandableListView
				.setOnGroupClickListener(new OnGroupClickListener() {

					@Override
					public boolean onGroupClick(ExpandableListView parent,
							View v, int groupPosition, long id) {
						// This sees the state before the click is handled, and returning false
						// lets the list toggle afterwards, so a group that is expanded now gets
						// the down arrow as it collapses.
						if (parent.isGroupExpanded(groupPosition) == true) {
							v.findViewById(R.id.state_arrow)
									.setBackgroundResource(
											R.drawable.setup_remote_down);
						} else {
							v.findViewById(R.id.state_arrow)
									.setBackgroundResource(
											R.drawable.setup_remote_up);
						}

						return false;
					}
				});

		// Selects one remote per group, saves it and sends it to the server
		expandableListView.setOnChildClickListener(new OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// Tapping the remote already marked selected does nothing, so no prefs write or
				// request is repeated.
				if (!childList.get(parentList.get(groupPosition)).get(
						childPosition).isState()) {
					int size = childList.get(parentList.get(groupPosition))
							.size();
					// Clears every other child in the group, so at most one child per group stays
					// selected.
					for (int i = 0; i < size; i++) {
						if (childPosition != i) {
							childList.get(parentList.get(groupPosition)).get(i)
									.setState(false);
						}
					}

					childList.get(parentList.get(groupPosition))
							.get(childPosition).setState(true);
					// Updates the name shown in this group's row.
					parentListSelected.set(
							groupPosition,
							childList.get(parentList.get(groupPosition)).get(
									childPosition).mChildText);
					Gson gson;
					String json;

					// Each case saves the name under prefix+sid and a Gson JSON of the chosen
					// ChildListData under prefix_data+sid, then posts its originalRid with the
					// group's rdid code: 10, 13, 2, 1 and 5 for groups 0 to 4, the same codes
					// getRemoteData sorts by.
					switch (groupPosition) {
					case 0:
						app().prefs().put(
								"fan" + mLockSelectedSid,
								childList.get(parentList.get(groupPosition))
										.get(childPosition).mChildText);
						gson = new Gson();
						json = gson.toJson(all.getFan().get(childPosition));
						app().prefs().put("fan_data" + mLockSelectedSid, json);
						setRemocon(all.getFan().get(childPosition).originalRid, 10);
						break;
					case 1:
						app().prefs()
								.put("airclean" + mLockSelectedSid,
										childList.get(
												parentList.get(groupPosition))
												.get(childPosition).mChildText);
						gson = new Gson();
						json = gson.toJson(all.getAirClean().get(childPosition));
						app().prefs()
								.put("airclean_data" + mLockSelectedSid, json);
						setRemocon(all.getAirClean().get(childPosition).originalRid, 13);
						break;
					case 2:
						app().prefs().put(
								"air" + mLockSelectedSid,
								childList.get(parentList.get(groupPosition))
										.get(childPosition).mChildText);
						gson = new Gson();
						json = gson.toJson(all.getAir().get(childPosition));
						app().prefs().put("air_data" + mLockSelectedSid, json);
						setRemocon(all.getAir().get(childPosition).originalRid, 2);
						break;
					case 3:
						app().prefs().put(
								"tv" + mLockSelectedSid,
								childList.get(parentList.get(groupPosition))
										.get(childPosition).mChildText);
						gson = new Gson();
						json = gson.toJson(all.getTV().get(childPosition));
						app().prefs().put("tv_data" + mLockSelectedSid, json);
						setRemocon(all.getTV().get(childPosition).originalRid, 1);
						break;
					case 4:
						app().prefs()
								.put("settop" + mLockSelectedSid,
										childList.get(
												parentList.get(groupPosition))
												.get(childPosition).mChildText);
						gson = new Gson();
						json = gson.toJson(all.getSettopBox().get(
								childPosition));
						app().prefs()
								.put("settop_data" + mLockSelectedSid, json);
						setRemocon(all.getSettopBox().get(childPosition).originalRid, 5);
						break;
					default:
						break;
					}

					// Redraws both the button images in the child rows and the selected name in
					// the group row.
					mCustomExpListViewAdapter.notifyDataSetChanged();
				}
				return false;
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home closes the screen; in every case the superclass result is returned.
		switch (item.getItemId()) {
		case R.id.menu_remocon_add:

			break;
		case android.R.id.home:
			finish();
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * One list per device group, each starting empty so getRemoteData can append without null
	 * checks; the getters return the live lists, not copies.
	 */
	public class AllRemoteData implements Serializable {
		private ArrayList<ChildListData> Fan = new ArrayList<ChildListData>();
		private ArrayList<ChildListData> AirClean = new ArrayList<ChildListData>();
		private ArrayList<ChildListData> Air = new ArrayList<ChildListData>();
		private ArrayList<ChildListData> TV = new ArrayList<ChildListData>();
		private ArrayList<ChildListData> SettopBox = new ArrayList<ChildListData>();

		public ArrayList<ChildListData> getFan() {
			return this.Fan;
		}

		public void setFan(ArrayList<ChildListData> Fan5) {
			this.Fan = Fan5;
		}

		public ArrayList<ChildListData> getAirClean() {
			return this.AirClean;
		}

		public void setAirClean(ArrayList<ChildListData> AirClean) {
			this.AirClean = AirClean;
		}

		public ArrayList<ChildListData> getAir() {
			return this.Air;
		}

		public void setAir(ArrayList<ChildListData> Air5) {
			this.Air = Air5;
		}

		public ArrayList<ChildListData> getTV() {
			return this.TV;
		}

		public void setTV(ArrayList<ChildListData> TV5) {
			this.TV = TV5;
		}

		public ArrayList<ChildListData> getSettopBox() {
			return this.SettopBox;
		}

		public void setSettopBox(ArrayList<ChildListData> SettopBox5) {
			this.SettopBox = SettopBox5;
		}
	}

	/**
	 * Shows each group label with its saved pick, and under it the group's remotes with a selected
	 * or unselected button image; because it reads the activity's collections by reference,
	 * changes reach the screen only after notifyDataSetChanged.
	 */
	public class CustomExpandableListViewAdapter extends
			BaseExpandableListAdapter {
		private Context mContext;
		private ArrayList<String> mParentList;
		private HashMap<String, ArrayList<ChildListData>> mChildHashMap;
		private ArrayList<String> parentListSelected;
		private ArrayList<ChildListData> mChildList;
		/**
		 * Reassigned on every getChildView call and used only within that call.
		 */
		private ChildListViewHolder mChildListViewHolder;

		public CustomExpandableListViewAdapter(Context mContext,
				ArrayList<String> mParentList,
				HashMap<String, ArrayList<ChildListData>> mChildHashMap,
				ArrayList<String> parentListSelected) {
			this.mContext = mContext;
			this.mParentList = mParentList;
			this.mChildHashMap = mChildHashMap;
			this.parentListSelected = parentListSelected;
		}

		@Override
		public String getGroup(int groupPosition) {
			return this.mParentList.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return this.mParentList.size();
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			String parentText = getGroup(groupPosition);
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) this.mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.parent_listview,
						parent, false);
			}

			TextView parentTextView = (TextView) convertView
					.findViewById(R.id.parenttext);
			parentTextView.setText(parentText);

			TextView parentTextView2 = (TextView) convertView
					.findViewById(R.id.parenttext2);

			// An empty saved name means no pick, so a placeholder label is shown instead.
			if (this.parentListSelected.get(groupPosition).isEmpty()) {
				parentTextView2.setText("없음");
			} else {
				parentTextView2.setText(this.parentListSelected
						.get(groupPosition));
			}
			return convertView;
		}

		@Override
		public ChildListData getChild(int groupPosition, int childPosition) {
			return this.mChildHashMap.get(this.mParentList.get(groupPosition))
					.get(childPosition);
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return this.mChildHashMap.get(this.mParentList.get(groupPosition))
					.size();
		}

		@Override
		public View getChildView(final int groupPosition,
				final int childPosition, boolean isLastChild, View convertView,
				ViewGroup parent) {
			final ChildListData childText = getChild(groupPosition,
					childPosition);
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) this.mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// Inflated without a parent; the holder caches the text view so recycled rows skip
				// that lookup, while select_btn is still found on each call.
				convertView = inflater.inflate(R.layout.child_listview, null);

				this.mChildListViewHolder = new ChildListViewHolder();
				this.mChildListViewHolder.mChildListViewText = (TextView) convertView
						.findViewById(R.id.childtext);
				convertView.setTag(this.mChildListViewHolder);
			} else {
				this.mChildListViewHolder = (ChildListViewHolder) convertView
						.getTag();
			}

			this.mChildListViewHolder.mChildListViewText
					.setText(getChild(groupPosition, childPosition).mChildText);

			ChildListData states = getChild(groupPosition, childPosition);

			// Both branches set an image because rows are recycled; a reused view would otherwise
			// keep the previous child's image.
			if (states.isState()) {
				convertView.findViewById(R.id.select_btn).setBackgroundResource(
						R.drawable.setup_remote_button1);
			} else {
				convertView.findViewById(R.id.select_btn).setBackgroundResource(
						R.drawable.setup_remote_button2);
			}

			return convertView;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public boolean isChildSelectable(int arg0, int arg1) {
			return true;
		}
	}

	private class ChildListViewHolder {
		public TextView mChildListViewText;
	}

	/**
	 * Turns each remote row for mUID and the current station into a ChildListData holding its
	 * name, _id, rdid and originalRid, and appends it to the list for its rdid; rows with any
	 * other rdid are skipped. A row whose name equals its group's saved pick starts selected, so
	 * two remotes sharing that name would both show as selected. An empty cursor yields five empty
	 * lists.
	 */
	public AllRemoteData getRemoteData() {
		AllRemoteData allremote = new AllRemoteData();
		Cursor c = app().remoconManager().getRemoconCursor(mUID, mLockSelectedSid);
		
		String fan_selected = app().prefs().get("fan" + mLockSelectedSid);
		String airclean_selected = app().prefs().get("airclean" + mLockSelectedSid);
		String air_selected = app().prefs().get("air" + mLockSelectedSid);
		String tv_selected = app().prefs().get("tv" + mLockSelectedSid);
		String settop_selected = app().prefs().get("settop" + mLockSelectedSid);
		
		// The do-while reads the first row before moving, which needs moveToFirst to land on a
		// row; the count check ensures there is one.
		if (c.getCount() != 0) {
			String rname;
			int _id, rdid;
			c.moveToFirst();
			do {
				rname = c.getString(c.getColumnIndex("rname"));
				_id = c.getInt(c.getColumnIndex("_id"));
				rdid = c.getInt(c.getColumnIndex("rdid"));

				if (rdid == 10) {
					ChildListData cld = new ChildListData(rname, _id, rdid, getOriginalRid(rname));
					if (rname.equals(fan_selected)) {
						cld.setState(true);
					}
					allremote.getFan().add(cld);
				} else if (rdid == 13) {
					ChildListData cld = new ChildListData(rname, _id, rdid, getOriginalRid(rname));
					if (rname.equals(airclean_selected)) {
						cld.setState(true);
					}
					allremote.getAirClean().add(cld);
				} else if (rdid == 2) {
					ChildListData cld = new ChildListData(rname, _id, rdid, getOriginalRid(rname));
					if (rname.equals(air_selected)) {
						cld.setState(true);
					}
					allremote.getAir().add(cld);
				} else if (rdid == 1) {
					ChildListData cld = new ChildListData(rname, _id, rdid, getOriginalRid(rname));
					if (rname.equals(tv_selected)) {
						cld.setState(true);
					}
					allremote.getTV().add(cld);
				} else if (rdid == 5) {
					ChildListData cld = new ChildListData(rname, _id, rdid, getOriginalRid(rname));
					if (rname.equals(settop_selected)) {
						cld.setState(true);
					}
					allremote.getSettopBox().add(cld);
				} 
			} while (c.moveToNext());
		}

		if (c != null)
			c.close();
		return allremote;
	}

	/**
	 * Reads the prefs entry keyed by the fixed prefix plus mUID, station id and remote name, and
	 * keeps the text before the first comma: a stored "abc,def" gives "abc", and a value with no
	 * comma is returned whole.
	 */
	private String getOriginalRid(String remoconName) {
		String originalRid = "";

		originalRid = app().prefs().get("ORLGINAL_RID_" + mUID + mLockSelectedSid + remoconName);
		int start = originalRid.indexOf(",");
		if (start != -1) {
			originalRid = originalRid.substring(0, start);
		}

		return originalRid;
	}

	/**
	 * Posts the selected remote for the lock screen. The progress dialog is dismissed on success,
	 * on an unparsable reply and on a network error; a refusal or a network error is shown.
	 */
	private void setRemocon(final String rid, final int rdid) {
		app().showProgressDialog(this, null, true);
		String url = app().serverURL() + "set_lock_screen_remocon.php";

		StringRequest req = new StringRequest(Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject res = new JSONObject(response);
							// rcode is compared as a string; a reply without rcode throws
							// JSONException and reaches the catch, which dismisses the dialog
							// without an alert.
							if (!res.getString("rcode").equals("0"))
								app().showAlert(SettingLockScreenSubMenuRemoteControllerActivity.this, R.string.alert, R.string.error_has_occurred_desc);
							
							app().dismissDialog();
						} catch (JSONException e) {
							app().dismissDialog();
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						app().dismissDialog();
						app().showAlert(SettingLockScreenSubMenuRemoteControllerActivity.this, R.string.alert, R.string.failed_to_connect_to_server);
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> map = new HashMap<String, String>();
				// The four fields become one query string with type fixed at "2" and rdid written
				// as its decimal text, which is encrypted with the app key and sent as the single
				// POST field "p".
				String param = String.format(
						"station_id=%s&type=%s&rid=%s&remocon_type=%s",
						mLockSelectedSid, "2", rid, rdid);
				map.put("p", Utils.encrypt(param, app().encryptKey()));
				return map;
			}
		};

		// Queued with the script name as its tag; this call returns at once and the listeners run
		// later.
		app().addToRequestQueue(req, "set_lock_screen_remocon.php");
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();

		// Lets this screen show over the lock screen and dismiss a non-secure keyguard once the
		// window is attached.
		Window window = getWindow();
		window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
				| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
	}
}
