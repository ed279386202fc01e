/*
 * Runs one survey screen where the interviewer picks brands from twelve chained drop-downs: one
 * first-answer spinner (TOM) and eleven probe spinners that unlock one by one. onCreate reads the
 * brand row range [hStart, hEnd) from the shared ClsDeclaration tables and builds arrCode so that
 * spinner position p maps to the code in column 3 of row hStart+p. It then fills every spinner
 * with labels in the current language and restores saved answers from the shared XML document
 * gdoc. On each selection change, the handler checks for duplicates, enables the next spinner, and
 * shows or clears the free-text box for the five "other" positions. AssignArray turns the screen
 * into name/value pairs that onSave writes back through ClsFunction. Next and Previous move
 * through the routing table using sequenceStack and reopen FormActivity; Exit also stamps the
 * outcome, end time and duration before opening Thanks.
 */
package org.pridefen.red;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Shared state is read and written through ClsDeclaration's static fields: pgStartIndex,
 * sequenceStack, gblnTranslation, gdoc and gdataRow. The next FormActivity depends on these being
 * updated before it starts.
 */
public class TomSpont extends Activity  {

    /**
     * Prefix of every XML field this screen reads and writes, for example the prefix followed by
     * "Tom" or "Spont3_others". It comes from the "tagname" intent extra.
     */
    String mTagQname = "";
    ImageButton MQ2aNext, MQ2aPrev, MQ2aExit;
    Button btnTransMQ2a;

    /**
     * Value of column 36 of the current routing row. When it is "1", question-wise audio recording
     * is stopped on Next and Previous.
     */
    String AutoRec = "";

    Spinner TOM, Probe1, Probe2, Probe3, Probe4, Probe5, Probe6, Probe7, Probe8, Probe9, Probe10, Probe11;

    /**
     * Half-open range of questionnaire rows holding the brand list. Row hStart is spinner position
     * 0 and hEnd is excluded, so each spinner has hEnd - hStart items.
     */
    int hStart, hEnd;
    /**
     * Brand codes aligned by position with the spinner items; arrCode.get(p) is the code stored
     * for position p.
     */
    ArrayList<String> arrCode;
    ArrayList<String> arrVOName;
    TextView txtTom, txtSpont;
    TextView txtMQ2aTOMOt, txtMQ2aSp1Ot, txtMQ2aSp2Ot, txtMQ2aSp3Ot, txtMQ2aSp4Ot, txtMQ2aSp5Ot, txtMQ2aSp6Ot, txtMQ2aSp7Ot, txtMQ2aSp8Ot, txtMQ2aSp9Ot, txtMQ2aSp10Ot, txtMQ2aSp11Ot;
    EditText editMQ2aTom, editMQ2aSP1, editMQ2aSP2, editMQ2aSP3, editMQ2aSP4, editMQ2aSP5, editMQ2aSP6, editMQ2aSP7, editMQ2aSP8, editMQ2aSP9, editMQ2aSP10, editMQ2aSP11;

    /**
     * Position 0 counts as "nothing chosen": it blocks Next on TOM, is never written as a code,
     * and resets the spinners after it.
     */
    final int NOTSelectIndex = 0;
    /**
     * Initial values are overwritten in onCreate with the last five positions of the brand list.
     * These five positions reveal the "other" text field.
     */
    int otherIndex1 = 17; //0 index
    int otherIndex2 = 18; //0 index
    int otherIndex3 = 100; //0 index
    int otherIndex4 = 101; //0 index
    int otherIndex5 = 101; //0 index

    /**
     * Positions treated like "not selected" in the probe handler. With a 20-item list no position
     * reaches 100, so only position 0 takes that path.
     */
    int DKCSIndex = 100; //0 index
    int NoneIndex = 100; //0 index
    /**
     * Highest spinner number probed by resetSelection and CheckForSelectedBrand, which look up
     * tags "spin1" to "spin11".
     */
    final int totSpin = 11; //for No of spinner make a change here itself

    RelativeLayout relMQ2aParent;
    RelativeLayout relVO;
    TextView tvVOName;
    ImageButton btnVOStd;
    /**
     * Helper used for saving rows, writing the XML file and formatting dates.
     */
    ClsFunction clsFn = new ClsFunction();

    /**
     * Delay in milliseconds before auto-started voice-over begins playing; it is passed to
     * Handler.postDelayed.
     */
    int StartAt = 1000;
    /**
     * Index of the next entry of arrVOName to play. getArrayOFVOFile sets it past the first file,
     * and the completion listener advances it.
     */
    int playerCounter = 0;
    String VOName = "";
    boolean hasVOFile = false;
    /**
     * Static, so one MediaPlayer is shared by every instance of this screen and survives after it
     * finishes. It is reset and reused rather than recreated each time.
     */
    private static MediaPlayer mVOMPlayer;
    String VOState = "";

    /**
     * Rows of {field name, value} pairs handed to ClsFunction.saveExistingData. AssignArray,
     * onExitClick and getLOI each replace it with an array of their own size.
     */
    String[][] arrFieldsValues;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The tag name must be read before setMQ2aData and AssignArray build field names from it.
        mTagQname = getIntent().getStringExtra("tagname");

        setContentView(R.layout.activity_tomspont);
        // CustomParentId is one-based, hence the -1. QREStart and QREEnd are parsed as ints and
        // throw NumberFormatException if the stored text is not a number.
        hStart = Integer.parseInt(ClsDeclaration.ParentViewCollection.get(ClsDeclaration.CustomParentId - 1).get("QREStart"));
        hEnd = Integer.parseInt(ClsDeclaration.ParentViewCollection.get(ClsDeclaration.CustomParentId - 1).get("QREEnd"));
        // Must run before the other-position indexes below, which are derived from arrCode's size.
        getBrandCode();

        // For a 20-brand list (hEnd - hStart = 20), the "other" positions become 15, 16, 17, 18
        // and 19. An empty list gives -5 to -1, which no spinner position can match.
        otherIndex1 = arrCode.size() - 5 ;
        otherIndex2 = arrCode.size() - 4 ;
        otherIndex3 = arrCode.size() - 3 ;
        otherIndex4 = arrCode.size() - 2 ;
        otherIndex5 = arrCode.size() - 1 ;

