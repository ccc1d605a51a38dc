package com.teltevex.necon;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.teltevex.necon.util.MLog;


/**
 * Base of the drawer's and the wizards' fragments: the app class and the signed-in user's ids.
 */
public abstract class AbstractFragment extends Fragment {
	protected String mUID;
	protected String mSID;
	protected String mModel;

	public ApplicationClass app() {
		return ApplicationClass.getInstance();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		mUID = app().prefs().get("uid");
		mSID = app().prefs().get("latest_necon_sid");
		mModel = app().prefs().get("latest_necon_model");
	}

	/**
	 * Posts the query to the backend endpoint as the one encrypted field `p`, tagged with the
	 * endpoint's name.
	 */
	protected void post(String endpoint, String param, Response.Listener<String> listener) {
		app().post(endpoint, param, listener, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				MLog.d("Error: " + error.getMessage());
			}
		});
	}


	/**
	 * Shows the fragment's data again; subclasses redraw from here.
	 */
	public void referesh() {
	}
}
