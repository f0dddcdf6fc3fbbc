package cn.com.im.socketclient.im.itf;

import cn.com.im.socketlibrary.bean.User;

import java.util.List;

/**
 * Told when users come online (isOnline true) or go offline.
 */
public interface IUserOnlineStatuChangeListener {

	void onChange(List<User> users, boolean isOnline);
}
