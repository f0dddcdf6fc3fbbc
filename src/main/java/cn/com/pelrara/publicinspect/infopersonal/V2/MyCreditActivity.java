/*
 * Shows the current user's current, total and exchanged points from the local personal record, and
 * opens the point history, exchange history, rules and phone-credit screens. onCreate binds the
 * views, fills the texts once from InfoPersonalDAO, then builds the shared click listener before
 * attaching it; the values are not reloaded on resume. The current-points row leads somewhere only
 * when the record reports isCityManagerVol(), and the view mycredit_item_curcredit_02 is hidden
 * otherwise.
 */
package cn.com.pelrara.publicinspect.infopersonal.V2;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.pelrara.publicinspect.BaseActivity;
import cn.com.pelrara.publicinspect.R;
import cn.com.pelrara.publicinspect.infopersonal.CreditExchangedListActivity;
import cn.com.pelrara.publicinspect.infopersonal.CreditHisListActivity;
import cn.com.pelrara.publicinspect.infopersonal.CreditHuaFeiActivity;
import cn.com.pelrara.publicinspect.infopersonal.CreditRulesActivity;
import cn.com.pelrara.publicinspect.infopersonal.InfoPersonalBO;
import cn.com.pelrara.publicinspect.infopersonal.InfoPersonalDAO;

public class MyCreditActivity extends BaseActivity
{
	private Button backButton; // 返回
	private RelativeLayout creditLayout; // 当前积分
	private RelativeLayout sumCreditLayout; // 累计获得积分
	private RelativeLayout exchangedCreditLayout; // 累计兑换积分
	private RelativeLayout creditRuleLayout; // 积分规则
	private RelativeLayout creditConvertLayout; // 积分兑换话费
	private TextView creditText, sumCreditText, exchangedCreditText; // 当前积分/累计获得积分/累计兑换积分的文本
	private InfoPersonalBO personalInfo; // 人员信息业务对象
	private View.OnClickListener clickListener; // 单击监听器

	/**
	 * 跳转意图
	 */
	private Intent currentIntent = new Intent();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mycredit);
		bindViews();
		// Must follow bindViews, since it writes into the bound text views.
		loadCredit();
		// The listener must exist before setClickListeners runs, or null would be attached to
		// every view.
		createClickListener();
		setClickListeners();
	}

	/**
	 * 绑定控件
	 */
	private void bindViews()
	{
		backButton = (Button) findViewById(R.id.my_credit_back);
		creditLayout = (RelativeLayout) findViewById(R.id.mycredit_item_curcredit);
		sumCreditLayout = (RelativeLayout) findViewById(R.id.mycredit_item_sumcredit);
		exchangedCreditLayout = (RelativeLayout) findViewById(R.id.mycredit_item_exchangedcredit);
		creditRuleLayout = (RelativeLayout) findViewById(R.id.mycredit_item_creditRule);
		creditConvertLayout = (RelativeLayout) findViewById(R.id.mycredit_item_creditConvert);
		creditText = (TextView) findViewById(R.id.mycredit_item_curcredit_text);
		sumCreditText = (TextView) findViewById(R.id.mycredit_item_sumcredit_text);
		exchangedCreditText = (TextView) findViewById(R.id.mycredit_item_exchangedcredit_text);
	}

	/**
	 * 装载积分
	 */
	private void loadCredit()
	{
		// Reads the record saved by the personal center, where exchanged points were stored as
		// total minus current.
		personalInfo = InfoPersonalDAO.queryCurinfoPersonal();
		creditText.setText(personalInfo.getCurMark() + "");
		sumCreditText.setText(personalInfo.getMark() + "");
		exchangedCreditText.setText(personalInfo.getExcMark() + "");
		if(!personalInfo.isCityManagerVol())
		{
			findViewById(R.id.mycredit_item_curcredit_02).setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 创建单击监听器
	 */
	private void createClickListener()
	{
		clickListener = new View.OnClickListener()
		{
			@Override
			public void onClick(
					View v)
			{
				switch (v.getId())
				{
					// 返回
					case R.id.my_credit_back:
						finish();
						break;
					// 当前积分
					case R.id.mycredit_item_curcredit:
						// For any other user the tap is ignored.
						if(personalInfo.isCityManagerVol())
						{
							currentIntent = new Intent(MyCreditActivity.this, CreditHuaFeiActivity.class);
							// This row and the convert row both open CreditHuaFeiActivity; only
							// this one passes isCanConvert as true.
							currentIntent.putExtra("isCanConvert", true);
							startActivity(currentIntent);
						}
						break;
					// 累积获得积分
					case R.id.mycredit_item_sumcredit:
						currentIntent = new Intent(MyCreditActivity.this, CreditHisListActivity.class);
						startActivity(currentIntent);
						break;
					// 累计兑换积分
					case R.id.mycredit_item_exchangedcredit:
						currentIntent = new Intent(MyCreditActivity.this, CreditExchangedListActivity.class);
						startActivity(currentIntent);
						break;
					// 积分规则
					case R.id.mycredit_item_creditRule:
						currentIntent = new Intent(MyCreditActivity.this, CreditRulesActivity.class);
						startActivity(currentIntent);
						break;
					// 兑换话费
					case R.id.mycredit_item_creditConvert:
						currentIntent = new Intent(MyCreditActivity.this, CreditHuaFeiActivity.class);
						currentIntent.putExtra("isCanConvert", false);
						startActivity(currentIntent);
						break;
					default:
						break;
				}
			}
		};
	}

	/**
	 * 给控件设置监听器
	 */
	private void setClickListeners()
	{
		backButton.setOnClickListener(clickListener);
		creditLayout.setOnClickListener(clickListener);
		sumCreditLayout.setOnClickListener(clickListener);
		exchangedCreditLayout.setOnClickListener(clickListener);
		creditRuleLayout.setOnClickListener(clickListener);
		creditConvertLayout.setOnClickListener(clickListener);
	}
}
