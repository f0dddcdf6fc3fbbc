/*
 * Binds a sent image message row. The layout differs from the received side, and unlike the left
 * photo holder, the unload marker and sending progress bar map to real views (msg_unload_right,
 * msg_sending_right). findViews fills the image, container and description fields before the base
 * lookup. fillData hands them to the inherited loadImage and then to the base binding.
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

public class ViewHolderRightPhoto extends BaseViewHolder
{
    
    public static final String TAG = "ViewHolderRightPhoto";
    
    /**
     * Package-private, not protected like the left-side field; ViewHolderRightVoice, in the same
     * package, reads it.
     */
    ImageView ivPhoto;
    
    protected LinearLayout imgLayout;
    
    protected TextView descView;
    
    public ViewHolderRightPhoto(Context ct)
    {
        super(ct, R.layout.im_chat_item_photo_right);
    }
    
    @Override
    public void findViews()
    {
        ivPhoto = (ImageView)rootView.findViewById(R.id.im_img);
        imgLayout = (LinearLayout)rootView.findViewById(R.id.im_imglayout);
        descView = (TextView)rootView.findViewById(R.id.im_add_img_tip);
        
        super.findViews();
    }
    
    public void fillData(ImPacket pk)
    {
        
        // 只加载文件
        loadImage(ivPhoto, pk, imgLayout);
        
        // The image load is started before the base binding.
        super.fillData(pk);
    }
    
    @Override
    public RoundImageView getHeadView()
    {
        return (RoundImageView)rootView.findViewById(R.id.iv_userhead);
    }
    
    @Override
    public View getUnloadView()
    {
        // Returns the right-side unload view, where ViewHolderLeftPhoto returns null.
        return rootView.findViewById(R.id.msg_unload_right);
    }
    
    @Override
    public TextView getUserNameView()
    {
        return (TextView)rootView.findViewById(R.id.tv_username);
    }
    
    @Override
    public ProgressBar getSendingProgressBar()
    {
        // The sending progress bar exists only on the sent side; the left-side holders return
        // null.
        return (ProgressBar)rootView.findViewById(R.id.msg_sending_right);
    }
    
    @Override
    public TextView getTipView()
    {
        return (TextView)rootView.findViewById(R.id.im_tip);
    }
    
}
