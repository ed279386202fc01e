/*
 * Evaluates the mask expression stored on each questionnaire row against the current data row,
 * mapping each row code to "1" or "0". onMask reads every row's expression from
 * ClsDeclaration.arrQre, and SolveMask scans it character by character with two stacks: one for
 * "(" markers and Boolean results, one for pending & and | operators. Each comparison such as
 * Q5>=3 is checked against ClsDeclaration.gdataRow and pushed as a Boolean. Each ")" folds its
 * group into one result and combines it with the result before it using the latest queued
 * operator. The map is also kept in the static gMask.
 */
package org.pridefen.red;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import org.w3c.dom.NodeList;

public class ClsMask {
    /**
     * Holds the latest onMask result and is replaced on every call; keys are row codes from arrQre
     * column 3.
     */
    public static HashMap<String, String> gMask;
    /**
     * Token kinds returned by MaskScanTokenType; the caller only checks for TTVariable.
     */
    final int TTSBrace = 0;
    final int TTCBrace = 1;
    final int TTVariable = 2;
    final int TTRelational = 3;
    final int TTLogAnd = 4;
    final int TTLogOr = 5;
    ClsFunction clsFn = new ClsFunction();


    // Evaluates the mask expression of each questionnaire row in the range; "1" when it holds, "0" otherwise
    public HashMap<String, String> onMask(String strMask, int nInitalCount, int nTotalCount, int nQrePosColumn) {

        HashMap<String, String> dmask = new HashMap<String, String>();
        gMask = new HashMap<String, String>();

        String strMaskValue = null;
        for (int i = nInitalCount; i < nTotalCount; i++) {
            // nQrePosColumn is 1-based, hence the -1. A row with no mask maps to "0", and only the
            // text before the first ":" is evaluated.
            strMaskValue = ClsDeclaration.arrQre[i][nQrePosColumn - 1];
            if (strMaskValue == null) {
                strMaskValue = "0";
            } else {
                strMaskValue = SolveMask(strMaskValue.split(":")[0], strMask);
            }
            // Rows sharing a code overwrite earlier entries.
            dmask.put(ClsDeclaration.arrQre[i][3], strMaskValue);
        }
        gMask = dmask;
        return dmask;
    }

    private String SolveMask(String strExp, String strMask) {
        // holds "(" markers as well as Boolean results
        Stack<Object> stkExp;
        stkExp = new Stack<Object>();
        Stack<String> stkLogical;
        stkLogical = new Stack<String>();


        int cIndex = -1;
        int tmpIndex = -1;
        int TokenId = -1;
        // Text outside the first "(" and last ")" is dropped; an expression with no "(" makes
        // substring throw.
        strExp = strExp.substring(strExp.indexOf("("), strExp.lastIndexOf(")") + 1);
        int nExpCount = strExp.length();
        int nExpIndex = 0;

        while (nExpIndex < nExpCount) {
            TokenId = MaskScanTokenType("" + strExp.charAt(nExpIndex), stkExp, stkLogical);
            if (TokenId == TTVariable) {
                // A comparison runs up to the next ")", and the index jumps to that ")" so the
                // next pass handles it as a close brace. For "((A=1)&(B>2))" the stack ends
                // holding A=1 combined with B>2 by &.
                cIndex = strExp.indexOf(")", nExpIndex);
                tmpIndex = nExpIndex;
                nExpIndex = cIndex;
                EvaluateExpression(strExp.substring(tmpIndex, cIndex), stkExp, strMask);
            } else {
                nExpIndex += 1;
            }
        }
        // The top must be a Boolean, so an expression needs at least one comparison.
        return ((Boolean) stkExp.peek()).equals(true) ? "1" : "0";
    }


    private int MaskScanTokenType(String cPtr, Stack<Object> stkExp, Stack<String> stkLogical) {
        int RetVal = -1;
        if (cPtr.equals("(")) {
            RetVal = TTSBrace;
            stkExp.push("(");
        } else if (cPtr.equals(")")) {
            boolean b1;
            boolean b2;
            String tmpStr;
            // On ")", the result on top is lifted over its "(" marker. If an operator is pending,
            // the result is then combined with the one below it using the most recent operator.
            b1 = (Boolean) stkExp.peek();
            stkExp.pop();
            stkExp.pop();
            stkExp.push(b1);
            if (stkLogical.size() > 0) {
                b1 = (Boolean) stkExp.peek();
                stkExp.pop();
                // A "(" below means there is no left operand yet, so the result goes back and the
                // operator stays queued.
                if (!("" + stkExp.peek()).equals("(")) {
                    b2 = (Boolean) stkExp.peek();
                    stkExp.pop();
                    tmpStr = stkLogical.peek();
                    stkLogical.pop();
                    stkExp.push(SolveLogicalExp(b1, b2, tmpStr));
                } else {
                    stkExp.push(b1);
                }
            }
            RetVal = TTCBrace;

        } else if (cPtr.equals("&")) {
            stkLogical.push("&");
            RetVal = TTLogAnd;
        } else if (cPtr.equals("|")) {
            stkLogical.push("|");
            RetVal = TTLogOr;
        } else
            RetVal = TTVariable;
        return RetVal;
    }


