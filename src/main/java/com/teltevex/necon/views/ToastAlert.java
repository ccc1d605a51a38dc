package com.teltevex.necon.views;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * A short alert that shows in the middle of the screen and goes away by itself.
 */
public class ToastAlert {
    public static void show(Context context, String message) {
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
