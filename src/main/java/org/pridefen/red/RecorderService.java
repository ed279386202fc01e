/*
 * Starts video recording as soon as the service is created and stops it when the service is
 * destroyed, so starting and stopping the service is how the recording is controlled. The file is
 * named from projectName, the current time and respId inside VideoDirectory, and the camera
 * preview goes to FormActivity's surface. Any failure during setup is only logged, which leaves no
 * recording.
 */
package org.pridefen.red;

import android.app.Service;
import android.content.Intent;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.IBinder;

import java.util.Calendar;

//Records video from the camera onto FormActivity.mSurfaceHolder into VideoDirectory until stopped
public class RecorderService extends Service {

	Camera mCamera;
	MediaRecorder mRecorder;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		try {
			// For example, "RED_" plus a time of the form yyyyMMddHHmmss, then "_" and the
			// respondent id, then ".mp4". VideoDirectory has to end with a separator.
			String mFilePath = ClsDeclaration.VideoDirectory + ClsDeclaration.projectName + "_"
					+ new ClsFunction().mFormatDate(Calendar.getInstance().getTime(), "yyyyMMddHHmmss") + "_" + ClsDeclaration.respId + ".mp4";
			mCamera = Camera.open();
			// The camera has to be unlocked before MediaRecorder can take it through setCamera.
			mCamera.unlock();
			mRecorder = new MediaRecorder();
			mRecorder.setCamera(mCamera);
			// MediaRecorder needs this order: sources, then profile, preview and output file, then
			// prepare, then start. Moving a step throws an IllegalStateException.
			mRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
			mRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			mRecorder.setProfile(CamcorderProfile.get(CamcorderProfile.QUALITY_LOW));
			// FormActivity.mSurfaceHolder must already hold a surface.
			mRecorder.setPreviewDisplay(FormActivity.mSurfaceHolder.getSurface());
			mRecorder.setOutputFile(mFilePath);
			mRecorder.prepare();
			mRecorder.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		// stop can throw, including when setup failed. The exception is caught so that the
		// recorder and camera are still released.
		try {
			mRecorder.stop();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (mRecorder != null)
			mRecorder.release();
		if (mCamera != null)
			mCamera.release();
		super.onDestroy();
	}
}
