/*
 * Process-wide single player that keeps at most one voice clip playing and animates the bubble of
 * the clip in progress. The packet's VOICE_STATUS argument serves as its playing marker. It is set
 * when playback actually starts and cleared by stop. It is checked by play, where a marked packet
 * turns the call into a stop, and by the animation step. play always stops the previous clip
 * first. stop detaches the listener, drops the player and path, and clears the view's animation.
 */
package cn.com.pelrara.publicinspect.im.chat;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import cn.com.pelrara.publicinspect.R;
import cn.com.pelrara.publicinspect.im.voice.VoicePlayer;
import cn.com.pelrara.publicinspect.util.CommonUtil;
import cn.com.pelrara.publicinspect.util.Logger;
import cn.com.im.socketlibrary.packet.ImPacket;

public class IMVoicePlayer {
	public static final String TAG="IMVoicePlayer";
	private ImPacket packet;
	private View view;// 播放动画的控件
	private Animation animation;
	private static final IMVoicePlayer instance = new IMVoicePlayer();
	private VoicePlayer voicePlayer = null;
	private String voicePath;
	private static final Object lock=0;//同步锁，用于动画的启动与清除

	private IMVoicePlayer() {

	}

	public static IMVoicePlayer getInstence() {
		return instance;
	}

	public void play(final Context context, final String voiceLocalPath, View playAnimationView, ImPacket packet) {// 停止正在播放的其他语音及语音动画
		// Tapping a clip that is already marked as playing, or passing an invalid path, stops
		// playback instead of restarting it.
		if(CommonUtil.isStrValid(voiceLocalPath)&&packet.getArg(DownloadMediaListener.VOICE_STATUS)==null){
			stop();
			this.view = playAnimationView;
			this.packet = packet;
			voicePath = voiceLocalPath;

			voicePlayer = new VoicePlayer(context, voiceLocalPath);
			voicePlayer.setOnPlayListener(new VoicePlayer.OnPlayListener() {
				@Override
				public void onPlaying() {
				}

				@Override
				public void onPlayStop() {
					IMVoicePlayer.this.stop();
				}

				@Override
				public void onPlayEnd() {
				}

				@Override
				public void onPlayStart() {
					IMVoicePlayer.this.packet.putArg(DownloadMediaListener.VOICE_STATUS, "0");
					playVoiceAnimation(context);// 开始播放语音动画
				}
			});
			voicePlayer.startPlay();
		}else{
			stop();
		}

	}
	/**
	 * 停止多媒体
	 */
	public void stop() {
		if (voicePlayer != null) {
			
			// The listener is detached before stopPlay so that any onPlayStop raised during
			// stopping does not re-enter this method.
			voicePlayer.setOnPlayListener(null);
			voicePlayer.stopPlay();
			voicePlayer = null;
		}
		voicePath = null;
		resetAnimation();
		if(packet!=null){
			packet.getArgs().remove(DownloadMediaListener.VOICE_STATUS);
		}
	}


	private void playVoiceAnimation(Context context) {
		try {
			synchronized(lock){
				view.clearAnimation();
				//仅在处于播放状态时启动动画
				if(packet.getArg(DownloadMediaListener.VOICE_STATUS)!=null){
					if (animation == null) {
						// Loaded once on first use and reused for every later clip.
						animation = AnimationUtils.loadAnimation(context, R.anim.im_play_voice);
					}
					view.startAnimation(animation);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			Logger.error(TAG, "停止播放动画异常。");
		}
	}
	private void resetAnimation() {
		//移除播放动画
		if (view != null) {
			try {
				synchronized(lock){
					if(packet!=null){
						packet.getArgs().remove(DownloadMediaListener.VOICE_STATUS);
					}
					view.clearAnimation();
				}

			} catch (Exception e) {
				e.printStackTrace();
				Logger.error(TAG, "停止播放动画异常。");
			}
		}
	}
}
