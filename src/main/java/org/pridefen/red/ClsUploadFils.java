/*
 * Uploads recorded audio files from a centre's local recording folder to an FTP server and logs
 * each upload as a row in a SQL Server table, while driving a progress dialog and a final status
 * dialog. Creating an instance does all of it: the constructor loads respondent ids from the
 * master table into hsAuto_Resp_ID, reads the QC tag document, then starts the task. The
 * background step connects to the database and to FTP, makes sure the log table and the remote
 * folder chain exist, and walks the local folder with uploadDirectory. uploadDirectory reads
 * respondent details from each folder's text file and, for each audio file whose respondent has an
 * id and no logged row, stores it with uploadSingleFile and inserts a row. The counters and flags
 * set along the way choose the message onPostExecute shows.
 */
package org.pridefen.red;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.StrictMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.HashMap;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.w3c.dom.Document;

public class ClsUploadFils extends AsyncTask<String, String, Boolean>{
	
	Context mContext;
	/**
	 * One connection object serves both the constructor's master-table lookup and the background
	 * inserts; clickOnUpload connects it again before using it.
	 */
	ClsSQLConnection clsSql 					= new ClsSQLConnection();
	String Media_Synch_SQLTableName 			= "_ImageAndAudioData";
	String mDestinationBaseFolder 				= "MediaFiles";
    String mDestinationMediaFolder 				= "AudioFiles";
    /**
     * Keys are folderName_respondentName_tagFileId and values are "autoId_successful", built by
     * getRespondentDetails and split again in uploadDirectory.
     */
    HashMap<String, String> hsAuto_Resp_ID;
    /**
     * Counts only files that FTP accepted and that got a new log row; reset at the start of each
     * clickOnUpload run.
     */
    int countRecFile;
    /**
     * Set when a file is skipped because its respondent has no positive Auto_Resp_Id. It matters
     * only when nothing was uploaded, when it selects the "upload the data first" message.
     */
    boolean isDataexists = false;
    boolean isUploadFailed;

    Document docQCTagsDtls = null;
	
	public ClsUploadFils(Context context) {
		
		mContext= context;
		hsAuto_Resp_ID = new HashMap<String, String>();
		// The master lookup and the QC document load run on the constructing thread before
		// execute, so the map and document are filled before doInBackground reads them.
		getRespondentDetails();
		docQCTagsDtls = new ClsFunction().getQCTagDetailsFromTextFile(ClsDeclaration.QCTagDtlsPath);
		execute("");		
	}
	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		// The dialog is created in onPreExecute but shown only when the recording folder exists,
		// so isShowing guards the dismiss.
		if(ClsDeclaration.pgbDlgRecUpload.isShowing()){
			ClsDeclaration.pgbDlgRecUpload.dismiss();
		}

