/*
 * Personal-centre home screen: it binds views, sends six tapped entries to other screens, and
 * loads the user's profile into the header. myinfo runs appContext.myinfo on a worker thread and
 * hands the result to a Handler on the UI thread as what 1, 0 or -1. On success the Handler fills
 * the avatar, real name and guide level and stores headPath. Loading is started from initview at
 * create time and again in onResume, each time only when a token property exists. The single
 * LoadingDialog made in initview is dismissed by the Handler after every load.
 */
package cn.quamelio.guide.personal_activity;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.quamelio.guide.AppContext;
import cn.quamelio.guide.AppException;
import cn.quamelio.guide.R;
import cn.quamelio.guide.activity.BaseActivity;
import cn.quamelio.guide.common.BitmapManager;
import cn.quamelio.guide.common.Constants;
import cn.quamelio.guide.common.UIHelper;
import cn.quamelio.guide.dialog.LoadingDialog;
import cn.quamelio.guide.widget.CircleImageView;

import com.alibaba.fastjson.JSONObject;

public class P01_PersonalActivity extends BaseActivity implements View.OnClickListener{
	private RelativeLayout p01_relative_myperson,p01_guide_fengcai,settingRl;
	private TextView p01_renzheng_ziliao,p01_fuwu_imfor,p01_fuwu_manage,p01_shezhi;
	private CircleImageView p01_headimage;
	private TextView p01_username,p01_guiderType;
	private AppContext appContext;
	/**
	 * Built in findviewid from a drawable decoded as a Bitmap and passed to its constructor; the
	 * Handler uses it to load the avatar into p01_headimage.
	 */
	private BitmapManager bmpManage=null;
	/**
	 * Made once in initview and reused across loads; each Handler result dismisses it.
	 */
	private LoadingDialog dialog=null;
	   @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.p01_personal_activity);
	        appContext=(AppContext)getApplication();//获取全局变量
	        findviewid();
	        initview();
	   }
	   public void findviewid(){
		    // Must exist before myinfo's first result arrives, because the Handler calls
		    // bmpManage.loadBitmap on success.
		    bmpManage=new BitmapManager(BitmapFactory.decodeResource(getResources(), R.drawable.authname_click_bg));
		    p01_relative_myperson=(RelativeLayout)findViewById(R.id.p01_relative_myperson);
		    p01_headimage=(CircleImageView)findViewById(R.id.p01_headimage);
		    p01_username=(TextView)findViewById(R.id.p01_username);
		    p01_fuwu_imfor=(TextView)findViewById(R.id.p01_fuwu_imfor);
		    p01_renzheng_ziliao=(TextView)findViewById(R.id.p01_renzheng_ziliao);
		    p01_shezhi=(TextView)findViewById(R.id.p01_shezhi);
		    p01_fuwu_manage =(TextView)findViewById(R.id.p01_fuwu_manage);
		    p01_guide_fengcai=(RelativeLayout)findViewById(R.id.p01_guide_fengcai);
		    p01_guiderType=(TextView)findViewById(R.id.p01_guiderType);
		    settingRl = (RelativeLayout)findViewById(R.id.setting_rl);
		    
		    p01_relative_myperson.setOnClickListener(this);//点击个人头像
		    p01_fuwu_imfor.setOnClickListener(this);//点击服务相关
		    p01_renzheng_ziliao.setOnClickListener(this);//点击认证资料
		    p01_shezhi.setOnClickListener(this);//点击设置
		    p01_fuwu_manage.setOnClickListener(this);//点击客人服务管理
		    p01_guide_fengcai.setOnClickListener(this);//点击个人风采
		    settingRl.setOnClickListener(this);
	    }
	   /**
	    * The dialog is created before any request, so the Handler always has an object to dismiss.
	    * With no token stored, no request is made and the header keeps its layout defaults.
	    */
	   public void initview() {
		   dialog=new LoadingDialog(this,"正在加载...",true);
		   if(appContext.getProperty("token")!=null){
			   myinfo(appContext.getProperty("token"));
		   }
	   }
	 /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {
        // Each case opens another screen with a left-slide animation, except the service-info
        // entry. p01_shezhi has a listener but no case here, so tapping it falls to default.
        switch (v.getId()) {
            case R.id.p01_relative_myperson://点击头像
            	     openActivity(PersonDataActivity.class);
            	     overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
                break;
            case R.id.p01_renzheng_ziliao://点击认证资料
            	     openActivity(P02_RenZhengZiLiaoActivity.class);
            	     overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
                break;
            case R.id.p01_fuwu_imfor://点击导游服务相关
            	     // There is no overridePendingTransition call here, so the platform's default
            	     // transition is used.
            	     openActivity(ServiceInfoActivity.class);
            	     break;
            case R.id.p01_fuwu_manage://点击客人服务管理
            	     openActivity(P04_KeShouGuanLi_Service.class);
            	     overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
                break;
            case R.id.p01_guide_fengcai://点击个人风采
        	     openActivity(GuideLabelsActivity.class);
        	     overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
            	break;
            case R.id.setting_rl://点击设置
            	openActivity(SettingActivity.class);
            	overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
            // Reached directly and also from the setting case above; in both cases it only ends
            // the switch.
            default:
            	break;
        }
    }
   /**
    * Loads the profile for the given token; the worker thread performs the request and the Handler
    * applies the result on the UI thread.
    */
   public void myinfo(final String token) {
	   // Created on the UI thread during this call, so handleMessage may touch views safely.
	   final Handler handler=new Handler(){
           public void handleMessage(Message msg) {
        	   dialog.dismiss();
                   if(msg.what==1){
                      JSONObject jsonObject=(JSONObject) msg.obj;
                      if("0000".equals(jsonObject.getString("code"))){
                    	   // Profile fields are read from the data.items object of the reply.
                    	   JSONObject job=(JSONObject) jsonObject.getJSONObject("data").get("items");
                	       // A non-empty headImagePath is saved as headPath and loaded from the
                	       // fixed image host followed by that path. A null or empty value sets
                	       // headPath to "" and leaves the current avatar image as it was.
                	       if(!TextUtils.isEmpty(job.getString("headImagePath"))){
                	    	   appContext.setProperty("headPath",job.getString("headImagePath"));
                	    	   bmpManage.loadBitmap("http://img.example/"+job.getString("headImagePath"),p01_headimage);
      	    	     		}else{
      	    	     			appContext.setProperty("headPath","");
      	    	     		}
                		   p01_username.setText(job.getString("realName"));
                		   // guideType "0" to "3" maps to four level labels in rising order; any
                		   // other value leaves the previous text in place.
                		   if("0".equals(job.getString("guideType"))){
                			   p01_guiderType.setText("初级导游");
                 		   }else if("1".equals(job.getString("guideType"))){
                 			   p01_guiderType.setText("中级导游");
                 		   }else if("2".equals(job.getString("guideType"))){
                 			   p01_guiderType.setText("高级导游");
                 		   }else if("3".equals(job.getString("guideType"))){
                 			   p01_guiderType.setText("特级导游");
                 		   }
                      }else{
                    	  if("1001".equals(jsonObject.getString("code"))){//token失效
                    		  UIHelper.ToastMessage(P01_PersonalActivity.this,"登陆超时，请重新登陆") ;
                    		  // Code 1001 opens LoginActivity with a left-slide animation and
                    		  // keeps this screen underneath.
                    		  openActivity(LoginActivity.class);
                    		  overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
                    	  }else{
                    		  // For any other failure code, the server's codeDesc is shown.
                    		  UIHelper.ToastMessage(P01_PersonalActivity.this, jsonObject.getString("codeDesc")) ;
                    	  }
                      }
                   }else if(msg.what==0){
                      // what 0 means appContext.myinfo returned null without throwing.
                      UIHelper.ToastMessage(P01_PersonalActivity.this,"查询失败!") ;
                   }else if(msg.what==-1){
                      ((AppException)msg.obj).makeToast(P01_PersonalActivity.this);
                   }
           }
        };
        // Whether the request succeeds, returns null or throws, each run ends in exactly one
        // sendMessage to the Handler.
        new Thread(){
           public void run() {
        	   Message msg=new Message();
                  try {
                          JSONObject jsonObject=appContext.myinfo(token);
                          if(jsonObject!=null){
                                  msg.what=1;
                                  msg.obj=jsonObject;
                          }else{
                                  msg.what=0;
                                  msg.obj=null;
                          }
                  } catch (Exception e) {
                          msg.what=-1;
                          // The exception is wrapped by AppException.run so the Handler can toast
                          // it through makeToast.
                          msg.obj=AppException.run(e);
                          if(Constants.isOutDebugInfo){
		    		            e.printStackTrace();
		    		          }
                  }
                  handler.sendMessage(msg);
           }
        }.start();
   }
@Override
	protected void onResume() {
		super.onResume();
		 // onResume also runs right after onCreate, so the first showing sends a request from
		 // initview and another one here. Each later return from an opened screen refreshes the
		 // header.
		 if(appContext.getProperty("token")!=null){
			   myinfo(appContext.getProperty("token"));
	     }
		
	}
}
