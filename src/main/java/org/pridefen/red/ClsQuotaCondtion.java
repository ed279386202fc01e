/*
 * Evaluates a quota condition string against the current respondent's answers. quotaCondition
 * splits the string at ';' and scans each part character by character. ScanTokenType pushes '('
 * markers and '&'/'|' operators onto two static stacks and folds a group when it meets ')'. Each
 * comparison such as Q1>=3 goes through EvaluateExpression and SolveExpression, which push one
 * Boolean result. The stacks are reset for each part, and the first part that yields true ends the
 * call.
 */
package org.pridefen.red;

import java.util.Stack;

import org.w3c.dom.NodeList;

public class ClsQuotaCondtion {

    /**
     * Token kinds returned by ScanTokenType; only the brace, variable and logical kinds are
     * produced there.
     */
    final int TTSBrace=0,TTCBrace=1,TTVariable=2,TTRelational=3,TTLogAnd=4,
            TTLogOr=5;
    /**
     * Holds "(" markers and Boolean results; after a well-formed part its top is that part's
     * result.
     */
    public static Stack mResultQuotaStack ;
    public static Stack mOperatorQuotaStack ;
    ClsFunction clsFn ;

    public ClsQuotaCondtion() {
    }

    /**
     * True as soon as one ';'-separated part is true, so parts act as an OR. Only the text before
     * ':' is used, minus its first two characters and anything after the last ')'.
     */
    public boolean quotaCondition(String Desc) {

        clsFn = new ClsFunction();
        Desc = Desc.replace(" ", "");
        String[] conditions = Desc.split(";");
        for (int i = 0; i < conditions.length; i++) {

            mResultQuotaStack = new Stack();
            mOperatorQuotaStack = new Stack();

            Desc = conditions[i].split(":")[0];
            Desc = Desc.substring(2, Desc.lastIndexOf(")") + 1);
            int cl = 0;
            // Every character goes through ScanTokenType, which updates the stacks as a side
            // effect. Any other character starts a comparison that runs to the next ')', so cl
            // jumps there and that ')' is scanned next; otherwise cs equals cl and the scan moves
            // on by one.
            for (int cs = 0; cs < Desc.length(); cs = cl) {

                if (ScanTokenType("" + Desc.charAt(cs)) == this.TTVariable) {

                    cl = Desc.indexOf(")", cs);
                    EvaluateExpression(Desc.substring(cs, cl));
                }
                if (cs == cl)
                    cl = cs + 1;
            }
            if ((boolean) mResultQuotaStack.peek())
                return true;
        }

        return (boolean) mResultQuotaStack.peek();
    }

    private int ScanTokenType(String strToken) {
        if (strToken.equals("(")) {
            mResultQuotaStack.push("(");
            return this.TTSBrace;
        } else if (strToken.equals(")")) {
            // replace the closed group by its result, then combine it with the preceding result
            Boolean LeftVal = (Boolean) mResultQuotaStack.peek(), RightVal;
            mResultQuotaStack.pop();
            mResultQuotaStack.pop();
            mResultQuotaStack.push(LeftVal);
            // Example (Q1=2)|(Q2>5), first true and second false: the first ')' leaves [true];
            // then '|' and '(' give [true,"("]; the comparison adds false; this ')' leaves
            // [true,false], and with an operator pending they fold to true|false = true.
            if (mOperatorQuotaStack.size() > 0) {
                RightVal = (Boolean) mResultQuotaStack.peek();
                mResultQuotaStack.pop();
                if (!("" + mResultQuotaStack.peek()).equals("(")) {
                    LeftVal = (Boolean) mResultQuotaStack.peek();
                    mResultQuotaStack.pop();
                    String Operator = (String) mOperatorQuotaStack.peek();
                    mOperatorQuotaStack.pop();
                    // & and | are symmetric, so the argument order does not change the result.
                    mResultQuotaStack.push(SolveLogicalExp(RightVal, LeftVal, Operator));
                } else {
                    mResultQuotaStack.push(RightVal);
                }
            }
            return (this.TTCBrace);
        } else if (strToken.equals("&")) {
            mOperatorQuotaStack.push("&");
            return (this.TTLogAnd);
        } else if (strToken.equals("|")) {
            mOperatorQuotaStack.push("|");
            return (this.TTLogOr);
        }
        return (this.TTVariable);

    }

