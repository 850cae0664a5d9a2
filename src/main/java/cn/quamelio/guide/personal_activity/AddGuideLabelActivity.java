/*
 * Screen where a guide picks one of up to six labels and saves a signature text for it. On
 * creation it fetches the guide's labels on a worker thread using the stored token, and a Handler
 * created on the UI thread fills the label buttons with style names. Tapping a label records its
 * index in select, highlights it and loads its content into the text box. Save then posts the
 * chosen label's style id with the text. Both requests share the dialog field and the same message
 * codes: 1 for a JSON reply, 0 for a null reply, -1 for a wrapped exception.
 */
package cn.quamelio.guide.personal_activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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
 * 导游新增标签(获取已选标签、保存新标签)
 */
public class AddGuideLabelActivity extends BaseActivity implements
		View.OnClickListener {
	private EditText mSignatureEt;
	private TextView mSaveBtn;
	private Button mBackBtn;
	private Button mLabel0, mLabel1, mLabel2, mLabel3, mLabel4, mLabel5;// 标签
	private AppContext appContext;
	/**
	 * Labels parsed from the server reply; it starts empty and each successful fetch replaces it
	 * whole, with its indices lining up with mLabel0 to mLabel5.
	 */
	private List<GuiderLabelsInfo> list = new ArrayList<GuiderLabelsInfo>();

	/**
	 * -1 means no label is chosen yet; otherwise 0 to 5, used both to pick the highlighted button
	 * and to index list when saving.
	 */
	private int select=-1;//选中的标签下标
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_guide_label_layout);
		AppManager.getAppManager().addActivity(this);
		// Cast to AppContext so the token property and the network calls on it can be reached.
		appContext = (AppContext) getApplication();
		initViews();
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		mSignatureEt = (EditText) findViewById(R.id.et_label_signature);
		mSaveBtn = (TextView) findViewById(R.id.btn_save_label);
		mBackBtn = (Button) findViewById(R.id.btn_back);
		// 标签
		mLabel0 = (Button) findViewById(R.id.btn_label0);
		mLabel1 = (Button) findViewById(R.id.btn_label1);
		mLabel2 = (Button) findViewById(R.id.btn_label2);
		mLabel3 = (Button) findViewById(R.id.btn_label3);
		mLabel4 = (Button) findViewById(R.id.btn_label4);
		mLabel5 = (Button) findViewById(R.id.btn_label5);
		
		mSaveBtn.setOnClickListener(this);
		mBackBtn.setOnClickListener(this);
		// 标签
		mLabel0.setOnClickListener(this);
		mLabel1.setOnClickListener(this);
		mLabel2.setOnClickListener(this);
		mLabel3.setOnClickListener(this);
		mLabel4.setOnClickListener(this);
		mLabel5.setOnClickListener(this);
		
		//监听文本输入框
		mSignatureEt.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				//输入框内容改变时调用
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				//输入框内容改变前调用
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				//输入框内容改变后调用
			}
		});
		//获取已选标签
		getBeSelectedLabels(appContext.getProperty("token"));

	}

	@Override
	public void onClick(View v) {
		// Each label case sets select, paints that button red and the other five gray, then copies
		// the matching list entry's content into the text box; for example, tapping btn_label2
		// sets select to 2 and shows list.get(2).getContent().
		switch (v.getId()) {
		case R.id.btn_back:
			// Closes through AppManager with the right-slide animation, the same as the back key
			// in onKeyDown.
			AppManager.getAppManager().finishActivity(this);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		case R.id.btn_label0:
			select=0;
			mLabel0.setBackgroundResource(R.drawable.btn_bg_red);
			mLabel1.setBackgroundResource(R.drawable.btn_bg_gray);
			mLabel2.setBackgroundResource(R.drawable.btn_bg_gray);
			mLabel3.setBackgroundResource(R.drawable.btn_bg_gray);
			mLabel4.setBackgroundResource(R.drawable.btn_bg_gray);
			mLabel5.setBackgroundResource(R.drawable.btn_bg_gray);
			if(list!=null){
				if(list.get(0)!=null){
					mSignatureEt.setText(list.get(0).getContent());
				}
			}
			break;
		case R.id.btn_label1:
			select=1;
			mLabel0.setBackgroundResource(R.drawable.btn_bg_gray);
			mLabel1.setBackgroundResource(R.drawable.btn_bg_red);
			mLabel2.setBackgroundResource(R.drawable.btn_bg_gray);
			mLabel3.setBackgroundResource(R.drawable.btn_bg_gray);
			mLabel4.setBackgroundResource(R.drawable.btn_bg_gray);
			mLabel5.setBackgroundResource(R.drawable.btn_bg_gray);
			if(list!=null){
				if(list.get(1)!=null){
					mSignatureEt.setText(list.get(1).getContent());
				}
			}
			break;
		case R.id.btn_label2:
			select=2;
			mLabel0.setBackgroundResource(R.drawable.btn_bg_gray);
			mLabel1.setBackgroundResource(R.drawable.btn_bg_gray);
			mLabel2.setBackgroundResource(R.drawable.btn_bg_red);
			mLabel3.setBackgroundResource(R.drawable.btn_bg_gray);
			mLabel4.setBackgroundResource(R.drawable.btn_bg_gray);
			mLabel5.setBackgroundResource(R.drawable.btn_bg_gray);
			if(list!=null){
				if(list.get(2)!=null){
					mSignatureEt.setText(list.get(2).getContent());
				}
			}
			break;
		case R.id.btn_label3:
			select=3;
			mLabel0.setBackgroundResource(R.drawable.btn_bg_gray);
			mLabel1.setBackgroundResource(R.drawable.btn_bg_gray);
			mLabel2.setBackgroundResource(R.drawable.btn_bg_gray);
			mLabel3.setBackgroundResource(R.drawable.btn_bg_red);
			mLabel4.setBackgroundResource(R.drawable.btn_bg_gray);
			mLabel5.setBackgroundResource(R.drawable.btn_bg_gray);
			if(list!=null){
				if(list.get(3)!=null){
					mSignatureEt.setText(list.get(3).getContent());
				}
			}
			break;
		case R.id.btn_label4:
			select=4;
			mLabel0.setBackgroundResource(R.drawable.btn_bg_gray);
			mLabel1.setBackgroundResource(R.drawable.btn_bg_gray);
			mLabel2.setBackgroundResource(R.drawable.btn_bg_gray);
			mLabel3.setBackgroundResource(R.drawable.btn_bg_gray);
			mLabel4.setBackgroundResource(R.drawable.btn_bg_red);
			mLabel5.setBackgroundResource(R.drawable.btn_bg_gray);
			if(list!=null){
				if(list.get(4)!=null){
					mSignatureEt.setText(list.get(4).getContent());
				}
			}
			break;
		case R.id.btn_label5:
			select=5;
			mLabel0.setBackgroundResource(R.drawable.btn_bg_gray);
			mLabel1.setBackgroundResource(R.drawable.btn_bg_gray);
			mLabel2.setBackgroundResource(R.drawable.btn_bg_gray);
			mLabel3.setBackgroundResource(R.drawable.btn_bg_gray);
			mLabel4.setBackgroundResource(R.drawable.btn_bg_gray);
			mLabel5.setBackgroundResource(R.drawable.btn_bg_red);
			if(list!=null){
				if(list.get(5)!=null){
					mSignatureEt.setText(list.get(5).getContent());
				}
			}
			break;
		case R.id.btn_save_label://保存标签
			// Saving needs both a chosen label and text, and the check is against the exact empty
			// string, so text of only spaces is sent as typed. With select 2 and text "abc" the
			// call sends list.get(2).getStyleId() and "abc". When both are missing only the label
			// prompt shows, because select is tested first.
			if(select!=-1&&!"".equals(mSignatureEt.getText().toString())){
				saveGuiderTag(appContext.getProperty("token"), 
						list.get(select).getStyleId(), mSignatureEt.getText().toString());
			}else if(select==-1){
				UIHelper.ToastMessage(AddGuideLabelActivity.this, "请选择标签");
			}else if("".equals(mSignatureEt.getText().toString())){
				UIHelper.ToastMessage(AddGuideLabelActivity.this, "请填写签名");
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Shared by both requests: each call replaces it with a new dialog, and whichever handler runs
	 * dismisses the dialog held at that moment.
	 */
	private LoadingDialog dialog = null;

	/**
	 * 获取已选标签
	 */
	public void getBeSelectedLabels(final String token) {
		dialog = new LoadingDialog(this, "正在加载...", true);
		// Created on the calling thread, the UI thread when reached from initViews, so
		// handleMessage can change views while the fetch itself runs on the thread started below.
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if(dialog!=null){
					dialog.dismiss();
				}
				if (msg.what == 1){
					JSONObject jsonObject=((JSONObject)msg.obj);
					Log.d("www", "jsonObject "+jsonObject.toString());
					 if("0000".equals(jsonObject.getString("code"))){ 
						 // The items array under data is turned back into a JSON string and parsed
						 // as GuiderLabelsInfo objects, replacing list.
						 list=JSON.parseArray(JSON.toJSONString(jsonObject.getJSONObject("data").get("items")), GuiderLabelsInfo.class);
						 // Buttons are set per list size: for size 2, mLabel0 and mLabel1 become
						 // visible with their style names and mLabel2 is hidden. Sizes 1 to 3
						 // touch only the first three buttons, so mLabel3 to mLabel5 keep their
						 // layout visibility, while sizes 4 to 6 set all six. An empty list, or
						 // one larger than six, changes no button.
						 if(list.size()!=0){
							 if(list.size()==1){
								 mLabel0.setVisibility(View.VISIBLE);
								 mLabel1.setVisibility(View.INVISIBLE);
								 mLabel2.setVisibility(View.INVISIBLE);
								 
								 mLabel0.setText(list.get(0).getStyleName());
								 
							 }else if(list.size()==2){
								 mLabel0.setVisibility(View.VISIBLE);
								 mLabel1.setVisibility(View.VISIBLE);
								 mLabel2.setVisibility(View.INVISIBLE);
								 
								 mLabel0.setText(list.get(0).getStyleName());
								 mLabel1.setText(list.get(1).getStyleName());

							 }else if(list.size()==3){
								 mLabel0.setVisibility(View.VISIBLE);
								 mLabel1.setVisibility(View.VISIBLE);
								 mLabel2.setVisibility(View.VISIBLE);
								 
								 mLabel0.setText(list.get(0).getStyleName());
								 mLabel1.setText(list.get(1).getStyleName());
								 mLabel2.setText(list.get(2).getStyleName());
								 
							 }else if(list.size()==4){
								 mLabel0.setVisibility(View.VISIBLE);
								 mLabel1.setVisibility(View.VISIBLE);
								 mLabel2.setVisibility(View.VISIBLE);
								 mLabel3.setVisibility(View.VISIBLE);
								 mLabel4.setVisibility(View.INVISIBLE);
								 mLabel5.setVisibility(View.INVISIBLE);
								 
								 mLabel0.setText(list.get(0).getStyleName());
								 mLabel1.setText(list.get(1).getStyleName());
								 mLabel2.setText(list.get(2).getStyleName());
								 mLabel3.setText(list.get(3).getStyleName());
								 
							 }else if(list.size()==5){
								 mLabel0.setVisibility(View.VISIBLE);
								 mLabel1.setVisibility(View.VISIBLE);
								 mLabel2.setVisibility(View.VISIBLE);
								 mLabel3.setVisibility(View.VISIBLE);
								 mLabel4.setVisibility(View.VISIBLE);
								 mLabel5.setVisibility(View.INVISIBLE);
								 
								 mLabel0.setText(list.get(0).getStyleName());
								 mLabel1.setText(list.get(1).getStyleName());
								 mLabel2.setText(list.get(2).getStyleName());
								 mLabel3.setText(list.get(3).getStyleName());
								 mLabel4.setText(list.get(4).getStyleName());
								 
							 }else if(list.size()==6){
								 mLabel0.setVisibility(View.VISIBLE);
								 mLabel1.setVisibility(View.VISIBLE);
								 mLabel2.setVisibility(View.VISIBLE);
								 mLabel3.setVisibility(View.VISIBLE);
								 mLabel4.setVisibility(View.VISIBLE);
								 mLabel5.setVisibility(View.VISIBLE);
								 
								 mLabel0.setText(list.get(0).getStyleName());
								 mLabel1.setText(list.get(1).getStyleName());
								 mLabel2.setText(list.get(2).getStyleName());
								 mLabel3.setText(list.get(3).getStyleName());
								 mLabel4.setText(list.get(4).getStyleName());
								 mLabel5.setText(list.get(5).getStyleName());
								 
							 }
						 }
					 }else if("1001".equals(jsonObject.getString("code"))){//登录超时
						 // For code 1001 the user is sent to LoginActivity; this handler does not
						 // finish the current screen itself.
						 UIHelper.ToastMessage(AddGuideLabelActivity.this, "登陆超时，请重新登陆");
						 openActivity(LoginActivity.class);
						 overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					 }else{
						 // Any other code shows the server's codeDesc text.
						 UIHelper.ToastMessage(AddGuideLabelActivity.this, jsonObject.getString("codeDesc"));
					 }
				} else if (msg.what == 0) {
					// what 0 means the request returned null rather than a JSON object.
					UIHelper.ToastMessage(AddGuideLabelActivity.this, "加载数据失败!");
				} else if (msg.what == -1) {
					((AppException) msg.obj).makeToast(AddGuideLabelActivity.this);
				}
			}
		};
		// 启动线程获取数据
		new Thread() {
			public void run() {
				// The message is sent after the try block, so the handler runs and dismisses the
				// dialog on success, on a null reply and on an exception alike.
				Message msg = new Message();
				try {
					JSONObject jsonObject = appContext.getBeSelectedLabels(token); 
					if (jsonObject!= null) {
						msg.what = 1;
						msg.obj = jsonObject;
					} else {
						msg.what = 0;// 数据为空
						msg.obj = null;
					}
				} catch (Exception e) {
					msg.what = -1;
					// AppException.run wraps the exception so the handler can show it with
					// makeToast; the stack trace prints only when Constants.isOutDebugInfo is set.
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
	 * 保存导游标签(新增标签)
	 * @param token
	 * @param styleId 标签id
	 * @param content 内容
	 */
	public void saveGuiderTag(final String token, final String styleId,final String content) {
		// Same flow as getBeSelectedLabels: a new dialog, a handler on the calling thread and a
		// worker thread that posts one message.
		dialog = new LoadingDialog(this, "正在加载...", true);
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if(dialog!=null){
					dialog.dismiss();
				}
				if (msg.what == 1){
					JSONObject jsonObject=((JSONObject)msg.obj);
					 // On success it toasts, finishes the screen through AppManager and slides it
					 // out to the right.
					 if("0000".equals(jsonObject.getString("code"))){ 
						 UIHelper.ToastMessage(AddGuideLabelActivity.this, "标签新增成功");
						 AppManager.getAppManager().finishActivity(AddGuideLabelActivity.this);
						 overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
					 }else if("1001".equals(jsonObject.getString("code"))){//登录超时
						 UIHelper.ToastMessage(AddGuideLabelActivity.this, "登陆超时，请重新登陆");
						 openActivity(LoginActivity.class);
						 overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					 }else{
						 UIHelper.ToastMessage(AddGuideLabelActivity.this, jsonObject.getString("codeDesc"));
					 }
				} else if (msg.what == 0) {
					UIHelper.ToastMessage(AddGuideLabelActivity.this, "保存数据失败!");
				} else if (msg.what == -1) {
					((AppException) msg.obj).makeToast(AddGuideLabelActivity.this);
				}
			}
		};
		// 启动线程提交数据
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					JSONObject jsonObject = appContext.saveGuiderTag(token,styleId,content);
					if (jsonObject!= null) {
						msg.what = 1;
						msg.obj = jsonObject;
					} else {
						msg.what = 0;// 数据为空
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
		// Only the first key-down of a held back key closes the screen, and repeats are ignored.
		// False is returned for every key, reporting the event as not consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK&& event.getRepeatCount() == 0) {
			AppManager.getAppManager().finishActivity(this);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
		return false;
	}
}
