/*
 * Reads and writes the values of form widgets built inside a GridLayout, finding each widget by a
 * string tag made from its row and column (for example "edit2:3") or, in the setters, by scanning
 * the layout's direct children and reading their field-name tags. The getters walk rows
 * 1..nRowCount and columns 1..nColumnCount in row-major order and write one string per cell into
 * an array of length nMaxQreLength, with "" where a cell has no widget of that kind. The setters
 * take each field's text from an XML data row and push it into the widget, blanking or skipping it
 * when a linked field holds "99". The listeners attach an inclusive min:max range check that
 * stores "1" or "0" in a view tag and recolors a label.
 */
package org.pridefen.red;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.ArrayList;
import java.util.Date;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ClsMain {
    /**
     * Shared helper; in this class only getDatePickerValues uses it, to format dates.
     */
    ClsFunction clsFn = new ClsFunction();

    // EditText On value change Listener
    public void addTextChangeListener(final int gdIndex, final GridLayout gdLayout, final EditText edit, final String arrRange, final TextView txtopt, final Context mcontext) {


        // arrRange must be "min:max" with two integer parts, for example "1:10"; it is split and
        // parsed again on every text change.
        edit.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Check value in Edittext
                String arr[] = arrRange.split(":");
                // Both bounds are inclusive; a range without a colon or with a non-integer part
                // throws here on the first keystroke.
                int minval = Integer.parseInt(arr[0]);
                int maxval = Integer.parseInt(arr[1]);

                String strval = edit.getText().toString();
                // Empty or blank text counts as in range, so clearing the box restores the default
                // label color.
                boolean mrange = true;
                if (strval.trim().length() > 0) {
                    // parseInt gets the untrimmed text, so anything that is not a plain integer,
                    // such as a lone "-", throws here.
                    int el_value = Integer.parseInt(strval);
                    // With range "1:10", the value 10 gives true and 11 gives false.
                    mrange = (el_value >= minval) & (el_value <= maxval);
                }

                if (!mrange) {
                    // The out-of-range state is kept on the EditText itself under tageditRangeID,
                    // where it can be read back later; the label is colored at the same time.
                    edit.setTag(R.string.tageditRangeID, "1");
                    txtopt.setTextColor(mcontext.getResources().getColor(R.color.terminateColor));
                } else {
                    edit.setTag(R.string.tageditRangeID, "0");
                    txtopt.setTextColor(mcontext.getResources().getColor(R.color.defaultColor));
                }

            }
        });
    }

    // Get TextBox Values from form layout
    public String[] getTextboxValues(GridLayout lGridLayout, int nRowCount, int nColumnCount, int nMaxQreLength, String lType) {
        String lValue;
        String lCompulsory;
        int ind = 0;
        // Slot index for cell (i, j) is (i-1)*nColumnCount + (j-1), so nMaxQreLength must be at
        // least nRowCount*nColumnCount or a write throws ArrayIndexOutOfBoundsException.
        String[] getTextboxValues = new String[nMaxQreLength];
        for (int i = 1; i <= nRowCount; i++) {
            for (int j = 1; j <= nColumnCount; j++) {
                // Looked up for every cell but only read when lType is "1"; it is then cast to
                // CheckBox, so in that mode each cell with an edit box needs a view tagged
                // "chk<i>:<j>".
                View txtView = lGridLayout.findViewWithTag("chk" + i + ":" + j);
                EditText txtb = lGridLayout.findViewWithTag("edit" + i + ":" + j);
                if (txtb != null) {
                    // Each EditText found must carry a tagTxtCompulsory tag, since toString is
                    // called on it with no null check.
                    lCompulsory = txtb.getTag(R.string.tagTxtCompulsory).toString();
                    lValue = txtb.getText().toString();
                    // A blank compulsory field (tag "2") is sent as "0", for example "  " becomes
                    // "0". In lType "1" this only happens when the cell's checkbox is unchecked,
                    // so a checked box keeps the blank text. Only spaces are stripped for the
                    // blank test.
                    if (lType.equals("1")) {
                        if (!((CheckBox) txtView).isChecked()) {
                            if (lValue.replace(" ", "").equals("") & lCompulsory.equals("2")) {
                                lValue = "0";
                            }
                        }
                    } else {
                        if (lValue.replace(" ", "").equals("") & lCompulsory.equals("2")) {
                            lValue = "0";
                        }
                    }
                    getTextboxValues[ind] = lValue;
                } else {
                    // Cells without an edit box keep their position with an empty string.
                    getTextboxValues[ind] = "";
                }
                ind++;
            }
        }
        return getTextboxValues;
    }


    // Get TextBox field values from form layout
    public String[] getTextBoxFields(GridLayout lGridLayout, int nMaxQreLength) {
        String lValue;
        String[] getTextboxFields = new String[nMaxQreLength];
        // Uses single-index tags "edit1" to "edit<n>" instead of row:column tags, so slot i-1
        // holds the text of "edit<i>", or "" when that view is absent.
        for (int i = 1; i <= nMaxQreLength; i++) {
            EditText txtb = lGridLayout.findViewWithTag("edit" + i);
            if (txtb != null) {
                lValue = txtb.getText().toString();
                getTextboxFields[i - 1] = lValue;
            } else {
                getTextboxFields[i - 1] = "";
            }
        }
        return getTextboxFields;
    }

