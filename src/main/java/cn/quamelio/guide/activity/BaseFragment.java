/*
 * Calls lazyLoad every time the fragment is reported visible, and keeps the latest flag in
 * isVisible for subclasses.
 */
package cn.quamelio.guide.activity;

import android.support.v4.app.Fragment;

/**
 * Fragment 基类：页面对用户可见时才加载数据
 */
public abstract class BaseFragment extends Fragment {

	/** 是否对用户可见 */
	protected boolean isVisible;

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		isVisible = isVisibleToUser;
		// lazyLoad runs again on each return to visible, so subclasses must tolerate repeated
		// loads.
		if (isVisibleToUser) {
			lazyLoad();
		}
	}

	/**
	 * 可见时加载数据
	 */
	protected abstract void lazyLoad();
}
