/*
 * Loads a drawable off the main thread and delivers it to the callback on the main looper. It uses
 * a cache file named from the MD5 of the URL: when that file exists it is read, otherwise the
 * image is downloaded and written there. Each loadDrawable call starts its own thread.
 */
package com.alriRo.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import java.io.File;

/**
 * 异步加载图片：手机缓存中有则读缓存，否则下载并写入缓存，完成后在主线程回调
 */
public class AsyncImageLoader {

	private Context context;
	/**
	 * Bound to the main looper, so the callback runs on the UI thread whichever thread called
	 * loadDrawable.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	public AsyncImageLoader(Context context) {
		this.context = context;
	}

	public void loadDrawable(final String imageUrl, final int sampleSize, final AsyncImageLoaderCallback callback) {
		new Thread() {
			@Override
			public void run() {
				Drawable drawable = null;
				try {
					String fileName = MD5Util.getMD5(imageUrl.getBytes());//以url的MD5为缓存文件名
					// 同一文件一次一个: 别的线程正在写的缓存文件不会被读到一半
					synchronized (fileName.intern()) {
						File file = FileUtils.getFileFromPhoneCache(context, "", fileName);
						drawable = file.exists() ? HttpDownloadUtil.loadImageFromUrl(file.toURI().toString(), sampleSize)
								: HttpDownloadUtil.loadImageFromUrlWrite2Cache(imageUrl, sampleSize, FileUtils.getPhoneCacheDirPath(context), fileName, false);
					}
				} catch (Exception e) {
				}
				// Any failure during the lookup or download leaves drawable null. The callback is
				// still posted, so callers must handle a null image.
				final Drawable result = drawable;
				handler.post(new Runnable() {
					public void run() {
						callback.imageLoaded(result);
					}
				});
			}
		}.start();
	}

	public interface AsyncImageLoaderCallback {
		void imageLoaded(Drawable imageDrawable);
	}
}
