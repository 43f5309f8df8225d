/*
 * Shows the patient profile passed in by the caller and lets the user replace the head image. A
 * tap on the head opens a photo picker once a network connection is found. onActivityResult sends
 * a picked or captured image through cropping and uploads the crop via onSaveHeadCallBack. After a
 * successful upload the callback fetches the patient again, shows the new head and rewrites the
 * cached image row from the old URL to the new one. The back button returns, in the result intent,
 * whether any upload succeeded.
 */
package com.welrinia.cpicprivatedoctor.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welrinia.common.activity.CropImageActivity;
import com.welrinia.common.base.JsonObject;
import com.welrinia.common.util.BitmapUtil;
import com.welrinia.common.util.DialogUtils;
import com.welrinia.common.util.FileUtils;
import com.welrinia.common.util.ToastUtils;
import com.welrinia.cpicprivatedoctor.R;
import com.welrinia.cpicprivatedoctor.bean.ImageCacheVo;
import com.welrinia.cpicprivatedoctor.bean.Patient;
import com.welrinia.cpicprivatedoctor.common.BaseActivity;
import com.welrinia.cpicprivatedoctor.common.ErrorCodeManage;
import com.welrinia.cpicprivatedoctor.common.GlobalVarManage;
import com.welrinia.cpicprivatedoctor.common.UploadRequestCallBack;
import com.welrinia.cpicprivatedoctor.manager.CachManager;
import com.welrinia.cpicprivatedoctor.model.PatientModel;
import com.welrinia.cpicprivatedoctor.net.NetStatusUtils;
import com.welrinia.cpicprivatedoctor.utils.PictureUtil;
import com.welrinia.cpicprivatedoctor.view.RoundedImageView;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.Date;

public class PatientInfoActivity extends BaseActivity {

	private ImageView iv_titlebar_left;
	private TextView tv_titlebar_title;
	private TextView really_name;
	private TextView phone_number;
	private TextView sex;
	private TextView urgent_number;
	private ProgressBar pb_title;
	private RelativeLayout rl_head;
	private RoundedImageView iv_head;
	/**
	 * Local path of the last cropped image, the file handed to the upload.
	 */
	private String imageUrlPath;
	private PatientModel patientModel;
	private UploadRequestCallBack onSaveHeadCallBack;
	/**
	 * URL used for the cache lookup. It starts as the URL passed in and moves to the new URL after
	 * each successful image load, so the next change updates the same cache row.
	 */
	private String oldHeadUrl;

