package com.teltevex.necon.views;

/**
 * One row of MDialogCheckboxList: its text and whether it is checked.
 */
public class MDialogCheckboxListItem
{
    public String text;
    public boolean checked;

    public MDialogCheckboxListItem(String text, boolean checked)
    {
        this.text = text;
        this.checked = checked;
    }
}
