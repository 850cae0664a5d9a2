/*
 * Stand-in for the Easemob (HuanXin) chat SDK's callback: the chat service is not rebuilt here.
 */
package com.easemob;

public interface EMCallBack {
	void onSuccess();

	void onError(int code, String message);

	void onProgress(int progress, String status);
}
