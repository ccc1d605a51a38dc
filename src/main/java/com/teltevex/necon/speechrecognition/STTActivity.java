/*
 * Runs one spoken command against the user's registered remote controls and reports back. The text
 * comes from intent extras or from the platform speech recognizer, and speechAction hands a
 * cleaned copy to remoconIrAction, which picks the remote whose name appears in it and then an
 * action from the words after the name. Actions go out as IR codes through sendIrCode or, for
 * light switches, as switch commands after a server lookup, and each path leaves a reply in
 * mSpeechEcho. startTTS speaks that reply and onFinish returns the speech and any failure message,
 * so mSpeechEcho, mTTS and mWaitReply together decide when the screen closes.
 */
package com.teltevex.necon.speechrecognition;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Window;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.teltevex.necon.AbstractActivity;
import com.teltevex.necon.ApplicationClass;
import com.teltevex.necon.R;
import com.teltevex.necon.remocon.RemoconPad2Air;
import com.teltevex.necon.remocon.RemoconSensor;
import com.teltevex.necon.sensor.Sensor;
import com.teltevex.necon.util.MLog;
import com.teltevex.necon.util.Prefs;
import com.teltevex.necon.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 음성 입력 액티비티
 */
@SuppressLint("NewApi") 
public class STTActivity extends AbstractActivity implements TextToSpeech.OnInitListener{
	
    /**
     * Codes read from the FRAGMENT_NUM extra by selectFragment; any code other than 0, 1 and -2,
     * FRAGMENT_NULL included, leaves no fragment and starts speech handling instead.
     */
    public static final int FRAGMENT_NULL 					= -1;
    public static final int FRAGMENT_REMOCON_UPDATE 		= 0;
    public static final int FRAGMENT_SPEECH_HELP 			= 1;
    public static final int FRAGMENT_ACTIVITY_FINISH 		= -2;
    
    public static final String ACTION_AUTO_SPEECH = ".ACTION_AUTO_SPEECH";
    /**
     * Put into mSpeech by msgAirTemp and msgAirMode, so the caller receives this marker in the
     * SPEECH result instead of the spoken text.
     */
    public static final String MSG_FAIL = "#failAction";
    
    public static final String MSG_FRAGMENT = "#fragmentAction";

    /**
     * Tokens returned by wordCheck for a turn-on, turn-off or power word; "" means none was found.
     */
    private static final String REMOT_ON = "#REMOCON_ON";
    private static final String REMOT_OFF = "#REMOCON_OFF";
    private static final String REMOT_POWER = "#REMOCON_POWER";
   
    /**
     * Created by startTTS only when there is text to speak; speechAction and the light-switch
     * callback treat null as nothing to say and finish at once.
     */
    private TextToSpeech mTTS;
    private Context mmContext;
    public OnTTSListener mTTSListener;
    private AudioManager mAudioManager;
    
    private ApplicationClass mmApp;
    private Fragment mFragment;
    
    /**
     * Each entry is {rid, rname, rdid}, filled by remoconInfo and ordered longest name first.
     */
    private ArrayList<Object[]> mRemoconList;
    private onKeyBackPressedListener mOnBackListener;
    /**
     * Static, so the listener set through setOnAIRListener is shared by every instance of this
     * screen.
     */
    public static OnAIRListener mAIRListener;
   
    private String mSpeech =""; 			// 음성 입력
    private String mSpeechEcho =""; 		// 음성 출력
    private String mExecution =""; 			// 자동 음성 인식 실패시
    private String mSpeechEchoFailMsg =" 이해 할 수 없습니다. 다시 흔들어주세요"; 		// 자동 음성 인식 실패시
    private boolean mAutoSpeechBln = true; 	// 자동 자동 음성 인식
    private boolean mKywordBln = true; 	// 자동 자동 음성 인식 키워드 확인 ex)넥콘 어떻게해
      
    private String mmUID ="", mmSID = "";
    
    /**
     * wordCheck matches these as plain substrings in the order start, end, power, and the first
     * list that hits wins; no entry begins with a space.
     */
    private String [] mStartWord = {"켜","실행","스타트","start","시작","틀어"};
    private String [] mEndWord = {"꺼","거","종료","오프","오브","off","스톱","스탑","stop","정지"};
    private String [] mPowerWord = {"전원","파워"};
       
    public static final int REQ_CODE_SPEECH_INPUT = 100;
    public static final int REQ_CODE_STT = 17713;
    /**
     * Set by setVolume; onInit applies it to the music stream before speaking, so without a call
     * the stream is set to 0.
     */
    private int mVolume = 0;
    /**
     * Set by getRemoconZigbeeLightSwitch so that speechAction does not finish before the server
     * reply arrives.
     */
    private boolean mWaitReply = false;
    /**
     * Counts reconnect retries in sendIrCode; nothing resets it, so every code sent by this screen
     * shares the same three retries.
     */
    private int mIrRetryCount = 0;
    

    /**
     * Must run before remoconInfo, promptSpeechInput or sendIrCode, which all read the stored
     * application, context and identifiers.
     */
    public void setInfo(Context context, ApplicationClass app, String uid, String sid){
    	this.mmContext = context;
    	this.mmApp = app;
    	this.mmUID = uid;
    	this.mmSID = sid;
    	mAudioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
    }
    
    public void setSpeech(String speach){ this.mSpeech = speach; }
    
    
    public void setOnTTSListener(OnTTSListener listener){  mTTSListener = listener; }
    public static void setOnAIRListener(OnAIRListener listener){  mAIRListener = listener; }
    public void setOnKeyBackPressedListener(onKeyBackPressedListener listener){ mOnBackListener = listener; }
    
