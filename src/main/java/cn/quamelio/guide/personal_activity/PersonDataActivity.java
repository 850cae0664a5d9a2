/*
 * Shows and edits the signed-in guide's profile. onCreate loads the profile through perInfo, which
 * fills the views. Tapping a row either opens an editor activity whose result is handled in
 * onActivityResult, or saves a single field at once through updatePerInfo. Cover and avatar images
 * go through a picker and the base crop activity, then onPhotoCropped uploads the file and saves
 * the returned path. Every network method does its call on a new thread and posts a Message (what
 * 1 = reply, 0 = null reply, -1 = exception) to a Handler on the main thread, and all of them
 * share the dialog field.
 */
package cn.quamelio.guide.personal_activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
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
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.quamelio.guide.AppContext;
import cn.quamelio.guide.AppException;
import cn.quamelio.guide.AppManager;
import cn.quamelio.guide.R;
import cn.quamelio.guide.common.BitmapManager;
import cn.quamelio.guide.common.Constants;
import cn.quamelio.guide.common.UIHelper;
import cn.quamelio.guide.dialog.LoadingDialog;
import cn.quamelio.guide.dialog.LoginOut_Dialog;
import cn.quamelio.guide.dialog.PoupWindowPicture;
import cn.quamelio.guide.photoprocess.BasePhotoCropActivity;
import cn.quamelio.guide.photoprocess.CropHelper;
import cn.quamelio.guide.photoprocess.CropParams;
import cn.quamelio.guide.sortlist.address.ChooseServerCityActivity;
import cn.quamelio.guide.widget.CircleImageView;

