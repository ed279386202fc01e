/*
 * Builds the ranked item list for a priority screen and one control-property map per item.
 * getControlProperty splits PviewSize into height and width, then calls setPriority. setPriority
 * rebuilds ClsDeclaration.mPriorityDs from mRespPriorityDsTemp and the response XML: it swaps
 * ranks 1 and 2 for even respondent ids, drops items that are unranked or not marked "1", closes
 * the rank gaps and sorts by rank. getControlProperty then builds one map per item, with layout
 * taken from ClsDeclaration.arrQre. getFilteredPriority fills the ClsRotation arrays from whatever
 * mPriorityDs holds when it is called.
 */
package org.pridefen.red;

import android.content.res.AssetManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Element;

public class ClsPriority {
    public static AssetManager assetManager;
    /**
     * Tag prefix per item; setPriority reads the response tag named this prefix plus the item's
     * StillCode.
     */
    String PriorityQname = "MQ20_";
    /**
     * Highest rank shown checked: ranks 1 and 2 get mChecked "1", ranks 3 and up get "0".
     */
    final int noPriority = 2;

    /**
     * Copied by setPriority on each call; its maps end up in mPriorityDs as the same objects,
     * apart from the two cloned in the even-id swap.
     */
    public static ArrayList<HashMap<String, String>> mRespPriorityDsTemp;

    public static int imgPrioritychkCnt = 0;
    /**
     * Expected as "height,width:..."; getControlProperty keeps the text before the first colon and
     * splits it at the first comma.
     */
    public static String PviewSize;
    public static String PstdFntSizeView;
    public static String PregFntSizeView;

    /**
     * Allocates six parallel ClsRotation arrays sized to mPriorityDs, so index i of each refers to
     * the same item; code, audio and brand come from StillCode, StillName and Brand, the other
     * slots start empty.
     */
    public void getFilteredPriority() {
        ClsRotation.mRotateOpt=new String[ClsDeclaration.mPriorityDs.size()];
        ClsRotation.mRotateImage=new String[ClsDeclaration.mPriorityDs.size()];
        ClsRotation.mRotateCode=new String[ClsDeclaration.mPriorityDs.size()];
        ClsRotation.mRotateOptLng=new String[ClsDeclaration.mPriorityDs.size()];
        ClsRotation.mRotateAudio=new String[ClsDeclaration.mPriorityDs.size()];
        ClsRotation.mRotateBrand=new String[ClsDeclaration.mPriorityDs.size()];

        for (int i = 0; i < ClsDeclaration.mPriorityDs.size(); i++) {
            ClsRotation.mRotateOpt[i]="";
            ClsRotation.mRotateOptLng[i]="";
            ClsRotation.mRotateImage[i]="";
            ClsRotation.mRotateCode[i]=ClsDeclaration.mPriorityDs.get(i).get("StillCode");
            ClsRotation.mRotateAudio[i]=ClsDeclaration.mPriorityDs.get(i).get("StillName");
            ClsRotation.mRotateBrand[i]=ClsDeclaration.mPriorityDs.get(i).get("Brand");
        }
    }

    /**
     * Returns one map per item left after setPriority, in rank order; item u takes its layout from
     * arrQre row strstillPosition + u, so arrQre needs that many rows from there.
     */
    public List<HashMap<String, String>> getControlProperty(int strstillPosition, int endstillPosition, HashMap<String, String> dsView, List<HashMap<String, String>> mstillQDs, int ct) {

        HashMap<String, String> dLPri;
        List<HashMap<String, String>> mstillPriorityDs = new ArrayList<HashMap<String, String>>(endstillPosition - strstillPosition);

        String code = "" ;
        imgPrioritychkCnt = 0;
        String viewSize = PviewSize;
        // Example: PviewSize "600,400:x" gives "600,400" here, then height "600" and width "400";
        // a missing colon or comma throws.
        String viewHeight=viewSize.substring(0,viewSize.indexOf(":"));
        viewHeight=viewHeight.substring(0,viewHeight.indexOf(","));
        String viewWidth=viewSize.substring(0,viewSize.indexOf(":"));
        viewWidth=viewWidth.substring(viewWidth.indexOf(",")+1);
        // Must run before the loop, since it replaces mPriorityDs with the filtered, ranked list
        // the loop walks.
        setPriority();


        for (int u = 0; u < ClsDeclaration.mPriorityDs.size(); u++) {
            int intArPos = strstillPosition + u;
            code = ClsDeclaration.mPriorityDs.get(u).get("StillCode");
            dLPri = new HashMap<String, String>();
            dLPri.put("opt", "");
            dLPri.put("optLang", "");
            dLPri.put("code", code);
            dLPri.put("ViewHeight", viewHeight);
            dLPri.put("ViewWidth", viewWidth);
            dLPri.put("stdFnt", ClsDeclaration.fntStandard);
            dLPri.put("RegFnt", ClsDeclaration.fntRegional);
            dLPri.put("stdFntSize", PstdFntSizeView);
            dLPri.put("RegFntSize", PregFntSizeView);
            dLPri.put("ImageName", ClsDeclaration.mPriorityDs.get(u).get("StillName"));
            dLPri.put("ControlStyle", ClsDeclaration.arrQre[intArPos][6]);
            dLPri.put("LabelAlignment", ClsDeclaration.arrQre[intArPos][7]);
            dLPri.put("LabelStyle", ClsDeclaration.arrQre[intArPos][8]);

            // Below 1 is stored as Rank "0" and unchecked; rank 3, for example, keeps Rank "3" but
            // gets mChecked "0".
            int rank = Integer.parseInt(ClsDeclaration.mPriorityDs.get(u).get("priority"));
            if (rank < 1) {
                dLPri.put("Rank", "0");
                dLPri.put("mChecked", "0");
            } else {
                if (rank > noPriority) {
                    dLPri.put("mChecked", "0");
                } else {
                    dLPri.put("mChecked", "1");
                }
                dLPri.put("Rank", "" + rank);
            }
            dLPri.put("BorderWidth", ClsDeclaration.arrQre[intArPos][10]);

            dLPri.put("IsRegional", ClsDeclaration.arrQre[intArPos][13]);
            dLPri.put("LblPercent", ClsDeclaration.arrQre[intArPos][14]);
            dLPri.put("mEnabled", "0");
            dLPri.put("TerminateFlag", "");
            mstillPriorityDs.add(dLPri);
        }

        return mstillPriorityDs;
    }

