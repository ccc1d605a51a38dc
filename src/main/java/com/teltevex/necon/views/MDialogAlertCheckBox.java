/*
 * Full-window, transparent, title-less dialog that asks the user to pick one of two setup models.
 * The pick is recorded in the static MainNecon.SETUP_NECON_MODEL field (2 for button_necon, 3 for
 * button_iot), and then the dialog is dismissed and the OK listener notified. The constructor
 * writes 2 up front, so the field holds that value if neither choice button is pressed. Cancel
 * goes through onBackPressed, so setBackPress(false) keeps the dialog open while still firing the
 * cancel listener. Setters return the dialog so calls can be chained.
 */
package com.teltevex.necon.views;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.teltevex.necon.R;
import com.teltevex.necon.main.MainNecon;

public class MDialogAlertCheckBox extends Dialog implements android.view.View.OnClickListener {

    private TextView mTitle;

    private RadioGroup mRadioGroup;
    private RadioButton mRadiobutton1;
    private RadioButton mRadiobutton2;

    private TextView mDescription;
    private Button mStationBtn;
    private Button mHubBtn;
    private Button mCancel;

    /**
     * When false, both the system back key and the cancel button leave the dialog open.
     */
    private boolean mBackPress = true; // default

    private IMDialogAlertListener mOkCallback = null;
    private IMDialogAlertListener mCancelCallback = null;

    public MDialogAlertCheckBox(Context context) {
        super(context);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.dialog_channel_onebtn);
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();

        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;

        // Applies the full-screen size set above; the background is then made transparent, so only
        // the layout's own views show.
        getWindow().setAttributes((android.view.WindowManager.LayoutParams) layoutParams);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        mTitle = (TextView) findViewById(R.id.dialog_common_title);
        mDescription = (TextView) findViewById(R.id.dialog_common_description);

        mStationBtn = (Button) findViewById(R.id.button_necon);
        mHubBtn = (Button) findViewById(R.id.button_iot);

        mStationBtn.setOnClickListener(this);
        mHubBtn.setOnClickListener(this);

        MainNecon.SETUP_NECON_MODEL = 2;

        mCancel = (Button) findViewById(R.id.dialog_common_cancel);
        mCancel.setOnClickListener(this);
    }

    public MDialogAlertCheckBox setOnClick(IMDialogAlertListener listener) {
        mOkCallback = listener;
        return this;
    }

    public MDialogAlertCheckBox setCancelClick(IMDialogAlertListener listener){
        mCancelCallback = listener;

        return this;
    }

    public MDialogAlertCheckBox setTitle(String s) {
        mTitle.setText(s);

        return this;
    }

    @Override
    public void onBackPressed() {
        if (mBackPress) {
            super.onBackPressed();
        }
    }

    public MDialogAlertCheckBox setBackPress(boolean bl) {
        mBackPress = bl;

        return this;
    }

    public MDialogAlertCheckBox setDescription(String s) {
        mDescription.setText(s);

        return this;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_common_cancel:

                // The cancel listener runs even when mBackPress blocked the dismiss, so it cannot
                // assume the dialog closed.
                onBackPressed();
                if(mCancelCallback != null){
                    mCancelCallback.onClickButton();
                }

                break;
            case R.id.button_necon:
                // Written before the OK listener runs, so code it triggers reads the model the
                // user chose.
                MainNecon.SETUP_NECON_MODEL = 2;

                dismiss();
                if (mOkCallback != null) {
                    mOkCallback.onClickButton();
                }
                break;
            case R.id.button_iot:
                MainNecon.SETUP_NECON_MODEL = 3;

                dismiss();
                if (mOkCallback != null) {
                    mOkCallback.onClickButton();
                }
                break;
        }

    }

    /**
     * One callback type serves both the OK and cancel paths. Which path fired is known only from
     * which setter registered the listener, plus SETUP_NECON_MODEL for the two choice buttons.
     */
    public interface IMDialogAlertListener {
        void onClickButton();
    }



}
