/*
 * Runs instant-messaging group and topic requests on background threads while a progress dialog is
 * shown, then reports each outcome to the owning Activity. Each operation calls the connection's
 * group manager through IMManager, mirrors successful changes into local storage through GroupDAO,
 * and ends by calling postResult with a message code and text. postResult sends the code to a
 * Handler bound to the constructing thread, which shows a toast, finishes the Activity or calls
 * the IRefresh callback. The single thread field holds the latest worker so that cancel and the
 * dialogs' cancel listeners can interrupt it.
 */
package cn.com.pelrara.publicinspect.im;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import cn.com.pelrara.publicinspect.home.UserBO;
import cn.com.pelrara.publicinspect.im.dao.GroupDAO;
import cn.com.pelrara.publicinspect.infopersonal.InfoPersonalBO;
import cn.com.pelrara.publicinspect.infopersonal.InfoPersonalDAO;
import cn.com.pelrara.publicinspect.itf.ICallBack;
import cn.com.pelrara.publicinspect.itf.IRefresh;
import cn.com.im.basetlibrary.bean.Topic;
import cn.com.im.socketlibrary.bean.Group;
import cn.com.im.socketlibrary.bean.Result;
import cn.com.im.socketlibrary.bean.User;

import java.util.ArrayList;
import java.util.List;

public class IMRequstHelper {

	/**
	 * Message codes read by the handler: TIP shows a toast and refreshes, NO_TIP only refreshes,
	 * and TIP_FINISH and CACEL show a toast and finish the Activity.
	 */
	public static final int MSG_CODE_TIP = 0;

	public static final int MSG_CODE_NO_TIP = 1;

	public static final int MSG_CODE_TIP_FINISH = 2;

	public static final int MSG_CODE_CACEL = 3;

	/**
	 * Bundle key under which postResult stores the text that the handler shows.
	 */
	public static final String KEY_MSG = "Message";
	
	/**
	 * createGroup sets these texts before its worker starts, and the worker reads them from the
	 * fields when it posts the outcome, so a later createGroup call on the same helper replaces
	 * them.
	 */
	private String progressMessage = null;

	private String successMessage = null;

	private String failMessage = null;

	private IRefresh refresh = null;

	private Activity activity = null;

	private Handler handler = null;

	private ICallBack<String> callBack = null;

	private Intent intent = null;

	/**
	 * Most recently started worker; each operation overwrites it, so cancel only reaches the last
	 * one.
	 */
	private Thread thread = null;

	/**
	 * refresh and callBack may be null; the handler checks refresh and createGroup checks callBack
	 * before use. The no-argument Handler constructor binds to the calling thread's Looper, so the
	 * helper must be built on a thread that has one, normally the main thread, where Toast and
	 * finish may run.
	 */
	public IMRequstHelper(IRefresh refresh, Activity activity,
			ICallBack<String> callBack) {
		this.refresh = refresh;
		this.activity = activity;
		this.callBack = callBack;
		this.initHandler();
	}

	public IMRequstHelper(Activity activity) {
		this(null, activity);
	}

	public IMRequstHelper(IRefresh refresh, Activity activity) {
		this(refresh, activity, null);
	}

