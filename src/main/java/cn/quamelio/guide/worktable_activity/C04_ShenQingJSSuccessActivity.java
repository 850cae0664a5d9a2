/*
 * Shows the settlement-request success screen, which joins AppManager's activity list on creation
 * and leaves it from either its back button or the hardware back key. Both exits finish through
 * AppManager and play the same push-right animation.
 */
package cn.quamelio.guide.worktable_activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import cn.quamelio.guide.AppManager;
import cn.quamelio.guide.R;
import cn.quamelio.guide.activity.BaseActivity;

/**
 * 申请结算成功的页面
 */
public class C04_ShenQingJSSuccessActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.c04_shenqingsuccess_activity);
		AppManager.getAppManager().addActivity(this);

		findViewById(R.id.btn_back).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		AppManager.getAppManager().finishActivity(this);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first down event of the back key closes the screen; key repeats from holding
		// it, with a repeat count above zero, are passed over.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			AppManager.getAppManager().finishActivity(this);
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
		}
		return false;
	}
}
