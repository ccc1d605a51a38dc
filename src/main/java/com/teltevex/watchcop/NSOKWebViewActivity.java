package com.teltevex.watchcop;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.teltevex.necon.AbstractActivity;
import com.teltevex.necon.util.MLog;
import com.teltevex.necon.views.MDialogAlert;

public class NSOKWebViewActivity extends AbstractActivity {
	/**
	 * The value 0 equals Activity.RESULT_CANCELED, so the caller sees the same code for a finished
	 * registration and a plain exit.
	 */
	public static final int RESULT_FINISH_REGIST = 0;
	public static final String SCHEME_NSOK_REGIST_FINISH = "teltevex://nsok_regist_finish";
	
	/**
	 * Kept so the anonymous chrome client can pass the activity to MDialogAlert.
	 */
	private NSOKWebViewActivity self;
	private WebView mWebview;
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		self = this;
		
		setContentView(R.layout.nsok_webview);
		
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		getActionBar().setTitle(getString(R.string.nsok_dispatch_service_regist_page));
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setIcon(android.R.color.transparent);
		
		// 디스패치 서비스 등록 페이지 표시
		mWebview = (WebView)findViewById(R.id.nsok_webview);
		WebSettings ws = mWebview.getSettings();
		ws.setJavaScriptEnabled(true);

		mWebview.setWebViewClient(new WebViewClient() {
		    @Override
		    public boolean shouldOverrideUrlLoading(WebView view, String url) {
		    	MLog.d("shouldOverrideUrlLoading:" + url);
		        if (url != null && url.startsWith(SCHEME_NSOK_REGIST_FINISH)) {
		            // 디스패치 서비스 등록 페이지에서 등록 완료시 
		        	NSOKWebViewActivity.this.setResult(RESULT_FINISH_REGIST);
		        	NSOKWebViewActivity.this.finish();
		            return true;
		        }
		        
		        // Returning false lets the WebView load every other URL itself.
		        return false;
		    }
		});
		
		mWebview.setWebChromeClient(new WebChromeClient() {
		    @Override
		    public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
		    	MLog.d("ALERT URL:" + url, " MSG:" + message);
		    	
		    	String alertTitle = getString(R.string.alert);
		    	
		    	MDialogAlert alert = new MDialogAlert(self);
                alert
                    .setTitle(alertTitle)
                    .setDescription(message)
                    .setOnClickOk(new MDialogAlert.IMDialogAlertListener() {
                        public void onClickOk() {
                            // The page's script stays paused on the alert until confirm() is
                            // called here.
                            result.confirm();
                        }
                    })
                    .show();
		    	
		    	// Returning true suppresses the WebView's default alert dialog.
		    	return true;
		    }
		});
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId() == android.R.id.home) {
			setResult(RESULT_FINISH_REGIST);
			finish();
		}
		
		// The home press still reaches super after finish().
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onBackPressed() {
		setResult(RESULT_FINISH_REGIST);
		finish();
	}
}
