/*
 * A shared helper layer for an Android data-entry app. Many of its methods read and write static
 * state held in ClsDeclaration and ClsRotation rather than fields of their own. The string tables
 * arrRouting and arrQre are searched by row and column index to find question blocks, code widths
 * and page rows. Those results drive edits to the current data row gdataRow, which belongs to the
 * document gdoc and is saved in this class through writeDataToXML. Other groups of methods load
 * small XML files into static lists and maps, keep settings in properties files, record microphone
 * audio, capture and share screenshots, upload data files over FTP or SFTP, and work with dates
 * and distances. Because the state is static, order matters: the tables, gdataRow and the rotation
 * arrays must be loaded before the lookup and cleaning methods run, and ResetGlobalVariables
 * returns navigation state to its starting values.
 */
package org.pridefen.red;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Xml;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpException;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Properties;
import java.util.Random;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlSerializer;

public class ClsFunction {


    ProgressDialog psendDialog;
    ClsFunction clsFn;
    /**
     * Number of entries in ClsDeclaration.mSynchFileDetails at the last directory upload. Both
     * uploadDirectory and uploadDirectory_SFTP set it, and because it is static every instance
     * shares the same value.
     */
    static int nooffiles;
    /**
     * First folder of the remote upload path. clickOnUpload uses it as the top level, while
     * clickOnUpload_SFTP puts a fixed folder in front of it.
     */
    String mDestinationBaseFolder = "MediaFiles";
    /**
     * Folder created under the project folder on the server, between the project level and the
     * device-id level of the upload path.
     */
    final String FTPFolderName="DataFiles";
    
