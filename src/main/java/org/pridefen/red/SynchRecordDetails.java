/*
 * Describes one record of an XML data file: its DOM row element, plus respondent id, record number
 * and length, source file name and path, modification time, centre, day distance and first/last
 * flags. Every field starts null, 0 or false and is filled only through setters.
 */
package org.pridefen.red;

import org.w3c.dom.Element;

// one respondent record of an XML data file, in the order it is synchronized
public class SynchRecordDetails {
	String respId, distanceBWDay, XML_ModifyTime, mCenter, fileName, filePath;
	int recLen, recNumber;
	/**
	 * Both flags default to false, so a record counts as neither first nor last unless a setter
	 * marks it.
	 */
	boolean isFirstRecord, isLastRecord;
	/**
	 * Holds a reference to the parsed element, so the record stays bound to its DOM document and
	 * sees later changes to that element.
	 */
	Element nDataRow;

	public String getRespId() { return respId; }
	public void setRespId(String respId) { this.respId = respId; }
	public int getRecLen() { return recLen; }
	public void setRecLen(int recLen) { this.recLen = recLen; }
	public String getDistanceBWDay() { return distanceBWDay; }
	public void setDistanceBWDay(String distanceBWDay) { this.distanceBWDay = distanceBWDay; }
	public int getRecNumber() { return recNumber; }
	public void setRecNumber(int recNumber) { this.recNumber = recNumber; }
	public String getXML_ModifyTime() { return XML_ModifyTime; }
	public void setXML_ModifyTime(String xML_ModifyTime) { XML_ModifyTime = xML_ModifyTime; }
	public String getmCenter() { return mCenter; }
	public void setmCenter(String mCenter) { this.mCenter = mCenter; }
	public void setFirstRecord(boolean isFirstRecord) { this.isFirstRecord = isFirstRecord; }
	public boolean isLastRecord() { return isLastRecord; }
	public void setLastRecord(boolean isLastRecord) { this.isLastRecord = isLastRecord; }
	public String getFileName() { return fileName; }
	public void setFileName(String fileName) { this.fileName = fileName; }
	public String getFilePath() { return filePath; }
	public void setFilePath(String filePath) { this.filePath = filePath; }
	public Element getnDataRow() { return nDataRow; }
	public void setnDataRow(Element nDataRow) { this.nDataRow = nDataRow; }
}
