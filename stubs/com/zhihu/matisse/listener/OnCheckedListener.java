package com.zhihu.matisse.listener;

/**
 * Part of the Matisse replacement: told when "original size" is checked.
 */
public interface OnCheckedListener {
    void onCheck(boolean isChecked);
}
