/*
 * Hosts five order-list tabs, each an OrderOtherFragment page in a ViewPager, under a strip of
 * equal-width radio buttons with a sliding indicator image. onCreate runs findViewById, initData,
 * initView and setListener in that order, because the tab titles must exist before the adapter and
 * buttons are built. Swiping a page clicks the matching radio button. The checked-change listener
 * then slides the indicator, selects the pager page, scrolls the strip and recolors the labels, so
 * both controls stay in step through currentIndicatorLeft.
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

public class OrderManageActivity extends BaseFragmentActivity
{
	private TextView order_back;
	private LayoutInflater mInflater;
	private ViewPager mViewPager;
	private SyncHorizontalScrollView mHsv;

	private RadioGroup rg_nav_content;
	private ImageView iv_nav_indicator;
	private RelativeLayout rl_nav;
	private List<String> tabtitle_name;
	
	/**
	 * Holds the indicator's x offset after the last tab change, and is the start point of the next
	 * slide animation.
	 */
	private int currentIndicatorLeft = 0;
	private int indicatorWidth;
	private boolean boo;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_manage);
		
		AppManager.getAppManager().addActivity(this);
		findViewById();
		initData();
		initView();
		setListener();
	}
	private void findViewById()
	{
		order_back=(TextView) findViewById(R.id.order_manage_back);
		mHsv= (SyncHorizontalScrollView) findViewById(R.id.mHsv_order);
		rl_nav = (RelativeLayout) findViewById(R.id.rl_nav_order);
		iv_nav_indicator = (ImageView) findViewById(R.id.iv_nav_indicator_order);
		mViewPager = (ViewPager) findViewById(R.id.route_mViewPager_order);
		rg_nav_content = (RadioGroup) findViewById(R.id.rg_nav_content_order);
		order_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AppManager.getAppManager().finishActivity(OrderManageActivity.this);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		});

	}
	private void initData()
	{
		tabtitle_name= new ArrayList<String>();
		tabtitle_name.add("全部");
		tabtitle_name.add("待付款");
		tabtitle_name.add("已付款");
		tabtitle_name.add("退款");
		tabtitle_name.add("交易结束");
	}
	private void initView()
	{
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Each of the five tabs gets one fifth of the screen width; for example, 1080 px gives 216
		// px per tab and indicator.
		indicatorWidth = dm.widthPixels / 5;
		
		ViewGroup.LayoutParams cursor_Params = iv_nav_indicator.getLayoutParams();
		cursor_Params.width = indicatorWidth;
		iv_nav_indicator.setLayoutParams(cursor_Params);

		// The strip is handed its navigation container and this activity. It gets null for the
		// other two arguments.
		mHsv.setSomeParam(rl_nav, null, null, OrderManageActivity.this);

		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		TabFragmentPagerAdapter mAdapter = new TabFragmentPagerAdapter(getSupportFragmentManager(), tabtitle_name);
		mViewPager.setAdapter(mAdapter);
		// A limit of five on each side keeps all five tab pages attached, so switching tabs does
		// not rebuild their views.
		mViewPager.setOffscreenPageLimit(5);
		initNavigationHSV();
	}
	private void initNavigationHSV()
	{
		rg_nav_content.removeAllViews();
		boo=true;
		for (int i = 0; i < tabtitle_name.size(); i++)
		{
			RadioButton rb = (RadioButton) mInflater.inflate(R.layout.q1_question_nav_radiogroup_item, null);
			// Each button's id equals its child index, which the checked-change listener relies on
			// when it calls getChildAt(checkedId).
			rb.setId(i);
			rb.setText(tabtitle_name.get(i));
			rb.setTextSize(16);
			rb.setTextColor(Color.parseColor("#333333"));
			rb.setLayoutParams(new ViewGroup.LayoutParams(indicatorWidth, ViewGroup.LayoutParams.MATCH_PARENT));

			rg_nav_content.addView(rb);
		}

		// A zero-distance animation with fillAfter resets the indicator to the left edge before
		// the first tab is selected.
		TranslateAnimation animation = new TranslateAnimation(0, 0, 0, 0);
		animation.setInterpolator(new LinearInterpolator());
		animation.setDuration(100);
		animation.setFillAfter(true);
		iv_nav_indicator.startAnimation(animation);

		// setListener has not run yet, so the performClick below happens before the checked-change
		// listener exists. The first tab's highlight is therefore set by hand here.
		mViewPager.setCurrentItem(0, true);
		((RadioButton) rg_nav_content.getChildAt(0)).performClick();
		((RadioButton) rg_nav_content.getChildAt(0)).setTextSize(16);
		((RadioButton) rg_nav_content.getChildAt(0)).setTextColor(Color.parseColor("#ff4400"));

	}
	private void setListener()
	{
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2)
			{
			}
			@Override
			public void onPageSelected(int position)
			{
				// The guard skips pages that have no matching button, since getChildAt would
				// return null.
				if (rg_nav_content != null && rg_nav_content.getChildCount() > position)
				{
					((RadioButton) rg_nav_content.getChildAt(position)).performClick();
				}
			}
			@Override
			public void onPageScrollStateChanged(int arg0)
			{
			}
		});

		rg_nav_content.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		{

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId)
			{
				if (rg_nav_content.getChildAt(checkedId) != null)
				{
					// The slide runs from the old offset to the new button's left edge.
					// currentIndicatorLeft is updated only afterwards, so the next tab change
					// starts from here.
					TranslateAnimation animation = new TranslateAnimation(currentIndicatorLeft, ((RadioButton) rg_nav_content
							.getChildAt(checkedId)).getLeft(), 0f, 0f);
					animation.setInterpolator(new LinearInterpolator());
					animation.setDuration(100);
					animation.setFillAfter(true);
					iv_nav_indicator.startAnimation(animation);
					mViewPager.setCurrentItem(checkedId);

					currentIndicatorLeft = ((RadioButton) rg_nav_content.getChildAt(checkedId)).getLeft();
					if (rg_nav_content.getChildCount() > 2)
					{
						// Tabs at index 2 and up scroll to their own left edge minus the third
						// tab's left edge; tabs 0 and 1 use 0 minus that edge. With 216 px tabs,
						// tab 4 gives 864 − 432 = 432, and tab 0 gives −432.
						mHsv.smoothScrollTo ((checkedId > 1 ? ((RadioButton) rg_nav_content.getChildAt(checkedId))
								.getLeft() : 0)
								- ((RadioButton) rg_nav_content.getChildAt(2)).getLeft(), 0);
					}
					// Every label is reset on each change, so only the checked index keeps the
					// highlight color.
					for(int i=0;i<rg_nav_content.getChildCount();i++){
						if(checkedId==i){
							((RadioButton) rg_nav_content.getChildAt(i)).setTextSize(16);
							((RadioButton) rg_nav_content.getChildAt(i)).setTextColor(Color.parseColor("#ff4400"));
							((RadioButton) rg_nav_content.getChildAt(i)).performClick();
						}else{
							((RadioButton) rg_nav_content.getChildAt(i)).setTextSize(16);
							((RadioButton) rg_nav_content.getChildAt(i)).setTextColor(Color.parseColor("#333333"));
						}
					}			
				}
			}
		});
	}
	
	private class TabFragmentPagerAdapter extends FragmentPagerAdapter
	{
		private List<String> tabTitle;
		public TabFragmentPagerAdapter(FragmentManager fm, List<String> tabTitle)
		{
			super(fm);
			this.tabTitle = tabTitle;
		}
		@Override
		public Fragment getItem(int position)
		{
			// The page position maps to the "status" filter the fragment receives. Page 0 gets an
			// empty string, and pages 3 and 4 get comma-joined lists. A position above 4 would get
			// no "status" argument, but getCount limits positions to the five titles.
			Fragment ft=new OrderOtherFragment();
			Bundle args=new Bundle();
			if(position==0){
				args.putString("status", "");
			}else if(position==1){
				args.putString("status", "0");
			}else if(position==2){
				args.putString("status", "1");
			}else if(position==3){
				args.putString("status", "3,4,5,7");
			}else if(position==4){
				args.putString("status", "2,6");
			}
			ft.setArguments(args);
			return ft;
		}
		@Override
		public int getCount()
		{
			return tabTitle.size();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Only the first back press (repeat count 0) finishes the activity. The method returns
		// false either way, so the key also reaches default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
		{		
				AppManager.getAppManager().finishActivity(this);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
		return false;
	}
}
