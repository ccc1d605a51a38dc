/*
 * Hosts the remote-control screen: a pager of saved remotes with a tab strip, plus an end-side
 * drawer of device categories for adding remotes. Picking a drawer entry does one of four things.
 * It creates a custom remote, opens the share dialog, starts sensor pairing, or opens a search
 * dialog for that category. The two dialogs report back through onActivityResult, keyed by request
 * code. Each returned remote is registered with remoconManager, and its original RID is saved in
 * prefs under "ORLGINAL_RID_" plus uid, sid and remote name. defaultRemoconSet then reads that key
 * back through getOriginalRid, so the save must come first. For a known category that has no
 * default yet, defaultRemoconSet stores the remote as the default and posts it to the server.
 */
package com.teltevex.necon.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.teltevex.necon.ApplicationClass;
import com.teltevex.necon.MainActivity;
import com.teltevex.necon.R;
import com.teltevex.necon.drawer.RemoconDrawerItem;
import com.teltevex.necon.lockspeech.ChildListData;
import com.teltevex.necon.remocon.Remocon;
import com.teltevex.necon.remocon.RemoconPadNothing;
import com.teltevex.necon.remocon.RemoconSearchDialog;
import com.teltevex.necon.remocon.RemoconShare;
import com.teltevex.necon.remocon.RemoconVO;
import com.teltevex.necon.sensor.Sensor;
import com.teltevex.necon.util.MLog;
import com.teltevex.necon.util.PagerSlidingTabStrip;
import com.teltevex.necon.util.Utils;
import com.teltevex.necon.views.LongPressHoldViewPager;
import com.teltevex.necon.views.MDialogAlert;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the tab strip's listener. The instance it passes is the one held in mSelf.
 */
public class MainRemocon extends Remocon implements PagerSlidingTabStrip.OnTabLisrener {

	/**
	 * Assigned in onCreateView and used later as the tab listener and as the owner of the empty
	 * pad. It stays null until onCreateView has run.
	 */
	private MainRemocon mSelf;

	private DrawerListAdapter mDrawerAdapter;
	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The view returned by the parent is discarded. Only the drawer layout inflated below is
		// returned. The call is still made for whatever setup the parent performs.
		super.onCreateView(inflater, container, savedInstanceState);
		if(app().getProduct().equals("PRODUCT_HAANIOT"))
			getActivity().getActionBar().setTitle("해피홈 리모콘");

		mSelf = MainRemocon.this;

		View view = inflater.inflate(R.layout.remocon_drawer, container, false);

		// Each entry's did tells the click handler what to do. A did of 0 creates a custom remote
		// and 100 opens sharing. A did of 100000 plus a sensor type starts pairing. Any other
		// value opens the search dialog, with the did used as the device category. The order of
		// the adds is the order shown in the drawer.
		final ArrayList<RemoconDrawerItem> drawerItems = new ArrayList<RemoconDrawerItem>();
		
		
		if(ApplicationClass.DEBUG){
			// The id is offset by 100000 so that it cannot collide with a category id. It equals
			// one of the ids the click handler routes to pairing. Integer.parseInt throws if the
			// sensor type constant is not numeric.
			drawerItems.add(new RemoconDrawerItem(100000 + Integer.parseInt(Sensor.TYPE_GAS_BREAKER), getString(R.string.sensor)+" "+getString(R.string.pairing), R.drawable.re_icon_dvd));
		}

		drawerItems.add(new RemoconDrawerItem(100, getString(R.string.share), R.drawable.re_icon_share));
		drawerItems.add(new RemoconDrawerItem(0, getString(R.string.custom), R.drawable.re_icon_remote));
		drawerItems.add(new RemoconDrawerItem(1, getString(R.string.tv), R.drawable.re_icon_tv));
		drawerItems.add(new RemoconDrawerItem(2, getString(R.string.aircon), R.drawable.re_icon_air));

		drawerItems.add(new RemoconDrawerItem(4, getString(R.string.audio), R.drawable.re_icon_audio));
		drawerItems.add(new RemoconDrawerItem(5, getString(R.string.settopbox), R.drawable.re_icon_set));

