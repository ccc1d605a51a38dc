/*
 * Supplies the base 4x3 widget's etcCheck: true only when the app prefs hold "0" for "is_cust_"
 * plus sid and DEBUG is off.
 */
package com.teltevex.watchcop.widget;

import android.content.Context;

import com.teltevex.necon.ApplicationClass;

public class Widget4x3 extends com.teltevex.necon.widget.Widget4x3 {

    @Override
    protected boolean etcCheck(Context context, String sid, String seid) {
        return ((ApplicationClass)context.getApplicationContext()).prefs().get("is_cust_" + sid).equals("0") ? ApplicationClass.DEBUG ? false : true : false;
    }

}
