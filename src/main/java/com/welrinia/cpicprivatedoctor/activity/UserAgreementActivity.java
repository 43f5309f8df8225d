/*
 * Shows the user agreement, an HTML page bundled in the app assets, in a WebView under a title bar
 * whose back button closes the screen.
 */
package com.welrinia.cpicprivatedoctor.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welrinia.cpicprivatedoctor.R;
import com.welrinia.cpicprivatedoctor.common.BaseActivity;

/**
 * 用户协议
 */
public class UserAgreementActivity extends BaseActivity {
    private TextView tv_titlebar_title;//标题栏内容
    private ImageView iv_titlebar_left;//标题栏返回按钮
    private ProgressBar pb_title;//进度条
    private WebView wv_useragreement;//用户协议网页视图
    

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_useragreement);
        super.onCreate(savedInstanceState);
        // wv_useragreement is only assigned in initView, so this line needs initView to have run
        // inside super.onCreate.
        wv_useragreement.getSettings().setJavaScriptEnabled(true);
        // With a WebViewClient set, links in the page load inside this WebView instead of being
        // handed to an external browser.
        wv_useragreement.setWebViewClient(new WebViewClient() {
        });
        wv_useragreement.loadUrl("file:///android_asset/useragreement.html");
    }

    @Override
    protected void initView() {
        tv_titlebar_title = (TextView) findViewById(R.id.tv_titlebar_title);
        iv_titlebar_left = (ImageView) findViewById(R.id.iv_titlebar_left);
        wv_useragreement = (WebView) findViewById(R.id.wv_useragreement);
        pb_title = (ProgressBar) findViewById(R.id.pb_title);
        
        // The title bar progress bar is hidden because this screen never shows loading progress.
        pb_title.setVisibility(View.GONE);
    }

    @Override
    protected void setListener() {
        iv_titlebar_left.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        tv_titlebar_title.setText(R.string.useragreement);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // The title bar back button is the only registered click target, so it is the only case
        // handled here.
        case R.id.iv_titlebar_left:
            finishActivity();
            break;
        default:
            break;
        }
    }
}
