/*
 * Reads the live-status XML file from the project directory, turns each child element of its root
 * into a SynchRecordDetails entry, and uploads those entries to a database table named after the
 * project in a background AsyncTask. showDataFiles parses and numbers the rows, marks the first
 * and last, then starts onRecordUpload. The task hands each row through onRecordSynch to
 * InsertData, which replaces the row for that respondent id and refreshes the device's last
 * location. mSynchRecordDetails, isInsertFailed and LiveStatusPath are shared across these steps,
 * and the XML file is deleted only after its last row inserts with no earlier insert failure in
 * this instance.
 */
package org.pridefen.red;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.ListView;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ClsLiveStatus {
    List<SynchFileDetails> mSynchFileDetails;
    List<SynchRecordDetails> mSynchRecordDetails;

    Context context;
    ListView lstFDetails; SyncDetailsAdapter synAdp;
    String LiveStatusPath = ClsDeclaration.projectDirectory + ClsDeclaration.projectName + "_LiveStatus.xml";
    int FileLoop = 0;
    int RecordLoop = 0;
    /**
     * Set by any failed insert and never cleared here, so one failure stops the status file from
     * being deleted for the rest of this instance's uploads.
     */
    boolean isInsertFailed = false;

    ClsSQLConnection clsSql = new ClsSQLConnection();
    Connection con;
    String Livestatustblname="Livestatus";
    ClsFunction clsFn=new ClsFunction();

/**
 * Does nothing when the status file is absent. Otherwise it builds the record list and starts the
 * upload even when parsing fails part way, in which case only the rows read before the error are
 * sent.
 */
public void showDataFiles() {  boolean FirstRecord=true;int i=0,len=0, CRow=0;
    File f = new File(LiveStatusPath);
    if (f.exists()) {
        // get an instance of builderfactory
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // get an instance of builder
        DocumentBuilder db;
        Element root; NodeList nodeList; Node node;
        Element element;
        String xUpdateTime = "";String FileName="";
        String RespCode; String Success; int SRow=0,UsRow=0;
        mSynchRecordDetails = new ArrayList<SynchRecordDetails>();
        // The name before the first dot is kept, and the file's last-modified time becomes the
        // XML_ModifyTime of every record.
        String FName = f.getName();  FileName = FName.substring(0, FName.indexOf("."));
        xUpdateTime = clsFn.mFormatDate(new Date(f.lastModified()), "dd-MMM-yyyy hh:mm:ss a");

        // strip the "<projectName>_" prefix
        FileName = FileName.substring((ClsDeclaration.projectName.length() + 1));
        try {
            db = factory.newDocumentBuilder();
            //parse the xml file
            Document document = db.parse(f);
            //get the reference of root node
            root = document.getDocumentElement();
            //get all children nodes of root
            nodeList = root.getChildNodes();
            len = nodeList.getLength();

            // Each child of the root is cast to Element and must carry the respondent id and
            // success tags; a child that fails either step throws, and the catch below ends the
            // loop keeping the rows already added.
            for (i = 0; i < len; i++) {
                node = root.getChildNodes().item(i);
                element = (Element) node;
                RespCode = element.getElementsByTagName(ClsDeclaration.fieldRespid).item(0).getTextContent();

                Success = (element.getElementsByTagName(ClsDeclaration.fieldSuccess).item(0).getTextContent());
                // Only a success value of exactly "1" counts as a success; any other text counts
                // as unsuccessful.
                if (Success.equals("1")) {SRow++;} else{UsRow++;}
                SynchRecordDetails SRD = new SynchRecordDetails();

                SRD.setRespId(RespCode); SRD.setRecLen(0);
                // One of the two counters grows on every row, so their sum is the row's 1-based
                // position: the third row gets 3.
                SRD.setRecNumber((SRow + UsRow));
                SRD.setXML_ModifyTime(xUpdateTime);
                SRD.setmCenter(ClsDeclaration.gcentreName);

                // Only the first row is flagged first; onRecordSynch resets the global counters
                // when it meets that flag.
                if (FirstRecord == true) {SRD.setFirstRecord(true);FirstRecord = false; } else {SRD.setFirstRecord(false);}
                SRD.setLastRecord(false);
                SRD.setFileName(FileName);
                SRD.setFilePath(f.getAbsolutePath());
                // The DOM element is kept so InsertData can read the remaining fields later on the
                // background thread.
                SRD.setnDataRow(element);
                mSynchRecordDetails.add(CRow, SRD);
                CRow++;
            }
            // CRow equals the list size here, so CRow - 1 is the final row; an empty root leaves
            // the list empty and nothing is flagged.
            if (mSynchRecordDetails.size() > 0) { mSynchRecordDetails.get(CRow - 1).setLastRecord(true);	}

        } catch (Exception e) { e.printStackTrace();}

                // The total is known only after the loop, so it is written back afterwards: with
                // two successes and one failure every entry gets RecLen 3 while RecNumber runs 1,
                // 2, 3.
                for (i = 0; i < CRow; i++) {mSynchRecordDetails.get(i).setRecLen(SRow + UsRow);}
        // The upload runs off the calling thread, so this method returns before any database work
        // is done.
        new onRecordUpload().execute("");
    }
}

    /**
     * Sets the last latitude, longitude, address and current time on the table row for this device
     * and the current global respondent id; errors are only printed.
     */
    private void updateInterviewerLocation(){
        Date interviewTime_end = Calendar.getInstance().getTime();
        String EndTime = clsFn.mFormatDate(interviewTime_end, "dd-MMM-yyyy hh:mm:ss a");
      // Parameter 1 feeds the existence check on device_id, 2 to 5 are the new values, and 6 and 7
      // select the row, which is why the device id is bound twice.
      String  updateQueryString="if exists (select * from  "+ClsDeclaration.projectName+"_"+Livestatustblname+" where device_id=?) Update "+ClsDeclaration.projectName+"_"+Livestatustblname+" set Last_Latitude=?,Last_Longitude=?,Last_address=?,Last_seen=? where device_id=? and Respondent_Id=?";

        try{
            con =  clsSql.getConnObject(ClsSQLConnection.serverName, ClsSQLConnection.dbName, ClsSQLConnection.Uname, ClsSQLConnection.Pwd);
            PreparedStatement stmt2= con.prepareStatement(updateQueryString);
            stmt2.setString(1, String.valueOf(ClsDeclaration.gdeviceId));
            stmt2.setString(2, String.valueOf(ClsDeclaration.lat));
            stmt2.setString(3, String.valueOf(ClsDeclaration.lng));
            stmt2.setString(4, String.valueOf(ClsDeclaration.Dev_lastlocation));
            stmt2.setString(5, EndTime);
            stmt2.setString(6, String.valueOf(ClsDeclaration.gdeviceId));
            stmt2.setString(7, String.valueOf(ClsDeclaration.respId));
            stmt2.executeUpdate();

        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Replaces the status row for one respondent: deletes any existing row with that id, inserts a
     * fresh row built from the element's child tags, then refreshes the device location.
     */
    public void InsertData(Element RowEle, String RespId, boolean LastR) {
        String Success_Text=""; String Successful="";
        // Every tag read here must exist in the element; a missing one makes item(0) null and
        // throws before any database call.
        String CentreName= RowEle.getElementsByTagName(ClsDeclaration.fieldCentreName).item(0).getTextContent().toString();
        String TL_Name= RowEle.getElementsByTagName(ClsDeclaration.fieldTL_Name).item(0).getTextContent().toString();
        String InterViewerName= RowEle.getElementsByTagName(ClsDeclaration.fieldInterviewerName).item(0).getTextContent().toString();
         Successful= RowEle.getElementsByTagName(ClsDeclaration.fieldSuccess).item(0).getTextContent().toString();
         Success_Text= RowEle.getElementsByTagName(ClsDeclaration.fieldSuccessText).item(0).getTextContent().toString();
        String Start_Time= RowEle.getElementsByTagName(ClsDeclaration.fieldStartTime).item(0).getTextContent().toString();
        String End_Time= RowEle.getElementsByTagName(ClsDeclaration.fieldEndTime).item(0).getTextContent().toString();
        String Respondentname= RowEle.getElementsByTagName("Respondent_name").item(0).getTextContent().toString();
        String SWVersion= RowEle.getElementsByTagName("SWVersion").item(0).getTextContent().toString();
        String DeviceSrno= RowEle.getElementsByTagName("Device_srno").item(0).getTextContent().toString();
        String Latitude= RowEle.getElementsByTagName("Latitude").item(0).getTextContent().toString();
        String Longitude= RowEle.getElementsByTagName("Longitude").item(0).getTextContent().toString();
        String Latitude_end= RowEle.getElementsByTagName("Latitude_end").item(0).getTextContent().toString();
        String Longitude_end= RowEle.getElementsByTagName("Longitude_end").item(0).getTextContent().toString();
        String Modified_Latitude= RowEle.getElementsByTagName("Modified_Latitude").item(0).getTextContent().toString();
        String Modified_Longitude= RowEle.getElementsByTagName("Modified_Longitude").item(0).getTextContent().toString();
        String Modified_Latitude_end= RowEle.getElementsByTagName("Modified_Latitude_end").item(0).getTextContent().toString();
        String Modified_Longitude_end= RowEle.getElementsByTagName("Modified_Longitude_end").item(0).getTextContent().toString();
        String Interview_Date= RowEle.getElementsByTagName("Interview_Date").item(0).getTextContent().toString();
         Date currentDate = Calendar.getInstance().getTime();
        String curTime = clsFn.mFormatDate(currentDate, "dd-MMM-yyyy hh:mm:ss a");

        String strQ = "";  String isLive="0";
        // Deleting first means re-sending a respondent replaces its row instead of adding a second
        // one.
        strQ = "if exists(select * from [" + ClsDeclaration.projectName + "_"+Livestatustblname+"] where " + ClsDeclaration.fieldRespid + "=?) delete from " + ClsDeclaration.projectName + "_"+Livestatustblname+" where "    + ClsDeclaration.fieldRespid + "=?";
        con =  clsSql.getConnObject(ClsSQLConnection.serverName, ClsSQLConnection.dbName, ClsSQLConnection.Uname, ClsSQLConnection.Pwd);
        try {
            PreparedStatement stDelete = con.prepareStatement(strQ);
            stDelete.setString(1, RespId);
            stDelete.setString(2, RespId);
            // A failed delete is only printed; the insert below still runs.
            stDelete.executeUpdate();
        } catch (Exception e) {           e.printStackTrace();        }
        if(ClsDeclaration.isLive.equals("1")) {isLive= "1";}else{ isLive= "0";}

        // The column list and the insertValues array must stay in the same order, since values
        // bind by position.
        strQ = " Insert into [" + ClsDeclaration.projectName + "_"+Livestatustblname+"] ( device_id,"+ClsDeclaration.fieldRespid+" , centername ,TL_Name,Interviewer_Name ,Interview_Date ,Start_Time,End_Time," + "Respondent_name,SWVersion,DeviceSrno,Latitude,Longitude,Latitude_end,Longitude_end,Modified_Latitude,Modified_Longitude,Modified_Latitude_end,Modified_Longitude_end,Upload_Date,Successful_Text,successful,IsLive ) values ( "
              + "?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
        String[] insertValues = { String.valueOf(ClsDeclaration.gdeviceId), RespId, CentreName, TL_Name, InterViewerName, Interview_Date, Start_Time, End_Time, Respondentname, SWVersion, DeviceSrno, Latitude, Longitude, Latitude_end, Longitude_end, Modified_Latitude, Modified_Longitude, Modified_Latitude_end, Modified_Longitude_end, curTime, Success_Text, Successful, isLive };

        try {
            PreparedStatement stInsert = con.prepareStatement(strQ);
            // JDBC parameter indexes start at 1, hence p + 1.
            for (int p = 0; p < insertValues.length; p++) { stInsert.setString(p + 1, insertValues[p]); }
            stInsert.executeUpdate();
            // Location is refreshed after every successful insert, and once more by the task after
            // the whole loop.
            updateInterviewerLocation();
            // the status file goes once its last record is in and no earlier one failed
            if (LastR & !isInsertFailed) {
            LiveStatusPath = ClsDeclaration.projectDirectory + ClsDeclaration.projectName + "_LiveStatus.xml";
            File DelFile = new File(LiveStatusPath);
            if (DelFile.exists()) {	DelFile.delete();}
            }

        } catch (Exception e) {
            // Because the flag is checked before deletion, a failure on any row keeps the file on
            // disk when the last row is reached.
            isInsertFailed = true;
            e.printStackTrace();
        }
    }

    /**
     * Reads the last-record flag for the row at recordIndex and passes it with the respondent id
     * from the element to InsertData.
     */
    private void onRecordSynch(Element RowEle,int recordIndex) {
        boolean LastRecord=false;

        LastRecord=mSynchRecordDetails.get(recordIndex).isLastRecord();
        // The global success and failure counters restart at zero when a file's first row is
        // processed.
        if (mSynchRecordDetails.get(recordIndex).isFirstRecord == true) 	{ClsDeclaration.SCount=0;ClsDeclaration.UCount=0; }
        String RespId = RowEle.getElementsByTagName(ClsDeclaration.fieldRespid).item(0).getTextContent().toString();
        InsertData(RowEle, RespId,LastRecord) ;
    }

    // uploads the parsed records in the background
    class onRecordUpload   extends AsyncTask<Object, Integer, Boolean> {
        /**
         * Runs on a worker thread, uploading rows in list order from RecordLoop to the end; it
         * returns true whatever the individual inserts did.
         */
        protected Boolean doInBackground(Object... message) {
            Element rowData;

            for (int i = RecordLoop; i < mSynchRecordDetails.size(); i++) {
                rowData = mSynchRecordDetails.get(i).getnDataRow();
                onRecordSynch(rowData,i);
            }
            updateInterviewerLocation();

            return true;
        }
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
        }
    }



}
