/*
 * Shows every field of one XZSPBO record, received in the "xzsp" intent extra, in its own
 * read-only text view, with a back button that closes the screen. onCreate calls initViews before
 * bindData because bindData writes into the views that initViews looks up. The record is read once
 * at creation and not reloaded, so the screen shows the values as they were when the list screen
 * passed them. Each getter of the record maps to exactly one view, and the field and view pairs
 * follow the same names as the record's properties.
 */
package cn.com.pelrara.publicinspect.ningbo.spcx;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.pelrara.publicinspect.ningbo.R;

/**
 * The activity is its own click listener, so one handler serves the back button by view id.
 */
public class SPCXDetailActivity extends Activity implements View.OnClickListener {
    private Button backButton;
    private TextView titleView;
    private RelativeLayout pageTitle;
    private TextView projectId;
    private TextView dataVersion;
    private TextView serviceName;
    private TextView projectName;
    private TextView infoType;
    private TextView applyName;
    private TextView applyCardType;
    private TextView contactMan;
    private TextView contactManCardType;
    private TextView contactManCardNumber;
    private TextView telephone;
    private TextView address;
    private TextView deptName;
    private TextView applyFrom;
    private TextView approveType;
    private TextView areaCode;
    private TextView dataState;
    private TextView transActUser;
    private TextView transActTime;
    private TextView transActResult;
    private TextView transActDescribe;
    private TextView remark;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.spcx_detail);
        initViews();
        bindData();
    }

    private void bindData() {
        // Requires the record to be present under the "xzsp" key, which SPCXListActivity sets when
        // a row is tapped.
        XZSPBO bo = (XZSPBO) getIntent().getSerializableExtra("xzsp");
        // Each getter value goes straight to setText, and a null property shows as empty text.
        projectId.setText(bo.getProject_id());
        dataVersion.setText(bo.getData_version());
        serviceName.setText(bo.getService_name());
        projectName.setText(bo.getProject_name());
        infoType.setText(bo.getInfo_type());
        applyName.setText(bo.getApply_name());
        applyCardType.setText(bo.getApply_card_type());
        contactMan.setText(bo.getContact_man());
        // The card number is set before the card type, but each view is independent, so the order
        // does not matter.
        contactManCardNumber.setText(bo.getContact_man_card_number());
        contactManCardType.setText(bo.getContact_man_card_type());
        telephone.setText(bo.getTelephone());
        address.setText(bo.getAddress());
        deptName.setText(bo.getDept_name());
        applyFrom.setText(bo.getApply_from());
        approveType.setText(bo.getApprove_type());
        areaCode.setText(bo.getArea_code());
        dataState.setText(bo.getData_state());
        transActUser.setText(bo.getTrans_act_user());
        transActTime.setText(bo.getTrans_act_time());
        transActResult.setText(bo.getTrans_act_result());
        transActDescribe.setText(bo.getTrans_act_describe());
        remark.setText(bo.getRemark());
    }

    /**
     * Each view is found by its id in the spcx_detail layout set in onCreate.
     */
    private void initViews() {
        backButton = (Button) findViewById(R.id.backButton);
        titleView = (TextView) findViewById(R.id.tv_title);
        pageTitle = (RelativeLayout) findViewById(R.id.page_title);
        projectId = (TextView) findViewById(R.id.project_id);
        dataVersion = (TextView) findViewById(R.id.data_version);
        serviceName = (TextView) findViewById(R.id.service_name);
        projectName = (TextView) findViewById(R.id.project_name);
        infoType = (TextView) findViewById(R.id.info_type);
        applyName = (TextView) findViewById(R.id.apply_name);
        applyCardType = (TextView) findViewById(R.id.apply_card_type);
        contactMan = (TextView) findViewById(R.id.contact_man);
        contactManCardType = (TextView) findViewById(R.id.contact_man_card_type);
        contactManCardNumber = (TextView) findViewById(R.id.contact_man_card_number);
        telephone = (TextView) findViewById(R.id.telephone);
        address = (TextView) findViewById(R.id.address);
        deptName = (TextView) findViewById(R.id.dept_name);
        applyFrom = (TextView) findViewById(R.id.apply_from);
        approveType = (TextView) findViewById(R.id.approve_type);
        areaCode = (TextView) findViewById(R.id.area_code);
        dataState = (TextView) findViewById(R.id.data_state);
        transActUser = (TextView) findViewById(R.id.trans_act_user);
        transActTime = (TextView) findViewById(R.id.trans_act_time);
        transActResult = (TextView) findViewById(R.id.trans_act_result);
        transActDescribe = (TextView) findViewById(R.id.trans_act_describe);
        remark = (TextView) findViewById(R.id.remark);
        // Only the back button gets a click listener.
        backButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Only the back button id is handled, and finish returns to the activity that opened this
        // screen.
        switch (view.getId()) {
            case R.id.backButton:
                finish();
                break;
        }
    }


}
