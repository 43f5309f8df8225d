/*
 * Shows a two-page pager of medical record images: page 0 is the image library and page 1 holds
 * pending images. Users can add an image from the camera or the album, upload it, and delete
 * selected pending images. The add button slides a camera/album menu in and out, and isAddStatu
 * tracks whether the next press opens or closes it. The pending fragment reports edit mode and
 * each selected or deselected image ID through callbacks. Those IDs collect in dltIDs, which
 * drives the title count and the delete request. After a successful upload the current page
 * refreshes and the pager moves to page 1.
 */
package com.welrinia.cpicprivatedoctor.activity.medical;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerTitleStrip;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrinia.common.base.JsonObject;
import com.welrinia.common.util.BitmapUtil;
import com.welrinia.common.util.DialogUtils;
import com.welrinia.common.util.FileUtils;
import com.welrinia.common.util.ToastUtils;
import com.welrinia.cpicprivatedoctor.R;
import com.welrinia.cpicprivatedoctor.activity.CameraActivity;
import com.welrinia.cpicprivatedoctor.common.BaseActivity;
import com.welrinia.cpicprivatedoctor.common.ErrorCodeManage;
import com.welrinia.cpicprivatedoctor.common.GlobalVarManage;
import com.welrinia.cpicprivatedoctor.common.UploadRequestCallBack;
import com.welrinia.cpicprivatedoctor.interfaces.ICallBackNoParam;
import com.welrinia.cpicprivatedoctor.interfaces.ICallBackWithParam;
import com.welrinia.cpicprivatedoctor.interfaces.IRefresh;
import com.welrinia.cpicprivatedoctor.model.CaseModel;
import com.welrinia.cpicprivatedoctor.net.NetStatusUtils;
import com.welrinia.cpicprivatedoctor.utils.PictureUtil;
import com.welrinia.gallery.MediaChoseActivity;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import java.util.ArrayList;
import java.util.Date;

/**
 * 杂项病历图片主页面 1.病历图库 2.待处理图片
 */
public class MedicalActivity extends BaseActivity {

