/*
 * Loads this device's mail log rows from the project's SQL server in a background task and lists
 * them, highest SrNo first. Each entry shows the mail number and send date on one line, and the
 * question name and feedback on the next. A null result from the task means the connection failed,
 * and an empty list means no rows were found.
 */
package org.pridefen.red;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

//Mails this device has logged on the server (<Project>_EmailLog, written by ClsSendEmail)
public class EmailLog extends Activity {

	TextView tvEmailLog;
	ListView lstEmailLog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_email_log);
		this.setTitle("Email Log");
		tvEmailLog = (TextView) findViewById(R.id.tvEmailLog);
		lstEmailLog = (ListView) findViewById(R.id.lstEmailLog);
		tvEmailLog.setText("Loading Email Log...");
		new LoadEmailLog().execute();
	}

	class LoadEmailLog extends AsyncTask<Void, Void, List<String>> {

		@Override
		protected List<String> doInBackground(Void... params) {
			ClsSQLConnection clsSql = new ClsSQLConnection();
			// Returning null, rather than an empty list, lets onPostExecute report a failed
			// connection separately from an empty log.
			if (!clsSql.connection(ClsSQLConnection.serverName, ClsSQLConnection.dbName, ClsSQLConnection.Uname, ClsSQLConnection.Pwd))
				return null;
			List<String> lstrMails = new ArrayList<String>();
			ResultSet rs = clsSql.executeQuery("select EmailNo,SendDate,QName,Feedback from " + ClsDeclaration.projectName
					+ "_EmailLog where Device_Id='" + ClsDeclaration.gdeviceId + "' order by SrNo desc");
			// An exception while reading rows stops the loop but keeps the rows already added.
			try {
				while (rs.next())
					lstrMails.add(rs.getString("EmailNo") + "   " + rs.getString("SendDate") + "\n" + rs.getString("QName") + " : " + rs.getString("Feedback"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			return lstrMails;
		}

		@Override
		protected void onPostExecute(List<String> lstrMails) {
			// The three cases are: null means the connection failed, an empty list means no rows,
			// and anything else fills the list with a count shown above it.
			if (lstrMails == null)
				tvEmailLog.setText("Connection Failed.Please try again later");
			else if (lstrMails.size() == 0)
				tvEmailLog.setText("No Email Found");
			else {
				tvEmailLog.setText("Total Emails: " + lstrMails.size());
				lstEmailLog.setAdapter(new ArrayAdapter<String>(EmailLog.this, android.R.layout.simple_list_item_1, lstrMails));
			}
		}
	}
}
