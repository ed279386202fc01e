/*
 * Plain holder for one uploaded version's APK name, version string, upload date and time, and
 * descriptions keyed by string; each getter and setter reads or writes its field directly.
 */
package org.pridefen.red;

import java.util.HashMap;

public class VersionData {

	String ApkName;
	String Version;
	String UploadDate;
	String UploadTime;
	/**
	 * The map is stored by reference, so later changes to it show through getDescription.
	 */
	HashMap<String, String> Description;

	public String getApkName() {
		return ApkName;
	}

	public void setApkName(String apkName) {
		ApkName = apkName;
	}

	public String getVersion() {
		return Version;
	}

	public void setVersion(String version) {
		Version = version;
	}

	public String getUploadDate() {
		return UploadDate;
	}

	public void setUploadDate(String uploadDate) {
		UploadDate = uploadDate;
	}

	public String getUploadTime() {
		return UploadTime;
	}

	public void setUploadTime(String uploadTime) {
		UploadTime = uploadTime;
	}

	public HashMap<String, String> getDescription() {
		return Description;
	}

	public void setDescription(HashMap<String, String> description) {
		Description = description;
	}
}
