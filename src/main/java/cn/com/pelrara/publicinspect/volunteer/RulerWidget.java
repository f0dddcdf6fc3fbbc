/*
 * Draws a vertical strip of index letters beside a list and turns touches on it into letter
 * positions for a listener. init must run first. It fills the strip from
 * VolunteerUtil.allIndexStr, keeping only letters that are keys of the given map, and writes the
 * kept letters to the shared VolunteerUtil.indexStr. Both the touch math here and the listener's
 * lookups index into that array. Touch down highlights the strip and reports a position, moves
 * report new positions, and any other action reports onOthers and clears the highlight.
 */
package cn.com.pelrara.publicinspect.volunteer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.pelrara.publicinspect.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 列表 右侧字符标尺控件
 */
public class RulerWidget extends LinearLayout
{
    /**
     * Receives ruler events; when it is null, touches only change the background.
     */
    private OnRulerTouch touchListener;
    public RulerWidget(Context context)
    {
        super(context);
    }

    public RulerWidget(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * 初始化标尺数据
     * @param exsitedPos
     */
    public void init(HashMap<String, Integer> exsitedPos)
    {
        int textColor = getResources().getColor(R.color.g_list_info_desc);
        // One LayoutParams object is shared by every letter, and weight 1 gives each letter an
        // equal slice of height. The touch handler relies on these equal slices when it divides
        // the height by the letter count.
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        this.bringToFront();
        lp.weight = 1.0f;
        // Clears earlier letters so that init can run again after the data changes.
        removeAllViews();
        List<String> existedIndexList = new ArrayList<String>();
        for (int i = 0; i < VolunteerUtil.allIndexStr.length; i++)
        {
            if (exsitedPos.containsKey(VolunteerUtil.allIndexStr[i]))
            {
                existedIndexList.add(VolunteerUtil.allIndexStr[i]);
                TextView tv = new TextView(getContext());
                tv.setLayoutParams(lp);
                tv.setTextColor(textColor);
                tv.setGravity(Gravity.CENTER);
                tv.setText(VolunteerUtil.allIndexStr[i]);
                this.addView(tv);
            }

        }
        VolunteerUtil.indexStr = new String[existedIndexList.size()];
        for (int i = 0; i < existedIndexList.size(); i++)
        {
            VolunteerUtil.indexStr[i] = existedIndexList.get(i);
        }
        setOnTouchListener(new OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                int viewHeight = v.getHeight();
                // Maps the touch to a slot by its fraction of the height. With a 400-pixel strip,
                // 4 letters and y = 250, yp = 0.625 and a = 0.25, so pos = 2, the third letter.
                // Touches dragged past either end are clamped to the first or last slot.
                float yp = event.getY() / viewHeight;
                float a = 1.0f / VolunteerUtil.indexStr.length;
                int pos = (int) (yp / a);
                if (pos < 0)
                    pos = 0;
                else if (pos > VolunteerUtil.indexStr.length - 1)
                {
                    pos = VolunteerUtil.indexStr.length - 1;
                }
                switch (event.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                        if (touchListener != null)
                        {
                            touchListener.onDown(pos);
                        }
                        RulerWidget.this.setBackgroundResource(R.color.g_list_item_selected_bg);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (touchListener != null)
                        {
                            touchListener.onMove(pos);
                        }
                        break;
                    default:
                        if (touchListener != null)
                        {
                            touchListener.onOthers();
                        }
                        RulerWidget.this.setBackgroundResource(R.color.g_transparent);
                        break;
                }
                // Returning true keeps the rest of the gesture, including move and up events,
                // coming to this listener.
                return true;
            }
        });
    }

    public void setOnRulerTouch(OnRulerTouch touchListener)
    {
        this.touchListener = touchListener;
    }

    public interface OnRulerTouch
    {
        void onDown(int position);

        void onUP();

        void onOthers();

        void onMove(int position);
    }
}
