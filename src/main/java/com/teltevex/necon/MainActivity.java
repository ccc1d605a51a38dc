/*
 * Runs the main screen: a navigation drawer whose entries depend on the product string, on mModel
 * and on debug builds, next to a container that shows one fragment per menu index. initDisplay
 * builds the entries through setMenus, wires up the drawer, then opens the screen picked by the
 * intent's ACTION_MODE extra. Every screen change goes through displayView. It refuses indexes
 * that need a usable entry when none is registered or usable, maps the index to a fragment class
 * name and an action bar icon, and lets setFragment swap the fragment and mark the drawer row.
 * mCurrentMenuIndex is written only in setFragment and drives back navigation and refreshes.
 */
package com.teltevex.necon;

import android.content.res.Configuration;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.teltevex.necon.drawer.DrawerItem;
import com.teltevex.necon.drawer.DrawerListAdapter;
import com.teltevex.necon.lockspeech.LockScreen;
import com.teltevex.necon.setting.SettingLockActivity;
import com.teltevex.necon.util.MDebug;
import com.teltevex.necon.util.MLog;
import com.teltevex.necon.views.MDialog;
import com.teltevex.necon.views.MDialogAlert;

import java.util.ArrayList;

public class MainActivity extends AbstractActivity {

	/**
	 * Drawer entries in display order. Each setMenus call replaces this with a new list, so the
	 * adapter must be handed the new list afterwards.
	 */
	protected ArrayList<DrawerItem> navDrawerItems;

	public ArrayList<DrawerItem> getNavDrawerItems() {
		return navDrawerItems;
	}

