/*
 * Tests the remote-control view of the main activity. It covers adding remotes from the right
 * drawer's catalogue, sending IR and sensor commands through the hub, the tab menu's rename,
 * share, delete and reorder, and remotes tied to sensors. openRemote signs in, waits for the hub
 * and switches to the remote view, and can remove the seed's gas valve sensor first. addFromDrawer
 * drives the drawer and search dialog, and tabMenu drives a tab's long-press menu. Results are
 * read from pager titles, the remote manager, preferences, the hub's received messages and the
 * backend station.
 */
package com.teltevex.necon.remocon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.teltevex.necon.BackendTestBase;
import com.teltevex.necon.R;
import com.teltevex.necon.drawer.RemoconDrawerItem;
import com.teltevex.necon.sensor.Sensor;
import com.teltevex.necon.util.PagerSlidingTabStrip;
import com.teltevex.necon.views.MDialogList;
import com.teltevex.watchcop.MainActivity;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;

public class RemoconTest extends BackendTestBase {
	private MainActivity main;

	/** Opens the remote screen; the seed's gas valve, a sensor remote, only when asked. */
	private MainActivity openRemote(boolean withGasValve) throws Exception {
		// Removing sensor s3 before sign-in keeps the seeded sensor remote out of the pager.
		if (!withGasValve)
			backend.removeSensor("1001", "0000000000ab", "s3");
		signIn();
		app.mFirstNeconHome = false;
		main = start(MainActivity.class);
		waitFor(() -> hub.received.contains("EC|1"));
		main.displayView(MainActivity.MENU_REMOTE);
		idle();
		return main;
	}

	private static void idle() {
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}

	private ViewPager pager() {
		return (ViewPager) main.findViewById(R.id.remocon_viewpager);
	}

	/** Chooses the device type in the right drawer, then the first brand and model (or shared remote) that the dialog lists. */
	private void addFromDrawer(int did) throws Exception {
		// Counts the stored remotes first, so the final wait can tell that the add went through.
		final int stored = app.remoconManager().getRemoconLength("1001", "0000000000ab");
		Shadows.shadowOf(main).clickMenuItem(R.id.menu_remocon_add);
		ListView drawer = (ListView) main.findViewById(R.id.remocon_drawer_list);
		DrawerLayout layout = (DrawerLayout) main.findViewById(R.id.remocon_drawer_layout);
		// The drawer slides in over the next frames.
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// computeScroll applies the drawer's pending slide, so isDrawerVisible sees it open.
		layout.computeScroll();
		assertTrue(layout.isDrawerVisible(drawer));
		// Rows are matched by device id, not by position, and each matching row is tapped.
		for (int i = 0; i < drawer.getCount(); i++)
			if (((RemoconDrawerItem) drawer.getItemAtPosition(i)).getDid() == did)
				drawer.performItemClick(null, i, i);
		idle();
		DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialogTag_remocon");
		final ListView list = (ListView) dialog.getView().findViewById(R.id.remocon_search_list);
		waitFor(() -> list.getAdapter() != null && list.getCount() > 0);
		// Keeps the brand adapter so the next wait can tell when the list has switched to models.
		// A shared remote has only one list, so that second step is skipped.
		final Object brands = list.getAdapter();
		list.performItemClick(null, 0, 0);
		if (did != Remocon.REMOCON_SHARE) {
			waitFor(() -> list.getAdapter() != brands && list.getCount() > 0);
			list.performItemClick(null, 0, 0);
		}
		waitFor(() -> app.remoconManager().getRemoconLength("1001", "0000000000ab") > stored);
		idle();
	}