		// Messages go in priority order: any IOException wins, then the upload count, then skipped
		// respondents. A false result means the folder was missing, empty, or marked unsuccessful
		// in its tag file.
		if(isUploadFailed)
			createAlertDialog("Recording Files could not be uploaded. Please try again later.");
		else if(result) {
			if(countRecFile > 0)
				createAlertDialog("Uploaded Recording Files: "+ countRecFile);
			else if(isDataexists)
				createAlertDialog("Please upload the data first.");
			else
				createAlertDialog("Recording Files are Already Uploaded.");
		} else
			createAlertDialog("No Recording File found for uploading.");
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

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
	 * The order matters: the database is connected and the table created before any file is
	 * stored, so every successful upload can be logged. Any IOException from FTP or a local file
	 * ends the whole run and sets isUploadFailed, while the finally block always drops an open FTP
	 * connection.
	 */
	private boolean clickOnUpload() {
		boolean result = false;
		countRecFile = 0;
		FTPClient con = new FTPClient();
		try {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy
					.Builder()
					.permitAll()
					.build();
			// Lifts StrictMode limits for this background thread only, so the database and FTP
			// calls are not rejected.
			StrictMode.setThreadPolicy(policy);
			clsSql.connection(ClsSQLConnection.serverName, ClsSQLConnection.dbName, ClsSQLConnection.Uname, ClsSQLConnection.Pwd);
			createTable();
			con.connect(InetAddress.getByName(ClsDeclaration.FTPRecPath));
			// A refused login is turned into an IOException so it follows the same failure path as
			// a refused connection.
			if (!con.login(ClsDeclaration.FTPRecUName, ClsDeclaration.FTPRecPwd))
				throw new IOException("FTP login rejected: " + con.getReplyString());
        	String mDirPath = ClsDeclaration.recordingPath + "/" + ClsDeclaration.gcentreName;
	        File mDir = new File(mDirPath);
			if (mDir.exists()) {
				// Dialog changes must run on the UI thread; max starts at 0 and grows as
				// subfolders are found.
				SplashNew2020. runOnUIThread(new Runnable() {
					public void run() {
			        	ClsDeclaration.pgbDlgRecUpload.setMessage("Uploading Files");
			        	ClsDeclaration.pgbDlgRecUpload.setProgress(0);
			        	ClsDeclaration.pgbDlgRecUpload.setMax(0);
			        	ClsDeclaration.pgbDlgRecUpload.show();
					}
				});
				if (mDir.isDirectory()) {
					// Each level of MediaFiles/project/AudioFiles/centre is made on its own
					// because makeDirectory creates one level per call; a level that already
					// exists only makes that call fail, and its result is ignored.
					String mirrorPath = mDestinationBaseFolder+File.separator+ClsDeclaration.projectName;
					con.makeDirectory(mirrorPath);
					mirrorPath = mirrorPath+File.separator+mDestinationMediaFolder;
					con.makeDirectory(mirrorPath);
					mirrorPath = mirrorPath+File.separator+ClsDeclaration.gcentreName;
					con.makeDirectory(mirrorPath);
					result = uploadDirectory(con, mirrorPath, mDir.toString(), "");
				} else {
					// A plain file at the recording path is stored under /project/AudioFiles with
					// no log row, through the isFile branch of uploadDirectory.
					result = uploadDirectory(con, "/"+ClsDeclaration.projectName+"/"+mDestinationMediaFolder, mDir.toString(), "");
				}
			}
	        con.logout();
	        con.disconnect();

		} catch (IOException e) {
			isUploadFailed = true;
			e.printStackTrace();
		} finally {
			try {
				if (con.isConnected())
					con.disconnect();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	
    /**
     * Returns true when a folder has entries and is not marked unsuccessful, even if single files
     * fail or are skipped. Recursive calls keep remoteDirPath fixed and grow remoteParentDir, and
     * their results are ignored.
     */
    public boolean uploadDirectory(FTPClient con, String remoteDirPath, String localParentDir, String remoteParentDir) throws IOException {
 
    	boolean isSuccess = false;
        File localDir = new File(localParentDir);
        if (localDir.isDirectory()) {
        	
            File[] subFiles = localDir.listFiles();
            if (subFiles != null && subFiles.length > 0) {

				String RespondentName = "";
				String Respondent_ID = "";
				String Interviewer_Name = "";
				String actualData = "";
				String Language_Code = "";
				String Successful = "";
				String[] TagArray ;

				// respondent details are encoded in the name of the folder's tag text file
				TagArray = localDir.list(TxtFilter);
				// For example, a tag file named 12_Asha_Ravi_EN_1.txt gives id 12, respondent
				// Asha, interviewer Ravi, language EN and success flag 1. Only the first text file
				// found is read. With none, the fields stay empty and the folder is not treated as
				// unsuccessful.
				if (TagArray.length > 0) {
					String strTagArray[] = TagArray[0].split("_");
					Respondent_ID = strTagArray[0];
					RespondentName = strTagArray[1];
					Interviewer_Name = strTagArray[2];
					Language_Code = strTagArray[3];
					Successful = strTagArray[4].substring(0, 1);
				}

					// A folder whose tag file starts its fifth field with 0 is skipped whole,
					// files and subfolders alike.
					if (Successful.equals("0")) {
						return false;
					}
                for (File item : subFiles) {
                	
                    String remoteFilePath = remoteDirPath + File.separator + remoteParentDir + "/" + item.getName();
                    // At the top level there is no parent path, so the file goes straight under
                    // remoteDirPath.
                    if (remoteParentDir.equals("")) {
                        remoteFilePath = remoteDirPath + "/" + item.getName();
                    }
 
                    if (item.isFile()) {
                        // upload the file

                    	String localFilePath = item.getName();
                    	// Tag files are skipped here by a case-sensitive ".txt" check, which is
                    	// stricter than the case-insensitive TxtFilter.
                    	if(localFilePath.contains(".txt"))
                    		continue;

                    	String remoteFileName = remoteDirPath+"/"+ remoteParentDir;
                        String localFilePathLess = item.getAbsolutePath();
                        // The respondent id is the name of the folder being walked, the last part
                        // of remoteParentDir.
                        String tmpRespId = new File(remoteParentDir).getName();
                        int indexTag = localFilePath.lastIndexOf("_");

                        // the tag sits between the fixed file name prefix and the last underscore
                        String tag = localFilePath.substring(ClsDeclaration.projectName.length() + 16 + tmpRespId.length() + 5, indexTag);
                        // Built in the same order as the keys made by getRespondentDetails, so the
                        // lookup succeeds only when the folder name, respondent name and tag-file
                        // id match a master row.
                        String UniqRespID = tmpRespId + "_" + RespondentName + "_" + Respondent_ID;
                        int Auto_Resp_Id = 0;
                        if (hsAuto_Resp_ID.containsKey(UniqRespID)) {
                            String arrStrAuto_Resp_Id[] = hsAuto_Resp_ID.get(UniqRespID).split("_");

							Auto_Resp_Id = Integer.parseInt(arrStrAuto_Resp_Id[0]);
						} else {
                        	Auto_Resp_Id = 0;
                        }

						// A respondent missing from the master table, or with id 0, has not been
						// synced yet, so its recordings are left for a later run.
						if (Auto_Resp_Id < 1) {
							SplashNew2020. runOnUIThread(new Runnable() {

								@Override
								public void run() {
									isDataexists = true;
								}
							});

							continue;
						}

                        // Converts bytes to KB and rounds to two decimals. For example, 2000 bytes
                        // becomes 1.953125, then 195 after rounding, then 1.95.
                        double FSize = Double.valueOf(String.valueOf(item.length()));
                        FSize = FSize/1024;
                        FSize = Math.round(FSize*100);
                        FSize = FSize/100;
                        try {
                    		String checkQuery =	"select AudioUploadDateTime from "+ 
                              			ClsDeclaration.SynchSQLTableName+Media_Synch_SQLTableName+
                              			" where AudioPath = '"+escapeSql(remoteFileName+File.separator+localFilePath)+"'";
                    		// A row with the same AudioPath marks the file as already uploaded,
                    		// and it is then neither stored nor counted.
                    		ResultSet res = clsSql.executeQuery(checkQuery);
                    		boolean isInsert = false;
                    		boolean isDataExists = false;
                    			if (res.next()==false) {
                    				isInsert=true;
                    				isDataExists=false;
                    			}else{
                    				isInsert=false;
                    				isDataExists=true;
                    			}

                    			ClsFunction clsFunction = new ClsFunction();
                    			actualData = clsFunction.readTagValueFromQCDetails(docQCTagsDtls, tag,tmpRespId);

                        		if(!isDataExists){
	                        		// The row is written only after FTP reports success, so a
	                        		// failed store leaves no row and the file is retried on the
	                        		// next run.
	                        		if (uploadSingleFile(con, localFilePathLess, remoteFilePath)) {
	                        			isSuccess = true;
										countRecFile++;
	                        			java.util.Date date= Calendar.getInstance().getTime();
	                        			String mcurrdateandtime = clsFunction.mFormatDate(date,"dd-MMM-yyyy hh:mm:ssaa");
	                        			String audioDate = clsFunction.mFormatDate(date,"dd-MMM-yyyy");
	                        			if(isInsert){
	                        				clsSql.executeNonQuery("insert into "+
	                              					ClsDeclaration.SynchSQLTableName+Media_Synch_SQLTableName+
	                              					" (Auto_Resp_Id, Respondent_Id, CenterName, Respondent_Name, Interviewer_Name, UniqRespID, AudioFilesize, ImageFilesize, VideoFilesize, WeekNumber"+
	                              					", Device_Id, AudioUploadDateTime, AudioUpload_Date, ImageUploadDateTime, ImageUpload_Date, VideoUploadDateTime, VideoUpload_Date, LatestUpdate_Date"+
	                              					", Tag, AudioPath, ImagePath, VideoPath, ActualData, Language_Code, Reason, Feedback1, Feedback2, Approval1, Approval2, InterviewStatus"+
	                              					" ) values ("+
	                              					"'"+ Auto_Resp_Id +"' ,"+
	                              					"'"+ escapeSql(tmpRespId) +"' ,"+
	                              					"'"+ClsDeclaration.gcentreName+"' ,"+
	                              					"'"+ escapeSql(RespondentName) +"' , "+
	                              					"'"+ escapeSql(Interviewer_Name) +"' ,"+
	                              					"'"+escapeSql(Respondent_ID)+"' ,"+
	                              					"'"+FSize +" KB' , '' , '' , "+
	                              					"'"+ClsDeclaration.DATAWEEK+"' , "+ //Week Number
	                              					"'"+ClsDeclaration.gdeviceId+"' ,"+
	                              					"'"+mcurrdateandtime+"' ,"+ //Audio Upload DateTime
	                              					"'"+audioDate+ "', '' , '', '' , '' , '"+audioDate+"' , "+ //Latest Update Date
	                              					"'"+escapeSql(tag)+"' ,"+ //Tag
	                              					"'"+ escapeSql(remoteFileName+File.separator+localFilePath)+"' , '' , '' , '"+escapeSql(actualData)+"' , '" +
	                              					escapeSql(Language_Code)+"' , '' ,  '' ,  '' ,  '' ,  '' , '"+escapeSql(Successful)+"')");
	                        			}else{
	                        				clsSql.executeNonQuery("update "+ClsDeclaration.SynchSQLTableName+
	                              					Media_Synch_SQLTableName+
	                              					"  set AudioUploadDateTime = '"+mcurrdateandtime+"' , AudioUpload_Date = '"+
	                              					audioDate+"' , LatestUpdate_Date = '"+audioDate+"' where "+
	                              					"AudioPath = '"+ escapeSql(remoteFileName+File.separator+localFilePath)+"'");
	                        			}
	                        		}
                        		}
                        } catch (SQLException e) {
                            // A database error affects only this file, and the loop moves on to
                            // the next one.
                            e.printStackTrace();
                        }
                     
                    } else {
                        // create directory on the server
                    	con.makeDirectory(remoteFilePath);
                    	final java.io.File[] listOfFiles = item.listFiles();

                    	SplashNew2020. runOnUIThread(new Runnable() {

                    		@Override
                    		public void run() {
                    			// A max of 100 is replaced by this subfolder's entry count, and
                    			// any other max gets the count added to it.
                    			int max = ClsDeclaration.pgbDlgRecUpload.getMax();
                    			if(max == 100)
                    				ClsDeclaration.pgbDlgRecUpload.setMax(listOfFiles.length);
								else if(max != 100)
									ClsDeclaration.pgbDlgRecUpload.setMax(max + listOfFiles.length);

                    			int progress = ClsDeclaration.pgbDlgRecUpload.getProgress();
                    			ClsDeclaration.pgbDlgRecUpload.setProgress(progress);
							}
						});

                        // Builds the path relative to remoteDirPath, so nested folders are
                        // mirrored under the same remote root.
                        String parent = remoteParentDir + File.separator + item.getName();
                        if (remoteParentDir.equals("")) {
                            parent = item.getName();
                        }
 
                    	String localFilePath = item.getAbsolutePath();
                        uploadDirectory(con, remoteDirPath, localFilePath, parent);

                    }

					SplashNew2020. runOnUIThread(new Runnable() {

						@Override
						public void run() {
							int progress = ClsDeclaration.pgbDlgRecUpload.getProgress();
							// Advances the bar once for every entry, whether it was a file, a
							// skipped file or a subfolder.
							ClsDeclaration.pgbDlgRecUpload.setProgress(progress + 1);
						}
					});
                }

				isSuccess = true;
            }
        } else if( localDir.isFile()){
        	String remoteFilePath = remoteDirPath + "/" + localDir.getName();
        	String localFilePath = localDir.toString();
        	uploadSingleFile(con, localFilePath, remoteFilePath);
			isSuccess = true;
        }
        else 
        	isSuccess = false;

        return isSuccess;
    }// end of upload dir

     /**
      * Opening the stream before the try lets a missing local file throw at once, which aborts the
      * run as an upload failure. The finally block closes the stream whether storeFile succeeds or
      * throws.
      */
     public boolean uploadSingleFile(FTPClient con,String localFilePath, String remoteFilePath) throws IOException {
    	boolean isDone =false;
    	File localFile = new File(localFilePath);
    	
    	InputStream inputStream = new FileInputStream(localFile);
    	try {

			SplashNew2020. runOnUIThread(new Runnable() {

				@Override
				public void run() {
					ClsDeclaration.pgbDlgRecUpload.setMessage("Uploading file "+localFile.getName());
				}
			});
    		

            // Binary and passive modes are set again before each store so audio bytes are not
            // altered and the transfer's data connection is opened from the client side.
            con.setFileType(FTP.BINARY_FILE_TYPE);
            con.enterLocalPassiveMode();
            isDone = con.storeFile(remoteFilePath, inputStream);
			
		} finally {
            inputStream.close();
        }
		return isDone;
    }
    
    private void createAlertDialog(String message) {
		
    	
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext,AlertDialog.THEME_HOLO_DARK);
		alertDialog.setTitle("Upload Status");
	    alertDialog.setMessage(message);
	    alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
	           public void onClick(DialogInterface dialog, int which) {
	        	   dialog.dismiss();
				// Closing any status message constructs ClsUploadScreenShot with the same context,
				// so the next step follows every outcome.
				new ClsUploadScreenShot(mContext);
	        }
	        });

	    alertDialog.create().show();
	
		
	}
	
