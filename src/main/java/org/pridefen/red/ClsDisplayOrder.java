/*
 * Builds the display order of a block of question rows and stores it in the shared hsDisplay map.
 * Primary entries are keyed st1, st2, ... and secondary entries sc1, sc2, ..., each mapped to an
 * index counted from the block's start. DisplayOrder parses the order text. mDisplayOrder starts
 * from sheet order, rotates or randomises it, pins any listed codes back to their sheet positions,
 * and writes the result into the map. Rotated and random orders are saved as tags on the current
 * data row, so that row reuses its stored order. A rotation counter in the settings file advances
 * the rotation for rows that have none.
 */
package org.pridefen.red;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Random;

import org.w3c.dom.Node;

public class ClsDisplayOrder {
	/**
	 * Rebuilt on every DisplayOrder call; its values are indexes relative to qreStart or
	 * qreStartC.
	 */
	public static HashMap<String, Integer> hsDisplay;
	public static int mQ10RotateValue = -1;
	ClsDeclaration clsdesc;
	ClsFunction clsFn=new ClsFunction();
	
	public void DisplayOrder(String Displayorder, String strDoSec, boolean istilegrid, int qreStart, int qreEnd, int qreStartC, int qreEndC)
	{
		hsDisplay = new HashMap<String, Integer>();
		clsdesc=new ClsDeclaration();
		String strSecondaryDisplay = "";
		String[] arrQres = Displayorder.replace(" ", "").split(";");
		// Spaces are removed first. Only the span from each part's first '(' through its ')' is
		// kept: the first part gives the primary order, and the part after the first ';' gives the
		// secondary one.
		String strPrimaryDisplay = arrQres[0].substring(arrQres[0].indexOf("("), arrQres[0].indexOf(")") + 1);
        if (arrQres.length > 1)
        	strSecondaryDisplay = arrQres[1].substring(arrQres[1].indexOf("("), arrQres[1].indexOf(")") + 1);
                    
        // A primary span starting with "(0" is skipped. The secondary block uses the C range, a
        // key prefix of strDoSec + "_C" and sc keys.
        boolean IsPrimary = !(strPrimaryDisplay.startsWith("(0"));
        boolean IsSecondary = (strSecondaryDisplay.length() > 0);
        if (IsPrimary)
        	mDisplayOrder(strPrimaryDisplay, hsDisplay, qreStart, qreEnd, strDoSec, false);
        if (IsSecondary)
            mDisplayOrder(strSecondaryDisplay, hsDisplay, qreStartC, qreEndC, strDoSec + "_C", true);
		
	}
	/**
	 * For a span such as (m,A:B), the mode is the first character m. The codes to pin are the text
	 * after the first comma, split on ':'; a first code of 0 means no pinning.
	 */
	private void mDisplayOrder(String Displayorderstring,HashMap<String,Integer> hsDisplay, int qreStart, int qreEnd, String mDoSec,boolean IsSec) {
		 String strPrimary = Displayorderstring.substring(1, Displayorderstring.length() - 1);
         String strSwap_Rand_order_rotate = strPrimary.substring(0, 1);
         String[] arrQresSwaps = strPrimary.substring(strPrimary.indexOf(",") + 1).split(":");
         boolean isSecPri = !arrQresSwaps[0].equals("0");
         boolean isRotate = strSwap_Rand_order_rotate.equals(ClsDeclaration.DO_Rotate);
         boolean isRandom = strSwap_Rand_order_rotate.equals(ClsDeclaration.DO_Random);
         String keynew="";
         ArrayList<Integer> lInt_rtv = getRotatedIndex(qreStart, qreEnd, 0); // sheet order, unless rotated or randomised
         if (isRotate)
         {
                // With rotation on, the key also carries the rotate code at mRotateIndex, so each
                // index keeps its own row tag and settings counter.
                if (ClsDeclaration.mRotateOn)
                    keynew = mDoSec + "_" + ClsRotation.mRotateCode[ClsDeclaration.mRotateIndex] + "_Rotate";
                else
                    keynew = mDoSec + "_Rotate";

                lInt_rtv = onDisplayOrderRotated(keynew, qreStart, qreEnd);
                // intRotateValue is the static field set by the onDisplayOrderRotated call just
                // above, so this must follow it. The row keeps the count used, and the settings
                // file gets the next one: a count of 2 stores 2 on the row and 3 in the file, even
                // when the row already had a tag.
                saveDisplayOrderTag(keynew, intRotateValue + "");
                Properties props = clsFn.ReadIniProps(ClsDeclaration.settingIni);
                clsFn.writeSetting(keynew, intRotateValue + 1 + "", props);
                clsFn.writeToIniFile(props, ClsDeclaration.settingIni);
         }
         else if (isRandom)
         {
                if (ClsDeclaration.mRotateOn)
                    keynew = mDoSec + "_" + ClsRotation.mRotateCode[ClsDeclaration.mRotateIndex] + "_Random";
                else
                    keynew = mDoSec + "_Random";

                lInt_rtv = onDisplayOrderRandomised(keynew, qreStart, qreEnd);
                // The permutation is saved as indexes joined by '_', so [2,0,1] becomes 2_0_1,
                // which onDisplayOrderRandomised parses back for this row later.
                String queseq = "";
                for (int j= 0; j < lInt_rtv.size();j++)
                     queseq += lInt_rtv.get(j) + "_";
                saveDisplayOrderTag(keynew, queseq.substring(0, queseq.length() - 1));
         }
         // Pinning runs after rotation or randomisation, on positions looked up in the reordered
         // list.
         if (isSecPri)
                lInt_rtv = SwapDisplayOrder(arrQresSwaps, lInt_rtv, qreStart, qreEnd, getQRECodeByChangeOrder(qreStart, lInt_rtv));

         ArrangeByOrder(lInt_rtv, qreStart, qreEnd, IsSec);
   }
	
