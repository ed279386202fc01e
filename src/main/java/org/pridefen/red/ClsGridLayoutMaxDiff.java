/*
 * Checks and reads a grid that uses the same "row:column" cell tags and "tick" ImageViews as the
 * plain grid class, but its row and column counters advance only past labels that exist.
 * CheckForDgSelection colors each statement row or scale column by whether it reached the required
 * tick count, and returns true if any fell short. getDataGridValue reads only column by column and
 * encodes ticks per option, with no reordering against the questionnaire table.
 */
package org.pridefen.red;

import android.content.Context;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

//This Class For MAXDIFF Data Grid Layout 
public class ClsGridLayoutMaxDiff
{
    /**
     * Only the first character of orientation is used; 'h' checks rows and 'v' checks scale
     * columns. Any other character returns false, and an empty string throws.
     */
    public boolean CheckForDgSelection(Context context, GridLayout layout, String orientation, int seletQty, int startSH, int endSH,int startSc, int endSC, GridLayout scaleLayout)
    {
        boolean err = false;
        switch (orientation.charAt(0))
        {
            case 'h':
                // row counter advances only for statements that exist
                for (int i = startSH, a = startSH - 1, stmt = 0; i <= endSH; i++, stmt++)
                {

                    // Labels are numbered by stmt, which moves on every pass, while cell rows
                    // start at startSH - 1 and move only past labelled rows. With startSH 1 and
                    // "stmt1" missing, "stmt2" reads row 1.
                    TextView txtView = (TextView)layout.findViewWithTag("stmt"+stmt);
                    int chkSelect = 0;
                    boolean flag = false;

                    if (txtView != null)
                    {
                        for (int j = startSc; j <= endSC; j++)
                        {
                            LinearLayout ll = (LinearLayout) layout.findViewWithTag(a + ":" + j);

                            int drw = ((ImageView) ll.findViewWithTag("tick")).getDrawable() != null ? 1 : 0;
                            if (drw != 0)
                            { ++chkSelect; }
                            // Once seletQty ticks are found, the rest of the row is not scanned.
                            if (chkSelect >= seletQty)
                            { flag = true; break; }
                        }
                        if (!flag)
                        { err=true; txtView.setTextColor(context.getResources().getColor(R.color.missing)); }
                        else
                        { txtView.setTextColor(context.getResources().getColor(R.color.black)); }
                        a++;
                    }
                }
                break;
            case 'v':
                // Any exception in the vertical scan is printed and ends it; err keeps its value
                // so far.
                try
                {
                    // i advances only for scale labels that exist, so columns are numbered by
                    // labelled scales. With startSc 1 and "sc2" missing, "sc3" reads column 2.
                    for (int i = 0, startIndex = startSc; startIndex <= endSC; startIndex++)
                    {
                        TextView txtScale = (TextView)scaleLayout.findViewWithTag("sc" + startIndex);
                        int chkSelect = 0;

                        boolean flag = false;
                        if (txtScale != null)
                        {
                            i++;
                            for (int j = startSH - 1; j <= endSH; j++)	// statement rows start at startSH - 1, as in 'h'
                            {
                                LinearLayout ll = (LinearLayout) layout.findViewWithTag(j + ":" + i);
                                if (ll == null)
                                {continue;}
                                else
                                {
                                    int drw = ((ImageView) ll.findViewWithTag("tick")).getDrawable() != null ? 1 : 0;
                                    if (drw != 0)
                                    { ++chkSelect; }
                                    if (chkSelect >= seletQty)
                                    { flag = true; break; }
                                }
                            }
                            // A short column is marked missing; a passing one turns cBlue.
                            if (!flag)
                            { err=true; txtScale.setTextColor(context.getResources().getColor(R.color.missing)); }
                            else txtScale.setTextColor(context.getResources().getColor(R.color.cBlue));
                        }

                    }
                }
                catch (Exception ex)
                { ex.printStackTrace(); }

                break;
        }

        return err;
    }



// For Get DataGrid Value Option Wise

    public String[] getDataGridValue(GridLayout layout, String option, String grid, int startSH, int endSH, int startSC, int endSC, GridLayout scLayout)
    {
        // Only grid "3" is handled, and any other value returns null. Unlike the plain grid class,
        // startSH is passed through unchanged.
        String[] arrDGvalue = null;
        if (grid.equals("3")) //By Scales
        { arrDGvalue = getDgValueByScales(layout, option, startSH, endSH, startSC, endSC, scLayout); }
        return arrDGvalue;
    }



    //===========================================By SCALES =========================================
    private String[] getDgValueByScales(GridLayout layout, String option, int startSH, int endSH, int startSC, int endSC, GridLayout scLayout)
    {
        String[] dgValue = new String[endSC];
        String resp="";

        for (int i = startSC, a=0, idx=0;i <= endSC;i++, idx++)
        {

            TextView txtScale = (TextView)scLayout.findViewWithTag("sc"+i);
            if (txtScale==null)
            { continue; }
            a++;
            resp="";
            // Rows are read from 0 to endSH; startSH plays no part here.
            for (int j=0;j<= endSH;j++)
            {
                LinearLayout ll = (LinearLayout) layout.findViewWithTag(j + ":" + a);

                // A missing cell adds nothing in any option, so even option 1 gets no padding for
                // it.
                if (ll == null)
                { continue; }
                else
                {
                    ImageView imgView = (ImageView) ll.findViewWithTag("tick");
                    switch (Integer.parseInt(option))
                    {
                        // Option 1 adds the ticked code or spaces of the same length, option 2
                        // only ticked codes, option 3 "1" or a space, and option 4 "1" or "0".
                        // Codes "1", "2" and "3" with only the second ticked give " 2 ", "2", " 1
                        // " and "010".
                        case 1: // For Standard Option
                            if (imgView.getDrawable() != null)
                            { resp += (String) imgView.getTag(R.string.tagID); }
                            else
                            { resp += String.format("%" + imgView.getTag(R.string.tagID).toString().length() + "s", " "); }
                            break;

                        case 2: // For Regional Option
                            if (imgView.getDrawable() != null)
                            { resp += (String) imgView.getTag(R.string.tagID); }
                            break;

                        case 3: // For Numeric Option
                            if (imgView.getDrawable() != null)
                            { resp += "1";
                            }
                            else
                            { resp += String.format("%1s", " "); }
                            break;

                        case 4: // For Series Option
                            if (imgView.getDrawable() != null)
                                resp += "1";
                            else
                                resp += "0";
                            break;
                    }
                }
            }
            // The column string is stored at its scale position; it is not reordered afterwards.
            dgValue[idx] = resp;
        }
        return dgValue;
    }
}
