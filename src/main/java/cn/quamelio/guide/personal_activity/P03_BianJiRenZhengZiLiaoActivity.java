/*
 * Edits a guide's certification details: it loads the saved record for the stored token, lets the
 * user pick or photograph an ID card image and a guide card image, uploads each one, and submits
 * the form after a chain of checks. Every network call runs on a new thread and hands a Message
 * back to a Handler built on the UI thread. The Message's what is 1 for a JSON reply, 0 for a null
 * reply and -1 for an exception. Shared fields carry state between steps: style picks the image
 * slot, cardPath and guidePath hold uploaded paths, guiderType follows the radio group, and
 * mGuiderCardNoStr holds the assembled guide number.
 */
package cn.quamelio.guide.personal_activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.quamelio.guide.AppContext;
import cn.quamelio.guide.AppException;
import cn.quamelio.guide.AppManager;
import cn.quamelio.guide.R;
import cn.quamelio.guide.common.BitmapManager;
import cn.quamelio.guide.common.Constants;
import cn.quamelio.guide.common.StringUtils;
import cn.quamelio.guide.common.UIHelper;
import cn.quamelio.guide.dialog.LoadingDialog;
import cn.quamelio.guide.dialog.LoginOut_Dialog;
import cn.quamelio.guide.dialog.PoupWindowPicture;
import cn.quamelio.guide.photoprocess.BasePhotoCropActivity;
import cn.quamelio.guide.photoprocess.CropHelper;
import cn.quamelio.guide.photoprocess.CropParams;

