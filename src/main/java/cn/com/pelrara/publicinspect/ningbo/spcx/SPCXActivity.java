/*
 * Collects a project-name keyword and a start/end date range, runs the first page of the search
 * off the main thread, and opens SPCXListActivity with the results when records come back. The
 * range is held in the startDate and endDate fields, which default to today and the six days
 * before it. The user edits them through two DatePickerDialogs managed by the activity's
 * showDialog, onCreateDialog and onPrepareDialog calls. updateDisplay mirrors the dates onto two
 * buttons, so initViews must run before initDatePicker.
 */
package cn.com.pelrara.publicinspect.ningbo.spcx;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.com.pelrara.publicinspect.ningbo.R;
import cn.com.pelrara.publicinspect.util.DateUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class SPCXActivity extends Activity implements View.OnClickListener {
    private Button backButton;
    private Button queryButton;
    private RelativeLayout pageTitle;
    private EditText serviceNameEdit;
    private Button startDateButton;
    private Button endDateButton;
    private Date startDate;
    private Date endDate;
    /**
     * This pattern turns the picker's year, month and day back into a Date, and parsing also
     * accepts a single-digit day.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.spcx);
        initViews();
        initDatePicker();
    }

    private void initViews() {
        backButton = (Button) findViewById(R.id.backButton);
        queryButton = (Button) findViewById(R.id.query);
        pageTitle = (RelativeLayout) findViewById(R.id.page_title);
        serviceNameEdit = (EditText) findViewById(R.id.et_service_name);
        startDateButton = (Button) findViewById(R.id.btn_startDate);
        endDateButton = (Button) findViewById(R.id.btn_endDate);
        backButton.setOnClickListener(this);
        queryButton.setOnClickListener(this);
        startDateButton.setOnClickListener(this);
        endDateButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Dialog ids 0 and 1 stand for the start and end pickers and must match the cases in
        // onCreateDialog, onPrepareDialog and updateDisplay.
        switch (view.getId()) {
            case R.id.backButton:
                finish();
                break;
            case R.id.query:
                startQuery();
                break;
            case R.id.btn_startDate:
                showDialog(0);
                break;
            case R.id.btn_endDate:
                showDialog(1);
                break;
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dlg = null;
        switch(id)
        {
            case 0:
                // Date.getYear counts from 1900 and getMonth is zero-based, which matches the
                // picker's zero-based month, so only the year needs the +1900 offset.
                dlg=new DatePickerDialog(this, startDateListener, startDate.getYear()+1900,startDate.getMonth(),startDate.getDate());
                break;
            case 1:
                dlg=new DatePickerDialog(this, endDateListener, endDate.getYear()+1900,endDate.getMonth(),endDate.getDate());
                break;
            default:
                break;

        }
        return dlg;
    }


    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        switch (id) {
            case 0:
                ((DatePickerDialog) dialog).updateDate(startDate.getYear()+1900,startDate.getMonth(),startDate.getDate());
                break;
            case 1:
                ((DatePickerDialog) dialog).updateDate(endDate.getYear()+1900,endDate.getMonth(),endDate.getDate());
                break;

        }
    }

    private DatePickerDialog.OnDateSetListener startDateListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            // The picker's month is zero-based, so one is added before padding; for example, month
            // index 2 and day 5 give "-03-5", which the parser still reads as the 5th of March.
            String initDateTime = year + "-" + pad(monthOfYear + 1) + "-" + dayOfMonth;
            // If parsing throws, the exception is ignored and startDate keeps its old value; the
            // button is refreshed either way.
            try {
                startDate = dateFormat.parse(initDateTime);
            } catch (Exception e) {

            }
            updateDisplay(0);
        }
    };

    private DatePickerDialog.OnDateSetListener endDateListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            String initDateTime = year + "-" + pad(monthOfYear + 1) + "-" + dayOfMonth;
            try {
                endDate = dateFormat.parse(initDateTime);
            } catch (Exception e) {

            }
            updateDisplay(1);
        }
    };

    /**
     * The end date is now and the start date is six days earlier, so the default range covers
     * seven calendar days including today, and both keep the current time of day.
     */
    protected void initDatePicker() {
        Calendar calendar = Calendar.getInstance();
        endDate = calendar.getTime();
        calendar.add(Calendar.DATE, -6);
        startDate = calendar.getTime();
        updateDisplay(0);
        updateDisplay(1);
    }

    // public: the SDK's Context declares a public updateDisplay(int), which this method overrides
    public void updateDisplay(int which) {
        // The date is written as year-month-day with zero-padded month and day plus a trailing
        // space; for example, month index 0 and day 7 show as -01-07.
        switch (which) {
            case 0:
                startDateButton.setText(new StringBuilder().append(startDate.getYear() + 1900).append("-")
                        .append(pad(startDate.getMonth() + 1)).append("-").append(pad(startDate.getDate()))
                        .append(" "));
                break;
            case 1:
                endDateButton.setText(new StringBuilder().append(endDate.getYear() + 1900).append("-")
                        .append(pad(endDate.getMonth() + 1)).append("-").append(pad(endDate.getDate()))
                        .append(" "));
                break;
        }
    }

    /**
     * Values below 10 get a leading zero, so 3 becomes "03" and 12 stays "12".
     */
    protected static String pad(int c) {
        if (c >= 10)
            return String.valueOf(c);
        else
            return "0" + String.valueOf(c);
    }

    private void startQuery() {
        // Blank or whitespace-only input is rejected with a toast asking for the project name, and
        // no request is sent.
        String queryStr = serviceNameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(queryStr)) {
            Toast.makeText(SPCXActivity.this, "请输入你要查询的项目名称", Toast.LENGTH_SHORT).show();
        } else {
            QueryTask queryTask = new QueryTask();
            queryTask.execute(queryStr);
        }
    }

    /**
     * Raw AsyncTask: the keyword comes in as params[0], and the List from SPCXDAO.query is cast
     * back in onPostExecute on the main thread.
     */
    class QueryTask extends AsyncTask {
        String queryStr = "";

        private QueryTask() {}

        @Override
        protected Object doInBackground(Object[] params) {
            queryStr = (String) params[0];
            // Always fetches page 1 with 10 records, reading the date fields as they are when the
            // task runs; the list screen loads later pages itself.
            return SPCXDAO.query(queryStr, DateUtil.format(startDate), DateUtil.format(endDate), 1, 10);
        }

        @Override
        protected void onPostExecute(Object o) {
            // A null result and an empty list both end in the same "no results found" toast.
            if (o != null) {
                ArrayList<XZSPBO> list = (ArrayList<XZSPBO>) o;
                if (list.size() > 0) {
                    Intent intent = new Intent();
                    intent.setClass(SPCXActivity.this, SPCXListActivity.class);
                    // The list travels as a Serializable extra, so every XZSPBO must be
                    // serializable; the keyword and formatted dates go along so later pages use
                    // the same query.
                    intent.putExtra("list", list);
                    intent.putExtra("queryStr", queryStr);
                    intent.putExtra("startDate", DateUtil.format(startDate));
                    intent.putExtra("endDate", DateUtil.format(endDate));
                    startActivity(intent);
                } else
                    Toast.makeText(SPCXActivity.this, "未查询到结果！", Toast.LENGTH_SHORT).show();
            } else
                Toast.makeText(SPCXActivity.this, "未查询到结果！", Toast.LENGTH_SHORT).show();
        }
    }
}
