/*
 * Fetches service-window rows from the server by building an XML request string, sending it
 * through DataAccessFacade and converting each returned string map into an FWCKItemBO. Both
 * methods call the same server function, getServiceWindow. The first passes a typeID and reads
 * business-window fields; the second sends no parameters and reads accepted-item fields. Both
 * store the server's total count on the first returned item.
 */
package cn.com.pelrara.publicinspect.ningbo.fwck;

import cn.com.pelrara.publicinspect.itf.IMapProcessor;
import cn.com.pelrara.publicinspect.util.TypeConvert;
import cn.com.pelrara.publicinspect.util.netaccess.CommonResult;
import cn.com.pelrara.publicinspect.util.netaccess.DataAccessFacade;

import java.util.List;
import java.util.Map;

public class FWCKDAO {
    /**
     * businessType is written as the typeID parameter; FWCKItemListActivity passes 1 to 4. For
     * businessType 2 the request ends with <params><typeID>2</typeID></params></request>.
     */
    public static List<FWCKItemBO> getServiceWindow(int businessType) {
        StringBuffer buf = new StringBuffer();
        buf.append("<?xml version='1.0' encoding='gb2312'?>").append(
                "<request><product name='11'/><function name='getServiceWindow'/><params>"
        );
        buf.append("<typeID>").append(businessType).append("</typeID>")
                .append("</params></request>");
        String xmlData = buf.toString();
        CommonResult result = DataAccessFacade.getInstance().requestServer(
                xmlData);
        // Each row arrives as a string map, and the processor copies its district, name, address
        // and phone keys into a new FWCKItemBO.
        List<FWCKItemBO> list = result.getDataList(new IMapProcessor() {

            @Override
            public Object convert(Object obj) {
                return toServiceWindowItem((Map<String, String>) obj);
            }

            public FWCKItemBO toServiceWindowItem(Map<String, String> data) {
                FWCKItemBO pnt = new FWCKItemBO();
                pnt.setDistrict(data.get("district"));
                pnt.setName(data.get("name"));
                pnt.setAddress(data.get("address"));
                pnt.setPhone(data.get("phone"));

                return pnt;
            }
        });

        // The server reports the overall row count in the error description field. It is parsed
        // with 0 as the fallback and stored on the first item only, so a null or empty list
        // carries no count.
        if (list != null && list.size() > 0) {
            list.get(0).setTotalCount(TypeConvert.parseInt(result.getErrorDesc(), 0));
        }
        return list;
    }


    /**
     * Sends the same function with an empty params element and no typeID, then maps the no, name,
     * law_limit and promise_limit keys instead of the address fields.
     */
    public static List<FWCKItemBO> getServiceCaseWindow() {
        StringBuffer buf = new StringBuffer();
        buf.append("<?xml version='1.0' encoding='gb2312'?>").append(
                "<request><product name='11'/><function name='getServiceWindow'/><params>"
        );
        buf.append("</params></request>");
        String xmlData = buf.toString();
        CommonResult result = DataAccessFacade.getInstance().requestServer(
                xmlData);
        List<FWCKItemBO> list = result.getDataList(new IMapProcessor() {

            @Override
            public Object convert(Object obj) {
                return toServiceCaseItem((Map<String, String>) obj);
            }

            public FWCKItemBO toServiceCaseItem(Map<String, String> data) {
                FWCKItemBO pnt = new FWCKItemBO();
                pnt.setNo(data.get("no"));
                pnt.setName(data.get("name"));
                pnt.setLawLimit(data.get("law_limit"));
                pnt.setPromiseLimit(data.get("promise_limit"));

                return pnt;
            }
        });

        if (list != null && list.size() > 0) {
            list.get(0).setTotalCount(TypeConvert.parseInt(result.getErrorDesc(), 0));
        }
        return list;
    }
}
