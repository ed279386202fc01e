/*
 * Turns a stored multi-choice answer into readable labels for insertion into question and option
 * text, and reads a grid of check boxes into flat answer values. replaceTagOption finds the
 * referenced question's option rows in the shared ClsDeclaration table, matches the codes recorded
 * in the current data row against them, and substitutes the joined labels for the tag. The static
 * fields hold screen and language state shared with other classes; ClsCellCondtion reads
 * mTempLangSel.
 */
package org.pridefen.red;

import android.widget.CheckBox;
import android.widget.GridLayout;

import java.util.Arrays;
import java.util.HashMap;

public class ClsCapiupdate {
	public static int formType=0;
	public static String mTempLangSel="",mTempLangCodeSel="";
	public static boolean isOverallQuotaScreen = false;
	public static boolean isSysytemQuotaScreen = false;
	public static boolean clickScreenCount = false;
	public static String uploadStatusDataPath="";
	public static String uploadStatusResId="";
	
	public void SaveExtraTag(int len)
	{
	}
	
	
	public static String[] replaceTagOption(String replaceString,String mOptionName)
	{
		String endTag="";
		if(replaceString.contains("<") & replaceString.contains(">"))
		{
			// The name runs from the first "<" to the first ">", dropping a leading "%", so
			// "<%Q5>" and "<Q5>" both yield Q5.
			endTag = ((replaceString.charAt(replaceString.indexOf("<")+1)=='%')? replaceString.substring(replaceString.indexOf("<")+2, replaceString.indexOf(">")) : replaceString.substring(replaceString.indexOf("<")+1, replaceString.indexOf(">")));
			ClsFunction clsFn = new ClsFunction();
			int startend[] = clsFn.getQreIndexesbyQname(endTag, ClsDeclaration.arrQre, 28, 2,"Heading");
			
			int startsidehead[] = clsFn.getQreIndexesbyQname(ClsDeclaration.arrQre[startend[0]][0], ClsDeclaration.arrQre, 0, 2,"sideHeading");
			
			int other_count=0;
			
			String str = ClsDeclaration.gdataRow.getElementsByTagName(endTag).item(0).getTextContent();
			String Qcode[] = new String[startsidehead[1]-startsidehead[0]];
			String mdataarray[]= new String[startsidehead[1]-startsidehead[0]];
			String mregdataarray[]= new String[startsidehead[1]-startsidehead[0]];
			// Fills three arrays indexed alike: the code from column 3, the standard-language
			// label and the reg-column label, for rows from startsidehead[0] up to but not
			// including startsidehead[1].
			for (int i = startsidehead[0],j = 0; i < startsidehead[1]; i++,j++) {
				Qcode[j] = ClsDeclaration.arrQre[i][3];
				
				mdataarray[j] = ClsDeclaration.arrQre[i][ClsDeclaration.standardLangCol];
				mregdataarray[j] = ClsDeclaration.arrQre[i][ClsDeclaration.regcolumnnumber];
				
				//------------------ For OtherSpecify in EditTag

					if( ClsDeclaration.arrQre[i][27]!=null && ClsDeclaration.arrQre[i][27].equals("2") ){
						other_count++;
						String mOtherspecifyName = endTag+"_otherspecify"+other_count;
						String osname = ClsDeclaration.gdataRow.getElementsByTagName(mOtherspecifyName).item(0).getTextContent();
						mdataarray[j]	= osname;
						mregdataarray[j]	= osname;
					}							
						
			}
			HashMap<String, String> splitvalue = clsFn.splittingByCodewidth(str,clsFn.getCodeWidthByPgIndex(endTag));
			String mSelvalue="",mregSelvalue="";
			// Pieces are read by keys "1" to "n"; unmatched codes are skipped and labels joined
			// with a leading comma that is then stripped, so matches A and C give "A,C".
			for(int i=0;i<splitvalue.size();i++){
				String minsdata = splitvalue.get((i+1)+"");
				int indexofQcode = Arrays.asList(Qcode).indexOf(minsdata);
				if(indexofQcode>-1){
					mSelvalue+=","+mdataarray[indexofQcode];
					mregSelvalue+=","+mregdataarray[indexofQcode];
				}
			}
			if(mSelvalue.length()>1){mSelvalue= mSelvalue.substring(1);}
			if(mregSelvalue.length()>1){mregSelvalue= mregSelvalue.substring(1);}
			String TAG = replaceString.substring(replaceString.indexOf("<"), replaceString.indexOf(">")+1);String OPTAG="";
				// The "<%tag>" form in the option text gets standard labels and "<tag>" gets
				// reg-column labels; the question text always gets standard labels.
				if(mOptionName.contains("<%"+endTag+">")){
					OPTAG ="<%"+endTag+">";
				}else{
					OPTAG="<"+endTag+">";
				}
			
				if(mOptionName.contains("<%"+endTag+">")){
					mOptionName = mOptionName.replace(OPTAG, mSelvalue);
				}else{
					mOptionName = mOptionName.replace(OPTAG, mregSelvalue);
				}
				replaceString=replaceString.replace(TAG,mSelvalue);
		}
		return new String[]{replaceString,mOptionName};
	}
	
	/**
	 * Reads boxes tagged "chk{row}:{col}" row by row from 1, storing "99" if checked and ""
	 * otherwise at a flat index; with 3 columns chk2:1 lands at index 3. rows times cols must not
	 * exceed Qcount, the array length.
	 */
	public String[] getTextbox_CheckBoxValues(GridLayout grid, int rows, int cols,int Qcount) {
		String valueString[] = new String[Qcount];
		for (int i = 1,k = 0; i <= rows; i++) {
			for (int j = 1; j <= cols; j++,k++) {
				CheckBox chk = (CheckBox) grid.findViewWithTag("chk" + i + ":" + j);
				if (chk!=null) {
					if (chk.isChecked()) {
						valueString[k] = "" + 99;
					} else {
						valueString[k] = "";
					}
				}else{
					valueString[k] = "";
				}
			}
		}
		return valueString;
	}
}
