/*
 * Uploads screenshot image files and an interviewer profile picture from the device to an FTP
 * server, and records each uploaded image in a SQL Server tracking table. The constructor first
 * loads a map of respondent keys to database ids and parses the QC tag details, then starts the
 * task. In the background, clickOnUpload connects to the database and FTP server, ensures the
 * tracking table exists, and hands the screenshot folder to the recursive uploadDirectory. For
 * each image file, uploadDirectory reads respondent details from the file name and from the
 * matching tag text file, uploads the file through uploadSingleFile, then inserts or updates its
 * row. onPostExecute picks a result message from the count and flags the background work set.
 */
package org.pridefen.red;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.StrictMode;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.w3c.dom.Document;

/**
 * Starts running as soon as it is constructed, so callers only create it and never call execute
 * themselves.
 */
public class ClsUploadScreenShot extends AsyncTask<String, String, Boolean> {

	/**
	 * Shared by the constructor, which runs on the caller's thread, and by the background work;
	 * both open their own connection through it.
	 */
	ClsSQLConnection clsSql = new ClsSQLConnection();
	/**
	 * Counts files actually stored on the server in this run and decides the success message in
	 * onPostExecute.
	 */
	int countRecFile;
	/**
	 * Set only when an IOException aborts clickOnUpload; it takes priority over every other
	 * outcome message.
	 */
	boolean isUploadFailed;
	Context mContext;
	/**
	 * Keyed as RespondentId_RespondentName_UniqueRespId, with values of the form
	 * AutoRespId_Successful.
	 */
	HashMap<String, String> hsAuto_Resp_ID;

	//suffix of the media synch table
	String Media_Synch_SQLTableName = "_ImageAndAudioData";

	//Directory Structure in FTP Server
	String mDestinationBaseFolder = "MediaFiles";
	String mDestinationMediaFolder = "ScreenCaptFiles";

	/**
	 * Set when an image belongs to a respondent missing from the map, so the user is told to
	 * upload the data first.
	 */
	boolean isDataexists = false;
	/**
	 * Local image files may carry this extension; file names and remote paths swap it for the .jpg
	 * one before use.
	 */
	String fileExtension = ".abc";
	String fileChgExtension = ".jpg";

	/**
	 * Parsed once in the constructor and read for every uploaded file to fill the ActualData
	 * column.
	 */
	Document docQCTagsDtls = null;

	//accepts the tag text files
	final FilenameFilter TxtFilter = new FilenameFilter() {
		@Override
		public boolean accept(File dir, String name) {
			// Matches any name ending in "txt" regardless of case, with or without a dot before
			// it.
			String lowercaseName = name.toLowerCase();
			if (lowercaseName.endsWith("txt")) {
				return true;
			} else {
				return false;
			}
		}
	};

