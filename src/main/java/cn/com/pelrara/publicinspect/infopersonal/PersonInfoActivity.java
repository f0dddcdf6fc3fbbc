/*
 * Shows the current user's personal and credit details, first from the locally stored record and
 * then from a background load that may replace the credit figures. onCreate inflates the layout,
 * finds the views and wires one shared click listener. onResume fades the screen in, rereads the
 * local record into personInfo, paints it with showPersonInfo and starts loadUserInfo. The
 * background task reads personInfo's phone number and gets users either from UserDAO or from the
 * local record, depending on SysConfig.isDBdata(). On the UI thread it writes the first user's
 * credits into the text views and, when isDBdata() is false, saves them back as the local record.
 * loadTask is the one shared handle that onResume, onDestroy and the task's own result check all
 * use.
 */
package cn.com.pelrara.publicinspect.infopersonal;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.pelrara.publicinspect.BaseActivity;
import cn.com.pelrara.publicinspect.FuncBo;
import cn.com.pelrara.publicinspect.MainActivity;
import cn.com.pelrara.publicinspect.MainFunctionBtnBO;
import cn.com.pelrara.publicinspect.R;
import cn.com.pelrara.publicinspect.home.UserBO;
import cn.com.pelrara.publicinspect.home.UserDAO;
import cn.com.pelrara.publicinspect.util.config.SysConfig;

import java.util.ArrayList;
import java.util.List;

public class PersonInfoActivity extends BaseActivity {
	/**
	 * Local personal record, set in onResume and again in the task's onPreExecute; showPersonInfo
	 * reads it, and the background query reads its phone number.
	 */
	private InfoPersonalBO personInfo;
	private ViewGroup rootView;
	private RelativeLayout weixinLayout;
	
	private RelativeLayout weiboSinaLayout;
	private RelativeLayout weiboTencentLayout;
	private RelativeLayout weiboSohuLayout;
	
	private RelativeLayout curCreditLayout;
	private RelativeLayout sumCreditLayout;
	private RelativeLayout exchangedCreditLayout;
	
	private TextView nameText;
	private TextView telephoneText;
	private TextView weiboSinaText;
	private TextView weiboTencentText;
	private TextView weiboSohuText;
	
	private TextView curCreditText;
	private TextView sumCreditText;
	private TextView exchangedCreditText;
	
	private Button exchangeButton;
	
	/**
	 * Handle of the running user load: cancelled and nulled in onDestroy, replaced each time
	 * loadUserInfo runs, and checked by showUserInfo before it touches any view.
	 */
	private AsyncTask<Void, Void, List<UserBO>> loadTask;
	/**
	 * Latest user taken from a load result; it starts as an empty UserBO, so it is never null.
	 */
	private UserBO userBo=new UserBO();
	
	private View.OnClickListener clickListener;
	/**
	 * Replaced on each handled click just before startActivity.
	 */
	private Intent intent=new Intent();
	/**
	 * Container of the credit rows; initViews sets its visibility once per onCreate.
	 */
	private View creditContentView;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rootView = (ViewGroup)LayoutInflater.from(this).inflate(R.layout.infopersonalfragment, null);
		setContentView(rootView);
		
