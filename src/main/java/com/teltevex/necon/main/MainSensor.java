/*
 * Shows the list of paired sensors and runs two flows for adding a device: guided pairing for
 * ordinary sensors, and Wi-Fi set-up for a smart plug. updateSensorView rebuilds the content
 * inside the saved container. SensorAdapter then picks a row layout for each sensor type and opens
 * that type's settings activity on a click. In the plug flow, WifiReceiver scans and ScanEnd hands
 * the result to the WifiView handler, which fills spinners. The router SSID and password are
 * stored in prefs, NeconSocketManager connects to port 7001, and a packet from neconJNI is sent
 * two seconds later. A status-0 reply in onDataReceived starts a NetworkAsynktask that ends in the
 * install-complete popup. The flags isScanComplete, isSmartPlugScan, isSocketConnected and
 * plugguideStep are shared by these callbacks and decide which branch runs.
 */
package com.teltevex.necon.main;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.constraint.ConstraintLayout;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.teltevex.necon.R;
import com.teltevex.necon.conn.NeconSocketManager;
import com.teltevex.necon.remocon.RemoconSensor;
import com.teltevex.necon.sensor.IWifiReceiver;
import com.teltevex.necon.sensor.Sensor;
import com.teltevex.necon.sensor.SensorListItemAbstract;
import com.teltevex.necon.sensor.SensorPairingGuideResource;
import com.teltevex.necon.sensor.SensorSettingAbstract;
import com.teltevex.necon.sensor.SensorSettingCherishDoorLock;
import com.teltevex.necon.sensor.SensorSettingDefault;
import com.teltevex.necon.sensor.SensorSettingDoor;
import com.teltevex.necon.sensor.SensorSettingGasCircuitBreakerActivity;
import com.teltevex.necon.sensor.SensorSettingLightSwitch;
import com.teltevex.necon.sensor.SensorSettingMotion;
import com.teltevex.necon.sensor.SensorSettingSmartDoorActivity;
import com.teltevex.necon.sensor.SensorSettingSmartPlugActivity;
import com.teltevex.necon.sensor.SensorSettingSompyBlindActivity;
import com.teltevex.necon.sensor.SensorSettingSompyCurtainActivity;
import com.teltevex.necon.sensor.SensorSettingTempActivity;
import com.teltevex.necon.sensor.WifiData;
import com.teltevex.necon.sensor.WifiReceiver;
import com.teltevex.necon.sensor.mqtt.INetworkAsynktask;
import com.teltevex.necon.sensor.mqtt.NetworkAsynktask;
import com.teltevex.necon.util.MLog;
import com.teltevex.necon.util.Utils;
import com.teltevex.necon.views.LockableScrollView;
import com.teltevex.necon.views.MDialogEditText;
import com.teltevex.necon.views.MDialogGridbutton;
import com.teltevex.necon.views.MDialogList;
import com.teltevex.necon.views.MDialogListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Sensor list screen.
 */
