/*
 * Displays one large image from the "uri" string extra in a zoomable PhotoView through xUtils
 * BitmapUtils, using the drawable named by the "default_image" int extra (default_head when
 * absent) if loading fails. A download routine also builds a spinner dialog and an EMCallBack
 * whose methods update that dialog and the image. On success the callback decodes the local file
 * scaled to the screen and sets isDownloaded. On error it deletes the local file and shows the
 * fallback image. Pressing back reports RESULT_OK only when isDownloaded is set.
 */
package com.welrinia.common.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.ProgressBar;

import com.welrinia.R;
import com.welrinia.common.view.photoview.PhotoView;
import com.easemob.EMCallBack;
import com.easemob.util.EMLog;
import com.easemob.util.ImageUtils;
import com.easemob.util.PathUtil;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

import java.io.File;
import java.util.Map;

/**
 * 下载显示大图
 * 
 */
public class ShowBigImage extends Activity {
	private static final String TAG = "ShowBigImage";
	private ProgressDialog pd;
	private PhotoView image;
	private Bitmap bitmap;
	private boolean isDownloaded;
	/**
	 * Starts as default_head and is replaced in onCreate, so the fallback image always reflects
	 * the intent extra if one was given.
	 */
	private int default_res = R.drawable.default_head;
	private ProgressBar loadLocalPb;
	private String localFilePath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_show_big_image);
		super.onCreate(savedInstanceState);

		image = (PhotoView) findViewById(R.id.bigimage);
		loadLocalPb = (ProgressBar) findViewById(R.id.pb_load_local);
		default_res = getIntent().getIntExtra("default_image", R.drawable.default_head);
		String uri = getIntent().getStringExtra("uri");
		// The display config carries the fallback drawable, so a failed load of the uri shows
		// default_res instead of an empty view.
		BitmapUtils bitmapUtils = new BitmapUtils(this);
		BitmapDisplayConfig displayConfig = new BitmapDisplayConfig();
		displayConfig.setLoadFailedDrawable(getResources().getDrawable(default_res));
		bitmapUtils.display(image, uri, displayConfig);
		
	}
	
	/**
     * 获取图片的本地存储路径
     * @param remoteUrl
     * @return
     */
    public String getLocalFilePath(String remoteUrl){
        // Maps a remote URL to a file in PathUtil's image directory named by the text after the
        // last '/', e.g. "a/b/c.jpg" gives "<image dir>/c.jpg". remoteUrl must not be null, since
        // contains is called on it directly.
        String imageName = null;
        String localPath = null;
        
        // With no '/', the else branch gives the same result the substring would, because
        // lastIndexOf returns -1 and substring(0) is the whole string.
        if (remoteUrl.contains("/")) {
            imageName = remoteUrl.substring(remoteUrl.lastIndexOf("/") + 1);
            localPath = PathUtil.getInstance().getImagePath().getAbsolutePath()+"/"+imageName;
        }else{
            localPath = PathUtil.getInstance().getImagePath().getAbsolutePath()+"/"+remoteUrl;
        }
        return localPath;
    }

	private void downloadImage(final String remoteFilePath, final Map<String, String> headers) {
		String downloadingMsg = getResources().getString(R.string.Download_the_pictures);
		pd = new ProgressDialog(this);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // The dialog cannot be dismissed by tapping outside, so it stays up until one of the
        // callbacks dismisses it.
        pd.setCanceledOnTouchOutside(false);
		pd.setMessage(downloadingMsg);
		pd.show();
        // Kept in a field so the callback methods can read the same local path later.
        localFilePath=getLocalFilePath(remoteFilePath);
		
		EMCallBack callback = new EMCallBack() {

			@Override
			public void onSuccess() {

				// Image and dialog updates are posted with runOnUiThread, so they run on the main
				// thread whichever thread calls the callback.
				runOnUiThread(new Runnable() {
                    
                    @Override
                    public void run() {

                        // show download image directly
                        DisplayMetrics metrics = new DisplayMetrics();
                        getWindowManager().getDefaultDisplay().getMetrics(metrics);
                        int screenWidth = metrics.widthPixels;
                        int screenHeight = metrics.heightPixels;
                        
                        // Decoding against the screen's pixel width and height keeps a large file
                        // from being decoded at its full size.
                        bitmap = ImageUtils.decodeScaleImage(localFilePath, screenWidth, screenHeight);
                        // A null bitmap means decoding failed; the fallback image is shown and
                        // isDownloaded stays false.
                        if (bitmap == null) {
                            image.setImageResource(default_res);
                        } else {
                            image.setImageBitmap(bitmap);
                            isDownloaded = true;
                        }
                        
                        if (pd != null) {
                            pd.dismiss();
                        }
                    }
                });

			}

			@Override
			public void onError(int error, String msg) {
				EMLog.e(TAG, "offline file transfer error:" + msg);
                // The local file is removed on error, so a failed transfer leaves nothing at the
                // local path.
                File file = new File(localFilePath);
                if (file.exists() && file.isFile()) {
                    file.delete();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        pd.dismiss();
                        image.setImageResource(default_res);
                    }
                });
			}

			@Override
			public void onProgress(final int progress, String status) {
				EMLog.d(TAG, "Progress: " + progress);
				final String progressPrefix = getResources().getString(R.string.Download_the_pictures_new);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The message is the prefix followed by the percentage, e.g. a progress of
						// 42 gives the prefix then "42%".
						pd.setMessage(progressPrefix + progress + "%");
					}
				});
			}

		};

	}

	@Override
	public void onBackPressed() {
		// Only a successful decode sets isDownloaded, so a failed or never-finished download ends
		// with the default result.
		if (isDownloaded)
			setResult(RESULT_OK);
		finish();
	}

}
