/*
 * Works out whether each row in a range of questionnaire rows is enabled, by evaluating its
 * condition formula against answers in the current data row. onEnableCheck reads each formula and,
 * unless it is already the literal "0" or "1", passes it to SolveEnableCheck, which scans it one
 * character at a time using a value stack and an operator stack. EvaluateExpression splits each
 * bracketed comparison and SolveExpression evaluates it, pushing a Boolean. Closing brackets then
 * fold the results together with & or |. The result map gives each tag its "0"/"1" result plus an
 * "E"-prefixed entry derived from it.
 */
package org.pridefen.red;

import java.util.HashMap;
import java.util.Stack;

import org.w3c.dom.NodeList;

import static org.pridefen.red.ClsDeclaration.*;
import static org.pridefen.red.ClsRotation.mRotateCode;

public class ClsEnableCheck {
    /**
     * Token kinds returned by EnableCheckScanTokenType. Only a variable token needs work in the
     * scan loop, because brackets and operators update the stacks while being classified.
     */
    final int TTSBrace = 0;
    final int TTCBrace = 1;
    final int TTVariable = 2;
    final int TTRelational = 3;
    final int TTLogAnd = 4;
    final int TTLogOr = 5;

    ClsFunction clsFn;

    public ClsEnableCheck() {
        clsFn = new ClsFunction();
    }

    /**
     * Evaluates rows from startIndex up to but not including endIndex. syntax is passed through to
     * choose code widths for = and <> tests.
     */
    public HashMap<String, String> onEnableCheck(String syntax, int startIndex, int endIndex) {

        HashMap<String, String> hsEnable;
        hsEnable = new HashMap<String, String>();

        for (int i = startIndex; i < endIndex; i++) {
            String strTagName = arrQre[i][3];
            String strForumla = arrQre[i][26];

            // The text after the last closing bracket picks the E value used when the formula is
            // false: "F" gives "0" and anything else gives "1". A formula without brackets, such
            // as "0", yields the whole string here and so gives "1".
            String lastCondition = strForumla.substring(strForumla.lastIndexOf(")") + 1);
            String strValWOEnableCheck = (lastCondition.equals("F") ? "0" : "1");
            //Check For Skip Condition
            if (strForumla.equals("0") || strForumla.equals("1")){

            }else{
                strForumla = SolveEnableCheck(strForumla, syntax);
            }

            // A true formula always sets the E entry to "0". For example, "(Q1=2)F" gives E "0"
            // whether true or false, while "(Q1=2)" gives E "1" when false.
            if(strForumla.equals("1")){
                hsEnable.put("E"+strTagName,"0");
            }else{
                hsEnable.put("E"+strTagName,strValWOEnableCheck);
            }

            hsEnable.put(strTagName, strForumla);

        }


        return hsEnable;

    }

    /**
     * Drops any text before the first "(" and after the last ")", then scans. Trace for
     * "(A=2)&(B>3)": "(" pushes a marker, "A=2" pushes its Boolean and ")" removes the marker. "&"
     * goes on the operator stack, the second group pushes its Boolean, and its ")" combines both
     * with & so the top of the value stack is the answer. & and | have no precedence; each
     * operator is applied as a group closes.
     */
    private String SolveEnableCheck(String strForumla, String syntax) {

        // holds both "(" markers and Boolean results
        Stack sValStack = new Stack<>();
        Stack<String> sOprStack = new Stack<>();
        strForumla = strForumla.substring(strForumla.indexOf("("), strForumla.lastIndexOf(")") + 1);//extract till last "()" bracket

        for (int i = 0; i < strForumla.length(); i++) {
            int tokenType = EnableCheckScanTokenType("" + strForumla.charAt(i), sValStack, sOprStack);

            switch (tokenType) {
                case TTSBrace:
                    break;
                case TTCBrace:
                    break;
                case TTVariable:
                    // A variable token runs to the next ")", so the whole comparison is evaluated
                    // at once. The index then moves so the following pass reads that bracket.
                    String strBraceBlock = strForumla.substring(i, strForumla.indexOf(")", i));//extract from variable till immidiate ) from it
                    EvaluateExpression(strBraceBlock, sValStack, syntax);
                    i = strForumla.indexOf(")", i) - 1;//next pass reads the immidiate ) after the variable
                    break;
                case TTRelational:
                    break;
                case TTLogAnd:
                    break;
                case TTLogOr:
                    break;
            }

        }

        // A true value on top of the stack maps to "1", and anything else to "0".
        String returnValue = sValStack.peek().equals(true) ? "1" : "0";
        return returnValue;
    }

    /**
     * Classifies one character and does the stack work for brackets and operators. Any other
     * character is taken as the start of a comparison.
     */
    private int EnableCheckScanTokenType(String ch, Stack sValStack, Stack<String> sOprStack) {
        boolean val = false;

        if (ch.equals("(")) {

            sValStack.push("(");
            return TTSBrace;

        } else if (ch.equals(")")) {
            // A closing bracket pops the value just produced and the "(" marker beneath it, then
            // pushes the value back.
            val = (Boolean) sValStack.peek();
            sValStack.pop();
            sValStack.pop();
            sValStack.push(val);
            // With an operator pending, the new value is combined with the value below it only
            // when that entry is not an open marker. Otherwise the value is pushed back and the
            // operator waits for a later bracket.
            if (sOprStack.size() > 0) {
                boolean val2 = (Boolean) sValStack.peek();
                sValStack.pop();
                String s = sValStack.peek() + "";
                if (!s.equals("(")) {
                    val = (Boolean) sValStack.peek();
                    sValStack.pop();
                    String opr = sOprStack.peek();
                    sOprStack.pop();
                    val = SolveLogicalExp(val2, val, opr);
                    sValStack.push(val);
                } else {
                    sValStack.push(val2);
                }
            }

            return TTCBrace;

        } else if (ch.equals("&")) {
            sOprStack.push("&");
            return TTLogAnd;

        } else if (ch.equals("|")) {
            sOprStack.push("|");
            return TTLogOr;

        } else {
            return TTVariable;

        }

    }