	/**
	 * Set as soon as an upload is accepted, even if the follow-up fetch fails; it is returned to
	 * the caller by the back button.
	 */
	private boolean isModifyHead = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_patientinfor);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initView() {
		tv_titlebar_title = (TextView) findViewById(R.id.tv_titlebar_title);
		iv_titlebar_left = (ImageView) findViewById(R.id.iv_titlebar_left);
		really_name = (TextView) findViewById(R.id.tv_name);
		phone_number = (TextView) findViewById(R.id.tv_phonenb);
		sex = (TextView)findViewById(R.id.tv_sex);
		urgent_number = (TextView) findViewById(R.id.tv_urgentph);
		rl_head = (RelativeLayout) findViewById(R.id.rl_head);
		pb_title = (ProgressBar) findViewById(R.id.pb_title);
		pb_title.setVisibility(View.GONE);
		iv_head = (com.welrinia.cpicprivatedoctor.view.RoundedImageView) findViewById(R.id.iv_head);
	}

	@Override
	protected void setListener() {
		iv_titlebar_left.setOnClickListener(this);
		iv_head.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		// Created before patientModel is assigned below. It uses that field only when called, and
		// uploads start only from onActivityResult, after initData has finished.
		onSaveHeadCallBack = new UploadRequestCallBack(this) {
			@Override
			public void upSuccess(ResponseInfo<String> responseInfo) {
				JsonObject<Boolean> jsonObject = patientModel
						.resultToBoolean(responseInfo.result);
				// The upload response carries only a success code, so the new head URL is obtained
				// by fetching the patient info again.
				if (ErrorCodeManage.isSuccess(jsonObject.getCode())) {
					isModifyHead = true;
					patientModel.getPatientInfo(GlobalVarManage.getLoginInfo(
							mContext).getID(), new RequestCallBack<String>() {
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							JsonObject<Patient> jsonObject = patientModel
									.resultToObject(responseInfo.result);
							if (ErrorCodeManage
									.isSuccess(jsonObject.getCode())) {
								final Patient patient = jsonObject.getData();
								ToastUtils
										.showSuccessToast(mContext,
												R.string.tip_save_head_success);
								BitmapUtil.loadImage(mContext, iv_head,
										patient.getHEADURL(),
										new BitmapLoadCallBack() {
											@Override
											public void onLoadCompleted(
													View container, String uri,
													Bitmap bitmap,
													BitmapDisplayConfig config,
													BitmapLoadFrom from) {
												iv_head.setImageBitmap(bitmap);
												// The cache row found under the old URL gets the new
												// URL and the bitmap bytes. Only the "url" and
												// "imgBlog" columns of the row with that id are
												// written, and with no row for the old URL nothing
												// is stored.
												ImageCacheVo cacheVo = CachManager
														.getImageCache(
																mContext,
																oldHeadUrl);
												if (cacheVo != null) {
													int id = cacheVo.getId();
													cacheVo.url = patient
															.getHEADURL();
													cacheVo.imgBlog = CachManager
															.getBytesFromBitmap(bitmap);
													CachManager
															.getInstance(
																	mContext)
															.update(cacheVo,
																	WhereBuilder
																			.b("id",
																					"=",
																					id),
																	"url",
																	"imgBlog");
												}
												oldHeadUrl = patient
														.getHEADURL();
											}

											@Override
											public void onLoadFailed(
													View container, String uri,
													Drawable drawable) {
												ToastUtils
														.showErrorToast(
																mContext,
																R.string.tip_load_head_failed);
												// A failed image load shows the cached image for the
												// old URL again.
												CachManager
														.setHeadCacheImage(
																mContext,
																iv_head,
																oldHeadUrl);
											}
										});
							} else {
								// The fetch after the upload returned a non-success code, so the
								// head goes back to the cached old image.
								ToastUtils.showErrorToast(mContext,
										R.string.tip_save_head_failed);
								CachManager
										.setHeadCacheImage(mContext, iv_head,
												oldHeadUrl);
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							ToastUtils.showErrorToast(mContext,
									R.string.tip_save_head_failed);
						}
					});
				} else {
					// Upload rejected by the server; the toast text comes from the response's
					// error code.
					ToastUtils.showErrorToast(mContext,
							ErrorCodeManage.getCodeMes(jsonObject));
				}
			}

			@Override
			public void upFailure(HttpException error, String msg) {

			}
		};
		patientModel = new PatientModel(this);
		// The caller must pass a Patient under the "patientInfo" extra; it is read once here.
		Patient patient = (Patient) getIntent().getExtras().get("patientInfo");
		tv_titlebar_title.setText(R.string.myinfor);
		really_name.setText(patient.getPATIENTNAME());
		phone_number.setText(patient.getPATIENTPHONE());
		// Any sex value other than "1", including null, shows the woman label.
		if("1".equals(patient.getPATIENTSEX())){
			sex.setText(R.string.man);
		}else{
			sex.setText(R.string.woman);
		}
		oldHeadUrl = patient.getHEADURL();
		urgent_number.setText(patient.getHURRYMAN());
		CachManager.setHeadCacheImage(mContext, iv_head, patient.getHEADURL());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_titlebar_left:
			Intent resultIntent = new Intent();
			// The result is always RESULT_OK, with this extra telling whether an upload succeeded
			// during this visit.
			resultIntent.putExtra("com.welrinia.privatdoctor.headChange", isModifyHead);
			setResult(RESULT_OK, resultIntent);
			finishActivity();
			break;
		case R.id.iv_head:
			// When offline the picker is not opened at all.
			if (!NetStatusUtils.isNetworkConnected(mContext)) {
				ToastUtils.showErrorToast(mContext, R.string.err_net_not_up_head);
				break;
			}
			DialogUtils.selectPhotoDialog(this,
					R.layout.dialog_photo_from, CameraActivity.class, false,
					R.layout.activity_media_chose, R.id.iv_titlebar_left,
					R.id.tv_titlebar_title, R.id.tv_titlebar_right).show();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any exception in these steps, such as a null intent or missing extras, is caught here
		// and shows the save-failed toast.
		try {
			switch (requestCode) {
			// SELECT_PHOTO returns a list of picked paths, and only the first is sent to
			// cropping. The crop result comes back as code 3.
			case DialogUtils.SELECT_PHOTO:
				Intent intent = new Intent();
				intent.setClass(this, CropImageActivity.class);
				intent.putExtra(
						"data",
						data.getStringArrayListExtra("data")
								.get(0));
				startActivityForResult(intent, 3);
				break;
			case 3:
				if (data != null) {
					// The cropped path is uploaded right away, and the response is handled by
					// onSaveHeadCallBack.
					imageUrlPath = data.getStringExtra("data");
					patientModel.updatePatientHead(
							GlobalVarManage.getLoginInfo(mContext).getID(),
							imageUrlPath, onSaveHeadCallBack);
				}
				break;
			case 4:
				if (data != null) {
					String capturePath = data.getExtras().get("capturePath").toString();
					// Example: a capture with a degree of 90 is decoded, rotated by 90 and saved
					// as a new file named after the current time in milliseconds, and that file is
					// cropped instead. A degree of 0 crops the captured file as it is.
					int degree = BitmapUtil.getBitmapDegree(capturePath);
					if(degree != 0){
						Bitmap bitmap = PictureUtil.getLocalBitmap(capturePath,this);
						bitmap = BitmapUtil.rotateBitmapByDegree(bitmap, degree);
						capturePath = FileUtils.saveBitmap(bitmap,new Date().getTime()+"");
					}
					Intent cropIntent = new Intent();
					cropIntent.setClass(this, CropImageActivity.class);
					cropIntent.putExtra("data", capturePath);
					// Cropping uses the same request code 3 as the picker path, so both paths end
					// in the upload under case 3.
					startActivityForResult(cropIntent, 3);
				}
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtils.showErrorToast(mContext, R.string.tip_save_head_failed);
		}

	}

}
