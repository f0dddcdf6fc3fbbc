/*
 * Shows the signed-in user's personal center: name, phone, points, star level, sign-in count,
 * unread message and case badges, and an avatar the user can replace. Each onResume refreshes the
 * case badge and starts loadUserInfo, whose onPreExecute fills personalInfo synchronously before
 * the avatar path is built from its phone number. User data comes from UserDAO over the network,
 * or from the local InfoPersonalDAO record when SysConfig.isDBdata() is true, and network results
 * are written back to that local record. Replacing the avatar chains activity results: camera (2)
 * or picker (3), then crop (4), then an upload of the file at headImagePath.
 */
package cn.com.pelrara.publicinspect.infopersonal.V2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrara.publicinspect.BaseActivity;
import cn.com.pelrara.publicinspect.R;
import cn.com.pelrara.publicinspect.home.HomeNewsDAO;
import cn.com.pelrara.publicinspect.home.UserBO;
import cn.com.pelrara.publicinspect.home.UserDAO;
import cn.com.pelrara.publicinspect.infopersonal.InfoPersonalBO;
import cn.com.pelrara.publicinspect.infopersonal.InfoPersonalDAO;
import cn.com.pelrara.publicinspect.itf.IDone;
import cn.com.pelrara.publicinspect.msg.MsgListActivity;
import cn.com.pelrara.publicinspect.msg.MsgManager;
import cn.com.pelrara.publicinspect.multimedia.MultimediaDAO;
import cn.com.pelrara.publicinspect.mycase.MyCaseHistroyActivity;
import cn.com.pelrara.publicinspect.util.FileUtil;
import cn.com.pelrara.publicinspect.util.Logger;
import cn.com.pelrara.publicinspect.util.config.ConfigActivity;
import cn.com.pelrara.publicinspect.util.config.SysConfig;
import cn.com.pelrara.publicinspect.util.constance.Directory;
import cn.com.pelrara.publicinspect.util.netaccess.CommonResult;
import cn.com.pelrara.publicinspect.util.sharedpref.SharedPrefTool;
import cn.com.pelrara.publicinspect.volunteer.activity.VolactListActivity;
import cn.com.pelrara.publicinspect.widget.RoundImageView;
import cn.com.pelrara.publicinspect.widget.StarRatingView;
import cn.com.pelrara.publicinspect.widget.XProgressDialog;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * V2版本个人中心
 */
public class InfoPersonActivity extends BaseActivity
{
	private Button backButton;

	private RelativeLayout scoreLayout, messageLayout, caseLayout, commentLayout,
			activityLayout, settingsLayout;

	private TextView scoreText, messageCountText, caseCountText, nameText, phoneText,
			signNumText;

	private StarRatingView ratingView;

	private RoundImageView avatarView;

	/**
	 * Loads user data; each loadUserInfo call replaces this reference, and onPostExecute ignores
	 * its result if the reference is null or the task was cancelled.
	 */
	private AsyncTask<Void, Void, List<UserBO>> userTask;

	/**
	 * Latest user record shown on screen; replaced by the first element of each non-empty load
	 * result.
	 */
	private UserBO userBO = new UserBO();

	private RelativeLayout infoLayout;

	private View.OnClickListener clickListener;

	/**
	 * photoPickerView is the view/camera/photos/cancel menu, shown by tapping the avatar and
	 * hidden by the cancel button.
	 */
	private LinearLayout photoPickerView, caseCountLayout, signLayout, shareLayout;

	private Button viewButton, cameraButton, photosButton, cancelButton;

	private XProgressDialog progressDialog;

	/**
	 * Avatar upload started after cropping; the progress dialog's cancel listener cancels it while
	 * it has not finished.
	 */
	private AsyncTask<Void, Void, Boolean> uploadTask;

	/**
	 * Cache file for the avatar, named after the phone number. Camera output, crop output and
	 * upload all use this one path, so it must be set in onResume before the picker menu is used.
	 */
	private String headImagePath;

	/**
	 * Local record of the current user, reread on every load in onPreExecute.
	 */
	private InfoPersonalBO personalInfo;

