package cn.com.pelrara.publicinspect.im.chat;

/**
 * Plays a voice message once its file is on the device.
 */
public interface IPlayVoice {

	void play(String path);
}
