/*
 * Shows one status tab of customized requests as a paged pull-to-refresh list and opens the detail
 * screen for a tapped row. onCreateView builds the view, and lazyLoad runs the first request once.
 * Every fetch goes through getMadeList, which calls appContext.myMadeList on a worker thread and
 * posts the result to a Handler on the calling thread. pageIndex and isRefresh are shared by all
 * paths: pull refresh and later resumes reset them to page 1 and replace the adapter data, while
 * load-more advances the page and appends, stepping the page back on failure.
 */
package cn.quamelio.guide.worktable_activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import cn.quamelio.guide.AppContext;
import cn.quamelio.guide.AppException;
import cn.quamelio.guide.R;
import cn.quamelio.guide.activity.BaseFragment;
import cn.quamelio.guide.adapter.MyCustomizedAdapter;
import cn.quamelio.guide.bean.CustomizedFragmentBean;
import cn.quamelio.guide.common.Constants;
import cn.quamelio.guide.common.UIHelper;
import cn.quamelio.guide.dialog.LoadingDialog;
import cn.quamelio.guide.widget.XListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class CustomizedAllFragment extends BaseFragment{

	/**
	 * Reassigned to the freshly parsed page on every successful response.
	 */
	private List<CustomizedFragmentBean> list = new ArrayList<>();
	private MyCustomizedAdapter adapter = null;
	private XListView listView;
	/**
	 * 1-based page of the last request; onRefresh and onResume reset it to 1, and onLoadMore
	 * advances it before calling.
	 */
	private int pageIndex = 1;
	/**
	 * True for requests whose result replaces the rows (first load, pull refresh, resume) and
	 * false for load-more, whose result is appended and whose failure rolls pageIndex back.
	 */
	private boolean isRefresh = true;
	private AppContext appContext;
	private LoadingDialog dialog = null;
	/**
	 * Cleared by lazyLoad so the first request runs only once; onResume also reads it to know
	 * whether that first load has happened.
	 */
	private boolean isFirstLoad = true;
	/** 是否已恢复过：首次显示时数据已由 lazyLoad 加载 */
	private boolean resumed;
	/**
	 * Set once the views exist, so lazyLoad never touches listView before onCreateView has run.
	 */
	private boolean isPrepared;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_customized_all, container, false);
		appContext = (AppContext) getActivity().getApplication();
		listView = (XListView) view.findViewById(R.id.fragment_mycustomized_all_lv);
		isPrepared = true;
		lazyLoad();
		return view;
	}
	
	@Override
	protected void lazyLoad() {
		// All three guards must pass: visible, views inflated, and not yet loaded; once the first
		// load has run, every later call does nothing.
		if (!isVisible || !isPrepared || !isFirstLoad ) {
            return;
        }else{
        	isFirstLoad = false;
        	initView();
        }
	}
	
	public void initView(){
		// Created before the first request so handleMessage can dismiss it; handleMessage
		// dismisses it on every response.
		dialog = new LoadingDialog(getActivity(), "正在加载中...", true);
		// The status argument comes from the pager adapter: empty for the first tab, or "0", "1"
		// or "2" for the others; the first request always asks for page 1.
		getMadeList(appContext.getProperty("token"), getArguments().getString("status"), 1);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Bundle bundle = new Bundle();
				// Subtracts one from the list position before indexing the adapter data, so list
				// row 1 maps to item 0; the detail screen reads these three extras.
				bundle.putString("madeId",adapter.getData().get(position - 1).getMade_id());
				bundle.putString("answerId",adapter.getData().get(position - 1).getAnswer_id());
				bundle.putString("status",adapter.getData().get(position - 1).getReplyStatus());
				Intent intent = new Intent();
				intent.putExtras(bundle);
				intent.setClass(getActivity(), CustomizedDetailActivity.class);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out); 
			}
		});
		// Load-more stays off until a response returns at least Constants.pageLimit items.
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				if (appContext.isNetworkConnected()) {
					pageIndex=1;
					isRefresh = true;
					getMadeList(appContext.getProperty("token"), getArguments().getString("status"), pageIndex);
				} else {
					UIHelper.ToastMessage(getActivity(), "请检查网络连接");
					listView.stopRefresh();
				}
			}

			@Override
			public void onLoadMore() {
				if (appContext.isNetworkConnected()) {
					isRefresh = false;
					pageIndex += 1;
					getMadeList(appContext.getProperty("token"), getArguments().getString("status"), pageIndex);
				} else {
					UIHelper.ToastMessage(getActivity(), "请检查网络连接");
					listView.stopLoadMore();
				}
			}
		});
	}
	
	@SuppressLint("HandlerLeak")
	public void getMadeList(final String token,final String status,final int pageindex){
		// Created on the calling thread, so handleMessage runs there; the dialog and both list
		// indicators are reset first, whatever the outcome.
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if (dialog != null) {
					dialog.dismiss();
				}
				listView.stopRefresh();
				listView.stopLoadMore();
				// 如果消息来源于子线程
				if (msg.what == 1) {
					//请求成功后返回JSON数据，code=0000时说明请求成功
					JSONObject jsonObject = (JSONObject) msg.obj;
					String code = jsonObject.getString("code");
					if ("0000".equals(code)) {
						// Round-trips data.items through a JSON string to get typed beans; the
						// result becomes the current page held in list.
						list = JSON.parseArray(JSON.toJSONString(jsonObject.getJSONObject("data").get("items")),CustomizedFragmentBean.class);
						// A full page suggests more may exist: with pageLimit 10, a 10-item page
						// turns load-more on, while a 7-item page leaves it unchanged here and the
						// branches below switch it off.
						if (list.size()>=Constants.pageLimit) {
							listView.setPullLoadEnable(true);
						}
						// The first successful response creates the adapter with this page; later
						// ones replace its data on refresh or append on load-more.
						if (adapter == null) {
							adapter = new MyCustomizedAdapter(getActivity(), list);
							listView.setAdapter(adapter);
						} else {
							if (isRefresh) {
								if (list.size()<Constants.pageLimit) {
									listView.setPullLoadEnable(false);
								}
								listView.setRefreshTime("刚刚");
								adapter.refreshData(list);
								listView.stopRefresh();
							} else {
								if (list.size()<Constants.pageLimit) {
									listView.setPullLoadEnable(false);
								}
								listView.setRefreshTime("刚刚");
								adapter.addData(list);
								listView.stopLoadMore();
							}
							adapter.notifyDataSetChanged();
						}
					} else {
						//加载更多失败时退回页码，下次仍请求这一页
						if (!isRefresh) pageIndex--;
						UIHelper.ToastMessage(getActivity(), jsonObject.getString("codeDesc"));
					}

				}else if (msg.what == 0) {
					// A null response rolls the page back on load-more only, as the error path
					// above does.
					if (!isRefresh) pageIndex--;
					UIHelper.ToastMessage(getActivity(), "连接服务失败!");
				} else if (msg.what == -1) {
					if (!isRefresh) pageIndex--;
					((AppException) msg.obj).makeToast(getActivity());
				}
			}
		};
		//new一个子线程,调用网络请求
		new Thread() {
			public void run() {
				// The what codes are: 1 carries the JSON, 0 means a null response, and -1 carries
				// the exception wrapped by AppException.run.
				Message msg = new Message();
				try {
					JSONObject jsonObject = appContext.myMadeList(token, status, pageindex);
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
				// Posted on every path, so the dialog and list indicators are always reset.
				handler.sendMessage(msg);
			}
		}.start();
	}
	//返回页面时从第一页重新加载页面数据
	@Override
	public void onResume() {
		super.onResume();
		// Needs both a completed first load and an earlier resume, so the onResume that follows
		// creation never issues a second request on top of lazyLoad's.
		if (!isFirstLoad && resumed) {
			pageIndex = 1;
			isRefresh = true;
			getMadeList(appContext.getProperty("token"), getArguments().getString("status"), pageIndex);
		}
		resumed = true;
	}
	
}
