/*
 * Shows a dialog with a title, a description and one text field, each set through chained setters
 * that return the dialog. Both OK and Cancel close it. Only OK passes the field's text on, and
 * only when a listener was set. The window spans the screen's width and resizes for the soft
 * keyboard so the field stays in view.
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

/**
 * Asks for one line of text; OK closes the dialog and hands the text on.
 */
public class MDialogEditText extends Dialog implements View.OnClickListener
{
    public interface IMDialogEditTextListener
    {
        /**
         * Receives the field's text as it was when OK was tapped, which may be empty.
         */
        void onClickOk(String text);
    }

    private TextView    mTitle;
    private TextView    mDescription;
    private EditText    mEditText;

    private IMDialogEditTextListener mOkCallback = null;

    public MDialogEditText(Context context)
    {
        super(context);
        // Must run before setContentView, since Android refuses window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_common_edittext);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        mTitle          = (TextView) findViewById(R.id.dialog_common_title);
        mDescription    = (TextView) findViewById(R.id.dialog_common_description);
        mEditText       = (EditText) findViewById(R.id.dialog_common_edittext);
        ((Button) findViewById(R.id.dialog_common_ok)).setOnClickListener(this);
        ((Button) findViewById(R.id.dialog_common_cancel)).setOnClickListener(this);
    }

    public MDialogEditText setTitle(String title)
    {
        mTitle.setText(title);
        return this;
    }

    public MDialogEditText setDescription(String description)
    {
        mDescription.setText(description);
        return this;
    }

    public MDialogEditText setText(String text)
    {
        mEditText.setText(text);
        return this;
    }

    public MDialogEditText setHint(String hint)
    {
        mEditText.setHint(hint);
        return this;
    }

    public MDialogEditText setOnClickOk(IMDialogEditTextListener listener)
    {
        mOkCallback = listener;
        return this;
    }

    @Override
    public void onClick(View v)
    {
        // Either button closes the dialog; the callback runs after dismiss and still reads the
        // field's current text.
        dismiss();
        if(v.getId() == R.id.dialog_common_ok && mOkCallback != null)
        {
            mOkCallback.onClickOk(mEditText.getText().toString());
        }
    }
}