public class MainSensor extends RemoconSensor implements
		SensorPairingGuideResource, NeconSocketManager.ConnectionListener, IWifiReceiver {
	/**
	 * Adapter for the sensor grid. It is created once in onCreate and attached again each time
	 * updateSensorView inflates a new grid.
	 */
	private SensorAdapter mAdapter;
	private GridView mListView;

	/**
	 * Created in onCreate with this fragment as its ConnectionListener, so connection changes and
	 * replies arrive in onConnected and onDataReceived.
	 */
	private NeconSocketManager mNeconSocketManager;
	/**
	 * Container passed to onCreateView. Screen content and the Wi-Fi overlay are added to it
	 * directly. onDestroy recycles it and sets it to null.
	 */
	private ViewGroup mContainer;

	/**
	 * Each popup field holds the last window of its kind, so other handlers can dismiss it. It is
	 * replaced every time its show method runs.
	 */
	private PopupWindow mGuidePtzPopupWindow;
	private PopupWindow mSelectSensorPtzPopupWindow;
	private PopupWindow mInstallCompletePopup;
	private PopupWindow mRoutePopupWindow;
	private PopupWindow mPlugPopupWindow;

	/**
	 * The two plug spinners are bound in PlugPopup and filled by WifiView after a plug scan.
	 * router is bound in WifiListPopup.
	 */
	private Spinner mRouterSmartplug;
	private Spinner mRouterSmartPlugWifi;
	private Spinner router;

	/**
	 * Sensor kind chosen in SelectSensorPopup. GuidePopup uses it to index GuideTitle and
	 * GuideGroup, and the value 4 selects the plug branch in both popups.
	 */
	private int ClickedIndex;

	/**
	 * Created in onCreate with this fragment as its IWifiReceiver, so scan results come back
	 * through ScanEnd.
	 */
	private WifiReceiver wr;
	/**
	 * Bound to the looper of the thread that constructs the fragment. Every caller posts the
	 * packet here with a 2000 ms delay instead of sending it inline.
	 */
	private Handler SendDataHndler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// msg.obj must be the byte array built by easySaveMakeData, or this cast throws.
			mNeconSocketManager.send((byte[])msg.obj);
			return false;
		}
	});

	/**
	 * Volatile because onConnected writes it and the polling loop in connectPlugSocket reads it,
	 * possibly on different threads.
	 */
	private volatile boolean isSocketConnected = false;

	/**
	 * Makes ScanEnd forward only the first result of a scan. It is reset to false before a new
	 * scan in SelectSensorPopup and at plug step 1.
	 */
	private boolean isScanComplete = false;
	/**
	 * Read only in onResume. When it is true, the plug popup is closed and the current Wi-Fi is
	 * checked, then the flag is cleared.
	 */
	private boolean isCombackFromWifiList = false;
	/**
	 * Set at plug step 1 so that WifiView fills the two plug spinners instead of opening the
	 * router list popup. It is cleared as soon as it is consumed.
	 */
	private boolean isSmartPlugScan = false;

	/**
	 * Full-screen overlay from AddwifiListLayout. Its tag lets smartPlug add it only once. It
	 * starts GONE and ShowLoading makes it visible.
	 */
	private ConstraintLayout wifiListLayout;
	private Button sensorAddButton;

	/**
	 * Plug guide page state: 0 is the first page, 2 means the scan has started and the next
	 * confirm sends. The two plug buttons read and rewrite it.
	 */
	public int plugguideStep = 0;
	public Button btnSmartPlugCancel;
	public Button btnSmartPlugConfirm;

	// 와이파이 스캔 결과 처리
	private Handler WifiView = new Handler(new Handler.Callback() {

		// Runs on the handler's looper with the scan list from ScanEnd. It either fills the plug
		// spinners or opens the router popup, depending on isSmartPlugScan.
		@Override
		public boolean handleMessage(Message msg) {
			app().dismissDialog();
			List<WifiData> deviceList = (List<WifiData>) msg.obj;
			// The flag is consumed here, so a later scan goes to the router branch unless plug
			// step 1 sets the flag again.
			if (isSmartPlugScan) {
				isSmartPlugScan = false;
				List<String> connectedPlug = new ArrayList<String>();
				List<String> otherWifi = new ArrayList<String>();
				for (WifiData wd : deviceList) {
					// Splits the SSIDs by the "EASY_" substring. For example, a scan of "EASY_A1"
					// and "Home" puts "EASY_A1" in the plug spinner and "Home" in the Wi-Fi
					// spinner.
					if(wd.SSID.contains("EASY_")){
						connectedPlug.add(wd.SSID);
					} else {
						otherWifi.add(wd.SSID);
					}
				}
				// 주변에 SmartPlug가 없다면 Toast를 띄우고 종료
				if(connectedPlug.size() > 0) {
					// Both spinners are filled only when at least one plug network is found.
					// Otherwise they keep whatever adapters they had before.
					ArrayAdapter<String> adapter = new ArrayAdapter<String>(
							getActivity(),
							android.R.layout.simple_spinner_item, connectedPlug);
					adapter.setDropDownViewResource(R.layout.plug_list_view);
					mRouterSmartplug.setAdapter(adapter);
					mRouterSmartplug.setPrompt("SmartPlug");
					mRouterSmartplug
							.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

								@Override
								public void onItemSelected(
										AdapterView<?> parent, View view,
										int position, long id) {
									((TextView) parent.getChildAt(0)).setTextColor(Color.BLACK);
									((TextView) parent.getChildAt(0)).setBackgroundColor(Color.parseColor("#ebebeb"));
									// Choosing a plug network immediately asks the Wi-Fi helper to
									// join it with WPA and the fixed passphrase. A Spinner also
									// reports its initial selection, so the first plug in the list
									// is joined once the adapter is set.
									String selectedItem = parent
											.getItemAtPosition(position)
											.toString();

									app().wifi().connectSelectWifi(selectedItem, "wpa",
											"12345678");

								}

								@Override
								public void onNothingSelected(
										AdapterView<?> parent) { // 아무것도 선택되지 않았을때의 행동.
								}
							});


					// This spinner only restyles the selected text. Its value is read when the
					// confirm button is pressed at step 2.
					ArrayAdapter<String> wifiAdapter = new ArrayAdapter<String>(
							getActivity(),
							android.R.layout.simple_spinner_item, otherWifi);
					wifiAdapter.setDropDownViewResource(R.layout.plug_list_view);
					mRouterSmartPlugWifi.setAdapter(wifiAdapter);
					mRouterSmartPlugWifi.setPrompt("Wifi");
					mRouterSmartPlugWifi
							.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

								@Override
								public void onItemSelected(
										AdapterView<?> parent, View view,
										int position, long id) {
									((TextView) parent.getChildAt(0)).setTextColor(Color.BLACK);
									((TextView) parent.getChildAt(0)).setBackgroundColor(Color.parseColor("#ebebeb"));
								}

								@Override
								public void onNothingSelected(
										AdapterView<?> parent) { // 아무것도 선택되지 않았을때의 행동.
								}
							});
				}else{
					// No plug network nearby: the event is logged and a toast is shown, and the
					// popup stays as it is.
					MLog.i("DEV -> 연결되어 있는 SmartPlug가 없습니다.");
					app().showToast(getActivity(),getString(R.string.sensor_plug_title_6));

				}
			} else {
				app().dismissDialog();

				// Any exception in this branch is caught and dropped, so the popup may simply not
				// appear.
				try {
					List<String> wifiList = new ArrayList<String>();
					for (WifiData wd : deviceList) {
						wifiList.add(wd.SSID);
					}
					// The router popup is shown only for a non-empty scan. An empty scan dismisses
					// the router window left over from an earlier show.
					if(wifiList.size() > 0){
						// WifiListPopup shows the window and binds the router spinner, so it has
						// to run before router.setAdapter below.
						ViewGroup layoutView = WifiListPopup();

						ArrayAdapter<String> adapter = new ArrayAdapter<String>(
								getActivity(),
								android.R.layout.simple_spinner_item, wifiList);
						adapter.setDropDownViewResource(R.layout.plug_list_view);
						router.setAdapter(adapter);
						router.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

							@Override
							public void onItemSelected(AdapterView<?> parent,
													   View view, int position, long id) {
								((TextView) parent.getChildAt(0)).setTextColor(Color.BLACK);
								((TextView) parent.getChildAt(0)).setBackgroundColor(Color.parseColor("#ebebeb"));
							}

							@Override
							public void onNothingSelected(AdapterView<?> parent) { // 아무것도 선택되지 않았을때의 행동.
							}
						});

						// The full scan list rides on the confirm button's tag, so its click
						// handler can check whether any plug network was seen.
						layoutView.findViewById(R.id.confirm).setTag(deviceList);

						app().isCheckProgress = false;
					}else {
						mRoutePopupWindow.dismiss();
					}
				} catch (Exception e) {
				}


			}
			return false;
		}
	});

	/**
	 * Builds the grid adapter, the socket manager and the Wi-Fi receiver, then resets the "delete"
	 * pref to false.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mAdapter = new SensorAdapter(getActivity());
		// NeconSocketManager 생성 및 이벤트 핸들러 설정.
		mNeconSocketManager = new NeconSocketManager(this);
		wr = new WifiReceiver(getContext());
		wr.setIwr(this);
		app().prefs().put("delete", false);
	}

	/**
	 * Request code 999 is treated as the return from the Wi-Fi settings screen. It runs the same
	 * check as onResume does for isCombackFromWifiList.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == 999) {
			mPlugPopupWindow.dismiss();

			WifiManager wifiManager = (WifiManager) this.getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			WifiInfo connectionInfo = wifiManager.getConnectionInfo();
			String wifiSsid = connectionInfo.getSSID();
			// getSSID may return the name in quotes, so a substring test is used. On a plug
			// network the overlay is shown and a new scan starts; otherwise the overlay is removed
			// and the user is asked to plug in.
			if(wifiSsid.contains("EASY_")) {
				ShowLoading();
				wr.StartScan();
			} else {
				RemovewifiListLayout();
				app().showAlert(getContext(), R.string.alert, R.string.plug_in);
			}
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Returns no view of its own; updateSensorView puts the content straight into the saved
	 * container. For one product value the action bar gets a fixed title.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContainer = container;
		if (app().getProduct().equals("PRODUCT_HAANIOT")) {
			getActivity().getActionBar().setTitle("가람 센서");
		}
		return null;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Same check as in onActivityResult, run once after returning from the Wi-Fi list. The
		// flag is then cleared so later resumes skip it.
		if(isCombackFromWifiList) {
			mPlugPopupWindow.dismiss();

			WifiManager wifiManager = (WifiManager) this.getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			WifiInfo connectionInfo = wifiManager.getConnectionInfo();
			String wifiSsid = connectionInfo.getSSID();
			if(wifiSsid.contains("EASY_")) {
				ShowLoading();
				wr.StartScan();
			} else {
				RemovewifiListLayout();
				app().showAlert(getContext(), R.string.alert, R.string.plug_in);
			}
			isCombackFromWifiList = false;
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Recycles the content views and drops the container. From then on updateSensorView hits a
		// null container, and its catch absorbs the error.
		Utils.recursiveRecycle(mContainer);
		mContainer = null;
	}

	@Override
	protected void updateSensorView() {
		// A NullPointerException anywhere in the rebuild, for example a null activity or
		// container, is printed and the screen is left unchanged.
		try {
			// Releases the previous content before a new root is inflated and added.
			Utils.recursiveRecycle(mContainer);
			LayoutInflater inflater = (LayoutInflater) getActivity()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View root;
			// The parent's update runs only when there are sensors. Otherwise an empty-state
			// layout with an add button is shown.
			if (mSensors.size() > 0) {
				super.updateSensorView();
				root = inflater.inflate(R.layout.sensor, mContainer, false);

				mListView = (GridView) root.findViewById(R.id.sensor_item_list);
				mListView.setAdapter(mAdapter);
				mAdapter.notifyDataSetChanged();
			} else {
				root = inflater.inflate(R.layout.sensor_nothing, mContainer,
						false);
				root.findViewById(R.id.sensor_btn_add).setOnClickListener(
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// Models whose string contains "3" go straight to the plug flow
								// instead of the sensor chooser.
								if (mModel.contains("3")) {
									smartPlug();
								} else {
									SelectSensorPopup();
								}
							}
						});

			}
			// Adds the new root to the container whichever branch produced it.
			mContainer.addView(root);
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	public void showPairingSensor() {
		Integer[] testLayout = {};

		MDialogGridbutton mDialogGridbutton = new MDialogGridbutton(
				getActivity(), testLayout);
		mDialogGridbutton.setTitle("센서 선택");

	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_state, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the pairing item is handled here. Every item, this one included, is still passed to
		// the superclass, whose result is returned.
		if (item.getItemId() == R.id.menu_sensor_pairing) {
			SelectSensorPopup();
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Long-press menu for a sensor. Positions 0 and 1 match the order in which rename and delete
	 * are added to the list.
	 */
	private void onLongPressSensorItem(final Sensor sensor) {
		final String sensorName = sensor.getName();
		ArrayList<String> list = new ArrayList<String>();
		list.add(getString(R.string.rename));
		list.add(getString(R.string.delete));

		MDialogListAdapter SensorListAdapter = new MDialogListAdapter(
				getActivity(), list);
		new MDialogList(getActivity())
				.setTitle(sensorName)
				.setAdapter(SensorListAdapter)
				.setMSelectedListener(
						new MDialogList.IMDialogListListener() {
							@Override
							public void onSelectedItem(View item, int pos,
									String currentString) {
								switch (pos) {
								case 0:

									renameSensor(sensor);
									break;
								case 1:
									deleteSensor(sensor);
									break;
								}
							}
						}).show();
	}

	/**
	 * Shows a text dialog pre-filled with the current name and passes the entered name to
	 * changeSensorName when OK is pressed.
	 */
	private void renameSensor(final Sensor sensor) {

		String sensorName = sensor.getName();
		String sensorTitle = getString(R.string.rename);
		String sensorDesc = getString(R.string.input_sensor_name);

		String last_device = app().prefs().get("latest_necon_extra_device");
		// If the stored latest extra-device name contains "genie_" anywhere, a type-specific hint
		// is added to the description for light switches and motion beds.
		if (last_device.matches(".*genie_.*")) {
			if (sensor.getType().equals(Sensor.TYPE_LIGHT_SWITCH_THREE_LINE)
					|| sensor.getType().equals(
							Sensor.TYPE_LIGHT_SWITCH_THREE_LINE)) {
				sensorDesc += getString(R.string.extra_device_giga_genie_add_sw_remocon_name);
			} else if (sensor.getType().equals(
					Sensor.TYPE_CHERISH_MOTION_BED)) {
				sensorDesc += getString(R.string.extra_device_giga_genie_add_mbed_remocon_name);
			}

		}
		new MDialogEditText(getActivity()).setText(sensorName)
				.setTitle(sensorTitle).setDescription(sensorDesc)
				.setOnClickOk(new MDialogEditText.IMDialogEditTextListener() {
					@Override
					public void onClickOk(String Name) {
						changeSensorName(sensor, Name);
					}
				}).show();
	}

	/**
	 * Forwards only the first result per scan to WifiView as a Message, so the spinner and popup
	 * work runs on that handler's thread.
	 */
	@Override
	public void ScanEnd(List<WifiData> mlist) {
		if (!isScanComplete) {
			isScanComplete = true;

			Message msg = Message.obtain();
			msg.obj = mlist;
			WifiView.sendMessage(msg);
		}
	}

	/**
	 * Entry point of the plug flow. While isNetworkStat reports mobile data on, it only shows an
	 * alert and nothing else happens.
	 */
	private void smartPlug() {

		if (isNetworkStat(this.getContext())) {
			app().showAlert(getActivity(), R.string.alert,
					R.string.turn_off_mobile_data);
		} else {
			app().isCheckProgress = true;

			// The tag lookup keeps a single overlay in the container. After RemovewifiListLayout
			// removes it, a new overlay is inflated here.
			if (mContainer.findViewWithTag("wifiListLayout") == null) {
				AddwifiListLayout();
				mContainer.addView(wifiListLayout, new ConstraintLayout.LayoutParams(
						ConstraintLayout.LayoutParams.MATCH_PARENT,
						ConstraintLayout.LayoutParams.MATCH_PARENT));
			}
			PlugPopup();
		}
	}


	/**
	 * Sensor chooser popup. isScanComplete is reset so the next scan result is forwarded again.
	 */
	public void SelectSensorPopup() {
		isScanComplete = false;

		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) getActivity().getSystemService(
				Context.WINDOW_SERVICE);
		final Display display = wm.getDefaultDisplay();
		display.getMetrics(metrics);

		LayoutInflater inflater = LayoutInflater.from(getActivity());
		final ViewGroup selectSensorPntView = (ViewGroup) inflater.inflate(
				R.layout.sensor_select_view, null, true);

		GridView gv = (GridView) selectSensorPntView.findViewById(R.id.grid);
		final ImageAdapter adapter = new ImageAdapter(getContext(), metrics,
				R.layout.item_sensor);
		gv.setAdapter(adapter);

		int defaultHeight = metrics.heightPixels;
		// The popup is the screen height minus two sixths and the width minus 40. For example,
		// 1080x1920 gives 1920/6 = 320, so 1920 - 640 = 1280 high and 1040 wide.
		int caluHeight = defaultHeight - (defaultHeight / 6) * 2;
		int defaultWidth = metrics.widthPixels;
		int caluWidth = defaultWidth - 40;

		mSelectSensorPtzPopupWindow = new PopupWindow(selectSensorPntView,
				caluWidth, caluHeight, true);
		// A background drawable is set together with outside touch, so tapping outside the popup
		// dismisses it.
		mSelectSensorPtzPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mSelectSensorPtzPopupWindow.setFocusable(true);
		mSelectSensorPtzPopupWindow.setOutsideTouchable(true);
		mSelectSensorPtzPopupWindow.showAtLocation(selectSensorPntView,
				Gravity.CENTER, 0, 0);

		Button popup_cancel = (Button) selectSensorPntView
				.findViewById(R.id.cancel);
		popup_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mSelectSensorPtzPopupWindow.dismiss();
			}
		});

		Button popup_confirm = (Button) selectSensorPntView
				.findViewById(R.id.confirm);
		popup_confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 999 is the adapter's "nothing picked" value, so confirm does nothing until a
				// cell has been tapped.
				if (adapter.getClickedIndex() != 999) {

					mSelectSensorPtzPopupWindow.dismiss();

					// Copies the chosen index to the fragment field on a posted message. Index 4
					// goes to the plug flow and any other index goes to the guide popup.
					Handler handler = new Handler(new Handler.Callback() {
						@Override
						public boolean handleMessage(Message msg) {
							ClickedIndex = adapter.getClickedIndex();
							if (adapter.getClickedIndex() != 4) {
								mSelectSensorPtzPopupWindow.dismiss();
								GuidePopup();
							} else {
								smartPlug();
							}

							return false;
						}
					});
					handler.sendEmptyMessage(0);
				}
			}
		});

	}

	/**
	 * Two-page pairing guide. The title and two images come from GuideTitle and GuideGroup at
	 * ClickedIndex. The images sit side by side in a strip twice the popup width, and user
	 * scrolling is locked, so only the buttons change the page.
	 */
	public void GuidePopup() {

		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) getActivity().getSystemService(
				Context.WINDOW_SERVICE);
		final Display display = wm.getDefaultDisplay();
		display.getMetrics(metrics);

		LayoutInflater inflater = LayoutInflater.from(getActivity());
		final ViewGroup selectSensorPntView = (ViewGroup) inflater.inflate(
				R.layout.sensor_guide_view, null, true);

		TextView title = (TextView) selectSensorPntView.findViewById(R.id.title);
		title.setText(getString(GuideTitle[ClickedIndex]));

		final LinearLayout layout1 = (LinearLayout) selectSensorPntView
				.findViewById(R.id.step1);
		final LinearLayout layout2 = (LinearLayout) selectSensorPntView
				.findViewById(R.id.step2);

		int defaultHeight = metrics.heightPixels;
		int caluHeight = defaultHeight - (defaultHeight / 6) * 2;
		int defaultWidth = metrics.widthPixels;
		final int caluWidth = defaultWidth - 40;

		final LockableScrollView scrollView = (LockableScrollView) selectSensorPntView
				.findViewById(R.id.scroll);
		scrollView.setScrollingEnabled(false);

		LinearLayout galleryLayout = new LinearLayout(getContext());
		ImageView view1 = new ImageView(getContext());
		view1.setBackgroundResource(GuideGroup[ClickedIndex][0]);
		ImageView view2 = new ImageView(getContext());
		view2.setBackgroundResource(GuideGroup[ClickedIndex][1]);

		ViewGroup.LayoutParams imgParam = new ViewGroup.LayoutParams(caluWidth,
				ViewGroup.LayoutParams.MATCH_PARENT);

		galleryLayout.addView(view1, imgParam);
		galleryLayout.addView(view2, imgParam);
		scrollView.addView(galleryLayout, new ViewGroup.LayoutParams(caluWidth * 2, ViewGroup.LayoutParams.MATCH_PARENT));

		mGuidePtzPopupWindow = new PopupWindow(selectSensorPntView, caluWidth,
				caluHeight, true);
		mGuidePtzPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mGuidePtzPopupWindow.setFocusable(true);
		mGuidePtzPopupWindow.setOutsideTouchable(true);
		mGuidePtzPopupWindow.showAtLocation(selectSensorPntView, Gravity.CENTER,
				0, 0);

		Button popup_cancel = (Button) selectSensorPntView
				.findViewById(R.id.cancel);
		popup_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mGuidePtzPopupWindow.dismiss();
				SelectSensorPopup();
			}
		});

		Button popup_confirm = (Button) selectSensorPntView
				.findViewById(R.id.confirm);
		// Stores the page width so the confirm click can scroll to the second image, for example
		// to x = 1040 when pages are 1040 wide.
		popup_confirm.setTag(new Integer(caluWidth));
		popup_confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				scrollView.setScrollingEnabled(true);
				// Swaps step1 for step2 and scrolls to the second page before starting the
				// pairing.
				layout1.setVisibility(View.GONE);
				layout2.setVisibility(View.VISIBLE);
				scrollView.setScrollingEnabled(false);
				scrollView.smoothScrollTo((Integer)v.getTag(), 0);

				// Sensors other than the plug get a successHandler that closes this guide, then
				// startPairing2 runs. For the plug, the packet is built from stored prefs and
				// posted after 2 s without calling connectPlugSocket here.
				if(ClickedIndex != 4){
					successHandler = new Handler(new Handler.Callback() {
						@Override
						public boolean handleMessage(Message msg) {
							mGuidePtzPopupWindow.dismiss();
							return false;
						}
					});
					startPairing2();
				}else {
					String userUid = app().prefs().get("uid");
					String sid = app().prefs().get("latest_necon_sid");
					String routerSsid = app().prefs().get("router_ssid");
					String routerPasswd = app().prefs().get("router_passwd");
					// decToHex turns the device type "4" into "04" and the uid into hex, for
					// example "255" into "ff".
					String deviceType = decToHex("4");
					byte[] send = app().neconJNI().easySaveMakeData(routerSsid, routerPasswd, decToHex(userUid), deviceType, sid);
					Message m = Message.obtain();
					m.obj = send;
					SendDataHndler.sendMessageDelayed(m, 2000);
				}

			}
		});

		Button popup_totalcancel = (Button) selectSensorPntView
				.findViewById(R.id.totalcancel);
		// Goes back to the first page and stops the pairing, or disconnects the socket when the
		// plug was chosen.
		popup_totalcancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				scrollView.setScrollingEnabled(true);
				layout1.setVisibility(View.VISIBLE);
				layout2.setVisibility(View.GONE);
				scrollView.setScrollingEnabled(false);
				scrollView.smoothScrollTo(0, 0);

				if(ClickedIndex != 4){
					stopPairing();
				}else {
					mNeconSocketManager.disconnect();
				}

			}
		});

	}

	/**
	 * Two-page plug help popup: page one holds instructions, page two holds the plug and home
	 * Wi-Fi spinners and a password field. It always starts at step 0.
	 */
	public void PlugPopup() {
		plugguideStep = 0;

		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) getActivity().getSystemService(
				Context.WINDOW_SERVICE);
		final Display display = wm.getDefaultDisplay();
		display.getMetrics(metrics);

		LayoutInflater inflater = LayoutInflater.from(getActivity());
		final ViewGroup selectSensorPntView = (ViewGroup) inflater.inflate(
				R.layout.sensor_plug_help_view, null, true);

		int defaultHeight = metrics.heightPixels;
		int caluHeight = defaultHeight - (defaultHeight / 6) * 2;
		int defaultWidth = metrics.widthPixels;
		final int caluWidth = defaultWidth - 40;

		final LockableScrollView scrollView = (LockableScrollView) selectSensorPntView
				.findViewById(R.id.scroll);
		scrollView.setScrollingEnabled(false);

		LinearLayout galleryLayout = new LinearLayout(getContext());

		LinearLayout view1 = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.plug_help_layout1, null);
		LinearLayout view2 = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.plug_help_layout2_1, null);


		ViewGroup.LayoutParams imgParam = new ViewGroup.LayoutParams(caluWidth,
				ViewGroup.LayoutParams.MATCH_PARENT);

		galleryLayout.addView(view1, imgParam);
		galleryLayout.addView(view2, imgParam);
		scrollView.addView(galleryLayout, new ViewGroup.LayoutParams(caluWidth * 2, ViewGroup.LayoutParams.MATCH_PARENT));

		// The spinners are bound here so that WifiView can fill them when the plug scan finishes.
		mRouterSmartplug = (Spinner) selectSensorPntView.findViewById(R.id.router_smartplug);
		mRouterSmartPlugWifi = (Spinner) selectSensorPntView.findViewById(R.id.router_smartplug_wifi);

		mPlugPopupWindow = new PopupWindow(selectSensorPntView, caluWidth,
				caluHeight, true);
		mPlugPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPlugPopupWindow.setFocusable(true);
		mPlugPopupWindow.setOutsideTouchable(true);
		mPlugPopupWindow.showAtLocation(selectSensorPntView, Gravity.CENTER,
				0, 0);

		// However the popup closes, isCheckProgress is cleared.
		mPlugPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				app().isCheckProgress = false;
			}


		});

		btnSmartPlugCancel = (Button) selectSensorPntView
				.findViewById(R.id.btn_smartplug_cancel);
		btnSmartPlugCancel.setTag(new Integer(caluWidth));
		btnSmartPlugCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Step 2 is treated as step 1. A step above 0 scrolls back to page one; step 0
				// closes the popup and reopens the chooser unless the model contains "3".
				MLog.d("cancel plugguideStep 01: "+plugguideStep);
				plugguideStep = plugguideStep == 2 ? 1 : plugguideStep;
				if(plugguideStep > 0) {
					scrollView.smoothScrollTo(0, 0);
				} else {
					mPlugPopupWindow.dismiss();
					app().isCheckProgress = false;
					if (!mModel.contains("3")) SelectSensorPopup();
				}

				// From page two, the labels become prev2 and next, and the step is then reset to
				// 0, so the next cancel press closes the popup.
				if (plugguideStep == 0) {
					((Button) v).setText(R.string.cancel);
					btnSmartPlugConfirm.setText(R.string.next);
				} else {
					((Button) v).setText(R.string.prev2);
					btnSmartPlugConfirm.setText(R.string.next);
				}

				plugguideStep = 0;
			}
		});

		btnSmartPlugConfirm = (Button) selectSensorPntView
				.findViewById(R.id.btn_smartplug_confirm);
		btnSmartPlugConfirm.setTag(new Integer(caluWidth));
		btnSmartPlugConfirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Step 0 becomes 1. Every press scrolls to page two using the width stored in the
				// tag.
				plugguideStep = plugguideStep == 0 ? 1 : plugguideStep;
				scrollView.smoothScrollTo((Integer)v.getTag(), 0);


				// The first confirm starts a plug scan; isSmartPlugScan sends its result to the
				// spinners and isScanComplete lets it through.
				if (plugguideStep == 1) {
					isSmartPlugScan = true;
					isScanComplete = false;
					wr.StartScan();
				}

				// The second confirm reads the home Wi-Fi and password and sends the set-up
				// packet. The step stays 2 on an early return, so the next press tries again.
				if(plugguideStep == 2){

					Spinner ssids = (Spinner) selectSensorPntView.findViewById(R.id.router_smartplug);
					String selectedSsid = (String) ssids.getSelectedItem();
					Spinner wifirouter_ssids = (Spinner) selectSensorPntView.findViewById(R.id.router_smartplug_wifi);
					String selectedWifiSsid = (String)wifirouter_ssids.getSelectedItem();
					EditText ed = (EditText) selectSensorPntView.findViewById(R.id.passwd);
					String password = ed.getText().toString();

					// An empty password shows an alert and keeps the popup open.
					if(password.isEmpty()) {
						app().showAlert(getContext(), R.string.alert, R.string.input_pw);
						return;
					}

					mPlugPopupWindow.dismiss();
					// Only the home Wi-Fi SSID and password are stored; the packet builder below
					// reads them back from prefs.
					app().prefs().put("router_ssid", selectedWifiSsid);
					app().prefs().put("router_passwd", password);

					// connectPlugSocket sleeps on this click thread for up to four seconds. If it
					// fails, an alert is shown and nothing is sent.
					if(!connectPlugSocket()) {
						app().showAlert(getContext(), R.string.alert, R.string.failed_to_connect_to_server);
						return;
					}

					String userUid = app().prefs().get("uid");
					String sid = app().prefs().get("latest_necon_sid");
					String routerSsid = app().prefs().get("router_ssid");
					String routerPasswd = app().prefs().get("router_passwd");
					String deviceType = decToHex("4");
					byte[] send = app().neconJNI().easySaveMakeData(routerSsid, routerPasswd, decToHex(userUid), deviceType, sid);
					Message m = Message.obtain();
					m.obj = send;
					SendDataHndler.sendMessageDelayed(m, 2000);

				} else {
					btnSmartPlugCancel.setText(R.string.prev2);
					((Button) v).setText(R.string.start);
				}

				plugguideStep = 2;

			}
		});




	}

	/**
	 * Router selection popup. It returns its root so WifiView can tag the confirm button with the
	 * scan list. Confirm needs a plug network in the scan, a non-plug home network and a password,
	 * and it sends only while the phone is on a plug network.
	 */
	public ViewGroup WifiListPopup(){
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) getActivity().getSystemService(
				Context.WINDOW_SERVICE);
		final Display display = wm.getDefaultDisplay();
		display.getMetrics(metrics);

		LayoutInflater inflater = LayoutInflater.from(getActivity());
		final ViewGroup layoutView = (ViewGroup) inflater.inflate(
				R.layout.sensor_wifilist_view, null, true);

		int defaultHeight = metrics.heightPixels;
		int caluHeight = defaultHeight - (defaultHeight / 6) * 2;
		int defaultWidth = metrics.widthPixels;
		int caluWidth = defaultWidth - 40;

		mRoutePopupWindow = new PopupWindow(layoutView, caluWidth,
				caluHeight, true);
		mRoutePopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mRoutePopupWindow.setFocusable(true);
		mRoutePopupWindow.setOutsideTouchable(true);
		mRoutePopupWindow.showAtLocation(layoutView, Gravity.CENTER,
				0, 0);

		router = (Spinner) layoutView.findViewById(R.id.router);

		Button popup_cancel = (Button) layoutView.findViewById(R.id.cancel);
		popup_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RemovewifiListLayout();
				mRoutePopupWindow.dismiss();
				// Hides the keyboard that the password field may have opened before the window
				// goes away.
				InputMethodManager keyboardManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				keyboardManager.hideSoftInputFromWindow(((EditText) layoutView.findViewById(R.id.passwd)).getWindowToken(), 0);
			}
		});

		Button popup_confirm = (Button) layoutView
				.findViewById(R.id.confirm);
		popup_confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				InputMethodManager keyboardManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				keyboardManager.hideSoftInputFromWindow(((EditText) layoutView.findViewById(R.id.passwd)).getWindowToken(), 0);


				// The list put on the tag by WifiView. A plug SSID must be present, or the alert
				// below is shown.
				List<WifiData> wifiDataList = (List<WifiData>)v.getTag();
				boolean existeas=false;
				String eassid="";
				for(WifiData data :wifiDataList){
					if(data.SSID.contains("EASY_")){
						existeas = true;
						eassid = data.SSID;
						break ;
					}
				}

				// The alert for no plug nearby has only a cancel button, which closes it.
				if(existeas == false || eassid.isEmpty()){
					AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

					builder.setTitle(R.string.alert);
					builder.setMessage(R.string.no_plug_around);

					builder.setPositiveButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Do nothing but close the dialog
							dialog.dismiss();
						}
					});

					AlertDialog alert = builder.show();

				}else {
					Spinner ssids = (Spinner) layoutView.findViewById(R.id.router);
					String selectedSsid = (String) ssids.getSelectedItem();
					EditText ed = (EditText) layoutView.findViewById(R.id.passwd);
					String password = ed.getText().toString();
					// The plug's own network cannot be chosen as the home Wi-Fi.
					if (selectedSsid.contains("EASY_")) {
						app().showAlert(getContext(), R.string.alert, R.string.select_your_home_wifi);
						return;
					}
					if (password.isEmpty()) {
						app().showAlert(getContext(), R.string.alert, R.string.input_pw);
						return;
					}

					mRoutePopupWindow.dismiss();
					app().prefs().put("router_ssid", selectedSsid);
					app().prefs().put("router_passwd", password);

					WifiManager wifiManager = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
					WifiInfo connectionInfo = wifiManager.getConnectionInfo();
					String wifiSsid = connectionInfo.getSSID();
					// The prefs are stored either way, but the overlay, connection and send happen
					// only while the current Wi-Fi is a plug network.
					if (wifiSsid.contains("EASY_")) {
						ShowLoading();
						if (!connectPlugSocket()) {
							// On connect failure the overlay is hidden but stays in the container.
							wifiListLayout.setVisibility(View.GONE);
							app().showAlert(getContext(), R.string.alert, R.string.failed_to_connect_to_server);
							return;
						}

						String userUid = app().prefs().get("uid");
						String sid = app().prefs().get("latest_necon_sid");
						String routerSsid = app().prefs().get("router_ssid");
						String routerPasswd = app().prefs().get("router_passwd");
						String deviceType = decToHex("4");
						byte[] send = app().neconJNI().easySaveMakeData(routerSsid, routerPasswd, decToHex(userUid), deviceType, sid);
						Message m = Message.obtain();
						m.obj = send;
						SendDataHndler.sendMessageDelayed(m, 2000);
					}

				}

			}
		});

		return layoutView;
	}
	/**
	 * Shown when registration finishes. Its confirm removes the overlay, closes the popup and
	 * calls referesh to reload the list.
	 */
	public ViewGroup InstallCompletePopup() {
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) getActivity().getSystemService(
				Context.WINDOW_SERVICE);
		final Display display = wm.getDefaultDisplay();
		display.getMetrics(metrics);

		LayoutInflater inflater = LayoutInflater.from(getActivity());
		final ViewGroup layoutView = (ViewGroup) inflater.inflate(
				R.layout.sensor_installcompete_view, null, true);

		int defaultHeight = metrics.heightPixels;
		int caluHeight = defaultHeight - (defaultHeight / 6) * 2;
		int defaultWidth = metrics.widthPixels;
		int caluWidth = defaultWidth - 40;

		mInstallCompletePopup = new PopupWindow(layoutView, caluWidth,
				caluHeight, true);
		mInstallCompletePopup.setBackgroundDrawable(new BitmapDrawable());
		mInstallCompletePopup.setFocusable(true);
		mInstallCompletePopup.setOutsideTouchable(true);
		mInstallCompletePopup.showAtLocation(layoutView, Gravity.CENTER,
				0, 0);

		Button popup_confirm = (Button) layoutView
				.findViewById(R.id.confirm);
		popup_confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RemovewifiListLayout();
				mInstallCompletePopup.dismiss();
				referesh();
			}
		});

		return layoutView;
	}

	/**
	 * Tries the plug's set-up socket once a second, four times at most; true once it is connected.
	 */
	private boolean connectPlugSocket() {
		int attempts = 0;
		// The post-increment lets attempts 0 to 3 through, so there are at most four connects with
		// one second each. If the socket is already connected, the loop does not run.
		while (!isSocketConnected && attempts++ < 4) {
			mNeconSocketManager.connect(app().wifi().getHostIP(), 7001);
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		// onConnected may set the flag during any of the sleeps, so the last value is returned.
		return isSocketConnected;
	}

	@Override
	public void onConnected(boolean connected) {
		// Mirrors the socket state into isSocketConnected, which connectPlugSocket polls.
		if (connected) {
			isSocketConnected = true;
		} else {
			isSocketConnected = false;
		}
	}

	@Override
	public void onDataReceived(String packet) {
		try {
			String commandStart = "0901";
			// Trims the packet, strips "@" and ";" and parses the text after "0901" as the status.
			// For example, "@09010;" becomes "09010", which splits into "" and "0", giving 0. A
			// packet without "0901" throws, and the catch below absorbs it.
			String cmd = packet.trim().replace("@", "").replace(";", "");
			int statusCode = Integer.parseInt(cmd.split(commandStart)[1]);



			// Only status 0 is acted on; every other code is ignored.
			switch(statusCode){
				case 0://성공
					// The current sensor count is passed as the id of the new plug.
					final int id = mAdapter.getCount();
					// The task reports through callbacks that each post their UI work with
					// runOnUiThread: the start shows the overlay, the stop shows the
					// install-complete popup, and a timeout shows an alert and removes the
					// overlay.
					new NetworkAsynktask(getContext(), mUID, mSID,id, new INetworkAsynktask() {

						@Override
						public void StartTask() {
							getActivity().runOnUiThread(new Runnable() {
								public void run() {
									ShowLoading();
								}
							});

						}

						@Override
						public void Scanning() {

						}

						@Override
						public void StopedTask() {
							getActivity().runOnUiThread(new Runnable() {
								public void run() {
									InstallCompletePopup();

								}
							});

						}

						@Override
						public void OverTimer() {
							getActivity().runOnUiThread(new Runnable() {
								public void run() {
									app().showAlert(getContext(), R.string.alert, R.string.fail_register_plug);
									RemovewifiListLayout();
								}
							});

						}
					}).execute();

					break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onBadDataReceived(String data) {

	}

	@Override
	public void Scanning() {

	}

	/**
	 * Returns at least two hex digits, for example "4" becomes "04", "10" becomes "0a" and "4096"
	 * becomes "1000". Text that is not a number returns "", and a negative value gives eight
	 * digits, for example "-1" becomes "ffffffff".
	 */
	public final String decToHex(String dec) {
		try {
			String hex = Integer.toHexString(Integer.valueOf(dec));
			return hex.length() == 1 ? "0" + hex : hex;
		} catch (Exception e) {
			return "";
		}
	}


	/**
	 * Grid of sensor kinds for the chooser. It uses the mThumbIdsOff, mThumbIdsOn and mSensorName
	 * arrays, all indexed by the same position. Its own ClickedIndex tracks the highlighted cell.
	 */
	public class ImageAdapter extends BaseAdapter {
		private LayoutInflater mLayoutInflater;
		private Context mContext;
		private int mLayout;
		DisplayMetrics mMetrics;

		/**
		 * Separate from the fragment's ClickedIndex, which receives this value only when the
		 * chooser's confirm is pressed. 999 means no cell picked yet.
		 */
		private int ClickedIndex = 999;

		public int getClickedIndex() {
			return ClickedIndex;
		}

		public class SensorViewHolder {
			public LinearLayout root;
			public TextView name;
			public ImageView icon;
		}

		public ImageAdapter(Context context, DisplayMetrics metrics, int layout) {
			mContext = context;
			mLayout = layout;
			mMetrics = metrics;
			mLayoutInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		/**
		 * The count comes from the off-icon array, so the on-icon and name arrays must be at least
		 * as long.
		 */
		public int getCount() {
			return mThumbIdsOff.length;
		}

		public Object getItem(int position) {
			return mThumbIdsOff[position];
		}

		public long getItemId(int position) {
			return position;
		}

		// builds a grid item, highlighting the selected sensor
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			// Reuses the holder stored in the view's tag when a recycled view is passed in, and
			// inflates a new one only for a null convertView.
			final SensorViewHolder mViewHolder;
			View v = convertView;

			if (v == null) {
				v = mLayoutInflater.inflate(mLayout, parent, false);

				mViewHolder = new SensorViewHolder();
				mViewHolder.root = (LinearLayout) v
						.findViewById(R.id.llt_sensor_root);
				mViewHolder.icon = (ImageView) v.findViewById(R.id.iv_sensor);
				mViewHolder.name = (TextView) v.findViewById(R.id.tv_sensor);
				v.setTag(mViewHolder);
			} else {
				mViewHolder = (SensorViewHolder) v.getTag();
			}

			mViewHolder.name.setText(getString(mSensorName[position]));

			// Only the cell whose position equals ClickedIndex gets the on icon and blue text.
			if (ClickedIndex == position) {
				mViewHolder.icon.setImageResource(mThumbIdsOn[position]);
				mViewHolder.name.setTextColor(getResources().getColor(
						R.color.blue));
			} else {
				mViewHolder.icon.setImageResource(mThumbIdsOff[position]);
				mViewHolder.name.setTextColor(getResources().getColor(
						R.color.black));
			}

			// A tap records the position and notifyDataSetChanged redraws the grid, so the
			// previous highlight is cleared.
			mViewHolder.root.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					ClickedIndex = position;
					notifyDataSetChanged();
				}
			});

			return v;
		}

		private View.OnClickListener GridItemClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				ClickedIndex = (Integer) v.getTag();
				notifyDataSetChanged();
			}

		};
	}

	/**
	 * Rows for the parent's mSensors list. Each row's layout depends on the sensor type, and
	 * clicks open that type's settings screen.
	 */
	public class SensorAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public SensorAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mSensors.size();
		}

		@Override
		public Object getItem(int position) {
			return mSensors.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Inflates a new row for every position and ignores convertView, which is why the
		 * ViewHolder lint warning is suppressed.
		 */
		@SuppressLint("ViewHolder")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final Sensor sensor = mSensors.get(position);
			String sensorType = sensor.getType();

			// The type string is parsed as an index into the sensor_main_list_item typed array,
			// and sensor_row_none is used when that entry has no resource. A non-numeric type
			// throws NumberFormatException. The array is recycled right after the lookup.
			TypedArray layoutRes = getResources().obtainTypedArray(
					R.array.sensor_main_list_item);
			int rowLayout = layoutRes.getResourceId(Integer.valueOf(sensorType),
					R.layout.sensor_row_none);
			layoutRes.recycle();

			View view = inflater.inflate(rowLayout, parent, false);

			// Every row layout must contain a SensorListItemAbstract with id sensor_row_main, or
			// the cast or setSensor fails.
			SensorListItemAbstract item = (SensorListItemAbstract) view
					.findViewById(R.id.sensor_row_main);
			item.setSensor(sensor);
			item.addListener(new SensorListItemAbstract.ISensorListItemListener() {

				@Override
				public void onClickEvent(Sensor sensor) {
					// Only sensors with status "1" open a settings screen; clicks on others are
					// ignored.
					if (!sensor.getStatus().equals("1")) {
						return;
					}

					String type = sensor.getType();
					Intent intent = null;

					// Picks the settings activity by type. Several types share
					// SensorSettingDefault and differ only by the title image extra, and any type
					// not listed falls back to SensorSettingAbstract.
					if (type.equals(Sensor.TYPE_TEMP)) {
						intent = new Intent(getActivity(),
								SensorSettingTempActivity.class);

					} else if (type.equals(Sensor.TYPE_SMART_PLUG)) {
						intent = new Intent(getActivity(),
								SensorSettingSmartPlugActivity.class);

					} else if (type.equals(Sensor.TYPE_GAS_BREAKER)) {
						intent = new Intent(getActivity(),
								SensorSettingGasCircuitBreakerActivity.class);

					} else if (type.equals(Sensor.TYPE_DOOR)
							|| type.equals(Sensor.TYPE_HASTECH_DOOR)) {
						intent = new Intent(getActivity(),
								SensorSettingDoor.class);

					} else if (type.equals(Sensor.TYPE_MOTION)
							|| type.equals(Sensor.TYPE_HASTECH_MOTION)) {
						intent = new Intent(getActivity(),
								SensorSettingMotion.class);

					} else if (type.equals(Sensor.TYPE_LIGHT_SWITCH_THREE_LINE)) {
						intent = new Intent(getActivity(),
								SensorSettingLightSwitch.class);

					} else if (type.equals(Sensor.TYPE_CHERISH_DOOR_LOCK)) {
						intent = new Intent(getActivity(),
								SensorSettingCherishDoorLock.class);

					} else if (type.equals(Sensor.TYPE_ZIGBEE_PET_FEEDER)) {
						intent = new Intent(getActivity(),
								SensorSettingDefault.class);
						intent.putExtra(Sensor.TITLE_IMG,
								R.drawable.se_icon_pet_feeder);

					} else if (type.equals(Sensor.TYPE_CHERISH_MOTION_BED)) {
						intent = new Intent(getActivity(),
								SensorSettingDefault.class);
						intent.putExtra(Sensor.TITLE_IMG,
								R.drawable.se_icon_motion_bed);

					} else if (type.equals(Sensor.TYPE_RECLINER_SOFA)) {
						intent = new Intent(getActivity(),
								SensorSettingDefault.class);
						intent.putExtra(Sensor.TITLE_IMG,
								R.drawable.se_icon_sofa);

					} else if (type.equals(Sensor.TYPE_LIGHT_SWITCH_TWO_LINE)) {
						intent = new Intent(getActivity(),
								SensorSettingLightSwitch.class);

					} else if (type.equals(Sensor.TYPE_SMART_DOOR_LOCK)) {
						intent = new Intent(getActivity(),
								SensorSettingSmartDoorActivity.class);

					} else if (type.equals(Sensor.TYPE_SOMPY_BLIND)) {
						intent = new Intent(getActivity(),
								SensorSettingSompyBlindActivity.class);

					} else if (type.equals(Sensor.TYPE_SOMPY_CURTAIN)) {
						intent = new Intent(getActivity(),
								SensorSettingSompyCurtainActivity.class);

					} else {
						intent = new Intent(getActivity(),
								SensorSettingAbstract.class);
					}

					MLog.i("Sensorinfo : " + sensor.getID(), "TYPE : " + type,
							"NAME : " + sensor.getName(),
							"Value : " + sensor.getValue(),
							"Battery : " + sensor.getBattery());
					// The same five extras are added for every type.
					intent.putExtra(Sensor.ID, sensor.getID());
					intent.putExtra(Sensor.TYPE, type);
					intent.putExtra(Sensor.NAME, sensor.getName());
					intent.putExtra(Sensor.VALUE, sensor.getValue());
					intent.putExtra(Sensor.BATTERY, sensor.getBattery());

					startActivity(intent);

				}

				@Override
				public void onLongClickEvent(Sensor sensor) {
					onLongPressSensorItem(sensor);
				}
			});

			return view;
		}
	}
	/**
	 * True only when the SIM is ready and the "mobile_data" setting is 1; a missing setting counts
	 * as 1. API 17 and later read Settings.Global, and older versions read Settings.Secure.
	 */
	public final boolean isNetworkStat(Context context) {
		TelephonyManager tm = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
		if (tm.getSimState() != TelephonyManager.SIM_STATE_READY)
			return false;

		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ? Settings.Global.getInt(context.getContentResolver(), "mobile_data", 1) == 1
				: Settings.Secure.getInt(context.getContentResolver(), "mobile_data", 1) == 1;
	}

	/**
	 * wifiListLayout must already exist from AddwifiListLayout, or this throws.
	 */
	public final void ShowLoading(){
		wifiListLayout.setVisibility(View.VISIBLE);
	}
	/**
	 * Removes the overlay from the container but keeps the field, so the tag lookup in smartPlug
	 * misses and a new overlay is inflated next time.
	 */
	public final void RemovewifiListLayout(){
		if(wifiListLayout!=null)
			mContainer.removeView(wifiListLayout);
	}
	/**
	 * Inflates a new hidden overlay without attaching it; smartPlug adds it to the container.
	 */
	public final void AddwifiListLayout(){
		wifiListLayout = (ConstraintLayout) LayoutInflater.from(getContext()).inflate(R.layout.wifilist_view_layout, null);
		wifiListLayout.setTag("wifiListLayout");
		wifiListLayout.setFocusable(true);
		wifiListLayout.setVisibility(View.GONE);


	}

}
