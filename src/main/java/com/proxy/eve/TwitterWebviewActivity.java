package com.proxy.eve;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows Twitter's sign-in page and hands the verifier back to the app.
 */
public class TwitterWebviewActivity extends Activity {

    /**
     * Loads the page at the "URL" extra. Its redirect to the twitter_callback address carries the
     * oauth_verifier, which gets the access token into the Twitter object that AcraApplication
     * holds; the result is RESULT_OK, or RESULT_CANCELED when that fails or back is pressed.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        final String callback = getString(R.string.twitter_callback);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (!url.startsWith(callback)) {
                    return false;
                }
                final String verifier = Uri.parse(url).getQueryParameter("oauth_verifier");
                // The access token is a network call, so it is fetched off the UI thread.
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            ((AcraApplication) getApplication()).getTwitterObject().getOAuthAccessToken(verifier);
                            setResult(RESULT_OK);
                        } catch (Exception e) {
                            e.printStackTrace();
                            setResult(RESULT_CANCELED);
                        }
                        finish();
                    }
                }.start();
                return true;
            }
        });
        webView.loadUrl(getIntent().getStringExtra("URL"));
    }
}
