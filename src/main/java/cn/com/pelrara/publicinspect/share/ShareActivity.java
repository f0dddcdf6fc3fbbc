/*
 * Lets the user share a ShareBO, passed in the intent, to one of four services from a single
 * screen. onCreate creates the share tools, inflates the layout, routes every button through one
 * listener, shows the title and the first picture, and fills in the authorization labels; onResume
 * fills those labels again. Each share method checks its own source of authorization before
 * sending: a stored flag, an SDK-persisted token, or stored account credentials. It then sends
 * either text or the first picture. onDestroy unregisters QQ authorization.
 */
package cn.com.pelrara.publicinspect.share;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrara.publicinspect.BaseActivity;
import cn.com.pelrara.publicinspect.R;
import cn.com.pelrara.publicinspect.multimedia.MediaDownloadTask;
import cn.com.pelrara.publicinspect.sharetools.IShareTools;
import cn.com.pelrara.publicinspect.sharetools.QQShareTool;
import cn.com.pelrara.publicinspect.sharetools.ShareToolsFactory;
import cn.com.pelrara.publicinspect.sharetools.WeixinShareTool;
import cn.com.pelrara.publicinspect.util.Logger;

import com.tencent.weibo.sdk.android.api.util.Util;

import java.io.File;
import java.util.Random;

/**
 * @ClassName ShareActivity
 * @Description 分享交互处理类
 */
public class ShareActivity extends BaseActivity
{
	private IShareTools sohuShareTool = null;
	private QQShareTool qqShareTool = null;
	private WeixinShareTool weixinShareTool = null;
	private IShareTools sinaShareTool = null;
	/**
	 * A single listener instance serves all five buttons and dispatches on the view id.
	 */
	private ShareClickListener clickListener = new ShareClickListener();
	private ImageView picView;

	// 分享微博实体类
	ShareBO shareBo = null;
	Boolean enabled = true;

	@Override
	public void onResume()
	{
		// Runs every time the screen returns to the foreground, so the labels pick up
		// authorization done on another screen.
		refreshAuthState();
		super.onResume();
	}

	// 初始化界面
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// loadSharePic, shareToQq and shareToSohu read this without a null check, so the extra
		// must be present.
		shareBo = (ShareBO) this.getIntent().getSerializableExtra("ShareBO");

		// 初始化各个分享对象
		initShareTools();

		setContentView(R.layout.share);
		setClickListeners();

		// 加载分享示例图片
		loadSharePic();

