/*
 * Loads the full city list once in onCreate and keeps it in allList. showList holds only the
 * cities whose name contains the filter text. getCityList fetches on a background thread and hands
 * the response to a Handler on the UI thread, which fills allList and calls filter; every text
 * change also calls filter. Tapping a row returns that city's name and code to the caller with
 * result code 100 or 200 and closes the screen.
 */
package cn.quamelio.guide.sortlist.address;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.quamelio.guide.AppContext;
import cn.quamelio.guide.AppException;
import cn.quamelio.guide.AppManager;
import cn.quamelio.guide.R;
import cn.quamelio.guide.activity.BaseActivity;
import cn.quamelio.guide.common.Constants;
import cn.quamelio.guide.common.UIHelper;
import cn.quamelio.guide.dialog.LoadingDialog;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择城市：按输入筛选，选中后返回 cityname、citycode。
 * style 为 "p_detail"(个人资料)时结果码 100，"add"(服务城市)时 200
 */
public class ChooseServerCityActivity extends BaseActivity {
	private TextView mBackTv;
	private EditText mFilterEt;
	private ListView mCityList;
	private AppContext appContext;
	private LoadingDialog dialog = null;
	/**
	 * Filled only from the server response and cleared before each fill, so it never keeps entries
	 * from an earlier load.
	 */
	private List<JSONObject> allList = new ArrayList<JSONObject>();// 全部城市
	/**
	 * Always a subset of allList in the same order. The adapter reads only this list, so row
	 * positions index showList, not allList.
	 */
	private List<JSONObject> showList = new ArrayList<JSONObject>();// 筛选后显示的城市

	private BaseAdapter adapter = new BaseAdapter() {
		@Override
		public int getCount() {
			return showList.size();
		}

		@Override
		public Object getItem(int position) {
			return showList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.c09_customized_choiceaddre_list_item, null);
			}
			((TextView) convertView.findViewById(R.id.destination_list_item_title))
					.setText(showList.get(position).getString("name"));
			return convertView;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.c09_customized_choiceaddress_activity);
		AppManager.getAppManager().addActivity(this);
		appContext = (AppContext) getApplication();
		mBackTv = (TextView) findViewById(R.id.custom_destination_back);
		mFilterEt = (EditText) findViewById(R.id.custom_destination_filter_edit);
		mCityList = (ListView) findViewById(R.id.custom_destination_country_lvcountry);
		mCityList.setAdapter(adapter);
		mBackTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppManager.getAppManager().finishActivity(ChooseServerCityActivity.this);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		});
		mFilterEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				filter();
			}
		});
		mCityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				intent.putExtra("cityname", showList.get(position).getString("name"));
				intent.putExtra("citycode", showList.get(position).getString("code"));
				// Any style other than "p_detail", including a missing extra, gives 200.
				setResult("p_detail".equals(getIntent().getStringExtra("style")) ? 100 : 200, intent);
				AppManager.getAppManager().finishActivity(ChooseServerCityActivity.this);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		});
		// Until the response arrives, both lists are empty and the list shows nothing.
		getCityList();
	}

	/**
	 * 按输入框的文字筛选城市名称
	 */
	private void filter() {
		// Trimming means a filter of only spaces behaves like an empty one.
		String text = mFilterEt.getText().toString().trim();
		showList.clear();
		for (JSONObject city : allList) {
			// A plain, case-sensitive substring match. An empty filter matches every name, so all
			// cities show; a filter that appears in no name leaves the list empty.
			if (city.getString("name").contains(text)) {
				showList.add(city);
			}
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * 获取城市列表
	 */
	public void getCityList() {
		dialog = new LoadingDialog(this, "正在加载...", true);
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				// what is 1 for a response, 0 for a null result, and -1 for an exception. The
				// dialog is dismissed in every case.
				dialog.dismiss();
				if (msg.what == 1) {
					JSONObject jsonObject = (JSONObject) msg.obj;
					if ("0000".equals(jsonObject.getString("code"))) {
						JSONArray items = jsonObject.getJSONObject("data").getJSONArray("items");
						allList.clear();
						for (int i = 0; i < items.size(); i++) {
							allList.add(items.getJSONObject(i));
						}
						// Applies whatever text is already typed, so text entered while loading
						// still filters the new list.
						filter();
					} else {
						UIHelper.ToastMessage(ChooseServerCityActivity.this, jsonObject.getString("codeDesc"));
					}
				} else if (msg.what == 0) {
					UIHelper.ToastMessage(ChooseServerCityActivity.this, "加载城市失败!");
				} else if (msg.what == -1) {
					((AppException) msg.obj).makeToast(ChooseServerCityActivity.this);
				}
			}
		};
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					// Runs off the UI thread. Every outcome, including an exception wrapped by
					// AppException.run, is sent as a message, so the dialog always closes.
					JSONObject jsonObject = appContext.getCityList();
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
}
