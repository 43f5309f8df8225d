/*
 * Shows an image in a cropping view under a title bar whose left item cancels and right item
 * confirms. The image comes from the "data" string extra as a file path, or from the intent's data
 * URI when that extra is null or empty. Confirming returns RESULT_OK with the cropped image's path
 * string in a "data" extra; cancelling returns RESULT_CANCELED with no intent.
 */
package com.welrinia.common.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.welrinia.R;
import com.welrinia.common.view.CropImageView;

public class CropImageActivity extends Activity implements View.OnClickListener {
	
	private CropImageView cropImage;
	private TextView tv_left, tv_title, tv_right;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this call has to stay
		// ahead of setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_crop_image);
		initView();
	}

	private void initView() {
		String path = getIntent().getStringExtra("data");
		cropImage = (CropImageView) findViewById(R.id.cropImg);
		tv_left = (TextView) findViewById(R.id.tv_titlebar_left);
		tv_title = (TextView) findViewById(R.id.tv_titlebar_title);
		tv_right = (TextView) findViewById(R.id.tv_titlebar_right);
		
		tv_left.setText(getResources().getString(R.string.cancel));
		tv_title.setText("裁剪图片");
		tv_right.setText(getResources().getString(R.string.ok));
		
		cropImage.setMinCrop(100, 100);
		// A non-empty path wins over the intent data URI, so a caller passing both gets the file
		// path.
		if(!TextUtils.isEmpty(path)){
			cropImage.setImagePath(path);
		}else{
			cropImage.setImageUri(getIntent().getData());
		}
		tv_left.setOnClickListener(this);
		tv_right.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tv_titlebar_left) {
			setResult(RESULT_CANCELED);
			finish();
		} else if (v.getId() == R.id.tv_titlebar_right) {
			// The path comes from the crop view after the user's adjustments, and the caller reads
			// it back under the same "data" key used for input.
			String picPath = cropImage.getCropImageStrPath();
			Intent resultIntent = new Intent();
			resultIntent.putExtra("data", picPath);
			setResult(RESULT_OK, resultIntent);
			finish();
		}
	}

}
