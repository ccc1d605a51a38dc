/*
 * Runs account withdrawal in three steps: once the confirmation box is checked, a dialog takes the
 * current password, and checkUsercode asks the server whether the account has a user code on
 * record. Depending on the answer it either opens AuthWebviewActivity and waits in
 * onActivityResult for that code, or calls withdrawal at once. withdrawal posts the sign-out
 * request. On success, tapping OK on the notice cancels a stored guide alert if one is flagged,
 * deletes local account preferences and restarts at LoginActivity. mPassword and danalusercode
 * carry state between these steps, so withdrawal must run only after the dialog has set mPassword.
 */
package com.teltevex.necon.setting;

import android.app.PendingIntent;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.teltevex.necon.AbstractActivity;
import com.teltevex.necon.R;
import com.teltevex.necon.login.LoginActivity;
import com.teltevex.necon.join.AuthWebviewActivity;
import com.teltevex.necon.util.MLog;
import com.teltevex.necon.util.MToast;
import com.teltevex.necon.util.Utils;
import com.teltevex.necon.views.MDialogAlert;
import com.teltevex.necon.views.MDialogEditText;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingAccountWithdrawalActivity extends AbstractActivity {
	
	/**
	 * Reference to this activity for the anonymous listeners, which need it as a Context.
	 */
	private SettingAccountWithdrawalActivity self;
	/**
	 * Set by the password dialog before checkUsercode runs; withdrawal sends it as the pass field.
	 */
	private String mPassword;
	
	// Danal인증
	
	private int DANAL_SIGNOUT = 3300;
	/**
	 * Custom result codes that onActivityResult compares the auth screen's result against. Any
	 * other result, including RESULT_CANCELED from backing out, is ignored and no sign-out request
	 * is sent.
	 */
	private int RESULT_DANAL_OK = 3001;
	private int RESULT_DANAL_ERROR = 3002;
	
	/**
	 * Sent as user_code by withdrawal. It stays "1" when the server reports no code and is
	 * replaced by the auth screen's usercode extra otherwise. Its value also picks the success
	 * message: "1" gives the service_leave_alert resource, anything else the fixed text.
	 */
	public String danalusercode = "1";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate( savedInstanceState );
		
		self = this;
		
		setContentView( R.layout.setting_account_withdrawal );
		getActionBar().setTitle( getString( R.string.personal_information ) );
		getActionBar().setDisplayHomeAsUpEnabled( true );
		getActionBar().setIcon( R.drawable.gnb_icon_settings_on );
		
		( (Button) findViewById( R.id.setting_account_withdrawal_ok ) ).setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick( View v ) {
				
				// An unchecked box makes the button do nothing, with no message to the user.
				if ( ( (CheckBox) findViewById( R.id.setting_account_withdrwal_cb ) ).isChecked() == false ) return;
				
				String title = getString( R.string.withdrawal );
				String description = getString( R.string.input_current_password );
				
				new MDialogEditText( self ).setTitle( title ).setDescription( description ).setOnClickOk( new MDialogEditText.IMDialogEditTextListener() {
					
					@Override
					public void onClickOk( String text ) {
						// Kept as entered with no local check; the server judges it when
						// withdrawal sends it.
						mPassword = text;
						checkUsercode();
					}
				} ).show();
			}
		} );
	}
	
	@Override
	public boolean onOptionsItemSelected( MenuItem item ) {
		switch ( item.getItemId() ) {
		case android.R.id.home:
			finish();
			break;
		}
		return super.onOptionsItemSelected( item );
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/*
	 * 회원탈퇴에 필요한 danal사용자 인증코드가 서버에 있는지 판별
	 */
	
	private void checkUsercode() {
		
		// Posts the stored email and bcid, encrypted into a single p field, and branches on rcode.
		// "0" starts authentication and "2" withdraws directly. "1", any other value, a JSON error
		// or a network error are only logged, leaving the user on this screen with no feedback.
		String dout_url = app().serverURL() + "get_danal_auth_user.php";
		
		StringRequest dest = new StringRequest( Request.Method.POST, dout_url, new Response.Listener<String>() {
			
			@Override
			public void onResponse( String response ) {
				
				MLog.i( response );
				
				try {
					JSONObject json = new JSONObject( response );
					
					String rcode = json.getString( "rcode" );
					
					if ( rcode.equals( "0" ) ) {
						MLog.d( "인증코드 있는 회원" );
						// The outcome returns through onActivityResult under DANAL_SIGNOUT, and
						// withdrawal is called only from there.
						Intent dintent = new Intent( SettingAccountWithdrawalActivity.this, AuthWebviewActivity.class ).putExtra( "WHAT", 2 );
						startActivityForResult( dintent, DANAL_SIGNOUT );
						
					}
					else if ( rcode.equals( "1" ) ) {
						MLog.d( "없는 이메일" );
					}
					else if ( rcode.equals( "2" ) ) {
						MLog.d( "인증코드 없는 회원" );
						withdrawal();
						
					}
					
				}
				catch ( JSONException e ) {
					
					e.printStackTrace();
				}
				
			}
		}, new Response.ErrorListener() {
			
			@Override
			public void onErrorResponse( VolleyError error ) {
				MLog.d( "Error: " + error.getMessage() );
				
			}
		} ) {
			@Override
			protected Map<String, String> getParams() {
				
				String bcid = getString( R.string.buyer_code );
				String email = app().prefs().get( "email" );
				
				// Locale.US keeps the formatting independent of the device locale. The key=value
				// string is encrypted with app().encryptKey() and sent as the only parameter.
				String param = String.format( Locale.US, "email=%s&bcid=%s", email, bcid );
				
				Map<String, String> params = new HashMap<String, String>();
				params.put( "p", Utils.encrypt( param, app().encryptKey() ) );
				
				return params;
			}
		};
		
		// Adding request to request queue
		
		app().addToRequestQueue( dest, "get_danal_auth_user.php" );
		
	}
	
	/*
	 * 회원탈퇴 버튼 눌렀을 때
	 */
	
	private void withdrawal() {
		// Sends uid, bcid, email, password, device language and danalusercode. rcode "0" shows a
		// notice whose OK button does the local cleanup, while "1" and "2" both show the
		// incorrect-password alert. Other codes, JSON errors and network errors are only logged.
		String withdrawal_url = app().serverURL() + "signout.php";
		
		StringRequest sreq = new StringRequest( Request.Method.POST, withdrawal_url, new Response.Listener<String>() {
			
			@Override
			public void onResponse( String response ) {
				
				try {
					JSONObject json = new JSONObject( response.toString() );
					
					String rcode = json.getString( "rcode" );
					MLog.i( "회원탈퇴 : " + rcode );
					
					if ( rcode.equals( "0" ) ) {
						
						MLog.i( "회원탈퇴 성공 - 모든 유저 데이터 삭제" );
						
						String title = getString( R.string.alert );
						String description = "";
						
						if ( danalusercode.equals( "1" ) ) {
							description = getString( R.string.service_leave_alert );
						}
						else {
							description = "탈퇴가 완료되었습니다.";
						}
						
						new MDialogAlert( SettingAccountWithdrawalActivity.this ).setTitle( title ).setDescription( description )
								.setOnClickOk( new MDialogAlert.IMDialogAlertListener() {
									@Override
									public void onClickOk() {
										
										// The guide alert is removed only when the preference flag
										// for this SID is true.
										if ( app().prefs().get( "necon_guide_" + mSID, false ) ) {
											// The request code is the hex value of mSID from index
											// 6 onward plus 100000; for example, a tail of "1a"
											// gives 26 + 100000 = 100026. A SID shorter than 6
											// characters, or with non-hex characters there, makes
											// substring or valueOf throw.
											int pendingId = Integer.valueOf( mSID.substring( 6 ), 16 ) + 100000;
											MLog.d( "necon guide delete - id:" + pendingId );
											Intent alarm = new Intent( getPackageName() + ".GUIDE" );
											alarm.putExtra( "UID", mUID );
											alarm.putExtra( "SID", mSID );
											
											PendingIntent pending = PendingIntent.getBroadcast( self, pendingId, alarm,
													PendingIntent.FLAG_CANCEL_CURRENT );
											
											LocationManager locationManager = (LocationManager) getSystemService( LOCATION_SERVICE );
											locationManager.removeProximityAlert( pending );
										}
										
										// Removes the saved login, profile, lock and last-device
										// keys, and the key made of "0" followed by mUID, so the
										// next launch finds no saved account.
										app().prefs().del( "uid" );
										app().prefs().del( "auto_login" );
										app().prefs().del( "email" );
										app().prefs().del( "pw" );
										app().prefs().del( "name" );
										app().prefs().del( "pnum" );
										app().prefs().del( "lock_password" );
										app().prefs().del( "latest_necon_name" );
										app().prefs().del( "latest_necon_sid" );
										app().prefs().del( "latest_necon_external_ip" );
										app().prefs().del( "latest_necon_external_port" );
										app().prefs().del( "latest_necon_grade" );
										app().prefs().del( "0" + mUID );
										
										MLog.d( "서비스 탈퇴 성공...." );
										
										// NEW_TASK with CLEAR_TASK removes this activity and
										// everything below it from the task, so back cannot return
										// to the deleted account and no finish call is needed.
										Intent intent = new Intent( self, LoginActivity.class );
										intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK );
										startActivity( intent );
										
									}
								} ).show();
					}
					else if ( rcode.equals( "1" ) ) {
						
						// 패스워드 불일치
						app().showAlert( SettingAccountWithdrawalActivity.this, R.string.alert,
								R.string.the_password_is_incorrect );
					}
					else if ( rcode.equals( "2" ) ) {
						// CurrentPW랑 mPassword랑 맞지 않을때
						app().showAlert( SettingAccountWithdrawalActivity.this, R.string.alert,
								R.string.the_password_is_incorrect );
						
					}
					
				}
				catch ( JSONException e ) {
					e.printStackTrace();
				}
				
			}
		}, new Response.ErrorListener() {
			
			@Override
			public void onErrorResponse( VolleyError error ) {
				MLog.d( "Error: " + error.getMessage() );
				
			}
		} ) {
			@Override
			protected Map<String, String> getParams() {
				
				String bcid = getString( R.string.buyer_code );
				String email = app().prefs().get( "email" );
				
				String lang = Locale.getDefault().getLanguage();
				
				// Uses the same encryption as checkUsercode; lang is the device's current language
				// code, such as "ko" or "en".
				String param = String.format( Locale.US, "uid=%s&bcid=%s&email=%s&pass=%s&lang=%s&user_code=%s", mUID, bcid,
						email, mPassword, lang, danalusercode );
				
				Map<String, String> params = new HashMap<String, String>();
				params.put( "p", Utils.encrypt( param, app().encryptKey() ) );
				return params;
				
			}
			
		};
		
		app().addToRequestQueue( sreq, "signout.php" );
	}
	
	// Danal결과값 받아오기
	
	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent intent ) {
		super.onActivityResult( requestCode, resultCode, intent );
		if ( requestCode == DANAL_SIGNOUT ) {
			// SUCCESS
			if ( resultCode == RESULT_DANAL_OK ) {
				MLog.d( "회원탈퇴 인증 성공" );
				// The returned usercode replaces the default "1", which also switches the success
				// notice to the fixed text.
				danalusercode = intent.getStringExtra( "usercode" );
				withdrawal();
			}
			else if ( resultCode == RESULT_DANAL_ERROR ) {
				MLog.d( "회원탈퇴 인증 실패" );
				
				MToast.show( SettingAccountWithdrawalActivity.this, "회원 탈퇴 인증실패" );
				
			}
		}
		
	}
}
