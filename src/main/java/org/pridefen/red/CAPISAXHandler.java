/*
 * Collects the text of Row and Cell elements from a SAX stream into a two-dimensional String
 * array, optionally passing each text chunk through ClsFunction.AndroidEncrypt. Each Row start
 * moves to the next row and resets the column, each Cell start moves to the next column, and text
 * is appended while inside a cell. The array and counters are static, so results are read from
 * CAPISAXHandler.arrDest and the counters carry over between instances until a Worksheet ends.
 */
package org.pridefen.red;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class CAPISAXHandler extends DefaultHandler {

    public boolean currentState = false;
    public static int colIncr = -1;
    public static int rowIncr = -1;
    public static boolean allowEncrypt;
    ClsFunction clsfn = new ClsFunction();
    int encryptModulator = 6;


    public static String[][] arrDest;

    public CAPISAXHandler(int row, int col, boolean encryptData) {
        // A row or column beyond this size raises an index exception that characters catches and
        // prints, dropping that text.
        arrDest = new String[row][col];
        allowEncrypt = encryptData;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        if ("Cell".equals(localName)) {
            currentState = true;
        }

        if ("Row".equals(localName)) {
            rowIncr++;
            colIncr = -1;
        }
        if ("Cell".equals(localName)) {
            colIncr++;
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        try {
            if (currentState) {

                String strData = new String(ch, start, length);

                if (allowEncrypt) {
                    strData = clsfn.AndroidEncrypt(strData, encryptModulator);
                }

                if (arrDest[rowIncr][colIncr] == null) {
                    arrDest[rowIncr][colIncr] = "";
                }
                // A cell's text may arrive in several chunks, so chunks are appended; with
                // encryption on, each chunk is encrypted separately.
                arrDest[rowIncr][colIncr] = arrDest[rowIncr][colIncr] + strData;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        // Any end tag stops capture, so within a cell only text before its first nested end tag is
        // kept.
        currentState = false;
        if ("Worksheet".equals(localName)) {
            rowIncr = -1;
            colIncr = -1;
        }
    }
}
