package org.pridefen.red;

import android.Manifest;
import android.os.Environment;

import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/** Test side of a device: ClsDeclaration fixes its paths when the class loads, on a device once;
 *  Robolectric gives each test a new external storage, so each test points them at its own. */
final class TestProject {

	/**
	 * Must run before anything reads these paths. Returns the project directory, ending in "/".
	 */
	static String reset() {
		String p = ClsDeclaration.projectName = "RED";
		// For external storage at /sdcard, d is "/sdcard/RED/".
		String d = ClsDeclaration.projectDirectory = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + p + "/";
		ClsDeclaration.projectIni = d + "/" + p + "_Project.ini";
		ClsDeclaration.projectsetting = d + "/" + p + "_ProjectSetting.ini";
		ClsDeclaration.settingIni = d + "/" + p + "_Setting.ini";
		ClsDeclaration.latLnginiPath = d + "/" + p + "_LatLng.ini";
		ClsDeclaration.latLngXMLPath = d + "/" + p + "_LatLng.xml";
		ClsDeclaration.uploadRerdDetail = d + "/" + p + "_UploadedRecords.txt";
		ClsDeclaration.QCTagDtlsPath = d + "/" + p + "_QCTagDetails.xml";
		ClsDeclaration.VODirectory = d + "/VoiceOver/";
		return d;
	}

	/** The permissions the user grants at the first start (PermissionActivity). */
	static void grantPermissions() {
		// READ_PROFILE is given as a string, since Manifest.permission has no constant for it.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
				Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA,
				Manifest.permission.WAKE_LOCK, "android.permission.READ_PROFILE", Manifest.permission.READ_CONTACTS,
				Manifest.permission.READ_PHONE_STATE, Manifest.permission.VIBRATE);
	}
}
