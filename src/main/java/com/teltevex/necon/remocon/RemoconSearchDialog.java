/*
 * Runs a two-stage pick in one list. The first answer lists brands; a tap stores mBrand and
 * reloads the list with that brand's models, and a tap on a model fetches its buttons and hands
 * them back. mItems always holds the array behind the rows now shown, so a row's position indexes
 * it directly, and mBrand being null marks the brand stage. Results reach the caller through the
 * target fragment's onActivityResult, so a target must be set before the dialog is shown.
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
import com.teltevex.necon.util.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Finds a remote of one device type in the catalogue: its brands (get_brand.php), the brand's
 * models (search_remocon.php), then the model's buttons (get_button.php) go back to the target
 * fragment. A type with no remote in the catalogue offers sensor pairing instead.
 */
public class RemoconSearchDialog extends DialogFragment {
	/**
	 * The device type id, sent as did to both catalogue searches and returned as rdid.
	 */
	private int mDid;
	/**
	 * mTitle is the dialog's heading and is returned as the new remote's rname. mBrand stays null
	 * until a brand is tapped, which switches the list's taps from brands to models.
	 */
	private String mTitle, mBrand;
	private ListView mList;
	/**
	 * Replaced by each request's answer; taps index into it by row position.
	 */
	private JSONArray mItems;

	public static RemoconSearchDialog newInstance(int did, String title) {
		RemoconSearchDialog dialog = new RemoconSearchDialog();
		Bundle args = new Bundle();
		args.putInt("DID", did);
		args.putString("TITLE", title);
		dialog.setArguments(args);
		return dialog;
	}

	private ApplicationClass app() {
		return ApplicationClass.getInstance();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mDid = getArguments().getInt("DID");
		mTitle = getArguments().getString("TITLE");
		View view = inflater.inflate(R.layout.dialog_remocon_search, container, false);
		((TextView) view.findViewById(R.id.remocon_search_title)).setText(mTitle);
		mList = (ListView) view.findViewById(R.id.remocon_search_list);
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				JSONObject item = mItems.optJSONObject(position);
				if (mBrand == null) {
					mBrand = item.optString("brand");
					// The brand is text taken from the server's answer, so it is URL-encoded
					// before going into the form body; did is an int and needs no encoding.
					request("search_remocon.php", "did=" + mDid + "&brand=" + Utils.setURLEncod(mBrand), "name");
				} else {
					getButtons(item);
				}
			}
		});
		final View pairing = view.findViewById(R.id.remocon_search_pairing);
		pairing.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Returns only the pairing extra, without any of the remote extras that getButtons
				// sets.
				finish(new Intent().putExtra("pairing", "sensor_pairing_yes"));
			}
		});
		// This starts the brand stage. The last argument names the key of each item that becomes
		// the row label.
		request("get_brand.php", "did=" + mDid, "brand");
		return view;
	}

	/**
	 * Lists the answer's items by the given field.
	 */
	private void request(String endpoint, String param, final String field) {
		app().post(endpoint, param, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					// mItems is replaced before the new adapter is set, so row positions match the
					// new array.
					mItems = new JSONObject(response).getJSONArray("data");
					ArrayList<String> names = new ArrayList<String>();
					for (int i = 0; i < mItems.length(); i++)
						names.add(mItems.getJSONObject(i).getString(field));
					mList.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, names));
					// An empty brand or model list reveals the pairing choice. A non-empty list
					// leaves that choice as the layout set it.
					if (names.isEmpty())
						getView().findViewById(R.id.remocon_search_pairing).setVisibility(View.VISIBLE);
				} catch (JSONException e) {
					// A missing data array or label key sets no new adapter and shows only a
					// generic error toast.
					app().showToast(getActivity(), R.string.error_has_occurred_desc);
				}
			}
		}, mError);
	}

	private void getButtons(final JSONObject model) {
		// The model's rid is the catalogue key for its buttons. It is also returned as original,
		// and model_rid is returned separately.
		app().post("get_button.php", "rid=" + model.optString("rid"), new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONArray buttons = new JSONObject(response).getJSONArray("data");
					ArrayList<String> tags = new ArrayList<String>(), codes = new ArrayList<String>();
					// tags and codes stay index-aligned, with one entry per catalogue button.
					for (int i = 0; i < buttons.length(); i++) {
						tags.add(buttons.getJSONObject(i).getString("btn_tag"));
						codes.add(buttons.getJSONObject(i).getString("ir_code"));
					}
					// An empty pairing extra marks an ordinary remote pick. rname is the device
					// type title, not the model's name.
					finish(new Intent().putExtra("pairing", "").putExtra("rbrand", mBrand).putExtra("model_rid", model.optString("model_rid"))
							.putExtra("rname", mTitle).putExtra("rdid", mDid).putExtra("original", model.optString("rid"))
							.putStringArrayListExtra("tag", tags).putStringArrayListExtra("data", codes));
				} catch (JSONException e) {
					app().showToast(getActivity(), R.string.error_has_occurred_desc);
				}
			}
		}, mError);
	}

	private Response.ErrorListener mError = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			// Network failures only show a toast; the dialog stays open at its current stage.
			app().showToast(getActivity(), R.string.failed_to_connect_to_server);
		}
	};

	/**
	 * Delivers RESULT_OK straight to the target fragment and then closes the dialog.
	 * getTargetFragment must not be null here.
	 */
	private void finish(Intent result) {
		getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, result);
		dismiss();
	}
}
