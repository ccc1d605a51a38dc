/*
 * Lays out genres as rows of four buttons in an ExpandableListView and, under the row whose button
 * was tapped, a child view holding a grid of that genre's channels. A tap marks the button,
 * records its row in a ParentsViewHolder kept as the list's tag, expands the row, empties
 * genreGroupList and requests the genre's channels from the server. The response refills
 * genreGroupList, which is the same instance the child grid's Adapter draws, and sets how many
 * grid rows the child view is sized for. notifyDataSetChanged then redraws group and child views,
 * and getGroupView re-expands only the recorded row while collapsing the others.
 */
package com.teltevex.necon.lockspeech;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.teltevex.necon.ApplicationClass;
import com.teltevex.necon.R;
import com.teltevex.necon.main.MainNecon;
import com.teltevex.necon.util.MLog;
import com.teltevex.necon.util.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseExpandableAdapter extends BaseExpandableListAdapter {
    private ArrayList<MainNecon.Genre> groupList = null;
    private int groupListCount = 0;
    private int stopPosition = 0;
    private int stopButton = 0;
    private ArrayList<ArrayList<String>> childList = null;
    private LayoutInflater inflater = null;

    private Context context;

    private ApplicationClass app;

    private float height;
    private String mUID;
    private String mSID;

    /**
     * Shared with every child grid Adapter created in getChildView; it is cleared on each button
     * tap and refilled only by a channel response with rcode 0.
     */
    private ArrayList<GenreDetail> genreGroupList;

    /**
     * ggListCount is the size of the last channel list with rcode 0 and stopggListCount the number
     * of five-cell grid rows it needs; stopggListCount stays 0 until such a response arrives.
     */
    private int ggListCount = 0;
    private int stopggListCount = 0;

    /**
     * One channel from the channel-list response; all four fields are copied as strings from the
     * JSON entry.
     */
    public class GenreDetail {
        public String channel_id;
        public String channel_name;
        public String broadcasting_freq;
        public String hd;
    }

    public BaseExpandableAdapter(Context context, ArrayList<MainNecon.Genre> groupList, ArrayList<ArrayList<String>> childList) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.groupList = groupList;
        this.childList = childList;

        app = (ApplicationClass) context.getApplicationContext();

        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) this.context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Same cell height the grid Adapter computes, so the child view can be sized as a whole
        // number of cell rows.
        height = (metrics.widthPixels - 10f) / 5f;

        mUID = app.prefs().get("uid");
        // This sid comes from a different preference key than the one the grid Adapter sends with
        // its channel-set request.
        mSID = app.prefs().get("latest_necon_sid");

        // Groups hold four genres each. For example, 10 genres give the partial row stopPosition
        // 10 / 4 = 2 and stopButton 10 % 4 - 1 = 1, and a multiple of four gives stopButton -1. The
        // count is taken once, so later changes to groupList are not reflected.
        groupListCount = groupList.size();
        stopPosition = groupListCount / 4;
        stopButton = groupListCount % 4 - 1;

        genreGroupList = new ArrayList<GenreDetail>();
    }

    @Override
    public String getChild(int arg0, int arg1) {
        return childList.get(arg0).get(arg1);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View view,
                             ViewGroup parent) {

        // A new child view gets a grid bound to a new Adapter over the shared genreGroupList and
        // starts four cell rows tall, each row being the cell height plus 6dp.
        if (view == null) {
            final ChildViewHolder holder = new ChildViewHolder(context);

            view = inflater.inflate(R.layout.list_child_row, null);

            holder.childGridView = (GridView) view.findViewById(R.id.child_grid);
            holder.childGridView.setAdapter(new Adapter(context, genreGroupList));

            // The cast truncates height before multiplying, e.g. a 214-pixel cell and 6dp at
            // density 3.0 (18 pixels) give 214 * 4 + 18 * 4 = 928 pixels.
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) height * 4 + dipToPixels(context, 6f) * 4));
            view.setTag(holder);
        } else {
            final ChildViewHolder holder = (ChildViewHolder) view.getTag();
            // A recycled child view is resized to stopggListCount rows once a channel list has
            // arrived, e.g. 12 channels give 3 rows, and its progress bar is hidden; before that
            // it keeps its earlier size and progress bar. The grid's Adapter is then told to
            // redraw from the shared list.
            if (stopggListCount != 0) {
                view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) height * stopggListCount + dipToPixels(context, 6f) * stopggListCount));
                view.findViewById(R.id.progressBar).setVisibility(View.GONE);
            }
            ((Adapter) holder.childGridView.getAdapter()).notifyDataSetChanged();
        }
        return view;
    }

    @Override
    public int getChildrenCount(int arg0) {
        // The child count comes from childList, not from the channel list; the channels are all
        // drawn inside the child's grid.
        return childList.get(arg0).size();
    }

    @Override
    public String getGroup(int groupPosition) {
        return "";
    }

    @Override
    public int getGroupCount() {
        // A trailing partial group gets its own row, e.g. 10 genres give 3 rows.
        return (groupListCount + 3) / 4;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(final int position, final boolean isExpanded, View convertView, ViewGroup parent) {

        final GroupViewHolder holder;
        View view;
        if (convertView == null) {
            holder = new GroupViewHolder(context);
            view = inflater.inflate(R.layout.list_parents_row, parent, false);
            // The parent is cast to ExpandableListView because the click handlers expand rows and
            // keep the shared selection state in its tag.
            holder.mExpandableListView = (ExpandableListView) parent;
            holder.clickedPosition = -1;
            holder.position = position;

            holder.btn1arrow = (ImageView) view.findViewById(R.id.btn1arrow);
            holder.btn2arrow = (ImageView) view.findViewById(R.id.btn2arrow);
            holder.btn3arrow = (ImageView) view.findViewById(R.id.btn3arrow);
            holder.btn4arrow = (ImageView) view.findViewById(R.id.btn4arrow);
            holder.btn1 = (Button) view.findViewById(R.id.btn1);
            holder.btn2 = (Button) view.findViewById(R.id.btn2);
            holder.btn3 = (Button) view.findViewById(R.id.btn3);
            holder.btn4 = (Button) view.findViewById(R.id.btn4);
            // Each listener reads its holder from the button's tag instead of capturing it, so a
            // recycled row acts on the position last stored in holder.position. The four listeners
            // differ only in the button number and genre id they use.
            holder.btn1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GroupViewHolder holder = (GroupViewHolder) v.getTag();
                    holder.SelectOneView(1);
                    holder.setSelected(1);
                    holder.WhatClickedButton = 1;
                    holder.clickedPosition = holder.position;
                    ExpandableListView listView = holder.mExpandableListView;
                    ParentsViewHolder pHolder = (ParentsViewHolder) listView.getTag();
                    pHolder.selected_row = holder.position;
                    listView.expandGroup(holder.position);
                    // Clearing the shared list and notifying before the request empties the
                    // channel grid at once, so the previous genre's channels are not shown while
                    // the new list loads.
                    genreGroupList.clear();
                    notifyDataSetChanged();
                    // GetTVGenreInfo runs asynchronously; its response refills genreGroupList and
                    // notifies again.
                    GetTVGenreInfo(holder.btn1_Gid);
                }
            });

            holder.btn2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GroupViewHolder holder = (GroupViewHolder) v.getTag();
                    holder.WhatClickedButton = 2;
                    holder.SelectOneView(2);
                    holder.clickedPosition = holder.position;
                    holder.setSelected(2);
                    ExpandableListView listView = holder.mExpandableListView;
                    ParentsViewHolder pHolder = (ParentsViewHolder) listView.getTag();
                    pHolder.selected_row = holder.position;
                    listView.expandGroup(holder.position);
                    genreGroupList.clear();
                    notifyDataSetChanged();
                    GetTVGenreInfo(holder.btn2_Gid);
                }
            });
            holder.btn3.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    GroupViewHolder holder = (GroupViewHolder) v.getTag();
                    holder.WhatClickedButton = 3;
                    holder.SelectOneView(3);
                    holder.clickedPosition = holder.position;
                    holder.setSelected(3);
                    ExpandableListView listView = holder.mExpandableListView;
                    ParentsViewHolder pHolder = (ParentsViewHolder) listView.getTag();
                    pHolder.selected_row = holder.position;
                    listView.expandGroup(holder.position);
                    genreGroupList.clear();
                    notifyDataSetChanged();
                    GetTVGenreInfo(holder.btn3_Gid);
                }
            });
            holder.btn4.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    GroupViewHolder holder = (GroupViewHolder) v.getTag();
                    holder.WhatClickedButton = 4;
                    holder.SelectOneView(4);
                    holder.clickedPosition = holder.position;
                    holder.setSelected(4);
                    ExpandableListView listView = holder.mExpandableListView;
                    ParentsViewHolder pHolder = (ParentsViewHolder) listView.getTag();
                    pHolder.selected_row = holder.position;
                    listView.expandGroup(holder.position);
                    genreGroupList.clear();
                    notifyDataSetChanged();
                    GetTVGenreInfo(holder.btn4_Gid);
                }
            });

            // The first inflation puts a ParentsViewHolder on the list's tag; later ones add to it,
            // so selected_row keeps the selected row.
            ParentsViewHolder pholder = (ParentsViewHolder) holder.mExpandableListView.getTag();
            if (pholder == null) {
                pholder = new ParentsViewHolder();
                pholder.parentHolder = new HashMap<Integer, BaseExpandableAdapter.GroupViewHolder>();
                holder.mExpandableListView.setTag(pholder);
            }
            // The holder is recorded under the position it was first inflated for; holder.position
            // is updated on reuse but this map entry is not.
            pholder.parentHolder.put(position, holder);

            // The buttons carry the holder as their tag so the click listeners above can find it.
            holder.btn1.setTag(holder);
            holder.btn2.setTag(holder);
            holder.btn3.setTag(holder);
            holder.btn4.setTag(holder);
            view.setTag(holder);
        } else {
            view = convertView;
            // Reuse keeps the holder's listeners, labels, genre ids and WhatClickedButton; only
            // the position is updated.
            holder = (GroupViewHolder) view.getTag();
            holder.position = position;
        }
        // Button labels and ids are written for the full rows and the partial row's genres.
        if (stopPosition >= position) {
            // The partial row sets just stopButton + 1 buttons, e.g. 10 genres at position 2 start
            // at index 8 and fill btn1 and btn2 with genres 8 and 9; the other two buttons are not
            // written here.
            if (position == stopPosition && stopButton != -1) {
                int index = position * 4;
                for (int i = 0; i <= stopButton; i++) {
                    switch (i) {
                        case 0:
                            holder.btn1.setText(groupList.get(index + i).genre_name);
                            holder.btn1_Gid = groupList.get(index + i).genre_id;
                            break;
                        case 1:
                            holder.btn2.setText(groupList.get(index + i).genre_name);
                            holder.btn2_Gid = groupList.get(index + i).genre_id;
                            break;
                        case 2:
                            holder.btn3.setText(groupList.get(index + i).genre_name);
                            holder.btn3_Gid = groupList.get(index + i).genre_id;
                            break;
                        case 3:
                            holder.btn4.setText(groupList.get(index + i).genre_name);
                            holder.btn4_Gid = groupList.get(index + i).genre_id;
                            break;
                    }
                }
            } else {
                // A full row takes the genres from index to index + 3, e.g. position 1 reads
                // genres 4 to 7.
                int index = position * 4;
                holder.btn1.setText(groupList.get(index).genre_name);
                holder.btn1_Gid = groupList.get(index).genre_id;
                holder.btn2.setText(groupList.get(index + 1).genre_name);
                holder.btn2_Gid = groupList.get(index + 1).genre_id;
                holder.btn3.setText(groupList.get(index + 2).genre_name);
                holder.btn3_Gid = groupList.get(index + 2).genre_id;
                holder.btn4.setText(groupList.get(index + 3).genre_name);
                holder.btn4_Gid = groupList.get(index + 3).genre_id;
            }
        }
        ExpandableListView listView = (ExpandableListView) parent;
        ParentsViewHolder pHolder = (ParentsViewHolder) listView.getTag();
        // Only the row recorded in selected_row that has a tapped button keeps its arrow,
        // selection and expansion; every other row redrawn here has its arrows and selection
        // cleared and is collapsed.
        if (holder.WhatClickedButton != 0 && position == pHolder.selected_row) {
            holder.SelectOneView(holder.WhatClickedButton);
            holder.setSelected(holder.WhatClickedButton);
            // The group is expanded again here so a redrawn selected row stays open.
            listView.expandGroup(position);
        } else {
            holder.HideAllArrowButton();
            listView.collapseGroup(position);
        }
        return view;
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
        super.onGroupExpanded(groupPosition);
    }

    @Override
    public boolean hasStableIds() {
        // Group and child ids are their positions, as returned by getGroupId and getChildId.
        return true;
    }

    @Override
    public boolean isChildSelectable(int arg0, int arg1) {
        return true;
    }

    /**
     * Holds one row's four buttons, their arrow images and genre ids, plus the row's position, its
     * list and which button (1 to 4, or 0 for none) was last tapped. Its view-changing methods
     * post their work through runOnUiThread, which runs it at once when already called on the UI
     * thread.
     */
    private class GroupViewHolder {
        public Button btn1;
        public Button btn2;
        public Button btn3;
        public Button btn4;
        public ImageView btn1arrow;
        public ImageView btn2arrow;
        public ImageView btn3arrow;
        public ImageView btn4arrow;
        public int position;
        public int clickedPosition = -1;
        public ExpandableListView mExpandableListView;
        public String btn1_Gid;
        public String btn2_Gid;
        public String btn3_Gid;
        public String btn4_Gid;
        private Context context;
        public GridView childGridView;
        public int WhatClickedButton = 0;

        public GroupViewHolder(Context context) {
            this.context = context;
        }

        /**
         * Hides every arrow and clears the selected state of every button.
         */
        public synchronized void HideAllArrowButton() {
            ((Activity) this.context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    btn1arrow.setVisibility(View.INVISIBLE);
                    btn2arrow.setVisibility(View.INVISIBLE);
                    btn3arrow.setVisibility(View.INVISIBLE);
                    btn4arrow.setVisibility(View.INVISIBLE);

                    btn1.setSelected(false);
                    btn2.setSelected(false);
                    btn3.setSelected(false);
                    btn4.setSelected(false);
                }
            });
        }

        /**
         * Shows the arrow under the given button and hides the other three; a number outside 1 to
         * 4 leaves the arrows unchanged.
         */
        public synchronized void SelectOneView(final int buttonNumber) {
            ((Activity) this.context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    switch (buttonNumber) {
                        case 1:
                            btn1arrow.setVisibility(View.VISIBLE);
                            btn2arrow.setVisibility(View.INVISIBLE);
                            btn3arrow.setVisibility(View.INVISIBLE);
                            btn4arrow.setVisibility(View.INVISIBLE);
                            break;
                        case 2:
                            btn1arrow.setVisibility(View.INVISIBLE);
                            btn2arrow.setVisibility(View.VISIBLE);
                            btn3arrow.setVisibility(View.INVISIBLE);
                            btn4arrow.setVisibility(View.INVISIBLE);
                            break;
                        case 3:
                            btn1arrow.setVisibility(View.INVISIBLE);
                            btn2arrow.setVisibility(View.INVISIBLE);
                            btn3arrow.setVisibility(View.VISIBLE);
                            btn4arrow.setVisibility(View.INVISIBLE);
                            break;
                        case 4:
                            btn1arrow.setVisibility(View.INVISIBLE);
                            btn2arrow.setVisibility(View.INVISIBLE);
                            btn3arrow.setVisibility(View.INVISIBLE);
                            btn4arrow.setVisibility(View.VISIBLE);
                            break;
                    }
                }
            });
        }

        /**
         * Marks only the given button as selected; any number outside 1 to 4 deselects all four.
         */
        public synchronized void setSelected(final int buttonNumber) {
            ((Activity) this.context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    switch (buttonNumber) {
                        case 1:
                            btn1.setSelected(true);
                            btn2.setSelected(false);
                            btn3.setSelected(false);
                            btn4.setSelected(false);
                            break;
                        case 2:
                            btn1.setSelected(false);
                            btn2.setSelected(true);
                            btn3.setSelected(false);
                            btn4.setSelected(false);
                            break;
                        case 3:
                            btn1.setSelected(false);
                            btn2.setSelected(false);
                            btn3.setSelected(true);
                            btn4.setSelected(false);
                            break;
                        case 4:
                            btn1.setSelected(false);
                            btn2.setSelected(false);
                            btn3.setSelected(false);
                            btn4.setSelected(true);
                            break;
                        default:
                            btn1.setSelected(false);
                            btn2.setSelected(false);
                            btn3.setSelected(false);
                            btn4.setSelected(false);
                            break;
                    }
                }
            });
        }
    }

    /**
     * Selection state shared by all rows through the list's tag: selected_row is the last tapped
     * row, -1 before any tap, and parentHolder maps an inflation position to its holder.
     */
    private class ParentsViewHolder {
        public int selected_row = -1;
        public HashMap<Integer, GroupViewHolder> parentHolder;
    }

    /**
     * Keeps the child view's grid so a recycled child view can reach its Adapter.
     */
    private class ChildViewHolder {
        public GridView childGridView;
        private Context context;

        public ChildViewHolder(Context context) {
            this.context = context;
        }
    }

    /**
     * Converts density-independent pixels to pixels with the display density and truncates, e.g.
     * 6dp at density 2.0 gives 12 pixels and at 2.625 gives 15.
     */
    public int dipToPixels(Context context, float fDip) {

        return (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, fDip, context.getResources().getDisplayMetrics());
    }

    /**
     * Fetches the channels of one genre. With rcode 0 the shared list is replaced by the entries
     * of data.data_list and the grid row count is recomputed; the adapter is notified after any
     * response that parses as JSON, so a non-zero rcode redraws with the list the tap cleared.
     */
    private void GetTVGenreInfo(final String genre_id) {

        String url = app.serverURL() + "get_channel_list.php";
        StringRequest strReq = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                MLog.i("lee", response);
                try {
                    JSONObject jo = new JSONObject(response);

                    int rcode = Integer.parseInt(jo.getString("rcode"));
                    if(rcode ==0){
                        // A JSONException in the loop leaves the entries read before it in the
                        // list without updating the counts or notifying.
                        genreGroupList.clear();
                        JSONObject data_json = jo.getJSONObject("data");
                        JSONArray jsonArray = data_json.getJSONArray("data_list");
                        int length = jsonArray.length();
                        for (int i = 0; i < length; i++) {
                            JSONObject json = jsonArray.getJSONObject(i);
                            String channel_id = json.getString("channel_id");
                            String channel_name = json.getString("channel_name");
                            String broadcasting_freq = json.getString("broadcasting_freq");
                            String hd = json.getString("hd");

                            GenreDetail item = new GenreDetail();
                            item.channel_id = channel_id;
                            item.channel_name = channel_name;
                            item.broadcasting_freq = broadcasting_freq;
                            item.hd = hd;
                            genreGroupList.add(item);
                        }
                        ggListCount = genreGroupList.size();
                        // Rows are five cells wide, rounded up: 10 channels give 2 rows and 12
                        // give 12 / 5 + 1 = 3. An empty list gives 0, which getChildView treats
                        // the same as no list yet.
                        if (ggListCount % 5 == 0) stopggListCount = ggListCount / 5;
                        else stopggListCount = ggListCount / 5 + 1;
                    }
                    notifyDataSetChanged();
                } catch (JSONException e) {
                    MLog.i("HONG", e.toString());
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // A network error is only logged, so the grid stays empty from the tap.
                MLog.d("Error: " + error.getMessage());

            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Params are sent encrypted in a single "p" field
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
                // The date is today's in yyyyMMdd form, and mode is always 0.
                String p = String.format("uid=%s&sid=%s&genre_id=%s&date=%s&mode=0", mUID, mSID, genre_id, sdf.format(new Date()));
                MLog.i("param=", p);
                Map<String, String> params = new HashMap<>();
                params.put("p", Utils.encrypt(p, app.encryptKey()));
                return params;
            }
        };
        // The request is queued with the script name as its tag.
        app.addToRequestQueue(strReq, "get_channel_list.php");
    }
}
