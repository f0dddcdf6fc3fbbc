// Replacement of the app's server: a small HTTP server on the loopback interface that speaks the
// app's protocols over the store of Backend.
//   {base}/services/Inspector            SOAP; the "request" string is DES-encrypted by the app's DES
//                                         (plain XML/JSON is accepted too, as ServerUtil sends it)
//   {base}/mobilepublic/inspect[/fn]     ZY: functionName + functionParams (Base64 JSON) -> ResultInfo JSON
//   {base}/mobilepublic/post/<reqType>   ZY multipart upload (functionParams JSON + file1)
//   {base}/mobilepublic/inspect/getdata/<reqType>  ZY download
//   {base}/httpservice?reqType=…         the plain HTTP route of HttpClient (DataAccessFacade.postData/getData)
//   {base}/mapsearch/…                   the map search answered by MapSearchHandler
//   {base}/update/law/…                  the law update as SQL made from the store
//   {base}/update/publicinspect/PublicInspect.apk  the app's package (Backend.apk)
//   {base}/d3service.asmx                 the Tongzhou bike service (SOAP POST_JSON, BIZ_DATA JSON -> JSON)
//   {base}/MediaRoot/<name>, {base}/Public/Media/…  stored media by name (news pictures, heads, chat media)
//   {base}/…/product=11&reqType=…        a parameter string written as the last path segment (news attachments)
//   other outside pages (weather, air quality, QR code): see OutsidePages
// {base} is any path prefix, e.g. /MobileInspectServer or a city server's /city180.
// Start: java -cp <app classes + libraries> cn.com.pelrara.backend.BackendServer [port] [seed.json]
package cn.com.pelrara.backend;

