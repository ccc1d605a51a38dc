/*
 * Final sign-up step: collects ID, password and confirmation, and shows the name and birth date
 * from the host's JoinData. Once availableCheck passes, it submits through Join_Activity.sendJoin.
 * The host's auth type decides the phone field: for type 1, the phone from JoinData is displayed
 * and the entry field is hidden; otherwise the user types a number, which is formatted while
 * typing and validated. Both validation and submission read the entry field only when it is
 * visible, so the visibility set in onCreateView governs both.
 */
package com.teltevex.necon.join;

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

import java.text.SimpleDateFormat;

public class JoinStep4Fragment extends Fragment {
    private EditText etId;
    private EditText etPw;
    private EditText etPwRe;

    private EditText etName;
    private EditText etBirth;

    private EditText etPhone;
    private View viewPhoneLine;

    private EditText etPhoneAuth;
    private View viewPhoneAuthLine;

    private Button btnJoinComplete;

    public JoinStep4Fragment() {
        // Required empty public constructor
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.join_step4_fragment, container, false);

        etId = view.findViewById(R.id.et_id);
        etPw = view.findViewById(R.id.et_pw);
        etPwRe = view.findViewById(R.id.et_pw_re);

        etPhone = view.findViewById(R.id.et_phone);
        viewPhoneLine = view.findViewById(R.id.view_et_phone_line);

        viewPhoneAuthLine = view.findViewById(R.id.view_et_phone_auth_line);
        etName = view.findViewById(R.id.et_name);
        etBirth = view.findViewById(R.id.et_birth);
        etPhoneAuth = view.findViewById(R.id.et_phone_auth);

        btnJoinComplete = view.findViewById(R.id.btn_join_complete);

        btnJoinComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (availableCheck()) {
                    String strPhone = "";
                    // When the entry field is hidden, sendJoin receives an empty phone string.
                    if(etPhone.getVisibility() == View.VISIBLE) {
                        strPhone = etPhone.getText().toString();
                    }
                    ((Join_Activity) getActivity()).sendJoin(etId.getText().toString()
                            , etPw.getText().toString()
                            , strPhone
                    );
                }
            }
        });

        /**
         * 회원가입 정보 입력
         * 사용자가 입력해야 되는 정보는 ID, PW, 재확인 입력.
         * 이름과 생년월일은 인증으로 받아 온 정보를 표시한다.
         */
        JoinData joinData = ((Join_Activity) getActivity()).getJoinData();
        // For auth type 1, the phone entry field and its underline are hidden, and the bottom-side
        // drawable goes on the password confirmation field instead.
        if (1 == ((Join_Activity) getActivity()).getAuthType()) {
            //사용자 연락처 입력 안함. 인증으로 받아 온 연락처 표시
            etPhone.setVisibility(View.GONE);
            viewPhoneLine.setVisibility(View.GONE);
            etPwRe.setBackgroundResource(R.drawable.gnb_button_bottomside_off);

            etName.setText(joinData.getUserName());            //이름
            etBirth.setText(birthStringConvert(joinData.getUserBirth()));        //생년월일
            // The phone number from verification is formatted by Utils.makePhoneNumber before
            // display.
            etPhoneAuth.setText(Utils.makePhoneNumber(joinData.getUserPhone()));
        } else {
            //연락처는 사용자가 직접 입력
            etPhone.addTextChangedListener(new PhoneNumberFormattingTextWatcher());

            etPhoneAuth.setVisibility(View.GONE);
            viewPhoneAuthLine.setVisibility(View.GONE);
            etBirth.setBackgroundResource(R.drawable.gnb_button_bottomside_off);


            etName.setText(joinData.getUserName());            //이름
            etBirth.setText(birthStringConvert(joinData.getUserBirth()));        //생년월일
        }

        return view;
    }

    /**
     * Reformats a yyyyMMdd string for display; for example, "20050307" becomes "2005년 03월 07일".
     * Null or unparseable input returns "". Parsing is lenient, so "20051340" rolls over to "2006년
     * 02월 09일" instead of failing.
     */
    private String birthStringConvert(String birth) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
            SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy년 MM월 dd일");
            return sdf1.format(sdf.parse(birth));
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Checks run in a fixed order: empty ID, empty password, empty confirmation, then the phone
     * (only if visible), ID length, ID format, password format, and finally whether the two
     * passwords match. The first failure shows one dialog and returns false, so the user sees one
     * message at a time.
     */
    private boolean availableCheck() {
        String strId = etId.getText().toString();
        String strPw = etPw.getText().toString();
        String strPwRe = etPwRe.getText().toString();
        String id = strId;

        id.split("\\@");


        if (TextUtils.isEmpty(strId)) {
            ((Join_Activity)getActivity()).showMessageDlg(getString(R.string.alert), getString(R.string.input_email_address));
            return false;
        }

        if (TextUtils.isEmpty(strPw)) {
            ((Join_Activity)getActivity()).showMessageDlg(getString(R.string.alert), getString(R.string.input_pw));
            return false;
        }

        if (TextUtils.isEmpty(strPwRe)) {
            ((Join_Activity)getActivity()).showMessageDlg(getString(R.string.alert), getString(R.string.proceed_with_password_verification));
            return false;
        }

        if(etPhone.getVisibility() == View.VISIBLE) {
            if (TextUtils.isEmpty(etPhone.getText().toString())) {
                ((Join_Activity)getActivity()).showMessageDlg(getString(R.string.alert), getString(R.string.input_phone));
                return false;
            }
            if(!Utils.checkCellPhone(etPhone.getText().toString())) {
                ((Join_Activity)getActivity()).showMessageDlg(getString(R.string.alert), getString(R.string.input_phone_complete));
                return false;
            }
        }

        // The length is counted in characters after the emptiness checks; for example, "abcd" is
        // rejected here.
        if (id.length() < 5) {
            ((Join_Activity)getActivity()).showMessageDlg(getString(R.string.alert), getString(R.string.input_id_5_over));

            return false;
        }

        // The ID is accepted if any one of the three Utils checks accepts it, and rejected only
        // when all three fail.
        if (!Utils.checkID(id) && !Utils.checkID1(id)&& !Utils.checkEmail(id)) {
            ((Join_Activity)getActivity()).showMessageDlg(getString(R.string.alert), getString(R.string.id_with_spaces_or_special_characters_are_not_allowed));
            return false;
        }

        if (!Utils.checkID(strPw)) {
            ((Join_Activity)getActivity()).showMessageDlg(getString(R.string.alert), getString(R.string.input_pw_6_over));
            return false;
        }

        // The match is tested last, so a mismatch is reported only after the password itself has
        // passed its format check.
        if (!strPw.equals(etPwRe.getText().toString())) {
            ((Join_Activity)getActivity()).showMessageDlg(getString(R.string.alert), getString(R.string.input_pw_same));
            return false;
        }

        return true;
    }
}
