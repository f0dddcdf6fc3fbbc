/*
 * Holds one step of a report's processing history as string fields that start as "", plus an int
 * record ID, and builds a converter from a server row map to this object. The converter reads
 * upper-case column keys. It falls back from ACTIONNAME to PACTN and from DETAIL to POPINION when
 * the first value is null or empty. It formats PTIME as a date only when it parses to a positive
 * number. The setters store whatever they receive, so a key missing from the map leaves that field
 * null, not "".
 */
package cn.com.pelrara.publicinspect.report;

import cn.com.pelrara.publicinspect.itf.IMapProcessor;
import cn.com.pelrara.publicinspect.util.TypeConvert;
import cn.com.im.basetlibrary.util.DateUtil;

import java.util.Date;
import java.util.Map;

public class RecordProcessBO {
	private int recID;
    
    private String actionName="";
    
    private String actionDefName="";
    
    private String humanName="";
    
    private String actionTime="";
    
    private String detail="";
    
    private String title="";
    
    private String nextRolePartName="";
    
    private String nextActDefName="";

    public int getRecID() {
        return recID;
    }

    public void setRecID(int recID) {
        this.recID = recID;
    }

    public String getHumanName() {
        return humanName;
    }

    public void setHumanName(String humanName) {
        this.humanName = humanName;
    }

    public String getActionName() {
        return actionName;
    }

    public void setActionName(String actionName) {
        this.actionName = actionName;
    }

    public String getActionDefName() {
        return actionDefName;
    }

    public void setActionDefName(String actionDefName) {
        this.actionDefName = actionDefName;
    }

    public String getActionTime() {
        return actionTime;
    }

    public void setActionTime(String actionTime) {
        this.actionTime = actionTime;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getNextRolePartName() {
        return nextRolePartName;
    }

    public void setNextRolePartName(String nextRolePartName) {
        this.nextRolePartName = nextRolePartName;
    }

    public String getNextActDefName() {
        return nextActDefName;
    }

    public void setNextActDefName(String nextActDefName) {
        this.nextActDefName = nextActDefName;
    }
    
    /**
     * 取MapProcessor
     * @return Mapprocessor
     */
    public static IMapProcessor<RecordProcessBO> getMapProcessor() {
        // The returned processor is raw-typed; convert casts its argument to a Map, so passing
        // anything else fails with a ClassCastException before any field is read.
        return new IMapProcessor() {
            @Override
            public Object convert(Object paramMap) {
                return toRecordProcessBO((Map<String, String>) paramMap);
            }

            public RecordProcessBO toRecordProcessBO(Map<String, String> dataMap) {
                RecordProcessBO record = new RecordProcessBO();
                
                String actionName = dataMap.get("ACTIONNAME");
                // Example: with ACTIONNAME "" and PACTN "Accepted", the action name becomes
                // "Accepted"; with both absent it becomes null.
                record.setActionName(actionName == null || "".equals(actionName) ? dataMap.get("PACTN") : actionName);
                
                record.setHumanName(dataMap.get("HUMANNAME"));
                record.setActionDefName(dataMap.get("ACTDEFNAME"));
                // PTIME is treated as epoch milliseconds; -1 is the fallback passed to the parser,
                // and only values above 0 are formatted with FORMAT_YMDHMS, so 0 or the fallback
                // leaves actionTime as "".
                double dActionTime = TypeConvert.parseDouble(dataMap.get("PTIME"), -1); //处理
                if (dActionTime > 0) {
                    record.setActionTime(DateUtil.format(new Date((long)dActionTime), DateUtil.FORMAT_YMDHMS));
                }
                //问政历程
                String detail = dataMap.get("DETAIL");
                record.setDetail(detail == null || "".equals(detail) ? dataMap.get("POPINION") : detail); 
                // nextRolePartName is not filled by this converter and keeps its initial "".
                record.setNextActDefName(dataMap.get("NEXTACTDEFNAME"));
                record.setTitle(dataMap.get("TITLE"));
                return record;
            }
        };
    }
}
