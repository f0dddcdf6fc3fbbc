/*
 * Builds one chat-list row per IM packet. It inflates a fresh row layout on every call and
 * compares the logged-in user's ID with the packet's sender ID to pick the right-hand bubble (own
 * message) or the left-hand bubble. It then fills the row according to the packet's message
 * subtype: voice, plugin message, add view, tip-only or spanned text. Voice rows get a
 * DownloadMediaListener that downloads the file and then plays it. Across rows, the adapter keeps
 * a single "now playing" state (currentHolder, currentPacket, voiceAnimation, voicePlayer,
 * mediaDownloadTask), and the packet arg "VOICE_STATUS" marks the packet that is playing. The
 * context is cast to Activity in several paths, so it must be an Activity.
 */
package cn.com.pelrara.publicinspect.im;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrara.publicinspect.R;
import cn.com.pelrara.publicinspect.emotion.EmotionUtil;
import cn.com.pelrara.publicinspect.im.add.IMAddViewUtil;
import cn.com.pelrara.publicinspect.im.coinfo.IMCoinfoViewUtil;
import cn.com.pelrara.publicinspect.im.plugin.PelraraMsg;
import cn.com.pelrara.publicinspect.im.relate.IMMsgPacketNum;
import cn.com.pelrara.publicinspect.im.relate.SelectPopupWindow;
import cn.com.pelrara.publicinspect.im.voice.VoicePlayer;
import cn.com.pelrara.publicinspect.infopersonal.InfoPersonalDAO;
import cn.com.pelrara.publicinspect.multimedia.MediaDownloadTask;
import cn.com.pelrara.publicinspect.util.CommonUtil;
import cn.com.pelrara.publicinspect.util.Logger;
import cn.com.pelrara.publicinspect.util.config.SysConfig;
import cn.com.pelrara.publicinspect.volunteer.VolunteerDetailActivity;
import cn.com.pelrara.publicinspect.widget.RoundImageView;
import cn.com.im.basetlibrary.util.TypeConvert;
import cn.com.im.socketlibrary.packet.ImPacket;

import java.util.List;

public class IMChatListAdapterUtil {

	private final String logTag = "[IMChatListAdapterUtil]";

	private Context context = null;

	/** 是否显示用户名 */
	private boolean showUserName = false;

	/** 录音播放器 */
	private VoicePlayer voicePlayer = null;

	/** 播放时候的动画 */
	private Animation voiceAnimation = null;

	/**
	 * Guards voiceAnimation and currentHolder, which are read and written by getView and by the
	 * click and playback callbacks.
	 */
	private Object voiceLock = new Object();

	/**
	 * Shown at the bottom of the window when a clickable number span is tapped; its title is set
	 * to that number's text.
	 */
	private SelectPopupWindow popupWindow;

	/**
	 * Holds at most one voice download in flight; a new voice click cancels the previous one.
	 */
	private MediaDownloadTask mediaDownloadTask;

	public IMChatListAdapterUtil(Context context, boolean showUserName) {
		this.context = context;
		this.showUserName = showUserName;
		initPopupWindow();
	}

	private void initPopupWindow() {
		popupWindow = new SelectPopupWindow(context);
	}

	/**
	 * Row whose voice icon and loader belong to the clip that is playing or loading. getView also
	 * sets it when it rebuilds a row whose packet still carries "VOICE_STATUS".
	 */
	private IMChatListViewHolder currentHolder;

	/**
	 * Packet of the last clicked voice row; its "VOICE_STATUS" is removed when another voice row
	 * is clicked.
	 */
	private ImPacket currentPacket;

