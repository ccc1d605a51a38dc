/*
 * Lists the station's DVRs from the backend and lets the user add, change or delete one; each
 * change is a post whose answer starts a fresh fetch. mDvrs and mNames stay in step, so row i of
 * the list is JSON object i, and the adapter reads mNames directly. onResume and every change go
 * through reload, which posts get_dvr.php and rebuilds both lists.
 */
package com.teltevex.necon.dvr;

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
import com.teltevex.necon.views.MDialog;
import com.teltevex.necon.views.MDialogDVRSettingYESNO;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The station's DVRs: add one, change one by a tap, delete one by a long press.
 */
public class DVRList extends AbstractFragment {
	private final ArrayList<JSONObject> mDvrs = new ArrayList<JSONObject>();
	private final ArrayList<String> mNames = new ArrayList<String>();
	private ListView mList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.dvr_list, container, false);
		mList = (ListView) v.findViewById(R.id.dvr_list);
		// The adapter wraps mNames itself, so later changes to that list appear after
		// notifyDataSetChanged.
		mList.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.dialog_common_list_item, R.id.dialog_common_list_item_text, mNames));
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				edit(mDvrs.get(position));
			}
		});
		mList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// The id is read now, so the delete targets the DVR that was long-pressed even if
				// the lists reload before OK is pressed.
				final String dvrId = mDvrs.get(position).optString("dvr_id");
				new MDialog(getActivity()).setTitle(getString(R.string.delete)).setDescription(mNames.get(position))
						.setOnClickOk(new MDialog.IMDialogListener() {
							@Override
							public void onClickOk() {
								post("del_dvr.php", String.format(Locale.US, "uid=%s&sid=%s&dvr_id=%s", mUID, mSID, dvrId), reload);
							}
						}).show();
				// Returning true consumes the long press, so no tap follows it.
				return true;
			}
		});
		v.findViewById(R.id.dvr_add).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				edit(null);
			}
		});
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		// reload ignores its argument, so passing null just starts a fetch.
		reload.onResponse(null);
	}

	/**
	 * Asks for a DVR's name, address, port and login: a new one when dvr is null.
	 */
	private void edit(JSONObject dvr) {
		// A new DVR opens the dialog with type 0; a stored DVR opens it with its own type.
		final MDialogDVRSettingYESNO dialog = new MDialogDVRSettingYESNO(getActivity(), dvr == null ? 0 : dvr.optInt("type"));
		if (dvr != null)
			dialog.setDvrID(dvr.optString("dvr_id")).setName(dvr.optString("name")).setAddress(dvr.optString("address")).setPort(dvr.optString("port"))
					.setUser(dvr.optString("user")).setPassword(dvr.optString("password"));
		dialog.setTitle(getString(R.string.dvr)).setOnClickOK(new MDialogDVRSettingYESNO.IMDialogDVRSettingYESNOListener() {
			@Override
			public void onClickOk(String dvrID, String name, String address, String port, String user, String password) {
				// When name, address or port is empty, the dialog stays open and nothing is sent.
				if (name.isEmpty() || address.isEmpty() || port.isEmpty())
					return;
				dialog.dismiss();
				// Name, user and password are URL-encoded; address and port go in as typed.
				String param = String.format(Locale.US, "uid=%s&sid=%s&name=%s&address=%s&port=%s&user=%s&pwd=%s", mUID, mSID, Utils.setURLEncod(name),
						address, port, Utils.setURLEncod(user), Utils.setURLEncod(password));
				// An empty dvrID means a new DVR; a stored one is changed under its id by
				// appending, for example, "&dvr_id=7".
				if (dvrID.isEmpty())
					post("set_dvr.php", param, reload);
				else
					post("change_dvr_info.php", param + "&dvr_id=" + dvrID, reload);
			}

			@Override
			public void onClickCancel() {
			}
		}).show();
	}

	/**
	 * Serves as the answer listener of every change, so the list refreshes after the server
	 * replies; the reply to the change itself is not read.
	 */
	private final Response.Listener<String> reload = new Response.Listener<String>() {
		@Override
		public void onResponse(String ignored) {
			post("get_dvr.php", String.format(Locale.US, "uid=%s&sid=%s", mUID, mSID), new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					// Both lists are cleared before parsing, so a reply that cannot be parsed
					// leaves the list empty, apart from any rows read before the error.
					mDvrs.clear();
					mNames.clear();
					try {
						JSONArray dvrs = new JSONObject(response).getJSONArray("data");
						for (int i = 0; i < dvrs.length(); i++) {
							mDvrs.add(dvrs.getJSONObject(i));
							mNames.add(dvrs.getJSONObject(i).getString("name") + "  " + dvrs.getJSONObject(i).getString("address"));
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
