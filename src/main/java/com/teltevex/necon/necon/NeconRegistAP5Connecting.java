/*
 * Shows a progress screen that counts from 0 to 100 once a second while it polls the server for
 * the station's registration status. Both loops start in init when the fragment becomes visible to
 * the user, and run on Handlers. The counter moves the host activity to its next step after 100
 * ticks. The first status request goes out after 12 seconds and repeats every 4 seconds until a
 * final status arrives; a final status stores an install result on the activity and jumps to its
 * last step. out, called on hide and on destroy, removes both pending callbacks and cancels queued
 * requests by their shared tag.
 */
package com.teltevex.necon.necon;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.teltevex.necon.AbstractFragment;
import com.teltevex.necon.R;
import com.teltevex.necon.main.MainNecon;
import com.teltevex.necon.util.MLog;
import com.teltevex.necon.util.Utils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NeconRegistAP5Connecting extends AbstractFragment
{
    ImageView station_img;
    TextView station_text;
    /**
     * Copied from MainNecon.SETUP_NECON_MODEL when the view is built; the value 3 switches the
     * image and text to the hub variants here.
     */
    int setup_necon_model;
    private TextView mPercentText;
    /**
     * Tick count shown as "n / 100%"; init resets it to 0.
     */
    private int mPercent;
    /**
     * Both Handlers stay null until init runs; a removeCallbacks call in out on a null Handler
     * throws, and the surrounding catch absorbs it.
     */
    private Handler mTimerHandler;
    private Handler mRequestHandler;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        final View view = inflater.inflate(R.layout.necon_regist_ap_5_connecting, container, false);

        mPercentText = (TextView) view.findViewById(R.id.necon_regist_ap_5_percent);

        station_img = (ImageView) view.findViewById(R.id.necon_regist_ap_5_img);
        station_text = (TextView) view.findViewById(R.id.regist_text);

        setup_necon_model = MainNecon.SETUP_NECON_MODEL;

        // For model 3 the image and text from the layout are replaced; any other model keeps the
        // layout defaults.
        if (setup_necon_model == 3) {
            station_img.setImageResource(R.drawable.hub_p);
            station_text.setText(R.string.wait_for_necon_hub_install);
        }

        return view;
    }

    /**
     * Each run adds one and reposts itself 1 s later. Example: after init, the 100th run, about
     * 100 s in, sets mPercent to 100, passes the check below and calls setNextStep instead of
     * reposting. The host must be a NeconRegistAP0Activity for the cast to succeed.
     */
    private Runnable mTimerRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            mPercent ++;
            mPercentText.setText( mPercent + " / 100%" );
            if (mPercent > 99)
            {
                ((NeconRegistAP0Activity) getActivity()).setNextStep();
            }
            else
            {
                mTimerHandler.postDelayed(mTimerRunnable, 1000);
            }
        }
    };

    /**
     * Sends a single status request; the response and error listeners repost this runnable, so a
     * new request only goes out after the previous one has answered.
     */
    private Runnable mRequestRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            checkInstallResult();
        }
    };

    /**
     * Called from setUserVisibleHint each time the fragment becomes visible; new Handler() binds
     * to the calling thread's looper.
     */
    private void init()
    {
        mPercent = 0;
        mTimerHandler = new Handler();
        mTimerHandler.postDelayed(mTimerRunnable, 1000);

        // The request counter starts again at 1, so the first poll after each init sends cnt=1.
        mInstallResultCount = 1;
        mRequestHandler = new Handler();
        // The first poll waits 12 s; later polls use a 4 s delay.
        mRequestHandler.postDelayed(mRequestRunnable, 12000);
    }

    @Override
    public void onDestroy()
    {
        // Stops both loops so that no runnable touches the view or activity after the fragment is
        // destroyed.
        out();
        super.onDestroy();
    }

    private void out()
    {
        try
        {
            mTimerHandler.removeCallbacks(mTimerRunnable);
        }
        catch (Exception ignore) {}

        try
        {
            mRequestHandler.removeCallbacks(mRequestRunnable);
        }
        catch (Exception ignore) {}
        // Must match the tag passed to addToRequestQueue in checkInstallResult, or in-flight polls
        // are not cancelled.
        app().cancelPendingRequests("get_station_reg_status.php");
    }

    private int mInstallResultCount = 1;
    private void checkInstallResult()
    {
        // A progress dialog is shown for every poll; both listeners dismiss it.
        app().showProgressDialog(getActivity(), null, false);
        String url = app().serverURL() + "get_station_reg_status.php";
        MLog.i(url);
        StringRequest req = new StringRequest(Request.Method.POST, url,
            new Response.Listener<String>()
            {
                @Override
                public void onResponse(String response)
                {
                    MLog.i(response);
                    JSONObject json;
                    try
                    {
                        json = new JSONObject(response);
                        String rcode = json.getString("rcode");

                        // rcode "0" carries data.status; rcode "1" ends with result 4. Any other
                        // rcode neither reposts nor finishes, so polling stops while the counter
                        // keeps running.
                        if (rcode.equals("0"))
                        {
                            JSONObject data = json.getJSONObject("data");
                            String status = data.getString("status");
                            // Status "0" or empty polls again in 4 s. Status "1" records result 6,
                            // "2" records 2 and "3" records 5, each followed by setLastStep. Any
                            // other status stops polling.
                            if (status.equals("0") || status.isEmpty() || status == null)
                            {
                                mRequestHandler.postDelayed(mRequestRunnable, 4000);
                            }
                            else if (status.equals("1"))
                            {
                                ((NeconRegistAP0Activity)getActivity()).setInstallResult(6);
                                ((NeconRegistAP0Activity) getActivity()).setLastStep();
                            }
                            else if (status.equals("2"))
                            {
                                ((NeconRegistAP0Activity)getActivity()).setInstallResult(2);
                                ((NeconRegistAP0Activity) getActivity()).setLastStep();
                            }
                            else if (status.equals("3"))
                            {
                                ((NeconRegistAP0Activity)getActivity()).setInstallResult(5);
                                ((NeconRegistAP0Activity) getActivity()).setLastStep();
                            }
                        }
                        else if (rcode.equals("1"))
                        {
                            ((NeconRegistAP0Activity)getActivity()).setInstallResult(4);
                            ((NeconRegistAP0Activity) getActivity()).setLastStep();
                        }
                    }
                    catch (JSONException e)
                    {
                        // A malformed reply is only logged; nothing is reposted, so polling ends
                        // here, and the dialog is still dismissed below.
                        e.printStackTrace();
                    }
                    app().dismissDialog();
                }
            },
            new Response.ErrorListener()
            {
                @Override
                public void onErrorResponse(VolleyError error)
                {
                    // On a network error the user gets a toast and the poll is retried after the
                    // same 4 s delay as a pending status.
                    app().dismissDialog();
                    app().showToast(getActivity(), R.string.failed_to_connect_to_server);
                    mRequestHandler.postDelayed(mRequestRunnable, 4000);
                }
            }
        )
        {
            // Example: a station ID of "HAAN_1234" becomes "1234". It is formatted with the user
            // ID and counter into "uid=…&sid=1234&cnt=1", which is encrypted with the app key and
            // sent as the single form field p. The counter is post-incremented, so the next
            // request sends cnt=2.
            @Override
            protected Map<String, String> getParams()
            {
                String sid = ((NeconRegistAP0Activity) getActivity()).getNeconStationID();
                // Only the prefix with its underscore is removed; an ID that contains the word
                // without the underscore passes through unchanged.
                if (sid.contains("NECON")) {
                    sid = sid.replace("NECON_", "");
                } else if (sid.contains("HAAN")) {
                    sid = sid.replace("HAAN_", "");
                }
                String param = String.format(Locale.US, "uid=%s&sid=%s&cnt=%s", mUID, sid, mInstallResultCount ++);
                Map<String, String> params = new HashMap<>();
                params.put("p", Utils.encrypt(param, app().encryptKey()));
                return params;
            }
        };
        app().addToRequestQueue(req, "get_station_reg_status.php");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);

        // Hints that arrive while the fragment is not visible, for example before its view exists,
        // are ignored, so the loops start only once the screen is shown.
        if (isVisible())
        {
            if (isVisibleToUser)
            {
                init();
            } else {
                out();
            }
        }
    }
}
