/*
 * Binds a received image message row. The constructor hands the left-side photo layout to the base
 * class. findViews looks up the image, its container and a description label, then runs the base
 * lookup. fillData passes the image view, the packet and the container to the inherited loadImage
 * before the base binding runs. The head, name and tip accessors read from rootView; the unload
 * view and the sending progress bar are null on this side.
 */
package cn.com.pelrara.publicinspect.im.chat.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.pelrara.publicinspect.R;
import cn.com.pelrara.publicinspect.widget.RoundImageView;
import cn.com.im.socketlibrary.packet.ImPacket;

public class ViewHolderLeftPhoto extends BaseViewHolder
{
    
    public static final String TAG = "ViewHolderLeftPhoto";
    
    /**
     * Protected so that ViewHolderLeftVoice can resize this view and reuse it as its voice icon.
     */
    protected ImageView ivPhoto;
    
    protected LinearLayout imgLayout;
    
    protected TextView descView;
    
    public ViewHolderLeftPhoto(Context ct)
    {
        super(ct, R.layout.im_chat_item_photo_left);
    }
    
    @Override
    public void findViews()
    {
        ivPhoto = (ImageView)rootView.findViewById(R.id.im_img);
        imgLayout = (LinearLayout)rootView.findViewById(R.id.im_imglayout);
        descView = (TextView)rootView.findViewById(R.id.im_add_img_tip);
        
        // The base lookup runs only after this class's fields are assigned.
        super.findViews();
    }
    
    @Override
    public void fillData(ImPacket pk)
    {
        
        //只加载文件
        loadImage(ivPhoto, pk, imgLayout);
        
        super.fillData(pk);
    }
    
    @Override
    public RoundImageView getHeadView()
    {
        // Looked up on every call rather than cached in a field.
        return (RoundImageView)rootView.findViewById(R.id.iv_userhead);
    }
    
    @Override
    public View getUnloadView()
    {
        // Null here, while ViewHolderRightPhoto returns a real view from the same method.
        return null;
    }
    
    @Override
    public TextView getUserNameView()
    {
        return (TextView)rootView.findViewById(R.id.tv_username);
    }
	 
    @Override
    public ProgressBar getSendingProgressBar() {
        return null;
    }
    
    @Override
    public TextView getTipView() {
        return (TextView)rootView.findViewById(R.id.im_tip);
    }
}
