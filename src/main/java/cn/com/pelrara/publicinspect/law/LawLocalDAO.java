/*
 * Reads a catalogue of laws and regulations and shapes it into display nodes. Law types form a
 * tree in the LawDicType table, linked by SeniorID and ranked by LawLevelID, and each level-4 law
 * has article, clause and item rows in LawDicItem. Type lists come from SQLite or from the server
 * through an XML request to DataAccessFacade; a server result is copied into SQLite on the app's
 * executor. Item rows from either source pass through buildLawItems, which merges consecutive rows
 * that share an article code into one numbered text node. Keyword searches walk a type list from
 * the end, keep matches and their ancestors, and then place matching articles under their types.
 */
package cn.com.pelrara.publicinspect.law;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import cn.com.pelrara.publicinspect.PublicInspectApp;
import cn.com.pelrara.publicinspect.util.Logger;
import cn.com.pelrara.publicinspect.util.dbaccess.DBOpenHelper;
import cn.com.pelrara.publicinspect.util.netaccess.CommonResult;
import cn.com.pelrara.publicinspect.util.netaccess.DataAccessFacade;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 法律法规数据本地化查询
 * 
 *
 */
public class LawLocalDAO {
	
	/** 中文 */
	private static final char CHINESE_DIGITS[] = new char[] {
			'\u96f6', '\u4e00', '\u4e8c', '\u4e09', '\u56db',
			'\u4e94', '\u516d', '\u4e03', '\u516b', '\u4e5d', '\u5341', '\u767e' };
	
	/** 法规单位 */
	private static final String[] LAW_UNIT_WORDS = new String[]{"\u7b2c", "\u6761", "\u6b3e", "\u9879" };
	
	/**
	 * 根据条件查询数据字典Type
	 * @param whereClause 查询条件
	 * @return 数据字典type列表
	 */
	@SuppressWarnings("unchecked")
	public ArrayList<LawItemBO> getLawDicTypeList(String whereClause)
	{
		ArrayList<LawItemBO> lawDicTypeList = new ArrayList<LawItemBO>();
		// Default filter used when the caller passes null or an empty string: types at level 4 or
		// above in the tree, with a non-null code and name.
		String whereClauseTmp = "LawLevelID <= 4 and LawTypeCode is not null " +
				"and LawTypeName is not null ";
		Cursor cursor = null;
		try
		{
			 SQLiteDatabase db =  DBOpenHelper.getWritableDatabase();
			// A non-empty whereClause replaces the default filter completely and is passed to
			// SQLite as a raw SQL fragment, so callers such as searchByKeyWord pass complete
			// conditions like "LawLevelID = 4".
			if(whereClause!=null && !"".equals(whereClause))
				whereClauseTmp = whereClause;
			String orderBy = "LawTypeCode";
			cursor =  db.query("LawDicType",new String[] {"LawTypeID","LawTypeCode","LawTypeName","SeniorID","LawLevelID"},
					whereClauseTmp, null, null, null, orderBy);
			
			while (cursor.moveToNext()) {
				// Columns are read out of order to fit the LawItemBO constructor: id from column
				// 0, parent (SeniorID) from column 3, name from column 2, code from column 1, and
				// level from column 4.
				lawDicTypeList.add(new LawItemBO(cursor.getString(0),cursor.getString(3),cursor.getString(2),cursor.getString(1),true,cursor.getInt(4)));
			}
			// Leaf flags are set after the list is complete, because setLeaf runs its own queries
			// against both tables.
			setLeaf(lawDicTypeList);
		}
		catch(Exception e)
		{
			Logger.error("[LawLocalDAO]", "[getEventTypeList]", e);
		}finally
		{
			if(cursor != null) cursor.close(); 
		}	
		
		// On any database error the list built so far is returned, possibly empty; this method
		// never returns null.
		return lawDicTypeList;
	}
	
