/*
 * Builds a dialog whose grid holds one view inflated from each layout id in the array, in array
 * order, under a title that setTitle sets.
 */
package com.teltevex.necon.views;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.Window;
import android.widget.GridLayout;
import android.widget.TextView;

import com.teltevex.necon.R;

/**
 * A grid of buttons, one inflated from each layout given.
 */
public class MDialogGridbutton extends Dialog
{
    private TextView    mTitle;

    public MDialogGridbutton(Context context, Integer[] layouts)
    {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_common_grid);

        mTitle = (TextView) findViewById(R.id.dialog_common_title);
        GridLayout grid = (GridLayout) findViewById(R.id.dialog_common_grid);
        for(Integer layout : layouts)
        {
            // Each inflated view is attached to the grid directly; this class sets no click
            // listeners on them.
            LayoutInflater.from(context).inflate(layout, grid, true);
        }
    }

    public MDialogGridbutton setTitle(String title)
    {
        mTitle.setText(title);
        return this;
    }
}
