/*
 * Turns each condition string in an array into a "1" or "0" flag, keyed by its 1-based position. A
 * condition is a parenthesised expression of relational tests joined by & and |. SolveMask walks
 * it one character at a time, and MaskScanTokenType pushes "(" markers and operators onto two
 * stacks. Each relational test is cut out and evaluated against the answers in
 * ClsDeclaration.gdataRow by EvaluateExpression and SolveExpression. Closing braces fold the
 * Boolean results together until one is left. onMask must run first, since it creates the
 * ClsFunction that SolveExpression uses.
 */
package org.pridefen.red;

import java.util.HashMap;
import java.util.Stack;

public class ClsMultiGridMask {
	/**
	 * Result of the last onMask call; it is reset to an empty map at the start of each call and
	 * replaced by the full map at its end.
	 */
	public static HashMap<String, String> gMask;
	/**
	 * Created anew in each onMask call; SolveExpression uses it to split a stored answer by the
	 * code width of its question.
	 */
	ClsFunction clsFn;

	/**
	 * Token kinds returned by MaskScanTokenType; SolveMask acts only on TTVariable, and the other
	 * values only report which character was seen.
	 */
	final int TTSBrace = 0;
	final int TTCBrace = 1;
	final int TTVariable = 2;
	final int TTRelational = 3;
	final int TTLogAnd = 4;
	final int TTLogOr = 5;

	public ClsMultiGridMask() {
	}

	public HashMap<String, String> onMask(String[] P_arrMultiGrid) {
		HashMap<String, String> lmapMaskExp = new HashMap<String, String>();
		gMask = new HashMap<String, String>();
		clsFn = new ClsFunction();
		for (int i = 0; i < P_arrMultiGrid.length; i++) {
			String lExp = P_arrMultiGrid[i];
			String Maskvalue = "0";

			// Null, empty and literal "0" entries are stored as "0" without being evaluated.
			if (lExp == null) {
				lExp = "";
			}
			if (lExp.equals("")) {
				lExp = "0";
			}

			if (!lExp.equals("0")) {
				Maskvalue = SolveMask(lExp);
			}
			// Keys are 1-based positions, so a three-element array yields keys "1", "2" and "3".
			lmapMaskExp.put("" + (i + 1), Maskvalue);

		}
		gMask = lmapMaskExp;
		return lmapMaskExp;
	}

	private String SolveMask(String P_lsMultiGrid) {
		// holds "(" markers and Boolean results
		Stack<Object> lValue;
		Stack<String> lOperator;
		lValue = new Stack<Object>();
		lOperator = new Stack<String>();
		// Drops anything outside the first "(" and the last ")", so "x((Q1=2))y" becomes
		// "((Q1=2))"; both braces must be present, or substring throws.
		P_lsMultiGrid = P_lsMultiGrid.substring(P_lsMultiGrid.indexOf("("),
				P_lsMultiGrid.lastIndexOf(")") + 1);
		// Trace of "((Q1=2)&(Q2>3))": two markers are pushed; Q1=2 pushes b1, and its ")" swaps
		// the marker for b1; & goes on the operator stack; "(" and Q2>3 push a marker and b2; the
		// next ")" combines b2 with b1 through &; the last ")" removes the outer marker, leaving
		// one Boolean.
		for (int i = 0; i < P_lsMultiGrid.length(); i++) {
			int ltype = MaskScanTokenType("" + P_lsMultiGrid.charAt(i), lValue,
					lOperator);
			// A relational test runs up to the next ")", so at "Q1=2)&(..." the text "Q1=2" is
			// evaluated and one Boolean is pushed.
			if (ltype == TTVariable) {
				// QRE
				int lEqdindex = P_lsMultiGrid.indexOf(")", i);
				String lsMultiGridexp = P_lsMultiGrid.substring(i, lEqdindex);
				EvaluateExpression(lsMultiGridexp, lValue);
				// continue with the closing brace itself
				i = lEqdindex - 1;
			}

		}
		// return 1 if multi else return 0
		Boolean lbResult = (Boolean) lValue.peek();
		String lsResult;
		if ((lbResult.equals(true))) {
			lsResult = "1";
		} else {
			lsResult = "0";
		}
		return lsResult;

	}

	private int MaskScanTokenType(String s, Stack<Object> lValue,
			Stack<String> lOperator) {
		if (s.equals("(")) {
			lValue.push("(");
			return TTSBrace;
		} else if (s.equals(")")) {
			// Closing brace: the top result and the "(" marker under it are replaced by that
			// result.
			Boolean ret = (Boolean) lValue.peek();
			lValue.pop();
			lValue.pop();
			lValue.push(ret);
			// With an operator pending, the new result is the right operand; if a Boolean rather
			// than a marker lies below it, that is the left operand, and the two are combined with
			// the most recent operator.
			if (lOperator.size() > 0) {
				Boolean ret2 = (Boolean) lValue.peek();
				lValue.pop();
				if (!("" + lValue.peek()).equals("(")) {
					Boolean ret1 = (Boolean) lValue.peek();
					lValue.pop();
					String lExpr = lOperator.peek();
					lOperator.pop();
					ret = SolveLogicalExp(ret2, ret1, lExpr);
					lValue.push(ret);
				} else {
					lValue.push(ret2);
				}

			}
			return TTCBrace;

		} else if (s.equals("&")) {
			lOperator.push("&");
			return TTLogAnd;
		} else if (s.equals("|")) {
			lOperator.push("|");
			return TTLogOr;
		} else {
			return TTVariable;
		}
	}

