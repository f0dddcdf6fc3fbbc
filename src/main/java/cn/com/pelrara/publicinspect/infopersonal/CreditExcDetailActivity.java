/*
 * Shows the details of one credit exchange record on its own screen. onCreate inflates the layout,
 * binds the views and wires the back button in initViews, then loadData fills them from the
 * CreditDelBO passed in the intent extras under "ExchangedId". If that key is absent, the screen
 * shows whatever a freshly constructed CreditDelBO holds.
 */
package cn.com.pelrara.publicinspect.infopersonal;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.com.pelrara.publicinspect.BaseActivity;
import cn.com.pelrara.publicinspect.R;
import cn.com.pelrara.publicinspect.widget.ProgressBarWithText;

public class CreditExcDetailActivity extends BaseActivity {

	private Button backButton;
	private ProgressBarWithText progressBar;
	private TextView loadFailText;
	private TextView resultText;
	private TextView telephoneText;
	private TextView creditCountText;
	private TextView creditTimeText;
	private TextView creditStateText;
	private TextView creditChangeText;
	/**
	 * Starts as an empty object, so loadData has something to read when the launching intent
	 * carries no record.
	 */
	private CreditDelBO creditDelBo = new CreditDelBO();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.credit_detail_activity);

		initViews();
		loadData();
	}

	private void initViews() {
		backButton = (Button) findViewById(R.id.credit_exchangeeddetail_backButton);
		progressBar = (ProgressBarWithText) findViewById(R.id.credit_exchangeeddetail_list_data_overtimepross);
		loadFailText = (TextView) findViewById(R.id.credit_exchangeeddetail_load_data_fail);
		resultText = (TextView) findViewById(R.id.credit_exchangeeddetai_result);
		telephoneText = (TextView) findViewById(R.id.credit_exchangeeddetai_telphone);
		creditCountText = (TextView) findViewById(R.id.credit_exchangeeddetai_credit_count_right);
		creditTimeText = (TextView) findViewById(R.id.credit_exchangeeddetai_credit_time_right);
		creditStateText = (TextView) findViewById(R.id.credit_exchangeeddetai_credit_state_right);
		creditChangeText = (TextView) findViewById(R.id.credit_exchangeeddetai_credit_change_right);

		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Back only closes this screen; nothing here is saved or returned to the caller.
				CreditExcDetailActivity.this.finish();
			}
		});
	}

	private void loadData() {
		// The list screen adds this extra only when a row's id matches a loaded record, so this
		// check covers taps that matched nothing.
		if (getIntent().getExtras().containsKey("ExchangedId")) {
			creditDelBo = (CreditDelBO) getIntent().getExtras().getSerializable("ExchangedId");
		}
		// The count, unit and type name are joined with + into the single result label.
		resultText.setText(creditDelBo.getExchangedCount() + creditDelBo.getExchangedUnit() + creditDelBo.getExchangedTypeName());

		telephoneText.setText(creditDelBo.getTelPhone());
		// Appending "" makes a String, so the CharSequence overload of setText is used; a bare int
		// there would be read as a string resource id.
		creditCountText.setText(creditDelBo.getUseCredit() + "");

		creditTimeText.setText(creditDelBo.getExchangedTime());
		creditStateText.setText(creditDelBo.getState());
		creditChangeText.setText(creditDelBo.getExchangedTime());
	}
}
