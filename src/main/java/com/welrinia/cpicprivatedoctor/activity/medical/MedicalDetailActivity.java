/*
 * Shows one medical record image full size with its time, using a record passed as a serializable
 * intent extra. The large image is first looked up in a local cache by its URL. On a hit the
 * stored bytes are decoded directly. On a miss the image is downloaded with a progress view and,
 * unless the intent asks otherwise, stored for next time. Any exception while loading is
 * swallowed, leaving the views as they were.
 */
package com.welrinia.cpicprivatedoctor.activity.medical;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrinia.common.util.BitmapUtil;
import com.welrinia.common.view.ProgressImageVIew;
import com.welrinia.common.view.photoview.PhotoView;
import com.welrinia.cpicprivatedoctor.R;
import com.welrinia.cpicprivatedoctor.bean.ImageCacheVo;
import com.welrinia.cpicprivatedoctor.bean.MedicalCaseVO;
import com.welrinia.cpicprivatedoctor.common.BaseActivity;
import com.welrinia.cpicprivatedoctor.manager.CachManager;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.db.sqlite.Selector;

public class MedicalDetailActivity extends BaseActivity {
	private TextView tv_titlebar_title;
	private ImageView iv_titlebar_left;
	private PhotoView vp_treat_image_detal;// 比例放大图
	private TextView medicalTime;// 时间
	private MedicalCaseVO mVo;
	private ProgressImageVIew imgProgress;// 进度条


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_medical_detail);
		super.onCreate(savedInstanceState);

	}

	@Override
	protected void initView() {
		tv_titlebar_title = (TextView) findViewById(R.id.tv_titlebar_title);
		tv_titlebar_title.setText(R.string.case_detail);
		iv_titlebar_left = (ImageView) findViewById(R.id.iv_titlebar_left);
		vp_treat_image_detal=(PhotoView) findViewById(R.id.vp_treat_image_detal);
		medicalTime=(TextView)findViewById(R.id.medical_time);
		imgProgress=(ProgressImageVIew)findViewById(R.id.imgProgress); 
		// The title bar progress bar is hidden; the image uses its own progress view.
		findViewById(R.id.pb_title).setVisibility(View.GONE);

	}

	@Override
	protected void setListener() {
		iv_titlebar_left.setOnClickListener(this);

	}

	@Override
	protected void initData() {
		try {
			mVo=(MedicalCaseVO)this.getIntent().getExtras().getSerializable("com.welrinia.privatedoctor.medical.caseData");		
			// Fetches the first cache row whose url column equals the record's large image URL.
			ImageCacheVo imgVo=CachManager.getInstance(mContext).findFirst(Selector.from(ImageCacheVo.class).where("url", "=", mVo.getBigImgUrl()));
			if(imgVo!=null&&imgVo.imgBlog!=null){
				// Decodes the whole stored byte array; decodeByteArray gives null if the bytes are
				// not a valid image.
				Bitmap cachedBitmap = BitmapFactory.decodeByteArray(imgVo.imgBlog, 0, imgVo.imgBlog.length);
				vp_treat_image_detal.setImageBitmap(cachedBitmap);
			}else{	
				final String bigUrl=mVo.getBigImgUrl();
				// Shows default_medical until the download finishes. imgProgress reports progress
				// meanwhile.
				BitmapUtil.loadImageView(mContext, bigUrl, vp_treat_image_detal,imgProgress, R.drawable.default_medical, new BitmapLoadCallBack(){

					@Override
					public void onLoadCompleted(View container, String uri,
							Bitmap bitmap, BitmapDisplayConfig config,
							BitmapLoadFrom from) {
							// On success the bytes are stored under the same URL, so the next
							// opening is a cache hit, when the list asked for it. Failures store
							// nothing and are retried next time.
							if(!getIntent().getBooleanExtra("com.welrinia.privatedoctor.medical.needSaveCache", true)) return;
							ImageCacheVo cacheVo=new ImageCacheVo();
							cacheVo.url=bigUrl;
							cacheVo.imgBlog=CachManager.getBytesFromBitmap(bitmap);
							CachManager.getInstance(mContext).addCache(cacheVo);	
					
					}
	
					@Override
					public void onLoadFailed(View container, String uri,
							Drawable drawable) {
						
					}
					
				});		
			}			
			
			// Runs after either branch. An earlier exception skips it, and the catch below leaves
			// the time blank.
			medicalTime.setText(mVo.getFullTimeStr());

		} catch (Exception e) {
		}
		

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_titlebar_left:
			// The left title button simply closes the page.
			finishActivity();
			break;
		default:
			break;
		}

	}

}
