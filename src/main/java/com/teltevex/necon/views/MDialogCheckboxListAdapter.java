/*
 * Feeds a list view one checkbox row per item of the list it is given, and writes each tap
 * straight back into that item's checked field, so the caller reads the choices from that same
 * list, also returned by getItems, once the dialog is done. Rows are recycled, so each bind resets
 * the checkbox's text, state and listener before the row is returned.
 */
package com.teltevex.necon.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.teltevex.necon.R;

import java.util.ArrayList;

/**
 * Rows of MDialogCheckboxList; each row's checkbox writes its item's checked state.
 */
public class MDialogCheckboxListAdapter extends BaseAdapter
{
    private Context mContext;
    /**
     * Kept by reference, not copied, so checkbox changes land in the caller's own items.
     */
    private ArrayList<MDialogCheckboxListItem> mItems;

    public MDialogCheckboxListAdapter(Context context, ArrayList<MDialogCheckboxListItem> items)
    {
        mContext = context;
        mItems = items;
    }

    public ArrayList<MDialogCheckboxListItem> getItems()
    {
        return mItems;
    }

    @Override
    public int getCount()
    {
        return mItems.size();
    }

    @Override
    public Object getItem(int position)
    {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The position doubles as the id, so ids stay stable only while the list is not reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        if(convertView == null)
            convertView = LayoutInflater.from(mContext).inflate(R.layout.dialog_common_checkbox_list_item, parent, false);
        final MDialogCheckboxListItem item = mItems.get(position);
        CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.dialog_item_checkbox);
        // The old listener is cleared first because a recycled view still carries the listener of
        // the item it showed before; without this, setChecked below would fire it and write this
        // row's state into that other item.
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setText(item.text);
        checkBox.setChecked(item.checked);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                item.checked = isChecked;
            }
        });
        return convertView;
    }
}
