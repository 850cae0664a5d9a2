/*
 * Shows a guide the orders that can be settled and lets them apply for settlement. The amount and
 * account details come from the starting Intent. Each call to getOrderList fetches one page of
 * status "2" orders on a worker thread. It then hands the JSON to a Handler on the main thread,
 * which fills or extends the list or deals with error codes. Callers set pageIndex and isRefresh
 * before each call, and the Handler reads isRefresh to choose between replacing and appending
 * rows. The apply button opens either the application screen or the account setup screen,
 * depending on whether an account is known.
 */
package cn.quamelio.guide.worktable_activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.quamelio.guide.AppContext;
import cn.quamelio.guide.AppException;
import cn.quamelio.guide.AppManager;
import cn.quamelio.guide.R;
import cn.quamelio.guide.activity.BaseActivity;
import cn.quamelio.guide.adapter.C02_KeJieSuanAdapter;
import cn.quamelio.guide.bean.C02_KeJieSuanData;
import cn.quamelio.guide.common.Constants;
import cn.quamelio.guide.common.UIHelper;
import cn.quamelio.guide.dialog.LoadingDialog;
import cn.quamelio.guide.personal_activity.LoginActivity;
import cn.quamelio.guide.widget.XListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 导游版可结算订单页面
 */
public class C02_KeJieSuanActivity extends BaseActivity implements View.OnClickListener{
	private TextView c02_kejisuan_back;//返回按钮
	private TextView c02_kejiesuan_money;//可结算金额
	private TextView c02_shenqingjiesuan_btn;//申请结算按钮
	private XListView listView;//列表
	private RelativeLayout rl_headerview;
	
