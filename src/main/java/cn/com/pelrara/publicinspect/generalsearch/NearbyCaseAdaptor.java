/*
 * Binds a list of nearby case POIs to rows of the case list layout, showing time, description,
 * address and name, plus an optional photo grid. getView builds or recycles rows through
 * ViewHolder and attaches the share click listener once per new row. The current PublicPOIBO is
 * stored as a view tag on the share image and the photo grid, so the shared listeners read the
 * right item after recycling. Photo taps open the local file, or download it first, through
 * openMedia. Sharing packages the photos through createShareBoFromReportBo and sends them to
 * ShareActivity.
 */
package cn.com.pelrara.publicinspect.generalsearch;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrara.publicinspect.R;
import cn.com.pelrara.publicinspect.data.PublicPOIBO;
import cn.com.pelrara.publicinspect.multimedia.MediaDownloadTask;
import cn.com.pelrara.publicinspect.multimedia.MultimediaBO;
import cn.com.pelrara.publicinspect.mycase.CaseDAO;
import cn.com.pelrara.publicinspect.share.ShareActivity;
import cn.com.pelrara.publicinspect.share.ShareBO;
import cn.com.pelrara.publicinspect.util.FileUtil;
import cn.com.pelrara.publicinspect.util.Logger;
import cn.com.pelrara.publicinspect.util.config.SysConfig;
import cn.com.pelrara.publicinspect.widget.XGridView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 周边案件列表的adapter
 */
public class NearbyCaseAdaptor extends BaseAdapter {
	/**
	 * Must be non-null before the adapter is attached, since getCount and getItem read it
	 * directly. It is held by reference, so callers that change it should call
	 * notifyDataSetChanged.
	 */
	private List<PublicPOIBO> poiList;
	protected Context context;

	public NearbyCaseAdaptor() {
	}

	public NearbyCaseAdaptor(Context context, List<PublicPOIBO> list) {
		this.context = context;
		this.poiList = list;
	}

	@Override
	public int getCount() {

		return poiList.size();
	}

	@Override
	public PublicPOIBO getItem(int position) {

		return poiList.get(position);
	}

	@Override
	public long getItemId(int position) {

		return 0;
	}

