/*
 * Offers a single settlement choice, Alipay, as a radio image the user toggles, and returns it to
 * the screen that started this one for a result. Confirming with the choice on finishes with
 * result code 100 and a "name" extra, which the account screen shows as the type; confirming
 * without it shows a message and stays.
 */
package cn.quamelio.guide.worktable_activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.quamelio.guide.AppManager;
import cn.quamelio.guide.R;
import cn.quamelio.guide.activity.BaseActivity;
import cn.quamelio.guide.common.UIHelper;

/**
 * 结算银行的页面
 */
public class C10_JieSuanYinHangActivity extends BaseActivity implements View.OnClickListener {

	private TextView c10_js_back,c10_js_moreyinhang,c10_js_btn;
	private ImageView c10_js_zhifubao;

	/**
	 * Starts false, so confirm is refused until the image has been tapped once.
	 */
	private boolean alipaySelected = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.c10_jiesuanyinhang_activity);
		AppManager.getAppManager().addActivity(this);

		findviewid();
	}

	public void findviewid() {
		c10_js_back = (TextView) findViewById(R.id.c10_js_back);
		c10_js_moreyinhang = (TextView) findViewById(R.id.c10_js_moreyinhang);
		c10_js_btn= (TextView) findViewById(R.id.c10_js_btn);
		c10_js_zhifubao = (ImageView) findViewById(R.id.c10_js_zhifubao);

		c10_js_back.setOnClickListener(this);
		c10_js_zhifubao.setOnClickListener(this);
		c10_js_moreyinhang.setOnClickListener(this);
		c10_js_btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.c10_js_back:
			AppManager.getAppManager().finishActivity(this);
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			break;
		case R.id.c10_js_zhifubao:
			// Each tap flips both the flag and the image; e.g. two taps return to unselected.
			if(alipaySelected){
				c10_js_zhifubao.setImageResource(R.drawable.c10_jiesuan_radio_default);
				
				alipaySelected = false;
			}else{
				c10_js_zhifubao.setImageResource(R.drawable.c10_jiesuan_radio_click);
				
				alipaySelected = true;
			}
			break;
		case R.id.c10_js_btn:
			if(alipaySelected){
				Bundle b_style = new Bundle();
				// "style" is sent alongside "name", but the account screen reads only "name".
				b_style.putString("style", "1");
				b_style.putString("name", "支付宝");
				Intent i_style = new Intent();
				i_style.putExtras(b_style);
	    		setResult(100, i_style);
	    		AppManager.getAppManager().finishActivity(this);
	    		overridePendingTransition(R.anim.push_right_in,
				R.anim.push_right_out);
			}else{
				UIHelper.ToastMessage(this, "请选择结算银行");
			}
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			// Leaving by back sets no result, so the caller's type label is left unchanged.
			AppManager.getAppManager().finishActivity(this);
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
		}
		return false;
	}
}
