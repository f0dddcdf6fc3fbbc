package cn.com.pelrara.publicinspect.im.bo;

import java.io.Serializable;

/**
 * A chat partner as a screen passes it to IMChatUtil: the IM user name is the user's ID as text.
 */
public class IMUserBO implements Serializable {

	private static final long serialVersionUID = -2417703561229905384L;

	private String imUserName;
	private String userName;

	public String getImUserName() {
		return imUserName;
	}

	public void setImUserName(String imUserName) {
		this.imUserName = imUserName;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
}
