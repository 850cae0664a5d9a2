/*
 * A WebView with a two-way bridge to page script. Page calls reach the AppBridge object on a
 * JavaScript thread and are posted to the UI thread, where handle picks the registered handler or
 * the default one. Replies and send both run script through callJs, which loads a javascript: URL
 * into this view.
 */
package cn.quamelio.guide.jsbridge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alibaba.fastjson.JSON;

import java.util.HashMap;
import java.util.Map;

/**
 * 带 JS 桥的 WebView，页面内的链接仍在本视图中打开。
 * 页面脚本约定：
 * 页面调用本地处理器：window.AppBridge.callHandler(处理器名, 数据字符串)，
 * 如 window.AppBridge.callHandler('telPickerHandler', JSON.stringify({tel:'...'}))，未注册的名字交给默认处理器；
 * 处理器回复时执行页面的 window.AppBridge_onReply(处理器名, 回复字符串)；
 * send(data) 执行页面的 window.AppBridge_onMessage(data)。send 不等页面回复：带回调时送出后即以 null 回调。
 */
@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface", "AddJavascriptInterface" })
public class BridgeWebView extends WebView implements WebViewJavascriptBridge {

	// A plain HashMap read on the UI thread in handle, so handlers should be registered on that
	// thread too.
	private Map<String, BridgeHandler> messageHandlers = new HashMap<String, BridgeHandler>();
	private BridgeHandler defaultHandler = null;

	public BridgeWebView(Context context) {
		super(context);
		init();
	}

	public BridgeWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public BridgeWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps link navigation inside this view instead of handing it to
		// another app.
		setWebViewClient(new WebViewClient());
		// Exposed to pages as window.AppBridge; only methods marked @JavascriptInterface are
		// callable from script.
		addJavascriptInterface(new AppBridge(), "AppBridge");
	}

	public void registerHandler(String handlerName, BridgeHandler handler) {
		// Registering a second handler under the same name replaces the first.
		messageHandlers.put(handlerName, handler);
	}

	public void setDefaultHandler(BridgeHandler handler) {
		this.defaultHandler = handler;
	}

	@Override
	public void send(String data) {
		send(data, null);
	}

	@Override
	public void send(String data, CallBackFunction responseCallback) {
		// JSON.toJSONString turns the string into a quoted, escaped JavaScript literal, so quotes
		// and line breaks in data stay inside it, and null becomes null; the && guard skips the
		// call when the page defines no receiver.
		callJs("window.AppBridge_onMessage && AppBridge_onMessage(" + JSON.toJSONString(data) + ")");
		if (responseCallback != null) {
			responseCallback.onCallBack(null);
		}
	}

	/**
	 * 执行页面脚本：void 使返回值不替换页面；javascript: 地址会被按 %XX 解码，故先转义 %
	 */
	private void callJs(String script) {
		// For example, "50%" in a value is sent as "50%25", which decoding turns back into "50%".
		loadUrl("javascript:void(" + script.replace("%", "%25") + ")");
	}

	/**
	 * 在主线程里把页面的调用交给对应处理器
	 */
	private void handle(final String handlerName, String data) {
		BridgeHandler handler = messageHandlers.get(handlerName);
		if (handler == null) {
			// Unknown names fall back to the default handler; when neither exists, the call is
			// dropped and the page gets no reply.
			handler = defaultHandler;
		}
		if (handler == null) {
			return;
		}
		// The handler may call back later or more than once; each call runs AppBridge_onReply with
		// the handler name so the page can match the reply to its request.
		handler.handler(data, new CallBackFunction() {
			@Override
			public void onCallBack(String reply) {
				callJs("window.AppBridge_onReply && AppBridge_onReply(" + JSON.toJSONString(handlerName) + ","
						+ JSON.toJSONString(reply) + ")");
			}
		});
	}

	/**
	 * 页面里的 window.AppBridge（在 JS 线程上调用）
	 */
	public class AppBridge {
		@JavascriptInterface
		public void callHandler(final String handlerName, final String data) {
			// View.post moves the work to the UI thread, where WebView calls such as loadUrl in
			// callJs must run.
			post(new Runnable() {
				public void run() {
					handle(handlerName, data);
				}
			});
		}
	}
}