	/**
	 * Builds the entry list from scratch. Each entry carries its MENU_ constant, so list position
	 * and menu index can differ: with mModel "3" the schedule entry (index 10) sits at position 2.
	 * In every branch the first entry is MENU_NECON, titled with neconName.
	 */
	public void setMenus(String neconName) {
		navDrawerItems = new ArrayList<DrawerItem>();

		if (app().getProduct().equals("PRODUCT_TELTEVEX")) {
			if (mModel.equals("2")) {
				navDrawerItems.add(new DrawerItem(MENU_NECON, neconName, R.drawable.gnb_icon_station_on));
				navDrawerItems.add(new DrawerItem(MENU_HOME, getString(R.string.home), R.drawable.gnb_icon_home));
				navDrawerItems.add(new DrawerItem(MENU_NECONCAM, getString(R.string.ipcam), R.drawable.gnb_icon_ipcamera));

				// Because && binds tighter than ||, ApplicationClass.DEBUG only limits the two
				// product tests it is joined to; a match on any other listed product adds the
				// entry in every build.
				if (app().getProduct().equals("PRODUCT_WATCHCOP") || app().getProduct().equals("PRODUCT_TELTEVEX")
						|| app().getProduct().equals("PRODUCT_A_MOBILE") || app().getProduct().equals("PRODUCT_SMARTLENTAL")
						|| app().getProduct().equals("PRODUCT_HAANIOT") || app().getProduct().equals("PRODUCT_HAATZ") && ApplicationClass.DEBUG
						|| app().getProduct().equals("PRODUCT_WINGUARD") && ApplicationClass.DEBUG) {
					navDrawerItems.add(new DrawerItem(MENU_DVR, getString(R.string.dvr), R.drawable.gnb_icon_dvr_off));
				}

				navDrawerItems.add(new DrawerItem(MENU_REMOTE, getString(R.string.remote), R.drawable.gnb_icon_remote));
				navDrawerItems.add(new DrawerItem(MENU_SENSOR, getString(R.string.sensor), R.drawable.gnb_icon_sensor));
				navDrawerItems.add(new DrawerItem(MENU_LAMP, getString(R.string.lamp), R.drawable.gnb_icon_lamp));
				navDrawerItems.add(new DrawerItem(MENU_HISTORY, getString(R.string.history), R.drawable.gnb_icon_history));
				if (app().getProduct().equals("PRODUCT_HAANIOT")) {
					navDrawerItems.add(new DrawerItem(MENU_NOTICE, "공지사항", R.drawable.gnb_icon_notice));
				}

				if (app().getProduct().equals("PRODUCT_A_MOBILE") || app().getProduct().equals("PRODUCT_SMARTLENTAL")
						|| app().getProduct().equals("PRODUCT_TELTEVEX") || app().getProduct().equals("PRODUCT_HAANIOT")
						|| app().getProduct().equals("PRODUCT_WINGUARD") && ApplicationClass.DEBUG) {
					navDrawerItems.add(new DrawerItem(MENU_SCHEDULE, getString(R.string.schedule_action), R.drawable.gnb_icon_schedule_off));
				}
				navDrawerItems.add(new DrawerItem(MENU_SETTING, getString(R.string.setting), R.drawable.gnb_icon_setting));
				if (ApplicationClass.DEBUG) {
					navDrawerItems.add(new DrawerItem(MENU_DEBUG, getString(R.string.necon_debug), R.drawable.gnb_icon_setting));
				}
			} else if (mModel.equals("3")) {
				navDrawerItems.add(new DrawerItem(MENU_NECON, neconName, R.drawable.gnb_icon_hub_off));
				navDrawerItems.add(new DrawerItem(MENU_REMOTE, getString(R.string.remote), R.drawable.gnb_icon_remote));
				navDrawerItems.add(new DrawerItem(MENU_SCHEDULE, getString(R.string.schedule_action), R.drawable.gnb_icon_schedule_off));
				navDrawerItems.add(new DrawerItem(MENU_NECONCAM, getString(R.string.ipcam), R.drawable.gnb_icon_ipcamera));
				navDrawerItems.add(new DrawerItem(MENU_DVR, getString(R.string.dvr), R.drawable.gnb_icon_dvr_off));
				navDrawerItems.add(new DrawerItem(MENU_SENSOR, getString(R.string.sensor), R.drawable.gnb_icon_sensor));
				navDrawerItems.add(new DrawerItem(MENU_SETTING, getString(R.string.setting), R.drawable.gnb_icon_setting));

			} else {
				// Any other model gets just the title entry and settings, with a colour resource
				// passed as the icon id.
				navDrawerItems.add(new DrawerItem(MENU_NECON, neconName, R.color.transparent));
				navDrawerItems.add(new DrawerItem(MENU_SETTING, getString(R.string.setting), R.drawable.gnb_icon_setting));
			}
		} else {
			navDrawerItems.add(new DrawerItem(MENU_NECON, neconName, R.drawable.gnb_icon_station_on));
			navDrawerItems.add(new DrawerItem(MENU_HOME, getString(R.string.home), R.drawable.gnb_icon_home));
			navDrawerItems.add(new DrawerItem(MENU_NECONCAM, getString(R.string.ipcam), R.drawable.gnb_icon_ipcamera));

			if (app().getProduct().equals("PRODUCT_WATCHCOP") || app().getProduct().equals("PRODUCT_TELTEVEX")
					|| app().getProduct().equals("PRODUCT_A_MOBILE") || app().getProduct().equals("PRODUCT_SMARTLENTAL")
					|| app().getProduct().equals("PRODUCT_HAANIOT") || app().getProduct().equals("PRODUCT_HAATZ") && ApplicationClass.DEBUG
					|| app().getProduct().equals("PRODUCT_WINGUARD") && ApplicationClass.DEBUG) {
				navDrawerItems.add(new DrawerItem(MENU_DVR, getString(R.string.dvr), R.drawable.gnb_icon_dvr_off));
			}

			navDrawerItems.add(new DrawerItem(MENU_REMOTE, getString(R.string.remote), R.drawable.gnb_icon_remote));
			navDrawerItems.add(new DrawerItem(MENU_SENSOR, getString(R.string.sensor), R.drawable.gnb_icon_sensor));
			navDrawerItems.add(new DrawerItem(MENU_LAMP, getString(R.string.lamp), R.drawable.gnb_icon_lamp));
			navDrawerItems.add(new DrawerItem(MENU_HISTORY, getString(R.string.history), R.drawable.gnb_icon_history));
			if (app().getProduct().equals("PRODUCT_HAANIOT")) {
				navDrawerItems.add(new DrawerItem(MENU_NOTICE, "공지사항", R.drawable.gnb_icon_notice));
			}

			if (app().getProduct().equals("PRODUCT_A_MOBILE") || app().getProduct().equals("PRODUCT_SMARTLENTAL")
					|| app().getProduct().equals("PRODUCT_TELTEVEX") || app().getProduct().equals("PRODUCT_HAANIOT")
					|| app().getProduct().equals("PRODUCT_WINGUARD") && ApplicationClass.DEBUG) {
				navDrawerItems.add(new DrawerItem(MENU_SCHEDULE, getString(R.string.schedule_action), R.drawable.gnb_icon_schedule_off));
			}
			navDrawerItems.add(new DrawerItem(MENU_SETTING, getString(R.string.setting), R.drawable.gnb_icon_setting));
			if (ApplicationClass.DEBUG) {
				navDrawerItems.add(new DrawerItem(MENU_DEBUG, getString(R.string.necon_debug), R.drawable.gnb_icon_setting));
			}
		}
	}