    /**
     * Splits a comparison such as "Q5<=3" into variable "Q5", operator "<=" and value "3". A "{"
     * in the variable name cuts the name there and appends "_" plus the current rotation code.
     */
    private void EvaluateExpression(String expr, Stack<Boolean> sValStack, String syntax) {

        String operator = DecideOperator(expr);
        String variableName = expr.substring(0, expr.indexOf(operator));
        String strValue = expr.substring(expr.indexOf(operator) + operator.length());

        if (variableName.contains("{")) variableName = variableName.substring(0, variableName.indexOf("{")).concat("_").concat(mRotateCode[mRotateIndex]);

        SolveExpression(variableName, operator, strValue, sValStack, syntax);

    }

    /**
     * Two-character operators are tested before their one-character prefixes, so "<=" is not read
     * as "<" and "<>" not as "<" or ">". Returns an empty string when no operator is found.
     */
    private String DecideOperator(String expr) {
        String operator = "";
        if (expr.contains("<=")) {
            operator = "<=";
        } else if (expr.contains(">=")) {
            operator = ">=";
        } else if (expr.contains("<>")) {

            operator = "<>";
        } else if (expr.contains("<")) {

            operator = "<";
        } else if (expr.contains(">")) {

            operator = ">";
        } else if (expr.contains("=")) {
            operator = "=";
        } else {
            operator = "";
        }
        return operator;

    }

    /**
     * Looks up the first element named variableName in the data row and pushes exactly one Boolean
     * for the comparison.
     */
    private void SolveExpression(String variableName, String OperatorType, String strValue, Stack<Boolean> sValStack, String syntax) {
        NodeList no;

        no = gdataRow.getElementsByTagName(variableName);

        Boolean matched = false;
        String strVal = no.item(0).getTextContent();

        if (!strVal.equals("")) {
            // For = and <>, clsFn splits the stored answer using this variable's code width from
            // syntax. The answer then counts as equal to strValue when strValue is among the
            // returned map's values, and as empty otherwise.
            if (OperatorType.equals("=") || OperatorType.equals("<>") ) {
                int mCodeWidth = clsFn.getCodeWidthBySyntax(syntax, variableName);
                HashMap<String, String> hsTempMappingcode = clsFn.splittingByCodewidth(strVal, mCodeWidth);
                strVal = hsTempMappingcode.containsValue(strValue) ? strValue : "";
            }
        } else {
            // For = and <>, an empty answer stays empty, so = fails and <> succeeds unless the
            // expected value is itself empty.
            if(OperatorType.equals("=") || OperatorType.equals("<>")){
                //no rule
            }else{
                // An empty answer counts as 0 for ordered comparisons, so "Q2>3" with no answer is
                // false and "Q2<3" is true.
                strVal = "0";
            }
        }

        if (OperatorType.equals("=")) {
            matched = false;
            if (strVal.equals(strValue)) matched = true;
            sValStack.push(matched);

        } else if (OperatorType.equals("<>")) {
            matched = false;
            if (!strVal.equals(strValue)) matched = true;
            sValStack.push(matched);

        } else if (OperatorType.equals("<")) {
            // Ordered comparisons parse both sides as doubles, so "10" > "9" holds even though it
            // would fail as a text comparison.
            matched = false;
            if(strVal.equals("")){

            } else if (Double.parseDouble(strVal) < Double.parseDouble(strValue)) {
                matched = true;
            }
            sValStack.push(matched);
        } else if (OperatorType.equals(">")) {
            matched = false;
            if(strVal.equals("")){

            } else if (Double.parseDouble(strVal) > Double.parseDouble(strValue)) {
                matched = true;
            }
            sValStack.push(matched);
        } else if (OperatorType.equals("<=")) {
            matched = false;
            if(strVal.equals("")){

            } else if (Double.parseDouble(strVal) <= Double.parseDouble(strValue)) {
                matched = true;
            }
            sValStack.push(matched);
        } else if (OperatorType.equals(">=")) {
            matched = false;
            if(strVal.equals("")){

            } else if (Double.parseDouble(strVal) >= Double.parseDouble(strValue)) {
                matched = true;
            }
            sValStack.push(matched);
        }

    }

    /**
     * Combines two results with & or |, and any other operator gives false. Both operators are
     * symmetric, so argument order does not matter.
     */
    private boolean SolveLogicalExp(boolean val1, boolean val2, String OperatorType) {
        boolean val = false;
        if (OperatorType.equals("&")) {
            val = val1 & val2;
        } else if (OperatorType.equals("|")) {
            val = val1 | val2;
        }
        return val;
    }

}
