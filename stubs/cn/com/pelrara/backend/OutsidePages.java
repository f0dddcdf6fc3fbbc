// Replacement of the app's server (part of the back end in this package): the outside pages that the
// app reads under its server address, made from the store of Backend:
//   /  /pm/<city>.html  /mweather/<id>.shtml   air quality HTML of a city (PM25Activity)
//   /wap/weather/<id>.shtml                     weather HTML of a station (WeatherWebActivity)
//   /view/publicinspect/download/apk/publicinspect.png  QR code of {base}/down/down.jsp (QRCodeInfoActivity)
package cn.com.pelrara.backend;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.common.BitMatrix;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

import static cn.com.pelrara.backend.Backend.dbl;
import static cn.com.pelrara.backend.Backend.num;
import static cn.com.pelrara.backend.Backend.str;
import static cn.com.pelrara.backend.Reply.esc;
import static cn.com.pelrara.backend.Reply.text;

class OutsidePages {
	/** A page: content type and bytes. */
	static class Page {
		final String type;
		final byte[] data;

		Page(String type, byte[] data) {
			this.type = type;
			this.data = data;
		}

		static Page of(String type, String s) {
			return new Page(type + "; charset=utf-8", s.getBytes(java.nio.charset.Charset.forName("UTF-8")));
		}
	}

	/** Breakpoints of the air quality index (HJ 633-2012, 24-hour means): index, PM2.5, PM10. */
	private static final int[] IAQI = { 0, 50, 100, 150, 200, 300, 400, 500 };
	private static final int[] BP_PM25 = { 0, 35, 75, 115, 150, 250, 350, 500 };
	private static final int[] BP_PM10 = { 0, 50, 150, 250, 350, 420, 500, 600 };
	private static final String[] LEVELS = { "优", "良", "轻度污染", "中度污染", "重度污染", "严重污染" };

	private final Backend backend;

	OutsidePages(Backend backend) {
		this.backend = backend;
	}

	/** The page at path (after any prefix), or null when there is none; host is http://host:port. */
	Page page(String path, String host) throws Exception {
		synchronized (backend) {
			if (path.endsWith("/download/apk/publicinspect.png")) {
				return new Page("image/png", qrPng(host + path.substring(0, path.indexOf("/view/publicinspect/")) + "/down/down.jsp"));
			} else if (path.contains("/wap/weather/") && path.endsWith(".shtml")) {
				String station = path.substring(path.lastIndexOf('/') + 1, path.length() - ".shtml".length());
				String html = weatherHtml(station);
				return html == null ? null : Page.of("text/html", html);
			}
			String html = airHtml(path);
			return html == null ? null : Page.of("text/html", html);
		}
	}

	// ------------------------------------------------------------------ air quality

	/** Index of a concentration on one pollutant's breakpoints (linear between them, rounded up). */
	static int iaqi(double c, int[] bp) {
		for (int i = 1; i < bp.length; i++) {
			if (c <= bp[i]) {
				return (int) Math.ceil((IAQI[i] - IAQI[i - 1]) * (c - bp[i - 1]) / (bp[i] - bp[i - 1]) + IAQI[i - 1]);
			}
		}
		return IAQI[IAQI.length - 1];
	}

	static String level(int aqi) {
		int[] top = { 50, 100, 150, 200, 300 };
		for (int i = 0; i < top.length; i++) {
			if (aqi <= top[i]) {
				return LEVELS[i];
			}
		}
		return LEVELS[LEVELS.length - 1];
	}

