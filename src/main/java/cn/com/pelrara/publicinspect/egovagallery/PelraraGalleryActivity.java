/*
 * Lets the user browse device images grouped by folder and pick several, then returns them to the
 * caller. onCreate starts a background MediaStore scan that builds the folder list. When the scan
 * finishes, its message is handled on the main thread: this builds the folder popup and opens
 * either the last saved folder or the first one. Opening a folder lists its image files, clears
 * the selection and installs a new grid adapter, whose MediaPickResult callback keeps
 * selectedImages and the button labels in step. Preview hands lists to GalleryActivity, and
 * finishing returns selectedImages under "photos" with RESULT_OK.
 */
package cn.com.pelrara.publicinspect.egovagallery;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrara.publicinspect.BaseActivity;
import cn.com.pelrara.publicinspect.R;
import cn.com.pelrara.publicinspect.multimedia.GalleryActivity;
import cn.com.pelrara.publicinspect.multimedia.GalleryActivity.ImageBo;
import cn.com.pelrara.publicinspect.util.FileUtil;
import cn.com.pelrara.publicinspect.util.Logger;
import cn.com.pelrara.publicinspect.util.dbaccess.DBSessionHelper;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

/**
 * 
 * <pre>
 * 功  能： 智信图库，按文件夹浏览并多选图片。
 * </pre>
 */
public class PelraraGalleryActivity extends BaseActivity implements ListImageDirPopupWindow.OnImageDirSelected
{

    public static final String TAG = "PelraraGalleryActivity";

    /** 是否支持原图 */
    public static final String  IS_ALLOW_ORIGINAL_PIC = "IS_ALLOW_ORIGINAL_PIC";
    /**
     * Session key holding the absolute path of the last opened folder. selected writes it, and
     * findLastSelectedFolder matches it against each folder's getDir, so the gallery reopens on
     * that folder.
     */
    public static final String KEY_GALLERY_LAST_SELECT_FOLDER = "galleryLastSelectFolder";

    /**
     * Folder whose images fill the grid. The scan points it at the folder with the most images,
     * but selected replaces it, and toAbsolutePaths prefixes every file name with it.
     */
    private File                  currentDir;
    /**
     * Largest image count seen during the scan. Only a strictly larger count moves currentDir, so
     * on a tie the folder met first in the cursor keeps it.
     */
    private int                   maxDirImageCount;
    private ProgressDialog        loadingDialog;
    private GridView              gridView;
    /**
     * Bare image file names of the open folder, sorted newest first by selected and shared with
     * the adapter.
     */
    private List<String>          currentImageNames;
    private int                   screenHeight;
    private ListImageDirPopupWindow dirPopupWindow;
    private TextView               chooseDirText;
    private TextView               previewText;
    private TextView               selectText;
    private RelativeLayout         bottomLayout;
    private Button                 backButton;
    private MultimediaListAdapter adapter;

    /**
     * Optional "uniqueID" extra from the starting intent. It is echoed back on the result only
     * when non-empty, so the caller can match the result.
     */
    private String uniqueId= null;

    private boolean allowOriginalPic = false;

    /** 所有图片目录名，临时变量，用完之后就设置NULL。 */
    private HashSet<String> scannedDirs = new HashSet<>();

    /**图片文件夹列表数据源。*/
    private List<ImageFloder> imageFloders = new ArrayList<>();
    /**
     * 完成选择之后要返回的图片数据对象。
     */
    private ArrayList<ImageBo> selectedImages = new ArrayList<>();

    /**
     * Absolute paths of every image in the open folder. Preview uses them when nothing is
     * selected, and the preview label shows their count as the total.
     */
    private List<String> previewPaths = new ArrayList<>();

