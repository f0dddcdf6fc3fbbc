/*
 * Reuses the sent-text row to show a file message. findViews first runs the parent lookup and then
 * switches to card mode, with the title shown and the sub-content hidden. fillData runs the text
 * binding, then reads the MediaLocalPath argument. When a path is present, it sets the card title,
 * shows the file name taken after the last '/', and attaches a tap handler that opens the file if
 * it still exists.
 */
package cn.com.pelrara.publicinspect.im.chat.viewholder;

import android.content.Context;
import android.view.View;

import cn.com.pelrara.publicinspect.util.CommonUtil;
import cn.com.pelrara.publicinspect.util.FileUtil;
import cn.com.im.basetlibrary.util.TypeConvert;
import cn.com.im.socketlibrary.packet.ImPacket;

import java.io.File;

public class ViewHolderRightFile extends ViewHolderRightText
{
    
    public static final String TAG = "ViewHolderRightFile";
    
    public ViewHolderRightFile(Context ct)
    {
        super(ct);
    }
    
    @Override
    public void findViews()
    {
        // Must run first: the parent assigns these fields and sets the plain-message mode that the
        // lines below reverse.
        super.findViews();
        
        msgLayout.setVisibility(View.GONE);
        textLayout.setVisibility(View.VISIBLE);
        tvTitle.setVisibility(View.VISIBLE);
        tvSubContent.setVisibility(View.GONE);
        
    }
    
    public void fillData(ImPacket pk)
    {
        super.fillData(pk);
        // Null is the fallback, so when the argument is absent everything in the branch below is
        // skipped.
        final String path = TypeConvert.parseString(pk.getArg("MediaLocalPath"), null);
        if (path != null)
        {
            // For "/a/b/report.pdf", lastIndexOf gives 4, so the name is "report.pdf". A path with
            // no '/' gives -1+1=0 and returns the whole path; a trailing '/' returns "".
            final String fileName = path.substring(path.lastIndexOf("/") + 1);
            tvTitle.setText("文件");
            
            // tvContent shows the name only when isStrValid returns true. Otherwise it is
            // hidden.
            if (CommonUtil.isStrValid(fileName))
            {
                tvContent.setVisibility(View.VISIBLE);
                tvContent.setText(fileName);
            }
            else
            {
                tvContent.setVisibility(View.GONE);
            }
            
            textLayout.setOnClickListener(new View.OnClickListener()
            {
                
                @Override
                public void onClick(View v)
                {
                    // Existence is checked at tap time, not bind time; if the file is missing, the
                    // tap does nothing.
                    File f = new File(path);
                    if (f.exists())
                    {
                        FileUtil.openFile(context, f);
                    }
                }
            });
            
        }
    }
    
}
