/*
 * Renders a list of IMAddItemBO entries as icon-plus-name rows from the im_chat_add_item layout,
 * and reports a tapped row's item ID to a callback set through setItemClickCallBack. getView
 * reuses recycled row views through the ItemHolder kept in each view's tag, so inflation and view
 * lookups happen only for fresh rows.
 */
package cn.com.pelrara.publicinspect.im.add;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.pelrara.publicinspect.BaseListAdapter;
import cn.com.pelrara.publicinspect.R;
import cn.com.pelrara.publicinspect.itf.ICallBack;

public class IMAddAdapter extends BaseListAdapter<IMAddItemBO> {

	/**
	 * Stays null until setItemClickCallBack is called; until then taps do nothing.
	 */
	private ICallBack<Integer> itemClickCallBack = null;

	public IMAddAdapter(Context context) {
        super(context);
    }
	
	public void setItemClickCallBack(ICallBack<Integer> itemClickCallBack){
		this.itemClickCallBack = itemClickCallBack;
	}

	public View getView(int position, View convertView, ViewGroup arg2) {
        ItemHolder holder;
        // Declared final so the click listener created below can capture this position's item.
        final IMAddItemBO item = dataList.get(position);
        
        if (convertView == null) {
        	convertView = LayoutInflater.from(context).inflate(
        			R.layout.im_chat_add_item, null);
        	
        	holder = new ItemHolder();
        	holder.icon = (ImageView)convertView.findViewById(R.id.im_chat_add_item_icon);
        	holder.name = (TextView)convertView.findViewById(R.id.im_chat_add_item_name);
        	
        	convertView.setTag(holder);
        }else{
        	holder = (ItemHolder)convertView.getTag();
        }
        
        //icon
        holder.icon.setBackgroundResource(item.getIconID());
        //name
        holder.name.setText(item.getName());
        
        // A new listener is set on every bind and replaces the one from the view's previous
        // position; the callback receives the item ID and -1 as its second argument.
        convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(itemClickCallBack != null){
					itemClickCallBack.onResult(item.getID(), -1);
				}
			}
		});
        
        return convertView;
	}
	
	class ItemHolder{
		ImageView icon;//图标
		TextView name;
	}
	
}
