/*
 * Lists the local XML data files of the current centre, lets the user choose which to send, and
 * uploads their records to a SQL Server database over JDBC. At start-up, after a short delay, it
 * loads the log of uploaded records, the GPS distance document and the synched-files document,
 * builds the file and record lists with showDataFiles, and runs preparingSQL to create tables,
 * read the column structure and prepare one batched insert per table. Pressing sync checks the
 * device's Syncactive flag, marks the registration row as started, and runs onRecordUpload, which
 * walks the flat record list through onRecordSynch, inserting or updating each record and
 * refreshing the list on the UI thread. Pause stores the loop index in RecordLoop and resume
 * restarts from it. The record and file lists, the shared connection con, the scratch string
 * Query, mRespId and the counters in ClsDeclaration are shared by all these steps, so the
 * preparation order matters.
 */
package org.pridefen.red;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.util.Xml;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vksindia.typewritter.Typewriter;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlSerializer;

public class SynchActivity extends Activity {
	TextView tvsyncStatus;
	Button btnStop,btnPause;
	String textPause,textResume;
	/**
	 * Suffix added to the project name to name the server table that says, per field, which data
	 * table it belongs to and whether it is a fixed column.
	 */
	String UploadStructureTblName="_UploadStructure";
	/**
	 * Newline-separated response ids collected by InsertData and UpdateData since the last batch
	 * flush. They are written to the upload log on a file's last record and then reset; a failed
	 * batch clears them so that file's ids are not logged.
	 */
	String mRespId="";
	LinearLayout linpause,linemail;
	/**
	 * Connection shared by most queries; methods reopen it through clssql whenever isClosed
	 * reports it closed.
	 */
	Connection con;
	ClsSQLConnection clssql;
	ImageButton btnSynch,btnSendData,btnRefresh;
	ProgressBar pgb;
	Document docSynchedFileDetails,docGPSDistance;
	ListView lstFDetails;
	int prjID;
	FilenameFilter XMLFilter;
	/**
	 * Keyed by field name and holding only non-fixed structure fields, each with its full
	 * data-table name; readStructure uses it to route a field to its table.
	 */
	HashMap<String,SQLSynchStructure> hsMapSQLSynchStruct;
	/**
	 * Bare table names from the structure table plus missedTagTbl, ordered by tableid. Index j
	 * here matches index j in arrLstPreparedStmt, which the insert and update loops rely on.
	 */
	ArrayList<String> arrSQLTables;
	/**
	 * One prepared insert per entry of arrSQLTables, in the same order; batches build up on these
	 * across the records of a file.
	 */
	ArrayList<PreparedStatement> arrLstPreparedStmt;
	/**
	 * missedTagTbl is the table suffix for fields found in the asset file but absent from the
	 * structure table; dataPath is the folder scanned for XML files.
	 */
	String missedTagTbl="Missing",dataPath;
	/**
	 * Head entry (index 0) is always the file currently being uploaded; onRecordSynch removes it
	 * when that file's last record is done, so the next file moves to the front.
	 */
	List<SynchFileDetails> mSynchFileDetails;
	/**
	 * Flat list of all records to send, grouped by file in list order, each holding its DOM row
	 * and its first/last flags and position within its file.
	 */
	List<SynchRecordDetails> mSynchRecordDetails;
	SyncDetailsAdapter synAdp;
	RelativeLayout relSynchDetails;
	FileOutputStream fos;
	BufferedWriter bw;
	TextToSpeech ttobj;
	/**
	 * Response ids already uploaded, read by clsfn.readUploadedRec; showDataFiles skips these
	 * unless all data is requested.
	 */
	HashMap<String, String> hsRec;
	/**
	 * Returned from onCreateOptionsMenu; set to false when sync starts so invalidateOptionsMenu
	 * removes the menu for the rest of the upload.
	 */
	boolean blnMenuVisibility=true;
	/**
	 * 0 until sync starts, then PAUSE_THREAD or RESUME_THREAD; the upload loop reads it before
	 * each record.
	 */
	int threadStatus=0;
	final int PAUSE_THREAD=1;
	final int RESUME_THREAD=2;
	int FileLoop=0;
    /**
     * Index of the record the upload loop stopped at when paused; a new task resumes from it.
     */
    int RecordLoop=0;
    /**
     * Auto_File_Id of the _datafile row for the file being uploaded; set at each file's first
     * record and passed to InsertData.
     */
    int XML_FILE_ID = 0; 
	boolean isThreadInterrupted=false;
	ClsFunction clsfn = new ClsFunction();
	final Context context = this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_synch);
		// Success and unsuccess counters are reset per activity start; onRecordSynch resets them
		// again at each file's first record.
		ClsDeclaration.showalldata=false;
		ClsDeclaration.SCount=0;ClsDeclaration.UCount=0;
		clssql = new ClsSQLConnection();
		// The UK locale is set in the init callback, because the engine can only take a language
		// once it has finished initialising.
		ttobj=new TextToSpeech(getApplicationContext(),
			      new TextToSpeech.OnInitListener() {
			      @Override
			      public void onInit(int status) {
			         ttobj.setLanguage(Locale.UK);
			         
			      }
			   });
		dataPath=ClsDeclaration.projectDirectory+"/Data/"+ClsDeclaration.gcentreName;
		relSynchDetails=(RelativeLayout) findViewById(R.id.relSynchDetails);
		textPause=getResources().getString(R.string.strSynchPause);
		textResume=getResources().getString(R.string.strSyncResume);
		linpause=(LinearLayout) findViewById(R.id.linpause);
		btnPause=(Button) findViewById(R.id.btnPause);
		// The button's own text is the pause state: the pause text means running. Resume sets
		// RESUME_THREAD before onDataSynch so the new task processes records instead of stopping
		// at once.
		btnPause.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if(btnPause.getText().toString().equals(textPause)){
					btnPause.setText(textResume);
					threadStatus=PAUSE_THREAD;
				}else if(btnPause.getText().toString().equals(textResume)){
					btnPause.setText(textPause);
					threadStatus=RESUME_THREAD;
					onDataSynch();
				}
			}
		});
		btnStop=(Button) findViewById(R.id.btnStop);
		// Stop only closes the activity.
		btnStop.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				 finish();
				 
			}
		});	
	    lstFDetails=(ListView) findViewById(R.id.lstFileDetails);
		linemail=(LinearLayout) findViewById(R.id.linemail);
		btnRefresh = (ImageButton)findViewById(R.id.imgRefresh);
	    // Refresh rebuilds the lists with only records not yet in the upload log and shows the
	    // sync button again.
	    btnRefresh.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				ClsDeclaration.showalldata=false;
				btnSynch.setVisibility(View.VISIBLE);
				showDataFiles(false);
			}
		});
		pgb=(ProgressBar) findViewById(R.id.pgbStatus);
		tvsyncStatus=(TextView) findViewById(R.id.tvStatus);
		btnSynch = (ImageButton)findViewById(R.id.btnSynch);
		btnSynch.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				ClsDeclaration.showalldata=false;
				// The count is taken before any removal, while the index maths below adjusts for
				// items already removed.
				int mListCount = synAdp.getCount();
				int removedFiles = 0;
				// drop the files (and their records) that were not selected
				for (int i = 0; i < mListCount; i++){
					// Read again for each file because earlier removals have shortened the record
					// list.
					int totalRecords = mSynchRecordDetails.size();
					if(!mSynchFileDetails.get(i-removedFiles).getIsFileSelected()){
					 int len=0; 
					 for(int j=0;j<totalRecords;j++){
						 // Records match their file by the short file name set in showDataFiles,
						 // so all of an unselected file's records leave the upload list as well.
						 if(mSynchRecordDetails.get(j-len).getFileName().equals(mSynchFileDetails.get(i-removedFiles).getFileName())){
							 mSynchRecordDetails.remove(j-len);
							 len++;
						 }
						 
					 }
					 mSynchFileDetails.remove(i-removedFiles);
					 removedFiles++;
					}
				}
				synAdp.notifyDataSetChanged();
				
				if(synAdp.getCount()>0 ){
					if(new ClsFunction().hasInternetConnection(SynchActivity.this)){
					ClsDeclaration.pgbDlg.show();	
					ClsDeclaration.pgbDlg.setMessage("Establishing connection to the server");
					// A trial connection through a new ClsSQLConnection is made first; only if it
					// succeeds is the shared connection fetched.
					if(new ClsSQLConnection().connection(ClsSQLConnection.serverName,ClsSQLConnection.dbName,ClsSQLConnection.Uname,ClsSQLConnection.Pwd)){
						blnMenuVisibility=false;
						invalidateOptionsMenu();
						// Starts as "true", so when the query throws an SQLException or returns no
						// row the upload still goes ahead.
						String authStatus="true";
						try{
							
							String authQuery;
							
								con= clssql.getConnObject(ClsSQLConnection.serverName,ClsSQLConnection.dbName,ClsSQLConnection.Uname,ClsSQLConnection.Pwd);
							
							
							// gdeviceId must parse as an int; any other text throws
							// NumberFormatException, which the SQLException handler here does not
							// catch.
							authQuery = "Select Syncactive from "+ClsDeclaration.projectName+"_Reglap  where device_id = '"+Integer.parseInt(ClsDeclaration.gdeviceId)+"'" ;
							Statement stmt = con.createStatement();
					        ResultSet  rset = stmt.executeQuery(authQuery) ;
					        if( rset.next())
					        	authStatus = rset.getString("Syncactive");
					        
						}
						catch (SQLException e)
				        {
				            e.printStackTrace();
				        }
				        
						// Compared case-insensitively, so a stored "True" or "true" both allow
						// syncing.
						if(authStatus.equalsIgnoreCase("True")){
							// The action buttons are hidden while uploading so the lists cannot be
							// rebuilt under the running task; only pause and stop stay.
							btnSynch.setVisibility(View.INVISIBLE);
							btnRefresh.setVisibility(View.INVISIBLE);
							btnSendData.setVisibility(View.INVISIBLE);
							linpause.setVisibility(View.VISIBLE);
							
							
							Date date = new Date();
							
							String logintime=clsfn.mFormatDate(date, "dd-MMM-yyyy hh:mm:ss a");
							
							con= clssql.getConnObject(ClsSQLConnection.serverName,ClsSQLConnection.dbName,ClsSQLConnection.Uname,ClsSQLConnection.Pwd);
							
							// Marks this device's registration row as started, with the fresh and
							// modified counts, centre, and GPS position and address.
							String updateQuery = "update "+ClsDeclaration.projectName+"_Reglap set UplLoginTime = '"+logintime+"' ,uplstatus = 'Sync Started', UplFreshRec ="+ClsDeclaration.FreshCount+",UplModifiedRec = "+ClsDeclaration.ModifyCount+", UplLogoutTime = '',UplCenter = '"+ClsDeclaration.gcentreName+"', UplFileName = '', UplLatitude = '"+ClsDeclaration.lat+"', UplLogitude = '"+ClsDeclaration.lng+"', UplAddress = '"+ClsDeclaration.gpsAddress+"', Active = 'True' where device_id = '"+Integer.parseInt(ClsDeclaration.gdeviceId)+"'";
							try {
								con.createStatement().executeUpdate(updateQuery);
							} catch (SQLException e) {
								e.printStackTrace();
							}
								
							// Without RESUME_THREAD the loop in onRecordUpload would see status 0,
							// neither sync nor break, and run through every record doing nothing.
							threadStatus=RESUME_THREAD;
							// The progress bar counts files, not records; onRecordSynch adds one
							// per finished file.
							pgb.setMax(synAdp.getCount());
							onDataSynch();
						}else{
							ClsDeclaration.pgbDlg.dismiss();
							createAlertDialog("Please Contact to vendor");
						}
						
						
					
					}else{
						Toast.makeText(getApplicationContext(), "Connection to the server failed."
								+ "Please try again later", Toast.LENGTH_LONG).show();
					}
				
				}else{
					Toast.makeText(getApplicationContext(), "Please connect to the Internet", Toast.LENGTH_LONG).show();}
			}
				else{
					tvsyncStatus.setText("No file selected to upload");	
				}
				
				
			}
		});
		btnSendData = (ImageButton)findViewById(R.id.button2);
		// The send-data button is shown whenever the flag is anything other than "0".
		if(!ClsDeclaration.disablemailbtn.equals("0"))
		{
			btnSendData.setVisibility(View.VISIBLE);
		}
		// One builder is made here and reused; message, icon and buttons are set again on each
		// click before show.
		final AlertDialog.Builder alert= new AlertDialog.Builder(SynchActivity.this, AlertDialog.THEME_HOLO_DARK);
		
		alert.setTitle(ClsDeclaration.projectName);
		
		btnSendData.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						
						
						// Yes opens DataSend; No just closes the dialog.
						alert.setMessage(ClsDeclaration.senddata1+"\n\n"+ClsDeclaration.senddata2+"\n\n"+ClsDeclaration.senddata3);

						alert.setIcon(R.drawable.info);
						alert.setPositiveButton("Yes",new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								
								ClsDeclaration.isShowall=false;
								Intent myintent = null;
								
								
								myintent = new Intent(SynchActivity.this,DataSend.class);
								
								startActivity(myintent);
							}
						});
						alert.setNegativeButton("No",null);
						alert.setCancelable(false);
						alert.show();
				    }
			
		});
		
		
		// Accepts any name ending in "xml", case-insensitively, so "A.XML" passes, and so does a
		// name ending in xml with no dot.
		XMLFilter = new FilenameFilter() {
		    public boolean accept(File dir, String name) {
		        String lowercaseName = name.toLowerCase();
		        if (lowercaseName.endsWith("xml")) {
		            return true;
		        } else {
		            return false;
		        }
		    }
		};
		// The shared dialog from the previous screen is replaced by one tied to this activity.
		ClsDeclaration.pgbDlg.dismiss();
		ClsDeclaration.pgbDlg = new ProgressDialog(this);
		ClsDeclaration.pgbDlg.setMessage("Loading data files");
		ClsDeclaration.pgbDlg.show();
	    
		// The background thread only waits 500 ms and then posts the loading back to the UI
		// thread, so the loading itself runs on the UI thread.
		new Thread(new Runnable() {
			public void run() {
		        try {
					Thread.sleep(500);
				} catch (Exception e) {}
		        runOnUiThread(new Runnable() {
					public void run() {
				        // hsRec and docGPSDistance must be loaded before showDataFiles, which
				        // reads both for each file.
				        hsRec=clsfn.readUploadedRec();
				        readDistanceFile();
				        try {
				        	
							// Opened in append mode so ids from earlier sessions stay in the
							// upload log; uploadedRecordDetails writes through bw.
							fos = new FileOutputStream(new File(ClsDeclaration.uploadRerdDetail), true);
							bw=new BufferedWriter(new OutputStreamWriter(fos));
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						}
				        
				        // Loads docSynchedFileDetails, which onRecordSynch appends to as each file
				        // finishes.
				        createSynchFileDetails();
				        	showDataFiles(false);
				        
				        if(mSynchFileDetails.size()>0){
				        	ClsDeclaration.pgbDlg.setMessage("Preparing for data synchronization");
				            ClsDeclaration.pgbDlg.show();
				            // Table setup and statement preparation run only when there is
				            // something to upload; otherwise the menu path runs them later.
				            preparingSQL();
				            ClsDeclaration.pgbDlg.dismiss();
				        }
					}
				});
		        ClsDeclaration.pgbDlg.dismiss();
			}
		}).start();
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.synch, menu);
		// Returning false keeps the menu from being shown.
		return blnMenuVisibility;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		int itemId = item.getItemId();
		if (itemId == R.id.item_AllData) {
			showDataFiles(true);
			// When all data is shown and preparation has not run yet (arrSQLTables still null), it
			// is done now.
			if(arrSQLTables==null && mSynchFileDetails.size()>0)
				preparingSQL();
		} else if (itemId == R.id.item_NotSynch) {
			showDataFiles(false);
		}
		return super.onOptionsItemSelected(item);
	}
	/**
	 * Rebuilds both lists from the XML files in dataPath. Each child element of a file's root is
	 * one record; already-uploaded ones are skipped unless isAll is set. Only files that keep at
	 * least one record get a file entry. When the folder is missing, the lists stay empty and the
	 * empty-state branch at the end runs.
	 */
	private void showDataFiles(boolean isAll) {
		File[] xmlfiles;
		mSynchFileDetails = new ArrayList<SynchFileDetails>();
		File fileM= new File(dataPath);
		if(fileM.exists()){
			xmlfiles=fileM.listFiles(XMLFilter);
			
			synAdp=new SyncDetailsAdapter(mSynchFileDetails, this);
			lstFDetails.setAdapter(synAdp);
		
			mSynchRecordDetails = new ArrayList<SynchRecordDetails>();
			int recordidx=0,fileRecLen=0,fileidx=0;
			for (File f : xmlfiles){
				
				String mSFileName=f.getName();
				// Keeps the name up to its first dot, so "Proj_A1.xml" gives "Proj_A1".
				mSFileName=mSFileName.substring(0,mSFileName.indexOf("."));
				Date lastModDate = new Date(f.lastModified());
				String modifyTime=clsfn.mFormatDate(lastModDate,"dd-MMM-yyyy hh:mm:ss a");
				String distance="";
				try{
					// The distance document has one element per file, named after the file with
					// its ".xml"; with no such element item(0) is null and the caught exception
					// sets "NA".
					NodeList nl = docGPSDistance.getElementsByTagName(mSFileName+".xml");
					distance = nl.item(0).getTextContent();
				}catch(Exception ex){ex.printStackTrace();distance="NA";}
				// Strips the project name and one separator character, so with project "Proj",
				// "Proj_A1" gives "A1". File names shorter than the project name plus one throw
				// here, outside the try.
				String mDataFile = mSFileName.substring(ClsDeclaration.projectName.length()+1);
				// Integer division, so a 1500-byte file shows as 1 KB and a 900-byte one as 0.
				long fileSize=f.length()/1000;//in KiloBytes
				int scount=0,unscount=0;
				
				try {
					DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
					DocumentBuilder builder;
					builder = factory.newDocumentBuilder();
					Document doc = builder.parse(f);
					
					Element rootElement = doc.getDocumentElement();
					org.w3c.dom.Node nodeRoot;
					Element nDataRow;
					NodeList nchild = rootElement.getChildNodes();
					
					int totalRecords = nchild.getLength();
					SynchRecordDetails mSynchRecDetail;
					boolean stForF=true,isSuccessful;
					String respId;
					// Each child node is cast to Element; a node that is not an element throws,
					// and the catch below abandons the rest of that file.
					for (int i = 0; i < totalRecords; i++) {
						nodeRoot= rootElement.getChildNodes().item(i);
						nDataRow=(Element) nodeRoot;
						// Every record must contain the response-id and success tags; a missing
						// tag makes item(0) null and ends the file's loop through the catch.
						respId=nDataRow.getElementsByTagName(ClsDeclaration.fieldRespid).item(0).getTextContent();
						
						// records already uploaded are skipped unless all data is shown
						if(!isAll && hsRec.containsKey(respId))
							continue;
						
						//Checking whether the record having success or not
						isSuccessful=nDataRow.getElementsByTagName(ClsDeclaration.fieldSuccess).item(0).getTextContent().equals("1");
						if (false & !isSuccessful)
							continue;
						if(isSuccessful){
							scount++;}
						else
							{unscount++;}
						mSynchRecDetail= new SynchRecordDetails();
						mSynchRecDetail.setRespId(respId);
						mSynchRecDetail.setRecLen(0);
					
						mSynchRecDetail.setDistanceBWDay(distance);
						// A 1-based position among this file's kept records, shown as "Record n /
						// total" during upload.
						mSynchRecDetail.setRecNumber(scount+unscount);
						mSynchRecDetail.setXML_ModifyTime(modifyTime);
						mSynchRecDetail.setmCenter(ClsDeclaration.gcentreName);
						// Only the first kept record of each file is flagged; onRecordSynch uses
						// that flag to create the _datafile row and reset the per-file counters.
						if(!stForF)
							mSynchRecDetail.setFirstRecord(false);
						else{
							mSynchRecDetail.setFirstRecord(true);stForF=false;
						}
						mSynchRecDetail.setLastRecord(false);
						mSynchRecDetail.setFileName(mDataFile);
						mSynchRecDetail.setFilePath(f.getAbsolutePath());
						mSynchRecDetail.setnDataRow(nDataRow);
					    mSynchRecordDetails.add(recordidx, mSynchRecDetail);
						recordidx++;
						
					}
					// recordidx-1 is the last record added so far. If this file kept none, this
					// re-marks the previous file's last record, which is already marked.
					if(mSynchRecordDetails.size()>0)
						mSynchRecordDetails.get(recordidx-1).setLastRecord(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Total kept count is known only after the loop, so it is filled in afterwards. A
				// file keeping 3 records gets RecLen 3 on each, with RecNumber 1, 2 and 3.
				for(int r=fileRecLen;r<recordidx;r++){
					mSynchRecordDetails.get(r).setRecLen(scount+unscount);
				}
				
				// Files whose records were all skipped get no entry in the file list.
				if(recordidx-fileRecLen>0){
					SynchFileDetails synchDetails = new SynchFileDetails(mDataFile, f.getAbsolutePath(), fileSize, "", true);
					synchDetails.setsSuccessCount(scount);
					synchDetails.setsUnsuccessCount(unscount);
					
					mSynchFileDetails.add(fileidx,synchDetails);
					fileidx++;
				}			
				// Start index of the next file's records in the flat list.
				fileRecLen=recordidx;
					
			}
			synAdp.notifyDataSetChanged();
		}
		
		Typewriter tw1 = (Typewriter) findViewById(R.id.typewriter1);
		// With nothing to send, the message is shown and spoken and the upload log writer is
		// closed, since no upload will use it.
		if(mSynchFileDetails.size()==0){
			btnSynch.setVisibility(View.INVISIBLE);
			btnRefresh.setVisibility(View.INVISIBLE);
			if(!ClsDeclaration.disablemailbtn.equals("0"))
			{
				btnSendData.setVisibility(View.VISIBLE);
			}
			tw1.setVisibility(View.VISIBLE);
			tw1.setText("OOPS!!!!. No Record found to synch");
			ttobj.speak("OOPS!!!!. No Record found to synch", TextToSpeech.QUEUE_FLUSH, null);
			try {
				bw.close();
				fos.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			ClsDeclaration.pgbDlg.dismiss();
			
		}else{tw1.setVisibility(View.INVISIBLE);
		  btnSynch.setVisibility(View.VISIBLE);
		  if(!ClsDeclaration.disablemailbtn.equals("0"))
			{
			  btnSendData.setVisibility(View.VISIBLE);
			}
		}
	}
	/**
	 * The AsyncTask is started from a runnable posted to the UI thread; the extra thread only
	 * dismisses the shared dialog first.
	 */
	private void onDataSynch(){
		Thread uplThread=new Thread(){
			public void run() {
				ClsDeclaration.pgbDlg.dismiss();
				runOnUiThread(new Runnable() {
					public void run() {
						onRecordUpload recordUploadTask=new onRecordUpload();
						recordUploadTask.execute("");	
					}
				});
			};
		};
		uplThread.start();
		
		
	}
	/**
	 * Order matters: CreateTable calls createDataTable, which fills arrSQLTables;
	 * createDataColumns needs that list and sets the fixed columns; readStructure needs both to
	 * build the prepared statements.
	 */
	private void preparingSQL(){
		CreateTable();
		createDataColumns();
	    	readStructure();
	}
	private void CreateTable() 
	{
		try
		{
			Statement mstmt = clssql.getConnObject(ClsSQLConnection.serverName,ClsSQLConnection.dbName,ClsSQLConnection.Uname,ClsSQLConnection.Pwd).createStatement();
			// The Projects table is created on the server only if it does not already exist.
			Query ="if not exists(select * from "+ClsSQLConnection.dbName+".dbo.sysobjects where name = 'projects' )"+
			 "create table "+ClsSQLConnection.dbName+".dbo.Projects"+
			" (" +
			"[Project_Id] int primary key identity(1,1),"+
			"[Project_Name] nvarchar(50),"+
			"[Last_Update] datetime,"+
			"Total int,"+
			"Successful int,"+
			"Unsuccessful int,"+
			"Active bit" +
			")";
			mstmt.execute(Query);
			// One batch inserts the project row if it is missing and then selects its id, so rs
			// holds the id whether the row is new or old; prjID goes into each _datafile insert.
			Query = "if not exists(select * from "+ClsSQLConnection.dbName+".dbo.Projects where Project_Name = '"+
			ClsDeclaration.projectName+"' )" +
			"insert into "+ClsSQLConnection.dbName+".dbo.Projects (Project_Name)values('"+ClsDeclaration.projectName+"') "+
			"select Project_Id from "+ClsSQLConnection.dbName+".dbo.Projects where Project_Name = '"+ClsDeclaration.projectName+"'";
			ResultSet rs = mstmt.executeQuery(Query);
			rs.next();
			prjID = rs.getInt(1);
			// Master table: one row per respondent, keyed by Auto_Resp_id, which the per-table
			// data rows reference.
			Query = "if not exists (select * from "+ClsSQLConnection.dbName+".dbo.sysobjects  where name = '"+ClsDeclaration.SynchSQLTableName+"_Master') create table "+ClsSQLConnection.dbName+".dbo.["+ClsDeclaration.SynchSQLTableName+
			"_Master] ( Auto_Resp_id int primary key identity NOT NULL ,[Xml_file_ID] [int] NULL , ["+
			ClsDeclaration.fieldRespid+"] nvarchar(100) ,["+ClsDeclaration.fieldUniqRespId+"] nvarchar(100) ,["+
			ClsDeclaration.fieldRespName+"] nvarchar(100)  , center nvarchar (100) ,[TL_Id] [nvarchar](50) , [TL_Name] [nvarchar](50) , [Intrviewer_Id] [nvarchar](50) , [Intrviewer_Name] [nvarchar](50) , "+
			"laptopname nvarchar (3000) , uploadDate datetime, Successful bit , ModifiedTime nvarchar (3000),Download bit,Full_Upload nvarchar (20),StarTime nvarchar (3000),EndTime nvarchar (3000),ModStartTime nvarchar (3000),ModEndTime nvarchar (3000) ,InterviewDate datetime,Upload_Date1 nvarchar (30) ,Upload_DevID nvarchar (30),Data_Device_ID nvarchar (10))";

		mstmt.execute(Query);
			
			// One row per uploaded XML file; InsertDatafile matches on XML_Name and Center.
			Query = "if not exists(select * from "+ClsSQLConnection.dbName+".dbo.sysobjects where name = '"+ClsDeclaration.SynchSQLTableName+
			"_datafile' )create table "+ClsSQLConnection.dbName+".dbo.["+ClsDeclaration.SynchSQLTableName+
			"_datafile] ("+
			"[Auto_File_Id] int primary key identity(1,1),"+
			"[Project_Id] int, "+
			"[XML_Name] nvarchar(250),"+
			"[XML_Modify_Time]  nvarchar(50)," +
			"[Upload_Time] datetime," +
			"Center nvarchar (50)," +
			"[Laptop_Id] int ," +
			"[Laptop_Name] nvarchar (50)," +
			"Total int," +
			"Successful int," +
			"Unsuccessful int," +
			"[Upload_Count] int," +
			"[Uploaded_Comp] nvarchar (50),"+
			"Distance nvarchar(50)," +
			"Active bit"+
			")";
			mstmt.execute(Query);

			// Fills arrSQLTables and creates the per-table data tables before the metadata table
			// is created.
			createDataTable();
				
				Query= "if not exists (select * from "+ClsSQLConnection.dbName+".dbo.sysobjects  where name = '"+ClsDeclaration.SynchSQLTableName+"_Metadata') create table ["+
						ClsDeclaration.SynchSQLTableName+"_Metadata](Auto_Meta_Id int primary key identity NOT NULL ,Auto_File_Id int,"+
					"Device_Id nvarchar(5),Device_Name nvarchar(50),Device_No nvarchar(100),Latitude nvarchar(100),Longitude nvarchar(100),Upload_Add nvarchar(350))";
				mstmt.execute(Query);
			}
		catch (Exception e) {
				// Any failure in the setup clears the global upload flag.
				ClsDeclaration.blnUploadOn=false;
				e.printStackTrace();
			}
	}
	private void createDataTable() {
		arrSQLTables = new ArrayList<String>();
		// The union always adds the missedTagTbl entry with tableid 0. Each name gets a table with
		// only Srno and Auto_resp_id if it is absent; the checks are joined and run as one
		// statement.
		Query = "select distinct  tablename ,tableid from ["+ClsDeclaration.projectName+UploadStructureTblName+"] where tablename<>''" +
				"   union select '"+missedTagTbl+"' ,0 order by  tableid";
		con= clssql.getConnObject(ClsSQLConnection.serverName,ClsSQLConnection.dbName,ClsSQLConnection.Uname,ClsSQLConnection.Pwd);
		try{
			
			ResultSet rs = con.createStatement().executeQuery(Query);
			Query="";int tbl=0;
			while(rs.next()){
				String arrTable=rs.getString("tablename");
				arrSQLTables.add(tbl,arrTable);
				Query +="\nif not exists(select * from sysobjects where name='"+ClsDeclaration.SynchSQLTableName +"_"+arrTable+"' )" +
						"create table "+ClsDeclaration.SynchSQLTableName +"_"+arrTable+"(Srno int primary key identity,Auto_resp_id int)";
				tbl++;
				}
			clssql.executeNonQuery(Query);
		
		}catch(Exception e){e.printStackTrace();}
	}
	private void createMissingTagsTable() {
		// The Missing column list ends in a comma; split drops the trailing empty string, so
		// "a,b," gives ["a","b"].
		String[] missingTable=hsInsertQuery.get(ClsDeclaration.SynchSQLTableName +"_"+missedTagTbl).split(",");
		
		ArrayList<String> tags = new ArrayList<String>();
		// Reads the table's current columns so that only fields not yet present are added.
		Query="select sc.name from syscolumns sc inner join sysobjects so on sc.id=so.id where  so.name='"+ClsDeclaration.SynchSQLTableName +"_"+missedTagTbl+"'";
		
		try {
			if(con.isClosed())
				con = clssql.getConnObject(ClsSQLConnection.serverName,ClsSQLConnection.dbName,ClsSQLConnection.Uname,ClsSQLConnection.Pwd);
			
			ResultSet rs = con.createStatement().executeQuery(Query);
			String AQuery="Alter table "+"["+ClsDeclaration.SynchSQLTableName +"_"+missedTagTbl+"] add ";
			Query="";
			while(rs.next()){
				tags.add(rs.getString("name"));
			}
			for(int i=0;i<missingTable.length;i++){
				if(tags.indexOf(missingTable[i])<0){
					// Each absent field becomes a varchar(1500) column, all added by one ALTER
					// TABLE.
					Query +="["+missingTable[i]+"] varchar(1500),";
				}
			}
			if(Query.length()>0){
				// Removes the trailing comma before the column list is appended to the ALTER
				// prefix.
				Query=Query.substring(0, Query.length()-1);
				Query=AQuery+Query;
				
				try {
					if(con.isClosed())
						con = clssql.getConnObject(ClsSQLConnection.serverName,ClsSQLConnection.dbName,ClsSQLConnection.Uname,ClsSQLConnection.Pwd);
					
					clssql.executeNonQuery(Query);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	@SuppressWarnings("deprecation")
	private void createAlertDialog(String msg) {
		
		
		
		AlertDialog.Builder builder= new AlertDialog.Builder(SynchActivity.this, AlertDialog.THEME_HOLO_DARK);
		
		builder.setTitle(ClsDeclaration.projectName);
		builder.setMessage(msg);
		builder.setPositiveButton("OK",new DialogInterface.OnClickListener() {			
			public void onClick(DialogInterface dialog, int which) {dialog.dismiss();}
		});		
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}
	
	/**
	 * Map full table name to its comma-terminated bracketed column list and, in the second map, to
	 * the matching "?," placeholder list; both are built by readStructure.
	 */
	HashMap<String,String> hsInsertQuery=new HashMap<String, String>();
	HashMap<String,String> hsInsertValuesQuery= new HashMap<String, String>();
	/**
	 * Query is scratch text shared and overwritten by several methods. mFixedColumn and
	 * mFixedValueCol gather fixed columns as ",a,b" and ",?,?", later trimmed to "a,b" and "?,?",
	 * and appended to every table's insert.
	 */
	String Query="",mFixedColumn="",mFixedValueCol="";
	String[] mArrFixedCol;
	/**
	 * Reads the structure table. Fixed fields join the fixed column list and the rest are mapped
	 * to their tables. Each table then gets ALTER statements adding any structure fields it still
	 * lacks.
	 */
	private void createDataColumns(){
		Query="select * from ["+ClsDeclaration.projectName+UploadStructureTblName+"] order by tablename";
		hsMapSQLSynchStruct = new HashMap<String, SQLSynchStructure>();
		try{
			if(con.isClosed())
				con = clssql.getConnObject(ClsSQLConnection.serverName,ClsSQLConnection.dbName,ClsSQLConnection.Uname,ClsSQLConnection.Pwd);
			Statement mstmtCol = con.createStatement();
			ResultSet rs = mstmtCol.executeQuery(Query);
			
			while (rs.next()) {
				// A fixed column is sent to every data table, so it is not mapped to a single
				// table.
				if(rs.getBoolean("Fix")){
					mFixedColumn+=","+rs.getString("FieldName");
					mFixedValueCol+=",?";
				}else{
				SQLSynchStructure mSyncStruct= new SQLSynchStructure();
				mSyncStruct.setmFieldName(rs.getString("FieldName"));
				mSyncStruct.setmTableName(ClsDeclaration.SynchSQLTableName +"_"+rs.getString("TableName"));
				hsMapSQLSynchStruct.put(rs.getString("FieldName"),mSyncStruct);
				}
			}
			// The leading comma is dropped. With no fixed rows the strings are empty, substring(1)
			// throws, and the catch skips the ALTER steps below.
			mFixedColumn=mFixedColumn.substring(1);
			mFixedValueCol=mFixedValueCol.substring(1);
			mArrFixedCol=mFixedColumn.split(",");
			for(int i=0;i<arrSQLTables.size();i++){
				if(!arrSQLTables.get(i).equals(ClsDeclaration.SynchSQLTableName +"_"+missedTagTbl)) {
				// Selects structure fields not yet columns of this table that belong either to
				// this table or to no table (empty TableName); each is added as nvarchar(1500).
				Query="select FieldName from ["+ClsDeclaration.projectName+UploadStructureTblName+"] where FieldName not in(select sc.name from syscolumns sc inner join sysobjects so on sc.id=so.id where  so.name='"+ClsDeclaration.SynchSQLTableName +"_"+arrSQLTables.get(i)+"') and (TableName ='"+arrSQLTables.get(i)+"' or TableName ='')";
				ResultSet rsNewCol = mstmtCol.executeQuery(Query);
				String AQuery="Alter table "+ClsDeclaration.SynchSQLTableName +"_"+arrSQLTables.get(i)+" add ";
				Query="";
				while(rsNewCol.next()){
					Query+="["+rsNewCol.getString("FieldName")+"] nvarchar(1500),";
				}
				if(Query.length()>0){
				Query=Query.substring(0, Query.length()-1);
				Query=AQuery+Query;
				if(con.isClosed())
					con = clssql.getConnObject(ClsSQLConnection.serverName,ClsSQLConnection.dbName,ClsSQLConnection.Uname,ClsSQLConnection.Pwd);
				clssql.executeNonQuery(Query);
				}
				}
				
			}
		}catch(Exception e){e.printStackTrace();}
	}
	
	 /**
	  * Processes records from RecordLoop onward. On pause it stores the current index and stops
	  * before that record, so resume starts with it. Nothing runs after it finishes; results show
	  * through onRecordSynch's UI posts.
	  */
	 class onRecordUpload extends AsyncTask<Object, Integer, Boolean> {
			@Override
			protected Boolean doInBackground(Object... arg0) {
				
				for(int i=RecordLoop;i<mSynchRecordDetails.size();i++){
					Element rowData = mSynchRecordDetails.get(i).getnDataRow();
						if(threadStatus==RESUME_THREAD){
								onRecordSynch(rowData,i);
						}else if(threadStatus==PAUSE_THREAD){
				    		RecordLoop=i;
				    		break;
				    	}
				}
				return true;
			}	
		}
	/**
	 * Handles one record. At a file's first record it creates the _datafile row, then decides
	 * whether the record is new, changed or already current, sends it through InsertData or
	 * UpdateData, and posts the list and progress update. On a file's last record it also writes
	 * the _datafile totals and the registration status.
	 */
	private void onRecordSynch(Element rowData,int mCurrentRecIndex) {
		
		String mDataFileName = mSynchRecordDetails.get(mCurrentRecIndex).getFilePath();
		String mxmlfilename = mSynchRecordDetails.get(mCurrentRecIndex).getFileName();
		String mXML_ModifyTime = mSynchRecordDetails.get(mCurrentRecIndex).getXML_ModifyTime();
		String mCenter = mSynchRecordDetails.get(mCurrentRecIndex).getmCenter();
		boolean isLastRecord = false;
			isLastRecord = mSynchRecordDetails.get(mCurrentRecIndex).isLastRecord();
			if(mSynchRecordDetails.get(mCurrentRecIndex).isFirstRecord){
				String mDistance = mSynchRecordDetails.get(mCurrentRecIndex).getDistanceBWDay();
				
				ClsDeclaration.SCount=0;
				ClsDeclaration.UCount=0;
				// Per-file counters restart here, so the totals written at the file's last record
				// cover that file only.
				XML_FILE_ID= InsertDatafile(mDataFileName,mXML_ModifyTime,mCenter,mDistance);
				
				}
				// Success "1" and "0" are counted; any other value counts in neither.
				String respSuccess=rowData.getElementsByTagName(ClsDeclaration.fieldSuccess).item(0).getTextContent();
				if(respSuccess.equals("1"))
					ClsDeclaration.SCount++;
				
				if(respSuccess.equals("0"))
					ClsDeclaration.UCount++;

				String responseID = rowData.getElementsByTagName(ClsDeclaration.fieldRespid).item(0).getTextContent().toString();
				String respName=rowData.getElementsByTagName(ClsDeclaration.fieldRespName).item(0).getTextContent().toString();
				String resCentre=rowData.getElementsByTagName(ClsDeclaration.fieldCentreName).item(0).getTextContent().toString();
				String uniqRespId=rowData.getElementsByTagName(ClsDeclaration.fieldUniqRespId).item(0).getTextContent().toString();
				String responseModStartTime=rowData.getElementsByTagName(ClsDeclaration.fieldModifiedStarttime).item(0).getTextContent().toString();
				try {	
					// Looks up the master row by response id, name, centre and unique id, bound as
					// parameters.
					String selectQuery = 
							"Select ModifiedTime,Full_Upload  from "+ClsSQLConnection.dbName+".dbo.["+ClsDeclaration.SynchSQLTableName+"_Master]" +
							  "  where "+ClsDeclaration.fieldRespid+" = ? and "+ClsDeclaration.fieldRespName+" = ? and center = ? and "+ClsDeclaration.fieldUniqRespId+"=?";
							  
					
					String modTime,fullUploadStatus;
					Connection connSelect= clssql.getConnObject(ClsSQLConnection.serverName,ClsSQLConnection.dbName,ClsSQLConnection.Uname,ClsSQLConnection.Pwd);
					
						PreparedStatement stSelect = connSelect.prepareStatement(selectQuery);
						stSelect.setString(1, responseID);
						stSelect.setString(2, respName);
						stSelect.setString(3, resCentre);
						stSelect.setString(4, uniqRespId);
						ResultSet rs = stSelect.executeQuery();
						SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy hh:mm:ss a",Locale.UK);
						// isFresh: record needs uploading; isNew: record not yet in the master table
						boolean isFresh=false,isNew=false;
						// With a master row: empty stored time and non-empty record time is fresh;
						// both empty is fresh only when _TBL4 has no row for the respondent;
						// otherwise, if Full_Upload equals UploadStatus, fresh only when the
						// record's modified start is later than the stored time; not fully
						// uploaded is always fresh. No row means new and fresh.
						if(rs.next()){
							modTime=rs.getString(1); fullUploadStatus=rs.getString("Full_Upload");
							
							if(modTime.equals("") & (!responseModStartTime.equals(""))){
							isFresh=true;
							}else if(modTime.equals("") & responseModStartTime.equals("")){
								String modifyQuery = "Select "+ClsDeclaration.fieldRespid+"  from "+ClsSQLConnection.dbName+".dbo.["+ClsDeclaration.SynchSQLTableName+"_TBL4]" +
										 "  where "+ClsDeclaration.fieldRespid+" = ? and "+ClsDeclaration.fieldRespName+" = ?  and "+ClsDeclaration.fieldUniqRespId+"=?";
								if(connSelect.isClosed())
									connSelect= clssql.getConnObject(ClsSQLConnection.serverName,ClsSQLConnection.dbName,ClsSQLConnection.Uname,ClsSQLConnection.Pwd);
								PreparedStatement stModify = connSelect.prepareStatement(modifyQuery);
								stModify.setString(1, responseID);
								stModify.setString(2, respName);
								stModify.setString(3, uniqRespId);
								ResultSet rsModify = stModify.executeQuery();
								if(!rsModify.next())
									isFresh=true;	
							}else{
								if(fullUploadStatus.equals(ClsDeclaration.UploadStatus)){
								// Both times must match the UK pattern; a parse failure goes to
								// the outer catch, which also skips the UI update for this record.
								Date dateResponseST = dateFormat.parse(responseModStartTime);
								Date dateTableTime = dateFormat.parse(modTime);
								// Equal times count as already uploaded.
								if(dateTableTime.compareTo(dateResponseST)>=0)
									isFresh=false;
								else
									isFresh=true;
								}else
									isFresh=true;
							}
							
						} else {
							isNew=true;
							isFresh=true;
						}
						
						if(isFresh){
							if(isNew){
								// The head file entry is the one being uploaded, so its status
								// line shows the current respondent.
								mSynchFileDetails.get(0).setsRespID("Synchronizing record of "+mSynchRecordDetails.get(mCurrentRecIndex).getRespId());
								// Counts go up only when the call reports no problem. For records
								// before a file's last, the batch has not run yet, so they count
								// as soon as they are queued.
								if(!InsertData(rowData,responseID,XML_FILE_ID,isLastRecord))
									ClsDeclaration.FreshCount++;
								
							} else{
								mSynchFileDetails.get(0).setsRespID("Updating record of "+mSynchRecordDetails.get(mCurrentRecIndex).getRespId());
								if(!UpdateData(rowData,responseID,XML_FILE_ID,isLastRecord))
									ClsDeclaration.ModifyCount++;
							}
							
							// Ids are logged only at a file's last record, after its batches have
							// run; a failed batch has already emptied mRespId.
							if(!mRespId.equals(""))
							if(isLastRecord){
								uploadedRecordDetails(mRespId);
								mRespId="";
							}
						}
	
			// Runs later on the UI thread; it reads the record by mCurrentRecIndex and always
			// updates the head file entry.
			runOnUiThread(new Runnable() {
				
				public void run() {
					
					Animation mAnimation=AnimationUtils.loadAnimation(SynchActivity.this,android.R.anim.slide_out_right);
					 
					mSynchFileDetails.get(0).setMaxProgress(mSynchRecordDetails.get(mCurrentRecIndex).getRecLen());
					mSynchFileDetails.get(0).setProgress(mSynchRecordDetails.get(mCurrentRecIndex).getRecNumber());
					mSynchFileDetails.get(0).setFileStatus("Record "+mSynchRecordDetails.get(mCurrentRecIndex).getRecNumber()+" / "+mSynchRecordDetails.get(mCurrentRecIndex).getRecLen());
					synAdp.notifyDataSetChanged();
					if(mSynchRecordDetails.get(mCurrentRecIndex).isLastRecord()){
						MediaPlayer.create(getApplicationContext(), R.raw.uploadsound).start();
					pgb.setProgress(pgb.getProgress()+1);
					// The bar has just been advanced, so the text shows the next file. With max 3,
					// after the first file progress is 1 and the text reads "File 2 of 3".
					tvsyncStatus.setText("File "+(pgb.getProgress()+1)+" of "+pgb.getMax()+" Total:"+(ClsDeclaration.FreshCount+ClsDeclaration.ModifyCount));
					
					lstFDetails.getChildAt(0).startAnimation(mAnimation);
					
					mSynchFileDetails.remove(0);
					synAdp.notifyDataSetChanged();
					try {
						
						Element root = docSynchedFileDetails.getDocumentElement();
						// The element is named after the full file name without ".xml" (project
						// name, "_", short name) and holds the file's modify time.
						Element modTimeFile=docSynchedFileDetails.createElement(ClsDeclaration.projectName+"_"+mxmlfilename);
						modTimeFile.setTextContent(mXML_ModifyTime);
						root.appendChild(modTimeFile);
						DOMSource source = new DOMSource(docSynchedFileDetails);
					    Transformer transformer = TransformerFactory.newInstance().newTransformer();
					    StreamResult result = new StreamResult(new File(ClsDeclaration.SynchedFilePath));
					    
					    transformer.transform(source, result);
					} catch (Exception e) {
						e.printStackTrace();
					}
					
						
					}	
					// The file list empties only after the last file's entry has been removed: the
					// summary is shown and spoken, and the upload log is closed.
					if(mSynchFileDetails.size()==0){
						relSynchDetails.setVisibility(View.VISIBLE);
						Typewriter headerOfList = (Typewriter)findViewById(R.id.twFresh);
						headerOfList.animateText(""+ClsDeclaration.FreshCount);
						headerOfList.setCharacterDelay(50);
						
						headerOfList = (Typewriter)findViewById(R.id.twModified);
						headerOfList.animateText(""+ClsDeclaration.ModifyCount);
						headerOfList.setCharacterDelay(150);
						ttobj.speak("Data Synchronized successfully. Fresh "+ClsDeclaration.FreshCount+
								" Modified "+ClsDeclaration.ModifyCount, TextToSpeech.QUEUE_FLUSH, null);
						
						try {
							bw.close();
							fos.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
						relSynchDetails.startAnimation(mAnimation);
						
						
						Typewriter tw1 = (Typewriter) findViewById(R.id.typewriter1);
						tw1.setVisibility(View.VISIBLE);
						tw1.setCharacterDelay(150);
						
						String currentDateTimeString = clsfn.mFormatDate(Calendar.getInstance().getTime(),"dd-MMM-yyyy hh:mm:ss a");
						
						tw1.animateText("SYNCH DETAIL As on "+currentDateTimeString+"\nfrom Device Id-"+ClsDeclaration.gdeviceId);
						
						tvsyncStatus.setText("Data Synchronized successfully");
						linpause.setVisibility(View.INVISIBLE);
						Connection connUpload;
						connUpload= clssql.getConnObject(ClsSQLConnection.serverName,ClsSQLConnection.dbName,ClsSQLConnection.Uname,ClsSQLConnection.Pwd);
						
						Date date = new Date();
						String logouttime=clsfn.mFormatDate(date, "dd-MMM-yyyy hh:mm:ss a");
						
						// Closes the registration row: last file name, logout time, inactive,
						// "Sync Finished" and the final counts.
						Query = "update "+ClsDeclaration.projectName+"_Reglap set UplFileName = '"+ClsDeclaration.projectName+"_"+mxmlfilename+".xml' ,UplLogoutTime = '"+logouttime+"', Active = 'False' ,uplstatus = 'Sync Finished', UplFreshRec ="+ClsDeclaration.FreshCount+",UplModifiedRec = "+ClsDeclaration.ModifyCount+" where device_id = '"+Integer.parseInt(ClsDeclaration.gdeviceId)+"'";
						
						try {
							connUpload.createStatement().executeUpdate(Query);
						} catch (SQLException e) {
							e.printStackTrace();
						}
						
						
						// With quota checking on, today's key (date formatted with dtPattern) in
						// the settings file is turned from "true" to "false" and the file is
						// written back.
						if(ClsDeclaration.isQuotaCheckOn){
							File propertyFile = new File(ClsDeclaration.settingIni);
							Properties props = new Properties();
							 String modTime;
							if(propertyFile.exists()){
								Date cDate = Calendar.getInstance().getTime();
								String  tmpdtTable = clsfn.mFormatDate(cDate,ClsDeclaration.dtPattern);
								props = clsfn.ReadIniProps(ClsDeclaration.settingIni);
				    			modTime=  (String) props.get(tmpdtTable);
				    			if(modTime.equals("true"))
				    				props.put(tmpdtTable, "false");
								clsfn.writeToIniFile(props,ClsDeclaration.settingIni);
								}
						}	
					}
					
				}
			});
				} catch (Exception e) {
					e.printStackTrace();
				}
		try {
			// Runs on the task thread right after posting the UI update. XML_Name is matched on
			// the full path, as InsertDatafile stored it.
			if(isLastRecord){
				
					String datafileQuery = "update ["+ClsDeclaration.SynchSQLTableName+"_datafile] set Total="+(ClsDeclaration.SCount+ClsDeclaration.UCount)+", Successful="+ClsDeclaration.SCount+", Unsuccessful="+ClsDeclaration.UCount+", Upload_count="+(ClsDeclaration.SCount+ClsDeclaration.UCount)+" where XML_Name='"+mDataFileName+"'";
					clssql.getConnObject(ClsSQLConnection.serverName,ClsSQLConnection.dbName,ClsSQLConnection.Uname,ClsSQLConnection.Pwd).createStatement().executeUpdate(datafileQuery);
				
		}
			// Updating the device's upload status
			if(isLastRecord &(mSynchFileDetails.size()==0?false:true)){
				
				String reglapQuery = "update "+ClsDeclaration.projectName+"_Reglap set UplFileName = '"+ClsDeclaration.projectName+"_"+mxmlfilename+".xml' ,uplStatus = 'Upload File "+pgb.getProgress()+" of "+pgb.getMax()+"',UplFreshRec ="+ClsDeclaration.FreshCount+",UplModifiedRec = "+ClsDeclaration.ModifyCount+" where device_id = '"+Integer.parseInt(ClsDeclaration.gdeviceId)+"'";
				try {
					if(con.isClosed())
						con= clssql.getConnObject(ClsSQLConnection.serverName,ClsSQLConnection.dbName,ClsSQLConnection.Uname,ClsSQLConnection.Pwd);
					
					con.createStatement().executeUpdate(reglapQuery);
				} catch (SQLException e) {
					e.printStackTrace();
				}
				
				
			}
		
		} catch (Exception e) {e.printStackTrace();}
		
		
	}
	
	// Returns true when the upload of the record's batch failed or could not be confirmed
	private boolean UpdateData(Element data,String mResponseId,int Xml_Auto_ID,boolean isLastRecord){
		boolean hasProblem=false,batchExecuted=false;
		String Evalue,ColFName,TabName;int[] ok=null;

		// Single quotes are doubled so values fit inside SQL string literals, so a'b becomes a''b.
		String respName=data.getElementsByTagName(ClsDeclaration.fieldRespName).item(0).getTextContent().toString().replace("'","''");
		String respId=data.getElementsByTagName(ClsDeclaration.fieldUniqRespId).item(0).getTextContent().toString();
		String respModStartTime=data.getElementsByTagName(ClsDeclaration.fieldModifiedStarttime).item(0).getTextContent().toString();
		String respModEndTime=data.getElementsByTagName(ClsDeclaration.fieldModifiedEndTime).item(0).getTextContent().toString();
		String respTlCode=data.getElementsByTagName(ClsDeclaration.fieldTl_Code).item(0).getTextContent().toString().replace("'","''");
		String respTlName=data.getElementsByTagName(ClsDeclaration.fieldTL_Name).item(0).getTextContent().toString().replace("'","''");
		String respIntCode=data.getElementsByTagName(ClsDeclaration.fieldInterviewer_Code).item(0).getTextContent().toString().replace("'","''");
		String respIntName=data.getElementsByTagName(ClsDeclaration.fieldInterviewerName).item(0).getTextContent().toString().replace("'","''");
		String compName=data.getElementsByTagName("CompName").item(0).getTextContent().toString();
		String success=data.getElementsByTagName(ClsDeclaration.fieldSuccess).item(0).getTextContent().toString();
		String startTime = data.getElementsByTagName(ClsDeclaration.fieldStartTime).item(0).getTextContent().toString();
		String endTime = data.getElementsByTagName(ClsDeclaration.fieldEndTime).item(0).getTextContent().toString();
		String interviewDate = data.getElementsByTagName("Interview_Date").item(0).getTextContent().toString();
		Date currentDataTime = Calendar.getInstance().getTime();
	    String currentDateTimeString = clsfn.mFormatDate(currentDataTime,"dd-MMM-yyyy hh:mm:ss a");
				// Style 103 in convert is day/month/year.
				String updateDetailQuery = "Update "+"["+ClsDeclaration.SynchSQLTableName+"_Master]"+" set Respondent_Name=N'"+respName+"', TL_Id=N'"+respTlCode+"', TL_Name=N'"+respTlName+"', " +
						"Intrviewer_Id=N'"+respIntCode+"', Intrviewer_Name=N'"+respIntName+"', uploadDate=convert(datetime, '"+currentDateTimeString+"' ,103) ,successful='"+success+"', StarTime='"+startTime+"', EndTime='"+endTime+"', "
						+ "ModStartTime='"+respModStartTime+"', ModEndTime='"+respModEndTime+"', ModifiedTime='"+respModStartTime+"', InterviewDate=convert(datetime, '"+interviewDate+"' ,103), laptopname='"+compName+"',"
								+ "Upload_DevID='"+ClsDeclaration.gdeviceId+"' "
								+ "where "+ClsDeclaration.fieldRespid+"='"+mResponseId+"' and "+ClsDeclaration.fieldUniqRespId+"='"+respId+"' and "+ClsDeclaration.fieldRespName+"=N'"+respName+"'";
				String selectAutoID = " select AUTO_RESP_ID from " +"["+ClsDeclaration.SynchSQLTableName+"_Master]"+
						 " where "+ClsDeclaration.fieldRespid+"='"+mResponseId+"' and "+ClsDeclaration.fieldUniqRespId+"='"+respId+"' and "+ClsDeclaration.fieldRespName+"=N'"+respName+"'";
				 // The SELECT is appended to the UPDATE so one executeQuery returns the row's id.
				 updateDetailQuery+=selectAutoID;
				try{
					if(con.isClosed()){
						con= clssql.getConnObject(ClsSQLConnection.serverName,ClsSQLConnection.dbName,ClsSQLConnection.Uname,ClsSQLConnection.Pwd);
					}
					String updateFullQuery;
					Statement stmtUpdate = con.createStatement();
					ResultSet rs;
					rs = stmtUpdate.executeQuery(updateDetailQuery);
					rs.next();
					int autoID=rs.getInt(1);
					boolean isEndRow = false;
					 for (int j=0;j<arrSQLTables.size();j++) {
						 TabName=ClsDeclaration.SynchSQLTableName +"_"+arrSQLTables.get(j);
						 if(con.isClosed()){
								con= clssql.getConnObject(ClsSQLConnection.serverName,ClsSQLConnection.dbName,ClsSQLConnection.Uname,ClsSQLConnection.Pwd);
							}
					 // The respondent's earlier rows in this table are deleted before the new row
					 // is queued.
					 updateFullQuery="if exists(select * from ["+ClsDeclaration.SynchSQLTableName +"_"+arrSQLTables.get(j)+"] where "+ClsDeclaration.fieldRespid+"='"+mResponseId+"' and "+ClsDeclaration.fieldUniqRespId+"='"+respId+"' and "+ClsDeclaration.fieldRespName+"=N'"+respName+"')"+
					 		" delete from "+ClsDeclaration.SynchSQLTableName +"_"+arrSQLTables.get(j)+" where "+ClsDeclaration.fieldRespid+"='"+mResponseId+"' and "+ClsDeclaration.fieldUniqRespId+"='"+respId+"' and "+ClsDeclaration.fieldRespName+"=N'"+respName+"'";
					 if(con.isClosed()){
							con= clssql.getConnObject(ClsSQLConnection.serverName,ClsSQLConnection.dbName,ClsSQLConnection.Uname,ClsSQLConnection.Pwd);
						}
					 con.createStatement().executeUpdate(updateFullQuery);
					 
					 PreparedStatement insertTablePS = arrLstPreparedStmt.get(j);
					 // Parameter 1 is Auto_Resp_Id, then data columns, then fixed columns,
					 // matching the placeholders from readStructure. With "[a],[b]," plus "f1,f2"
					 // the columns are [a],[b],f1,f2 in parameters 2 to 5.
					 insertTablePS.setInt(1, autoID);
						 	String[] queryColumns = (hsInsertQuery.get(TabName)+mFixedColumn).split(",");
						 	int arrPos=2;
						 	for(int k=0;k<queryColumns.length;k++){
							 ColFName=queryColumns[k];
							 // Brackets are removed to turn the column name back into the record's
							 // tag name.
							 ColFName=ColFName.replace("[","");ColFName=ColFName.replace("]","");
							 // A tag missing from the record gives a null item and is sent as an
							 // empty string.
							 if(data.getElementsByTagName(ColFName)!=null && data.getElementsByTagName(ColFName).item(0)!=null)
							 	Evalue=data.getElementsByTagName(ColFName).item(0).getTextContent();
							 else
								 Evalue="";
							 insertTablePS.setString(arrPos, Evalue);
							 // Set when the column list includes the end-record field, whatever
							 // its value in the record; Full_Upload is then stamped below.
							 if(ColFName.equals(ClsDeclaration.fieldEndRec))isEndRow=true;
							 arrPos++;
						 	}
						 	insertTablePS.addBatch();
						 	// Only the file's last record runs the batches, sending every row
						 	// queued on each statement since the last run.
						 	if(isLastRecord){
						 		batchExecuted=true;
						 		ok = insertTablePS.executeBatch();
					 		 	for(int i=0;i<ok.length;i++){
					 				// One failed entry clears the collected ids, so none of that
					 				// file's records are logged as uploaded.
					 				if(ok[i]==Statement.EXECUTE_FAILED){
					 					  mRespId="";
					 					  hasProblem=true;
					 					  break;
					 					}
					 				}
						 	}
					 }
					if(isEndRow){
					String fullUploadQuery = "update "+"["+ClsDeclaration.SynchSQLTableName+"_Master] set Full_Upload= '"+ClsDeclaration.UploadStatus+"' where "+ClsDeclaration.fieldRespid+" = '"+mResponseId+"'  and "+ClsDeclaration.fieldUniqRespId+"='"+respId+"' and "+ClsDeclaration.fieldRespName+"=N'"+respName+"'";
					    if(con.isClosed()){
							con= clssql.getConnObject(ClsSQLConnection.serverName,ClsSQLConnection.dbName,ClsSQLConnection.Uname,ClsSQLConnection.Pwd);
						}
						con.createStatement().executeUpdate(fullUploadQuery);
					}
				} catch (Exception e) {
					e.printStackTrace();
					hasProblem=true;
				} finally {
					// At a last record with no batch result, an exception came before
					// executeBatch, which also counts as a problem.
					if((ok==null) & isLastRecord)
						hasProblem=true;
					if(batchExecuted & hasProblem)
						mRespId="";
				}
					
			    // Ids are collected only for records without a problem; uploadedRecordDetails
			    // writes them out at the file's end.
			    if((!hasProblem))mRespId+=mResponseId+"\n";
		return hasProblem;
		
	}
	
	
	
	// Returns true when the upload of the record's batch failed or could not be confirmed
	private boolean InsertData(Element data, String mResponseId,int Xml_Auto_ID,boolean isLastRecord){
		
		boolean hasProblem=false,batchExecuted=false;
		String Evalue,ColFName,TabName;
		int[] ok=null;

		String respName=data.getElementsByTagName(ClsDeclaration.fieldRespName).item(0).getTextContent().toString().replace("'","''");
		String centreName=data.getElementsByTagName(ClsDeclaration.fieldCentreName).item(0).getTextContent().toString();
		String respId=data.getElementsByTagName(ClsDeclaration.fieldUniqRespId).item(0).getTextContent().toString();
		String respModStartTime=data.getElementsByTagName(ClsDeclaration.fieldModifiedStarttime).item(0).getTextContent().toString();
		String respModEndTime=data.getElementsByTagName(ClsDeclaration.fieldModifiedEndTime).item(0).getTextContent().toString();
		String respTlCode=data.getElementsByTagName(ClsDeclaration.fieldTl_Code).item(0).getTextContent().toString().replace("'","''");
		String respTlName=data.getElementsByTagName(ClsDeclaration.fieldTL_Name).item(0).getTextContent().toString().replace("'","''");
		String respIntCode=data.getElementsByTagName(ClsDeclaration.fieldInterviewer_Code).item(0).getTextContent().toString().replace("'","''");
		String respIntName=data.getElementsByTagName(ClsDeclaration.fieldInterviewerName).item(0).getTextContent().toString().replace("'","''");
		String compName=data.getElementsByTagName("CompName").item(0).getTextContent().toString();
		String success=data.getElementsByTagName(ClsDeclaration.fieldSuccess).item(0).getTextContent().toString();
		String startTime = data.getElementsByTagName(ClsDeclaration.fieldStartTime).item(0).getTextContent().toString();
		String endTime = data.getElementsByTagName(ClsDeclaration.fieldEndTime).item(0).getTextContent().toString();
		String interviewDate = data.getElementsByTagName("Interview_Date").item(0).getTextContent().toString();
		Date currentDataTime = Calendar.getInstance().getTime();
	    String currentDateTimeString = clsfn.mFormatDate(currentDataTime,"dd-MMM-yyyy hh:mm:ss a");
	    String currentDateString = clsfn.mFormatDate(currentDataTime,"dd-MMM-yyyy");
	    String deviceId = data.getElementsByTagName(ClsDeclaration.fieldDeviceId).item(0).getTextContent().toString();
				String insertDetailQuery = " Insert into "+"[" +ClsDeclaration.SynchSQLTableName+"_Master]"+" ("+ClsDeclaration.fieldRespid+
						" ,"+ClsDeclaration.fieldUniqRespId+","+ClsDeclaration.fieldRespName+" , center" +
						" ,TL_Id,TL_Name,Intrviewer_Id,Intrviewer_Name , laptopname ,uploadDate,successful,ModifiedTime,Xml_file_ID,Full_Upload,StarTime,EndTime,ModStartTime,ModEndTime,InterviewDate,Upload_Date1,Upload_DevID,Data_Device_ID)values('"+mResponseId+"','"+respId+"',N'"+respName+"','"+centreName+"',"+
						"N'"+respTlCode+"',N'"+respTlName+"',N'"+respIntCode+"',N'"+respIntName+"','"+compName+"',convert(datetime, '"+currentDateTimeString+"' ,103) , '"+success+"','"+	respModStartTime+"','"+Xml_Auto_ID+"','',"+"'"+startTime+"','"+endTime+"','"+respModStartTime+"','"+respModEndTime+"',convert(datetime, '"+interviewDate+"' ,103),'"+currentDateString+"','"+ClsDeclaration.gdeviceId+"','"+deviceId+"') "
						+ "Select @@identity as 'ident'";
				try{
					if(con.isClosed()){
						con= clssql.getConnObject(ClsSQLConnection.serverName,ClsSQLConnection.dbName,ClsSQLConnection.Uname,ClsSQLConnection.Pwd);
					}
					String updateQuery,updateFullQuery;
					Statement stmtUpdate = con.createStatement();
					ResultSet rs = stmtUpdate.executeQuery(insertDetailQuery);
					
					rs.next();
					int autoID=rs.getInt(1);
					boolean isEndRow = false;
					 for (int j=0;j<arrSQLTables.size();j++) {
						 TabName=ClsDeclaration.SynchSQLTableName +"_"+arrSQLTables.get(j);
					 updateFullQuery="if exists(select * from ["+ClsDeclaration.SynchSQLTableName +"_"+arrSQLTables.get(j)+"] where "+ClsDeclaration.fieldRespid+"='"+mResponseId+"' and "+ClsDeclaration.fieldUniqRespId+"='"+respId+"' and "+ClsDeclaration.fieldRespName+"=N'"+respName+"')"+
					 		" delete from "+ClsDeclaration.SynchSQLTableName +"_"+arrSQLTables.get(j)+" where "+ClsDeclaration.fieldRespid+"='"+mResponseId+"' and "+ClsDeclaration.fieldUniqRespId+"='"+respId+"' and "+ClsDeclaration.fieldRespName+"=N'"+respName+"'";
					 if(con.isClosed()){
							con= clssql.getConnObject(ClsSQLConnection.serverName,ClsSQLConnection.dbName,ClsSQLConnection.Uname,ClsSQLConnection.Pwd);
						}
					 con.createStatement().executeUpdate(updateFullQuery);
					 PreparedStatement insertTablePS = arrLstPreparedStmt.get(j);
					 insertTablePS.setInt(1, autoID);
					 String[] queryColumns = (hsInsertQuery.get(TabName)+mFixedColumn).split(",");
					 int arrPos=2;
					 for(int k=0;k<queryColumns.length;k++){
						 ColFName=queryColumns[k];
						 ColFName=ColFName.replace("[","");ColFName=ColFName.replace("]","");
						 if(data.getElementsByTagName(ColFName)!=null && data.getElementsByTagName(ColFName).item(0)!=null)
						 	Evalue=data.getElementsByTagName(ColFName).item(0).getTextContent();
						 else
							 Evalue="";
						 insertTablePS.setString(arrPos, Evalue);
						 if(ColFName.equals(ClsDeclaration.fieldEndRec))isEndRow=true;
						 arrPos++;
					 	}
					 	insertTablePS.addBatch();
					 	if(isLastRecord){
					 		batchExecuted=true;
						 	ok = insertTablePS.executeBatch();
					 	for(int i=0;i<ok.length;i++){
			 				if(ok[i]==Statement.EXECUTE_FAILED){
			 					 mRespId="";
			 					 hasProblem=true;
			 					break;
			 					}
			 				}
					}
					 }
					if(isEndRow){
					updateQuery = "update "+"["+ClsDeclaration.SynchSQLTableName+"_Master] set Full_Upload= '"+ClsDeclaration.UploadStatus+"' where "+ClsDeclaration.fieldRespid+" = '"+mResponseId+"'  and "+ClsDeclaration.fieldUniqRespId+"='"+respId+"' and "+ClsDeclaration.fieldRespName+"=N'"+respName+"'";
					if(con.isClosed()){
							con= clssql.getConnObject(ClsSQLConnection.serverName,ClsSQLConnection.dbName,ClsSQLConnection.Uname,ClsSQLConnection.Pwd);
						}
					con.createStatement().executeUpdate(updateQuery);
					}
				} catch (Exception e) {
					e.printStackTrace();
					hasProblem=true;
				} finally {
					if((ok==null) & isLastRecord)
						hasProblem=true;
					if(batchExecuted & hasProblem)
						mRespId="";
				}
					
			   if((!hasProblem))mRespId+=mResponseId+"\n";
		return hasProblem;
		
	}
	private int InsertDatafile(String fileFullPath,String modTime,String mCentre, String mDistance){
		int Auto_File_Id=0;
		String  currentDateTimeString = clsfn.mFormatDate(Calendar.getInstance().getTime(), "dd-MMM-yyyy hh:mm:ss a");
		Query =	"if exists(select * from ["+ClsDeclaration.SynchSQLTableName+"_datafile] where xml_name='"+fileFullPath+"' and center='"+mCentre+"') begin "+
						"update ["+ClsDeclaration.SynchSQLTableName+"_datafile] set XML_Modify_Time='"+modTime+"' where xml_name='"+fileFullPath+"' and center='"+mCentre+"' "+
						"select * from ["+ClsDeclaration.SynchSQLTableName+"_datafile] where xml_name='"+fileFullPath+"' and center='"+mCentre+"' "+
						"end else ";
		Query += "Insert into "+ClsSQLConnection.dbName+".dbo.["+ClsDeclaration.SynchSQLTableName+"_datafile]"+
				"(Project_Id,XML_Name,XML_Modify_Time,Upload_Time,Laptop_Name,Center,Laptop_Id,Uploaded_Comp,Distance)"+
				" values('"+prjID+"','"+fileFullPath+"','"+modTime+"',convert(datetime,'"+currentDateTimeString+"',103),'"+Build.DEVICE+"','"+mCentre+"','"+ClsDeclaration.gdeviceId+"','"+Build.DEVICE+"','"+mDistance+"') "+ 
				"Select @@identity as 'Auto_File_Id'";

			 con= clssql.getConnObject(ClsSQLConnection.serverName,ClsSQLConnection.dbName,ClsSQLConnection.Uname,ClsSQLConnection.Pwd);
			 try {
				ResultSet rs = clssql.executeQueryConn(Query,con);
				rs.next();
				Auto_File_Id=rs.getInt("Auto_File_Id");
			} catch (Exception e) {
				e.printStackTrace();
			}
			 // Metadata is inserted even when the id is 0; uploadMetaData adds a row only if none
			 // exists for that id.
			 uploadMetaData(Auto_File_Id);
			return Auto_File_Id;
	}
	/**
	 * Reads a tab-separated asset file, skipping its first two lines, with the field name in the
	 * second column. It builds each table's column and placeholder lists, puts unknown fields in
	 * the Missing table, and prepares one insert per table in arrSQLTables order.
	 */
	private void readStructure(){
	    try {
	    	String strLine,mTableName="";
			BufferedReader br = new BufferedReader(new InputStreamReader(getAssets().open(ClsDeclaration.interviewDetails)));
			strLine=br.readLine();boolean isFixColumn;int i=0;
			
			while (strLine!= null) {
				if(i>1){
				String[] mArray=strLine.split("\t");
				String fieldName=mArray[1];
				// A field not in the map is either a fixed column, added to every insert
				// separately, or a field the structure table lacks, which goes to the Missing
				// table without brackets.
				if(hsMapSQLSynchStruct.containsKey(fieldName)){//if Not fix column
					SQLSynchStructure mSyncDetails=hsMapSQLSynchStruct.get(fieldName);
					
					mTableName=mSyncDetails.getmTableName();
					
					String queryQ="",queryQ1="?,";
					if(hsInsertQuery.containsKey(mTableName)){
						// Columns build up per table: field a gives "[a]," and "?,"; then b gives
						// "[a],[b]," and "?,?,".
						queryQ=hsInsertQuery.get(mTableName)+"["+mSyncDetails.getmFieldName()+"],";
						queryQ1=hsInsertValuesQuery.get(mTableName)+"?,";
					}else{
						queryQ="["+mSyncDetails.getmFieldName()+"],";
					}
					hsInsertQuery.put(mTableName,queryQ);
					hsInsertValuesQuery.put(mTableName,queryQ1);
					
				}else{// Missing table
					
					isFixColumn=false;
					if(mArrFixedCol!=null)
					if(Arrays.asList(mArrFixedCol).indexOf(fieldName) > -1)
						isFixColumn=true;
					
					String queryQ="",queryQ1="";
					if(!isFixColumn){
					  if(hsInsertQuery.containsKey(ClsDeclaration.SynchSQLTableName +"_"+missedTagTbl)){
						queryQ=hsInsertQuery.get(ClsDeclaration.SynchSQLTableName +"_"+missedTagTbl)+fieldName+",";
						queryQ1=hsInsertValuesQuery.get(ClsDeclaration.SynchSQLTableName +"_"+missedTagTbl)+"?,";
					  }else{
						queryQ=fieldName+",";
						queryQ1="?,";
					  }
					hsInsertQuery.put(ClsDeclaration.SynchSQLTableName +"_"+missedTagTbl,queryQ);
					hsInsertValuesQuery.put(ClsDeclaration.SynchSQLTableName +"_"+missedTagTbl,queryQ1);
					}
				}
				
				}
				i++;
				strLine = br.readLine();
			}
			
			if(con.isClosed()){
				con= clssql.getConnObject(ClsSQLConnection.serverName,ClsSQLConnection.dbName,ClsSQLConnection.Uname,ClsSQLConnection.Pwd);
			}
			
			// The Missing table's columns must exist before its insert is prepared, and this needs
			// the list built above.
			if(hsInsertQuery.containsKey(ClsDeclaration.SynchSQLTableName +"_"+missedTagTbl)){
				createMissingTagsTable();
			}
			arrLstPreparedStmt = new ArrayList<PreparedStatement>();
			// one statement per table of arrSQLTables, in its order (the inserts take them by that index)
			for(int a=0,j1=0;a<arrSQLTables.size();a++){
				
					String mTab=ClsDeclaration.SynchSQLTableName +"_"+arrSQLTables.get(a);
					// A table no field of the asset file goes to still gets an insert of its fixed
					// columns only.
					if(!hsInsertQuery.containsKey(mTab)){// a table no field of the data file goes to: the fixed columns only
						hsInsertQuery.put(mTab,"");
						hsInsertValuesQuery.put(mTab,"");
					}
					String mQCol=hsInsertQuery.get(mTab)+mFixedColumn;
					String mQVal=hsInsertValuesQuery.get(mTab)+mFixedValueCol;
					String Query = "insert into [";
					// For columns "[a]," and fixed "f1" the statement is insert into
					// [T](Auto_Resp_Id,[a],f1)Values(?,?,?), the last "?" being the one added
					// after the values list.
					Query += mTab+"](Auto_Resp_Id,"+mQCol+")";
					Query += "Values("+mQVal+",?)";
					PreparedStatement insertStmt = con.prepareStatement(Query);
					arrLstPreparedStmt.add(j1,insertStmt);
					j1++;
			}
	    }catch(Exception ex){
	    	ex.printStackTrace();
	    }
		
	}
	/**
	 * Uses its own new connection and adds one metadata row per file id: device id and name,
	 * Android ID, latitude, longitude and address.
	 */
	private void uploadMetaData(int autoFileId)
	{
		
		try{
			String ANDROID_ID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
			String Query =	"if not exists(select * from ["+ClsDeclaration.SynchSQLTableName+"_Metadata] where Auto_File_ID ="+autoFileId+") insert into ["+ClsDeclaration.SynchSQLTableName+"_Metadata]" +
				"(Auto_File_Id,Device_Id,Device_Name,Device_No,Latitude,Longitude,Upload_Add)"+
				"values("+autoFileId+",'"+ClsDeclaration.gdeviceId+"','"+Build.DEVICE+"','"+ANDROID_ID+"','"+ClsDeclaration.lat+"','"+ClsDeclaration.lng+"','"+ClsDeclaration.gpsAddress+"')";
				ClsSQLConnection SQLClass = new ClsSQLConnection();
				Connection mConnection = SQLClass.getConnObject(ClsSQLConnection.serverName,ClsSQLConnection.dbName,ClsSQLConnection.Uname,ClsSQLConnection.Pwd);
				Statement mstmt = mConnection.createStatement();
				mstmt.executeUpdate(Query);
				
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	 
	  /**
	   * Creates the synched-files document with an empty NewDataSet root if it is absent, then
	   * parses it into docSynchedFileDetails; onRecordSynch appends one element per finished file
	   * and rewrites the file.
	   */
	  private void createSynchFileDetails(){
		  File fileSynchedFileDetails = new File(ClsDeclaration.SynchedFilePath);
		  try{
			  if(!fileSynchedFileDetails.exists()){
				  fileSynchedFileDetails.createNewFile();
				  // write an empty NewDataSet document
				  FileOutputStream fos = new FileOutputStream(fileSynchedFileDetails);
				  XmlSerializer serializer = Xml.newSerializer();
				  serializer.setOutput(fos, "UTF-8");
				  serializer.startDocument(null, true);
				  serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
				  serializer.startTag(null, "NewDataSet");
				  serializer.endTag(null, "NewDataSet");
				  serializer.endDocument();
				  serializer.flush();
				  fos.close();
				  DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			      DocumentBuilder db = dbf.newDocumentBuilder();
			      docSynchedFileDetails=db.parse(fileSynchedFileDetails);
			  }
			  else{
				  DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			      DocumentBuilder db = dbf.newDocumentBuilder();
			      docSynchedFileDetails=db.parse(fileSynchedFileDetails);
			  }
		  }catch (Exception e) {e.printStackTrace();}
	  }
	  
	  /**
	   * Each id in mRecordIDs already ends with a newline; flushing after each write keeps
	   * finished files logged even if the activity ends early.
	   */
	  private void uploadedRecordDetails(String mRecordIDs){
		  try {
			bw.write("\n"+mRecordIDs);
			bw.flush();
		 
		} catch (FileNotFoundException e) {
		 
			e.printStackTrace();
	    } catch (IOException e) {
		
			e.printStackTrace();
	    }
	  }
	  /**
	   * On a missing or unreadable file docGPSDistance stays null; showDataFiles then catches the
	   * exception for each file and uses "NA".
	   */
	  private void readDistanceFile() {
			try {
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			    DocumentBuilder db = dbf.newDocumentBuilder();
			    docGPSDistance=db.parse(new File(ClsDeclaration.latLngXMLPath));
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
	  
}
