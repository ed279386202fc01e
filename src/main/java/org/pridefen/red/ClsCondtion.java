package org.pridefen.red;

import java.util.Stack;

import org.w3c.dom.NodeList;

public class ClsCondtion {

	public static Stack	mResultStack;
	public static Stack	mOperatorStack;
	ClsFunction clsFn;
	int gotoLength = 4;
	int cleanIndex = 1;

	final int TTSBrace = 0;
	final int TTCBrace = 1;
	final int TTVariable = 2;
	final int TTRelational = 3;
	final int TTLogAnd = 4;
	final int TTLogOr = 5;
	

	/**
	 * Rules are tried in order; the first true one clears the skipped pages and returns its target
	 * page. If none holds, the result is pgEndIndex + 1.
	 */
	public int condition(String allCondition)
	{
		int gotopageno = 0;
		clsFn = new ClsFunction();
		

		String StrArray[] = allCondition.replace(" ", "").split(";");
		
		for (int row = 0; row < StrArray.length; row++) {
			mResultStack = new Stack<Boolean>();
			mOperatorStack = new Stack<Character>();

			String condition = StrArray[row];
			String ifCond="",gotopage="",errMessage="";
			String str[] = condition.split(":");
		
				ifCond = str[0];
			if (condition.contains(":"))
				errMessage = str[1];

			// Skips the last ')' and the gotoLength (4) characters after it; the remainder names
			// the target page.
			gotopage = ifCond.substring(ifCond.lastIndexOf(")") + gotoLength + 1);

			
			String Str = ifCond.substring(2, ifCond.lastIndexOf(")") + 1);
			for (int i = 0; i < Str.length(); i++) {
				switch (ScanTokenType(Str.charAt(i) + "")) {
				case TTVariable:
					int indexofc = Str.indexOf(")", i);
					String expre = Str.substring(i, indexofc);
					EvaluateExpression(expre);
					// the closing brace is scanned in the next pass
					i = indexofc - 1;
					break;
				default:
					break;
				}
			}

			
			if (mResultStack.peek().equals(true)) {

				gotopageno = clsFn.getGotoPageNumber(gotopage);
				// Cleared before returning, so answers on the jumped-over pages do not survive the
				// jump.
				cleanData(ClsDeclaration.pgEndIndex,gotopageno);

				return gotopageno;
			}

		}

		return ClsDeclaration.pgEndIndex + 1;
	}

	private int ScanTokenType(String str) {
		if (str.equals("(")) {
			mResultStack.push(str);
			return TTSBrace;
		} else if (str.equals(")")) {
			boolean result = (Boolean) mResultStack.peek();
			mResultStack.pop();
			mResultStack.pop();
			mResultStack.push(result);
			if (mOperatorStack.size() > 0) {
				boolean sub_Result = (Boolean) mResultStack.peek();
				mResultStack.pop();
				if (!(mResultStack.peek() + "").equals("(")) {

					boolean ans = (Boolean) mResultStack.peek();
					mResultStack.pop();
					String mstrLogOpr = (String) mOperatorStack.peek();
					mOperatorStack.pop();

					boolean mLogResult = SolveLogicalExp(sub_Result, ans,
							mstrLogOpr);
					mResultStack.push(mLogResult);
				} else
					mResultStack.push(sub_Result);
			}
			return TTCBrace;
		} else if (str.equals("&")) {
			mOperatorStack.push("&");
			return TTLogAnd;
		} else if (str.equals("|")) {
			mOperatorStack.push("|");
			return TTLogOr;
		} else {
			return TTVariable;
		}
	}