import cn.com.pelrara.publicinspect.util.DES;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class BackendServer implements HttpHandler {
	public static final String DEFAULT_SEED = "stubs/cn/com/pelrara/backend/seed.json";
	private static final String SOAP_ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	private static final Charset UTF8 = Charset.forName("UTF-8");
	private static final Charset LATIN1 = Charset.forName("ISO-8859-1");

	private final Backend backend;
	private final HttpServer server;
	/** The map search of the Baidu search stand-in, served under {base}/mapsearch/ (made on first use). */
	private MapSearchHandler mapSearch;
	private final OutsidePages pages;

	/** Serves the store seeded from seedFile on the loopback interface; port 0 picks a free port. */
	public BackendServer(int port, File seedFile) throws Exception {
		backend = new Backend(seedFile);
		pages = new OutsidePages(backend);
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this);
		server.setExecutor(Executors.newCachedThreadPool());
	}

	public static void main(String[] args) throws Exception {
		int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("backend.port", "8080"));
		String seed = args.length > 1 ? args[1] : System.getProperty("backend.seed", DEFAULT_SEED);
		BackendServer s = new BackendServer(port, new File(seed)).start();
		System.out.println("backend listening: set pelrara.server.url=" + s.getUrl() + "/MobileInspectServer");
	}

	public BackendServer start() {
		server.start();
		return this;
	}

	public void stop() {
		server.stop(0);
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/** http://127.0.0.1:port */
	public String getUrl() {
		return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + getPort();
	}

	public Backend getBackend() {
		return backend;
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			byte[] body = readAll(ex.getRequestBody());
			if ("gzip".equalsIgnoreCase(ex.getRequestHeaders().getFirst("Content-Encoding"))) {
				body = readAll(new GZIPInputStream(new ByteArrayInputStream(body)));
			}
			int i;
			if (path.contains("/mapsearch/")) {
				synchronized (this) {
					if (mapSearch == null) {
						mapSearch = new MapSearchHandler();
					}
				}
				mapSearch.handle(ex);
				return;
			}
			if ((i = path.indexOf("/services/Inspector")) >= 0) {
				soap(ex, body, base(ex, path, i));
			} else if ((i = path.indexOf("/mobilepublic/inspect/getdata/")) >= 0) {
				// POSTed as a form, or as a GET query (CacheUtil.getHeadUrl, VoteAdaptor)
				Map<String, String> f = form(ex.getRequestURI().getRawQuery());
				f.putAll(form(new String(body, UTF8)));
				Map<String, String> p = json(f.get("functionParams"));
				download(ex, path.substring(i + "/mobilepublic/inspect/getdata/".length()), p);
			} else if ((i = path.indexOf("/mobilepublic/post/")) >= 0) {
				Map<String, byte[]> parts = multipart(ex.getRequestHeaders().getFirst("Content-Type"), body);
				Map<String, String> p = json(parts.containsKey("functionParams") ? new String(parts.get("functionParams"), UTF8) : null);
				for (Map.Entry<String, String> e : p.entrySet()) {
					e.setValue(URLDecoder.decode(e.getValue(), "UTF-8"));
				}
				send(ex, 200, "application/json", backend.post(path.substring(i + "/mobilepublic/post/".length()), p,
						parts.get("file1")).toZyJson().getBytes(UTF8));
			} else if ((i = path.indexOf("/mobilepublic/inspect")) >= 0) {
				zy(ex, body, path.substring(i + "/mobilepublic/inspect".length()), base(ex, path, i));
			} else if (path.contains("/d3service.asmx")) {
				tongZhou(ex, body);
			} else if (path.contains("/update/law/") || path.endsWith("/update/publicinspect/PublicInspect.apk")) {
				// the law update's SQL file or the APK, resumable from a "RANGE: bytes=N-" offset
				byte[] data = path.contains("/update/law/") ? backend.lawSql() : backend.apk();
				if (data == null) {
					send(ex, 404, "text/plain", ("no file " + path).getBytes(UTF8));
					return;
				}
				String range = ex.getRequestHeaders().getFirst("Range");
				int from = range == null ? 0 : Math.min(data.length, Integer.parseInt(range.replaceAll("[^0-9-]", "").split("-")[0]));
				send(ex, 200, "application/octet-stream", java.util.Arrays.copyOfRange(data, from, data.length));
			} else if (path.contains("/MediaRoot/") || path.contains("/Public/Media/")) {
				String name = path.contains("/MediaRoot/") ? path.substring(path.indexOf("/MediaRoot/") + "/MediaRoot/".length())
						: path.substring(path.indexOf("/Public/Media/") + 1);
				download(ex, "downloadMedia", java.util.Collections.singletonMap("mediaName", name));
			} else if (path.endsWith("/httpservice") || path.endsWith("/sendIdentifyCode") || path.substring(path.lastIndexOf('/')).contains("reqType=")) {
				String raw = ex.getRequestURI().getRawPath();
				Map<String, String> p = form(path.endsWith("/httpservice") || path.endsWith("/sendIdentifyCode")
						? ex.getRequestURI().getRawQuery() : raw.substring(raw.lastIndexOf('/') + 1));
				String reqType = path.endsWith("/sendIdentifyCode") ? "sendIdentifyCode" : p.get("reqType");
				if ("downloadMedia".equals(reqType)) {
					download(ex, reqType, p);
				} else {
					send(ex, 200, "text/xml", backend.post(reqType, p, body).toSoapResult().getBytes(UTF8));
				}
			} else {
				OutsidePages.Page page = pages.page(path, base(ex, path, 0));
				if (page != null) {
					send(ex, 200, page.type, page.data);
				} else {
					send(ex, 404, "text/plain", ("no such service: " + path).getBytes(UTF8));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(UTF8));
		}
	}

	/** The server address as the app called it (scheme, host:port and the path prefix). */
	private static String base(HttpExchange ex, String path, int serviceIndex) {
		String host = ex.getRequestHeaders().getFirst("Host");
		if (host == null) {
			host = ex.getLocalAddress().getAddress().getHostAddress() + ":" + ex.getLocalAddress().getPort();
		}
		return "http://" + host + path.substring(0, serviceIndex);
	}

	// ------------------------------------------------------------------ SOAP

	private void soap(HttpExchange ex, byte[] body, String baseUrl) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		Document env = f.newDocumentBuilder().parse(new ByteArrayInputStream(body));
		Element method = firstElement(env.getElementsByTagNameNS(SOAP_ENV, "Body").item(0));
		String request = "";
		for (Node n = method.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE && "request".equals(n.getLocalName())) {
				request = n.getTextContent().trim();
			}
		}
		if (!request.startsWith("<") && !request.startsWith("{")) {
			request = new DES(1).decrypt(request);
		}
		Map<String, String> params = new LinkedHashMap<String, String>();
		String fn = request.startsWith("{") ? parseJsonRequest(request, params) : parseXmlRequest(request, params);
		String result = backend.call(fn, params, baseUrl).toSoapResult();
		String reply = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + SOAP_ENV + "\"><soap:Body>"
				+ "<ns:" + method.getLocalName() + "Response xmlns:ns=\"" + Reply.esc(method.getNamespaceURI()) + "\"><return>"
				+ Reply.esc(result) + "</return></ns:" + method.getLocalName() + "Response></soap:Body></soap:Envelope>";
		send(ex, 200, "text/xml; charset=utf-8", reply.getBytes(UTF8));
	}

	/** POST_JSON of the Tongzhou service: its BIZ_DATA answered by Backend.bikeSites in POST_JSONResult. */
	private void tongZhou(HttpExchange ex, byte[] body) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		Document env = f.newDocumentBuilder().parse(new ByteArrayInputStream(body));
		NodeList data = env.getElementsByTagNameNS("*", "BIZ_DATA");
		String json = backend.bikeSites(data.getLength() == 0 ? "" : data.item(0).getTextContent());
		String reply = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + SOAP_ENV + "\"><soap:Body>"
				+ "<POST_JSONResponse xmlns=\"http://tempuri.org/\"><POST_JSONResult>" + Reply.esc(json)
				+ "</POST_JSONResult></POST_JSONResponse></soap:Body></soap:Envelope>";
		send(ex, 200, "text/xml; charset=utf-8", reply.getBytes(UTF8));
	}

	/** &lt;request&gt;&lt;product/&gt;&lt;citycode/&gt;&lt;function name='X'/&gt; (or procedure) &lt;params&gt;…&lt;/params&gt;&lt;/request&gt; */
	private static String parseXmlRequest(String xml, Map<String, String> params) throws Exception {
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
		Element root = doc.getDocumentElement();
		String fn = null;
		for (String tag : new String[] { "function", "procedure" }) {
			NodeList nl = root.getElementsByTagName(tag);
			if (nl.getLength() > 0) {
				fn = ((Element) nl.item(0)).getAttribute("name");
			}
		}
		NodeList city = root.getElementsByTagName("citycode");
		if (city.getLength() > 0) {
			params.put("cityCode", ((Element) city.item(0)).getAttribute("name"));
		}
		NodeList ps = root.getElementsByTagName("params");
		for (Node n = ps.getLength() > 0 ? ps.item(0).getFirstChild() : null; n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE) {
				params.put(n.getNodeName(), items((Element) n));
			}
		}
		return fn;
	}

	/** The text of a parameter; a list of &lt;item name='k'&gt;v&lt;/item&gt; (e.g. ActiveNum) as the JSON object {k: v}. */
	private static String items(Element e) {
		Map<String, String> m = new LinkedHashMap<String, String>();
		for (Node c = e.getFirstChild(); c != null; c = c.getNextSibling()) {
			if (c.getNodeType() == Node.ELEMENT_NODE) {
				String name = ((Element) c).getAttribute("name");
				m.put(name.length() > 0 ? name : c.getNodeName(), c.getTextContent());
			}
		}
		return m.isEmpty() ? e.getTextContent() : new Gson().toJson(m);
	}

	/** {"request":{"product":…,"citycode":…,"function":…,"params":{…}}} (SysConfig.isUseJson) */
	private static String parseJsonRequest(String json, Map<String, String> params) {
		Map<String, Object> req = Backend.map(new Gson().fromJson(json, Map.class).get("request"));
		for (Map.Entry<String, Object> e : Backend.map(req.get("params")).entrySet()) {
			params.put(e.getKey(), Backend.str(e.getValue()));
		}
		params.put("cityCode", Backend.str(req.get("citycode")));
		return Backend.str(req.get("function"));
	}

	private static Element firstElement(Node parent) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE) {
				return (Element) n;
			}
		}
		throw new IllegalArgumentException("empty SOAP body");
	}

	// ------------------------------------------------------------------ ZY

	private void zy(HttpExchange ex, byte[] body, String fnPath, String baseUrl) throws IOException {
		Map<String, String> form = form(new String(body, UTF8));
		String fn = form.containsKey("functionName") ? form.get("functionName") : fnPath.replaceFirst("^/", "");
		String encoded = form.get("functionParams");
		Map<String, String> p = json(encoded == null ? null : new String(Base64.getMimeDecoder().decode(encoded), UTF8));
		if ("comExeProcedureZy".equals(fn)) {
			fn = p.get("param_procedure_name");
		}
		send(ex, 200, "application/json;charset=utf-8", backend.call(fn, p, baseUrl).toZyJson().getBytes(UTF8));
	}

	private void download(HttpExchange ex, String reqType, Map<String, String> p) throws IOException {
		byte[] data = "downloadMedia".equals(reqType) ? backend.download(p)
				: "downloadHeadImage".equals(reqType) ? backend.headImage(p) : null;
		if (data == null) {
			send(ex, 404, "text/plain", ("no media " + p).getBytes(UTF8));
		} else {
			send(ex, 200, "application/octet-stream", data);
		}
	}

	// ------------------------------------------------------------------ HTTP helpers

	private static Map<String, String> form(String s) throws IOException {
		Map<String, String> m = new LinkedHashMap<String, String>();
		if (s == null) {
			return m;
		}
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				m.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return m;
	}

	/** A JSON object's values as text (whole numbers without ".0"). */
	private static Map<String, String> json(String s) {
		Map<String, String> m = new LinkedHashMap<String, String>();
		if (s == null || s.trim().length() == 0) {
			return m;
		}
		Map<String, Object> o = new Gson().fromJson(s, new TypeToken<Map<String, Object>>() {
		}.getType());
		for (Map.Entry<String, Object> e : o.entrySet()) {
			m.put(e.getKey(), Backend.str(e.getValue()));
		}
		return m;
	}

	/** Parts of a multipart/form-data body by name. */
	private static Map<String, byte[]> multipart(String contentType, byte[] body) {
		Map<String, byte[]> parts = new LinkedHashMap<String, byte[]>();
		int b = contentType == null ? -1 : contentType.indexOf("boundary=");
		if (b < 0) {
			return parts;
		}
		String boundary = "--" + contentType.substring(b + "boundary=".length()).trim();
		String all = new String(body, LATIN1);
		for (String part : all.split(java.util.regex.Pattern.quote(boundary))) {
			if (part.startsWith("--")) {
				break;
			}
			part = part.startsWith("\r\n") ? part.substring(2) : part;
			part = part.endsWith("\r\n") ? part.substring(0, part.length() - 2) : part;
			int headEnd = part.indexOf("\r\n\r\n");
			if (headEnd < 0) {
				continue;
			}
			String head = part.substring(0, headEnd);
			int n = head.indexOf("name=\"");
			if (n >= 0) {
				parts.put(head.substring(n + 6, head.indexOf('"', n + 6)), part.substring(headEnd + 4).getBytes(LATIN1));
			}
		}
		return parts;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
		OutputStream os = ex.getResponseBody();
		os.write(data);
		os.close();
	}
}
