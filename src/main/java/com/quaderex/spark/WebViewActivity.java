/*
 * Displays a web page in an embedded WebView. startSelf puts the URL into the launching intent
 * under "jumpWebViewUrl", and onCreate reads it back after intiView has bound the views and
 * configured the WebView. A missing or empty URL shows a toast and the error view instead of
 * loading anything. MyWebViewClient keeps link navigation inside the same WebView and shows the
 * error view on load errors. The back key steps through page history before leaving the activity.
 */
package com.quaderex.spark;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

public class WebViewActivity extends Activity {

    private WebView webView;
    private View errorView;

    public static void startSelf(Activity activity, String url) {
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra("jumpWebViewUrl",url);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        // intiView has to run first, because the empty-URL branch uses errorView and the load
        // branch uses webView.
        intiView();
        String url = getIntent().getStringExtra("jumpWebViewUrl");
        if (url==null || url.isEmpty()) {
            Toast.makeText(this,"url 为空", Toast.LENGTH_SHORT).show();
            errorView.setVisibility(View.VISIBLE);
        } else {
            webView.loadUrl(url);
        }
    }

    private void intiView() {
        webView = findViewById(R.id.webView);
        errorView = findViewById(R.id.viewError);
        webView.setWebViewClient(new MyWebViewClient(errorView));

        WebSettings webSettings = webView.getSettings();
        webSettings.setAllowFileAccess(true);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setUseWideViewPort(false);
        webSettings.setSupportMultipleWindows(false);
        webSettings.setAppCacheEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setGeolocationEnabled(true);
        // App cache files go into the app's private "appcache" directory, which getDir creates if
        // it is absent.
        String appCachePath = getDir("appcache", Context.MODE_PRIVATE).getPath();
        webSettings.setAppCachePath(appCachePath);
        // Sends a fixed custom user agent string in place of the WebView default.
        webSettings.setUserAgentString("Mozilla/5.0 (iPad; CPU OS 11_0 like Mac OS X) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/73.0.3683.121 Safari/537.36 Lightbox/1.0 NetType/WIFI PlayBook Lightbox");
    }

    /**
     * Back returns to the previous page while history exists. Only when canGoBack is false does
     * the key fall through to the default handling, which closes the activity.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean canB=webView.canGoBack();
        if ((keyCode== KeyEvent.KEYCODE_BACK)&&canB){
            //后退
            webView.goBack();
            return  true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        errorView.setVisibility(View.GONE);
        super.onDestroy();
    }

    private class MyWebViewClient extends WebViewClient {
        private View errorView;
        public MyWebViewClient(View errorView) {
            this.errorView = errorView;
        }
        /**
         * Loading the URL in this view and returning true keeps every clicked link inside the
         * activity. Hiding errorView clears any error shown for the previous page.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            errorView.setVisibility(View.GONE);
            return true;
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            errorView.setVisibility(View.VISIBLE);
            super.onReceivedError(view, request, error);
        }
    }
}
