/*
 * Builds and binds the attachment area of a chat list row from an ImPacket's arguments. findViews
 * looks up both the left and right view sets for a row view. initViews then picks a side by
 * showSenderUI, resets that side to a blank state and fills it according to the packet's AddType:
 * media (types 0 and 1), contact or map. setInVisible hides both sides. findViews must run on a
 * row before initViews or setInVisible, since both read holder.addViewHolder.
 */
package cn.com.pelrara.publicinspect.im.add;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.pelrara.publicinspect.R;
import cn.com.pelrara.publicinspect.home.UserBO;
import cn.com.pelrara.publicinspect.im.IMChatListViewHolder;
import cn.com.pelrara.publicinspect.im.IMChatUtil;
import cn.com.pelrara.publicinspect.util.CommonUtil;
import cn.com.pelrara.publicinspect.util.FileUtil;
import cn.com.pelrara.publicinspect.util.Logger;
import cn.com.pelrara.publicinspect.util.config.SysConfig;
import cn.com.pelrara.publicinspect.util.img.UImageloader;
import cn.com.pelrara.publicinspect.volunteer.VolunteerDetailActivity;
import cn.com.im.basetlibrary.util.TypeConvert;
import cn.com.im.socketlibrary.packet.ImPacket;

import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.util.Map;
import cn.com.pelrara.publicinspect.im.constance.IMSocketConstConfig;

public class IMAddViewUtil {
	/**
	 * Stores a new IMAddViewHolder on the chat holder; showSenderUI is not read here, so both
	 * sides are looked up.
	 */
	public static void findViews(View convertView, IMChatListViewHolder holder, boolean showSenderUI) {
		IMAddViewHolder ah = new IMAddViewHolder();
		holder.addViewHolder = ah;

		ah.addRowLeft = convertView.findViewById(R.id.im_chat_add_row_left);
		ah.titleLeft = (TextView) convertView.findViewById(R.id.im_add_title_left);
		ah.imgLeft = (ImageView) convertView.findViewById(R.id.im_add_img_left);
		ah.imgRowLeft = convertView.findViewById(R.id.im_add_img_row_left);
		ah.imgTipLeft = (TextView) convertView.findViewById(R.id.im_add_img_tip_left);
		ah.contentLeft = (TextView) convertView.findViewById(R.id.im_add_content_left);
		ah.contentSubLeft = (TextView) convertView.findViewById(R.id.im_add_content_sub_left);
		ah.contentDescLeft = (TextView) convertView.findViewById(R.id.im_add_desc_left);

		ah.addRowRight = convertView.findViewById(R.id.im_chat_add_row_right);
		ah.titleRight = (TextView) convertView.findViewById(R.id.im_add_title_right);
		ah.imgRight = (ImageView) convertView.findViewById(R.id.im_add_img_right);
		ah.imgRowRight = convertView.findViewById(R.id.im_add_img_row_right);
		ah.imgTipRight = (TextView) convertView.findViewById(R.id.im_add_img_tip_right);
		ah.contentRight = (TextView) convertView.findViewById(R.id.im_add_content_right);
		ah.contentSubRight = (TextView) convertView.findViewById(R.id.im_add_content_sub_right);
		ah.contentDescRight = (TextView) convertView.findViewById(R.id.im_add_desc_right);
	}

	public static void setInVisible(IMChatListViewHolder holder) {
		holder.addViewHolder.addRowLeft.setVisibility(View.GONE);
		holder.addViewHolder.addRowRight.setVisibility(View.GONE);
	}

	public static void initViews(final Activity activity, IMChatListViewHolder holder, ImPacket imPacket, boolean showSenderUI) {
		// Rebinding on every call matters because a recycled row may be drawn on the other side
		// than last time.
		bindAddView(holder, showSenderUI);

		IMAddViewHolder.AddView addView = holder.addViewHolder.addView;
		// The reset comes first because a recycled row keeps the visibility and click listener
		// from what it showed before; each bind method then only turns on the parts it fills.
		resetAddView(addView);

		// A missing or non-numeric AddType parses to -1 and falls to the default case, leaving the
		// row visible but empty after the reset.
		switch ( TypeConvert.parseInt(imPacket.getArg("AddType"), -1) ) {
		case 0://文字
		case 1://媒体
			bindMediaAdd(activity,addView,imPacket,showSenderUI);
			break;
		case IMSocketConstConfig.IM_ADD_TYPE_CONTACT://联系人
			bindContactAdd(activity,addView,imPacket,showSenderUI);
			break;
		case IMSocketConstConfig.IM_ADD_TYPE_MAP://地图
			bindMapAdd(activity,addView,imPacket,showSenderUI);
			break;
		default:
			break;
		}
	}

