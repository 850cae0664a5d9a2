package cn.quamelio.guide.jsbridge;

/**
 * 处理js和Java交互的核心类。
 */
public interface BridgeHandler {

    /**
     * 处理JS发来的数据
     * @param data JS传来的内容
     * @param function 回调函数
     */
    void handler(String data, CallBackFunction function);

}
