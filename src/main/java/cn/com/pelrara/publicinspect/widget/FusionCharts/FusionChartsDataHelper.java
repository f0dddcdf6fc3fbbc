/*
 * Builds the chart data text as an XML DOM. The constructor parses a template file from the app's
 * assets and keeps its chart element. Categories, datasets and single sets are then appended, and
 * toString serializes the whole document for the chart page. rows and cols record the grid size
 * for the widget's tap mapping; only the static buildChartData methods set them, and the remove
 * methods reset them to 0. The buildChartData overloads turn a raw table map into either
 * multi-series datasets or single sets.
 */
package cn.com.pelrara.publicinspect.widget.FusionCharts;

import cn.com.pelrara.publicinspect.PublicInspectApp;
import cn.com.pelrara.publicinspect.util.XmlHelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/*
a.	准备json或inputXML
b.	<chart>元素属性设置
c.	categories设置
d.	dataset 设置
* */
//FusionCharts数据助手
public class FusionChartsDataHelper {

    public int getnRows() {
        return rows;
    }

    public int getnCols() {
        return cols;
    }

    /**
     * Filled by buildChartData; FusionCharts.setData copies them.
     */
    private int rows, cols;
    protected Document data;
    /**
     * The first <chart> element of the template; every dataset and set is appended to it.
     */
    protected Element chart;