	/**
	 * Registered in onCreate and unregistered in onDestroy, so the two calls must stay paired.
	 */
	private BroadcastReceiver mMessageReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v2_info_person);
		initViews();
		
		registerMessageReceiver();
	}

	private void registerMessageReceiver()
	{
		IntentFilter filter = new IntentFilter();
		filter.addAction("ACTION_NEW_MESSAGE_CASE");
		mMessageReceiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				String action = intent.getAction();
				// Only this action is in the filter, so each broadcast just refreshes the case
				// badge from shared preferences.
				if ("ACTION_NEW_MESSAGE_CASE".equals(action))
				{
					refreshCaseCount();
				}
			}
		};
		registerReceiver(mMessageReceiver, filter);
	}

	@Override
	protected void onDestroy()
	{
		// Unregisters the receiver registered in onCreate; the pair must stay matched, since
		// unregistering a receiver that was never registered throws.
		unregisterReceiver(mMessageReceiver);
		super.onDestroy();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		refreshCaseCount();
		// execute() runs onPreExecute on this thread right away, so personalInfo is already set
		// when the next line reads its phone number.
		loadUserInfo();
		headImagePath = Directory.CACHE_HEADIMAGE + personalInfo.getTelPhone() + ".jpg";
		File imgFile = new File(headImagePath);
		// A cached avatar file wins; otherwise the server image is loaded if a head image path is
		// known, else the default avatar drawable is shown.
		if (!imgFile.exists())
		{
			if (personalInfo.getHeadImgPath() == null
					|| personalInfo.getHeadImgPath().equals(""))
			{
				avatarView.setImageBitmap(null);
				avatarView.setBackgroundResource(R.drawable.v2_me_touxiang);
			}
			else
			{
				// Glide shows a loading placeholder and falls back to the default avatar if the
				// load fails.
				Glide.with(this)
						.load(HomeNewsDAO.getNewsUrl(personalInfo.getHttpUrl()))
						.placeholder(R.drawable.pic_loading_mini)
						.error(R.drawable.v2_me_touxiang).into(avatarView);
			}
		}
		else
		{
			Bitmap bitmap = BitmapFactory.decodeFile(headImagePath);
			avatarView.setImageBitmap(bitmap);
			avatarView.setBackground(null);
		}
	}

	/**
	 * 刷新案件消息数量
	 */
	private void refreshCaseCount()
	{
		int msgCount = SharedPrefTool.getIntValue("SP_MESSAGE",
				"CASE_COUNT", 0);
		// The badge shows the count up to 10 and caps above it: 7 shows 7, 12 shows 10+, and 0 or
		// a negative count hides the badge.
		if (msgCount <= 0)
		{
			caseCountLayout.setVisibility(View.GONE);
		}
		else
		{
			caseCountLayout.setVisibility(View.VISIBLE);
			if (msgCount <= 10)
			{
				caseCountText.setText(msgCount + "");
			}
			else
			{
				caseCountText.setText("10+");
			}
		}
	}

	/**
	 * 控件初始化
	 */
	private void initViews()
	{
		// One listener serves every clickable view, and the switch routes each tap by view id.
		clickListener = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				switch (v.getId())
				{
					// 拍照
					case R.id.camera_choose:
						startPhotoPicker(0);
						break;
					// 选择照片
					case R.id.photos_choose:
						startPhotoPicker(1);
						break;
					// 取消拍照
					case R.id.cancel_choose:
						photoPickerView.setVisibility(View.GONE);
						break;
					// 返回
					case R.id.v2_personinfo_back:
						finish();
						break;
					// 头像选择
					case R.id.v2_me_avatar:
						photoPickerView.setVisibility(View.VISIBLE);
						break;
					// 个人信息
					case R.id.v2_me_info_rl:
					{
						Intent intent = new Intent(InfoPersonActivity.this,
								RegisterConfirmActivity.class);
						intent.putExtra("pagetype", 1);
						startActivity(intent);
						break;
					}
					// 签到
					case R.id.v2_me_sign_ll:
					{
						// Signs in on a background task; the callback reloads user info so the
						// shown points and sign-in count refresh.
						SignInAysnTask signInAysnTask = new SignInAysnTask(
								InfoPersonActivity.this, new IDone()
								{
									@Override
									public void doCallBack()
									{
										loadUserInfo();
									}
								});
						signInAysnTask.execute();
						break;
					}
					// 分享
					case R.id.v2_me_share_ll:
					{
						String serverUrlString = SysConfig.getServerURL();
						String url;
						// The shared download link depends on SysConfig.isZY(): a download page or
						// a direct APK path on the configured server.
						if (SysConfig.isZY())
						{
							url = serverUrlString + "/down/down.jsp";
						}
						else
						{
							url = serverUrlString
									+ "/update/publicinspect/PublicInspect.apk";
						}
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_SEND);
						intent.putExtra(Intent.EXTRA_TEXT,
								"分享一款集爆料、生活、服务于一体的app-便民服务平台，下载地址为：" + url);
						intent.setType("text/plain");
						startActivity(intent);
						break;
					}
					// 积分
					case R.id.v2_me_score_rl:
					{
						Intent intent = new Intent(InfoPersonActivity.this,
								MyCreditActivity.class);
						startActivity(intent);
						break;
					}
					// 消息
					case R.id.v2_me_xiaoxi_rl:
					{
						Intent intent = new Intent(InfoPersonActivity.this,
								MsgListActivity.class);
						startActivity(intent);
						break;
					}
					// 案件
					case R.id.v2_me_anjian_rl:
					{
						Intent intent = new Intent(InfoPersonActivity.this,
								MyCaseHistroyActivity.class);
						startActivity(intent);
						break;
					}
					// 活动
					case R.id.v2_me_huodong_rl:
					{
						Intent intent = new Intent();
						intent.setClass(InfoPersonActivity.this, VolactListActivity.class);
						intent.putExtra("status", 1);
						startActivity(intent);
						break;
					}
					// 设置
					case R.id.v2_me_shezhi_rl:
					{
						Intent intent = new Intent(InfoPersonActivity.this,
								ConfigActivity.class);
						startActivity(intent);
						break;
					}
					// 查看照片
					case R.id.view_choose:
					{
						// Viewing opens a photo only when a cached avatar file exists; otherwise
						// the tap does nothing.
						File imgFile = new File(headImagePath);
						if (imgFile.exists())
						{
							FileUtil.viewPhoto(InfoPersonActivity.this, headImagePath);
						}
					}
						break;
					default:
						break;
				}
			}
		};

		backButton = (Button) findViewById(R.id.v2_personinfo_back);
		backButton.setOnClickListener(clickListener);
		signLayout = (LinearLayout) findViewById(R.id.v2_me_sign_ll);
		signNumText = (TextView) findViewById(R.id.v2_me_signnum);
		shareLayout = (LinearLayout) findViewById(R.id.v2_me_share_ll);
		scoreLayout = (RelativeLayout) findViewById(R.id.v2_me_score_rl);
		messageLayout = (RelativeLayout) findViewById(R.id.v2_me_xiaoxi_rl);
		messageCountText = (TextView) findViewById(R.id.v2_me_xiaoxi_num);
		caseLayout = (RelativeLayout) findViewById(R.id.v2_me_anjian_rl);
		commentLayout = (RelativeLayout) findViewById(R.id.v2_me_pinglun_rl);
		activityLayout = (RelativeLayout) findViewById(R.id.v2_me_huodong_rl);
		settingsLayout = (RelativeLayout) findViewById(R.id.v2_me_shezhi_rl);
		scoreText = (TextView) findViewById(R.id.v2_me_score_num);
		caseCountText = (TextView) findViewById(R.id.v2_me_anjian_num);
		caseCountLayout = (LinearLayout) findViewById(R.id.ll_v2_me_anjian_num);
		nameText = (TextView) findViewById(R.id.v2_me_info_name);
		phoneText = (TextView) findViewById(R.id.v2_me_info_phone);
		ratingView = (StarRatingView) findViewById(R.id.v2_me_ratingview);
		infoLayout = (RelativeLayout) findViewById(R.id.v2_me_info_rl);
		avatarView = (RoundImageView) findViewById(R.id.v2_me_avatar);

		photoPickerView = (LinearLayout) findViewById(R.id.photo_picker_view);
		viewButton = (Button) findViewById(R.id.view_choose);
		cameraButton = (Button) findViewById(R.id.camera_choose);
		photosButton = (Button) findViewById(R.id.photos_choose);
		cancelButton = (Button) findViewById(R.id.cancel_choose);

		signLayout.setOnClickListener(clickListener);
		shareLayout.setOnClickListener(clickListener);
		scoreLayout.setOnClickListener(clickListener);
		messageLayout.setOnClickListener(clickListener);
		caseLayout.setOnClickListener(clickListener);
		commentLayout.setOnClickListener(clickListener);
		activityLayout.setOnClickListener(clickListener);
		settingsLayout.setOnClickListener(clickListener);
		infoLayout.setOnClickListener(clickListener);
		avatarView.setOnClickListener(clickListener);
		// The picker container has no case in the switch, so taps on its background are consumed
		// without effect.
		photoPickerView.setOnClickListener(clickListener);

		viewButton.setOnClickListener(clickListener);
		cameraButton.setOnClickListener(clickListener);
		photosButton.setOnClickListener(clickListener);
		cancelButton.setOnClickListener(clickListener);

		// The activity and message rows are made visible only for city code "153"; otherwise they
		// keep the visibility set in the layout.
		if (SysConfig.getNowcitycode().equals("153"))
		{
			activityLayout.setVisibility(View.VISIBLE);
			messageLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 启动相机或选择照片
	 * 
	 * @param way: 0-相机 1-选择照片
	 */
	private void startPhotoPicker(int way)
	{
		Intent intent = null;
		// KitKat and later use ACTION_OPEN_DOCUMENT; older versions fall back to
		// ACTION_GET_CONTENT.
		boolean isKitKat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
		if (way == 0)
		{
			intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The camera writes the full photo straight into headImagePath, so its result may
			// carry no data URI.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(headImagePath)));
			// Request codes 2 (camera) and 3 (picker) both lead to the crop step in
			// onActivityResult.
			startActivityForResult(intent, 2);
		}
		else
		{
			if (isKitKat)
			{
				intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
			}
			else
			{
				intent = new Intent(Intent.ACTION_GET_CONTENT);
			}
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			intent.setType("image/*");
			startActivityForResult(Intent.createChooser(intent, "选择照片"), 3);
		}
	}

	/**
	 * 获取用户信息和未读消息数
	 */
	private void loadUserInfo()
	{
		userTask = new AsyncTask<Void, Void, List<UserBO>>()
		{
			@Override
			protected List<UserBO> doInBackground(Void... params)
			{
				// Returns null when there is no local phone number, which onPostExecute treats as
				// nothing to show.
				if (personalInfo == null || personalInfo.getTelPhone() == null
						|| personalInfo.getTelPhone().equals(""))
				{
					return null;
				}
				if (!SysConfig.isDBdata())
				{
					return (new UserDAO()).getUserListData(null, 0, 0,
							personalInfo.getTelPhone());
				}
				else
				{
					// Local mode builds a single UserBO from the stored record; fields not copied
					// here keep whatever a new UserBO holds.
					List<UserBO> People_DBdata = new ArrayList<UserBO>();
					UserBO userBODB = new UserBO();
					InfoPersonalBO mPerson = InfoPersonalDAO.queryCurinfoPersonal();
					if (mPerson != null)
					{
						userBODB.setUserName(mPerson.getName());
						userBODB.setCellPhone(mPerson.getTelPhone());
						userBODB.setDistrictID(mPerson.getDistrictID());
						userBODB.setStreetID(mPerson.getStreetID());
						userBODB.setCommunityID(mPerson.getCommunityID());
						userBODB.setPos(mPerson.getRanking());
						userBODB.setMark(mPerson.getMark());
						userBODB.setCurMark(mPerson.getCurMark());
						userBODB.setAge(mPerson.getAge());
						userBODB.setGender(mPerson.getSex());
						userBODB.setLevel(mPerson.getLevel());
						People_DBdata.add(userBODB);
						return People_DBdata;

					}
					else
						return null;
				}

			}

			@Override
			protected void onPostExecute(List<UserBO> result)
			{
				// Skips all UI updates if the task was cancelled or the list is null or empty.
				if (userTask == null || userTask.isCancelled() || result == null
						|| result.size() <= 0)
				{
					return;
				}
				// The unread count comes from MsgManager, not from the loaded list.
				int msgCount = MsgManager.getInstance().getMsgUnreadCount(
						InfoPersonActivity.this);
				if (msgCount > 0)
				{
					messageCountText.setVisibility(View.VISIBLE);
					messageCountText.setText(msgCount + "");
				}
				else
				{
					messageCountText.setVisibility(View.GONE);
				}

				userBO = result.get(0);
				scoreText.setText(userBO.getCurMark() + "");
				nameText.setText(userBO.getUserName());
				phoneText.setText(userBO.getCellPhone());
				ratingView.setRating(userBO.getLevel());
				signNumText.setText(userBO.getContinueDate() + "");
				// Only network results are written back, since local mode already read from that
				// record.
				if (!SysConfig.isDBdata())
				{
					// 更新人员信息到本地
					InfoPersonalDAO personalDAO = new InfoPersonalDAO();
					InfoPersonalBO infoPersonalBO = personalDAO.queryCurinfoPersonal();
					infoPersonalBO.setName(userBO.getUserName());
					infoPersonalBO.setTelPhone(userBO.getCellPhone());
					infoPersonalBO.setDistrictID(userBO.getDistrictID());
					infoPersonalBO.setStreetID(userBO.getStreetID());
					infoPersonalBO.setCommunityID(userBO.getCommunityID());
					infoPersonalBO.setRanking(userBO.getPos());
					infoPersonalBO.setMark(userBO.getMark());
					infoPersonalBO.setCurMark(userBO.getCurMark());
					// Exchanged points are derived as total minus current: mark 120 and curMark 80
					// store 40.
					infoPersonalBO
							.setExcMark(userBO.getMark() - userBO.getCurMark());
					infoPersonalBO.setHeadImgPath(userBO.getHeadImgPath());
					infoPersonalBO.setAge(userBO.getAge());
					infoPersonalBO.setSex(userBO.getGender());
					infoPersonalBO.setVolInfoStr(userBO.getVolInfoStr());
					infoPersonalBO.setId(userBO.getUserID());
					infoPersonalBO.setLevel(userBO.getLevel());
					infoPersonalBO.setContinueDate(userBO.getContinueDate());
					infoPersonalBO.setIsSigned(userBO.getIsSigned());

					new InfoPersonalDAO().saveInfoPerson(infoPersonalBO);
				}
			}

			@Override
			protected void onPreExecute()
			{
				// Runs on the UI thread before doInBackground, so doInBackground reads this fresh
				// record.
				personalInfo = InfoPersonalDAO.queryCurinfoPersonal();
			}
		};
		userTask.execute();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Cancelled or failed results are ignored, leaving the avatar unchanged.
		if (resultCode == RESULT_OK)
		{
			try
			{
				boolean isKitKat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
				switch (requestCode)
				{
					// 拍照或从相册选择照片后，调到图片编辑
					case 2:
					case 3:
					{
						Intent intent = new Intent("com.android.camera.action.CROP");
						// Picker results carry a data URI; a camera result without one falls back
						// to the photo already written to headImagePath.
						if (data != null && data.getData() != null)
						{
							if (isKitKat)
							{
								// On KitKat and later the content URI is resolved to a file path
								// and passed on as a file URI.
								intent.setDataAndType(Uri.parse("file:///"
										+ FileUtil.uriToPath(this, data.getData(), null)),
										"image/*");
							}
							else
							{
								intent.setDataAndType(data.getData(), "image/*");
							}
						}
						else
						{
							intent.setDataAndType(Uri.fromFile(new File(headImagePath)),
									"image/*");
						}
						// The crop writes a 1:1, 130 by 130 image back to headImagePath and also
						// returns it as the data bitmap that case 4 reads.
						intent.putExtra(MediaStore.EXTRA_OUTPUT,
								Uri.fromFile(new File(headImagePath)));
						intent.putExtra("crop", "true");
						intent.putExtra("aspectX", 1);
						intent.putExtra("aspectY", 1);
						intent.putExtra("outputX", 130);
						intent.putExtra("outputY", 130);
						intent.putExtra("noFaceDetection", true);
						intent.putExtra("return-data", true);
						startActivityForResult(intent, 4);
						break;
					}
					// 图片编辑后，上传照片到服务器
					case 4:
						// The cropped bitmap is shown at once, before the upload finishes; the
						// upload sends the file at headImagePath, not this bitmap.
						Bitmap bitmap = data.getParcelableExtra("data");
						avatarView.setBackgroundDrawable(null);
						avatarView.setImageBitmap(bitmap);
						progressDialog = new XProgressDialog(this,
								R.style.xprogressdialog);
						progressDialog.setMessage("正在上传人员头像...");
						progressDialog
								.setOnCancelListener(new DialogInterface.OnCancelListener()
								{
									@Override
									public void onCancel(DialogInterface dialog)
									{
										if (uploadTask != null
												&& uploadTask.getStatus() != AsyncTask.Status.FINISHED)
										{
											uploadTask.cancel(true);
										}
									}
								});
						progressDialog.show();

						uploadTask = new AsyncTask<Void, Void, Boolean>()
						{
							@Override
							protected Boolean doInBackground(Void... params)
							{
								CommonResult result = MultimediaDAO
										.uploadHead(headImagePath);
								// Success needs a non-null result with CODE_SUCCESS; a null result
								// counts as failure.
								if (result != null && result.getErrorCode() == CommonResult.CODE_SUCCESS)
								{
									return true;
								}
								return false;
							}

							@Override
							protected void onPostExecute(Boolean result)
							{
								// Either outcome dismisses the dialog and only the toast differs;
								// a cancelled task never reaches here, because AsyncTask calls
								// onCancelled instead.
								if (result)
								{
									progressDialog.dismiss();
									Toast.makeText(getApplicationContext(),
											"上传头像成功！", Toast.LENGTH_SHORT).show();
								}
								else
								{
									progressDialog.dismiss();
									Toast.makeText(getApplicationContext(),
											"上传头像失败！", Toast.LENGTH_SHORT).show();
								}
							}
						};
						uploadTask.execute();
						break;
					default:
						break;
				}
			}
			catch (Exception e)
			{
				// Any exception while setting up the crop or the upload is only logged.
				Logger.error("[InfoPersonActivity]", e.getMessage());
			}
		}
	}
}
