/*
 * Hosts the app's four sections as tabs of a TabActivity, each tab launching its own activity, and
 * switches between them from a RadioGroup rather than the TabHost's own indicators. Selecting the
 * messages tab also clears the stored message count and the launcher badge. Back is intercepted: a
 * first press shows a toast, and a second press within two seconds logs out, finishes every
 * tracked activity and closes this one.
 */
package cn.quamelio.guide.activity;

import android.annotation.SuppressLint;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.Toast;

import cn.quamelio.guide.AppContext;
import cn.quamelio.guide.AppManager;
import cn.quamelio.guide.R;
import cn.quamelio.guide.common.BadgeUtil;
import cn.quamelio.guide.guide_activity.G01_GuiderValuableBook;
import cn.quamelio.guide.personal_activity.P01_PersonalActivity;
import cn.quamelio.guide.worktable_activity.W01_WorktableActivity;

import com.easemob.chatuidemo.activity.HxMainActivity;

public class MainActivity extends TabActivity{
	private TabHost vTabHost;
	private long mkeyTime;
	public static final String TAG = MainActivity.class.getSimpleName();
	private Toast mBackToast;
	private final String TAB_WORK = "WORK_ACTIVITY";
	private final String TAB_IMFOR = "IMFOR_ACTIVITY";
	private final String TAB_GUIDER = "GUIDER_BOOK";
	private final String TAB_PERSONAL = "PERSONAL_ACTIVITY";
	private RadioGroup mTabButtonGroup;
	public AppContext appContext;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Must run before initView, which registers a listener on the RadioGroup looked up here.
		findViewById();
		// 填充数据
		initView();
		appContext =(AppContext) getApplication();
	}

	private void findViewById() {
		mTabButtonGroup = (RadioGroup) findViewById(R.id.main_radio);
	}

	private void initView() {
		// 获得tabhost容器组件
		vTabHost = this.getTabHost();

		// 给tabhost里添加标签
		Intent i_work = new Intent(this,W01_WorktableActivity.class);
		Intent i_imfor = new Intent(this,HxMainActivity.class);
		Intent i_guider = new Intent(this,G01_GuiderValuableBook.class);
		Intent i_person = new Intent(this,P01_PersonalActivity.class);
		vTabHost.addTab(vTabHost.newTabSpec(TAB_WORK)
				.setIndicator(TAB_WORK).setContent(i_work));
		vTabHost.addTab(vTabHost.newTabSpec(TAB_IMFOR)
				.setIndicator(TAB_IMFOR).setContent(i_imfor));
		vTabHost.addTab(vTabHost.newTabSpec(TAB_GUIDER)
				.setIndicator(TAB_GUIDER).setContent(i_guider));
		vTabHost.addTab(vTabHost.newTabSpec(TAB_PERSONAL)
				.setIndicator(TAB_PERSONAL).setContent(i_person));

		vTabHost.setCurrentTabByTag(TAB_WORK);
		mTabButtonGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Button order differs from tab order: radio_button3 selects the personal
						// tab and radio_button4 the guide tab, while the guide tab was added
						// third. A checked id with no case leaves the current tab unchanged.
						switch (checkedId) {
						case R.id.radio_button1:
							vTabHost.setCurrentTabByTag(TAB_WORK);
							break;
						case R.id.radio_button2:
							vTabHost.setCurrentTabByTag(TAB_IMFOR);
							// Entering the messages tab empties the stored msgNum property and
							// resets the launcher badge count.
							AppContext.getInstance().setProperty("msgNum", "");
							BadgeUtil.resetBadgeCount(getApplicationContext());
							break;
						case R.id.radio_button3:
							vTabHost.setCurrentTabByTag(TAB_PERSONAL);
							break;
						case R.id.radio_button4:
							vTabHost.setCurrentTabByTag(TAB_GUIDER);
							break;
						}
					}
				});
	}

	@SuppressLint("ShowToast")
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		int keyCode = event.getKeyCode();
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getRepeatCount() == 0) {
			// mkeyTime starts at 0, so on the first Back press the difference is far above 2000 ms
			// and the tip is shown.
			long timeDifference = System.currentTimeMillis() - mkeyTime;
			if (timeDifference > 2000) { // 提示退出
				if (mBackToast == null) {
					mBackToast = Toast
							.makeText(this, R.string.back_exit_tips,
									2000);
				}
				mBackToast.show();
				mkeyTime = System.currentTimeMillis(); // 每次按下 back 键都重新读秒计时
			} else { // 退出程序
				AppContext.getInstance().logout(null);
				AppManager.getAppManager().finishAllActivity();
				finish();
			}
			// Consumed in both branches, so the default Back handling never finishes this activity
			// by itself.
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

}