	private ArrayList<Integer> onDisplayOrderRandomised(String keynew, int qreStart, int qreEnd) {
		Node node=ClsDeclaration.gdataRow.getElementsByTagName(keynew).item(0);
		String node_value =node.getTextContent();
        if (node_value == null)
            node_value = "";
        ArrayList listInt = new ArrayList<Integer>();
        // An empty tag means the row has no saved order yet, so a new permutation is drawn;
        // otherwise the saved indexes are reused as they stand.
        if (node_value.equals(""))
        {
            listInt = getRandomNumber(qreEnd - qreStart); 
        }
        else
        {
            String[] arrOrder = node_value.split("_");
            for (int k = 0; k < arrOrder.length; k++)
            {
                listInt.add(k,Integer.parseInt(arrOrder[k]));
                
            }
        }
        return  listInt;
    }

	 /**
	  * Draws values in 0..TotalQRE-1 and keeps only unseen ones until TotalQRE distinct values are
	  * held, giving a permutation. A TotalQRE of 0 returns an empty list.
	  */
	 private ArrayList<Integer> getRandomNumber(int TotalQRE){
	        ArrayList<Integer> rlist=new ArrayList<Integer>();
	        int r=0;
	        
	        while( r!= TotalQRE){
	                int randomNum = new Random().nextInt(TotalQRE);
	                if(!rlist.contains(randomNum)){
	                        rlist.add(r,randomNum);
	                        ++r;
	                 }
	         } 
	        return rlist;
	 }
	 
	 /**
	  * Position i becomes key st(i+1) or sc(i+1), so [1,2,0] gives st1=1, st2=2, st3=0. The two
	  * prefixes keep primary and secondary entries apart in the static map.
	  */
	 private void ArrangeByOrder(ArrayList<Integer> lstPrimary, int qreStart, int qreEnd,boolean IsSec) {
	        
	        for (int i = 0; i < lstPrimary.size(); i++)
	        {   String dKey="";
	            if (IsSec)
	                dKey= "sc" + (i + 1);
	            else
	            	dKey= "st" + (i + 1);
	            hsDisplay.put(dKey, lstPrimary.get(i));
	        }
    }
	 
	 /**
	  * Stores one tag/value pair in the current data row, then writes the whole document to the
	  * data XML file.
	  */
	 private void saveDisplayOrderTag(String strTag,String strTagvalue) {
	        String[][] setval = new String[1][2];
	        setval[0][0] =strTag;
	        setval[0][1] = strTagvalue;

	        ClsFunction clsfn = new ClsFunction();
	        clsfn.saveExistingData(setval,ClsDeclaration.gdataRow);
	        clsfn.writeDataToXML(ClsDeclaration.gdoc,ClsDeclaration.DTXMLFile);
    }
    
