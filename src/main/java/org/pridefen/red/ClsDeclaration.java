/*
 * Holds the app's constants and the mutable global state that all screens read and write through
 * plain public static fields, with no locking. Some of these fields are read from AsyncTask
 * background threads in DataSend, EmailLog and QuotaView. Paths are built from projectName and
 * projectDirectory once, when the class is first loaded. Fields without an initial value are null,
 * 0 or false until some code assigns them.
 */
package org.pridefen.red;

import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.os.Environment;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Stack;

//Project constants and the global state shared by all screens
public class ClsDeclaration {

	//Project name and directory (projectName first: the paths below are built on it)
	public static String projectName = "RED";
	/**
	 * Evaluated once at class load from the external storage root. Changing projectName later
	 * rebuilds neither this path nor any path built on it below.
	 */
	public static String projectDirectory = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + projectName + "/";
	public static String displayPrjName;

	//Device files
	public static String projectIni = projectDirectory + "/" + projectName + "_Project.ini";
	public static String projectsetting = projectDirectory + "/" + projectName + "_ProjectSetting.ini";
	public static String settingIni = projectDirectory + "/" + projectName + "_Setting.ini";
	public static String latLnginiPath = projectDirectory + "/" + projectName + "_LatLng.ini";
	public static String latLngXMLPath = projectDirectory + "/" + projectName + "_LatLng.xml";
	public static String uploadRerdDetail = projectDirectory + "/" + projectName + "_UploadedRecords.txt";
	public static String QCTagDtlsPath = projectDirectory + "/" + projectName + "_QCTagDetails.xml";
	/**
	 * Ends with "/", so file names can be appended to it directly.
	 */
	public static String VODirectory = projectDirectory + "/VoiceOver/";
	public static String mVOExtension = ".mp3";
	public static String thumbnailextension = "_thumb.jpg";
	/**
	 * Declared without a value, so each is null until assigned. QuotaView reads quotaPath,
	 * RecorderService reads VideoDirectory and ServerConfigureActivity reads SQLSettingPath, so
	 * these must be set before those screens run.
	 */
	public static String SQLSettingPath, weekini, DataFileEditInfoFilePath, recordingPath;
	public static String BackupDirecotory, PhotoDirectory, ScreenShotDirectory, ScreenCapDirectory, VideoDirectory;
	public static String TransDirectory, QreTransFilePath, SynchedFilePath, VersionDetailsPath, Clickcountpath;
	public static String quotaPath, quotaTableName, quotaCodeWidthPath, quotaCodeWidthTableName;
	public static String RespRefPath, RespRefID_NodeName, sychStatusDataPath, DTXMLFile;

	//Asset paths
	public static String ImageCapiPath, ResImageCapiPath, VideoCapiPath, VoiceOverDir, PriorityPath, CalenderTXT;
	public static String RandomRecordingTxt, interviewDetails, maxDiffPath, AlertmsgPath;

	//Library files: suffixes after <projectName>Files/<projectName>
	public String RoutingLibPath = "_Routing.xml";
	/**
	 * Unlike most fields here, these are instance fields: reading them needs a ClsDeclaration
	 * object, and each object has its own copy.
	 */
	public String QreLibPath = "_Qre.xml";
	public String RespLibPath = "_RespDetails.xml";
	public String PostRespLibPath = "_PostRespDetails.xml";
	public String profileIni = projectDirectory + "/" + projectName + "_Profile.ini";

	//Library sheet layout
	public static int QreSheetColumn = 40;
	public static int RoutingSheetColumn = 45;
	public static int DetailSheetColumn = 20;
	public static int qreStartRow = 7;
	public static int standardLangCol = 36;

