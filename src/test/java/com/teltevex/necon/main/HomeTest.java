/*
 * Checks the home screen of the main activity after sign-in. It covers the security-state toggle
 * and its cancel button, a shortcut button reassigned by long press, the emergency button held
 * down to open the dispatch screen, and the at-home alerts reached from the menu. Every test
 * starts from openHome, which waits until the security label shows either the on or the off
 * string. Outcomes are checked on the views and on the station record that the backend keeps for
 * 1001 and the station id.
 */
package com.teltevex.necon.main;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.teltevex.necon.BackendTestBase;
import com.teltevex.necon.R;
import com.teltevex.watchcop.MainActivity;
import com.teltevex.watchcop.athome.NSOKAthome;
import com.teltevex.watchcop.main.NSOKDispatchService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

public class HomeTest extends BackendTestBase {
	private MainActivity main;

	/** Logs in and taps the station: the home opens once the hub answers. */
	@Before
	public void openHome() throws Exception {
		signIn();
		main = start(MainActivity.class);
		// The wait only needs the label to be filled, not any given mode. The null check covers
		// the time before the home layout exists.
		waitFor(() -> main.findViewById(R.id.home_security_state) != null && (text(R.id.home_security_state).equals(main.getString(R.string.security_mode_on))
				|| text(R.id.home_security_state).equals(main.getString(R.string.security_mode_off))));
	}

	private String text(int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	@Test
	public void securityModeIsShownAndCancelledThroughTheHub() throws Exception {
		// The seeded station starts in the on state, so the first tap turns security off and the
		// second turns it back on.
		assertEquals(main.getString(R.string.security_mode_on), text(R.id.home_security_state));
		assertEquals(main.getString(com.teltevex.watchcop.R.string.watchnet_use_emergency_go), text(R.id.home_warning_msg));

		main.findViewById(R.id.home_security_state).performClick();
		waitFor(() -> main.getString(R.string.security_mode_off).equals(text(R.id.home_security_state)));
		assertEquals(View.INVISIBLE, main.findViewById(R.id.home_btn_security_cancel).getVisibility());

		main.findViewById(R.id.home_security_state).performClick();
		waitFor(() -> main.getString(R.string.security_mode_on).equals(text(R.id.home_security_state)));
		// While security is on, the cancel button takes the label's place: one is visible and the
		// other invisible.
		assertEquals(View.VISIBLE, main.findViewById(R.id.home_btn_security_cancel).getVisibility());
		assertEquals(View.INVISIBLE, main.findViewById(R.id.home_security_state).getVisibility());
		assertEquals("on", backend.station("1001", "0000000000ab").getString("secu_mode"));
		main.findViewById(R.id.home_btn_security_cancel).performClick();

		// The test waits for the hub's message first, then for the label. The backend record is
		// read only after both.
		waitFor(() -> hub.received.contains("SO|1001"));
		waitFor(() -> main.getString(R.string.security_mode_off).equals(text(R.id.home_security_state)));
		assertEquals("off", backend.station("1001", "0000000000ab").getString("secu_mode"));
		assertEquals(View.VISIBLE, main.findViewById(R.id.home_security_state).getVisibility());
		assertEquals(View.INVISIBLE, main.findViewById(R.id.home_btn_security_cancel).getVisibility());
	}

	@Test
	public void aShortcutIsChangedByALongPressAndOpensItsEntry() throws Exception {
		main.findViewById(R.id.home_btn_1).performLongClick();
		ListView rows = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_common_list);
		// Index 5 of the shortcut choice list is the lamp entry, as the next assertion checks.
		// Picking it stores the lamp label under HomeBtn1Key.
		int lamp = 5;
		assertEquals(main.getString(R.string.lamp), rows.getAdapter().getItem(lamp));
		rows.performItemClick(rows.getAdapter().getView(lamp, null, rows), lamp, lamp);
		assertEquals(main.getString(R.string.lamp), app.prefs().get("HomeBtn1Key"));

		main.findViewById(R.id.home_btn_1).performClick();
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		// The shortcut switches the main activity to the lamp menu. The wait then makes sure the
		// lamp view has been built.
		assertEquals(MainActivity.MENU_LAMP, main.getCurrentMenuIndex());
		waitFor(() -> main.findViewById(R.id.led_normal_picker) != null);
	}

	@Test
	public void holdingTheEmergencyButtonOpensTheDispatchWhichSendsTheCall() throws Exception {
		Button emergency = (Button) main.findViewById(R.id.home_bottom_img);
		long now = SystemClock.uptimeMillis();
		emergency.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		// Advances the looper 2100 ms while the finger is still down, with no UP event. The
		// dispatch activity is then built from the intent that main recorded.
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));

		org.robolectric.android.controller.ActivityController<NSOKDispatchService> screen = Robolectric.buildActivity(NSOKDispatchService.class, Shadows.shadowOf(main).getNextStartedActivity()).setup();
		NSOKDispatchService dispatch = screen.get();
		dispatch.findViewById(R.id.nsok_dispatch_service_ok_btn).performClick();
		// The dispatch screen is paused, stopped and destroyed before the test waits for it to
		// finish. The backend's rushed field is read after that.
		screen.pause().stop().destroy();

		waitFor(dispatch::isFinishing);
		assertEquals("1", backend.station("1001", "0000000000ab").getString("rushed"));
	}

	@Test
	public void atHomeAlertsOpenFromTheHomeMenu() throws Exception {
		Shadows.shadowOf(main).clickMenuItem(com.teltevex.watchcop.R.id.nsok_menu_athome);
		// The at-home screen is built by hand from the intent started by the menu click.
		NSOKAthome athome = Robolectric.buildActivity(NSOKAthome.class, Shadows.shadowOf(main).getNextStartedActivity()).setup().get();

		// The at-home list is expected to hold exactly one alert from the backend seed, in "time,
		// two spaces, text" form.
		waitFor(() -> ((ListView) athome.findViewById(R.id.history_list)).getAdapter().getCount() == 1);
		assertEquals("2026-12-01 09:00  Front door opened", ((ListView) athome.findViewById(R.id.history_list)).getAdapter().getItem(0));
	}
}
