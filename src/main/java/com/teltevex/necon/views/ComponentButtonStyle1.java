/*
 * Shows a settings row with a title read once from android:text in the layout and a value text
 * changed through setText. The row is clickable, and enabling or disabling it also enables or
 * disables both texts.
 */
package com.teltevex.necon.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltevex.necon.R;

/**
 * A settings row: the title given by android:text in the layout, and a value on the right that
 * setText changes.
 */
public class ComponentButtonStyle1 extends LinearLayout
{
    private TextView mTitle;
    private TextView mValue;

    public ComponentButtonStyle1(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // Inflates with attachToRoot set to true, so the layout's views become children of this
        // row.
        LayoutInflater.from(context).inflate(R.layout.component_button_style1, this, true);
        mTitle = (TextView) findViewById(R.id.component_button_title);
        mValue = (TextView) findViewById(R.id.component_button_value);

        // Reads only android:text from the layout attributes.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[] { android.R.attr.text });
        // Gives null, so an empty title, when the layout sets no android:text.
        mTitle.setText(a.getText(0));
        // The TypedArray must be recycled once it has been read.
        a.recycle();
        // Makes the row take clicks and show a pressed state without needing a listener first.
        setClickable(true);
    }

    public void setText(String text)
    {
        mValue.setText(text);
    }

    public void setTitleColor(int color)
    {
        mTitle.setTextColor(color);
    }

    public void setBG(Drawable drawable)
    {
        setBackground(drawable);
    }

    @Override
    public void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);
        // Passes the state to both texts so that their disabled colours follow the row.
        mTitle.setEnabled(enabled);
        mValue.setEnabled(enabled);
    }
}
