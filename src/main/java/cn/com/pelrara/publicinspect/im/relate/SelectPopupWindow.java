/*
 * Shows a popup that offers to call a phone number. The constructor inflates the menu layout,
 * wires the cancel and dial buttons, and sets a translucent background and a tap-outside
 * dismissal. setTitle must run before the dial button is pressed, because it stores the number
 * that the dial handler turns into a tel: URI and also writes that number into the label.
 */
package cn.com.pelrara.publicinspect.im.relate;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.com.pelrara.publicinspect.R;

public class SelectPopupWindow extends PopupWindow
{

	private Button cancelButton, dialButton,anjianButton;
	private View popupView;
	private TextView itemNameView;
	private Context context;
	private String title;
	public SelectPopupWindow(Context context)
	{
		super(context);
		this.context = context;
		// The layout is inflated with no parent, so its root layout params are not applied;
		// setWidth and setHeight below decide the popup's size instead.
		this.popupView=((LayoutInflater)context.getSystemService(context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.im_chat_num_pop_menu,null);
		anjianButton=(Button) popupView.findViewById(R.id.btn_anjian);
		dialButton=((Button) popupView.findViewById(R.id.btn_dial));
		cancelButton=((Button) popupView.findViewById(R.id.btn_cancel));
		itemNameView=(TextView)popupView.findViewById(R.id.item_name);
		cancelButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View clickView)
				{
					dismiss();
				}
			});
        dialButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View clickView)
            {
                // ACTION_CALL places the call directly instead of opening the dialer. The stored
                // title is used as is, so the title "12345" becomes "tel:12345".
                Intent i=new Intent(Intent.ACTION_CALL,
                        Uri.parse("tel:"+title));
                context.startActivity(i);
                dismiss();
            }
        });
		setContentView(popupView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置SelectPopupWindow弹出窗体可点击
		setFocusable(true);
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		// 0xb0000000 is black with an alpha of 0xb0 (176 of 255). The content behind the popup
		// therefore shows through dimmed.
		setBackgroundDrawable(dw);
		// popupView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		popupView.setOnTouchListener(new View.OnTouchListener()
			{
				@Override
				public boolean onTouch(View v, MotionEvent event)
				{
					// The top of pop_layout inside popupView marks where the menu starts. A finger
					// lifted above it (a smaller y) counts as a tap on the dimmed area and
					// dismisses the popup. Returning true consumes every touch on the popup view.
					int height = popupView.findViewById(R.id.pop_layout)
							.getTop();
					int y = (int) event.getY();
					if (event.getAction() == MotionEvent.ACTION_UP)
					{
						if (y < height)
						{
							dismiss();
						}
					}
					return true;
				}
			});

	}

	public void setTitle(String title){
		// The raw number is kept for dialing, while the label shows the number followed by a fixed
		// suffix.
		this.title=title;
		itemNameView.setText(title+"\u53ef\u80fd\u662f\u4e00\u4e2a\u7535\u8bdd\u53f7\u7801");
	}

}
