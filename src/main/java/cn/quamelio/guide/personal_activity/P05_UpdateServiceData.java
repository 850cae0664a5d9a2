/*
 * Edits the fee and description of one sellable service handed over in the intent extras title,
 * content, fee, type and id. initview fills the fields from those extras and adds watchers that
 * keep the fee to two decimal places and update a remaining-characters counter. The confirm button
 * sends the values with the token through saveGuiderGoods on a worker thread. The UI-thread
 * Handler closes the screen on success or opens login when the session has expired.
 */
package cn.quamelio.guide.personal_activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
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

public class P05_UpdateServiceData extends BaseActivity implements View.OnClickListener {

	private TextView p05_service_back;
	private TextView p05_service_sure_btn;
	private TextView p05_service_title;
	private EditText p05_service_money;
	private EditText p05_service_content;
	private TextView countTxv;

	/**
	 * Used to work out the counter text; lengths are String lengths, so each char counts as one.
	 */
	private final int MaxContentLength = 150;// 文字最多输入的长度

	private LoadingDialog dialog = null;

	private AppContext appContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.p05_update_service);
		AppManager.getAppManager().addActivity(this);
		appContext = (AppContext) getApplication();

		findviewid();
		initview();
	}

	public void findviewid() {
		p05_service_back = (TextView) findViewById(R.id.p05_service_back);
		p05_service_sure_btn = (TextView) findViewById(R.id.p05_service_sure_btn);
		p05_service_title = (TextView) findViewById(R.id.p05_service_title);
		countTxv = (TextView) findViewById(R.id.count_txv);
		p05_service_money = (EditText) findViewById(R.id.p05_service_money);
		p05_service_content = (EditText) findViewById(R.id.p05_service_content);
		p05_service_back.setOnClickListener(this);
		p05_service_sure_btn.setOnClickListener(this);
	}

	public void initview() {
		p05_service_title.setText(getIntent().getStringExtra("title"));
		p05_service_content.setText(getIntent().getStringExtra("content"));
		// Shows the characters left of the prefilled text. With 30 characters it shows "120/150",
		// counted like the watcher below.
		countTxv.setText(MaxContentLength - p05_service_content.getText().toString().length() + "/"
				+ MaxContentLength);
		p05_service_money.setText(getIntent().getStringExtra("fee"));

		// Changing s inside afterTextChanged calls this watcher again, so each pass removes one
		// more digit until at most two follow the point.
		p05_service_money.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				String temp = s.toString();
				// 小数点后最多两位；第一个字符为小数点时删除
				if (temp.indexOf(".") >= 0
						&& temp.length() - temp.indexOf(".") - 1 > 2) {
					// For 12.345 the point is at index 2 and 6 - 2 - 1 = 3 digits follow it, so
					// delete(5, 6) drops the 5 and leaves 12.34.
					s.delete(temp.indexOf(".") + 3, temp.indexOf(".") + 4);
				} else if (temp.indexOf(".") == 0) {
					// For .5 the leading point is deleted, leaving 5.
					s.delete(temp.indexOf("."), temp.indexOf(".") + 1);
				}
			}
		});

		p05_service_content.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// For 40 characters number is 110 and the counter reads 110/150; past 150
				// characters the counter keeps its last value, which is 0/150 when typed one at a
				// time.
				int number = MaxContentLength - s.length();
				if (s.length() < MaxContentLength + 1) {
					countTxv.setText("" + number + "/" + MaxContentLength);
				}
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

			case R.id.p05_service_back:
				AppManager.getAppManager().finishActivity(this);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				break;
			case R.id.p05_service_sure_btn:
				// Both fields must be non-empty; otherwise a toast names the first empty one,
				// checking the price before the description.
				if (!"".equals(p05_service_money.getText().toString()) &&
						!"".equals(p05_service_content.getText().toString())) {
					// type and id come unchanged from the extras P04 sent; only fee and content
					// come from the fields.
					saveGuiderGoods(appContext.getProperty("token"), p05_service_money.getText().toString(),
																	p05_service_content.getText().toString(),
																	getIntent().getStringExtra("type"),
																	getIntent().getStringExtra("id"));
				} else {
					if ("".equals(p05_service_money.getText().toString())) {
						UIHelper.ToastMessage(this, "请填写服务价格");
					} else if ("".equals(p05_service_content.getText().toString())) {
						UIHelper.ToastMessage(this, "请填写相应的补充说明");
					}

				}
				break;
			default:
				break;

		}
	}

	/**
	 * 设置某个产品、
	 */
	public void saveGuiderGoods(final String token, final String fee,
								final String content,
								final String type,
								final String standardId) {
		dialog = new LoadingDialog(this, "正在保存...", true);
		// Created on the UI thread so its reply handling can show toasts and close the screen.
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				dialog.dismiss();
				if (msg.what == 1) {
					JSONObject jsonObject = (JSONObject) msg.obj;
					if ("0000".equals(jsonObject.getString("code"))) {
						UIHelper.ToastMessage(P05_UpdateServiceData.this, "保存成功");
						// Closing here returns to P04_KeShouGuanLi_Service when that screen opened
						// this one, and its onResume fetches the items again so the new fee and
						// content appear.
						AppManager.getAppManager().finishActivity(P05_UpdateServiceData.this);
						overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
					} else if ("1001".equals(jsonObject.getString("code"))) {
						UIHelper.ToastMessage(P05_UpdateServiceData.this, "登陆超时，请重新登陆");
						openActivity(LoginActivity.class);
						overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					} else {
						UIHelper.ToastMessage(P05_UpdateServiceData.this, jsonObject.getString("codeDesc"));
					}
				} else if (msg.what == 0) {
					UIHelper.ToastMessage(P05_UpdateServiceData.this, "保存数据失败!");
				} else if (msg.what == -1) {
					((AppException) msg.obj).makeToast(P05_UpdateServiceData.this);
				}
			}
		};
		// Each outcome of the request, a JSON reply, null or an exception, becomes one message
		// with what set to 1, 0 or -1.
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					JSONObject jsonObject = appContext.saveGuiderGoods(token, fee, content, type, standardId);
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
		// 重复事件不处理
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			// Closes through AppManager with the same slide-right animation as the back button in
			// onClick.
			AppManager.getAppManager().finishActivity(this);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
		return false;
	}
}
