/*
 * Provides data access for a citizen's cases. Static helpers turn type and state ids into display
 * labels, and filter and count records read from the local ReportRecord store. Other methods build
 * gb2312 XML requests sent through DataAccessFacade for case lists, counts, statistics and chart
 * data. The local and network paths meet in getReportListData, which picks one by
 * SysConfig.isDBdata. Each network call counts a missing result as error code -1, logs the failure
 * and returns null. The static methods share no state; only caseNum and the synchronized chart
 * request belong to an instance.
 */
package cn.com.pelrara.publicinspect.mycase;

import android.content.Context;

import cn.com.pelrara.publicinspect.R;
import cn.com.pelrara.publicinspect.data.PublicReportBO;
import cn.com.pelrara.publicinspect.home.PublicChartBO;
import cn.com.pelrara.publicinspect.multimedia.MultimediaBO;
import cn.com.pelrara.publicinspect.report.util.ReportRecord;
import cn.com.pelrara.publicinspect.util.Logger;
import cn.com.pelrara.publicinspect.util.TypeConvert;
import cn.com.pelrara.publicinspect.util.config.SysConfig;
import cn.com.pelrara.publicinspect.util.netaccess.CommonResult;
import cn.com.pelrara.publicinspect.util.netaccess.DataAccessFacade;

import java.util.ArrayList;
import java.util.List;

public class CaseDAO {
	
	public static final int START_NUM = 1;
	/**
	 * Page size for server list requests, and also the divisor that maps a 1-based fromIndex to a
	 * page number in getReportListData.
	 */
	public static final int BUFFER_NUM = 10;
	
	/**
	 * Per-instance counter that is read and written only through its getter and setter.
	 */
	private int caseNum = 0;
	
	/**
	 * Maps the three submission type ids to strings from resources; any other id gives an empty
	 * string, so callers can show the result without a null check.
	 */
	public static String getPublicReportTypeName(Context mContext, int typeid) {
		String ret = "";
		switch(typeid) {
		case PublicReportBO.REPORT_TYPEID:
			ret = mContext.getString(R.string.report_type1);
			break;
		case PublicReportBO.SUGGEST_TYPEID:
			ret = mContext.getString(R.string.report_type2);
			break;
		case PublicReportBO.ADVICE_TYPEID:
			ret = mContext.getString(R.string.report_type3);
			break;
		default:
			break;
		}
		return ret;
	}

	/**
	 * Maps a state id to its fixed label; 0 gets the submit-failed label, and unknown ids give an
	 * empty string.
	 */
	public static String getStateName(int stateid) {
		String ret = "";
		switch (stateid) {
		case 0:
			ret = "提交失败";
			break;
		case PublicReportBO.SUSPENDING_STATEID:
			ret = "待处理";
			break;
		case PublicReportBO.HANDLING_STATEID:
			ret = "已受理";
			break;
		case PublicReportBO.SOLVED_STATEID:
			ret = "处置中";
			break;
		case PublicReportBO.CLOSED_STATEID:
			ret = "已结案";
			break;
		case PublicReportBO.REPLYED_STATEID:
			ret = "已回复";
			break;
		case PublicReportBO.DONOTHING_STATEID:
			ret = "已作废";
			break;
		default:
			break;
		}
		return ret;
	}
	
	/**
	 * Same mapping as getStateName(int) except for REPLYED_STATEID, where a report-type record
	 * shows the closed label instead of the replied one; the BO is read only in that case, so it
	 * may be null for any other state.
	 */
	public static String getStateName(int stateid, PublicReportBO publicReportBO) {
		String ret = "";
		switch (stateid) {
		case 0:
			ret = "提交失败";
			break;
		case PublicReportBO.SUSPENDING_STATEID:
			ret = "待处理";
			break;
		case PublicReportBO.HANDLING_STATEID:
			ret = "已受理";
			break;
		case PublicReportBO.SOLVED_STATEID:
			ret = "处置中";
			break;
		case PublicReportBO.CLOSED_STATEID:
			ret = "已结案";
			break;
		case PublicReportBO.REPLYED_STATEID:
			ret = publicReportBO.getTypeID() == PublicReportBO.REPORT_TYPEID? "已结案" : "已回复";
			break;
		case PublicReportBO.DONOTHING_STATEID:
			ret = "已作废";
			break;
		default:
			break;
		}
		return ret;
	}
	
	
	public int getCaseNum() {
		return caseNum;
	}

