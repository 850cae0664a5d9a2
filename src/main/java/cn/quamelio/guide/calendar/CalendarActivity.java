/*
 * Lets a guide mark free days between startDate and endDate, shown as one block per month.
 * onCreate reads the range, the order dates and the earlier marked dates from the Intent, then
 * builds every month from the start month through the end month. addMonth lays out week rows of
 * day cells, showDay colours each cell from the two lists, and onClick toggles a date in marked.
 * Saving joins marked with commas and sends it on a worker thread, and a Handler brings the result
 * back to the main thread.
 */
package cn.quamelio.guide.calendar;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.quamelio.guide.AppContext;
import cn.quamelio.guide.AppException;
import cn.quamelio.guide.AppManager;
import cn.quamelio.guide.R;
import cn.quamelio.guide.activity.BaseActivity;
import cn.quamelio.guide.common.Constants;
import cn.quamelio.guide.common.DateUtils;
import cn.quamelio.guide.common.UIHelper;
import cn.quamelio.guide.dialog.LoadingDialog;
import cn.quamelio.guide.personal_activity.LoginActivity;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * 导游日历：startDate 至 endDate 之间，有订单的日期不可点，点击其他日期标记/取消标记，保存标记的日期
 */
public class CalendarActivity extends BaseActivity implements
		View.OnClickListener {

	private AppContext appContext;
	private LoadingDialog dialog = null;
	private LinearLayout date_pick_linearlayout;

	/** 开始时间与结束时间 yyyy-MM-dd */
	private String startDate, endDate;
	/** 有订单的日期 */
	private ArrayList<String> isorder;
	/** 导游标记的日期 */
	private ArrayList<String> marked;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.date_pick);
		AppManager.getAppManager().addActivity(this);
		appContext = (AppContext) getApplication();

		// All dates are yyyy-MM-dd strings, so String.compareTo orders them the same way as the
		// calendar; every range check below depends on that format.
		startDate = getIntent().getStringExtra("startDate");
		endDate = getIntent().getStringExtra("endDate");
		isorder = getIntent().getStringArrayListExtra("isorder");
		// Copied into a fresh list that onClick can add to and remove from without touching the
		// list the Intent returned.
		marked = new ArrayList<String>(getIntent().getStringArrayListExtra("noorder"));

		findViewById(R.id.tv_cal_back).setOnClickListener(this);
		findViewById(R.id.tv_cal_success).setOnClickListener(this);
		date_pick_linearlayout = (LinearLayout) findViewById(R.id.date_pick_linearlayout);

		// 逐月显示 startDate 所在月至 endDate 所在月
		Calendar month = Calendar.getInstance();
		month.setTime(DateUtils.parseToDate(startDate, DateUtils.DATE_FORMAT));
		// Moving to day 1 lets the loop compare the first of each month with endDate, so a range
		// ending mid-month still includes its last month. For example, with a start on the 15th
		// and an end on the 10th two months later, the three month-firsts are all <= endDate and
		// three months are added; the next month's first is past endDate and stops the loop.
		month.set(Calendar.DAY_OF_MONTH, 1);
		while (DateUtils.formatDate(month.getTime(), DateUtils.DATE_FORMAT).compareTo(endDate) <= 0) {
			addMonth(month);
			month.add(Calendar.MONTH, 1);
		}
	}

	/**
	 * 添加一个月：年月标题与每周一行的日期
	 */
	private void addMonth(Calendar month) {
		View head = getLayoutInflater().inflate(R.layout.date_pick_head,
				date_pick_linearlayout, false);
		((TextView) head.findViewById(R.id.tv_cal_year)).setText(month.get(Calendar.YEAR) + "年");
		((TextView) head.findViewById(R.id.tv_cal_month)).setText((month.get(Calendar.MONTH) + 1) + "月");
		date_pick_linearlayout.addView(head);

		int m = month.get(Calendar.MONTH);
		Calendar day = (Calendar) month.clone();
		// 从该月1日所在周的周日开始
		day.add(Calendar.DAY_OF_MONTH, 1 - day.get(Calendar.DAY_OF_WEEK));
		// Converts 44 density-independent units into pixels for the row height.
		int height = (int) (44 * getResources().getDisplayMetrics().density);
		// The first row always runs because it holds day 1. Rows continue while the Sunday after
		// the last row is still in month m, so every row ends on a Saturday and trailing cells
		// from the next month stay blank.
		do {
			LinearLayout row = new LinearLayout(this);
			row.setBackgroundColor(Color.WHITE);
			for (int i = 0; i < 7; i++) {
				TextView cell = new TextView(this);
				cell.setGravity(Gravity.CENTER);
				// Width 0 with weight 1 splits each row into seven equal columns.
				cell.setLayoutParams(new LinearLayout.LayoutParams(0, height, 1));
				// Days from neighbouring months keep their cell but stay blank, untagged and
				// without a listener.
				if (day.get(Calendar.MONTH) == m) {
					String date = DateUtils.formatDate(day.getTime(), DateUtils.DATE_FORMAT);
					cell.setText(String.valueOf(day.get(Calendar.DAY_OF_MONTH)));
					cell.setTag(date);
					showDay(cell);
					// Only in-range dates without an order get a listener, so order days and
					// out-of-range days stay inert, and the default branch of onClick only ever
					// sees tagged cells.
					if (!isorder.contains(date) && date.compareTo(startDate) >= 0
							&& date.compareTo(endDate) <= 0) {
						cell.setOnClickListener(this);
					}
				}
				row.addView(cell);
				day.add(Calendar.DAY_OF_MONTH, 1);
			}
			date_pick_linearlayout.addView(row);
		} while (day.get(Calendar.MONTH) == m);
	}

	/**
	 * 有订单：橙底；已标记：蓝底；范围外：灰字
	 */
	private void showDay(TextView cell) {
		String date = (String) cell.getTag();
		// Order colouring is checked first, so a date that is in both lists shows as an order day.
		if (isorder.contains(date)) {
			cell.setBackgroundColor(0xffff4400);
			cell.setTextColor(Color.WHITE);
		} else if (marked.contains(date)) {
			cell.setBackgroundColor(0xff3399ff);
			cell.setTextColor(Color.WHITE);
		} else {
			cell.setBackgroundColor(Color.WHITE);
			// Grey text marks days of a shown month that lie outside the range; in-range unmarked
			// days get dark text.
			cell.setTextColor(date.compareTo(startDate) < 0
					|| date.compareTo(endDate) > 0 ? 0xffcccccc : 0xff333333);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_cal_back:
			AppManager.getAppManager().finishActivity(this);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		case R.id.tv_cal_success:
			// Sends one comma-joined string in list order: the earlier marks first, then new marks
			// in click order, not sorted by date. When nothing is marked, the string is empty.
			updateBalandar(appContext.getProperty("token"), TextUtils.join(",", marked));
			break;
		default: // 日期：标记/取消标记
			String date = (String) v.getTag();
			// List.remove returns false when the date was absent, so one call both unmarks and
			// detects the case where the date must be added; a date can never appear twice.
			if (!marked.remove(date)) {
				marked.add(date);
			}
			showDay((TextView) v);
			break;
		}
	}

	/**
	 * 保存标记的日期
	 */
	public void updateBalandar(final String token, final String dates) {
		// LoadingDialog shows itself on construction; handleMessage dismisses it on every outcome.
		dialog = new LoadingDialog(this, "正在保存...", true);
		// Created on the main thread, so handleMessage runs there and may touch views and start
		// activities.
		final Handler handler = new Handler() {

			public void handleMessage(Message msg) {
				dialog.dismiss();
				// what 1 carries the server reply, 0 a null reply, and -1 an AppException built
				// from the worker thread's exception.
				if (msg.what == 1) {
					JSONObject jsonObject = (JSONObject) msg.obj;
					// Code "0000" closes the calendar after a toast; "1001" opens the login screen
					// and leaves this one open; any other code shows the server's codeDesc.
					if ("0000".equals(jsonObject.getString("code"))) {
						UIHelper.ToastMessage(CalendarActivity.this, "保存成功");
						AppManager.getAppManager().finishActivity(CalendarActivity.this);
						overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
					} else if ("1001".equals(jsonObject.getString("code"))) {
						UIHelper.ToastMessage(CalendarActivity.this, "登陆超时，请重新登陆");
						openActivity(LoginActivity.class);
						overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					} else {
						UIHelper.ToastMessage(CalendarActivity.this,
								jsonObject.getString("codeDesc"));
					}
				} else if (msg.what == 0) {
					UIHelper.ToastMessage(CalendarActivity.this, "保存失败!");
				} else if (msg.what == -1) {
					((AppException) msg.obj).makeToast(CalendarActivity.this);
				}
			}
		};
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					// The network call runs off the main thread and sends the token, the whole
					// range and the joined dates together.
					JSONObject jsonObject = appContext.updateBalandar(token,
							startDate, endDate, dates);
					if (jsonObject != null) {
						msg.what = 1;
						msg.obj = jsonObject;
					} else {
						msg.what = 0;
						msg.obj = null;
					}
				} catch (Exception e) {
					msg.what = -1;
					msg.obj = AppException.run(e);
					if (Constants.isOutDebugInfo) {
						e.printStackTrace();
					}
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first event of a back press is acted on, so holding the key does not finish the
		// activity again on repeats.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			AppManager.getAppManager().finishActivity(this);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
		return false;
	}
}
