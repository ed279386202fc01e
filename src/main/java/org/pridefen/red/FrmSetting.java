/*
 * Lets the user pick a centre and registers the device for it. The spinner holds a placeholder at
 * position 0 followed by the centre names, so every lookup into centreName and centreCode uses the
 * position minus one. On OK, an ID already stored for that centre or for the device is reused;
 * when there is neither, a numeric ID is fetched and saved through OnlineRegistration. The centre,
 * code and ID then go to the setting ini and the ClsDeclaration globals, and the splash screen
 * label is updated. A dialog shows the ID, and a mail is sent when a connection exists.
 */
package org.pridefen.red;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.provider.Settings;
import android.text.InputFilter;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class FrmSetting extends Activity implements View.OnClickListener {

	ClsFunction clsFn;
	Spinner spinCentre;
	Button btnOk, btnCancel;
	String[] centreName, centreCode;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_frm_setting);

		clsFn = new ClsFunction();
		spinCentre = (Spinner) findViewById(R.id.spinCentreR);

		fillSpinner();

		btnOk = (Button) findViewById(R.id.btnRCentreOk);
		btnOk.setOnClickListener(this);

		btnCancel = (Button) findViewById(R.id.btnRCentreCan);
		btnCancel.setOnClickListener(this);
		this.setTitle("Change Centre");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btnRCentreCan:
			finish();
			break;

		case R.id.btnRCentreOk:
			onBtnOkClick();
			break;

		}
	}

	private void fillSpinner() {
		List<String> centreitem = new ArrayList<String>();

		// centreName and centreCode are parallel arrays from resources; the same index picks a
		// centre's name and its code.
		centreName = getResources().getStringArray(R.array.centre);
		centreCode = getResources().getStringArray(R.array.centreCode);

		centreitem.add(getResources().getString(R.string.strNotSel));

		// Shifts each name one slot behind the placeholder, so centreName[0] lands at position 1.
		for (int i = 1; i < centreName.length + 1; i++) {
			centreitem.add(i, centreName[i - 1]);
		}

		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, R.layout.spinnertext, centreitem);
		dataAdapter.setDropDownViewResource(android.R.layout.select_dialog_singlechoice);
		spinCentre.setAdapter(dataAdapter);
	}

	private void onBtnOkClick() {
		// Position 0 is the placeholder, so nothing is saved until a real centre is picked.
		if (spinCentre.getSelectedItemPosition() == 0) {
			Toast.makeText(getApplicationContext(), "Please select proper center", Toast.LENGTH_LONG).show();
		} else {
			RegistrationProcess();
		}
	}

	private void RegistrationProcess() {
		String devid = "", devCentName = "", devCentID = "";

		// The setting ini keeps one key per centre name holding that centre's ID, plus a Deviceid
		// key; missing keys are treated as empty below.
		devCentName = centreName[spinCentre.getSelectedItemPosition() - 1];
		devCentID = clsFn.ReadFromIni(devCentName, ClsDeclaration.settingIni);
		devid = clsFn.ReadFromIni("Deviceid", ClsDeclaration.settingIni);

		if (devCentID == null) {
			devCentID = "";
		}

		if (devid == null) {
			devid = "";
		}

		String regDevId;
		// Order of preference: if both are empty a new ID is registered, else the centre's own ID
		// is used, else the device ID. For example, an empty centre key with Deviceid 0007 gives
		// 0007.
		if (devCentID.equals("") & devid.equals("")) {
			regDevId = RegisterDevice();
		} else if (!devCentID.equals("")) {
			regDevId = devCentID;
		} else if (!devid.equals("")) {
			regDevId = devid;
		} else {
			regDevId = "";
		}

		// Conditions for execution of event
		if (!devCentID.equals("") | !devid.equals("")) {

			// Runs only when an ID already existed; a fresh registration has already saved the ini
			// and globals inside OnlineRegistration. The ID is stored both as Deviceid and under
			// the centre's name, so a later switch back to this centre finds it.
			Properties prop = clsFn.ReadIniProps(ClsDeclaration.settingIni);
			prop.put("Centre", centreName[spinCentre.getSelectedItemPosition() - 1]);
			prop.put("CentreCode", centreCode[spinCentre.getSelectedItemPosition() - 1]);
			prop.put("Deviceid", regDevId);
			prop.put(centreName[spinCentre.getSelectedItemPosition() - 1], regDevId);
			clsFn.writeToIniFile(prop, ClsDeclaration.settingIni);

			// Update global variables
			ClsDeclaration.gdeviceId = regDevId;
			ClsDeclaration.gcentreCode = centreCode[spinCentre.getSelectedItemPosition() - 1];
			ClsDeclaration.gcentreName = centreName[spinCentre.getSelectedItemPosition() - 1];

			// Reads the platform ANDROID_ID into a global, separate from the registered ID.
			ClsDeclaration.devId = Settings.Secure.getString(getBaseContext().getContentResolver(), Settings.Secure.ANDROID_ID);

			// Fills the registration latitude, longitude and address globals.
			getLatLong();
			
			// Writes into a static view of the splash screen, so that screen must have set
			// txtCentDev before this runs.
			SplashNew2020.txtCentDev.setText(ClsDeclaration.gcentreName 
					+ "(" + ClsDeclaration.gdeviceId + ")");
		}

		// Show the device ID to the user
		final String vDevID = regDevId;
		// The dialog appears for every OK with a real centre, and its button closes this screen.
		AlertDialog.Builder aBuilder = new AlertDialog.Builder(this);
		aBuilder.setCancelable(false);
		aBuilder.setTitle(ClsDeclaration.projectName);
		aBuilder.setMessage("Device registered successfully\nYour Id is: " + vDevID);
		aBuilder.setPositiveButton(R.string.strOk, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogInterface, int i) {
				finish();
			}
		});
		aBuilder.show();

		// To send Mail
		if (clsFn.hasInternetConnection(FrmSetting.this)) {
			// The mail is sent only when hasInternetConnection reports a connection, and it is
			// sent after the dialog is shown.
			ClsMail mailClass = new ClsMail(ClsDeclaration.emailFromId, ClsDeclaration.emailFromPwd);
			mailClass.sendMail(1);
		}	
	}

	private void getLatLong() {
		GPSTracker gps = new GPSTracker(FrmSetting.this);
		// check if GPS enabled
		if (gps.canGetLocation()) {

			double latitude = gps.getLatitude();
			double longitude = gps.getLongitude();

			// A coordinate of exactly 0 is taken to mean no fix and stored as Not Available; the
			// address is looked up only when both are nonzero. If canGetLocation is false, all
			// three globals keep their old values.
			if (latitude == 0) {
				ClsDeclaration.DevRegLat = "Not Available";
			} else {
				ClsDeclaration.DevRegLat = latitude + "";
			}

			if (longitude == 0) {
				ClsDeclaration.DevRegLng = "Not Available";
			} else {
				ClsDeclaration.DevRegLng = longitude + "";
			}

			if (latitude == 0 || longitude == 0) {
				ClsDeclaration.DevRegAddress = "Not Available";
			} else {
				ClsDeclaration.DevRegAddress = gps.getCompleteAddressString(latitude, longitude);
			}
		}
	}

	private String RegisterDevice() {
		String regdevid = "";

		OnlineRegistration();
		// OnlineRegistration leaves the new ID in ClsDeclaration.gdeviceId, which is read back
		// here.
		regdevid = ClsDeclaration.gdeviceId;

		return regdevid;
	}

	private void OnlineRegistration() {
		String devCentName = centreName[spinCentre.getSelectedItemPosition() - 1];

		// The new ID comes from the splash screen's getdeviceID for this centre name.
		int devId = new SplashNew2020().getdeviceID(devCentName, "");
		String devId2 = Integer.toString(devId);
		// Zero-pads to devIdLen digits, so with devIdLen 4 the value 27 becomes 0027; the toString
		// result above is overwritten.
		devId2 = String.format("%0" + ClsDeclaration.devIdLen + "d", devId);
		// A new Properties holding only these four keys is handed to writeToIniFile, rather than
		// the contents read from the file.
		Properties prop = new Properties();

		prop.put("Centre", centreName[spinCentre.getSelectedItemPosition() - 1]);
		prop.put("CentreCode", centreCode[spinCentre.getSelectedItemPosition() - 1]);
		prop.put("Deviceid", devId2);
		prop.put(centreName[spinCentre.getSelectedItemPosition() - 1], devId2);
		clsFn.writeToIniFile(prop, ClsDeclaration.settingIni);

		// Update global variables
		ClsDeclaration.gdeviceId = devId2;
		ClsDeclaration.gcentreCode = centreCode[spinCentre.getSelectedItemPosition() - 1];
		ClsDeclaration.gcentreName = centreName[spinCentre.getSelectedItemPosition() - 1];

		SplashNew2020.txtCentDev.setText(ClsDeclaration.gcentreName + "("
				+ ClsDeclaration.gdeviceId + ")");
	}

	private void ShowOfflineRegistrationDialog() {
		final Dialog d = new Dialog(FrmSetting.this);
		d.setContentView(R.layout.offlineregdialog);
		d.setTitle("Offline Registration");

		// This local spinner shadows the activity's field; only the dialog's own spinner is read
		// in the click handler.
		final Spinner spinCentre = (Spinner) d.findViewById(R.id.spinOffCentre);
		final EditText editDevId = (EditText) d.findViewById(R.id.editOfflineDevId);
		// Entry is capped at devIdLen characters.
		editDevId.setFilters(new InputFilter[] { new InputFilter.LengthFilter(ClsDeclaration.devIdLen) });

		Button btnOk = (Button) d.findViewById(R.id.btnOfflineOK);

		List<String> centreitem = new ArrayList<String>();

		centreitem.add(getResources().getString(R.string.strNotSel));

		for (int i = 1; i < centreName.length + 1; i++) {
			centreitem.add(i, centreName[i - 1]);
		}

		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, R.layout.spinnertext, centreitem);
		dataAdapter.setDropDownViewResource(android.R.layout.select_dialog_singlechoice);
		spinCentre.setAdapter(dataAdapter);
		btnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (spinCentre.getSelectedItemPosition() < 1) {
					Toast.makeText(getApplicationContext(), "Select Centre", Toast.LENGTH_SHORT).show();
				} else if (editDevId.getText().toString().replace(" ", "").equals("")) {
					Toast.makeText(getApplicationContext(), "Enter Unique Device Id", Toast.LENGTH_SHORT).show();
				} else {

					int centreIndex = spinCentre.getSelectedItemPosition() - 1;

					// Put the details in settings file
					Properties prop = new Properties();
					Properties propS = null;
					boolean fIfFileExist = new File(ClsDeclaration.settingIni).exists();

					if (fIfFileExist) {
						propS = clsFn.ReadIniProps(ClsDeclaration.settingIni);
					}

					// Spaces are removed before parsing and the number is padded again, so 0 42
					// with devIdLen 4 becomes 0042.
					int mDevID = Integer.parseInt(editDevId.getText().toString().replace(" ", ""));
					String mDevId = Integer.toString(mDevID);

					mDevId = String.format("%0" + ClsDeclaration.devIdLen + "d", mDevID);

					prop.put("Centre", centreName[centreIndex]);
					prop.put("CentreCode", centreCode[centreIndex]);
					prop.put("Deviceid", mDevId);
					prop.put(centreName[centreIndex], mDevId);
					clsFn.writeToIniFile(prop, ClsDeclaration.settingIni);

					// Update global variables
					ClsDeclaration.gdeviceId = mDevId;
					ClsDeclaration.gcentreCode = centreCode[centreIndex];
					ClsDeclaration.gcentreName = centreName[centreIndex];

					SplashNew2020.txtCentDev.setText(ClsDeclaration.gcentreName + "(" + ClsDeclaration.gdeviceId
							+ ")");
					d.dismiss();
				}
			}
		});

		d.show();
	}

}
