/*
 * Checks and reads a grid of tickable answer cells built inside Android GridLayouts. Each cell is
 * a LinearLayout tagged "row:column" that holds an ImageView tagged "tick", and a non-null
 * drawable on that ImageView marks a selection. Statement labels are tagged "stmt"+n and scale
 * labels "sc"+n. CheckForDgSelection colors each statement row or scale column by whether it has
 * enough ticks, and reports whether any fell short. getDataGridValue hands off to a row-wise or a
 * column-wise reader that encodes the ticks as strings; for options 1 and 2 the reader then
 * rebuilds each string in the code order of the static table ClsDeclaration.arrQre.
 */
package org.pridefen.red;

import android.content.Context;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;

//This Class For Data Grid Layout 
public class ClsGridLayout 
{
   /**
    * Only the first character of strOrientation is used. 'h' checks each statement row across
    * columns startSc..endSC, and 'v' checks each scale column across rows startSH..endSH. Any
    * other character checks nothing and returns false, and an empty string throws. The method
    * returns true when at least one row or column has fewer than selectQty ticked cells.
    */
   public boolean CheckForDgSelection(Context context, GridLayout layout, String strOrientation, int selectQty, int startSH, int endSH,int startSc, int endSC, GridLayout scaleLayout)
    {
        // err is only ever set, never cleared, so a single short row or column makes the result
        // true.
        boolean err = false;
        switch (strOrientation.charAt(0))
        {
            case 'h':
                // The loop runs endSH - startSH + 1 times, but every tag is built from a, which
                // starts at 0 whatever startSH is.
                for (int i = startSH, a=0; i <= endSH; i++)
                {
                    // The label is looked up before a is incremented, so labels are 0-based:
                    // "stmt0", "stmt1" and so on.
                    TextView txtView = (TextView)layout.findViewWithTag("stmt"+a);
                    int chkSelect = 0;
                    boolean flag = false;

                    // Incrementing here makes the cell tags 1-based, so label "stmt0" pairs with
                    // cells "1:j" and "stmt1" with cells "2:j".
                    a++;
                    // A row with no label is skipped entirely: it is neither colored nor counted
                    // as an error.
                    if (txtView != null)
                    {
                        for (int j = startSc; j <= endSC; j++)
                        {
                            LinearLayout ll = (LinearLayout) layout.findViewWithTag(a + ":" + j);

                            // A missing cell is passed over; it neither adds a tick nor fails the
                            // row.
                            if (ll == null) // if grid view itom is null
                            { continue; }
                            else
                            {
                                int drw = ((ImageView) ll.findViewWithTag("tick")).getDrawable() != null ? 1 : 0;
                                if (drw != 0)
                                { ++chkSelect; }
                                // Scanning stops as soon as the quota is met. For example,
                                // selectQty 2 with ticks in columns 1 and 3 sets flag at column 3.
                                // With selectQty 0 or less, the first existing cell already
                                // passes.
                                if (chkSelect >= selectQty)
                                { flag = true; break; }
                            }
                        }
                        // flag also stays false when the row has no existing cells, so such a row
                        // is marked missing.
                        if (!flag)
                        {
                            err = true;
                            txtView.setTextColor(context.getResources().getColor(R.color.missing));
                        }
                        else
                        { txtView.setTextColor(context.getResources().getColor(R.color.black)); }
                    }
                }
                break;
            case 'v':
                // Any exception in the vertical scan, such as a cell without a "tick" ImageView,
                // is printed and ends the scan; err keeps whatever value it had reached.
                try
                {
                    // i counts every scale index visited, whether or not its label exists, so it
                    // is the 1-based column position. With startSc 3, scale "sc3" reads cells
                    // "j:1" and "sc4" reads cells "j:2".
                    for (int i = 0, startIndex = startSc; startIndex <= endSC; startIndex++)
                    {
                        TextView txtScale = (TextView)scaleLayout.findViewWithTag("sc" + startIndex);
                        i++;
                        int chkSelect = 0;
                        boolean flag = false;
                        if (txtScale != null)
                        {
                            // Rows here start at startSH itself, whereas the 'h' branch ignores
                            // startSH when it builds tags.
                            for (int j = startSH; j <= endSH; j++)
                            {
                                LinearLayout ll = (LinearLayout) layout.findViewWithTag(j + ":" + i);
                                if (ll == null)
                                { continue; }
                                else
                                {
                                    int drw = ((ImageView) ll.findViewWithTag("tick")).getDrawable() != null ? 1 : 0;
                                    if (drw != 0)
                                    { ++chkSelect; }
                                    if (chkSelect >= selectQty)
                                    { flag = true; break; }
                                }
                            }
                            // A passing column turns cBlue, while a passing row in the 'h' branch
                            // turns black.
                            if (!flag)
                            { err = true; txtScale.setTextColor(context.getResources().getColor(R.color.missing)); }
                            else
                            { txtScale.setTextColor(context.getResources().getColor(R.color.cBlue)); }
                        }

                    }
                }
                catch (Exception ex)
                { ex.printStackTrace(); }
                break;
        }

        return err;
    }

