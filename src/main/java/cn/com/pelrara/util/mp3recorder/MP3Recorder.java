package cn.com.pelrara.util.mp3recorder;

import android.media.MediaRecorder;

import java.io.IOException;

/**
 * 录音器：从麦克风录音写入指定文件。用系统 MediaRecorder 以 AMR 窄带编码
 * （8000Hz 单声道，媒体库登记为 audio/amr）。stop() 可重复调用。
 */
public class MP3Recorder {
	private final String filePath;
	private final int sampleRate;
	private MediaRecorder recorder;
	private boolean recording = false;

	/**
	 * @param filePath   输出文件路径
	 * @param sampleRate 采样率（Hz）
	 */
	public MP3Recorder(String filePath, int sampleRate) {
		this.filePath = filePath;
		this.sampleRate = sampleRate;
	}

	/**
	 * 开始录音。已在录音时不做任何事。
	 * @throws IOException 输出文件无法打开
	 */
	public void start() throws IOException {
		if (recording) {
			return;
		}
		MediaRecorder r = new MediaRecorder();
		try {
			r.setAudioSource(MediaRecorder.AudioSource.MIC);
			r.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			r.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			r.setAudioSamplingRate(sampleRate);
			r.setAudioChannels(1);
			r.setOutputFile(filePath);
			r.prepare();
			r.start();
		} catch (IOException e) {
			r.release();
			throw e;
		} catch (RuntimeException e) {
			r.release();
			throw e;
		}
		recorder = r;
		recording = true;
	}

	/**
	 * 停止录音并释放录音器。未在录音时不做任何事。
	 */
	public void stop() {
		if (!recording || recorder == null) {
			return;
		}
		recording = false;
		try {
			recorder.stop();
		} catch (RuntimeException e) {
			// 开始后立即停止时没有有效数据，系统会抛出异常；文件保持原样
		} finally {
			recorder.release();
			recorder = null;
		}
	}
}
