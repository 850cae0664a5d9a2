/*
 * Keeps a static stack of the activities registered through addActivity, so one can be finished on
 * its own or all of them at once.
 */
package cn.quamelio.guide;

import android.app.Activity;

import java.util.Stack;

/**
 * 应用程序Activity管理类：用于Activity管理和应用程序退出
 */
public class AppManager {

	private static Stack<Activity> activityStack = new Stack<Activity>();
	private static AppManager instance = new AppManager();

	private AppManager() {
	}

	/**
	 * 单一实例
	 */
	public static AppManager getAppManager() {
		return instance;
	}

	/**
	 * 添加Activity到堆栈
	 */
	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	/**
	 * 结束指定的Activity
	 */
	public void finishActivity(Activity activity) {
		if (activity != null) {
			activityStack.remove(activity);
			activity.finish();
		}
	}

	/**
	 * 结束所有Activity
	 */
	public void finishAllActivity() {
		// Activities are finished in the order they were added. The stack is cleared only after
		// the loop, so the iteration never sees the list change.
		for (Activity activity : activityStack) {
			activity.finish();
		}
		activityStack.clear();
	}
}
