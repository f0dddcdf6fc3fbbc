/*
 * Shows a title and a formatted date; tapping the view opens a DatePickerDialog seeded from the
 * stored Calendar. The picked day is written back into that Calendar and formatted into the
 * content label, and also into an optional linked TextView. Callers read the date as a string
 * through getDateString or set it by parsing one with setDate, and both use the same shared
 * formatter.
 */
package cn.com.pelrara.publicinspect.widget;

import android.app.DatePickerDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.pelrara.publicinspect.R;
import cn.com.pelrara.publicinspect.util.constance.Format;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class DateView extends RelativeLayout {
	public static final SimpleDateFormat format=new SimpleDateFormat(Format.DATA_FORMAT_YMD_EN.toString());
	private TextView titleView;
	private TextView contentView;
	private TextView linkView;
	
	/**
	 * The one source of the selected date. It starts at the current moment and is read by the
	 * dialog, the label and getDateString.
	 */
	public Calendar  date=Calendar.getInstance(Locale.CHINA);
	
	public DateView(Context context) {
		super(context);
		initView();
	}

	public DateView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	public DateView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView(){
		View view=LayoutInflater.from(getContext()).inflate(R.layout.dateview, null);
		RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_VERTICAL, -1);
		addView(view,params);
		
		titleView=(TextView)view.findViewById(R.id.date_title);
		contentView=(TextView)view.findViewById(R.id.date_content);
		setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Calendar.MONTH and the picker's month are both zero-based, so the month passes
				// through with no adjustment.
				new DatePickerDialog(getContext(), dateSetListener, date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH)).show();
			}
		});
		// Fills the label with today's date during construction, so it is never blank before the
		// user picks one.
		updateContent(format.format(date.getTime()));
	}
	
	/**
	 * Every date change goes through here, so the linked view, once set, always mirrors the
	 * content label.
	 */
	public void updateContent(String content){
		contentView.setText(content);
		if(linkView !=null){
			linkView.setText(content);
		}
	}
	
	DatePickerDialog.OnDateSetListener dateSetListener=new DatePickerDialog.OnDateSetListener() {
		
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			// Only year, month and day are replaced; the time-of-day fields keep whatever the
			// Calendar already held.
			date.set(Calendar.YEAR, year);
			date.set(Calendar.MONTH, monthOfYear);
			date.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			updateContent(format.format(date.getTime()));
		}
	};
	public String getDateString(){
		return format.format(date.getTime());
	}
	
	public void setDate(String time){
		try{
			// If parsing fails, the exception is caught below, and both the Calendar and the label
			// keep their previous values.
			date.setTime(format.parse(time));
			updateContent(format.format(date.getTime()));
		}catch(ParseException e){
			e.printStackTrace();
		}
	}

	public void setDateTitle(String title) {
		titleView.setText(title);
	}

	/**
	 * The linked view receives only later updates, not the text already on display.
	 */
	public void setLinkTxt(TextView linkTxt){
		this.linkView=linkTxt;
	}

}
