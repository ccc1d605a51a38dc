/*
 * Shows a form dialog for a DVR's name, address, port, user and password, and hands the entered
 * text to a listener. The constructor builds the layout and, for two DVR types, hides every field
 * except the name. Setters chain to prefill the fields and store an id. The OK button passes the
 * id and all field text to onClickOk without closing the dialog. The cancel button and the back
 * key both close the dialog and call onClickCancel.
 */
package com.teltevex.necon.views;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.teltevex.necon.R;
import com.teltevex.necon.dvr.DVR;

public class MDialogDVRSettingYESNO extends Dialog implements View.OnClickListener
{
    /**
     * Receives the form contents on OK. onClickCancel is called from both the cancel button and
     * the back key.
     */
    public interface IMDialogDVRSettingYESNOListener
    {
        void onClickOk(String dvrID, String name, String address, String port, String user, String password);
        void onClickCancel();
    }


    private TextView    mTitle;
    private EditText mName,mAddress,mPort,mUser,mPassword;
    private Button      mOK;
    private Button      mCancel;

    /**
     * Passed back unchanged as the first argument of onClickOk. It stays empty unless setDvrID is
     * called.
     */
    private String mDvrID = "";
    private IMDialogDVRSettingYESNOListener mSelectListCallback = null;

    public MDialogDVRSettingYESNO(Context context, int nType)
    {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_common_dvr_setting);

        WindowManager.LayoutParams param = getWindow().getAttributes();
        param.width = WindowManager.LayoutParams.MATCH_PARENT;
        param.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(param);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // ALWAYS_HIDDEN keeps the keyboard closed when the dialog opens. ADJUST_RESIZE shrinks the
        // window once the keyboard appears, so the fields can still be reached.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE |
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);


        mTitle      = (TextView)    findViewById(R.id.dialog_common_title);
        mName = (EditText) findViewById(R.id.dialog_common_dvr_name);
        mAddress = (EditText) findViewById(R.id.dialog_common_dvr_address);
        mPort = (EditText) findViewById(R.id.dialog_common_dvr_port);
        mUser = (EditText) findViewById(R.id.dialog_common_dvr_user);
        mPassword = (EditText) findViewById(R.id.dialog_common_dvr_password);

        // The DVR type constants are numeric strings, so they are parsed before being compared
        // with nType. For these two types the dialog asks only for a name.
        if(nType == Integer.parseInt(DVR.TYPE_JWC) || nType == Integer.parseInt(DVR.TYPE_COMMAX)) {
            mAddress.setVisibility(View.GONE);
            mPort.setVisibility(View.GONE);
            mUser.setVisibility(View.GONE);
            mPassword.setVisibility(View.GONE);
            findViewById(R.id.dialog_common_dvr_address_text).setVisibility(View.GONE);
            findViewById(R.id.dialog_common_dvr_port_text).setVisibility(View.GONE);
            findViewById(R.id.dialog_common_dvr_user_text).setVisibility(View.GONE);
            findViewById(R.id.dialog_common_dvr_password_text).setVisibility(View.GONE);
            // The hidden fields are filled with "-1", so onClickOk still receives that value for
            // address, port, user and password. A later setAddress, setPort, setUser or
            // setPassword call would replace it.
            mAddress.setText("-1");
            mPort.setText("-1");
            mUser.setText("-1");
            mPassword.setText("-1");
            // The same params object is changed and applied again. The full-screen height becomes
            // wrap-content, so the shorter form does not fill the screen.
            param.height = WindowManager.LayoutParams.WRAP_CONTENT;
            getWindow().setAttributes(param);
        }

        mOK         = (Button)      findViewById(R.id.dialog_common_ok);
        mOK.setOnClickListener(this);
        mCancel     = (Button)      findViewById(R.id.dialog_common_cancel);
        mCancel.setOnClickListener(this);
    }

    public MDialogDVRSettingYESNO setOnClickOK(IMDialogDVRSettingYESNOListener listener)
    {
        mSelectListCallback = listener;
        return this;
    }


    public MDialogDVRSettingYESNO setTitle(String title)
    {
        mTitle.setText(title);
        return this;
    }

    public MDialogDVRSettingYESNO setOK(String title)
    {
        mOK.setText(title);
        return this;
    }

    public MDialogDVRSettingYESNO setCancel(String title)
    {
        mCancel.setText(title);
        return this;
    }

    public MDialogDVRSettingYESNO setName(String name)
    {
        mName.setText(name);
        return this;
    }

    public MDialogDVRSettingYESNO setAddress(String add)
    {
        mAddress.setText(add);
        return this;
    }

    public MDialogDVRSettingYESNO setPort(String port)
    {
        mPort.setText(port);
        return this;
    }

    public MDialogDVRSettingYESNO setUser(String user)
    {
        mUser.setText(user);
        return this;
    }

    public MDialogDVRSettingYESNO setPassword(String pass)
    {
        mPassword.setText(pass);
        return this;
    }


    public MDialogDVRSettingYESNO setDvrID(String dvrId)
    {
        mDvrID = dvrId;
        return this;
    }

    @Override
    public void onClick(View v)
    {
        switch(v.getId())
        {
            case R.id.dialog_common_ok:
                // OK does not dismiss the dialog, so the listener must close it itself. All six
                // values are read as raw strings, with no trimming or checks.
                mSelectListCallback.onClickOk(mDvrID, mName.getText().toString(), mAddress.getText().toString(),mPort.getText().toString(),mUser.getText().toString(),mPassword.getText().toString());
                break;
            case R.id.dialog_common_cancel:
                // Cancel dismisses the dialog before notifying the listener, so the listener sees
                // it already closed.
                dismiss();
                mSelectListCallback.onClickCancel();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed cancels the dialog. The listener then gets the same onClickCancel
        // call that the cancel button makes.
        super.onBackPressed();
        mSelectListCallback.onClickCancel();
    }
}
