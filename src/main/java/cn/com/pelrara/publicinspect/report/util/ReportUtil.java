/*
 * ReportUtil starts camera, recorder and picker activities for photos, sounds and videos, then
 * turns their results into MultimediaBO entries on a PublicReportBO's photo, sound and video
 * lists. Result handlers check that each file exists and is not already listed. Photos are also
 * compressed when over the size limit, watermarked and registered in the system media library. The
 * handlers then refresh the GridView adapter and show the media-count view once more than one item
 * is attached. The picPath and photoTime fields carry state from takePhoto to the later result
 * handling, so the same instance must handle both, with saveInstanceState and restoreInstanceState
 * keeping them across activity recreation.
 */
package cn.com.pelrara.publicinspect.report.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import cn.com.pelrara.publicinspect.BaseFragment;
import cn.com.pelrara.publicinspect.R;
import cn.com.pelrara.publicinspect.data.PublicReportBO;
import cn.com.pelrara.publicinspect.egovagallery.PelraraGalleryActivity;
import cn.com.pelrara.publicinspect.multimedia.CameraActivity;
import cn.com.pelrara.publicinspect.multimedia.FileMusicPickerActivity;
import cn.com.pelrara.publicinspect.multimedia.MultimediaBO;
import cn.com.pelrara.publicinspect.multimedia.MultimediaTools;
import cn.com.pelrara.publicinspect.multimedia.MusicPickerActivity;
import cn.com.pelrara.publicinspect.multimedia.SoundRecorderActivity;
import cn.com.pelrara.publicinspect.util.FileUtil;
import cn.com.pelrara.publicinspect.util.Logger;
import cn.com.pelrara.publicinspect.util.RegularExpression;
import cn.com.pelrara.publicinspect.util.config.SysConfig;
import cn.com.pelrara.publicinspect.util.eventtype.EventTypeDAO;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;

public class ReportUtil
{
    /**
     * Request codes passed to startActivityForResult and matched again in the result handlers.
     */
    public static int REQUEST_LOCATE = 100;
    public static int REQUEST_TOMYCASE = 101;
    public static final int TAKE_PHOTO_FROM_CAMERA = 1;
    public static final int ADD_PHOTO = 2;
    public static final int RECORD_SOUND = 3;
    public static final int ADD_SOUND = 4;
    /**
     * Uses the layout resource id as its request code value rather than a small fixed number.
     */
    public static final int MAP_LOCATION = R.layout.mapfragment;
    public static final int TAKE_VIDEO_FROM_CAMERA = 10;
    public static final int ADD_VIDEO = 11;
    public static final int EXTEND_ROAD_SELECT = 31;

    /**
     * Set by takePhoto only when the system camera is used, and read later by addPhotoResult and
     * getPicTakeLocalPath; an empty string means no target path was chosen.
     */
    private String picPath = ""; // 拍摄的照片路径
    /**
     * Time in milliseconds when the system camera was launched; 0 means unknown, and the result
     * handlers reset it to 0 once a shot has been processed.
     */
    private long photoTime = 0;

    /**
     * Only saved and restored in this class.
     */
    private int currentButtonIndex = 0;


    /**
     * Counts entries whose file path no longer exists on disk. For example, three entries with one
     * deleted file give 1. An empty list gives 0.
     */
    public int getUnExistsMedia(ArrayList<MultimediaBO> alMultimedia) {
        int count = 0;
        for (int i = 0; i < alMultimedia.size(); i++) {
            MultimediaBO bo = alMultimedia.get(i);
            File file = new File(bo.getFile());
            if (!file.exists()) {
                count++;
            }
        }
        return count;
    }


    /**
     * Fourteen digits to the second, so two shots started within the same second get the same
     * name.
     */
    private String createTimestamp()
    {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        return sdf.format(new java.util.Date());
    }

    /**
     * 拍摄照片
     * @param requestCode 请求码标示
     */
    public void takePhoto(Activity activity, int requestCode)
    {
        // Delegates with the watermark flag set to true.
        takePhoto(activity, requestCode, true);
    }

