/*
 * Clears the launcher icon badge by broadcasting a zero count together with this package name and
 * the AccessActivity class name; only receivers registered for that action respond to it.
 */
package cn.quamelio.guide.common;

import android.content.Context;
import android.content.Intent;

import cn.quamelio.guide.activity.AccessActivity;

/**
 * 桌面图标角标
 */
public class BadgeUtil {

	/**
	 * 清除桌面图标上的未读数（通用的角标广播）
	 */
	public static void resetBadgeCount(Context context) {
		Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
		intent.putExtra("badge_count", 0);
		intent.putExtra("badge_count_package_name", context.getPackageName());
		intent.putExtra("badge_count_class_name", AccessActivity.class.getName());
		context.sendBroadcast(intent);
	}
}
