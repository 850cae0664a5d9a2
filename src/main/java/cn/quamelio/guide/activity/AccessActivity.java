/*
 * Splash screen that fades in an image over one second, then routes the user by a first-launch
 * flag kept in private shared preferences. On the first launch it clears the flag and opens
 * WelcomeActivity; on later launches it opens LoginActivity with an "access" extra. In both cases
 * the splash finishes itself, so Back does not return to it.
 */
package cn.quamelio.guide.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import cn.quamelio.guide.AppContext;
import cn.quamelio.guide.R;
import cn.quamelio.guide.personal_activity.LoginActivity;

import com.umeng.analytics.MobclickAgent;

public class AccessActivity extends BaseActivity {

	private AppContext appContext;
	private static String SHARE_APP_TAG = "FIRST";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.access_activity);
		appContext = (AppContext) getApplication();
		MobclickAgent.updateOnlineConfig(this);
		AlphaAnimation animation = new AlphaAnimation(0.3f, 1.0f);
		animation.setDuration(1000);

		View viewImage = findViewById(R.id.access_image);
		viewImage.startAnimation(animation);

		// The flag is read once, before the animation ends, and defaults to true when the
		// preference file has no FIRST key yet.
		final SharedPreferences setting = getSharedPreferences(SHARE_APP_TAG, MODE_PRIVATE);
		final Boolean user_first = setting.getBoolean("FIRST", true);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// 第一次启动
                if (user_first) {
                	// Cleared before leaving so that every later launch takes the login branch.
                	setting.edit().putBoolean("FIRST", false).commit();
        			Intent i = new Intent();
        			i.setClass(AccessActivity.this, WelcomeActivity.class);
        			AccessActivity.this.startActivity(i);
        			AccessActivity.this.finish();
                }else{
	                Intent i = new Intent();
					i.putExtra("access", "access");
					i.setClass(AccessActivity.this, LoginActivity.class);
					startActivity(i);
					AccessActivity.this.finish();
                }

			}
		});
	}
}