	public void setCaseNum(int caseNum) {
		this.caseNum = caseNum;
    }

	
	/** 
	  * @Function: CaseDAO.getReportListCountFromDB
	  * @Description: 从本地数据库取列表总个数
	  *
	  * @param typeID  提交类型
	  *
	  * @return：本地数据库中加载的总个数
	*/ 
	public  static int getReportListCountFromDB(int typeID)
	{
		// Reads all stored records and filters them in memory on each call.
		ReportRecord dbHelper = new ReportRecord();
		List<PublicReportBO> recordItems = new ArrayList<PublicReportBO>();
		recordItems = dbHelper.getRecords();
		
		//进行筛选
		List<PublicReportBO> ret = new ArrayList<PublicReportBO>();
		for (PublicReportBO item : recordItems) {
			
			//仅需要“处置中”的记录
			if ( item.getStateID() !=PublicReportBO.SOLVED_STATEID ) {
				continue;
			}
			
			// A typeID of 1 to 3 keeps only records with exactly that type. Any other value,
			// 0, negative or above 3, counts every state-3 record.
			if ( (typeID > 0) && (typeID <= 3) ) {
				if (item.getTypeID() == typeID) {
					ret.add(item);
				}
			}else {
				ret.add(item);
			}
		}
		// Example: records (SOLVED, type 1), (SOLVED, type 2) and (another state, type 1) give 1
		// for typeID 1 and 2 for typeID 0.
		return ret.size();
	}
	
	/** 
	  * @Function: CaseDAO.getReportListFromDB
	  * @Description: 从本地数据库取列表
	  *
	  * @param fromIndex 列表起始位置
	  * @param count 取列表中的记录个数
	  * @param typeID  提交类型
	  *
	  * @return：List(PublicReportBO)对象
	  *
	*/
	public  static List<PublicReportBO> getReportListFromDB(int fromIndex, int count,int typeID, String cellPhone)
	{
		// The whole match is returned in one list; the filter is chosen by cellPhone first and
		// then by typeID.
		ReportRecord dbHelper = new ReportRecord();
		List<PublicReportBO> recordItems = new ArrayList<PublicReportBO>();
		recordItems = dbHelper.getRecords();
		
		//进行筛选
		List<PublicReportBO> ret = new ArrayList<PublicReportBO>();
		for (PublicReportBO item : recordItems) {
			
			// When a phone is given, state and type are ignored and the match is case-insensitive.
			// Records with no phone are skipped.
			if (cellPhone != null) {
				if (item.getCellPhone() == null) {
					continue;
				}else {
					if (cellPhone.equalsIgnoreCase(item.getCellPhone())) {
						ret.add(item);
					}
				}	
			}else {
				// With no phone, a typeID of 1 to 3 needs both state SOLVED and that exact type.
				if ( (typeID > 0) && (typeID < 4) ) {
					//仅需要“处置中”的记录
					if ((item.getStateID() ==PublicReportBO.SOLVED_STATEID) && (item.getTypeID() == typeID)) {
							ret.add(item);
					}
				} else if ( (typeID == PublicReportBO.ALL_TYPEID) && (cellPhone == null) ){
					//仅需要“处置中”的记录
					if ( item.getStateID() ==PublicReportBO.SOLVED_STATEID) {
						ret.add(item);
					}
				} else {
					ret.add(item);
				}							
			}		
		}
		return ret;
	}
	