	private void  createTable() {
		// The SQL Server check on dbo.sysobjects makes this idempotent, so every run can call it.
		// UserLog1 and UserLog2 are created here but never written by this class.
		String query = "if not exists (select * from dbo.sysobjects "
				+ " where name = '"+ ClsDeclaration.SynchSQLTableName+Media_Synch_SQLTableName+"') "+
				"create table dbo.["+ ClsDeclaration.SynchSQLTableName+Media_Synch_SQLTableName+
				"] ( [SrNo] int primary key identity, Auto_Resp_Id int, Respondent_Id nvarchar (100), "+
				"[CenterName] nvarchar(50), Respondent_Name nvarchar (100), Interviewer_Name nvarchar (100), "+
				"UniqRespID nvarchar (100),AudioFilesize nvarchar (100) ,ImageFilesize nvarchar (100) ,"+
				"VideoFilesize nvarchar (100) , WeekNumber nvarchar (50), "+
				"Device_Id nvarchar (50), AudioUploadDateTime nvarchar(50), AudioUpload_Date nvarchar(50), "+
				"ImageUploadDateTime nvarchar(50), ImageUpload_Date nvarchar(50), VideoUploadDateTime nvarchar(50), VideoUpload_Date nvarchar(50), "+
				"LatestUpdate_Date nvarchar(50), Tag nvarchar(50), AudioPath varchar(1000), ImagePath varchar(1000), VideoPath varchar(1000), "+
				"ActualData varchar(1000), Language_Code nvarchar (100), Reason nvarchar(1000), " +
				"Feedback1 nvarchar(1000), Feedback2 nvarchar(1000), Approval1 nvarchar(500), Approval2 nvarchar(500), "+
				"UserLog1 nvarchar(500), UserLog2 nvarchar(500), InterviewStatus nvarchar (100))";
		clsSql.executeNonQuery(query);
	}
	
