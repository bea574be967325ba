/*
 * Hosts a page in a WebView, using either the "url" extra or an exam or test URL built from the
 * intent. onCreate calls initViews, which ends in configureWebView loading the URL as is.
 * loadUrlWithTimestamp then fetches the server time and loads the URL again with a signature
 * appended. Every finished page is passed to recordPage, which keeps a duplicate-free history
 * list. goBackOrFinish uses that list to decide whether back steps the WebView back or closes the
 * screen. The "close" text always finishes the screen.
 */
package com.callerix.cloudclassroom_hubeizzb.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callerix.cloudclassroom_hubeizzb.R;
import com.google.gson.Gson;
import com.callerix.cloudclassroom_hubeizzb.HttpUrls;
import com.callerix.cloudclassroom_hubeizzb.MyApplication;
import com.callerix.cloudclassroom_hubeizzb.bean.BlendBean;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import app.util.SignatureUtil;
import app.util.JsonUtils;
import app.util.UrlUtils;

import java.util.ArrayList;

public class LocalCelaWebActivity extends BaseActivity implements View.OnClickListener {
    private WebView webView;
    private String url;
    private LinearLayout loadingLayout;
    private String title;
    /**
     * When true, back closes the screen whatever the history holds.
     */
    private boolean backDisabled;
    /**
     * URLs of finished pages in visit order, with no URL listed twice; the last entry is the
     * current page.
     */
    private ArrayList<String> history=new ArrayList<>();

    private void initViews() {
        this.getIntent().getStringExtra("class_id");
        TextView tx_title = this.findViewById(R.id.tx_title);
        TextView tx_exit = this.findViewById(R.id.tv_exit);
        ImageView top_left_btn = this.findViewById(R.id.top_left_btn);
        top_left_btn.setOnClickListener(this);
        tx_exit.setOnClickListener(this);
        tx_title.setText(this.title);
        this.webView = this.findViewById(R.id.webView);
        this.loadingLayout = this.findViewById(R.id.ll_loading);
        this.url = this.getIntent().getStringExtra("url");
        // The "url" extra is optional; without it, the address comes from the class_id and
        // course_id extras.
        if (this.url == null) {
            this.url = this.examUrl();
        }
        tx_exit.setText("关闭");
        tx_exit.setVisibility(View.VISIBLE);
        this.configureWebView(this.webView);
    }

    // The exam callers give no url: a class exam (class_id), a course exam (course_id) or the exam list.
    private String examUrl() {
        String classId = this.getIntent().getStringExtra("class_id");
        String courseId = this.getIntent().getStringExtra("course_id");
        // class_id wins when both ids are present; for example, class_id "7" gives
        // EXAM_URL?user_id=<userId>&class_id=7.
        if (classId != null) {
            return HttpUrls.EXAM_URL + "?user_id=" + this.userId + "&class_id=" + classId;
        } else if (courseId != null) {
            return HttpUrls.COURSE_EXAM_URL + "?user_id=" + this.userId + "&course_id=" + courseId;
        }
        return HttpUrls.TEST_URL + "?user_id=" + this.userId;
    }

    /**
     * Returning to a recorded URL cuts off everything after it. For example, history [A, B, C]
     * followed by finishing B leaves [A, B], while finishing a new D gives [A, B, C, D].
     */
    protected void recordPage(String url){ //地址栈跟踪，使不能重复匹配
        boolean hasResult=false;
        for(int i=0 ; i<history.size() ; i++){
            if(hasResult){
                history.remove(i); //删除该地址匹配之后的所有地址
                // Removing shifts the later entries left, so the index steps back to avoid
                // skipping one.
                i--;
            }
            else{
                if(history.get(i).equals(url)){
                    hasResult=true;
                }
            }
        }
        if(!hasResult){
            history.add(url);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_left_btn:
                this.goBackOrFinish();
                break;
            case R.id.tv_exit:
                this.finish();
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_webview);
        this.title = this.getIntent().getStringExtra("name");
        this.initViews();
        this.loadUrlWithTimestamp(this.webView, this.url);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @SuppressLint({"SetJavaScriptEnabled", "NewApi"})
    public void configureWebView(WebView webView) {
        webView.requestFocus();
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);  // 提高渲染的优先级
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);  //设置 WebView 滚动条的样式
        webView.setHorizontalScrollBarEnabled(false);  //水平不显示小滚动条
        WebSettings settings = webView.getSettings();  //获得设置
        settings.setPluginState(WebSettings.PluginState.ON);  //支持插件
        settings.setJavaScriptEnabled(true); // 支持js
        settings.setBlockNetworkImage(false);  //允许加载网络图片
        settings.setDomStorageEnabled(true);  //允许js使用localStorage
        settings.setUseWideViewPort(true);  //使用宽视口
        settings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小
        settings.setSupportZoom(true);   //支持缩放，默认为true。是下面那个的前提。
        settings.setBuiltInZoomControls(true);  //设置内置的缩放控件。
        settings.setDisplayZoomControls(false); //隐藏原生的缩放控件
        // With no cache, every load, including a back step, is fetched from the network again.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);            //关闭webview中缓存
        settings.setAllowFileAccess(false);               //禁止访问文件

