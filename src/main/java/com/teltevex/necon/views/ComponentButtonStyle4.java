package com.teltevex.necon.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The settings row of ComponentButtonStyle1 in its value-setting form, as the gas breaker's
 * temperature row.
 */
public class ComponentButtonStyle4 extends ComponentButtonStyle1
{
    public ComponentButtonStyle4(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
}
