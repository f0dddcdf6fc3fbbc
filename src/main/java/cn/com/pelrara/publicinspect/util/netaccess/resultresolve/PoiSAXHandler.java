/*
 * Two SAX handlers for POI replies. POIDataSAXHandler builds one PublicPOIBO per row and appends
 * it to a list supplied by the caller. It sets each field from the text gathered so far while an
 * element is open. POINumsSAXHandler joins the N0 to N8 values of a row into one comma-separated
 * string. In both, startElement records the open element, characters acts on it, and endElement
 * clears it so text after a closing tag is ignored.
 */
package cn.com.pelrara.publicinspect.util.netaccess.resultresolve;

import cn.com.pelrara.publicinspect.data.PublicPOIBO;
import cn.com.pelrara.publicinspect.util.Logger;
import cn.com.pelrara.publicinspect.util.TypeConvert;
import cn.com.pelrara.publicinspect.util.XmlHelper;

import com.baidu.mapapi.map.OverlayItem;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class PoiSAXHandler {

	public static class POIDataSAXHandler extends DefaultHandler implements
			IBoListAssemler {

		private PublicPOIBO currentPoi;
		private List<OverlayItem> poiList;
		private String logTag = "[POIDataSAXHandler]";
		/**
		 * Name of the open element; it is null between a closing tag and the next opening tag.
		 */
		private String currentElement = null;
		/**
		 * Reused for every element and cleared on each startElement, so one element's text does
		 * not carry into the next.
		 */
		private StringBuilder textBuilder = new StringBuilder();

		/**
		 * The list belongs to the caller and is filled in place; it must be non-null before the
		 * first row closes.
		 */
		public POIDataSAXHandler(List<OverlayItem> poiList) {
			super();
			this.poiList = poiList;
		}

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {

			if (currentElement != null) {
				// One element's text may arrive in several calls, so the text is accumulated and
				// the field is set again each time. The last call leaves the full value, e.g.
				// "Main" then " St" gives "Main St".
				textBuilder.append(ch, start, length);
				String str = XmlHelper
						.ParseEnityToChar(textBuilder.toString());

				if ("PID".equalsIgnoreCase(currentElement)) {
					currentPoi.setPOIID(str);
				} else if ("PN".equalsIgnoreCase(currentElement)) {
					currentPoi.setPOIName(str);
				} else if ("PT".equalsIgnoreCase(currentElement)) {
					// The fallbacks are -1 for type, 0.0 for coordinates and 0 for star level.
					currentPoi.setPOIType(TypeConvert.parseInt(str, -1));
				} else if ("LAT".equalsIgnoreCase(currentElement)) {
					currentPoi.setLatitude(TypeConvert.parseDouble(str, 0.0));
				} else if ("LON".equalsIgnoreCase(currentElement)) {
					currentPoi.setLongitude(TypeConvert.parseDouble(str, 0.0));
				} else if ("ADR".equalsIgnoreCase(currentElement)) {
					currentPoi.setAddress(str);
				} else if ("SD".equalsIgnoreCase(currentElement)) {
					currentPoi.setSimpleDesp(str);
				} else if ("BT".equalsIgnoreCase(currentElement)) {
					currentPoi.setBelongTO(str);
				} else if ("P".equalsIgnoreCase(currentElement)) {
					currentPoi.setPhoneNum(str);
				} else if ("M".equalsIgnoreCase(currentElement)) {
					currentPoi.setMediaPath(str);
				} else if ("LUT".equalsIgnoreCase(currentElement)) {
					currentPoi.setLastUpdateTime(str);
				} else if ("DD".equalsIgnoreCase(currentElement)) {
					currentPoi.setDetailDesp(str);
				}else if ("LVL".equalsIgnoreCase(currentElement)) {
					currentPoi.setStarLevelID(TypeConvert.parseInt(str,0));
				}	
			}

		}

		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {

			if (qName.equalsIgnoreCase("row")) {
				// setLatitude and setLongitude already store micro-degrees, e.g. 116.39 becomes
				// 116390000, so the int cast keeps the position.
				currentPoi.setGeoPoint(new GeoPoint((int) currentPoi
						.getLatitude(), (int) currentPoi.getLongitude()));
				// The POI is added before makeMutiMediaBo runs, but the list holds the same
				// object, so the multimedia data is still visible through it.
				poiList.add(currentPoi);
				if (currentPoi.getMediaPath() != null) {
					currentPoi.makeMutiMediaBo();
				}
			}

			// Clearing here keeps whitespace between tags from being appended into the field that
			// just closed.
			currentElement = null;
		}

		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {

			if (qName.equalsIgnoreCase("row")) {
				currentPoi = new PublicPOIBO();
			}
			// setLength(0) empties the shared buffer instead of allocating a new one per element.
			textBuilder.setLength(0);
			this.currentElement = qName;

		}

		@Override
		public List<?> getBoList(String simpleRestultSql) {
			try {
				SAXParserFactory factory = SAXParserFactory.newInstance();
				SAXParser parser = factory.newSAXParser();
				parser.parse(new InputSource(new StringReader(
						simpleRestultSql)), this);
			} catch (Exception e) {
				Logger.error(logTag, "[parseChengGuanCaseData]xml="
						+ simpleRestultSql, e);
				return null;
			}
			// Returns the constructor's list, including anything it held before this parse.
			return poiList;
		}
	}

	public static class POINumsSAXHandler extends DefaultHandler implements
			IBoListAssemler {

		/**
		 * Joined counts of the most recently closed row; it stays null if no row closes.
		 */
		private String result;
		private StringBuilder resultBuilder;
		private String logTag = "[POINumsSAXHandler]";
		private String currentElement = null;
		/**
		 * False right after each opening tag; it decides whether a comma goes before the text.
		 */
		private boolean textStarted = false;

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {

			if (currentElement != null) {
				String str = XmlHelper
						.ParseEnityToChar(new String(ch, start, length));
				// A comma is added only for the first text chunk of an element, and N0 never gets
				// one. So N0 "3", N1 "5", N2 "0" give "3,5,0". A later chunk of the same element
				// is appended with no comma.
				String sep = textStarted ? "" : ",";
				if ("N0".equalsIgnoreCase(currentElement)) {
					resultBuilder.append(str);
				} else if ("N1".equalsIgnoreCase(currentElement)) {
					resultBuilder.append(sep + str);
				} else if ("N2".equalsIgnoreCase(currentElement)) {
					resultBuilder.append(sep + str);
				} else if ("N3".equalsIgnoreCase(currentElement)) {
					resultBuilder.append(sep + str);
				} else if ("N4".equalsIgnoreCase(currentElement)) {
					resultBuilder.append(sep + str);
				} else if ("N5".equalsIgnoreCase(currentElement)) {
					resultBuilder.append(sep + str);
				} else if ("N6".equalsIgnoreCase(currentElement)) {
					resultBuilder.append(sep + str);
				} else if ("N7".equalsIgnoreCase(currentElement)) {
					resultBuilder.append(sep + str);
				} else if ("N8".equalsIgnoreCase(currentElement)) {
					resultBuilder.append(sep + str);
				}
				// This is set even for elements that match no branch, such as row itself.
				textStarted = true;

			}

		}

		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {
			if (qName.equalsIgnoreCase("row")) {
				// Each closing row overwrites result, so with several rows only the last one is
				// kept.
				result=resultBuilder.toString();
			}

			currentElement = null;
		}

		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {

			if (qName.equalsIgnoreCase("row")) {
				// The builder exists only once a row has opened; N tags must therefore sit inside
				// a row.
				resultBuilder = new StringBuilder();
			}

			textStarted = false;
			this.currentElement = qName;

		}

		public String getRes() {
			return result;
		}

		@Override
		public List<?> getBoList(String simpleRestultSql) {
			List<String> specialEventNums = new ArrayList<String>();
			try {
				SAXParserFactory factory = SAXParserFactory.newInstance();
				SAXParser parser = factory.newSAXParser();
				parser.parse(new InputSource(new StringReader(
						simpleRestultSql)), this);
				// The list always has exactly one element, which is null when no row was closed.
				specialEventNums.add(result);
			} catch (Exception e) {
				Logger.error(logTag, "[parseChengGuanCaseNum]xml="
						+ simpleRestultSql, e);
				return null;
			}
			return specialEventNums;
		}

	}
}
