/*
 * Lists every station of the user and marks the one whose SID is stored under
 * "necon_lock_selected_sid", the key the lock-screen menu and its other sub-screens read. Tapping
 * a row writes that row's SID. The list is then rebuilt from the preferences, so the marker always
 * reflects the stored value rather than the tap itself.
 */
package com.teltevex.necon.setting;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.teltevex.necon.AbstractActivity;
import com.teltevex.necon.R;
import com.teltevex.necon.necon.NECON;

import java.util.ArrayList;

public class SettingLockScreenSubMenuProductSelectActivity extends AbstractActivity {
    /**
     * Row model; isSelected is fixed when the list is built and changes only when the whole list
     * is rebuilt.
     */
    private class StationInfo {
        private String name;
        private String sid;
        private boolean isSelected;

        public StationInfo(String name, String sid, boolean select)
        {
            this.name = name;
            this.sid = sid;
            this.isSelected = select;
        }

        public String getName() {
            return name;
        }

        public String getSid() {
            return sid;
        }

        public void setName(String name) {
            this.name = name;
        }
        public void setSid(String sid) {
            this.sid = sid;
        }
        public boolean getSelected() { return isSelected; }
        public void setSelected(boolean select) {this.isSelected = select;}
    }

    /**
     * Replaced with a new list on every rebuild, not cleared and refilled.
     */
    private ArrayList<StationInfo> stationInfos;
    private ListView mListView;
    private NeconListAdapter mAdapter;
    /**
     * Holds whichever row's name view getView bound last; it is only used inside getView.
     */
    private TextView mName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.setting_lockscreen_submenu_product);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // 화면 타이틀 설정
        getActionBar().setTitle(getString(R.string.add_new_necon_station_select));
        // 뒤로 버튼설정
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setIcon(android.R.color.transparent);

        // Must run before the adapter is created, because the adapter keeps a reference to
        // stationInfos.
        settingStationInfo();
        mListView = (ListView) findViewById(R.id.product_listview);
        mAdapter = new NeconListAdapter(SettingLockScreenSubMenuProductSelectActivity.this, R.layout.necon_product_select, stationInfos);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                // The row's model comes from the tag that getView sets on each row view, not from
                // position.
                StationInfo info = (StationInfo) view.getTag();
                app().prefs().put("necon_lock_selected_sid", info.getSid());
                refreshAdapter();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // 화면 좌측상단 백버튼 클릭시
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds a fresh list of all the user's stations, marking each one whose SID equals the stored
     * selection.
     */
    private void settingStationInfo(){
        ArrayList<NECON> all = app().neconManager().getAll(mUID);
        stationInfos = new ArrayList<StationInfo>();

        // 기본 SID설정
        if (app().prefs().get("necon_lock_selected_sid").isEmpty()) {
            NECON n = app().neconManager().getFirstNecon(mUID);
            String SID = n.getSID();
            app().prefs().put("necon_lock_selected_sid", SID);
        }

        for (int i=0; i<all.size(); i++) {
            NECON n = all.get(i);
            String SID = n.getSID();

            boolean select = false;
            // Compares each SID against the stored value, re-read from the preferences for every
            // station.
            if (SID.equals(app().prefs().get("necon_lock_selected_sid"))) {
                select = true;
            }
            stationInfos.add(new StationInfo(n.getName(), SID, select));
        }
    }

    /**
     * A new adapter is built around the new list, because the old adapter still points at the
     * previous list.
     */
    private void refreshAdapter() {
        settingStationInfo();
        mAdapter = new NeconListAdapter(SettingLockScreenSubMenuProductSelectActivity.this,
                R.layout.necon_product_select, stationInfos);
        mAdapter.notifyDataSetChanged();
        mListView.setAdapter(mAdapter);
    }

    /**
     * Keeps its own reference to the list passed in; that list is not updated after construction.
     */
    private class NeconListAdapter extends BaseAdapter
    {
        private LayoutInflater inflater;
        private ArrayList<StationInfo> stationInfos;

        private int layoutId;

        public NeconListAdapter(Context parent, int layoutId, ArrayList<StationInfo> infos)
        {
            inflater = (LayoutInflater)parent.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.stationInfos = infos;
            this.layoutId = layoutId;
        }

        @Override
        public int getCount() {
            return stationInfos.size();
        }

        @Override
        public String getItem(int position) {
            return stationInfos.get(position).getName();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            StationInfo info = stationInfos.get(position);

            // A new row view is inflated on each call, and the tag set below is what the item
            // click listener reads.
            convertView = inflater.inflate(R.layout.necon_product_select,null);
            ImageView product_btn = (ImageView) convertView.findViewById(R.id.necon_product_select_btn);
            mName = (TextView) convertView.findViewById(R.id.necon_product_select_name);
            mName.setText(info.name);
            // The selected station gets setup_remote_button1 and every other row gets
            // setup_remote_button2.
            if (info.getSelected()) {
                product_btn.setBackgroundResource(R.drawable.setup_remote_button1);
            }else{
                product_btn.setBackgroundResource(R.drawable.setup_remote_button2);
            }
            convertView.setTag(info);
            return convertView;
        }
    }
}
