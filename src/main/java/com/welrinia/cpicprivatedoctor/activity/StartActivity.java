/*
 * Splash screen that waits three seconds and then opens the guide on first start, the home screen
 * when auto-login is set, or else the login screen, and finishes itself. A Home-key watcher runs
 * only between onResume and onPause. Pressing Home or Back here ends the whole process.
 */
package com.welrinia.cpicprivatedoctor.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import cn.jpush.android.api.JPushInterface;

import com.welrinia.cpicprivatedoctor.R;
import com.welrinia.cpicprivatedoctor.common.BaseActivity;
import com.welrinia.cpicprivatedoctor.common.GlobalVarManage;
import com.welrinia.cpicprivatedoctor.listener.HomeListener;

/**
 * 启动页面
 */
public class StartActivity extends BaseActivity {
	private HomeListener mHomeWatcher;
	/**
	 * A new thread is created on each resume, and the field always holds the most recent one,
	 * which is the one onPause interrupts.
	 */
	private Thread splashThread;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start);
		//检测Home事件
		watchHome();
	}

	@Override
	protected void initView() {
	}

	@Override
	protected void setListener() {
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	protected void initData() {
	}
	@Override
	protected void onResume() {
	    super.onResume();
	    JPushInterface.onResume(this);
	  //开始检测Home事件
	    mHomeWatcher.startWatch();
	    // Splash delay of 3 seconds runs off the UI thread; navigation is posted back with
	    // runOnUiThread. onPause interrupts it, and the next resume starts it again.
	    splashThread = new Thread(){
			public void run(){
			try {
				// An interrupt from onPause during this sleep throws InterruptedException, which
				// the empty catch swallows, so no navigation happens.
				sleep(3*1000);
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						// The first-start check comes first, so the guide wins even when
						// auto-login is also set.
						if (GlobalVarManage.isFirstStart(mContext)) {
							startActivity(GuideActivity.class, null);
						} else if (GlobalVarManage.isAutoLogin(mContext)) {
			                startActivity(HomeActivity.class, null);
			            } else {
			                startActivity(LoginActivity.class, null);
			            }
			            // Finishing the splash means Back on the next screen does not return here.
			            finishActivity();
					}
				});
			} catch (Exception e) {
			}
			
			
		}
			
		};
	    splashThread.start();
	    
	}

	@Override
	protected void onPause() {
	    super.onPause();
	    JPushInterface.onPause(this);
	    splashThread.interrupt();
	  //停止检测Home事件
	    mHomeWatcher.stopWatch();
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the down event of Back is handled; other keys go to the default handling.
		if (event.getAction() == KeyEvent.ACTION_DOWN){
			if(keyCode == KeyEvent.KEYCODE_BACK){
				// System.exit ends the process immediately instead of just finishing this
				// activity.
				System.exit(0);
				return true;
			}
		}
		//未处理的消息交给父类的onKeyDown()方法进行处理
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * 实例化监听Home事件类，监听Home事件
	 */
	private void watchHome(){
		// Called from onCreate, so the watcher exists before onResume calls startWatch.
		mHomeWatcher = new HomeListener(mContext);
		mHomeWatcher.setOnHomePressedListener(new HomeListener.OnHomePressedListener() {
			@Override
			public void onHomePressed() {
				Log.e("按下了Home键", "按下了Home键");
				System.exit(0);		
			}

			@Override
			public void onHomeLongPressed() {
				Log.e("长按Home键", "长按Home键");
			}
		});
	}
	
}
