/*
 * Caches online users by ID and tells registered listeners when users come online or go offline.
 * The constructor registers a filter and listener pair on the connection, so reply packets of type
 * 2 update the cache: subtypes 1 and 2 replace the whole set, 3 adds users and 4 removes them.
 * getUsersOnline sends a type 2, subtype 1 request, waits for the reply through BaseRRManager and
 * parses that reply directly.
 */
package cn.com.im.socketclient.im;

import cn.com.im.basetlibrary.json.JsonUtil;
import cn.com.im.socketclient.im.itf.IPacketFilter;
import cn.com.im.socketclient.im.itf.IPacketListener;
import cn.com.im.socketclient.im.itf.IUserOnlineStatuChangeListener;
import cn.com.im.socketlibrary.bean.User;
import cn.com.im.socketlibrary.packet.ImPacket;
import cn.com.im.socketlibrary.util.PacketUtil;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Collection;
import java.util.List;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 在线用户管理类
 */
public class ClientUsersManager extends BaseRRManager {
	/**
	 * Weak keys let an entry disappear once nothing else holds its ID string, so the cache can
	 * shrink without a remove.
	 */
	private WeakHashMap<String, User> usersById = new WeakHashMap<String, User>();
	/**
	 * Copy-on-write lets listeners be added or removed while notifyListeners is iterating.
	 */
	private List<IUserOnlineStatuChangeListener> listeners = new CopyOnWriteArrayList<IUserOnlineStatuChangeListener>();

	/**
	 * 构造时只注册包监听器，不调用 <code>getUsersOnline()</code>
	 */
	protected ClientUsersManager(SocketConnection connection) {
		super(connection);

		registerPacketListeners();
	}

	/**
	 * 获取在线用户
	 */
	public Collection<User> getUsersOnline() {
		Collection<User> users = null;

		// If not logged in, or if no reply arrives, the result is null rather than an empty
		// collection.
		if (isLogin()) {
			ImPacket requestPacket = PacketUtil.getRequestPacket(2, 1);
			ImPacket replyPacket = getReplyPacket(requestPacket);
			if (replyPacket != null) {
				users = parseUsers(replyPacket.getContent());
			}
		}
		return users;
	}

	/**
	 * 从缓存获取在线用户
	 */
	public Collection<User> getUsersOnlineFromCache() {
		// A live view of the map, not a copy; later packet updates show through it.
		return usersById.values();
	}

	private void registerPacketListeners() {
		connection.addPacketListener(new UsersPacketListener(),
				new UsersOnlineFilter());
	}

	private void replaceAll(List<User> users) {
		// Clearing first makes the new list the complete set.
		this.usersById.clear();
		addUsers(users);
	}

	private void addUsers(List<User> users) {
		for (User user : users) {
			// A later user with the same ID overwrites the earlier entry.
			usersById.put(user.getID(), user);
		}
	}

	private void removeUsers(List<User> users) {
		for (User user : users) {
			usersById.remove(user.getID());
		}
	}

	private List<User> parseUsers(String jsonString) {
		// The anonymous subclass keeps the generic type List<User> so the JSON parser can build
		// typed elements.
		Type type = new TypeToken<List<User>>() {
		}.getType();
		return JsonUtil.getList(jsonString, type);
	}

	/**
	 * Told of each list, arrival and departure of users online.
	 */
	public void addUserOnlineStatuChangeListener(IUserOnlineStatuChangeListener listener) {
		listeners.add(listener);
	}

	public void removeUserOnlineStatuChangeListener(IUserOnlineStatuChangeListener listener) {
		listeners.remove(listener);
	}

	private void notifyListeners(List<User> users, boolean isOnline) {
		for (IUserOnlineStatuChangeListener listener : listeners) {
			listener.onChange(users, isOnline);
		}
	}

	/**
	 * 用户上下线 过滤器
	 */
	class UsersOnlineFilter implements IPacketFilter {
		private UsersOnlineFilter() {
		}

		@Override
		public boolean isAccept(ImPacket packet) {
			// Only reply packets of RR type 2 reach UsersPacketListener.
			if (!packet.isReplyPacket()
					|| packet.getRRType() != 2) {
				return false;
			}

			return true;
		}

	}

	/**
	 * 用户上下线 包监听器
	 */
	class UsersPacketListener implements IPacketListener {
		private UsersPacketListener() {
		}

		@Override
		public void processPacket(List<ImPacket> packets) {
			for (ImPacket packet : packets) {
				List<User> users = parseUsers(packet.getContent());
				// For example, a subtype 4 packet listing users A and B removes both IDs and
				// notifies with isOnline false. Other subtypes are parsed but change nothing.
				switch (packet.getRRSubType()) {
				case 1:
				case 2:
					replaceAll(users);
					notifyListeners(users, true);
					break;
				case 3:
					addUsers(users);
					notifyListeners(users, true);
					break;
				case 4:
					removeUsers(users);
					notifyListeners(users, false);
					break;
				}
			}
		}

	}

}
