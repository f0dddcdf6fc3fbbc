/*
 * Adapts a java.net HttpURLConnection to ksoap2's ServiceConnection so HttpTransportAndroid can
 * drive it, with each method forwarding to the wrapped connection. Headers and the request method
 * must be set before connect or before a stream is opened, because HttpURLConnection rejects them
 * after that.
 */
package cn.com.im.basetlibrary.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.ksoap2.transport.ServiceConnection;

/**
 * 一个简单的HTTP连接 ServiceConnection
 *  
 */
public class ServiceConnectionAndroid implements ServiceConnection {

	private HttpURLConnection connection;

	/**
	 * A malformed url raises MalformedURLException, which is an IOException. Output must be
	 * enabled for the POST body to be written, and caching is turned off for these requests.
	 */
	public ServiceConnectionAndroid(String url) throws IOException {

		this.connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setUseCaches(false);
		connection.setDoOutput(true);
		connection.setDoInput(true);
	}

	/**
	 * 建立与SOAP服务端的连接
	 */
	@Override
	public void connect() throws IOException {
		connection.connect();
	}

	/**
	 * 断开与SOAP服务端的连接
	 */
	@Override
	public void disconnect() {
		connection.disconnect();
	}

	/**
	 * 设置请求属性
	 */
	@Override
	public void setRequestProperty(String name, String value) {
		connection.setRequestProperty(name, value);
	}

	/**
	 * 设置请求方法，比如POST
	 */
	@Override
	public void setRequestMethod(String requestMethod) throws IOException {
		connection.setRequestMethod(requestMethod);
	}

	/**
	 * 获得客户端向SOAP服务端发送消息的输出流。
	 */
	@Override
	public OutputStream openOutputStream() throws IOException {
		return connection.getOutputStream();
	}

	/**
	 * 获得SOAP服务端返回的输入流
	 */
	@Override
	public InputStream openInputStream() throws IOException {
		return connection.getInputStream();
	}

	/**
	 * Returns null unless the server replied with an error status and sent a body.
	 */
	@Override
	public InputStream getErrorStream() {
		return connection.getErrorStream();
	}

	/**
	 * 设置超时的时间(单位ms)
	 */
	public void setConnectTimeout(int connectTimeout){
		// 0 disables the timeout.
		this.connection.setConnectTimeout(connectTimeout);
	}

	/**
	 * 设置超时的时间(单位ms)
	 */
	public void setReadTimeout(int readTimeout){
		this.connection.setReadTimeout(readTimeout);
	}
	
}
