/*
 * Lets a user reset a forgotten password by phone number: one button requests an SMS code, another
 * submits the number, code and a new password typed twice. Each network call runs on a new
 * background thread that reports back through a Handler made on the UI thread, which dismisses the
 * loading dialog and shows the outcome. A sent code starts RegisterCodeTimerService, whose
 * countdown messages reach mCodeHandler and keep the code button disabled until it ends. A
 * successful reset saves the account info and closes the screen.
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
import android.widget.Toast;

import cn.quamelio.guide.AppContext;
import cn.quamelio.guide.AppException;
import cn.quamelio.guide.AppManager;
import cn.quamelio.guide.R;
import cn.quamelio.guide.activity.BaseActivity;
import cn.quamelio.guide.common.Constants;
import cn.quamelio.guide.common.StringUtils;
import cn.quamelio.guide.common.UIHelper;
import cn.quamelio.guide.dialog.LoadingDialog;
import cn.quamelio.guide.widget.RegisterCodeTimer;
import cn.quamelio.guide.widget.RegisterCodeTimerService;

import com.alibaba.fastjson.JSONObject;

public class ForgetPwdActivity extends BaseActivity implements View.OnClickListener{

	private TextView activity_forget_code_bt,activity_forget_btn,activity_forget_back;
	private EditText activity_forget_phonenum,activity_forget_code_et,
	activity_forget_pwd,activity_forget_again_pwd;
	private LoadingDialog dialog=null;
	private AppContext appContext;
	/**
	 * Intent for RegisterCodeTimerService, built in initview; sendCode's handler starts the
	 * service with it and onDestroy stops it.
	 */
	private Intent mIntent;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgetpwd);
		AppManager.getAppManager().addActivity(this);
		appContext = (AppContext)getApplication();
		// Views must be bound first, because initdata writes into the phone field and the
		// countdown handler updates the code button.
		findviewid();
		initview();
		initdata();
	}
	public void findviewid(){
		activity_forget_back=(TextView)findViewById(R.id.activity_forget_back);
		activity_forget_code_bt=(TextView)findViewById(R.id.activity_forget_code_bt);
		activity_forget_btn=(TextView)findViewById(R.id.activity_forget_btn);
		
		activity_forget_phonenum=(EditText)findViewById(R.id.activity_forget_phonenum);
		activity_forget_code_et=(EditText)findViewById(R.id.activity_forget_code_et);
		activity_forget_pwd=(EditText)findViewById(R.id.activity_forget_pwd);
		activity_forget_again_pwd=(EditText)findViewById(R.id.activity_forget_again_pwd);
		
		activity_forget_back.setOnClickListener(this);
		activity_forget_code_bt.setOnClickListener(this);
		activity_forget_btn.setOnClickListener(this);
	}
	public void initdata(){
		String type = getIntent().getStringExtra("type");
		if("1".equals(type)){
			// Launched with type "1", the phone field is filled from the stored "user.email"
			// property and made unfocusable, so the user can't edit it.
			activity_forget_phonenum.setText(appContext.getProperty("user.email"));
			activity_forget_phonenum.setFocusable(false);
		}
	}
	public void initview(){
		// Registers this screen's handler with the service before any start, so countdown ticks
		// come back here.
		RegisterCodeTimerService.setHandler(mCodeHandler);
		mIntent = new Intent(ForgetPwdActivity.this,RegisterCodeTimerService.class);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the countdown so its service doesn't outlive the screen; stopping a service that
		// was never started has no effect.
		stopService(mIntent);
	}
	@SuppressLint("HandlerLeak")
	Handler mCodeHandler = new Handler() {
    	public void handleMessage(Message msg) {
    		// While IN_RUNNING messages arrive, the button shows msg.obj and stays disabled, so no
    		// second code can be requested. END_RUNNING enables it again.
    		if(msg.what == RegisterCodeTimer.IN_RUNNING){
    			activity_forget_code_bt.setText(msg.obj.toString());
    			activity_forget_code_bt.setEnabled(false);
    		}else if(msg.what == RegisterCodeTimer.END_RUNNING){
    			activity_forget_code_bt.setEnabled(true);
    			activity_forget_code_bt.setText(msg.obj.toString());
    		}
    	}
    };
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_forget_back:
			AppManager.getAppManager().finishActivity(this);
	        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		case R.id.activity_forget_code_bt:
			// The trimmed number must pass StringUtils.isMobileNO before a code is requested; if
			// it fails, nothing is sent from here.
			if(StringUtils.isMobileNO(this, activity_forget_phonenum.getText().toString().trim())){
				sendCode(activity_forget_phonenum.getText().toString().trim(),
						"forgetpasswordsms");
			}
			break;
		case R.id.activity_forget_btn:
			// The checks short-circuit, so isPwdNO runs, and shows its own toast, only when all
			// four fields are filled and both passwords match. Emptiness and equality are tested
			// on the raw text, but the values passed on are trimmed.
			if(!activity_forget_phonenum.getText().toString().equals("")
					&&!activity_forget_code_et.getText().toString().equals("")
					&&!activity_forget_pwd.getText().toString().equals("")
					&&!activity_forget_again_pwd.getText().toString().equals("")
					&&activity_forget_pwd.getText().toString().equals(activity_forget_again_pwd.getText().toString())
					&&isPwdNO(activity_forget_pwd.getText().toString())
					){
			 restart(activity_forget_phonenum.getText().toString().trim(),
					 activity_forget_code_et.getText().toString().trim(),
					 activity_forget_pwd.getText().toString().trim());
			}
			else{
				// Shows a toast only for the first failed check. If only isPwdNO failed, no branch
				// here matches, and its own toast is the only feedback.
				if(activity_forget_phonenum.getText().toString().equals("")){
					UIHelper.ToastMessage(ForgetPwdActivity.this,"手机号码不能为空");
				}
				else if(activity_forget_code_et.getText().toString().equals("")){
					UIHelper.ToastMessage(ForgetPwdActivity.this,"验证码不能为空");
				}
				else if(activity_forget_pwd.getText().toString().equals("")){
					UIHelper.ToastMessage(ForgetPwdActivity.this,"密码不能为空");
				}
				else if(activity_forget_again_pwd.getText().toString().equals("")){
					UIHelper.ToastMessage(ForgetPwdActivity.this,"请再次输入密码");
				}
				else if(!activity_forget_pwd.getText().toString().equals(activity_forget_again_pwd.getText().toString())){
					UIHelper.ToastMessage(ForgetPwdActivity.this,"两次输入的密码不一致");
				}
				
			}
			break;

		default:
			break;
		}
	}
	/**
	 * 发送验证码
	 */
	public void sendCode(final String phoneNumber,final String type){
		// The dialog field is replaced on each call; the handler below dismisses whichever dialog
		// is current when the reply arrives.
		dialog=new LoadingDialog(this,"正在获取...", true);
		 // Created on the UI thread, so handleMessage runs there and may touch views and start the
		 // service.
		 final Handler handler = new Handler() {
	        public void handleMessage(Message msg) {
	        	dialog.dismiss();
	        	// what is 1 for a JSON reply, 0 for a null reply and -1 for an exception wrapped
	        	// as AppException. A reply is a success only when its code is "0000"; any other
	        	// code shows the server's codeDesc.
	        	if (msg.what == 1 ) { 
	        		JSONObject jsonObject = (JSONObject)msg.obj;
	        		if("0000".equals(jsonObject.getString("code"))){
	        			UIHelper.ToastMessage(ForgetPwdActivity.this,"短信验证码已发送，请注意查收");
	        			startService(mIntent);
	        		}else{
	        			UIHelper.ToastMessage(ForgetPwdActivity.this,jsonObject.getString("codeDesc"));
	        		}
	        		
				} else if(msg.what == 0){
					UIHelper.ToastMessage(ForgetPwdActivity.this,"发送验证码失败!");
				} else if(msg.what == -1){
					((AppException)msg.obj).makeToast(ForgetPwdActivity.this);
				}
	        }
        };
		new Thread(){
			public void run() {
				Message msg = new Message();
				try {
					// Network call made off the UI thread; its result or error goes back as a
					// single Message.
					JSONObject jsonObject = appContext.sendCode(phoneNumber,type);
					if(jsonObject != null){
						msg.what = 1;
						msg.obj = jsonObject;
					}else{
						msg.what = 0;
						msg.obj = null;
					}
				} catch (Exception e) {
					msg.what = -1;
					msg.obj = AppException.run(e);
					if(Constants.isOutDebugInfo){
						e.printStackTrace();
					}
				}
				handler.sendMessage(msg);
			}
		}.start();
	}
	/**
	 * 重置密码
	 */
	public void restart(final String mobile,final String smscode,final String pwd){
		// Same dialog, handler and thread pattern as sendCode, applied to the password update
		// call.
		dialog=new LoadingDialog(this,"正在重置...", true);
		 final Handler handler = new Handler() {
	        public void handleMessage(Message msg) {
	        	dialog.dismiss();
	        	
	        	if (msg.what == 1 ) { 
	        		JSONObject jsonObject = (JSONObject)msg.obj;
	        		if("0000".equals(jsonObject.getString("code"))){
	        			UIHelper.ToastMessage(ForgetPwdActivity.this,"重置成功");
	        			// The new token is read from data.items.token in the reply;
	        			// saveAccountInfo stores it with the trimmed mobile and password.
	        			appContext.saveAccountInfo(mobile, pwd,
	        					((JSONObject)jsonObject.getJSONObject("data").get("items")).getString("token"));
	        			AppManager.getAppManager().finishActivity(ForgetPwdActivity.this);
	        			ForgetPwdActivity.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	        		}else{
	        			UIHelper.ToastMessage(ForgetPwdActivity.this,jsonObject.getString("codeDesc"));
	        		}
	        		
				} else if(msg.what == 0){
					UIHelper.ToastMessage(ForgetPwdActivity.this,"重置失败!");
				} else if(msg.what == -1){
					((AppException)msg.obj).makeToast(ForgetPwdActivity.this);
				}
	        }
        };
		new Thread(){
			public void run() {
				Message msg = new Message();
				try {
					// The mobile, SMS code and password are the trimmed values passed in from
					// onClick.
					JSONObject jsonObject = appContext.updatePwd(mobile,smscode,pwd);
					if(jsonObject != null){
						msg.what = 1;
						msg.obj = jsonObject;
					}else{
						msg.what = 0;
						msg.obj = null;
					}
				} catch (Exception e) {
					msg.what = -1;
					msg.obj = AppException.run(e);
					if(Constants.isOutDebugInfo){
						e.printStackTrace();
					}
				}
				handler.sendMessage(msg);
			}
		}.start();
	}
	/*密码验证*/
	public boolean isPwdNO(String password){
        // Returns true only for passwords of at least 6 characters that use only letters, digits
        // and underscores. For example, "abc12" fails on length, "abc-123" fails the pattern and
        // "abc_123" passes. Each failure shows its own toast.
        boolean flag = false;
        String pwdRegex = "^[a-zA-Z_0-9]+$";
        // Only a lower bound on length is checked here.
        if(password.length()<6)
        {
            Toast.makeText(this, "密码长度为6至20个字符",Toast.LENGTH_SHORT).show();
        }
        else if(!password.matches(pwdRegex))
        {
            Toast.makeText(this, "密码不能包含其它特殊字符",Toast.LENGTH_SHORT).show();
        }
        else
        {
            flag = true;
        }
        return flag;
    }
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A first Back press (repeat count 0) closes the screen with the same slide animation as
		// the on-screen back button.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			AppManager.getAppManager().finishActivity(this);
	        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
		return false;
	}
}
