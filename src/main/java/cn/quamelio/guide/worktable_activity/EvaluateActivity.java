/*
 * Lists the user's evaluations in a pull-to-refresh list with a load-more footer, fetching pages
 * from appContext.evaluationList on a worker thread. Each fetch posts a Message to the handler
 * built by getLvHandler: arg1 holds the action (1 initial, 2 pull refresh, 3 scroll load) and arg2
 * the data type 17. handleLvData merges the page into the shared list, and the handler then sets
 * footer text and the list's tag. The tag tracks paging state (1 more, 2 loading, 3 all loaded, 4
 * empty) and gates scroll loads, while lvDocSumData counts received items to pick the next page.
 */
package cn.quamelio.guide.worktable_activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.quamelio.guide.AppContext;
import cn.quamelio.guide.AppException;
import cn.quamelio.guide.AppManager;
import cn.quamelio.guide.R;
import cn.quamelio.guide.activity.BaseActivity;
import cn.quamelio.guide.adapter.EvaluateAdapter;
import cn.quamelio.guide.bean.EvaluateManageListBean;
import cn.quamelio.guide.common.Constants;
import cn.quamelio.guide.common.StringUtils;
import cn.quamelio.guide.common.UIHelper;
import cn.quamelio.guide.personal_activity.LoginActivity;
import cn.quamelio.guide.widget.NewDataToast;
import cn.quamelio.guide.widget.PullToRefreshListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** 
 * 评价管理
 */