    /**
     * 拍摄照片
     * @param requestCode 请求码标示
     */
    public void takePhoto(Activity activity, int requestCode, boolean useTimeWatermark)
    {
        // The app's own CameraActivity chooses its own file names under the picture root and
        // returns them as the "photos" list. The system camera branch instead fixes the output
        // file in picPath beforehand.
        if (SysConfig.isUsePelraraCamera()) {
            Intent intent = new Intent();
            intent.setClass(activity, CameraActivity.class);
            intent.putExtra("photoDir", SysConfig.getPicRoot());
            activity.startActivityForResult(intent, requestCode);
        }
        else {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);// ACTION_IMAGE_CAPTURE
            intent.putExtra("return-data", false);
            // picPath must be set before launch, because the result handler checks whether this
            // exact file was written.
            picPath = SysConfig.getPicRoot() + createTimestamp() + ".jpg";
            Uri uri = Uri.fromFile(new File(picPath));// 用来存放摄像机拍摄的图片
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);// 指定一个目录来存放拍摄后的图片
            activity.startActivityForResult(intent, requestCode);
            // Recorded after the camera starts. addPhotoResult treats a newest media-library image
            // modified after this moment as possibly produced by this shot.
            photoTime = new Date().getTime();
        }
    }

    /**
     * Opens a chooser for any openable image. The result carries a content URI, which
     * addPhotoResult resolves when given ADD_PHOTO.
     */
    public void addPhoto(Activity activity, int requestCode)
    {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        activity.startActivityForResult(Intent.createChooser(intent, "Add Photo"), requestCode);
    }

    /**
     * Handles both the camera request and the pick request. It resolves the final file path, adds
     * the file to bo's photo list, refreshes the media library entries and then the grid. Any
     * other request code adds nothing but still refreshes the grid.
     */
    public void addPhotoResult(Activity activity, int requestCode, Intent data, PublicReportBO bo, GridView gvMedia, ViewGroup vgMediaCount)
    {
        String strPath = "";
        String strPathCurrent = "";
        if (requestCode == ReportUtil.TAKE_PHOTO_FROM_CAMERA) {
            if (SysConfig.isUsePelraraCamera()) {
                // Each returned path is inserted into the media library before it is listed.
                // addPhotoToList skips missing or duplicate paths with a toast.
                if (data != null && data.hasExtra("photos")) {
                    ArrayList<String> selectedPhotos = data.getStringArrayListExtra("photos");
                    for (String photoPath : selectedPhotos) {
                        //插入图片到系统媒体库
                        MultimediaTools.insertPhotoIntoSystem(photoPath);
                        addPhotoToList(activity, photoPath, bo, requestCode);
                    }
                }
            }
            else {
                ContentResolver cr = activity.getContentResolver();
                // Sorting by _ID descending makes the first row the most recently inserted image.
                // Column 1 of that full row is read as its path. An empty cursor leaves strPath as
                // "".
                Cursor c = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, MediaStore.Images.Media._ID + " desc");
                if (c.moveToFirst()) {
                    strPath = c.getString(1);
                }
                c.close();
                // This is the file the system camera was told to write.
                File fileCamera = new File(picPath);
                // 媒体库中最新的照片与指定的拍摄路径不同时，判断是否为本次拍摄的照片
                if (strPath != null && !strPath.equalsIgnoreCase(picPath) && new File(strPath).exists())
                {
                    File fileLast = new File(strPath);
                    if (fileCamera.exists()) {
                        // Gap between the modification times of the newest library image and the
                        // camera target.
                        long dvTime = Math.abs(fileLast.lastModified() - fileCamera.lastModified());
                        // 时间相近且大小相同，视为重复的媒体库记录
                        if (((photoTime > 0 && photoTime < fileLast.lastModified()) || dvTime < 5000) && fileLast.length() == fileCamera.length()) {
                            // The newest library image is treated as a duplicate of our shot when
                            // two things hold. Either the camera launched before it was modified
                            // or the two files are within 5 s, and the sizes are equal. Example:
                            // same size and modified 1,200 ms apart gives 1200 < 5000, so its
                            // library record is deleted and only picPath is kept.
                            MultimediaTools.deletePhotoFromSystem(strPath);
                            strPathCurrent = "";
                        }
                        else {
                            // Otherwise the newest image is kept as strPathCurrent, so that it is
                            // refreshed after the camera file is listed.
                            strPathCurrent = strPath;
                        }
                    }
                    else {
                        // The camera did not write to picPath, so the newest library image is
                        // accepted as this shot only if it was modified within 10 s of now. An
                        // image modified 12,000 ms ago fails with a toast.
                        long dvTime = Math.abs(fileLast.lastModified() - Calendar.getInstance().getTimeInMillis());
                        if (dvTime >= 10000)
                        {
                            Toast.makeText(activity, "拍摄照片失败.", Toast.LENGTH_LONG).show();
                            return;
                        }
                        // Redirecting picPath makes the compression, watermark and insert steps
                        // below act on the file the camera actually saved.
                        picPath = strPath;
                        strPathCurrent = strPath;
                    }

                }
                else if (!fileCamera.exists()) {
                    // The newest library image is unusable and the target file is missing, so no
                    // photo was taken.
                    Toast.makeText(activity, "拍摄照片失败.", Toast.LENGTH_LONG).show();
                    return;
                }

                // Cleared so that a later result is not compared against this launch time.
                photoTime = 0;
                // 如果大于设置的文件大小，则进行压缩
                if (!"".equals(picPath) && !FileUtil.checkFileSize(picPath)) {
                    Toast.makeText(
                            activity,
                            "您拍摄的照片大小超过" + SysConfig.getPhotoLimitSize() + "KB，系统将自动压缩图片。",
                            Toast.LENGTH_LONG).show();
                    Logger.debug("[ReportUtil]",
                            "[addPhotoResult]" + "拍摄的照片大小超过" + SysConfig.getPhotoLimitSize() + "KB，系统将自动压缩图片。");
                    if (!MultimediaTools.resizePic(picPath, picPath, SysConfig.getPhotoWidtHeigth())) {
                        Toast.makeText(activity, "压缩图片失败.", Toast.LENGTH_LONG).show();
                        Logger.debug("[ReportUtil]",
                                "[addPhotoResult]" + "压缩图片失败, picPath=" + picPath);
                        return;
                    }
                }
                // A watermark failure is only logged; the photo is still added.
                if (!MultimediaTools.doWatermark(picPath)) {
                    Logger.debug("[ReportUtil]", "[addPhotoResult]" + "增加水印失败, picPath=" + picPath);
                }
                // When picPath is not already the newest library record, it is inserted into the
                // library. strPath then follows it, so the processed file is what gets listed.
                if (!picPath.equalsIgnoreCase(strPath))
                {
                    //插入图片到系统媒体库
                    MultimediaTools.insertPhotoIntoSystem(picPath);
                    strPath = picPath;
                }
                addPhotoToList(activity, strPath, bo, requestCode);
            }
        }
        else if (requestCode == ReportUtil.ADD_PHOTO) {
            // This branch relies on data being non-null.
            Uri imageUri = data.getData();
            if (imageUri == null) {
                Toast.makeText(activity, "文件无法选择.", Toast.LENGTH_LONG).show();
                return;
            }
            // Resolving the URI to a file path can fail for some providers, in which case nothing
            // is added.
            strPath = FileUtil.uriToPath(activity, imageUri, null);
            if (strPath == null) {
                Toast.makeText(activity, "文件无法选择.", Toast.LENGTH_LONG).show();
                return;
            }

            // Compression here overwrites the user's selected file itself, not a copy.
            if (!FileUtil.checkFileSize(strPath)) {
                Toast.makeText(activity,
                        "您选择的照片大小超过" + SysConfig.getPhotoLimitSize() + "KB，系统将自动压缩图片。",
                        Toast.LENGTH_LONG).show();
                Logger.debug("[ReportUtil]",
                        "[addPhotoResult]" + "选择的照片大小超过" + SysConfig.getPhotoLimitSize() + "KB，系统将自动压缩图片。");
                if (!MultimediaTools.resizePic(strPath, strPath, SysConfig.getPhotoWidtHeigth())) {
                    Toast.makeText(activity, "压缩图片失败.", Toast.LENGTH_LONG).show();
                    Logger.debug("[ReportUtil]",
                            "[addPhotoResult]" + "压缩图片失败, strPath=" + strPath);
                    return;
                }
            }
            java.io.File file = new java.io.File(strPath);
            // 文件名不是时间格式时，加水印并按当前时间重命名
            String strFileName = file.getName().lastIndexOf(".") >= 0
                    ? file.getName().substring(0, file.getName().lastIndexOf(".")) : file.getName();
            // A name already in the 14-digit timestamp form is taken as a file this app has
            // already processed. Watermarking and renaming are skipped for it.
            if (!RegularExpression.isDateyyMMddHHmmss(strFileName))
            {
                if (!MultimediaTools.doWatermark(strPath)) {
                    Logger.debug("[ReportUtil]", "[addPhotoResult]" + "增加水印失败, strPath=" + strPath);
                }
                // The current-time name keeps the original extension, and the file stays in its
                // original directory.
                String strataLocalPicName = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()); // 用来防止拍摄照片重复名称
                if (strPath.indexOf(".") >= 0)
                {
                    strPathCurrent = file.getParent() + "/" + strataLocalPicName + strPath.substring(strPath.lastIndexOf("."), strPath
                            .length());
                }
                else
                {
                    strPathCurrent = strPath;
                }
                // Only after a successful rename is the old library record replaced by one for the
                // new path. If the rename fails, the original path is listed unchanged.
                if (file.renameTo(new java.io.File(strPathCurrent)))
                {
                    //删除旧的图片记录
                    MultimediaTools.deletePhotoFromSystem(strPath);
                    //插入图片到系统媒体库
                    MultimediaTools.insertPhotoIntoSystem(strPathCurrent);
                    strPath = strPathCurrent;
                }
                else
                {
                    strPathCurrent = strPath;
                }
            }
            else{
                strPathCurrent = strPath;
            }
            addPhotoToList(activity, strPath, bo, requestCode);
        }
        try
        {
            // Refresh failures are ignored, so a listed photo is never rolled back because of
            // them.
            MultimediaTools.refreshMediaFile(strPath); // 刷新相册照片信息
            // A second path appears when the camera branch kept a separate newest library image,
            // or when a picked photo was renamed.
            if (!strPathCurrent.equals(strPath)){
                //刷新当前选取的拍摄照片
                MultimediaTools.refreshMediaFile(strPathCurrent);
            }
        }
        catch (Exception e)
        {
        }

        // The count view is only ever made visible here, once photos, sounds and videos together
        // exceed one; it is never hidden again.
        if (bo.getVideoList().size() + bo.getSoundList().size() + bo.getPhotoList().size() > 1
                && vgMediaCount.getVisibility() == View.GONE) {
            vgMediaCount.setVisibility(View.VISIBLE);
        }
        ((BaseAdapter) gvMedia.getAdapter()).notifyDataSetChanged();
    }

    /**
     * Rejects missing files and paths already in the list with a toast. When the report is already
     * uploaded, photoAddListCount is incremented so that items added after upload are counted;
     * removePhoto and deletePhoto decrement it again.
     */
    private void addPhotoToList(Activity activity, String strPath, PublicReportBO bo, int requestCode) {
        File file = new File(strPath);
        if (!file.exists()) {
            Toast.makeText(activity, R.string.report_photo_not_exist, Toast.LENGTH_SHORT).show();
            return;
        }
        if (bo.isPhotoInList(strPath)) {
            Toast.makeText(activity, R.string.report_photo_in_list, Toast.LENGTH_SHORT).show();
            return;
        }

        MultimediaBO mb = new MultimediaBO(strPath, MultimediaBO.TYPE_PHOTO, true);
        if (bo.getStage() == PublicReportBO.STAGE_UPLOADED) {
            bo.setPhotoAddListCount(bo.getPhotoAddListCount() + 1);
        }
        bo.getPhotoList().add(mb);
    }



    /**
     * Keys must match those read in restoreInstanceState. Without this, a camera result arriving
     * after activity recreation would lose picPath.
     */
    public void saveInstanceState(Bundle oldInstanceState)
    {
        // 拍摄照片的路径
        oldInstanceState.putString("picPath", picPath);
        // 拍摄照片的时间
        oldInstanceState.putLong("photoTime", photoTime);

        // 当前选中的按钮
        oldInstanceState.putInt("currentButtonIndex", currentButtonIndex);


    }

    /**
     * 恢复状态信息
     *
     */
    public void restoreInstanceState(Bundle savedState)
    {
        // A null bundle leaves the current field values untouched.
        if (savedState != null)
        {
            // 拍摄照片的路径
            picPath = savedState.getString("picPath");
            // Normalized to "" because the result handlers call equalsIgnoreCase on picPath.
            if (picPath == null) {
                picPath = "";
            }
            // 拍摄照片的时间
            photoTime = savedState.getLong("photoTime", 0);
            // 当前选中的按钮
            currentButtonIndex = savedState.getInt("currentButtonIndex", 0);

        }
    }

    /**
     * Fragment variant, so the result is delivered to the fragment's onActivityResult. An unknown
     * type falls back to the photo title and image MIME type.
     */
    public void addMedia(BaseFragment bf, int request, int type)
    {
        String strTitle = "Add Photo";
        String strMime = "image/*";

        switch (type) {
            case MultimediaBO.TYPE_PHOTO:
                strTitle = "Add Photo";
                strMime = "image/*";
                break;
            case MultimediaBO.TYPE_SOUND:
                strTitle = "Add Sound";
                strMime = "audio/*";
                break;
            case MultimediaBO.TYPE_VIDEO:
                strTitle = "Add Video";
                strMime = "video/*";
                break;
        }
        // Any failure to start the chooser is logged with the type and reported by toast, instead
        // of being thrown to the caller.
        try {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType(strMime);
            bf.startActivityForResult(Intent.createChooser(intent, strTitle), request);
        } catch (Exception e) {
            Logger.error("[ReportUtil]", "[addMedia]" + "type=" +type, e);
            Toast.makeText(bf.getActivity(), "操作失败.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Same as the fragment variant, but the activity receives the result.
     */
    public void addMedia(Activity activity, int request, int type)
    {
        String strTitle = "Add Photo";
        String strMime = "image/*";

        switch (type) {
            case MultimediaBO.TYPE_PHOTO:
                strTitle = "Add Photo";
                strMime = "image/*";
                break;
            case MultimediaBO.TYPE_SOUND:
                strTitle = "Add Sound";
                strMime = "audio/*";
                break;
            case MultimediaBO.TYPE_VIDEO:
                strTitle = "Add Video";
                strMime = "video/*";
                break;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType(strMime);
            activity.startActivityForResult(Intent.createChooser(intent, strTitle), request);
        } catch (Exception e) {
            Logger.error("[ReportUtil]", "[addMedia]" + "type=" +type, e);
            Toast.makeText(activity, "操作失败.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the gallery to allow original pictures. If starting it throws, the system image chooser
     * is opened with the same request code.
     */
    public void addPhotoFromPelraraGallery(Activity activity,int requestCode){
        try
        {
            Intent intent = new Intent(activity, PelraraGalleryActivity.class);
            intent.putExtra("IS_ALLOW_ORIGINAL_PIC",true);//是否允许原图
            activity.startActivityForResult(intent, requestCode);
        } catch (Exception exp) {
            Logger.error("[ReportUtil]", "打开智信图库异常，尝试打开系统图库选择照片。",exp );
            addPhoto(activity, requestCode);
        }
    }
    // 录音
    public void recordSound(Activity activity)
    {
        // Both branches use RECORD_SOUND, so one result handler serves both the built-in recorder
        // and any app returning audio/amr content.
        if (SysConfig.isUsePelraraRecorder())
        {
            Intent intent = new Intent();
            intent.setClass(activity, SoundRecorderActivity.class);
            activity.startActivityForResult(intent, RECORD_SOUND);
        }
        else
        {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT); // ACTION_GET_CONTENT
            intent.setType("audio/amr");
            activity.startActivityForResult(intent, RECORD_SOUND);
        }
    }

    // 添加声音
    public void addSound(Activity activity)
    {
        // setClass makes the intent explicit, so FileMusicPickerActivity handles it even though it
        // carries the generic GET_CONTENT action.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT); // ACTION_GET_CONTENT
        intent.setClass(activity, FileMusicPickerActivity.class);
        activity.startActivityForResult(intent, ADD_SOUND);
    }

    @SuppressWarnings("unchecked")
    public void addSoundResult(Activity activity, int requestCode, Intent data, PublicReportBO bo, GridView gvMedia, ViewGroup vgMediaCount)
    {
        try
        {
            if (data != null)
            {
                Uri imageUri = data.getData();
                if (imageUri == null)
                {
                    List<String> paths = (List<String>) data.getSerializableExtra(MusicPickerActivity.SOUNDS_LIST);
                    if (!paths.isEmpty())
                    {
                        ListIterator<String> paIter = paths.listIterator();
                        String path;
                        while (paIter.hasNext())
                        {
                            path = paIter.next();

                            // Each sound refreshes the grid on its own, so partial results stay
                            // visible if a later path fails.
                            addSoundToList(activity, bo, path, gvMedia, vgMediaCount);
                        }
                    }
                }
                else
                {
                    String path = FileUtil.uriToPath(activity, imageUri);

                    addSoundToList(activity, bo, path, gvMedia, vgMediaCount);
                }
            }
        }
        catch (Exception e)
        {
            Toast.makeText(activity, R.string.report_add_file_exception, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Unlike the photo helper, this also updates the count view and notifies the grid adapter for
     * every sound added.
     */
    private void addSoundToList(Activity activity, PublicReportBO bo, String path, GridView gvMedia, ViewGroup vgMediaCount)
    {
        File file = new File(path);
        if (!file.exists())
        {
            Toast.makeText(activity, R.string.report_sound_not_exist, Toast.LENGTH_SHORT).show();
            return;
        }
        if (bo.isSoundInList(path))
        {
            Toast.makeText(activity, R.string.report_sound_in_list, Toast.LENGTH_SHORT).show();
            return;
        }
        if (bo.getStage() == PublicReportBO.STAGE_UPLOADED)
        {
            bo.setSoundAddListCount(bo.getSoundAddListCount() + 1);
        }

        bo.getSoundList().add(new MultimediaBO(path, MultimediaBO.TYPE_SOUND, true));

        // 展示在GridView高速用户有多项媒体信息
        if (bo.getVideoList().size() + bo.getSoundList().size() + bo.getPhotoList().size() > 1 && vgMediaCount.getVisibility() == View.GONE)
        {
            vgMediaCount.setVisibility(View.VISIBLE);
        }

        ((BaseAdapter) gvMedia.getAdapter()).notifyDataSetChanged();
    }

    // 录像
    public void takeVideo(Activity activity)
    {
        // Quality 0 requests the low-quality setting. The duration limit is in seconds, so
        // recording stops at 30 s.
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);

        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0); // 低质量
        intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 30); // 录制时常设为30秒

        activity.startActivityForResult(intent, TAKE_VIDEO_FROM_CAMERA);
    }

    /**
     * Reads either a "videos" path list from the multi-select picker or a single URI from the
     * capture or pick result. Only a picked single video must have a MIME type containing "video".
     */
    public void addVideoResult(Activity activity, int requestCode, Intent data, PublicReportBO bo, GridView gvMedia, ViewGroup vgMediaCount)
    {
        String videoPath = "";
        if (data != null && data.hasExtra("videos")) {
            ArrayList<String> selectedVideos = data.getStringArrayListExtra("videos");
            for (String videoPa: selectedVideos) {
                //插入视频到系统媒体库
                MultimediaTools.insertVideoIntoSystem(videoPa);
                addVideoToList(activity, videoPa, bo, requestCode);
            }
        }
        else {
            // This branch relies on data being non-null, with a URI that getPathByUri4kitkat can
            // turn into a file path.
            videoPath = FileUtil.getPathByUri4kitkat(activity, data.getData());
            String strFileType = data.getType();
            // The intent's own type is preferred, and the content resolver's type is used when it
            // is absent.
            if (strFileType == null) {
                strFileType = data.resolveType(activity);
            }

            if (requestCode == ReportUtil.TAKE_VIDEO_FROM_CAMERA
                    || (requestCode == ReportUtil.ADD_VIDEO && strFileType.contains("video")))
            {
                File file = new File(videoPath);
                if (!file.exists())
                {
                    Toast.makeText(activity, R.string.report_video_not_exist, Toast.LENGTH_SHORT).show();
                }
                else if (bo.isVideoInList(videoPath))
                {
                    Toast.makeText(activity, R.string.report_video_in_list, Toast.LENGTH_SHORT).show();
                }
                else
                {
                    if (bo.getStage() == PublicReportBO.STAGE_UPLOADED)
                    {
                        bo.setVideoAddListCount(bo.getVideoAddListCount() + 1);
                    }
                    // New videos go before the current last entry. With exactly one entry, the new
                    // one is inserted at index 0. With more, the last is removed and re-appended
                    // after the new one: [A,B,C] becomes [A,B,N,C]. An empty list makes get(-1)
                    // throw, so at least one entry must already be present.
                    int index = bo.getVideoList().size();
                    if (index == 1) {
                        bo.getVideoList().add(0, new MultimediaBO(videoPath, MultimediaBO.TYPE_VIDEO, true));
                    }
                    else {
                        // 保持原来的最后一项在列表末尾
                        MultimediaBO lastMultiMedia = bo.getVideoList().get(index - 1);
                        bo.getVideoList().remove(index - 1);
                        bo.getVideoList().add(new MultimediaBO(videoPath, MultimediaBO.TYPE_VIDEO, true));
                        bo.getVideoList().add(lastMultiMedia);
                    }
                }
            }
            else
            {
                Toast.makeText(activity, R.string.report_media_type_wrong, Toast.LENGTH_SHORT).show();
            }
        }

        try
        {
            // In the multi-select branch videoPath stays "", and the refresh is attempted on the
            // empty path; failures are ignored.
            MultimediaTools.refreshMediaFile(videoPath);// 刷新相册视频信息
        }
        catch (Exception e)
        {
        }


        if (bo.getVideoList().size() + bo.getSoundList().size() + bo.getPhotoList().size() > 1 && vgMediaCount.getVisibility() == View.GONE)
        {
            vgMediaCount.setVisibility(View.VISIBLE);
        }
        ((BaseAdapter) gvMedia.getAdapter()).notifyDataSetChanged();
    }

    /**
     * Same checks, upload counting and second-to-last insertion as the single-video branch of
     * addVideoResult.
     */
    private void addVideoToList(Activity activity, String videoPath, PublicReportBO bo, int requestCode) {
        File file = new File(videoPath);
        if (!file.exists())
        {
            Toast.makeText(activity, R.string.report_video_not_exist, Toast.LENGTH_SHORT).show();
            return;
        }
        else if (bo.isVideoInList(videoPath))
        {
            Toast.makeText(activity, R.string.report_video_in_list, Toast.LENGTH_SHORT).show();
            return;
        }

        if (bo.getStage() == PublicReportBO.STAGE_UPLOADED) {
            bo.setVideoAddListCount(bo.getVideoAddListCount() + 1);
        }
        int index = bo.getVideoList().size();
        if (index == 1) {
            bo.getVideoList().add(0, new MultimediaBO(videoPath, MultimediaBO.TYPE_VIDEO, true));
        }
        else {
            // 保持原来的最后一项在列表末尾
            MultimediaBO lastMultiMedia = bo.getVideoList().get(index - 1);
            bo.getVideoList().remove(index - 1);
            bo.getVideoList().add(new MultimediaBO(videoPath, MultimediaBO.TYPE_VIDEO, true));
            bo.getVideoList().add(lastMultiMedia);
        }
    }


    /**
     * Detaches the photo from the report only, with no confirmation and without touching the file
     * or the media library. position must be a valid index.
     */
    public void removePhoto(PublicReportBO bo, GridView gvMedia, int position)
    {
        if (bo.getStage() == PublicReportBO.STAGE_UPLOADED)
        {
            bo.setPhotoAddListCount(bo.getPhotoAddListCount() - 1);
        }
        MultimediaBO media = bo.getPhotoList().remove(position);
        ((BaseAdapter) gvMedia.getAdapter()).notifyDataSetChanged();
    }

    public void deletePhoto(final Activity activity, final PublicReportBO bo, final GridView gvMedia, final int position)
    {
        // Media that canMediaBeDeleted reports as busy for this report's unique ID is refused
        // before any dialog is shown.
        if (!MultimediaBO.canMediaBeDeleted(bo.getUniqueID(), bo.getPhotoList().get(position).getFile())) {
            Toast.makeText(activity, "此图片正在上传，暂时无法删除", Toast.LENGTH_LONG).show();
            return;
        }
        new AlertDialog.Builder(activity).setTitle(R.string.report_photo_delete_dialog_title)
                .setMessage(R.string.report_photo_delete_dialog_msg)
                .setPositiveButton(R.string.button_positive, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // Removes by the position captured when the dialog opened, so the list
                        // must not change while the dialog is showing.
                        String filePath = bo.getPhotoList().remove(position).getFile();
                        if (bo.getStage() == PublicReportBO.STAGE_UPLOADED)
                        {
                            bo.setPhotoAddListCount(bo.getPhotoAddListCount() - 1);
                        }
                        //更新系统媒体库,防止图片删除后系统媒体库中仍然存在
                        MultimediaTools.deletePhotoFromSystem(filePath);
                        ((BaseAdapter) gvMedia.getAdapter()).notifyDataSetChanged();
                    }
                }).setNegativeButton(R.string.button_negative, null).show();
    }

    /**
     * Detaches the sound without deleting its file; position must be a valid index.
     */
    public void removeSound(PublicReportBO bo, GridView gvMedia, int position)
    {
        if (bo.getStage() == PublicReportBO.STAGE_UPLOADED)
        {
            bo.setSoundAddListCount(bo.getSoundAddListCount() - 1);
        }
        MultimediaBO media = bo.getSoundList().remove(position);
        ((BaseAdapter) gvMedia.getAdapter()).notifyDataSetChanged();
    }

    public void deleteSound(final Activity activity, final PublicReportBO bo, final GridView gvMedia, final int position)
    {

        // Busy media is refused before the dialog, as with photos.
        if (!MultimediaBO.canMediaBeDeleted(bo.getUniqueID(), bo.getSoundList().get(position).getFile())) {
            Toast.makeText(activity, "此声音正在上传，暂时无法删除", Toast.LENGTH_LONG).show();
            return;
        }
        new AlertDialog.Builder(activity).setTitle(R.string.report_sound_delete_dialog_title)
                .setMessage(R.string.report_sound_delete_dialog_msg)
                .setPositiveButton(R.string.button_positive, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        String filePath = bo.getSoundList().remove(position).getFile();
                        if (bo.getStage() == PublicReportBO.STAGE_UPLOADED)
                        {
                            bo.setSoundAddListCount(bo.getSoundAddListCount() - 1);
                        }
                        try
                        {
                            // Deletes the audio library row whose DATA column equals the path,
                            // then the file itself. If the library delete throws SQLiteException,
                            // the file deletion is skipped and the error is only logged.
                            activity.getContentResolver().delete(
                                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                                    MediaStore.Audio.Media.DATA + "=?",
                                    new String[] { filePath });
                            new File(filePath).delete();
                        }
                        catch (SQLiteException e)
                        {
                            Logger.error("[ReportUtil]", "删除声音", e);
                        }

                        ((BaseAdapter) gvMedia.getAdapter()).notifyDataSetChanged();
                    }
                }).setNegativeButton(R.string.button_negative, null).show();
    }

    /**
     * Detaches the video without deleting its file; position must be a valid index.
     */
    public void removeVideo(PublicReportBO bo, GridView gvMedia, int position)
    {
        if (bo.getStage() == PublicReportBO.STAGE_UPLOADED)
        {
            bo.setVideoAddListCount(bo.getVideoAddListCount() - 1);
        }
        MultimediaBO media = bo.getVideoList().remove(position);
        ((BaseAdapter) gvMedia.getAdapter()).notifyDataSetChanged();
    }

    public void deleteVideo(final Activity activity, final PublicReportBO bo, final GridView gvMedia, final int position)
    {

        // Busy media is refused before the dialog, as with photos and sounds.
        if (!MultimediaBO.canMediaBeDeleted(bo.getUniqueID(), bo.getVideoList().get(position).getFile())) {
            Toast.makeText(activity, "此视频正在上传，暂时无法删除", Toast.LENGTH_LONG).show();
            return;
        }
        new AlertDialog.Builder(activity).setTitle(R.string.report_video_delete_dialog_title)
                .setMessage(R.string.report_video_delete_dialog_msg)
                .setPositiveButton(R.string.button_positive, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        String filePath = bo.getVideoList().remove(position).getFile();
                        if (bo.getStage() == PublicReportBO.STAGE_UPLOADED)
                        {
                            bo.setVideoAddListCount(bo.getVideoAddListCount() - 1);
                        }
                        try
                        {
                            // The library row is removed before the file, so the file is kept
                            // whenever the query throws.
                            activity.getContentResolver().delete(
                                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                                    MediaStore.Video.Media.DATA + "=?",
                                    new String[] { filePath });
                            new File(filePath).delete();
                        }
                        catch (SQLiteException e)
                        {
                            Logger.error("[ReportUtil]", "删除视频", e);
                        }

                        ((BaseAdapter) gvMedia.getAdapter()).notifyDataSetChanged();
                    }
                }).setNegativeButton(R.string.button_negative, null).show();
    }

    /**
     * Main types are loaded from EventTypeDAO only when the main spinner has no adapter yet.
     * Choosing a main type loads its subtypes into the sub spinner and writes the main type and
     * event type IDs into bo. Choosing a subtype writes the subtype ID. Rows are maps with keys
     * "ID", "Name" and, for main types, "EventTypeID".
     */
    public void initSpinners(final Activity activity, final PublicReportBO bo, Spinner targetSpinner, final Spinner mainTypeSpinner, final Spinner subTypeSpinner, final String sibleiID) {

        final EventTypeDAO eventTypeDAO = new EventTypeDAO();
        mainTypeSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // A null selection clears all type IDs in bo and empties the subtype spinner.
                HashMap<String,String> map = (HashMap<String,String>)mainTypeSpinner.getSelectedItem();
                if (map==null)
                {
                    bo.setMainTypeID("");
                    bo.setEventTypeID("");
                    subTypeSpinner.setAdapter(null);
                    return;
                }
                // Subtypes are filtered by the selected main type's "ID".
                ArrayList<HashMap<String,String>> mapList = eventTypeDAO.getSubTypeList(null, map.get("ID"));
                SimpleAdapter adapter = new SimpleAdapter(
                        activity,
                        mapList,
                        R.layout.simple_spinner_item,
                        new String[] { "Name" },
                        new int[] { android.R.id.text1 });
                adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
                subTypeSpinner.setAdapter(adapter);

                bo.setMainTypeID(map.get("ID"));
                bo.setEventTypeID(map.get("EventTypeID"));
                // Re-selects the subtype already stored in bo, so a reopened report shows its
                // saved subtype after the list is rebuilt.
                selectSpinnerItemById(subTypeSpinner, bo.getSubTypeID());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                subTypeSpinner.setAdapter(null);
            }
        });


        subTypeSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                HashMap<String, String> map = (HashMap<String, String>) subTypeSpinner.getSelectedItem();
                if (map == null) {
                    bo.setSubTypeID("");
                    return;
                }

                bo.setSubTypeID(map.get("ID"));

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Losing the selection clears the subtype adapter and the stored subtype ID.
                subTypeSpinner.setAdapter(null);
                bo.setSubTypeID("");
            }
        });


        // The guard keeps repeated calls from rebuilding the adapter and losing the user's current
        // selection.
        if (mainTypeSpinner.getAdapter() == null) {
            ArrayList<HashMap<String,String>> mapList = EventTypeDAO.getTypeList("MainType",new String[] { "ID", "Name","EventTypeID" }, "");
            SimpleAdapter adapter = new SimpleAdapter(
                    activity,
                    mapList,
                    R.layout.simple_spinner_item,
                    new String[] { "Name" },
                    new int[] { android.R.id.text1 });
            adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
            mainTypeSpinner.setAdapter(adapter);
            selectSpinnerItemById(mainTypeSpinner,bo.getMainTypeID());
        }
    }

    /**
     * 选中ID对应的项，仅当当前选中项已是该ID时返回true
     */
    private boolean selectSpinnerItemById(Spinner targetSpinner,String ID)
    {
        if (ID==null || "".equals(ID))
        {
            return false;
        }
        HashMap<String,String> row = null;
        row = (HashMap<String,String>)targetSpinner.getSelectedItem();
        if (row!=null)
        {
            if (row.get("ID").equals(ID)){
                return true;
            }
        }
        if (targetSpinner.getAdapter()!=null && targetSpinner.getAdapter().getCount()>0)
        {
            for(int i=0;i<targetSpinner.getAdapter().getCount();i++) {
                row = (HashMap<String,String>) targetSpinner.getAdapter().getItem(i);
                if (row.get("ID").equals(ID)){
                    targetSpinner.setSelection(i);
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * Runs the same newest-image detection as the camera branch of addPhotoResult. It compresses
     * when over the limit and registers the file in the media library, but does not watermark or
     * list it. It returns the final path, or null after a failure toast.
     */
    public String getPicTakeLocalPath(Activity activity) {
        String strPath = null;
        ContentResolver cr = activity.getContentResolver();

        Cursor c = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, MediaStore.Images.Media._ID + " desc");
        if (c.moveToFirst())
        {
            // Column 1 of the newest row is read as the path, and an empty cursor gives "", so
            // strPath is non-null below.
            strPath = c.getString(1);
        }
        else
        {
            strPath = "";
        }
        c.close();
        File fileCamera = new File(picPath);
        // 媒体库中最新的照片与指定的拍摄路径不同时，判断是否为本次拍摄的照片
        if (strPath != null && !strPath.equalsIgnoreCase(picPath) && new File(strPath).exists())
        {
            File fileLast = new File(strPath);
            if (fileCamera.exists())
            {
                long dvTime = Math.abs(fileLast.lastModified() - fileCamera.lastModified());
                // 时间相近且大小相同，视为重复的媒体库记录
                if (((photoTime > 0 && photoTime < fileLast.lastModified()) || dvTime < 5000) && fileLast.length() == fileCamera.length())
                {
                    // Same duplicate rule as addPhotoResult: same size, and either modified after
                    // the camera launch or within 5 s of the camera file.
                    MultimediaTools.deletePhotoFromSystem(strPath);
                }
            }
            else
            {
                long dvTime = Math.abs(fileLast.lastModified() - Calendar.getInstance().getTimeInMillis());
                long dvLength = Math.abs(fileLast.lastModified() - Calendar.getInstance().getTimeInMillis());
                // Without a camera file, the newest image must be under 10 s old to count as this
                // shot.
                if (dvTime >= 10000)
                {
                    Toast.makeText(activity, "拍摄照片失败.", Toast.LENGTH_LONG).show();
                    return null;
                }
                // Later steps then process the file the camera actually saved.
                picPath = strPath;
            }

        }
        else if (!fileCamera.exists())
        {
            Toast.makeText(activity, "拍摄照片失败.", Toast.LENGTH_LONG).show();
            return null;
        }

        // Cleared so that the next capture starts without a stale launch time.
        photoTime = 0;
        Date fileDate;
        if (fileCamera.exists())
        {
            fileDate = new Date(fileCamera.lastModified());
        }
        else
        {
            fileDate = new Date();
        }


        // 如果大于设置的文件大小，则进行压缩
        if (!"".equals(picPath) && !FileUtil.checkFileSize(picPath))
        {
            Toast.makeText(activity, "您拍摄的照片大小超过" + SysConfig.getPhotoLimitSize() + "KB，系统将自动压缩图片。", Toast.LENGTH_LONG).show();
            Logger.debug("[ReportUtil]", "[addPhotoResult]" + "拍摄的照片大小超过" + SysConfig.getPhotoLimitSize() + "KB，系统将自动压缩图片。");
            // A failed in-place resize returns null, so callers must treat null as no photo.
            if (!MultimediaTools.resizePic(picPath, picPath, SysConfig.getPhotoWidtHeigth()))
            {
                Toast.makeText(activity, "压缩图片失败.", Toast.LENGTH_LONG).show();
                Logger.debug("[ReportUtil]", "[addPhotoResult]" + "压缩图片失败, picPath=" + picPath);
                return null;
            }
        }


        // If the final path differs from the newest library record, it is inserted and returned.
        if (!picPath.equalsIgnoreCase(strPath))
        {
            //插入图片到系统媒体库
            MultimediaTools.insertPhotoIntoSystem(picPath);
            strPath = picPath;
        }
        return strPath;
    }

    /**
     * Returns the file path for a picked image, or null after a toast when there is no data or
     * URI, or the URI cannot be resolved. The intent's data string is passed to uriToPath as well.
     */
    public String getPicAddLocalPath(Activity activity, Intent data) {
        String strPath = null;
        Uri imageUri = null;
        if (data != null) {
            imageUri = data.getData();
        }
        if (imageUri == null) {
            Toast.makeText(activity, "文件无法选择.", Toast.LENGTH_LONG).show();
            return strPath;
        }
        String path = FileUtil.uriToPath(activity, imageUri, data.getDataString());
        if (path == null) {
            Toast.makeText(activity, "文件无法选择.", Toast.LENGTH_LONG).show();
            return strPath;
        }
        strPath = path;
        return strPath;
    }
}
