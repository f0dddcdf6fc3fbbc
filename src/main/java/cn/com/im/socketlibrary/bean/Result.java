package cn.com.im.socketlibrary.bean;

/**
 * The outcome of a request to the IM server: code 0 is success, desc the server's message and
 * data the answer.
 */
public class Result<T> {

	private int code;
	private String desc;
	private T data;

	public Result(int code, String desc, T data) {
		this.code = code;
		this.desc = desc;
		this.data = data;
	}

	public boolean isSuccess() {
		return code == 0;
	}

	public int getCode() {
		return code;
	}

	public String getDesc() {
		return desc;
	}

	public T getData() {
		return data;
	}
}
