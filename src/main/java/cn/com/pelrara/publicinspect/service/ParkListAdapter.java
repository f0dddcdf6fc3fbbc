/*
 * Adapter that turns each ParkDetailBO into a park_item row for the parking list. getView fills in
 * the name, total and free spaces, rate, address and phone. It picks a name icon from the keyword
 * arrays and makes the row's top area open MapActivity with that park's coordinates. A null or
 * empty list counts as zero rows.
 */
package cn.com.pelrara.publicinspect.service;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.pelrara.publicinspect.R;
import cn.com.pelrara.publicinspect.generalsearch.MapActivity;

import java.util.List;

public class ParkListAdapter extends BaseAdapter
{
	private Context context;
	private List<ParkDetailBO> parks;
	private LayoutInflater inflater;	
	
	//停车场类型
	public static final String[] School = {"学校","小学","中学","高中","大学","学院"};
	/**
	 * setParkNameIcon checks these groups in its own order (Market, Hospital, School, Cinema,
	 * House, Restroom, Sport, Park), not in the order they are declared here.
	 */
	public static final String[] Market = {"商场","商厦","购物"};
	public static final String[] Hospital = {"医院"};
	public static final String[] Cinema = {"影院","剧院"};
	public static final String[] House = {"小区","家园","社区"};
	public static final String[] Restroom = {"饭店","酒店"};
	public static final String[] Sport = {"体育","运动","足球","篮球"};
	public static final String[] Park = {"公园","花园"};
	
	public ParkListAdapter(Context myContext,List<ParkDetailBO> Hparks)
	{
		context = myContext;
		parks = Hparks;
	}
	
	/**
	 * This one check guards getCount, getItem and getView, so a null list needs no special
	 * handling elsewhere.
	 */
	private boolean hasNoParks(){
		return parks == null || parks.isEmpty();
	}
	
	@Override
	public int getCount() {
		return hasNoParks() ? 0 : parks.size();
	}

	@Override
	public Object getItem(int position) {
		return hasNoParks()? null:parks.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is simply the position, so ids are not stable if the list is replaced.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2)
	{
		View view = null;
		if(hasNoParks()){
			view = null;
		}
		else{
			final ParkDetailBO park  = parks.get(position);
			if(inflater == null){
				inflater = LayoutInflater.from(context);
			}
			// Recycled rows are reused. Every text, the icon, the click listener and the tag are
			// set again below, so no data from the previous park remains.
			view = convertView;
			if(view == null){
				view = inflater.inflate(R.layout.park_item, null);
			}
			
			ViewGroup topView = (ViewGroup)view.findViewById(R.id.park_top);
			TextView tvTitle = (TextView)view.findViewById(R.id.tvTitle); //停车场名称
			TextView tvText1 = (TextView)view.findViewById(R.id.tvText1); //总车位
			TextView tvText2 = (TextView)view.findViewById(R.id.tvText2); //剩余车位
			TextView tvText3 = (TextView)view.findViewById(R.id.tvText3); //费率
			TextView tvText4 = (TextView)view.findViewById(R.id.tvText4); //地址
			TextView tvText5 = (TextView)view.findViewById(R.id.tvText5); //电话
			
			tvTitle.setText(park.getParkName());
			ParkListAdapter.setParkNameIcon(tvTitle);
			tvText1.setText(Integer.toString(park.getTotalCount()));
			// Negative free-space counts are shown as 0. For example, -3 is shown as 0 and 12 is
			// shown as 12.
			tvText2.setText(Integer.toString(park.getSpaceCount()>0 ? park.getSpaceCount() : 0));
			tvText3.setText(park.getRateInfo());
			tvText4.setText(park.getAddress());
			tvText5.setText(park.getConsultTel());
			
			//点击详细信息后，跳到地图
			topView.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View arg0) {					
					// park is final and captured per call, so each row's listener opens the
					// coordinates of its own park. A recycled row gets a new listener that
					// replaces the old one.
					Intent intent = new Intent(context,MapActivity.class);
					intent.putExtra("coordinateX", park.getCoordinateX());
					intent.putExtra("coordinateY", park.getCoordinateY());
					context.startActivity(intent);
				}
			});
			
			// The tag holds this row's park so that it can be read back from the view.
			view.setTag(park);
		}
		return view;
	}
	
	/**
	 * 根据停车场名称，获取名称中包含的关键字(学校，商场etc),设置对应关键字的图标
	 * @param tv
	 */
	public static void setParkNameIcon(TextView tv){		
		// Reads the text already on tv, so callers must call setText before this method.
		String HtvString = tv.getText().toString();
		int resId = R.drawable.park_default;
		// The first matching group wins. A name containing both 学校 and 商场 gets the market icon,
		// and a name matching no group keeps park_default.
		if(contains(Market,HtvString)){
			resId = R.drawable.park_market;
		}
		else if(contains(Hospital,HtvString)){
			resId = R.drawable.park_hospital;
		}
		else if(contains(School,HtvString)){
			resId = R.drawable.park_school;
		}
		else if(contains(Cinema,HtvString)){
			resId = R.drawable.park_cinema;
		}
		else if(contains(House,HtvString)){
			resId = R.drawable.park_house;
		}
		else if(contains(Restroom,HtvString)){
			resId = R.drawable.park_restroom;
		}
		else if(contains(Sport,HtvString)){
			resId = R.drawable.park_sport;
		}
		else if(contains(Park,HtvString)){
			resId = R.drawable.park_park;
		}
		// Only the left drawable is set; the top, right and bottom ones are cleared.
		tv.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
	}
	
	/**
	 * Substring match that returns true at the first keyword found anywhere in targetStr. An empty
	 * keyword array returns false.
	 */
	private static boolean contains(String[] keywords,String targetStr){
		boolean ret = false;
		for(String keyword : keywords){
			if(targetStr.contains(keyword)){
				ret = true;
				break;
			}
		}
		return ret;
	}
}
