/*
 * Gives subclasses a shorthand to start another activity by class, optionally copying a Bundle
 * into the Intent extras.
 */
package cn.quamelio.guide.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Activity 基类：页面跳转
 */
public class BaseActivity extends Activity {

	/**
	 * 打开新的页面
	 */
	public void openActivity(Class<?> pClass) {
		openActivity(pClass, null);
	}

	/**
	 * 打开新的页面，pBundle 作为 Intent 的参数
	 */
	public void openActivity(Class<?> pClass, Bundle pBundle) {
		Intent intent = new Intent(this, pClass);
		// A null bundle adds no extras.
		if (pBundle != null) {
			intent.putExtras(pBundle);
		}
		startActivity(intent);
	}
}
