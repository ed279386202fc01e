/*
 * Collects the XML data files of the current centre that should be mailed and sends them with
 * ClsMail in a background task. A file qualifies if any of its respondent ids is missing from the
 * uploaded-record list, or if it has any id at all while isShowall is set. The mail body is an
 * HTML table of the device id, the centre name and the file names, and the result text replaces
 * the screen's message.
 */
package org.pridefen.red;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.TextView;

import org.w3c.dom.NodeList;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

//Mails the centre's data files (those with records not yet uploaded, or all when isShowall)
public class DataSend extends Activity {

	ClsFunction clsFn;
	TextView tvDataSend;
	ProgressDialog pgbSend;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_data_send);
		this.setTitle("Send Data");
		clsFn = new ClsFunction();
		tvDataSend = (TextView) findViewById(R.id.tvDataSend);

		// Connectivity is checked once, here. With no connection the task never starts and nothing
		// retries it later.
		if (!clsFn.hasInternetConnection(this))
			tvDataSend.setText("Please connect to internet");
		else
			new SendDataFiles().execute();
	}

	class SendDataFiles extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			pgbSend = new ProgressDialog(DataSend.this);
			pgbSend.setMessage("Sending data files...");
			pgbSend.setCancelable(false);
			pgbSend.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			// hsRec is looked up by the text of each respondent id element.
			HashMap<String, String> hsRec = clsFn.readUploadedRec();
			List<File> lstFiles = new ArrayList<File>();
			// listFiles returns null when the centre folder does not exist, and the loop is then
			// skipped, giving "No data file to send".
			File[] xmlfiles = new File(ClsDeclaration.projectDirectory + "/Data/" + ClsDeclaration.gcentreName).listFiles();
			if (xmlfiles != null)
				for (File f : xmlfiles) {
					// A case-insensitive suffix test, so "A.XML" is accepted.
					if (!f.getName().toLowerCase().endsWith("xml"))
						continue;
					try {
						NodeList nlRespId = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(f).getElementsByTagName(ClsDeclaration.fieldRespid);
						// The break adds each file once, at its first qualifying id. For a file
						// whose ids are A (uploaded) and B (not uploaded), the file is added when
						// B is reached. A file with no id elements is never added, even with
						// isShowall.
						for (int i = 0; i < nlRespId.getLength(); i++)
							if (ClsDeclaration.isShowall || !hsRec.containsKey(nlRespId.item(i).getTextContent())) {
								lstFiles.add(f);
								break;
							}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			if (lstFiles.size() == 0)
				return "No data file to send";

			String strFiles = "";
			for (File f : lstFiles)
				strFiles += "<tr> <td> " + f.getName() + "</td> </tr>";
			String body = "<body> <h1> Data Files </h1><table border = 2> <tr> <th> ID </th> <td> " + ClsDeclaration.gdeviceId
					+ "</td> </tr> <tr> <th> Center </th> <td> " + ClsDeclaration.gcentreName + "</td> </tr> </table> <br>"
					+ "<table border = 2> " + strFiles + "</table> </body>";
			String subject = ClsDeclaration.projectName + ": Data Files. " + ClsDeclaration.gdeviceId + " Center-" + ClsDeclaration.gcentreName;

			ClsMail mail = new ClsMail(ClsDeclaration.emailFromId, ClsDeclaration.emailFromPwd);
			mail.attachFiles = lstFiles.toArray(new File[0]);
			// The mail goes from emailFromId to the recipient held in ClsMail, with every selected
			// file attached.
			if (mail.sendMail(subject, body, ClsDeclaration.emailFromId, mail.recipient))
				return "Data files sent: " + lstFiles.size();
			return "Data sending failed. Please try again later";
		}

		@Override
		protected void onPostExecute(String result) {
			// Runs on the UI thread and replaces the screen text with the outcome.
			if (pgbSend.isShowing())
				pgbSend.dismiss();
			tvDataSend.setText(result);
		}
	}
}
