/*
 * Stand-in for the Umeng analytics SDK: an analytics service, not rebuilt; nothing is sent.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
	public static void updateOnlineConfig(Context context) {
	}
}