	/**
	 * Splits a test such as "Q3>=18" around its operator into question name "Q3", operator ">="
	 * and value "18", then evaluates it, pushing one Boolean.
	 */
	private void EvaluateExpression(String lExpr, Stack<Object> lValue) {
		// Decide operatpr
		String loperator = DecideOperator(lExpr);
		// Solve Expression
		SolveExpression(
				lExpr.substring(0,
						lExpr.indexOf(loperator.substring(0, loperator.length()))),
						loperator,
				lExpr.substring(lExpr.indexOf(loperator) + loperator.length()),
				lValue);
	}

	/**
	 * The order of checks matters: "<=", ">=" and "<>" must be matched before "<", ">" and "=",
	 * which occur inside them.
	 */
	private String DecideOperator(String lExpr) {
		String loperator;
		if (lExpr.contains("<="))
			loperator = "<=";
		else if (lExpr.contains(">="))
			loperator = ">=";
		else if (lExpr.contains("<>"))
			loperator = "<>";
		else if (lExpr.contains("<"))
			loperator = "<";
		else if (lExpr.contains(">"))
			loperator = ">";
		else if (lExpr.contains("="))
			loperator = "=";
		else
			loperator = "";
		return loperator;

	}

	private void SolveExpression(String lQname, String loperator, String lvalue,
			Stack<Object> lValue) {
		// The literal '' in a condition stands for an empty answer, so Q1='' is true when the
		// question has no answer.
		if (lvalue.equals("''"))
			lvalue = "";

		// Reads the text of the first element named after the question in the current data row and
		// strips all spaces from it.
		String actualvalue = ClsDeclaration.gdataRow
				.getElementsByTagName(lQname).item(0)
				.getTextContent().replace(" ", "");

		if (actualvalue.equals(""))
			actualvalue = "";
		else {
			// For = and <> against a non-empty value, the answer is split by the question's code
			// width and the test becomes a membership check. If the split map holds the value,
			// actualvalue becomes that value, otherwise empty. = is then true only for a contained
			// code, and <> otherwise.
			if (loperator.equals("=") || loperator.equals("<>")) {
				if (!lvalue.equals("")) {
					int iCount = clsFn.getCodeWidthByPgIndex(lQname);
					HashMap<String, String> mapBR = clsFn.splittingByCodewidth(
							actualvalue, iCount);
					if (mapBR.containsValue(lvalue))
						actualvalue = lvalue;
					else {
						actualvalue = "";
					}
				}
			}
		}
		if (loperator.equals("=")) {
			if (actualvalue.equals(lvalue))
				lValue.push(true);
			else
				lValue.push(false);
		} else if (loperator.equals("<>")) {
			if (!(actualvalue.equals(lvalue)))
				lValue.push(true);
			else
				lValue.push(false);
		} else if (loperator.equals("<")) {
			// Numeric tests are false for an empty answer; otherwise both sides are parsed as int,
			// and a non-numeric side throws NumberFormatException.
			if (actualvalue.equals("")) {
				lValue.push(false);
			} else if (Integer.parseInt(actualvalue) < Integer
					.parseInt(lvalue))
				lValue.push(true);
			else
				lValue.push(false);
		} else if (loperator.equals(">")) {
			if (actualvalue.equals("")) {
				lValue.push(false);
			} else if (Integer.parseInt(actualvalue) > Integer
					.parseInt(lvalue))
				lValue.push(true);
			else
				lValue.push(false);
		} else if (loperator.equals("<=")) {
			if (actualvalue.equals("")) {
				lValue.push(false);
			} else if (Integer.parseInt(actualvalue) <= Integer
					.parseInt(lvalue))
				lValue.push(true);
			else
				lValue.push(false);
		} else if (loperator.equals(">=")) {
			if (actualvalue.equals("")) {
				lValue.push(false);
			} else if (Integer.parseInt(actualvalue) >= Integer
					.parseInt(lvalue))
				lValue.push(true);
			else
				lValue.push(false);
		}

	}

	/**
	 * Uses the non-short-circuit & and |, so operand order makes no difference; any other operator
	 * string gives false.
	 */
	private boolean SolveLogicalExp(boolean exp1, boolean exp2, String lExpr) {

		if (lExpr.equals("&"))
			return (exp1 & exp2);
		else if (lExpr.equals("|"))
			return (exp1 | exp2);
		else
			return false;
	}
}
