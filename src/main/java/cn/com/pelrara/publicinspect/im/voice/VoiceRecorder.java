package cn.com.pelrara.publicinspect.im.voice;

import android.media.MediaRecorder;

import java.io.File;
import java.io.IOException;

/**
 * Records one voice message from the microphone to an AMR file.
 */
public class VoiceRecorder {

	private final String filePath;
	private MediaRecorder recorder = null;

	public VoiceRecorder(String filePath) {
		this.filePath = filePath;
	}

	/**
	 * Creates the file's folder when it is missing. Throws when the recorder cannot start.
	 */
	public void startRecording() throws IOException {
		File parent = new File(filePath).getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		recorder = new MediaRecorder();
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		recorder.setOutputFile(filePath);
		recorder.prepare();
		recorder.start();
	}

	/**
	 * Stops and releases the recorder; the file then holds the recording.
	 */
	public void stopRecoding() {
		if (recorder != null) {
			try {
				recorder.stop();
			} finally {
				recorder.release();
				recorder = null;
			}
		}
	}
}
