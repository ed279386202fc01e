/*
 * Sends one mail in the background, optionally behind a progress dialog, and shows a toast with
 * the result. The arguments are from, password, to, subject and body, in that order.
 */
package org.pridefen.red;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

//Sends one html mail through ClsMail: execute(from, password, to (comma list), subject, body)
public class SendMailTask extends AsyncTask<String, Void, Boolean> {

	Activity mActivity;
	ProgressDialog pgbMail;

	public SendMailTask(Activity activity) {
		mActivity = activity;
	}

	@Override
	protected void onPreExecute() {
		// The dialog is created only when showEmailProgress is set, so pgbMail may stay null and
		// is checked before it is dismissed.
		if (ClsDeclaration.showEmailProgress) {
			pgbMail = new ProgressDialog(mActivity);
			pgbMail.setMessage("Sending mail...");
			pgbMail.setCancelable(false);
			pgbMail.show();
		}
	}

	@Override
	protected Boolean doInBackground(String... args) {
		// args[0] is both the account that logs in and the sender, args[2] is the recipient, and
		// args[3] and args[4] are the subject and body.
		return new ClsMail(args[0], args[1]).sendMail(args[3], args[4], args[0], args[2]);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		if (pgbMail != null && pgbMail.isShowing())
			pgbMail.dismiss();
		Toast.makeText(mActivity, result ? "Mail sent successfully" : "Mail sending failed", Toast.LENGTH_LONG).show();
	}
}
