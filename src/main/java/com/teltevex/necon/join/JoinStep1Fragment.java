/*
 * First sign-up step: tapping one of two rows stores a user type on the hosting Join_Activity (1
 * for the normal row, 2 for the other) and then asks the host to advance. The host is cast
 * directly to Join_Activity, so this fragment works only inside that activity, and the stored type
 * later decides what step three shows.
 */
package com.teltevex.necon.join;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.teltevex.necon.R;

public class JoinStep1Fragment extends Fragment implements View.OnClickListener {
    private RelativeLayout rbtnNormalUser;
    private RelativeLayout rbtnAdultUser;

    public JoinStep1Fragment() {
        // Required empty public constructor
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.join_step1_fragment, container, false);
        rbtnNormalUser = view.findViewById(R.id.rbtn_normal_user);
        rbtnAdultUser = view.findViewById(R.id.rbtn_adult_user);

        rbtnNormalUser.setOnClickListener(this);
        rbtnAdultUser.setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View view) {
        // Compares by identity against the two stored rows; clicks from any other view do nothing.
        if (rbtnNormalUser == view) {
            ((Join_Activity) getActivity()).setUserType(1);
            ((Join_Activity) getActivity()).nextFragment();
        } else if (rbtnAdultUser == view) {
            ((Join_Activity) getActivity()).setUserType(2);
            ((Join_Activity) getActivity()).nextFragment();
        }
    }
}
