/*
 * Holds one row's state for the synch list. Name, path and size are fixed at construction, while
 * respondent id, selection, success and failure counts, progress and status change through setters
 * as SyncDetailsAdapter reads them on each getView.
 */
package org.pridefen.red;

// one XML data file in the synch list (a row of SyncDetailsAdapter)
public class SynchFileDetails {
	/**
	 * fileStatus starts as an empty string, while the other strings stay null until given.
	 */
	String fileName, sFilePath, sRespID, fileStatus = "", FTPFilePath;
	long fileSize;
	boolean isFileSelected;
	/**
	 * All four start at 0, so a new row reads "Successful: 0   Unsuccessful: 0" with an empty bar
	 * until a max and progress are set.
	 */
	int sSuccessCount, sUnsuccessCount, maxProgress, progress;

	public SynchFileDetails(String fileName, String sFilePath, long fileSize, String sRespID, boolean isFileSelected) {
		this.fileName = fileName;
		this.sFilePath = sFilePath;
		this.fileSize = fileSize;
		this.sRespID = sRespID;
		this.isFileSelected = isFileSelected;
	}

	public String getFileName() { return fileName; }
	public String getsFilePath() { return sFilePath; }
	public long getFileSize() { return fileSize; }
	public String getsRespID() { return sRespID; }
	public void setsRespID(String sRespID) { this.sRespID = sRespID; }
	public boolean getIsFileSelected() { return isFileSelected; }
	public void setIsFileSelected(boolean isFileSelected) { this.isFileSelected = isFileSelected; }
	public int getsSuccessCount() { return sSuccessCount; }
	public void setsSuccessCount(int sSuccessCount) { this.sSuccessCount = sSuccessCount; }
	public int getsUnsuccessCount() { return sUnsuccessCount; }
	public void setsUnsuccessCount(int sUnsuccessCount) { this.sUnsuccessCount = sUnsuccessCount; }
	public int getMaxProgress() { return maxProgress; }
	public void setMaxProgress(int maxProgress) { this.maxProgress = maxProgress; }
	public int getProgress() { return progress; }
	public void setProgress(int progress) { this.progress = progress; }
	public String getFileStatus() { return fileStatus; }
	public void setFileStatus(String fileStatus) { this.fileStatus = fileStatus; }
	public void setFTPFilePath(String FTPFilePath) { this.FTPFilePath = FTPFilePath; }
}
