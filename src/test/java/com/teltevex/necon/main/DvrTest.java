/*
 * Drives the DVR screen of the main activity from start to end. It adds a recorder through the
 * shared dialog, renames it by tapping its row, and deletes it with a long press. After each step
 * it checks the list rows, and at the end it checks the backend's stored list.
 */
package com.teltevex.necon.main;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.teltevex.necon.BackendTestBase;
import com.teltevex.necon.R;
import com.teltevex.watchcop.MainActivity;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

public class DvrTest extends BackendTestBase {

	/**
	 * Fills the five dialog fields in order, then presses OK. The two arrays are paired by index,
	 * so a field added to one must be added to the other at the same position.
	 */
	private void fill(Dialog dialog, String name) {
		int[] fields = { R.id.dialog_common_dvr_name, R.id.dialog_common_dvr_address, R.id.dialog_common_dvr_port, R.id.dialog_common_dvr_user,
				R.id.dialog_common_dvr_password };
		String[] values = { name, "127.0.0.1", "8000", "admin", "secret" };
		for (int i = 0; i < fields.length; i++)
			((EditText) dialog.findViewById(fields[i])).setText(values[i]);
		dialog.findViewById(R.id.dialog_common_ok).performClick();
	}

	@Test
	public void dvrsAreAddedChangedAndDeleted() throws Exception {
		signIn();
		app.mFirstNeconHome = false;
		MainActivity main = start(MainActivity.class);
		waitFor(() -> hub.received.contains("EC|1"));
		main.displayView(MainActivity.MENU_DVR);
		// Runs queued main-looper work so the DVR view is in place before its list is looked up.
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) main.findViewById(R.id.dvr_list);

		main.findViewById(R.id.dvr_add).performClick();
		fill(ShadowDialog.getLatestDialog(), "Garage");
		waitFor(() -> list.getAdapter().getCount() == 1);
		// Each row's text is the name, two spaces, then the address.
		assertEquals("Garage  127.0.0.1", list.getAdapter().getItem(0));

		list.performItemClick(null, 0, 0);
		fill(ShadowDialog.getLatestDialog(), "Yard");
		waitFor(() -> "Yard  127.0.0.1".equals(list.getAdapter().getItem(0)));

		// The long-press listener is called directly with row 0, and the confirm dialog's OK
		// removes the entry.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_common_ok).performClick();
		waitFor(() -> list.getAdapter().getCount() == 0);
		assertEquals(0, backend.station("1001", "0000000000ab").getJSONArray("dvrs").length());
	}
}
