/*
 * Offers two choice buttons and a cancel button on a registration step of the host
 * NeconRegistAP0Activity. The first choice records install result 1 and the second records 3, and
 * both then advance the activity with setNextStep. Cancel shows an alert and finishes the activity
 * without recording a result. For model 3 the buttons and prompt switch to the hub images and the
 * hub question.
 */
package com.teltevex.necon.necon;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.teltevex.necon.AbstractFragment;
import com.teltevex.necon.R;
import com.teltevex.necon.main.MainNecon;

public class NeconRegistAP6ChoiceError extends AbstractFragment implements View.OnClickListener
{
    /**
     * The two choice buttons; for model 3 their backgrounds are replaced with hub images.
     */
    Button mStion_button, mStion_button1;
    TextView station_text;
    int setup_necon_model;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.necon_regist_ap_6_choice_error, container, false);

        mStion_button = (Button) view.findViewById(R.id.necon_regist_ap_6_choice1);
        mStion_button1 = (Button) view.findViewById(R.id.necon_regist_ap_6_choice2);
        station_text = (TextView) view.findViewById(R.id.regist_text);

        setup_necon_model = MainNecon.SETUP_NECON_MODEL;

        if (setup_necon_model == 3) {
            mStion_button.setBackgroundResource(R.drawable.hub_r);
            mStion_button1.setBackgroundResource(R.drawable.hub_b);
            station_text.setText(R.string.what_is_color_of_necon_hub);
        }

        // The listeners are attached by looking up the same IDs again, so they land on the two
        // button fields and on the cancel view.
        view.findViewById(R.id.necon_regist_ap_6_choice1).setOnClickListener(this);
        view.findViewById(R.id.necon_regist_ap_6_choice2).setOnClickListener(this);
        view.findViewById(R.id.necon_regist_ap_6_cancel).setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View v)
    {
        // Both choice cases break out to the setNextStep call below. Only cancel returns early, so
        // any other view ID would also advance the step without setting a result.
        switch (v.getId())
        {
            case R.id.necon_regist_ap_6_choice1:
                ((NeconRegistAP0Activity) getActivity()).setInstallResult(1);
                break;
            case R.id.necon_regist_ap_6_choice2:
                ((NeconRegistAP0Activity) getActivity()).setInstallResult(3);
                break;
            case R.id.necon_regist_ap_6_cancel:
            {
                app().showAlert(getActivity(), R.string.alert, R.string.failed_to_register);
                // Finishes the activity right after requesting the alert, ending the registration
                // flow.
                getActivity().finish();
                return;
            }
        }

        ((NeconRegistAP0Activity) getActivity()).setNextStep();
    }

    /**
     * Only forwards the hint to the base class; nothing starts or stops on visibility changes
     * here.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);

        isVisible();
    }
}