	/**
	 * Holds the rows of the page most recently parsed; each successful reply reassigns it rather
	 * than adding to it.
	 */
	private List<C02_KeJieSuanData> list=new ArrayList<C02_KeJieSuanData>();
	/**
	 * Stays null until the first successful reply, which builds the adapter and sets it on the
	 * list in place of the one set in findviewid.
	 */
	private C02_KeJieSuanAdapter adapter=null;
	/**
	 * One-based number of the last page requested; onLoadMore raises it before asking, and failed
	 * load-more replies lower it again.
	 */
	private int pageIndex = 1;
	private boolean isRefresh = true;
	private LoadingDialog dialog=null;
	/**
	 * Lets onResume skip the first resume, because initdata already requested page one during
	 * onCreate.
	 */
	private boolean isFirst=true;
	/**
	 * Empty until the account screen returns result 200; onClick tests it for emptiness.
	 */
	private String alipay_no="";
	private AppContext appContext;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kejiesuan_activity);
		AppManager.getAppManager().addActivity(this);
		appContext = (AppContext) getApplication();
		// Must run before initdata, which writes into the header's amount view and attaches the
		// list listener.
		findviewid();
		initdata();
	}
	
	/**
	 * 初始化UI组件
	 */
	public void findviewid(){
		c02_kejisuan_back=(TextView) findViewById(R.id.c02_kejisuan_back);
		// Inflated on its own and added as a non-selectable header, so the amount and button
		// scroll with the rows.
		rl_headerview=(RelativeLayout) LayoutInflater.from(this).inflate(R.layout.c02_kejiesuan_headerview, null);
		c02_kejiesuan_money=(TextView) rl_headerview.findViewById(R.id.c02_kejiesuan_money);
		c02_shenqingjiesuan_btn=(TextView) rl_headerview.findViewById(R.id.c02_shenqingjiesuan_btn);
		listView=(XListView) findViewById(R.id.c02_kejiesuan_listview);
		listView.addHeaderView(rl_headerview, null, false);
		listView.setAdapter(new C02_KeJieSuanAdapter(this, list,"c02"));
		
		c02_kejisuan_back.setOnClickListener(this);
		c02_shenqingjiesuan_btn.setOnClickListener(this);
	}
	
	/**
	 * 初始化数据
	 */
	public void initdata(){
		// The amount is shown as the caller passed it; it is not summed from the loaded orders.
		c02_kejiesuan_money.setText(getIntent().getStringExtra("money"));
		dialog=new LoadingDialog(this, "正在加载...", true);
		// Every request from this screen sends status "2" and the stored token.
		getOrderList(appContext.getProperty("token"),"2",pageIndex);
		// Load-more starts off and is enabled only when a reply brings a full page.
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				if (appContext.isNetworkConnected()) {
					pageIndex = 1;
					isRefresh = true;
					getOrderList(appContext.getProperty("token"),"2",pageIndex);
				} else {
					UIHelper.ToastMessage(C02_KeJieSuanActivity.this, "请检查网络连接");
					listView.stopRefresh();
				}
			}

			@Override
			public void onLoadMore() {
				if (appContext.isNetworkConnected()) {
					isRefresh = false;
					pageIndex++;
					getOrderList(appContext.getProperty("token"),"2",pageIndex);
				} else {
					UIHelper.ToastMessage(C02_KeJieSuanActivity.this, "请检查网络连接");
					listView.stopLoadMore();
				}
			}
		});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.c02_kejisuan_back:
			AppManager.getAppManager().finishActivity(this);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		case R.id.c02_shenqingjiesuan_btn:
			// A non-empty alipay extra from the caller, or one merged in by onActivityResult, goes
			// straight to the application screen.
			if(getIntent().getStringExtra("alipay")!=null && !"".equals(getIntent().getStringExtra("alipay"))){
				Bundle mbundle = new Bundle();
				mbundle.putString("name", getIntent().getStringExtra("name"));
				mbundle.putString("balanceType", getIntent().getStringExtra("balanceType"));
				mbundle.putString("balanceNo", getIntent().getStringExtra("balanceNo"));
				mbundle.putString("alipay", getIntent().getStringExtra("alipay"));
				openActivity(C03_ShenQingJieSuanActivity.class, mbundle);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}else{
				// With no account known, the account screen is opened with request code 200 and
				// type "c02", and its result arrives in onActivityResult.
				if("".equals(alipay_no)){
					UIHelper.ToastMessage(C02_KeJieSuanActivity.this, "请先填写结算账号");
					Bundle mbundle = new Bundle();
					mbundle.putString("type", "c02");
					Intent it = new Intent();
					it.putExtras(mbundle);
					it.setClass(C02_KeJieSuanActivity.this, C09_JieSuanZhangHuActivity.class);
					startActivityForResult(it, 200);
					overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);
				}else{
					Bundle mbundle = new Bundle();
					mbundle.putString("name", getIntent().getStringExtra("name"));
					mbundle.putString("balanceType", getIntent().getStringExtra("balanceType"));
					mbundle.putString("balanceNo", getIntent().getStringExtra("balanceNo"));
					// Uses the returned account; the other extras are read from getIntent, where
					// onActivityResult merged them.
					mbundle.putString("alipay", alipay_no);
					openActivity(C03_ShenQingJieSuanActivity.class, mbundle);
					overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);
				}
			}
			break;

		default:
			break;
		}
	}
	
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result code, not the request code, is checked; 200 signals that an account was saved
		// and is in the "alipay", "balanceType" and "balanceNo" extras, which replace the stale ones.
		if(resultCode==200){
			alipay_no=data.getExtras().getString("alipay");
			// Merging the result into getIntent makes the first branch of onClick handle later
			// taps.
			getIntent().putExtras(data);
		}
		
	}

	/**
	 * 调用接口获取数据
	 */
	public void getOrderList(final String token,final String status,final int pageindex) {
		// Built on the calling thread's looper; every caller here runs on the main thread, so
		// handleMessage can touch views. Each call makes its own Handler and thread.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (dialog != null) {
					dialog.dismiss();
				}
				// Both indicators are stopped on every reply, whatever its kind or outcome.
				listView.stopRefresh();
				listView.stopLoadMore();

				if (msg.what == 1) {
					JSONObject jsonObject = (JSONObject) msg.obj;
					if ("0000".equals(jsonObject.getString("code"))) {
						// 将json中的数据解析取出来
						list = JSON.parseArray(JSON.toJSONString(jsonObject
								.getJSONObject("data").get("items")),
								C02_KeJieSuanData.class);
						// With a pageLimit of 10, a reply of 10 rows enables load-more, while 7
						// rows leave it as it was here and switch it off in the branches below.
						if (list.size() >= Constants.pageLimit) {
							listView.setPullLoadEnable(true);
						}

						// 加载到ListView中
						if (adapter == null) {
							// The first successful reply builds the adapter from this page,
							// whether it came from a refresh or not.
							adapter = new C02_KeJieSuanAdapter(C02_KeJieSuanActivity.this,list,"c02");
							listView.setAdapter(adapter);
						} else {
							// isRefresh is true for a first-page load (refresh or resume), which
							// replaces the rows, and false for load-more, which appends the
							// fetched page.
							if (isRefresh) {
								if (list.size() < Constants.pageLimit) {
									listView.setPullLoadEnable(false);
								}
								listView.setRefreshTime("刚刚");
								adapter.refreshData(list);
								listView.stopRefresh();
							} else {
								if (list.size() < Constants.pageLimit) {
									listView.setPullLoadEnable(false);
								}
								listView.setRefreshTime("刚刚");
								adapter.addData(list);
								listView.stopLoadMore();
							}
							
							adapter.notifyDataSetChanged();
						}

					} else if ("0001".equals(jsonObject.getString("code"))) {
						// A failed load-more steps the page back, so the next one asks for it again.
						if (!isRefresh) pageIndex--;
						listView.stopRefresh();
						// 0001: no order is left to settle, so the rows shown before are cleared.
						if (adapter != null) {
							adapter.refreshData(new ArrayList<C02_KeJieSuanData>());
							adapter.notifyDataSetChanged();
						}
						// Every outcome other than success hides the apply button.
						c02_shenqingjiesuan_btn.setVisibility(View.INVISIBLE);
					} else if ("1001".equals(jsonObject.getString("code"))) {
						if (!isRefresh) pageIndex--;
						c02_shenqingjiesuan_btn.setVisibility(View.INVISIBLE);
						UIHelper.ToastMessage(C02_KeJieSuanActivity.this,
								"登陆超时，请重新登陆");
						// Code 1001 opens the login screen on top, leaving this screen on the
						// stack.
						openActivity(LoginActivity.class);
						overridePendingTransition(R.anim.push_left_in,
								R.anim.push_left_out);
					} else {
						if (!isRefresh) pageIndex--;
						c02_shenqingjiesuan_btn.setVisibility(View.INVISIBLE);
						UIHelper.ToastMessage(C02_KeJieSuanActivity.this,
								jsonObject.getString("codeDesc"));
					}
				} else if (msg.what == 0) {
					if (!isRefresh) pageIndex--;
					c02_shenqingjiesuan_btn.setVisibility(View.INVISIBLE);
					UIHelper.ToastMessage(C02_KeJieSuanActivity.this, "连接服务失败!");
				} else if (msg.what == -1) {
					if (!isRefresh) pageIndex--;
					c02_shenqingjiesuan_btn.setVisibility(View.INVISIBLE);
					((AppException) msg.obj).makeToast(C02_KeJieSuanActivity.this);
				}
			}
		};

		// Runs the network call off the main thread and posts exactly one Message per request.
		new Thread(){
			@Override
			public void run() {
				Message msg = new Message();
				try {
					// A non-null JSON reply becomes what=1, a null reply becomes what=0, and any
					// exception becomes what=-1 carrying an AppException.
					JSONObject jsonObject = appContext.getFinanceOrderList(token,status, pageindex);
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
					if(Constants.isOutDebugInfo){
					  e.printStackTrace();
					}
				}
				handler.sendMessage(msg);
			}			
		}.start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads page one on each return to the screen, such as coming back from the application
		// or account screen.
		if(!isFirst){
			pageIndex = 1;
			isRefresh = true;
			getOrderList(appContext.getProperty("token"),"2",pageIndex);
		}
		isFirst=false;
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press of a held back key finishes the screen, which slides out to the
		// right.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			AppManager.getAppManager().finishActivity(this);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
		return false;
	}

}
