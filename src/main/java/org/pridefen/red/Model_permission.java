/*
 * Data holder for one permission card. There is no constructor, so the ints start at 0 and the
 * strings at null until set. setModel_permission fills the three display fields at once, and the
 * others are set one by one.
 */
package org.pridefen.red;

public class Model_permission
{

   /*
        This class will hold the contains of the card
    */


    int mPermissionIconId, mIsPermissonGranted, mAdpPosition;
    String mPermissionName, mPermissionDesc;
    String mPermissionAndroidName;

    /**
     * Sets only the icon, name and description; the grant flag, system permission name and
     * position are left unchanged.
     */
    public void setModel_permission(int mPermissionIconId, String mPermissionName, String mPermissionDesc) {
        this.mPermissionIconId = mPermissionIconId;
        this.mPermissionName = mPermissionName;
        this.mPermissionDesc = mPermissionDesc;
    }


    public int getmPermissionIconId() {
        return mPermissionIconId;
    }

    public void setmPermissionIconId(int mPermissionIconId) {
        this.mPermissionIconId = mPermissionIconId;
    }

    public String getmPermissionName() {
        return mPermissionName;
    }

    public void setmPermissionName(String mPermissionName) {
        this.mPermissionName = mPermissionName;
    }

    public String getmPermissionDesc() {
        return mPermissionDesc;
    }

    public void setmPermissionDesc(String mPermissionDesc) {
        this.mPermissionDesc = mPermissionDesc;
    }

    /**
     * Returns the raw int flag despite the "is" prefix.
     */
    public int ismIsPermissonGranted() {
        return mIsPermissonGranted;
    }

    public void setmIsPermissonGranted(int mIsPermissonGranted) {
        this.mIsPermissonGranted = mIsPermissonGranted;
    }

    public String getmPermissionAndroidName() {
        return mPermissionAndroidName;
    }

    public void setmPermissionAndroidName(String mPermissionAndroidName) {
        this.mPermissionAndroidName = mPermissionAndroidName;
    }

    public int getmAdpPosition() {
        return mAdpPosition;
    }

    /**
     * Stores the list position given by the caller; nothing here keeps it in step with the list.
     */
    public void setmAdpPosition(int mAdpPosition) {
        this.mAdpPosition = mAdpPosition;
    }
}