    /**
     * Saves every entry of pProp to pIniFilePath in Properties format, replacing whatever the file
     * held. A caller that changes one key must therefore pass the full set read by ReadIniProps,
     * as getEmailNo does. Failures are printed and swallowed, so the caller gets no sign that
     * nothing was written.
     */
    public void writeToIniFile(Properties pProp,String pIniFilePath) {
        try
        {
            FileOutputStream fos = new FileOutputStream(new File(pIniFilePath));
            pProp.store(fos, null);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /*
     * Method used to read value for key from ini
     *
     *<param name="pKey">key to look up</param>
     *<param name="pIniFilePath">Path to ini file</param>
     *
     *
     *<returns name="">Returns value</returns>
     */
    public String ReadFromIni(String pKey,String pIniFilePath) {

        String lstrValue = "";
        try
        {
            Properties prop = new Properties();
            prop.load(new FileInputStream(new File(pIniFilePath)));
            // Properties.get returns null when the key is absent, so the result is null in that
            // case and empty only when the file could not be read. getEmailNo and getRotateValue
            // check for both.
            lstrValue = (String) prop.get(pKey);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return lstrValue;
    }

    /*
     * Method used to read ini file and return values
     *
     *<param name="pIniFilePath">Path to ini file</param>
     *
     *
     *<returns name="">Returns values from Ini file</returns>
     */
    public Properties ReadIniProps(String pIniFilePath){
        // A missing or unreadable file yields an empty Properties object instead of null. A
        // read-modify-write such as getEmailNo therefore still works and simply starts from no
        // settings.
        Properties prop = new Properties();
        try {
            prop.load(new FileInputStream(new File(pIniFilePath)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return prop;
    }

    /*
     * Method used to put a value for a key in the ini properties
     *
     *<param name="pKey">key to set</param>
     *<param name="pValue">Pass key value</param>
     *<param name="prop">Initialize ini file properties</param>
     *
     */
    public void writeSetting(String pKey, String pValue, Properties prop){

        // Changes only the in-memory object; nothing reaches disk until the same Properties is
        // passed to writeToIniFile.
        prop.put(pKey, pValue);

    }
    /*
     * Method used to XOR every non-space character with the modulator value
     *
     *<param name="data">text to encrypt</param>
     *<param name="modulatorValue">value each character is XORed with</param>
     *<returns name="">Returns the encrypted text</returns>
     */
    public String AndroidEncrypt(String data, int modulatorValue) {
        String lstrEncryptText = "";
        String lstrChar = "";
        char ch ;
        try {
            for (int i = 0; i < data.length(); i++) {
                lstrChar = data.substring(i, i + 1);

                // Spaces are copied unchanged and every other character is XORed with
                // modulatorValue. For example 'A' (65) with 3 gives 'B' (66), and XORing 'B' with
                // 3 again gives 'A'.
                if (!lstrChar.equals(" ")) {
                    ch = (char) (lstrChar.charAt(0) ^ modulatorValue);
                    lstrEncryptText += ch;
                } else {
                    lstrEncryptText += " ";
                }
            }

        } catch (Exception e) {
            // Any exception, including one from a null data argument, is printed, and the text
            // built so far is returned (empty for null input).
            e.printStackTrace();
        }
        return lstrEncryptText;
    }

    /*
     * Method used encrypt server setting keys
     *
     *<param name="lstrText">text to encrypt</param>
     *<param name="pEncrypt">whether to encrypt at all</param>
     *<returns name="">Returns values from Encrypt Server setting method</returns>
     */
    public String encryptServerSetting(String lstrText,boolean pEncrypt) {

        // When pEncrypt is false the input is returned unchanged, so callers can switch encoding
        // off with the flag alone.
        if(!pEncrypt)
            return lstrText;

        String lstrEncryptedText ="";

        int lintCntr = 0;
        // i runs from 1 to the length, so substring(i - 1, i) takes the i-th character and
        // lintCntr gives its XOR key. For "ab" the key is 1 for 'a' (0x61 becomes 0x60) and 2 for
        // 'b' (0x62 also becomes 0x60).
        for(int i = 1;i<= lstrText.length();i++) {

            if(i > 10)
                lintCntr = 0;

            lintCntr++;
            char ch = lstrText.substring(i - 1, i).charAt(0);
            ch = (char)(ch ^ lintCntr);
            lstrEncryptedText = lstrEncryptedText + ch;
        }

        return lstrEncryptedText;
    }


    /*
     * Method used to read a library file into an array
     *
     *<param name="pLangStream">stream of the library file</param>
     *<param name="pPgno">page number passed to the handler</param>
     *<param name="pTotalCols">total columns passed to the handler</param>
     *<param name="pblnRouting">whether the file is a routing file</param>
     *<returns name="">Returns values from Read Lib  Array</returns>
     */
    public String[][] readLibToArray(InputStream pLangStream, int pPgno, int pTotalCols, boolean pblnRouting) {

        String[][] arrlang = null;
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance(); factory.setNamespaceAware(true);
            SAXParser parser = factory.newSAXParser();
            // The handler is built with the page number, column count and routing flag, and it
            // fills its static arrDest while the parser walks the stream.
            CAPISAXHandler saxhandler = new CAPISAXHandler(pPgno, pTotalCols,pblnRouting);
            parser.parse(new InputSource(pLangStream), saxhandler);
            // The array is taken from the static CAPISAXHandler.arrDest after parsing, not from
            // the handler instance. If creating the parser or parsing throws, the exception is
            // printed and null is returned.
            arrlang =  CAPISAXHandler.arrDest;

        } catch (Exception e) {
            e.printStackTrace();

        }
        return arrlang;

    }

    /*
     * Method used save xml data
     *
     *<param name="pDoc">document data</param>
     *<param name="pPath">path where to save file</param>
     *
     */
    public void writeDataToXML(Document pDoc,String pPath) {

        try{
            // An identity Transformer serialises the whole document to pPath, replacing the file.
            // Callers edit gdataRow inside gdoc first and then call this method to persist the
            // change. Errors are printed and not rethrown.
            DOMSource domSource = new DOMSource(pDoc);
            TransformerFactory tf = TransformerFactory.newInstance();
            Transformer transformer = tf.newTransformer();
            StreamResult sr = new StreamResult(new File(pPath).getPath());
            transformer.transform(domSource,sr);

        }catch(Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Writes each [tag, value] pair of pdata into the first element named tag below pFields, and
     * returns pFields itself, changed in place. A null value is stored as an empty string, and a
     * row with a null or empty tag is skipped.
     */
    public Element saveExistingData(String[][] pdata, Element pFields) {
        String lstrTagName ="";
        String lstrValue = "";

        if(pdata != null){
            try {
                for (int i = 0; i < pdata.length; i++) {

                    lstrTagName = pdata[i][0];
                    lstrValue = pdata[i][1];
                    if(lstrValue== null ){
                        lstrValue = "";
                    }
                    if(lstrTagName == null || lstrTagName.equals(""))
                        continue;

                    // A tag missing from pFields makes item(0) null. The exception is caught
                    // outside the loop, so that tag is logged and the rows after it are not
                    // written.
                    pFields.getElementsByTagName(lstrTagName).item(0).setTextContent(lstrValue);
                }


            }catch (Exception e){
                Log.e("tagg",lstrTagName);
                e.printStackTrace();
            }
        }

        return pFields;
    }


    /**
     * Finds the row of pstrCaption in column 1 of arrQreBinary by binary search, returns its text
     * in the two given language columns, and stores the row in QREHeadingIndex. arrQreBinary must
     * be sorted on column 1 the way SortArray sorts. A caption that is not found makes the row -1,
     * and the array access then throws.
     */
    public String[] DisplayQuestion(String pstrCaption , int pintFormNo , int pintTextLang,int pintRegLang, String[][] parrQre, int pintQstNo,  int pintQstSubNo ){
        String[] pQstText ;

        int pintQreRow = BinarySearch(0, ClsDeclaration.arrQreBinary.length - 1 ,pstrCaption, ClsDeclaration.arrQreBinary, 1, -1);
        pQstText = new String[2] ;
        pQstText[0] = ClsDeclaration.arrQreBinary[pintQreRow][pintTextLang];
        pQstText[1] = ClsDeclaration.arrQreBinary[pintQreRow][pintRegLang];
        ClsDeclaration.QREHeadingIndex = pintQreRow;
        return pQstText;
    }

    /**
     * Recursive binary search on column Column between low and high inclusive, comparing trimmed
     * values without regard to case; iSrch only carries the result, and callers pass -1. Rows must
     * be in ascending compareToIgnoreCase order. For rows a, b, c and value c: mid is 1 (b), c
     * sorts after b, so the range becomes 2..2, mid is 2, and 2 is returned. Once low reaches high
     * without a match, -1 is returned.
     */
    private int BinarySearch(int low, int high,String sValue,String[][] pArr, int Column, int iSrch)
    {
        int mid=(low+high)/2;

        if ((pArr[mid][Column].toString().trim().toUpperCase()).equals( sValue.trim().toUpperCase()))
            iSrch=mid;
        else if (low>=high)
            iSrch=-1;
        else if ((sValue.trim().compareToIgnoreCase(pArr[mid][Column].toString().trim())<0))
            iSrch = BinarySearch(low,mid-1,sValue,pArr,Column,iSrch) ;
        else
            iSrch=BinarySearch(mid+1,high,sValue,pArr,Column,iSrch);

        return iSrch;
    }
    /*
     * Method used get Question number and heading index
     *
     *<param name="pintQno">pass question no</param>
     *<param name="parrQre">passing qre array</param>
     *<param name="pintQnoPos">passing index of qno column</param>
     *<param name="pintHeadPos">passing index of heading column</param>
     *<param name="pstrHead">heading to match</param>
     *
     *<returns name="lintIndex">Returns the start and end row of the matching block</returns>
     */
    public int[] getQreIndexes(int pintQno,String[][] parrQre,int pintQnoPos,int pintHeadPos,String pstrHead){

        int qreStartRow = ClsDeclaration.qreStartRow;
        int[] lintIndex = new int[2];
        boolean blnindexfound =false;
        boolean blnlastindexfound= false;
        // Scanning starts at qreStartRow - 1 and finds the first contiguous run of rows whose
        // number column equals pintQno and whose heading column matches pstrHead, ignoring case.
        // Index 0 is the first row of the run and index 1 the first row after it, an exclusive
        // end: a run on rows 10 to 12 gives {10, 13}. With no match both stay 0, so loops from [0]
        // to below [1] do nothing.
        for(int k=(qreStartRow-1);k<parrQre.length;k++){
            // Integer.parseInt throws on a non-numeric number cell, which ends the whole search
            // with an exception.
            if(Integer.parseInt(parrQre[k][pintQnoPos])==pintQno && parrQre[k][pintHeadPos].toString().toUpperCase().equals(pstrHead.toUpperCase())){
                if(blnindexfound==false)
                    lintIndex[0] = k;
                blnindexfound=true;
            }else if(blnindexfound==true){
                lintIndex[1] = k;
                blnlastindexfound=true;
            }
            if(blnlastindexfound==true)
                break;
        }
        return lintIndex;
    }


    /**
     * Method used get the question name and heading index
     * @param pstrQname passing question name
     * @param parrQre passing qre array
     * @param pintQnamePos passing in position of the question name column
     * @param pintHeadPos passing in position of the heading column
     * @param pstrHead passing in the heading
     *
     * @return the array that contains the row index of the passed question name in the passed heading from the passed qre
     */
    public int[] getQreIndexesbyQname(String pstrQname,String[][] parrQre,int pintQnamePos,int pintHeadPos,String pstrHead){

        int qreStartRow = ClsDeclaration.qreStartRow;
        int[] lintIndex = new int[2];
        boolean blnindexfound =false;
        boolean blnlastindexfound= false;
        for(int k=(qreStartRow-1);k<parrQre.length;k++){

            // Null name cells are replaced with "" in the caller's array itself, so this search
            // also changes parrQre.
            if(parrQre[k][pintQnamePos]==null)
                parrQre[k][pintQnamePos] = "";
            // Bounds follow getQreIndexes: the first matching row, then the first row after the
            // run as an exclusive end, with {0, 0} when nothing matches.
            if(parrQre[k][pintQnamePos].toString().toUpperCase().equals(pstrQname.toUpperCase())  && parrQre[k][pintHeadPos].toString().toUpperCase().equals(pstrHead.toUpperCase())){
                if(blnindexfound==false)
                    lintIndex[0] = k;
                blnindexfound=true;
            }else if(blnindexfound==true){
                lintIndex[1] = k;
                blnlastindexfound=true;
            }
            if(blnlastindexfound==true)
                break;
        }
        return lintIndex;
    }

    /**
     * Method used Splitting value by code width
     * @param pstrFieldValue pass field value
     * @param pintCodeWidth pass code width
     * @return the map that contains the hashmap of string Field value and its code width
     */
    public HashMap<String, String> splittingByCodewidth(String pstrFieldValue, int pintCodeWidth) {
        HashMap<String,String> mapFieldValue = new HashMap<String, String>();
        if(pstrFieldValue==null)
            return mapFieldValue;
        // A width below 1 makes the whole value one chunk, so a width of 0 from a failed
        // code-width lookup still gives a single entry.
        if(pintCodeWidth<1)
            pintCodeWidth = pstrFieldValue.length();

        if(!pstrFieldValue.equals("")){
            // Chunks are keyed "1", "2", ... in order: "010203" with width 2 gives {1: "01", 2:
            // "02", 3: "03"}. The length must be a multiple of the width, because a shorter last
            // chunk makes substring run past the end and throw. An empty value gives an empty map.
            for(int h=0,intcntr=1;h<pstrFieldValue.length();h=h+pintCodeWidth){
                mapFieldValue.put("" + intcntr, pstrFieldValue.substring(h, h+pintCodeWidth));
                intcntr = intcntr + 1;
            }
        }
        return mapFieldValue;
    }

    /**
     * Method used get code width by page index
     * @param pstrPgIndex pass page index
     * @return the code width
     */
    public int getCodeWidthByPgIndex(String pstrPgIndex){
        int intCwidth = 0;
        // Fixed field names come first and return their widths without reading the routing table;
        // only other names fall through to the syntax lookup.
        if(pstrPgIndex.equals( "StRec"))
            return 1;

        if(pstrPgIndex.equals( "CenterCode"))
            return 2;
        if(pstrPgIndex.equals( "QA"))
            return 1;

        if(pstrPgIndex.equals( "Aware")|pstrPgIndex.equals( "S2_Q1")|pstrPgIndex.equals( "S2_Q3")|pstrPgIndex.equals( "S2_Q5")|pstrPgIndex.equals( "S2_Q7")|pstrPgIndex.equals( "S2_Q8") )
            return 2;

        // The exact S3_C12Br_ValidCode test has to stay ahead of the startsWith test below, or
        // that field would get width 2 instead of 1.
        if(pstrPgIndex.equals( "S3_C12Br_ValidCode"))
            return 1;
        if(pstrPgIndex.startsWith( "S3_C12Br_Valid"))
            return 2;

        if(pstrPgIndex.equals( "S5_Q23A")|pstrPgIndex.equals( "S5_Q24B")|pstrPgIndex.equals( "S6_Q33"))
            return 2;

        if(pstrPgIndex.equals( "S5_Q24")|pstrPgIndex.equals( "S5_Q24A")|pstrPgIndex.equals( "S5_Q27")|pstrPgIndex.equals( "S2_Q10_03_1")|pstrPgIndex.equals( "RespType"))
            return 1;

        if(pstrPgIndex.equals( "S6_Q33"))
            return 2;

        if(pstrPgIndex.startsWith( "S4_App_Stage")& pstrPgIndex.endsWith( "_DKCS"))
            return 2;

        // The width syntax sits in column 33 of the routing row at pgEndIndex, so the answer
        // depends on which page is current. A null cell is treated as empty.
        String strSyntax = ClsDeclaration.arrRouting[ClsDeclaration.pgEndIndex][33];
        if(strSyntax == null)
            strSyntax = "";

        // Spaces are removed and the text is split into Name=Width pairs. Every pair must contain
        // '=', because indexOf returning -1 makes substring(0, -1) throw; an empty syntax yields
        // one empty pair.
        strSyntax = strSyntax.replace(" ", "");
        String[] strFields =  strSyntax.split(";");
        for(int i=0;i<strFields.length;i++){
            String strFldName =strFields[i].substring(0, strFields[i].indexOf("="));

            // A {} in a name is replaced by an underscore and the current rotate code. With rotate
            // code 03, Q2{}=1 becomes Q2_03=1, so page index Q2_03 gets width 1.
            if(strFldName.contains("{}"))
                strFldName = strFldName.replace("{}", "_" + ClsRotation.mRotateCode[ClsDeclaration.mRotateIndex]);

            // Names match ignoring case and the first match wins. 0 is returned when none matches,
            // and splittingByCodewidth treats that as one chunk.
            if(strFldName.toUpperCase().equals(pstrPgIndex.toUpperCase())) {
                intCwidth = Integer.parseInt(strFields[i].substring(strFields[i].indexOf("=")+1));
                break;
            }
        }

        return intCwidth;
    }
    /**
     * Method used getCodeWidthBySyntax
     * @param strSyntax pass Syntax
     * @param pstrPgIndex  index
     * @return the code width by Syntax
     */
    public int getCodeWidthBySyntax(String strSyntax, String pstrPgIndex){
        int intCwidth = 0;

        if(pstrPgIndex.equals( "StRec"))
            return 1;

        if(pstrPgIndex.equals( "CenterCode"))
            return 2;

        if(pstrPgIndex.equals( "QA"))
            return 1;

        if(pstrPgIndex.equals( "Aware")|pstrPgIndex.equals( "S2_Q1")|pstrPgIndex.equals( "S2_Q3")|pstrPgIndex.equals( "S2_Q5")|pstrPgIndex.equals( "S2_Q7")|pstrPgIndex.equals( "S2_Q8") )
            return 2;

        if(pstrPgIndex.equals( "S3_C12Br_ValidCode"))
            return 1;

        if(pstrPgIndex.startsWith( "S3_C12Br_Valid"))
            return 2;

        if(pstrPgIndex.equals( "S5_Q23A")|pstrPgIndex.equals( "S5_Q24B")|pstrPgIndex.equals( "S6_Q33"))
            return 2;

        if(pstrPgIndex.equals( "S5_Q24")|pstrPgIndex.equals( "S5_Q24A")|pstrPgIndex.equals( "S5_Q27")|pstrPgIndex.equals( "S2_Q10_03_1")|pstrPgIndex.equals( "RespType"))
            return 1;

        if(pstrPgIndex.equals( "S6_Q33"))
            return 2;

        if(pstrPgIndex.startsWith( "S4_App_Stage")& pstrPgIndex.endsWith( "_DKCS"))
            return 2;


        // Same Name=Width parsing as getCodeWidthByPgIndex, but on the syntax passed in and
        // without the {} rotation substitution, so rotated names must appear literally.
        strSyntax = strSyntax.replace(" ", "");
        String[] strFields =  strSyntax.split(";");

        for(int i=0;i<strFields.length;i++){
            String strFldName =strFields[i].substring(0, strFields[i].indexOf("="));
            if(strFldName.toUpperCase().equals(pstrPgIndex.toUpperCase())) {
                intCwidth =Integer.parseInt( strFields[i].substring(strFields[i].indexOf("=")+1));
                break;
            }

        }
        return intCwidth;
    }
    /**
     * Method used to reset the global static state
     */
    public static void ResetGlobalVariables(){

        // setSequenceStack pushes onto this stack without clearing it, so it is emptied here to
        // keep entries from an earlier data row out of the next one. pgEndIndex and the rotation
        // page markers return to -1 and the rotation arrays to null.
        ClsDeclaration.sequenceStack.clear();
        ClsDeclaration.showFormNo =1;
        ClsDeclaration.pgno =1;
        ClsDeclaration.pgStartIndex =1;
        ClsDeclaration.pgEndIndex =-1;
        ClsDeclaration.gdataRow =null;
        ClsDeclaration.gdoc =null;
        ClsDeclaration.blnScreen =false;
        ClsDeclaration.gblnTranslation =false;
        ClsDeclaration.mRotateIndex =-1;
        ClsDeclaration.mRotateOn =false;
        ClsRotation.mRotateCode =null;
        ClsRotation.mRotateImage =null;
        ClsRotation.mRotateOpt =null;
        ClsRotation.mRotateOptLng =null;
        ClsRotation.mNonFilterRotateCode =null;
        ClsRotation.mRotateImgSize =null;
        ClsDeclaration.mRotateFromPg =-1;
        ClsDeclaration.mRotateToPg =-1;
        ClsDeclaration.mRotateCurPg =-1;
        ClsDeclaration.mRotateCurPgPre =-1;
        ClsDeclaration.mRotateFirst =false;
        ClsDeclaration.blnLastActivity =false;
        ClsDeclaration.isInEditMode =false;
        ClsDeclaration.mVideolooping =0;
        ClsDeclaration.gRecorder =null;
        ClsDeclaration.isFillMaxDiff =false;

    }
    /**
     * Method used Sort The String Array
     * @param pstrArray String Array
     * @param mSortIndex passing Sort index
     */
    public void SortArray(String[][] pstrArray,final  int mSortIndex){
        try{
            // Rows are reordered in place by the text in column mSortIndex, ignoring case, which
            // is the order BinarySearch needs. A null cell or a short row throws inside the
            // comparator, and the exception is only logged, so the caller cannot tell the sort did
            // not finish.
            Arrays.sort(pstrArray, new Comparator<String[]>() {
                public int compare(String[] arr1, String[] arr2) {
                    return arr1[mSortIndex].compareToIgnoreCase(arr2[mSortIndex]);
                }
            });
        }catch(Exception e){
            Log.e("error","Sorting");
        }
    }
    /**
     * Method used Sort The RoutingArray
     * @param pstrRouting String Array
     * @param mSortIndex passing Sort index
     */
    public void SortRoutingFile(String[][] pstrRouting,final  int mSortIndex){
        try{
            Arrays.sort(pstrRouting, new Comparator<String[]>() {
                public int compare(String[] arr1, String[] arr2) {

                    // Cells are compared as integers, so "9" sorts before "10", which plain text
                    // order would reverse. A non-numeric cell throws NumberFormatException, which
                    // is caught and logged below.
                    int r1 = Integer.parseInt(arr1[mSortIndex]);
                    int r2 = Integer.parseInt(arr2[mSortIndex]);
                    if(r1 < r2)
                        return -1;
                    if(r1 > r2)
                        return 1;
                    return 0;
                }
            });
        }catch(Exception e){
            Log.e("Error","Sorting Routing");
        }
    }
    /**
     * Method used SeekQnoFromQre
     * @param pQsttxt QstText
     * @param pintQveLang intQveLang
     * @return the question number
     */
    public int SeekQnoFromQre(String pQsttxt, int pintQveLang) {
        // The search starts at row 1, so row 0 of arrQreBinary is never matched. Column
        // pintQveLang holds the text and column 0 the number that is parsed and returned. Text
        // that is not found gives row -1, and the array access throws.
        int pintQreRow = BinarySearch(1, ClsDeclaration.arrQreBinary.length - 1 ,pQsttxt, ClsDeclaration.arrQreBinary, pintQveLang, -1);
        int lintQNO =Integer.parseInt( ClsDeclaration.arrQreBinary[pintQreRow][0]);

        return lintQNO;
    }
    /**
     * Method to Seek Col from Routing
     * @param pColVal ColVal
     * @param plintQno intQno
     * @param plintCol intCol
     * @return the strValue
     */
    public String SeekColFromRouting(String pColVal,int plintQno,int plintCol){
        // Scans arrRouting from the row equal to the current page number pgno, not from row 1. It
        // returns column plintCol of the first row whose column plintQno matches pColVal after
        // trimming and ignoring case, or "" when none matches. A null cell in the searched column
        // throws.
        String strValue="";
        for(int h = ClsDeclaration.pgno;h< ClsDeclaration.arrRouting.length;h++){
            String qnoValue = ClsDeclaration.arrRouting[h][plintQno];
            if(pColVal.trim().toUpperCase().equals(qnoValue.trim().toUpperCase())){
                strValue = ClsDeclaration.arrRouting[h][plintCol];
                break;
            }

        }
        return strValue;
    }

    /**
     * Returns the first row at or after pintPgStart whose column 0 is null or empty, or 0 when no
     * such row exists. getFieldToClean treats xx in the same column as a row to skip.
     */
    public int getActivePgIndex(int pintPgStart) {
        int intPgIndex =0;
        for(int h=pintPgStart;h<ClsDeclaration.arrRouting.length;h++){
            String strQxtag = ClsDeclaration.arrRouting[h][0];
            if(strQxtag == null)
                strQxtag = "";
            if(strQxtag.equals("")){
                intPgIndex = h;
                break;
            }
        }
        return intPgIndex;
    }

    /**
     * Returns the first row from 1 on whose column 17 holds pintPgNo, or -1 if none. Every column
     * 17 cell scanned must be numeric, or parseInt throws. setSequenceStack does the same match
     * but keeps the last matching row instead.
     */
    public int getPgStIndex(int pintPgNo) {
        int intPgIndex =-1;
        for(int h=1;h<ClsDeclaration.arrRouting.length;h++){
            int intPgNo = Integer.parseInt(ClsDeclaration.arrRouting[h][17]);
            if(intPgNo == pintPgNo){
                intPgIndex = h;
                break;
            }
        }
        return intPgIndex;
    }


    /**
     * Parses a filter call written as name(question, field, mode). The text between the first (
     * and the first ) is split on commas into those three parts, so a call with fewer than three
     * parts throws.
     */
    public ArrayList<String> onFilter(String pstrfilterparam,String strSyntax) {
        String lstrFltrqname="";
        String lstrFltrFldname="";
        String lstrFltrFlds="";
        String[] plstrsplitfilterparam = pstrfilterparam.substring(pstrfilterparam.indexOf("(")+1,pstrfilterparam.indexOf(")")).split(",");
        lstrFltrqname =  plstrsplitfilterparam[0];
        lstrFltrFldname =  plstrsplitfilterparam[1];
        lstrFltrFlds =  plstrsplitfilterparam[2];
        // The field's saved answer is read from the element whose id is projectName_respId in
        // gdoc. That id must be registered as an ID attribute for getElementById to find it.
        String lstrFilterScrValue =  ClsDeclaration.gdoc.getElementById(ClsDeclaration.projectName + "_" + ClsDeclaration.respId).getElementsByTagName(lstrFltrFldname).item(0).getTextContent();

        ClsFunction cls = new ClsFunction();

        // The answer is cut into codes using the width strSyntax gives for the field. The option
        // rows come from the sideHeading block of the question number found by looking the
        // question up in arrQreBinary.
        HashMap<String, String> pResult = cls.splittingByCodewidth(lstrFilterScrValue, cls.getCodeWidthBySyntax(strSyntax, lstrFltrFldname));
        int[] pqreIndexes=  cls.getQreIndexes(cls.SeekQnoFromQre(lstrFltrqname, 1),ClsDeclaration.arrQre, 0, 2, "sideHeading");
        return getFilteredArray(pqreIndexes,pResult,lstrFltrFlds);

    }
    /**
     * Method used getFilteredArray
     * @param pqreIndexes qreIndexes
     * @param pResult Result
     * @param plstrFilterflds Filterflds
     * @return the plistfiltercode
     */
    private ArrayList<String> getFilteredArray(int[] pqreIndexes,HashMap<String, String> pResult,String plstrFilterflds) {
        String lstrCodevalue;
        ArrayList<String> plistfiltercode=new ArrayList<String>();
        int k=0;
        // Walks the sideHeading rows from the start index up to the exclusive end and reads each
        // option code from column 3. With the answer 0103 split at width 2 into 01 and 03, and
        // options 01, 02 and 03, FilterSelected keeps [01, 03] and FilterNonSelected keeps [02].
        // Any other mode keeps nothing.
        for(int r=pqreIndexes[0];r<pqreIndexes[1];r++){
            lstrCodevalue=ClsDeclaration.arrQre[r][3];
            if(plstrFilterflds.equalsIgnoreCase(ClsDeclaration.FilterSelected)){
                if(pResult.containsValue(lstrCodevalue)){
                    // k counts the codes already kept, so add(k, ...) always appends at the end of
                    // the list.
                    plistfiltercode.add(k,lstrCodevalue);
                }else{
                    continue;
                }
            }else if (plstrFilterflds.equalsIgnoreCase(ClsDeclaration.FilterNonSelected)){
                if(!pResult.containsValue(lstrCodevalue)){
                    plistfiltercode.add(k,lstrCodevalue);
                }else{
                    continue;
                }
            }else{
                continue;
            }
            k=k+1;
        }
        return plistfiltercode;
    }
    /**
     * Method used RemoveDuplicates
     * @param pResultMap ResultMap
     * @return the plresultmap
     */
    public HashMap<String, String> RemoveDuplicates(HashMap<String, String> pResultMap) {
        HashMap<String, String> plresultmap=new HashMap<String, String>();
        int k=1;
        // Reads keys "1" to size() in order and keeps the first occurrence of each value under new
        // consecutive keys: {1: 01, 2: 02, 3: 01, 4: 03} gives {1: 01, 2: 02, 3: 03}. Only keys up
        // to size() are read, so with keys 1 and 3 alone, the value under 3 is never seen.
        for (int i = 0; i < pResultMap.size(); i++) {
            String lstrValue = pResultMap.get("" + (i + 1));
            if(lstrValue==null)
                continue;

            if (!plresultmap.containsValue(lstrValue)) {
                plresultmap.put("" + k, lstrValue);
                k=k+1;
            }

        }

        return plresultmap;
    }

    /**
     * Parses the priority XML into ClsDeclaration.mPriorityDs, one map per Priority element, and
     * then narrows the list to the current centre. The list is replaced before parsing, so a read
     * error leaves it empty or partly filled; the error is only logged.
     */
    public void readPriority(InputStream pPrioritytStream) {
        Document priorityDoc;
        NodeList  priorityNodelist;
        try{

            ClsDeclaration.mPriorityDs = new ArrayList<HashMap<String,String>>();

            DocumentBuilder      docBuilder;
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            docBuilder = factory.newDocumentBuilder();

            priorityDoc =     docBuilder.parse(pPrioritytStream);

            priorityNodelist = priorityDoc.getElementsByTagName("Priority");
            for(int i=0;i<priorityNodelist.getLength();i++) {
                HashMap<String, String> mData  = new HashMap<String, String>();
                // Children are read at odd indexes 1, 3, 5, ... because an indented file puts a
                // whitespace text node before each element. Each map key is the child's element
                // name, and the value is the text of its first child, or "" when the child is
                // empty.
                for(int l=1;l<priorityNodelist.item(i).getChildNodes().getLength();l=l+2) {
                    Node child = priorityNodelist.item(i).getChildNodes().item(l);
                    String lstrNodeName = child.getNodeName();
                    String lstrNodeValue ="";
                    if(child.getChildNodes().getLength()>0) {
                        lstrNodeValue = child.getChildNodes().item(0).getTextContent();
                    }
                    mData.put(lstrNodeName,lstrNodeValue);
                }
                // Every entry starts with Resppriority set to 0.
                mData.put("Resppriority",  "0");
                ClsDeclaration.mPriorityDs.add(i, mData);
            }
            // Filtering uses gcentreName, which must already be set, because its value names the
            // columns read next.
            getPriorityCentreWise(ClsDeclaration.gcentreName);
        }catch(Exception ex){
            Log.d("Priority File","Error in reading priority file");
        }

    }
    /**
     * Method used getPriorityCentreWise
     * @param plcentreName centreName
     */
    private void getPriorityCentreWise(String plcentreName) {
        // Rebuilds mPriorityDs from the full list, keeping only entries whose <centre>Show value
        // is Y. Each kept entry gets a two-digit StillCode from its 1-based position in the full
        // list (the third entry becomes 03), a priority copied from the column named after the
        // centre, and Show set to Y when that number is above 0. An entry without the <centre>Show
        // key throws, readPriority catches it, and the list stops at the entries already added.
        ArrayList<HashMap<String,String>> pltempds = ClsDeclaration.mPriorityDs;

        ClsDeclaration.mPriorityDs = new  ArrayList<HashMap<String,String>>();
        int counter=0;
        for(int i=0;i<pltempds.size();i++) {
            if(pltempds.get(i).get(plcentreName + "Show").equals("Y")) {
                String lstrStillCode = String.format("%02d", i+1);
                pltempds.get(i).put("StillCode", lstrStillCode);
                pltempds.get(i).put("priority", pltempds.get(i).get(plcentreName));

                if(Integer.parseInt((pltempds.get(i).get(plcentreName)).toString())>0 ){
                    pltempds.get(i).put("Show", "Y");
                }
                ClsDeclaration.mPriorityDs.add(counter,pltempds.get(i));
                counter=counter+1;
            }


        }
    }
    /**
     * Method used hasInternetConnection
     * @param pActivityName ctActivityName
     * @return the boolean
     */
    public boolean hasInternetConnection(Context pActivityName) {

        // Returns true only when an active network exists and reports itself both available and
        // connected. Any other state, including no network at all, gives false.
        ConnectivityManager cm = (ConnectivityManager) pActivityName.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isAvailable() && activeNetwork.isConnected()) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * Turns field names into [name, ""] rows, the shape saveExistingData takes, so passing the
     * result there blanks every listed field.
     */
    public String[][] cleanMaskedField(ArrayList<String> maskfieldvalue){
        String[][] arrMaskedFields = new String[maskfieldvalue.size()][2];
        for (int pintcntr = 0; pintcntr< maskfieldvalue.size(); pintcntr++) {
            arrMaskedFields[pintcntr][0]  = maskfieldvalue.get(pintcntr);
            arrMaskedFields[pintcntr][1]  = "";
        }

        return arrMaskedFields;
    }


    /**
     * mDispQns is 1-based: the map at index mDispQns - 1 of ParentViewCollection gives the
     * question name, and the same row of arrRecord is updated. With rotation on, the tag also
     * carries the current rotate code, for example Q7_Record_02.
     */
    public void setRecordingValues(int mDispQns){
        String mQname = ClsDeclaration.ParentViewCollection.get(mDispQns-1).get("Qname") + "_Record";
        if(ClsDeclaration.mRotateOn==true){
            mQname = mQname + "_" + ClsRotation.mRotateCode[ClsDeclaration.mRotateIndex];
        }
        String mRecFile = ClsDeclaration.gdataRow.getElementsByTagName(mQname).item(0).getTextContent();
        if(mRecFile== null)
            mRecFile="";

        // Only a stored file name changes arrRecord: the row gets status 5 and the full path
        // recordingPath + respId + / + file. An empty tag leaves the row as it was. A tag missing
        // from gdataRow makes item(0) null and throws.
        if(!mRecFile.equals("")){
            ClsAudioRecording.arrRecord[mDispQns-1][0]="5";
            ClsAudioRecording.arrRecord[mDispQns-1][1]=ClsDeclaration.recordingPath + ClsDeclaration.respId+ "/" +mRecFile;

        }


    }


    /**
     * pstrFolderPath is joined to the file name directly, so it must end with a path separator.
     */
    public  static  void  saveLogcatToFile( String pstrFolderPath,Context mContext)
    {

        // Path to the file, could be "/sdcard/logcat.txt" for example
        String filename = pstrFolderPath+"logcat_" + System.currentTimeMillis() + ".txt";
        Log.e("saveLogcatToFile",filename);
        File outputFile = new File(filename);
        // Command to launch, add -v time if you need to see the time of each log
        String pcurrentApp = mContext.getPackageName();
        try{
            outputFile.createNewFile();
            // The name carries the current time in milliseconds and the writer opens in append
            // mode, so each call writes to its own file unless two calls share a millisecond.
            FileWriter newfileWriter = new FileWriter(outputFile.getAbsoluteFile(),true);
            BufferedWriter out = new BufferedWriter (newfileWriter);
            // logcat -d dumps the current buffer and exits, so the read loop ends. Only lines
            // containing AndroidRuntime are appended to the file.
            Process process = Runtime.getRuntime().exec("logcat -d "+pcurrentApp);
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));

            String thisLine;
            while ((thisLine = bufferedReader.readLine()) != null) {

                if(thisLine.contains("AndroidRuntime")){
                    out.append(thisLine+"\n");
                }else{
                    continue;
                }

            }
            out.close ();
        }catch(IOException e)
        {
            e.printStackTrace();
        }
    }

    /*
     * Method used stop Recording
     */
    public static void StopRecording(){
        // Stops the session recorder when one exists. An exception from stop is printed, and the
        // reference stays in gRecorder.
        try{
            if(ClsDeclaration.gRecorder!=null)
                ClsDeclaration.gRecorder.stop();
        }catch(Exception ex){
            ex.printStackTrace();;
        }

    }


    /*
     * Method used on Start Recording
     *
     *<param name="pstrfilename">folder name, also part of the file name</param>
     */

    public void onStartRecording(String pstrfilename){
        String lstrproject = ClsDeclaration.projectName;
        String lstrdate =mFormatDate((Calendar.getInstance().getTime()),"yyyyMMddhhmmss");
        // The file is named project_timestamp_name_.mp3 inside a folder called pstrfilename under
        // recordingPath. mkdir creates only that last folder, so recordingPath itself must already
        // exist.
        String lstrfilename =lstrproject + "_" + lstrdate + "_" + pstrfilename + "_" +".mp3";
        String lstrfilepath = ClsDeclaration.recordingPath+"/" +pstrfilename;
        File objfolder = new File(lstrfilepath);
        if(!objfolder.exists())
            objfolder.mkdir();
        lstrfilepath =lstrfilepath+ "/" + lstrfilename;
        try {
            // The new recorder replaces gRecorder, which StopRecording later stops. Construction
            // or start errors are printed, and the recording simply does not begin.
            ClsDeclaration.gRecorder = new RecMicToMp3(lstrfilepath,8000);
            ClsDeclaration.gRecorder.start();
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Creates an empty file named uniqRespId_respName_interviewerName_langCodeSel_pFileName.txt
     * under recordingPath/centre/pFolderName, making the folders first; an existing file is left
     * as it is. The upload methods skip any name containing .txt.
     */
    public static void createTextFile(String pFolderName,String pFileName){

        try{
            File objFile = new File(ClsDeclaration.recordingPath + "/" + ClsDeclaration.gcentreName + "/" + pFolderName + "/" + ClsDeclaration.uniqRespId +"_" + ClsDeclaration.respName + "_" + ClsDeclaration.interviewerName + "_" + ClsDeclaration.langCodeSel + "_" + pFileName + ".txt");
            File objFolder = new File(ClsDeclaration.recordingPath + "/" + ClsDeclaration.gcentreName + "/" + pFolderName );

            if(!objFolder.exists())
                objFolder.mkdirs();

            if(!objFile.exists())
                objFile.createNewFile();

        }catch(Exception ex){
            ex.printStackTrace();;
        }
    }

    /**
     * Starts a recorder for one question and numbers each take, so a later recording of the same
     * question gets a new file name instead of reusing the earlier one.
     */
    public void onStartRecordingQuestionWise(String pFolderName,String pQuestionCode){
        String lstrproject = ClsDeclaration.projectName;
        String lstrdate =mFormatDate((Calendar.getInstance().getTime()),"yyyyMMddhhmmss");

        String lstrfilepath = "";

        int lintrcode = 1;
        String centreName = ClsDeclaration.gcentreName;
        // The centre name must have at least three characters, because substring(0, 3) is taken
        // here without the length check that screenCapture uses.
        String lstrCenterCode = centreName.substring(0, 3).toUpperCase();
        lstrfilepath = ClsDeclaration.recordingPath+"/" + ClsDeclaration.gcentreName+ "/" +pFolderName;
        File objfolder = new File(lstrfilepath);
        if(!objfolder.exists())
            objfolder.mkdirs();
        String lstrlastfile = "";
        // Names follow project_timestamp_folder_CEN_question_N.mp3. After splitting on _, field 4
        // is the question code and field 5 starts with the take number; this holds only while none
        // of the parts contains an underscore.
        String lstrfilename =lstrproject + "_" + lstrdate + "_" +pFolderName + "_" + lstrCenterCode + "_" + pQuestionCode + "_";

        File[] fList = objfolder.listFiles();
        if(fList.length> 0){
            for(File file : fList){
                String strFileName = file.getName();
                String[] strFileDetails = strFileName.split("_");
                // Existing files are matched on ClsDeclaration.mDisplQname, not on pQuestionCode.
                // The last match in listFiles order is kept, an order that File does not define.
                if(strFileDetails[4].equals(ClsDeclaration.mDisplQname)) {
                    lstrlastfile = strFileName;
                }
            }

            if(lstrlastfile.equals("")){
                lstrfilename =lstrfilename + 1+ ".mp3";
            }else{
                // Only the first character of field 5 is read: if the last file ends in _3.mp3,
                // the new take is 4. With no match, or an empty folder, the take is 1.
                String lstrcounter =  lstrlastfile.split("_")[5].substring(0,1);
                lintrcode =  Integer.parseInt(lstrcounter.substring(0))+1;
                lstrfilename =lstrfilename + lintrcode+ ".mp3";
            }
        }else{
            lstrfilename = lstrfilename + 1 + ".mp3";
        }




        lstrfilepath =lstrfilepath+ "/" + lstrfilename;
        try {

            // The new recorder goes into gRecorderQuestionWise, separate from gRecorder. The
            // calling thread sleeps one second before start is called.
            ClsDeclaration.gRecorderQuestionWise = null;
            ClsDeclaration.gRecorderQuestionWise = new RecMicToMp3(lstrfilepath,8000);
            Thread.sleep(1000);
            ClsDeclaration.gRecorderQuestionWise.start();
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }


    public static void StopRecordingQuestionWise(){
        try{
            if(ClsDeclaration.gRecorderQuestionWise!=null)
                ClsDeclaration.gRecorderQuestionWise.stop();
        }catch(Exception ex){
            ex.printStackTrace();;
        }

    }

    /**
     * Fills arrRandRecQuestion with one text per entry of arrRandomRecText, index for index. It
     * reads and writes the matching Sec<n>Rec tag in gdataRow, where n is the 1-based index.
     */
    public static void GetRandomRecordingQuestions(String pFilepath){
        ClsDeclaration.arrRandRecQuestion = new ArrayList<>();

        for(int idx=0;idx<ClsDeclaration.arrRandomRecText.size();idx++){
            String pRandRecText =ClsDeclaration.gdataRow.getElementsByTagName("Sec" + (idx+1) + "Rec").item(0).getTextContent();
            if(pRandRecText == null)
                pRandRecText = "";

            pRandRecText = pRandRecText.trim().toString();

            // An empty tag means no text has been drawn yet, so one tab-separated item is picked
            // at random, skipping item 0. For "head\tA\tB\tC" the length is 4, nextInt(3) gives 0
            // to 2, and adding 1 gives index 1 to 3, so A, B or C. An entry with no tab makes
            // nextInt(0) throw.
            if(pRandRecText.equals("")) {
                Random rand = new Random();
                String[] strRandrecording = ClsDeclaration.arrRandomRecText.get(idx).toString().split("\t");

                pRandRecText = strRandrecording[rand.nextInt((strRandrecording.length-1))+1].toString().trim();
                ClsDeclaration.arrRandRecQuestion.add(idx,pRandRecText);

                String[][] pFields = new String[1][2];
                pFields[0][0] = "Sec" + (idx+1) + "Rec";
                pFields[0][1] = pRandRecText;

                ClsFunction cls = new ClsFunction();

                // The choice is saved into gdataRow and written to pFilepath at once, so a later
                // call reads it back instead of drawing a new one.
                cls.saveExistingData(pFields,ClsDeclaration.gdataRow);
                cls.writeDataToXML(ClsDeclaration.gdoc, pFilepath);
            }else{
                // A stored text is reused as it is, which keeps the choice stable for the data
                // row.
                ClsDeclaration.arrRandRecQuestion.add(idx,pRandRecText);
            }


        }
    }


    /**
     * Rebuilds the navigation stack from LastAccessedSequence, an underscore-separated list of
     * routing row indexes, and sets pgStartIndex to the page to resume. The stack is not cleared
     * here, so ResetGlobalVariables must run first to start from an empty stack.
     */
    public void setSequenceStack() {
        NodeList lastSec = ClsDeclaration.gdataRow.getElementsByTagName("LastAccessedSequence");

        String sequence = lastSec.item(0).getTextContent();
        // A null text ends the method with no change, and an empty text does the same through the
        // check below.
        if (sequence == null) {
            return;
        }
        if (!sequence.equals("")) {
            int lintIdx = 0;
            String[] strSequnce = sequence.split("_");
            String lstrQname = ClsDeclaration.gdataRow.getElementsByTagName("LastAccessedQName").item(0).getTextContent();
            // The row of LastAccessedQName is found in column 10, column 37 of that row names
            // another question, and that question's row gives the page number from column 17. A
            // name that is not found gives row 0.
            lintIdx = getRowFromRouting(lstrQname, 10);
            lintIdx = getRowFromRouting(ClsDeclaration.arrRouting[lintIdx][37], 10);
            ClsDeclaration.pgno = Integer.parseInt(ClsDeclaration.arrRouting[lintIdx][17]);
            lintIdx = 0;
            // The loop does not stop at a match, so lintIdx ends as the last routing row on the
            // resumed page.
            for (int i = 1; i < ClsDeclaration.arrRouting.length; i++) {
                if ((Integer.parseInt(ClsDeclaration.arrRouting[i][17])) == ClsDeclaration.pgno) {
                    lintIdx = i;
                }
            }
            // Entries are pushed up to and including lintIdx. For 1_5_9_14 with lintIdx 9, the
            // stack gets 1, 5 and 9; then 9 is taken as pgStartIndex and popped, leaving 1 and 5.
            // If lintIdx is not in the list, every entry is pushed and the last one becomes the
            // start.
            for (int j = 0; j < strSequnce.length; j++) {
                ClsDeclaration.sequenceStack.push(Integer.parseInt(strSequnce[j]));
                if (strSequnce[j].equals("" + lintIdx)) {
                    break;
                }
            }

            // The top entry becomes the page start and is removed, so the stack keeps only the
            // entries pushed before it.
            ClsDeclaration.pgStartIndex = ClsDeclaration.sequenceStack.peek();
            ClsDeclaration.sequenceStack.pop();
        }
    }

    /**
     * Returns the first row from 1 whose column pColno equals value ignoring case, or 0 when none
     * does. Row 0 is never searched, so 0 means no match. A null cell before the match throws.
     */
    public int getRowFromRouting(String value, int pColno) {
        for (int i = 1; i < ClsDeclaration.arrRouting.length; i++) {
            if (ClsDeclaration.arrRouting[i][pColno].toLowerCase().equals(value.toLowerCase())) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Creates the file only when it is missing, writing an XML declaration and an empty NewDataSet
     * root. An existing file is not touched, so its earlier records stay.
     */
    public void createLOIRecord(String pFilePath) {
        File fl = new File(pFilePath);

        FileOutputStream fOut = null;
        try {

            if (!fl.exists()) {
                fl.createNewFile();
                fOut = new FileOutputStream(fl);
                XmlSerializer serializer = Xml.newSerializer();
                serializer.setOutput(fOut, "UTF-8");
                serializer.startDocument(null, true);
                serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
                serializer.startTag(null, "NewDataSet");
                serializer.endTag(null, "NewDataSet");
                serializer.endDocument();
                serializer.flush();
                fOut.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }


    }

    /**
     * Looks up a two-digit code from the stratum (1 to 7) and a household code from 00 to 09,
     * returning "" for any other pair; for example, stratum 2 with household 01 gives 10. A null
     * stratum makes the switch on the string throw.
     */
    public String getUrbanNewSec(String pstrHousehold, String pstrStratum) {
        String lstrSec = "";
        switch (pstrStratum) {
            case "1":
                if (pstrHousehold.equals("00"))
                    lstrSec = "12";
                else if (pstrHousehold.equals("01"))
                    lstrSec = "11";
                else if (pstrHousehold.equals("02"))
                    lstrSec = "10";
                else if (pstrHousehold.equals("03"))
                    lstrSec = "09";
                else if (pstrHousehold.equals("04"))
                    lstrSec = "08";
                else if (pstrHousehold.equals("05"))
                    lstrSec = "07";
                else if (pstrHousehold.equals("06") || pstrHousehold.equals("07"))
                    lstrSec = "06";
                else if (pstrHousehold.equals("08") || pstrHousehold.equals("09"))
                    lstrSec = "04";
                break;
            case "2":
                if (pstrHousehold.equals("00"))
                    lstrSec = "11";
                else if (pstrHousehold.equals("01") || pstrHousehold.equals("02"))
                    lstrSec = "10";
                else if (pstrHousehold.equals("03"))
                    lstrSec = "09";
                else if (pstrHousehold.equals("04"))
                    lstrSec = "07";
                else if (pstrHousehold.equals("05"))
                    lstrSec = "06";
                else if (pstrHousehold.equals("06"))
                    lstrSec = "05";
                else if (pstrHousehold.equals("07"))
                    lstrSec = "04";
                else if (pstrHousehold.equals("08") || pstrHousehold.equals("09"))
                    lstrSec = "03";
                break;
            case "3":
                if (pstrHousehold.equals("00"))
                    lstrSec = "11";
                else if (pstrHousehold.equals("01"))
                    lstrSec = "10";
                else if (pstrHousehold.equals("02"))
                    lstrSec = "09";
                else if (pstrHousehold.equals("03"))
                    lstrSec = "08";
                else if (pstrHousehold.equals("04"))
                    lstrSec = "07";
                else if (pstrHousehold.equals("05"))
                    lstrSec = "06";
                else if (pstrHousehold.equals("06"))
                    lstrSec = "05";
                else if (pstrHousehold.equals("07"))
                    lstrSec = "04";
                else if (pstrHousehold.equals("08") || pstrHousehold.equals("09"))
                    lstrSec = "03";
                break;

            case "4":
                if (pstrHousehold.equals("00"))
                    lstrSec = "11";
                else if (pstrHousehold.equals("01"))
                    lstrSec = "10";
                else if (pstrHousehold.equals("02"))
                    lstrSec = "09";
                else if (pstrHousehold.equals("03"))
                    lstrSec = "08";
                else if (pstrHousehold.equals("04"))
                    lstrSec = "06";
                else if (pstrHousehold.equals("05"))
                    lstrSec = "05";
                else if (pstrHousehold.equals("06"))
                    lstrSec = "04";
                else if (pstrHousehold.equals("07") || pstrHousehold.equals("08"))
                    lstrSec = "03";
                else if (pstrHousehold.equals("09"))
                    lstrSec = "02";
                break;
            case "5":
                if (pstrHousehold.equals("00"))
                    lstrSec = "11";
                else if (pstrHousehold.equals("01"))
                    lstrSec = "09";
                else if (pstrHousehold.equals("02"))
                    lstrSec = "08";
                else if (pstrHousehold.equals("03"))
                    lstrSec = "07";
                else if (pstrHousehold.equals("04"))
                    lstrSec = "06";
                else if (pstrHousehold.equals("05"))
                    lstrSec = "04";
                else if (pstrHousehold.equals("06") || pstrHousehold.equals("07"))
                    lstrSec = "03";
                else if (pstrHousehold.equals("08") || pstrHousehold.equals("09"))
                    lstrSec = "02";
                break;
            case "6":
                if (pstrHousehold.equals("00"))
                    lstrSec = "10";
                else if (pstrHousehold.equals("01"))
                    lstrSec = "09";
                else if (pstrHousehold.equals("02"))
                    lstrSec = "08";
                else if (pstrHousehold.equals("03"))
                    lstrSec = "07";
                else if (pstrHousehold.equals("04"))
                    lstrSec = "05";
                else if (pstrHousehold.equals("05"))
                    lstrSec = "04";
                else if (pstrHousehold.equals("06"))
                    lstrSec = "03";
                else if (pstrHousehold.equals("07") || pstrHousehold.equals("08"))
                    lstrSec = "02";
                else if (pstrHousehold.equals("09"))
                    lstrSec = "01";
                break;
            case "7":
                if (pstrHousehold.equals("00") || pstrHousehold.equals("01"))
                    lstrSec = "09";
                else if (pstrHousehold.equals("02"))
                    lstrSec = "08";
                else if (pstrHousehold.equals("03"))
                    lstrSec = "07";
                else if (pstrHousehold.equals("04"))
                    lstrSec = "05";
                else if (pstrHousehold.equals("05"))
                    lstrSec = "04";
                else if (pstrHousehold.equals("06"))
                    lstrSec = "03";
                else if (pstrHousehold.equals("07") || pstrHousehold.equals("08"))
                    lstrSec = "02";
                else if (pstrHousehold.equals("09"))
                    lstrSec = "01";

                break;


        }
        return lstrSec;
    }

    /**
     * Same lookup shape as getUrbanNewSec, but household codes run from 01 to 12, so 00 gives ""
     * here. For example, stratum 1 with household 08 gives 06, and stratum 7 with any household
     * from 05 to 08 gives 01.
     */
    public String getUrbanSec(String pstrHousehold, String pstrStratum) {
        String lstrSec = "";
        switch (pstrStratum) {
            case "1":
                if (pstrHousehold.equals("01") || pstrHousehold.equals("02") || pstrHousehold.equals("03"))
                    lstrSec = "08";
                else if (pstrHousehold.equals("04") || pstrHousehold.equals("05"))
                    lstrSec = "06";
                else if (pstrHousehold.equals("06"))
                    lstrSec = "05";
                else if (pstrHousehold.equals("07"))
                    lstrSec = "03";
                else if (pstrHousehold.equals("08") || pstrHousehold.equals("09") || pstrHousehold.equals("10"))
                    lstrSec = "06";
                else if (pstrHousehold.equals("11"))
                    lstrSec = "05";
                else if (pstrHousehold.equals("12"))
                    lstrSec = "03";
                break;
            case "2":
                if (pstrHousehold.equals("01"))
                    lstrSec = "08";
                else if (pstrHousehold.equals("02"))
                    lstrSec = "07";
                else if (pstrHousehold.equals("03") || pstrHousehold.equals("04"))
                    lstrSec = "06";
                else if (pstrHousehold.equals("05"))
                    lstrSec = "05";
                else if (pstrHousehold.equals("06"))
                    lstrSec = "04";
                else if (pstrHousehold.equals("07"))
                    lstrSec = "03";
                else if (pstrHousehold.equals("08") || pstrHousehold.equals("09") || pstrHousehold.equals("10"))
                    lstrSec = "06";
                else if (pstrHousehold.equals("11"))
                    lstrSec = "05";
                else if (pstrHousehold.equals("12"))
                    lstrSec = "03";
                break;
            case "3":
                if (pstrHousehold.equals("01"))
                    lstrSec = "07";
                else if (pstrHousehold.equals("02") || pstrHousehold.equals("03"))
                    lstrSec = "06";
                else if (pstrHousehold.equals("04"))
                    lstrSec = "05";
                else if (pstrHousehold.equals("05") || pstrHousehold.equals("06"))
                    lstrSec = "04";
                else if (pstrHousehold.equals("07"))
                    lstrSec = "02";
                else if (pstrHousehold.equals("08") || pstrHousehold.equals("09"))
                    lstrSec = "06";
                else if (pstrHousehold.equals("10") || pstrHousehold.equals("11"))
                    lstrSec = "05";
                else if (pstrHousehold.equals("12"))
                    lstrSec = "03";
                break;

            case "4":
                if (pstrHousehold.equals("01"))
                    lstrSec = "06";
                else if (pstrHousehold.equals("02") || pstrHousehold.equals("03"))
                    lstrSec = "05";
                else if (pstrHousehold.equals("04"))
                    lstrSec = "04";
                else if (pstrHousehold.equals("05") || pstrHousehold.equals("06"))
                    lstrSec = "03";
                else if (pstrHousehold.equals("07"))
                    lstrSec = "02";
                else if (pstrHousehold.equals("08") )
                    lstrSec = "04";
                else if (pstrHousehold.equals("09") || pstrHousehold.equals("10"))
                    lstrSec = "05";
                else if (pstrHousehold.equals("11"))
                    lstrSec = "04";
                else if (pstrHousehold.equals("12"))
                    lstrSec = "03";
                break;
            case "5":
                if (pstrHousehold.equals("01"))
                    lstrSec = "06";
                else if (pstrHousehold.equals("02") || pstrHousehold.equals("03"))
                    lstrSec = "05";
                else if (pstrHousehold.equals("04"))
                    lstrSec = "03";
                else if (pstrHousehold.equals("05") || pstrHousehold.equals("06"))
                    lstrSec = "02";
                else if (pstrHousehold.equals("07"))
                    lstrSec = "01";
                else if (pstrHousehold.equals("08") )
                    lstrSec = "03";
                else if (pstrHousehold.equals("09") || pstrHousehold.equals("10"))
                    lstrSec = "04";
                else if (pstrHousehold.equals("11"))
                    lstrSec = "03";
                else if (pstrHousehold.equals("12"))
                    lstrSec = "02";
                break;
            case "6":
                if (pstrHousehold.equals("01"))
                    lstrSec = "06";
                else if (pstrHousehold.equals("02") || pstrHousehold.equals("03"))
                    lstrSec = "04";
                else if (pstrHousehold.equals("04") || pstrHousehold.equals("05"))
                    lstrSec = "02";
                else if (pstrHousehold.equals("06") || pstrHousehold.equals("07"))
                    lstrSec = "01";
                else if (pstrHousehold.equals("08") )
                    lstrSec = "02";
                else if (pstrHousehold.equals("09") || pstrHousehold.equals("10"))
                    lstrSec = "03";
                else if (pstrHousehold.equals("11"))
                    lstrSec = "02";
                else if (pstrHousehold.equals("12"))
                    lstrSec = "01";
                break;
            case "7":
                if (pstrHousehold.equals("01"))
                    lstrSec = "06";
                else if (pstrHousehold.equals("02") || pstrHousehold.equals("03"))
                    lstrSec = "04";
                else if (pstrHousehold.equals("04") )
                    lstrSec = "02";
                else if (pstrHousehold.equals("05") || pstrHousehold.equals("06") || pstrHousehold.equals("07") ||
                        pstrHousehold.equals("08") )
                    lstrSec = "01";
                else if (pstrHousehold.equals("09") )
                    lstrSec = "03";
                else if (pstrHousehold.equals("10") || pstrHousehold.equals("11") )
                    lstrSec = "02";
                else if (pstrHousehold.equals("12"))
                    lstrSec = "01";
                break;


        }
        return lstrSec;
    }

    /*
     * Method to read festival theme file
     *
     *
     *
     */
    public void readFestTheme(InputStream pPrioritytStream) {
        // Loads the Priority elements of the file into mFestThemeDs using the same odd-index child
        // reading as readPriority, but without the centre filter or the extra Resppriority key.
        // The list is replaced before parsing, so an error leaves it empty or partly filled and is
        // only logged.
        Document priorityDoc;
        NodeList  priorityNodelist;
        try{

            ClsDeclaration.mFestThemeDs = new ArrayList<HashMap<String,String>>();

            DocumentBuilder      docBuilder;
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            docBuilder = factory.newDocumentBuilder();

            priorityDoc =     docBuilder.parse(pPrioritytStream);

            priorityNodelist = priorityDoc.getElementsByTagName("Priority");
            for(int i=0;i<priorityNodelist.getLength();i++) {
                HashMap<String, String> mData  = new HashMap<String, String>();
                for(int l=1;l<priorityNodelist.item(i).getChildNodes().getLength();l=l+2) {
                    Node child = priorityNodelist.item(i).getChildNodes().item(l);
                    String lstrNodeName = child.getNodeName();
                    String lstrNodeValue ="";
                    if(child.getChildNodes().getLength()>0) {
                        lstrNodeValue = child.getChildNodes().item(0).getTextContent();
                    }
                    mData.put(lstrNodeName,lstrNodeValue);
                }
                ClsDeclaration.mFestThemeDs.add(i, mData);
            }
        }catch(Exception ex){
            Log.d("Festtheme File","Error in reading Festival theme file");
        }

    }


    /**
     * Haversine distance between two points given in degrees, using a mean Earth radius in metres
     * and returned in kilometres with two decimals. Two points 0.01 degrees of latitude apart give
     * about 1111.95 m; that becomes 111.195 before rounding, 111 after, and 1.11 is returned.
     */
    public double distance(double lat_1, double lon_1 , double lat_2, double lon_2){
        double R = 6371000; // m
        double dLat = Math.toRadians((lat_2-lat_1));
        double dLon = Math.toRadians((lon_2-lon_1));
        double lat1 = Math.toRadians(lat_1);
        double lat2 = Math.toRadians(lat_2);

        double a = Math.sin(dLat/2) * Math.sin(dLat/2) +
                Math.cos(lat1) * Math.cos(lat2) *
                        Math.sin(dLon/2)*Math.sin(dLon/2);
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1-a)) ;
        double d = R*c;
        // kilometres, rounded to two decimals
        d = (double)Math.round((float)d / 1000 * 100) / 100;
        return d;
    }

    /**
     * Writes the current lat and lng under the key names held in mlatitudeEnd and mlongitudeEnd.
     * Because a new Properties holding only these two keys is stored, any other entries in the
     * file at latLnginiPath are replaced.
     */
    public void writeLanLngInini() {
        Properties latlngProp = new Properties();
        latlngProp.put(ClsDeclaration.mlatitudeEnd, String.valueOf(ClsDeclaration.lat));
        latlngProp.put(ClsDeclaration.mlongitudeEnd, String.valueOf(ClsDeclaration.lng));
        writeToIniFile(latlngProp, ClsDeclaration.latLnginiPath);
    }


    /**
     * Saves a JPEG of the activity's window under ScreenShotDirectory/centre/respId, numbering
     * captures per displayed question so that earlier ones are kept.
     */
    public void screenCapture(Activity mcapture) {


        String lstrdate =  mFormatDate((Calendar.getInstance().getTime()),"yyyyMMddhhmmss");
        try {


            String lstrfolderPath = ClsDeclaration.ScreenShotDirectory + "/" +ClsDeclaration.gcentreName + "/" + ClsDeclaration.respId;
            File objfolder = new File(lstrfolderPath);
            if(!objfolder.exists())
                objfolder.mkdirs();
            String lstrCenterCode="";
            // The centre code is the first three letters, upper-cased, when the name is longer
            // than three characters. A name of three or fewer characters is used whole and not
            // upper-cased.
            if(ClsDeclaration.gcentreName.length()>3)
                lstrCenterCode = ClsDeclaration.gcentreName.substring(0, 3).toUpperCase();
            else
                lstrCenterCode = ClsDeclaration.gcentreName;
            int lintrcode =1;
            // Names follow project_timestamp_respId_CEN_question_N.abc. After splitting on _,
            // field 4 is the question name compared with mDisplQname, and field 5 starts with the
            // take number, of which only the first character is read, as in
            // onStartRecordingQuestionWise.
            String projectFolder = objfolder + "/"+ ClsDeclaration.projectName + "_" + lstrdate + "_" + ClsDeclaration.respId+ "_" + lstrCenterCode + "_" + ClsDeclaration.mDisplQname + "_";
            File[] fList = objfolder.listFiles();
            String lstrlastfile="";
            if(fList.length> 0){

                for(File file : fList){
                    String strFileName = file.getName();
                    String[] strFileDetails = strFileName.split("_");
                    if(strFileDetails[4].equals(ClsDeclaration.mDisplQname)) {
                        lstrlastfile = strFileName;
                    }
                }

                if(lstrlastfile.equals("")){
                    projectFolder =projectFolder + 1+ ".abc";
                }else{
                    String lstrcounter =  lstrlastfile.split("_")[5].substring(0,1);
                    lintrcode =  Integer.parseInt(lstrcounter.substring(0))+1;
                    projectFolder =projectFolder + lintrcode+ ".abc";
                }
            }else{
                projectFolder =projectFolder + "1.abc";
            }
            // The root view's drawing cache is enabled only long enough to copy it into a new
            // Bitmap, which is compressed as JPEG at quality 50 even though the file ends in .abc.
            // Throwable is caught, so even an OutOfMemoryError only prints a trace and leaves no
            // file.
            View v1 = mcapture.getWindow().getDecorView().getRootView();
            v1.setDrawingCacheEnabled(true);
            Bitmap bitmap = Bitmap.createBitmap(v1.getDrawingCache());
            v1.setDrawingCacheEnabled(false);
            File pictureFile = new File(projectFolder);
            FileOutputStream out = new FileOutputStream(pictureFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, out);
            out.flush();
            out.close();

        }catch(Throwable e){
            e.printStackTrace();
        }

    }

    /**
     * Captures the window into ScreenCapDirectory/centre after deleting every file already there.
     * The folder therefore holds only the newest capture, which is what the share method below
     * sends.
     */
    public File screenShotCapture(Context mcapture, String capturedQname, boolean prependRespid) {

        String lstrdate =  mFormatDate((Calendar.getInstance().getTime()),"yyyyMMddhhmmss");
        File pictureFile = null;
        try {

            String lstrfolderPath = ClsDeclaration.ScreenCapDirectory + "/" +ClsDeclaration.gcentreName;
            File objfolder = new File(lstrfolderPath);
            if(!objfolder.exists())
                objfolder.mkdirs();

            // The listing is taken before the new file exists, so the loop below deletes only
            // older files.
            String[] filesToBedeleted=objfolder.list();
            String lstrCenterCode="";
            if(ClsDeclaration.gcentreName.length()>3)
                lstrCenterCode = ClsDeclaration.gcentreName.substring(0, 3).toUpperCase();
            else
                lstrCenterCode = ClsDeclaration.gcentreName;

            String projectFolder = objfolder + "/"+ ClsDeclaration.projectName + "_" + lstrdate +"_" + lstrCenterCode  + "_" + capturedQname + ".jpg";

            // With prependRespid, respId goes between the timestamp and the centre code in the
            // file name.
            if (prependRespid)
                projectFolder = objfolder + "/"+ ClsDeclaration.projectName + "_" + lstrdate +"_" + ClsDeclaration.respId+ "_" + lstrCenterCode  + "_" + capturedQname + ".jpg";

            for (String fileToDelete: filesToBedeleted){
                File file = new File(objfolder + "/"+fileToDelete);
                file.delete();
            }
            // The File is set before drawing, so it is returned even when the capture or the write
            // fails afterwards; it is null only if an error came earlier. mcapture must be an
            // Activity, because it is cast to one to reach the window.
            pictureFile = new File(projectFolder);

            View v1 = ((Activity) mcapture).getWindow().getDecorView().getRootView();
            v1.setDrawingCacheEnabled(true);
            Bitmap bitmap = Bitmap.createBitmap(v1.getDrawingCache());
            v1.setDrawingCacheEnabled(false);
            FileOutputStream out = new FileOutputStream(pictureFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, out);
            out.flush();
            out.close();

        }catch(Throwable e){
            e.printStackTrace();
        }

        return pictureFile;
    }

    /**
     * Returns the first row from 0 whose column 10, with spaces removed, equals the argument
     * ignoring case; the argument's own spaces are kept. -1 means not found, unlike
     * getRowFromRouting, which gives 0.
     */
    public int getGotoPageNumber(String pstrGotoquestionname) {
        int gotopagenumber = -1;

        for(int k = 0;k<ClsDeclaration.arrRouting.length;k++){
            if(ClsDeclaration.arrRouting[k][10].replace(" ","").toUpperCase().equals(pstrGotoquestionname.toUpperCase())){
                gotopagenumber =k;
                break;
            }
        }
        return gotopagenumber;
    }

    /**
     * Blanks saved answers for rotation codes that were filtered out. For each routing row in the
     * inclusive range, the base field names come from getFieldToClean, and each code in
     * mNonFilterRotateCode that is absent from mRotateCode has its tags cleared.
     */
    public void cleanNonRotateTag(int pgStartIndex, int pgEndIndex) {
        String tagName = "";
        for(int k=pgStartIndex;k<=pgEndIndex;k++){
            String lstrquesttype =  ClsDeclaration.arrRouting[k][3];
            String ndkcs =  ClsDeclaration.arrRouting[k][22];
            String lstrOptionDisplay = ClsDeclaration.arrRouting[k][23];
            String[] pDataCollection = getFieldToClean(k,k,null);
            if(pDataCollection != null){
                for(int h=0;h< ClsRotation.mNonFilterRotateCode.length;h++){
                    String rotateCode = ClsRotation.mNonFilterRotateCode[h];
                    if(!Arrays.asList(ClsRotation.mRotateCode).contains(rotateCode)) {
                        for (int i = 0; i < pDataCollection.length; i++) {

                            // A % in a name marks where the code goes; otherwise _code is
                            // appended. With field Q5, non-filter codes 01, 02 and 03, and
                            // rotation codes 01 and 03, only Q5_02 is cleared.
                            if (pDataCollection[i].contains("%")) {
                                tagName = pDataCollection[i].replace("%", ClsRotation.mNonFilterRotateCode[h]);
                            } else {
                                tagName = pDataCollection[i] + "_" + ClsRotation.mNonFilterRotateCode[h];
                            }
                            // For type 10 rows with option display 2, the tag gets an extra _1.
                            // When column 22 is 1, the matching _DKCS tag is also cleared if it
                            // exists.
                            if (lstrquesttype.equals("10") & (lstrOptionDisplay.equals("2"))) {
                                tagName += "_1";
                            }

                            try {
                                ClsDeclaration.gdataRow.getElementsByTagName(tagName).item(0).setTextContent("");
                                if (ndkcs.equals("1")) {
                                    if (ClsDeclaration.gdataRow.getElementsByTagName(tagName + "_DKCS").getLength() > 0)
                                        ClsDeclaration.gdataRow.getElementsByTagName(tagName + "_DKCS").item(0).setTextContent("");
                                }
                            } catch (Exception e) {
                                // A tag missing from gdataRow is logged by name and skipped. The
                                // catch is inside the loop, so the other tags are still cleared.
                                Log.e("cleanNonRotateTag", tagName);
                            }
                        }
                    }
                }
            }
        }
        // All changes are written to DTXMLFile once, after the loops finish.
        writeDataToXML(ClsDeclaration.gdoc, ClsDeclaration.DTXMLFile);




    }

    /**
     * Groups Priority rows by their Spinner_Tag into two parallel lists, texts in
     * hsSpinnerItemText and codes in hsSpinnerItemCode, kept in file order so that index i of one
     * matches index i of the other. Both maps are replaced first. A row missing Spinner_Tag, Text
     * or Code throws, and the rows after it are not loaded.
     */
    public void readSpinnerItem( InputStream pPrioritytStream) {

        ClsDeclaration.hsSpinnerItemText = new HashMap<String,ArrayList<String>>();
        ClsDeclaration.hsSpinnerItemCode = new HashMap<String,ArrayList<String>>();
        try{
            Document priorityDoc;
            DocumentBuilder docBuilder;
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            docBuilder = factory.newDocumentBuilder();

            priorityDoc =     docBuilder.parse(pPrioritytStream);

            NodeList priorityNodelist = priorityDoc.getElementsByTagName("Priority");
            String lstrTag="";

            for(int i=0;i<priorityNodelist.getLength();i++){
                Element ds =  ((Element)priorityNodelist.item(i));

                lstrTag=ds.getElementsByTagName("Spinner_Tag").item(0).getTextContent().toString();

                ArrayList<String> ptxt  ;
                ArrayList<String> pcode ;

                if(ClsDeclaration.hsSpinnerItemText.containsKey(lstrTag)){
                    ptxt = ClsDeclaration.hsSpinnerItemText.get(lstrTag);
                    pcode = ClsDeclaration.hsSpinnerItemCode.get(lstrTag);
                }else{
                    ptxt  = new ArrayList<String>();
                    pcode = new ArrayList<String>();
                }

                String ltxt = ds.getElementsByTagName("Text").item(0).getTextContent().toString();
                String lcode = ds.getElementsByTagName("Code").item(0).getTextContent().toString();

                ptxt.add(ptxt.size(),ltxt);
                pcode.add(pcode.size(),lcode);

                ClsDeclaration.hsSpinnerItemText.put(lstrTag, ptxt);
                ClsDeclaration.hsSpinnerItemCode.put(lstrTag, pcode);
            }

        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Reads the upload record file line by line into a map whose key and value are both the line,
     * so repeated lines collapse into one entry and lookups work like a set. Blank lines are
     * skipped, and a missing file gives an empty map.
     */
    public HashMap<String,String> readUploadedRec() {

        File objFile = new File(ClsDeclaration.uploadRerdDetail);
        HashMap<String,String> mData = new HashMap<String, String>();
        if(objFile.exists()){
            FileInputStream objFileinputstream = null;

            try {
                objFileinputstream = new FileInputStream(ClsDeclaration.uploadRerdDetail);

                InputStreamReader inputstreamreader = new InputStreamReader(objFileinputstream);
                BufferedReader bufferedreader = new BufferedReader(inputstreamreader);
                String strRec;

                while ((strRec = bufferedreader.readLine()) != null)   {

                    if(strRec.equals("")) ;
                    else
                        mData.put(strRec ,  strRec);
                }

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return mData;
    }

    /**
     * Finds the element with id projectName_lstrUniqKey and returns the text of its first direct
     * child named lstrTagName, or "" when that child is empty or absent. A missing element makes
     * ds null; the exception is printed and "" is returned.
     */
    public String readTagValueFromQCDetails(Document mQCDoc,String lstrTagName, String lstrUniqKey) {
        String lstrTagValue ="";
        try{
            Element ds = mQCDoc.getElementById(ClsDeclaration.projectName + "_" + lstrUniqKey);

            for(int h = 0;h< ds.getChildNodes().getLength();h++) {
                Node child = ds.getChildNodes().item(h);
                if(child.getNodeName().equals(lstrTagName)){
                    if(child.getChildNodes().getLength()>0)
                    {
                        lstrTagValue = child.getChildNodes().item(0).getTextContent();
                    }
                    break;
                }

            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
        return lstrTagValue;
    }

    /**
     * Parses the file at pFilePath as XML and returns the document, or null when reading or
     * parsing fails.
     */
    public Document getQCTagDetailsFromTextFile(String pFilePath) {
        Document mQCDoc = null;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder docBuilder = factory.newDocumentBuilder();
            File objFile = new File(pFilePath);

            // The parse method parses the XML document

            mQCDoc = docBuilder.parse(objFile);

        }catch(Exception ex){
            ex.printStackTrace();
        }

        return mQCDoc;
    }


    /**
     * Builds the list of data field names for routing rows pgStartIndex to pgEndIndex inclusive,
     * so a caller can blank them; grid rows (type 26) are blanked in gdataRow directly instead.
     * pSuffix, when given, is placed after each tag; otherwise the current rotate code is placed
     * there when rotation is on. Returns null when a row's option display selects no arrQre block
     * and no earlier row set one.
     */
    public String[] getFieldToClean(int pgStartIndex, int pgEndIndex, String[] pSuffix) {
        int TotalSideOther=0;
        int TotalBaseSideTransfer=0;
        ArrayList<String> arrAdditionalFields = new ArrayList<String>();
        // start of the fields added for the current routing row
        int intidx = 0;
        int qNo ;
        int[] pQreIndex=null ;
        int[] pSideHeadingIdx = null;
        String lstrQxtag="";
        String strExistOtherHead="";
        for(int l = pgStartIndex;l<=pgEndIndex;l++){
            int lintCtrltype = Integer.parseInt(ClsDeclaration.arrRouting[l][3]);

            lstrQxtag = ClsDeclaration.arrRouting[l][0];
            if(lstrQxtag == null)
                lstrQxtag = "";
            // Rows marked xx in column 0 add nothing.
            if(lstrQxtag.equalsIgnoreCase("xx"))
                continue;
            qNo =Integer.parseInt( ClsDeclaration.arrRouting[l][9]);

            // A grid row clears its cells in gdataRow at once, for grid rows 1 to the count in
            // column 4, and adds no names to the returned list.
            if(lintCtrltype == 26){
                String lstrQname =  ClsDeclaration.arrRouting[l][10];
                strExistOtherHead =  ClsDeclaration.arrRouting[l][38];
                if(strExistOtherHead == null)
                    strExistOtherHead = "";

                int lintMaxrows= Integer.parseInt(ClsDeclaration.arrRouting[l][4]);
                // Without a column 38 entry, cell tags come from column 28 of the arrQre rows
                // whose number matches and whose column 5 holds the question name. With a column
                // 38 entry, they come from hsarrGridFieldName for that question.
                if(strExistOtherHead.equals("")) {
                    pQreIndex = getQreIndexes(qNo, ClsDeclaration.arrQre, 0, 5, lstrQname);
                    int intQrestIndex = pQreIndex[0];
                    int intQreEndIndex = pQreIndex[1];

                    // othertrigger records whether any row of the block has column 33 set. That
                    // decides below whether form type 25 cells also have a _transferother tag to
                    // clear.
                    boolean othertrigger = false;
                    for (int p = intQrestIndex; p < intQreEndIndex; p++) {
                        String strblankhead = ClsDeclaration.arrQre[p][33];
                        if (strblankhead == null)
                            strblankhead = "";
                        if (!strblankhead.equals("")) {
                            othertrigger = true;
                            break;
                        }
                    }

                    for (int r = 1; r <= lintMaxrows; r++) {

                        String tagName = lstrQname + "_R" + r + "_Checked";
                        // Every grid row has a <question>_R<r>_Checked tag. If one is missing,
                        // item(0) is null and the exception leaves this method, because only the
                        // cell updates below are wrapped in a try.
                        ClsDeclaration.gdataRow.getElementsByTagName(tagName).item(0).setTextContent("");

                        for (int k = intQrestIndex; k < intQreEndIndex; k++) {

                            String ltag = ClsDeclaration.arrQre[k][28];
                            if (ltag == null)
                                ltag = "";
                            if (ltag.equals(""))
                                continue;
                            try {
                                tagName = ltag + "_" + r;
                                ClsDeclaration.gdataRow.getElementsByTagName(tagName).item(0).setTextContent("");
                                String pformtype = ClsDeclaration.arrQre[k][6];
                                // Form types 24 and 23 also have <tag>_Checked_<r>, and form type
                                // 25 has <tag>_<r>_transferother when othertrigger is set.
                                if (pformtype.equals("24") | pformtype.equals("23")) {
                                    ClsDeclaration.gdataRow.getElementsByTagName(ltag + "_Checked_" + r).item(0).setTextContent("");
                                }else if(pformtype.equals("25")& (othertrigger==true)){
                                    ClsDeclaration.gdataRow.getElementsByTagName(ltag + "_" + r+ "_transferother").item(0).setTextContent("");
                                }
                            }catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                }else{
                    ArrayList<String> myTags = ClsDeclaration.hsarrGridFieldName.get(lstrQname);
                    for(int r = 1; r <= lintMaxrows; r++){
                        String tagName = lstrQname + "_R" + r + "_Checked";
                        ClsDeclaration.gdataRow.getElementsByTagName(tagName).item(0).setTextContent("");
                        if (myTags != null) {
                            for (int k = 0; k < myTags.size(); k++) {
                                String strvar = myTags.get(k) + "_" + r;
                                ClsDeclaration.gdataRow.getElementsByTagName(strvar).item(0).setTextContent("");
                            }
                            tagName = lstrQname + "_R" + r + "_Completed";
                            ClsDeclaration.gdataRow.getElementsByTagName(tagName).item(0).setTextContent("");
                        }

                    }
                    // The question's _Completed tag is set to 0 rather than blanked.
                    String tagName = lstrQname + "_Completed";
                    ClsDeclaration.gdataRow.getElementsByTagName(tagName).item(0).setTextContent("0");
                }
            }else{
                // Option display in column 23 selects the arrQre blocks: 1 uses the Heading block
                // plus the sideHeading block, 2 the sideHeading block, and 3 the Scales block. Any
                // other value keeps pQreIndex from an earlier row, so if the first row in the
                // range has such a value, the method returns null.
                String strOptionDisplay = ClsDeclaration.arrRouting[l][23];
                if(strOptionDisplay.equals("1")){
                    pQreIndex = getQreIndexes(qNo, ClsDeclaration.arrQre, 0, 2, "Heading");
                    pSideHeadingIdx = getQreIndexes(qNo, ClsDeclaration.arrQre, 0, 2, "sideHeading");
                }else if(strOptionDisplay.equals("2")){
                    pQreIndex = getQreIndexes(qNo, ClsDeclaration.arrQre, 0, 2, "sideHeading");
                    pSideHeadingIdx = null;
                }else if(strOptionDisplay.equals("3")){
                    pQreIndex = getQreIndexes(qNo, ClsDeclaration.arrQre, 0, 2, "Scales");
                    pSideHeadingIdx = null;
                }else{
                    pSideHeadingIdx = null;
                }

                if(pQreIndex == null){
                    return null;
                }

                // Extracting the total other question
                if(pSideHeadingIdx != null){
                    // Side rows flagged 2 in column 27 count as other-specify options, and side
                    // rows with a non-empty column 33 count as transfer options. Both counts are
                    // kept per routing row and reset at the end of it.
                    for(int p = pSideHeadingIdx[0];p<pSideHeadingIdx[1];p++){
                        if(ClsDeclaration.arrQre[p][27] != null){
                            if(ClsDeclaration.arrQre[p][27].equals("2"))    {
                                TotalSideOther = TotalSideOther + 1;
                            }
                        }
                    }
                }

                if(pSideHeadingIdx != null){
                    for(int p = pSideHeadingIdx[0];p<pSideHeadingIdx[1];p++){
                        if(ClsDeclaration.arrQre[p][33] != null){
                            if(!ClsDeclaration.arrQre[p][33].equals("")) {
                                TotalBaseSideTransfer = TotalBaseSideTransfer+1;
                            }
                        }
                    }
                }

                // Check the loop count

                int intLoop =1;
                // Display 1 takes only the first row of the Heading block, so one tag is produced.
                // Other displays take one tag per row of their block, read from column 28.
                if(strOptionDisplay.equals("1")) {
                    intLoop = 1;
                }else {
                    intLoop = pQreIndex[1] - pQreIndex[0];
                }
                for(int k=0;k<intLoop;k++){
                    String ltag = ClsDeclaration.arrQre[pQreIndex[0]+k][28];
                    // Type 22 repeats each tag for repeats 1 to the count in column 5. Q4 with 2
                    // repeats gives Q4_1 and Q4_2, plus Q4_1_DKCS and Q4_2_DKCS when column 22 is
                    // 1. With display 1, no suffix and rotation off, the plain tag is added once
                    // per repeat.
                    if(lintCtrltype == 22){
                        String ndkcs =  ClsDeclaration.arrRouting[l][22];
                        int intRepeat = Integer.parseInt(ClsDeclaration.arrRouting[l][5]);

                        for(int j=1;j<=intRepeat;j++){
                            if(pSuffix != null){
                                for(int i=0;i<pSuffix.length;i++){
                                    arrAdditionalFields.add(arrAdditionalFields.size(),ltag + "_" + pSuffix[i] + "_" + j);
                                    if(ndkcs.equals("1"))   {
                                        arrAdditionalFields.add(arrAdditionalFields.size(), ltag + "_" + pSuffix[i] + "_" + j + "_DKCS");
                                    }
                                }
                            }else if(ClsDeclaration.mRotateOn){
                                arrAdditionalFields.add(arrAdditionalFields.size(), ltag + "_" + ClsRotation.mRotateCode[ClsDeclaration.mRotateIndex]+ "_" +  j);
                                if(ndkcs.equals("1")){
                                    arrAdditionalFields.add(arrAdditionalFields.size(), ltag + "_" + ClsRotation.mRotateCode[ClsDeclaration.mRotateIndex]+ "_" +  j+ "_DKCS");
                                }
                            }else {
                                if(strOptionDisplay.equals("1")){
                                    arrAdditionalFields.add(arrAdditionalFields.size(), ltag);
                                    if(ndkcs.equals("1")){
                                        arrAdditionalFields.add(arrAdditionalFields.size(), ltag  + "_DKCS");
                                    }
                                }else{
                                    arrAdditionalFields.add(arrAdditionalFields.size(), ltag + "_" + j);
                                    if(ndkcs.equals("1")){
                                        arrAdditionalFields.add(arrAdditionalFields.size(), ltag  + "_" + j + "_DKCS");
                                    }
                                }
                            }
                        }
                    }else if(lintCtrltype == 10){
                        // Type 10 adds one name per code of the question's Scales block. Tag Q9
                        // with codes 1 and 2 gives Q9_1 and Q9_2, with _DKCS twins when column 22
                        // is 1.
                        String ndkcs =  ClsDeclaration.arrRouting[l][22];
                        int pintQno = Integer.parseInt(ClsDeclaration.arrRouting[l][9]);
                        int[] pScaleIdx = getQreIndexes(pintQno, ClsDeclaration.arrQre, 0, 2, "Scales");

                        for(int q=pScaleIdx[0];q<pScaleIdx[1];q++){
                            String lstrCode = ClsDeclaration.arrQre[q][3];
                            if(pSuffix != null) {
                                for(int i =0;i<pSuffix.length;i++){

                                    arrAdditionalFields.add(arrAdditionalFields.size(),ltag+ "_" + pSuffix[i] + "_" + lstrCode);
                                    if(ndkcs.equals("1")){
                                        arrAdditionalFields.add(arrAdditionalFields.size(),ltag+"_"+pSuffix[i]+"_"+lstrCode+"_DKCS");
                                    }
                                }
                            }else if(ClsDeclaration.mRotateOn){
                                arrAdditionalFields.add(arrAdditionalFields.size(),ltag+"_"+ClsRotation.mRotateCode[ClsDeclaration.mRotateIndex]+"_"+lstrCode);
                                if(ndkcs.equals("1")){
                                    arrAdditionalFields.add(arrAdditionalFields.size(),ltag+"_"+ClsRotation.mRotateCode[ClsDeclaration.mRotateIndex]+"_"+lstrCode+"_DKCS");
                                }
                            }else {
                                if(strOptionDisplay.equals("1")){
                                    arrAdditionalFields.add(arrAdditionalFields.size(),ltag);
                                    if(ndkcs.equals("1")){
                                        arrAdditionalFields.add(arrAdditionalFields.size(),ltag  + "_DKCS");
                                    }
                                }else{
                                    arrAdditionalFields.add(arrAdditionalFields.size(),ltag+"_"+lstrCode);
                                    if(ndkcs.equals("1")){
                                        arrAdditionalFields.add(arrAdditionalFields.size(),ltag+"_"+lstrCode+"_DKCS");
                                    }
                                }
                            }
                        }
                    }else if(lintCtrltype ==25 | lintCtrltype ==23 | lintCtrltype ==24){
                        // Types 25, 23 and 24 add two names per Scales code, tag_code and
                        // tag_transferother_code, with the suffix or rotate code placed before the
                        // code in each.
                        int pintQno = Integer.parseInt(ClsDeclaration.arrRouting[l][9]);
                        int[] pScaleIdx = getQreIndexes(pintQno, ClsDeclaration.arrQre, 0, 2, "Scales");
                        if(lintCtrltype == 25){
                            String strblankhead ;
                            int[] pListItem = getQreIndexes(pintQno, ClsDeclaration.arrQre, 0, 2, "listItem");
                            for(int i =pListItem[0];i<pListItem[1];i++){
                                strblankhead = ClsDeclaration.arrQre[i][33];
                                if(strblankhead == null)
                                    strblankhead = "";

                                if(!strblankhead.equals("")){
                                    break;
                                }
                            }
                        }
                        for(int q=pScaleIdx[0];q<pScaleIdx[1];q++){
                            String lstrCode = ClsDeclaration.arrQre[q][3];
                            if(pSuffix != null){
                                for(int i=0;i<pSuffix.length;i++){
                                    arrAdditionalFields.add(arrAdditionalFields.size(),ltag + "_" + pSuffix[i] + "_" + lstrCode);
                                    arrAdditionalFields.add(arrAdditionalFields.size(),ltag + "_" + "transferother" + "_" + pSuffix[i] + "_" + lstrCode);
                                }
                            }else if(ClsDeclaration.mRotateOn){
                                arrAdditionalFields.add(arrAdditionalFields.size(),ltag + "_" + ClsRotation.mRotateCode[ClsDeclaration.mRotateIndex] + "_" + lstrCode);
                                arrAdditionalFields.add(arrAdditionalFields.size(),ltag + "_" + "transferother"+"_" + ClsRotation.mRotateCode[ClsDeclaration.mRotateIndex] + "_" + lstrCode);
                            }else {
                                arrAdditionalFields.add(arrAdditionalFields.size(),ltag + "_" + lstrCode);
                                arrAdditionalFields.add(arrAdditionalFields.size(),ltag  + "_" + "transferother" +"_" + lstrCode);
                            }
                        }
                    }else {
                        // Any other type adds one name per tag, with the suffix or rotate code
                        // appended when present.
                        if(pSuffix != null){
                            for(int i=0;i<pSuffix.length;i++){
                                arrAdditionalFields.add(arrAdditionalFields.size(),ltag + "_" + pSuffix[i]);
                            }
                        }else if(ClsDeclaration.mRotateOn){
                            arrAdditionalFields.add(arrAdditionalFields.size(),ltag + "_" + ClsRotation.mRotateCode[ClsDeclaration.mRotateIndex]);
                        }else {
                            arrAdditionalFields.add(arrAdditionalFields.size(),ltag);
                        }
                    }
                }
                // Code to add side other comment box.
                int intrbase = 0;

                // For each other-specify option, every name added for this routing row, from
                // intidx up to the current end, is copied with _otherspecifyN. For names Q5_01 and
                // Q5_02 and one such option, Q5_01_otherspecify1 and Q5_02_otherspecify1 are
                // added.
                if(TotalSideOther > 0){
                    intrbase = arrAdditionalFields.size();
                    for(int h =0;h<TotalSideOther;h++){
                        for(int j = intidx;j<intrbase;j++){
                            String strPrevVar = arrAdditionalFields.get(j);
                            arrAdditionalFields.add(arrAdditionalFields.size(), strPrevVar + "_" + "otherspecify" + (h+1));
                        }
                    }
                }

                // Code to add Base side transfer box.
                if(TotalBaseSideTransfer > 0){
                    // Transfer copies are taken after the other-specify ones, so they cover those
                    // names too. In the example above, one transfer option adds four names ending
                    // in _transferother1.
                    intrbase = arrAdditionalFields.size();
                    for(int h =0;h<TotalBaseSideTransfer;h++){
                        for(int j = intidx;j<intrbase;j++){
                            String strPrevVar = arrAdditionalFields.get(j);
                            arrAdditionalFields.add(arrAdditionalFields.size(), strPrevVar + "_" + "transferother" + (h+1));
                        }
                    }
                }

                // Moving intidx to the end limits the next routing row's copies to that row's own
                // names.
                intidx = arrAdditionalFields.size();

                TotalBaseSideTransfer = 0;
                TotalSideOther  =0;
            }


        }

        String[] pDataCollection = new String[arrAdditionalFields.size()];
        arrAdditionalFields.toArray(pDataCollection);

        // After a goto click, every name gets an underscore and the current grid row index
        // appended; for row 3, Q5 becomes Q5_3.
        if(ClsDeclaration.isgotoclick){
            for(int l=0;l<pDataCollection.length;l++){
                pDataCollection[l] = pDataCollection[l]+ "_" + ClsDeclaration.currentgridrowindex;
            }
        }
        return pDataCollection;
    }

    /**
     * Describes each question of a multi-type grid found in arrQre rows qreStIdx up to qreEndIdx,
     * returning one map of display settings per question, keyed by its name.
     * MultiTypeGridQuestions is replaced with the distinct names from column 1, in first-seen
     * order.
     */
    public  HashMap<String,HashMap<String,String>> getMultiTypeColGridStructure(int qreStIdx,int qreEndIdx,int pMaxGridrows)
    {
        HashMap<String,HashMap<String,String>> mapCol = new HashMap<String,HashMap<String,String>>();

        ClsDeclaration.MultiTypeGridQuestions = new ArrayList<String>();
        for(int k=qreStIdx;k<qreEndIdx;k++)
        {
            String lstrQname =  ClsDeclaration.arrQre[k][1];
            if(!ClsDeclaration.MultiTypeGridQuestions.contains(lstrQname))
                ClsDeclaration.MultiTypeGridQuestions.add(lstrQname);

        }

        for(int idx=0;idx<ClsDeclaration.MultiTypeGridQuestions.size();idx++)
        {
            String lstrQname = ClsDeclaration.MultiTypeGridQuestions.get(idx);
            HashMap<String,String> data = new HashMap<String, String>();
            // The block searches cover rows qreStIdx to qreEndIdx inclusive. A missing Heading
            // leaves pint at {0, 0}, so the cells of row 0 are read.
            int[] pint = getQreIndexesbyQnameWithinRow(lstrQname,ClsDeclaration.arrQre,1,2,"Heading",qreStIdx,qreEndIdx);
            data.put("QREHeading", pint[0] + "");

            String[] strQstText = new String[2];
            strQstText[0] = ClsDeclaration.arrQre[pint[0]][ClsDeclaration.standardLangCol];

            if(strQstText[0]==null)
                strQstText[0] = "";

            // The two-character sequence backslash-n in the stored text becomes a real line break
            // before tags are replaced.
            strQstText[0] = strQstText[0].replace("\\n", "\n");


            strQstText[1] = ClsDeclaration.arrQre[pint[0]][ClsDeclaration.regcolumnnumber];


            if(strQstText[1]==null)
                strQstText[1] = "";

            strQstText[1] = strQstText[1].replace("\\n", "\n");

            // Heading texts go through replaceTag so that <tag> references show saved answers; the
            // short heading texts below are not passed through it.
            strQstText = replaceTag(strQstText[0],strQstText[1]);

            data.put("Question", strQstText[0]);
            data.put("QuestionReg", strQstText[1]);

            String lstrdisplqname = ClsDeclaration.arrQre[pint[0]][11];
            if(lstrdisplqname==null)
                lstrdisplqname = "";

            data.put("DisplQname", lstrdisplqname);
            String pformType = ClsDeclaration.arrQre[pint[0]][6];
            data.put("FormType", pformType);

            data.put("Format", ClsDeclaration.arrQre[pint[0]][25]);

            // Validation is stored only for form types 10 and 28, and the list range only for
            // types 25 and 29.
            if(pformType.equals("10")|pformType.equals("28"))
                data.put("Validation", ClsDeclaration.arrQre[pint[0]][8]);

            int[]  pshortHeadidx = getQreIndexesbyQnameWithinRow(lstrQname,ClsDeclaration.arrQre, 1,2,"ShortHeading",qreStIdx,qreEndIdx);

            strQstText[0] =ClsDeclaration.arrQre[pshortHeadidx[0]][ClsDeclaration.standardLangCol];

            if(strQstText[0]==null)
                strQstText[0] = "";

            strQstText[0] = strQstText[0].replace("\\n", "\n");


            strQstText[1] =ClsDeclaration.arrQre[pshortHeadidx[0]][ClsDeclaration.regcolumnnumber];


            if(strQstText[1]==null)
                strQstText[1] = "";

            strQstText[1] = strQstText[1].replace("\\n", "\n");

            data.put("ShortQuestion", strQstText[0]);
            data.put("ShortQuestionLang", strQstText[1]);
            data.put("ShortQuestionIndexStart", pshortHeadidx[0] + "");

            int[]  psubheadidx = getQreIndexesbyQnameWithinRow(lstrQname,ClsDeclaration.arrQre, 1,2,"SubHeading",qreStIdx,qreEndIdx);
            data.put("SubHeadingIndexStart", psubheadidx[0] + "");
            data.put("SubHeadingIndexEnd", psubheadidx[1] + "");

            if(pformType.equals("25")|pformType.equals("29")) {
                int[] plistidx = getQreIndexesbyQnameWithinRow(lstrQname, ClsDeclaration.arrQre, 1, 2, "listItem",qreStIdx,qreEndIdx);
                data.put("QREListStart", plistidx[0] + "");
                data.put("QREListEnd", plistidx[1] + "");
            }

            String cellcondition = ClsDeclaration.arrQre[pint[0]][12];
            if(cellcondition==null)
                cellcondition = "";
            data.put("cellCondition", cellcondition);

            String pstrRow = ClsDeclaration.arrQre[pint[0]][10];
            if(pstrRow==null)
                pstrRow = "";
            // An empty row count in column 10 falls back to pMaxGridrows; for example, 5 gives
            // "5".
            if(pstrRow.equals(""))
                pstrRow = pMaxGridrows + "";
            data.put("row", pstrRow);
            mapCol.put(lstrQname, data);

        }
        return  mapCol;
    }
    /**
     * Method to find the start and end row of a question block within a row range
     * @param lstrQname QstName
     * @param parrQre QreArray
     * @param pintSideCol SideColumn
     * @param pintSideHeading SideHeading
     * @param lstrSides Sides
     * @param pintQreStRow QreStstartrow
     * @param pintQreEndRow QreEndRow
     * @return pSideOutput
     */
    public int[] getQreIndexesbyQnameWithinRow(String lstrQname,String[][] parrQre,int pintSideCol,int pintSideHeading,String lstrSides, int pintQreStRow, int pintQreEndRow) {

        int[] pSideOutput = new int[2];
        boolean blnQstStartIdx =false;
        boolean blnQstEndoIdx= false;
        // Same run search as getQreIndexesbyQname, but limited to rows pintQreStRow through
        // pintQreEndRow inclusive. If the run reaches pintQreEndRow, index 1 stays 0. Null cells
        // in the name column are set to "" in parrQre.
        for(int idx=pintQreStRow;idx<= pintQreEndRow;idx++)
        {

            if(parrQre[idx][pintSideCol] ==null)
                parrQre[idx][pintSideCol] ="";
            if((parrQre[idx][pintSideCol].toString().toUpperCase().equals(lstrQname.toUpperCase())) && (parrQre[idx][pintSideHeading].toString().toUpperCase().equals(lstrSides.toUpperCase())))   {
                if(blnQstStartIdx==false)
                    pSideOutput[0] = idx;
                blnQstStartIdx=true;
            }else if(blnQstStartIdx==true){
                pSideOutput[1] = idx;
                blnQstEndoIdx=true;
            }
            if(blnQstEndoIdx==true)
                break;
        }

        return pSideOutput;
    }


    /**
     * Returns the Priority elements of the alert message file for fillAlertmsgs, or null when
     * parsing fails. fillAlertmsgs then throws on the null list and logs it, leaving Alertmsgs
     * empty.
     */
    public NodeList  readAlertmsgs(InputStream pPrioritytStream) {
        Document priorityDoc;
         NodeList  priorityNodelist=null;
        try{


            DocumentBuilder      docBuilder;
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            docBuilder = factory.newDocumentBuilder();

            priorityDoc =     docBuilder.parse(pPrioritytStream);

             priorityNodelist = priorityDoc.getElementsByTagName("Priority");

        }catch(Exception ex){
            Log.d("TransAlertmsg file","Error in reading TransAlertmsg file");
        }
        return priorityNodelist;
    }

    /**
     * Reads each Priority element into Alertmsgs using the same odd-index child reading as
     * readPriority, then builds the message lookups from that list.
     */
    public void fillAlertmsgs(NodeList priorityNodelist,String lstrlang) {
        ClsDeclaration.Alertmsgs = new ArrayList<HashMap<String,String>>();
        try{
            for(int i=0;i<priorityNodelist.getLength();i++){
                HashMap<String,String> mData  = new HashMap<String,String> ();
                for(int l=1;l<priorityNodelist.item(i).getChildNodes().getLength();l=l+2){
                    Node child = priorityNodelist.item(i).getChildNodes().item(l);
                    String lstrNodeName = child.getNodeName();
                    String lstrNodeValue ="";
                    if(child.getChildNodes().getLength()>0)       {
                        lstrNodeValue = child.getChildNodes().item(0).getTextContent();
                    }
                    mData.put(lstrNodeName, lstrNodeValue);
                }

                ClsDeclaration.Alertmsgs.add(i, mData);
            }

            ClsDeclaration.itemArrayMsgId  = new ArrayList<String>();
            ClsDeclaration.itemArrayMsg_eng = new HashMap<Integer,String>();
            ClsDeclaration.itemArrayMsg_reg = new HashMap<Integer,String>();
            String lstrMsgId ="";

            // Entry 0 is a placeholder: id 00 goes first in itemArrayMsgId, and key 0 maps to the
            // text 00 in both maps, so real messages start at list index 1.
            lstrMsgId = "00";
            ClsDeclaration.itemArrayMsgId.add(0, lstrMsgId);
            ClsDeclaration.itemArrayMsg_eng.put(Integer.parseInt(lstrMsgId),lstrMsgId);
            ClsDeclaration.itemArrayMsg_reg.put(Integer.parseInt(lstrMsgId),lstrMsgId);

            int lintCntr = 0;

            for(int i=0;i<ClsDeclaration.Alertmsgs.size();i++)            {
                lintCntr = lintCntr+1;
                lstrMsgId = ClsDeclaration.Alertmsgs.get(i).get("Msg_Id");
                // Msg_Id is parsed as an int key, so 07 and 7 share key 7, and a later message
                // with the same key replaces the earlier text while the id list keeps both. The
                // _eng map takes Msgs_01 and the _reg map takes Msgs_<lstrlang>, for example
                // Msgs_05 for 05. A non-numeric id stops the loop with a logged error.
                int pintKey = Integer.parseInt(lstrMsgId);
                ClsDeclaration.itemArrayMsgId.add(lintCntr, lstrMsgId);
                ClsDeclaration.itemArrayMsg_eng.put(pintKey,  ClsDeclaration.Alertmsgs.get(i).get("Msgs_01"));
                ClsDeclaration.itemArrayMsg_reg.put(pintKey,  ClsDeclaration.Alertmsgs.get(i).get("Msgs_" + lstrlang));

            }

        }catch(Exception ex){
            Log.d("TransAlertmsg file","Error in reading TransAlertmsg file");
        }
    }


    /**
     * Method for replacing string
     * @param lstrtext1 text1
     * @param pstrtext2 text2
     * @return the two texts with their tags replaced by the captured values
     */
    public String[] replaceTag(String lstrtext1,String pstrtext2) {
        String lstrCapturefield = "";
        int[] pintIdx;
        String[] saveText ;
        String lstrText = lstrtext1;
        String lstrText_Reg = pstrtext2;
        String strValue = "";
        String strValue_Reg = "";
        String lstrOutText = lstrtext1;
        String lstrOutReg = pstrtext2;
        String lstrtext_gotoclick="";

        saveText = new String[2];
        // After a goto click, every $ in both texts becomes the current grid row index. If the
        // first text contains <...>, its first tag, with $ replaced, is looked up in gdataRow and
        // its value substituted in both texts. With row 3, <Q5_$> becomes <Q5_3> and then Q5_3's
        // saved value.
        if(ClsDeclaration.isgotoclick){
            if(lstrText.contains("<")&lstrText.contains(">")){
                lstrtext_gotoclick=lstrText.substring(lstrText.indexOf("<")+1,lstrText.indexOf(">")).replace("$",ClsDeclaration.currentgridrowindex +"");
                lstrOutReg = lstrText_Reg.replace("$",ClsDeclaration.currentgridrowindex +"");
                lstrOutText = lstrText.replace("$",ClsDeclaration.currentgridrowindex +"");
            }else{
                lstrOutReg = lstrText_Reg.replace("$",ClsDeclaration.currentgridrowindex +"");
                lstrOutText = lstrText.replace("$",ClsDeclaration.currentgridrowindex +"");
            }

            // The tag is skipped when it is empty or is just the row index, as when the text held
            // <$>.
            if (!(lstrtext_gotoclick.equals((ClsDeclaration.currentgridrowindex +"").toString()))&!lstrtext_gotoclick.equals(""))
            {
                String lstrTagValue=ClsDeclaration.gdataRow.getElementsByTagName(lstrtext_gotoclick).item(0).getTextContent();
                lstrOutReg = lstrOutReg.replace("<" + lstrtext_gotoclick + ">", lstrTagValue);
                lstrOutText = lstrOutText.replace("<" + lstrtext_gotoclick + ">", lstrTagValue);
            }
        }else{
            if(lstrText.contains("<")&lstrText.contains(">")){
                // <%tag> inserts the raw saved value of the tag. Only the first such tag in the
                // first text is found, but replace swaps every copy of it in both texts.
                if(lstrText.contains("<%")){
                    lstrtext_gotoclick=lstrText.substring(lstrText.indexOf("<%")+2,lstrText.indexOf(">",lstrText.indexOf("<%")+2));
                    String lstrTagValue=ClsDeclaration.gdataRow.getElementsByTagName(lstrtext_gotoclick).item(0).getTextContent();
                    lstrOutReg = lstrText_Reg.replace("<%" + lstrtext_gotoclick + ">", lstrTagValue);
                    lstrOutText = lstrText.replace("<%" + lstrtext_gotoclick + ">", lstrTagValue);
                }else {
                    // A plain <tag> holds answer codes that are turned into option texts. The
                    // options are found by locating the Heading row whose column 28 is the tag,
                    // taking its column 0, and finding the sideHeading rows with that value in
                    // column 0. Tags starting with S3_C12Br_Valid use the sideHeading rows with 31
                    // in column 0 instead.
                    String lstrValueCaptured = lstrText.substring(lstrText.indexOf("<") + 1, lstrText.indexOf(">"));
                    ClsFunction clsFn = new ClsFunction();
                    if (lstrValueCaptured.startsWith("S3_C12Br_Valid")) {
                        pintIdx = clsFn.getQreIndexesbyQname("31", ClsDeclaration.arrQre, 0, 2, "sideHeading");
                    } else {
                        pintIdx = clsFn.getQreIndexesbyQname(lstrValueCaptured, ClsDeclaration.arrQre, 28, 2, "Heading");
                        pintIdx = clsFn.getQreIndexesbyQname(ClsDeclaration.arrQre[pintIdx[0]][0], ClsDeclaration.arrQre, 0, 2, "sideHeading");
                    }
                    String fieldvalue = ClsDeclaration.gdataRow.getElementsByTagName(lstrValueCaptured).item(0).getTextContent();

                    String[] strFieldOption = new String[pintIdx[1] - pintIdx[0]];
                    String[] strFieldOptionText = new String[pintIdx[1] - pintIdx[0]];
                    String[] strFieldOptionText_Reg = new String[pintIdx[1] - pintIdx[0]];

                    int intcntr = 0;
                    int intenctr = 0;

                    for (int t = pintIdx[0]; t < pintIdx[1]; t++) {
                        strFieldOption[intcntr] = ClsDeclaration.arrQre[t][3];
                        strFieldOptionText[intcntr] = ClsDeclaration.arrQre[t][ClsDeclaration.standardLangCol];
                        strFieldOptionText_Reg[intcntr] = ClsDeclaration.arrQre[t][ClsDeclaration.regcolumnnumber];
                        // Options flagged 2 in column 27 take their text from the answer typed
                        // into <tag>_otherspecifyN, where N counts those options in order. Options
                        // whose column 33 is not null take their text from the field named there.
                        // In both cases both texts get the same value.
                        if (ClsDeclaration.arrQre[t][27] != null) {
                            if (ClsDeclaration.arrQre[t][27].equals("2")) {
                                intenctr = intenctr + 1;

                                strFieldOptionText[intcntr] = ClsDeclaration.gdataRow.getElementsByTagName(lstrValueCaptured + "_otherspecify" + intenctr).item(0).getTextContent();
                                strFieldOptionText_Reg[intcntr] = strFieldOptionText[intcntr];

                            }
                        }
                        if (ClsDeclaration.arrQre[t][33] != null) {
                            strFieldOptionText[intcntr] = ClsDeclaration.gdoc.getElementById(ClsDeclaration.projectName + "_" + ClsDeclaration.respId).getElementsByTagName(ClsDeclaration.arrQre[t][33]).item(0).getTextContent();
                            strFieldOptionText_Reg[intcntr] = strFieldOptionText[intcntr];
                        }
                        intcntr = intcntr + 1;
                    }

                    // The saved value is cut by the tag's code width, and each code found among
                    // the options adds its text. 0103 with width 2 and options 01 Tea, 02 Coffee
                    // and 03 Milk gives Tea,Milk; codes not among the options are skipped.
                    HashMap<String, String> fieldValueCodeWise = clsFn.splittingByCodewidth(fieldvalue, clsFn.getCodeWidthByPgIndex(lstrValueCaptured));
                    for (int u = 0; u < fieldValueCodeWise.size(); ) {

                        fieldvalue = fieldValueCodeWise.get(u + 1 + "");

                        int optionIndex = Arrays.asList(strFieldOption).indexOf(fieldvalue);

                        if (optionIndex > -1) {
                            strValue = strValue + "," + strFieldOptionText[optionIndex];
                            strValue_Reg = strValue_Reg + "," + strFieldOptionText_Reg[optionIndex];
                        }

                        u = u + 1;

                    }

                    // Dropping the first character removes the leading comma. When no code
                    // matched, the tag is replaced with an empty string.
                    if (strValue.length() > 1)
                        strValue = strValue.substring(1);

                    if (strValue_Reg.length() > 1)
                        strValue_Reg = strValue_Reg.substring(1);

                    lstrCapturefield = "<" + lstrValueCaptured + ">";
                    lstrText = lstrText.replace(lstrCapturefield, strValue);
                    lstrText_Reg = lstrText_Reg.replace(lstrCapturefield, strValue_Reg);

                    lstrOutText = lstrText;
                    lstrOutReg = lstrText_Reg;
                }
            }
        }
        saveText[0] = lstrOutText;
        saveText[1] = lstrOutReg;

        return saveText;
    }


    /**
     * Adds the current question to the LastAccessedQuesName list in gdataRow, saves gdoc to
     * DTXMLFile, and splits the list into ClsDeclaration.arrQName.
     */
    public void setLastAccessDropDown(Context mContext, int currentPgStIndex){

        final Spinner qNames = new Spinner(mContext);
        qNames.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        ActionBar.LayoutParams qNamesLayoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT,ActionBar.LayoutParams.WRAP_CONTENT,Gravity.CENTER);
        qNamesLayoutParams.rightMargin = 70;
        qNames.setLayoutParams(qNamesLayoutParams);
        String[][] pfields = new String[1][2];
        pfields[0][0] = "LastAccessedQuesName";

        // The name comes from column 31 of the routing row, or from column 10 when column 31 is
        // empty.
        String lstrQname = ClsDeclaration.arrRouting[currentPgStIndex][31];
        if(lstrQname == null)
            lstrQname = "";
        if(lstrQname.equals(""))
            lstrQname = ClsDeclaration.arrRouting[currentPgStIndex][10];
        int intCtrltyp = Integer.parseInt(ClsDeclaration.arrRouting[currentPgStIndex][3]);

        String lstrLastAccessedQname =ClsDeclaration.gdataRow.getElementsByTagName("LastAccessedQuesName").item(0).getTextContent();

        if(lstrLastAccessedQname == null)
            lstrLastAccessedQname = "";
        // Names are joined with ;. A name already contained in the list is not added, nor is one
        // from a grid row (type 26) or one added during a goto click. An empty list starts as Not
        // Selected, followed by the name unless one of those two cases applies.
        if(!lstrLastAccessedQname.equals("")){
            if((!(lstrLastAccessedQname.contains(lstrQname)))&(intCtrltyp !=26)&!(ClsDeclaration.isgotoclick)) {
                lstrLastAccessedQname = lstrLastAccessedQname + ";" + lstrQname;

            }
        }else{
            if((intCtrltyp !=26)&!(ClsDeclaration.isgotoclick)){
                lstrLastAccessedQname = "Not Selected" + ";" + lstrQname;
            }else{
                lstrLastAccessedQname ="Not Selected";
            }

        }

        pfields[0][1] = lstrLastAccessedQname;

        saveExistingData(pfields,ClsDeclaration.gdataRow);
        writeDataToXML(ClsDeclaration.gdoc,ClsDeclaration.DTXMLFile);


        String strLastAccessedQName = pfields[0][1];
        if(strLastAccessedQName==null)
            strLastAccessedQName = "";
        ArrayList<String> spinnerArray = new ArrayList<String>();

        if(!strLastAccessedQName.equals(""))    {
            ClsDeclaration.arrQName = strLastAccessedQName.split(";");
        }

        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_list_item_1,spinnerArray);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.select_dialog_singlechoice);
        qNames.setAdapter(spinnerArrayAdapter);

    }

    /**
     * Takes the screenshot before any dialog opens, so the dialog is not in the image. It then
     * either reports a missing connection or asks the user to describe the issue.
     */
    public void onScreenClick(final Context mActivity,String pnowQname,boolean prependRespId){
        psendDialog = new ProgressDialog(mActivity);
        final File scrrenShotFile = screenShotCapture(mActivity, pnowQname,prependRespId);
        final String mQnameCaptured = pnowQname;
        boolean isInternetAvailable = hasInternetConnection(mActivity);
        if (isInternetAvailable==false) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            builder.setTitle(ClsDeclaration.projectName);
            builder.setMessage("Please connect to internet");
            builder.setPositiveButton("OK", null);

            final AlertDialog alertDialog = builder.create();
            // The button handlers are attached in onShow because getButton returns the buttons
            // only after the dialog has been shown. OK here deletes the capture, since nothing can
            // be sent without a connection.
            alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(final DialogInterface dialog) {
                    Button b = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                    b.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            scrrenShotFile.delete();
                            dialog.dismiss();
                        }
                    });
                }
            });
            alertDialog.setCancelable(false);
            alertDialog.show();
            return;
        }
        final EditText editOther = new EditText(mActivity);
        editOther.setInputType(InputType.TYPE_CLASS_TEXT);
        editOther.setTextColor(Color.BLACK);

        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle(ClsDeclaration.projectName);
        builder.setMessage("Describe your issue :");
        builder.setView(editOther);
        builder.setPositiveButton("OK", null);
        builder.setNegativeButton("CANCEL", null);


        final AlertDialog alertDialog = builder.create();
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(final DialogInterface dialog) {
                Button b = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                b.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {

                        // OK passes the typed text, the capture and the question name to
                        // createAlertDialog, which offers the ways to share them; CANCEL deletes
                        // the capture.
                        final String Feedback = editOther.getText().toString();
                        createAlertDialog(mActivity, Feedback, scrrenShotFile, mQnameCaptured);
                        dialog.dismiss();
                    }
                });
                Button c = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                c.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        scrrenShotFile.delete();
                        dialog.dismiss();
                    }
                });


            }
        });
        // Neither dialog can be cancelled, so the user leaves only through the buttons, whose
        // handlers decide whether the capture is deleted or passed on.
        alertDialog.setCancelable(false);
        alertDialog.show();
    }
    /**
     * Shares every file in ScreenCapDirectory/centre, which screenShotCapture leaves holding only
     * the newest capture, as images with pFeedBack as the text. The intent is limited to one fixed
     * app package and shown through a chooser.
     */
    public void sendScreenShotOnwhatsapp(Context mContext,String pFeedBack)
    {
        ArrayList<Uri> imageUris= new ArrayList<Uri>();
        File[] filesToBesent= new File(ClsDeclaration.ScreenCapDirectory+ "/" +ClsDeclaration.gcentreName).listFiles();
        for(int i=0;i<filesToBesent.length;i++){
            imageUris.add(Uri.fromFile(filesToBesent[i]));
        }
        Intent share = new Intent(Intent.ACTION_SEND_MULTIPLE);
        share.setType("image/*");
        share.setPackage("com.whatsapp");
        share.putExtra(Intent.EXTRA_STREAM, imageUris);
        share.putExtra(Intent.EXTRA_TEXT,pFeedBack);
        mContext.startActivity(Intent.createChooser(share, "Share image details"));

    }

