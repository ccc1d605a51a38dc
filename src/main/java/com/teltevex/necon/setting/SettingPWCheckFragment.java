/*
 * Asks the user to re-enter the current password and compares it with the value stored in
 * preferences under "pw". The button built in onCreateView runs checkPassword, which either lets
 * the hosting SettingPWChangeActivity advance through moveNext or shows one of three alerts.
 */
package com.teltevex.necon.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.teltevex.necon.AbstractFragment;
import com.teltevex.necon.R;
import com.teltevex.necon.util.Utils;

public class SettingPWCheckFragment extends AbstractFragment {
    private EditText mPassword;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.setting_account_pw_check, container, false);

        mPassword = (EditText)view.findViewById(R.id.setting_account_check_pw_et);

        Button okBtn = (Button)view.findViewById(R.id.setting_account_check_pw_btn);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkPassword();
            }
        });

        return view;
    }

    private void checkPassword() {
        String password = mPassword.getText().toString();
        String oldPW = app().prefs().get("pw");
        if( password.isEmpty() ) {
            app().showAlert(getActivity(), R.string.alert, R.string.input_password);
        }
        else if( password.equals(oldPW) ) {
            // The cast requires this fragment to be hosted by SettingPWChangeActivity, and this
            // branch is reached only when the typed text equals the stored value exactly.
            SettingPWChangeActivity activity = (SettingPWChangeActivity)getActivity();
            activity.moveNext();
        } else if ( !password.equals(oldPW) && true== Utils.checkPW(password) ) {
            app().showAlert(getActivity(), R.string.alert, "비밀번호가 올바르지 않습니다.");
        }
        else {
            app().showAlert(getActivity(), R.string.alert, "비밀번호는 영소문자 + 숫자 조합 6자 이상으로 입력하세요.");
        }

    }
}
