/*
 * Lets the user edit the content of one label passed in through the Intent extra "labelInfo",
 * showing its style name as the title and its content in the text box. Save compares the trimmed
 * text with the trimmed original. An unchanged text just shows the success toast and closes. A
 * changed one runs UpdateTask, which sends the token, the label's ID and the trimmed text in the
 * background and reports the result on the UI thread.
 */
package cn.quamelio.guide.personal_activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.quamelio.guide.AppContext;
import cn.quamelio.guide.R;
import cn.quamelio.guide.bean.GuiderLabelsInfo;

import com.alibaba.fastjson.JSONObject;

/**
 * 编辑标签
 */
public class EditLabelsActivity extends Activity implements View.OnClickListener {
	private static final String TAG = EditLabelsActivity.class.getSimpleName();

	private AppContext mAppContext;
	private EditText mEditContentEt;
	private TextView mSaveBtn;
	private TextView mTitleTx;
	private Button mBackBtn;

	/**
	 * Set once in onCreate from the Intent extras; when it is null, setValues leaves the title and
	 * text as the layout defines them.
	 */
	private GuiderLabelsInfo mLabelInfo = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_labels_layout);
		mAppContext = (AppContext) getApplication();
		initViews();
		// 获取前一个Activity传来的数据
		mLabelInfo = (GuiderLabelsInfo) getIntent().getExtras().getSerializable("labelInfo");
		// Runs after initViews because it writes into the views that initViews looks up.
		setValues();
	}

	private void initViews() {
		mTitleTx = (TextView) findViewById(R.id.tx_title);
		mSaveBtn = (TextView) findViewById(R.id.btn_save);
		mEditContentEt = (EditText) findViewById(R.id.et_label_content);
		mBackBtn = (Button) findViewById(R.id.btn_back);
		mSaveBtn.setOnClickListener(this);
		mBackBtn.setOnClickListener(this);
		mEditContentEt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Fires on every change, so each keystroke past 50 characters shows the limit
				// toast again; at 51 characters a toast appears, but the text is not cut.
				if (!TextUtils.isEmpty(mEditContentEt.getText().toString())) {
					if (mEditContentEt.getText().toString().length() > 50) {
						Toast.makeText(
								EditLabelsActivity.this,
								getResources().getString(R.string.limitStr_toast),
								1000).show();
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	private void setValues() {
		if (mLabelInfo != null) {
			mTitleTx.setText(mLabelInfo.getStyleName());
			mEditContentEt.setText(mLabelInfo.getContent());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			break;
		case R.id.btn_save:
			if (mEditContentEt.getText().toString().trim()
					.equals(mLabelInfo.getContent().trim())) {// 修改前后标签内容相同,不用更新
				Toast.makeText(
						this,
						getResources().getString(R.string.success_toast),
						500).show();
				finish();
			} else {// 修改前后标签内容不同,调用更新方法(提交服务器)
				new UpdateTask().execute();
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 提交标签内容
	 */
	private class UpdateTask extends AsyncTask<Void, Void, JSONObject> {

		@Override
		protected JSONObject doInBackground(Void... params) {
			JSONObject result = null;
			try {
				// Reads the text box from the worker thread. Any exception is logged with
				// String.valueOf so a null message prints as "null", and result stays null.
				result = mAppContext.updateLabelContent(mAppContext.getProperty("token"), mLabelInfo.getID(), mEditContentEt.getText().toString().trim());
			} catch (Exception e) {
				Log.e(TAG, String.valueOf(e.getMessage()));
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			// Only code "0000" closes the screen; any other code, or a null result (exception or
			// no reply), shows the failure toast and keeps it open.
			if (result != null) {
				if (result.getString("code").equals("0000")) {
					 Toast.makeText(EditLabelsActivity.this,
					 EditLabelsActivity.this.getResources().getString(R.string.success_toast),500).show();
					 finish();
				} else {
					 Toast.makeText(EditLabelsActivity.this,
					 EditLabelsActivity.this.getResources().getString(R.string.failed_toast),500).show();
				}
			} else {
				Toast.makeText(EditLabelsActivity.this,
				EditLabelsActivity.this.getResources().getString(R.string.failed_toast),500).show();
			}
		}
	}

}
