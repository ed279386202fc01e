/*
 * Holds one home menu row: whether it is a section header, its text, and an icon resource that the
 * adapter shows only for non-header rows.
 */
package org.pridefen.red;

public class HomeScreenModel {
	
	boolean isHeader;
	String ContentText;
	int IconID;
	
	public HomeScreenModel(boolean isHeader, String contentText, int iconID) {
		super();
		this.isHeader = isHeader;
		ContentText = contentText;
		IconID = iconID;
	}

	public boolean getisHeader() {
		return isHeader;
	}

	public void setHeader(boolean isHeader) {
		this.isHeader = isHeader;
	}

	public String getContentText() {
		return ContentText;
	}

	public void setContentText(String contentText) {
		ContentText = contentText;
	}

	public int getIconID() {
		return IconID;
	}

	public void setIconID(int iconID) {
		IconID = iconID;
	}

}
