/*
 * Shows the found ID and, unless the member is an email member, a panel offering two verification
 * routes. While attached it is FindIDActivity's FragmentDataListener. When a repeat lookup
 * succeeds after verification, setAuthComplete refreshes the shown ID and hides the panel.
 */
package com.teltevex.necon.find;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltevex.necon.R;
import com.teltevex.necon.join.Join_Activity;

public class FindIDStep2Fragment extends Fragment implements Join_Activity.FragmentDataListener
{
    /**
     * Panel that holds both verification buttons; it is hidden for email members and once
     * verification completes.
     */
    private RelativeLayout layoutAuth;
    private RelativeLayout rbtnIpinAuth;
    private RelativeLayout rbtnPhoneAuth;

    private TextView tvID;

    private Button btnGoLogin;

    public FindIDStep2Fragment() {

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.find_id_step2_fragment, container, false);

        layoutAuth = view.findViewById(R.id.layout_auth);

        tvID = view.findViewById(R.id.tv_id);
        // Removes the fixed domain suffix so addresses in that domain appear as bare IDs, while
        // other addresses show in full; IDAndEmail is already set because findID succeeded before
        // step 2 was shown.
        tvID.setText(((FindIDActivity) getActivity()).getIDAndEmail().replace("@necon.com", ""));

        // The user type comes from is_user_code in findID; only USER_TYPE_EMAIL hides the panel.
        if(FindIDActivity.USER_TYPE_EMAIL == ((FindIDActivity) getActivity()).getUserType()) {
            layoutAuth.setVisibility(View.GONE);
        }
        else {
            layoutAuth.setVisibility(View.VISIBLE);

            rbtnIpinAuth = view.findViewById(R.id.rbtn_ipin_auth);
            // The numbers passed to startAuthWebview, 2 here and 1 below, are the request codes
            // FindIDActivity.onActivityResult switches on.
            rbtnIpinAuth.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    ((FindIDActivity)getActivity()).startAuthWebview(2);
                }
            });

            rbtnPhoneAuth = view.findViewById(R.id.rbtn_phone_auth);
            rbtnPhoneAuth.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    ((FindIDActivity)getActivity()).startAuthWebview(1);
                }
            });
        }

        btnGoLogin = view.findViewById(R.id.btn_go_login);
        btnGoLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes the find-ID activity without returning any data.
                getActivity().finish();
            }
        });

        return view;
    }

    /**
     * Registering here and clearing in onDetach means the activity holds this listener only while
     * the fragment is attached.
     */
    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        ((FindIDActivity) getActivity()).SetFragmentDataListener(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        ((FindIDActivity) getActivity()).SetFragmentDataListener(null);
    }

    @Override
    public void setAuthComplete() {
        tvID.setText(((FindIDActivity) getActivity()).getIDAndEmail().replace("@necon.com", ""));
        layoutAuth.setVisibility(View.GONE);
    }
}