	/**
	 * 根据条件查询数据字典Type
	 * @param whereClause 查询条件
	 * @return 数据字典type列表
	 */
	public static ArrayList<LawItemBO> getLawDicTypeListFromServer(String whereClause)
	{
		ArrayList<LawItemBO> lawDicTypeList = null;
		// A null filter is sent as an empty whereClause element, and the text is appended into the
		// XML without escaping.
		whereClause = whereClause==null?"":whereClause;
		StringBuilder request = new StringBuilder();
		request.append("<?xml version='1.0' encoding='gb2312'?><request><function name='getLawDicTypeList'/><params>");
		request.append("<lawLevelID>");
		request.append(4);
		request.append("</lawLevelID>");	
		request.append("<whereClause>");
		request.append(whereClause);
		request.append("</whereClause>");
		request.append("</params></request>");
		
		CommonResult serverResult = DataAccessFacade.getInstance().requestServer(request.toString());
		
		if( serverResult != null && serverResult.getErrorCode() == CommonResult.CODE_SUCCESS)
		{
			// The facade returns the parsed list under the key "lawDicTypeListData"; this method
			// returns it as it is and also passes it to saveLawDicToLocal.
			lawDicTypeList = (ArrayList<LawItemBO>)serverResult.getBoList("lawDicTypeListData");
			saveLawDicToLocal(lawDicTypeList);
		}else
		{
			// Reached both when the server reports an error code and when there is no result at
			// all; in both cases the method returns null.
			Logger.error("[LawLocalDAO]", " 获取法律法规Type失败:" + serverResult);
		}
		
		return lawDicTypeList;
	}
	
	
	/**
	 * Static and synchronized, so the check and the setting of LawActivity.isSave happen as one
	 * step. Only the first call that finds the flag false schedules a save. The flag is set before
	 * the null check, so a null list also uses up that single chance.
	 */
	private static synchronized void saveLawDicToLocal(final ArrayList<LawItemBO> lawItems2)
	{
		if(LawActivity.isSave)
		{
			return;
		}
		LawActivity.isSave = true;
		if(lawItems2 == null)
		{
			return;
		}
		final ArrayList<LawItemBO> lawItems = new ArrayList<LawItemBO>();
		lawItems.addAll(lawItems2);
		Thread thread = new Thread(" update law")
		{
			@Override
			public void run() {
				String deleteSql = " delete from LawDicType where lawTypeid = ?";
				String addSql = " insert into LawDicType(LawTypeID, LawTypeCode, LawTypeName, SeniorID, LawLevelID) values (?,?,?,?,?)";
				ArrayList<Object[]> deleteArgs = new ArrayList<Object[]>();
				ArrayList<Object[]> insertArgs = new ArrayList<Object[]>();
				// Argument arrays are built before the database is opened, so the transaction only
				// runs SQL statements.
				for (int j = 0; j < lawItems2.size(); j++) {
					LawItemBO item = lawItems2.get(j);
					deleteArgs.add(new Object[] { item.getId() });
					insertArgs.add(new Object[] { item.getId(), item.getCode(),
							String.valueOf(item.getName()), item.getParentId(), item.getLevel() });
				}
				
				
				SQLiteDatabase db = null;
				try {
					// Each type row is replaced by deleting its LawTypeID and then inserting the
					// server values. All deletes run before all inserts, inside one transaction,
					// so the whole replacement is committed together or not at all.
					db =  DBOpenHelper.getWritableDatabase();
					db.beginTransaction();
					
					for (int j = 0; j < deleteArgs.size(); j++) {
						db.execSQL(deleteSql, deleteArgs.get(j));
					}
					for (int j = 0; j < insertArgs.size(); j++) {
						db.execSQL(addSql, insertArgs.get(j));
					}
					db.setTransactionSuccessful();
					db.endTransaction();
				} catch (Exception e) {
					Logger.error("[LawLocalDAO]", "保存在线法规数据到本地失败", e);
				}finally
				{
					if(db != null && db.isOpen())
					{
						db.close();
					}
				}
			}
		};
		// The Thread subclass is given to the executor only as a Runnable, so run() executes on a
		// pool thread and the caller returns at once.
		PublicInspectApp.getInstance().getExcutorService().execute(thread);
	}
	
	/**
	 * 获取Item的父节点
	 * @param item
	 * @return 父节点
	 */
	@SuppressWarnings("unchecked")
	public LawItemBO getParent(LawItemBO item)
	{
		Cursor cursor = null;
		LawItemBO result = null;
		// getParentId() must hold an integer string; otherwise parseInt throws before the try
		// block, and the exception reaches the caller.
		String where = " LawTypeID = " + Integer.parseInt(item.getParentId());
		try
		{
			cursor =  DBOpenHelper.getWritableDatabase().query("LawDicType",new String[] {"LawTypeID","LawTypeCode","LawTypeName","SeniorID","LawLevelID"},
				where, null, null, null, "LawTypeCode");
			// Only the first row is used. The result stays null when no type has that ID.
			if (cursor.moveToNext()) {
				result = new LawItemBO(cursor.getString(0),cursor.getString(3),cursor.getString(2),cursor.getString(1),true,cursor.getInt(4));
			}
		}
		catch(Exception e)
		{
			Logger.error("[LawLocalDAO]", "[getParent]", e);
		}finally
		{
			if(cursor != null) cursor.close();
		}
		return result;
	}
	

	
	/**
	 * 根据父节点Type获取子节点
	 * @param parent 父节点（LawDicType表）
	 * @param list 子节点列表
	 */
	@SuppressWarnings("unchecked")
	public void getChildListFromDicType(LawItemBO parent, ArrayList<LawItemBO> list)
	{
		Cursor cursor = null;
		// The caller's list is filled in place and is cleared first, so it ends up empty when the
		// query fails.
		list.clear();
		int parentId = -1;
		try {
			// An ID that cannot be parsed leaves parentId at -1, so the query becomes "SeniorID =
			// -1" and the list gets no rows unless such rows exist.
			parentId = Integer.parseInt(parent.getId());
		} catch (Exception e) {
		}
		try
		{
			String where = " SeniorID = " + parentId;
			cursor =  DBOpenHelper.getWritableDatabase().query("LawDicType",new String[] {"LawTypeID","LawTypeCode","LawTypeName","SeniorID","LawLevelID"},
				where, null, null, null, "LawTypeCode");
			while (cursor.moveToNext()) {
				list.add(new LawItemBO(cursor.getString(0),cursor.getString(3),cursor.getString(2),cursor.getString(1),true,cursor.getInt(4)));
			}
		}
		catch(Exception e)
		{
			Logger.error("[LawLocalDAO]", "[getChildList]", e);
		}finally
		{
			if(cursor != null) {
				cursor.close();
			}
		}
	}
	
