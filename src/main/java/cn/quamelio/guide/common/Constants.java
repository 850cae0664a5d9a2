package cn.quamelio.guide.common;

import cn.quamelio.guide.BuildConfig;

/**
 * 常量
 */
public class Constants {
	/** 是否打印调试信息 */
	public static boolean isOutDebugInfo = BuildConfig.DEBUG;
	/** 列表每页条数 */
	public static int pageLimit = 10;
}
