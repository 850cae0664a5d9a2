/*
 * Settings screen that binds three views from setting_layout and sends all their clicks to one
 * onClick, which tells them apart by view id. The about row starts AboutFragment, the back button
 * finishes the screen, and the clear row changes the text of its label.
 */
package cn.quamelio.guide.personal_activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.quamelio.guide.R;

import com.ruking.library.view.animation.AnimationButton;
import com.ruking.library.view.animation.AnimationLinearLayout;

/**
 * 设置界面
 */
public class SettingActivity extends Activity implements View.OnClickListener{

	//自定义动画控件
	private AnimationLinearLayout aboutUsRl;
	private AnimationButton backBtn;
	private RelativeLayout clearCacheRl;
	private TextView clearCacheTv;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_layout);
		
		clearCacheRl = (RelativeLayout) findViewById(R.id.rl_clear);
		clearCacheTv = (TextView) findViewById(R.id.tv_clear);
		aboutUsRl = (AnimationLinearLayout) findViewById(R.id.rl_guanyu);
		backBtn = (AnimationButton) findViewById(R.id.btn_back);
	
		// The activity is the single listener, so every new clickable view needs its own id branch
		// in onClick or its clicks do nothing.
		clearCacheRl.setOnClickListener(this);
		backBtn.setOnClickListener(this);
		aboutUsRl.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if(v.getId() ==R.id.rl_guanyu){//跳入关于我们界面
			Intent about = new Intent(this, AboutFragment.class);
			startActivity(about);
		}
		else if(v.getId() ==R.id.btn_back){//退出当前界面
			finish();
		}
		else if(v.getId()==R.id.rl_clear){//清除缓存
			// Only the label's text changes here; nothing else in this class reacts to the click.
			clearCacheTv.setText("0K");
		}
	}
}