    /**
     * grid "2" reads row by row and grid "3" reads column by column; any other value returns null.
     * The column reader always receives 1 as its first row, whatever startSH is. maxTagLen is the
     * width of one code slot, and qreIndex selects the ParentViewCollection entry that holds the
     * question's row range.
     */
    public String[] getDataGridValue(GridLayout layout, String option, String grid, int startSH, int endSH, int startSC, int endSC, GridLayout scaleLayout, int maxTagLen,  int qreIndex)
    {
        String[] arrDGvalue = null;

        if (grid.equals("2")) // By Stmt Horizontal
        { arrDGvalue = getDgValueBySH(layout, option, startSH, endSH, startSC, endSC, maxTagLen, qreIndex); }

        if (grid.equals("3")) //By Scales
        { arrDGvalue = getDgValueByScales(layout, option, 1, endSH, startSC, endSC, scaleLayout, maxTagLen, qreIndex); }

        return arrDGvalue;
    }

    /**
     * Produces one string per labelled statement row and stores it at that row's 1-based number
     * minus one; entries for unlabelled rows stay null. option is parsed as an integer, so text
     * that is not a number throws NumberFormatException.
     */
    private String[] getDgValueBySH(GridLayout layout, String option, int startSH,int endSH, int startSc, int endSC, int maxTagLen,  int qreIndex)
    {
        // The array is sized by endSH, so it holds rows 1..endSH at indices 0..endSH-1.
        String[] dgValue = new String[endSH];
        String resp = "";

        for (int i = startSH, a=0; i <= endSH; i++)
        {
            TextView txtView = (TextView)layout.findViewWithTag("stmt"+a);
            a++;
            if (txtView != null)
            {
                resp = "";
                for (int j = startSc; j <= endSC; j++)
                {
                    LinearLayout ll = (LinearLayout) layout.findViewWithTag(a + ":" + j);
                    if (ll == null)
                    {
                        // For a missing cell, only option 1 writes a placeholder of maxTagLen
                        // spaces (for example "  " when maxTagLen is 2), which keeps the
                        // fixed-width positions aligned. The other options leave the slot out.
                        switch (Integer.parseInt(option))
                        {
                            case 1: // For Standard Option
                                resp += String.format("%" + maxTagLen + "s", " "); // put SpaceS
                                break;

                            case 2: break;

                            case 3: break;

                            case 4: break;
                        }
                    }
                    else
                    {
                        // The cell's answer code is stored on this ImageView as a view tag under
                        // the key R.string.tagID.
                        ImageView imgView = (ImageView) ll.findViewWithTag("tick");

                        switch (Integer.parseInt(option))
                        {
                            // Option 1 is fixed width: a ticked cell adds its code and an unticked
                            // one adds as many spaces as its code is long. Codes "01", "02" and
                            // "03" with only the second ticked give "  02  ".
                            case 1: // For Standard Option
                                if (imgView.getDrawable()!= null)
                                { resp += (String) imgView.getTag(R.string.tagID); }
                                else
                                { resp += String.format("%" + imgView.getTag(R.string.tagID).toString().length() + "s", " "); }
                                break;

                            // Option 2 concatenates only the ticked codes with no padding, so the
                            // same example gives "02".
                            case 2: // For Regional Option
                                if (imgView.getDrawable() != null)
                                { resp += (String) imgView.getTag(R.string.tagID); }
                                break;

                            // Option 3 writes one character per cell, "1" or a space, so the
                            // example gives " 1 ".
                            case 3: // For Numeric Option
                                if (imgView.getDrawable() != null)
                                { resp += "1"; }
                                else
                                { resp += String.format("%1s", " "); }
                                break;

                            // Option 4 writes "1" or "0" per cell, so the example gives "010".
                            case 4: // For Series Option
                                if (imgView.getDrawable() != null)
                                resp += "1";
                                else
                                resp += "0";
                                break;
                        }
                    }
                }
                // For options 3 and 4 this raw grid string is the final value; options 1 and 2
                // replace it below.
                dgValue[a - 1] = resp;

                // Options 1 and 2 rebuild the row string in the order of the question's code rows
                // instead of grid column order.
                if ((Integer.parseInt(option) == 1) |
                        (Integer.parseInt(option) == 2))
                {
                    ClsFunction cs=new ClsFunction();
                    // An empty string, such as option 2 with nothing ticked, is kept as "".
                    if ((dgValue[a - 1] != null) && (!dgValue[a - 1].equals("")))
                    {
                        String strAnswer = "";

                        // The row range is read from ParentViewCollection entry qreIndex under
                        // QREScStart and QREScEnd; the end is exclusive because the loop uses <.
                        int qreScalestart = Integer.parseInt(ClsDeclaration.ParentViewCollection.get(qreIndex).get("QREScStart"));
                        int qreScaleend = Integer.parseInt(ClsDeclaration.ParentViewCollection.get(qreIndex).get("QREScEnd"));
                        String codelen=dgValue[a-1];
                        // The ticked codes come from splitting the string at width maxTagLen; only
                        // the map's values are consulted, through containsValue.
                        HashMap<String, String> ansMap = cs.splittingByCodewidth(codelen, maxTagLen);
                        String str = "";
                        for (int k = qreScalestart; k < qreScaleend; k++)
                        {
                            // Rows whose code is one of the 13 values "aa" through "mm" are
                            // skipped and get no slot in the answer.
                            if (!((ClsDeclaration.arrQre[k][3].equals("aa")) | (ClsDeclaration.arrQre[k][3].equals("bb")) | (ClsDeclaration.arrQre[k][3].equals("cc")) |
                                    (ClsDeclaration.arrQre[k][3].equals("dd")) | (ClsDeclaration.arrQre[k][3].equals("ee")) | (ClsDeclaration.arrQre[k][3].equals("ff")) |
                                    (ClsDeclaration.arrQre[k][3].equals("gg")) | (ClsDeclaration.arrQre[k][3].equals("hh")) | (ClsDeclaration.arrQre[k][3].equals("ii")) |
                                    (ClsDeclaration.arrQre[k][3].equals("jj")) | (ClsDeclaration.arrQre[k][3].equals("kk")) | (ClsDeclaration.arrQre[k][3].equals("ll")) |
                                    (ClsDeclaration.arrQre[k][3].equals("mm"))))
                            {
                                // A code found among the ticked ones is appended, so the answer
                                // follows questionnaire order.
                                if(ansMap.containsValue(ClsDeclaration.arrQre[k][3]))
                                {
                                    strAnswer+=ClsDeclaration.arrQre[k][3];

                                }

                                else
                                {
                                    // Option 1 keeps a blank slot maxTagLen wide for each unticked
                                    // code, so that positions match the questionnaire. With codes
                                    // 01, 02 and 03, maxTagLen 2 and only 02 ticked, the result is
                                    // "  02  ". Option 2 leaves unticked codes out, giving "02".
                                    if (Integer.parseInt(option) == 1)
                                     {
                                         str = String.format("%" + maxTagLen + "s", "");
                                         strAnswer+=str;
                                    }

                                    else if (Integer.parseInt(option) == 2)

                                    {
                                       strAnswer = "" + strAnswer;
                                    }


                                }

                            }
                        }

                        // The reordered answer replaces the raw grid string for this row.
                        dgValue[a - 1] = strAnswer;
                    }
                }
            }
        }
        return dgValue;
    }



