/*
 * Binds two checkboxes to two boolean prefs and refreshes the notification widget whenever either
 * of them changes.
 */
package com.teltevex.necon.setting;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.teltevex.necon.AbstractActivity;
import com.teltevex.necon.R;
import com.teltevex.necon.util.Prefs;
import com.teltevex.necon.widget.WidgetServiceThumbnail;

/**
 * The notification widget's settings: whether the station's state shows in the notification
 * area, and whether a camera thumbnail shows with it.
 */
public class SettingNotificationWidget extends AbstractActivity implements CompoundButton.OnCheckedChangeListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_notification_widget);
		getActionBar().setTitle(R.string.notification_widget);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		int[] boxes = { R.id.setting_noti_widget_show, R.id.setting_noti_widget_thumb };
		String[] keys = { Prefs.NOTIFICATION_WIDGET_SHOW, Prefs.NOTIFICATION_WIDGET_SHOW_THUMB };
		// Each box carries its pref key as its tag, so the one shared listener knows which pref to
		// write; boxes and keys must keep the same length and order.
		for (int i = 0; i < boxes.length; i++) {
			CheckBox box = (CheckBox) findViewById(boxes[i]);
			// The saved state is set before the listener is attached, so loading the screen
			// neither writes the pref back nor triggers a refresh.
			box.setChecked(app().prefs().get(keys[i], false));
			box.setTag(keys[i]);
			box.setOnCheckedChangeListener(this);
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton box, boolean isChecked) {
		app().prefs().put((String) box.getTag(), isChecked);
		// Runs after every change, so the widget picks up the new prefs at once.
		WidgetServiceThumbnail.refresh(this, false);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home)
			finish();
		return super.onOptionsItemSelected(item);
	}
}
