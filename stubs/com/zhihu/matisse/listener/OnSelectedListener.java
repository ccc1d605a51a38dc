package com.zhihu.matisse.listener;

import android.net.Uri;

import java.util.List;

/**
 * Part of the Matisse replacement: told the items picked.
 */
public interface OnSelectedListener {
    void onSelected(List<Uri> uriList, List<String> pathList);
}
