// Stand-in for the IM client library (2.x): records a voice message with Android's
// MediaRecorder into an AMR file and reports the sound level (0-9) to the handler as
// Message.what every 100 ms while recording.
package com.easemob.util;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class VoiceRecorder {
	private final Handler handler;
	private MediaRecorder recorder;
	private volatile boolean recording;
	private long startTime;
	private File file;

	public VoiceRecorder(Handler handler) {
		this.handler = handler;
	}

	/**
	 * Records into the chat's voice folder (the caller passes no other dir).
	 * @param uid the chat the voice is for; it starts the file name
	 * @return the path of the file being recorded
	 */
	public String startRecording(String dir, String uid, Context context) throws IOException {
		startTime = System.currentTimeMillis();
		file = new File(PathUtil.getInstance().getVoicePath(), getVoiceFileName(uid));
		recorder = new MediaRecorder();
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		recorder.setOutputFile(file.getAbsolutePath());
		recorder.prepare();
		recorder.start();
		recording = true;
		final MediaRecorder current = recorder;
		new Thread() {
			public void run() {
				while (recording) {
					try {
						if (handler != null) {
							Message msg = handler.obtainMessage();
							msg.what = current.getMaxAmplitude() * 10 / 0x8000;
							handler.sendMessage(msg);
						}
						Thread.sleep(100);
					} catch (Exception e) {
						return;
					}
				}
			}
		}.start();
		return file.getAbsolutePath();
	}

	/**
	 * Stops recording and deletes the file.
	 */
	public void discardRecording() {
		if (recorder != null) {
			recording = false;
			try {
				recorder.stop();
			} catch (RuntimeException e) {
				// nothing was recorded yet
			}
			recorder.release();
			recorder = null;
			if (file != null) {
				file.delete();
			}
		}
	}

	/**
	 * @return the length in whole seconds, or 0 when the recording is shorter than a second or
	 *         wrote nothing (its file is then deleted)
	 */
	public int stopRecoding() {
		if (recorder == null) {
			return 0;
		}
		recording = false;
		try {
			recorder.stop();
		} finally {
			recorder.release();
			recorder = null;
		}
		int seconds = (int) ((System.currentTimeMillis() - startTime) / 1000);
		if (seconds <= 0 || file.length() == 0) {
			file.delete();
			return 0;
		}
		return seconds;
	}

	public String getVoiceFilePath() {
		return file == null ? null : file.getAbsolutePath();
	}

	public String getVoiceFileName(String uid) {
		return uid + "_" + new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date(startTime)) + ".amr";
	}
}
