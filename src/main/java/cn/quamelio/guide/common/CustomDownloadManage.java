/*
 * Downloads the file named by the stored "wordurl" property and opens it with an app that handles
 * its type. checkAppUpdate builds the full URL and the target file. download then streams the file
 * on a new thread and posts openFile to the main thread. UpdateManager reuses download with a
 * fixed APK type and its own failure text.
 */
package cn.quamelio.guide.common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import cn.quamelio.guide.AppContext;
import cn.quamelio.guide.http_urls.URLs;

/**
 * 文件下载查看：后台下载属性 "wordurl" 所指的文件（完整地址，或相对 URLs.URL_HOST 的服务器路径），
 * 保留原文件名存到应用的下载目录（无外部存储时为缓存目录），完成后按扩展名打开
 */
public class CustomDownloadManage {
	private static CustomDownloadManage downloadManage;

	/**
	 * Created lazily without locking; the instance has no fields, so each instance behaves the
	 * same.
	 */
	public static CustomDownloadManage getUpdateManager() {
		if (downloadManage == null) {
			downloadManage = new CustomDownloadManage();
		}
		return downloadManage;
	}

	public void checkAppUpdate(Context context) {
		Context app = context.getApplicationContext();
		String path = AppContext.getInstance().getProperty("wordurl");
		// A missing or empty path stops before any network or file work.
		if (path == null || "".equals(path)) {
			UIHelper.ToastMessage(app, "文件地址为空，下载失败");
			return;
		}
		// Paths starting with "http" are used as given; otherwise one leading slash is dropped and
		// URLs.URL_HOST is put in front, so "/files/a.doc" becomes URL_HOST + "files/a.doc".
		String url = path.startsWith("http") ? path : URLs.URL_HOST + (path.startsWith("/") ? path.substring(1) : path);
		// The last path segment keeps the server's file name and extension, which openFile later
		// uses to pick a type; when there is no segment, the name falls back to "download".
		String name = Uri.parse(url).getLastPathSegment();
		File dir = app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
		// Uses the app's external Downloads directory, or the cache directory when that is
		// unavailable; an existing file with the same name is overwritten by the FileOutputStream.
		File file = new File(dir != null ? dir : app.getCacheDir(), name != null ? name : "download");
		UIHelper.ToastMessage(app, "正在下载文件...");
		download(app, url, file, null, "文件下载失败");
	}

	/**
	 * 后台下载文件，完成后交给能打开它的应用；type 为空时按扩展名取类型，失败时提示 failText
	 */
	static void download(final Context context, final String url, final File file, final String type,
			final String failText) {
		new Thread() {
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(20000);
					conn.setReadTimeout(20000);
					if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
						// A non-200 status is turned into an exception so it takes the same
						// failure path as network errors.
						throw new java.io.IOException("HTTP " + conn.getResponseCode());
					}
					InputStream in = conn.getInputStream();
					OutputStream out = new FileOutputStream(file);
					try {
						AppContext.copy(in, out);
					} finally {
						// The file is closed before openFile is posted, so the viewer receives the
						// complete content.
						out.close();
						conn.disconnect();
					}
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						public void run() {
							openFile(context, file, type);
						}
					});
				} catch (Exception e) {
					if (Constants.isOutDebugInfo) {
						e.printStackTrace();
					}
					// Runs on the worker thread; UIHelper.ToastMessage posts to the main thread
					// itself.
					UIHelper.ToastMessage(context, failText);
				}
			}
		}.start();
	}

	/**
	 * 按扩展名取类型，交给能打开它的应用
	 */
	private static void openFile(Context context, File file, String type) {
		if (type == null) {
			String name = file.getName();
			type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
					name.substring(name.lastIndexOf('.') + 1).toLowerCase());
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), type != null ? type : "*/*");
		// Needed because the context may be the application context, which has no task of its own
		// to start the activity in.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// When no app can handle the intent, startActivity throws, and the catch shows a toast
		// instead of crashing.
		try {
			context.startActivity(intent);
		} catch (Exception e) {
			UIHelper.ToastMessage(context, "没有可以打开该文件的应用");
		}
	}
}
