/*
 * A Dialog using the xalertdialog layout with a title, a message and up to two buttons, set up
 * through Builder. Builder only stores texts and listeners; create makes a new dialog and fills
 * its views. The title is hidden when none was set, and each button is hidden when it has no text.
 * A button click first calls its listener with BUTTON_POSITIVE or BUTTON_NEGATIVE, then dismisses
 * the dialog even when no listener was given.
 */
package cn.com.pelrara.publicinspect.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import cn.com.pelrara.publicinspect.R;

/**
 * 统一样式的提示对话框：标题、消息和确定/取消两个按钮。
 * 按钮点击先回调监听，再关闭对话框。
 */
public class XAlertDialog extends Dialog {

	private TextView titleView;
	private TextView messageView;
	private Button positiveButton;
	private Button negativeButton;

	public XAlertDialog(Context context) {
		super(context);
		// The window feature must be requested before setContentView; Android throws if content is
		// already set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.xalertdialog);
		titleView = (TextView) findViewById(R.id.xalert_title);
		messageView = (TextView) findViewById(R.id.xalert_message);
		positiveButton = (Button) findViewById(R.id.xalert_positive);
		negativeButton = (Button) findViewById(R.id.xalert_negative);
	}

	/**
	 * The which value is passed through so one listener can serve both buttons; null text hides
	 * the button.
	 */
	private void setButton(Button button, CharSequence text, final DialogInterface.OnClickListener listener,
			final int which) {
		if (text == null) {
			button.setVisibility(View.GONE);
			return;
		}
		button.setVisibility(View.VISIBLE);
		button.setText(text);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClick(XAlertDialog.this, which);
				}
				dismiss();
			}
		});
	}

	/**
	 * Each create call makes a new dialog from the current values, so one builder can produce
	 * several dialogs.
	 */
	public static class Builder {
		private Context context;
		private CharSequence title;
		private CharSequence message;
		private CharSequence positiveText;
		private CharSequence negativeText;
		private DialogInterface.OnClickListener positiveListener;
		private DialogInterface.OnClickListener negativeListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(int titleId) {
			// Resource ids are resolved at once with the builder's context.
			this.title = context.getText(titleId);
			return this;
		}

		public Builder setMessage(CharSequence message) {
			this.message = message;
			return this;
		}

		public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
			this.positiveText = context.getText(textId);
			this.positiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
			this.negativeText = context.getText(textId);
			this.negativeListener = listener;
			return this;
		}

		public XAlertDialog create() {
			XAlertDialog dialog = new XAlertDialog(context);
			if (title == null) {
				dialog.titleView.setVisibility(View.GONE);
			} else {
				dialog.titleView.setText(title);
			}
			dialog.messageView.setText(message);
			dialog.setButton(dialog.positiveButton, positiveText, positiveListener, DialogInterface.BUTTON_POSITIVE);
			dialog.setButton(dialog.negativeButton, negativeText, negativeListener, DialogInterface.BUTTON_NEGATIVE);
			return dialog;
		}
	}
}
