/*
 * Collects a Wi-Fi network's name, whether it is secured, and its password. It passes them to the
 * listener on OK. OK with an empty name does nothing. Cancel closes the dialog without a callback.
 */
package com.teltevex.necon.views;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.teltevex.necon.R;

/**
 * Adds a Wi-Fi network by hand: its name, whether it is secured, and its password.
 */
public class MDialogAddNetwork extends Dialog implements View.OnClickListener
{
    public interface IMDialogAddNetworkListener
    {
        /**
         * capabilities is written in the bracket form of a scan result.
         */
        void onAddNetworkOk(String ssid, String capabilities, String password);
    }

    private TextView    mTitle;
    private EditText    mSSID;
    private CheckBox    mSecured;
    private EditText    mPassword;

    private IMDialogAddNetworkListener mOkCallback = null;

    public MDialogAddNetwork(Context context)
    {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_add_network);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        // The title id is shared with the common dialog layout.
        mTitle      = (TextView) findViewById(R.id.dialog_common_title);
        mSSID       = (EditText) findViewById(R.id.dialog_add_network_ssid);
        mSecured    = (CheckBox) findViewById(R.id.dialog_add_network_secured);
        mPassword   = (EditText) findViewById(R.id.dialog_add_network_password);
        ((Button) findViewById(R.id.dialog_common_ok)).setOnClickListener(this);
        ((Button) findViewById(R.id.dialog_common_cancel)).setOnClickListener(this);
    }

    public MDialogAddNetwork setTitle(String title)
    {
        mTitle.setText(title);
        return this;
    }

    public MDialogAddNetwork setOnAddNetworkOk(IMDialogAddNetworkListener listener)
    {
        mOkCallback = listener;
        return this;
    }

    @Override
    public void onClick(View v)
    {
        String ssid = mSSID.getText().toString();
        // With an empty SSID the dialog stays open and nothing is reported.
        if(v.getId() == R.id.dialog_common_ok && TextUtils.isEmpty(ssid))
            return;
        // Cancel reaches this line too and closes the dialog without a callback.
        dismiss();
        if(v.getId() == R.id.dialog_common_ok && mOkCallback != null)
        {
            // Secured gives "[WPA2-PSK-CCMP][ESS]" and the typed password. Unsecured gives "[ESS]"
            // and "", even if a password was typed.
            mOkCallback.onAddNetworkOk(ssid, mSecured.isChecked() ? "[WPA2-PSK-CCMP][ESS]" : "[ESS]", mSecured.isChecked() ? mPassword.getText().toString() : "");
        }
    }
}
