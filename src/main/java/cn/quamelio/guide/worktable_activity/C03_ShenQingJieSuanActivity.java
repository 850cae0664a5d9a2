/*
 * Collects a settlement request for one account. The screen shows read-only details taken from the
 * launching intent and saved properties, lets the user request an SMS code, then submits that code
 * with the login password. Both network calls run on a worker thread and post one Message back to
 * a Handler built on the calling thread: what=1 for a reply object, 0 for a null reply and -1 for
 * an AppException. A successful code request starts RegisterCodeTimerService, whose ticks reach
 * mCodeHandler to drive the code button's countdown, and onDestroy stops that service. initview
 * must run before any click, since it builds mIntent.
 */
package cn.quamelio.guide.worktable_activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.quamelio.guide.AppContext;
import cn.quamelio.guide.AppException;
import cn.quamelio.guide.AppManager;
import cn.quamelio.guide.R;
import cn.quamelio.guide.activity.BaseActivity;
import cn.quamelio.guide.common.Constants;
import cn.quamelio.guide.common.UIHelper;
import cn.quamelio.guide.dialog.LoadingDialog;
import cn.quamelio.guide.personal_activity.LoginActivity;
import cn.quamelio.guide.widget.RegisterCodeTimer;
import cn.quamelio.guide.widget.RegisterCodeTimerService;

import com.alibaba.fastjson.JSONObject;

public class C03_ShenQingJieSuanActivity extends BaseActivity implements View.OnClickListener{

	private TextView c03_shenqingjs_back;
	private TextView c03_shenqingjs_code_btn;
	private TextView c03_shenqingjs_surebtn;
	private EditText c03_shenqingjs_guidename;
	private EditText c03_shenqingjs_yinhang;
	private EditText c03_shenqingjs_zhanghu;
	private EditText c03_shenqingjs_phonenum;
	private EditText c03_shenqingjs_code_et;
	private EditText c03_shenqingjs_pwd;
	
	
	/**
	 * Intent for RegisterCodeTimerService, built in initview; used both to start the countdown
	 * after a code is sent and to stop it in onDestroy.
	 */
	private Intent mIntent;
	