		// The door lock entry is shown in debug builds and for three product flavors only.
		if(ApplicationClass.DEBUG || app().getProduct().equals("PRODUCT_TELTEVEX") || app().getProduct().equals("PRODUCT_A_MOBILE") || app().getProduct().equals("PRODUCT_SMARTLENTAL"))
			drawerItems.add(new RemoconDrawerItem(6, getString(R.string.doorlock), R.drawable.re_icon_doorlock));

		drawerItems.add(new RemoconDrawerItem(7, getString(R.string.robot_cleaner), R.drawable.re_icon_cleaner));

		drawerItems.add(new RemoconDrawerItem(9, getString(R.string.electric_light), R.drawable.re_icon_lighting));

		drawerItems.add(new RemoconDrawerItem(10, getString(R.string.electric_fan), R.drawable.re_icon_fan));

		// The pet feeder and DVD entries are left out for the same flavor that gets the custom
		// action-bar title.
		if(!app().getProduct().equals("PRODUCT_HAANIOT")) {
			drawerItems.add(new RemoconDrawerItem(11, getString(R.string.pet_feeder), R.drawable.re_icon_pet));
			drawerItems.add(new RemoconDrawerItem(3, getString(R.string.dvd), R.drawable.re_icon_dvd));
		}
		drawerItems.add(new RemoconDrawerItem(14, getString(R.string.gas_valve), R.drawable.re_icon_gas));

		if(ApplicationClass.DEBUG || app().getProduct().equals("PRODUCT_TELTEVEX") || app().getProduct().equals("PRODUCT_A_MOBILE") || app().getProduct().equals("PRODUCT_SMARTLENTAL")){
			drawerItems.add(new RemoconDrawerItem(16, getString(R.string.motion_bed), R.drawable.re_icon_motion_bed));
			drawerItems.add(new RemoconDrawerItem(17, getString(R.string.recliner_sofa), R.drawable.re_icon_sofa));
		}

		drawerItems.add(new RemoconDrawerItem(13, getString(R.string.air_cleaner), R.drawable.re_icon_ac));
		drawerItems.add(new RemoconDrawerItem(12, getString(R.string.humidifier), R.drawable.re_icon_humidifier));

