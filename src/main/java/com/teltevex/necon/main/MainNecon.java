/*
 * Shows the signed-in user's stations in a grid, connects to the one the user picks, and offers
 * rename, upgrade, information, delete and extra-device linking from a long-press menu. Station
 * data comes from get_station_list.php into the local station store, then through a cursor into
 * NeconCursorAdapter, and referesh rebuilds the view from that store. Connection outcomes arrive
 * as broadcasts handled by mConnRcv, which acts on the mode flags (delete, upgrade, short click,
 * open dialogs) set before connectNecon was called. Server calls post one encrypted "p" field
 * built from key=value pairs. The selected station is mirrored into latest_necon_* preferences,
 * which referesh, connectNecon and bindView read back.
 */
package com.teltevex.necon.main;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.ResourceCursorAdapter;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.teltevex.necon.AbstractFragment;
import com.teltevex.necon.ApplicationClass;
import com.teltevex.necon.MainActivity;
import com.teltevex.necon.R;
import com.teltevex.necon.necon.NECON;
import com.teltevex.necon.necon.NeconRegistAP0Activity;
import com.teltevex.necon.setting.SettingNeconGuideExtraDeviceActivity;
import com.teltevex.necon.util.MLog;
import com.teltevex.necon.util.Utils;
import com.teltevex.necon.views.MDialog;
import com.teltevex.necon.views.MDialogAlert;
import com.teltevex.necon.views.MDialogAlertCheckBox;
import com.teltevex.necon.views.MDialogEditText;
import com.teltevex.necon.views.MDialogList;
import com.teltevex.necon.views.MDialogListAdapter;
import com.teltevex.necon.views.ToastAlert;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment whose lifecycle drives the screen: onCreate opens the first cursor, onResume registers
 * mConnRcv and reloads the station list, onPause unregisters it and cancels two request tags, and
 * onDestroy closes the cursor and drops the container.
 */
