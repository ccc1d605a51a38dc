/*
 * Takes the user's ID or email address, validates it, and passes it to
 * FindPWActivity.checkUserAuth, which adds a domain when needed.
 */
package com.teltevex.necon.find;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.teltevex.necon.R;
import com.teltevex.necon.join.Join_Activity;
import com.teltevex.necon.util.Utils;

public class FindPWStep1Fragment extends Fragment
{
    private EditText etID;
    private Button btnNext;

    public FindPWStep1Fragment() {

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.find_pw_step1_fragment, container, false);

        etID = view.findViewById(R.id.et_id);

        btnNext = view.findViewById(R.id.btn_next);
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is sent unless availableCheck passes.
                if(availableCheck()) {
                    ((FindPWActivity) getActivity()).checkUserAuth(etID.getText().toString());
                }
            }
        });

        return view;
    }

    // 입력 ID 체크
    private boolean availableCheck()
    {
        // Rules in order: empty asks for an email, fewer than 5 characters shows the length
        // message, and otherwise the ID passes if Utils.checkID, checkID1 or checkEmail accepts
        // it. For example, "abcd" fails on length before any format check runs.
        String ID = etID.getText().toString();
        String[] array = ID.split("\\@");

        // ID 이메일 체크
        if (TextUtils.isEmpty(etID.getText().toString())) {
            ((FindPWActivity) getActivity()).showMessageDlg(getString(R.string.alert), getString(R.string.input_email_address));
            return false;
        }
        else {
            // Length counts the raw text's UTF-16 chars, spaces included.
            if(ID.length() < 5) {
                ((Join_Activity) getActivity()).showMessageDlg(getString(R.string.alert), getString(R.string.input_id_5_over));
                return false;
            }
            else if(!Utils.checkID(ID) && !Utils.checkID1(ID) && !Utils.checkEmail(ID)) {
                ((Join_Activity) getActivity()).showMessageDlg(getString(R.string.alert), getString(R.string.id_with_spaces_or_special_characters_are_not_allowed));
                return false;
            }
            else {
                return true;
            }
        }
    }
}