    private void EvaluateExpression(String strExpr) {
        String strParts[] = new String[2];
        String op = DecideOperator(strExpr);
        // Splits at the first occurrence of the operator; Q5<>3 gives Q5 and 3.
        strParts[0] = strExpr.substring(0, strExpr.indexOf(op));
        strParts[1] = strExpr.substring((strExpr.indexOf(op) + op.length()));
        // A '{' marks a per-item question: the text from '{' on becomes '_' plus the current
        // rotation code, or plus the grid row index when isgotoclick is set.
        if (strParts[0].contains("{") & !ClsDeclaration.isgotoclick)
            strParts[0] = strParts[0].substring(0, strParts[0].indexOf("{")).concat("_").concat(ClsRotation.mRotateCode[ClsDeclaration.mRotateIndex]);
        else if (strParts[0].contains("{")&ClsDeclaration.isgotoclick)
            strParts[0] =strParts[0].substring(0, strParts[0].indexOf("{")).concat("_").concat(ClsDeclaration.currentgridrowindex + "");
        SolveExpression(strParts[0], op, strParts[1]);

    }

    /**
     * Two-character operators are tested first, so <=, >= and <> are not mistaken for <, > or =.
     */
    private String DecideOperator(String strExpr) {
        if (strExpr.contains("<="))
            return ("<=");
        else if (strExpr.contains(">="))
            return (">=");
        else if (strExpr.contains("<>"))
            return ("<>");
        else if (strExpr.contains("<"))
            return ("<");
        else if (strExpr.contains(">"))
            return (">");
        else if (strExpr.contains("="))
            return ("=");
        else
            return ("");

    }

    /**
     * Reads the first element named strQno in the current data row and pushes one Boolean for each
     * operator DecideOperator can return other than the empty one.
     */
    private void SolveExpression(String strQno, String Operator, String RightValue) {
        String strQList;
        Boolean Value = false;

        NodeList gF_qList = ClsDeclaration.gdataRow.getElementsByTagName(strQno);
        strQList = gF_qList.item(0).getTextContent();

        if (!strQList.equals("")) {
            // For = and <>, a non-empty answer is reduced to RightValue if the codes from
            // splittingByCodewidth include it, else to empty. So = tests whether the answer
            // contains the code and <> whether it does not; an empty answer fails = and passes <>
            // unless RightValue is empty.
            if (Operator.equals("=")|Operator.equals("<>")) {
                int codeWidth = ClsDeclaration.hsQuotaCodeWidthRow.get(strQno);
                if (clsFn.splittingByCodewidth(strQList, codeWidth).containsValue(RightValue))
                    strQList = RightValue;
                else
                    strQList = "";
            }
        } else if (!Operator.equals("=") & !Operator.equals("<>")) {
            // an empty answer counts as zero in numeric comparisons
            strQList = "0";
        }

        if (Operator.equals("=")) {
            if ((strQList.equals(RightValue)) ) {
                Value = true;
            } mResultQuotaStack.push(Value);
        } else if (Operator.equals("<>")) {
            if (!(strQList.equals(RightValue))) {
                Value = true;
            }  mResultQuotaStack.push(Value);

        } else if (Operator.equals("<")) {

            if (strQList.equals("")) {
                Value = false;
            } else {
                // Both sides are parsed as doubles, so "10" > "9" holds; a non-numeric value
                // throws NumberFormatException.
                if (Double.parseDouble(strQList) < Double.parseDouble(RightValue)) {
                    Value = true;
                } else {
                    Value = false;
                }
            }

            mResultQuotaStack.push(Value);
        } else if (Operator.equals(">")) {
            if (strQList.equals("")) {
                Value = false;
            } else {
                if (Double.parseDouble(strQList) > Double.parseDouble(RightValue)) {
                    Value = true;
                } else {
                    Value = false;
                }
            }
            mResultQuotaStack.push(Value);
        } else if (Operator.equals("<=")) {
            if (strQList.equals("")) {
                Value = false;
            } else {
                if (Double.parseDouble(strQList) <= Double.parseDouble(RightValue)) {
                    Value = true;
                } else {
                    Value = false;
                }
            }
            mResultQuotaStack.push(Value);
        } else if (Operator.equals(">=")) {
            if (strQList.equals("")) {
                Value = false;
            } else {
                if (Double.parseDouble(strQList) >= Double.parseDouble(RightValue)) {
                    Value = true;
                } else {
                    Value = false;
                }
            }
            mResultQuotaStack.push(Value);
        }

    }

    private boolean SolveLogicalExp(boolean LeftVal, boolean RightVal, String Operator) {
        {
            if (Operator.equals("&"))
                return (LeftVal & RightVal );
            if (Operator.equals("|"))
                return (LeftVal | RightVal );
        }

        return (false);
    }

}
