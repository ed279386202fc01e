/*
 * Binds a list of option maps to radio-button rows in a GridView, one grid per question, and keeps
 * that question's state in a second list of maps. The grid's tag is a one-based Integer that picks
 * the question's map in lstParentData, and every method here indexes it with the tag minus one.
 * getView draws each option from its text, font and "mChecked" entries, and a tap on a row or on
 * its radio button runs onItemClicked, which makes that option the only checked one. Each
 * selection writes "NoSelection" and "TerminateFlag" into the question map, the flag coming from
 * matching the option's "code" against the question's "logic". Options whose "QreReflect" is "2"
 * open a text popup whose answer can undo the selection.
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
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

public class BinderDataRB extends BaseAdapter {
    /**
     * Option rows, one map per grid cell; getView, the click handlers and the popup read and
     * rewrite their "mChecked" and "Others" entries in place.
     */
    List<HashMap<String, String>> datacollection;
    /**
     * Question maps, one per grid; entries are written here, so any holder of the same list sees
     * the selection and termination state.
     */
    List<HashMap<String, String>> lstParentData;
    private Context mContext;
    /**
     * Set by onItemClicked and by the popup buttons; onItemClicked applies a selection only while
     * it is true.
     */
    boolean blnCheck = false;

    public BinderDataRB(Context c, List<HashMap<String, String>> datacollection,
                        List<HashMap<String, String>> lstParentData) {
        this.mContext = c;
        this.datacollection = datacollection;
        this.lstParentData = lstParentData;
    }

    /**
     * The grid size is the option count; onItemClicked relies on gridview.getCount() matching it
     * to clear every option.
     */
    public int getCount() {
        return datacollection.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself as an Integer, not the option map, so code needing the data
        // must read datacollection.
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View row, final ViewGroup lstParent) {
        ViewHolder holder = null;
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The parent's tag is the one-based question number; a missing tag or a non-numeric
        // "langDisplay" throws here. Value 2 shows both languages, any other value shows one.
        int ntextLang = Integer.parseInt(lstParentData.get((Integer) lstParent.getTag() - 1).get("langDisplay"));

        // A new row is inflated and its four views are looked up once and kept in a ViewHolder on
        // the row's tag; a recycled row reuses them.
        if (row == null) {
            row = inflater.inflate(R.layout.radio_list_row, null);

            holder = new BinderDataRB.ViewHolder();
            holder.txtStandard = (TextView) row
                    .findViewById(R.id.tvimgStandard);
            holder.txtRegional = (TextView) row
                    .findViewById(R.id.tvRegional);
            holder.rdBtn = (RadioButton) row.findViewById(R.id.rdCheck);
            holder.tvRdOthers = (TextView) row.findViewById(R.id.tvRdOthers);
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }

        // A recycled row may still be bold or coloured from an earlier checked option, so the
        // plain look is restored before the checked state is applied below.
        holder.txtStandard.setTextColor(mContext.getResources().getColor(
                R.color.defaultColor));
        holder.txtStandard.setTypeface(null, Typeface.NORMAL);

        if (ntextLang == 2) {
            holder.txtRegional.setTextColor(mContext.getResources().getColor(
                    R.color.defaultColor));
            holder.txtRegional.setTypeface(null, Typeface.NORMAL);
        }

        // With one language only the standard TextView is used, and the regional one is taken out
        // of the layout.
        if (ntextLang != 2) {
            holder.txtRegional.setVisibility(View.GONE);
        }

        if (ntextLang == 2) {// English n Local
            holder.txtStandard.setText(datacollection.get(position).get("opt"));
            holder.txtRegional.setText(datacollection.get(position)
                    .get("optLang"));

            // Fonts are loaded per option from assets under "Fonts/" with an upper-case ".TTF"
            // suffix, so an "stdFnt" of "Arial" loads "Fonts/Arial.TTF"; the sizes are parsed as
            // integers and throw on non-numeric text.
            if (ClsDeclaration.ApplyFont) {
                holder.txtStandard.setTypeface(Typeface.createFromAsset(mContext.getAssets(),
                        "Fonts/" + datacollection.get(position).get("stdFnt") + ".TTF"));
                holder.txtRegional.setTypeface(Typeface.createFromAsset(mContext.getAssets(),
                        "Fonts/" + datacollection.get(position).get("RegFnt") + ".TTF"));

                holder.txtStandard.setTextSize(Integer.parseInt(datacollection.get(position).get("stdFntSize")));
                holder.txtRegional.setTextSize(Integer.parseInt(datacollection.get(position).get("RegFntSize")));
            }

        } else {
            // Single-language mode: a "Translate" of "1" puts the regional text and font into the
            // standard TextView, and any other value shows the standard text.
            if (lstParentData.get((Integer) lstParent.getTag() - 1).get("Translate").equals("1")) {// Local
                // mode
                holder.txtStandard
                        .setText(datacollection.get(position).get("optLang"));
                if (ClsDeclaration.ApplyFont) {
                    holder.txtStandard.setTypeface(Typeface.createFromAsset(mContext.getAssets(),
                            "Fonts/" + datacollection.get(position).get("RegFnt") + ".TTF"));
                    holder.txtStandard.setTextSize(Integer.parseInt(datacollection.get(position).get("RegFntSize")));
                }

            } else {// English
                holder.txtStandard.setText(datacollection.get(position).get("opt"));
                if (ClsDeclaration.ApplyFont) {
                    holder.txtStandard.setTypeface(Typeface.createFromAsset(mContext.getAssets(),
                            "Fonts/" + datacollection.get(position).get("stdFnt") + ".TTF"));
                    holder.txtStandard.setTextSize(Integer.parseInt(datacollection.get(position).get("stdFntSize")));
                }
            }
        }

        // A "QreReflect" of "2" marks an option that carries a typed answer; its "Others" text is
        // shown, while other options hide the field with INVISIBLE so it still takes up space.
        if (datacollection.get(position).get("QreReflect").equals("2")) {
            holder.tvRdOthers.setVisibility(View.VISIBLE);
            holder.tvRdOthers.setText(datacollection.get(position).get("Others"));
        } else {
            holder.tvRdOthers.setVisibility(View.INVISIBLE);
        }

        // The option code rides on the radio button's tag; the click handlers and onItemClicked
        // match on it.
        holder.rdBtn.setTag(datacollection.get(position).get("code"));
        // A stored selection is re-applied each time its row is drawn, so the question's
        // "NoSelection" and "TerminateFlag" are rewritten from data whenever the checked row comes
        // into view.
        if (datacollection.get(position).get("mChecked").equals("1")) {

            final int parentId = (Integer) lstParent.getTag();

            holder.rdBtn.setChecked(true);

            lstParentData.get(parentId - 1).put("NoSelection", "1");

            // A checked option takes the terminate colour when its code falls in the question's
            // logic and the radio text colour otherwise; both texts then go bold.
            if (checkTerminateCondition(lstParentData.get(parentId - 1)
                    .get("logic"), holder.rdBtn.getTag().toString())) {
                lstParentData.get(parentId - 1).put("TerminateFlag", "on");
                holder.txtStandard.setTextColor(mContext.getResources()
                        .getColor(R.color.terminateColor));
                holder.txtRegional.setTextColor(mContext.getResources()
                        .getColor(R.color.terminateColor));
            } else {
                lstParentData.get(parentId - 1).put("TerminateFlag", "off");
                holder.txtStandard.setTextColor(mContext.getResources()
                        .getColor(R.color.RadioButtontextColor));
                holder.txtRegional.setTextColor(mContext.getResources()
                        .getColor(R.color.RadioButtontextColor));
            }
            holder.txtStandard.setTypeface(null, Typeface.BOLD);
            holder.txtRegional.setTypeface(null, Typeface.BOLD);
        } else {
            // Unchecked rows keep the plain look set above.
            holder.rdBtn.setChecked(false);
        }

        // A final copy lets the listeners below reach this row's views.
        final BinderDataRB.ViewHolder finalHolder = holder;
        // A tap anywhere on the row selects this option, recolours it from the termination check
        // and records "TerminateFlag".
        row.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                int parenID = (Integer) lstParent.getTag();
                // v is the row itself, so its radio button is found by id; that button's tag holds
                // the option code.
                RadioButton rdBtn = (RadioButton) v.findViewById(R.id.rdCheck);

                // Runs first so that every other option is cleared and this one stored as checked
                // before the flag is written.
                onItemClicked(rdBtn, lstParent, position);

                if (checkTerminateCondition(lstParentData.get(
                        parenID - 1).get("logic"), rdBtn.getTag().toString())) {
                    finalHolder.txtStandard.setTextColor(mContext.getResources()
                            .getColor(R.color.terminateColor));
                    finalHolder.txtRegional.setTextColor(mContext.getResources()
                            .getColor(R.color.terminateColor));

                    lstParentData.get(parenID - 1).put(
                            "TerminateFlag", "on");
                } else {
                    finalHolder.txtStandard.setTextColor(mContext.getResources()
                            .getColor(R.color.RadioButtontextColor));
                    finalHolder.txtRegional.setTextColor(mContext.getResources()
                            .getColor(R.color.RadioButtontextColor));

                    lstParentData.get(parenID - 1).put(
                            "TerminateFlag", "off");
                }
                finalHolder.txtStandard.setTypeface(null, Typeface.BOLD);
                finalHolder.txtRegional.setTypeface(null, Typeface.BOLD);
            }

        });

        // Handles taps on the radio button itself. Unlike the row listener, a code outside the
        // logic here returns the texts to the default colour and normal weight.
        holder.rdBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                RadioButton rb = (RadioButton) v;

                onItemClicked(rb, lstParent, position);

                int parenID = (Integer) lstParent.getTag();

                if (checkTerminateCondition(lstParentData.get(
                        parenID - 1).get("logic"), rb.getTag().toString())) {
                    finalHolder.txtStandard.setTextColor(mContext.getResources()
                            .getColor(R.color.terminateColor));
                    finalHolder.txtRegional.setTextColor(mContext.getResources()
                            .getColor(R.color.terminateColor));
                    lstParentData.get(parenID - 1).put(
                            "TerminateFlag", "on");
                } else {
                    lstParentData.get(parenID - 1).put(
                            "TerminateFlag", "off");
                    finalHolder.txtStandard.setTextColor(mContext.getResources()
                            .getColor(R.color.defaultColor));
                    finalHolder.txtRegional.setTextColor(mContext.getResources()
                            .getColor(R.color.defaultColor));
                    finalHolder.txtStandard.setTypeface(null, Typeface.NORMAL);
                    finalHolder.txtRegional.setTypeface(null, Typeface.NORMAL);
                }
            }
        });
        return (row);
    }

    /**
     * Makes the option at position the only checked one, in the data and in the visible rows. The
     * grid holds views only for visible rows, so the child index is position minus the first
     * visible position: with position 7 and first 5 the row is child 2.
     */
    private void onItemClicked(RadioButton v, ViewParent lstParent, int position) {
        GridView gridview = (GridView) lstParent;
        final int first = gridview.getFirstVisiblePosition();
        // The tag is parsed through toString, so it accepts the same Integer that getView casts.
        final int parentID = Integer.parseInt(gridview.getTag().toString());
        blnCheck = false;

        // For a typed-answer option the popup is shown first; AlertDialog.show does not wait for
        // the user, so the selection below is applied at once and the popup's buttons adjust it
        // later.
        if (datacollection.get(position).get("QreReflect").equals("2")) {
            final RelativeLayout row = (RelativeLayout) gridview.getChildAt(position - first);
            OtherPopUp(row, parentID);
            blnCheck = true; // selected now, as any option: the popup takes it back when no text is given
        } else {
            blnCheck = true;
        }

        if (blnCheck) {
            v.setChecked(blnCheck);

            // Every option, including its "Others" text, is cleared before the chosen one is set,
            // so at most one option holds "1".
            for (int i = 0; i < gridview.getCount(); i++) {
                datacollection.get(i).put("mChecked", "0");
                datacollection.get(i).put("Others", "");
            }

            datacollection.get(position).put("mChecked", "1");

            lstParentData.get(parentID - 1).put("NoSelection",
                    "1");

            // Only visible rows exist as children; off-screen rows are redrawn from the cleared
            // data by getView. Each visible row whose code differs from the chosen one is
            // unchecked, its typed text is blanked and its look is reset.
            for (int i = 0; i < gridview.getChildCount(); i++) {

                RelativeLayout row = (RelativeLayout) gridview.getChildAt(i);

                RadioButton rdBtn = (RadioButton) row.findViewById(R.id.rdCheck);

                TextView text = (TextView) row
                        .findViewById(R.id.tvRdOthers);

                // Rows are matched by option code, so a row sharing the chosen code keeps its
                // checked state.
                if (!rdBtn.getTag().toString()
                        .equals(v.getTag().toString())) {
                    text.setText("");
                    rdBtn.setChecked(false);

                    TextView txtStandard = (TextView) row
                            .findViewById(R.id.tvimgStandard);
                    TextView txtRegional = (TextView) row
                            .findViewById(R.id.tvRegional);

                    txtStandard.setTextColor(mContext.getResources()
                            .getColor(R.color.defaultColor));
                    txtRegional.setTextColor(mContext.getResources()
                            .getColor(R.color.defaultColor));

                    txtStandard.setTypeface(null, Typeface.NORMAL);
                    txtRegional.setTypeface(null, Typeface.NORMAL);
                }
            }
        }
    }

    /*
     * Checks the terminatecondition, returns true if termination match else
     * returns false
     */
    private boolean checkTerminateCondition(String strLogic,
                                            String strTerminator) {
        boolean bln_return = false;

        // A logic of "0" means no terminating codes. Otherwise only the text between the first "("
        // and the first ")" is read, as comma-separated single codes or inclusive "low:high"
        // ranges. For logic "(1,4:6)" and code "5", "1" fails and "4:6" holds since 5>=4 and 5<=6,
        // so the result is true. Items that are not plain integers, including ones with a space
        // after a comma, throw NumberFormatException to the caller.
        if (!strLogic.equals("0")) {
            strLogic = strLogic.trim();

            strLogic = strLogic.substring(strLogic.indexOf("(") + 1,
                    strLogic.indexOf(")"));

            String[] arrlogic = strLogic.split(",");

            // The loop does not stop at a match; the result is true if any item matches.
            for (int i = 0; i < arrlogic.length; i++) {
                boolean blnMatch;
                if (arrlogic[i].contains(":")) {
                    blnMatch = (Integer.parseInt(strTerminator) >= Integer
                            .parseInt(arrlogic[i].substring(0,
                                    arrlogic[i].indexOf(":"))))
                            & (Integer.parseInt(strTerminator) <= Integer
                            .parseInt(arrlogic[i].substring(
                                    arrlogic[i].indexOf(":") + 1,
                                    arrlogic[i].length())));
                } else {
                    blnMatch = Integer.parseInt(strTerminator) == Integer
                            .parseInt(arrlogic[i]);
                }
                if (blnMatch) {
                    bln_return = true;
                }
            }
        }
        return bln_return;
    }

    /* This method used to set the others values for particular radio button */
    private void OtherPopUp(final RelativeLayout row, final int parentID) {

        // The dialog's EditText starts with the row's current typed text. Both button handlers
        // reach the grid through row.getParent(), so the row must still be attached when a button
        // is pressed.
        AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
        alert.setMessage("Pls specify____");
        alert.setTitle(ClsDeclaration.displayPrjName);

        TextView tvOthers = (TextView) row
                .findViewById(R.id.tvRdOthers);

        final EditText editOther = new EditText(mContext);
        editOther.setText(tvOthers.getText().toString());
        alert.setView(editOther);

        alert.setPositiveButton(R.string.strOk,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        blnCheck = true;

                        TextView tv = (TextView) row
                                .findViewById(R.id.tvRdOthers);

                        // OK copies the entry only into the row's visible text; the option's
                        // "Others" entry in datacollection is not written here.
                        tv.setText(editOther.getText().toString());
                        RadioButton rdBtn = (RadioButton) row
                                .findViewById(R.id.rdCheck);

                        TextView txtStandard = (TextView) row
                                .findViewById(R.id.tvimgStandard);
                        TextView txtRegional = (TextView) row
                                .findViewById(R.id.tvRegional);

                        // A blank or spaces-only entry counts as no answer: the option is
                        // unchecked, its "mChecked" is cleared through the row's grid position,
                        // and the question gets "NoSelection" 0 with "TerminateFlag" off. A
                        // non-blank entry keeps the option checked and recomputes the flag.
                        if (editOther.getText().toString().trim()
                                .length() > 0) {
                            rdBtn.setChecked(true);

                            // On a match the texts take the terminate colour; otherwise only the
                            // flag is switched off and the colours already set are left unchanged.
                            if (checkTerminateCondition(
                                    lstParentData.get(
                                            parentID - 1).get("logic"),
                                    rdBtn.getTag().toString())) {
                                lstParentData.get(
                                        parentID - 1).put("TerminateFlag",
                                        "on");

                                txtStandard.setTextColor(mContext
                                        .getResources().getColor(
                                                R.color.terminateColor));
                                txtRegional.setTextColor(mContext
                                        .getResources().getColor(
                                                R.color.terminateColor));

                            } else {
                                lstParentData.get(
                                        parentID - 1).put(
                                        "TerminateFlag", "off");
                            }
                            lstParentData.get(parentID - 1).put(
                                    "NoSelection", "1");

                        } else {
                            rdBtn.setChecked(false);
                            datacollection.get(((GridView) row.getParent()).getPositionForView(row)).put("mChecked", "0");
                            lstParentData.get(parentID - 1).put(
                                    "NoSelection", "0");
                            lstParentData.get(parentID - 1).put(
                                    "TerminateFlag", "off");
                        }
                    }

                });

        alert.setNegativeButton(R.string.strCancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Canceled.
                        if (editOther.getText().toString().trim()
                                .length() > 0) {
                            blnCheck = true;
                        } else {
                            blnCheck = false;
                        }

                        RadioButton rdBtn = (RadioButton) row
                                .findViewById(R.id.rdCheck);

                        TextView txtStandard = (TextView) row
                                .findViewById(R.id.tvimgStandard);
                        TextView txtRegional = (TextView) row
                                .findViewById(R.id.tvRegional);

                        if (editOther.getText().toString().trim()
                                .length() > 0) {
                            if (checkTerminateCondition(
                                    lstParentData.get(
                                            parentID - 1).get("logic"),
                                    rdBtn.getTag().toString())) {
                                lstParentData.get(
                                        parentID - 1).put("TerminateFlag",
                                        "on");

                                txtStandard.setTextColor(mContext
                                        .getResources().getColor(
                                                R.color.terminateColor));
                                txtRegional.setTextColor(mContext
                                        .getResources().getColor(
                                                R.color.terminateColor));

                            } else {
                                lstParentData.get(
                                        parentID - 1).put(
                                        "TerminateFlag", "off");
                            }
                            lstParentData.get(parentID - 1).put(
                                    "NoSelection", "1");

                        } else {
                            rdBtn.setChecked(false);
                            datacollection.get(((GridView) row.getParent()).getPositionForView(row)).put("mChecked", "0");
                            lstParentData.get(parentID - 1).put(
                                    "NoSelection", "0");
                            lstParentData.get(parentID - 1).put(
                                    "TerminateFlag", "off");
                        }
                    }
                });
        alert.show();
    }

    /**
     * Holds the four views of one row so a recycled row skips the findViewById lookups.
     */
    static class ViewHolder {
        TextView txtStandard;
        TextView txtRegional;
        RadioButton rdBtn;
        TextView tvRdOthers;
    }
}