	private View tabMedicalLibBtn;
	private View tabUnCmdBtn;
	private View v_lib_tab, v_unClassfy_tab;
	private TextView tv_titlebar_title;
	private ImageView iv_titlebar_left;
	private TextView tv_default;// 默认文字
	private ImageView img_default;// 默认图片
	private ViewPager m_vp;
	private MedicalLibFragment libFragment;
	private MedicalUnClassifyImgFragment unClassifyFragment;
	private ArrayList<Fragment> fragmentList;
	private PagerTitleStrip pagerTitleStrip;
	private Button addBtn, dltBtn;
	private ImageButton takePic, album;// 拍照 选择相册
	/**
	 * True while the camera/album menu is hidden and addBtn shows the add text. Every open or
	 * close of the menu flips it.
	 */
	private boolean isAddStatu = true;
	ArrayList<String> titleList = new ArrayList<String>();
	private View camAlbumCon;// 照片菜单层
	private CaseModel model;
	private LinearLayout camAlbumBtns;
	/**
	 * Set only through tabEditStatu or just before calling it. Leaving edit mode also clears the
	 * selection.
	 */
	private boolean isEditStatu = false;// true 是编辑状态
	private int curentTabPostion = 0;// 当前切换页面
	/**
	 * False from the start of an upload until either upload callback runs. Only the camera button
	 * checks it.
	 */
	private boolean isUpLoadComplet = true;// true 上传完毕
	/**
	 * Gets one string per selection callback and loses one per deselection callback. It is emptied
	 * whenever edit mode ends or a delete succeeds.
	 */
	private ArrayList<String> dltIDs = new ArrayList<String>();// 要删除的病例图片ID集合

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_medical);
		super.onCreate(savedInstanceState);
		m_vp = (ViewPager) findViewById(R.id.viewpager);
		libFragment = new MedicalLibFragment();
		unClassifyFragment = new MedicalUnClassifyImgFragment();
		// Both fragments ask this activity to close the photo menu. Only the pending fragment
		// reports edit mode and selection changes.
		libFragment.setHidePhotoMenuCallBack(hidePhotoMenuCallback);
		unClassifyFragment.setHidePhotoMenuCallBack(hidePhotoMenuCallback);
		unClassifyFragment.setEditCallBack(editStateTab);
		unClassifyFragment.setSelecteNumBack(setSelectedNum);
		unClassifyFragment.unSelecteBack(unSetSelectedNum);
		// The order here fixes the page indexes: 0 is the library and 1 is pending. titleList must
		// follow the same order, because the adapter indexes both lists by position.
		fragmentList = new ArrayList<Fragment>();
		fragmentList.add(libFragment);
		fragmentList.add(unClassifyFragment);
		titleList.add("病历图库");
		titleList.add("待处理图片");
		m_vp.setAdapter(new MyViewPagerAdapter(getSupportFragmentManager()));
		m_vp.setOffscreenPageLimit(0);
		m_vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// The stored index tells a finished upload which page to refresh.
				curentTabPostion = position;
				hidePhotMenu();
				if (fragmentList.get(position) instanceof IRefresh) {
					((IRefresh) fragmentList.get(position)).refreshData();
				}
				// Returning to the library ends edit mode, because edit mode belongs to the
				// pending page.
				if (position == 0) {// lib
					v_lib_tab.setVisibility(View.VISIBLE);
					v_unClassfy_tab.setVisibility(View.GONE);
					// 打开隐藏编辑
					if (isEditStatu) {
						isEditStatu = false;
						tabEditStatu(false);
					}

				} else if (position == 1) {// unclassfy
					v_lib_tab.setVisibility(View.GONE);
					v_unClassfy_tab.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		// Starts one full own height below its place (Y from 1.0 to 0.0) and slides up into view
		// over 500 ms. mHiddenAction does the reverse.
		mShowAction = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 1.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		mShowAction.setDuration(500);
		mHiddenAction = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 1.0f);
		mHiddenAction.setDuration(500);
		mHiddenAction.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The animation only moves the drawing. The menu is set to GONE here so it stops
				// taking touches once it has slid out.
				camAlbumCon.setVisibility(View.GONE);
			}
		});

	}

	// 隐藏照片菜单
	private void hidePhotMenu() {
		// When the menu is open, this simulates a press on addBtn so the usual close path runs:
		// text reset, hide animation and flag flip. When the menu is already hidden it does
		// nothing.
		if (isAddStatu == true) {
		} else {
			addBtn.performClick();
		}
	}

	private ICallBackNoParam hidePhotoMenuCallback = new ICallBackNoParam() {

		@Override
		public void callBack() {
			hidePhotMenu();
		}
	};

	private TranslateAnimation mShowAction;
	private TranslateAnimation mHiddenAction;

	// 执行切换viewPage完成动画
	private void uploadCompletToFrame2() {
		// Closes any open menu before moving to the pending page, where a new upload shows up.
		hidePhotMenu();
		m_vp.setCurrentItem(1);
	}

	public class MyViewPagerAdapter extends FragmentPagerAdapter {
		public MyViewPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Returns the instances made in onCreate instead of new ones, so the callbacks wired
			// there stay attached.
			return fragmentList.get(position);
		}

		@Override
		public int getCount() {
			return fragmentList.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titleList.get(position);
		}
	}

	// 编辑状态
	private void tabEditStatu(boolean isEdit) {
		// Leaving edit mode restores the title and add button, tells the fragment to drop its
		// selection, and clears dltIDs.
		isEditStatu = isEdit;
		if (isEdit == true) {
			addBtn.setVisibility(View.GONE);
			dltBtn.setVisibility(View.VISIBLE);
			iv_titlebar_left.setImageResource(R.drawable.cancel);
		} else {
			addBtn.setVisibility(View.VISIBLE);
			dltBtn.setVisibility(View.GONE);
			iv_titlebar_left.setImageResource(R.drawable.left);
			tv_titlebar_title.setText(R.string.case_history);
			unClassifyFragment.cancelEditState();
			dltIDs.clear();// 清空要删除的图片
		}

	}

	private ICallBackWithParam editStateTab = new ICallBackWithParam() {

		@Override
		public void callBack(Object obj) {
			// Only the text "true" (any case) enters edit mode. Any other value leaves it.
			boolean isEditState = Boolean.parseBoolean(obj.toString());
			tabEditStatu(isEditState);
		}

	};
	// 已选数量
	private ICallBackWithParam setSelectedNum = new ICallBackWithParam() {

		@Override
		public void callBack(Object obj) {
			// Parsing and re-printing turns, for example, "007" into "7". A non-numeric value
			// throws NumberFormatException.
			int id = Integer.parseInt(obj.toString());
			dltIDs.add("" + id);
			// With two IDs selected the title reads "已选择2个".
			tv_titlebar_title.setText("已选择" + dltIDs.size() + "个");
		}

	};

	private ICallBackWithParam unSetSelectedNum = new ICallBackWithParam() {

		@Override
		public void callBack(Object obj) {
			int id = Integer.parseInt(obj.toString());
			// Removes the first string equal to the ID, or nothing if the ID is absent.
			dltIDs.remove("" + id);
			tv_titlebar_title.setText("已选择" + dltIDs.size() + "个");
		}

	};

	// 选择照片 相机图片/相册图片
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// SELECT_PHOTO and 4 match the startActivityForResult calls for the album and the
		// camera. resultCode is not checked; a cancel with null data is skipped.
		switch (requestCode) {
		case DialogUtils.SELECT_PHOTO:// 相册
			try {
				if (data != null) {
					ArrayList<String> selectedImagePathes = data
							.getStringArrayListExtra("data");
					// Only the first chosen path is uploaded. An empty list throws and is caught
					// below.
					String imageUrlPath = selectedImagePathes.get(0);
					uploadCase(imageUrlPath);
					// The menu was open to reach this button, so the flip returns the flag to
					// true. The menu is hidden at once, without the slide animation.
					isAddStatu = isAddStatu == true ? false : true;
					addBtn.setText(R.string.btn_add_record);
					camAlbumCon.setVisibility(View.GONE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 4:// 相机
			try {
				if (data != null) {
					String imageUrlPath = data.getStringExtra("capturePath");
					// 旋转图片
					int degree = BitmapUtil.getBitmapDegree(imageUrlPath);
					// A photo that is not upright is decoded, rotated and saved under a new file
					// named by the current milliseconds. That new path is uploaded instead of the
					// capture.
					if (degree != 0) {
						Bitmap bitmap = BitmapUtil.rotateBitmapByDegree(
								PictureUtil.getLocalBitmap(imageUrlPath, this),
								degree);
						imageUrlPath = FileUtils.saveBitmap(bitmap,
								"" + new Date().getTime());
					}
					uploadCase(imageUrlPath);
					isAddStatu = isAddStatu == true ? false : true;
					addBtn.setText(R.string.btn_add_record);
					camAlbumCon.setVisibility(View.GONE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}

	private void uploadCase(String imgUrl) {
		// 上传到后台
		if (!NetStatusUtils.isNetworkConnected(mContext)) {
			ToastUtils.showErrorToast(mContext, R.string.err_net_not_up);
		} else {
			// A missing network only shows a toast, so the flag stays true and the menu stays as
			// it was.
			isUpLoadComplet = false;
			model.saveSickRecord(GlobalVarManage.getPatientID(mContext),
					imgUrl, new UploadRequestCallBack(mContext) {
						@Override
						public void upSuccess(ResponseInfo<String> responseInfo) {
							// The flag is reset before the context check so a later capture is not
							// blocked.
							isUpLoadComplet = true;
							if (mContext == null) {
								return;
							}
							JsonObject<String> jsonObject = model
									.resultToStr(responseInfo.result);
							if (ErrorCodeManage.isSuccess(jsonObject.getCode()) == true) {
								ToastUtils.showSuccessToast(mContext,
										R.string.upload_success);
								((IRefresh) fragmentList
										.get(curentTabPostion)).refreshData();
								uploadCompletToFrame2();
							} else {
								ToastUtils.showErrorToast(mContext,
										ErrorCodeManage.getCodeMes(jsonObject));
							}
						}

						@Override
						public void upFailure(HttpException error, String msg) {
							isUpLoadComplet = true;
							ToastUtils.showErrorToast(mContext,
									R.string.upload_fail);
						}
					});
		}
	}

	@Override
	protected void initView() {
		tabMedicalLibBtn = findViewById(R.id.medicalLibBtn);
		tabUnCmdBtn = findViewById(R.id.unCmdBtn);

		tv_titlebar_title = (TextView) findViewById(R.id.tv_titlebar_title);
		tv_titlebar_title.setText(R.string.case_history);
		iv_titlebar_left = (ImageView) findViewById(R.id.iv_titlebar_left);

		tv_default = (TextView) findViewById(R.id.textView);
		img_default = (ImageView) findViewById(R.id.imageView);

		v_lib_tab = findViewById(R.id.v1_set_line);
		v_unClassfy_tab = findViewById(R.id.v2_set_line);
		addBtn = (Button) findViewById(R.id.addBtn);

		dltBtn = (Button) findViewById(R.id.dltBtn);

		camAlbumBtns = (LinearLayout) findViewById(R.id.camAlbumBtns);
		takePic = (ImageButton) findViewById(R.id.takePic);
		album = (ImageButton) findViewById(R.id.albumBtn);
		// Same view as camAlbumBtns. It starts hidden so the first addBtn press opens it.
		camAlbumCon = findViewById(R.id.camAlbumBtns);
		camAlbumCon.setVisibility(View.GONE);
	}

	@Override
	protected void setListener() {
		iv_titlebar_left.setOnClickListener(this);
		addBtn.setOnClickListener(this);
		takePic.setOnClickListener(this);
		album.setOnClickListener(this);
		dltBtn.setOnClickListener(this);

		tabMedicalLibBtn.setOnClickListener(this);
		tabUnCmdBtn.setOnClickListener(this);

		camAlbumBtns.setOnClickListener(this);

	}

	@Override
	protected void initData() {
		// uploadCase uses this model.
		model = new CaseModel(this);
		curentTabPostion = 0;
		tv_titlebar_title.setText(R.string.case_history);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.medicalLibBtn:
			m_vp.setCurrentItem(0);
			break;
		case R.id.unCmdBtn:
			m_vp.setCurrentItem(1);
			break;
		case R.id.addBtn:
			// Shows the menu and flips isAddStatu after the branch. hidePhotMenu reuses this same
			// toggle path.
			if (isAddStatu == true) {
				addBtn.setText(R.string.cancel);
				// 弹出菜单
				camAlbumCon.startAnimation(mShowAction);
				camAlbumCon.setVisibility(View.VISIBLE);
			} else {
				addBtn.setText(R.string.btn_add_record);
				camAlbumCon.startAnimation(mHiddenAction);
			}
			isAddStatu = isAddStatu == true ? false : true;

			break;

		case R.id.dltBtn:
			if (dltIDs.size() == 0) {
				ToastUtils.showErrorToast(mContext, R.string.tip_dlt_no_img);
			} else {
				// Turns the list text "[3, 7]" into "3,7" for the delete request.
				String ids = dltIDs.toString().replace("[", "")
						.replace("]", "").replace(" ", "");
				unClassifyFragment.deleteUnClassfyImg(ids,dltSuccessCB);
			}
			break;
		case R.id.takePic:
			// 相机
			if (isUpLoadComplet == true) {
				Intent intentCam = new Intent(getBaseContext(),
						CameraActivity.class);
				// Request code 4 is matched by case 4 in onActivityResult.
				startActivityForResult(intentCam, 4);
			} else {
				ToastUtils.showErrorToast(mContext, R.string.tip_wait_upload);
			}

			break;
		case R.id.albumBtn:
			// 打开相册
			Intent intentAlbum = new Intent(MedicalActivity.this,
					MediaChoseActivity.class);
			// The gallery gets a layout and its title bar view IDs. It returns paths in the "data"
			// string list that onActivityResult reads.
			intentAlbum.putExtra("chose_mode", 0);
			intentAlbum.putExtra("layoutId",
					R.layout.activity_media_chose);
			intentAlbum.putExtra("id_tv_left",
					R.id.iv_titlebar_left);
			intentAlbum.putExtra("id_tv_title",
					R.id.tv_titlebar_title);
			intentAlbum.putExtra("id_tv_right",
					R.id.tv_titlebar_right);
			startActivityForResult(intentAlbum, DialogUtils.SELECT_PHOTO);
			break;
		case R.id.iv_titlebar_left:
			// The left title button first leaves edit mode. It closes the page only when not in
			// edit mode.
			if (isEditStatu == true) {// 编辑状态
				isEditStatu = false;
				tabEditStatu(false);
			} else {
				finishActivity();
			}
			break;
		default:
			break;
		}
	}
	//删除成功
	private ICallBackNoParam dltSuccessCB=new ICallBackNoParam() {
		
		@Override
		public void callBack() {
			// Runs after the fragment finishes a delete, dropping the sent IDs and leaving edit
			// mode.
			dltIDs.clear();
			tabEditStatu(false);
			
		}
	};

}
