/*
 * Shows a grid of image files from one folder and lets the user toggle each file in or out of a
 * shared selection. Each file is shown from basePath + "/" + item. convert binds one recycled row:
 * it resets the row's image, check mark and tint, wires the check mark to toggle selection and the
 * image to report its position, then restores the selected look if the file is already chosen.
 * Each change sends the whole selection list to the MediaPickResult callback.
 */
package cn.com.pelrara.publicinspect.egovagallery;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

import cn.com.pelrara.publicinspect.R;
import cn.com.pelrara.publicinspect.multimedia.GalleryActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 此处实现本地图片漏出来选择
 */
public class MultimediaListAdapter extends CommonAdapter<String> {

    private String basePath;
    /**
     * One list shared by every row; convert builds a new ImageBo on each bind and tests it with
     * contains, so membership depends on ImageBo's equals.
     */
    public ArrayList<GalleryActivity.ImageBo> selectMediaList = new ArrayList<GalleryActivity.ImageBo>();
    MediaPickResult pickResult;

    public interface MediaPickResult {
        void onSelect(List<GalleryActivity.ImageBo> list, List<String> dataList);

        void onPicClick(int index);
    }

    public MultimediaListAdapter(Context context, List<String> datas, int itemLayoutId, String basePath, MediaPickResult result) {
        super(context, datas, itemLayoutId);
        this.basePath = basePath;
        pickResult = result;
    }

    @Override
    public void convert(ViewHolderHelper helper, String item, final int pos) {
        // Row views are reused, so the placeholder, unchecked icon and cleared tint are set first
        // to remove the look of the file shown in this row before.
        helper.setImageResource(R.id.id_item_image, R.drawable.g_pictures_no);
        helper.setImageResource(R.id.id_item_select, R.drawable.g_picture_unselected);
        helper.setImageByUrl(R.id.id_item_image, basePath + "/" + item);
        final ImageView id_item_image = (ImageView) helper.getView(R.id.id_item_image);
        final ImageView id_item_select = (ImageView) helper.getView(R.id.id_item_select);
        id_item_image.setColorFilter(null);
        final GalleryActivity.ImageBo imageBo = new GalleryActivity.ImageBo(basePath + "/" + item);
        id_item_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the file: a second tap removes it, clears the check and drops the dark
                // overlay.
                if (selectMediaList.contains(imageBo)) {
                    selectMediaList.remove(imageBo);
                    id_item_select.setImageResource(R.drawable.g_picture_unselected);
                    id_item_image.setColorFilter(null);
                } else {
                    selectMediaList.add(imageBo);
                    id_item_select.setImageResource(R.drawable.g_pictures_selected);
                    id_item_image.setColorFilter(Color.parseColor("#77000000"));
                }
                if (pickResult != null) {
                    // Sends the live shared list rather than a copy, plus the adapter's full data
                    // list.
                    pickResult.onSelect(selectMediaList, datas);
                }
            }
        });
        id_item_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pickResult != null) {
                    // pos is fixed when the row is bound, so the callback gets the index this row
                    // showed at that time.
                    pickResult.onPicClick(pos);
                }
            }
        });
        // Applies the selected look after the resets above, so a reused row shows the current
        // file's state.
        if (selectMediaList.contains(imageBo)) {
            id_item_select.setImageResource(R.drawable.g_pictures_selected);
            id_item_image.setColorFilter(Color.parseColor("#77000000"));
        }
    }
}