	private void EvaluateExpression(String str) {
		String opr = DecideOperator(str);
		String leftOperand = str.substring(0, str.indexOf(opr));
		String rightOperand = str.substring(str.indexOf(opr) + opr.length());
		
		// A '{' suffix in a field name is replaced by "_" plus the rotation code, or by "_" plus
		// the current grid row index when isgotoclick is set.
		if(leftOperand.contains("{")&!ClsDeclaration.isgotoclick){
			leftOperand=leftOperand.substring(0,leftOperand.indexOf("{")).concat("_").concat(ClsRotation.mRotateCode[ClsDeclaration.mRotateIndex]);
		}else if(leftOperand.contains("{")&ClsDeclaration.isgotoclick){
			leftOperand=leftOperand.substring(0,leftOperand.indexOf("{")).concat("_").concat(ClsDeclaration.currentgridrowindex+"");
		}
		SolveExpression(leftOperand, opr, rightOperand);
	}

	private String DecideOperator(String mstrexp) {

		String mstrOpr = (mstrexp.contains("<=")) ? "<=" : ((mstrexp
				.contains(">=")) ? ">=" : ((mstrexp.contains("<>")) ? "<>"
				: ((mstrexp.contains("<")) ? "<" : ((mstrexp.contains(">")) ? ">"
						: ((mstrexp.contains("=")) ? "=" : "")))));

		return mstrOpr;
	}

	private void SolveExpression(String leftOperand, String opr, String rightOperand) {
		NodeList nl = ClsDeclaration.gdataRow.getElementsByTagName(leftOperand);
		String data =nl.item(0).getTextContent();
		// For = and <>, stored data is split into code-width pieces and reduced to the right
		// operand if any piece equals it, else to "". With width 2, data "0103" makes "=03" true
		// and "<>01" false.
		if(!data.equals("")){
		if(opr.equals("=")|opr.equals("<>")){
		int codewidth = clsFn.getCodeWidthByPgIndex(leftOperand);
		String write = clsFn.splittingByCodewidth(data,codewidth).containsValue(rightOperand)? rightOperand :"";
		data =write ;
		}}else{
		if(opr.equals("=")|opr.equals("<>")){
		}else{
			// An unanswered field counts as 0 for ordered comparisons, so "<5" is true when empty.
			data = "0";
		}
		}
		if(opr.equals("=")){
			if(data.equals(rightOperand)){
				mResultStack.push(true);
		}
			else{
				mResultStack.push(false);
			} 
		}else if(opr.equals("<>")){
			if(!data.equals(rightOperand)){
				mResultStack.push(true);
		}
			else{
				mResultStack.push(false);
			} 
		}else if(opr.equals("<")){
			if(data.equals("")){
				mResultStack.push(false);
			}else{
				// Ordered comparisons here parse as double.
				if(Double.parseDouble(data) < Double.parseDouble(rightOperand)){
					mResultStack.push(true);
				}else{
					mResultStack.push(false);
				}
			}
		}else if(opr.equals(">")){
			if(data.equals("")){
				mResultStack.push(false);
			}else{
				if(Double.parseDouble(data) > Double.parseDouble(rightOperand)){
					mResultStack.push(true);
				}else{
					mResultStack.push(false);
				}
			}
		}else if(opr.equals("<=")){
			if(data.equals("")){
				mResultStack.push(false);
			}else{
				if(Double.parseDouble(data) <=Double.parseDouble(rightOperand)){
					mResultStack.push(true);
				}else{
					mResultStack.push(false);
				}
			}
		}else if(opr.equals(">=")){
			if(data.equals("")){
				mResultStack.push(false);
			}else{
				if(Double.parseDouble(data) >= Double.parseDouble(rightOperand)){
					mResultStack.push(true);
				}else{
					mResultStack.push(false);
				}
			}
		}
	}
	

	private boolean SolveLogicalExp(boolean mResOne, boolean mResTwo,
			String mstrLogOpr) {
		boolean mresult;
		mresult = (mstrLogOpr.equals("&") ? (mResOne & mResTwo)
				: (mstrLogOpr.equals("|") ? (mResOne | mResTwo) : false));
		return mresult;
	}
	
