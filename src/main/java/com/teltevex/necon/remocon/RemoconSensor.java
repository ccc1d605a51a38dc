/*
 * Keeps the local remote-control records and preferences in step with the sensor remotes that the
 * Pairing base class has received in mSensorRemotes, and renames remotes along with the preference
 * entries keyed by their names. updateSensorView compares the received list with the saved
 * tag-to-[row id, name] map: it adds remotes, deletes saved ones no longer received, reconciles
 * names through setRename, and then refreshes the host MainActivity and calls the
 * updateRemoconView hook. sensorDID is shared state. While it equals SENSOR_REMOTE the full sync
 * runs; a value from setSensorDID limits the next update to adding; addSensorRemote overwrites it
 * per sensor type; a refresh resets it. getRemoconZigbeeLightSwitch posts an encrypted query to
 * the server and passes the returned data array to the getZigbeeLightSwitch hook.
 */
package com.teltevex.necon.remocon;

import android.os.Bundle;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.teltevex.necon.MainActivity;
import com.teltevex.necon.R;
import com.teltevex.necon.ipcam.IPCamActivity;
import com.teltevex.necon.lockspeech.ChildListData;
import com.teltevex.necon.sensor.Pairing;
import com.teltevex.necon.sensor.Sensor;
import com.teltevex.necon.util.MLog;
import com.teltevex.necon.util.Prefs;
import com.teltevex.necon.util.Utils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RemoconSensor extends Pairing {

	/**
	 * Codes below this value are plain remote algorithm codes, for which setRename moves
	 * name-keyed prefs. Sensor remotes are stored with this value plus their numeric sensor type.
	 */
	public static final int SENSOR_REMOTE = 100000;
	/**
	 * Code stored with rows created by addSensorRemote; it is also the switch between full sync
	 * and add-only in updateSensorView.
	 */
	private int sensorDID = SENSOR_REMOTE;

	/**
	 * Stays null unless the host activity's simple class name is MainActivity; updateSensorView
	 * then finishes the activity instead of refreshing it.
	 */
	public MainActivity mAct = null;
	
	/**
	 * A value set here is used in updateSensorView() until a refresh resets sensorDID to SENSOR_REMOTE.
	 */
	public void setSensorDID(int did) {
		sensorDID = did;
	}

	/**
	 * @param name_a 변경전 명칭
	 * @param name_b 변경후 명칭
	 */
	public int setRename(final String name_a, final String name_b, int algorimeCode) {
		// The caller gets this code unchanged; updateSensorView reads 0 as a clash with an
		// existing name.
		int resultCode = app().remoconManager().updateRemoconNameByUIDSID(mUID, mSID, name_a, name_b);

		// A code of exactly SENSOR_REMOTE with result 0 falls to the else branch, but nothing runs
		// there because the inner check needs a code below SENSOR_REMOTE; that caller handles the
		// clash itself.
		if (resultCode == 0 && algorimeCode != SENSOR_REMOTE) {
			String msg = String.format(Locale.US, getString(R.string.the_name_already_exists), name_b);
			app().showAlert(getActivity(), R.string.alert, msg);
		} else {
			try {
				// Only plain remote codes (below SENSOR_REMOTE) carry prefs keyed by UID+SID+name.
				// Sensor codes change nothing here.
				if (algorimeCode < SENSOR_REMOTE) {
					final String name_a_temp = mUID.concat(mSID).concat(name_a);
					// The value is read before its key is removed and is then written under the
					// new-name key; renameLockSetting also receives it.
					String orRid = Prefs.getInstance().get("ORLGINAL_RID_" + name_a_temp);
					Prefs.getInstance().prefsRemove("ORLGINAL_RID_" + name_a_temp);
					final String name_b_temp = mUID.concat(mSID).concat(name_b);
					Prefs.getInstance().put("ORLGINAL_RID_" + name_b_temp, orRid);
					
					// The lock selection is only rewritten when this remote is the one stored as
					// selected for its device type under mSID.
					if (checkLockSelected(algorimeCode, name_a))
						renameLockSetting(algorimeCode, orRid, name_b);

					// For code 2, five state values move to the new name. Missing values take
					// defaults, so a remote with no saved state ends up with power false, temp 24,
					// wind power 0, wind direction 0 and mode 2 under name_b.
					if (algorimeCode == 2) {
						boolean isPowerON = Prefs.getInstance().get(getString(R.string.pref_remocon_air_power).concat(name_a_temp), false);
						int temp = Prefs.getInstance().get(getString(R.string.pref_remocon_air_temp).concat(name_a_temp), 24);
						int wind_pow = Prefs.getInstance().get(getString(R.string.pref_remocon_air_wind_pow).concat(name_a_temp), 0);
						int wind_dir = Prefs.getInstance().get(getString(R.string.pref_remocon_air_wind_dir).concat(name_a_temp), 0);
						int mode = Prefs.getInstance().get(getString(R.string.pref_remocon_air_mode).concat(name_a_temp), 2);
						
						Prefs.getInstance().prefsRemove(getString(R.string.pref_remocon_air_power).concat(name_a_temp));
						Prefs.getInstance().prefsRemove(getString(R.string.pref_remocon_air_temp).concat(name_a_temp));
						Prefs.getInstance().prefsRemove(getString(R.string.pref_remocon_air_wind_pow).concat(name_a_temp));
						Prefs.getInstance().prefsRemove(getString(R.string.pref_remocon_air_wind_dir).concat(name_a_temp));
						Prefs.getInstance().prefsRemove(getString(R.string.pref_remocon_air_mode).concat(name_a_temp));
						
						Prefs.getInstance().put(getString(R.string.pref_remocon_air_power).concat(name_b_temp), isPowerON);
						Prefs.getInstance().put(getString(R.string.pref_remocon_air_temp).concat(name_b_temp), temp);
						Prefs.getInstance().put(getString(R.string.pref_remocon_air_wind_pow).concat(name_b_temp), wind_pow);
						Prefs.getInstance().put(getString(R.string.pref_remocon_air_wind_dir).concat(name_b_temp), wind_dir);
						Prefs.getInstance().put(getString(R.string.pref_remocon_air_mode).concat(name_b_temp), mode);
					}
				}
			} catch (Exception e) {
				// Any failure while moving prefs triggers a view refresh, but only when the host
				// is an IPCamActivity; a failed cast is swallowed.
				try {
					((IPCamActivity) getActivity()).refereshView();
				} catch (Exception e2) {					
				}
			}
		}
		return resultCode;
	}
	
	/**
	 * Returns whether name_a matches the name stored as selected for codes 1, 2, 5, 10 or 13 under
	 * mSID. For any other code old_name stays empty, so only an empty name_a matches.
	 */
	private boolean checkLockSelected(int algorimeCode, String name_a) {
		boolean result = false;

		String old_name = "";
		switch (algorimeCode) {
			case 1: // tv
				old_name = app().prefs().get("tv" + mSID);
				break;
	
			case 2: // air
				old_name = app().prefs().get("air" + mSID);
				break;
	
			case 5: // settop
				old_name = app().prefs().get("settop" + mSID);
				break;
	
			case 10: // fan
				old_name = app().prefs().get("fan" + mSID);
				break;
	
			case 13: // air Clean
				old_name = app().prefs().get("airclean" + mSID);
				break;
				
			default:
				break;
		}
		
		if(name_a.equals(old_name)){
			result = true;
		} 
		
		return result;
	}
	
	/**
	 * Rewrites the selected-remote name and its JSON record under the same per-type keys that
	 * getSelectedRemoteData reads. Nothing is written when no record is stored.
	 */
	private void renameLockSetting(int algorimeCode, String orRid, String name_b) {
		ChildListData orData = getSelectedRemoteData(algorimeCode);
		
		if (orData != null) {
			// The new record keeps the rid of the old record but takes name_b and the original RID
			// moved in setRename.
			ChildListData saveData = new ChildListData(name_b, orData.rid, algorimeCode, orRid);
			String json = new Gson().toJson(saveData);

			if (algorimeCode == 10) {
				app().prefs().put("fan" + mSID, name_b);
				app().prefs().put("fan_data" + mSID, json);
			} else if (algorimeCode == 13) {
				app().prefs().put("airclean" + mSID, name_b);
				app().prefs().put("airclean_data" + mSID, json);
			} else if (algorimeCode == 2) {
				app().prefs().put("air" + mSID, name_b);
				app().prefs().put("air_data" + mSID, json);
			} else if (algorimeCode == 1) {
				app().prefs().put("tv" + mSID, name_b);
				app().prefs().put("tv_data" + mSID, json);
			} else if (algorimeCode == 5) {
				app().prefs().put("settop" + mSID, name_b);
				app().prefs().put("settop_data" + mSID, json);
			}

		}
    }
	
	/**
	 * Parses the JSON record stored for the selected remote of this device type; an unknown code
	 * or an empty stored string gives null.
	 */
	private ChildListData getSelectedRemoteData(int algorimeCode) {
		String json = "";
		
        switch (algorimeCode) {
            case 1: // tv
            	json = app().prefs().get("tv_data" + mSID);
                break;

            case 2: // air
            	json = app().prefs().get("air_data" + mSID);
                break;

            case 5: // settop
            	json = app().prefs().get("settop_data" + mSID);
                break;

            case 10: // fan
            	json = app().prefs().get("fan_data" + mSID);
                break;

            case 13: // air Clean
            	json = app().prefs().get("airclean_data" + mSID);
                break;
        }

		if (json.isEmpty())
			return null;
		
		Gson gson = new Gson();
		ChildListData mData = gson.fromJson(json, ChildListData.class);
		return mData;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		try {
			// Hosts other than MainActivity return early, so mAct keeps its null value.
			if (!getActivity().getClass().getSimpleName().equals("MainActivity")) {
				return;
			}

			mAct = (MainActivity) getActivity();
		} catch (ClassCastException e) {
			MLog.e("ClassCastException");
			e.printStackTrace();
		}
	}

	@Override
	protected void updateSensorView() {
		boolean needsRefresh = false;
		
		int rx_cnt = mSensorRemotes.size(); //the count of the received data
		MLog.d("리모컨 목록을 다시 받아옴 ==> " + rx_cnt + " 개");
		if (sensorDID == SENSOR_REMOTE) {
			// Each value list holds the row id at index 0 and the saved name at index 1, as read
			// below.
			HashMap<String, ArrayList<String>> savedRidNames = app().remoconManager().getTagRidNameMap(mUID, mSID);  
			
			int saved_cnt = savedRidNames.size();
			
			// Every received remote is passed to addSensorRemote, not only the new ones;
			// needsRefresh is true if any add reports success.
			if (rx_cnt > saved_cnt) {
				needsRefresh = addSensorRemote(rx_cnt);
			} else if (rx_cnt < saved_cnt) {
				for (String key : savedRidNames.keySet()) {
					final int rowId = Integer.parseInt(savedRidNames.get(key).get(0).toString());

					boolean notExist = true;
					// With an empty received list, every saved entry counts as missing and is
					// deleted.
					if (rx_cnt > 0) {
						for (Sensor sensor : mSensorRemotes) {
							if (key.equals(sensor.getID())) {
								notExist = false;
								break;
							}
						}
					}
					
					if (notExist) { // the saved sensor is not in the received list
						MLog.w("삭제 = " + rowId, " sensor ID = " + key);
						app().remoconManager().removeRemoconByID(rowId);
						// The per-sensor pref is dropped together with the database row.
						app().prefs().prefsRemove("REMOTE_SENSOR_" + key);
						needsRefresh = true;
					}
				}
			}
			
			savedRidNames.clear();
			
			// Reloaded so that the name check below sees the rows as they are after the adds and
			// deletes.
			savedRidNames = app().remoconManager().getTagRidNameMap(mUID, mSID);
			
			// Names are reconciled only when the received and saved counts match after the changes
			// above.
			if (rx_cnt == savedRidNames.size()) {
				for (Sensor remote : mSensorRemotes) {
					/*
					 * check name
					 */
					String inDBName = "";
					try {
						inDBName = savedRidNames.get(remote.getID()).get(1).toString();
					} catch (NullPointerException e) {
						e.printStackTrace();
						// A received remote with no saved entry is skipped.
						continue;
					}
					
					if (!inDBName.equals(remote.getName())) { // OLD NAME != NEW NAME
						// Passing SENSOR_REMOTE makes setRename only update the database name,
						// with no alert and no pref moves.
						int resultCode = setRename(inDBName, remote.getName(), SENSOR_REMOTE);
						if (resultCode == 0) {
							// 동일한 명칭
							if (mAct != null && mAct.getCurrentMenuIndex() == 4) {
								try {
									String msg = getActivity().getString(R.string.remote_auto_rename);
									app().showToast(getActivity(), msg);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							
							// On a clash the sensor itself is renamed back to the saved name, so
							// both sides keep the old name.
							changeSensorRemoteName(remote.getID(), inDBName);
						}
						needsRefresh = true;
					}
				}
			}
		} else {
			// This add-only branch runs when setSensorDID or addSensorRemote left a code other
			// than SENSOR_REMOTE; it never deletes or renames.
			if (rx_cnt > 0) {
				needsRefresh = addSensorRemote(rx_cnt);
			} else {
				MLog.i("리모컨이 아님");
			}
		}
		
		if (needsRefresh) {
			// The reset happens only when something changed, so the next update runs the full sync
			// again.
			sensorDID = SENSOR_REMOTE;
			try {
				mAct.refereshView();  
			} catch (NullPointerException e) {
				// A null mAct lands here and the host activity is finished instead.
				getActivity().finish();
			}
		}

		// The subclass hook runs on every update, whether or not anything changed.
		updateRemoconView();
	}

	protected void updateRemoconView() {
		// 하위 클래스에서 재정의
	}

	/**
	 * Maps the database row id to its sensor tag and deletes the matching received sensor. Returns
	 * false when no received sensor has that tag.
	 */
	public boolean deleteSensorRemote(int rid) {
		String tagRid = app().remoconManager().getSensorRemoteTag(rid);

		for (Sensor remote : mSensorRemotes) {
			if (tagRid.equals(remote.getID())) {
				deleteSensor(remote);
				return true;
			}
		}
		return false;
	}

	/**
	 * Same row-id-to-tag mapping as deleteSensorRemote, then the rename goes to the matching
	 * received sensor.
	 */
	public boolean changeSensorRemoteName(int rid, String newName) {
		String tagRid = app().remoconManager().getSensorRemoteTag(rid);
		
		return changeSensorRemoteName(tagRid, newName);
	}
	
	private boolean changeSensorRemoteName(String tagRid, String newName) {
		for (Sensor remote : mSensorRemotes) {
			if (tagRid.equals(remote.getID())) {
				changeSensorName(remote, newName);
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * For each received remote, sets sensorDID to SENSOR_REMOTE plus the numeric type when the
	 * type is one of the listed ones; a type parsing to 7 would give 100007. An unlisted type
	 * keeps the previous value, so it inherits the code of an earlier remote in the loop or the
	 * field's current value.
	 */
	private boolean addSensorRemote(int size) {
		boolean needsRefresh = false;
		for (int i = 0; i < size; i++) {
			if (mSensorRemotes.get(i).getType().equals(Sensor.TYPE_GAS_BREAKER)) {
				sensorDID = SENSOR_REMOTE + Integer.parseInt(Sensor.TYPE_GAS_BREAKER);
			} else if (mSensorRemotes.get(i).getType().equals(Sensor.TYPE_LIGHT_SWITCH_THREE_LINE)) {
				sensorDID = SENSOR_REMOTE + Integer.parseInt(Sensor.TYPE_LIGHT_SWITCH_THREE_LINE);
			} else if (mSensorRemotes.get(i).getType().equals(Sensor.TYPE_ZIGBEE_PET_FEEDER)) {
				sensorDID = SENSOR_REMOTE + Integer.parseInt(Sensor.TYPE_ZIGBEE_PET_FEEDER);
			} else if (mSensorRemotes.get(i).getType().equals(Sensor.TYPE_SMART_PLUG)) {
				sensorDID = SENSOR_REMOTE + Integer.parseInt(Sensor.TYPE_SMART_PLUG);
			} else if (mSensorRemotes.get(i).getType().equals(Sensor.TYPE_CHERISH_MOTION_BED)) {
				sensorDID = SENSOR_REMOTE + Integer.parseInt(Sensor.TYPE_CHERISH_MOTION_BED);
			} else if (mSensorRemotes.get(i).getType().equals(Sensor.TYPE_DOOR_LOCK)) {
				sensorDID = SENSOR_REMOTE + Integer.parseInt(Sensor.TYPE_DOOR_LOCK);
			} else if (mSensorRemotes.get(i).getType().equals(Sensor.TYPE_SMART_DOOR_LOCK)) {
				sensorDID = SENSOR_REMOTE + Integer.parseInt(Sensor.TYPE_SMART_DOOR_LOCK);
			} else if (mSensorRemotes.get(i).getType().equals(Sensor.TYPE_RECLINER_SOFA)) {
				sensorDID = SENSOR_REMOTE + Integer.parseInt(Sensor.TYPE_RECLINER_SOFA);
			} else if (mSensorRemotes.get(i).getType().equals(Sensor.TYPE_LIGHT_SWITCH_TWO_LINE)) {
				sensorDID = SENSOR_REMOTE + Integer.parseInt(Sensor.TYPE_LIGHT_SWITCH_TWO_LINE);
			}
			
			boolean added = app().remoconManager().addSensorRemote(mUID, mSID, 
					mSensorRemotes.get(i).getName(), sensorDID, mSensorRemotes.get(i).getID());
			if (added) {
				needsRefresh = true;
			}
		}
		
		return needsRefresh;
	}

	/**
	 * Shows a progress dialog and queues a POST. The callbacks run later, dismiss the dialog, and
	 * on rcode "0" pass the data array and targetArry to getZigbeeLightSwitch.
	 */
	public void getRemoconZigbeeLightSwitch(final String sensorID, final String[] targetArry) {
		app().showProgressDialog(getActivity(), null, true);

		String mURL = app().serverURL() + "get_sensor_info_ls.php";
		final StringRequest jsObjRequest = new StringRequest(Request.Method.POST, mURL,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						MLog.i("get_sensor_info_ls.php:" + response);
						try {
							JSONObject responseData = new JSONObject(response);
							if (responseData.getString("rcode").equals("0")) {
								// rcode: 0 성공

								JSONArray dataArray = responseData.getJSONArray("data");

								getZigbeeLightSwitch(dataArray, targetArry);
							} else {
								app().showToast(getActivity(), R.string.error_has_occurred_desc);
							}
						} catch (JSONException e) {
							MLog.w(Log.getStackTraceString(e));
						}

						// Reached after both rcode branches and after a JSON parse failure; a
						// parse failure is only logged, with no toast.
						app().dismissDialog();
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				app().dismissDialog();
				app().showToast(getActivity(), R.string.error_has_occurred_desc);
				MLog.d("Error: " + error.getMessage());
			}
		}) {
			@Override
			protected Map<String, String> getParams() {
				// The uid, sid and sensor id are joined into one query string and sent encrypted
				// as the single parameter "p".
				String msg = String.format(Locale.US, "uid=%s&sid=%s&sensor_id=%s", mUID, mSID, sensorID);
				MLog.i(msg);

				Map<String, String> map = new HashMap<>();
				map.put("p", Utils.encrypt(msg, app().encryptKey()));
				return map;
			}

		};

		// The URL doubles as the tag for the queued request.
		app().addToRequestQueue(jsObjRequest, mURL);
	}

	/**
	 * Empty hook that receives the server's data array; the base class ignores it.
	 */
	protected void getZigbeeLightSwitch(JSONArray dataArray, String[] targetArry) {
	}
}
