/*
 * Lists the station's cameras in a fragment. onResume fetches them with get_ipcam.php, and two
 * parallel lists hold each camera's JSON and its name at the same index for the adapter. Rename
 * and delete post their change and pass the reload listener as the response handler, so every
 * answered change is followed by a fresh fetch that rebuilds both lists.
 */
package com.teltevex.necon.ipcam;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.android.volley.Response;
import com.teltevex.necon.AbstractFragment;
import com.teltevex.necon.R;
import com.teltevex.necon.util.MLog;
import com.teltevex.necon.util.Utils;
import com.teltevex.necon.views.MDialogEditText;
import com.teltevex.necon.views.MDialogList;
import com.teltevex.necon.views.MDialogListAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

/**
 * The station's IP cameras: a tap opens the live view, a long press renames or deletes one.
 */
public class IPCamList extends AbstractFragment {
	/**
	 * Kept in step with mNames by index, because the click handlers look up the camera by the
	 * row's position.
	 */
	private final ArrayList<JSONObject> mCams = new ArrayList<JSONObject>();
	private final ArrayList<String> mNames = new ArrayList<String>();
	private ListView mList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.ipcam_list, container, false);
		mList = (ListView) v.findViewById(R.id.ipcam_list);
		// The adapter wraps mNames itself, so clearing and refilling that list and then calling
		// notifyDataSetChanged updates the rows.
		mList.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.dialog_common_list_item, R.id.dialog_common_list_item_text, mNames));
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The whole camera JSON is passed as a string, and the live view parses it back.
				startActivity(new Intent(getActivity(), IPCamActivity.class).putExtra("IPCAM", mCams.get(position).toString()));
			}
		});
		mList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				edit(mCams.get(position).optString("cam_id"), mNames.get(position));
				return true;
			}
		});
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Calls the reload listener directly with a null response, which it ignores, to fetch the
		// list each time the fragment comes back.
		reload.onResponse(null);
	}

	private void edit(final String camId, final String name) {
		final MDialogList dialog = new MDialogList(getActivity());
		dialog.setTitle(name).setAdapter(new MDialogListAdapter(getActivity(), new ArrayList<String>(Arrays.asList(getString(R.string.rename),
				getString(R.string.delete))))).setMSelectedListener(new MDialogList.IMDialogListListener() {
					@Override
					public void onSelectedItem(View view, int position, String item) {
						dialog.dismiss();
						// Position 0 is rename and 1 is delete, in the order the adapter was
						// built.
						if (position == 1) {
							post("del_ipcam.php", String.format(Locale.US, "uid=%s&sid=%s&cam_id=%s", mUID, mSID, camId), reload);
							return;
						}
						new MDialogEditText(getActivity()).setTitle(getString(R.string.rename)).setText(name)
								.setOnClickOk(new MDialogEditText.IMDialogEditTextListener() {
									@Override
									public void onClickOk(String newName) {
										// The new name is URL-encoded before it goes into the form
										// body, while the ids go in as they are.
										post("change_ipcam_name.php", String.format(Locale.US, "uid=%s&sid=%s&cam_id=%s&name=%s", mUID, mSID, camId,
												Utils.setURLEncod(newName)), reload);
									}
								}).show();
					}
				}).show();
	}

	private final Response.Listener<String> reload = new Response.Listener<String>() {
		@Override
		public void onResponse(String ignored) {
			post("get_ipcam.php", String.format(Locale.US, "uid=%s&sid=%s", mUID, mSID), new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					// Both lists are cleared first, so a failed parse shows an empty list rather
					// than a stale one, and an error partway through keeps the cameras read before
					// it.
					mCams.clear();
					mNames.clear();
					try {
						JSONArray cams = new JSONObject(response).getJSONArray("data");
						for (int i = 0; i < cams.length(); i++) {
							mCams.add(cams.getJSONObject(i));
							mNames.add(cams.getJSONObject(i).getString("name"));
						}
					} catch (Exception e) {
						MLog.e(e);
					}
					((ArrayAdapter<?>) mList.getAdapter()).notifyDataSetChanged();
				}
			});
		}
	};
}
