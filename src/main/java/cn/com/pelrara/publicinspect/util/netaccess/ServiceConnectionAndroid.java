/*
 * Adapts HttpURLConnection to kSOAP's ServiceConnection, and every method delegates directly to
 * it. The constructor only opens the connection object and does not connect. It disables caches
 * and enables output and input so that HttpTransportAndroid can write a POST body and then read
 * the reply. Timeouts and headers only take effect if set before connect or before a stream is
 * opened.
 */
package cn.com.pelrara.publicinspect.util.netaccess;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.ksoap2.transport.ServiceConnection;

public class ServiceConnectionAndroid implements ServiceConnection {
	private HttpURLConnection connection;

	public ServiceConnectionAndroid(String url) throws IOException {
		this.connection = (HttpURLConnection) new URL(url).openConnection();
		this.connection.setUseCaches(false);
		// Required for openOutputStream to write the request body.
		this.connection.setDoOutput(true);
		this.connection.setDoInput(true);
	}

	@Override
	public void connect() throws IOException {
		this.connection.connect();
	}

	@Override
	public void disconnect() {
		this.connection.disconnect();
	}

	@Override
	public void setRequestProperty(String key, String value) {
		this.connection.setRequestProperty(key, value);
	}

	@Override
	public void setRequestMethod(String requestMethod) throws IOException {
		this.connection.setRequestMethod(requestMethod);
	}

	@Override
	public OutputStream openOutputStream() throws IOException {
		return this.connection.getOutputStream();
	}

	@Override
	public InputStream openInputStream() throws IOException {
		return this.connection.getInputStream();
	}

	@Override
	public InputStream getErrorStream() {
		// Returns null when the server sent no error body, which HttpTransportAndroid uses to
		// decide whether to rethrow.
		return this.connection.getErrorStream();
	}

	/**
	 * Not part of ServiceConnection. HttpTransportAndroid calls it before connect, while the
	 * setting can still apply.
	 */
	public void setConnectTimeout(int connectTimeout) {
		this.connection.setConnectTimeout(connectTimeout);

	}

	public void setReadTimeout(int readTimeout) {
		this.connection.setReadTimeout(readTimeout);
		
	}
}
