/*
 * Shows a lite home screen of six buttons that each open a navigation drawer entry, and builds the
 * home options menu with an optional speech-recognition action. onCreateView inflates the layout
 * and then calls init, which registers an empty Wi-Fi listener and wires every button to this
 * fragment's onClick. onClick matches a button's text against the drawer item titles held by
 * MainActivity, so the fragment only works inside that activity. The options menu opens sensor
 * history, or starts, stops or opens speech recognition.
 */
package com.teltevex.necon.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.teltevex.necon.AbstractFragment;
import com.teltevex.necon.ApplicationClass;
import com.teltevex.necon.MainActivity;
import com.teltevex.necon.R;
import com.teltevex.necon.drawer.DrawerItem;
import com.teltevex.necon.sensor.SensorHistoryActivity;
import com.teltevex.necon.speechrecognition.STTActivity;
import com.teltevex.necon.speechrecognition.STTService;

import java.util.ArrayList;

public class MainHomeLite<wiFiListener> extends AbstractFragment implements View.OnClickListener {
	protected View mLayoutView;
	protected Button lite_btn_remocon;
	protected Button lite_btn_sensor;
	protected Button lite_btn_dvr;
	protected Button lite_btn_calendar; 
	protected Button lite_btn_camera;
	protected Button lite_btn_setting;
	
	/**
	 * The body is empty, so a not-connected report causes nothing on this screen.
	 */
	protected ApplicationClass.OnWiFiListener wiFiListener = new ApplicationClass.OnWiFiListener() {
        public void onWiFiNotConnect() {
        }
    };
	
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mLayoutView = inflater.inflate(R.layout.home_lite, container, false);
        // Only for this one product value is the action bar title replaced with a fixed string;
        // other products keep the activity's title.
        if (app().getProduct().equals("PRODUCT_HAANIOT")) {
        	getActivity().getActionBar().setTitle("예시 허브");
        }
        // init needs mLayoutView to be set first, since every findViewById call goes through it.
        init();
        
        return mLayoutView;
    }
    
    protected void init() {
        ApplicationClass.setOnWiFiListener(wiFiListener);

        lite_btn_remocon = (Button) mLayoutView.findViewById(R.id.lite_remocon);
        lite_btn_sensor = (Button) mLayoutView.findViewById(R.id.lite_sensor);
        lite_btn_dvr = (Button) mLayoutView.findViewById(R.id.lite_dvr);
        lite_btn_calendar = (Button) mLayoutView.findViewById(R.id.lite_calendar);
        lite_btn_camera = (Button) mLayoutView.findViewById(R.id.lite_ipcam);
        lite_btn_setting = (Button) mLayoutView.findViewById(R.id.lite_setting);
        
        // All six buttons share this fragment as their listener, so onClick tells them apart by
        // view id.
        lite_btn_remocon.setOnClickListener(this);
        lite_btn_sensor.setOnClickListener(this);
        lite_btn_dvr.setOnClickListener(this);
        lite_btn_calendar.setOnClickListener(this);
        lite_btn_camera.setOnClickListener(this);
        lite_btn_setting.setOnClickListener(this);
    }

    @Override
    public void onResume() {
    	super.onResume();
    }
    
    @Override
    public void onPause() {

    	super.onPause();
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		    case R.id.lite_remocon:
		    case R.id.lite_sensor:
		    case R.id.lite_dvr:
		    case R.id.lite_calendar:
		    case R.id.lite_ipcam:
		    case R.id.lite_setting:
		    	// Open the drawer entry whose title matches the button text
		    	Button btn = (Button) v;
		    	String title = btn.getText().toString();
		    	// id starts at 1 and stays 1 when no drawer title equals the button text, so an
		    	// unmatched button opens drawer index 1; the loop resets i to 0.
		    	int i = 1, id = 1;
		    	ArrayList<DrawerItem> items = ((MainActivity) getActivity()).getNavDrawerItems();
		    	for (i = 0; i < items.size(); i++) {
		    		// Matching uses the exact displayed text, not the view id. The id taken is the
		    		// item's getIndex(), which need not equal its position in the list.
		    		if (items.get(i).getTitle().equals(title)) {
		    			id = items.get(i).getIndex();
		    			break;
		    		}
		    	}
		    	((MainActivity) getActivity()).displayView(id);
		    	break;
		    default:
		    	break;
		}
	}
	
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The speech action is offered only when the UI language is Korean and either the debug
        // flag is set or the product is one of the listed values. Every other case inflates just
        // the home menu.
        if (getResources().getConfiguration().locale.getLanguage().equals("ko")) {
        	if (ApplicationClass.DEBUG || app().getProduct().equals("PRODUCT_TELTEVEX")
            		|| app().getProduct().equals("PRODUCT_A_MOBILE")
            		|| app().getProduct().equals("PRODUCT_SMARTLENTAL")
            		|| app().getProduct().equals("PRODUCT_HAANIOT")
            		|| (app().getProduct().equals("PRODUCT_WINGUARD") && ApplicationClass.DEBUG)) {
	            inflater.inflate(R.menu.menu_speechrecognition, menu);
	            
	            inflater.inflate(R.menu.menu_home, menu);
	                
	            MenuItem menuItem = menu.findItem(R.id.menu_speech_recognition);
	            // The speech item shows the menu_home layout as its action view.
	            MenuItemCompat.setActionView(menuItem, R.layout.menu_home);
            } else {
            	inflater.inflate(R.menu.menu_home, menu);
            }
        } else {
        	inflater.inflate(R.menu.menu_home, menu);
        }
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
        case R.id.menu_sensor_history:
            Intent i = new Intent(getActivity().getApplicationContext(), SensorHistoryActivity.class);
            i.putExtra("fromPopup", false);
            startActivity(i);
            break;
        case R.id.menu_speech_recognition:
        	// Auto speech mode: toggle the background recognition service
        	if (app().prefs().get(getActivity().getPackageName() + ".ACTION_AUTO_SPEECH", true)) {
        		Intent service = new Intent(getActivity(), STTService.class);
        		service.setAction(getActivity().getPackageName() + ".START_SERVICE");
        		
            	// The running state is looked up by the service's fully qualified class name, so
            	// this string must follow any rename or move of STTService.
            	if (!ApplicationClass.isRunning(getActivity(), "com.teltevex.necon.speechrecognition.STTService"))
                {
	            	if (app().wifi().isOnline()) {
	            		service.putExtra("ACTION_SERVICE_START", true);
	            		getActivity().startService(service);
	            	} else {
	                    app().showToast(getActivity(), getString(R.string.connect_fail));
	                }
	            } else {
	            	getActivity().stopService(service);
	            }
        	} else {
	        	// Otherwise open the recognition screen
	        	Intent intent = new Intent(getActivity().getApplicationContext(), STTActivity.class);
	        	startActivityForResult(intent, STTActivity.REQ_CODE_STT);
        	}
            break;
        }

        // Every selection, handled here or not, still returns the superclass result.
        return super.onOptionsItemSelected(item);
    }

}
