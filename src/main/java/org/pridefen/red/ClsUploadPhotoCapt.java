/*
 * Uploads captured photo files from the device to an FTP server and records each uploaded image in
 * a SQL Server tracking table, so that later runs skip files already sent. Creating the object
 * starts the task. onPreExecute builds the shared progress dialog. doInBackground connects to the
 * database and the FTP server, creates the tracking table if it is absent, uploads the interviewer
 * profile image, then walks the centre's image folder through uploadDirectory, which recurses into
 * subfolders. onPostExecute dismisses the dialog and reports the outcome from isUploadFailed, the
 * returned flag and countRecFile.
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
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;

/**
 * The Boolean result is the flag from uploading the centre image folder; the profile image upload
 * does not affect it.
 */
public class ClsUploadPhotoCapt extends AsyncTask<String, String, Boolean> {
    Context mContext;
    ClsSQLConnection clsSql = new ClsSQLConnection();
    /**
     * Suffix appended to ClsDeclaration.SynchSQLTableName to form the tracking table name used by
     * createTable and by every query in uploadDirectory.
     */
    String Media_Synch_SQLTableName = "_PhotoCaptDetails";
    /**
     * countRecFile counts files stored successfully in the current run. isUploadFailed is set only
     * when an IOException ends the run. The two folder names build the remote path
     * MediaFiles/<project>/PhotoCaptFiles/<centre>.
     */
    int countRecFile; boolean isUploadFailed; String mDestinationBaseFolder = "MediaFiles", mDestinationMediaFolder = "PhotoCaptFiles";
    /**
     * Any file name containing this text has it replaced by fileChgExtension, both in the remote
     * path and in the name kept in the tracking table; e.g. "P_12_Q1.abc" becomes "P_12_Q1.jpg".
     */
    String fileExtension = ".abc";
    String fileChgExtension = ".jpg";
    ClsFunction clsFn = new ClsFunction();
    public ClsUploadPhotoCapt (Context context) {
        mContext = context;
        // execute runs from the constructor, so constructing the object starts the upload at once;
        // AsyncTask requires this call on the main thread, and each instance can run only once.
        execute("");
    }
    @Override
    protected void onPostExecute(Boolean booleanResult) {
        super.onPostExecute(booleanResult);
        // The dialog is shown only when the centre image folder exists, so it may never have been
        // shown by the time this runs.
        if (ClsDeclaration.pgbDlgRecUpload.isShowing()) {
            ClsDeclaration.pgbDlgRecUpload.dismiss();
        }
        // isUploadFailed is checked first because an IOException leaves the result false, which
        // would otherwise be reported as "no file found".
        if (isUploadFailed) {
            createAlertDialog("Photo Image Files could not be uploaded. Please try again later.");
        } else if (booleanResult) {
            // A true result with a count of 0 means the folder was walked but every file already
            // had a tracking row.
            if (countRecFile > 0) {
                createAlertDialog("Uploaded Photo Image Files: "+countRecFile);
            } else {
                createAlertDialog("Photo Image Files are Already Uploaded.");
            }
        } else {
            createAlertDialog("No Photo Image File found for uploading.");
        }
    }
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Kept in a static field so the background upload code and its UI-thread runnables all
        // update this same dialog instance.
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
    private boolean clickOnUpload() {
        boolean success = false;
        // Reset so the count reported in onPostExecute covers this run only.
        countRecFile = 0;
        FTPClient ftpClient = new FTPClient();
        try {
            // Permits network and disk access on this thread without StrictMode reporting it.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
            // The database connection must be open before createTable and uploadDirectory, which
            // query through clsSql and ClsSQLConnection.conn.
            clsSql.connection(ClsSQLConnection.serverName, ClsSQLConnection.dbName, ClsSQLConnection.Uname, ClsSQLConnection.Pwd);
            createTable();
            ftpClient.connect(InetAddress.getByName(ClsDeclaration.FTPVOPath));
            // A rejected login is raised as an IOException so it follows the same path as
            // connection errors and sets isUploadFailed.
            if (!ftpClient.login(ClsDeclaration.FTPVOUName, ClsDeclaration.FTPVOPwd))
                throw new IOException("FTP login rejected: " + ftpClient.getReplyString());
            String _sourcePath = "";
            // e.g. projectDirectory "/p/" and centre "C1" give "/p/ImageCapture//C1"; File
            // tolerates the doubled slash.
            _sourcePath = ClsDeclaration.projectDirectory + "ImageCapture//" + ClsDeclaration.gcentreName;
            File localFile = null;
            String source;
            // The profile image is named deviceId + "_Profile.jpg" in the project directory; its
            // upload result is not kept.
            File profileFile = new File(ClsDeclaration.projectDirectory, ClsDeclaration.gdeviceId + "_Profile" + ".jpg");
            if (profileFile.exists()) {
                String SubFolder = mDestinationBaseFolder + File.separator + ClsDeclaration.projectName + File.separator + "InterviewerProfile";
                // The result of makeDirectory is ignored, so a folder that already exists from an
                // earlier run does not stop the upload.
                ftpClient.makeDirectory(SubFolder);
                localFile = profileFile;
                source = localFile.toString();
                // profileFile is a plain file, so uploadDirectory takes its isFile branch, stores
                // it under SubFolder with its own name, and writes no tracking row.
                uploadDirectory(ftpClient, SubFolder, source, "");
            }
            localFile = new File(_sourcePath);
            if (localFile.exists()) {
                // Dialog calls are posted to the UI thread because this code runs on the
                // background thread. Max starts at 0 and grows as subfolders are found.
                SplashNew2020.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        ClsDeclaration.pgbDlgRecUpload.setMessage("Uploading Files");
                        ClsDeclaration.pgbDlgRecUpload.setProgress(0);
                        ClsDeclaration.pgbDlgRecUpload.setMax(0);
                        ClsDeclaration.pgbDlgRecUpload.show();
                    }
                });
                // Each remote path level is created in its own call, so every parent exists before
                // its child is created.
                if (localFile.isDirectory() == true) {
                    String SubFolder = mDestinationBaseFolder + File.separator + ClsDeclaration.projectName;
                    ftpClient.makeDirectory(SubFolder);
                    SubFolder = SubFolder + File.separator + mDestinationMediaFolder;
                    ftpClient.makeDirectory(SubFolder);
                    SubFolder = SubFolder + File.separator + ClsDeclaration.gcentreName;
                    ftpClient.makeDirectory(SubFolder);
                    source = localFile.toString();
                    success = uploadDirectory(ftpClient, SubFolder, source, "");
                } else {
                    // A plain file at the source path goes straight to "/<project>/PhotoCaptFiles"
                    // without creating folders.
                    String SubFolder = "/" + ClsDeclaration.projectName + "/" + mDestinationMediaFolder;
                    source = localFile.toString();
                    success = uploadDirectory(ftpClient, SubFolder, source, "");
                }
            }

            // On the normal path the client logs out and disconnects here; the finally block
            // disconnects only if an exception left the connection open.
            ftpClient.logout();
            ftpClient.disconnect();
        } catch (IOException e) {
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
        // True only if the centre path existed and uploadDirectory returned true for it.
        return success;
    }

    /**
     * Stores one local file at remoteFilePath and returns the result of storeFile. The input
     * stream is closed in finally even when storing throws, and the IOException still propagates
     * to the caller.
     */
    public boolean uploadSingleFile(FTPClient ftpClient, String localFilePath, String remoteFilePath) throws IOException {
        File localFile = new File(localFilePath);
        if (remoteFilePath.contains(fileExtension)) {
            remoteFilePath = remoteFilePath.replace(fileExtension, fileChgExtension);
        }
        InputStream inputStream = new FileInputStream(localFile);
        boolean success = false;
        try {
            SplashNew2020.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    ClsDeclaration.pgbDlgRecUpload.setMessage("Uploading file " + localFile.getName());
                }
            });
            // Binary type keeps image bytes from line-ending conversion. Passive mode makes the
            // client open the data connection to the server.
            ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
            ftpClient.enterLocalPassiveMode();
            success = ftpClient.storeFile(remoteFilePath, inputStream);
        } finally {
            inputStream.close();
        }
        return success;
    }

    /**
     * Upload a whole directory (including its nested sub directories and files)
     * to a FTP server.
     */

    public boolean uploadDirectory(FTPClient ftpClient, String remoteDirPath, String localParentDir, String remoteParentDir) throws IOException {
        // remoteDirPath stays fixed as the remote root through the recursion, while
        // remoteParentDir accumulates the relative subfolder path, "" at the top level. Returns
        // true when localParentDir is a non-empty directory or a file, whatever the per-file
        // results.
        Log.e("LISTING directory: ", localParentDir);
        String remoteFilePath = "";
        File localDir = null;
        boolean flagRet = false;
        File[] subFiles = null;
        localDir = new File(localParentDir);
        boolean fileupload = false;
        // true when the file has no tracking row yet, so one is inserted after upload
        boolean inserttablerec = false;
        if (localDir.isDirectory() == true) {
            subFiles = localDir.listFiles();
            if (subFiles != null && subFiles.length > 0) {
                for (File item : subFiles) {
                    // For item "x.jpg" under parent "a/b" and root R this gives R + separator +
                    // "a/b/x.jpg". At the top level the empty parent would double the separator,
                    // so R/x.jpg is used instead.
                    String remoteFilePath1_Original = remoteDirPath + File.separator + remoteParentDir + "/" + item.getName();
                    if (remoteParentDir.equals("")) {
                        remoteFilePath = remoteDirPath + "/" + item.getName();
                    } else {
                        remoteFilePath = remoteFilePath1_Original;
                    }
                    if (item.isFile()) {
                        String strFileName = item.getName();
                        if (strFileName.contains(fileExtension) == true) {
                            strFileName = strFileName.replace(fileExtension, fileChgExtension);
                        }
                        // The static isthumbnail flag is overwritten for every file, and later
                        // steps in this iteration read it back.
                        if (strFileName.endsWith(ClsDeclaration.thumbnailextension)) {
                            ClsDeclaration.isthumbnail = true;
                        } else {
                            ClsDeclaration.isthumbnail = false;
                        }
                        // thumbnails are skipped entirely when thumbnail upload is off
                        if (!ClsDeclaration.thumbnailupload & ClsDeclaration.isthumbnail) {
                            continue;
                        }
                        // e.g. "ABC_Q12.jpg" gives findex 4 and lastIndex 7, so questionName is
                        // "Q12". The name must contain a dot after its last underscore, or
                        // substring throws.
                        int findex = strFileName.lastIndexOf("_") + 1;
                        int lastIndex = strFileName.lastIndexOf(".");
                        String questionName = strFileName.substring(findex, lastIndex);
                        // respID is read at a fixed offset: with projectName "ABC" (length 3) and
                        // lenRespId 5, it is characters 17 through 21 of the file name. Shorter
                        // names make substring throw.
                        int fIdex = ClsDeclaration.projectName.length() + 14;
                        int lIdex = fIdex + ClsDeclaration.lenRespId;
                        String respID = strFileName.substring(fIdex, lIdex);
                        // strPath is the key stored in tracking rows; at the top level it is R +
                        // "//" because remoteParentDir is empty.
                        String strPath = remoteDirPath + "/" + remoteParentDir + "/";
                        String filepath = item.getAbsolutePath();
                        try {
                            if (ClsDeclaration.isthumbnail) {
                                if (ClsDeclaration.thumbnailupload) {
                                    String thumbnailfile = strFileName;
                                    // A thumbnail is tracked through the isTmbUploaded column of
                                    // the row for the matching .jpg file, not through a row of its
                                    // own.
                                    thumbnailfile = thumbnailfile.replace(ClsDeclaration.thumbnailextension, ".jpg");
                                    String sqlQuery = "select isTmbUploaded from " + ClsDeclaration.SynchSQLTableName + Media_Synch_SQLTableName + " where Path = '" + strPath + "' and fileName = '" + thumbnailfile + "'";
                                    ResultSet rst = clsSql.executeQuery(sqlQuery);
                                    Boolean ISTMBUPLOADED = false;
                                    // When no row matches, ISTMBUPLOADED stays false and the
                                    // thumbnail is uploaded.
                                    if (rst.next()) {
                                        ISTMBUPLOADED = rst.getBoolean("isTmbUploaded");
                                    }
                                    if (ISTMBUPLOADED == false) {
                                        fileupload = true;
                                        inserttablerec = true;
                                    } else {
                                        fileupload = false;
                                        inserttablerec = false;
                                    }
                                } else {
                                    fileupload = false;
                                    inserttablerec = false;
                                }
                            } else {
                                // Any existing row for this path and file name means the image was
                                // uploaded in an earlier run.
                                String sqlQuery = "select UploadDateTime from " + ClsDeclaration.SynchSQLTableName + Media_Synch_SQLTableName + " where Path = '" + strPath + "' and fileName = '" + strFileName + "'";
                                ResultSet rst = clsSql.executeQuery(sqlQuery);
                                String ACTUCALUPLOADED = "FALSE";
                                while (rst.next()) {
                                    ACTUCALUPLOADED = "TRUE";
                                }
                                // ACTUCALUPLOADED only ever holds one of the two literals assigned
                                // above, so this check separates "no row found" from "row found".
                                if (ACTUCALUPLOADED == "FALSE") {
                                    fileupload = true;
                                    inserttablerec = true;
                                } else {
                                    fileupload = false;
                                    inserttablerec = false;
                                }
                            }
                            String _DateTime = "", _Latitude = "", _Longitude = "", _Address = "", _Size = "";
                            if (fileupload) {
                                // remoteFilePath still carries the local extension;
                                // uploadSingleFile applies the rename before storing.
                                boolean isAdded = uploadSingleFile(ftpClient, filepath, remoteFilePath);
                                if (isAdded) {
                                    // Only successful stores are counted; skipped and failed files
                                    // are not.
                                    countRecFile = countRecFile + 1;
                                    Log.e("UPLOADED a file to: ", remoteFilePath);
                                    if (ClsDeclaration.isthumbnail) {
                                        if (ClsDeclaration.thumbnailupload) {
                                            String thumbnailfile = strFileName;
                                            thumbnailfile = thumbnailfile.replace(ClsDeclaration.thumbnailextension, ".jpg");
                                            // Sets the flag on the full image's row, keyed by path
                                            // and .jpg name, so the thumbnail is skipped next
                                            // time.
                                            String Query = "update " + ClsDeclaration.SynchSQLTableName + Media_Synch_SQLTableName + " set isTmbUploaded ='True' where path = '" + strPath + "' and fileName = '" + thumbnailfile + "'";
                                            clsSql.executeNonQuery(Query);
                                        }
                                    } else {
                                        String uploadDateTime = "";
                                        String uploadDate = "";
                                        // Reads capture metadata from the _TBL4 responses table,
                                        // whose column names derive from questionName; e.g. "Q12"
                                        // selects [Q12_DateTime], [Q12_Lat] and so on from the row
                                        // whose [Q12] holds this file name. Columns 4 to 8 are the
                                        // date-time, latitude, longitude, address and size.
                                        String sqlQuery = "Select respondent_id,[" + questionName + "],[" + questionName + "_Capture],[" +
                                                questionName + "_DateTime],[" + questionName + "_Lat],[" +
                                                questionName + "_Lng],[" + questionName + "_Addrs],[" +
                                                questionName + "_Size]" +
                                                " from " + ClsDeclaration.SynchSQLTableName + "_TBL4 " +
                                                "Where [" + questionName + "]='" + strFileName + "'" +
                                                " and respondent_id=" + respID;
                                        ResultSet rst = clsSql.executeQuery(sqlQuery);

                                        try {
                                            // If several rows match, the last one wins. If none
                                            // match, the fields stay "". String.valueOf turns a
                                            // null column into "null".
                                            while (rst.next()) {
                                                _DateTime = String.valueOf(rst.getString(4));
                                                _Latitude = String.valueOf(rst.getString(5));
                                                _Longitude = String.valueOf(rst.getString(6));
                                                _Address = String.valueOf(rst.getString(7));
                                                _Size = String.valueOf(rst.getString(8));
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        // Both strings come from the same instant, so the date
                                        // always agrees with the full timestamp.
                                        Date dt = Calendar.getInstance().getTime();
                                        uploadDateTime = clsFn.mFormatDate(dt, "dd-MMM-yyyy hh:mm:ssaa");
                                        uploadDate = clsFn.mFormatDate(dt, "dd-MMM-yyyy");
                                        String sqlNQuery = "";
                                        String[] sqlNValues;
                                        if (inserttablerec == false) {
                                            sqlNQuery = "update " + ClsDeclaration.SynchSQLTableName + Media_Synch_SQLTableName +
                                                    " set UploadDateTime = ?" +
                                                    " where path = ? and fileName = ?";
                                            sqlNValues = new String[] {uploadDateTime, strPath, strFileName};
                                        } else {
                                            // New rows start with Approval '0' and empty Feedback,
                                            // Reason and Remarks. The other fourteen values are
                                            // bound in the order of sqlNValues.
                                            sqlNQuery = "insert into " + ClsDeclaration.SynchSQLTableName + Media_Synch_SQLTableName +
                                                    " (RespId, CenterName, WeekNumber, UploadDevice, UploadDateTime, UploadDate, Tag, FileName, Path, Approval, Feedback, Reason, Remarks, ImageDateTime, ImageLat, ImageLong, ImageAdd, ImageSize)" +
                                                    " values (?, ?, ?, ?, ?, ?, ?, ?, ?, '0', '', '', '', ?, ?, ?, ?, ?)";
                                            sqlNValues = new String[] {respID, ClsDeclaration.gcentreName, ClsDeclaration.DATAWEEK, ClsDeclaration.gdeviceId,
                                                    uploadDateTime, uploadDate, questionName, strFileName, strPath, _DateTime, _Latitude, _Longitude, _Address, _Size};
                                        }
                                        PreparedStatement stSave = ClsSQLConnection.conn.prepareStatement(sqlNQuery);
                                        // JDBC parameters are numbered from 1, so element p binds
                                        // to placeholder p + 1.
                                        for (int p = 0; p < sqlNValues.length; p++) { stSave.setString(p + 1, sqlNValues[p]); }
                                        stSave.executeUpdate();
                                    }
                                } else {
                                    Log.e("COULD NOT upload the file: ", filepath);
                                }
                            }
                            //UPLOADING FILE ENDED
                        } catch (SQLException e) {
                            // An SQL error is logged and the loop moves to the next item; a file
                            // already stored on FTP stays there even if its tracking row was not
                            // written.
                            e.printStackTrace();
                        }
                    } else {
                        // A subdirectory: create its remote folder, grow the progress maximum,
                        // then recurse into it.
                        boolean created = ftpClient.makeDirectory(remoteFilePath);
                        final File[] listOfFiles = item.listFiles();
                        SplashNew2020.runOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                // The maximum grows by the entry count of each subfolder found;
                                // only when it is exactly 100 is it replaced rather than added to.
                                int intMax = ClsDeclaration.pgbDlgRecUpload.getMax();
                                if (intMax == 100) {
                                    ClsDeclaration.pgbDlgRecUpload.setMax(listOfFiles.length);
                                } else if (intMax != 100) {
                                    intMax = intMax + listOfFiles.length;
                                    ClsDeclaration.pgbDlgRecUpload.setMax(intMax);
                                }
                                int currentProgress = ClsDeclaration.pgbDlgRecUpload.getProgress();
                                // Progress is not advanced here; the runnable after each item adds
                                // one.
                                currentProgress = currentProgress + 0;
                                ClsDeclaration.pgbDlgRecUpload.setProgress(currentProgress);
                            }
                        });
                        if (created) {
                            Log.e("CREATED the directory: ", remoteFilePath);
                        } else {
                            Log.e("COULD NOT create the directory: ", remoteFilePath);
                        }
                        // e.g. parent "a" and item "b" give "a" + separator + "b"; at the top
                        // level the parent is just "b".
                        String parent = remoteParentDir + "" + File.separator + item.getName();
                        if (remoteParentDir.equals("")) {
                            parent = item.getName();
                        }
                        // Reassigning localParentDir does not affect later iterations, because
                        // subFiles was already listed.
                        localParentDir = item.getAbsolutePath();
                        uploadDirectory(ftpClient, remoteDirPath, localParentDir, parent);
                    }
                    // One progress tick per entry, including skipped files and subfolders.
                    SplashNew2020.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            int currentProgress = ClsDeclaration.pgbDlgRecUpload.getProgress();
                            currentProgress = currentProgress + 1;
                            ClsDeclaration.pgbDlgRecUpload.setProgress(currentProgress);
                        }
                    });
                }
                // Set once the listing is non-empty, regardless of how each file went.
                flagRet = true;
            }
        } else if (localDir.isFile()) {
            // Single-file case: the file keeps its own name under remoteDirPath, and no tracking
            // row is written.
            remoteFilePath = remoteDirPath + "/" + localDir.getName();
            uploadSingleFile(ftpClient, localDir.toString(), remoteFilePath);
            flagRet = true;
        }
        return flagRet;
    }

    private void createTable() {
        // A T-SQL statement run on every upload; the table is created only when sysobjects has no
        // object with that name. SrNo is an identity primary key, so rows are numbered
        // automatically.
        String sqlQry = "if not exists (select *" +
                " from dbo.sysobjects " +
                " where name = '" + ClsDeclaration.SynchSQLTableName + Media_Synch_SQLTableName + "')" +
                " create table dbo.[" + ClsDeclaration.SynchSQLTableName + Media_Synch_SQLTableName + "] " +
                "( [SrNo] int primary key identity, RespId nvarchar (50), CenterName nvarchar (50), WeekNumber nvarchar(50), UploadDevice nvarchar (100), UploadDateTime nvarchar (100), UploadDate nvarchar (100), Tag nvarchar (50) ,FileName nvarchar (500) ,Path nvarchar (500) , Approval bit, Feedback nvarchar (500), Reason nvarchar(500), Remarks nvarchar(500), ImageDateTime nvarchar(500), ImageLat nvarchar(500), ImageLong nvarchar(500), ImageAdd nvarchar(500), ImageSize nvarchar(500), PixApproval nvarchar(250), PixComment nvarchar(250), PixFavourite bit, PixHide bit, PixSeen bit, isFromIn2Pix bit, isAvailabletoIn2Pix bit, PixLastUpdateDateTime nvarchar(500), isTmbUploaded bit)";
        clsSql.executeNonQuery(sqlQry);
    }
    private void createAlertDialog(String strMsg) {
        // Built with the task's Context and shown from onPostExecute, which runs on the UI thread;
        // the single OK button only dismisses it.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                mContext, AlertDialog.THEME_HOLO_DARK);
        // set title
        alertDialogBuilder.setTitle("Upload Status");
        // set dialog message
        alertDialogBuilder.setMessage(strMsg).setPositiveButton("OK",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }
}
