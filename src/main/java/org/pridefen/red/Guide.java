package org.pridefen.red;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

public class Guide extends Activity {

	ProgressBar pgbBar;
	WebView WebOverQuota;

	String url = "https://helpdesk.example/trial1/trial27/help.aspx";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		
		WebOverQuota = (WebView) findViewById(R.id.webView1);
		pgbBar = (ProgressBar) findViewById(R.id.progressBar1);
		pgbBar.setVisibility(View.VISIBLE);
		
		WebOverQuota.getSettings().setJavaScriptEnabled(true);
		WebOverQuota.getSettings().setSupportZoom(true);
		WebOverQuota.getSettings().setBuiltInZoomControls(true);
		WebOverQuota.setWebViewClient(new QuotawebViewClient());
		WebOverQuota.loadUrl(url);
	}

	private class QuotawebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			pgbBar.setVisibility(View.GONE);
			pgbBar.setProgress(100);

			super.onPageFinished(view, url);
		}
	}
	
}
