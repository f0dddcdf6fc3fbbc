/*
 * Left-side chat row for a file message. fillData first calls loadFile, which resolves where the
 * file should live and downloads it in the background when it is absent. The shared rendering runs
 * next, then the row shows the title "文件", the file name and a tap that opens the file. loadFile
 * keeps every download inside the file root. A directory path gets a ".zip" suffix, a missing file
 * is relocated to the root by name, and an empty path takes the URL's last segment. A path whose
 * canonical form escapes the root is retried by name and otherwise dropped. Downloaded zips are
 * extracted into the root and deleted once extraction succeeds.
 */
package cn.com.pelrara.publicinspect.im.chat.viewholder;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;

import cn.com.pelrara.publicinspect.util.CommonUtil;
import cn.com.pelrara.publicinspect.util.FileUtil;
import cn.com.pelrara.publicinspect.util.Zip;
import cn.com.pelrara.publicinspect.util.config.SysConfig;
import cn.com.pelrara.publicinspect.util.constance.Directory;
import cn.com.pelrara.publicinspect.util.netaccess.HttpTransByBreakPoint;
import cn.com.im.basetlibrary.util.TypeConvert;
import cn.com.im.socketlibrary.packet.ImPacket;

import java.io.File;
import java.io.IOException;

/**
 * 左侧文件holder。
 */
public class ViewHolderLeftFile extends ViewHolderLeftText {
    public static final String TAG = "ViewHolderLeftFile";

    public ViewHolderLeftFile(Context context) {
        super(context);
    }

    @Override
    public void findViews() {
        super.findViews();
        //初始化视图
        msgLayout.setVisibility(View.GONE);
        textLayout.setVisibility(View.VISIBLE);
        tvTitle.setVisibility(View.VISIBLE);
        tvSubContent.setVisibility(View.GONE);
    }

    @Override
    public void fillData(final ImPacket packet) {
        loadFile(packet);
        super.fillData(packet);

        final String localPath = TypeConvert.parseString(packet.getArg("MediaLocalPath"), null);
        final String mediaUrl = TypeConvert.parseString(packet.getArg("MediaUploadPath"), null);
        final String fileName;
        final String filePath;
        // An existing local file takes priority. A missing one is expected under the file root by
        // its own name. Otherwise the name is the URL's last segment and the path is expected under
        // the file root. With neither, the views stay as the base class left them.
        if (CommonUtil.isStrValid(localPath) && new File(localPath).exists()) {
            fileName = localPath.substring(localPath.lastIndexOf("/") + 1);
            filePath = localPath;
        } else if (CommonUtil.isStrValid(localPath)) {
            fileName = localPath.substring(localPath.lastIndexOf("/") + 1);
            filePath = Directory.DIR_FILE_ROOT.toString() + fileName;
        } else {
            if (mediaUrl != null && !"".equals(mediaUrl)) {
                fileName = mediaUrl.substring(mediaUrl.lastIndexOf("/") + 1);
                filePath = Directory.DIR_FILE_ROOT.toString() + fileName;
            } else {
                return;
            }
        }
        tvTitle.setText("文件");
        if (CommonUtil.isStrValid(fileName)) {
            tvContent.setVisibility(View.VISIBLE);
            tvContent.setText(fileName);
        } else {
            tvContent.setVisibility(View.GONE);
        }
        textLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Existence is checked at tap time, so a file that finished downloading after
                // binding still opens. A missing file makes the tap do nothing.
                File file = new File(filePath);
                if (file.exists()) {
                    FileUtil.openFile(context, file);
                }
            }
        });
    }


    protected void loadFile(ImPacket packet) {
        String localPath = TypeConvert.parseString(packet.getArg("MediaLocalPath"), null);
        String mediaUrl = TypeConvert.parseString(packet.getArg("MediaUploadPath"), null);
        if (localPath != null && !"".equals(localPath)) {
            File file = new File(localPath);
            // file still refers to the directory, so the existence test that follows passes and
            // the ".zip" path is kept. Example: the directory "/x/docs" becomes "/x/docs.zip".
            if (file.isDirectory()) {//处理文件夹的情况
                localPath = localPath + ".zip"; //处理打包文件
            }
            // Example: a missing "/old/a.pdf" becomes the file root plus "a.pdf".
            if (!file.exists() && CommonUtil.isStrValid(localPath)) {
                localPath = Directory.DIR_FILE_ROOT.toString() + localPath.substring(localPath.lastIndexOf("/") + 1);//不存在重新拼接成正确的路径
            }
        } else {
            localPath = "";
        }
        if (!CommonUtil.isStrValid(localPath)) {//本地缓存路径是否为空
            if (!CommonUtil.isStrValid(mediaUrl)) {//下载路径是否为空
                return;
            }
            localPath = Directory.DIR_FILE_ROOT.toString() + mediaUrl.substring(mediaUrl.lastIndexOf("/") + 1);
        }
        // Example: a name of ".." joined to the root resolves to the root's parent and fails the
        // first check. The retry keeps the same last segment, fails again, and nothing is
        // downloaded.
        if (!isInFileRoot(localPath)) {//下载文件只保存在文件根目录下
            localPath = Directory.DIR_FILE_ROOT.toString() + localPath.substring(localPath.lastIndexOf("/") + 1);
            if (!isInFileRoot(localPath)) {
                return;
            }
        }
        if (!new File(localPath).exists()) {//判断本地文件是否已经存在
            new AsyncTask() {//后台下载文件
                @Override
                protected Object doInBackground(Object[] params) {
                    return downloadAndUnzip((String[]) params);//下载并解压
                }

                protected Void downloadAndUnzip(String... params) {
                    String localPath = params[0];
                    String mediaUrl = params[1];
                    // A zip is extracted into the file root and deleted only when extraction
                    // reports success; a failed download leaves nothing to extract.
                    if (download(localPath, mediaUrl)) {//开始下载
                        if (localPath.endsWith(".zip")) {//判断是否格式为ZIP
                            if (Zip.unZip(localPath, Directory.DIR_FILE_ROOT.toString(), true)) {//开始解压
                                new File(localPath).delete();//删除压缩文件
                            }
                        }
                    }
                    return null;
                }
            }.execute(new String[]{localPath, mediaUrl});
        }

    }

    /**
     * Both sides are canonicalised so ".." and links are resolved. The root gets a trailing
     * separator so a sibling such as "/root2/a" is not taken as inside "/root". An IOException
     * counts as outside.
     */
    private static boolean isInFileRoot(String path) {
        try {
            String root = new File(Directory.DIR_FILE_ROOT.toString()).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.startsWith(root.endsWith(File.separator) ? root : root + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    protected boolean download(String localPath, String mediaUrl) {
        if (mediaUrl == null) {
            return false;
        }
        HttpTransByBreakPoint tran = new HttpTransByBreakPoint();
        // A leading slash is dropped, so "/upload/a.pdf" is sent as "upload/a.pdf" together with
        // the server URL; the transfer's boolean result is returned as is.
        String url = mediaUrl.startsWith("/") ? mediaUrl.substring(1) : mediaUrl;
        tran.setOnOperating(new HttpTransByBreakPoint.OnOperating() {
            @Override
            public void doWhenOperating(long localFileSize, long remoteFileSize) {
                Intent intent = new Intent("");
                intent.putExtra("mapName", "");
                intent.putExtra("mapSize", (int) localFileSize);
            }
        });
        return tran.download(localPath, url, SysConfig.getServerURL());
    }
}
