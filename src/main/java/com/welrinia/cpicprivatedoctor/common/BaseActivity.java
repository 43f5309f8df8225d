/*
 * Abstract base for the app's activities. It locks portrait orientation, registers each instance
 * with CommApplication, and runs the subclass hooks initView, initData and setListener in that
 * order. It also installs a handler that sends the user back to login on session-ending error
 * codes. onResume and onPause refresh a network-error banner and forward lifecycle events to Umeng
 * statistics and the push manager.
 */
package com.welrinia.cpicprivatedoctor.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.welrinia.cpicprivatedoctor.R;
import com.welrinia.cpicprivatedoctor.activity.LoginActivity;
import com.welrinia.cpicprivatedoctor.channel.UmengChannel;
import com.welrinia.cpicprivatedoctor.net.NetStatusUtils;
import com.welrinia.cpicprivatedoctor.push.PushManagerImpl;
import com.welrinia.cpicprivatedoctor.utils.ActivityUtils;
import com.lidroid.xutils.HttpUtils_2;

public abstract class BaseActivity extends FragmentActivity implements View.OnClickListener{

    protected Context mContext;
    protected CommApplication mApplication;
    protected RelativeLayout rl_net_error;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);
        mContext = this;
        mApplication = (CommApplication) this.getApplication();
        mApplication.addActivity(this);

        // This may be null when the layout has no rl_net_error view, and watchNetStatus checks for
        // that.
        rl_net_error = (RelativeLayout) findViewById(R.id.rl_net_error);

        initView();
        initData();
        setListener();

        // errorCodeCallBack is a static field, so each newly created activity replaces the handler
        // with one bound to itself. The handler returns true only when the error code forces a
        // logout.
        HttpUtils_2.errorCodeCallBack=new HttpUtils_2.ErrorCodeCallBack() {
            @Override
            public boolean errorCode(String errorCode) {
                boolean isLogout=false;
                if(ErrorCodeManage.isTokenOut(errorCode) ||
                        ErrorCodeManage.isUuidOut(errorCode) ||
                        ErrorCodeManage.isAutoLoginFail(errorCode)){
                    isLogout=true;
                    Toast.makeText(getApplicationContext(),ErrorCodeManage.getSpecialCodeMes(errorCode), Toast.LENGTH_LONG).show();
                    Intent intent=new Intent();
                    // The application's current activity is finished, and it need not be this one.
                    // Stored global values are then cleared, and LoginActivity is started through
                    // this activity.
                    Activity curActivity = mApplication.getCurActivity();
                    if(curActivity!=null){
                        curActivity.finish();
                    }
                    GlobalVarManage.clearVars(getApplicationContext());
                    intent.setClass(getApplicationContext(), LoginActivity.class);
                    startActivity(intent);
                }
                return isLogout;
            }
        };
    }

    /**
     * Shows the banner when no network is connected and hides it otherwise. It runs on every
     * onResume, before super.onResume.
     */
    protected  void watchNetStatus(){
        if(!NetStatusUtils.isNetworkConnected(mContext)) {
            if (rl_net_error != null) {
                rl_net_error.setVisibility(View.VISIBLE);
            }
        }else{
            if(rl_net_error!=null){
                rl_net_error.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Starts cls with an explicit Intent and copies extras only when the bundle is non-null; no
     * request code is involved.
     */
    protected void startActivity(Class cls,Bundle bundle){
        Intent intent = new Intent();
        intent.setClass(mContext,cls);
        if(bundle!=null){
            intent.putExtras(bundle);
        }
        mContext.startActivity(intent);
    }

    protected void startActivityForResult(Class cls,Bundle bundle,int requestCode){
        Intent intent = new Intent();
        intent.setClass(mContext,cls);
        if(bundle!=null){
            intent.putExtras(bundle);
        }
        super.startActivityForResult(intent,requestCode);
    }

    /**
     * Removes this activity from the application's list before finishing, which undoes the
     * addActivity call made in onCreate.
     */
    protected void finishActivity(){
        mApplication.removeActivity(this);
        finish();
    }


    protected abstract void initView();

    protected abstract void initData();

    protected abstract void setListener();

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // For a touch-down that no view consumed, the soft keyboard is hidden if the input method
        // manager reports itself active. The event is still passed on to super.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                InputMethodManager inputMethodManager = (InputMethodManager) this
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                boolean isOpen = inputMethodManager.isActive();
                if (isOpen == true) {
                    ActivityUtils.hideKeyboard(this);
                }
                break;
        }
        return super.onTouchEvent(event);
    }
    @Override
    protected void onPause() {
        // The Umeng call does nothing until UmengChannel.start has been called.
        super.onPause();
        //umeng 数据统计
        UmengChannel.onPause(mContext);
        //友盟push统计时长
        PushManagerImpl.newInstance(mContext).onPause();
    }

    @Override
    protected void onResume() {
        watchNetStatus();
        super.onResume();
        //umeng 数据统计
        UmengChannel.onResume(mContext);
        //友盟push统计时长
        PushManagerImpl.newInstance(mContext).onResume();
    }
}