		// This must come after initShareTools and setContentView, because it dereferences three of
		// the tools and looks up the label views.
		refreshAuthState();
	}

	/** 刷新授权状态信息 **/
	private void refreshAuthState()
	{
		TextView wx_state = (TextView) findViewById(R.id.share_weixin_state);
		TextView srn_state = (TextView) findViewById(R.id.share_sina_state);
		TextView qr_state = (TextView) findViewById(R.id.share_qq_state);
		TextView sh_state = (TextView) findViewById(R.id.share_sohu_state);

		// 微信
		SharedPreferences wxAuthSp = getSharedPreferences("weibo_share_preference", MODE_PRIVATE);
		// Weixin state comes only from a stored flag, which shareToWeixin sets once its client
		// checks pass; the other three services ask their tool's isAuth.
		Boolean wxIsAuth = Boolean.valueOf(wxAuthSp.getBoolean("weixin_isauth", false));
		if (wxIsAuth)
		{
			wx_state.setText("已授权");
		}
		else
		{
			wx_state.setText("未授权");
		}

		// 新浪
		if (sinaShareTool.isAuth())
		{
			srn_state.setText("已授权");
		}
		else
		{
			srn_state.setText("未授权");
		}

		// qq
		if (qqShareTool.isAuth())
		{
			qr_state.setText("已授权");
		}
		else
		{
			qr_state.setText("未授权");
		}

		// 搜狐
		if (sohuShareTool.isAuth())
		{
			sh_state.setText("已授权");
		}
		else
		{
			sh_state.setText("未授权");
		}
	}

	/** 实例化各分享对象 **/

	private void initShareTools()
	{
		// Each tool is created only while its field is null, so repeated calls keep the existing
		// instances.
		if (null == sohuShareTool)
		{
			sohuShareTool = ShareToolsFactory.createShareTools(this, ShareToolsFactory.TYPE_SOHU);
		}

		if (null == qqShareTool)
		{
			qqShareTool = (QQShareTool) ShareToolsFactory.createShareTools(this, ShareToolsFactory.TYPE_QQ);
		}

		if (null == weixinShareTool)
		{
			weixinShareTool = (WeixinShareTool) ShareToolsFactory.createShareTools(this, ShareToolsFactory.TYPE_WEIXIN);
			weixinShareTool.register();
		}
		
		if(null == sinaShareTool)
		{
			sinaShareTool = ShareToolsFactory.createShareTools(this, ShareToolsFactory.TYPE_SINA);
		}
	}

	/** 分享到微信 **/
	private void shareToWeixin()
	{
		// register is called again on every tap; if it returns false, the user gets a toast and
		// nothing is sent.
		if (!weixinShareTool.register())
		{
			makeToast("对不起，注册失败");
		}
		else
		{
			Logger.info("[ShareActivity]", "微信注册成功");

			// 检查微信客户端是否安装
			if (!weixinShareTool.getAPI().isWXAppInstalled())
			{
				makeToast("对不起,您没有安装微信客户端");
			}
			// 检查微信客户端版本是否支持分享
			else if (!weixinShareTool.getAPI().isWXAppSupportAPI())
			{
				makeToast("对不起,您的微信客户端版本过低");
			}
			else
			{
				// 存储微信授权状态为true
				SharedPreferences wxAuthSp = getSharedPreferences("weibo_share_preference", MODE_PRIVATE);
				Boolean wxIsAuth = Boolean.valueOf(wxAuthSp.getBoolean("weixin_isauth", false));
				// The flag is written only once, so later refreshAuthState calls show Weixin as
				// authorized.
				if (!wxIsAuth)
				{
					SharedPreferences.Editor editor = wxAuthSp.edit();
					editor.putBoolean("weixin_isauth", true);
					editor.commit();
				}

				// 微信授权，发送图片分享
				Boolean weixinShare = false;
				// The text currently in share_info, which loadSharePic initially sets to the
				// title, serves as both title and description.
				String desctription = ((TextView) findViewById(R.id.share_info)).getText().toString();
				//微信没有标题，传递描述信息（图片分享）
				if (shareBo != null && shareBo.getPicList() != null && shareBo.getPicList().size() > 0)
				{
					weixinShare = weixinShareTool.sendPic(shareBo.getPicList().get(0), desctription, desctription);
				}
				else// 发送文字，微信没有标题，因此标题和描述写为一样。
				{
					weixinShare = weixinShareTool.sendText(desctription, desctription, desctription);
				}
				// 如果分享失败
				if (!weixinShare)
				{
					Logger.info("[ShareActivity]", "微信分享失败");
				}
			}
		}
	}

	/** 分享到新浪 **/
	private void shareToSina()
	{
		makeToast("暂未开放");
	}
	
	/** 分享到QQ **/
	private void shareToQq()
	{
		String token = Util.getSharePersistent(this, "ACCESS_TOKEN");
		// A null or empty token starts authorization instead of sharing, so the user must tap
		// again after authorizing.
		if (token == null || "".equals(token))
		{
			makeToast("请先授权");
			qqShareTool.auth();
		}
		else
		{
			String desctription = ((TextView) findViewById(R.id.share_info)).getText().toString();
			Boolean qqShare = false;
			if (shareBo.getPicList().size() == 0)
			{
				qqShare = qqShareTool.sendText("", "", desctription);
			}
			else
			{
				// The second argument is a random integer as text, for example "-8123".
				qqShare = qqShareTool.sendPic(shareBo.getPicList().get(0), new Random().nextInt() + "", desctription);
			}

			if (qqShare)
			{
				makeToast("分享成功");
			}
			else
			{
				makeToast("分享失败，请稍后重试");
			}
		}
	}

	/** 分享到搜狐 **/
	private void shareToSohu()
	{
		// 如果在默认设置中没有配置过该账号，则不能提供分享的选择
		SharedPreferences sohuAuthSp = getSharedPreferences("weibo_share_preference", MODE_PRIVATE);
		String name = sohuAuthSp.getString("sohu_user_name", "");
		String password = sohuAuthSp.getString("sohu_password", "");
		Boolean sohuShare = false;
		// 判断如果未设置微博账号密码，则进行授权操作
		if (name.equals("") || password.equals(""))
		{
			makeToast("你还没有设置默认搜狐微博账号，请先设置微博账号");
			sohuShareTool.auth();
		}
		else
		{
			// 有图片则发送图片分享，否则发送文字分享
			if (shareBo.getPicList().size() == 0)
			{
				// A random integer is appended to the description, for example "abc" plus 42 gives
				// "abc42".
				sohuShare = sohuShareTool.sendText("", shareBo.getDesc() + new Random().nextInt(), shareBo.getTitle());
			}
			else
			{
				String picPath = shareBo.getPicList().get(0);
				// Drops everything up to and including the first "/". For example, "/sdcard/a.jpg"
				// becomes "sdcard/a.jpg" and "img/a.jpg" becomes "a.jpg". With no slash, indexOf
				// returns -1, so the whole path is kept.
				picPath = picPath.substring(picPath.indexOf("/") + 1, picPath.length());
				sohuShare = sohuShareTool.sendPic(picPath, shareBo.getDesc() + new Random().nextInt(), shareBo.getTitle());
			}
			// 如果分享失败
			if (sohuShare)
			{
				makeToast("分享成功");
			}
			else
			{
				makeToast("分享失败，请稍后重试");
			}
		}
	}

	@Override
	public void onDestroy()
	{
		if (qqShareTool != null)
		{
			qqShareTool.unRegersterAuth();
		}
		super.onDestroy();
	}

	private void closeActivity()
	{
		finish();
	}

	private void setClickListeners()
	{
		findViewById(R.id.share_weixin).setOnClickListener(clickListener);
		findViewById(R.id.share_sina).setOnClickListener(clickListener);
		findViewById(R.id.share_qq).setOnClickListener(clickListener);
		findViewById(R.id.share_sohu).setOnClickListener(clickListener);
		findViewById(R.id.share_back).setOnClickListener(clickListener);
	}

	public class ShareClickListener implements View.OnClickListener
	{
		public void onClick(View v)
		{
			// Ids not listed here fall to default and are ignored.
			switch (v.getId())
			{
			case R.id.share_back:
				closeActivity();
				break;
			case R.id.share_weixin:
				shareToWeixin();
				break;
			case R.id.share_sina:
				shareToSina();
				break;
			case R.id.share_qq:
				shareToQq();
				break;
			case R.id.share_sohu:
				shareToSohu();
				break;
			default:
				break;
			}
		}
	}

	/** 加载分享示例图片 **/
	private void loadSharePic()
	{
		// 设置描述
		TextView shareInfo = (TextView) findViewById(R.id.share_info);
		shareInfo.setText(shareBo.getTitle());

		// 设置图片
		picView = (ImageView) findViewById(R.id.share_pic);
		// 本地文件存在则直接显示，否则先下载再显示
		try
		{
			// With an empty picture list, get(0) throws, and the empty catch leaves the image view
			// blank.
			File shareFile = new File(shareBo.getPicList().get(0));
			if (shareFile.exists())
			{
				Bitmap bmp = BitmapFactory.decodeFile(shareBo.getPicList().get(0));
				picView.setImageBitmap(bmp);
			}
			else
			{
				// Downloads the first HTTP URL to the first local path, and on success decodes
				// that same local file into the image view.
				MediaDownloadTask downLoadTask = new MediaDownloadTask(this);
				downLoadTask.setOnDownloadSuccessListener(new MediaDownloadTask.OnDownloadSuccessListener()
				{

					@Override
					public void doWhenDownloadSuccess()
					{
						Bitmap bmp = BitmapFactory.decodeFile(shareBo.getPicList().get(0));
						picView.setImageBitmap(bmp);
					}
				});

				downLoadTask.setOnDownloadFailListener(new MediaDownloadTask.OnDownloadFailListener()
				{
					@Override
					public void doWhenDownloadFail()
					{
						Toast.makeText(ShareActivity.this, "下载多媒体失败", Toast.LENGTH_SHORT).show();
					}
				});
				downLoadTask.execute(shareBo.getPicHttpList().get(0), shareBo.getPicList().get(0));
			}
		}
		catch (Exception e)
		{

		}
	}
}