public class MainNecon extends AbstractFragment {
    /**
     * Parent passed to onCreateView. referesh recycles its children and adds a newly inflated
     * layout to it, and onDestroy sets it to null.
     */
    protected ViewGroup mContainer;
    /**
     * Ten-second connection watchdog. When it fires it broadcasts ACTION_CONNECTED with
     * CONNECT_RESULT false, so mConnRcv handles a silent attempt exactly like a failed one:
     * server-side deletion if the delete flag is set, otherwise a toast. A real ACTION_CONNECTED
     * removes it first.
     */
    protected Handler mNeconTimeoutHandler;
    protected Runnable mNeconTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            Intent i = new Intent("com.teltevex.necon.ACTION_CONNECTED");
            i.putExtra("CONNECT_RESULT", false);
            getActivity().sendBroadcast(i);
        }
    };

    /**
     * Creation time in milliseconds, fixed in onCreate. bindView divides it by 1000 and compares
     * it with each row's mem_date seconds for the "new" badge, so the badge reflects when the
     * fragment was created, not when a row is drawn.
     */
    protected long mCurrentDate;
    /**
     * Second ten-second watchdog, armed when a delete is confirmed. If neither
     * ACTION_MQTT_CONNECTED nor ACTION_DELETE_NECON_STATION removes it first, it closes the
     * progress dialog and reloads the station list.
     */
    protected Handler mTimeoutHandler;
    protected Runnable mTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            app().dismissDialog();
            getNeconStationList();
        }
    };
    /**
     * Mode flags read by mConnRcv once a connection succeeds. They are set just before
     * connectNecon, cleared after a success is handled, and also cleared by selecteAndConnectNecon
     * and by row clicks.
     */
    protected boolean mDeleteNeconStationFlag = false;
    protected boolean mUpgradeNeconStationFlag = false;
    /**
     * These three are true while the long-press menu, the rename dialog or the information dialog
     * is showing. While any is set, a successful ACTION_CONNECTED only vibrates and leaves the
     * mode flags untouched.
     */
    protected boolean mAlertDialogStateFlag = false;
    protected boolean mAlertDialogStateNameFlag = false;
    protected boolean mAlertDialogStateInfomationFlag = false;
    /**
     * When true, a successful connection opens the next screen through displayView(1). Row clicks
     * and selecteAndConnectNecon(…, true) set it; onResume and its use in mConnRcv clear it.
     */
    protected boolean mAlertShortClickFlag = false;
    /**
     * Provider states sampled in addNewNECONMenu. Only isGPSEnabled decides between the location
     * settings prompt and the registration screen.
     */
    protected boolean isGPSEnabled = false;
    protected boolean isNetworkEnabled = false;
    /**
     * Adapter and cursor over the local station rows for mUID. referesh closes the old cursor
     * before querying a new one, and onDestroy closes the last one.
     */
    protected NeconCursorAdapter mAdapter;
    protected Cursor mCursor;
    protected GridView mListView;
    protected Button addBtn;
    /**
     * Station the pending action targets. It is set by a long press, by delete confirmation and by
     * connectNecon, and read by the delete broadcast, requestDeleteNeconStation and the
     * must-upgrade check in mConnRcv.
     */
    protected NECON mSelectedNecon;
    protected LayoutInflater mInflater;
    public static final String ACTION_NECON_INSTALL = "com.teltevex.necon.necon.NECON_INSTALL";

    /**
     * Result code that onActivityResult treats as a successful registration when the request code
     * is REQUEST_ADD_NECON.
     */
    public static final int ADD_NECON_SUCCESS = 0;
    public static final int ADD_NECON_FAIL = 1;
    public static final int REQUEST_ADD_NECON = 1;
    public static int SETUP_NECON_MODEL = 2;
    /**
     * The must-upgrade alert, kept so it can be dismissed before a replacement is shown, when the
     * upgrade path starts, or when ACTION_MQTT_CONNECTED arrives.
     */
    private MDialogAlert mDialogAlert;

    /**
     * Opens the first station cursor and adapter before any view exists and records mCurrentDate.
     * Both timeout handlers are created here with the no-argument constructor, so they bind to the
     * calling thread's looper and their runnables run on it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCursor = app().neconManager().getNeconCursor(mUID);
        mAdapter = new NeconCursorAdapter(getActivity(), R.layout.necon_select_row, mCursor, 0);
        mCurrentDate = System.currentTimeMillis();
        mNeconTimeoutHandler = new Handler();
        mTimeoutHandler = new Handler();
        mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = null;

        lm = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);


    }

    /**
     * Keeps the container for referesh. For the PRODUCT_HAANIOT product, the action bar title is
     * replaced with a fixed string before the parent builds the view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContainer = container;


        if (app().getProduct().equals("PRODUCT_HAANIOT")) {
            getActivity().getActionBar().setTitle("예시 스마트기기");
        }

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Rebuilds the screen from the local store rather than the network: it picks the action bar
     * icon from the stored model, requeries the cursor, and adds either the empty layout or the
     * grid to mContainer.
     */
    @Override
    public void referesh() {
        Utils.recursiveRecycle(mContainer);
        View v = null;

        String latestModel = app().prefs().get("latest_necon_model");
        // The checks run in order, so a model string containing both "2" and "3" gets the first
        // icon. An empty or other model gets a transparent icon.
        if (latestModel.contains("2")) {
            getActivity().getActionBar().setIcon(R.drawable.gnb_icon_station_on);
        } else if (latestModel.contains("3")) {
            getActivity().getActionBar().setIcon(R.drawable.gnb_icon_hub_off);
        } else {
            getActivity().getActionBar().setIcon(R.color.transparent);
        }

        // The previous cursor is closed before a fresh query replaces it in the adapter.
        mCursor.close();

        mCursor = app().neconManager().getNeconCursor(mUID);
        mAdapter.swapCursor(mCursor);

        // With zero local stations, the empty layout with an add button is shown instead of the
        // grid.
        if (app().neconManager().getNeconLength(mUID) == 0) {
            v = mInflater.inflate(R.layout.necon_nothing, mContainer, false);
            addBtn = (Button) v.findViewById(R.id.necon_btn_add);

            if (app().getProduct().equals("PRODUCT_HAANIOT")) {
                addBtn.setText(R.string.add_new_necon_station);
            }

            addBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // On PRODUCT_TELTEVEX the add button first shows a checkbox confirmation,
                    // whose cancel button rebuilds the screen through referesh. Every other
                    // product goes straight to addNewNECONMenu.
                    if (app().getProduct().equals("PRODUCT_TELTEVEX")) {
                        String title = getString(R.string.add_new_necon_station_select);

                        new MDialogAlertCheckBox(getActivity()).setTitle(title).setBackPress(true)
                                .setOnClick(new MDialogAlertCheckBox.IMDialogAlertListener() {
                                    @Override
                                    public void onClickButton() {
                                        addNewNECONMenu();
                                    }
                                })
                                .setCancelClick(new MDialogAlertCheckBox.IMDialogAlertListener() {
                                    @Override
                                    public void onClickButton() {
                                        referesh();
                                    }
                                }).show();
                    } else {

                        addNewNECONMenu();

                    }

                }
            });
        } else {
            v = mInflater.inflate(R.layout.necon_select, mContainer, false);
            mListView = (GridView) v.findViewById(R.id.necon_item_list);
            // The grid gets a new adapter each time, over the cursor just queried above.
            mAdapter = new NeconCursorAdapter(getActivity(), R.layout.necon_select_row, mCursor, 0);
            mListView.setAdapter(mAdapter);
            mAdapter.notifyDataSetChanged();

        }

        if (v != null) {
            // onDestroy sets mContainer to null, so a NullPointerException from addView is caught
            // and printed rather than crashing the screen.
            try {
                mContainer.addView(v);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Registers for the four actions mConnRcv handles before reloading the list, so a connection
     * started from the list response is heard. Clearing the short-click flag stops a click made
     * before the pause from navigating.
     */
    @Override
    public void onResume() {
        super.onResume();

        IntentFilter itf = new IntentFilter("com.teltevex.necon.ACTION_CONNECTED");
        itf.addAction("com.teltevex.necon.ACTION_MQTT_CONNECTED");
        itf.addAction("com.teltevex.necon.ACTION_FIRMWATE_UPDATE");
        itf.addAction("com.teltevex.necon.ACTION_DELETE_NECON_STATION");

        getActivity().registerReceiver(mConnRcv, itf);
        mAlertShortClickFlag = false;
        getNeconStationList();

    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the connection watchdog and cancels the requests queued under the two tags used by
        // changeNeconName and getNeconStationList.
        mNeconTimeoutHandler.removeCallbacks(mNeconTimeoutRunnable);
        app().cancelPendingRequests("change_station_name.php");
        app().cancelPendingRequests("get_station_list.php");
        // Android throws when unregistering a receiver that is not registered. Any exception here
        // is logged instead.
        try {
            getActivity().unregisterReceiver(mConnRcv);
        } catch (Exception e) {
            MLog.w(Log.getStackTraceString(e));
        }
    }

    /**
     * Closes the last cursor and recycles the container. After this, referesh would reach a null
     * mContainer.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mCursor != null) {
            mCursor.close();
        }

        Utils.recursiveRecycle(mContainer);
        mContainer = null;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_necon, menu);
    }

    /**
     * The add menu item follows the same path as the empty-screen add button, including the
     * checkbox confirmation on PRODUCT_TELTEVEX.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_necon_add) {
            if (app().getProduct().equals("PRODUCT_TELTEVEX")) {
                String title = getString(R.string.add_new_necon_station_select);

                new MDialogAlertCheckBox(getActivity()).setTitle(title).setBackPress(true)
                        .setOnClick(new MDialogAlertCheckBox.IMDialogAlertListener() {
                            @Override
                            public void onClickButton() {
                                addNewNECONMenu();
                            }
                        })
                        .setCancelClick(new MDialogAlertCheckBox.IMDialogAlertListener() {
                            @Override
                            public void onClickButton() {
                                referesh();
                            }
                        }).show();
            } else {
                addNewNECONMenu();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Leaves MQTT mode before starting station registration. It then checks location: with GPS off
     * on API 23 or later the user gets showSettingsAlert, and otherwise NeconRegistAP0Activity
     * starts with its result returning under REQUEST_ADD_NECON.
     */
    private void addNewNECONMenu() {

        if (app().getIsMQTT()) {
            app().setIsMQTT(false);
            app().setMQTTConnectState(false);
        }

        String title = getString(R.string.add_new_necon);

        ArrayList<String> contents = new ArrayList<>();
        contents.add(getString(R.string.add_new_necon_ap));
        contents.add(getString(R.string.add_new_necon_wps));
        contents.add(getString(R.string.add_new_necon_manual));

        LocationManager lm = null;

        lm = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        isGPSEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        isNetworkEnabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        // For example, SDK 22 with GPS off still starts registration, while SDK 23 with GPS off
        // shows the settings alert. The network provider state plays no part in the decision.
        if (Build.VERSION.SDK_INT >= 23 && !isGPSEnabled) {
            this.showSettingsAlert();
        } else {
            startActivityForResult(new Intent(getActivity(), NeconRegistAP0Activity.class), REQUEST_ADD_NECON);
        }


    }


    /**
     * Back press is disabled, so the dialog closes only through its button. OK opens the system
     * location source settings and sets isGPSEnabled on the tap without re-reading the provider;
     * addNewNECONMenu samples the provider again on the next attempt.
     */
    public void showSettingsAlert() {
        String title = getString(R.string.gps);
        String description = getString(R.string.gps_text);

        new MDialog(getActivity()).setTitle(title).setDescription(description).setBackPress(false)
                .setOnClickOk(new MDialog.IMDialogListener() {
                    @Override
                    public void onClickOk() {

                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        getActivity().startActivity(intent);
                        isGPSEnabled = true;

                    }
                }).show();


    }


    /**
     * Only REQUEST_ADD_NECON is handled. A success reloads the list, where settingLatest can
     * detect the added station and auto-connect it, then calls workingAfterAddNecon.
     */
    @Override
    public void onActivityResult(int request, int result, Intent data) {
        super.onActivityResult(request, result, data);
        MLog.d("네콘 성공적으로 설치후 request:" + request, "result:" + result);

        switch (request) {
            case REQUEST_ADD_NECON:
                if (result == ADD_NECON_SUCCESS) {
                    getNeconStationList();
                    workingAfterAddNecon();
                }
                break;
        }
    }

    /**
     * Does nothing here. Being protected, it can be overridden by a subclass to act after a
     * successful add.
     */
    protected void workingAfterAddNecon() {
    }


    /**
     * Builds the long-press menu labels for one station, then dispatches on the label the user
     * taps. Dismissing the menu clears mAlertDialogStateFlag and rebuilds the grid.
     */
    protected void showNeconMenu(final NECON necon) {

        String title = necon.getName();
        ArrayList<String> contents = new ArrayList<>();

        contents.add(getString(R.string.rename));
        String upgrade = necon.getIsUpgrade();
        // The upgrade entry appears whenever isupgrade contains "1". For example, "1" or "12" adds
        // it, but "2" does not.
        if (upgrade.contains("1")) {
            contents.add(getString(R.string.upgrade));
        }
        contents.add(getString(R.string.information));

        String model = necon.getmModel();

        // Model "3" uses the IoT_Hub delete label, and every other model, including "2" and empty,
        // uses the station label. Both labels route to deleteNecon.
        if (model.equals("2")) {
            contents.add(getString(R.string.delete_necon_station));
        } else if (model.equals("3")) {
            contents.add(getString(R.string.delete_necon_IoT_Hub));
        } else {
            contents.add(getString(R.string.delete_necon_station));
        }

        boolean token_is_exists = false;
        String token = app().prefs().get(SettingNeconGuideExtraDeviceActivity.KEY_EXTER_DEVICE_ID);

        String type = "";

        // The linking entry is offered only when an external device ID is stored and this
        // station's grade is "1". The stored type then chooses which of the two link labels to
        // add.
        if (!TextUtils.isEmpty(token) && necon.getGrade().equals("1")) {
            type = app().prefs().get(SettingNeconGuideExtraDeviceActivity.KEY_EXTER_DEVICE_TYPE);
            token_is_exists = true;
        }

        // etc1 is comma-joined as built in getNeconStationList. For example, "genie_7,clova_3"
        // yields two entries, and an empty string yields none.
        StringTokenizer strToken = new StringTokenizer(necon.getExtraDevice(), ",");
        ArrayList<String> extera_devies = new ArrayList<>();

        while (strToken.hasMoreTokens()) {
            String token_contain = strToken.nextToken();
            extera_devies.add(token_contain);
        }


        if (token_is_exists) {
            // The speaker that the login was handed is offered for linking to this station.
            if (type.equals(SettingNeconGuideExtraDeviceActivity.EXTER_GiGAGenie)) {
                contents.add(getString(R.string.extra_device_giga_genie_register_add));
            } else if (type.equals(SettingNeconGuideExtraDeviceActivity.EXTER_Clova)) {
                contents.add(getString(R.string.extra_device_clova_register_add));
            }
            // A station that already has a device with the matching prefix loses the offer. For
            // example, type EXTER_GiGAGenie with "genie_7" present removes the genie link label
            // again; removing a label not in the list changes nothing.
            for (String device : extera_devies) {
                if (device.startsWith("genie_")) {
                    contents.remove(getString(R.string.extra_device_giga_genie_register_add));
                } else if (device.startsWith("clova_")) {
                    contents.remove(getString(R.string.extra_device_clova_register_add));
                }
            }
        }

        // The extra device info entry appears whenever the station lists at least one extra
        // device, whether or not a device ID is stored.
        if (extera_devies.size() > 0) {
            contents.add(getString(R.string.extra_device_info));
        }


        MDialogListAdapter adapter = new MDialogListAdapter(getActivity(), contents);

        MDialogList dialog = new MDialogList(getActivity()).setTitle(title).setAdapter(adapter)
                .setMSelectedListener(new MDialogList.IMDialogListListener() {

                    @Override
                    public void onSelectedItem(View v, int position, String value) {
                        try {
                            // The tapped row's visible text is compared with the string resources,
                            // so each label must stay distinct and identical to the text added to
                            // contents above.
                            String name = ((TextView) v.findViewById(R.id.dialog_common_list_item_text)).getText().toString();

                            if (name.equals(getString(R.string.rename))) {
                                renameNecon(necon);
                            } else if (name.equals(getString(R.string.upgrade))) {
                                upgradeNecon(necon);
                            } else if (name.equals(getString(R.string.information))) {
                                information(necon);
                            } else if (name.equals(getString(R.string.delete_necon_station)) || name.equals(getString(R.string.delete_necon_IoT_Hub))) {
                                deleteNecon(necon);
                            } else if (name.equals(getString(R.string.extra_device_giga_genie_register_add))) {
                                setRegistGiGAGenie(necon);
                            } else if (name.equals(getString(R.string.extra_device_clova_register_add))) {
                                setRegistClova(necon);
                            } else if (name.equals(getString(R.string.extra_device_info))) {
                                // Stores this station as the latest selection before opening
                                // SettingNeconGuideExtraDeviceActivity.
                                saveSelectedNeconInfo(necon);
                                startActivity(new Intent(getActivity(), SettingNeconGuideExtraDeviceActivity.class));

                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

        // The flag is set before show, so a connection that completes while the menu is open is
        // ignored by mConnRcv.
        mAlertDialogStateFlag = true;
        dialog.show();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mAlertDialogStateFlag = false;

                referesh();
            }
        });
    }

    /**
     * Posts the stored device ID and this station's sid to a path built from the third-party URL,
     * a fixed folder, the buyer code and set_kt_genie.php. The progress dialog covers the request
     * until the response or error arrives.
     */
    private void setRegistGiGAGenie(final NECON nec) {

        app().showProgressDialog(getActivity(), null, true);

        String pUrl = app().getThirdPartyURL();
        String id = app().buyerCode(getString(R.string.buyer_code));
        String url = pUrl + "kt/" + id + "set_kt_genie.php";
        StringRequest req = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                MLog.i(response);

                try {
                    JSONObject obj = new JSONObject(response.toString());
                    String rcode = obj.getString("rcode");
                    // On rcode "0", tapping OK clears the stored device ID, which removes the link
                    // offer from menus and row icons. It also records the linked device label
                    // under KEY_EXTER_DEVICE_LINK plus the sid, then reloads the list.
                    if (rcode.equals("0")) {

                        String msg = getString(R.string.extra_device_giga_genie_register_ok);

                        new MDialogAlert(getActivity()).setTitle(getString(R.string.alert)).setDescription(msg).setOnClickOk(new MDialogAlert.IMDialogAlertListener() {
                            @Override
                            public void onClickOk() {
                                app().prefs().put(SettingNeconGuideExtraDeviceActivity.KEY_EXTER_DEVICE_ID, null);
                                app().prefs().put(SettingNeconGuideExtraDeviceActivity.KEY_EXTER_DEVICE_LINK + nec.getSID(), getString(R.string.extra_device_giga_genie));

                                getNeconStationList();

                            }
                        }).show();

                    } else if (rcode.equals("1")) {

                    } else if (rcode.equals("2")) {

                    } else if (rcode.equals("3")) {
                        String msg = getString(R.string.extra_device_giga_genie_already_register);
                        new MDialogAlert(getActivity()).setTitle(getString(R.string.alert)).setDescription(msg).setOnClickOk(new MDialogAlert.IMDialogAlertListener() {
                            @Override
                            public void onClickOk() {
                                app().prefs().put(SettingNeconGuideExtraDeviceActivity.KEY_EXTER_DEVICE_ID, null);

                                getNeconStationList();

                            }
                        }).show();


                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // dismissDialog follows the try block, so the progress dialog closes even when the
                // response is not valid JSON.
                app().dismissDialog();

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MLog.d("Error: " + error.getMessage());
                app().dismissDialog();


            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Sends the stored email and pw preferences with the sid and the stored device ID
                // as container_id. Each value passes through formValue, and the joined query
                // string is encrypted with app().encryptKey() and sent as the single POST field
                // "p".
                String email = app().prefs().get("email");
                String pw = app().prefs().get("pw");
                String sid = nec.getSID();
                String token = app().prefs().get(SettingNeconGuideExtraDeviceActivity.KEY_EXTER_DEVICE_ID);

                String param = String.format(Locale.US, "email=%s&pass=%s&sid=%s&container_id=%s", formValue(email), formValue(pw), formValue(sid), formValue(token));

                Map<String, String> postValues = new HashMap<>();
                postValues.put("p", Utils.encrypt(param, app().encryptKey()));

                return postValues;
            }

        };

        app().addToRequestQueue(req, url);
    }

    /**
     * Same request flow as setRegistGiGAGenie, but under a different third-party folder and file,
     * with the result dialogs and link label for the clova type.
     */
    private void setRegistClova(final NECON necon) {

        app().showProgressDialog(getActivity(), null, true);

        String pUrl = app().getThirdPartyURL();
        String id = app().buyerCode(getString(R.string.buyer_code));
        String url = pUrl + "naver/" + id + "set_clova_device.php";

        StringRequest req = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                MLog.i(response);


                try {
                    JSONObject obj = new JSONObject(response.toString());
                    String rcode = obj.getString("rcode");
                    MLog.i("set_clova rcode : " + rcode);

                    // On rcode "0", OK clears the stored device ID and records the clova label for
                    // this sid. On rcode "3", only the ID is cleared; other codes show nothing.
                    if (rcode.equals("0")) {
                        String msg = getString(R.string.extra_device_clova_register_ok);
                        new MDialogAlert(getActivity()).setTitle(getString(R.string.alert)).setDescription(msg).setOnClickOk(new MDialogAlert.IMDialogAlertListener() {
                            @Override
                            public void onClickOk() {
                                app().prefs().put(SettingNeconGuideExtraDeviceActivity.KEY_EXTER_DEVICE_ID, null);
                                app().prefs().put(SettingNeconGuideExtraDeviceActivity.KEY_EXTER_DEVICE_LINK + necon.getSID(), getString(R.string.extra_device_clova));

                                getNeconStationList();
                            }
                        }).show();

                    } else if (rcode.equals("1")) {

                    } else if (rcode.equals("2")) {

                    } else if (rcode.equals("3")) {
                        String msg = getString(R.string.extra_device_clova_already_register);
                        new MDialogAlert(getActivity()).setTitle(getString(R.string.alert)).setDescription(msg).setOnClickOk(new MDialogAlert.IMDialogAlertListener() {
                            @Override
                            public void onClickOk() {
                                app().prefs().put(SettingNeconGuideExtraDeviceActivity.KEY_EXTER_DEVICE_ID, null);
                                getNeconStationList();
                            }
                        }).show();


                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                app().dismissDialog();


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MLog.d("Error: " + error.getMessage());
                app().dismissDialog();


            }
        }) {
            @Override
            protected Map<String, String> getParams() {

                // The type field carries the stored device ID value, alongside mUID and the
                // station's sid.
                String uid = mUID;
                String sid = necon.getSID();
                String token = app().prefs().get(SettingNeconGuideExtraDeviceActivity.KEY_EXTER_DEVICE_ID);
                String param = String.format(Locale.US, "uid=%s&sid=%s&type=%s", formValue(uid), formValue(sid), formValue(token));

                MLog.i(param);


                Map<String, String> postValues = new HashMap<>();
                postValues.put("p", Utils.encrypt(param, app().encryptKey()));

                return postValues;
            }
        };
        app().addToRequestQueue(req, url);
    }

    /**
     * Opens an edit dialog prefilled with the current name and passes the confirmed text to
     * changeNeconName. The name flag keeps connection broadcasts from acting while the dialog is
     * open.
     */
    protected void renameNecon(final NECON necon) {
        String name = necon.getName();
        String title = getString(R.string.rename);
        String description = getString(R.string.input_necon_name);
        MDialogEditText dialog = new MDialogEditText(getActivity()).setText(name).setTitle(title)
                .setDescription(description)
                .setOnClickOk(new MDialogEditText.IMDialogEditTextListener() {
                    @Override
                    public void onClickOk(String value) {
                        changeNeconName(necon, value);
                    }
                });
        mAlertDialogStateNameFlag = true;
        dialog.show();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mAlertDialogStateNameFlag = false;
            }
        });
    }

    /**
     * Only grade "1" passes; any other grade gets the administrator_only alert. After a successful
     * connection, mConnRcv opens the version info screen.
     */
    protected void upgradeNecon(final NECON necon) {

        if (!necon.getGrade().equals("1")) {
            app().showAlert(getActivity(), R.string.alert, R.string.administrator_only);
            return;
        }

        mUpgradeNeconStationFlag = true;
        // Connects mSelectedNecon rather than the parameter. From the long-press path both are the
        // same station, because the long-click listener sets mSelectedNecon right after
        // showNeconMenu returns, before any menu item can be tapped.
        connectNecon(mSelectedNecon);
    }

    /**
     * Builds a multi-line text summary of one station and shows it left-aligned. Dismissing it
     * clears the information flag and rebuilds the grid.
     */
    protected void information(final NECON necon) {
        String registDate = null;
        Date aliveDate = null;

        try {
            // Stored times are in seconds, so "1000" becomes Date(1,000,000 ms). If the
            // registration time does not parse, registDate becomes "NONE" and aliveDate is never
            // assigned, so the next block also leaves AliveTime as "NONE".
            Date date = new Date(Long.parseLong(necon.getRegistDate()) * 1000);
            aliveDate = new Date(Long.parseLong(necon.getAliveTime()) * 1000);
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            formatter.setTimeZone(TimeZone.getDefault());
            registDate = formatter.format(date);
        } catch (Exception e) {
            registDate = "NONE";
        }

        String aliveTime = "NONE";
        try {

            // Formats in the device's default time zone. A null aliveDate throws inside format and
            // is absorbed, which leaves "NONE".
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            formatter.setTimeZone(TimeZone.getDefault());
            aliveTime = formatter.format(aliveDate);
        } catch (Exception e) {
            // 값이 없으면 NONE 유지
        }
        StringBuilder sb = new StringBuilder();
        sb.append("NAME : " + necon.mName + "\n");
        sb.append("ID : " + necon.mSid + "\n");
        sb.append("External IP : " + necon.mExternalIP + "\n");
        sb.append("External PORT : " + necon.mExternalPort + "\n");
        sb.append("Internal IP : " + necon.mInternalIP + "\n");
        sb.append("Router MAC : " + necon.mRouterMAC + "\n");
        sb.append("AliveTime : " + aliveTime + "\n");
        sb.append("RegDate : " + registDate + "\n");
        // Grade "1" is shown as the master label, and any other value as member.
        sb.append("GRADE : " + getString(necon.mGrade.equals("1") ? R.string.master : R.string.member));

        mAlertDialogStateInfomationFlag = true;

        MDialogAlert alert = new MDialogAlert(getActivity()).setTitle(getString(R.string.information)).setAlign(Gravity.LEFT).setDescription(sb.toString());
        alert.show();

        alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mAlertDialogStateInfomationFlag = false;
                referesh();
            }
        });

    }


    /**
     * Sends the new name to change_station_name.php. On rcode "0" it updates the local store and,
     * if the renamed station is the current latest one, the stored name and the activity title;
     * then it reloads the list.
     */
    private void changeNeconName(final NECON necon, final String value) {
        app().showProgressDialog(getActivity(), null, false);

        String url = app().serverURL() + "change_station_name.php";
        StringRequest req = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                MLog.i(response);

                try {
                    JSONObject obj = new JSONObject(response.toString());
                    String rcode = obj.getString("rcode");
                    // rcode "1" gets the administrator_only alert, and any other code gets the
                    // generic failure alert. A network error closes the progress dialog and shows
                    // failed_to_connect_to_server.
                    if (rcode.equals("0")) {
                        String sid = app().prefs().get("latest_necon_sid");
                        if (necon.getSID().equals(sid)) {
                            app().prefs().put("latest_necon_name", value);
                            ((MainActivity) getActivity()).setNeconStationName(value);
                            ((MainActivity) getActivity()).setTitle(value);
                        }
                        app().neconManager().updateNeconName(mUID, necon.getSID(), value);
                        getNeconStationList();
                    } else if (rcode.equals("1")) {
                        app().showAlert(getActivity(), R.string.alert, R.string.administrator_only);
                    } else {
                        app().showAlert(getActivity(), R.string.alert, R.string.the_task_failed_desc);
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
                app().showAlert(getActivity(), R.string.alert, R.string.failed_to_connect_to_server);
            }
        }) {
            protected Map<String, String> getParams() {
                String param = String.format(Locale.US, "uid=%s&sid=%s&name=%s", formValue(mUID), formValue(necon.getSID()), formValue(value));
                Map<String, String> postValues = new HashMap<>();
                postValues.put("p", Utils.encrypt(param, app().encryptKey()));
                return postValues;
            }
        };
        // Queued under the same tag that onPause cancels.
        app().addToRequestQueue(req, "change_station_name.php");
    }

    /**
     * Only grade "1" may delete. The confirmation text depends on the model in the same way as the
     * menu label. On OK the deletion is not sent yet: the station is connected first, and mConnRcv
     * sends the delete once the connection succeeds.
     */
    protected void deleteNecon(final NECON necon) {
        if (!necon.getGrade().equals("1")) {
            app().showAlert(getActivity(), R.string.alert, R.string.administrator_only);
            return;
        }

        String model = necon.getmModel();
        String title = getString(R.string.delete);
        String description = "";

        if (model.equals("2")) {
            description = getString(R.string.necon_delete);
        } else if (model.equals("3")) {
            description = getString(R.string.necon_hub_delete);
        } else {
            description = getString(R.string.necon_delete);
        }
        new MDialog(getActivity()).setTitle(title).setDescription(description)
                .setOnClickOk(new MDialog.IMDialogListener() {
                    @Override
                    public void onClickOk() {
                        mDeleteNeconStationFlag = true;
                        mSelectedNecon = necon;
                        // The ten-second watchdog is armed before connecting, so it also covers a
                        // station that connects but never answers the delete.
                        mTimeoutHandler.postDelayed(mTimeoutRunnable, 10000);
                        connectNecon(mSelectedNecon);
                    }
                }).setOnClickCancel(new MDialog.IMDialogListener() {
            @Override
            public void onClickOk() {
                // Cancelling rebuilds the grid so the pressed state and menu leftovers are
                // redrawn.
                referesh();
            }
        }).show();
    }

    /**
     * Removes this user's local data tied to sid: alarms, entries in remoconManager and every
     * preference for the sid. The station list store is not touched here; callers reload the list
     * afterwards.
     */
    private void deleteNeconStation(String sid) {
        app().secuAlarm().delAlarms(mUID, sid);
        app().remoconManager().removeRemoconByUIDnSID(mUID, sid);
        app().prefs().delAllSid(sid);
    }

    protected void saveSelectedNeconInfo(NECON necon) {

        // Writes the current local station count first, which settingLatest compares against on
        // the next reload.
        app().prefs().put("latest_necon_station_count", app().neconManager().getNeconLength(mUID));
        // null clears every latest_necon_* key to an empty string and the model through setModel.
        // The non-null branch stores the station's values but does not call setModel; connectNecon
        // sets the model separately.
        if (necon == null) {
            app().prefs().put("latest_necon_name", "");
            app().prefs().put("latest_necon_sid", "");
            app().prefs().put("latest_necon_external_ip", "");
            app().prefs().put("latest_necon_external_port", "");
            app().prefs().put("latest_necon_grade", "");
            app().prefs().put("latest_necon_ipmatched", "");
            app().prefs().put("latest_necon_internal_ip", "");
            app().prefs().put("latest_necon_router_mac", "");
            app().prefs().put("latest_necon_extra_device", "");
            app().prefs().put("latest_necon_model", "");
            setModel("");
        } else {
            app().prefs().put("latest_necon_name", necon.getName());
            app().prefs().put("latest_necon_sid", necon.getSID());
            app().prefs().put("latest_necon_external_ip", necon.getExternalIP());
            app().prefs().put("latest_necon_external_port", necon.getExternalPort());
            app().prefs().put("latest_necon_grade", necon.getGrade());
            app().prefs().put("latest_necon_ipmatched", necon.getIPMatched());
            app().prefs().put("latest_necon_internal_ip", necon.getInternalIP());
            app().prefs().put("latest_necon_router_mac", necon.getRouterMAC());
            app().prefs().put("latest_necon_router_mac", necon.getRouterMAC());
            app().prefs().put("latest_necon_extra_device", necon.getExtraDevice());
            app().prefs().put("latest_necon_model", necon.getmModel());
        }

        ((MainActivity) getActivity()).referesh();
    }

    /**
     * Reloads the whole station list from get_station_list.php, replaces the local store with it,
     * detects added or removed stations, and may auto-connect one. It ends with referesh so the
     * grid shows the new rows.
     */
    protected void getNeconStationList() {
        app().showProgressDialog(getActivity(), null, false);
        String url = app().serverURL() + "get_station_list.php";
        StringRequest req = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            public void onResponse(String response) {
                MLog.i("get_station_list.php:" + response);

                try {
                    JSONObject obj = new JSONObject(response);
                    String rcode = obj.getString("rcode");
                    if (rcode.equals("0")) {
                        JSONArray array = obj.getJSONArray("data");
                        int length = array.length();

                        // The previous sid list is captured before the store is emptied, so
                        // settingLatest can compare old against new.
                        ArrayList<String> prevSIDList = app().neconManager().getStationIdAll(mUID);
                        app().neconManager().delNecons();// 초기화
                        ArrayList<String> SIDList = new ArrayList<>();
                        if (length > 0) {
                            // The static auto-connect flag is true whenever the server returned at
                            // least one station, and false on an empty list.
                            ApplicationClass.sAutoConnectNecon = true;

                            for (int i = 0; i < length; i++) {
                                JSONObject temp = array.getJSONObject(i);
                                String sid = temp.getString("sid");
                                String name = temp.getString("name");
                                String ip = temp.getString("ip");
                                int port = 0;
                                // An empty "port" string becomes 0; otherwise the value is read as
                                // an int.
                                if (!temp.getString("port").isEmpty()) {
                                    port = temp.getInt("port");
                                }
                                String grade = temp.getString("grade");
                                String date = temp.getString("mem_date");
                                String alert = temp.getString("new_alert");
                                String ipmatched = temp.getString("ip_matched");
                                String is_upgrade = temp.getString("isupgrade");
                                String secu_mode = temp.getString("secu_mode");
                                String status = temp.getString("status");
                                String internal_ip = temp.getString("internal_ip");
                                String router_mac = temp.getString("router_mac");
                                String contents = temp.getString("master_name");
                                String aliveTime = temp.getString("alive_time");

                                String mModel ="";
                                mModel = temp.getString("model");

                                JSONObject extra_device = temp.getJSONObject("extra_device");
                                String genie = extra_device.getString("genie");

                                String clova = extra_device.getString("clova");

                                // Nonzero genie or clova ids become prefixed, comma-joined
                                // entries, and the trailing comma is dropped. For example, genie
                                // "7" and clova "0" give "genie_7", and genie "7" with clova "3"
                                // gives "genie_7,clova_3".
                                StringBuffer deviceBuff = new StringBuffer();

                                if (!genie.equals("0")) {
                                    String str = "genie_" + genie + ",";
                                    deviceBuff.append(str);
                                }
                                if (!clova.equals("0")) {
                                    String str = "clova_" + clova + ",";
                                    deviceBuff.append(str);
                                }

                                String etc1 = deviceBuff.toString();
                                if (etc1.length() > 0) {
                                    etc1 = etc1.substring(0, etc1.length() - 1);
                                }
                                MLog.d(sid, ip, port, grade, alert, ipmatched, status, internal_ip, router_mac,name, contents, aliveTime,etc1,mModel);
                                app().neconManager().set(mUID, sid, name, ip, port, grade, date, alert, ipmatched, is_upgrade, secu_mode, status, internal_ip, router_mac, contents, aliveTime,etc1,mModel);
                                // Called once per returned station after it is stored, so an
                                // override sees each raw JSON object.
                                setExtraStationWork(temp);
                                SIDList.add(sid);
                            }

                            // Runs after every row is stored, because it reads the new store to
                            // find added stations and the first station.
                            settingLatest(array, prevSIDList);
                            NECON selectedNecon = app().neconManager().getFirstNecon(mUID);
                            // No first station means nothing usable was stored, so the selection
                            // is cleared and the title reset to a product-specific default.
                            if (selectedNecon == null) {
                                saveSelectedNeconInfo(null);
                                if(app().getProduct().equals("PRODUCT_HAANIOT")) {
                                    ((MainActivity) getActivity()).setNeconStationName("예시 스마트기기");
                                    ((MainActivity) getActivity()).setTitle("예시 스마트기기");
                                }else {
                                    ((MainActivity) getActivity()).setNeconStationName("네콘 스마트홈");
                                    ((MainActivity) getActivity()).setTitle("네콘 스마트홈");
                                }
                            } else if (length == 1){
                                // A single station is always connected. The flag is true when
                                // first load, deletion or addition was detected, which makes a
                                // successful connection open the next screen.
                                if (app().mFirstNeconHome || app().mDeleteNeconHome || app().mAddNeconHome) {
                                    selecteAndConnectNecon(selectedNecon, true);
                                } else {
                                    try {
                                        selecteAndConnectNecon(selectedNecon, false);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            } else {
                                // With several stations, the key is built by appending the stored
                                // latest_necon_selected_idx value to "latest_necon_sid". On first
                                // load an empty idx picks the first station; after an add or
                                // delete, a non-empty sid is required; with no home flag set,
                                // nothing connects.
                                String idx = app().prefs().get("latest_necon_selected_idx");
                                String sid = app().prefs().get("latest_necon_sid" + idx);

                                if (app().mFirstNeconHome) {
                                    if (idx.isEmpty()) {
                                        selecteAndConnectNecon(selectedNecon, true);
                                    } else {
                                        NECON item = app().neconManager().get(mUID, sid);
                                        if (item != null) {
                                            selecteAndConnectNecon(item, true);
                                        }
                                    }
                                } else if (app().mAddNeconHome || app().mDeleteNeconHome) {
                                    if (!sid.isEmpty()) {
                                        NECON item = app().neconManager().get(mUID, sid);
                                        if (item != null){
                                            selecteAndConnectNecon(item, true);
                                        }
                                    }
                                }
                            }
                        } else {
                            ApplicationClass.sAutoConnectNecon = false;
                            saveSelectedNeconInfo(null);
                            ((MainActivity) getActivity()).setDrawerAdapterItemsToNotiChange();
                        }

                        // Drops alarms for stations missing from the new list. Both the empty and
                        // non-empty cases reach this and the grid rebuild.
                        app().secuAlarm().delExceptStation(mUID, SIDList);
                        referesh();
                    } else {
                        app().showAlert(getActivity(), R.string.alert, R.string.the_task_failed_desc);
                    }
                } catch (JSONException e) {
                    MLog.e(Log.getStackTraceString(e));
                }

                app().dismissDialog();
            }
        }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                app().dismissDialog();
                app().showAlert(getActivity(), R.string.alert, R.string.failed_to_connect_to_server);
                MLog.e("Error: " + error.getMessage());
            }
        }) {
            protected Map<String, String> getParams() {
                // The request carries only the user id, encrypted into the "p" field.
                String param = String.format(Locale.US, "uid=%s", mUID);
                Map<String, String> postValues = new HashMap<>();
                postValues.put("p", Utils.encrypt(param, app().encryptKey()));
                return postValues;
            }
        };
        app().addToRequestQueue(req, "get_station_list.php");
    }

    /**
     * Clears delete and upgrade so the connection is not handled as either. It also resets the
     * three one-shot home flags, so later list reloads do not reconnect on their own.
     */
    private void selecteAndConnectNecon(NECON selectedNecon, boolean flag) {
        mAlertShortClickFlag = flag;//true면 선택한것
        mDeleteNeconStationFlag = false;
        mUpgradeNeconStationFlag = false;

        app().mFirstNeconHome = false;
        app().mDeleteNeconHome = false;
        app().mAddNeconHome = false;

        connectNecon(selectedNecon);
    }

    protected void setExtraStationWork(JSONObject obj) {
    }

    /**
     * Compares the stored station count with the new list length and marks the change. The SIDList
     * parameter is the pre-reload list. The new count is stored at the end in every case.
     */
    private void settingLatest(JSONArray array, ArrayList<String> SIDList) {

        String stationCount = app().prefs().get("latest_necon_station_count");

        // An empty stored count, as on the first run, skips both comparisons.
        if (!stationCount.isEmpty()) {

            int prevCount = Integer.parseInt(stationCount);

            int nowCount = array.length();

            // 삭제 되었을때
            if (nowCount < prevCount) {
                if (nowCount > 0) {
                    saveSelectedNeconInfo(app().neconManager().getFirstNecon(mUID));
                    app().mDeleteNeconHome = true;
                }
            } else if (nowCount > prevCount) {
                app().prefs().get("latest_necon_selected_idx");
                // Re-read after the reload, so it lists the new sids. For example, old [A,B] and
                // new [A,B,C] saves C as latest and sets mAddNeconHome.
                ArrayList<String> prevSIDList = app().neconManager().getStationIdAll(mUID);
                if (prevSIDList != null) {
                    for (String sid : prevSIDList) {
                        if (!SIDList.contains(sid)) {
                            app().mAddNeconHome = true;
                            NECON item = app().neconManager().get(mUID, sid);
                            saveSelectedNeconInfo(item);
                        }
                    }
                }
            }
        }
        app().prefs().put("latest_necon_station_count", app().neconManager().getNeconLength(mUID));
    }

    /**
     * If the app is already connected to this same station, it re-enters it in place; otherwise it
     * stores the station as latest, starts a new connection and arms the watchdog. mSelectedNecon
     * is updated only when no exception occurs.
     */
    protected void connectNecon(NECON necon) {
        try {
            String sid = app().prefs().get("latest_necon_sid");
            setModel(app().prefs().get("latest_necon_model"));


            // For example, with latest sid "A" connected, tapping A resends enterCode, or
            // resubscribes when in MQTT mode, without reconnecting. Tapping B switches the
            // selection and connects.
            if (app().isConnected() && sid.equals(necon.getSID())) {
                if (!app().getIsMQTT()) {
                    app().send(app().neconJNI().enterCode(true));
                } else {
                    app().mqttSubscribeTopic();
                }
            } else {
                ((MainActivity) getActivity()).setNeconStationName(necon.getName());
                ((MainActivity) getActivity()).setTitle(necon.getName());
                saveSelectedNeconInfo(necon);

                app().connectNecon(getActivity());
                // Removing before posting keeps a single pending watchdog and restarts the ten
                // seconds on every attempt.
                mNeconTimeoutHandler.removeCallbacks(mNeconTimeoutRunnable);
                mNeconTimeoutHandler.postDelayed(mNeconTimeoutRunnable, 10000);

            }

            mSelectedNecon = necon;

        } catch (Exception e) {
            app().showAlert(getActivity(), R.string.alert, R.string.error_has_occurred_desc);
        }
    }

    /**
     * Stores the value in the inherited mModel field and passes it on to MainActivity.
     */
    private void setModel(String name) {
        mModel = name;
        ((MainActivity) getActivity()).setModel(mModel);
    }

    /**
     * A null value is sent as the literal text "null", so a null sid gives "sid=null". Any other
     * value is URL-encoded as UTF-8, so "a b&c" becomes "a+b%26c". UTF-8 is a required charset in
     * Java, so the catch only rethrows unchecked.
     */
    private static String formValue(String value) {
        if (value == null) {
            return "null";
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Receives the four actions registered in onResume. Because it is registered without a
     * handler, onReceive runs on the main thread alongside the click and dialog callbacks that set
     * the flags it reads.
     */
    private BroadcastReceiver mConnRcv = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String ACTION = intent.getAction();

            if (ACTION.equals("com.teltevex.necon.ACTION_CONNECTED")) {
                // Any ACTION_CONNECTED, real or sent by the watchdog, cancels the pending
                // watchdog.
                mNeconTimeoutHandler.removeCallbacks(mNeconTimeoutRunnable);
                boolean result = intent.getExtras().getBoolean("CONNECT_RESULT");
                if (result) {
                    try {
                        app().vibrator().vibrate(100);

                        if (!mAlertDialogStateFlag && !mAlertDialogStateNameFlag && !mAlertDialogStateInfomationFlag) {
                            // Only the first matching case runs, in this order: delete, upgrade,
                            // mandatory upgrade (isupgrade "2"), then short-click navigation.
                            if (mDeleteNeconStationFlag) {
                                app().showProgressDialog(context, null, false);
                                // Sends the JNI-built delete for mUID to the connected station.
                                // The answer arrives as ACTION_DELETE_NECON_STATION.
                                app().send(app().neconJNI().deleteNeconStation(mUID));
                            } else if (mUpgradeNeconStationFlag) {
                                startActivity(new Intent().setComponent(new ComponentName(getActivity(), getString(R.string.activity_setting_Version_Info))));

                                if (mDialogAlert != null) {
                                    mDialogAlert.dismiss();
                                    mDialogAlert = null;
                                }
                            } else if (mSelectedNecon.getIsUpgrade().equals("2")) {
                                String title = getString(R.string.alert);
                                // The format string's placeholder is filled with the station name
                                // resource. Any earlier alert is dismissed first, so at most one
                                // is tracked.
                                String description = String.format(Locale.US, getString(R.string.necon_must_upgrade), getString(R.string.necon_station));

                                if (mDialogAlert != null) {
                                    mDialogAlert.dismiss();
                                    mDialogAlert = null;
                                }

                                mDialogAlert = new MDialogAlert(getActivity()).setTitle(title)
                                        .setDescription(description)
                                        .setOnClickOk(new MDialogAlert.IMDialogAlertListener() {
                                            @Override
                                            public void onClickOk() {
                                                startActivity(new Intent().setComponent(new ComponentName(getActivity(), getString(R.string.activity_setting_Version_Info))));
                                                mDialogAlert.dismiss();
                                            }
                                        });

                                mDialogAlert.show();

                            } else if (mAlertShortClickFlag) {
                                mAlertShortClickFlag = false;
                                ((MainActivity) getActivity()).displayView(1);

                            }

                            // Both mode flags are cleared only on this path. When a dialog flag
                            // blocks handling, the modes survive to the next success.
                            mDeleteNeconStationFlag = false;
                            mUpgradeNeconStationFlag = false;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();

                    }

                } else if (mDeleteNeconStationFlag) {
                    requestDeleteNeconStation();
                } else {
                    MLog.i("네콘 스테이션 접속 실패!!!!!!!!!!!");
                    ToastAlert.show(getActivity(), getString(R.string.connect_fail));
                }
            } else if (ACTION.equals("com.teltevex.necon.ACTION_MQTT_CONNECTED")) {
                // Cancels the delete watchdog and closes the must-upgrade alert if it is still
                // showing.
                mTimeoutHandler.removeCallbacks(mTimeoutRunnable);

                if (mDialogAlert != null) {
                    if (mDialogAlert.isShowing()) {
                        mDialogAlert.dismiss();
                    }

                    mDialogAlert = null;
                }


            } else if (ACTION.equals("com.teltevex.necon.ACTION_DELETE_NECON_STATION")) {
                MLog.w("==> mConnRcv ACTION_DELETE_NECON_STATION");

                app().dismissDialog();
                mTimeoutHandler.removeCallbacks(mTimeoutRunnable);

                String result = intent.getExtras().getString("RESULT");

                // RESULT "00" removes the station's local data, disconnects, clears the latest
                // selection and reloads. Any other result shows the generic error alert.
                if (result.equals("00")) {
                    deleteNeconStation(mSelectedNecon.getSID());
                    app().disconnectNecon();
                    saveSelectedNeconInfo(null);
                    getNeconStationList();
                } else {
                    app().showAlert(getActivity(), R.string.alert, R.string.error_has_occurred_desc);
                }
            } else if (ACTION.equals("com.teltevex.necon.ACTION_FIRMWATE_UPDATE")) {
                app().dismissDialog();
                String result = intent.getExtras().getString("RESULT");

                // RESULT "00" shows the necon_upgrade alert; any other result shows the generic
                // error alert.
                if (result.equals("00")) {
                    app().showAlert(getActivity(), R.string.alert, R.string.necon_upgrade);

                } else {
                    app().showAlert(getActivity(), R.string.alert, R.string.error_has_occurred_desc);
                }
            }

        }
    };

    /**
     * Removes the selected station from the account on the server, sending the device language
     * code (for example "en") with the uid and sid. rcode "0" also clears local data and reloads;
     * "1", "2" and other codes show different alerts.
     */
    private void requestDeleteNeconStation() {
        app().showProgressDialog(getActivity(), null, false);
        String url = app().serverURL() + "del_station.php";
        StringRequest req = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                MLog.i(response);

                try {
                    JSONObject obj = new JSONObject(response.toString());
                    String rcode = obj.getString("rcode");

                    if (rcode.equals("0")) {
                        deleteNeconStation(mSelectedNecon.getSID());
                        getNeconStationList();
                    } else if (rcode.equals("1")) {
                        app().showAlert(getActivity(), R.string.alert, R.string.administrator_only);
                    } else if (rcode.equals("2")) {
                        app().showAlert(getActivity(), R.string.alert, R.string.error_has_occurred_desc);
                    } else {
                        app().showAlert(getActivity(), R.string.alert, R.string.the_task_failed_desc);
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
                app().showAlert(getActivity(), R.string.alert, R.string.failed_to_connect_to_server);
            }
        }) {
            protected Map<String, String> getParams() {
                String language = Locale.getDefault().getLanguage();
                String param = String.format(Locale.US, "uid=%s&sid=%s&lang=%s", mUID, mSelectedNecon.getSID(), language);
                Map<String, String> postValues = new HashMap<>();
                postValues.put("p", Utils.encrypt(param, app().encryptKey()));
                return postValues;
            }
        };
        app().addToRequestQueue(req, "del_station.php");
    }


    /**
     * Cursor adapter over the local station rows. newView caches child views in a ViewHolder, and
     * bindView builds a NECON per row to drive badges, icons and the click handlers.
     */
    public class NeconCursorAdapter extends ResourceCursorAdapter {

        public NeconCursorAdapter(Context context, int layout, Cursor c, int flags) {
            super(context, layout, c, flags);
        }


        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {

            // Child lookups happen once per created view, and bindView reuses them through the
            // tag.
            final View view = super.newView(context, cursor, parent);

            ViewHolder holder = new ViewHolder();
            holder.imgNew = (ImageView) view.findViewById(R.id.necon_list_item_new);
            holder.imgEvent = (ImageView) view.findViewById(R.id.necon_list_item_event);
            holder.imgUpgrade = (ImageView) view.findViewById(R.id.necon_list_item_upgrade);
            holder.imgDevice = (ImageView) view.findViewById(R.id.necon_list_item_device);

            holder.masterName = (TextView) view.findViewById(R.id.necon_list_master_name);
            holder.securityBtn = (Button) view.findViewById(R.id.necon_list_item);
            view.setTag(holder);

            return view;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            ViewHolder holder = (ViewHolder) view.getTag();

            int id = cursor.getInt(cursor.getColumnIndex("_id"));
            String stationID = cursor.getString(cursor.getColumnIndex("sid"));
            // Spaces become non-breaking spaces, so the button label does not wrap between words.
            String name = cursor.getString(cursor.getColumnIndex("name")).replace(" ", "\u00A0");
            String ip = cursor.getString(cursor.getColumnIndex("ip"));
            int port = cursor.getInt(cursor.getColumnIndex("port"));
            String grade = cursor.getString(cursor.getColumnIndex("grade"));
            String date = cursor.getString(cursor.getColumnIndex("mem_date"));
            String alert = cursor.getString(cursor.getColumnIndex("new_alert"));
            String ipMatched = cursor.getString(cursor.getColumnIndex("ip_matched"));
            String secuMode = cursor.getString(cursor.getColumnIndex("secu_mode"));
            String isUpgrade = cursor.getString(cursor.getColumnIndex("isupgrade"));
            String status = cursor.getString(cursor.getColumnIndex("status"));

            String internalIP = cursor.getString(cursor.getColumnIndex("internal_ip"));
            String routerMAC = cursor.getString(cursor.getColumnIndex("router_mac"));
            String master_name = cursor.getString(cursor.getColumnIndex("master_name"));
            String aliveTime = cursor.getString(cursor.getColumnIndex("alive_time"));
            String extraDevice = cursor.getString(cursor.getColumnIndex("etc1"));
            String mModel = cursor.getString(cursor.getColumnIndex("model"));

            final NECON necon = new NECON(stationID, name, ip, port, grade, date, alert, ipMatched, secuMode, isUpgrade, status, internalIP, routerMAC, master_name, aliveTime,extraDevice,mModel);

            // Example: mCurrentDate 5,000,000 ms gives 5,000 s. A mem_date of "1000" gives diff
            // 4,000, under 86,400 seconds (one day), so the new badge shows. An empty date becomes
            // "0", which makes diff large and hides it.
            if (date.isEmpty()) {
                date = "0";
            }

            long diff = mCurrentDate / 1000 - Long.parseLong(date);

            int visible = (diff < 86400) ? View.VISIBLE : View.INVISIBLE;

            holder.imgNew.setVisibility(visible);

            visible = alert.equals("1") ? View.VISIBLE : View.INVISIBLE;

            holder.imgEvent.setVisibility(visible);

            // The upgrade badge shows for any non-empty isupgrade other than "0".
            visible = (isUpgrade.equals("0") || isUpgrade.isEmpty()) ? View.INVISIBLE : View.VISIBLE;

            holder.imgUpgrade.setVisibility(visible);

            holder.masterName.setText(master_name);
            holder.securityBtn.setText(name);

            String token = app().prefs().get(SettingNeconGuideExtraDeviceActivity.KEY_EXTER_DEVICE_ID);

            // With a stored device ID, grade "2" hides the device icon, and any other grade shows
            // it as on or off depending on whether etc1 holds a genie_ or clova_ entry.
            if (!TextUtils.isEmpty(token)) {
                holder.imgDevice.setVisibility(View.VISIBLE);

                if (grade.equals("2")) { //member

                    holder.imgDevice.setVisibility(View.GONE);
                } else {

                    if (extraDevice.matches(".*genie_.*") || extraDevice.matches(".*clova_.*")) {
                        holder.imgDevice.setImageResource(R.drawable.m_icon_external_on);
                    } else {
                        holder.imgDevice.setImageResource(R.drawable.m_icon_external_off);
                    }

                }
            } else { //token is empty

                // Without a stored device ID, a prefixed entry shows the on icon, and an empty
                // etc1 hides the icon.
                if (!TextUtils.isEmpty(extraDevice)) {

                    if (extraDevice.matches(".*genie_.*") || extraDevice.matches(".*clova_.*")) {
                        holder.imgDevice.setVisibility(View.VISIBLE);
                        holder.imgDevice.setImageResource(R.drawable.m_icon_external_on);
                    }
                } else {
                    holder.imgDevice.setVisibility(View.GONE);
                }

            }




            boolean security = necon.getSecurityMode();
            // The default picks the lock drawable when security mode is on. The chain then
            // overrides it: an sid containing "KPOL" with security off gets the custom drawable,
            // and model "3" gets the lite drawable even when security is on.
            int drawable = security ? R.drawable.necon_list_item_lock : R.drawable.necon_list_item;

            if(stationID.contains("KPOL") && !necon.getSecurityMode()) {
                drawable = R.drawable.necon_list_item_cust;
            }else if(necon.mModel.contains("2") && necon.getSecurityMode()) {
                drawable = R.drawable.necon_list_item_lock;
            }else if(necon.mModel.contains("2")) {
                drawable = R.drawable.necon_list_item;
            }else if(necon.mModel.contains("3")) {
                drawable = R.drawable.necon_lite_item;
            }


            holder.securityBtn.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(getActivity(), drawable), null, null);

            // The row of the latest selected station is drawn pressed.
            if (app().prefs().get("latest_necon_sid").equals(stationID)) {
                holder.securityBtn.setPressed(true);
            }

            // The sid travels on the button tag, so the listeners read it from the clicked view.
            holder.securityBtn.setTag(stationID);


            // A tap stores the sid as the selected index, marks a short click so a successful
            // connection navigates, clears delete and upgrade, and connects.
            holder.securityBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String sid = (String) view.getTag();
                    app().prefs().put("latest_necon_selected_idx", sid);

                    mAlertShortClickFlag = true;

                    mDeleteNeconStationFlag = false;
                    mUpgradeNeconStationFlag = false;

                    connectNecon(necon);

                    view.setPressed(true);
                }
            });
            // A long press stores the sid under a separate key, opens the menu and records the
            // station for upgradeNecon. Returning true consumes the event, so no click follows.
            holder.securityBtn.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    String sid = (String) view.getTag();
                    app().prefs().put("latest_necon_long_selected_idx", sid);
                    showNeconMenu(necon);
                    mSelectedNecon = necon;
                    return true;
                }
            });


        }

        /**
         * Holds the six child views found once in newView.
         */
        public class ViewHolder {
            public Button securityBtn;
            public ImageView imgNew;
            public ImageView imgEvent;
            public ImageView imgUpgrade;
            public ImageView imgDevice;
            public TextView masterName;

        }
    }

    public void md(ArrayList<String> necon_device_type, String token) {

    }

    /**
     * Plain id and name pair that GetTVGenreInfo fills into app().genreGroup.
     */
    public class Genre {
        public String genre_id;
        public String genre_name;
    }


    /**
     * Fetches the genre list without a progress dialog. A nonzero rcode returns before the clear,
     * keeping the previous genreGroup; rcode 0 replaces it with the returned entries. Errors are
     * only logged.
     */
    private void GetTVGenreInfo() {
        String url = app().serverURL() + "get_genre_list.php";
        StringRequest req = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                MLog.i("GenreInfo", response);
                try {

                    JSONObject obj = new JSONObject(response);
                    int rcode = Integer.parseInt(obj.getString("rcode"));
                    if (rcode != 0) {
                        return;
                    }

                    app().genreGroup.clear();
                    JSONArray array = obj.getJSONArray("data");
                    int length = array.length();

                    for (int i = 0; i < length; i++) {
                        JSONObject objdata = array.getJSONObject(i);

                        String genre_id = objdata.getString("genre_id");
                        String genre_name = objdata.getString("genre_name");

                        Genre mGenre = new Genre();
                        mGenre.genre_id = genre_id;
                        mGenre.genre_name = genre_name;

                        app().genreGroup.add(mGenre);

                    }
                } catch (JSONException e) {
                    MLog.i("GenreInfo", e.toString());
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MLog.d("Error: " + error.getMessage());

            }
        }) {
            protected Map<String, String> getParams() {
                // Sends uid, mSID and company 1 in the encrypted "p" field.
                String param = String.format("uid=%s&sid=%s&company=%d", mUID, mSID, 1);
                MLog.i("param=", param);
                Map<String, String> postValues = new HashMap<>();
                postValues.put("p", Utils.encrypt(param, app().encryptKey()));
                return postValues;
            }

        };
        app().addToRequestQueue(req, "get_genre_list.php");
    }

}
