/*
 * Finance overview screen: after the layout loads, it fetches the finance report on a background
 * thread if a stored token is non-empty, and otherwise opens login. The worker thread posts one
 * Message to a main-thread Handler: what 1 carries the JSON, 0 means a null response, and -1
 * carries an AppException. On code "0000" the Handler fills the amount views and keeps balance
 * fields that the settle and account screens later receive in Bundles. On code "1001" it opens
 * login. onResume reloads on every return except the first. Both the back view and the hardware
 * back key finish through AppManager with a slide-right animation.
 */
package cn.quamelio.guide.worktable_activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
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
 * 财务管理界面
 * 
 * ClassName: C01_CaiWuManageActivity
 */
public class C01_CaiWuManageActivity extends BaseActivity implements View.OnClickListener {
	//加载对话框
	private LoadingDialog dialog = null;
	
	private AppContext appContext;
	//返回
	private TextView caiwu_manage_back;	
	//财务情况
	private TextView caiwu_manage_allmoney;
	private TextView caiwu_manage_kejiesuanmoney;
	private TextView caiwu_manage_jisuanzhongmoney;
	private TextView caiwu_manage_daiquerenmoney;
	private TextView caiwu_manage_lishijilu;
	private TextView caiwu_manage_jiesuanzhanghu;
	
	/**
	 * These hold fields from the last successful report and stay empty strings until one arrives,
	 * so clicks made before loading pass empty values on.
	 */
	private String balanceType = "";
	private String balanceNo = "";
	private String alipay_no = "";
	private String kjs_money = "";
	
