/*
 * Shows the two identity-verification choices for a phone-number change and hands the chosen one
 * to SettingAccountNumberActivity.startAuthWebview.
 */
package com.teltevex.necon.setting;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.teltevex.necon.R;

public class SettingAccountNumberStep1Fragment extends Fragment implements View.OnClickListener {

    private RelativeLayout rbtnIpinAuth, rbtnPhoneAuth;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.setting_account_number_step1_fragment,container,false);

        rbtnIpinAuth = (RelativeLayout)view.findViewById(R.id.rbtn_ipin_auth);
        rbtnPhoneAuth = (RelativeLayout)view.findViewById(R.id.rbtn_phone_auth);

        rbtnIpinAuth.setOnClickListener(this);
        rbtnPhoneAuth.setOnClickListener(this);

        return view;
    }

    // 2: 아이핀 인증, 1: 휴대폰 인증
    @Override
    public void onClick(View v) {
        // The codes passed here, 2 for IPIN and 1 for phone, are the same values that
        // SettingAccountNumberActivity.onActivityResult switches on. The cast assumes this
        // fragment is hosted by that activity.
        if(rbtnIpinAuth == v)
            ((SettingAccountNumberActivity) getActivity()).startAuthWebview(2);
        else if (rbtnPhoneAuth == v)
            ((SettingAccountNumberActivity) getActivity()).startAuthWebview(1);
    }
}
