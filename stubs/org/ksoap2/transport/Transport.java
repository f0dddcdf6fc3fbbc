// Stand-in for kSOAP2's org.ksoap2.transport.Transport: the base of HttpTransportAndroid. It turns
// an envelope into request bytes and reads the reply stream back into the envelope.
package org.ksoap2.transport;

import java.io.IOException;
import java.io.InputStream;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParserException;

public abstract class Transport {
	protected String url;
	public boolean debug;
	public String requestDump;
	public String responseDump;

	public Transport() {
	}

	public Transport(String url) {
		this.url = url;
	}

	public abstract void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException;

	protected byte[] createRequestData(SoapEnvelope envelope) throws IOException {
		if (!(envelope instanceof SoapSerializationEnvelope)) {
			throw new IOException("unsupported envelope " + envelope);
		}
		return ((SoapSerializationEnvelope) envelope).write().getBytes("UTF-8");
	}

	protected void parseResponse(SoapEnvelope envelope, InputStream is) throws XmlPullParserException, IOException {
		try {
			((SoapSerializationEnvelope) envelope).parse(is);
		} finally {
			is.close();
		}
	}

	public String getUrl() {
		return url;
	}
}
