/*
 * Shows the user's service settings loaded from the server: daily fee, whether they have a car,
 * cities, languages and service content. Tapping a row opens an editor for it. getSerItemInfo runs
 * the query on a worker thread, and its Handler fills the views and keeps the city codes and names
 * for SelectCityActivity. onActivityResult reloads after any child screen returns; for result code
 * 2 it first shows the returned city names.
 */
package cn.quamelio.guide.personal_activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import cn.quamelio.guide.AppContext;
import cn.quamelio.guide.AppException;
import cn.quamelio.guide.AppManager;
import cn.quamelio.guide.R;
import cn.quamelio.guide.activity.BaseActivity;
import cn.quamelio.guide.common.Constants;
import cn.quamelio.guide.common.UIHelper;
import cn.quamelio.guide.dialog.LoadingDialog;

import com.alibaba.fastjson.JSONObject;

//关于服务信息的方法
public class ServiceInfoActivity extends BaseActivity implements View.OnClickListener {
	// 控件
	private TextView service_info_back;
	/**
	 * Shows the daily fee with the "元/天" suffix.
	 */
	private TextView service_info_price;
	private TextView service_info_address;
	private TextView service_info_language;
	private TextView service_info_car;
	private TextView service_info_service_all;
	/**
	 * Created anew for each load and dismissed by the handler.
	 */
	private LoadingDialog dialog = null;
	/**
	 * Comma-separated city codes (server field "city") from the last successful load, passed to
	 * SelectCityActivity.
	 */
	private String str_code = "";
	/**
	 * City names (server field "cityStr") matching str_code, passed alongside it.
	 */
	private String str_name = "";
	private AppContext appContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_service_info);
		appContext = (AppContext) getApplication();
		AppManager.getAppManager().addActivity(this);
		findviewid();
		// The first load happens on creation, using the token kept in the app properties.
		getSerItemInfo(appContext.getProperty("token"));
	}

	public void findviewid() {
		service_info_back = (TextView) findViewById(R.id.service_info_back);
		service_info_price = (TextView) findViewById(R.id.service_info_price);
		service_info_address = (TextView) findViewById(R.id.service_info_address);
		service_info_language = (TextView) findViewById(R.id.service_info_language);
		service_info_car = (TextView) findViewById(R.id.service_info_car);
		service_info_service_all = (TextView) findViewById(R.id.service_info_service_all);

		service_info_back.setOnClickListener(this);
		service_info_price.setOnClickListener(this);
		service_info_address.setOnClickListener(this);
		service_info_language.setOnClickListener(this);
		service_info_car.setOnClickListener(this);
		service_info_service_all.setOnClickListener(this);
	}

	/**
	 * 点击跳转
	 * 
	 * @param requestCode
	 *            - 跳转的标识
	 * @param str_data
	 *            - 要传过去的值
	 */
	public void goDetail(int requestCode, String str_data) {
		// The detail screen learns which field to edit from the "datail" key.
		Bundle bundle = new Bundle();
		bundle.putString("datail", str_data);
		Intent intent = new Intent();
		intent.putExtras(bundle);
		intent.setClass(this, ServiceInfoDetaileActivity.class);
		startActivityForResult(intent, requestCode);
		this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.service_info_back:
			AppManager.getAppManager().finishActivity(this);
			this.overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			break;
		case R.id.service_info_price://服务价格
			// Request codes 1, 3, 4 and 5 go to the detail screen. Code 2 is used for the service
			// cities screen.
			goDetail(1, "price");
			break;
		case R.id.service_info_address://服务城市
			// The current names and codes go along so SelectCityActivity can pre-fill its slots;
			// it is started with request code 2.
			Bundle b_city = new Bundle();
			b_city.putString("cityname", str_name);
			b_city.putString("citycode", str_code);
			Intent i_city = new Intent();
			i_city.putExtras(b_city);
			i_city.setClass(this, SelectCityActivity.class);
			startActivityForResult(i_city, 2);
			this.overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
			break;
		case R.id.service_info_language://服务语言
			goDetail(3, "language");
			break;
		case R.id.service_info_service_all: //服务内容
			goDetail(5, "service");
			break;
		case R.id.service_info_car: // 是否有车
			goDetail(4, "car");
			break;
		}
	}

	// 点击返回键后调用
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 2 is set by SelectCityActivity after a successful save; the names are shown
		// at once, for example "A,B,".
		if (2 == resultCode) {
			service_info_address.setText(data.getStringExtra("cityname"));
		}
		// Runs for every result code, including a plain back, so values changed on any child
		// screen are reloaded from the server.
		getSerItemInfo(appContext.getProperty("token"));
	}

	/**
	 * 获得用户的服务信息
	 * 
	 * @param token
	 *            -Token
	 */
	public void getSerItemInfo(final String token) {
		// The handler dismisses this dialog whatever the outcome.
		dialog = new LoadingDialog(this, "正在加载...", true);
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				dialog.dismiss();
				if (msg.what == 1) {
					// 从服务器获得voJson
					JSONObject jsonObject = (JSONObject) msg.obj;
					// Every value below is read from data.items of a "0000" reply.
					if ("0000".equals(jsonObject.getString("code"))) {
						service_info_price
								.setText(((JSONObject) jsonObject
										.getJSONObject("data").get("items"))
										.getString("fee") + "元/天");
						String str_car = ((JSONObject) jsonObject
								.getJSONObject("data").get("items"))
								.getString("havaCar");
						// Only "Y" and "N" change the car text; any other value leaves the
						// previous text in place.
						if ("Y".equals(str_car)) {
							service_info_car.setText("有");
						} else if ("N".equals(str_car)) {
							service_info_car.setText("无");
						}
						service_info_address
								.setText(((JSONObject) jsonObject
										.getJSONObject("data").get("items"))
										.getString("cityStr"));
						service_info_language
								.setText(((JSONObject) jsonObject
										.getJSONObject("data").get("items"))
										.getString("languageStr"));
						service_info_service_all
								.setText(((JSONObject) jsonObject
										.getJSONObject("data").get("items"))
										.getString("serviceStr"));
						// Saved so the next tap on the city row hands the latest codes and names
						// to SelectCityActivity.
						str_code = ((JSONObject) jsonObject.getJSONObject(
								"data").get("items")).getString("city");
						str_name = ((JSONObject) jsonObject.getJSONObject(
								"data").get("items")).getString("cityStr");

					} else if ("1001".equals(jsonObject.getString("code"))) {
						// "1001" is treated as an expired login and opens LoginActivity.
						UIHelper.ToastMessage(ServiceInfoActivity.this,
								"登陆超时，请重新登陆");
						openActivity(LoginActivity.class);
						overridePendingTransition(R.anim.push_left_in,
								R.anim.push_left_out);
					} else {
						UIHelper.ToastMessage(ServiceInfoActivity.this,
								jsonObject.getString("codeDesc"));
					}
				} else if (msg.what == 0) {
					UIHelper.ToastMessage(ServiceInfoActivity.this, "查询失败!");
				} else if (msg.what == -1) {
					((AppException) msg.obj).makeToast(ServiceInfoActivity.this);
				}
			}
		};
		// Same one-message protocol as the save: 1 with the JSON, 0 for a null reply, -1 with an
		// AppException.
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					JSONObject jsonObject = appContext
							.getSerItemInfo(token);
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
	/**
	 * 返回键的方法与点击按钮一样
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {// 点击返回键回到上一级:
		// The first back press closes this screen like the back button; false is returned for
		// every key.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			AppManager.getAppManager().finishActivity(this);
			this.overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
		}
		return false;
	}

}
