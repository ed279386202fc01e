/*
 * Stands in for RecMicToMp3, a third-party recorder that no package registry serves: it records
 * the microphone and encodes MP3 with native LAME (SimpleLame + libmp3lame.so, not in this tree).
 * This stand-in records with android.media.MediaRecorder (AAC in an MPEG-4 file) into the same
 * path, so the file is not MP3 despite its .mp3 name; MediaPlayer plays it all the same.
 */
package org.pridefen.red;

import android.media.MediaRecorder;

public class RecMicToMp3 {
	String mFilePath;
	int mSampleRate;
	MediaRecorder mRecorder;

	public RecMicToMp3(String filePath, int sampleRate) {
		mFilePath = filePath;
		mSampleRate = sampleRate;
	}

	public void start() {
		if (mRecorder != null)
			return;
		mRecorder = new MediaRecorder();
		try {
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			mRecorder.setAudioSamplingRate(mSampleRate);
			mRecorder.setOutputFile(mFilePath);
			mRecorder.prepare();
			mRecorder.start();
		} catch (Exception e) {
			e.printStackTrace();
			mRecorder.release();
			mRecorder = null;
		}
	}

	// safe to call twice, or without a start
	public void stop() {
		if (mRecorder == null)
			return;
		try {
			mRecorder.stop();
		} catch (RuntimeException e) {
			// stopped before any audio was taken: the file is empty
			e.printStackTrace();
		}
		mRecorder.release();
		mRecorder = null;
	}
}
