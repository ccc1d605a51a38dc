/*
 * Shows the remotes shared with the signed-in user, then fetches the chosen one's full button set
 * and returns it to the target fragment. The list request starts as soon as the view is created,
 * and mShared keeps that answer so a tapped row's position picks its share_id. The second request
 * runs behind a progress dialog; on success its buttons are packed into a one-element RemoconVO
 * list under REMOCON_LIST.
 */
package com.teltevex.necon.remocon;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.teltevex.necon.ApplicationClass;
import com.teltevex.necon.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The remotes shared with this user (get_share_remocon_list.php); the one chosen comes with its
 * buttons (get_share_remocon.php) back to the target fragment as REMOCON_LIST.
 */
public class RemoconShare extends DialogFragment {
	/**
	 * The array behind the list, indexed by row position. It is null until the first answer
	 * arrives.
	 */
	private JSONArray mShared;

	public static RemoconShare newInstance() {
		return new RemoconShare();
	}

	private ApplicationClass app() {
		return ApplicationClass.getInstance();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_remocon_search, container, false);
		((TextView) view.findViewById(R.id.remocon_search_title)).setText(R.string.share);
		// Declared final so the response listener can set its adapter later.
		final ListView list = (ListView) view.findViewById(R.id.remocon_search_list);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// optString turns a missing share_id into an empty string instead of throwing.
				getShared(mShared.optJSONObject(position).optString("share_id"));
			}
		});
		// The uid stored in preferences selects whose shares are listed.
		app().post("get_share_remocon_list.php", "uid=" + app().prefs().get("uid"), new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					mShared = new JSONObject(response).getJSONArray("data");
					ArrayList<String> names = new ArrayList<String>();
					for (int i = 0; i < mShared.length(); i++)
						names.add(mShared.getJSONObject(i).getString("rname"));
					list.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, names));
				} catch (JSONException e) {
					app().showToast(getActivity(), R.string.error_has_occurred_desc);
				}
			}
		}, mError);
		return view;
	}

	private void getShared(String shareId) {
		// Shown until the answer or an error arrives; both failure paths dismiss it.
		app().showProgressDialog(getActivity(), null, true);
		app().post("get_share_remocon.php", "uid=" + app().prefs().get("uid") + "&share_id=" + shareId, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					// data holds one shared remote: its rname, did, original_rid and an rdata
					// array of buttons.
					JSONObject shared = new JSONObject(response).getJSONObject("data");
					JSONArray buttons = shared.getJSONArray("rdata");
					ArrayList<String> tags = new ArrayList<String>(), names = new ArrayList<String>(), codes = new ArrayList<String>();
					// tags, names and codes stay index-aligned, with one entry per button.
					for (int i = 0; i < buttons.length(); i++) {
						tags.add(buttons.getJSONObject(i).getString("btn_tag"));
						names.add(buttons.getJSONObject(i).getString("btn_name"));
						codes.add(buttons.getJSONObject(i).getString("ir_code"));
					}
					ArrayList<RemoconVO> remocons = new ArrayList<RemoconVO>();
					// The result is a list even though it holds one remote.
					remocons.add(new RemoconVO(shared.getString("rname"), shared.getInt("did"), shared.getString("original_rid"), tags, names, codes));
					// RemoconVO is Serializable, so the ArrayList travels in the Intent as a
					// Serializable extra.
					getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, new Intent().putExtra("REMOCON_LIST", remocons));
					dismiss();
				} catch (JSONException e) {
					// Closes getShared's progress dialog before the toast, so the list stays
					// usable for another pick.
					app().dismissDialog();
					app().showToast(getActivity(), R.string.error_has_occurred_desc);
				}
			}
		}, mError);
	}

	private Response.ErrorListener mError = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			// Both requests use this listener, so it also closes the progress dialog that
			// getShared opened.
			app().dismissDialog();
			app().showToast(getActivity(), R.string.failed_to_connect_to_server);
		}
	};
}
