/*
 * Loads main event categories from the local database as selector items, optionally filtered by
 * event type. Each cursor row is turned into a PubEventTypeBO by the processor below.
 */
package cn.com.pelrara.publicinspect.report;

import android.database.Cursor;

import cn.com.pelrara.publicinspect.itf.ICursorProcessor;
import cn.com.pelrara.publicinspect.util.dbaccess.DBHelper;
import cn.com.pelrara.publicinspect.widget.bottomselector.BaseBO;

import java.util.List;

public class PublicEventTypeDAO {
	public static final String[] COLS_USER = new String[] {"ID","Name","EventTypeID","ValUnit"};
	
	/**
	 * A majorCode of 0 or below passes a null selection and returns every row; a positive code,
	 * e.g. 3, selects " EventTypeID = 3".
	 */
	public static List<BaseBO> getPublicMainTypeList(int majorCode){
		//0代表做全局查询
		String selection = majorCode > 0 ? " EventTypeID = " + majorCode : null;
		
		// Only ID and Name are queried, in that order, which the processor relies on when it reads
		// columns 0 and 1.
		return DBHelper.query("MainType", new String[] {"ID","Name"},selection,null,createCursorProcessor(),null,null,null,null);
	}
	
	public static List<BaseBO> getPublicMainTypeList(){
		return getPublicMainTypeList(0);
	}
	
	/**
	 * Maps column 0 to id and column 1 to name. eventTypeID is left at its default of 0, because
	 * that column is not queried.
	 */
	private static ICursorProcessor<BaseBO> createCursorProcessor(){
		return new ICursorProcessor(){
			@Override
			public Object convert(Object cursor) {
				return toBaseBO((Cursor) cursor);
			}

			public BaseBO toBaseBO(Cursor cursor){
				PubEventTypeBO userBO = new PubEventTypeBO();
				userBO.id = cursor.getInt(0);
				userBO.name = cursor.getString(1);
				return userBO;			
			}
		};
	}
	
}
