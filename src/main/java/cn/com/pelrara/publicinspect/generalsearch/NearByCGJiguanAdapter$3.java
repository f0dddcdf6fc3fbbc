package cn.com.pelrara.publicinspect.generalsearch;

import android.view.View;
import android.widget.AdapterView;

import cn.com.pelrara.publicinspect.data.PublicPOIBO;
import cn.com.pelrara.publicinspect.multimedia.MultimediaBO;
import cn.com.pelrara.publicinspect.util.Logger;
import cn.com.pelrara.publicinspect.widget.XGridView;

/**
 * Click handler for a POI photo grid. The grid's tag must hold the PublicPOIBO and its adapter
 * must be a CGCaseImgAdapter.
 */
class NearByCGJiguanAdapter$3 implements AdapterView.OnItemClickListener {
    NearByCGJiguanAdapter adapter;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int i, long l) {
        PublicPOIBO poi = (PublicPOIBO) parent.getTag();
        // A null photo list counts as zero, so no click indexes into it.
        int imgListSize = (poi.getPhotoLists() == null ? 0 : poi
                .getPhotoLists().size());
        ((CGCaseImgAdapter) ((XGridView) parent).getAdapter()).setSelectPos(i);
        ((CGCaseImgAdapter) ((XGridView) parent).getAdapter())
                .notifyDataSetChanged();
        // The selection highlight updates for every position. Only positions inside the photo list
        // open media.
        if (i < imgListSize)
        {
            // 如果点击的图片
            try
            {
                String filePath = ((MultimediaBO) poi.getPhotoLists().get(i)).getFile();
                String downLoadHttpFile = ((MultimediaBO) poi.getPhotoLists().get(i))
                        .getHttpPath();

                adapter.openOrDownloadMedia(filePath, downLoadHttpFile);
            }
            catch (NullPointerException e)
            {
                // A missing media entry or path is only logged.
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
