/*
 * Collects the new phone number for the second step of the change, checks it, and passes it
 * without dashes to SettingAccountNumberActivity.changePhoneNumber. When getAuthType reports phone
 * verification, the field is filled with the verified number and locked; otherwise the user types
 * the number.
 */
package com.teltevex.necon.setting;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.teltevex.necon.R;
import com.teltevex.necon.join.Join_Activity;
import com.teltevex.necon.util.Utils;

import me.grantland.widget.AutofitTextView;

public class SettingAccountNumberStep2Fragment extends Fragment {

    private Button btnComplete;
    private EditText etPhone;
    private AutofitTextView tvPhoneChangeDesc1;
    private AutofitTextView tvPhoneChangeDesc2;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.setting_account_number_step2_fragment,container,false);

        btnComplete = (Button)view.findViewById(R.id.btn_complete);
        tvPhoneChangeDesc1 = (AutofitTextView) view.findViewById(R.id.tv_phone_change_desc_1);
        tvPhoneChangeDesc2 = (AutofitTextView) view.findViewById(R.id.tv_phone_change_desc_2);
        etPhone = (EditText)view.findViewById(R.id.et_phone);

        // The watcher inserts dashes as the user types, which is why the click handler strips them
        // before sending.
        etPhone.addTextChangedListener(new PhoneNumberFormattingTextWatcher());

        btnComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends only after availableCheck passes; 010-1234-5678, for example, is sent as
                // 01012345678.
                if(availableCheck())
                    ((SettingAccountNumberActivity)getActivity()).changePhoneNumber(etPhone.getText().toString().replace("-", ""));
            }
        });

        // 휴대폰 인증(1)인 경우 인증된 번호를 그대로 사용
        if (1 == ((SettingAccountNumberActivity)getActivity()).getAuthType()) {
            // Hides the first description line when verification has already fixed the number.
            tvPhoneChangeDesc1.setVisibility(View.GONE);

            String phoneNumber = ((SettingAccountNumberActivity) getActivity()).getPhoneNumber();
            etPhone.setText(phoneNumber);
            // Disabled so the verified number cannot be edited before it is sent.
            etPhone.setEnabled(false);
        }

        return view;
    }

    private boolean availableCheck() {
        // Checks the text as displayed, dashes included. An empty field, or a number
        // Utils.checkCellPhone rejects, shows a notice and blocks sending.
        if (TextUtils.isEmpty(etPhone.getText().toString())) {
            ((Join_Activity) getActivity()).showMessageDlg("알림", "휴대폰 번호를 입력하세요.");
            return false;
        } else if (!Utils.checkCellPhone(etPhone.getText().toString())) {
            ((Join_Activity) getActivity()).showMessageDlg("알림", "정확한 휴대폰 번호를 입력하세요.");
            return false;
        }

        return true;
    }
}
