/*
 * Edits one profile field chosen by the "detailType" intent extra: initview shows only the widgets
 * that field needs, the confirm button sends that one value through updatePerInfo, and on success
 * the activity hands the value back to its caller. updatePerInfo runs the network call on a new
 * thread and posts the outcome to a Handler made on the calling thread, which closes the loading
 * dialog and acts on the reply code. detailType is read from the intent again at each step, so the
 * five values "10", "20", "30", "6" and "7" must match in initview, onClick and the success
 * branch.
 */
package cn.quamelio.guide.personal_activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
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

/**
 * 各种信息修改，公用类
 * 
 */
public class PersonDataDetailActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView activity_person_datadetail_back;
	private TextView activity_person_datadetail_title;
	private TextView activity_person_datadetail_surebtn;
	private EditText activity_person_datadetail_name;
	private EditText activity_person_datadetail_discript;
	/**
	 * Shown only for type "7"; initview hides it for every other type.
	 */
	private TextView countTxv;//限制字数显示文本

	private AppContext appContext;
	private TextView activity_person_datadetail_man;
	private TextView activity_person_datadetail_female;
	private RelativeLayout activity_person_datadetail_relative_sex;
	/**
	 * Gender sent for type "30": "1" from the man button, "0" from the female button. It starts as
	 * "1" and initview reads no incoming value, so saving without tapping either button sends "1".
	 */
	private String str_sex="1";// 性别

	/**
	 * Created in updatePerInfo and dismissed by its Handler; each save replaces the reference.
	 */
	private LoadingDialog dialog = null;// 加载框

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_person_data_detail);
		AppManager.getAppManager().addActivity(this);
		appContext = (AppContext) getApplication();

		// findviewid must run first, because initview and onClick use the fields it assigns.
		findviewid();
		initview();

	}

	public void findviewid() {
		activity_person_datadetail_back = (TextView) this
				.findViewById(R.id.activity_person_datadetail_back);
		activity_person_datadetail_title = (TextView) this
				.findViewById(R.id.activity_person_datadetail_title);
		activity_person_datadetail_surebtn = (TextView) this
				.findViewById(R.id.activity_person_datadetail_surebtn);

		activity_person_datadetail_name = (EditText) this
				.findViewById(R.id.activity_person_datadetail_name);

		activity_person_datadetail_discript = (EditText) this
				.findViewById(R.id.activity_person_datadetail_discript);

		countTxv = (TextView) findViewById(R.id.count_txv);
		
		activity_person_datadetail_man = (TextView) this
				.findViewById(R.id.activity_person_datadetail_man);
		activity_person_datadetail_female = (TextView) this
				.findViewById(R.id.activity_person_datadetail_female);

		activity_person_datadetail_relative_sex = (RelativeLayout) this
				.findViewById(R.id.activity_person_datadetail_relative_sex);

		activity_person_datadetail_back.setOnClickListener(this);
		activity_person_datadetail_surebtn.setOnClickListener(this);
		activity_person_datadetail_man.setOnClickListener(this);
		activity_person_datadetail_female.setOnClickListener(this);
	}

	public void initview() {
		// Hidden first so that only the type "7" branch makes the counter visible.
		countTxv.setVisibility(View.GONE);
		// Each branch keeps only the widget its field uses: the name box for "10" and "20", the
		// gender row for "30", the description box for "6" and "7". A missing or unknown type
		// matches no branch, so all widgets stay visible and the confirm button sends nothing.
		if ("10".equals(getIntent().getStringExtra("detailType"))) {
			activity_person_datadetail_name.setText(getIntent().getStringExtra(
					"value"));
			activity_person_datadetail_title.setText("联系方式");
			activity_person_datadetail_discript.setVisibility(View.GONE);
			activity_person_datadetail_relative_sex.setVisibility(View.GONE);
		} else if ("20".equals(getIntent().getStringExtra("detailType"))) {
			activity_person_datadetail_name.setText(getIntent().getStringExtra(
					"value"));
			activity_person_datadetail_title.setText("昵称");
			activity_person_datadetail_discript.setVisibility(View.GONE);
			activity_person_datadetail_relative_sex.setVisibility(View.GONE);
		} else if ("30".equals(getIntent().getStringExtra("detailType"))) {
			activity_person_datadetail_title.setText("性别");
			activity_person_datadetail_name.setVisibility(View.GONE);
			activity_person_datadetail_discript.setVisibility(View.GONE);
		} else if ("6".equals(getIntent().getStringExtra("detailType"))) {
			activity_person_datadetail_discript.setText(getIntent()
					.getStringExtra("value"));
			activity_person_datadetail_title.setText("个性签名");
			// The signature is capped at 50 characters and the introduction below at 150;
			// setFilters replaces any filters the layout set on this box.
			activity_person_datadetail_discript
					.setFilters(new InputFilter[] { new InputFilter.LengthFilter(50) });// 最大输入长度
			activity_person_datadetail_name.setVisibility(View.GONE);
			activity_person_datadetail_relative_sex.setVisibility(View.GONE);
		} else if ("7".equals(getIntent().getStringExtra("detailType"))) {
			activity_person_datadetail_discript.setText(getIntent()
					.getStringExtra("value"));
			activity_person_datadetail_discript
			.setFilters(new InputFilter[] { new InputFilter.LengthFilter(150) });// 最大输入长度
			activity_person_datadetail_title.setText("自我介绍");
			countTxv.setVisibility(View.VISIBLE);
			activity_person_datadetail_name.setVisibility(View.GONE);
			activity_person_datadetail_relative_sex.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		// Back closes with a right-slide animation; the man and female buttons set str_sex and
		// swap both buttons' background and text colour so the chosen one looks pressed.
		switch (v.getId()) {
		case R.id.activity_person_datadetail_back:
			AppManager.getAppManager().finishActivity(this);
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			break;
			// 男
		case R.id.activity_person_datadetail_man:
			str_sex="1";
			activity_person_datadetail_man
					.setBackgroundResource(R.drawable.red_button_click);
			activity_person_datadetail_female
					.setBackgroundResource(R.drawable.red_button_default);
			activity_person_datadetail_man.setTextColor(Color
					.parseColor("#ffffff"));
			activity_person_datadetail_female.setTextColor(Color
					.parseColor("#999999"));
			break;
			// 女
		case R.id.activity_person_datadetail_female:
			str_sex="0";
			activity_person_datadetail_man
					.setBackgroundResource(R.drawable.red_button_default);
			activity_person_datadetail_female
					.setBackgroundResource(R.drawable.red_button_click);
			activity_person_datadetail_man.setTextColor(Color
					.parseColor("#999999"));
			activity_person_datadetail_female.setTextColor(Color
					.parseColor("#ffffff"));
			break;
		case R.id.activity_person_datadetail_surebtn:
			// The value goes into the updatePerInfo slot for its field and every other slot gets
			// "": "10" to linkPhone, "20" to name, "30" to sex, "6" to signature, "7" to
			// introduce. headImagePath, city and birthday are never filled here.
			if ("10".equals(getIntent().getStringExtra("detailType"))) {
				updatePerInfo(appContext.getProperty("token"), "",
						activity_person_datadetail_name.getText().toString(),
						"", "", "", "", "", "");
			} else if ("20".equals(getIntent().getStringExtra("detailType"))) {
				updatePerInfo(appContext.getProperty("token"), "", "",
						activity_person_datadetail_name.getText().toString(),
						"", "", "", "", "");
			} else if ("30".equals(getIntent().getStringExtra("detailType"))) {
				updatePerInfo(appContext.getProperty("token"), "", "", "",
						str_sex, "", "", "", "");
			} else if ("6".equals(getIntent().getStringExtra("detailType"))) {
				updatePerInfo(appContext.getProperty("token"), "", "", "", "",
						"", "", activity_person_datadetail_discript.getText()
								.toString(), "");
			} else if ("7".equals(getIntent().getStringExtra("detailType"))) {
				updatePerInfo(appContext.getProperty("token"), "", "", "", "",
						"", "", "", activity_person_datadetail_discript.getText()
								.toString());
			}
			break;
		}
	}

	/**
	 * All parameters are positional strings, so swapping two arguments still compiles but sends a
	 * value under the wrong field.
	 */
	public void updatePerInfo(final String token, final String headImagePath,
			final String linkPhone, final String name, final String sex,
			final String city, final String birthday, final String signature,
			final String introduce) {
		dialog = new LoadingDialog(PersonDataDetailActivity.this, "正在保存...",
				true);
		// Made before the thread starts, on the thread that called this method (the UI thread from
		// onClick), so handleMessage runs there and may touch views and the dialog. msg.what is 1
		// for a JSON reply, 0 for a null reply and -1 for an exception.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				dialog.dismiss();
				if (msg.what == 1) {
					JSONObject jsonObject = (JSONObject) msg.obj;

					// On code "0000" the result code equals the detailType number and the extra
					// key names the field, e.g. type "20" returns result 20 with extra "nick"; the
					// caller must read the same key.
					if ("0000".equals(jsonObject.getString("code"))) {
						UIHelper.ToastMessage(PersonDataDetailActivity.this,
								"修改成功!");
						Intent intent = new Intent();
						if ("10".equals(getIntent().getStringExtra("detailType"))) {
							Bundle mBundle = new Bundle();
							mBundle.putString("phone", activity_person_datadetail_name.getText().toString());
							intent.putExtras(mBundle);
							PersonDataDetailActivity.this.setResult(10,
									intent);
						} else if ("20".equals(getIntent().getStringExtra(
								"detailType"))) {
							Bundle mBundle = new Bundle();
							mBundle.putString("nick", activity_person_datadetail_name.getText().toString());
							intent.putExtras(mBundle);
							PersonDataDetailActivity.this.setResult(20,
									intent);
						} else if ("30".equals(getIntent().getStringExtra(
								"detailType"))) {
							Bundle mBundle = new Bundle();
							mBundle.putString("sex", str_sex);
							intent.putExtras(mBundle);
							PersonDataDetailActivity.this.setResult(30,
									intent);
						} else if ("6".equals(getIntent().getStringExtra(
								"detailType"))) {
							Bundle mBundle = new Bundle();
							mBundle.putString("qianming", activity_person_datadetail_discript.getText().toString());
							intent.putExtras(mBundle);
							PersonDataDetailActivity.this.setResult(6,
									intent);
						} else if ("7".equals(getIntent().getStringExtra(
								"detailType"))) {
							Bundle mBundle = new Bundle();
							mBundle.putString("descript", activity_person_datadetail_discript.getText().toString());
							intent.putExtras(mBundle);
							PersonDataDetailActivity.this.setResult(7,
									intent);
						}

						AppManager
								.getAppManager()
								.finishActivity(PersonDataDetailActivity.this);
						overridePendingTransition(R.anim.push_right_in,
								R.anim.push_right_out);

					} else if ("1001".equals(jsonObject.getString("code"))) {
						UIHelper.ToastMessage(PersonDataDetailActivity.this,
								"登陆超时，请重新登陆");
						openActivity(LoginActivity.class);
						overridePendingTransition(R.anim.push_left_in,
								R.anim.push_left_out);
					} else {
						UIHelper.ToastMessage(PersonDataDetailActivity.this,
								jsonObject.getString("codeDesc"));
					}
				} else if (msg.what == 0) {
					UIHelper.ToastMessage(PersonDataDetailActivity.this,
							"修改失败!");
				} else if (msg.what == -1) {
					((AppException) msg.obj)
							.makeToast(PersonDataDetailActivity.this);
				}
			}
		};
		// The network call runs off the UI thread and touches no views; the Message carries the
		// result back. AppException.run wraps any exception for the -1 branch, which calls
		// makeToast on it.
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					JSONObject jsonObject = appContext.updatePerInfo(token,
							headImagePath, linkPhone, name, sex, city,
							birthday, signature, introduce);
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
					// The stack trace is printed only when Constants.isOutDebugInfo is set.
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
		// Only the first back press (repeat count 0) finishes the screen; the method returns false
		// for every key, so no event is reported as consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			AppManager.getAppManager().finishActivity(this);
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
		}
		return false;
	}
}
