/*
 * Shows the second step of password recovery, where the panel depends on the user type read from
 * the host FindPWActivity. For type 1 it shows the email panel, highlights fixed character ranges
 * of two layout texts and labels the button for returning to login. For type 0 it shows the
 * authentication panel and wires two choices that ask the activity to start its authentication web
 * view with code 2 or 1. The shared button always calls the activity's onBackPressed, whichever
 * label it carries. Any other type leaves both panels as the layout resource sets them.
 */
package com.teltevex.necon.find;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltevex.necon.R;

public class FindPWStep2Fragment extends Fragment implements View.OnClickListener {

    private LinearLayout layoutEmail;
    private RelativeLayout layoutAuth;

    private TextView tvMiddleContent;
    private TextView tvBottomContent;

    private Button btnGoLogin;

    /**
     * These two stay null unless the user type is 0, so the identity checks in onClick can never
     * match them in the email case.
     */
    private RelativeLayout rbtnIpin;
    private RelativeLayout rbtnPhone;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.find_pw_step2_fragment, container, false);

        layoutEmail = ((LinearLayout) view.findViewById(R.id.layout_email));
        layoutAuth = ((RelativeLayout) view.findViewById(R.id.layout_auth));

        btnGoLogin = ((Button) view.findViewById(R.id.btn_go_login));
        btnGoLogin.setOnClickListener(this);

        // The host must be a FindPWActivity, or this cast throws ClassCastException before any
        // view is configured.
        int userType = ((FindPWActivity) getActivity()).getUserType();
        if (1 == userType) {
            tvMiddleContent = ((TextView) view.findViewById(R.id.tv_middle_content));
            tvBottomContent = ((TextView) view.findViewById(R.id.tv_bottom_content));

            // Spans use fixed character offsets into the text loaded from the layout, so
            // shortening that string resource below 28 characters makes setSpan throw
            // IndexOutOfBoundsException.
            SpannableStringBuilder sb = new SpannableStringBuilder(tvMiddleContent.getText().toString());
            sb.setSpan(new StyleSpan(Typeface.BOLD), 6, 28, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvMiddleContent.setText(sb);

            sb = new SpannableStringBuilder(tvBottomContent.getText().toString());
            // Each of the two ranges, 0 to 7 and 23 to 30 with exclusive ends, gets both a bold
            // span and the same colour span.
            sb.setSpan(new StyleSpan(Typeface.BOLD), 0, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            sb.setSpan(new ForegroundColorSpan(Color.parseColor("#2E8EE2")), 0, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            sb.setSpan(new StyleSpan(Typeface.BOLD), 23, 30, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            sb.setSpan(new ForegroundColorSpan(Color.parseColor("#2E8EE2")), 23, 30, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvBottomContent.setText(sb);

            layoutEmail.setVisibility(View.VISIBLE);
            layoutAuth.setVisibility(View.GONE);

            btnGoLogin.setText(R.string.go_to_login);
        } else if (0 == userType) {
            layoutEmail.setVisibility(View.GONE);
            layoutAuth.setVisibility(View.VISIBLE);

            btnGoLogin.setText(R.string.prev2);
            rbtnIpin = ((RelativeLayout) view.findViewById(R.id.rbtn_ipin_auth));
            rbtnPhone = ((RelativeLayout) view.findViewById(R.id.rbtn_phone_auth));
            rbtnIpin.setOnClickListener(this);
            rbtnPhone.setOnClickListener(this);
        }

        return view;
    }

    @Override
    public void onClick(View v) {
        // Views are matched by reference, so each branch fires only for the exact instance stored
        // in onCreateView.
        if (btnGoLogin == v) {
            getActivity().onBackPressed();
        } else if (rbtnIpin == v) {
            // 2: i-PIN authentication
            ((FindPWActivity) getActivity()).startAuthWebview(2);
        } else if (rbtnPhone == v) {
            // 1: phone authentication
            ((FindPWActivity) getActivity()).startAuthWebview(1);
        }
    }
}
