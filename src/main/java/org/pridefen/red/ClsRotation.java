/*
 * Drives a loop that repeats a block of survey pages once for each item of a list, moving forward
 * or back through that list as the user navigates. onRotateN and onRotateP read a rotation syntax
 * from the current routing row. When one applies, FillRotateArray parses it, records the page
 * range in ClsDeclaration and builds the static parallel item arrays. Those arrays are either
 * filtered by a stored answer, reordered by a saved random permutation, or shifted by a persisted
 * rotation count. Otherwise onRotateIncrement and onRotateDecrement move
 * ClsDeclaration.mRotateIndex, and once it passes either end, resetRotateVariables switches the
 * loop off and the saved page position is restored. Random orders and counts are written back into
 * the respondent's XML data so that a revisit sees the same order.
 */
package org.pridefen.red;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Properties;
import java.util.Random;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ClsRotation {
    ClsFunction clsFn = new ClsFunction();
    public static String mRoptLang = "", mRopt = "", mRCode = "", mRImgName = "";

    /**
     * Question name taken from a single-entry rotation syntax. Only that branch of FillRotateArray
     * assigns it, so the filtered branch and getFilteredRotateArray see whatever value it last
     * held. That value selects the randomising and count-rotating special cases.
     */
    public static String mQname1 = "";

    /**
     * FillRotateArray strips this many characters, plus one more, from the space-free syntax
     * before the go-to value; with 6 it drops the first 7 characters.
     */
    public static int mRotateLen = 6;
    /**
     * Second entry of a multi-entry rotation syntax; it names the data-row node whose stored
     * answer filters the items.
     */
    String mTagName = "";

    /**
     * Holds one entry per fill, formatted fromPage_toPage_pgStartIndex, e.g. "5_9_40". onRotateP
     * scans it to find the block a page belongs to once the loop is off, and nothing here removes
     * entries.
     */
    public static ArrayList<String> mRotateList = new ArrayList<String>();

    /**
     * Parallel arrays read by index: slot i of each describes the same item, and
     * mRotateCode.length sets how many items the loop visits.
     */
    public static String[] mRotateOpt, mRotateOptLng, mRotateCode, mRotateImage,
            mNonFilterRotateCode, mRotateVO, mRotateBrand, mRotateAudio, mRotateImgSize;

    /**
     * Forward navigation step. While a loop runs, routing column 26 is consulted only on the last
     * item, so elsewhere the empty value sends control to onRotateIncrement; with no loop running,
     * the current page's syntax decides. An empty or "0" syntax steps the index, and any other
     * syntax starts a new loop at the current page through FillRotateArray.
     */
    public void onRotateN() {
        String rotateOpt;
        if (ClsDeclaration.mRotateOn) {
            // isFillMaxDiff stays true for every item except the last.
            ClsDeclaration.isFillMaxDiff = true;
            if (ClsDeclaration.mRotateIndex == mRotateCode.length - 1) {
                ClsDeclaration.isFillMaxDiff = false;
                rotateOpt = ClsDeclaration.arrRouting[ClsDeclaration.pgStartIndex][26];
            } else {
                rotateOpt = "";
            }

        } else {
            rotateOpt = ClsDeclaration.arrRouting[ClsDeclaration.pgStartIndex][26];
        }

        // A null routing cell is treated the same as an empty one.
        rotateOpt = rotateOpt == null ? "" : rotateOpt;

        if (rotateOpt.equals("0") || rotateOpt.equals("")) {
            ClsDeclaration.mRotateFirst = false;
            onRotateIncrement();
        } else {
            if (ClsDeclaration.mRotateOn) {
                //not the last index of the rotation question
                if (ClsDeclaration.mRotateIndex != mRotateCode.length - 1) {
                    ClsDeclaration.isFillMaxDiff = true;
                }
            }
            // mRotateFirst marks that this step opened a loop rather than stepping within one.
            ClsDeclaration.mRotateFirst = true;
            FillRotateArray(rotateOpt, ClsDeclaration.pgno);
        }
    }

    /**
     * Backward navigation step, starting from the current page's syntax in routing column 26. On
     * the first item, when the previous page was the block's first page, the loop is switched off
     * so the page can be matched against blocks recorded earlier in mRotateList.
     */
    public void onRotateP() {
        String rotateOpt = ClsDeclaration.arrRouting[ClsDeclaration.pgStartIndex][26];
        int fromPg = ClsDeclaration.pgno;

        if (ClsDeclaration.mRotateOn) {
            if (ClsDeclaration.mRotateIndex == 0) {
                if (ClsDeclaration.mRotateCurPgPre == ClsDeclaration.mRotateFromPg) {
                    ClsDeclaration.mRotateOn = false;
                }
            }
        }

        if (!ClsDeclaration.mRotateOn) {
            for (int i = 0; i < mRotateList.size(); i++) {
                // Each entry splits into from page, to page and the routing row holding its
                // syntax; the first range containing pgno wins, and its syntax and start page
                // replace the defaults.
                String[] strFrompg = mRotateList.get(i).split("_");
                int mRotateFromPgForGoto = Integer.parseInt(strFrompg[0]);
                int mRotateToPgForGoto = Integer.parseInt(strFrompg[1]);
                int st = Integer.parseInt(strFrompg[2]);
                if (ClsDeclaration.pgno >= mRotateFromPgForGoto && ClsDeclaration.pgno <= mRotateToPgForGoto) {
                    rotateOpt = ClsDeclaration.arrRouting[st][26];
                    fromPg = mRotateFromPgForGoto;
                    break;
                }
            }
        }

        rotateOpt = rotateOpt == null ? "" : rotateOpt;
        // Empty or "0" means no loop here, so only the index is stepped back. A block found
        // through mRotateList is refilled with fromPg as its start, while a running loop just
        // steps back.
        if (rotateOpt.equals("0") || rotateOpt.equals("")) {
            OnRotateDecrement();
            ClsDeclaration.mRotateFirst = false;
        } else {
            if (!ClsDeclaration.mRotateOn) {
                // When ClsDeclaration.blnNext is false, FillRotateArray places the index on the
                // last item, so the block is re-entered from its end.
                FillRotateArray(rotateOpt, fromPg);
                ClsDeclaration.mRotateFirst = true;
            } else {
                OnRotateDecrement();
                ClsDeclaration.mRotateFirst = false;
            }
        }
    }

    /**
     * Steps the loop back one item; does nothing while no range is recorded (both bounds -1).
     */
    private void OnRotateDecrement() {
        if (ClsDeclaration.mRotateFromPg != -1 && ClsDeclaration.mRotateToPg != -1) {
            // The position is saved first so it can be restored if the loop ends on this step.
            int tempPgno = ClsDeclaration.pgno, tempPgStIndex = ClsDeclaration.pgStartIndex;
            // Outside the block, navigation jumps to mRotateCurPg. pgStartIndex is taken from
            // pgEndIndex before pgno changes, the reverse of the order in onRotateIncrement.
            if (ClsDeclaration.pgno < ClsDeclaration.mRotateFromPg || ClsDeclaration.pgno > ClsDeclaration.mRotateToPg) {
                ClsDeclaration.pgStartIndex = clsFn.getActivePgIndex(ClsDeclaration.pgEndIndex);
                ClsDeclaration.pgno = ClsDeclaration.mRotateCurPg;
            }

            // The index moves only when the previous page was the block's first page, that is,
            // when stepping back out of the start of the current item's pass.
            if (ClsDeclaration.mRotateCurPgPre == ClsDeclaration.mRotateFromPg) {
                ClsDeclaration.mRotateIndex--;
            }

            // Example: index 0 with mRotateCurPgPre equal to mRotateFromPg gives -1, so the
            // variables reset and pgno and pgStartIndex return to their saved values.
            if (ClsDeclaration.mRotateIndex < 0) { // disable rotation
                resetRotateVariables();

                ClsDeclaration.pgno = tempPgno;// reset the page number to old one
                ClsDeclaration.pgStartIndex = tempPgStIndex;// reset the page index to old one
            }
        }
    }

    /**
     * Steps the loop forward one item; skipped while no range is recorded.
     */
    private void onRotateIncrement() {
        if (ClsDeclaration.mRotateFromPg != -1 && ClsDeclaration.mRotateToPg != -1) {
            int tempPgno = ClsDeclaration.pgno, tempPgStIndex = ClsDeclaration.pgStartIndex;
            // Leaving the block (e.g. pages 5 to 9, pgno 10) sends navigation back to
            // mRotateCurPg. pgno is set before getPgStIndex because that lookup uses the new page.
            if (ClsDeclaration.pgno < ClsDeclaration.mRotateFromPg || ClsDeclaration.pgno > ClsDeclaration.mRotateToPg) {
                ClsDeclaration.pgno = ClsDeclaration.mRotateCurPg;
                ClsDeclaration.pgStartIndex = clsFn.getPgStIndex(ClsDeclaration.pgno);
            }

            // The index advances only on the block's first page, so the pages inside the block are
            // reused for one item until the jump back.
            if (ClsDeclaration.pgno == ClsDeclaration.mRotateFromPg) {
                ClsDeclaration.mRotateIndex++;
            }
            // Example: with 3 items, index 2 on returning to page 5 becomes 3, which equals
            // mRotateCode.length. The loop then resets and pgno goes back to the saved 10, so
            // navigation continues past the block.
            if (ClsDeclaration.mRotateIndex >= mRotateCode.length) {// disable rotation
                resetRotateVariables();

                ClsDeclaration.pgno = tempPgno;// reset the page number to old one
                ClsDeclaration.pgStartIndex = tempPgStIndex;// reset the page index to old one
            }
        }
    }

    /**
     * Copies questionnaire rows from seekRange[0] inclusive to seekRange[1] exclusive into the
     * parallel arrays, e.g. rows 20 to 25 give five items. mRotateBrand is not assigned here and
     * keeps its earlier value.
     */
    private void getSimpleRotateArray(int[] seekRange) {
        int rcode = seekRange[0], rtoIndex = seekRange[1], inc = 0;

        int len = rtoIndex - rcode;
        mRotateOpt = new String[len];
        mRotateOptLng = new String[len];
        mRotateCode = new String[len];
        mRotateImage = new String[len];
        mRotateVO = new String[len];
        mNonFilterRotateCode = new String[len];
        mRotateImgSize = new String[len];
        mRotateAudio = new String[len];

        for (int k = rcode; k < rtoIndex; k++) {
            mRotateOpt[inc] = ClsDeclaration.arrQre[k][ClsDeclaration.standardLangCol];//output
            mRotateOptLng[inc] = ClsDeclaration.arrQre[k][ClsDeclaration.regcolumnnumber];//qreao
            mRotateCode[inc] = ClsDeclaration.arrQre[k][3];//displaycode
            mRotateVO[inc] = ClsDeclaration.arrQre[k][34];//Value order
            mRotateImage[inc] = ClsDeclaration.arrQre[k][4];//img name
            mNonFilterRotateCode[inc] = ClsDeclaration.arrQre[k][3];//disp code
            mRotateImgSize[inc] = ClsDeclaration.arrQre[k][8];//img size
            mRotateAudio[inc] = ClsDeclaration.arrQre[k][30];//audio
            inc++;
        }

        // For Q9a_st the items are reordered by a permutation that onRandomiseStatement stores
        // under Q9a_St_Random, so the respondent gets the same order on each visit.
        if (mQname1.equals("Q9a_st")) {//Randomise
            ArrayList<Integer> mRandomWise_st = onRandomiseStatement(mQname1.equals("Q9a_st") ?
                    "Q9a_St_Random" : "", rcode, rtoIndex);
            String[] temp_opt = new String[mRotateOpt.length];
            String[] temp_optlng = new String[mRotateOptLng.length];
            String[] temp_code = new String[mRotateCode.length];
            String[] temp_image = new String[mRotateImage.length];
            String[] temp_sizeImage = new String[mRotateImgSize.length];
            String[] temp_nonfilterdcode = new String[mNonFilterRotateCode.length];
            String[] temp_vo = new String[mRotateVO.length];
            String[] temp_aud = new String[mRotateAudio.length];

            // Slot k takes the item at the k-th permuted index; with [2,0,1], new slot 0 holds old
            // item 2. The temporary arrays keep the source intact while it is read.
            for (int k = 0; k < mRandomWise_st.size(); k++) {
                int randomIndex = mRandomWise_st.get(k);
                temp_opt[k] = mRotateOpt[randomIndex];
                temp_optlng[k] = mRotateOptLng[randomIndex];
                temp_image[k] = mRotateImage[randomIndex];
                temp_code[k] = mRotateCode[randomIndex];
                temp_sizeImage[k] = mRotateImgSize[randomIndex];
                temp_nonfilterdcode[k] = mNonFilterRotateCode[randomIndex];
                temp_vo[k] = mRotateVO[randomIndex];
                temp_aud[k] = mRotateAudio[randomIndex];
            }

            mRotateOpt = temp_opt;
            mRotateOptLng = temp_optlng;
            mRotateImage = temp_image;
            mRotateCode = temp_code;
            mRotateImgSize = temp_sizeImage;
            mNonFilterRotateCode = temp_nonfilterdcode;
            mRotateVO = temp_vo;
            mRotateAudio = temp_aud;
        }
    }

    /**
     * Parses a rotation syntax and starts a loop at pgNo. Once spaces are removed and the leading
     * mRotateLen + 1 characters dropped, the text must read goto,(list); e.g. "X,(A,B,C)" yields
     * go-to "X" and list A, B, C. mRotateOn is held false while the arrays are built.
     */
    private void FillRotateArray(String rotateSyntax, int pgNo) {
        String rotationOpt = rotateSyntax.replace(" ", ""); // removing spaces
        ClsDeclaration.mRotateOn = false;
        rotationOpt = rotationOpt.substring(mRotateLen + 1);
        String gotoPageNo = rotationOpt.substring(0, rotationOpt.indexOf(","));
        rotationOpt = rotationOpt.substring(rotationOpt.indexOf("(") + 1,
                rotationOpt.indexOf(")")); //removing open close bracket
        String[] mRotateQ = rotationOpt.split(",");

        ClsDeclaration.mRotateFromPg = pgNo;
        // The end page comes from the routing row matched by the go-to value (SeekColFromRouting
        // with columns 10 and 17) and must parse as an integer.
        ClsDeclaration.mRotateToPg = Integer
                .parseInt(clsFn.SeekColFromRouting(gotoPageNo, 10, 17));
        ClsDeclaration.mRotateCurPg = pgNo;

        // Each fill appends a range, so the same block can appear more than once in the list.
        mRotateList.add(ClsDeclaration.mRotateFromPg + "_" + ClsDeclaration.mRotateToPg + "_"
                + ClsDeclaration.pgStartIndex);

        // A list of several entries is read as question, tag and filter type, and needs all three;
        // the question's item rows are then filtered by the answer stored under the tag.
        if (mRotateQ.length > 1) {
            String mRotateQ1 = mRotateQ[0];
            int rcode = clsFn.SeekQnoFromQre(mRotateQ1, 1);
            int[] seekRange = clsFn.getQreIndexes(rcode, ClsDeclaration.arrQre, 0,
                    2, "sideHeading");
            mTagName = mRotateQ[1];
            String type = mRotateQ[2];

            getFilteredRotateArray(seekRange, mTagName, type);

            //clean the rotate tag from page
            int destPgNo = clsFn.getGotoPageNumber(gotoPageNo);
            clsFn.cleanNonRotateTag(ClsDeclaration.pgStartIndex, destPgNo);
        } else {
            // A single entry is a question name looked up by name. AdStill gets count-based
            // rotation; any other name gets the simple copy.
            int type = 1;
            mQname1 = mRotateQ[0];
            int[] seekRange = clsFn.getQreIndexesbyQname(mRotateQ[0], ClsDeclaration.arrQre, type,
                    2, "sideHeading");

            if (mQname1.equals("AdStill")) {
                try {
                    // A failure to open or read the priority file is only printed;
                    // getFilteredPriority still runs.
                    clsFn.readPriority(ClsPriority.assetManager.open(ClsDeclaration.PriorityPath));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                new ClsPriority().getFilteredPriority();

                if (mQname1.equals("AdStill")) {

                    String nodeName = "";
                    if (mQname1.equals("AdStill")) {
                        nodeName = "adRotate";
                    }

                    // A count already stored in the adRotate node wins, so a revisiting respondent
                    // gets the same shift; null text counts as empty.
                    String rotateCount = ClsDeclaration.gdataRow.getElementsByTagName(nodeName)
                            .item(0).getTextContent();
                    rotateCount = rotateCount == null ? "" : rotateCount;
                    boolean toWriteDataIntoXML = false;
                    int count;

                    // With no stored count, the settings ini supplies it, defaulting to 1, and
                    // values above 3 wrap to 0; the ini is then advanced by one for the next
                    // respondent. Example: ini 3 gives count 3 and writes 4, and the next read of
                    // 4 wraps to 0 and writes 1.
                    if (rotateCount.equals("")) {
                        String iniCount = clsFn.ReadFromIni(nodeName, ClsDeclaration.settingIni);
                        iniCount = iniCount == null ? "" : iniCount;
                        if (iniCount.equals("")) {
                            count = 1;
                        } else {
                            count = Integer.parseInt(iniCount);
                        }
                        toWriteDataIntoXML = true;
                        if (count > 3) {
                            count = 0;
                        }
                    } else {
                        count = Integer.parseInt(rotateCount);
                    }
                    if (toWriteDataIntoXML) {
                        Properties set = clsFn.ReadIniProps(ClsDeclaration.settingIni);
                        clsFn.writeSetting(nodeName, "" + (count + 1), set);
                        clsFn.writeToIniFile(set, ClsDeclaration.settingIni);
                    }
                    String[][] response = new String[1][2];
                    response[0][0] = nodeName;
                    // The chosen count is saved into the data row and the XML file on each AdStill
                    // fill, whether it came from the row or the ini.
                    response[0][1] = "" + count;
                    ClsFunction clsFn = new ClsFunction();
                    clsFn.saveExistingData(response, ClsDeclaration.gdataRow);
                    clsFn.writeDataToXML(ClsDeclaration.gdoc, ClsDeclaration.DTXMLFile);

                    // Shifts the items left by count; with 4 items and count 1 the order becomes
                    // 1,2,3,0. The length comes from mRotateAudio, and mRotateBrand is read for
                    // each slot alongside it.
                    ArrayList<Integer> mRandomNo_audio = rotateStatement(0,
                            mRotateAudio.length, count);
                    String temp_opt[] = new String[mRotateOpt.length];
                    String temp_optlng[] = new String[mRotateOptLng.length];
                    String temp_image_name[] = new String[mRotateImage.length];
                    String temp_code[] = new String[mRotateCode.length];
                    String temp_image_size[] = new String[mRotateCode.length];
                    String temp_nonfilterdcode[] = new String[mRotateCode.length];
                    String temp_vo[] = new String[mRotateCode.length];
                    String temp_aud[] = new String[mRotateAudio.length];
                    String temp_brand[] = new String[mRotateBrand.length];

                    for (int m = 0; m < mRandomNo_audio.size(); m++) {
                        int rotateRandomNo = mRandomNo_audio.get(m);

                        temp_opt[m] = mRotateOpt[rotateRandomNo];
                        temp_optlng[m] = mRotateOptLng[rotateRandomNo];
                        temp_image_name[m] = mRotateImage[rotateRandomNo];
                        temp_code[m] = mRotateCode[rotateRandomNo];

                        // Null source arrays become empty strings in the reordered copies.
                        if (mRotateImgSize != null) {//mutlistill
                            temp_image_size[m] = mRotateImgSize[rotateRandomNo];
                        } else {
                            temp_image_size[m] = "";
                        }

                        if (mNonFilterRotateCode != null) {//shuffle
                            temp_nonfilterdcode[m] = mNonFilterRotateCode[rotateRandomNo];
                        } else {
                            temp_nonfilterdcode[m] = "";
                        }

                        if (mRotateVO != null) {//shuffle
                            temp_vo[m] = "";
                        } else {
                            temp_vo[m] = "";
                        }

                        temp_aud[m] = mRotateAudio[rotateRandomNo];
                        temp_brand[m] = mRotateBrand[rotateRandomNo];
                    }
                    mRotateOpt = temp_opt;
                    mRotateOptLng = temp_optlng;
                    mRotateImage = temp_image_name;
                    mRotateCode = temp_code;
                    mRotateImgSize = temp_image_size;
                    mNonFilterRotateCode = temp_nonfilterdcode;
                    mRotateVO = temp_vo;
                    mRotateAudio = temp_aud;
                    mRotateBrand = temp_brand;
                }
            } else {
                getSimpleRotateArray(seekRange);
            }
        }
        // The loop is switched on only after all arrays are built.
        ClsDeclaration.mRotateOn = true;

        // Going forward starts at item 0; going back starts at the last item, e.g. index 2 for
        // three items.
        if (ClsDeclaration.blnNext) {
            ClsDeclaration.mRotateIndex = 0;
        } else {
            ClsDeclaration.mRotateIndex = mRotateCode.length - 1;// last index
        }

    }

    /**
     * Builds the items for a tagged syntax, keeping only those selected, or only those not
     * selected, in the answer stored under tag. For SelStill the arrays are not rebuilt, and the
     * filter runs on whatever the previous fill left in them.
     */
    private void getFilteredRotateArray(int[] seekRange, String tag, String type) {
        int rowFrom = seekRange[0], rowTo = seekRange[1];

        if (!tag.equals("SelStill")) {
            int length = rowTo - rowFrom, pos = 0;
            mRotateOpt = new String[length];
            mRotateOptLng = new String[length];
            mRotateCode = new String[length];
            mRotateImage = new String[length];
            mNonFilterRotateCode = new String[length];
            mRotateImgSize = new String[length];
            mRotateVO = new String[length];
            mRotateBrand = new String[length];
            mRotateAudio = new String[length];

            for (int a = rowFrom; a < rowTo; a++) {
                mRotateCode[pos] = ClsDeclaration.arrQre[a][3];
                mRotateOpt[pos] = ClsDeclaration.arrQre[a][ClsDeclaration.standardLangCol];
                mRotateOptLng[pos] = ClsDeclaration.arrQre[a][ClsDeclaration.regcolumnnumber];

                // Option text containing '<' goes through replaceTag, which returns the standard
                // and regional texts as a pair.
                if (mRotateOpt[pos].contains("<")) {
                    String strOpt[] = clsFn
                            .replaceTag(mRotateOpt[pos], mRotateOptLng[pos]);
                    mRotateOpt[pos] = strOpt[0];
                    mRotateOptLng[pos] = strOpt[1];
                }

                // When column 33 names a node, the text in both languages becomes that node's text
                // inside the respondent's row element, found by projectName_respId.
                if (ClsDeclaration.arrQre[a][33] != null) {
                    Element row_cate = ClsDeclaration.gdoc
                            .getElementById(ClsDeclaration.projectName + "_" + ClsDeclaration.respId);
                    NodeList categeoryNodeList = row_cate
                            .getElementsByTagName(ClsDeclaration.arrQre[a][33]);
                    String cateString = categeoryNodeList.item(0).getTextContent();
                    mRotateOpt[pos] = cateString;
                    mRotateOptLng[pos] = cateString;
                }

                mRotateVO[pos] = ClsDeclaration.arrQre[a][34];
                mNonFilterRotateCode[pos] = ClsDeclaration.arrQre[a][3];
                mRotateImage[pos] = ClsDeclaration.arrQre[a][4];
                mRotateImgSize[pos] = ClsDeclaration.arrQre[a][8];
                mRotateAudio[pos] = ClsDeclaration.arrQre[a][30];
                // Brand text sits one column left of the standard language column.
                mRotateBrand[pos] = ClsDeclaration.arrQre[a][ClsDeclaration.standardLangCol - 1];
                pos++;
            }
        }

        String nodeName = tag;
        String rotationData = ClsDeclaration.gdataRow.getElementsByTagName(nodeName).item(0)
                .getTextContent();

        // The code width derived from routing column 33 of the current page cuts the stored answer
        // into codes, returned keyed "1", "2" and so on.
        String cw = ClsDeclaration.arrRouting[ClsDeclaration.pgStartIndex][33];
        int len = clsFn.getCodeWidthBySyntax(cw, nodeName);

        HashMap<String, String> mFilteredRotate = clsFn.splittingByCodewidth(rotationData,
                len);

        ArrayList<String> optList = new ArrayList<String>();
        ArrayList<String> optLngList = new ArrayList<String>();
        ArrayList<String> codeList = new ArrayList<String>();
        ArrayList<String> imageList = new ArrayList<String>();
        ArrayList<String> imageSizeList = new ArrayList<String>();
        ArrayList<String> voList = new ArrayList<String>();
        ArrayList<String> brandList = new ArrayList<String>();
        ArrayList<String> audList = new ArrayList<String>();
        int listNo = 0;

        // FilterSelected keeps items in the answer's order. Keys are read as 1 to size, so they
        // must be consecutive. Example: answer codes 3 then 1 over items 1,2,3 give items 3,1.
        // indexOf matches the first item with that code.
        if (type.equals(ClsDeclaration.FilterSelected)) {
            for (int i = 0; i < mFilteredRotate.size(); i++) {
                String filteredCode = mFilteredRotate.get("" + (i + 1));
                if (Arrays.asList(mRotateCode)
                        .contains(filteredCode)) {
                    int mRotateIndex = Arrays.asList(mRotateCode).indexOf(filteredCode);
                    optList.add(listNo, mRotateOpt[mRotateIndex]);
                    optLngList.add(listNo, mRotateOptLng[mRotateIndex]);
                    codeList.add(listNo, mRotateCode[mRotateIndex]);
                    imageList.add(listNo, mRotateImage[mRotateIndex]);

                    if (mRotateImgSize != null) {
                        imageSizeList.add(listNo, mRotateImgSize[mRotateIndex]);
                    } else {
                        imageSizeList.add(listNo, "");
                    }
                    if (mRotateVO != null) {
                        voList.add(listNo, mRotateVO[mRotateIndex]);
                    } else {
                        voList.add(listNo, "");
                    }
                    if (mRotateBrand != null) {
                        brandList.add(listNo, mRotateBrand[mRotateIndex]);
                    } else {
                        brandList.add(listNo, "");
                    }
                    if (mRotateAudio != null) {
                        audList.add(listNo, mRotateAudio[mRotateIndex]);
                    } else {
                        audList.add(listNo, "");
                    }
                    listNo++;
                }
            }
            mRotateOpt = optList.toArray(new String[optList.size()]);
            mRotateOptLng = optLngList.toArray(new String[optLngList.size()]);
            mRotateCode = codeList.toArray(new String[codeList.size()]);
            mRotateImage = imageList.toArray(new String[imageList.size()]);
            mRotateImgSize = imageSizeList.toArray(new String[imageSizeList.size()]);
            mRotateVO = voList.toArray(new String[voList.size()]);
            mRotateBrand = brandList.toArray(new String[brandList.size()]);
            mRotateAudio = audList.toArray(new String[brandList.size()]);
        } else if (type.equals(ClsDeclaration.FilterNonSelected)) {
            for (int i = 0; i < mRotateCode.length; i++) {
                if (!mFilteredRotate.containsValue(mRotateCode[i])) {
                    optList.add(listNo, mRotateOpt[i]);
                    optLngList.add(listNo, mRotateOptLng[i]);
                    codeList.add(listNo, mRotateCode[i]);
                    imageList.add(listNo, mRotateImage[i]);
                    imageSizeList.add(listNo, mRotateImgSize[i]);
                    voList.add(listNo, mRotateVO != null ? mRotateVO[i] : "");
                    brandList.add(listNo, mRotateBrand != null ? mRotateBrand[i] : "");
                    audList.add(listNo, mRotateAudio != null ? mRotateAudio[i] : "");
                    listNo++;
                }
            }
            mRotateOpt = optList.toArray(new String[optList.size()]);
            mRotateOptLng = optLngList.toArray(new String[optLngList.size()]);
            mRotateCode = codeList.toArray(new String[codeList.size()]);
            mRotateImage = imageList.toArray(new String[imageList.size()]);
            mRotateImgSize = imageSizeList.toArray(new String[imageSizeList.size()]);
            mRotateVO = voList.toArray(new String[voList.size()]);
            mRotateBrand = brandList.toArray(new String[brandList.size()]);
            mRotateAudio = audList.toArray(new String[audList.size()]);
        }

        //rotate the options by the stored rotation count
        if (mQname1.equals("Q6a")) {
            // For Q6a the filtered items are rotated by a count persisted under Q9b_Br_Rotate,
            // following the AdStill scheme. Here the count wraps once it exceeds the unfiltered
            // row count rowTo - rowFrom rather than 3. mNonFilterRotateCode and mRotateBrand keep
            // their earlier order.
            int length = rowTo - rowFrom;

            String nodeName1 = "";
            if (mQname1.equals("Q6a")) {
                nodeName1 = "Q9b_Br_Rotate";
            }

            String mBrand = ClsDeclaration.gdataRow.getElementsByTagName(nodeName1).item(0)
                    .getTextContent();
            mBrand = mBrand == null ? "" : mBrand;
            boolean toWriteDataIntoXML = false;
            int count;

            if (mBrand.equals("")) {
                String iniCount = clsFn.ReadFromIni(nodeName1, ClsDeclaration.settingIni);
                iniCount = iniCount == null ? "" : iniCount;
                if (iniCount.equals("")) {
                    count = 1;
                } else {
                    count = Integer.parseInt(iniCount);
                }
                toWriteDataIntoXML = true;
                // Example: six rows and an ini value of 7 give count 0, and the ini is written as
                // 1.
                if (count > length) {
                    count = 0;
                }
            } else {
                count = Integer.parseInt(mBrand);
            }
            if (toWriteDataIntoXML) {
                Properties set = clsFn.ReadIniProps(ClsDeclaration.settingIni);
                clsFn.writeSetting(nodeName1, "" + (count + 1), set);
                clsFn.writeToIniFile(set, ClsDeclaration.settingIni);
            }
            String[][] response = new String[1][2];
            response[0][0] = nodeName1;
            response[0][1] = "" + count;
            ClsFunction clsFn = new ClsFunction();
            clsFn.saveExistingData(response, ClsDeclaration.gdataRow);
            clsFn.writeDataToXML(ClsDeclaration.gdoc, ClsDeclaration.DTXMLFile);

            // The shift length is the filtered item count, which can be smaller than the wrap
            // limit above; a count equal to that length gives back the original order.
            ArrayList<Integer> mRandomNo_opt = rotateStatement(0, mRotateOpt.length,
                    count);
            String temp_opt[] = new String[mRotateOpt.length];
            String temp_optlng[] = new String[mRotateOptLng.length];
            String temp_image_name[] = new String[mRotateImage.length];
            String temp_code[] = new String[mRotateCode.length];
            String temp_image_size[] = new String[mRotateImgSize.length];
            String temp_vo[] = new String[mRotateVO.length];
            String temp_aud[] = new String[mRotateAudio.length];
            for (int m = 0; m < mRandomNo_opt.size(); m++) {
                int rotateRandomNo = mRandomNo_opt.get(m);
                temp_opt[m] = mRotateOpt[rotateRandomNo];
                temp_optlng[m] = mRotateOptLng[rotateRandomNo];
                temp_image_name[m] = mRotateImage[rotateRandomNo];
                temp_code[m] = mRotateCode[rotateRandomNo];
                temp_image_size[m] = mRotateImgSize[rotateRandomNo];
                temp_vo[m] = mRotateVO[rotateRandomNo];
                temp_aud[m] = mRotateAudio[rotateRandomNo];
            }

            mRotateOpt = temp_opt;
            mRotateOptLng = temp_optlng;
            mRotateImage = temp_image_name;
            mRotateCode = temp_code;
            mRotateImgSize = temp_image_size;
            mRotateVO = temp_vo;
            mRotateAudio = temp_aud;
        }
    }

    /**
     * Ends the loop: range bounds, index and previous page go to -1, and six item arrays go to
     * null. mRotateVO, mRotateBrand, mRotateAudio and mRotateList keep their values, so onRotateP
     * can still match a finished block.
     */
    private void resetRotateVariables() {
        ClsDeclaration.mRotateFromPg = -1;
        ClsDeclaration.mRotateToPg = -1;
        ClsDeclaration.mRotateOn = false;
        ClsDeclaration.mRotateIndex = -1;
        ClsDeclaration.mRotateCurPgPre = -1;
        mRotateOpt = null;
        mRotateOptLng = null;
        mRotateImage = null;
        mRotateCode = null;
        mRotateImgSize = null;
        mNonFilterRotateCode = null;
    }

    /**
     * this would give array sequence according to the number of rotation
     *
     * @param from         start
     * @param end          end
     * @param rotationtime numeric
     */
    private ArrayList<Integer> rotateStatement(int from, int end, int rotationtime) {
        // Builds the identity order of end - from indices and shifts it rotationtime times.
        // Example: length 4, rotationtime 2 goes [0,1,2,3] to [1,2,3,0] to [2,3,0,1]. Work grows
        // with length times rotationtime, and a rotationtime of 0 or less returns the identity.
        int temp = 0;
        int length = end - from;
        ArrayList<Integer> mRotateRandomIndex = new ArrayList<>();

        // add sequence list in the array list of integer before rotate
        for (int m = 0; m < length; m++) {
            mRotateRandomIndex.add(m, m);
        }
        // each rotation shifts the sequence left by one, the first entry moving to the end
        for (int i = 1; i <= rotationtime; i++) {
            for (int k = 0; k < mRotateRandomIndex.size(); k++) {
                if (k == 0) {
                    // temp holds the first entry until the last slot receives it.
                    temp = mRotateRandomIndex.get(k);
                }
                if (k < mRotateRandomIndex.size() - 1) {
                    mRotateRandomIndex.set(k, mRotateRandomIndex.get(k + 1));
                }
                if (k == mRotateRandomIndex.size() - 1) {
                    mRotateRandomIndex.set(k, temp);
                }
            }
        }

        return mRotateRandomIndex;
    }

    /**
     * Returns a permutation of 0 to end - from - 1, reusing the one stored under tagName in the
     * data row or else generating one. The permutation is saved and written to the XML file on
     * every call.
     */
    private ArrayList<Integer> onRandomiseStatement(String tagName, int from, int end) {
        String nodeName = tagName;
        NodeList nodeList = ClsDeclaration.gdataRow.getElementsByTagName(nodeName);
        String rotationData = nodeList.item(0).getTextContent();
        rotationData = rotationData == null ? "" : rotationData;
        ArrayList<Integer> mRandomNo;

        if (rotationData.equals("")) {
            mRandomNo = getRandomNumber(end - from);
            for (int m = 0; m < mRandomNo.size(); m++) {
                rotationData += mRandomNo.get(m) + "_";
            }
            // The indices are joined with "_" and the trailing separator removed, e.g. [2,0,1]
            // becomes "2_0_1"; the else branch splits that form back, and each part must parse as
            // an integer.
            rotationData = rotationData.substring(0, rotationData.length() - 1);
        } else {
            String[] rotationStr = rotationData.split("_");
            mRandomNo = new ArrayList<>();
            for (int i = 0; i < rotationStr.length; i++) {
                mRandomNo.add(i, Integer.parseInt(rotationStr[i]));
            }
        }

        String[][] response = new String[1][2];
        response[0][0] = nodeName;
        response[0][1] = rotationData;
        ClsFunction clsFn = new ClsFunction();
        clsFn.saveExistingData(response, ClsDeclaration.gdataRow);
        clsFn.writeDataToXML(ClsDeclaration.gdoc, ClsDeclaration.DTXMLFile);

        return mRandomNo;
    }

    /**
     * Draws values from 0 to end-1, discarding repeats, until end distinct values are held, which
     * gives a random permutation; end 0 returns an empty list without drawing. A new Random is
     * made for each draw, and draws grow as the list fills.
     */
    private static ArrayList<Integer> getRandomNumber(int end) {
        Random rand;
        ArrayList<Integer> mRandomNo = new ArrayList<Integer>();
        int count = 0;
        while (count != end) {
            rand = new Random();
            int n = rand.nextInt(end);
            if (!mRandomNo.contains(n)) {
                mRandomNo.add(count, n);
                count++;
            }
        }
        return mRandomNo;
    }

    /**
     * Reorders ClsDeclaration.mPriorityDs by the permutation from getRandomisedNumber and stores
     * that permutation under MQ20_random.
     */
    private void RandomisePriority() {

        ArrayList<Integer> mRandomNo = getRandomisedNumber();
        String rotationData = "";
        for (int m = 0; m < mRandomNo.size(); m++) {
            rotationData += mRandomNo.get(m) + "_";
        }
        rotationData = rotationData.substring(0, rotationData.length() - 1);

        String[][] response = new String[1][2];
        response[0][0] = "MQ20_random";
        response[0][1] = rotationData;
        ClsFunction clsFn = new ClsFunction();
        clsFn.saveExistingData(response, ClsDeclaration.gdataRow);
        clsFn.writeDataToXML(ClsDeclaration.gdoc, ClsDeclaration.DTXMLFile);

        // The old list is held aside because new slot i copies old entry mRandomNo[i]; e.g. [1,0]
        // swaps two entries.
        ArrayList<HashMap<String, String>> mPriorityDs_temp = ClsDeclaration.mPriorityDs;
        ClsDeclaration.mPriorityDs = new ArrayList<HashMap<String, String>>();
        for (int i = 0; i < mRandomNo.size(); i++) {
            HashMap<String, String> map = mPriorityDs_temp.get(mRandomNo.get(i));
            ClsDeclaration.mPriorityDs.add(i, map);
        }
    }

    /**
     * Returns the permutation stored under MQ20_random, or a fresh one sized to mPriorityDs; it
     * does not store the fresh one itself.
     */
    public static ArrayList<Integer> getRandomisedNumber() {
        String nodeName = "MQ20_random";
        NodeList nodeList = ClsDeclaration.gdataRow.getElementsByTagName(nodeName);
        String rotationData = nodeList.item(0).getTextContent();
        rotationData = rotationData == null ? "" : rotationData;
        ArrayList<Integer> mRandomNo;

        if (rotationData.equals("")) {
            mRandomNo = getRandomNumber(ClsDeclaration.mPriorityDs.size());
        } else {
            String[] rotationStr = rotationData.split("_");
            mRandomNo = new ArrayList<>();
            for (int i = 0; i < rotationStr.length; i++) {
                mRandomNo.add(i, Integer.parseInt(rotationStr[i]));
            }
        }
        return mRandomNo;
    }
}