	/**
	 * The convertView argument is not reused: a new layout and a new holder are inflated and
	 * tagged on every call.
	 */
	public View getView(final ImPacket packet, View convertView,
			ViewGroup parent) {

		// 判断是左边聊天气泡还是右边气泡
		final String humanID = InfoPersonalDAO.getIDStr();
		// These checks only log; execution continues to the comparison below either way.
		if (packet == null) {
			Log.e(logTag, "msg = null");
		} else if (humanID == null) {
			Log.e(logTag, "DBSessionHelper.getHumanID() = null");
		}
		boolean isSelf = humanID.equals(packet.getSendIDReal());
		convertView = LayoutInflater.from(context).inflate(
				R.layout.im_chat_item_msg_item, null);
		final IMChatListViewHolder holder = new IMChatListViewHolder();
		holder.tvTip = (TextView) convertView.findViewById(R.id.tip);
		holder.tipRow = convertView.findViewById(R.id.tip_row);
		holder.leftRow = convertView
				.findViewById(R.id.im_chating_msg_item_left_row);
		holder.ivVoiceLeft = (ImageView) convertView
				.findViewById(R.id.tv_im_voice_play_left);
		holder.tvUserNameLeft = (TextView) convertView
				.findViewById(R.id.tv_username_left);
		holder.tvContentLeft = (TextView) convertView
				.findViewById(R.id.tv_chatcontent_left);
		holder.ivUserImgLeft = (RoundImageView) convertView
				.findViewById(R.id.iv_userhead_left);
		holder.loadingLeft = (ProgressBar) convertView
				.findViewById(R.id.loading_left);
		holder.rightRow = convertView
				.findViewById(R.id.im_chating_msg_item_right_row);
		holder.ivVoiceRight = (ImageView) convertView
				.findViewById(R.id.tv_im_voice_play_right);
		holder.tvUserNameRight = (TextView) convertView
				.findViewById(R.id.tv_username_right);
		holder.tvContentRight = (TextView) convertView
				.findViewById(R.id.tv_chatcontent_right);
		holder.ivUserImgRight = (RoundImageView) convertView
				.findViewById(R.id.iv_userhead_right);
		holder.msgSendingRight =  convertView
				.findViewById(R.id.msg_sending_right);
		holder.msgUnLoadRight =  convertView
				.findViewById(R.id.msg_unload_right);
		// The helper view groups are located for the side chosen by isSelf.
		IMAddViewUtil.findViews(convertView, holder, isSelf);
		IMCoinfoViewUtil.findViews(convertView, holder, isSelf);


		convertView.setTag(holder);
		TextView tvContent;
		ImageView ivVoice;
		TextView tvUserName;
		ImageView ivUserImg;
		if (isSelf) {// 右侧气泡
			holder.rightRow.setVisibility(View.VISIBLE);
			holder.leftRow.setVisibility(View.GONE);
			tvContent = holder.tvContentRight;
			ivVoice = holder.ivVoiceRight;
			tvUserName = holder.tvUserNameRight;
			ivUserImg = holder.ivUserImgRight;
			// Own-message status: sendFlag 0 shows the sending indicator. Otherwise confirmFlag 0
			// shows the not-delivered marker. For example, sendFlag 1 and confirmFlag 0 show only
			// the not-delivered marker.
			int msgSending = View.GONE;
			int msgUnLoad= View.GONE;
			if(packet.getSendFlag()==0){
				msgSending = View.VISIBLE;
			}else{
				if(packet.getConfirmFlag()==0){
					msgUnLoad= View.VISIBLE;
				}
			}
			holder.msgSendingRight.setVisibility(msgSending);
			holder.msgUnLoadRight.setVisibility(msgUnLoad);
		} else {// 左侧气泡
			holder.leftRow.setVisibility(View.VISIBLE);
			holder.rightRow.setVisibility(View.GONE);
			tvContent = holder.tvContentLeft;
			ivVoice = holder.ivVoiceLeft;
			tvUserName = holder.tvUserNameLeft;
			ivUserImg = holder.ivUserImgLeft;
		}

		// Resets the row to plain text with voice and extra views hidden, so each subtype below
		// only has to turn on what it needs.
		tvContent.setVisibility(View.VISIBLE);
		ivVoice.setVisibility(View.GONE);
		IMAddViewUtil.setInVisible(holder);
		IMCoinfoViewUtil.setInVisible(holder);
		// 如果需要显示用户姓名
		if (showUserName) {
			tvUserName.setVisibility(View.VISIBLE);
			tvUserName.setText(packet.getSendNameReal());
		} else {
			tvUserName.setVisibility(View.GONE);
		}

		// 显示tip
		if (packet.isShowSendTime()) {
			holder.tipRow.setVisibility(View.VISIBLE);
			holder.tvTip.setText(IMChatUtil.getTimeShow(packet.getSendTime()));
		} else {
			holder.tipRow.setVisibility(View.GONE);
		}
		int msgSubType = packet.getMsgSubType();
		// The listener and animation are cleared here because only some subtypes set them again.
		tvContent.setOnClickListener(null);
		ivVoice.clearAnimation();
		switch (msgSubType) {
		case 3:
			// 语音消息：以空白占位显示
			tvContent.setText("        ");
			// 显示正在播报时的动画
			synchronized (voiceLock) {
				// "VOICE_STATUS" is put in onPlayStart and removed on stop or when another voice
				// is clicked, so its presence means this clip is playing and the animation resumes
				// on the rebuilt row.
				if (packet.getArg("VOICE_STATUS") != null) {// 显示播放语音动画
					currentHolder = holder;
					voiceAnimation = AnimationUtils.loadAnimation(context,
							R.anim.im_play_voice);
					ivVoice.startAnimation(voiceAnimation);
				}
				ivVoice.setVisibility(View.VISIBLE);
			}
			tvContent
					.setOnClickListener(new DownloadMediaListener(isSelf, packet, holder));
			break;
		// Plugin message. Package "cn.com.pelrara.coinfo" renders the coinfo card and package
		// "cn.com.pelrara.dealhelper" hides the text. Any other package shows its content as text,
		// with an empty click listener on received messages.
		case 5:
			PelraraMsg sb = IMManager.getPelraraMsg(packet);
			if(sb!=null){
				if(sb.getPkgName()!=null && sb.getPkgName().equalsIgnoreCase("cn.com.pelrara.coinfo")){
					tvContent.setVisibility(View.GONE);
					IMCoinfoViewUtil.initViews((Activity) context, holder, sb, isSelf);
				}else if(sb.getPkgName()!=null && sb.getPkgName().equalsIgnoreCase("cn.com.pelrara.dealhelper")){
					tvContent.setVisibility(View.GONE);
				}else{
					tvContent.setText(sb.getContent());
					if(!isSelf){
						//设置点击事件空，去除默认点击事件效果
						tvContent.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								
							}
						});
					}
				}
			}
			
			break;
		case 14:
			tvContent.setVisibility(View.GONE);
			IMAddViewUtil.initViews((Activity) context, holder, packet, isSelf);
			break;
		// System tip: both bubbles are hidden and the packet content replaces any send-time text
		// in the tip row.
		case 6:
			holder.tipRow.setVisibility(View.VISIBLE);
			holder.rightRow.setVisibility(View.GONE);
			holder.leftRow.setVisibility(View.GONE);
			holder.tvTip.setText(packet.getContent());
			break;
		// Plain text: the content is split into number segments. Type 0 becomes a clickable span
		// that opens the popup, and other types get a normal-style span. Each span covers start to
		// start plus length, so a segment at 4 with 11 characters spans 4 to 15.
		default:
			List<IMMsgPacketNum> list = IMMsgPacketNum
					.analizeAndGetNumsStr(packet.getContent());
			SpannableStringBuilder builder = new SpannableStringBuilder(
					packet.getContent());
			for (final IMMsgPacketNum num : list) {
				if (num.getType() == 0) {
					ClickableSpan clickSpan = new ClickableSpan() {

						@Override
						public void onClick(View widget) {
							popupWindow.setTitle(num.getContent());
							popupWindow.showAtLocation(((Activity) context)
									.getWindow().getDecorView(),
									Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
						}

					};
					builder.setSpan(clickSpan, num.getStart(),
							num.getStart() + num.getContent().length(),
							Spannable.SPAN_INCLUSIVE_INCLUSIVE);
				}else{
					StyleSpan bss = new StyleSpan(android.graphics.Typeface.NORMAL);
					builder.setSpan(bss, num.getStart(),
							num.getStart() + num.getContent().length(),
							Spannable.SPAN_INCLUSIVE_INCLUSIVE);
				}
			}
			// Without LinkMovementMethod, the ClickableSpans would not receive taps.
			tvContent.setMovementMethod(LinkMovementMethod.getInstance());
			// 将SpannableStringBuilder绑定到TextView
			EmotionUtil.setEmotionText(context, tvContent, builder);
			break;
		}

		// Tapping the avatar opens the sender's detail page.
		ivUserImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				openVolunteerDetail(packet);
			}
		});
		return convertView;
	}

	private void openVolunteerDetail(ImPacket packet) {
		final Intent startActivity = new Intent(context,
				VolunteerDetailActivity.class);
		// Passes the sender's ID under the "humanid" extra.
		startActivity.putExtra("humanid", packet.getSendIDReal().toString()); // 操作人ID
		((Activity) context).startActivity(startActivity);
	}

	/**
	 * 中断播放语音
	 */
	public void stopPlayVoice() {
		// Stops and drops the player; it leaves the play listener attached.
		if (voicePlayer != null) {
			voicePlayer.stopPlay();
			voicePlayer = null;
		}
	}

	/**
	 * Click handler for one voice row. It resolves the remote URL and the local file path once, at
	 * construction.
	 */
	class DownloadMediaListener implements View.OnClickListener {

		private String mediaUrl = "";

		private String localPath = "";

		private boolean isSelf = false;

		private IMChatListViewHolder holder;

		private ImPacket packet;

		/**
		 * 下载语音监听内部类
		 * 
		 * @param isSelf
		 * @param packet
		 */
		public DownloadMediaListener(boolean isSelf, ImPacket packet,
				IMChatListViewHolder holder) {
			this.mediaUrl = TypeConvert.parseString(
					packet.getArg("MediaUploadPath"), null);
			// A relative upload path gets the server URL prefixed; for example, "/v/a.amr" becomes
			// the server URL followed by "/v/a.amr".
			if (mediaUrl != null && mediaUrl.indexOf("http") == -1) {
				this.mediaUrl = SysConfig.getServerURL() + mediaUrl;
			}
			// Own messages play from the recorded local path; received messages use a local path
			// derived from the URL.
			if (isSelf) {
				this.localPath = ""
						+ packet.getArg("MediaLocalPath");
			} else {
				this.localPath = IMChatUtil.getIMMediaLocalPath(this.mediaUrl);
			}
			this.isSelf = isSelf;
			this.holder = holder;
			this.packet = packet;
		}

		@Override
		public void onClick(View view) {
			// Both the URL and the local path must be valid; otherwise only a "playback failed"
			// toast is shown.
			if (CommonUtil.isStrValid(mediaUrl)
					&& CommonUtil.isStrValid(localPath)) {
				if (mediaDownloadTask != null
						&& !mediaDownloadTask.isCancelled()) {
					mediaDownloadTask.cancel(true);
					mediaDownloadTask = null;
				}
				// 当前播放的与之前的语音播放holder不相同
				synchronized (voiceLock) {
					if (voiceAnimation != null) {
						if (currentHolder != null
								&& currentHolder.ivVoiceLeft != null) {
							currentHolder.ivVoiceLeft.clearAnimation();
							currentHolder.ivVoiceRight.clearAnimation();
						}
						if (currentPacket != null) {
							currentPacket.getArgs().remove("VOICE_STATUS");
						}
						voiceAnimation.cancel();
						voiceAnimation = null;
					}
				}

				// 先暂停之前的播放语音
				if (voicePlayer != null) {
					// The listener is detached before stopping so the old player's onPlayStop
					// cannot clear the new clip's animation.
					voicePlayer.setOnPlayListener(null);
					voicePlayer.stopPlay();
					voicePlayer = null;
				}

				// 初始化图标
				if (currentHolder != null && currentHolder.loadingLeft != null) {
					currentHolder.loadingLeft.setVisibility(View.GONE);
				}
				currentHolder = this.holder;
				currentPacket = this.packet;
				if (isSelf) {
					// For own messages, the right-hand icon is stored in the ivVoiceLeft slot so
					// the callbacks below can animate through ivVoiceLeft on either side.
					currentHolder.ivVoiceLeft = this.holder.ivVoiceRight;
				}
				// Loaded here but started only in onPlayStart.
				voiceAnimation = AnimationUtils.loadAnimation(context,
						R.anim.im_play_voice);
				if (currentHolder.loadingLeft != null) {
					currentHolder.loadingLeft.setVisibility(View.VISIBLE);
				}
				mediaDownloadTask = new MediaDownloadTask(context);
				mediaDownloadTask.setShowDialog(false);
				mediaDownloadTask
						.setOnDownloadSuccessListener(new MediaDownloadTask.OnDownloadSuccessListener() {

							@Override
							public void doWhenDownloadSuccess() {
								// 下载成功后要做的事情
								if (currentHolder.loadingLeft != null) {
									currentHolder.loadingLeft
											.setVisibility(View.GONE);
								}
								// The player is created only after the file exists at localPath.
								voicePlayer = new VoicePlayer(context, localPath);
								voicePlayer
										.setOnPlayListener(new VoicePlayer.OnPlayListener() {
											@Override
											public void onPlaying() {
											}

											@Override
											public void onPlayStop() {
												try {
													synchronized (voiceLock) {
														if (voiceAnimation != null) {
															currentHolder.ivVoiceLeft
																	.clearAnimation();
															currentHolder.ivVoiceRight
																	.clearAnimation();
															voiceAnimation
																	.cancel();
															packet.getArgs()
																	.remove("VOICE_STATUS");
														}
													}
												} catch (Exception iex) {

												}
											}

											@Override
											public void onPlayEnd() {
											}

											@Override
											public void onPlayStart() {
												if (currentHolder.ivVoiceLeft != null) {
													currentHolder.ivVoiceLeft
															.startAnimation(voiceAnimation);
													// Marks the packet as playing so getView restores
													// the animation if the row is rebuilt.
													packet.putArg("VOICE_STATUS", "0");
													voiceAnimation.reset();
													voiceAnimation.startNow();
												}
											}

										});
								voicePlayer.startPlay();
							}

						});

				mediaDownloadTask
						.setOnDownloadFailListener(new MediaDownloadTask.OnDownloadFailListener() {

							@Override
							public void doWhenDownloadFail() {
								if (currentHolder.loadingLeft != null) {
									currentHolder.loadingLeft
											.setVisibility(View.GONE);
								}
								Toast.makeText(context, "语音文件下载失败，请重试！",
										Toast.LENGTH_SHORT).show();
							}
						});
				try {
					// Exceptions from starting the task are only logged.
					mediaDownloadTask.execute(mediaUrl, localPath);
				} catch (Exception ex) {
					Logger.error(logTag, "语音文件下载异常", ex);
				}
			}else{
				Toast.makeText(context, "播放失败", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
