/*
 * Builds the property maps that drive one question's image and choice list, and opens a zoom
 * dialog when an item is long-pressed. getControlProperty walks the question's rows in
 * ClsDeclaration.arrQre, applying display order, filter and mask, and resolves text substitutions.
 * It then sets checked and enabled state from enable rules, from earlier answers in qreParentSeq
 * and from "other" hints in the DOM. It needs the static viewSize, stdFntSizeView and
 * regFntSizeView set beforehand, and leaves its results in the static tEnableCheck and imgchkCnt
 * for later callers.
 */
package org.pridefen.red;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ClsImgControl
{
    // Initialize variable.
    public static HashMap<String,String> tEnableCheck;
    /**
     * Number of options marked checked during the last getControlProperty call; it is reset at the
     * start of each call.
     */
    public static int imgchkCnt;
    /**
     * Expected in the form "height,width:..."; only the part before the colon is used.
     */
    public static String viewSize;
    public static String stdFntSizeView;
    public static String regFntSizeView;
  
    /**
     * Settings come from listArray entry qreEdtQreValue - 1, so qreEdtQreValue is 1-based. Rows
     * run from QRESStart up to but excluding QRESEnd. The result holds one map per option shown,
     * in display order.
     */
    public List<HashMap<String, String>> getControlProperty(int QRESStart, int QRESEnd, HashMap<String, String> qreParentSeq, HashMap<String, String> selectedOtherCol,
                                                            List<HashMap<String, String>> listArray, int qreEdtQreValue)
    {

        ClsFunction cls=new ClsFunction();
        String RFilter = listArray.get(qreEdtQreValue - 1).get("RFilter");
        ArrayList<String> RFilterArr = new ArrayList<String>();
        String tempCodeWidthSy= listArray.get(qreEdtQreValue - 1).get("CodeWidthSy");
        // "0" means no filter; otherwise only codes returned by onFilter are shown.
        if (!RFilter.equals("0"))
        {  RFilterArr = cls.onFilter(RFilter,tempCodeWidthSy); }
        // Prepare enable disable array.
        String REnable = listArray.get(qreEdtQreValue - 1).get("REnableFlag");
        tEnableCheck = new HashMap<String, String>();
        if (REnable.equals("1"))
        { tEnableCheck=new ClsEnableCheck().onEnableCheck(tempCodeWidthSy,QRESStart, QRESEnd);  }
        //
        // set for MASK.
        String mRMask = listArray.get(qreEdtQreValue - 1).get("mRMask");
        HashMap<String, String> tempMask = new HashMap<String, String>();
        // Codes whose mask value is "1" are left out of the list entirely. Every filtered code
        // needs an entry here when masking is on, because the lookup result is compared with
        // equals.
        if (mRMask.equals("1"))
        { tempMask = new ClsMask().onMask(tempCodeWidthSy,QRESStart, QRESEnd,30); }
        //
        List<HashMap<String, String>> optionsList = new ArrayList<HashMap<String, String>>(QRESEnd - QRESStart);

        // cnt counts rows that have an "other" hint in column 33, and othCounter counts rows whose
        // column 27 is "2". Both are counted before the mask check, so masked rows still advance
        // them.
        int cnt = 0;
        int valcnt = 1;
        imgchkCnt=0;
        int othCounter=0;
        // Getting Height and Width of view.
        String strViewSize = viewSize;
        // For "300,200:x", the text before the colon is "300,200", giving height "300" and width
        // "200". A missing colon or comma makes substring throw.
        strViewSize=strViewSize.substring(0, strViewSize.indexOf(":"));
        String heightView =  strViewSize.substring(0, strViewSize.indexOf(","));
        String widthView =  strViewSize.substring( strViewSize.indexOf(",") + 1);

        //
        // Check for Dispaly order.
        String mRDO = listArray.get(qreEdtQreValue - 1).get("mRDO");

        //
        for (int seq = QRESStart; seq < QRESEnd; seq++, valcnt++)
        {//
            int i = seq;
            // When mRDO is not "0", the 1-based display position valcnt is looked up as "st1",
            // "st2" and so on in ClsDisplayOrder.hsDisplay, giving an offset from QRESStart. If
            // "st1" maps to 2, row QRESStart+2 is shown first.
            if (!mRDO.equals("0")) // Check for Random.
            { i = QRESStart + ClsDisplayOrder.hsDisplay.get("st" + valcnt); }
            //
            String code = ClsDeclaration.arrQre[i][3];
            if (RFilter.equals("0") || RFilterArr.contains(code)) // Check for Filter.
            {
                //
                String tempOtherRef = ClsDeclaration.arrQre[i][27] != null ? ClsDeclaration.arrQre[i][27] : "";
                if (tempOtherRef.equals("2"))
                { ++othCounter; }

                if (ClsDeclaration.arrQre[i][33] != null)
            	{ ++cnt; }
                if (mRMask.equals("1")&& tempMask.get(code).equals("1")) //Check for mask.
                { /* do nothing */ }
                else
                {
                    HashMap<String, String> hsmap = new HashMap<String, String>();

                    String tempOpt=ClsDeclaration.arrQre[i][ClsDeclaration.regcolumnnumber];
                    tempOpt=tempOpt==null?"":tempOpt;
                    String tempStdStmt= ClsDeclaration.arrQre[i][ClsDeclaration.standardLangCol];
                    // Literal backslash-n sequences in the stored text become real line breaks.
                    tempStdStmt=tempStdStmt.replace("\\n","\n");
                    tempOpt=tempOpt.replace("\\n","\n");
                    // put Variable
                   if ((tempStdStmt.contains("$")) & (ClsDeclaration.mRotateOn))
                    {
                        tempStdStmt = tempStdStmt.replace("$", ClsRotation.mRotateOpt[ClsDeclaration.mRotateIndex]);
                        tempOpt = tempOpt.replace("$", ClsRotation.mRotateOptLng[ClsDeclaration.mRotateIndex]);
                    }
                    //
                     String[] strStdLang=new String[2];

                    // Both texts are passed to replaceTag as a pair and replaced together. The
                    // loop ends only once the standard text lacks either '<' or '>'.
                    while ((tempStdStmt.contains("<")) & (tempStdStmt.contains(">")))
                    {
                        strStdLang[0]=tempStdStmt;strStdLang[1]=tempOpt;
                        strStdLang= cls.replaceTag(strStdLang[0],strStdLang[1]);
                        tempStdStmt=strStdLang[0];tempOpt=strStdLang[1];
                    }
                    hsmap.put("opt",tempStdStmt);
                    hsmap.put("optLang",tempOpt.replace("\\n","\n"));
                    hsmap.put("code",code);

                    // Set Property for image and control.
                    hsmap.put("ViewHeight", heightView);
                    hsmap.put("ViewWidth", widthView);
                    hsmap.put("stdFnt", ClsDeclaration.fntStandard);
                    hsmap.put("RegFnt", ClsDeclaration.fntRegional);
                    hsmap.put("stdFntSize", stdFntSizeView);
                    hsmap.put("RegFntSize", regFntSizeView);
                    hsmap.put("ImageName", ClsDeclaration.arrQre[i][4]);
                    hsmap.put("ControlStyle", ClsDeclaration.arrQre[i][6]);
                    hsmap.put("LabelAlignment", ClsDeclaration.arrQre[i][7]);
                    hsmap.put("LabelStyle", ClsDeclaration.arrQre[i][8]);
                    hsmap.put("Rank", ClsDeclaration.arrQre[i][24]);
                    // selRank stays empty unless a ranked, pre-checked option receives its rank
                    // below.
                    hsmap.put("selRank", "");
                    hsmap.put("BorderWidth", ClsDeclaration.arrQre[i][10]);
                    //

                    if (ClsDeclaration.RegionalDisplay)
                     { hsmap.put("IsRegional", ClsDeclaration.arrQre[i][13]); }
                    else
                    { hsmap.put("IsRegional", "0"); }

                    hsmap.put("LblPercent", ClsDeclaration.arrQre[i][14]);
                    String otherCheck = ClsDeclaration.arrQre[i][23] == null ? "" : ClsDeclaration.arrQre[i][23];
                    hsmap.put("containertype", otherCheck);
                    //
                    hsmap.put("mEnabled", "1");
                    // With REnableFlag "0", the checked state comes from column 26. Otherwise it
                    // comes from tEnableCheck, and each checked option is counted in imgchkCnt.
                    if (REnable.equals("0")) // check for Enable property.
                     { hsmap.put("mChecked", ClsDeclaration.arrQre[i][26]); }
                    else
                    {
                        String strCheck = tEnableCheck.get(code);
                        String strEnabled = tEnableCheck.get("E"+code);
                        hsmap.put("mChecked", strCheck);
                        if (strCheck.equals("1")) // count total selected items
                        { ++imgchkCnt; }
                        hsmap.put("mEnabled",strEnabled);
                    }
                    //

                    // for Reflection
                        hsmap.put("QreReflectCnt", othCounter + "");
                        // Other-text is looked up by the running count, so the nth row flagged "2"
                        // receives selectedOtherCol entry "n". Later rows without the flag carry
                        // the same count and text, and rows before any flagged row use key "0".
                        String otherVal = selectedOtherCol.get(othCounter + "");
                        otherVal = otherVal == null ? "" : otherVal;
                        hsmap.put("Others", otherVal);
                        hsmap.put("QreReflect", tempOtherRef);
                        

                    // Codes chosen earlier, which are the values of qreParentSeq, are pre-checked.
                    // An option is not pre-checked if it is disabled, or if it is a "2" row with
                    // no other-text.
                    if (qreParentSeq.containsValue(code))
                    {
                        if (!((tempOtherRef.equals("2")) & (otherVal.equals(""))) && (hsmap.get("mEnabled").equals("1")))
                        {
                           // The count rises only if the option was not already checked, so no
                           // option is counted twice.
                           if(!hsmap.get("mChecked").equals("1"))
                            { ++imgchkCnt; }

                     		hsmap.put("mChecked", "1");
                            // For ranked options, qreParentSeq is keyed "1".."n" by rank and is
                            // inverted into code to rank. For example, {"1":"05","2":"02"} gives
                            // code "02" the selRank "2".
                            if(hsmap.get("Rank").equals("1"))
                            {
                                HashMap<String,String> hsmap1 = new HashMap<String, String>();

                                if(qreParentSeq.size()>0)
                                {
                                    // z is incremented before use, so the keys read start at "1".
                                    for(int z=0;z<qreParentSeq.size();)
                                    { ++z;  hsmap1.put(qreParentSeq.get(""+z),z+""); }
                                }

                                if(hsmap1.containsKey(code))
                                { hsmap.put("selRank", hsmap1.get(code)); }
                            }
                        }
                    }
                    //

                     //*Other Hint*//
                    if (ClsDeclaration.arrQre[i][33]!= null)
					{
						// The hint is the text of the first element named by column 33 inside the
						// DOM element whose id is projectName_respId. QreOtherCnt records cnt at
						// this row.
						Element root = ClsDeclaration.gdoc.getElementById(ClsDeclaration.projectName + "_" +ClsDeclaration.respId);
						String strQreOth=ClsDeclaration.arrQre[i][33];
						NodeList tempO = root.getElementsByTagName(strQreOth);
						String otherHint=tempO.item(0).getTextContent();

                        hsmap.put("QreOtherCnt", cnt + "");
                        hsmap.put("QreOther", strQreOth);

						// A non-empty hint replaces the displayed text and the other value, forces
						// standard-language display, clears the reflect flag and sets transData.
						// It re-checks the option if its code is in qreParentSeq, without the
						// enabled test and without adding to imgchkCnt.
						if((otherHint != null) && (!otherHint.equals("")))
                        {
							hsmap.put("optLang", otherHint );
							hsmap.put("opt", otherHint);
                            hsmap.put("IsRegional", "0");
							hsmap.put("Others",otherHint );
							hsmap.put("QreReflect", "");
							hsmap.put("transData", "1");

                            if (qreParentSeq.containsValue(code))
                            	hsmap.put("mChecked", "1");
                        }
					}
                     // end
                    hsmap.put("TerminateFlag", "");
                    hsmap.put("mIsGradient", ClsDeclaration.arrQre[i][12]);

                    optionsList.add(hsmap);
                }
            }
        }
        // A single remaining option is forced checked and disabled; imgchkCnt is not updated here.
        if (optionsList.size()==1)
        {
            optionsList.get(0).put("mChecked","1");
            optionsList.get(0).put("mEnabled", "0");

        }
        return optionsList;
    }



    // onItemLongPress for Image zooming
    public void onItemLongPress(Context ctx,View itemView)
	{
        final RelativeLayout mainLayout=(RelativeLayout) itemView;
        final ImageView img= (ImageView) mainLayout.findViewById(R.id.imgBrand);
		
		if(img==null)  return;
		if(img.getVisibility()==View.VISIBLE)
		{
        	Drawable imgDrawable = img.getDrawable();
        	if (imgDrawable!=null)
        	{
                final Dialog zoomDlg = new Dialog(itemView.getContext());
                // A transparent window background leaves only the dialog layout's own content
                // visible.
                zoomDlg.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                zoomDlg.setContentView(R.layout.zoomdialog);

                ImageView imgZoom=(ImageView) zoomDlg.findViewById(R.id.imgZoomView);
                // FIT_XY stretches the image to the view's bounds without keeping its aspect
                // ratio. The dialog shows the same Drawable instance as the list item.
                imgZoom.setScaleType(ImageView.ScaleType.FIT_XY);
                imgZoom.setImageDrawable(imgDrawable);
                zoomDlg.show();

                ImageView imgClose=(ImageView) zoomDlg.findViewById(R.id.imgZoomClose);
                // The close image only dismisses this dialog.
                imgClose.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v1) { zoomDlg.dismiss(); }
                });
            }
        }
	}
}
