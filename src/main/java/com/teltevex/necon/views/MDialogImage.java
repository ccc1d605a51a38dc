/*
 * Shows a full-screen dialog with a title, an image resource and an optional line of text below
 * it, closed by a single OK button. Setters chain before show(). onStart hides the text line when
 * it is empty. Pressing OK calls the optional listener and then dismisses the dialog.
 */
package com.teltevex.necon.views;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltevex.necon.R;

public class  MDialogImage extends Dialog implements View.OnClickListener
{
    public interface IMDialogEditTextListener
    {
        void onClickOk();
    }

    private TextView        mTitle;
    private ImageView       mImageView;
    private TextView       mDescriptionBottom;
    private Button          mOK;

    /**
     * Optional. When it is null, OK just closes the dialog.
     */
    private IMDialogEditTextListener mOkCallback = null;

    public MDialogImage(Context context)
    {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_common_image);

        WindowManager.LayoutParams param = getWindow().getAttributes();
        param.width = WindowManager.LayoutParams.MATCH_PARENT;
        param.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(param);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);


        mTitle          = (TextView)        findViewById(R.id.dialog_common_title);
        mImageView          = (ImageView)        findViewById(R.id.dialog_common_image);
        mDescriptionBottom          = (TextView)        findViewById(R.id.dialog_common_description_bottom);
        mOK             = (Button)          findViewById(R.id.dialog_common_ok);
        mOK.setOnClickListener(this);
    }


    public MDialogImage setOnClickOk(IMDialogEditTextListener listener)
    {
        mOkCallback = listener;
        return this;
    }


    @Override
    protected void onStart()
    {
        super.onStart();

        // This runs when the dialog starts, so setDescrition must be called before show(). Empty
        // or unset text hides the line, and nothing in this class makes it visible again.
        if(TextUtils.isEmpty(mDescriptionBottom.getText().toString()))
        {
            mDescriptionBottom.setVisibility(View.GONE);
        }
    }

    public MDialogImage setTitle(String title)
    {
        mTitle.setText(title);
        return this;
    }
    public MDialogImage setImage(int image)
    {
        // Takes a drawable resource id, not a bitmap.
        mImageView.setImageResource(image);
        return this;
    }
    public MDialogImage setDescrition(String desc)
    {
        mDescriptionBottom.setText(desc);
        return this;
    }

    @Override
    public void onClick(View v)
    {
        switch(v.getId())
        {
            case R.id.dialog_common_ok:
                // The callback runs before dismiss, so the dialog is still open while it executes.
                if(mOkCallback != null)
                {
                    mOkCallback.onClickOk();
                }
                dismiss();
                break;
        }
    }
}
