/*
 * Lists the guide's labels fetched from the server, with a footer button to add a label, row taps
 * to edit one, and a delete button on each row. onResume calls getGuiderLabels, which runs
 * appContext's request on a background thread and posts the outcome to a Handler on the UI thread;
 * that handler replaces list and refreshes the adapter. removeGuiderLabel uses the same
 * thread-and-Handler pattern and calls getGuiderLabels again on success. Both requests read the
 * token from appContext's "token" property, and response code "1001" sends the user to
 * LoginActivity.
 */
package cn.quamelio.guide.personal_activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.quamelio.guide.AppContext;
import cn.quamelio.guide.AppException;
import cn.quamelio.guide.AppManager;
import cn.quamelio.guide.R;
import cn.quamelio.guide.activity.BaseActivity;
import cn.quamelio.guide.bean.GuiderLabelsInfo;
import cn.quamelio.guide.common.Constants;
import cn.quamelio.guide.common.UIHelper;
import cn.quamelio.guide.dialog.LoadingDialog;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 个人风采：导游标签列表(编辑、删除、新增标签)
 */
public class GuideLabelsActivity extends BaseActivity implements View.OnClickListener {
	private Button mBackBtn;
	private ListView mLabelList;
	private AppContext appContext;
	private LoadingDialog dialog = null;
	/**
	 * A successful fetch replaces this list instead of changing it in place. LabelsAdapter and the
	 * item click listener read this field every time, so they pick up the new list.
	 */
	private List<GuiderLabelsInfo> list = new ArrayList<GuiderLabelsInfo>();
	/**
	 * Created when the field is initialized, so it exists before initViews calls setAdapter. It
	 * keeps no list of its own.
	 */
	private LabelsAdapter adapter = new LabelsAdapter();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide_labels_layout);
		AppManager.getAppManager().addActivity(this);
		appContext = (AppContext) getApplication();
		initViews();
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		mBackBtn = (Button) findViewById(R.id.btn_back);
		mLabelList = (ListView) findViewById(R.id.label_list);
		mBackBtn.setOnClickListener(this);
		// 列表底部的新增标签按钮
		View footer = getLayoutInflater().inflate(R.layout.labels_footerview, null);
		footer.findViewById(R.id.btn_add_label).setOnClickListener(this);
		// Passing false for isSelectable stops the footer from firing onItemClick, so its add
		// button is handled only by onClick.
		mLabelList.addFooterView(footer, null, false);
		mLabelList.setAdapter(adapter);
		// 点击标签进入编辑
		mLabelList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Bundle bundle = new Bundle();
				// With no header view, position indexes list directly: row 0 is list.get(0).
				// GuiderLabelsInfo has to be Serializable to go into the Bundle.
				bundle.putSerializable("labelInfo", list.get(position));
				openActivity(EditLabelsActivity.class, bundle);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 每次回到本页都重新获取，显示新增、编辑后的标签
		getGuiderLabels(appContext.getProperty("token"));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			AppManager.getAppManager().finishActivity(this);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		case R.id.btn_add_label:// 新增标签
			openActivity(AddGuideLabelActivity.class);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		default:
			break;
		}
	}

	/**
	 * 获取导游标签列表
	 */
	public void getGuiderLabels(final String token) {
		dialog = new LoadingDialog(this, "正在加载...", true);
		// Built on the UI thread, so it is bound to the main looper and handleMessage can touch
		// views. The worker thread only sends it a Message.
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				dialog.dismiss();
				// what is 1 for a response object, 0 when the call returned null, and -1 when it
				// threw. obj then holds the JSONObject, nothing, or an AppException.
				if (msg.what == 1) {
					JSONObject jsonObject = (JSONObject) msg.obj;
					if ("0000".equals(jsonObject.getString("code"))) {
						// data.items is written back out to a JSON string and parsed again into
						// GuiderLabelsInfo objects; for example, an items array of three objects
						// gives a three-element list.
						list = JSON.parseArray(JSON.toJSONString(jsonObject.getJSONObject("data").get("items")),
								GuiderLabelsInfo.class);
						adapter.notifyDataSetChanged();
					} else if ("1001".equals(jsonObject.getString("code"))) {// 登录超时
						UIHelper.ToastMessage(GuideLabelsActivity.this, "登陆超时，请重新登陆");
						openActivity(LoginActivity.class);
						overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					} else {
						// Any other code shows the server's codeDesc text.
						UIHelper.ToastMessage(GuideLabelsActivity.this, jsonObject.getString("codeDesc"));
					}
				} else if (msg.what == 0) {
					UIHelper.ToastMessage(GuideLabelsActivity.this, "加载数据失败!");
				} else if (msg.what == -1) {
					((AppException) msg.obj).makeToast(GuideLabelsActivity.this);
				}
			}
		};
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					// Runs off the UI thread. The handler dismisses the dialog only when a message
					// arrives, and the catch below makes sure one is always sent by turning any
					// exception into a -1 message.
					JSONObject jsonObject = appContext.getGuiderLabels(token);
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

	/**
	 * 删除导游标签，成功后重新获取列表
	 * @param id 导游标签id
	 */
	public void removeGuiderLabel(final String token, final String id) {
		dialog = new LoadingDialog(this, "正在删除...", true);
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				dialog.dismiss();
				if (msg.what == 1) {
					JSONObject jsonObject = (JSONObject) msg.obj;
					if ("0000".equals(jsonObject.getString("code"))) {
						UIHelper.ToastMessage(GuideLabelsActivity.this, "删除成功");
						// Reloads instead of removing the row locally, so the shown list matches
						// the server after a delete.
						getGuiderLabels(token);
					} else if ("1001".equals(jsonObject.getString("code"))) {// 登录超时
						UIHelper.ToastMessage(GuideLabelsActivity.this, "登陆超时，请重新登陆");
						openActivity(LoginActivity.class);
						overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					} else {
						UIHelper.ToastMessage(GuideLabelsActivity.this, jsonObject.getString("codeDesc"));
					}
				} else if (msg.what == 0) {
					UIHelper.ToastMessage(GuideLabelsActivity.this, "删除失败!");
				} else if (msg.what == -1) {
					((AppException) msg.obj).makeToast(GuideLabelsActivity.this);
				}
			}
		};
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					// Uses the same message protocol as getGuiderLabels: 1 for a response, 0 for a
					// null result, -1 for an exception.
					JSONObject jsonObject = appContext.removeGuiderLabel(token, id);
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
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			AppManager.getAppManager().finishActivity(this);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
		return false;
	}

	/**
	 * 标签列表：标签名称、内容和删除按钮
	 */
	private class LabelsAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the id. A label's own getID is used only when deleting.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.guide_labels_item, null);
			}
			((TextView) convertView.findViewById(R.id.tx_label_title)).setText(list.get(position).getStyleName());
			((TextView) convertView.findViewById(R.id.tx_label_summary)).setText(list.get(position).getContent());
			// Set again on every bind because convertView is reused. The final position captured
			// here is the row this view shows now, so delete targets the right label.
			convertView.findViewById(R.id.btn_del).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					removeGuiderLabel(appContext.getProperty("token"), list.get(position).getID());
				}
			});
			return convertView;
		}
	}
}