	// Clears the answers of the pages skipped between pageend and gotopageno
	private void cleanData(int pageend, int gotopageno){

		try{
			// cleanIndex is reset to the row each pass because getRotateTag may overwrite it with
			// another routing row.
			cleanIndex = -1;
			for(int row=pageend+1;row < gotopageno;row++){
				cleanIndex = row;
				// Column 26 of the routing row holds "0" when the page has no rotation.
				String getoption = ClsDeclaration.arrRouting[row][26];
				String getReadyStatus []=null;
				
				if(!getoption.equals("0")){
					getReadyStatus = getRotateTag(getoption,cleanIndex);
				}
				// Reads the field cleanIndex, so the row set inside getRotateTag, if any, is used
				// here.
				String cleanQM[] = clsFn.getFieldToClean(row,cleanIndex,getReadyStatus);
			if(cleanQM != null){
					for(int k=0;k<cleanQM.length;k++){
						String n=cleanQM[k];
						if(n!=null){
							n = n.replace(" ", "");
							
							// A field that cannot be found is printed and skipped; any other
							// failure ends the loop over the remaining rows.
							try{
								NodeList nl = ClsDeclaration.gdataRow.getElementsByTagName(n);
								
									nl.item(0).setTextContent("");
							
							}catch(Exception ex){
								ex.printStackTrace();
							}
						}
					}
					//Write all data into xml
					clsFn.writeDataToXML(ClsDeclaration.gdoc, ClsDeclaration.DTXMLFile);			
				}
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		
	}
	
	private String[] getRotateTag(String getoption,int cleanIndex){
		String rotateAllItems[] = null ,getReadyStatus[] = null;
		// Drops the rotation prefix (mRotateLen + 1 characters). The rest starts with a question
		// id, a comma, then a "(...)" list whose first value is the rotated question.
		String getrotateQIDs = getoption.replace(" ", "").substring(ClsRotation.mRotateLen+1);
		String Qno = getrotateQIDs.substring(0,getrotateQIDs.indexOf(","));
		// The looked-up routing value must parse as an int.
		this.cleanIndex= Integer.parseInt(clsFn.SeekColFromRouting(Qno, 10,17));
		String getrotateValues []= (getrotateQIDs.substring(getrotateQIDs.indexOf("(")+1,getrotateQIDs.indexOf(")"))).split(",");
		Qno  =  getrotateValues[0];
		// With several values in the list, the item indexes are found by question number; with one
		// value, by question name.
		if(getrotateValues.length>1){
			int getCellQno = clsFn.SeekQnoFromQre(Qno, 1);
			int Qindexes[] = clsFn.getQreIndexes(getCellQno, ClsDeclaration.arrQre, 0, 2, "sideHeading");
			rotateAllItems = getFilteredRotateArray(Qindexes, getrotateValues[1], getrotateValues[2], cleanIndex);
		}else{
			int Qindexes[] = clsFn.getQreIndexesbyQname(Qno, ClsDeclaration.arrQre, 1, 2,"sideHeading");
			rotateAllItems = getSimpleRotateArray(Qindexes);
		}
		getReadyStatus = rotateAllItems;
		return getReadyStatus;
	}

	private String[] getFilteredRotateArray(int[] Qindexes, String filterCol,String filterType, int cleanIndex) {
		int i=0,j=0;
		// Qindexes is [start, end), and the codes come from column 3 of each row.
		String Qcode[] = new String[Qindexes[1]-Qindexes[0]];
		for (i = Qindexes[0],j = 0; i < Qindexes[1]; i++,j++) {
			
				Qcode[j] = ClsDeclaration.arrQre[i][3];
				
		}
		return Qcode;	
	}
	
	private String[] getSimpleRotateArray(int[] Qindexes) {
		int i=0,j=0;
		String Qcode[] = new String[Qindexes[1]-Qindexes[0]];
		for (i = Qindexes[0],j = 0; i < Qindexes[1]; i++,j++) {
			Qcode[j] = ClsDeclaration.arrQre[i][3];
		}
		return Qcode;
	}

}
