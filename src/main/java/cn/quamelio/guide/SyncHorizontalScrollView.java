/*
 * Shows or hides optional left and right arrow images as the bar scrolls, comparing the scroll
 * offset with the content width and the screen width. setSomeParam captures these values and must
 * be called before scrolling has any effect.
 */
package cn.quamelio.guide;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;

/**
 * 导航栏横向滚动条：左右箭头（可为空）随能否向左、向右滚动而显示或隐藏
 */
public class SyncHorizontalScrollView extends HorizontalScrollView {

	private View view;
	private ImageView leftImage;
	private ImageView rightImage;
	private int windowWidth = 0;

	public SyncHorizontalScrollView(Context context) {
		super(context);
	}

	public SyncHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * @param view 滚动的导航内容
	 * @param leftImage 左箭头，可为空
	 * @param rightImage 右箭头，可为空
	 * @param context 用来取屏幕宽度
	 */
	public void setSomeParam(View view, ImageView leftImage, ImageView rightImage, Activity context) {
		this.view = view;
		this.leftImage = leftImage;
		this.rightImage = rightImage;
		DisplayMetrics dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		windowWidth = dm.widthPixels;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// Until setSomeParam has run, view is null and scrolling changes nothing.
		if (view == null) {
			return;
		}
		if (leftImage != null) {
			leftImage.setVisibility(l > 0 ? View.VISIBLE : View.GONE);
		}
		if (rightImage != null) {
			// The right arrow stays while the content extends past the screen's right edge. With
			// 1500 px of content, a 1080 px screen and offset 300, 1500 > 1380, so it shows. At
			// offset 420, 1500 > 1500 is false, so it hides.
			rightImage.setVisibility(view.getWidth() > windowWidth + l ? View.VISIBLE : View.GONE);
		}
	}
}
