/*
 * Shows the user's certification data (name, mobile, email, card_no, guide_no and guide level) and
 * an optional notice panel. authInfo fetches it with appContext.authInfo on a worker thread and
 * delivers what 1, 0 or -1 to a Handler on the UI thread, which fills the views or shows an error.
 * initview loads once at create time, and onResume reloads on later returns, such as after the P03
 * screen opened by the edit button, using isFirst to skip the first resume. The back button and
 * back key close the screen through AppManager with a right-slide animation.
 */
package cn.quamelio.guide.personal_activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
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
 * 认证资料页面
 *
 */
public class P02_RenZhengZiLiaoActivity extends BaseActivity implements View.OnClickListener{
	private TextView p02_back , p02_bianji , p02_name , p02_phone , p02_email,p02_shenfenzheng_card , p02_daoyouzheng_card ,p02_guider_level ,mNoticeContentTv;
	private RelativeLayout mAuthNoticeRl;
	private ImageButton mCloseNoticeBtn;
	private AppContext appContext;
	/**
	 * Only created when a token exists at create time, which is why the Handler null-checks it.
	 */
	private LoadingDialog dialog=null;
	/**
	 * Stays true until the first onResume. That resume follows onCreate, where initview has
	 * already started a load, so it is skipped.
	 */
	private boolean isFirst = true ;
	   @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.p02_renzhengziliaoactivity);
	        appContext=(AppContext)getApplication();//获取全局变量
	        AppManager.getAppManager().addActivity(this); //将当前页面放入Activity栈中 
	        findviewid();
	        initview();
	    }
	public void findviewid(){
		p02_back = (TextView)findViewById(R.id.p02_back) ;
		p02_bianji = (TextView)findViewById(R.id.p02_bianji) ;
		p02_name = (TextView)findViewById(R.id.p02_name) ;
		p02_phone = (TextView)findViewById(R.id.p02_phone) ;
		p02_email = (TextView)findViewById(R.id.p02_email) ;
		p02_shenfenzheng_card = (TextView)findViewById(R.id.p02_shenfenzheng_card) ;
		p02_daoyouzheng_card = (TextView)findViewById(R.id.p02_daoyouzheng_card) ;
		p02_guider_level = (TextView)findViewById(R.id.p02_guider_level) ;
		mNoticeContentTv = (TextView)findViewById(R.id.notice_content) ;
		// Notice panel, shown or hidden by each successful load according to status and
		// statusDesc.
		mAuthNoticeRl = (RelativeLayout)findViewById(R.id.auth_notice_rl) ;
		mCloseNoticeBtn = (ImageButton)findViewById(R.id.close_notice) ;
		
		p02_back.setOnClickListener(this);
		p02_bianji.setOnClickListener(this);
		mCloseNoticeBtn.setOnClickListener(this);
	}
	/**
	 * The dialog and the first request both depend on a stored token; without one, the fields keep
	 * their layout defaults.
	 */
	public void initview() {
		if(appContext.getProperty("token")!=null){
			dialog=new LoadingDialog(this,"正在加载...",true);
			authInfo(appContext.getProperty("token"));
		}
    }
		  /**
	      * 点击事件
	      */
	    @Override
	    public void onClick(View v) {
	        // Back finishes through AppManager, edit opens P03 with a left slide, and close hides
	        // the notice panel.
	        switch (v.getId()) {
	            case R.id.p02_back:
	                AppManager.getAppManager().finishActivity(this);
	                overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
	                break;
	            case R.id.p02_bianji:
	            	  openActivity(P03_BianJiRenZhengZiLiaoActivity.class);
                     overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
	                break;
	            case R.id.close_notice:
	            	// Hiding lasts only until the next successful load, since authInfo sets the
	            	// panel's visibility again.
	            	mAuthNoticeRl.setVisibility(View.GONE);
	            	break;
	        }
	    }
	 /**
	  * Fetches certification data for the token; the worker thread performs the request and the
	  * Handler applies the result on the UI thread.
	  */
	 public void authInfo(final String token) {
		 final Handler handler=new Handler(){
             public void handleMessage(Message msg) {
            	 // Null when initview found no token. On reloads from onResume, the dialog from
            	 // the first load is dismissed again without being shown.
            	 if(dialog!=null){
            		 dialog.dismiss();
            	 }
                     if(msg.what==1){
                        JSONObject jsonObject=(JSONObject) msg.obj;
                        if("0000".equals(jsonObject.getString("code"))){
                        	// All fields are read from the data.items object of the reply.
                        	JSONObject job=(JSONObject)jsonObject.getJSONObject("data").get("items");
                    		p02_name.setText(job.getString("realName")) ;
                    		p02_phone.setText(job.getString("mobile")) ;
                    		p02_email.setText(job.getString("email")) ;
                    		p02_shenfenzheng_card.setText(job.getString("card_no")) ;
                    		p02_daoyouzheng_card.setText(job.getString("guide_no")) ;
               		        // guideType "0" to "3" maps to four level labels in rising order; any
               		        // other value leaves the previous label unchanged.
               		        if("0".equals(job.getString("guideType"))){
               		        	p02_guider_level.setText("初级导游") ;
                 		   }else if("1".equals(job.getString("guideType"))){
                 			  p02_guider_level.setText("中级导游") ;
                 		   }else if("2".equals(job.getString("guideType"))){
                 			  p02_guider_level.setText("高级导游") ;
                 		   }else if("3".equals(job.getString("guideType"))){
                 			  p02_guider_level.setText("特级导游") ;
                 		   }
               		     //status为2且有说明时显示提示
               		     if("2".equals(job.getString("status"))){
               		    	 // A null or empty statusDesc counts as no text and hides the panel.
               		    	 if(!TextUtils.isEmpty(job.getString("statusDesc"))){
               		    		 mAuthNoticeRl.setVisibility(View.VISIBLE);
               		    		 mNoticeContentTv.setText(job.getString("statusDesc"));
               		    	 }else{
               		    		mAuthNoticeRl.setVisibility(View.GONE); 
               		    	 }
               		    	
               		     }else{
               		    	 // Any status other than "2" hides the panel, so a panel from an
               		    	 // earlier load does not linger.
               		    	 mAuthNoticeRl.setVisibility(View.GONE); 
               		     }
                        }else{
                      	    if("1001".equals(jsonObject.getString("code"))){//token失效
                      		  UIHelper.ToastMessage(P02_RenZhengZiLiaoActivity.this,"登陆超时，请重新登陆") ;
                      		  // Code 1001 opens LoginActivity with a left slide while this screen
                      		  // stays underneath.
                      		  openActivity(LoginActivity.class);
                      		  overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
	                    	}else{
	                    	  // For any other failure code, the server's codeDesc text is shown.
	                    	  UIHelper.ToastMessage(P02_RenZhengZiLiaoActivity.this, jsonObject.getString("codeDesc")) ;
	                    	}
                        }
                     }else if(msg.what==0){
                        // what 0 means appContext.authInfo returned null rather than throwing.
                        UIHelper.ToastMessage(P02_RenZhengZiLiaoActivity.this,"查询失败!") ;
                     }else if(msg.what==-1){
                        ((AppException)msg.obj).makeToast(P02_RenZhengZiLiaoActivity.this);
                     }
             }
		 };
		 // Each run, whether it succeeds, gets null or throws, sends exactly one Message, so the
		 // Handler always gets a result.
		 new Thread(){
              public void run() {
            	  Message msg=new Message();
                     try {
                             JSONObject jsonObject=appContext.authInfo(token);
                             if(jsonObject!=null){
                                     msg.what=1;
                                     msg.obj=jsonObject;
                             }else{
                                     msg.what=0;
                                     msg.obj=null;
                             }
                     } catch (Exception e) {
                             msg.what=-1;
                             // The exception is wrapped by AppException.run so the UI thread can
                             // toast it through makeToast.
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
			// Example: the resume right after onCreate sees isFirst true and skips; returning from
			// P03 sees false and reloads if a token is stored.
			if(!isFirst){
				if(appContext.getProperty("token")!=null){
					authInfo(appContext.getProperty("token"));
				}
			}
			// Cleared after the check, so only the very first resume is skipped.
			isFirst = false ;
			
		}
	
	 /**
     * 重写onkeyDown方法 监听返回键
    **/
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event closes the screen, and repeats from a held key are ignored;
        // returning false leaves the event unconsumed.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount()
                == 0) {
            AppManager.getAppManager().finishActivity(this);
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        }
       return false;
    }
}