        settings.setJavaScriptCanOpenWindowsAutomatically(true);  //支持通过JS打开新窗口
        settings.setLoadsImagesAutomatically(true);        //支持自动加载图片
        settings.setDefaultTextEncodingName("utf-8");//设置编码格式
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        this.webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url)
            {//页面加载完成

                super.onPageFinished(view, url);
                // Feeds the history that goBackOrFinish relies on; this includes redirects and
                // pages reached by goBack.
                recordPage(url);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String urlNewString) {
                // Every navigation stays inside this WebView; returning true stops the default
                // handling after the manual load.
                view.loadUrl(urlNewString);
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                AlertDialog.Builder localBuilder = new AlertDialog.Builder(view.getContext());
                localBuilder.setTitle(getResources().getString(R.string.app_name)).setMessage(message).setPositiveButton("确定", null);
                localBuilder.setCancelable(false);
                localBuilder.create().show();
                // The alert is confirmed at once, so the page's script carries on without waiting
                // for the dialog's button.
                result.confirm();
                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());

                builder.setTitle(getResources().getString(R.string.app_name))
                        .setMessage(message)
                        .setPositiveButton("确定",
                                new AlertDialog.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        result.confirm();
                                    }
                                })
                        .setNeutralButton("取消",
                                new AlertDialog.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        result.cancel();
                                    }
                                });
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        result.cancel();
                    }
                });

               builder.create().show();
               builder.setCancelable(false);
               return true;
            }

            @Override
            public void onProgressChanged(WebView webView, int newProgress) {
                super.onProgressChanged(webView, newProgress);
                // The loading overlay is hidden only at full progress and is never shown again for
                // later pages.
                if (newProgress == 100) {
                    loadingLayout.setVisibility(View.GONE);
                }
            }
        });

        this.webView.loadUrl(url);
    }

    protected void goBackOrFinish(){
        // With fewer than two recorded pages there is nothing to go back to. For example, [A]
        // finishes the screen, while [A, B] drops B and steps back to A; when A finishes again,
        // recordPage finds it last and adds nothing.
        if(history.size()<2 || backDisabled){
            finish();
        }
        else{
            history.remove(history.size()-1);
            this.webView.goBack();
        }
    }

    @Override
    public void onBackPressed() {
        this.goBackOrFinish();
    }

    void loadUrlWithTimestamp(final WebView webView, final String url) {
        // Fetches the server time first, so the page is loaded again once the reply arrives, after
        // the unsigned load started in configureWebView.
        this.apiClient.getHttpUtils().send(HttpRequest.HttpMethod.GET, "http://www.portal.example/tm/device/system_time.do", new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> info) {
                String response = (String) info.result;
                if (JsonUtils.isValidJson(response)) {
                    Gson gson = new Gson();
                    BlendBean blend = (BlendBean) gson.fromJson(response, BlendBean.class);
                    // The value is system_time, a dot, then the SignatureUtil digest of the sign
                    // key, the sign secret and the same time; UrlUtils.appendSignature attaches it
                    // to the URL.
                    response = blend.system_time + "." + SignatureUtil.digest(MyApplication.getSignKey() + MyApplication.getSignSecret() + blend.system_time);
                    webView.loadUrl(UrlUtils.appendSignature(url, response));
                } else {
                    // A reply that is not JSON, or a failed request, falls back to loading the URL
                    // without a signature.
                    webView.loadUrl(url);
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                webView.loadUrl(url);
            }
        });
    }
}
