/*
 * Shows a server-rendered page inside a BridgeWebView. onCreate registers the activity with
 * AppManager and binds the views, then calls init_webview with a page under URLs.URL_HOST that
 * carries the stored token. init_webview configures the web view, creates a loading dialog and
 * loads the URL; the chrome client closes the dialog once loading finishes. onResume reloads the
 * page on every return except the first, tracked by isFirst. The back text view steps back through
 * the page history.
 */
package cn.quamelio.guide.guide_activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import cn.quamelio.guide.AppContext;
import cn.quamelio.guide.AppManager;
import cn.quamelio.guide.R;
import cn.quamelio.guide.activity.BaseActivity;
import cn.quamelio.guide.dialog.LoadingDialog;
import cn.quamelio.guide.http_urls.URLs;
import cn.quamelio.guide.jsbridge.BridgeWebView;
import cn.quamelio.guide.jsbridge.DefaultHandler;

/**
 * 游侠宝典
 */
public class G01_GuiderValuableBook extends BaseActivity implements  View.OnClickListener{

    private BridgeWebView webview;
    /**
     * Built in init_webview; the null check in onProgressChanged covers callbacks that arrive
     * before it exists.
     */
    private LoadingDialog dialog=null;
    private TextView g01_back;
    private AppContext appContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.g01_guidervaluablebook);
        appContext=(AppContext) getApplication();
        AppManager.getAppManager().addActivity(this);
        findviewid();

        // findviewid must run first because init_webview uses webview; a token "abc" gives
        // URL_HOST + "user/guider/dybd/index?token=abc".
        init_webview(URLs.URL_HOST+"user/guider/dybd/index?token="+appContext.getProperty("token"));
    }

    public void findviewid(){
         g01_back = (TextView)findViewById(R.id.g01_back);
        webview=(BridgeWebView)findViewById(R.id.g01_webView);

        g01_back.setOnClickListener(this);
    }
    /**
     * onCreate already loads the page, so the first onResume must not reload it; later resumes do.
     */
    private boolean isFirst=true;
    @SuppressLint("SetJavaScriptEnabled")
    public void init_webview(String url){

        webview.setDefaultHandler(new DefaultHandler());
        // Bypassing the cache makes each load and reload fetch fresh content from the network.
        webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webview.getSettings().setAllowFileAccess(true);//设置可以访问文件
        webview.getSettings().setJavaScriptEnabled(true);//如果访问的页面中有Javascript，则webview必须设置支持Javascript
        dialog = new LoadingDialog(this,"正在加载...",true);

        webview.setWebChromeClient(new WebChromeClient(){

            @Override
            @SuppressWarnings("deprecation")
            public void onProgressChanged(WebView view, int progress) {
                // Activity.setProgress takes 0 to 10000, while WebView reports 0 to 100, so 45
                // becomes 4500.
                G01_GuiderValuableBook.this.setProgress(progress * 100);
                if (progress==100&&dialog!=null){
                    dialog.dismiss();
                }

            }
        });

        webview.loadUrl(url);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(!isFirst){
            webview.reload();
        }
        isFirst=false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.g01_back:
                // With no history the tap does nothing and the activity stays open.
                if(webview.canGoBack()){
                    webview.goBack();
                }
                break;
        }
    }


}
