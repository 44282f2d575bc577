/*
 * Shows the sign-up web page in a WebView with JavaScript enabled, and turns the page's script
 * alerts into native dialogs.
 */
package com.veldaza.v2020.ldgengvoca.auth;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.veldaza.v2020.ldgengvoca.R;

public class AuthJoinWebActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authjoinweb);
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void onResume() {
        super.onResume();

        // Set up and reloaded on every resume, so coming back to this screen starts the join page
        // again.
        final WebView webView = (WebView)findViewById(R.id.webView);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.setVisibility(View.VISIBLE);
        webView.getSettings().setJavaScriptEnabled(true);

        final AuthJoinWebActivity mActivity = this;
        webView.setWebChromeClient(new WebChromeClient() {
            // Returning true tells the WebView the alert is handled here. The page's script waits
            // until jsResult.confirm() is called, and because the dialog cannot be cancelled, only
            // OK lets it go on.
            public boolean onJsAlert(WebView view, String url, String message, final JsResult jsResult) {
                new AlertDialog.Builder(mActivity)
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        jsResult.confirm();
                                    }
                                })
                        .setCancelable(false)
                        .create()
                        .show();
                return true;
            };
        });
        webView.loadUrl("https://auth.example/member/join/mobile");
    }
}
