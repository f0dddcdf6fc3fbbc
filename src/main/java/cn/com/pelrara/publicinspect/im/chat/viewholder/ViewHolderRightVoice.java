/*
 * Shows a sent voice message by reusing the right photo row. After the photo binding, fillData
 * shrinks the image view to a 26 dp square pinned to the right and sets the right voice drawable.
 * It then routes container taps through a DownloadMediaListener (flag true), whose callback gives
 * the path, icon and packet to the IMVoicePlayer instance. A packet without VOICE_STATUS has its
 * icon animation cleared.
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

public class ViewHolderRightVoice extends ViewHolderRightPhoto
{
    
    public static final String TAG = "ViewHolderRightVoice";
    
    public ViewHolderRightVoice(Context ct)
    {
        super(ct);
    }
    
    @Override
    public void findViews()
    {
        super.findViews();
    }
    
    @Override
    public void fillData(final ImPacket pk)
    {
        
        // The photo binding runs first, so the icon settings below are applied after it.
        super.fillData(pk);
		
        //语音特殊处理
        int px = PublicInspectApp.dip2px(26);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(px, px);
        // RIGHT mirrors the LEFT gravity used by ViewHolderLeftVoice.
        params.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        ivPhoto.setLayoutParams(params);
        ivPhoto.setBackgroundResource(R.drawable.im_voice_playing003_right);
        
        // 语音是下载资源，而不是查看原图
        imgLayout.setOnClickListener(new DownloadMediaListener(context,true,pk,new IPlayVoice()
        {
            
            @Override
            public void play(String path)
            {
                IMVoicePlayer.getInstence().play(context, path, ivPhoto,pk);
                
            }
        }));
        
        // Exceptions here are only logged, so the listener and icon setup above are kept.
        try
        {
            if (pk.getArg("VOICE_STATUS") == null)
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