	/**
	 * 初始化handler
	 */
	@SuppressLint("HandlerLeak")
	private void initHandler() {
		handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				Bundle bundle = msg.getData();
				String message = bundle.getString(KEY_MSG);

				boolean finish = false;
				boolean showToast = true;

				// Unknown codes fall to default and behave like MSG_CODE_TIP.
				switch (msg.what) {
					case MSG_CODE_TIP_FINISH:
						finish = true;
						break;
					case MSG_CODE_NO_TIP:
						showToast = false;
						break;
					case MSG_CODE_TIP:
						break;
					case MSG_CODE_CACEL:
						finish = true;
						break;
					default:
						break;
				}

				if (showToast) {
					Toast.makeText(IMRequstHelper.this.activity, message,
							Toast.LENGTH_LONG).show();
				}

				// Finishing takes precedence, so a finishing code never triggers refresh.
				if (finish) {
					IMRequstHelper.this.activity.finish();
				} else if (IMRequstHelper.this.refresh != null) {
					IMRequstHelper.this.refresh.refresh();
				}
			}
		};
	}

	public Handler getHandler() {
		return handler;
	}

	/**
	 * 加载群信息
	 * 
	 * @param groupId
	 */
	public void loadGroupInfo(final String groupId) {
		// Like the other entry points, this builds and shows a dialog on the calling thread, so it
		// must be called from the UI thread.
		final android.app.ProgressDialog dialog = new android.app.ProgressDialog(
				this.activity);
		dialog.setCancelable(true);
		dialog.setMessage("正在获取群信息...");
		dialog.show();
		// Cancelling interrupts the worker and posts MSG_CODE_CACEL, which shows a toast and
		// finishes the Activity; nothing is posted while the thread field is null.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface arg0) {
				if (IMRequstHelper.this.thread != null) {
					try {
						IMRequstHelper.this.thread.interrupt();
					} catch (Exception e) {

					} finally {
						postResult(MSG_CODE_CACEL, "操作取消");
					}
				}
			}
		});
		this.thread = new Thread(new Runnable() {
			@Override
			public void run() {
				Result<Group> result = loadGroupInfoWithNoThread(groupId);
				// The dialog is dismissed from the worker thread before the outcome is posted.
				dialog.dismiss();
				if (result.isSuccess()) {
					Group group = result.getData();
					// A successful reply with no group, or one whose delFlag is 1, closes the
					// Activity with a toast; only a live group is stored and refreshes silently.
					if (group == null) {
							postResult(MSG_CODE_TIP_FINISH,"群已不存在");
					} else {
						if (group.getDelFlag() == 1) {
							postResult(MSG_CODE_TIP_FINISH,"群已解散");
						} else {
							GroupDAO.addGroup(group);
							postResult(MSG_CODE_NO_TIP,"");
						}
					}
				} else {
					String message = result.getDesc() == null ? "获取群信息失败"
							: result.getDesc();
					postResult(MSG_CODE_TIP_FINISH,message);
				}
			}
		});
		this.thread.start();
	}

	/**
	 * 获取群信息，同步执行，成功后保存到本地
	 * 
	 * @param groupId
	 */
	public Result<Group> loadGroupInfoWithNoThread(final String groupId) {
		Result<Group> result = IMManager.getInstance().getConnection()
				.getGroupManager().getGroup(groupId);
		if (result.isSuccess()) {
			Group group = result.getData();
			if (group != null) {
				GroupDAO.addGroup(group);
			}
		}
		return result;
	}

	/**
	 * 创建群组
	 */
	public void createGroup(final Group newGroup) {

		// A null group returns before any dialog is shown, so nothing is posted and the handler
		// never runs.
		if (newGroup == null) {
			return;
		}

		// 类型1为讨论
		if (1 == newGroup.getType()) {
			this.progressMessage = "正在发起讨论...";
			this.successMessage = "发起讨论成功";
			this.failMessage = "发起讨论失败";
		} else {
			this.progressMessage = "正在创建群...";
			this.successMessage = "创建群成功";
			this.failMessage = "创建群失败";
		}
		final android.app.ProgressDialog dialog = new android.app.ProgressDialog(
				this.activity);
		dialog.setCancelable(true);
		dialog.setMessage(this.progressMessage);
		dialog.show();
		this.thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Result<String> result = IMManager.getInstance()
							.getConnection().getGroupManager()
							.createGroup(newGroup);
					dialog.dismiss();
					if (result.isSuccess()) {
						// On success the reply data is a string that Group.getGroup turns into a
						// group; a null parse is reported as a failure and closes the Activity.
						Group group = Group.getGroup(result.getData());
						if (group == null) {
							postResult(MSG_CODE_TIP_FINISH,"创建群失败");
						} else {
							GroupDAO.addGroup(group);
							addPelraraGroupMsg(group);
							// The callback receives the new group's id with -1 as its first
							// argument, before the success toast is posted.
							if (IMRequstHelper.this.callBack != null) {
								IMRequstHelper.this.callBack.onResult(-1, group.getID());
							}
							postResult(MSG_CODE_TIP,IMRequstHelper.this.successMessage);
						}
					} else {
						String message = result.getDesc() == null ? IMRequstHelper.this.failMessage
								: result.getDesc();
						postResult(MSG_CODE_TIP_FINISH,message);
					}
				} catch (Exception e) {
					// Any exception here is reported like a failed request.
					e.printStackTrace();
					dialog.dismiss();
					postResult(MSG_CODE_TIP_FINISH, IMRequstHelper.this.failMessage);
				}
			}
		});
		this.thread.start();
	}

	/**
	 * Adds a local message entry for the new group through GroupDAO.addPelraraMsg, passing the
	 * Activity; a null group does nothing.
	 */
	private void addPelraraGroupMsg(Group group) {
		if (group != null) {
			GroupDAO.addPelraraMsg(activity, group.getID(), group.getName(),
					group.getType());
		}
	}

	/**
	 * Called from worker threads; the handler delivers the message on its own thread, where the
	 * code selects toast, finish or refresh as in handleMessage.
	 */
	private void postResult(int code, String message) {
		Bundle bundle = new Bundle();
		bundle.putSerializable(KEY_MSG, message);

		android.os.Message msg = new android.os.Message();
		msg.what = code;
		msg.setData(bundle);

		this.handler.sendMessage(msg);
	}

	/**
	 * 添加群成员
	 * 
	 * @param groupId
	 * @param members
	 */
	public void addGroupMembers(final String groupId,
			final List<User> members) {
		ProgressDialog dialog = this
				.createProgressDialog("正在添加...");
		this.thread = new Thread(new Runnable() {
			@Override
			public void run() {
				Result<Object> result = IMManager.getInstance().getConnection()
						.getGroupManager().addMembers(groupId, members);

				dialog.dismiss();
				// Code 0 counts as success, and then the description, not the data, carries the
				// updated group for Group.getGroup to parse. Any other code keeps the Activity
				// open and shows the description or a default text.
				switch (result.getCode()) {
				case 0:
					Group group = Group.getGroup(result.getDesc());
					if (group == null) {
						postResult(MSG_CODE_TIP_FINISH,"群已不存在");
					} else {
						GroupDAO.addGroup(group);
						postResult(MSG_CODE_TIP,"添加成功");
					}
					break;
				default:
					String message = result.getDesc() == null ? "添加失败"
							: result.getDesc();
					postResult(MSG_CODE_TIP,message);
					break;
				}
			}
		});
		this.thread.start();
	}

	/**
	 * 移除群成员
	 * 
	 * @param groupId
	 * @param mamber
	 */
	public void removeGroupMember(String groupId, User mamber) {
		// Wraps one member in a one-element list so that removal shares the batch path below.
		List<User> members = new ArrayList<User>();
		members.add(mamber);
		this.removeGroupMembers(groupId, members);
	}

	/**
	 * 移除群成员
	 * 
	 * @param groupId
	 * @param members
	 */
	public void removeGroupMembers(final String groupId,
			final List<User> members) {
		ProgressDialog dialog = this.createProgressDialog("正在删除...");
		this.thread = new Thread(new Runnable() {
			@Override
			public void run() {
				Result<Object> result = IMManager.getInstance().getConnection()
						.getGroupManager().removeMembers(groupId, members);

				dialog.dismiss();
				switch (result.getCode()) {
				case 0:
					// As in addGroupMembers, code 0 means the description holds the updated group.
					Group group = Group.getGroup(result.getDesc());
					
					if (group == null) {
						postResult(MSG_CODE_TIP_FINISH,"群已不存在");
					} else {
						GroupDAO.addGroup(group);
						postResult(MSG_CODE_TIP,"删除成功");
					}
					break;
				default:
					String message = result.getDesc() == null ? "删除失败"
							: result.getDesc();
					postResult(MSG_CODE_TIP,message);
					break;
				}
			}
		});
		this.thread.start();
	}

	/**
	 * 解散群
	 * 
	 * @param groupId
	 */
	public void dismissGroup(final String groupId) {
		ProgressDialog dialog = this.createProgressDialog("正在解散该群...");
		this.thread = new Thread(new Runnable() {
			@Override
			public void run() {
				Result<Object> result = IMManager.getInstance().getConnection()
						.getGroupManager().dismissGroup(groupId);
				dialog.dismiss();
				boolean success = result.isSuccess();
				String message = "";
				// Success closes the Activity and removes the group locally; failure keeps the
				// Activity open with a toast.
				if (success) {
					message = "解散成功";
					postResult(MSG_CODE_TIP_FINISH, message);
					onGroupExit(groupId);
				} else {
					message = result.getDesc() == null ? "解散失败" : result
							.getDesc();
					postResult(MSG_CODE_TIP, message);
				}
			}
		});
		this.thread.start();
	}

	/**
	 * 退出群
	 * 
	 * @param groupId
	 */
	public void exitGroup(final String groupId) {
		final ProgressDialog dialog = this.createProgressDialog("正在退出...");

		this.thread = new Thread(new Runnable() {
			@Override
			public void run() {
				// The leaving user is built from the current local profile, with the numeric id
				// turned into a string by concatenation.
				InfoPersonalDAO dao = new InfoPersonalDAO();
				InfoPersonalBO currentIp = dao.queryCurinfoPersonal();
				String userId = currentIp.getId() + "";
				String userName = currentIp.getName();
				User user = new User(userId, userName);

				Result<Object> result = IMManager.getInstance().getConnection()
						.getGroupManager().exitGroup(groupId, user);
				dialog.dismiss();
				boolean success = result.isSuccess();
				String message = "";
				if (success) {
					message = "退出成功";
					postResult(MSG_CODE_TIP_FINISH, message);
					onGroupExit(groupId);
				} else {
					message = result.getDesc() == null ? "操作失败" : result
							.getDesc();
					postResult(MSG_CODE_TIP, message);
				}
			}
		});
		this.thread.start();
	}

	/**
	 * Deletes the local group data and keeps an Intent in a field of this helper with
	 * IS_EXIT_GROUP set to true.
	 */
	private void onGroupExit(String groupId) {
		GroupDAO.dismissOrOutGroup(groupId);
		intent = new Intent();
		intent.putExtra("IS_EXIT_GROUP",true);		
	}

	/**
	 * 移交群组
	 * 
	 * @param groupId
	 */
	public void transferGroup(final String groupId, final String oldOwnerID,
			final String newOwnerID) {
		ProgressDialog dialog = this.createProgressDialog("正在移交...");
		this.thread = new Thread(new Runnable() {
			@Override
			public void run() {
				Result<Object> result = IMManager.getInstance().getConnection()
						.getGroupManager()
						.transferGroup(groupId, oldOwnerID, newOwnerID);
				dialog.dismiss();
				boolean success = result.isSuccess();
				String message = "";
				if (success) {
					// Local storage changes only after the server reports success, so a failed
					// transfer leaves the stored creator as it was; the name and info updates
					// below follow the same rule.
					GroupDAO.updateCreator(groupId, newOwnerID);
					message = "移交成功";
				} else {
					message = result.getDesc() == null ? "操作失败" : result
							.getDesc();
				}

				postResult(MSG_CODE_TIP, message);
			}
		});
		this.thread.start();
	}

	/**
	 * 更新群名称
	 */
	public void updateGroupName(final String groupId,
			final String groupName) {
		ProgressDialog dialog = this.createProgressDialog("正在更改...");
		this.thread = new Thread(new Runnable() {
			@Override
			public void run() {
				Result<Object> result = IMManager.getInstance().getConnection()
						.getGroupManager()
						.updateGroupName(groupId, groupName);
				dialog.dismiss();
				boolean success = result.isSuccess();
				String message = "";
				if (success) {
					GroupDAO.updateName(groupId, groupName);
					message = "更改成功";
				} else {
					message = result.getDesc() == null ? "操作失败" : result
							.getDesc();
				}

				postResult(MSG_CODE_TIP, message);
			}
		});
		this.thread.start();
	}

	/**
	 * 更新群简介
	 */
	public void updateGroupInfo(final String groupId, final String groupInfo) {
		ProgressDialog dialog = this.createProgressDialog("正在更改...");
		this.thread = new Thread(new Runnable() {
			@Override
			public void run() {
				Result<Object> result = IMManager.getInstance().getConnection()
						.getGroupManager().updateGroupInfo(groupId, groupInfo);
				dialog.dismiss();
				boolean success = result.isSuccess();
				String message = "";
				if (success) {
					GroupDAO.updateGroupInfo(groupId, groupInfo);
					message = "更改成功";
				} else {
					message = result.getDesc() == null ? "操作失败" : result
							.getDesc();
				}

				postResult(MSG_CODE_TIP,message);
			}
		});
		this.thread.start();
	}

	/**
	 * Dialog shared by the member, dismiss, exit, transfer and update operations. Cancelling it
	 * interrupts the worker and finishes the Activity directly, without posting a message, so no
	 * toast appears.
	 */
	private ProgressDialog createProgressDialog(String message) {
		ProgressDialog dialog = new ProgressDialog(this.activity);
		dialog.setCancelable(true);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				IMRequstHelper.this.cancel();
				IMRequstHelper.this.activity.finish();
			}
		});
		
		dialog.setMessage(message);
		dialog.show();

		return dialog;
	}

	/**
	 * 取消线程
	 */
	public void cancel() {
		// Interrupting only flags the worker; whether the pending request stops depends on the
		// group manager call, and a worker that keeps running still posts its result afterwards.
		if (IMRequstHelper.this.thread != null) {
			try {
				IMRequstHelper.this.thread.interrupt();
			} catch (Exception e) {

			}
		}
	}

	/**
	 * 获取过滤数据：返回filters中不在sources里的用户
	 * @param sources
	 * @param filters
	 * @return 未包含在sources中的用户
	 */
	public List<User> getFilterList(List<User> sources, List<UserBO> filters) {
		// Each filter is checked against every source by id string. Example: sources with ids "1"
		// and "2" and filters with ids 2 and 3 give one new User with id "3" and that filter's
		// name. Duplicate filters missing from sources are each added.
		List<User> users = new ArrayList<User>();
		for (UserBO filter : filters) {
			// The filter's id is concatenated into a string so that it can be compared with User
			// ids, which are strings.
			String userId = "" + filter.getUserID();
			String userName = filter.getUserName();
			boolean contains = false;
			for(User u: sources) {

				if (u.getID().equals(userId)) {
					contains = true;
					break;
				}
			}

			if (!contains) {
				User user = new User();
				user.setID(userId);
				user.setName(userName);
				users.add(user);
			}
		}

		return users;
	}

	/**
	 * Checks that a topic is still active: a topic with delFlag 1 or an empty reply closes the
	 * Activity, an active one refreshes silently, and a failed request only shows a toast and
	 * keeps the Activity open. Nothing is stored locally.
	 */
	public void loadTopicInfo(final String id) {
		final ProgressDialog dialog = new ProgressDialog(this.activity);
		dialog.setCancelable(true);
		dialog.setMessage("正在获取讨论信息...");
		dialog.show();

		this.thread = new Thread(new Runnable() {
			@Override
			public void run() {
				Result<Topic> result = IMManager.getInstance().getConnection()
						.getGroupManager().getTopic(id);
				dialog.dismiss();
				if (result.isSuccess()) {
					Topic topic = result.getData();
					if (topic != null) {
						if (topic.getDelFlag() == 1) {
							postResult(MSG_CODE_TIP_FINISH,"讨论已结束");
						} else {
							postResult(MSG_CODE_NO_TIP, "");
						}
					} else {
						postResult(MSG_CODE_TIP_FINISH,"获取讨论信息失败");
					}
				} else {
					String message = result.getDesc() == null ? "获取讨论信息失败"
							: result.getDesc();
					postResult(MSG_CODE_TIP,message);
				}
			}
		});
		this.thread.start();
	}
}
