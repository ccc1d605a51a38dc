/*
 * Previews the lock-screen background stored for the selected station and launches the Matisse
 * media picker to choose a new one. The stored value is either a content URI string, which is
 * decoded to a bitmap through MideaStoreUtil, or a drawable resource name. The preview is reloaded
 * in onResume, so a background changed on another screen shows when the user returns.
 */
package com.teltevex.necon.setting;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.teltevex.necon.AbstractActivity;
import com.teltevex.necon.R;
import com.teltevex.necon.lockspeech.GifSizeFilter;
import com.teltevex.necon.lockspeech.Glide4Engine;
import com.teltevex.necon.util.MideaStoreUtil;
import com.teltevex.necon.views.ComponentButtonStyle1;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.filter.Filter;
import com.zhihu.matisse.internal.entity.CaptureStrategy;
import com.zhihu.matisse.listener.OnCheckedListener;
import com.zhihu.matisse.listener.OnSelectedListener;

import java.util.List;

public class SettingLockScreenSubMenuPreviewBackgroundActivity extends AbstractActivity implements View.OnClickListener {
    private ImageView background_preview;

    private ComponentButtonStyle1 box1;
    /**
     * Read without a default; set earlier by the lock-screen menu.
     */
    private String mLockSelectedSID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLockSelectedSID = app().prefs().get("necon_lock_selected_sid");

        setContentView(R.layout.setting_lockscreen_submenu_preview);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // 화면 타이틀 설정
        getActionBar().setTitle(getString(R.string.lock_screen_background));
        // 뒤로 버튼설정
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setIcon(R.drawable.gnb_icon_settings_on);

        box1 = (ComponentButtonStyle1) findViewById(R.id.box1);
        box1.setOnClickListener(this);

        background_preview = (ImageView) findViewById(R.id.background_preview);
        background_preview.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        // Reloading here rather than in onCreate picks up any background saved while another
        // screen was in front.
        super.onResume();
        try {
            String prefBg = app().prefs()
                    .get("necon_lock_bg" + mLockSelectedSID, "bg_01_thumb");
            // Any stored value containing "content" is treated as a content URI; everything else
            // is looked up as a drawable name in this package.
            if (prefBg.contains(("content"))) {
                Bitmap bitmap = MideaStoreUtil.LoadBackgroundBitmap(this,
                        MideaStoreUtil.getPathFromUri(this, Uri.parse(prefBg)));
                // A null bitmap leaves whatever image was already shown.
                if (bitmap != null) {
                    background_preview.setImageBitmap(bitmap);
                }
            } else {
                // getIdentifier returns 0 when no drawable has that name.
                int drawableResourceId = getResources().getIdentifier(prefBg, "drawable", this.getPackageName());
                background_preview.setImageResource(drawableResourceId);
            }
        } catch (Exception e) {

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // 화면 좌측상단 백버튼 클릭시
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        int idx = v.getId();
        // Only box1 acts; the preview_image case does nothing.
        switch (idx) {
            case R.id.preview_image:
                break;
            case R.id.box1:
                // The picker allows all MIME types and up to 9 items, offers camera capture using
                // the package name as the capture authority, and filters with GifSizeFilter(320,
                // 320, 5·K·K). The chain ends with forResult2, given
                // SettingLockScreenSubMenuBackgroundActivity and request code 999. This class
                // defines no onActivityResult, so the selection is not read here.
                Matisse.from(SettingLockScreenSubMenuPreviewBackgroundActivity.this)
                        .choose(MimeType.ofAll(), false)
                        .countable(true)
                        .capture(true)
                        .captureStrategy(
                                new CaptureStrategy(true, getPackageName(), "test"))
                        .maxSelectable(9)
                        .addFilter(new GifSizeFilter(320, 320, 5 * Filter.K * Filter.K))
                        .gridExpectedSize(
                                getResources().getDimensionPixelSize(R.dimen.grid_expected_size))
                        .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                        .thumbnailScale(0.85f)
                        .imageEngine(new Glide4Engine())    // for glide-V4
                        .setOnSelectedListener(new OnSelectedListener() {
                            @Override
                            public void onSelected(
                                    @NonNull List<Uri> uriList, @NonNull List<String> pathList) {
                                // The selection and check callbacks only log; they do not store
                                // anything.
                                Log.e("onSelected", "onSelected: pathList=" + pathList);
                            }
                        })
                        .originalEnable(true)
                        .maxOriginalSize(10)
                        .autoHideToolbarOnSingleTap(true)
                        .setOnCheckedListener(new OnCheckedListener() {
                            @Override
                            public void onCheck(boolean isChecked) {
                                Log.e("isChecked", "onCheck: isChecked=" + isChecked);
                            }
                        })
                        .forResult2(SettingLockScreenSubMenuBackgroundActivity.class, 999);
                break;
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
    }
}
