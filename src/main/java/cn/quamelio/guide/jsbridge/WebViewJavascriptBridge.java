package cn.quamelio.guide.jsbridge;

/**
 * Java和JS之间相互通信的协议的接口 用于JS与原生之间的消息传递。
 */
public interface WebViewJavascriptBridge {

    /**
     * 调用JS函数，不需要回调
     * @param data
     */
    void send(String data);

    /**
     * 调用JS函数，需要回调
     * @param data
     * @param responseCallback
     */
    void send(String data, CallBackFunction responseCallback);

}
