/*
 * Shows a paged list of settled entries fetched with status "4", reloaded by pulling down and
 * extended by pulling up. initdata starts the first request and wires the list's listeners. Each
 * request runs getFinanceBalanceList on a new thread and posts the outcome to a Handler, whose
 * handleMessage updates the adapter on the thread that called getOrderList. pageIndex and
 * isRefresh are shared: the listeners set them before a request, and the handler reads them to
 * choose between replacing and appending rows, or to roll the page back.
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
import cn.quamelio.guide.adapter.C08_YiJiSuanLiShiAdapter;
import cn.quamelio.guide.bean.C05_JieSuanZhongData;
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
 * 已结算明细
 */
public class C08_YiJieSuanLiShiActivity extends BaseActivity implements View.OnClickListener{
	private TextView c08_ls_back;
	private XListView listView;
	private C08_YiJiSuanLiShiAdapter adapter;
	/**
	 * Replaced by each successful response's parsed items, so it holds only the last page
	 * received; the adapter is built from the first one.
	 */
	private List<C05_JieSuanZhongData> list = new ArrayList<C05_JieSuanZhongData>();
	private AppContext appContext;

	/**
	 * Pages start at 1; onRefresh resets to 1 and onLoadMore increments before requesting.
	 */
	private int pageIndex = 1;// 已结算列表的默认页
	/**
	 * True for the initial load and for pull-down refresh, false for load-more; handleMessage uses
	 * it to pick replace or append.
	 */
	private boolean isRefresh = true;// 是否刷新
	private LoadingDialog dialog = null;// 加载动画


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.c08_yijiesuanlishi_activity);
		appContext = (AppContext) getApplication();
		AppManager.getAppManager().addActivity(this);// 将该activity交给AppManager管理

		findviewid();
		initdata();
	}

	public void findviewid() {
		c08_ls_back = (TextView) findViewById(R.id.c08_ls_back);
		listView = (XListView) findViewById(R.id.c08_ls_listview);

		c08_ls_back.setOnClickListener(this);
	}

	public void initdata() {
		// 出现加载动画
		dialog = new LoadingDialog(this, "正在加载...",
				true);
		// 获取已结算列表的接口
		getOrderList(appContext.getProperty("token"), "4", pageIndex);

		// Load-more stays off until handleMessage sees a page of at least Constants.pageLimit
		// items.
		listView.setPullLoadEnable(false);// 不让它在划到底部时自动加载
		listView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				if (appContext.isNetworkConnected()) {
					// A refresh always restarts from page 1, and its reply replaces the adapter's
					// rows, dropping pages loaded earlier.
					pageIndex = 1;
					isRefresh = true;
					getOrderList(appContext.getProperty("token"), "4", pageIndex);
				} else {
					UIHelper.ToastMessage(C08_YiJieSuanLiShiActivity.this, "请检查网络连接");
					// No request is sent, so the header is stopped here or it would keep its
					// loading state.
					listView.stopRefresh();
				}
			}

			@Override
			public void onLoadMore() {
				if (appContext.isNetworkConnected()) {
					isRefresh = false;
					// E.g. after page 1 has loaded, this moves to 2 and page 2 is requested.
					pageIndex++;
					// 获取已结算列表的接口
					getOrderList(appContext.getProperty("token"), "4", pageIndex);
				} else {
					UIHelper.ToastMessage(C08_YiJieSuanLiShiActivity.this, "请检查网络连接");
					listView.stopLoadMore();
				}
			}
		});
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.c08_ls_back:
			AppManager.getAppManager().finishActivity(this);
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			break;
		default:
			break;
		}
	}
	/**
	 * 获取已结算列表的接口
	 * @param token APP授权后的token
	 * @param status 状态
	 * @param pageindex 页码
	 */
	public void getOrderList(final String token, final String status, final int pageindex) {
		// Created on the calling thread, the UI thread in every shown call, so handleMessage runs
		// there and may touch views.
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

						list = JSON.parseArray(JSON.toJSONString(
								jsonObject.getJSONObject("data")
								.get("items")),
								C05_JieSuanZhongData.class);
						// Any page of at least pageLimit items turns load-more on; a shorter first
						// page leaves it off.
						if (list.size() >= Constants.pageLimit) {
							listView.setPullLoadEnable(true);
						}
						// The first successful response only creates the adapter; the list's
						// indicators were already stopped above.
						if (adapter == null) {
							adapter = new C08_YiJiSuanLiShiAdapter(C08_YiJieSuanLiShiActivity.this, list);
							listView.setAdapter(adapter);
						} else {
							if (isRefresh) {
								// A short page turns load-more off, so no request is made past the
								// last page.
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
								C08_YiJieSuanLiShiActivity.this, "登陆超时，请重新登陆");
						// Login opens on top of this screen; this activity is not finished.
						openActivity(LoginActivity.class);
						overridePendingTransition(R.anim.push_left_in,
								R.anim.push_left_out);
					} else {
						if (!isRefresh) pageIndex--;
						UIHelper.ToastMessage(C08_YiJieSuanLiShiActivity.this,
								jsonObject.getString("codeDesc"));
					}

				} else if (msg.what == 0) {
					if (!isRefresh) pageIndex--;
					UIHelper.ToastMessage(C08_YiJieSuanLiShiActivity.this,
							"连接服务失败!");
				} else if (msg.what == -1) {
					if (!isRefresh) pageIndex--;
					((AppException) msg.obj)
					.makeToast(C08_YiJieSuanLiShiActivity.this);
				}
			}
		};
		// The request runs off the UI thread; what encodes the outcome: 1 for a JSON reply, 0 for
		// a null reply, -1 for an exception wrapped by AppException.run.
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					JSONObject jsonObject = appContext
							.getFinanceBalanceList(
									token, status, pageindex);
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
		// Returns false, reporting the key as not consumed, even after the activity was finished.
		return false;
	}
}