	private static void bindAddView(IMChatListViewHolder holder, boolean showSenderUI) {
		IMAddViewHolder ah = holder.addViewHolder;
		// A fresh AddView is created per bind, and its fields alias the chosen side's views, so
		// writes through it change the row itself.
		ah.addView = ah.new AddView();
		if (!showSenderUI) {
			ah.addView.addRow = ah.addRowLeft;
			ah.addView.title = ah.titleLeft;
			ah.addView.img = ah.imgLeft;
			ah.addView.imgRow = ah.imgRowLeft;
			ah.addView.imgTip = ah.imgTipLeft;
			ah.addView.content = ah.contentLeft;
			ah.addView.contentSub = ah.contentSubLeft;
			ah.addView.contentDesc = ah.contentDescLeft;
		} else {
			ah.addView.addRow = ah.addRowRight;
			ah.addView.title = ah.titleRight;
			ah.addView.img = ah.imgRight;
			ah.addView.imgRow = ah.imgRowRight;
			ah.addView.imgTip = ah.imgTipRight;
			ah.addView.content = ah.contentRight;
			ah.addView.contentSub = ah.contentSubRight;
			ah.addView.contentDesc = ah.contentDescRight;
		}
	}

	private static void resetAddView(IMAddViewHolder.AddView addView) {
		// Only the outer row is made visible; every inner part starts hidden.
		addView.addRow.setVisibility(View.VISIBLE);
		addView.addRow.setOnClickListener(null);
		addView.title.setVisibility(View.GONE);
		addView.content.setVisibility(View.GONE);
		addView.contentSub.setVisibility(View.GONE);
		addView.contentDesc.setVisibility(View.GONE);
		addView.imgRow.setVisibility(View.GONE);
		addView.imgTip.setVisibility(View.GONE);
		addView.img.setVisibility(View.GONE);
	}

	private static void bindMediaAdd(final Activity activitiy, IMAddViewHolder.AddView addView, ImPacket imPacket,
			boolean showSenderUI) {
		String mediaLocalPath = TypeConvert.parseString(imPacket.getArg("MediaLocalPath"), null);
		String mediaUploadPath = TypeConvert.parseString(imPacket.getArg("MediaUploadPath"), null);
		// A path with no "http" in it is treated as server-relative and prefixed with the server
		// URL, so "/upload/a.jpg" becomes the server URL followed by "/upload/a.jpg"; a path
		// containing "http" anywhere is left as is.
		if (mediaUploadPath != null && mediaUploadPath.indexOf("http") == -1) {
			mediaUploadPath = SysConfig.getServerURL() + mediaUploadPath;
		}
		boolean showImg = false;
		String showImgPath = null;

		addView.imgRow.setVisibility(View.VISIBLE);
		addView.img.setVisibility(View.VISIBLE);
		if (showSenderUI && FileUtil.isLocalFileExist(mediaLocalPath)) {
			showImg = true;
			showImgPath = ImageDownloader.Scheme.FILE.wrap(mediaLocalPath);
		} else if (CommonUtil.isStrValid(mediaUploadPath)) {
			@SuppressWarnings("unused")
			String IMMediaLocalPath = IMChatUtil.getIMMediaLocalPath(mediaUploadPath);
			String IMMediaThumbnailPath = IMChatUtil.getIMMediaThumbnailPath(mediaUploadPath);
			@SuppressWarnings("unused")
			String IMMediaLocalThumbnailPath = IMChatUtil.getIMMediaLocalThumbnailPath(mediaLocalPath);
			showImg = true;
			showImgPath = IMMediaThumbnailPath;
		}

		// If neither source qualified, the image view stays visible but nothing is loaded into it,
		// since it was shown above.
		if(showImg){
			try {
				// Load failures are logged, not rethrown, so one bad image does not break
				// rendering of the row.
				UImageloader.load(showImgPath, addView.img);
			} catch (Exception ex) {
				Logger.error("[TAG]","下载图片异常!",ex);
			}
		}

		addView.addRow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
	}