    /**
     * Produces one string per scale column. a counts every scale index from startSC, including
     * indexes with no label, and serves both as the cell column tag and as the 1-based slot; a
     * missing label leaves its slot null.
     */
    private String[] getDgValueByScales(GridLayout layout, String option, int startSH, int endSH, int startSC, int endSC, GridLayout scaleLayout, int maxTagLen, int qreIndex)
    {
        String[] dgValue = new String[endSC];
        String resp="";

        for (int i = startSC, a=0; i <= endSC; i++)
        {
            // The label is looked up by the real scale index i, while the cells are addressed by
            // the position a.
            TextView txtScale = (TextView)scaleLayout.findViewWithTag("sc"+i);
            a++;
            if (txtScale==null)
            { continue; }
            resp="";
            for (int j=startSH;j<= endSH;j++)
            {
                // Cells are read down the column: the row j varies and the column is the position
                // a.
                LinearLayout ll = (LinearLayout) layout.findViewWithTag(j + ":" + a);

                if (ll == null)
                {
                    // As in the row reader, only option 1 pads a missing cell, with maxTagLen
                    // spaces.
                    switch (Integer.parseInt(option))
                    {
                        case 1: // For Standard Option
                            resp += String.format("%" + maxTagLen + "s", " "); // put SpaceS
                            break;

                        case 2: break;

                        case 3: break;

                        case 4: break;
                    }
                }
                else
                {
                    ImageView imgView = (ImageView) ll.findViewWithTag("tick");
                    switch (Integer.parseInt(option))
                    {
                        // The option encodings match the row reader, but they are applied to cells
                        // read down one scale column.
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
                            { resp += "1"; }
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
        // The raw column string is stored at the scale's position; options 1 and 2 may replace it
        // below.
        dgValue[a - 1] = resp;

            if ((Integer.parseInt(option) == 1) |
                    (Integer.parseInt(option) == 2))
            {
                ClsFunction cs=new ClsFunction();
                if ((dgValue[a - 1] != null) && (!dgValue[a - 1].equals("")))
                {
                    String strAnswer = "";
                    String codelen=dgValue[a-1];
                    // Unlike the row reader, the range comes from the keys QREStart and QREEnd of
                    // the same ParentViewCollection entry.
                    int qreScalestart = Integer.parseInt(ClsDeclaration.ParentViewCollection.get(qreIndex).get("QREStart"));
                    int qreScaleend = Integer.parseInt(ClsDeclaration.ParentViewCollection.get(qreIndex).get("QREEnd"));
                    HashMap<String, String> ansMap = cs.splittingByCodewidth(codelen, maxTagLen);
                    String str = "";
                    for (int k = qreScalestart; k < qreScaleend; k++)
                    {
                        // The same 13 codes "aa" through "mm" are excluded from the reordered
                        // answer.
                        if (!((ClsDeclaration.arrQre[k][3].equals("aa")) | (ClsDeclaration.arrQre[k][3].equals("bb")) | (ClsDeclaration.arrQre[k][3].equals("cc")) |
                                (ClsDeclaration.arrQre[k][3].equals("dd")) | (ClsDeclaration.arrQre[k][3].equals("ee")) | (ClsDeclaration.arrQre[k][3].equals("ff")) |
                                (ClsDeclaration.arrQre[k][3].equals("gg")) | (ClsDeclaration.arrQre[k][3].equals("hh")) | (ClsDeclaration.arrQre[k][3].equals("ii")) |
                                (ClsDeclaration.arrQre[k][3].equals("jj")) | (ClsDeclaration.arrQre[k][3].equals("kk")) | (ClsDeclaration.arrQre[k][3].equals("ll")) |
                                (ClsDeclaration.arrQre[k][3].equals("mm"))))
                        {
                            if(ansMap.containsValue(ClsDeclaration.arrQre[k][3]))
                            {
                                strAnswer+=ClsDeclaration.arrQre[k][3];

                            }
                            else
                            {
                                // Option 1 pads each unticked code with maxTagLen spaces, while
                                // option 2 simply omits it.
                                if (Integer.parseInt(option) == 1)
                                {
                                    str = String.format("%" + maxTagLen + "s", "");
                                    strAnswer+=str;
                                }

                                else if (Integer.parseInt(option) == 2)

                                {
                                    strAnswer = "" + strAnswer;
                                }


                            }

                        }
                    }

                    // The reordered answer replaces the raw column string.
                    dgValue[a - 1] = strAnswer;
                }
            }
    }
        return dgValue;
    }
}
