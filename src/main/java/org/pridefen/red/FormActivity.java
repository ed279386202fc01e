/*
 * Builds one questionnaire page from the routing and Qre tables shared in ClsDeclaration, collects
 * its answers and moves on. showPage uses setParentView to give each question its
 * ParentViewCollection entry and createControl to build its widget; arrControls, arrFields and
 * arrOptions keep these by position - 1. Next runs checkForSelection, then onSave (addValues for
 * each question, into the data row and the XML file), the terminate and quota checks and the
 * routing condition. It then pushes the page on sequenceStack and restarts this activity; Previous
 * pops the stack. Exit records the result and the interview length, then opens Thanks.
 */
package org.pridefen.red;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/* The questionnaire screen: one instance per page (routing rows pgStartIndex..pgEndIndex with the same page no, col 17).
 *
 * Routing col 3, question type               | Routing columns read here (other columns: see ClsFunction)
 *   1  label only (the end page)             |   6  condition "IF((Q1=03))GOTOQ5;..." for ClsCondtion, "0" none (page's last row)
 *   2  single choice   GridView+BinderDataRB |   7  MaxSelection "min,max": max 0 no limit, 1 single
 *   3  multiple choice GridView+BinderDataCB |   8  logic: terminate codes "(05,7:9)", "0" none
 *   4  tiles  GridView+BinderDataPriority    |  11  RReflect: exclusive codes "x,98:99", "0" none
 *      (ranked when Qre col 24 is 1)         |  12  RFilter "X(Qname,Field,Selected|NonSelected)", "0" none
 *   7  tick grid ClsGridLayout               |  14  REnableFlag "1" enable formulas of Qre col 26, "0" col 26 = checked
 *  10  textbox grid     EditText             |  15  mRMask "1" mask options by Qre col 29, "0" none
 *  22  number grid      NumberPicker         |  16  size spec "tileH,tileW:panelH,panelW"
 *  23  date grid        DatePicker           |  18  langDisplay "1" one language, "2" standard and regional
 *  24  time grid        TimePicker           |  19  compulsory "1" every cell of a grid answered, "0" optional,
 *  25  dropdown grid    Spinner              |      "2" optional, a blank text saved as 0
 *  26  multi-type column grid                | Qre Heading row: 4 image under the question, 8 range "min:max" (10, 22),
 *  30  MaxDiff ClsGridLayoutMaxDiff          |   11 display Qname, 25 date pattern (23) or time format "1" 12h / "2" 24h (24),
 *  31  smiley ClsRating, 32 star RatingBars  |   28 field; lists: codes in col 28, "other" text in col28_otherspecifyN.
 *  33  drag-drop, 34 consideration,         | Grids: rows = sideHeadings (field col 28), columns = Scales codes
 *  35  single brand box, 36 pin on image,    |   (22: 1..Routing col 5); field <st>_<column>, 25 adds
 *  37  shelf                                 |   <st>_transferother_<code> when a listItem has Qre col 33.
 *  38  TOM / spontaneous: TomSpont, tagname = Heading col 28
 * Tick grids 7, 30: rows = sideHeadings, columns = Scales; Routing col 23 "2" one value per statement (sideHeading col 28,
 *   a tick holds the scale code), "3" one per scale (Scales col 28, a tick holds the statement code); col 7 "min,max"
 *   ticks per line, max 1 one tick per line. 30 (col 23 "3"): the items of task Routing col 5 (1..) of the design
 *   Heading col 25 in <P>_MaxDiff.xml; an item takes one tick. Saved: the ticked codes (getDataGridValue option 2).
 * 31: brands = sideHeadings (4 image, 28 field), smileys = Scales (4 image, 3 code); size spec col 16 "..:H,W".
 * 32: a RatingBar per sideHeading (28 field) of Routing col 5 stars; saved: the stars given.
 * 26: Routing col 4 rows; Qre rows with col 5 = grid Qname (its own Heading: "-"), per column (col 1 = column Qname)
 *   a Heading (6 FormType 10/28 text, 23 date, 24 time, 25/29 dropdown, 8 range, 10 rows, 12 cell condition
 *   "IF(expr):T|F", 15/16 its message standard/regional, 25 format, 28 field, 29 mask "(expr)"), a ShortHeading
 *   (caption) and listItems. Rows count when their check box is ticked: <Qname>_R<r>_Checked, <field>_<r>, and for
 *   23/24 the picker's check box <field>_Checked_<r>.
 * 33, 34 ClsDragDrop(Consideration): brands = sideHeadings (4 image, 28 field), boxes = Scales (3 code, 5 capacity, "0" any,
 *   8/9 colours); size spec col 16 "..:H,W"; saved: each brand's box code; every brand must be dropped (35 too).
 * 35 ClsDragDropWithSingleBrandBox: ShortHeading (caption), cards = Scales (3 code, 4 drawable), brands = sideHeadings.
 * 36 ClsPinOnImage: ShortHeading (4 image, 5 "W:H"), pins = Scales (3 code, 4 / 6 drawable without / with comment,
 *   5 line, 28 field): <field>_TopLeft "top,left", <field>_eventXY, <field>_Comment, <Qname>_View_Width / _View_Height.
 * 37 ClsShelfForm: products = sideHeadings (3 code, 4 drawable, 7 big drawable, 6 shelf); col 20 "1" a cart whose
 *   codes go to Heading col 28.
 * Page features: col 13 display order "(T,swaps)[;(T,swaps)]" (T 1 rotate, 2 random; <Qname>_Rotate / _Random);
 *   col 26 "Rotate(<last Qname>,(<list>))": the pages up to <last Qname> are asked once per item of the list (Qre
 *   sideHeadings with col 1 = <list>), "$" in the texts is the item and list fields get "_<item code>";
 *   col 21 "1" record / play buttons (<Qname>_Record, in a rotation <Qname>_Record_<item code>), col 36 "1"
 *   question-wise audio recording, col 25 "1" video recording (RecorderService); a Heading col 4 "*.mp4" is a video
 *   from <P>/Video Files (Next once played).
 *   Quota (isQuotaCheckOn): a <P>_QA.xml cell whose RoutingNo is a row of the page, Achieved >= SampleSize and the
 *   respondent in it (ClsQuotaCondtion on its XML "IF(expr)") terminates as a terminate code does.
 */
public class FormActivity extends Activity {

    public static SurfaceHolder mSurfaceHolder;

    //ParentViewCollection keys taken straight from the routing row
    static final String[] PVC_KEYS = {"Qname", "mRDO", "CodeWidthSy", "RFilter", "REnableFlag", "mRMask", "langDisplay", "MaxSelection", "logic", "RReflect", "mViewZoom"};
    /**
     * PVC_COLS[i] is the routing column stored under PVC_KEYS[i], so both arrays must keep the
     * same length and order; for example, index 7 maps "MaxSelection" to column 7 and index 0 maps
     * "Qname" to column 10.
     */
    static final int[] PVC_COLS = {10, 13, 33, 12, 14, 15, 18, 7, 8, 11, 20};
    /**
     * Indexed by the alert id that checkForSelection returns: 1 means too few selections, 2 means
     * a value out of range. Index 0 is never shown, because 0 means the page may be left.
     */
    static final String[] arrMsg = {"", "Please select an option", "Value out of range"};

