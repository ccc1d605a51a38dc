/*
 * Shows one pager page per remote control stored for the current user (mUID) and station (mSID),
 * with a tab strip above the pager. A database cursor feeds the pages: onCreate opens it,
 * setRemoconCursor and referesh replace it, and onDestroy closes it. The inner adapter walks that
 * cursor from its first row to each requested position. Long-pressing a tab offers rename, delete,
 * share and reorder. Deleting a remote can also clear stored air-conditioner state and replace the
 * per-station default remote for that type. Server calls go through Volley, and each one encrypts
 * a URL-style parameter string into a single "p" field.
 */
package com.teltevex.necon.remocon;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.teltevex.necon.ApplicationClass;
import com.teltevex.necon.MainActivity;
import com.teltevex.necon.R;
import com.teltevex.necon.ipcam.IPCamActivity;
import com.teltevex.necon.lockspeech.ChildListData;
import com.teltevex.necon.sensor.Sensor;
import com.teltevex.necon.speechrecognition.STTActivity;
import com.teltevex.necon.util.MLog;
import com.teltevex.necon.util.PagerSlidingTabStrip;
import com.teltevex.necon.util.Prefs;
import com.teltevex.necon.util.Utils;
import com.teltevex.necon.views.LongPressHoldViewPager;
import com.teltevex.necon.views.MDialog;
import com.teltevex.necon.views.MDialogEditText;
import com.teltevex.necon.views.MDialogList;
import com.teltevex.necon.views.MDialogListAdapter;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the tab-strip listener so that taps and long presses on tabs reach onTabClick and
 * onTabLongClick. The pager, tabs and cursor fields are shared across the lifecycle methods, so
 * onCreate must run before onCreateView.
 */
public class Remocon extends RemoconSensor implements PagerSlidingTabStrip.OnTabLisrener{
	
	/**
	 * Type codes compared with each row's "rdid" column. getItem picks a pad class by these codes,
	 * and the later methods pick preference keys and server calls by them. Codes above the
	 * inherited SENSOR_REMOTE mark sensor remotes.
	 */
	public static final int REMOCON_CUSTOM = 0;
	public static final int REMOCON_TV = 1;
	public static final int REMOCON_AIRCON = 2;
	public static final int REMOCON_DVD = 3;
	public static final int REMOCON_AUDIO = 4;
	public static final int REMOCON_SETTOPBOX = 5;
	public static final int REMOCON_DOORLOCK = 6;
	public static final int REMOCON_ROBOT_CLEANER = 7;
	public static final int REMOCON_CURTAIN = 8;
	public static final int REMOCON_ELECTRIC_LIGHT = 9;
	public static final int REMOCON_ELECTRIC_FAN = 10;
	public static final int REMOCON_PET_FEEDER = 11;
	public static final int REMOCON_HUMIDIFIER = 12;
	public static final int REMOCON_AIR_CLEANER = 13;
	public static final int REMOCON_GAS_VALVE = 14;
	public static final int REMOCON_SMART_PLUG = 15;
	public static final int REMOCON_MOTION_BED = 16;
	public static final int REMOCON_RECLINER_SOFA = 17;
	public static final int REMOCON_SMARTDOORLOCK = 18;
	public static final int REMOCON_SHARE = 100;
	
	/**
	 * Title returned for the single placeholder page that the adapter reports when the cursor has
	 * no rows.
	 */
	public static final String NO_REMOCON = "NO_DEVICE";
	
	/**
	 * Shared preference key that getItem and onTabClick overwrite with the part of a page's stored
	 * original id before its first comma.
	 */
	public static final String REMOCON_sat_RID = "REMCON_sat_RID";
	/**
	 * Prefix of the per-remote key; the full key is prefix + uid + sid + remote name. For example,
	 * uid "u1", sid "s1" and name "TV" give "ORLGINAL_RID_u1s1TV".
	 */
	public static final String REMOCON_ORIGINAL_RID = "ORLGINAL_RID_";    //프리퍼스 리모콘 키 값에 언더바 기호를 고정적으로 넣지 마세요.
	
	public static final String DIALOG_TAG_REMOCON = "dialogTag_remocon";
	
	/**
	 * Request codes; of these, only DIALOG_TAG_REMOCON_RE_ORDER is used here, as the
	 * startActivityForResult code that onActivityResult checks.
	 */
	public static final int DIALOG_TAG_REMOCON_NEW = 0;
	public static final int DIALOG_TAG_REMOCON_SHARE = 1;
	public static final int DIALOG_TAG_REMOCON_RE_ORDER = 2;
	public static final int DIALOG_TAG_REMOCON_SENSOR_PAIRING = 3;
		
	Fragment[] FragmentArray;
	RemoconPad2Air aircon;
	protected RemoconAdapter mRemoconAdapter;
	protected View mRootView;
	protected LongPressHoldViewPager mViewPager;
	protected PagerSlidingTabStrip mTabs;
	protected int mRemoconLength;
	protected Cursor mCursor;

	/**
	 * Maps each pager position to the pad that getItem created for it. Weak references let
	 * getFragment find a live pad without keeping one alive after the pager releases it.
	 */
	protected Hashtable<Integer, WeakReference<Fragment>> fragmentReferences;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		// This log runs before mSID is read from the arguments below, so it prints the inherited
		// value.
		MLog.d("리모콘 시작 리모콘 불러오기 : mUID:"+mUID,"mSID:"+mSID);		
		
		// getArguments() can return null when the fragment has no arguments; the catch then leaves
		// mSID as it was, and the fallback below applies if it is null or empty.
		try{
			mSID = getArguments().getString("SID","");
		}catch(Exception e){
			e.printStackTrace();
		}
		
		if(mSID == null || mSID.isEmpty()){
			mSID = app().prefs().get("latest_necon_sid");
		}
		
