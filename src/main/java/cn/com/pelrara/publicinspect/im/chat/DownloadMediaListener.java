/*
 * Click handler that fetches a chat voice file and then plays it. The constructor fixes both ends
 * of the transfer once. The remote URL is the packet's upload path, prefixed with the server URL
 * when relative. The local path is read from the packet when isLeft is true and otherwise derived
 * from the URL. Each click starts a fresh MediaDownloadTask from URL to local path; success hands
 * the local path to the IPlayVoice, and failure shows a toast.
 */
package cn.com.pelrara.publicinspect.im.chat;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import cn.com.pelrara.publicinspect.im.IMChatUtil;
import cn.com.pelrara.publicinspect.multimedia.MediaDownloadTask;
import cn.com.pelrara.publicinspect.util.CommonUtil;
import cn.com.pelrara.publicinspect.util.Logger;
import cn.com.pelrara.publicinspect.util.config.SysConfig;
import cn.com.im.basetlibrary.util.TypeConvert;
import cn.com.im.socketlibrary.packet.ImPacket;

/**
 * 下载多媒体监听器。
 * @see MediaDownloadTask
 */
public class DownloadMediaListener implements View.OnClickListener {
	private Context context;
	private ImPacket packet;
	private IPlayVoice voicePlayer;
	private String mediaUrl = "";// 多媒体默认http全路径
	private String localPath = "";// 多媒体本地保存全路径
	MediaDownloadTask downloadTask;
	public static final String VOICE_STATUS = "VOICE_STATUS";
	public static final String TAG="DownloadMediaListener";

	public DownloadMediaListener(Context context, boolean isLeft, ImPacket packet, IPlayVoice voicePlayer) {
		this.context = context;
		this.voicePlayer = voicePlayer;

		String mediaPath = TypeConvert.parseString(packet.getArg("MediaUploadPath"), null);
		this.mediaUrl = mediaPath;
		// indexOf matches "http" anywhere in the string, so "/upload/a.amr" becomes the server URL
		// plus "/upload/a.amr", while any path containing "http" is kept as is.
		if (this.mediaUrl != null && mediaUrl.indexOf("http") == -1) {// 非http开头路径，加上服务器地址
			this.mediaUrl = SysConfig.getServerURL() + mediaUrl;
		}
		if (isLeft) {
			this.localPath = packet.getArg("MediaLocalPath") + "";
		} else {
			localPath = IMChatUtil.getIMMediaLocalPath(mediaUrl);
		}

		this.packet = packet;
	}



	@Override
	public void onClick(View v) {
		if(CommonUtil.isStrValid(mediaUrl)&&CommonUtil.isStrValid(localPath)){
			// A task still running from an earlier click is cancelled first, so this listener
			// drives at most one download at a time.
			if (downloadTask != null && !downloadTask.isCancelled()) {
				downloadTask.cancel(true);
				downloadTask = null;
			}
			downloadTask = new MediaDownloadTask(context);
			downloadTask.setShowDialog(false);
			downloadTask.setOnDownloadSuccessListener(new MediaDownloadTask.OnDownloadSuccessListener() {
				@Override
				public void doWhenDownloadSuccess() {
					if (voicePlayer != null) {
						voicePlayer.play(localPath);
					}
				}
			});
			downloadTask.setOnDownloadFailListener(new MediaDownloadTask.OnDownloadFailListener() {
				@Override
				public void doWhenDownloadFail() {
					Toast.makeText(context, "语音文件下载失败，请重试！", Toast.LENGTH_SHORT).show();
				}
			});
			// A failure to start the task is only logged; no toast is shown in that case.
			try {
				downloadTask.execute(mediaUrl, localPath);
			} catch (Exception e) {
				Logger.error(TAG, "语音文件下载异常", e);
			}
		}else{
			Toast.makeText(context, "播放失败", Toast.LENGTH_SHORT).show();
		}
	}
}