	/** 
	  * @Function: CaseDAO.getReportListStatInfo
	  * @Description: 从接口获取分类统计信息
	  * 
	  * @return：List(CaseStatInfoBO)对象
	  *
	*/
	public static List<CaseStatInfoBO> getReportListStatInfo(String cellPhone) {
		List<CaseStatInfoBO> ret = null;
		StringBuilder builder = new StringBuilder();
		
		// A null phone becomes empty so the request carries an empty cellPhone element;
		// StringBuilder would otherwise append the text null.
		if (cellPhone == null) {
			cellPhone = "";
		}
		
		builder.append("<?xml version='1.0' encoding='gb2312'?><request><product name='");
		builder.append(11);
		builder.append("'/><function name='");
		builder.append("getReportNum");
		builder.append("'/><params>");
		builder.append("<cellPhone>");builder.append(cellPhone);builder.append("</cellPhone>");
		builder.append("</params></request>");
		// Starting at -1 sends a null result into the failure branch.
		int errorCode = -1;
		CommonResult result = DataAccessFacade.getInstance().requestServer(builder.toString());
		if (result != null) {
			errorCode = result.getErrorCode();
		}
	
		if (errorCode == 0) {
			// Parses the reply's CaseStatInfoBO entries into the returned list.
			ret = result.getBoList("CaseStatInfoBO");
		} else {
			ret = null;
			Logger.error("[CaseDAO]","CaseBasicData 获取失败:" + result);
		}
		
		return ret;
	}
	
	
	/** 
      * @Function: CaseDAO.getReportListData
      * @Description: 从接口取列表数据
      *  
      * @param fromIndex 列表起始位置
      * @param count 取列表中的记录个数
      * @param typeID  提交类型
      *
      * @return：List(PublicReportBO)对象
      *  
    */
    public static List<PublicReportBO> getReportListData(int fromIndex, int count,int typeID, String cellPhone)
    {  
		List<PublicReportBO> ret = null;
		StringBuilder builder = new StringBuilder();
		
		// In local mode the filtering runs in getReportListFromDB; otherwise one page of
		// BUFFER_NUM records is requested from the server.
		if (SysConfig.isDBdata()) {
			ret = getReportListFromDB(fromIndex, count, typeID, cellPhone);
		} else {
			if (cellPhone == null) {
				cellPhone = "";
			}
			builder.append("<?xml version='1.0' encoding='gb2312'?><request><product name='");
			builder.append(11);
			builder.append("'/><function name='");
			builder.append("getPublicReportList");
			builder.append("'/><params>");
			// Converts the 1-based start position to a 1-based page: fromIndex 1 to 10 give page
			// 1, 11 gives page 2 and 21 gives page 3; a fromIndex inside a page, such as 15, maps
			// to that page.
			int page = (fromIndex - 1) / BUFFER_NUM + 1;
			builder.append("<typeID>");builder.append(typeID);builder.append("</typeID>");
			builder.append("<cellPhone>");builder.append(cellPhone);builder.append("</cellPhone>");
			builder.append("<pageNo>");builder.append(page);builder.append("</pageNo>");	
			builder.append("<pageRecCount>");builder.append(BUFFER_NUM);builder.append("</pageRecCount>");
			builder.append("</params></request>");
			int errorCode = -1;
			CommonResult result = DataAccessFacade.getInstance().requestServer(builder.toString());
			if (result != null) {
				errorCode = result.getErrorCode();
			}
		
			if (errorCode == 0) {
				// isZY selects how the reply becomes BOs: the map processor from PublicReportBO
				// instead of the generic BO list parser.
				if (!SysConfig.isZY()) {
					ret = result.getBoList("PublicReportBO");
				}else {
					ret = result.getDataList(PublicReportBO.getMapProcessor());
				}
				// The reply's error description, converted by TypeConvert.parseInt with 0 as its
				// second argument, is stored as the first item's index; a null or empty list skips
				// this.
				if (ret != null && ret.size() > 0) {
					ret.get(0).setIndex(TypeConvert.parseInt(
							result.getErrorDesc(), 0));
				}
			} else {
				ret = null;
				Logger.error("[CaseDAO]","CaseBasicData 获取失败:" + result);
			}
		}			
		return ret;     
    }    
	
    
	/** 
      * @Function: CaseDAO.getReportNumData
      * @Description: 获取市民的提交数量
      *  
      * @param cellPhone
      *
      * @return：PublicReportBO对象
	*/
	public static PublicReportBO getReportNumData(String cellPhone) {
		// Unlike the other requests this one sends no product element; the reply is read under
		// CaseNumData and only its first entry is kept, so null comes back when the call fails or
		// the list is empty.
		PublicReportBO bo = null;

		StringBuilder builder = new StringBuilder();
		
		if (cellPhone == null) {
			cellPhone = "";
		}
		
		builder.append("<?xml version='1.0' encoding='gb2312'?><request><function name='");
		builder.append("getReportNum");
		builder.append("'/><params>");
		builder.append("<cellPhone>");builder.append(cellPhone);builder.append("</cellPhone>");
		builder.append("</params></request>");
		int errorCode = -1;
		CommonResult result = DataAccessFacade.getInstance().requestServer(builder.toString());
		if (result != null) {
			errorCode = result.getErrorCode();
		}
	
		if (errorCode == 0) {
			List<PublicReportBO> ret = result.getBoList("CaseNumData");
			if (ret != null && ret.size() > 0) {
				bo = ret.get(0);
			}
		} else {
			Logger.error("[CaseDAO]","CaseBasicData 获取失败:" + result);
		}
		return bo;
	}
	
	
    /**
     * 获取失败上报的本地案件
     * @param cellphone
     * @param needDelete
     */
    public  static List<PublicReportBO> getFailedListFromDB(String cellphone, int needDelete)
    {
        ReportRecord dbHelper = new ReportRecord();
        List<PublicReportBO> dbList = new ArrayList<PublicReportBO>();
        List<PublicReportBO> failedList = new ArrayList<PublicReportBO>();
        PublicReportBO publicReportBO;
        
        // Reads records through getRecords(0, cellphone) and then keeps only those whose
        // needDelete flag equals the argument.
        dbList = dbHelper.getRecords(0, cellphone);
        int size = dbList.size();
        for (int i=0; i<size; i++)
        {
            publicReportBO = dbList.get(i);
            if (publicReportBO.getNeedDelete() != needDelete)
                continue;
            
            // 阶段为2的案件，仅当存在阶段不为2的附件时才算失败
            if (publicReportBO.getStage() == PublicReportBO.STAGE_UPLOADED)
            {
                List<MultimediaBO> mediaList = publicReportBO.getAllMediaList();
                boolean isFailed = false;
                
                // An uploaded record with no attachments, or with every attachment uploaded, is
                // left out.
                for(MultimediaBO mediaBO : mediaList)
                {
                    if (mediaBO.getStage() != MultimediaBO.STAGE_UPLOADED)
                    {
                        isFailed = true;
                        break;
                    }
                }
                
                if (isFailed)
                {
                    // Sets the failed flag on the record object itself before adding it; records
                    // that are left out keep their flag as it was.
                    publicReportBO.setFailed(true);
                    failedList.add(publicReportBO);
                }
            }
            else
            {
                publicReportBO.setFailed(true);
                failedList.add(publicReportBO);
            }      
        }
        
        return failedList;
    }
    
    
	/**
	 * 提交过的案件个数（排除提交失败和已作废）
	 */
	public static int getReportCount() {
		List<PublicReportBO> dbList = new ArrayList<PublicReportBO>();
		ReportRecord dbHelper = new ReportRecord();
		dbList = dbHelper.getRecords();
		List<PublicReportBO> datas = new ArrayList<PublicReportBO>();
		// A null or empty record list gives a count of 0.
		if (dbList != null && dbList.size() > 0) {
			int size = dbList.size();
			for (int i = 0; i < size; i++) {
				if ( (dbList.get(i).getStateID() != 0) && (dbList.get(i).getStateID() != PublicReportBO.DONOTHING_STATEID) ){
					datas.add(dbList.get(i));
				}
			}
		}
		return datas.size();
	}
	
