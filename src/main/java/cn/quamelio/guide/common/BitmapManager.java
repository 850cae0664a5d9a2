/*
 * Loads network images into ImageViews. loadBitmap checks a shared in-memory LRU cache keyed by
 * URL; on a miss it shows the default bitmap and queues a download on a pool of four threads. A
 * successful download is cached, then handed back on the main thread, where the callback sets it
 * only if the view's tag is null or still equals that URL. The cache, pool and handler are static,
 * so all instances share them.
 */
package cn.quamelio.guide.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import cn.quamelio.guide.OnImageDownload;

/**
 * 网络图片加载：先显示默认图，后台下载后按 url 缓存在内存并显示
 */
public class BitmapManager {
	/** 按 url 缓存的图片，最多占用可用内存的八分之一 */
	private static final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 8)) {
		// Measures entries in bytes (row bytes × height), so the limit of maxMemory/8 bytes counts
		// memory, not entries; for example, a 100×100 ARGB_8888 image has 400 row bytes and counts
		// 40,000.
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getRowBytes() * value.getHeight();
		}
	};
	/**
	 * At most four downloads run at once; further jobs wait in the pool's queue.
	 */
	private static final ExecutorService pool = Executors.newFixedThreadPool(4);
	private static final Handler handler = new Handler(Looper.getMainLooper());

	private Bitmap defaultBmp;

	public BitmapManager(Bitmap defaultBmp) {
		this.defaultBmp = defaultBmp;
	}

	/**
	 * 加载图片：缓存中有则直接显示，否则先显示默认图再下载
	 */
	public void loadBitmap(final String url, final ImageView imageView) {
		Bitmap bitmap = cache.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		imageView.setImageBitmap(defaultBmp);
		queueJob(url, imageView, new OnImageDownload() {
			public void onDownloadSucc(Bitmap bitmap, String url, ImageView mImageView) {
				// 视图已改显示其它图片（tag 不同）时不再设置
				Object tag = mImageView.getTag();
				// Protects reused views: a row whose tag now holds another URL keeps its newer
				// image, while an untagged view accepts any finished download.
				if (tag == null || url.equals(tag)) {
					mImageView.setImageBitmap(bitmap);
				}
			}
		});
	}

	/**
	 * 后台下载图片，成功后在主线程回调
	 */
	private void queueJob(final String url, final ImageView imageView, final OnImageDownload download) {
		pool.execute(new Runnable() {
			public void run() {
				final Bitmap bitmap = downloadBitmap(url);
				// A failed download is not cached, so the next loadBitmap for that URL tries
				// again; the view keeps the default image meanwhile.
				if (bitmap == null) {
					return;
				}
				// Stored from the worker thread; android.util.LruCache synchronizes its get and
				// put.
				cache.put(url, bitmap);
				handler.post(new Runnable() {
					public void run() {
						download.onDownloadSucc(bitmap, url, imageView);
					}
				});
			}
		});
	}

	private static Bitmap downloadBitmap(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(20000);
			conn.setReadTimeout(20000);
			// Any status other than 200 yields null, as does content that BitmapFactory cannot
			// decode.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			if (Constants.isOutDebugInfo) {
				e.printStackTrace();
			}
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
