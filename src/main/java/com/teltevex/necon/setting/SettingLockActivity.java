/*
 * Collects tapped digits one at a time into mInputtedPassword and lights the matching dot. On the
 * fourth digit, inputPassword either hands off to checkPW or runs the two-stage entry of MODE_SET.
 * That stage keeps the first entry in mTempPassword while mSecondMode is true. delPassword undoes
 * one digit and is called four times in a row wherever the pad must be cleared. The screen ends
 * only through setResult and finish in those paths or through the cancel button; the back key just
 * deletes a digit.
 */
package com.teltevex.necon.setting;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltevex.necon.AbstractActivity;
import com.teltevex.necon.R;
import com.teltevex.necon.views.MDialogAlert;

import java.util.ArrayList;

/**
 * Four-digit lock pad. MODE_CHECK compares the entry with the stored lock_password. MODE_SET asks
 * twice and stores only when both entries match. The caller gets SUCCESS or FAIL as the result
 * code; SUCCESS is RESULT_OK, so a pad that ends without a result does not count as passed.
 */
public class SettingLockActivity extends AbstractActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	
	public static final int SUCCESS = RESULT_OK;
	/**
	 * 1 equals Activity.RESULT_FIRST_USER, so it differs from both RESULT_OK (-1) and
	 * RESULT_CANCELED (0).
	 */
	public static final int FAIL = 1;
	
	public static final int MODE_CHECK = 0;
	public static final int MODE_SET = 1;
	
	/**
	 * Public request code for callers; nothing in this class reads it.
	 */
	public static final int LOCK_REQUEST_CODE = 1099;
	/**
	 * Holds 0 to 4 single-digit strings; element i pairs with dot i in mInputImage.
	 */
	private ArrayList<String> mInputtedPassword;
	private ArrayList<ImageView> mInputImage;
	/**
	 * Read once at creation; checkPW compares every entry against this copy.
	 */
	private String mCurrentPassword;
	
	/**
	 * False while the first MODE_SET entry is typed, true while the confirmation is typed.
	 */
	private boolean mSecondMode;
	private String mTempPassword;
	private TextView mMessage;
	private boolean mCancelable = false;
	/**
	 * Counts wrong entries since the pad opened; when the alert for the third one is dismissed,
	 * the pad ends with FAIL.
	 */
	private int mAttemptCnt = 0;
	private SettingLockActivity self;
	private int mMode;
	
	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		requestWindowFeature( Window.FEATURE_NO_TITLE );
		
		setContentView( R.layout.setting_lock );
		
		self = this;
		
		mCurrentPassword = app().prefs().get( "lock_password" );
		mInputtedPassword = new ArrayList<String>();
		
		( (Button) findViewById( R.id.setting_lock_0 ) ).setOnClickListener( this );
		( (Button) findViewById( R.id.setting_lock_1 ) ).setOnClickListener( this );
		( (Button) findViewById( R.id.setting_lock_2 ) ).setOnClickListener( this );
		( (Button) findViewById( R.id.setting_lock_3 ) ).setOnClickListener( this );
		( (Button) findViewById( R.id.setting_lock_4 ) ).setOnClickListener( this );
		( (Button) findViewById( R.id.setting_lock_5 ) ).setOnClickListener( this );
		( (Button) findViewById( R.id.setting_lock_6 ) ).setOnClickListener( this );
		( (Button) findViewById( R.id.setting_lock_7 ) ).setOnClickListener( this );
		( (Button) findViewById( R.id.setting_lock_8 ) ).setOnClickListener( this );
		( (Button) findViewById( R.id.setting_lock_9 ) ).setOnClickListener( this );
		( (Button) findViewById( R.id.setting_lock_cancel ) ).setOnClickListener( this );
		( (ImageButton) findViewById( R.id.setting_lock_del ) ).setOnClickListener( this );
		
		mInputImage = new ArrayList<ImageView>();
		
		mInputImage.add( (ImageView) findViewById( R.id.setting_lock_p0 ) );
		mInputImage.add( (ImageView) findViewById( R.id.setting_lock_p1 ) );
		mInputImage.add( (ImageView) findViewById( R.id.setting_lock_p2 ) );
		mInputImage.add( (ImageView) findViewById( R.id.setting_lock_p3 ) );
		
		mMessage = (TextView) findViewById( R.id.setting_lock_message );
		
		// getExtras() must be non-null, so callers have to start this screen with extras. A
		// missing MODE key reads as 0, which is MODE_CHECK.
		mMode = getIntent().getExtras().getInt( "MODE" );
		// Only consulted in MODE_CHECK; in other modes cancel always works.
		mCancelable = getIntent().getExtras().getBoolean( "CANCEL", false );
		
		mSecondMode = false;
		mMessage.setText( getString( R.string.input_lock_password ) );
		
	}
	
	private void inputPassword( String num ) {
		mInputtedPassword.add( num );
		// Lights the dot at size - 1; for example, the third digit lights index 2.
		mInputImage.get( mInputtedPassword.size() - 1 ).setImageResource( R.drawable.sa_icon_pw_on );
		
		if ( mInputtedPassword.size() == 4 ) {
			if ( mMode == MODE_CHECK ) {
				checkPW();
			}
			else if ( mMode == MODE_SET && mSecondMode == false ) { // 최초 비밀번호 설정 모드
				mSecondMode = true;
				mTempPassword = "";
				// Joins the digits in tap order; taps 1, 2, 3, 4 give "1234".
				for ( int i = 0; i < 4; i++ ) {
					mTempPassword += mInputtedPassword.get( i );
				}
				
				// Each call drops the last digit and darkens its dot, so four calls empty the pad
				// for the confirmation entry.
				delPassword();
				delPassword();
				delPassword();
				delPassword();
				
				mMessage.setText( getString( R.string.input_lock_password_again ) ); // 다시 입력
			}
			else if ( mMode == MODE_SET && mSecondMode == true ) {// 잠금 패스워드 2번 입력이 끝난 상황일때
				String str = "";
				for ( int i = 0; i < 4; i++ ) {
					str += mInputtedPassword.get( i );
				}
				
				// Only a matching confirmation is stored. On a mismatch the first entry is
				// discarded too, and both entries must be typed again.
				if ( mTempPassword.equals( str ) ) {
					
					app().prefs().put( "lock_password", str );
					
					setResult( SUCCESS );
					finish();
					
				}
				else {
					// 동일하게 입력하라는 얼럿을 보여주고, 다시 초기화
					app().showAlert( this, R.string.alert, R.string.input_same_password );
					
					delPassword();
					delPassword();
					delPassword();
					delPassword();
					
					mMessage.setText( mContext.getString( R.string.input_lock_password ) ); // 최초입력
					mSecondMode = false;
					mTempPassword = "";
					
				}
			}
		}
		
	}
	
	/**
	 * Does nothing on an empty pad. After the removal, size equals the index of the vacated dot;
	 * going from 3 digits to 2 darkens dot 2.
	 */
	private void delPassword() {
		if ( mInputtedPassword.size() > 0 ) {
			mInputtedPassword.remove( mInputtedPassword.size() - 1 );
			mInputImage.get( mInputtedPassword.size() ).setImageResource( R.drawable.sa_icon_pw_off );
		}
	}
	
	@Override
	public void onBackPressed() {
		// Replaces the default back action, so back never closes the pad.
		delPassword();
	}
	
	/**
	 * On a mismatch the digits are cleared right after the alert appears, so the user retypes
	 * after closing it. FAIL is sent only from the alert's OK when the count reaches exactly 3;
	 * three wrong entries end the pad on the third OK.
	 */
	private void checkPW() {
		
		String inputted = "";
		for ( int i = 0; i < 4; i++ ) {
			inputted += mInputtedPassword.get( i );
		}
		
		// Plain string comparison of the four-digit entry with the stored lock value.
		if ( mCurrentPassword.equals( inputted ) ) {
			mAttemptCnt = 0;
			setResult( SUCCESS );
			finish();
		}
		else {
			mAttemptCnt++;
			
			String title = getString( R.string.alert );
			String description = getString( R.string.the_password_is_incorrect ).concat( " (" )
					.concat( String.valueOf( mAttemptCnt ).concat( ")" ) );
			
			new MDialogAlert( this ).setTitle( title ).setDescription( description )
					.setOnClickOk( new MDialogAlert.IMDialogAlertListener() {
						@Override
						public void onClickOk() {
							if ( mAttemptCnt == 3 ) {
								mAttemptCnt = 0;
								setResult( FAIL );
								finish();
							}
						}
					} ).show();
			
			delPassword();
			delPassword();
			delPassword();
			delPassword();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onClick( View v ) {
		int id = v.getId();
		
		if ( id == R.id.setting_lock_0 ) {
			inputPassword( "0" );
		}
		else if ( id == R.id.setting_lock_1 ) {
			inputPassword( "1" );
		}
		else if ( id == R.id.setting_lock_2 ) {
			inputPassword( "2" );
		}
		else if ( id == R.id.setting_lock_3 ) {
			inputPassword( "3" );
		}
		else if ( id == R.id.setting_lock_4 ) {
			inputPassword( "4" );
		}
		else if ( id == R.id.setting_lock_5 ) {
			inputPassword( "5" );
		}
		else if ( id == R.id.setting_lock_6 ) {
			inputPassword( "6" );
		}
		else if ( id == R.id.setting_lock_7 ) {
			inputPassword( "7" );
		}
		else if ( id == R.id.setting_lock_8 ) {
			inputPassword( "8" );
		}
		else if ( id == R.id.setting_lock_9 ) {
			inputPassword( "9" );
		}
		else if ( id == R.id.setting_lock_cancel ) {
			// Cancel always works in MODE_SET. In MODE_CHECK it works only when CANCEL was true;
			// otherwise the tap is ignored.
			if ( mMode != MODE_CHECK ) {
				setResult( FAIL );
				finish();
			}
			else if ( mMode == MODE_CHECK && mCancelable == true ) {
				setResult( FAIL );
				finish();
			}
			
		}
		else if ( id == R.id.setting_lock_del ) {
			delPassword();
		}
		
	}
	
	@Override
	public void onCheckedChanged( CompoundButton buttonView, boolean isChecked ) {
		int id = buttonView.getId();
		
		if ( id == R.id.setting_lock_pw_on ) {
			
			// Switching off stores an empty lock; switching on changes nothing here.
			if ( !isChecked ) {
				app().prefs().put( "lock_password", "" );
			}
		}
	}
	
}
