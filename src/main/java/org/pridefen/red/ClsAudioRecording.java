/*
 * Records microphone audio to MP3 and plays it back for numbered slots, driven by string state
 * codes in the shared static arrRecord table, whose column 0 holds the state and column 1 the file
 * path. "1" means recording, "4" playing, and "3" or "5" idle, from which either recording or
 * playback can start. Positions are 1-based, and the static arrays must be filled before either
 * method runs.
 */
package org.pridefen.red;

import android.media.MediaPlayer;
import android.view.View;

import java.io.File;
import java.util.Calendar;
import java.util.Date;

public class ClsAudioRecording {
	public static String[][] arrRecord;
	public static MediaPlayer[] arrMPlayer;
	public static RecMicToMp3[] arrMRecorder;
	ClsFunction clsFn;
	// With the help of this method we can start or stop audio recording
	public void Record(View sender, int position) {	
		 clsFn = new ClsFunction();
		 String mFilePath = null;
		if (arrRecord[position-1][0].equals("3") || arrRecord[position-1][0].equals("5")) {
			Date aDate = Calendar.getInstance().getTime();
			String strDate =clsFn.mFormatDate(aDate, "yyyyMMddhhmmss");
			String qName = ClsDeclaration.ParentViewCollection.get(position-1).get("Qname");
			// The name joins project, timestamp, respondent id and question name, giving one file
			// per question per respondent.
			String mFileName = ClsDeclaration.projectName+"_"+strDate+"_"+ ClsDeclaration.respId +"_"+ qName + ".mp3";
			
			File mFilePathFile = new File(ClsDeclaration.recordingPath + "/"
					+ ClsDeclaration.respId);
			// mkdir creates only the last folder, so recordingPath must already exist.
			if (!mFilePathFile.exists()) {
				mFilePathFile.mkdir();
			}
			mFilePath = mFilePathFile + "/" + mFileName; 
			arrMRecorder[position-1] = new RecMicToMp3(mFilePath, 8000);						
			try {
				arrMRecorder[position-1].start();
			} catch (Exception e){
				e.printStackTrace();
			}
			arrRecord[position-1][0] = "1";
			// PlayAudio later reads this path from column 1.
			arrRecord[position-1][1] = mFilePath;
			sender.setBackgroundResource(R.drawable.pause1);
		} else if (arrRecord[position-1][0].equals("1")) {
			arrMRecorder[position-1].stop();
			arrMRecorder[position-1].stop();
			sender.setBackgroundResource(R.drawable.record);
			arrRecord[position-1][0] = "3";
		}
	}
	// With the help of below method we can play or pause recorded voice note
	public void PlayAudio(final View sender, final int parentId) {
		try {
			if (arrRecord[parentId - 1][0].equals("3")
					|| arrRecord[parentId - 1][0].equals("5")) {
				// A fresh player is built each time, so playing from state "5" restarts the note
				// from the beginning rather than resuming.
				arrMPlayer[parentId - 1] = new MediaPlayer();
				String mPath = arrRecord[parentId - 1][1];
				arrRecord[parentId - 1][0] = "4";
				arrMPlayer[parentId - 1]
						.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer mp) {
								sender.setBackgroundResource(R.drawable.play);
								// Completion returns the slot to "5", so the next tap replays and
								// Record may overwrite it.
								arrRecord[parentId - 1][0] = "5";
							}
						});
				arrMPlayer[parentId - 1].reset();
				arrMPlayer[parentId - 1].setDataSource(mPath);
				// prepare blocks until the file is loaded.
				arrMPlayer[parentId - 1].prepare();
				arrMPlayer[parentId - 1].start();
				sender.setBackgroundResource(R.drawable.stop);
			} else if (arrRecord[parentId - 1][0].equals("4")) {
				arrMPlayer[parentId - 1].pause();
				arrRecord[parentId - 1][0] = "5";
				sender.setBackgroundResource(R.drawable.play);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
