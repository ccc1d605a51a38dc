/*
 * Shows two numeric wheels in a dialog and reports the pair of values only when the first is lower
 * than the second. setLimit1 and setLimit2 each install a numeric range adapter on one wheel and a
 * change listener that stores that wheel's value in a field. setCurrent1 and setCurrent2 move the
 * wheels. On OK the stored pair is checked: a valid pair goes to the listener, and an invalid one
 * shows a toast. Both buttons close the dialog.
 */
package com.teltevex.necon.views;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import antistatic.spinnerwheel.AbstractWheel;
import antistatic.spinnerwheel.OnWheelChangedListener;
import antistatic.spinnerwheel.adapters.NumericWheelAdapter;

import com.teltevex.necon.R;
import com.teltevex.necon.util.MToast;

public class  MDialogWheelTwo extends Dialog implements View.OnClickListener
{
    public interface IMDialogWheelTwoListener
    {
        void onClickOk(int num1, int num2);
    }

    /**
     * Kept so that the adapters created later in setLimit1 and setLimit2, and the toast, can use
     * the context.
     */
    private Context         mContext;
    private TextView        mTitle;
    private AbstractWheel   mWheel1;
    private AbstractWheel   mWheel2;
    private Button          mOK;
    private Button          mCancel;

    /**
     * The last values reported by each wheel's change listener. Both start at 0 and change only
     * when that listener fires.
     */
    private int mNum1;
    private int mNum2;

    private IMDialogWheelTwoListener mOkCallback = null;

    public MDialogWheelTwo(Context context)
    {
        super(context);

        mContext = context;

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_common_wheel_two);

        WindowManager.LayoutParams param = getWindow().getAttributes();
        param.width = WindowManager.LayoutParams.MATCH_PARENT;
        param.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(param);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);


        mTitle          = (TextView)        findViewById(R.id.dialog_common_title);
        mWheel1          = (AbstractWheel)        findViewById(R.id.dialog_common_wheel_1);
        mWheel2          = (AbstractWheel)        findViewById(R.id.dialog_common_wheel_2);
        mOK             = (Button)          findViewById(R.id.dialog_common_ok);
        mOK.setOnClickListener(this);
        mCancel         = (Button)          findViewById(R.id.dialog_common_cancel);
        mCancel.setOnClickListener(this);
    }

    public MDialogWheelTwo setOnClickOk(IMDialogWheelTwoListener listener)
    {
        mOkCallback = listener;
        return this;
    }

    /**
     * Must be called before setCurrent1, because it installs the adapter and resets the wheel to
     * item 0 before its listener exists. Each call adds another change listener, and every one of
     * them writes mNum1.
     */
    public MDialogWheelTwo setLimit1(int min, int max)
    {
        NumericWheelAdapter numericWheelAdapter1 = new NumericWheelAdapter(mContext, min, max);
        numericWheelAdapter1.setTextSize(43);
        mWheel1.setViewAdapter(numericWheelAdapter1);
        mWheel1.setCurrentItem(0);
        mWheel1.setVisibleItems(2);
        mWheel1.addChangingListener(new OnWheelChangedListener()
        {
            @Override
            public void onChanged(AbstractWheel wheel, int oldValue, int newValue)
            {
                mNum1 = newValue;
            }
        });
        return this;
    }

    /**
     * Same setup as setLimit1, but for the second wheel and mNum2.
     */
    public MDialogWheelTwo setLimit2(int min, int max)
    {
        NumericWheelAdapter numericWheelAdapter2 = new NumericWheelAdapter(mContext, min,max);
        numericWheelAdapter2.setTextSize(43);
        mWheel2.setViewAdapter(numericWheelAdapter2);
        mWheel2.setCurrentItem(0);
        mWheel2.setVisibleItems(2);
        mWheel2.addChangingListener(new OnWheelChangedListener()
        {
            @Override
            public void onChanged(AbstractWheel wheel, int oldValue, int newValue)
            {
                mNum2 = newValue;
            }
        });
        return this;
    }


    public MDialogWheelTwo setCurrent1(int num)
    {
        mWheel1.setCurrentItem(num);
        return this;
    }
    public MDialogWheelTwo setCurrent2(int num)
    {
        mWheel2.setCurrentItem(num);
        return this;
    }


    public MDialogWheelTwo setTitle(String title)
    {
        mTitle.setText(title);
        return this;
    }

    @Override
    public void onClick(View v)
    {
        switch(v.getId())
        {
            case R.id.dialog_common_ok:
                if(mOkCallback != null)
                {
                    // Only a strictly increasing pair is reported. For example, 3 and 7 pass,
                    // while 5 and 5 or 7 and 3 show a toast instead. Without a listener nothing is
                    // checked or shown.
                    if(mNum1 < mNum2)
                    {
                        mOkCallback.onClickOk(mNum1, mNum2);
                    }
                    else
                    {
                        MToast.show(mContext, "이하 숫자보다 이상 숫자가 더 높아야 합니다.");
                    }
                }
                // The dialog closes in every case, including after the toast, so the user must
                // reopen it to change the values.
                dismiss();
                break;
            case R.id.dialog_common_cancel:
                dismiss();
                break;
        }
    }

    @Override
    public boolean isShowing() {
        return true;
    }
}