	/**
	 * 根据父节点Type获取子节点
	 * @param parent 父节点（LawDicItem表）
	 * @param list 子节点列表
	 */
	@SuppressWarnings("unchecked")
	public void getChildListFromDicItem(LawItemBO parent, ArrayList<LawItemBO> list)
	{
		Cursor cursor = null;
		list.clear();
		int parentId = -1;
		try {
			parentId = Integer.parseInt(parent.getId());
		} catch (Exception e) {
		}
		try
		{
			String where = " SeniorID = " + parentId;
			// Same shape as getChildListFromDicType, but reads the type-style columns from
			// LawDicItem.
			cursor =  DBOpenHelper.getWritableDatabase().query("LawDicItem",new String[] {"LawTypeID","LawTypeCode","LawTypeName","SeniorID","LawLevelID"},
				where, null, null, null, "LawTypeCode");
			while (cursor.moveToNext()) {
				list.add(new LawItemBO(cursor.getString(0),cursor.getString(3),cursor.getString(2),cursor.getString(1),true,cursor.getInt(4)));
			}
		}
		catch(Exception e) {
			Logger.error("[LawLocalDAO]", "[getChildList]", e);
		}finally {
			if(cursor != null) cursor.close(); 
		}
	}
	
	/**
	 * 设置列表是否为叶子节点
	 * @param lawDicTypeList
	 */
	public void setLeaf(ArrayList<LawItemBO> lawDicTypeList)
	{
		int size = lawDicTypeList.size();
		Set<String> ids = new HashSet<String>();
		Cursor cursor = null;
		// The first query gathers level-4 types that have rows in LawDicItem; the second gathers
		// types below level 4 that are the SeniorID of another type. Both kinds of ID go into one
		// set.
		String[] sqls = { 
				 "select distinct a.LawTypeID from LawDicType a,LawDicItem b " +
				"where a.LawTypeID = b.LawTypeID and a.LawLevelID = 4",
				"select distinct a.LawTypeID from LawDicType a,LawDicType b " +
				"where a.LawTypeID = b.SeniorID and a.LawLevelID < 4"
		};
		try
		{
			SQLiteDatabase database = null;
			// database is always null at this point, so a fresh handle is always taken from
			// DBOpenHelper.
			if(database == null || !database.isOpen())
				database = DBOpenHelper.getWritableDatabase();
			for (int i = 0; i < sqls.length; i++) {
				cursor = database.rawQuery(sqls[i], null);
				cursor.moveToFirst();	
				while(!cursor.isAfterLast()){
					ids.add(cursor.getString(0));
					cursor.moveToNext();
				}	
				cursor.close();
			}
			
			for (int i = 0; i < size; i++) {
				LawItemBO item = lawDicTypeList.get(i);
				// An item is marked as a branch only when its ID is in the set and its level is
				// below 4. Every other item, including each level-4 item, is marked as a leaf.
				if(ids.contains(item.getId()) && item.getLevel()< 4)
				{
					item.setLeaf(false);
				}else
				{
					item.setLeaf(true);
				}
			}
		}
		catch(Exception e)
		{
			Logger.error("[LawLocalDAO]", "[getEventTypeList]", e);
		}finally
		{
			if(cursor != null) cursor.close();
		}
	}
	
