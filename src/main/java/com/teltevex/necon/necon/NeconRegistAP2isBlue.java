/*
 * Shows a yes/no screen asking whether the device shows the expected colour, and swaps in the hub
 * image and prompt when the static setup model equals 3. "No" calls the host activity's
 * setPrevStep and "yes" its setNextStep, so the host must be NeconRegistAP0Activity. The model is
 * read once, when the view is created.
 */
package com.teltevex.necon.necon;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltevex.necon.AbstractFragment;
import com.teltevex.necon.R;
import com.teltevex.necon.main.MainNecon;

public class NeconRegistAP2isBlue extends AbstractFragment implements View.OnClickListener {

    ImageView station_img;
    TextView station_text;

    int setup_necon_model;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.necon_regist_ap_2_isblue, container, false);
        station_img = (ImageView)view.findViewById(R.id.necon_regist_ap_2_img);
        station_text = (TextView)view.findViewById(R.id.regist_text);

        // Copied on each view creation. Any value other than 3 keeps the image and text defined in
        // the layout.
        setup_necon_model = MainNecon.SETUP_NECON_MODEL;

        // model 3: local hub
        if(setup_necon_model == 3){
            station_img.setImageResource(R.drawable.hub_g);
            station_text.setText(R.string.is_necon_hub_color_blue);
        }

        view.findViewById(R.id.necon_regist_ap_2_no).setOnClickListener(this);
        view.findViewById(R.id.necon_regist_ap_2_yes).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // getActivity() is cast without a check, so any other host activity throws
        // ClassCastException. Clicks on other ids do nothing.
        switch (v.getId()) {
            case R.id.necon_regist_ap_2_no:
                ((NeconRegistAP0Activity)getActivity()).setPrevStep();
                break;
            case R.id.necon_regist_ap_2_yes:
                ((NeconRegistAP0Activity)getActivity()).setNextStep();
                break;
        }
    }
}
