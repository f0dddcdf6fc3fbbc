// Stand-in for kSOAP2's org.ksoap2.transport.ServiceConnection: the HTTP connection a transport
// sends one SOAP call over (ServiceConnectionAndroid implements it over HttpURLConnection).
package org.ksoap2.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface ServiceConnection {
	void connect() throws IOException;

	void disconnect() throws IOException;

	void setRequestProperty(String name, String value) throws IOException;

	void setRequestMethod(String requestMethod) throws IOException;

	OutputStream openOutputStream() throws IOException;

	InputStream openInputStream() throws IOException;

	InputStream getErrorStream();
}