	/**
	 * 根据关键字查询法律法规
	 * @param keyword 关键字
	 * @return 添加关键词的法规列表
	 */
	public ArrayList<LawItemBO> searchByKeyWord(String keyword, String key)
	{
		ArrayList<LawItemBO> items = new ArrayList<LawItemBO>();
		
		// Searches only level-4 types. When key is non-empty, only the type whose name equals key
		// is searched, and the loop stops after it.
		ArrayList<LawItemBO> types = getLawDicTypeList("LawLevelID = 4");//只查询法律法规
		for (Iterator iterator = types.iterator(); iterator.hasNext();) {
			LawItemBO item = (LawItemBO) iterator.next();
			
			if(key != null &&!"".equals(key))
			{
				if(!key.equals(item.getName())) continue;
			}
			
			ArrayList<LawItemBO> lawItems = getLawDicItemList(item);
			Boolean flag = false;
			int count = 0;
			for (Iterator iterator2 = lawItems.iterator(); iterator2.hasNext();) {
				LawItemBO item2 = (LawItemBO) iterator2.next();
				String name = item2.getName();
				// Matching is a plain substring test on the built article text, which includes the
				// ordinal labels.
				if(name.contains(keyword))
				{
					if(!flag)
					{
						// The type node is added once, before its first matching article, so the
						// result reads type, its matches, the next type, and so on.
						items.add(item);
						flag = true;
					}
					count++;
					items.add(item2);
				}
			}
			// The match count is written back onto the shared type object, including 0 when
			// nothing in that type matched.
			item.setSearchChildCount(count);
			if(key != null &&key.equals(item.getName()))
			{
				break;
			}
		}
		return items;
	}
	
	
	/**
	 * 根据关键字查询法律法规
	 * @param keyword 关键字
	 * @return 添加关键词的法规列表
	 */
	public List<LawItemBO> searchByKeyWordFromServer(final String keyword, String key)
	{
		// Tasks append from pool threads, so the list is synchronized. Each task adds its type and
		// its matches in one step, so entries of different types do not interleave.
		final List<LawItemBO> items = Collections.synchronizedList(new ArrayList<LawItemBO>());
		
		ArrayList<LawItemBO> types = getLawDicTypeList("LawLevelID = 4");//只查询法律法规
		final ArrayList<LawItemBO> lawDicList = types;
		List<Callable<String>> tasks = new ArrayList<Callable<String>>();
		ExecutorService excutorService = PublicInspectApp.getInstance().getExcutorService();
		for (final Iterator iterator = lawDicList.iterator(); iterator.hasNext();) {
			final LawItemBO item = (LawItemBO) iterator.next();
			if(key != null &&!"".equals(key))
			{
				if(!key.equals(item.getName())) continue;
			}
			// One task per selected type. Each task fetches that type's articles from the server
			// and filters them by keyword, like searchByKeyWord does with local data.
			tasks.add(new Callable<String>() {

				@Override
				public String call() throws Exception {
					return searchChildrenFromServer();
				}
				
				public String searchChildrenFromServer()
				{
					ArrayList<LawItemBO> lawItems = getLawDicItemListFromServer(item);
					ArrayList<LawItemBO> found = new ArrayList<LawItemBO>();
					Boolean flag = false;
					int count = 0;
					for (Iterator iterator2 = lawItems.iterator(); iterator2.hasNext();) {
						LawItemBO item2 = (LawItemBO) iterator2.next();
						String name = item2.getName();
						if(name.contains(keyword))
						{
							if(!flag)
							{
								found.add(item);
								flag = true;
							}
							count++;
							found.add(item2);
						}
					}
					// Types are appended in the order their tasks finish, not in type order.
					items.addAll(found);
					item.setSearchChildCount(count);
					return "";
				}
			});
			
			
			if(key != null &&key.equals(item.getName()))
			{
				break;
			}
			
			
		}
		try {
			// invokeAll waits at most 50 seconds and cancels tasks that are still running. Their
			// types are then missing from the result, and the method returns normally.
			excutorService.invokeAll(tasks, 50, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			e.printStackTrace();
			// On interrupt the partial result is discarded, so the caller gets an empty list.
			items.clear();
		}
		// Returns a copy taken after invokeAll, so later changes to the synchronized list do not
		// affect it.
		return new ArrayList<LawItemBO>(items);
	}
	
	
	/**
	 * 根据Type获取法规 LawDicItem表
	 * @param item 法规类型
	 * @return Type为item下的法规
	 */
	@SuppressWarnings("unchecked")
	public ArrayList<LawItemBO> getLawDicItemList(LawItemBO item)
	{
		Cursor cursor = null;
		ArrayList<LawItemBO> result = null;
		ArrayList<LawContentBO> lawContents = new ArrayList<LawContentBO>();
		try
		{	
			
			SQLiteDatabase db =  DBOpenHelper.getWritableDatabase();
			// The database handle is taken before this check, so a null item still opens the
			// database and then returns null.
			if(item == null)
			{
				return null;
			}
			
			// A node at level 4 or below is a law type, so its own ID is the LawTypeID. Deeper
			// nodes are articles built by buildLawItems with level 5 from "5 as LawLevelID", and
			// they carry their type in the parent ID, so both cases load the whole law. Rows
			// missing an article, clause or item code are left out.
			if(item.getLevel() <=4)
			{
				// The ORDER BY on article, clause and item codes is what buildLawItems needs: it
				// only merges rows that are next to each other.
				cursor = db.query("LawDicItem",new String[] {"LawItemID","LawTypeID","ArticleCode","ArticleContent","ClauseCode","ClauseContent","ItemCode","ItemContent","5 as LawLevelID"},
						"LawTypeID = ? and ArticleCode is not null and ClauseCode is not null and ItemCode is not null", 
						new String[]{item.getId()},null, null, "LawTypeID, ArticleCode, ClauseCode, ItemCode");
			}else
			{
				cursor = db.query("LawDicItem",new String[] {"LawItemID","LawTypeID","ArticleCode","ArticleContent","ClauseCode","ClauseContent","ItemCode","ItemContent","5 as LawLevelID"},
						"LawTypeID = ? and ArticleCode is not null and ClauseCode is not null and ItemCode is not null", 
						new String[]{item.getParentId()},null, null, "LawTypeID, ArticleCode, ClauseCode, ItemCode");
			}
			
			cursor.moveToFirst();
			
			while(!cursor.isAfterLast())
			{
				lawContents.add(new LawContentBO(cursor.getInt(0),cursor.getInt(1),cursor.getString(2),cursor.getString(3),cursor.getString(4),cursor.getString(5),cursor.getString(6),cursor.getString(7),cursor.getInt(8)));
				cursor.moveToNext();
			}
			Log.i("[LawLocalDAO]", "getLawDicItemList:cursor:" + cursor.getCount());
			cursor.close();
			
			result = buildLawItems(lawContents);
		}
		catch(Exception e)
		{
			Logger.error("[LawLocalDAO]", "[getEventTypeList]", e);
		}finally
		{
			if(cursor != null) cursor.close(); 
		}	
		
		// Returns null when item is null or when an exception occurs; otherwise a list, possibly
		// empty.
		return result;
	}
	
	
	
	/**
	 * 根据Type从局端获取法规 LawDicItem表
	 * @param item 法规类型
	 * @return Type为item下的法规
	 */
	@SuppressWarnings("unchecked")
	public ArrayList<LawItemBO> getLawDicItemListFromServer(LawItemBO item)
	{
		ArrayList<LawItemBO> result = null;
		
		StringBuilder request = new StringBuilder();
		request.append("<?xml version='1.0' encoding='gb2312'?><request><function name='getLawDicItemList'/><params>");
		request.append("<lawLevelID>");
		request.append(item.getLevel());
		request.append("</lawLevelID>");
		request.append("<itemID>");
		// The ID is chosen the same way as in getLawDicItemList: the node's own ID for types, the
		// parent ID for article nodes. The level value sent is the node's own level.
		request.append(item.getLevel()<=4?item.getId():item.getParentId());
		request.append("</itemID>");
		request.append("<falgID>");
		request.append(4);
		request.append("</falgID>");
		request.append("<defaultLevID>");
		request.append(5);
		request.append("</defaultLevID>");
		request.append("</params></request>");
		
		
		CommonResult serverResult = DataAccessFacade.getInstance().requestServer(request.toString());

		if( serverResult != null && serverResult.getErrorCode() == CommonResult.CODE_SUCCESS)
		{
			// The server rows are merged with the same buildLawItems routine as local rows, so
			// both sources give the same node layout.
			result = buildLawItems( (ArrayList<LawContentBO>)serverResult.getBoList("lawDicItemListData"));
		}else
		{
			Logger.error("[LawLocalDAO]", "获取法律法规内容 失败 ，id 为:" + item.getId()+ " " + serverResult);
		}		
		return result;
	}
	
	/**
	 * 构造法规列表
	 * @param lawContents 返回的法规内容
	 * @return 一个法规（包含多个条）状态的列表
	 */
	private ArrayList<LawItemBO> buildLawItems(ArrayList<LawContentBO> lawContents)
	{
		ArrayList<LawItemBO> lawItems = new ArrayList<LawItemBO>();
		if(lawContents == null || lawContents.isEmpty())
		{
			// Null or empty input gives an empty list, never null.
			return lawItems;
		}
		int size = lawContents.size();
		String articleCodeTmp = null;
		String clauseCodeTmp = null;
		String itemCodeTmp = null;
		int articleCount = 0;
		int clauseCount = 0;
		int itemCount = 0;
		for (int i = 0; i < size; i++) {
			LawContentBO lawCont = lawContents.get(i);
			
			// The first row always starts the first node. A part is labelled only if its text is
			// non-empty, and each counter starts from 0, so the first label of each kind is number
			// 1.
			if(lawItems.isEmpty())
			{
				StringBuffer stringBuffer = new StringBuffer();

				String word = lawCont.getArticleContent();
				if(word != null && !word.equals(""))
				{
					articleCount +=1;
					stringBuffer.append(formatChineseOrdinal(articleCount, LAW_UNIT_WORDS[0], LAW_UNIT_WORDS[1]));
					stringBuffer.append(' ');
					stringBuffer.append(word);
					articleCodeTmp = lawCont.getArticleCode();
				}
				
				
				String word2 = lawCont.getClauseContent();
				if(word2 != null && !word2.equals(""))
				{
					clauseCount ++;
					stringBuffer.append(formatChineseOrdinal(clauseCount, LAW_UNIT_WORDS[0], LAW_UNIT_WORDS[2]));
					stringBuffer.append(' ');
					stringBuffer.append(word2);
					clauseCodeTmp = lawCont.getClauseCode();
				}
				
				String word3 = lawCont.getItemContent();
				if(word3 != null && !word3.equals(""))
				{
					itemCount ++ ;
					stringBuffer.append(formatChineseOrdinal(itemCount, LAW_UNIT_WORDS[0], LAW_UNIT_WORDS[3]));
					stringBuffer.append(' ');
					stringBuffer.append(word3);
					itemCodeTmp = lawCont.getItemCode();
				}
				stringBuffer.append('\n');
				// The node takes the first row's LawItemID as its ID, the LawTypeID as its parent,
				// the article code as its code, and the level read from the row.
				LawItemBO newLaw = new LawItemBO("" + lawCont.getLawItemID(),""+lawCont.getLawTypeID(), stringBuffer.toString(), lawCont.getArticleCode(), false,lawCont.getLawLevelID());
				newLaw.setLeaf(true);
				lawItems.add(newLaw);
			}else
			{
				LawItemBO tmp = lawItems.get(lawItems.size()-1);
				StringBuffer stringBuffer = new StringBuffer();
				//法规相同的处理
				if(lawCont.getArticleCode().equals(articleCodeTmp))
				{
					//法规项相同的处理
					if(lawCont.getClauseCode().equals(clauseCodeTmp))
					{
						//每条中的分条编号不同
						if(!lawCont.getItemCode().equals(itemCodeTmp))
						{
							itemCount ++;
							stringBuffer.append(formatChineseOrdinal(itemCount, LAW_UNIT_WORDS[0], LAW_UNIT_WORDS[3]));
							stringBuffer.append(' ');
							stringBuffer.append(lawCont.getItemContent());
							stringBuffer.append('\n');
							itemCodeTmp = lawCont.getItemCode();
						}
						
					}else
					{
						clauseCount ++ ;
						stringBuffer.append(formatChineseOrdinal(clauseCount, LAW_UNIT_WORDS[0], LAW_UNIT_WORDS[2]));
						stringBuffer.append(' ');
						stringBuffer.append(lawCont.getClauseContent());
						clauseCodeTmp = lawCont.getClauseCode();
						String word = lawCont.getItemContent();
						if(word != null && !word.equals(""))
						{
							// The item numbering restarts at 1 under each new clause, while the
							// clause counter keeps increasing within the article.
							itemCount = 1;
							stringBuffer.append(formatChineseOrdinal(itemCount, LAW_UNIT_WORDS[0], LAW_UNIT_WORDS[3]));
							stringBuffer.append(' ');
							stringBuffer.append(lawCont.getItemContent());
							stringBuffer.append('\n');
							itemCodeTmp = lawCont.getItemCode();
						}
						
					}
					
					//保存记过
					LawItemBO item = lawItems.get(lawItems.size()-1);
					// The new text is appended to the last node's name, which is why rows for one
					// article must be next to each other.
					item.setName(item.getName() + stringBuffer.toString());
					
				}else // end if equals articlecode 
				{
					articleCount++;
					String newWord = lawCont.getArticleContent();
					stringBuffer.append(formatChineseOrdinal(articleCount, LAW_UNIT_WORDS[0], LAW_UNIT_WORDS[1]));
					stringBuffer.append(' ');
					stringBuffer.append(newWord);
					
					articleCodeTmp = lawCont.getArticleCode();
					
					// A new article resets clause numbering to 0, or to 1 when the row has clause
					// text. The article counter runs across the whole list.
					clauseCount = 0;
					String word2 = lawCont.getClauseContent();
					if(word2 != null && !word2.equals(""))
					{
						clauseCount = 1;
						stringBuffer.append(formatChineseOrdinal(clauseCount, LAW_UNIT_WORDS[0], LAW_UNIT_WORDS[2]));
						stringBuffer.append(' ');
						stringBuffer.append(word2);
						clauseCodeTmp = lawCont.getClauseCode();
					}
					
					String word3 = lawCont.getItemContent();
					if(word3 != null && !word3.equals(""))
					{
						itemCount=1;
						stringBuffer.append(formatChineseOrdinal(itemCount, LAW_UNIT_WORDS[0], LAW_UNIT_WORDS[3]));
						stringBuffer.append(' ');
						stringBuffer.append(word3);
						stringBuffer.append('\n');
						itemCodeTmp = lawCont.getItemCode();
					}
				
			
					LawItemBO newLaw = new LawItemBO("" + lawCont.getLawItemID(),""+lawCont.getLawTypeID(), stringBuffer.toString(), lawCont.getArticleCode(), false,lawCont.getLawLevelID());
					newLaw.setLeaf(true);
					lawItems.add(newLaw);
				
				}
				
			}
	
		}
		
		Log.i("[LawLocalDAO]", "buildContent:lawItemBOList:" + lawItems.size());
		return lawItems;
	}
	

	/**
	 * 格式化中文式数字 (eg:一，十一，一十一，一百，一百零一)
	 * @param number
	 * @param firstword
	 * @param lastword
	 * @return 中文格式化字符串
	 */
	private static String formatChineseOrdinal(int number, String firstword, String lastword) {
		
		String result = "";
		if(number <=10) {

			result = firstword + CHINESE_DIGITS[number]+lastword;
			
		} else if ( number >10 && number < 20) {

			result = firstword + CHINESE_DIGITS[10]+ CHINESE_DIGITS[number%10]+lastword;
			
		} else if ( number >10 && number < 100 && number%10 ==0) {
			
			result = firstword + CHINESE_DIGITS[number/10] + CHINESE_DIGITS[10] + lastword;
		}  else if ( number >10 && number < 100 && number%10 !=0 ) {

			result = firstword + CHINESE_DIGITS[number/10] + CHINESE_DIGITS[10] +CHINESE_DIGITS[number%10]+ lastword;
		} else if ( number >=100 && number < 1000 && number%100 < 10) {
				
			// When the tens digit is zero, the zero digit at index 0 is inserted before a non-zero
			// units digit; an exact hundred such as 300 ends right after the hundreds marker.
			result = firstword + CHINESE_DIGITS[number/100] + CHINESE_DIGITS[11] + (number%10 == 0 ? "" : "" + CHINESE_DIGITS[0] + CHINESE_DIGITS[number%10]) + lastword;
				
		} else if ( number >=100  && number < 1000 ) {
		
			result = firstword + CHINESE_DIGITS[number/100] + CHINESE_DIGITS[11] +CHINESE_DIGITS[(number%100)/10] + CHINESE_DIGITS[10] + (number%10 == 0 ? "" : String.valueOf(CHINESE_DIGITS[number%10])) + lastword;
		}
			
		return result;
	}
	
	/**
	 * 获取关键字查询之后的法规类型列表
	 * @param lawDicType 满足条件的法规
	 * @param keyword 关键字
	 * @return
	 */
	public ArrayList<LawItemBO> loadLawDicTypeByKeyword(ArrayList<LawItemBO> lawDicType, String keyword)
	{
		
		ArrayList<LawItemBO> result = new ArrayList<LawItemBO>();
		if(keyword == null || keyword.equals("") || lawDicType == null ||lawDicType.isEmpty())
		{
			return result;
		}
		int size = lawDicType.size();
		//零时存储
		Set<String> ids = new HashSet<String>();
		// Walking from the end means children are seen before their parents. Each kept item adds
		// its parent ID to ids, so an ancestor found later is recognised and kept too, and it then
		// adds its own parent.
		for (int i = size -1; i >=0; i--) {
			LawItemBO item = lawDicType.get(i);
			//满足关键字，或者下级结点满足
			if(item.getName().contains(keyword))
			{
				// Items that match directly are shown collapsed. Ancestors kept only because
				// something below them matched are shown expanded.
				item.setExpanded(false);
				result.add(item);
				ids.add(item.getParentId());
			}else
			{
				Iterator<String> iterator = ids.iterator();
				while (iterator.hasNext()) {
					String str = iterator.next();
					if(str.equals(item.getId()))
					{
						item.setExpanded(true);
						result.add(item);
						ids.add(item.getParentId());
						break;
					}
				}
			}
		}
		// The backward walk collected items in reverse, so reversing restores the input order.
		result = reverseList(result);
		return result;
	}
	
	/**
	 * Returns a new reversed list. A null input gives a new empty list, and an empty input is
	 * returned as it is.
	 */
	private ArrayList<LawItemBO> reverseList(ArrayList<LawItemBO> result)
	{
		ArrayList<LawItemBO> arrayList =null;
		if(result == null)
		{
			result = new ArrayList<LawItemBO>();
		}else if(!result.isEmpty())
		{
			arrayList = new ArrayList<LawItemBO>();

			for (int j = result.size()-1;  j> -1; j--) {
				LawItemBO item2 = result.get(j);
				arrayList.add(item2);
			}
			
			result = arrayList;
		}
		return result;
	}
	
	
	/**
	 * 获取法规关键字查询之后，法规中满足关键字的法规条状态列表
	 * @param lawDicType 满足关键字的法规
	 * @param keyword 关键字
	 * @return 法规中满足关键字的法规条状态列表
	 */
	public ArrayList<LawItemBO> loadLawDicItemByKeyword(ArrayList<LawItemBO> lawDicType, String keyword)
	{
		Cursor cursor = null;
		
		ArrayList<LawItemBO> result = null;
	
		if(keyword == null || keyword.equals("") || lawDicType == null ||lawDicType.isEmpty())
		{
			return result;
		}
		
		result = new ArrayList<LawItemBO>();

		int size = lawDicType.size();
		//记录法规
		Set<String> ids = new HashSet<String>();
		Set<String> parentIds = new HashSet<String>();
		ArrayList<LawItemBO> arrayList = new ArrayList<LawItemBO>();
		
		try
		{
			SQLiteDatabase db =  DBOpenHelper.getWritableDatabase();
			// The keyword is bound three times as a parameter into LIKE patterns. Each result row
			// is a distinct pair of article code and law type whose article, clause or item text
			// contains the keyword.
			cursor = db.rawQuery("select distinct ArticleCode, LawTypeID from LawDicItem " +
					" where ArticleContent like '%' || ? || '%' or ClauseContent like '%' || ? || '%' " +
					"or ItemContent like '%' || ? || '%' order by LawTypeID, ArticleCode, ClauseCode, ItemCode", 
					new String[]{keyword, keyword, keyword});
			Log.i("[LawLocalDAO]", "loadLawDicItemByKeyword:cursor:" + cursor.getCount());
			cursor.moveToFirst();
			
			while(!cursor.isAfterLast())
			{
				// Placeholder nodes carry only the article code and type ID; getLawDicItem later
				// uses them to rebuild the full article text.
				LawItemBO key = new LawItemBO();
				ids.add("" + cursor.getInt(1));
				key.setCode(cursor.getString(0));
				key.setParentId("" + cursor.getInt(1));
				arrayList.add(key);
				cursor.moveToNext();
			}

			cursor.close();

			//保存那些有查询项目的法规类型
			for (int i = size -1; i >=0; i--) {
				LawItemBO item = lawDicType.get(i);
				//查询结果与法规不匹配
				if(!ids.contains(item.getId()))
				{
					Iterator<String> iterator = parentIds.iterator();
					while (iterator.hasNext()) {
						String str = iterator.next();
						if(str.equals(item.getId()))
						{
							item.setExpanded(true);
							result.add(item);
							parentIds.add(item.getParentId());
							break;
						}
					}
				}else
				{
					item.setExpanded(false);
					result.add(item);
					parentIds.add(item.getParentId());
				}
			}
			
			result = reverseList(result);
			
			//获取分条
			for (Iterator iterator2 = arrayList.iterator(); iterator2.hasNext();) {
				LawItemBO contentBO = (LawItemBO) iterator2.next();					

				// Each matching article is rebuilt from only its own rows, so its numbering starts
				// at article 1 no matter where it sits in the full law.
				LawItemBO tmp = getLawDicItem(contentBO);		
				
				//将分条插入到法规下面
				int size2 = result.size();
				for (int j = 0; j < size2; j++) {
					LawItemBO typeItem = result.get(j);
					if(typeItem.getId().equals(tmp.getParentId()))
					{
						// Each article is inserted right after its type node. For articles A1 then
						// A2 of the same type, A2 is inserted at the same position and ends up
						// before A1. If getLawDicItem returned null, reading its parent ID throws
						// and the rest of the splicing stops in the catch block.
						result.add(j+1, tmp);
						break;
						
					}
				}
			}
			
		}
		catch(Exception e)
		{
			Logger.error("[LawLocalDAO]", "[getEventTypeList]", e);
		}finally
		{
			if(cursor != null) cursor.close();
		}
		
		return result;
	}
	
	/**
	 * 根据法规查询中查询得到的title查询，法规条状态列表
	 * @param item
	 * @return 法规条状态列表
	 */
	@SuppressWarnings("unchecked")
	public LawItemBO getLawDicItem(LawItemBO item)
	{
		Cursor cursor = null;
		LawItemBO result = null;
		ArrayList<LawContentBO> lawContents = new ArrayList<LawContentBO>();
		try
		{
			SQLiteDatabase db =  DBOpenHelper.getWritableDatabase();
			if(item == null)
			{
				return null;
			}
			

			// Limited to one article code within one law type, and sorted by clause and item code
			// so the rows merge into a single node.
			cursor = db.query("LawDicItem",new String[] {"LawItemID","LawTypeID","ArticleCode","ArticleContent","ClauseCode","ClauseContent","ItemCode","ItemContent","5 as LawLevelID"},
					"ArticleCode = ? and LawTypeID = ? and ArticleCode is not null and ClauseCode is not null and ItemCode is not null", 
					new String[]{item.getCode(),item.getParentId()},null, null, "ArticleCode, ClauseCode, ItemCode");
			
			cursor.moveToFirst();
			
			while(!cursor.isAfterLast())
			{
				lawContents.add(new LawContentBO(cursor.getInt(0),cursor.getInt(1),cursor.getString(2),cursor.getString(3),cursor.getString(4),cursor.getString(5),cursor.getString(6),cursor.getString(7),cursor.getInt(8)));
				cursor.moveToNext();
			}
			cursor.close();
			
			// Takes the single node built from those rows. With no rows the list is empty, get(0)
			// throws, the exception is logged and null is returned.
			result =( buildLawItems(lawContents)).get(0);
		}
		catch(Exception e)
		{
			Logger.error("[LawLocalDAO]", "[getEventTypeList]", e);
		}finally
		{
			if(cursor != null) cursor.close(); 
		}	
		
		return result;
	}
	
	public void queryCount()
	{
		Cursor cursor = null;
		try
		{
			// Runs count(1) on LawDicItem and then on LawDicType; each count is read with getInt
			// and not kept or returned.
			cursor =  DBOpenHelper.getWritableDatabase().query("LawDicItem",new String[] {"count(1)"}, null, null, null, null, null,null);
			cursor.moveToFirst();
			while(!cursor.isAfterLast())
			{
				cursor.getInt(0);
				cursor.moveToNext();
			}
			cursor.close();
			cursor =  DBOpenHelper.getWritableDatabase().query("LawDicType",new String[] {"count(1)"}, null, null, null, null, null,null);

			cursor.moveToFirst();
			while(!cursor.isAfterLast())
			{
				cursor.getInt(0);
				cursor.moveToNext();
			}
			cursor.close();
		}
		catch(Exception e)
		{
			Logger.error("[LawLocalDAO]", "[getEventTypeList]", e);
		}finally
		{
			if(cursor != null) cursor.close(); 
		}		
	}
	
}
