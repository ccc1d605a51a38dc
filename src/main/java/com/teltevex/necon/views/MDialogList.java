/*
 * Shows a title over a list whose rows come from whatever adapter the caller sets. A tap on a row
 * dismisses the dialog and then, if a listener was set, passes it the row's view, its position and
 * String.valueOf of the adapter's item there. Setters return the dialog so calls can be chained.
 */
package com.teltevex.necon.views;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.teltevex.necon.R;

/**
 * List picker: a tap on a row closes the dialog and reports the row and its text.
 */
public class MDialogList extends Dialog
{
    public interface IMDialogListListener
    {
        void onSelectedItem(View v, int position, String value);
    }

    private TextView    mTitle;
    private ListView    mListView;

    private IMDialogListListener mSelectedCallback = null;

    public MDialogList(Context context)
    {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_common_list);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        mTitle      = (TextView) findViewById(R.id.dialog_common_title);
        mListView   = (ListView) findViewById(R.id.dialog_common_list);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                dismiss();
                if(mSelectedCallback != null)
                {
                    // String.valueOf turns a null item into the text null and any other object
                    // into its toString, so an adapter of strings, such as MDialogListAdapter,
                    // yields the row's own text.
                    mSelectedCallback.onSelectedItem(view, position, String.valueOf(parent.getItemAtPosition(position)));
                }
            }
        });
    }

    public MDialogList setTitle(String title)
    {
        mTitle.setText(title);
        return this;
    }

    /**
     * The adapter's getItem decides the value that the listener receives.
     */
    public MDialogList setAdapter(BaseAdapter adapter)
    {
        mListView.setAdapter(adapter);
        return this;
    }

    public MDialogList setMSelectedListener(IMDialogListListener listener)
    {
        mSelectedCallback = listener;
        return this;
    }
}
