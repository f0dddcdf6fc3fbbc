/*
 * Detail screen for one PublicPOIBO passed as the "publicPOIBO" parcelable extra. It shows the
 * POI's name, its address, the detailed or else the simple description, and its star level, and it
 * loads the POI image through ImageLoader. Tapping the address opens ChooseLocActivity with the
 * coordinates and the address. When the media path lists several comma-separated files, a
 * horizontal swipe on the image moves imageIndex back or forward and reloads the image. initViews
 * must run before loadPoi, because loadPoi writes into the views that initViews looks up.
 */
package cn.com.pelrara.publicinspect.generalsearch;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrara.publicinspect.BaseActivity;
import cn.com.pelrara.publicinspect.R;
import cn.com.pelrara.publicinspect.data.PublicPOIBO;
import cn.com.pelrara.publicinspect.home.HomeNewsDAO;
import cn.com.pelrara.publicinspect.report.ChooseLocActivity;
import cn.com.pelrara.publicinspect.util.cache.ImageLoader;
import cn.com.pelrara.publicinspect.util.constance.Directory;
import cn.com.pelrara.publicinspect.widget.StarRatingView;

public class PublicPOIDetailActivity extends BaseActivity
{

    private static String TAG = "[PublicPOIDetailActivity]";

    /**
     * Values the "pageType" extra may hold. A missing extra gives 0, which is PAGE_TYPE_ZHUSU, not
     * PAGE_TYPE_DEFAULT.
     */
    public static final int PAGE_TYPE_DEFAULT = 4;
    public static final int PAGE_TYPE_LVXINGSHE = 3;
    public static final int PAGE_TYPE_LVYOUJINGDIAN = 2;
    public static final int PAGE_TYPE_MEISHI = 1;
    public static final int PAGE_TYPE_ZHUSU = 0;
    public int pageType;
    private PublicPOIBO poiBo;

