/*
 * Holds one inflated list row and caches its child views by id, so adapters look up each child
 * only once per row. get either inflates a new row, whose constructor stores the helper as the
 * row's tag, or reads the helper back from a reused row's tag and updates its position. The setter
 * methods all go through getView and return this so calls can be chained.
 */
package cn.com.pelrara.publicinspect.egovagallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * ViewHolder的帮助类
 *
 */
public class ViewHolderHelper {
    private View convertView;

    /**
     * Cache from view id to child view, filled lazily by getView.
     */
    private final SparseArray<View> views;

    private int position;

    private ViewHolderHelper(Context context, ViewGroup parent, int layoutId,
                             int position) {
        this.position = position;
        views = new SparseArray<View>();
        // Passing parent with attachToRoot false applies the parent's layout params without adding
        // the view; the list adds it itself.
        convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        // setTag
        convertView.setTag(this);
    }

    /**
     * A non-null convertView must have been made by this class, since its tag is cast to
     * ViewHolderHelper.
     */
    public static ViewHolderHelper get(Context context, View convertView,
                                       ViewGroup parent, int layoutId, int position) {
        if (convertView == null) {
            return new ViewHolderHelper(context, parent, layoutId, position);
        }

        ViewHolderHelper hodlerHelper = (ViewHolderHelper) convertView.getTag();
        // A reused row may now show another item, so only the position changes; the view cache
        // stays valid.
        hodlerHelper.position = position;
        return hodlerHelper;
    }

    /**
     * 获取转化后的view
     *
     * @return
     */
    public View getConvertView() {
        return convertView;
    }

    /**
     * 通过控件的Id获取对应的控件，如果没有则加入views
     *
     * @param viewId
     * @return
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            // Only the first lookup per id searches the view tree; later calls hit the
            // SparseArray.
            view = convertView.findViewById(viewId);
            views.put(viewId, view);
        }
        // Unchecked cast: T comes from the caller's target type, so asking for the wrong view type
        // throws ClassCastException at the call site.
        return (T) view;
    }

    /**
     * 设置TextView的值
     *
     * @param viewId
     * @param text
     * @return
     */
    public ViewHolderHelper setText(int viewId, String text) {
        TextView view = getView(viewId);
        view.setText(text);
        return this;
    }

    /**
     * 设置View的可见状态
     *
     * @param viewId
     * @param visibility
     * @return
     */
    public ViewHolderHelper setVisible(int viewId, int visibility) {
        View view = getView(viewId);
        view.setVisibility(visibility);
        return this;
    }

    /**
     * 通过Id设置ImageView的资源
     *
     * @param viewId
     * @param resId
     * @return
     */
    public ViewHolderHelper setImageResource(int viewId, int resId) {
        ImageView view = getView(viewId);
        view.setImageResource(resId);
        return this;
    }

    /**
     * 通过id设置ImageView的Bitmap
     *
     * @param viewId
     * @param bitmap
     * @return
     */
    public ViewHolderHelper setImageBitmap(int viewId, Bitmap bitmap) {
        ImageView view = getView(viewId);
        view.setImageBitmap(bitmap);
        return this;
    }

    /**
     * 通过id设置ImageView的URL地址
     * @param viewId
     * @param url
     * @return
     */
    public ViewHolderHelper setImageByUrl(int viewId, String url) {
        // Loading into the cached ImageView is left to ImageLoader, obtained with the arguments 3
        // and ImageLoader.Type.LIFO.
        ImageLoader.getInstance(3, ImageLoader.Type.LIFO)
                  .loadImage(url, (ImageView) getView(viewId));
        return this;

    }
    public int getPosition() {
        return position;
    }
}
