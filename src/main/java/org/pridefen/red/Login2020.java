/*
 * Runs the screen where an interviewer starts a new respondent record or reopens an earlier one.
 * Each time the activity resumes, onLoadofLogin rebuilds its paths and names from ClsDeclaration
 * globals. It then proposes the next respondent ID from the centre's respondent-reference XML,
 * counts that centre's IDs and lists the records for one date. Pressing next appends a reference
 * entry, creates or opens the day's data XML and adds a row built from the interview-details
 * asset. That row is filled from arrFieldsValues, and the document, row, file name and ID are
 * handed to the CAPIStructure application object before RespondentDetails opens. Swiping a listed
 * record's edit option performs the same hand-off on its stored row, but only for records whose
 * status is "0".
 */
package org.pridefen.red;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.Xml;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Stack;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlSerializer;

public class Login2020 extends Activity {

    ImageButton btnNext, btnExit;
    /**
     * Number of leading characters of the centre name used, uppercased, as the last part of the
     * data file name.
     */
    int centerLen = 3;

    TextView tvRespID;
    ProgressDialog proDialog;
    /**
     * dataFld is the folder under the project directory named after the centre; data XML files are
     * created there. mIMEINo and mDevMobNo are filled by getSimDetails and default to empty.
     */
    String dataFld, centercode, deviceId, mIMEINo = "", mDevMobNo = "";
    String centerName, dataTableName;
    /**
     * Serves two purposes. It is the minimum ID length accepted by checkValidation, and it is the
     * count of trailing ID characters shown as the serial number in the list. With 3, an ID ending
     * in "042" shows "042".
     */
    int lenRespSrNo = 3;
    String selectionMsg = "";
    /**
     * RespConst is the ID prefix set by getNEWRespId. currentRespId is the ID the next and edit
     * paths write into the data row and hand to the application object.
     */
    String currentRespId = "", RespConst;

    /**
     * Parsed by getTotalIds and read by ShowInterviewDetails, so getTotalIds must run before any
     * list load; it is reparsed on every resume.
     */
    Document gRespRefDoc;
    /**
     * Rows of [field name, value] built by AssignArray and passed to saveExistingData: 35 rows for
     * a new record, 11 for an edit.
     */
    String[][] arrFieldsValues;
    /**
     * DTXMLFile is the full path of the data XML in use; checkForDatabase sets it for a new record
     * and onEditOfRecord for an edit.
     */
    String DTXMLFile = "", fieldStRec = "StRec", fieldInterviewdate = "Interview_Date";

    String fieldLat = "Latitude", fieldLngitute = "Longitude";
    String fieldModifiedLat = "Modified_Latitude", fieldModifiedLngitute = "Modified_Longitude";

    GPSTracker gps;

    ClsFunction clsFn = new ClsFunction();

    /**
     * Holds the reference file as parsed while proposing a new ID; UpdateRespRef parses the file
     * again on its own instead of reusing this.
     */
    Document docRespRecord = null;
    /**
     * Data file name of the record being edited; it is passed to the edit log update after the row
     * is saved.
     */
    String EditedFile_Datatablename;

    LoginEditDetailsAdapter adp;
    /**
     * The same list object is given to the adapter; later code reaches it through
     * adp.marrListRecords.
     */
    ArrayList<Model_loginEdit> arrRecords;

    private LinearLayout header;
    private ProgressBar pgb;
    private TextView tvStatus, tvinfo;
    private RecyclerView lstRecords;
    private Button btnCurrentDate, btnNextDay, btnPreDay, btnAllDay;
    private RecyclerTouchListener touchListener;
    /**
     * Today's date in dd-MMM-yyyy form, shown on the current-day button.
     */
    private String mFormattedTodayDate = "";

    /**
     * Dates the list can page through, as returned by clsFn.getDatesBetweenInterview. mDateCursor
     * is the index of the date on screen and TodayDateCursor is the index of today.
     */
    private ArrayList<Date> arrDateBWInterviews = new ArrayList<>();
    private int mDateCursor = 0;
    int TodayDateCursor = 0;

