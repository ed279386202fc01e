/*
 * Evaluates semicolon-separated conditions against answer values with a result stack of "("
 * markers and booleans and an operator stack of "&" and "|". condition splits each entry into a
 * bracketed test and a T/F flag, scans the test character by character, evaluates each comparison
 * through EvaluateExpression and SolveExpression, and lets ScanTokenType fold each closed brace
 * into one boolean. The verdict and alert message are chosen from that boolean, the flag and
 * whether an alert message was passed.
 */
package org.pridefen.red;

import java.util.HashMap;
import java.util.Stack;

public class ClsCellCondtion {

	/**
	 * Raw stacks, recreated for every condition entry.
	 */
	public static Stack	mResultStack;
	public static Stack	mOperatorStack;
	ClsFunction clsFn;
	int gotoLength = 4;
	int cleanIndex = 1;
	HashMap<String, String> mhsData_Values;
	final int TTSBrace = 0;
	final int TTCBrace = 1;
	final int TTVariable = 2;
	final int TTRelational = 3;
	final int TTLogAnd = 4;
	final int TTLogOr = 5;
	
	public boolean condition(String allCondition, HashMap<String, String> mhsData_Values,String showAlertMsg,String[] selectionmsg)
	{
		boolean returnvalue = false;
		clsFn = new ClsFunction();
		this.mhsData_Values = mhsData_Values;
		

		String StrArray[] = allCondition.replace(" ", "").split(";");
		
		for (int row = 0; row < StrArray.length; row++) {
			mResultStack = new Stack<Boolean>();
			mOperatorStack = new Stack<Character>();

			String condition = StrArray[row];
			
			String str[] = condition.split(":");
			String ifCond = str[0];
			String OptionValue = str[1];
			// Drops the two characters before the test and keeps through the last ")", so a
			// prefixed ((a=1)&(b=2)) gives exactly that text.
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

			
			// Once any entry sets returnvalue true it stays true, while selectionMsg is
			// overwritten by every entry, so the last one wins. True picks messages 0 and 2, false
			// 1 and 3; the second is added only for multi-language alerts in a language other than
			// English.
			if (mResultStack.peek().equals(true)) {
				// With no alert message, flag T matches a true test; with one, the flag is
				// inverted.
				if(showAlertMsg.equals("") & OptionValue.equals("T")){
					returnvalue = true;
				}else if(!showAlertMsg.equals("") & OptionValue.equals("F")){
					returnvalue = true;
				}
				if(ClsDeclaration.isMulti_lang_alert & !ClsCapiupdate.mTempLangSel.equalsIgnoreCase("English")){
					ClsDeclaration.selectionMsg = selectionmsg[0]+"\n"+selectionmsg[2];
				}else{
					ClsDeclaration.selectionMsg = selectionmsg[0]; 
				}
			}else if(mResultStack.peek().equals(false)){
				if(showAlertMsg.equals("") & OptionValue.equals("F")){
					returnvalue = true;
				}else if(!showAlertMsg.equals("") & OptionValue.equals("T")){
					returnvalue = true;
				}
				if(ClsDeclaration.isMulti_lang_alert & !ClsCapiupdate.mTempLangSel.equalsIgnoreCase("English")){
					ClsDeclaration.selectionMsg = selectionmsg[1]+"\n"+selectionmsg[3];
				}else{
					ClsDeclaration.selectionMsg = selectionmsg[1];
				}
			}
		
		}
		return returnvalue;
	}

	/**
	 * ")" replaces the top boolean and its "(" with that boolean, then, if an operator is pending
	 * and a boolean lies beneath, combines them. For ((a=1)&(b=2)) with a=1, b=3 the stack reaches
	 * "(", true, false, folds with & to "(", false, and the last ")" leaves false.
	 */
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
		// Calling the function to solve the expression
		leftOperand = (ClsDeclaration.mRotateOn) ? leftOperand.concat("_").concat(ClsRotation.mRotateCode[ClsDeclaration.mRotateIndex]) : leftOperand;
		SolveExpression(leftOperand, opr, rightOperand);
	}

	private String DecideOperator(String mstrexp) {

		// Two-character operators are tested first so "<=", ">=" and "<>" are not read as "<" or
		// ">".
		String mstrOpr = (mstrexp.contains("<=")) ? "<=" : ((mstrexp
				.contains(">=")) ? ">=" : ((mstrexp.contains("<>")) ? "<>"
				: ((mstrexp.contains("<")) ? "<" : ((mstrexp.contains(">")) ? ">"
						: ((mstrexp.contains("=")) ? "=" : "")))));

		return mstrOpr;
	}
	
	private void SolveExpression(String leftOperand, String opr, String rightOperand) {
		rightOperand = (rightOperand.equals("''")) ? "" : rightOperand;
		// Values come from the passed map first, then from the data row's element of that name;
		// null counts as empty.
		String value = mhsData_Values.get(leftOperand);
		if(!mhsData_Values.containsKey(leftOperand))
			value=ClsDeclaration.gdataRow.getElementsByTagName(leftOperand).item(0).getTextContent().toString();
		
		value = (value == null) ? "" : value;
		// "=" and "<>" compare text exactly, so "05" differs from "5", and "<>''" is true for any
		// non-space character; the others parse integers and are false for an empty value.
		if(opr.equals("=")){
			if(value.equals(rightOperand)){
				mResultStack.push(true);
			}else{
				mResultStack.push(false);
			}
		}else if(opr.equals("<>")){
			if(rightOperand.equals("")){
				if(value.replace(" ", "").length() > 0){
					mResultStack.push(true);
				}else{
					mResultStack.push(false);
				}
			}else{
				if(!value.equals(rightOperand)){
					mResultStack.push(true);
				}else{
					mResultStack.push(false);
				}
			}
		}else if(opr.equals("<")){
			if(value.equals("")){
				mResultStack.push(false);
			}else{
				if(Integer.parseInt(value) < Integer.parseInt(rightOperand)){
					mResultStack.push(true);
				}else{
					mResultStack.push(false);
				}
			}
		}else if(opr.equals(">")){
			if(value.equals("")){
				mResultStack.push(false);
			}else{
				if(Integer.parseInt(value) > Integer.parseInt(rightOperand)){
					mResultStack.push(true);
				}else{
					mResultStack.push(false);
				}
			}
		}else if(opr.equals("<=")){
			if(value.equals("")){
				mResultStack.push(false);
			}else{
				if(Integer.parseInt(value) <= Integer.parseInt(rightOperand)){
					mResultStack.push(true);
				}else{
					mResultStack.push(false);
				}
			}
		}else if(opr.equals(">=")){
			if(value.equals("")){
				mResultStack.push(false);
			}else{
				if(Integer.parseInt(value) >= Integer.parseInt(rightOperand)){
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
		// An operator other than "&" or "|" gives false.
		mresult = (mstrLogOpr.equals("&") ? (mResOne & mResTwo)
				: (mstrLogOpr.equals("|") ? (mResOne | mResTwo) : false));
		return mresult;
	}
}
