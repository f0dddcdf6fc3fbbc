/*
 * Wraps the Universal Image Loader singleton so that image views can be filled from URLs or local
 * files. init builds one global configuration, with an LRU memory cache and an unlimited disk
 * cache in the temporary media directory, and hands it to the shared ImageLoader that every load
 * call uses. The load overloads all end in the three-argument load with options, which stores the
 * last requested URL in the view's tag and skips a repeat request for the same URL on the same
 * view. Default display options are built once and reused, and the two clear methods empty the
 * library's caches.
 */
package cn.com.pelrara.publicinspect.util.img;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import cn.com.pelrara.publicinspect.R;
import cn.com.pelrara.publicinspect.util.Logger;
import cn.com.pelrara.publicinspect.util.constance.Directory;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import java.io.File;

/** 图片加载类 */
public class UImageloader
{
    /**
     * Null until the first default load, then filled by getDefaultDisplayImageOptions and shared
     * by every call that passes no options of its own.
     */
    private static DisplayImageOptions defaultOptionsCache = null;

    /** 初始化 */
    public static void init(Context context)
    {
        // 图片的缓存目录
        File cacheDir = new File(Directory.DIR_TEMP_MEDIA.toString());

        // 检查目录，不存在则创建
        if (!cacheDir.exists())
        {
            // mkdirs also creates missing parent directories, so a nested media path works on a
            // fresh install.
            cacheDir.mkdirs();
        }

        // 配置
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
        // Bitmaps kept in memory are decoded to at most 480x800 rather than to the device screen
        // size.
        config.memoryCacheExtraOptions(480, 800); // default = device screen
        // dimensions
        // 算法加载缓存的图片的max尺寸
        config.diskCacheExtraOptions(480, 800, null);
        config.threadPoolSize(3); // default，加载图片的线程数
        config.threadPriority(Thread.NORM_PRIORITY - 2);
        config.tasksProcessingOrder(QueueProcessingType.FIFO); // default
        config.threadPriority(Thread.NORM_PRIORITY - 2); // 线程优先级

        config.denyCacheImageMultipleSizesInMemory(); // 不允许同一张的缓存有多个尺寸
        // 5 * 1024 * 1024 is 5,242,880 bytes, the most the LRU memory cache holds before evicting
        // the least recently used bitmaps.
        config.memoryCache(new LruMemoryCache(5 * 1024 * 1024));
        config.memoryCacheSize(5 * 1024 * 1024); // 内存缓存的大小 5M
        config.memoryCacheSizePercentage(13); // 内存缓存大小占有总大小的百分比
        config.diskCache(new UnlimitedDiskCache(cacheDir));
        config.diskCacheSize(100 * 1024 * 1024); // 磁盘缓存的大小 100M
        config.diskCacheFileCount(100); // 磁盘缓存的文件数量
        // Cache file names come from the hash code of the image URI, so one URI always maps to the
        // same file in cacheDir.
        config.diskCacheFileNameGenerator(new HashCodeFileNameGenerator());
        config.imageDownloader(new BaseImageDownloader(context));
        config.defaultDisplayImageOptions(DisplayImageOptions.createSimple());

        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config.build());
    }

    public static ImageLoader getImageLoader()
    {
        return ImageLoader.getInstance();
    }

    public static void load(String url, final ImageView imgv)
    {
        load(url, imgv, getDefaultDisplayImageOptions());
    }

    public static void loadFromLocal(String localPath, final ImageView imgv)
    {
        load(ImageDownloader.Scheme.FILE.wrap(localPath), imgv);
    }

    /**
     * 加载图片方法，如果本地存在直接从本地加载
     * 
     * @param onLineUrl 网络地址
     * @param offLinePath 本地路径
     * @param imgv
     */
    public static void load(String onLineUrl, String offLinePath, final ImageView imgv)
    {
        // The file's existence is checked at each call, and an existing local copy always wins
        // over the online URL.
        File f = new File(offLinePath);
        if (f.exists())
        {
            loadFromLocal(offLinePath, imgv);
        }
        else
        {
            load(onLineUrl, imgv);
        }
    }

    public static void load(String url, final ImageView imgv, int failedDrawableId)
    {
        // Only the empty-URI and failure images are set by the caller. The loading image stays the
        // standard download placeholder.
        load(url, imgv, failedDrawableId, R.drawable.g_media_pic_download);
    }

    public static void load(String url, final ImageView imgv, int failedDrawableId, int loadingDrawableId)
    {
        // A fresh builder is used on each call, so these per-call drawables never change the
        // shared defaultOptionsCache.
        DisplayImageOptions.Builder builder = getDefaultDisplayImageOptionsBuilder();
        builder.showImageForEmptyUri(failedDrawableId);
        builder.showImageOnFail(failedDrawableId);
        builder.showImageOnLoading(loadingDrawableId);
        load(url, imgv, builder.build());
    }
    
    public static void loadByResID(final ImageView imgv, int failedDrawableId)
    {
    	imgv.setImageResource(failedDrawableId);
    	// Clearing the tag means a later load of the URL shown before is not skipped by the tag
    	// check in load.
    	imgv.setTag(null);
    }
    
    public static void loadByRes(final ImageView imgv, Drawable bm)
    {
    	imgv.setImageDrawable(bm);
    	imgv.setTag(null);
    }

    // 加载图片方法
    public static void load(String url, final ImageView imgv, DisplayImageOptions options)
    {
        // The tag is cast to String, so a view whose tag holds another type throws
        // ClassCastException here.
        String oldUrl = (String) imgv.getTag();
        if (oldUrl == null || !oldUrl.equals(url))
        {
            imgv.setTag(url);
            // The false flag tells the wrapper not to check the view's actual size.
            ImageViewAware imageAware = new ImageViewAware(imgv, false);
            ImageLoader.getInstance().displayImage(url, imageAware, options);
        }
    }

    // 获得默认的图片配置选项
    public static DisplayImageOptions.Builder getDefaultDisplayImageOptionsBuilder()
    {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.showImageOnLoading(R.drawable.g_media_pic_download); // 下载过程中图片
        builder.showImageForEmptyUri(R.drawable.g_media_pic_failed); // 加载的图片的url为空的时候显示的图片
        builder.showImageOnFail(R.drawable.g_media_pic_failed); // 显示加载图片失败的图片
        builder.cacheInMemory(true); // 缓存在内存
        builder.cacheOnDisk(true); // 缓存在硬盘
        // RGB_565 uses 2 bytes per pixel, so a 480x800 bitmap takes 768,000 bytes instead of
        // 1,536,000 with ARGB_8888.
        builder.bitmapConfig(Bitmap.Config.RGB_565);// 图片的编码方案
        builder.delayBeforeLoading(100); // 加载前的等待时间 毫秒
        builder.build();
        return builder;
    }

    public static DisplayImageOptions getDefaultDisplayImageOptions()
    {
        if (defaultOptionsCache == null)
        {
            defaultOptionsCache = getDefaultDisplayImageOptionsBuilder().build();
        }
        return defaultOptionsCache;
    }
    
    public static void clearMemoryClick()
    {
    	Logger.debug("[UImageloader]", "清除内存缓存");
        ImageLoader.getInstance().clearMemoryCache();
    }
    
    public static void clearDiskClick()
    {
    	Logger.debug("[UImageloader]", "清除本地缓存");
        ImageLoader.getInstance().clearDiskCache();
    }

}