    ImageButton btnNext, btnPrevious, btnExit;
    Button btnTrans;
    RelativeLayout relPage;
    ClsFunction clsFn = new ClsFunction();
    ClsMain clsMain = new ClsMain();
    //per question of the page (index = position - 1)
    ArrayList<View> arrControls = new ArrayList<View>();
    /**
     * Field names of each question, in the order addValues pairs them with values. The entry stays
     * null for types whose field names their own classes produce (31, 32, 26, 33 to 37).
     */
    ArrayList<String[]> arrFields = new ArrayList<String[]>();
    /**
     * Option maps of list questions (2, 3, 4), shared with their adapters and read by isTerminate;
     * null for every other type.
     */
    ArrayList<List<HashMap<String, String>>> arrOptions = new ArrayList<List<HashMap<String, String>>>();
    /**
     * The last field/value pairs written by onSave or by onExitClick.
     */
    String[][] arrFieldsValues;
    /**
     * Set while the page is built, so onLeavePage knows whether to stop question-wise recording or
     * the video recorder service.
     */
    boolean blnAutoRec, blnVideo;
    /**
     * Kept so onDestroy can unregister it; it stays null on a TOM page, which returns before
     * registering.
     */
    BroadcastReceiver mBatteryReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_form);

        // The respondent's data row and dataset live in the Application object, so they survive
        // the finish and restart between pages. They are copied into the shared ClsDeclaration
        // fields that every page reads.
        CAPIStructure app = (CAPIStructure) getApplication();
        ClsDeclaration.respId = app.getRespID();
        ClsDeclaration.DTXMLFile = app.getXMLFileName();
        ClsDeclaration.gdataRow = app.getDataRow();
        ClsDeclaration.gdoc = app.getDataset();
        setTitle("Respondent Id : " + ClsDeclaration.respId);

        // The page takes every following routing row with the same page number in column 17. For
        // example, if rows 12, 13 and 14 all hold page 5, pgStartIndex is 12 and pgEndIndex is 14.
        // Only consecutive rows join, so a page number that appears again further down forms a
        // separate page.
        ClsDeclaration.pgStartIndex = clsFn.getActivePgIndex(ClsDeclaration.pgStartIndex);
        String pg = ClsDeclaration.arrRouting[ClsDeclaration.pgStartIndex][17];
        ClsDeclaration.pgno = Integer.parseInt(pg);
        ClsDeclaration.pgEndIndex = ClsDeclaration.pgStartIndex;
        while (ClsDeclaration.pgEndIndex + 1 < ClsDeclaration.arrRouting.length && pg.equals(ClsDeclaration.arrRouting[ClsDeclaration.pgEndIndex + 1][17]))
            ClsDeclaration.pgEndIndex++;
        // Set here for the TOM branch too; showPage sets the same width again before each
        // question.
        ClsBaseDesign.QuestionWd = getResources().getDisplayMetrics().widthPixels - 20;

        // A TOM / spontaneous page goes to another activity at once. None of the buttons, the
        // battery receiver or the screenshot hook below are set up for it.
        if (ClsDeclaration.arrRouting[ClsDeclaration.pgStartIndex][3].equals("38")) {
            startTomSpont();
            return;
        }

        relPage = (RelativeLayout) findViewById(R.id.relFormPage);
        btnNext = (ImageButton) findViewById(R.id.btnNext);
        ClsDeclaration.gbtnNext = btnNext;
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNextClick();
            }
        });

        btnPrevious = (ImageButton) findViewById(R.id.btnPrevious);
        ClsDeclaration.gbtnPrevious = btnPrevious;
        // onPreviousClick pops sequenceStack, so the button stays invisible while the stack is
        // empty or when the project turns Previous off.
        if (ClsDeclaration.showPrevious.equals("Y") && !ClsDeclaration.sequenceStack.isEmpty())
            btnPrevious.setVisibility(View.VISIBLE);
        else
            btnPrevious.setVisibility(View.INVISIBLE);
        btnPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPreviousClick();
            }
        });

        btnExit = (ImageButton) findViewById(R.id.btnExitN);
        btnExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onExitClick();
            }
        });

        btnTrans = (Button) findViewById(R.id.btnTranslation);
        btnTrans.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Answers are saved and recordings stopped before the page is rebuilt in the other
                // language. showPage recreates every control from the data row, so unsaved input
                // would be lost.
                onSave();
                onLeavePage();
                ClsDeclaration.gblnTranslation = !ClsDeclaration.gblnTranslation;
                showPage();
            }
        });
        // With English as the selected language there is no second language to switch to, so the
        // button is hidden.
        if (ClsDeclaration.langCodeSel.equals(ClsDeclaration.EnglishLangCode))
            btnTrans.setVisibility(View.INVISIBLE);

        ClsDeclaration.gbtnVO = (RelativeLayout) findViewById(R.id.relVoiceOver);
        ClsDeclaration.gbtnVO.setVisibility(View.INVISIBLE);

        // ClsBatteryInfo exposes its receiver in a static field. It is registered for the sticky
        // battery-changed broadcast here and unregistered in onDestroy.
        new ClsBatteryInfo().getBatteryInformation((RelativeLayout) findViewById(R.id.relBattery));
        mBatteryReceiver = ClsBatteryInfo.battery_receiver;
        registerReceiver(mBatteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

        // setParentView leaves mDisplQname at the last question's display name, so a screenshot of
        // a multi-question page is named after its last question.
        showPage();
        clsFn.setLastAccessDropDown(this, ClsDeclaration.pgStartIndex);
        sendCaptureScreenshot(this, true, ClsDeclaration.mDisplQname);
    }

    //header and control of every question of the page
    private void showPage() {
        // The button shows the language the page would switch to: the standard name while
        // translated, the regional one otherwise.
        btnTrans.setText(ClsDeclaration.gblnTranslation ? ClsDeclaration.stdLangName : ClsDeclaration.regLangName);
        relPage.removeAllViews();
        // Everything indexed by position is cleared first, because this method also runs again on
        // each language switch.
        ClsDeclaration.ParentViewCollection.clear();
        arrControls.clear();
        arrFields.clear();
        arrOptions.clear();
        int belowId = 0;
        int n = ClsDeclaration.pgEndIndex - ClsDeclaration.pgStartIndex + 1;
        // The recording arrays get one slot per question of the page; routing rows 12..14, for
        // example, give 3 slots.
        ClsAudioRecording.arrRecord = new String[n][2];
        ClsAudioRecording.arrMPlayer = new MediaPlayer[n];
        ClsAudioRecording.arrMRecorder = new RecMicToMp3[n];
        for (int row = ClsDeclaration.pgStartIndex; row <= ClsDeclaration.pgEndIndex; row++) {
            int pos = row - ClsDeclaration.pgStartIndex + 1;
            String[] caption = setParentView(row);
            ClsBaseDesign.QuestionWd = getResources().getDisplayMetrics().widthPixels - 20;
            ClsBaseDesign design = new ClsBaseDesign();
            // The returned id is what the next view of the page is placed below, so every view
            // added after it chains from it.
            belowId = design.createBaseDesign(this, belowId, relPage, ClsDeclaration.arrRouting[row][10],
                    Integer.parseInt(ClsDeclaration.arrRouting[row][18]), caption, pos, false);
            if (ClsDeclaration.mRotateOn)
                design.ReplaceRotateStmt(relPage, pos, ClsDeclaration.gblnTranslation, Integer.parseInt(ClsDeclaration.arrRouting[row][18]));
            // The heading row was found while setParentView built the caption. A name ending in
            // .mp4 is shown as a video player, and any other name as an image.
            String img = ClsDeclaration.arrQreBinary[ClsDeclaration.QREHeadingIndex][4];
            if (img != null && img.endsWith(".mp4"))
                belowId = design.createVideoDisplay(img, this, relPage, 0, belowId, ClsDeclaration.QREHeadingIndex);
            else if (img != null)
                belowId = design.createImageDisplay(img, this, relPage, pos, belowId, ClsDeclaration.QREHeadingIndex);
            if ("1".equals(ClsDeclaration.arrRouting[row][25])) {
                belowId = design.createVideo(this, relPage, pos, belowId);
                blnVideo = true;
            }
            // Column 0 starts at "3" for every question. Column 1 stays null until a recording
            // path is set, and onSave saves only the questions that have one.
            ClsAudioRecording.arrRecord[pos - 1][0] = "3";
            blnAutoRec = blnAutoRec || onAutoRecord(row);

            // Null placeholders keep the three lists aligned by position; createControl replaces
            // them for the types that have fields or options.
            arrFields.add(null);
            arrOptions.add(null);
            View ctrl = createControl(pos, row, Integer.parseInt(ClsDeclaration.arrRouting[row][3]));
            arrControls.add(ctrl);
            if (ctrl != null) {
                // A control that already carries RelativeLayout parameters keeps them, such as the
                // half-screen height of type 35; the others fill the width and wrap their height.
                RelativeLayout.LayoutParams params = ctrl.getLayoutParams() instanceof RelativeLayout.LayoutParams ? (RelativeLayout.LayoutParams) ctrl.getLayoutParams()
                        : new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.BELOW, belowId);
                // Control ids are position * 100000, for example 200000 for the second question.
                // The record buttons use that id plus 1, and the next question is placed below
                // whichever came last.
                belowId = pos * 100000;
                ctrl.setId(belowId);
                relPage.addView(ctrl, params);
            }
            if ("1".equals(ClsDeclaration.arrRouting[row][21]))
                belowId = addRecordButtons(pos, belowId);
        }
    }

    //the question's ParentViewCollection entry; returns its text {standard, regional}
    private String[] setParentView(int row) {
        String[] rout = ClsDeclaration.arrRouting[row];
        // Column 9 is the question number that getQreIndexes uses to find the question's Qre
        // blocks.
        int qno = Integer.parseInt(rout[9]);
        HashMap<String, String> hs = new HashMap<String, String>();
        for (int i = 0; i < PVC_KEYS.length; i++)
            hs.put(PVC_KEYS[i], rout[PVC_COLS[i]]);
        String[] blocks = {"sideHeading", "QRE", "Scales", "QRESc", "listItem", "QREList", "ShortHeading", "QREShortheading"};
        // Each pair is a Qre block type and the prefix of its keys. For example, the sideHeading
        // rows become QREStart and QREEnd, which the loops here read as start inclusive and end
        // exclusive.
        for (int i = 0; i < blocks.length; i += 2) {
            int[] idx = clsFn.getQreIndexes(qno, ClsDeclaration.arrQre, 0, 2, blocks[i]);
            hs.put(blocks[i + 1] + "Start", "" + idx[0]);
            hs.put(blocks[i + 1] + "End", "" + idx[1]);
        }
        // The display order is applied to the sideHeading and Scales ranges before the caption and
        // the controls are built from them.
        if (!rout[13].equals("0"))
            new ClsDisplayOrder().DisplayOrder(rout[13], rout[10], false, Integer.parseInt(hs.get("QREStart")), Integer.parseInt(hs.get("QREEnd")),
                    Integer.parseInt(hs.get("QREScStart")), Integer.parseInt(hs.get("QREScEnd")));
        String[] caption = clsFn.DisplayQuestion(rout[10], ClsDeclaration.pgno, ClsDeclaration.standardLangCol, ClsDeclaration.regcolumnnumber, ClsDeclaration.arrQre, qno, 0);
        // Stored for each question because the shared QREHeadingIndex holds only the question set
        // up most recently.
        hs.put("QREHeading", "" + ClsDeclaration.QREHeadingIndex);
        hs.put("Translate", ClsDeclaration.gblnTranslation ? "1" : "0");
        // NoSelection counts chosen options, and checkForSelection compares it with the minimum in
        // MaxSelection. A TerminateFlag of "on" makes isTerminate end the interview.
        hs.put("NoSelection", "0");
        hs.put("TerminateFlag", "off");
        ClsDeclaration.ParentViewCollection.add(hs);
        ClsDeclaration.mDisplQname = ClsDeclaration.arrQreBinary[ClsDeclaration.QREHeadingIndex][11];
        return caption;
    }

    //per-type dispatch: the control of the question at position pos, null for a label
    private View createControl(int pos, int row, int type) {
        // Type 1 (label) and any unknown type get null. showPage then adds no control, and
        // checkForSelection and addValues have no case for them.
        switch (type) {
            case 2: case 3: case 4:
                return createList(pos, row, type);
            case 10: case 22: case 23: case 24: case 25:
                return createGrid(pos, row, type);
            case 7: case 30:
                return createTickGrid(pos, row, type);
            case 31:
                return new ClsRating().createRatingViewWithSmiley(this, pos, ClsDeclaration.ParentViewCollection, ClsDeclaration.arrRouting[row][16], Integer.parseInt(ClsDeclaration.arrRouting[row][18]));
            case 32:
                return createStars(pos, row);
            case 26:
                return createMultiGrid(row);
            case 33: case 34: case 35: case 36: case 37:
                return createDragDrop(pos, row, type);
            default:
                return null;
        }
    }

    /**
     * Builds a list question. It finds the saved codes and other-specify texts in the data row,
     * lets ClsImgControl turn the Qre rows into option maps, and binds these to a GridView. The
     * adapter depends on the type, and tiles keep their own selection list.
     */
    private View createList(int pos, int row, int type) {
        HashMap<String, String> hs = ClsDeclaration.ParentViewCollection.get(pos - 1);
        int start = Integer.parseInt(hs.get("QREStart"));
        int end = Integer.parseInt(hs.get("QREEnd"));
        // In a rotation each item gets its own field, so a heading field Q5 becomes Q5_2 for item
        // code 2.
        String field = ClsDeclaration.arrQreBinary[ClsDeclaration.QREHeadingIndex][28] + (ClsDeclaration.mRotateOn ? "_" + ClsRotation.mRotateCode[ClsDeclaration.mRotateIndex] : "");
        arrFields.set(pos - 1, new String[]{field});

        //saved codes and "other" texts
        HashMap<String, String> hsOther = new HashMap<String, String>();
        // n counts only the rows whose column 27 is "2". The first such option reads
        // <field>_otherspecify1, the second _otherspecify2, whatever their places in the list.
        for (int i = start, n = 0; i < end; i++)
            if ("2".equals(ClsDeclaration.arrQre[i][27])) {
                n++;
                hsOther.put("" + n, tagValue(field + "_otherspecify" + n));
            }
        // The saved codes, keyed "1", "2" and so on in saved order, as the tile loop below reads
        // them. The width comes from the routing code-width syntax for this field.
        final HashMap<String, String> hsCodes = clsFn.splittingByCodewidth(tagValue(field), clsFn.getCodeWidthBySyntax(hs.get("CodeWidthSy"), field));

        // ClsImgControl takes its view size and font sizes from static fields, so they are set
        // right before getControlProperty reads the options.
        ClsImgControl.viewSize = ClsDeclaration.arrRouting[row][16];
        ClsImgControl.stdFntSizeView = "" + (int) ClsDeclaration.standardFntSize;
        ClsImgControl.regFntSizeView = "" + (int) ClsDeclaration.regionalFntSize;
        final List<HashMap<String, String>> options = new ClsImgControl().getControlProperty(start, end, hsCodes, hsOther, ClsDeclaration.ParentViewCollection, pos);
        // NoSelection is seeded from the count left by this call, so a page reopened with saved
        // answers is measured against its minimum without new clicks.
        hs.put("NoSelection", "" + ClsImgControl.imgchkCnt);
        arrOptions.set(pos - 1, options);

        final GridView grid = new GridView(this) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                //every option shown: the page scrolls, not the list
                super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
            }
        };
        // The position tag lets onTileClick find the question's ParentViewCollection entry and
        // MaxSelection.
        grid.setTag(pos);
        if (type == 2) {
            grid.setAdapter(new BinderDataRB(this, options, ClsDeclaration.ParentViewCollection));
        } else if (type == 3) {
            grid.setAdapter(new BinderDataCB(this, options, ClsDeclaration.ParentViewCollection));
        } else {
            //tiles: selection (and rank) kept here, in the order of the clicks
            final boolean ranked = "1".equals(ClsDeclaration.arrQre[start][24]);
            final ArrayList<HashMap<String, String>> arrSel = new ArrayList<HashMap<String, String>>();
            // Rebuilds the click order from the saved order. For each saved code in turn, the
            // checked option with that code is appended, so a saved "05" then "03" ranks 05 first.
            for (int z = 1; z <= hsCodes.size(); z++)
                for (HashMap<String, String> opt : options)
                    if (opt.get("code").equals(hsCodes.get("" + z)) && opt.get("mChecked").equals("1"))
                        arrSel.add(opt);
            setTileSelection(pos, options, arrSel, ranked);
            grid.setNumColumns(GridView.AUTO_FIT);
            // Tiles share one column width, taken from the first option's ViewWidth, and AUTO_FIT
            // fits as many columns as the width allows.
            grid.setColumnWidth(Integer.parseInt(options.get(0).get("ViewWidth")));
            grid.setAdapter(new BinderDataPriority(this, options, ClsDeclaration.ParentViewCollection));
            // Listeners are attached as the grid adds each child view, because the adapter creates
            // those views. The position is looked up at click time, because a GridView may reuse a
            // view for another option.
            grid.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
                @Override
                public void onChildViewAdded(View parent, View child) {
                    child.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onTileClick(grid, options, arrSel, grid.getPositionForView(v), ranked);
                        }
                    });
                }

                @Override
                public void onChildViewRemoved(View parent, View child) {
                }
            });
        }
        return grid;
    }

    /**
     * A click on a selected tile removes it, and later tiles move up one rank. With max 1, the new
     * tile replaces the old one. Otherwise a tile is added while fewer than max are selected (max
     * 0 means no limit). Beyond max an alert shows and nothing changes. Tiles whose mEnabled is
     * "0" ignore clicks.
     */
    private void onTileClick(GridView grid, List<HashMap<String, String>> options, ArrayList<HashMap<String, String>> arrSel, int position, boolean ranked) {
        int pos = (Integer) grid.getTag();
        HashMap<String, String> opt = options.get(position);
        // MaxSelection is "min,max"; "1,3", for example, allows up to three tiles.
        int max = Integer.parseInt(ClsDeclaration.ParentViewCollection.get(pos - 1).get("MaxSelection").split(",")[1]);
        if (opt.get("mEnabled").equals("0"))
            return;
        if (arrSel.contains(opt)) {
            arrSel.remove(opt);
        } else if (max == 1) {
            arrSel.clear();
            arrSel.add(opt);
        } else if (max == 0 || arrSel.size() < max) {
            arrSel.add(opt);
        } else {
            showAlert(4, "Selection Exceed Maximum Criteria");
            return;
        }
        // The maps are rewritten and the adapter is told to redraw, so ticks and rank numbers
        // follow the new order.
        setTileSelection(pos, options, arrSel, ranked);
        ((BaseAdapter) grid.getAdapter()).notifyDataSetChanged();
    }

    /**
     * Writes arrSel back into the option maps. selRank is the 1-based place in arrSel, and "0" for
     * an unselected tile (indexOf gives -1), so the second tile clicked gets "2". Rank is copied
     * only for ranked questions, and NoSelection becomes the size of arrSel.
     */
    private void setTileSelection(int pos, List<HashMap<String, String>> options, ArrayList<HashMap<String, String>> arrSel, boolean ranked) {
        for (HashMap<String, String> opt : options) {
            String rank = "" + (arrSel.indexOf(opt) + 1);
            opt.put("mChecked", arrSel.contains(opt) ? "1" : "0");
            opt.put("selRank", rank);
            if (ranked)
                opt.put("Rank", rank);
        }
        ClsDeclaration.ParentViewCollection.get(pos - 1).put("NoSelection", "" + arrSel.size());
    }

    //input grid: rows = sideHeadings, columns = Scales (22: 1..Routing col 5); cells tagged as ClsMain reads them
    private View createGrid(int pos, int row, int type) {
        HashMap<String, String> hs = ClsDeclaration.ParentViewCollection.get(pos - 1);
        String[] heading = ClsDeclaration.arrQreBinary[ClsDeclaration.QREHeadingIndex];
        String range = heading[8], format = heading[25];
        String compulsory = ClsDeclaration.arrRouting[row][19];
        // DK/CS check boxes apply only to textbox grids whose routing column 22 is "1". Each cell
        // then takes two grid columns, which the column count below allows for.
        boolean dkcs = type == 10 && ClsDeclaration.arrRouting[row][22].equals("1");
        int stStart = Integer.parseInt(hs.get("QREStart"));
        int rows = Integer.parseInt(hs.get("QREEnd")) - stStart;
        int scStart = Integer.parseInt(hs.get("QREScStart"));
        int cols = type == 22 ? Integer.parseInt(ClsDeclaration.arrRouting[row][5]) : Integer.parseInt(hs.get("QREScEnd")) - scStart;
        final int listStart = Integer.parseInt(hs.get("QREListStart"));
        int listEnd = Integer.parseInt(hs.get("QREListEnd"));
        // nOther becomes 1 when any listItem has a column 33 value. Each dropdown cell then also
        // saves a transfer-other field, which doubles the field slots.
        int nOther = 0;
        for (int k = listStart; k < listEnd; k++)
            if (ClsDeclaration.arrQre[k][33] != null)
                nOther = 1;

        int lang = ClsDeclaration.gblnTranslation ? ClsDeclaration.regcolumnnumber : ClsDeclaration.standardLangCol;
        GridLayout grid = new GridLayout(this);
        // The {rows, cols} tag is what addValues reads back to size the ClsMain getters.
        grid.setTag(new int[]{rows, cols});
        grid.setColumnCount(1 + cols * (dkcs ? 2 : 1));
        // Sized for one field per cell, or two per cell when dropdown cells add transfer-other
        // fields.
        String[] fields = new String[rows * cols * (1 + nOther)];
        int f = 0;
        for (int i = 1; i <= rows; i++) {
            String[] st = ClsDeclaration.arrQre[stStart + i - 1];
            TextView tvSt = new TextView(this);
            tvSt.setText(st[lang]);
            grid.addView(tvSt);
            for (int j = 1; j <= cols; j++) {
                String code = type == 22 ? "" + j : ClsDeclaration.arrQre[scStart + j - 1][3];
                String field = st[28] + "_" + code;
                // Cells are tagged by 1-based "row:col", so "2:3" is the second statement under
                // the third scale or column.
                String cell = i + ":" + j;
                fields[f++] = field;
                if (type == 10) {
                    EditText edit = new EditText(this);
                    edit.setTag("edit" + cell);
                    // These tags drive the checks. tageditRangeID starts at "0", and
                    // checkForSelection refuses the page while any cell has it set to "1".
                    edit.setTag(R.string.tagTxtCompulsory, compulsory);
                    edit.setTag(R.string.tagTxtField, field);
                    edit.setTag(R.string.tagTextDKCS, dkcs ? field + "_DKCS" : "0");
                    edit.setTag(R.string.tageditRangeID, "0");
                    edit.setMinEms(4);
                    // With several columns the scale text becomes the hint, because the grid has
                    // no header row.
                    if (cols > 1)
                        edit.setHint(ClsDeclaration.arrQre[scStart + j - 1][lang]);
                    if (range != null) {
                        edit.setInputType(InputType.TYPE_CLASS_NUMBER);
                        // The range is "min:max". Only the maximum goes into the input filter,
                        // with "0" as its floor, while the text change listener gets the full
                        // range string.
                        edit.setFilters(new InputFilter[]{new InputFilterMinMax("0", range.split(":")[1])});
                        clsMain.addTextChangeListener(pos - 1, grid, edit, range, tvSt, this);
                    }
                    grid.addView(edit);
                    if (dkcs) {
                        CheckBox chk = new CheckBox(this);
                        chk.setTag("chk" + cell);
                        chk.setText("DK/CS");
                        // The box shows ticked when the saved DK/CS field holds 99.
                        chk.setChecked(tagValue(field + "_DKCS").equals("99"));
                        grid.addView(chk);
                    }
                } else if (type == 22) {
                    NumberPicker np = new NumberPicker(this);
                    np.setTag("NPicker" + cell);
                    np.setTag(R.string.tagTxtField, field);
                    np.setTag(R.string.tagTextDKCS, "0");
                    np.setMinValue(Integer.parseInt(range.split(":")[0]));
                    np.setMaxValue(Integer.parseInt(range.split(":")[1]));
                    clsMain.onNumericValueChangeListener(pos - 1, grid, np, range, tvSt, this);
                    grid.addView(np);
                } else {
                    LinearLayout lin = new LinearLayout(this);
                    lin.setTag((type == 25 ? "linSpin" : "linPicker") + cell);
                    lin.setTag(R.string.tagdatetimeformat, format);
                    String value = tagValue(field);
                    if (type == 23 || type == 24) {
                        lin.addView(createPicker(type, cell, value, format));
                    } else {
                        // fields receives the transfer-other name right after the cell's own
                        // field, so each dropdown cell takes two slots in a row.
                        lin.addView(createSpinner(cell, listStart, listEnd, lang, value, nOther == 1 ? st[28] + "_transferother_" + code : null));
                        if (nOther == 1)
                            fields[f++] = st[28] + "_transferother_" + code;
                    }
                    grid.addView(lin);
                }
            }
        }
        arrFields.set(pos - 1, fields);
        // Saved text and number values are loaded once every cell is in the grid; dropdowns and
        // pickers got theirs as they were built.
        clsMain.setTextBoxValues(grid, ClsDeclaration.gdataRow);
        clsMain.setNumberPickerValues(grid);
        return grid;
    }

    //dropdown of the listItem rows (item 0 = not selected); a listItem with Qre col 33 asks for its text
    private Spinner createSpinner(String cell, final int listStart, int listEnd, int lang, String value, String otherField) {
        final Spinner sp = new Spinner(this);
        ArrayList<String> lstCode = new ArrayList<String>();
        ArrayList<String> lstText = new ArrayList<String>();
        final ArrayList<String> lstOther = new ArrayList<String>();
        // Codes, texts and other texts share one index per listItem, so dropdown position p maps
        // back to Qre row listStart + p.
        for (int k = listStart; k < listEnd; k++) {
            lstCode.add(ClsDeclaration.arrQre[k][3]);
            lstText.add(ClsDeclaration.arrQre[k][lang]);
            lstOther.add("");
        }
        sp.setTag("Spin" + cell);
        sp.setTag(R.string.tagIsOtherTxt, otherField == null ? "0" : "1");
        sp.setTag(R.string.tagSmCode, lstCode);
        sp.setTag(R.string.tagListOtherTxt, lstOther);
        sp.setAdapter(new ArrayAdapter<String>(this, R.layout.spinnertext, lstText));
        // A saved code at position 0, or one not in the list (-1), leaves the first item selected;
        // position 0 counts as unanswered in checkForSelection.
        int sel = lstCode.indexOf(value);
        if (sel > 0) {
            // Only the selected item's other text is restored from the data row; the texts of the
            // other items stay empty.
            if (otherField != null)
                lstOther.set(sel, tagValue(otherField));
            sp.setSelection(sel);
        }
        sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // An item whose Qre row has column 33 asks for its text when it is chosen and no
                // text is stored for it.
                if (ClsDeclaration.arrQre[listStart + position][33] != null && lstOther.get(position).equals(""))
                    onSpinnerOther(lstOther, position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        return sp;
    }

    /**
     * The text goes into the chosen item's slot only on OK. A dismissed dialog leaves the slot
     * empty, so a compulsory grid still refuses that cell.
     */
    private void onSpinnerOther(final ArrayList<String> lstOther, final int position) {
        final EditText editOther = new EditText(this);
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(ClsDeclaration.projectName);
        alert.setMessage("Pls specify____");
        alert.setView(editOther);
        alert.setPositiveButton(R.string.strOk, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                lstOther.set(position, editOther.getText().toString().trim());
            }
        });
        alert.show();
    }

    //date (23) or time (24) picker showing a saved value
    private View createPicker(int type, String cell, String value, String format) {
        if (type == 23) {
            DatePicker dp = new DatePicker(this);
            dp.setTag("DPicker" + cell);
            // When stringToDate gives null, the picker keeps its default date. Date counts years
            // from 1900, so 1900 is added back.
            Date date = clsFn.stringToDate(value, format);
            if (date != null)
                dp.updateDate(date.getYear() + 1900, date.getMonth(), date.getDate());
            return dp;
        }
        TimePicker tp = new TimePicker(this);
        tp.setTag("TPicker" + cell);
        tp.setIs24HourView(format.equals("2"));
        // Saved times are "HH:mm" (24-hour) or "hh:mm:AM|PM" (12-hour), the forms multiGridRow
        // writes. "02:30:PM" gives hour 14 and "12:05:AM" gives hour 0, while an empty value
        // splits into one part and sets nothing.
        String[] time = value.split(":");
        if (time.length > 1) {
            tp.setCurrentHour(time.length > 2 ? Integer.parseInt(time[0]) % 12 + (time[2].equals("PM") ? 12 : 0) : Integer.parseInt(time[0]));
            tp.setCurrentMinute(Integer.parseInt(time[1]));
        }
        return tp;
    }

    //tick grid (7) / MaxDiff (30): scale header GridLayout ("sc<k>") over the body GridLayout: "stmt<a>" (a from 0)
    //and cells "<row>:<col>" (rows from 1, MaxDiff from 0) holding the ImageView "tick" with its code in R.string.tagID
    private View createTickGrid(final int pos, int row, final int type) {
        HashMap<String, String> hs = ClsDeclaration.ParentViewCollection.get(pos - 1);
        // With byScale, one field is stored per scale; otherwise one field per statement.
        final boolean byScale = ClsDeclaration.arrRouting[row][23].equals("3");
        int stStart = Integer.parseInt(hs.get("QREStart")), stEnd = Integer.parseInt(hs.get("QREEnd"));
        int scStart = Integer.parseInt(hs.get("QREScStart")), scales = Integer.parseInt(hs.get("QREScEnd")) - scStart;
        ArrayList<String[]> stmts = new ArrayList<String[]>();
        // For MaxDiff the task comes from the design named in Heading column 25, task number
        // Routing column 5 counted from 1, so a value of 3 picks the third task. The entries from
        // index 2 on are statement codes, and the statements are shown in task order.
        String[] task = type == 30 ? ClsDeclaration.hsmaxDiff.get(ClsDeclaration.arrQreBinary[ClsDeclaration.QREHeadingIndex][25])[Integer.parseInt(ClsDeclaration.arrRouting[row][5]) - 1] : null;
        for (int k = 2; task != null && k < task.length; k++)
            for (int i = stStart; i < stEnd; i++)
                if (ClsDeclaration.arrQre[i][3].equals(task[k]))
                    stmts.add(ClsDeclaration.arrQre[i]);
        // Other tick grids show every sideHeading row in Qre order.
        for (int i = stStart; task == null && i < stEnd; i++)
            stmts.add(ClsDeclaration.arrQre[i]);
        String[] fields = new String[byScale ? scales : stmts.size()];
        for (int k = 0; k < fields.length; k++)
            fields[k] = byScale ? ClsDeclaration.arrQre[scStart + k][28] : stmts.get(k)[28];
        arrFields.set(pos - 1, fields);
        // One code width, taken from the first field, is used to split the saved value of every
        // line.
        int width = clsFn.getCodeWidthBySyntax(hs.get("CodeWidthSy"), fields[0]);
        int lang = ClsDeclaration.gblnTranslation ? ClsDeclaration.regcolumnnumber : ClsDeclaration.standardLangCol;

        LinearLayout lin = new LinearLayout(this);
        lin.setOrientation(LinearLayout.VERTICAL);
        GridLayout header = new GridLayout(this);
        final GridLayout body = new GridLayout(this);
        header.setColumnCount(scales + 1);
        body.setColumnCount(scales + 1);
        // The {statements, scales} tag gives addValues and checkForSelection their loop bounds.
        body.setTag(new int[]{stmts.size(), scales});
        TextView tvCorner = new TextView(this);
        tvCorner.setWidth(250);
        header.addView(tvCorner);
        for (int j = 1; j <= scales; j++) {
            TextView tvSc = new TextView(this);
            tvSc.setTag("sc" + j);
            tvSc.setWidth(100);
            tvSc.setText(ClsDeclaration.arrQre[scStart + j - 1][lang]);
            header.addView(tvSc);
        }
        for (int a = 0; a < stmts.size(); a++) {
            TextView tvSt = new TextView(this);
            tvSt.setTag("stmt" + a);
            tvSt.setWidth(250);
            tvSt.setText(stmts.get(a)[lang]);
            body.addView(tvSt);
            for (int j = 1; j <= scales; j++) {
                // By scale, a tick holds its statement's code, so statement code 4 ticked under
                // scale 2 adds 4 to scale 2's field; otherwise it holds the scale's code.
                String code = byScale ? stmts.get(a)[3] : ClsDeclaration.arrQre[scStart + j - 1][3];
                final LinearLayout cell = new LinearLayout(this);
                // MaxDiff rows start at 0 and the others at 1, matching the row ranges that
                // checkForSelection and addValues pass (0..n-1 and 1..n).
                cell.setTag((type == 30 ? a : a + 1) + ":" + j);
                cell.setBackgroundResource(R.drawable.rectangle);
                cell.setMinimumWidth(100);
                cell.setMinimumHeight(80);
                ImageView tick = new ImageView(this);
                tick.setTag("tick");
                tick.setTag(R.string.tagID, code);
                // The tick shows when the saved value of the line's field contains this code once
                // split by the code width.
                if (clsFn.splittingByCodewidth(tagValue(fields[byScale ? j - 1 : a]), width).containsValue(code))
                    tick.setImageResource(R.drawable.checkmark);
                cell.addView(tick);
                cell.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onTickClick(pos, type, byScale, body, cell);
                    }
                });
                body.addView(cell);
            }
        }
        lin.addView(header);
        lin.addView(body);
        return lin;
    }

    //a tick toggles; with max 1 (Routing col 7 "min,max") it clears the others of its line; a MaxDiff item takes one tick
    private void onTickClick(int pos, int type, boolean byScale, GridLayout body, LinearLayout cell) {
        ImageView tick = (ImageView) cell.findViewWithTag("tick");
        // No drawable means the tick is off, so this click turns it on.
        boolean on = tick.getDrawable() == null;
        boolean single = ClsDeclaration.ParentViewCollection.get(pos - 1).get("MaxSelection").split(",")[1].equals("1");
        String[] rc = cell.getTag().toString().split(":");
        // Only turning a tick on clears others. With max 1 it clears the cells on the same line
        // (same column by scale, same row otherwise); in MaxDiff it clears every cell of the same
        // row. Statement labels carry "stmt<a>" tags, and the two-part test skips them.
        for (int i = 0; on && i < body.getChildCount(); i++) {
            String[] other = body.getChildAt(i).getTag().toString().split(":");
            if (other.length == 2 && ((single && other[byScale ? 1 : 0].equals(rc[byScale ? 1 : 0])) || (type == 30 && other[0].equals(rc[0]))))
                ((ImageView) body.getChildAt(i).findViewWithTag("tick")).setImageDrawable(null);
        }
        if (on)
            tick.setImageResource(R.drawable.checkmark);
        else
            tick.setImageDrawable(null);
    }

    //star rating: a RatingBar "Rating<i>" per sideHeading, its field in R.string.tagRatingField; Routing col 5 stars
    private View createStars(int pos, int row) {
        HashMap<String, String> hs = ClsDeclaration.ParentViewCollection.get(pos - 1);
        int start = Integer.parseInt(hs.get("QREStart"));
        int lang = ClsDeclaration.gblnTranslation ? ClsDeclaration.regcolumnnumber : ClsDeclaration.standardLangCol;
        RelativeLayout rl = new RelativeLayout(this);
        LinearLayout lin = new LinearLayout(this);
        lin.setOrientation(LinearLayout.VERTICAL);
        for (int i = start; i < Integer.parseInt(hs.get("QREEnd")); i++) {
            TextView tv = new TextView(this);
            tv.setText(ClsDeclaration.arrQre[i][lang]);
            lin.addView(tv);
            RatingBar bar = new RatingBar(this);
            bar.setNumStars(Integer.parseInt(ClsDeclaration.arrRouting[row][5]));
            bar.setStepSize(1);
            bar.setTag("Rating" + (i - start + 1));
            bar.setTag(R.string.tagRatingField, ClsDeclaration.arrQre[i][28]);
            String value = tagValue(ClsDeclaration.arrQre[i][28]);
            // An empty saved value leaves the bar unrated.
            if (!value.equals(""))
                bar.setProgress(Integer.parseInt(value));
            // Wrap-content width keeps the bar at its star count, because a stretched RatingBar
            // draws extra stars.
            lin.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        rl.addView(lin);
        return rl;
    }

    //multi-type column grid (26): per row a check box "<r>:0" and per unmasked column a widget "<r>:<c>" by its FormType;
    //the grid's tag holds the columns (getMultiTypeColGridStructure)
    private View createMultiGrid(int row) {
        String Qname = ClsDeclaration.arrRouting[row][10];
        int rows = Integer.parseInt(ClsDeclaration.arrRouting[row][4]);
        int[] block = clsFn.getQreIndexes(Integer.parseInt(ClsDeclaration.arrRouting[row][9]), ClsDeclaration.arrQre, 0, 5, Qname);
        HashMap<String, HashMap<String, String>> structure = clsFn.getMultiTypeColGridStructure(block[0], block[1], rows);
        ArrayList<HashMap<String, String>> cols = new ArrayList<HashMap<String, String>>();
        // Columns follow the order of ClsDeclaration.MultiTypeGridQuestions, each one looked up by
        // column Qname in the structure map.
        for (String col : ClsDeclaration.MultiTypeGridQuestions)
            cols.add(structure.get(col));
        String[] masks = new String[cols.size()];
        for (int c = 0; c < masks.length; c++)
            masks[c] = ClsDeclaration.arrQre[Integer.parseInt(cols.get(c).get("QREHeading"))][29];
        HashMap<String, String> hsMask = new ClsMultiGridMask().onMask(masks);
        // Masked columns are removed from the end backwards, so earlier indexes stay valid. The
        // mask keys are 1-based, so {"2":"1"} drops the second column.
        for (int c = masks.length; c > 0; c--)
            if (hsMask.get("" + c).equals("1"))
                cols.remove(c - 1);

        GridLayout grid = new GridLayout(this);
        grid.setColumnCount(cols.size() + 1);
        // The column list itself is the tag, so multiGridRow and checkForSelection read the same
        // columns that were drawn.
        grid.setTag(cols);
        grid.addView(new TextView(this));
        for (HashMap<String, String> col : cols) {
            TextView tv = new TextView(this);
            tv.setText(col.get(ClsDeclaration.gblnTranslation ? "ShortQuestionLang" : "ShortQuestion"));
            grid.addView(tv);
        }
        int lang = ClsDeclaration.gblnTranslation ? ClsDeclaration.regcolumnnumber : ClsDeclaration.standardLangCol;
        for (int r = 1; r <= rows; r++) {
            CheckBox chkRow = new CheckBox(this);
            chkRow.setTag(r + ":0");
            chkRow.setText("" + r);
            chkRow.setChecked(tagValue(Qname + "_R" + r + "_Checked").equals("1"));
            grid.addView(chkRow);
            for (int c = 1; c <= cols.size(); c++) {
                HashMap<String, String> col = cols.get(c - 1);
                String type = col.get("FormType"), format = col.get("Format"), range = col.get("Validation");
                String field = ClsDeclaration.arrQre[Integer.parseInt(col.get("QREHeading"))][28];
                String value = tagValue(field + "_" + r);
                View v;
                // A column with fewer rows than the grid (its "row" value) gets a blank view below
                // them, so the GridLayout, which fills row by row, keeps every cell under its
                // header.
                if (r > Integer.parseInt(col.get("row"))) {
                    grid.addView(new TextView(this));
                    continue;
                } else if (type.equals("25") || type.equals("29")) {
                    v = createSpinner(r + ":" + c, Integer.parseInt(col.get("QREListStart")), Integer.parseInt(col.get("QREListEnd")), lang, value, null);
                } else if (type.equals("23") || type.equals("24")) {
                    LinearLayout lin = new LinearLayout(this);
                    CheckBox chk = new CheckBox(this);
                    // A date or time cell carries a check box, restored from <field>_Checked_<r>;
                    // only a ticked cell gives a value.
                    chk.setChecked(tagValue(field + "_Checked_" + r).equals("1"));
                    lin.addView(chk);
                    lin.addView(createPicker(Integer.parseInt(type), r + ":" + c, value, format));
                    v = lin;
                } else {
                    EditText edit = new EditText(this);
                    edit.setMinEms(4);
                    edit.setText(value);
                    if (range != null) {
                        edit.setInputType(InputType.TYPE_CLASS_NUMBER);
                        edit.setFilters(new InputFilter[]{new InputFilterMinMax("0", range.split(":")[1])});
                    }
                    v = edit;
                }
                // Every cell's outer view, including the date/time wrapper, is tagged "r:c" with
                // its field; multiGridRow finds cells by that tag.
                v.setTag(r + ":" + c);
                v.setTag(R.string.tagTxtField, field);
                grid.addView(v);
            }
        }
        return grid;
    }

    //column field -> answer in row r of a multi-type grid (date and time cells add <field>_Checked: their check box)
    private HashMap<String, String> multiGridRow(GridLayout grid, int r) {
        HashMap<String, String> hs = new HashMap<String, String>();
        for (int c = 1; c <= ((ArrayList) grid.getTag()).size(); c++) {
            View v = grid.findViewWithTag(r + ":" + c);
            // Blank padding views carry no tag, so they are not found and add no entry for that
            // column.
            if (v == null)
                continue;
            String field = (String) v.getTag(R.string.tagTxtField), value;
            if (v instanceof EditText) {
                value = ((EditText) v).getText().toString().trim();
            } else if (v instanceof Spinner) {
                // The code list shares indexes with the dropdown, so position 0 gives the first
                // listItem's code.
                value = ((ArrayList<String>) v.getTag(R.string.tagSmCode)).get(((Spinner) v).getSelectedItemPosition());
            } else {
                View picker = ((LinearLayout) v).getChildAt(1);
                boolean checked = ((CheckBox) ((LinearLayout) v).getChildAt(0)).isChecked();
                hs.put(field + "_Checked", checked ? "1" : "");
                String format = ((ArrayList<HashMap<String, String>>) grid.getTag()).get(c - 1).get("Format");
                if (!checked) {
                    value = "";
                } else if (picker instanceof DatePicker) {
                    DatePicker dp = (DatePicker) picker;
                    // Date stores years minus 1900; the column's Format pattern then builds the
                    // text.
                    value = clsFn.mFormatDate(new Date(dp.getYear() - 1900, dp.getMonth(), dp.getDayOfMonth()), format);
                } else {
                    int hh = ((TimePicker) picker).getCurrentHour(), mm = ((TimePicker) picker).getCurrentMinute();
                    // Format "2" gives "HH:mm". Otherwise the time is 12-hour, with hour 0 shown
                    // as 12: 0:05 becomes "12:05:AM" and 14:30 becomes "02:30:PM", which
                    // createPicker reads back.
                    value = format.equals("2") ? String.format("%02d:%02d", hh, mm) : String.format("%02d:%02d:%s", hh % 12 == 0 ? 12 : hh % 12, mm, hh >= 12 ? "PM" : "AM");
                }
            }
            // A null code from the list is saved as an empty string.
            hs.put(field, value == null ? "" : value);
        }
        return hs;
    }

    //per-type dispatch: 0 when the page may be left, else the alert id (-1: the message in ClsDeclaration.selectionMsg)
    private int checkForSelection() {
        for (int pos = 1; pos <= arrControls.size(); pos++) {
            HashMap<String, String> hs = ClsDeclaration.ParentViewCollection.get(pos - 1);
            int row = ClsDeclaration.pgStartIndex + pos - 1;
            switch (Integer.parseInt(ClsDeclaration.arrRouting[row][3])) {
                case 2: case 3: case 4:
                    // The first number of MaxSelection is the minimum, so "2,0" needs two
                    // selections.
                    if (Integer.parseInt(hs.get("NoSelection")) < Integer.parseInt(hs.get("MaxSelection").split(",")[0]))
                        return 1;
                    break;
                case 10: case 22: case 23: case 24: case 25:
                    GridLayout grid = (GridLayout) arrControls.get(pos - 1);
                    boolean compulsory = ClsDeclaration.arrRouting[row][19].equals("1");
                    for (int i = 0; i < grid.getChildCount(); i++) {
                        View v = grid.getChildAt(i);
                        // This is checked before the compulsory tests, so an out-of-range cell
                        // gives alert 2 even on an optional grid.
                        if ("1".equals(v.getTag(R.string.tageditRangeID)))
                            return 2;
                        // An empty compulsory text cell passes only when its DK/CS box is ticked.
                        // The box is found from the cell part of the text tag, so "edit2:3" gives
                        // "chk2:3".
                        if (compulsory && v instanceof EditText && ((EditText) v).getText().toString().trim().equals("")) {
                            CheckBox chk = (CheckBox) grid.findViewWithTag("chk" + v.getTag().toString().substring(4));
                            if (chk == null || !chk.isChecked())
                                return 1;
                        }
                        if (compulsory && v instanceof LinearLayout && ((LinearLayout) v).getChildAt(0) instanceof Spinner) {
                            Spinner sp = (Spinner) ((LinearLayout) v).getChildAt(0);
                            int sel = sp.getSelectedItemPosition();
                            // Position 0 counts as no answer, and an item whose Qre row has column
                            // 33 also needs its other text.
                            if (sel == 0 || (ClsDeclaration.arrQre[Integer.parseInt(hs.get("QREListStart")) + sel][33] != null
                                    && ((ArrayList<String>) sp.getTag(R.string.tagListOtherTxt)).get(sel).equals("")))
                                return 1;
                        }
                    }
                    break;
                case 7: case 30:
                    LinearLayout tickGrid = (LinearLayout) arrControls.get(pos - 1);
                    GridLayout header = (GridLayout) tickGrid.getChildAt(0), body = (GridLayout) tickGrid.getChildAt(1);
                    int[] size = (int[]) body.getTag();
                    int min = Integer.parseInt(hs.get("MaxSelection").split(",")[0]);
                    // Tick grids run ClsGridLayout over rows 1..n, "v" when stored by scale and
                    // "h" otherwise. MaxDiff runs vertically over rows 0..n-1, matching the tags
                    // that createTickGrid set.
                    if (ClsDeclaration.arrRouting[row][3].equals("7") ? new ClsGridLayout().CheckForDgSelection(this, body, ClsDeclaration.arrRouting[row][23].equals("3") ? "v" : "h", min, 1, size[0], 1, size[1], header)
                            : new ClsGridLayoutMaxDiff().CheckForDgSelection(this, body, "v", min, 0, size[0] - 1, 1, size[1], header))
                        return 1;
                    break;
                case 31:
                    if (new ClsRating().checkForScaleSelection((RelativeLayout) arrControls.get(pos - 1), Integer.parseInt(hs.get("QREEnd")) - Integer.parseInt(hs.get("QREStart")) + 1))
                        return 1;
                    break;
                case 26:
                    //ticked rows: every cell answered when compulsory, and each column's cell condition kept (-1: its message)
                    GridLayout mg = (GridLayout) arrControls.get(pos - 1);
                    for (int r = 1; r <= Integer.parseInt(ClsDeclaration.arrRouting[row][4]); r++) {
                        if (!((CheckBox) mg.findViewWithTag(r + ":0")).isChecked())
                            continue;
                        HashMap<String, String> rowValues = multiGridRow(mg, r);
                        if (ClsDeclaration.arrRouting[row][19].equals("1") && rowValues.containsValue(""))
                            return 1;
                        for (HashMap<String, String> col : (ArrayList<HashMap<String, String>>) mg.getTag()) {
                            String[] heading = ClsDeclaration.arrQre[Integer.parseInt(col.get("QREHeading"))];
                            // The heading's standard message fills slots 1 and 2, and its regional
                            // message slots 3 and 4. A broken condition returns -1, and
                            // onNextClick then shows the text left in selectionMsg.
                            if (!col.get("cellCondition").equals("") && new ClsCellCondtion().condition(col.get("cellCondition"), rowValues, "", new String[]{heading[15], heading[15], heading[16], heading[16]}))
                                return -1;
                        }
                    }
                    break;
                case 33: case 34: case 35:
                    if (isDragPending(Integer.parseInt(ClsDeclaration.arrRouting[row][3])))
                        return 1;
                    break;
            }
        }
        return 0;
    }

    //per-type dispatch: adds the {field, value} pairs of the question at position pos
    private void addValues(int pos, ArrayList<String[]> lst) {
        View ctrl = arrControls.get(pos - 1);
        String[] fields = arrFields.get(pos - 1);
        int row = ClsDeclaration.pgStartIndex + pos - 1;
        int type = Integer.parseInt(ClsDeclaration.arrRouting[row][3]);
        switch (type) {
            case 2: case 3: case 4:
                //codes of the checked options, in rank order for ranked tiles; "other" texts
                GridView list = (GridView) ctrl;
                List<HashMap<String, String>> options = arrOptions.get(pos - 1);
                boolean ranked = type == 4 && "1".equals(ClsDeclaration.arrQre[Integer.parseInt(ClsDeclaration.ParentViewCollection.get(pos - 1).get("QREStart"))][24]);
                String[] arrCode = new String[options.size()];
                for (int i = 0, k = 0; i < options.size(); i++) {
                    HashMap<String, String> opt = options.get(i);
                    boolean checked = opt.get("mChecked").equals("1");
                    String other = "";
                    // Radio and check lists take the state of the row views rather than the maps,
                    // and only checked rows give their other text. The custom measure shows every
                    // option, so each one has a child view; the first visible position turns the
                    // option index into a child index.
                    if (type != 4) {
                        View rowView = list.getChildAt(i - list.getFirstVisiblePosition());
                        checked = ((CompoundButton) rowView.findViewById(type == 2 ? R.id.rdCheck : R.id.chkselect)).isChecked();
                        if (checked)
                            other = ((TextView) rowView.findViewById(type == 2 ? R.id.tvRdOthers : R.id.tvchkOthers)).getText().toString();
                    }
                    // Ranked tiles place each code by its rank, so ranks 2 and 1 fill slots 1 and
                    // 0. Otherwise checked codes fill the array in option order, and unused slots
                    // stay null and are skipped when joined.
                    if (checked)
                        arrCode[ranked ? Integer.parseInt(opt.get("selRank")) - 1 : k++] = opt.get("code");
                    // Every other-specify option writes its text field, empty when the option is
                    // unchecked, so clearing an option also clears its old text.
                    if (opt.get("QreReflect").equals("2"))
                        lst.add(new String[]{fields[0] + "_otherspecify" + opt.get("QreReflectCnt"), other});
                }
                String codes = "";
                for (String code : arrCode)
                    if (code != null)
                        codes += code;
                // The codes are joined without separators, as createList splits them again by code
                // width when it loads them.
                lst.add(new String[]{fields[0], codes});
                break;
            case 10: case 22: case 23: case 24: case 25:
                GridLayout grid = (GridLayout) ctrl;
                int rows = ((int[]) grid.getTag())[0], cols = ((int[]) grid.getTag())[1], n = fields.length;
                boolean dkcs = type == 10 && ClsDeclaration.arrRouting[row][22].equals("1");
                String[] values;
                if (type == 10)
                    values = clsMain.getTextboxValues(grid, rows, cols, n, dkcs ? "1" : "0");
                else if (type == 22)
                    values = clsMain.getNumberPickerValues(grid, rows, cols, n);
                else if (type == 23)
                    values = clsMain.getDatePickerValues(grid, rows, cols, n);
                else if (type == 24)
                    values = clsMain.getTimePickerValues(grid, rows, cols, n);
                else
                    values = clsMain.getDropDownValues(grid, rows, cols, n, pos - 1);
                // DK/CS values are read for every grid type but saved only when dkcs is on.
                String[] dkValues = new ClsCapiupdate().getTextbox_CheckBoxValues(grid, rows, cols, n);
                for (int k = 0; k < n; k++) {
                    lst.add(new String[]{fields[k], values[k]});
                    if (dkcs)
                        lst.add(new String[]{fields[k] + "_DKCS", dkValues[k]});
                }
                break;
            case 7: case 30:
                GridLayout header = (GridLayout) ((LinearLayout) ctrl).getChildAt(0), body = (GridLayout) ((LinearLayout) ctrl).getChildAt(1);
                int[] size = (int[]) body.getTag();
                // Option "2" asks for the ticked codes of each field. MaxDiff always reads by
                // scale ("3") over rows 0..n-1.
                String[] dg = type == 7 ? new ClsGridLayout().getDataGridValue(body, "2", ClsDeclaration.arrRouting[row][23], 1, size[0], 1, size[1], header, clsFn.getCodeWidthBySyntax(ClsDeclaration.arrRouting[row][33], fields[0]), pos - 1)
                        : new ClsGridLayoutMaxDiff().getDataGridValue(body, "2", "3", 0, size[0] - 1, 1, size[1], header);
                for (int k = 0; k < fields.length; k++)
                    lst.add(new String[]{fields[k], dg[k]});
                break;
            case 31: case 32:
                RelativeLayout rating = (RelativeLayout) ctrl;
                HashMap<String, String> hs = ClsDeclaration.ParentViewCollection.get(pos - 1);
                int nb = Integer.parseInt(hs.get("QREEnd")) - Integer.parseInt(hs.get("QREStart")) + 1;
                String[] rFields = type == 31 ? new ClsRating().getRatingFields(rating, nb) : new ClsStarRating().getStarRatingFields(rating, nb);
                String[] rValues = type == 31 ? new ClsRating().getRatingData(rating, nb) : new ClsStarRating().getStarRatingValues(rating, nb);
                // Fields that come back null are skipped, so no pair is written for them.
                for (int k = 0; k < rFields.length; k++)
                    if (rFields[k] != null)
                        lst.add(new String[]{rFields[k], rValues[k]});
                break;
            case 26:
                String Qname = ClsDeclaration.arrRouting[row][10];
                for (int r = 1; r <= Integer.parseInt(ClsDeclaration.arrRouting[row][4]); r++) {
                    // An unticked row still writes every field, blank, so unticking erases that
                    // row's earlier answers.
                    boolean used = ((CheckBox) ctrl.findViewWithTag(r + ":0")).isChecked();
                    lst.add(new String[]{Qname + "_R" + r + "_Checked", used ? "1" : ""});
                    // Keys from multiGridRow get "_<r>", so AGE becomes AGE_2 and AGE_Checked
                    // becomes AGE_Checked_2 for row 2.
                    for (HashMap.Entry<String, String> cell : multiGridRow((GridLayout) ctrl, r).entrySet())
                        lst.add(new String[]{cell.getKey() + "_" + r, used ? cell.getValue() : ""});
                }
                break;
            case 33: case 34: case 35: case 36: case 37:
                addDragValues(pos, type, lst);
                break;
        }
    }

    /**
     * True when any question's TerminateFlag is "on" or, for list questions, when any option's
     * flag is.
     */
    private boolean isTerminate() {
        for (int pos = 1; pos <= arrOptions.size(); pos++) {
            if (ClsDeclaration.ParentViewCollection.get(pos - 1).get("TerminateFlag").equals("on"))
                return true;
            if (arrOptions.get(pos - 1) != null)
                for (HashMap<String, String> opt : arrOptions.get(pos - 1))
                    if ("on".equals(opt.get("TerminateFlag")))
                        return true;
        }
        return false;
    }

    private void showAlert(int msgId, String msg) {
        ClsDeclaration.selectionMsg = msg;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(ClsDeclaration.projectName);
        // The text is first stored in selectionMsg. It is shown as given for negative ids or when
        // multi-language alerts are off, and otherwise replaced by the id's text from getalertMsg.
        if (!ClsDeclaration.isMulti_lang_alert || msgId < 0) {
            builder.setMessage(ClsDeclaration.selectionMsg);
        } else {
            builder.setMessage(getalertMsg(msgId, ""));
        }
        builder.setIcon(R.drawable.info);
        builder.setPositiveButton("Ok", null);
        builder.show();
    }

    private void onNextClick() {
        // On the last routing row, Next ends the interview without the selection checks.
        if (ClsDeclaration.pgStartIndex == ClsDeclaration.arrRouting.length - 1) {
            onExitClick();
            return;
        }
        int msgId = checkForSelection();
        // On the spray grid page of ClsRed, every brand must also be filled, and a gap reuses
        // message 1.
        if (msgId == 0 && ClsDeclaration.pgno == ClsRed.pgS4_SprayGrid_Stage7 && !new ClsRed().isAllBrandFilledInSpray(1, ClsRed.noStage))
            msgId = 1;
        if (msgId != 0) {
            showAlert(msgId, msgId > 0 ? arrMsg[msgId] : ClsDeclaration.selectionMsg);
            return;
        }
        // Answers are saved before the terminate check, so a terminated interview keeps this
        // page's answers.
        onSave();
        if (isTerminate() || isQuotaFull()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(ClsDeclaration.projectName);
            builder.setMessage(ClsDeclaration.terminateMsg);
            builder.setIcon(R.drawable.critical);
            builder.setPositiveButton(R.string.strYes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    onExitClick();
                }
            });
            // No keeps the respondent on this page with the answers already saved.
            builder.setNegativeButton(R.string.strNo, null);
            builder.show();
            return;
        }

        int next = ClsDeclaration.pgEndIndex + 1;
        // The condition is read from the page's last row. Without one, the next page starts at the
        // row after the page; otherwise ClsCondtion gives the target row.
        String condition = ClsDeclaration.arrRouting[ClsDeclaration.pgEndIndex][6];
        if (!condition.equals("0"))
            next = new ClsCondtion().condition(condition);
        // The page is pushed before moving, so Previous returns to this page's first row, and
        // onSave records the path.
        ClsDeclaration.sequenceStack.push(ClsDeclaration.pgStartIndex);
        ClsDeclaration.pgStartIndex = clsFn.getActivePgIndex(next);
        ClsDeclaration.pgno = Integer.parseInt(ClsDeclaration.arrRouting[ClsDeclaration.pgStartIndex][17]);
        ClsDeclaration.blnNext = true;
        new ClsRotation().onRotateN();

        // Recordings stop before this activity is replaced by a fresh FormActivity, which rebuilds
        // the page from the shared ClsDeclaration state.
        onLeavePage();
        finish();
        startActivity(new Intent(getApplicationContext(), FormActivity.class));
    }

    private void onPreviousClick() {
        // Answers are saved without any checks, so going back never loses them.
        onSave();
        // The page being left is kept in mRotateCurPgPre before pgno changes to the previous page.
        ClsDeclaration.mRotateCurPgPre = ClsDeclaration.pgno;
        ClsDeclaration.pgStartIndex = ClsDeclaration.sequenceStack.pop();
        ClsDeclaration.pgno = Integer.parseInt(ClsDeclaration.arrRouting[ClsDeclaration.pgStartIndex][17]);
        ClsDeclaration.blnNext = false;
        new ClsRotation().onRotateP();

        onLeavePage();
        finish();
        startActivity(new Intent(getApplicationContext(), FormActivity.class));
    }

    //TOM / spontaneous page: TomSpont shows it, with the brands of the sideHeading rows
    private void startTomSpont() {
        ClsDeclaration.ParentViewCollection.clear();
        // ParentViewCollection holds only this question, at index 0, before TomSpont opens.
        ClsDeclaration.labelsQuestion = setParentView(ClsDeclaration.pgStartIndex);
        ClsDeclaration.CustomParentId = 1;
        ClsDeclaration.showFormNo = ClsDeclaration.pgStartIndex;
        onAutoRecord(ClsDeclaration.pgStartIndex);
        // Finishing first keeps this FormActivity off the back stack.
        finish();
        Intent mIntent = new Intent(getApplicationContext(), TomSpont.class);
        mIntent.putExtra("tagname", ClsDeclaration.arrQreBinary[ClsDeclaration.QREHeadingIndex][28]);
        startActivity(mIntent);
    }

    // update data into XML
    private void onSave() {
        ArrayList<String[]> lst = new ArrayList<String[]>();
        for (int pos = 1; pos <= arrControls.size(); pos++) {
            addValues(pos, lst);
            // A recorded question saves only the file name of its recording, not its path.
            if (ClsAudioRecording.arrRecord[pos - 1][1] != null)
                lst.add(new String[]{ClsDeclaration.ParentViewCollection.get(pos - 1).get("Qname") + "_Record" + (ClsDeclaration.mRotateOn ? "_" + ClsRotation.mRotateCode[ClsDeclaration.mRotateIndex] : ""), new File(ClsAudioRecording.arrRecord[pos - 1][1]).getName()});
        }
        // The path joins every pushed row index and this page with "_". A stack of 0 then 4, on
        // row 7, gives "0_4_7".
        String sequence = "";
        for (Integer idx : ClsDeclaration.sequenceStack)
            sequence += idx + "_";
        String Qname = ClsDeclaration.arrRouting[ClsDeclaration.pgStartIndex][10];
        lst.add(new String[]{"LastAccessedSequence", sequence + ClsDeclaration.pgStartIndex});
        lst.add(new String[]{"LastAccessedQName", Qname});
        arrFieldsValues = lst.toArray(new String[0][]);

        // The pairs update the row in memory first. The whole dataset is then written to the file
        // and handed back to the Application for the next page.
        clsFn.saveExistingData(arrFieldsValues, ClsDeclaration.gdataRow);
        clsFn.writeDataToXML(ClsDeclaration.gdoc, ClsDeclaration.DTXMLFile);
        ((CAPIStructure) getApplication()).setDataRow(ClsDeclaration.gdataRow);
        ((CAPIStructure) getApplication()).setDataSet(ClsDeclaration.gdoc);
        clsFn.UpdateRespondentDetailsinRespRef(ClsDeclaration.respId, ClsDeclaration.mCurrentDateBeingInterviewed, new String[][]{{"LastAccessedQname", Qname}});
    }

    //end of the interview (as TomSpont.onExitClick): successful on the last routing row, then Thanks
    private void onExitClick() {
        onSave();
        // Success comes from reaching the last routing row, or from a success field already set to
        // "1" in the data row.
        boolean blnSuccess = ClsDeclaration.pgStartIndex == ClsDeclaration.arrRouting.length - 1 || tagValue(ClsDeclaration.fieldSuccess).equals("1");
        Date endDate = Calendar.getInstance().getTime();
        String timeDiff = "";
        try {
            // The start time is parsed with the project's time format, and an edit session
            // measures from its own start field. A parse failure leaves the time taken empty.
            Date startDate = new SimpleDateFormat(ClsDeclaration.timeformat, Locale.UK).parse(tagValue(ClsDeclaration.isInEditMode ? ClsDeclaration.fieldModifiedStarttime : ClsDeclaration.fieldStartTime));
            // A difference of 45 minutes 30 seconds, for example, gives "45".
            timeDiff = InterviewTimeTaken(endDate.getTime() - startDate.getTime());
        } catch (Exception e) {
            e.printStackTrace();
        }
        arrFieldsValues = new String[][]{
                {ClsDeclaration.fieldSuccess, blnSuccess ? "1" : "0"},
                {ClsDeclaration.fieldSuccessText, blnSuccess ? ClsDeclaration.strSucessTxt : ClsDeclaration.strUnsuccesstxt},
                {ClsDeclaration.isInEditMode ? ClsDeclaration.fieldModifiedEndTime : ClsDeclaration.fieldEndTime, clsFn.mFormatDate(endDate, ClsDeclaration.timeformat)},
                {ClsDeclaration.isInEditMode ? ClsDeclaration.fieldModifiedTimeDifference : ClsDeclaration.fieldTimedifference, timeDiff}};
        clsFn.saveExistingData(arrFieldsValues, ClsDeclaration.gdataRow);

        //LOI = Time_Difference + Modified_Time_Difference
        int totLOI = 0;
        // Empty values count as 0, so 20 minutes for the first sitting and 7 for an edit give an
        // LOI of 27.
        for (String diff : new String[]{tagValue(ClsDeclaration.fieldTimedifference), tagValue(ClsDeclaration.fieldModifiedTimeDifference)})
            if (!diff.equals(""))
                totLOI += Integer.parseInt(diff);
        clsFn.saveExistingData(new String[][]{{"LOI", "" + totLOI}}, ClsDeclaration.gdataRow);
        clsFn.writeDataToXML(ClsDeclaration.gdoc, ClsDeclaration.DTXMLFile);
        if (blnSuccess) {
            clsFn.UpdateRespondentDetailsinRespRef(ClsDeclaration.respId, ClsDeclaration.mCurrentDateBeingInterviewed, new String[][]{{"IntervieweStatus", "1"}});
            //the recordings folder's tag (RespondentDetails made it "_0", which the uploads skip) becomes "_1"
            new File(ClsDeclaration.recordingPath + "/" + ClsDeclaration.gcentreName + "/" + ClsDeclaration.respId + "/" + ClsDeclaration.uniqRespId + "_" + ClsDeclaration.respName + "_" + ClsDeclaration.interviewerName + "_" + ClsDeclaration.langCodeSel + "_0.txt").delete();
            ClsFunction.createTextFile(ClsDeclaration.respId, "1");
        }

        onLeavePage();
        finish();
        startActivity(new Intent(getApplicationContext(), Thanks.class));
    }

    @Override
    protected void onDestroy() {
        // Null on a TOM page, which returns before registering the receiver.
        if (mBatteryReceiver != null)
            unregisterReceiver(mBatteryReceiver);
        super.onDestroy();
    }

    //drag-drop (33, 34), single brand box (35), pin on image (36) and shelf (37); the container keeps its touches and drags from the page's ScrollView
    private View createDragDrop(int pos, int row, int type) {
        HashMap<String, String> hs = ClsDeclaration.ParentViewCollection.get(pos - 1);
        RelativeLayout rel;
        if (type == 33)
            rel = new ClsDragDrop().CreateDragDropLayout(this, pos, ClsDeclaration.ParentViewCollection, ClsDeclaration.arrRouting[row][16], 0);
        else if (type == 34)
            rel = new ClsDragDropConsideration().CreateDragDropConsiderationLayout(this, pos, ClsDeclaration.ParentViewCollection, ClsDeclaration.arrRouting[row][16], 0);
        else {
            rel = new RelativeLayout(this);
            if (type == 35) {
                HashMap<String, String> hsMask = new HashMap<String, String>();
                // Options are masked only when mRMask is "1"; otherwise the box gets an empty mask
                // map.
                if (hs.get("mRMask").equals("1"))
                    hsMask = new ClsMask().onMask(hs.get("CodeWidthSy"), Integer.parseInt(hs.get("QREStart")), Integer.parseInt(hs.get("QREEnd")), 30);
                // Half the screen height gives the box a fixed area, and showPage keeps these
                // parameters.
                rel.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDisplayMetrics().heightPixels / 2));
                new ClsDragDropWithSingleBrandBox(this, pos - 1, hsMask).createDragDropScreen(0, rel);
            } else if (type == 36) {
                new ClsPinOnImage(this, pos - 1, rel).createPinOnImageLayout(0);
            } else {
                // The shelf finds its code width in the question's entry, computed here from the
                // heading field.
                hs.put("codewidth", "" + clsFn.getCodeWidthBySyntax(hs.get("CodeWidthSy"), ClsDeclaration.arrQreBinary[ClsDeclaration.QREHeadingIndex][28]));
                new ClsShelfForm().createShelf(this, pos - 1, rel, 0);
            }
        }
        rel.setTag(R.string.tagLngClick, "1");
        rel.setOnTouchListener(new ImageTouchListener());
        rel.setOnDragListener(new ImageDragListener());
        return rel;
    }

    //a brand not yet dropped
    private boolean isDragPending(int type) {
        if (type == 35) {
            Object noOfBrand = ClsDragDropWithSingleBrandBox.mRelStack.getTag(R.string.NoofBrand);
            // A missing tag counts as nothing pending.
            return noOfBrand != null && (Integer) noOfBrand > 0;
        }
        HashMap<String, String> hsDrag = type == 33 ? ClsDragDrop.hsDragBrList : ClsDragDropConsideration.hsDragBrList;
        // A key starting with "E" whose value is "1" marks a brand not yet dropped.
        for (String key : hsDrag.keySet())
            if (key.startsWith("E") && hsDrag.get(key).equals("1"))
                return true;
        return false;
    }

    //drag-drop: each brand's box code; pins: place, point and comment of each pin and the image's size; shelf: the cart's codes
    private void addDragValues(int pos, int type, ArrayList<String[]> lst) {
        HashMap<String, String> hs = ClsDeclaration.ParentViewCollection.get(pos - 1);
        String rot = ClsDeclaration.mRotateOn ? "_" + ClsRotation.mRotateCode[ClsDeclaration.mRotateIndex] : "";
        if (type == 33 || type == 34) {
            int size = Integer.parseInt(hs.get("QREEnd")) - Integer.parseInt(hs.get("QREStart")) + 1;
            String[] fields = type == 33 ? ClsDragDrop.getImageDragFields(size) : ClsDragDropConsideration.getImageDragFields(size);
            String[] values = type == 33 ? ClsDragDrop.getImageDragValues(size, fields) : ClsDragDropConsideration.getImageDragValues(size, fields);
            for (int i = 0; i < fields.length; i++)
                lst.add(new String[]{fields[i], values[i]});
        } else if (type == 35) {
            for (int i = Integer.parseInt(hs.get("QREStart")); i < Integer.parseInt(hs.get("QREEnd")); i++) {
                // A brand never dropped saves an empty value, overwriting any older answer.
                String value = ClsDragDropWithSingleBrandBox.hsFieldsValues.get(ClsDeclaration.arrQre[i][28] + rot);
                lst.add(new String[]{ClsDeclaration.arrQre[i][28] + rot, value == null ? "" : value});
            }
        } else if (type == 36) {
            for (int i = Integer.parseInt(hs.get("QREScStart")); i < Integer.parseInt(hs.get("QREScEnd")); i++) {
                String field = ClsDeclaration.arrQre[i][28] + rot;
                // A pin not placed on the image saves an empty place, point and comment.
                View pin = ClsPinOnImage.relDropbox.findViewWithTag("Rel-" + ClsDeclaration.arrQre[i][3]);
                lst.add(new String[]{field + "_TopLeft", pin == null ? "" : pin.getTag(R.string.imageeventTop) + "," + pin.getTag(R.string.imageeventLeft)});
                lst.add(new String[]{field + "_eventXY", pin == null ? "" : pin.getTag(R.string.imageeventX) + "," + pin.getTag(R.string.imageeventY)});
                lst.add(new String[]{field + "_Comment", pin == null ? "" : ((EditText) pin.findViewWithTag("Edit-" + ClsDeclaration.arrQre[i][3])).getText().toString()});
            }
            lst.add(new String[]{hs.get("Qname") + "_View_Width", "" + ClsPinOnImage.imgDropBox.getWidth()});
            lst.add(new String[]{hs.get("Qname") + "_View_Height", "" + ClsPinOnImage.imgDropBox.getHeight()});
        } else if (hs.get("mViewZoom").equals("1")) {
            String codes = "";
            for (int i = 0; i < ClsShelfForm.linCartshelf.getChildCount(); i++)
                codes += ClsShelfForm.linCartshelf.getChildAt(i).getTag();
            lst.add(new String[]{ClsDeclaration.arrQreBinary[Integer.parseInt(hs.get("QREHeading"))][28], codes});
        }
    }

    //record / play buttons (ClsAudioRecording) under the question at position pos; a saved recording can be played
    private int addRecordButtons(final int pos, int belowId) {
        LinearLayout lin = new LinearLayout(this);
        Button btnRecord = new Button(this), btnPlay = new Button(this);
        btnRecord.setTag("Record");
        btnRecord.setBackgroundResource(R.drawable.record);
        btnRecord.setContentDescription("Record");
        btnRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ClsAudioRecording().Record(v, pos);
            }
        });
        btnPlay.setTag("Play");
        btnPlay.setBackgroundResource(R.drawable.play);
        btnPlay.setContentDescription("Play");
        btnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ClsAudioRecording().PlayAudio(v, pos);
            }
        });
        lin.addView(btnRecord);
        lin.addView(btnPlay);
        clsFn.setRecordingValues(pos);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.BELOW, belowId);
        // Using pos * 100000 + 1 keeps this id apart from the control's id, and the returned id
        // places the next question below the buttons.
        lin.setId(pos * 100000 + 1);
        relPage.addView(lin, params);
        return lin.getId();
    }

    //question-wise audio recording: Routing col 36 "1" or a random-recording question (stopped when the page is left)
    private boolean onAutoRecord(int row) {
        // mDisplQname is the name that setParentView has just stored for this row's question.
        if (!"1".equals(ClsDeclaration.arrRouting[row][36]) && !ClsDeclaration.arrRandRecQuestion.contains(ClsDeclaration.mDisplQname))
            return false;
        clsFn.onStartRecordingQuestionWise(ClsDeclaration.respId, ClsDeclaration.mDisplQname);
        return true;
    }

    //leaving the page (or rebuilding it in the other language): question-wise recording, video recording and the record / play buttons stop
    private void onLeavePage() {
        if (blnAutoRec)
            ClsFunction.StopRecordingQuestionWise();
        if (blnVideo)
            stopService(new Intent(this, RecorderService.class));
        // Every slot of the page is visited; slots without a recorder or player are null.
        for (int i = 0; i < ClsAudioRecording.arrRecord.length; i++) {
            if (ClsAudioRecording.arrMRecorder[i] != null)
                ClsAudioRecording.arrMRecorder[i].stop();
            if (ClsAudioRecording.arrMPlayer[i] != null)
                ClsAudioRecording.arrMPlayer[i].release();
        }
    }

    //a full cell (Achieved >= SampleSize) of a quota checked on this page's routing rows that the respondent falls in
    private boolean isQuotaFull() {
        // Only quotas tied to a routing row of this page count, so routingNo 13 is checked on a
        // page spanning rows 12..14.
        if (ClsDeclaration.isQuotaCheckOn)
            for (QuotaModelClass quota : ClsDeclaration.hsQuotaRow.values())
                if (quota.routingNo >= ClsDeclaration.pgStartIndex && quota.routingNo <= ClsDeclaration.pgEndIndex
                        && quota.achievedCnt >= quota.smplSize && new ClsQuotaCondtion().quotaCondition(quota.xmlQry))
                    return true;
        return false;
    }

    /**
     * Gives the text of the first element with that tag in the respondent's data row, and expects
     * the tag to be present.
     */
    private String tagValue(String tag) {
        return ClsDeclaration.gdataRow.getElementsByTagName(tag).item(0).getTextContent();
    }

    //alert text of a message id (RED_AlertsMessage.xml), with the regional text when a regional language is on
    public static String getalertMsg(int msgId, String extra) {
        String msg = ClsDeclaration.itemArrayMsg_eng.get(msgId);
        // The regional text is added on a new line unless the selected language is English or the
        // id has no regional entry; extra is appended last.
        if (!ClsCapiupdate.mTempLangSel.equalsIgnoreCase("English") && ClsDeclaration.itemArrayMsg_reg.get(msgId) != null)
            msg = msg + "\n" + ClsDeclaration.itemArrayMsg_reg.get(msgId);
        return msg + extra;
    }

    //interview length in whole minutes
    public static String InterviewTimeTaken(long difference) {
        // Integer division drops the seconds, so 119999 ms gives "1".
        return "" + (difference / 60000);
    }

    //long press on the screen captures it and offers to send it (called on a bare instance: uses only ctx)
    public void sendCaptureScreenshot(final Context ctx, final boolean prependRespId, final String screenName) {
        ((Activity) ctx).findViewById(android.R.id.content).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The listener keeps ctx and screenName, so the screenshot is named as it was when
                // the page was set up.
                new ClsFunction().onScreenClick(ctx, screenName, prependRespId);
                return true;
            }
        });
    }
}
