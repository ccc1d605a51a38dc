/*
 * Fragment base for sensor pairing and management: it sends pairing and cancel commands built by
 * neconJNI through app().send and shows a progress dialog guarded by a 25-second timeout.
 * mReceiver, registered in onResume and unregistered in onPause, handles pairing, cancel and
 * delete broadcasts, shows the result and reloads the list. getSensorsList posts an encrypted
 * uid/sid to the server, refills mSensors and mSensorRemotes, then calls updateSensorView, an
 * empty hook subclasses can override. sensorListCheck is false while a list request is
 * outstanding, so resume, refresh and pairing results never start a second one.
 */
package com.teltevex.necon.sensor;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.teltevex.necon.AbstractFragment;
import com.teltevex.necon.ApplicationClass;
import com.teltevex.necon.R;
import com.teltevex.necon.sensor.mqtt.ISensorMQTTEngine;
import com.teltevex.necon.sensor.mqtt.ISensorPlug;
import com.teltevex.necon.sensor.mqtt.PlugMQTTDAO;
import com.teltevex.necon.sensor.mqtt.SensorPlug;
import com.teltevex.necon.util.MLog;
import com.teltevex.necon.util.Utils;
import com.teltevex.necon.views.MDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Pairing extends AbstractFragment {

	/**
	 * Optional hook; when set, it receives an empty message 0 for every pairing-result broadcast,
	 * before the dialog is dismissed.
	 */
	protected Handler successHandler = null;
	/**
	 * Preference key prefix; getSensorsList stores each remote-listed sensor's status under this
	 * prefix plus its sensor ID.
	 */
	public  static final String REMOTE_SENSOR = "REMOTE_SENSOR_";
	/**
	 * Both lists are cleared and refilled only on an rcode "0" list response; mSensorRemotes holds
	 * the same Sensor objects that pass filterRemote.
	 */
	public ArrayList<Sensor> mSensors, mSensorRemotes;
	private ProgressDialog mPairingDialog;
	private Handler mPairingTimeOutHandler;
	/**
	 * True when no list request is in flight; getSensorsList sets it false, and its callbacks and
	 * onPause set it back.
	 */
	private boolean sensorListCheck = true;
	/**
	 * Posted 25 seconds after startPairing and removed when a pairing result arrives or the
	 * dialog's button is pressed.
	 */
	public Runnable mPairingTimeOutAction = new Runnable() {
		@Override
		public void run() {
			// After detachment getActivity() can be null, so the runnable stops here instead of
			// showing the toast.
			if(!isAdded()) return;
			mPairingDialog.dismiss();
			app().showToast(getActivity(), R.string.necon_does_not_respond);
		}
	};
	public BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Every handled broadcast must carry a RESULT string extra, which is compared as text.
			String result = intent.getExtras().getString("RESULT");
			MLog.i("페어링 result "  + result);
			if (intent.getAction().equals("com.teltevex.necon.ACTION_SENSOR_PAIRING")) {
				if(successHandler != null)
					successHandler.sendEmptyMessage(0);
				// Removing the timeout here keeps the "does not respond" toast from following an
				// actual result.
				mPairingTimeOutHandler.removeCallbacks(mPairingTimeOutAction);
				mPairingDialog.dismiss();


				// Map the pairing result code to a message
				int resid = R.string.pairing_success;
				if (result.equals("00")) {
					resid = R.string.pairing_success;
				} else if (result.equals("01")) {
					resid = R.string.pairing_failed;
				} else if (result.equals("04")) {
					resid = R.string.error_has_occurred_desc;
				} else if (result.equals("05")) {
					resid = R.string.sensor_connected_to_another_necon;
				} else if (result.equals("07")) {
					resid = R.string.sensor_pairing_miss_match;
				}
				// getString can throw when the fragment is no longer attached, so the failure is
				// logged rather than crashing the receiver.
				try {
					app().showToast(getActivity(), getString(resid));
				}catch (Exception e){
					MLog.w(Log.getStackTraceString(e));
				}
				
				// Reload only when no list request is already running; otherwise the running one
				// supplies the fresh list.
				if(sensorListCheck == true) {
					getSensorsList();
				}

			} else if (intent.getAction().equals("com.teltevex.necon.ACTION_SENSOR_PAIRING_CANCEL")) {
				mPairingDialog.dismiss();
				// A cancel result of "00" closes the dialog silently; any other code also shows an
				// error alert.
				if (!result.equals("00")) {
					app().showAlert(getActivity(), R.string.alert,
									R.string.error_has_occurred_desc);
				}
			}else if (intent.getAction().equals("com.teltevex.necon.ACTION_SENSOR_DELETE")) {
				// On "00" referesh reloads the list; any other delete result shows an error alert
				// and leaves the list as it is.
				if (result.equals("00")) {
					referesh();
				} else {
					app().showAlert(getActivity(), R.string.alert,
									R.string.error_has_occurred_desc);
				}
			}
		}
	};

	/**
	 * Decides which sensor types go into mSensorRemotes. Gas breaker, both light switches, pet
	 * feeder and door lock always qualify; smart plug only when ApplicationClass.DEBUG is set;
	 * motion bed, smart door lock and recliner sofa only for the four listed products. Example:
	 * type "20" with product PRODUCT_HAANIOT gives true, with any other product false.
	 */
	private boolean filterRemote(String sensorType) {
		MLog.w("filterRemote : " + sensorType);
		boolean teltevexGroup = false;
		String product = app().getProduct();
		if(product.equals("PRODUCT_TELTEVEX") ||
				product.equals("PRODUCT_A_MOBILE") ||
				product.equals("PRODUCT_HAANIOT") ||
				product.equals("PRODUCT_SMARTLENTAL")) {
			teltevexGroup = true;
		}

		return (sensorType.equals(Sensor.TYPE_GAS_BREAKER) ||
				sensorType.equals(Sensor.TYPE_LIGHT_SWITCH_THREE_LINE) ||
				sensorType.equals(Sensor.TYPE_LIGHT_SWITCH_TWO_LINE) ||
				sensorType.equals(Sensor.TYPE_ZIGBEE_PET_FEEDER) ||
				(sensorType.equals(Sensor.TYPE_SMART_PLUG) && ApplicationClass.DEBUG) ||
				(sensorType.equals(Sensor.TYPE_DOOR_LOCK)) || (sensorType.equals(Sensor.TYPE_CHERISH_MOTION_BED) && teltevexGroup) ||
				(sensorType.equals(Sensor.TYPE_SMART_DOOR_LOCK) && teltevexGroup) ||
				(sensorType.equals(Sensor.TYPE_RECLINER_SOFA) && teltevexGroup));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Created on the main thread in onCreate, so the timeout runnable also runs on the main
		// thread.
		mPairingTimeOutHandler = new Handler();
		// One dialog instance is reused by every showPairingProgress call and by the dismiss calls
		// in the receiver.
		mPairingDialog = new ProgressDialog(getActivity());

		mSensors = new ArrayList<Sensor>();
		mSensorRemotes = new ArrayList<Sensor>();
	}

	/**
	 * When disconnected, no command is sent and no dialog shown; connectNecon is started instead.
	 */
	public void startPairing() {
		if (app().isConnected()) {
			app().vibrator().vibrate(300);
			app().send(app().neconJNI().sensorPairing(mUID));
			showPairingProgress();
			// Removing before posting keeps only one timeout pending if pairing is started twice.
			mPairingTimeOutHandler.removeCallbacks(mPairingTimeOutAction);
			mPairingTimeOutHandler.postDelayed(mPairingTimeOutAction,
					25 * 1000);
		} else {
			app().connectNecon(getActivity());
		}
	}
	/**
	 * Sends the same pairing command without showing the dialog or starting a timeout; the result
	 * still reaches mReceiver.
	 */
	public void startPairing2() {
		if (app().isConnected()) {
			app().vibrator().vibrate(300);
			app().send(app().neconJNI().sensorPairing(mUID));
		} else {
			app().connectNecon(getActivity());
		}
	}

	/**
	 * Sends nothing while disconnected; the dialog is closed when the ACTION_SENSOR_PAIRING_CANCEL
	 * broadcast arrives.
	 */
	public void stopPairing() {
		if (app().isConnected()) {
			app().send(app().neconJNI().sensorPairingCancel());
		}
	}

	private void showPairingProgress() {
		try {
			// show() comes before setContentView so the custom layout is installed after the
			// dialog's own first-show setup rather than being replaced by it.
			mPairingDialog.show();
			mPairingDialog.setCancelable(false);
			mPairingDialog.setContentView(R.layout.dialog_loading_with_button);
			((TextView) mPairingDialog.findViewById(R.id.dialog_loading_with_button_text)).setText(R.string.pairing_desc);
			((Button) mPairingDialog.findViewById(R.id.dialog_loading_with_button_button)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					app().send(app().neconJNI().sensorPairingCancel());
					mPairingTimeOutHandler.removeCallbacks(mPairingTimeOutAction);
					mPairingDialog.dismiss();
				}
			});
		}catch (Exception e){
			MLog.w(Log.getStackTraceString(e));
		}

	}

	/**
	 * Posts to get_sensor_list.php and rebuilds both sensor lists from the response's data array.
	 */
	protected void getSensorsList() {
		// Cleared before the request is queued so callers checking the flag skip while this
		// request is outstanding.
		sensorListCheck = false;
		app().showProgressDialog(getActivity(), null, false);
		
		final String url = app().serverURL() + "get_sensor_list.php";
		StringRequest req = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						MLog.i(response);
						try {
							JSONObject res = new JSONObject(response);
							String rcode = res.getString("rcode");
							// Any rcode other than "0" shows the not-registered alert and leaves
							// both lists and the view unchanged.
							if (rcode.equals("0")) { // success
								mSensors.clear();
								mSensorRemotes.clear();
								JSONArray array = res.getJSONArray("data");
								int size = array.length();
								// An empty data array leaves both lists empty, and
								// updateSensorView is still called.
								if (size > 0) {
									for (int i = 0; i < size; i++) {
                                        // A missing key makes getString throw JSONException, which
                                        // ends the loop; the lists keep the sensors added so far
                                        // and updateSensorView is not called.
                                        JSONObject obj = array.getJSONObject(i);
										String name 	= obj.getString("name");
										String sensorId 	= obj.getString("sensor_id");
										String sensorType = obj.getString("stype");
										String value 	= obj.getString("value");
										String alert 	= obj.getString("alert");
										String status 	= obj.getString("status");
										String battery 	= obj.getString("battery");
										String module_type 	= obj.getString("module_type");

										MLog.i("name:" + name + " sid:" + sensorId + " type:" +sensorType +
												" value:" + value + " alert:" + alert +
												"module_type: " + module_type);

										Sensor sensor = new Sensor(sensorId, sensorType, name, value);
										sensor.setAlert(alert);
										sensor.setStatus(status);
										sensor.setBattery(battery);
										mSensors.add(sensor);

										if (filterRemote(sensorType)) {
											mSensorRemotes.add(sensor);
											// Stores the sensor's status under REMOTE_SENSOR plus
											// its ID, e.g. key "REMOTE_SENSOR_" + "A1" for sensor
											// ID "A1".
											app().prefs().put(REMOTE_SENSOR + sensorId, status);
										}
									}
								}

								updateSensorView();
							} else {
								 app().showAlert(getActivity(), R.string.alert,
										R.string.sensor_is_not_registered);
							}

						} catch (JSONException e) {
							MLog.w(Log.getStackTraceString(e));
						}
						// Runs after success, a non-zero rcode or a parse failure alike, so the
						// progress dialog closes and the flag resets in each case.
						app().dismissDialog();
						sensorListCheck = true;
					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// No alert is shown on a network error; resetting the flag lets the next
						// resume or refresh try again.
						app().dismissDialog();
						sensorListCheck = true;
						MLog.d("Error: " + error.getMessage());
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				// Example: mUID "u1" and mSID "s1" give "uid=u1&sid=s1", which is encrypted with
				// the app key and sent as the single form field "p".
				String data = String.format(Locale.US, "uid=%s&sid=%s", mUID, mSID);
				MLog.i(data);
				Map<String, String> params = new HashMap<String, String>();
				params.put("p", Utils.encrypt(data, app().encryptKey()));
				return params;
			}
		};
		// The tag matches the one onPause passes to cancelPendingRequests.
		app().addToRequestQueue(req, "get_sensor_list.php");
	}

	/**
	 * Called after each successful list load; this base class does nothing here.
	 */
	protected void updateSensorView() {

	}
	public void deleteSensor(final Sensor s) {
		// A grade of "2" gets the administrator-only alert and no delete dialog.
		String grade = app().neconManager().get(mUID, mSID).getGrade();
		if(grade.equals("2")) {
			app().showAlert(getActivity(), R.string.alert, R.string.administrator_only);
			return;
		}

		String title = s.getName();
		String desc = getString(R.string.delete_desc);
		
		new MDialog(getActivity()).setTitle(title).setDescription(desc)
				.setOnClickOk(new MDialog.IMDialogListener() {
					@Override
					public void onClickOk() {
						if (app().isConnected()) {
							// Smart plugs are removed through a SensorPlug MQTT session; every
							// other type uses the neconJNI delete command, whose result comes back
							// as ACTION_SENSOR_DELETE.
							if(s.getType().equals(Sensor.TYPE_SMART_PLUG)) {
								try {
									String ieee = s.getID();
									app().prefs().put("delete", true);
									ISensorPlug sensorPlug = new SensorPlug(getContext(), new ISensorMQTTEngine() {
										@Override
										public void SendStart() {
											// Posted through runOnUiThread so the progress dialog
											// is shown on the UI thread whichever thread calls
											// SendStart.
											getActivity().runOnUiThread(new Runnable() {
												@Override
												public void run() {
													app().showProgressDialog(getActivity(), null, true);
												}
											});
										}

										@Override
										public void ReceivedData(final PlugMQTTDAO obj, final SensorPlug self) {
											// On success the plug session is torn down and the
											// list reloaded; the progress dialog is dismissed on
											// success and failure alike.
											if(getActivity() != null) {
												getActivity().runOnUiThread(new Runnable() {
													@Override
													public void run() {
														if(obj.isSuccess()) {
															self.UnRegisterReceive();
															self.UnSubscribeMQTT();
															getSensorsList();
														}
														app().dismissDialog();
													}
												});
											}
										}

										@Override
										public void OverTime() {
											// A timeout only closes the progress dialog; the list
											// is not reloaded.
											app().dismissDialog();
										}
									}, ieee, mUID, mSID);
									// The receiver is registered before subscribing so replies
									// arriving right after the subscription have a listener.
									sensorPlug.RegisterReceive();
									sensorPlug.SubscribeMQTT();
								}catch(Exception e){
									e.printStackTrace();
								}
							}else {
								app().send(app().neconJNI().deleteSensor(s.getID(), mUID));
							}
						} else {
							app().connectNecon(getActivity());
						}
					}
				}).show();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		new MDialog(getActivity()).dismiss();
	}

	/**
	 * Posts the new name to change_sensor_name.php. rcode "0" reloads the list, "1" and "2" show
	 * alerts, and other codes show nothing; a network error shows the failed-to-connect alert.
	 */
	public void changeSensorName(final Sensor sensor, final String name) {

		app().showProgressDialog(getActivity(), null, true);
		final String url = app().serverURL() + "change_sensor_name.php";
		StringRequest req = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						MLog.i(response);
						try {
							JSONObject res = new JSONObject(response.toString());
							String rcode = res.getString("rcode");

							if (rcode.equals("0")) {
								referesh();
							} else if(rcode.equals("1")) {
								app().showAlert(getActivity(), R.string.alert, R.string.the_task_failed_desc);
							} else if(rcode.equals("2")) {
								app().showAlert(getActivity(), R.string.alert, R.string.administrator_only);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						app().dismissDialog();
					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						app().dismissDialog();
						app().showAlert(getActivity(), R.string.alert,
								R.string.failed_to_connect_to_server);
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				String data;
				// The two formats differ only in module_type: "2" for smart plugs and "1" for
				// every other type.
				if(sensor.getType().equals(Sensor.TYPE_SMART_PLUG))
					data = String.format(Locale.US, "uid=%s&sid=%s&sensor_id=%s&name=%s&module_type=%s",
							mUID, mSID,
							sensor.getID(), name, "2");
				else
					data = String.format(Locale.US, "uid=%s&sid=%s&sensor_id=%s&name=%s&module_type=%s",
							mUID, mSID,
							sensor.getID(), name, "1");


				Map<String, String> params = new HashMap<String, String>();
				params.put("p", Utils.encrypt(data, app().encryptKey()));
				return params;
			}
		};
		
		app().addToRequestQueue(req, "change_sensor_name.php");
	}

	@Override
	public void onPause() {
		// Only list requests are cancelled; a pending rename still delivers its response. A
		// cancelled list request ends here, so onResume loads the list again.
		app().cancelPendingRequests("get_sensor_list.php");
		if(!sensorListCheck) app().dismissDialog();
		sensorListCheck = true;
		// Pairs with the registration in onResume so the receiver is registered only while the
		// fragment is resumed.
		getActivity().unregisterReceiver(mReceiver);
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The three actions match the branches in mReceiver's onReceive.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.teltevex.necon.ACTION_SENSOR_PAIRING");
		filter.addAction("com.teltevex.necon.ACTION_SENSOR_PAIRING_CANCEL");
		filter.addAction("com.teltevex.necon.ACTION_SENSOR_DELETE");
		getActivity().registerReceiver(mReceiver, filter);
		
		// The list is reloaded on every resume unless a list request is still outstanding.
		if(sensorListCheck == true)
			getSensorsList();
	}

	@Override
	public void referesh() {
		super.referesh();
		if(sensorListCheck == true)
			getSensorsList();
	}
	
}
