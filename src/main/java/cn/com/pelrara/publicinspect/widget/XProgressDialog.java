/*
 * Shows a loading dialog with a message and a circular progress bar coloured from the current
 * theme. Only the constructor that takes a theme sets the content view and looks up the message
 * and bar views; the other only inflates the layout, and setMessage and show skip the views it
 * leaves null.
 */
package cn.com.pelrara.publicinspect.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.pelrara.publicinspect.R;
import cn.com.pelrara.publicinspect.util.config.AppSetting;
import cn.com.pelrara.publicinspect.util.config.ThemeUtils;
import cn.com.pelrara.publicinspect.widget.circularprogressbar.CircularProgressBar;
import cn.com.pelrara.publicinspect.widget.circularprogressbar.CircularProgressDrawable;

// 加载提示对话框
public class XProgressDialog extends Dialog {
	private View rootView;
	private TextView messageView;
	private CircularProgressBar progressBar;
	private CircularProgressDrawable.Builder drawableBuilder;

	public XProgressDialog(Context context) {
		super(context);
		rootView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.xprogressdialog, null);
	}

	public XProgressDialog(Context context, int theme) {
		super(context, theme);
		rootView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.xprogressdialog, null);
		rootView.setBackgroundColor(Color.rgb(240, 240, 240));
		setContentView(rootView);
		messageView = (TextView) rootView.findViewById(R.id.id_tv_loadingmsg);
		progressBar = (CircularProgressBar) rootView.findViewById(R.id.id_progressbar);

		// The theme colour setting selects a row of ThemeUtils.themeColorArr, and the row's first
		// entry is used as a colour resource.
		int colorIndex = ThemeUtils.themeColorArr[AppSetting.getThemeColor()][0];
		drawableBuilder = new CircularProgressDrawable.Builder(context).color(context.getResources().getColor(colorIndex))
				.sweepSpeed(1f).strokeWidth(6f).style(CircularProgressDrawable.STYLE_ROUNDED);
	}

	public void setMessage(CharSequence message) {
		if(messageView != null){
			messageView.setText(message);
		}
	}

	public void setBarColor(int color) {
		// Only changes the builder; the new colour appears at the next show, which builds a fresh
		// drawable.
		drawableBuilder.color(color);
	}

	@Override
	public void show() {
		if (progressBar != null && drawableBuilder != null) {
			progressBar.setIndeterminateDrawable(drawableBuilder.build());
		}
		super.show();
	}
}