	public ClsUploadScreenShot(Context context) {

		mContext = context;
		hsAuto_Resp_ID = new HashMap<String, String>();
		// Must run before execute so the map is filled before the background work looks ids up.
		getRespondentDetails();

		ClsFunction clsFun = new ClsFunction();
		docQCTagsDtls = clsFun.getQCTagDetailsFromTextFile(ClsDeclaration.QCTagDtlsPath);

		//run the background work of the AsyncTask
		execute("");

	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		// The dialog is only shown when the screenshot folder exists, so it may never have been
		// displayed.
		if (ClsDeclaration.pgbDlgRecUpload.isShowing()) {
			ClsDeclaration.pgbDlgRecUpload.dismiss();
		}
		if (isUploadFailed) {
			createAlertDialog("ScreenShot Image Files could not be uploaded. Please try again later.");
		} else if (result) {
			if (countRecFile > 0)
				createAlertDialog("Uploaded ScreenShot Image Files: " + countRecFile);
			else
				if (isDataexists)
					createAlertDialog("Please upload the data first.");
				else
					createAlertDialog("ScreenShot Image Files are Already Uploaded.");
		} else {
			createAlertDialog("No ScreenShot Image File found for uploading.");
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// Created but not shown here; clickOnUpload shows it only once it finds a screenshot
		// folder.
		ClsDeclaration.pgbDlgRecUpload = new ProgressDialog(mContext);

		ClsDeclaration.pgbDlgRecUpload.setTitle("Uploading ....");
		ClsDeclaration.pgbDlgRecUpload.setMessage("");
		ClsDeclaration.pgbDlgRecUpload.setCancelable(false);
		ClsDeclaration.pgbDlgRecUpload.setCanceledOnTouchOutside(false);
		ClsDeclaration.pgbDlgRecUpload.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
	}

	@Override
	protected Boolean doInBackground(String... params) {
		return clickOnUpload();
	}

	/**
	 * Returns true only when the screenshot folder exists and uploadDirectory reports success; the
	 * profile picture upload does not affect the result.
	 */
	private boolean clickOnUpload() {

		boolean result = false;
		countRecFile = 0;
		FTPClient ftpClient = new FTPClient();

		try {
			// Lifts StrictMode checks on this worker thread so the network and disk calls below
			// are not flagged.
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);

			clsSql.connection(ClsSQLConnection.serverName, ClsSQLConnection.dbName, ClsSQLConnection.Uname, ClsSQLConnection.Pwd);

			// The table must exist before uploadDirectory queries, inserts into or updates it.
			createTable();

			ftpClient.connect(InetAddress.getByName(ClsDeclaration.FTPVOPath));
			// A rejected login is turned into an IOException so it reaches the catch below and
			// shows the failure message.
			if (!ftpClient.login(ClsDeclaration.FTPVOUName, ClsDeclaration.FTPVOPwd))
				throw new IOException("FTP login rejected: " + ftpClient.getReplyString());

			//get directory from where we have to upload directories and its files on server
			String directory = ClsDeclaration.ScreenShotDirectory + ClsDeclaration.gcentreName;
			// Folder holding the tag text files; uploadDirectory walks it in step with the
			// screenshot folder.
			String directory2 = ClsDeclaration.recordingPath + "/" + ClsDeclaration.gcentreName;

			//upload Interviewer Profile Picture
			File profileFile = new File(ClsDeclaration.projectDirectory, ClsDeclaration.gdeviceId + "_Profile" + ".jpg");
			if (profileFile.exists()) {
				String destinationPath = mDestinationBaseFolder + File.separator + ClsDeclaration.projectName + File.separator
						+ "InterviewerProfile";
				//create Directory on server
				ftpClient.makeDirectory(destinationPath);
				// A plain file takes the single-file branch of uploadDirectory, so it is stored
				// directly under the InterviewerProfile folder.
				uploadDirectory(ftpClient, destinationPath, profileFile.toString(), "", directory2);
			}
			
			File screenShotDir = new File(directory);
			if (screenShotDir.exists()) {
				SplashNew2020.runOnUIThread(new Runnable() {
					@Override
					public void run() {
						ClsDeclaration.pgbDlgRecUpload.setMessage("Uploading Files");
						ClsDeclaration.pgbDlgRecUpload.setProgress(0);
						// A maximum of zero lets later folder visits grow the bar to the number of
						// files found.
						ClsDeclaration.pgbDlgRecUpload.setMax(0);
						ClsDeclaration.pgbDlgRecUpload.show();
					}
				});

				if (screenShotDir.isDirectory()) {
					//create directory structure
					//create Base Folder
					String destinationPath = mDestinationBaseFolder + File.separator + ClsDeclaration.projectName;
					//create Directory on server
					ftpClient.makeDirectory(destinationPath);
					//create Media Files Folder
					destinationPath = destinationPath + File.separator + mDestinationMediaFolder;
					//create Directory on server
					ftpClient.makeDirectory(destinationPath);

					//create Centre Folder
					destinationPath = destinationPath + File.separator + ClsDeclaration.gcentreName;
					//create Directory on server
					ftpClient.makeDirectory(destinationPath);

					// The empty remote parent makes files land directly in the centre folder on
					// the server.
					result = uploadDirectory(ftpClient, destinationPath, screenShotDir.toString(), "", directory2);
				} else {
					result = uploadDirectory(ftpClient, "/" + ClsDeclaration.projectName + "/" + mDestinationMediaFolder, screenShotDir.toString(), "",
							directory2);
				}
			}

			// Closes the session on the normal path; the finally block below only disconnects when
			// something left it connected.
			ftpClient.logout();
			ftpClient.disconnect();

		} catch (IOException e) {
			// Any network, login or file error in the whole run lands here, so the user sees the
			// retry message.
			isUploadFailed = true;
			e.printStackTrace();
		} finally {
			try {
				if (ftpClient.isConnected())
					ftpClient.disconnect();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return result;
	}

	/**
	 * Walks localParentDir recursively, uploading each image and recording it in the tracking
	 * table; returns true once a folder listing was processed, even if individual files failed or
	 * were skipped.
	 */
	public boolean uploadDirectory(FTPClient ftpClient, String remoteDirPath, String localParentDir, String remoteParentDir, String recDir)
			throws IOException {
		Log.e("LISTING directory: ", localParentDir);

		boolean isSuccess = false;
		String fName;

		String dateTemp = "";
		String dateTempNew = "";

		File localDir = new File(localParentDir);
		if (localDir.isDirectory()) {
			String Var_Tag = "";
			String Var_InterviewStatus = "";
			String Var_Language = "";
			String Var_InterviewerName = "";
			String Var_UniqueRespid = "";
			String Var_RespName = "";
			String Var_ActualData = "";
			// Only the first tag file of the matching recording folder is read; its name supplies
			// the respondent details for every image in this folder.
			String[] arrFiles = new File(recDir).list(this.TxtFilter);
			if (arrFiles != null && arrFiles.length > 0) {
				//get UniqueRespId,RespName,InterviewerName,Language,InterviewStatus from tag file name
				String[] split_fName = arrFiles[0].split("_");
				Var_UniqueRespid = split_fName[0];
				Var_RespName = split_fName[1];
				Var_InterviewerName = split_fName[2];
				Var_Language = split_fName[3];
				// The fifth part must exist; only its first character is kept as the interview
				// status.
				String temp_interviewstatus = split_fName[4];
				temp_interviewstatus = temp_interviewstatus.substring(0, 1);
				Var_InterviewStatus = temp_interviewstatus;
			}
			// A status of "0" skips the whole folder; with no tag file the status stays empty and
			// the folder is still uploaded.
			if (!Var_InterviewStatus.equals("0")) {
				String recFileName = "";
				File[] listFiles = localDir.listFiles();

				if (listFiles != null && listFiles.length > 0) {
					for (File item : listFiles) {
						//create remote path for file
						String remoteFilePath = remoteDirPath + File.separator + remoteParentDir + "/" + item.getName();
						// At the top level there is no parent segment, so the path is
						// remoteDirPath/name instead of remoteDirPath/parent/name.
						if (remoteParentDir.equals("")) {
							remoteFilePath = remoteDirPath + "/" + item.getName();
						}

						if (item.isFile()) {
							// upload the file
							recFileName = item.getName();
							// Tag text files sit beside the images and are never uploaded.
							if (recFileName.contains(".txt"))
								continue;
							int RespId_Start_Index = 0;
							int Tag_Start_Index = 0;
							int Tag_End_Index = 0;
							int Respondent_Id_Length = ClsDeclaration.lenRespId;

							recFileName = recFileName.replace(fileExtension, fileChgExtension);

							// For a project name of 3 characters and lenRespId of 6, the
							// respondent id is characters 19 to 24 and the tag starts at 3+16+6+5
							// = 30, ending before the last underscore.
							RespId_Start_Index = ClsDeclaration.projectName.length() + 16;
							String RespondentId = recFileName.substring(RespId_Start_Index, RespId_Start_Index
									+ (Respondent_Id_Length));
							Tag_Start_Index = ClsDeclaration.projectName.length() + 16 + RespondentId.length() + 5;
							Tag_End_Index = recFileName.lastIndexOf("_");
							Var_Tag = recFileName.substring(Tag_Start_Index, Tag_End_Index);

							String recViewPath = remoteDirPath + "/" + remoteParentDir;
							String fileStrOrgPath = item.getAbsolutePath();

							//key is concatenation of RespId+_+RespName+_+UniqueRespId
							fName = RespondentId + "_" + Var_RespName + "_" + Var_UniqueRespid;
							// Stays 0 when the key is missing, which sends the file to the skip
							// branch below.
							int Auto_Resp_Id = 0;
							if (hsAuto_Resp_ID.containsKey(fName)) {
								String[] split_fName = hsAuto_Resp_ID.get(fName).split("_");
								Auto_Resp_Id = Integer.parseInt(split_fName[0]);
							}

							long len = item.length();
							// Converts bytes to KB rounded to two places: 1000 bytes gives
							// 0.9765625, then 97.65625 rounds to 98, and 98 / 100 gives 0.98.
							double filesize = Double.parseDouble(String.valueOf(len)) / 1024;
							filesize = Math.round(filesize * 100);
							filesize = filesize / 100;

							// Without a database id the row cannot be linked, so the file is left
							// for a later run.
							if (Auto_Resp_Id < 1) {
								SplashNew2020.runOnUIThread(new Runnable() {
									@Override
									public void run() {
										isDataexists = true;
									}
								});
								continue;
							} else {
								try {
									String strAppend_l1 = recViewPath + File.separator + recFileName;
									int strAppend_l = recViewPath.length() + 1;
									// Offset of the tag within the full remote path; rec_Nm runs
									// from there to the last dot, so it holds the tag and the
									// trailing name part without the extension.
									int substr_len = strAppend_l + ClsDeclaration.projectName.length() + 16 + RespondentId.length() + 5;
									String rec_Nm = strAppend_l1.substring(substr_len, strAppend_l1.lastIndexOf("."));
									// SQL SUBSTRING counts from 1, hence the extra one; ended_at
									// is used as the substring length.
									int started_at = substr_len + 1;
									int ended_at = rec_Nm.length();

									//Check whether a record for this file already exists
									ResultSet rsSynchTable = clsSql.executeQuery("select Auto_Resp_id,tag,Audiopath,Imagepath from "
											+ ClsDeclaration.SynchSQLTableName + Media_Synch_SQLTableName + " where Auto_Resp_id = '"
											+ Auto_Resp_Id + "' and tag = '" + sqlText(Var_Tag) + "' and ( substring(Audiopath," + started_at + "," + ended_at
											+ ") = '" + sqlText(rec_Nm) + "' or substring(Imagepath," + started_at + "," + ended_at + ") = '" + sqlText(rec_Nm)
											+ "' )");
									// A matching row, from audio or image, means the later write
									// updates it instead of inserting a new one.
									boolean isExists = false;
									if (rsSynchTable.next()) {
										isExists = true;
									}

									ClsFunction cf = new ClsFunction();
									Var_ActualData = cf.readTagValueFromQCDetails(docQCTagsDtls, Var_Tag, RespondentId);

									//skip files whose image is already uploaded
									if (!clsSql.executeQuery("select ImageUploadDateTime from " + ClsDeclaration.SynchSQLTableName
											+ Media_Synch_SQLTableName + " where ImagePath = '" + sqlText(strAppend_l1) + "'").next()) {
										// upload the file
										boolean uploaded = uploadSingleFile(ftpClient, fileStrOrgPath, remoteFilePath);
										// The row is written only after storeFile succeeds, so a
										// failed upload leaves no record and is retried next run.
										if (uploaded) {
											countRecFile++;
											Log.e("UPLOADED a file to: ", remoteFilePath);
											//update dates in Synch Table
											Date dt = Calendar.getInstance().getTime();
											dateTemp = cf.mFormatDate(dt, "dd-MMM-yyyy hh:mm:ssaa");
											dateTempNew = cf.mFormatDate(dt, "dd-MMM-yyyy");

											if (isExists) {
												clsSql.executeNonQuery("update " + ClsDeclaration.SynchSQLTableName + Media_Synch_SQLTableName
														+ " set ImageUploadDateTime = '" + dateTemp + "' , ImageUpload_Date = '" + dateTempNew
														+ "' , Tag = '" + sqlText(Var_Tag) + "' , ImagePath = '" + sqlText(strAppend_l1) + "' , LatestUpdate_Date = '"
														+ dateTempNew + "' , ImageFilesize = '" + filesize + " KB'  where Auto_Resp_Id = '"
														+ Auto_Resp_Id + "' and Tag = '" + sqlText(Var_Tag) + "' and ( substring(Audiopath," + started_at + ","
														+ ended_at + ") = '" + sqlText(rec_Nm) + "' or substring(Imagepath," + started_at + "," + ended_at
														+ ") = '" + sqlText(rec_Nm) + "' )");

											} else {
												//insert new record in sql server
												clsSql.executeNonQuery("insert into "
														+ ClsDeclaration.SynchSQLTableName
														+ Media_Synch_SQLTableName
														+ " (Auto_Resp_Id, Respondent_Id, CenterName, Respondent_Name, Interviewer_Name, UniqRespID, AudioFilesize, ImageFilesize, VideoFilesize, WeekNumber, Device_Id, AudioUploadDateTime, AudioUpload_Date, ImageUploadDateTime, ImageUpload_Date, VideoUploadDateTime, VideoUpload_Date, LatestUpdate_Date, Tag, AudioPath, ImagePath, VideoPath, ActualData, Language_Code, Reason, Feedback1, Feedback2, Approval1, Approval2, InterviewStatus ) values  ('"
														+ Auto_Resp_Id
														+ "' ,'"
														+ sqlText(RespondentId)
														+ "' ,'"
														+ sqlText(ClsDeclaration.gcentreName)
														+ "' ,'"
														+ sqlText(Var_RespName)
														+ "' , '"
														+ sqlText(Var_InterviewerName)
														+ "' ,'"
														+ sqlText(Var_UniqueRespid)
														+ "' ,'' , '"
														+ filesize
														+ " KB' , '' , '"
														+ ClsDeclaration.DATAWEEK
														+ "' , '"
														+ sqlText(ClsDeclaration.gdeviceId)
														+ "' , '' , '' , '"
														+ dateTemp
														+ "' ,'"
														+ dateTempNew
														+ "', '' , '' , '"
														+ dateTempNew
														+ "' , '"
														+ sqlText(Var_Tag)
														+ "' ,'' , '"
														+ sqlText(strAppend_l1)
														+ "' , '' , '"
														+ sqlText(Var_ActualData)
														+ "' , '"
														+ sqlText(Var_Language)
														+ "' , '' ,  '' ,  '' ,  '' ,  '' , '"
														+ sqlText(Var_InterviewStatus)
														+ "')");
											}

										} else {
											Log.e("COULD NOT upload the file: ", fileStrOrgPath);
										}
									}
								} catch (SQLException e) {
									e.printStackTrace();
								}
							}

						} else {
							//create Directory on server
							boolean created = ftpClient.makeDirectory(remoteFilePath);
							// Counted before recursing so the bar's maximum grows by this folder's
							// entries.
							File[] listOfFiles = item.listFiles();
							SplashNew2020.runOnUIThread(new Runnable() {
								@Override
								public void run() {
									int iMax = ClsDeclaration.pgbDlgRecUpload.getMax();
									if (iMax == 100) {
										ClsDeclaration.pgbDlgRecUpload.setMax(listOfFiles.length);
									} else if (iMax != 100) {
										ClsDeclaration.pgbDlgRecUpload.setMax(iMax + listOfFiles.length);
									}
									iMax = ClsDeclaration.pgbDlgRecUpload.getProgress();
									ClsDeclaration.pgbDlgRecUpload.setProgress(iMax);
								}
							});

							if (created) {
								Log.e("CREATED the directory: ", remoteFilePath);
							} else {
								Log.e("COULD NOT create the directory: ", remoteFilePath);
							}

							// upload the sub directory
							String parent = remoteParentDir + File.separator + item.getName();
							if (remoteParentDir.equals("")) {
								parent = item.getName();
							}
							// Keeps the tag folder in step with the image folder so each subfolder
							// reads its own tag file.
							String newRecDir = recDir + "/" + item.getName();
							uploadDirectory(ftpClient, remoteDirPath, item.getAbsolutePath(), parent, newRecDir);
						}
						// Advances once per entry, whether it was a file, a skipped file or a
						// subfolder.
						SplashNew2020.runOnUIThread(new Runnable() {
							@Override
							public void run() {
								int progress = ClsDeclaration.pgbDlgRecUpload.getProgress();
								ClsDeclaration.pgbDlgRecUpload.setProgress(progress + 1);
							}
						});
					}
					// Reached even when files were skipped or failed; only an empty listing or a
					// status of "0" leaves it false.
					isSuccess = true;
				}
			}
		} else {
			//upload a single local file directly
			if (localDir.isFile()) {
				// A single file goes into remoteDirPath itself without any tracking table row.
				String remoteFilePath = remoteDirPath + "/" + localDir.getName();
				uploadSingleFile(ftpClient, localDir.toString(), remoteFilePath);
				isSuccess = true;
			}
		}
		return isSuccess;
	}

	/**
	 * Upload a single file to the FTP server.
	 *
	 * @param ftpClient      an instance of org.apache.commons.net.ftp.FTPClient class.
	 * @param localFilePath  path of the file on local computer
	 * @param remoteFilePath destination path of the file on server
	 * @return true if the file was uploaded successfully, false otherwise
	 * @throws IOException if any network or IO error occurred.
	 */
	public boolean uploadSingleFile(FTPClient ftpClient, String localFilePath, String remoteFilePath) throws IOException {
		File localFile = new File(localFilePath);
		// Applies the same extension swap as uploadDirectory so remote paths and the stored
		// ImagePath match.
		if (remoteFilePath.contains(fileExtension))
			remoteFilePath = remoteFilePath.replace(fileExtension, fileChgExtension);

		InputStream inputStream = new FileInputStream(localFile);
		try {
			SplashNew2020.runOnUIThread(new Runnable() {
				@Override
				public void run() {
					ClsDeclaration.pgbDlgRecUpload.setMessage("Uploading file " + localFile.getName());
				}
			});

			// Set on every call so images are sent byte for byte in passive mode.
			ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
			ftpClient.enterLocalPassiveMode();
			return ftpClient.storeFile(remoteFilePath, inputStream);
		} finally {
			// Closed in finally so the file handle is released even when storeFile throws.
			inputStream.close();
		}
	}

	private void createAlertDialog(String msg) {
		AlertDialog.Builder alertDlg = new AlertDialog.Builder(mContext,
				AlertDialog.THEME_HOLO_DARK);
		alertDlg.setTitle("Upload Status");
		alertDlg.setMessage(msg);

		alertDlg.setPositiveButton("OK", new AlertDialog.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Pressing OK starts the next upload task, so the uploads run one after another.
				new ClsUploadPhotoCapt(mContext);
			}
		});
		alertDlg.create().show();
	}

