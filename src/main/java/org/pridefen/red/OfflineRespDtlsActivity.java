/*
 * Shows, for each interview center stored on the device, how its respondent records and recordings
 * stand against a remote SQL database, and can mail that report as HTML. The View button sorts
 * every record into one of four counters on a background task: successful or unsuccessful, and
 * synced or not synced. The View Data button has getRespondentData build semicolon-separated rows,
 * splits them into a table, sorts it with sorting2DArray and draws it with displayData into a
 * GridLayout, writing an HTML copy of the table as it goes. Calls pass data through shared fields.
 * yearMonth chooses the week's database table and has to be set before that week is queried.
 * bFileNtFound is set by readRecordingStatus and read right after it returns. MailUploadStatus
 * uses the counters and mHtmlTbl as the last View and View Data runs left them.
 */
package org.pridefen.red;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.MultiAutoCompleteTextView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class OfflineRespDtlsActivity extends Activity {

    RelativeLayout relOffline;
    LinearLayout linlayout, cntLay;
    HorizontalScrollView hsIndicate, filterScroll;
    GridLayout mGrid;
    Spinner spnCenter, spnWeek, spnfilter, spnSort;
    Button btnView, btnViewData, btnUploadData;
    Button btnMail;
    TextView txtCenter, txtWeek, txtViewDateTime, txtNoRec;

    /**
     * Mail book path. The file holds a single line of comma-separated addresses; readEmailContact
     * reads it and writeEmailcontact rewrites the whole file.
     */
    String mailBook = ClsDeclaration.projectDirectory + "/MailBook.txt";
    String mFromId = "reports@mail.example";
    int mEmailPwd = R.string.reportsMailPwd; // the reports account's password: a setting in res/values/strings.xml

    /**
     * Each colour value includes its own double quotes, so it can be appended directly after
     * bgcolor= or color= in the generated HTML.
     */
    String strWhite = "\"" + "ffffff" + "\"";
    String strGrey = "\"" + "cacbcd" + "\"";
    String tblColor = "\"" + "389bb5" + "\"";
    String StatuslblColor = "\"" + "008aff" + "\"";
    String sucButnotsync = "\"" + "3f8353" + "\"";

    /**
     * The complete mail body, assembled in MailUploadStatus when the mail dialog opens.
     */
    String htmlBody = "";
    /**
     * Collects the HTML table that displayData produces; both buttons reset it to empty before
     * they run.
     */
    String mHtmlTbl = "";
    /**
     * Table rows built by the current displayData call; displayData clears it at the start of each
     * call.
     */
    String mWKHtml = "";
    /**
     * The timestamp line set by View Data; it becomes the heading of the mail.
     */
    String mReportTime = "";

    /**
     * Only the first four entries are read as XML tag names, because getRespondentData's loop
     * stops at length - 2. The last two entries only name the computed recording and sync columns,
     * so each row has six fields.
     */
    String[] OfflineVariables = {"Respondent_Id",
            "Respondent_name",
            "Start_Time",
            "Successful_Text",
            "Recording Uploaded", "Uploaded"};

    /**
     * Column headings in row order. They also fill the sort spinner and set the column count of
     * the grid and of the row array, so this array has to match the six fields built for each row.
     */
    String[] OfflineVariablesDesc = {"Respondent \n Id",
            "Respondent \nName",
            "Interview \nDate",
            "Interview \nStatus",
            "Recording \nUploaded On", "Interview \nSynchronized \nOn"};

    /**
     * Section tag prefixes in interview order. getLastVisitedSection walks them from the end, so
     * the latest section that has a start time is the one reported.
     */
    String[] SectionVar = {"secA", "sec2", "sec3", "sec4", "say1", "sec5", "sec6", "secThank"};
    /**
     * Display labels for the sections, matched to SectionVar by index; the two arrays must have
     * the same length.
     */
    String[] SectionDescVar = {"secA", "sec2", "sec3", "sec4", "say1", "sec5", "sec6", "secThank"};
    boolean blnDataPresent = false;
    ClsFunction clsFn;
    String yearMonth = "";
    TextView succSyncCnt, succNotSyncCnt, unSuccSyncCnt, unSuccNotSyncCnt, succTotal,
            unSuccTotal, syncTotal, notSyncToatal;
    /**
     * Counters filled by getCounts, plus the totals onPostExecute derives from them.
     * MailUploadStatus prints whatever values the last View run left here.
     */
    int succSync, UnsuccSync, succNotSync, UnsuccNotSync, unsuccCnt, successCnt, notsyncTotal,
            succsTotal, unSuccsTotal, synctotal;
    /**
     * Column positions inside a row built by getRespondentData. Column 3 holds Successful_Text,
     * column 4 the recording status and column 5 the sync date or sync status.
     */
    int succndex = 3;
    int uplIndex = 5;
    int uplRecIndex = 4;
    /**
     * Set by readRecordingStatus when the respondent's recording folder is missing.
     * getRespondentData reads it right after that call to choose the "No Recording" label.
     */
    boolean bFileNtFound;
    ClsSQLConnection clssql;
    ClsDeclaration clsDec;

    final Context context = this;
    ProgressDialog prodia;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offline_resp_dtls);
        relOffline = (RelativeLayout) findViewById(R.id.OfflineParent);
        OfflineRespDtlsActivity.this.setTitle("Upload Status(" + ClsDeclaration.gdeviceId + ")");
        cntLay = (LinearLayout) findViewById(R.id.cntLay);
        spnCenter = (Spinner) findViewById(R.id.spiCenter);
        spnWeek = (Spinner) findViewById(R.id.spiWeek);
        txtCenter = (TextView) findViewById(R.id.txtCenter);
        txtWeek = (TextView) findViewById(R.id.txtWeek);
        txtViewDateTime = (TextView) findViewById(R.id.txtDateTime);
        btnView = (Button) findViewById(R.id.view);
        linlayout = (LinearLayout) findViewById(R.id.linearLay);
        hsIndicate = (HorizontalScrollView) findViewById(R.id.hsIndication);
        succSyncCnt = (TextView) findViewById(R.id.SuccSync);
        succNotSyncCnt = (TextView) findViewById(R.id.SucNotSync);
        unSuccSyncCnt = (TextView) findViewById(R.id.UnSuccSync);
        unSuccNotSyncCnt = (TextView) findViewById(R.id.UnSucNotSync);
        succTotal = (TextView) findViewById(R.id.Succtotal);
        unSuccTotal = (TextView) findViewById(R.id.UnSucctotal);
        syncTotal = (TextView) findViewById(R.id.Synctotal);
        notSyncToatal = (TextView) findViewById(R.id.NotSynctotal);
        filterScroll = (HorizontalScrollView) findViewById(R.id.filterScroll);
        spnfilter = (Spinner) findViewById(R.id.spnfilter);
        spnSort = (Spinner) findViewById(R.id.spnSort);
        btnMail = (Button) findViewById(R.id.btnMail);

        btnMail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clsFn = new ClsFunction();
                MailUploadStatus();
            }
        });
        prodia = new ProgressDialog(this);

        clssql = new ClsSQLConnection();
        clsDec = new ClsDeclaration();
        clsFn = new ClsFunction();

        txtNoRec = (TextView) findViewById(R.id.textviewnorec);

        // The center list, the filter list and the sort list all have to be filled before either
        // button reads their selected items.
        fillSpinner();
        fillFilterSpin();

        FormActivity fc = new FormActivity();
        fc.sendCaptureScreenshot(context, false, "Sync Status");

        btnView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mHtmlTbl = "";
                successCnt = 0;
                unsuccCnt = 0;
                // The "Select center" placeholder exists only when there are several centers (see
                // fillSpinner). The week check applies only while the week spinner is visible.
                if (spnCenter.getSelectedItem().equals("Select center")) {
                    createAlertDialog("View Status", "Please Select Proper Center.");
                } else if ((spnWeek.getVisibility() == View.VISIBLE) & spnWeek.getSelectedItem().equals("Select Week")) {
                    createAlertDialog("View Status", "Please Select Proper Week No.");
                } else {
                    prodia.show();
                    prodia.setMessage("Loading... Please wait");
                    prodia.setContentView(R.layout.progress_dialog_view);

                    // The counters are reset before the task starts because getCounts only ever
                    // adds to them.
                    succSync = 0;
                    UnsuccSync = 0;
                    succNotSync = 0;
                    UnsuccNotSync = 0;
                    // the counts ask the office's server: off the UI thread
                    new AsyncTask<Void, Void, Void>() {
                        protected Void doInBackground(Void... params) {

                            // Counting has three modes. "All" walks every week folder of the
                            // center and sets yearMonth for each folder before counting it. A
                            // specific week (position above 1, past the placeholder and "All")
                            // counts that WEEK folder. When the week spinner is hidden, the center
                            // folder itself is counted with week "0", which makes getCounts query
                            // the TBL4 table.
                            if (spnWeek.getVisibility() == View.VISIBLE) {
                                if (spnWeek.getSelectedItem().equals("All")) {
                                    String strWeekFiles = ClsDeclaration.projectDirectory + "/Data/"
                                            + spnCenter.getSelectedItem();
                                    File sucFilePath = new File(strWeekFiles);
                                    if (sucFilePath.exists()) {
                                        File[] s = sucFilePath.listFiles();
                                        for (int j = 0; j < s.length; j++) {
                                            // Folder names start with a four-character prefix, so
                                            // "WEEK12" gives "12". Only names listed in
                                            // ClsDeclaration.arrWEEK are counted. yearMonth is
                                            // looked up first so that getCounts queries that
                                            // week's table.
                                            String strSucWeekName = s[j].getName().substring(4);
                                            yearMonth = ClsDeclaration.hpCalendarValue.get(strSucWeekName);
                                            if (Arrays.asList(ClsDeclaration.arrWEEK).indexOf(strSucWeekName) > -1) {
                                                getCounts(s[j], strSucWeekName);
                                            }

                                        }
                                    }

                                } else if (spnWeek.getSelectedItemPosition() > 1) {
                                    String strWeekFiles = ClsDeclaration.projectDirectory + "/Data/"
                                            + spnCenter.getSelectedItem() + "/WEEK" + spnWeek.getSelectedItem();
                                    File sucFilePath = new File(strWeekFiles);
                                    String strSucName = spnWeek.getSelectedItem().toString();
                                    getCounts(sucFilePath, strSucName);
                                }
                            } else {
                                ClsDeclaration.sychStatusDataPath = ClsDeclaration.projectDirectory
                                        + "/Data/" + spnCenter.getSelectedItem();
                                File mainPath = new File(ClsDeclaration.sychStatusDataPath);
                                getCounts(mainPath, "0");
                            }
                            return null;
                        }

                        // Runs on the UI thread once counting is done. Each total is a sum of two
                        // counters: succSync 3 and succNotSync 2 give a successful total of 5, and
                        // succSync 3 with UnsuccSync 1 give a synced total of 4.
                        protected void onPostExecute(Void result) {
                            succSyncCnt.setText(succSync + "");
                            unSuccSyncCnt.setText(UnsuccSync + "");
                            succNotSyncCnt.setText(succNotSync + "");
                            unSuccNotSyncCnt.setText(UnsuccNotSync + "");
                            succsTotal = succSync + succNotSync;
                            succTotal.setText(succsTotal + "");
                            unSuccsTotal = UnsuccSync + UnsuccNotSync;
                            unSuccTotal.setText(unSuccsTotal + "");
                            synctotal = succSync + UnsuccSync;
                            syncTotal.setText(synctotal + "");
                            notsyncTotal = succNotSync + UnsuccNotSync;
                            notSyncToatal.setText(notsyncTotal + "");
                            // The filter bar and the count panel appear only after a count has
                            // finished.
                            filterScroll.setVisibility(View.VISIBLE);
                            cntLay.setVisibility(View.VISIBLE);
                            prodia.dismiss();
                        }
                    }.execute();
                }
            }
        });

        btnViewData = (Button) findViewById(R.id.btnViewData);
        btnViewData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each run removes the previous grid. The legend, the timestamp and the upload
                // button stay hidden until the new data has been drawn.
                mHtmlTbl = "";
                hsIndicate.setVisibility(View.GONE);
                txtViewDateTime.setVisibility(View.GONE);
                btnUploadData.setVisibility(View.GONE);
                relOffline.removeAllViews();
                successCnt = 0;
                unsuccCnt = 0;
                if (spnCenter.getSelectedItem().equals("Select center")) {
                    createAlertDialog("View Status", "Please Select Proper Center.");
                } else if ((spnWeek.getVisibility() == View.VISIBLE) & spnWeek.getSelectedItem().equals("Select Week")) {
                    createAlertDialog("View Status", "Please Select Proper Week No.");
                } else {
                    prodia.show();
                    prodia.setMessage("Loading... Please wait");
                    prodia.setContentView(R.layout.progress_dialog_view);
                    // The Handler belongs to the UI thread, so run() executes there 1000 ms after
                    // the progress dialog is shown. readRespondantDetailsFiles, including its
                    // database queries, runs inside it.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            hsIndicate.setVisibility(View.VISIBLE);
                            txtViewDateTime.setVisibility(View.VISIBLE);
                            txtViewDateTime.setText("");
                            String currempSyncDate = clsFn.mFormatDate(new Date(), "dd-MMM-yyyy hh:mm:ss a");
                            txtViewDateTime.setText("Upload Status As On " + currempSyncDate);
                            // The same timestamp string is kept for the heading of the mail.
                            mReportTime = "Upload Status As On " + currempSyncDate;
                            readRespondantDetailsFiles();
                            prodia.dismiss();
                            // The mail button appears only after a data view, which is the step
                            // that fills mHtmlTbl.
                            btnMail.setVisibility(View.VISIBLE);
                        }
                    }, 1000);

                }
            }
        });

        // This lookup happens after the View Data listener is attached but before any click can
        // run that listener, so its reference to btnUploadData is set by the time it is used.
        btnUploadData = (Button) findViewById(R.id.btnDataUpl);

        spnCenter.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Every change of center replaces the week list with only the "Select Week"
            // placeholder.
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ArrayList<String> spinnerArray = new ArrayList<String>();
                spinnerArray.add(0, "Select Week");
                ArrayAdapter<String> samplespin = new ArrayAdapter<String>(OfflineRespDtlsActivity.this,
                        android.R.layout.simple_dropdown_item_1line, spinnerArray);
                spnWeek.setAdapter(samplespin);
                btnView.setVisibility(View.VISIBLE);
            }

            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spnWeek.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // yearMonth is cleared on every week change. Position 0 is the placeholder and
                // position 1 is "All". Positions above 1 are specific weeks, which get their table
                // key through readCalendarFile; for "All", the key is looked up for each folder
                // while it is processed.
                yearMonth = "";

                if (spnWeek.getSelectedItemPosition() > 1) {
                    readCalendarFile();
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

    private void fillWeekSpinner() {
        if (spnCenter.getSelectedItem().equals("Select center")) {
            txtWeek.setVisibility(View.GONE);
            spnWeek.setVisibility(View.GONE);
            btnView.setVisibility(View.GONE);
            hsIndicate.setVisibility(View.GONE);
            txtViewDateTime.setVisibility(View.GONE);
            relOffline.removeAllViews();
        } else {
            String strFileLoc = ClsDeclaration.projectDirectory + "/Data/" + spnCenter.getSelectedItem();
            File WeekPath = new File(strFileLoc);
            File[] f = WeekPath.listFiles();
            if (f.length > 0) {
                ArrayList<String> spinnerArray = new ArrayList<String>();
                spinnerArray.add(0, "Select Week");
                spinnerArray.add(1, "All");
                int weekIndex = 2;
                for (int i = 0; i < f.length; i++) {
                    String strWeekName = f[i].getName().substring(4);
                    if (Arrays.asList(ClsDeclaration.arrWEEK).indexOf(strWeekName) > -1) {
                        spinnerArray.add(weekIndex, strWeekName);
                        weekIndex++;
                    }
                }
                ArrayAdapter<String> samplespin = new ArrayAdapter<String>(this,
                        android.R.layout.simple_dropdown_item_1line, spinnerArray);
                txtWeek.setVisibility(View.VISIBLE);
                spnWeek.setVisibility(View.VISIBLE);
                btnView.setVisibility(View.VISIBLE);
                spnWeek.setAdapter(samplespin);
            }
        }

    }


    /**
     * Each folder under Data is a center. With one folder, the list holds only its name and no
     * placeholder, so it is selected at once and passes the "Select center" check. With several
     * folders, the placeholder comes first, followed by the names. With none, an alert is shown.
     * If the Data folder itself is missing, the no-record text is shown instead.
     */
    private void fillSpinner() {
        String strFileLoc = ClsDeclaration.projectDirectory + "/Data/";

        File file1 = new File(strFileLoc);

        if (file1.exists()) {
            txtNoRec.setVisibility(View.GONE);
            File[] filelist = file1.listFiles();
            if (filelist.length == 1) {
                ArrayList<String> spinnerArray = new ArrayList<String>();
                spinnerArray.add(0, filelist[0].getName());

                txtCenter.setVisibility(View.VISIBLE);
                spnCenter.setVisibility(View.VISIBLE);
                ArrayAdapter<String> samplespin = new ArrayAdapter<String>(this,
                        android.R.layout.simple_dropdown_item_1line, spinnerArray);
                spnCenter.setAdapter(samplespin);
                btnView.setVisibility(View.VISIBLE);

            } else if (filelist.length > 1) {
                ArrayList<String> spinnerArray = new ArrayList<String>();
                spinnerArray.add(0, "Select center");
                for (int i = 0; i < filelist.length; i++) {
                    spinnerArray.add(i + 1, filelist[i].getName());
                }
                txtCenter.setVisibility(View.VISIBLE);
                spnCenter.setVisibility(View.VISIBLE);
                btnView.setVisibility(View.VISIBLE);
                ArrayAdapter<String> samplespin = new ArrayAdapter<String>(this,
                        android.R.layout.simple_dropdown_item_1line, spinnerArray);
                spnCenter.setAdapter(samplespin);

            } else if (filelist.length == 0) {
                createAlertDialog("View Status", "No Record Found");
            }
        } else
            txtNoRec.setVisibility(View.VISIBLE);
    }


    /**
     * Collects rows in the same three modes as the View button: all weeks, one week, or no weeks
     * with week "0". It then splits, sorts and draws them.
     */
    private void readRespondantDetailsFiles() {

        String[][] respondentDetails;

        ArrayList<String> arrData = new ArrayList<String>();
        if (spnWeek.getVisibility() == View.VISIBLE) {
            if (spnWeek.getSelectedItem().equals("All")) {
                String strWeekFiles = ClsDeclaration.projectDirectory + "/Data/" + spnCenter.getSelectedItem();
                File sucFilePath = new File(strWeekFiles);
                if (sucFilePath.exists()) {
                    File[] s = sucFilePath.listFiles();
                    ArrayList<String> arrRecData = new ArrayList<String>();
                    for (int j = 0; j < s.length; j++) {
                        String strSucWeekName = s[j].getName().substring(4);
                        yearMonth = ClsDeclaration.hpCalendarValue.get(strSucWeekName);

                        if (Arrays.asList(ClsDeclaration.arrWEEK).indexOf(strSucWeekName) > -1) {
                            arrRecData = getRespondentData(s[j], strSucWeekName);

                            arrData.addAll(arrRecData);
                        }

                    }
                }
            } else if (spnWeek.getSelectedItemPosition() > 0) {
                String strFileLoc = ClsDeclaration.projectDirectory + "/Data/" + spnCenter.getSelectedItem() + "/WEEK"
                        + spnWeek.getSelectedItem();
                File file = new File(strFileLoc);

                arrData = getRespondentData(file, spnWeek.getSelectedItem().toString());
            }
        } else {
            String strFileLoc = ClsDeclaration.projectDirectory + "/Data/" + spnCenter.getSelectedItem();
            File file = new File(strFileLoc);
            arrData = getRespondentData(file, "0");
        }

        // Each row from getRespondentData ends with ";" and split drops the empty piece after it,
        // so a full row gives six cells. For example "101;R1;d;1;No Recording;Not Sync;" gives
        // six. A shorter row leaves its trailing cells null.
        respondentDetails = new String[arrData.size()][OfflineVariablesDesc.length];
        for (int k1 = 0; k1 < arrData.size(); k1++) {
            String strdt = arrData.get(k1);
            String[] temp = strdt.split(";");
            for (int k2 = 0; k2 < temp.length; k2++) {
                respondentDetails[k1][k2] = temp[k2];
            }
        }

        // The sort position equals the column index because the sort spinner lists
        // OfflineVariablesDesc. Runs of whitespace in the label collapse to one space, so
        // "Interview \nDate" becomes "Interview Date", the name sorting2DArray checks for.
        int srtIndx = spnSort.getSelectedItemPosition();
        String strSort = spnSort.getSelectedItem().toString().replaceAll("\\s+", " ");
        String[][] RespndtDtls = sorting2DArray(respondentDetails, srtIndx, strSort);
        // displayData starts from id 0, so the title gets id 1 and the grid gets id 2.
        int viewID = displayData(0, RespndtDtls);
        btnUploadData.setVisibility(View.INVISIBLE);

    }

    /**
     * Creates the grid below view viewID with one heading row plus one row per data row, and six
     * columns. It also opens a heading row in mWKHtml. The grid gets id viewID + 1 so it never
     * shares the title's id. It has to run before displayData adds its cells to mGrid.
     */
    private void createHeader(int viewID, int dataLength) {

        RelativeLayout.LayoutParams pm = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        pm.addRule(RelativeLayout.BELOW, viewID);
        pm.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        pm.setMargins(2, 10, 0, 0);
        mWKHtml = mWKHtml + "<tr bgcolor=\"#c4edf4\">";
        mGrid = new GridLayout(this);
        mGrid.setRowCount(dataLength + 1);
        mGrid.setColumnCount(OfflineVariablesDesc.length);
        mGrid.setLayoutParams(pm);

        GridLayout.LayoutParams paramsCMDGroups;
        TextView CMDTitle;

        for (int i = 0; i < OfflineVariablesDesc.length; i++) {
            paramsCMDGroups = new GridLayout.LayoutParams();
            paramsCMDGroups.rowSpec = GridLayout.spec(0);
            paramsCMDGroups.columnSpec = GridLayout.spec(i);
            paramsCMDGroups.setGravity(Gravity.FILL);
            paramsCMDGroups.setMargins(1, 1, 1, 1);

            CMDTitle = new TextView(this);
            CMDTitle.setText(OfflineVariablesDesc[i]);
            CMDTitle.setBackgroundColor(getResources().getColor(R.color.QuotaAlt2Color));
            CMDTitle.setTextAppearance(getApplicationContext(), R.style.TextAppearance_AppCompat_Medium);
            CMDTitle.setTextColor(getResources().getColor(R.color.black));
            CMDTitle.setGravity(Gravity.CENTER);
            CMDTitle.setPadding(5, 5, 5, 5);
            CMDTitle.setLayoutParams(paramsCMDGroups);
            mGrid.addView(CMDTitle);
            mWKHtml = mWKHtml + "<th>" + CMDTitle.getText().toString() + "</th>";
        }

        mGrid.setId(viewID + 1);
        relOffline.addView(mGrid);
        mWKHtml = mWKHtml + "<th>Interview Synchronized On</th></tr>";
        mWKHtml = mWKHtml + "</tr>";
    }

    /**
     * Returns true only when the folder exists, contains at least one file, and each file has a
     * matching row for the respondent. An empty folder leaves value false. A null result or an
     * unmatched file returns false at once. An SQLException is printed and the loop continues with
     * value unchanged.
     */
    private boolean readRecordingStatus(String mRespId, String mPath) {
        boolean value = false;
        bFileNtFound = false;
        File file1 = new File(mPath);
        if (file1.exists()) {
            File[] filelist = file1.listFiles();
            // every recording file has to be registered for the recording to count as uploaded
            for (int nFile = 0; nFile < filelist.length; nFile++) {
                String strFName = filelist[nFile].getName();
                String strQry = "select * from " + ClsDeclaration.projectName
                        + "_recordingDetails where RespId = '" + sqlLiteral(mRespId) + "' and fileName = '"
                        + sqlLiteral(strFName) + "'";
                ResultSet rs = clssql.executeQuery(strQry);
                if (rs == null)
                    return false;
                try {
                    if (!rs.next())
                        return false;
                    value = true;
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }

        } else
            bFileNtFound = true;

        return value;
    }

    /**
     * Doubles each single quote so the value stays inside its quoted SQL literal; for example a'b
     * becomes a''b. A null value passes through and is concatenated as the text null.
     */
    private static String sqlLiteral(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    private void createAlertDialog(String title, String message) {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(OfflineRespDtlsActivity.this);
        alertDialog.setTitle(title);
        // Setting Dialog Message
        alertDialog.setMessage(message);
        alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.create().show();
    }


    /**
     * Builds the mail from the current state: a heading from mReportTime, a summary table of the
     * four counters with row and column totals, then mHtmlTbl wrapped in a bordered table. The
     * body is fixed when the dialog opens, so a dialog already showing does not pick up later
     * views. Nothing is sent until the dialog's send button is pressed.
     */
    private void MailUploadStatus() {

        String titleHead = "<body> <h1 style =color:pink > " + mReportTime + " </h1><br>";

        String succHead = "<table border=1 cellspacing=0 bordercolor=black cellpadding=6>"
                + "<tr><th style=color:white;background-color:#3f8353></th><th style=color:white;background-color:#3f8353>Synchronize</th>" +
                "<th style=color:white;background-color:#3f8353>Not Synchronize</th> <th style=color:white;background-color:#3f8353>Total  </th></tr>"
                + "<tr><th style=color:white;background-color:#3f8353>Successful</th><td style=background-color:#f8f9cc>" + succSync + "</td><td style=background-color:#f8f9cc>" + succNotSync + "</td>"
                + "<td style=background-color:#f8f9cc>" + succsTotal + "</td></tr>"
                + "<tr><th style=color:white;background-color:#3f8353>UnSuccessful</th><td style=background-color:#f8f9cc>" + UnsuccSync + "</td><td style=background-color:#f8f9cc>" + UnsuccNotSync + "</td>"
                + "<td style=background-color:#f8f9cc>" + unSuccsTotal + "</td></tr><tr>"
                + "<th style=color:white;background-color:#3f8353>Total</th><td style=background-color:#f8f9cc>" + synctotal + "</td>"
                + "<td style=background-color:#f8f9cc>" + notsyncTotal + "</td> <td style=background-color:#f8f9cc></td></tr></table><br>";

        htmlBody = titleHead + succHead;
        String bodyFoot = "<table border = 1 bgcolor=" + tblColor + ">";
        bodyFoot = bodyFoot + mHtmlTbl + "</table><br> THANKS <br> Survey Team</body>";

        htmlBody = htmlBody + bodyFoot;

        String[] s;

        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.uploadstatyslayout);
        final MultiAutoCompleteTextView edittextTo = (MultiAutoCompleteTextView) dialog.findViewById(R.id.editToId);
        edittextTo.setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer());
        // Suggestions from the saved contacts appear after one typed character, and each
        // comma-separated token completes on its own. Without a mail book there is no adapter and
        // therefore no suggestions.
        edittextTo.setThreshold(1);
        s = readEmailContact();
        if (s != null) {
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, s);
            edittextTo.setAdapter(adapter);
        }


        final EditText editSubject = (EditText) dialog.findViewById(R.id.editSubject);

        Button btnUploadMailSend = (Button) dialog.findViewById(R.id.btnUploadMailSend);

        btnUploadMailSend.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String mTo = "";
                if (edittextTo.getText().toString().equals("")) {
                    Toast.makeText(getApplicationContext(), "Please enter To ID", Toast.LENGTH_LONG).show();
                } else if (editSubject.getText().toString().equals("")) {
                    Toast.makeText(getApplicationContext(), "Please enter Subject", Toast.LENGTH_LONG).show();
                } else {
                    // The fixed support address always comes first. The tokenizer leaves ", "
                    // after the last address, which trim and the comma check remove: "a@x, "
                    // becomes "...,a@x, ", then "...,a@x," and finally "...,a@x".
                    mTo = "support@mail.example" + "," + edittextTo.getText().toString();
                    mTo = mTo.trim();
                    if (mTo.endsWith(",")) {
                        mTo = mTo.substring(0, mTo.length() - 1);
                    }

                    String mSub = editSubject.getText().toString();
                    // Only the typed addresses are saved, not the fixed one, and they are saved
                    // before the send starts. SendMailTask receives the sender, the password
                    // string from resources, the recipients, the subject and the HTML body, in
                    // that order.
                    writeEmailcontact(edittextTo.getText().toString());
                    new SendMailTask(OfflineRespDtlsActivity.this).execute(mFromId, getString(mEmailPwd), mTo, mSub, htmlBody);
                    dialog.dismiss();
                }
            }
        });

        dialog.show();

    }

    /**
     * Merges the stored contacts with the new ones and rewrites the file. For example, stored
     * "a,b" plus input "b, c" builds ",a,b,c", which becomes "a,b,c" once the leading comma is
     * cut.
     */
    private void writeEmailcontact(String mContacts) {
        String strData = "";
        String[] s = readEmailContact();
        if (s != null) {
            for (int i = 0; i < s.length; i++)
                strData = strData + "," + s[i];
        }

        boolean bValue = false;
        String[] inputContacts = mContacts.split(",");

        // Each token is trimmed and compared exactly, case included, against the stored entries.
        // Tokens repeated within the same input are not compared with each other.
        for (int i = 0; i < inputContacts.length; i++) {
            inputContacts[i] = inputContacts[i].trim();
            if (s != null)
                bValue = (Arrays.asList(s).indexOf(inputContacts[i]) >= 0 ? true : false);
            else
                bValue = false;

            if (!bValue) {
                strData = strData + "," + inputContacts[i];
            }
        }
        if (strData.startsWith(",")) {
            strData = strData.substring(1, strData.length());
        }

        // The old file is deleted and the whole list is written back as one line, which matches
        // the single readLine in readEmailContact.
        try {
            File mailBookfile = new File(mailBook);
            if (mailBookfile.exists()) mailBookfile.delete();
            mailBookfile.createNewFile();
            FileOutputStream fileout = new FileOutputStream(mailBookfile);

            OutputStreamWriter outputWriter = new OutputStreamWriter(fileout);
            outputWriter.write(strData);
            outputWriter.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when the file cannot be opened or is empty; otherwise it returns the stored
     * addresses split on commas.
     */
    private String[] readEmailContact() {
        String myData = null;
        String[] s = null;
        try {
            File file = new File(mailBook);
            FileInputStream fIn = new FileInputStream(file);
            BufferedReader myReader = new BufferedReader(
                    new InputStreamReader(fIn));

            // the mail book is stored on a single line
            myData = myReader.readLine();
            if (myData != null) {
                s = myData.split(",");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return s;
    }

    /**
     * Reports how far an unsuccessful interview got. For example, if sec4 has a start time and
     * every later section is empty, the result is "Unsuccessful \nSECTION sec4". If no section has
     * either timestamp, the result is "Unsuccessful \nLogin".
     */
    private String getLastVisitedSection(Element currElmt) {
        String xmlVal = "";
        try {
            for (int strSec = SectionVar.length - 1; strSec >= 0; strSec--) {
                String mSectionStartVal = "";
                String mModifySectionStartVal = "";
                xmlVal = "";
                // If a tag is missing, item(0) is null and the resulting exception is swallowed by
                // the catch below. The method then returns the empty string set at the start of
                // that pass.
                mSectionStartVal = currElmt.getElementsByTagName(SectionVar[strSec] + "_Start")
                        .item(0).getTextContent();
                if (mSectionStartVal == null)
                    mSectionStartVal = "";

                mModifySectionStartVal = currElmt.getElementsByTagName(
                        SectionVar[strSec] + "_ModifiedStart").item(0).getTextContent();
                if (mModifySectionStartVal == null)
                    mModifySectionStartVal = "";

                // Either the original start time or the modified start time marks the section as
                // visited.
                if (!mSectionStartVal.equals("") | !mModifySectionStartVal.equals("")) {
                    xmlVal = "Unsuccessful \nSECTION " + SectionDescVar[strSec];
                    break;
                } else
                    xmlVal = "";
            }

            if (xmlVal.equals(""))
                xmlVal = "Unsuccessful \nLogin";

        } catch (Exception e) {
        }
        return xmlVal;
    }

    /**
     * Parses each XML file in the folder and, for every record, checks the remote database and
     * adds one to the matching counter. It reads yearMonth, which the caller must set first for
     * week queries. It runs on the AsyncTask's worker thread.
     */
    public void getCounts(File fFile, String WkNo) {
        boolean Sync;
        File[] sucFiles = fFile.listFiles();
        for (int sci = 0; sci < sucFiles.length; sci++) {
            try {
                DocumentBuilder docBuildes = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                Document doc = docBuildes.parse(sucFiles[sci]);
                Element ele = doc.getDocumentElement();
                // Children of the root are cast to Element. Any exception, such as a non-element
                // child, a missing tag or a parse error, goes to the empty catch and ends that
                // file, keeping the counts already added.
                for (int c = 0; c < ele.getChildNodes().getLength(); c++) {
                    Element currElmt = (Element) ele.getChildNodes().item(c);
                    String respId = currElmt.getElementsByTagName(ClsDeclaration.fieldRespid).item(0)
                            .getTextContent();
                    ResultSet rws = null;
                    Sync = false;

                    // A connection is attempted for each record. Without a connection, Sync stays
                    // false and the record counts as not synced.
                    if (clssql.connection(ClsSQLConnection.serverName,
                            ClsSQLConnection.dbName, ClsSQLConnection.Uname,
                            ClsSQLConnection.Pwd)) {
                        // Week "0" means there are no week folders, so TBL4 is checked by
                        // respondent id only. Otherwise the week table named from yearMonth is
                        // checked and the row must also carry tag 'EndRec'. Any returned row marks
                        // the record as synced.
                        if (!WkNo.equals("0"))
                            rws = clssql.executeQuery("select " + ClsDeclaration.fieldRespid + " from ["
                                    + ClsDeclaration.projectName + "_" + yearMonth + "] where respondent_id='" + sqlLiteral(respId) + "' and tag='EndRec'");
                        else
                            rws = clssql.executeQuery("select " + ClsDeclaration.fieldRespid + " from ["
                                    + ClsDeclaration.projectName + "_TBL4] where respondent_id='" + sqlLiteral(respId) + "' ");

                        if (rws != null) {
                            while (true) {
                                if (rws.next()) {
                                    Sync = true;
                                } else {
                                    break;
                                }
                            }
                        }
                    }
                    String mTempSuccessVal = currElmt.getElementsByTagName(ClsDeclaration.fieldSuccess).item(0).getTextContent();

                    // Only the text "1" counts as successful. Together with Sync, it picks exactly
                    // one of the four counters for each record.
                    if (mTempSuccessVal.equals("1")) {
                        if (Sync) succSync++;
                        else succNotSync++;
                    } else {
                        if (Sync) UnsuccSync++;
                        else UnsuccNotSync++;
                    }

                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * The filter position drives both getRespondentData and displayData. Position 0 keeps every
     * row, 1 keeps successful synced rows, 2 successful unsynced, 3 unsuccessful synced and 4
     * unsuccessful unsynced. The sort items are the column headings, so the sort position is a
     * column index.
     */
    private void fillFilterSpin() {
        String[] res = getApplicationContext().getResources().getStringArray(R.array.filter);
        ArrayAdapter<String> spnFilterAdapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.filter_spinnertext, res);
        spnfilter.setAdapter(spnFilterAdapter);

        ArrayAdapter<String> spnSortAdapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.filter_spinnertext, OfflineVariablesDesc);
        spnSort.setAdapter(spnSortAdapter);

    }


    /**
     * Turns each XML record in the folder into a row of the form "f0;f1;f2;f3;recording;sync;"
     * when it passes the filter. It reads the shared yearMonth and bFileNtFound fields. An
     * exception while reading a record is printed and skips the rest of that file, keeping the
     * rows already added.
     */
    private ArrayList<String> getRespondentData(File fFiles, String strWkNo) {
        File[] sucFiles = fFiles.listFiles();
        ArrayList<String> arrdt = new ArrayList<String>();
        int j1 = 0;
        for (int sci = 0; sci < sucFiles.length; sci++) {
            try {
                DocumentBuilder docBuildes = DocumentBuilderFactory.newInstance()
                        .newDocumentBuilder();
                Document doc = docBuildes.parse(sucFiles[sci]);
                Element ele = doc.getDocumentElement();

                for (int c = 0; c < ele.getChildNodes().getLength(); c++) {

                    Element currElmt = (Element) ele.getChildNodes().item(c);

                    String respId = currElmt.getElementsByTagName(ClsDeclaration.fieldRespid).item(0)
                            .getTextContent();
                    String recoardingPath = "";
                    String simStatus = "", simUploadStatus = "";
                    ResultSet rws = null;
                    boolean simSync = false, internet = false;
                    // set when the row matches the selected filter
                    boolean bAddRow = false;
                    // The connection result also decides the labels: "No Internet" versus "Not
                    // Sync" or "Not Uploaded".
                    internet = clssql.connection(ClsSQLConnection.serverName,
                            ClsSQLConnection.dbName, ClsSQLConnection.Uname,
                            ClsSQLConnection.Pwd);

                    if (internet) {
                        if (!strWkNo.equals("0"))
                            rws = clssql.executeQuery("select " + ClsDeclaration.fieldRespid + " from ["
                                    + ClsDeclaration.projectName + "_" + yearMonth + "] where respondent_id='" + sqlLiteral(respId) + "' and tag='EndRec'");
                        else
                            rws = clssql.executeQuery("select " + ClsDeclaration.fieldRespid + " from ["
                                    + ClsDeclaration.projectName + "_TBL4] where respondent_id='" + sqlLiteral(respId) + "' ");

                        if (rws != null) {
                            while (true) {
                                if (rws.next()) {
                                    simSync = true;

                                } else {
                                    break;
                                }
                            }
                        }
                    }

                    // The recording folder follows the same layout as the data: center/respId
                    // without weeks, or center/WEEK<n>/respId with weeks.
                    if (strWkNo.equals("0"))
                        recoardingPath = ClsDeclaration.projectDirectory + "/"
                                + ClsDeclaration.projectName + "_SoundRecord_Files/"
                                + spnCenter.getSelectedItem() + "/" + respId;
                    else
                        recoardingPath = ClsDeclaration.projectDirectory + "/"
                                + ClsDeclaration.projectName + "_SoundRecord_Files/"
                                + spnCenter.getSelectedItem() + "/WEEK"
                                + strWkNo + "/" + respId;

                    boolean isRecordingStatus = readRecordingStatus(respId, recoardingPath);

                    String mSucText = currElmt.getElementsByTagName(ClsDeclaration.fieldSuccess).item(0).getTextContent();

                    String strdt = "";
                    String mRegCnt = "";

                    // The four XML fields are appended only when the record's bucket matches the
                    // filter. For unsuccessful, unsynced records, the Successful_Text cell is
                    // replaced by the last visited section.
                    for (int i = 0; i < OfflineVariables.length - 2; i++) {

                        String currValue = OfflineVariables[i];
                        mRegCnt = currElmt
                                .getElementsByTagName(currValue)
                                .item(0).getTextContent();

                        if (mRegCnt == null)
                            mRegCnt = "";

                        if (mSucText.equals("1")) {
                            if (simSync) {
                                if ((spnfilter.getSelectedItemPosition() == 0)
                                        | (spnfilter.getSelectedItemPosition() == 1)) {
                                    strdt = strdt + mRegCnt + ";";
                                }
                            } else {
                                if ((spnfilter.getSelectedItemPosition() == 0)
                                        | (spnfilter.getSelectedItemPosition() == 2)) {
                                    strdt = strdt + mRegCnt + ";";
                                    btnUploadData.setVisibility(View.VISIBLE);
                                }
                            }
                        } else {
                            if (simSync) {
                                if ((spnfilter.getSelectedItemPosition() == 0)
                                        | (spnfilter.getSelectedItemPosition() == 3)) {
                                    strdt = strdt + mRegCnt + ";";
                                }
                            } else {
                                if ((spnfilter.getSelectedItemPosition() == 0)
                                        | (spnfilter.getSelectedItemPosition() == 4)) {
                                    if (currValue.equals("Successful_Text"))
                                        mRegCnt = getLastVisitedSection(currElmt);
                                    strdt = strdt + mRegCnt + ";";
                                }
                            }
                        }
                    }

                    simStatus = "";
                    // The loop keeps the last row returned. Because the rows are ordered by srNo
                    // descending, that is the upload date of the lowest srNo.
                    if (isRecordingStatus) {
                        String SimExistDate = "";
                        ResultSet rs = clssql.executeQuery("select UploadDate from "
                                + ClsDeclaration.projectName
                                + "_RecordingDetails where respID = '"
                                + sqlLiteral(respId) + "' order by srNo desc");
                        while (rs.next()) {
                            SimExistDate = rs.getString("UploadDate");
                        }
                        simStatus = SimExistDate;
                    } else {
                        // A missing folder gives "No Recording". Otherwise, no connection gives
                        // "No Internet", and anything else gives "Not Uploaded".
                        if (bFileNtFound)
                            simStatus = "No Recording";
                        else
                            if (!internet)
                                simStatus = "No Internet";
                            else
                                simStatus = "Not Uploaded";
                    }

                    // The recording status is appended even to rows the filter rejects; those rows
                    // are still dropped because bAddRow stays false.
                    simStatus = simStatus + ";";
                    strdt = strdt + simStatus;

                    // without an upload date the last field value is kept
                    if (mSucText.equals("1")) {
                        if (simSync) {
                            if ((spnfilter.getSelectedItemPosition() == 0)
                                    | (spnfilter.getSelectedItemPosition() == 1)) {
                                // Synced rows show the last upload_Date1 from a master table:
                                // projectName_master when there are no weeks, and
                                // projectName_<yearMonth>_master for a week.
                                if (strWkNo.equals("0"))
                                    rws = clssql.executeQuery("select upload_Date1 from ["
                                            + ClsDeclaration.projectName
                                            + "_master] where respondent_id = '"
                                            + sqlLiteral(respId) + "'");
                                else
                                    rws = clssql.executeQuery("select upload_Date1 from ["
                                            + ClsDeclaration.projectName + "_" + yearMonth
                                            + "_master] where respondent_id = '"
                                            + sqlLiteral(respId) + "'");
                                while (rws.next()) {
                                    mRegCnt = rws.getString("upload_Date1");
                                }
                                simUploadStatus = mRegCnt;
                                strdt = strdt + simUploadStatus + ";";
                                bAddRow = true;
                            }
                        } else {
                            // displayData treats only the "Not Sync" text as unsynced.
                            if (internet) {
                                simUploadStatus = "Not Sync";

                            } else {
                                simUploadStatus = "No Internet";
                            }

                            if ((spnfilter.getSelectedItemPosition() == 0)
                                    | (spnfilter.getSelectedItemPosition() == 2)) {
                                strdt = strdt + simUploadStatus + ";";
                                bAddRow = true;
                            }
                        }
                    } else {
                        if (simSync) {
                            if ((spnfilter.getSelectedItemPosition() == 0)
                                    | (spnfilter.getSelectedItemPosition() == 3)) {
                                // Same master-table lookup as in the successful, synced case
                                // above.
                                if (strWkNo.equals("0"))
                                    rws = clssql.executeQuery("select upload_Date1 from ["
                                            + ClsDeclaration.projectName
                                            + "_master] where respondent_id = '"
                                            + sqlLiteral(respId) + "'");
                                else
                                    rws = clssql.executeQuery("select upload_Date1 from ["
                                            + ClsDeclaration.projectName + "_" + yearMonth
                                            + "_master] where respondent_id = '"
                                            + sqlLiteral(respId) + "'");
                                while (rws.next()) {
                                    mRegCnt = rws.getString("upload_Date1");
                                }
                                simUploadStatus = mRegCnt;
                                strdt = strdt + simUploadStatus + ";";
                                bAddRow = true;
                            }
                        } else {
                            if (internet) {
                                simUploadStatus = "Not Sync";

                            } else {
                                simUploadStatus = "No Internet";
                            }
                            if ((spnfilter.getSelectedItemPosition() == 0)
                                    | (spnfilter.getSelectedItemPosition() == 4)) {
                                strdt = strdt + simUploadStatus + ";";
                                bAddRow = true;
                            }

                        }

                    }
                    // j1 always equals the list's size, so each add appends rows in file order.
                    if (bAddRow) {
                        arrdt.add(j1, strdt);
                        j1++;
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return arrdt;
    }

    /**
     * Sorts whole rows in place in ascending order by column srtPstn, using a bubble sort, and
     * returns the same array. Ids are compared as numbers, so "9" comes before "10", which a plain
     * string compare would reverse. Empty ids count as 0. An exception, such as an unparsable date
     * or a null cell, stops the sort and returns the rows in their current order.
     */
    private String[][] sorting2DArray(String[][] DataVlue, int srtPstn, String mSort) {

        try {
            for (int i = DataVlue.length - 1; i >= 0; i--) {
                for (int j = 0; j < i; j++) {
                    // The comparison is chosen by the column's label on every comparison.
                    if (mSort.equals("Age") | mSort.equals("Respondent Id")) {
                        String s1 = DataVlue[j][srtPstn];
                        String s2 = DataVlue[j + 1][srtPstn];
                        if (s1.equals("")) s1 = "0";
                        if (s2.equals("")) s2 = "0";
                        if (Long.parseLong(s1) > Long.parseLong(s2)) {
                            String[] swap = DataVlue[j];
                            DataVlue[j] = DataVlue[j + 1];
                            DataVlue[j + 1] = swap;
                        }
                    } else if (mSort.equals("Interview Date")) {
                        // Dates must match the pattern that View Data also uses for its timestamp,
                        // with month names in the UK locale.
                        SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy hh:mm:ss a", Locale.UK);
                        Date date1 = sdf.parse(DataVlue[j][srtPstn]);
                        Date date2 = sdf.parse(DataVlue[j + 1][srtPstn]);
                        if (date1.compareTo(date2) > 0) {
                            String[] swap = DataVlue[j];
                            DataVlue[j] = DataVlue[j + 1];
                            DataVlue[j + 1] = swap;
                        }
                    } else {
                        String s1 = DataVlue[j][srtPstn];
                        String s2 = DataVlue[j + 1][srtPstn];
                        if (s1.compareTo(s2) > 0) {
                            String[] swap = DataVlue[j];
                            DataVlue[j] = DataVlue[j + 1];
                            DataVlue[j + 1] = swap;
                        }
                    }

                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return DataVlue;
    }

    /**
     * Adds a title TextView, then the grid through createHeader, then one row per entry. It counts
     * successes and appends the HTML to mHtmlTbl. It returns the title's id, which is viewID + 1.
     */
    private int displayData(int viewID, String[][] mData) {
        TextView centerCnt = new TextView(this);
        viewID = viewID + 1;
        centerCnt.setId(viewID);
        centerCnt.setText("Status Of " + spnCenter.getSelectedItem());

        if (mData.length == 0)
            centerCnt.setText(centerCnt.getText() + " (No Record Found )");

        centerCnt.setBackgroundColor(getApplicationContext().getResources().getColor(R.color.OfflineHeader));
        RelativeLayout.LayoutParams pm = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        centerCnt.setLayoutParams(pm);
        relOffline.addView(centerCnt);

        GridLayout.LayoutParams paramsCMDGroups;
        TextView CMDTitle;

        successCnt = 0;
        unsuccCnt = 0;
        mWKHtml = "";
        createHeader(viewID, mData.length);

        try {

            for (int i = 0; i < mData.length; i++) {
                blnDataPresent = true;
                mWKHtml = mWKHtml + "<tr>";

                // These columns come from the fixed row layout built by getRespondentData.
                String sucText = mData[i][succndex];
                String synceUploadStatus = mData[i][uplIndex];
                String recordglUplStatus = mData[i][uplRecIndex];

                // Success is decided by comparing column 3 with ClsDeclaration.strSucessTxt; an
                // unsuccessful row may hold section text in that cell.
                if (sucText.equals(ClsDeclaration.strSucessTxt))
                    successCnt = successCnt + 1;
                else
                    unsuccCnt = unsuccCnt + 1;

                boolean sync = true;

                // Only "Not Sync", in any letter case, marks a row unsynced here. A date or any
                // other text counts as synced.
                if (synceUploadStatus.equalsIgnoreCase("Not Sync"))
                    sync = false;

                for (int j = 0; j < mData[i].length; j++) {

                    paramsCMDGroups = new GridLayout.LayoutParams();
                    // Data rows start at grid row i + 1 because row 0 holds the headings.
                    paramsCMDGroups.rowSpec = GridLayout.spec(i + 1);
                    paramsCMDGroups.columnSpec = GridLayout.spec(j);
                    paramsCMDGroups.setGravity(Gravity.FILL);
                    paramsCMDGroups.setMargins(1, 1, 1, 1);

                    CMDTitle = new TextView(this);
                    CMDTitle.setText(mData[i][j]);
                    int padding = 5;
                    CMDTitle.setPadding(padding, padding, padding, padding);
                    CMDTitle.setGravity(Gravity.CENTER);

                    // cells outside the selected filter are not added to the grid
                    if (sucText.equals(ClsDeclaration.strSucessTxt)) {
                        // Successful rows get a white background, and unsynced ones also get the
                        // sucessButNotSync text colour. In synced rows with a "Not Uploaded"
                        // recording, the cells get the recnotUpload colour and the upload button
                        // is shown. Unsuccessful rows get a grey background.
                        CMDTitle.setBackgroundColor(getResources().getColor(R.color.white));
                        if (!sync) {
                            CMDTitle.setTextColor(getResources().getColor(R.color.sucessButNotSync));
                            mWKHtml = mWKHtml + "<th bgcolor=" + strWhite + "> <font color=" + sucButnotsync + ">" + mData[i][j] + "</font></th>";
                            if (!((spnfilter.getSelectedItemPosition() == 0)
                                    | (spnfilter.getSelectedItemPosition() == 2)))
                                continue;
                        } else {
                            if (recordglUplStatus.equalsIgnoreCase("Not Uploaded")) {
                                btnUploadData.setVisibility(View.VISIBLE);
                                CMDTitle.setTextColor(getResources().getColor(R.color.recnotUpload));
                            }
                            mWKHtml = mWKHtml + "<th bgcolor=" + strWhite + ">" + mData[i][j] + "</th>";
                            if (!((spnfilter.getSelectedItemPosition() == 0)
                                    | (spnfilter.getSelectedItemPosition() == 1)))
                                continue;
                        }
                    } else {
                        CMDTitle.setText(mData[i][j]);
                        if (!sync)
                            mWKHtml = mWKHtml + "<th bgcolor=" + strGrey + ">" + mData[i][j] + "</th>";
                        CMDTitle.setBackgroundColor(getResources().getColor(R.color.Grey));
                        if (!sync) {
                            if (!((spnfilter.getSelectedItemPosition() == 0)
                                    | (spnfilter.getSelectedItemPosition() == 4)))
                                continue;
                        } else {
                            if (recordglUplStatus.equalsIgnoreCase("Not Uploaded")) {
                                btnUploadData.setVisibility(View.VISIBLE);
                                CMDTitle.setTextColor(getResources().getColor(R.color.recnotUpload));
                            }
                            mWKHtml = mWKHtml + "<th bgcolor=" + strWhite + ">" + mData[i][j] + "</th>";
                            if (!((spnfilter.getSelectedItemPosition() == 0)
                                    | (spnfilter.getSelectedItemPosition() == 3)))
                                continue;
                        }
                    }

                    CMDTitle.setLayoutParams(paramsCMDGroups);
                    mGrid.addView(CMDTitle);
                }
            }
            mWKHtml = mWKHtml + "</tr>";
        } catch (Exception ex) {
            ex.printStackTrace();

        }
        // mStartIndex marks the end of the title before the counts are appended, so the 1.5x span
        // enlarges only the title. For "Status Of C1", that is characters 0 to 11.
        int mStartIndex = centerCnt.getText().length();


        if (mData.length > 0)
            centerCnt.setText(centerCnt.getText() + "\nSuccessful: " + successCnt
                    + "\t\tUnsuccessful: " + unsuccCnt);
        // The HTML title row spans the six columns and comes before this call's rows in mHtmlTbl.
        String htmlBodyTitle = "<tr bgcolor=" + StatuslblColor + "><th ><td colspan=\"6\" align=\"center\"><font size=\"5\" style=\"bold\"><b>" +
                centerCnt.getText().toString() + "<b></font></td></th></tr>";
        mHtmlTbl = mHtmlTbl + htmlBodyTitle + mWKHtml;
        Spannable WordtoSpan = new SpannableString(centerCnt.getText().toString());

        WordtoSpan.setSpan(new RelativeSizeSpan(1.5f), 0, mStartIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        centerCnt.setText(WordtoSpan);

        return viewID;
    }


    private void readCalendar() {
        String temp;
        String[] calValue;
        String weekNo;
        try {
            ClsDeclaration.hpCalendarValue = new HashMap<String, String>();
            for (int i = 0; i < ClsDeclaration.arrCalendar.length; i++) {
                temp = ClsDeclaration.arrCalendar[i];
                if (temp != null) {
                    calValue = temp.split("\t");
                    weekNo = calValue[5];
                    String samp = calValue[7];
                    ClsDeclaration.hpCalendarValue.put(weekNo, samp);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * yearMonth becomes the value that ClsDeclaration.hpCalendarValue maps to the selected week
     * label, or null if there is no entry. The week's table name is then built from it.
     */
    protected void readCalendarFile() {

        String str = spnWeek.getSelectedItem().toString();
        yearMonth = ClsDeclaration.hpCalendarValue.get(str);

    }

}
