package cn.com.pelrara.publicinspect.im.group;

import cn.com.im.socketlibrary.bean.User;

/**
 * What a tap in the member grid of GroupUserLayout asks for.
 */
public interface GroupUserCallBack {

	void onOpenMemberDetail(User user);

	void onDelMember(User user);

	void onAddNewMember();
}
