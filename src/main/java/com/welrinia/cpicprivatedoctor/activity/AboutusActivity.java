/*
 * Shows an about screen: the title bar gets the about-us title and a back button that closes it,
 * and the body shows the installed version name followed by a suffix string resource.
 */
package com.welrinia.cpicprivatedoctor.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welrinia.cpicprivatedoctor.R;
import com.welrinia.cpicprivatedoctor.common.BaseActivity;

/**
 * 关于我们
 */
public class AboutusActivity extends BaseActivity {
    private TextView tv_ver;
    private ProgressBar pt_title;
    private ImageView iv_titlebar_left;
    private TextView tv_titlebar_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_aboutus);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        tv_ver = (TextView) findViewById(R.id.tv_ver);
        iv_titlebar_left = (ImageView) findViewById(R.id.iv_titlebar_left);
        tv_titlebar_title = (TextView) findViewById(R.id.tv_titlebar_title);
        pt_title = (ProgressBar) findViewById(R.id.pb_title);
        // The title bar's progress spinner is not used on this screen, so it is hidden.
        pt_title.setVisibility(View.GONE);
    }

    @Override
    protected void setListener() {
        iv_titlebar_left.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        tv_titlebar_title.setText(R.string.aboutus);
        String verName = "";
        try {
            // Any lookup failure is swallowed, which leaves the version name empty so only the
            // suffix string is shown.
            verName = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
        } catch (Exception e) {}
        tv_ver.setText(verName+getString(R.string.ban));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Only the back icon is handled, and it closes the screen through the base class's
            // finishActivity.
            case R.id.iv_titlebar_left:
                finishActivity();
                break;
        }
    }
}
