/*
 * Collects a name and phone number, validates them, and passes them to FindIDActivity.findID when
 * Next is pressed; the casts require the host to be a FindIDActivity.
 */
package com.teltevex.necon.find;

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
import com.teltevex.necon.util.Utils;

public class FindIDStep1Fragment extends Fragment
{
    private EditText etName;
    private EditText etPhone;
    private Button btnNext;

    public FindIDStep1Fragment() {

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.find_id_step1_fragment, container, false);

        etName = view.findViewById(R.id.et_name);

        etPhone = view.findViewById(R.id.et_phone);
        // Inserts dashes while typing; findID strips them again before sending.
        etPhone.addTextChangedListener(new PhoneNumberFormattingTextWatcher());

        btnNext = view.findViewById(R.id.btn_next);
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is sent unless every check passes.
                if(availableCheck()) {
                    ((FindIDActivity) getActivity()).findID(etName.getText().toString(), etPhone.getText().toString());
                }
            }
        });

        return view;
    }

    // 입력 정보 체크
    private boolean availableCheck()
    {
        if (TextUtils.isEmpty(etName.getText().toString())) {
            ((FindIDActivity) getActivity()).showMessageDlg(getString(R.string.alert), getString(R.string.input_name));
            return false;
        }

        if (TextUtils.isEmpty(etPhone.getText().toString())) {
            ((FindIDActivity) getActivity()).showMessageDlg(getString(R.string.alert), getString(R.string.input_phone));
            return false;
        }

        if(!Utils.checkCellPhone(etPhone.getText().toString())) {
            ((FindIDActivity) getActivity()).showMessageDlg(getString(R.string.alert), getString(R.string.input_phone_complete));
            return false;
        }

        return true;
    }
}
