/*
 * Shows a three-page intro built in code: a ViewPager of coloured TextViews, a row of dot views
 * and a done button. Page changes call showPage, which highlights the matching dot and shows the
 * button only on the last page. Tapping the button opens the login screen with an extra named
 * access and finishes this activity, so back does not return here.
 */
package cn.quamelio.guide.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.quamelio.guide.R;
import cn.quamelio.guide.personal_activity.LoginActivity;

/**
 * 首次启动的引导页：左右滑动浏览，最后一页点击进入登录界面
 */
public class WelcomeActivity extends Activity {
	/**
	 * Both arrays are indexed by page position and must have the same length. PAGE_TEXTS.length
	 * sets the page count, the dot count and the index of the last page.
	 */
	private static final String[] PAGE_TEXTS = { "接单管理，随时随地", "服务日历，行程一目了然", "结算提现，安全便捷" };
	private static final int[] PAGE_COLORS = { 0xff3c8fd8, 0xff2fb38a, 0xffe8693c };

	private ViewPager welcome_viewpager;
	private LinearLayout welcome_ll;// 页码圆点
	private TextView welcome_done;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcomeactivity);
		welcome_viewpager = (ViewPager) findViewById(R.id.welcome_viewpager);
		welcome_ll = (LinearLayout) findViewById(R.id.welcome_ll);
		welcome_done = (TextView) findViewById(R.id.welcome_done);

		// Each dot is 10 dp converted to pixels, e.g. 30 px at density 3.0, with half that as its
		// left and right margin.
		int size = (int) (10 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < PAGE_TEXTS.length; i++) {
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
			lp.setMargins(size / 2, 0, size / 2, 0);
			welcome_ll.addView(new View(this), lp);
		}
		welcome_viewpager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return PAGE_TEXTS.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				TextView page = new TextView(WelcomeActivity.this);
				page.setBackgroundColor(PAGE_COLORS[position]);
				page.setTextColor(0xffffffff);
				page.setTextSize(22);
				page.setGravity(Gravity.CENTER);
				page.setText(PAGE_TEXTS[position]);
				container.addView(page);
				return page;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				// Removes the view added in instantiateItem, which returned the view itself as the
				// key matched by isViewFromObject.
				container.removeView((View) object);
			}
		});
		welcome_viewpager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showPage(position);
			}
		});
		// The page listener fires only on changes, so the first page's state is set here.
		showPage(0);

		welcome_done.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(WelcomeActivity.this, LoginActivity.class);
				i.putExtra("access", "access");
				startActivity(i);
				finish();
			}
		});
	}

	/**
	 * 标出当前页的圆点，最后一页显示进入按钮
	 */
	private void showPage(int position) {
		for (int i = 0; i < welcome_ll.getChildCount(); i++) {
			// The selected dot is opaque white and the others half-transparent white.
			welcome_ll.getChildAt(i).setBackgroundColor(i == position ? 0xffffffff : 0x80ffffff);
		}
		welcome_done.setVisibility(position == PAGE_TEXTS.length - 1 ? View.VISIBLE : View.GONE);
	}
}
