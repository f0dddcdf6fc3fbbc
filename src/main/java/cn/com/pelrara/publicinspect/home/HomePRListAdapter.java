/*
 * Shows at most four public reports on the home screen. setmData copies up to the first four
 * entries of the given list into a new list. Until setmData is called the list is null and
 * getCount reports 0. getView fills each row with three parts: a one-based index, the report time
 * followed by content cut to 18 characters, and a reply line. The reply line shows the check
 * opinion cut to 10 characters, or, when the opinion is empty or null, the state name that CaseDAO
 * returns for the report's state ID.
 */
package cn.com.pelrara.publicinspect.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.pelrara.publicinspect.R;
import cn.com.pelrara.publicinspect.data.PublicReportBO;
import cn.com.pelrara.publicinspect.mycase.CaseDAO;

import java.util.ArrayList;
import java.util.List;

/*******************************************
 * 类说明:    首页用列表的适配器
 *******************************************/

public class HomePRListAdapter extends BaseAdapter
{
	
    protected Context context;
    private List<PublicReportBO> reportList;
    
    public List<PublicReportBO> getmData() 
    {
		return reportList;
	}
    public void setmData(List<PublicReportBO> mData) 
    {
    	// A new list is built on every call, so later changes to the caller's list never reach the
    	// adapter, and a null argument leaves an empty list rather than the previous data.
    	reportList=new ArrayList<PublicReportBO>();
    	if (mData!=null)
    	{
    		 // Caps the rows at four: for example, six reports keep indices 0 to 3 only, while
    		 // three reports are all kept.
    		 if (mData.size()>=4) 
    		 {
    			 for (int i = 0; i < 4;i++)
     	        {
     	            reportList.add(mData.get(i));
     	        }
 			}else {
 				
 				 for (int i = 0; i < mData.size();i++)
 	        {
 	            reportList.add(mData.get(i));
 	        }
 				
			}
		}
	}
    public HomePRListAdapter(Context context)
    {
    	this.context =context;
    	// Null until setmData runs; getCount and getItem treat null as an empty list.
    	reportList=null;
    }
    @Override
    public int getCount() 
    {
        return reportList == null ? 0 : reportList.size();
    }
    
    @Override
    public PublicReportBO getItem(int index)
    {
        // Indices at or beyond getCount return null instead of throwing.
        return index < getCount() ? reportList.get(index) : null;
    }
    
    @Override
    public long getItemId(int position)
    {
        return position;
    }
	
	@Override
    public View getView(final int position, View convertView, ViewGroup parent) 
    {
        HomePRListItemHolder holder;
        
        // A row's three TextViews are looked up once at inflation and cached in a holder on the
        // view's tag, so recycled rows skip the findViewById calls.
        if (convertView == null)
        {
            holder = new HomePRListItemHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.home_caselist_item, null);
            holder.desView = (TextView) convertView.findViewById(R.id.home_caselist_des);
            holder.orderView=(TextView) convertView.findViewById(R.id.home_caselist_order);
            holder.replyView=(TextView) convertView.findViewById(R.id.home_caselist_reply_des);
            convertView.setTag(holder);
        }
        else
        {
            holder = (HomePRListItemHolder) convertView.getTag();
        }
            
        PublicReportBO report = getItem(position);
        // The position is zero-based, so the first row shows "[1]".
        holder.orderView.setText("["+(position+1)+"]  ");
        // Content longer than 18 characters keeps its first 18 plus "..."; for example, a
        // 25-character text shows 18 characters then the ellipsis.
        if (report.getContent().length()>18) {
			holder.desView.setText(report.getReportTime()+"  "+report.getContent().substring(0, 18)+"...");
		}else {
			holder.desView.setText(report.getReportTime()+"  "+report.getContent().substring(0, report.getContent().length()));	
		}
        
        // The reviewer's opinion is shown when it is present and non-empty; otherwise the row
        // falls back to the state name looked up from the report's state ID.
        if (report!=null&&!"".equals(report.getCheckOpinion())&&report.getCheckOpinion()!=null) 
        {
        	// Opinions longer than 10 characters are cut to 10 and followed by "...".
        	if (report.getCheckOpinion().length()>10) {
            	holder.replyView.setText("回复: "+report.getCheckOpinion().substring(0, 10)+"...");
			}else {
				holder.replyView.setText("回复: "+report.getCheckOpinion());	
			}
		}else 
		{		
			holder.replyView.setText("回复: "+CaseDAO.getStateName(report.getStateID()));
		}
        return convertView;
    }

    /**
     * Caches the row's description, index and reply views between recycled uses.
     */
    class HomePRListItemHolder
    {

        TextView desView;
        TextView orderView;
        TextView replyView;
    }
}
