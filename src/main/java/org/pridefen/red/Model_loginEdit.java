/*
 * Data holder for one row of the login edit list, read by LoginEditDetailsAdapter. The constructor
 * sets six of the fields. The data file name and node name stay "" until their setters are called,
 * and mAllowEditing stays false until set.
 */
package org.pridefen.red;

public class Model_loginEdit {

    /*
    This class will hold the contains of the card
    */


    // Sync status & Iterview status icon
    // Cap id , name & time are Text
    String mInterviewStatus = "";
    String mSyncStatus = "";
    String mCapiId = "";
    String mRespName = "";
    String mIntDate = "";
    /**
     * Set by the constructor but not shown on the card by the adapter.
     */
    String mCAPIRunningID = "";
    String mDataFileName = "";
    String mDateNodeName = "";
    /**
     * Chooses the edit or lock image in the adapter; false unless setmAllowEditing is called.
     */
    boolean mAllowEditing;

    // Constructor
    public Model_loginEdit(String mInterviewStatus, String mSyncStatus, String mCapiId, String mRespName, String mIntDate, String mCAPIRunningID) {
        this.mInterviewStatus = mInterviewStatus;
        this.mSyncStatus = mSyncStatus;
        this.mCapiId = mCapiId;
        this.mRespName = mRespName;
        this.mIntDate = mIntDate;
        this.mCAPIRunningID = mCAPIRunningID;
    }

    /**
     * The adapter compares this with "1", so it must not be null.
     */
    public String getmInterviewStatus() {
        return mInterviewStatus;
    }

    public void setmInterviewStatus(String mInterviewStatus) {
        this.mInterviewStatus = mInterviewStatus;
    }

    public String getmSyncStatus() {
        return mSyncStatus;
    }

    public void setmSyncStatus(String mSyncStatus) {
        this.mSyncStatus = mSyncStatus;
    }

    public String getmCapiId() {
        return mCapiId;
    }

    public void setmCapiId(String mCapiId) {
        this.mCapiId = mCapiId;
    }

    public String getmRespName() {
        return mRespName;
    }

    public void setmRespName(String mRespName) {
        this.mRespName = mRespName;
    }

    public String getmIntDate() {
        return mIntDate;
    }

    public void setmIntDate(String mIntDate) {
        this.mIntDate = mIntDate;
    }

    public String getmCAPIRunningID() {
        return mCAPIRunningID;
    }

    public void setmCAPIRunningID(String mCAPIRunningID) {
        this.mCAPIRunningID = mCAPIRunningID;
    }

    public String getmDataFileName() {
        return mDataFileName;
    }

    public void setmDataFileName(String mDataFileName) {
        this.mDataFileName = mDataFileName;
    }

    public String getmDateNodeName() {
        return mDateNodeName;
    }

    public void setmDateNodeName(String mDateNodeName) {
        this.mDateNodeName = mDateNodeName;
    }

    public boolean ismAllowEditing() {
        return mAllowEditing;
    }

    public void setmAllowEditing(boolean mAllowEditing) {
        this.mAllowEditing = mAllowEditing;
    }
}
