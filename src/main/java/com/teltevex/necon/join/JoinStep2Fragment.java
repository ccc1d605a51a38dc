/*
 * Terms step: two WebViews show the service and privacy policy pages from the host's server URL,
 * tagged with the device language. Three checkboxes track consent. The "all" box sets both
 * individual boxes, and each individual box recomputes the "all" box. Because they stay in sync,
 * Next only needs to test the "all" box to know both terms were accepted. Prev returns to the
 * previous step, and navigation and alert dialogs are delegated to Join_Activity.
 */
package com.teltevex.necon.join;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import com.teltevex.necon.R;

import java.util.Locale;

public class JoinStep2Fragment extends Fragment implements View.OnClickListener {
    private WebView wvNecessaryAgree;
    private WebView wvPrivacyAgree;

    private RelativeLayout rbtnAllAgree;
    private RelativeLayout rbtnNecessaryAgree;
    private RelativeLayout rbtnPrivacyAgree;

    private CheckBox cbAllAgree;
    private CheckBox cbNecessaryAgree;
    private CheckBox cbPrivacyAgree;

    private Button btnNext;
    private Button btnPrev;



    public JoinStep2Fragment() {
        // Required empty public constructor
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.join_step2_fragment, container, false);

        wvNecessaryAgree = view.findViewById(R.id.web_necessary_agree);

        wvPrivacyAgree = view.findViewById(R.id.web_privacy_agree);

        String urlStr;

        // The parts are joined directly, so any separator must come from getServerUrl. With a
        // Korean locale, the query ends in "lang=ko".
        urlStr = ((Join_Activity)getActivity()).getServerUrl() + "policy/service.html?lang=" + Locale.getDefault().getLanguage();
        wvNecessaryAgree.loadUrl(urlStr);


        urlStr = ((Join_Activity)getActivity()).getServerUrl() + "policy/privacy.html?lang=" + Locale.getDefault().getLanguage();
        wvPrivacyAgree.loadUrl(urlStr);

        rbtnAllAgree = view.findViewById(R.id.rbtn_all_agree);
        rbtnNecessaryAgree = view.findViewById(R.id.rbtn_necessary_agree);
        rbtnPrivacyAgree = view.findViewById(R.id.rbtn_privacy_agree);

        cbAllAgree = view.findViewById(R.id.cb_all_agree);
        cbNecessaryAgree = view.findViewById(R.id.cb_necessary_agree);
        cbPrivacyAgree = view.findViewById(R.id.cb_privacy_agree);

        btnNext = view.findViewById(R.id.btn_next);
        btnPrev = view.findViewById(R.id.btn_prev);

        // Listeners sit on the boxes themselves, so by the time onClick runs, the tapped box has
        // already toggled and isChecked reports its new state.
        cbAllAgree.setOnClickListener(this);
        cbNecessaryAgree.setOnClickListener(this);
        cbPrivacyAgree.setOnClickListener(this);
        btnNext.setOnClickListener(this);
        btnPrev.setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View view) {
        if(btnNext == view) {
            // Checking the "all" box alone is enough, because isAllChecked keeps it equal to both
            // individual boxes being checked.
            if(cbAllAgree.isChecked()) {
                ((Join_Activity)getActivity()).nextFragment();
            } else {
                ((Join_Activity)getActivity()).showMessageDlg(getString(R.string.alert), getString(R.string.term_and_condition_agree));
            }
        } else if( btnPrev == view) {
            ((Join_Activity)getActivity()).prevFragment();
        } else if( cbAllAgree == view) {
            // Copies the new state of the "all" box onto both individual boxes, in either
            // direction.
            if(cbAllAgree.isChecked()) {
                cbNecessaryAgree.setChecked(true);
                cbPrivacyAgree.setChecked(true);
            } else {
                cbNecessaryAgree.setChecked(false);
                cbPrivacyAgree.setChecked(false);
            }
        } else if( cbNecessaryAgree == view
                || cbPrivacyAgree == view) {
            // The return value is ignored here; the call is made to sync the "all" box.
            isAllChecked();
        }
    }

    /**
     * Sets the "all" box to the AND of the two individual boxes and returns that value. For
     * example, if "necessary" is checked and "privacy" is not, the "all" box is unchecked and
     * false is returned.
     */
    public boolean isAllChecked() {
        if(cbNecessaryAgree.isChecked()
        && cbPrivacyAgree.isChecked()) {
            cbAllAgree.setChecked(true);
            return true;
        } else {
            cbAllAgree.setChecked(false);
            return false;
        }
    }
}