    /**
     * Adapter callback. onSelect adopts the adapter's selection list as selectedImages and
     * refreshes both labels; onPicClick opens the whole folder in a multi-select preview at the
     * tapped position.
     */
    MultimediaListAdapter.MediaPickResult mediaPickResult = new MultimediaListAdapter.MediaPickResult()
    {

        @Override
        public void onSelect( List<ImageBo> selectMediaList, List<String> localPaths )
        {
            selectedImages = (ArrayList<ImageBo>) selectMediaList;
            // With nothing selected the label shows the folder total, otherwise selected/total;
            // for example, 3 picked of 20 images gives "预览(3/20)".
            if ( selectMediaList.size() <= 0 )
            {
                previewText.setText("预览(" + localPaths.size() + ")");
            }
            else
            {
                previewText.setText("预览(" + selectMediaList.size() + "/" + localPaths.size() + ")");
            }
            selectText.setText("选择(" + selectMediaList.size() + ")");
        }

        @Override
        public void onPicClick( int position )
        {
            // The paths come from currentImageNames in its sorted order, so position matches the
            // grid. Request code 1005 brings the edited selection back through onActivityResult.
            openPreview(toImageBos(toAbsolutePaths(currentImageNames)), selectedImages, true, position);

        }
    };






    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.g_pelrara_gallery_activity);

        setTitle("智信图库");

        DisplayMetrics outMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        screenHeight = outMetrics.heightPixels;
        // Forwarded unchanged to GalleryActivity in openPreview.
        allowOriginalPic = getIntent().getBooleanExtra(IS_ALLOW_ORIGINAL_PIC, false);

        initViews();
        // Must follow initViews, because the scan's completion handler calls selected, which
        // writes to the grid and labels found there. Without mounted storage the scan returns
        // early, no message arrives and dirPopupWindow stays null.
        scanImages();
        bindListeners();

        //获取uniqueID
        Intent intent = getIntent();
        if(intent.hasExtra("uniqueID")){
            uniqueId = intent.getStringExtra("uniqueID");
        }
    }


    /**
     * 获取最后一次选择的文件夹。
     */
    private ImageFloder findLastSelectedFolder( List<ImageFloder> floders )
    {
        // Returns null when the list is empty, no folder was saved, or the saved path equals no
        // folder's getDir; the handler then falls back to the first folder.
        if ( floders != null && floders.size() > 0 )
        {
            String folder = DBSessionHelper.getSessionData(KEY_GALLERY_LAST_SELECT_FOLDER);
            if ( folder == null || "".equals(folder) )
            {
                return null;
            }
            for ( ImageFloder imageFloder : floders )
            {
                if ( folder.equals(imageFloder.getDir()) )
                {
                    return imageFloder;
                }
            }
        }

        return null;
    }


    /**
     * Wraps each path in an ImageBo; a null list gives an empty result.
     */
    private ArrayList<ImageBo> toImageBos( List<String> src )
    {
        ArrayList<ImageBo> result = new ArrayList<>();
        if ( src != null )
        {
            for ( String path : src )
            {
                result.add(new ImageBo(path));
            }
        }
        return result;
    }

    /**
     * Joins each name onto currentDir with "/", so "a.jpg" in /sdcard/DCIM becomes
     * "/sdcard/DCIM/a.jpg". It yields an empty list while currentDir is null.
     */
    private List<String> toAbsolutePaths( List<String> src )
    {
        List<String> result = new ArrayList<>();
        if ( src != null && currentDir != null )
        {
            for ( String path : src )
            {
                result.add(currentDir.getAbsolutePath() + "/" + path);
            }
        }
        return result;
    }



    /**
     * 初始化文件夹列表弹窗。
     * @param baseDir 默认选中的目录
     */
    private void showDirPopup( ImageFloder baseDir )
    {
        // Sized to full width and 70% of the screen height, for example 1344 pixels on a
        // 1920-pixel screen. It reads imageFloders, so it must be built after the scan fills that
        // list.
        dirPopupWindow = new ListImageDirPopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, (int) (screenHeight * 0.7), imageFloders, LayoutInflater
                .from(getApplicationContext()).inflate(R.layout.g_list_dir, null), baseDir);
        dirPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener()
        {
            @Override
            public void onDismiss()
            {

                // 恢复背景亮度
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1.0f;
                getWindow().setAttributes(lp);
            }
        });
        dirPopupWindow.setOnImageDirSelected(this);
    }

    /**
     * <pre>
     * 功  能： 从所有图片中找到文件夹。<b/>
     * </pre>
     */
    private void scanImages()
    {
        if ( !Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) )
        {
            Toast.makeText(this, "暂无外部存储", Toast.LENGTH_SHORT).show();
            return;
        }

        // The dialog stays up until the handler gets the scan's message.
        loadingDialog = ProgressDialog.show(this, null, "正在加载...");
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {

                Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                ContentResolver mContentResolver = getContentResolver();
                // The two MIME placeholders are bound in order to the selection arguments. Each
                // LIKE clause drops any image whose path contains its fragment anywhere.
                String where = "(" + MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=?) ";
                String sql = where + " and " + MediaStore.Images.Media.DATA + " not like '%/help/helpfiles%' ";
                //默认过滤掉帮助文档下的图片
                String sql2 = sql + " and " + MediaStore.Images.Media.DATA + " not like '%/help/help.files%' ";
                String sql3 = sql2 + " and " + MediaStore.Images.Media.DATA + " not like '%/Map/part%' ";
                // 只查询jpeg和png的图片
                Cursor cursor = mContentResolver.query(mImageUri, null, sql3, new String[]{"image/jpeg", "image/png"}, MediaStore.Images.Media.DATE_MODIFIED);

                String firstImage = null;

                while ( cursor.moveToNext() )
                {
                    try
                    {
                        //获取图片的路径
                        String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                        if ( firstImage == null )
                        {
                            firstImage = path;
                        }

                        //获取该图片的父路径名
                        File parentFile = new File(path).getParentFile();
                        if ( parentFile == null )
                        {
                            continue;
                        }

                        String dirPath = parentFile.getAbsolutePath();
                        // Each directory is handled once. It is marked before being listed, so if
                        // listing throws, the catch leaves it out for the rest of the scan.
                        if ( scannedDirs.contains(dirPath) )
                        {
                            continue;
                        }
                        scannedDirs.add(dirPath);

                        ImageFloder imageFloder = new ImageFloder();
                        imageFloder.setDir(dirPath);
                        //获得该目录下的最新的一张图片路径。
                        imageFloder.setFirstImagePath(getFirstImagePath(dirPath));

                        //只读取目录下的图片，以jpg,png,jpeg等结尾
                        int picSize = parentFile.list(new FilenameFilter()
                        {
                            @Override
                            public boolean accept( File dir, String filename )
                            {
                                // The suffix test is case-sensitive, so names such as IMG.JPG are
                                // neither counted nor shown.
                                if ( filename.endsWith(".jpg") || filename.endsWith(".png") || filename.endsWith(".jpeg") )
                                {
                                    return true;
                                }
                                return false;
                            }
                        }).length;

                        // The count comes from the folder's file listing, not from the MediaStore
                        // rows, so it includes files the query excluded.
                        imageFloder.setCount(picSize);
                        // 名称与文件夹名不同的目录放在最前面
                        if ( imageFloder.getName().equals(imageFloder.getFolderName()) )
                        {
                            // Folders whose getName differs from getFolderName go to index 0, so
                            // later such folders precede earlier ones; the rest are appended in
                            // scan order.
                            imageFloders.add(imageFloder);
                        }
                        else
                        {
                            imageFloders.add(0, imageFloder);
                        }

                        if ( picSize > maxDirImageCount )
                        {
                            maxDirImageCount = picSize;
                            currentDir = parentFile;
                        }
                    }
                    catch ( Exception e )
                    {
                        // A row that throws is logged and skipped, and the loop goes on with the
                        // next row.
                        e.printStackTrace();
                        Logger.error(TAG, "初始化目录异常。");
                    }
                }

                cursor.close();
                //释放图片文件名列表资源。
                scannedDirs = null;
                // The handler does not inspect the message, so this one signal triggers all
                // post-scan work.
                handler.sendEmptyMessage(0x110);
            }


        }).start();
    }
    /**
     * <pre>
     * 功  能： 获取文件夹下最新的一张图片的路径。<b/>
     * </pre>
     */
    private String getFirstImagePath( String dir )
    {
        // Returns dir + "/" + the newest matching file name. It returns null when nothing matches,
        // or when listing fails, because a null array makes Arrays.asList throw and the catch
        // handles it.
        String result = null;
        try
        {
            File file = new File(dir);
            List<String> list = Arrays.asList(file.list(new FilenameFilter()
            {
                @Override
                public boolean accept( File dir, String filename )
                {
                    if ( filename.endsWith(".jpg") || filename.endsWith(".png") || filename.endsWith(".jpeg") )
                    {
                        return true;
                    }
                    return false;
                }
            }));

            // Sorting the fixed-size list from Arrays.asList works because the sort only sets
            // elements in place.
            sortByModifiedTime(dir, list);

            if ( list.size() > 0 )
            {
                result = dir + "/" + list.get(0);
            }
        }
        catch ( Exception e )
        {
            e.printStackTrace();
            Logger.error(TAG, "获取目录中最新的一张图片异常。");
        }

        return result;
    }

    private void sortByModifiedTime( final String baseDir, List<String> list )
    {
        // Orders names newest first: with a at 100 ms and b at 200 ms, diff is 100, so compare
        // returns 1 and a sorts after b. Mapping the long difference to ±1 avoids int overflow,
        // and a missing file reports 0 and sorts last.
        Collections.sort(list, new Comparator()
        {

            @Override
            public int compare( Object object1, Object object2 )
            {
                String dir1 = (String) object1;
                String dir2 = (String) object2;
                return compareModifiedTime(dir1, dir2);
            }
            public int compareModifiedTime( String dir1, String dir2 )
            {
                int result = 0;
                try
                {

                    String parent = baseDir + "/";
                    File file1 = new File(parent + dir1);

                    long mTime1 = file1.lastModified();

                    File file2 = new File(parent + dir2);
                    long mTime2 = file2.lastModified();

                    long diff = mTime2 - mTime1;

                    result = diff > 0 ? 1 : ( diff < 0 ? -1 : 0 );
                }
                catch ( Exception e )
                {
                    e.printStackTrace();
                    Logger.error(TAG, "图片按照时间排序异常。");
                }
                return result;
            }
        });
    }

    /**
     * 初始化控件。
     */
    private void initViews()
    {
        gridView = (GridView) findViewById(R.id.id_gridView);
        chooseDirText = (TextView) findViewById(R.id.id_choose_dir);
        previewText = (TextView) findViewById(R.id.id_preview);
        selectText = (TextView) findViewById(R.id.id_select);
        bottomLayout = (RelativeLayout) findViewById(R.id.id_bottom_ly);
        backButton = (Button) findViewById(R.id.btn_title_back);
    }

    private void bindListeners()
    {
        chooseDirText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                // Before the scan finishes, or when storage was missing, no popup exists, so the
                // tap is ignored.
                if ( dirPopupWindow == null )
                {
                    return;
                }
                dirPopupWindow.setAnimationStyle(R.style.anim_popup_dir);
                dirPopupWindow.showAsDropDown(bottomLayout, 0, 0);

                WindowManager.LayoutParams lp = getWindow().getAttributes();
                // Dims the window while the popup shows; the popup's dismiss listener restores
                // alpha to 1.0.
                lp.alpha = .3f;
                getWindow().setAttributes(lp);
            }
        });

        /**
         * 选择按钮。
         */
        selectText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                finishWithSelection();
            }
        });

        /**
         * 预览按钮。
         */
        previewText.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick( View v )
            {
                try
                {
                    // With no selection it previews every image of the folder, otherwise only the
                    // picked ones. Both use single mode (request 1006), whose result
                    // onActivityResult ignores.
                    openPreview(selectedImages.size() <= 0 ? toImageBos(previewPaths) : selectedImages, null, false, 0);
                }
                catch ( Exception e )
                {
                    e.printStackTrace();
                    Logger.info(TAG, "使用acmesoft自主开发的功能打开异常，采用系统默认打开。");
                    if ( selectedImages.size() <= 0 )
                    {
                        if ( previewPaths.size() > 0 )
                        {
                            FileUtil.openMedia(PelraraGalleryActivity.this, previewPaths.get(0));
                        }
                        else
                        {
                            makeToast("预览的图片数量为空,请选择其他文件夹预览。");
                        }
                    }
                    else
                    {
                        FileUtil.openMedia(PelraraGalleryActivity.this, selectedImages.get(0).localPath);
                    }
                }
            }
        });

        /**
         * 返回按钮。
         */
        backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick( View view )
            {
                finish();
            }
        });
    }
    /**
     * Called from the popup and after the scan. It saves the folder as the last choice, lists its
     * images, clears the selection and replaces the grid adapter, then dismisses the popup, which
     * therefore must already exist.
     */
    @Override
    public void selected( ImageFloder floder )
    {
        DBSessionHelper.saveSession(KEY_GALLERY_LAST_SELECT_FOLDER, floder.getDir());

        currentDir = new File(floder.getDir());
        currentImageNames = Arrays.asList(currentDir.list(new FilenameFilter()
        {
            @Override
            public boolean accept( File dir, String filename )
            {
                if ( filename.endsWith(".jpg") || filename.endsWith(".png") || filename.endsWith(".jpeg") )
                {
                    return true;
                }
                return false;
            }
        }));

        // A fresh list, so picks from the previous folder never carry over.
        selectedImages = new ArrayList<>();
        selectText.setText("选择(0)");

        // Built before the sort below, so previewPaths keeps the order File.list returned while
        // the grid uses the sorted names.
        previewPaths = toAbsolutePaths(currentImageNames);

        sortByModifiedTime(currentDir.getAbsolutePath(), currentImageNames);

        adapter = new MultimediaListAdapter(getApplicationContext(), currentImageNames, R.layout.g_media_grid_item, currentDir.getAbsolutePath(),
                mediaPickResult);
        gridView.setAdapter(adapter);
        // The label uses the count stored at scan time, not the size of the fresh listing.
        previewText.setText("预览(" + floder.getCount() + ")");

        chooseDirText.setText(floder.getFolderName());
        dirPopupWindow.dismiss();

    }




    /**
     * Packs the preview data into extras. modeMulti picks the request code: 1005 for multi-select
     * previews whose selection comes back, 1006 for plain ones.
     */
    private void openPreview( ArrayList<ImageBo> datas, ArrayList<ImageBo> selectedData, boolean modeMulti, int position )
    {
        Intent src = new Intent(this, GalleryActivity.class);
        src.putExtra("GalleryActivity_DATA", datas);
        src.putExtra("GalleryActivity_POS", position);
        src.putExtra("GalleryActivity_mod", modeMulti);
        src.putExtra("GalleryActivity_SELECTED_DATA", selectedData);
        src.putExtra(IS_ALLOW_ORIGINAL_PIC, allowOriginalPic);

        startActivityForResult(src, modeMulti ? 1005 : 1006);
    }

    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data )
    {
        // Only multi-select previews are handled. The returned list replaces the adapter's
        // selection and goes through onSelect, so selectedImages and both labels match the grid.
        if ( requestCode == 1005 )
        {
            if ( data != null )
            {
                ArrayList<ImageBo> selectMediaList = (ArrayList<ImageBo>) data
                        .getSerializableExtra("GalleryActivity_SELECTED_DATA");
                if ( selectMediaList != null )
                {
                    adapter.selectMediaList = selectMediaList;
                    adapter.notifyDataSetChanged();
                    mediaPickResult.onSelect(selectMediaList, previewPaths);
                }
            }
            // RES_CODE_SEND closes the gallery at once with the updated selection.
            if ( resultCode == GalleryActivity.RES_CODE_SEND )
            {
                finishWithSelection();
            }
        }
    }

    /**
     * 完成选择。
     */
    private void finishWithSelection()
    {
        Intent intent = new Intent();
        // The list may be empty when nothing was picked; this method returns it as is.
        intent.putParcelableArrayListExtra("photos", selectedImages);

        if ( uniqueId != null && !"".equals(uniqueId) )
        {
            intent.putExtra("uniqueID", uniqueId);
        }
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Created as a field while the activity is built on the main thread, so handleMessage runs
     * there and can touch views after the background scan.
     */
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage( Message msg )
        {
            // Closes the loading dialog, builds the popup with the saved folder preselected, then
            // opens that folder or the first in the list. With no folders found, the grid stays
            // empty.
            loadingDialog.dismiss();

            ImageFloder lastSelectFolder = findLastSelectedFolder(imageFloders);

            showDirPopup(lastSelectFolder);

            if ( imageFloders != null && imageFloders.size()>0 )
            {
                selected(lastSelectFolder == null ? imageFloders.get(0): lastSelectFolder);
            }

        }
    };

}
