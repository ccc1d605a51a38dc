/*
 * Shows the lock screen's outing page: current weather and fine-dust grade for the device
 * position, and today's step count against a stored goal. onCreateView seeds the host activity's
 * longitude and latitude from the last known GPS fix, falling back to network, and registers
 * mLocationListener. Each accepted fix, and onResume when a position is already known, calls
 * getWeather, which POSTs the encrypted position and fills the weather views from the JSON reply.
 * Step values arrive through setStepCount, which the host activity can call while this fragment is
 * attached as its outing listener. The position is kept in the activity's fields, so it outlives
 * this fragment's views.
 */
package com.teltevex.necon.lockspeech;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.teltevex.necon.R;
import com.teltevex.necon.util.MLog;
import com.teltevex.necon.util.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LockSpeechOuting extends Fragment implements LockSpeech.OutingListener{

    /**
     * Registers and removes mLocationListener; set in onCreateView and used again by the refresh
     * button and onDestroyView.
     */
    private LocationManager lm;

    private Button btnWeatherRefresh;

    /**
     * Last step count shown; it drives the seek bar progress and the derived kcal, km and minute
     * labels.
     */
    private int stepCount = 0;
    /**
     * Id of the selected lock, appended to the per-lock preference keys for step count and step
     * goal.
     */
    private String mLockSelectedSID;

    private TextView tvCity;
    private TextView tvCurTemp;
    private TextView tvMinTemp;
    private TextView tvMaxTemp;
    private TextView tvWeather;

    private TextView tvKcal, tvKm, tvMin, tvManboValue, tvStepCount;
    private SeekBar sbSeekBar;

    private ImageView weatherIcon;

    //미세먼지
    private TextView tvAirNumber, tvAirText;
    private RadioButton rbAirGood, rbAirNormal, rbAirBad, rbAirSerious;

    private RelativeLayout weather_layout;
    private RelativeLayout weather_loading_layout;
    /**
     * Wall-clock time in ms of the last GPS fix; network fixes within 15 s of it are dropped. Zero
     * means no GPS fix yet, so network fixes pass.
     */
    private long gpsTime = 0;

    @SuppressLint("MissingPermission")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Read first because the step-count key later in this method and the goal key in onResume
        // are both built from it.
        mLockSelectedSID = ((LockSpeech)getActivity()).getGlobalApp().prefs().get("necon_lock_selected_sid");
        //location 정보 반환
        lm = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
        //위치 정보 요청
        Location location = lm.getLastKnownLocation("gps");
        // Seeds the activity's position so onResume can request weather before any live fix
        // arrives; if neither provider has a cached fix, the coordinates keep their previous
        // values.
        if(location != null){
            ((LockSpeech)getActivity()).longitude = location.getLongitude();
            ((LockSpeech)getActivity()).latitude = location.getLatitude();
        }else{
            location = lm.getLastKnownLocation("network");
            if(location != null){
                ((LockSpeech)getActivity()).longitude = location.getLongitude();
                ((LockSpeech)getActivity()).latitude = location.getLatitude();
            }
        }

        // Asks for updates at most every 1000 ms and only after 100 m of movement; both providers
        // feed the same listener, which chooses between them.
        lm.requestLocationUpdates("gps", 1000, 100, mLocationListener);
        lm.requestLocationUpdates("network", 1000, 100, mLocationListener);

        View v = inflater.inflate(R.layout.hcn_lock_speech_outing, container, false);

        tvCurTemp = (TextView) v.findViewById(R.id.tv_current_temp);
        tvCity = (TextView) v.findViewById(R.id.tv_city);
        tvWeather = (TextView) v.findViewById(R.id.tv_weather_text);
        tvMinTemp = (TextView) v.findViewById(R.id.tv_min_temp);
        tvMaxTemp = (TextView) v.findViewById(R.id.tv_max_temp);

        weatherIcon = (ImageView) v.findViewById(R.id.iv_weather);

        btnWeatherRefresh = (Button) v.findViewById(R.id.btn_weather_refresh);
        // Re-registers both providers with a 10 m distance, so a new fix, and with it a weather
        // request, can come sooner than under the 100 m setting.
        btnWeatherRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                lm.removeUpdates(mLocationListener);
                lm.requestLocationUpdates("gps", 1000, 10, mLocationListener);
                lm.requestLocationUpdates("network", 1000, 10, mLocationListener);
            }
        });

        tvAirNumber = (TextView) v.findViewById(R.id.tv_air_number);
        tvAirText = (TextView) v.findViewById(R.id.tv_air_text);

        rbAirGood = (RadioButton) v.findViewById(R.id.rb_air_good);
        rbAirNormal = (RadioButton) v.findViewById(R.id.rb_air_normal);
        rbAirBad = (RadioButton) v.findViewById(R.id.rb_air_bad);
        rbAirSerious = (RadioButton) v.findViewById(R.id.rb_air_serious);

        tvKcal = (TextView) v.findViewById(R.id.tv_kcal);
        tvKm = (TextView) v.findViewById(R.id.tv_km);
        tvMin = (TextView) v.findViewById(R.id.tv_min);
        tvManboValue = (TextView) v.findViewById(R.id.tv_manbo_value);
        tvStepCount = (TextView) v.findViewById(R.id.tv_step_count);

        sbSeekBar = (SeekBar) v.findViewById(R.id.sb_step_count);

        // At this point stepCount still holds the field's prior value (0 on first creation); the
        // stored count is applied below through setStepCount.
        sbSeekBar.setProgress(stepCount);
        // Consuming every touch makes the bar read-only, so it moves only through setProgress.
        sbSeekBar.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return true; // the listener has consumed the event
            }
        });

        // Stored per lock; defaults to 0 when nothing has been saved.
        stepCount = ((LockSpeech)getActivity()).getGlobalApp().prefs().get("necon_step_count"+mLockSelectedSID, 0);
        tvStepCount.setText(String.valueOf(stepCount));

        weather_loading_layout = (RelativeLayout) v.findViewById(R.id.weather_loading_layout);
        weather_layout = (RelativeLayout) v.findViewById(R.id.weather_layout);

        // Fills the seek bar and the derived labels from the stored count.
        setStepCount(stepCount);

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The goal is stored as display text with thousands separators, e.g. "10,000"; removing
        // the commas gives 10000 as the seek bar max. Apart from commas the stored text must be
        // digits, or parseInt throws.
        String manboValue = ((LockSpeech)getActivity()).getGlobalApp().prefs().get("manbo_value"+mLockSelectedSID, "10,000");

        tvManboValue.setText(manboValue);
        sbSeekBar.setMax(Integer.parseInt(manboValue.replace(",","")));

        // Zero coordinates mean no position has been set yet, so no request is made until the
        // listener supplies one.
        if(((LockSpeech)getActivity()).longitude != 0 && ((LockSpeech)getActivity()).latitude != 0){
            getWeather(((LockSpeech)getActivity()).longitude, ((LockSpeech)getActivity()).latitude);
        }

    }

    @Override
    public void onAttach(Context context) {
        // Registers this fragment so the activity can push step counts to setStepCount; onDetach
        // clears the registration.
        super.onAttach(context);

        ((LockSpeech)getActivity()).setOutingListener(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        ((LockSpeech)getActivity()).setOutingListener(null);
    }

    /**
     * Takes GPS fixes unconditionally and network fixes only when no GPS fix came in the last 15
     * s. It ignores other providers. Each accepted fix updates the activity's position and
     * requests weather.
     */
    final LocationListener mLocationListener = new LocationListener() {
        public void onLocationChanged(Location location) {

            // Updates can arrive after the fragment has left its activity, when there is nowhere
            // to store the position.
            if(getActivity() == null){
                return;
            }

            double lon = location.getLongitude();
            double lat = location.getLatitude();

            if (location.getProvider().equals("gps")) {
                ((LockSpeech)getActivity()).longitude = lon;
                ((LockSpeech)getActivity()).latitude = lat;

                gpsTime = System.currentTimeMillis();
            } else if (location.getProvider().equals("network")) {
                // a recent GPS fix takes precedence over network positions
                if(System.currentTimeMillis() < (gpsTime + 15000)){
                    return;
                }
                ((LockSpeech)getActivity()).longitude = lon;
                ((LockSpeech)getActivity()).latitude = lat;
            }else {
                return;
            }

            getWeather(lon, lat);
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {}

        public void onProviderEnabled(String provider) { }

        public void onProviderDisabled(String provider) { }
    };

    /**
     * Switches to the loading view, then queues a POST to the server's weather endpoint. The
     * Volley callbacks fill the weather and dust views and switch back to the weather view after
     * success, unparsable JSON and a network error alike. The method is synchronized on the
     * fragment, but the request itself completes asynchronously.
     */
    public synchronized void getWeather(double lon, double lat) {
        if(getActivity() == null){
            return;
        }

        // Posted to the UI thread because getWeather is also reached from the location callback.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                weather_loading_layout.setVisibility( View.VISIBLE );
                weather_layout.setVisibility( View.INVISIBLE );
            }
        });

        // Final copies for the anonymous request class, which reads them only when Volley asks for
        // the params.
        final double longitude = lon;
        final double latitude = lat;

        String requestUrl = ((LockSpeech)getActivity()).getGlobalApp().serverURL() +"get_weather_info.php";

        StringRequest stringRequest = new StringRequest(Request.Method.POST, requestUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        MLog.i("Weather Info", response);

                        try {
                            JSONObject obj = new JSONObject(response);

                            JSONObject data = obj.getJSONObject("data");

                            String city = data.getString("city");
                            double nowTemp = data.getDouble("now_temp");
                            String min_temp = data.getString("min_temp");
                            String max_temp = data.getString("max_temp");
                            String weather = data.getString("weather");
                            String pm10 = data.getString("pm10");

                            // Rounds to whole degrees, e.g. 23.6 becomes "24"; min and max
                            // temperatures are shown as sent.
                            String curTemp = String.format("%.0f", nowTemp);

                            tvCurTemp.setText( curTemp + "°");
                            tvCity.setText( city );
                            tvWeather.setText( weather );

                            SetWeatherIcon(weather);

                            tvMinTemp.setText("최저 "+min_temp+"°▼");
                            tvMaxTemp.setText("최고 "+max_temp+"°▲");

                            setDustGrade(pm10);
                        } catch (JSONException e) {
                            MLog.i("Weather Info", e.toString());

                            e.printStackTrace();
                        }

                        // Runs after the try block, so the weather view returns even when parsing
                        // failed.
                        weather_loading_layout.setVisibility( View.INVISIBLE );
                        weather_layout.setVisibility( View.VISIBLE );

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MLog.d("Error: " + error.getMessage());
                weather_loading_layout.setVisibility( View.INVISIBLE );
                weather_layout.setVisibility( View.VISIBLE );
            }
        }) {
            @Override
            protected Map<String, String> getParams() {

                // Example: lat 37.5 and lon 127.0 give "lat=37.5&lon=127.0&lang=kr" before
                // encryption.
                String paramBuf = String.format("lat=%s&lon=%s&lang=%s", Double.toString(latitude), Double.toString(longitude), "kr");

                MLog.i("Weather Info param=", paramBuf);

                Map<String, String> params = new HashMap<String, String>();

                // the query is sent encrypted in the "p" parameter
                String encryptStr = Utils.encrypt(paramBuf, ((LockSpeech)getActivity()).getGlobalApp().encryptKey());

                // This single parameter is all the server receives.
                params.put("p", encryptStr );

                return params;
            }
        };

        ((LockSpeech)getActivity()).getGlobalApp().addToRequestQueue(stringRequest, "get_weather_info.php");
    }

    /**
     * Maps the server's weather text to an icon by exact match; any text not listed leaves the
     * previous icon in place.
     */
    private void SetWeatherIcon(String str) {
        if( str.equals("맑음") ) {
            weatherIcon.setImageResource(R.drawable.weather01_day);
        } else if (str.equals("구름조금")) {
            weatherIcon.setImageResource(R.drawable.weather02_day);
        } else if (str.equals("흐림")) {
            weatherIcon.setImageResource(R.drawable.weather03);
        } else if (str.equals("비")) {
            weatherIcon.setImageResource(R.drawable.weather04);
        } else if (str.equals("눈")) {
            weatherIcon.setImageResource(R.drawable.weather05);
        } else if (str.equals("눈비")) {
            weatherIcon.setImageResource(R.drawable.weather06);
        } else if (str.equals("소나기")) {
            weatherIcon.setImageResource(R.drawable.weather07);
        } else if (str.equals("소낙눈")) {
            weatherIcon.setImageResource(R.drawable.weather08);
        } else if (str.equals("안개")) {
            weatherIcon.setImageResource(R.drawable.weather09);
        } else if (str.equals("뇌우")) {
            weatherIcon.setImageResource(R.drawable.weather10);
        } else if (str.equals("차차 흐려짐")) {
            weatherIcon.setImageResource(R.drawable.weather11);
        } else if (str.equals("흐려져 뇌우")) {
            weatherIcon.setImageResource(R.drawable.weather12);
        } else if (str.equals("흐려져 비")) {
            weatherIcon.setImageResource(R.drawable.weather13);
        } else if (str.equals("흐려져 눈")) {
            weatherIcon.setImageResource(R.drawable.weather14);
        } else if (str.equals("흐려져 눈비")) {
            weatherIcon.setImageResource(R.drawable.weather15);
        } else if (str.equals("흐린 후 갬")) {
            weatherIcon.setImageResource(R.drawable.weather16);
        } else if (str.equals("뇌우 후 갬")) {
            weatherIcon.setImageResource(R.drawable.weather17);
        } else if (str.equals("비 후 갬")) {
            weatherIcon.setImageResource(R.drawable.weather18);
        } else if (str.equals("눈 후 갬")) {
            weatherIcon.setImageResource(R.drawable.weather19);
        } else if (str.equals("눈비 후 갬")) {
            weatherIcon.setImageResource(R.drawable.weather20);
        } else if (str.equals("구름많음")) {
            weatherIcon.setImageResource(R.drawable.weather21_day);

        } else if (str.equals("황사")) {
            weatherIcon.setImageResource(R.drawable.weather22);
        }
    }

    /**
     * Grades PM10 by the bands below, then sets the matching label, colour and radio button and
     * shows the raw number. Example: "95" is above 80 and at most 150, so it gets the third grade.
     * Non-integer text is logged and leaves every dust view unchanged, the number included.
     */
    private void setDustGrade(String pm10) {
        /*
            좋음: 0 ~ 30
            보통: 31 ~ 80
            나쁨: 81 ~ 150
            심각: 151 이상
         */

        try {
            int value = Integer.parseInt(pm10);

            // Bands are tested upward, so each test needs only its upper bound; negative values
            // fall in the first band.
            if( 30 >= value ) {
                tvAirText.setText("좋음");
                tvAirText.setTextColor(Color.parseColor("#00c8ff"));
                rbAirGood.setChecked(true);
            } else if (80 >= value) {
                tvAirText.setText("보통");
                tvAirText.setTextColor(Color.parseColor("#12ff40"));
                rbAirNormal.setChecked(true);
            } else if (150 >= value) {
                tvAirText.setText("나쁨");
                tvAirText.setTextColor(Color.parseColor("#ffde00"));
                rbAirBad.setChecked(true);
            } else if ( 150 < value) {
                tvAirText.setText("심각");
                tvAirText.setTextColor(Color.parseColor("#ff1c20"));
                rbAirSerious.setChecked(true);
            }

            tvAirNumber.setText(pm10);
        } catch (Exception e ){
            MLog.d("Dust Grade Error", e.toString());
        }
    }

    @Override
    public void setStepCount(int stepCount) {
        this.stepCount = stepCount;

        sbSeekBar.setProgress(stepCount);
        tvStepCount.setText(String.valueOf(stepCount));

        tvKcal.setText(String.valueOf(stepCount/10));
        tvKm.setText( String.format("%.1f", stepCount * 3 / 1000.0f) );
        tvMin.setText( String.format("%.1f", stepCount / 60.0f) );
    }

    @Override
    public void onDestroyView() {
        // Registered again by onCreateView.
        lm.removeUpdates(mLocationListener);
        super.onDestroyView();
    }
}
