/*
 * Base for a camera screen. onCreate builds the layout, then inserts a SurfaceView into the
 * subclass's previewCon. Preview can only start once both the camera is open and the surface
 * exists, and these happen in either order. So startPreview is called from onResume and again from
 * surfaceCreated, and whichever comes second starts the preview. onPause releases the camera, so
 * every resume reopens it. takePicture writes the JPEG bytes to one fixed cache file, overwriting
 * the previous shot, and then hands the path to saveTempCompleted.
 */
package com.welrinia.common.cam;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 相机界面基类：在子类给出的 previewCon 中放一个 SurfaceView 显示预览，
 * takePicture 把 JPEG 写到 tempCachePath 后回调 saveTempCompleted。
 * 相机在 onResume 打开、onPause 释放。
 */
public abstract class BaseCameraActivity extends Activity implements SurfaceHolder.Callback {

	/** 拍照临时文件路径 */
	protected String tempCachePath;
	/** 预览容器，由 setPreViewCon 赋值 */
	protected ViewGroup previewCon;

	private Camera mCamera;
	private SurfaceHolder mHolder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Order matters: setPreViewCon must assign previewCon before the addView below, or that
		// call fails with a NullPointerException.
		setContent();
		setPreViewCon();
		tempCachePath = new File(getExternalCacheDir(), "camera_temp.jpg").getPath();
		SurfaceView surfaceView = new SurfaceView(this);
		surfaceView.getHolder().addCallback(this);
		previewCon.addView(surfaceView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	protected void onResume() {
		super.onResume();
		startPreview();
	}

	@Override
	protected void onPause() {
		super.onPause();
		releaseCamera();
	}

	/** 设置界面布局 */
	protected abstract void setContent();

	/** 给 previewCon 赋值 */
	protected abstract void setPreViewCon();

	/** 照片已写入 tempCachePath */
	protected abstract void saveTempCompleted(String tempCachePath);

	/** 打开相机（若未打开）并开始预览；预览画面要等 surface 创建后才显示 */
	protected void startPreview() {
		try {
			if (mCamera == null) {
				// The camera is opened only when none is held, so repeated calls from onResume and
				// surfaceCreated reuse one instance.
				mCamera = Camera.open();
				// 预览和照片都按当前屏幕方向转正
				Camera.CameraInfo info = new Camera.CameraInfo();
				Camera.getCameraInfo(0, info);
				// Adding 360 before the modulo keeps the result non-negative. For example, sensor
				// 90 in portrait (0) gives 90, while sensor 90 with the display at 270 gives (90 -
				// 270 + 360) % 360 = 180. setRotation applies the same angle to the saved JPEG.
				int degree = (info.orientation - displayDegree() + 360) % 360;
				mCamera.setDisplayOrientation(degree);
				Camera.Parameters params = mCamera.getParameters();
				params.setRotation(degree);
				mCamera.setParameters(params);
			}
			// mHolder is null until surfaceCreated. In that case this call only opens the camera,
			// and the later surfaceCreated call attaches the surface and starts the preview.
			if (mHolder != null) {
				mCamera.setPreviewDisplay(mHolder);
				mCamera.startPreview();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Releasing on failure leaves mCamera null, so the next resume or surface creation
			// tries a fresh open.
			releaseCamera();
			Toast.makeText(this, "无法打开相机", Toast.LENGTH_SHORT).show();
		}
	}

	private int displayDegree() {
		switch (getWindowManager().getDefaultDisplay().getRotation()) {
		case Surface.ROTATION_90:
			return 90;
		case Surface.ROTATION_180:
			return 180;
		case Surface.ROTATION_270:
			return 270;
		default:
			return 0;
		}
	}

	/** 拍照，照片写入 tempCachePath 后调用 saveTempCompleted；预览停在拍下的画面 */
	protected void takePicture() {
		if (mCamera == null) return;
		mCamera.takePicture(null, null, new Camera.PictureCallback() {
			@Override
			public void onPictureTaken(byte[] data, Camera camera) {
				try {
					FileOutputStream out = new FileOutputStream(tempCachePath);
					out.write(data);
					out.close();
					saveTempCompleted(tempCachePath);
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(BaseCameraActivity.this, "照片保存失败", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/** 停止预览并释放相机 */
	protected void releaseCamera() {
		if (mCamera != null) {
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mHolder = holder;
		startPreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Clearing the holder stops a later startPreview from attaching a surface that no longer
		// exists. The camera itself stays open until onPause.
		mHolder = null;
		if (mCamera != null) {
			mCamera.stopPreview();
		}
	}
}
