package cn.com.pelrara.publicinspect.widget.datetimepicker;

import android.view.View;
import android.widget.NumberPicker;

import cn.com.pelrara.publicinspect.R;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * 年月日(时分)滚轮选择，控件来自timepicker布局。
 * getTime返回"yyyy-MM-dd HH:mm"，不选时间时返回"yyyy-MM-dd"。
 */
public class WheelMain {

	private static final int START_YEAR = 1900;
	private static final int END_YEAR = 2100;

	/** 屏幕高度(px)，滚轮文字大小按它算 */
	public int screenheight;

	private boolean hasSelectTime;
	private NumberPicker yearPicker;
	private NumberPicker monthPicker;
	private NumberPicker dayPicker;
	private NumberPicker hourPicker;
	private NumberPicker minutePicker;

	public WheelMain(View view, boolean hasSelectTime) {
		this.hasSelectTime = hasSelectTime;
		yearPicker = (NumberPicker) view.findViewById(R.id.year);
		monthPicker = (NumberPicker) view.findViewById(R.id.month);
		dayPicker = (NumberPicker) view.findViewById(R.id.day);
		hourPicker = (NumberPicker) view.findViewById(R.id.hour);
		minutePicker = (NumberPicker) view.findViewById(R.id.min);
	}

	/**
	 * @param month 从0开始，与Calendar.MONTH一致
	 */
	public void initDateTimePicker(int year, int month, int day, int h, int m) {
		yearPicker.setMinValue(START_YEAR);
		yearPicker.setMaxValue(END_YEAR);
		yearPicker.setValue(year);
		yearPicker.setWrapSelectorWheel(false);

		monthPicker.setMinValue(1);
		monthPicker.setMaxValue(12);
		monthPicker.setValue(month + 1);

		dayPicker.setMinValue(1);
		updateDayRange();
		dayPicker.setValue(day);

		// 年、月变化时，日的范围随当月天数变化（如2月）
		NumberPicker.OnValueChangeListener dateListener = new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				updateDayRange();
			}
		};
		yearPicker.setOnValueChangedListener(dateListener);
		monthPicker.setOnValueChangedListener(dateListener);

		hourPicker.setMinValue(0);
		hourPicker.setMaxValue(23);
		hourPicker.setValue(h);
		minutePicker.setMinValue(0);
		minutePicker.setMaxValue(59);
		minutePicker.setValue(m);
		if (!hasSelectTime) {
			hourPicker.setVisibility(View.GONE);
			minutePicker.setVisibility(View.GONE);
		}

		// 文字大小随屏幕高度，如1920px高为57px
		if (screenheight > 0) {
			float textSize = (screenheight / 100) * 3;
			yearPicker.setTextSize(textSize);
			monthPicker.setTextSize(textSize);
			dayPicker.setTextSize(textSize);
			hourPicker.setTextSize(textSize);
			minutePicker.setTextSize(textSize);
		}
	}

	private void updateDayRange() {
		Calendar c = new GregorianCalendar(yearPicker.getValue(), monthPicker.getValue() - 1, 1);
		dayPicker.setMaxValue(c.getActualMaximum(Calendar.DAY_OF_MONTH));
	}

	public String getTime() {
		String date = String.format(Locale.CHINA, "%04d-%02d-%02d", yearPicker.getValue(),
				monthPicker.getValue(), dayPicker.getValue());
		if (!hasSelectTime) {
			return date;
		}
		return date + String.format(Locale.CHINA, " %02d:%02d", hourPicker.getValue(), minutePicker.getValue());
	}
}
