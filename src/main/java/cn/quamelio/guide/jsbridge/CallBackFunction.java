package cn.quamelio.guide.jsbridge;

/**
 * 回调函数
 */
public interface CallBackFunction {

    /**
     * 回调方法，用来把执行结果进行回调。
     * @param data
     */
    void onCallBack(String data);

}