	private void createTable() {

		//Create Table in sql server
		String sqlQuery = "if not exists (select * from dbo.sysobjects " + " where name = '"
				+ ClsDeclaration.SynchSQLTableName + Media_Synch_SQLTableName + "') " + "create table dbo.["
				+ ClsDeclaration.SynchSQLTableName + Media_Synch_SQLTableName + "] ( "
				+ "[SrNo] int primary key identity, " + "Auto_Resp_Id int, Respondent_Id nvarchar (100), "
				+ "[CenterName] nvarchar(50), Respondent_Name nvarchar (100), "
				+ "Interviewer_Name nvarchar (100), UniqRespID nvarchar (100),"
				+ "AudioFilesize nvarchar (100) ,ImageFilesize nvarchar (100) ,VideoFilesize nvarchar (100) , "
				+ "WeekNumber nvarchar (50), Device_Id nvarchar (50), AudioUploadDateTime nvarchar(50), AudioUpload_Date nvarchar(50), "
				+ "ImageUploadDateTime nvarchar(50), ImageUpload_Date nvarchar(50), "
				+ "VideoUploadDateTime nvarchar(50), VideoUpload_Date nvarchar(50), "
				+ "LatestUpdate_Date nvarchar(50), Tag nvarchar(50), "
				+ "AudioPath varchar(1000), ImagePath varchar(1000), VideoPath varchar(1000), ActualData varchar(1000), Language_Code nvarchar (100), "
				+ "Reason nvarchar(1000), Feedback1 nvarchar(1000), Feedback2 nvarchar(1000), Approval1 nvarchar(500), Approval2 nvarchar(500), UserLog1 nvarchar(500), UserLog2 nvarchar(500), InterviewStatus nvarchar (100)"
				+ ")";

		// Issued on every run; an existing table leaves the condition false and nothing changes.
		clsSql.executeNonQuery(sqlQuery);

	}