	/**
	 * Cleared by the first onResume, so the load already started from onCreate is not repeated;
	 * later resumes reload.
	 */
	private boolean isFirst = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.caiwumanage_activity);
		AppManager.getAppManager().addActivity(this);
		
		appContext = (AppContext) getApplication();
		
		findviewid();
	}
	
	public void findviewid(){
		
		caiwu_manage_back = (TextView) findViewById(R.id.caiwu_manage_back);
		caiwu_manage_allmoney = (TextView) findViewById(R.id.caiwu_manage_allmoney);
		caiwu_manage_kejiesuanmoney = (TextView) findViewById(R.id.caiwu_manage_kejiesuanmoney);
		caiwu_manage_jisuanzhongmoney = (TextView) findViewById(R.id.caiwu_manage_jisuanzhongmoney);
		caiwu_manage_daiquerenmoney = (TextView) findViewById(R.id.caiwu_manage_daiquerenmoney);
		caiwu_manage_lishijilu = (TextView) findViewById(R.id.caiwu_manage_lishijilu);
		caiwu_manage_jiesuanzhanghu = (TextView) findViewById(R.id.caiwu_manage_jiesuanzhanghu);
		
		caiwu_manage_back.setOnClickListener(this);
		caiwu_manage_kejiesuanmoney.setOnClickListener(this);
		caiwu_manage_jisuanzhongmoney.setOnClickListener(this);
		caiwu_manage_daiquerenmoney.setOnClickListener(this);
		caiwu_manage_lishijilu.setOnClickListener(this);
		caiwu_manage_jiesuanzhanghu.setOnClickListener(this);
		
		// Only an empty-string token leads to login; any other value is sent to the report call.
		if (!"".equals(appContext.getProperty("token"))) {
			myCaiWuData(appContext.getProperty("token"));
		}else{
			// Login opens on top of this screen, which stays in the back stack.
			openActivity(LoginActivity.class);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.caiwu_manage_back:
			AppManager.getAppManager().finishActivity(C01_CaiWuManageActivity.this);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		case R.id.caiwu_manage_kejiesuanmoney:
			Bundle bundle1 = new Bundle();
			// The name comes straight from the intent that started this screen and is null if that
			// intent had no such extra.
			bundle1.putString("name", getIntent().getStringExtra("name"));
			// This is the raw balance_amount without the ￥ prefix shown in the view.
			bundle1.putString("money", kjs_money);
			bundle1.putString("balanceType", balanceType);
			// balanceNo holds the report's usr_acc_id, while alipay holds the report's balanceNo
			// (see the Handler).
			bundle1.putString("balanceNo", balanceNo);
			bundle1.putString("alipay",alipay_no);
			openActivity(C02_KeJieSuanActivity.class, bundle1);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.caiwu_manage_jisuanzhongmoney:
			openActivity(C05_JieSuanZhongActivity.class);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.caiwu_manage_daiquerenmoney:
			openActivity(C07_DaiQueRenJinEActivity.class);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.caiwu_manage_lishijilu:
			openActivity(C08_YiJieSuanLiShiActivity.class);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.caiwu_manage_jiesuanzhanghu:
			Bundle bundle5 = new Bundle();
			bundle5.putString("balanceType", balanceType);
			bundle5.putString("alipay",alipay_no);
			openActivity(C09_JieSuanZhangHuActivity.class, bundle5);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		}
	}
	
	// 财务报表接口调用
	public void myCaiWuData(final String token) {
		// A new dialog is built on each load, and the Handler dismisses it whatever the outcome.
		dialog = new LoadingDialog(C01_CaiWuManageActivity.this, "正在加载...",
				true);
		// The Handler binds to the Looper of the creating thread, which is the main thread here
		// (onCreate/onResume), so handleMessage may touch views.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				dialog.dismiss();
				if (msg.what == 1) {
					JSONObject jsonObject = (JSONObject) msg.obj;
					if ("0000".equals(jsonObject.getString("code"))) {
						// The amounts sit under data.items rather than directly under data.
						JSONObject data = (JSONObject) jsonObject.getJSONObject("data").get("items");
						caiwu_manage_allmoney.setText(data.getString("amount"));
						// Example: balance_amount "12.50" shows as "￥12.50", while the total
						// amount above is shown without a prefix.
						caiwu_manage_kejiesuanmoney.setText("￥"+data.getString("balance_amount"));
						caiwu_manage_jisuanzhongmoney.setText("￥"+data.getString("balance_total_amount_doing"));
						caiwu_manage_daiquerenmoney.setText("￥"+data.getString("amount_waittrue"));
						caiwu_manage_jiesuanzhanghu.setText(data.getString("balanceNo"));
						
						kjs_money = data.getString("balance_amount");
						
						// The report's balanceNo is shown in the account view and kept as
						// alipay_no, while usr_acc_id becomes balanceNo.
						balanceType = data.getString("balanceType");
						balanceNo = data.getString("usr_acc_id");
						alipay_no = data.getString("balanceNo");
					} else if("1001".equals(jsonObject.getString("code"))){
						UIHelper.ToastMessage(C01_CaiWuManageActivity.this, "登陆超时，请重新登陆");
						openActivity(LoginActivity.class);
						overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					}
				} else if (msg.what == 0) {
					UIHelper.ToastMessage(C01_CaiWuManageActivity.this, "加载失败!");
				} else if (msg.what == -1) {
					((AppException) msg.obj).makeToast(C01_CaiWuManageActivity.this);
				}
			}
		};
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					// The network request runs here, off the main thread.
					JSONObject jsonObject = appContext.getFinanceReport(token);
					if (jsonObject != null) {
						msg.what = 1;
						msg.obj = jsonObject;
					} else {
						msg.what = 0;
						msg.obj = null;
					}
				} catch (Exception e) {
					msg.what = -1;
					// The wrapped exception reaches the Handler, which shows it through makeToast.
					msg.obj = AppException.run(e);
					if (Constants.isOutDebugInfo) {
						e.printStackTrace();
					}
				}
				// Exactly one message is sent per load, so the dialog is always dismissed.
				handler.sendMessage(msg);
			}
		}.start();
	}
	
	protected void onResume() {
		super.onResume();

		if (!isFirst) {
			if (!"".equals(appContext.getProperty("token"))) {
				myCaiWuData(appContext.getProperty("token"));
			}
		}
		isFirst = false;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 makes a held-down back key act only once.
		if((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0){
			AppManager.getAppManager().finishActivity(C01_CaiWuManageActivity.this);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
		return false;
	}
}
