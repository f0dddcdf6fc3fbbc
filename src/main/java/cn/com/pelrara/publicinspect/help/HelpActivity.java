package cn.com.pelrara.publicinspect.help;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.com.pelrara.publicinspect.BaseActivity;
import cn.com.pelrara.publicinspect.R;
import cn.com.pelrara.publicinspect.util.FileUtil;
import cn.com.pelrara.publicinspect.util.Logger;
import cn.com.pelrara.publicinspect.util.MessageBox;
import cn.com.pelrara.publicinspect.util.Zip;
import cn.com.pelrara.publicinspect.util.constance.Directory;

import java.io.File;

/**
 * 系统帮助页
 * 
 */
public class HelpActivity extends BaseActivity 
{
    private WebView	webView;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{	
		super.onCreate(savedInstanceState);
		try
		{
            // Window features must be requested before setContentView runs further down, or the
            // framework rejects them.
            getWindow().requestFeature(Window.FEATURE_PROGRESS);
            requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
            getWindow().setFeatureInt(Window.FEATURE_INDETERMINATE_PROGRESS, Window.PROGRESS_VISIBILITY_ON);
            setProgressBarVisibility(true);
            setProgressBarIndeterminateVisibility(true);
    	    setContentView(R.layout.help);
    	    Logger.debug("[HelpActivity]","Create HelpActivity");
          
            webView = (WebView) findViewById(R.id.help_wvContent);
            webView.setWebViewClient(new WebViewClient()
            {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url)
                {
                    // Loading the link in the same view and returning true keeps navigation inside
                    // this WebView instead of handing the URL to another app.
                    view.loadUrl(url);
                    return true;
                }
            });
            webView.setWebChromeClient(new WebChromeClient()
            {
               @Override
               public void onProgressChanged(WebView view, int newProgress)
               {
                   // WebView reports 0–100 while the window progress bar runs 0–10000, so 45
                   // becomes 4500.
                   setProgress(newProgress *100);
               }
            });
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setNeedInitialFocus(false);
            webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
            //加载帮助文档,如果文档不存在，从assets中读取并解压
            final String BENCHTRIAL_HELP_DOC = "help.zip";
            String strFile = Directory.FILE_HELP.toString();
            if(!new File(strFile).exists())
            {
                //如果加载失败,则从程序包中复制上来并解压缩,并删除压缩包
                try
                {
                    // The archive is unzipped only if the copy reports success; the zip is deleted
                    // afterwards so only the extracted pages stay under ROOT_PATH.
                    if(FileUtil.copyAssetToSDCard(getAssets(),BENCHTRIAL_HELP_DOC,Directory.ROOT_PATH +BENCHTRIAL_HELP_DOC))
                    {
                        Zip.unZip(Directory.ROOT_PATH  + BENCHTRIAL_HELP_DOC, Directory.ROOT_PATH.toString(),true);
                        File file=new File(Directory.ROOT_PATH  + BENCHTRIAL_HELP_DOC);
                        file.delete();
                    }
                }
                catch(Exception ex)
                {
                    Logger.error("[HelpActivity]", "系统帮助加载失败. strFile=" + strFile, ex);
                }
            }

            // Checked again because the extraction above may have failed or may not have produced
            // FILE_HELP.
            if (new File(strFile).exists())
            {
                String url = "file://" + strFile;
                webView.loadUrl(url); 
            }
            else
            {
                // Pressing the dialog button finishes the activity, so the user never sees an
                // empty WebView.
                MessageBox.showMessage(this,"加载系统帮助失败, 可退出并重新登录社管通后再次尝试.",
                        new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                finish();
                            }
                        });
            }
		}
		catch(Exception ex)
		{
			// Any setup failure is only logged, and the activity stays open with whatever was
			// already built.
			Logger.error("[HelpActivity]", "加载系统帮助失败: " + ex.getMessage(), ex);
		}
	}

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean bRet = false;
	    switch (keyCode)
	    {
		    case KeyEvent.KEYCODE_BACK:
		        Logger.debug("[HelpActivity]","Deal with BACK message");
		        // When the WebView cannot go back, bRet stays false and the key falls through to
		        // super.onKeyDown, which handles BACK the default way.
		        bRet = goBackInHistory();
		        break;
	    }
		
		if(bRet == false)
			bRet = super.onKeyDown(keyCode, event);
		return bRet;
	}
	
	private boolean goBackInHistory()
	{
        boolean bGoBack = true;
	     WebBackForwardList webList = webView.copyBackForwardList();
	     // A null or empty history, or a current index of 0 or 1, counts as "cannot go back"; at
	     // index 2 one BACK steps to index 1, and the next BACK leaves the activity.
	     if( webList == null || webList.getCurrentIndex() == 1 || webList.getCurrentIndex() == 0 || webList.getSize() == 0)
	     {
	           bGoBack = false;
	     }
	     else
	     {
	           webView.goBack();
	     }
	     return bGoBack;
	}
}
