/*
 * Shows a fixed web page inside a WebView, with a progress bar that stays visible until a page
 * finishes loading. Links followed from the page load in the same view.
 */
package org.pridefen.red;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

public class AboutVKSActivity extends Activity {

    WebView WebAbout;
    /**
     * Start page loaded once in onCreate.
     */
    String url ="http://www.aboutpage.example/aboutus.html";
    ProgressBar pgbBar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_vks);
        WebAbout = (WebView)findViewById(R.id.webView);
        pgbBar = (ProgressBar)findViewById(R.id.progressBar);
        pgbBar.setVisibility(View.VISIBLE);
        WebAbout.getSettings().setJavaScriptEnabled(true);
        WebAbout.getSettings().setSupportZoom(true);
        WebAbout.getSettings().setBuiltInZoomControls(true);
        // The client must be set before loadUrl so that the first load and every later link go
        // through it.
        WebAbout.setWebViewClient(new AboutwebViewClient());
        WebAbout.loadUrl(url);
    }
    private class AboutwebViewClient extends WebViewClient
    {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            view.loadUrl(url);
            return true;
        }
        @Override
        public void onPageFinished(WebView view, String url) {
            // Runs for every finished page, so the bar is hidden after the first load and not
            // shown again.
            pgbBar.setVisibility(View.GONE);
            pgbBar.setProgress(100);

            super.onPageFinished(view, url);
        }
    }

}