	/** Long-presses the tab and picks the menu item. */
	private void tabMenu(int tab, int item) {
		PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) main.findViewById(R.id.remocon_main_tab);
		((ViewGroup) tabs.getChildAt(0)).getChildAt(tab).performLongClick();
		// The cast assumes the latest dialog is the tab menu opened by the long press.
		MDialogList menu = (MDialogList) ShadowDialog.getLatestDialog();
		ListView items = (ListView) menu.findViewById(R.id.dialog_common_list);
		// Menu rows are taken with getChildAt, so the list must already be laid out.
		items.performItemClick(items.getChildAt(item), item, item);
		idle();
	}

	@Test
	public void aRemoteFromTheCatalogueBecomesATabAndSendsItsCodes() throws Exception {
		openRemote(false);
		// With no remote, the pager holds one page titled NO_REMOCON and the tab strip is gone.
		assertEquals(1, pager().getAdapter().getCount());
		assertEquals(Remocon.NO_REMOCON, pager().getAdapter().getPageTitle(0));
		assertEquals(View.GONE, main.findViewById(R.id.remocon_main_tab).getVisibility());

		addFromDrawer(Remocon.REMOCON_TV);
		waitFor(() -> pager() != null && "Tv".equals(String.valueOf(pager().getAdapter().getPageTitle(0))));
		// The backend records the chosen remote under key 1 of lock_remocons and lists one synced
		// remote.
		waitFor(() -> "1201".equals(backend.station("1001", "0000000000ab").getJSONObject("lock_remocons").optString("1")));
		waitFor(() -> backend.station("1001", "0000000000ab").optJSONArray("synced_remocons") != null
				&& backend.station("1001", "0000000000ab").getJSONArray("synced_remocons").length() == 1);

		waitFor(() -> main.getWindow().getDecorView().findViewWithTag("TV_POWER") != null);
		// Buttons are found by tag anywhere in the window, and TV_POWER sends its code to the hub.
		main.getWindow().getDecorView().findViewWithTag("TV_POWER").performClick();
		waitFor(() -> hub.received.contains("IR|4101234"));
	}

	@Test
	public void theAirconPadSendsItsStateAndKeepsIt() throws Exception {
		openRemote(false);
		addFromDrawer(Remocon.REMOCON_AIRCON);
		waitFor(() -> main.findViewById(R.id.remocon_air_temp_up) != null);
		main.findViewById(R.id.remocon_air_temp_up).performClick();
		waitFor(() -> hub.received.contains("IR|4202025"));
		// The temperature is stored in preferences under the pref name joined with 1001, the
		// station id and the tab name.
		assertEquals(25, app.prefs().get(main.getString(R.string.pref_remocon_air_temp) + "1001" + "0000000000ab" + "Aircon", 0));
	}

	@Test
	public void aSharedRemoteIsImportedUnderAFreeName() throws Exception {
		openRemote(false);
		addFromDrawer(Remocon.REMOCON_TV);
		waitFor(() -> pager().getAdapter().getCount() == 1 && "Tv".equals(String.valueOf(pager().getAdapter().getPageTitle(0))));
		// Row 2 of the first tab's menu shares that remote. After OK, the user's shared list
		// appears in the backend.
		tabMenu(0, 2);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_common_ok).performClick();
		waitFor(() -> backend.users().getJSONObject(0).optJSONArray("shared_remocons") != null);

		addFromDrawer(Remocon.REMOCON_SHARE);
		waitFor(() -> pager().getAdapter().getCount() == 2);
		// The import is named Tv 2 because Tv is taken, and it carries the same power code.
		assertEquals("Tv 2", pager().getAdapter().getPageTitle(1));
		assertEquals("A12,34", app.remoconManager().getIrCode("1001", "0000000000ab", "Tv 2", "TV_POWER"));
	}

	@Test
	public void remotesAreRenamedDeletedAndReordered() throws Exception {
		openRemote(false);
		addFromDrawer(Remocon.REMOCON_TV);
		addFromDrawer(Remocon.REMOCON_AIRCON);
		waitFor(() -> pager().getAdapter().getCount() == 2);

		// Renaming the second tab to Tv clashes with the first tab, so the name-exists message
		// must appear.
		tabMenu(1, 0);
		android.app.Dialog rename = ShadowDialog.getLatestDialog();
		((android.widget.EditText) rename.findViewById(R.id.dialog_common_edittext)).setText("Tv");
		rename.findViewById(R.id.dialog_common_ok).performClick();
		String clash = String.format(main.getString(R.string.the_name_already_exists), "Tv");
		// Several dialogs may be recorded, so this looks for one that is showing and whose views
		// contain the message.
		waitFor(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing() && shows(d.getWindow().getDecorView(), clash)));

		// Row 3 starts the order screen for a result. The test builds that screen from the intent,
		// moves the checked first row down, and hands RESULT_OK back to main itself.
		tabMenu(0, 3);
		org.robolectric.shadows.ShadowActivity.IntentForResult order = Shadows.shadowOf(main).getNextStartedActivityForResult();
		RemoconOrderChangeActivity change = org.robolectric.Robolectric.buildActivity(RemoconOrderChangeActivity.class, order.intent).setup().get();
		ListView tabs = (ListView) change.findViewById(R.id.remocon_order_list);
		tabs.setItemChecked(0, true);
		change.findViewById(R.id.remocon_order_down).performClick();
		change.finish();
		Shadows.shadowOf(main).receiveResult(order.intent, android.app.Activity.RESULT_OK, null);
		waitFor(() -> pager() != null && "Aircon".equals(String.valueOf(pager().getAdapter().getPageTitle(0))));

		// Row 1 deletes the Tv tab. The manager then returns -1 for Tv, and the backend's lock
		// record still holds key 2.
		tabMenu(1, 1);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_common_ok).performClick();
		idle();
		assertEquals(-1, app.remoconManager().getRemoconID("1001", "0000000000ab", "Tv"));
		assertTrue(backend.station("1001", "0000000000ab").getJSONObject("lock_remocons").has("2"));
	}

	@Test
	public void sensorRemotesFollowTheirSensors() throws Exception {
		openRemote(true);
		waitFor(() -> pager().getAdapter().getCount() == 1 && "Gas valve".equals(String.valueOf(pager().getAdapter().getPageTitle(0))));
		// Renaming the sensor in the backend and refreshing renames its tab. Removing the sensor
		// leaves only the NO_REMOCON page.
		backend.sensor("1001", "0000000000ab", "s3").put("name", "Kitchen gas");
		main.refereshView();
		waitFor(() -> pager() != null && "Kitchen gas".equals(String.valueOf(pager().getAdapter().getPageTitle(0))));
		backend.removeSensor("1001", "0000000000ab", "s3");
		main.refereshView();
		waitFor(() -> pager() != null && Remocon.NO_REMOCON.equals(String.valueOf(pager().getAdapter().getPageTitle(0))));
	}

	/** Presses the button that shows the text, on whichever pad holds it. */
	private void press(String text) {
		ArrayList<View> found = new ArrayList<View>();
		// Searches the whole window by displayed text and clicks the first match, so the text must
		// be unique across pads.
		main.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
	}

	@Test
	public void sensorRemotePadsSendTheirSensorsCommandsThroughTheHub() throws Exception {
		// Adds a two-line light switch, so the pager holds its pad beside the gas valve's.
		backend.addSensor("1001", "0000000000ab", Sensor.TYPE_LIGHT_SWITCH_TWO_LINE);
		openRemote(true);
		waitFor(() -> pager().getAdapter().getCount() == 2);
		idle();
		press(main.getString(R.string.close));
		waitFor(() -> hub.received.contains("GB|s3|1001"));
		// The off label is formatted with the sensor's name and line number, and the hub message
		// carries both.
		press(main.getString(R.string.light_switch_off, "Sensor 2001", "02"));
		waitFor(() -> hub.received.contains("LS|s2001|02|0|1001"));
	}

	@Test
	public void deletingTheDefaultTvMakesTheNextTvTheDefault() throws Exception {
		// With no speaker linked, a station may hold two remotes of a type.
		backend.station("1001", "0000000000ab").getJSONObject("extra_device").put("genie", "0");
		openRemote(false);
		addFromDrawer(Remocon.REMOCON_TV);
		addFromDrawer(Remocon.REMOCON_TV);
		waitFor(() -> pager().getAdapter().getCount() == 2);
		// The first TV added becomes the default, stored under tv followed by the station id.
		assertEquals("Tv", app.prefs().get("tv0000000000ab"));

		tabMenu(0, 1);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_common_ok).performClick();
		// Deleting the default makes Tv 2 the default. Its stored data keeps the originalRid of
		// the catalogue remote.
		waitFor(() -> "Tv 2".equals(app.prefs().get("tv0000000000ab")));
		assertTrue(app.prefs().get("tv_data0000000000ab").contains("\"originalRid\":\"1201\""));
	}

	@Test
	public void aRobotCleanerTapSendsOnceAndACancelledPressStops() throws Exception {
		openRemote(false);
		addFromDrawer(Remocon.REMOCON_ROBOT_CLEANER);
		waitFor(() -> main.getWindow().getDecorView().findViewWithTag("RBC_UP") != null);
		View up = main.getWindow().getDecorView().findViewWithTag("RBC_UP");
		// Each round holds the button for 50 ms and ends once with UP and once with CANCEL. Real
		// sleeps are used so that any time-based repeats could fire.
		for (int action : new int[] { MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL }) {
			long now = SystemClock.uptimeMillis();
			up.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
			Thread.sleep(50);
			up.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, action, 1, 1, 0));
			Thread.sleep(600);
			idle();
		}
		Thread.sleep(600);
		idle();
		// Exactly two matching messages are expected across both rounds and the final wait.
		assertEquals(2, hub.received.stream().filter("IR|4107101"::equals).count());
	}
}
