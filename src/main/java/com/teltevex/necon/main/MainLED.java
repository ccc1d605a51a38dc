/*
 * Hosts the lamp screen: on each resume it asks the server for the current lamp mode and shows a
 * child fragment for normal, weather or temperature mode. getLampMode posts an encrypted uid/sid
 * pair, stores the parsed mode in the static sCurrentMode, then calls replaceCurrentFragment,
 * which maps the mode to a fragment and commits it into led_container. onPause cancels the request
 * by its tag and removes the child, so the next resume rebuilds it from a fresh server answer. The
 * options menu opens a mode-selection activity, passing sCurrentMode as MODE.
 */
package com.teltevex.necon.main;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.teltevex.necon.AbstractFragment;
import com.teltevex.necon.R;
import com.teltevex.necon.led.LEDNormal2;
import com.teltevex.necon.led.LEDTemperature;
import com.teltevex.necon.led.LEDWeather;
import com.teltevex.necon.util.MLog;
import com.teltevex.necon.util.Utils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MainLED extends AbstractFragment {

    public static final int MODE_NORMAL = 1;
    public static final int MODE_WEATHER = 2;
    public static final int MODE_TEMPERATURE = 3;

    /**
     * Static, so the last known mode is shared by every instance of this class; it also seeds the
     * MODE extra for the mode menu.
     */
    public static int sCurrentMode = MODE_NORMAL;

    /**
     * Holds the child fragment that was last created, so onPause can remove it.
     */
    private AbstractFragment mLEDFragment = null;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (app().getProduct().equals("PRODUCT_HAANIOT")) {
            getActivity().getActionBar().setTitle("예시 허브 램프");
        }
        return inflater.inflate(R.layout.led_main, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        getLampMode();
    }

    @Override
    public void onPause() {
        // The tag must match the one passed to addToRequestQueue in getLampMode for the cancel to
        // reach that request.
        app().cancelPendingRequests("get_lamp_mode.php");
        if (mLEDFragment != null) {
            // commitAllowingStateLoss avoids the IllegalStateException a plain commit throws once
            // the activity's state has been saved.
            getFragmentManager().beginTransaction().remove(mLEDFragment).commitAllowingStateLoss();
        }

        super.onPause();
    }

    private void replaceCurrentFragment() {

        // For example, a server lamp_mode of "2" gives MODE_WEATHER and an LEDWeather child. An
        // unknown number hits default and leaves mLEDFragment as it was, so a previous child is
        // committed again; only a field that is still null skips the transaction.
        switch (sCurrentMode) {
            case MODE_NORMAL:
                MLog.i("램프모드_일반");
                mLEDFragment = new LEDNormal2();
                break;
            case MODE_WEATHER:
                MLog.i("램프모드_날씨");
                mLEDFragment = new LEDWeather();
                break;
            case MODE_TEMPERATURE:
                MLog.i("램프모드_온도");
                mLEDFragment = new LEDTemperature();
                break;
            default:
                break;
        }
        if (mLEDFragment == null) return;

        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.replace(R.id.led_container, mLEDFragment);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_led, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_led_mode) {
            // The target activity class is named by a string resource rather than referenced
            // directly.
            Intent i = new Intent()
                    .setComponent(new ComponentName(getActivity().getApplicationContext()
                            , getString(R.string.activity_led_menu)));

            Bundle bundle = new Bundle();
            bundle.putInt("MODE", sCurrentMode);
            i.putExtras(bundle);
            startActivity(i);
        }

        return super.onOptionsItemSelected(item);
    }

    private void getLampMode() {
        // The success and error listeners both dismiss this dialog.
        app().showProgressDialog(getActivity(), null, false);
        String url = app().serverURL() + "get_lamp_mode.php";
        StringRequest postRequest = new StringRequest(Request.Method.POST, url
                , new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                MLog.i("response=", response);

                try {
                    JSONObject obj = new JSONObject(response.toString());

                    // Only rcode "0" updates the mode; any other code shows a server-failure alert
                    // and keeps the old mode.
                    if (obj.getString("rcode").equals("0")) {
                        JSONObject data = obj.getJSONObject("data");
                        String lampMode = data.getString("lamp_mode");
                        MLog.d("현재 램프모드는 ", lampMode);
                        sCurrentMode = Integer.valueOf(lampMode);
                    } else {
                        // 서버 통신 에러
                        app().showAlert(getActivity(), R.string.alert, R.string.failed_to_connect_to_server);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (NumberFormatException ne) {
                    ne.printStackTrace();
                    sCurrentMode = MODE_NORMAL;
                }

                app().dismissDialog();

                // This runs after every reply body, even after an alert or a parse error, using
                // whatever mode is current.
                replaceCurrentFragment();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error no child fragment is committed.
                app().dismissDialog();
                MLog.d("Error: " + error.getMessage());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // uid and sid are joined as uid=...&sid=... under Locale.US, then encrypted with
                // the app key and sent as the single POST field p.
                String param = String.format(Locale.US, "uid=%s&sid=%s", mUID, mSID);

                Map<String, String> params = new HashMap<String, String>();
                params.put("p", Utils.encrypt(param, app().encryptKey()));

                return params;
            }
        };

        app().addToRequestQueue(postRequest, "get_lamp_mode.php");
    }
}
