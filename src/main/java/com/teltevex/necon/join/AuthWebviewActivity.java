/*
 * Hosts a WebView that loads a server-side identity verification page chosen by the "WHAT" intent
 * extra, then returns the verified user's details to the caller as the activity result. Page
 * script reports its outcome by calling the bridge's Result method with an encrypted string. The
 * bridge decrypts it with the application's key, parses it as JSON, and finishes with
 * RESULT_AUTH_OK and extras, or with RESULT_AUTH_ERROR and a toast on any failure. Links to
 * non-network schemes are handed to other apps through ACTION_VIEW. Back and home both just
 * finish, so unless the bridge has already set a result, the caller gets the default canceled
 * result.
 */
package com.teltevex.necon.join;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.JavascriptInterface;
import android.webkit.URLUtil;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.teltevex.necon.AbstractActivity;
import com.teltevex.necon.ApplicationClass;
import com.teltevex.necon.R;
import com.teltevex.necon.util.AES256Cipher;
import com.teltevex.necon.util.MLog;
import com.teltevex.necon.util.MToast;

import org.json.JSONObject;

/**
 * 본인 인증 시 웹뷰로 띄워주기 위한 액티비티
 */
public class AuthWebviewActivity extends AbstractActivity {

    /**
     * Assigned once in onCreate; the anonymous client reaches the WebView through this field.
     */
    WebView mWebView = null;

    /**
     * Result codes passed to setResult; the caller compares against these values, which differ
     * from the standard Activity result codes.
     */
    public static final int RESULT_AUTH_OK = 3001;
    public static final int RESULT_AUTH_ERROR = 3002;

    @SuppressLint("JavascriptInterface")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.danal_web_view);

        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setIcon(android.R.color.transparent);

        mWebView = (WebView) findViewById(R.id.danalwebview);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url,
                                      Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                final String url = request.getUrl().toString();
                // Network URLs return false so they load inside this WebView; any other scheme
                // goes out as an ACTION_VIEW intent. If no app handles it, the exception is only
                // logged and true is still returned, so the WebView does not try to load it
                // either.
                if (URLUtil.isNetworkUrl(url)) return false;
                try {
                    final Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                MLog.d("response URL : " + url);

                mWebView.addJavascriptInterface(new TeleditBridge(), "TeleditApp");
            }
        });

        mWebView.setHorizontalScrollBarEnabled(false);//가로 스크롤바 활성화 여부
        mWebView.setVerticalScrollBarEnabled(false);//세로 스크롤바 활성화 여부

        //intent로 화면 구분
        final int WHAT = getIntent().getIntExtra("WHAT", 0);

        // The "dg_v2/" segment of the base URL is replaced with the buyer code, and the page name
        // is appended below. For example, a base ending in "dg_v2/" becomes the part before it,
        // plus the buyer code, plus "ipin_login_page.php". If the base has no such segment, only
        // the page name is added.
        String strUrl = app().serverKCBURL();
        strUrl = strUrl.replace("dg_v2/", app().buyerCode(getString(R.string.buyer_code)));

        // Value 1 loads the i-PIN page and value 2 the phone page. Any other value, including the
        // default 0 when the extra is missing, sets no title and loads nothing.
        switch (WHAT) {
            case 1:
                getActionBar().setTitle(getString(R.string.ipin_authentication));
                strUrl += "ipin_login_page.php";
                mWebView.loadUrl(strUrl);
                break;
            case 2:
                getActionBar().setTitle(getString(R.string.phone_authentication));
                strUrl += "phone_login_page.php";
                mWebView.loadUrl(strUrl);
                break;
        }

        // No-cache mode is applied only on API levels above 18; older devices keep the default
        // cache mode.
        if (18 < Build.VERSION.SDK_INT) {
            mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                this.finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Finishes without calling super and without stepping back through WebView history, so a
        // single back press leaves the verification screen.
        this.finish();
    }

    //인증 페이지에서 결과를 받는 자바스크립트 브리지
    public final class TeleditBridge {
        /**
         * This annotation is required for page script to call the method on API 17 and above.
         */
        @JavascriptInterface
        public void Result(String msg) {
            MLog.d("인증 결과 회신 : " + msg);

            try {
                // Any failure here, in JSON parsing, or in reading the three required keys below
                // drops into the catch block, which reports RESULT_AUTH_ERROR.
                String decoded = AES256Cipher.AES_Decode(msg, ApplicationClass.getInstance().encryptKey());

                MLog.d("복호화 결과 : " + decoded);

                JSONObject json = new JSONObject(decoded);

                String userCode = json.getString("user_code");

                String userName = json.getString("user_name");

                String birth = json.getString("birth");


                MLog.d("usercode : " + userCode + ", username : , birth : " + birth);

                // The tel_no key is optional; if it is missing, the empty string stays instead of
                // failing the whole result.
                String telNo = "";
                try {
                    telNo = json.getString("tel_no");
                } catch (Exception e) {

                }


                // The caller reads these extra keys: "usercode", "username", "birth", "telNo".
                Intent data = new Intent();
                data.putExtra("usercode", userCode);
                data.putExtra("username", userName);
                data.putExtra("birth", birth);
                data.putExtra("telNo", telNo);

                setResult(RESULT_AUTH_OK, data);
                finish();

            } catch (Exception e) {
                e.printStackTrace();
                setResult(RESULT_AUTH_ERROR);
                MToast.show(AuthWebviewActivity.this, getString(R.string.authentication_failed));


                finish();
            }

        }
    }
}
