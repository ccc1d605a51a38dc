/*
 * Shows a page from a URL under a title in a full-screen dialog that back and outside taps can't
 * close, so the single OK button is the only way out. OK dismisses and passes the listener the
 * state of the do-not-show-again box.
 */
package com.teltevex.necon.views;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.teltevex.necon.R;

/**
 * Notice popup that shows a page; OK reports whether "do not show again" was checked.
 */
public class MDialogWebView extends Dialog implements View.OnClickListener
{
    public interface IMDialogWebviewListener
    {
        /**
         * Receives the checkbox state, where true means the box was checked.
         */
        void onClickOk(boolean show);
    }

    private TextView    mTitle;
    private WebView     mWebView;
    private CheckBox    mNotAgain;

    private IMDialogWebviewListener mOkCallback = null;

    public MDialogWebView(Context context)
    {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_common_webview);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        setCancelable(false);

        mTitle      = (TextView) findViewById(R.id.dialog_common_title);
        mWebView    = (WebView) findViewById(R.id.dialog_common_webview);
        mNotAgain   = (CheckBox) findViewById(R.id.dialog_common_checkbox);
        ((Button) findViewById(R.id.dialog_common_ok)).setOnClickListener(this);
    }

    public MDialogWebView setTitle(String title)
    {
        mTitle.setText(title);
        return this;
    }

    public MDialogWebView setURL(String url)
    {
        // Starts loading at once, and the dialog can be shown before the page finishes.
        mWebView.loadUrl(url);
        return this;
    }

    public MDialogWebView setOnClickOk(IMDialogWebviewListener listener)
    {
        mOkCallback = listener;
        return this;
    }

    @Override
    public void onClick(View v)
    {
        // Only OK has this listener, so every call here is an OK tap.
        dismiss();
        if(mOkCallback != null)
        {
            mOkCallback.onClickOk(mNotAgain.isChecked());
        }
    }
}