    private void EvaluateExpression(String strExp, Stack<Object> stkExp, String strMask) {
        String strOp = "";
        String strNum = "";
        String strField = "";
        strOp = DecideOperator(strExp);
        // Splits "field op value": "Q5>=3" gives field "Q5", operator ">=" and value "3".
        strField = strExp.substring(0, strExp.indexOf(strOp));
        strNum = strExp.substring(strExp.indexOf(strOp) + strOp.length());
        // A field written as name{...} becomes name_ plus the current rotation code, or plus the
        // current grid row index when isgotoclick is set; for example "Q7{x}" with row index 2
        // becomes "Q7_2".
        if (strField.contains("{")) {

            if (!ClsDeclaration.isgotoclick) {
                strField = strField.substring(0, strField.indexOf("{")).concat("_").concat(ClsRotation.mRotateCode[ClsDeclaration.mRotateIndex]);
            } else {
                strField = strField.substring(0, strField.indexOf("{")).concat("_").concat(ClsDeclaration.currentgridrowindex + "");
            }
        }
        SolveExpression(strField, strOp, strNum, stkExp, strMask);
    }


    private String DecideOperator(String cPtr) {
        String strOp = "";
        // Two-character operators are tested first, so "<=", ">=" and "<>" are not read as a
        // single "<", ">" or "=".
        if (cPtr.contains("<=")) {
            strOp = "<=";
        } else if (cPtr.contains(">=")) {
            strOp = ">=";
        } else if (cPtr.contains("<>")) {
            strOp = "<>";
        } else if (cPtr.contains("<")) {
            strOp = "<";
        } else if (cPtr.contains(">")) {
            strOp = ">";
        } else if (cPtr.contains("=")) {
            strOp = "=";
        }
        return strOp;

    }


    private void SolveExpression(String strField, String strOp, String strNum, Stack<Object> stkExp, String strMask) {
        NodeList rowNode = ClsDeclaration.gdataRow.getElementsByTagName(strField);
        String lValue = rowNode.item(0).getTextContent();


        // An empty value stays empty for = and <>, so = fails and <> holds for any non-empty
        // target. For ordered operators it becomes "0", so Q<5 on an empty field is true.
        if (lValue.equals("")) {
            if ((strOp.equals("=") | strOp.equals("<>"))) {

            } else {
                lValue = "0";
            }

        } else {
            if ((strOp.equals("=") | strOp.equals("<>"))) {
                // For = and <>, the stored value is split by this field's code width taken from
                // strMask; lValue becomes strNum if any piece equals it and "" otherwise, which
                // turns = into a membership test.
                int nCodeWidth = clsFn.getCodeWidthBySyntax(strMask, strField);
                Map<String, String> mapLstText = clsFn.splittingByCodewidth(lValue, nCodeWidth);

                if (!mapLstText.containsValue(strNum)) {
                    lValue = "";
                } else {
                    lValue = strNum;
                }
            }
        }

        if (strOp.equals("=")) {
            if (lValue.equals(strNum)) {
                stkExp.push(true);
            } else {
                stkExp.push(false);
            }
        } else if (strOp.equals("<>")) {
            if (!lValue.equals(strNum)) {
                stkExp.push(true);
            } else {
                stkExp.push(false);
            }
        } else if (strOp.equals("<")) {
            // Ordered comparisons parse both sides as doubles, so "2" < "10" holds numerically,
            // and non-numeric text throws NumberFormatException.
            if (lValue.equals("")) {
                stkExp.push(false);
            } else if (Double.parseDouble(lValue) < Double.parseDouble(strNum)) {
                stkExp.push(true);
            } else {
                stkExp.push(false);
            }
        } else if (strOp.equals(">")) {
            if (lValue.equals("")) {
                stkExp.push(false);
            } else if (Double.parseDouble(lValue) > Double.parseDouble(strNum)) {
                stkExp.push(true);
            } else {
                stkExp.push(false);
            }
        } else if (strOp.equals("<=")) {
            if (lValue.equals("")) {
                stkExp.push(false);
            } else if (Double.parseDouble(lValue) <= Double.parseDouble(strNum)) {
                stkExp.push(true);
            } else {
                stkExp.push(false);
            }
        } else if (strOp.equals(">=")) {
            if (lValue.equals("")) {
                stkExp.push(false);
            } else if (Double.parseDouble(lValue) >= Double.parseDouble(strNum)) {
                stkExp.push(true);
            } else {
                stkExp.push(false);
            }
        }

    }


    /**
     * Any operator other than & or | gives false.
     */
    private boolean SolveLogicalExp(boolean value1, boolean value2, String prefix) {
        boolean bRes = false;
        if (prefix.equals("&")) {
            bRes = value1 & value2;
        } else if (prefix.equals("|")) {
            bRes = value1 | value2;
        }
        return bRes;
    }

}
