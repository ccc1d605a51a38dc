/*
 * Adapts a list of strings to rows of one text view each, reusing row views the list hands back,
 * and returns the strings themselves from getItem, which MDialogList turns into the value it
 * reports.
 */
package com.teltevex.necon.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.teltevex.necon.R;

import java.util.ArrayList;

/**
 * Text rows of MDialogList.
 */
public class MDialogListAdapter extends BaseAdapter
{
    private Context mContext;
    /**
     * Kept by reference, so changes to the caller's list show once the list view is told its data
     * changed.
     */
    private ArrayList<String> mItems;

    public MDialogListAdapter(Context context, ArrayList<String> items)
    {
        mContext = context;
        mItems = items;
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        if(convertView == null)
            convertView = LayoutInflater.from(mContext).inflate(R.layout.dialog_common_list_item, parent, false);
        ((TextView) convertView.findViewById(R.id.dialog_common_list_item_text)).setText(mItems.get(position));
        return convertView;
    }
}
