/*
 * Sends a SOAP envelope by HTTP POST and parses the reply back into the same envelope, as a ksoap2
 * Transport. call serializes the envelope, gets a fresh ServiceConnectionAndroid from
 * getServiceConnection, sets headers and the stored timeouts, and writes the body. It then reads
 * the normal stream, or the error stream if the server answered with an error. Timeouts must be
 * set before call, because call copies them onto each new connection.
 */
package cn.com.im.basetlibrary.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.transport.Transport;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 作为SOAP消息传输媒介的HTTP的一个提供者 。
 * 
 */
public class HttpTransportAndroid extends Transport {

	/**
	 * Connection used by the latest call; each call replaces it.
	 */
	ServiceConnectionAndroid connection;

	/**
	 * Milliseconds, handed to HttpURLConnection, where 0 means no timeout; stays 0 unless set.
	 */
	int connectTimeout;

	int readTimeout;

	public HttpTransportAndroid(String url) {
		super(url);
	}

	/**
	 * 调用SOAP同步服务接口
	 */
	@Override
	public void call(String soapAction, SoapEnvelope envelope)
			throws IOException, XmlPullParserException {
		// A null action is sent as a quoted empty string in the SOAPAction header.
		if (soapAction == null)
			soapAction = "\"\"";

		byte[] requestData = createRequestData(envelope);

		requestDump = debug ? new String(requestData) : null;
		responseDump = null;
		// The connection must exist before any header, method or timeout can be applied to it.
		connection = getServiceConnection();

		connection.setRequestProperty("User-Agent", "kSOAP/2.0");
		connection.setRequestProperty("SOAPAction", soapAction);
		connection.setRequestProperty("Content-Type", "text/xml");
		connection.setRequestProperty("Connection", "close");
		// The length is the byte count of the serialized envelope, not its character count.
		connection.setRequestProperty("Content-Length", "" + requestData.length);

		connection.setRequestMethod("POST");
		connection.setConnectTimeout(connectTimeout);
		connection.setReadTimeout(readTimeout);
		connection.connect();
		OutputStream os = connection.openOutputStream();
		os.write(requestData, 0, requestData.length);
		os.flush();
		os.close();

		InputStream is;

		// An error status still leaves a body in the error stream that parseResponse can read;
		// only when there is none is the link dropped and the exception rethrown.
		try {

			connection.connect();
			is = connection.openInputStream();

		} catch (IOException e) {

			is = connection.getErrorStream();
			if (is == null) {
				connection.disconnect();
				throw e;
			}

		}

		// Reads the whole reply in 256-byte chunks and keeps it as text in responseDump, then
		// swaps in a stream over the same bytes so parseResponse still sees the full body.
		if (debug) {

			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[256];

			while (true) {
				int rd = is.read(buf, 0, 256);
				if (rd == -1)
					break;
				bos.write(buf, 0, rd);
			}

			bos.flush();
			buf = bos.toByteArray();
			responseDump = new String(buf);
			is.close();
			is = new ByteArrayInputStream(buf);
		}

		parseResponse(envelope, is);

	}

	/**
	 * Overridable factory; each call gets its own connection to url.
	 */
	protected ServiceConnectionAndroid getServiceConnection() throws IOException {

		return new ServiceConnectionAndroid(url);
	}

	public void setConnectTimeout(int connectTimeout) {
		this.connectTimeout = connectTimeout;
	}

	public void setReadTimeout(int readTimeout) {
		this.readTimeout = readTimeout;
	}
}
