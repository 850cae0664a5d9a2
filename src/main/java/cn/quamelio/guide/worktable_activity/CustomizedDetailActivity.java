/*
 * Shows one customized request's detail page in a bridge-enabled WebView, with a reply action
 * whose label depends on the request status. onCreate reads status, madeId and answerId from the
 * launching intent, wires the views and sets the button state, then loads the page. The page calls
 * back through two named bridge handlers, one carrying a document path and one a phone number.
 * After the first resume the page reloads on every resume, and back navigation walks the web
 * history before closing the activity.
 */
package cn.quamelio.guide.worktable_activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import cn.quamelio.guide.AppContext;
import cn.quamelio.guide.AppManager;
import cn.quamelio.guide.R;
import cn.quamelio.guide.activity.BaseActivity;
import cn.quamelio.guide.common.CustomDownloadManage;
import cn.quamelio.guide.common.UIHelper;
import cn.quamelio.guide.dialog.LoadingDialog;
import cn.quamelio.guide.jsbridge.BridgeHandler;
import cn.quamelio.guide.jsbridge.BridgeWebView;
import cn.quamelio.guide.jsbridge.CallBackFunction;
import cn.quamelio.guide.jsbridge.DefaultHandler;

import com.alibaba.fastjson.JSONObject;

public class CustomizedDetailActivity extends BaseActivity implements View.OnClickListener{
	private TextView customized_detaile_back;
	private BridgeWebView webview;
	private AppContext appContext;
	private TextView customized_detaile_huifu;
	private String status = "";
	private LoadingDialog dialog = null;
	/**
	 * Lets onResume skip the reload on the first resume, which directly follows the initial
	 * loadUrl.
	 */
	private boolean isFirst = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_customized_detail);
		appContext = (AppContext) getApplication();
		AppManager.getAppManager().addActivity(this);
		// The status string passed by the list row; initView maps it to the reply button.
		status = getIntent().getStringExtra("status");
		findviewid();
		initView();
		init_webview("http://api.tourguide.example/pdinf/guider/madeInfo?madeId="+getIntent().getStringExtra("madeId")+"&answerId="+getIntent().getStringExtra("answerId"));
	}
	
	public void findviewid(){
		customized_detaile_back = (TextView) findViewById(R.id.customized_detaile_back);
		webview = (BridgeWebView) findViewById(R.id.customized_detaile_webView);
		customized_detaile_huifu = (TextView) findViewById(R.id.customized_detaile_huifu);
		customized_detaile_back.setOnClickListener(this);
		customized_detaile_huifu.setOnClickListener(this);
	}
	
	public void initView(){
		// Statuses 2, 3 and 4 hide the button, 0 and 1 only change its label, and any other value,
		// null included, leaves the layout default.
		if ("2".equals(status) || "3".equals(status) || "4".equals(status)) {
			customized_detaile_huifu.setVisibility(View.GONE);
		}else if("0".equals(status)){
			customized_detaile_huifu.setText("回复方案");
		}else if("1".equals(status)){
			customized_detaile_huifu.setText("修改方案");
		}
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	public void init_webview(String url){
		webview.setDefaultHandler(new DefaultHandler());
		// Caching is off, so every load and reload fetches the page afresh.
		webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webview.getSettings().setAllowFileAccess(true);
		webview.getSettings().setJavaScriptEnabled(true);
		dialog = new LoadingDialog(this, "正在加载...", true);
		webview.setWebChromeClient(new WebChromeClient(){
			@Override
			public void onProgressChanged(WebView view, int progress) {
				// WebView progress runs from 0 to 100 while the window progress scale runs from 0
				// to 10000, hence the factor of 100; the loading dialog closes when progress
				// reaches 100.
				setProgress(progress * 100);
				if (progress == 100) {
					if (dialog != null) {
						dialog.dismiss();
					}
				}
			}
		});
		webview.loadUrl(url);
		webview.registerHandler("documentHandler", new BridgeHandler() {
			@Override
			public void handler(String data, CallBackFunction function) {
	            JSONObject jsonobject = JSONObject.parseObject(data);  
	            // A non-empty filePath is stored under the wordurl property before checkAppUpdate
	            // is called with this activity; an empty one shows a failure toast instead.
	            if (!"".equals(jsonobject.getString("filePath"))) {
	            	appContext.setProperty("wordurl", jsonobject.getString("filePath"));
	            	CustomDownloadManage.getUpdateManager().checkAppUpdate(CustomizedDetailActivity.this);
				}else {
					UIHelper.ToastMessage(CustomizedDetailActivity.this, "查看定制详情失败!");
				}
			}
		});
		webview.registerHandler("telPickerHandler", new BridgeHandler() {
			@Override
			public void handler(String data, CallBackFunction function) {
				JSONObject jsonobject = JSONObject.parseObject(data);	
				// Opens the dialer prefilled with the tel value rather than placing the call.
				Intent i_phone = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", String.valueOf(jsonobject.getString("tel")), null));
				startActivity(i_phone);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.customized_detaile_back:
			// The on-screen back control walks the web history first and closes the activity only
			// when no history is left, matching the hardware back key in onKeyDown.
			if (webview.canGoBack()) {
				webview.goBack();
			}else {
				AppManager.getAppManager().finishActivity(this);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
			break;
		case R.id.customized_detaile_huifu:
			Bundle bundle = new Bundle();
			// The reply screen receives only answerId.
			bundle.putString("answerId",getIntent().getStringExtra("answerId"));
			Intent intent = new Intent();
			intent.putExtras(bundle);
			intent.setClass(this,CustomizedReplyFangAn.class);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on every resume after the first, so returning from the reply screen shows the
		// current page.
		if (!isFirst) {
			webview.reload();
		}
		isFirst = false;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the key when the web history handled it.
		if (keyCode == KeyEvent.KEYCODE_BACK && webview.canGoBack()) {
			webview.goBack();
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			AppManager.getAppManager().finishActivity(this);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
		return false;
	}
}