	/**
	 * Only rows for this device and centre are loaded. A read error is logged and leaves the map
	 * partly filled, so the affected files are later skipped as not synced. The connection result
	 * is returned but not used by the constructor.
	 */
	private boolean getRespondentDetails() {
		boolean result = false;
		result = clsSql.connection(ClsSQLConnection.serverName, ClsSQLConnection.dbName, ClsSQLConnection.Uname, ClsSQLConnection.Pwd);
		if (result) {
			String query = 	"select Auto_resp_id,Respondent_ID,Respondent_Name,UniqueRespId,Successful from "+
			ClsDeclaration.SynchSQLTableName+"_Master where Data_Device_ID='"+ClsDeclaration.gdeviceId+"' and center='"+ClsDeclaration.gcentreName+"'";
			ResultSet res = clsSql.executeQuery(query);
			try {
				while (res.next()) {
					String respondent_Id = res.getString("Respondent_ID");
					String respondent_Name = res.getString("Respondent_Name");
					String uniqRespId = res.getString("UniqueRespId");
					String successful = res.getString("Successful");
					int Auto_Resp_Id = res.getInt("Auto_resp_id");
					String UniqRespID = respondent_Id+"_"+respondent_Name+"_"+uniqRespId;
					hsAuto_Resp_ID.put(UniqRespID, Auto_Resp_Id+"_"+successful);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	// doubles single quotes so a value can sit inside a SQL string literal
	private static String escapeSql(String value) {
		// For example, O'Neil becomes O''Neil, and null passes through unchanged.
		return value == null ? null : value.replace("'", "''");
	}

	final FilenameFilter TxtFilter = new FilenameFilter() {

		public boolean accept(File dir, String name) {
			String lowercaseName = name.toLowerCase();
			// The match ignores case and needs no dot, so a name such as notestxt is also
			// accepted.
			if (lowercaseName.endsWith("txt")){
				return true;
			} else {
				return false;
			}
		}
	};
}
