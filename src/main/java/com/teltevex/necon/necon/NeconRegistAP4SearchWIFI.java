/*
 * Runs one step of registering a device onto a home Wi-Fi network. It lists nearby 2.4 GHz
 * networks, and the user picks one (or enters one by hand) and types its password. The phone then
 * joins the device's hotspot, opens a socket to the hotspot's host IP, sends the chosen network's
 * credentials, and after a "00" reply joins that network and moves to the next step. Four
 * broadcast receivers pass control along in a fixed order, each one unregistering itself and
 * registering the next. The mAP* fields set by the dialogs carry the choice through that chain,
 * and NeconConnectHandler keeps retrying the hotspot join until mHotspotReceiver takes over.
 */
package com.teltevex.necon.necon;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.teltevex.necon.AbstractFragment;
import com.teltevex.necon.R;
import com.teltevex.necon.main.MainNecon;
import com.teltevex.necon.util.MLog;
import com.teltevex.necon.util.Utils;
import com.teltevex.necon.views.MDialogAddNetwork;
import com.teltevex.necon.views.MDialogEditText;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * The host activity must be a NeconRegistAP0Activity, because back, exit, the hotspot scan result
 * and every step change cast getActivity() to it.
 */
public class NeconRegistAP4SearchWIFI extends AbstractFragment implements View.OnClickListener{
	//한대를 10번
	//연결대기를 15번
	private final int NECON_SOCKET_CONNECT_COUNT = 15;
	/**
	 * Limit on hotspot join attempts; connectNeconWIFI counts before testing, so its 11th call
	 * gives up after 10 tries.
	 */
	private final int NECON_WIFI_CONNECT_COUNT = 10;
	private final int NECON_PORT = 7001;
	/**
	 * Passphrase passed to connectSelectWifi when joining the device hotspot.
	 */
	private final String NECON_PASSWORD = "12345678";
	
	private WIFIAdapter mAdapter;
	private ListView mListView;
	private NeconConnectHandler mNeconConnectHandler;
	/**
	 * Strongest signal first, with hidden SSIDs, device hotspots and non-2.4 GHz entries removed;
	 * the adapter shows these plus one trailing add-network row.
	 */
	private ArrayList<ScanResult> mScanResults;
	/**
	 * Chosen network, written by either dialog just before connectNecon; mSocketReceiver sends it
	 * to the device, mDeviceReplyReceiver joins it and mChosenApReceiver matches the joined SSID
	 * against mAPSSID.
	 */
	private String mAPSSID;
	private String mAPPassword;
	private String mAPCapabilities;
	/**
	 * Both counters are reset only when the fragment becomes visible, so a second connectNecon
	 * during the same visit keeps counting from the earlier attempts.
	 */
	private int mNeconWiFiConnectCount;
	private int mNeconSocketConnectCount;
	/**
	 * Copied from MainNecon.SETUP_NECON_MODEL in onCreateView; the value 3 adds the hub progress
	 * message after the normal one.
	 */
	int setup_necon_model;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAdapter = new WIFIAdapter();
		mScanResults = new ArrayList<ScanResult>();
		// The handler holds the fragment only weakly, so a queued retry does not keep it
		// reachable, and the retry is skipped once the fragment is collected.
		mNeconConnectHandler = new NeconConnectHandler(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.necon_regist_ap_4_search_wifi, container,false);
		