	public int getCurrentMenuIndex() {
		return this.mCurrentMenuIndex;
	}

	/**
	 * Last non-null title given to setTitle. The debug server suffix is added when the title is
	 * displayed and is never stored here.
	 */
	protected CharSequence mTitle;

	protected DrawerLayout mMainLayout;
	protected RelativeLayout mFragmentContainer;
	protected RelativeLayout mDrawerMenu;

	protected ListView mDrawerList;

	protected ActionBarDrawerToggle mDrawerToggle;
	protected DrawerListAdapter mDrawerAdapter;
	/**
	 * Menu index of the fragment on screen. Alerts, the debug dialog and the store link return
	 * before setFragment, so they leave it unchanged.
	 */
	protected int mCurrentMenuIndex;
	/**
	 * Last alert shown by displayView. Only the register-first path dismisses the previous alert
	 * before showing its own.
	 */
	protected MDialogAlert mDialog = null;
	/**
	 * Option from the ACTION_MODE_OPTION extra, empty when absent. It is read through
	 * getMenuOption and cleared by setMenuOption().
	 */
	protected String mMenuOption = "";

	/**
	 * ACTION_MOVE_ values are not menu indexes. The switch in initDisplay maps them, and 3 has no
	 * case, so it falls through to MENU_NECON.
	 */
	public static final String ACTION_MODE = "main_action_mode";
	public static final int ACTION_MOVE_NECON_LIST = 0;
	public static final int ACTION_MOVE_HOME = 1;
	public static final int ACTION_MOVE_NECONCAM = 2;
	public static final int ACTION_MOVE_REMOCON = 4;

	public static final String ACTION_MODE_OPTION = "main_action_mode_option";

	/**
	 * displayView's guards rely on these values: indexes 1 to 7 and 10 need a registered entry,
	 * and only 1 to 7 also get the status check. Indexes 0, 8, 9 and 11 to 13 pass without either.
	 */
	public static final int MENU_NECON = 0;
	public static final int MENU_HOME = 1;
	public static final int MENU_NECONCAM = 2;
	public static final int MENU_DVR = 3;
	public static final int MENU_REMOTE = 4;
	public static final int MENU_SENSOR = 5;
	public static final int MENU_LAMP = 6;
	public static final int MENU_HISTORY = 7;
	public static final int MENU_SETTING = 8;
	public static final int MENU_DEBUG = 9;
	public static final int MENU_SCHEDULE = 10;
	public static final int MENU_BUYER_APP = 11;
	public static final int MENU_NOTICE = 12;
	public static final int MENU_TV_SCHEDULE = 13;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		// init builds the whole UI, including the first fragment, before the lock screen state is
		// applied.
		init();
		// The product's service that links the app to the MQTT broker and takes its messages.
		startService(new Intent().setClassName(this, getPackageName() + ".MqttMessageService"));

