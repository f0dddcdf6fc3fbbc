/*
 * Records voice messages for instant messaging through one shared manager. startCreateVoiceFile
 * builds a per-user file path, starts a VoiceRecorder on it and notifies registered listeners;
 * stopCreateVoiceFile stops the recorder and notifies them again. The recorder, file path and
 * listeners are fields of the single instance, so starts and stops must alternate, and the path
 * getters return the values from the last start.
 */
package cn.com.pelrara.publicinspect.im;

import cn.com.pelrara.publicinspect.im.voice.VoiceRecorder;
import cn.com.pelrara.publicinspect.infopersonal.InfoPersonalDAO;
import cn.com.pelrara.publicinspect.util.constance.Directory;
import cn.com.im.basetlibrary.util.DateUtil;

import java.text.SimpleDateFormat;
import java.util.HashSet;
import java.util.Set;

/**
 * 
 * @description 控制 im 语音留言录音相关 
 *
 */
public class IMVoiceMessageManager {

	/**
	 * Created lazily on the first getInstance call, without locking.
	 */
	private static IMVoiceMessageManager instance = null;
	
	/**
	 * A HashSet, so adding a listener that is already present returns false and it is still
	 * notified once.
	 */
	private Set<IMVoiceStatusListener> statusListeners;
	
	private VoiceRecorder recorder = null;
	
	SimpleDateFormat dateFormat = new SimpleDateFormat(DateUtil.FORMAT_YMDHMS.toString());
	
	private String tempMediaDir = Directory.DIR_TEMP_MEDIA.toString();
	
	private String voiceFile = null;
	
	private String relativeFileName = null;
	
	private IMVoiceMessageManager(){
		if (this.statusListeners==null) {
			this.statusListeners = new HashSet<IMVoiceStatusListener>();
		}
	}
	
	public static IMVoiceMessageManager getInstance(){
		if (instance==null) {
			instance = new IMVoiceMessageManager();
		}
		return instance;
	}
	
	public boolean addStatusListener(IMVoiceStatusListener listener){
		return this.statusListeners.add(listener);
	}
	
	public boolean removeStatusListener(IMVoiceStatusListener listener){
		return this.statusListeners.remove(listener);
	}
	
	/**
	 * 开始录音，并记录语音文件路径
	 */
	public boolean startCreateVoiceFile(){
		// Listeners get inReady and then onReady before the path is built or recording begins, so
		// onReady does not mean that the recorder has started.
		if (this.statusListeners != null) {
			for (IMVoiceStatusListener listener : this.statusListeners) {
				listener.inReady();
			}
		}
		
		boolean result = false;
		try {
			if (this.statusListeners != null) {
				for (IMVoiceStatusListener listener : this.statusListeners) {
					listener.onReady();
				}
			}
			
			String parentDir = InfoPersonalDAO.getIDStr();
			
			// Example: for the id string "42" and a clock of 1000 ms, the relative name is
			// "42/1000-42.amr", appended directly to the temp media directory.
			this.relativeFileName = parentDir + "/" + System.currentTimeMillis() + "-" + parentDir + ".amr";
			
			// 语音文件路径
			this.voiceFile = this.tempMediaDir + this.relativeFileName;
			
			this.recorder = new VoiceRecorder(this.voiceFile);
			this.recorder.startRecording();
			
			result = true;
		} catch (Exception e) {
			// On failure a partly started recorder is stopped and dropped, and listeners get
			// onStop to undo their ready state; the method then returns false.
			e.printStackTrace();
			if (this.recorder != null) {
				try {
					this.recorder.stopRecoding();
				} catch (Exception stopError) {
					stopError.printStackTrace();
				}
				this.recorder = null;
			}
			if (this.statusListeners != null) {
				for (IMVoiceStatusListener listener : this.statusListeners) {
					listener.onStop();
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Listeners get onStop in the finally block whether stopping succeeds or throws; if it throws,
	 * the recorder field stays set and false is returned. With no recorder, the method only
	 * notifies the listeners and returns true.
	 */
	public boolean stopCreateVoiceFile(){
		try {
			if (this.recorder != null) {
				this.recorder.stopRecoding();
				this.recorder = null;
			}
		} catch (Exception e) {
			return false;
		} finally {
			if (this.statusListeners != null) {
				for (IMVoiceStatusListener listener : this.statusListeners) {
					listener.onStop();
				}
			}
		}

		return true;
	}

	public boolean sendVoice(){
		if (this.stopCreateVoiceFile()) {
			
		}

		return false;
	}

	public String getVoiceFile(){
		return this.voiceFile;
	}
	
	public String getVoiceFileName() {
		return this.relativeFileName;
	}
	
	public interface IMVoiceStatusListener {
		//录音准备中
		public void inReady();
		// 录音准备完成
		public void onReady();
		// 录音完成
		public void onStop();
	}
}
