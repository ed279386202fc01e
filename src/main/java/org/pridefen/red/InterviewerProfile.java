/*
 * Collects a team leader name and code, an interviewer name and code, and an optional camera
 * photo, then stores them for later sessions. On create, values from the profile ini file, when it
 * exists, are loaded into the static fields and used as defaults for any key missing from the
 * "loginPrefs" preferences. A saved photo is also shown as a round image that opens full size when
 * tapped. The capture button starts the camera, and onActivityResult keeps the returned bitmap,
 * checks it for a face and shows a round preview. Done validates the four fields, then
 * saveinterviewerdetails writes the ini file, the photo and the preferences before the screen
 * closes.
 */
package org.pridefen.red;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Shader.TileMode;
import android.graphics.drawable.ColorDrawable;
import android.media.FaceDetector;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

public class InterviewerProfile extends Activity {
	
	EditText Teamleadrname,Interviewername,Teamleadrcode,Interviewercode;
	ImageView Interviewerpic;
	/**
	 * Public static, so these keep the last values loaded in onCreate after this screen closes.
	 */
	public static String TLname,INname;
	public static String TLcode,INcode;
	private SharedPreferences loginPreferences;
	private SharedPreferences.Editor loginPrefsEditor;
	/**
	 * Set to true in onCreate and never changed in this class, so both onCreate and
	 * saveinterviewerdetails take their true branch.
	 */
	private Boolean saveLogin;
	CheckBox Remembercheckbox;
	/**
	 * Bitmap from the last successful camera result in this activity instance; it stays null until
	 * a capture returns RESULT_OK.
	 */
	Bitmap mphoto;
	/**
	 * Set when the capture button is tapped, even if the camera is later cancelled.
	 */
	Boolean capture = false;
	int MAX_FACES = 1;
	ClsFunction clsFn;
	ClsDeclaration clsdesc;
	/**
	 * Request code that onActivityResult matches to recognise the camera result.
	 */
	final int CAMERA_REQUEST =1888;
	/**
	 * Minimum code lengths checked on Done after spaces are removed; longer codes pass.
	 */
	int lenTLCode=5, lenIntCode=5;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_interviewer_profile);
		
		Teamleadrname =(EditText) findViewById(R.id.txtnameteamleadr);
		Interviewername =(EditText) findViewById(R.id.txtnameinterviewer);
		Teamleadrcode =(EditText) findViewById(R.id.txtcodeteamleadr);
		Interviewercode =(EditText) findViewById(R.id.txtcodeinterviewr);
		Interviewerpic=(ImageView) findViewById(R.id.profileview);
		Remembercheckbox = (CheckBox) findViewById(R.id.remembermecheck);
		
		Teamleadrcode.setHint("ENTER (5 digit) TEAM LEADER CODE");
		Interviewercode.setHint("ENTER (5 digit) INTERVIEWER CODE");
		clsFn = new ClsFunction();
		clsdesc = new ClsDeclaration();
		Button done = (Button) findViewById(R.id.btnDone);
		loginPreferences = getSharedPreferences("loginPrefs", MODE_PRIVATE);
		loginPrefsEditor = loginPreferences.edit();
		saveLogin = true;
		// True once a save has recorded that a photo was captured, so a profile JPEG is expected
		// on disk.
		boolean isCapture = loginPreferences.getBoolean("capure", false);
		
		File profileFile = new File(clsdesc.profileIni);
		if(profileFile.exists()){
			// Ini values become the fallbacks for the preference reads below; without the file
			// these statics keep whatever they held before, possibly null.
			TLname = clsFn.ReadFromIni("TLname", clsdesc.profileIni);
			INname = clsFn.ReadFromIni("INname", clsdesc.profileIni);
			TLcode = clsFn.ReadFromIni("TLcode", clsdesc.profileIni);
			INcode = clsFn.ReadFromIni("INcode", clsdesc.profileIni);
		}
		
		if (saveLogin) {
		
			Teamleadrname.setText(loginPreferences.getString("Teamleadrname", TLname));
			Interviewername.setText(loginPreferences.getString("Interviewername", INname));
			Teamleadrcode.setText(loginPreferences.getString("Teamleadrcode", TLcode));
			Interviewercode.setText(loginPreferences.getString("Interviewercode", INcode));
			// Replaces the ini value with the saved preference, so INname is "" until preferences
			// have been saved, even when the ini file had a name.
			INname = loginPreferences.getString("Interviewername", "");
			
			if(isCapture) {
                // Same file name that savingimgtoSdcard writes, built from the device id.
                String fname = ClsDeclaration.gdeviceId+"_Profile.jpg";
				final File file = new File(ClsDeclaration.projectDirectory,fname);
				final Bitmap photo = BitmapFactory.decodeFile(file.getAbsolutePath());
				// The saved profile photo may be missing if the capture was cancelled
				if (photo != null) {
					// Scales to 250x250 and draws a circle of radius 125 centred at (125,125)
					// using the photo as a shader; the new ARGB_8888 bitmap starts transparent, so
					// the corners stay clear.
					Bitmap backgroundImage = Bitmap.createScaledBitmap(photo, 250, 250, false);
					final Bitmap circleBitmap = Bitmap.createBitmap(backgroundImage.getWidth(), backgroundImage.getHeight(), Bitmap.Config.ARGB_8888);
					final BitmapShader shader = new BitmapShader(backgroundImage,  TileMode.CLAMP, TileMode.CLAMP);
					final Paint paint = new Paint();
					paint.setShader(shader);
					paint.setAntiAlias(true);
					final Canvas c = new Canvas(circleBitmap);
					c.drawCircle(backgroundImage.getWidth()/2, backgroundImage.getHeight()/2, backgroundImage.getWidth()/2, paint);
					
					Interviewerpic.setImageBitmap(circleBitmap);
					Interviewerpic.setOnClickListener(new OnClickListener(){
					      public void onClick(View v) {
					    	  Dialog dlg = new Dialog(v.getContext());
					    	  dlg.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
					    	  dlg.setContentView(R.layout.zoomdialog);
					    	  ((ImageView) dlg.findViewById(R.id.imgZoomView)).setImageBitmap(photo);
					    	  dlg.show();
					    	  ((ImageView) dlg.findViewById(R.id.imgZoomClose)).setOnClickListener(new OnClickListener(){
							      public void onClick(View vv) {
							    	  dlg.dismiss();
			        			  }
					    	  });

			        	}});
				}
				
			}
			
			Remembercheckbox.setChecked(true);
			
		}
		
		Button button1 = (Button) findViewById(R.id.buttoncapture1);
		// The capture listener is attached only when swipeOn is false; otherwise tapping the
		// button does nothing here.
		if(!ClsDeclaration.swipeOn){
			button1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					capture = true;
					Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					startActivityForResult(cameraIntent,CAMERA_REQUEST);
				}
			});
		}
		
		done.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Spaces are stripped before each length check, so "   " counts as empty and "12
				// 34" has length 4 and is rejected. The checks run in order and only the first
				// failure is shown; digits are not checked.
				if (Teamleadrname.getText().toString().replace(" ", "").length() == 0) {
					Toast.makeText(InterviewerProfile.this,"Please Enter Team Leader Name", Toast.LENGTH_LONG).show();
				} else if (Interviewername.getText().toString().replace(" ","").length() == 0) {
					Toast.makeText(InterviewerProfile.this,	"Please Enter Interviwer Name", Toast.LENGTH_LONG).show();
				} else if (Teamleadrcode.getText().toString().replace(" ", "").length() < lenTLCode) {
					Toast.makeText(InterviewerProfile.this,"Please Enter 5 digit Team Leader Code", Toast.LENGTH_LONG).show();
				} else if (Interviewercode.getText().toString().replace(" ","").length() < lenIntCode) {
					Toast.makeText(InterviewerProfile.this,	"Please Enter 5 digit Interviwer Code", Toast.LENGTH_LONG).show();
				} else {
					// saveinterviewerdetails catches its own exceptions, so the screen closes even
					// if writing fails.
					saveinterviewerdetails();
					finish();
				}

			}
		});
	}
	
	private void saveinterviewerdetails() {
		// These locals hide the static fields of the same names, so saving does not update the
		// statics. trim removes only the ends, so inner spaces are kept.
		String TLname = Teamleadrname.getText().toString().trim();
		String INname = Interviewername.getText().toString().trim();
		String TLcode = Teamleadrcode.getText().toString().trim();
		String INcode = Interviewercode.getText().toString().trim();

		ClsDeclaration RIDCard = new ClsDeclaration();
		ClsFunction obj = new ClsFunction();
		try {
			Properties TL = new Properties();
			TL.put("TLname", TLname);
			TL.put("INname", INname);
			TL.put("TLcode", TLcode);
			TL.put("INcode", INcode);
			// The ini file is written before the photo and the preferences, so a failure here
			// skips both through the catch.
			obj.writeToIniFile(TL, RIDCard.profileIni);
			// mphoto is null when nothing was captured in this instance; then no file is written
			// and any earlier photo stays.
			savingimgtoSdcard(mphoto);
			
			if (saveLogin) {
				loginPrefsEditor.putBoolean("saveLogin", true);
				loginPrefsEditor.putString("Teamleadrname", TLname);
				loginPrefsEditor.putString("Interviewername", INname);
				loginPrefsEditor.putString("Teamleadrcode", TLcode);
				loginPrefsEditor.putString("Interviewercode", INcode);
				// ORed with the stored flag, so once a photo has been recorded the flag stays true
				// even if this session captured nothing.
				loginPrefsEditor.putBoolean("capure", capture || loginPreferences.getBoolean("capure", false));
				loginPrefsEditor.commit();
			}else{
				loginPrefsEditor.clear();
				loginPrefsEditor.commit();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	
	
	}
	
	/**
	 * Writes the bitmap as a JPEG at quality 100 to projectDirectory, replacing any earlier file
	 * of that name; a null bitmap writes nothing. Errors are printed, not thrown.
	 */
	private void savingimgtoSdcard( Bitmap combinedBitmap) {
		String fname = ClsDeclaration.gdeviceId+"_Profile.jpg";
		final File file = new File(ClsDeclaration.projectDirectory,fname);
		FileOutputStream os = null;
		if (combinedBitmap != null) {
			try {
				os = new FileOutputStream(file);
				
				combinedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
				os.flush();
				os.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try { if (os != null) os.close(); } catch (IOException e) { }
			}
		}

	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		 // Cancelled or failed captures are ignored, leaving mphoto and the preview unchanged.
		 if (requestCode == CAMERA_REQUEST && resultCode == Activity.RESULT_OK) {
			 // Without an output location, ACTION_IMAGE_CAPTURE returns a small thumbnail bitmap
			 // in the "data" extra; that thumbnail is what gets saved.
			 mphoto = (Bitmap) data.getExtras().get("data");
			
			boolean isFaceFound = detectFaces(mphoto);
			// Round preview of the captured photo
			Bitmap backgroundImage = Bitmap.createScaledBitmap(mphoto, 250, 250, false);
			final Bitmap circleBitmap = Bitmap.createBitmap(backgroundImage.getWidth(), backgroundImage.getHeight(), Bitmap.Config.ARGB_8888);

			final BitmapShader shader = new BitmapShader(backgroundImage,  TileMode.CLAMP, TileMode.CLAMP);
			final Paint paint = new Paint();
			paint.setShader(shader);
			paint.setAntiAlias(true);
			final Canvas  c = new Canvas(circleBitmap);
			c.drawCircle(backgroundImage.getWidth()/2, backgroundImage.getHeight()/2, backgroundImage.getWidth()/2, paint);
			Interviewerpic.setImageBitmap(circleBitmap);
			
			// A missing face only shows a warning; the photo is still kept and saved on Done.
			if(isFaceFound==false)
			{
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
				alertDialogBuilder.setMessage("No Face Found");
				alertDialogBuilder.setTitle("Alert!!");
				alertDialogBuilder.setIcon(R.drawable.critical);
				alertDialogBuilder.setPositiveButton("Ok",	new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,	int which) {
					 
				}
				});
				alertDialogBuilder.show();
			}
			
		 }
		
		
	}

	
	/**
	 * Copies the bitmap into an RGB_565 work bitmap, runs the detector and returns true when it
	 * finds at least one face. MAX_FACES is 1, so it finds at most one. A null bitmap returns
	 * false.
	 */
	private boolean detectFaces(Bitmap croppedBmp) {
		if (croppedBmp != null) {
			int iw = croppedBmp.getWidth();
			int ih = croppedBmp.getHeight();
			// Face detection
			FaceDetector mFaceDetector = new FaceDetector(iw, ih, MAX_FACES);
			FaceDetector.Face[] mFaces = new FaceDetector.Face[MAX_FACES];

			// FaceDetector needs an RGB_565 bitmap
			Bitmap mWorkBitmap = Bitmap.createBitmap(iw, ih,Bitmap.Config.RGB_565);
			Paint mPaint = new Paint();
			Paint mPaint1 = new Paint();
			mPaint.setDither(true);

			mPaint1.setColor(Color.RED);
			mPaint1.setStyle(Style.STROKE);
			mPaint1.setStrokeWidth(2);
			Canvas cv = new Canvas();
			cv.setBitmap(mWorkBitmap);
			cv.drawBitmap(croppedBmp, 0, 0, mPaint);
			int mFaceCount = mFaceDetector.findFaces(mWorkBitmap, mFaces);
			boolean isFaceFound;
			Log.i("FaceDetector", "Number of faces found: " + mFaceCount);
			if (mFaceCount == 0) {
				isFaceFound = false;
			} else {
				isFaceFound = true;
			}
			return isFaceFound;
		} else {
			return false;
		}
	}
	@Override
	public void onBackPressed() {
		// Back navigation is disabled on this screen
	}
}
