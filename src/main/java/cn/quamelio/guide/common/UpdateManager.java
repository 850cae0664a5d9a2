/*
 * Offers an app update when the server's version is newer. checkAppUpdate compares the given
 * version with the installed versionName and shows a dialog with the release notes. On confirm,
 * downloadApk fetches the URL stored as "updateVersionUrl" through CustomDownloadManage.download,
 * which opens the saved file as an APK.
 */
package cn.quamelio.guide.common;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import java.io.File;

import cn.quamelio.guide.AppContext;
import cn.quamelio.guide.R;

/**
 * 版本更新：服务器版本较新时提示，确认后下载安装包并打开安装
 */
public class UpdateManager {
	private static UpdateManager updateManager;

	public static UpdateManager getUpdateManager() {
		if (updateManager == null) {
			updateManager = new UpdateManager();
		}
		return updateManager;
	}

	/**
	 * 检查更新：versionnum 比当前版本新时弹出更新对话框；isShowMsg 为 true 时在已是最新版本时也提示
	 */
	public void checkAppUpdate(Context context, String versionnum, String remark, boolean isShowMsg) {
		// Only a strictly greater server version prompts; an equal version counts as current.
		if (compareVersion(versionnum, getCurrentVersion(context)) > 0) {
			showNoticeDialog(context, remark);
		} else if (isShowMsg) {
			UIHelper.ToastMessage(context, "您当前已经是最新版本");
		}
	}

	/**
	 * 当前安装的版本名
	 */
	private String getCurrentVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// An empty current version compares as 0, so any server version with a non-zero
			// segment counts as newer.
			return "";
		}
	}

	/**
	 * 按“.”分段逐段比较数字，缺少的段按0计
	 */
	private static int compareVersion(String v1, String v2) {
		// String.valueOf turns a null version into the text "null", whose single segment counts as
		// 0.
		String[] a = String.valueOf(v1).split("\\.");
		String[] b = String.valueOf(v2).split("\\.");
		// For "1.2.10" against "1.2.9", the segments 1 and 2 match, then 10 > 9 gives 1; "1.2"
		// against "1.2.0" is equal because a missing segment counts as 0, and non-numeric segments
		// also count as 0.
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			int x = i < a.length ? StringUtils.toInt(a[i].trim()) : 0;
			int y = i < b.length ? StringUtils.toInt(b[i].trim()) : 0;
			if (x != y) {
				return x > y ? 1 : -1;
			}
		}
		return 0;
	}

	private void showNoticeDialog(final Context context, String remark) {
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.updateversion_dialog);
		((TextView) dialog.findViewById(R.id.update_dialog_content)).setText(remark);
		dialog.findViewById(R.id.update_dialog_left_cancel).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.findViewById(R.id.update_dialog_right_sure).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				// Passes the application context, so the download thread holds no reference to the
				// activity that showed the dialog.
				downloadApk(context.getApplicationContext());
			}
		});
		dialog.show();
	}

	/**
	 * 后台下载安装包，完成后打开安装界面
	 */
	private void downloadApk(Context context) {
		String url = AppContext.getInstance().getProperty("updateVersionUrl");
		File dir = context.getExternalFilesDir(null);
		// Uses the same file name every time, so a new download overwrites the previous APK.
		File apk = new File(dir != null ? dir : context.getCacheDir(), "update.apk");
		UIHelper.ToastMessage(context, "正在下载新版本...");
		CustomDownloadManage.download(context, url, apk, "application/vnd.android.package-archive", "下载新版本失败");
	}
}
