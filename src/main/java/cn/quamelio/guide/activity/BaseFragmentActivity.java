package cn.quamelio.guide.activity;

import android.support.v4.app.FragmentActivity;

/**
 * 带 Fragment 的页面基类
 */
public class BaseFragmentActivity extends FragmentActivity {
}
