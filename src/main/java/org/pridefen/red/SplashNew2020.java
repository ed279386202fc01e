/*
 * Runs the home screen. It derives project file paths into static ClsDeclaration fields, loads the
 * Qre and routing sheets from assets, registers the device in the SQL database (or offline), and
 * raises notices when the server lists newer versions. readIniFiles must set the paths before
 * registration and loading, and readSQLSettingFile must succeed before the static ClsSQLConnection
 * credentials are valid. Drawer rows open sync, quota and settings screens, while the start button
 * checks registration, today's quota flag and the profile before loading quota XML and opening
 * login. DownloadFilesFromFTP fetches files by FTP or rebuilds quota XML from SQL in the
 * background, posting progress to pDialog through the main looper.
 */
package org.pridefen.red;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.InputFilter;
import android.util.Log;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.app.NotificationCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlSerializer;

@SuppressLint({ "InflateParams", "DefaultLocale", "SdCardPath" })
public class SplashNew2020 extends Activity {

	// Created in onScreenLoad. readLibFiles reads and rewrites its library path fields through
	// this instance, so it must exist before onLoadSplash runs.
	ClsDeclaration clsdesc;
	// Replaced by a fresh instance in onScreenLoad, readCapiSetting and downloadTranslation.
	// Queries in this class run on whichever instance the field holds at that moment.
	ClsSQLConnection clsSql;
	ClsFunction clsFn;
	// Connection obtained through getConnObject. UpdateRegCount and the quota pass of
	// DownloadFilesFromFTP use it for their UPDATE statements.
	Connection con;
	// Progress dialog for FTP downloads. The background task touches it only through
	// runOnUIThread, while onPreExecute and onPostExecute use it directly on the main thread.
	ProgressDialog pDialog;
	ProgressDialog proDialog;
	static SplashNew2020 mSplash;	//home screen; QuotaView starts the quota download through it
	// Loaded in the connected branch of registerDevice. Its isValidUser flag decides between the
	// password login (dialog 3) and centre selection (dialog 1).
	private SharedPreferences AppLockPreferences; 
	// Assigned only in registerDevice, so dialog 2 can write through it only after that branch has
	// run.
	private SharedPreferences.Editor ApplockPrefsEditor;
	protected static String LoginPwd = "";    	 
	// Row counts handed to readLibToArray for the Qre, routing and details sheets. The column
	// counts come from ClsDeclaration.
	int qreSheetRow = 144, routingSheetRow = 28, detailsSheetRow = 18;
	 
	// Drawer menu
	private DrawerLayout drawerLayout;	
	private ActionBarDrawerToggle drawerToggle;
	public ListView listView;	
	private CharSequence mTitle;
	// Joined to projectName with an underscore to name the live status table; a project named Proj
	// gives Proj_Livestatus.
	String Livestatustblname = "Livestatus";


	Button btnStartSuvey;

	// Filled in onScreenLoad. onTouchEvent shows or hides it on every touch-down that reaches the
	// activity.
	ActionBar actionBar;
	
	// Order matters here. The progress dialogs and mSplash exist before anything can post to them,
	// and the quota paths are built from projectName as it stands before readIniFiles runs.
	// onScreenLoad then reaches readIniFiles, which may replace projectName from the project ini
	// and sets the settingIni path used further down.
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		pDialog = new ProgressDialog(this);
		proDialog = new ProgressDialog(this);
		mSplash = this;
		// requestWindowFeature has to come before setContentView; Android throws if a window
		// feature is requested after content is set.
		requestWindowFeature(Window.FEATURE_ACTION_BAR);
		clsFn = new ClsFunction();
		
		//Creating Quota File Path		
		
		if(ClsDeclaration.isQuotaCheckOn)
		{
			// With projectName Proj this gives <projectDirectory>/Proj_QA.xml and the table
			// Proj_Quota_SampleSize. The code width file and table follow the same pattern.
			ClsDeclaration.quotaPath = ClsDeclaration.projectDirectory + "/" + ClsDeclaration.projectName + "_QA.xml";
			ClsDeclaration.quotaTableName = ClsDeclaration.projectName + "_Quota_SampleSize";
			ClsDeclaration.quotaCodeWidthPath = ClsDeclaration.projectDirectory + "/" + ClsDeclaration.projectName + "_QACodeWidth.xml";
			ClsDeclaration.quotaCodeWidthTableName = ClsDeclaration.projectName + "_Quota_CodeWidth";
		}
		
		// Creating VersionDetail path
		ClsDeclaration.VersionDetailsPath = ClsDeclaration.projectDirectory+ ClsDeclaration.projectName + "_VersionDetails.xml";
		
		// Creating Clickcount and Detail path
		ClsDeclaration.Clickcountpath = ClsDeclaration.projectDirectory+ ClsDeclaration.projectName + "_ClickcountnDetails.xml";
		
		//Populate language array
		ClsDeclaration.langname = this.getResources().getStringArray(R.array.LangArr);
		
		setContentView(R.layout.activity_main);					
		onScreenLoad();	
			
