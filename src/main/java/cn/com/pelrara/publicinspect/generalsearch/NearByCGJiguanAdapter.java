/*
 * List adapter that shows one row per PublicPOIBO with its name, address and star level, and wires
 * two row controls to other screens. The guide image starts BusMapActivity with the point's E6
 * coordinates as the destination, and the rate text starts PublicPOICommentActivity with the point
 * ID. Rows are recycled through a ViewHolder stored as the view tag. PhotoItemClickListener
 * handles taps in a photo grid whose tag holds a PublicPOIBO: it marks the tapped cell as selected
 * and, for a photo index, has the adapter open the local file or download it first.
 */
package cn.com.pelrara.publicinspect.generalsearch;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrara.publicinspect.R;
import cn.com.pelrara.publicinspect.data.PublicPOIBO;
import cn.com.pelrara.publicinspect.multimedia.MediaDownloadTask;
import cn.com.pelrara.publicinspect.util.FileUtil;
import cn.com.pelrara.publicinspect.util.Logger;
import cn.com.pelrara.publicinspect.widget.StarRatingView;
import cn.com.pelrara.publicinspect.widget.XGridView;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.io.File;
import java.util.List;

public class NearByCGJiguanAdapter extends BaseAdapter
{
    // 上下文对象
    protected Context context;

    // 兴趣点对象集合
    private List<PublicPOIBO> poiList;

    public Context getContext()
    {
        return this.context;
    }

    public void setContext(Context context)
    {
        this.context = context;
    }

    public List<PublicPOIBO> getMdata()
    {
        return this.poiList;
    }

    /**
     * Only the list reference is swapped, without notifyDataSetChanged, so the caller must trigger
     * the redraw.
     */
    public void setMdata(List<PublicPOIBO> mdata)
    {
        this.poiList = mdata;
    }

    /*
    * (non-Javadoc)
    *
    * @see android.widget.Adapter#getCount()
    */
    @Override
    public int getCount()
    {

        // The context-only constructor leaves poiList null, so setMdata must be called before the
        // adapter is attached to a list.
        return this.poiList.size();
    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.Adapter#getItem(int)
     */
    @Override
    public PublicPOIBO getItem(int position)
    {

        return this.poiList.get(position);
    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.Adapter#getItemId(int)
     */
    @Override
    public long getItemId(int position)
    {

        // Every row reports ID 0, so item IDs cannot tell rows apart.
        return 0;
    }

    public NearByCGJiguanAdapter(Context context, List<PublicPOIBO> poiList)
    {
        this.context = context;
        this.poiList = poiList;
    }

    public NearByCGJiguanAdapter(Context context)
    {
        this.context = context;

    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.Adapter#getView(int, android.view.View,
     * android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        // A new row is inflated only when no recycled view is offered. The holder caches the five
        // child lookups, so recycled rows skip findViewById.
        if (convertView == null)
        {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.search_neatby_jigou_listitem, null);

            holder = new ViewHolder();
            holder.nameView = (TextView) convertView
                    .findViewById(R.id.map_search_nearby_jigou_name);
            holder.addrView = (TextView) convertView
                    .findViewById(R.id.map_search_nearby_jigou_addr);
            holder.starLevelView = (StarRatingView) convertView
                    .findViewById(R.id.map_search_nearby_jigou_star_level);
            holder.rateView = (TextView) convertView
                    .findViewById(R.id.map_search_nearby_jigou_rate);
            holder.guideImageView = (ImageView) convertView
                    .findViewById(R.id.map_search_nearby_jigou_guideimage);

            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        // Both click listeners are replaced on every bind, so a recycled row's clicks always use
        // the poi at its current position.
        final PublicPOIBO poi = getItem(position);
        // 名称
        holder.nameView.setText(poi.getPOIName());
        // 地址
        holder.addrView.setText(poi.getAddress() + "");
        // 星级评定
        holder.starLevelView.setRating(poi.getStarLevelID());
        holder.starLevelView.setEnabled(true);

        holder.guideImageView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The destination is passed as E6 integers under the endLat and endLon keys.
                GeoPoint point = poi.getPoint();
                Intent intent = new Intent();
                intent.setClass(context, BusMapActivity.class);
                intent.putExtra("endLat", point.getLatitudeE6());
                intent.putExtra("endLon", point.getLongitudeE6());
                context.startActivity(intent);
            }
        });
        // 评论信息
        holder.rateView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent();
                intent.setClass(context, PublicPOICommentActivity.class);
                // The comment screen receives only the point's ID, under the poiID key.
                intent.putExtra("poiID", poi.getPOIID());
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    /**
     * 如果有多媒体文件就直接打开，如果没有就下载
     *
     * @param filePath
     */
    final void openOrDownloadMedia(String filePath, String downLoadHttpPath)
    {
        // An existing file is opened at once. Otherwise it is downloaded from downLoadHttpPath to
        // filePath, and the same File is opened on success or a short toast is shown on failure.
        final File file = new File(filePath);

        if (file.exists())
        {// 如果文件存在就直接播放

            FileUtil.openMedia(context, file);
        }
        else
        {// 如果不存在就去下载

            // Both listeners are attached before execute, which receives the URL first and the
            // local path second. The success listener reopens the same File, so the download must
            // write to filePath.
            MediaDownloadTask mediaDownloadTask = new MediaDownloadTask(context);
            // 设置成功下载后的监听器
            mediaDownloadTask
                    .setOnDownloadSuccessListener(new MediaDownloadTask.OnDownloadSuccessListener()
                    {

                        @Override
                        public void doWhenDownloadSuccess()
                        {// 下载完成后直接播放

                            FileUtil.openMedia(context, file);
                        }
                    });
            // 设置下载失败的监听器
            mediaDownloadTask
                    .setOnDownloadFailListener(new MediaDownloadTask.OnDownloadFailListener()
                    {

                        @Override
                        public void doWhenDownloadFail()
                        {

                            Toast.makeText(context, "下载多媒体失败",
                                    Toast.LENGTH_SHORT).show();
                        }
                    });
            // 开始下载
            mediaDownloadTask.execute(downLoadHttpPath, filePath);
        }

    }