	//renders a value as the content of a quoted SQL string literal
	private static String sqlText(Object value) {
		// Doubling single quotes keeps values such as names inside their quoted literal; null
		// becomes the text "null".
		return String.valueOf(value).replace("'", "''");
	}

	/**
	 * Returns whether the connection opened; on failure the map stays empty, so every image is
	 * later skipped for lack of an id.
	 */
	private boolean getRespondentDetails() {

		boolean blnResult = clsSql.connection(ClsSQLConnection.serverName, ClsSQLConnection.dbName, ClsSQLConnection.Uname, ClsSQLConnection.Pwd);
		if (blnResult) {

			//Get all data of Respondent for which we have made Synch_Master Table
			String RespDtls = "select Auto_resp_id,Respondent_ID,Respondent_Name,UniqueRespId,Successful"
					+ " from " + ClsDeclaration.SynchSQLTableName + "_Master"
					+ " where Data_Device_ID='" + sqlText(ClsDeclaration.gdeviceId) + "' and center='"
					+ sqlText(ClsDeclaration.gcentreName) + "'";

			ResultSet rsRespDtls = clsSql.executeQuery(RespDtls);
			try {
				while (rsRespDtls.next()) {

					String RespondentId = rsRespDtls.getString("Respondent_ID"),
							RespondentName = rsRespDtls.getString("Respondent_Name"),
							UniqRespId = rsRespDtls.getString("UniqueRespId"),
							strSuccessful = rsRespDtls.getString("Successful");
					int Auto_Resp_Id = rsRespDtls.getInt("Auto_resp_id");

					String strRespDtls = RespondentId + "_" + RespondentName + "_" + UniqRespId;
					// A later row with the same key overwrites an earlier one, so each key keeps
					// only the last id read.
					hsAuto_Resp_ID.put(strRespDtls, Auto_Resp_Id + "_" + strSuccessful);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return blnResult;
	}

}
