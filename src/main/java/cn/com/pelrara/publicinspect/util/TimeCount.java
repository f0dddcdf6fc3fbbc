package cn.com.pelrara.publicinspect.util;

import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * 按钮倒计时：计时中按钮不可点，显示"已发送(剩余秒数)"之类的文字；结束后恢复可点并显示结束文字
 */
public class TimeCount extends CountDownTimer {

	private final TextView button;
	private final String finishText;
	private final String tickText;

	/**
	 * @param button         倒计时的按钮
	 * @param finishText     结束后显示的文字
	 * @param tickText       计时中显示的文字，后面跟剩余秒数
	 * @param millisInFuture 总时长（毫秒）
	 * @param interval       刷新间隔（毫秒）
	 */
	public TimeCount(TextView button, String finishText, String tickText, long millisInFuture, long interval) {
		super(millisInFuture, interval);
		this.button = button;
		this.finishText = finishText;
		this.tickText = tickText;
	}

	@Override
	public void onTick(long millisUntilFinished) {
		button.setEnabled(false);
		button.setText(tickText + "(" + millisUntilFinished / 1000 + ")");
	}

	@Override
	public void onFinish() {
		button.setText(finishText);
		button.setEnabled(true);
	}
}
