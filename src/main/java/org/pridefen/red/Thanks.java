/*
 * Shows a thank-you screen once a respondent is finished and writes that respondent's data from
 * the shared document ClsDeclaration.gdoc into two XML files. createRespondentWiseBackup writes a
 * backup file for the respondent and day: it starts with an empty NewDataSet root, reads it back,
 * fills it through getBackupDoc and saves it. UpdateLiveStausxml then opens the project's live
 * status file, creating it if needed. It removes any earlier entry for the same respondent,
 * appends a shorter entry built by getBackupDoc1 and saves the file. When the device is online and
 * livestatus is "1" or "2", it connects to the SQL server on a background thread and then calls
 * ClsLiveStatus.showDataFiles.
 */
package org.pridefen.red;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Xml;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlSerializer;

public class Thanks extends Activity {

	ImageButton btnExit, btnNext;
	/**
	 * Set again on each UpdateLiveStausxml call, so it holds the last live status path written.
	 */
	String LiveStatusPath = "";	
	String Livestatustblname="Livestatus"; 
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_thanks);
		
		TextView tv = (TextView) findViewById(R.id.txtThanks);
		String myTv= tv.getText().toString();
		// The name is filled in only when the layout text holds a "$", and String.replace swaps
		// every "$". The respondent element is found by the id projectName_respId, for example
		// "P1_7" for project "P1" and respondent "7". Its first respondent-name child gives the
		// trimmed name.
		if(myTv.contains("$"))
		{			
			String name = ClsDeclaration.gdoc.getElementById(ClsDeclaration.projectName+"_"+ClsDeclaration.respId).getElementsByTagName(ClsDeclaration.fieldRespName).item(0).getTextContent().toString().trim();
			myTv= myTv.replace("$", name);
			tv.setText(myTv);
		}

	
		// Both files are written on the UI thread as the screen is created, and every exception is
		// caught inside, so the screen still appears if writing fails.
		createRespondentWiseBackup();

		btnNext=(ImageButton)findViewById(R.id.btnNext);
		btnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				
				// Finishing this screen before opening Login2020 means pressing back from the
				// login screen does not return here.
				Thanks.this.finish();
				Intent i= new Intent(getApplicationContext(),Login2020.class);
				startActivity(i);
			}
		});

		// To exit 	
		
		 btnExit= (ImageButton)findViewById(R.id.btnExitN);
			btnExit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Closes only this activity; no other screen is opened.
					Thanks.this.finish();				
				}
			});
		
		
		
	}

	

	private void createRespondentWiseBackup() {

		FileOutputStream fileos = null;
		ClsFunction objclsfunction = new ClsFunction();
		
      
		
		// The date pattern (day, short month name, four-digit year) goes into the file name, so
		// there is one backup per respondent per day. A second run on the same day replaces that
		// day's file.
		String ActualDate = objclsfunction.mFormatDate(Calendar.getInstance().getTime(), "ddMMMyyyy");	

		String backUpFilePath = ClsDeclaration.BackupDirecotory + ClsDeclaration.projectName + "_"
				+ ActualDate+ "_" + ClsDeclaration.respId+ ".xml";
		
		File backUpFile = new File(backUpFilePath);

		try {

			// Deleting first ensures the file always starts from the empty skeleton written below,
			// not from an earlier backup.
			if (backUpFile.exists()) {
				backUpFile.delete();
			}

			backUpFile.createNewFile();
			fileos = new FileOutputStream(backUpFile);

			// Writes a minimal UTF-8 document with an empty NewDataSet root, so the parser below
			// has a root to append the respondent to.
			XmlSerializer serializer = Xml.newSerializer();
			serializer.setOutput(fileos, "UTF-8");
			serializer.startDocument(null, true);
			serializer.setFeature(
					"http://xmlpull.org/v1/doc/features.html#indent-output",
					true);
			serializer.startTag(null, "NewDataSet");
			serializer.endTag(null, "NewDataSet");
			serializer.endDocument();
			serializer.flush();
			// The stream is closed before parsing, so the parser reads the flushed skeleton.
			fileos.close();

			// Get the document of the new file

			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document backupdoc = db.parse(backUpFile);
			

			// Get the Modified doc
			Document Finaldoc = getBackupDoc(backupdoc);
			// Spaces in the path become backslashes. This changed path is used both as the
			// document URI and as the target for writeDataToXML.
			backUpFilePath = backUpFilePath.replace(" ", "\\");
			Finaldoc.setDocumentURI(backUpFilePath);
			
			// Save the final document
			objclsfunction.writeDataToXML(Finaldoc, backUpFilePath);
			
			//create /update live status xml
			UpdateLiveStausxml(backUpFilePath,ActualDate);

	
		} catch (Exception e) {
			// Any failure, such as no element with the respondent's id in gdoc, ends up here. The
			// file may then keep only the empty root.
			e.printStackTrace();
		}

		
		
	}
	

	/**
	 * Copies each child of the respondent's element into a new element with the same tag name and
	 * its text content only, so child attributes and nested structure are flattened into text. The
	 * entry is wrapped in an element named after the project, and that element carries the same
	 * id.
	 */
	private Document getBackupDoc(Document backupdoc) {

		Element element = null;
		Element RootElement = backupdoc.getDocumentElement();
		
		try {
			Element Datatables = backupdoc.createElement(ClsDeclaration.projectName);
			Datatables.setAttribute("id", ClsDeclaration.projectName+"_"+ClsDeclaration.respId);
			Element resEle=ClsDeclaration.gdoc.getElementById(ClsDeclaration.projectName+"_"+ClsDeclaration.respId);
				
			for (int a = 0; a < resEle.getChildNodes().getLength(); a++) {
				
				element = (Element) resEle.getChildNodes().item(a);			
				Element project = backupdoc.createElement(element.getNodeName());
			
				project.setTextContent(element.getTextContent());
				Datatables.appendChild(project);
				
			}
		
			RootElement.appendChild(Datatables);
			
			return backupdoc;

		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached only after an exception, in which case the document is returned with whatever
		// had been added before the failure.
		return backupdoc;
	}
	
	

	
	private void UpdateLiveStausxml(String backuppath,String ActualDate) {

		
		

		FileOutputStream fileos = null;
		ClsFunction objclsfunction = new ClsFunction();
		
		LiveStatusPath = ClsDeclaration.projectDirectory
				+ ClsDeclaration.projectName + "_LiveStatus.xml";
		File LiveStatusFile = new File(LiveStatusPath);

		try {
			// entries not uploaded yet stay in the file
			if (!LiveStatusFile.exists()) {

			LiveStatusFile.createNewFile();
			fileos = new FileOutputStream(LiveStatusFile);

			XmlSerializer serializer = Xml.newSerializer();
			serializer.setOutput(fileos, "UTF-8");
			serializer.startDocument(null, true);
			serializer.setFeature(
					"http://xmlpull.org/v1/doc/features.html#indent-output",
					true);
			serializer.startTag(null, "NewDataSet");
			serializer.endTag(null, "NewDataSet");
			serializer.endDocument();
			serializer.flush();
			fileos.close();
			}

			// Get the document of the file

			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.parse(new File(LiveStatusPath));	
			
												
			// Delete the same respondent id
			deleteElementFromXml(doc, ClsDeclaration.respId);

			// Get the Modified doc
			Document backupdoc = getBackupDoc1(doc);
			
			
			// Save the final document
			LiveStatusPath = LiveStatusPath.replace(" ", "\\");
			backupdoc.setDocumentURI(LiveStatusPath);
			objclsfunction.writeDataToXML(backupdoc, LiveStatusPath);
	
			
			Boolean isInternetPresent=objclsfunction.hasInternetConnection(this);

			// The non-short-circuit & and | evaluate every operand. The condition is true only
			// when the device is online and livestatus is "1" or "2".
			if (isInternetPresent & (ClsDeclaration.livestatus.equals("1") | ClsDeclaration.livestatus.equals("2")))
		    {
				// connect off the UI thread
				new AsyncTask<Void, Void, Boolean>() {
					@Override
					protected Boolean doInBackground(Void... params) {
						// Opens the database connection on a worker thread and returns whether it
						// succeeded.
						return new ClsSQLConnection().connection(ClsSQLConnection.serverName, ClsSQLConnection.dbName, ClsSQLConnection.Uname,ClsSQLConnection.Pwd);
					}

					@Override
					protected void onPostExecute(Boolean isConnected) {
				// onPostExecute runs on the UI thread. isLive is set to "0" before showDataFiles
				// is called.
				if (isConnected==true)
				{
					ClsLiveStatus clsls= new ClsLiveStatus();
					ClsDeclaration.isLive="0";
					clsls.showDataFiles();

				}
					}
				}.execute();
		    }
			
			
		} catch (Exception e) {
			e.printStackTrace();
		}

		
		
	}
	
	
	//Delete the same respondent id.... 
	private static boolean deleteElementFromXml(Document XmlDoc,
			String RespId)

	{

		boolean isDeleted=false;
		// Only elements whose tag is the project name are checked. The first one whose id equals
		// projectName_RespId, for example "P1_7", is removed, and the loop then stops.
		NodeList nodeList = XmlDoc.getElementsByTagName(ClsDeclaration.projectName);
		int nodeListLength = nodeList.getLength();

		for (int index = 0; index < nodeListLength; index++) {
			Node currentNode = nodeList.item(index);

			if (currentNode.getNodeType() == Node.ELEMENT_NODE) {
				Element currentElement = (Element) currentNode;

				// If there is an attribute named 'id' then get its value and
				// compare it to the id on the element we're looking for
				if ((currentElement.getAttribute("id")).equals(ClsDeclaration.projectName+"_"+RespId)) {

					// If the comparison is true then remove the element 
					Node prevNode = currentNode.getPreviousSibling();
					// A whitespace-only text node just before the entry is removed along with it,
					// so blank lines do not build up in the file over repeated rewrites. Both
					// removals call removeChild on the root element, so the entry must be a direct
					// child of the root.
					if ((prevNode != null)
							&& (prevNode.getNodeType() == Node.TEXT_NODE)
							&& (prevNode.getNodeValue().trim().length() == 0)) {
						XmlDoc.getDocumentElement().removeChild(prevNode);
	
					}
	
					XmlDoc.getDocumentElement().removeChild(currentElement);
					isDeleted = true;
					break;

				}

			}

		}

		return isDeleted;
	}
	
	//for appending nodes in one file
	private Document getBackupDoc1(Document backupdoc) {

		Element element = null;

		Element RootElement = backupdoc.getDocumentElement();
		ClsFunction clsfn = new ClsFunction();
		ClsDeclaration  objcls= new ClsDeclaration();
		
		try {
			Element Datatables = backupdoc.createElement(ClsDeclaration.projectName);
			Datatables.setAttribute("id", ClsDeclaration.projectName+"_"+ClsDeclaration.respId);
			Element resEle=ClsDeclaration.gdoc.getElementById(ClsDeclaration.projectName+"_"+ClsDeclaration.respId);
				
			for (int a = 0; a < ClsDeclaration.livestatusarr.length; a++) {
				
				if (!ClsDeclaration.livestatusarr[a].equals("Device_srno"))
				{
				element = (Element) resEle.getElementsByTagName(ClsDeclaration.livestatusarr[a]).item(0);					
					
				
				Element project = backupdoc.createElement(element.getNodeName());
				project.setTextContent(element.getTextContent());				
				Datatables.appendChild(project);

				}

				
				else
				{
					// Device_srno does not come from the respondent data. It is read from the
					// profile ini under the key SrNo, and it is an empty string when that file
					// does not exist.
					element = backupdoc.createElement("Device_srno");
					String srNo="";
					if (new File(objcls.profileIni).exists()) {		
					srNo=clsfn.ReadFromIni("SrNo",objcls.profileIni);							
					}
					element.setTextContent(srNo);
					Datatables.appendChild(element);
				}
				
				
			}
		
			RootElement.appendChild(Datatables);
			
			return backupdoc;

		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached only after an exception; the document may then hold a partly built entry or none
		// at all.
		return backupdoc;
	}
}
