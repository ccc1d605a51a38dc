/*
 * Asks a yes/no question on the common dialog layout. One listener gets a separate call for each
 * button. Both buttons close the dialog before calling it. The back key closes the dialog with
 * neither call.
 */
package com.teltevex.necon.views;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.teltevex.necon.R;

/**
 * Yes/no question; one listener hears both answers.
 */
public class MDialogAlertYESNO extends Dialog implements View.OnClickListener
{
    /**
     * Both methods are needed: OK calls onClickOk, and any other clicked view calls onClickCancel.
     */
    public interface IMDialogAlertListener
    {
        void onClickOk();
        void onClickCancel();
    }

    private TextView    mTitle;
    private TextView    mDescription;

    private IMDialogAlertListener mCallback = null;

    public MDialogAlertYESNO(Context context)
    {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_common);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        mTitle          = (TextView) findViewById(R.id.dialog_common_title);
        mDescription    = (TextView) findViewById(R.id.dialog_common_description);
        ((Button) findViewById(R.id.dialog_common_ok)).setOnClickListener(this);
        ((Button) findViewById(R.id.dialog_common_cancel)).setOnClickListener(this);
    }

    public MDialogAlertYESNO setTitle(String title)
    {
        mTitle.setText(title);
        return this;
    }

    public MDialogAlertYESNO setDescription(String description)
    {
        mDescription.setText(description);
        return this;
    }

    public MDialogAlertYESNO setOnClick(IMDialogAlertListener listener)
    {
        mCallback = listener;
        return this;
    }

    @Override
    public void onClick(View v)
    {
        // Closes the dialog even when no listener is set.
        dismiss();
        if(mCallback == null)
            return;
        // Only the OK id counts as yes; the Cancel button and any other view count as no.
        if(v.getId() == R.id.dialog_common_ok)
            mCallback.onClickOk();
        else
            mCallback.onClickCancel();
    }
}
