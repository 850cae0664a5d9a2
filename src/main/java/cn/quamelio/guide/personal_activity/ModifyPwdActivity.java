/*
 * Lets a logged-in user change the password: onCreate inflates the layout, registers the screen
 * with AppManager and binds the views, and the submit button checks the three fields before
 * calling modifyPwd. modifyPwd shows a loading dialog, runs appContext.modifyPwd on a worker
 * thread and passes the outcome back to a Handler as a Message whose what is 1, 0 or -1. On
 * success the token from the reply is stored with saveAccountInfo and the screen closes. The back
 * button and the back key also close it through AppManager, with the same right-slide animation.
 */
package cn.quamelio.guide.personal_activity;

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

import com.alibaba.fastjson.JSONObject;

public  class ModifyPwdActivity extends BaseActivity implements View.OnClickListener{
	private Intent mIntent;
	private TextView activity_modify_back,activity_modify_btn;
	private EditText activity_modify_oldpwd,activity_modify_pwd,activity_modify_again_pwd;
	/**
	 * Application object that holds the stored properties read here (token, user.email) and
	 * performs the modifyPwd network call.
	 */
	private AppContext appContext;
	/**
	 * Created anew on each modifyPwd call and dismissed by that call's Handler, so it stays null
	 * until the first submit.
	 */
	private LoadingDialog dialog=null;
	   @Override
		    protected void onCreate(Bundle savedInstanceState) {
		        super.onCreate(savedInstanceState);
		        setContentView(R.layout.activity_modifypwd);
		        AppManager.getAppManager().addActivity(this); //将当前页面放入Activity栈中 ;
		        appContext=(AppContext)getApplication();//获取全局变量
		        findviewid();
	   }
	/**
	 * Must run after setContentView, because findViewById searches the layout inflated there; only
	 * back and submit get listeners, and the three EditTexts are read when submit is tapped.
	 */
	public void findviewid() {
		    activity_modify_back=(TextView)findViewById(R.id.activity_modify_back);
		    activity_modify_btn=(TextView)findViewById(R.id.activity_modify_btn);
		    activity_modify_oldpwd=(EditText)findViewById(R.id.activity_modify_oldpwd);
		    activity_modify_pwd=(EditText)findViewById(R.id.activity_modify_pwd);
		    activity_modify_again_pwd=(EditText)findViewById(R.id.activity_modify_again_pwd);
		    
		    
	        activity_modify_back.setOnClickListener(this);
	        activity_modify_btn.setOnClickListener(this);
	    }
	  /**
	      * 点击事件
	      */
	    @Override
	    public void onClick(View v) {
	    	
	        switch (v.getId()) {
	            case R.id.activity_modify_back:
	              
	                    // overridePendingTransition is called right after finishing so that the
	                    // exit animation applies to this closing transition.
	                    AppManager.getAppManager().finishActivity(this);
		                overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
		            
		           
	                break;
	            case R.id.activity_modify_btn:
	            	// Submit goes ahead only when all three fields are non-empty, the new password
	            	// equals the repeat and StringUtils.isPwdNO accepts it. Emptiness and equality
	            	// are tested on the raw text, while the values sent are trimmed. Example: old
	            	// "a", new "abc12", repeat "abc12" passes if isPwdNO returns true.
	            	if(!activity_modify_oldpwd.getText().toString().equals("") &&!activity_modify_pwd.getText().toString().equals("")&&!activity_modify_again_pwd.getText().toString().equals("")
	            		&&activity_modify_pwd.getText().toString().equals(activity_modify_again_pwd.getText().toString())&&StringUtils.isPwdNO(this, activity_modify_pwd.getText().toString())){
		            	// The token and user.email come from stored properties, and user.email
		            	// fills the parameter named mobile, which is later passed on to
		            	// saveAccountInfo.
		            	modifyPwd(appContext.getProperty("token"), appContext.getProperty("user.email"), activity_modify_oldpwd.getText().toString().trim(),activity_modify_pwd.getText().toString().trim());
	            	}else{
	            		// Checks run in order (old empty, new empty, repeat empty, mismatch) and
	            		// only the first failure is toasted. If all four pass but isPwdNO rejected
	            		// the password, this branch shows nothing itself.
	            		if(activity_modify_oldpwd.getText().toString().equals("")){
	            			UIHelper.ToastMessage(this, "请输入旧密码") ;
	            		}else{
		            		if(activity_modify_pwd.getText().toString().equals("")){
		            			UIHelper.ToastMessage(this, "新输入新密码") ;
		            		}else{
		            			if(activity_modify_again_pwd.getText().toString().equals("")){
		            				UIHelper.ToastMessage(this, "请再次输入新密码") ;
		            			}else{
		            				if(!activity_modify_pwd.getText().toString().equals(activity_modify_again_pwd.getText().toString())){
		            					UIHelper.ToastMessage(this, "两次输入的新密码不一致") ;
		            				}
		            			}
		            		}
	            		}
	            	}
	                break;
	        }
	    }
	    /** 
		 * 修改密码方法
		 */
		public void modifyPwd(final String token,final String mobile,final String oldpwd,final String pwd) {
			  dialog=new LoadingDialog(this,"正在提交...",true);
				// Created on the UI thread inside this call, so handleMessage runs there and may
				// update views and show toasts.
				final Handler handler=new Handler(){
		             public void handleMessage(Message msg) {
		            	 // Dismissed before any branch, so the dialog closes for every outcome,
		            	 // including unknown what values.
		            	 dialog.dismiss();
		                     if(msg.what==1){
		                    	 JSONObject jsonObject=(JSONObject) msg.obj;
				                     // Code "0000" is success; any other code goes to the else
				                     // branch below.
				                     if("0000".equals(jsonObject.getString("code"))){
				                         UIHelper.ToastMessage(ModifyPwdActivity.this,"修改密码成功") ;
				                        
			                    		 // The reply's data.items.token is saved together with the
			                    		 // user.email value and the new password, so later
			                    		 // requests use the fresh session.
			                    		 appContext.saveAccountInfo(mobile,pwd,((JSONObject) jsonObject.getJSONObject("data").get("items")).getString("token"));
			                    		 AppManager.getAppManager().finishActivity(ModifyPwdActivity.this);
			                                overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
				                     }else{
				                    	    // Code 1001 opens LoginActivity, and this screen is
				                    	    // left open behind it.
				                    	    if("1001".equals(jsonObject.getString("code"))){//token失效
				                    	    	UIHelper.ToastMessage(ModifyPwdActivity.this,"登录超时，请重新登陆") ;
				                    	    	openActivity(LoginActivity.class);
				                    	    	overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
				                    	    }else{
				                    	    	// For any other failure code, the server's codeDesc
				                    	    	// text is shown as it stands.
				                    	    	UIHelper.ToastMessage(ModifyPwdActivity.this, jsonObject.getString("codeDesc")) ;
				                    	    }
				                     }
		                     }else if(msg.what==0){
								     // what 0 means appContext.modifyPwd returned null rather than
								     // throwing.
								     UIHelper.ToastMessage(ModifyPwdActivity.this,"修改密码失败!") ;
		                     }else if(msg.what==-1){
								     ((AppException)msg.obj).makeToast(ModifyPwdActivity.this);
		                     }
		             }
				};
				// The request runs off the UI thread; whether it succeeds, returns null or throws,
				// it ends in exactly one sendMessage.
				new Thread(){
		             public void run() {
		            	 Message msg=new Message();
		                    try {
		                            JSONObject jsonObject=appContext.modifyPwd(token,mobile,oldpwd,pwd);
		                            if(jsonObject!=null){
		                                    msg.what=1;
		                                    msg.obj=jsonObject;
		                            }else{
		                                    msg.what=0;
		                                    msg.obj=null;
		                            }
		                    } catch (Exception e) {
		                            msg.what=-1;
		                            // AppException.run wraps the exception so the UI thread can
		                            // show it with makeToast.
		                            msg.obj=AppException.run(e);
		                            if(Constants.isOutDebugInfo){
			    		            	e.printStackTrace();
			    		            }
		                    }
		                    handler.sendMessage(msg);
		             }
				}.start();
		    }
	   
		  /**
	     * 重写onkeyDown方法 监听返回键
	    **/
	    @Override
	    public boolean onKeyDown(int keyCode, KeyEvent event) {
	        // Acts only on the first back event, ignoring repeats from a held key; returning false
	        // does not mark the event as consumed.
	        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount()
	                == 0) {
	            AppManager.getAppManager().finishActivity(this);
	            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	        }
	       return false;
	    }
	   
}