	/**
	 * 处置中的案件个数
	 */
	public static int getReplyCount() {
		// Same loop as getReportCount but keeps only SOLVED_STATEID records of any type, so
		// whenever getRecords returns a list it equals getReportListCountFromDB(0).
		List<PublicReportBO> dbList = new ArrayList<PublicReportBO>();
		ReportRecord dbHelper = new ReportRecord();
		dbList = dbHelper.getRecords();
		List<PublicReportBO> datas = new ArrayList<PublicReportBO>();
		if (dbList != null && dbList.size() > 0) {
			int size = dbList.size();
			for (int i = 0; i < size; i++) {
				if (dbList.get(i).getStateID() == PublicReportBO.SOLVED_STATEID) {
					datas.add(dbList.get(i));
				}
			}
		}
		return datas.size();
	}
	
	/**
	 * Synchronized on the instance, so threads sharing one CaseDAO send chart requests one at a
	 * time; the empty list set first is replaced by the parsed reply, or by null on failure.
	 */
	public synchronized List<PublicChartBO> getChartsDataFromNet(int infoLevelID) {
		List<PublicChartBO> ret = new ArrayList<PublicChartBO>();
		StringBuilder builder = new StringBuilder();
		
		builder.append("<?xml version='1.0' encoding='gb2312'?><request><function name='");
		builder.append("statPublicMsg");
		builder.append("'/><params>");
		builder.append("<typeID>");builder.append(infoLevelID);builder.append("</typeID>");
		builder.append("<statType>");builder.append(0);builder.append("</statType>");
		builder.append("</params></request>");
		int errorCode = -1;
		CommonResult result = DataAccessFacade.getInstance().requestServer(builder.toString());
		if (result != null) {
			errorCode = result.getErrorCode();
		}
	
		if (errorCode == 0) {
			ret = result.getBoList("PublicChartBO");
		} else {
			ret = null;
			Logger.error("[CaseDAO]","CaseBasicData 获取失败:" + result);
		}
		
		return ret;
	}
}
