/*
 * Fills a grid with channel cells for one genre, each showing a frequency, a name and an HD
 * marker, and sends a channel-set request to the server when a cell is tapped. The list it draws
 * is the same ArrayList instance that BaseExpandableAdapter clears and refills from its channel
 * response, so that adapter calls notifyDataSetChanged here after changing it. Observers are held
 * in a private DataSetObservable, so only observers registered through this class hear its change
 * notices. A tap reads the frequency from the cell's tag, builds an encrypted POST and queues it
 * on the application's request queue.
 */
package com.teltevex.necon.lockspeech;

import android.app.Activity;
import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.teltevex.necon.ApplicationClass;
import com.teltevex.necon.R;
import com.teltevex.necon.util.MLog;
import com.teltevex.necon.util.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Adapter extends BaseAdapter {
    private ArrayList<BaseExpandableAdapter.GenreDetail> genreGroupList;
    private DataSetObservable mDataSetObservable = new DataSetObservable();
    private float height;
    private Context context;
    private ApplicationClass app;
    private String mUID;
    private String mLockSelectedSID;

    public Adapter(Context context, ArrayList<BaseExpandableAdapter.GenreDetail> genreGroupList) {
        this.context = context;
        this.genreGroupList = genreGroupList;

        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) this.context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Cell height is a fifth of the screen width less 10 pixels, e.g. a 1080-pixel-wide screen
        // gives (1080 - 10) / 5 = 214 pixels per cell.
        height = (metrics.widthPixels - 10f) / 5f;

        app = (ApplicationClass) this.context.getApplicationContext();

        // The user id and the selected sid are read once here, so a later change to these
        // preferences is not seen by requests from this adapter instance.
        mUID = app.prefs().get("uid");
        mLockSelectedSID = app.prefs().get("necon_lock_selected_sid");
    }

    public int getCount() {
        return genreGroupList.size();
    }

    public Object getItem(int position) {
        return genreGroupList.get(position);
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflating with a null root drops the layout's own root parameters, so the cell
            // height is set explicitly on the next line.
            convertView = LayoutInflater.from(context).inflate(R.layout.list_child_item_row, null);
            convertView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    (int) height));
            // The listener is added only at inflation but reads the tag at click time, so a
            // recycled cell sends whatever frequency getView last stored on it.
            convertView.findViewById(R.id.box).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SendID((String) v.getTag());
                }
            });
        }

        ImageView hd_img = (ImageView) convertView.findViewById(R.id.hd_tag);
        TextView num_text = (TextView) convertView.findViewById(R.id.channel_num);
        TextView chname_text = (TextView) convertView.findViewById(R.id.channel_name);
        convertView.findViewById(R.id.box).setTag(genreGroupList.get(position).broadcasting_freq);

        num_text.setText(genreGroupList.get(position).broadcasting_freq);
        chname_text.setText(genreGroupList.get(position).channel_name);

        // Only the exact value "Y" shows the HD marker; any other value hides it, which also
        // resets a recycled cell that showed it before.
        if (genreGroupList.get(position).hd.equals("Y")) hd_img.setVisibility(View.VISIBLE);
        else hd_img.setVisibility(View.GONE);
        return convertView;
    }

    /**
     * These override BaseAdapter's observer handling so registration, removal and
     * notifyDataSetChanged all go through mDataSetObservable.
     */
    public void registerDataSetObserver(DataSetObserver observer) {
        mDataSetObservable.registerObserver(observer);
    }

    public void unregisterDataSetObserver(DataSetObserver observer) {
        mDataSetObservable.unregisterObserver(observer);
    }

    public void notifyDataSetChanged() {
        mDataSetObservable.notifyChanged();
    }

    /**
     * Sends the tapped channel's frequency with the stored uid and sid. A response with rcode 0
     * shows a confirmation toast, the grid is refreshed after any response that parses as JSON,
     * and a network failure shows the connection-failure toast instead.
     */
    private void SendID(final String broadcasting_freq){
        String url = app.serverURL() + "set_channel_action.php";
        StringRequest strReq = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                MLog.i("HONG", response);
                try {
                    JSONObject jo = new JSONObject(response);
                    // rcode arrives as a JSON string and is parsed to an int before the
                    // comparison.
                    int rcode = Integer.parseInt(jo.getString("rcode"));
                    if(rcode ==0) app.showToast(context,"전송완료");
                    notifyDataSetChanged();

                } catch (JSONException e) {
                    MLog.i("HONG", e.toString());
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                MLog.d("Error: " + error.getMessage());
                app.showToast(context, R.string.failed_to_connect_to_server);
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Params are sent encrypted in a single "p" field
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
                // A null preference value is formatted into this string as the text null.
                String p = String.format("uid=%s&sid=%s&broadcasting_freq=%s", mUID, mLockSelectedSID, broadcasting_freq);
                MLog.i("param=", p);
                Map<String, String> params = new HashMap<>();
                params.put("p", Utils.encrypt(p, app.encryptKey()));
                return params;
            }
        };
        // The request is queued with the script name as its tag.
        app.addToRequestQueue(strReq, "set_channel_action.php");

    }
}
