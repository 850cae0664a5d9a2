/*
 * Answers any page call that reaches it with a fixed reply, but only when a callback was given.
 */
package cn.quamelio.guide.jsbridge;

/**
 * 默认处理器：处理页面调用的未注册处理器，只回一句固定内容
 */
public class DefaultHandler implements BridgeHandler {

	@Override
	public void handler(String data, CallBackFunction function) {
		if (function != null) {
			function.onCallBack("DefaultHandler response data");
		}
	}
}
