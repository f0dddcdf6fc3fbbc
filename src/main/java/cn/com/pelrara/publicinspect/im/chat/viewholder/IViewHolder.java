package cn.com.pelrara.publicinspect.im.chat.viewholder;

import android.view.View;

import java.util.List;

/**
 * A row of the chat list: it finds its views once, then is filled for each item it shows.
 */
public interface IViewHolder<T> {

	void findViews();

	View getConvertView();

	void setGroupChat(boolean isGroupChat);

	void setMsgList(List<T> msgList);

	void fillData(T data);
}
