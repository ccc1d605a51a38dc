/*
 * Runs a full-screen lock-screen activity. It shows the clock, a rotating headline ticker,
 * camera/flashlight/settings buttons and one of two fragments (remote-control or outing/step
 * mode), chosen by a switch button and remembered per selected sid in app prefs. Voice control
 * flows from VoiceRecorder audio callbacks into the bound CloudSpeechService. When recognized text
 * matches the trigger rule, it is sent encrypted to the server, and the reply sentence is toasted
 * and spoken by TextToSpeech. Timers, broadcast receivers and delayed actions hand UI and
 * step-count work to weakHandler as message codes. onCreate checks the lock state and starts the
 * step service, onStart binds speech, onResume loads the background and clock ticks, and the later
 * lifecycle methods undo these.
 */
package com.teltevex.necon.lockspeech;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.speech.tts.TextToSpeech;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.teltevex.necon.ApplicationClass;
import com.teltevex.necon.R;
import com.teltevex.necon.setting.SettingLockScreenMenuActivity;
import com.teltevex.necon.util.FlashLightManager;
import com.teltevex.necon.util.MLog;
import com.teltevex.necon.util.MToast;
import com.teltevex.necon.util.MideaStoreUtil;
import com.teltevex.necon.util.Utils;
import com.r0adkll.slidr.Slidr;
import com.r0adkll.slidr.model.SlidrInterface;
import com.romainpiel.shimmer.Shimmer;
import com.romainpiel.shimmer.ShimmerTextView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles all of its buttons in one onClick, comparing the clicked view by identity.
 */
public class LockSpeech extends FragmentActivity implements View.OnClickListener{

    private SlidrInterface slider;
    private RelativeLayout layoutLockBg, rlNewsBottom;
    private ShimmerTextView tvSlideText;
    private TextView tvAmPm, tvTime, tvDate, mSpeechRecogText, tvNews;
    private Shimmer shimmer;
    private Button btnCamera, btnFlashLight, btnSetting, btnSwitch, btnVoice;
    private FlashLightManager flashLightManager;
    /**
     * mLockSelectedSID suffixes every per-lock pref key read here (step count, switch mode,
     * background, auto voice), so each selected sid keeps its own settings.
     */
    private String mUid, mLockSelectedSID;
    /**
     * Distinct request codes let onRequestPermissionsResult tell the camera reply (0) from the
     * audio reply (1).
     */
    private final int REQUEST_CAMERA_PERMISSION = 0;
    private final int LOCK_SWITCH_MODE_OUTING = 1;
    private final int LOCK_SWITCH_MODE_HOME = 2;
    /**
     * Holds LOCK_SWITCH_MODE_OUTING or LOCK_SWITCH_MODE_HOME; onClick flips it and writes it back
     * to prefs so the next lock screen opens in the same mode.
     */
    private int swtichMode;
    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;
    private ApplicationClass app;
    private Intent manboService;
    private OutingListener outingListener = null;
    private TextToSpeech tts;
    private Timer newsTimer;
    private TimerTask newsTimerTask;
    /**
     * Set just before connectSpeech and read later inside getParams, when Volley builds the POST
     * body.
     */
    private String sendText;

    private static final int REQUEST_RECORD_AUDIO_PERMISSION = 1;

