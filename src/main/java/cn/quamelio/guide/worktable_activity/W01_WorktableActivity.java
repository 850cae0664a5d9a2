/*
 * Guide workbench screen. On creation it binds the views, starts a background fetch of the guide's
 * summary (name, order counts, income, level) to fill the header, and computes a one-month date
 * window. Each fetch runs on a new Thread and posts a Message whose what is 1, 0 or -1 to a
 * Handler made on the calling thread, which dismisses the loading dialog and then updates views or
 * shows a toast. The calendar tile fetches that window's calendar, splits days into booked and
 * free date lists and hands them to CalendarActivity; the other tiles open their screens directly.
 */
package cn.quamelio.guide.worktable_activity;

import android.annotation.SuppressLint;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.quamelio.guide.AppContext;
import cn.quamelio.guide.AppException;
import cn.quamelio.guide.AppManager;
import cn.quamelio.guide.R;
import cn.quamelio.guide.activity.BaseActivity;
import cn.quamelio.guide.bean.PdTravelCalendar;
import cn.quamelio.guide.calendar.CalendarActivity;
import cn.quamelio.guide.common.BitmapManager;
import cn.quamelio.guide.common.Constants;
import cn.quamelio.guide.common.DateUtils;
import cn.quamelio.guide.common.UIHelper;
import cn.quamelio.guide.dialog.LoadingDialog;
import cn.quamelio.guide.widget.CircleImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 导游工作台主界面
 */
