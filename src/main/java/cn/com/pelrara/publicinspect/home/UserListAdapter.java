/*
 * Turns a list of UserBO into ranking rows. Each row shows a 1-based rank from its position, a
 * masked user name, and a masked phone number with current points. The list is kept by reference,
 * so rows appended elsewhere appear after notifyDataSetChanged, and setmData swaps in another
 * list.
 */
package cn.com.pelrara.publicinspect.home;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.pelrara.publicinspect.R;
import cn.com.pelrara.publicinspect.util.RegularExpression;

import java.util.List;

public class UserListAdapter extends BaseAdapter
{
	protected Context context;
	private List<UserBO> users;

	public UserListAdapter(Context context, List<UserBO> users)
	{
		this.context = context;
		this.users = users;
	}

	@Override
	public int getCount()
	{
		// Needs a non-null list; size() is called directly.
		return users.size();
	}

	@Override
	public UserBO getItem(int position)
	{
		return users.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ItemHolder holder = null;
		// Views are recycled: a new view gets a holder stored as its tag, and reused views read
		// that holder back.
		if (convertView == null)
		{
			convertView = LayoutInflater.from(context).inflate(R.layout.choose_locationlistview_item, null);
			holder = new ItemHolder();
			holder.nameView = (TextView) convertView.findViewById(R.id.choose_location_item_name);
			holder.addressView = (TextView) convertView.findViewById(R.id.choose_location_item_address);
			convertView.setTag(holder);
		} else
		{
			holder = (ItemHolder) convertView.getTag();
		}
		UserBO userBo = getItem(position);
		String strname="";
		
		// Keeps only the first character: names of three or more characters get "**", names of one
		// or two get "*", so a 4-character name shows as its first character plus "**". A null or
		// empty name shows nothing.
		if (userBo.userName != null && !userBo.userName.equals(""))
		{
			strname=userBo.userName;
			if(strname.length()>=3)
				strname=strname.substring(0, 1)+"**";
			else
				strname=strname.substring(0, 1)+"*";
		}
		 holder.nameView.setText("第"+(1+position)+"名        "+strname);
		 Log.i("phone", userBo.cellPhone.trim());
		 // Only numbers accepted by RegularExpression.isTeleNo are masked: characters 0–2 and 7–10
		 // stay and 3–6 become "****", so an 11-digit number keeps its first three and last four
		 // digits.
		 if(!RegularExpression.isTeleNo(userBo.cellPhone.trim())){
			 holder.addressView.setText("电话号码有误");
		 }else{
		 holder.addressView.setText("手机号："+userBo.cellPhone.substring(0,3)+"****"+userBo.cellPhone.substring(7,11)+"    积分："+userBo.getCurMark());
		 }
		 
		
		return convertView;
	}
	
	//用来保存数据，以便数据及时更新
	public List<UserBO> getmData()
	{
		return users;
	}

	public void setmData(List<UserBO> mData)
	{
		this.users = mData;
	}
	class ItemHolder
	{
		TextView nameView;// 排名和用户名
		TextView addressView;// 手机号和积分

	}
}
