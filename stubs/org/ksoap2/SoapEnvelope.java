// Stand-in for kSOAP2's org.ksoap2.SoapEnvelope: a small working SOAP 1.1 envelope written from
// its callers (WebServiceClient, ServerUtil, the HttpTransportAndroid transports).
package org.ksoap2;

/**
 * Holds what goes out (bodyOut) and what came back (bodyIn) of one SOAP call.
 */
public class SoapEnvelope {
	public static final int VER11 = 110;
	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	public int version;
	public Object bodyOut;
	public Object bodyIn;

	public SoapEnvelope(int version) {
		this.version = version;
	}
}
