/*
 * Shows a guide's rating summary: head image, name, positive-rate percentage, order count, three
 * one-decimal scores and a row of up to five stars. onCreate binds the views and click listeners
 * in findviewid, then initview starts evaluationInfo when a "token" property exists.
 * evaluationInfo runs the request on a worker thread and posts a single Message to a Handler,
 * whose handleMessage fills the views on the UI thread. The views and bmpManage must be set before
 * that Handler runs, which the onCreate order ensures. The back view and the hardware back key
 * close the screen through AppManager, and the count row opens EvaluateActivity.
 */
package cn.quamelio.guide.worktable_activity;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.quamelio.guide.AppContext;
import cn.quamelio.guide.AppException;
import cn.quamelio.guide.AppManager;
import cn.quamelio.guide.R;
import cn.quamelio.guide.activity.BaseActivity;
import cn.quamelio.guide.common.BitmapManager;
import cn.quamelio.guide.common.Constants;
import cn.quamelio.guide.common.UIHelper;
import cn.quamelio.guide.dialog.LoadingDialog;
import cn.quamelio.guide.widget.CircleImageView;

import com.alibaba.fastjson.JSONObject;

import java.text.DecimalFormat;

public class EvaluateManageActivity extends BaseActivity implements View.OnClickListener {
    private TextView evaluate_manage_back, evaluate_manage_fuwuzhil, evaluate_manage_fuwutaidu, evaluate_manage_miaosuyizhi, evaluate_manage_guidename, evaluate_manage_haopinglv, evaluate_manage_allcount_tv;
    private ImageView evaluate_manage_leve1, evaluate_manage_leve2, evaluate_manage_leve3, evaluate_manage_leve4, evaluate_manage_leve5;
    private RelativeLayout evaluate_manage_allcount;
    private CircleImageView evaluate_manage_guidehead;
    /**
     * Built once in findviewid from a drawable decoded from resources, then used by the Handler to
     * load the head image into evaluate_manage_guidehead.
     */
    private BitmapManager bmpManage = null;
    /**
     * Created at the start of evaluationInfo and dismissed by its Handler at the start of every
     * outcome.
     */
    private LoadingDialog dialog = null;
    private AppContext appContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_evaluate_manage);
        // Registering with AppManager lets the later AppManager finishActivity(this) calls close
        // this screen.
        AppManager.getAppManager().addActivity(this);
        appContext = (AppContext) getApplication();
        // findviewid must run before initview, because the response Handler writes to these views
        // and to bmpManage.
        findviewid();
        initview();
    }

    public void findviewid() {
        bmpManage = new BitmapManager(BitmapFactory.decodeResource(this.getResources(), R.drawable.authname_click_bg));
        evaluate_manage_back = (TextView) findViewById(R.id.evaluate_manage_back);
        evaluate_manage_guidehead = (CircleImageView) findViewById(R.id.evaluate_manage_guidehead);
        evaluate_manage_leve1 = (ImageView) findViewById(R.id.evaluate_manage_leve1);
        evaluate_manage_leve2 = (ImageView) findViewById(R.id.evaluate_manage_leve2);
        evaluate_manage_leve3 = (ImageView) findViewById(R.id.evaluate_manage_leve3);
        evaluate_manage_leve4 = (ImageView) findViewById(R.id.evaluate_manage_leve4);
        evaluate_manage_leve5 = (ImageView) findViewById(R.id.evaluate_manage_leve5);
        evaluate_manage_guidename = (TextView) findViewById(R.id.evaluate_manage_guidename);
        evaluate_manage_haopinglv = (TextView) findViewById(R.id.evaluate_manage_haopinglv);
        evaluate_manage_fuwuzhil = (TextView) findViewById(R.id.evaluate_manage_fuwuzhil);
        evaluate_manage_fuwutaidu = (TextView) findViewById(R.id.evaluate_manage_fuwutaidu);
        evaluate_manage_miaosuyizhi = (TextView) findViewById(R.id.evaluate_manage_miaosuyizhi);
        evaluate_manage_allcount_tv = (TextView) findViewById(R.id.evaluate_manage_allcount_tv);
        evaluate_manage_allcount = (RelativeLayout) findViewById(R.id.evaluate_manage_allcount);

        // 设置监听器
        evaluate_manage_back.setOnClickListener(this);
        evaluate_manage_allcount.setOnClickListener(this);
    }

    public void initview() {
        // Without a "token" property no request is made, so the views keep what the layout gives
        // them.
        if (appContext.getProperty("token") != null) {
            evaluationInfo(appContext.getProperty("token"));
        }
    }

    @Override

    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.evaluate_manage_back:// 返回
                AppManager.getAppManager().finishActivity(this);
                // The right-side push animation is also used by onKeyDown, so both ways of leaving
                // look the same.
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                break;
            case R.id.evaluate_manage_allcount:// 全部评价
                openActivity(EvaluateActivity.class);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
        }
    }

    /**
     * Result codes passed from the worker thread to the Handler: 1 means a JSONObject came back, 0
     * means the call returned null, and -1 means an exception, wrapped in an AppException.
     */
    public void evaluationInfo(String token) {
        dialog = new LoadingDialog(this, "正在加载...", true);
        // The Handler is created on the thread that calls evaluationInfo, the UI thread when
        // reached from onCreate, so handleMessage may touch views.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                dialog.dismiss();
                if (msg.what == 1) {
                    JSONObject jsonObject = (JSONObject) msg.obj;
                    // Only code "0000" fills the views; any other code shows the server's codeDesc
                    // text as a toast and leaves the views unchanged.
                    if ("0000".equals(jsonObject.getString("code"))) {
                        // Every field is read from the "items" object inside "data". headImagePath
                        // is appended to a fixed prefix and loaded asynchronously into the round
                        // head view.
                        bmpManage.loadBitmap("http://imgmod.example/" + ((JSONObject) jsonObject.getJSONObject("data").get("items")).getString("headImagePath"), evaluate_manage_guidehead);
                        // For example, good "96" is shown as "好评率96%".
                        evaluate_manage_haopinglv.setText("好评率" + ((JSONObject) jsonObject.getJSONObject("data").get("items")).getString("good") + "%");
                        evaluate_manage_guidename.setText(((JSONObject) jsonObject.getJSONObject("data").get("items")).getString("name"));
                        evaluate_manage_allcount_tv.setText(((JSONObject) jsonObject.getJSONObject("data").get("items")).getString("orders"));
                        // Each of the three scores goes through changeEvaluateStr, so "4.66" shows
                        // as "4.7" and an empty value shows as blank.
                        evaluate_manage_fuwuzhil.setText(changeEvaluateStr(((JSONObject) jsonObject.getJSONObject("data").get("items")).getString("fwzl")));
                        evaluate_manage_fuwutaidu.setText(changeEvaluateStr(((JSONObject) jsonObject.getJSONObject("data").get("items")).getString("fwtd")));
                        evaluate_manage_miaosuyizhi.setText(changeEvaluateStr(((JSONObject) jsonObject.getJSONObject("data").get("items")).getString("msxf")));

                        // The level string decides how many star images are visible; see
                        // setStarImgv.
                        setStarImgv(((JSONObject) jsonObject.getJSONObject("data").get("items")).getString("level"));

                    } else {
                        UIHelper.ToastMessage(EvaluateManageActivity.this, jsonObject.getString("codeDesc"));
                    }
                } else if (msg.what == 0) {
                    UIHelper.ToastMessage(EvaluateManageActivity.this, "加载失败!");
                } else if (msg.what == -1) {
                    ((AppException) msg.obj).makeToast(EvaluateManageActivity.this);
                }
            }
        };
        // The network call runs off the UI thread, and exactly one message is sent whichever
        // branch is taken.
        new Thread() {
            public void run() {
                Message msg = new Message();
                try {
                    JSONObject jsonObject = appContext.evaluationInfo(token);
                    if (jsonObject != null) {
                        msg.what = 1;
                        msg.obj = jsonObject;
                    } else {
                        msg.what = 0;
                        msg.obj = null;
                    }
                } catch (Exception e) {
                    msg.what = -1;
                    // AppException.run wraps the caught exception, so the Handler can show it with
                    // makeToast.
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
     * Only the first back-key event (repeat count 0) closes the screen. The method returns false
     * for every key, so the event is still reported as unhandled.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            AppManager.getAppManager().finishActivity(this);
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        }

        return false;
    }

    /**
     * A null or empty value gives "". Any other value is parsed as a double and formatted with
     * "#0.0": "5" becomes "5.0" and ".5" becomes "0.5". A string that is not a number makes
     * Double.valueOf throw NumberFormatException.
     */
    private String changeEvaluateStr(String value) {

        String str = "";
        if (!TextUtils.isEmpty(value)) {

            str = new DecimalFormat("#0.0").format(Double.valueOf(value));
        }

        return str;

    }

    /**
     * The level is floored, and for 1 to 5 that many leading stars are VISIBLE while the rest are
     * INVISIBLE, keeping their space. For example, "3.8" floors to 3 and shows three stars. An
     * empty level, anything below 1 such as "0.9", and anything of 6 or more fall to the last
     * branch.
     */
    private void setStarImgv(String str) {

        // -1 marks an empty level, so it can match none of the 1 to 5 branches.
        double num = -1;

        if (!TextUtils.isEmpty(str)) {

            num = Math.floor(Double.valueOf(str));
        }

        if (num == 1) {

            evaluate_manage_leve1.setVisibility(View.VISIBLE);
            evaluate_manage_leve2.setVisibility(View.INVISIBLE);
            evaluate_manage_leve3.setVisibility(View.INVISIBLE);
            evaluate_manage_leve4.setVisibility(View.INVISIBLE);
            evaluate_manage_leve5.setVisibility(View.INVISIBLE);

        } else if (num == 2) {

            evaluate_manage_leve1.setVisibility(View.VISIBLE);
            evaluate_manage_leve2.setVisibility(View.VISIBLE);
            evaluate_manage_leve3.setVisibility(View.INVISIBLE);
            evaluate_manage_leve4.setVisibility(View.INVISIBLE);
            evaluate_manage_leve5.setVisibility(View.INVISIBLE);

        } else if (num == 3) {

            evaluate_manage_leve1.setVisibility(View.VISIBLE);
            evaluate_manage_leve2.setVisibility(View.VISIBLE);
            evaluate_manage_leve3.setVisibility(View.VISIBLE);
            evaluate_manage_leve4.setVisibility(View.INVISIBLE);
            evaluate_manage_leve5.setVisibility(View.INVISIBLE);

        } else if (num == 4) {

            evaluate_manage_leve1.setVisibility(View.VISIBLE);
            evaluate_manage_leve2.setVisibility(View.VISIBLE);
            evaluate_manage_leve3.setVisibility(View.VISIBLE);
            evaluate_manage_leve4.setVisibility(View.VISIBLE);
            evaluate_manage_leve5.setVisibility(View.INVISIBLE);

        } else if (num == 5) {

            evaluate_manage_leve1.setVisibility(View.VISIBLE);
            evaluate_manage_leve2.setVisibility(View.VISIBLE);
            evaluate_manage_leve3.setVisibility(View.VISIBLE);
            evaluate_manage_leve4.setVisibility(View.VISIBLE);
            evaluate_manage_leve5.setVisibility(View.VISIBLE);

        } else {

            // GONE, unlike INVISIBLE above, also frees the space, so the star row takes no room
            // when there is no usable level.
            evaluate_manage_leve1.setVisibility(View.GONE);
            evaluate_manage_leve2.setVisibility(View.GONE);
            evaluate_manage_leve3.setVisibility(View.GONE);
            evaluate_manage_leve4.setVisibility(View.GONE);
            evaluate_manage_leve5.setVisibility(View.GONE);
        }


    }


}
