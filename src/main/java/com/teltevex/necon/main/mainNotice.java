/*
 * Loads the server's notice page for the device language into a WebView with JavaScript enabled,
 * and keeps every followed link inside that same WebView.
 */
package com.teltevex.necon.main;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.teltevex.necon.AbstractFragment;
import com.teltevex.necon.R;

import java.util.Locale;

public class mainNotice extends AbstractFragment {
    public static final String POST = "POST";
    public static final String GET = "GET";
    protected WebView webView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.webpage_notice, container, false);
        webView = (WebView) view.findViewById(R.id.webview_notice);
        // Only PRODUCT_HAANIOT changes the action bar title.
        if(app().getProduct().equals("PRODUCT_HAANIOT"))
            getActivity().getActionBar().setTitle("누리 공지사항");
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClientClass());
        // For example, an English locale requests serverURL() + "notice.php?lang=en".
        String url = app().serverURL() + "notice.php?lang=" + Locale.getDefault().getLanguage();
        webView.loadUrl(url);

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private class WebViewClientClass extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the URL here and returning true keeps navigation in this WebView instead of
            // handing the link to another app.
            view.loadUrl(url);
            return true;
        }
    }


}
