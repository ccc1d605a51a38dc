/*
 * Lets the user pick one image for the lock screen background and passes it on to the crop screen.
 * onCreate opens the system content picker once, and not again after a recreation.
 * onActivityResult runs the image past every filter of the current Matisse selection spec,
 * previews it with that spec's image engine and tells its selection listener, and only then
 * enables OK. OK starts the crop screen with the image URI as a string and finishes with
 * RESULT_OK.
 */
package com.teltevex.necon.setting;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.teltevex.necon.AbstractActivity;
import com.teltevex.necon.R;
import com.teltevex.necon.util.MToast;
import com.teltevex.necon.util.MideaStoreUtil;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.SelectionCreator;
import com.zhihu.matisse.filter.Filter;

import java.util.Collections;

/**
 * The lock screen background's picker: an image from the phone, checked by the picker's filters
 * and shown, then handed to the crop screen.
 */
public class SettingLockScreenSubMenuBackgroundActivity extends AbstractActivity {
	private static final int REQ_IMAGE = 1;
	private Uri mImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_lockscreen_background);
		findViewById(R.id.lockscreen_background_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent().setComponent(new ComponentName(SettingLockScreenSubMenuBackgroundActivity.this,
						"com.teltevex.necon.setting.SettingLockScreenCropActivity")).putExtra("image_uri", mImage.toString()));
				setResult(RESULT_OK);
				finish();
			}
		});
		// Stays disabled until an image passes the filters, so mImage is set whenever OK can be
		// tapped.
		findViewById(R.id.lockscreen_background_ok).setEnabled(false);
		if (savedInstanceState == null)
			startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQ_IMAGE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick, or one without a URI, closes the screen because there is nothing to
		// show.
		if (resultCode != RESULT_OK || data == null || data.getData() == null) {
			finish();
			return;
		}
		SelectionCreator picker = Matisse.current();
		for (Filter filter : picker.filters) {
			// A filter returns a message to refuse the image, or null to accept it; the first
			// refusal is shown and ends the screen.
			String refused = filter.filter(this, data.getData());
			if (refused != null) {
				MToast.show(this, refused);
				finish();
				return;
			}
		}
		mImage = data.getData();
		picker.imageEngine.loadImage(this, (ImageView) findViewById(R.id.lockscreen_background_preview), mImage);
		if (picker.onSelectedListener != null)
			picker.onSelectedListener.onSelected(Collections.singletonList(mImage),
					Collections.singletonList(MideaStoreUtil.getPathFromUri(this, mImage)));
		findViewById(R.id.lockscreen_background_ok).setEnabled(true);
	}
}