	//Base hosting servers
	public static int NoBaseServer = 1;
	/**
	 * serverName and serverShortName are parallel one-entry arrays, matching NoBaseServer = 1.
	 * Like the three fields after them, they are instance fields.
	 */
	public String[] serverName = {"127.0.0.1"};
	public String[] serverShortName = {"127.0.0.1"};
	public String databaseName = "VKSCAPI";
	public String userName = "sa";
	public String password = "Red@1234";
	/**
	 * These flags are strings holding "0", not booleans, so code has to compare them as text.
	 */
	public static String DataBit = "0", ErrorBit = "0", recordBit = "0";
	public static String FTPVOPath, FTPVOUName, FTPVOPwd, FTPRecPath, FTPRecUName, FTPRecPwd;
	public static int APIType = 1;

	//Mail
	public static String mailhost = "127.0.0.1";
	public static String portNo = "3465";
	public static String emailFromId = "capi@red.localhost";
	public static String emailFromPwd = "Mail@1234";
	public static String emailID = "data@red.localhost";
	public static String disablemailbtn = "0";
	/**
	 * SimpleDateFormat pattern: day, short month name, year, then a 12-hour time with an AM/PM
	 * marker. It is the same pattern as timeformat.
	 */
	public static String emailTimePattern = "dd-MMM-yyyy hh:mm:ss a";

	//Feature switches
	public static boolean isQuotaCheckOn = true;
	/**
	 * Static and non-final, so they can be switched at run time for the whole app. QuotaView
	 * downloads quota files only while isQuotaCheckOn is true.
	 */
	public static boolean blnfestTheme = true;
	public static boolean mBlnGPSCheckONStart = true;
	public static boolean mBlnStartLastAccess = true;
	public static boolean isMulti_lang_alert = true;
	public static boolean thumbnailupload = true;
	public static boolean swipeOn = false;
	public static boolean ApplyFont = false;
	public static boolean ApplyFontSizeToQuestionText = false;
	/**
	 * These switches are coded as strings rather than booleans, so readers must compare their
	 * text.
	 */
	public static String offlineRegistration = "0";
	public static String isRandomRecOn = "0";
	public static String livestatus = "2";
	public static String dataSending = "0";
	public static String showPrevious = "Y";
	/**
	 * 0 until assigned.
	 */
	public static int gps_waitTime;
	public static String Tl_pass;

	//Ids, dates and formats
	public static int devIdLen = 3;
	public static String DATAWEEK = "1";
	/**
	 * The array holds the string DATAWEEK had at class load. Assigning DATAWEEK later does not
	 * change this entry.
	 */
	public static String[] arrWEEK = {DATAWEEK};
	/**
	 * The 9 adds up as 1 character of DATAWEEK, 3 of device id (devIdLen), 2 of centre code and 3
	 * of serial. If DATAWEEK's length or devIdLen changes, this must change with it.
	 */
	public static int lenRespId = 9; //DATAWEEK + device id + centre code (2) + serial (3)
	public static String dtPattern = "dd-MMM-yyyy";
	public static String dateformat = "dd/MM/yyyy";
	/**
	 * HH is a 24-hour clock. timeformat below uses hh, a 12-hour clock read together with the "a"
	 * marker.
	 */
	public static String time1format = "HH:mm:ss";
	public static String timeformat = "dd-MMM-yyyy hh:mm:ss a";
	/**
	 * Twelve digits with no separators and a 24-hour hour.
	 */
	public static String dtImagePattern = "ddMMyyHHmmss";

