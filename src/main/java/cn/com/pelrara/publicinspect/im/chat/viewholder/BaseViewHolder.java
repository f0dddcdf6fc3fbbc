/*
 * Shared base for chat message row holders. The constructor inflates the row layout, loads the
 * voice animation, creates the popup menu and reads the current user once. fillData then renders
 * the parts every row shares (avatar, avatar tap to the sender's detail page, sending state,
 * sender name and time tip) through abstract view getters, skipping each step whose getter returns
 * null. Subclasses call the protected helpers for image, map and linked-text content. Image taps
 * build a gallery from every image message in the list given to setMsgList, and the tapped
 * message's index is stored in a field that the gallery launch reads right after.
 */
package cn.com.pelrara.publicinspect.im.chat.viewholder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.pelrara.publicinspect.MyTool;
import cn.com.pelrara.publicinspect.PublicInspectApp;
import cn.com.pelrara.publicinspect.R;
import cn.com.pelrara.publicinspect.emotion.EmotionUtil;
import cn.com.pelrara.publicinspect.im.IMChatUtil;
import cn.com.pelrara.publicinspect.im.relate.IMMsgPacketNum;
import cn.com.pelrara.publicinspect.im.relate.SelectPopupWindow;
import cn.com.pelrara.publicinspect.infopersonal.InfoPersonalBO;
import cn.com.pelrara.publicinspect.infopersonal.InfoPersonalDAO;
import cn.com.pelrara.publicinspect.multimedia.GalleryActivity;
import cn.com.pelrara.publicinspect.util.CommonUtil;
import cn.com.pelrara.publicinspect.util.FileUtil;
import cn.com.pelrara.publicinspect.util.Logger;
import cn.com.pelrara.publicinspect.util.config.SysConfig;
import cn.com.pelrara.publicinspect.util.img.UImageloader;
import cn.com.pelrara.publicinspect.volunteer.VolunteerDetailActivity;
import cn.com.pelrara.publicinspect.home.UserBO;
import cn.com.pelrara.publicinspect.widget.RoundImageView;
import cn.com.im.basetlibrary.util.TypeConvert;
import cn.com.im.socketlibrary.packet.ImPacket;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import cn.com.pelrara.publicinspect.im.constance.IMSocketConstConfig;

/**
 * 父类holder.实现聊天及群聊ui统一，比如头像等显示逻辑。
 */
public abstract class BaseViewHolder implements IViewHolder<ImPacket> {
	public static final int HEAD_PIC_WIDTH_HEIGHT = 50;// 消息头像默认高宽(dp)
	public static final int VOICE_PIC_WIDTH_HEGIHT = 26;// 语音默认高宽(dp)
	protected View rootView;
	protected SelectPopupWindow menuWindow;// 菜单栏(弹窗)
	protected Context context;
	protected boolean isGroupChat = false;// 是否是群聊标记，默认为false非群聊
	public static final String TAG = "BaseViewHolder";
	/**
	 * Whole conversation as set by setMsgList; it is read only when building the gallery, and a
	 * null list yields an empty gallery.
	 */
	protected List<ImPacket> msgList;// 消息列表
	protected Animation playAnimation;// 语音动画
	/**
	 * Written by getImageListForGallery and read by startGalleryActivity right after, so it is
	 * only meaningful once the list has been built for the tapped packet.
	 */
	protected int positionInImgMsgList = 0;// 当前消息在图片消息列表中的位置
	/**
	 * Loaded once per holder in the constructor; its id is compared with each packet's sender id
	 * to tell the user's own messages apart.
	 */
	public InfoPersonalBO person = null;// 当前人员信息

	public abstract ProgressBar getSendingProgressBar();

	public abstract View getUnloadView();

	public abstract TextView getTipView();

	public abstract RoundImageView getHeadView();

	public abstract TextView getUserNameView();

	public BaseViewHolder(Context context, int layoutRes) {
		this.context = context;
		// Inflated without a parent; getConvertView hands this view to the list.
		rootView = LayoutInflater.from(context).inflate(layoutRes, null);
		playAnimation = AnimationUtils.loadAnimation(context, R.anim.im_play_voice);
		menuWindow = new SelectPopupWindow(context);
		InfoPersonalDAO dao = new InfoPersonalDAO();
		person = dao.queryCurinfoPersonal();
	}