	private static void bindContactAdd(final Activity activitiy, IMAddViewHolder.AddView addView, ImPacket imPacket,
			boolean showSenderUI) {
		// Concatenating with "" turns a missing argument into the text "null" rather than a null
		// reference before parsing.
		String addContactInfo = ""+ imPacket.getArg("AddContactInfo");
		final UserBO user = UserBO.getUsreBO(addContactInfo);

		// When no user is parsed, the row stays visible with all inner views hidden and no click
		// action.
		if (user != null) {
			final View addRow = addView.addRow;

			TextView title = addView.title;
			TextView content = addView.content;
			TextView contentSub = addView.contentSub;

			title.setVisibility(View.VISIBLE);
			content.setVisibility(View.VISIBLE);
			contentSub.setVisibility(View.VISIBLE);

			title.setText(user.getUserName());
			content.setText(user.getUnitName());
			contentSub.setText(user.getCellPhone());

			addRow.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent();
					intent.setClass(activitiy, VolunteerDetailActivity.class);
					// The parsed user travels to VolunteerDetailActivity as the "bo" extra, so
					// UserBO must be Serializable or Parcelable for this putExtra call to compile.
					intent.putExtra("bo", user);
					activitiy.startActivity(intent);
				}
			});
		}
	}

	private static void bindMapAdd(final Activity activitiy, IMAddViewHolder.AddView addView, ImPacket imPacket,
			boolean showSenderUI) {
		// 参数
		Map<String, Object> paramMap = imPacket.getArgs();
		double AddMapX = TypeConvert.parseDouble(paramMap.get("AddMapx"),
				 0);
		double AddMapY = TypeConvert.parseDouble(paramMap.get("AddMapY"), 0);
		double AddMapZ = TypeConvert.parseDouble(paramMap.get("AddMapY"), 0);
		// A missing address falls back to a placeholder label.
		String AddMapAddr = TypeConvert.parseString(paramMap
				.get("AddMapAddr"), "[无地址描述]"); 
		String MediaUploadPath = TypeConvert.parseString(paramMap
				.get("MediaUploadPath"), null);
		// Same relative-path rule as in bindMediaAdd: a path without "http" gets the server URL
		// prefixed.
		if(MediaUploadPath != null && MediaUploadPath.indexOf("http") == -1){
			MediaUploadPath = SysConfig.getServerURL()+MediaUploadPath;
		}
		String MediaLocalPath = TypeConvert.parseString(paramMap
				.get("MediaLocalPath"), null);
		int AddMapLevel = TypeConvert.parseInt(paramMap.get("AddMapLevel"),
				-1);
		// 变量
		boolean showImg = false;

		addView.imgRow.setVisibility(View.VISIBLE);
		addView.imgTip.setVisibility(View.VISIBLE);
		addView.img.setVisibility(View.VISIBLE);
		// Unlike bindMediaAdd, the image is loaded from the upload URL in both branches; an
		// existing local file on the sender side only decides whether it is shown.
		if (showSenderUI && FileUtil.isLocalFileExist(MediaLocalPath)) {
			showImg = true;
		} else if (CommonUtil.isStrValid(MediaUploadPath)) {
			IMChatUtil.getIMMediaLocalPath(MediaUploadPath);

			// 标记显示图片
			showImg = true;
		}

		// 视图
		TextView imgTip = addView.imgTip;
		ImageView imageView = addView.img;
		View addRow = addView.addRow;

		// The image view is hidden again when no source qualified, while the image row and address
		// caption stay visible.
		int visibility = showImg? View.VISIBLE : View.GONE;
		imageView.setVisibility(visibility);
		// 动作
		if(showImg){
			try {
				UImageloader.load(MediaUploadPath, imageView);
			} catch (Exception ex) {
				Logger.error("[TAG]","下载地图异常!",ex);
			}
		}
		// view
		imgTip.setText(AddMapAddr);

		// 回调动作
		addRow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
	}
}
