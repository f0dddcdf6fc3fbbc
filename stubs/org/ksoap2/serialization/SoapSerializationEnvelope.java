// Stand-in for kSOAP2's org.ksoap2.serialization.SoapSerializationEnvelope: writes the SOAP 1.1
// request for a SoapObject and reads the reply body, written from its callers.
package org.ksoap2.serialization;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Builds the request as one string and reads the reply with a namespace-aware DOM parser, where
 * kSOAP2 works through an XmlPull serializer and parser; write() and parse(InputStream) stand in
 * for its serializer-based write and parser-based parse, and no type attributes are written or
 * read.
 */
public class SoapSerializationEnvelope extends SoapEnvelope {
	/** .NET services expect the parameters qualified by the method's namespace. */
	public boolean dotNet;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = soapObject;
	}

	/**
	 * The first value of the reply's first body element: a SoapPrimitive for text, a SoapObject
	 * when it has child elements.
	 */
	public Object getResponse() throws SoapFault {
		if (bodyIn instanceof SoapFault) {
			throw (SoapFault) bodyIn;
		}
		if (!(bodyIn instanceof SoapObject)) {
			return null;
		}
		SoapObject body = (SoapObject) bodyIn;
		// Returns only the first value; kSOAP2 returns a Vector of all of them when the body
		// element holds more than one.
		return body.getPropertyCount() == 0 ? null : body.getProperty(0);
	}

	/** The whole request document. */
	public String write() {
		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		sb.append("<v:Envelope xmlns:v=\"").append(ENV).append("\">");
		sb.append("<v:Header/><v:Body>");
		if (bodyOut instanceof SoapObject) {
			SoapObject so = (SoapObject) bodyOut;
			sb.append("<n0:").append(so.getName()).append(" xmlns:n0=\"").append(escape(so.getNamespace()))
					.append("\">");
			for (int i = 0; i < so.getPropertyCount(); i++) {
				String tag = dotNet ? "n0:" + so.getPropertyName(i) : so.getPropertyName(i);
				Object v = so.getProperty(i);
				sb.append('<').append(tag).append('>').append(v == null ? "" : escape(v.toString()))
						.append("</").append(tag).append('>');
			}
			sb.append("</n0:").append(so.getName()).append('>');
		}
		sb.append("</v:Body></v:Envelope>");
		return sb.toString();
	}

	/** Reads a reply document into bodyIn (a SoapObject, or a SoapFault). */
	public void parse(InputStream is) throws IOException {
		Document doc;
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			doc = f.newDocumentBuilder().parse(is);
		} catch (Exception e) {
			throw new IOException("bad SOAP reply: " + e.getMessage(), e);
		}
		NodeList bodies = doc.getElementsByTagNameNS(ENV, "Body");
		if (bodies.getLength() == 0) {
			throw new IOException("SOAP reply without Body");
		}
		Element first = firstElement(bodies.item(0));
		if (first == null) {
			bodyIn = null;
			return;
		}
		if ("Fault".equals(first.getLocalName())) {
			bodyIn = new SoapFault(childText(first, "faultcode"), childText(first, "faultstring"));
			return;
		}
		bodyIn = toObject(first);
	}

	private static SoapObject toObject(Element e) {
		SoapObject so = new SoapObject(e.getNamespaceURI(), e.getLocalName());
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() != Node.ELEMENT_NODE) {
				continue;
			}
			Element c = (Element) n;
			Object value = firstElement(c) == null
					? new SoapPrimitive(c.getNamespaceURI(), c.getLocalName(), c.getTextContent())
					: toObject(c);
			so.addProperty(c.getLocalName(), value);
		}
		return so;
	}

	private static Element firstElement(Node parent) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE) {
				return (Element) n;
			}
		}
		return null;
	}

	private static String childText(Element e, String localName) {
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE
					&& localName.equals(n.getLocalName() != null ? n.getLocalName() : n.getNodeName())) {
				return n.getTextContent();
			}
		}
		return "";
	}

	static String escape(String s) {
		if (s == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(s.length() + 16);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\r': sb.append("&#13;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
