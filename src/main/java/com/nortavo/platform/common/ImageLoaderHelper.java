/*
 * Loads an image URL into an ImageView with Universal Image Loader, using display options shared
 * by every call. Each call first initializes the global loader with a configuration built from the
 * given context: five threads, LIFO order, and a disk cache on external storage under cache/fo
 * with MD5 file names. The loader keeps the configuration from its first successful init, so later
 * configurations have no effect. The load is then started with the caller's listener.
 */
package com.nortavo.platform.common;

import android.content.Context;
import android.os.Environment;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;

public final class ImageLoaderHelper {
    private static ImageLoader imageLoader;
	private static DisplayImageOptions options;
	static {
		// Null drawables mean nothing is shown while loading, for an empty URI or on failure.
		// EXACTLY_STRETCHED scales the image to the target size, and considerExifParams applies
		// EXIF orientation.
		options = new DisplayImageOptions.Builder().showImageOnLoading(null)
				.showImageForEmptyUri(null).showImageOnFail(null)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.cacheInMemory(true).cacheOnDisk(true)
				.considerExifParams(true).build();
	}

	public static void display(String imageUrl, ImageView image,
			Context context, ImageLoadingListener listener) {
		imageLoader = ImageLoader.getInstance();
		// The memory cache is limited by use frequency to 5 × 1024 × 1024 = 5,242,880 bytes.
		// Images are decoded for the memory cache at no more than 480 × 800. Downloads time out
		// after 5 s to connect and 30 s to read.
		imageLoader.init(new ImageLoaderConfiguration.Builder(context)
                .memoryCacheExtraOptions(480, 800) // 内存缓存文件的最大长宽
                .diskCacheExtraOptions(480, 800, null)
                .threadPoolSize(5) // 线程池内加载的数量
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new UsingFreqLimitedMemoryCache(5 * 1024 * 1024))
                .memoryCacheSize(2 * 1024 * 1024)
                .diskCacheSize(50 * 1024 * 1024)
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .diskCacheFileCount(100) // 缓存的File数量
                .diskCache(new UnlimitedDiskCache(new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "cache" + File.separator + "fo")))
                .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
                .imageDownloader(new BaseImageDownloader(context, 5 * 1000, 30 * 1000)) // connectTimeout, readTimeout
                .writeDebugLogs()
                .build());


		// Loads asynchronously; the listener receives the load events.
		imageLoader.displayImage(imageUrl, image, options, listener);
	}

}
