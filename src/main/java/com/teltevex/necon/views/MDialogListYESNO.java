/*
 * Shows a list in a dialog with OK and cancel buttons, in either single-choice or multiple-choice
 * mode. An item-click handler tracks the selection: the last tapped index in single mode, or the
 * set of checked rows in multiple mode. OK reports that selection through the matching onClickOk
 * overload. Every tap also reaches onClickItem, and cancel or back reaches onClickCancel. The
 * window height is the display height minus the navigation bar.
 */
package com.teltevex.necon.views;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.teltevex.necon.R;
import com.teltevex.necon.util.MLog;

import java.util.ArrayList;

public class MDialogListYESNO extends Dialog implements View.OnClickListener
{
    public interface IMDialogListYESNOListener
    {
        void onClickOk(int position);
        void onClickOk(ArrayList<Integer> positionList);
        void onClickCancel();
        void onClickItem(int position);
    }


    private TextView    mTitle;
    private ListView    mListView;
    private Button      mOK;
    private Button      mCancel;

    /**
     * Index of the last row tapped in single-choice mode. It starts at 0, so pressing OK without
     * tapping anything reports position 0.
     */
    private int mSelectedIndex;
    /**
     * Rebuilt on every tap in multiple-choice mode and passed to onClickOk(ArrayList) when OK is
     * pressed.
     */
    private ArrayList<Integer>  mSelectedList;

    private IMDialogListYESNOListener mSelectListCallback = null;
    /**
     * When set, any tap on a row closes the dialog after onClickItem runs.
     */
    private boolean mDismissWhenItemSelect = false;

    public MDialogListYESNO(Context context)
    {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_common_list_yesno);

        // The height is given in pixels instead of MATCH_PARENT. For example, a 2000 px display
        // with a 126 px navigation bar gives a 1874 px window.
        DisplayMetrics  dm = context.getResources().getDisplayMetrics();

        WindowManager.LayoutParams param = getWindow().getAttributes();
        param.width = WindowManager.LayoutParams.MATCH_PARENT;

        // Keep the dialog above the navigation bar so the bottom buttons stay visible
        param.height = (dm.heightPixels - getSoftMenuHeight(context));
        MLog.i("=============model : "+Build.MODEL);
        MLog.i("=============param.height : "+param.height);

        getWindow().setAttributes(param);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        mSelectedIndex = 0;
        mSelectedList = new ArrayList<Integer>();

        mTitle      = (TextView)    findViewById(R.id.dialog_common_title);
        mListView   = (ListView)    findViewById(R.id.dialog_common_list);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The checked set is rebuilt from the list's own checked state on every tap, so
                // unchecking a row works too. For example, rows 0 and 3 checked gives [0, 3].
                if (mListView.getChoiceMode() == ListView.CHOICE_MODE_MULTIPLE)
                {
                    SparseBooleanArray mCheckedItemArray = mListView.getCheckedItemPositions();

                    int size = mListView.getAdapter().getCount();

                    mSelectedList.clear();

                    for (int i = 0; i < size; i++)
                    {
                        if (mCheckedItemArray.get(i))
                        {
                            mSelectedList.add(i);
                        }
                    }
                }
                else
                {
                    // Tapping the row that is already selected confirms it: performClick runs
                    // onClick, which dismisses the dialog and reports mSelectedIndex. Because the
                    // index starts at 0, a first tap on row 0 confirms at once.
                    if(position == mSelectedIndex)
                    {
                        mOK.performClick();
                    }

                    // Assigned after the check, so the comparison above uses the previous tap.
                    mSelectedIndex = position;
                }

                // Called for every tap in both modes, even after a repeated tap has already
                // confirmed and dismissed the dialog.
                mSelectListCallback.onClickItem(position);

                if(mDismissWhenItemSelect)
                {
                    dismiss();
                }
            }
        });
        mOK         = (Button)      findViewById(R.id.dialog_common_ok);
        mOK.setOnClickListener(this);
        mCancel     = (Button)      findViewById(R.id.dialog_common_cancel);
        mCancel.setOnClickListener(this);
    }

    public MDialogListYESNO setOnClickOK(IMDialogListYESNOListener listener)
    {
        mSelectListCallback = listener;
        return this;
    }

    private int getSoftMenuHeight(Context context)
    {
        int softHeight = 0;
        Resources resources = context.getResources();
        // Reads the platform's own navigation bar dimension. If the lookup fails the id is 0, the
        // method returns 0, and the window keeps the full display height.
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0)
        {
            softHeight = resources.getDimensionPixelSize(resourceId);
        }

        return softHeight;
    }

    public MDialogListYESNO setTitle(String title)
    {
        mTitle.setText(title);
        return this;
    }

    public MDialogListYESNO setOK(String title)
    {
        mOK.setText(title);
        return this;
    }

    public MDialogListYESNO setCancel(String title)
    {
        mCancel.setText(title);
        return this;
    }

    public MDialogListYESNO setAdapter(BaseAdapter adapter)
    {
        mListView.setAdapter(adapter);
        // Redraws the visible rows with the new adapter.
        mListView.invalidateViews();
        return this;
    }

    public MDialogListYESNO setDismissWhenItemSelect()
    {
        mDismissWhenItemSelect = true;
        return this;
    }

    /**
     * Also decides which onClickOk overload the OK button calls.
     */
    public MDialogListYESNO setChoiceModeMultiple()
    {
        mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        return this;
    }

    @Override
    public void onClick(View v)
    {
        // Both buttons close the dialog before the listener runs.
        dismiss();

        switch(v.getId())
        {
            case R.id.dialog_common_ok:
                if(mListView.getChoiceMode() == ListView.CHOICE_MODE_MULTIPLE)
                    mSelectListCallback.onClickOk(mSelectedList);
                else
                    mSelectListCallback.onClickOk(mSelectedIndex);
                break;
            case R.id.dialog_common_cancel:
                mSelectListCallback.onClickCancel();
                break;
        }
    }

    public void ok()
    {
        MLog.d("OKOKOKOKOK");
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed cancels the dialog, and the listener is then told the same way as
        // for the cancel button.
        super.onBackPressed();
        mSelectListCallback.onClickCancel();
    }
}
