/*
 * Shows one volunteer's name and phone on a detail screen and lets the user open a chat with them.
 * onCreate first checks that a serialized UserBO arrived in the intent, then inflates the views,
 * then fills them. The order matters because bindData reads both the views and userBO. A missing
 * user closes the screen with a toast instead. The operation panel is hidden when the volunteer
 * shown is the logged-in user.
 */
package cn.com.pelrara.publicinspect.volunteer;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrara.publicinspect.BaseActivity;
import cn.com.pelrara.publicinspect.R;
import cn.com.pelrara.publicinspect.home.UserBO;
import cn.com.pelrara.publicinspect.im.IMChatUtil;
import cn.com.pelrara.publicinspect.infopersonal.InfoPersonalDAO;

public class VolunteerDetailActivity extends BaseActivity implements View.OnClickListener {

	private View rootView;
	private Button backButton;
	private View contactPhoneView;// 电话区域
	private View phoneOpenView;// 拨打电话按钮
	private TextView nameView;// 联系人姓名
	private ImageView iconView;
	private TextView phoneView;// 联系人电话号码
	private TextView emailView;// 联系人Email
	private TextView imView;
	private TextView realChatView;
	private TextView remarkView;// 备注文本框
	private View remarkParentView;// 备注布局
	private View operateView;// 操作面板区布局
	/**
	 * Set by parseIntent and read by bindData and startChat; it is non-null whenever the views are
	 * built.
	 */
	private UserBO userBO = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (parseIntent()) {
			initViews();
			bindData();
		} else {
			Toast.makeText(this, "参数错误", Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	/**
	 * Reads a serialized UserBO under "bo", or a string under "userID". The ID is read
	 * only when "bo" is absent. Only "bo" is accepted, since the views need the full user.
	 */
	private boolean parseIntent() {
		Intent intent = getIntent();
		userBO = (UserBO) intent.getSerializableExtra("bo");
		String userID = null;
		if (null == userBO) {
			userID = intent.getStringExtra("userID");
		}
		// Passes only if the serialized user is present.
		return userBO != null;
	}

	private void initViews() {
		rootView = LayoutInflater.from(this).inflate(R.layout.volunteer_detail, null);
		setContentView(rootView);
		// backButton is found through the activity, which works only after setContentView; the
		// other views are looked up on the inflated root.
		backButton = (Button) findViewById(R.id.backButton);
		contactPhoneView = rootView.findViewById(R.id.contact_phone_view);
		phoneOpenView = rootView.findViewById(R.id.contact_detail_phonenum_open);
		nameView = (TextView) rootView.findViewById(R.id.contact_detail_name);
		iconView = (ImageView) rootView.findViewById(R.id.contact_detail_icon);
		phoneView = (TextView) rootView.findViewById(R.id.contact_detail_phonenum);
		emailView = (TextView) rootView.findViewById(R.id.contact_detail_email);
		imView = (TextView) rootView.findViewById(R.id.contact_im);
		realChatView = (TextView) rootView.findViewById(R.id.contact_real_chat);
		operateView = rootView.findViewById(R.id.contact_operate_view);
		remarkView = (TextView) rootView.findViewById(R.id.contact_detail_remark);
		remarkParentView = rootView.findViewById(R.id.contact_detail_remark_par);
	}

	private void bindData() {
		backButton.setOnClickListener(this);
		imView.setOnClickListener(this);
		realChatView.setOnClickListener(this);
		contactPhoneView.setOnClickListener(this);
		nameView.setText(userBO.getUserName());
		phoneView.setText(userBO.getCellPhone());

		// The IDs are compared as decimal strings, so user ID 42 matches an IDStr of '42'.
		if (InfoPersonalDAO.getIDStr().equals(userBO.getUserID()+"")) {// 如果打开的选项人员是当前用户则隐藏操作面板
			operateView.setVisibility(View.GONE);
		}
		// Every volunteer is shown with the default contact image.
		iconView.setImageResource(R.drawable.g_default_contact);
		iconView.setTag(null);
		
	}

	@Override
	public void onClick(View v) {
		// Clicks on any view other than these two are ignored.
		switch (v.getId()) {
		case R.id.backButton:
			finish();
			break;
		case R.id.contact_im:
			startChat();
			break;
		default:
			break;
		}
	}

	/***
	 * 开启与联系人聊天
	 */
	private void startChat() {
		// Hands the whole UserBO, not just its ID, to the chat helper.
		IMChatUtil.startChatWithContactList(this, userBO);
	}
}
