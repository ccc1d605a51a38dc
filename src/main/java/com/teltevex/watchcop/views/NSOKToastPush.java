/*
 * Shows a custom alert toast for a push message and, depending on the stored notification and
 * sound settings, plays the default notification sound, a siren resource, or the message spoken in
 * Korean through TextToSpeech. All state is static: the application context, the AudioManager, the
 * reused Toast, the single MediaPlayer and TTS engine, the target volume and the saved volumes.
 * For that reason show or playSecurityModeSound must run first to set CONTEXT and mAudioManager
 * before any public play method is used. Each play method returns at once while the player or the
 * engine is already sounding. It raises STREAM_MUSIC to its maximum when mMaxVol is set and
 * restores the saved volume when a one-shot play ends.
 */
package com.teltevex.watchcop.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.support.annotation.RequiresApi;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.teltevex.necon.ApplicationClass;
import com.teltevex.necon.util.MLog;
import com.teltevex.necon.util.Prefs;
import com.teltevex.watchcop.R;

import java.util.HashMap;
import java.util.Locale;

public class NSOKToastPush {
    public static Context CONTEXT;
    public static MediaPlayer MEDIA_PLAYER;
    public static Toast TOAST;

    private static TextToSpeech TTS_PLAYER;

    protected static AudioManager mAudioManager;
    /**
     * Music volume saved before a MediaPlayer play and restored when that play completes.
     */
    protected static int mSaveALMVol;
    /**
     * Music volume saved before a speech and restored after a one-shot speech.
     */
    private static int mSaveTTSVol;
    /**
     * -1 means the music volume is left as it is; any other value is the level set before
     * sounding.
     */
    protected static int mMaxVol = -1;

    /**
     * Alert levels are stored per uid, sid and seid; only SOUND and SOUND_VIBRATION lead to a
     * sound in show.
     */
    public static final int ALERT_SILENT = 0;
    public static final int ALERT_SOUND = 1;
    public static final int ALERT_VIBRATION = 2;
    public static final int ALERT_SOUND_VIBRATION = 3;

    /**
     * With no action given, the alert level alone decides whether a sound plays.
     */
    public static void show(Context context, int icon, String title, String message, String sid, String seid) {
        show(context, null, icon, title, message, sid, seid);
    }

