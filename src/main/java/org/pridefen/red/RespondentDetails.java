/*
 * Builds a respondent-details form at run time from the rows of ClsDeclaration.arrRespDetails.
 * Labels, checkboxes, radios, dropdowns, text boxes, photo pickers and buttons are placed into a
 * GridLayout and, in edit mode, prefilled from the respondent's saved XML row. On Next,
 * checkForValidation walks the grid, collects every visible value into hsFieldsValues and sets msg
 * on a failure; AssignArray then turns that table into arrFieldsValues, which ClsFunction saves
 * into the shared data row and writes to the dataset XML file. After a successful save the row and
 * dataset are published to the application and ClsDeclaration, this respondent's live-status entry
 * is rewritten and may be uploaded, and FormActivity opens. Camera capture links imgView, imageUri
 * and the static imageFname across the camera round trip and any recreation of the screen.
 */
package org.pridefen.red;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Xml;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlSerializer;

/**
 * Holds the form's shared state in fields: the data row and dataset being edited, the value table
 * filled by validation, and the photo field waiting for a camera result.
 */
public class RespondentDetails extends Activity {

	/**
	 * Respondent id from the application object; it forms the saved row id projectName_respId and
	 * appears in the title, photo file names and live-status entries.
	 */
	String respId;
	String mDrawableFldName = "";
	GridLayout parentLayout;
	ClsDeclaration clsdesc;
	ClsFunction clsFn;
	/**
	 * The current respondent's data row and the whole dataset, both taken from the application
	 * object; saves write into gdataRow and gdoc is then written to DTXMLFile.
	 */
	Element gdataRow;
	Document gdoc;
	String DTXMLFile;
	/**
	 * Path of the live-status XML, rebuilt on each UpdateLiveStausxml call.
	 */
	String LiveStatusPath = "";
	/**
	 * Label whose visibility switches the Next button between the terminate confirmation and the
	 * normal save.
	 */
	TextView tvTerminate;
	boolean isShowDialog = false;
	boolean isExitSave = false;	// exit saves every field, the valid ones after an invalid one too
	String strPattern = "[a-zA-Z0-9._-]+@[a-zA-Z]{3,10}+\\.+[a-zA-Z]{2,5}+";
	Pattern pattern;
	Matcher matcher;
	/**
	 * Field tag to entered value, rebuilt on each checkForValidation call; AssignArray reads it,
	 * so validation has to run first or AssignArray meets a null table.
	 */
	Hashtable<String, String> hsFieldsValues;
	String[][] arrFieldsValues;
	/**
	 * Prompt for the failing field, set by checkForValidation and shown by showMessageBox.
	 */
	String msg = "";
	/**
	 * Image of the photo field whose camera request is open; onActivityResult puts the captured
	 * picture into it, and imageUri is the file the camera was asked to write.
	 */
	ImageView imgView;
	Uri imageUri = null;
	/**
	 * Static, so these outlive a recreated activity; onLoadofRespDetails clears both before the
	 * form is rebuilt.
	 */
	static Bitmap bmp;
	static String imageFname = "";
	/**
	 * Column names for the language: the chosen Language radio text is stored under fieldLangName
	 * and its derived code under fieldLangCode, while valueLangName holds the saved language in
	 * edit mode.
	 */
	String fieldLangCode = "Language_Code";
	String fieldLangName = "Language";
	String valueLangName = "";

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_respondent_details);
		clsdesc = new ClsDeclaration();
		clsFn = new ClsFunction();
		mDrawableFldName = clsFn.getFolderNameAsPerDensity(this);
		parentLayout = (GridLayout) findViewById(R.id.ParentLayout);

		RelativeLayout relpar = (RelativeLayout) findViewById(R.id.parent);
		tvTerminate = (TextView) relpar.findViewById(R.id.tvRespTerminate);
		tvTerminate.setVisibility(View.INVISIBLE);

		gdataRow = ((CAPIStructure) this.getApplication()).getDataRow();
		gdoc = ((CAPIStructure) this.getApplication()).getDataset();
		DTXMLFile = ((CAPIStructure) this.getApplication()).getXMLFileName();
		respId = ((CAPIStructure) this.getApplication()).getRespID();
		
		// When full recording is on, recording starts for this respondent as soon as the screen
		// opens; the Exit button stops it.
		if (ClsDeclaration.mBlnFulRec) {
			clsFn.onStartRecording(respId);
		}
		setTitle("Respondent Id : " + respId);

		// The controls must exist before saved photo state is restored, because the restore finds
		// the image by the view id createControls assigned; this call also clears imageFname, so
		// the restore has to come after it.
		onLoadofRespDetails();
		// back from the camera in a recreated screen: the photo field it was taken for
		if (savedInstanceState != null && savedInstanceState.getParcelable("imageUri") != null) {
			imageUri = savedInstanceState.getParcelable("imageUri");
			imageFname = savedInstanceState.getString("imageFname");
			imgView = (ImageView) findViewById(savedInstanceState.getInt("photoFieldId")).findViewById(R.id.imgPhoto);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved only once a camera request has picked an image; the parent's id lets onCreate find
		// the same ImageView after the form is rebuilt with the same ids.
		if (imgView != null) {
			outState.putParcelable("imageUri", imageUri);
			outState.putString("imageFname", imageFname);
			outState.putInt("photoFieldId", ((View) imgView.getParent()).getId());
		}
	}

	private void onLoadofRespDetails() {
		// Static photo state and the saved language are reset before building, because
		// createControls reads bmp and sets valueLangName while prefilling.
		imageFname = "";
		bmp = null;
		valueLangName = "";
		createControls(parentLayout);
		CheckLanguageCenterWise();
		// A screenshot of the finished screen is sent through a FormActivity instance under the
		// label "Respondent Details".
		FormActivity fa = new FormActivity();
		fa.sendCaptureScreenshot(this, false, "Respondent Details");
	}

	/**
	 * Each row of ClsDeclaration.arrRespDetails from index 1 on becomes one LinearLayout cell in
	 * the grid. Column 0 is the caption, 1 the control type, 2 a visibility flag where "0" hides
	 * the control, 3 the position, 6 a "min;max" length, 7 the validation code, 8 an asset image
	 * name or "0", 9 the button kind, 11 the option id, 12 the hint, 13 the text size and 14 the
	 * field tag. Every control gets the array row index as its view id. An exception anywhere
	 * stops the loop, so later rows are not added.
	 */
	private void createControls(GridLayout layout) {

		int type;
		int textsize;
		LinearLayout newlayout;
		String question, ro, boxtext;
		LinearLayout.LayoutParams lp;

		int nroRows = 0;
		int nroColumns = 0;

		boolean blnCreateNewRow;
		boolean blnCreateNewColumn;

		try {

			blnCreateNewRow = false;
			blnCreateNewColumn = false;

			// Rows start at 1; a position without a dot opens a new grid row at column 0 and a
			// dotted one moves one column right, so positions "1", "1.1", "2" place their controls
			// at (2,0), (2,1) and (3,0).
			nroColumns = 1;
			nroRows = 1;
			String v = "";
			for (int i = 1; i < ClsDeclaration.arrRespDetails.length; i++) {

				type = Integer
						.parseInt(ClsDeclaration.arrRespDetails[i][1]);
				question = ClsDeclaration.arrRespDetails[i][0];
				textsize = Integer
						.parseInt(ClsDeclaration.arrRespDetails[i][13]);
				boxtext = ClsDeclaration.arrRespDetails[i][12];
				if (boxtext == null) {
					boxtext = "";
				}
				final String viewid = ClsDeclaration.arrRespDetails[i][2];
				ro = ClsDeclaration.arrRespDetails[i][3];
				// Only whether the position contains a dot matters; its digits are not read.
				if (!ro.contains(".")) {
					blnCreateNewColumn = false;
					blnCreateNewRow = true;
					
				}
				if (ro.contains(".")) {
					blnCreateNewRow = false;
					blnCreateNewColumn = true;
					
				}
				final String strtag = ClsDeclaration.arrRespDetails[i][14];
				final String tag = ClsDeclaration.arrRespDetails[i][14];
				String strLenSpecs = "";
				String strValidation = "";
				final String strHint = boxtext;

				strLenSpecs = ClsDeclaration.arrRespDetails[i][6];
				strValidation = ClsDeclaration.arrRespDetails[i][7];
				String strimgname = ClsDeclaration.arrRespDetails[i][8];
				String strOptionid = ClsDeclaration.arrRespDetails[i][11];
				String imgassetpath = "";

				// Saved row of this respondent, only used in edit mode
				Element editRow = null;
				if (ClsDeclaration.isInEditMode) {
					editRow = gdoc.getElementById(ClsDeclaration.projectName
							+ "_" + respId);
				}

				// An image name of "0" means no picture; otherwise the asset under
				// ResImageCapiPath is shown before the control in the same cell.
				if (!strimgname.equals("0")) {
					imgassetpath = ClsDeclaration.ResImageCapiPath + strimgname;
				} else {
					imgassetpath = "";
				}

				newlayout = new LinearLayout(this);
				newlayout.setOrientation(LinearLayout.HORIZONTAL);

				if (!imgassetpath.equals("")) {

					lp = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					lp.setMargins(5, 5, 5, 5);

					final ImageView img = new ImageView(this);
					Drawable d = null;
					// A missing or unreadable asset is only logged; the empty ImageView still
					// takes its place in the cell.
					try {
						d = Drawable.createFromStream(getAssets().open(
								imgassetpath), null);
						img.setImageDrawable(d);
					} catch (Exception e) {
						e.printStackTrace();
					}
					img.setLayoutParams(lp);
					newlayout.addView(img);
				}

				switch (type) {
				case 1: // text label

					final TextView tvView = new TextView(this);
					tvView.setText(question);
					HighlightText(tvView);
					tvView.setTextSize(textsize);
					tvView.setTypeface(null, Typeface.BOLD);

					if (blnCreateNewRow) {
						nroRows++;
						nroColumns = 0;
					}
					if (blnCreateNewColumn) {
						nroColumns++;
					}

					GridLayout.LayoutParams gridfltlabel = getGridLayoutParam(
							nroRows, nroColumns);

					lp = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					lp.setMargins(10, 10, 10, 10);
					tvView.setLayoutParams(lp);

					// Invisible rather than gone, so the control still holds its grid cell while
					// checkForValidation skips it.
					if (viewid.equals("0")) {
						tvView.setVisibility(View.INVISIBLE);
					}

					tvView.setId(i);
					newlayout.setLayoutParams(gridfltlabel);
					newlayout.addView(tvView);

					break;

				case 3: // checkbox

					final CheckBox cb = new CheckBox(this);
					cb.setText(question);
					cb.setTextSize(textsize);
					cb.setTypeface(null, Typeface.BOLD);
					cb.setId(i);

					if (blnCreateNewRow) {
						nroRows++;
						nroColumns = 0;
					}
					if (blnCreateNewColumn) {
						nroColumns++;
					}

					GridLayout.LayoutParams gridflcheck = getGridLayoutParam(
							nroRows, nroColumns);

					lp = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);

					cb.setLayoutParams(lp);

					if (viewid.equals("0")) {
						cb.setVisibility(View.INVISIBLE);
					}
					// The tag is fieldTag_optionId; checkForValidation takes the text before the
					// first underscore as the group name and the text after it as the option id,
					// where "1" makes the group mandatory.
					cb.setTag(tag + "_" + strOptionid);

					if (ClsDeclaration.isInEditMode) {
						String mVal = editRow.getElementsByTagName(tag).item(0)
								.getTextContent();
						// A checkbox is checked when the saved value equals its caption, so the
						// saved data holds caption text rather than an option code.
						if (mVal.equals(question)) {
							cb.setChecked(true);
						}
					}

					newlayout.setLayoutParams(gridflcheck);
					newlayout.addView(cb);

					break;

				case 4: // radio

					final RadioButton rd = new RadioButton(this);
					
					// Same fieldTag_optionId tag as checkboxes; radios sharing the text before the
					// first underscore form one group, kept exclusive by rdCheckChange because
					// each radio sits in its own LinearLayout rather than a RadioGroup.
					rd.setTag(tag + "_" + strOptionid);
					rd.setText(question);
					rd.setTextSize(textsize);
					rd.setTypeface(null, Typeface.BOLD);
					rd.setId(i);

					if (blnCreateNewRow) {
						nroRows++;
						nroColumns = 0;
					}
					if (blnCreateNewColumn) {
						nroColumns++;
					}					
					
					GridLayout.LayoutParams gridflrd = getGridLayoutParam(
							nroRows, nroColumns);

					lp = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					
					rd.setLayoutParams(lp);

					if (viewid.equals("0")) {
						rd.setVisibility(View.INVISIBLE);
					}

					rd.setOnClickListener(new View.OnClickListener() {

						public void onClick(View view) {
							rdCheckChange(view);
						}
					});

					if (ClsDeclaration.isInEditMode) {

						String mVal = editRow.getElementsByTagName(tag)
								.item(0).getTextContent();
						if (mVal == null) {
							mVal = "";
						}
						if (!mVal.equals("")) {
							// Compared with the trimmed caption, the same trimmed text
							// checkForValidation stores for a checked radio.
							if (mVal.equals(question.trim())) {
								rd.setChecked(true);
							}
						}
						
						// The saved language is remembered so CheckLanguageCenterWise leaves an
						// existing choice alone.
						if (tag.equals(fieldLangName)) {
							valueLangName = mVal;
						}
						

					}

					newlayout.setLayoutParams(gridflrd);
					newlayout.addView(rd);
					break;

				case 6: // Dropdown

					String selitem = "";
					final Spinner spinner = new Spinner(this);
					spinner.setId(i);
					// The tag question:fieldTag lets addComboItem and checkForValidation find the
					// item lists by the text after the colon; the hint and the shared text and
					// code tables go under separate tag keys.
					spinner.setTag(question + ":" + tag);
					spinner.setTag(R.string.tagSpinner, strHint);
					spinner.setTag(R.string.tagRespDtlsSpinnerItemText,
							ClsDeclaration.hsSpinnerItemText);
					spinner.setTag(R.string.tagRespDtlsSpinnerItemCode,
							ClsDeclaration.hsSpinnerItemCode);
					spinner.setBackgroundResource(R.drawable.resp_det_edit_text);

					if (blnCreateNewRow) {
						nroRows++;
						nroColumns = 0;
					}
					if (blnCreateNewColumn) {
						nroColumns++;
					}

					GridLayout.LayoutParams gridflspin = getGridLayoutParam(
							nroRows, nroColumns);
					gridflspin.setGravity(Gravity.FILL);

					lp = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					lp.setMargins(10, 10, 10, 10);

					spinner.setLayoutParams(lp);

					if (viewid.equals("0")) {
						spinner.setVisibility(View.INVISIBLE);
					}

					// In edit mode the saved value is an item code, which addComboItem maps back
					// to a list position.
					if (ClsDeclaration.isInEditMode) {
						Element g = gdoc
								.getElementById(ClsDeclaration.projectName + "_"
										+ respId);
						selitem = g.getElementsByTagName(tag).item(0)
								.getTextContent();
					}
					addComboItem(spinner, selitem);
					spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
						public void onItemSelected(AdapterView<?> parent,
								View view, int position, long id) {
							// a recreated screen selects before the dropdown has its row
							if (position == 0 && parent.getChildAt(position) != null) {
								((TextView) parent.getChildAt(position))
										.setTextColor(Color.GRAY);
							}
						}

						public void onNothingSelected(AdapterView<?> parent) {

						}

					});
					newlayout.setLayoutParams(gridflspin);
					newlayout.addView(spinner);
					break;

				case 2: // editxt
				case 8: // Comment EditText

					if (type == 2) {
						final EditText et = new EditText(this);
						et.setId(i);
						et.setTextSize(textsize);
						et.setBackgroundResource(R.drawable.resp_det_edit_text);
						et.setHint(strHint);
						et.setTypeface(null, Typeface.NORMAL);

						if (blnCreateNewRow) {
							nroRows++;
							nroColumns = 0;
						}
						if (blnCreateNewColumn) {
							nroColumns++;
						}

						GridLayout.LayoutParams gridfltxt = getGridLayoutParam(
								nroRows, nroColumns);
						gridfltxt.setGravity(Gravity.FILL);

						lp = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);
						lp.setMargins(10, 10, 10, 10);

						et.setLayoutParams(lp);

						if (viewid.equals("0")) {
							et.setVisibility(View.INVISIBLE);
						}

						// The spec is "min;max": "10;10" caps typing at 10 characters through the
						// length filter and keeps 10 as the minimum that checkForValidation
						// enforces on mandatory fields.
						final String[] entryLen = strLenSpecs.split(";");
						int entryMaxlength = Integer.parseInt(entryLen[1]);
						int entryMinlength = Integer.parseInt(entryLen[0]);
						et.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
								entryMaxlength) });
						et.setTag(R.string.tagRespDtlsMinLength, entryMinlength);

						// Validation "1" gives a numeric keyboard and "2" plain text; "3" keeps
						// the default input type and is checked as an email only during
						// validation.
						if (strValidation.equals("1")) { // Numeric
							et.setInputType(InputType.TYPE_CLASS_NUMBER);
						}

						else if (strValidation.equals("2")) { // Alphabetic
							et.setInputType(InputType.TYPE_CLASS_TEXT);
						}

						// Tag optionId_question:fieldTag: checkForValidation reads an option id of
						// "1" as mandatory, uses the question as the name in its prompts and the
						// field tag as the key for the value.
						et.setTag(strOptionid + "_" + question + ":" + strtag);
						et.setTag(R.string.tagEditText, boxtext);
						et.setTag(R.string.tagRespDtlsValidation, strValidation);

						if (ClsDeclaration.isInEditMode) {
							NodeList nodes = editRow
									.getElementsByTagName(strtag);
							if (nodes != null) {
								if (nodes.getLength() > 0) {
									et.setText(nodes.item(0).getTextContent());
								}
								// An already saved respondent name is shown disabled, so it cannot
								// be changed from this screen.
								if (strtag.equals(ClsDeclaration.fieldRespName)) {
									String strName = "";
									strName = nodes.item(0).getTextContent();
									if (strName == null) {
										strName = "";
									}
									if (!strName.equals("")) {
										et.setEnabled(false);
									}
								}
							}
						}
						et.setMaxWidth(700);
						newlayout.setLayoutParams(gridfltxt);
						newlayout.addView(et);
					}

					else if (type == 8) {

						// Same rules as the plain text box, except the text is bold, top-aligned
						// with a minimum height of 100, and the alphabetic case also allows
						// several lines.
						final EditText et = new EditText(this);
						et.setId(i);
						et.setTextSize(textsize);
						et.setBackgroundResource(R.drawable.resp_det_edit_text);
						et.setHint(strHint);
						et.setTypeface(null, Typeface.BOLD);

						if (blnCreateNewRow) {
							nroRows++;
							nroColumns = 0;
						}
						if (blnCreateNewColumn) {
							nroColumns++;
						}

						GridLayout.LayoutParams gridflcom = getGridLayoutParam(
								nroRows, nroColumns);
						gridflcom.setGravity(Gravity.FILL);

						lp = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);

						lp.setMargins(10, 10, 10, 10);
						et.setLayoutParams(lp);

						if (viewid.equals("0")) {
							et.setVisibility(View.INVISIBLE);
						}

						final String[] entryLen = strLenSpecs.split(";");
						int entryMaxlength = Integer.parseInt(entryLen[1]);
						int entryMinlength = Integer.parseInt(entryLen[0]);
						et.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
								entryMaxlength) });
						et.setTag(R.string.tagRespDtlsMinLength, entryMinlength);

						if (strValidation.equals("1")) { // Numeric
							et.setInputType(InputType.TYPE_CLASS_NUMBER);
						}

						else if (strValidation.equals("2")) { // Alphabetic
							et.setInputType(InputType.TYPE_CLASS_TEXT
									| InputType.TYPE_TEXT_FLAG_MULTI_LINE);
						}

						et.setTag(strOptionid + "_" + question + ":" + strtag);
						et.setTag(R.string.tagEditText, boxtext);
						et.setTag(R.string.tagRespDtlsValidation, strValidation);
						if (ClsDeclaration.isInEditMode) {
							NodeList nodes = editRow
									.getElementsByTagName(strtag);
							if (nodes != null) {
								if (nodes.getLength() > 0) {
									et.setText(nodes.item(0).getTextContent());
								}
							}
						}
						et.setGravity(Gravity.TOP);
						et.setMinHeight(100);
						newlayout.setLayoutParams(gridflcom);
						newlayout.addView(et);

					}

					break;

				case 7: // Button

					// Column 9 picks the button, "3" for Next and "4" for Exit; the kind is also
					// stored as the tag, which the click handler reads back.
					String strBtnType = ClsDeclaration.arrRespDetails[i][9];
					final ImageButton btn = new ImageButton(this);
					
					lp = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);

					if (strBtnType.equals("3")) {
						btn.setImageResource(R.drawable.btn_next);
					} else if (strBtnType.equals("4")) {
						btn.setImageResource(R.drawable.btn_exit);
					}
					btn.setId(i);
					btn.setContentDescription(ClsDeclaration.arrRespDetails[i][0]);

					if (blnCreateNewRow) {
						nroRows++;
						nroColumns = 0;
					}
					if (blnCreateNewColumn) {
						nroColumns++;
					}
					
					

					GridLayout.LayoutParams gridflbtn = getGridLayoutParam(
							nroRows, nroColumns);

					btn.setBackgroundColor(getResources().getColor(
							R.color.white));

					btn.setLayoutParams(lp);

					if (viewid.equals("0")) {
						btn.setVisibility(View.INVISIBLE);
					}

					btn.setTag(strBtnType);

					btn.setOnClickListener(new View.OnClickListener() {

						public void onClick(View v) {

							String strBtnVisible = v.getTag().toString();

							// checkForValidation returns false only when every check passed, so
							// the save runs only on valid input; otherwise the failing field's msg
							// is shown.
							if (strBtnVisible.equals("3")) {
								// Check Mandatory Fields
								if (!checkForValidation()) {
									// While the terminate label is visible, Next asks for
									// confirmation, saves and returns to Login2020 instead of
									// going on to the questionnaire.
									if (tvTerminate.getVisibility() == View.VISIBLE) {
										AlertDialog.Builder builder = new AlertDialog.Builder(
												RespondentDetails.this);
										builder.setMessage(ClsDeclaration.terminateMsg);
										builder.setTitle(ClsDeclaration.projectName);
										builder.setIcon(R.drawable.critical);
										builder.setPositiveButton(R.string.strYes,
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface dialog,
															int which) {
														AssignArray();
														clsFn.saveExistingData(
																arrFieldsValues,
																gdataRow);
														clsFn.writeDataToXML(gdoc,
																DTXMLFile);
														finish();
														Intent intent = new Intent(
																getApplicationContext(),
																Login2020.class);
														startActivity(intent);

													}
												});
										builder.setNegativeButton(R.string.strNo,
												null);
										builder.show();
									} else {
										// The order matters: AssignArray builds the rows and sets
										// the language globals, saveExistingData copies the rows
										// into gdataRow, and writeDataToXML stores the dataset
										// before it is shared.
										AssignArray();
										clsFn.saveExistingData(arrFieldsValues,
												gdataRow);
										clsFn.writeDataToXML(gdoc, DTXMLFile);
										((CAPIStructure) getApplication())
												.setDataRow(gdataRow);
										((CAPIStructure) getApplication())
												.setDataSet(gdoc);
										// getBackupDoc1 later reads the respondent's row from
										// ClsDeclaration.gdoc, so these copies must be set before
										// UpdateLiveStausxml runs.
										ClsDeclaration.gdataRow = ((CAPIStructure) getApplication())
												.getDataRow();
										ClsDeclaration.gdoc = ((CAPIStructure) getApplication())
												.getDataset();

										if (ClsDeclaration.isRandomRecOn
												.equals("1")) {
											ClsFunction
													.GetRandomRecordingQuestions(DTXMLFile);
										}

										if (ClsDeclaration.mBlnStartLastAccess) {
											clsFn.setSequenceStack();
										}

										// To Show Information in form ACtivity
										ClsDeclaration.uniqRespId = ClsDeclaration.gdataRow
												.getElementsByTagName(
														ClsDeclaration.fieldUniqRespId)
												.item(0).getTextContent();
										ClsDeclaration.respName = ClsDeclaration.gdataRow
												.getElementsByTagName(
														ClsDeclaration.fieldRespName)
												.item(0).getTextContent();
										ClsDeclaration.interviewerName = ClsDeclaration.gdataRow
												.getElementsByTagName(
														ClsDeclaration.fieldInterviewerName)
												.item(0).getTextContent();

										// The text file is created only for a new respondent, with
										// "0" as its second argument.
										if (!ClsDeclaration.isInEditMode) {
											ClsFunction.createTextFile(respId,
													"0");
										}
										// The live-status entry for this respondent is replaced
										// with values from the row just saved, then uploaded if
										// the connection checks allow.
										UpdateLiveStausxml("");
										uploadLiveStatus();

										// Alert messages load for the language code
										// getLanguageCode set during AssignArray; a failure here
										// is only logged and the form still opens.
										ClsFunction clsFn = new ClsFunction();
										try {
											clsFn.fillAlertmsgs(
													ClsDeclaration.ndPriorities,
													ClsCapiupdate.mTempLangCodeSel);
										} catch (Exception e) {
											e.printStackTrace();
										}
										finish();
										Intent intent = new Intent(
												getApplicationContext(),
												FormActivity.class);
										startActivity(intent);
									}
								} else {
									showMessageBox();
								}
							} else if (strBtnVisible.equals("4")) {
								// application exit
								AlertDialog.Builder exitdialog = new AlertDialog.Builder(
										RespondentDetails.this);
								exitdialog.setTitle(ClsDeclaration.projectName);
								exitdialog
										.setMessage("Are you sure you want to exit?");
								exitdialog.setIcon(R.drawable.question);

								exitdialog.setPositiveButton("Yes",
										new DialogInterface.OnClickListener() {

											public void onClick(
													DialogInterface dialog,
													int which) {
												ClsFunction
														.StopRecording();
												// With isExitSave set, the validation pass below
												// fills hsFieldsValues for every field and its
												// result is ignored, so the data is saved whatever
												// its state.
												isExitSave = true;
												checkForValidation();
												AssignArray();
												clsFn.saveExistingData(
														arrFieldsValues,
														gdataRow);
												clsFn.writeDataToXML(gdoc,
														DTXMLFile);
												finish();
												Intent intent = new Intent(
														getApplicationContext(),
														Login2020.class);
												startActivity(intent);
											}
										});

								exitdialog.setNegativeButton("No", null);
								exitdialog.show();

							} // end of application exit

						}

					});

					newlayout.setLayoutParams(gridflbtn);
					newlayout.addView(btn);
					break;
				case 9: // Takephoto

					// The photo field is an inflated layout holding a capture button and an image;
					// its tag starts with "0", which checkForValidation reads as the option type,
					// so the photo is not treated as mandatory.
					RelativeLayout rl = (RelativeLayout) this
							.getLayoutInflater().inflate(
									R.layout.activity_photocapture, null);

					rl.setTag("0" + "_" + question + ":" + strtag);
					rl.setId(i);

					if (blnCreateNewRow) {
						nroRows++;
						nroColumns = 0;
					}
					if (blnCreateNewColumn) {
						nroColumns++;
					}
					lp = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					GridLayout.LayoutParams grdphoto = getGridLayoutParam(
							nroRows, nroColumns);
					rl.setLayoutParams(lp);

					if (viewid.equals("0")) {
						rl.setVisibility(View.INVISIBLE);
					}

					final String fieldTag = strtag;
					final ImageButton btnPhotoCapture = (ImageButton) rl
							.findViewById(R.id.imgPhotoCapture);
					final ImageView imgP = (ImageView) rl
							.findViewById(R.id.imgPhoto);
					v = "";
					if (ClsDeclaration.isInEditMode) {
						v = editRow.getElementsByTagName(strtag).item(0)
								.getTextContent();
					} else {
						v = "";
					}
					if (v == null) {
						v = "";
					}
					// Image tag "1" means a photo exists and tagPhotoName holds its file name
					// under PhotoDirectory; "0" means none. In edit mode the saved name is decoded
					// from that folder.
					if (v.equals("")) {
						imgP.setTag("0");
						bmp = null;
					} else {
						imgP.setTag("1");
						imgP.setTag(R.string.tagPhotoName, v);
						bmp = BitmapFactory.decodeFile(ClsDeclaration.PhotoDirectory
								+ v);
						imgP.setImageBitmap(bmp);
					}

					try {
						if (bmp != null) {
							imgP.setImageBitmap(bmp);
							imgP.setTag("1");
							imgView.setTag(R.string.tagPhotoName, imageFname);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					RelativeLayout.LayoutParams rll = (RelativeLayout.LayoutParams) btnPhotoCapture.getLayoutParams();
					// The capture button is shrunk to 25 by 25 pixels inside its layout.
					rll.height = 25;
					rll.width = 25;
					btnPhotoCapture.setLayoutParams(rll);
					
					btnPhotoCapture.setOnClickListener(new View.OnClickListener() {

						public void onClick(View v) {

							// File name is projectName_date_respId_fieldTag.jpg with the date
							// formatted by dtImagePattern, so each capture gets its own file under
							// PhotoDirectory; imgView and imageUri remember the target until
							// onActivityResult, and request code 1 identifies the result.
							Date dt = Calendar.getInstance().getTime();
							String sDate = clsFn.mFormatDate(dt,
									ClsDeclaration.dtImagePattern);
							imageFname = ClsDeclaration.projectName + "_"
									+ sDate + "_" + respId + "_" + fieldTag
									+ ".jpg";
							imgView = (ImageView) rl.findViewById(R.id.imgPhoto);
							Intent cameraIntent = new Intent(
									android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
							File photo = new File(
									ClsDeclaration.PhotoDirectory, imageFname);
							cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
									Uri.fromFile(photo));
							imageUri = Uri.fromFile(photo);
							startActivityForResult(cameraIntent, 1);
						}
					});
					newlayout.setLayoutParams(grdphoto);
					newlayout.addView(rl);

					break;

				}

				// Every row adds its cell, so a type outside the cases above still adds a cell
				// holding only its image, if any.
				layout.addView(newlayout);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows msg as left by the last checkForValidation call.
	 */
	private void showMessageBox() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg);
		builder.setTitle(ClsDeclaration.projectName);
		builder.setIcon(R.drawable.critical);
		builder.setPositiveButton(R.string.strOk, null);
		builder.show();
	}

	/**
	 * Copies hsFieldsValues into arrFieldsValues, one key and value per row in the table's
	 * iteration order, plus a last row for the language code derived from the Language radio text.
	 * It also sends the respondent name, the last screen name and, for a new respondent, the
	 * interview start time to the respondent reference for the current interview date.
	 */
	private void AssignArray() {
		String strName = "";
		// One extra row is reserved for the language code: with 5 fields the array has 6 rows and
		// the loop leaves i at 5 for it.
		arrFieldsValues = new String[hsFieldsValues.size() + 1][2];
		int i = 0;
		for (String key : hsFieldsValues.keySet()) {
			arrFieldsValues[i][0] = key;
			arrFieldsValues[i][1] = hsFieldsValues.get(key);
			if (key.equals(ClsDeclaration.fieldRespName)) {
				strName = arrFieldsValues[i][1];
			}
			i += 1;
		}
		arrFieldsValues[i][0] = fieldLangCode;
		// getLanguageCode also sets the global language settings, so each save from this screen
		// updates them.
		arrFieldsValues[i][1] = getLanguageCode(hsFieldsValues.get(fieldLangName));

		String[][] arrRefValues;
		// Only a new respondent gets InterviewedOn, taken from the start time in gdataRow; in edit
		// mode only the first two rows are sent.
		if (ClsDeclaration.isInEditMode) {
			arrRefValues = new String[2][2];
		} else {
			arrRefValues = new String[3][2];
			arrRefValues[2][0] = "InterviewedOn";
			arrRefValues[2][1] = gdataRow
					.getElementsByTagName(ClsDeclaration.fieldStartTime).item(0)
					.getTextContent();
		}
		arrRefValues[0][0] = ClsDeclaration.fieldRespName;
		arrRefValues[0][1] = strName;
		arrRefValues[1][0] = "LastAccessedQname";
		arrRefValues[1][1] = "Respondent Details";

		clsFn.UpdateRespondentDetailsinRespRef(respId,
				ClsDeclaration.mCurrentDateBeingInterviewed, arrRefValues);
	}

	/**
	 * Maps the chosen language text, trimmed and compared without case, to a language code and a
	 * regional column, and stores both in ClsCapiupdate and ClsDeclaration. "English" gives code
	 * "01" and regional column 36 (37 minus 1); "telugu" gives "02" and column 37. A null value
	 * returns "" and leaves the globals untouched.
	 */
	private String getLanguageCode(String strval) {

		String mTempLangSel = strval;
		String langCode = "";
		String regLangCode = "";
		if (mTempLangSel == null) {
			return "";
		}
		if (mTempLangSel.trim().toUpperCase()
				.equals("English".toUpperCase())) {
			langCode = "01";
			regLangCode = "37";

		} else if (mTempLangSel.trim().toUpperCase()
				.equals("telugu".toUpperCase())) {
			langCode = "02";
			regLangCode = "38";
		}
		ClsCapiupdate.mTempLangCodeSel = langCode;
		ClsCapiupdate.mTempLangSel = mTempLangSel;

		// Translation is off only for code "01", while regional display is off only when the code
		// equals ClsDeclaration.EnglishLangCode.
		if (langCode.equals("01")) {
			ClsDeclaration.gblnTranslation = false;
		} else {
			ClsDeclaration.gblnTranslation = true;
		}

		ClsDeclaration.langSel = mTempLangSel;
		ClsDeclaration.langCodeSel = langCode;

		if (langCode.equals(ClsDeclaration.EnglishLangCode)) {
			ClsDeclaration.RegionalDisplay = false;
		} else {
			ClsDeclaration.RegionalDisplay = true;
		}

		ClsDeclaration.regcolumnnumber = Integer.parseInt(regLangCode) - 1;
		ClsDeclaration.regLangCodeCol = langCode;
		ClsDeclaration.regLangName = mTempLangSel.trim();
		return langCode;

	}

	/**
	 * Walks every visible cell and its visible controls, storing values in a fresh hsFieldsValues
	 * and a failing field's prompt in msg. Returns true when a check fails and false when all
	 * pass; normally it returns at the first failure, but with isExitSave it carries on through
	 * the controls. The group check at the end returns true even in exit mode.
	 */
	private boolean checkForValidation() {
		EditText et;
		Spinner sp;
		ImageView imgPhoto;
		Hashtable<String, Boolean> hsRadGroup = new Hashtable<String, Boolean>();
		RadioButton rd;
		CheckBox cb;

		msg = "";
		hsFieldsValues = new Hashtable<String, String>();
		for (int i1 = 0; i1 < parentLayout.getChildCount(); i1++) {
			View v1 = parentLayout.getChildAt(i1);
			isShowDialog = false;
			if (v1.getVisibility() != View.INVISIBLE) {
				LinearLayout v = (LinearLayout) v1;
				for (int j = 0; j < v.getChildCount(); j++) {
					View v0 = v.getChildAt(j);

					if (v0.getVisibility() != View.INVISIBLE) {
						if (v0 instanceof EditText) {
							et = (EditText) v0;
							// For a tag "1_Mobile No:Mobile" the option type is "1" (mandatory),
							// the name in prompts is "Mobile No" and the stored key is "Mobile".
							String strEditTag = v0.getTag().toString();
							String fieldName = strEditTag.substring(
									strEditTag.indexOf("_") + 1,
									strEditTag.indexOf(":"));
							String strFldName = strEditTag
									.substring(strEditTag.indexOf(":") + 1);
							String strOptionType = strEditTag.substring(0,
									strEditTag.indexOf("_"));
							// The value is stored before any check, so even a failing field's text
							// reaches hsFieldsValues.
							hsFieldsValues.put(strFldName, et.getText()
									.toString().trim());
							String strHint = v0.getTag(R.string.tagEditText)
									.toString();
							String strValidation = v0.getTag(
									R.string.tagRespDtlsValidation).toString();
							if (strOptionType.equals("1")) { // Mandatory

								if (et.getText().toString().trim().equals("")) {
									msg = "Please Enter " + strHint;
									if (!isExitSave) return true;
								} else {
									int minLength = Integer.parseInt(v0.getTag(
											R.string.tagRespDtlsMinLength)
											.toString());
									// A minimum of 0 turns the length check off; with a minimum of
									// 10, "98765" fails and the prompt names the field.
									if ((minLength > 0)
											& (et.getText().toString().trim()
													.length() < minLength)) {
										msg = "Please Enter proper "
												+ fieldName;
										if (!isExitSave) return true;
									}
									if (strValidation.equals("3")) { // Email

										if (!Emailvalidation(et.getText()
												.toString().trim())) {
											msg = "Please Enter proper Email ID";
											if (!isExitSave) return true;
										}
									}
								}
							}
							// Email format is also checked on optional fields once they hold text;
							// an empty optional field passes.
							if (!et.getText().toString().trim().equals("")) {
								if (strValidation.equals("3")) { // Email
									if (!Emailvalidation(et.getText().toString()
											.trim())) {
										msg = "Please Enter proper Email ID";
										if (!isExitSave) return true;
									}
								}
							}

						}
						if (v0 instanceof Spinner) {

							sp = (Spinner) v0;
							String strSpinnerTag = v0.getTag().toString();
							String strFldName = strSpinnerTag
									.substring(strSpinnerTag.indexOf(":") + 1);
							String strSpinVal = sp.getSelectedItem().toString();
							// Get Hint
							String strHint = v0.getTag(R.string.tagSpinner)
									.toString();

							// Position 0 is the placeholder row, so anything below 1 counts as no
							// choice and no value is stored.
							if (sp.getSelectedItemPosition() < 1) {

								msg = "Please Select " + strHint;
								if (!isExitSave) return true;
							} else {

								// The stored value is the code at the same index as the chosen
								// text: with texts "Select", "Yes", "No" and codes "0", "1", "2",
								// choosing "No" stores "2".
								ArrayList<String> itemtext = ClsDeclaration.hsSpinnerItemText
										.get(strFldName);
								ArrayList<String> itemcodes = ClsDeclaration.hsSpinnerItemCode
										.get(strFldName);

								if (!strSpinVal.equals("")) {
									int index = itemtext.indexOf(strSpinVal);
									hsFieldsValues.put(strFldName,
											itemcodes.get(index));
								}
							}

						}

						if (v0 instanceof RadioButton) {
							rd = (RadioButton) v0;

							String strChkTag = v0.getTag().toString();
							String strOptionType = strChkTag.substring(0,
									strChkTag.indexOf("_"));
							if (rd.isChecked()) {
								// A checked radio stores its trimmed caption under the group name
								// taken from its tag.
								hsFieldsValues.put(strOptionType, rd.getText()
										.toString().trim());
							}

							// A group's flag turns true once any member is checked and never
							// returns to false, so the group passes when at least one member is
							// checked.
							if (hsRadGroup.containsKey(strOptionType)) {
								if (!hsRadGroup.get(strOptionType)) {
									hsRadGroup.put(strOptionType, rd.isChecked());
								}
							} else {
								hsRadGroup.put(strOptionType, rd.isChecked());
							}
						}

						if (v0 instanceof CheckBox) {
							cb = (CheckBox) v0;
							String strChkTag = v0.getTag().toString();
							String strOptionType = strChkTag.substring(0,
									strChkTag.indexOf("_"));
							String strbData = strChkTag.substring(strChkTag
									.indexOf("_") + 1);

							if (cb.isChecked()) {
								hsFieldsValues.put(strOptionType, cb.getText()
										.toString().trim());
							}

							// Only checkboxes whose option id is "1" join the group check; the
							// others stay optional.
							if (strbData.equals("1")) {
								if (hsRadGroup.containsKey(strOptionType)) {
									if (!hsRadGroup.get(strOptionType)) {
										hsRadGroup.put(strOptionType,
												cb.isChecked());
									}
								} else {
									hsRadGroup.put(strOptionType, cb.isChecked());
								}
							}

						}

						if (v0 instanceof RelativeLayout) {
							String strCamTag = v0.getTag().toString();
							String fieldName = strCamTag.substring(
									strCamTag.indexOf("_") + 1,
									strCamTag.indexOf(":"));
							String strFldName = strCamTag.substring(
									strCamTag.indexOf(":") + 1, strCamTag
											.length());
							String strOptionType = strCamTag.substring(0,
									strCamTag.indexOf("_"));;
							RelativeLayout rl = (RelativeLayout) v0;
							imgPhoto = (ImageView) rl.findViewById(R.id.imgPhoto);
							// Photo tag "1" marks a captured or saved image, whose file name goes
							// into the table.
							if (imgPhoto.getTag().equals("1")) { // Value
								String imgname = (String) imgPhoto
										.getTag(R.string.tagPhotoName);
								hsFieldsValues.put(strFldName, imgname);
							}
							if (strOptionType.equals("1")) { // Mandatory
								if (imgPhoto.getTag().equals("0")) { // Value
									msg = "Please capture photo of "
											+ fieldName;
									isShowDialog = true;
									if (!isExitSave) return true;
								}
							}
						}

					}

				}

			}

		}// end of outer most for loop

		// A group with nothing checked gives "Please select" plus the group name; keys come in the
		// table's iteration order, so with several empty groups which one is named is not fixed.
		if (!hsRadGroup.isEmpty()) { // Not Empty

			for (String key : hsRadGroup.keySet()) {
				if (!hsRadGroup.get(key)) {
					msg = "Please select " + key;
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Makes radios with the same group name exclusive by unchecking every radio whose tag starts
	 * with that name, then checking the clicked one; an exception during the scan is logged and
	 * the clicked radio is still checked.
	 */
	private void rdCheckChange(View view) {
		RadioButton rb = (RadioButton) view;

		String chkTag = view.getTag().toString();
		String strOptionType = chkTag.substring(0, chkTag.indexOf("_"));

		try {
			LinearLayout rl;
			RadioButton rb1;

			for (int i = 0; i < (parentLayout.getChildCount() - 1); i++) {
				rl = (LinearLayout) parentLayout.getChildAt(i);

				for (int j = 0; j <= rl.getChildCount(); j++) {
					View v = rl.getChildAt(j);

					if (v instanceof RadioButton) {
						rb1 = (RadioButton) v;
						chkTag = v.getTag().toString();
						String strOptType = chkTag.substring(0,
								chkTag.indexOf("_"));

						if (strOptType.equals(strOptionType)) {
							rb1.setChecked(false);
						}
					}

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		rb.setChecked(true);

	}

	/**
	 * Fills the dropdown with the item texts for the field tag after the colon in its tag and,
	 * when a saved code is given, selects that code's position in the matching code list. If a
	 * code appears more than once the last match wins; an empty code leaves position 0, the
	 * placeholder.
	 */
	private void addComboItem(final Spinner spinner, String itemval) {
		ArrayList<String> itemtext = new ArrayList<String>();
		ArrayList<String> itemcodes = new ArrayList<String>();

		String strSpinnerTag = spinner.getTag().toString();
		String strFldName = strSpinnerTag
				.substring(strSpinnerTag.indexOf(":") + 1);

		itemtext = ClsDeclaration.hsSpinnerItemText.get(strFldName);
		itemcodes = ClsDeclaration.hsSpinnerItemCode.get(strFldName);

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, itemtext);
		adapter.setDropDownViewResource(android.R.layout.select_dialog_singlechoice);

		spinner.setAdapter(adapter);

		if (!itemval.equals("")) {

			for (int t = 0; t < itemcodes.size(); t++) {
				if (itemval.equals(itemcodes.get(t))) {
					spinner.setSelection(t);
				}
			}
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 is the camera launch from a photo field; the picture is read back from
		// imageUri, the file the camera was asked to write.
		if (requestCode == 1) {
			if (resultCode == Activity.RESULT_OK) {
				Uri selecimage = imageUri;
				getContentResolver().notifyChange(selecimage, null);
				ContentResolver cr = getContentResolver();
				Bitmap b;
				try {
					b = MediaStore.Images.Media
							.getBitmap(cr, selecimage);
					bmp = b;
					imgView.setImageBitmap(b);
					// Marking the image "1" with its file name is what checkForValidation later
					// reads to store the photo name.
					imgView.setTag("1");
					imgView.setTag(R.string.tagPhotoName, imageFname);

				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (resultCode == Activity.RESULT_CANCELED) {
				// Any result other than success only shows a message, leaving the image's earlier
				// state unchanged.
				Toast.makeText(this, " Picture was not taken ", Toast.LENGTH_SHORT)
						.show();
			} else {
				Toast.makeText(this, " Picture was not taken ", Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	/**
	 * Runs only when no language came from the saved row; it looks among the grid's direct
	 * children for Language radios and makes the first checked one visible.
	 */
	private void CheckLanguageCenterWise() {
		if (valueLangName.equals("")) {
			RadioButton rb;
			for (int j = 0; j < parentLayout.getChildCount(); j++) {
				View v1 = parentLayout.getChildAt(j);
				if (v1 instanceof RadioButton) {
					final String chkTag = v1.getTag().toString();
					String strOptionType = chkTag.substring(0,
							chkTag.indexOf("_"));
					if (strOptionType.equals(fieldLangName)) {
						rb = (RadioButton) v1;
						if (rb.isChecked()) {
							rb.setVisibility(View.VISIBLE);
							break;
						}
						if (rb.getText().equals("English")) {
							if (rb.isChecked()) {
								rb.setVisibility(View.VISIBLE);
								break;
							}
						}
					}

				}

			}
		}
	}

	/**
	 * Matches the whole text against strPattern, compiling the pattern on each call and keeping
	 * the pattern and matcher in fields.
	 */
	public boolean Emailvalidation(String emailId) {

		pattern = Pattern.compile(strPattern);
		matcher = pattern.matcher(emailId);
		return matcher.matches();

	}

	// used for setting layout for control with row and column values
	private GridLayout.LayoutParams getGridLayoutParam(int rowNo, int colNo) {
		GridLayout.LayoutParams gridParam = new GridLayout.LayoutParams();
		gridParam.rowSpec = GridLayout.spec(rowNo);
		gridParam.columnSpec = GridLayout.spec(colNo);
		gridParam.setMargins(5, 5, 5, 5);
		return gridParam;
	}

	/**
	 * Keeps one entry per respondent in projectName_LiveStatus.xml under the project directory: a
	 * missing file is created with an empty NewDataSet root, this respondent's old entry is
	 * removed, a fresh one is appended from the saved row and the document is written back. Any
	 * failure is only logged.
	 */
	private void UpdateLiveStausxml(String recordingStatus) {
		ClsFunction clsfun = new ClsFunction();

		LiveStatusPath = ClsDeclaration.projectDirectory
				+ ClsDeclaration.projectName + "_LiveStatus.xml";

		File f = new File(LiveStatusPath);
		try {
			// entries not uploaded yet stay in the file
			if (!f.exists()) {
			f.createNewFile();
			// write it
			FileOutputStream fileos = new FileOutputStream(f);
			XmlSerializer serializer = Xml.newSerializer();
			serializer.setOutput(fileos, "UTF-8");
			// Write <?xml declaration with encoding (if encoding not null) and
			// standalone flag (if standalone not null)
			serializer.startDocument(null, true);
			serializer.setFeature(
					"http://xmlpull.org/v1/doc/features.html#indent-output",
					true);
			serializer.startTag(null, "NewDataSet");
			serializer.endTag(null, "NewDataSet");
			serializer.endDocument();
			serializer.flush();
			fileos.close();
			}
			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document doc = builder.parse(new File(LiveStatusPath));

			// Removing before appending keeps a single entry for this respondent however often the
			// form is saved.
			deleteElementFromXml(doc, respId);
			Document dc = getBackupDoc1(doc);
			LiveStatusPath = LiveStatusPath.replace(" ", "\\");
			dc.setDocumentURI(LiveStatusPath);
			clsfun.writeDataToXML(dc, LiveStatusPath);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Removes the first project-named element whose id is projectName_respId, together with a
	 * whitespace-only text node just before it, so indentation does not pile up across rewrites.
	 * Returns whether an element was removed; removal goes through the document element, so the
	 * entry is expected directly under the root.
	 */
	private static boolean deleteElementFromXml(Document xml, String respId) {
		NodeList allNodes = xml
				.getElementsByTagName(ClsDeclaration.projectName);
		int totalNodes = allNodes.getLength();
		boolean isDeleted = false;
		for (int i = 0; i < totalNodes; i++) {
			Node currentNode = allNodes.item(i);
			if (currentNode.getNodeType() == Node.ELEMENT_NODE) {
				Element element = (Element) currentNode;
				if (element.getAttribute("id").equals(
						ClsDeclaration.projectName + "_" + respId)) {
					// Remove any whitespace before this Element
					Node previous = currentNode.getPreviousSibling();
					if (previous != null && previous.getNodeType() == Node.TEXT_NODE
							&& previous.getNodeValue().trim().length() == 0) {
						xml.getDocumentElement().removeChild(previous);
					}
					xml.getDocumentElement().removeChild(element);

					isDeleted = true;
					break;
				}
			}
		}
		return isDeleted;
	}

	/**
	 * Appends a new project-named element with id projectName_respId holding one child per name in
	 * ClsDeclaration.livestatusarr, each copying its text from the respondent's row in
	 * ClsDeclaration.gdoc. Device_srno instead takes the SrNo value from the profile ini file, or
	 * stays empty when that file does not exist. The entry is appended only after all children are
	 * built, so an exception leaves the document without it; the same document is returned.
	 */
	private Document getBackupDoc1(Document backupDoc) {
		Element rootBackup = backupDoc.getDocumentElement();
		Element rootOld;
		String Server_serial_no;
		try {
			rootOld = backupDoc.createElement(ClsDeclaration.projectName);
			rootOld.setAttribute("id", ClsDeclaration.projectName + "_" + respId);
			Document doc = ClsDeclaration.gdoc;
			Element gdataRow = doc.getElementById(ClsDeclaration.projectName + "_"
					+ respId);
			Element eltnode;
			for (int i = 0; i < ClsDeclaration.livestatusarr.length; i++) {
				if (!ClsDeclaration.livestatusarr[i].equals("Device_srno")) {
					eltnode = (Element) gdataRow.getElementsByTagName(
							ClsDeclaration.livestatusarr[i]).item(0);
					Element elementnew = backupDoc.createElement(eltnode
							.getNodeName());
					elementnew.setTextContent(eltnode.getTextContent());
					rootOld.appendChild(elementnew);
				} else if (ClsDeclaration.livestatusarr[i].equals("Device_srno")) {
					Element e = backupDoc.createElement("Device_srno");
					Server_serial_no = "";
					File x = new File(clsdesc.profileIni);
					if (x.exists()) {
						Server_serial_no = clsFn
								.ReadFromIni("SrNo", clsdesc.profileIni);
					}
					e.setTextContent(Server_serial_no);
					rootOld.appendChild(e);
				}
			}
			rootBackup.appendChild(rootOld);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return backupDoc;
	}

	/**
	 * Uploads only with an internet connection, a successful database connection and a livestatus
	 * setting of "1" or "2"; isLive is set to "1" before ClsLiveStatus sends the data files.
	 */
	private void uploadLiveStatus() {
		if (clsFn.hasInternetConnection(this)) {
			ClsSQLConnection sc = new ClsSQLConnection();
			if (sc.connection(ClsSQLConnection.serverName,
					ClsSQLConnection.dbName, ClsSQLConnection.Uname,
					ClsSQLConnection.Pwd)) {
				if (ClsDeclaration.livestatus.equals("1")
						| ClsDeclaration.livestatus.equals("2")) {
					ClsLiveStatus clsLiveStatus = new ClsLiveStatus();
					ClsDeclaration.isLive = "1";
					clsLiveStatus.showDataFiles();
				}
			}
		}
	}
	
	// Colours the text between pairs of "#a" markers and removes the markers
	private void HighlightText(TextView qstnvalue) {
		// Spans are placed on the text with every "#a" removed, and noofcharremove tracks where
		// the last span ended in that stripped text. For "Say #ayes#a now" the shown text is "Say
		// yes now": the first marker is at 4 and the next is 3 characters later, so "yes" from 4
		// to 7 is coloured. Text holding "##a" gets no colour but still loses its markers.
		String strText = qstnvalue.getText().toString();
		String nwstr = strText.replace("#a", "");
		Spannable span = new SpannableString(nwstr);
		int open = 0;
		int pos = 0;
		int len = 0;
		int noofcharremove = 0;
		
		if (strText.contains("#a") & !strText.contains("##a")){
			
			while (strText != "") {
				open = strText.indexOf("#a");
				if(open < 0){
					break;
				}
				pos = noofcharremove + open;
				int pos_1 = open + 2;
				strText = strText.substring(pos_1);
				len = strText.indexOf("#a");
				
				if(open == -1 || len == -1){
					break;
					
				}
				span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.comp)),
						pos, pos + len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				noofcharremove = pos + len;
				// Skips the closing marker so the next pair is searched in what follows; an
				// opening marker without a partner ends the loop.
				strText = strText.substring(len + 2);
			}
			
		}
		
		qstnvalue.setText(span);
		
	}

}
