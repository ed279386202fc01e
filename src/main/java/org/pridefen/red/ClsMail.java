/*
 * Sends HTML mail through an SMTP session that authenticates with the credentials given to the
 * constructor, with this object acting as the session's authenticator. sendMail with a type code
 * acts only on device registration: it loads the recipient list from the MappingAlerts table,
 * builds an HTML table of device details and the subject from ClsDeclaration globals, then sends
 * through the general sendMail, which adds any attachFiles as extra MIME parts.
 */
package org.pridefen.red;

import android.os.Build;

import java.io.File;
import java.sql.ResultSet;
import java.util.Calendar;
import java.util.Date;
import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

public class ClsMail extends javax.mail.Authenticator {
	/**
	 * Comma-separated recipient list; the table lookup may replace it before sending.
	 */
	String recipient="support@mailer.example,alerts@mailer.example";
	private String user="", password="";
	String DevRegSubject="";
	/**
	 * Message type codes; sendMail(int) acts only on MT_DeviceReg, so the other codes send
	 * nothing.
	 */
	public static final int MT_DeviceReg=1, MT_DataUpload=2,MT_ErrorUpload=3;
	ClsFunction clsFn = new ClsFunction();
	private Session session;
	File[] attachFiles;	//files sent with the mail, if any
	public ClsMail(String user, String password) {
		this.user = user;
		this.password = password;
		Properties props = new Properties();
		props.setProperty("mail.transport.protocol", "smtp");
		props.setProperty("mail.host", ClsDeclaration.mailhost);
		props.put("mail.smtp.auth", "true");
		props.put("mail.smtp.port", ClsDeclaration.portNo);
		// The SMTP connection is opened through an SSL socket factory on the same port as the SMTP
		// port setting.
		props.put("mail.smtp.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
		props.put("mail.smtp.socketFactory.port", ClsDeclaration.portNo);
		// Passing this registers the object as authenticator, so the session gets the stored user
		// and password from getPasswordAuthentication.
		session = Session.getInstance(props, this);
	}

	public void sendMail(int mType ) {
		if(mType==MT_DeviceReg){
			onSendDevRegistration(); }
	}
	private void getReceipientID(){
		ClsSQLConnection clsSql = new ClsSQLConnection();
		// If the connection fails, recipient keeps whatever value it already had.
		if (clsSql.connection(ClsSQLConnection.serverName, ClsSQLConnection.dbName, ClsSQLConnection.Uname, ClsSQLConnection.Pwd)) {
			try {
				ResultSet rsMAIL=clsSql.executeQuery("select * from MappingAlerts");
				// Only the first row's ToID is used; an empty table makes the read throw, and the
				// catch restores the default list.
				rsMAIL.next();
				recipient=rsMAIL.getString("ToID"); //to mail for device registration
			} catch (Exception e) {
				recipient="support@mailer.example,alerts@mailer.example";  //to mail for device registration
				e.printStackTrace();
			}
		}
	}
	//Email SERVICES
	protected PasswordAuthentication getPasswordAuthentication() {
		return new PasswordAuthentication(user, password);
	}
	//DEVICE REGISTRATION
	private String getDevRegEmailBody() {
		Date interviewTime_end = Calendar.getInstance().getTime();
		String pubdt = clsFn.mFormatDate(interviewTime_end, ClsDeclaration.emailTimePattern);
		String InstallID =  Build.DEVICE;
		String  htmlS;
			htmlS = "<body> <h1 style =color:pink > Details Of Device Registration </h1><table border = 2> <tr> <th> ID </th><td> <b>"+ ClsDeclaration.gdeviceId + "</td>  </tr> <tr> <th>Center </th> <td> \t"+ ClsDeclaration.gcentreName+ "</td>  </tr> <tr> <th>Device Name </th> <td> \t"+ InstallID + " </td> </tr>" +
					"<tr> <th>Android Device Id </th> <td> \t"+ ClsDeclaration.devId + "</td>  </tr> <tr> <th>Registration Time </th> <td> \t"	+ pubdt + "</td> </tr> " +
					"<tr><th> Latitude </th>  <td> "
					+ ClsDeclaration.DevRegLat +	"</td></tr><tr><th> Longitude  </th>  <td> "
			+ ClsDeclaration.DevRegLng + "</td></tr><tr><th> Registered From </th> <td> "
			+ ClsDeclaration.DevRegAddress
					+ "</td></tr></table> <br> THANKS <br> ACME </body> ";

					// The subject is set here as a side effect, so the body must be built before
					// DevRegSubject is sent, as onSendDevRegistration does.
					DevRegSubject = ClsDeclaration.projectName + ": Device Registered. " + ClsDeclaration.gdeviceId + " Center-"+ ClsDeclaration.gcentreName;

			return htmlS;
	}

	private void onSendDevRegistration() {
		getReceipientID();
		String body = getDevRegEmailBody();
		sendMail(DevRegSubject, body, ClsDeclaration.emailFromId, recipient);
	}
	synchronized boolean sendMail(String subject, String body,
									   String sender, String recipients) {
		try {
			MimeMessage message = new MimeMessage(session);
			message.setSender(new InternetAddress(sender));
			message.setSubject(subject);
			// Without attachments the body is the whole content; otherwise it becomes the first
			// part of a multipart message, followed by one part per file.
			if (attachFiles == null)
				message.setContent(body, "text/html");
			else {
				MimeMultipart mp = new MimeMultipart();
				MimeBodyPart part = new MimeBodyPart();
				part.setContent(body, "text/html");
				mp.addBodyPart(part);
				for (File f : attachFiles) {
					part = new MimeBodyPart();
					part.attachFile(f);
					mp.addBodyPart(part);
				}
				message.setContent(mp);
			}
			// A comma after the first character means several addresses to parse; otherwise the
			// string is treated as one address.
			if (recipients.indexOf(',') > 0)
				message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(recipients));
			else
				message.setRecipient(Message.RecipientType.TO, new InternetAddress(recipients));
			Transport.send(message);
			return true;
		} catch (Exception e) {
			//send failures are only logged
			e.printStackTrace();
			// Returns false on any failure, including address parsing and attachment errors,
			// instead of throwing.
			return false;
		}
	}
	//Email SERVICES ENDS
}