    /**
     * src is an asset path. Any parse or I/O failure is swallowed and leaves data and chart null;
     * the stream is closed whenever it was opened.
     */
    public FusionChartsDataHelper(String src) {
        InputStream in = null;
        try {
            DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = builderFactory.newDocumentBuilder();
            in = PublicInspectApp.getInstance().getAssets().open(src);
            data = builder.parse(in);
            chart = getElementByTagName("chart");
        } catch (Exception e) {
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
    }

    public String getData() {
        return XmlHelper.xmlToString(data);
    }

    public String toString() {
        return getData();
    }

    public void setChartAttribute(String key, String value) {
        chart.setAttribute(key, value);
    }

    public Element getElementByTagName(String tagName) {
        // Returns the first match in document order, or null when there is none, since
        // NodeList.item returns null past the end.
        return (Element) data.getElementsByTagName(tagName).item(0);
    }

    public Element createElement(String tagName) {
        return data.createElement(tagName);
    }

    //c.categories设置
    public void addCategory(String label) {
        // The template must contain a <categories> element; labels are appended in call order.
        Element categories = getElementByTagName("categories");
        Element category = createElement("category");
        category.setAttribute("label", label);
        categories.appendChild(category);
    }







    //d.	dataset 设置

    public void addDataSet(String seriesName, List<String> values) {
        this.addDataSet(seriesName, values, -1);
    }

    //branchIndex 不为负数时添加链接
    public void addDataSet(String seriesName, List<String> values, int branchIndex) {
        Element dataset = createElement("dataset");
        dataset.setAttribute("seriesName", seriesName);
        //e.g.
        //<set value='70' />
        //<set value='60' />
        for (int i = 0; i < values.size(); i++) {
            String value = values.get(i);
            Element set = createElement("set");
            set.setAttribute("value", value);
            if (branchIndex >= 0) {
                // The link is chartclick/<value index>/<branchIndex>; for example, branchIndex 1
                // and the third value give chartclick/2/1.
                set.setAttribute("link", FusionCharts.LINK_PERFIX + i + FusionCharts.LINK_SPLIT + branchIndex);
            }
            dataset.appendChild(set);
        }
        chart.appendChild(dataset);
    }

    public void addSet(String label, String value) {
        this.addSet(label, value, -1, -1);
    }

    public void addSet(String label, String value, String displayValue) {
        this.addSet(label, value, -1, -1, displayValue);
    }

    public void addSet(String label, String value, int rowIndex, int colIndex) {
        this.addSet(label, value, rowIndex, colIndex, null);
    }

    //rowIndex 不为负数时添加链接
    public void addSet(String label, String value, int rowIndex, int colIndex, String displayValue) {
        Element set = createElement("set");
        set.setAttribute("value", value);
        set.setAttribute("label", label);
        if (displayValue != null) {
            set.setAttribute("displayValue", displayValue);
        }
        if (rowIndex >= 0) {
            // The link is chartclick/<rowIndex>/<colIndex>, added only when rowIndex is 0 or more.
            set.setAttribute("link", FusionCharts.LINK_PERFIX + rowIndex + FusionCharts.LINK_SPLIT + colIndex);
        }
        chart.appendChild(set);
    }

    protected void removeSets() {
        NodeList nodes = chart.getElementsByTagName("set");
        int len = nodes.getLength();
        // 从后往前删除，NodeList会随删除而变化
        for (int i = len - 1; i >= 0; --i) {
            chart.removeChild(nodes.item(i));
        }
        // The size goes back to 0, so the touch mapping stays off until data is built again.
        rows = 0;
        cols = 0;
    }

    //清空数据集的全部在XML DOM中显示为dataset的所有内容
    protected void removeDataSetsAndCatogories() {
        NodeList nodes = chart.getElementsByTagName("dataset");
        int len = nodes.getLength();
        // 从后往前删除，NodeList会随删除而变化
        for (int i = len - 1; i >= 0; --i) {
            chart.removeChild(nodes.item(i));
        }

        Element categories = getElementByTagName("categories");
        // The categories element is replaced by a new empty one appended at the end of chart.
        chart.removeChild(categories);
        Element ne = createElement("categories");
        chart.appendChild(ne);
        rows = 0;
        cols = 0;
    }


    /**
     * raw_data needs a head list of column names and a data list of rows. fieldIndex picks the
     * columns that become series, each named by its head entry. cols is set to the number of
     * series and rows to the number of categories.
     */
    public static void buildChartData(FusionChartsDataHelper data, Map<String, Object> raw_data, int[] fieldIndex, int xaxisIndex, boolean hasLink) {
        List<String> xaxisNames = (List<String>) raw_data.get("head");
        List<List<String>> rowData = (List<List<String>>) raw_data.get("data");
        List<String>[] valueSets = new List[fieldIndex.length];
        int len = rowData.size();
        data.cols = fieldIndex.length;
        data.rows = len;
        for (int i = 0; i < fieldIndex.length; i++) {
            valueSets[i] = new ArrayList<String>(len);
        }
        // xaxisIndex -1 means categories come from the weekdate list. Every series starts at "0"
        // for each date, and a row fills its date's slot only when its first cell equals that date
        // exactly. Example: dates [d1,d2,d3] and fieldIndex {2,4}: a row starting with d2 sets
        // index 1 of both series to its cells 2 and 4, and the rest stay 0.
        if (xaxisIndex == -1) {
            List<String> weekDates = (List<String>) raw_data.get("weekdate");
            data.rows = weekDates.size();
            for (String date : weekDates) {
                if (date.contains("日")) {
                    // Only the label is shortened, by dropping its first five characters; the
                    // matching below still uses the full dates in weekDates.
                    date = date.substring(5);
                }
                data.addCategory(date);
                for (int i = 0; i < fieldIndex.length; i++) {
                    valueSets[i].add("0");
                }
            }
            for (List<String> row : rowData) {
                int weekIndex = weekDates.indexOf(row.get(0));
                if (weekIndex > -1) {
                    for (int i = 0; i < fieldIndex.length; i++) {
                        valueSets[i].set(weekIndex, row.get(fieldIndex[i]));
                    }
                }
            }
        } else {
            int i = 0;
            // The two loops together visit each row once in order: the first covers all but the
            // last row, the second the last one. Each row adds a category from xaxisIndex and one
            // value per series.
            for (; i < len - 1; i++) {
                List<String> row = rowData.get(i);
                data.addCategory(row.get(xaxisIndex));
                for (int j = 0; j < fieldIndex.length; j++) {
                    valueSets[j].add(row.get(fieldIndex[j]));
                }
            }
            // 最后一条数据
            for (; i < len; i++) {
                List<String> row = rowData.get(i);
                data.addCategory(row.get(xaxisIndex));
                for (int j = 0; j < fieldIndex.length; j++) {
                    valueSets[j].add(row.get(fieldIndex[j]));
                }
            }

        }
        for (int i = 0; i < fieldIndex.length; i++) {
            // With hasLink the series position i becomes the branch index, so links read
            // chartclick/<category>/<series>.
            data.addDataSet(xaxisNames.get(fieldIndex[i]), valueSets[i], hasLink ? i : -1);
        }
    }


    /**
     * Adds one labelled set per row, the label from titleIndex and the value from fieldIndex, then
     * records rows as the row count and cols as 1; an empty table adds nothing. With hasLink each
     * set links to chartclick/<row>/0.
     */
    @SuppressWarnings("unchecked")
    public static void buildChartData(FusionChartsDataHelper data, Map<String, Object> raw_data, int fieldIndex, int titleIndex, boolean hasLink) {
        List<List<String>> rowData = (List<List<String>>) raw_data.get("data");
        int i = 0;
        for (; i < rowData.size() - 1; i++) {
            List<String> row = rowData.get(i);
            data.addSet(row.get(titleIndex), row.get(fieldIndex), hasLink ? i : -1, hasLink ? 0 : -1);
        }
        data.rows = rowData.size();
        data.cols = 1;
        // 最后一条数据
        if (i < rowData.size()) {
            List<String> row = rowData.get(i);
            data.addSet(row.get(titleIndex), row.get(fieldIndex), hasLink ? i : -1, hasLink ? 0 : -1);
        }

    }
}
