/*
 * Shows toasts from any thread: directly on the main thread, otherwise by posting to a Handler
 * bound to the main looper.
 */
package cn.quamelio.guide.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * 界面帮助类：弹出提示，可在任意线程调用
 */
public class UIHelper {

	public static void ToastMessage(Context cont, String msg) {
		ToastMessage(cont, msg, Toast.LENGTH_SHORT);
	}

	public static void ToastMessage(final Context cont, final String msg, final int time) {
		// Comparing loopers skips the extra post when the caller is already on the main thread.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(cont, msg, time).show();
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				Toast.makeText(cont, msg, time).show();
			}
		});
	}
}
