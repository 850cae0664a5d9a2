/*
 * Shows a reply page for one answer in a bridge-enabled WebView and closes itself when the page
 * reports success. The page address is built from the intent's answerId extra and the stored
 * token. A loading dialog stays up until page progress reaches 100. The page calls back through
 * two JavaScript bridge handlers: replyCode finishes the activity on a success code, and
 * documentHandler stores a file path and starts the download manager. The back button and the
 * hardware back key both step back through the WebView history first, and finish the activity only
 * when there is no history left.
 */
package cn.quamelio.guide.worktable_activity;

import android.annotation.SuppressLint;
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

/**
 * 定制提问回复
 */
@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
public class CustomizedReplyFangAn extends BaseActivity implements
		View.OnClickListener {
	private TextView iv_back;
	private BridgeWebView webview;
	private LoadingDialog dialog = null;
	private boolean is_first = false;
	private AppContext appContext;// 全局Context
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.customized_reply_fangan);
		AppManager.getAppManager().addActivity(this);
		// The application object must be read before the URL is built, because the token is taken
		// from its properties.
		appContext = (AppContext) getApplication();
		// Must run before init_webview, which dereferences the webview field that this call
		// assigns.
		findviewid();
		// 初始化webview响应动作
		init_webview("http://service.example/pdinf/user/guider/madeReply/"
				+ this.getIntent().getStringExtra("answerId") + "?token="
				+ appContext.getProperty("token"));
	}

	/**
	 * 获取界面控件ID
	 */
	public void findviewid() {
		iv_back = (TextView) findViewById(R.id.customized_reply_fangan_back);
		webview = (BridgeWebView) findViewById(R.id.customized_reply_fangan_webView);
		iv_back.setOnClickListener(this);
	}

	/**
	 * 初始化webview响应动作
	 * 
	 */
	public void init_webview(String url) {
		webview.setDefaultHandler(new DefaultHandler());
		WebSettings ws = webview.getSettings();
		ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
		ws.setAllowFileAccess(true);
		// 设置支持javascript
		ws.setJavaScriptEnabled(true);
		// Dismissed only by the chrome client below, once progress reaches 100.
		dialog = new LoadingDialog(CustomizedReplyFangAn.this,"正在加载...",true);
		WebChromeClient webc = new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				// WebView progress runs 0–100, while Activity.setProgress expects 0–10000, so 50
				// becomes 5000.
				CustomizedReplyFangAn.this.setProgress(progress * 100);
				if (progress == 100) {
					if (dialog != null)
						dialog.dismiss();
				}
			}

		};
		// 把webc设置为android中的webview相应
		webview.setWebChromeClient(webc);
		// 加载URL地址
		webview.loadUrl(url);
		webview.registerHandler("replyCode", new BridgeHandler() {
			@Override
			public void handler(String data, CallBackFunction function) {
				// The page sends JSON whose data field holds a result code; "0000" closes the
				// screen with the slide-right animation, and any other value keeps the page open
				// so the user can retry.
				JSONObject jsonobject = JSONObject.parseObject(data);
				if ("0000".equals(jsonobject.getString("data"))) {
					UIHelper.ToastMessage(CustomizedReplyFangAn.this, "回复方案成功!");
					AppManager.getAppManager().finishActivity(CustomizedReplyFangAn.this);
					CustomizedReplyFangAn.this.overridePendingTransition(
							R.anim.push_right_in, R.anim.push_right_out);
				}else{
					UIHelper.ToastMessage(CustomizedReplyFangAn.this, "回复方案失败,请重试!");
				}
			}
		});
		webview.registerHandler("documentHandler", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
				JSONObject jsonobject = JSONObject.parseObject(data);
				// An empty filePath only shows a failure toast; otherwise the path is stored under
				// wordurl before the download manager call, which receives nothing but this
				// activity.
				if(!"".equals(jsonobject.getString("filePath"))){
					appContext.setProperty("wordurl", jsonobject.getString("filePath"));
					 //查看word
                	CustomDownloadManage.getUpdateManager().checkAppUpdate(CustomizedReplyFangAn.this);
				}else{
					UIHelper.ToastMessage(CustomizedReplyFangAn.this, "查看定制详情失败!");
				}
            }
            
           
        });
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.customized_reply_fangan_back:
			// Steps back through pages visited inside the WebView before leaving the screen.
			if (webview.canGoBack()){
				webview.goBack();
			}else{
			    AppManager.getAppManager().finishActivity(CustomizedReplyFangAn.this);
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			}
			break;
		}
	}

	/*
	 * 对于安卓的返回动作的响应处理
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the key after going back in the WebView history; with no history
		// the activity finishes instead.
		if (keyCode == KeyEvent.KEYCODE_BACK && webview.canGoBack()) {
			webview.goBack();
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			AppManager.getAppManager().finishActivity(CustomizedReplyFangAn.this);
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			return false;
		}
		return false;
	}
}
