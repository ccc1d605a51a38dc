/*
 * Handles sign-in. It fills the email and password fields from saved preferences, or from
 * credentials handed in by an external caller, posts them encrypted to the server's login
 * endpoint, and routes on the returned rcode. On success it stores the account fields and sets
 * auto_login, so the next launch logs in during onCreate. It may then show a server popup once
 * before opening the PIN lock check or the main screen. Other codes lead to alerts, a
 * dormant-account release request, or a re-authentication screen whose result refills the fields.
 * enableView(false) guards each request, login's error and alert paths re-enable the form, and
 * onPause cancels a pending login by its queue tag.
 */
package com.teltevex.necon.login;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.teltevex.necon.AbstractActivity;
import com.teltevex.necon.ApplicationClass;
import com.teltevex.necon.R;
import com.teltevex.necon.find.FindIDActivity;
import com.teltevex.necon.find.FindPWActivity;
import com.teltevex.necon.join.Join_Activity;
import com.teltevex.necon.setting.SettingLockActivity;
import com.teltevex.necon.setting.SettingNeconGuideExtraDeviceActivity;
import com.teltevex.necon.util.MDebug;
import com.teltevex.necon.util.MLog;
import com.teltevex.necon.util.MToast;
import com.teltevex.necon.util.Utils;
import com.teltevex.necon.views.MDialogAlert;
import com.teltevex.necon.views.MDialogAlertYESNO;
import com.teltevex.necon.views.MDialogWebView;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AbstractActivity implements OnClickListener {
	/**
	 * Static handle to the latest instance, assigned in initDisplay; used below as the Context for
	 * the version lookup and for the popup and withdrawal dialogs.
	 */
	public static LoginActivity self = null;

	protected Button mLogin;
	protected Button mFind;
	protected Button mJoin;

	protected EditText mEmail;
	protected EditText mPw;

	/**
	 * Request codes for startActivityForResult; onActivityResult treats REQUEST_JOIN and
	 * REQUEST_JOIN_AUTH alike.
	 */
	public static final int REQUEST_JOIN = 0;
	public static final int REQUEST_JOIN_AUTH = 1;
	public static final int REQUEST_JOIN_RE_AUTH = 2;
	public static final int REQUEST_LOCK = 3;

	/**
	 * Last result code from the join screens; the REQUEST_JOIN_RE_AUTH path resets it to 0.
	 */
	protected int mJoinResult = 0;

	protected Button btnIDFind;
	protected Button btnPWFind;
	protected ImageView mLogo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		init();

		// With auto_login set by an earlier startLogin, the saved email and password that
		// initDisplay filled in are sent at once, skipping the empty-field checks in
		// loginClickCheck.
		if(app().prefs().get("auto_login", false))
			onResumeLogin();
	}
	
	protected void init() {
		setContentView(R.layout.login);
		initDisplay();
	}

	protected void initDisplay() {
		LoginActivity.self = this;

		Intent intent = getIntent();
		if(intent != null) {
			String buyer = intent.getStringExtra("buyer");
			String thirdParty = intent.getStringExtra("thirdparty");
			// A missing or empty buyer extra falls back to this build's own code, so ordinary
			// launches always match. Both values go through Integer.valueOf, so the buyer extra
			// must be numeric or NumberFormatException is thrown.
			String bCode = TextUtils.isEmpty(buyer) == true ? getString(R.string.buyer_code) : buyer;
			int currentBuyerCode = Integer.valueOf(getString(R.string.buyer_code));
			int newBuyerCode = Integer.valueOf(bCode);
			// A caller built for a different buyer code gets a toast and the activity finishes;
			// finish() only schedules the close, so the view setup below still runs.
			if(currentBuyerCode != newBuyerCode) {
				MToast.show(this, getString(R.string.disconnect));
				finish();
			}
			else {
				Bundle b = intent.getExtras();
				if(b != null) {
					// Any launch carrying extras first clears the saved external device id and
					// type, so a pairing from an earlier hand-off is not kept.
					app().prefs().put(SettingNeconGuideExtraDeviceActivity.KEY_EXTER_DEVICE_ID, null);
					app().prefs().put(SettingNeconGuideExtraDeviceActivity.KEY_EXTER_DEVICE_TYPE, null);
					// Only the two recognized third-party values store credentials. The device id
					// comes from container_id for the first and from type for the second, and the
					// id and pw saved here are what the fields below are filled with.
					if(thirdParty != null && (thirdParty.equals(SettingNeconGuideExtraDeviceActivity.EXTER_GiGAGenie) || thirdParty.equals(SettingNeconGuideExtraDeviceActivity.EXTER_Clova))) {
						String deviceId = "";
						if(thirdParty.equals(SettingNeconGuideExtraDeviceActivity.EXTER_GiGAGenie))
							deviceId = b.getString("container_id");
						else if(thirdParty.equals(SettingNeconGuideExtraDeviceActivity.EXTER_Clova))
							deviceId = b.getString("type");

						String id = b.getString("id");
						String pw = b.getString("pw");
						app().prefs().put("email", id);
						app().prefs().put("pw", pw);
						app().prefs().put(SettingNeconGuideExtraDeviceActivity.KEY_EXTER_DEVICE_ID, deviceId);
						app().prefs().put(SettingNeconGuideExtraDeviceActivity.KEY_EXTER_DEVICE_TYPE, thirdParty);

						MLog.i(thirdParty, deviceId, id);
					}
				}
			}
		}

		mEmail = (EditText)findViewById(R.id.login_et_mail);
		// Saved emails carry the fixed domain suffix that login appends; stripping it shows only
		// the part the user types.
		mEmail.setText(app().prefs().get("email").replace("@necon.com", ""));

		mPw = (EditText)findViewById(R.id.login_et_pw);
		mPw.setText(app().prefs().get("pw"));
		// Enter on the password field clicks the login button. The listener is attached before
		// mLogin is looked up, but onKey only runs later. While enableView(false) has removed the
		// button's listener, the click does nothing.
		mPw.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if(event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
					mLogin.performClick();
					return true;
				}
				return false;
			}
		});

		mLogin = (Button)findViewById(R.id.login_btn_login);
		mFind = (Button)findViewById(R.id.login_btn_find);
		mJoin = (Button)findViewById(R.id.login_btn_join);

		mLogo = (ImageView)findViewById(R.id.intro_logo_top);

		btnIDFind = (Button)findViewById(R.id.btn_id_find);
		btnPWFind = (Button)findViewById(R.id.btn_pw_find);

		// In debug builds, tapping the top logo opens the MDebug dialog.
		if(ApplicationClass.DEBUG) {
			((ImageView)findViewById(R.id.intro_logo_top)).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					MDebug debug = new MDebug(mContext);
					debug.show();
				}
			});
		}
	}

	/**
	 * Besides toggling the text fields, this detaches every click listener. The buttons stay
	 * visible but ignore taps, so a second request cannot start while one is pending.
	 */
	protected void enableView(boolean _enabled) {
		if(_enabled) {
			mEmail.setEnabled(true);
			mPw.setEnabled(true);

			mLogin.setOnClickListener(this);
			mFind.setOnClickListener(this);
			mJoin.setOnClickListener(this);

			btnIDFind.setOnClickListener(this);
			btnPWFind.setOnClickListener(this);
		} else {
			mEmail.setEnabled(false);
			mPw.setEnabled(false);

			mLogin.setOnClickListener(null);
			mFind.setOnClickListener(null);
			mJoin.setOnClickListener(null);

			btnIDFind.setOnClickListener(null);
			btnPWFind.setOnClickListener(null);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Listeners are attached only here, so the buttons do nothing before the first onResume.
		enableView(true);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Cancels an in-flight login by its queue tag so its callbacks do not run against a paused
		// screen; the country-code and dormant requests use other tags.
		app().cancelPendingRequests("login.php");
	}

	@Override
	public void onClick(View v) {
		final int id = v.getId();
		if(id == R.id.login_btn_login) {
			loginClickCheck();
		} else if(id == R.id.login_btn_find) {
			Intent intent = new Intent(this, FindIDActivity.class);
			startActivity(intent);
		} else if(id == R.id.login_btn_join) {
			getCountryCodeAndEnterJoin();
		} else if(id == R.id.btn_id_find) {
			Intent intent = new Intent(this, FindIDActivity.class);
			startActivity(intent);
		} else if(id == R.id.btn_pw_find) {
			Intent intent = new Intent(this, FindPWActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * Fetches the phone country code before opening sign-up. A network error or a non-zero rcode
	 * is only logged, so the join tap then has no visible effect.
	 */
	private void getCountryCodeAndEnterJoin() {
		String url = app().serverURL() + "get_country_code.php";
		StringRequest req = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				MLog.d(response);
				try {
					JSONObject json = new JSONObject(response.toString());
					String result = json.getString("rcode");
					MLog.d("result=" + result);
					if(result.equals("0")) {
						JSONObject ja = json.getJSONObject("data");
						String pcode = ja.getString("pcode");

						MLog.d("International telephone number", pcode);

						// 국가코드 82 (ETRI 제품 제외)는 Join_Activity 가입 화면으로 진입한다.
						if(pcode.equals("82") && !app().getProduct().equals("PRODUCT_WG4_ETRI")) {
							// Both branches open Join_Activity, this one by its class-name string.
							// They differ only in request code, REQUEST_JOIN_AUTH versus
							// REQUEST_JOIN, which onActivityResult handles the same way.
							Intent intent = new Intent();
							intent.setComponent(new ComponentName(LoginActivity.this, "com.teltevex.necon.join.Join_Activity"));
							startActivityForResult(intent, REQUEST_JOIN_AUTH);
						} else {
							Intent intent = new Intent(LoginActivity.this, Join_Activity.class);
							startActivityForResult(intent, REQUEST_JOIN);
						}
					}
				} catch(JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				MLog.d("Country Code Error: " + error.getMessage());
			}
		});
		
		app().addToRequestQueue(req, "get_country_code.php");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode) {
		case REQUEST_JOIN:
		case REQUEST_JOIN_AUTH:
			// data is read only on success: the new address goes into the email field and focus
			// moves to the password, so the user can type it and log in.
			if(resultCode == Join_Activity.RESULT_SUCCESS) {
				String email = data.getStringExtra("email");
				mEmail.setText(email);
				mPw.requestFocus();
			}
			mJoinResult = resultCode;
			break;
		case REQUEST_JOIN_RE_AUTH:
			// Re-authentication returns both email and pw, so the form is refilled and ready for
			// another login tap.
			if(resultCode == Join_Activity.RESULT_SUCCESS) {
				String email = data.getStringExtra("email");
				String pw = data.getStringExtra("pw");

				mEmail.setText(email);
				mPw.setText(pw);
			}
			mJoinResult = 0;
			break;
		case REQUEST_LOCK:
			// Only a correct PIN reaches the main screen. Any other result leaves the login form
			// showing, and onResume re-enables it.
			if(resultCode == SettingLockActivity.SUCCESS) {
				startMainActivity();
			}
			break;
		}
	}

	protected void startMainActivity() {
		Intent intent = new Intent();
		// The main activity's class name comes from a string resource; finish() removes the login
		// screen so Back from the main screen does not return to it.
		intent.setComponent(new ComponentName(this, getString(R.string.activity_main)));
		startActivity(intent);
		finish();
	}

	/**
	 * Asks for the PIN of the password lock first when one is set; its SUCCESS opens the main screen.
	 */
	protected void startLockOrMainActivity() {
		// An empty lock_password means no PIN lock is set.
		if(app().prefs().get("lock_password").isEmpty())
			startMainActivity();
		else
			startActivityForResult(new Intent(this, SettingLockActivity.class).putExtra("MODE", SettingLockActivity.MODE_CHECK), REQUEST_LOCK);
	}

	protected void onResumeLogin() {
		login();
	}

	/**
	 * Checks that both fields are non-empty before any request is sent, with one alert per missing
	 * field.
	 */
	protected void loginClickCheck() {
		//이메일주소 유무 확인
		if(mEmail.getText().toString().isEmpty()) {
			app().showAlert(this, R.string.alert, R.string.input_email_address);
			return;
		}
		//비밀번호 유무 확인
		if(mPw.getText().toString().isEmpty()) {
			app().showAlert(this, R.string.alert, R.string.input_password);
			return;
		}

		login();
	}
	
	protected void login() {		
		// The form stays disabled until a response path re-enables it or the app moves to the next
		// screen; the progress dialog is dismissed after the response handler runs.
		enableView(false);
		app().showProgressDialog(this, null, false);
		String url = app().serverURL() + "login.php";
		StringRequest req = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				MLog.i(response);
				try {
					JSONObject json = new JSONObject(response.toString());
					String result = json.getString("rcode");					
					if(result.equals("0")) {						
						// Login success
						String email = mEmail.getText().toString();
						String domain = "@necon.com";
						if(Utils.checkEmail(email)) {
							if(!email.contains("@")) email += domain;
						} else {
							email += domain;
						}
						
						app().prefs().put("email", email);
						app().prefs().put("pw", mPw.getText().toString());

						final JSONObject ja = json.getJSONObject("data");	
						try {
							// user_auth "3" marks a dormant account, and the user is asked whether
							// to release it. If user_auth is absent, getString throws and the
							// catch goes straight to startLogin.
							String user_auth = ja.getString("user_auth");
							if("3".equals(user_auth)) {
								MDialogAlertYESNO mDialog = new MDialogAlertYESNO(LoginActivity.this);
								mDialog.setTitle(getString(R.string.alert))
									.setDescription("휴면계정으로 전환된 상태입니다. 휴면상태를 해제하시겠습니까?")
									.setOnClick(new MDialogAlertYESNO.IMDialogAlertListener() {
										@Override
										public void onClickOk() {
											unsetUser(ja);
										}

										@Override
										public void onClickCancel() {
											// Declining restores the controls; the email and pw
											// already written to prefs above stay saved.
											enableView(true);
										}
									}).show();
							}
							else {
								startLogin(ja);
							}
						}
						catch(Exception e) {
							startLogin(ja);
						}
					} else if(result.equals("1")) {
						enableView(true);
						app().showAlert(LoginActivity.this, R.string.alert, R.string.password_incorrect);
					} else if(result.equals("2")) {	// 비인가 유저
						enableView(true);
						
						app().showAlert(LoginActivity.this, R.string.alert, R.string.the_unauthorized_user_desc);
					} else if(result.equals("4")) {
						enableView(true);
						
						String email = mEmail.getText().toString();
						
						app().prefs().put("email", email);
						app().prefs().put("pw", mPw.getText().toString());
												
						final JSONObject ja = json.getJSONObject("data");	
						String uid = ja.getString("uid");
						String name = ja.getString("name");
						String pnum = ja.getString("pnum");
						MLog.d(uid, name, pnum);
						
						//로그인 페이지에서 필요한정보 임시값으로 담아놓고 사용한다.
						app().prefs().put("uid", uid);
						app().prefs().put("name", name);
						
						showAlertWithdrawal();
					} else {
						enableView(true);
						app().showAlert(LoginActivity.this, R.string.alert, R.string.error_has_occurred_desc);
					}
				} catch(JSONException e) {
					e.printStackTrace();
					enableView(true);
				}
				
				// Runs after every rcode branch, including the dormant question, so the progress
				// dialog is gone while the yes/no dialog shows.
				app().dismissDialog();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				app().dismissDialog();				
				app().showAlert(LoginActivity.this, R.string.alert, R.string.failed_to_connect_to_server);
				enableView(true);
				MLog.e("Error: " + error.getMessage());
			}
		}) {
			@Override
			protected Map<String, String> getParams() {								
				// push_mode "4" sends the FCM token and any other mode sends the GCM registration
				// id; the mode itself goes out as push_type.
				String push_mode = app().prefs().get("push_mode");
				String push_id = "";
				if (push_mode.equals("4")) {
					push_id = app().prefs().get("fcm_token_id");
				} else {
					push_id = app().prefs().get("gcm_reg_id");
				}

				String code = getString(R.string.buyer_code);
				String email = mEmail.getText().toString();
				String domain = "@necon.com";
				if(Utils.checkEmail(email)) {
					if(!email.contains("@")) email += domain;
				} else {
					email += domain;
				}
				// In the query string below, only the email and password are URL-encoded. The
				// whole string is then encrypted with the app key and sent as the single POST
				// field p.
				String pw = Utils.setURLEncod(mPw.getText().toString());
				String device_id = app().prefs().get("udid");
				String app_ver = app().getAppVersion(LoginActivity.self, true);
				String os_ver = android.os.Build.VERSION.RELEASE;
				String model = Utils.getDeviceName();
				String lang = Locale.getDefault().getLanguage();
				String data = String.format(Locale.US, "bcid=%s&email=%s&pass=%s&device_id=%s&reg_id=%s&app_ver=%s&os=2&os_ver=%s&model_name=%s&lang=%s&push_type=%s",
						code, Utils.setURLEncod(email), pw, device_id, push_id, app_ver, os_ver, model, lang, push_mode);
				
				MLog.i(app().serverURL() + "login.php");
				Map<String, String> params = new HashMap<String, String>();
				params.put("p", Utils.encrypt(data, app().encryptKey()));
				return params;
			}
		};
		
		app().addToRequestQueue(req, "login.php");
	}


	/**
	 * Releases the dormant state for the same credentials, then passes the data object from the
	 * original login response to startLogin, so no second login request is made.
	 */
	protected void unsetUser(final JSONObject ja) {
		enableView(false);
		app().showProgressDialog(this, null, false);
		String url = app().serverURL() + "unset_user_dormant.php";
		StringRequest req = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				MLog.i(response);
				try {
					JSONObject json = new JSONObject(response.toString());
					String result = json.getString("rcode");
					if(result.equals("0")) {
						startLogin(ja);
					}
				} catch(JSONException e) {
					e.printStackTrace();
					enableView(true);
				}

				app().dismissDialog();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				app().dismissDialog();
				app().showAlert(LoginActivity.this, R.string.alert, R.string.failed_to_connect_to_server);
				enableView(true);
				MLog.e("Error: " + error.getMessage());
			}
		}) {
			@Override
			protected Map<String, String> getParams() {
				String code = getString(R.string.buyer_code);
				String email = mEmail.getText().toString();
				String domain = "@necon.com";
				if(Utils.checkEmail(email)) {
					if(!email.contains("@")) email += domain;
				} else {
					email += domain;
				}
				String pw = mPw.getText().toString();

				try {
					email = URLEncoder.encode(email, "UTF-8");
					pw = URLEncoder.encode(pw, "UTF-8");
				} catch(Exception e) {
					e.printStackTrace();
				}

				// Same encrypted p payload as login but with only bcid, email and pass; here they
				// are URL-encoded with URLEncoder in UTF-8.
				String data = String.format(Locale.US, "bcid=%s&email=%s&pass=%s", code, email, pw);

				MLog.i(url);
				Map<String, String> params = new HashMap<String, String>();
				params.put("p", Utils.encrypt(data, app().encryptKey()));
				return params;
			}
		};

		app().addToRequestQueue(req, "unset_user_dormant.php");
	}

	/**
	 * Every field is read before anything is stored, so a missing uid, name, pnum, domain or
	 * is_hcn saves nothing, leaves auto_login unchanged and re-enables the form.
	 */
	private void startLogin(JSONObject ja) {
		try {
			String uid = ja.getString("uid");
			String name = ja.getString("name");
			String pnum = ja.getString("pnum");
			String domain = ja.getString("domain");
			String is_hcn = ja.getString("is_hcn");
			MLog.d(uid, name, pnum, domain, is_hcn);
			
			//로그인 페이지에서 필요한정보 저장해놓는다.
			app().prefs().put("uid", uid);
			app().prefs().put("name", name);
			app().prefs().put("pnum", pnum);
			app().prefs().put("domain", domain);
			// is_hcn is stored under the key "2" as written.
			app().prefs().put("2", is_hcn);
			app().prefs().put("auto_login", true);

			try {
				JSONObject popup = ja.getJSONObject("popup");
				final int pid = popup.getInt("pid");
				String title = popup.getString("title");
				String msg = popup.getString("msg");

				// A popup shows only when its pid exceeds the last saved popup_id, which defaults
				// to 0. For example, with 5 saved, pid 6 shows and pid 5 is skipped. A missing or
				// incomplete popup object throws into the catch, which moves straight on.
				if(pid > app().prefs().get("popup_id", 0)) {
					MDialogWebView dialogWV = new MDialogWebView(LoginActivity.self);
					dialogWV.setTitle(title).setURL(msg).setOnClickOk(new MDialogWebView.IMDialogWebviewListener() {
						@Override
						public void onClickOk(boolean show) {
							// pid is saved only when the dialog reports show as true, which stops
							// that popup from appearing again; the lock or main screen follows in
							// every case.
							if(show)
								app().prefs().put("popup_id", pid);
							startLockOrMainActivity();
						}
					}).show();
				}
				else {
					startLockOrMainActivity();
				}
			}
			catch(Exception e) {
				startLockOrMainActivity();
			}
		} catch(JSONException e) {
			e.printStackTrace();
			enableView(true);
		}
	}
	
	/**
	 * Shown for rcode 4; its only button opens JoinReAuthActivity, whose result comes back under
	 * REQUEST_JOIN_RE_AUTH.
	 */
	private void showAlertWithdrawal() {
		MDialogAlert dialogAlert = new MDialogAlert(LoginActivity.self);
		dialogAlert.setTitle(getString(R.string.alert)).setDescription("개인정보 처리방침 변경으로 인하여 재인증이 필요합니다.").setOnClickOk(new MDialogAlert.IMDialogAlertListener() {
			@Override
			public void onClickOk() {
				Intent intent = new Intent(LoginActivity.this, JoinReAuthActivity.class);
				startActivityForResult(intent, REQUEST_JOIN_RE_AUTH);
			}
		}).show();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
