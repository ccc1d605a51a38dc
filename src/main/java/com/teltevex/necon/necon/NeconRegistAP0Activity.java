/*
 * Runs the station registration wizard as seven fragments in a pager that cannot be swiped. Steps
 * change only when a fragment calls setNextStep, setPrevStep or setLastStep. The fragments share
 * the station ID, the chosen access point and an install result code by storing them on this
 * activity. On start the activity keeps the screen on, asks the app's Wi-Fi helper to enable Wi-Fi
 * and clears ApplicationClass.sAutoConnectNecon, which onDestroy sets back to true. The wizard
 * ends through cancelStep or completeStep, which set the result for the caller and finish.
 */
package com.teltevex.necon.necon;

import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.TextView;

import com.teltevex.necon.AbstractActivity;
import com.teltevex.necon.ApplicationClass;
import com.teltevex.necon.R;
import com.teltevex.necon.main.MainNecon;
import com.teltevex.necon.views.ViewPagerHoldDelay;
import com.viewpagerindicator.LinePageIndicator;

import java.util.List;
import java.util.Vector;

public class NeconRegistAP0Activity extends AbstractActivity {

	/**
	 * Outcome codes that fragments store through setInstallResult. They are plain ints, and any
	 * other int is accepted too.
	 */
	public static final int INSTALL_RESULT_AP_CONNECT_FAIL = 1;
	public static final int INSTALL_RESULT_UPNP = 2;
	public static final int INSTALL_RESULT_SERVER_CONNECT_FAIL = 3;
	public static final int INSTALL_RESULT_REGISTERED = 4;
	public static final int INSTALL_RESULT_LOCAL = 5;
	public static final int INSTALL_RESULT_SUCCESS = 6;
	
	private List<Fragment> mFragments;
	private FragmentAdapter mAdapter;
	private ViewPagerHoldDelay mPager;
	private LinePageIndicator mIndicator;
	/**
	 * Index into mFragments of the page shown. Each navigation method updates it and then moves
	 * mPager to it.
	 */
	private int mCurrentStep;
	private String mNeconStationID;
	private ScanResult mNeconAP;
	private int mInstallResult;
	
	TextView station_text;
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.teltevex.necon.AbstractActivity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Action bar 설정
		if (app().getProduct().equals("PRODUCT_HAANIOT")) {
			// Only the one product value tested above gets the station title and icon. Every other
			// value gets the product-select title and a transparent icon.
			getActionBar().setTitle(getString(R.string.add_new_necon_station));
			getActionBar().setDisplayHomeAsUpEnabled(true);
			getActionBar().setIcon(R.drawable.gnb_icon_station_on);
		} else {
			getActionBar().setTitle(getString(R.string.add_new_necon_product_select));
			getActionBar().setDisplayHomeAsUpEnabled(true);
			getActionBar().setIcon(R.color.transparent);
		}

		setContentView(R.layout.necon_regist_activity);
		
		// Turns Wi-Fi on before the later steps that search for access points.
		app().wifi().setEnableWIFI();
		
		mFragments = new Vector<Fragment>();
		
		// The order of this list is the step order: the reset page is index 0 and the finish page
		// is index 6, the index setLastStep jumps to.
		mFragments.add(Fragment.instantiate(this, NeconRegistAP1Reset.class.getName()));
		mFragments.add(Fragment.instantiate(this, NeconRegistAP2isBlue.class.getName()));
		mFragments.add(Fragment.instantiate(this, NeconRegistAP3SearchNecon.class.getName()));
		mFragments.add(Fragment.instantiate(this, NeconRegistAP4SearchWIFI.class.getName()));
		mFragments.add(Fragment.instantiate(this, NeconRegistAP5Connecting.class.getName()));
		mFragments.add(Fragment.instantiate(this, NeconRegistAP6ChoiceError.class.getName()));
		mFragments.add(Fragment.instantiate(this, NeconRegistAP7Finish.class.getName()));
		
		mAdapter = new FragmentAdapter(getSupportFragmentManager());
		mPager = (ViewPagerHoldDelay) findViewById(R.id.necon_regist_auto_pager);
		// Disables swiping so the user cannot skip past a step's checks.
		mPager.setPageEnable(false);
		mPager.setAdapter(mAdapter);
		mIndicator = (LinePageIndicator) findViewById(R.id.necon_regist_auto_indicator);
		mIndicator.setViewPager(mPager);
		// Starts at index 1, the second fragment, not the reset page. One back press shows the
		// reset page, and a second back press cancels the wizard.
		mCurrentStep = 1;
		mPager.setCurrentItem(mCurrentStep);
		
		// Cleared for the life of this activity and restored in onDestroy.
		ApplicationClass.sAutoConnectNecon = false;
	}
	
	@Override
	protected void onDestroy() {
		ApplicationClass.sAutoConnectNecon = true;
		super.onDestroy();
	}
	
	/**
	 * @category set Next Step.<br>
	 */
	public void setNextStep() {
		// Clamped at the last index, 6. Calling it there keeps the step and reselects the same
		// page.
		if(mCurrentStep < mFragments.size() - 1) mCurrentStep++;
		mPager.setCurrentItem(mCurrentStep);
	}
	
	/**
	 * @category set Step Prev.<br>
	 */
	public void setPrevStep() {
		// Going back from index 0 cancels the whole registration with ADD_NECON_FAIL instead of
		// moving to -1.
		if(mCurrentStep == 0) cancelStep();
		else {
			mCurrentStep--;
			mPager.setCurrentItem(mCurrentStep);
		}
	}
	
	/**
	 * @category set Last Step.<br>
	 */
	public void setLastStep() {
		// Jumps straight to the finish page from any step, skipping the pages in between.
		mCurrentStep = mFragments.size() - 1;
		mPager.setCurrentItem(mCurrentStep);
	}
	

	/**
	 * @category getter & setter
	 */

	public String getNeconStationID() {
		return mNeconStationID;
	}
	public void setNeconStationID(String sid) {
		mNeconStationID = sid;
	}
	
	/**
	 * @category regist cancel.<br>
	 */
	public void cancelStep() {
		setResult(MainNecon.ADD_NECON_FAIL);
		finish();
	}

	/**
	 * @category regist finish.<br>
	 */
	public void completeStep() {
		setResult(MainNecon.ADD_NECON_SUCCESS);
		finish();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.app.FragmentActivity#onOptionsItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// The Up arrow cancels the wizard at any step, unlike the back key, which steps back
			// one page.
			cancelStep();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.teltevex.necon.AbstractActivity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
		// Walks one step back instead of closing the activity; super.onBackPressed is never
		// called.
		setPrevStep();
	}

	public class FragmentAdapter extends FragmentPagerAdapter {

		public FragmentAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Returns the prebuilt instances from mFragments, so a pager position and a list index
			// always refer to the same fragment.
			return mFragments.get(position);
		}

		@Override
		public int getCount() {
			return mFragments.size();
		}
	}
	
	public void setNeconAP(ScanResult AP) {
		mNeconAP = AP;
	}
	
	public ScanResult getNeconAP() {
		return mNeconAP;
	}
	
	public void setInstallResult(int res) {
		mInstallResult = res;
	}
	
	public int getInstallResult() {
		return mInstallResult;
	}
}