	private AppContext appContext;//全局变量
	/**
	 * Loading dialog shared by both requests; each request replaces it with a new instance, and
	 * the reply handler dismisses whichever was assigned last.
	 */
	private LoadingDialog dialog=null;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.c03_shenqingjiesuan_activity);
        
        appContext = (AppContext)getApplication();
        AppManager.getAppManager().addActivity(this);
        
        findviewid();
        initview();
    }
	
    public void findviewid(){
    	c03_shenqingjs_back = (TextView)this.findViewById(R.id.c03_shenqingjs_back);
    	c03_shenqingjs_code_btn = (TextView)this.findViewById(R.id.c03_shenqingjs_code_btn);
    	c03_shenqingjs_surebtn = (TextView)this.findViewById(R.id.c03_shenqingjs_surebtn);
    	
    	c03_shenqingjs_guidename = (EditText)this.findViewById(R.id.c03_shenqingjs_guidename);
    	c03_shenqingjs_yinhang = (EditText)this.findViewById(R.id.c03_shenqingjs_yinhang);
    	c03_shenqingjs_zhanghu = (EditText)this.findViewById(R.id.c03_shenqingjs_zhanghu);
    	c03_shenqingjs_phonenum = (EditText)this.findViewById(R.id.c03_shenqingjs_phonenum);
    	c03_shenqingjs_code_et = (EditText)this.findViewById(R.id.c03_shenqingjs_code_et);
    	c03_shenqingjs_pwd = (EditText)this.findViewById(R.id.c03_shenqingjs_pwd);
    	
    	c03_shenqingjs_back.setOnClickListener(this);
    	c03_shenqingjs_code_btn.setOnClickListener(this);
    	c03_shenqingjs_surebtn.setOnClickListener(this);
    }
    
    /**
     * Prefills the form. Only the code and password fields stay editable; the other four are made
     * non-focusable, so their values come only from the saved user.email property and the intent
     * extras name, balanceType and alipay.
     */
    public void initview(){
    	if(appContext.getProperty("user.email")!=null){
    		c03_shenqingjs_phonenum.setText(appContext.getProperty("user.email"));
    	}
    	
    	c03_shenqingjs_guidename.setText(this.getIntent().getStringExtra("name"));
    	
    	//结算银行类型(alipay:支付宝)
    	if("alipay".equals(this.getIntent().getStringExtra("balanceType"))){
    		// The bank field is filled only when balanceType is alipay; any other value leaves it
    		// empty, and since it cannot be typed into, the submit check then stops at the
    		// bank-type toast.
    		c03_shenqingjs_yinhang.setText("支付宝");
    	}
    	c03_shenqingjs_zhanghu.setText(this.getIntent().getStringExtra("alipay"));
    	
    	
    	c03_shenqingjs_phonenum.setFocusable(false);
    	c03_shenqingjs_yinhang.setFocusable(false);
    	c03_shenqingjs_zhanghu.setFocusable(false);
    	c03_shenqingjs_guidename.setFocusable(false);
    	
    	// The countdown handler is registered with the service class before the intent is built,
    	// so ticks from a later startService reach this screen's button.
    	RegisterCodeTimerService.setHandler(mCodeHandler);
    	mIntent = new Intent(this, RegisterCodeTimerService.class);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown even if it was never started; mIntent is non-null here because
        // initview runs in onCreate.
        stopService(mIntent);
    }
    
	@SuppressLint("HandlerLeak")
	Handler mCodeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// IN_RUNNING is a countdown tick. The button is disabled while it runs so no second code can
			// be requested, and END_RUNNING enables it again. Both branches need msg.obj to be
			// non-null.
			if (msg.what == RegisterCodeTimer.IN_RUNNING) {
				c03_shenqingjs_code_btn.setText(msg.obj.toString());
				c03_shenqingjs_code_btn.setEnabled(false);

			} else if (msg.what == RegisterCodeTimer.END_RUNNING) {
				c03_shenqingjs_code_btn.setEnabled(true);
				c03_shenqingjs_code_btn.setText(msg.obj.toString());

			}
		}
	};
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.c03_shenqingjs_back://返回
			AppManager.getAppManager().finishActivity(C03_ShenQingJieSuanActivity.this);
			C03_ShenQingJieSuanActivity.this.overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			break;
		case R.id.c03_shenqingjs_code_btn://获取验证码
			// The phone number is checked first; isMobileNO shows its own toast and no request is
			// sent when it fails. The code type apply_JS is fixed for this screen.
			if (isMobileNO(c03_shenqingjs_phonenum.getText().toString().trim())){
				sendCode(c03_shenqingjs_phonenum.getText().toString().trim(),"apply_JS");
			}
			break;
		case R.id.c03_shenqingjs_surebtn://申请结算
			// Only one toast is shown: the checks run in field order and the first empty trimmed
			// field wins, so empty code and password fields give only the code prompt.
			if("".equals(c03_shenqingjs_guidename.getText().toString().trim())||"".equals(c03_shenqingjs_yinhang.getText().toString().trim())||
					"".equals(c03_shenqingjs_zhanghu.getText().toString().trim())||"".equals(c03_shenqingjs_phonenum.getText().toString().trim())||
					"".equals(c03_shenqingjs_code_et.getText().toString().trim())||"".equals(c03_shenqingjs_pwd.getText().toString().trim())){
				if("".equals(c03_shenqingjs_guidename.getText().toString().trim())){
					UIHelper.ToastMessage(C03_ShenQingJieSuanActivity.this, "请填写导游真实姓名");
				}else if("".equals(c03_shenqingjs_yinhang.getText().toString().trim())){
					UIHelper.ToastMessage(C03_ShenQingJieSuanActivity.this, "请填写结算银行类型");
				}else if("".equals(c03_shenqingjs_zhanghu.getText().toString().trim())){
					UIHelper.ToastMessage(C03_ShenQingJieSuanActivity.this, "请填写结算账号");
				}else if("".equals(c03_shenqingjs_phonenum.getText().toString().trim())){
					UIHelper.ToastMessage(C03_ShenQingJieSuanActivity.this, "请填写手机号");
				}else if("".equals(c03_shenqingjs_code_et.getText().toString().trim())){
					UIHelper.ToastMessage(C03_ShenQingJieSuanActivity.this, "请填写验证码");
				}else if("".equals(c03_shenqingjs_pwd.getText().toString().trim())){
					UIHelper.ToastMessage(C03_ShenQingJieSuanActivity.this, "请填写登陆密码");
				}
			}else{
				// Submits the saved token, the balanceNo extra, the typed code and the password;
				// the phone number is not part of this request.
				applyBanlanceAcc(appContext.getProperty("token"),this.getIntent().getStringExtra("balanceNo"),c03_shenqingjs_code_et.getText().toString().trim(),c03_shenqingjs_pwd.getText().toString().trim());
			}
			
			break;
		default:
			break;
		}
	}
	
	
	/**获取验证码(type=apply_JS,用于申请结算)**/
	public void sendCode(final String phoneNumber,final String type) {

		dialog=new LoadingDialog(C03_ShenQingJieSuanActivity.this,"正在发送中...",true);

		// Created on the calling thread, which is the UI thread when reached from onClick, so
		// handleMessage can touch views and the dialog.
		final Handler handler = new Handler() {

			public void handleMessage(Message msg) {
				dialog.dismiss();
				
				// Only code 0000 starts the countdown; any other code shows the server's codeDesc
				// text, and the button stays enabled for another try.
				if (msg.what == 1) {
					JSONObject jsonObject = (JSONObject) msg.obj;
					if ("0000".equals(jsonObject.getString("code"))) {
						UIHelper.ToastMessage(C03_ShenQingJieSuanActivity.this, "短信验证码已发送，请注意查收");
						//开始倒计时
						C03_ShenQingJieSuanActivity.this.startService(mIntent);
					} else {
						UIHelper.ToastMessage(C03_ShenQingJieSuanActivity.this, jsonObject.getString("codeDesc"));
					}
				} else if (msg.what == 0) {
					UIHelper.ToastMessage(C03_ShenQingJieSuanActivity.this, "发送验证码失败!");
				} else if (msg.what == -1) {
					((AppException) msg.obj).makeToast(C03_ShenQingJieSuanActivity.this);
				}

			}
		};

		// The request runs off the UI thread; exactly one Message is sent, carrying the JSON
		// reply, null, or the wrapped exception.
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					//手机号,验证码类型
					JSONObject jsonObject = appContext.sendCode(phoneNumber,type);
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
	
	
	
	
	/**申请结算**/
	public void applyBanlanceAcc(final String token,final String userAccNo,final String smscode,final String password) {

		dialog=new LoadingDialog(C03_ShenQingJieSuanActivity.this,"正在加载...",true);

		final Handler handler = new Handler() {

			public void handleMessage(Message msg) {
				dialog.dismiss();
				
				if (msg.what == 1) {
					JSONObject jsonObject = (JSONObject) msg.obj;
					// On 0000 the success screen opens and this one finishes with a left slide. On
					// 1001 LoginActivity opens after a re-login toast, but this screen is not
					// finished, so coming back from login returns to the filled form.
					if ("0000".equals(jsonObject.getString("code"))) {
						openActivity(C04_ShenQingJSSuccessActivity.class);
						AppManager.getAppManager().finishActivity(C03_ShenQingJieSuanActivity.this);
						C03_ShenQingJieSuanActivity.this.overridePendingTransition(R.anim.push_left_in,
								R.anim.push_left_out);
					}else if ("1001".equals(jsonObject.getString("code"))) {
						UIHelper.ToastMessage(C03_ShenQingJieSuanActivity.this, "登陆超时，请重新登陆");
						openActivity(LoginActivity.class);
						C03_ShenQingJieSuanActivity.this.overridePendingTransition(R.anim.push_left_in,
								R.anim.push_left_out);
					}else {
						UIHelper.ToastMessage(C03_ShenQingJieSuanActivity.this, jsonObject.getString("codeDesc"));
					}

				} else if (msg.what == 0) {
					UIHelper.ToastMessage(C03_ShenQingJieSuanActivity.this, "加载失败!");
				} else if (msg.what == -1) {
					((AppException) msg.obj).makeToast(C03_ShenQingJieSuanActivity.this);
				}

			}
		};

		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					//token,结算账号标识,验证码,登录密码
					JSONObject jsonObject = appContext.applyBanlanceAcc(token,userAccNo,smscode,password);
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
	

	public boolean isMobileNO(String mobiles) {

		boolean flag = false;
		String telRegex = "[1][34578]\\d{9}";// "[1]"代表第1位为数字1，"[34578]"代表第二位可以为3、4、5、7、8中的一个，"\\d{9}"代表后面是可以是0～9的数字，有9位。

		// Empty input gets its own toast before the pattern check. Example: 13812345678 passes (1,
		// then 3, then nine digits); 12812345678 fails on the second digit, and 1381234567 fails
		// for having only ten digits.
		if (mobiles.equals("")){
			Toast.makeText(C03_ShenQingJieSuanActivity.this, "手机号码不能为空", Toast.LENGTH_SHORT).show();
		}else if (!mobiles.matches(telRegex)){
			Toast.makeText(C03_ShenQingJieSuanActivity.this, "请输入正确的手机号码！", Toast.LENGTH_SHORT).show();
		}
		else
			flag = true;
		return flag;

	}
	
	// 点击返回键的操作
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// getRepeatCount() == 0 ignores auto-repeats from a held key, so the screen is finished
		// once. False is returned for every key, including the handled back key, so the event is
		// never marked consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			AppManager.getAppManager().finishActivity(C03_ShenQingJieSuanActivity.this);
			C03_ShenQingJieSuanActivity.this.overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
		}
		return false;
	}
}