		//Update Quota download flag for today
		if(ClsDeclaration.isQuotaCheckOn)
		{
			// settingIni is set by readIniFiles, reached through onScreenLoad, which is why this
			// block follows it.
			File file = new File(ClsDeclaration.settingIni);
			Properties set = new Properties();
			if (file.exists()) 
			{
				Calendar cal = Calendar.getInstance();
				Date dt = cal.getTime();	
				// The ini key is today's date formatted with dtPattern. A missing key is written
				// as false, so clickdwnldQuota asks for a quota download. An existing true or
				// false is kept as it is, and onPostExecute later turns false into true after a
				// successful download.
				String dateTime = clsFn.mFormatDate(dt, ClsDeclaration.dtPattern);
				set = clsFn.ReadIniProps(ClsDeclaration.settingIni);
				String value = (String) set.get(dateTime);
				if (value == null) 
				{
					set.put(dateTime, "false");
				}
				else 
				{
					set.put(dateTime, value);
				}
				clsFn.writeToIniFile(set, ClsDeclaration.settingIni);
			}	
		}
	}//onCreated End

	// Mirrors a remote FTP directory into saveDir. It recurses into subdirectories and downloads a
	// file only when it is missing locally or its local time is earlier than the remote timestamp.
	// Example: with parentDir MediaFiles/Proj/TranslationFiles and an empty currentDir, remote
	// a.xml goes to saveDir/TranslationFiles/a.xml, because only the last segment of parentDir is
	// kept locally. The result is true whenever the listing is non-empty, whatever each transfer
	// returned; an empty or null listing gives false.
	public Boolean downloadDirectoryX(FTPClient ftpClient, String parentDir,
			String currentDir, String saveDir) throws IOException {
		String dirToList = parentDir;
		// Passive mode makes the client open the data connection, so the server never has to
		// connect back to the device.
		ftpClient.enterLocalPassiveMode();
		if (!currentDir.equals("")) {
			dirToList += "/" + currentDir;
		}

		FTPFile[] subFiles = ftpClient.listFiles(dirToList);

		boolean successful = false;
		if (subFiles != null && subFiles.length > 0) {
			final FTPFile[] subFiles1 = subFiles;

			// This method runs inside doInBackground, so every pDialog change is posted to the
			// main thread. The maximum counts every listed entry, including any . and .. entries
			// that the loop skips before its progress step, so the bar can stop short of the
			// maximum.
			SplashNew2020.runOnUIThread(new Runnable() {
				@Override
				public void run() {
					pDialog.show();
					pDialog.setMessage("Downloding...");
					pDialog.setProgress(0);
					pDialog.setMax(subFiles1.length);
				}
			});
			
			for (FTPFile aFile : subFiles) {
				
				String currentFileName = aFile.getName();
				Date date2 = null;
				String date1 = null;
				// Formatting and then parsing with the same seconds-resolution pattern drops the
				// milliseconds, so the remote and local times below are compared to the second.
				// Locale.UK fixes the AM/PM text that parse expects.
				SimpleDateFormat targetFormat = new SimpleDateFormat("dd.MM.yyyy hh:mm:ss a", Locale.UK);
				date1 = targetFormat.format(aFile.getTimestamp().getTime());
				try {
								
					date2 = targetFormat.parse(date1);
				} catch (ParseException e)
				{				
					e.printStackTrace();
				}
				if (currentFileName.equals(".") || currentFileName.equals(".."))
				{
					// skip parent directory and the directory itself
					continue;
				}

				// The remote path is parentDir/currentDir/name, or parentDir/name when currentDir
				// is empty; parentDir P, currentDir sub and name f give P/sub/f.
				String filePath = parentDir	+ File.separator + currentDir + File.separator + currentFileName;
				if (currentDir.equals("")) {
					filePath = parentDir + "/" + currentFileName;
				}

				// The local path keeps only the final segment of parentDir. For parentDir
				// MediaFiles/Proj/TranslationFiles, currentDir sub and name f, the result is
				// saveDir/TranslationFiles/sub/f.
				String newDirPath = saveDir + File.separator+parentDir.substring(parentDir.lastIndexOf("/")+1)+File.separator 
						+ currentDir + File.separator + currentFileName;
				if (currentDir.equals(""))
				{
					newDirPath = saveDir + File.separator+parentDir.substring(parentDir.lastIndexOf("/")+1)
							+ File.separator + currentFileName;
				}

				// The directory is created locally first. The recursive call then passes dirToList
				// as the new parent and the directory name as currentDir, so the directory's files
				// land one level deeper.
				if (aFile.isDirectory()) 
				{
					// create the directory in saveDir
					File newDir = new File(newDirPath);
					if (!newDir.exists()) 
					{
						newDir.mkdirs();
					}

					// download the sub directory
					downloadDirectoryX(ftpClient, dirToList, currentFileName,
							saveDir);
				} else {
					// download the file when it is missing or older than the remote one
					boolean mBlnOverwrite = false;
					File newFile = new File(newDirPath);
					// The local file time goes through the same format and parse as the remote
					// time. The file is overwritten only when the local copy is strictly older, so
					// equal times keep the local file.
					if (newFile.exists())
					{						
						File folderFile = new File(newDirPath);
						long dateModified = folderFile.lastModified();
						String dateTakenDate = targetFormat.format(new Date(dateModified));
						Date dateTakenDate1 = null;
						try {
							dateTakenDate1 = targetFormat.parse(dateTakenDate);
						} catch (ParseException e) {
							
							e.printStackTrace();
						}
						if(dateTakenDate1.before(date2))
							mBlnOverwrite = true;		
					}
					else
						mBlnOverwrite = true;
					if(mBlnOverwrite)
						downloadSingleFile(ftpClient, filePath, newDirPath);
				}
				
					// One progress step per processed entry. It is posted after the earlier setMax
					// post, and the Handler runs posts in sequence, so the maximum is already set.
					SplashNew2020.runOnUIThread(new Runnable() {						
						@Override
						public void run() {
							
							int x = pDialog.getProgress()+1;
							pDialog.setProgress(x);						
						}
					});
			}	
			successful = true;
		}

		return successful;
	}
	
	// Writes one remote file to savePath in binary mode, creating missing parent folders first,
	// and returns the result of retrieveFile. Opening the FileOutputStream truncates any existing
	// file before the transfer starts. The finally block closes the stream whether the transfer
	// succeeds or throws, and the IOException is rethrown to the caller.
	public boolean downloadSingleFile(FTPClient ftpClient,
			String remoteFilePath, String savePath) throws IOException {
		
		final File downloadFile = new File(savePath);
		File parentDir = downloadFile.getParentFile();

		if (!parentDir.exists()) {
			parentDir.mkdirs();
		}
		
		OutputStream outputStream = new BufferedOutputStream(
				new FileOutputStream(downloadFile));
		try {
						
			SplashNew2020.runOnUIThread(new Runnable() {
				
				@Override
				public void run() {
					
					pDialog.setMessage("Downloading File is " + downloadFile.getName());
				}
			});
			
			// Binary type stops the FTP library from converting line endings, so XML and media
			// bytes arrive unchanged.
			ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
			return ftpClient.retrieveFile(remoteFilePath, outputStream);

		} catch (IOException ex) {
			throw ex;
		} finally {
			outputStream.close();
		}

	}
	
	// Startup chain once permissions pass. readIniFiles sets every path, registrationProcess reads
	// or creates the device id, and readNecessaryFiles loads the sheets that searchrelatedGridName
	// and the version cells below depend on. uploadLiveStatus then refreshes the server settings.
	// The version labels are read from the loaded Qre array, so this order cannot be swapped.
	private void onLoadSplash() 
	{	
		readIniFiles();
		registrationProcess();
		readNecessaryFiles();

		searchrelatedGridName();
		
		uploadLiveStatus();

		clsFn.OverWriteQreTranslation();
		
		String CentDev =  ClsDeclaration.gcentreName + "(" + ClsDeclaration.gdeviceId + ")";
		txtCentDev.setText(CentDev );
		
		// The app and translation versions sit in rows 4 and 5 of column 36 of the Qre sheet
		// loaded by readLibFiles.
		ClsDeclaration.swVersion = ClsDeclaration.arrQre[4][36];
		ClsDeclaration.TransVersion =  ClsDeclaration.arrQre[5][36];
		
		txtSwVersion.setText("App Version :" + ClsDeclaration.swVersion);
		tvTranslVersion.setText("Translation Version: " + ClsDeclaration.TransVersion);
		
		// notificationUpdate may rebuild the version details XML from the server, so
		// FillVersioninfoSpin runs after it and reads the fresh file.
		notificationUpdate();
		FillVersioninfoSpin(); 
		
		
		// The Fest theme logic runs only for a registered device with blnfestTheme on.
		if(ClsDeclaration.gdeviceId != null && !ClsDeclaration.gdeviceId.equals("") )
		{
			if(ClsDeclaration.blnfestTheme)
			{
				Date date = new Date(System.currentTimeMillis());	//through System, whose clock a test can set
				// Date.getMonth is zero based and getYear counts from 1900, hence the +1 and
				// +1900. Day and month carry no leading zeros, and the result must equal the Date
				// column of the Fest theme sheet exactly.
				String strToDate = date.getDate()+"-"+(date.getMonth()+1)+"-"+(date.getYear()+1900);
				
				String mKeyfstm = "FestmNow"+strToDate;
				String isExist = clsFn.ReadFromIni(mKeyfstm,ClsDeclaration.projectIni);
				// When today's key in the project ini holds 1, FestThemeActivity is not started
				// again. Only today's stored rating is loaded, defaulting to empty.
				if((isExist==null?"":isExist).equals("1"))
				{
					mKeyfstm = "FestmNow"+strToDate+"Rate";				
					ClsDeclaration.FestRating = clsFn.ReadFromIni(mKeyfstm,ClsDeclaration.projectIni);
					if(ClsDeclaration.FestRating==null) 
						ClsDeclaration.FestRating = "";
				}
				else
				{				
					String xmlFilePath =ClsDeclaration.projectName+"Files/"+ClsDeclaration.projectName+"_FestTheme.xml";
					AssetManager assManager = getAssets();
					try {
							InputStream stream = assManager.open(xmlFilePath);	
							clsFn.readFestTheme(stream); 
							
							String ImageName ; String Audio;
							
							// The first sheet row whose Date equals today wins. The image comes
							// from the column named after the centre with its spaces removed, so
							// centre North Zone reads column NorthZone. The Audio column is shared
							// by all centres.
							for(int mColumn=0;mColumn<ClsDeclaration.mFestThemeDs.size();mColumn++)
							{															
								if(ClsDeclaration.mFestThemeDs.get(mColumn).get("Date").equals(strToDate))
								{
									String CenterName = ClsDeclaration.gcentreName;
									CenterName = CenterName.replace(" ", "");
									ImageName = ClsDeclaration.mFestThemeDs.get(mColumn).get(CenterName);
									Audio = ClsDeclaration.mFestThemeDs.get(mColumn).get("Audio");
									Intent themeIntent = new Intent(getApplicationContext(),FestThemeActivity.class);
									themeIntent.putExtra("ImageName",ImageName);
									themeIntent.putExtra("Audio",Audio);
									themeIntent.putExtra("Date",strToDate);
									
									startActivity(themeIntent);
									break;
								}
							}
							
													
						} catch (Exception e){
							e.printStackTrace();
							
						}
				}
			}
		}	
		// The maxDiff asset is read on every start, whatever the theme outcome. A missing asset
		// only prints a stack trace.
		try {			
			AssetManager assManager = getAssets();
			InputStream stream = assManager.open(ClsDeclaration.maxDiffPath);	
			clsFn.readMaxDiffFile(stream); 
			
									
		} catch (IOException e){
			
			e.printStackTrace();
		}		
	}
	
	// Rebuilds versionarr from the saved version details XML. Each swVersion id is cut to the text
	// after its last underscore, so Proj_2.1 gives 2.1. Entries are collected only from the one
	// matching the current swVersion onward. updateversionfile writes versions newest first, so
	// the list holds the current version and older ones. If the current version is absent, the
	// list stays empty.
	private void FillVersioninfoSpin()
	{
		 File file = new File(ClsDeclaration.VersionDetailsPath);
		 NodeList Nds;
		 if (file.exists())
		 {
			// versionarr is reset only when the file exists, so a missing file keeps the previous
			// list.
			ClsDeclaration.versionarr = new ArrayList<String>();
		 try 
		 {
			// The parsed document is kept in gbackdoc, which notificationUpdate and
			// UpdateappVersionxml also assign.
			ClsDeclaration.gbackdoc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
			String SwVerID = "";
			Nds = ClsDeclaration.gbackdoc.getElementsByTagName("swVersion");
			Boolean flg = false;
			for (int i = 0; i < Nds.getLength(); i++) 
			{
				org.w3c.dom.Element SwVerDatils = (org.w3c.dom.Element)Nds.item(i);
				SwVerID  = SwVerDatils.getAttribute("id");
				// Versions are listed starting from the current one
				if(!flg)
				{
					if(SwVerID.substring((SwVerID.lastIndexOf("_") + 1) ).equals(ClsDeclaration.swVersion))
						flg = true;					
					else continue;
				}
				
				SwVerID = SwVerID.substring((SwVerID.lastIndexOf("_") + 1) );				
					ClsDeclaration.versionarr.add(SwVerID);
				
			}
			
			} catch (SAXException e) 
			{
				e.printStackTrace();
			} catch (IOException e) 
			{
				e.printStackTrace();
			} catch (ParserConfigurationException e) 
			{
				e.printStackTrace();
			}
		}

	}
	// Creates the project folder, settles projectName from the project ini and derives the paths
	// that other code uses. On the first run the current projectName is saved to the ini; later
	// runs read it back, so the ini value wins. Paths starting with projectName+Files/ are asset
	// paths opened through getAssets. Paths under projectDirectory are on device storage, and
	// their folders are created here.
	private void readIniFiles() 
	{		
		File fl = new File(ClsDeclaration.projectDirectory);
		// mkdir creates only the last folder level; the later mkdirs calls handle nested folders.
		if (!fl.exists())
			fl.mkdir();
		
		try 
		{			
			File file1 = new File(ClsDeclaration.projectIni);
			Properties settings1 = new Properties();
			
			if (!file1.exists()) 
			{
				settings1 = new Properties();			
				clsFn.writeSetting("ProjectName", ClsDeclaration.projectName,	settings1);				
				clsFn.writeToIniFile(settings1, ClsDeclaration.projectIni);							
			}
			else
			{					
				ClsDeclaration.projectName = clsFn.ReadFromIni("ProjectName", ClsDeclaration.projectIni);						
			}
			
			ClsDeclaration.displayPrjName = ClsDeclaration.projectName;
			ClsDeclaration.settingIni = ClsDeclaration.projectDirectory + "/" + ClsDeclaration.projectName	+ "_Setting.ini";
			ClsDeclaration.SQLSettingPath = ClsDeclaration.projectDirectory + "/" + ClsDeclaration.projectName	+ ".inet.ini";
			ClsDeclaration.weekini = ClsDeclaration.projectDirectory + "/" + ClsDeclaration.projectName	+ "_Week.ini";
			ClsDeclaration.DataFileEditInfoFilePath = ClsDeclaration.projectDirectory + "/" + ClsDeclaration.projectName	+ "_DataFileSynchLog.xml" ;						
			
			ClsDeclaration.recordingPath = ClsDeclaration.projectDirectory	+ "/" + ClsDeclaration.projectName+ "_SoundRecord_Files/";
			// Create Recording Directory if not exists
			File file = new File(ClsDeclaration.recordingPath);
			if (!file.exists())
				file.mkdirs();	
			
			ClsDeclaration.ImageCapiPath = ClsDeclaration.projectName + "Files/"+ ClsDeclaration.projectName + "_Images_capi/";
			ClsDeclaration.ResImageCapiPath = ClsDeclaration.projectName + "Files/"+ ClsDeclaration.projectName + "_Icons/";		
			ClsDeclaration.VideoCapiPath = ClsDeclaration.projectName + "Files/"+ ClsDeclaration.projectName + "_VideoFiles/";
			ClsDeclaration.VoiceOverDir = ClsDeclaration.projectName + "Files/"+ ClsDeclaration.projectName + "_VoiceOver";
			
			ClsDeclaration.BackupDirecotory = ClsDeclaration.projectDirectory+ "/LatestBackup/RespondentwiseBackup/";
			File nfl = new File(ClsDeclaration.BackupDirecotory);
			if (!nfl.exists())
				nfl.mkdirs();
			
			ClsDeclaration.PhotoDirectory = ClsDeclaration.projectDirectory+ "ImageCapture/";
			File mfl = new File(ClsDeclaration.PhotoDirectory);
			if (!mfl.exists())
				mfl.mkdirs();
				
			//Screenshot capture directories
			ClsDeclaration.ScreenShotDirectory = ClsDeclaration.projectDirectory+"/ScreenShots/";
			ClsDeclaration.ScreenCapDirectory = ClsDeclaration.projectDirectory+"/ScreenCap/";

			ClsDeclaration.VideoDirectory = ClsDeclaration.projectDirectory+"/Video Files/";			
			File vfl = new File(ClsDeclaration.VideoDirectory);
			if (!vfl.exists())
				vfl.mkdirs();
			
			Calendar cal = Calendar.getInstance();
			Date dte = cal.getTime();
			// Only the four-digit year of today goes into the priority file name, so the asset
			// name it points to changes each year.
			String strMonthYear = clsFn.mFormatDate(dte,"yyyy");
				
			ClsDeclaration.PriorityPath = ClsDeclaration.projectName + "Files/"	+ ClsDeclaration.projectName + "_Priority_MT" + strMonthYear +"Aug.xml";
			ClsDeclaration.CalenderTXT = ClsDeclaration.projectName + "Files/"	+ ClsDeclaration.projectName + "_Calender2017.txt";
			
			ClsDeclaration.RandomRecordingTxt = ClsDeclaration.projectName + "Files/"+ ClsDeclaration.projectName + "_RandomRecording.txt";
			ClsDeclaration.interviewDetails =  ClsDeclaration.projectName+"Files/"+ClsDeclaration.projectName + "InterviewDetails.txt";
			ClsDeclaration.SynchedFilePath = ClsDeclaration.projectDirectory+ "/" + ClsDeclaration.projectName	+"_SynchedFile.xml";
			ClsDeclaration.maxDiffPath = ClsDeclaration.projectName+"Files/"+ClsDeclaration.projectName+"_MaxDiff.xml";
		
			ClsDeclaration.TransDirectory = ClsDeclaration.projectDirectory+"/TranslationFiles/";
			File ftl = new File(ClsDeclaration.TransDirectory);
			if (!ftl.exists())
				ftl.mkdirs();		

			ClsDeclaration.QreTransFilePath = ClsDeclaration.TransDirectory+ClsDeclaration.projectName+"_QTransDetails.xml";
			
		}
			
		catch (Exception e) 
		{
			// A failure is only printed. The later steps run with whichever paths were set before
			// the exception.
			e.printStackTrace();
		}
	}//private void readIniFiles() End
	
	public void createSettingtable()
	{
		// Runs only with a network and a working SQL setting. It then connects to the project
		// database, creates the Setting table if it does not exist, and inserts this device's row
		// through checkdevicereg. If the connection fails, nothing is created.
		if (clsFn.hasInternetConnection(this) && readSQLSettingFile())
		{			
			String query ;
			if (clsSql.connection(ClsSQLConnection.serverName,ClsSQLConnection.dbName, ClsSQLConnection.Uname,ClsSQLConnection.Pwd)) 
			{
				query = "if not exists (select * from dbo.sysobjects " +				 		
				 		" where name = '" + ClsDeclaration.projectName	+ "_Setting') " +								 											 
						" create table dbo." + ClsDeclaration.projectName + "_Setting (Srno int identity,Device_Id int primary key," +
						"RegDate datetime,Latitude nvarchar(50),Longitude nvarchar(50),RegAddress nvarchar(1000),Model varchar(50),IMEINo varchar(200), Device_No nvarchar (50) ," +
						"Datasending nvarchar(50),LiveStatus nvarchar(50),Gps_waitTime int,Tl_pass nvarchar(50))";
				clsSql.executeNonQuery(query);
				checkdevicereg(ClsDeclaration.gcentreName);
				}
		}	
	}
	
	
	private void readCapiSetting()
	{		
		// Online, it reads this device's Datasending, LiveStatus, Gps_waitTime and Tl_pass from
		// the Setting table and rewrites the projectsetting ini as a cache. Offline, it reads the
		// first three back from that cache. Integer.parseInt throws on a non-numeric gdeviceId or
		// a missing gps_waitTime; the outer catch only prints it.
		try
		{
			File file1 = new File(ClsDeclaration.projectsetting);
			Properties settings = new Properties();
			if (clsFn.hasInternetConnection(this))
			{
				clsSql = new ClsSQLConnection();
				readSQLSettingFile();	
 				// A throwaway ClsSQLConnection tests whether the server is reachable, while the
 				// query itself runs on a Connection from getConnObject on clsSql.
 				if (new ClsSQLConnection().connection(ClsSQLConnection.serverName,ClsSQLConnection.dbName, ClsSQLConnection.Uname,ClsSQLConnection.Pwd)) 
 				{
			 		
 					Connection connObject = clsSql.getConnObject(ClsSQLConnection.serverName,ClsSQLConnection.dbName, ClsSQLConnection.Uname,ClsSQLConnection.Pwd);
	 						
				 				
		 			String str = "SELECT Datasending,LiveStatus,Gps_waitTime,Tl_pass from dbo." + ClsDeclaration.projectName
		 					+ "_Setting  where  Device_Id='" + Integer.parseInt(ClsDeclaration.gdeviceId) + "'";
		 			
		 			ResultSet rsQuery = connObject.createStatement().executeQuery(str);	
		 			try
		 			{
		 				if (rsQuery.next()) 
		 				{
		 					ClsDeclaration.dataSending = rsQuery.getString("Datasending");
		 					// JDBC matches column labels without regard to case, so livestatus and
		 					// gps_waitTime find the LiveStatus and Gps_waitTime columns.
		 					ClsDeclaration.livestatus = rsQuery.getString("livestatus");
		 					ClsDeclaration.gps_waitTime = rsQuery.getInt("gps_waitTime");
		 					ClsDeclaration.Tl_pass = rsQuery.getString("Tl_pass");		 						
	 					}			 				
		 				// The cache file is rewritten even when no row matched, holding whatever
		 				// values the static fields already had. Properties rejects null values, so
		 				// a null field throws here and stops the write.
		 				file1.delete();
		 				file1 = new File(ClsDeclaration.projectsetting);
		 				settings.put("Device_id", ClsDeclaration.gdeviceId);
		 				settings.put("Datasending", ClsDeclaration.dataSending);
		 				settings.put("livestatus", ClsDeclaration.livestatus);
		 				settings.put("gps_waitTime", Integer.toString(ClsDeclaration.gps_waitTime));	
		 				clsFn.writeToIniFile(settings, ClsDeclaration.projectsetting);	
	 				}
 					catch (Exception e) 
 					{
 						e.printStackTrace();	
 					}	 				 				
 			 	}
			
 				else
 			 	{
 					Toast.makeText(getApplicationContext(), "Connection to hosting failed",Toast.LENGTH_LONG).show();	
 				}		
			}
			else
			{
				ClsDeclaration.dataSending = clsFn.ReadFromIni("Datasending", ClsDeclaration.projectsetting);
				ClsDeclaration.livestatus = clsFn.ReadFromIni("livestatus", ClsDeclaration.projectsetting);
				ClsDeclaration.gps_waitTime = Integer.parseInt(clsFn.ReadFromIni("gps_waitTime", ClsDeclaration.projectsetting));
				
				Toast.makeText(getApplicationContext(), "Please connect to internet", Toast.LENGTH_LONG).show();	
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}	
	
	private void uploadLiveStatus()
	{		
		// Only the network check guards readCapiSetting; its online branch does the SQL work.
		if (clsFn.hasInternetConnection(this))
		{
			readCapiSetting();
		}
	}

	private void readNecessaryFiles() 
	{
		// The sheets are loaded first because the translation header built at the end reads row 0
		// of the Qre array.
		readLibFiles();
		ClsPriority.assetManager = getAssets();	
		
		// The random recording list is read only when the flag is the string 1.
		if(ClsDeclaration.isRandomRecOn.equals("1"))
			ReadRandomRecTXT();
		
		//Read QRE Spinner Items
		 try
		  {
			InputStream stream = getAssets().open(ClsDeclaration.projectName+"Files/"+ClsDeclaration.projectName+"_SpinnerItems.xml");
			 if(stream!=null)
			 {
			   clsFn.readSpinnerItem(stream);
			 }
		  }
		  catch(Exception e)
		  {
		       e.printStackTrace();             
		  }
		
		try {  
				  
			  // A local ClsFunction shadows the field for reading the alert messages.
			  ClsFunction  clsFn = new ClsFunction();
			  ClsDeclaration.AlertmsgPath = ClsDeclaration.projectName +"Files/"+ClsDeclaration.projectName+"_AlertsMessage.xml";
			  ClsDeclaration.ndPriorities = clsFn.readAlertmsgs(getAssets().open(ClsDeclaration.AlertmsgPath));		 
			
		} catch (Exception e) {
			e.printStackTrace();
		}		
		
		//Qre Numeric Translation header
		
		createDataFileEditLogFile();
		// The header starts with Qname and QCode, then adds row 0 cells from column 36 on and
		// stops at the first null. Non-null cells at 36 and 37 with a null at 38 give four
		// entries.
		ClsDeclaration.TransQreHeader = new ArrayList<>();
		ClsDeclaration.TransQreHeader.add("Qname");
		ClsDeclaration.TransQreHeader.add("QCode");
		for (int i = 36; i < ClsDeclaration.QreSheetColumn; i++) 
		{	
			if(ClsDeclaration.arrQre[0][i]!=null)
			{
				ClsDeclaration.TransQreHeader.add(ClsDeclaration.arrQre[0][i]);
			}
			else {break;}	
		}
		
	}//end private void readNecessaryFiles()
	
	private void readLibFiles() 
	{
	    // Each library path suffix on clsdesc becomes an asset path under projectName+Files; Proj
	    // with suffix S gives ProjFiles/ProjS. The method then reads the routing, Qre and details
	    // sheets into static arrays and sorts them for lookups.
	    clsdesc.RoutingLibPath = ClsDeclaration.projectName+"Files/" + ClsDeclaration.projectName + clsdesc.RoutingLibPath;
	    clsdesc.QreLibPath = ClsDeclaration.projectName+"Files/" + ClsDeclaration.projectName + clsdesc.QreLibPath;
	    clsdesc.RespLibPath = ClsDeclaration.projectName+"Files/" + ClsDeclaration.projectName + clsdesc.RespLibPath;	
	    clsdesc.PostRespLibPath = ClsDeclaration.projectName+"Files/" + ClsDeclaration.projectName + clsdesc.PostRespLibPath;
	    
	    AssetManager assManager = getAssets();	 	        
	  	InputStream stream = null;
	  	try 
	  	{
		   stream = assManager.open(this.clsdesc.RoutingLibPath);
	  	}
	  	catch (IOException e) 
	  	{
	   	   // On a missing asset, dialog 0 reports the error and a null stream is passed on to
	   	   // readLibToArray.
	   	   showDialog(0);
	   	   stream = null;
	  	}   	
	  		ClsDeclaration.arrRouting = clsFn.readLibToArray(stream, routingSheetRow, ClsDeclaration.RoutingSheetColumn,false);
	  	try 
	  	{
	   	  stream = assManager.open(this.clsdesc.QreLibPath);
	  	} 
	  	catch (IOException e) 
	  	{
	   	  showDialog(0);
	   	  stream = null;
	  	}
	  		ClsDeclaration.arrQre = clsFn.readLibToArray(stream, qreSheetRow, ClsDeclaration.QreSheetColumn,false);		
	  		// clone on a 2D array copies only the outer array, so arrQreBinary shares its row
	  		// arrays with arrQre. Reordering rows in the copy keeps the order of arrQre, but a
	  		// cell written through one array is seen by the other.
	  		ClsDeclaration.arrQreBinary=ClsDeclaration.arrQre.clone();	  			  	 	   			
		try 
		{		
			try 
			{
				stream = assManager.open(this.clsdesc.RespLibPath);
			} 
			catch (IOException e) 
			{
			    showDialog(0);
			    stream = null;
			}   
		  	ClsDeclaration.arrRespDetails = clsFn.readLibToArray(stream, detailsSheetRow, ClsDeclaration.DetailSheetColumn,false);
		}
		catch (Exception e) 
		{	
			e.printStackTrace();
		}			   		
 		// The Qre copy is sorted on column 1, and the routing array itself on column 17.
 		clsFn.SortArray(ClsDeclaration.arrQreBinary, 1);//Sorting of QRE array
	 	clsFn.SortRoutingFile(ClsDeclaration.arrRouting, 17);//Sorting of Routing array
	
	}
	
	// Builds and shows the dialogs for ids 0 to 3 itself and always returns null, so Activity
	// keeps no managed dialog and each showDialog(id) runs this switch again. Id 0 reports a
	// missing asset and also opens centre selection, 1 opens centre selection, 2 confirms
	// registration and starts the follow-up work, and 3 creates the users table and opens the
	// password login.
	@Override
	protected Dialog onCreateDialog(int id) 
	{
		try 
		{ 			
			 AlertDialog.Builder builder = new AlertDialog.Builder(this);
			 	switch (id) 
			 	{			 	
			 		case 0:			 			
			 			builder.setTitle(ClsDeclaration.projectName);
			 			builder.setMessage("Setting File Not Found");
			 			builder.setIcon(R.drawable.critical);
			 			builder.setPositiveButton("OK", new DialogInterface.OnClickListener()
						{									
							@Override
							public void onClick(DialogInterface dialog, int which) 
							{							
								
								// finishAffinity closes this activity and the activities below it
								// in the same task.
								finishAffinity();
																														
							}
						});
							builder.show();	
							openDialog();							
						break;
						
				 		case 1:
				 			openDialog();
						break;
						
				 		case 2:				 		
				 			
				 			// Remembering the valid user sends the next registerDevice straight to
				 			// centre selection (dialog 1) instead of the login.
				 			ApplockPrefsEditor.putBoolean("isValidUser", true);
				 			ApplockPrefsEditor.commit();
				 			builder.setCancelable(false);
				 			// openDialog wrote Deviceid to settingIni just before calling
				 			// showDialog(2).
				 			String DeviceId = clsFn.ReadFromIni("Deviceid", ClsDeclaration.settingIni);
				 			builder.setTitle(ClsDeclaration.projectName);
							builder.setMessage("Device registered successfully\nYour Id is: "+DeviceId);							
							builder.setPositiveButton("OK", new DialogInterface.OnClickListener()
							{									
								@Override
								public void onClick(DialogInterface dialog, int which) 
								{							
									 try 
									 {
										 InputStream stream = getAssets().open(ClsDeclaration.projectName+"Files/"+ClsDeclaration.projectName+"_SpinnerItems.xml");
										 if(stream!=null)
										 {
										   clsFn.readSpinnerItem(stream);
										 }
									 }
									 catch (Exception e) 
									 {
										e.printStackTrace();		
									 }
									Intent i=new Intent(getApplicationContext() ,InterviewerProfile.class);	
									startActivity(i); 															
								}
							});
							builder.show();	
							// The mail, the registration count and the translation check run as
							// soon as the dialog appears, without waiting for OK.
							SentMail(1);														
							//Update Device Registration Count
							if(!ClsDeclaration.LoginPwd.equals(""))
							{
								UpdateRegCount(ClsDeclaration.LoginPwd);
							}
							
							downloadTranslation();
							break;
							
					 		case 3:	
					 			CreateUserstable();
					 			ValidateUser();
					 		break;
				
					}
		}
		catch(Exception e)
		{
			e.printStackTrace();	
		}
		return null;
	}//onCreateDialog End
 private void CreateUserstable() 
 {
	 // Creates the Users table if it is missing. When the table holds no active row, one default
	 // active user is inserted so the login prompt has something to match.
	 try
	 {
		 String temp;
		 temp = "if not exists (select name from dbo.sysobjects " +							
				"where name = '" + ClsDeclaration.projectName	+ "_Users') " +					  
				"create table dbo.[" + ClsDeclaration.projectName + "_Users] ("+
				" [SrNo] int primary key identity (1,1),Username nvarchar(200), Password nvarchar (200)" +
				" , RegisterCount int, Active bit)";
				clsSql.executeNonQuery(temp);	
				ResultSet rsQuery = clsSql.executeQuery("select * from "+ClsDeclaration.projectName+"_Users where Active ='1'");
				if (!rsQuery.next()) 
				{
					temp = "Insert into dbo." + ClsDeclaration.projectName + "_Users (Username,Password,RegisterCount,Active)values ('Test','0000',0,'True')";
					clsSql.executeNonQuery(temp);
				}
	 }
	 	 catch (Exception e) 
	 	{
		e.printStackTrace();	
	 }
 }
 
private void ValidateUser() 
{	
	// Shows a password prompt that cannot be cancelled. A blank entry gets an alert. Otherwise it
	// connects with the static credentials, looks for an active user with that password and
	// compares the password again in Java. A match stores LoginPwd and moves on to centre
	// selection; a failed connection finishes the activity.
	LayoutInflater li = LayoutInflater.from(this);
	View promptsView = li.inflate(R.layout.validate_userlayout, null);    
    final EditText etpassword =  (EditText) promptsView.findViewById(R.id.etpassword);   
    
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle(ClsDeclaration.projectName);
    builder.setView(promptsView); 
    final AlertDialog alertDialog = builder.create();
    alertDialog.show();  
    alertDialog.setCancelable(false);
    
    Button btnLogin = (Button) promptsView.findViewById(R.id.btnLogin);
    
    btnLogin.setOnClickListener(new View.OnClickListener() 
	{		
		
		@Override
		public void onClick(View v) 
		{
			boolean booluserLogedIn = false;
			String pwd = "";
			if (!etpassword.getText().toString().trim().equals("")) 
				pwd = etpassword.getText().toString().trim();
			
			if (pwd.equals("")) 
			{
				createAlertDialog("please enter Password", "Login");
				
			} 
			else
			{	
				boolean issuccessfullyConnect = clsSql.connection(ClsSQLConnection.serverName,ClsSQLConnection.dbName, ClsSQLConnection.Uname,ClsSQLConnection.Pwd);
				if (issuccessfullyConnect) 
				{
					// Single quotes are doubled so the typed password stays inside the SQL string
					// literal.
					String strQuery = "select * from "+ClsDeclaration.projectName+"_Users where password='" + pwd.replace("'", "''") + "' and Active ='1'";
					ResultSet rsQuery = clsSql.executeQuery(strQuery);
					
					try
					{
						while (rsQuery.next()) 
						{
							String strPassword = rsQuery.getString("Password");
							if (strPassword.equals(pwd))
							{
								booluserLogedIn = true;
								break;
							}
						}
						
						if (booluserLogedIn == true) 
						{
							alertDialog.dismiss();
							ClsDeclaration.LoginPwd = pwd;
							showDialog(1);	
						}
						else
						{
							createAlertDialog("Invalid Password", "Login Failed");
						}
					
					}
					catch (Exception e)
					{
						e.printStackTrace();	
					}
			}
			else
			{
				Toast.makeText(getApplicationContext(),"Connection to the server failed try again later", Toast.LENGTH_LONG).show();
				finish();
			}
				
		}
				
	}
});
    
	}//void ValidateUser() End
	
protected void UpdateRegCount(String PWD) 
{	
	String updateUsers;
	// Adds one to RegisterCount for the rows whose Password equals LoginPwd, so 3 becomes 4. The
	// subquery must return a single value. An SQLException is printed and nothing else happens.
	String escapedPwd = ClsDeclaration.LoginPwd.replace("'", "''");
	con = clsSql.getConnObject(ClsSQLConnection.serverName,ClsSQLConnection.dbName, ClsSQLConnection.Uname, ClsSQLConnection.Pwd);	
     updateUsers  = "Update "+ClsDeclaration.projectName+"_Users set RegisterCount=((select RegisterCount from "+ClsDeclaration.projectName+"_Users where Password='"+escapedPwd+"')+1)" +
		 	" where Password ='"+escapedPwd+"'";
     try {
		con.createStatement().executeUpdate(updateUsers);
	} catch (SQLException e) {
		
		e.printStackTrace();
	}	
}

private void openDialog() 
{
	// Centre selection dialog. OK registers the device: it ensures the RegLap table, gets a
	// numeric id from getdeviceID, zero pads it to devIdLen, and writes centre, code and id into
	// settingIni; id 7 with devIdLen 3 becomes 007. It then seeds the profile ini, prepares the
	// live status tables when livestatus is 1 or 2, and shows dialog 2.
	LayoutInflater li = LayoutInflater.from(this);
    View promptsView = li.inflate(R.layout.dialog_layout, null);

    final EditText userInput =  (EditText) promptsView.findViewById(R.id.dialogEditText);
    final Spinner centerspinner = (Spinner) promptsView.findViewById(R.id.spcenter);
    
    
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle(ClsDeclaration.projectName);
    builder.setMessage("Select Center");  
    builder.setView(promptsView); 
    // A null listener here, plus a click listener set on the button after show, replaces the
    // default dismiss-on-click, so the handler decides when the dialog closes.
    builder.setPositiveButton("OK", null);
    final AlertDialog alertDialog = builder.create();
    
    alertDialog.setOnShowListener(new DialogInterface.OnShowListener()
    {

        @Override
        public void onShow(final DialogInterface dialog) 
        {            
            Button b = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
            b.setOnClickListener(new View.OnClickListener() 
            {
          
            @Override
                public void onClick(View view) 
            {            	
            	String devId = "";            	
            	if(!userInput.getText().toString().trim().equals(""))
            		devId = userInput.getText().toString().trim();
            	
            	// The centre and centreCode arrays are indexed by the same spinner position, so
            	// their entries must line up.
            	final String[] centres = getResources().getStringArray(R.array.centre);
				final String[] centresCode = getResources().getStringArray(R.array.centreCode);					
				dialog.dismiss();
				
				//Create Lap Details table
					CreateLapDetailstable();
				
				//Registering the device for the selected centre
				centrePos = centerspinner.getSelectedItemPosition();			
				// getdeviceID returns 0 on failure, which pads to all zeros. registrationProcess
				// and the start button both treat an all-zero id as unregistered.
				int Id= getdeviceID(centres[centrePos], devId);
				String a = Integer.toString(Id);
				a = String.format("%0" + ClsDeclaration.devIdLen + "d", Integer.valueOf(a));					
				// A fresh Properties holds only these keys, so the earlier settingIni contents are
				// not carried over.
				Properties settings = new Properties();							
				settings.put("Centre", centres[centrePos]);
				settings.put("CentreCode", centresCode[centrePos]);
				settings.put("Deviceid", a);
				settings.put(centres[centrePos], a);
				settings.put("EmailData", ClsDeclaration.emailID);
				clsFn.writeToIniFile(settings, ClsDeclaration.settingIni);					
				ClsDeclaration.gdeviceId = a;
				ClsDeclaration.gcentreCode = centresCode[centrePos];
				ClsDeclaration.gcentreName = centres[centrePos];
				String CentDev =  ClsDeclaration.gcentreName + "(" + ClsDeclaration.gdeviceId + ")";
				txtCentDev.setText(CentDev );
				
				File file = new File(clsdesc.profileIni);
				Properties Profile = new Properties();
				if (!file.exists())
				{
					// The profile ini is created only if it is absent, seeded with the typed
					// serial as SrNo.
					settings = new Properties();
					settings.put("SrNo", devId);				
					clsFn.writeToIniFile(settings, clsdesc.profileIni);
				}												
				
				// The single | evaluates both comparisons. A value of 1 or 2 turns on the live
				// status tables and the settings cache.
				if(ClsDeclaration.livestatus.equals("1") | ClsDeclaration.livestatus.equals("2"))
				{
					createSettingtable();								
					createLiveStatusTable();								
					Properties	settings1 = new Properties();
					settings1.put("Device_id", ClsDeclaration.gdeviceId);
					settings1.put("Datasending", ClsDeclaration.dataSending);
					settings1.put("livestatus", ClsDeclaration.livestatus);
					settings1.put("gps_waitTime", Integer.toString(ClsDeclaration.gps_waitTime));	
					clsFn.writeToIniFile(settings1, ClsDeclaration.projectsetting);
															
				}		
				showDialog(2);
            }
        });
        
           Button c = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
           c.setOnClickListener(new View.OnClickListener() 
           {
               @Override
               public void onClick(View view) 
               {
            	   dialog.dismiss();
               }
           });
        }
        	
    });
    alertDialog.show(); 
    alertDialog.setCancelable(false);
}


private void createAlertDialog(String strMessage, String strTitle)
{
	 // Dark-themed message box whose OK button only dismisses it.
	 AlertDialog.Builder builder = new AlertDialog.Builder(this,AlertDialog.THEME_HOLO_DARK);
	    
	builder.setTitle(strTitle);
	builder.setMessage(strMessage);
	builder.setPositiveButton("OK", new DialogInterface.OnClickListener()
	{							
		@Override
		public void onClick(DialogInterface dialog, int which) 
		{											
			dialog.dismiss();
		}
	});
	builder.create().show();
}


/*************************************************
	 //Function Name :SentMail
	 // Description  :Intimate Admin about Device Registration
**************************************************/	
	public void SentMail(int IsFromLogin)
	{		
		// The registration mail goes out only when online, through the SendMailTask AsyncTask. It
		// uses the configured sender account, a fixed recipient, a subject naming the project,
		// device id and centre, and the HTML body from getDevRegEmailBody.
		if (clsFn.hasInternetConnection(this))
	   	{
			ClsDeclaration.showEmailProgress = false;
				
  			String messageBody = getDevRegEmailBody();  			
  			String subject = ClsDeclaration.projectName+": Device Registered. "+ClsDeclaration.gdeviceId+" Center-"+ClsDeclaration.gcentreName;			 										
			new SendMailTask(this).execute(ClsDeclaration.emailFromId, 	ClsDeclaration.emailFromPwd, "swteam@mail.example", subject,messageBody);
		}				
	}

	private String getDevRegEmailBody() 
	{
		// Builds an HTML table of the registration details. The location fields hold whatever
		// getLatLong left during getdeviceID, and a null IMEI becomes empty.
		Calendar cal = Calendar.getInstance();
		Date dt = cal.getTime();		
		String regTime = clsFn.mFormatDate(dt, ClsDeclaration.emailTimePattern);
		String devName = android.os.Build.DEVICE;					
		TelephonyManager telephonyManager = (TelephonyManager) this	.getSystemService(Context.TELEPHONY_SERVICE);
		String strImeiNo = telephonyManager.getDeviceId();
		if (strImeiNo == null)
			strImeiNo = "";
				
		String strMsg = "<body> <h1 style =color:pink > " +
						"Details Of Device Registration </h1>" +
						"<table border = 2> <tr> <th> ID </th><td> <b>"+ ClsDeclaration.gdeviceId+"</td>  </tr> <tr> <th>Center </th> <td> \t" + ClsDeclaration.gcentreName+"</td> " +
						" </tr> <tr> <th>Device Name </th> <td> \t" + devName +" </td> </tr><tr> <th>Android Device Id </th> <td> \t" + ClsDeclaration.devId+"</td> " +
						" </tr> <tr> <th>Registration Time </th> <td> \t" + regTime +	"</td> </tr> <tr><th> Latitude </th>  <td> " + ClsDeclaration.DevRegLat+"</td>" +
						 "</tr><tr><th> Longitude  </th>  <td> " + ClsDeclaration.DevRegLng+"</td></tr><tr><th> Registered From </th> <td> " +
						 ClsDeclaration.DevRegAddress +"</td></tr><tr><th> Registered IMEI </th> <td> " +strImeiNo+	"</td></tr>" +
						"</table> <br> " +
						"THANKS <br> Survey Team </body> ";			
		return strMsg;
	}
			
	//Register the Device,GPStracker:get Latitude &Longitude and make registration record	
	private void registrationProcess()
	{
		// Registers the device when the settings ini is missing or its Deviceid has no nonzero
		// digit. Removing every 0 turns 000 into empty, so registration runs again, while 010
		// becomes 1 and is kept. Afterwards the global device id, centre code and centre name are
		// reloaded from the ini.
		try 
		{  
			File fileSetting = new File(ClsDeclaration.settingIni);			
			String deviceid = "";

			if (fileSetting.exists())
			{
				deviceid = clsFn.ReadFromIni("Deviceid", ClsDeclaration.settingIni);
				if(deviceid==null)
					deviceid="";				
				deviceid = deviceid.replace("0","");				
				if (deviceid.equals(""))
					registerDevice();
			}
			else
				registerDevice();

			// !(!A | B) equals A and not B. The tables are created only when the settings ini
			// exists and the projectsetting cache does not.
			if (ClsDeclaration.livestatus.equals("1") | ClsDeclaration.livestatus.equals("2"))
			{
				 File fl = new File(ClsDeclaration.projectsetting);
				 boolean fileexist = fl.exists();
				 if(!(!fileSetting.exists() | fileexist))
				 {
					createSettingtable();								
					createLiveStatusTable();
				 }
			}			
			ClsDeclaration.gdeviceId = clsFn.ReadFromIni("Deviceid",ClsDeclaration.settingIni);
			ClsDeclaration.gcentreCode = clsFn.ReadFromIni("CentreCode",ClsDeclaration.settingIni);
			ClsDeclaration.gcentreName = clsFn.ReadFromIni("Centre", ClsDeclaration.settingIni);
			
			//Reading District Code
			clsFn.ReadFromIni("DistrictCode",ClsDeclaration.settingIni);
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}

	//Reads the SQL Setting and sets Hosting Server connection strings
	private boolean readSQLSettingFile(){
		
		// Picks a reachable base server and loads this project's connection details from its
		// DBSetting table. LastAccessedServer is tried first, then every other numbered server in
		// order; with last 2 of 3, the order is 2, 1, 3. The first success is saved as the new
		// last server. If all fail, the saved index resets to 1 and false is returned. On success
		// the static ClsSQLConnection fields, data bits and FTP settings are filled.
		if (!new File(ClsDeclaration.SQLSettingPath).exists())
		{			
			writeSQLSettingFile();
		}
		
		Properties sqlSettingProp = new Properties();				
		sqlSettingProp = clsFn.ReadIniProps(ClsDeclaration.SQLSettingPath);
		
		String isLastAccessedServerNo = (String) sqlSettingProp.get("LastAccessedServer");		
		String isLastAccSrv = (String) sqlSettingProp.get("servername_" + isLastAccessedServerNo);
		String databasename = (String) sqlSettingProp.get("databasename");
		String userName = (String) sqlSettingProp.get("UserName");
		String password = (String) sqlSettingProp.get("Password");
		boolean successfullyConnect = false;
		
		// writeSQLSettingFile stores these values through encryptServerSetting with true, and they
		// pass through it again with true here before use.
		isLastAccSrv = clsFn.encryptServerSetting(isLastAccSrv, true);
		databasename = clsFn.encryptServerSetting(databasename, true);
		userName = clsFn.encryptServerSetting(userName, true);
		password = clsFn.encryptServerSetting(password, true);
		
		successfullyConnect = clsSql.connection(isLastAccSrv,databasename, userName, password);			 					
		
		if (!successfullyConnect)
		{
			// NoBaseServer must parse as a number; a missing key throws NumberFormatException to
			// the caller.
			int NoBaseServer = Integer.parseInt((String) sqlSettingProp.get("NoBaseServer"));																				
				
			for (int xx = 1; xx <= NoBaseServer; xx++) 
			{										
				if (!isLastAccessedServerNo.equals(xx + "")) 
				{
					String serverNamess = (String) sqlSettingProp.get("servername_" + xx);
					serverNamess = clsFn.encryptServerSetting(serverNamess, true);
					successfullyConnect = clsSql.connection(serverNamess,databasename, userName, password);
					
					if (successfullyConnect) 
					{
						sqlSettingProp.put("LastAccessedServer", xx + "");
						clsFn.writeToIniFile(sqlSettingProp,ClsDeclaration.SQLSettingPath);
						break;
					}
				}
			}
		}
		
		if (!successfullyConnect)
		{
			sqlSettingProp.put("LastAccessedServer", "1");
			clsFn.writeToIniFile(sqlSettingProp,ClsDeclaration.SQLSettingPath);
			return false;
		}
		else{
		ResultSet rsDB;
		// This project's row supplies the working server. Its isEncrypted column decides how each
		// value goes through encryptServerSetting.
		rsDB = clsSql.executeQuery("select * from [DBSetting] where PName='" + ClsDeclaration.projectName + "'");
		try 
		{
			// With no matching row, getBoolean throws, so the toast shows and false is returned.
			rsDB.next();
			boolean isEncrypted = rsDB.getBoolean("isEncrypted");
			ClsSQLConnection.serverName = clsFn.encryptServerSetting(rsDB.getString("SName"), isEncrypted);
			ClsSQLConnection.dbName = clsFn.encryptServerSetting(rsDB.getString("DBName"), isEncrypted);
			ClsSQLConnection.Uname = clsFn.encryptServerSetting(rsDB.getString("UName"), isEncrypted);
			ClsSQLConnection.Pwd = clsFn.encryptServerSetting(rsDB.getString("Pwd"), isEncrypted);
			ClsDeclaration.DataBit = rsDB.getString("Databit");
			ClsDeclaration.recordBit = rsDB.getString("RecordBit");
			ClsDeclaration.ErrorBit = rsDB.getString("Errorbit");
			//FTP settings for uploaded files on Hosting
			ClsDeclaration.FTPVOPath = clsFn.encryptServerSetting(rsDB.getString("FTPVOPath"), isEncrypted);
			ClsDeclaration.FTPVOUName = clsFn.encryptServerSetting(rsDB.getString("FTPVOUName"), isEncrypted);
			ClsDeclaration.FTPVOPwd = clsFn.encryptServerSetting(rsDB.getString("FTPVOPwd"), isEncrypted);
			ClsDeclaration.FTPRecPath = clsFn.encryptServerSetting(rsDB.getString("FTPRecPath"), isEncrypted);
			ClsDeclaration.FTPRecUName = clsFn.encryptServerSetting(rsDB.getString("FTPRecUName"), isEncrypted);
			ClsDeclaration.FTPRecPwd = clsFn.encryptServerSetting(rsDB.getString("FTPRecPWd"), isEncrypted);
			return true;								
		
		} 
		
		
		catch (Exception e)
		{			
			Toast.makeText(getApplicationContext(), "Connection issue",	Toast.LENGTH_LONG).show();
		}
		}
		return false;
	}

	private void writeSQLSettingFile(){
	
		// Seeds the SQL setting ini from the defaults in ClsDeclaration. Servers are keyed from 1,
		// so servername_1 holds serverName[0]. LastAccessedServer starts at 1, and NoBaseServer
		// records the count that readSQLSettingFile loops over.
		Properties sqlSettingProp = new Properties();						
		for (int i = 1; i <= ClsDeclaration.NoBaseServer; i++) 
		{
			String serverNamess = clsFn.encryptServerSetting(clsdesc.serverName[i - 1], true);
			sqlSettingProp.put("servername_" + i, serverNamess);
								
			String serverShortName = clsFn.encryptServerSetting(clsdesc.serverShortName[i - 1], true);
			sqlSettingProp.put("serverShortname_" + i, serverShortName);
		}	
			
		sqlSettingProp.put("databasename", clsFn.encryptServerSetting(clsdesc.databaseName, true));
		sqlSettingProp.put("UserName", clsFn.encryptServerSetting(clsdesc.userName, true));
		sqlSettingProp.put("Password", clsFn.encryptServerSetting(clsdesc.password, true));
		sqlSettingProp.put("LastAccessedServer", "1");
		sqlSettingProp.put("NoBaseServer", ClsDeclaration.NoBaseServer + "");
		sqlSettingProp.put("DataBit", ClsDeclaration.DataBit);
		sqlSettingProp.put("ErrorBit", ClsDeclaration.ErrorBit);
		sqlSettingProp.put("RecordBit", ClsDeclaration.recordBit);		
		clsFn.writeToIniFile(sqlSettingProp, ClsDeclaration.SQLSettingPath);		
	}
	
	private void registerDevice()
	{
		// Offline, the activity closes. With no working SQL setting, the user can go to host
		// configuration or close. If the project server cannot be reached, offline registration is
		// offered when it is enabled. Otherwise a user already validated goes to centre selection
		// (1) and anyone else to the password login (3).
		if (!clsFn.hasInternetConnection(this)) 
		{
			Toast.makeText(getApplicationContext(),	"Please connect to internet to register device", Toast.LENGTH_LONG).show();
			finish();
		}
		else 
		{		
			if(readSQLSettingFile())
			{
				boolean issuccessfullyConnect = clsSql.connection(ClsSQLConnection.serverName,ClsSQLConnection.dbName, ClsSQLConnection.Uname,ClsSQLConnection.Pwd);
						
				if (!issuccessfullyConnect) 
				{									
					if(ClsDeclaration.offlineRegistration.equals("1"))
						ShowOfflineRegistrationDialog();
					else
					{
						Toast.makeText(getApplicationContext(),"Connection to the server failed try again later", Toast.LENGTH_LONG).show();
						finish();
					}
				}
				else
				{	
					AppLockPreferences = getSharedPreferences("AppLockPrefes", MODE_PRIVATE);
					ApplockPrefsEditor = AppLockPreferences.edit();
					
					boolean isValidUser = AppLockPreferences.getBoolean("isValidUser", false);				
					boolean  isCheckFlag = false;
					
					if (isValidUser | isCheckFlag) 
						showDialog(1);
					else	showDialog(3);				
				}
			}
			else
			{
				AlertDialog.Builder alert = new AlertDialog.Builder(this);
				alert.setTitle("Hosting Configuration");
				alert.setMessage("Kindly Configure New Host");				
				alert.setCancelable(false);
				alert.setPositiveButton("Go to Host Configuration Page", new DialogInterface.OnClickListener()
				{

					@Override
					public void onClick(DialogInterface dialog, int which) {

						Intent i = new Intent(SplashNew2020.this,ServerConfigureActivity.class);
						i.putExtra("isRegisterationFailed", true);
						
						startActivity(i);
					}
				});	

				alert.setNegativeButton("Close", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						SplashNew2020.this.finish();
						
					}
				});	
				
				
				alert.show();
			}	
		}
	}
	
	// Creates the RegLap device table if it is missing. Device_Id is an identity that starts at
	// 101 and rises by 1, and getdeviceID reads the latest value back with IDENT_CURRENT.
	public void CreateLapDetailstable()
	{	
		try
		{
			String temp;
			temp = "if not exists (select name from dbo.sysobjects " +
					"where name = '" + ClsDeclaration.projectName	+ "_RegLap') " +
							"create table dbo.[" + ClsDeclaration.projectName + "_RegLap] ("+
							" [Device_Id] int primary key identity (101,1),DeviceSrno nvarchar(500)," +
							" Center nvarchar (100),[Device_Name] nvarchar(50), Device_No nvarchar (50) , RegDate datetime," +
							"Latitude nvarchar(50),Longitude nvarchar(50),RegAddress nvarchar(1000),OwnerName varchar(50)," +
							"OwnerNo nvarchar(50),Product varchar(50),Model varchar(50),IMEINo varchar(200),AndroidVersion varchar(100)," +
							"Projectname nvarchar(50) , UplLoginTime nvarchar(100), UplLogoutTime nvarchar(100), UplLatitude" +
							" nvarchar(50), UplLogitude nvarchar(50), UplAddress nvarchar(1000), UplCenter nvarchar(100), UplFileName " +
							"nvarchar(100), UplStatus nvarchar(300),UplFreshRec int,UplModifiedRec int, Active nvarchar(50), Syncactive nvarchar(50))";
			clsSql.executeNonQuery(temp);						
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	//Create table and record for Live Status
	private void createLiveStatusTable()
	{
		// Creates the projectName_Livestatus table if it is missing; errors are only printed.
		String query = "";	
		try	
		{
			query ="if not exists(select * from sysobjects " +
					" where name='" + ClsDeclaration.projectName +"_"+Livestatustblname+"' )" +
					"create table dbo." + ClsDeclaration.projectName +"_"+Livestatustblname+
					"(Srno int primary key identity,Device_Id nvarchar(10),Respondent_Id nvarchar(100)," +
					"Respondent_name nvarchar(100),CenterName nvarchar(50),SWVersion nvarchar(100),DeviceSrno nvarchar(500)" +
					",Tl_Name nvarchar(50),Interviewer_Name nvarchar(50), Interview_Date nvarchar(100)," +	"Start_Time nvarchar(100),End_Time nvarchar(100) ,Latitude nvarchar(100)," +
					"Longitude nvarchar(100),Latitude_end nvarchar(100),Longitude_end nvarchar(100),Modified_Latitude nvarchar(100),Modified_Longitude nvarchar(100)," +
					"Modified_Latitude_end nvarchar(100),Modified_Longitude_end nvarchar(100)," +
					"Upload_Date nvarchar(100), Successful_Text nvarchar(20),Successful nvarchar(5)," +
					"Last_Latitude nvarchar(100),Last_Longitude nvarchar(100),Last_address nvarchar(1000)," +
					"Last_seen nvarchar(100),IsLive nvarchar(5))";
			clsSql.executeNonQuery(query);
			
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	// Inserts this device into the Setting table unless a row already has its Android id as
	// Device_No; getRow after next is 0 when there is no row. The new row takes Device_Id from
	// Deviceid in settingIni and fixed Datasending, LiveStatus and Gps_waitTime values. Tl_pass is
	// projectName plus that id, so Proj and 101 give Proj101.
	public void checkdevicereg(String CentreName)
	{
		int Id = 0;
		try 
		{	
			String strimeiNo = "";
			getDeviceInformation();					
			String str = "select Device_Id as Id from dbo." + ClsDeclaration.projectName
					+ "_Setting where  Device_No='" + ClsDeclaration.devId+ "'";
			ResultSet rsQuery = clsSql.executeQuery(str);
				rsQuery.next();
				Id = rsQuery.getRow();
			if (Id == 0) 
			{
				Calendar cal = Calendar.getInstance();
				Date dt = cal.getTime();				
				String regTime = clsFn.mFormatDate(dt, "dd/MMM/yyyy hh:mm:ssaa");
				getLatLong();
				String strModel = android.os.Build.MODEL;					
				TelephonyManager telephonyManager = null;
				
				try 
				{
					telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
					String deviceId = (telephonyManager != null) ? telephonyManager.getDeviceId() : "";
					strimeiNo = (deviceId != null) ? deviceId : "";// device imei					
				} 
				catch (Exception e) 
				{
					e.printStackTrace();
				}
				
				String livestatus = "";
				livestatus = clsFn.ReadFromIni("Deviceid",	ClsDeclaration.settingIni);				
				String Setting_UserName = ClsDeclaration.projectName+livestatus;
				int Setting_Device_Id=Integer.parseInt(livestatus);			
				
				String temp =  "Insert into dbo."+ClsDeclaration.projectName + "_Setting(Device_id,RegDate,Latitude,Longitude,RegAddress," +
						"model,IMEINo,Device_no,Datasending,LiveStatus,Gps_waitTime,Tl_pass)values ("+Setting_Device_Id+""+
						",convert(datetime,?,103),?,?,?,?,?,?,'0','2','30',?)";
				// Prepared on the static ClsSQLConnection.conn, which must already be open. The
				// eight values fill the placeholders in order.
				PreparedStatement pstInsert = ClsSQLConnection.conn.prepareStatement(temp);
				String[] insertValues = { regTime, ClsDeclaration.DevRegLat, ClsDeclaration.DevRegLng, ClsDeclaration.DevRegAddress, strModel, strimeiNo, ClsDeclaration.devId, Setting_UserName };
				for (int p = 0; p < insertValues.length; p++)
					pstInsert.setString(p + 1, insertValues[p]);
				pstInsert.execute();							
			}			
		}
		catch (Exception e)
		{
			Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}
	}
	
	// Returns this device's RegLap id, first inserting a row if its Android id is not there. A new
	// row's id is read back with IDENT_CURRENT, so under the identity seed the first device gets
	// 101. Any failure shows a toast and returns 0.
	public int getdeviceID(String CentreName,String DeviceSrno)
	{
		int Id = 0;
		try 
		{			
			getDeviceInformation();					
			String str = "select Device_Id as Id from dbo." + ClsDeclaration.projectName
					+ "_RegLap where  Device_No='" + ClsDeclaration.devId+ "'";
			ResultSet rsQuery = clsSql.executeQuery(str);
				rsQuery.next();
				// getRow is 0 when next found no row, which selects the insert branch.
				Id = rsQuery.getRow();
			if (Id != 0) 
			{
				Id = rsQuery.getInt("Id");
			}
			else
			{
				Calendar cal = Calendar.getInstance();
				Date dt = cal.getTime();				
				String regDate = clsFn.mFormatDate(dt, "dd/MMM/yyyy hh:mm:ssaa");
				String devName = android.os.Build.DEVICE;		
				getLatLong();								
				String model = android.os.Build.PRODUCT;
				// The columns take PRODUCT as Product, MODEL as Model and the release string as
				// AndroidVersion. Fourteen values fill the fourteen placeholders in order.
				String android_version = android.os.Build.MODEL;	
				 final String osversion =  android.os.Build.VERSION.RELEASE;
				 String contactNo = "";
				String strimeiNo = "";
				try 
				{
					TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
					contactNo = (telephonyManager != null) ? telephonyManager.getLine1Number() : "";
					String deviceId = (telephonyManager != null) ? telephonyManager.getDeviceId() : "";
					strimeiNo = (deviceId != null) ? deviceId : "";// device imei					
				} 
				catch (Exception e) 
				{
					e.printStackTrace();
				}
			
				String temp =  "Insert into "+ClsDeclaration.projectName + "_RegLap(DeviceSrno, center , device_Name ,Device_No,RegDate,"+
						"Latitude,Longitude,RegAddress,OwnerName,OwnerNo,Product,Model,IMEINo,AndroidVersion,Projectname,Syncactive)values " +
							"(?,?,?,?,convert(datetime,?,103),?,?,?,'',?,?,?,?,?,?,'True')";
				PreparedStatement pstInsert = ClsSQLConnection.conn.prepareStatement(temp);
				String[] insertValues = { DeviceSrno, CentreName, devName, ClsDeclaration.devId, regDate, ClsDeclaration.DevRegLat,
						ClsDeclaration.DevRegLng, ClsDeclaration.DevRegAddress, contactNo, model, android_version, strimeiNo, osversion, ClsDeclaration.projectName };
				for (int p = 0; p < insertValues.length; p++)
					pstInsert.setString(p + 1, insertValues[p]);
				int status = pstInsert.executeUpdate();	
				if(status>0)
				{
					//Read the new identity value of Device_Id
					 String query = "SELECT IDENT_CURRENT('"+ClsDeclaration.projectName+"_RegLap') as Id";
					    ResultSet ival = clsSql.executeQuery(query);
					    ival.next();
								
					    Id = ival.getInt("Id");										
				}
			}			
		}
		catch (Exception e)
		{
			Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}
		return Id;
	}
	
	private void getLatLong() 
	    {			    	
	    	// Stores the registration latitude, longitude and address. A zero coordinate is shown
	    	// as Not Available, and the address is looked up only when both coordinates are
	    	// nonzero. When no location can be had, the previous values stay.
	    	GPSTracker gps = new GPSTracker(this);			
			if (gps.canGetLocation()) 
			{
				double latitude = gps.getLatitude();
				double longitude = gps.getLongitude();
				
				if(latitude==0.0)
					ClsDeclaration.DevRegLat = "Not Available";
				else
					ClsDeclaration.DevRegLat = latitude+"";
				
				if(longitude==0.0)
					ClsDeclaration.DevRegLng = "Not Available";
				else
					ClsDeclaration.DevRegLng = longitude+"";
				
				if(latitude ==0.0 || longitude ==0.0)
					ClsDeclaration.DevRegAddress = "Not Available";
				else			
					ClsDeclaration.DevRegAddress =gps.getCompleteAddressString(latitude, longitude);				
			}
	    }
	
	private void getDeviceInformation() 
	{		
		// The Android id from Settings.Secure is the key used to find this device in the Setting
		// and RegLap tables.
		ClsDeclaration.devId = Settings.Secure.getString(getBaseContext().getContentResolver(),Settings.Secure.ANDROID_ID);
		
	}
	
	

	
	private void onStartClick()
	{		
		// Sets the full-recording flag from the Recording key, writing 0 when the key is missing,
		// then opens the login screen. When the GPS start check is on and both GPS and network
		// location are off, an alert is shown instead, and its OK closes the activity.
		String Record = clsFn.ReadFromIni("Recording", ClsDeclaration.settingIni);
		if(Record==null) 
		{
			Properties props = clsFn.ReadIniProps(ClsDeclaration.settingIni);
			props.put("Recording", "0");			
			clsFn.writeToIniFile(props, ClsDeclaration.settingIni);
			Record  = clsFn.ReadFromIni("Recording", ClsDeclaration.settingIni);
		}
		
		if(Record.equals("1")) ClsDeclaration.mBlnFulRec = true;
		else ClsDeclaration.mBlnFulRec = false;
		
		if(ClsDeclaration.mBlnGPSCheckONStart)
		{
			GPSTracker gpsTracker =  new GPSTracker(this);
			
			boolean nwStatus,gpsStatus;
			gpsStatus = !gpsTracker.isGPSEnabled;
			nwStatus = !gpsTracker.isNetworkEnabled;
			
			if (gpsStatus & nwStatus) 
			{
	             AlertDialog.Builder builder = new AlertDialog.Builder(this);
	             builder.setTitle(ClsDeclaration.projectName);
	             builder.setMessage("Please Enable GPS Location");	             
	             builder.setPositiveButton("OK", new DialogInterface.OnClickListener() 
	             {			
						@Override
						public void onClick(DialogInterface dialog, int which) 
						{
							finish();
						}
					});					
					builder.show();	
			}						
			else
			{
				// finish only schedules the close, so startActivity on the next line still runs.
				finish();
				startActivity(new Intent(this, Login2020.class));						 
			}
		}
		else
		{
			finish();
			startActivity(new Intent(this, Login2020.class));
		}
	}

	@Override
	public void finish()
	{
		super.finish();
	}
	
	private void ShowOfflineRegistrationDialog() 
	{
		// Offline registration dialog. The user picks a centre and types a device id, which are
		// written into settingIni next to the existing keys. Spinner position 0 is the
		// not-selected entry, so position p maps to centre p-1. The id is limited to devIdLen
		// characters and zero padded to that width; 7 with width 3 becomes 007.
		final Dialog OffRegDialog = new Dialog(this);
		OffRegDialog.setContentView(R.layout.offlineregdialog);
		OffRegDialog.setTitle("Offline Registration");
		final Spinner spinCentre =  (Spinner) OffRegDialog.findViewById(R.id.spinOffCentre);
		
		final EditText editDevId =  (EditText)OffRegDialog.findViewById(R.id.editOfflineDevId);
		editDevId.setFilters(new InputFilter[] {new InputFilter.LengthFilter(ClsDeclaration.devIdLen)});
		
		Button btnOfflineOK = (Button) OffRegDialog.findViewById(R.id.btnOfflineOK);
		
		List<String> centtext  = new ArrayList<String>();			
		
		final String[] centres = getApplicationContext().getResources().getStringArray(R.array.centre);
		final String[] centresCode = getApplicationContext().getResources().getStringArray(R.array.centreCode);
		// DistrictCode is filled from the same centreCode array as CentreCode.
		final String[] distCd = getApplicationContext().getResources().getStringArray(R.array.centreCode);
		centtext.add(getResources().getString(R.string.strNotSel));
		
		for (int i = 1; i < centres.length+1 ; i++) 
		{
			centtext.add(i, centres[i-1]);
		}

		ArrayAdapter<String> centadapter = new ArrayAdapter<String>(this,R.layout.spinnertext, centtext);
		centadapter .setDropDownViewResource(android.R.layout.select_dialog_singlechoice);
		spinCentre.setAdapter(centadapter);
		
		btnOfflineOK.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
					if(spinCentre.getSelectedItemPosition()<1)
					{
						Toast.makeText(getApplicationContext(), "Select Centre", Toast.LENGTH_SHORT).show();
					}
					else if (editDevId.getText().toString().replace(" ", "").equals("")) 
					{
						Toast.makeText(getApplicationContext(), "Enter Unique Device Id", Toast.LENGTH_SHORT).show();
					}
					else
					{
						int sp_pos = spinCentre.getSelectedItemPosition()-1;
						Properties props = new Properties();										
			   			File setting = new File(ClsDeclaration.settingIni);
			   			if (setting.exists())
			   				props = clsFn.ReadIniProps(ClsDeclaration.settingIni); 							   							   		
			   			
			   			String strDevId = editDevId.getText().toString().replace(" ", "");
			   			// parseInt throws on any non-digit left after the spaces are removed.
			   			int Devid = Integer.parseInt(strDevId);			   			
			   			strDevId = String.format("%0" + ClsDeclaration.devIdLen + "d", Devid);
			   					   					   							
						props.put("Centre", centres[sp_pos]);
						props.put("CentreCode", centresCode[sp_pos]);
						props.put("Deviceid", strDevId);
						props.put("DistrictCode", distCd[sp_pos]);
						props.put(centres[sp_pos], strDevId);
						props.put("EmailData", ClsDeclaration.emailID);										
						clsFn.writeToIniFile(props, ClsDeclaration.settingIni);					
						ClsDeclaration.gdeviceId = strDevId;
						ClsDeclaration.gcentreCode = centresCode[sp_pos];
						ClsDeclaration.gcentreName = centres[sp_pos];
						String CentDev =  ClsDeclaration.gcentreName + "(" + ClsDeclaration.gdeviceId + ")";
						txtCentDev.setText(CentDev );
						OffRegDialog.dismiss();
					}									
				}			
		});		
		OffRegDialog.show();
		
		
	}

	private boolean checkforLicense()
	{		
		boolean isCheck = false;
		try
		{
			Calendar calendar = new GregorianCalendar(2015,9,25);
			Date trialTime = calendar.getTime();
			Date currentTime = new java.util.Date();						
			isCheck = currentTime.after(trialTime);
		}
		catch(Exception e)
		{
			e.printStackTrace();			
		}
		return isCheck;
		
	}
	
	// Each call makes a Handler on the main looper and posts the runnable. Posts run later on the
	// main thread in the order they were made, which keeps setMax ahead of the progress steps.
	public static void runOnUIThread(Runnable runnable) {
	    Handler mHandler = new Handler(Looper.getMainLooper());
	    mHandler.post(runnable);
	}
	
	//Read Random recording text file	
	private void ReadRandomRecTXT() 
	{
		// Reads the random recording asset into arrRandomRecText, one entry per line in file
		// order. A failure keeps whatever lines were read before it.
		try
		{
			InputStream fileInputStream = getAssets().open(ClsDeclaration.RandomRecordingTxt);
			InputStreamReader inputStrReader = new InputStreamReader(fileInputStream);
		    BufferedReader buffreader = new BufferedReader(inputStrReader);
		    String line;
		    int i = 0; 
		    ClsDeclaration.arrRandomRecText = new ArrayList<String>();
		    line = buffreader.readLine();
		    while (line != null)
		    {
		    	ClsDeclaration.arrRandomRecText.add(i, line);
		    	i++;
		    	line = buffreader.readLine();				    	 
		    }		    
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}	
	}
	
	//Shows Notification on SplashScreen for  
	//New Version Available and Translation Version Available
	private void notificationUpdate()
	{
		// Online with a working SQL setting, it connects to the project database and rewrites the
		// version details XML from the server. For each active SwUpdate row it then announces a
		// new app version, or a new translation when the app version already matches. Both notices
		// share one notification id, so a later notice replaces an earlier one. The local version
		// file is parsed into gbackdoc in every case.
		String title ="",subtitle ="";
		boolean isOnline = false;
		boolean isConnected = false;
		
        
		if(clsFn.hasInternetConnection(this))
		{
        	isOnline = readSQLSettingFile();
        }
		
		
		
		if(isOnline)
        {       
        		isConnected = clsSql.connection(ClsSQLConnection.serverName,ClsSQLConnection.dbName, ClsSQLConnection.Uname,	ClsSQLConnection.Pwd);
        }
		
		
		
        //Reading versionDetails xml file
		File file = new File(ClsDeclaration.VersionDetailsPath);		
	    if (file.exists()) 
	    {			
	     try 
	     {	    		 
	    	 ClsDeclaration.gbackdoc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);	    		 
	     } 
	     catch (SAXException e) 
	     {
	    	 e.printStackTrace();
	     } 
	     catch (IOException e) 
	     {
	    	 e.printStackTrace();
	     } 
	     catch (ParserConfigurationException e) 
	     {
	    	 e.printStackTrace();
	     }
	    
	}
	    
		if(isOnline & isConnected)
        {       		
        	try
        	{
        		if(!isConnected)
        			isConnected = clsSql.connection(ClsSQLConnection.serverName,ClsSQLConnection.dbName, ClsSQLConnection.Uname,	ClsSQLConnection.Pwd);
        	
        		ResultSet rsQuery = null;
        		rsQuery = clsSql.executeQuery("select swversion,Active,TranslationVersion from SwUpdate");
				// The version file is rebuilt once per call, before the row loop.
				UpdateappVersionFile();                			
				while (rsQuery.next()) 
				{				
					if(rsQuery.getString("Active").equals("1"))
					{	
						String strswversion = rsQuery.getString("swversion");
						String strtransversion = rsQuery.getString("TranslationVersion");
					
						//Chk for new Apk version
						if(!ClsDeclaration.swVersion.equals(strswversion))
						{
							title =  "Software Version "+strswversion+" Available.";
							subtitle = "Latest Version is available. Update the Software using Download APK Button.";
							Notify(title,subtitle,"SWVersion");
					}
				
						//Chk for New Translation version
					if(!ClsDeclaration.TransVersion.equals(strtransversion)	& ClsDeclaration.swVersion.equals(strswversion))
					{
							
							title =  ClsDeclaration.projectName+"Translation Ver "+strtransversion+" Available.";
							subtitle = "Use Update Translations option in app menu";
							Notify(title,subtitle,"TransVersion");							
					}
			
				}
				}
        	}
			catch (SQLException e1)
			{
				e1.printStackTrace();
			}
        }
		
	}
		
	// Updating the version details using Sql latest detail
	
	private void UpdateappVersionFile()
	{
		// Reads this project's APK uploads, newest first, from another database on the same server
		// and keeps one VersionData per version. The version comes from the APK name when the name
		// is longer than projectName plus 8 and contains a bracket. With projectName Proj, the
		// name Proj_2.1 (b).apk gives the text from index 5 up to the bracket, trimmed to 2.1.
		// Otherwise the Version column is used.
		ResultSet rsQuery = null;		
		Connection con = null;
		if (clsFn.hasInternetConnection(this)){
			con = clsSql.getConnObject(ClsSQLConnection.serverName,"APKDownload", ClsSQLConnection.Uname,ClsSQLConnection.Pwd);
			
			if(con != null)
			{
				String query = "select * from Project_Data where proj_name= '"+ClsDeclaration.projectName+"' ORDER BY  CONVERT(DATE, UploadDate, 103)desc , CONVERT(Time, UploadTime, 103) desc";
				
				rsQuery = clsSql.executeQueryConn(query, con);
				
			try
			{
				String swVersion = "";
				 String id,UploadDate="",UploadTime = "";
				 ClsDeclaration.mVersionDetails = new LinkedHashMap<String, VersionData>();
				while (rsQuery.next()) 
				{								
							String strApkName;
							 strApkName = rsQuery.getString("ApkName");
							 id = rsQuery.getString("Version");
							 UploadDate = rsQuery.getString("UploadDate");
							 UploadTime = rsQuery.getString("UploadTime");
							 int Lengthprojname = ClsDeclaration.projectName.length(); 
							 
							if(strApkName.length() > Lengthprojname+8 & strApkName.contains("(") )
							{	
								swVersion =  strApkName.substring(ClsDeclaration.projectName.length()+1,(strApkName.indexOf("("))).trim();
							}
							else
								swVersion = id;
							
						    // Only the first, newest row per version is kept, and the
						    // LinkedHashMap keeps that newest-first order for updateversionfile.
						    if(!ClsDeclaration.mVersionDetails.containsKey(swVersion)){							
							
						    	ClsDeclaration.mlangdesc = new HashMap<String, String>();
							 for(int j=0;j<ClsDeclaration.langname.length;j++)
							 {
								 // The first language takes its text from the Description column;
								 // each other language reads the column named after it.
								 if(j==0)
								 {
									 ClsDeclaration.mlangdesc.put(ClsDeclaration.langname[j],rsQuery.getString("Description"));									 
								 }
								 else
								 {
									 ClsDeclaration.mlangdesc.put(ClsDeclaration.langname[j],rsQuery.getString(ClsDeclaration.langname[j]));
								 }								
							 }
							 
							 VersionData vd = new VersionData();
							 vd.setApkName(strApkName);
							 vd.setVersion(swVersion);
							 vd.setUploadDate(UploadDate);
							 vd.setUploadTime(UploadTime);
							 vd.setDescription(ClsDeclaration.mlangdesc);
							 

							 ClsDeclaration.mVersionDetails.put(swVersion, vd);														 
						  }								
					}
			  UpdateappVersionxml();	 				
				
				}catch (SQLException e)
				{					
					e.printStackTrace();
				}							
			catch (Exception e) 
			{
				e.printStackTrace();
			}					
			}
			
			
			
		 }
	
	}
	
	private void UpdateappVersionxml()
	{
		// Replaces the version details file with an empty NewDataSet root, parses it back, appends
		// the version elements and writes the result. Spaces in the path become backslashes before
		// writing, and that changed path is stored back in VersionDetailsPath. Any exception is
		// swallowed, which can leave gbackdoc null.
		ClsFunction myclsfnobj = new ClsFunction();
		XmlSerializer serializer;
		FileOutputStream fos;
		File file = new File(ClsDeclaration.VersionDetailsPath);
		ClsDeclaration.gbackdoc = null;
		try 
		{
			if (file.exists()) 
			{
				file.delete();
			}		

			file.createNewFile();
			fos = new FileOutputStream(file);
			serializer = Xml.newSerializer();
			serializer.setOutput(fos, "UTF-8");
			serializer.startDocument(null, true);
			serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
			serializer.startTag(null, "NewDataSet");
			serializer.endTag(null, "NewDataSet");
			serializer.endDocument();
			serializer.flush();
			fos.close();
				
			Document xmlDoc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(ClsDeclaration.VersionDetailsPath));
	
			ClsDeclaration.gbackdoc = this.updateversionfile(xmlDoc);	
			ClsDeclaration.VersionDetailsPath = ClsDeclaration.VersionDetailsPath.replace(" ", "\\");
			ClsDeclaration.gbackdoc.setDocumentURI(ClsDeclaration.VersionDetailsPath);
			myclsfnobj.writeDataToXML(ClsDeclaration.gbackdoc,ClsDeclaration.VersionDetailsPath);		          		
						
		} catch (Exception e) 
		{	
			
		}
		
	}
	
	private Document updateversionfile(Document doc)
	{
		// Appends one swVersion element per map entry to the root. Each has the id
		// projectName_version and the children Apkname, Version, one element per language,
		// UploadDate and UploadTime. The keys are copied to a list first so each entry can be
		// reached by position.
		Element rootElement = doc.getDocumentElement();
		try 
		{
			Element mswVersion = doc. createElement("swVersion");
				
			List<String> Keys = new LinkedList<String>();
            
				for(String key: ClsDeclaration.mVersionDetails.keySet())
				{
					Keys.add(key);
				}	
				
					for(int i=0;i<ClsDeclaration.mVersionDetails.size();i++)
					{											
						Element msw = doc. createElement("swVersion");
						msw.setAttribute("id",ClsDeclaration.projectName+"_"+Keys.get(i));						
						VersionData vd = ClsDeclaration.mVersionDetails.get(Keys.get(i));
						
						Element mlocId = doc.createElement("Apkname");							
						mlocId.setTextContent(vd.getApkName());
						msw.appendChild(mlocId);														
						
						Element mlocParent = doc.createElement("Version");
						mlocParent.setTextContent(vd.getVersion());
						msw.appendChild(mlocParent);
						
						for(int j=0;j<ClsDeclaration.langname.length;j++)
						{
							Element mDescription = doc.createElement(ClsDeclaration.langname[j]);							
							mDescription.setTextContent(vd.getDescription().get(ClsDeclaration.langname[j]));
							msw.appendChild(mDescription);										
						}
						
						Element mUploadDate = doc.createElement("UploadDate");								
						mUploadDate.setTextContent(vd.getUploadDate());
						msw.appendChild(mUploadDate);
						
						Element mUploadTime = doc.createElement("UploadTime");							
						mUploadTime.setTextContent(vd.getUploadTime());
						msw.appendChild(mUploadTime);
					
						rootElement.appendChild(msw);
					}										
		}
		catch (Exception e)
		{
			e.printStackTrace();		
		}		
		 return doc;
	}

	private void Notify(String title,String subtitle,String flag){
        
		// Posts a notification under the fixed id 9999, so each new one replaces the previous one.
		// Only the SWVersion flag attaches a tap intent, which opens the app's store page once
		// through FLAG_ONE_SHOT. defaults and flags are assigned after build, and the flags
		// assignment replaces any flags the builder set with auto-cancel alone.
		NotificationManager notificationManager =(NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		 PendingIntent pIntent = null;
		 int ID = 9999;	
		
		 NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
		 // Preparing the Intent as per need
	        if(flag.equals("SWVersion"))
	        {
	        		// Apk Version		        
		        Intent intent = new Intent(Intent.ACTION_VIEW);
		        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=org.pridefen.red"));
		        pIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT );
		        builder.setContentIntent(pIntent);
	        }        
	        // Building the notification using NotificationCompat.Builder class
	        Notification notification= builder
					        .setSmallIcon(R.drawable.red)
					        .setTicker(title)
					        .setWhen(0)
					        .setAutoCancel(true)
					        .setContentTitle(title)
					        .setStyle(new NotificationCompat.BigTextStyle()
		                    .bigText(subtitle))
					        .build();					
	        // Sound and vibration, cancelled on click        
		   		notification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
		        notification.flags = Notification.FLAG_AUTO_CANCEL;
		    // Display the notification using the Notification Manager.	               	     
	        notificationManager.notify(ID, notification);
        
	}		
	
     // Drawer menu

  		@Override
  			public boolean onPrepareOptionsMenu(Menu menu)
  			{			        
  			    boolean drawerOpen = drawerLayout.isDrawerOpen(listView);	
  			    return super.onPrepareOptionsMenu(menu);	  			             
  			   }

  		   

  			@Override
  			public void setTitle(CharSequence title)
  			{	  		        
  			    // Keeps the title and shows it in the action bar.
  			    this.mTitle = title;
  			    getActionBar().setTitle(mTitle);
  			}
  			
  			@Override
  			protected void onPostCreate(Bundle savedInstanceState) {
  				super.onPostCreate(savedInstanceState);
  				// syncState after restore makes the drawer indicator match whether the drawer is
  				// open.
  				drawerToggle.syncState();	
  				
  				}

  			@Override
  				public void onConfigurationChanged(Configuration newConfig)
  				{
  				    super.onConfigurationChanged(newConfig);
  				    // The toggle also receives configuration changes so it can update its
  				    // indicator for the new configuration.
  				    drawerToggle.onConfigurationChanged(newConfig);	  				      				   
  			}
  		@Override
  		public boolean onTouchEvent(MotionEvent event) {
  			
  			// Only touches that no view consumed reach here. Each touch-down flips the action bar
  			// between shown and hidden.
  			if (event.getAction() == MotionEvent.ACTION_DOWN) {
  				if (actionBar.isShowing()) {
  					actionBar.hide();
  				} else {
  					actionBar.show();
  				}
  			}
  			return super.onTouchEvent(event);
  		}
        // Acts on the drawer row at position. Rows without a case only get the pause and close at
        // the end. Each case opens a screen or runs its task inline, and the one-second sleep runs
        // on the main thread before the drawer closes.
        private void selectItem(int position)
  			{  					
  				switch(position)
  				{
  					case 1: //For Synch click	
  						listView.setSelector(android.R.color.transparent);
  						onSynchClicked();
	  					break;	  					
  					
  					case 3: //Offline Respondent Info
	  					startActivity(new Intent(this, OfflineRespDtlsActivity.class));
	  					break;  				
  					case 4:
  						Intent i = new Intent(getApplicationContext(),QuotaView.class);
  						startActivity(i);
  						break;
  					case 5:
  						Intent j = new Intent(getApplicationContext(),OverAllQuota.class);
  						startActivity(j);
  						 break;
  					case 6: // For Email Log
  						 // The progress dialog is shown and dismissed within the same main-thread
  						 // pass, around a blocking connection test.
  						 ClsDeclaration.pgbDlg = new ProgressDialog(this);
						 	ClsDeclaration.pgbDlg.setMessage("Checking for Internet connection");		    	
						 	ClsDeclaration.pgbDlg.show();
						 	
  						boolean isconnect = OnEmailogClicked();					
						
  						ClsDeclaration.pgbDlg.dismiss();
  						if(isconnect)
  							startActivity(new Intent(getApplicationContext(), EmailLog.class));
  						else
						{
  							AlertDialog.Builder builder = new AlertDialog.Builder(this,AlertDialog.THEME_HOLO_DARK);
						    	    
 						builder.setTitle("Email Log");
						builder.setMessage("Connection Failed.Please try again later");
						builder.setPositiveButton("OK", new DialogInterface.OnClickListener()
						{									
							@Override
							public void onClick(DialogInterface dialog, int which) 
							{					
								dialog.dismiss();																									
							}
						});
						builder.create().show();			
						}
  						break;				
  					case 8: 
  						Intent set = new Intent(getApplicationContext(),FrmSetting.class);
  						startActivity(set);
  						
  						break;	

  					case 9: 
  					Intent profile = new Intent(getApplicationContext(),InterviewerProfile.class);
					startActivity(profile);				
  						break;
  					case 10: 
  						startActivity(new Intent(this, ServerConfigureActivity.class));
  						break;  					
  		
  					case 12:
  					// To Download Latest APK version
  					Intent intent = new Intent(Intent.ACTION_VIEW);
  				    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=org.pridefen.red"));
  				    startActivity(intent);
  				    
  					break;
  					
  					case 13:
  						downloadTranslation();
  						
  					break;
  					
  					case 14:	
  						startActivity(new Intent(getApplicationContext(),VersionChanges.class));
  					break;
  					
  					case 16:	
  						// The Guide and About pages open only when online.
  						if(clsFn.hasInternetConnection(this))
  						{ 
  							i = new Intent(getApplicationContext(),Guide.class);
  							startActivity(i);
  						}
  						else
  							Toast.makeText(getApplicationContext(), "No Internet Available", Toast.LENGTH_LONG).show();  						
  						break;
  					
  					case 17:
  						if(clsFn.hasInternetConnection(this))
  						{  							
  							i = new Intent(getApplicationContext(),AboutVKSActivity.class);
  							startActivity(i);  						    
  						}
  						else
  							Toast.makeText(getApplicationContext(), "No Internet Available", Toast.LENGTH_LONG).show();
  						break;  						
  				}
  		
  				try {
  					Thread.sleep(1000);
  				} catch (InterruptedException e) {
  					e.printStackTrace();
  				}				
  				drawerLayout.closeDrawers();
  			}
  			
  			
  			@Override
  			public boolean onOptionsItemSelected(MenuItem item)
  			{
  			    // The toggle consumes home-icon taps to open or close the drawer.
  			    if (drawerToggle.onOptionsItemSelected(item)) {
  			      return true;
  			    }	    
  			    return super.onOptionsItemSelected(item);
  			}
  			        
  			  
  			private void getSYNCHLatLong()
  			{	
  				// Stores the current coordinates for sync after zeroing them. The address is
  				// looked up only when both coordinates are nonzero. Without a location, the
  				// earlier values stay.
  				GPSTracker gps = new GPSTracker(this);
  				if (gps.canGetLocation()) 
  				{		
  					ClsDeclaration.lat = 0.0;
  					ClsDeclaration.lng = 0.0;
  					double latitude = gps.getLatitude();
  					double longitude = gps.getLongitude();
  					ClsDeclaration.lat = latitude;
  					ClsDeclaration.lng = longitude;
  					if (latitude == 0.0 || longitude == 0.0) 
  					{
  						ClsDeclaration.gpsAddress = "Not Available";
  					}
  					else 
  						ClsDeclaration.gpsAddress =gps.getCompleteAddressString(latitude, longitude);
  				}
  			}
  			 
  			
  			private void onSynchClicked()
  			{	
  				// Starts a sync. Online with a working SQL setting, it reads synchAll from
  				// SwUpdate, and the last row read decides. If synchAll is set, SynchActivity opens
  				// directly; otherwise a popup lets the user choose data, recordings or images. A
  				// failed query leaves isSynchAll as it was.
  				ClsDeclaration.SynchSQLTableName = ClsDeclaration.projectName;
  				ClsDeclaration.FreshCount = 0;
  				ClsDeclaration.ModifyCount = 0;	
  				ClsDeclaration.pgbDlg = new ProgressDialog(this);
  			 	ClsDeclaration.pgbDlg.setMessage("Checking for Internet connection");		    	
  			 	ClsDeclaration.pgbDlg.show();
  			 	
  			 if (new ClsFunction().hasInternetConnection(this)) 
  			 {
  				ClsDeclaration.pgbDlg.setMessage("Establishing connection to the server");				
  				getSYNCHLatLong();
  				if (readSQLSettingFile())
  				{
  					try 
  					{
  						boolean successfullyConnect = clsSql.connection(ClsSQLConnection.serverName,ClsSQLConnection.dbName, ClsSQLConnection.Uname,	ClsSQLConnection.Pwd);
  						 if (successfullyConnect) 
  						 {
	  							ResultSet rsQuery = clsSql.executeQuery("select synchAll from SwUpdate");
	  							while (rsQuery.next())
	  							{
	  								if(rsQuery.getString("synchAll").equals("1"))
	  								{
	  									ClsDeclaration.isSynchAll = true;
	  								}
	  								else
	  									ClsDeclaration.isSynchAll = false;
	  							}
  						 } 
  					 }
  					catch (Exception e) 
  					{						
  						e.printStackTrace();
  					}
  						if(ClsDeclaration.isSynchAll)
  						{
  							ClsDeclaration.disablemailbtn = clsFn.ReadFromIni("EmailData", ClsDeclaration.settingIni);
  							startActivity(new Intent(this, SynchActivity.class));
  						}
  						else
  						{
  							final Dialog dialog = new Dialog(this);
	  				        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	  				        dialog.setContentView(R.layout.popup_synch);  	   
	  				    	  				    		
  						   ClsDeclaration.pgbDlg.dismiss();
  						   dialog.show();
		  				   final RadioButton rdData  = (RadioButton) dialog.findViewById(R.id.rdData);
		  				   final RadioButton rdRecording  = (RadioButton) dialog.findViewById(R.id.rdRecording);		  				   
		  				   final RadioButton rdImage  = (RadioButton) dialog.findViewById(R.id.rdImages);	
		  				   		  				   
		  				 // Each call makes one radio button clear the other two when it is
		  				 // checked, so the three act as a single choice.
		  				 OnRadioButtonClicked(rdData, rdRecording, rdImage);		  				   	  				  	
		  				 OnRadioButtonClicked(rdRecording, rdData, rdImage);
		  				 OnRadioButtonClicked(rdImage, rdRecording, rdData);
		  				   
		  				Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);
		  				 btnCancel.setOnClickListener(new View.OnClickListener() 
		  				 {
									@Override
			  				 public void onClick(View v) 
			  				 {			  				
			  					 
			  					dialog.dismiss();			  					 
			  				 }
			  			}); 
		  				 
		  				Button btnOK = (Button) dialog.findViewById(R.id.btnOK);
		  				 btnOK.setOnClickListener(new View.OnClickListener() 
		  				 {			  				
									@Override
				  				 public void onClick(View v) 
				  				 {	
										// Data opens SynchActivity. Recordings and images
										// construct their upload classes with this activity. With
										// no choice made, a prompt is shown.
										if(rdData.isChecked())
				  					{			  						 
				  						Intent i = new Intent(SplashNew2020.this, SynchActivity.class);
				  						startActivity(i);
				  						dialog.dismiss();
				  					}
				  					else if(rdRecording.isChecked())
				  					{
				  						dialog.dismiss();
				  						ClsUploadFils ulfl = new ClsUploadFils(SplashNew2020.this);
				  					}
				  					else if(rdImage.isChecked())
				  					{
				  						dialog.dismiss();
				  						ClsUploadScreenShot ufl = new ClsUploadScreenShot(SplashNew2020.this);						
				  					}
				  					else
				  					{		  					
				  					Toast.makeText(SplashNew2020.this, "Please select File Type to Synch", Toast.LENGTH_LONG).show();
				  					}
				  				}
				  			});
  						}				
  				} 
  				else 
  				{	
  					ClsDeclaration.pgbDlg.dismiss();
  					Toast.makeText(getApplicationContext(), "Connection to the server failed.Please try again later", Toast.LENGTH_LONG).show();  				 
  				}	
			}
  			else 
  			{
  				ClsDeclaration.pgbDlg.dismiss();
  				Toast.makeText(getApplicationContext(), "Please connect to the Internet", Toast.LENGTH_LONG).show();			    	
  			}						 
  			}

  			private void OnRadioButtonClicked(final RadioButton rdBtn,final RadioButton rdBtn1, final RadioButton rdBtn2)
				{	    
						// Checking rdBtn unchecks rdBtn1 and rdBtn2; unchecking it does nothing.
						rdBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
						{						
							@Override
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
							{							
								if (isChecked)
								{						
									rdBtn1.setChecked(false);
									rdBtn2.setChecked(false);
								}
							}
						});				
			}

  			// On API 23 and up, the first denied permission in the list ends the check. Six
  			// permission rows with their current grant state are stored for PermissionActivity,
  			// that activity is opened, and false is returned so onScreenLoad skips onLoadSplash.
  			// The checked list and the six displayed rows are separate lists. Below API 23 the
  			// result is true.
  			@SuppressLint("NewApi") 
  			private boolean checkPermission()
  			{
  				if (Build.VERSION.SDK_INT >= 23) 
  				{
  					String[] permission = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
		  			  				Manifest.permission.INTERNET,Manifest.permission.ACCESS_NETWORK_STATE,
		  			  				Manifest.permission.ACCESS_FINE_LOCATION,"android.permission.READ_PROFILE",
		  			  				Manifest.permission.RECORD_AUDIO,Manifest.permission.CAMERA,
		  			  				Manifest.permission.WAKE_LOCK};
  					
  					for(int i=0;i<permission.length;i++)
  					{
  						if(checkCallingOrSelfPermission(permission[i]) == PackageManager.PERMISSION_DENIED  )
  						{
  							
  							ClsDeclaration.arrlstPermission = new ArrayList<Model_permission>();
  							
  							Model_permission objmodel = new Model_permission();
							objmodel.setModel_permission(R.drawable.permission_camera,"Camera","take pictures and videos");
							objmodel.setmIsPermissonGranted(checkCallingOrSelfPermission(Manifest.permission.CAMERA));
							objmodel.setmPermissionAndroidName(Manifest.permission.CAMERA);
							objmodel.setmAdpPosition(0);				
							
							ClsDeclaration.arrlstPermission.add(objmodel);  	
							
							objmodel = new Model_permission();
							objmodel.setModel_permission(R.drawable.permission_contact,"Contacts","read your contacts");
							objmodel.setmIsPermissonGranted(checkCallingOrSelfPermission(Manifest.permission.READ_CONTACTS));
							objmodel.setmPermissionAndroidName(Manifest.permission.READ_CONTACTS);
							objmodel.setmAdpPosition(1);				
							ClsDeclaration.arrlstPermission.add(objmodel);
							
							objmodel = new Model_permission();
							objmodel.setModel_permission(R.drawable.permission_location,"Location","approximate location (network-based)\nprecise location (GPS and network-based)");
							int permissionResult = checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
							objmodel.setmPermissionAndroidName(Manifest.permission.ACCESS_FINE_LOCATION);
							objmodel.setmAdpPosition(2);
							objmodel.setmIsPermissonGranted(permissionResult);
							ClsDeclaration.arrlstPermission.add(objmodel);
							
							objmodel = new Model_permission();
							objmodel.setModel_permission(R.drawable.permission_microphone,"Microphone","record audio");
							permissionResult =  checkCallingOrSelfPermission(Manifest.permission.RECORD_AUDIO);
							objmodel.setmPermissionAndroidName(Manifest.permission.RECORD_AUDIO);
							objmodel.setmAdpPosition(3);
							objmodel.setmIsPermissonGranted(permissionResult);
							ClsDeclaration.arrlstPermission.add(objmodel);
							
							objmodel = new Model_permission();
							objmodel.setModel_permission(R.drawable.permission_phone,"Phone","read phone status and identity");
							permissionResult = checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE);
							objmodel.setmPermissionAndroidName(Manifest.permission.READ_PHONE_STATE);
							objmodel.setmAdpPosition(4);
							objmodel.setmIsPermissonGranted(permissionResult);
							ClsDeclaration.arrlstPermission.add(objmodel);
							
							objmodel = new Model_permission();
							objmodel.setModel_permission(R.drawable.permission_storage,"Storage","read the contents of your USB storage\nmodify or delete the contents of your USB storage");
							permissionResult = checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
							objmodel.setmPermissionAndroidName(Manifest.permission.WRITE_EXTERNAL_STORAGE);
							objmodel.setmAdpPosition(5);
							objmodel.setmIsPermissonGranted(permissionResult);
							ClsDeclaration.arrlstPermission.add(objmodel);				
							
							startActivity(new Intent(this, PermissionActivity.class));
							
  							return false;  							
  						}
  					}
  					
  					
  				}
  				
  					return true;  				
  			}

  			// Builds the drawer and home layout, then runs startup. The menu rows come from three
  			// parallel arrays indexed together: text, header flag (1 marks a header) and icon. The
  			// labels are looked up before onLoadSplash because it writes to them, and the helper
  			// objects are created before it runs.
  			private void onScreenLoad() 
			{
				actionBar = getActionBar();
			    actionBar.setDisplayHomeAsUpEnabled(true);
			    actionBar.setHomeButtonEnabled(true);
			    actionBar.setDisplayShowCustomEnabled(true);
			    actionBar.setDisplayShowTitleEnabled(true);
			    
	  	   		
	  	   		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
	  			listView = (ListView) findViewById(R.id.left_drawer);
	  			
	  			final ArrayList<HomeScreenModel> mHomeScreenList = new ArrayList<HomeScreenModel>();
	  			
	  			String[] strCapiMenuArray = this.getResources().getStringArray(R.array.homeScreen_Text);
				String[] strCapiHeaderArray = this.getResources().getStringArray(R.array.homeScreen_HeaderFlag);		
	  			TypedArray iconArray = getResources().obtainTypedArray(R.array.homeScreen_IconId);	    
	  			
	  			for (int i = 0; i < strCapiMenuArray.length; i++) 
	  			{
	  				String menuText = strCapiMenuArray[i];	  				
	  				int iconID = iconArray.getResourceId(i, 0);	  				  				
	  				boolean isHeader = strCapiHeaderArray[i].equals("1") ? true:false;
	  				
	  				mHomeScreenList.add(i, new HomeScreenModel(isHeader,menuText,iconID));
				}
	  			
	  			HomeScreenMenuAdapter mylistad = new HomeScreenMenuAdapter(mHomeScreenList,this);		
	  			listView.setAdapter(mylistad);	  		 
		  		drawerToggle = new ActionBarDrawerToggle(this,drawerLayout,R.string.drawer_open,R.string.drawer_close)
		  			{

						@Override
			  				public void onDrawerClosed(View drawerView)
			  				{
			  					getActionBar().setTitle(R.string.app_name);
			  					invalidateOptionsMenu(); 
			  					
			  				}

						@Override
			  				public void onDrawerOpened(View drawerView) 
			  				{
			  					getActionBar().setTitle("Select any one");
			  					invalidateOptionsMenu(); 
			  					
			  				}
		  			};
		  			
		  			drawerLayout.setDrawerListener(drawerToggle);

		  			FrameLayout contentFrame = (FrameLayout) findViewById(R.id.content_frame);	  			
					// The home content is inflated into the drawer's content frame so it sits
					// under the menu.
					getLayoutInflater().inflate(R.layout.activity_splash_2020, contentFrame);
	  			
		  			listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		  			{
		  				@Override
		  				public void onItemClick(AdapterView<?> parent,final View view,final int position,long id)
		  				{		  				
		  			        selectItem(position);
		  				}
		  			});
	  			
		  			txtCentDev = (TextView) findViewById(R.id.tvCentDevice); 
		  			txtSwVersion = (TextView) findViewById(R.id.tvAppVersion);
		  			tvTranslVersion = (TextView) findViewById(R.id.tvTranslVersion);
		  			ImageView ivSplash = (ImageView) findViewById(R.id.ivPrjLogo);		  			
		  			ivSplash.setImageResource(R.drawable.red);
		  			
		  			// permitAll lifts the ban on network use from the main thread. Without it, the
		  			// synchronous SQL calls in onLoadSplash would throw
		  			// NetworkOnMainThreadException.
		  			StrictMode.ThreadPolicy threadpolicy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		  			StrictMode.setThreadPolicy(threadpolicy);
		  			
		  			clsdesc  = new ClsDeclaration();		
		  			clsFn = new ClsFunction();
		  			clsSql = new ClsSQLConnection();
		  			if(checkPermission())
		  				onLoadSplash();

		  			//Screenshot for Splashscreen
					final Context ctx = this;
					Boolean blnClearWB = false ;				
					new FormActivity().sendCaptureScreenshot(ctx,blnClearWB,"Home Screen");
		  			
		  			btnStartSuvey = (Button) findViewById(R.id.btnStartSurvey);
		  			btnStartSuvey.setOnClickListener(new View.OnClickListener() 
		  			{
		  				
						@Override
						public void onClick(View arg0)
						{							
							// The checks run in order. An id of 000 or blank asks the user to
							// register again and closes the activity. A pending quota download for
							// today blocks the start. An incomplete profile leads to the profile
							// screen. Otherwise a confirmation starts the survey.
							if(ClsDeclaration.gdeviceId.equals("000")   | ClsDeclaration.gdeviceId.replace(" ", "").equals(""))
				  			{	
				    			AlertDialog.Builder builder = new AlertDialog.Builder(SplashNew2020.this);
							    builder.setTitle(ClsDeclaration.projectName);
						        builder.setMessage("Please Register Device Again");
						        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() 
						        {
						 			public void onClick(DialogInterface dialog, int id)
						 			{	
						 				finish();										
						 			}
						 		 });	
					        builder.show();	
				  			}						
						else if(clickdwnldQuota())
						{
							AlertDialog.Builder builder = new AlertDialog.Builder(SplashNew2020.this);
							builder.setTitle(ClsDeclaration.projectName);
							builder.setMessage("Please Download Quota Details File");
							builder.setPositiveButton("OK", new DialogInterface.OnClickListener()
		 			 			{	
		 			 				public void onClick(DialogInterface dialog, int id)
		 			 				{	
		 			 					
		 			 				}
		 			 		 	});	
					 			  builder.show();	
						}
						else if(!isProfileFilled())
				  			{
							AlertDialog.Builder builder = new AlertDialog.Builder(SplashNew2020.this);
							builder.setTitle(ClsDeclaration.projectName);
							builder.setMessage("Please Fill Interviewer profile to proceed");
							builder.setPositiveButton("OK", new DialogInterface.OnClickListener()
		 	 			 			{	
		 	 			 				public void onClick(DialogInterface dialog, int id)
		 	 			 				{	
		 	 			 					Intent i=new Intent(getApplicationContext() ,InterviewerProfile.class);	
		 	 									startActivity(i); 	
		 	 			 				}
		 	 			 				
		 	 			 		 	});	
						 			  builder.show();					    				
				  		}						  		
						else
				  		{	
							AlertDialog.Builder builder = new AlertDialog.Builder(SplashNew2020.this);
							 builder.setTitle(ClsDeclaration.projectName);
					        builder.setMessage("Press OK to initiate the survey. Please wait as it may take some time to start the survey");					       
					        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() 
					        {
					 			public void onClick(DialogInterface dialog, int id)
					 			{		 		
					 				
					 				// With quota checking on, the quota XML is loaded into
					 				// hsQuotaRow, keyed by element name; routing 12 with tag A
					 				// gives RouNoTagCode12A. The root's child count bounds the
					 				// loop, and record i takes the i-th occurrence of each field
					 				// tag in the whole document. Only records with Active 1 are
					 				// kept.
					 				if(ClsDeclaration.isQuotaCheckOn)
					 				{					 					
					 					try		 					
						 				{
						 					File fl = new File(ClsDeclaration.quotaPath);
						 					if(fl.exists())
						 					{
						 						ClsDeclaration.hsQuotaRow = new HashMap<>();
						 						DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
						 						Document doc = 	db.parse(fl);						 		        
						 						Element elmnt = doc.getDocumentElement();
						 		       
						 						int Len = elmnt.getChildNodes().getLength();					 						
						 						for(int i=0;i<Len;i++)
						 						{
						 							String RouNoTagCode = elmnt.getChildNodes().item(i).getNodeName();
						 							int RoutingNo = Integer.parseInt(elmnt.getElementsByTagName("RoutingNo").item(i).getTextContent());
						 							String UserText = elmnt.getElementsByTagName("UserText").item(i).getTextContent();
						 							String SQL = elmnt.getElementsByTagName("SQL").item(i).getTextContent();
						 							String XML = elmnt.getElementsByTagName("XML").item(i).getTextContent();
						 							String TagCode = elmnt.getElementsByTagName("TagCode").item(i).getTextContent();
						 							String TagName = elmnt.getElementsByTagName("TagName").item(i).getTextContent();
						 							String TagText = elmnt.getElementsByTagName("TagText").item(i).getTextContent();
						 							int SampleSize = Integer.parseInt(elmnt.getElementsByTagName("SampleSize").item(i).getTextContent());
						 							String Allow = elmnt.getElementsByTagName("Allow").item(i).getTextContent();
						 							boolean Active = (elmnt.getElementsByTagName("Active").item(i).getTextContent().equals("1")? true:false);
						 							int AchievedCount = Integer.parseInt(elmnt.getElementsByTagName("AchievedCount").item(i).getTextContent());
						 							int PendingCount = Integer.parseInt(elmnt.getElementsByTagName("PendingCount").item(i).getTextContent());
						 							String Done = elmnt.getElementsByTagName("Done").item(i).getTextContent();
						 							if(Active){	
							 							QuotaModelClass QMC = new QuotaModelClass(RoutingNo, UserText, SQL, 
							 									XML, TagCode, TagName, TagText, 
							 									SampleSize, Allow, Active, AchievedCount, 
							 									PendingCount, Done);
							 							ClsDeclaration.hsQuotaRow.put(RouNoTagCode, QMC);
						 							}
						 						}//End of for loop		 											
						 					}//End of If file Exists
						 					
						 					//Adding Code Width from XML File
						 					fl = new File(ClsDeclaration.quotaCodeWidthPath);
						 					if(fl.exists())
						 					{
						 						ClsDeclaration.hsQuotaCodeWidthRow = new HashMap<>();						 						
						 						DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
						 						Document doc = 	db.parse(fl);						 		        
						 						Element elmnt = doc.getDocumentElement();
						 						
						 						int len = elmnt.getChildNodes().getLength();						 														
						 						for (int i = 0; i < len; i++) {
						 							String TagName = elmnt.getElementsByTagName("TagName").item(i).getTextContent();						 							
						 							int CodeWidth = Integer.parseInt(elmnt.getElementsByTagName("CodeWidth").item(i).getTextContent());
						 							String startsWith = elmnt.getElementsByTagName("StartsWith").item(i).getTextContent();
						 							// StartsWith 0 keys the width by TagName; any other
						 							// value keys it by that StartsWith text.
						 							if(startsWith.equals("0"))
						 								ClsDeclaration.hsQuotaCodeWidthRow.put(TagName, CodeWidth);
						 							else						 							
						 								ClsDeclaration.hsQuotaCodeWidthRow.put(startsWith, CodeWidth);
												}
						 							
							 				}
						 				 					
						 					
						 				}
						 				catch(Exception e)
						 				{						 					
						 					// A parse error is only logged, and onStartClick still
						 					// runs with whatever maps were filled.
						 					Log.d("Quota File","Error in reading Quota File" );						 					
						 				}
					 				}
							    	onStartClick();		    					    	
									}
								 });
							    builder.show();	
	  					}
						}
				});
	  			
		}

  			private boolean isProfileFilled() 
  			{
  				// Returns false as soon as TLname, INname, TLcode or INcode is null or blank after
  				// removing spaces, checked in that order. When the profile file does not exist,
  				// nothing is checked and the result is true.
  				boolean isFilled = true;
  				String  TLname="",TLCode="",INName="",INCode=""; 
  				 if(new File(clsdesc.profileIni).exists()	)
  				 {
  					TLname = clsFn.ReadFromIni("TLname", clsdesc.profileIni);
  					if(TLname==null)
  						TLname = "";
  					
  					if(TLname.replace(" ", "").length()==0)
  						return false;
  						
  					INName = clsFn.ReadFromIni("INname", clsdesc.profileIni);
  					if(INName==null)
  						INName = "";
  					
  					if(INName.replace(" ", "").length()==0)
  						return false;
  					
  					TLCode = clsFn.ReadFromIni("TLcode", clsdesc.profileIni);	
  					if(TLCode==null)
  						TLCode = "";
  					
  					if(TLCode.replace(" ", "").length()==0)
  						return false;
  					
  					INCode = clsFn.ReadFromIni("INcode", clsdesc.profileIni);
  					if(INCode==null)
  						INCode = "";
  					
  					if(INCode.replace(" ", "").length()==0)
  						return false;
  				 }
  				
  			
  				return isFilled;
  			}

  			
  			private void searchrelatedGridName()
  			{		
				// Maps each grid routing row (column 3 equal to 26) to the field tags of its
				// member rows. After a grid row, the following rows are scanned while column 38 is
				// non-null. A value a;b whose b occurs in the grid name from column 10 adds that
				// row's tags. All matches go into one list under the grid name.
				ArrayList<String> arrFields = new ArrayList<String>();		
				ClsDeclaration.hsarrGridFieldName = new HashMap<>();
				for (int i = 1; i < ClsDeclaration.arrRouting.length; i++)
				{
					arrFields = new ArrayList<String>();
					
					if (Integer.parseInt(ClsDeclaration.arrRouting[i][3]) == 26)
					{
						String strGridName = ClsDeclaration.arrRouting[i][10];
						int EQFlag = 0; 

						for (int j = i + 1; j < ClsDeclaration.arrRouting.length; j++)
						{
							// A null column 38 ends the grid. i is set to j, so the outer loop
							// resumes right after that row.
							if (ClsDeclaration.arrRouting[j][38] == null)
							{
								i = j;
								break;
							}
							else
							{
								if (ClsDeclaration.arrRouting[j][38].contains(";"))
								{
									if (strGridName.contains(ClsDeclaration.arrRouting[j][38].split(";")[1]))
									{
										String strFieldName = ClsDeclaration.arrRouting[j][10];
										getFieldsTag(j);
										for (int c = 0; c < ClsDeclaration.FieldsTag.length; c++) 
										{
											arrFields.add(ClsDeclaration.FieldsTag[c]);
										}
										ClsDeclaration.hsarrGridFieldName.put(strGridName, arrFields);
										EQFlag = 1;
									}
									else if (EQFlag == 1)
									{										
										// At the first non-matching a;b row after a match, i
										// becomes j-2, and the outer i++ resumes the scan at j-1.
										i = j - 2;
										break;
									}
								}
							}

						}

					}

				}
			
		}
		
		private void getFieldsTag(int iRow) 
		{	
			// Fills FieldsTag with the field names for routing row iRow. Column 23 gives
			// strDDLType, 24 strOtherField, 9 qreNo and 3 qType. The row range of the question in
			// arrQre comes from getQreIndexes, with different arguments when qType is 26.
			int qreStartIndex = 0,qreEndIndex=0;
			String strDDLType = ClsDeclaration.arrRouting[iRow][23];			
			String strOtherField = ClsDeclaration.arrRouting[iRow][24];
			int qreNo = Integer.parseInt(ClsDeclaration.arrRouting[iRow][9]);
			String strExc = ClsDeclaration.arrRouting[iRow][10];
			int qType = Integer.parseInt(ClsDeclaration.arrRouting[iRow][3]);
						
			if (qType == 26)
			{
				int getQRE[] = clsFn.getQreIndexes(qreNo, ClsDeclaration.arrQre, 0, 5, strExc);	
				qreStartIndex = getQRE[0];
				qreEndIndex = getQRE[1];				
			}
			else
			{
				int getQRE[] = clsFn.getQreIndexes(qreNo, ClsDeclaration.arrQre, 0, 2, "sideHeading");
				qreStartIndex = getQRE[0];
				qreEndIndex = getQRE[1];
			}	
			
			// strDDLType 1 gives a base tag from column 28 of the Heading row, an optional _Desc
			// tag, and one _otherspecifyN tag per option row whose column 27 is 2. With
			// strOtherField 1 and two such rows the result is T, T_Desc, T_otherspecify1,
			// T_otherspecify2.
			if (strDDLType.equals("1"))
			{
				int othCount = 0;
				int fixedFields = strOtherField.equals("1") ? 2 : 1;

				for (int i = 0; i < (qreEndIndex - qreStartIndex); i++) 
				{
					String strIsOther = ClsDeclaration.arrQre[qreStartIndex + i][27];
					if (strIsOther != null && strIsOther.equals("2"))
					{
						othCount++;
					}
				}

				ClsDeclaration.FieldsTag = new String[fixedFields + othCount];  
				
				int[] getQRE = clsFn.getQreIndexes(qreNo, ClsDeclaration.arrQre, 0, 2, "Heading");
				int qRow = getQRE[0];	
				
				ClsDeclaration.FieldsTag[0] = ClsDeclaration.arrQre[qRow][28];
				int qreIndex = 1;
				if (strOtherField.equals("1"))
					ClsDeclaration.FieldsTag[1] = ClsDeclaration.FieldsTag[0] + "_Desc";
				else
					qreIndex = 0;
				// Without the other field, qreIndex starts at 0, so the slots after T are
				// T_otherspecify1 onward.
				while (qreIndex < fixedFields - 1 + othCount) 
				{
					qreIndex++;
					ClsDeclaration.FieldsTag[qreIndex] = ClsDeclaration.FieldsTag[0] + "_otherspecify"+ (qreIndex - fixedFields + 1);
				}

			} 
			else if (strDDLType.equals("2"))
			{
				// Display order comes from ClsDisplayOrder.hsDisplay when column 13 is not 0 and
				// the second character of its first semicolon part is 2 or 3.
				String IdFlag = ClsDeclaration.arrRouting[iRow][13];			
				boolean isDisplayAttribute = false;
				if (!IdFlag.equals("0"))
				{									
					String[] arrSkip = IdFlag.split(";");
					boolean Display = false;		
					boolean mSq = arrSkip[0].substring(1,2).equals("2");
					mSq =arrSkip[0].substring(1,2).equals("3")|mSq;					
					
					Display = mSq;	
					if(Display)
						isDisplayAttribute = true;
					else
						isDisplayAttribute = false;
				}				
				// Scale indexes for loop questions
				int scaleStartIndex = 0, scaleEndIndex = 0;
				if (strDDLType.equals("3"))
				{
					int getQREForScale[] = clsFn.getQreIndexes(qreNo,	ClsDeclaration.arrQre, 0, 2, "Scales");
					scaleStartIndex = getQREForScale[0];
					scaleEndIndex = getQREForScale[1];
				}
				else if (qType == 25)
				{
					int getQREForScale[] = clsFn.getQreIndexes(qreNo,	ClsDeclaration.arrQre, 0, 2, "Scales");
					scaleStartIndex = getQREForScale[0];
					scaleEndIndex = getQREForScale[1];
				} 
				else
				{
					int getQREForSidehead[] = clsFn.getQreIndexes(qreNo,	ClsDeclaration.arrQre, 0, 2, "sideHeading");
					scaleStartIndex = getQREForSidehead[0];
					scaleEndIndex = getQREForSidehead[1];
				}

				// Column 5 gives the count per statement for types 10 and 22. For scale types the
				// array holds rows times that count, so the scale range of types 23, 24 and 25
				// must fit within it.
				int Id = Integer.parseInt(ClsDeclaration.arrRouting[iRow][5]);
				boolean isScale = (qType == 25) ? true : false;
				isScale = (qType == 10) | isScale;
				isScale = (qType == 22) | isScale;
				isScale = (qType == 23) | isScale;
				isScale = (qType == 24) | isScale;		
				
				if (isScale)
					ClsDeclaration.FieldsTag = new String[(qreEndIndex - qreStartIndex) * Id];
				else
					ClsDeclaration.FieldsTag = new String[(qreEndIndex - qreStartIndex) ];
				
				
				boolean isQ23 = (qType == 23) ? true : false;
				boolean isQ25 = (qType == 25) ? true : false;
				boolean isQ24 = (qType == 24) ? true : false;
				
				boolean isQ10 = (qType == 10) ? true : false;
				boolean isQ22 = (qType == 22) ? true : false;
				
				// Types 23, 24 and 25 give statement_scale for every pair; statements S1 and S2
				// with scales 1 and 2 give S1_1, S1_2, S2_1, S2_2. When display order is on, the
				// keys st1 onward and sc1 onward pick the rows.
				if (isQ23 | isQ25 | isQ24)
				{
					int count = 0;
					int k = 1;
					for (int i = 0; i < (qreEndIndex - qreStartIndex); i++)
					{						
						int stmnt = i;
						if (isDisplayAttribute)
						{
							stmnt =	ClsDisplayOrder.hsDisplay.get("st" + k);							
						}						
						
						String st = ClsDeclaration.arrQre[stmnt + qreStartIndex][28];	
						int y = 1;
						for (int m = 0; m < (scaleEndIndex - scaleStartIndex); m++) 
						{
							int scl = m;
							if (isDisplayAttribute)
							{
								scl =	ClsDisplayOrder.hsDisplay.get("sc" + y);								
							}
							
							String scale = ClsDeclaration.arrQre[scl + scaleStartIndex][3];
							ClsDeclaration.FieldsTag[count] = st + "_" + scale;
							count++;
							y++;
						}
						k++;
					}
				}
				else if (isQ10 | isQ22)
				{
					// Types 10 and 22 number each statement from 1 to Id; Id 3 gives S1_1, S1_2,
					// S1_3.
					int count = 0;
					int k=1;
					for (int i = 0; i < (qreEndIndex - qreStartIndex); i++) {
						
						int stmnt = i;
						if (isDisplayAttribute)
							stmnt =	ClsDisplayOrder.hsDisplay.get("st" + k);
						
						String st = ClsDeclaration.arrQre[stmnt + qreStartIndex][28];					
						for (int j = 1; j <= Id; j++) 
						{
							ClsDeclaration.FieldsTag[count] = st + "_" + j;
							count++;
						}
						k++;
					}
				}
				else
				{		
					// Other types give one tag per statement row, in display order when it is set.
					int k=1;					
					for (int i = 0; i < (qreEndIndex - qreStartIndex); i++) 
					{					
						int stmnt = i;					
						if(isDisplayAttribute)
							stmnt = ClsDisplayOrder.hsDisplay.get("st" + k);				
					
						String head = ClsDeclaration.arrQre[stmnt + qreStartIndex][28];											
						ClsDeclaration.FieldsTag[i] = head;
						k++;
					}
				}
			}
			else if (strDDLType.equals("3"))
			{
				// For strDDLType 3, only types 30 and 7 get a scale range; any other type leaves
				// the array empty. The tags are column 28 of the scale rows.
				int qreStSc = 0, qreEnSc = 0;
				if (qType == 30 | qType == 7)
				{
					int getQREForScale[] = clsFn.getQreIndexes(qreNo,ClsDeclaration.arrQre, 0, 2, "Scales");
					qreStSc = getQREForScale[0];
					qreEnSc = getQREForScale[1];
				}
				ClsDeclaration.FieldsTag = new String[qreEnSc - qreStSc]; // store fieldTag in field Tag array	

				int count = 0;
				for (int x = 0; x < ClsDeclaration.FieldsTag.length; x++, count++) 
				{
					ClsDeclaration.FieldsTag[count] = ClsDeclaration.arrQre[x + qreStSc][28];
				}
			}
		}
		
		public boolean clickdwnldQuota()
		{
			// True means today's quota download is still needed: quota checking is on, the
			// settings ini exists, and today's key is missing or false. A value of true or
			// anything else, a missing file, or quota checking off gives false.
			boolean isQuotaDownLoad = false;
			if(ClsDeclaration.isQuotaCheckOn)
			{
				File file = new File(ClsDeclaration.settingIni);
				Properties set = new Properties();
				if (file.exists()) 
				{
					Calendar cal = Calendar.getInstance();
					Date dt = cal.getTime();	
					String dateTime = clsFn.mFormatDate(dt, ClsDeclaration.dtPattern);
					set = clsFn.ReadIniProps(ClsDeclaration.settingIni);
					String value = (String) set.get(dateTime);
					if (value == null) //No value for date 
					{										
						return true;
					}
					else if(value.equals("true"))
						return isQuotaDownLoad;
					else if(value.equals("false"))
						return true;
				}				
			}
			return isQuotaDownLoad;			
		}

		// The email log is reachable only online, with a working SQL setting and a successful
		// connection to the project database.
		private boolean OnEmailogClicked()
		{
			boolean isconnect = false;	
			if (clsFn.hasInternetConnection(this))
			{
				if(readSQLSettingFile())
					isconnect =  clsSql.connection(ClsSQLConnection.serverName,
							ClsSQLConnection.dbName, ClsSQLConnection.Uname,	ClsSQLConnection.Pwd);
			}
			return isconnect;
		}
		
		private void createDataFileEditLogFile()
		{
			// Creates the data file log with an empty NewDataSet root only when it does not exist,
			// so existing entries stay untouched.
			File  DataFileEditLogFile = new File(ClsDeclaration.DataFileEditInfoFilePath);
			
			try 
			{	
				
				if(!DataFileEditLogFile.exists())
				{	
					DataFileEditLogFile.createNewFile();
					FileOutputStream fos = new FileOutputStream(DataFileEditLogFile);				
					XmlSerializer serializer = Xml.newSerializer();
					serializer.setOutput(fos, "UTF-8");
					serializer.startDocument(null, true);
					serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
					serializer.startTag(null, "NewDataSet");
					serializer.endTag(null, "NewDataSet");
					
					serializer.endDocument();
					serializer.flush();
					fos.close();
				}			
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			
		}
		
		// Static so that dialogs and other code can update the centre and device label; it is set
		// in onScreenLoad.
		public static TextView txtCentDev;
		TextView txtSwVersion, tvTranslVersion;			
		
		// Spinner position chosen in openDialog, used to index both centre arrays.
		int centrePos;		
			
		 	String password = "";
			
			final Context context = SplashNew2020.this;
		
			public void downloadTranslation()
			{				
				 // Connects with the static credentials already loaded, then handles each active
				 // SwUpdate row. A newer translation for the same app version deletes the local
				 // translation file and starts the FTP task. A different app version asks the user
				 // to get the latest APK. Anything else, and every inactive row, shows a
				 // not-available toast.
				 clsSql = new ClsSQLConnection();
				 ResultSet rsQuery;
				 String qreVersion,latestTransVersion;
					
				if(clsFn.hasInternetConnection(this))
				{				
					File flQreTrans =  new File(ClsDeclaration.QreTransFilePath);
					try
					{
									clsSql.connection(ClsSQLConnection.serverName,ClsSQLConnection.dbName, ClsSQLConnection.Uname,	ClsSQLConnection.Pwd);
									rsQuery = clsSql.executeQuery("select Active,SwVersion,TranslationVersion from SwUpdate");
									while (rsQuery.next()) 
									{						
										boolean isActive = rsQuery.getString("Active").equals("1") ? true : false;
										if(isActive)
										{	
											latestTransVersion = rsQuery.getString("TranslationVersion");
											qreVersion = rsQuery.getString("SwVersion");
										
											if (!ClsDeclaration.TransVersion.equals(latestTransVersion) & ClsDeclaration.swVersion.equals(qreVersion))
										    {
												// New translation for the current software version: delete the old file each time 
												if(flQreTrans.exists())
													flQreTrans.delete();
												
												// Deleting the file first makes downloadDirectoryX
												// treat it as missing, so it is fetched regardless
												// of timestamps.
												new DownloadFilesFromFTP("TranslationFiles").execute();
										    }
										  else if(!ClsDeclaration.swVersion.equals(qreVersion))										  					    	
									         {
												Toast.makeText(SplashNew2020.this, "Please download latest APK Version", Toast.LENGTH_LONG).show();									    	   
											 }
										else
												Toast.makeText(SplashNew2020.this, "Latest Translation not available", Toast.LENGTH_LONG).show();
										}
									else
										Toast.makeText(SplashNew2020.this, "Latest Translation not available", Toast.LENGTH_LONG).show();
									}
					}
					catch (Exception e) 
					{
						e.printStackTrace();
					}
									
					// The re-clone and sort run immediately, not after the background download
					// finishes.
					ClsDeclaration.arrQreBinary = ClsDeclaration.arrQre.clone();
					clsFn.SortArray(ClsDeclaration.arrQreBinary, 1);	
				}
					
				else
				{
					Toast.makeText(SplashNew2020.this, "Connection failed.", Toast.LENGTH_SHORT).show();
				}
				
			}
			
			// Background worker chosen by the mode string. VideoFiles and TranslationFiles mirror
			// folders from the FTP server, and QuotaFiles refreshes the quota counts in SQL and
			// rebuilds the quota XML files. Any other mode does nothing and reports success.
			// onPreExecute and onPostExecute run on the main thread around doInBackground.
			class DownloadFilesFromFTP extends AsyncTask<String, String, Boolean> 
	        {		        	
				String mthodName = ""; 
		        public DownloadFilesFromFTP(String methodName) {					
		            mthodName = methodName;
				}
		        
		        /**
		         * On success, translation mode reapplies the Qre translation and refreshes the
		         * labels. Any successful mode then marks today's quota key true when it was false
		         * or empty. A false result shows Files Not Found.
		         */
		        @Override
		        protected void onPostExecute(Boolean result) {
		        super.onPostExecute(result);
		        if (pDialog.isShowing())
		        {
					pDialog.dismiss();
		        }
		        if (result) 
		        {	
					if(mthodName.equals("TranslationFiles"))
					{
		        		clsFn.OverWriteQreTranslation();
						
						Toast.makeText(SplashNew2020.this, "Downloaded Ver "+ClsDeclaration.TransVersion+" successfully", Toast.LENGTH_LONG).show();						
						txtSwVersion.setText("App Version :" + ClsDeclaration.swVersion);
						tvTranslVersion.setText("Translation Version: " + ClsDeclaration.TransVersion);
					}
					else
					{
						Toast.makeText(SplashNew2020.this, "Downloading Completed", Toast.LENGTH_LONG).show();
					}
					
					if (pDialog.isShowing()){
		                pDialog.setMessage("Downloading Completed");
		                pDialog.dismiss();
						Toast.makeText(SplashNew2020.this, "Downloading Completed", Toast.LENGTH_LONG).show();

		                
		            }
					if(ClsDeclaration.isQuotaCheckOn)
					{
						File file = new File(ClsDeclaration.settingIni);
						Properties set = new Properties();
						if (file.exists()) 
						{
							Calendar cal = Calendar.getInstance();
							Date dt = cal.getTime();	
							String dateTime = clsFn.mFormatDate(dt, ClsDeclaration.dtPattern);
							set = clsFn.ReadIniProps(ClsDeclaration.settingIni);
							String value = (String) set.get(dateTime);
							if (value == null) value = "";
							boolean isNull = value.equals("");
							if(value.equals("false") | isNull)							
								set.put(dateTime, "true");							
							clsFn.writeToIniFile(set, ClsDeclaration.settingIni);
						}	
					}
					
		        }
		        else
		        {
		        	
		        	Toast.makeText(SplashNew2020.this, "Files Not Found", Toast.LENGTH_LONG).show();
		        }
		     		}		 
		         @Override
		         protected void onPreExecute()
		        {
		        	 super.onPreExecute();
		        	 StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		        	 StrictMode.setThreadPolicy(policy);
		        	 
		            pDialog.setMessage("Downloading ....");
		            pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		            pDialog.setCancelable(false);		            
		            pDialog.show();
		           
		        }
		        
		        @Override
				protected Boolean doInBackground(String... params) {
					return downloadFiles();
				}
		        
		        /**
		         * success starts as true, so a mode matching no branch reports success; each
		         * branch sets its own result.
		         */
		        private boolean downloadFiles()
				{
					boolean success = true;
					
					if (mthodName.equals("VideoFiles"))
					{
						success = false;
						FTPClient client;
						
						client = new FTPClient();

						String saveDirectory = ClsDeclaration.projectDirectory ;
				    	File prjfile = new File(saveDirectory);
		                if (!prjfile.exists())
		                    prjfile.mkdirs();
						
		                String rootPathsdcard = Environment.getExternalStorageDirectory().getAbsolutePath();
						
						try 
						{
								// readSQLSettingFile also fills the FTP host and account used just
								// below.
								readSQLSettingFile();
								client.connect(InetAddress.getByName(ClsDeclaration.FTPVOPath));
								client.login(ClsDeclaration.FTPVOUName, ClsDeclaration.FTPVOPwd);
								
								// Remote MediaFiles/<project>/Video Files is mirrored under
								// projectDirectory/Video Files, because downloadDirectoryX keeps
								// only the last remote segment.
								String strFter = "MediaFiles"+ File.separator +ClsDeclaration.projectName +File.separator+"Video Files";
								success = downloadDirectoryX(client,strFter,"",saveDirectory);
								
								client.logout();
								
								client.disconnect();
						} 
						catch (SocketException e) 
						{
							e.printStackTrace();
						} 
						catch (UnknownHostException e) 
						{
							e.printStackTrace();
						} 
						catch (IOException e) 
						{
							e.printStackTrace();
						}
				
					}
					else if(mthodName.equals("QuotaFiles") & ClsDeclaration.isQuotaCheckOn)
					{
										
						//********************Start Quota File**************//
						con = clsSql.getConnObject(ClsSQLConnection.serverName,ClsSQLConnection.dbName, ClsSQLConnection.Uname, ClsSQLConnection.Pwd);	
						// Pass 1: the stored SQL of each active quota row is run, and its Rows
						// column gives the achieved count. That count is written back with pending
						// as sample minus achieved, and Done as the text true or false; sample 50
						// and achieved 55 give pending -5 and Done true. With quota checking off,
						// a QuotaFiles task matches no branch and reports success.
						String str = "Select SrNo,Active,SQL,SampleSize from " + ClsDeclaration.quotaTableName;
						ResultSet rsSQL = clsSql.executeQuery(str);
						
						String strSQL ="";
						int SampleSize = 0;
						int SrNo = 0;
						
						if(rsSQL!=null)
						{
							try 
							{
								while (rsSQL.next()) 
								{									
									boolean isActive = rsSQL.getBoolean("Active");
									boolean isAchieved = false;
									int AchievedCount = 0;
									if(isActive)
									{
										isActive = false;
										strSQL = rsSQL.getString("SQL");
										SampleSize = rsSQL.getInt("SampleSize");
										SrNo = rsSQL.getInt("SrNo");
																			
										if(!strSQL.equals(""))
										{
											ResultSet query = clsSql.executeQuery(strSQL);
											
											if(query!=null)
											{
												while(query.next())
												{
													AchievedCount = Integer.parseInt(query.getString("Rows"));
													isAchieved = AchievedCount >= SampleSize;
												
													String updateTableStatus = "Update "+ClsDeclaration.quotaTableName+" set AchievedCount="+AchievedCount+", PendingCount="+(SampleSize-AchievedCount)+", Done='"+isAchieved+"' where SrNo="+SrNo+"";									
													con.createStatement().executeUpdate(updateTableStatus);
												
												}
											}
										
										}
								
									}
								
								}
							} 
							catch (SQLException e) 
							{	
								e.printStackTrace();
							}
							
						}													
						
						
						// Pass 2: every quota row is written to the quota XML, after creating an
						// empty NewDataSet file if needed. A row whose RouNoTagCode element is new
						// is appended. For an existing one, the i-th occurrence of each field tag
						// is overwritten, i being the row's position in this result set. The file
						// is rewritten after every row.
						rsSQL = clsSql.executeQuery("select * from "+ClsDeclaration.quotaTableName);
					  if(rsSQL!=null)
					  {	
						  try 
						  {
							  File flQuota = new File(ClsDeclaration.quotaPath);
							  XmlSerializer serializer = Xml.newSerializer();
							  if(!flQuota.exists())
							  {
								  String mFileName = ClsDeclaration.quotaPath;							
								  FileOutputStream fos = new FileOutputStream(mFileName);
								  serializer.setOutput(fos, "UTF-8");  
								  serializer.startDocument(null, true);
								  serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
								  serializer.startTag(null, "NewDataSet");
								  serializer.endTag(null, "NewDataSet");
								  serializer.endDocument();
								  serializer.flush();
								  fos.close();
								  
								 
							  }
							  Document doc;
							  doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(ClsDeclaration.quotaPath));
							  
							  int i=0;
							  while(rsSQL.next())
							  {
								  int srNo,routingNo,sampleSize,achievedCount,pendingCount;
								  String userText,seSql,xml,tagCode,TagName,TagText,allow,active,done;
								  srNo = rsSQL.getInt("SrNo");
								  routingNo = rsSQL.getInt("RoutingNo");
								  userText = rsSQL.getString("UserText");
								  seSql = rsSQL.getString("SQL");
								  xml = rsSQL.getString("XML");
								  tagCode = rsSQL.getString("TagCode");
								  TagName = rsSQL.getString("TagName");
								  TagText = rsSQL.getString("TagText");
								  sampleSize = rsSQL.getInt("SampleSize");
								  allow = rsSQL.getString("Allow");
								  active = rsSQL.getString("Active");
								  achievedCount = rsSQL.getInt("AchievedCount");
								  pendingCount = rsSQL.getInt("PendingCount");
								  done = rsSQL.getString("Done");
								  
								  Element rootElement = doc.getDocumentElement();
								  
								  int RouNoTagCode = doc.getElementsByTagName("RouNoTagCode"+routingNo+tagCode).getLength();
								  if(RouNoTagCode==0)
								  {	
									  Element mRouNoTagCode = doc.createElement("RouNoTagCode"+routingNo+tagCode);
									  Element mrNo = doc.createElement("RoutingNo");
									  mrNo.setTextContent(routingNo+"");
									  mRouNoTagCode.appendChild(mrNo);
									  
									  Element mrsQuery = doc.createElement("UserText");
									  mrsQuery.setTextContent(userText);
									  mRouNoTagCode.appendChild(mrsQuery);
									  
									  Element mSQL = doc.createElement("SQL");
									  mSQL.setTextContent(seSql);
									  mRouNoTagCode.appendChild(mSQL);
									  
									  Element mXML = doc.createElement("XML");
									  mXML.setTextContent(xml);
									  mRouNoTagCode.appendChild(mXML);
								  
									  Element mTagCode = doc.createElement("TagCode");
									  mTagCode.setTextContent(tagCode);
									  mRouNoTagCode.appendChild(mTagCode);	
									  
									  Element mTagName = doc.createElement("TagName");
									  mTagName.setTextContent(TagName);
									  mRouNoTagCode.appendChild(mTagName);	
									  
									  Element mTagText = doc.createElement("TagText");
									  mTagText.setTextContent(TagText);
									  mRouNoTagCode.appendChild(mTagText);	
									  
									  Element mSampleSize = doc.createElement("SampleSize");
									  mSampleSize.setTextContent(sampleSize+"");
									  mRouNoTagCode.appendChild(mSampleSize);	
									  
									  Element mAllow = doc.createElement("Allow");
									  mAllow.setTextContent(allow);
									  mRouNoTagCode.appendChild(mAllow);	
									  
									  Element mActive = doc.createElement("Active");
									  mActive.setTextContent(active);
									  mRouNoTagCode.appendChild(mActive);	
									  
									  Element mAchievedCount = doc.createElement("AchievedCount");
									  mAchievedCount.setTextContent(achievedCount+"");
									  mRouNoTagCode.appendChild(mAchievedCount);	
									  
									  Element mPendingCount = doc.createElement("PendingCount");
									  mPendingCount.setTextContent(pendingCount+"");
									  mRouNoTagCode.appendChild(mPendingCount);	
									  
									  Element mDone = doc.createElement("Done");
									  mDone.setTextContent(done);
									  mRouNoTagCode.appendChild(mDone);	
									  									  
									  Element mXmlDataCnt = doc.createElement("XmlDataCnt");
									  // XmlDataCnt starts empty, and the update branch never
									  // touches it.
									  mXmlDataCnt.setTextContent("");
									  mRouNoTagCode.appendChild(mXmlDataCnt);
									  
									  rootElement.appendChild(mRouNoTagCode);
								  }
								  else
								  {
									  doc.getElementsByTagName("RoutingNo").item(i).setTextContent(routingNo+"");
									  doc.getElementsByTagName("UserText").item(i).setTextContent(userText);
									  doc.getElementsByTagName("SQL").item(i).setTextContent(seSql);
									  doc.getElementsByTagName("XML").item(i).setTextContent(xml);
									  doc.getElementsByTagName("TagCode").item(i).setTextContent(tagCode);
									  doc.getElementsByTagName("TagName").item(i).setTextContent(TagName);
									  doc.getElementsByTagName("TagText").item(i).setTextContent(TagText);
									  doc.getElementsByTagName("SampleSize").item(i).setTextContent(sampleSize+"");
									  doc.getElementsByTagName("Allow").item(i).setTextContent(allow);
									  doc.getElementsByTagName("Active").item(i).setTextContent(active);									
									  doc.getElementsByTagName("AchievedCount").item(i).setTextContent(achievedCount+"");
									  doc.getElementsByTagName("PendingCount").item(i).setTextContent(pendingCount+"");
									  doc.getElementsByTagName("Done").item(i).setTextContent(done);
								  }
								  
								  DOMSource source = new DOMSource(doc);
					              TransformerFactory tFactory = TransformerFactory.newInstance();
					              Transformer transformer = tFactory.newTransformer();
					                
					              StreamResult dest = new StreamResult(new File(ClsDeclaration.quotaPath));
					              transformer.transform(source, dest);
					              i++;
							  }
							  
						  } 
						  
						  catch (Exception e){	
								// Any failure while building the quota file marks the task as
								// failed.
								success = false;
						  }	
						
					  }
					  // The code width file is deleted and rebuilt from scratch with one
					  // QuotaCodeWidth element per row, saved after each row.
					  rsSQL = clsSql.executeQuery("select * from "+ClsDeclaration.quotaCodeWidthTableName);
					  if(rsSQL!=null)
					  {	
						//Write Quota Code Width in file
						  try 
						  {
		  					File flWidth = new File(ClsDeclaration.quotaCodeWidthPath);
		  					
		  					if(flWidth.exists())
		  						flWidth.delete();
		  						  
							  XmlSerializer serializer = Xml.newSerializer();
							  if(!flWidth.exists())
							  {
								  String mFileName = ClsDeclaration.quotaCodeWidthPath;							
								  FileOutputStream fos = new FileOutputStream(mFileName);
								  serializer.setOutput(fos, "UTF-8");  
								  serializer.startDocument(null, true);
								  serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
								  serializer.startTag(null, "NewDataSet");
								  serializer.endTag(null, "NewDataSet");
								  serializer.endDocument();
								  serializer.flush();
								  fos.close();
								
							  }
							  Document doc;
							  doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(ClsDeclaration.quotaCodeWidthPath));
							  
							  while(rsSQL.next()){
								  
								  String  tagCode,startsWith;
								  int  width;
								  tagCode = rsSQL.getString("TagName");
								  width = rsSQL.getInt("CodeWidth");
								  startsWith = rsSQL.getString("StartsWith");
								  
								  Element rootElement = doc.getDocumentElement();
								  
								  Element mprntQuotaCodeWidth =  doc.createElement("QuotaCodeWidth");
								  
								  Element mTagCode = doc.createElement("TagName");
								  mTagCode.setTextContent(tagCode);
								  mprntQuotaCodeWidth.appendChild(mTagCode);								  
								  
								  Element mWidth = doc.createElement("CodeWidth");
								  mWidth.setTextContent(width+"");
								  mprntQuotaCodeWidth.appendChild(mWidth);								  
								  
								  Element mStartsWith = doc.createElement("StartsWith");
								  mStartsWith.setTextContent(startsWith);
								  mprntQuotaCodeWidth.appendChild(mStartsWith);								  
					  
								  rootElement.appendChild(mprntQuotaCodeWidth);
								  
								  DOMSource source = new DOMSource(doc);
					              TransformerFactory tFactory = TransformerFactory.newInstance();
					              Transformer transformer = tFactory.newTransformer();				                
					              StreamResult dest = new StreamResult(new File(ClsDeclaration.quotaCodeWidthPath));
					              transformer.transform(source, dest);
					              
							  }
			  				}
		  				catch (Exception e)
		  				{
		  						success = false;
		  				}
					  }					
					}	
					else if (mthodName.equals("TranslationFiles"))
					{
						success = false;
						FTPClient client;
						
						client = new FTPClient();

						String saveDirectory = ClsDeclaration.projectDirectory ;
				    	File prjfile = new File(saveDirectory);
		                if (!prjfile.exists())
		                    prjfile.mkdirs();
						
		                String rootPathsdcard = Environment.getExternalStorageDirectory().getAbsolutePath();
						try 
						{
								// Only when the SQL setting and FTP details load,
								// MediaFiles/<project>/TranslationFiles is mirrored into
								// projectDirectory/TranslationFiles, the same folder as
								// TransDirectory.
								if (readSQLSettingFile())
								{
									client.connect(InetAddress.getByName(ClsDeclaration.FTPVOPath));
									client.login(ClsDeclaration.FTPVOUName, ClsDeclaration.FTPVOPwd);
									
									String strFter = "MediaFiles"+ File.separator +ClsDeclaration.projectName +File.separator+"TranslationFiles";
									success = downloadDirectoryX(client,strFter,"",saveDirectory);
									
									client.logout();
									
									client.disconnect();
								}
						} 
						catch (SocketException e) 
						{
							e.printStackTrace();
						} 
						catch (UnknownHostException e) 
						{
							e.printStackTrace();
						} 
						catch (IOException e) 
						{
							e.printStackTrace();
						}
					}
					return success;
				}

	        }	
	
			
}