    /**
     * Shows a non-cancellable dialog from the customalertdialog layout with two buttons. One calls
     * the share method above with the feedback; the other starts ClsSendEmail with the capture and
     * question name, passing the feedback as its argument. Each button closes the dialog after
     * starting its action.
     */
    private void createAlertDialog(final Context mActivity, final String Feedback, final File scrrenShotFile, final String mQnameCaptured){

        final Dialog alert = new Dialog(mActivity);
        alert.setTitle("Share Via");
        alert.setContentView(R.layout.customalertdialog);
        final Button whatapps = (Button)alert.findViewById(R.id.whatapps);
        final Button email = (Button)alert.findViewById(R.id.email);

        whatapps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendScreenShotOnwhatsapp(mActivity, Feedback);
                alert.dismiss();
            }


        });
        email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClsSendEmail objSendEmail = new ClsSendEmail(mActivity, scrrenShotFile, mQnameCaptured);
                objSendEmail.execute(Feedback);


                alert.dismiss();
            }


        });
        alert.setCancelable(false);
        alert.show();
    }


    /**
     * Loads the tables held in hsmaxDiff, keyed by format code. In each Priority element, child 1
     * holds the format code, child 3 holds rows;columns;display rows, and children 5, 7, ... hold
     * the cells of one table row, assuming the whitespace nodes of an indented file.
     */
    public void readMaxDiffFile(InputStream pPrioritytStream) {
        try{

            Document priorityDoc =null;
            NodeList priorityNodelist =null;
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder      docBuilder = factory.newDocumentBuilder();
            priorityDoc = docBuilder.parse(pPrioritytStream);
            priorityNodelist = priorityDoc.getElementsByTagName("Priority");

            ClsDeclaration.hsmaxDiff = new HashMap<>();
            String[][] arrNewDiff = null;
            String FormatCode ="";
            int RowNumber = -1;
            for(int l = 0;l<priorityNodelist.getLength();l++){
                String lstrFormatCode = priorityNodelist.item(l).getChildNodes().item(1).getChildNodes().item(0).getTextContent();
                // A new format code starts a new table with rows × columns table rows of display
                // rows + 2 cells each; 2;3;4 gives 6 rows of 6 cells. Row numbering then restarts
                // at 0. Elements of one format must be consecutive, because a code that comes back
                // later starts a fresh table that replaces the earlier one in the map.
                if(!FormatCode.equals(lstrFormatCode)){
                    String[] FieldOptionRowColCount = priorityNodelist.item(l).getChildNodes().item(3).getChildNodes().item(0).getTextContent().toString().split(";");
                    int intOptionRow = Integer.parseInt(FieldOptionRowColCount[0]);
                    int intOptionCol = Integer.parseInt(FieldOptionRowColCount[1]);

                    int intDisplayRows =Integer.parseInt(FieldOptionRowColCount[2]);

                    arrNewDiff = new String[(intOptionRow*intOptionCol)][intDisplayRows+2];

                    FormatCode = lstrFormatCode;
                    RowNumber = 0;

                }

                int intCol = 0;
                for(int m=5;m<priorityNodelist.item(l).getChildNodes().getLength();m=m+2){
                    Node child = priorityNodelist.item(l).getChildNodes().item(m);
                    // Empty cells are left null.
                    if(child.getChildNodes().item(0) != null){
                        String mMD =  child.getChildNodes().item(0).getTextContent();
                        arrNewDiff[RowNumber][intCol] = mMD;
                    }
                    intCol = intCol + 1;
                }
                // The table is put in the map when its first row is filled. Later rows go into the
                // same array object, so the map entry sees them.
                if(RowNumber==0) {
                    ClsDeclaration.hsmaxDiff.put(FormatCode ,arrNewDiff);

                }
                RowNumber = RowNumber + 1;
            }

        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Returns the rotation start value for a field. The saved value in gdataRow is used when
     * present, without checking pintLimit; otherwise the value comes from the settings ini, with 1
     * used when that is missing, empty or above pintLimit. With limit 3, an ini value of 2 gives 2
     * and a value of 4 gives 1. Nothing is written back here.
     */
    public int getRotateValue(String pstrMapedFldName_Unrotated,int pintLimit) {
        String lstrRotateCode = "";
        int intRotateCode = 0;
        lstrRotateCode = ClsDeclaration.gdataRow.getElementsByTagName(pstrMapedFldName_Unrotated).item(0).getTextContent();
        if(lstrRotateCode == null)
            lstrRotateCode = "";

        if(lstrRotateCode.equals("")) {
            lstrRotateCode = ReadFromIni(pstrMapedFldName_Unrotated,ClsDeclaration.settingIni);

            if(lstrRotateCode == null)
                lstrRotateCode = "";
            if(lstrRotateCode.equals(""))
                intRotateCode = 1;
            else
                intRotateCode = Integer.parseInt(lstrRotateCode);

            if (intRotateCode > pintLimit)
                intRotateCode = 1;

        }else
            intRotateCode = Integer.parseInt(lstrRotateCode);

        return  intRotateCode;
    }
    //function for upload button
    public boolean clickOnUpload() {

        // Uploads the files listed for the current centre over FTP when the local Data/<centre>
        // folder under projectDirectory exists. Returns true only when the directory upload
        // reports success.
        FTPClient mFTP1 = new FTPClient();
        boolean blnuploadDataStatus = false;
        try {
            mFTP1.connect(InetAddress.getByName(ClsDeclaration.FTPVOPath));
            mFTP1.login(ClsDeclaration.FTPVOUName, ClsDeclaration.FTPVOPwd);

            String srcFile = ClsDeclaration.projectDirectory + "/Data" + "/" + ClsDeclaration.gcentreName;

            File objFile = new File(srcFile);

            if (objFile.exists()) {

                // The remote chain base/project/DataFiles/device id/centre is built one level at a
                // time, each makeDirectory call creating a single folder. Its result is ignored,
                // so a folder that already exists causes no problem.
                String tempDir = mDestinationBaseFolder + File.separator + ClsDeclaration.projectName;
                mFTP1.makeDirectory(tempDir);
                tempDir = tempDir + File.separator + FTPFolderName;
                mFTP1.makeDirectory(tempDir);
                tempDir = tempDir + File.separator + ClsDeclaration.gdeviceId;
                mFTP1.makeDirectory(tempDir);
                tempDir = tempDir + File.separator + ClsDeclaration.gcentreName;
                mFTP1.makeDirectory(tempDir);
                blnuploadDataStatus = uploadDirectory(mFTP1, tempDir, objFile.toString(), "");

            }

            // Network errors are printed and give false; logout and disconnect are skipped when an
            // exception is thrown before them.
            mFTP1.logout();
            mFTP1.disconnect();
        } catch (SocketException e) {

            e.printStackTrace();
        } catch (UnknownHostException e) {

            e.printStackTrace();
        } catch (IOException e) {

            e.printStackTrace();
        }

        return blnuploadDataStatus;

    }

    /**
     * SFTP counterpart of uploadDirectory. When localParentDir is a folder, it sends the files
     * listed in mSynchFileDetails rather than the folder's own listing, storing each remote path
     * back into its entry before the put. Names containing .txt are skipped. The result is false
     * when any put failed, when the list is null or empty, or when the path is neither a folder
     * nor a file.
     */
    public boolean uploadDirectory_SFTP(ChannelSftp sftpChannel, String remoteDirPath, String localParentDir,String relativePath) throws IOException      {
        File localDir = new File(localParentDir);

        if (localDir.isDirectory())
        {
            if ((ClsDeclaration.mSynchFileDetails != null) && ClsDeclaration.mSynchFileDetails.size()>0)
            {
                nooffiles = ClsDeclaration.mSynchFileDetails.size();
                boolean blnuploadDirectoryStatus = true;

                for(int lintcnt=0;lintcnt<ClsDeclaration.mSynchFileDetails.size();lintcnt++) {
                    File child = new File(ClsDeclaration.mSynchFileDetails.get(lintcnt).getsFilePath());
                    String remoteFilePath = remoteDirPath + File.separator + relativePath + "/" + child.getName();

                    // The remote path is remoteDirPath/name when relativePath is empty, and
                    // remoteDirPath/relativePath/name otherwise.
                    if (relativePath.equals("")) {
                        remoteFilePath = remoteDirPath + "/" + child.getName();
                    }
                    if (child.isFile()) {
                        if (!child.getName().contains(".txt")) {
                            String localFilePath = child.getAbsolutePath();
                            try {
                                ClsDeclaration.mSynchFileDetails.get(lintcnt).setFTPFilePath(remoteFilePath);
                                sftpChannel.put(localFilePath, remoteFilePath );
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                blnuploadDirectoryStatus = false;
                            }
                        }
                    } else {
                        try {
                            // A listed folder is created on the server, with an error such as an
                            // existing folder only printed, and the method recurses with the
                            // longer relative path.
                            sftpChannel.mkdir(remoteFilePath);
                        } catch (com.jcraft.jsch.SftpException se) {
                            se.printStackTrace();
                        }

                        String newRelativePath = relativePath + File.separator + child.getName();
                        if (relativePath.equals("")) {
                            newRelativePath = child.getName();
                        }
                        blnuploadDirectoryStatus = uploadDirectory_SFTP(sftpChannel, remoteDirPath, child.getAbsolutePath(), newRelativePath) && blnuploadDirectoryStatus;
                    }
                }

                return blnuploadDirectoryStatus;

            }
        }
        else
        {
            File localFile = new File(localParentDir);
            // A plain file path is sent straight to remoteDirPath under its own name; a failed put
            // returns false.
            if (localFile.isFile())
            {
                String localFilePath =localFile.toString();
                String remoteFilePath = remoteDirPath + "/" +localFile.getName();
                try {
                    sftpChannel.put(localFilePath, remoteFilePath );
                } catch (SftpException se) {
                    se.printStackTrace();
                    return false;
                }
                return true;
            }
        }
        return  false;
    }


    /***
     * Upload a single file to the FTP server. Binary file type and passive
     * mode is being used per default.
     *
     * @param local
     *            The full local path to the file that should be uploaded
     * @param remote
     *            The full remote path where the file should be uploaded
     * @return <code>true</code> if the file transfer was successfully
     *         completed, <code>false</code> otherwise.
     * @throws IOException
     *             if any I/O exception occurred.
     */
    public static boolean uploadSingleFile( FTPClient mFTP1,String local, String remote) throws IOException
    {

        // A missing local file throws FileNotFoundException before the try, so finally closes the
        // stream only once it was opened. The result is storeFile's own success flag.
        boolean blnuploadSingleFileStatus = false;
        // Create an InputStream of the file to be uploaded
        File objFile =  new File(local) ;
        InputStream in = new FileInputStream(objFile);

        try
        {
            String filename = objFile.getName();

            // Set file type to binary
            mFTP1.setFileType(FTP.BINARY_FILE_TYPE);

            // Use passive mode to avoid firewall problems
            mFTP1.enterLocalPassiveMode();

            // Store the file on the server
            blnuploadSingleFileStatus = mFTP1.storeFile(remote, in);
        }
        finally {
            // Close the stream
            in.close();
        }
        return blnuploadSingleFileStatus;
    }

    /**
     * Same walk as uploadDirectory_SFTP over mSynchFileDetails, with each file's result ANDed into
     * the status, so one failure makes the result false while later files are still sent. A null
     * or empty list returns false, and a plain file path is sent with uploadSingleFile.
     */
    public static boolean uploadDirectory(FTPClient mFTP1, String remoteDirPath,String localParentDir, String relativePath) throws IOException      {
        boolean blnuploadDirectoryStatus = false;
        File localDir = new File(localParentDir);
        if (localDir.isDirectory())
        {
            if ((ClsDeclaration.mSynchFileDetails != null) && ClsDeclaration.mSynchFileDetails.size()>0)
            {
                nooffiles = ClsDeclaration.mSynchFileDetails.size();
                blnuploadDirectoryStatus = true;

                for(int lintcnt=0;lintcnt<ClsDeclaration.mSynchFileDetails.size();lintcnt++) {
                    File child = new File(ClsDeclaration.mSynchFileDetails.get(lintcnt).getsFilePath());
                    String remoteFilePath = remoteDirPath + File.separator + relativePath + "/" + child.getName();

                    if (relativePath.equals("")) {
                        remoteFilePath = remoteDirPath + "/" + child.getName();
                    }

                    if (child.isFile()) {
                        if (!child.getName().contains(".txt")) {
                            String localFilePath = child.getAbsolutePath();
                            try {
                                ClsDeclaration.mSynchFileDetails.get(lintcnt).setFTPFilePath(remoteFilePath);
                                blnuploadDirectoryStatus = uploadSingleFile(mFTP1, localFilePath, remoteFilePath) && blnuploadDirectoryStatus;
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                blnuploadDirectoryStatus = false;
                            }
                        }
                    } else {
                        mFTP1.makeDirectory(remoteFilePath);

                        String newRelativePath = relativePath + File.separator + child.getName();
                        if (relativePath.equals("")) {
                            newRelativePath = child.getName();
                        }
                        blnuploadDirectoryStatus = uploadDirectory(mFTP1, remoteDirPath, child.getAbsolutePath(), newRelativePath) && blnuploadDirectoryStatus;
                    }
                }

                return blnuploadDirectoryStatus;

            }
        }
        else
        {
            File localFile = new File(localParentDir);
            if (localFile.isFile())
            {
                String localFilePath =localFile.toString();
                String remoteFilePath = remoteDirPath + "/" +localFile.getName();
                return uploadSingleFile(mFTP1, localFilePath, remoteFilePath);
            }
        }
        return  blnuploadDirectoryStatus;
    }


    /**
     * Same upload as clickOnUpload, but over SFTP through JSch, with the password set on the
     * session.
     */
    public boolean clickOnUpload_SFTP() {

        JSch jsch = new JSch();
        Session session = null;
        Channel channel = null;
        try {
            jsch.setKnownHosts("/vksdata");
            session = jsch.getSession(ClsDeclaration.FTPVOUName, ClsDeclaration.FTPVOPath, 2223);


            session.setPassword(ClsDeclaration.FTPVOPwd);

            Properties config = new Properties();
            // StrictHostKeyChecking yes makes connect throw JSchException unless the server's key
            // is already in the known-hosts file set above. That error is printed and false is
            // returned.
            config.put("StrictHostKeyChecking", "yes");
            session.setConfig(config);
            session.connect();
            channel = session.openChannel("sftp");
            channel.connect();
            ChannelSftp sftpChannel = (ChannelSftp) channel;


            boolean blnuploadDataStatus = false;


            String srcFile = ClsDeclaration.projectDirectory + "/Data" + "/" + ClsDeclaration.gcentreName;

            File objFile = new File(srcFile);

            if (objFile.exists()) {

                // Each level is passed to isSFTPDirectoryExists in order, because SFTP mkdir
                // creates one folder and needs its parent to exist.
                String tempDir = "vksdata" + File.separator + mDestinationBaseFolder + File.separator + ClsDeclaration.projectName;
                isSFTPDirectoryExists(tempDir,sftpChannel,true);
                tempDir = tempDir + File.separator + FTPFolderName;
                isSFTPDirectoryExists(tempDir,sftpChannel,true);
                tempDir = tempDir + File.separator + ClsDeclaration.gdeviceId;
                isSFTPDirectoryExists(tempDir,sftpChannel,true);
                tempDir = tempDir + File.separator + ClsDeclaration.gcentreName;
                isSFTPDirectoryExists(tempDir,sftpChannel,true);
                blnuploadDataStatus = uploadDirectory_SFTP(sftpChannel, tempDir, objFile.toString(), "");

            }

            return blnuploadDataStatus;
        } catch (JSchException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The finally block disconnects the channel and the session on every path, including
            // after a successful upload has returned its result.
            if (channel != null) {
                channel.disconnect();
            }
            if (session != null) {
                session.disconnect();
            }

        }

        return false;


    }

    /**
     * Check if the given directory exists on the SFTP server, optionally
     * creating it when it does not.
     * @param dir
     *            dir for example "dir1" or "dir1/dir2"
     * @param mFTP
     *            the SFTP channel
     * @param createIfNotExists
     *            if true the directory will be created if it did not
     *            exist
     * @return true if the given directory exists (false if not)
     */
    public boolean isSFTPDirectoryExists(final String dir, ChannelSftp mFTP,boolean createIfNotExists)
    {

        // stat throws SftpException for a missing path, so creation happens in the catch. The
        // method returns true only when the folder already existed; a newly made folder still
        // gives false, and the callers ignore the result.
        boolean blnisSFTPDirectoryExistsStatus = false;
        try {
            Object attrs = mFTP.stat(dir);
            if (attrs != null) {
                blnisSFTPDirectoryExistsStatus = true;
            } else if (createIfNotExists) {
                mFTP.mkdir(dir);
            }
        } catch (SftpException e) {
            e.printStackTrace();
            // mFTP.stat will throw an exception if the path does not exist
            if (createIfNotExists) {
                try {
                    mFTP.mkdir(dir);
                } catch (SftpException e1) {
                    e1.printStackTrace();
                }
            }
        }
        return blnisSFTPDirectoryExistsStatus;
    }


    /**
     * Returns the next mail number as deviceId-NNNN and stores the new count in the settings ini
     * before returning, so every call uses a number. A stored 4 gives 5 and the text
     * <deviceId>-0005; a missing value starts at 1, and past 9999 the number simply gets more
     * digits.
     */
    public String getEmailNo() {
        String temp = ReadFromIni("EmailNo", ClsDeclaration.settingIni);
        if (temp == null)
            temp = "";
        int value = 0;
        if (!temp.equals(""))
            value = Integer.parseInt(temp);

        int emailRunning = value + 1;

        // The whole settings file is read, one key is changed, and the whole set is written back,
        // so the other settings are kept.
        Properties pf = ReadIniProps(ClsDeclaration.settingIni);
        writeSetting("EmailNo", emailRunning + "", pf);
        writeToIniFile(pf, ClsDeclaration.settingIni);

        int length = 4;
        String emailNoString = String.format("%0" + String.valueOf(length) + "d", emailRunning);
        ClsDeclaration.mEmailRunningId = emailRunning;
        String mdeviceid = ClsDeclaration.gdeviceId;
        String temp1 = mdeviceid + "-" + emailNoString;
        return temp1;
    }


    /**
     * Records editValue for each data file name in the XML file at DataFileEditInfoFilePath, one
     * element per file name below the root, and then saves the file. Null and empty names are
     * skipped.
     */
    public void updateDataFileEditLogDetails(String[] xmlFileName,String  editValue) {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder docBuilder = factory.newDocumentBuilder();
            Document mDoc = docBuilder.parse(new File(ClsDeclaration.DataFileEditInfoFilePath));
            Element mData= mDoc.getDocumentElement();

            for(int idx =0;idx<xmlFileName.length;idx++) {
                if(xmlFileName[idx]==null)
                    continue;
               if(xmlFileName[idx].equals(""))
                   continue;
                String temp= xmlFileName[idx];
                // A name containing a space is cut at its last space and given .xml, so data 1
                // becomes data.xml. That form is also written back into the caller's array.
                if(xmlFileName[idx].contains(" ")) {
                    temp = xmlFileName[idx].substring(0,xmlFileName[idx].lastIndexOf(" ")).trim();
                    temp = temp + ".xml";
                    xmlFileName[idx] = temp;

                }
                NodeList mdata = mDoc.getElementsByTagName(temp);
                // A name without an element yet gets a new one appended to the root; otherwise the
                // first match is updated. The name must be a legal XML element name, because
                // createElement throws on others and the catch then skips saving anything.
                if (mdata.getLength() == 0) {
                    Element xmlFile = mDoc.createElement(temp);
                    xmlFile.setTextContent(editValue);
                    mData.appendChild(xmlFile);
                } else {
                    mdata.item(0).setTextContent(editValue);
                }
            }


            DOMSource domSource = new DOMSource(mDoc);
            TransformerFactory transformerFactory = TransformerFactory.newInstance();
            Transformer transformer = transformerFactory.newTransformer();
            StreamResult streamResult = new StreamResult(new File(ClsDeclaration.DataFileEditInfoFilePath));
            transformer.transform(domSource, streamResult);

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }


    /**
     * Maps the screen's densityDpi to the matching resource folder suffix, grouping in-between
     * densities with the next standard bucket up; for example, 280 goes with xhdpi and 420 with
     * xxhdpi. A density not listed gives "".
     */
    public String getFolderNameAsPerDensity(Context context){
        int density= context.getResources().getDisplayMetrics().densityDpi;
        String folderNaame="";

        switch(density)
        {
            case DisplayMetrics.DENSITY_LOW:
                folderNaame="ldpi";
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                folderNaame="mdpi";
                break;
            case DisplayMetrics.DENSITY_TV:
            case DisplayMetrics.DENSITY_HIGH:
                folderNaame="hdpi";
                break;
            case DisplayMetrics.DENSITY_260:
            case DisplayMetrics.DENSITY_280:
            case DisplayMetrics.DENSITY_300:
            case DisplayMetrics.DENSITY_XHIGH:
                folderNaame="xhdpi";
                break;
            case DisplayMetrics.DENSITY_340:
            case DisplayMetrics.DENSITY_360:
            case DisplayMetrics.DENSITY_400:
            case DisplayMetrics.DENSITY_420:
            case DisplayMetrics.DENSITY_440:
            case DisplayMetrics.DENSITY_XXHIGH:
                folderNaame="xxhdpi";
                break;
            case DisplayMetrics.DENSITY_560:
            case DisplayMetrics.DENSITY_XXXHIGH:
                folderNaame="xxxhdpi";
                break;

        }

        return folderNaame;
    }

    /**
     * Overwrites the translation columns of the qre array from the translation file
     */

    public void OverWriteQreTranslation() {
        // Copies translated text from QreTransFilePath into arrQre columns 36 onward, when that
        // file exists.
        String lstrConfirmVersionCode;
        String lstrReceiptCode;
        File objFile = new File(ClsDeclaration.QreTransFilePath);
        if(!objFile.exists())
            return;

        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder docBuilder = factory.newDocumentBuilder();
            ClsDeclaration.gbackdoc = docBuilder.parse(new File(ClsDeclaration.QreTransFilePath));
            NodeList priorityNodelist = ClsDeclaration.gbackdoc.getElementsByTagName("Priority");
            // Priority elements 4 and 5 carry the check codes, read under the header name at index
            // 2 of TransQreHeader. Fewer than six elements make item(4) or item(5) null, and that
            // NullPointerException is not one of the caught types, so it reaches the caller.
            lstrReceiptCode = ((Element) priorityNodelist.item(4)).getElementsByTagName(ClsDeclaration.TransQreHeader.get(2)).item(0).getTextContent().toString();
            lstrConfirmVersionCode = ((Element) priorityNodelist.item(5)).getElementsByTagName(ClsDeclaration.TransQreHeader.get(2)).item(0).getTextContent().toString();

            // skip unless the receipt matches and the version is not already applied
            if(!ClsDeclaration.arrQre[4][36].equals(lstrReceiptCode) | ClsDeclaration.arrQre[5][36].equals(lstrConfirmVersionCode))
                return;




            // Priority element l fills arrQre row l, skipping element 0, and header k fills column
            // 34 + k, so header 2 lands in column 36. Row 5, column 36 then holds the version
            // code, so a repeat call returns early at the check above.
            for (int l = 1; l < priorityNodelist.getLength(); l++) {
                int intCol = 36;
                Element ds = (Element) priorityNodelist.item(l);

                for (int k = 2; k < ClsDeclaration.TransQreHeader.size(); k++) {
                    String lstrdata = ds.getElementsByTagName(ClsDeclaration.TransQreHeader.get(k)).item(0).getTextContent().toString();
                    if (lstrdata == null)
                        lstrdata = "";

                    ClsDeclaration.arrQre[l][intCol] = lstrdata;
                    intCol = intCol + 1;

                }

            }
            // TransVersion is set only after every row has been copied.
            ClsDeclaration.TransVersion=lstrConfirmVersionCode;

        }
        catch(SAXException e){
            e.printStackTrace();
        }catch (IOException e) {
            e.printStackTrace();
        }catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
    }

    /**
     * Formats mDate with the UK locale and rewrites an a.m. or p.m. marker, when present, as AM or
     * PM. Patterns without an a field, such as the yyyyMMddhhmmss used elsewhere here, pass
     * through unchanged.
     */
    public String mFormatDate(Date mDate,String strFormat){

        SimpleDateFormat dateFormat = new SimpleDateFormat(strFormat, Locale.UK);
        String formattedDate = dateFormat.format(mDate);
        if (formattedDate.contains("a.m")) {
            formattedDate = formattedDate.replace("a.m.", "AM");
        } else if (formattedDate.contains("p.m")) {
            formattedDate = formattedDate.replace("p.m.", "PM");
        }
        return formattedDate;
    }

    /**
     * Parses with a ParsePosition, so a mismatch returns null instead of throwing; a null input
     * also returns null. The default locale is used, unlike in mFormatDate.
     */
    public Date stringToDate(String aDate, String aFormat) {

        if(aDate==null) return null;
        ParsePosition pos = new ParsePosition(0);
        SimpleDateFormat simpledateformat = new SimpleDateFormat(aFormat);
        Date stringDate = simpledateformat.parse(aDate, pos);
        return stringDate;

    }


    /**
     * Returns the dates to page through: every date found in the RespRef file plus mSelectedDate,
     * sorted, with the missing days between them filled in. Without the file, or with a root that
     * has no children, the list holds only mSelectedDate; an exception gives an empty list.
     */
    public ArrayList<Date> getDatesBetweenInterview(Date mSelectedDate){

        ArrayList<Date>arrRespondentList =new ArrayList<>();
        Document docRespondent=null;

        NodeList listRespondentRefNodes;

        try {



            File objRespondentTable = new File(ClsDeclaration.RespRefPath);
            if(objRespondentTable.exists()) {

                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                DocumentBuilder db = dbf.newDocumentBuilder();
                docRespondent = db.parse(objRespondentTable);

                Element root = docRespondent.getDocumentElement();
                listRespondentRefNodes = root.getChildNodes();
                // Each child of the root is cast to Element in getAllDatesFromRespRef. A
                // whitespace text node between children makes that cast throw; the catch below
                // prints it and the list stays empty.
                if (listRespondentRefNodes.getLength() > 0)
                    arrRespondentList = getAllDatesFromRespRef(listRespondentRefNodes,mSelectedDate);
                else {
                    arrRespondentList.add(0,mSelectedDate);
                }
            }else{
                arrRespondentList.add(0,mSelectedDate);
            }

        }catch(SAXException e){
            e.printStackTrace();
        }catch (IOException e) {
            e.printStackTrace();
        }catch (ParserConfigurationException e) {
            e.printStackTrace();
        }catch(Exception ex){
            ex.printStackTrace();
        }

        return arrRespondentList;
    }

    private ArrayList<Date> getAllDatesFromRespRef(NodeList listRespondentRefNodes,Date mSelectedDate) {
        ArrayList<Date> arrRespondentList=new ArrayList<>();

        Date[] arrRespondentRefnodeDate = new Date[listRespondentRefNodes.getLength()];

        for (int i = 0; i < listRespondentRefNodes.getLength(); i++) {
            Element respondentElement = (Element) listRespondentRefNodes.item(i);
            String strnodeValue = respondentElement.getNodeName();
            // The part of each child's name after its first underscore is parsed as yyyyMMdd,
            // which gives that day at the start of the day in the default time zone.
            strnodeValue = strnodeValue.substring(strnodeValue.indexOf("_")+1);

            arrRespondentRefnodeDate[i] = stringToDate(strnodeValue, "yyyyMMdd");

        }

        // Check the selected date in respondenlist and insert in this list

        int intDtExists = Arrays.asList(arrRespondentRefnodeDate).indexOf(mSelectedDate);
        Date[] mDates;
        // mSelectedDate is added only when no parsed date equals it exactly. It must therefore be
        // at the start of its day to match a date from the file; otherwise both appear.
        if(intDtExists==-1){
            mDates=new Date[listRespondentRefNodes.getLength()+1];
            for(int i=0;i<arrRespondentRefnodeDate.length;i++)
                mDates[i]=arrRespondentRefnodeDate[i];

            mDates[mDates.length-1]=mSelectedDate;

        }else{
            mDates=arrRespondentRefnodeDate;
        }

        try{
            // A name that did not parse gives a null date, which makes the sort throw. The error
            // is only logged, and the dates stay unsorted.
            Arrays.sort(mDates, new Comparator<Date>() {
                public int compare(Date arr1, Date arr2) {
                    return arr1.compareTo(arr2);
                }
            });
        }catch(Exception e){
            Log.e("error","Sorting Dates");
        }

        if(mDates.length==1)
            arrRespondentList.add(mDates[0]);

        // Each date is added, followed by one day after another up to the next date, so dates on
        // day 1 and day 4 give days 1, 2, 3 and 4. The last date is added after the loop, and a
        // single date is added once.
        for(int y=0,x=0;y<mDates.length-1;y++,x++)
        {
            arrRespondentList.add(mDates[x]);
            int days_between= getDifferenceDays(mDates[y+1],mDates[x]);
            if(days_between>1)
            {
                Date startDate=mDates[x];
                for (int k=1;k<days_between;k++)
                {
                    // Code to increment the date by 1 day

                    Calendar c = Calendar.getInstance();
                    c.setTime(startDate);
                    c.add(Calendar.DATE, 1); // Adding 1 day
                    startDate=c.getTime();

                    arrRespondentList.add(startDate);

                }

            }
        }
        if(mDates.length>1)
            arrRespondentList.add(mDates[mDates.length-1]);

        return arrRespondentList;
    }

    /**
     * Returns the position of mSelectedDate in the list by Date equality, or -1 when it is not
     * there.
     */
    public int getTodayDateCursor(Date mSelectedDate,ArrayList<Date>arrRespondentList){
        return arrRespondentList.indexOf(mSelectedDate);
    }


    /**
     * Whole days from d2 to d1, truncated toward zero from the millisecond difference: 47 hours
     * gives 1, and a d1 earlier than d2 gives a negative count.
     */
    public int getDifferenceDays(Date d1, Date d2) {
        int daysdiff = 0;
        long diff = d1.getTime() - d2.getTime();
        long diffDays = diff / (24 * 60 * 60 * 1000);
        daysdiff = (int) diffDays;
        return daysdiff;
    }


    /**
     * Finds the ReferenceTbl_<strDate> element and looks among its children for the one whose
     * fieldRespid tag equals strRespId. It writes each [tag, value] pair of mfields into that
     * child, saves the file, and stops at the first match. No match leaves the file unchanged; a
     * missing table or tag throws and is printed.
     */
    public void UpdateRespondentDetailsinRespRef(String strRespId,String strDate, String[][]mfields){
        Document docRespondent=null;
        try {

            File objRespondentTable = new File(ClsDeclaration.RespRefPath);

            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            docRespondent = db.parse(objRespondentTable);

            Element root = (Element) docRespondent.getElementsByTagName("ReferenceTbl_"+strDate).item(0);
            NodeList childNode=root.getChildNodes();
            for(int rI=0;rI<childNode.getLength();rI++)
            {
                Element  resond=(Element) root.getChildNodes().item(rI);
                String strResp_date=resond.getElementsByTagName(ClsDeclaration.fieldRespid).item(0).getTextContent();
                if(strResp_date.equals(strRespId))
                {
                    for (int nCount = 0; nCount < mfields.length; nCount++) {

                        String lstrCol = mfields[nCount][0];
                        String lstrNodeValue = mfields[nCount][1];
                        resond.getElementsByTagName(lstrCol).item(0).setTextContent(lstrNodeValue);

                    }

                    DOMSource domSource = new DOMSource(docRespondent);
                    TransformerFactory transformerFactory = TransformerFactory.newInstance();
                    Transformer transformer = transformerFactory.newTransformer();
                    StreamResult streamResult = new StreamResult(new File(ClsDeclaration.RespRefPath));
                    transformer.transform(domSource,streamResult);
                    break;

                }
            }

        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Divides pQBUnit by the number stored in the QB tag of gdataRow, so 50 with QB 100 gives 0.5.
     * Because this is double division, QB 0 gives Infinity, or NaN when pQBUnit is also 0. An
     * empty or non-numeric QB makes parseDouble throw to the caller.
     */
    public Double convertUnitIntoAcre(Double pQBUnit){
        Double lstrQbValue = Double.parseDouble(ClsDeclaration.gdataRow.getElementsByTagName("QB").item(0).getTextContent());
        Double lstrQcValueConverted = 0.0;
        lstrQcValueConverted = ((pQBUnit) / lstrQbValue);



        return lstrQcValueConverted;
    }
}