	//Data file tags
	public static String fieldRespid = "Respondent_Id";
	/**
	 * These are XML element names in the data files. DataSend looks up fieldRespid elements to
	 * find the respondent ids in each file.
	 */
	public static String fieldRespName = "Respondent_name";
	public static String fieldUniqRespId = "UniqueRespId";
	public static String fieldEndRec = "EndRec";
	public static String fieldProjName = "Project_Name";
	public static String fieldCenterCode = "Centre_Code";
	public static String fieldCentreName = "Centre_Name";
	public static String fieldDeviceId = "Device_Id";
	public static String fieldTL_Name = "TL_Name";
	public static String fieldTl_Code = "TL_Code";
	public static String fieldInterviewerName = "Interviewer_Name";
	public static String fieldInterviewer_Code = "Interviewer_Code";
	public static String fieldSuccess = "Successful";
	public static String fieldSuccessText = "Successful_Text";
	public static String fieldStartDate = "Start_Date";
	public static String fieldStartTime = "Start_Time";
	public static String fieldStartTime1 = "Start_Time1";
	public static String fieldEndTime = "End_Time";
	public static String fieldTimedifference = "Time_Difference";
	public static String fieldModifiedStarttime = "Modified_Start_Time";
	public static String fieldModifiedEndTime = "Modified_End_Time";
	public static String fieldModifiedTimeDifference = "Modified_Time_Difference";
	public static String mlatitudeEnd = "Latitude_end";
	public static String mlongitudeEnd = "Longitude_end";
	/**
	 * Built from the field names above at class load, so reassigning those fields later does not
	 * change this array. It mixes those fields with literal names, giving 20 entries in a fixed
	 * order.
	 */
	public static String[] livestatusarr = {fieldRespid, fieldRespName, fieldSuccess, fieldSuccessText, fieldCentreName,
			fieldTL_Name, fieldInterviewerName, fieldStartTime, fieldEndTime, "SWVersion", "Device_srno", "Interview_Date",
			"Latitude", "Longitude", "Latitude_end", "Longitude_end", "Modified_Latitude", "Modified_Longitude",
			"Modified_Latitude_end", "Modified_Longitude_end"};
	public static String[] versionDetailstag = {"Apkname", "Version", "Description", "UploadDate", "UploadTime"};
	/**
	 * Codes kept as strings, "1" for rotate and "2" for random.
	 */
	public static String DO_Rotate = "1", DO_Random = "2";
	public static String FilterSelected = "Selected", FilterNonSelected = "NonSelected";

	//Texts
	public static String strSucessTxt = "Successful";
	public static String strUnsuccesstxt = "Unsuccessful";
	public static String UploadStatus = "Uploaded";
	public static String terminateMsg = "The interview will be terminated. Do you want to continue?";
	/**
	 * senddata1, senddata2 and senddata3 are three separate sentences; any code that shows them
	 * must join them.
	 */
	public static String senddata1 = "The data files of this centre not yet uploaded will be sent by email.";
	public static String senddata2 = "Please keep the internet connection on till the mail is sent.";
	public static String senddata3 = "Do you want to continue?";
	public static String selectionMsg;

	//Languages and fonts
	public static String EnglishLangCode = "01";
	public static String stdLangName = "English";
	public static String fntStandard = "Standard", fntRegional = "Regional";
	public static float standardFntSize = 20, regionalFntSize = 20;
	public static float standardViewFntSize = 18, regionalViewFntSize = 18;
	/**
	 * null until fonts are loaded, so code that applies them has to be reached after that.
	 */
	public static Typeface standardFnt, regionalFnt;
	public static String[] langname;
	public static String langSel, langCodeSel, regLangName, regLangCodeCol;
	public static int regcolumnnumber;
	public static boolean RegionalDisplay, gblnTranslation;

	//Device and registration
	public static String gdeviceId, gcentreCode, gcentreName, devId, LoginPwd = "";
	public static String DevRegLat, DevRegLng, DevRegAddress, Dev_lastlocation, gpsAddress;
	/**
	 * Both default to 0.0. GPSTracker also reports 0.0 when it has no fix, so a zero value cannot
	 * be told apart from a missing location.
	 */
	public static double lat, lng;
	public static boolean misGPSEnabled;

	//Versions
	public static String swVersion, TransVersion, intrwDetailsVersion;
	/**
	 * These collections are created at class load and shared by every screen. Clearing or
	 * refilling one changes what every reader sees.
	 */
	public static ArrayList<String> versionarr = new ArrayList<>();
	public static LinkedHashMap<String, VersionData> mVersionDetails = new LinkedHashMap<>();
	public static HashMap<String, String> mlangdesc = new HashMap<>();
	public static Document gbackdoc;

