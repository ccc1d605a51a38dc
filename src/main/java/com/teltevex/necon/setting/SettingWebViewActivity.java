/*
 * Loads one page, given by the URL extra, in a WebView with JavaScript on, and titles the screen
 * with the TITLE extra.
 */
package com.teltevex.necon.setting;

import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.teltevex.necon.AbstractActivity;
import com.teltevex.necon.R;

/**
 * A page of the service (notice, help, terms, privacy): extras TITLE, URL and Method ("GET" or
 * "POST").
 */
public class SettingWebViewActivity extends AbstractActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_webview);
		getActionBar().setTitle(getIntent().getStringExtra("TITLE"));
		getActionBar().setDisplayHomeAsUpEnabled(true);

		WebView web = (WebView) findViewById(R.id.setting_webview);
		web.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
		// a browser.
		web.setWebViewClient(new WebViewClient());
		String url = getIntent().getStringExtra("URL");
		// Only the exact string "POST" selects a post, sent with an empty body; a missing or
		// different Method extra loads the page with GET.
		if ("POST".equals(getIntent().getStringExtra("Method")))
			web.postUrl(url, new byte[0]);
		else
			web.loadUrl(url);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home)
			finish();
		return super.onOptionsItemSelected(item);
	}
}
