/*
 * Builds an edit dialog that shows the current server URL and the stored debug override, and saves
 * the typed text as the new override when OK is pressed.
 */
package com.teltevex.necon.util;

import android.content.Context;

import com.teltevex.necon.ApplicationClass;
import com.teltevex.necon.views.MDialogEditText;

/**
 * Debug builds' server picker: the base address typed here overrides the server_url setting.
 */
public class MDebug extends MDialogEditText
{
    public MDebug(Context context)
    {
        super(context);
        final Prefs prefs = ApplicationClass.getInstance().prefs();
        // The description shows the URL in use now, and the field starts with the stored override.
        setTitle("Debug server").setDescription(ApplicationClass.getInstance().serverURL()).setText(prefs.get(Prefs.DEBUG_SERVER_URL));
        setOnClickOk(new IMDialogEditTextListener()
        {
            @Override
            public void onClickOk(String text)
            {
                // Stores the text exactly as typed, including an empty string.
                prefs.put(Prefs.DEBUG_SERVER_URL, text);
            }
        });
    }
}
