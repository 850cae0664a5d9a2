/*
 * Hosts four status tabs of customized requests: a row of radio buttons inside a horizontal scroll
 * view, a sliding indicator under them, and a ViewPager of CustomizedAllFragment pages. onCreate
 * must run in order: views, then titles, then layout and pager, then listeners. The pager and the
 * radio group drive each other. A page change clicks the matching button, and a checked change
 * moves the indicator, scrolls the strip and selects the page. Radio button ids equal tab indexes,
 * so checkedId serves both as a child index and as a pager position.
 */
package cn.quamelio.guide.worktable_activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.quamelio.guide.AppManager;
import cn.quamelio.guide.R;
import cn.quamelio.guide.SyncHorizontalScrollView;
import cn.quamelio.guide.activity.BaseFragmentActivity;

import java.util.ArrayList;
import java.util.List;

//定制管理
public class CustomizedManageActivity extends BaseFragmentActivity {

	private SyncHorizontalScrollView mHsv;
	private TextView customized_back;
	// HSV内部的=========================================
	private RelativeLayout rl_nav;
	private ImageView iv_nav_indicator;
	private RadioGroup rg_nav_content;
	private ViewPager mViewPager;
	private List<String> tabtitle_name;
	private LayoutInflater mInflater;
	/**
	 * Indicator x at the end of its last animation, used as the start of the next one.
	 */
	private int currentIndicatorLeft;
	/**
	 * Screen width divided by the tab count; also the width of every tab button.
	 */
	private int indicatorWidth;
	private boolean boo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_customized_manage);
		AppManager.getAppManager().addActivity(this);
		findViewById();
		initData();
		initView();
		setListener();
	}
	
	private void findViewById() {
		customized_back = (TextView) findViewById(R.id.customized_manage_back);
		mHsv = (SyncHorizontalScrollView) findViewById(R.id.mHsv);
		rl_nav = (RelativeLayout) findViewById(R.id.rl_nav);
		iv_nav_indicator = (ImageView) findViewById(R.id.iv_nav_indicator);
		mViewPager = (ViewPager) findViewById(R.id.route_mViewPager);
		rg_nav_content = (RadioGroup) findViewById(R.id.rg_nav_content);
		customized_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AppManager.getAppManager().finishActivity(CustomizedManageActivity.this);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		});
	}
	
	private void initData() {
		// Order matters: a title's position in this list is its tab index, and the pager adapter
		// maps that index to a status argument.
		tabtitle_name = new ArrayList<String>();
		tabtitle_name.add("全部");
		tabtitle_name.add("待回复");
		tabtitle_name.add("已回复");
		tabtitle_name.add("已下单");
	}

	private void initView() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// A 1080-pixel-wide screen, for example, gives 270-pixel tabs and indicator; the 4 must
		// match the number of titles for the buttons to fill the width.
		indicatorWidth = dm.widthPixels / 4; //多少条记录，将宽度改成 1/多少
		// 设置滚动条的光标的宽度=屏幕宽度/4
		ViewGroup.LayoutParams cursor_Params = iv_nav_indicator.getLayoutParams();
		cursor_Params.width = indicatorWidth;// 初始化滚动条宽度
		iv_nav_indicator.setLayoutParams(cursor_Params);
		// 初始化HorizontalScrollView
		mHsv.setSomeParam(rl_nav, null, null, this);
		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		TabFragmentPagerAdapter mAdapter = new TabFragmentPagerAdapter( getSupportFragmentManager(), tabtitle_name);
		mViewPager.setAdapter(mAdapter);
		// With four pages and a limit of 4, every page stays within the offscreen range, so its
		// view is kept while tabs are switched.
		mViewPager.setOffscreenPageLimit(4);
		initNavigationHSV();
	}
	
	private void initNavigationHSV() {
		// Rebuilds the buttons from tabtitle_name.
		rg_nav_content.removeAllViews();
		boo = true;
		for (int i = 0; i < tabtitle_name.size(); i++) {
			RadioButton rb = (RadioButton) mInflater
					.inflate(R.layout.q1_question_nav_radiogroup_item, null);
			// Id equals index; the checked-change listener and onPageSelected rely on this.
			rb.setId(i);
			rb.setText(tabtitle_name.get(i));
			rb.setTextSize(16);
			rb.setTextColor(Color.parseColor("#333333"));
			rb.setLayoutParams(new ViewGroup.LayoutParams(indicatorWidth,
					ViewGroup.LayoutParams.MATCH_PARENT));
			rg_nav_content.addView(rb);
		}
		// A zero-distance animation with fillAfter pins the indicator at x 0, matching the initial
		// currentIndicatorLeft of 0.
		TranslateAnimation animation = new TranslateAnimation(0, 0, 0, 0);
		animation.setInterpolator(new LinearInterpolator());
		animation.setDuration(100);
		animation.setFillAfter(true);
		iv_nav_indicator.startAnimation(animation);
		// This runs from initView before setListener, so the click below checks button 0 without
		// reaching the checked-change listener; that is why its highlight is applied by hand.
		mViewPager.setCurrentItem(0, true);
		((RadioButton) rg_nav_content.getChildAt(0)).performClick();
		((RadioButton) rg_nav_content.getChildAt(0)).setTextSize(16);
		((RadioButton) rg_nav_content.getChildAt(0)).setTextColor(Color.parseColor("#ff4400"));
	}
	
	private void setListener() {
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			public void onPageSelected(int position) {
				// Guards against a position with no button; clicking the button routes the change
				// through the checked-change listener.
				if (null != rg_nav_content && rg_nav_content.getChildCount() > position) {
					((RadioButton) rg_nav_content.getChildAt(position)).performClick();
				}
			}

			public void onPageScrollStateChanged(int state) {

			}
		});
		
		rg_nav_content.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The animation runs from the last recorded left to the checked button's left, and
				// fillAfter keeps the indicator there.
				if (rg_nav_content.getChildAt(checkedId) != null) {
					TranslateAnimation animation = new TranslateAnimation(
							currentIndicatorLeft, ((RadioButton) rg_nav_content.getChildAt(checkedId)) .getLeft(), 0f, 0f);
					animation.setInterpolator(new LinearInterpolator());
					animation.setDuration(100);
					animation.setFillAfter(true);
					// 执行位移动画
					iv_nav_indicator.startAnimation(animation);
					mViewPager.setCurrentItem(checkedId);// ViewPager 跟随一起 切换
					// 记录当前 滚动条的left 横坐标值
					currentIndicatorLeft = ((RadioButton) rg_nav_content.getChildAt(checkedId)).getLeft();
					// Scrolls so the checked button lines up where the third button sits. With
					// 270-pixel buttons side by side, tab 3 scrolls to 810 − 540 = 270. For tabs 0
					// and 1 the target is negative, and the strip goes back to its start.
					if(rg_nav_content.getChildCount() > 2){
						// HorizontalScrollView移动
						//HorizontalScrollView移动到当期的位置
						mHsv.smoothScrollTo((checkedId > 1 ? ((RadioButton) rg_nav_content.getChildAt(checkedId)).getLeft() : 0) 
								//减去第三个按钮的位置
								- ((RadioButton) rg_nav_content.getChildAt(2)).getLeft(), 0);
					}
					// Recolors every button: the checked one gets the highlight color and the rest
					// the normal color.
					for (int i = 0; i < rg_nav_content.getChildCount(); i++) {
						if (checkedId == i) {
							((RadioButton) rg_nav_content.getChildAt(i)).setTextSize(16);
							((RadioButton) rg_nav_content.getChildAt(i)).setTextColor(Color.parseColor("#ff4400"));
							((RadioButton) rg_nav_content.getChildAt(i)).performClick();
						} else {
							((RadioButton) rg_nav_content.getChildAt(i)).setTextSize(16);
							((RadioButton) rg_nav_content.getChildAt(i)).setTextColor(Color.parseColor("#333333"));
						}
					}
				}
			}
		});
	}
	//ViewPager适配器
	private class TabFragmentPagerAdapter extends FragmentPagerAdapter {
		private List<String> tabTitle;

		public TabFragmentPagerAdapter(FragmentManager fm, List<String> tabTitle) {
			super(fm);
			this.tabTitle = tabTitle;
		}

		/**
		 * FragmentPagerAdapter calls this when it holds no fragment for the position yet, and each
		 * call makes a new list fragment.
		 */
		public Fragment getItem(int position) {
			Fragment ft = new CustomizedAllFragment();
			Bundle args = new Bundle();
			// Tab 0 gets an empty status (all requests); tabs 1 to 3 get position − 1, i.e. "0",
			// "1" and "2".
			if (position==0) {
				args.putString("status", "");
			}else{
				args.putString("status", (position-1)+"");
			}
			ft.setArguments(args);
			return ft;
		}

		@Override
		public int getCount() {
			return tabTitle.size();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first event of a key press finishes the activity, so holding back does not
		// repeat it.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			AppManager.getAppManager().finishActivity(this);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
		return false;
	}
}
