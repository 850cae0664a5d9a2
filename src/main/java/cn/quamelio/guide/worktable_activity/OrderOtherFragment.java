/*
 * Shows one paged list of orders, filtered by the "status" argument. It loads once the fragment
 * has a view and is visible, and a tapped row opens OrderDetailActivity with that row's fields.
 * Each request calls appContext.myOrderList on a new thread and passes the result to a Handler,
 * which updates the list on the thread that called getOrderList. pageIndex and isRefresh are
 * shared by the pull gestures, onResume and that Handler. A refresh or resume goes back to page 1
 * and replaces the rows, a load-more moves to the next page and appends, and a failed load-more
 * steps the page back.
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
import cn.quamelio.guide.adapter.OrderManageAdapter;
import cn.quamelio.guide.bean.OrderFragmentBean;
import cn.quamelio.guide.common.Constants;
import cn.quamelio.guide.common.UIHelper;
import cn.quamelio.guide.dialog.LoadingDialog;
import cn.quamelio.guide.widget.XListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class OrderOtherFragment extends BaseFragment{
	
	private AppContext appContext;
	private List<OrderFragmentBean> list=new ArrayList<OrderFragmentBean>();
	private XListView listView;
	private OrderManageAdapter adapter=null;
	/**
	 * Page asked for most recently; it starts at 1, only onLoadMore raises it, and only a failure
	 * after a load-more lowers it.
	 */
	private int pageIndex=1;
	private boolean isPrepared;
	/**
	 * Read by the response Handler when the reply arrives, not when the request is sent: true
	 * replaces the adapter rows, false appends to them.
	 */
	private boolean isRefresh=true;
	private LoadingDialog dialog=null;
	/**
	 * Cleared by the first lazyLoad that passes its guard, so the initial request is made once;
	 * onResume also checks it so it does not reload before that request.
	 */
	private boolean isFirstLoad=true;
	/** 是否已恢复过：首次显示时数据已由 lazyLoad 加载 */
	private boolean resumed;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_orderall_list, container, false);
		appContext=(AppContext)getActivity().getApplication();
		listView=(XListView)view.findViewById(R.id.fragment_myorder_all_lv);
		// Set before lazyLoad runs so that its guard sees the list view is ready.
		isPrepared=true;
		lazyLoad();
		return view;
	}
	
	@Override
	protected void lazyLoad() {
		// All three must hold: the base class's isVisible flag, a created view, and no earlier
		// load.
		if (!isVisible || !isPrepared||!isFirstLoad) {
			return;
		}
		isFirstLoad=false;
		initView();
	}
	
	public void initView() {
		dialog=new LoadingDialog(getActivity(), "正在加载中...", true);
		// The first request always asks for page 1, while isRefresh is still true from its
		// initializer.
		getOrderList(appContext.getProperty("token"), getArguments().getString("status"), 1);       
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position is offset by one for the list header
				Bundle bundle=new Bundle();
	    		bundle.putString("orderId", adapter.getData().get(position-1).getOrderId());
	    		bundle.putString("pstatus", adapter.getData().get(position-1).getPlat_status());
	    		bundle.putString("status", adapter.getData().get(position-1).getStatus());
	    		bundle.putString("seller_iscertain", adapter.getData().get(position-1).getSeller_iscertain());
	    		bundle.putString("orderNumber", adapter.getData().get(position-1).getOrderNumber());
	    		bundle.putString("amount", adapter.getData().get(position-1).getAmount());
	    		bundle.putString("refTitle", adapter.getData().get(position-1).getRefTitle());
	    		bundle.putString("num", adapter.getData().get(position-1).getNum());
	    		bundle.putString("time", adapter.getData().get(position-1).getRefDate());
	    		bundle.putString("refund_amount", adapter.getData().get(position-1).getRefundAmount());
	    		bundle.putString("reason", adapter.getData().get(position-1).getReason());
	    		
	    		Intent intent=new Intent();
		        intent.putExtras(bundle);
		        intent.setClass(getActivity(),OrderDetailActivity.class);
		        startActivity(intent);
		        getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
		// Load-more stays off until a response brings back a full page.
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(new XListView.IXListViewListener() {		
			@Override
			public void onRefresh() {		
				if (appContext.isNetworkConnected()) {
					// Refresh restarts at page 1 and sets isRefresh, so the response replaces the
					// adapter data instead of appending to it.
					pageIndex=1;
					isRefresh=true;
					getOrderList(appContext.getProperty("token"), getArguments().getString("status"), pageIndex);    
				} else {
					UIHelper.ToastMessage(getActivity(), "请检查网络连接");
					listView.stopRefresh();
				}
			}		
			@Override
			public void onLoadMore() {				
				if (appContext.isNetworkConnected()) {
					// Clearing isRefresh makes the next response append. The page number advances
					// before the request is sent.
					isRefresh=false;
					pageIndex++;
					getOrderList(appContext.getProperty("token"), getArguments().getString("status"), pageIndex);
				} else {
					UIHelper.ToastMessage(getActivity(), "请检查网络连接");
					listView.stopLoadMore();
				}
			}
		});
	}
	
	@SuppressLint("HandlerLeak")
	public void getOrderList(String token,final String status,final int pageindex){
		
		// The Handler is created on the calling thread, so handleMessage runs there while the
		// network call runs on the worker thread below. msg.what is 1 for a reply, 0 for a null
		// reply and -1 for an exception.
		final Handler handler=new Handler(){
			public void handleMessage(android.os.Message msg) {
				if (dialog!=null)dialog.dismiss();
				// Both indicators are stopped on every outcome, so the gesture that started the
				// request always ends.
				listView.stopRefresh();
				listView.stopLoadMore();
				if (msg.what==1) {
					JSONObject jsonobject=(JSONObject)msg.obj;
					if ("0000".equals(jsonobject.getString("code"))) {
						// The items array under data is written to a JSON string and parsed back
						// into beans, so the list field holds only this page.
						list=JSON.parseArray(JSON.toJSONString(jsonobject.getJSONObject("data").get("items")), OrderFragmentBean.class);
		           		// Example with a limit of 10: a 10-item page turns load-more on here, and
		           		// a 7-item page on a later response turns it off in the branches below.
		           		if (list.size()>=Constants.pageLimit) {
		           			listView.setPullLoadEnable(true);
		           		}
		           		// The first successful response only creates the adapter. Later ones
		           		// replace or append depending on isRefresh.
		           		if (adapter==null) {
		           			adapter=new OrderManageAdapter(getActivity(), list);
		           			listView.setAdapter(adapter);
						}else{
							if (isRefresh) {
								if (list.size()<Constants.pageLimit) {
									listView.setPullLoadEnable(false);
								}
								listView.setRefreshTime("刚刚");
								adapter.refreshData(list);
								listView.stopRefresh();
							}else{
								if (list.size()<Constants.pageLimit) {
									listView.setPullLoadEnable(false);
								}
								listView.setRefreshTime("刚刚");
								adapter.addData(list);
								listView.stopLoadMore();
							}
							adapter.notifyDataSetChanged();
						}
					}else{
						// A failed load-more steps the page back, so the next one asks for it again.
						if(!isRefresh)pageIndex--;
						UIHelper.ToastMessage(getActivity(), jsonobject.getString("codeDesc"));
					}
				}else if(msg.what==0){
					if(!isRefresh)pageIndex--;
					UIHelper.ToastMessage(getActivity(), "连接服务失败!");
					return;
				}else if(msg.what==-1){
					if(!isRefresh)pageIndex--;
					((AppException) msg.obj).makeToast(getActivity());
				}
			}
		};
		new Thread(){
			public void run() {
				Message msg=new Message();
				try {
					// Uses the token, status and page number as they were captured when
					// getOrderList was called, not the current field values.
					JSONObject jsonobject=appContext.myOrderList(token, status, pageindex);
					if(jsonobject != null){
	    				msg.what = 1;
	    				msg.obj = jsonobject;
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
	public void onResume() {
		super.onResume();
		// Back on the page, reloads from page 1, replacing the rows.
		if (!isFirstLoad && resumed) {
			pageIndex=1;
			isRefresh=true;
			getOrderList(appContext.getProperty("token"), getArguments().getString("status"), pageIndex);   
		}
		resumed = true;
	}

}