@SuppressLint("SimpleDateFormat")
public class W01_WorktableActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Application instance set in onCreate; it holds the stored token and properties and performs
	 * both network calls.
	 */
	private AppContext appContext;
	/** 导游头像 */
	private CircleImageView w01_guidehead;
	/** 导游等级 */
	private TextView w01_guidelevel;
	/** 导游姓名 */
	private TextView w01_guidename;
	/** 总订单 */
	private TextView w01_all_dingdan;
	/** 总收入 */
	private TextView w01_all_money;
	/** 当日订单 */
	private TextView w01_today_dingdan;
	/** 待付款订单 */
	private TextView w01_daifukuan;
	/** 我的日历 */
	private ImageView w01_my_rili;
	/** 我的订单 */
	private ImageView w01_my_dingdan;
	/** 我的定制 */
	private ImageView w01_my_dingzhi;
	/** 我的评价 */
	private ImageView w01_my_pingjia;
	/** 我的财务 */
	private ImageView w01_my_caiwu;

	/** 导游姓名 */
	private String name = "";
	/** 图片管理 */
	private BitmapManager bmpManage = null;
	/**
	 * Shared by both fetches: each handler dismisses whatever dialog this field holds when its
	 * message arrives.
	 */
	private LoadingDialog dialog = null;

	/**
	 * Last parsed calendar items, replaced on each successful calendar fetch and emptied in
	 * onResume.
	 */
	private List<PdTravelCalendar> list_cd = new ArrayList<PdTravelCalendar>();
	/** 开始时间与结束时间 */
	private String starttime = "", endtime = "";
	/**
	 * Dates whose isOrder is "N", passed to CalendarActivity as "noorder"; each fetch appends to
	 * this list rather than replacing it.
	 */
	private ArrayList<String> list_no_order = new ArrayList<String>();
	/**
	 * Dates whose isOrder is "Y", passed as "isorder"; like list_no_order it grows until onResume
	 * clears it.
	 */
	private ArrayList<String> list_ye_order = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.w01_worktable_activity);
		// 添加Activity到堆栈
		AppManager.getAppManager().addActivity(this);

		// Must be set before initdata, which reads the token through it.
		appContext = (AppContext) getApplication();
		findviewid();
		initdata();
		// Fills starttime and endtime, which stay empty until this runs; the calendar tile reads
		// them on click.
		getCalendar();
	}

	public void findviewid() {
		// Built before any fetch so the summary handler can call loadBitmap on it.
		bmpManage = new BitmapManager(BitmapFactory.decodeResource(
				getResources(), R.drawable.authname_click_bg));

		w01_guidehead = (CircleImageView) findViewById(R.id.w01_guidehead);
		w01_guidelevel = (TextView) findViewById(R.id.w01_guidelevel);
		w01_guidename = (TextView) findViewById(R.id.w01_guidename);
		w01_all_dingdan = (TextView) findViewById(R.id.w01_all_dingdan);
		w01_all_money = (TextView) findViewById(R.id.w01_all_money);
		w01_today_dingdan = (TextView) findViewById(R.id.w01_today_dingdan);
		w01_daifukuan = (TextView) findViewById(R.id.w01_daifukuan);
		w01_my_rili = (ImageView) findViewById(R.id.w01_my_rili);
		w01_my_dingdan = (ImageView) findViewById(R.id.w01_my_dingdan);
		w01_my_dingzhi = (ImageView) findViewById(R.id.w01_my_dingzhi);
		w01_my_pingjia = (ImageView) findViewById(R.id.w01_my_pingjia);
		w01_my_caiwu = (ImageView) findViewById(R.id.w01_my_caiwu);
		w01_my_rili.setOnClickListener(this);
		w01_my_dingdan.setOnClickListener(this);
		w01_my_dingzhi.setOnClickListener(this);
		w01_my_pingjia.setOnClickListener(this);
		w01_my_caiwu.setOnClickListener(this);
	}

	public void initdata() {
		// The summary handler dismisses this dialog, so it must exist before myWorkInfo starts its
		// thread.
		dialog = new LoadingDialog(this, "正在加载...", true);

		// Without a stored token no summary is requested and the header keeps its layout defaults.
		if (appContext.getProperty("token") != null) {
			myWorkInfo(appContext.getProperty("token"));
		}

	}

	@Override
	public void onClick(View v) {
		Bundle b_c01;
		switch (v.getId()) {

		case R.id.w01_my_rili: // 我的日历
			// Uses the window from getCalendar; the calendar screen opens only after this fetch
			// succeeds.
			getBalander(appContext.getProperty("token"), starttime, endtime);
			break;
		case R.id.w01_my_pingjia: // 我的评价
			openActivity(EvaluateManageActivity.class);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.w01_my_dingdan: // 我的订单
			openActivity(OrderManageActivity.class);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.w01_my_caiwu: // 我的财务
			b_c01 = new Bundle();
			// The name cached from the last successful summary, or "" if none has arrived yet.
			b_c01.putString("name", name);
			openActivity(C01_CaiWuManageActivity.class, b_c01);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.w01_my_dingzhi: // 我的定制
			openActivity(CustomizedManageActivity.class);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		default:
			break;
		}

	}

	/**
	 * 获取导游工作台信息
	 */
	public void myWorkInfo(final String token) {

		// A no-argument Handler binds to the thread that calls myWorkInfo, here the UI thread from
		// onCreate or onResume, so view updates in handleMessage run on that thread.
		final Handler handler = new Handler() {

			public void handleMessage(Message msg) {
				dialog.dismiss();
				if (msg.what == 1) {
					JSONObject jsonObject = (JSONObject) msg.obj;
					// Only code "0000" is handled as success; any other code shows the server's
					// codeDesc as a toast.
					if ("0000".equals(jsonObject.getString("code"))) {

						// The summary fields are read from data.items of the response.
						JSONObject j_object = (JSONObject) jsonObject
								.getJSONObject("data").get("items");
						// The head image path is saved as the headPath property and appended to a
						// fixed image host to load the avatar.
						appContext.setProperty("headPath",
								j_object.getString("headImagePath"));
						bmpManage
								.loadBitmap(
										"http://img.guideapp.example/"
												+ j_object
														.getString("headImagePath"),
										w01_guidehead);

						w01_guidename.setText(j_object.getString("realName"));
						w01_all_dingdan.setText(j_object
								.getString("countOrder"));
						// Income is shown with a yuan suffix, e.g. countAmount "350" displays as
						// "350元".
						w01_all_money.setText(j_object
								.getString("countAmount")
								+ "元");
						w01_today_dingdan.setText(j_object
								.getString("dayOrder"));
						w01_daifukuan
								.setText(j_object.getString("waitpayOrder"));
						// Cleared first, so a guideType outside "0" to "3" leaves the level blank
						// instead of a label from an earlier refresh.
						w01_guidelevel.setText("");
						name = j_object.getString("realName");
						appContext.setProperty("nickName",
								j_object.getString("realName"));

						// guideType "0" to "3" map in order to junior, intermediate, senior and
						// top grade; e.g. "2" shows 高级导游.
						if ("0".equals(j_object.getString("guideType"))) {
							w01_guidelevel.setText("初级导游");
						} else if ("1"
								.equals(j_object.getString("guideType"))) {
							w01_guidelevel.setText("中级导游");
						} else if ("2"
								.equals(j_object.getString("guideType"))) {
							w01_guidelevel.setText("高级导游");
						} else if ("3"
								.equals(j_object.getString("guideType"))) {
							w01_guidelevel.setText("特级导游");
						}

					} else {
						UIHelper.ToastMessage(W01_WorktableActivity.this,
								jsonObject.getString("codeDesc"));
					}
				} else if (msg.what == 0) {
					UIHelper.ToastMessage(W01_WorktableActivity.this, "加载失败!");
				} else if (msg.what == -1) {
					((AppException) msg.obj).makeToast(W01_WorktableActivity.this);
				}
			}
		};
		// Network work stays off the UI thread; its only contact with the UI is the Message sent
		// at the end.
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					// A non-null result gives what 1, null gives 0, and any exception gives -1
					// with an AppException in obj that the handler shows as a toast.
					JSONObject jsonObject = appContext.myWorkInfo(token);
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
				// Sent on every path, so the handler always runs and dismisses the dialog.
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * Sets the calendar query window from DateUtils' current date to one month later.
	 */
	private void getCalendar() {

		// 获取当前日期
		starttime = DateUtils.getCurDate();
		endtime = DateUtils.addMonth(starttime, 1);

	}

	/***
	 * 日历信息
	 */
	public void getBalander(final String token, final String startDate,
			final String endDate) {
		// Replaces the shared dialog so this request's handler dismisses its own.
		dialog = new LoadingDialog(W01_WorktableActivity.this, "正在加载...", true);
		final Handler handler = new Handler() {

			public void handleMessage(Message msg) {
				dialog.dismiss();
				if (msg.what == 1) {
					JSONObject jsonObject = (JSONObject) msg.obj;
					if ("0000".equals(jsonObject.getString("code"))) {

						// The items are serialized back to a JSON string and re-parsed as
						// PdTravelCalendar beans.
						list_cd = JSON
								.parseArray(
										JSON.toJSONString(jsonObject.getJSONObject("data").get("items")),
										PdTravelCalendar.class);

						// Each item is sorted by isOrder: "Y" goes to the booked list, "N" to the
						// free list, and any other value or a null serviceDate is dropped; e.g.
						// items Y, N and Y with a null date yield one booked and one free date.
						for (int i = 0; i < list_cd.size(); i++) {
							if ("Y".equals(list_cd.get(i).getIsOrder())) // 有订单的日期
							{
								if (list_cd.get(i).getServiceDate() != null) {
									list_ye_order.add(list_cd.get(i)
											.getServiceDate());
								}

							} else if ("N".equals(list_cd.get(i).getIsOrder())) // 没有订单的日期
							{
								if (list_cd.get(i).getServiceDate() != null) {
									list_no_order.add(list_cd.get(i)
											.getServiceDate());
								}

							}

						}

						Bundle bundle = new Bundle();
						// The window goes in as startDate and endDate, with the end repeated under
						// cal_end, plus style "guide".
						bundle.putString("cal_end", endDate);
						bundle.putString("style", "guide");
						bundle.putString("startDate", startDate);
						bundle.putString("endDate", endDate);

						bundle.putStringArrayList("isorder", list_ye_order);
						bundle.putStringArrayList("noorder", list_no_order);
						openActivity(CalendarActivity.class, bundle);
						overridePendingTransition(R.anim.push_left_in,
								R.anim.push_left_out);
					} else {
						UIHelper.ToastMessage(W01_WorktableActivity.this,
								jsonObject.getString("codeDesc"));
					}
				} else if (msg.what == 0) {
					UIHelper.ToastMessage(W01_WorktableActivity.this, "日历加载失败!");
				} else if (msg.what == -1) {
					((AppException) msg.obj).makeToast(W01_WorktableActivity.this);
				}
			}
		};
		// Same thread and result mapping as in myWorkInfo, but calling getBalandar with the
		// window.
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					JSONObject jsonObject = appContext.getBalandar(token,
							startDate, endDate);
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
	protected void onResume() {
		super.onResume();
		// Refreshes the header each time the screen comes back to the foreground, e.g. after
		// returning from the order or finance screens.
		if (appContext.getProperty("token") != null) {
			myWorkInfo(appContext.getProperty("token"));
		}

		// getBalander only appends, so clearing here keeps the next calendar fetch from carrying
		// dates from an earlier one.
		list_no_order.clear();
		list_ye_order.clear();
		list_cd.clear();
	}
}
