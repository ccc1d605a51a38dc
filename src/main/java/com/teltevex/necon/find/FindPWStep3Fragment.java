/*
 * Takes a new password twice, validates the pair and hands both strings to
 * FindPWActivity.changePW. Nothing is sent until availableCheck passes, and each failed check
 * shows its own alert dialog through the host activity.
 */
package com.teltevex.necon.find;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.teltevex.necon.R;
import com.teltevex.necon.join.Join_Activity;
import com.teltevex.necon.util.Utils;

public class FindPWStep3Fragment extends Fragment {
    private EditText etPw;
    private EditText etPwRe;

    private Button btnConfirm;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.find_pw_step3_fragment, container, false);

        etPw = ((EditText) view.findViewById(R.id.et_pw));
        etPwRe = ((EditText) view.findViewById(R.id.et_pw_re));

        btnConfirm = ((Button) view.findViewById(R.id.btn_confirm));
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both raw strings go to changePW only after every check below has passed.
                if (availableCheck()) {
                    ((FindPWActivity) getActivity()).changePW(etPw.getText().toString(), etPwRe.getText().toString());
                }
            }
        });

        return view;
    }

    /**
     * Checks run in a fixed order and stop at the first failure, returning false after showing
     * that check's message: empty password, empty confirmation, mismatch, then the strength rule.
     * For example, "abc" and "abd" pass the two empty checks and fail at the mismatch check, so
     * the strength rule never runs.
     */
    private boolean availableCheck() {
        if (etPw.getText().toString().isEmpty()) {
            ((Join_Activity) getActivity()).showMessageDlg(getString(R.string.alert), getString(R.string.input_pw));
            return false;
        }

        if (etPwRe.getText().toString().isEmpty()) {
            ((Join_Activity) getActivity()).showMessageDlg(getString(R.string.alert), getString(R.string.proceed_with_password_verification));
            return false;
        }

        if (!etPw.getText().toString().equals(etPwRe.getText().toString())) {
            ((Join_Activity) getActivity()).showMessageDlg(getString(R.string.alert), getString(R.string.input_pw_same));
            return false;
        }

        // Only the first field is tested here, which is enough because the mismatch check above
        // has already made both fields equal; the rule itself lives in Utils.checkPW.
        if (!Utils.checkPW(etPw.getText().toString())) {
            ((Join_Activity) getActivity()).showMessageDlg(getString(R.string.alert), getString(R.string.input_pw_6_over));
            return false;
        }

        return true;
    }
}
