/*
 * Shows a one-button alert on the common dialog layout, with its Cancel button hidden. OK closes
 * the dialog, then calls the optional listener. The back key closes it without a callback.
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
 * One-button alert with a title and a message.
 */
public class MDialogAlert extends Dialog implements View.OnClickListener
{
    public interface IMDialogAlertListener
    {
        void onClickOk();
    }

    private TextView    mTitle;
    private TextView    mDescription;

    private IMDialogAlertListener mOkCallback = null;

    public MDialogAlert(Context context)
    {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Reuses the two-button common layout, so the same ids apply here.
        setContentView(R.layout.dialog_common);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        mTitle          = (TextView) findViewById(R.id.dialog_common_title);
        mDescription    = (TextView) findViewById(R.id.dialog_common_description);
        ((Button) findViewById(R.id.dialog_common_ok)).setOnClickListener(this);
        // GONE, not INVISIBLE, so the hidden Cancel button takes up no space.
        findViewById(R.id.dialog_common_cancel).setVisibility(View.GONE);
    }

    public MDialogAlert setTitle(String title)
    {
        mTitle.setText(title);
        return this;
    }

    public MDialogAlert setDescription(String description)
    {
        mDescription.setText(description);
        return this;
    }

    /**
     * Sets the gravity of the message only, for example Gravity.LEFT for long text; the title
     * keeps the layout's gravity.
     */
    public MDialogAlert setAlign(int gravity)
    {
        mDescription.setGravity(gravity);
        return this;
    }

    public MDialogAlert setOnClickOk(IMDialogAlertListener listener)
    {
        mOkCallback = listener;
        return this;
    }

    @Override
    public void onClick(View v)
    {
        // Dismisses before calling back, so the listener can show a new dialog.
        dismiss();
        if(mOkCallback != null)
        {
            mOkCallback.onClickOk();
        }
    }
}
