/*
 * Shows a received voice message by reusing the left photo row. fillData first runs the full photo
 * binding, then turns the image view into a 26 dp square icon pinned to the left with the left
 * voice drawable. A tap on the container goes to a DownloadMediaListener, whose IPlayVoice
 * callback gives the resulting path to the IMVoicePlayer instance together with the icon and the
 * packet. When the packet has no VOICE_STATUS argument, any animation on the icon is cleared.
 */
package cn.com.pelrara.publicinspect.im.chat.viewholder;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;

import cn.com.pelrara.publicinspect.PublicInspectApp;
import cn.com.pelrara.publicinspect.R;
import cn.com.pelrara.publicinspect.im.chat.DownloadMediaListener;
import cn.com.pelrara.publicinspect.im.chat.IMVoicePlayer;
import cn.com.pelrara.publicinspect.im.chat.IPlayVoice;
import cn.com.pelrara.publicinspect.util.Logger;
import cn.com.im.socketlibrary.packet.ImPacket;

/**
 * 接收到的左侧的语音视图
 */
public class ViewHolderLeftVoice extends ViewHolderLeftPhoto
{

    public static final String TAG = "ViewHolderLeftVoice";
    
    public ViewHolderLeftVoice(Context ct)
    {
        super(ct);
    }

    
    @Override
    public void findViews()
    {
        super.findViews();
    }
    
    @Override
    public void fillData(final ImPacket packet)
    {
        
        // The photo binding runs first, so the size, gravity and background set below are applied
        // after it.
        super.fillData(packet);
        
		
        //语音特殊处理
        int px = PublicInspectApp.dip2px(26);
        // The same px value sets both width and height, which gives a square icon.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(px, px);
        // LEFT pins the icon to the received side, where the right-hand holder uses RIGHT.
        params.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        ivPhoto.setLayoutParams(params);
        ivPhoto.setBackgroundResource(R.drawable.im_voice_playing003_left);
        
        //语音是下载资源，而不是查看原图
        imgLayout.setOnClickListener(new DownloadMediaListener(context,false,packet,new IPlayVoice()
        {
            
            @Override
            public void play(String path)
            {
                // The path comes from the listener; the icon view and packet travel with it to the
                // player.
                IMVoicePlayer.getInstence().play(context, path, ivPhoto,packet);
                
            }
        }));
        
        // Any exception from getArg or clearAnimation is logged and swallowed, so the rest of the
        // row stays bound.
        try
        {
            if (packet.getArg("VOICE_STATUS") == null)
            {
                ivPhoto.clearAnimation();
            }
            
        } catch (Exception e)
        {
            e.printStackTrace();
            Logger.error(TAG, "停止播放异常。");
        }
        
       
    }

}
