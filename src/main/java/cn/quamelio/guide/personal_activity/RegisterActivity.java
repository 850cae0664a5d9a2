/*
 * Registers a new account by phone number: the code button checks the number and requests an SMS
 * code, then starts RegisterCodeTimerService, whose countdown messages mCodeHandler shows on that
 * button; the submit button checks the form and calls regist. sendCode and regist each run the
 * network call on a new thread and post the result to a Handler on the UI thread, which closes the
 * loading dialog and acts on the reply code. initview must register mCodeHandler and build mIntent
 * before either button is used, and onDestroy stops the service with the same mIntent.
 */
package cn.quamelio.guide.personal_activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import cn.quamelio.guide.common.StringUtils;
import cn.quamelio.guide.common.UIHelper;
import cn.quamelio.guide.dialog.LoadingDialog;
import cn.quamelio.guide.dialog.LoginOut_Dialog;
import cn.quamelio.guide.widget.RegisterCodeTimer;
import cn.quamelio.guide.widget.RegisterCodeTimerService;

import com.alibaba.fastjson.JSONObject;

/**
 * 注册页面
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {

	private TextView activity_regist_back;// 返回
	private TextView activity_regist_code_bt;// 发送验证码
	private TextView activity_regist_btn;// 提交注册
	private EditText activity_regist_phonenum;// 手机号
	private EditText activity_regist_code_et;// 验证码

	private EditText activity_regist_pwd;// 密码
	private EditText activity_regist_again_pwd;// 确认密码

	private AppContext appContext;// 网络相关
	private LoadingDialog dialog = null;// 加载框
	//倒计时
	private Intent mIntent;
	/**
	 * Receives countdown updates from RegisterCodeTimerService. IN_RUNNING shows the remaining-time text
	 * and locks the button; END_RUNNING unlocks it with the resend text.
	 */
	@SuppressLint("HandlerLeak")
	Handler mCodeHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == RegisterCodeTimer.IN_RUNNING) {// 发送，暂停
				// The button text in both states is whatever text the timer puts in msg.obj.
				activity_regist_code_bt.setText(msg.obj.toString());
				activity_regist_code_bt.setEnabled(false);
			} else if (msg.what == RegisterCodeTimer.END_RUNNING) {// 重发
				activity_regist_code_bt.setEnabled(true);
				activity_regist_code_bt.setText(msg.obj.toString());
			}
		}
	};

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);

		AppManager.getAppManager().addActivity(this);
		appContext = (AppContext) getApplication();

		findviewid();
		initview();
	}

	public void findviewid() {

		activity_regist_back = (TextView) this
				.findViewById(R.id.activity_regist_back);
		activity_regist_code_bt = (TextView) this
				.findViewById(R.id.activity_regist_code_bt);
		activity_regist_btn = (TextView) this
				.findViewById(R.id.activity_regist_btn);

		activity_regist_phonenum = (EditText) this
				.findViewById(R.id.activity_regist_phonenum);
		activity_regist_code_et = (EditText) this
				.findViewById(R.id.activity_regist_code_et);
		activity_regist_pwd = (EditText) this
				.findViewById(R.id.activity_regist_pwd);
		activity_regist_again_pwd = (EditText) this
				.findViewById(R.id.activity_regist_again_pwd);

		activity_regist_back.setOnClickListener(this);
		activity_regist_code_bt.setOnClickListener(this);
		activity_regist_btn.setOnClickListener(this);
	}

	public void initview() {
		//倒计时
		RegisterCodeTimerService.setHandler(mCodeHandler);// 在使用倒计时服务类前
		// startService in sendCode and stopService in onDestroy both use this intent, so it must
		// exist before any click or teardown.
		mIntent = new Intent(this, RegisterCodeTimerService.class);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the countdown service started by sendCode; if it was never started, stopService
		// has nothing to stop.
		stopService(mIntent);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_regist_back:
			AppManager.getAppManager().finishActivity(this);
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			break;
		case R.id.activity_regist_code_bt:
			// The number is trimmed before checking and sending; sendCode runs only if
			// StringUtils.isMobileNO accepts it, and always passes the fixed type "REG_USER".
			if (StringUtils.isMobileNO(
					RegisterActivity.this, activity_regist_phonenum.getText().toString()
							.trim())) {
				sendCode(activity_regist_phonenum.getText().toString()
						.trim(), "REG_USER");
			}
			break;
		case R.id.activity_regist_btn:// 提交注册
			// Registration goes ahead only when isMobileNO accepts the phone, the code and both
			// passwords are non-empty, the two passwords match exactly and isPwdNO accepts the
			// password. The toasts below name the first empty field or a mismatch; the phone and
			// password format checks receive the activity as context.
			if(
			!StringUtils.isMobileNO(RegisterActivity.this, activity_regist_phonenum.getText().toString().trim())
			||
					"".equals(activity_regist_code_et.getText().toString())
					||
					"".equals(activity_regist_pwd.getText().toString())
					||
					"".equals(activity_regist_again_pwd.getText().toString())
					||
					!activity_regist_pwd.getText().toString()
					.equals(activity_regist_again_pwd.getText().toString())
					|| !StringUtils.isPwdNO(RegisterActivity.this,activity_regist_pwd.getText().toString())
					) {
				if ("".equals(activity_regist_code_et.getText().toString())) {
					UIHelper.ToastMessage(RegisterActivity.this,
							"验证码不能为空");
				} else if ("".equals(activity_regist_pwd.getText().toString())) {
					UIHelper.ToastMessage(RegisterActivity.this,
							"密码不能为空");
				} else if ("".equals(activity_regist_again_pwd.getText()
						.toString())) {
					UIHelper.ToastMessage(RegisterActivity.this,
							"请再次输入密码");
				} else if (!activity_regist_pwd.getText().toString()
						.equals(activity_regist_again_pwd.getText().toString())) {
					UIHelper.ToastMessage(RegisterActivity.this,
							"两次输入密码不一致");
				}
			} else {
				// Passwords are compared untrimmed but sent trimmed, e.g. " abc1" typed in both
				// boxes matches and is sent as "abc1".
				regist(activity_regist_phonenum.getText().toString().trim(),
						activity_regist_pwd.getText().toString().trim(),
						activity_regist_code_et.getText().toString().trim());
			}
			break;

		default:
			break;
		}
	}

	// 发送验证码
	public void sendCode(final String phoneNumber, final String type) {

		// Stored in the dialog field, which this method's Handler dismisses when the reply
		// arrives.
		dialog = new LoadingDialog(RegisterActivity.this, "正在提交中...", true);
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				dialog.dismiss();
				if (msg.what == 1) {
					JSONObject jsonObject = (JSONObject) msg.obj;
					if ("0000".equals(jsonObject.getString("code"))) {
						UIHelper.ToastMessage(RegisterActivity.this,
								"短信验证码已发送，请注意查收");
						// The countdown starts only after code "0000", so a refused or failed
						// request leaves the button enabled for another try.
						startService(mIntent);//倒计时
					} else {
						UIHelper.ToastMessage(RegisterActivity.this,
								jsonObject.getString("codeDesc"));
					}
				} else if (msg.what == 0) {
					UIHelper.ToastMessage(RegisterActivity.this, "发送验证码失败!");
				} else if (msg.what == -1) {
					((AppException) msg.obj).makeToast(RegisterActivity.this);
				}
			}
		};
		// The reply is passed back with what 1 for JSON, 0 for null and -1 with an AppException
		// for any exception, the same scheme regist uses.
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					JSONObject jsonObject = appContext.sendCode(phoneNumber,
							type);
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

	/**
	 *注册
	 */
	public void regist(final String mobile, final String pwd,
			final String smscode) {
		dialog = new LoadingDialog(RegisterActivity.this, "正在注册中...", true);
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				dialog.dismiss();
				if (msg.what == 1) {
					JSONObject jsonObject = (JSONObject) msg.obj;
					if ("0000".equals(jsonObject.getString("code"))) {
						UIHelper.ToastMessage(RegisterActivity.this,
								"注册成功");
						
						// Saves the phone, the password and the token read from data.items.token
						// of the reply, then opens P03_BianJiRenZhengZiLiaoActivity and closes
						// this screen.
						appContext.saveAccountInfo(mobile, pwd,
								((JSONObject) jsonObject.getJSONObject("data").get("items")).getString("token"));
						
						openActivity(P03_BianJiRenZhengZiLiaoActivity.class);
						AppManager.getAppManager().finishActivity(
								RegisterActivity.this);
						overridePendingTransition(R.anim.push_left_in,
								R.anim.push_left_out);
					} else  if ("0020".equals(jsonObject.getString("code"))){
						LoginOut_Dialog.tuikuan_queren(
								RegisterActivity.this, "亲，您的号码已注册，要去登录吗？", null,
								new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										appContext.saveAccountInfo(mobile, "",
												"");
										AppManager
												.getAppManager()
												.finishActivity(
														RegisterActivity.this);
										overridePendingTransition(
												R.anim.push_right_in,
												R.anim.push_right_out);
									}

								}, "取消", "去登录");
					}else {
						UIHelper.ToastMessage(RegisterActivity.this,
								jsonObject.getString("codeDesc"));
					}
				} else if (msg.what == 0) {
					UIHelper.ToastMessage(RegisterActivity.this, "注册失败!");
				} else if (msg.what == -1) {
					((AppException) msg.obj).makeToast(RegisterActivity.this);
				}
			}
		};
		// Runs appContext.regist off the UI thread; the outcome reaches the UI only through the
		// handler above.
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					JSONObject jsonObject = appContext.regist(mobile, pwd,
							smscode);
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
		// Only the first back press (repeat count 0) finishes the screen; false is returned for
		// every key, so no event is reported as consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			AppManager.getAppManager().finishActivity(this);
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
		}
		return false;
	}

}
