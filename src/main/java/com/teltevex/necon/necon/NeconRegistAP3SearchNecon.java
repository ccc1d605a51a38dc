/*
 * Scans for Wi-Fi access points, keeps those whose SSID contains either of two prefix strings and
 * whose frequency is 2300–2600 MHz, and lists them. A scan starts when the fragment becomes
 * visible to the user or refresh is pressed. startScan shows a progress dialog, registers
 * mScanReceiver and requests the scan. The receiver unregisters itself and calls updateWIFIList,
 * which filters the results and dismisses the dialog. mScanResult is shared by the filter, the
 * adapter and the item click listener. Tapping a row hands the ScanResult and a prefix-stripped
 * station ID to the host activity and advances the step.
 */
package com.teltevex.necon.necon;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.teltevex.necon.AbstractFragment;
import com.teltevex.necon.R;
import com.teltevex.necon.main.MainNecon;
import com.teltevex.necon.util.MLog;
import com.teltevex.necon.util.Utils;

import java.util.ArrayList;

public class NeconRegistAP3SearchNecon extends AbstractFragment implements View.OnClickListener {

    Button btnScanStart;
    Button btnScanStop;

    TextView search_result;

    String result = "";

    int setup_necon_model;

    /** WIFI AP List */
    private ArrayList<ScanResult> mScanResult;

    /** WIFI Scan Adapter */
    private WIFIAdapter mAdapter;

    /** ListView */
    private ListView mListView;

    /**
     * If the scan broadcast has not arrived yet, the receiver is still registered, so it is
     * removed here before the fragment pauses.
     */
    public void onPause() {
        unRegistEvents();
        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.necon_regist_ap_3_search_necon, container, false);

        search_result = (TextView)view.findViewById(R.id.necon_regist_ap_3_title);

        // Model 3 changes both this title and the row icon chosen in WIFIAdapter.getView.
        setup_necon_model = MainNecon.SETUP_NECON_MODEL;

        // model 3: local hub
        if(setup_necon_model == 3){
            search_result.setText(R.string.result_local_necon_hub);
        }

        // WIFI AP List
        mScanResult = new ArrayList<>();

        // WIFI Adapter
        mAdapter = new WIFIAdapter();

        // ListView
        mListView = (ListView) view.findViewById(R.id.necon_regist_ap_3_list);
        mListView.setAdapter(mAdapter);
        // position indexes mScanResult, which is the same list the adapter draws, so row and
        // result match. The last station ID passed has both prefixes removed: with prefix "P",
        // SSID "P1234" gives "1234".
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ((NeconRegistAP0Activity)getActivity()).setNeconAP(mScanResult.get(position));
                ((NeconRegistAP0Activity)getActivity()).setNeconStationID(
                        mScanResult.get(position).SSID.replace(getString(R.string.necon_ssid_prefix), ""));

                ((NeconRegistAP0Activity)getActivity()).setNeconStationID(
                        mScanResult.get(position).SSID.replace(getString(R.string.necon_ssid_prefix), "").replace(getString(R.string.necon_ssid_prefix_haan), ""));

                ((NeconRegistAP0Activity)getActivity()).setNextStep();
            }
        });

        Button necon_regist_ap_3_cancel = (Button)view.findViewById(R.id.necon_regist_ap_3_cancel);
        necon_regist_ap_3_cancel.setOnClickListener(this);

        Button necon_regist_ap_3_referesh = (Button)view.findViewById(R.id.necon_regist_ap_3_referesh);
        necon_regist_ap_3_referesh.setOnClickListener(this);

        return view;
    }

    /**
     * Redraws the current list, then registers the receiver before calling startScan, so a fast
     * result broadcast is not missed.
     */
    public void startScan() {
        MLog.i("START WIFI SCAN");

        mAdapter.notifyDataSetChanged();

        app().showProgressDialog(getActivity(), null, true);
        getActivity().registerReceiver(mScanReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        app().wifi().startScan();
    }

    /**
     * Access Point Scan결과 BroadcastReceiver
     */
    private BroadcastReceiver mScanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction(); // 호출된 Action 얻어오기
            if(action.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
                MLog.i("1. WIFI AP 스캔 완료");
                // One-shot per startScan: later scan broadcasts don't touch the list until refresh
                // registers the receiver again.
                getActivity().unregisterReceiver(mScanReceiver);
                updateWIFIList();
            }
        }
    };

    /**
     * WIFI 목록 갱신
     */
    public void updateWIFIList() {
        mScanResult.clear();
        // The copy lets entries be removed without changing the collection returned by
        // getScanResult. The adapter reads the mScanResult field on each call, so it sees the new
        // list.
        mScanResult = new ArrayList<>(app().wifi().getScanResult());

        // i advances only when an entry is kept, because remove(i) shifts the next entry into slot
        // i. For example, a matching SSID at 5180 MHz is removed, while one at 2437 MHz is kept.
        for(int i=0; i < mScanResult.size();) {
            ScanResult result = mScanResult.get(i);

            if(result.SSID.contains(getString(R.string.necon_ssid_prefix)) ||
                    result.SSID.contains(getString(R.string.necon_ssid_prefix_haan))) {
                if(result.frequency > 2600 || result.frequency < 2300) {
                    mScanResult.remove(i);
                    continue;
                }
                i++;
            } else {
                mScanResult.remove(i);
            }
        }
        mAdapter.notifyDataSetChanged();
        // Closes the progress dialog opened in startScan.
        app().dismissDialog();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.necon_regist_ap_3_cancel:
                ((NeconRegistAP0Activity)getActivity()).setPrevStep();
                break;
            case R.id.necon_regist_ap_3_referesh:
                startScan();
                break;
        }
    }

    /**
     * WIFI AP List Adapter Class
     */
    public class WIFIAdapter extends BaseAdapter {
        private LayoutInflater mInflater = LayoutInflater.from(getActivity());

        @Override
        public int getCount() {
            return mScanResult.size();
        }

        @Override
        public Object getItem(int position) {
            return mScanResult.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if(convertView == null) {
                // Rows are inflated only when there is no recycled view; the holder stored as its
                // tag avoids repeating findViewById.
                convertView = mInflater.inflate(R.layout.necon_regist_wps_3_select_necon_row, parent, false);
                holder = new ViewHolder();
                holder.textView = (TextView)convertView.findViewById(R.id.necon_regist_auto_3_select_necon_row_text);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The icon is reset on every bind, so a recycled row never keeps an icon from an
            // earlier position.
            holder.textView.setCompoundDrawablesWithIntrinsicBounds(Utils.getDrawable(getActivity(), R.drawable.gnb_icon_station_off), null, null, null);
            if(setup_necon_model == 3){
                holder.textView.setCompoundDrawablesWithIntrinsicBounds(Utils.getDrawable(getActivity(), R.drawable.gnb_icon_hub_on), null, null, null);
            }

            holder.textView.setText(mScanResult.get(position).SSID.toString());
            return convertView;
        }

        private class ViewHolder {
            TextView textView;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // isVisible() is false before the view exists, when mAdapter is still null. In that case a
        // visibility change starts no scan and unregisters nothing.
        if(isVisible()){
            if (isVisibleToUser) {
                startScan();
            }else{
                unRegistEvents();
            }
        }
    }

    private void unRegistEvents() {
        // Unregistering a receiver that isn't registered throws, for example after the receiver
        // has already removed itself. The error is only logged, and the dialog is dismissed either
        // way.
        try {
            getActivity().unregisterReceiver(mScanReceiver);
        } catch(Exception e) {
            MLog.w(e.toString());
        }
        app().dismissDialog();
    }
}