	/** The stations stored for the page whose path ends the request path; the city from their means. */
	private String airHtml(String path) {
		List<Map<String, Object>> stations = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> s : backend.table("airQuality")) {
			if (path.endsWith(str(s.get("page")))) {
				stations.add(s);
			}
		}
		if (stations.isEmpty()) {
			return null;
		}
		double pm25 = 0, pm10 = 0;
		Date time = null;
		StringBuilder rows = new StringBuilder();
		for (Map<String, Object> s : stations) {
			pm25 += dbl(s.get("PM25")) / stations.size();
			pm10 += dbl(s.get("PM10")) / stations.size();
			if (s.get("T") instanceof Date && (time == null || time.before((Date) s.get("T")))) {
				time = (Date) s.get("T");
			}
			int aqi = Math.max(iaqi(dbl(s.get("PM25")), BP_PM25), iaqi(dbl(s.get("PM10")), BP_PM10));
			rows.append("<tr><td>").append(esc(str(s.get("station")))).append("</td><td>").append(aqi).append("</td><td>")
					.append(num(s.get("PM25"))).append("</td><td>").append(num(s.get("PM10"))).append("</td><td>")
					.append(level(aqi)).append("</td></tr>");
		}
		int i25 = iaqi(pm25, BP_PM25), i10 = iaqi(pm10, BP_PM10), aqi = Math.max(i25, i10);
		String city = esc(str(stations.get(0).get("city")));
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + city + "空气质量</title></head><body>"
				+ "<div class=\"top \"><h2>" + city + "PM2.5</h2></div>"
				+ "<div class=\"aqi\"><h1>" + city + "</h1><p class=\"time\">更新时间：" + text(time) + "</p>"
				+ "<p class=\"value\">AQI <b>" + aqi + "</b> " + level(aqi) + "</p>"
				+ "<p>首要污染物：" + (aqi <= 50 ? "无" : i25 >= i10 ? "PM2.5" : "PM10") + "</p>"
				+ "<p>PM2.5：" + Math.round(pm25) + "μg/m³　PM10：" + Math.round(pm10) + "μg/m³</p>"
				+ "<table><tr><th>监测点</th><th>AQI</th><th>PM2.5</th><th>PM10</th><th>等级</th></tr>" + rows + "</table></div>"
				+ "<div class=\"footer\">" + city + "共" + stations.size() + "个监测点</div></body></html>";
	}

	// ------------------------------------------------------------------ weather

	private List<Map<String, Object>> days(String station) {
		List<Map<String, Object>> days = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> d : backend.table("weather")) {
			if (station.equals(str(d.get("station")))) {
				days.add(d);
			}
		}
		Collections.sort(days, new Comparator<Map<String, Object>>() {
			@Override
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				return str(a.get("date")).compareTo(str(b.get("date")));
			}
		});
		return days;
	}

	private static String dateText(Object day) {
		try {
			Date d = new SimpleDateFormat("yyyy-MM-dd").parse(str(day));
			return new SimpleDateFormat("MM月dd日 EEEE", Locale.CHINA).format(d);
		} catch (java.text.ParseException e) {
			return str(day);
		}
	}

	private static String temperature(Map<String, Object> d) {
		return num(d.get("high")) + " ~ " + num(d.get("low")) + "℃";
	}

	private String weatherHtml(String station) {
		List<Map<String, Object>> days = days(station);
		if (days.isEmpty()) {
			return null;
		}
		String city = esc(str(days.get(0).get("location")));
		StringBuilder sb = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + city
				+ "天气</title></head><body><div class=\"top \"><h2>天气预报</h2></div><div class=\"weather\"><h1>" + city + "</h1><ul>");
		for (Map<String, Object> d : days) {
			sb.append("<li><span class=\"date\">").append(dateText(d.get("date"))).append("</span> ").append(esc(str(d.get("weather"))))
					.append(" ").append(temperature(d)).append(" ").append(esc(str(d.get("wind")))).append("</li>");
		}
		sb.append("</ul><dl>");
		for (Map<String, Object> t : backend.table("weatherTips")) {
			if (str(days.get(0).get("location")).equals(str(t.get("location")))) {
				sb.append("<dt>").append(esc(str(t.get("tipt")))).append("：").append(esc(str(t.get("zs")))).append("</dt><dd>")
						.append(esc(str(t.get("des")))).append("</dd>");
			}
		}
		return sb.append("</dl></div><div class=\"footer\">").append(city).append("气象台</div></body></html>").toString();
	}

	// ------------------------------------------------------------------ QR code

	/** A black-on-white PNG of the QR code of text. */
	static byte[] qrPng(String text) throws Exception {
		BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 400, 400);
		BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < m.getWidth(); x++) {
			for (int y = 0; y < m.getHeight(); y++) {
				img.setRGB(x, y, m.get(x, y) ? 0x000000 : 0xFFFFFF);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}
}
