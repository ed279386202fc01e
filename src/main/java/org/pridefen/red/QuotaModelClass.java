/*
 * Holds one quota entry as plain fields: display and tag text, query strings, a sample size with
 * achieved and pending counts, and allow, active and done markers. The constructor fills every
 * field, and each field has a matching getter and setter. No validation or derived values are
 * applied, so the counts are never checked against the sample size.
 */
package org.pridefen.red;

public class QuotaModelClass {
    /**
     * Fields are package-private, so code in this package can read or change them directly without
     * the accessors.
     */
    int routingNo;
    String userTxt;
    String sqlQry;
    String xmlQry;
    String tagCode;
    String tagName;
    String tagTxt;
    int smplSize;
    /**
     * Capitalised fields; the constructor's allowTxt and active parameters feed Allow and Active.
     */
    String Allow;
    boolean Active;
    int achievedCnt;
    int pendingCnt;
    String done;

    /**
     * Arguments must follow this order. Several are Strings side by side, so swapping two of them
     * still compiles.
     */
    public QuotaModelClass(int routingNo, String userTxt, String sqlQry, String xmlQry, String tagCode, String tagName, String tagTxt, int smplSize, String allowTxt, boolean active,int achievedCnt,int pendingCnt,String done) {
        this.routingNo = routingNo;
        this.userTxt = userTxt;
        this.sqlQry = sqlQry;
        this.xmlQry = xmlQry;
        this.tagCode = tagCode;
        this.tagName = tagName;
        this.tagTxt = tagTxt;
        this.smplSize = smplSize;
        // No this prefix is needed, since the parameter name differs from the field.
        Allow = allowTxt;
        Active = active;
        this.achievedCnt = achievedCnt;
        this.pendingCnt = pendingCnt;
        this.done = done;
    }

    public int getRoutingNo() {
        return routingNo;
    }

    public void setRoutingNo(int routingNo) {
        this.routingNo = routingNo;
    }

    public String getUserTxt() {
        return userTxt;
    }

    public void setUserTxt(String userTxt) {
        this.userTxt = userTxt;
    }

    public String getSqlQry() {
        return sqlQry;
    }

    public void setSqlQry(String sqlQry) {
        this.sqlQry = sqlQry;
    }

    public String getXmlQry() {
        return xmlQry;
    }

    public void setXmlQry(String xmlQry) {
        this.xmlQry = xmlQry;
    }

    public String getTagCode() {
        return tagCode;
    }

    public void setTagCode(String tagCode) {
        this.tagCode = tagCode;
    }

    public String getTagName() {
        return tagName;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }

    public String getTagTxt() {
        return tagTxt;
    }

    public void setTagTxt(String tagTxt) {
        this.tagTxt = tagTxt;
    }

    public int getSmplSize() {
        return smplSize;
    }

    public void setSmplSize(int smplSize) {
        this.smplSize = smplSize;
    }

    public String getAllow() {
        return Allow;
    }

    public void setAllow(String allow) {
        Allow = allow;
    }

    /**
     * A boolean accessor with the "is" prefix, which reads Active.
     */
    public boolean isActive() {
        return Active;
    }

    public void setActive(boolean active) {
        Active = active;
    }

    public int getAchievedCnt() {
        return achievedCnt;
    }

    public void setAchievedCnt(int achievedCnt) {
        this.achievedCnt = achievedCnt;
    }

    public int getPendingCnt() {
        return pendingCnt;
    }

    public void setPendingCnt(int pendingCnt) {
        this.pendingCnt = pendingCnt;
    }

    public String getDone() {
        return done;
    }

    public void setDone(String done) {
        this.done = done;
    }
}