        relMQ2aParent = (RelativeLayout) findViewById(R.id.MQ2aParent);
        MQ2aNext = (ImageButton) findViewById(R.id.btnNext);
        // Published globally so the voice-over completion listener can show it again; it starts
        // visible here.
        ClsDeclaration.gbtnNext = MQ2aNext;
        ClsDeclaration.gbtnNext.setVisibility(View.VISIBLE);
        MQ2aNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNextClick();
            }
        });

        MQ2aPrev = (ImageButton) findViewById(R.id.btnPrevious);
        ClsDeclaration.gbtnPrevious = MQ2aPrev;
        // Previous is shown only when the routing says "Y". Any other value, including lowercase,
        // hides it.
        if (ClsDeclaration.showPrevious.equals("Y"))
            ClsDeclaration.gbtnPrevious.setVisibility(View.VISIBLE);
        else
            ClsDeclaration.gbtnPrevious.setVisibility(View.INVISIBLE);

        MQ2aPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPreviousClick();
            }
        });

        MQ2aExit = (ImageButton) findViewById(R.id.btnExitN);
        MQ2aExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onExitClick saves the answers, end time and duration first. getLOI then adds up
                // the two stored time differences into the LOI field.
                onExitClick();
                getLOI();
            }
        });

        btnTransMQ2a = (Button) findViewById(R.id.btnTranslation);
        btnTransMQ2a.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBtnTransClick();
            }
        });

        //voiceover...
        relVO = (RelativeLayout) findViewById(R.id.relVoiceOver);
        tvVOName = (TextView) relVO.findViewById(R.id.tvVOFname);
        btnVOStd = (ImageButton) findViewById(R.id.btnVOEng);
        // The voice-over button keeps its play state in a tag: "" means idle, "1" means playing
        // and "2" means paused.
        btnVOStd.setTag(R.string.tagVOStateTransact, "");
        ClsDeclaration.gbtnVO = relVO;
        // The voice-over panel stays hidden until getArrayOFVOFile finds a file for the current
        // language.
        ClsDeclaration.gbtnVO.setVisibility(View.INVISIBLE);
        btnVOStd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // From idle, ONPlayVO prepares VOName, which already starts playback, and the
                // button switches to the pause icon. "1" pauses and moves to "2"; "2" resumes and
                // moves back to "1".
                if (btnVOStd.getTag(R.string.tagVOStateTransact).equals("")) {
                    ONPlayVO(false);
                    mVOMPlayer.start();
                    btnVOStd.setImageResource(R.drawable.vopause);
                    btnVOStd.setTag(R.string.tagVOStateTransact, "1");
                } else if (btnVOStd.getTag(R.string.tagVOStateTransact).equals("1")) {
                    mVOMPlayer.pause();
                    btnVOStd.setTag(R.string.tagVOStateTransact, "2");
                    btnVOStd.setImageResource(R.drawable.voplay);
                } else if (btnVOStd.getTag(R.string.tagVOStateTransact).equals("2")) {
                    mVOMPlayer.start();
                    btnVOStd.setTag(R.string.tagVOStateTransact, "1");
                    btnVOStd.setImageResource(R.drawable.vopause);
                }
            }
        });

        setTitle("Respondent Id : " + ClsDeclaration.respId);

        txtTom = (TextView) findViewById(R.id.txtMQ2aStd);
        txtSpont = (TextView) findViewById(R.id.txtSpontQuestion);
        // Needs txtTom and txtSpont assigned above, because it writes both prompts into them.
        setQuestions();

        TOM = (Spinner) findViewById(R.id.spinMQ2aTOM);
        // reset=true disables the spinner and stores 0 as its previous index before the adapter is
        // set. The listener is attached afterwards, so later selection changes go through the
        // chaining logic.
        addBrandToSpinner(TOM, true);
        onSelectionIndexChangedSPONT(TOM);

        Probe1 = (Spinner) findViewById(R.id.spinMQ2aSpont1);
        addBrandToSpinner(Probe1, true);
        onSelectionIndexChangedSPONT(Probe1);

        Probe2 = (Spinner) findViewById(R.id.spinMQ2aSpont2);
        addBrandToSpinner(Probe2, true);
        onSelectionIndexChangedSPONT(Probe2);

        Probe3 = (Spinner) findViewById(R.id.spinMQ2aSpont3);
        addBrandToSpinner(Probe3, true);
        onSelectionIndexChangedSPONT(Probe3);

        Probe4 = (Spinner) findViewById(R.id.spinMQ2aSpont4);
        addBrandToSpinner(Probe4, true);
        onSelectionIndexChangedSPONT(Probe4);

        Probe5 = (Spinner) findViewById(R.id.spinMQ2aSpont5);
        addBrandToSpinner(Probe5, true);
        onSelectionIndexChangedSPONT(Probe5);

        Probe6 = (Spinner) findViewById(R.id.spinMQ2aSpont6);
        addBrandToSpinner(Probe6, true);
        onSelectionIndexChangedSPONT(Probe6);

        Probe7 = (Spinner) findViewById(R.id.spinMQ2aSpont7);
        addBrandToSpinner(Probe7, true);
        onSelectionIndexChangedSPONT(Probe7);

        Probe8 = (Spinner) findViewById(R.id.spinMQ2aSpont8);
        addBrandToSpinner(Probe8, true);
        onSelectionIndexChangedSPONT(Probe8);

        Probe9 = (Spinner) findViewById(R.id.spinMQ2aSpont9);
        addBrandToSpinner(Probe9, true);
        onSelectionIndexChangedSPONT(Probe9);

        Probe10 = (Spinner) findViewById(R.id.spinMQ2aSpont10);
        addBrandToSpinner(Probe10, true);
        onSelectionIndexChangedSPONT(Probe10);

        Probe11 = (Spinner) findViewById(R.id.spinMQ2aSpont11);
        addBrandToSpinner(Probe11, true);
        onSelectionIndexChangedSPONT(Probe11);

        // Only TOM starts enabled. Each probe is enabled when the spinner before it gets a
        // non-zero choice.
        TOM.setEnabled(true);

        txtMQ2aTOMOt = (TextView) findViewById(R.id.txtMQ2aTomOth);
        txtMQ2aSp1Ot = (TextView) findViewById(R.id.txtMQ2aSpont1Oth);
        txtMQ2aSp2Ot = (TextView) findViewById(R.id.txtMQ2aSpont2Oth);
        txtMQ2aSp3Ot = (TextView) findViewById(R.id.txtMQ2aSpont3Oth);
        txtMQ2aSp4Ot = (TextView) findViewById(R.id.txtMQ2aSpont4Oth);
        txtMQ2aSp5Ot = (TextView) findViewById(R.id.txtMQ2aSpont5Oth);
        txtMQ2aSp6Ot = (TextView) findViewById(R.id.txtMQ2aSpont6Oth);
        txtMQ2aSp7Ot = (TextView) findViewById(R.id.txtMQ2aSpont7Oth);
        txtMQ2aSp8Ot = (TextView) findViewById(R.id.txtMQ2aSpont8Oth);
        txtMQ2aSp9Ot = (TextView) findViewById(R.id.txtMQ2aSpont9Oth);
        txtMQ2aSp10Ot = (TextView) findViewById(R.id.txtMQ2aSpont10Oth);
        txtMQ2aSp11Ot = (TextView) findViewById(R.id.txtMQ2aSpont11Oth);

        editMQ2aTom = (EditText) findViewById(R.id.editMQ2aOth);
        editMQ2aSP1 = (EditText) findViewById(R.id.editMQ2aSpont1Oth);
        editMQ2aSP2 = (EditText) findViewById(R.id.editMQ2aSpont2Oth);
        editMQ2aSP3 = (EditText) findViewById(R.id.editMQ2aSpont3Oth);
        editMQ2aSP4 = (EditText) findViewById(R.id.editMQ2aSpont4Oth);
        editMQ2aSP5 = (EditText) findViewById(R.id.editMQ2aSpont5Oth);
        editMQ2aSP6 = (EditText) findViewById(R.id.editMQ2aSpont6Oth);
        editMQ2aSP7 = (EditText) findViewById(R.id.editMQ2aSpont7Oth);
        editMQ2aSP8 = (EditText) findViewById(R.id.editMQ2aSpont8Oth);
        editMQ2aSP9 = (EditText) findViewById(R.id.editMQ2aSpont9Oth);
        editMQ2aSP10 = (EditText) findViewById(R.id.editMQ2aSpont10Oth);
        editMQ2aSP11 = (EditText) findViewById(R.id.editMQ2aSpont11Oth);

        // Runs after the spinners, listeners and edit boxes exist, since it sets their selections
        // and text from the saved record.
        setMQ2aData();

        // The button shows the language the user would switch to: the regional name while the
        // standard text is shown, and the standard name otherwise.
        if (ClsDeclaration.gblnTranslation == false) {
            btnTransMQ2a.setText(ClsDeclaration.regLangName);
        } else {
            btnTransMQ2a.setText(ClsDeclaration.stdLangName);
        }
        // The toggle is hidden when the selected language code equals the English code, so there
        // is nothing to switch to.
        if (ClsDeclaration.langCodeSel.equals(ClsDeclaration.EnglishLangCode))
            btnTransMQ2a.setVisibility(View.INVISIBLE);
        else
            btnTransMQ2a.setVisibility(View.VISIBLE);

        //Check For Audio Recording
        AutoRec = ClsDeclaration.arrRouting[ClsDeclaration.showFormNo][36];
        // A missing routing value becomes "" so the equals("1") checks on Next and Previous cannot
        // throw.
        if (AutoRec == null) AutoRec = "";

    }

    /**
     * Picks the standard (index 0) or regional (index 1) question label and turns literal
     * backslash-n sequences into real line breaks. The text before the first colon goes to the TOM
     * prompt and the text after it goes to the probe prompt. For example, "Which brand first?:Any
     * others?" becomes "Which brand first?" and "Any others?". Text after a second colon is not
     * shown, and with no colon the probe prompt keeps its previous text.
     */
    private void setQuestions() {

        // The replacement is written back into the shared array, so the conversion applies to
        // every later use of these labels.
        ClsDeclaration.labelsQuestion[0] = ClsDeclaration.labelsQuestion[0].replace("\\n", "\n");
        ClsDeclaration.labelsQuestion[1] = ClsDeclaration.labelsQuestion[1].replace("\\n", "\n");
        if (ClsDeclaration.gblnTranslation == false) {
            txtTom.setText(ClsDeclaration.labelsQuestion[0]);
        } else {
            txtTom.setText(ClsDeclaration.labelsQuestion[1]);
        }

        txtTom.setTextSize(ClsDeclaration.standardFntSize);
        txtTom.setWidth(ClsBaseDesign.QuestionWd);

        txtSpont.setTextSize(ClsDeclaration.standardFntSize);
        txtSpont.setWidth(ClsBaseDesign.QuestionWd);

        // Both languages are split so the branch below can choose either without re-reading the
        // labels.
        String[] splitQuest = ClsDeclaration.labelsQuestion[0].split(":");
        String[] splitQuest_reg = ClsDeclaration.labelsQuestion[1].split(":");

        if (ClsDeclaration.gblnTranslation == false) {
            txtTom.setText(splitQuest[0]);
        } else {
            txtTom.setText(splitQuest_reg[0]);
        }

        if (ClsDeclaration.gblnTranslation == false) {
           if(splitQuest.length > 1) txtSpont.setText(splitQuest[1]);
        } else {
           if(splitQuest_reg.length > 1) txtSpont.setText(splitQuest_reg[1]);
        }

    }

    private void onBtnTransClick() {
        //Translate...
        TranslationDisplay();
    }

    /**
     * Flips the global language flag, which later screens also read, then relabels the toggle, the
     * prompts and all twelve spinners. Spinners are rebuilt with reset=false, so each keeps its
     * enabled state and is restored to the position saved in its tagSpinPreIndex tag.
     */
    private void TranslationDisplay() {
        ClsDeclaration.gblnTranslation = !ClsDeclaration.gblnTranslation;
        if (ClsDeclaration.gblnTranslation == false) {
            btnTransMQ2a.setText(ClsDeclaration.regLangName);
        } else {
            btnTransMQ2a.setText(ClsDeclaration.stdLangName);
        }
        setQuestions();

        addBrandToSpinner(TOM, false);
        addBrandToSpinner(Probe1, false);
        addBrandToSpinner(Probe2, false);
        addBrandToSpinner(Probe3, false);
        addBrandToSpinner(Probe4, false);
        addBrandToSpinner(Probe5, false);
        addBrandToSpinner(Probe6, false);
        addBrandToSpinner(Probe7, false);
        addBrandToSpinner(Probe8, false);
        addBrandToSpinner(Probe9, false);
        addBrandToSpinner(Probe10, false);
        addBrandToSpinner(Probe11, false);
    }

    /**
     * Builds a string adapter from the brand rows [hStart, hEnd), taking the standard or regional
     * language column for each, and reselects the position held in tagSpinPreIndex. With
     * reset=true, that tag is first set to 0 and the spinner disabled. A spinner must have that
     * tag set before the first call with reset=false, or the cast on the last line fails.
     */
    private void addBrandToSpinner(Spinner spinner, boolean reset) {
        if (reset) {
            spinner.setEnabled(false);
            spinner.setTag(R.string.tagSpinPreIndex, 0);
        }
        int i = 0;
        // One label per brand row, so position i of this array lines up with arrCode.get(i).
        final String arrItem[] = new String[hEnd - hStart];
        for (int iBrand = hStart; iBrand < hEnd; iBrand++) {
            if (ClsDeclaration.gblnTranslation == false) {
                arrItem[i] = ClsDeclaration.arrQre[iBrand][ClsDeclaration.standardLangCol];
            } else {
                arrItem[i] = ClsDeclaration.arrQre[iBrand][ClsDeclaration.regcolumnnumber];
            }
            i++;
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(TomSpont.this, R.layout.spinnertext, arrItem) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Uses the shared row layout, forces size 20 black text and sets the label from
                // arrItem directly.
                View v = super.getView(position, convertView, parent);
                ((TextView) v).setTextSize(20);
                ((TextView) v).setTextColor(Color.BLACK);
                ((TextView) v).setText(arrItem[position]);
                return v;
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                // Drop-down rows are built through getView as well, so they use the same row
                // layout and styling as the closed spinner.
                View v = super.getView(position, convertView, parent);
                ((TextView) v).setTextSize(20);
                ((TextView) v).setTextColor(Color.BLACK);
                return v;
            }
        };
        adapter.setDropDownViewResource(android.R.layout.select_dialog_singlechoice);
        spinner.setAdapter(adapter);
        // The tag holds a boxed Integer, put there by reset or by the selection handler, so this
        // cast matches what was stored.
        spinner.setSelection((Integer)spinner.getTag(R.string.tagSpinPreIndex));
    }

    /**
     * Stops any voice-over, then either warns that the answers are incomplete or saves and moves
     * to the next routing page. The current page start is pushed before pgStartIndex advances,
     * which is what lets onPreviousClick return here.
     */
    private void onNextClick() {

        if (mVOMPlayer != null) {
            if (mVOMPlayer.isPlaying()) {
               mVOMPlayer.stop();
            }
        }

        // checkforselection
        if (checkForSelection() == true) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(ClsDeclaration.projectName);
            if (!ClsDeclaration.isMulti_lang_alert) {
                builder.setMessage(ClsDeclaration.selectionMsg);
            } else {
                // With multi-language alerts on, message 1 is taken from FormActivity instead of
                // the fixed selection message.
                builder.setMessage(FormActivity.getalertMsg(1, ""));
            }
            builder.setIcon(R.drawable.info);
            builder.setPositiveButton("Ok", null);
            builder.show();
        } else {
            onSave();
            // finish comes before the routing globals change. The new FormActivity reads
            // pgStartIndex and pgno when it starts, so these assignments must finish before
            // startActivity.
            finish();
            ClsDeclaration.blnScreen = false;
            ClsDeclaration.sequenceStack.push(ClsDeclaration.pgStartIndex);
            // The next page begins right after the last routing row of this page. For example,
            // pgEndIndex 41 makes the next start 42, whose column 17 gives the page number.
            ClsDeclaration.pgStartIndex = (ClsDeclaration.pgEndIndex + 1);
            ClsDeclaration.pgno = Integer.parseInt(ClsDeclaration.arrRouting[ClsDeclaration.pgStartIndex][17]);

            //Audio
            if (AutoRec.equals("1")) {
                ClsFunction.StopRecordingQuestionWise();
            }

            Intent mIntent = new Intent(getApplicationContext(), FormActivity.class);
            startActivity(mIntent);
        }
    }

    /**
     * Saves without running checkForSelection, so partly answered screens are kept when going
     * back. The previous page start is taken from the top of sequenceStack and removed, undoing
     * the push made by onNextClick.
     */
    private void onPreviousClick() {
        onSave();
        finish();

        ClsDeclaration.blnScreen = false;
        ClsDeclaration.pgStartIndex = ClsDeclaration.sequenceStack.peek();
        ClsDeclaration.sequenceStack.pop();
        ClsDeclaration.pgno = Integer.parseInt(ClsDeclaration.arrRouting[ClsDeclaration.pgStartIndex][17]);

        //Audio
        if (AutoRec.equals("1")) {
            ClsFunction.StopRecordingQuestionWise();
        }

        Intent mIntent = new Intent(getApplicationContext(), FormActivity.class);
        startActivity(mIntent);
    }

    /**
     * Ends the interview from this screen. It saves the answers and marks the record successful
     * when this page is the last routing row or the stored success flag is already "1"; otherwise
     * it marks it unsuccessful. It then stores the end time and elapsed time, writes the XML file
     * and opens Thanks.
     */
    private void onExitClick() {

        if (mVOMPlayer != null) {
            if (mVOMPlayer.isPlaying()) {
                mVOMPlayer.stop();
            }
        }

        onSave();

        // The respondent record is found by element id projectName + "_" + respId. Every
        // getElementsByTagName(...).item(0) below expects that child element to exist in the
        // record.
        Element elem = ClsDeclaration.gdoc.getElementById(ClsDeclaration.projectName + "_" + ClsDeclaration.respId);
        String fetchedSuccess = elem.getElementsByTagName(ClsDeclaration.fieldSuccess).item(0).getTextContent().toString();

        // Rows 0 and 1 hold the success flag and text. Rows 2 and 3 get the end time and duration
        // in the try block below.
        arrFieldsValues = new String[4][2]; //2 represent number of column
        arrFieldsValues[0][0] = ClsDeclaration.fieldSuccess;
        arrFieldsValues[1][0] = ClsDeclaration.fieldSuccessText;

        // Reaching the last routing row counts as success even if the stored flag was "0".
        if (ClsDeclaration.pgStartIndex == (ClsDeclaration.arrRouting.length - 1)) {
            arrFieldsValues[0][1] = "1";
            arrFieldsValues[1][1] = ClsDeclaration.strSucessTxt;
        } else if (fetchedSuccess.equals("1")) {
            arrFieldsValues[0][1] = "1";
            arrFieldsValues[1][1] = ClsDeclaration.strSucessTxt;
        } else {
            arrFieldsValues[0][1] = "0";
            arrFieldsValues[1][1] = ClsDeclaration.strUnsuccesstxt;
        }

        Calendar c = Calendar.getInstance();
        Date endDate = c.getTime(); //datetime
        // Start times are parsed and end times formatted with the same timeformat pattern. A
        // stored start time in any other pattern makes parse throw.
        SimpleDateFormat sdfcurrent = new SimpleDateFormat(ClsDeclaration.timeformat, Locale.UK);

        try {

            Date stratDate;
            String fetchStartTime = "";
            String str_endDate;

            // First-pass interviews use the original end time and duration fields. In edit mode,
            // the modified start time is read and the modified end and duration fields are written
            // instead, leaving the original timing untouched.
            if (ClsDeclaration.isInEditMode == false) {
                arrFieldsValues[2][0] = ClsDeclaration.fieldEndTime;
                arrFieldsValues[3][0] = ClsDeclaration.fieldTimedifference;

                fetchStartTime = elem.getElementsByTagName(ClsDeclaration.fieldStartTime).item(0).getTextContent().toString();
                stratDate = sdfcurrent.parse(fetchStartTime);
            } else {
                arrFieldsValues[2][0] = ClsDeclaration.fieldModifiedEndTime;
                arrFieldsValues[3][0] = ClsDeclaration.fieldModifiedTimeDifference;

                fetchStartTime = elem.getElementsByTagName(ClsDeclaration.fieldModifiedStarttime).item(0).getTextContent().toString();
                stratDate = sdfcurrent.parse(fetchStartTime);
            }
            str_endDate = clsFn.mFormatDate(endDate, ClsDeclaration.timeformat);
            arrFieldsValues[2][1] = str_endDate;

            // Elapsed milliseconds between the stored start and now. For example, a start 25
            // minutes ago gives 1,500,000 ms, which FormActivity.InterviewTimeTaken formats.
            long difference = endDate.getTime() - stratDate.getTime();
            arrFieldsValues[3][1] = FormActivity.InterviewTimeTaken(difference);

        } catch (Exception e) {
            e.printStackTrace();
        }


        clsFn.saveExistingData(arrFieldsValues, ClsDeclaration.gdataRow);
        clsFn.writeDataToXML(ClsDeclaration.gdoc, ClsDeclaration.DTXMLFile);

        finish();
        Intent mIntent = new Intent(getApplicationContext(), Thanks.class);
        startActivity(mIntent);
    }

    /**
     * Attaches the probe-chain handler to a spinner. Its tag must be a four-letter prefix followed
     * by its number, for example "spin3". That number finds the matching "txt3" label and "edit3"
     * box and names "spin4" as the next spinner in the chain. The handler either resets later
     * spinners, rejects a duplicate brand, or accepts the choice and unlocks the next spinner.
     */
    private void onSelectionIndexChangedSPONT(final Spinner spin) {
        spin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // The previous position is read before any branch changes it, so a rejected
                // duplicate can be undone by reselecting it.
                int preindex = (Integer) spin.getTag(R.string.tagSpinPreIndex);
                String index = spin.getTag().toString().substring(4);
                TextView otherText = (TextView) (relMQ2aParent.findViewWithTag("txt" + index));
                EditText otherEdit = (EditText) (relMQ2aParent.findViewWithTag("edit" + index));
                // Position 0, or either of the two special positions, clears this spinner's other
                // text. The branch also returns every later spinner to 0 and locks it, so the
                // chain never has gaps after an emptied slot.
                if (arg2 == DKCSIndex | arg2 == NoneIndex | arg2 == NOTSelectIndex) {
                    spin.setTag(R.string.tagSpinPreIndex, arg2);
                    otherText.setVisibility(View.INVISIBLE);
                    otherEdit.setText("");
                    otherEdit.setVisibility(View.INVISIBLE);
                    resetSelection(index); // method to reset selection of further spinner from one spinner
                } else if ((arg2 != 0) && CheckForSelectedBrand(arg2, spin)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(TomSpont.this);
                    builder.setCancelable(false);
                    builder.setTitle(ClsDeclaration.projectName);
                    builder.setMessage("Brand already selected ");
                    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            spin.setSelection(preindex);
                        }
                    });
                    builder.setIcon(R.drawable.info); //You can comment this line,if you don't want to show Icon in dialog box
                    builder.show();
                } else {
                    // An accepted choice becomes the new previous position for any later duplicate
                    // rollback.
                    spin.setTag(R.string.tagSpinPreIndex, arg2);
                    // Picking one of the last five list positions shows and focuses the free-text
                    // box. checkForSelection then blocks Next until that box holds non-space text.
                    if (arg2 == otherIndex1 | arg2 == otherIndex2 | arg2 == otherIndex3 | arg2 == otherIndex4 | arg2 == otherIndex5)
                    {
                        otherText.setVisibility(View.VISIBLE);
                        otherEdit.setVisibility(View.VISIBLE);
                        otherEdit.requestFocus();

                        //Enable Other Spinner
                        String nextNo = "" + (Integer.parseInt(index) + 1);
                        // No spinner carries the tag after "spin11", so for the last probe the
                        // lookup returns null and nothing is enabled.
                        Spinner nextspin = (Spinner) relMQ2aParent.findViewWithTag("spin" + nextNo);
                        if (nextspin != null) nextspin.setEnabled(true);

                    } else {

                        if (arg2 != 0) {
                            //Enable Other Spinner
                            String nextNo = "" + (Integer.parseInt(index) + 1);
                            // Inside this block, spin names the next spinner in the chain, not the
                            // one whose selection changed.
                            Spinner spin = (Spinner) relMQ2aParent.findViewWithTag("spin" + nextNo);

                            if (spin != null) spin.setEnabled(true);
                        }

                        // A regular brand needs no other text, so the box is hidden and emptied.
                        // Stale text is not saved under this slot's _others field.
                        otherText.setVisibility(View.INVISIBLE);
                        otherEdit.setText("");
                        otherEdit.setVisibility(View.INVISIBLE);

                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
    }

    /**
     * Sets every spinner numbered after tagIndex back to position 0, locks it, and hides and
     * clears its edit box. For example, "3" resets spinners 4 through 11. Setting position 0 can
     * in turn deliver that spinner's own selection event, which takes the reset path again.
     */
    private void resetSelection(String tagIndex) {
        int index = Integer.parseInt(tagIndex) + 1;
        while (index <= totSpin) // totSpin is total no of spinner ...
        {
            String nextNo = "" + index;
            Spinner spin = (Spinner) relMQ2aParent.findViewWithTag("spin" + nextNo);
            if (spin != null) {
                spin.setSelection(0);
                spin.setEnabled(false);
                EditText edit = (EditText) relMQ2aParent.findViewWithTag("edit" + index);
                //Nullify Other Edittext
                if (edit != null) {
                    edit.setVisibility(View.INVISIBLE);
                    edit.setText("");
                }
            }
            index++;
        }
    }

    /**
     * Variant handler for a first spinner. A duplicate opens a dialog that can be cancelled.
     * Choosing position 0 resets and locks only the next spinner rather than the whole chain.
     */
    private void onSelectionIndexChangedTOM(final Spinner spin) {
        spin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                int preindex = (Integer) spin.getTag(R.string.tagSpinPreIndex);
                // Only non-zero positions are checked for duplicates, so several spinners can sit
                // on position 0 at once.
                if ((arg2 !=0) && CheckForSelectedBrand(arg2, spin)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(TomSpont.this);
                    builder.setTitle(ClsDeclaration.projectName);
                    builder.setMessage("Brand already selected ");
                    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            spin.setSelection(preindex);
                        }
                    });
                    builder.setIcon(R.drawable.info); //You can comment this line,if you don't want to show Icon in dialog box
                    builder.show();
                } else {
                    String index = spin.getTag().toString().substring(4);
                    TextView otherText = (TextView) (relMQ2aParent.findViewWithTag("txt" + index));
                    EditText otherEdit = (EditText) (relMQ2aParent.findViewWithTag("edit" + index));

                    spin.setTag(R.string.tagSpinPreIndex, arg2);

                    if (arg2 == otherIndex1 | arg2 == otherIndex2 | arg2 == otherIndex3 | arg2 == otherIndex4 | arg2 == otherIndex5)
                    {
                        otherText.setVisibility(View.VISIBLE);
                        otherEdit.setVisibility(View.VISIBLE);
                        otherEdit.requestFocus();

                        //Enable Other Spinner
                        String nextNo = "" + (Integer.parseInt(index) + 1);
                        Spinner spin = (Spinner) relMQ2aParent.findViewWithTag("spin" + nextNo);

                        if (spin != null) { spin.setEnabled(true); }

                    } else {

                        if (arg2 != 0) {
                            //Enable Other Spinner
                            String nextNo = "" + (Integer.parseInt(index) + 1);
                            Spinner spin = (Spinner) relMQ2aParent.findViewWithTag("spin" + nextNo);
                            if (spin != null) spin.setEnabled(true);
                        } else {
                            // Position 0 here returns just the immediately following spinner to 0
                            // and disables it.
                            String nextNo = "" + (Integer.parseInt(index) + 1);
                            Spinner spin = (Spinner) relMQ2aParent.findViewWithTag("spin" + nextNo);
                            spin.setSelection(0);
                            if (spin != null) spin.setEnabled(false);
                        }
                        otherText.setVisibility(View.INVISIBLE);
                        otherEdit.setVisibility(View.INVISIBLE);
                        otherEdit.setText("");
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
    }

    /**
     * Fills arrCode with column 3 of each brand row in [hStart, hEnd), in the same order as the
     * spinner labels. For example, with hStart 120 and hEnd 140, index 0 holds row 120's code and
     * index 19 holds row 139's.
     */
    private void getBrandCode() {
        arrCode = new ArrayList<String>();
        int arrCodeCounter = 0;

        for (int q = hStart; q < hEnd; q++) {
            arrCode.add(arrCodeCounter, ClsDeclaration.arrQre[q][3]);
            arrCodeCounter++;
        }

    }
    // Oncheck for selection...
    private boolean checkForSelection() {

        // Returns true when Next must be refused. Any TOM choice other than position 0 passes the
        // first test. Probes may stay at position 0. Any spinner on one of the five "other"
        // positions needs its text box to hold something besides spaces; only space characters are
        // removed before the emptiness test, so a tab or newline alone counts as filled.
        boolean nextDisabled = false;
        nextDisabled = TOM.getSelectedItemPosition() == NOTSelectIndex;
          //TOM
        if ((TOM.getSelectedItemPosition() == otherIndex1 | TOM.getSelectedItemPosition() == otherIndex2 | TOM.getSelectedItemPosition() == otherIndex3 | TOM.getSelectedItemPosition() == otherIndex4 | TOM.getSelectedItemPosition() == otherIndex5) && editMQ2aTom.getText().toString().replace(" ", "").equals(""))
            nextDisabled = true;
       //Spont1
        if ((Probe1.getSelectedItemPosition() == otherIndex1 | Probe1.getSelectedItemPosition() == otherIndex2 | Probe1.getSelectedItemPosition() == otherIndex3 | Probe1.getSelectedItemPosition() == otherIndex4 | Probe1.getSelectedItemPosition() == otherIndex5) && editMQ2aSP1.getText().toString().replace(" ", "").equals(""))
            nextDisabled = true;

        //Spont2
        if ((Probe2.getSelectedItemPosition() == otherIndex1 | Probe2.getSelectedItemPosition() == otherIndex2 | Probe2.getSelectedItemPosition() == otherIndex3 | Probe2.getSelectedItemPosition() == otherIndex4 | Probe2.getSelectedItemPosition() == otherIndex5) && editMQ2aSP2.getText().toString().replace(" ", "").equals(""))
            nextDisabled = true;

        //Spont3
        if ((Probe3.getSelectedItemPosition() == otherIndex1 | Probe3.getSelectedItemPosition() == otherIndex2 | Probe3.getSelectedItemPosition() == otherIndex3 | Probe3.getSelectedItemPosition() == otherIndex4 | Probe3.getSelectedItemPosition() == otherIndex5) && editMQ2aSP3.getText().toString().replace(" ", "").equals(""))
            nextDisabled = true;

        //Spont4
        if ((Probe4.getSelectedItemPosition() == otherIndex1 | Probe4.getSelectedItemPosition() == otherIndex2 | Probe4.getSelectedItemPosition() == otherIndex3 | Probe4.getSelectedItemPosition() == otherIndex4 | Probe4.getSelectedItemPosition() == otherIndex5) && editMQ2aSP4.getText().toString().replace(" ", "").equals(""))
            nextDisabled = true;

        //Spont5
        if ((Probe5.getSelectedItemPosition() == otherIndex1 | Probe5.getSelectedItemPosition() == otherIndex2 | Probe5.getSelectedItemPosition() == otherIndex3 | Probe5.getSelectedItemPosition() == otherIndex4 | Probe5.getSelectedItemPosition() == otherIndex5) && editMQ2aSP5.getText().toString().replace(" ", "").equals(""))
            nextDisabled = true;

        //Spont6
        if ((Probe6.getSelectedItemPosition() == otherIndex1 | Probe6.getSelectedItemPosition() == otherIndex2 | Probe6.getSelectedItemPosition() == otherIndex3 | Probe6.getSelectedItemPosition() == otherIndex4 | Probe6.getSelectedItemPosition() == otherIndex5) && editMQ2aSP6.getText().toString().replace(" ", "").equals(""))
            nextDisabled = true;

        //Spont7
        if ((Probe7.getSelectedItemPosition() == otherIndex1 | Probe7.getSelectedItemPosition() == otherIndex2 | Probe7.getSelectedItemPosition() == otherIndex3 | Probe7.getSelectedItemPosition() == otherIndex4 | Probe7.getSelectedItemPosition() == otherIndex5) && editMQ2aSP7.getText().toString().replace(" ", "").equals(""))
            nextDisabled = true;

        //Spont8
        if ((Probe8.getSelectedItemPosition() == otherIndex1 | Probe8.getSelectedItemPosition() == otherIndex2 | Probe8.getSelectedItemPosition() == otherIndex3 | Probe8.getSelectedItemPosition() == otherIndex4 | Probe8.getSelectedItemPosition() == otherIndex5) && editMQ2aSP8.getText().toString().replace(" ", "").equals(""))
            nextDisabled = true;

        //Spont9
        if ((Probe9.getSelectedItemPosition() == otherIndex1 | Probe9.getSelectedItemPosition() == otherIndex2 | Probe9.getSelectedItemPosition() == otherIndex3 | Probe9.getSelectedItemPosition() == otherIndex4 | Probe9.getSelectedItemPosition() == otherIndex5) && editMQ2aSP9.getText().toString().replace(" ", "").equals(""))
            nextDisabled = true;

        //Spont10
        if ((Probe10.getSelectedItemPosition() == otherIndex1 | Probe10.getSelectedItemPosition() == otherIndex2 | Probe10.getSelectedItemPosition() == otherIndex3 | Probe10.getSelectedItemPosition() == otherIndex4 | Probe10.getSelectedItemPosition() == otherIndex5) && editMQ2aSP10.getText().toString().replace(" ", "").equals(""))
            nextDisabled = true;

        //Spont11
        if ((Probe11.getSelectedItemPosition() == otherIndex1 | Probe11.getSelectedItemPosition() == otherIndex2 |Probe11.getSelectedItemPosition() == otherIndex3 | Probe11.getSelectedItemPosition() == otherIndex4 | Probe11.getSelectedItemPosition() == otherIndex5) && editMQ2aSP11.getText().toString().replace(" ", "").equals(""))
            nextDisabled = true;

        return nextDisabled;
    }

    // update data into XML
    private void onSave() {

        // AssignArray rebuilds arrFieldsValues from the current widgets, so a save always reflects
        // what is on screen.
        AssignArray();

        // The row is updated in memory and the whole document is written to DTXMLFile. Afterwards
        // both are handed to the application object for later screens.
        clsFn.saveExistingData(arrFieldsValues, ClsDeclaration.gdataRow);
        clsFn.writeDataToXML(ClsDeclaration.gdoc, ClsDeclaration.DTXMLFile);

        ((CAPIStructure) getApplication()).setDataRow(ClsDeclaration.gdataRow);
        ((CAPIStructure) getApplication()).setDataSet(ClsDeclaration.gdoc);

    }

    /**
     * Builds the 31 name/value pairs saved for this screen. Rows 0 to 23 pair each spinner's code
     * with its own other text. Row 24 joins the codes of all chosen spinners (TOM then probes 1 to
     * 11), and row 30 joins the probe codes only. Rows 25 to 29 hold the other text for the first
     * spinner found on each of the five other positions.
     */
    private void AssignArray() {
        arrFieldsValues = new String[31][2]; //31 represent number of fields
        //TOM
        arrFieldsValues[0][0] = mTagQname + "Tom";
        // A spinner left at position 0 leaves its value null rather than writing a code.
        if (TOM.getSelectedItemPosition() > 0) {
            arrFieldsValues[0][1] = arrCode.get(TOM.getSelectedItemPosition());
        }

        arrFieldsValues[1][0] = mTagQname + "Tom_others";
        arrFieldsValues[1][1] = editMQ2aTom.getText().toString();

        //SP1
        arrFieldsValues[2][0] = mTagQname + "Spont1";
        if (Probe1.getSelectedItemPosition() > 0) {
            arrFieldsValues[2][1] = arrCode.get(Probe1.getSelectedItemPosition());
        }

        arrFieldsValues[3][0] = mTagQname + "Spont1_others";
        arrFieldsValues[3][1] = editMQ2aSP1.getText().toString();

        //SP2
        arrFieldsValues[4][0] = mTagQname + "Spont2";
        if (Probe2.getSelectedItemPosition() > 0) {
            arrFieldsValues[4][1] = arrCode.get(Probe2.getSelectedItemPosition());
        }

        arrFieldsValues[5][0] = mTagQname + "Spont2_others";
        arrFieldsValues[5][1] = editMQ2aSP2.getText().toString();

        //SP3
        arrFieldsValues[6][0] = mTagQname + "Spont3";

        if (Probe3.getSelectedItemPosition() > 0) {
            arrFieldsValues[6][1] = arrCode.get(Probe3.getSelectedItemPosition());
        }

        arrFieldsValues[7][0] = mTagQname + "Spont3_others";
        arrFieldsValues[7][1] = editMQ2aSP3.getText().toString();

        //SP4
        arrFieldsValues[8][0] = mTagQname + "Spont4";
        if (Probe4.getSelectedItemPosition() > 0) {
            arrFieldsValues[8][1] = arrCode.get(Probe4.getSelectedItemPosition());
        }

        arrFieldsValues[9][0] = mTagQname + "Spont4_others";
        arrFieldsValues[9][1] = editMQ2aSP4.getText().toString();

        //SP5
        arrFieldsValues[10][0] = mTagQname + "Spont5";
        if (Probe5.getSelectedItemPosition() > 0) {
            arrFieldsValues[10][1] = arrCode.get(Probe5.getSelectedItemPosition());
        }
        arrFieldsValues[11][0] = mTagQname + "Spont5_others";
        arrFieldsValues[11][1] = editMQ2aSP5.getText().toString();

        //SP6
        arrFieldsValues[12][0] = mTagQname + "Spont6";
        if (Probe6.getSelectedItemPosition() > 0) {
            arrFieldsValues[12][1] = arrCode.get(Probe6.getSelectedItemPosition());
        }

        arrFieldsValues[13][0] = mTagQname + "Spont6_others";
        arrFieldsValues[13][1] = editMQ2aSP6.getText().toString();

        //SP7
        arrFieldsValues[14][0] = mTagQname + "Spont7";
        if (Probe7.getSelectedItemPosition() > 0) {
            arrFieldsValues[14][1] = arrCode.get(Probe7.getSelectedItemPosition());
        }
        arrFieldsValues[15][0] = mTagQname + "Spont7_others";
        arrFieldsValues[15][1] = editMQ2aSP7.getText().toString();

        //SP8
        arrFieldsValues[16][0] = mTagQname + "Spont8";
        if (Probe8.getSelectedItemPosition() > 0) {
            arrFieldsValues[16][1] = arrCode.get(Probe8.getSelectedItemPosition());
        }

        arrFieldsValues[17][0] = mTagQname + "Spont8_others";
        arrFieldsValues[17][1] = editMQ2aSP8.getText().toString();

        //SP9
        arrFieldsValues[18][0] = mTagQname + "Spont9";
        if (Probe9.getSelectedItemPosition() > 0) {
            arrFieldsValues[18][1] = arrCode.get(Probe9.getSelectedItemPosition());
        }

        arrFieldsValues[19][0] = mTagQname + "Spont9_others";
        arrFieldsValues[19][1] = editMQ2aSP9.getText().toString();

        //SP10
        arrFieldsValues[20][0] = mTagQname + "Spont10";
        if (Probe10.getSelectedItemPosition() > 0) {
            arrFieldsValues[20][1] = arrCode.get(Probe10.getSelectedItemPosition());
        }

        arrFieldsValues[21][0] = mTagQname + "Spont10_others";
        arrFieldsValues[21][1] = editMQ2aSP10.getText().toString();


        //SP11
        arrFieldsValues[22][0] = mTagQname + "Spont11";
        if (Probe11.getSelectedItemPosition() > 0) {
            arrFieldsValues[22][1] = arrCode.get(Probe11.getSelectedItemPosition());
        }

        arrFieldsValues[23][0] = mTagQname + "Spont11_others";
        arrFieldsValues[23][1] = editMQ2aSP11.getText().toString();

        // Codes are joined with no separator. For example, TOM code "3" and probe codes "12" and
        // "7" give "3127", so codes of different lengths cannot be split apart again from this
        // value alone.
        String TOMSPCode = "";
        if (TOM.getSelectedItemPosition() > 0) TOMSPCode += arrCode.get(TOM.getSelectedItemPosition());
        if (Probe1.getSelectedItemPosition() > 0) {
            TOMSPCode += arrCode.get(Probe1.getSelectedItemPosition());
        }
        if (Probe2.getSelectedItemPosition() > 0) {
            TOMSPCode += arrCode.get(Probe2.getSelectedItemPosition());
        }
        if (Probe3.getSelectedItemPosition() > 0) {
            TOMSPCode += arrCode.get(Probe3.getSelectedItemPosition());
        }
        if (Probe4.getSelectedItemPosition() > 0) {
            TOMSPCode += arrCode.get(Probe4.getSelectedItemPosition());
        }
        if (Probe5.getSelectedItemPosition() > 0) {
            TOMSPCode += arrCode.get(Probe5.getSelectedItemPosition());
        }
        if (Probe6.getSelectedItemPosition() > 0) {
            TOMSPCode += arrCode.get(Probe6.getSelectedItemPosition());
        }
        if (Probe7.getSelectedItemPosition() > 0) {
            TOMSPCode += arrCode.get(Probe7.getSelectedItemPosition());
        }
        if (Probe8.getSelectedItemPosition() > 0) {
            TOMSPCode += arrCode.get(Probe8.getSelectedItemPosition());
        }
        if (Probe9.getSelectedItemPosition() > 0) {
            TOMSPCode += arrCode.get(Probe9.getSelectedItemPosition());
        }
        if (Probe10.getSelectedItemPosition() > 0) {
            TOMSPCode += arrCode.get(Probe10.getSelectedItemPosition());
        }
        if (Probe11.getSelectedItemPosition() > 0) {
            TOMSPCode += arrCode.get(Probe11.getSelectedItemPosition());
        }

        //SPONT

        String SPCode = "";
        if (Probe1.getSelectedItemPosition() > 0) SPCode += arrCode.get(Probe1.getSelectedItemPosition());
        if (Probe2.getSelectedItemPosition() > 0) SPCode += arrCode.get(Probe2.getSelectedItemPosition());
        if (Probe3.getSelectedItemPosition() > 0) SPCode += arrCode.get(Probe3.getSelectedItemPosition());
        if (Probe4.getSelectedItemPosition() > 0) SPCode += arrCode.get(Probe4.getSelectedItemPosition());
        if (Probe5.getSelectedItemPosition() > 0) SPCode += arrCode.get(Probe5.getSelectedItemPosition());
        if (Probe6.getSelectedItemPosition() > 0) SPCode += arrCode.get(Probe6.getSelectedItemPosition());
        if (Probe7.getSelectedItemPosition() > 0) SPCode += arrCode.get(Probe7.getSelectedItemPosition());
        if (Probe8.getSelectedItemPosition() > 0) SPCode += arrCode.get(Probe8.getSelectedItemPosition());
        if (Probe9.getSelectedItemPosition() > 0) SPCode += arrCode.get(Probe9.getSelectedItemPosition());
        if (Probe10.getSelectedItemPosition() > 0) SPCode += arrCode.get(Probe10.getSelectedItemPosition());
        if (Probe11.getSelectedItemPosition() > 0) SPCode += arrCode.get(Probe11.getSelectedItemPosition());

        //TOM CODE
        arrFieldsValues[24][0] = mTagQname;
        arrFieldsValues[24][1] = TOMSPCode;
        //others
        arrFieldsValues[25][0] = mTagQname + "_others1";
        arrFieldsValues[25][1] = "";
        // The spinners are checked in order TOM, Probe1 to Probe11, and the first one on
        // otherIndex1 supplies the text. The same rule is used for the four blocks below.
        if (TOM.getSelectedItemPosition() == otherIndex1) {
            arrFieldsValues[25][1] = editMQ2aTom.getText().toString();
        } else if (Probe1.getSelectedItemPosition() == otherIndex1) {
            arrFieldsValues[25][1] = editMQ2aSP1.getText().toString();
        } else if (Probe2.getSelectedItemPosition() == otherIndex1) {
            arrFieldsValues[25][1] = editMQ2aSP2.getText().toString();
        } else if (Probe3.getSelectedItemPosition() == otherIndex1) {
            arrFieldsValues[25][1] = editMQ2aSP3.getText().toString();
        } else if (Probe4.getSelectedItemPosition() == otherIndex1) {
            arrFieldsValues[25][1] = editMQ2aSP4.getText().toString();
        } else if (Probe5.getSelectedItemPosition() == otherIndex1) {
            arrFieldsValues[25][1] = editMQ2aSP5.getText().toString();
        } else if (Probe6.getSelectedItemPosition() == otherIndex1) {
            arrFieldsValues[25][1] = editMQ2aSP6.getText().toString();
        } else if (Probe7.getSelectedItemPosition() == otherIndex1) {
            arrFieldsValues[25][1] = editMQ2aSP7.getText().toString();
        } else if (Probe8.getSelectedItemPosition() == otherIndex1) {
            arrFieldsValues[25][1] = editMQ2aSP8.getText().toString();
        } else if (Probe9.getSelectedItemPosition() == otherIndex1) {
            arrFieldsValues[25][1] = editMQ2aSP9.getText().toString();
        } else if (Probe10.getSelectedItemPosition() == otherIndex1) {
            arrFieldsValues[25][1] = editMQ2aSP10.getText().toString();
        } else if (Probe11.getSelectedItemPosition() == otherIndex1) {
            arrFieldsValues[25][1] = editMQ2aSP11.getText().toString();
        }

        //others
        arrFieldsValues[26][0] = mTagQname + "_others2";
        arrFieldsValues[26][1] = "";
        if (TOM.getSelectedItemPosition() == otherIndex2) {
            arrFieldsValues[26][1] = editMQ2aTom.getText().toString();
        } else if (Probe1.getSelectedItemPosition() == otherIndex2) {
            arrFieldsValues[26][1] = editMQ2aSP1.getText().toString();
        } else if (Probe2.getSelectedItemPosition() == otherIndex2) {
            arrFieldsValues[26][1] = editMQ2aSP2.getText().toString();
        } else if (Probe3.getSelectedItemPosition() == otherIndex2) {
            arrFieldsValues[26][1] = editMQ2aSP3.getText().toString();
        } else if (Probe4.getSelectedItemPosition() == otherIndex2) {
            arrFieldsValues[26][1] = editMQ2aSP4.getText().toString();
        } else if (Probe5.getSelectedItemPosition() == otherIndex2) {
            arrFieldsValues[26][1] = editMQ2aSP5.getText().toString();
        } else if (Probe6.getSelectedItemPosition() == otherIndex2) {
            arrFieldsValues[26][1] = editMQ2aSP6.getText().toString();
        } else if (Probe7.getSelectedItemPosition() == otherIndex2) {
            arrFieldsValues[26][1] = editMQ2aSP7.getText().toString();
        } else if (Probe8.getSelectedItemPosition() == otherIndex2) {
            arrFieldsValues[26][1] = editMQ2aSP8.getText().toString();
        } else if (Probe9.getSelectedItemPosition() == otherIndex2) {
            arrFieldsValues[26][1] = editMQ2aSP9.getText().toString();
        } else if (Probe10.getSelectedItemPosition() == otherIndex2) {
            arrFieldsValues[26][1] = editMQ2aSP10.getText().toString();
        } else if (Probe11.getSelectedItemPosition() == otherIndex2) {
            arrFieldsValues[26][1] = editMQ2aSP11.getText().toString();
        }

        //others
        arrFieldsValues[27][0] = mTagQname + "_others3";
        arrFieldsValues[27][1] = "";
        if (TOM.getSelectedItemPosition() == otherIndex3) {
            arrFieldsValues[27][1] = editMQ2aTom.getText().toString();
        } else if (Probe1.getSelectedItemPosition() == otherIndex3) {
            arrFieldsValues[27][1] = editMQ2aSP1.getText().toString();
        } else if (Probe2.getSelectedItemPosition() == otherIndex3) {
            arrFieldsValues[27][1] = editMQ2aSP2.getText().toString();
        } else if (Probe3.getSelectedItemPosition() == otherIndex3) {
            arrFieldsValues[27][1] = editMQ2aSP3.getText().toString();
        } else if (Probe4.getSelectedItemPosition() == otherIndex3) {
            arrFieldsValues[27][1] = editMQ2aSP4.getText().toString();
        } else if (Probe5.getSelectedItemPosition() == otherIndex3) {
            arrFieldsValues[27][1] = editMQ2aSP5.getText().toString();
        } else if (Probe6.getSelectedItemPosition() == otherIndex3) {
            arrFieldsValues[27][1] = editMQ2aSP6.getText().toString();
        } else if (Probe7.getSelectedItemPosition() == otherIndex3) {
            arrFieldsValues[27][1] = editMQ2aSP7.getText().toString();
        } else if (Probe8.getSelectedItemPosition() == otherIndex3) {
            arrFieldsValues[27][1] = editMQ2aSP8.getText().toString();
        } else if (Probe9.getSelectedItemPosition() == otherIndex3) {
            arrFieldsValues[27][1] = editMQ2aSP9.getText().toString();
        } else if (Probe10.getSelectedItemPosition() == otherIndex3) {
            arrFieldsValues[27][1] = editMQ2aSP10.getText().toString();
        } else if (Probe11.getSelectedItemPosition() == otherIndex3) {
            arrFieldsValues[27][1] = editMQ2aSP11.getText().toString();
        }

        //others
        arrFieldsValues[28][0] = mTagQname + "_others4";
        arrFieldsValues[28][1] = "";
        if (TOM.getSelectedItemPosition() == otherIndex4) {
            arrFieldsValues[28][1] = editMQ2aTom.getText().toString();
        } else if (Probe1.getSelectedItemPosition() == otherIndex4) {
            arrFieldsValues[28][1] = editMQ2aSP1.getText().toString();
        } else if (Probe2.getSelectedItemPosition() == otherIndex4) {
            arrFieldsValues[28][1] = editMQ2aSP2.getText().toString();
        } else if (Probe3.getSelectedItemPosition() == otherIndex4) {
            arrFieldsValues[28][1] = editMQ2aSP3.getText().toString();
        } else if (Probe4.getSelectedItemPosition() == otherIndex4) {
            arrFieldsValues[28][1] = editMQ2aSP4.getText().toString();
        } else if (Probe5.getSelectedItemPosition() == otherIndex4) {
            arrFieldsValues[28][1] = editMQ2aSP5.getText().toString();
        } else if (Probe6.getSelectedItemPosition() == otherIndex4) {
            arrFieldsValues[28][1] = editMQ2aSP6.getText().toString();
        } else if (Probe7.getSelectedItemPosition() == otherIndex4) {
            arrFieldsValues[28][1] = editMQ2aSP7.getText().toString();
        } else if (Probe8.getSelectedItemPosition() == otherIndex4) {
            arrFieldsValues[28][1] = editMQ2aSP8.getText().toString();
        } else if (Probe9.getSelectedItemPosition() == otherIndex4) {
            arrFieldsValues[28][1] = editMQ2aSP9.getText().toString();
        } else if (Probe10.getSelectedItemPosition() == otherIndex4) {
            arrFieldsValues[28][1] = editMQ2aSP10.getText().toString();
        } else if (Probe11.getSelectedItemPosition() == otherIndex4) {
            arrFieldsValues[28][1] = editMQ2aSP11.getText().toString();
        }

        //others
        arrFieldsValues[29][0] = mTagQname + "_others5";
        arrFieldsValues[29][1] = "";
        if (TOM.getSelectedItemPosition() == otherIndex5) {
            arrFieldsValues[29][1] = editMQ2aTom.getText().toString();
        } else if (Probe1.getSelectedItemPosition() == otherIndex5) {
            arrFieldsValues[29][1] = editMQ2aSP1.getText().toString();
        } else if (Probe2.getSelectedItemPosition() == otherIndex5) {
            arrFieldsValues[29][1] = editMQ2aSP2.getText().toString();
        } else if (Probe3.getSelectedItemPosition() == otherIndex5) {
            arrFieldsValues[29][1] = editMQ2aSP3.getText().toString();
        } else if (Probe4.getSelectedItemPosition() == otherIndex5) {
            arrFieldsValues[29][1] = editMQ2aSP4.getText().toString();
        } else if (Probe5.getSelectedItemPosition() == otherIndex5) {
            arrFieldsValues[29][1] = editMQ2aSP5.getText().toString();
        } else if (Probe6.getSelectedItemPosition() == otherIndex5) {
            arrFieldsValues[29][1] = editMQ2aSP6.getText().toString();
        } else if (Probe7.getSelectedItemPosition() == otherIndex5) {
            arrFieldsValues[29][1] = editMQ2aSP7.getText().toString();
        } else if (Probe8.getSelectedItemPosition() == otherIndex5) {
            arrFieldsValues[29][1] = editMQ2aSP8.getText().toString();
        } else if (Probe9.getSelectedItemPosition() == otherIndex5) {
            arrFieldsValues[29][1] = editMQ2aSP9.getText().toString();
        } else if (Probe10.getSelectedItemPosition() == otherIndex5) {
            arrFieldsValues[29][1] = editMQ2aSP10.getText().toString();
        } else if (Probe11.getSelectedItemPosition() == otherIndex5) {
            arrFieldsValues[29][1] = editMQ2aSP11.getText().toString();
        }


        //SPONT CODE

        arrFieldsValues[30][0] = mTagQname + "Spont";
        arrFieldsValues[30][1] = SPCode;

    }

    /**
     * Restores the screen from the respondent's saved record. Each stored code is mapped back to a
     * spinner position with arrCode.indexOf, which takes the first matching code. An empty stored
     * code leaves the spinner at position 0. Every field element named here must exist in the
     * record, because item(0) is used without a check.
     */
    private void setMQ2aData() {
        Element elem = ClsDeclaration.gdoc.getElementById(ClsDeclaration.projectName + "_" + ClsDeclaration.respId);
        String value_TOM = elem.getElementsByTagName(mTagQname + "Tom").item(0).getTextContent();

        if (!value_TOM.equals("")) {
            // The listeners are already attached, so once the selection event is delivered the
            // restored position runs through the same chain logic that unlocks the next spinner.
            TOM.setSelection(arrCode.indexOf(value_TOM));
        }
        NodeList nl_OTH = elem.getElementsByTagName(mTagQname + "Tom_others");
        editMQ2aTom.setText(nl_OTH.item(0).getTextContent().toString());


        //SP1 data
        String value_SP1 = elem.getElementsByTagName(mTagQname + "Spont1").item(0).getTextContent().toString();

        if (!value_SP1.equals("")) {
            Probe1.setSelection(arrCode.indexOf(value_SP1));
        }
        NodeList nl_SP1OTH = elem.getElementsByTagName(mTagQname + "Spont1_others");
        editMQ2aSP1.setText(nl_SP1OTH.item(0).getTextContent().toString());

        //SP2 data
        String value_SP2 = elem.getElementsByTagName(mTagQname + "Spont2").item(0).getTextContent();

        if (!value_SP2.equals("")) {
            Probe2.setSelection(arrCode.indexOf(value_SP2));
        }
        NodeList nl_SP2OTH = elem.getElementsByTagName(mTagQname + "Spont2_others");
        editMQ2aSP2.setText(nl_SP2OTH.item(0).getTextContent());

        //SP3 data
        String value_SP3 = elem.getElementsByTagName(mTagQname + "Spont3").item(0).getTextContent();

        if (!value_SP3.equals("")) {
            Probe3.setSelection(arrCode.indexOf(value_SP3));
        }
        NodeList nl_SP3OTH = elem.getElementsByTagName(mTagQname + "Spont3_others");
        editMQ2aSP3.setText(nl_SP3OTH.item(0).getTextContent());

        //SP4 data
        String value_SP4 = elem.getElementsByTagName(mTagQname + "Spont4").item(0).getTextContent();

        if (!value_SP4.equals("")) {
            Probe4.setSelection(arrCode.indexOf(value_SP4));
        }
        NodeList nl_SP4OTH = elem.getElementsByTagName(mTagQname + "Spont4_others");
        editMQ2aSP4.setText(nl_SP4OTH.item(0).getTextContent());

        //SP5 data
        String value_SP5 = elem.getElementsByTagName(mTagQname + "Spont5").item(0).getTextContent();

        if (!value_SP5.equals("")) {
            Probe5.setSelection(arrCode.indexOf(value_SP5));
        }
        NodeList nl_SP5OTH = elem.getElementsByTagName(mTagQname + "Spont5_others");
        editMQ2aSP5.setText(nl_SP5OTH.item(0).getTextContent());

        //SP6 data
        String value_SP6 = elem.getElementsByTagName(mTagQname + "Spont6").item(0).getTextContent();

        if (!value_SP6.equals("")) {
            Probe6.setSelection(arrCode.indexOf(value_SP6));
        }
        NodeList nl_SP6OTH = elem.getElementsByTagName(mTagQname + "Spont6_others");
        editMQ2aSP6.setText(nl_SP6OTH.item(0).getTextContent());

        //SP7 data
        String value_SP7 = elem.getElementsByTagName(mTagQname + "Spont7").item(0).getTextContent();

        if (!value_SP7.equals("")) {
            Probe7.setSelection(arrCode.indexOf(value_SP7));
        }
        NodeList nl_SP7OTH = elem.getElementsByTagName(mTagQname + "Spont7_others");
        editMQ2aSP7.setText(nl_SP7OTH.item(0).getTextContent());

        //SP8 data
        String value_SP8 = elem.getElementsByTagName(mTagQname + "Spont8").item(0).getTextContent();

        if (!value_SP8.equals("")) {
            Probe8.setSelection(arrCode.indexOf(value_SP8));
        }
        NodeList nl_SP8OTH = elem.getElementsByTagName(mTagQname + "Spont8_others");
        editMQ2aSP8.setText(nl_SP8OTH.item(0).getTextContent());

        //SP9 data
        String value_SP9 = elem.getElementsByTagName(mTagQname + "Spont9").item(0).getTextContent();

        if (!value_SP9.equals("")) {
            Probe9.setSelection(arrCode.indexOf(value_SP9));
        }
        NodeList nl_SP9OTH = elem.getElementsByTagName(mTagQname + "Spont9_others");
        editMQ2aSP9.setText(nl_SP9OTH.item(0).getTextContent());

        //SP10 data
        String value_SP10 = elem.getElementsByTagName(mTagQname + "Spont10").item(0).getTextContent();

        if (!value_SP10.equals("")) {
            Probe10.setSelection(arrCode.indexOf(value_SP10));
        }
        NodeList nl_SP10OTH = elem.getElementsByTagName(mTagQname + "Spont10_others");
        editMQ2aSP10.setText(nl_SP10OTH.item(0).getTextContent());

        //SP11 data
        String value_SP11 = elem.getElementsByTagName(mTagQname + "Spont11").item(0).getTextContent();

        if (!value_SP11.equals("")) {
            Probe11.setSelection(arrCode.indexOf(value_SP11));
        }
        NodeList nl_SP11OTH = elem.getElementsByTagName(mTagQname + "Spont11_others");
        editMQ2aSP11.setText(nl_SP11OTH.item(0).getTextContent());
    }

    /**
     * Returns true when any of spinners "spin1" to "spin11" other than currentSpinner is on
     * selectedPosition. Spinners are told apart by the number after their four-letter tag prefix.
     * For example, choosing 6 on "spin2" while "spin5" is on 6 returns true. The loop stops at the
     * first match.
     */
    private boolean CheckForSelectedBrand(int selectedPosition, Spinner currentSpinner) {
        boolean _Success = false;
        String currentSpinTagNo = currentSpinner.getTag().toString().substring(4);

        for (int spinno = 1; spinno <= totSpin; spinno++) {

            Spinner tmpSpin = (Spinner) relMQ2aParent.findViewWithTag("spin" + spinno);
            String tmpSpinTagNo = tmpSpin.getTag().toString().substring(4);

            if (currentSpinTagNo.equals(tmpSpinTagNo)) {
                //Its a same Tag ...Do nothing ...
            } else {
                if (tmpSpin.getSelectedItemPosition() == selectedPosition) {
                    _Success = true;
                    break;
                }
            }
        }

        return _Success;
    }

    /**
     * Builds the voice-over file path for the current question from column 34 of the heading row.
     * The folder is VODirectory followed by langSel, an underscore and langCodeSel. The file name
     * uses the English code or the selected language code, depending on gblnTranslation, then a
     * hyphen, the name part and mVOExtension. The path is kept only if the file exists. Finding it
     * shows the voice-over panel, sets VOName and moves playerCounter past it; otherwise the panel
     * is hidden.
     */
    private void getArrayOFVOFile() {

        VOName = "";
        arrVOName = new ArrayList<String>();
        String mvoNamePart = ClsDeclaration.arrQreBinary[ClsDeclaration.QREHeadingIndex][34];
        if (mvoNamePart == null) mvoNamePart = "";

        int index = -1;
        // The loop body runs exactly once (i = 0), so arrVOName ends up with at most one path.
        for (int i = 0; i <= 0; i++) {
            if (!mvoNamePart.equals("")) {
                String voname = "";
                if (ClsDeclaration.gblnTranslation == false) {
                    voname = ClsDeclaration.VODirectory + ClsDeclaration.langSel + "_" + ClsDeclaration.langCodeSel + "/" + ClsDeclaration.EnglishLangCode + "-" + mvoNamePart + ClsDeclaration.mVOExtension;
                } else {
                    voname = ClsDeclaration.VODirectory + ClsDeclaration.langSel + "_" + ClsDeclaration.langCodeSel + "/" + ClsDeclaration.langCodeSel + "-" + mvoNamePart + ClsDeclaration.mVOExtension;
                }

                boolean isvo = new File(voname).exists();
                if (isvo == true) {
                    index++;
                    arrVOName.add(index, voname);
                }
            }
        }

        if (index > -1) {
            hasVOFile = true;
            VOName = arrVOName.get(0);
            playerCounter++;
            ClsDeclaration.gbtnVO.setVisibility(View.VISIBLE);
        } else {
            hasVOFile = false;
            ClsDeclaration.gbtnVO.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Plays VOName on the shared player, resetting it if it exists and creating it otherwise.
     * prepare() runs on the calling thread. With autoPlay, playback starts StartAt ms later
     * through startPlayerTask; otherwise it starts at once. Any error in setting up the source or
     * preparing is printed and playback does not start.
     */
    private void ONPlayVO(final boolean autoPlay) {

        if (mVOMPlayer != null) {
            mVOMPlayer.reset();
        } else mVOMPlayer = new MediaPlayer();

        try {
            mVOMPlayer.setDataSource(VOName);
            mVOMPlayer.prepare();
            if (autoPlay) {
                Handler handler = new Handler();
                handler.postDelayed(startPlayerTask, StartAt);
            } else {
                mVOMPlayer.start();
            }

            // When a file ends, the next entry in arrVOName plays if there is one. For example,
            // with one file playerCounter is already 1, and 1 + 1 <= 1 is false, so no further
            // file plays.
            mVOMPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                public void onCompletion(MediaPlayer mp) {
                    boolean fillednslide = true;

                    //PLAY Selected
                    if (playerCounter + 1 <= arrVOName.size()) {
                        VOName = arrVOName.get(playerCounter);
                        ONPlayVO(true);
                        playerCounter++;
                        fillednslide = false;
                    }

                    // After the last file, the navigation buttons are shown again, the voice-over
                    // is marked as heard under key "MQ1", and the button returns to the idle ""
                    // state with the play icon.
                    if (fillednslide) {
                        //Code to make Q fill and slide...
                        ClsDeclaration.gbtnNext.setVisibility(View.VISIBLE);
                        if (ClsDeclaration.showPrevious.equals("Y"))
                            ClsDeclaration.gbtnPrevious.setVisibility(View.VISIBLE);
                        else
                            ClsDeclaration.gbtnPrevious.setVisibility(View.INVISIBLE);
                        ClsDeclaration.hsVOQuestion.put("MQ1", "1");
                        btnVOStd.setTag(R.string.tagVOStateTransact, "");
                        btnVOStd.setImageResource(R.drawable.voplay);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posted by ONPlayVO's Handler, so it runs on the looper of the thread that called ONPlayVO.
     * It starts the prepared player and puts the button into the playing state "1".
     */
    Runnable startPlayerTask = new Runnable() {
        @Override
        public void run() {
            btnVOStd.setImageResource(R.drawable.vopause);
            mVOMPlayer.start();
            btnVOStd.setTag(R.string.tagVOStateTransact, "1");
        }
    };

    /**
     * Stores LOI as the sum of the record's Time_Difference and Modified_Time_Difference values,
     * each read as an integer. An empty value counts as 0, so "12" and "" give "12", and "12" and
     * "5" give "17". Non-numeric text makes Integer.parseInt throw NumberFormatException. The
     * result is saved and the XML file is written again.
     */
    private void getLOI() {
        arrFieldsValues = new String[1][2];

        arrFieldsValues[0][0] = "LOI";

        int totLOI = 0;
        Element elem = ClsDeclaration.gdoc.getElementById(ClsDeclaration.projectName + "_" + ClsDeclaration.respId);

        String fetchTimeDiff = elem.getElementsByTagName("Time_Difference").item(0).getTextContent();
        if (fetchTimeDiff == null) fetchTimeDiff = "";
        int timeDiffLOI = 0;
        if (!fetchTimeDiff.equals("")) {
            timeDiffLOI = Integer.parseInt(fetchTimeDiff);
        }

        fetchTimeDiff = elem.getElementsByTagName("Modified_Time_Difference").item(0).getTextContent();
        if (fetchTimeDiff == null) fetchTimeDiff = "";
        int modifiedTimeDiffLOI = 0;
        if (!fetchTimeDiff.equals("")) {
            modifiedTimeDiffLOI = Integer.parseInt(fetchTimeDiff);
        }

        totLOI = timeDiffLOI + modifiedTimeDiffLOI;


        arrFieldsValues[0][1] = "" + totLOI;
        clsFn.saveExistingData(arrFieldsValues, ClsDeclaration.gdataRow);
        clsFn.writeDataToXML(ClsDeclaration.gdoc, ClsDeclaration.DTXMLFile);
    }

}
