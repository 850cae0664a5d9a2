/*
 * Reports a countdown to a Handler. Each tick sends IN_RUNNING with the remaining seconds as text,
 * and the end sends END_RUNNING with the retry text.
 */
package cn.quamelio.guide.widget;

import android.os.CountDownTimer;
import android.os.Handler;

/**
 * 验证码倒计时：每秒发送剩余秒数（IN_RUNNING），结束时发送重发提示（END_RUNNING）
 */
public class RegisterCodeTimer extends CountDownTimer {
	/** 倒计时中 */
	public static final int IN_RUNNING = 1001;
	/** 倒计时结束 */
	public static final int END_RUNNING = 1002;

	private Handler mHandler;

	public RegisterCodeTimer(long millisInFuture, long countDownInterval, Handler handler) {
		super(millisInFuture, countDownInterval);
		mHandler = handler;
	}

	@Override
	public void onTick(long millisUntilFinished) {
		// Adding 500 before dividing rounds to the nearest second. A tick at 58990 ms left shows
		// 59, where plain division would show 58.
		mHandler.obtainMessage(IN_RUNNING, (millisUntilFinished + 500) / 1000 + "秒后重发").sendToTarget();
	}

	@Override
	public void onFinish() {
		mHandler.obtainMessage(END_RUNNING, "重新获取").sendToTarget();
	}
}
