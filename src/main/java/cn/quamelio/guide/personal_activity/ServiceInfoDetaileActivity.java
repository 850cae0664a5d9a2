/*
 * Lets the user edit one attribute of a service listing (price, languages, car ownership or
 * service types), chosen by the "datail" string extra of the launching intent. initview hides the
 * sections that do not match that value. Taps flip boolean fields and the languageArray list and
 * restyle the tapped view. The confirm button turns that state into one string, which
 * updateSerItem sends from a new thread through appContext.updateServerData. A Handler on the UI
 * thread then dismisses the loading dialog and, on success, sets an activity result for the caller
 * and finishes. findviewid must run before initview, because initview uses the view fields it
 * assigns.
 */
package cn.quamelio.guide.personal_activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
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

import java.util.ArrayList;

/**
 * 服务信息显示类
 *
 */
public class ServiceInfoDetaileActivity extends BaseActivity implements  View.OnClickListener{

	private TextView service_infodetail_back;
	private TextView service_infodetail_title;
	private TextView service_infodetail_surebtn;
	private EditText service_infodetail_price;
	private RelativeLayout service_infodetail_rl_luanguage;
	private TextView service_infodetail_chinese;
	private TextView service_infodetail_english;
	private TextView service_infodetail_france;
	private TextView service_infodetail_japanese;
	private TextView service_infodetail_german;
	private TextView service_infodetail_korean;
	private TextView service_infodetail_russian;
	private RelativeLayout service_infodetail_rl_car;
	private ImageView service_infodetail_car_image;
	private RelativeLayout service_infodetail_rl_servicestyle;
	private TextView service_infodetail_servicestyle1;
	private TextView service_infodetail_servicestyle2;
	private TextView service_infodetail_servicestyle3;
	private TextView service_infodetail_servicestyle4;
	private TextView service_infodetail_servicestyle5;
	private TextView service_infodetail_servicestyle6;
	private TextView service_infodetail_servicestyle7;
	/**
	 * Loading dialog built anew on each updateSerItem call; the Handler dismisses whichever
	 * instance this field holds when the reply arrives.
	 */
	private LoadingDialog dialog=null;
	private AppContext appContext;
	/**
	 * Codes of the selected languages, in the order they were switched on. Each language button
	 * adds its code when its flag turns true and removes it when the flag turns false, so the list
	 * mirrors the seven selected_language flags.
	 */
	private ArrayList<String> languageArray=new ArrayList<String>();
	/**
	 * Car toggle state, sent as "Y" or "N" and returned to the caller as 有 or 无.
	 */
	private boolean haveCar=false;
	/**
	 * Comma-terminated list of service codes, rebuilt from the boo_service flags on each confirm
	 * press.
	 */
	private String code_service="";
	/**
	 * Space-prefixed display labels of the selected service types, appended only after a
	 * successful save and returned under the "service" key.
	 */
	private String str_service="";
	/**
	 * Selected state of service-type buttons 1 to 7, flipped on each tap of the matching view and
	 * read when building both code_service and str_service.
	 */
	private boolean boo_service1=false;
	private boolean boo_service2=false;
	private boolean boo_service3=false;
	private boolean boo_service4=false;
	private boolean boo_service5=false;
	private boolean boo_service6=false;
	private boolean boo_service7=false;
	/**
	 * Selected state of the language buttons, per the codes onClick adds: 1 zh, 2 en, 3 fr, 4 kor,
	 * 5 ja, 6 de, 7 ru.
	 */
	private boolean selected_language1=false;
	private boolean selected_language2=false;
	private boolean selected_language3=false;
	private boolean selected_language4=false;
	private boolean selected_language5=false;
	private boolean selected_language6=false;
	private boolean selected_language7=false;
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Registers with AppManager so the back paths can finish this activity through it;
		// findviewid must come before initview, since initview reads the views it looks up.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.service_info_detaile);
		appContext=(AppContext)getApplication();
		AppManager.getAppManager().addActivity(ServiceInfoDetaileActivity.this);
		findviewid();	
		initview();
	}

	/**
	 *获取控件id
	 */
	public void findviewid(){
		// Looks up views in the service_info_detaile layout, so setContentView must already have
		// run.
		service_infodetail_back=(TextView)ServiceInfoDetaileActivity.this.findViewById(R.id.service_infodetail_back);
		service_infodetail_title=(TextView)ServiceInfoDetaileActivity.this.findViewById(R.id.service_infodetail_title);
		service_infodetail_surebtn=(TextView)ServiceInfoDetaileActivity.this.findViewById(R.id.service_infodetail_surebtn);
		service_infodetail_price=(EditText)ServiceInfoDetaileActivity.this.findViewById(R.id.service_infodetail_price);
		service_infodetail_rl_luanguage=(RelativeLayout)ServiceInfoDetaileActivity.this.findViewById(R.id.service_infodetail_rl_luanguage);
		service_infodetail_chinese=(TextView)ServiceInfoDetaileActivity.this.findViewById(R.id.service_infodetail_chinese);
		service_infodetail_english=(TextView)ServiceInfoDetaileActivity.this.findViewById(R.id.service_infodetail_english);
		service_infodetail_france=(TextView)ServiceInfoDetaileActivity.this.findViewById(R.id.service_infodetail_france);
		service_infodetail_japanese=(TextView)ServiceInfoDetaileActivity.this.findViewById(R.id.service_infodetail_japanese);
		service_infodetail_german=(TextView)ServiceInfoDetaileActivity.this.findViewById(R.id.service_infodetail_german);
		service_infodetail_korean=(TextView)ServiceInfoDetaileActivity.this.findViewById(R.id.service_infodetail_korean);
		service_infodetail_russian=(TextView)ServiceInfoDetaileActivity.this.findViewById(R.id.service_infodetail_russian);
		service_infodetail_rl_car=(RelativeLayout)ServiceInfoDetaileActivity.this.findViewById(R.id.service_infodetail_rl_car);
		service_infodetail_car_image=(ImageView)ServiceInfoDetaileActivity.this.findViewById(R.id.service_infodetail_car_image);
		service_infodetail_rl_servicestyle=(RelativeLayout)ServiceInfoDetaileActivity.this.findViewById(R.id.service_infodetail_rl_servicestyle);
		service_infodetail_servicestyle1=(TextView)ServiceInfoDetaileActivity.this.findViewById(R.id.service_infodetail_servicestyle1);
		service_infodetail_servicestyle2=(TextView)ServiceInfoDetaileActivity.this.findViewById(R.id.service_infodetail_servicestyle2);
		service_infodetail_servicestyle3=(TextView)ServiceInfoDetaileActivity.this.findViewById(R.id.service_infodetail_servicestyle3);
		service_infodetail_servicestyle4=(TextView)ServiceInfoDetaileActivity.this.findViewById(R.id.service_infodetail_servicestyle4);
		service_infodetail_servicestyle5=(TextView)ServiceInfoDetaileActivity.this.findViewById(R.id.service_infodetail_servicestyle5);
		service_infodetail_servicestyle6=(TextView)ServiceInfoDetaileActivity.this.findViewById(R.id.service_infodetail_servicestyle6);
		service_infodetail_servicestyle7=(TextView)ServiceInfoDetaileActivity.this.findViewById(R.id.service_infodetail_servicestyle7);


		// Back, confirm, the seven language buttons, the car image and the seven service-type
		// buttons all route to onClick, which tells them apart by view id.
		service_infodetail_back.setOnClickListener(this);
		service_infodetail_surebtn.setOnClickListener(this);

		service_infodetail_chinese.setOnClickListener(this);
		service_infodetail_english.setOnClickListener(this);
		service_infodetail_france.setOnClickListener(this);
		service_infodetail_japanese.setOnClickListener(this);
		service_infodetail_german.setOnClickListener(this);
		service_infodetail_korean.setOnClickListener(this);
		service_infodetail_russian.setOnClickListener(this);

		service_infodetail_car_image.setOnClickListener(this);

		service_infodetail_servicestyle1.setOnClickListener(this);
		service_infodetail_servicestyle2.setOnClickListener(this);
		service_infodetail_servicestyle3.setOnClickListener(this);
		service_infodetail_servicestyle4.setOnClickListener(this);
		service_infodetail_servicestyle5.setOnClickListener(this);
		service_infodetail_servicestyle6.setOnClickListener(this);
		service_infodetail_servicestyle7.setOnClickListener(this);
	}

	/**
	 *控件信息显示
	 */
	public void initview(){
		// Reads which attribute to edit; onClick and the Handler read the same extra again. A
		// missing or unknown value matches no branch, so every section stays visible.
		String detail=ServiceInfoDetaileActivity.this.getIntent().getStringExtra("datail");
		
		// Each branch sets the title and hides the other three sections, leaving only the input
		// for that attribute.
		if("price".equals(detail)){
			service_infodetail_title.setText("服务价格");
			service_infodetail_rl_luanguage.setVisibility(View.GONE);
			service_infodetail_rl_car.setVisibility(View.GONE);
			service_infodetail_rl_servicestyle.setVisibility(View.GONE);
			
		}else if("language".equals(detail)){
			service_infodetail_title.setText("服务语言");
			service_infodetail_price.setVisibility(View.GONE);
			service_infodetail_rl_car.setVisibility(View.GONE);
			service_infodetail_rl_servicestyle.setVisibility(View.GONE);
		}else if("car".equals(detail)){
			service_infodetail_title.setText("车辆");
			service_infodetail_price.setVisibility(View.GONE);
			service_infodetail_rl_luanguage.setVisibility(View.GONE);
			service_infodetail_rl_servicestyle.setVisibility(View.GONE);
		}else if("service".equals(detail)){
			service_infodetail_title.setText("服务类型");
			service_infodetail_price.setVisibility(View.GONE);
			service_infodetail_rl_luanguage.setVisibility(View.GONE);
			service_infodetail_rl_car.setVisibility(View.GONE);
		}
		//限制只输入两位小数
		service_infodetail_price.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Keeps at most two digits after the first dot and drops a leading dot. With
				// "12.345", d is 2 and 6-2-1 is 3, so index 5 is deleted, giving "12.34". With
				// ".5", d is 0 and one digit follows, so index 0 goes, giving "5".
				String temp = s.toString();
				int d=temp.indexOf(".");
				if(d>=0){
					if((temp.length()-d-1)>2){
						// Deleting here fires afterTextChanged again on the shorter text, so a
						// longer tail is cut one character at a time: "1.2345" becomes "1.235",
						// then "1.23".
						s.delete(d+3,d+4);
					}else if(d==0){
						// Reached only when two or fewer digits follow a leading dot. ".123" first
						// loses its third decimal and becomes ".12", then the re-triggered check
						// strips the dot, giving "12".
						s.delete(d,d+1);
					}
				}
				
			}
		});
	}



	/**
	 * Every view wired in findviewid lands here. Toggles change only local state and styling;
	 * nothing is sent until the confirm button is pressed.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回
		case R.id.service_infodetail_back:
			// Finishes through AppManager and plays the right-slide exit animation; no result is
			// set on this path.
			AppManager.getAppManager().finishActivity(ServiceInfoDetaileActivity.this);
			ServiceInfoDetaileActivity.this.overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
			break;
		case R.id.service_infodetail_chinese:
				// Flag and list move together. A tap on a selected button clears the flag and
				// removes the code; otherwise it appends the code and sets the flag. The button is
				// then restyled from the new flag value.
				if(selected_language1){
					selected_language1=false;
					languageArray.remove("zh");
				}else{
					languageArray.add("zh");
					selected_language1=true;
				}
			changeServLanguageBtnStatus(selected_language1, service_infodetail_chinese);
			break;
		case R.id.service_infodetail_english:
				if(selected_language2){
					selected_language2=false;
					languageArray.remove("en");
				}else{
					languageArray.add("en");
					selected_language2=true;
				}
			changeServLanguageBtnStatus(selected_language2, service_infodetail_english);
			break;
		case R.id.service_infodetail_korean:
			// Korean uses selected_language4 and code "kor". The case order here differs from the
			// flag numbering, so match cases by view id when editing.
			if(selected_language4){
				selected_language4=false;
				languageArray.remove("kor");
			}else{
				languageArray.add("kor");
				selected_language4=true;
			}
		changeServLanguageBtnStatus(selected_language4, service_infodetail_korean);
		break;
		case R.id.service_infodetail_japanese:
			if(selected_language5){
				selected_language5=false;
				languageArray.remove("ja");
			}else{
				languageArray.add("ja");
				selected_language5=true;
			}
		changeServLanguageBtnStatus(selected_language5, service_infodetail_japanese);
		break;
		case R.id.service_infodetail_france:
			if(selected_language3){
				selected_language3=false;
				languageArray.remove("fr");
			}else{
				languageArray.add("fr");
				selected_language3=true;
			}
		changeServLanguageBtnStatus(selected_language3, service_infodetail_france);
		break;
		case R.id.service_infodetail_german:
			if(selected_language6){
				selected_language6=false;
				languageArray.remove("de");
			}else{
				languageArray.add("de");
				selected_language6=true;
			}
		changeServLanguageBtnStatus(selected_language6, service_infodetail_german);
		break;
		case R.id.service_infodetail_russian:
			if(selected_language7){
				selected_language7=false;
				languageArray.remove("ru");
			}else{
				languageArray.add("ru");
				selected_language7=true;
			}
		changeServLanguageBtnStatus(selected_language7, service_infodetail_russian);
		break;
		//车辆
		case R.id.service_infodetail_car_image:
				// Swaps the switch image between the off and on drawables to mirror haveCar.
				if(haveCar){
					service_infodetail_car_image.setImageResource(R.drawable.p05_setting_off);
					haveCar=false;
				}else{
					service_infodetail_car_image.setImageResource(R.drawable.p05_setting_on);
					haveCar=true;
				}
			break;
		//服务类型
		case R.id.service_infodetail_servicestyle1:
				// Selected service buttons get the right background and #db3300 text, unselected
				// ones the left background and #333333 text; buttons 2 to 7 repeat this pattern.
				if(boo_service1){
					service_infodetail_servicestyle1.setBackgroundResource(R.drawable.p03_item_left_bg);
					service_infodetail_servicestyle1.setTextColor(Color.parseColor("#333333"));
					boo_service1=false;
				}else{
					service_infodetail_servicestyle1.setBackgroundResource(R.drawable.p03_item_right_bg);
					service_infodetail_servicestyle1.setTextColor(Color.parseColor("#db3300"));
					boo_service1=true;
				}
			break;
		case R.id.service_infodetail_servicestyle2:
			if(boo_service2){
				service_infodetail_servicestyle2.setBackgroundResource(R.drawable.p03_item_left_bg);
				service_infodetail_servicestyle2.setTextColor(Color.parseColor("#333333"));
				boo_service2=false;
			}else{
				service_infodetail_servicestyle2.setBackgroundResource(R.drawable.p03_item_right_bg);
				service_infodetail_servicestyle2.setTextColor(Color.parseColor("#db3300"));
				boo_service2=true;
			}
			break;
		case R.id.service_infodetail_servicestyle3:
			if(boo_service3){
				service_infodetail_servicestyle3.setBackgroundResource(R.drawable.p03_item_left_bg);
				service_infodetail_servicestyle3.setTextColor(Color.parseColor("#333333"));
				boo_service3=false;
			}else{
				service_infodetail_servicestyle3.setBackgroundResource(R.drawable.p03_item_right_bg);
				service_infodetail_servicestyle3.setTextColor(Color.parseColor("#db3300"));
				boo_service3=true;
			}
			break;
		case R.id.service_infodetail_servicestyle4:
			if(boo_service4){
				service_infodetail_servicestyle4.setBackgroundResource(R.drawable.p03_item_left_bg);
				service_infodetail_servicestyle4.setTextColor(Color.parseColor("#333333"));
				boo_service4=false;
			}else{
				service_infodetail_servicestyle4.setBackgroundResource(R.drawable.p03_item_right_bg);
				service_infodetail_servicestyle4.setTextColor(Color.parseColor("#db3300"));
				boo_service4=true;
			}
			break;
		case R.id.service_infodetail_servicestyle5:
			if(boo_service5){
				service_infodetail_servicestyle5.setBackgroundResource(R.drawable.p03_item_left_bg);
				service_infodetail_servicestyle5.setTextColor(Color.parseColor("#333333"));
				boo_service5=false;
			}else{
				service_infodetail_servicestyle5.setBackgroundResource(R.drawable.p03_item_right_bg);
				service_infodetail_servicestyle5.setTextColor(Color.parseColor("#db3300"));
				boo_service5=true;
			}
			break;
		case R.id.service_infodetail_servicestyle6:
			if(boo_service6){
				service_infodetail_servicestyle6.setBackgroundResource(R.drawable.p03_item_left_bg);
				service_infodetail_servicestyle6.setTextColor(Color.parseColor("#333333"));
				boo_service6=false;
			}else{
				service_infodetail_servicestyle6.setBackgroundResource(R.drawable.p03_item_right_bg);
				service_infodetail_servicestyle6.setTextColor(Color.parseColor("#db3300"));
				boo_service6=true;
			}
			break;
		case R.id.service_infodetail_servicestyle7:
			if(boo_service7){
				service_infodetail_servicestyle7.setBackgroundResource(R.drawable.p03_item_left_bg);
				service_infodetail_servicestyle7.setTextColor(Color.parseColor("#333333"));
				boo_service7=false;
			}else{
				service_infodetail_servicestyle7.setBackgroundResource(R.drawable.p03_item_right_bg);
				service_infodetail_servicestyle7.setTextColor(Color.parseColor("#db3300"));
				boo_service7=true;
			}
			break;
		case R.id.service_infodetail_surebtn:
			// Re-reads the extra so the confirm press uploads only the attribute this screen was
			// opened for.
			String detail=ServiceInfoDetaileActivity.this.getIntent().getStringExtra("datail");
			if("price".equals(detail)){
				// An empty price is rejected with a toast. Any non-empty text left by the
				// TextWatcher, such as "12.3", is sent as the fee value.
				if(!"".equals(service_infodetail_price.getText().toString())){
					updateSerItem(appContext.getProperty("token"), "fee", service_infodetail_price.getText().toString());
				}else{
					UIHelper.ToastMessage(ServiceInfoDetaileActivity.this, "请填写服务价格");
				}
			}else if("language".equals(detail)){
					//将集合转换成字符串  用逗号隔开
					String str_language="";
					// Joins the codes with commas and no trailing separator; tapping English on
					// and then Chinese gives "en,zh". An empty selection sends an empty string.
					for(int i=0;i<languageArray.size();i++){
						str_language=str_language+languageArray.get(i).trim();
						if( i != languageArray.size()-1 )//如果不是最后一个元素   
					         str_language+=",";//在元素间之间添加分隔符   
					}
					updateSerItem(appContext.getProperty("token"), "language", str_language);
				
			}else if("car".equals(detail)){
				if(haveCar){
					// The car flag is sent as "Y" or "N" under the havaCar type.
					updateSerItem(appContext.getProperty("token"), "havaCar", "Y");
				}else{
					updateSerItem(appContext.getProperty("token"), "havaCar", "N");
				}
			}else if("service".equals(detail)){
				//将选择的服务转换成code码，用逗号隔开
				code_service="";
				// Codes are appended in button order, each followed by a comma, so buttons 2 and 5
				// give "1,7," and buttons 1 and 3 give "2,4,". The trailing comma stays in what is
				// sent.
				if(boo_service1){
					code_service=code_service+"2,";
				}
				if(boo_service2){
					code_service=code_service+"1,";
				}
				if(boo_service3){
					code_service=code_service+"4,";
				}
				if(boo_service4){
					code_service=code_service+"3,";
				}
				if(boo_service5){
					code_service=code_service+"7,";
				}
				if(boo_service6){
					code_service=code_service+"5,";
				}
				if(boo_service7){
					code_service=code_service+"6,";
				}
				// An empty service selection is blocked with a toast instead of being sent, while
				// an empty language selection is sent.
				if("".equals(code_service)){
					UIHelper.ToastMessage(ServiceInfoDetaileActivity.this, "请选择服务");
				}else{
					updateSerItem(appContext.getProperty("token"), "service", code_service);
				}
			}
			break;
		}
	}

	/**
	 * 服务详细信息修改
	 */
	public void updateSerItem(final String token,final String type,final String data){
		// Shows a loading dialog, calls appContext.updateServerData off the UI thread and hands
		// the reply back through a Handler created here. onClick calls this on the UI thread, so
		// the Handler binds to that Looper and handleMessage may touch views. msg.what is 1 with
		// the JSON reply, 0 when the call returned null, and -1 with an AppException when it
		// threw.
		dialog=new LoadingDialog(ServiceInfoDetaileActivity.this, "正在提交...", true);
		final Handler handler = new Handler(){
			public void handleMessage(Message msg) {
				// The dialog is dismissed first, so every outcome clears it.
				dialog.dismiss();
				//取得参数返回成功
				if(msg.what == 1){
					JSONObject jsonObject=(JSONObject)msg.obj;
					String code=jsonObject.getString("code");
					// "0000" is handled as success: a toast, then a result for the caller chosen
					// by the same "datail" extra, then finish with the slide-out animation.
					if("0000".equals(code)){
						UIHelper.ToastMessage(ServiceInfoDetaileActivity.this, "修改成功");
						
						Intent intent=new Intent();//创建Intent对象
						Bundle bundle=new Bundle();
						
						//判断修改的类型
						if("price".equals(ServiceInfoDetaileActivity.this.getIntent().getStringExtra("datail"))){
							bundle.putString("price", service_infodetail_price.getText().toString());//将值放入Bundle对象中
							intent.putExtras(bundle);
							// Result code 1 carries the price text under "price"; code 4 carries 有
							// or 无 under "car"; code 5 carries the service labels under "service".
							ServiceInfoDetaileActivity.this.setResult(1, intent);
						}else if("car".equals(ServiceInfoDetaileActivity.this.getIntent().getStringExtra("datail"))){
							//车辆  是否拥有	
							if(haveCar){
								bundle.putString("car", "有");//将值放入Bundle对象中
							}else{
								bundle.putString("car", "无");//将值放入Bundle对象中
							}
							intent.putExtras(bundle);
							ServiceInfoDetaileActivity.this.setResult(4, intent);
						}else if("service".equals(ServiceInfoDetaileActivity.this.getIntent().getStringExtra("datail"))){
							//服务类型
								if(boo_service1){
									// Labels come from the same flags as code_service and in the
									// same button order, each with a leading space. Starting from
									// an empty field, buttons 1 and 2 give " 行程安排 车辆服务".
									str_service=str_service+" 行程安排";
								}
								if(boo_service2){
									str_service=str_service+" 车辆服务";
								}
								if(boo_service3){
									str_service=str_service+" 住宿安排";
								}
								if(boo_service4){
									str_service=str_service+" 机/车辆代订";
								}
								if(boo_service5){
									str_service=str_service+" 美食预订";
								}
								if(boo_service6){
									str_service=str_service+" 景点解说";
								}
								if(boo_service7){
									str_service=str_service+" 景点门票";
								}
								bundle.putString("service", str_service);//将值放入Bundle对象中
								intent.putExtras(bundle);
								ServiceInfoDetaileActivity.this.setResult(5, intent);
						}
						
						
						AppManager.getAppManager().finishActivity(ServiceInfoDetaileActivity.this);
						ServiceInfoDetaileActivity.this.overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
					}else if("1001".equals(code)){
						// "1001" opens LoginActivity with a left-slide animation and leaves this
						// activity open; any other code shows the reply's codeDesc text.
						UIHelper.ToastMessage(ServiceInfoDetaileActivity.this, "登陆超时，请重新登陆");
						ServiceInfoDetaileActivity.this.openActivity(LoginActivity.class);
						ServiceInfoDetaileActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					}else{
						UIHelper.ToastMessage(ServiceInfoDetaileActivity.this, jsonObject.getString("codeDesc"));
					}
				}else if(msg.what == 0){
					//修改失败
					UIHelper.ToastMessage(ServiceInfoDetaileActivity.this, "修改失败!");
				}else if(msg.what == -1){
					//有异常，显示异常信息
					((AppException)msg.obj).makeToast(ServiceInfoDetaileActivity.this);
				}
			}
		};
		new Thread(){
			public void run(){
				Message msg=new Message();
				try {
					// The network call stays on this thread. A null reply becomes what 0. Any
					// exception is wrapped by AppException.run, and its stack trace is printed
					// only when Constants.isOutDebugInfo is set.
					JSONObject jsonObject=appContext.updateServerData(token,type,data);
					if(jsonObject!=null){
						msg.what = 1;
						msg.obj=jsonObject;
					}else{
						msg.what=0;
						msg.obj=null;
					}
				}catch (Exception e) {
					msg.what = -1;
					msg.obj = AppException.run(e);
					if(Constants.isOutDebugInfo)
						e.printStackTrace();
				}
				//通知handler更新
				handler.sendMessage(msg);
			}
		}.start();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press of a held key finishes the activity, so auto-repeat does not
		// run this again. The method returns false for every key, reporting the event as not
		// consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			AppManager.getAppManager().finishActivity(ServiceInfoDetaileActivity.this);
			ServiceInfoDetaileActivity.this.overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
		}
		return false;
	}
	
	/**
	 * 改变语言按键的背景及字体颜色
	 */
	private void changeServLanguageBtnStatus(boolean isSelected,TextView btn){
		// Selected language buttons get the red background and #db3300 text, unselected ones the
		// gray background and #333333; callers pass the flag value after flipping it.
		if(isSelected){
			btn.setBackgroundResource(R.drawable.btn_bg_red);
			btn.setTextColor(Color.parseColor("#db3300"));
		}else{
			btn.setBackgroundResource(R.drawable.btn_bg_gray);
			btn.setTextColor(Color.parseColor("#333333"));
		}
	}
}
