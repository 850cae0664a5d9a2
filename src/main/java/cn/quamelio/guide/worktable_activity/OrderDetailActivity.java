/*
 * Shows one order's detail page in a JavaScript-bridge WebView, and below it a button bar whose
 * contents depend on the "status", "pstatus" and "seller_iscertain" extras of the launching
 * Intent. onCreate must run findviewid, then initview, then init_webview, because the later two
 * use the view fields the first assigns. The left button leads to updateAmount, refundAmount or
 * arbitrationAffirm. Each of these calls appContext on a worker thread and hands the outcome to a
 * Handler on the UI thread. That Handler dismisses the shared dialog field and, on code "0000",
 * finishes the activity. The right button passes the order extras on to RefuseRefundActivity, and
 * both back paths step through WebView history before finishing.
 */
package cn.quamelio.guide.worktable_activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.quamelio.guide.AppContext;
import cn.quamelio.guide.AppException;
import cn.quamelio.guide.AppManager;
import cn.quamelio.guide.R;
import cn.quamelio.guide.activity.BaseActivity;
import cn.quamelio.guide.common.Constants;
import cn.quamelio.guide.common.UIHelper;
import cn.quamelio.guide.dialog.LoadingDialog;
import cn.quamelio.guide.dialog.UpdateMoneyDialog;
import cn.quamelio.guide.jsbridge.BridgeHandler;
import cn.quamelio.guide.jsbridge.BridgeWebView;
import cn.quamelio.guide.jsbridge.CallBackFunction;
import cn.quamelio.guide.jsbridge.DefaultHandler;
import cn.quamelio.guide.personal_activity.LoginActivity;

import com.alibaba.fastjson.JSONObject;

