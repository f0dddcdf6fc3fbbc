/*
 * Downloads a news attachment in the background and opens it with a matching app. onPreExecute
 * shows a progress dialog on the UI thread, and doInBackground builds a local path from the news
 * id and the file name at the end of the URL, reusing an existing file. onPostExecute dismisses
 * the dialog, then starts the intent from FileUtil.openFile, or shows a toast when the download
 * failed. filePath is written in the background step and read afterwards, so the order of the task
 * phases matters.
 */
package cn.com.pelrara.publicinspect.home;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import cn.com.pelrara.publicinspect.R;
import cn.com.pelrara.publicinspect.util.FileUtil;
import cn.com.pelrara.publicinspect.util.Logger;
import cn.com.pelrara.publicinspect.util.config.SysConfig;
import cn.com.pelrara.publicinspect.util.constance.Directory;
import cn.com.pelrara.publicinspect.util.netaccess.HttpTransByBreakPoint;
import cn.com.pelrara.publicinspect.widget.XProgressDialog;

import java.io.File;

 /**
 * 下载附件
 * 
 */
public class DownAttachFileAsyn extends AsyncTask<Void, Void, Object>
{
    private Context  context;
    private HomeNewsBO newsBo;
    private String url;
    private String filePath;
    private XProgressDialog progressDialog;
    private String logTag = "cn.com.pelrara.todaytip.DownAttachFileAsyn";
    public DownAttachFileAsyn(Context context, HomeNewsBO newsBo)
    {
        super();
        this.context = context;
        this.newsBo = newsBo;
        // This constructor downloads from the news item's image path; the other one takes an
        // explicit URL.
        this.url = newsBo.getImagePath();
    }
    
    public DownAttachFileAsyn(Context context, HomeNewsBO newsBo,String url)
    {
        super();
        this.context = context;
        this.newsBo = newsBo;
        this.url = url;
    }

    @Override
    protected void onPreExecute()
    {
        progressDialog = new XProgressDialog(context,R.style.xprogressdialog);
        progressDialog.setMessage("正在下载附件，请稍候...");
        progressDialog.show();
    }

    @Override
    protected Object doInBackground(Void... params)
    {
        String normalizedUrl = url.replace("\\", "/");
        // Backslashes become slashes first, so "files\\doc\\a.pdf" gives "a.pdf", and with news id
        // 7 the file is saved as ATTACH_PATH + "7_a.pdf".
        String fileName = normalizedUrl.substring(normalizedUrl.lastIndexOf("/") + 1);
        filePath = Directory.ATTACH_PATH.toString() + newsBo.getNewsId() + "_" + fileName;
        Boolean download_result = false;
        // An existing file counts as a successful download, so the same attachment is fetched only
        // once per news id and name.
        if (new File(filePath).exists())
        {
        	download_result = true;
        }
        else
        {
            HttpTransByBreakPoint httpTransByBreakPoint = new HttpTransByBreakPoint();
            httpTransByBreakPoint.setOnOperating(new HttpTransByBreakPoint.OnOperating(){

                @Override
                public void doWhenOperating(long transVolume, long transTotal)
                {
                    
                }

            });
            boolean inside=false;
            if(url.toLowerCase().contains("http://")||url.toLowerCase().contains("https://")){
            	inside=true;
            }
            download_result = inside?httpTransByBreakPoint.download(filePath, url, null):
            	httpTransByBreakPoint.download(filePath, url, SysConfig.getServerURL());
        }
        return download_result;
    }

    @Override
    protected void onPostExecute(Object result)
    {
        progressDialog.dismiss();

        try
        {
            Boolean download_result = (Boolean) result;
            if (download_result)
            {
                Intent intent = FileUtil.openFile(filePath);
                context.startActivity(intent);
            }
            else
            {
                Toast.makeText(context, "下载附件异常!", Toast.LENGTH_SHORT).show();
            }
        }
        catch (Exception ex)
        {
           // Failures while opening, for example no activity able to handle the intent, are logged
           // with an empty message, and the user sees nothing.
           Logger.error(logTag, "");
        }
    }
}