		// Must happen here, because onCreateView and every adapter method read mCursor.
		setRemoconCursor(mUID, mSID);		
	}
	
	/**
	 * Closes any earlier cursor before swapping, so only one cursor is open at a time. The adapter
	 * reads the mCursor field on every call, so later lookups see the new rows.
	 */
	public void setRemoconCursor(String uid,String sid){
		if(mCursor != null){
			if(mCursor.isClosed()!=true){
				mCursor.close();
			}
			mCursor = null;
		}		
		mCursor = app().remoconManager().getRemoconCursor(uid, sid);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		mRootView = inflater.inflate(R.layout.remocon, container, false);
		// Uses the child fragment manager because the pads are nested inside this fragment.
		mRemoconAdapter = new RemoconAdapter(getChildFragmentManager());

		mViewPager = (LongPressHoldViewPager)mRootView.findViewById(R.id.remocon_viewpager);
		mViewPager.setAdapter(mRemoconAdapter);
		
		// Recreated with each view, so pad references from an earlier view are dropped.
		fragmentReferences = new Hashtable<>();
		// Registers a static speech-recognition callback. It updates the air-conditioner pad only
		// when the page on screen has a title equal to the spoken remote name. A matching remote
		// on another page is left alone.
		STTActivity.setOnAIRListener(new STTActivity.OnAIRListener() {
			@Override
			public void onAIRPowerControl(String rname, int brightness) {
				final int nowPage = mViewPager.getCurrentItem();
				String title = mRemoconAdapter.getPageTitle(nowPage).toString();
				MLog.w("==> onAIRPowerControl "+rname+"  ==  "+ title +"   nowPage : "+nowPage);
				
				boolean isPowerOn;
				
				if(title.equals(rname)) {
					// The stored power state is keyed by the preference string + uid + sid + name
					// and defaults to off.
					isPowerOn = Prefs.getInstance().get(getString(R.string.pref_remocon_air_power).concat(mUID).concat(mSID).concat(rname), false);
					
					// getItem creates RemoconPad2Air for REMOCON_AIRCON rows, and the cast relies
					// on that.
					if (REMOCON_AIRCON == mRemoconAdapter.getRemoconRDID(nowPage)) {
						RemoconPad2Air remoconPadAir = (RemoconPad2Air) getFragment(nowPage);
						remoconPadAir.setPannel(isPowerOn);
					}
				}
			}
			
			@Override
			public void onAIRControl(String rname, int brightness) {
				
				final int nowPage = mViewPager.getCurrentItem();
				String title = mRemoconAdapter.getPageTitle(nowPage).toString();
				
				int temp, windPower, windDirection, mode;
				
				if(title.equals(rname)) {
					// These defaults apply when nothing is stored for this remote: temperature 24,
					// wind power 0, wind direction 0 and mode 2.
					temp = Prefs.getInstance().get(getString(R.string.pref_remocon_air_temp).concat(mUID).concat(mSID).concat(rname), 24);
					windPower = Prefs.getInstance().get(getString(R.string.pref_remocon_air_wind_pow).concat(mUID).concat(mSID).concat(rname), 0);
					windDirection = Prefs.getInstance().get(getString(R.string.pref_remocon_air_wind_dir).concat(mUID).concat(mSID).concat(rname), 0);
					mode = Prefs.getInstance().get(getString(R.string.pref_remocon_air_mode).concat(mUID).concat(mSID).concat(rname), 2);
					
					if (REMOCON_AIRCON == mRemoconAdapter.getRemoconRDID(nowPage)) {
						RemoconPad2Air remoconPadAir = (RemoconPad2Air) getFragment(nowPage);
						remoconPadAir.setDataUpdateDisplay(temp, windPower, windDirection, mode);
					}
				}
			}
		});

		mTabs = (PagerSlidingTabStrip)mRootView.findViewById(R.id.remocon_main_tab);		
		mTabs.setViewPager(mViewPager);
		mTabs.setOnTabListener(this);

		// With no remotes, only the placeholder page shows and the tab strip is hidden.
		if(mCursor.getCount() == 0){
			mTabs.setVisibility(View.GONE);
		}
		
		return mRootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so a dropped station connection is retried whenever the screen
		// returns.
		connect();
	}
	
	protected void connect() {
		if(app().isConnected() != true) {
			app().connectNecon(getActivity());
		}
	}
	@Override
	public void referesh() {
		super.referesh();
		// Replaces the cursor that the adapter reads; this covers remotes added or removed since
		// the last query.
		if(mCursor!=null) {
			mCursor.close();
		}
		mCursor = app().remoconManager()
		.getRemoconCursor(mUID, mSID);
		if(mCursor.getCount() == 0){
			mTabs.setVisibility(View.GONE);
		}
		MLog.i("remocon "+mRemoconAdapter.getCount()+"개");
	}
	
	@Override
	public void onPause() {
		// Uses the same tag that volleyShareRemocon queues with, so a pending share request is
		// dropped when the screen pauses.
		app().cancelPendingRequests("share_remocon.php");
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The field is set to null afterwards, so setRemoconCursor and referesh skip closing it
		// again.
		if(mCursor!=null)
			mCursor.close();
		mCursor =null;
	}
	

	/**
	 * Every lookup moves the shared mCursor: moveToFirst, then one moveToNext per position. After
	 * any call the cursor rests on the row last looked up, and onTabClick depends on this. For
	 * example, position 2 gives two moveToNext steps, which reach the third row.
	 */
	public class RemoconAdapter extends FragmentPagerAdapter {
		
		public RemoconAdapter(FragmentManager fm) {
			super(fm);
			
		}
		
		@Override
		public CharSequence getPageTitle(int position) {
			
			String rname;
			// Matches getCount, which reports one page for an empty cursor.
			if(mCursor.getCount() == 0) {
				return NO_REMOCON;
			}
			
			mCursor.moveToFirst();
			
			// The post-decrement test runs the loop exactly position times.
			while(position-- > 0){
				mCursor.moveToNext();
			}
			rname = mCursor.getString(mCursor.getColumnIndex("rname"));
			return rname;
		}
		
		public int getRemoconID(int position) {
			
			int rid;
			if(mCursor.getCount() == 0) {
				// -1 means there are no rows; callers compare it against type codes, and it
				// matches none of them.
				return -1;
			}
			
			mCursor.moveToFirst();
			
			while(position-- > 0){
				mCursor.moveToNext();
			}
			rid = mCursor.getInt(mCursor.getColumnIndex("_id"));
			return rid;
		}
		
		public int getRemoconRDID(int position) {
			
			int rdid;
			if(mCursor.getCount() == 0){
				return -1;
			}
			
			mCursor.moveToFirst();
			
			while(position-- > 0){
				mCursor.moveToNext();
			}
			rdid = mCursor.getInt(mCursor.getColumnIndex("rdid"));
			return rdid;	
		}
		

		@Override
		public int getCount() {
			// Returns 1 for an empty cursor so the pager still shows the placeholder page.
			int count = mCursor.getCount();
			if(count == 0){
				return 1;
			}
			return mCursor.getCount();
		}
		
		@Override
		public Fragment getItem(final int position) {
			String rname;
			final int rid;
			int rdid;
			String sat_rid = "";
			
			// Cleared before every creation, so an empty cursor leaves no value from an earlier
			// page.
			int count = mCursor.getCount();
						
			//필수 - 위성 셋탑박스, 위성 DVR
			app().prefs().put(REMOCON_sat_RID, null);
			
			if(count == 0) {
				rname = "";
				rid = 0;
				rdid = -1;
			} else {
				
				mCursor.moveToFirst();
				
				int cur_position = position;
				
				while(cur_position-- > 0){
					mCursor.moveToNext();
				}
				
				rid = mCursor.getInt(mCursor.getColumnIndex("_id"));
				rname = mCursor.getString(mCursor.getColumnIndex("rname"));
				rdid = mCursor.getInt(mCursor.getColumnIndex("rdid"));
				
				//원래 리모콘 아이디 구분
				sat_rid = app().prefs().get(REMOCON_ORIGINAL_RID.concat(mUID).concat(mSID).concat(rname));
				int idx = sat_rid.indexOf(",");
				if(idx != -1) sat_rid = sat_rid.substring(0, idx);				
				
				//필수 - 위성 셋탑박스, 위성 DVR
				app().prefs().put(REMOCON_sat_RID, sat_rid);
			}
			
			RemoconPad fragment;
			
			// Air conditioners get RemoconPad2Air. A robot cleaner whose original id matches the
			// compared string gets its dedicated pad class. Listed sensor types get RemoconPad,
			// and any other code gets the placeholder pad from getPadNothing.
			switch(rdid) {
			case REMOCON_CUSTOM:
				fragment = RemoconPad.newInstance(rid, rname, rdid, mSID);
				break;
			case REMOCON_TV:
				fragment = RemoconPad.newInstance(rid, rname, rdid, mSID);
				break;
			case REMOCON_AIRCON:
				fragment = RemoconPad2Air.newInstance(rid, rname, rdid, mSID);
				break;
			case REMOCON_DVD:
				fragment = RemoconPad.newInstance(rid, rname, rdid, mSID);
				break;
			case REMOCON_AUDIO:
				fragment = RemoconPad.newInstance(rid, rname, rdid, mSID);
				break;
			case REMOCON_SETTOPBOX:
				if(sat_rid.equals("5910")){
					fragment = RemoconPad.newInstance(rid, rname, rdid, mSID);
					break;					
				}else{
					fragment = RemoconPad.newInstance(rid, rname, rdid, mSID);
					break;
				}
			case REMOCON_DOORLOCK:
				fragment = RemoconPad.newInstance(rid, rname, rdid, mSID);
				break;
			case REMOCON_ROBOT_CLEANER:
				if(sat_rid.equals("5971")) {
					fragment = RemoconPad7HaanRobotCleaner.newInstance(rid, rname, rdid, mSID);
				}else{
					fragment = RemoconPad.newInstance(rid, rname, rdid, mSID);
				}
				break;
			case REMOCON_CURTAIN:
				fragment = RemoconPad.newInstance(rid, rname, rdid, mSID);
				break;
			case REMOCON_ELECTRIC_LIGHT:
				fragment = RemoconPad.newInstance(rid, rname, rdid, mSID);
				break;
			case REMOCON_ELECTRIC_FAN:
				if("5981".equals(sat_rid)) {
					fragment = RemoconPad.newInstance(rid, rname, rdid, mSID);
				}else if("5983".equals(sat_rid)) {
					fragment = RemoconPad.newInstance(rid, rname, rdid, mSID);
				}else if("5979".equals(sat_rid)){
					fragment = RemoconPad.newInstance(rid, rname, rdid, mSID);
				}else if("5982".equals(sat_rid)){
					fragment = RemoconPad.newInstance(rid, rname, rdid, mSID);
				}else {
					fragment = RemoconPad.newInstance(rid, rname, rdid, mSID);
				}
				break;
			case REMOCON_PET_FEEDER:
				fragment = RemoconPad.newInstance(rid, rname, rdid, mSID);
				break;
			case REMOCON_AIR_CLEANER:
				if("5973".equals(sat_rid)) {
					fragment = RemoconPad.newInstance(rid, rname, rdid, mSID);
				} else if("5975".equals(sat_rid)) {
					fragment = RemoconPad.newInstance(rid, rname, rdid, mSID);
				}
				else {
					fragment = RemoconPad.newInstance(rid, rname, rdid, mSID);
				}
				break;
			case REMOCON_HUMIDIFIER:
				fragment = RemoconPad.newInstance(rid, rname, rdid, mSID);
				break;
			// These raw codes share the plain pad with the named types above.
			case 5874:
			case 5875:
			case 5876:
			case 5877:
			case 5878:
			case 5879:
			case 5882:
			case 5883:
			case 5884:
			case 5885:
			case 5886:
			case 5887:
				fragment = RemoconPad.newInstance(rid, rname, rdid, mSID);
				break;			
			default :
				// A sensor remote's code is SENSOR_REMOTE plus its sensor type, parsed from the
				// Sensor string constant. A type string "7", for instance, gives SENSOR_REMOTE +
				// 7.
				if (rdid > SENSOR_REMOTE) {
					if (rdid == SENSOR_REMOTE + Integer.parseInt(Sensor.TYPE_ZIGBEE_PET_FEEDER)) {
						fragment = RemoconPad.newInstance(rid, rname, rdid, mSID);
					} else if (rdid == SENSOR_REMOTE + Integer.parseInt(Sensor.TYPE_GAS_BREAKER)) {
						fragment = RemoconPad.newInstance(rid, rname, rdid, mSID);
					} else if (rdid == SENSOR_REMOTE + Integer.parseInt(Sensor.TYPE_LIGHT_SWITCH_THREE_LINE)) {
						fragment = RemoconPad.newInstance(rid, rname, rdid, mSID);
					} else if (rdid == SENSOR_REMOTE + Integer.parseInt(Sensor.TYPE_SMART_PLUG)) {
						fragment = RemoconPad.newInstance(rid, rname, rdid, mSID);
					} else if(rdid == SENSOR_REMOTE + Integer.parseInt(Sensor.TYPE_CHERISH_MOTION_BED)) {
						fragment = RemoconPad.newInstance(rid, rname, rdid, mSID);
					} else if(rdid == SENSOR_REMOTE + Integer.parseInt(Sensor.TYPE_SMART_DOOR_LOCK)) {
						fragment = RemoconPad.newInstance(rid, rname, rdid, mSID);
					} else if(rdid == SENSOR_REMOTE + Integer.parseInt(Sensor.TYPE_RECLINER_SOFA)) {
						fragment = RemoconPad.newInstance(rid, rname, rdid, mSID);
					} else if(rdid == SENSOR_REMOTE + Integer.parseInt(Sensor.TYPE_LIGHT_SWITCH_TWO_LINE)) {
						fragment = RemoconPad.newInstance(rid, rname, rdid, mSID);
					}
					else{
                        fragment = getPadNothing();
                    }
				}else{
                    fragment = getPadNothing();
                }
				break;
			}
			
			// A later getItem for the same position replaces this entry.
			fragmentReferences.put(position, new WeakReference<Fragment>(fragment));
			
			return fragment;
		}
	
		
	}
	
	@Override
	public void onTabClick(int position) {
		// This getPageTitle call also moves mCursor to the tapped row, and that row is what the
		// next line reads the name from.
		MLog.i(mRemoconAdapter.getPageTitle(position).toString() + "탭 클릭 " + position);
		String rname = mCursor.getString(mCursor.getColumnIndex("rname"));
		// concat is applied before +, so this builds the same prefix + uid + sid + name key used
		// elsewhere.
		String sat_rid = app().prefs().get(REMOCON_ORIGINAL_RID+mUID.concat(mSID).concat(rname));
		// The result is discarded; the call only leaves mCursor on the tapped row again.
		mRemoconAdapter.getRemoconRDID(position);
		//원래 리모콘 아이디 구분
		int idx = sat_rid.indexOf(",");
		if(idx != -1) sat_rid = sat_rid.substring(0, idx);	
		// Writes the same shared key as getItem, so after a tap it holds the tapped page's value.
		app().prefs().put(REMOCON_sat_RID, sat_rid);
		MLog.i(mRemoconAdapter.getPageTitle(position).toString() + "탭 클릭 " + position+",name:"+rname+"RRid:"+sat_rid);
	}

	@Override
	public void onTabLongClick(int position) {
		try {
			// The menu only opens when the host activity's current menu index is 1 or 4. A null
			// activity reference ends up in the catch and opens nothing.
			if(mAct.getCurrentMenuIndex() != 4 && mAct.getCurrentMenuIndex() != 1) {
				return;
			}

		} catch (NullPointerException e) {
			e.printStackTrace();
			return;
		}

		setSensorDID(SENSOR_REMOTE);

		// Both lookups move the shared cursor to the pressed tab's row.
		int rid = mRemoconAdapter.getRemoconID(position);
		int rdid = mRemoconAdapter.getRemoconRDID(position);
		
		MLog.i(mRemoconAdapter.getPageTitle(position).toString() + "탭 롱 클릭 RID:"+ rid);
		
		final String title = mRemoconAdapter.getPageTitle(position).toString();
		final ArrayList<String> items = new ArrayList<>();
		
		items.add(getString(R.string.rename));
		items.add(getString(R.string.delete));
		
		// Sensor remotes get no share entry, so their list reads rename, delete, change order.
		if(rdid < SENSOR_REMOTE) {
			items.add(getString(R.string.share));
		}
		
		items.add(getString(R.string.change_order));
		
		MDialogListAdapter adapter = new MDialogListAdapter(getActivity(), items);
		
		MDialogList.IMDialogListListener listener = new MDialogList.IMDialogListListener() {
			@Override
			public void onSelectedItem(View v, int position, String item) {
				MLog.i("pos="+position, "title="+title);
				// 센서 리모콘은 공유 항목이 없으므로 세 번째 항목이 순서 변경이다
				if(rdid > SENSOR_REMOTE && position == 2) {
					position = 3;
				}

				switch(position) {
				case 0:
					updateRemoconName(rid, title, rdid);
					break;
				case 1:
					deleteRemocon(rid, title, rdid);
					break;
				case 2:
					shareRemocon(rid, title);
					break;
				case 3:
					// onActivityResult refreshes on this request code, whatever the result code
					// is.
					startActivityForResult(new Intent(getActivity(), RemoconOrderChangeActivity.class), DIALOG_TAG_REMOCON_RE_ORDER);
					break;
				}
				
			}
		};
		
		MDialogList dialog = new MDialogList(getActivity());
		dialog.setTitle(title)
				.setAdapter(adapter)
				.setMSelectedListener(listener)
				.show();
	
	}
		
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Tries MainActivity first; if the host is another type, the failed cast is caught and
		// IPCamActivity is tried instead.
		if(requestCode == DIALOG_TAG_REMOCON_RE_ORDER) {
			try { 
				((MainActivity) getActivity()).refereshView();
			} catch(Exception e) {
				try { 
					((IPCamActivity) getActivity()).refereshView();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		}
	}

	private void updateRemoconName(final int rid, final String oldName, final int rdid) {
		// Opens an edit dialog with the old name as hint. The description gets extra text only
		// when the stored extra-device value contains one of two patterns and the type is one of
		// the listed switch or motion-bed codes.
		String title = getString(R.string.rename);
		String desc = getString(R.string.input_remocon_name);
		// 연결된 외부 기기에 따라 안내 문구를 덧붙인다
		String extraDevice = app().prefs().get("latest_necon_extra_device");
		
		// The ".*x.*" pattern with matches() amounts to a substring test.
		if(extraDevice.matches(".*genie_.*")){
			if(rdid == 5874 ||rdid == 5875 ||rdid == 5876 ||rdid == SENSOR_REMOTE+Integer.parseInt(Sensor.TYPE_LIGHT_SWITCH_THREE_LINE)||rdid == SENSOR_REMOTE+Integer.parseInt(Sensor.TYPE_LIGHT_SWITCH_TWO_LINE))
				desc = desc.concat(getString(R.string.extra_device_giga_genie_add_sw_remocon_name));
			else if(rdid == SENSOR_REMOTE+Integer.parseInt(Sensor.TYPE_CHERISH_MOTION_BED))
				desc = desc.concat(getString(R.string.extra_device_giga_genie_add_mbed_remocon_name));
		}else if(extraDevice.matches(".*clova_.*")){
			if(rdid == 5874 ||rdid == 5875 ||rdid == 5876 ||rdid == SENSOR_REMOTE+Integer.parseInt(Sensor.TYPE_LIGHT_SWITCH_THREE_LINE)||rdid == SENSOR_REMOTE+Integer.parseInt(Sensor.TYPE_LIGHT_SWITCH_TWO_LINE))
				desc = desc.concat("클-로-바");
			else if(rdid == SENSOR_REMOTE+Integer.parseInt(Sensor.TYPE_CHERISH_MOTION_BED))
				desc = desc.concat("클-로-바");
		}
		
		MDialogEditText dialog = new MDialogEditText(getActivity());
		dialog
		.setHint(oldName)
		.setTitle(title)
		.setDescription(desc)
		.setOnClickOk(new MDialogEditText.IMDialogEditTextListener() {
			
			@Override
			public void onClickOk(String name) {
				
				// An empty name only shows an alert; nothing is renamed.
				if(name == null || name.isEmpty()) {
					app().showAlert(getActivity(), R.string.alert, R.string.incorrect_remocon_name);
					return;
				}
				//리모콘 타입 구분
				 int id = 0;
				 
				 // For a sensor remote, the sensor record is renamed and the view refreshed only
				 // when setRename returns a non-zero id.
				 if(rdid > SENSOR_REMOTE){
					 id = setRename(oldName, name, rdid);
					 if(id == 0){
						 return;
					 }else{
						 changeSensorRemoteName(rid, name);
						 ((MainActivity) getActivity()).refereshView();
					 }
				 }else{				
					 // For other remotes, the view is refreshed after setRename whatever id it
					 // returns.
					 id = setRename(oldName, name,rdid);								
					 ((MainActivity) getActivity()).refereshView();
					 if(id == 0){
						 return;
					 }					 
				 }
							
			}
		}).show();
	}

	public void deleteRemocon(final int rid, final String name, final int rdid) {
		
		MLog.i("deleteRemocon RID : "+rid, "name : "+name, "RDID : "+rdid);
		
		String title = getString(R.string.delete);
		// The remote name is formatted into the localized confirmation text.
		String desc = String.format(Locale.US, getString(R.string.delete_remocon_desc), name);
		
		// Sensor remotes are removed at once without a confirmation dialog. The local row is
		// dropped only when deleteSensorRemote returns false.
		if(rdid > SENSOR_REMOTE) {
			boolean exist = deleteSensorRemote(rid);
			if(exist != true) {
				removeRemocon(rid);
			}
		} else {
			MDialog.IMDialogListener listener = new MDialog.IMDialogListener() {
				
				@Override
				public void onClickOk() {
					
					// Runs before removal, so checkAircon's page count still includes the remote
					// being deleted. A count of 1 therefore means it is the only air conditioner.
					if(rdid == REMOCON_AIRCON)
						checkAircon(name);
					
					removeRemocon(rid, name);
					
					//기본 리모콘 제거						
					defaultRemoconSet(name,rdid);					
				}
			};
			
			MDialog dialog = new MDialog(getActivity());
			dialog.setTitle(title)
					.setDescription(desc)
					.setOnClickOk(listener)
					.show();
		}
		
		
	}
	
	private void removeRemocon(int id) {
		// Passing an empty name skips removing the original-id preference.
		removeRemocon(id, "");
	}
	
	private void removeRemocon(int id, String name) {
		// Removes the stored row, then the original-id key when a name is given, then refreshes
		// whichever host activity applies.
		app().remoconManager().removeRemoconByID(id);
		if(!name.equals("")){
			Prefs.getInstance().prefsRemove(REMOCON_ORIGINAL_RID.concat(mUID).concat(mSID).concat(name));
		}
		try { 
			((MainActivity) getActivity()).refereshView();
		} catch(Exception e) {
			try { 
				((IPCamActivity) getActivity()).refereshView();
			} catch (Exception e1) {
			}
		}
	}

	private void shareRemocon(final int rid, final String rname) {
		String title = getString(R.string.share);
		String desc = String.format(Locale.US, getString(R.string.share_alert), rname);
		
		// On confirmation, collects every button of the remote as a tag, name and IR-code object,
		// then posts the array as JSON text.
		MDialog.IMDialogListener listener = new MDialog.IMDialogListener() {
			
			@Override
			public void onClickOk() {
				JSONArray jsonArray = new JSONArray();
				
				Cursor cursor = app().remoconManager().getButtonCursor(rid);
				// A remocon without buttons has nothing to share.
				if (!cursor.moveToFirst()) {
					cursor.close();
					return;
				}
				
				// The type is taken from the first button row only.
				String rdid = cursor.getString(cursor.getColumnIndex("rdid"));
				
				do {
					try {
						
						JSONObject jb = new JSONObject();
						jb.put("btn_tag", cursor.getString(cursor.getColumnIndex("tag")));
						jb.put("btn_name", cursor.getString(cursor.getColumnIndex("bname")));
						jb.put("ir_code", cursor.getString(cursor.getColumnIndex("ircode")));
						
						jsonArray.put(jb);
						
					} catch (Exception e) {
						e.printStackTrace();
					}
				} while(cursor.moveToNext());
				
				cursor.close();
				
				// The remote name is passed as the id parameter.
				volleyShareRemocon(rname, rdid, jsonArray.toString());
			}
		};
		
		MDialog dialog = new MDialog(getActivity());
		dialog.setTitle(title)
		.setDescription(desc)
		.setOnClickOk(listener)
		.show();
	}
	
	@SuppressWarnings("deprecation")
	private void volleyShareRemocon(final String id, final String did, final String dataStr) {
		// The progress dialog is dismissed on success, on a parse failure (the dismiss sits after
		// the try) and on a network error.
		app().showProgressDialog(getActivity(), null, true);
		String url = app().serverURL() + "share_remocon.php";
		
		StringRequest shareRemoconRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				MLog.i(response);
				JSONObject jo;
				
				try {
					jo = new JSONObject(response);
					String rcode = jo.getString("rcode");
					// rcode "0" is success and needs no further action; any other code is reported
					// as a remote with the same name already existing.
					if(rcode.equals("0")) {
						
					} else {
						app().showAlert(getActivity(), R.string.alert, R.string.same_name_remocon_already_exists);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				app().dismissDialog();
			}

		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				app().dismissDialog();
				app().showAlert(getActivity(), R.string.alert, R.string.failed_to_connect_to_server);
			}
		}) {
			@Override
		    protected Map<String, String> getParams() {
				// Volley calls getParams when it sends the request, so the preference is read at
				// that moment. The name and button data are URL-encoded before formatting, and the
				// whole string is then encrypted into "p".
				String _id = Utils.setURLEncod(id);
				String data = Utils.setURLEncod(dataStr);
				// Here the full stored value is sent, without the comma split used elsewhere.
				String remocon_id = app().prefs().get(REMOCON_ORIGINAL_RID.concat(mUID).concat(mSID).concat(id));
				String p = String.format(Locale.US, "sid=%s&uid=%s&did=%s&original_rid=%s&rname=%s&rdata=%s",
						mSID, mUID, did, remocon_id, _id, data);
				
				Map<String, String>  params = new HashMap<String, String>();
				params.put("p", Utils.encrypt(p, app().encryptKey()));
				
				return params;
		    }
		};
		
		// This tag is the one onPause cancels.
		app().addToRequestQueue(shareRemoconRequest, "share_remocon.php");
	}
	
	public Fragment getFragment(int position) {

		// Returns null when the position was never created, or when the collector has cleared its
		// pad.
		WeakReference<Fragment> ref = fragmentReferences.get(position);            

		if(ref == null){
			return null;            
		}else{
			return ref.get();
		}
	}

	protected RemoconPadNothing getPadNothing(){
		// Protected so that subclasses can supply a different placeholder.
		return RemoconPadNothing.newInstance();
	}
	
		/**
	 * 리모콘 삭제시 에어 리모콘의 파라미터도 삭제
	 * 
	 * @param rname
	 */
	private void checkAircon(String rname) {
		//에어컨 PUSH 상태 저장 제거
		Prefs.getInstance().prefsRemove(getString(R.string.pref_remocon_air_power).concat(mUID).concat(mSID).concat(rname));
		// Removes every stored air-conditioner setting for this remote name, using the same keys
		// the speech callbacks read.
		Prefs.getInstance().prefsRemove(getString(R.string.pref_remocon_air_temp).concat(mUID).concat(mSID).concat(rname));
		Prefs.getInstance().prefsRemove(getString(R.string.pref_remocon_air_wind_pow).concat(mUID).concat(mSID).concat(rname));
		Prefs.getInstance().prefsRemove(getString(R.string.pref_remocon_air_wind_dir).concat(mUID).concat(mSID).concat(rname));
		Prefs.getInstance().prefsRemove(getString(R.string.pref_remocon_air_mode).concat(mUID).concat(mSID).concat(rname));
		
		//AI 에어컨 처리
		//만약 리모콘에 에어컨이 2개 이상 일 경우에는 서버에 전송할 필요가 없다.(리모콘 삭제시)
		if (app().getProduct().equals("PRODUCT_SMARTLENTAL")
				|| app().getProduct().equals("PRODUCT_A_MOBILE")
				|| app().getProduct().equals("PRODUCT_HAANIOT")
				|| app().getProduct().equals("PRODUCT_TELTEVEX")) {

			// Only for the four listed product identifiers: it counts the air-conditioner pages
			// and returns at the second one. For example, types [1,2,2] return at index 2, while
			// [1,2] end with a count of 1 and notify the server.
			int nRemoconLength = mRemoconAdapter.getCount();
			int nCount = 0;
			
			for (int i = 0; i < nRemoconLength; i++) {
				int rid = mRemoconAdapter.getRemoconRDID(i);

				switch (rid) {
				case REMOCON_AIRCON:
					// The post-increment compares the count from before this page, so the first
					// match passes and the second returns.
					if (nCount++ > 0) {
						return;
					}
					break;
				}
			}

			//해당 리모콘은 단일이다.
			if (nCount == 1) {
				// On success, setAirRemocon stores necon_ai_aircon as true for any value other
				// than "1", so "2" sets the flag.
				setAirRemocon("2");
			}
		}
	}
	
	
	/**
	 * 에어컨 인식 서버 등록
	 * 
	 * @param isAi
	 */
	public void setAirRemocon(final String isAi) {

		// Posts uid, sid, the push registration id and the flag. When rcode is "0",
		// necon_ai_aircon is set to false for "1" and to true otherwise. The dialog is dismissed
		// on every path.
		app().showProgressDialog(getActivity(), null, true);
		String url = app().serverURL() + "set_air_remocon.php";

		StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						MLog.i("set_air_remocon.php:"+response);

						try {
							JSONObject jo = new JSONObject(response);
							String rcode = jo.getString("rcode");

							if (rcode.equals("0")) {
								MLog.i("==> 앞으로 에어컨 서버 등록  "+(isAi.equals("1")?"불가능함":"가능함"));								
								if(isAi.equals("1")){
									app().prefs().put("necon_ai_aircon", false);
								}else{
									app().prefs().put("necon_ai_aircon", true);
								}								
							}
							app().dismissDialog();
						} catch (JSONException e) {
							e.printStackTrace();
							app().showToast(getActivity(), R.string.error_has_occurred_desc);
							app().dismissDialog();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						app().dismissDialog();
						app().showToast(getActivity(), R.string.failed_to_connect_to_server);
					}

				}) {
			@Override
			protected Map<String, String> getParams() {
				// The registration id is read when Volley sends the request.
				String reg_id = getRegID();

				String p = String.format(Locale.US, "uid=%s&sid=%s&reg_id=%s&is_air=%s",
						mUID, mSID, reg_id, isAi);
				MLog.i(p);
				
				Map<String, String> params = new HashMap<String, String>();
				params.put("p", Utils.encrypt(p, app().encryptKey()));
				return params;
			}
		};

		// Adding request to request queue
		app().addToRequestQueue(stringRequest,
				"set_air_remocon.php");
	}

	private String getRegID() {
		String reg_id;
		// Push mode "4" uses the stored FCM token; any other mode uses the GCM registration id.
		if (app().prefs().get("push_mode").equals("4")) {
			reg_id = app().prefs().get("fcm_token_id");
		} else {
			reg_id = app().prefs().get("gcm_reg_id");
		}
		return reg_id;
	}

	public void setSyncRmocon() {
		// 등급 2인 스테이션은 서버에 동기화하지 않는다
		String grade = app().neconManager().get(mUID, mSID).getGrade();
		if(grade.equals("2")){			
			return;
		}		
		app().showProgressDialog(getActivity(), null, true);		
		// The URL is the third-party base + "common/" + buyer code + script name, and the full URL
		// doubles as the request tag below.
		final String url = app().getThirdPartyURL() + "common/" + app().buyerCode(getString(R.string.buyer_code)) + "set_sync_remocon.php";
		MLog.i("url:"+url);
		StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						MLog.i(url+":"+response);
						// The dialog is dismissed before parsing; the response is not used
						// otherwise.
						app().dismissDialog();
						try {
							JSONObject jo = new JSONObject(response);
							String rcode = jo.getString("rcode");

							if (rcode.equals("0")) {
							
							} 
						} catch (JSONException e) {
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						MLog.d("Error: " + error.getMessage());
						app().dismissDialog();
					}

				}) {
			@Override
			protected Map<String, String> getParams() {

				// Built at send time from the cursor. Because an empty cursor still counts as one
				// page, that case sends one entry with name NO_REMOCON and did -1.
				int mLimit = mRemoconAdapter.getCount();
				JSONArray array = new JSONArray();

				for (int i = 0; i < mLimit; i++) {
					String tv_name = (String) mRemoconAdapter.getPageTitle(i);
					int tv_rdid = mRemoconAdapter.getRemoconRDID(i);
					// 원래 아이디 추가
					String tv_sat_rid = app().prefs().get(REMOCON_ORIGINAL_RID+mUID.concat(mSID).concat(tv_name));
					// Codes 5874, 5875 and 5876 are reported as 9, the REMOCON_ELECTRIC_LIGHT
					// value. For example, rdid 5875 is sent as did 9.
					if (String.valueOf(tv_rdid).equals("5874") || String.valueOf(tv_rdid).equals("5875") || String.valueOf(tv_rdid).equals("5876")) {
						tv_rdid = 9;
					}
					try {
						JSONObject jb = new JSONObject();
						// As elsewhere, only the part of the original id before the first comma is
						// sent.
						int idx = tv_sat_rid.indexOf(",");
						if (idx != -1)
							tv_sat_rid = tv_sat_rid.substring(0, idx);

						jb.put("rid", tv_sat_rid);
						jb.put("did", tv_rdid);
						jb.put("name", tv_name);
						array.put(jb);
					} catch (Exception e) {
						e.printStackTrace();
					}
					MLog.w("==> 등록된 리모컨 ",tv_name, "DID : "+tv_rdid, "RID : "+tv_sat_rid);
				}
				
				// The array goes in as its JSON text and is not URL-encoded, unlike the share
				// request.
				String p = String.format(Locale.US, "sid=%s&uid=%s&data=%s",
						mSID, mUID, array);
				
				Map<String, String> params = new HashMap<String, String>();
				MLog.i(url+"?" + p);
				params.put("p", Utils.encrypt(p, app().encryptKey()));
				return params;
			}
		};

		// Adding request to request queue
		ApplicationClass.getInstance().addToRequestQueue(stringRequest, url);

		app().remoconManager().getRemoconLength(mUID, mSID);
	}
	
	// 스마트폰 기본리모콘 변경시
	private ChildListData GetSelectedRemoteData(int rdCode) {
		// Loads the stored default remote for this type from a per-station JSON preference; types
		// without a case leave the string empty.
		String getData = "";
		switch (rdCode) {
		case REMOCON_TV:
			getData = app().prefs().get("tv_data"+mSID);
			break;
		case REMOCON_AIRCON:
			getData = app().prefs().get("air_data"+mSID);
			break;
		case REMOCON_SETTOPBOX:
			getData = app().prefs().get("settop_data"+mSID);
			break;
		case REMOCON_ELECTRIC_FAN:
			getData = app().prefs().get("fan_data"+mSID);
			break;
		case REMOCON_AIR_CLEANER:
			getData = app().prefs().get("airclean_data"+mSID);
			break;
		}
		
		// An empty value means no default is stored, whether it was never set or setEmptyRemocon
		// cleared it.
		if (getData.isEmpty())
			return null;
		else {
            // Gson rebuilds the stored ChildListData from its JSON form.
            return new Gson().fromJson(getData, ChildListData.class);
        }
	}
	
	private void defaultRemoconSet(String rname,int rdid){		
		// Acts only when the deleted remote is the stored default for its type. It clears that
		// default, then makes the first remaining remote of the same type the new default. If none
		// remains, the default stays cleared.
		ChildListData remoconData = GetSelectedRemoteData(rdid);
		
		if(remoconData!=null){
			// For example, deleting default TV "Living" while "Bedroom" remains stores "Bedroom"
			// and sends its original id to the server.
			if(remoconData.mChildText.equals(rname)){											
				setEmptyRemocon(rdid);													
				// A fresh query, so the remote just deleted is absent.
				Cursor cursor = app().remoconManager() .getRemoconCursor(mUID, mSID);
				if (cursor.getCount() != 0) {
					cursor.moveToFirst();
					do {
						String name = cursor.getString(cursor.getColumnIndex("rname"));
						int id = cursor.getInt(cursor.getColumnIndex("_id"));
						int did = cursor.getInt(cursor.getColumnIndex("rdid"));
						if (rdid == REMOCON_TV && did == REMOCON_TV) {
							// Holds the name, id, type and original id; it is saved both as the
							// name key and as the JSON data key that GetSelectedRemoteData reads.
							ChildListData listData = new ChildListData(name, id,did, getOriginalRid(name));
							app().prefs().put("tv"+mSID, name);
							String setData = new Gson().toJson(listData);
							app().prefs().put("tv_data"+mSID, setData);
							setRemocon(listData.originalRid, REMOCON_TV);
							return;
						} else if (rdid == REMOCON_SETTOPBOX && did == REMOCON_SETTOPBOX) {
							ChildListData listData = new ChildListData(name, id,did, getOriginalRid(name));
							app().prefs().put("settop"+mSID, name);
							String setData = new Gson().toJson(listData);
							app().prefs().put("settop_data"+mSID, setData);
							setRemocon(listData.originalRid, REMOCON_SETTOPBOX);
							return;
						} else if (rdid == REMOCON_AIRCON && did == REMOCON_AIRCON) {
							ChildListData listData = new ChildListData(name, id,did, getOriginalRid(name));
							app().prefs().put("air"+mSID, name);
							String setData = new Gson().toJson(listData);
							app().prefs().put("air_data"+mSID, setData);
							setRemocon(listData.originalRid, REMOCON_AIRCON);
							return;
						} else if (rdid == REMOCON_AIR_CLEANER && did == REMOCON_AIR_CLEANER) {
							ChildListData listData = new ChildListData(name, id,did, getOriginalRid(name));
							app().prefs().put("airclean"+mSID, name);
							String setData = new Gson().toJson(listData);
							app().prefs().put("airclean_data"+mSID, setData);
							setRemocon(listData.originalRid, REMOCON_AIR_CLEANER);
							return;
						} else if (rdid == REMOCON_HUMIDIFIER && did == REMOCON_HUMIDIFIER) {
							ChildListData listData = new ChildListData(name, id,did, getOriginalRid(name));
							app().prefs().put("humid"+mSID, name);
							String setData = new Gson().toJson(listData);
							app().prefs().put("humid_data"+mSID, setData);
							setRemocon(listData.originalRid, REMOCON_HUMIDIFIER);
							return;
						}
					} while (cursor.moveToNext());
				}
			}
		}
	}
	
	private void setEmptyRemocon(int rdid) {
		// Blanks the name and data keys for the type and asks the server to drop its lock-screen
		// entry; other types are left untouched.
		switch (rdid) {
		case REMOCON_TV:
			app().prefs().put("tv"+mSID, "");
			app().prefs().put("tv_data"+mSID, "");
			delRemocon(REMOCON_TV);
			break;
		case REMOCON_AIRCON:
			app().prefs().put("air"+mSID, "");
			app().prefs().put("air_data"+mSID, "");
			delRemocon(REMOCON_AIRCON);
			break;
		case REMOCON_SETTOPBOX:
			app().prefs().put("settop"+mSID, "");
			app().prefs().put("settop_data"+mSID, "");
			delRemocon(REMOCON_SETTOPBOX);
			break;
		case REMOCON_ELECTRIC_FAN:
			app().prefs().put("fan"+mSID, "");
			app().prefs().put("fan_data"+mSID, "");
			delRemocon(REMOCON_ELECTRIC_FAN);
			break;
		case REMOCON_ROBOT_CLEANER:
			app().prefs().put("robotcleaner"+mSID, "");
			app().prefs().put("robotcleaner_data"+mSID, "");
			delRemocon(REMOCON_ROBOT_CLEANER);
			break;
		case REMOCON_AIR_CLEANER:
			app().prefs().put("airclean"+mSID, "");
			app().prefs().put("airclean_data"+mSID, "");
			delRemocon(REMOCON_AIR_CLEANER);
			break;
		case REMOCON_HUMIDIFIER:
			app().prefs().put("humid"+mSID, "");
			app().prefs().put("humid_data"+mSID, "");
			delRemocon(REMOCON_HUMIDIFIER);
			break;
		}
	}
	/**
	 * Like the other comma splits in this class, a stored value with no comma is used whole.
	 */
	private String getOriginalRid(String name) {
		// Reads the same prefix + uid + sid + name key as getItem and onTabClick.
		String remocon_id = app().prefs().get(REMOCON_ORIGINAL_RID+mUID.concat(mSID).concat(name));
		int idx = remocon_id.indexOf(",");
		if(idx != -1) return remocon_id.substring(0, idx);
		return remocon_id;
	}
	
	private void setRemocon(final String rid, final int rdid) {
		// Sends the station, type "2", the original id and the remote type. The response only
		// dismisses the progress dialog.
		app().showProgressDialog(getActivity(), null, true);
		String url = app().serverURL() + "set_lock_screen_remocon.php";
		
		StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						JSONObject jo;
						try {
							jo = new JSONObject(response);
							String rcode = jo.getString("rcode");
							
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
				
				// Formats without a Locale; %s prints the int type code as decimal text.
				String p = String.format("station_id=%s&type=%s&rid=%s&remocon_type=%s", mSID, "2", rid, rdid);
				MLog.i("param=", p);
				Map<String, String> params = new HashMap<String, String>();
				params.put("p", Utils.encrypt(p, app().encryptKey()));
				return params;
			}
		};
		
		// Adding request to request queue
		app().addToRequestQueue(stringRequest, "set_lock_screen_remocon.php");
	}
		
	private void delRemocon(final int rdid) {
		// Same request shape as setRemocon without an id; it removes the station's lock-screen
		// entry for the remote type.
		app().showProgressDialog(getActivity(), null, true);
		String url = app().serverURL() + "del_lock_screen_remocon.php";
		
		StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						JSONObject jo;
						try {
							jo = new JSONObject(response);
							String rcode = jo.getString("rcode");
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
					}
					
				}) {
			@Override
			protected Map<String, String> getParams() {
				
				// Type "2" matches the value setRemocon sends, so both calls address the same
				// server entry.
				String p = String.format("station_id=%s&type=%s&remocon_type=%s",mSID, "2", rdid);
				MLog.i("param=", p);
				Map<String, String> params = new HashMap<String, String>();
				params.put("p", Utils.encrypt(p, app().encryptKey()));
				return params;
			}
		};
		// Adding request to request queue
		app().addToRequestQueue(stringRequest, "del_lock_screen_remocon.php");
	}

}