		setup_necon_model = MainNecon.SETUP_NECON_MODEL;
		
		
		mListView = (ListView) view.findViewById(R.id.necon_regist_ap_4_list);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View arg1, final int position, long arg3) {
				//add network 
				if(mScanResults.size() == position)
				{
					String title = getString(R.string.add_network);
					new MDialogAddNetwork(getActivity()).setTitle(title).setOnAddNetworkOk(new MDialogAddNetwork.IMDialogAddNetworkListener() {
						@Override
						public void onAddNetworkOk(String ssid, String capabilities, String password) {
							mAPSSID = ssid;
							mAPCapabilities = capabilities;
							mAPPassword = password;
							connectNecon();
						}
					}).show();
				}
				else
				{
					String ssid = mScanResults.get(position).SSID;
					String message = getString(R.string.input_wifi_password);
					
					new MDialogEditText(getActivity()).setTitle(ssid).setDescription(message).setOnClickOk(new MDialogEditText.IMDialogEditTextListener() {
						@Override
						public void onClickOk(String password) {
							mAPSSID = mScanResults.get(position).SSID;
							mAPCapabilities = mScanResults.get(position).capabilities;
							mAPPassword = password;
							connectNecon();
						}
					}).show();
				}
			}
		});
		
		view.findViewById(R.id.necon_regist_ap_4_back).setOnClickListener(this);
		view.findViewById(R.id.necon_regist_ap_4_exit).setOnClickListener(this);

		// Created here rather than in onCreate, which is why onDestroy checks it for null.
		mTimeOutHandler = new Handler();

		return view;
	}

	@Override
	public void onDestroy() {
		// Drops a queued retry so connectNeconWIFI cannot run after the fragment is destroyed.
		mNeconConnectHandler.removeMessages(0);
		if (mTimeOutHandler != null) mTimeOutHandler.removeCallbacks(mTimeOutRunnable);
		super.onDestroy();
	}
	
	/**
	 * Rebuilds mScanResults by insertion sort on level, descending: levels -60, -40, -80 become
	 * [-60], then [-40, -60] because -60 < -40 inserts at index 0, then -80 is appended at the
	 * last index. An equal level goes after the existing entry because the test is strict.
	 */
	public void getWIFIScanResult() throws Exception
	{
		mScanResults.clear();
		ArrayList<ScanResult> mTempResults = app().wifi().getScanResult();
		// Seeds the sorted list; an empty scan list makes get(0) throw, and setUserVisibleHint
		// catches and prints that.
		mScanResults.add(mTempResults.get(0));
		
		for(int i=1; i<mTempResults.size(); i++)
		{
			ScanResult checkScanResult = mTempResults.get(i);
            int checkSignal = checkScanResult.level;
            int size = mScanResults.size();
            for(int j = 0; j < size; j++)
            {
                if(mScanResults.get(j).level < checkSignal){
                	mScanResults.add( j, checkScanResult );
                    break;
                }
                else if( j == size -1)
                	mScanResults.add( checkScanResult );
            }
		}
		
		//ssid가 필요없는넘은 다 삭제 
		for(int i=0; i<mScanResults.size(); )
		{
			ScanResult checkScanResult = mScanResults.get(i);
			String resultSSID = checkScanResult.SSID.toString();
			boolean deleteSSID;
			// Empty SSIDs and the device hotspots themselves are never offered as targets.
			if( resultSSID.isEmpty() || resultSSID.contains(this.getString(R.string.necon_ssid_prefix)) || resultSSID.contains(this.getString(R.string.necon_ssid_prefix_haan)) )
			{
				deleteSSID = true;
			}
			else
			{
				//2.4GHz 대역(2300~2600MHz)만 남긴다
				deleteSSID = checkScanResult.frequency > 2600 || checkScanResult.frequency < 2300;
			}
			if( deleteSSID )
				mScanResults.remove(i);
			else
				i++;
		}
		mAdapter.notifyDataSetChanged();
	}

	
	
	@Override
	public void onClick(View v) 
	{
		int id = v.getId();

        if(id == R.id.necon_regist_ap_4_back)
		{
			((NeconRegistAP0Activity)getActivity()).setPrevStep();
		}
		else if(id == R.id.necon_regist_ap_4_exit)
		{
			((NeconRegistAP0Activity)getActivity()).cancelStep();
		}
	}
	
	/**
	 * Starts the chain: mHotspotReceiver waits for the device hotspot, mSocketReceiver for the
	 * socket, mDeviceReplyReceiver for the device reply, mChosenApReceiver for the chosen AP. Each
	 * receiver unregisters itself before registering the next.
	 */
	private void connectNecon(){
		
		// Registered before the first join attempt, so the connectivity broadcast that the join
		// produces reaches mHotspotReceiver.
		registMyReceiver(mHotspotReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		ScanResult neconAP = ((NeconRegistAP0Activity)getActivity()).getNeconAP();
		//ssid로 핫스팟 설정된것들 삭제
		app().wifi().removeSpecificWifi(neconAP.SSID);

		MLog.d("연결 스타트 : " + neconAP.SSID, neconAP.capabilities);

		// Clearing what 0 first keeps a single retry chain; the empty message runs
		// connectNeconWIFI at once through handleMessage.
		mNeconConnectHandler.removeMessages(0);
		mNeconConnectHandler.sendEmptyMessage(0);
	}
	
	private BroadcastReceiver mHotspotReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only a CONNECTED state is handled; disconnects and other states are ignored.
			if(intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)){
				NetworkInfo ni = (NetworkInfo)intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
				if (ni != null && ni.getState() == NetworkInfo.State.CONNECTED) {
					String ssid = getWiFiSSID(context);
					MLog.d("ssid:" + ssid);
					
					//네콘과 와이파이로 연결되면
					try{
						// The SSID from WifiInfo can be wrapped in quotes, so prefixes are matched
						// with contains rather than equals.
						if(ssid.contains(getString(R.string.necon_ssid_prefix)) || ssid.contains(getString(R.string.necon_ssid_prefix_haan)))
						{

							Thread.sleep(200);
							// Cancels the pending 6-second retry from connectNeconWIFI, since the
							// hotspot is now joined.
							mNeconConnectHandler.removeMessages(0);
							
							MLog.i("1. 네콘 AP 접속 완료 SSID:"+ssid);
							unRegistMyReceiver(mHotspotReceiver);
							
							registMyReceiver(mSocketReceiver, new IntentFilter("com.teltevex.necon.ACTION_CONNECTED"));
							// The outcome arrives later as ACTION_CONNECTED with a CONNECT_RESULT
							// extra, handled by mSocketReceiver.
							app().connectNecon(app().wifi().getHostIP(), NECON_PORT);
							
							app().showProgressDialog(getActivity(), R.string.connecting_with_the_necon, true);
							if(setup_necon_model ==3)
							{
								app().showProgressDialog(getActivity(), R.string.connecting_with_the_necon_hub, true);
							}
						}
						
					}catch(Exception e){}
				}
			}
		}
	};
	
	private BroadcastReceiver mSocketReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("com.teltevex.necon.ACTION_CONNECTED")){
				app().dismissDialog();
				Bundle bundle = intent.getExtras();
				// Bundle.getBoolean returns false when the extra is absent, so a missing result
				// counts as a failure.
				boolean result = bundle.getBoolean("CONNECT_RESULT");
				
				if(result){ //TRUE/FALSE
					MLog.i("2. 네콘 소켓 연결 성공 SSID PW전달");
					unRegistMyReceiver(mSocketReceiver);
					registMyReceiver(mDeviceReplyReceiver, new IntentFilter("com.teltevex.necon.ACTION_WIFI_CONNECT"));
					
					String neconCode = getString(R.string.buyer_code);
					// The buyer code resource is converted with Utils.decToHex and then sent with
					// the chosen SSID and password in the wifiConnect message.
					neconCode = Utils.decToHex(neconCode);
					MLog.i("hex buyer Code : " + neconCode);
					
					//소켓 연결이 끝나면 AP정보를 전달한다.
					app().send(app().neconJNI().wifiConnect(mAPSSID , mAPPassword, mUID, neconCode));
					// 2초 타임아웃
					mTimeOutHandler.postDelayed(mTimeOutRunnable, 2000);
				}else{
					MLog.i("2. 네콘 소켓 연결 실패");
					String ssid = getWiFiSSID(context);
					MLog.d("ssid:" + ssid);
					// The old value is compared before increment: failures 1 to 16 see 0 to 15 and
					// retry, and the 17th sees 16 and goes back a step.
					if( mNeconSocketConnectCount++ > NECON_SOCKET_CONNECT_COUNT)
					{
						app().showToast(getActivity(), R.string.connect_fail);
						unRegistMyReceiver(mSocketReceiver);
						((NeconRegistAP0Activity)getActivity()).setPrevStep();
					}
					else if(!ssid.contains(getString(R.string.necon_ssid_prefix)) && !ssid.contains(getString(R.string.necon_ssid_prefix_haan)))
					{
						// The phone has left the hotspot, so the join loop restarts;
						// mNeconWiFiConnectCount is not reset, so earlier join attempts still
						// count toward its limit.
						MLog.i("2-1. 만약 네콘이 아니면 다시 네콘 WIFI 연결");
						unRegistMyReceiver(mSocketReceiver);
						registMyReceiver(mHotspotReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
						mNeconConnectHandler.removeMessages(0);
						mNeconConnectHandler.sendEmptyMessage(0);
					}
					else
					{
						// Still on the hotspot, so mSocketReceiver stays registered and the socket
						// is retried after a 500 ms pause.
						MLog.i("2-2. 연결 재시도 "+mNeconSocketConnectCount);
						try{
							app().showProgressDialog(getActivity(), R.string.connecting_with_the_necon, true);
							if(setup_necon_model ==3)
							{
								app().showProgressDialog(getActivity(), R.string.connecting_with_the_necon_hub, true);
							}
							Thread.sleep(500);
						}catch(Exception e){}
						app().connectNecon(app().wifi().getHostIP(), NECON_PORT);
					}
				}
			}
		}
	};
	
	private BroadcastReceiver mDeviceReplyReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("com.teltevex.necon.ACTION_WIFI_CONNECT"))
			{
				// A reply arrived, so the 2-second fallback is cancelled; the socket is closed
				// whatever the code.
				mTimeOutHandler.removeCallbacks(mTimeOutRunnable);
				app().disconnectNecon();
				
				Bundle bundle = intent.getExtras();
				String result = bundle.getString("WIFI_CONNECT");
				MLog.i("4. SET WIFI CONNECT RESULT : " + result);
				
				
				// "00" is success; other codes leave mDeviceReplyReceiver registered, resend
				// nothing and only show an alert.
				if(result.equals("00"))
				{
					unRegistMyReceiver(mDeviceReplyReceiver);
					// Registered before connectSelectWifi, so the connect event for the chosen
					// network is not missed.
					registMyReceiver(mChosenApReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
					//AP접속
					app().wifi().connectSelectWifi(mAPSSID, mAPCapabilities, mAPPassword);
					
					//네콘 핫스팟 설정값 제거
					app().wifi().removeSpecificWifi(getString(R.string.necon_ssid_prefix));
					// Saved hotspot networks are removed by both prefixes so the phone does not
					// rejoin the device afterwards.
					app().wifi().removeSpecificWifi(getString(R.string.necon_ssid_prefix_haan));
				}
				else{
					// "07" gets the pairing-mismatch message; any other code is shown raw in the
					// alert.
					if(result.equals("07")){
						app().showAlert(getActivity(), R.string.alert, R.string.sensor_pairing_miss_match);
					}else{
						MLog.e("ERROR:" + result);
						app().showAlert(getActivity(), R.string.alert, "ERROR_CODE : (" + result+")");
					}
				}
			}
		}
	};
	
	
	private BroadcastReceiver mChosenApReceiver = new BroadcastReceiver() {
		//wifi끊어졌다는 연결되었다가 현재는 연결된 상태
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)){
				NetworkInfo ni = (NetworkInfo)intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
				if (ni != null && ni.getState() == NetworkInfo.State.CONNECTED) {
					String ssid = getWiFiSSID(context);
					// Waits for a later connectivity broadcast until the chosen AP is the one joined.
					if(ssid == null || !ssid.contains(mAPSSID))
					{
						return;
					}
					// Last link in the chain; unregistered directly rather than through
					// unRegistMyReceiver.
					getActivity().unregisterReceiver(mChosenApReceiver);
					MLog.i("5. AP에 성공적으로 접속 완료");
					((NeconRegistAP0Activity)getActivity()).setNextStep();
				}
			}
		}
	};
	
	/**
	 * Every message uses what 0; any message delivered runs one hotspot join attempt.
	 */
	private static class NeconConnectHandler extends Handler{
		
		private final WeakReference<NeconRegistAP4SearchWIFI> mSelf;
		
		public NeconConnectHandler(NeconRegistAP4SearchWIFI self){
			mSelf = new WeakReference<NeconRegistAP4SearchWIFI>(self);
		}
		@Override
		public void handleMessage(Message msg){
			NeconRegistAP4SearchWIFI self = mSelf.get();
			
			if(self != null){
				MLog.i("Timeout Retry");
				self.connectNeconWIFI();
			}
		}
	}
	
	private void connectNeconWIFI(){
		// Counted before the limit test: calls 1 to 10 proceed, and call 11 makes the count exceed
		// 10 and gives up.
		mNeconWiFiConnectCount++;
		app().dismissDialog();
		
		if(NECON_WIFI_CONNECT_COUNT < mNeconWiFiConnectCount ){
			app().showToast(getActivity(), R.string.connect_fail);
			unRegistMyReceiver(mHotspotReceiver);
			try {
				((NeconRegistAP0Activity)getActivity()).setPrevStep();
			} catch (Exception e) {
			}
			
			return;
		}
		
		
		// If the phone is already on a hotspot, the socket step starts at once, as in
		// mHotspotReceiver, without waiting for a broadcast.
		if(app().wifi().isWIFIConnected()){
			String ssid = getWiFiSSID(getActivity());
			if(ssid.contains(getString(R.string.necon_ssid_prefix)) || ssid.contains(getString(R.string.necon_ssid_prefix_haan))){
				MLog.i("1. 네콘 AP 접속 완료 SSID:"+ssid);
				unRegistMyReceiver(mHotspotReceiver);
				
				registMyReceiver(mSocketReceiver, new IntentFilter("com.teltevex.necon.ACTION_CONNECTED"));
				app().connectNecon(app().wifi().getHostIP(), NECON_PORT);
				
				app().showProgressDialog(getActivity(), R.string.connecting_with_the_necon, true);
				if(setup_necon_model ==3)
				{
					app().showProgressDialog(getActivity(), R.string.connecting_with_the_necon_hub, true);
				}
				
				return;
			}
		}
		
		//네콘과 WIFI 연결이 아직없으면
		app().wifi().connectSelectWifi(((NeconRegistAP0Activity)getActivity()).getNeconAP(), NECON_PASSWORD);
		//진행률 UI
		mNeconConnectHandler.removeMessages(0);
		// Schedules the next attempt; mHotspotReceiver cancels it once the hotspot connects.
		mNeconConnectHandler.sendEmptyMessageDelayed(0, 6000);
		// The progress dialog is shown after the retry is queued; the next attempt first dismisses
		// it.
		app().showProgressDialog(getActivity(), R.string.connecting_with_the_necon, true);
		if(setup_necon_model ==3)
		{
			app().showProgressDialog(getActivity(), R.string.connecting_with_the_necon_hub, true);
		}
	}
	
	
	
	
	
	/**
	 * Renders mScanResults plus a final add-network row; getItem returns a ScanResult for list
	 * rows and a String for the last one.
	 */
	public class WIFIAdapter extends BaseAdapter
	{
		private LayoutInflater mInflater;
		
		private class ViewHolder
		{
			TextView title;
			TextView text;
		}
		
		public WIFIAdapter() {
			mInflater = LayoutInflater.from(getActivity());
		}
		
		@Override
		public int getCount() {
			// One extra row for the add-network dialog entry.
			return mScanResults.size()+1; //add 다이얼로그 추가
		}

		@Override
		public Object getItem(int position) {
			
			//마지막은 엑스트라
			if(position == getCount()-1)
				return getString(R.string.add_network);
			else
				return mScanResults.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			
			if(convertView == null){
				convertView = mInflater.inflate(R.layout.necon_regist_ap_3_select_wifi_row, parent, false);
				holder = new ViewHolder();
				holder.title = (TextView) convertView.findViewById(R.id.necon_regist_manual_4_select_wifi_title);
				holder.text = (TextView) convertView.findViewById(R.id.necon_regist_manual_4_select_wifi_text);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			
			ScanResult data;
			try {
				// For the last row the cast to ScanResult throws, and the catch fills the row with
				// the add-network title and description instead.
				data = (ScanResult)getItem(position);
			} catch (Exception e) {
				try {
					holder.title.setText((String) getItem(position));
					holder.text.setText(getString(R.string.add_network_desc));
				} catch (Exception e2) {
				}
				
				return convertView;
			}
			
			String ssid = data.SSID.toString();
            String capabilities = data.capabilities;
            
            //신호 세기
            int level = data.level;
            // Maps dBm to percent with clamping: -100 or lower is 0, -50 or higher is 100, and -70
            // gives (100 - 70) * 2 = 40.
            int percentage = 0;
            if(level <= -100 )
            	percentage = 0;
            else if(level >= -50)
            	percentage = 100;
            else
            	percentage = (100 + level) * 2;
            String strPercentage = " (" + percentage + "%)";
    		
    		holder.title.setText(ssid+strPercentage);
    		holder.text.setText(capabilities); 
    		
			return convertView;
		}
	}
	
	/**
	 * Returns WifiInfo.getSSID, which can be wrapped in quotes; callers therefore test with
	 * contains.
	 */
	public String getWiFiSSID(Context c) {
		WifiManager wifiManager = (WifiManager) c.getSystemService(Context.WIFI_SERVICE);
		return wifiManager.getConnectionInfo().getSSID();
	}
	
	/**
	 * Calls the superclass before acting so the fragment state is updated first.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Only acts when the fragment is shown. Hiding it drops every receiver and pending retry so
		// no step runs in the background; showing it rescans and resets both retry counters.
		if (isVisible()) {
     		if(!isVisibleToUser){
     			unRegistMyReceiver(mHotspotReceiver);
     			unRegistMyReceiver(mSocketReceiver);
     			unRegistMyReceiver(mDeviceReplyReceiver);
     			unRegistMyReceiver(mChosenApReceiver);
     			mNeconConnectHandler.removeMessages(0);
     			mTimeOutHandler.removeCallbacks(mTimeOutRunnable);
     			app().dismissDialog();
    			}else{
    				
    				try {
    					getWIFIScanResult();
					} catch (Exception e) {
						e.printStackTrace();
					}
    				mNeconSocketConnectCount = 0;
    				mNeconWiFiConnectCount = 0;
    				
    			}
     		}
	}
	
	/**
	 * Exceptions from unregistering are swallowed, so callers may drop receivers that are not
	 * registered, as setUserVisibleHint does for all four.
	 */
	private void unRegistMyReceiver(BroadcastReceiver receiver){
    	try{
    		getActivity().unregisterReceiver(receiver);
    	}catch(Exception e){}
    }
    
    /**
     * From Android 13 the receiver is registered as not exported; system connectivity broadcasts
     * and this app's own package-targeted broadcasts still reach it.
     */
    private void registMyReceiver(BroadcastReceiver receiver, IntentFilter filter){
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
    		getActivity().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
    	} else {
    		getActivity().registerReceiver(receiver, filter);
    	}
    }
    
    /**
     * Holds the 2-second reply fallback; created in onCreateView and cleared in onDestroy, on hide
     * and when a reply arrives.
     */
    private Handler mTimeOutHandler;
    //응답이 없으면 성공("00") 결과를 브로드캐스트한다
    private Runnable mTimeOutRunnable = new Runnable() {
		
		@Override
		public void run() {
			// The package is set so the broadcast stays inside the app and reaches the
			// not-exported mDeviceReplyReceiver, which then takes its "00" branch 2 s after the
			// credentials were sent.
			Intent intent = new Intent("com.teltevex.necon.ACTION_WIFI_CONNECT");
			intent.putExtra("WIFI_CONNECT", "00");
			intent.setPackage(getActivity().getPackageName());
			getActivity().sendBroadcast(intent);
		}
	};

}
