/*
 * Shows one NumberPicker whose internal values run from 0 to max - min, each displayed as a label
 * formatted from min onward. OK dismisses and passes the listener the picked index; Cancel only
 * dismisses. Callers convert between index and number themselves, through setCurrent on the way in
 * and the callback on the way out.
 */
package com.teltevex.necon.views;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.NumberPicker;

import com.teltevex.necon.R;

import java.util.Locale;

/**
 * One number wheel from min to max; OK reports the wheel index, so the value is index + min.
 */
public class MDialogWheel extends Dialog implements View.OnClickListener
{
    public interface IMDialogWheelListener
    {
        void onClickOk(int index);
    }

    private NumberPicker    mWheel;
    private IMDialogWheelListener mOkCallback = null;

    public MDialogWheel(Context context)
    {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_common_wheel);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        mWheel = (NumberPicker) findViewById(R.id.dialog_common_wheel);
        ((Button) findViewById(R.id.dialog_common_ok)).setOnClickListener(this);
        ((Button) findViewById(R.id.dialog_common_cancel)).setOnClickListener(this);
    }

    /**
     * Each value is shown through format, such as "%d" + unit.
     */
    public MDialogWheel setLimit(int min, int max, String format)
    {
        // Example: min 1 and max 12 give 12 labels, with index 0 showing 1 and index 11 showing
        // 12. A max less than min - 1 makes the size negative and throws.
        String[] labels = new String[max - min + 1];
        for(int i = 0; i < labels.length; i++)
        {
            labels[i] = String.format(Locale.US, format, min + i);
        }
        // Clearing the old labels first keeps the picker from indexing an older, shorter label
        // array while the range is changed. The new labels go in once the range matches them.
        mWheel.setDisplayedValues(null);
        mWheel.setMinValue(0);
        mWheel.setMaxValue(labels.length - 1);
        mWheel.setDisplayedValues(labels);
        return this;
    }

    /**
     * Takes a wheel index, the offset from min.
     */
    public MDialogWheel setCurrent(int index)
    {
        // Call after setLimit, which sets the range this index falls in.
        mWheel.setValue(index);
        return this;
    }

    public MDialogWheel setOnClickOk(IMDialogWheelListener listener)
    {
        mOkCallback = listener;
        return this;
    }

    @Override
    public void onClick(View v)
    {
        dismiss();
        if(v.getId() == R.id.dialog_common_ok && mOkCallback != null)
        {
            mOkCallback.onClickOk(mWheel.getValue());
        }
    }
}