import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class P03_BianJiRenZhengZiLiaoActivity extends BasePhotoCropActivity implements OnClickListener {

	private AppContext appContext;
	private TextView p03_back;
	private EditText p03_name;
	private EditText p03_phone;
	private EditText p03_email;
	private EditText p03_shenfenzheng_no;
	private EditText mGuiderCardnoHead;
	private EditText mGuiderCardnoEnd;
	private ImageView p03_shenfenzheng_image;
	private ImageView p03_daoyouzheng_image;
	private TextView p03_sure_btn;
	private RadioGroup p03_radioGroup;
	private RadioButton p03_radio1,p03_radio2,p03_radio3,p03_radio4;
	private BitmapManager bmpManage = null;// 加载图片工具类
	private LoadingDialog dialog = null;// 加载框
	private String outputFileUri = "";// 照片


	private File file_photo;

	/**
	 * One crop setting is shared by the picker and getCropParams; its uri is the file that capture
	 * writes and onPhotoCropped reads.
	 */
	private  CropParams mCropParams = new CropParams(1, 1);

	/**
	 * 是不是导游照
	 */
	private boolean style = false;

	/**
	 * Server-relative image paths set by an upload reply or by authInfo; an empty value means no
	 * photo yet, and submit requires both paths to be non-empty.
	 */
	private String cardPath = "";// 身份证路径
	private String guidePath = "";// 导游证路径
	
	/**
	 * Rebuilt from the two input boxes by checkGuiderCardNoStr on every submit, so the value
	 * loaded by authInfo is replaced before saving.
	 */
	private String mGuiderCardNoStr = "";// 导游证号
	/**
	 * Holds "0" to "3" for radio buttons 1 to 4; the default "0" matches radio1, which findviewid
	 * checks.
	 */
	private String guiderType = "0";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.p03_bianjirenzhengziliao_activity);
		appContext = (AppContext) getApplication();
		AppManager.getAppManager().addActivity(this);// 添加Activity栈集合
		// findviewid must run first, because the authInfo reply writes into the views and
		// listeners it binds.
		findviewid();
		initview();
	}

	public void findviewid() {
		// The decoded resource bitmap is passed to BitmapManager, which holds it as the default
		// image for remote loads.
		bmpManage = new BitmapManager(BitmapFactory.decodeResource(getResources(), R.drawable.guider_auth_upload_bg));//取本地图片作为显示默认图片
		p03_back = (TextView) findViewById(R.id.p03_back);
		p03_name = (EditText) findViewById(R.id.p03_name);
		p03_phone = (EditText) findViewById(R.id.p03_phone);
		p03_email = (EditText) findViewById(R.id.p03_email);
		p03_shenfenzheng_no = (EditText) findViewById(R.id.p03_shenfenzheng_no);
		mGuiderCardnoHead=(EditText)findViewById(R.id.guider_cardno_head);
		mGuiderCardnoEnd=(EditText)findViewById(R.id.guider_cardno_end);
		p03_shenfenzheng_image = (ImageView) findViewById(R.id.p03_shenfenzheng_image);
		p03_daoyouzheng_image = (ImageView) findViewById(R.id.p03_daoyouzheng_image);
		p03_sure_btn = (TextView) findViewById(R.id.p03_sure_btn);
		p03_radioGroup=(RadioGroup)findViewById(R.id.p03_radioGroup);
		p03_radio1=(RadioButton)findViewById(R.id.p03_radio1);
		p03_radio2=(RadioButton)findViewById(R.id.p03_radio2);
		p03_radio3=(RadioButton)findViewById(R.id.p03_radio3);
		p03_radio4=(RadioButton)findViewById(R.id.p03_radio4);

		// Checked before the listener is attached below, so radio_listen does not fire here;
		// guiderType already holds "0".
		p03_radio1.setChecked(true);
		
		p03_back.setOnClickListener(this);
		p03_sure_btn.setOnClickListener(this);
		p03_shenfenzheng_image.setOnClickListener(this);
		p03_daoyouzheng_image.setOnClickListener(this);
		p03_radioGroup.setOnCheckedChangeListener(radio_listen);

	}

	public void initview() {

		// With no stored token the form opens empty and nothing is fetched.
		if (!TextUtils.isEmpty(appContext.getProperty("token"))) {
			authInfo(appContext.getProperty("token"));
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.p03_back:
			AppManager.getAppManager().finishActivity(this);
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			break;

		case R.id.p03_shenfenzheng_image:
			style = false;
			showPicturePicker(this, true);
			break;

		case R.id.p03_daoyouzheng_image:
			style = true;
			showPicturePicker(this, true);
			break;

		case R.id.p03_sure_btn:

			// The checks run in order and stop at the first failure, which shows its own toast,
			// except the phone check, which has no else branch.
			if (!"".equals(p03_name.getText().toString())) {
				if (StringUtils.isMobileNO(this,
						p03_phone.getText().toString())) {
					if (StringUtils.isEmail(p03_email.getText().toString()
							.trim())) {
						if (!"".equals(p03_shenfenzheng_no.getText().toString())) {
							// Only the trimmed length of the ID number is tested here; any 18
							// characters pass.
							if (p03_shenfenzheng_no.getText().toString().trim()
									.length() == 18) {

								// Besides testing the number, this call writes mGuiderCardNoStr,
								// which is the value later passed to saveAuthInfo.
								if (checkGuiderCardNoStr()){
									if (!TextUtils.isEmpty(cardPath)) {
										
										if (!TextUtils.isEmpty(guidePath)) {
											// saveAuthInfo runs only when the user confirms. The
											// fields are read at that moment: the name untrimmed,
											// the email and ID number trimmed, and the SMS code
											// sent as "".
											LoginOut_Dialog
													.tuikuan_queren(
															this,
															"如果您已经是认证且平台审核成功的导游，编辑认证资料提交后将会重新等待平台的审核，认证审核通过后才能再次使用该app的相关功能；新注册的用户将等待平台的审核，审核未通过的将再次进行审核,谢谢您的配合！",
															null,
															new OnClickListener() {

																@Override
																public void onClick(
																		View arg0) {
																	saveAuthInfo(
																			appContext
																					.getProperty("token"),
																			p03_name.getText()
																					.toString(),
																			p03_email
																					.getText()
																					.toString().trim(),
																			p03_shenfenzheng_no
																					.getText()
																					.toString().trim(),
																			mGuiderCardNoStr,
																			cardPath,
																			guidePath,
																			"",guiderType);
																}
															}, "取消",
															"确定");
	
										} else {
											UIHelper.ToastMessage(this,
													"请上传导游证照片");
										}
									} else {
										UIHelper.ToastMessage(this, "请上传身份证照片");
									}
									
								
								}else{
									UIHelper.ToastMessage(this, "请填写正确的导游证号");
								}
								
								

							} else {
								UIHelper.ToastMessage(this, "请填写正确的身份证号码");
							}

						} else {
							UIHelper.ToastMessage(this, "请填写身份证号码");
						}
						

					} else {
						UIHelper.ToastMessage(this, "请填写正确的邮箱地址");
					}
		
				}

			} else {
				UIHelper.ToastMessage(this, "请填写名字");
			}

			break;

		}
	}
	
	private RadioGroup.OnCheckedChangeListener radio_listen = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {

			// Reads the group's current checked id, which equals checkedId; an unknown id leaves
			// guiderType unchanged.
			int id = group.getCheckedRadioButtonId();
			switch (id) {
			case R.id.p03_radio1:
				guiderType="0";
				break;
			case R.id.p03_radio2:
				guiderType="1";
				break;
			case R.id.p03_radio3:
				guiderType="2";
				break;
			case R.id.p03_radio4:
				guiderType="3";
				break;
			default:

				
				break;
			}

		}
	};

	/**
	 * 选择添加图像
	 */
	public void showPicturePicker(Context context, boolean isCrop) {
		// The popup is anchored to the ID card image for both slots. REQUEST_CROP is the
		// gallery pick and REQUEST_CAMERA the camera capture.
		PoupWindowPicture.ShowPoupWindowPicture(this,
				p03_shenfenzheng_image, null,
				// 点击从相册选择的监听
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Gallery pick with crop, returned under REQUEST_CROP.
						startActivityForResult(
								CropHelper
										.buildCropFromGalleryIntent(mCropParams),
								REQUEST_CROP);
					}
				},
				// 照相获取的监听
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = CropHelper
								.buildCaptureIntent(mCropParams.uri);
						// The camera writes to mCropParams.uri, the same file onPhotoCropped later
						// reads.
						startActivityForResult(intent, REQUEST_CAMERA);
					}
				});
	}

	@Override
	public CropParams getCropParams() {
		return mCropParams;
	}

	@Override
	public void onPhotoCropped(Uri uri) {

		// The path comes from mCropParams.uri, not from the uri argument, so both slots reuse one
		// local file and each new pick overwrites it.
		outputFileUri = mCropParams.uri.getPath();
		file_photo = new File(outputFileUri);
		
		if (!style) {// 身份证
			// The file is named by the current time as a 14-digit yyyyMMddHHmmss string, and the
			// type "card" or "guide" tells the server which image it is.
			uploadfile(toCurDateTime(new Date()),file_photo,"card");
		} else {
			uploadfile(toCurDateTime(new Date()),file_photo,"guide");
		}

	}

	/**
	 * Cancel and failure do nothing, so the previous path and image stay in place.
	 */
	@Override
	public void onCropCancel() {

	}

	@Override
	public void onCropFailed(String message) {

	}

	public void uploadfile(String filename,File photo,String type) {
		// Each call replaces the dialog field, so the handler dismisses whichever dialog was
		// created most recently.
		dialog = new LoadingDialog(this, "正在上传...", true);
		// Created on the UI thread, so handleMessage runs there and may touch views.
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if (dialog != null) {
					dialog.dismiss();
				}
				if (msg.what == 1) {
					JSONObject jsonObject = (JSONObject) msg.obj;
					if ("0000".equals(jsonObject.getString("code"))) {
						JSONObject job = jsonObject
								.getJSONObject("data").getJSONObject("items");

						// style is read when the reply arrives, not when the upload started.
						if (style) {
							if (!TextUtils.isEmpty(job.getString("imgPath"))) {
								guidePath = job.getString("imgPath");
							bmpManage.loadBitmap(
										"http://images.example/"
												+ guidePath,
										p03_daoyouzheng_image);
							} else {
								// An empty imgPath clears the slot, so submit will ask for that
								// photo again.
								guidePath = "";
								bmpManage.loadBitmap(
										"http://images.example/"
												+ guidePath,
										p03_daoyouzheng_image);
							}
						} else {
							if (!TextUtils.isEmpty(job.getString("imgPath"))) {
								cardPath = job.getString("imgPath");
								bmpManage.loadBitmap(
										"http://images.example/"
												+ cardPath,
										p03_shenfenzheng_image);
							} else {
								cardPath = "";
								bmpManage.loadBitmap(
										"http://images.example/"
												+ cardPath,
										p03_shenfenzheng_image);
							}
						
						}

					} else {
						UIHelper.ToastMessage(P03_BianJiRenZhengZiLiaoActivity.this,
								((JSONObject) msg.obj).getString("codeDesc"));
					}

				} else if (msg.what == 0) {
					UIHelper.ToastMessage(P03_BianJiRenZhengZiLiaoActivity.this,"修改失败!");
				} else if (msg.what == -1) {
					((AppException) msg.obj).makeToast(P03_BianJiRenZhengZiLiaoActivity.this);
				}
			}
		};

		// The server call runs off the UI thread. Its result is passed back through msg.what: 1
		// with the JSON, 0 when the reply is null, -1 with the wrapped exception.
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					JSONObject jsonObject = appContext.uploadFile( filename,photo,type);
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
	 * The cardPath and guidePath parameters shadow the fields, so the thread sends the values
	 * captured at the call.
	 */
	public void saveAuthInfo(final String token, final String realName,
			final String email, final String cardNo, final String guideNo,
			final String cardPath, final String guidePath,
			final String smscode ,final String guideType) {
		dialog = new LoadingDialog(this, "正在保存...", true);
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				dialog.dismiss();
				if (msg.what == 1) {

					JSONObject jsonObject = (JSONObject) msg.obj;

					// "0000" opens LoginActivity with the extra bj="bj"; "1001" opens it with no
					// extra; any other code shows the server's codeDesc. In no branch does this
					// activity finish.
					if ("0000".equals(jsonObject.getString("code"))) {
						UIHelper.ToastMessage(P03_BianJiRenZhengZiLiaoActivity.this,"资料提交成功，请等待审核...",
								2000);
						Bundle bundle = new Bundle();
						bundle.putString("bj", "bj");
						Intent it = new Intent();
						it.putExtras(bundle);
						it.setClass(P03_BianJiRenZhengZiLiaoActivity.this,
								LoginActivity.class);
						startActivity(it);
						overridePendingTransition(R.anim.push_left_in,
								R.anim.push_left_out);
					} else if ("1001".equals(jsonObject.getString("code"))) {
						UIHelper.ToastMessage(P03_BianJiRenZhengZiLiaoActivity.this,"登陆超时，请重新登陆");
						Intent it = new Intent();
						it.setClass(P03_BianJiRenZhengZiLiaoActivity.this,
								LoginActivity.class);
						startActivity(it);
						overridePendingTransition(R.anim.push_left_in,
								R.anim.push_left_out);
					} else {
						UIHelper.ToastMessage(P03_BianJiRenZhengZiLiaoActivity.this,
								((JSONObject) msg.obj)
										.getString("codeDesc"));
					}

				} else if (msg.what == 0) {
					UIHelper.ToastMessage(P03_BianJiRenZhengZiLiaoActivity.this,"保存失败!");
				} else if (msg.what == -1) {
					((AppException) msg.obj).makeToast(P03_BianJiRenZhengZiLiaoActivity.this);
				}
			}
		};

		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					JSONObject jsonObject = appContext.saveAuthInfo(token,
							realName, email, cardNo, guideNo, cardPath,
							guidePath, smscode,guideType);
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

	public void authInfo(final String token) {
		dialog = new LoadingDialog(this, "正在加载...", true);
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				dialog.dismiss();
				// Only a "0000" reply fills the form. Every other outcome closes the dialog and
				// leaves the fields as they are; a failed request also says so.
				if (msg.what == 1) {

					JSONObject jsonObject = (JSONObject) msg.obj;

					if ("0000".equals(jsonObject.getString("code"))) {

						// The reply's data.items object supplies every form field; the phone field
						// is filled here but is not sent by saveAuthInfo.
						JSONObject job = jsonObject
								.getJSONObject("data").getJSONObject("items");

						p03_name.setText(job.getString("realName"));
						p03_phone.setText(job.getString("mobile"));
						p03_email.setText(job.getString("email"));
						p03_shenfenzheng_no.setText(job.getString("card_no"));
						mGuiderCardNoStr=job.getString("guide_no");
						// Splits the stored number into the two guide-number input boxes.
						setGuiderCardnoData(mGuiderCardNoStr);
						
						guiderType=job.getString("guideType");
						// A value outside "0" to "3" leaves the radio selection as it was, while
						// guiderType keeps that unmatched value.
						if("0".equals(guiderType)){
							p03_radio1.setChecked(true);
						}else if("1".equals(guiderType)){
							p03_radio2.setChecked(true);
						}else if("2".equals(guiderType)){
							p03_radio3.setChecked(true);
						}else if("3".equals(guiderType)){
							p03_radio4.setChecked(true);
						}
						

						// Each path is stored only when present, and its image is loaded by
						// prefixing the image host. An absent path becomes "" and blocks submit
						// until a photo is uploaded.
						if (!TextUtils.isEmpty(job.getString("cardPath"))) {
							cardPath = job.getString("cardPath");
							bmpManage.loadBitmap(
									"http://images.example/"
											+ job.getString("cardPath"),
									p03_shenfenzheng_image);

						} else {
							cardPath = "";
						}
						if (!TextUtils.isEmpty(job.getString("guidePath"))) {
							bmpManage.loadBitmap(
									"http://images.example/"
											+ job.getString("guidePath"),
									p03_daoyouzheng_image);
							guidePath = job.getString("guidePath");
						} else {
							guidePath = "";
						}

					}

				} else if (msg.what == 0) {
					UIHelper.ToastMessage(P03_BianJiRenZhengZiLiaoActivity.this,"加载数据失败!");
				} else if (msg.what == -1) {
					((AppException) msg.obj).makeToast(P03_BianJiRenZhengZiLiaoActivity.this);
				}
			}
		};

		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					JSONObject jsonObject = appContext.authInfo(token);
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
	 * Returns a 14-digit timestamp string, or null for a null date; a new formatter is created on
	 * each call.
	 */
	public String toCurDateTime(Date date) {
		DateFormat dfm = new SimpleDateFormat("yyyyMMddHHmmss");
		return (date == null) ? null : dfm.format(date);
	}
	
	/**
	 * 捕获返回按钮点击事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	// Only the first back press, not a key repeat, finishes through AppManager with the slide-out
	// animation. Returning false leaves the event unconsumed, so default handling still runs.
	if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
		{
			// 按下的如果是BACK，同时没有重复
			AppManager.getAppManager().finishActivity(this);
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
		}
		return false;
	}
	
	/**
	 * 把导游证号拆分后填入前后两个输入框
	 */
	private void setGuiderCardnoData(String guiderCardno){
		// The head takes the 4 characters after the first '-', and the end takes everything after
		// the last '-'. For example, "D-1234-567890" (length 13) gives a head of "1234" and an end
		// of "567890". Numbers of 10 characters or fewer leave both boxes untouched.
		if(!TextUtils.isEmpty(guiderCardno)&&guiderCardno.length()>10){
			mGuiderCardnoHead.setText(guiderCardno.subSequence(guiderCardno.indexOf("-")+1, guiderCardno.indexOf("-")+5));
			mGuiderCardnoEnd.setText(guiderCardno.subSequence(guiderCardno.lastIndexOf("-")+1, guiderCardno.length()));
		}
	}
	
	/**
	 * 组装并验证导游证号
	 */
	private boolean checkGuiderCardNoStr() {
		String cardnoHead = mGuiderCardnoHead.getText().toString().trim();
		String cardnoEnd = mGuiderCardnoEnd.getText().toString().trim();
		// The "D-" prefix makes the string non-empty, so the result depends on isGuiderNO. For
		// example, head "1234" and end "567890" give "D-1234-567890", which setGuiderCardnoData
		// splits back into the same two halves.
		mGuiderCardNoStr = "D-"+cardnoHead+"-"+cardnoEnd;
		return !TextUtils.isEmpty(mGuiderCardNoStr) && StringUtils.isGuiderNO(mGuiderCardNoStr, this);
	}
}
