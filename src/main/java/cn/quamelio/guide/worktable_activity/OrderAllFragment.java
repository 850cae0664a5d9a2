/*
 * Lists the user's orders in a paged XListView with pull-to-refresh and load-more. lazyLoad
 * performs the first fetch once the view exists, the fragment is visible and no load has happened
 * yet. Every fetch goes through getOrderList, which calls appContext.myOrderList on a worker
 * thread and hands the result to a Handler on the UI thread. The shared pageIndex and isRefresh
 * fields tell that Handler whether to replace or append the page and whether to step pageIndex
 * back on failure. Tapping a row copies that order's fields into a Bundle for OrderDetailActivity,
 * and a later onResume reloads from page 1.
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

public class OrderAllFragment extends BaseFragment {
    private XListView listView;
    private List<OrderFragmentBean> list = new ArrayList<OrderFragmentBean>();
    private OrderManageAdapter adapter = null;
    /**
     * Number of the last page requested. It starts at 1, is raised before each load-more request
     * and is lowered again when that request fails.
     */
    private int pageIndex = 1;
    /**
     * isRefresh picks how a response is applied: true replaces the adapter data, false appends to it.
     */
    private boolean isRefresh = true;
    private LoadingDialog dialog = null;
    private AppContext appContext;
    /**
     * isFirstLoad is cleared on the first load, which stops lazyLoad from fetching again and lets
     * onResume refetch.
     */
    private boolean isFirstLoad = true;//判断是否首次加载
    /**
     * Set in onCreateView once listView is bound, so lazyLoad never runs before the view exists.
     */
    private boolean isPrepared;//标志位
    /** 是否已恢复过：首次显示时数据已由 lazyLoad 加载 */
    private boolean resumed;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_orderall_list, container,
                false);
        // appContext supplies the token property, the network check and the myOrderList request
        // used by every fetch.
        appContext = (AppContext) getActivity().getApplication();
        listView = (XListView) view.findViewById(R.id.fragment_myorder_all_lv);
        isPrepared = true;
        lazyLoad();
        return view;
    }

    @Override
    protected void lazyLoad() {
        // lazyLoad returns early unless the fragment is visible, prepared and not yet loaded. A
        // call made while hidden leaves isFirstLoad true, so a later call can still do the first
        // load.
        if (!isVisible || !isPrepared || !isFirstLoad) {
            return;
        }
        // Cleared before initView, so a repeated lazyLoad cannot fetch twice or attach the
        // listeners a second time.
        isFirstLoad = false;
        initView();
    }

    public void initView() {
        // Only this first load creates a dialog; the Handler dismisses it and checks for null
        // first.
        dialog = new LoadingDialog(getActivity(), "正在加载中...", true);
        // The first request asks for page 1 with an empty status, and isRefresh is still true.
        getOrderList(appContext.getProperty("token"), "", 1);
        // Load-more stays off until a response brings at least Constants.pageLimit orders.
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                if (appContext.isNetworkConnected()) {
                    // Pull-to-refresh always restarts at page 1 and replaces the shown data.
                    pageIndex = 1;
                    isRefresh = true;
                    getOrderList(appContext.getProperty("token"), "", pageIndex);
                } else {
                    UIHelper.ToastMessage(getActivity(), "请检查网络连接");
                    // Without a network the refresh indicator is stopped here, because no response
                    // will arrive to stop it.
                    listView.stopRefresh();
                }
            }

            @Override
            public void onLoadMore() {
                if (appContext.isNetworkConnected()) {
                    isRefresh = false;
                    // The page is advanced before the request; the Handler undoes this if the
                    // request fails.
                    pageIndex = pageIndex + 1;
                    getOrderList(appContext.getProperty("token"), "", pageIndex);
                } else {
                    UIHelper.ToastMessage(getActivity(), "请检查网络连接");
                    listView.stopLoadMore();
                }
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                // Each field is read from adapter item position - 1, treating list position 0 as a
                // row in front of the data.
                bundle.putString("orderId", adapter.getData().get(position - 1).getOrderId());
                bundle.putString("pstatus", adapter.getData().get(position - 1).getPlat_status());
                bundle.putString("status", adapter.getData().get(position - 1).getStatus());
                bundle.putString("seller_iscertain", adapter.getData().get(position - 1).getSeller_iscertain());
                bundle.putString("orderNumber", adapter.getData().get(position - 1).getOrderNumber());
                bundle.putString("amount", adapter.getData().get(position - 1).getAmount());
                bundle.putString("refTitle", adapter.getData().get(position - 1).getRefTitle());
                bundle.putString("num", adapter.getData().get(position - 1).getNum());
                bundle.putString("time", adapter.getData().get(position - 1).getRefDate());
                bundle.putString("refund_amount", adapter.getData().get(position - 1).getRefundAmount());
                bundle.putString("reason", adapter.getData().get(position - 1).getReason());
                Intent intent = new Intent();
                intent.putExtras(bundle);
                intent.setClass(getActivity(), OrderDetailActivity.class);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });

    }

    @SuppressLint("HandlerLeak")
    public void getOrderList(String token, final String status,
            final int pageindex) {
        // Created on the UI thread, so handleMessage can update listView and the adapter.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (null != dialog) {
                    dialog.dismiss();
                }
                // Both indicators are stopped for every outcome, whichever gesture started the
                // request.
                listView.stopRefresh();
                listView.stopLoadMore();
                if (msg.what == 1) {
                    JSONObject jsonObject = (JSONObject) msg.obj;
                    if ("0000".equals(jsonObject.getString("code"))) {
                        // The "items" value is serialized back to JSON text and parsed into
                        // OrderFragmentBean objects. The list field now holds only the page just
                        // received.
                        list = JSON.parseArray(
                                JSON.toJSONString(jsonObject.getJSONObject(
                                        "data").get("items")),
                                OrderFragmentBean.class);
                        // A full page (at least Constants.pageLimit items) turns load-more on. For
                        // example, with a limit of 10, exactly 10 orders enable it, while 7 orders
                        // leave it as it was on a first load.
                        if (list.size() >= Constants.pageLimit) {
                            listView.setPullLoadEnable(true);
                        }
                        // The first successful reply creates the adapter, whatever isRefresh is. Later
                        // replies refresh it or append to it.
                        if (null == adapter) {
                            adapter = new OrderManageAdapter(getActivity(), list);
                            listView.setAdapter(adapter);
                        } else {
                            if (isRefresh) {
                                // A short page means no further pages, so load-more is turned off.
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
                            // Run after both refreshData and addData so the list redraws.
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        // A failed load-more steps the page back, so the next one asks for it again.
                        if (!isRefresh) pageIndex--;
                        UIHelper.ToastMessage(getActivity(), jsonObject.getString("codeDesc"));
                    }
                } else if (msg.what == 0) {
                    // A null response (what 0) rolls back a load-more page the same way a bad code
                    // does.
                    if (!isRefresh) pageIndex--;
                    UIHelper.ToastMessage(getActivity(), "连接服务失败!");
                } else if (msg.what == -1) {
                    if (!isRefresh) pageIndex--;
                    ((AppException) msg.obj).makeToast(getActivity());
                }
            }
        };
        new Thread() {
            public void run() {
                Message msg = new Message();
                try {
                    // status and pageindex are the values captured when getOrderList was called,
                    // not the current fields, so a later change to pageIndex does not affect this
                    // request.
                    JSONObject jsonObject = appContext.myOrderList(token,
                            status, pageindex);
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
    public void onResume() {
        super.onResume();
        // 返回页面时从第一页重新加载，替换已显示的订单
        if (!isFirstLoad && resumed) {
            pageIndex = 1;
            isRefresh = true;
            getOrderList(appContext.getProperty("token"), "", pageIndex);
        }
        // The first onResume only sets this flag, since lazyLoad has already fetched page 1. Later
        // resumes reload, but only once isFirstLoad has been cleared.
        resumed = true;
    }
}