//  set TextBox Values

    public void setTextBoxValues(GridLayout lGridLayout, Element digitalDataRow) {

        // Only direct children are visited; an EditText nested inside another layout is not
        // filled.
        for (int i = 0; i < lGridLayout.getChildCount(); i++) {
            View v = lGridLayout.getChildAt(i);

            if (v instanceof EditText) {
                // Each EditText child needs a tagTxtField naming its XML element and a tagTextDKCS
                // tag, where "0" means there is no linked field.
                String textfieldname = (String) v.getTag(R.string.tagTxtField);
                String strDKCS = v.getTag(R.string.tagTextDKCS).toString();

                NodeList rowNode = null;


                rowNode = digitalDataRow.getElementsByTagName(textfieldname);
                // Logs each field name before its lookup, so the last name logged is the one being
                // read if the lookup below throws.
                Log.e("textfieldname", textfieldname);
                // The first element with that name supplies the value; if the row has no such
                // element, item(0) returns null and this line throws.
                String lValue = rowNode.item(0).getTextContent();
                if (lValue == null) {
                    lValue = "";
                }

                // When a linked field is named and its value is exactly "99", the box is shown
                // empty instead of the stored value.
                if (!strDKCS.equals("0")) {
                    rowNode = digitalDataRow.getElementsByTagName(strDKCS);
                    String strDKCSValue = rowNode.item(0).getTextContent();
                    if (strDKCSValue == null) {
                        strDKCSValue = "";
                    }

                    if (strDKCSValue.equals("99")) {
                        lValue = "";
                    }

                }


                ((EditText) v).setText(lValue);


            }
        }
    }

    // NumberPicker on value change Listener
    public void onNumericValueChangeListener(final int gdIndex, final GridLayout gdLayout, final NumberPicker np, final String arrRange, final TextView txtopt, final Context mcontext) {
        // Same inclusive min:max test as addTextChangeListener, run on each picker change; strval
        // comes from an int, so it is never empty and mrange always comes from the comparison.
        np.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int oldval, int newval) {
                // Check value in NumberPicker
                String arr[] = arrRange.split(":");
                int minval = Integer.parseInt(arr[0]);
                int maxval = Integer.parseInt(arr[1]);

                String strval = "" + np.getValue();

                boolean mrange = true;

                if (strval.trim().length() > 0) {
                    int el_value = Integer.parseInt(strval);
                    mrange = (el_value >= minval) & (el_value <= maxval);
                }
                if (!mrange) {
                    np.setTag(R.string.tageditRangeID, "1");
                    txtopt.setTextColor(mcontext.getResources().getColor(R.color.terminateColor));
                } else {
                    np.setTag(R.string.tageditRangeID, "0");
                    txtopt.setTextColor(mcontext.getResources().getColor(R.color.defaultColor));
                }
            }
        });
    }


    //  set NumberPicker Values

    public void setNumberPickerValues(GridLayout lGridLayout) {

        for (int i = 0; i < lGridLayout.getChildCount(); i++) {
            View v = lGridLayout.getChildAt(i);

            if (v instanceof NumberPicker) {
                String textfieldname = (String) v.getTag(R.string.tagTxtField);
                String strDKCS = v.getTag(R.string.tagTextDKCS).toString();

                NodeList rowNode = null;

                // Reads from the shared ClsDeclaration.gdataRow instead of a passed-in row, so
                // that row must be loaded before this call.
                rowNode = ClsDeclaration.gdataRow.getElementsByTagName(textfieldname);
                String lValue = rowNode.item(0).getTextContent();
                if (lValue == null) {
                    lValue = "";
                }

                if (!strDKCS.equals("0")) {
                    rowNode = ClsDeclaration.gdataRow.getElementsByTagName(strDKCS);
                    String strDKCSValue = rowNode.item(0).getTextContent();
                    if (strDKCSValue == null) {
                        strDKCSValue = "";
                    }

                    if (strDKCSValue.equals("99")) {
                        lValue = "";
                    }

                }


                // An empty value leaves the picker showing whatever it already had; otherwise the
                // text must parse as an int.
                if (!lValue.equals("")) {
                    ((NumberPicker) v).setValue(Integer.parseInt(lValue));
                }
            }
        }
    }


    // Get NumberPicker Values from form layout
    public String[] getNumberPickerValues(GridLayout lGridLayout, int nRowCount, int nColumnCount, int nMaxQreLength) {
        String lValue;
        int ind = 0;
        String[] getNumberPickerValues = new String[nMaxQreLength];
        for (int i = 1; i <= nRowCount; i++) {
            for (int j = 1; j <= nColumnCount; j++) {
                // Same row-major slot layout as getTextboxValues; cells without a "NPicker<i>:<j>"
                // view get "".
                NumberPicker np = lGridLayout.findViewWithTag("NPicker" + i + ":" + j);
                if (np != null) {
                    np.clearFocus();
                    lValue = "" + np.getValue();
                    getNumberPickerValues[ind] = lValue;
                } else {
                    getNumberPickerValues[ind] = "";
                }
                ind++;
            }
        }
        return getNumberPickerValues;
    }

    // Get TimePicker Values from form layout
    public String[] getTimePickerValues(GridLayout lGridLayout, int nRowCount, int nColumnCount, int nMaxQreLength) {
        String lValue;
        int ind = 0;
        String[] getTimePickerValues = new String[nMaxQreLength];
        for (int i = 1; i <= nRowCount; i++) {
            for (int j = 1; j <= nColumnCount; j++) {
                // Every cell must have a LinearLayout tagged "linPicker<i>:<j>" with a
                // tagdatetimeformat tag, since both are used before any null check.
                LinearLayout ln = lGridLayout.findViewWithTag("linPicker" + i + ":" + j);
                String strDateTimeOption = ln.getTag(R.string.tagdatetimeformat).toString();
                TimePicker td = ln.findViewWithTag("TPicker" + i + ":" + j);
                CheckBox chk = ln.findViewWithTag("chkSelect" + i + ":" + j);
                if (td != null) {
                    td.clearFocus();
                    // When a checkbox exists, only a checked box produces a value; an unchecked
                    // box leaves the slot null rather than "". Without a checkbox the time is
                    // always taken.
                    if (chk != null) {
                        if (chk.isChecked()) {
                            int hh = td.getCurrentHour();
                            // Format "2" is 24-hour HH:mm, for example 14:05 gives "14:05".
                            if (strDateTimeOption.equals("2")) {
                                getTimePickerValues[ind] = String.format("%02d", hh) + ":" + String.format("%02d", td.getCurrentMinute());
                            } else if (strDateTimeOption.equals("1")) {
                                // Format "1" is 12-hour with a suffix: 14:05 gives "02:05:PM",
                                // 12:30 gives "12:30:PM", 00:15 gives "12:15:AM". Any other format
                                // code leaves the slot null.
                                if (hh >= 12) {
                                    lValue = String.format("%02d", hh == 12 ? 12 : hh - 12) + ":" + String.format("%02d", td.getCurrentMinute()) + ":PM";
                                } else {
                                    lValue = String.format("%02d", hh == 0 ? 12 : hh) + ":" + String.format("%02d", td.getCurrentMinute()) + ":AM";
                                }
                                getTimePickerValues[ind] = lValue;
                            }
                        }
                    } else {
                        int hh = td.getCurrentHour();
                        if (strDateTimeOption.equals("2")) {
                            getTimePickerValues[ind] = String.format("%02d", hh) + ":" + String.format("%02d", td.getCurrentMinute());
                        } else if (strDateTimeOption.equals("1")) {
                            if (hh >= 12) {
                                lValue = String.format("%02d", hh == 12 ? 12 : hh - 12) + ":" + String.format("%02d", td.getCurrentMinute()) + ":PM";
                            } else {
                                lValue = String.format("%02d", hh == 0 ? 12 : hh) + ":" + String.format("%02d", td.getCurrentMinute()) + ":AM";
                            }
                            getTimePickerValues[ind] = lValue;
                        }
                    }
                } else {
                    getTimePickerValues[ind] = "";
                }
                ind++;
            }
        }
        return getTimePickerValues;
    }


    // Get DatePicker Values from form layout
    public String[] getDatePickerValues(GridLayout lGridLayout, int nRowCount, int nColumnCount, int nMaxQreLength) {
        String lValue;
        Date lDate;
        int ind = 0;
        String[] getDatePickerValues = new String[nMaxQreLength];
        for (int i = 1; i <= nRowCount; i++) {
            for (int j = 1; j <= nColumnCount; j++) {
                LinearLayout ln = lGridLayout.findViewWithTag("linPicker" + i + ":" + j);
                String strDateTimeOption = ln.getTag(R.string.tagdatetimeformat).toString();
                DatePicker dp = ln.findViewWithTag("DPicker" + i + ":" + j);
                CheckBox chk = ln.findViewWithTag("chkSelect" + i + ":" + j);
                if (dp != null) {
                    dp.clearFocus();
                    // As with times, an unchecked box leaves the slot null, and a missing box
                    // means the date is always taken.
                    if (chk != null) {
                        if (chk.isChecked()) {
                            // Date takes the year minus 1900 and a 0-based month, which matches
                            // DatePicker.getMonth, so 15 March 2021 becomes Date(121, 2, 15).
                            lDate = new Date(dp.getYear() - 1900, dp.getMonth(), dp.getDayOfMonth());
                            // Fallback text kept only if mFormatDate throws: day-month-year with a
                            // 1-based month and the year still minus 1900, for example "15-3-121".
                            lValue = dp.getDayOfMonth() + "-" + (dp.getMonth() + 1) + "-" + (dp.getYear() - 1900);
                            try {
                                // strDateTimeOption from the wrapper's tag is passed through to
                                // choose the output format.
                                lValue = clsFn.mFormatDate(lDate, strDateTimeOption);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            getDatePickerValues[ind] = lValue;
                        }
                    } else {
                        lDate = new Date(dp.getYear() - 1900, dp.getMonth(), dp.getDayOfMonth());
                        lValue = dp.getDayOfMonth() + "-" + (dp.getMonth() + 1) + "-" + (dp.getYear() - 1900);
                        try {
                            lValue = clsFn.mFormatDate(lDate, strDateTimeOption);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        getDatePickerValues[ind] = lValue;
                    }
                } else {
                    getDatePickerValues[ind] = "";
                }
                ind++;
            }
        }
        return getDatePickerValues;
    }

    // Get DropDown Values from form layout
    public String[] getDropDownValues(GridLayout lGridLayout, int nRowCount, int nColumnCount, int nMaxQreLength, int nIndex) {

        int ind = 0;
        String[] getDropDownValues = new String[nMaxQreLength];
        for (int i = 1; i <= nRowCount; i++) {
            for (int j = 1; j <= nColumnCount; j++) {
                // A cell with no "linSpin<i>:<j>" wrapper, a wrapper without its spinner, or a
                // disabled spinner all yield "".
                LinearLayout lnSpin = lGridLayout.findViewWithTag("linSpin" + i + ":" + j);
                if (lnSpin == null) {
                    getDropDownValues[ind] = "";
                } else {
                    Spinner sp = lnSpin.findViewWithTag("Spin" + i + ":" + j);
                    if (sp != null) {
                        if (sp.isEnabled()) {
                            String strisOtherText = sp.getTag(R.string.tagIsOtherTxt).toString();
                            // tagSmCode holds a code list parallel to the spinner items; the
                            // selected position picks the code stored for this cell.
                            ArrayList<String> lstSmCode = (ArrayList<String>) sp.getTag(R.string.tagSmCode);
                            String strSmCode = lstSmCode.get(sp.getSelectedItemPosition());
                            getDropDownValues[ind] = strSmCode;
                            // With tagIsOtherTxt "1", the slots after this cell hold other-text
                            // entries. Each arrQre row in this parent view's
                            // QREListStart..QREListEnd-1 range with a non-empty column 33 takes
                            // one slot. Only the row whose column 3 code equals the selected code
                            // gets the spinner's other text; the rest get "".
                            if (strisOtherText.equals("1")) {
                                int lQreStartPos = Integer.parseInt(ClsDeclaration.ParentViewCollection.get(nIndex).get("QREListStart"));
                                int lQreEndPos = Integer.parseInt(ClsDeclaration.ParentViewCollection.get(nIndex).get("QREListEnd"));
                                // Example: three such rows, with the selected code matching the
                                // second. The slots become the code, "", the other text, "", and
                                // the outer ind++ then moves past them, so the array needs room
                                // for these extra slots.
                                for (int lQreCol = lQreStartPos; lQreCol < lQreEndPos; lQreCol++) {
                                    String strlistOrder = ClsDeclaration.arrQre[lQreCol][33];
                                    String strSM = ClsDeclaration.arrQre[lQreCol][3];
                                    if (strlistOrder == null) {
                                        strlistOrder = "";
                                    }
                                    if (!strlistOrder.equals("")) {
                                        ind += 1;
                                        if (strSM.equals(strSmCode)) {
                                            ArrayList<String> lSmOtherTxt = (ArrayList<String>) sp.getTag(R.string.tagListOtherTxt);
                                            getDropDownValues[ind] = lSmOtherTxt.get(sp.getSelectedItemPosition());
                                        } else {
                                            getDropDownValues[ind] = "";
                                        }
                                    }
                                }
                            }

                        } else {
                            getDropDownValues[ind] = "";
                        }
                    } else {
                        getDropDownValues[ind] = "";
                    }

                }
                ind++;
            }
        }
        return getDropDownValues;
    }


}
