package org.pridefen.red;

// one column of <project>_UploadStructure and the SQL table that receives it
public class SQLSynchStructure {
	String mFieldName, mTableName;

	public String getmFieldName() { return mFieldName; }
	public void setmFieldName(String mFieldName) { this.mFieldName = mFieldName; }
	public String getmTableName() { return mTableName; }
	public void setmTableName(String mTableName) { this.mTableName = mTableName; }
}