		mDrawerAdapter = new DrawerListAdapter(drawerItems);
		mDrawerLayout = (DrawerLayout) view.findViewById(R.id.remocon_drawer_layout);
		// The shadow is set on the END edge, which matches a drawer that slides in from the end
		// side.
		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow_180, GravityCompat.END);

		mDrawerList = (ListView) view.findViewById(R.id.remocon_drawer_list);
		mDrawerList.setAdapter(mDrawerAdapter);
		mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				RemoconDrawerItem item = (RemoconDrawerItem) parent.getItemAtPosition(position);
				int did = item.getDid();
				String title = item.getTitle();

				// The drawer is closed before any action runs, so dialogs and refreshed views
				// appear over the content rather than under the open drawer.
				mDrawerLayout.closeDrawer(mDrawerList);

				// A custom remote takes the drawer title as its name and the did 0 as its type.
				// MainActivity then rebuilds the view so the new remote shows up.
				if (did == 0) {
					app().remoconManager().addNewCustomRemocon(
							mUID, mSID, title, did);
					((MainActivity)getActivity()).refereshView();
				}else if(did == 100){
					// Any dialog already showing under the shared tag is removed first, so only
					// one of these dialogs exists at a time. Request code 1 sends the share result
					// to case 1 of onActivityResult.
					FragmentTransaction ft = getFragmentManager().beginTransaction();
					Fragment prev = getFragmentManager().findFragmentByTag("dialogTag_remocon");
					if (prev != null) {
						ft.remove(prev);
					}
					ft.addToBackStack(null);
					DialogFragment df  = RemoconShare.newInstance();
					df.setTargetFragment(MainRemocon.this, 1);
					df.show(ft, "dialogTag_remocon");
				}else if(did == (100000 + Integer.parseInt(Sensor.TYPE_ZIGBEE_PET_FEEDER)) ||
						did == (100000 + Integer.parseInt(Sensor.TYPE_GAS_BREAKER))||
						did == (100000 + Integer.parseInt(Sensor.TYPE_LIGHT_SWITCH_THREE_LINE))||
						did == (100000 + Integer.parseInt(Sensor.TYPE_LIGHT_SWITCH_TWO_LINE))||
						did == (100000 + Integer.parseInt(Sensor.TYPE_SMART_PLUG))||
						did == (100000 + Integer.parseInt(Sensor.TYPE_CHERISH_MOTION_BED))||
						did == (100000 + Integer.parseInt(Sensor.TYPE_DOOR_LOCK))) {
					// setSensorDID must run before startPairing, so pairing knows which sensor
					// type it is working with.
					setSensorDID(did);
					startPairing();
				} else {
					// Every remaining did, such as 1 for TV or 2 for aircon, opens the search
					// dialog. Request code 0 sends its result to case 0 of onActivityResult.
					FragmentTransaction ft = getFragmentManager().beginTransaction();
					Fragment prev = getFragmentManager().findFragmentByTag("dialogTag_remocon");
					if (prev != null) {
						ft.remove(prev);
					}
					ft.addToBackStack(null);
					DialogFragment df  = RemoconSearchDialog.newInstance(did, title);
					df.setTargetFragment(MainRemocon.this, 0);
					df.show(ft, "dialogTag_remocon");
				}
								
			}
		});

		mViewPager = (LongPressHoldViewPager) view.findViewById(R.id.remocon_viewpager);
		mTabs = (PagerSlidingTabStrip) view.findViewById(R.id.remocon_main_tab);

		// The order matters here. tabSetting creates mRemoconAdapter, and tabMove reads its count
		// and RDIDs, so tabMove must run after tabSetting.
		setSyncRmocon();
		tabSetting();
		tabMove();

		return view;
	}

	/**
	 * A new adapter is built on the child fragment manager each time this runs. The tab strip is
	 * hidden when mCursor has no rows, so mCursor must be set before this call.
	 */
	public void tabSetting(){

		mRemoconAdapter = new RemoconAdapter(getChildFragmentManager());
		mViewPager.setAdapter(mRemoconAdapter);
		mTabs.setViewPager(mViewPager);

		mTabs.setOnTabListener(mSelf);

		if (mCursor.getCount() == 0){
			mTabs.setVisibility(View.GONE);
		}

		mTabs.notifyDataSetChanged();
	}
	
	/**
	 * Reads the menu option left by MainActivity and clears it right away, before any early
	 * return. This makes the requested jump happen once only.
	 */
	private void tabMove(){
		String target = ((MainActivity)getActivity()).getMenuOption();
		((MainActivity)getActivity()).setMenuOption(); //menuoption값 초기화
		
		int tabCount = mRemoconAdapter.getCount();
		
		// With a single tab there is nowhere to move. With an empty target nothing was requested.
		if(tabCount == 1) return;
		if(target.isEmpty()) return;
		
		int counter = -1;
		
		// Only target "0" is handled. It selects the first tab whose remote RDID is 2. For
		// example, tabs with RDIDs [1, 5, 2, 2] give counter 2. If no tab matches, counter stays
		// -1 and the page is left as it is.
		if(target.equals("0")){
			for(int i=0; i<tabCount; i++){
				if(mRemoconAdapter.getRemoconRDID(i) == 2){
					counter = i;
					break;
				}
				counter = -1;
			}
			
			if(counter != -1)
				mViewPager.setCurrentItem(counter);
		}

	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_remocon, menu);		
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// The add item toggles the drawer. The item is still passed to super, and super's result
		// is returned.
		if (id == R.id.menu_remocon_add) {
			toggleDrawerLayout();
		}

		return super.onOptionsItemSelected(item);
	}

	public void toggleDrawerLayout() {
		if (mDrawerLayout.isDrawerOpen(mDrawerList)) {
			mDrawerLayout.closeDrawer(mDrawerList);
		} else {
			mDrawerLayout.openDrawer(mDrawerList);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

			// The request code identifies the dialog: 0 is the category search and 1 is sharing.
			// Only RESULT_OK results are acted on, and those require data to be non-null.
			switch (requestCode) {
			case 0:/*0= 개별제조사 다이얼로그*/
				if (resultCode == Activity.RESULT_OK) {
					String yes = data.getStringExtra("pairing");

					// A pairing reply only starts pairing. It breaks out before any remote is
					// added and before the view refresh.
					if(yes.equals("sensor_pairing_yes")){
						startPairing();
						break;
					}

					String rbrand = data.getStringExtra("rbrand");
					String modelRid = data.getStringExtra("model_rid");
					String rname = data.getStringExtra("rname");
					int rdid = data.getIntExtra("rdid", 0);
					String original = data.getStringExtra("original");
					ArrayList<String> buttonTags = data
							.getStringArrayListExtra("tag");
					ArrayList<String> ircodes = data
							.getStringArrayListExtra("data");
					// A did of 9 with a non-empty model_rid takes the parsed model id as its
					// device type. For example, model_rid "15" makes rdid 15. Integer.parseInt
					// throws on a non-numeric value.
					if(rdid == 9 && !modelRid.equals("")){
						rdid = Integer.parseInt(modelRid);
					}else if(rdid == 2){
						// For aircon the pref defaults to true when unset. In that case
						// setAirRemocon("1") is called, but only for the four listed product
						// flavors.
						if(app().prefs().get("necon_ai_aircon", true)){
							if(app().getProduct().equals("PRODUCT_SMARTLENTAL") || app().getProduct().equals("PRODUCT_A_MOBILE") || app().getProduct().equals("PRODUCT_TELTEVEX") || app().getProduct().equals("PRODUCT_HAANIOT")){
								setAirRemocon("1");
							}
						}
					}

					MLog.i("다운로드 받은 새 리모콘 추가", rname, rdid, "uid="+mUID);
					boolean isAdd = true;
					String extraDevice = app().prefs().get("latest_necon_extra_device");
					// When the stored extra-device value contains either prefix anywhere in it,
					// addOnlyOneRemocon is tried first. If it returns false, an alert is shown and
					// the normal add below is skipped.
					if( extraDevice.matches(".*genie_.*") || extraDevice.matches(".*clova_.*")) {
						if( false == app().remoconManager().addOnlyOneRemocon(mUID, mSID, rname, rdid ) ) {
							isAdd = false;
							String alert    = getString(R.string.alert);
							String description      = getString(R.string.extra_device_giga_genie_remocon_onlyone);
							new MDialogAlert(getActivity()).setTitle(alert).setDescription(description).show();
						}

					}
					if(isAdd) {
						RemoconVO vo = app()
								.remoconManager()
								.addNewRemocon(mUID, mSID, rname, rdid,
										buttonTags, ircodes);
						// The key uses the name returned in vo. It must be written before
						// defaultRemoconSet, because getOriginalRid reads it from there.
						app().prefs().put("ORLGINAL_RID_" + mUID + mSID + vo.getRemoconName(), original);

						Toast.makeText(getActivity(), getString(R.string.a_new_remote_control_is_added), Toast.LENGTH_SHORT).show();
						MLog.i(app().prefs().get("ORLGINAL_RID_" + mUID + mSID + vo.getRemoconName()));

						defaultRemoconSet(rname, rdid);
					}

					((MainActivity)getActivity()).refereshView();
				}
				break;

			case 1:

				if (resultCode == Activity.RESULT_OK) {

					// Every remote in the list is added with its own tags, names, codes and
					// original RID, and each goes through defaultRemoconSet. An empty list adds
					// nothing, but the toast and refresh still run.
					ArrayList<RemoconVO> remoconList = (ArrayList<RemoconVO>)data.getSerializableExtra("REMOCON_LIST");
					
					String rName = "";
					int type = 0;
				    String originalRid = "";
				    ArrayList<String> rBTags = null;
				    ArrayList<String> rBNames = null;
				    ArrayList<String> rCodes = null;
					
					for(RemoconVO remocon : remoconList){
						rName = remocon.getRemoconName();
						type = remocon.getDeviceID();
						originalRid = remocon.getOriginalRID();
						rBTags = remocon.getButtonTags();
						rBNames = remocon.getButtonNames();
						rCodes = remocon.getIRCodes();


						RemoconVO vo = app().remoconManager().addNewRemocon(mUID, mSID, rName, type, originalRid, rBTags, rBNames, rCodes);
						// This is the same key scheme as case 0, so getOriginalRid can find the
						// value when defaultRemoconSet runs on the next line.
						app().prefs().put("ORLGINAL_RID_" + mUID + mSID + vo.getRemoconName(), originalRid);
						defaultRemoconSet(rName, type);
					}
					
					app().dismissDialog();
					
					Toast.makeText(getActivity(), getString(R.string.a_new_remote_control_is_added), Toast.LENGTH_SHORT).show();

					((MainActivity)getActivity()).refereshView();
				
				}
				
				break;

			default:
				break;
			}
	}
	
	@Override
	protected RemoconPadNothing getPadNothing() {
		// The empty-state pad is bound to this fragment through mSelf.
		return RemoconPadNothing.newInstance(mSelf);
	}

	@Override
	public void onPause() {
		super.onPause();
		// The app-level dialog is dismissed on both pause and stop, so a progress dialog from
		// setRemocon cannot outlive the visible screen.
		app().dismissDialog();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		app().dismissDialog();
	}

	// 동기화된 리모콘중 자주 쓰는 리모콘 셋
	private void defaultRemoconSet(String remName, int type) {

		// Only types 1, 2, 5, 7, 10, 12 and 13 have a stored-data key. Any other type leaves data
		// empty, and the second switch ignores that type as well. As a result, the first remote
		// added for a type becomes its default. For example, if "tv_data"+sid is empty, adding a
		// TV sets it, and a second TV added later leaves it unchanged.
		String data = "";

		switch(type)
		{
			case 1:
				data = app().prefs().get("tv_data"+mSID);
				break;
			case 2:
				data = app().prefs().get("air_data"+mSID);
				break;
			case 5:
				data = app().prefs().get("settop_data"+mSID);
				break;
			case 7:
				data = app().prefs().get("robotcleaner_data"+mSID);
				break;
			case 10:
				data = app().prefs().get("fan_data"+mSID);
				break;
			case 12:
				data = app().prefs().get("humid_data"+mSID);
				break;
			case 13:
				data = app().prefs().get("airclean_data"+mSID);
				break;
			default:
				break;
		}

		// Gson parses the stored JSON only when it is non-empty. An absent key and an empty value
		// both count as no default.
		ChildListData childListData = !TextUtils.isEmpty(data) ? new Gson().fromJson(data, ChildListData.class) : null;

		if(childListData == null) {

			// The remote id comes from the manager, looked up by name. The original RID comes from
			// prefs, cut at the first comma by getOriginalRid.
			int remoconId = app().remoconManager().getRemoconID(mUID, mSID, remName);
			String originalRid = getOriginalRid(remName);

			ChildListData setdata = new ChildListData(remName, remoconId, type, originalRid);
			String jsonSetdata = new Gson().toJson(setdata);

			// For each known type, this writes the display name under "<prefix>"+sid and the JSON
			// under "<prefix>_data"+sid. It then posts the RID and type to the server.
			switch(type)
			{
				case 1:
					app().prefs().put("tv" + mSID, remName);
					app().prefs().put("tv_data" + mSID, jsonSetdata);
					setRemocon(setdata.originalRid, 1);
					break;
				case 2:
					app().prefs().put("air" + mSID, remName);
					app().prefs().put("air_data" + mSID, jsonSetdata);
					setRemocon(setdata.originalRid, 2);
					break;
				case 5:
					app().prefs().put("settop" + mSID, remName);
					app().prefs().put("settop_data" + mSID, jsonSetdata);
					setRemocon(setdata.originalRid, 5);
					break;
				case 7:
					app().prefs().put("robotcleaner" + mSID, remName);
					app().prefs().put("robotcleaner_data" + mSID, jsonSetdata);
					setRemocon(setdata.originalRid, 7);
					break;
				case 10:
					app().prefs().put("fan" + mSID, remName);
					app().prefs().put("fan_data" + mSID, jsonSetdata);
					setRemocon(setdata.originalRid, 10);
					break;
				case 12:
					app().prefs().put("humid" + mSID, remName);
					app().prefs().put("humid_data" + mSID, jsonSetdata);
					setRemocon(setdata.originalRid, 12);
					break;
				case 13:
					app().prefs().put("airclean" + mSID, remName);
					app().prefs().put("airclean_data" + mSID, jsonSetdata);
					setRemocon(setdata.originalRid, 13);
					break;
				default:
					break;
			}
		}
	}

	// 잠금화면 리모콘 정보를 서버로 전송
	private void setRemocon(String rid, int type_id) {

		// The progress dialog opened here is closed on every path: a parsed response, a JSON
		// error, and a network error.
		app().showProgressDialog(getActivity(), null, true);

		String strReq = app().serverURL() + "set_lock_screen_remocon.php";
		StringRequest sr = new StringRequest(Request.Method.POST, strReq, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				try {
					JSONObject res = new JSONObject(response);
					// The dialog is dismissed whether or not the body parses as JSON with an rcode
					// field.
					String rcode = res.getString("rcode");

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
				MLog.d("Error: " + error.getMessage());
			}
		}) {
			@Override
			protected Map<String, String> getParams() {

				// Volley calls getParams when it builds the POST body. The type is fixed at "1".
				// For example, sid S1, rid 123 and type 2 give
				// "station_id=S1&type=1&rid=123&remocon_type=2". That string is encrypted with the
				// app key and sent as the single field "p".
				String param = String.format("station_id=%s&type=%s&rid=%s&remocon_type=%s"
						, mSID, "1", rid, type_id);

				MLog.i("param=", param);

				Map<String, String> params = new HashMap<String, String>();
				params.put("p", Utils.encrypt(param, app().encryptKey()));

				return params;
			}
		};
		// The script name serves as the request's queue tag.
		app().addToRequestQueue(sr, "set_lock_screen_remocon.php");
	}

	private String getOriginalRid(String rmNam){
		String stored = app().prefs().get("ORLGINAL_RID_" + mUID + mSID + rmNam);
		// Returns the text before the first comma. For example, "123,456" gives "123", and a value
		// with no comma is returned whole.
		int comma = stored.indexOf(",");
		return comma != -1 ? stored.substring(0, comma) : stored;
	}

	/**
	 * DrawerList 어댑터 클래스.
	 */
	public class DrawerListAdapter extends BaseAdapter {
		/**
		 * Holds the caller's list as is, not a copy. The inflater comes from the activity, so the
		 * adapter must be built while the fragment is attached.
		 */
		private ArrayList<RemoconDrawerItem> mItems;
		private LayoutInflater mInflater;

		public DrawerListAdapter(ArrayList<RemoconDrawerItem> items) {
			mItems = items;
			mInflater = LayoutInflater.from(getActivity());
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
			// There are no stable ids; the row position is used as the id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			// A fresh row is inflated only when none is being recycled. Recycled rows reuse the
			// TextView held in the ViewHolder tag.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.remocon_drawer_list_item, parent, false);

				holder = new ViewHolder();
				holder.textView = (TextView) convertView.findViewById(R.id.remocon_drawer_list_title);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.textView.setText(mItems.get(position).getTitle());
			// The item's icon is drawn at the left of the title with its intrinsic size. The other
			// three sides get no drawable.
			holder.textView.setCompoundDrawablesWithIntrinsicBounds(mItems.get(position).getIcon(), 0, 0, 0);

			return convertView;
		}

		private class ViewHolder {
			TextView textView;
		}
	}

}
