/*
 * Runs a full-screen camera screen in two modes on top of BaseCameraActivity. In capture mode the
 * capture and quit buttons show. Once the base class reports a saved temporary photo through
 * saveTempCompleted, the screen switches to save mode with back and save buttons. Save moves the
 * photo from tempCachePath to a new media file, announces it to the album and returns its path to
 * the caller. Back deletes the temporary photo and restarts the preview, and quit releases the
 * camera and closes.
 */
package com.welrinia.cpicprivatedoctor.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;

import com.welrinia.common.cam.BaseCameraActivity;
import com.welrinia.common.util.FileUtils;
import com.welrinia.common.util.ToastUtils;
import com.welrinia.cpicprivatedoctor.R;

import java.io.File;

public class CameraActivity extends BaseCameraActivity {

	public static final int MEDIA_TYPE_IMAGE = 1;
	public static final int MEDIA_TYPE_VIDEO = 2;

	// 返回按钮
	private ImageButton backBtn;

	// 照相按钮
	private ImageButton captureButton;

	// 取消照相按钮
	private ImageButton quitCamBtn;

	// 保存按钮
	private ImageButton saveBtn;

	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature has to be requested before any content view is set, so both calls come
		// before super.onCreate. The lookups below expect the layout to be in place once it
		// returns.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);

		backBtn = (ImageButton) findViewById(R.id.cam_back);
		saveBtn = (ImageButton) findViewById(R.id.cam_save);
		quitCamBtn = (ImageButton) findViewById(R.id.cam_quit);
		captureButton = (ImageButton) findViewById(R.id.cam_capture);

		/**
		 * 保存照片
		 */
		saveBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// The temp photo is moved to a new media file. If the temp file is missing or
				// can't be moved, the user is told and the screen stays.
				File newFile = FileUtils
						.getOutputMediaFile(MEDIA_TYPE_IMAGE);
				File tempFile = new File(tempCachePath);
				if (!tempFile.exists() || !tempFile.renameTo(newFile)) {
					ToastUtils.showErrorToast(context, "照片保存失败");
					return;
				}

				// The new file is announced to the album only after a successful move.
				FileUtils.broadCastAlbum(context,newFile.getPath(),newFile.getName());

				// The caller gets result code 4 with the saved file path under the capturePath
				// extra.
				Intent intent = new Intent();
                intent.putExtra("capturePath",newFile.getPath());
				setResult(4, intent);
                finish();
			}

        });

		/**
		 * 取消拍照
		 */
		quitCamBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
                // The camera is released before finishing so it is not held after this screen
                // closes.
                releaseCamera();
                CameraActivity.this.finish();
			}

		});

		/**
		 * 拍照
		 */
		captureButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				takePicture();
			}

		});

		/**
		 * 进入拍照界面
		 */
		backBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Discards the unsaved photo before returning to capture mode.
				File tempFile = new File(tempCachePath);
                if(tempFile.exists()){
                    tempFile.delete();
                }
                tabToCapture();
			}
		});

    }

	/**
	 * 切换到保存界面
	 */
	private void tabToSave(){
		captureButton.setVisibility(View.GONE);
		quitCamBtn.setVisibility(View.GONE);
		backBtn.setVisibility(View.VISIBLE);
        saveBtn.setVisibility(View.VISIBLE);
	}

	/**
	 * 切换到拍照界面
	 */
	private void tabToCapture(){
        // The preview is restarted before the capture buttons reappear, so the viewfinder is live
        // when they do.
        startPreview();
		captureButton.setVisibility(View.VISIBLE);
		quitCamBtn.setVisibility(View.VISIBLE);
		backBtn.setVisibility(View.GONE);
        saveBtn.setVisibility(View.GONE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void setContent() {
		setContentView(R.layout.activity_camera);
		// Kept for the toast and album calls made inside the save listener.
		context = this;
	}

	@Override
	protected void setPreViewCon() {
		previewCon = ((ViewGroup) findViewById(R.id.camera_preview));
	}

	@Override
	protected void saveTempCompleted(String tempCachePath) {
		// Switches to save mode; the save handler takes the path from the tempCachePath field.
		tabToSave();
	}

}
