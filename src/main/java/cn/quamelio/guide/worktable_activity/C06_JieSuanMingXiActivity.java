/*
 * Shows the detail rows of one settlement record in a pull-to-refresh list, using the "balanceId"
 * string from the launching Intent. onCreate binds the views, then initdata sends the first page
 * request and wires the refresh and load-more callbacks, all of which go through getOrderList.
 * getOrderList fetches a page on a background thread and posts the result to a Handler, which
 * updates the shared list, adapter and pageIndex on the main thread. The isRefresh flag, set
 * before each request, tells the Handler whether to replace the rows or append them.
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
 * 客户结算—结算记录—结算明细
 * 
 * */
public class C06_JieSuanMingXiActivity extends BaseActivity implements View.OnClickListener {
	private TextView c06_mx_back;

	private XListView listView;
	/**
	 * Holds only the latest page; each successful reply replaces it with the newly parsed items
	 * before it is handed to the adapter.
	 */
	private List<C02_KeJieSuanData> list = new ArrayList<C02_KeJieSuanData>();
	private C02_KeJieSuanAdapter adapter = null;

	/**
	 * One-based page number sent with each request: refresh resets it to 1, load-more raises it
	 * before asking, and a failed load-more lowers it again.
	 */
	private int pageIndex = 1;
	/**
	 * Read by the Handler to choose replace (true) or append (false); it starts true so the first
	 * load counts as a refresh.
	 */
	private boolean isRefresh = true;
	private LoadingDialog dialog = null;
	private AppContext appContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.c06_jiesuanmingxi_activity);
		appContext = (AppContext) getApplication();
		AppManager.getAppManager().addActivity(this);
		findviewid();
		initdata();
	}

	public void findviewid() {

		c06_mx_back = (TextView) findViewById(R.id.c06_mx_back);

		listView = (XListView) findViewById(R.id.c06_mx_listview);

		c06_mx_back.setOnClickListener(this);
	}

	public void initdata() {
		// Kept final so the refresh and load-more callbacks send the same record id on every
		// request.
		final String balanceid = getIntent().getStringExtra("balanceId");
		dialog = new LoadingDialog(this, "正在加载...", true);

		// The first request starts before the listener is set, but its reply is handled only after
		// onCreate returns, so the pull-load disable below is already in effect when that reply
		// decides whether to enable it.
		getOrderList(appContext.getProperty("token"), balanceid, pageIndex);

		listView.setPullLoadEnable(false);
		listView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				if (appContext.isNetworkConnected()) {
					pageIndex=1;
					isRefresh = true;
					getOrderList(appContext.getProperty("token"), balanceid,
							pageIndex);
				} else {
					UIHelper.ToastMessage(C06_JieSuanMingXiActivity.this,
							"请检查网络连接");
					// No request was sent, so no Handler message will stop the spinner; it is
					// stopped here instead.
					listView.stopRefresh();
				}
			}

			@Override
			public void onLoadMore() {
				if (appContext.isNetworkConnected()) {
					isRefresh = false;
					// Raised before the call so the request asks for the next page, e.g. from 1 to
					// 2; the Handler lowers it again if page 2 fails.
					pageIndex++;
					getOrderList(appContext.getProperty("token"), balanceid,
							pageIndex);
				} else {
					UIHelper.ToastMessage(C06_JieSuanMingXiActivity.this,
							"请检查网络连接");
					listView.stopLoadMore();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.c06_mx_back:
			AppManager.getAppManager().finishActivity(this);
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			break;
		default:
			break;
		}
	}

	/***
	 * 获取结算明细列表
	 * 
	 * @param token
	 * @param balanceid
	 *            结算记录 ID
	 * @param pageindex
	 *            页码
	 */
	public void getOrderList(final String token, final String balanceid,
			final int pageindex) {
		// Built on the calling main thread so handleMessage runs there and may touch views; the
		// worker sets what to 1 for a JSON reply, 0 for a null reply and -1 for an exception.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (dialog != null) {
					dialog.dismiss();
				}
				// Both indicators are stopped whatever the outcome, so neither keeps spinning
				// after an error.
				listView.stopRefresh();
				listView.stopLoadMore();
				if (msg.what == 1) {
					JSONObject jsonObject = (JSONObject) msg.obj;
					if ("0000".equals(jsonObject.getString("code"))) {
						// Turns the data.items node into beans by writing it back to JSON text and
						// parsing that as a list.
						list = JSON.parseArray(
								JSON.toJSONString(jsonObject.getJSONObject(
										"data").get("items")),
								C02_KeJieSuanData.class);

						// A full page means more rows may exist: with a limit of 10, a page of 10
						// turns pull-up loading on, while a page of 7 leaves it off.
						if (list.size() >= Constants.pageLimit) {
							listView.setPullLoadEnable(true);
						}
						if (adapter == null) {
							adapter = new C02_KeJieSuanAdapter(
									C06_JieSuanMingXiActivity.this, list, "c06");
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
						UIHelper.ToastMessage(C06_JieSuanMingXiActivity.this,"登陆超时，请重新登陆");
						openActivity(LoginActivity.class);
						overridePendingTransition(R.anim.push_left_in,
								R.anim.push_left_out);
					} else {
						if (!isRefresh) pageIndex--;
						UIHelper.ToastMessage(C06_JieSuanMingXiActivity.this,
								jsonObject.getString("codeDesc"));
					}
				} else if (msg.what == 0) {
					if (!isRefresh) pageIndex--;
					UIHelper.ToastMessage(C06_JieSuanMingXiActivity.this, "连接服务失败!");
				} else if (msg.what == -1) {
					if (!isRefresh) pageIndex--;
					((AppException) msg.obj).makeToast(C06_JieSuanMingXiActivity.this);
				}
			}
		};
		// Every branch, including the catch, fills msg before it is sent, so each request reaches
		// the Handler exactly once.
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					JSONObject jsonObject = appContext.getBalanceOrderList(token, balanceid,pageindex);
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
        // Only the first event of a held Back key closes the screen with the slide-out animation;
        // repeats do nothing.
        if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            AppManager.getAppManager().finishActivity(this);
    		overridePendingTransition(R.anim.push_right_in,
    				R.anim.push_right_out);
        }
        return false;
    }
}
