/*
 * Runs a 60-second RegisterCodeTimer with one-second ticks while the service is started, sending
 * its messages to the Handler stored by setHandler, and stops itself when the count ends.
 * setHandler must be called before startService, because the timer takes mHandler when
 * onStartCommand runs.
 */
package cn.quamelio.guide.widget;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

/**
 * 验证码倒计时服务：启动后倒计时60秒，进度发给 setHandler 设置的 Handler，结束后自行停止
 */
public class RegisterCodeTimerService extends Service {
	private static Handler mHandler;
	private RegisterCodeTimer mCodeTimer;

	/**
	 * 启动服务前设置接收倒计时消息的 Handler
	 */
	public static void setHandler(Handler handler) {
		mHandler = handler;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		mCodeTimer = new RegisterCodeTimer(60000, 1000, mHandler) {
			@Override
			public void onFinish() {
				super.onFinish();
				stopSelf();
			}
		};
		mCodeTimer.start();
		// The system does not restart the service if it is killed mid-count.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mCodeTimer != null) {
			// Cancelling the timer stops further messages when the service is stopped early.
			mCodeTimer.cancel();
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
