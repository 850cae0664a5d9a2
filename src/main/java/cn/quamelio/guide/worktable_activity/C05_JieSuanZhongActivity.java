/*
 * Shows a paged list of settlements fetched with status -1 in a pull-to-refresh XListView, and
 * opens the detail screen for a tapped row. Pull-to-refresh and load-more both call getOrderList,
 * which fetches on a worker thread and hands one Message to a Handler on the UI thread. pageIndex
 * and isRefresh, set before each call, tell that handler whether to replace or append rows and
 * whether to roll back the page on failure. Load-more is enabled only after a reply returns a full
 * page of Constants.pageLimit rows.
 */
package cn.quamelio.guide.worktable_activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.quamelio.guide.AppContext;
import cn.quamelio.guide.AppException;
import cn.quamelio.guide.AppManager;
import cn.quamelio.guide.R;
import cn.quamelio.guide.activity.BaseActivity;
import cn.quamelio.guide.adapter.C05_JieSuanZhongAdapter;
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

/**结算中列表页面**/
public class C05_JieSuanZhongActivity extends BaseActivity implements View.OnClickListener{

	private TextView c05_js_back;
	private XListView listView;
	
	private List<C05_JieSuanZhongData> list=new ArrayList<C05_JieSuanZhongData>();
	private C05_JieSuanZhongAdapter adapter;
	
	private AppContext appContext;//全局变量
	/**
	 * Pages start at 1. isRefresh true means the next reply replaces the rows (refresh), and false
	 * means it is appended (load more).
	 */
	private int pageIndex=1;
	private boolean isRefresh=true;
	
	private LoadingDialog dialog=null;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.c05_jiesuanzhong_activity);
        
        appContext = (AppContext)getApplication();
        AppManager.getAppManager().addActivity(this);
        
        findviewid();
        initdata();
    }
	
    public void findviewid(){
    	c05_js_back = (TextView)this.findViewById(R.id.c05_js_back);
    	
    	listView = (XListView) this.findViewById(R.id.c05_js_listview);
    	
    	c05_js_back.setOnClickListener(this);
    }
    
    public void initdata(){
    	// Created once, before the first request; it is not recreated for later refreshes or
    	// load-more calls.
    	dialog=new LoadingDialog(C05_JieSuanZhongActivity.this,"正在加载...",true);
    	
    	//结算中
    	getOrderList(appContext.getProperty("token"),"-1",pageIndex);
    	
		// Load-more starts disabled and is turned on by the first reply only when that reply holds
		// a full page.
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				// 有网络连接时才刷新
				if (appContext.isNetworkConnected()) {
					// A refresh restarts at page 1 and replaces the rows; without a network
					// connection the spinner is stopped at once so it does not hang.
					pageIndex = 1;
					isRefresh = true;
					getOrderList(appContext.getProperty("token"),"-1",pageIndex);
				} else {
					UIHelper.ToastMessage(C05_JieSuanZhongActivity.this, "请检查网络连接");
					listView.stopRefresh();
				}
			}

			@Override
			public void onLoadMore() {
				if (appContext.isNetworkConnected()) {
					isRefresh = false;
					// The page number advances before the reply arrives, e.g. from 2 to 3, so the
					// request asks for the next page.
					pageIndex++;
					getOrderList(appContext.getProperty("token"),"-1",pageIndex);
				} else {
					UIHelper.ToastMessage(C05_JieSuanZhongActivity.this, "请检查网络连接");
					listView.stopLoadMore();
				}
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View v,
					int position, long arg3) {
				
				Bundle bundle = new Bundle();
				// position is shifted by one against the adapter data, so position 1 maps to the
				// first row; that row's ID is passed on as balanceId.
				bundle.putString("balanceId",adapter.getData().get(position-1).getID());
				openActivity(C06_JieSuanMingXiActivity.class,bundle);
				C05_JieSuanZhongActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				
			}
		});
		
    	
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.c05_js_back:
			AppManager.getAppManager().finishActivity(C05_JieSuanZhongActivity.this);
			C05_JieSuanZhongActivity.this.overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			break;
		default:
			break;
		}
	}
	
	
	/**结算中列表**/
	public void getOrderList(final String token,final String status,final int pageindex) {

		final Handler handler = new Handler() {

			public void handleMessage(Message msg) {
				
				if(dialog!=null){
					dialog.dismiss();
				}
				// Both indicators are stopped on every reply, whichever gesture started the
				// request and whether or not it succeeded.
				listView.stopRefresh();
				listView.stopLoadMore();
				
				if (msg.what == 1) {
					JSONObject jsonObject = (JSONObject) msg.obj;
					if ("0000".equals(jsonObject.getString("code"))) {

						// The items array under data is re-serialised and parsed into typed rows;
						// the list field then holds only this page, while the adapter keeps the
						// running total.
						list = JSON.parseArray(JSON.toJSONString(jsonObject.getJSONObject("data").get("items")), C05_JieSuanZhongData.class);
						
						// A page of at least pageLimit rows means more may follow, so load-more
						// turns on; a shorter page turns it off in the branches below. If
						// pageLimit were 10, a page of 10 rows keeps it on and a page of 7 turns
						// it off.
						if (list.size() >= Constants.pageLimit) {
							listView.setPullLoadEnable(true);
						}
						
						// The first successful reply creates the adapter from this page whatever
						// isRefresh says; only later replies go through refreshData or addData.
						if (adapter == null) {
							adapter = new C05_JieSuanZhongAdapter(C05_JieSuanZhongActivity.this,list);
							listView.setAdapter(adapter);
						}else{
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
						
					}else if ("1001".equals(jsonObject.getString("code"))) {
						// A failed load-more steps the page back, so the next one asks for it again.
						if (!isRefresh) pageIndex--;
						UIHelper.ToastMessage(C05_JieSuanZhongActivity.this, "登陆超时，请重新登陆");
						openActivity(LoginActivity.class);
						C05_JieSuanZhongActivity.this.overridePendingTransition(R.anim.push_left_in,
								R.anim.push_left_out);
					}  else {
						if (!isRefresh) pageIndex--;
						UIHelper.ToastMessage(C05_JieSuanZhongActivity.this, jsonObject.getString("codeDesc"));
					}

				} else if (msg.what == 0) {
					if (!isRefresh) pageIndex--;
					UIHelper.ToastMessage(C05_JieSuanZhongActivity.this, "连接服务失败!");
				} else if (msg.what == -1) {
					if (!isRefresh) pageIndex--;
					((AppException) msg.obj).makeToast(C05_JieSuanZhongActivity.this);
				}

			}
		};

		// The fetch runs on a worker thread: what=1 carries the reply, 0 a null reply and -1 the
		// wrapped exception, and the handler sees exactly one message per call.
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					//token，结算状态，页码
					JSONObject jsonObject = appContext.getFinanceBalanceList(token,status,pageindex);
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
	
	// 点击返回键的操作
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Same exit as the on-screen back button: repeats from a held key are ignored, and false
		// is returned for every key.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			AppManager.getAppManager().finishActivity(C05_JieSuanZhongActivity.this);
			C05_JieSuanZhongActivity.this.overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
		}
		return false;
	}
}