	@Override
	public void findViews() {
	}

	/** 返回view对象用于加载列表时使用 */
	@Override
	public View getConvertView() {
		return rootView;
	}
	/**
	 * 是否是群聊?
	 * 
	 * @param b
	 */
	@Override
	public void setGroupChat(boolean b) {
		this.isGroupChat = b;
	}
	@Override
	public void setMsgList(List<ImPacket> msgList) {
		this.msgList = msgList;
	}

	/**
	 * 数据填充到控件.实现处理消息头像，姓名，时间显示。 发送失败显示,loading，具体实现有子类填充
	 */
	@Override
	public void fillData(final ImPacket packet) {

		loadHead(packet);
		bindHeadClick(packet);
		updateSendStatus(packet);
		showUserName(packet);
		showSendTime(packet);
	}
	private void bindHeadClick(final ImPacket packet) {

		RoundImageView ivHead = getHeadView();
		if (ivHead != null) {
			ivHead.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					openVolunteerDetail(packet);
				}
			});
		}
	}
	private void showSendTime(ImPacket packet) {
		TextView tvTip = getTipView();
		if (tvTip != null) {
			if (packet.isShowSendTime()) {
				tvTip.setVisibility(View.VISIBLE);
				tvTip.setText(IMChatUtil.getTimeShow(packet.getSendTime()));

			} else {
				tvTip.setVisibility(View.GONE);
			}
		}

	}
	private void openVolunteerDetail(ImPacket packet) {
		Intent intentDetail = new Intent(context, VolunteerDetailActivity.class);
		// The sender id goes over twice: as the "humanid" string and inside a UserBO, where a
		// non-numeric id parses to 0.
		intentDetail.putExtra("humanid", packet.getSendIDReal().toString());// 传入发送人id到详情页
		// the detail screen shows the sender handed over as "bo"
		UserBO sender = new UserBO(TypeConvert.parseInt(packet.getSendIDReal(), 0));
		sender.setUserName(packet.getSendNameReal());
		intentDetail.putExtra("bo", sender);
		((Activity) context).startActivity(intentDetail);
	}
	/**处理TextView显示用户名*/
	private void showUserName(ImPacket packet) {

		TextView tvUserName = getUserNameView();
		// Own messages are recognised by matching the current user's id as a string against the
		// sender id. For them, the group chat name is the local user's name rather than the name
		// carried in the packet.
		boolean isMine=String.valueOf(person.getId()).equals(packet.getSendIDReal());
		if (tvUserName != null) {
			// In one-to-one chat the name view is always hidden.
			if (isGroupChat) {
				String userName=isMine?person.getName():packet.getSendNameReal();
				if (CommonUtil.isStrValid(userName)) {
					tvUserName.setVisibility(View.VISIBLE);
					tvUserName.setText(userName);
				} else {
					tvUserName.setVisibility(View.GONE);
				}
			} else {
				tvUserName.setVisibility(View.GONE);
			}
		}
	}

	/** 加载头像 */
	private void loadHead(ImPacket packet) {
		RoundImageView ivHead = getHeadView();
		if (ivHead != null) {
			int dpiSize = PublicInspectApp.dip2px(HEAD_PIC_WIDTH_HEIGHT);
			android.widget.LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dpiSize, dpiSize);
			ivHead.setLayoutParams(params);
			MyTool.loadHeader(ivHead,String.valueOf(person.getId()).equals(packet.getSendIDReal())?String.valueOf(person.getId()): packet.getSendIDReal());
		}
	}
	/**
	 * 发送失败显示,loading.
	 * @param packet
	 */
	private void updateSendStatus(ImPacket packet) {

		// Send state maps to views as follows. sendFlag 0 shows the spinner only. A nonzero
		// sendFlag with confirmFlag 0 shows the failure mark only. Both nonzero hides both. The
		// initial -1 is always overwritten.
		int loadingVisibility = -1;
		int failVisibility = -1;
		if (packet.getSendFlag() != 0) {// 已发送
			if (packet.getConfirmFlag() != 0) {
				loadingVisibility = View.GONE;
				failVisibility =  View.GONE;
			} else {
				loadingVisibility = View.GONE;
				failVisibility = View.VISIBLE;
			}
		} else {
			loadingVisibility = View.VISIBLE;
			failVisibility =  View.GONE;
		}
		ProgressBar pbLoading = getSendingProgressBar();
		if (pbLoading != null) {
			pbLoading.setVisibility(loadingVisibility);
		}

		View ivFail = getUnloadView();
		if (ivFail != null) {
			ivFail.setVisibility(failVisibility);
		}

	}

	protected void loadImage(final ImageView imageView, final ImPacket packet, View imgLayout) {
		//设置显示图片

		int contentType=packet.getMsgSubType();
		int imgFrom = TypeConvert.parseInt(packet.getArg("AddType"), -1);
		// Only subtype 14 with AddType camera or picture counts as an image, here and in
		// getImageListForGallery. Other packets are left untouched and get no click listener.
		if (contentType == 14 && (imgFrom == IMSocketConstConfig.IM_ADD_TYPE_CAMERA || imgFrom == IMSocketConstConfig.IM_ADD_TYPE_PIC)) {
			String localPath = TypeConvert.parseString(packet.getArg("MediaLocalPath"), null);
			String httpPath = TypeConvert.parseString(packet.getArg("MediaUploadPath"), null);
			if (httpPath != null && httpPath.indexOf("http") == -1) {// 相对路径时加上服务器地址
				httpPath = SysConfig.getServerURL() + httpPath;
			}
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			String humanId=String.valueOf(person.getId());
			// A local copy is used only for the user's own messages whose file still exists;
			// everything else loads the remote thumbnail.
			if (humanId.equals(packet.getSendIDReal()) && FileUtil.isLocalFileExist(localPath)) {
				UImageloader.loadFromLocal(localPath, imageView);
			} else {
				UImageloader.load(IMChatUtil.getIMMediaThumbnailPath(httpPath), imageView);
			}
			imgLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						startGalleryActivity(packet);
					} catch (Exception e) {
						e.printStackTrace();
						Logger.error(TAG, "打开图片浏览异常!", e);
					}

				}
			});
		}

	}
	/**
	 * 开始显示浏览图片
	 * @param packet 当前包
	 */
	protected void startGalleryActivity(ImPacket packet) {

		Intent intentGalleryLeft = new Intent(context, GalleryActivity.class);
		// Built before the position is read, because building it sets positionInImgMsgList for
		// this packet.
		ArrayList<GalleryActivity.ImageBo> imgList = getImageListForGallery(packet);
		intentGalleryLeft.putParcelableArrayListExtra("GalleryActivity_DATA", imgList);
		intentGalleryLeft.putExtra("GalleryActivity_POS", positionInImgMsgList);
		context.startActivity(intentGalleryLeft);
	}

	protected ArrayList<GalleryActivity.ImageBo> getImageListForGallery(ImPacket packet) {
		ArrayList<GalleryActivity.ImageBo> imgList = new ArrayList<GalleryActivity.ImageBo>();
		if (msgList != null) {
			int index = 0;
			for (ImPacket msgPacket : msgList) {
				int contentType=msgPacket.getMsgSubType();
				int imgFrom = TypeConvert.parseInt(msgPacket.getArg("AddType"), -1);
				if (contentType == 14 && (imgFrom == IMSocketConstConfig.IM_ADD_TYPE_CAMERA || imgFrom == IMSocketConstConfig.IM_ADD_TYPE_PIC)) {
					// Matched by identity, not by content. Example: the list [text, image A, image
					// B] tapped on B gives position 1 in a gallery of 2. If the packet is not in
					// the list, the position keeps its previous value.
					if (msgPacket == packet) {
						positionInImgMsgList = index;
					}

					index++;

					GalleryActivity.ImageBo img = new GalleryActivity.ImageBo();
					String httpPath = TypeConvert.parseString(msgPacket.getArg("MediaUploadPath"), null);
					// The local path comes from the upload path as stored, before the server
					// prefix is added below.
					String localPath = IMChatUtil.getIMMediaLocalPath(httpPath);
					if (httpPath != null && httpPath.indexOf("http") == -1) {// 相对路径时加上服务器地址
						httpPath = SysConfig.getServerURL() + httpPath;
					}
					// 缩略图路径
					String thumPath = IMChatUtil.getIMMediaLocalThumbnailPath(localPath);

					img.localPath = localPath;
					img.httpPath = httpPath;
					img.thumbLocalpath=thumPath;
					imgList.add(img);
				}
			}
		}
		return imgList;
	}



	/**显示地图地址消息。*/
	protected void showMapAddressImage(ImPacket packet, ImageView ivMapAddress, TextView tvMapAddress,
			LinearLayout layoutMap) {
		Map args = packet.getArgs();
		TypeConvert.parseDouble(args.get("AddMapx"), 0);
		TypeConvert.parseDouble(args.get("AddMapY"), 0);
		String addMapAddr = TypeConvert.parseString(args.get("AddMapAddr"), "[无地址描述]");
		String httpPath = TypeConvert.parseString(args.get("MediaUploadPath"), null);
		if (httpPath != null && httpPath.indexOf("http") == -1) {
			httpPath = SysConfig.getServerURL() + httpPath;// 处理服务器地址
		}
		String locaPath = TypeConvert.parseString(args.get("MediaLocalPath"), null);
		TypeConvert.parseInt(args.get("AddMapLevel"), -1);
		// Own messages with an existing local map image show that file; others load the remote
		// image. The address line falls back to "[无地址描述]" when no address text is given.
		if (InfoPersonalDAO.getIDStr().equals(packet.getSendIDReal()) && FileUtil.isLocalFileExist(locaPath)) {
			UImageloader.loadFromLocal(locaPath, ivMapAddress);
		} else {
			UImageloader.load(httpPath, ivMapAddress);
		}
		tvMapAddress.setText(addMapAddr);
		layoutMap.setOnClickListener(new View.OnClickListener() {
			/**
			 * 点击地图缩略图不做处理。
			 * */
			@Override
			public void onClick(View v) {
			}
		});
	}

	/** 解析内容中的特殊字符串，处理成当前聊天软件统一格式或样式方便用户识别。 */
	protected void processLinkText(final TextView tvContent, ImPacket packet) {

		// Each found item carries a start offset, its text and a type. Its span covers start to
		// start plus text length, so for "call 12345" an item at 5 marks offsets 5 to 10.
		List<IMMsgPacketNum> tails = IMMsgPacketNum.analizeAndGetNumsStr(packet.getContent());

		SpannableStringBuilder stringBuilder = new SpannableStringBuilder(packet.getContent());

		for (final IMMsgPacketNum msgNum : tails) {
			// Type 0 becomes a tappable span that opens the popup menu, titled with the item's
			// text, at the bottom of the activity window; this requires context to be an Activity.
			// Other types get only a normal-style span.
			if (msgNum.getType() == 0) {
				ClickableSpan clickSpan = new ClickableSpan() {

					@Override
					public void onClick(View widget) {
						menuWindow.setTitle(msgNum.getContent());
						menuWindow.showAtLocation(((Activity) context).getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
					}
				};

				stringBuilder.setSpan(clickSpan, msgNum.getStart(), msgNum.getStart() + msgNum.getContent().length(),
						Spannable.SPAN_INCLUSIVE_INCLUSIVE);

			} else {
				StyleSpan styleSpan = new StyleSpan(Typeface.NORMAL);
				stringBuilder.setSpan(styleSpan, msgNum.getStart(), msgNum.getStart() + msgNum.getContent().length(),
						Spannable.SPAN_INCLUSIVE_INCLUSIVE);

			}

		}

		// Needed for ClickableSpan taps to reach onClick.
		tvContent.setMovementMethod(LinkMovementMethod.getInstance());

		// Emotion handling runs last and is given the view together with the builder that already
		// holds the spans.
		EmotionUtil.setEmotionText(context, tvContent, stringBuilder);

	}
}
