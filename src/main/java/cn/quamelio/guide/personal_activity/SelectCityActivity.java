/*
 * Lets the user keep up to three service cities in three fixed slots, remove them in an edit mode,
 * add new ones from a picker, and save the set to the server. initview fills the slots from the
 * comma-separated "citycode" and "cityname" intent extras. Each slot's visibility marks whether it
 * holds a city, and the matching str_code/str_name pair holds that city's code and name. The
 * confirm button sends the three codes through updateSerItem on a worker thread. A Handler then
 * reports the outcome, and on success it returns the names and codes to the caller with result
 * code 2.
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
import cn.quamelio.guide.common.StringUtils;
import cn.quamelio.guide.common.UIHelper;
import cn.quamelio.guide.dialog.LoadingDialog;
import cn.quamelio.guide.sortlist.address.ChooseServerCityActivity;

import com.alibaba.fastjson.JSONObject;

//关于服务城市的方法
public class SelectCityActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Application object; supplies the "token" property and performs the server update.
	 */
	private AppContext appContext;
	/**
	 * Created anew on each submit and dismissed by the handler once the worker thread reports
	 * back.
	 */
	private LoadingDialog dialog = null;

	/**
	 * The three city slots plus the back, edit, add and confirm buttons; a shown slot (VISIBLE)
	 * holds a city, a hidden one (INVISIBLE) is free.
	 */
	private TextView select_city_back, select_city_bianji, select_city_add,
			select_city_surebtn, select_city_city1, select_city_city2,
			select_city_city3;
	/**
	 * While true, tapping a shown slot deletes it; the edit button toggles it.
	 */
	private boolean boo_bj = false;// 编辑按钮
	/**
	 * Each code/name pair is reset to "" when its slot is deleted, so an empty code means the slot
	 * contributes nothing.
	 */
	private String str_code1 = "", str_name1 = "";// 城市一的代号和名字
	private String str_code2 = "", str_name2 = "";// 城市二的代号和名字
	private String str_code3 = "", str_name3 = "";// 城市三的代号和名字
	/**
	 * Concatenation of the three codes, used only to test whether any slot still holds a city.
	 */
	private String str_data = "";// 城市

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_city);
		// Registered with AppManager so that finishActivity can close it later.
		AppManager.getAppManager().addActivity(this);
		appContext = (AppContext) getApplication();
		// Must run before initview, which writes into the views found here.
		findviewid();
		initview();
	}

	public void findviewid() {
		select_city_back = (TextView) findViewById(R.id.select_city_back);
		select_city_bianji = (TextView) findViewById(R.id.select_city_bianji);
		select_city_add = (TextView) findViewById(R.id.select_city_add);
		select_city_surebtn = (TextView) findViewById(R.id.select_city_surebtn);
		select_city_city1 = (TextView) findViewById(R.id.select_city_city1);
		select_city_city2 = (TextView) findViewById(R.id.select_city_city2);
		select_city_city3 = (TextView) findViewById(R.id.select_city_city3);

		select_city_back.setOnClickListener(this);
		select_city_bianji.setOnClickListener(this);
		select_city_add.setOnClickListener(this);
		select_city_surebtn.setOnClickListener(this);
		select_city_city1.setOnClickListener(this);
		select_city_city2.setOnClickListener(this);
		select_city_city3.setOnClickListener(this);

	}

	// 初始化控件赋值
	public void initview() {
		// If either extra is an empty string, no slot is pre-filled.
		if ("".equals(getIntent().getStringExtra("citycode"))
				|| "".equals(getIntent().getStringExtra("cityname"))) {
			return;
		}
		// The names array is indexed in step with the codes array, so it needs at least as many
		// entries. For example, codes "110,120" and names "A,B" give length 2 and fill slots 1 and
		// 2.
		String[] str_citycode = StringUtils.split(
				getIntent().getStringExtra("citycode"), ",");
		String[] str_cityname = StringUtils.split(
				getIntent().getStringExtra("cityname"), ",");
		// A length above three matches no branch below, so no slot is filled.
		if (str_citycode.length == 0) {
			return;
		}
		if (str_citycode.length == 1) {
			str_code1 = str_citycode[0];
			str_name1 = str_cityname[0];
			select_city_city1.setText(str_name1);
			select_city_city1.setVisibility(View.VISIBLE);
		} else if (str_citycode.length == 2) {
			str_code1 = str_citycode[0];
			str_name1 = str_cityname[0];
			str_code2 = str_citycode[1];
			str_name2 = str_cityname[1];

			select_city_city1.setText(str_name1);
			select_city_city2.setText(str_name2);

			select_city_city1.setVisibility(View.VISIBLE);
			select_city_city2.setVisibility(View.VISIBLE);
		} else if (str_citycode.length == 3) {
			str_code1 = str_citycode[0];
			str_name1 = str_cityname[0];
			str_code2 = str_citycode[1];
			str_name2 = str_cityname[1];
			str_code3 = str_citycode[2];
			str_name3 = str_cityname[2];
			select_city_city1.setText(str_name1);
			select_city_city2.setText(str_name2);
			select_city_city3.setText(str_name3);
			select_city_city1.setVisibility(View.VISIBLE);
			select_city_city2.setVisibility(View.VISIBLE);
			select_city_city3.setVisibility(View.VISIBLE);
		}
	}

	// 控件方法
	public void onClick(View v) {
		// Dispatches on the id of the tapped view; every control in findviewid uses this one
		// listener.
		switch (v.getId()) {
		case R.id.select_city_back:
			AppManager.getAppManager().finishActivity(this);
			this.overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			break;
		case R.id.select_city_bianji:
			// Toggling edit mode swaps the label and the background of every shown slot between
			// the normal and the delete drawable; hidden slots are left as they are.
			if (boo_bj) {// 取消
				boo_bj = false;
				select_city_bianji.setText("编辑");
				if (select_city_city1.getVisibility() == View.VISIBLE) {
					select_city_city1
							.setBackgroundResource(R.drawable.red_button_default);
				}
				if (select_city_city2.getVisibility() == View.VISIBLE) {
					select_city_city2
							.setBackgroundResource(R.drawable.red_button_default);
				}
				if (select_city_city3.getVisibility() == View.VISIBLE) {
					select_city_city3
							.setBackgroundResource(R.drawable.red_button_default);
				}

			} else {// 编辑
				boo_bj = true;
				select_city_bianji.setText("取消");
				if (select_city_city1.getVisibility() == View.VISIBLE) {
					select_city_city1
							.setBackgroundResource(R.drawable.red_button_default_delete);
				}
				if (select_city_city2.getVisibility() == View.VISIBLE) {
					select_city_city2
							.setBackgroundResource(R.drawable.red_button_default_delete);
				}
				if (select_city_city3.getVisibility() == View.VISIBLE) {
					select_city_city3
							.setBackgroundResource(R.drawable.red_button_default_delete);
				}
			}
			break;
		case R.id.select_city_add:
			// Adding is refused only when all three slots are shown, so the picker result always
			// finds a free slot.
			if (select_city_city1.getVisibility() == View.VISIBLE
					&& select_city_city2.getVisibility() == View.VISIBLE
					&& select_city_city3.getVisibility() == View.VISIBLE) {
				UIHelper.ToastMessage(SelectCityActivity.this, "您的服务城市上线为3");
				return;
			} else {
				Intent intent = new Intent();
				// The picker gets "style" = "add" and is started with request code 200.
				intent.putExtra("style", "add");
				intent.setClass(this, ChooseServerCityActivity.class);
				startActivityForResult(intent, 200);
				this.overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}

			break;
		case R.id.select_city_city1:
			// Deletion works only in edit mode. INVISIBLE, not GONE, keeps the other slots in
			// place, and onActivityResult looks for INVISIBLE when choosing a free slot.
			if (boo_bj) {
				if (select_city_city1.getVisibility() == View.VISIBLE) {
					select_city_city1.setVisibility(View.INVISIBLE);
					str_code1 = "";
					str_name1 = "";
				}
			}
			break;
		case R.id.select_city_city2:
			if (boo_bj) {
				if (select_city_city2.getVisibility() == View.VISIBLE) {
					select_city_city2.setVisibility(View.INVISIBLE);
					str_code2 = "";
					str_name2 = "";
				}
			}
			break;
		case R.id.select_city_city3:
			if (boo_bj) {
				if (select_city_city3.getVisibility() == View.VISIBLE) {
					select_city_city3.setVisibility(View.INVISIBLE);
					str_code3 = "";
					str_name3 = "";
				}
			}
			break;
		case R.id.select_city_surebtn:

			// Empty only when all three codes are empty, i.e. every slot was deleted.
			str_data = str_code1 + str_code2 + str_code3;
			if (!"".equals(str_data)) {
				// Empty slots still keep their separators. For example, codes "", "120" and ""
				// give ",120,".
				String str = str_code1 + "," + str_code2 + "," + str_code3;
				updateSerItem(appContext.getProperty("token"), "city", str);
			} else {
				UIHelper.ToastMessage(SelectCityActivity.this, "请选择您所服务的城市");
			}
			break;
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The reply is recognised by result code 200, not by request code; the picker must also
		// put "cityname" and "citycode" in the extras.
		if (resultCode == 200) {
			String name = data.getExtras().getString("cityname");
			// && binds tighter than ||, so each name comparison only applies to a slot that is
			// shown.
			if (select_city_city2.getVisibility() == View.VISIBLE && select_city_city2.getText().toString().equals(name)
					|| select_city_city3.getVisibility() == View.VISIBLE && select_city_city3.getText().toString().equals(name)) {
				UIHelper.ToastMessage(SelectCityActivity.this, "不能选择相同的服务城市");
				return;
			}
			// Free slots are filled in order 1, 2, 3. For example, if slot 1 was deleted and slots
			// 2 and 3 show "A" and "B", picking "A" is rejected above and picking "C" goes into
			// slot 1.
			if (select_city_city1.getVisibility() == View.INVISIBLE) {
				select_city_city1.setVisibility(View.VISIBLE);
				select_city_city1.setText(data.getExtras().getString("cityname"));
				str_code1 = data.getExtras().getString("citycode");
				str_name1 = data.getExtras().getString("cityname");
			} else {
				// Duplicates are detected by display name: shown slots 2 and 3 are checked above,
				// slot 1 here, and slot 2 again before slot 3 is filled.
				if (!select_city_city1.getText().toString()
						.equals(data.getExtras().getString("cityname"))) {
					if (select_city_city2.getVisibility() == View.INVISIBLE) {
						select_city_city2.setVisibility(View.VISIBLE);
						select_city_city2.setText(data.getExtras().getString(
								"cityname"));
						str_code2 = data.getExtras().getString("citycode");
						str_name2 = data.getExtras().getString("cityname");
					} else {
						// Reached when slots 1 and 2 are both shown, so slot 3 is the free one.
						if (!select_city_city1.getText().toString()
								.equals(data.getExtras().getString("cityname"))
								&& !select_city_city2
										.getText()
										.toString()
										.equals(data.getExtras().getString(
												"cityname"))) {
							select_city_city3.setVisibility(View.VISIBLE);
							select_city_city3.setText(data.getExtras()
									.getString("cityname"));
							str_code3 = data.getExtras().getString("citycode");
							str_name3 = data.getExtras().getString("cityname");
						} else {
							UIHelper.ToastMessage(SelectCityActivity.this,
									"不能选择相同的服务城市");
						}
					}
				} else {
					UIHelper.ToastMessage(SelectCityActivity.this,
							"不能选择相同的服务城市");
				}
			}
		}
	}

	/**
	 * Sends the field named by type with its comma-separated value. The worker thread posts
	 * exactly one Message: what 1 with the JSON reply, 0 when the reply is null, or -1 with an
	 * AppException.
	 */
	public void updateSerItem(final String token, final String type,
			final String data) {
		dialog = new LoadingDialog(this, "正在提交...", true);
		// The Handler belongs to the thread that calls this method (the UI thread, from onClick),
		// so handleMessage may touch views and the dialog.
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				dialog.dismiss();
				if (msg.what == 1) {

					/* 提交成功后更新本地城市 */
					// 从服务器获得voJson
					JSONObject jsonObject = (JSONObject) msg.obj;
					// "0000" means saved. The names are joined the same way as the codes, so a
					// deleted slot leaves an empty entry, for example ",B,".
					if ("0000".equals(jsonObject.getString("code"))) {
						UIHelper.ToastMessage(SelectCityActivity.this, "修改成功");
						Bundle b_city = new Bundle();
						b_city.putString("cityname", str_name1 + "," + str_name2
								+ "," + str_name3);
						b_city.putString("citycode", data);
						Intent i_city = new Intent();
						i_city.putExtras(b_city);
						// Result code 2 is what ServiceInfoActivity checks before showing the new
						// names.
						setResult(2, i_city);
						AppManager.getAppManager().finishActivity(
								SelectCityActivity.this);
						SelectCityActivity.this
								.overridePendingTransition(
										R.anim.push_right_in,
										R.anim.push_right_out);

					} else if ("1001".equals(jsonObject.getString("code"))) {
						// "1001" is treated as an expired login; the user is sent to LoginActivity
						// and this screen stays open.
						UIHelper.ToastMessage(SelectCityActivity.this,
								"登陆超时，请重新登陆");
						openActivity(LoginActivity.class);
						overridePendingTransition(R.anim.push_left_in,
								R.anim.push_left_out);
					} else {
						// Any other code shows the server's codeDesc text.
						UIHelper.ToastMessage(SelectCityActivity.this,
								jsonObject.getString("codeDesc"));
					}

				} else if (msg.what == 0) {
					UIHelper.ToastMessage(SelectCityActivity.this, "修改失败!");
				} else if (msg.what == -1) {
					((AppException) msg.obj).makeToast(SelectCityActivity.this);
				}
			}
		};
		// The network call runs off the UI thread; only the Handler touches the UI.
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					JSONObject jsonObject = appContext.updateServerData(token,
							type, data);
					if (jsonObject != null) {
						msg.what = 1;
						msg.obj = jsonObject;
					} else {
						msg.what = 0;
						msg.obj = null;
					}
				} catch (Exception e) {
					msg.what = -1;
					// AppException.run wraps the exception so the handler can show it as a toast.
					msg.obj = AppException.run(e);
					if (Constants.isOutDebugInfo) {
						e.printStackTrace();
					}
				}
				// Sent on every path, so the loading dialog is always dismissed.
				handler.sendMessage(msg);
			}
		}.start();
	}

	@Override
	/**
	 * 返回键的方法与点击按钮一样
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {// 点击返回键回到上一级:
		// Only the first back press (repeat count 0) closes the screen, with the same animation as
		// the back button; false is returned for every key.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			AppManager.getAppManager().finishActivity(this);
			this.overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
		}
		return false;
	}
}