    /**
     * 内部类，缓冲类
     */
    class ViewHolder
    {
        TextView nameView;
        TextView addrView;
        StarRatingView starLevelView;
        TextView rateView;
        ImageView guideImageView;
    }

    /**
     * Media is opened through the adapter field, so whoever creates this listener has to set it
     * before a photo can be tapped.
     */
    static class PhotoItemClickListener implements AdapterView.OnItemClickListener {
        NearByCGJiguanAdapter adapter;

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int i, long l) {
            // The grid's tag must hold the PublicPOIBO and its adapter must be a CGCaseImgAdapter.
            // A missing photo list counts as size 0.
            PublicPOIBO poi = (PublicPOIBO) parent.getTag();
            int imgListSize = (poi.getPhotoLists() == null ? 0 : poi
                    .getPhotoLists().size());
            ((CGCaseImgAdapter) ((XGridView) parent).getAdapter()).setSelectPos(i);
            ((CGCaseImgAdapter) ((XGridView) parent).getAdapter())
                    .notifyDataSetChanged();
            // The selection moves for any position, but only positions below the photo count open
            // media. For example, with 3 photos, tapping position 3 only moves the selection.
            if (i < imgListSize)
            {
                // 如果点击的图片
                try
                {
                    String filePath = poi.getPhotoLists().get(i).getFile();
                    String downLoadHttpFile = poi.getPhotoLists().get(i)
                            .getHttpPath();

                    adapter.openOrDownloadMedia(filePath, downLoadHttpFile);
                }
                catch (NullPointerException e)
                {
                    // A NullPointerException from a missing photo entry or path is logged, and the
                    // tap is otherwise ignored.
                    Logger.error("[NearByCGJiguanAdapter]", "click photo item", e);
                }
            }
            else if (i < imgListSize + 0)
            {
            }
            else if (i < imgListSize + 0 + 0)
            {
            }
        }
    }
}