    private void  setPriority()
    {

        // Response record for this project and respondent; its child tags decide which items stay
        // ranked.
        Element el = ClsDeclaration.gdoc.getElementById(ClsDeclaration.projectName + "_" + ClsDeclaration.respId);

        ClsDeclaration.mPriorityDs = new ArrayList<HashMap<String, String>>();
        
        for (int i = 0; i < mRespPriorityDsTemp.size(); i++) {
            ClsDeclaration.mPriorityDs.add(i, mRespPriorityDsTemp.get(i));
        }

        // for even respondent ids the first two priorities are swapped
        if ((Integer.parseInt(ClsDeclaration.respId) % 2 == 0)) {
            HashMap<String, String> d1st = null, d2nd = null;
            int i1st = 0, i2nd = 0;

            for (int i = 0; i < ClsDeclaration.mPriorityDs.size(); i++) {
                if (Integer.parseInt(ClsDeclaration.mPriorityDs.get(i).get("priority")) == 1) {
                    // Clones keep the swapped values out of the maps in mRespPriorityDsTemp; only
                    // the first entry of each rank is swapped, and only when both ranks exist.
                    d1st = (HashMap<String, String>) ClsDeclaration.mPriorityDs.get(i).clone();
                    d1st.put("priority", "2");
                    i1st = i;
                    break;
                }
            }

            for (int i = 0; i < ClsDeclaration.mPriorityDs.size(); i++) {
                if (Integer.parseInt(ClsDeclaration.mPriorityDs.get(i).get("priority")) == 2) {
                    d2nd = (HashMap<String, String>) ClsDeclaration.mPriorityDs.get(i).clone();
                    d2nd.put("priority", "1");
                    i2nd = i;
                    break;
                }
            }

            if (d1st != null && d2nd != null) {
                ClsDeclaration.mPriorityDs.set(i1st, d1st);
                ClsDeclaration.mPriorityDs.set(i2nd, d2nd);
            }
        }

        //for removing "0" rank values
        ArrayList<HashMap<String, String>> mPriorityList = new ArrayList<HashMap<String, String>>();
        int indx = 0;

        for (int i = 0; i < ClsDeclaration.mPriorityDs.size(); i++) {
            if (!ClsDeclaration.mPriorityDs.get(i).get("priority").equals("0")) {
                mPriorityList.add(indx, ClsDeclaration.mPriorityDs.get(i));
                indx += 1;
            }
        }

        ClsDeclaration.mPriorityDs = new ArrayList<HashMap<String, String>>();
        // entries not marked "1" in the response are dropped and the ranks below them move up
        for (int k = 0; k < mPriorityList.size(); k++) {
            // Example: ranks 1,2,3,4 with the rank-2 tag not "1" become 1,0,2,3, so ranks stay
            // contiguous; later iterations read the shifted values. Each tag must exist, as
            // item(0) is dereferenced.
            String TagName = PriorityQname+mPriorityList.get(k).get("StillCode");
            int PreData = Integer.parseInt(mPriorityList.get(k).get("priority"));
            if (!el.getElementsByTagName(TagName).item(0).getTextContent().toString().equals("1")) {
                for (int i = 0; i < mPriorityList.size(); i++) {
                    int inr = Integer.parseInt(mPriorityList.get(i).get("priority"));
                    if (inr > PreData) {
                        mPriorityList.get(i).put("priority", "" + (inr - 1));
                    }
                }
                mPriorityList.get(k).put("priority", "0");
            }
        }

        int indx1 = 0;
        for (int j = 0; j < mPriorityList.size(); j++) {
            if (!(mPriorityList.get(j).get("priority")).equals("0")) {
                ClsDeclaration.mPriorityDs.add(indx1, mPriorityList.get(j));
                indx1 += 1;
            }
        }

        arrangeDsByPriorityOrder();
    }

    /**
     * Puts the first entry with rank i+1 at position i, e.g. ranks 3,1,2 become 1,2,3; it expects
     * ranks 1..n without gaps, which the decrement step keeps when the input has them.
     */
    private void arrangeDsByPriorityOrder()
    {
        ArrayList<HashMap<String, String>> mPriorityList = (ArrayList<HashMap<String, String>>) ClsDeclaration.mPriorityDs.clone();
        ClsDeclaration.mPriorityDs = new ArrayList<HashMap<String, String>>();

        int indx=0;
        int rnk=1;
        while(indx<mPriorityList.size()) {
            for (int i = 0; i < mPriorityList.size(); i++) {
                if((Integer.parseInt(mPriorityList.get(i).get("priority")))==rnk) {
                    ClsDeclaration.mPriorityDs.add(indx,mPriorityList.get(i));
                    break;
                }

            }
            // indx and rnk advance together, so rank rnk always lands at position rnk-1.
            indx+=1;
            rnk+=1;
        }
    }
}
