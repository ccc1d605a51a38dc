/*
 * Shows the registration outcome as a title, description and image, chosen from the install result
 * stored on the host NeconRegistAP0Activity. The result is read and drawn on every onResume and
 * again whenever the fragment becomes visible to the user, so a result set by an earlier step
 * after this view was built is still shown. Each of the codes 1 to 6 selects its own string set,
 * with a hub image for model 3 and a lamp image otherwise. The next button hands control back to
 * the activity's completeStep.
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
import com.teltevex.necon.util.MLog;

public class NeconRegistAP7Finish extends AbstractFragment implements View.OnClickListener
{
    private TextView mTitle, mDesc;
    private ImageView mImage;
    /**
     * Read from MainNecon.SETUP_NECON_MODEL in onCreateView; showResult uses it to choose between
     * hub and lamp images.
     */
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
        View view = inflater.inflate(R.layout.necon_regist_ap_7_result, container, false);

        // The next button is the only view wired to onClick.
        view.findViewById(R.id.necon_regist_ap_7_next).setOnClickListener(this);
        mTitle = (TextView) view.findViewById(R.id.necon_regist_ap_7_title);
        mDesc = (TextView) view.findViewById(R.id.necon_regist_ap_7_desc);
        mImage = (ImageView) view.findViewById(R.id.necon_regist_ap_7_image);

        setup_necon_model = MainNecon.SETUP_NECON_MODEL;

        return view;
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.necon_regist_ap_7_next:
                ((NeconRegistAP0Activity) getActivity()).completeStep();
                break;
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Drawn here as well as in setUserVisibleHint, because the hint can arrive before the view
        // is visible and would then be ignored.
        showResult(((NeconRegistAP0Activity) getActivity()).getInstallResult());
    }

    /**
     * Codes come from earlier steps: 1 and 3 from the choice screen, and 2, 4, 5 and 6 from the
     * status poll. Example: result 2 with a model other than 3 gives the orange title, the orange
     * description and the set_lamp_orange image. A code outside 1 to 6 writes empty strings to
     * both text views and leaves the image as it was.
     */
    private void showResult(int result)
    {
        String title = "", desc = "";

        switch (result)
        {
            case 1:
                title = getString(R.string.necon_install_result_red);
                if (setup_necon_model == 3) {
                    title = getString(R.string.necon_install_result_red);
                    mImage.setImageResource(R.drawable.hub_r);
                    desc = getString(R.string.necon_hub_install_result_red_desc);
                    mImage.setVisibility(View.VISIBLE);
                } else {
                    desc = getString(R.string.necon_install_result_red_desc);
                    // Context.getDrawable(int) requires API level 21 or higher.
                    mImage.setImageDrawable(getActivity().getDrawable(R.drawable.set_lamp_red));
                    mImage.setVisibility(View.VISIBLE);
                }
                break;
            case 2:
                title = getString(R.string.necon_install_result_orange);
                if (setup_necon_model == 3) {
                    title = getString(R.string.necon_install_result_orange);
                    mImage.setImageResource(R.drawable.hub_y);
                    mImage.setVisibility(View.VISIBLE);
                    desc = getString(R.string.necon_install_result_orange_desc);
                } else {
                    desc = getString(R.string.necon_install_result_orange_desc);
                    mImage.setImageDrawable(getActivity().getDrawable(R.drawable.set_lamp_orange));
                    mImage.setVisibility(View.VISIBLE);
                }
                break;
            // For the hub this uses hub_b and the blue hub description, the same image and text as
            // case 5; only the title differs.
            case 3:
                title = getString(R.string.necon_install_result_yellow);
                if (setup_necon_model == 3) {
                    title = getString(R.string.necon_install_result_yellow);
                    mImage.setImageResource(R.drawable.hub_b);
                    mImage.setVisibility(View.VISIBLE);
                    desc = getString(R.string.necon_hub_install_result_blue_desc);
                } else {
                    desc = getString(R.string.necon_install_result_yellow_desc);
                    mImage.setImageDrawable(getActivity().getDrawable(R.drawable.set_lamp_yellow));
                    mImage.setVisibility(View.VISIBLE);
                }
                break;
            // The hub branch also uses hub_b, with its own sky description.
            case 4:
                title = getString(R.string.necon_install_result_sky);
                if (setup_necon_model == 3) {
                    title = getString(R.string.necon_install_result_sky);
                    mImage.setImageResource(R.drawable.hub_b);
                    desc = getString(R.string.necon_hub_install_result_sky_desc);
                    mImage.setVisibility(View.VISIBLE);
                } else {
                    desc = getString(R.string.necon_install_result_sky_desc);
                    mImage.setImageDrawable(getActivity().getDrawable(R.drawable.set_lamp_cobalt));
                    mImage.setVisibility(View.VISIBLE);
                }
                break;
            case 5:
                title = getString(R.string.necon_install_result_blue);
                if (setup_necon_model == 3) {
                    title = getString(R.string.necon_install_result_blue);
                    mImage.setImageResource(R.drawable.hub_b);
                    desc = getString(R.string.necon_hub_install_result_blue_desc);
                    mImage.setVisibility(View.VISIBLE);
                } else {
                    desc = getString(R.string.necon_install_result_blue_desc);
                    mImage.setImageDrawable(getActivity().getDrawable(R.drawable.set_lamp_blue));
                    mImage.setVisibility(View.VISIBLE);
                }
                break;
            // The lamp branch sets no image here, only visibility, so it keeps the layout's image
            // or the one from an earlier call.
            case 6:
                title = getString(R.string.necon_install_result_green);
                if (setup_necon_model == 3) {
                    title = getString(R.string.necon_install_result_green);
                    mImage.setImageResource(R.drawable.hub_g);
                    mImage.setVisibility(View.VISIBLE);
                    desc = getString(R.string.necon_install_result_green_desc);
                } else {
                    desc = getString(R.string.necon_install_result_green_desc);
                    mImage.setVisibility(View.VISIBLE);
                }
                break;
        }
        mTitle.setText(title);
        mDesc.setText(desc);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);

        // As in the progress screen, the hint is acted on only while the fragment is visible; the
        // hidden branch only logs.
        if (isVisible())
        {
            if (isVisibleToUser)
            {
                MLog.d("진입!!!!");
                showResult(((NeconRegistAP0Activity) getActivity()).getInstallResult());
            }
            else
            {
                MLog.d("탈출!!!!");
            }
        }
    }
}