    /**
     * Decides whether a voice-button tap starts or stops listening.
     */
    private boolean mIsRecording = false;
    private CloudSpeechService mCloudSpeechService;
    private VoiceRecorder mVoiceRecorder;
    private Handler mHandler;
    private ProgressBar mProgress;
    /**
     * Reset to 0 at each recording start and raised once per trigger; connectSpeech sends only
     * while it is at most 1.
     */
    private int count = 0;
    private BroadcastReceiver brTimeTick;
    /**
     * -1 means no headline has been shown yet, so the first SET_NEWS_LIST advances to index 0.
     */
    private int newsIndex = -1;
    private ArrayList<NewsData> newsList;
    /**
     * Loaded from prefs in onCreate and raised by one per step broadcast.
     */
    private int stepCount;
    private BroadcastReceiver manboReceiver;
    public double longitude = 0;
    public double latitude  = 0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hcn_lock_speech);

        app = ApplicationClass.getInstance();
        slider = Slidr.attach(this);

        // With no stored uid, or (below) the lock flag off or no selected sid, the lock is
        // switched off and the activity finishes before any view or receiver is set up.
        mUid = app.prefs().get("uid");
        if (mUid.isEmpty()) {
            cancelLockMode();
            return;
        }

        // The flag is stored under "0" + uid; the value "0" means the lock is off.
        String lockState = app.prefs().get("0" + mUid, "0");
        mLockSelectedSID = app.prefs().get("necon_lock_selected_sid");
        if (lockState.equals("0") || mLockSelectedSID.isEmpty()) {
            cancelLockMode();
            return;
        }
        // Continues the step count saved for this sid, so counts survive recreating the activity.
        stepCount = app.prefs().get("necon_step_count" + mLockSelectedSID, 0);

        layoutLockBg = (RelativeLayout) findViewById(R.id.lockRelative);
        tvSlideText = (ShimmerTextView) findViewById(R.id.tv_slid_text);
        shimmer = new Shimmer();
        shimmer.start(tvSlideText);

        btnCamera = (Button) findViewById(R.id.btn_camera);
        btnCamera.setOnClickListener(this);

        flashLightManager = new FlashLightManager(this);
        btnFlashLight = (Button) findViewById(R.id.btn_flashlight);
        btnFlashLight.setOnClickListener(this);

        btnSetting = (Button) findViewById(R.id.btn_setting);
        btnSetting.setOnClickListener(this);

        btnSwitch = (Button) findViewById(R.id.btn_switch);
        btnSwitch.setOnClickListener(this);

        mProgress = (ProgressBar) findViewById(R.id.speechProgress);
        // Runs the waveform-logging posts from onVoice; onPause clears everything queued on it.
        mHandler = new Handler(Looper.getMainLooper());
        mSpeechRecogText = (TextView) findViewById(R.id.speechRecogText);
        rlNewsBottom = (RelativeLayout) findViewById(R.id.layout_bottom);
        tvNews = (TextView)findViewById(R.id.tv_news);

        btnVoice = (Button) findViewById(R.id.btn_voice);
        btnVoice.setOnClickListener(this);

        tvAmPm = (TextView) findViewById(R.id.tv_lock_am_pm);
        tvTime = (TextView) findViewById(R.id.tv_lock_time);
        tvDate = (TextView) findViewById(R.id.tv_lock_date);
        findViewById(R.id.lockRelative).setDrawingCacheEnabled(false);

        // Defaults to home mode when nothing is stored for this sid.
        swtichMode = app.prefs().get("necon_lock_swtich_mode"+mLockSelectedSID, LOCK_SWITCH_MODE_HOME);
        if (LOCK_SWITCH_MODE_HOME == swtichMode) {
            setFragment(LOCK_SWITCH_MODE_HOME);
            btnSwitch.setBackgroundResource(R.drawable.hcn_top_icon_mode_remocon);
            btnVoice.setVisibility(View.VISIBLE);
        }
        else if(LOCK_SWITCH_MODE_OUTING == swtichMode) {
            // mVoiceRecorder is still null during onCreate, so here only stopVoiceRecorder's flag
            // reset and progress-hide message take effect.
            if(mVoiceRecorder!=null) mVoiceRecorder.setInterrupt(true);
            stopVoiceRecorder();

            setFragment(LOCK_SWITCH_MODE_OUTING);
            btnSwitch.setBackgroundResource(R.drawable.hcn_top_icon_mode_step);
            btnVoice.setVisibility(View.GONE);
        }

        // The ticker timer is started only from this request's success callback, so newsList
        // already exists whenever SET_NEWS_LIST is handled.
        getNewsList();

        // Step counter service (Manbo) and its receiver
        manboService = new Intent(this, StepCheckService.class);
        // Each "necon.step.count" broadcast adds one step through PlayingReceiver; onDestroy
        // unregisters the receiver and stops the service.
        manboReceiver = new PlayingReceiver();
        IntentFilter filter = new IntentFilter("necon.step.count");
        registerReceiver(manboReceiver, filter);
        startService(manboService);
    }

    /**
     * Writes the off flag under the same "0" + uid key checked in onCreate, so a later launch also
     * sees the lock as off.
     */
    private void cancelLockMode() {
        app.prefs().put("0" + mUid, "0");
        LockScreen.getInstance().deactivate();
        finish();
    }

    @Override
    public void onClick(View v) {
        // The voice button toggles: it starts a listening session when idle and ends it early when
        // recording.
        if (btnVoice == v) {
            if (!mIsRecording) {
                if (mSpeechRecogText.getText() != null) {
                    mSpeechRecogText.setText("");
                }

                onRecordStart();
                // onRecordStart has already queued SET_GONE_PROGRESS; this message is handled
                // after it, so the progress bar ends up visible while listening.
                weakHandler.sendEmptyMessage(SET_VISIBLE_PROGRESS);
            }
            else {
                // Cancels the 5-second auto-stop so it cannot fire against a later session.
                weakHandler.removeCallbacks(recordRunnable);
                onRecordFinish();
            }
        }

        else if (btnCamera == v) {
            // Without camera permission it asks first; onRequestPermissionsResult opens the camera
            // once permission is granted.
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED)
                ActivityCompat.requestPermissions(this, new String[] { android.Manifest.permission.CAMERA }, REQUEST_CAMERA_PERMISSION);
            else
                startActivity(new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA_SECURE));
        }

        else if (btnFlashLight == v) {
            btnFlashLight.setSelected(true);

            // The current torch state from FlashLightManager decides the toggle and the matching
            // icon.
            if (flashLightManager.getFlashOn()) {
                flashLightManager.turnFlash(false);
                btnFlashLight.setBackgroundResource(R.drawable.hcn_top_icon_flashlight);
            }
            else {
                flashLightManager.turnFlash(true);
                btnFlashLight.setBackgroundResource(R.drawable.hcn_top_icon_flashlight_on);
            }
        }

        else if (btnSetting == v) {
            startActivity(new Intent(LockSpeech.this, SettingLockScreenMenuActivity.class));
        }

        else if (btnSwitch == v) {
            // Swaps the fragment, stores the new mode for this sid and shows the voice button only
            // in home mode.
            if (LOCK_SWITCH_MODE_OUTING== swtichMode) {
                // 리모콘모드로 변환
                btnSwitch.setBackgroundResource(R.drawable.hcn_top_icon_mode_remocon);

                setFragment(LOCK_SWITCH_MODE_HOME);
                app.prefs().put("necon_lock_swtich_mode"+mLockSelectedSID, LOCK_SWITCH_MODE_HOME);
                swtichMode = LOCK_SWITCH_MODE_HOME;
                btnVoice.setVisibility(View.VISIBLE);
            }
            else if (LOCK_SWITCH_MODE_HOME == swtichMode) {
                // 외출모드로 변환
                btnSwitch.setBackgroundResource(R.drawable.hcn_top_icon_mode_step);

                setFragment(LOCK_SWITCH_MODE_OUTING);
                app.prefs().put("necon_lock_swtich_mode"+mLockSelectedSID, LOCK_SWITCH_MODE_OUTING);
                swtichMode = LOCK_SWITCH_MODE_OUTING;
                btnVoice.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // tts exists only after a server reply has been spoken.
        if (tts != null) {
            tts.stop();
        }
        // Cancels the ticker timer; the manbo service and receiver are guarded because an early
        // finish in onCreate leaves them null.
        if (newsTimer != null) newsTimer.cancel();

        // Manbo Service Stop
        if(manboService != null) stopService(manboService);
        // Manbo Broadcast Receiver
        if(manboReceiver != null )unregisterReceiver(manboReceiver);

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Stops any pending auto-stop, waveform posts and the clock receiver, and halts recording
        // while the screen is not in front.
        weakHandler.removeCallbacks(recordRunnable);

        if (mHandler != null) mHandler.removeCallbacksAndMessages(null);
        // brTimeTick is nulled so the next onResume can register a fresh receiver without
        // unregistering twice.
        if (brTimeTick != null) {
            unregisterReceiver(brTimeTick);
            brTimeTick = null;
        }
        if(mVoiceRecorder!=null) mVoiceRecorder.setInterrupt(true);
        stopVoiceRecorder();
        super.onPause();
    }

    @Override
    public void onStart () {
        super.onStart();

        // Prepare Cloud Speech API
        bindService(new Intent(this, CloudSpeechService.class), mServiceConnection, BIND_AUTO_CREATE);

        // Request the audio recording permission
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            // When the platform says to explain the permission, a dialog is shown instead of
            // asking again.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.RECORD_AUDIO)) {
                showPermissionMessageDialog();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_RECORD_AUDIO_PERMISSION);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Refreshes the clock immediately; the ACTION_TIME_TICK receiver below updates it once a
        // minute after that.
        getNowDateTime();

        try {
            // The stored value is either a content Uri string for a user-picked image or the name
            // of a drawable resource; "bg_01_thumb" is the default.
            String bgValue = app.prefs().get("necon_lock_bg" + mLockSelectedSID, "bg_01_thumb");
            layoutLockBg.setDrawingCacheEnabled(false);
            int imageId;

            // A value containing "content" is decoded from the gallery; if decoding returns null,
            // the built-in bg_01_thumb drawable is used instead.
            if (bgValue.contains("content")) {
                Bitmap bmp = MideaStoreUtil.LoadBackgroundBitmap(this, MideaStoreUtil.getPathFromUri(this, Uri.parse(bgValue)));
                if (bmp != null) {
                    BitmapDrawable bmpDraw = new BitmapDrawable(getResources(), bmp);
                    layoutLockBg.setBackground(bmpDraw);
                }
                else {
                    imageId = getResources().getIdentifier("bg_01_thumb", "drawable", getPackageName());
                    layoutLockBg.setBackgroundResource(imageId);
                }
            }
            else {
                // Resolves the drawable by name at runtime, e.g. "bg_01_thumb" becomes
                // R.drawable.bg_01_thumb.
                imageId = getResources().getIdentifier(bgValue, "drawable", getPackageName());
                layoutLockBg.setBackgroundResource(imageId);
            }

            brTimeTick = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent.getAction().compareTo(Intent.ACTION_TIME_TICK) == 0) {
                        getNowDateTime();
                    }
                }
            };
            // Registered on every resume and unregistered in onPause. Any exception thrown in this
            // block is swallowed below, leaving the previous background in place.
            registerReceiver(brTimeTick, new IntentFilter(Intent.ACTION_TIME_TICK));
        }
        catch (Exception ex) { }
    }

    @Override
    public void onStop() {
        // Stop listening to voice
        stopVoiceRecorder();

        // Stop Cloud Speech API
        if (mCloudSpeechService != null) {
            // Unbinds only when the connection completed, since mCloudSpeechService is set in
            // onServiceConnected.
            mCloudSpeechService.removeListener(mCloudSpeechServiceListener);
            unbindService(mServiceConnection);
            mCloudSpeechService = null;
        }
        super.onStop();
    }

    /**
     * Each call builds a new fragment and replaces whatever is in remocon_fragment; only the two
     * mode constants are handled.
     */
    public void setFragment(int mode) {
        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        Fragment frag = null;

        switch (mode) {
            case LOCK_SWITCH_MODE_OUTING:
                frag = new LockSpeechOuting();
                break;
            case LOCK_SWITCH_MODE_HOME:
                frag = new LockSpeechRemocon();
                break;
        }

        // The transaction is also added to the back stack, but onBackPressed is empty, so the back
        // key never pops it.
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.replace(R.id.remocon_fragment, frag);
        fragmentTransaction.commit();
    }

    //START RECORD
    public void onRecordStart(){
        // Starts a session: trigger count reset, recorder restarted and an auto-stop queued for
        // 5000 ms later.
        count = 0;
        startVoiceRecorder();
        weakHandler.postDelayed(recordRunnable, 5000);
        mIsRecording = true;
        // Hides the progress bar; onClick follows this with SET_VISIBLE_PROGRESS.
        weakHandler.sendEmptyMessage(SET_GONE_PROGRESS);
    }

    //STOP RECORD
    public void onRecordFinish(){
        // Interrupts and releases the recorder, then clears the shown text.
        if(mVoiceRecorder!=null) mVoiceRecorder.setInterrupt(true);
        stopVoiceRecorder();
        mIsRecording = false;
        mSpeechRecogText.setText("");
    }

    /**
     * Fired by the 5-second timeout from onRecordStart unless removed first.
     */
    private Runnable recordRunnable = new Runnable() {
        @Override
        public void run() {
            onRecordFinish();
        }
    };

    // Cloud Speech API ->STT 모듈
    private final CloudSpeechService.Listener mCloudSpeechServiceListener = new CloudSpeechService.Listener() {
        @Override
        public void onSpeechRecognized(final String text, final boolean isFinal) {
            // A final result dismisses the recorder, ending this utterance.
            if (isFinal && mVoiceRecorder != null) {
                mVoiceRecorder.dismiss();
            }

            // Recognition callbacks may arrive off the main thread, so the view work is moved to
            // the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mSpeechRecogText.setTextColor(Color.RED);
                    mSpeechRecogText.setText(text);

                    // Triggers when the text contains either of the two listed syllables, or when
                    // it is empty while count is 3. Example: the first matching result raises
                    // count from 0 to 1, and connectSpeech(1) sends it.
                    if (text.contains("줘") || text.contains("져") || (text.isEmpty() && count == 3)) {
                        weakHandler.removeCallbacks(recordRunnable);

                        sendText = text;
                        count++;

                        onRecordFinish();
                        // Recording is stopped before sending, so the server reply is not captured
                        // by the microphone.
                        connectSpeech(count);
                    }
                }
            });
        }
    };

    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder binder) {
            // Registers the listener once the service is bound; until then the recorder callbacks
            // skip recognition because mCloudSpeechService is null.
            mCloudSpeechService = CloudSpeechService.from(binder);
            mCloudSpeechService.addListener(mCloudSpeechServiceListener);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            mCloudSpeechService = null;
        }
    };

    // 마이크 파형 모듈
    private final VoiceRecorder.Callback mVoiceCallback = new VoiceRecorder.Callback() {

        @Override
        public void onVoiceStart() {
            if (mCloudSpeechService != null) {
                // Starts a streaming recognition at the recorder's sample rate whenever the
                // recorder reports voice onset.
                mCloudSpeechService.startRecognizing(mVoiceRecorder.getSampleRate());
            }
        }

        @Override
        public void onVoice(final byte[] buffer, int size) {
            if (mCloudSpeechService != null) {
                // Streams each audio chunk to the speech service while it is connected.
                mCloudSpeechService.recognize(buffer, size);
            }

            // 마이크 파형용
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Example: bytes 0x10, 0x00 give value 4096; 4096/32768 = 0.125, so db is
                    // about -18.06, max(1, db) is 1, and the logged radius is log10(1) × 20 dp =
                    // 0.
                    int value = (buffer[0] & 0xff) << 8 | buffer[1];
                    double db = 20 * Math.log10(Math.abs(value) / 32768.0);
                    Log.d("SUJIT", "radius2 : " + (float) Math.log10(Math.max(1, db)) * dp2px(LockSpeech.this, 20));
                }
            });
        }

        @Override
        public void onVoiceEnd() {
            // Closes the recognition stream at the end of the utterance, which leads to the final
            // result.
            if (mCloudSpeechService != null)
                mCloudSpeechService.finishRecognizing();
        }
    };

    private void connectSpeech(int count) {
        // Only a count of 0 or 1 sends a request; higher counts do nothing.
        if (count <= 1) {
            weakHandler.sendEmptyMessage(SET_VISIBLE_PROGRESS);

            String url = app.serverURL() + "set_voice_action.php";
            StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        // Drops anything before the first "{" in the reply. With no "{", indexOf
                        // gives -1 and substring throws StringIndexOutOfBoundsException, which is
                        // caught below.
                        String rp = response.substring(response.indexOf("{"));
                        JSONObject jsonObject = new JSONObject(rp);
                        String rcode = jsonObject.getString("rcode");
                        JSONObject dataObject = jsonObject.getJSONObject("data");
                        final String answer = dataObject.getString("sentence");

                        MToast.show(getApplicationContext(), answer);

                        // A new TextToSpeech engine is created per reply. Speaking waits for
                        // onInit, which sets the Korean locale, flushes any queued speech and
                        // speaks the answer.
                        tts = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
                            @Override
                            public void onInit(int i) {
                                if (i == TextToSpeech.SUCCESS) {
                                    tts.setLanguage(Locale.KOREA);
                                    tts.speak(answer, TextToSpeech.QUEUE_FLUSH, null);

                                    // The progress bar is hidden only after TTS starts, and the
                                    // recognized text is cleared 3 seconds later.
                                    weakHandler.sendEmptyMessage(SET_GONE_PROGRESS);
                                    weakHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            mSpeechRecogText.setText("");
                                        }
                                    }, 3000);
                                }
                            }
                        });
                    }
                    catch (JSONException | StringIndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On a network error only the text is cleared; the progress bar shown at the
                    // start stays visible.
                    mSpeechRecogText.setText("");
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    String sid = app.prefs().get("necon_lock_selected_sid");
                    String uid = app.prefs().get("uid");
                    String bcid = getString(R.string.buyer_code);
                    String voice = sendText;
                    // Builds the query-style plaintext from the stored sid and uid, the buyer code
                    // and the recognized text, then sends it encrypted with the app key as the
                    // single field "p".
                    String temp = String.format(Locale.KOREA, "sid=%s&uid=%s&bcid=%s&voice_text=%s", sid, uid, bcid, voice);
                    Map<String, String> params = new HashMap<>();
                    MLog.i(temp);
                    params.put("p", Utils.encrypt(temp, app.encryptKey()));
                    return params;
                }
            };
            // Tagged with the script name so the queue can identify requests of this kind.
            app.addToRequestQueue(request, "set_voice_action.php");
        }
    }

    /**
     * Stops any previous recorder before starting a new one, so only one recorder feeds
     * mVoiceCallback.
     */
    private void startVoiceRecorder() {
        mIsRecording = true;
        if (mVoiceRecorder != null) {
            mVoiceRecorder.stop();
        }
        mVoiceRecorder = new VoiceRecorder(mVoiceCallback);
        mVoiceRecorder.start();
    }

    /**
     * Nulling the recorder makes the later null checks (isFinal dismiss, setInterrupt) skip it;
     * the progress bar is always hidden afterwards.
     */
    private void stopVoiceRecorder() {
        mIsRecording = false;
        if (mVoiceRecorder != null) {
            mVoiceRecorder.stop();
            mVoiceRecorder = null;
        }
        weakHandler.sendEmptyMessage(SET_GONE_PROGRESS);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,@NonNull int[] grantResults) {
        if (requestCode == REQUEST_RECORD_AUDIO_PERMISSION)
        {
            // A granted audio permission starts listening at once, without the 5-second auto-stop
            // that onRecordStart adds.
            if (permissions.length == 1 && grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                startVoiceRecorder();
        }
        else if (requestCode == REQUEST_CAMERA_PERMISSION) {
            // After the camera permission is granted, ACTION_IMAGE_CAPTURE is used; the direct
            // path in onClick uses the secure still-image camera intent.
            if (permissions.length == 1 && grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                startActivity(new Intent(MediaStore.ACTION_IMAGE_CAPTURE));
        }
        else
            super.onRequestPermissionsResult(requestCode,permissions,grantResults);
    }

    /**
     * Informs only; neither button nor dismiss asks for the permission again.
     */
    private void showPermissionMessageDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("This app needs to record audio and recognize your speech")
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i)
                    {
                        // Nothing
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener()
                {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface)
                    {
                        // Nothing
                    }
                }).create();
        builder.create().show();
    }

    /**
     * Example: 20 dp on a display with density 2.0 gives 40 px.
     */
    public static int dp2px(Context context, int dpValue) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, context.getResources().getDisplayMetrics());
    }

    public void getNowDateTime() {
        long now = System.currentTimeMillis();
        Date date = new Date(now);

        // Defaults first: English AM/PM marker, 12-hour "hh:mm" time and a "M월 dd일" date; the
        // timer_setting switch below then overrides parts of this.
        SimpleDateFormat simpleDateFormatAmPm = new SimpleDateFormat("a", new Locale("en", "US"));
        tvAmPm.setText(simpleDateFormatAmPm.format(date));

        SimpleDateFormat simpleDateFormatTime = new SimpleDateFormat("hh:mm");
        tvTime.setText(simpleDateFormatTime.format(date));

        SimpleDateFormat simpleDateFormatDate = new SimpleDateFormat("M월 dd일", new Locale("en", "US"));
        tvDate.setText(simpleDateFormatDate.format(date));

        // The pref holds a number as a string; "1" is the default. 0 hides AM/PM and shows 24-hour
        // time (14:05 stays "14:05" instead of "02:05"), 1 uses the Korean AM/PM marker and 2 the
        // English one.
        switch (Integer.parseInt(app.prefs().get("timer_setting", "1"))) {
            case 0: {
                tvAmPm.setVisibility(View.GONE);
                simpleDateFormatTime = new SimpleDateFormat("HH:mm");
                tvTime.setText(simpleDateFormatTime.format(date));
                //AM / PM Hide
            }
            break;
            case 1: {
                tvAmPm.setVisibility(View.VISIBLE);
                simpleDateFormatAmPm = new SimpleDateFormat("aa", new Locale("ko", "KR"));
                tvAmPm.setText(simpleDateFormatAmPm.format(date));
            }
            break;
            case 2: {
                tvAmPm.setVisibility(View.VISIBLE);
                simpleDateFormatAmPm = new SimpleDateFormat("a", new Locale("en", "US"));
                tvAmPm.setText(simpleDateFormatAmPm.format(date));
            }
            break;
            // Any other value keeps the default formats set above.
            default:
        }
    }

    // NEWS API
    protected void getNewsList() {
        String currentJobString = "";
        try {
            // The search keyword is URL-encoded as UTF-8 before being appended to news_url; if
            // encoding fails, an empty query is used.
            currentJobString = URLEncoder.encode("주요뉴스", "UTF-8");
        }
        catch (UnsupportedEncodingException e) { }

        final String url = getString(R.string.news_url) + currentJobString;
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                // A fresh list is made before parsing, so a JSON error leaves it empty (or partly
                // filled) and the ticker still starts, showing nothing for an empty list.
                newsList = new ArrayList<>();
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    JSONArray jsonArray = jsonObject.getJSONArray("items");
                    NewsData nd;

                    for(int i = 0; i < jsonArray.length(); i++) {
                        JSONObject newsInfo = jsonArray.getJSONObject(i);
                        String title = newsInfo.getString("title");
                        String link = newsInfo.getString("originallink");
                        String pubData = newsInfo.getString("pubDate");
                        nd = new NewsData(i, title, link, pubData);
                        newsList.add(nd);
                    }
                }
                catch (JSONException e) { e.printStackTrace(); }
                setNewsTimerTask();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError e) {
                app.showToast(LockSpeech.this, R.string.failed_to_connect_to_server);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String,String> headers = new HashMap<>();
                headers.put("X-Naver-Client-Id", "YOUR_NAVER_CLIENT_ID");    //OPEN API CLIENT ID
                headers.put("X-Naver-Client-Secret", "YOUR_NAVER_CLIENT_SECRET"); //OPEN API SECRET
                return headers;
            }
        };
        // Tagged "NEWS" in the app's shared request queue.
        app.addToRequestQueue(request, "NEWS");
    }
    /**
     * Fires SET_NEWS_LIST immediately and then every 3300 ms; each call creates a new Timer.
     */
    private void setNewsTimerTask() {
        newsTimerTask = new TimerTask() {
            @Override
            public void run() {
                weakHandler.sendEmptyMessage(SET_NEWS_LIST);
            }
        };
        newsTimer = new Timer();
        newsTimer.schedule(newsTimerTask, 0, 3300);
    }

    /**
     * Message codes handled by weakHandler; they are shared by the timer, the receivers, the
     * recording methods and the speech reply.
     */
    private final int SET_STEP_COUNT = 0;
    private final int SET_NEWS_LIST = 1;
    private final int SET_VISIBLE_PROGRESS = 2;
    private final int SET_GONE_PROGRESS = 3;
    /**
     * Dispatches the four message codes, so the timer and receivers update views and step counts
     * through messages rather than touching them directly.
     */
    final WeakHandler<LockSpeech> weakHandler = new WeakHandler<LockSpeech>(this) {
        @Override
        protected void weakHandleMessage(LockSpeech activity, Message msg) {
            switch(msg.what) {
                // Each step broadcast adds one, saves the total under this sid's key and pushes it
                // to the outing fragment if it registered a listener.
                case SET_STEP_COUNT:
                    stepCount++;
                    app.prefs().put("necon_step_count" + mLockSelectedSID, stepCount);
                    if (outingListener != null) outingListener.setStepCount(stepCount);
                    break;

                case SET_NEWS_LIST: {
                    // Advances one headline per tick. Example with 3 items: the index goes -1→0,
                    // 1, 2, and after showing 2 it is reset to -1 so the next tick shows item 0
                    // again. With an empty list nothing happens.
                    int size = newsList.size();
                    if (newsIndex < size) {
                        if (newsIndex < newsList.size() - 1) {
                            newsIndex++;
                            tvNews.setText(Html.fromHtml(newsList.get(newsIndex).getTitle()));

                            Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_down);
                            tvNews.startAnimation(animation);

                            // Remember the shown item; newsIndex wraps to -1 after the last one
                            final int shownIndex = newsIndex;
                            rlNewsBottom.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (newsList != null && newsList.size() > 0) {
                                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(newsList.get(shownIndex).getLink()));
                                        startActivity(intent);
                                    }
                                }
                            });

                            // The reset happens after the click listener captured shownIndex, so a
                            // tap still opens the last headline's link.
                            if (newsIndex == size-1) newsIndex = -1;
                        }
                    }
                    break;
                }
                // Both codes also swap the voice button image between its on and off states.
                case SET_VISIBLE_PROGRESS:
                    mProgress.setVisibility(View.VISIBLE);
                    btnVoice.setBackground(getDrawable(R.drawable.hcn_inside_voice_on));
                    break;
                case SET_GONE_PROGRESS:
                    mProgress.setVisibility(View.GONE);
                    btnVoice.setBackground(getDrawable(R.drawable.hcn_inside_voice_off));
                    break;
            }
        }
    };

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // System bars are hidden again each time focus returns, e.g. after a dialog closes.
        if (hasFocus) {
            hideSystemStatusUi();

            // Auto-listen defaults to on and applies only in home mode, where the voice button is
            // visible.
            if (app.prefs().get("necon_auto_voice" + mLockSelectedSID, true)
                    && swtichMode == LOCK_SWITCH_MODE_HOME) {
                weakHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // performClick goes through onClick, which toggles; if a session is
                        // already running, this click stops it.
                        btnVoice.performClick();
                    }
                }, 500);
            }
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        hideSystemStatusUi();
        // Lets the activity show above the keyguard and ask it to dismiss.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
    }
    private void hideSystemStatusUi() {
        WindowManager window = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        if (window == null) return;

        int visibility;
        // SYSTEM_UI_FLAG_IMMERSIVE_STICKY exists only from KitKat, so older devices get the same
        // flags without it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            visibility = View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        else
            visibility = View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        getWindow().getDecorView().setSystemUiVisibility(visibility);
    }

    /**
     * Lets the hosted fragments reach the shared ApplicationClass instance.
     */
    public ApplicationClass getGlobalApp() {
        return app;
    }

    /**
     * The outing fragment registers here to receive step updates from SET_STEP_COUNT.
     */
    public void setOutingListener(OutingListener listener) {
        this.outingListener = listener;
    }

    public interface OutingListener {
        void setStepCount(int stepCount);
    }

    /**
     * Left empty so the back key cannot leave the lock screen.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Registered in onCreate for "necon.step.count"; it ignores the intent's contents and counts
     * one step per broadcast.
     */
    class PlayingReceiver extends BroadcastReceiver {
        @Override
        public void onReceive( Context context, Intent intent) {
            weakHandler.sendEmptyMessage(SET_STEP_COUNT);
        }
    }
}
