/*
 * Identity verification step. The self-verification rows (i-PIN, phone) and the guardian rows ask
 * the host to start web verification. The guardian rows proceed only after the host's isFirstAuth
 * flag is set; otherwise a dialog explains what is required. While attached, the fragment
 * registers itself as the host's data listener and clears that on detach, which lets the host call
 * setAuthComplete to replace the choices with a completion panel. For user type 1, the guardian
 * section is hidden.
 */
package com.teltevex.necon.join;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltevex.necon.R;

public class JoinStep3Fragment extends Fragment implements View.OnClickListener, Join_Activity.FragmentDataListener {
    private TextView tvAuthTitle;

    private RelativeLayout rbtnIpin;
    private RelativeLayout rbtnPhone;

    private RelativeLayout rbtnIpinAgent;
    private RelativeLayout rbtnPhoneAgent;

    private Button btnPrev;

    private LinearLayout layoutAuth;
    private LinearLayout layoutAuthAgent;
    private RelativeLayout layoutAuthComplete;

    public JoinStep3Fragment() {

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.join_step3_fragment, container, false);

        tvAuthTitle = view.findViewById(R.id.tv_auth_title);
        rbtnIpin = view.findViewById(R.id.rbtn_ipin_auth);
        rbtnPhone = view.findViewById(R.id.rbtn_phone_auth);

        rbtnIpinAgent = view.findViewById(R.id.rbtn_ipin_auth_agent);
        rbtnPhoneAgent = view.findViewById(R.id.rbtn_phone_auth_agent);
        btnPrev = view.findViewById(R.id.btn_prev);
        layoutAuth = view.findViewById(R.id.layout_auth);
        layoutAuthComplete = view.findViewById(R.id.layout_auth_complete);

        rbtnIpin.setOnClickListener(this);
        rbtnPhone.setOnClickListener(this);
        rbtnIpinAgent.setOnClickListener(this);
        rbtnPhoneAgent.setOnClickListener(this);
        btnPrev.setOnClickListener(this);

        //일반 사용자이면 보호자 인증 영역을 숨긴다
        if (1 == ((Join_Activity) getActivity()).getUserType()) {
            view.findViewById(R.id.tv_auth_agent).setVisibility(View.GONE);
            view.findViewById(R.id.layout_auth_agent).setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Registered here and cleared in onDetach, so the host holds a reference to this fragment only
     * while it is attached.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        ((Join_Activity) getActivity()).SetFragmentDataListener(this);
    }


    @Override
    public void onDetach() {
        super.onDetach();

        ((Join_Activity) getActivity()).SetFragmentDataListener(null);
    }

    @Override
    public void onClick(View view) {
        // The codes passed to startAuthWebview are 2 for self i-PIN, 1 for self phone, 3 for
        // guardian i-PIN and 4 for guardian phone; the host defines what each means.
        if (rbtnIpin == view) {
            //본인인증의 I-PIN
            ((Join_Activity) getActivity()).startAuthWebview(2);

        } else if (rbtnPhone == view) {
            //본인인증의 휴대폰 인증
            ((Join_Activity) getActivity()).startAuthWebview(1);

        } else if (rbtnIpinAgent == view) {
            //보호자-아이핀
            if (((Join_Activity) getActivity()).isFirstAuth) {
                ((Join_Activity) getActivity()).startAuthWebview(3);
            } else {
                ((Join_Activity) getActivity()).showMessageDlg(getString(R.string.identity_verification), getString(R.string.progress_14_years_lower_auth));
            }

        } else if (rbtnPhoneAgent == view) {
            //보호자-폰
            if (((Join_Activity) getActivity()).isFirstAuth) {
                ((Join_Activity) getActivity()).startAuthWebview(4);
            } else {
                ((Join_Activity) getActivity()).showMessageDlg(getString(R.string.identity_verification), getString(R.string.progress_14_years_lower_auth));
            }

        } else if (btnPrev == view) {
            //이전 버튼
            ((Join_Activity) getActivity()).prevFragment();
        }
    }


    /**
     * The host calls this through FragmentDataListener. The title is made INVISIBLE, so it keeps
     * its space, while the choice layout is removed with GONE and the completion layout is shown.
     */
    @Override
    public void setAuthComplete() {
        tvAuthTitle.setVisibility(View.INVISIBLE);
        layoutAuth.setVisibility(View.GONE);
        layoutAuthComplete.setVisibility(View.VISIBLE);
    }
}
