/*
 * Shows the quota rows parsed from the local file at quotaPath. When quota checking is on and the
 * device is online, it downloads fresh quota files through SplashNew2020's download task and then
 * reparses the file. Each row pairs the i-th UserText, SampleSize, AchievedCount, PendingCount and
 * Done elements, and the number of RoutingNo elements sets how many rows there are.
 */
package org.pridefen.red;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.w3c.dom.Element;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

//Quota status from <Project>_QA.xml; refreshed from the server (quota download) when online
public class QuotaView extends Activity {

	ClsFunction clsFn;
	TextView tvQuotaStatus;
	ListView lstQuota;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_quota_view);
		this.setTitle("Quota View");
		clsFn = new ClsFunction();
		tvQuotaStatus = (TextView) findViewById(R.id.tvQuotaStatus);
		lstQuota = (ListView) findViewById(R.id.lstQuota);
		// The local file is shown first, so the screen has data before, or without, a download.
		showQuota();

		if (ClsDeclaration.isQuotaCheckOn && clsFn.hasInternetConnection(this))
			SplashNew2020.mSplash.new DownloadFilesFromFTP("QuotaFiles") {
				@Override
				protected Boolean doInBackground(String... params) {
					// the download reads through the shared connection: open it on the project database
					if (!new ClsSQLConnection().connection(ClsSQLConnection.serverName, ClsSQLConnection.dbName, ClsSQLConnection.Uname, ClsSQLConnection.Pwd))
						return false;
					// The download runs only after the connection above succeeds. Otherwise the
					// result is false and the list stays as first shown.
					return super.doInBackground(params);
				}

				@Override
				protected void onPostExecute(Boolean result) {
					super.onPostExecute(result);
					// Reparses the file, whether or not the download succeeded.
					showQuota();
				}
			}.execute();
	}

	private void showQuota() {
		List<String> lstrRows = new ArrayList<String>();
		try {
			Element elmnt = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(ClsDeclaration.quotaPath)).getDocumentElement();
			// The RoutingNo count drives the loop. If any other tag has fewer elements, item(i)
			// gives null and the exception ends the loop, keeping the rows built so far.
			int Len = elmnt.getElementsByTagName("RoutingNo").getLength();
			for (int i = 0; i < Len; i++)
				lstrRows.add(tagText(elmnt, "UserText", i) + "\nSample Size: " + tagText(elmnt, "SampleSize", i) + "   Achieved: "
						+ tagText(elmnt, "AchievedCount", i) + "   Pending: " + tagText(elmnt, "PendingCount", i) + "   Done: " + tagText(elmnt, "Done", i));
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (lstrRows.size() == 0)
			tvQuotaStatus.setText("Quota details not available. Please download Quota Details File");
		else
			tvQuotaStatus.setText("Quota Status");
		// The adapter is set even when the list is empty, which clears any earlier list.
		lstQuota.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, lstrRows));
	}

	private String tagText(Element elmnt, String pTag, int i) {
		return elmnt.getElementsByTagName(pTag).item(i).getTextContent();
	}
}
