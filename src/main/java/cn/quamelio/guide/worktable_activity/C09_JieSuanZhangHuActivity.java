/*
 * Lets the user enter a settlement account and save it. The account type is picked on a second
 * screen opened for a result, whose returned name fills the type label; the number comes from the
 * EditText, and both may be pre-filled from the launching intent. Saving checks the stored token,
 * validates both fields, then runs updateBalanceNo on a new thread and handles the reply in a
 * Handler on the UI thread. On success the activity finishes, first returning the new account to a
 * caller that passed type "c02".
 */
package cn.quamelio.guide.worktable_activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.quamelio.guide.AppContext;
import cn.quamelio.guide.AppException;
import cn.quamelio.guide.AppManager;
import cn.quamelio.guide.R;
import cn.quamelio.guide.activity.BaseActivity;
import cn.quamelio.guide.common.Constants;
import cn.quamelio.guide.common.UIHelper;
import cn.quamelio.guide.dialog.LoadingDialog;
import cn.quamelio.guide.personal_activity.LoginActivity;

import com.alibaba.fastjson.JSONObject;

/**
 * 结算账号的页面
 */
public class C09_JieSuanZhangHuActivity extends BaseActivity implements View.OnClickListener {

	private TextView c09_js_back, c09_js_btn, c09_js_style;
	private EditText c09_js_number;

	private AppContext appContext;

	private LoadingDialog dialog;// 加载动画

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.c09_jiesuanzhanghu_activity);
		appContext = (AppContext) getApplication();
		AppManager.getAppManager().addActivity(this);

		findviewid();
		initdata();
	}

	public void findviewid() {
		c09_js_back = (TextView) findViewById(R.id.c09_js_back);
		c09_js_btn = (TextView) findViewById(R.id.c09_js_btn);
		c09_js_style = (TextView) findViewById(R.id.c09_js_style);

		c09_js_number = (EditText) findViewById(R.id.c09_js_number);

		c09_js_back.setOnClickListener(this);
		c09_js_btn.setOnClickListener(this);
		c09_js_style.setOnClickListener(this);
	}

	public void initdata() {
		// Only the value "alipay" fills the type label; any other balanceType leaves the layout's
		// text.
		if ("alipay".equals(getIntent().getStringExtra("balanceType"))) {
			c09_js_style.setText("支付宝");
		}
		// The "alipay" extra carries an existing account number to edit.
		if (!TextUtils.isEmpty(getIntent().getStringExtra("alipay"))) {
			c09_js_number.setText(getIntent().getStringExtra("alipay"));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.c09_js_back:
			AppManager.getAppManager().finishActivity(this);
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			break;
		case R.id.c09_js_style:
			Intent i_style = new Intent();
			i_style.setClass(this, C10_JieSuanYinHangActivity.class);
			// Request code 100; onActivityResult checks the result code instead, which the picker
			// also sets to 100.
			startActivityForResult(i_style, 100);
			overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
			break;
		case R.id.c09_js_btn:
			// An empty token means no login, so the login screen opens instead of saving.
			if(!"".equals(appContext.getProperty("token"))){
				// Both the type label and the trimmed number must be non-empty; the type sent is
				// always "alipay" whatever the label reads. When both are empty, only the type
				// message shows because it is checked first.
				if(!"".equals(c09_js_style.getText().toString())&&!"".equals(c09_js_number.getText().toString().trim())){
					updateData(appContext.getProperty("token"), "alipay", c09_js_number.getText().toString().trim());
				}else if("".equals(c09_js_style.getText().toString())){
					UIHelper.ToastMessage(this, "请选择银行卡类型");
				}else if("".equals(c09_js_number.getText().toString().trim())){
					UIHelper.ToastMessage(this, "请填写账号");
				}
			}else{
				openActivity(LoginActivity.class);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Backing out of the picker sets no result, so only a confirmed choice reaches here, and
		// that result always carries a "name" extra.
		if (resultCode == 100) {
			c09_js_style.setText(data.getExtras().getString("name"));
		}
	}
	/**
	 * 保存修改结算账户
	 * @param token APP授权后的 token
	 * @param balanceNoType 结算账户类型,如:alipay
	 * @param balanceNo 结算账户
	 */
	public void updateData(final String token, final String balanceNoType, final String balanceNo){
		// 出现加载动画
		dialog = new LoadingDialog(C09_JieSuanZhangHuActivity.this,
				"正在加载...", true);
		// dialog is assigned just before this, so handleMessage can dismiss it without a null
		// check.
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				dialog.dismiss();
				if (msg.what == 1) {
					JSONObject jsonObject = (JSONObject) msg.obj;
					if("0000".equals(jsonObject.getString("code"))){
						UIHelper.ToastMessage(C09_JieSuanZhangHuActivity.this, "提交结算账号成功");
						// Only a caller that passed type "c02" gets result code 200 with the saved
						// account; data.items.usr_acc_id becomes the balanceNo extra.
						if("c02".equals(getIntent().getStringExtra("type"))){
							Intent it = new Intent();
							it.putExtra("alipay", balanceNo);
							it.putExtra("balanceType", balanceNoType);
							it.putExtra("balanceNo", jsonObject.getJSONObject("data").getJSONObject("items").getString("usr_acc_id"));
							it.setClass(C09_JieSuanZhangHuActivity.this, C02_KeJieSuanActivity.class);
							setResult(200, it);
						}
						// The activity finishes on success whether or not a result was set.
						AppManager.getAppManager().finishActivity(C09_JieSuanZhangHuActivity.this);
						overridePendingTransition(R.anim.push_right_in,
								R.anim.push_right_out);
					}else if("1001".equals(jsonObject.getString("code"))){
						UIHelper.ToastMessage(C09_JieSuanZhangHuActivity.this, "登陆超时，请重新登陆");
						openActivity(LoginActivity.class);
						overridePendingTransition(R.anim.push_left_in,
								R.anim.push_left_out);
					}else if("0029".equals(jsonObject.getString("code"))){
						// Codes other than 0000, 1001, 0029 and 0012 produce no message and leave
						// the page open.
						UIHelper.ToastMessage(C09_JieSuanZhangHuActivity.this, "结算账号已存在");
					}else if("0012".equals(jsonObject.getString("code"))){
						UIHelper.ToastMessage(C09_JieSuanZhangHuActivity.this, "保存数据失败");
					}
				} else if (msg.what == 0) {
					UIHelper.ToastMessage(C09_JieSuanZhangHuActivity.this, "加载失败!");
				} else if (msg.what == -1) {
					((AppException) msg.obj)
							.makeToast(C09_JieSuanZhangHuActivity.this);
				}
			}
		};
		// Same worker pattern as the list screen: what is 1 for a JSON reply, 0 for a null reply,
		// -1 for an exception wrapped by AppException.run.
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					JSONObject jsonObject = appContext.updateBalanceNo(
							token, balanceNoType,
							balanceNo);
					if (jsonObject != null) {
						msg.what = 1;
						msg.obj = jsonObject;
					} else {
						msg.what = 0;
						msg.obj = null;
					}
				} catch (Exception e) {
					msg.what = -1;
					msg.obj = AppException.run(e);
					if (Constants.isOutDebugInfo) {
						e.printStackTrace();
					}
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			AppManager.getAppManager().finishActivity(this);
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
		}
		return false;
	}
}