    /**
     * A push of a security mode change (action 2 or 12) plays no intrusion sound: the security
     * mode sound setting answers it.
     */
    public static void show(Context context, String action, int icon, String title, String message, String sid, String seid) {
        // The application context is kept in a static so that the posted Runnable and later play
        // calls do not depend on the caller's context.
        CONTEXT = context.getApplicationContext();
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        // Toast views must be built on a Looper thread, so the work is posted to the main thread
        // and show may be called from any thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @TargetApi(Build.VERSION_CODES.GINGERBREAD)
            @RequiresApi(api = Build.VERSION_CODES.DONUT)
            @Override
            public void run() {
                // One Toast is created lazily and reused; each call sets a fresh view on it.
                if(TOAST == null)
                    TOAST = new Toast(CONTEXT);

                LayoutInflater inflater = (LayoutInflater) CONTEXT.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View toastLayout = inflater.inflate(R.layout.nsok_sensor_alert_toast, null);
                TextView dialog_title = (TextView) toastLayout.findViewById(R.id.dialog_sensor_alert_title);
                // No-break spaces keep the TextView from wrapping at word gaps; null or empty text
                // shows as blank.
                dialog_title.setText(title!=null && !title.isEmpty() ? title.replace(" ", "\u00A0") : "");
                TextView dialog_content = (TextView) toastLayout.findViewById(R.id.dialog_sensor_alert_txt);
                dialog_content.setText(message!=null && !message.isEmpty() ? message.replace(" ", "\u00A0") : "");
                ImageView dialog_img = (ImageView) toastLayout.findViewById(R.id.dialog_sensor_alert_img);
                dialog_img.setImageResource(icon);

                String uid = ApplicationClass.getInstance().prefs().get("uid");
                // ALERT_SOUND is the level used when no setting is stored for this uid/sid/seid.
                int alertLevel = ApplicationClass.getInstance().prefs().getNotificationInfo(uid, sid, seid, ALERT_SOUND);

                MLog.d("UID:" + uid, "SID:" + sid, "SEID:" + seid, alertLevel);
                MLog.i("NSOK ToastPUSH!");
                TOAST.setView(toastLayout);
                TOAST.setDuration(Toast.LENGTH_LONG);
                TOAST.show();
                // Example: level 3 with a null action plays a sound, while level 2 (vibration
                // only) or action "12" plays nothing here.
                if ((alertLevel == ALERT_SOUND || alertLevel == ALERT_SOUND_VIBRATION) && !"2".equals(action) && !"12".equals(action))
                    playIntrusionSound(message);
            }
        });
    }

    /**
     * Plays the alert as the intrusion sound settings say: the notification sound, the message
     * spoken, or the siren; at full volume when that is set, once or repeated.
     */
    private static void playIntrusionSound(String message) {
        Prefs prefs = ApplicationClass.getInstance().prefs();
        // Max volume defaults to on when the key is unset.
        mMaxVol = prefs.get("PRE_SECURITY_DETECTION_MAX_VOL", true) ? mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) : -1;
        // An alarm type of true, the default, plays once; false loops.
        boolean isLoop = !prefs.get("INTRUSION_DETECTION_ALARMTYPE", true);
        // Setting 1 speaks the message and 2 plays the siren resource; 0 or any other value plays
        // the default notification ringtone.
        switch (prefs.get("INTRUSION_DETECTION_SOUND", 0)) {
            case 1:
                playTTS(message, isLoop);
                break;
            case 2:
                playSoundSiren(R.raw.siren, isLoop);
                break;
            default:
                playSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), isLoop);
        }
    }

    /**
     * Plays a change of the station's security mode as the security mode sound setting says: the
     * notification sound, or the message spoken; at full volume when that is set.
     */
    public static void playSecurityModeSound(Context context, String message) {
        Prefs prefs = ApplicationClass.getInstance().prefs();
        CONTEXT = context.getApplicationContext();
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Unlike intrusion alerts, this never loops. The sound key defaults to false, so speech is
        // the default.
        mMaxVol = prefs.get("PRE_SECURITY_MODE_ONOFF_MAX_VOL", true) ? mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) : -1;
        if (prefs.get("PRE_SECURITY_MODE_ONOFF_SOUND", false))
            playSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), false);
        else
            playTTS(message, false);
    }

    /**
     * Speaks speechMessage in Korean on a newly built TextToSpeech engine; nothing happens while
     * the MediaPlayer or the engine is already sounding, so a new alert never cuts into one in
     * progress.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
    public static void playTTS(final String speechMessage, final boolean isLoop) {
        //*** 위험 메시지 재생중이면 열기를 중단.***//
        if(MEDIA_PLAYER!=null && MEDIA_PLAYER.isPlaying()) return;
        //*** TTS가 음성출력 중이면 실행 중단.***//
        if(TTS_PLAYER!=null && TTS_PLAYER.isSpeaking()) return; //열기를 중단.
        //*** TTS 출력***//
        try {
            //*** TTS는 한번 쓰면 shutdown함. 새로 생성해야 함 ***//
            if(TTS_PLAYER!=null) {
                // The current music volume is saved before onInit may raise it, so that a one-shot
                // speech can restore it.
                if(TTS_PLAYER.isSpeaking())
                    TTS_PLAYER.stop();
                else
                    mSaveTTSVol = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            } else {
                mSaveTTSVol = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            }

            // Engine setup is asynchronous, so speech starts only once onInit runs.
            TTS_PLAYER = new TextToSpeech(CONTEXT, new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int i) {
                    if(mMaxVol != -1) mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mMaxVol, AudioManager.FLAG_PLAY_SOUND);

                    TTS_PLAYER.setLanguage(Locale.KOREA);
                    HashMap<String, String> myHashAlarm = new HashMap();
                    // An utterance id is needed for the progress listener below to receive onDone.
                    myHashAlarm.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "MessageId");
                    // QUEUE_FLUSH drops anything still queued on this engine.
                    TTS_PLAYER.speak(speechMessage, TextToSpeech.QUEUE_FLUSH,  myHashAlarm);
                }
            });

            TTS_PLAYER.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                @Override
                public void onDone(String arg0) {
                    // When looping, the same text is spoken again each time an utterance finishes.
                    if(isLoop) {
                        HashMap<String, String> myHashAlarm = new HashMap();
                        myHashAlarm.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID,
                                "MessageId");
                        TTS_PLAYER.speak(speechMessage, TextToSpeech.QUEUE_FLUSH,
                                myHashAlarm);
                    } else {
                        // A one-shot speech ends by shutting the engine down, which is why each
                        // call builds a new engine; the volume is restored only if it was raised.
                        TTS_PLAYER.stop();
                        TTS_PLAYER.shutdown();
                        if(mMaxVol != -1) mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mSaveTTSVol, AudioManager.FLAG_PLAY_SOUND);
                    }
                }
                @Override
                public void onError(String arg0) {
                }
                @Override
                public void onStart(String arg0) {
                }
            });

        } catch(Exception e) {
            // Failures while building the engine are only printed.
            e.printStackTrace();
        }
    }

    /**
     * Plays the sound at notificationSound through the shared MediaPlayer, once or looping.
     */
    public static void playSound(final Uri notificationSound, final boolean isLoop) {
        //*** 위험 메시지 재생중이면 열기를 중단.***//
        if(MEDIA_PLAYER!=null && MEDIA_PLAYER.isPlaying()) return;
        //*** TTS가 음성출력 중이면 실행 중단.***//
        if(TTS_PLAYER!=null && TTS_PLAYER.isSpeaking()) return; //열기를 중단.
        //*** 위험 경보 혹은 일반2 메시지 재생.***//
        if(MEDIA_PLAYER==null){
            // MediaPlayer.create returns a player that is already prepared, or null if the source
            // cannot be opened; a null player makes the calls below throw inside the try, where
            // the error is only printed.
            MEDIA_PLAYER = MediaPlayer.create(CONTEXT, notificationSound);
        } else if(MEDIA_PLAYER != null) {
            MEDIA_PLAYER = null;
            // A fresh player replaces the previous one for each play.
            MEDIA_PLAYER = MediaPlayer.create(CONTEXT, notificationSound);
        }

        try {
            if(MEDIA_PLAYER.isPlaying()){
                MEDIA_PLAYER.pause();
                MEDIA_PLAYER.seekTo(0);
            } else {
                // Saved before raising so that the completion listener can restore it.
                mSaveALMVol = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            }
            if(mMaxVol != -1) mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mMaxVol, AudioManager.FLAG_PLAY_SOUND);
            MEDIA_PLAYER.start();

            // A looping player does not complete, so the listener below restores the volume only
            // for one-shot plays.
            if(isLoop) MEDIA_PLAYER.setLooping(true);
            else MEDIA_PLAYER.setLooping(false);

            MEDIA_PLAYER.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    if(mMaxVol != -1) mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mSaveALMVol, AudioManager.FLAG_PLAY_SOUND);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow as playSound, but the source is a raw resource id such as R.raw.siren.
     */
    public static void playSoundSiren(int notificationSound, boolean isLoop) {
        //*** 위험 메시지 재생중이면 열기를 중단.***//
        if(MEDIA_PLAYER!=null && MEDIA_PLAYER.isPlaying()) return;
        //*** TTS가 음성출력 중이면 실행 중단.***//
        if(TTS_PLAYER!=null && TTS_PLAYER.isSpeaking()) return; //열기를 중단.
        //*** 위험 경보 혹은 일반2 메시지 재생.***//
        if(MEDIA_PLAYER==null){
            MEDIA_PLAYER = MediaPlayer.create(CONTEXT, notificationSound);
        } else if(MEDIA_PLAYER != null) {
            MEDIA_PLAYER = null;
            MEDIA_PLAYER = MediaPlayer.create(CONTEXT, notificationSound);
        }

        try {
            if(MEDIA_PLAYER.isPlaying()){
                MEDIA_PLAYER.pause();
                MEDIA_PLAYER.seekTo(0);
            } else {
                mSaveALMVol = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            }
            if(mMaxVol != -1) mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mMaxVol, AudioManager.FLAG_PLAY_SOUND);
            MEDIA_PLAYER.start();

            if(isLoop) MEDIA_PLAYER.setLooping(true);
            else MEDIA_PLAYER.setLooping(false);

            MEDIA_PLAYER.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    // Restores the level saved just before start.
                    if(mMaxVol != -1) mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mSaveALMVol, AudioManager.FLAG_PLAY_SOUND);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