	@Override
	public View getView(int position, View itemView, ViewGroup arg2) {
		ViewHolder holder = null;
		// Only newly inflated rows look up their views and get a share listener; recycled rows
		// reuse the holder from the tag, so the listener is not bound twice.
		if (itemView == null) {
			holder = new ViewHolder();
			itemView = LayoutInflater.from(context).inflate(
					R.layout.case_list_item, null);

			holder.typeImg = (ImageView) itemView
					.findViewById(R.id.case_list_item_type_img);
			holder.typeNameText = (TextView) itemView
					.findViewById(R.id.case_list_item_typename_txt);
			holder.shareImg = (ImageView) itemView.findViewById(R.id.case_list_item_share_img);
			holder.eventTimeText = (TextView) itemView
					.findViewById(R.id.case_list_item_eventTime_txt);
			holder.contentText = (TextView) itemView
					.findViewById(R.id.case_list_item_content_txt);
			holder.responseLayout = (LinearLayout) itemView
					.findViewById(R.id.case_list_item_response_llt);
			holder.responseText = (TextView) itemView
					.findViewById(R.id.case_list_item_response_txt);

			holder.stateImg = (ImageView) itemView
					.findViewById(R.id.case_list_item_state_img);
			holder.stateNameText = (TextView) itemView
					.findViewById(R.id.case_list_item_statename_txt);

			holder.imageGrid = (XGridView) itemView.findViewById(R.id.img_gallery);

			itemView.setTag(holder);
			bindShareButton(itemView);
		} else {
			holder = (ViewHolder) itemView.getTag();
		}
		PublicPOIBO poiBO= getItem(position);
		// Retagging on every bind lets the one listener from bindShareButton share the item now
		// shown, not the one the row was first built for.
		holder.shareImg.setTag(poiBO);
		holder.eventTimeText.setText(poiBO.getLastUpdateTime());
		holder.contentText.setText(poiBO.getDetailDesp());
		holder.responseText.setText(poiBO.getAddress());
		holder.responseLayout.setVisibility(View.VISIBLE);
		holder.responseLayout.setBackgroundColor(context.getResources().getColor(R.color.white));
		holder.typeNameText.setText(poiBO.getPOIName());
		holder.stateNameText.setText(CaseDAO.getStateName(3));
		// The state label and photo grid are reset to hidden on each bind; without this, a
		// recycled row would keep the previous item's grid visible.
		holder.stateNameText.setVisibility(View.GONE);
		holder.imageGrid.setVisibility(View.GONE);
        if(poiBO.getPhotoLists() != null && poiBO.getPhotoLists().size()>0)
	    {
            // A new image adapter is built on each bind from this item's photos, with
            // pic_loading_mini passed as the placeholder drawable.
            CGCaseImgAdapter imageAdapter = new CGCaseImgAdapter(context,poiBO, R.drawable.pic_loading_mini);
			holder.imageGrid.setAdapter(imageAdapter);
			holder.imageGrid.setSelector(new ColorDrawable(0));
			holder.imageGrid.setTag(poiBO);
			holder.imageGrid.setVisibility(View.VISIBLE);
			bindPhotoGrid(holder.imageGrid);
	    }
		holder.typeImg.setImageResource((R.drawable.icon_anjian));
		return itemView;
	}
	
	
	private void bindPhotoGrid(XGridView grid) {
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// The item comes from the grid's tag set in getView, not from the position, since
				// one listener serves the whole grid.
				PublicPOIBO poiBO = (PublicPOIBO) arg0.getTag();
				final XGridView gridView = (XGridView)arg0;
				int photoNums =  poiBO.getPhotoLists()==null ?0:poiBO.getPhotoLists().size();
				int rcdingNums =  0;
				int vidioNums =  0;
				
				final CGCaseImgAdapter adapter = (CGCaseImgAdapter) gridView.getAdapter();
				// Marks the tapped cell as selected and redraws the grid before opening the media.
				adapter.setSelectPos(position);
				adapter.notifyDataSetChanged();
				// Grid positions below the photo count map one to one onto getPhotoLists(); a null
				// inside is caught and logged, so the click does not crash.
				if (position < photoNums) {
					try {
						String fullPath = poiBO.getPhotoLists().get(position).getFile();
						String httpPath =  poiBO.getPhotoLists().get(position).getHttpPath();
						openMedia(fullPath,httpPath);
					} catch (NullPointerException e) {
						Logger.error("[NearbyCaseAdaptor]", "click photo item", e);
					}
				} else if (position < photoNums + rcdingNums) {
					position = position - photoNums;
				} else if (position < photoNums + rcdingNums +vidioNums) {
					position = position - photoNums - rcdingNums;
				}
			}
		});
	}
	
	private void openMedia(String fullPath, String httpPath){
		File file = new File(fullPath);
		// A file already at fullPath is opened at once. Otherwise MediaDownloadTask is given
		// httpPath then fullPath, the success listener opens the same File, and a failure shows a
		// short toast.
		if (file.exists())
		{
			FileUtil.openMedia(context, file);
		}
		else
		{
			MediaDownloadTask task = new MediaDownloadTask(context);
			task.setOnDownloadSuccessListener(new MediaDownloadTask.OnDownloadSuccessListener() {
				@Override
				public void doWhenDownloadSuccess() {
					FileUtil.openMedia(context,file);
				}
			});
			task.setOnDownloadFailListener(new MediaDownloadTask.OnDownloadFailListener() {
				@Override
				public void doWhenDownloadFail() {
					Toast.makeText(context, "下载多媒体失败", Toast.LENGTH_SHORT).show();
				}
			});
			task.execute(httpPath,fullPath);
		}
	}
	
	/**
	 * 绑定分享功能
	 * @param view
	 */
	private void bindShareButton(View view)
	{
		ImageView shareBtn = (ImageView)view.findViewById(R.id.case_list_item_share_img);
		shareBtn.setOnClickListener(new View.OnClickListener() {
 
			@Override
			public void onClick(View v) 
			{
				PublicPOIBO poiBO = (PublicPOIBO) v.getTag();
				ShareBO shareBO = createShareBoFromReportBo(poiBO);
				
				Intent sharIntent = new Intent(context,ShareActivity.class);
				sharIntent.putExtra("ShareBO", shareBO);
				context.startActivity(sharIntent);
			}
		});
		
	}
	
	/**
	 * @param poiBO
	 * @return
	 */
	public  ShareBO createShareBoFromReportBo( PublicPOIBO poiBO){
			// The local paths and URLs are filled in the same order, so index i of each refers to
			// the same photo; an item with no photos yields two empty lists.
			List<String> locDirs = new ArrayList<String>();
			List<String> urls = new ArrayList<String>();
			
		     List<MultimediaBO> lists=poiBO.getPhotoLists();
		     if(lists != null && lists.size()>0)
		     {
		    	 for(MultimediaBO pic:lists)
		    	 {
		    		 locDirs.add(pic.getFile());
		    		 urls.add(pic.getHttpPath());
		    	 }
		     }
		    
		     String address="";
			// The title is the configured app title in 【】 brackets followed by the description,
			// for example "【T】desc"; the other two ShareBO strings are empty.
			String tile = "【"+SysConfig.getTitle() + "】"+poiBO.getDetailDesp();
			return new ShareBO(locDirs, urls, tile, "", address);
			
	}
	

	class ViewHolder {
		ImageView typeImg;
		TextView typeNameText;
		ImageView shareImg;
		TextView eventTimeText;
		TextView contentText;
		TextView responseText;
		LinearLayout responseLayout;
		ImageView stateImg;
		TextView stateNameText;
		XGridView imageGrid;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public List<PublicPOIBO> getmData() {
		return poiList;
	}

	public void setmData(List<PublicPOIBO> mData) {
		this.poiList = mData;
	}
}