import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class PersonDataActivity extends BasePhotoCropActivity implements View.OnClickListener{
	
	ImageView activity_person_data_icon;
	CircleImageView activity_person_data_icon2;
	RelativeLayout activity_person_data_icon_ll;
	RelativeLayout activity_person_data_icon_ll2;
	TextView activity_icon_modify_tv;
	TextView activity_person_data_back;
	TextView activity_person_data_nick;
	TextView activity_person_data_relname;
	TextView activity_person_data_guiderType;
	TextView activity_person_data_sex;
	TextView activity_person_data_birthday;
	TextView activity_person_data_city;
	TextView activity_person_data_gexingqianming;
	TextView activity_person_data_description;
	
	RelativeLayout activity_person_data_nick_ll;
	RelativeLayout activity_person_data_sex_ll;
	RelativeLayout activity_person_data_city_ll;
	RelativeLayout activity_person_data_gexingqianming_ll;
	RelativeLayout activity_person_data_description_ll;
	RelativeLayout activity_person_data_pwd_ll;
	RelativeLayout activity_person_data_birthday_ll;
	LinearLayout activity_person_data_loginout_ll;
	
	/**
	 * Typed application object; it supplies the token property and performs every server call made
	 * here.
	 */
	private AppContext appContext;
	/**
	 * One loading dialog shared by all requests: each method or caller replaces it before a call,
	 * and the Handler dismisses whichever dialog is current when the reply arrives.
	 */
	private LoadingDialog dialog=null;
	/**
	 * Loads remote images into the cover and avatar views; perInfo and uploadfile both draw
	 * through it.
	 */
	private BitmapManager bmpManage=null;
	private File file_photo;
	private String outputFileUri="";//裁剪后图片路径
	private CropParams mCropParams = null;
	/**
	 * Set by the two image rows before the picker opens and read again in onPhotoCropped and
	 * uploadfile, so it decides where the cropped picture goes: false sends it to the cover, true
	 * to the avatar.
	 */
	private boolean style=false;//false:封面  true:头像
	
    @Override  
    protected void onCreate(Bundle savedInstanceState) {        
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_data);
        // Registers with AppManager, which is what the back button, back key and logout later use
        // to finish this screen.
        AppManager.getAppManager().addActivity(this);
        appContext=(AppContext)getApplication();
        findviewid();
        // The profile request starts right after the views are bound, because its Handler writes
        // straight into them.
        perInfo(appContext.getProperty("token"));
    }
    
    @SuppressWarnings("deprecation")
	private void findviewid(){
    	// The drawable decoded here is the same one perInfo puts in the image views when the
    	// server returns no path.
    	bmpManage=new BitmapManager(BitmapFactory.decodeResource(this.getResources(),R.drawable.authname_click_bg));//新建BitmapManager对象
    	activity_person_data_icon=(ImageView) findViewById(R.id.activity_person_data_icon);
    	activity_person_data_icon2=(CircleImageView) findViewById(R.id.activity_person_data_icon2);
    	activity_person_data_back=(TextView) findViewById(R.id.activity_person_data_back);
    	activity_person_data_back.setOnClickListener(this);
    	activity_person_data_nick=(TextView) findViewById(R.id.activity_person_data_nick);
    	activity_person_data_relname=(TextView) findViewById(R.id.activity_person_data_relname);
    	activity_person_data_guiderType=(TextView)findViewById(R.id.activity_person_data_guiderType);
    	activity_person_data_sex=(TextView) findViewById(R.id.activity_person_data_sex);
    	activity_person_data_birthday=(TextView) findViewById(R.id.activity_person_data_birthday);
    	activity_person_data_city=(TextView) findViewById(R.id.activity_person_data_city);
    	activity_person_data_gexingqianming=(TextView) findViewById(R.id.activity_person_data_gexingqianming);
    	activity_person_data_description=(TextView) findViewById(R.id.activity_person_data_description);
    	
    	// Click listeners go on the whole rows, not on the text views; real name and guide type
    	// get no listener and can't be edited from this screen.
    	activity_person_data_nick_ll=(RelativeLayout) findViewById(R.id.activity_person_data_nick_ll);
    	activity_person_data_nick_ll.setOnClickListener(this);
    	activity_person_data_sex_ll=(RelativeLayout) findViewById(R.id.activity_person_data_sex_ll);
    	activity_person_data_sex_ll.setOnClickListener(this);
    	activity_person_data_city_ll=(RelativeLayout) findViewById(R.id.activity_person_data_city_ll);
    	activity_person_data_city_ll.setOnClickListener(this);
    	activity_person_data_gexingqianming_ll=(RelativeLayout) findViewById(R.id.activity_person_data_gexingqianming_ll);
    	activity_person_data_gexingqianming_ll.setOnClickListener(this);
    	activity_person_data_description_ll=(RelativeLayout) findViewById(R.id.activity_person_data_description_ll);
    	activity_person_data_description_ll.setOnClickListener(this);
    	activity_person_data_pwd_ll=(RelativeLayout) findViewById(R.id.activity_person_data_pwd_ll);
    	activity_person_data_pwd_ll.setOnClickListener(this);
    	activity_person_data_birthday_ll=(RelativeLayout) findViewById(R.id.activity_person_data_birthday_ll);
    	activity_person_data_birthday_ll.setOnClickListener(this);
    	activity_person_data_icon_ll=(RelativeLayout) findViewById(R.id.activity_person_data_icon_ll);
    	activity_person_data_icon_ll.setOnClickListener(this);
    	activity_person_data_icon_ll2=(RelativeLayout) findViewById(R.id.activity_person_data_icon_ll2);
    	activity_person_data_icon_ll2.setOnClickListener(this);
    	activity_person_data_loginout_ll=(LinearLayout) findViewById(R.id.activity_person_data_loginout_ll);
    	activity_person_data_loginout_ll.setOnClickListener(this);
    }
    
    /**
     * 跳转到详细页面
     * @param i	 20:昵称 30:性别 6:签名 7:个人简介
     * @param str_tv	原值
     */
    private void goDetail(int i,String str_tv) {
    	// The type code i is sent twice, as the request code and as the "detailType" string; for a
    	// nickname that is request 20 and "20". The row's current text goes along as "value" so
    	// the editor starts from it.
    	Bundle bundle = new Bundle();
		bundle.putString("value", str_tv);
		bundle.putString("detailType", String.valueOf(i));
		Intent intent = new Intent();
		intent.putExtras(bundle);
		intent.setClass(this, PersonDataDetailActivity.class);
		startActivityForResult(intent,i);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	@Override
	public void onClick(View v) {
		// Image rows must set mCropParams and style before opening the picker, because the gallery
		// and camera intents and the later crop callback read both fields.
		switch (v.getId()) {
		case R.id.activity_person_data_back:
			AppManager.getAppManager().finishActivity(this);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		case R.id.activity_person_data_icon_ll://封面
			// An 18:10 crop for the wide cover; the avatar below uses 1:1.
			mCropParams = new CropParams(18,10);
			style=false;
			showPicturePicker(this, true);
			break;
		case R.id.activity_person_data_icon_ll2:
			mCropParams = new CropParams(1,1);
			style=true;
			showPicturePicker(this, true);
			break;
		case R.id.activity_person_data_nick_ll://昵称
			String nick=activity_person_data_nick.getText().toString();
			goDetail(20,nick);
			break;
		case R.id.activity_person_data_sex_ll://性别
			String sex=activity_person_data_sex.getText().toString();
			goDetail(30,sex);
			break;
		case R.id.activity_person_data_birthday_ll://出生日期
			// Shows the deprecated managed dialog 0. The framework calls onCreateDialog only the
			// first time and reuses that dialog afterwards.
			showDialog(0);
			break;
		case R.id.activity_person_data_city_ll://地区
			Intent i_city = new Intent();
			i_city.putExtra("style", "p_detail");
			i_city.setClass(this, ChooseServerCityActivity.class);
			// Request code 100 matches the resultCode branch in onActivityResult that saves the
			// chosen city.
			startActivityForResult(i_city, 100);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.activity_person_data_gexingqianming_ll://签名
			String qianming=activity_person_data_gexingqianming.getText().toString();
			goDetail(6,qianming);
			break;
		case R.id.activity_person_data_description_ll://自我介绍
			String description=activity_person_data_description.getText().toString();
			goDetail(7,description);
			break;
		case R.id.activity_person_data_pwd_ll://修改密码
			Bundle b_pwd=new Bundle();
			b_pwd.putString("type", "1");
			Intent i_pwd=new Intent();
			i_pwd.putExtras(b_pwd);
			i_pwd.setClass(this, ModifyPwdActivity.class);
			startActivity(i_pwd);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.activity_person_data_loginout_ll:
			// The logout request is sent only when the confirm button is pressed; cancel just
			// closes the dialog.
			LoginOut_Dialog.tuikuan_queren(
					this,
					"亲，您真的要退出登录吗？",
					null,
					new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							loginOut(appContext.getProperty("token"));
						}
					}, "取消", "确定");
			break;

		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// super runs first, so the base crop activity receives every result. The branches below
		// then test resultCode, not requestCode, using the same 20/30/6/7 codes goDetail sends,
		// plus 100 from the city chooser.
		super.onActivityResult(requestCode, resultCode, data);
		// For nickname, sex, signature and description this only updates the text shown here;
		// nothing is sent to the server from these branches.
		if(resultCode==20){
			String nick=data.getStringExtra("nick");
			activity_person_data_nick.setText(nick);
		}else if(resultCode==30){
			String sex=data.getStringExtra("sex");
			// A sex result other than "1" or "0" leaves the old label as it is.
			if("1".equals(sex)){
				activity_person_data_sex.setText("男");
			}else if("0".equals(sex)){
				activity_person_data_sex.setText("女");
			}
		}else if(resultCode==6){
			String qianming=data.getStringExtra("qianming");
			activity_person_data_gexingqianming.setText(qianming);			
		}else if(resultCode==7){
			String descript=data.getStringExtra("descript");
			activity_person_data_description.setText(descript);
		}else if (resultCode == 100) {
			activity_person_data_city.setText(data
					.getExtras().getString("cityname"));
			// The dialog is set before updatePerInfo because that method doesn't create one
			// itself; its Handler dismisses this one.
			dialog=new LoadingDialog(this, "正在保存...", true);
			// Only the city argument carries a value, the city code rather than the displayed
			// name; the other eight profile fields are sent as empty strings.
			updatePerInfo(appContext.getProperty("token"), "", "", "", "", data
					.getExtras().getString("citycode"), "", "", "");			
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		// The picker starts at today unless the birthday text parses as yyyy-MM-dd. On a parse
		// failure date stays null and today is kept.
		Calendar calendar = Calendar.getInstance();
		if (!"".equals(activity_person_data_birthday.getText().toString())) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			Date date = null;
			try {
				date = sdf.parse(activity_person_data_birthday.getText()
						.toString());
			} catch (ParseException e) {
				e.printStackTrace();
			}
			if (date != null) {
				calendar.setTime(date);
			}
		}
		Dialog dateDialog = new DatePickerDialog(this,
				DatePickerDialog.THEME_HOLO_LIGHT,
				new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						// DatePicker months count from 0, so March arrives as 2 and is stored as
						// 3. Nothing is zero-padded: 5 March of a year Y gives "Y-3-5".
						monthOfYear += 1;
						String birthday = year + "-" + monthOfYear + "-"
								+ dayOfMonth;
						activity_person_data_birthday.setText(birthday);
						dialog=new LoadingDialog(PersonDataActivity.this, "正在保存...", true);
						// Sends only the birthday, with every other field empty. The dismiss below
						// runs right after the thread starts, not after the reply, so the Handler
						// later finds the same dialog already closed.
						updatePerInfo(appContext.getProperty("token"), "", "", "", "", "", birthday, "", "");
						if(dialog!=null){
							dialog.dismiss();
						}
					}
				}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH));
		return dateDialog;
	}

	@Override
	public CropParams getCropParams() {
		// The base crop activity reads this value; it is null until one of the image rows has been
		// tapped.
		return mCropParams;
	}

	@Override
	public void onPhotoCropped(Uri uri) {
		// The cropped image is read from the crop parameters' own uri, not from the uri argument.
		// The file is named with the 14-digit yyyyMMddHHmmss time from toCurDateTime.
		outputFileUri = mCropParams.uri.getPath();
		file_photo= new File(outputFileUri);
		// The type string tells uploadfile's server call whether this is a cover ("guiderFM") or
		// an avatar ("userIcon").
		if(!style){//封面
			uploadfile(toCurDateTime(new Date()), file_photo, "guiderFM");
		}else{	//头像
			uploadfile(toCurDateTime(new Date()), file_photo, "userIcon");
		}
	}

	/**
	 * Canceling or failing a crop changes nothing here: the views keep their current images and no
	 * upload starts.
	 */
	@Override
	public void onCropCancel() {
		
	}

	@Override
	public void onCropFailed(String message) {
		
	}
	/**
	 * Both choices anchor the popup to the cover row. Gallery picking crops through REQUEST_CROP;
	 * the camera writes to mCropParams.uri under REQUEST_CAMERA. Neither the context nor isCrop is
	 * read.
	 */
	public void showPicturePicker(Context context, boolean isCrop) {
		PoupWindowPicture.ShowPoupWindowPicture(this,
				activity_person_data_icon_ll, null,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						//从相册选取并裁剪
						startActivityForResult(
								CropHelper
										.buildCropFromGalleryIntent(mCropParams),
								REQUEST_CROP);
					}
				}, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						//拍照
						Intent intent = CropHelper.buildCaptureIntent(mCropParams.uri);
						startActivityForResult(intent, REQUEST_CAMERA);
					}
				});
	}
	
	/**
	 * 上传文件
	 * 
	 * @param filename
	 *            文件名称
	 * @param photo
	 *            文件
	 * @param type
	 *            图片类型
	 */
	public void uploadfile(final String filename, final File photo, final String type) {
		// Two steps: first the file is uploaded; on code "0000" the server's items.imgPath is
		// saved to the profile. If imgPath is empty, headImagePath stays "" and an empty path is
		// saved.
		dialog = new LoadingDialog(this, "正在上传...", true);
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				// The upload dialog closes before the reply is read, so the "正在保存" dialog created
				// below takes its place for the second request.
				dialog.dismiss();
				if (msg.what == 1) {
					JSONObject jsonObject = (JSONObject) msg.obj;
					if ("0000".equals(jsonObject.getString("code"))) {
						JSONObject job = (JSONObject) jsonObject.getJSONObject(
								"data").get("items");
						String headImagePath="";
						if(!TextUtils.isEmpty(job
								.getString("imgPath"))){
							headImagePath=job.getString("imgPath");
						}
						dialog=new LoadingDialog(PersonDataActivity.this, "正在保存...", true);
						// The new image is drawn from the fixed host plus the returned path before
						// the save request has answered.
						if(style){//上传头像
							bmpManage.loadBitmap("http://img.guideapp.example/"
									+ headImagePath,
									activity_person_data_icon2);
							updatePerInfo(appContext.getProperty("token"), headImagePath, "", "", "", "", "", "", "");
						}else{//上传封面
							bmpManage.loadBitmap("http://img.guideapp.example/"
									+ headImagePath,
									activity_person_data_icon);
							// A cover is saved through its own request, uploadFM; an avatar goes
							// through updatePerInfo's head-image field instead.
							uploadFM(appContext.getProperty("token"), headImagePath);	
						}	
					} else {
						UIHelper.ToastMessage(PersonDataActivity.this,
								jsonObject.getString("codeDesc"));
					}
				} else if (msg.what == 0) {
					UIHelper.ToastMessage(PersonDataActivity.this, "修改失败!");
				} else if (msg.what == -1) {
					((AppException) msg.obj).makeToast(PersonDataActivity.this);
				}
			}
		};
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					JSONObject jsonObject = appContext.uploadFile(filename,
							photo, type);//上传图片
					if (jsonObject != null) {
						msg.what = 1;
						msg.obj = jsonObject;
					} else {
						msg.what = 0;
						msg.obj = null;
					}
				} catch (Exception e) {
					msg.what = -1;
					// AppException.run wraps the exception so the Handler can show it with
					// makeToast.
					msg.obj = AppException.run(e);
					if (Constants.isOutDebugInfo) {
						e.printStackTrace();
					}
				}
				// sendMessage passes the result to the Handler, which was created on the calling
				// (main) thread, so the view updates run there and not on this worker.
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * Loads the profile for the given token and fills every view on code "0000". Code "1001" opens
	 * the login screen, with this activity left in place; any other code shows codeDesc.
	 */
	public void perInfo(final String token) {
		dialog = new LoadingDialog(this, "正在加载...", true);
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				dialog.dismiss();
				if (msg.what == 1) {
					JSONObject jsonObject = (JSONObject) msg.obj;
					if ("0000".equals(jsonObject.getString("code"))) {
						JSONObject job = (JSONObject) jsonObject.getJSONObject(
								"data").get("items");
						// The headPath property follows the server reply: it is set to the path
						// when there is one and cleared to "" otherwise, so other code that reads
						// it sees the current avatar.
						if(!TextUtils.isEmpty(job
								.getString("headImagePath"))){			//头像			
							appContext.setProperty("headPath", job
									.getString("headImagePath"));
							bmpManage.loadBitmap("http://img.guideapp.example/"
									+ job.getString("headImagePath"),
									activity_person_data_icon2);	
						}else{
							appContext.setProperty("headPath", "");
							activity_person_data_icon2
							.setImageResource(R.drawable.authname_click_bg);
						}
						if(!TextUtils.isEmpty(job
								.getString("coverImgPath"))){  //封面
							bmpManage.loadBitmap("http://img.guideapp.example/"
									+ job.getString("coverImgPath"),
									activity_person_data_icon);
						}else{
							activity_person_data_icon
							.setImageResource(R.drawable.authname_click_bg);
						}
						activity_person_data_nick.setText(job
								.getString("name"));//昵称
						activity_person_data_relname.setText("姓名:"+job.getString("realName"));
						// guideType "0" to "3" map to the four guide grades; any other value
						// leaves the label as it was.
						if("0".equals(job.getString("guideType"))){
							activity_person_data_guiderType.setText("初级导游");
						}else if("1".equals(job.getString("guideType"))){
							activity_person_data_guiderType.setText("中级导游");
						}else if("2".equals(job.getString("guideType"))){
							activity_person_data_guiderType.setText("高级导游");
						}else if("3".equals(job.getString("guideType"))){
							activity_person_data_guiderType.setText("特级导游");
						}
						if ("1".equals(job.getString("sex"))) {
							activity_person_data_sex.setText("男");
						} else if ("0".equals(job.getString("sex"))) {
							activity_person_data_sex.setText("女");
						}
						// Birthday, city and signature are shown as the server sends them, so this
						// birthday text is what onCreateDialog tries to parse.
						activity_person_data_birthday.setText(job
								.getString("birthday"));
						activity_person_data_city.setText(job
								.getString("cityStr"));
						activity_person_data_gexingqianming.setText(job
								.getString("signature"));
						// The self-introduction is trimmed before display; a reply without one
						// shows it empty.
						activity_person_data_description.setText(
								TextUtils.isEmpty(job.getString("selfIntroduction")) ? "" : job.getString("selfIntroduction")
								.trim());
					}else if ("1001".equals(jsonObject.getString("code"))){
						UIHelper.ToastMessage(PersonDataActivity.this, "登陆超时，请重新登陆");
						Intent it=new Intent();
						it.setClass(PersonDataActivity.this, LoginActivity.class);
						startActivity(it);
						overridePendingTransition(R.anim.push_left_in,
								R.anim.push_left_out);
					}else {
						UIHelper.ToastMessage(PersonDataActivity.this,
								jsonObject.getString("codeDesc"));
					}
				} else if (msg.what == 0) {
					UIHelper.ToastMessage(PersonDataActivity.this, "查询失败!");
				} else if (msg.what == -1) {
					((AppException) msg.obj).makeToast(PersonDataActivity.this);
				}
			}
		};
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					JSONObject jsonObject = appContext.perInfo(token);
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
	 * Saves profile fields. Each caller fills in the one field it changes and passes empty strings
	 * for the rest. This method doesn't create the dialog: the caller sets it first, and the null
	 * check below covers a missing one.
	 */
	public void updatePerInfo(final String token, final String headImagePath,final String linkPhone, final String name,
			final String sex, final String city, final String birthday, final String signature, final String introduce) {
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if(dialog!=null){
					dialog.dismiss();
				}
				if (msg.what == 1) {
					JSONObject jsonObject = (JSONObject) msg.obj;
					if ("0000".equals(jsonObject.getString("code"))) {
						UIHelper.ToastMessage(PersonDataActivity.this, "修改成功!");
						// headPath is updated only when this call carried a head image, so city
						// and birthday saves leave it alone.
						if(!TextUtils.isEmpty(headImagePath)){
							appContext.setProperty("headPath", headImagePath);//头像
						}
					} else if("1001".equals(jsonObject.getString("code"))){
						UIHelper.ToastMessage(PersonDataActivity.this, "登陆超时，请重新登陆");
						Intent it=new Intent();
						it.setClass(PersonDataActivity.this, LoginActivity.class);
						startActivity(it);
						overridePendingTransition(R.anim.push_left_in,
								R.anim.push_left_out);
					}else{
						UIHelper.ToastMessage(PersonDataActivity.this, jsonObject.getString("codeDesc"));
					}
				} else if (msg.what == 0) {
					UIHelper.ToastMessage(PersonDataActivity.this, "修改失败!");
				} else if (msg.what == -1) {
					((AppException) msg.obj).makeToast(PersonDataActivity.this);
				}
			}
		};
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					// All nine arguments are passed through to AppContext in the order of this
					// method's parameters.
					JSONObject jsonObject = appContext.updatePerInfo(token, headImagePath, linkPhone, name, sex, city, birthday, signature, introduce);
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
	 * 保存封面
	 * 
	 * @param token
	 *            登录凭证
	 * @param coverImgPath
	 *            图片路径
	 */
	public void uploadFM(final String token, final String coverImgPath) {
		// Saves the uploaded cover path through saveFMimg. It is only called from uploadfile's
		// Handler, so the dialog it dismisses is the "正在保存" one that Handler created.
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if(dialog!=null){
					dialog.dismiss();
				}
				if (msg.what == 1) {
					JSONObject jsonObject = (JSONObject) msg.obj;
					if ("0000".equals(jsonObject.getString("code"))) {
						UIHelper.ToastMessage(PersonDataActivity.this, "修改成功!");
					} else if("1001".equals(jsonObject.getString("code"))){
						UIHelper.ToastMessage(PersonDataActivity.this, "登陆超时，请重新登陆");
						Intent it=new Intent();
						it.setClass(PersonDataActivity.this, LoginActivity.class);
						startActivity(it);
						overridePendingTransition(R.anim.push_left_in,
								R.anim.push_left_out);
					}else{
						UIHelper.ToastMessage(PersonDataActivity.this, jsonObject.getString("codeDesc"));
					}
				} else if (msg.what == 0) {
					UIHelper.ToastMessage(PersonDataActivity.this, "修改失败!");
				} else if (msg.what == -1) {
					((AppException) msg.obj).makeToast(PersonDataActivity.this);
				}
			}
		};
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					JSONObject jsonObject = appContext.saveFMimg(token,
							coverImgPath);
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
	 * 退出登录
	 * @param token
	 *            登录凭证
	 */
	public void loginOut(final String token) {
		// On code "0000" the local session is cleared before the login screen opens: logout, the
		// token property removed, and every activity in AppManager finished. The "logout" extra
		// tells LoginActivity the user came here by logging out.
		dialog = new LoadingDialog(this, "正在退出...", true);
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if(dialog!=null){
					dialog.dismiss();
				}
				if (msg.what == 1) {
					JSONObject jsonObject = (JSONObject) msg.obj;
					if ("0000".equals(jsonObject.getString("code"))) {
						UIHelper.ToastMessage(PersonDataActivity.this, "退出成功");
						// Removing the token afterwards means later getProperty("token") calls no
						// longer return this session's value.
						AppContext.getInstance().logout(null);
						appContext.removeProperty("token");
						AppManager.getAppManager().finishAllActivity();
						Bundle b_out=new Bundle();
						b_out.putString("logout", "logout");
						Intent it=new Intent();
						it.putExtras(b_out);
						it.setClass(PersonDataActivity.this, LoginActivity.class);
						startActivity(it);
						overridePendingTransition(R.anim.push_left_in,
								R.anim.push_left_out);
					} else {
						UIHelper.ToastMessage(PersonDataActivity.this,
								jsonObject.getString("codeDesc"));
					}
				} else if (msg.what == 0) {
					UIHelper.ToastMessage(PersonDataActivity.this, "退出失败!");
				} else if (msg.what == -1) {
					((AppException) msg.obj).makeToast(PersonDataActivity.this);
				}
			}
		};
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					JSONObject jsonObject = appContext.loginOut(token);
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
     * 返回时间字符串
     * 
     * @param date
     * @return String    
     */
    public String toCurDateTime(Date date) {
 	   // Returns null for a null date; otherwise a 14-digit local-time string with no separators,
 	   // used as the upload file name. A new SimpleDateFormat is made on every call.
 	   String curDateTime = null;
	   DateFormat dateformat = new SimpleDateFormat("yyyyMMddHHmmss");
  	    if(date == null){
  		    return curDateTime;
  		  }
  	    curDateTime = dateformat.format(date);
  	    return curDateTime;
    }
    
    /**
     * The back key finishes this screen through AppManager only on its first press (repeat count
     * 0). The method returns false for every key, so the event is never consumed and the
     * framework's own key handling still runs.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
				AppManager.getAppManager().finishActivity(this);
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);			
		}
		return false;
	}
}