public class OrderDetailActivity extends BaseActivity implements View.OnClickListener{
	private TextView order_detail_leftbtn,order_detail_rightbtn,order_detail_back;
	private LinearLayout order_detail_relative2;
	private BridgeWebView webview;
	/**
	 * Every request method replaces this single field. Each Handler dismisses whatever dialog the
	 * field holds when its message arrives, not necessarily the one its own call created.
	 */
	private LoadingDialog dialog=null;
	private AppContext appContext;
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_orderdetail);
		AppManager.getAppManager().addActivity(this);
		appContext= (AppContext) getApplication();
		findviewid();
		initview();
		// The page address joins the "orderId" extra and the stored "token" property. If the extra
		// is absent, string concatenation inserts the text "null".
		init_webview("http://orders.example/pdinf/user/guest/ordersDetail/"+getIntent().getStringExtra("orderId")+"?token="+appContext.getProperty("token")+"&client=guide");
	}
	public void findviewid(){
		order_detail_relative2=(LinearLayout) findViewById(R.id.order_detail_relative2);
		order_detail_back=(TextView) findViewById(R.id.order_detail_back);
		webview=(BridgeWebView) findViewById(R.id.order_detail_webview);
		order_detail_leftbtn=(TextView) findViewById(R.id.order_detail_leftbtn);
		order_detail_rightbtn=(TextView) findViewById(R.id.order_detail_rightbtn);
		order_detail_back.setOnClickListener(this);
		order_detail_leftbtn.setOnClickListener(this);
		order_detail_rightbtn.setOnClickListener(this);
	}
	/**
	 * The Intent extras pick the buttons. Status "0" shows only the left button. Status "3" shows
	 * both buttons. Status "4" with pstatus "2" and seller_iscertain not "Y" shows only the left
	 * button. Every other combination hides the whole bar.
	 */
	public void initview(){
		// The literal comes first in each comparison, so a missing extra (null) falls through to
		// the branch that hides the bar instead of throwing.
		if("0".equals(getIntent().getStringExtra("status"))){
			order_detail_leftbtn.setText("修改订单价格");
			order_detail_rightbtn.setVisibility(View.GONE);
		}else if("3".equals(getIntent().getStringExtra("status"))){
			order_detail_leftbtn.setText("同意退款");
			order_detail_rightbtn.setText("拒绝退款");
		}else if("4".equals(getIntent().getStringExtra("status"))){
			if("2".equals(getIntent().getStringExtra("pstatus"))){
				if(!"Y".equals(getIntent().getStringExtra("seller_iscertain"))){
					order_detail_leftbtn.setText("确认仲裁");	
					order_detail_rightbtn.setVisibility(View.GONE);
				}else{
					order_detail_relative2.setVisibility(View.GONE);	
				}
			}else{
				order_detail_relative2.setVisibility(View.GONE);	
			}
		}else{
			order_detail_relative2.setVisibility(View.GONE);
		}
	}
	@SuppressLint("SetJavaScriptEnabled")
	public void init_webview(String url){
		webview.setDefaultHandler(new DefaultHandler());
		webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);//加载不缓存
		webview.getSettings().setAllowFileAccess(true);
		webview.getSettings().setJavaScriptEnabled(true);
		// The loading dialog is kept in the shared field so the progress callback below can
		// dismiss it once the page reaches 100.
		dialog=new LoadingDialog(this,"正在加载...", true);
		webview.setWebChromeClient(new WebChromeClient(){
			@Override
			public void onProgressChanged(WebView view, int progress) {			 
				// Activity.setProgress takes 0–10000, so the WebView's 0–100 progress is scaled by
				// 100; for example, 45 becomes 4500.
				OrderDetailActivity.this.setProgress(progress * 100);			
				if(progress==100){
					if(dialog!=null){
						dialog.dismiss();
					}
				}
			}
		});
		webview.loadUrl(url);
	    // Page script calling "telPickerHandler" sends JSON holding a "tel" field, which opens the
	    // dialer with that number filled in; ACTION_DIAL does not place the call itself. A missing
	    // "tel" gives a null string and thus the URI "tel:null". The callback function is never
	    // invoked.
	    webview.registerHandler("telPickerHandler", new BridgeHandler() {
			@Override
			public void handler(String data, CallBackFunction function) {
				JSONObject jsonobject=JSONObject.parseObject(data);
				Intent i_phone=new Intent(Intent.ACTION_DIAL,Uri.parse("tel:"+jsonobject.getString("tel")));
				startActivity(i_phone);
			}
		});
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.order_detail_back:
			// The on-screen back control first walks back through the page's own history, and
			// leaves the activity only when there is none.
			if (webview.canGoBack()) {
				webview.goBack();
			} else {
				AppManager.getAppManager().finishActivity(this);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
			break;
		case R.id.order_detail_leftbtn:
			// The status is read again at click time, so the action matches the label initview
			// chose. Status "0" opens the amount dialog with an empty refund amount, and its
			// confirm sends UpdateMoneyDialog.getMoney(). Status "3" passes "refund_amount" and
			// confirms through refundAmount. Status "4" confirms directly with no dialog.
			if("0".equals(getIntent().getStringExtra("status"))){
				UpdateMoneyDialog.ShowPoupWindowPicture(OrderDetailActivity.this, order_detail_leftbtn,getIntent().getStringExtra("orderNumber"),getIntent().getStringExtra("refTitle"),getIntent().getStringExtra("amount"),"",getIntent().getStringExtra("status"),new View.OnClickListener() {
					public void onClick(View v) {
						updateAmount(appContext.getProperty("token"), UpdateMoneyDialog.getMoney(), getIntent().getStringExtra("orderId"));
					}
				});
			}else if("3".equals(getIntent().getStringExtra("status"))){
				UpdateMoneyDialog.ShowPoupWindowPicture(OrderDetailActivity.this, order_detail_leftbtn,getIntent().getStringExtra("orderNumber"),getIntent().getStringExtra("refTitle"),getIntent().getStringExtra("amount"),getIntent().getStringExtra("refund_amount"),getIntent().getStringExtra("status"),new View.OnClickListener() {
					public void onClick(View v) {
						refundAmount(appContext.getProperty("token"),"agreen", getIntent().getStringExtra("orderId"));
					}
				});
			}else if("4".equals(getIntent().getStringExtra("status"))){
				if(!"Y".equals(getIntent().getStringExtra("seller_iscertain")))
				arbitrationAffirm(appContext.getProperty("token"),getIntent().getStringExtra("orderId"));
			}
			break;
		// Only status "3" leaves this button visible. It copies the order extras into a Bundle for
		// the refusal screen.
		case R.id.order_detail_rightbtn:
			Bundle bundle=new Bundle();
			bundle.putString("orderId", getIntent().getStringExtra("orderId"));
			bundle.putString("amount", getIntent().getStringExtra("amount"));
			bundle.putString("refTitle",getIntent().getStringExtra("refTitle"));
			bundle.putString("num",getIntent().getStringExtra("num"));
			bundle.putString("time", getIntent().getStringExtra("time"));
			bundle.putString("refund_amount",getIntent().getStringExtra("refund_amount"));
			bundle.putString("reason",getIntent().getStringExtra("reason"));
			openActivity(RefuseRefundActivity.class,bundle);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		}		
	}
	/**
	 * The worker and the Handler share one code in msg.what. A value of 1 carries the returned
	 * JSONObject, 0 means the call returned null, and -1 carries an AppException wrapping the
	 * thrown exception. The no-argument Handler binds to the looper of the calling thread, here
	 * the UI thread, so handleMessage can touch views.
	 */
	public void updateAmount(final String token,final String amount,final String orderId)
	{
		dialog=new LoadingDialog(this,"正在修改...", true);
		final Handler handler = new Handler()
		{
			public void handleMessage(android.os.Message msg)
			{
				dialog.dismiss();
				if (msg.what == 1)
				{
					JSONObject jsonObject=(JSONObject) msg.obj;
					// Only "0000" closes the screen. Any other code shows the server's "codeDesc"
					// text and leaves the screen open.
					if("0000".equals(jsonObject.getString("code"))){

						AppManager.getAppManager().finishActivity(OrderDetailActivity.this);
						overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
					}else{
						UIHelper.ToastMessage(OrderDetailActivity.this, jsonObject.getString("codeDesc"));
					}
				} else if (msg.what == 0){
					UIHelper.ToastMessage(OrderDetailActivity.this, "修改失败!");
				}
				else if(msg.what==-1){
					((AppException)msg.obj).makeToast(OrderDetailActivity.this);
				}
			}
		};
		// The blocking appContext call runs off the main thread, and its only way back is
		// handler.sendMessage.
		new Thread()
		{
			public void run()
			{
				Message msg = new Message();
				try
				{
					JSONObject jsonObject =appContext.updateAmount(token,amount, orderId);
					if (jsonObject!=null)
					{
						msg.what = 1;
						msg.obj = jsonObject;
					}else{
						msg.what = 0;
						msg.obj =null;
					}
				} catch (Exception e)
				{
					msg.what = -1;
					// Wrapping the failure in an AppException lets the UI side show it through
					// makeToast without inspecting the raw exception.
					msg.obj = AppException.run(e);
					if(Constants.isOutDebugInfo)
						e.printStackTrace();
				}
				handler.sendMessage(msg);
			}
		}.start();
	}
	/**
	 * This method uses the same 1/0/-1 message code as updateAmount. The type argument goes to
	 * appContext.refundAmount unchanged, with an empty string as the last argument, and the dialog
	 * is built with false where the other two methods pass true.
	 */
	public void refundAmount(final String token,final String type,final String orderId){
		dialog=new LoadingDialog(this,"正在提交...", false);
		final Handler handler = new Handler()
		{
			public void handleMessage(android.os.Message msg)
			{
				dialog.dismiss();
				if (msg.what == 1)
				{
					JSONObject jsonObject=(JSONObject) msg.obj;
					if("0000".equals(jsonObject.getString("code"))){

						AppManager.getAppManager().finishActivity(OrderDetailActivity.this);
						overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
					}else{
						UIHelper.ToastMessage(OrderDetailActivity.this, jsonObject.getString("codeDesc"));
					}
				} else if (msg.what == 0){
					UIHelper.ToastMessage(OrderDetailActivity.this, "修改失败!");
				}
				else if(msg.what==-1){
					((AppException)msg.obj).makeToast(OrderDetailActivity.this);
				}
			}
		};
		new Thread()
		{
			public void run()
			{
				Message msg = new Message();
				try
				{
					JSONObject jsonObject =appContext.refundAmount(token,type, orderId,"");
					if (jsonObject!=null)
					{		
							msg.what = 1;
							msg.obj = jsonObject;
					}else{
						msg.what = 0;
						msg.obj =null;
					}
				} catch (Exception e)
				{
					msg.what = -1;
					msg.obj = AppException.run(e);
					if(Constants.isOutDebugInfo)
						e.printStackTrace();
				}
				handler.sendMessage(msg);
			}
		}.start();
	}
	/**
	 * This method follows the same message code as the others. It also handles code "1001", which
	 * opens LoginActivity while leaving this activity open beneath it.
	 */
	public void arbitrationAffirm(final String token,final String orderId){
		dialog=new LoadingDialog(this,"正在确认...", true);
		final Handler handler = new Handler()
		{
			public void handleMessage(android.os.Message msg)
			{
				dialog.dismiss();
				if (msg.what == 1)
				{
					JSONObject jsonObject=(JSONObject) msg.obj;
					if("0000".equals(jsonObject.getString("code"))){
						UIHelper.ToastMessage(OrderDetailActivity.this, "确认仲裁成功");
						AppManager.getAppManager().finishActivity(OrderDetailActivity.this);
						overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
					}else if("1001".equals(jsonObject.getString("code"))){
						UIHelper.ToastMessage(OrderDetailActivity.this,"登陆超时，请重新登陆");
						openActivity(LoginActivity.class);
						overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					}
					else{
						UIHelper.ToastMessage(OrderDetailActivity.this, jsonObject.getString("codeDesc"));
					}					
					
				} 				
				else if (msg.what == 0){
					UIHelper.ToastMessage(OrderDetailActivity.this, "确认仲裁失败!");
				}
				else if(msg.what==-1){
					((AppException)msg.obj).makeToast(OrderDetailActivity.this);
				}
			}
		};
		new Thread()
		{
			public void run()
			{
				Message msg = new Message();
				try
				{
					JSONObject jsonObject =appContext.arbitrationAffirm(token, orderId);
					if (jsonObject!=null)
					{		
							msg.what = 1;
							msg.obj = jsonObject;
					}else{
						msg.what = 0;
						msg.obj =null;
					}
				} catch (Exception e)
				{
					msg.what = -1;
					msg.obj = AppException.run(e);
					if(Constants.isOutDebugInfo)
						e.printStackTrace();
				}
				handler.sendMessage(msg);
			}
		}.start();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back with page history is consumed (true). Back without history finishes the activity
		// but still returns false, so the key also goes on to default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webview.canGoBack()) {
			webview.goBack();   //后退  
			return true;
		}else if(keyCode == KeyEvent.KEYCODE_BACK){
			AppManager.getAppManager().finishActivity(this);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
		return false;
	}
}
