/*
 * Opens a fixed help page in a WebView with JavaScript and zoom enabled, and shows a progress bar
 * until the page has loaded.
 */
package org.pridefen.red;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

public class Guide extends Activity {

	ProgressBar pgbBar;
	WebView WebGuide;

	String url = "https://helpdesk.example/trial1/trial27/help.aspx";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		
		WebGuide = (WebView) findViewById(R.id.webView1);
		pgbBar = (ProgressBar) findViewById(R.id.progressBar1);
		pgbBar.setVisibility(View.VISIBLE);
		
		WebGuide.getSettings().setJavaScriptEnabled(true);
		WebGuide.getSettings().setSupportZoom(true);
		WebGuide.getSettings().setBuiltInZoomControls(true);
		WebGuide.setWebViewClient(new GuidewebViewClient());
		WebGuide.loadUrl(url);
	}

	private class GuidewebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loading every link in this same view and returning true keeps navigation inside the
			// app instead of handing it to an outside browser.
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// Fires after every page, including links followed later; the bar is hidden after the
			// first load and nothing here shows it again.
			pgbBar.setVisibility(View.GONE);
			pgbBar.setProgress(100);

			super.onPageFinished(view, url);
		}
	}
	
}