		// The lock setting is stored per mUID under a key prefixed with "0". Only the value "1"
		// activates the lock screen; any other value deactivates it.
		final String lockscreen = app().prefs().get("0" + mUID);
		LockScreen.getInstance().init(this, false);
		if (lockscreen.equals("1")) {
			LockScreen.getInstance().active();
		} else {
			LockScreen.getInstance().deactivate();
		}
	}

	/**
	 * initDisplay looks up view ids from R.layout.main, so any other layout set here must provide
	 * the same ids.
	 */
	protected void init() {
		setContentView(R.layout.main);
		initDisplay();
	}

	protected void initDisplay() {
		mTitle = getTitle();

		mMainLayout = (DrawerLayout) findViewById(R.id.main_layout);
		mMainLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);

		mDrawerMenu = (RelativeLayout) findViewById(R.id.main_drawer_menu);
		mFragmentContainer = (RelativeLayout) findViewById(R.id.main_fragment_container);

		// The title of the first drawer entry is one fixed name for one product, otherwise the
		// last stored name, or a default when the stored name is empty.
		String neconName = app().prefs().get("latest_necon_name");
		if (app().getProduct().equals("PRODUCT_HAANIOT")) {
			neconName = "예시 허브";
		} else if (neconName.isEmpty()) {
			neconName = "네콘 스마트홈";
		}

		setMenus(neconName);

		mDrawerAdapter = new DrawerListAdapter(getApplicationContext(), navDrawerItems);
		mDrawerList = (ListView) findViewById(R.id.main_drawer_list);
		mDrawerList.setAdapter(mDrawerAdapter);
		mDrawerList.smoothScrollToPosition(0);
		mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				DrawerItem item = (DrawerItem) mDrawerList.getAdapter().getItem(position);
				int idx = item.getIndex();
				// Choosing the entry already on screen does not rebuild its fragment, but the
				// drawer closes either way.
				if (mCurrentMenuIndex != idx)
					displayView(idx);

				mMainLayout.closeDrawer(mDrawerMenu);
			}
		});

		// getActionBar returns null when the theme has no action bar. The caught exception lets
		// the rest of the setup continue.
		try {
			getActionBar().setDisplayHomeAsUpEnabled(true);
			getActionBar().setHomeButtonEnabled(true);
		} catch (NullPointerException e) {
			e.printStackTrace();
		}

		mDrawerToggle = new ActionBarDrawerToggle(this, mMainLayout, R.drawable.ic_drawer, R.string.necon, R.string.necon) {

			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {
				super.onDrawerSlide(drawerView, slideOffset);
				// Moves the content along with the drawer: with a 300 px drawer at offset 0.5, the
				// fragment container shifts 150 px to the right.
				mFragmentContainer.setTranslationX(mDrawerMenu.getWidth() * slideOffset);
			}

			@Override
			public void onDrawerClosed(View view) {
				super.onDrawerClosed(view);
			}
		};

		mMainLayout.setDrawerListener(mDrawerToggle);

		try {
			// getExtras returns null when the intent carries no extras, and the catch then keeps
			// the option empty.
			mMenuOption = getIntent().getExtras().getString(ACTION_MODE_OPTION, "");
		} catch (Exception e) {
			mMenuOption = "";
		}

		int actionMode = 0;
		try {
			actionMode = getIntent().getExtras().getInt(ACTION_MODE, MENU_NECON);
		} catch (Exception e) {
			// no extras: keep the default mode
		}
		// Missing extras leave actionMode at 0, which shows MENU_NECON. ACTION_MOVE_REMOCON (4)
		// shows MENU_REMOTE and calls openLock, as ACTION_MOVE_HOME does for MENU_HOME.
		switch (actionMode) {
		case ACTION_MOVE_HOME:
			displayView(MENU_HOME);
			app().openLock(mContext);
			break;
		case ACTION_MOVE_NECON_LIST:
			displayView(MENU_NECON);
			break;
		case ACTION_MOVE_NECONCAM:
			displayView(MENU_NECONCAM);
			break;
		case ACTION_MOVE_REMOCON:
			displayView(MENU_REMOTE);
			app().openLock(mContext);
			break;
		default:
			displayView(MENU_NECON);
			break;
		}

		// Re-applies the activity title with the debug suffix, because displayView never changes
		// mTitle.
		setTitle(mTitle);
	}

	public String getMenuOption() {
		return mMenuOption;
	}

	public void setMenuOption(String option) {
		this.mMenuOption = option;
	}

	public void setMenuOption() {
		this.mMenuOption = "";
	}

	/**
	 * Redraws the current screen through displayView, so its registration and status checks run
	 * again.
	 */
	public void refereshView() {
		displayView(mCurrentMenuIndex);
	}

	/**
	 * Re-reads the stored name, renames the title and the drawer through setNeconStationName, then
	 * calls onResume directly.
	 */
	public void referesh() {
		String neconName = app().prefs().get("latest_necon_name");
		MLog.e("necon/MainActivity referesh() neconName :" + neconName);
		if (app().getProduct().equals("PRODUCT_HAANIOT")) {
			neconName = "예시 허브";
		} else {
			if (neconName.isEmpty()) {
				neconName = "네콘 스마트홈";
			}
			MLog.e("necon/MainActivity referesh()" + neconName);
		}
		setNeconStationName(neconName);
		onResume();
	}

	/**
	 * Works in three steps. Guards may show an alert and return without changing the screen. A
	 * switch then maps the index to a string resource holding a fragment class name (p) and an
	 * icon (r). Finally setFragment applies both. Indexes with no case keep the home defaults.
	 */
	public void displayView(int idx) {
		int menuIndex = idx;

		// For example, MENU_SENSOR (5) or MENU_SCHEDULE (10) with zero registered entries shows
		// the register-first alert, while MENU_SETTING (8) and MENU_NECON (0) pass.
		if (menuIndex > 0 && (menuIndex < MENU_SETTING || menuIndex == MENU_SCHEDULE) && app().neconManager().getNeconLength(mUID) == 0) {
			if (mDialog != null)
				mDialog.dismiss();
			mDialog = app().showAlert(MainActivity.this, R.string.alert, R.string.after_registering_the_necon);
			return;
		} else if (menuIndex > 0 && menuIndex < MENU_SETTING) {
			if (app().neconManager().getNeconLength(mUID) != 0) {
				try {
					if (neconListCheck()) {
						mDialog = app().showAlert(MainActivity.this, R.string.alert, R.string.this_service_is_not_available);
						return;
					}
					String necon_sid = app().prefs().get("latest_necon_sid");
					// Status "4" or "5" of the last used entry blocks the screen. Any exception
					// here, including a null status, ends in the same alert.
					String status = app().neconManager().get(mUID, necon_sid).getStatus();
					if (status.equals("4") || status.equals("5")) {
						mDialog = app().showAlert(MainActivity.this, R.string.alert, R.string.this_service_is_not_available);
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
					mDialog = app().showAlert(MainActivity.this, R.string.alert, R.string.this_service_is_not_available);
					return;
				}
			}
		}

		int p = R.string.fragment_main_home;
		int r = android.R.color.transparent;

		switch (menuIndex) {
		case MENU_NECON:
			// Uses contains, not equals: any mModel containing "3" gets this icon, while setMenus
			// compares the whole string.
			if (mModel.contains("3")) {
				p = R.string.fragment_main_necon;
				r = R.drawable.gnb_icon_hub_off;
			} else {
				p = R.string.fragment_main_necon;
				r = R.drawable.gnb_icon_station_on;
			}
			break;
		case MENU_HOME:
			if (mModel.contains("2")) {
				p = R.string.fragment_main_home;
				r = R.drawable.gnb_icon_home_on;
			} else if (mModel.contains("3")) {
				p = R.string.fragment_main_remocon;
				r = R.drawable.gnb_icon_remote_on;
			} else {
				p = R.string.fragment_main_home;
				r = R.drawable.gnb_icon_home_on;
			}
			break;
		case MENU_NECONCAM:
			p = R.string.fragment_main_camlist;
			r = R.drawable.gnb_icon_camera_on;
			break;
		case MENU_DVR:
			p = R.string.fragment_main_dvr;
			r = R.drawable.gnb_icon_dvr_on;
			break;
		case MENU_REMOTE:
			p = R.string.fragment_main_remocon;
			r = R.drawable.gnb_icon_remote_on;
			break;
		case MENU_SCHEDULE:
			p = R.string.fragment_main_schedule;
			r = R.drawable.gnb_icon_schedule_on;
			break;
		case MENU_SENSOR:
			p = R.string.fragment_main_sensor;
			r = R.drawable.gnb_icon_sensor_on;
			break;
		case MENU_LAMP:
			p = R.string.fragment_main_led;
			r = R.drawable.gnb_icon_lamp_on;
			break;
		case MENU_HISTORY:
			p = R.string.fragment_main_history;
			r = R.drawable.gnb_icon_history_on;
			break;
		case MENU_SETTING:
			p = R.string.fragment_main_setting;
			r = R.drawable.gnb_icon_settings_on;
			break;
		case MENU_NOTICE:
			p = R.string.fragment_main_notice;
			r = R.drawable.gnb_icon_notice_on;
			break;
		case MENU_DEBUG:
			// Both of these cases return before setFragment, keeping the current fragment and
			// mCurrentMenuIndex.
			new MDebug(mContext).show();
			return;
		case MENU_BUYER_APP:
			moveToGoogleStore();
			return;
		case MENU_TV_SCHEDULE:
			p = R.string.fragment_main_tv_schedule;
			r = R.drawable.gnb_icon_tv_guide_on;
			break;
		default:
			break;
		}
		MLog.i("p=" + getString(p));

		setFragment(menuIndex, p, r);
	}

	/**
	 * The title resource holds a fully qualified Fragment class name, which is created by
	 * reflection through its no-argument constructor.
	 */
	protected void setFragment(int menuIndex, int titleId, int iconId) {
		Fragment f = null;

		try {
			f = (Fragment) Class.forName(getString(titleId)).newInstance();
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			getActionBar().setIcon(iconId);
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		mCurrentMenuIndex = menuIndex;
		// commitAllowingStateLoss does not throw once the activity state is saved; in that case
		// the swap may be lost when the activity is restored.
		getSupportFragmentManager().beginTransaction().replace(R.id.main_fragment_container, f).commitAllowingStateLoss();

		// list position of the menu; falls back to the menu index itself
		int s = menuIndex;

		// Looks for the list position whose entry carries menuIndex. With mModel "3", MENU_SENSOR
		// (5) is found at position 5 and MENU_SCHEDULE (10) at position 2.
		for (int i = 0; i < navDrawerItems.size(); i++) {
			DrawerItem item = (DrawerItem) mDrawerList.getAdapter().getItem(i);
			if (menuIndex == item.getIndex()) {
				s = i;
				break;
			}
		}

		mDrawerList.setItemChecked(s, true);
		mDrawerList.setSelection(s);
	}

	@Override
	public void setTitle(CharSequence title) {
		// A null title keeps the previous one, so setTitle(null) only refreshes the suffix.
		if (title != null) {
			mTitle = title;
		}
		String serverType = "";
		// Debug builds append the server picked by sServerURL. Any value other than "0", "1" or
		// "2" shows KNOWN.
		if (ApplicationClass.DEBUG) {
			serverType = " ( KNOWN )";
			if (ApplicationClass.sServerURL.equals("0")) {
				serverType = " ( DEV )";
			} else if (ApplicationClass.sServerURL.equals("1")) {
				serverType = " ( QA )";
			} else if (ApplicationClass.sServerURL.equals("2")) {
				serverType = " ( PUB )";
			}
		}
		try {
			getActionBar().setTitle(mTitle + serverType);
			// With DEBUG_MARK off, this second call overwrites the first, so debug builds show the
			// title without the suffix.
			if (ApplicationClass.DEBUG && !IntroActivity.DEBUG_MARK)
				getActionBar().setTitle("" + mTitle);
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	/**
	 * setMenus creates a new list, so the renamed list is handed to the adapter last. Index 0 is
	 * always the MENU_NECON entry.
	 */
	public void setNeconStationName(String station_name) {
		setTitle(station_name);
		setMenus(station_name);
		navDrawerItems.get(0).setTitle(station_name);
		getNavDrawerItems();
		setDrawerAdapterItemsToNotiChange();
	}

	public void drawerAdapterNotifyDataSetChanged() {
		mDrawerAdapter.notifyDataSetChanged();
	}

	/**
	 * Gives the adapter the current list object. This is needed after every setMenus, since
	 * setMenus creates a new list.
	 */
	public void setDrawerAdapterItemsToNotiChange() {
		mDrawerAdapter.setDrawerItems(navDrawerItems);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Brings the drawer icon in line with the drawer state once restoring is done.
		mDrawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	public void onBackPressed() {
		// On MENU_NECON, back asks whether to exit, and on MENU_HOME it returns to MENU_NECON. On
		// any other index it goes to MENU_HOME when mModel is non-empty, otherwise to MENU_NECON,
		// and does nothing while isCheckProgress is set.
		if (mCurrentMenuIndex == 0) {
			String msg = getString(R.string.exit);
			String description = getString(R.string.exit_app);

			new MDialog(this).setTitle(msg).setDescription(description).setBackPress(false).setOnClickOk(new MDialog.IMDialogListener() {
				@Override
				public void onClickOk() {
					// Confirming sets mFirstNeconHome and disconnects before finishing; cancelling
					// redraws the current screen.
					app().mFirstNeconHome = true;
					app().disconnectNecon();
					finish();
				}
			}).setOnClickCancel(new MDialog.IMDialogListener() {
				@Override
				public void onClickOk() {
					refereshView();
				}
			}).show();
		} else if (mCurrentMenuIndex == 1) {
			displayView(MENU_NECON);
		} else if (!app().isCheckProgress) {
			if (!mModel.isEmpty()) {
				displayView(MENU_HOME);
			} else {
				displayView(MENU_NECON);
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		app().prefs().get("latest_necon_model");

		// The home button only toggles the drawer, and the item is still passed on to super.
		if (item.getItemId() == android.R.id.home) {
			if (mMainLayout.isDrawerOpen(mDrawerMenu)) {
				mMainLayout.closeDrawer(mDrawerMenu);
			} else {
				mMainLayout.openDrawer(mDrawerMenu);
			}

		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Empty here. MENU_BUYER_APP only calls this and returns without changing the screen.
	 */
	protected void moveToGoogleStore() {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Three wrong PINs on the pad that openLock opened, or a pad that ends without SUCCESS, close the
	 * screen it guards.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == SettingLockActivity.LOCK_REQUEST_CODE && resultCode != SettingLockActivity.SUCCESS)
			finish();
	}

	protected void setDrawerMenu(int menuIndex) {
	}

	/**
	 * Only updates the field. displayView reads it at once, but the drawer keeps its entries until
	 * setMenus runs again.
	 */
	public void setModel(String model) {
		this.mModel = model;
	}

	/**
	 * Always false here, so this check never blocks in displayView. A true result would show the
	 * not-available alert for indexes 1 to 7.
	 */
	protected boolean neconListCheck() {
		return false;
	}

}
