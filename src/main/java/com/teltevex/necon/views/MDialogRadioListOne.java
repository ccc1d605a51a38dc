/*
 * Shows a dialog with two radio buttons above a list and an optional extra view, and reports the
 * pair (radio index, list row) to a listener. Changes to the radio group and taps on list rows
 * each update their own index and call onClickItem with both values. OK sends the pair to
 * onClickOk and closes the dialog only while the dismiss flag is set. Cancel and back always close
 * it and call onClickCancel. Every call to the listener is guarded by a null check.
 */
package com.teltevex.necon.views;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.teltevex.necon.R;

public class MDialogRadioListOne extends Dialog implements View.OnClickListener
{
    public interface IMDialogRadioListYESNOListener
    {
        void onClickOk(int radio, int position);
        void onClickCancel();
        void onClickItem(int radio, int position);
    }


    /**
     * Affects only the OK button. Cancel and back always close the dialog.
     */
    private boolean mDismiss = true;

    /**
     * 0 for the first radio button and 1 for the second.
     */
    private int mSelectedRadioIndex = 0;
    /**
     * The list row tapped last. It stays 0 until a row is tapped.
     */
    private int mSelectedIndex = 0;

    private TextView    mTitle;
    private RadioGroup  mRadioGroup;
    private RadioButton mRadioBtn1, mRadioBtn2;

    private FrameLayout mLayout;
    private ListView mListView;
    private Button      mOK;
    private Button      mCancel;

    private IMDialogRadioListYESNOListener mSelectListCallback = null;

    public MDialogRadioListOne(Context context)
    {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_common_radio_list_yesno);

        WindowManager.LayoutParams param = getWindow().getAttributes();
        param.width = WindowManager.LayoutParams.MATCH_PARENT;
        param.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(param);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        mSelectedIndex = 0;

        mTitle = (TextView) findViewById(R.id.dialog_common_title);

        mRadioGroup = (RadioGroup) findViewById(R.id.dialog_common_radio);
        // The first button is checked before the change listener is attached, so no callback
        // fires. The default index 0 already matches it.
        mRadioGroup.check(R.id.dialog_common_radio1);
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                // Any checked id other than the first button maps to 1.
                mSelectedRadioIndex = mRadioGroup.getCheckedRadioButtonId() == R.id.dialog_common_radio1 ? 0 : 1;

                if(mSelectListCallback != null) mSelectListCallback.onClickItem(mSelectedRadioIndex, mSelectedIndex);
            }
        });
        mRadioBtn1 = (RadioButton) findViewById(R.id.dialog_common_radio1);
        mRadioBtn2 = (RadioButton) findViewById(R.id.dialog_common_radio2);

        mLayout = (FrameLayout) findViewById(R.id.dialog_common_layout);

        mListView = (ListView) findViewById(R.id.dialog_common_list);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                mSelectedIndex = position;

                if(mSelectListCallback != null) mSelectListCallback.onClickItem(mSelectedRadioIndex, mSelectedIndex);
            }
        });
        mOK = (Button) findViewById(R.id.dialog_common_ok);
        mOK.setOnClickListener(this);
        mCancel = (Button) findViewById(R.id.dialog_common_cancel);
        mCancel.setOnClickListener(this);
    }

    public MDialogRadioListOne setOnClickOK(IMDialogRadioListYESNOListener listener)
    {
        mSelectListCallback = listener;
        return this;
    }


    public MDialogRadioListOne setRadioText(String text1, String text2)
    {
        mRadioBtn1.setText(text1);
        mRadioBtn2.setText(text2);
        return this;
    }

    /**
     * Calling setChecked on a button in the group fires the group's change listener. That listener
     * updates mSelectedRadioIndex and calls onClickItem if a listener is already set, so
     * setOnClickOK must come first to receive that call. Passing false checks the second button
     * instead.
     */
    public MDialogRadioListOne setRadio1ButtonCheckd(boolean bChecked)
    {
        mRadioBtn1.setChecked(bChecked);
        mRadioBtn2.setChecked(!bChecked);

        return this;
    }

    public MDialogRadioListOne setRadio2ButtonCheckd(boolean bChecked)
    {
        mRadioBtn1.setChecked(!bChecked);
        mRadioBtn2.setChecked(bChecked);
        return this;
    }

    public MDialogRadioListOne setTitle(String title)
    {
        mTitle.setText(title);
        return this;
    }

    public MDialogRadioListOne setOK(String title)
    {
        mOK.setText(title);
        return this;
    }

    public MDialogRadioListOne setCancel(String title)
    {
        mCancel.setText(title);
        return this;
    }

    public MDialogRadioListOne setAdapter(BaseAdapter adapter)
    {
        mListView.setAdapter(adapter);
        mListView.invalidateViews();
        return this;
    }

    /**
     * Each call appends v to the frame layout. Views added earlier stay, so repeated calls stack
     * children.
     */
    public MDialogRadioListOne setView(View v)
    {
        mLayout.addView(v);
        return this;
    }

    public MDialogRadioListOne setDismiss(boolean dismiss)
    {
        mDismiss = dismiss;
        return this;
    }

    public boolean getDismiss()
    {
        return mDismiss;
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.dialog_common_ok:
                if (mSelectListCallback != null) mSelectListCallback.onClickOk(mSelectedRadioIndex, mSelectedIndex);
                // With setDismiss(false) the dialog stays open after OK, and the caller must close
                // it.
                if (mDismiss) dismiss();
                break;
            case R.id.dialog_common_cancel:
                // Cancel dismisses the dialog before notifying the listener.
                dismiss();
                if (mSelectListCallback != null) mSelectListCallback.onClickCancel();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed cancels the dialog, then the listener hears the same onClickCancel
        // call as from the cancel button.
        if (mSelectListCallback != null) mSelectListCallback.onClickCancel();
    }
}
