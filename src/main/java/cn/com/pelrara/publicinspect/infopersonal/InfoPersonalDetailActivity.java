/*
 * Shows the current user's locally stored profile (name, phone, age, sex, community or volunteer
 * statuses and head image) and opens an editor screen for each tapped row. onResume reads the
 * profile from InfoPersonalDAO and fills the views, then starts a background load. When
 * SysConfig.isDBdata() is false, that load fetches the user by phone through UserDAO and writes
 * the result back into the local profile. Tapping the head image runs a chain of activity results:
 * a choice screen (request 1), the camera or a picker (2 or 3), a crop screen (4), then a task
 * that uploads the file at imagePath through MultimediaDAO. The fields personalInfo, imagePath,
 * loadTask and uploadTask are shared by the lifecycle methods, the click listener and both tasks.
 */
package cn.com.pelrara.publicinspect.infopersonal;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrara.publicinspect.BaseActivity;
import cn.com.pelrara.publicinspect.R;
import cn.com.pelrara.publicinspect.home.HomeNewsDAO;
import cn.com.pelrara.publicinspect.home.UserBO;
import cn.com.pelrara.publicinspect.home.UserDAO;
import cn.com.pelrara.publicinspect.multimedia.MultimediaDAO;
import cn.com.pelrara.publicinspect.util.FileUtil;
import cn.com.pelrara.publicinspect.util.Logger;
import cn.com.pelrara.publicinspect.util.cache.ImageLoader;
import cn.com.pelrara.publicinspect.util.config.SysConfig;
import cn.com.pelrara.publicinspect.util.constance.Directory;
import cn.com.pelrara.publicinspect.util.eventtype.EventTypeDAO;
import cn.com.pelrara.publicinspect.util.netaccess.CommonResult;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class InfoPersonalDetailActivity extends BaseActivity
{

	/**
	 * Prefix passed to Logger.error when onActivityResult catches an exception.
	 */
	private String logTag = "[InfoPersonalDetailActivity]";

	private Button backButton;
	private Button saveButton;
	private RelativeLayout imageLayout;
	private RelativeLayout nameLayout;
	private RelativeLayout telephoneLayout;
	private RelativeLayout ageLayout;
	private RelativeLayout sexLayout;
	private RelativeLayout volInfoLayout;
	private RelativeLayout communityLayout;
	private ImageView headImage;
	private TextView nameText;
	private TextView telephoneText;
	private TextView ageText;
	private TextView sexText;
	private TextView communityText;

	/**
	 * Hint row shown when no community name could be resolved and hidden when one was.
	 */
	private TextView communityDetailText;
	/**
	 * Head-image cache file, set in onResume to Directory.CACHE_HEADIMAGE + phone + ".jpg"; it is
	 * also where the camera and the crop screen write and what the upload task sends.
	 */
	private String imagePath;
	private View.OnClickListener clickListener;
	/**
	 * Profile snapshot read from InfoPersonalDAO in onResume and again in the load task's
	 * onPreExecute; the click handlers read it directly.
	 */
	private InfoPersonalBO personalInfo;
	private ProgressDialog progressDialog;
	/**
	 * Set to the first user returned by the most recent load that was applied.
	 */
	private UserBO currentUser = new UserBO();
	/**
	 * Running profile load; applyUsers checks this field and drops results once it is cleared or
	 * cancelled.
	 */
	private AsyncTask<Void, Void, List<UserBO>> loadTask;
	/**
	 * Dialog and task for the cropped head-image upload; onDestroy dismisses and cancels them.
	 */
	private ProgressDialog uploadDialog;
	private AsyncTask<Void, Void, Boolean> uploadTask;

	private TextView volNameText;
	private TextView volStatusText;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.infoperson_detail);
		// initViews has to run first because the listeners are attached to the views it looks up.
		initViews();
		initListeners();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// The DAO instance is discarded; queryCurinfoPersonal is called through the class.
		new InfoPersonalDAO();
		// Reading in onResume rather than onCreate lets the screen show values changed in the
		// editor activities once the user comes back.
		personalInfo = InfoPersonalDAO.queryCurinfoPersonal();
		if (personalInfo != null)
		{
			if (personalInfo.getName() != null && !"".equalsIgnoreCase(personalInfo.getName()))
			{
				nameText.setText(personalInfo.getName());

			}
			// Community text and head image are only set up when a phone number is stored, because
			// the image cache file is named after the phone; without one, only the community hint
			// is shown.
			if (personalInfo.getTelPhone() != null && !"".equalsIgnoreCase(personalInfo.getTelPhone()))
			{
				// Region ids are turned into names, and only the first row is used, joined with
				// dashes, so names A, B and C show as "A-B-C".
				ArrayList<HashMap<String, String>> listString = new EventTypeDAO().getName(
						personalInfo.getDistrictID(), personalInfo.getStreetID(), personalInfo.getCommunityID());

				if (listString != null && listString.size() > 0)
				{
					HashMap<String, String> map = listString.get(0);
					communityText.setText(map.get("DistrictName") + "-" + map.get("StreetName") + "-"
							+ map.get("CommunityName"));
					communityDetailText.setVisibility(View.GONE);

				}
				else
				{
					communityText.setText("未填写");
					communityDetailText.setVisibility(View.VISIBLE);
				}
				telephoneText.setText(personalInfo.getTelPhone());
				// For example, phone "123" gives CACHE_HEADIMAGE + "123.jpg"; the same path is
				// handed to ImageLoader below as its cache target.
				imagePath = Directory.CACHE_HEADIMAGE + personalInfo.getTelPhone() + ".jpg";
				// A cached file takes priority over the server: the server path is fetched through
				// ImageLoader only when no local file exists.
				if (!new File(imagePath).exists())
				{
					// 本地不存在
					if (personalInfo.getHeadImgPath() != null && !personalInfo.getHeadImgPath().equals(""))
					{
						String path = personalInfo.getHeadImgPath();
						String url = HomeNewsDAO.getNewsImageChuang(path);
						ImageLoader.getInstance().load(headImage, R.drawable.pic_loading_mini, url,
								Directory.CACHE_HEADIMAGE + personalInfo.getTelPhone() + ".jpg", R.drawable.img_head);
					}
					else
					{
						// 本地没有图片，服务器也没图片
						headImage.setImageBitmap(null);
						// With no local or server image, the bitmap is cleared so only the default
						// head background shows.
						headImage.setBackgroundResource(R.drawable.img_head);
					}
				}
				else
				{
					// 本地有图片
					Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
					headImage.setImageBitmap(bitmap);
				}
			}
			else
			{
				communityDetailText.setVisibility(View.VISIBLE);
			}

			// Null, empty and "0" all count as not filled in ("未填写").
			if (personalInfo.getAge() == null || "".equals(personalInfo.getAge()) || "0".equals(personalInfo.getAge()))
			{
				ageText.setText("未填写");
			}
			else
			{
				ageText.setText(personalInfo.getAge());
			}

			// Sex code "0" shows female, "1" male and any other value "未填写"; a null sex leaves the
			// view's text as it was.
			if (personalInfo.getSex() != null)
			{

				if ("0".equals(personalInfo.getSex()))
				{
					sexText.setText("女");
				}
				else if ("1".equals(personalInfo.getSex()))
				{
					sexText.setText("男");
				}
				else
				{
					sexText.setText("未填写");
				}
			}
			// Fixed two-line label whose lines pair in order with the statuses for volunteer ids
			// "1" and "2" below.
			volNameText.setText("城市管理志愿者\n妇联志愿者");
			HashMap<String, String> map = personalInfo.getVolInfoMap();

			// For example, a map {"1":"2"} with no "2" key gives "已通过\n未申请".
			String status1 = getStatusText(map, "1");
			String status2 = getStatusText(map, "2");
			String status = status1 + "\n" + status2;
			volStatusText.setText(status);
		}
		// Only one load runs at a time: a live earlier task is cancelled and cleared before a new
		// one starts, and AsyncTask does not call onPostExecute for a cancelled task, so its
		// result is dropped.
		if (this.loadTask == null || this.loadTask.isCancelled())
			this.loadUserInfo();
		else
		{
			this.loadTask.cancel(true);
			this.loadTask = null;
			this.loadUserInfo();
		}
	}

	/**
	 * Maps a volunteer status code: "1" pending review, "2" approved, "3" rejected, and any other
	 * value or a missing key "未申请" (not applied).
	 */
	private String getStatusText(HashMap<String, String> map, String volId)
	{
		String status = map.get(volId);
		return status != null && "1".equals(status) ? "待审核" : status != null && "2".equals(status) ? "已通过"
				: status != null && "3".equals(status) ? "未通过" : "未申请";
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	protected void onDestroy()
	{
		// Dialogs are dismissed and tasks cancelled so their callbacks are not delivered as
		// onPostExecute to the destroyed activity.
		if (this.progressDialog != null)
		{
			this.progressDialog.dismiss();
			this.progressDialog = null;
		}
		if (this.uploadDialog != null)
		{
			this.uploadDialog.dismiss();
			this.uploadDialog = null;
		}
		if (this.uploadTask != null)
		{
			this.uploadTask.cancel(true);
			this.uploadTask = null;
		}
		if (this.loadTask != null && !this.loadTask.isCancelled())
		{
			this.loadTask.cancel(true);
			loadTask = null;
		}
		super.onDestroy();
	}

	private void initViews()
	{
		backButton = (Button) findViewById(R.id.backButton);
		saveButton = (Button) findViewById(R.id.saveButton);
		imageLayout = (RelativeLayout) findViewById(R.id.infoperson_image);
		nameLayout = (RelativeLayout) findViewById(R.id.infoperson_name);
		telephoneLayout = (RelativeLayout) findViewById(R.id.infoperson_telephone);
		// The phone row is made non-clickable and gets no listener in initListeners.
		telephoneLayout.setClickable(false);
		ageLayout = (RelativeLayout) findViewById(R.id.infoperson_age);
		sexLayout = (RelativeLayout) findViewById(R.id.infoperson_sex);
		communityLayout = (RelativeLayout) findViewById(R.id.infoperson_community);
		volInfoLayout = (RelativeLayout) findViewById(R.id.infoperson_volinfo);
		headImage = (ImageView) findViewById(R.id.image);
		nameText = (TextView) findViewById(R.id.name);
		telephoneText = (TextView) findViewById(R.id.telephone);
		ageText = (TextView) findViewById(R.id.age);
		sexText = (TextView) findViewById(R.id.sex);
		communityText = (TextView) findViewById(R.id.community);
		communityDetailText = (TextView) findViewById(R.id.infoperson_detail_community);
		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle("请稍后...");
		progressDialog.setMessage("正在处理中,请稍后...");

		volNameText = (TextView) findViewById(R.id.volName);
		volStatusText = (TextView) findViewById(R.id.volStatus);

		// The city code decides which extra row is shown: one code shows the community row,
		// another the volunteer row, and any other code hides both.
		if ("2927".equals(SysConfig.getNowcitycode()))
		{
			communityLayout.setVisibility(View.VISIBLE);
			volInfoLayout.setVisibility(View.GONE);
		}
		else if ("153".equals(SysConfig.getNowcitycode()))
		{
			communityLayout.setVisibility(View.GONE);
			volInfoLayout.setVisibility(View.VISIBLE);
		}
		else
		{
			communityLayout.setVisibility(View.GONE);
			volInfoLayout.setVisibility(View.GONE);
		}
	}

	private void initListeners()
	{
		clickListener = new View.OnClickListener()
		{
			// Loaded once per listener and reused to shake whichever required field is missing.
			Animation shakeAnim = AnimationUtils.loadAnimation(InfoPersonalDetailActivity.this, R.anim.shake);

			@Override
			public void onClick(View v)
			{

				switch (v.getId())
				{

					case R.id.backButton:
						// Back returns RESULT_CANCELED and save returns RESULT_OK; neither writes
						// anything here, they only close the screen.
						InfoPersonalDetailActivity.this.setResult(RESULT_CANCELED);
						finish();
						break;
					case R.id.saveButton:
						InfoPersonalDetailActivity.this.setResult(RESULT_OK);
						finish();
						break;
					case R.id.infoperson_image:
						// Changing the head image requires both phone and name, since the upload
						// and cache file are keyed by phone; otherwise a toast appears and each
						// missing field shakes.
						if (personalInfo.getTelPhone() == null || "".equalsIgnoreCase(personalInfo.getTelPhone())
								|| personalInfo.getName() == null || "".equalsIgnoreCase(personalInfo.getName()))
						{
							Toast.makeText(InfoPersonalDetailActivity.this.getApplicationContext(), "请先完成注册!", Toast.LENGTH_SHORT).show();

							if (personalInfo.getName() == null || "".equalsIgnoreCase(personalInfo.getName()))
								nameText.startAnimation(shakeAnim);
							if (personalInfo.getTelPhone() == null || "".equalsIgnoreCase(personalInfo.getTelPhone()))
								telephoneText.startAnimation(shakeAnim);

						}
						else
						{
							Intent intent = new Intent(InfoPersonalDetailActivity.this, InfoPersonalImageActivity.class);
							// Request code 1 starts the image chain handled in onActivityResult.
							startActivityForResult(intent, 1);
						}
						break;
					case R.id.infoperson_name:
						// The editor gets the field label under "个人信息" and the currently shown
						// text under "个人信息内容".
						Intent intent2 = new Intent(InfoPersonalDetailActivity.this, InfoPersonalEditActivity.class);
						intent2.putExtra("个人信息", "姓名");
						intent2.putExtra("个人信息内容", (String) nameText.getText());
						startActivity(intent2);

						break;
					case R.id.infoperson_telephone:
						Intent intent3 = new Intent(InfoPersonalDetailActivity.this, InfoPersonalEditActivity.class);
						intent3.putExtra("个人信息", "电话");
						intent3.putExtra("个人信息内容", (String) telephoneText.getText());
						startActivity(intent3);
						break;
					case R.id.infoperson_age:
						Intent intent4 = new Intent(InfoPersonalDetailActivity.this, InfoPersonalEditActivity.class);
						intent4.putExtra("个人信息", "年龄");
						intent4.putExtra("个人信息内容", (String) ageText.getText());
						startActivity(intent4);
						break;
					case R.id.infoperson_sex:
						Intent intent5 = new Intent(InfoPersonalDetailActivity.this, InfoPersonalEditActivity.class);
						intent5.putExtra("个人信息", "性别");
						intent5.putExtra("个人信息内容", (String) sexText.getText());
						startActivity(intent5);
						break;
					case R.id.infoperson_volinfo:
						Intent intent6 = new Intent(InfoPersonalDetailActivity.this, VolunteerSetActvity.class);
						startActivity(intent6);
						break;
					case R.id.infoperson_community:
						// Choosing a community requires a phone; the picker gets a source marker
						// and the currently shown community text.
						if (personalInfo.getTelPhone() == null || "".equalsIgnoreCase(personalInfo.getTelPhone()))
						{

							Toast.makeText(InfoPersonalDetailActivity.this, "未注册", Toast.LENGTH_SHORT).show();
						}
						else
						{

							Intent intent1 = new Intent(InfoPersonalDetailActivity.this, CommunityQueryActivity.class);
							intent1.putExtra("from", "infopersondetail");
							intent1.putExtra("community", communityText.getText());
							startActivity(intent1);
						}
						break;
				}
			}
		};
		backButton.setOnClickListener(clickListener);
		saveButton.setOnClickListener(clickListener);
		imageLayout.setOnClickListener(clickListener);
		nameLayout.setOnClickListener(clickListener);
		ageLayout.setOnClickListener(clickListener);
		sexLayout.setOnClickListener(clickListener);
		communityLayout.setOnClickListener(clickListener);
		volInfoLayout.setOnClickListener(clickListener);
	}

	@Override
	public void onBackPressed()
	{
		// Hardware back behaves like the back button and returns RESULT_CANCELED.
		InfoPersonalDetailActivity.this.setResult(RESULT_CANCELED);
		finish();
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// 默认为4.4之前
		boolean SDKVersionKitkat = false;
		// Only RESULT_OK results continue the chain, so cancelling any step stops it; exceptions
		// are logged and not rethrown.
		if (resultCode == RESULT_OK)
		{
			try
			{
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
				{
					SDKVersionKitkat = true;
				}
				if (requestCode == 1)
				{
					// The choice screen returns "camera" or "photos": the camera writes straight
					// to imagePath (request 2), and the picker uses ACTION_OPEN_DOCUMENT from
					// KitKat on and ACTION_GET_CONTENT before (request 3).
					String from = data.getStringExtra("choice");
					if (from != null && !"".equalsIgnoreCase(from))
					{
						if (from.equals("camera"))
						{
							Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							Uri uri = Uri.fromFile(new File(imagePath));
							intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
							startActivityForResult(intent, 2);
						}
						else if (from.equals("photos"))
						{
							Intent intent = null;
							if (SDKVersionKitkat)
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
				}
				else if (requestCode == 2 || requestCode == 3)
				{
					// The crop source is the returned URI when present, turned into a file URI
					// through FileUtil from KitKat on; with no URI, it is the file at imagePath
					// where the camera was told to write.
					Intent intent = new Intent("com.android.camera.action.CROP");
					if (data != null && data.getData() != null)
					{
						if (SDKVersionKitkat)
						{
							String realPath = FileUtil.uriToPath(this, data.getData(), null);
							Uri uri = Uri.parse("file:///" + realPath);
							intent.setDataAndType(uri, "image/*");
						}
						else
						{
							intent.setDataAndType(data.getData(), "image/*");
						}
					}
					else
					{
						intent.setDataAndType(Uri.fromFile(new File(imagePath)), "image/*");
					}
					// Crop output is a square 130 by 130 image written to imagePath and also
					// returned as a bitmap because "return-data" is true.
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(imagePath)));
					intent.putExtra("crop", "true"); // 才能出剪辑的小方框，不然没有剪辑功能，只能选取图片
					intent.putExtra("aspectX", 1); // 放大缩小比例的X
					intent.putExtra("aspectY", 1);// 放大缩小比例的Y
					intent.putExtra("outputX", 130);// 这个是set的固定图片的像素点
					intent.putExtra("outputY", 130);// 同上
					intent.putExtra("noFaceDetection", true); // 关闭人脸检测
					intent.putExtra("return-data", true);// 是否是返回一个文件的
															// true:返回一个Bitmap，然后需要在
															// onActivityResult通过Intent.getParcelableExtra("data");
															// false:不返回Bitmap,单需要制定一个输出文件位置
					startActivityForResult(intent, 4);
				}
				else if (requestCode == 4)
				{
					// The returned bitmap is only for display; the upload reads the file at
					// imagePath instead.
					Bitmap bitmap = data.getParcelableExtra("data");
					headImage.setBackgroundDrawable(null);
					headImage.setImageBitmap(bitmap);
					// The dialog is cancelable, and cancelling it cancels the upload if it has not
					// finished.
					uploadDialog = ProgressDialog.show(this, null, "正在上传头像，请稍候...", true, true,
							new DialogInterface.OnCancelListener()
							{
								@Override
								public void onCancel(DialogInterface dialog)
								{
									if (uploadTask != null
											&& uploadTask.getStatus() != AsyncTask.Status.FINISHED)
										uploadTask.cancel(true);
								}
							});
					uploadDialog.show();
					uploadTask = new AsyncTask<Void, Void, Boolean>()
					{
						@Override
						protected Boolean doInBackground(Void... params)
						{
							return this.uploadHead(params);
						}

						@Override
						protected void onPostExecute(Boolean result)
						{
							this.uploadResult(result);
						}

						protected Boolean uploadHead(Void... params)
						{
							CommonResult result = MultimediaDAO.uploadHeadImage(imagePath,
									personalInfo.getTelPhone());
							// A null result or any error code other than CODE_SUCCESS counts as
							// failure.
							if (result != null && result.getErrorCode() == CommonResult.CODE_SUCCESS)
								return true;
							else
								return false;
						}

						protected void uploadResult(Boolean result)
						{
							// The dialog is dismissed in both cases; only the toast text differs.
							if (result)
							{
								uploadDialog.dismiss();
								Toast.makeText(getApplicationContext(), "上传头像成功！", Toast.LENGTH_SHORT).show();
							}
							else
							{
								uploadDialog.dismiss();
								Toast.makeText(getApplicationContext(), "上传头像失败！", Toast.LENGTH_SHORT).show();
							}

						}
					};
					uploadTask.execute();
				}
			}
			catch (Exception exception)
			{
				Logger.error(this.logTag, exception.getMessage());
			}
		}
	}

	private void loadUserInfo()
	{

		loadTask = new AsyncTask<Void, Void, List<UserBO>>()
		{
			@Override
			protected List<UserBO> doInBackground(Void... params)
			{
				return this.loadUsers(params);
			}

			@Override
			protected void onPreExecute()
			{
				// onPreExecute runs on the UI thread, so personalInfo is refreshed before
				// doInBackground reads it.
				new InfoPersonalDAO();
				personalInfo = InfoPersonalDAO.queryCurinfoPersonal();
			}

			@Override
			protected void onPostExecute(List<UserBO> result)
			{
				this.applyUsers(result);
			}

			/** 加载用户数据 **/
			protected List<UserBO> loadUsers(Void... params)
			{
				// Without a stored phone, the task returns null and applyUsers does nothing.
				if (personalInfo == null || personalInfo.getTelPhone() == null
						|| personalInfo.getTelPhone().equals(""))
					return null;
				List<UserBO> users = null;
				// Remote mode queries UserDAO by phone; local mode wraps the stored profile in a
				// one-element list, and users stays null when no profile is stored.
				if (!SysConfig.isDBdata())
				{
					users = new UserDAO().getUserListData(null, 0, 0, personalInfo.getTelPhone());
				}
				else
				{
					List<UserBO> localUsers = new ArrayList<UserBO>();
					UserBO user = new UserBO();

					new InfoPersonalDAO();
					// This local variable shadows the field and rereads the store on the
					// background thread.
					InfoPersonalBO personalInfo = InfoPersonalDAO.queryCurinfoPersonal();
					if (personalInfo != null)
					{
						user.setUserName(personalInfo.getName());
						user.setCellPhone(personalInfo.getTelPhone());
						user.setDistrictID(personalInfo.getDistrictID());
						user.setStreetID(personalInfo.getStreetID());
						user.setCommunityID(personalInfo.getCommunityID());
						user.setPos(personalInfo.getRanking());
						user.setMark(personalInfo.getMark());
						user.setCurMark(personalInfo.getCurMark());
						user.setVolInfoStr(personalInfo.getVolInfoStr());
						localUsers.add(user);
						users = localUsers;
					}
				}
				return users;
			}

			/** 将返回的数据保存到本地 **/
			protected void applyUsers(List<UserBO> result)
			{
				// Results are dropped if the field was cleared or the task cancelled in the
				// meantime, as onDestroy does.
				if (loadTask == null || loadTask.isCancelled())
					return;
				if (result != null && result.size() > 0)
				{
					currentUser = result.get(0);
					// Only remote results are written back; in local mode the data came from the
					// same store.
					if (!SysConfig.isDBdata())
					{
						new InfoPersonalDAO();
						InfoPersonalBO personalInfo = InfoPersonalDAO.queryCurinfoPersonal();
						personalInfo.setId(currentUser.getUserID());
						personalInfo.setName(currentUser.getUserName());
						personalInfo.setTelPhone(currentUser.getCellPhone());
						personalInfo.setDistrictID(currentUser.getDistrictID());
						personalInfo.setStreetID(currentUser.getStreetID());
						personalInfo.setCommunityID(currentUser.getCommunityID());
						personalInfo.setRanking(currentUser.getPos());
						personalInfo.setMark(currentUser.getMark());
						personalInfo.setCurMark(currentUser.getCurMark());
						// Exchanged marks are the total minus the current marks, so 100 and 30
						// give 70.
						personalInfo.setExcMark(currentUser.getMark() - currentUser.getCurMark());
						personalInfo.setVolInfoStr(currentUser.getVolInfoStr());
						personalInfo.setId(currentUser.getUserID());
						// The saved profile is what the next onResume displays; the views are not
						// refreshed here.
						new InfoPersonalDAO().saveInfoPerson(personalInfo);
					}
				}
			}
		};
		loadTask.execute();
	}

}