	//Questionnaire
	public static String[][] arrQre, arrQreBinary, arrRouting, arrRespDetails;
	public static String[] FieldsTag, arrQName;
	public static String[] arrCalendar = new String[0];
	public static String[] labelsQuestion = new String[2];
	public static ArrayList<String> TransQreHeader = new ArrayList<>();
	public static ArrayList<String> MultiTypeGridQuestions = new ArrayList<>();
	public static ArrayList<String> arrRandomRecText = new ArrayList<>();
	public static ArrayList<String> arrRandRecQuestion = new ArrayList<>();
	public static HashMap<String, ArrayList<String>> hsSpinnerItemText = new HashMap<>();
	public static HashMap<String, ArrayList<String>> hsSpinnerItemCode = new HashMap<>();
	public static HashMap<String, ArrayList<String>> hsarrGridFieldName = new HashMap<>();
	public static HashMap<String, String[][]> hsmaxDiff = new HashMap<>();
	public static HashMap<String, QuotaModelClass> hsQuotaRow = new HashMap<>();
	public static HashMap<String, Integer> hsQuotaCodeWidthRow = new HashMap<>();
	public static ArrayList<HashMap<String, String>> Alertmsgs = new ArrayList<>();
	public static ArrayList<HashMap<String, String>> mFestThemeDs = new ArrayList<>();
	public static ArrayList<HashMap<String, String>> mPriorityDs = new ArrayList<>();
	public static ArrayList<String> itemArrayMsgId = new ArrayList<>();
	public static HashMap<Integer, String> itemArrayMsg_eng = new HashMap<>();
	public static HashMap<Integer, String> itemArrayMsg_reg = new HashMap<>();
	public static HashMap<String, String> hsVOQuestion = new HashMap<>();
	public static HashMap<String, String> hpCalendarValue = new HashMap<>();
	/**
	 * null until assigned, unlike the collections above, which start empty.
	 */
	public static NodeList ndPriorities;
	public static String FestRating = "";

	//Current interview
	public static Document gdoc;
	/**
	 * The interview in progress. These are static, so only one interview can be held at a time,
	 * and starting another replaces them.
	 */
	public static Element gdataRow;
	public static String respId, uniqRespId, respName, interviewerName, mCurrentDateBeingInterviewed, mDisplQname;
	public static boolean isInEditMode, mBlnFulRec;
	public static String isLive;
	public static RecMicToMp3 gRecorder, gRecorderQuestionWise;

	//Paging and rotation
	public static ArrayList<HashMap<String, String>> ParentViewCollection = new ArrayList<>();
	public static Stack<Integer> sequenceStack = new Stack<>();
	/**
	 * Paging starts at form 1 and page 1 with pgEndIndex -1. The rotation indexes below also start
	 * at -1.
	 */
	public static int showFormNo = 1, pgno = 1, pgStartIndex = 1, pgEndIndex = -1;
	public static int CustomParentId, QREHeadingIndex, currentgridrowindex, mVideolooping;
	public static int mRotateIndex = -1, mRotateFromPg = -1, mRotateToPg = -1, mRotateCurPg = -1, mRotateCurPgPre = -1;
	public static boolean mRotateOn, mRotateFirst, isFillMaxDiff, blnNext, isgotoclick, blnScreen, blnLastActivity;
	public static ImageButton gbtnNext, gbtnPrevious;
	public static RelativeLayout gbtnVO;

	//Synchronisation and uploads
	public static String SynchSQLTableName;
	/**
	 * Starts null rather than empty, unlike the other lists, so it must be assigned before it is
	 * read.
	 */
	public static List<SynchFileDetails> mSynchFileDetails;
	public static ProgressDialog pgbDlg, pgbDlgRecUpload;
	/**
	 * Counters start at 0 and keep their values across screens until reset.
	 */
	public static int FreshCount, ModifyCount, SCount, UCount, mEmailRunningId;
	public static boolean isSynchAll, isShowall, showalldata, showEmailProgress, blnUploadOn, isthumbnail;

	//Permissions
	public static ArrayList<Model_permission> arrlstPermission = new ArrayList<>();
	public static PermissionListAdapter adpPermission;
	public static int Permission_Pos_Adapter;
}
