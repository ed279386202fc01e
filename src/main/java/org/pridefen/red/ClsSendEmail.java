/*
 * Runs as an AsyncTask. onPreExecute shows a progress dialog that the user cannot cancel.
 * doInBackground builds an HTML issue report from shared ClsDeclaration values, the question name
 * and the first execute argument. It mails that report with the screenshot attached, then writes
 * the same values as a row of a server table. onPostExecute closes the dialog and shows a toast
 * with the result. Only the mail result decides success: the database step runs only after a sent
 * mail, and its errors are printed, never reported.
 */
package org.pridefen.red;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.File;
import java.sql.PreparedStatement;
import java.util.Calendar;

//Mails a reported issue with its screenshot attached and logs it on the server (<Project>_EmailLog)
public class ClsSendEmail extends AsyncTask<String, Void, Boolean> {

	Context mContext;
	File mScreenShot;
	String mQname;
	ProgressDialog pgbMail;
	/**
	 * One instance per task, used for the issue number and the date formatting.
	 */
	ClsFunction clsFn = new ClsFunction();

	public ClsSendEmail(Context context, File screenShot, String qname) {
		mContext = context;
		mScreenShot = screenShot;
		mQname = qname;
	}

	@Override
	protected void onPreExecute() {
		// The dialog cannot be cancelled, so the user waits on it until onPostExecute dismisses it
		// on the UI thread.
		pgbMail = new ProgressDialog(mContext);
		pgbMail.setMessage("Sending mail...");
		pgbMail.setCancelable(false);
		pgbMail.show();
	}

	@Override
	protected Boolean doInBackground(String... feedback) {
		// The number and timestamp are read once because the subject, the HTML body and the log
		// row must all carry the same values. The task must be started with at least one argument,
		// since feedback[0] is the issue text.
		String emailNo = clsFn.getEmailNo();
		String sendDate = clsFn.mFormatDate(Calendar.getInstance().getTime(), "dd/MM/yyyy HH:mm:ss");
		String subject = ClsDeclaration.projectName + ": Issue " + emailNo + " Center-" + ClsDeclaration.gcentreName;
		String body = "<body> <h1> Issue Reported </h1><table border = 2> <tr> <th> Email No </th> <td> " + emailNo
				+ "</td> </tr> <tr> <th> ID </th> <td> " + ClsDeclaration.gdeviceId
				+ "</td> </tr> <tr> <th> Center </th> <td> " + ClsDeclaration.gcentreName
				+ "</td> </tr> <tr> <th> Respondent Id </th> <td> " + ClsDeclaration.respId
				+ "</td> </tr> <tr> <th> Question </th> <td> " + mQname
				+ "</td> </tr> <tr> <th> Issue </th> <td> " + feedback[0]
				+ "</td> </tr> <tr> <th> Time </th> <td> " + sendDate + "</td> </tr> </table> </body>";

		ClsMail mail = new ClsMail(ClsDeclaration.emailFromId, ClsDeclaration.emailFromPwd);
		mail.attachFiles = new File[] { mScreenShot };
		// A failed send returns false at once, so no log row is written for an issue that was
		// never mailed.
		if (!mail.sendMail(subject, body, ClsDeclaration.emailFromId, mail.recipient))
			return false;

		ClsSQLConnection clsSql = new ClsSQLConnection();
		// If the connection fails, the task still returns true, because the mail has already gone
		// out.
		if (clsSql.connection(ClsSQLConnection.serverName, ClsSQLConnection.dbName, ClsSQLConnection.Uname, ClsSQLConnection.Pwd)) {
			String table = ClsDeclaration.projectName + "_EmailLog";
			// On first use this creates the log table, checking sysobjects by name; SrNo is an
			// identity key that the server fills.
			clsSql.executeNonQuery("if not exists (select name from dbo.sysobjects where name = '" + table + "') "
					+ "create table dbo.[" + table + "] ( [SrNo] int primary key identity (1,1), EmailNo nvarchar(50), Device_Id nvarchar(50),"
					+ " CenterName nvarchar(200), QName nvarchar(200), Feedback nvarchar(1500), SendDate nvarchar(50))");
			try {
				PreparedStatement stInsert = ClsSQLConnection.conn.prepareStatement("Insert into dbo." + table
						+ " (EmailNo,Device_Id,CenterName,QName,Feedback,SendDate) values (?,?,?,?,?,?)");
				String[] insertValues = { emailNo, ClsDeclaration.gdeviceId, ClsDeclaration.gcentreName, mQname, feedback[0], sendDate };
				// JDBC parameters are 1-based, so value p binds to placeholder p + 1, following
				// the column order of the insert.
				for (int p = 0; p < insertValues.length; p++)
					stInsert.setString(p + 1, insertValues[p]);
				stInsert.executeUpdate();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return true;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		if (pgbMail.isShowing())
			pgbMail.dismiss();
		Toast.makeText(mContext, result ? "Mail sent successfully" : "Mail sending failed", Toast.LENGTH_LONG).show();
	}
}
