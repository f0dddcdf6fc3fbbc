/*
 * Implements a kSOAP Transport that sends each envelope as a POST through a fresh
 * ServiceConnectionAndroid. call serializes the envelope, sets the headers and timeouts, writes
 * the body, and then parses either the response or the error stream back into the envelope. The
 * connection is closed on every exit. The timeouts default to 0, which HttpURLConnection treats as
 * no limit, so setConnectTimeout and setReadTimeout must be called before call.
 */
package cn.com.pelrara.publicinspect.util.netaccess;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.transport.Transport;
import org.xmlpull.v1.XmlPullParserException;

/**
 * kSOAP transport over HttpURLConnection with configurable connect and read timeouts.
 */
public class HttpTransportAndroid extends Transport {
	int connectTimeout;
	int readTimeout;
	ServiceConnectionAndroid connection;

	/**
	 * @param url The url to connect to
	 */
	public HttpTransportAndroid(String url) {

		super(url);
	}

	@Override
	public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
		if (soapAction == null) {
			// A null action is sent as an empty quoted SOAPAction header value.
			soapAction = "\"\"";
		}
		byte[] requestData = createRequestData(envelope);
		requestDump = debug ? new String(requestData) : null;
		responseDump = null;
		// A new connection for every call, kept in the field.
		connection = getServiceConnection();
		connection.setRequestProperty("User-Agent", "kSOAP/2.0");
		connection.setRequestProperty("SOAPAction", soapAction);
		connection.setRequestProperty("Content-Type", "text/xml");
		connection.setRequestProperty("Connection", "close");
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
		try {
			// Already connected above, so this connect has no further effect.
			connection.connect();
			is = connection.openInputStream();
		} catch (IOException e) {
			is = connection.getErrorStream();
			// Error responses such as SOAP faults on HTTP 500 arrive on the error stream and are
			// parsed the same way. With no error body, the original exception is rethrown after
			// the disconnect.
			if (is == null) {
				connection.disconnect();
				throw (e);
			}
		}
		// The stream can be read only once, so in debug mode it is fully buffered into
		// responseDump and then replayed from memory for parsing.
		if (debug) {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			int b;
			byte[] buf = new byte[256];
			while ((b = is.read(buf, 0, buf.length)) != -1) {
				bos.write(buf, 0, b);
			}
			bos.flush();
			buf = bos.toByteArray();
			responseDump = new String(buf);
			is.close();
			is = new ByteArrayInputStream(buf);
		}
		try {
			parseResponse(envelope, is);
		} finally {
			// The nested finally still disconnects when close throws.
			try {
				is.close();
			} finally {
				connection.disconnect();
			}
		}
	}

	/**
	 * Overridable factory used by call.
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