    private ImageView imageView;
    private TextView titleView;
    private TextView addressView;
    private TextView descView;
    private StarRatingView ratingView;
    private Button commentButton;
    private int imageCount = 0;
    /**
     * Position in the split media path. It starts at 0 as the int default.
     */
    private int imageIndex;
    /**
     * Holds the x of the last ACTION_DOWN, so ACTION_UP can tell which way the finger moved.
     */
    private float downX;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.publicpoi_detail);
        initViews();
        loadPoi();
        setupExtras();
    }


    private void setupExtras() {
    }


    private void initViews() {

        titleView = (TextView) findViewById(R.id.publicpoi_detail_head_title);

        Button backButton = (Button) findViewById(R.id.publicpoi_detail_backButton);
        backButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v) {
                finish();
            }
        });

        imageView = (ImageView) findViewById(R.id.publicpoi_detail_head_view);
        addressView = (TextView) findViewById(R.id.publicpoi_detail_address);
        descView = (TextView) findViewById(R.id.publicpoi_detail_desc);
        ratingView = (StarRatingView) findViewById(R.id.publicpoi_detail_rating);
        commentButton = (Button) findViewById(R.id.publicpoi_detail_comment_button);
        // The comment button is hidden, and no click listener is set on it.
        commentButton.setVisibility(View.GONE);
    }

    private void loadPoi() {
        Intent intent = getIntent();
        pageType = intent.getIntExtra("pageType", 0);
        // When the extra is missing, the views keep their layout defaults.
        poiBo = (PublicPOIBO) intent.getParcelableExtra("publicPOIBO");
        if (poiBo != null) {
            // A null or empty media path sets the placeholder drawable as the background instead
            // of loading an image.
            if (TextUtils.isEmpty(poiBo.getMediaPath())) {
                imageView.setBackgroundResource(R.drawable.publicpoi_list_item);
            } else if (poiBo.getMediaPath().contains(",")) {
                final String path[] = poiBo.getMediaPath().split(",");
                // For example, "a.jpg,b.jpg" gives two paths, and the first is loaded straight
                // away.
                imageCount = path.length;
                getImageName(path, imageIndex);
                ImageLoader
                        .getInstance()
                        .load(imageView, R.drawable.publicpoi_list_item,
                                HomeNewsDAO.getNewsImageChuang(path[imageIndex]),
                                Directory.CACHE_VIEWSIMAGE.toString() + path[imageIndex],
                                R.drawable.publicpoi_list_item);

                // Reset after the first load, which already used index 0.
                imageIndex = 0;
                // Returning true for every event makes the image view take the whole gesture.
                imageView.setOnTouchListener(new View.OnTouchListener()
                {
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                downX = event.getX();
                                break;

                            case MotionEvent.ACTION_UP:
                                float lastX = event.getX();
                                // Any horizontal change counts as a swipe, with no minimum
                                // distance. Moving right steps back, say from index 1 to 0; at 0
                                // only a toast is shown. A tap with equal x does nothing.
                                if (lastX > downX) {
                                    // 向右滑动，显示上一张
                                    if (imageIndex > 0) {
                                        imageIndex--;
                                        getImageName(path, imageIndex);
                                        ImageLoader.getInstance().load(
                                                imageView,
                                                R.drawable.publicpoi_list_item,
                                                HomeNewsDAO.getNewsImageChuang(path[imageIndex]),
                                                Directory.CACHE_VIEWSIMAGE.toString() + path[imageIndex],
                                                R.drawable.publicpoi_list_item);
                                    }
                                    else {
                                        Toast.makeText(getApplication(), "已经是第一张", Toast.LENGTH_SHORT).show();
                                    }
                                }
                                if (lastX < downX) {
                                    // 向左滑动，显示下一张
                                    if (imageIndex < path.length - 1) {
                                        imageIndex++;
                                        getImageName(path, imageIndex);
                                        ImageLoader.getInstance().load(
                                                imageView,
                                                R.drawable.publicpoi_list_item,
                                                HomeNewsDAO.getNewsImageChuang(path[imageIndex]),
                                                Directory.CACHE_VIEWSIMAGE.toString() + path[imageIndex],
                                                R.drawable.publicpoi_list_item);
                                    }
                                    else {
                                        Toast.makeText(getApplication(), "到了最后一张", Toast.LENGTH_SHORT).show();
                                    }
                                }
                                break;
                        }
                        return true;
                    }

                });
            } else {
                // A single path is loaded once, and no swipe listener is attached.
                ImageLoader.getInstance().load(imageView, R.drawable.publicpoi_list_item,
                        HomeNewsDAO.getNewsImageChuang(poiBo.getMediaPath()),
                        Directory.CACHE_VIEWSIMAGE.toString() + poiBo.getMediaPath(),
                        R.drawable.publicpoi_list_item);
            }
            // POI名称
            titleView.setText(poiBo.getPOIName());

            // A null or empty address falls back to a fixed text.
            if (poiBo.getAddress() != null && poiBo.getAddress().length() > 0) {
                addressView.setText(poiBo.getAddress());
            } else {
                addressView.setText("无地址描述");
            }
            addressView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(PublicPOIDetailActivity.this,
                            ChooseLocActivity.class);
                    if (poiBo != null) {
                        String loc[] = new String[3];
                        // Coordinates are truncated to whole numbers and passed as strings, with
                        // the address, in a three-element array.
                        loc[0] = (int) poiBo.getLatitude() + "";
                        loc[1] = (int) poiBo.getLongitude() + "";
                        loc[2] = poiBo.getAddress();
                        intent.putExtra("location", loc);
                    }
                    intent.putExtra("title", poiBo.getPOIName());
                    startActivity(intent);
                }
            });
            // The detailed text is preferred over the simple one. If both are empty, a fixed
            // placeholder text is shown.
            if (poiBo.getDetailDesp() != null && poiBo.getDetailDesp().length() > 0) {
                descView.setText(poiBo.getDetailDesp() + "");
            } else if (poiBo.getSimpleDesp() != null && poiBo.getSimpleDesp().length() > 0) {
                descView.setText(poiBo.getSimpleDesp() + "");
            } else {
                descView.setText("无");
            }
            // Displays the stored star level. Unlike the comment screen, this screen does not call
            // setRateable.
            ratingView.setRating(poiBo.getStarLevelID());
        }
    }


    /**
     * Drops everything before the path's first CJK character, then strips a lower-case .jpg, .png
     * or .jpeg extension; any other ending is returned as cut. For example, "photos/西湖.jpg" gives
     * "西湖".
     */
    public String getImageName(String path[], int imageIndex) {
        String str = path[imageIndex].substring(findChineseCharIndex(path[imageIndex]));
        if (str.endsWith(".jpg") || str.endsWith(".png") || str.endsWith(".jpeg")) {

        } else {
            return str;
        }
        // Reached only for those three extensions, so lastIndexOf always finds a dot.
        str = str.substring(0, str.lastIndexOf("."));
        return str;
    }


    /**
     * Finds the first character strictly between 一 and 龥 by string comparison. The scan stops
     * before the last character, so with no match it returns length - 1: "a.jpg" gives 4, and
     * getImageName then returns "g". An empty string gives 0.
     */
    private int findChineseCharIndex(String str) {
        int i = 0;
        while (i < str.length() - 1) {
            if (str.substring(i, i + 1).compareTo("一") > 0
                    && str.substring(i, i + 1).compareTo("龥") < 0) {
                return i;
            }
            i++;
        }
        return i;
    }
}