    /**
     * Only sets the layout. All other setup happens in onLoadofLogin, called from onResume, which
     * the framework runs after onCreate and again each time the activity returns to the
     * foreground.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_newlogin2020);


    }

    /**
     * Rebuilds the whole screen state on each resume. The order matters: getRespondentId creates
     * the reference file if it is missing, getTotalIds then parses it into gRespRefDoc, and
     * ShowInterviewDetails reads that document. Loading the list before getTotalIds would read a
     * null or stale document.
     */
    private void onLoadofLogin() {

        // One reference file per centre: project directory plus
        // projectName_centreCode_RespRef.xml.
        ClsDeclaration.RespRefPath = ClsDeclaration.projectDirectory + ClsDeclaration.projectName + "_" +
                ClsDeclaration.gcentreCode + "_RespRef.xml";

        // Fresh question map and sequence stack, so nothing from a previous interview carries into
        // the next one.
        ClsDeclaration.hsVOQuestion = new HashMap<>();
        ClsDeclaration.sequenceStack = new Stack<>();

        ClsFunction.ResetGlobalVariables();
        proDialog = new ProgressDialog(this);
        centercode = ClsDeclaration.gcentreCode;
        deviceId = ClsDeclaration.gdeviceId;
        centerName = ClsDeclaration.gcentreName;

        dataFld = ClsDeclaration.projectDirectory + "/Data/"
                + ClsDeclaration.gcentreName;

        Date todaysDate = Calendar.getInstance().getTime();
        String formatedTodaysDate = clsFn.mFormatDate(todaysDate, "yyyyMMdd");

        String centerNamePrefix;
        // A short name is used whole while a longer one is cut: "Ab" gives "AB" and "Delta" gives
        // "DEL".
        if ((centerName.trim()).length() < centerLen)
            centerNamePrefix = centerName.toUpperCase();
        else
            centerNamePrefix = centerName.substring(0, centerLen).toUpperCase();

        // Gives a name such as projectName_yyyyMMdd_deviceId_DEL.xml, so each day, device and
        // centre-name prefix gets its own data file.
        dataTableName = ClsDeclaration.projectName + "_" + formatedTodaysDate + "_"
                + deviceId + "_" + centerNamePrefix + ".xml";


        clsFn = new ClsFunction();
        // Global day key in yyyyMMdd form. UpdateRespRef files new entries under the
        // "ReferenceTbl_" node for this day, and onEditOfRecord replaces it with the stored
        // record's date.
        ClsDeclaration.mCurrentDateBeingInterviewed =
                clsFn.mFormatDate(todaysDate, "yyyyMMdd");

        mFormattedTodayDate = clsFn.mFormatDate(todaysDate, "dd-MMM-yyyy");

        header = findViewById(R.id.header);
        tvStatus = findViewById(R.id.tvStatus);
        tvinfo = findViewById(R.id.tvinfo);

        pgb = findViewById(R.id.pgb);
        lstRecords = findViewById(R.id.lstRecords);
        btnCurrentDate = findViewById(R.id.btnCurrentDay);
        btnNextDay = findViewById(R.id.btnNextDay);
        btnPreDay = findViewById(R.id.btnPrevDay);
        btnAllDay = findViewById(R.id.btnAllDay);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        lstRecords.setLayoutManager(mLayoutManager);

        // Plain row clicks do nothing. Only the swipe-revealed btnEdit reacts, passing the adapter
        // position to onEditOfRecord.
        touchListener = new RecyclerTouchListener(this, lstRecords);
        touchListener
                .setClickable(new RecyclerTouchListener.OnRowClickListener() {
                    @Override
                    public void onRowClicked(int position) {

                    }

                    @Override
                    public void onIndependentViewClicked(
                            int independentViewID, int position) {

                    }
                }).setSwipeOptionViews(R.id.btnEdit)
                .setSwipeable(R.id.card_view, R.id.btnEdit, new RecyclerTouchListener.OnSwipeOptionsClickListener() {
                    @Override
                    public void onSwipeOptionClicked(int viewID, int position) {

                        if (viewID == R.id.btnEdit) {
                            onEditOfRecord(position);
                        }
                    }
                });

        try {

            btnNext = findViewById(R.id.btnNext1);
            btnNext.setEnabled(true);
            // The click handler is attached only when swipeOn is false; otherwise this code gives
            // the button no handler.
            if (!ClsDeclaration.swipeOn)
                btnNext.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The dialog is shown and made non-cancellable first. onNextClick is
                        // posted 100 ms later on a Handler bound to the main thread, so the dialog
                        // can be drawn before the file work runs on that same thread.
                        proDialog.show();
                        proDialog.setCancelable(false);
                        proDialog.setContentView(R.layout.intrwdetails_progress_dialog_view);
                        Handler h = new Handler();
                        h.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                onNextClick();
                            }
                        }, 100);


                    }
                });

            btnExit = findViewById(R.id.btnExitN);
            if (!ClsDeclaration.swipeOn)
                btnExit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onExitClick();
                    }
                });

            new FormActivity().sendCaptureScreenshot(this, false, "Login");


            tvRespID = findViewById(R.id.tvRespID);

        } catch (Exception e) {

            e.printStackTrace();
        }

        // Also creates the reference file on first use, which getTotalIds and ShowInterviewDetails
        // below depend on.
        getRespondentId();

        // Today is converted back from the yyyyMMdd string before the date range and today's index
        // in it are computed. The list then starts on today.
        Date todaysDateInProperFormat = clsFn.stringToDate(ClsDeclaration.mCurrentDateBeingInterviewed
                , "yyyyMMdd");
        arrDateBWInterviews = clsFn.getDatesBetweenInterview(todaysDateInProperFormat);
        TodayDateCursor = clsFn.getTodayDateCursor(todaysDateInProperFormat, arrDateBWInterviews);

        mDateCursor = TodayDateCursor;

        setDayView();

        getTotalIds();

        // A fresh adapter over an empty list is made on every resume; ShowInterviewDetails fills
        // it through adp.marrListRecords.
        arrRecords = new ArrayList<>();
        adp = new LoginEditDetailsAdapter(this, arrRecords);
        lstRecords.setAdapter(adp);
        ShowInterviewDetails(arrDateBWInterviews.get(mDateCursor), true);

    }

    /**
     * Clearing isInEditMode makes AssignArray build the full new-record row. checkValidation
     * returns true for an invalid ID; in that case only the dialog is dismissed and nothing is
     * written.
     */
    private void onNextClick() {

        ClsDeclaration.isInEditMode = false;

        currentRespId = tvRespID.getText().toString();

        if (!checkValidation()) {

            // The order is required. The reference entry is written first. checkForDatabase then
            // creates or opens the data file, and through createXMLFromInteviewDetails stores the
            // new row and document in the application object. Only after that do getDataRow and
            // getDataset return this record's row, which saveExistingData fills from
            // arrFieldsValues.
            UpdateRespRef(ClsDeclaration.RespRefPath);

            checkForDatabase();
            AssignArray();

            Element currentDataRow = ((CAPIStructure) getApplication()).getDataRow();
            Document currentDocument = ((CAPIStructure) getApplication()).getDataset();

            clsFn.saveExistingData(arrFieldsValues, currentDataRow);

            clsFn.writeDataToXML(currentDocument, DTXMLFile);
            ((CAPIStructure) getApplication()).setXMLFileName(DTXMLFile);
            ((CAPIStructure) getApplication()).setRespID(currentRespId);

            // finish only schedules this screen's end. The edit log flag, the location entry and
            // the start of RespondentDetails below still run.
            finish();

            // Flags the day's data file with "Y" through updateDataFileEditLogDetails.
            clsFn.updateDataFileEditLogDetails(new String[]{dataTableName}, "Y");

            writeLatLngXml();

            // Disables next so a second tap cannot append another reference entry and row while
            // the next screen opens.
            btnNext.setEnabled(false);

            Intent i = new Intent(this, RespondentDetails.class);
            startActivity(i);


        } else {
            proDialog.dismiss();
        }

    }

    private void onExitClick() {

        // Yes closes this activity; No only dismisses the prompt.
        AlertDialog.Builder custMapDel = new AlertDialog.Builder(this);
        custMapDel.setTitle(ClsDeclaration.projectName);
        custMapDel.setMessage("Are you sure you want to exit?");
        custMapDel.setIcon(R.drawable.question);
        custMapDel.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Login2020.this.finish();
            }
        });
        custMapDel.setNegativeButton("No", null);
        custMapDel.show();
    }

    /**
     * Shows the proposed ID in tvRespID. onNextClick later reads it back from that view, so the
     * text there is what gets saved.
     */
    private String getRespondentId() {
        String respondentID = generateNewRespondentId(ClsDeclaration.RespRefPath);
        tvRespID.setText(respondentID);
        return respondentID;
    }

    /**
     * If the reference file does not exist, an empty NewDataSet root is written first so that
     * parsing succeeds on first use. Any exception prints its stack trace and leaves the result
     * null.
     */
    private String generateNewRespondentId(String Path) {
        String RespIdGenrated = null;

        try {
            File file = new File(Path);
            int lenRespId = ClsDeclaration.lenRespId;
            XmlSerializer xmlSerailizer = Xml.newSerializer();

            if (!file.exists()) {

                FileOutputStream fos = new FileOutputStream(Path);
                xmlSerailizer.setOutput(fos, "UTF-8");
                xmlSerailizer.startDocument(null, true);
                xmlSerailizer
                        .setFeature(
                                "http://xmlpull.org/v1/doc/features.html#indent-output",
                                true);
                xmlSerailizer.startTag(null, "NewDataSet");
                xmlSerailizer.endTag(null, "NewDataSet");
                xmlSerailizer.endDocument();
                xmlSerailizer.flush();
                fos.close();
            }


            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            docRespRecord = db.parse(new File(Path));
            RespIdGenrated = getNEWRespId(docRespRecord, lenRespId, centercode,
                    deviceId);
            currentRespId = RespIdGenrated;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return RespIdGenrated;

    }

    /**
     * Builds the ID as DATAWEEK + deviceId + centercode followed by a zero-padded serial, sized so
     * the total is lenRespId characters. For example, a 9-character prefix with lenRespId 12 gives
     * the format "%03d", and with no earlier entries the result is the prefix plus "001".
     * getElementsByTagName searches the whole document, so entries under every date node count.
     */
    private String getNEWRespId(Document docRespRecord, int lenRespId,
                                String centercode, String deviceId) {
        String RespMansoonIdGenerated = null;
        try {

            RespMansoonIdGenerated = ClsDeclaration.DATAWEEK + deviceId + centercode;
            NodeList NodeRespRef = docRespRecord
                    .getElementsByTagName("ReferenceTbl" + RespMansoonIdGenerated);
            RespConst = RespMansoonIdGenerated;

            int lenSrNoMinus = lenRespId - RespConst.length();
            String formatedStringParse = "%0" + String.valueOf(lenSrNoMinus)
                    + "d";

            if (NodeRespRef.getLength() == 0) {

                String RespSno = String.format(formatedStringParse, 1);
                RespMansoonIdGenerated = RespMansoonIdGenerated + RespSno;

            } else {

                // Takes the last matching entry in document order. Its first child holds the
                // respondent ID, which UpdateRespRef writes first.
                int childNodeLength = NodeRespRef.getLength() - 1;
                Node node = NodeRespRef.item(childNodeLength);
                NodeList nlChild = node.getChildNodes();
                String LatResp = nlChild.item(0).getTextContent();

                // get the serial number from the last respondent id captured
                int RespSnoParse = Integer.parseInt(LatResp
                        .substring(RespConst.length(), lenRespId));
                // Trace: a last ID ending "007" gives substring 7, then 8, then formats as "008".
                // At 999 the next value formats as "1000", one character longer than lenRespId.
                RespSnoParse = RespSnoParse + 1;

                String RespSno = String.format(formatedStringParse, RespSnoParse);

                RespMansoonIdGenerated = RespConst + RespSno;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return RespMansoonIdGenerated;

    }

    /**
     * Appends one entry for the ID now in tvRespID under the date node "ReferenceTbl_" plus the
     * current interview day, creating that node when it is the day's first entry. Returns that ID,
     * or null if the failure happened before the text was read.
     */
    private String UpdateRespRef(String RespRefpath) {
        String RespIdUpdated = null;
        try {

            DocumentBuilderFactory DocRespRef = DocumentBuilderFactory
                    .newInstance();
            DocumentBuilder DBRespRef = DocRespRef.newDocumentBuilder();
            Document docRespRef = DBRespRef.parse(new File(RespRefpath));

            String newRespId = tvRespID.getText().toString();
            RespIdUpdated = newRespId;
            Element RespId_NEW = null;

            Element respRefRoot = docRespRef.getDocumentElement();
            NodeList NodeRespRef = docRespRef.getElementsByTagName("ReferenceTbl_" + ClsDeclaration.mCurrentDateBeingInterviewed);
            Node currentDateBeingInterviewedNode = NodeRespRef.item(0);
            boolean isNewNodeCreated = false;
            if (currentDateBeingInterviewedNode == null) {
                isNewNodeCreated = true;
                currentDateBeingInterviewedNode = docRespRef.createElement("ReferenceTbl_" + ClsDeclaration.mCurrentDateBeingInterviewed);
            }
            // The entry element name matches the tag getNEWRespId searches, so the next proposed
            // ID counts this one. The name is also kept in ClsDeclaration.RespRefID_NodeName.
            ClsDeclaration.RespRefID_NodeName = "ReferenceTbl" + ClsDeclaration.DATAWEEK + deviceId + centercode;
            RespId_NEW = docRespRef.createElement(ClsDeclaration.RespRefID_NodeName);

            // Must stay the first child, because getNEWRespId reads item(0) of the entry's
            // children to recover the last serial number.
            Element respId = docRespRef.createElement(ClsDeclaration.fieldRespid);
            respId.setAttribute("id", newRespId);
            respId.setTextContent(newRespId);
            RespId_NEW.appendChild(respId);

            Element centerCode = docRespRef.createElement(ClsDeclaration.fieldCenterCode);
            centerCode.setTextContent(centercode);
            RespId_NEW.appendChild(centerCode);

            Element devId = docRespRef.createElement(ClsDeclaration.fieldDeviceId);
            devId.setTextContent(deviceId);
            RespId_NEW.appendChild(devId);

            Element RespName = docRespRef.createElement(ClsDeclaration.fieldRespName);
            RespName.setTextContent("");
            RespId_NEW.appendChild(RespName);

            Element InterviewedOn = docRespRef.createElement("InterviewedOn");
            InterviewedOn.setTextContent("");
            RespId_NEW.appendChild(InterviewedOn);

            Element IntervieweStatus = docRespRef.createElement("IntervieweStatus");
            // New entries start with status "0" and sync status "0". AllowEdit only permits
            // editing status "0", and getTotalIds counts status "1" as completed.
            IntervieweStatus.setTextContent("0");
            RespId_NEW.appendChild(IntervieweStatus);

            Element SyncStatus = docRespRef.createElement("SyncStatus");
            SyncStatus.setTextContent("0");
            RespId_NEW.appendChild(SyncStatus);

            Element LastAccessedQname = docRespRef.createElement("LastAccessedQname");
            // Marks this entry as last accessed at the login screen.
            LastAccessedQname.setTextContent("Login");
            RespId_NEW.appendChild(LastAccessedQname);

            Element DataFileName = docRespRef.createElement("DataFileName");
            // Links the entry to its data file; onEditOfRecord uses it to find the file again.
            DataFileName.setTextContent(dataTableName);
            RespId_NEW.appendChild(DataFileName);

            Element DateNodeName = docRespRef.createElement("DateNodeName");
            DateNodeName.setTextContent(ClsDeclaration.mCurrentDateBeingInterviewed);
            RespId_NEW.appendChild(DateNodeName);


            currentDateBeingInterviewedNode.appendChild(RespId_NEW);
            // The date node is attached to the root only when it was created here; an existing one
            // is already in the tree.
            if (isNewNodeCreated) {
                respRefRoot.appendChild(currentDateBeingInterviewedNode);
            }

            // writing the xml
            DOMSource source = new DOMSource(docRespRef);
            TransformerFactory transformerFactory = TransformerFactory
                    .newInstance();
            Transformer transformer = transformerFactory.newTransformer();
            StreamResult streamResult = new StreamResult(new File(RespRefpath));

            transformer.transform(source, streamResult);

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return RespIdUpdated;

    }

    /**
     * Fills arrFieldsValues for saveExistingData. misGPSEnabled is reset to false before
     * getLatLong refreshes the global latitude and longitude. The profile ini is read only if it
     * exists; otherwise the four team-lead and interviewer values are blank.
     */
    private void AssignArray() {
        ClsDeclaration.misGPSEnabled = false;

        getLatLong();

        ClsDeclaration clsDec = new ClsDeclaration();
        String TLName, TLCode, InrwName, InrwCode;
        File checkProfile = new File(clsDec.profileIni);
        if (checkProfile.exists()) {
            TLName = clsFn.ReadFromIni("TLname", clsDec.profileIni);
            TLCode = clsFn.ReadFromIni("TLcode", clsDec.profileIni);
            InrwName = clsFn.ReadFromIni("INname", clsDec.profileIni);
            InrwCode = clsFn.ReadFromIni("INcode", clsDec.profileIni);
        } else {
            TLName = "";
            TLCode = "";
            InrwName = "";
            InrwCode = "";
        }


        if (!ClsDeclaration.isInEditMode) {


            // Size and indexes must agree: adding a new-record field means raising 35 and using
            // the next index.
            arrFieldsValues = new String[35][2];

            // Start Record
            arrFieldsValues[0][0] = fieldStRec;
            arrFieldsValues[0][1] = "1";

            // Respondent Id
            arrFieldsValues[1][0] = ClsDeclaration.fieldRespid;
            arrFieldsValues[1][1] = currentRespId;

            arrFieldsValues[2][0] = ClsDeclaration.fieldTL_Name;
            arrFieldsValues[2][1] = TLName;
            arrFieldsValues[3][0] = ClsDeclaration.fieldTl_Code;
            arrFieldsValues[3][1] = TLCode;

            arrFieldsValues[4][0] = ClsDeclaration.fieldInterviewerName;
            arrFieldsValues[4][1] = InrwName;
            arrFieldsValues[5][0] = ClsDeclaration.fieldInterviewer_Code;
            arrFieldsValues[5][1] = InrwCode;


            // CenterCode
            arrFieldsValues[6][0] = ClsDeclaration.fieldCenterCode;
            arrFieldsValues[6][1] = centercode;

            // CenterName
            arrFieldsValues[7][0] = ClsDeclaration.fieldCentreName;
            arrFieldsValues[7][1] = centerName;

            // Device Id
            arrFieldsValues[8][0] = ClsDeclaration.fieldDeviceId;
            arrFieldsValues[8][1] = deviceId;

            Date todaysDate = Calendar.getInstance().getTime();

            // Input Date
            arrFieldsValues[9][0] = fieldInterviewdate;
            arrFieldsValues[9][1] = clsFn.mFormatDate(todaysDate, "dd-MMM-yyyy");

            //ProjectName
            arrFieldsValues[10][0] = ClsDeclaration.fieldProjName;
            arrFieldsValues[10][1] = ClsDeclaration.projectName;

            // Success Code
            arrFieldsValues[11][0] = ClsDeclaration.fieldSuccess;
            arrFieldsValues[11][1] = "0";

            //Success text
            arrFieldsValues[12][0] = ClsDeclaration.fieldSuccessText;
            // A new record starts as unsuccessful, with code "0" and the unsuccessful text, until
            // later screens change it.
            arrFieldsValues[12][1] = ClsDeclaration.strUnsuccesstxt;

            // End Record
            arrFieldsValues[13][0] = ClsDeclaration.fieldEndRec;
            arrFieldsValues[13][1] = "1";

            String lastStartTime = clsFn.mFormatDate(todaysDate, ClsDeclaration.timeformat);
            arrFieldsValues[14][0] = ClsDeclaration.fieldStartTime;
            arrFieldsValues[14][1] = lastStartTime;

            arrFieldsValues[15][0] = fieldLat;
            arrFieldsValues[15][1] = ClsDeclaration.lat + "";

            arrFieldsValues[16][0] = fieldLngitute;
            arrFieldsValues[16][1] = ClsDeclaration.lng + "";

            arrFieldsValues[17][0] = "CompName";
            arrFieldsValues[17][1] = Build.DEVICE;

            arrFieldsValues[18][0] = ClsDeclaration.fieldUniqRespId;
            // Unique ID made of the device ID, a timestamp from GenerateUniqueNumber and the
            // respondent ID.
            arrFieldsValues[18][1] = ClsDeclaration.gdeviceId + GenerateUniqueNumber()
                    + currentRespId;

            arrFieldsValues[19][0] = "SWVersion";
            arrFieldsValues[19][1] = ClsDeclaration.swVersion;

            arrFieldsValues[20][0] = "startTime1";
            // HHmm on a 24-hour clock from the deprecated Date getters: 14:07 gives "1407".
            String Starttimehr = String.format("%02d", todaysDate.getHours());
            String Starttimemin = String.format("%02d", todaysDate.getMinutes());
            arrFieldsValues[20][1] = Starttimehr + Starttimemin;

            arrFieldsValues[21][0] = "InterviewMY";
            // Day then month: 5 March gives "0503". getMonth is zero-based, so 1 is added.
            String interviewdate = String.format("%02d", todaysDate.getDate());
            String interviewmnth = String.format("%02d", (todaysDate.getMonth() + 1));
            arrFieldsValues[21][1] = interviewdate + interviewmnth;

            arrFieldsValues[22][0] = "isGPSEnabled";
            // Copies misGPSEnabled as it stands after getLatLong, having been set false at the top
            // of this method.
            if (ClsDeclaration.misGPSEnabled) {
                arrFieldsValues[22][1] = "1";
            } else {
                arrFieldsValues[22][1] = "0";
            }

            arrFieldsValues[23][0] = "isSIMPresent";
            // getSimDetails also fills mIMEINo and mDevMobNo, so it must run before rows 24 and 25
            // read them.
            if (getSimDetails()) {
                arrFieldsValues[23][1] = "1";
            } else {
                arrFieldsValues[23][1] = "0";
            }

            arrFieldsValues[24][0] = "IMEINo";
            arrFieldsValues[24][1] = mIMEINo;

            arrFieldsValues[25][0] = "DevMobNo";
            arrFieldsValues[25][1] = mDevMobNo;

            arrFieldsValues[26][0] = "isGPSCaptured";
            arrFieldsValues[26][1] = "0";
            // Set to "1" only when both coordinates are nonzero. The non-short-circuit & evaluates
            // both sides, which is harmless here because both are plain comparisons.
            if (ClsDeclaration.lat != 0.00 & ClsDeclaration.lng != 0.00) {
                arrFieldsValues[26][1] = "1";
            }

            arrFieldsValues[27][0] = "FestThemeRate";
            arrFieldsValues[27][1] = ClsDeclaration.FestRating;

            arrFieldsValues[28][0] = ClsDeclaration.fieldStartDate;
            arrFieldsValues[28][1] = clsFn.mFormatDate(todaysDate, ClsDeclaration.dateformat);

            String lastStartTime1 = clsFn.mFormatDate(todaysDate, ClsDeclaration.time1format);
            arrFieldsValues[29][0] = ClsDeclaration.fieldStartTime1;
            arrFieldsValues[29][1] = lastStartTime1;

            arrFieldsValues[30][0] = "TransVersion";
            // intrwDetailsVersion was set by createXMLFromInteviewDetails during checkForDatabase,
            // which onNextClick calls before this method.
            arrFieldsValues[30][1] = ClsDeclaration.TransVersion;

            arrFieldsValues[31][0] = "InrwDetailsVer";
            arrFieldsValues[31][1] = ClsDeclaration.intrwDetailsVersion;

            // The three crop slots are always written with these fixed values for a new record.
            arrFieldsValues[32][0] = "CROP1";
            arrFieldsValues[32][1] = "Rice";
            arrFieldsValues[33][0] = "CROP2";
            arrFieldsValues[33][1] = "Cotton";
            arrFieldsValues[34][0] = "CROP3";
            arrFieldsValues[34][1] = "Chilli";

        } else {

            // Edit branch: 11 rows. Fresh location and start time go into the Modified_ fields, so
            // the original start fields, ID and Latitude/Longitude values are not in this array.
            arrFieldsValues = new String[11][2];

            Date todaysDate = Calendar.getInstance().getTime();

            String lastStartTime = clsFn.mFormatDate(todaysDate, ClsDeclaration.timeformat);
            arrFieldsValues[0][0] = ClsDeclaration.fieldModifiedStarttime;
            arrFieldsValues[0][1] = lastStartTime;

            arrFieldsValues[1][0] = ClsDeclaration.fieldTL_Name;
            arrFieldsValues[1][1] = TLName;
            arrFieldsValues[2][0] = ClsDeclaration.fieldTl_Code;
            arrFieldsValues[2][1] = TLCode;

            arrFieldsValues[3][0] = ClsDeclaration.fieldInterviewerName;
            arrFieldsValues[3][1] = InrwName;
            arrFieldsValues[4][0] = ClsDeclaration.fieldInterviewer_Code;
            arrFieldsValues[4][1] = InrwCode;


            arrFieldsValues[5][0] = fieldModifiedLat;
            arrFieldsValues[5][1] = ClsDeclaration.lat + "";

            arrFieldsValues[6][0] = fieldModifiedLngitute;
            arrFieldsValues[6][1] = ClsDeclaration.lng + "";

            arrFieldsValues[7][0] = "ModifiedStartTime1";
            arrFieldsValues[7][1] = String.format("%02d", todaysDate.getHours()) + String.format("%02d", todaysDate.getMinutes());

            arrFieldsValues[8][0] = "isGPSCaptured_Modified";
            arrFieldsValues[8][1] = "0";
            if (ClsDeclaration.lat != 0.00 & ClsDeclaration.lng != 0.00) {
                arrFieldsValues[8][1] = "1";
            }

            arrFieldsValues[9][0] = "TransVersion";
            arrFieldsValues[9][1] = ClsDeclaration.TransVersion;

            arrFieldsValues[10][0] = "InrwDetailsVer";
            // In the edit path, UpdateXMLFromInteviewDetails runs just before this method and
            // leaves intrwDetailsVersion equal to the asset's version or the row's stored one.
            arrFieldsValues[10][1] = ClsDeclaration.intrwDetailsVersion;


        }


    }

    /**
     * Timestamp in yyyyMMddhhmmss form. hh is the hour on a 12-hour clock (01–12), and Locale.UK
     * keeps the digits Latin.
     */
    private String GenerateUniqueNumber() {

        String strUniqNo = "";

        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddhhmmss",
                Locale.UK);
        Calendar cal = Calendar.getInstance();
        Date date = cal.getTime();
        strUniqNo = formatter.format(date);

        return strUniqNo;
    }

    /**
     * Returns true when the ID is invalid: empty after trimming, or shorter than lenRespSrNo. It
     * also sets the error on tvRespID and the text in selectionMsg.
     */
    private boolean checkValidation() {

        tvRespID.setError(null);
        if (tvRespID.getText().toString().trim().equals("")) {
            selectionMsg = "Please Enter Respondent Id";
            tvRespID.requestFocus();
            tvRespID.setError(selectionMsg);
            return true;
        } else if (tvRespID.getText().toString().trim().length() < lenRespSrNo) {
            selectionMsg = "Please Enter " + lenRespSrNo + " digit Respondent Id";
            tvRespID.requestFocus();
            tvRespID.setError(selectionMsg);
            return true;
        }

        return false;
    }

    /**
     * Creates the centre data folder if needed and points DTXMLFile at the day's file, then adds
     * the new record row to it.
     */
    private void checkForDatabase() {
        File exportDir = new File(dataFld);
        String fileName = dataTableName;

        if (!exportDir.exists()) {
            exportDir.mkdirs();
        }
        DTXMLFile = dataFld + "/" + fileName;
        String strRespIdtxt = tvRespID.getText().toString();

        writeNewXML(ClsDeclaration.interviewDetails, DTXMLFile, strRespIdtxt);
    }

    /**
     * Writes an empty NewDataSet file if none exists yet, parses it, appends the new row and
     * stores the parsed document as the application's data set. Failures are only printed.
     */
    private void writeNewXML(String StrFileName, String PathExtraddedForFile,
                             String strRespIdtxt) {

        try {
            File file = new File(PathExtraddedForFile);

            if (!file.exists()) {

                file.createNewFile();

                FileOutputStream fos = new FileOutputStream(file);
                XmlSerializer xmlSerailizer = Xml.newSerializer();
                xmlSerailizer.setOutput(fos, "UTF-8");
                xmlSerailizer.startDocument(null, true);
                xmlSerailizer
                        .setFeature(
                                "http://xmlpull.org/v1/doc/features.html#indent-output",
                                true);

                xmlSerailizer.startTag(null, "NewDataSet");
                xmlSerailizer.endTag(null, "NewDataSet");
                xmlSerailizer.endDocument();
                xmlSerailizer.flush();
                fos.close();

            }
            // parsing the file
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();

            DocumentBuilder db = dbf.newDocumentBuilder();
            Document doc = db.parse(new File(PathExtraddedForFile));

            createXMLFromInteviewDetails(doc, PathExtraddedForFile);

            ((CAPIStructure) getApplication()).setDataSet(doc);
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Builds one empty row from the interview-details asset, a tab-separated text file. The row
     * element is named after the project and carries the id projectName_respId, which
     * onEditOfRecord later uses to find it. The row is stored in the application object and the
     * whole file is rewritten.
     */
    private void createXMLFromInteviewDetails(Document doc,
                                              String pathExtraddedForFile) {
        String qtext = "";
        try {

            InputStream is = getAssets().open(ClsDeclaration.interviewDetails);
            InputStreamReader isr = new InputStreamReader(is);
            BufferedReader reader = new BufferedReader(isr);
            String line;

            Element docEle = doc.getDocumentElement();
            Element interviewDetailstable = doc
                    .createElement(ClsDeclaration.projectName);
            interviewDetailstable.setAttribute("id", ClsDeclaration.projectName + "_"
                    + currentRespId);
            int linePos = 0;
            line = reader.readLine();

            String version = "";

            while (line != null) {
                if (linePos == 1) {
                    version = line.split("\t")[1];
                    ClsDeclaration.intrwDetailsVersion = version;
                } else if (linePos > 1) {


                    String[] values = line.split("\t");

                    Element MapTable_Child = doc.createElement(values[1]);

                    qtext = values[1];
                    interviewDetailstable.appendChild(MapTable_Child);

                }
                line = reader.readLine();
                linePos++;
            }

            // Appended after all children are built. Each call adds a new row even if a row with
            // the same id is already in the file.
            docEle.appendChild(interviewDetailstable);

            ((CAPIStructure) getApplication()).setDataRow(interviewDetailstable);
            // writing the xml
            DOMSource source = new DOMSource(doc);
            TransformerFactory transformerFactory = TransformerFactory
                    .newInstance();
            Transformer transformer = transformerFactory.newTransformer();
            StreamResult streamResult = new StreamResult(new File(
                    pathExtraddedForFile));
            transformer.transform(source, streamResult);

        } catch (Exception ex) {
            Log.e("taggg", qtext);
            ex.printStackTrace();
        }
    }

    /**
     * Shows a critical-icon alert with selectionMsg right away and returns null to the framework.
     */
    @SuppressWarnings("deprecation")
    @Override
    protected Dialog onCreateDialog(int id) {
        AlertDialog.Builder mapFile = new AlertDialog.Builder(this);
        mapFile.setMessage(selectionMsg);
        mapFile.setTitle(ClsDeclaration.projectName);
        mapFile.setIcon(R.drawable.critical);
        mapFile.setPositiveButton(R.string.strOk, null);
        mapFile.show();

        return null;

    }

    /**
     * Editing is allowed only when the interview status is exactly "0"; any other value, including
     * "1", blocks it.
     */
    private boolean AllowEdit(String IntStatus) {

        boolean allow_Edit = false;

        if (IntStatus.equals("0")) {

            allow_Edit = true;

        } else {
            allow_Edit = false;
        }

        return allow_Edit;
    }

    @SuppressWarnings("deprecation")
    private void showAllowEditdialog(String Message) {
        // Information alert whose OK button only closes it.
        AlertDialog.Builder allow_Edit = new AlertDialog.Builder(this);
        allow_Edit.setMessage(Message);
        allow_Edit.setIcon(R.drawable.info);
        allow_Edit.setTitle(ClsDeclaration.projectName);
        allow_Edit.setPositiveButton("Ok",
                new android.content.DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        allow_Edit.show();
    }

    /**
     * Refreshes the global coordinates from GPSTracker. The reset to zero happens only when a
     * location can be obtained, so otherwise the previous global values stay and are written.
     */
    private void getLatLong() {

        // create class object
        gps = new GPSTracker(Login2020.this);

        // check if GPS enabled
        if (gps.canGetLocation()) {

            ClsDeclaration.lat = 0.0;
            ClsDeclaration.lng = 0.0;
            double latitude = gps.getLatitude();
            double longitude = gps.getLongitude();

            ClsDeclaration.lat = latitude;
            ClsDeclaration.lng = longitude;

            // The address lookup runs only when both coordinates are nonzero.
            if (!(ClsDeclaration.lat == 0.0) & !(ClsDeclaration.lng == 0.0)) {

                ClsDeclaration.Dev_lastlocation = gps.getCompleteAddressString(
                        ClsDeclaration.lat, ClsDeclaration.lng);

            }

        }

    }

    // get sim card details

    private boolean getSimDetails() {
        // getDeviceId and getLine1Number may return null, which is stored as "". Any SIM state
        // other than SIM_STATE_ABSENT, including an unknown state, counts as present.
        TelephonyManager mTelephonyMgr;
        mTelephonyMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        mIMEINo = mTelephonyMgr.getDeviceId();
        if (mIMEINo == null)
            mIMEINo = "";

        mDevMobNo = mTelephonyMgr.getLine1Number();
        if (mDevMobNo == null)
            mDevMobNo = "";

        if (mTelephonyMgr.getSimState() == TelephonyManager.SIM_STATE_ABSENT)
            return false;
        else
            return true;

    }

    /**
     * Appends one element named after the day's data file name to the lat-lng XML, with the
     * distance as its text. Each successful next adds another element, so the same name can
     * repeat.
     */
    private void writeLatLngXml() {

        try {
            String Path = ClsDeclaration.latLngXMLPath;
            File file = new File(Path);
            XmlSerializer xmlSerailizer = Xml.newSerializer();
            String Itemname = "";

            if (!file.exists()) {

                // Without a distance, the text is "Not Applicable" when the file was just created
                // and "Not Capture" when it already existed.
                Itemname = "Not Applicable";

                FileOutputStream fos = new FileOutputStream(ClsDeclaration.latLngXMLPath);
                xmlSerailizer.setOutput(fos, "UTF-8");
                xmlSerailizer.startDocument(null, true);
                xmlSerailizer
                        .setFeature(
                                "http://xmlpull.org/v1/doc/features.html#indent-output",
                                true);
                xmlSerailizer.startTag(null, "NewDataSet");
                xmlSerailizer.endTag(null, "NewDataSet");
                xmlSerailizer.endDocument();
                xmlSerailizer.flush();
                fos.close();
            } else {

                Itemname = "Not Capture";
            }


            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document docLatLngXml = db.parse(new File(ClsDeclaration.latLngXMLPath));

            String ItemText = "";
            String distance = calculateDistance();

            if (!distance.equals("")) {

                ItemText = distance;

            } else
                ItemText = Itemname;

            Element RootElement = docLatLngXml.getDocumentElement();
            Element ItemId_NEW = docLatLngXml.createElement(dataTableName);
            ItemId_NEW.setTextContent(ItemText);
            RootElement.appendChild(ItemId_NEW);


            // writing the xml
            DOMSource source = new DOMSource(docLatLngXml);
            TransformerFactory transformerFactory = TransformerFactory
                    .newInstance();
            Transformer transformer = transformerFactory.newTransformer();
            StreamResult streamResult = new StreamResult(new File(
                    ClsDeclaration.latLngXMLPath));

            transformer.transform(source, streamResult);

        } catch (Exception ex) {
            ex.printStackTrace();
        }


    }

    /**
     * Reads the end coordinates from the lat-lng ini, treating null or blank as "0.0". A distance
     * followed by " KM" is returned only when all four coordinates are nonzero; otherwise the
     * result is "".
     */
    private String calculateDistance() {

        String metre = "";
        String distanceCalculated = "";

        String latitudeEnd = clsFn.ReadFromIni(ClsDeclaration.mlatitudeEnd, ClsDeclaration.latLnginiPath);
        String longitudeEnd = clsFn.ReadFromIni(ClsDeclaration.mlongitudeEnd, ClsDeclaration.latLnginiPath);

        if (latitudeEnd == null)
            latitudeEnd = "";

        if (longitudeEnd == null)
            longitudeEnd = "";

        if (latitudeEnd.equals(""))
            latitudeEnd = "0.0";

        if (longitudeEnd.equals(""))
            longitudeEnd = "0.0";

        double latitudeEndValue = Double.parseDouble(latitudeEnd);
        double longitudeEndValue = Double.parseDouble(longitudeEnd);

        if (!(latitudeEndValue == 0.00) & !(longitudeEndValue == 0.00) & !(ClsDeclaration.lat == 0.0)
                & !(ClsDeclaration.lng == 0.0)) {

            metre = " KM";

            distanceCalculated = clsFn.distance(latitudeEndValue, longitudeEndValue, ClsDeclaration.lat, ClsDeclaration.lng) + metre;
        }
        return distanceCalculated;
    }

    /**
     * Lists the records of one date for the current centre. With CallClearRecords true the list is
     * cleared first and an empty date shows a "No Interview" message. With false, records are
     * appended and an empty date adds nothing. This is how "show all" combines several dates.
     */
    private void ShowInterviewDetails(final Date DateCursorToBeFetchedFor, final boolean CallClearRecords) {

        try {

            if (CallClearRecords)
                adp.marrListRecords.clear();

            File RespRefFileToRead = new File(ClsDeclaration.RespRefPath);

            // Without a reference file the method returns after the clear, leaving the status
            // views as they were.
            if (!RespRefFileToRead.exists())
                return;

            String DateNodeToBeFetched = clsFn.mFormatDate(DateCursorToBeFetchedFor, "yyyyMMdd");
            final String mFormattedDateDisplay = clsFn.mFormatDate(DateCursorToBeFetchedFor, "dd-MMM-yyyy");
            // Reads gRespRefDoc as parsed by the last getTotalIds; entries added since then appear
            // only after the next resume.
            NodeList nodeListofInterviewNodes = gRespRefDoc.getElementsByTagName("ReferenceTbl_" + DateNodeToBeFetched);

            if (nodeListofInterviewNodes.getLength() == 0) {
                if (CallClearRecords) {

                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {

                            pgb.setVisibility(View.GONE);
                            header.setVisibility(View.INVISIBLE);
                            tvinfo.setVisibility(View.INVISIBLE);
                            lstRecords.setVisibility(View.INVISIBLE);
                            tvStatus.setVisibility(View.VISIBLE);
                            tvStatus.setText("No Interview taken on " + mFormattedDateDisplay);

                        }
                    });
                }

            } else {

                // Parameters passed by position: the date's node list, the display date and the
                // yyyyMMdd node name.
                new getInterviewdetails().execute(nodeListofInterviewNodes, mFormattedDateDisplay, DateNodeToBeFetched);
            }


        } catch (Exception e) {

            Toast.makeText(Login2020.this, "Error reading record details", Toast.LENGTH_SHORT).show();
        }


    }

    /**
     * Loads one date's entries into the adapter. The progress bar shows in onPreExecute and hides
     * in onPostExecute.
     */
    class getInterviewdetails extends AsyncTask<Object, String, Boolean> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pgb.setVisibility(View.VISIBLE);
            tvStatus.setVisibility(View.VISIBLE);
            tvStatus.setText("loading ids.... ");
        }

        @Override
        protected Boolean doInBackground(final Object... params) {


            // All DOM reading and list changes are posted to the main thread, where views may be
            // touched. The Runnable reaches the main looper before doInBackground returns, so it
            // runs before onPostExecute clears the status text.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    Node nReferenceTbl = ((NodeList) params[0]).item(0);
                    tvStatus.setText("loading ids of date " + params[1]);
                    // Walks children from last to first, so the newest entries are listed first.
                    // Only entries whose centre code equals the current centre are kept.
                    for (int i = nReferenceTbl.getChildNodes().getLength() - 1; i >= 0; i--) {

                        Element child = (Element) nReferenceTbl.getChildNodes().item(i);

                        if (child.getElementsByTagName(ClsDeclaration.fieldCenterCode)
                                .item(0).getTextContent().equals(ClsDeclaration.gcentreCode)) {
                            String RespId = child.getElementsByTagName(ClsDeclaration.fieldRespid).item(0)
                                    .getTextContent();

                            String RespName = child.getElementsByTagName(ClsDeclaration.fieldRespName).item(0)
                                    .getTextContent();

                            String InterviewedOn = child.getElementsByTagName("InterviewedOn").item(0)
                                    .getTextContent();

                            String IntervieweStatus = child.getElementsByTagName("IntervieweStatus").item(0)
                                    .getTextContent();

                            String SyncStatus = child.getElementsByTagName("SyncStatus").item(0)
                                    .getTextContent();

                            String DataFileName = child.getElementsByTagName("DataFileName").item(0)
                                    .getTextContent();

                            // The serial shown is the last lenRespSrNo characters of the ID.
                            String returnSrNo = RespId.substring(RespId.length() - lenRespSrNo,
                                    RespId.length());

                            Model_loginEdit obj = new Model_loginEdit(IntervieweStatus
                                    , SyncStatus,
                                    RespId,
                                    RespName,
                                    InterviewedOn,
                                    returnSrNo);

                            obj.setmDataFileName(DataFileName);
                            // The yyyyMMdd node name is kept per record so an edit can restore the
                            // interview day it belongs to.
                            obj.setmDateNodeName(params[2].toString());
                            obj.setmAllowEditing(AllowEdit(IntervieweStatus));
                            adp.marrListRecords.add(obj);

                        }
                    }

                    header.setVisibility(View.VISIBLE);
                    tvinfo.setVisibility(View.VISIBLE);
                    lstRecords.setVisibility(View.VISIBLE);
                    adp.notifyDataSetChanged();
                }
            });
            return true;
        }


        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            pgb.setVisibility(View.GONE);
            tvStatus.setText("");

        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);

            // Shows the date being loaded in the status text.
            tvStatus.setText("loading ids of date " + values[0]);

        }
    }


    /**
     * The whole screen is rebuilt on every resume, so returning from RespondentDetails shows the
     * new ID and refreshed counts.
     */
    @Override
    public void onResume() {

        super.onResume();
        onLoadofLogin();
        // Removing before adding keeps a single touch listener registered even though onResume
        // runs repeatedly.
        lstRecords.removeOnItemTouchListener(touchListener);
        lstRecords.addOnItemTouchListener(touchListener);

    }


    /**
     * Sets the paging buttons for the current cursor and wires their handlers. Next is enabled
     * only while today is shown and today is not the last date. With 5 dates and today at index 4
     * it is disabled; with today at index 2 it is enabled.
     */
    private void setDayView() {


        btnCurrentDate.setText("Today (" + mFormattedTodayDate + ")");

        if (mDateCursor == TodayDateCursor & TodayDateCursor != arrDateBWInterviews.size() - 1) {
            btnNextDay.setEnabled(true);
        } else {
            btnNextDay.setEnabled(false);
        }

        if (mDateCursor == 0)
            btnPreDay.setEnabled(false);
        else
            btnPreDay.setEnabled(true);


        // Show-all is pointless with a single date, so it is disabled.
        if (arrDateBWInterviews.size() == 1)
            btnAllDay.setEnabled(false);
        else
            btnAllDay.setEnabled(true);


        btnNextDay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Moves one date forward and reloads. Next disables on the last index, and the
                // "Today" label is used only at today's index.
                mDateCursor++;
                String mFormatedDateDisplay = clsFn.mFormatDate(arrDateBWInterviews.get(mDateCursor), "dd-MMM-yyyy");
                ShowInterviewDetails(arrDateBWInterviews.get(mDateCursor), true);
                btnPreDay.setEnabled(true);


                if (mDateCursor == arrDateBWInterviews.size() - 1)
                    btnNextDay.setEnabled(false);


                if (mDateCursor == TodayDateCursor)
                    btnCurrentDate.setText("Today (" + mFormatedDateDisplay + ")");
                else
                    btnCurrentDate.setText(mFormatedDateDisplay);


            }
        });

        btnPreDay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Moves one date back and reloads; previous disables at index 0.
                mDateCursor--;
                String mFormatedDateDisplay = clsFn.mFormatDate(arrDateBWInterviews.get(mDateCursor), "dd-MMM-yyyy");

                if (mDateCursor == TodayDateCursor)
                    btnCurrentDate.setText("Today (" + mFormatedDateDisplay + ")");
                else
                    btnCurrentDate.setText(mFormatedDateDisplay);

                ShowInterviewDetails(arrDateBWInterviews.get(mDateCursor), true);
                btnNextDay.setEnabled(true);

                if (mDateCursor == 0)
                    btnPreDay.setEnabled(false);

            }
        });


        btnAllDay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The button label decides the mode: it toggles between showing all dates and
                // showing one day.
                if (btnAllDay.getText().toString().equals(getResources().getString(R.string.login_ShowAll))) {

                    adp.marrListRecords.clear();
                    // Clears once, then appends each date from last to first without clearing, so
                    // all records accumulate. One task starts per date with entries. The loop
                    // leaves mDateCursor at 0.
                    for (int i = arrDateBWInterviews.size() - 1; i >= 0; i--) {

                        mDateCursor = i;

                        ShowInterviewDetails(arrDateBWInterviews.get(mDateCursor), false);
                    }

                    btnNextDay.setEnabled(false);
                    btnPreDay.setEnabled(false);
                    btnCurrentDate.setEnabled(true);
                    btnCurrentDate.setText("Showing all ids");
                    btnAllDay.setText(getResources().getString(R.string.login_ShowDaywise));


                } else {

                    // Returns to today and restores the same button states that setDayView sets.
                    mDateCursor = TodayDateCursor;
                    ShowInterviewDetails(arrDateBWInterviews.get(mDateCursor), true);
                    btnCurrentDate.setEnabled(true);
                    btnCurrentDate.setText("Today (" + mFormattedTodayDate + ")");


                    if (mDateCursor == TodayDateCursor & TodayDateCursor != arrDateBWInterviews.size() - 1) {
                        btnNextDay.setEnabled(true);
                    } else {
                        btnNextDay.setEnabled(false);
                    }

                    if (mDateCursor == 0)
                        btnPreDay.setEnabled(false);
                    else
                        btnPreDay.setEnabled(true);


                    if (arrDateBWInterviews.size() == 1)
                        btnAllDay.setEnabled(false);
                    else
                        btnAllDay.setEnabled(true);

                    btnAllDay.setText(getResources().getString(R.string.login_ShowAll));

                }


            }
        });


    }


    /**
     * Parses the reference file into gRespRefDoc and counts the current centre's entries over all
     * listed dates, treating status "1" as completed. With three entries, one of them status "1",
     * the label reads "(Total: 1/3)".
     */
    private void getTotalIds() {

        try {

            DocumentBuilderFactory DocRespRef = DocumentBuilderFactory
                    .newInstance();
            DocumentBuilder DBRespRef = DocRespRef.newDocumentBuilder();

            gRespRefDoc = DBRespRef.parse(new File(ClsDeclaration.RespRefPath));

            int CompletedIds = 0;
            int TotalIds = 0;


            for (int i = 0; i < arrDateBWInterviews.size(); i++) {

                Date DateCursorToBeFetchedFor = arrDateBWInterviews.get(i);
                String DateNodeToBeFetched = clsFn.mFormatDate(DateCursorToBeFetchedFor, "yyyyMMdd");
                NodeList nodeListofInterviewNodes = gRespRefDoc.getElementsByTagName("ReferenceTbl_" + DateNodeToBeFetched);

                if (nodeListofInterviewNodes.getLength() > 0) {
                    Node main_ReferenceTbl = nodeListofInterviewNodes.item(0);
                    for (int index = main_ReferenceTbl.getChildNodes().getLength() - 1; index >= 0; index--) {

                        Element child = (Element) main_ReferenceTbl.getChildNodes().item(index);


                        String IntervieweStatus = child.getElementsByTagName("IntervieweStatus").item(0).getTextContent();

                        String Centercode = child.getElementsByTagName(ClsDeclaration.fieldCenterCode).item(0).getTextContent();

                        if (Centercode.equals(ClsDeclaration.gcentreCode)) {

                            // A null status counts toward the total but not as completed.
                            if (IntervieweStatus == null)
                                IntervieweStatus = "";
                            if (IntervieweStatus.equals("1"))
                                CompletedIds++;

                            TotalIds++;
                        }


                    }
                }

            }

            TextView txtTotalIds;
            txtTotalIds = findViewById(R.id.tvTotalID);
            txtTotalIds.setText("Total Ids in " + ClsDeclaration.gcentreName + " (Total: " + CompletedIds + "/" + TotalIds + ")");


        } catch (Exception ex) {

            ex.printStackTrace();
        }
    }


    /**
     * Opens a listed record for editing. The record's data file, day and ID are copied into fields
     * and globals, then its row is brought up to the current asset layout, filled with the edit
     * fields, saved and handed to the application object. Records whose status is not "0" only get
     * an alert.
     */
    private void onEditOfRecord(int Position) {


        // Set before the permission check. AssignArray reads it to choose the 11-row edit array.
        ClsDeclaration.isInEditMode = true;
        final Model_loginEdit Objmodel_loginEdit = adp.marrListRecords.get(Position);

        if (Objmodel_loginEdit.ismAllowEditing()) {

            DTXMLFile = dataFld + "/" + Objmodel_loginEdit.getmDataFileName();
            EditedFile_Datatablename = Objmodel_loginEdit.getmDataFileName();
            // Restoring the record's day lets UpdateRespondentDetailsinRespRef below find its date
            // node.
            ClsDeclaration.mCurrentDateBeingInterviewed = Objmodel_loginEdit.getmDateNodeName();
            currentRespId = Objmodel_loginEdit.getmCapiId();


            proDialog.show();
            proDialog.setContentView(R.layout.intrwdetails_progress_dialog_view);
            Handler h = new Handler();
            // The 100 ms delay lets the dialog draw before the main-thread file work runs, as on
            // the next path.
            h.postDelayed(new Runnable() {
                @Override
                public void run() {

                    try {

                        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();

                        DocumentBuilder db = dbf.newDocumentBuilder();
                        Document doc = db.parse(new File(DTXMLFile));

                        // Finds the row by the projectName_respId id written when the record was
                        // created.
                        Element row = doc.getElementById(ClsDeclaration.projectName + "_" + currentRespId);

                        // Order matters: the row structure is updated first, and AssignArray then
                        // reads the intrwDetailsVersion that the update settles on.
                        UpdateXMLFromInteviewDetails(row, doc, DTXMLFile);
                        AssignArray();
                        clsFn.saveExistingData(arrFieldsValues, row);

                        clsFn.writeDataToXML(doc, DTXMLFile);


                        ((CAPIStructure) getApplication()).setDataSet(doc);
                        ((CAPIStructure) getApplication()).setXMLFileName(DTXMLFile);
                        ((CAPIStructure) getApplication()).setRespID(currentRespId);
                        ((CAPIStructure) getApplication()).setDataRow(row);
                        finish();


                        clsFn.updateDataFileEditLogDetails(new String[]{EditedFile_Datatablename}, "Y");

                        // Resets this respondent's SyncStatus to "0" under its date node in the
                        // reference file.
                        String arrUpdate[][] = new String[1][2];
                        arrUpdate[0][0] = "SyncStatus";
                        arrUpdate[0][1] = "0";
                        clsFn.UpdateRespondentDetailsinRespRef(currentRespId, ClsDeclaration.mCurrentDateBeingInterviewed, arrUpdate);


                        proDialog.dismiss();
                        Intent i = new Intent(getApplicationContext(), RespondentDetails.class);
                        startActivity(i);


                    } catch (Exception e) {
                        Toast.makeText(Login2020.this, "Error reading record", Toast.LENGTH_SHORT).show();
                    }


                }
            }, 100);


        } else {
            showAllowEditdialog("Cannot edit successful record");
        }


    }

    /**
     * Brings an existing row up to the asset layout. If the row's stored InrwDetailsVer equals the
     * asset version, the loop stops and the row is left unchanged. Otherwise the global version
     * becomes the asset's and only missing elements are appended, so existing values are kept.
     */
    private void UpdateXMLFromInteviewDetails(Element row, Document doc, String pathExtraddedForFile) {
        String qtext = "";
        try {

            InputStream is = getAssets().open(ClsDeclaration.interviewDetails);
            InputStreamReader isr = new InputStreamReader(is);
            BufferedReader reader = new BufferedReader(isr);
            String line;


            int linePos = 0;
            line = reader.readLine();

            String version = "";

            while (line != null) {
                if (linePos == 1) {

                    NodeList nl = row.getElementsByTagName("InrwDetailsVer");
                    ClsDeclaration.intrwDetailsVersion = nl.item(0).getTextContent().toString();

                    version = line.split("\t")[1];

                    if (ClsDeclaration.intrwDetailsVersion.equals(version)) {
                        break;
                    } else {
                        ClsDeclaration.intrwDetailsVersion = version;
                    }
                } else if (linePos > 1) {


                    String[] values = line.split("\t");

                    // Existing elements are skipped. The reader and line counter are advanced here
                    // because continue bypasses the ones at the loop bottom.
                    NodeList oldnl = row.getElementsByTagName(values[1]);
                    Node oldNode = oldnl.item(0);
                    if (oldNode != null) {
                        line = reader.readLine();
                        linePos++;
                        continue;
                    }

                    Element MapTable_Child = doc.createElement(values[1]);

                    qtext = values[1];
                    row.appendChild(MapTable_Child);

                }
                line = reader.readLine();
                linePos++;
            }
            if (!ClsDeclaration.intrwDetailsVersion.equals(version)) {
                ((CAPIStructure) getApplication()).setDataRow(row);
                // writing the xml
                DOMSource source = new DOMSource(doc);
                TransformerFactory transformerFactory = TransformerFactory
                        .newInstance();
                Transformer transformer = transformerFactory.newTransformer();
                StreamResult streamResult = new StreamResult(new File(
                        pathExtraddedForFile));
                transformer.transform(source, streamResult);
            }

        } catch (Exception ex) {
            Log.e("taggg", qtext);
            ex.printStackTrace();
        }
    }
}
