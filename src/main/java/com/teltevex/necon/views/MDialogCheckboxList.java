/*
 * Full-window dialog that shows a caller-supplied adapter in a ListView and reports through one
 * listener. A row tap toggles that row's checkbox and reports its position, OK passes the
 * adapter's item list, and cancel or back report cancellation. Every button press dismisses the
 * dialog before the listener is called, while a row tap dismisses it only after
 * setDismissWhenItemSelect. The listener must be set with setOnClickOK before the user can
 * interact, because the row, cancel and back paths call it without a null check.
 */
package com.teltevex.necon.views;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.teltevex.necon.R;
import com.teltevex.necon.util.MLog;

import java.util.ArrayList;

public class MDialogCheckboxList extends Dialog implements android.view.View.OnClickListener {

    private TextView mTitle;
    private ListView mListView;

    private Button mOK;
    private Button mCancel;

    private IMDialogCheckboxListListener mSelectListCallback = null;
    /**
     * Off by default, so the dialog stays open for several selections until OK or cancel is
     * pressed.
     */
    private boolean mDismissWhenItemSelect = false;

    public MDialogCheckboxList(Context context) {
        super(context);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.dialog_common_checkbox_list);
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();

        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;

        getWindow().setAttributes((android.view.WindowManager.LayoutParams) layoutParams);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        mTitle = (TextView) findViewById(R.id.dialog_common_title);
        mListView = (ListView) findViewById(R.id.dialog_common_list);
        // The ListView keeps no selection state of its own; the checked state is carried by each
        // row's CheckBox.
        mListView.setChoiceMode(ListView.CHOICE_MODE_NONE);
        mListView.setSoundEffectsEnabled(false);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each row view must contain dialog_item_checkbox; performClick toggles it and
                // runs its own click listener, as if the box itself were tapped.
                CheckBox checkBox = (CheckBox) view.findViewById(R.id.dialog_item_checkbox);

                checkBox.performClick();
                mSelectListCallback.onClickItem(position);

                if (mDismissWhenItemSelect) {
                    dismiss();
                }
            }
        });

        mOK = (Button) findViewById(R.id.dialog_common_ok);
        mOK.setOnClickListener(this);

        mCancel = (Button) findViewById(R.id.dialog_common_cancel);
        mCancel.setOnClickListener(this);
    }

    public MDialogCheckboxList setOnClickOK(IMDialogCheckboxListListener listener) {
        mSelectListCallback = listener;
        return this;
    }

    public MDialogCheckboxList setTitle(String s) {
        mTitle.setText(s);
        return this;
    }

    public MDialogCheckboxList setOK(String s) {
        mOK.setText(s);
        return this;
    }

    public MDialogCheckboxList setCancel(String s) {
        mCancel.setText(s);
        return this;
    }

    public MDialogCheckboxList setAdapter(BaseAdapter adapter) {
        mListView.setAdapter(adapter);
        // Forces the visible rows to be rebuilt from the new adapter.
        mListView.invalidateViews();
        return this;
    }

    public MDialogCheckboxList setDismissWhenItemSelect() {
        mDismissWhenItemSelect = true;

        return this;
    }

    @Override
    public void onClick(View v) {
        dismiss();

        switch (v.getId()) {
            case R.id.dialog_common_ok:
                // OK requires the adapter to be an MDialogCheckboxListAdapter. A missing adapter
                // or listener ends in the NullPointerException branch, which only logs and reports
                // nothing.
                try {
                    mSelectListCallback.onClickOk(((MDialogCheckboxListAdapter) mListView.getAdapter()).getItems());
                } catch (NullPointerException e) {
                    MLog.e("onClick Error !!!");
                }
                break;
            case R.id.dialog_common_cancel:
                mSelectListCallback.onClickCancel();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        mSelectListCallback.onClickCancel();
    }

    public interface IMDialogCheckboxListListener {
        public void onClickItem(int entryId);

        public void onClickOk(ArrayList<MDialogCheckboxListItem> listItems);

        public void onClickCancel();
    }
}
