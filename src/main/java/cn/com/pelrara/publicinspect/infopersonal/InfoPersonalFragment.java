/*
 * Shows the stored user's profile and credit figures on a personal-centre screen, and sends taps
 * on its rows and buttons to the login, detail and credit activities. The view tree is inflated
 * once in onCreate and returned from onCreateView, so every later step works on the same rootView.
 * Each onResume re-reads the stored personal record and refreshViews resets and fills the widgets
 * from it. It then starts loadUserInfo, whose AsyncTask gets user data remotely or from the local
 * record and updates the credit texts and the login label. The infoPerson field is shared by the
 * click handler, refreshViews and the task, and is replaced on every resume and again before each
 * task runs.
 */
package cn.com.pelrara.publicinspect.infopersonal;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrara.publicinspect.BaseFragment;
import cn.com.pelrara.publicinspect.FuncBo;
import cn.com.pelrara.publicinspect.MainActivity;
import cn.com.pelrara.publicinspect.MainFunctionBtnBO;
import cn.com.pelrara.publicinspect.R;
import cn.com.pelrara.publicinspect.home.HomeNewsDAO;
import cn.com.pelrara.publicinspect.home.UserBO;
import cn.com.pelrara.publicinspect.home.UserDAO;
import cn.com.pelrara.publicinspect.infopersonal.V2.InfoPersonActivity;
import cn.com.pelrara.publicinspect.util.cache.ImageLoader;
import cn.com.pelrara.publicinspect.util.config.SysConfig;
import cn.com.pelrara.publicinspect.util.constance.Directory;
import cn.com.pelrara.publicinspect.util.monitor.MonitorStatUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class InfoPersonalFragment extends BaseFragment
{
	/**
	 * Request code used when a tap on the image row sends a user with no phone number to the login
	 * screen through startActivityForResult.
	 */
	public static final int InfoPersonalDetailActivityCode = 1;
	
	private ViewGroup rootView;
	
	private Button rightButton;//兑换
	private Button loginButton;//登录
	
	private RelativeLayout imageLayout;
	private RelativeLayout weixinLayout;
	private RelativeLayout sinaWeiboLayout;
	private RelativeLayout tencentWeiboLayout;
	private RelativeLayout sohuWeiboLayout;
	
	private RelativeLayout curCreditLayout;
	private RelativeLayout sumCreditLayout;
	private RelativeLayout exchangedCreditLayout;
	private View creditContent;
	
	private TextView nameText;
	
	private ImageView headImage ;

	private TextView telephoneText;
	
	private TextView weixinText;
	private TextView sinaWeiboText;
	private TextView tencentWeiboText;
	private TextView sohuWeiboText;
	
	private TextView curCreditText;
	private TextView sumCreditText;
	private TextView exchangedCreditText;
	
	/**
	 * Holds the first user returned by the latest applied load; showUsers replaces it.
	 */
	private UserBO userBo = new UserBO();
	/**
	 * Reused for every navigation; each click case assigns a fresh Intent before starting an
	 * activity.
	 */
	private Intent intent = new Intent();
	
	/**
	 * Null means no stored record, and a null or empty phone number is treated as not logged in
	 * everywhere it is checked.
	 */
	private InfoPersonalBO infoPerson; //当前个人信息
	
	/**
	 * Tracks only the most recent load; onResume and onDestroy cancel it, and showUsers drops
	 * results once it is null or cancelled.
	 */
	private AsyncTask<Void, Void, List<UserBO>> userTask;
    

	private View.OnClickListener clickListener ;

	
	@Override
	public ViewGroup onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		// rootView was inflated in onCreate, which runs before onCreateView, so the inflater and
		// container passed here are not used.
		return rootView;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Inflating here, with no parent, lets initViews and the listener setup run before
		// onCreateView, which only returns this tree.
		rootView = (ViewGroup)LayoutInflater.from(getActivity()).inflate(
				R.layout.infopersonalfragment, null);
		getMainActivity().addBackButton(new MainActivity.BackButtonBO("个人中心", null));

		// initViews must come before buildTitle and setClickListeners, because both work on the
		// views it finds.
		initViews();

		buildTitle("个人中心", MainActivity.getBtnBack(MainFunctionBtnBO.GERENXINXI), rootView, R.id.infoperson_title,R.id.infoperson_back);
	
		// The listener must exist before setClickListeners runs, or a null listener would be
		// attached to every row.
		createClickListener();
        setClickListeners();
       
        MonitorStatUtil.updateActiveNum("myselfNum");

	}
	
	@Override
	public void onDestroy() {
		// A cancelled AsyncTask does not run onPostExecute, so the task cannot write to the
		// widgets of a destroyed fragment.
		if((userTask != null) && (!userTask.isCancelled())){
			userTask.cancel(true);
			userTask = null;
		}
		super.onDestroy();
	}
	
	@Override
	public void onResume() {
		super.onResume();

		// Fades the whole screen in from transparent to opaque over 500 ms, slowing toward the
		// end.
		Animation anim = new AlphaAnimation(0.0F, 1.0F);
		anim.setDuration(500L);
		anim.setInterpolator(new DecelerateInterpolator());
		rootView.startAnimation(anim);

        InfoPersonalDAO infoPersonDAO = new InfoPersonalDAO();
        // Re-read on every resume, so the screen shows whatever record is stored at that moment,
        // for example after returning from the login screen.
        infoPerson = infoPersonDAO.queryCurinfoPersonal();
        
        // refreshViews resets every widget first, so order matters here: the "登录" label set below
        // overrides the "切换" that refreshViews chose for a record with no phone.
        refreshViews();
        
		if ((infoPerson == null) || (infoPerson.getTelPhone() == null) ||
				("".equalsIgnoreCase(infoPerson.getTelPhone()))) {
			loginButton.setText("登录");
		} 
		
		// A fresh load starts on both branches; any earlier task is cancelled first, so showUsers
		// drops its result.
		if((userTask != null) && (!userTask.isCancelled()))
		{
			userTask.cancel(true);
			userTask =null;
			loadUserInfo();
		}
		else
		{
			loadUserInfo();
		}

	}
	

	/**
	 * Looks up each widget once from rootView and decides whether the credit section is visible.
	 */
	private void initViews(){

		imageLayout = (RelativeLayout)rootView.findViewById(R.id.infoperson_image_rlt);
		weixinLayout = (RelativeLayout)rootView.findViewById(R.id.infoperson_weixing_rlt);
		sinaWeiboLayout = (RelativeLayout)rootView.findViewById(R.id.infoperson_weibo_sina_rlt);
		tencentWeiboLayout = (RelativeLayout)rootView.findViewById(R.id.infoperson_weibo_tengxun_rlt);
		sohuWeiboLayout = (RelativeLayout)rootView.findViewById(R.id.infoperson_weibo_sohu_rlt);
		
		headImage = (ImageView)rootView.findViewById(R.id.img_head);
		
		nameText = (TextView)rootView.findViewById(R.id.infoperson_name);
		telephoneText = (TextView)rootView.findViewById(R.id.infoperson_telephone);
		
		weixinText = (TextView)rootView.findViewById(R.id.infoperson_item_weixin_text);
		sinaWeiboText = (TextView)rootView.findViewById(R.id.infoperson_item_weibo_sina_text);
		tencentWeiboText = (TextView)rootView.findViewById(R.id.infoperson_item_weibo_tengxun_text);
		sohuWeiboText = (TextView)rootView.findViewById(R.id.infoperson_item_weibo_sohu_text);
		
		rightButton = (Button)rootView.findViewById(R.id.infoperson_title_right_btn);
		loginButton = (Button)rootView.findViewById(R.id.infoperson_title_login_btn);
		
		curCreditLayout = (RelativeLayout)rootView.findViewById(R.id.infoperson_item_curcredit);
		sumCreditLayout = (RelativeLayout)rootView.findViewById(R.id.infoperson_item_sumcredit);
		exchangedCreditLayout = (RelativeLayout)rootView.findViewById(R.id.infoperson_item_exchangedcredit);
		
		curCreditText = (TextView)rootView.findViewById(R.id.infoperson_item_curcredit_text);
		sumCreditText = (TextView)rootView.findViewById(R.id.infoperson_item_sumcredit_text);
		exchangedCreditText = (TextView)rootView.findViewById(R.id.infoperson_item_exchangedcredit_text);
		creditContent =rootView.findViewById(R.id.credit_content);
		
		  boolean markConverr = false;
	        
	        // The credit section is shown only if the personal-centre button's function list has
	        // an entry whose layout name equals "markconvert", ignoring case; a null or empty list
	        // hides it.
	        List<FuncBo> list = MainActivity.btnList.get(MainActivity.getBtnPos(MainFunctionBtnBO.GERENXINXI)).getFuncs();
	        
	        
	        if(list != null && list.size() > 0) {
	            for(int i = 0; i < list.size(); i++) {
	            	if(list.get(i).getLayoutName().equalsIgnoreCase("markconvert")) {
	            		markConverr = true;
	            		break;
	            	}
	            }
	        }
	        if(markConverr) {
	        	creditContent.setVisibility(View.VISIBLE);
	        }
	        else {
	        	creditContent.setVisibility(View.GONE);
	        }
		
	}
	
	private void createClickListener()
	{
		
			// One listener serves all registered views and dispatches on view id; ids without a
			// case, such as the social-account rows, do nothing.
			clickListener =  new View.OnClickListener(){
				@Override
				public void onClick(View v)
				{
					switch(v.getId()) {
					case R.id.infoperson_image_rlt:
						// Uses the same not-logged-in test as elsewhere. Login is started from the
						// fragment with a request code, while the logged-in path opens the detail
						// screen through the activity with no result.
						if((infoPerson == null) || (infoPerson.getTelPhone() == null) ||
								("".equalsIgnoreCase(infoPerson.getTelPhone()))) {
							Toast.makeText(getActivity(),"请先登录",Toast.LENGTH_SHORT).show();
							intent = new Intent(getMainActivity(), InfoPersonalLoginActivity.class);
							startActivityForResult(intent,InfoPersonalDetailActivityCode);
						}
						else	{
							intent = new Intent(getMainActivity(), InfoPersonalDetailActivity.class);
							getMainActivity().startActivity(intent);
						}
						break;
					case R.id.infoperson_item_curcredit:
						// Any exception while starting the activity is caught and ignored, so the
						// screen stays as it is.
						try {
							intent = new Intent(getMainActivity(), CreditHuaFeiActivity.class);
							getMainActivity().startActivity(intent);
						} catch (Exception e) {
						}
						break;
					case R.id.infoperson_title_right_btn:
						// the V2 user centre: sign-in, points, messages
						getMainActivity().startActivity(new Intent(getMainActivity(), InfoPersonActivity.class));
						break;
					case R.id.infoperson_item_sumcredit:
						intent = new Intent(getMainActivity(), CreditHisListActivity.class);
						getMainActivity().startActivity(intent);
						break;
					case R.id.infoperson_item_exchangedcredit:
						intent = new Intent(getMainActivity(), CreditExchangedListActivity.class);
						getMainActivity().startActivity(intent);
						break;
					case R.id.infoperson_title_login_btn:
						intent = new Intent(getMainActivity(), InfoPersonalLoginActivity.class);
						try {
							// The current button label, "登录" or "切换", is passed to the login
							// screen as its "title" extra.
							intent.putExtra("title", loginButton.getText().toString());
						} catch (Exception e) {
						}
						getMainActivity().startActivity(intent);
						break;
					}
				}
			};

	}
	
	private void setClickListeners()
	{
		imageLayout.setOnClickListener(clickListener);
		weixinLayout.setOnClickListener(clickListener);
		sinaWeiboLayout.setOnClickListener(clickListener);
		tencentWeiboLayout.setOnClickListener(clickListener);
		sohuWeiboLayout.setOnClickListener(clickListener);
		
		rightButton.setOnClickListener(clickListener);
		curCreditLayout.setOnClickListener(clickListener);
		sumCreditLayout.setOnClickListener(clickListener);
		exchangedCreditLayout.setOnClickListener(clickListener);
		loginButton.setOnClickListener(clickListener);
	}
	

	/**
	 * Replaces userTask with a new task and runs it; the callers cancel any earlier task first.
	 */
	private void loadUserInfo(){
		userTask = new AsyncTask<Void, Void, List<UserBO>>(){
			
			
			@Override
			protected List<UserBO> doInBackground(Void... params) {
				List<UserBO> listUser = null;
				// With no phone number nothing is loaded and null is returned, which showUsers
				// turns into the "登录" label.
				if((infoPerson != null) && (infoPerson.getTelPhone() != null) &&(!infoPerson.getTelPhone().equals(""))){
					
					// When SysConfig.isDBdata() is false, the user list is fetched through UserDAO
					// by phone number. Otherwise a one-element list is built from the stored
					// personal record, which is read again here.
					if(!SysConfig.isDBdata()){
				        UserDAO userDao = new UserDAO();
				        listUser = userDao.getUserListData(null, 0, 0, infoPerson.getTelPhone());
					}
					else{
						List<UserBO> list = new ArrayList<UserBO>();
						UserBO userBo = new UserBO();
						InfoPersonalDAO infoPersonDAO = new InfoPersonalDAO();
				        // This local infoPerson shadows the field; if no record is stored,
				        // listUser stays null.
				        InfoPersonalBO infoPerson = infoPersonDAO.queryCurinfoPersonal();
				        if(infoPerson != null){
					        userBo.setUserName(infoPerson.getName());
					        userBo.setCellPhone(infoPerson.getTelPhone());
					        userBo.setDistrictID(infoPerson.getDistrictID());
					        userBo.setStreetID(infoPerson.getStreetID());
					        userBo.setCommunityID(infoPerson.getCommunityID());
					        userBo.setPos(infoPerson.getRanking());
					        userBo.setMark(infoPerson.getMark());
					        userBo.setCurMark(infoPerson.getCurMark());
					        userBo.setAge(infoPerson.getAge());
							userBo.setGender(infoPerson.getSex());
							list.add(userBo);
							listUser = list;
				        }
						
					}
				        
				}
				
				return listUser;
			}
			
			@Override
			protected void onPostExecute(List<UserBO> result) {
				showUsers(result);
			}

			
			protected void showUsers(List<UserBO> listUser) {
				// Results are applied only while this is still the live, uncancelled task.
				if((userTask != null) &&(!userTask.isCancelled())){
				if((listUser != null) && (listUser.size() > 0)){
					
					
					userBo = listUser.get(0);
					
					curCreditText.setText(""+userBo.getCurMark());
					sumCreditText.setText(""+userBo.getMark());					
					// Exchanged credit is total minus current: a mark of 120 and a curMark of 80
					// show 40.
					exchangedCreditText.setText(""+(userBo.getMark()-userBo.getCurMark()));
					
					// In the remote mode the fetched user is copied onto the stored record and
					// saved, including the head image path and the same derived exchanged credit,
					// so the next refreshViews reads these values from the store.
					if(!SysConfig.isDBdata()){
						
						InfoPersonalBO newinfoPerson = InfoPersonalDAO.queryCurinfoPersonal();
						
						        newinfoPerson.setName(userBo.getUserName());
						        newinfoPerson.setTelPhone(userBo.getCellPhone());
						        newinfoPerson.setDistrictID(userBo.getDistrictID());
						        newinfoPerson.setStreetID(userBo.getStreetID());
						        newinfoPerson.setCommunityID(userBo.getCommunityID());
						        newinfoPerson.setRanking(userBo.getPos());
						        newinfoPerson.setMark(userBo.getMark());
						        newinfoPerson.setCurMark(userBo.getCurMark());
						        newinfoPerson.setExcMark(userBo.getMark() - userBo.getCurMark());
						        newinfoPerson.setHeadImgPath(userBo.getHeadImgPath());
						        newinfoPerson.setAge(userBo.getAge());
						        newinfoPerson.setSex(userBo.getGender());
						        
								newinfoPerson.setVolInfoStr(userBo.getVolInfoStr());
								newinfoPerson.setId(userBo.getUserID());
						
								InfoPersonalDAO infoPersonDAO = new InfoPersonalDAO();
								infoPersonDAO.saveInfoPerson(newinfoPerson);
					}
					
					
					
					// A non-empty result means the user is logged in, so the button offers "切换";
					// an empty or null result gives "登录".
					loginButton.setText("切换");
				}else {
					loginButton.setText("登录");
				}
				
					loginButton.setVisibility(View.VISIBLE);
				}
				
				
			}

			@Override
			protected void onPreExecute() {
				// Runs on the UI thread before doInBackground and refreshes the field that the
				// background phone check reads.
				InfoPersonalDAO infoPersonDAO = new InfoPersonalDAO();

				
				
		        infoPerson = infoPersonDAO.queryCurinfoPersonal();
			}
			
		};
	    userTask.execute();
	}
	
	/**
	 * Resets every widget to its default first, so values from a previous record do not remain,
	 * then overlays what the stored record holds.
	 */
	private void refreshViews()
	{
		rightButton.setText("积分兑换");
		headImage.setImageResource(R.drawable.img_head);
		curCreditText.setText("0");
		sumCreditText.setText("0");
		exchangedCreditText.setText("0");
		
		nameText.setText("");

		telephoneText.setText("");

		weixinText.setText("");

		
		sinaWeiboText.setText("");

		
		tencentWeiboText.setText("");

		
		sohuWeiboText.setText("");
		// No stored record: the login button is hidden and every field shows a placeholder.
		if((infoPerson == null)) {
			loginButton.setVisibility(View.GONE);
			nameText.setText("未填写");
			telephoneText.setText("未填写");
			weixinText.setText("未绑定");
			
			sinaWeiboText.setText("未绑定");
			
			tencentWeiboText.setText("未绑定");
			
			sohuWeiboText.setText("未绑定");
		}
		else {
			
			loginButton.setText("切换");
			loginButton.setVisibility(View.VISIBLE);
			
				// Only positive stored credits replace the "0" defaults.
				if(infoPerson.getMark() > 0)
					sumCreditText.setText(""+infoPerson.getMark());
				if(infoPerson.getCurMark() > 0)
					curCreditText.setText(""+infoPerson.getCurMark());
				if(infoPerson.getExcMark() > 0)
					exchangedCreditText.setText(""+infoPerson.getExcMark());
				
				// A missing name or phone number sets the credit texts back to "0", overriding the
				// values just set.
				if(("".equals(infoPerson.getName())) || (infoPerson.getName() == null) ) {
					nameText.setText("未填写");
					curCreditText.setText("0");
					sumCreditText.setText("0");
					exchangedCreditText.setText("0");
				}
				else {
					nameText.setText(infoPerson.getName());
				}
				
				if(("".equals(infoPerson.getTelPhone())) || (infoPerson.getTelPhone() == null) ) {
					telephoneText.setText("未填写");
					curCreditText.setText("0");
					sumCreditText.setText("0");
					exchangedCreditText.setText("0");
				}
				else {
					
					telephoneText.setText(infoPerson.getTelPhone());
					// The head image is cached under CACHE_HEADIMAGE as the phone number plus
					// ".jpg". A cached file is decoded directly. Otherwise the record's URL is
					// rewritten by HomeNewsDAO.getNewsImageChuang and passed to ImageLoader with
					// that same cache path and two drawable ids.
					File headPicFile = new File(Directory.CACHE_HEADIMAGE + infoPerson.getTelPhone() + ".jpg");
					if(!headPicFile.exists()) {
						
						if((infoPerson.getHeadImgPath() != null) && !infoPerson.getHeadImgPath().equals("")) {
						 String imagUrl = infoPerson.getHeadImgPath();
						 imagUrl = HomeNewsDAO.getNewsImageChuang(imagUrl);
						 ImageLoader.getInstance().load(headImage, R.drawable.pic_loading_mini, imagUrl,
								 Directory.CACHE_HEADIMAGE + infoPerson.getTelPhone() + ".jpg",R.drawable.img_head);
						}
						else {
							 // With no URL and no cached file, the default head drawable is set as
							 // the background.
							 headImage.setBackgroundResource(R.drawable.img_head);
						}
					 }
					 else {
						 Bitmap bitmap = BitmapFactory.decodeFile(Directory.CACHE_HEADIMAGE + infoPerson.getTelPhone() + ".jpg");
						 headImage.setImageBitmap(bitmap);
					 }
					 
				}
				
				// Each social-account text shows the stored value, or "未绑定" when the value is null
				// or empty.
				if(("".equals(infoPerson.getWeiXinNum())) || (infoPerson.getWeiXinNum() == null) ) {
					weixinText.setText("未绑定");
				}
				else {
					weixinText.setText(infoPerson.getWeiXinNum());
				}
				
				if(("".equals(infoPerson.getWeiBoSinaNum())) || (infoPerson.getWeiBoSinaNum() == null) ) {
					
					sinaWeiboText.setText("未绑定");
				}
				else {
					sinaWeiboText.setText(infoPerson.getWeiBoSinaNum());
				}
				
				if(("".equals(infoPerson.getWeiBoTencentNum())) || (infoPerson.getWeiBoTencentNum() == null) ) {
					
					tencentWeiboText.setText("未绑定");
				}
				else {
					tencentWeiboText.setText(infoPerson.getWeiBoTencentNum());
				}
				
				if(("".equals(infoPerson.getWeiBoSohuNum())) || (infoPerson.getWeiBoSohuNum() == null) ) {
					sohuWeiboText.setText("未绑定");
				}
				else {
					sohuWeiboText.setText(infoPerson.getWeiBoSohuNum());
				}
		}
		

		
	}


	

}
