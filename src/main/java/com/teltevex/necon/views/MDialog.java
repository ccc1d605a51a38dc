/*
 * Shows a question dialog on the shared common layout, filled through chained setters. Either
 * button closes the dialog first and then calls its own listener, if one is set. The back key
 * closes it without calling either listener, unless setBackPress(false) is used.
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
 * Two-button question dialog. OK and Cancel close it, then tell their listener.
 */
public class MDialog extends Dialog implements View.OnClickListener
{
    /**
     * Both the OK and the Cancel listener use this type, so the cancel listener is also called
     * through onClickOk.
     */
    public interface IMDialogListener
    {
        void onClickOk();
    }

    private TextView    mTitle;
    private TextView    mDescription;
    private boolean     mBackPress = true;

    private IMDialogListener mOkCallback = null;
    private IMDialogListener mCancelCallback = null;

    public MDialog(Context context)
    {
        super(context);
        // This must run before setContentView, or the window throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_common);
        // Makes the dialog full width once the content is set.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        mTitle          = (TextView) findViewById(R.id.dialog_common_title);
        mDescription    = (TextView) findViewById(R.id.dialog_common_description);
        ((Button) findViewById(R.id.dialog_common_ok)).setOnClickListener(this);
        ((Button) findViewById(R.id.dialog_common_cancel)).setOnClickListener(this);
    }

    public MDialog setTitle(String title)
    {
        mTitle.setText(title);
        return this;
    }

    public MDialog setDescription(String description)
    {
        mDescription.setText(description);
        return this;
    }

    /**
     * false keeps the dialog open on the back key.
     */
    public MDialog setBackPress(boolean backPress)
    {
        mBackPress = backPress;
        // setCancelable(false) also keeps a touch outside the dialog from closing it.
        setCancelable(backPress);
        return this;
    }

    public MDialog setOnClickOk(IMDialogListener listener)
    {
        mOkCallback = listener;
        return this;
    }

    public MDialog setOnClickCancel(IMDialogListener listener)
    {
        mCancelCallback = listener;
        return this;
    }

    @Override
    public void onClick(View v)
    {
        // Dismisses before calling back, so the listener can open another dialog.
        dismiss();
        // Any view other than OK counts as Cancel.
        IMDialogListener listener = v.getId() == R.id.dialog_common_ok ? mOkCallback : mCancelCallback;
        if(listener != null)
        {
            listener.onClickOk();
        }
    }
}
