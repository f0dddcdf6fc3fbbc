/*
 * Builds an XML request for one page of an approval-record search, sends it through
 * DataAccessFacade, and maps each returned record map to an XZSPBO. Only the keyword is escaped
 * before insertion. The total match count arrives in the result's error-description field and is
 * stored on the first record alone, where callers read it to size the list.
 */
package cn.com.pelrara.publicinspect.ningbo.spcx;

import cn.com.pelrara.publicinspect.itf.IMapProcessor;
import cn.com.pelrara.publicinspect.util.TypeConvert;
import cn.com.pelrara.publicinspect.util.netaccess.CommonResult;
import cn.com.pelrara.publicinspect.util.netaccess.DataAccessFacade;

import java.util.List;
import java.util.Map;

public class SPCXDAO {
    /**
     * 行政审批信息查询
     * @param queryStr 项目名称
     * @param startDate 起始时间
     * @param endDate 结束时间
     * @param currentPage 当前页
     * @param numberPage 每页记录数
     */
    public static List<XZSPBO> query(String queryStr, String startDate, String endDate, int currentPage, int numberPage) {
        StringBuffer reqStr = new StringBuffer();
        reqStr.append("<?xml version='1.0' encoding='gb2312'?>")
                .append("<request><product name='11'/><function name='XZSPQuery'/><params>")
                .append("<queryStr>")
                .append(escapeXml(queryStr))
                .append("</queryStr>")
                .append("<endDate>")
                .append(endDate)
                .append("</endDate>")
                .append("<startDate>")
                .append(startDate)
                .append("</startDate>")
                .append("<currentPage>")
                .append(currentPage)
                .append("</currentPage>")
                .append("<numberPage>")
                .append(numberPage)
                .append("</numberPage>")
                .append("</params></request>");

        // SPCXActivity calls query from doInBackground, so the server request runs off the main
        // thread there.
        CommonResult result = DataAccessFacade.getInstance().requestServer(reqStr.toString());
        // getDataList passes each record map to convert; each key below becomes one XZSPBO
        // property, and a key that is absent leaves that property null.
        List<XZSPBO> list = result.getDataList(new IMapProcessor() {
            @Override
            public Object convert(Object map) {
                return parseRecord((Map<String,String>)map);
            }

            public XZSPBO parseRecord(Map<String,String> map){
                XZSPBO xzspbo = new XZSPBO();
                xzspbo.setProject_id(map.get("project_id"));
                xzspbo.setData_version(map.get("data_version"));
                xzspbo.setService_name(map.get("service_name"));
                xzspbo.setProject_name(map.get("project_name"));
                xzspbo.setInfo_type(map.get("info_type"));
                xzspbo.setApply_name(map.get("apply_name"));
                xzspbo.setApply_card_type(map.get("apply_card_type"));
                xzspbo.setContact_man(map.get("contact_man"));
                xzspbo.setContact_man_card_type(map.get("contact_man_card_type"));
                xzspbo.setContact_man_card_number(map.get("contact_man_card_number"));
                xzspbo.setTelephone(map.get("telephone"));
                xzspbo.setAddress(map.get("address"));
                xzspbo.setDept_name(map.get("dept_name"));
                xzspbo.setApply_from(map.get("apply_from"));
                xzspbo.setApprove_type(map.get("approve_type"));
                xzspbo.setArea_code(map.get("area_code"));
                xzspbo.setData_state(map.get("data_state"));
                xzspbo.setTrans_act_user(map.get("trans_act_user"));
                xzspbo.setTrans_act_time(map.get("trans_act_time"));
                xzspbo.setTrans_act_result(map.get("trans_act_result"));
                xzspbo.setTrans_act_describe(map.get("trans_act_describe"));
                xzspbo.setRemark(map.get("remark"));
                return xzspbo;
            }
        });
        // The total is parsed from getErrorDesc with 0 as the fallback and set only on element 0;
        // for example, a description of "37" with ten rows gives the first row a total of 37.
        if (list!=null&&list.size()>0){
            XZSPBO xzspbo = list.get(0);
            int accountCount = TypeConvert.parseInt(result.getErrorDesc(), 0);
            xzspbo.setTotalCount(accountCount);
        }
        return list;
    }

    // 转义用户输入，避免破坏请求报文的XML结构
    private static String escapeXml(String text) {
        // A null keyword comes back as null, which StringBuffer.append writes as the text "null".
        if (text == null) {
            return null;
        }
        // & must be replaced first, or the & of entities already produced would be escaped again
        // and "<" would end as "&amp;lt;"; for example, "A&B <x>" becomes "A&amp;B &lt;x&gt;".
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("'", "&apos;").replace("\"", "&quot;");
    }
}