	/**
	 * Puts each listed code back at its sheet position while the other questions keep the
	 * reordered layout. hshChangeQreID maps a code to its current position and is updated after
	 * each swap, so later codes see the new layout. For sheet codes A,B,C with list [1,2,0]
	 * (B,C,A) and code A: fromkey is 0 and swapkey is 2. The swap gives [0,2,1] (A,C,B), and the
	 * map becomes A->0, B->2.
	 */
	private ArrayList<Integer> SwapDisplayOrder(String[] aryStr, ArrayList<Integer> lstPrimary, int qreStart, int qreEnd, Hashtable<String, Integer> hshChangeQreID) {
        // fromIndex: question code -> position, toIndex: position -> question code
		Hashtable fromIndex = new Hashtable();
        Hashtable toIndex=new Hashtable();
        for (int i = qreStart, j = 0; i < qreEnd; i++)
        {
            fromIndex.put(ClsDeclaration.arrQre[i][3], j);
            toIndex.put(j++, ClsDeclaration.arrQre[i][3]);
        }
        for (int i = 0; i < aryStr.length; i++)
        {
            int fromkey=(int)fromIndex.get(aryStr[i]);
            int swapkey=hshChangeQreID.get(aryStr[i]);
            int Temp = lstPrimary.get(fromkey);
            lstPrimary.set(fromkey, lstPrimary.get(swapkey));
            lstPrimary.set(swapkey, Temp);
            hshChangeQreID.put((String)toIndex.get(Temp),swapkey);
            hshChangeQreID.put(aryStr[i], fromkey);
        }
        return lstPrimary;
    }
    
	/**
	 * Maps the column 3 code of the question shown at each position to that position. List values
	 * are offsets from qreStart, so [1,0] maps row qreStart+1's code to 0 and row qreStart's code
	 * to 1.
	 */
	private Hashtable<String, Integer>  getQRECodeByChangeOrder(int qreStart, ArrayList<Integer> lstPrimary) {
        Hashtable<String, Integer> hash=new Hashtable<String,Integer> ();
        for (int j = 0; j < lstPrimary.size(); j++) {
            int ind=lstPrimary.get(j);
            hash.put(ClsDeclaration.arrQre[ind + qreStart][3], j);      
        }
        return hash;
    }
	
	/**
	 * Rotation count chosen by the last onDisplayOrderRotated call.
	 */
	public static int intRotateValue = -1;
	/**
	 * A rotation tag already on the row wins. Otherwise the count comes from the settings file: it
	 * defaults to 1 when absent and wraps back to 1 once it exceeds the block size, so with 3
	 * questions the counter runs 1, 2, 3, then 4 becomes 1. A count equal to the size makes a full
	 * turn, giving sheet order.
	 */
	private ArrayList<Integer> onDisplayOrderRotated(String keynew, int qreStart, int qreEnd) {
		int total = qreEnd - qreStart;
		String zRotateValue = "";
        Node node_value =ClsDeclaration.gdataRow.getElementsByTagName(keynew).item(0);
        String strrotateText=node_value.getTextContent();
        if (strrotateText ==null )
            strrotateText = "";
        if (strrotateText.equals(""))
        {          
        	zRotateValue = clsFn.ReadFromIni(keynew,ClsDeclaration.settingIni);
        	if(zRotateValue == null)
            	zRotateValue="";          	
           if (zRotateValue.equals(""))
                intRotateValue = 1;
            else
                intRotateValue = Integer.parseInt(zRotateValue);
            if (intRotateValue > total)
                intRotateValue = 1;
            
        }
        else
            intRotateValue = Integer.parseInt(strrotateText);
        
        return getRotatedIndex(qreStart, qreEnd, intRotateValue);
        
    }

	/**
	 * Starts from 0..c-1, and each pass moves the first item to the end. For c=4, a value of 1
	 * gives [1,2,3,0], and a value of 0 leaves sheet order.
	 */
	private ArrayList<Integer>  getRotatedIndex(int qreStart, int qreEnd, int intRotateValue) {
        int c=qreEnd-qreStart;
        ArrayList<Integer> list_int=new ArrayList<Integer>();
        for(int i=0;i<c;i++){
        	list_int.add(i,i);
        }
        // shift the list left by one position, intRotateValue times
        for (int k = 1; k <= intRotateValue; k++)
        {
        	int first=0;
        	for (int l = 0; l < list_int.size(); l++ )
            {
        		// first holds the old head, which the last step places at the end after the others
        		// move up one place.
        		if (l == 0)  first = list_int.get(l);                
                if (l < list_int.size() - 1)  list_int.set(l,list_int.get(l + 1));
                if (l == list_int.size() - 1) list_int.set(l,first);
            }
        }

        return list_int;
    }
	
	
	
}
