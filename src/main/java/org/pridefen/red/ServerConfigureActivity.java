/*
 * Lists the hosts stored in the SQL settings ini file and adds or selects one. An entered host is
 * saved only after a connection to it succeeds, using the database name and credentials already
 * stored in the file. Every value is read and written through clsFn.encryptServerSetting(value,
 * true), so comparisons are made on values after that call. After saving, it either returns to the
 * splash screen or simply closes.
 */
package org.pridefen.red;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Properties;

//Host Configuration: adds/selects a hosting server in <Project>.inet.ini (encoded as readSQLSettingFile reads it)
public class ServerConfigureActivity extends Activity {

	ClsFunction clsFn;
	TextView tvServerList;
	EditText etServerName;
	Button btnServerSave;
	Properties sqlSettingProp;
	int NoBaseServer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_server_configure);
		this.setTitle("Host Configuration");
		clsFn = new ClsFunction();
		tvServerList = (TextView) findViewById(R.id.tvServerList);
		etServerName = (EditText) findViewById(R.id.etServerName);
		btnServerSave = (Button) findViewById(R.id.btnServerSave);

		sqlSettingProp = clsFn.ReadIniProps(ClsDeclaration.SQLSettingPath);
		// Defaults to 0 when the key is missing. A non-numeric value makes parseInt throw.
		NoBaseServer = Integer.parseInt(sqlSettingProp.getProperty("NoBaseServer", "0"));
		showServerList();

		btnServerSave.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String strHost = etServerName.getText().toString().trim();
				if (strHost.equals(""))
					Toast.makeText(getApplicationContext(), "Please enter Host", Toast.LENGTH_LONG).show();
				else
					new CheckHost().execute(strHost);
			}
		});
	}

	/**
	 * Lists servername_1 through servername_N. A missing key shows whatever readSetting returns
	 * for an empty value.
	 */
	private void showServerList() {
		String strList = "Configured Hosts:";
		for (int i = 1; i <= NoBaseServer; i++)
			strList += "\n" + i + ". " + readSetting("servername_" + i);
		strList += "\nLast Accessed: " + sqlSettingProp.getProperty("LastAccessedServer", "");
		tvServerList.setText(strList);
	}

	private String readSetting(String pKey) {
		return clsFn.encryptServerSetting(sqlSettingProp.getProperty(pKey, ""), true);
	}

	class CheckHost extends AsyncTask<String, Void, Boolean> {
		String strHost;

		@Override
		protected Boolean doInBackground(String... params) {
			strHost = params[0];
			// Checks that the entered host is reachable with the stored database, user and
			// password before anything is saved.
			return new ClsSQLConnection().connection(strHost, readSetting("databasename"), readSetting("UserName"), readSetting("Password"));
		}

		@Override
		protected void onPostExecute(Boolean isReachable) {
			if (!isReachable) {
				Toast.makeText(getApplicationContext(), "Host not reachable. Please check the Host", Toast.LENGTH_LONG).show();
				return;
			}
			int srvNo = 0;
			// Looks for the host among the saved entries. If it appears more than once, the last
			// match wins.
			for (int i = 1; i <= NoBaseServer; i++)
				if (readSetting("servername_" + i).equals(strHost))
					srvNo = i;
			if (srvNo == 0) {
				// For example, with 2 hosts saved, a new host becomes servername_3 and
				// serverShortname_3, NoBaseServer becomes "3" and LastAccessedServer becomes "3".
				srvNo = ++NoBaseServer;
				sqlSettingProp.put("servername_" + srvNo, clsFn.encryptServerSetting(strHost, true));
				sqlSettingProp.put("serverShortname_" + srvNo, clsFn.encryptServerSetting(strHost, true));
				sqlSettingProp.put("NoBaseServer", NoBaseServer + "");
			}
			sqlSettingProp.put("LastAccessedServer", srvNo + "");
			// Writes back the whole property set, including keys this screen does not change.
			clsFn.writeToIniFile(sqlSettingProp, ClsDeclaration.SQLSettingPath);
			Toast.makeText(getApplicationContext(), "Host saved successfully", Toast.LENGTH_LONG).show();

			// When the screen was opened because registration failed, it goes back to the splash
			// screen with CLEAR_TOP, which removes the activities above it, and then finishes.
			if (getIntent().getBooleanExtra("isRegisterationFailed", false)) {
				Intent i = new Intent(ServerConfigureActivity.this, SplashNew2020.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
			}
			finish();
		}
	}
}