    /**
     * A registered listener replaces the default back handling entirely.
     */
    @Override
   	public void onBackPressed() {
   		if(mOnBackListener != null)
   			mOnBackListener.onBack();
   		else 
   			super.onBackPressed();
   	}
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	int fragmentName = 0;
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
    	setContentView(R.layout.main);
    	
    	// The auto-speech flag defaults to true and is stored under the package name plus
    	// ACTION_AUTO_SPEECH.
    	mAutoSpeechBln = app().prefs().get(getPackageName() + ACTION_AUTO_SPEECH, true);
    	
    	// The activity serves as its own context, with the inherited mUID and mSID.
    	setInfo(this, app(), mUID, mSID);
    	
    	Bundle bundle = getIntent().getExtras();
    	if(bundle != null){
    		fragmentName = bundle.getInt("FRAGMENT_NUM", 0);
    		String speech = bundle.getString("SPEECH", "");
    		mKywordBln = bundle.getBoolean("KEYWORD", true); // 음성인식에서 받은 키워드 유무
    		// A blank SPEECH extra still leaves " ", which replaceString reduces to "" in
    		// delayFragmentLoad, so the recognizer prompt opens instead.
    		mSpeech = " " + speech;
    		
    	}else if(mAutoSpeechBln){
    		// finish only schedules the close, so selectFragment below still runs.
    		finish();
    	}
    	
