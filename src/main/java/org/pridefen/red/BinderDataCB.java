/*
 * Backs a GridView of checkbox options for one question. It draws each option map from
 * datacollection and writes the user's choices back into it as the strings "mChecked", "Others"
 * and "TerminateFlag". Question-level settings and the running selection count "NoSelection" live
 * in lstParentData, at the index given by the GridView's tag minus one. getView styles each row
 * from the data and sends row and checkbox clicks to onItemClicked, which applies the MaxSelection
 * limit, the free-text popup for "Others" options, and the RReflect rule through onReflectClick
 * and ReflectPopup. After each click the row is restyled, and checkTerminateCondition colours
 * checked options whose code matches the question's "logic" rule.
 */
package org.pridefen.red;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class BinderDataCB extends BaseAdapter {

    /**
     * Used to inflate rows, read colours and font assets, and build the dialogs.
     */
    private Context mContext;
    /**
     * datacollection holds one map per option, keyed by the same position the grid uses.
     * lstParentData holds one map per question and is always read at the grid tag minus one, so a
     * tag of 1 selects element 0.
     */
    List<HashMap<String, String>> datacollection,lstParentData;
    /**
     * Position of the last option marked checked, or -1 when none. Every rendered checked row
     * overwrites it, and the single-selection branch of onItemClicked uses it to clear the
     * previous choice.
     */
    int preViewId = -1;

    /**
     * Both lists are kept as the given references, so every put made by this adapter changes the
     * maps the caller holds.
     */
    public BinderDataCB(Context c, List<HashMap<String, String>> items, List<HashMap<String, String>> lstParent) {

        this.mContext = c;
        this.datacollection = items;
        this.lstParentData = lstParent;
    }

    @Override
    public int getCount() {
        // One grid cell per option map; an empty list gives an empty grid.
        return datacollection.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position rather than the option map; callers needing the data must
        // index datacollection themselves.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Builds or recycles a row for position itemId and sets its texts, fonts, the "Others" label,
     * the checkbox state and colours from that option's map. It then attaches two click listeners
     * that capture this itemId, the holder and the grid. lstParent is the GridView itself, and its
     * tag must be an Integer question number starting at 1.
     */
    @Override
    public View getView(final int itemId, View convertView, final ViewGroup lstParent) {
        final View row;
        final ViewHolderCB holder;
        final LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // 1 hides the regional text and 2 shows both texts. Any other value takes the single-text
        // branch without hiding the regional view.
        int langDisplay=Integer.parseInt(lstParentData.get(((int) lstParent.getTag()) - 1).get("langDisplay"));

        // Rows are inflated without a parent, and the four child views are looked up once and
        // cached in the row's tag so recycled rows skip findViewById.
        if (convertView == null) {
            row = inflater.inflate(R.layout.check_list_row,null);

            holder = new ViewHolderCB();
            holder.txtStandard = (TextView) row.findViewById(R.id.tvChkStandard);
            holder.txtRegional = (TextView) row.findViewById(R.id.tvChkRegional);
            holder.chkBox = (CheckBox) row.findViewById(R.id.chkselect);
            holder.tvOthers = (TextView) row.findViewById(R.id.tvchkOthers);
            row.setTag(holder);
        } else {
            row = convertView;
            holder = (ViewHolderCB) row.getTag();

        }

        // A recycled row keeps the colour and bold face of whatever option it showed before, so
        // both are reset before the option's own state is applied.
        holder.txtStandard.setTextColor(mContext.getResources().getColor(R.color.defaultColor));
        holder.txtStandard.setTypeface(null,Typeface.NORMAL);
        if(langDisplay==2) {
            holder.txtRegional.setTextColor(mContext.getResources().getColor(R.color.defaultColor));
            holder.txtRegional.setTypeface(null,Typeface.NORMAL);
        }

        if(langDisplay==1)
        {
            // GONE also removes the view's space, so the standard text takes the whole row.
            holder.txtRegional.setVisibility(View.GONE);
        }

        if(langDisplay==2) {
            holder.txtStandard.setText(datacollection.get(itemId).get("opt"));
            holder.txtRegional.setText(datacollection.get(itemId).get("optLang"));
            // Font files are resolved as "Fonts/" plus the map's font name plus ".TTF" in the app
            // assets. createFromAsset throws if that file is missing, and the size strings must
            // parse as integers.
            if (ClsDeclaration.ApplyFont) {
                holder.txtStandard.setTypeface(Typeface.createFromAsset(mContext.getAssets(), "Fonts/" + datacollection.get(itemId).get("stdFnt") + ".TTF"));
                holder.txtRegional.setTypeface(Typeface.createFromAsset(mContext.getAssets(), "Fonts/" + datacollection.get(itemId).get("RegFnt") + ".TTF"));
                holder.txtStandard.setTextSize(Integer.parseInt(datacollection.get(itemId).get("stdFntSize")));
                holder.txtRegional.setTextSize(Integer.parseInt(datacollection.get(itemId).get("RegFntSize")));

            }

        }
        else {
            // With Translate set to "1", the regional text, font and size are shown in the
            // standard view, so the row displays only the translated option.
            if (lstParentData.get(((int) lstParent.getTag()) - 1).get("Translate").equals("1")) {
                holder.txtStandard.setText(datacollection.get(itemId).get("optLang"));
                if (ClsDeclaration.ApplyFont) {
                    holder.txtStandard.setTypeface(Typeface.createFromAsset(mContext.getAssets(), "Fonts/" + datacollection.get(itemId).get("RegFnt") + ".TTF"));
                    holder.txtStandard.setTextSize(Integer.parseInt(datacollection.get(itemId).get("RegFntSize")));

                }
            }
            else {
                holder.txtStandard.setText(datacollection.get(itemId).get("opt"));
                if (ClsDeclaration.ApplyFont) {
                    holder.txtStandard.setTypeface(Typeface.createFromAsset(mContext.getAssets(), "Fonts/" + datacollection.get(itemId).get("stdFnt") + ".TTF"));
                    holder.txtStandard.setTextSize(Integer.parseInt(datacollection.get(itemId).get("stdFntSize")));

                }
            }

        }

         // INVISIBLE, unlike GONE, keeps the label's space, so rows with and without free text
         // keep the same layout.
         if (datacollection.get(itemId).get("QreReflect").equals("2")) {
            holder.tvOthers.setVisibility(View.VISIBLE);
            holder.tvOthers.setText(datacollection.get(itemId).get("Others"));
        } else {

             holder.tvOthers.setVisibility(View.INVISIBLE);
         }
        // The option code stored as the checkbox tag is what onItemClicked, onReflectClick,
        // ReflectPopup and checkTerminateCondition compare. It must be numeric for the termination
        // check.
        holder.chkBox.setTag(datacollection.get(itemId).get("code"));
        if (datacollection.get(itemId).get("mChecked").equals("1")) {
            // Rendering a checked row records it as the current choice, so whichever checked row
            // was drawn last is the one single selection clears.
            preViewId = itemId;
            int parentPos = (int) lstParent.getTag();
            holder.chkBox.setChecked(true);
            // The count is read and written back unchanged, so drawing a row never alters
            // NoSelection; only the click paths do.
            int iNoSelection = (Integer.parseInt(lstParentData.get(parentPos - 1).get("NoSelection")));
            lstParentData.get(parentPos - 1).put("NoSelection",  iNoSelection + "");

            // For Termination
            if (checkTerminateCondition(lstParentData.get(parentPos - 1).get("logic"), holder.chkBox.getTag().toString(), holder.chkBox)) {
                datacollection.get(itemId).put("TerminateFlag","on");
                holder.txtStandard.setTextColor(mContext.getResources().getColor(R.color.terminateColor));
                holder.txtRegional.setTextColor(mContext.getResources().getColor(R.color.terminateColor));
            } else {
                datacollection.get(itemId).put("TerminateFlag","off");
                holder.txtStandard.setTextColor(mContext.getResources().getColor(R.color.CheckboxtextColor));
                holder.txtRegional.setTextColor(mContext.getResources().getColor(R.color.CheckboxtextColor));
            }
            // For Style
            holder.txtStandard.setTypeface(null,Typeface.BOLD);
            holder.txtRegional.setTypeface(null,Typeface.BOLD);

        } else {
            // Unchecked rows always get the default colour and normal face, whatever TerminateFlag
            // says.
            holder.chkBox.setChecked(false);
            holder.txtStandard.setTextColor(mContext.getResources().getColor(R.color.defaultColor));
            holder.txtRegional.setTextColor(mContext.getResources().getColor(R.color.defaultColor));
            // For Style
            holder.txtStandard.setTypeface(null, Typeface.NORMAL);
            holder.txtRegional.setTypeface(null, Typeface.NORMAL);
        }

        // Tapping the row does not toggle the checkbox itself, so the box's current state tells
        // onItemClicked whether this tap is an uncheck.
        row.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The question number is read from the grid at click time rather than captured
                // while drawing.
                int parentPos = (int) lstParent.getTag();
                CheckBox chkItem = ((CheckBox) v.findViewById(R.id.chkselect));
                onItemClicked(chkItem, lstParent, itemId, chkItem.isChecked());
                // For Termination
                if (checkTerminateCondition(lstParentData.get(parentPos - 1).get("logic"), chkItem.getTag().toString(), chkItem)) {
                    holder.txtStandard.setTextColor(mContext.getResources().getColor(R.color.terminateColor));
                    holder.txtRegional.setTextColor(mContext.getResources().getColor(R.color.terminateColor));
                    datacollection.get(itemId).put("TerminateFlag", "on");
                } else {
                    //  For Style
                    if (chkItem.isChecked()) {
                        holder.txtStandard.setTextColor(mContext.getResources().getColor(R.color.CheckboxtextColor));
                        holder.txtRegional.setTextColor(mContext.getResources().getColor(R.color.CheckboxtextColor));
                    } else {
                        holder.txtStandard.setTextColor(mContext.getResources().getColor(R.color.defaultColor));
                        holder.txtRegional.setTextColor(mContext.getResources().getColor(R.color.defaultColor));
                    }
                    datacollection.get(itemId).put("TerminateFlag", "off");
                }

                // Bold follows the final checked state, which may differ from the tap if a limit
                // dialog or popup left the box as it was.
                if (chkItem.isChecked()) {
                    holder.txtStandard.setTypeface(null,Typeface.BOLD);
                    holder.txtRegional.setTypeface(null,Typeface.BOLD);
                } else {
                    holder.txtStandard.setTypeface(null, Typeface.NORMAL);
                    holder.txtRegional.setTypeface(null, Typeface.NORMAL);
                }

            }
        });

        // The checkbox consumes its own tap, so this listener handles clicks on the box and the
        // row listener handles the rest of the row.
        holder.chkBox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                CheckBox chkItem = (CheckBox) view;
                // The box has already toggled, so its previous state is the inverse
                onItemClicked(chkItem, lstParent, itemId, !chkItem.isChecked());
                // From here the same recolouring as the row listener runs, based on the box state
                // onItemClicked left behind.
                int parentPos = (int) lstParent.getTag();
                // For Termination
                if (checkTerminateCondition(lstParentData.get(parentPos - 1).get("logic"), chkItem.getTag().toString(), chkItem)) {
                    holder.txtStandard.setTextColor(mContext.getResources().getColor(R.color.terminateColor));
                    holder.txtRegional.setTextColor(mContext.getResources().getColor(R.color.terminateColor));
                    datacollection.get(itemId).put("TerminateFlag","on");
                }
                else{
                    datacollection.get(itemId).put("TerminateFlag","off");
                    //  For Style
                    if (chkItem.isChecked()) {
                        holder.txtStandard.setTextColor(mContext.getResources().getColor(R.color.CheckboxtextColor));
                        holder.txtRegional.setTextColor(mContext.getResources().getColor(R.color.CheckboxtextColor));
                    } else {
                        holder.txtStandard.setTextColor(mContext.getResources().getColor(R.color.defaultColor));
                        holder.txtRegional.setTextColor(mContext.getResources().getColor(R.color.defaultColor));
                    }
                }

                if (chkItem.isChecked()) {
                    holder.txtStandard.setTypeface(null,Typeface.BOLD);
                    holder.txtRegional.setTypeface(null,Typeface.BOLD);
                }
                else {
                    holder.txtStandard.setTypeface(null,Typeface.NORMAL);
                    holder.txtRegional.setTypeface(null,Typeface.NORMAL);
                }

            }

        });
        return row;

    }

    /**
     * Applies one click to the data: UnCheckFlag true clears the option, otherwise the question's
     * MaxSelection decides between unlimited, single and capped selection. The "Others" and
     * RReflect cases are handed to their dialogs or helpers. Visible rows are reached through
     * getChildAt, so positions are converted to child indexes by subtracting the first visible
     * position.
     */
    private void onItemClicked(CheckBox chkItem, ViewParent lstParent, int itemid, boolean UnCheckFlag) {

        // lstParent must be the GridView; the cast fails for any other parent.
        final GridView lst = (GridView) lstParent;
        int first = lst.getFirstVisiblePosition();
        // Same question number as the integer tag, here parsed from its string form.
        final int parentId = Integer.parseInt(lst.getTag().toString());

        final String clickcode = chkItem.getTag().toString();

        if (UnCheckFlag) {
            preViewId = -1;
            datacollection.get(itemid).put("mChecked", "0");

            if (datacollection.get(itemid).get("QreReflect").equals("2")) {
                // The clicked row is on screen, so position minus first gives its child index; for
                // example, item 7 with first visible 4 is child 3.
                RelativeLayout row = (RelativeLayout) lst.getChildAt((itemid - first));
                TextView tv = ((TextView) row.findViewById(R.id.tvchkOthers));
                tv.setText("");
                datacollection.get(itemid).put("Others","");
            }

            // Each uncheck lowers the stored count by one.
            int iNoSelection = Integer.parseInt(lstParentData.get(parentId-1).get("NoSelection"))-1;
            lstParentData.get(parentId-1).put("NoSelection", iNoSelection+"");

            chkItem.setChecked(false);

        }
        else {

            // MaxSelection is read as "something,limit" and only the second field is used: "0"
            // means no limit, "1" means single choice, and any other number is a cap. A value
            // without a comma or with a non-numeric limit throws before any branch runs.
            String maxValue = lstParentData.get(parentId-1).get("MaxSelection");
            String[] Maxsplit = maxValue.split(",");
            int ucount = Integer.parseInt(Maxsplit[1]);

            if (Maxsplit[1].equals("0")) {

                // The option is marked checked before the popup or reflect handling, so both of
                // those see it as already selected.
                datacollection.get(itemid).put("mChecked", "1"); //Set it seperately
                // Check Other List

                if (datacollection.get(itemid).get("QreReflect").equals("2")) {
                    RelativeLayout row = (RelativeLayout) lst.getChildAt((itemid - first));
                    OtherPopUp(row, parentId, itemid);
                }
                else { // Check RReflect Value
                    // onReflectClick returns true when the code is an exclusive reflect option it
                    // has handled itself. Only for ordinary options are the count and box updated
                    // here.
                    if (!onReflectClick(parentId, clickcode, lstParent, itemid)) {
                        int iNoSelection = Integer.parseInt(lstParentData.get(parentId-1).get("NoSelection"))+1;
                        lstParentData.get(parentId-1).put("NoSelection", iNoSelection+"");

                        chkItem.setChecked(true);
                    }
                }
            }
            else if (Maxsplit[1].equals("1")) { //Single Selection
                // In single-choice mode the previously chosen option is cleared first, in the data
                // always and in the view only if its row is on screen.
                if (preViewId > -1) {

                    datacollection.get(preViewId).put("mChecked", "0");
                    RelativeLayout mLayout = (RelativeLayout) lst
                            .getChildAt((preViewId - first));
                    if (mLayout != null) { // off screen: getView shows it from datacollection
                        CheckBox chkItemOld = (CheckBox) mLayout
                                .findViewById(R.id.chkselect);
                        chkItemOld.setChecked(false);
                        TextView tvChkStandard = (TextView) mLayout.findViewById(R.id.tvChkStandard);
                        tvChkStandard.setTextColor(mContext.getResources().getColor(R.color.defaultColor)); // For Style
                        tvChkStandard.setTypeface(null,Typeface.NORMAL);
                        TextView TvChkRegional = (TextView) mLayout.findViewById(R.id.tvChkRegional);
                        TvChkRegional.setTextColor(mContext.getResources().getColor(R.color.defaultColor)); // For Style
                        TvChkRegional.setTypeface(null,Typeface.NORMAL);

                        TextView tv = ((TextView) mLayout.findViewById(R.id.tvchkOthers));
                        tv.setText("");
                    }
                    // Free text of the previous choice is dropped so that it does not survive the
                    // switch.
                    datacollection.get(preViewId).put("Others","");

                }

                if (datacollection.get(itemid).get("QreReflect").equals("2")) {
                    RelativeLayout row = (RelativeLayout) lst.getChildAt((itemid - first));
                    OtherPopUp(row, parentId, itemid);
                }
                else { // Single Selection so set it to default
                    // The new choice becomes the one to clear next time, and the count is fixed at
                    // 1 rather than incremented.
                    preViewId = itemid;
                    chkItem.setChecked(true);
                    lstParentData.get(parentId-1).put("NoSelection", "1");
                }


            } else {
                // Check User Exceed the Selection
                int bMaxCrossFlag = 0;
                // Counts checked options and stops once the count reaches the cap. For example,
                // with a cap of 3 and options 0, 2 and 5 checked, ichk reaches 3 at i = 5 and the
                // new selection is refused.
                int ichk = 0;
                for (int i = 0; i < lst.getCount(); i++) {

                    if (datacollection.get(i).get("mChecked").equals("1")) {
                        ichk++;
                    }
                    if (ichk >= ucount) {
                        bMaxCrossFlag = 1;
                        break;
                    }
                }

                // When the cap is reached the click only shows a notice; the data and the count
                // are left as they were.
                if (bMaxCrossFlag == 1) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    if(!ClsDeclaration.isMulti_lang_alert){
                    builder.setMessage("Selection Exceed Maximum Criteria");
                    }
                    else{
                        // With multi-language alerts enabled, the text comes from
                        // FormActivity.getalertMsg with code 4 instead of the fixed English
                        // message.
                        builder.setMessage(FormActivity.getalertMsg(4, ""));
                    }
                    builder.setTitle(ClsDeclaration.displayPrjName);
                    builder.setPositiveButton("OK", null);
                    builder.setIcon(R.drawable.info);
                    builder.show();
                } else {

                    // Check Other List
                    if (datacollection.get(itemid).get("QreReflect").equals("2")) {
                        // Free-text options are checked only through the popup, which also updates
                        // the count.
                        RelativeLayout row = (RelativeLayout) lst.getChildAt((itemid - first));
                        OtherPopUp(row, parentId, itemid);
                    }
                    else {
                        // Here, unlike the unlimited branch, mChecked is set only after
                        // onReflectClick declines the code.
                        if(!onReflectClick(parentId, clickcode, lstParent, itemid)) {
                            int iNoSelection = Integer.parseInt(lstParentData.get(parentId-1).get("NoSelection"))+1;
                            lstParentData.get(parentId-1).put("NoSelection", iNoSelection+"");
                            chkItem.setChecked(true);
                            datacollection.get(itemid).put("mChecked", "1");
                        }
                    }

                }
            }
        }
    }

    // For Others Selection
    private void OtherPopUp(final RelativeLayout vClick, final int parentId, final int itemid) {

        // Asks for free text for an "Others" option and settles the data from the answer.
        // Non-blank text checks the option, stores the trimmed text, applies the termination flag
        // and raises the count. Blank text or Cancel unchecks it and recomputes the count from the
        // data. vClick must be the option's visible row, since the dialog reads and writes its
        // child views.
        AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
        alert.setMessage("Pls specify____");
        alert.setTitle(ClsDeclaration.displayPrjName);
        // The back key cannot dismiss the dialog, so one of the two buttons always runs and leaves
        // mChecked and NoSelection settled.
        alert.setCancelable(false);

        TextView tvVal = ((TextView) vClick.findViewById(R.id.tvchkOthers));
        final EditText editOther = new EditText(mContext);
        // Pre-filling with the label's current text lets an existing answer be edited rather than
        // retyped.
        editOther.setText(tvVal.getText().toString());
        alert.setView(editOther);
        alert.setPositiveButton(R.string.strOk,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int whichButton) {
                        ((TextView) vClick.findViewById(R.id.tvchkOthers))
                                .setText(editOther.getText().toString());

                        CheckBox chkItem = ((CheckBox) vClick.findViewById(R.id.chkselect));

                        TextView txtStandard = (TextView) vClick
                                .findViewById(R.id.tvChkStandard);
                        TextView txtRegional = (TextView) vClick
                                .findViewById(R.id.tvChkRegional);

                        // Only non-blank text selects the option. The label shows exactly what was
                        // typed, while the map stores the trimmed text.
                        if (editOther.getText().toString().trim().length() > 0) {
                            chkItem.setChecked(true);
                            preViewId = itemid;
                            datacollection.get(itemid).put("mChecked", "1");

                            // For Termination
                            if (checkTerminateCondition(lstParentData.get(parentId - 1).get("logic"), chkItem.getTag().toString(), chkItem)) {
                                datacollection.get(itemid).put("TerminateFlag", "on");
                                txtStandard.setTextColor(mContext.getResources().getColor(R.color.terminateColor));
                                txtRegional.setTextColor(mContext.getResources().getColor(R.color.terminateColor));
                            } else {
                                datacollection.get(itemid).put("TerminateFlag", "off");
                            }
                            datacollection.get(itemid).put("Others", editOther.getText().toString().trim());

                            // The count is raised by one even if this option was already counted
                            // before the popup opened.
                            int iNoSelection = Integer.parseInt(lstParentData.get(parentId - 1).get("NoSelection")) + 1;
                            lstParentData.get(parentId - 1).put("NoSelection", iNoSelection + "");
                        } else {
                            datacollection.get(itemid).put("Others", "");
                            chkItem.setChecked(false);
                            datacollection.get(itemid).put("mChecked", "0");
                            // The count is rebuilt from every option's mChecked rather than
                            // decremented, so it matches the data whether or not this option had
                            // been counted.
                            int iCount = 0;
                            for (int k = 0; k < datacollection.size(); k++) {
                                if (datacollection.get(k).get("mChecked").equals("1")) {
                                    iCount++;
                                }
                            }
                            lstParentData.get(parentId - 1).put("NoSelection", iCount + "");
                            datacollection.get(itemid).put("TerminateFlag", "off");
                        }
                    }
                });
        // Cancel always clears the option, including any earlier answer, and rebuilds the count
        // the same way.
        alert.setNegativeButton(R.string.strCancel,
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {
                        CheckBox chkItem = ((CheckBox) vClick
                                .findViewById(R.id.chkselect));
                        chkItem.setChecked(false);
                        datacollection.get(itemid).put("mChecked", "0");
                        datacollection.get(itemid).put("Others", "");
                        datacollection.get(itemid).put("TerminateFlag", "off");

                        int iCount = 0;
                        for (int k = 0; k < datacollection.size(); k++) {
                            if (datacollection.get(k).get("mChecked").equals("1")) {
                                iCount++;
                            }
                        }

                        lstParentData.get(parentId - 1).put("NoSelection", iCount + "");


                    }
                });
        alert.show();

    }

    /**
     * Returns true only when the box is checked, the rule is not "0", and the option code matches
     * an entry of the rule. Entries are taken from between the first "(" and the first ")" and
     * separated by commas. An entry "a:b" is an inclusive range and anything else is a single
     * value; for example, rule "(2:5,9)" matches codes 2 to 5 and 9, but not 7.
     */
    private boolean checkTerminateCondition(String strRule, String strOption, CheckBox chkBox) {

        boolean terminateFlag = false;

        if (chkBox.isChecked() && !strRule.equals("0")) {

            strRule = strRule.trim();
            // The rule must contain "(" before ")"; otherwise substring throws. Entries must be
            // plain integers without spaces, or parseInt throws.
            String strValue = strRule.substring(strRule.indexOf("(") + 1, strRule.indexOf(")"));

            String strArrValue[] = strValue.split(",");

            // 2:3,5,21,33,4
            // 1,7,100,55,3

            int iOptionValue = Integer.parseInt(strOption);

            for (int i = 0; i < strArrValue.length; i++) {

                boolean matched;
                // For the entry "2:5", the text before the colon is the minimum 2 and the text
                // after it is the maximum 5.
                if (strArrValue[i].contains(":")) {
                    int iMinVal = Integer.parseInt(strArrValue[i].substring(0, strArrValue[i].indexOf(":")));
                    int iMaxVal = Integer.parseInt(strArrValue[i].substring(strArrValue[i].indexOf(":") + 1));

                    // Both ends are inclusive, so code 5 matches "2:5".
                    matched = (iOptionValue >= iMinVal) & (iOptionValue <= iMaxVal);

                } else {
                    matched = (iOptionValue == Integer.parseInt(strArrValue[i]));

                }
                // The loop does not stop at a match; any matching entry makes the result true.
                if (matched) {
                    terminateFlag = true;

                }
            }

        }
        return terminateFlag;

    }
    // For Selection Based on Reflect checking
    private boolean onReflectClick(final int parentId, final String clickcode, ViewParent lstParent, final int itemid) {

        // Visible rows are reached by subtracting first from a position; rows off screen are built
        // through the adapter below.
        final GridView gView = (GridView) lstParent;
        final int first = gView.getFirstVisiblePosition();

        // RReflect lists exclusive options: "0" disables the rule, and any other value is
        // "something,code:code:...", where the codes after the first comma are the options that
        // must stand alone.
        String decisionValue=lstParentData.get(parentId-1).get("RReflect");
        boolean bmCode=false;

        if(!decisionValue.equals("0")) {
            decisionValue=decisionValue.trim();
            // For example, "1,7:8" gives the exclusive codes 7 and 8.
            String strValue = decisionValue.substring(decisionValue.indexOf(",") + 1);
            String strOptions[]=strValue.split(":");


            for (int k = 0; k < strOptions.length; k++) {
                // Codes are compared as strings, so "07" does not match "7".
                if (strOptions[k].equals(clickcode)) { // Refect Code Found
                    bmCode = true;
                    // If anything is already selected, choosing an exclusive option needs
                    // confirmation, and ReflectPopup clears the rest. Otherwise it is checked here
                    // directly as the only selection.
                    if(Integer.parseInt(lstParentData.get(parentId-1).get("NoSelection"))>0) {
                        ReflectPopup(gView, first, parentId, clickcode);
                    }
                    else{
                        // The clicked row is on screen, so its child index is position minus
                        // first.
                        RelativeLayout mRelView = (RelativeLayout) gView
                                .getChildAt((itemid - first));
                        TextView txtStandard = (TextView) mRelView.findViewById(R.id.tvChkStandard);
                        TextView txtRegional = (TextView) mRelView.findViewById(R.id.tvChkRegional);
                        CheckBox chkItem = ((CheckBox) mRelView.findViewById(R.id.chkselect));
                        chkItem.setChecked(true);
                        datacollection.get(itemid).put("mChecked", "1");
                        lstParentData.get(parentId - 1).put("NoSelection", "1");

                        // Check Termination
                        if (checkTerminateCondition(lstParentData.get(parentId - 1).get("logic"), chkItem.getTag().toString(), chkItem)) {

                            txtStandard.setTextColor(mContext.getResources().getColor(R.color.terminateColor));
                            txtRegional.setTextColor(mContext.getResources().getColor(R.color.terminateColor));
                            datacollection.get(itemid).put("TerminateFlag","on");

                        } else {
                            // Change Style
                            txtStandard.setTextColor(mContext.getResources().getColor(R.color.CheckboxtextColor));
                            txtRegional.setTextColor(mContext.getResources().getColor(R.color.CheckboxtextColor));
                            datacollection.get(itemid).put("TerminateFlag","off");
                        }
                        // Change Style
                        txtStandard.setTypeface(null,Typeface.BOLD);
                        txtRegional.setTypeface(null,Typeface.BOLD);


                    }
                    // Only the first matching code is handled.
                    break;
                }

            }
            // An ordinary option was clicked, so every exclusive option is unchecked and removed
            // from the count before the caller checks the clicked one.
            if (!bmCode) { // Other selection

                int end = gView.getLastVisiblePosition();
                int iNoSelection = Integer.parseInt(lstParentData.get(parentId-1).get("NoSelection"));

                // Off-screen rows are built by getView with no recycled view. Changes to those
                // views are never shown, but the map updates persist and getView redraws them
                // later. That getView call also sets preViewId for any option whose mChecked is
                // "1".
                for (int i = 0; i < gView.getAdapter().getCount(); i++) {

                    RelativeLayout mLayout;
                    if (i >= first & i <= end) {
                        mLayout = (RelativeLayout) gView
                                .getChildAt((i - first));

                    } else {
                        mLayout = (RelativeLayout) gView.getAdapter().getView(i,
                                null, gView);

                    }
                    TextView tvChkStandard = (TextView) mLayout
                            .findViewById(R.id.tvChkStandard);
                    TextView tvChkRegional = (TextView) mLayout
                            .findViewById(R.id.tvChkRegional);

                    CheckBox chkItem = (CheckBox) mLayout
                            .findViewById(R.id.chkselect);


                    String chkOptionCode = chkItem.getTag().toString();

                    // A row is cleared only if its code is one of the exclusive codes.
                    int bPos = Arrays.asList(strOptions).indexOf(chkOptionCode);
                    if (bPos > -1) {  // CheckBox Matched
                        tvChkStandard
                                .setTextColor(mContext
                                        .getResources()
                                        .getColor(R.color.defaultColor));
                        tvChkRegional
                                .setTextColor(mContext
                                        .getResources()
                                        .getColor(R.color.defaultColor));
                        // For Style
                        tvChkStandard.setTypeface(null,Typeface.NORMAL);
                        tvChkRegional.setTypeface(null,Typeface.NORMAL);

                        chkItem.setChecked(false);
                        // The count drops only for exclusive options that were actually checked,
                        // so clearing an unchecked one leaves it unchanged.
                        if (datacollection.get(i).get("mChecked")
                                .equals("1")){
                            iNoSelection--;
                            lstParentData.get(parentId - 1).put("NoSelection", iNoSelection + "");
                        }
                        datacollection.get(i).put("mChecked", "0");
                        datacollection.get(i).put("TerminateFlag", "off");

                    }

                }
            }
        }

        // True tells onItemClicked that the exclusive option was handled here, so the caller must
        // not count or check it again.
        return bmCode;
    }
    /**
     * Asks whether to clear all other selections for an exclusive option. On Yes, it unchecks
     * every other option, clears their flags and free text, and makes the clicked option the only
     * checked one with a count of 1. No dismisses the dialog without changing the data.
     */
    private void ReflectPopup(final GridView gView, final int first, final int parentId, final String clickcode) {

        AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
        alert.setTitle(ClsDeclaration.displayPrjName);
        if(!ClsDeclaration.isMulti_lang_alert){
        alert.setMessage("This will clear all your selection. Do you want to continue?");
        }
        else{
            // With multi-language alerts enabled, the message comes from FormActivity.getalertMsg
            // with code 5.
            alert.setMessage(FormActivity.getalertMsg(5, ""));
        }
        alert.setPositiveButton(R.string.strYes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Records whether the clicked option has been reached yet, so clearing later
                // options does not reset the count it set.
                boolean mFlag = false;
                int end = gView.getLastVisiblePosition();
                for (int i = 0; i < gView.getAdapter().getCount(); i++) {

                    RelativeLayout mLayout;
                    // Same visible or off-screen split as in onReflectClick, with off-screen rows
                    // built through getView only to reach their data.
                    if (i >= first & i <= end) {
                        mLayout = (RelativeLayout) gView
                                .getChildAt((i - first));

                    } else {
                        mLayout = (RelativeLayout) gView.getAdapter().getView(i,
                                null, gView);

                    }
                    CheckBox chkItem = (CheckBox) mLayout
                            .findViewById(R.id.chkselect);
                    TextView tvChkStandard = (TextView) mLayout
                            .findViewById(R.id.tvChkStandard);
                    TextView tvChkRegional = (TextView) mLayout
                            .findViewById(R.id.tvChkRegional);
                    TextView tvOthers=(TextView)mLayout.findViewById(R.id.tvchkOthers);

                    // Every option whose code differs from the clicked code is cleared, including
                    // its "Others" text.
                    if (!chkItem.getTag().toString().equals(clickcode)) {

                        chkItem.setChecked(false);
                        tvChkStandard
                                .setTextColor(mContext
                                        .getResources()
                                        .getColor(R.color.defaultColor));
                        tvChkRegional
                                .setTextColor(mContext
                                        .getResources()
                                        .getColor(R.color.defaultColor));

                        // For Style
                        tvChkStandard.setTypeface(null,Typeface.NORMAL);
                        tvChkRegional.setTypeface(null,Typeface.NORMAL);

                        datacollection.get(i).put("mChecked", "0");
                        datacollection.get(i).put("TerminateFlag","off");
                        // For example, with five options and the clicked one at position 2,
                        // positions 0 and 1 set the count to 0, position 2 sets it to 1, and
                        // positions 3 and 4 leave it at 1.
                        if(!mFlag) {
                            lstParentData.get(parentId - 1).put("NoSelection", "0");
                        }

                        tvOthers.setText("");
                        datacollection.get(i).put("Others", "");

                    }
                    else {

                        // The clicked option is checked and the count set to 1, then it is
                        // coloured and flagged like any checked option.
                        chkItem.setChecked(true);
                        datacollection.get(i).put("mChecked", "1");
                        lstParentData.get(parentId-1).put("NoSelection","1");

                        // Check Termination
                        if (checkTerminateCondition(lstParentData.get(parentId - 1).get("logic"), chkItem.getTag().toString(), chkItem)) {

                            tvChkStandard.setTextColor(mContext.getResources().getColor(R.color.terminateColor));
                            tvChkRegional.setTextColor(mContext.getResources().getColor(R.color.terminateColor));

                            datacollection.get(i).put("TerminateFlag","on");

                        } else {
                            // Change Style
                            tvChkStandard.setTextColor(mContext.getResources().getColor(R.color.CheckboxtextColor));
                            tvChkRegional.setTextColor(mContext.getResources().getColor(R.color.CheckboxtextColor));
                            datacollection.get(i).put("TerminateFlag","off");
                        }
                        // Change Style
                        tvChkStandard.setTypeface(null,Typeface.BOLD);
                        tvChkRegional.setTypeface(null,Typeface.BOLD);

                        mFlag=true;

                    }



                }

            }
        });
        // A null listener just closes the dialog, leaving the data and count untouched.
        alert.setNegativeButton(R.string.strNo, null);
        alert.show();

    }

    /**
     * Caches a row's four child views in the row's tag so that recycled rows can be rebound
     * without searching the layout again.
     */
    static class ViewHolderCB {
        TextView txtStandard;
        TextView txtRegional;
        CheckBox chkBox;
        TextView tvOthers;
    }

}