		// initViews must run first, because bindClickListeners and showPersonInfo dereference the
		// fields it fills.
		initViews();
		// The listener must exist before bindClickListeners runs, or null would be attached to
		// every view.
		initClickListener();
		bindClickListeners();
	}
	
	@Override
	public void onDestroy(){
		// cancel(true) may interrupt the background query, and nulling the field makes a later
		// showUserInfo call return without touching views.
		if (null != loadTask && !loadTask.isCancelled()) {
			loadTask.cancel(true);
			loadTask = null;
		}
		super.onDestroy();

	}
	
	@Override
	public void onResume(){
		super.onResume();
		
		// On every resume the whole screen fades from fully transparent to opaque over 500 ms,
		// slowing toward the end.
		Animation anim=new AlphaAnimation(0.0f,1.0f);
		anim.setDuration(500);
		anim.setInterpolator(new DecelerateInterpolator());
		rootView.startAnimation(anim);
		
		// The record is reread on every resume, so anything saved since the last visit appears at
		// once, including figures the previous load stored in showUserInfo.
		personInfo=new InfoPersonalDAO().queryCurinfoPersonal();
		showPersonInfo();		
		// A load that is still running is cancelled before a new one starts, so loadTask holds at
		// most one task; both branches end by starting a fresh load.
		if (null != loadTask && !loadTask.isCancelled()) {
			loadTask.cancel(true);
			loadTask = null;
			loadUserInfo();
		}else{
			loadUserInfo();
		}
	}
	
	private void initViews(){
	    weixinLayout=(RelativeLayout)rootView.findViewById(R.id.infoperson_weixing_rlt);
	    weiboSinaLayout=(RelativeLayout)rootView.findViewById(R.id.infoperson_weibo_sina_rlt);
	    weiboTencentLayout=(RelativeLayout)rootView.findViewById(R.id.infoperson_weibo_tengxun_rlt);
	    weiboSohuLayout=(RelativeLayout)rootView.findViewById(R.id.infoperson_weibo_sohu_rlt);
	
	    nameText=(TextView)rootView.findViewById(R.id.infoperson_name);
	    telephoneText=(TextView)rootView.findViewById(R.id.infoperson_telephone);
	    weiboSinaText=(TextView)rootView.findViewById(R.id.infoperson_item_weibo_sina_text);
	    weiboTencentText=(TextView)rootView.findViewById(R.id.infoperson_item_weibo_tengxun_text);
	    weiboSohuText=(TextView)rootView.findViewById(R.id.infoperson_item_weibo_sohu_text);
	  
	    exchangeButton=(Button)rootView.findViewById(R.id.infoperson_title_right_btn);
	    curCreditLayout=(RelativeLayout)rootView.findViewById(R.id.infoperson_item_curcredit);
	    sumCreditLayout=(RelativeLayout)rootView.findViewById(R.id.infoperson_item_sumcredit);
	    exchangedCreditLayout=(RelativeLayout)rootView.findViewById(R.id.infoperson_item_exchangedcredit);


	    curCreditText=(TextView)rootView.findViewById(R.id.infoperson_item_curcredit_text);
	    sumCreditText=(TextView)rootView.findViewById(R.id.infoperson_item_sumcredit_text);
	    exchangedCreditText=(TextView)rootView.findViewById(R.id.infoperson_item_exchangedcredit_text);
	    creditContentView=rootView.findViewById(R.id.credit_content);
	    
	    boolean isContainMarkConvert=false;
	    // The credit section is shown only when the GERENXINXI button's function list has an entry
	    // whose layout name is "markconvert", ignoring case; no such button, or a null or empty list,
	    // hides it.
	    int pos = MainActivity.getBtnPos(MainFunctionBtnBO.GERENXINXI);
	    List<FuncBo> funcBos= pos == -1 ? null : MainActivity.btnList.get(pos).getFuncs();
	    if(funcBos!=null){
	    	 if(funcBos.size()>0){
	 	    	for(int i=0;i<funcBos.size();i++){
	 	    		if(funcBos.get(i).getLayoutName().equalsIgnoreCase("markconvert")){
	 	    			isContainMarkConvert=true;
	 	    			break;
	 	    		}
	 	    	}
	 	    }
	    }
	    if(isContainMarkConvert){
	    	creditContentView.setVisibility(View.VISIBLE);
	    }else{
	    	creditContentView.setVisibility(View.GONE);
	    }
	    // The title view gets fixed text, and the back button is made visible and closes this
	    // activity without passing any result.
	    TextView tvTitle = (TextView) rootView.findViewById(R.id.infoperson_title);
		Button btnBack = (Button) rootView.findViewById(R.id.infoperson_back);
		tvTitle.setText("积分使用");
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}
	
	private void initClickListener(){
		this.clickListener=new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the three credit rows open another screen: current credit, the exchanged
				// list and the history behind total credit. Clicks on the weixin, weibo and
				// exchange-button views reach the default branch and do nothing. Only the first
				// launch is wrapped in try, so a failure there is swallowed while the other two
				// are not.
				switch(v.getId()){
				case R.id.infoperson_item_curcredit:
					try {
						intent = new Intent(
								PersonInfoActivity.this,
								CreditHuaFeiActivity.class);
						startActivity(intent);
					} catch (Exception ex) {
					}
					break;
				case R.id.infoperson_item_exchangedcredit:
					intent = new Intent(
							PersonInfoActivity.this,
							CreditExchangedListActivity.class);
					startActivity(intent);
					break;
				case R.id.infoperson_item_sumcredit:
					intent = new Intent(
							PersonInfoActivity.this,
							CreditHisListActivity.class);
					startActivity(intent);
					break;
					default:
						break;
				}
			}
		};
	}
	
	private void bindClickListeners(){
		// All eight views share one listener, which tells them apart by view id.
		this.weixinLayout.setOnClickListener(this.clickListener);
		this.weiboSinaLayout.setOnClickListener(this.clickListener);
		this.weiboTencentLayout.setOnClickListener(this.clickListener);
		this.weiboSohuLayout.setOnClickListener(this.clickListener);
		this.exchangeButton.setOnClickListener(this.clickListener);
		this.curCreditLayout.setOnClickListener(this.clickListener);
		this.sumCreditLayout.setOnClickListener(this.clickListener);
		this.exchangedCreditLayout.setOnClickListener(this.clickListener);
	}
	 private void loadUserInfo(){
			// onPreExecute rereads the record on the UI thread, doInBackground runs
			// queryUserInBackground off it, and onPostExecute passes the list to showUserInfo on
			// the UI thread.
			loadTask=new AsyncTask<Void, Void, List<UserBO>>() {

				@Override
				protected List<UserBO> doInBackground(Void... params) {
					return this.queryUserInBackground(params);
				}

				@Override
				protected void onPostExecute(List<UserBO> userBos) {
					this.showUserInfo(userBos);
				}

				protected List<UserBO> queryUserInBackground(Void... params) {
					
					List<UserBO> result = null;
					// With no record, or a null or empty phone number, nothing is queried and the
					// result stays null, so showUserInfo changes nothing.
					if(personInfo!=null&&personInfo.getTelPhone()!=null&&!personInfo.getTelPhone().equals("")){
					// When isDBdata is false, the list comes from UserDAO, filtered by phone, with
					// the null, 0, 0 arguments passed as given. When it is true, a one-element
					// list is built from the local record, reread here, with its ranking mapped to
					// pos.
					if (!SysConfig.isDBdata()) {
						UserDAO dao = new UserDAO();
						result = dao.getUserListData(null, 0, 0,personInfo.getTelPhone());
					} else {
						List<UserBO> lstUserBO = new ArrayList<UserBO>();
						UserBO userBO = new UserBO();
						InfoPersonalBO infoPersonBO= new InfoPersonalDAO().queryCurinfoPersonal();
						if (infoPersonBO != null) {
							userBO.setUserName(infoPersonBO.getName());
							userBO.setCellPhone(infoPersonBO.getTelPhone());
							userBO.setPos(infoPersonBO.getRanking());
							userBO.setMark(infoPersonBO.getMark());
							userBO.setCurMark(infoPersonBO.getCurMark());
							lstUserBO.add(userBO);
							result = lstUserBO;
						}
					}
					}
					return result;
				}

				protected void showUserInfo(List<UserBO> people) {
					// This reads the current loadTask field rather than this task, so once
					// onDestroy has nulled it the result is dropped.
					if (null == loadTask || loadTask.isCancelled()) {
						return;
					}
					// Only the first user is used; a null or empty list leaves the values that
					// showPersonInfo painted.
					if (people != null && people.size() > 0) {
						userBo = people.get(0);
						curCreditText.setText(userBo.getCurMark()+"");
						sumCreditText.setText(userBo.getMark()+"");
						// Exchanged credit is derived as total minus current: mark 120 and curMark
						// 45 show 75.
						exchangedCreditText.setText((userBo.getMark()-userBo.getCurMark())+"");
						
						// When isDBdata is false, the fetched user is saved as the local record.
						// excMark is computed the same way and the volunteer info is carried over,
						// so the next onResume shows these figures before any load finishes.
						if (!SysConfig.isDBdata()) {
							InfoPersonalBO person = new InfoPersonalBO();
							person.setName(userBo.getUserName());
							person.setTelPhone(userBo.getCellPhone());
							person.setRanking(userBo.getPos());
							person.setMark(userBo.getMark());
							person.setCurMark(userBo.getCurMark());
							person.setExcMark(userBo.getMark()-userBo.getCurMark());
							//志愿者信息
							person.setVolInfoStr(userBo.getVolInfoStr());
							
							InfoPersonalDAO dao = new InfoPersonalDAO();
							dao.saveInfoPerson(person);
						}
					} 
				}

				@Override
				protected void onPreExecute() {
					personInfo=new InfoPersonalDAO().queryCurinfoPersonal();
				}

			};

			// An AsyncTask runs only once, which is why loadUserInfo builds a new task object for
			// each load.
			loadTask.execute();
		
	}
	
	private void showPersonInfo() {
		// Every field is reset first, so values from an earlier resume never linger when
		// personInfo lacks them.
		exchangeButton.setText("积分兑换");
		curCreditText.setText("0");
		sumCreditText.setText("0");
		exchangedCreditText.setText("0");
		
		this.nameText.setText("");
		this.telephoneText.setText("");
		this.weiboSinaText.setText("");
		this.weiboTencentText.setText("");this.weiboSohuText.setText("");
		
		// With no local record, name and phone show one fixed placeholder text and the three weibo
		// fields show another.
		if(personInfo==null){
			this.nameText.setText("未填写");
			this.telephoneText.setText("未填写");
			this.weiboSinaText.setText("未绑定");
			this.weiboTencentText.setText("未绑定");
			this.weiboSohuText.setText("未绑定");
		}else{
		 
			// Each credit figure replaces the "0" only when it is positive, so zero or negative
			// stored values show as "0".
			if(personInfo.getMark()>0){
				this.sumCreditText.setText(personInfo.getMark()+"");
			}
			if(personInfo.getCurMark()>0){
				this.curCreditText.setText(personInfo.getCurMark()+"");
			}
			if(personInfo.getExcMark()>0){
				this.exchangedCreditText.setText(personInfo.getExcMark()+"");
			}
			// A missing name, and likewise a missing phone below, also resets all three credit
			// texts to "0", overriding figures just set from the record; for example, mark 50 with
			// an empty name shows 0.
			if (!"".equals(personInfo.getName())&&personInfo.getName() != null) {
				this.nameText.setText(personInfo.getName());
			} else {this.nameText.setText("未填写");
			 curCreditText.setText("0");
			sumCreditText.setText("0");
			exchangedCreditText.setText("0");
			}
			if (!"".equals(personInfo.getTelPhone())&&personInfo.getTelPhone() != null) {
				this.telephoneText.setText(personInfo.getTelPhone());
			} else {this.telephoneText.setText("未填写");
			 curCreditText.setText("0");
			sumCreditText.setText("0");
			exchangedCreditText.setText("0");
			}
			if (!"".equals(personInfo.getWeiXinNum())&&personInfo.getWeiXinNum() == null) {
			}
			// Each weibo text shows its account number when present, and the same placeholder as
			// the no-record case when it is null or empty.
			if (!"".equals(personInfo.getWeiBoSinaNum())&&personInfo.getWeiBoSinaNum() != null) {
				this.weiboSinaText.setText(personInfo.getWeiBoSinaNum());
			} else {this.weiboSinaText.setText("未绑定");
			}
			if (!"".equals(personInfo.getWeiBoTencentNum())&&personInfo.getWeiBoTencentNum() != null) {
				this.weiboTencentText.setText(personInfo.getWeiBoTencentNum());
			} else {this.weiboTencentText.setText("未绑定");
			}
			if (!"".equals(personInfo.getWeiBoSohuNum())&&personInfo.getWeiBoSohuNum() != null) {
				this.weiboSohuText.setText(personInfo.getWeiBoSohuNum());
			} else {this.weiboSohuText.setText("未绑定");
			}
		}
	 
	}
}