public class EvaluateActivity extends BaseActivity implements
		View.OnClickListener {

	private AppContext appContext;// 全局Context

	private TextView evaluate_back;

	private PullToRefreshListView listView;
	private EvaluateAdapter adapter;// listview 适配器

	private Handler lvDocHandler;
	/**
	 * Running count of items received, used to compute the next page number for scroll loading.
	 */
	private int lvDocSumData;

	private View lvRoute_footer;
	private TextView lvRoute_foot_more;
	private ProgressBar lvRoute_foot_progress;

	/**
	 * The same instance is handed to the adapter, so handleLvData changes it in place with
	 * clear/addAll/add and never replaces it.
	 */
	private List<EvaluateManageListBean> list = new ArrayList<EvaluateManageListBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_evaluate);

		// 获取ApplicationContext对象
		appContext = (AppContext) getApplication();
		AppManager.getAppManager().addActivity(EvaluateActivity.this);
		// Order matters: views first, then the adapter and footer in initView, then the handler,
		// which captures that adapter and those footer views.
		findviewid();
		initView();
		initOrderListViewData();
	}

	/**
	 * 获取界面控件ID
	 */
	public void findviewid() {
		evaluate_back = (TextView) findViewById(R.id.evaluate_back);
		listView = (PullToRefreshListView) findViewById(R.id.evaluate_listview);// listview
		evaluate_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.evaluate_back:
			AppManager.getAppManager().finishActivity(EvaluateActivity.this);
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			break;
		}
	}

	// 加载适配器数据
	public void initView() {
		lvRoute_footer = getLayoutInflater().inflate(R.layout.listview_footer,
				null);
		lvRoute_foot_more = (TextView) lvRoute_footer
				.findViewById(R.id.listview_foot_more);
		lvRoute_foot_progress = (ProgressBar) lvRoute_footer
				.findViewById(R.id.listview_foot_progress);
		// Added before setAdapter, since older ListView versions reject footers added after an
		// adapter is set.
		listView.addFooterView(lvRoute_footer);
		adapter = new EvaluateAdapter(this, list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View view,
					int position, long id) {
			}
		});
		initOrderListView();

	}

	/**
	 * 列表数据初始化
	 */
	private void initOrderListView() {
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Forwards the event so the pull-to-refresh list's own scroll handling still runs.
				listView.onScrollStateChanged(view, scrollState);
				// 数据为空--不用继续下面代码了
				if (list.isEmpty())
					return;
				// 判断是否滚动到底部
				boolean scrollEnd = false;
				try {
					// The footer counts as reached when it is the last visible row; any failure
					// while locating it is treated as not at the end.
					if (view.getPositionForView(lvRoute_footer) == view
							.getLastVisiblePosition())
						scrollEnd = true;
				} catch (Exception e) {
					scrollEnd = false;
				}

				// Only state 1 starts a load, and the tag is switched to 2 first, so further
				// scroll events are ignored until the handler sets a new state.
				int lvDataState = StringUtils.toInt(listView.getTag());
				// 状态1: 可加载更多
				if (scrollEnd && lvDataState == 1) {
					// 状态2: 加载中
					listView.setTag(2);
					lvRoute_foot_more.setText(R.string.load_ing);
					lvRoute_foot_progress.setVisibility(View.VISIBLE);
					// 当前pageIndex
					int pageIndex = lvDocSumData / Constants.pageLimit + 1;
					// 动作3: 滚动加载
					loadLvOrderData(pageIndex, lvDocHandler, 3);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				listView.onScroll(view, firstVisibleItem, visibleItemCount,
						totalItemCount);
			}
		});

		listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			public void onRefresh() {
				// 动作2: 下拉刷新
				loadLvOrderData(1, lvDocHandler, 2);
			}
		});
	}

	/**
	 * 初始化列表数据Handler
	 */
	private void initOrderListViewData() {
		lvDocHandler = getLvHandler(listView, adapter, lvRoute_foot_more,
				lvRoute_foot_progress, Constants.pageLimit);
		// Loads only when nothing is shown yet.
		if (list.isEmpty()) {
			// 动作1: 初始化
			loadLvOrderData(1, lvDocHandler, 1);
		}
	}

	/**
	 * 数据加载方法
	 * 
	 * @param pageIndex
	 *            第几页
	 * @param handler
	 *            处理器
	 * @param action
	 *            动作
	 */
	private void loadLvOrderData(final int pageIndex, final Handler handler,
			final int action) {

		new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					JSONObject response = appContext.evaluationList(
							appContext.getProperty("token"), pageIndex + "");
					if ("0000".equals(response.getString("code"))) {
						List<EvaluateManageListBean> list = JSON
								.parseArray(
										JSON.toJSONString(response.getJSONObject(
												"data").get("items")),
										EvaluateManageListBean.class);
						// what carries the number of items parsed from data.items; 0 is a valid
						// empty page.
						msg.what = list.size();
						msg.obj = list;
					} else if ("1001".equals(response.getString("code"))) {
						UIHelper.ToastMessage(
								EvaluateActivity.this,
								getString(R.string.msg_login_timeout_error));
						openActivity(LoginActivity.class);
						overridePendingTransition(R.anim.push_left_in,
								R.anim.push_left_out);
						return;
					} else {
						// A negative count with a null obj makes the handler skip both the data
						// merge and the error toast.
						msg.what = -1;
						msg.obj = null;
					}

				} catch (AppException e) {
					msg.what = -1;
					// The exception travels in obj so the handler can show its toast on the UI
					// thread.
					msg.obj = e;

				}
				msg.arg1 = action;
				// 数据类型17: 评价列表
				msg.arg2 = 17;
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * listview数据处理handler
	 * 
	 * @param lv
	 * @param adapter
	 * @param more
	 * @param progress
	 * @param pageSize
	 * @return
	 */
	private Handler getLvHandler(final PullToRefreshListView lv,
			final BaseAdapter adapter, final TextView more,
			final ProgressBar progress, final int pageSize) {
		return new Handler() {
			public void handleMessage(Message msg) {
				// listview数据处理
				if (msg.what >= 0) {
					handleLvData(msg.what, msg.obj, msg.arg2, msg.arg1);
					// listview控件状态处理
					if (msg.what < pageSize) {
						// 状态3: 已全部加载
						lv.setTag(3);
						adapter.notifyDataSetChanged();
						more.setText(R.string.load_full);
					} else if (msg.what == pageSize) {
						// 状态1: 可加载更多
						lv.setTag(1);
						adapter.notifyDataSetChanged();
						more.setText(R.string.load_more);
					}
				} else if (msg.obj != null) {
					// 网络异常：提示错误
					((AppException) msg.obj).makeToast(EvaluateActivity.this);
				}
				// Checked after every message, so an empty list shows the empty text whatever the
				// outcome of the load.
				if (adapter.getCount() == 0) {
					// 状态4: 无数据
					lv.setTag(4);
					more.setText(R.string.load_empty);
				}
				progress.setVisibility(ProgressBar.GONE);
				// A pull refresh closes the header with an update-time label and scrolls back to
				// the top.
				if (msg.arg1 == 2) {
					lv.onRefreshComplete(getString(R.string.pull_to_refresh_update)
							+ new Date().toLocaleString());
					lv.setSelection(0);
				} else if (msg.arg1 == 4) {
					lv.onRefreshComplete();
					lv.setSelection(0);
				}
			}
		};
	}

	/**
	 * listview数据处理
	 * 
	 * @param what
	 *            数量
	 * @param obj
	 *            数据
	 * @param objtype
	 *            数据类型
	 * @param actiontype
	 *            操作类型
	 * @return notice 提示
	 */
	private String handleLvData(int what, Object obj, int objtype,
			int actiontype) {
		// Actions 1, 2 and 4 replace the list with the new page; action 3 appends to it.
		switch (actiontype) {
		case 1:
		case 2:
		case 4:
			int newdata = 0;// 新进数据
			switch (objtype) {
			case 17:
				@SuppressWarnings("unchecked")
				List<EvaluateManageListBean> plist = (List<EvaluateManageListBean>) obj;

				// A fresh first page resets the received count to that page's size.
				lvDocSumData = what;
				if (actiontype == 2) {
					// Counts incoming items whose order number and seller id pair is not already
					// listed; e.g. showing A, B and receiving B, C gives 1 new item.
					if (list.size() > 0) {
						for (EvaluateManageListBean task1 : plist) {
							boolean b = false;
							for (EvaluateManageListBean task2 : list) {
								if (task1.getOrder_number().equals(
										task2.getOrder_number())
										&& task1.getSeller_id().equals(
												task2.getSeller_id())) {
									b = true;
									break;
								}
							}
							if (!b)
								newdata++;
						}
					} else {
						newdata = what;
					}
				}
				// Replaced only after the duplicate count, because the count compares against the
				// old contents.
				list.clear();// 先清除原有数据
				list.addAll(plist);
				break;
			}
			// 下拉刷新数据--提示
			if (actiontype == 2) {
				if (newdata > 0) {
					NewDataToast.makeText(
							this,
							getString(R.string.new_data_toast_message,
									newdata), true).show();
				} else {
					NewDataToast.makeText(this,
							getString(R.string.new_data_toast_none), false)
							.show();
				}
			}
			break;
		case 3:
			switch (objtype) {
			case 17:
				@SuppressWarnings("unchecked")
				List<EvaluateManageListBean> plist = (List<EvaluateManageListBean>) obj;
				// Counts every received item, including duplicates skipped below, so the next page
				// number follows the server's paging.
				lvDocSumData += what;
				// Appends only items whose order number and seller id pair is not already listed.
				if (list.size() > 0) {
					for (EvaluateManageListBean task1 : plist) {
						boolean b = false;
						for (EvaluateManageListBean task2 : list) {
							if (task1.getOrder_number().equals(
									task2.getOrder_number())
									&& task1.getSeller_id().equals(
											task2.getSeller_id())) {
								b = true;
								break;
							}
						}
						if (!b)
							list.add(task1);
					}
				} else {
					list.addAll(plist);
				}
				break;
			}
			break;
		}
		return "success";
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press finishes the screen; auto-repeated back events are ignored.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			AppManager.getAppManager().finishActivity(EvaluateActivity.this);
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
		}
		return false;
	}

}
