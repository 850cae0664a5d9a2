/*
 * Shows the refund request of an order, passed in as Intent extras, and lets the user refuse it
 * with a written reason. The confirm view sends the token, the type "refuse", the orderId extra
 * and the reason through appContext.refundAmount on a worker thread. A Handler created on the UI
 * thread then dismisses the loading dialog; when the response code is "0000" it closes the screen
 * with the right-slide animation. The back view and the back key close the screen the same way,
 * through AppManager.
 */
package cn.quamelio.guide.worktable_activity;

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

public class RefuseRefundActivity extends BaseActivity implements View.OnClickListener{
	
	private AppContext appContext;
	private TextView refuse_refund_back,refuse_refund_title,refuse_refund_time,
					refuse_refund_money1,refuse_refund_num,refuse_refund_money2,
					refuse_refund_money3,refuse_refund_content,refuse_refund_surebtn;
	private EditText refuse_refund_reason;
	private LoadingDialog dialog=null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_refuse_refund);
		// Registered with AppManager, which every close path below uses to finish this activity.
		AppManager.getAppManager().addActivity(this);
		appContext = (AppContext) getApplication();
		findviewid();
		initview();
	}
	
	public void findviewid(){
		refuse_refund_back = (TextView) findViewById(R.id.refuse_refund_back);
		refuse_refund_title = (TextView) findViewById(R.id.refuse_refund_title);
		refuse_refund_time = (TextView) findViewById(R.id.refuse_refund_time);
		refuse_refund_money1 = (TextView) findViewById(R.id.refuse_refund_money1);
		refuse_refund_num = (TextView) findViewById(R.id.refuse_refund_num);
		refuse_refund_money2 = (TextView) findViewById(R.id.refuse_refund_money2);
		refuse_refund_money3 = (TextView) findViewById(R.id.refuse_refund_money3);
		refuse_refund_content = (TextView) findViewById(R.id.refuse_refund_content);
		refuse_refund_surebtn = (TextView) findViewById(R.id.refuse_refund_surebtn);
		refuse_refund_reason = (EditText) findViewById(R.id.refuse_refund_reason);
		
		refuse_refund_back.setOnClickListener(this);
		refuse_refund_surebtn.setOnClickListener(this);
	}
	
	public void initview(){
		// When cutOut2 of the title gives an empty string, the raw title is shown; otherwise the
		// cut result is shown.
		if("".equals(StringUtils.cutOut2(getIntent().getStringExtra("refTitle")))){
			refuse_refund_title.setText(getIntent().getStringExtra("refTitle"));
		}else{
			refuse_refund_title.setText(StringUtils.cutOut2(getIntent().getStringExtra("refTitle")));
		}
		refuse_refund_time.setText(getIntent().getStringExtra("time"));
		// The order amount fills two views and the refund amount a third, each with the yuan
		// suffix added.
		refuse_refund_money1.setText(getIntent().getStringExtra("amount")+"元");
		refuse_refund_money2.setText(getIntent().getStringExtra("amount")+"元");
		refuse_refund_money3.setText(getIntent().getStringExtra("refund_amount")+"元");
		refuse_refund_num.setText("x"+getIntent().getStringExtra("num"));
		refuse_refund_content.setText(getIntent().getStringExtra("reason"));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.refuse_refund_back:
			AppManager.getAppManager().finishActivity(RefuseRefundActivity.this);
        	overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
        case R.id.refuse_refund_surebtn:
        	// Only an exactly empty field is refused; any other text, spaces included, is sent as
        	// typed.
        	if(!"".equals(refuse_refund_reason.getText().toString())){
        		refundAmount(appContext.getProperty("token"), "refuse", getIntent().getStringExtra("orderId"),refuse_refund_reason.getText().toString());
        	}else{
        		UIHelper.ToastMessage(this, "请填写拒绝退款的理由...");
        	}
			break;
		default:
			break;
		}
	}
	
	public void refundAmount(String token,final String type,final String orderId,final String reason){
		// Created before the request so that the Handler has a dialog to dismiss on every outcome.
		dialog=new LoadingDialog(this, "正在提交...", true);
		final Handler handler=new Handler(){
			public void handleMessage(android.os.Message msg) {
				dialog.dismiss();
				if (msg.what==1) {
					JSONObject jsonob=(JSONObject)msg.obj;
					// Only a "0000" code closes the screen; any other code keeps it open and shows
					// the server's codeDesc, so the user can submit again.
					if ("0000".equals(jsonob.getString("code"))) {
						AppManager.getAppManager().finishActivity(RefuseRefundActivity.this);
			        	overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
					}else{
						UIHelper.ToastMessage(RefuseRefundActivity.this, jsonob.getString("codeDesc"));
					}
				}else if (msg.what==0) {
					UIHelper.ToastMessage(RefuseRefundActivity.this, "提交失败!");
				}else if(msg.what==-1){
					((AppException)msg.obj).makeToast(RefuseRefundActivity.this);
				}
			}
		};
		new Thread(){
			public void run() {
				Message msg=new Message();
				try {
					// Runs off the UI thread. A null reply becomes what 0, and an exception
					// becomes what -1 with the error wrapped by AppException.run.
					JSONObject jsonob=appContext.refundAmount(token, type, orderId,reason);
					if(jsonob != null){
	    				msg.what = 1;
	    				msg.obj = jsonob;
		            }else{
		            	msg.what = 0;
		            	msg.obj=null;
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
	
	@Override
	public boolean onKeyDown(int keyCode,KeyEvent event) {
	    // Repeat events from a held key are ignored, so the activity is finished only once.
	    if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
	    	AppManager.getAppManager().finishActivity(RefuseRefundActivity.this);
        	overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	    }
	    // Returns false for every key, so the event counts as unhandled and the default key
	    // handling still runs.
	    return false;
	}

}
