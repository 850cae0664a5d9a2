/*
 * Lists settlement records for a fixed status in a pull-to-refresh list and loads them a page at a
 * time. onCreate binds the views and calls initdata, which requests page 1 and wires refresh and
 * load-more callbacks that all go through getOrderList. Each call runs getFinanceOrderList on a
 * new thread and posts the outcome to a Handler. The Handler shares the list, adapter, pageIndex
 * and isRefresh fields with those callbacks to replace or append rows.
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
import cn.quamelio.guide.adapter.C07_DaiQueRenJinEAdapter;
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
 * 待确认金额列表
 * 
 * */
public class C07_DaiQueRenJinEActivity extends BaseActivity implements View.OnClickListener {
	private TextView c07_dq_back;

	private XListView listView;
	/**
	 * Replaced on every successful reply by the parsed page, which is then given to the adapter.
	 */
	private List<C02_KeJieSuanData> list = new ArrayList<C02_KeJieSuanData>();
	private C07_DaiQueRenJinEAdapter adapter;
	
	/**
	 * Page sent with each request; refresh sets 1, load-more adds one first, and a failed
	 * load-more subtracts it back.
	 */
	private int pageIndex = 1;
	/**
	 * Tells the Handler to replace rows (true) or append them (false); the first load counts as a
	 * refresh.
	 */
	private boolean isRefresh = true;
	private LoadingDialog dialog = null;
	
	private AppContext appContext;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.c07_daiquerenjine_activity);
		appContext = (AppContext) getApplication();
		// Registered so AppManager.finishActivity can close this screen from the back button or
		// Back key.
		AppManager.getAppManager().addActivity(this);
		
		findviewid();
		initdata();
	}

	public void findviewid() {

		c07_dq_back = (TextView) findViewById(R.id.c07_dq_back);
		
		listView = (XListView) findViewById(R.id.c07_dq_listview);

		
		c07_dq_back.setOnClickListener(this);
	}

	public void initdata() {
		dialog = new LoadingDialog(this, "正在加载...", true);
		
		// Every request in this screen passes the same status string "4"; only the page number
		// changes.
		getOrderList(appContext.getProperty("token"), "4", pageIndex);

		// Runs before the first reply is handled, which happens only after onCreate returns, so a
		// short first page keeps pull-up loading off.
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				if (appContext.isNetworkConnected()) {
					pageIndex=1;
					isRefresh = true;
					getOrderList(appContext.getProperty("token"), "4",
							pageIndex);
				} else {
					UIHelper.ToastMessage(C07_DaiQueRenJinEActivity.this,
							"请检查网络连接");
					// No request goes out here, so the refresh spinner must be stopped directly.
					listView.stopRefresh();
				}
			}

			@Override
			public void onLoadMore() {
				if (appContext.isNetworkConnected()) {
					isRefresh = false;
					// E.g. after page 1 this asks for page 2; if that request fails, the Handler
					// brings pageIndex back to 1.
					pageIndex++;
					getOrderList(appContext.getProperty("token"), "4",
							pageIndex);
				} else {
					UIHelper.ToastMessage(C07_DaiQueRenJinEActivity.this,
							"请检查网络连接");
					listView.stopLoadMore();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.c07_dq_back:
			AppManager.getAppManager().finishActivity(this);
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			break;
		default:
			break;
		}
	}

	/***
	 * 获取结算记录列表
	 * 
	 * @param token
	 * @param status
	 *            结算状态
	 * @param pageindex
	 *            页码
	 */
	public void getOrderList(final String token, final String status,
			final int pageindex) {
		// Created on the calling main thread so handleMessage may update views; what is 1 for a
		// JSON reply, 0 for null and -1 for an exception.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (dialog != null) {
					dialog.dismiss();
				}
				listView.stopRefresh();
				listView.stopLoadMore();
				if (msg.what == 1) {
					JSONObject jsonObject = (JSONObject) msg.obj;
					if ("0000".equals(jsonObject.getString("code"))) {
						// Re-serialises data.items and parses it as a list of C02_KeJieSuanData
						// beans.
						list = JSON.parseArray(
								JSON.toJSONString(jsonObject.getJSONObject(
										"data").get("items")),
								C02_KeJieSuanData.class);

						// With a page limit of 10, a page of 10 items enables pull-up loading and
						// a page of 9 leaves it as it was.
						if (list.size() >= Constants.pageLimit) {
							listView.setPullLoadEnable(true);
						}
						// The first successful response creates the adapter; the list's
						// indicators were already stopped above.
						if (adapter == null) {
							adapter = new C07_DaiQueRenJinEAdapter(
									C07_DaiQueRenJinEActivity.this, list);
							listView.setAdapter(adapter);
						} else {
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

					} else if ("1001".equals(jsonObject.getString("code"))) {
						// A failed load-more steps the page back, so the next one asks for it again.
						if (!isRefresh) pageIndex--;
						UIHelper.ToastMessage(
								C07_DaiQueRenJinEActivity.this, "登陆超时，请重新登陆");
						openActivity(LoginActivity.class);
						overridePendingTransition(R.anim.push_left_in,
								R.anim.push_left_out);
					} else {
						if (!isRefresh) pageIndex--;
						UIHelper.ToastMessage(C07_DaiQueRenJinEActivity.this,
								jsonObject.getString("codeDesc"));
					}
				} else if (msg.what == 0) {
					if (!isRefresh) pageIndex--;
					UIHelper.ToastMessage(C07_DaiQueRenJinEActivity.this,
							"连接服务失败!");
				} else if (msg.what == -1) {
					if (!isRefresh) pageIndex--;
					((AppException) msg.obj).makeToast(C07_DaiQueRenJinEActivity.this);
				}
			}
		};

		// The service call stays off the main thread; both the null result and any exception
		// become a message, so the Handler always answers.
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					JSONObject jsonObject = appContext.getFinanceOrderList(token, status,pageindex);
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
        // Ignores auto-repeat events so a held Back key closes the screen only once.
        if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            AppManager.getAppManager().finishActivity(this);
    		overridePendingTransition(R.anim.push_right_in,
    				R.anim.push_right_out);
        }
        return false;
    }
}