    	// With no FRAGMENT_NUM extra the code is 0, which opens STTRemoconUpdateFragment.
    	selectFragment(fragmentName);// 프래그먼트 메세지 확인 
    }
    
    /**
     * Removes any shown fragment first; a null mFragment after the switch tells delayFragmentLoad
     * to run speech handling rather than show a fragment.
     */
    public void selectFragment(int fragmentName){
    	if(mFragment != null)
    		getSupportFragmentManager().beginTransaction().remove(mFragment).commitAllowingStateLoss();
    	
    	mFragment = null;
    	
    	switch(fragmentName){
    	case FRAGMENT_REMOCON_UPDATE:
    		mFragment = new STTRemoconUpdateFragment();
    		break;
    	case FRAGMENT_SPEECH_HELP:
    		mFragment = new STTRemoconSpeechHelpFragment();
    		break;
    	case FRAGMENT_ACTIVITY_FINISH:
        	finish();
    		return;
    	}

    	delayFragmentLoad(mFragment); //  전환없이 음성인식 기동 
    } 
    
    /**
     * Posting defers the work until the current call, such as onCreate, has returned. A fragment
     * replaces the container content and goes on the back stack; with none, the remote list is
     * built first because speechAction reads it, then non-empty spoken text runs straight away
     * when auto speech is on, and otherwise the recognizer opens.
     */
    private void delayFragmentLoad(final Fragment fragment) {
    	new Handler().post(new Runnable() {
			public void run() {
				if (fragment != null) {
					try {
						FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
						ft.replace(R.id.main_fragment_container, fragment);
						ft.addToBackStack(null);
						ft.commit();
					} catch (Exception e) {
						MLog.e(TAG, "fragment Error : " + e);
					}
				} else {
					remoconInfo();  // 음성인식에 사용되는 리모컨 정보 테이블 생성.
					if(mAutoSpeechBln && !replaceString(mSpeech, true).equals("")){
						speechAction();
					}else
						promptSpeechInput();
				}
			}
		});
	}
    
 // 음성 인식에 사용되는 리모컨 리스트 정보
    public ArrayList<Object[]> remoconInfo(){
    	// Rebuilds the list on each call from the cursor for the current user and identifier; an
    	// empty cursor gives an empty list, which remoconIrAction answers by asking for a remote
    	// to be registered.
    	mRemoconList = new ArrayList<Object[]>();
		Cursor c = mmApp.remoconManager().getRemoconCursor(mmUID, mmSID);
		c.moveToFirst();
		
		for(int i=0;i<c.getCount();i++){
			int rid 	= c.getInt(c.getColumnIndex("_id"));
			String rname 	= c.getString(c.getColumnIndex("rname"));
			int rdid 	= c.getInt(c.getColumnIndex("rdid"));

			Object[] object = {rid, rname, rdid};
			// Only these device types are kept, so other registered remotes cannot be reached by
			// voice.
			if(rdid == 10 || rdid == 1 || rdid == 5 || rdid == 2 || rdid == (Integer.parseInt(Sensor.TYPE_LIGHT_SWITCH_THREE_LINE) + RemoconSensor.SENSOR_REMOTE)) // 1 : TV , 2 : 에어컨, 5: 셋톱박스, 10: 선풍기, 그 외 전등 스위치
				mRemoconList.add(object);

			c.moveToNext();
		}
		
		// 이름이 긴 리모컨부터 검사하도록 정렬
		int length=mRemoconList.size();
		// A bubble sort on name length, descending, whose strict comparison keeps equal-length
		// names in cursor order. Longer names are tried first, so for "거실TV켜" a remote named 거실TV
		// matches before one named TV.
		Object[][] temp = new Object[length][];
		for(int i = 0; i<length;i++)
			temp[i]= mRemoconList.get(i);
		for (int j = temp.length; j > 0; j--) {
			for (int k = 0; k < temp.length - 1; k++) {
				if (((String) temp[k][1]).length() < ((String) temp[k + 1][1]).length()) {
					Object[] tmp = temp[k];
					temp[k] = temp[k + 1];
					temp[k + 1] = tmp;
				}
			}
		}
		mRemoconList.clear();
		for(int i = 0; i<length;i++) {
			mRemoconList.add(temp[i]);
		}
		
		return mRemoconList;
	}
  
    /**
     * Showing google speech input dialog
     * */
    public void promptSpeechInput() {
        // The prompt is the stored speech name for this identifier, falling back to a string
        // resource, with a second line below it; the result comes back to onActivityResult under
        // REQ_CODE_SPEECH_INPUT.
        String titleMsg = Prefs.getInstance().get(STTService.KEY_SPEECH_NAME + mmSID, mmContext.getString(R.string.necon_speech_recognition));
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT,titleMsg.concat("\n").concat(getString(R.string.speech_recognition_test)));
        startActivityForResult(intent, REQ_CODE_SPEECH_INPUT);
    }

    /**
     * Receiving speech input
     * */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Only the recognizer request is handled, and only its first, best-ranked result is used;
    	// a cancel or missing data closes the screen with RESULT_CANCELED.
    	super.onActivityResult(requestCode, resultCode, data);
    	
        switch (requestCode) {
        case REQ_CODE_SPEECH_INPUT: 
        {
            if (resultCode == RESULT_OK && null != data) {
            		
            	ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            	mSpeech = result.get(0);
            	MLog.d("speech", "speech" + result.get(0));
            	
            	MLog.w("==>onActivityResult speech : " + mSpeech);           	
            	mSpeech = " " + mSpeech; // 음성에서 끝에 키워드를 찾기 위한 , 구분역활
            	Toast.makeText(this, result.get(0), Toast.LENGTH_SHORT).show();
           	   speechAction();// 명령어 처리
             } 
            else {
            	onFinish(RESULT_CANCELED);
            }
    	}
    }

    }
    
    
    /**
     * remoconIrAction must run before startTTS because it is what fills mSpeechEcho; when mSpeech
     * is empty nothing runs and the screen stays open.
     */
    public void speechAction(){
      	// 음성 인식 실패후 취소버튼 클릭시 
    	if(mSpeech.equals("")) return;

  		MLog.d("==> 오리지널 입력 스피치 : " + mSpeech); 
  		// replaceString strips spaces and ASCII punctuation and turns digits into Hangul numerals,
  		// so " 거실 TV 11번" becomes "거실TV일일번"; names, channel numbers and temperatures are all
  		// matched in that form.
  		remoconIrAction(replaceString(mSpeech, true)); // 명령어 문자열에서 등록된거 검색
    
   		startTTS();
    	
   		// A spoken reply, or a light switch's reply still on its way, finishes the screen itself.
   		if (mTTS == null && !mWaitReply) onFinish(RESULT_OK);
    }

	/**
	 * Returns the index of the first group, in array order, with any entry that occurs in keyword,
	 * or -1. Order settles overlaps: "온도올려" hits group 0 before the bare "도" group, and "회전정지"
	 * hits before "회전".
	 */
	private int WordCheck(String keyword, String[][] commandList){
		boolean blnMatch= false;
		int lengthOrder = commandList.length;
		for(int i=0;i<lengthOrder;i++){
			int length = commandList[i].length;
			for(int j=0;j<length;j++){
				if(keyword.indexOf(commandList[i][j]) !=-1){
					blnMatch = true;
					break;
				}
			}
			if(blnMatch)
				return i;
		}
		
		return -1;
	}
	
	/**
	 * The categories are tried in a fixed order, so "전원꺼" gives REMOT_OFF rather than REMOT_POWER
	 * because "꺼" is an end word, and a phrase with both "켜" and "꺼" gives REMOT_ON.
	 */
	private String wordCheck(String word){
		word = " " + word;
		for(String start : mStartWord){
			if(start.charAt(0) == ' '){
				if(word.indexOf(start) !=-1){
					return REMOT_ON;
				}
			}else if(word.indexOf(start) !=-1){
					return REMOT_ON;
				}
		}
		
		for(String end : mEndWord){
			if(end.charAt(0) == ' '){
				if(word.indexOf(end) !=-1){
					return REMOT_OFF;
				}
			}else if(word.indexOf(end) !=-1){
					return REMOT_OFF;
				}
		}
		
		for(String power : mPowerWord){
			if(power.charAt(0) == ' '){
				if(word.indexOf(power) !=-1){
					return REMOT_POWER;
				}
			} else if(word.indexOf(power) !=-1){
					return REMOT_POWER;
				}
		}
		
		return "";
	}
	
	/**
	 * Remotes are tried in list order. After a match the text is cut down to what follows the
	 * name, so later remotes are searched only in that remainder; most actions return at once,
	 * while a plain IR tag is sent at the end of the iteration and the loop goes on.
	 */
	private void remoconIrAction(String speechWord){
		MLog.v("음성인식 IR Action 들어온단어  ==> " + speechWord);
		final String originalWord = speechWord;
		
		// startTTS later speaks this message.
		if(mRemoconList.size() ==0){
			mSpeechEcho = "리모컨을 등록해 주세요.";
			return;
		}
		
		int indexSpeech = -1;
		for(Object[] obj : mRemoconList){
			indexSpeech = -1; // 입력된 음성중 리모컨 명칭이 중간에 있을경우 
			String rname = obj[1].toString(); // ex)거실TV
			// Normalizing the name the same way as the speech lets "거실 TV", or names containing
			// digits, match the cleaned text.
			String replaceRemokonName = replaceString(rname, true); // 띄어쓰기 삭제 ex)거실TV
			indexSpeech = speechWord.indexOf(replaceRemokonName); // 입력된 음성에서 검색  ex) 거실TV 키는거 인덱스 0, 에어컨 켜줘 -1
			if(replaceRemokonName.indexOf("텔레비전") != -1){
				replaceRemokonName= replaceRemokonName.replaceAll("텔레비전", "텔레비전");
				indexSpeech = speechWord.indexOf(replaceRemokonName);
			}
			if(indexSpeech == -1){
				continue;
			}else{
				MLog.v("명칭검사 성공==> " + speechWord + " : " + replaceRemokonName);
			}
			
			
			String target = speechWord.substring(indexSpeech, speechWord.length()); // 거실TV에서 인덱스시작 0부터 길이 만큼 대상 선정
			MLog.d("명칭부터 끝까지==> " + target);
			if(!target.startsWith(replaceRemokonName)){ // 검색 시작이 제일 앞자리에 있지 않는 경우는 제외 사실 중간에 들어가 있다는 것은 이름이 길이 하나짜라는 것임.
				MLog.v("이름이 같지 않아 다음으로 넘김 ==> " + target + " : " + replaceRemokonName);
				continue;
			}
			
			// Drops the name and everything before it, so "거실TV채널올려" leaves "채널올려".
			speechWord = speechWord.substring(indexSpeech+replaceRemokonName.length(), speechWord.length()); // 거실TV 켜줘에서 거실TV 지워 
			speechWord = speechWord + ""; // 포인터 참조방식 replace 함수 사용하기 
			MLog.w("==> 리모컨 명칭검사 후 남은단어 : " + speechWord);
			
			// Only the name was spoken, so the full text is restored and the next remote gets a
			// chance.
			if(speechWord.length() == 0){
				MLog.w("==> 재검사");
				speechWord = originalWord; // 남은 단어가 없으면 처음 입력으로 다음 리모컨 검사
				continue;
			}else{
				MLog.w("==> 통과 " + speechWord);
			}
			
			Toast.makeText(mmContext, mSpeech, Toast.LENGTH_LONG).show();
						
			MLog.v("실행 리모컨 ==> " + rname);
			
			String tag ="";
			int rid	= Integer.parseInt(obj[0].toString());
			int rdid	= Integer.parseInt(obj[2].toString());
			// Read from the remainder only, so a trigger word inside a remote's name does not
			// count as a command.
			String cOrder = wordCheck(speechWord);
			MLog.w("==> 실행 command : " + cOrder);
			// With no on, off or power word, only the TV (1), air conditioner (2) and set-top box
			// (5) go on to their keyword checks; a fan or light switch returns with no action.
			boolean isError =true;
			if(rdid == 1 || rdid ==2 || rdid == 5)
				isError = false;
			
			if(cOrder.equals(""))
			if(isError) return;

			// A fan reacts only to a power word; a turn-on or turn-off word leaves the tag empty,
			// so nothing is sent.
			if(rdid == 10){
				if(cOrder.equals(REMOT_POWER)){
					tag ="FAN_POWER";
				}
			}else if(rdid == 2){ // 에어컨
				// User id, identifier and remote name together key the stored state of this air
				// conditioner.
				String remoconUniqueId = mmUID.concat(mmSID).concat(rname);
				
				// "회전" is excluded because "회전시작" contains the start word "시작" and must reach the
				// rotation case below instead of powering on.
				if(cOrder.equals(REMOT_ON) && !speechWord.contains("회전")){ // 에어컨 켜는명령
					try {
						mmApp.prefs().put(mmContext.getString(R.string.pref_remocon_air_power).concat(remoconUniqueId), true);
						if(mAIRListener != null) mAIRListener.onAIRPowerControl(rname, rid);
					} catch (Exception e) {
						e.printStackTrace();
					}
					sendIrCode(rname, "AIR_POWER");
					mSpeechEcho = rname.concat(" 전원을 켭니다.");
					return;
				}
				
				// The last stored settings, defaulting to 22 degrees and index 0 for the rest;
				// each command changes one of them, and all four are sent together.
				int temp = mmApp.prefs().get(mmContext.getString(R.string.pref_remocon_air_temp).concat(remoconUniqueId), 22);
				int windPower = mmApp.prefs().get(mmContext.getString(R.string.pref_remocon_air_wind_pow).concat(remoconUniqueId), 0);
				int windDirection = mmApp.prefs().get(mmContext.getString(R.string.pref_remocon_air_wind_dir).concat(remoconUniqueId), 0);
				int airMode = mmApp.prefs().get(mmContext.getString(R.string.pref_remocon_air_mode).concat(remoconUniqueId), 0);
				
				// 에어컨 명령 키워드 검사, 일치하는 키워드가 없으면 실패 메시지
				int cOrder2 = WordCheck(speechWord, new String[][]{{"온도올려"},{"온도내려"},{"도"},{"회전정지"},{"회전"},{"난방","히터"},{"제습","재습"},{"냉방"},{"송풍"},
					{"바람자동"},{"바람약","바람작게"},{"바람중"},{"바람강","바람쎄게","바람세게","바람씨게","바람시게"}});
				
				// The index matches the case numbers below, one per keyword group.
				MLog.w("cOrder( 검사 위치 ) ==>" + cOrder2);

				switch(cOrder2){
				case 0:// 온도올려
					// Modes 1 and 3, the dehumidify and fan-only modes set by cases 6 and 8,
					// refuse any temperature change.
					if(airMode == 1 || airMode == 3){ // 체습 송풍일경우 예외처리
						msgAirMode(); 
						return;
					}
					// The stored value is raised and capped at 30, then rejected if it reached 30:
					// from 28 it becomes 29 and is sent, while from 29 it becomes 30 and only the
					// range message is given.
					if(++temp>30) temp  = 30;
					MLog.w("==> 온도 : " + temp);
					if(temp+1 > 30){
						msgAirTemp();
						return;
					}
					mSpeechEcho = String.valueOf(temp).concat("도로 설정합니다.");
					break;
					
				case 1:// 온도내려
					if(airMode == 1 || airMode == 3){ // 체습 송풍일경우 예외처리
						msgAirMode();
						return;
					}
					// Mirror of the raise: from 20 it becomes 19 and is sent, while from 19 it
					// becomes 18 and only the range message is given.
					if(--temp<18) temp = 18;
					MLog.w("==> 온도 : " + temp);
					if(temp-1 < 18){
						msgAirTemp();
						return;
					}
					mSpeechEcho = String.valueOf(temp).concat("도로 설정합니다.");
					break;
					
				case 2:// 도 - 임의로 설정
					if(airMode == 1 || airMode == 3){ // 체습 송풍일경우 예외처리
						msgAirMode();
						return;
					}
					// "이오도", from a spoken "25도", gives 25; an unreadable number returns with no
					// reply set.
					temp = hangulToNum(speechWord, "도");
					if(temp == -1){
						 return;
					}
					// A directly spoken temperature may use the whole 18 to 30 range.
					if(temp >30 || temp <18){
						msgAirTemp();
						return;
					}
					mSpeechEcho = String.valueOf(temp).concat("도로 설정합니다.");
					break;
					
				case 3:// 회전정지
					mSpeechEcho = "회전을 정지합니다.";
					windDirection = 0;
					break;
					
				case 4:// 회전
					mSpeechEcho = "회전을 시작합니다.";
					windDirection = 1;
					break;
				
				case 5:// 난방
					mSpeechEcho = "난방모드로 설정합니다.";
					airMode = 0;
					break;
				
				case 6:// 제습
					mSpeechEcho = "제습모드로 설정합니다.";
					airMode = 1;
					break;
					
				case 7://냉방
					mSpeechEcho = "냉방모드로 설정합니다.";
					airMode = 2;
					break;
					
				case 8://송풍
					mSpeechEcho = "송풍모드로 설정합니다.";
					airMode = 3;
					break;
					
				case 9://바람자동
					mSpeechEcho = "바람을 자동으로 설정합니다.";
					windPower = 0;
					break;
					
				case 10://약
					mSpeechEcho = "바람을 약하게 설정합니다.";
					windPower = 1;
					break;
					
				case 11://중
					mSpeechEcho = "바람을 중간으로 설정합니다.";
					windPower = 2;
					break;
					
				case 12://강
					mSpeechEcho = "바람을 강하게 설정합니다.";
					windPower = 3;
					break;
				// With no keyword the failure reply stands unless a turn-off word was heard, which
				// powers the unit off; a power word alone also ends here with the failure reply.
				case -1:
					mSpeechEcho = mSpeechEchoFailMsg;
					if(cOrder.equals(REMOT_OFF)){ // 에어컨 끄는 명령
						MLog.w("==>여기 OFF " + rname );
						
						try {
							mmApp.prefs().put(mmContext.getString(R.string.pref_remocon_air_power).concat(remoconUniqueId), false);
							if(mAIRListener != null) mAIRListener.onAIRPowerControl(rname, rid);
						} catch (Exception e) {
							e.printStackTrace();
						}
						sendIrCode(rname, "AIR_POWER_OFF");
						mSpeechEcho = rname.concat(" 전원을 끕니다.");
					}
					return;
				}
				
				// 저장
				mmApp.prefs().put(mmContext.getString(R.string.pref_remocon_air_temp).concat(remoconUniqueId), temp);
				// Stored before sending, so the next command starts from the state just sent.
				mmApp.prefs().put(mmContext.getString(R.string.pref_remocon_air_wind_dir).concat(remoconUniqueId), windDirection);
				mmApp.prefs().put(mmContext.getString(R.string.pref_remocon_air_mode).concat(remoconUniqueId), airMode);
				mmApp.prefs().put(mmContext.getString(R.string.pref_remocon_air_wind_pow).concat(remoconUniqueId), windPower);
				
				// 송신
				tag = "AIR_" + temp + "_" + RemoconPad2Air.WIND_POWER[windPower] + "_" +
						RemoconPad2Air.WIND_DIRECTION[windDirection] + "_" + RemoconPad2Air.WIND_MODE[airMode];
				// The tag joins the temperature with names taken from RemoconPad2Air's tables at
				// the stored indexes, so those indexes must stay inside the tables.
				try {
					if(mAIRListener != null) mAIRListener.onAIRControl(rname, rid);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if(rdid == 1) { // TV
				// Turn-on, turn-off and power words all send the same TV_POWER code; keyword
				// commands are checked only when none of these was heard.
				if(cOrder.equals(REMOT_ON)){
					tag = "TV_POWER";
				}else if(cOrder.equals(REMOT_OFF)){
					tag = "TV_POWER";
				}else if(cOrder.equals(REMOT_POWER)){
					tag = "TV_POWER";
				} else {
					int cOrder1 = WordCheck(speechWord, new String[][]{{"번"},{"볼륨올려","음량올려","소리크게","음향올려","볼륨크게","음향크게","음량크게","소리올려"},
						{"볼륨내려","음량내려","소리작게","음향내려","볼륨작게","음향작게","음작크게","소리내려"},{"외부입력"},{"메뉴"},{"뒤로"},
						{"나가기"},{"음소거","조용","뮤트"},{"채널올려","채널업"},{"채널내려","채널다운"}});
					
					switch (cOrder1) {
					case 0: // 채널번호
						// The method returns here because sendChannelDigits sends the digits
						// itself, and since no reply is set here, nothing is spoken.
						int number = hangulToNum(speechWord, "번"); 
						if(number == -1){
							mSpeechEcho = mSpeechEchoFailMsg;
							return;
						}
						sendChannelDigits(rname, "TV_", String.valueOf(number));
						return;
					case 1:// 볼륨올려
						tag = "TV_VOLUP";
						break;
						
					case 2: // 볼륨내려
						tag = "TV_VOLDOWN";
						break;
					case 3: // 외부입력
						tag = "TV_EXTERNAL";
						break;
					case 4://메뉴
						tag = "TV_MENU";
						break;
					case 5://before
						tag = "TV_BACK";
						break;
					case 6://exit
						tag = "TV_EXIT";
						break;
					case 7://음소거
						tag = "TV_MUTE";
						break;
					case 8://채널업
						tag = "TV_CHUP";
						break;
					case 9://채널다운
						tag = "TV_CHDOWN";
						break;
					case -1:
						mSpeechEcho = mSpeechEchoFailMsg;
						return;
					}
				}
			} else if(rdid == 5){
				// 셋톱박스
				int cOrder1 = WordCheck(speechWord, new String[][]{{"번"},{"볼륨올려","음량올려","소리크게","음향올려","볼륨크게","음향크게","음량크게","소리올려"},
					{"볼륨내려","음량내려","소리작게","음향내려","볼륨작게","음향작게","음작크게","소리내려"},{"외부입력"},{"메뉴"},{"뒤로"},{"나가기"},{"음소거","조용","뮤트"},
					{"채널올려","채널업"},{"채널내려","채널다운"},{"TV전원","TV켜","TV꺼","티비켜","티비틀어","티비꺼","티비거","티비전원","텔레비전전원","텔레비전틀어","텔레비전켜","텔레비전꺼"}});
				
				// Unlike the TV branch, keywords are checked before on and off words, so TV power
				// phrases such as "티비켜" reach case 10 and send SAT_POWEROFF rather than the
				// set-top box power code.
				switch (cOrder1) {
				case 0: // 채널번호
					int number = hangulToNum(speechWord, "번"); // 채널 입력.
					if(number == -1){
						mSpeechEcho = mSpeechEchoFailMsg;
						return;
					}
					sendChannelDigits(rname, "SAT_", String.valueOf(number));
					return;
				case 1:// 볼륨올려
					tag = "SAT_VOLUP";
					break;
					
				case 2: // 볼륨내려
					tag = "SAT_VOLDOWN";
					break;
				case 3: // 외부입력
					tag = "SAT_EXTERNAL";
					break;
				case 4://메뉴
					tag = "SAT_MENU";
					break;
				case 5://before
					tag = "SAT_BACK";
					break;
				case 6://exit
					tag = "SAT_EXIT";
					break;
				case 7://음소거
					tag = "SAT_MUTE";
					break;
				case 8://채널업
					tag = "SAT_CHUP";
					break;
				case 9://채널다운
					tag = "SAT_CHDOWN";
					break;
				case 10://TV 전원
					tag = "SAT_POWEROFF";
					break;
				
				case -1:
					// Only when no keyword matched do on, off and power words send SAT_POWER,
					// right here, before returning.
					if(cOrder.equals(REMOT_ON)){
						tag = "SAT_POWER";
						sendIrCode(rname, tag);
					}else if(cOrder.equals(REMOT_OFF)){
						tag = "SAT_POWER";
						sendIrCode(rname, tag);
					}else if(cOrder.equals(REMOT_POWER)){
						tag = "SAT_POWER";
						sendIrCode(rname, tag);
					}else {
						mSpeechEcho = mSpeechEchoFailMsg;
					}
					return;
				}
			} else if (rdid == (Integer.parseInt(Sensor.TYPE_LIGHT_SWITCH_THREE_LINE) + RemoconSensor.SENSOR_REMOTE)) {
				// 전등
				String sensorId = mmApp.remoconManager().getSensorRemoteTag(rid);
				// The switch list comes from the server, so the command completes asynchronously
				// in getRemoconZigbeeLightSwitch and nothing is sent from this loop.
				getRemoconZigbeeLightSwitch(sensorId, rname, speechWord, cOrder);
				return;
			}
			// Only branches that leave a tag reach this send; the loop then continues with the
			// shortened text.
			if(!tag.equals("")){
				sendIrCode(rname, tag);
			}
		}
	}
	
	
	/**
	 * Each digit is its own IR code, the prefix and the digit, sent 500 ms apart without blocking.
	 * Channel 11 sends TV_1 twice.
	 */
	private void sendChannelDigits(final String rname, final String prefix, String stringNumber) {
		for(int i=0;i<stringNumber.length();i++){
			final String digit = stringNumber.substring(i, i+1);
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					sendIrCode(rname, prefix.concat(digit));
				}
			}, i * 500);
		}
	}

	/**
	 * "#####" marks a send with no reply text, for which startTTS skips speech and passes true to
	 * the TTS listener. An empty code lookup replaces the reply with an unsupported-function
	 * message, but the send is still posted.
	 */
	private void sendIrCode(final String name, final String tag){

		if(mSpeechEcho.equals("")){
			mSpeechEcho = "#####";
		}
		
		final String irCode = mmApp.remoconManager().getIrCode(mmUID, mmSID, name, tag);
		
		if(irCode.equals("")){
			mSpeechEcho = "지원하지 않는 기능입니다. 다시 흔들어주세요.";
		}
		
		MLog.i("==> 리모컨 이름 : " + name + "    Tag : " + tag + "    irCode : " + irCode);
		
		new Handler().post(new Runnable() {
			
			@Override
			public void run() {
				boolean isConnect = mmApp.isConnected();
				if(isConnect){
					mmApp.send( mmApp.neconJNI().iR(wrapIR(irCode)));
					MLog.i("==> IR SEND OK!!!!");
				}else{
					MLog.w("넥콘 재접속 ==>");
					mmApp.connectNecon(STTActivity.this);
					// Retries the whole lookup and send every 3 s, re-posting until isConnected()
					// is true, at most three times.
					if (mIrRetryCount++ < 3) new Handler().postDelayed(new Runnable() {
						
						@Override
						public void run() {
							sendIrCode(name, tag);
							
						}
					}, 3000);
				}
			}
		});
	}
	
	/**
	 * Strips commas and rewrites a leading A as 410 or a leading B as 420, so "A1,2" becomes
	 * "41012"; an empty code makes substring throw and yields "".
	 */
	protected String wrapIR(String irCode) {
		irCode = irCode.replace(",", "");
		try{
			if(irCode.substring(0, 1).equals("A")){
				irCode = "410" + irCode.substring(1);
			}else if(irCode.substring(0, 1).equals("B")){
				irCode = "420" + irCode.substring(1);
			}
		}catch(Exception e){
			irCode="";
		}
		return irCode;
	}
    
	@Override
	protected void onDestroy() {
		// Shuts down any engine that startTTS created, together with the screen.
		stopTTS();
		super.onDestroy();
	}
	
	public void onFinish(int result){
		// 결과 코드와 입력 음성, 실행 메시지를 돌려주고 종료
		Intent retIntent = new Intent();
		retIntent.putExtra("SPEECH", mSpeech);
		// mExecution stays empty unless msgAirTemp or msgAirMode set it.
		retIntent.putExtra("EXECUT", mExecution);
		setResult(result ,retIntent);
		finish();
	}
	
	/**
	 * Fills all three result fields: mExecution with a line break for the caller, mSpeechEcho for
	 * speech, and mSpeech replaced by MSG_FAIL.
	 */
	private void msgAirTemp(){
		MLog.w("==> 온도실패 메시지");
		mExecution = "온도는 18~30도까지\n설정할 수 있습니다.";
		mSpeechEcho = "온도는 18~30도까지 설정할 수 있습니다.";
		mSpeech = MSG_FAIL;
	}
	private void msgAirMode(){
		MLog.w("==> 모드실패 메시지");
		mExecution = "현재 모드에서는 온도 설정을 할 수 없습니다.";
		mSpeechEcho = "현재 모드에서는 온도 설정을 할 수 없습니다.";
		mSpeech = MSG_FAIL;
	}
	
	/**
	 * mWaitReply becomes true before the request so that speechAction leaves the screen open. On
	 * success the switch list is matched and the reply spoken; a bad rcode shows a toast and a
	 * parse error is only logged, but all three paths reach startTTS and close when nothing is to
	 * be spoken. A network error closes the screen at once.
	 */
	public void getRemoconZigbeeLightSwitch(final String sensorID, final String rName, final String noSpace, final String cOrder){
		mWaitReply = true;
		app().showProgressDialog(this, null, true);
		String url = mmApp.serverURL() + "get_sensor_info_ls.php";
		StringRequest req = new StringRequest(Request.Method.POST,url,new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				MLog.i("get_sensor_info_ls.php:" + response);
				try {
					JSONObject result = new JSONObject(response);
					if(result.getString("rcode").equals("0")){
						
						JSONArray arryData = result.getJSONArray("data");
						getZigbeeLightSwitch(arryData, rName, noSpace, cOrder, sensorID);
					}else
						mmApp.showToast(STTActivity.this, R.string.error_has_occurred_desc);
				} catch (JSONException e) {
					MLog.w(Log.getStackTraceString(e));
				}
				mmApp.dismissDialog();
				startTTS();
				if (mTTS == null) onFinish(RESULT_OK);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				mmApp.dismissDialog();
				mmApp.showToast(STTActivity.this, R.string.error_has_occurred_desc);
				MLog.d("Error: " + error.getMessage());
				onFinish(RESULT_OK);
			}
		}) {
			@Override
			protected Map<String, String> getParams() {
						// The query string is encrypted with the app key and sent as the single
						// parameter p.
						String param = String.format(Locale.US, "uid=%s&sid=%s&sensor_id=%s", mmUID, mmSID, sensorID);
						MLog.i(param);
						Map<String, String> params = new HashMap<String, String>();
						params.put("p", Utils.encrypt(param, mmApp.encryptKey()));
						return params;
			}
		};
		mmApp.addToRequestQueue(req, url);
	}
	
	/**
	 * Switch names are normalized like the speech and tried in array order; the first one found in
	 * the text gets the command, numbered from 1 as two digits, so the third entry is "03". Value
	 * "1" turns it on and "0" turns it off.
	 */
	private void getZigbeeLightSwitch(JSONArray arry, String rName, String noSpace, String cOrder, String sensorID) {
		MLog.w("==>전등스위치 제어 : " + noSpace);
		
		boolean blnSame = false;
		
		int length = arry.length();
		try {
			for(int i=0;i<length;i++){
				JSONObject obj = arry.getJSONObject(i);
				String name = obj.getString("name");
				name = replaceString(name, true);
				MLog.w("==> 스위치 이름 : " + name);
				if(noSpace.indexOf(name) !=-1){
					String value ="";
					mSpeechEcho = mSpeechEchoFailMsg;
					if(cOrder.equals(REMOT_ON)){
						value = "1";
						mSpeechEcho = name + " 전등을 켭니다.";
					}else if(cOrder.equals(REMOT_OFF)){
						value = "0";
						mSpeechEcho = name + " 전등을 끕니다.";
					}
						
					String lightSwitch = String.format(Locale.US, "%02d", i + 1);
					mmApp.send( mmApp.neconJNI().lightSwitch(sensorID, lightSwitch, value, mmUID));
					return;
				}else
					mSpeechEcho = mSpeechEchoFailMsg;
			}
			
			// With more than one switch and no name match, a word meaning "all" sends the command
			// to switch "00"; a single switch with no name match keeps the failure reply.
			if (length != 1) {
				String[] all = { "전체", "전부", "모두", "모드" };
				int lengthOrder = all.length;
				blnSame = false;
				for (int i = 0; i < lengthOrder; i++) {
					if (noSpace.indexOf(all[i]) != -1) {
						blnSame = true;
						break;
					}
				}
				MLog.w("==>전등 스위치 전체 명령어 검사 : " + blnSame);
				if (blnSame) {
					String value = "";
					if (cOrder.equals(REMOT_ON)) {
						value = "1";
						mSpeechEcho = rName + " 전등을 모두 켭니다.";
					}
					else if (cOrder.equals(REMOT_OFF)) {
						value = "0";
						mSpeechEcho = rName + " 전등을 모두 끕니다.";
					}

					mmApp.send(mmApp.neconJNI().lightSwitch(sensorID, "00",
							value, mmUID));
					return;
				} else
					mSpeechEcho = mSpeechEchoFailMsg;
			}
		} catch (Exception e) {
			MLog.w("Exception");
		}
	}
	
	/**
	 * The character class removes spaces and ASCII punctuation but keeps letters and digits, so
	 * "TV-2" becomes "TV2"; with change set, each digit then becomes its Hangul numeral, giving
	 * "TV이".
	 */
	private String replaceString(String str, boolean change){ //숫자를 한글로 변환하여 준다 
		  str = str.replaceAll("[ -/,:-@,^-`,{-~,\\[-\\]]","");
		  if (change){
			  str=str.replaceAll("1", "일");
			  str=str.replaceAll("2", "이");
			  str=str.replaceAll("3", "삼");
			  str=str.replaceAll("4", "사");
			  str=str.replaceAll("5", "오");
			  str=str.replaceAll("6", "육");
			  str=str.replaceAll("7", "칠");
			  str=str.replaceAll("8", "팔");
			  str=str.replaceAll("9", "구");
			  str=str.replaceAll("0", "영");
		  }
		  return str;
	 }
	
	//채널 명령어 장애 대응 코드
	public int hangulToNum(String keyword, String target) {
		// Reads the Hangul numerals just before the last occurrence of target, walking left until
		// a non-numeral, and converts them digit by digit. For "채널일일번" with "번" this yields "일일"
		// and then 11. If the character right before target is not a numeral, the whole prefix is
		// kept, fails to parse and gives -1, as does a target at index 0.
		char[] number = { '영', '일', '이', '삼', '사', '오', '육', '칠', '팔', '구' };
		int startPoint = 0;
		int pointer = 0;
		int find = keyword.lastIndexOf(target);
		String strWord ="";
		if(target.equals(""))
			return -1;

		if (find == -1) {
			keyword.length();
			return -1;
		} else {
			int i = -1;
			for (pointer = find - 1; pointer != i; pointer--) {

				int checker = 0;
				for (char w : number) {
					if (keyword.charAt(pointer) == w) {
						startPoint = pointer;
						break;
					}
					checker++;
				}
				if (checker == 10) // 탈출구문
					break;
			}
		}

		strWord = keyword.substring(startPoint, find);
		if(strWord.equals(keyword)){
			return -1;
		}

		for (int i = 0; i < 10; i++) {
			strWord = strWord.replace(number[i], Character.forDigit(i, 10));
		}
		
		
		try {
			return Integer.parseInt(strWord);
		} catch (Exception e) {
		}
		
		return -1;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	/**
	 * Set through setOnKeyBackPressedListener to take over the back key.
	 */
	public interface onKeyBackPressedListener{
		void onBack();
	}
	
	/**
	 * Receives true when a code was sent with no reply to speak, and false when there was no reply
	 * at all.
	 */
	public interface OnTTSListener{
		void onTTSisSpeaking(boolean isSpeak);
	}
	
	/**
	 * Called after an air conditioner's stored settings or power flag has changed, with the
	 * remote's name and rid.
	 */
	public interface OnAIRListener{
		void onAIRControl(String name, int rid);
		void onAIRPowerControl(String name, int rid);
	}

	public void setVolume(int vol) {
		mVolume = vol;
	}
	
	public void stopTTS(){
		if(mTTS != null){
			mTTS.stop();
			mTTS.shutdown();
		}
	}
	
	public void setSpeechEcho(String speechEcho){
		mSpeechEcho = speechEcho;
	}

	/**
	 * There are three outcomes: "#####" notifies the listener and creates no engine, any other
	 * text creates an engine that speaks in onInit, and empty text passes false to the listener. A
	 * non-null mTTS afterwards tells callers that onInit will finish the screen.
	 */
	public void startTTS(){
    	if(!mSpeechEcho.equals("")){
    		if(mSpeechEcho.equals("#####")){
    			if(mTTSListener != null)
  	    			mTTSListener.onTTSisSpeaking(true);
    			return;
    		}
    		mTTS = new TextToSpeech(mmContext, this);
    	} 
    	else{
    		if(mTTSListener != null)
    			mTTSListener.onTTSisSpeaking(false);
    	}

	}
	
	/**
	 * Runs once the engine is ready: it applies mVolume to the music stream, selects Korean, and
	 * speaks mSpeechEcho in flush mode 0 under the id "echo". The screen finishes when the
	 * utterance is done or fails, or right away if speak is refused.
	 */
	@Override
	public void onInit(int status) {
		MLog.w("==> TTS Volume : " + mVolume + "   msg : " + mSpeechEcho);
		
		if(mAudioManager != null){
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mVolume, AudioManager.FLAG_PLAY_SOUND);
		}
		mTTS.setLanguage(Locale.KOREA); //어떤 언어로 읽을 지 설정.
		mTTS.setOnUtteranceProgressListener(new UtteranceProgressListener() {
			@Override
			public void onStart(String utteranceId) {
			}

			@Override
			public void onDone(String utteranceId) {
				onFinish(RESULT_OK);
			}

			@Override
			public void onError(String utteranceId) {
				onFinish(RESULT_OK);
			}
		});
		if (mTTS.speak(mSpeechEcho, 0, null, "echo") != TextToSpeech.SUCCESS) onFinish(RESULT_OK);
		// Cleared after queuing; a later sendIrCode retry then finds it empty and sets "#####".
		mSpeechEcho = "";
		
	}
}
