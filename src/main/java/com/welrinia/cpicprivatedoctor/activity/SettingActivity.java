/*
 * Shows the logged-in patient's name, phone number and avatar on a settings screen, with entries
 * for editing personal info, opening the about page and logging out. initData fills the views from
 * the patient stored by GlobalVarManage. Every onResume, and every return from the edit screen
 * that reports a changed head image, asks PatientModel for fresh patient info. getPatientInfoBack
 * writes the reply into the views and the stored patient, then reloads the avatar and saves its
 * bytes through CachManager. Logout clears the medical-case and image caches before the
 * application ends the login.
 */
package com.welrinia.cpicprivatedoctor.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welrinia.common.base.JsonObject;
import com.welrinia.common.util.BitmapUtil;
import com.welrinia.common.util.ToastUtils;
import com.welrinia.cpicprivatedoctor.R;
import com.welrinia.cpicprivatedoctor.bean.ImageCacheVo;
import com.welrinia.cpicprivatedoctor.bean.MedicalCaseVO;
import com.welrinia.cpicprivatedoctor.bean.Patient;
import com.welrinia.cpicprivatedoctor.bean.RequestCode;
import com.welrinia.cpicprivatedoctor.common.BaseActivity;
import com.welrinia.cpicprivatedoctor.common.ErrorCodeManage;
import com.welrinia.cpicprivatedoctor.common.GlobalVarManage;
import com.welrinia.cpicprivatedoctor.manager.CachManager;
import com.welrinia.cpicprivatedoctor.model.PatientModel;
import com.welrinia.cpicprivatedoctor.view.RoundedImageView;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

/**
 * 设置
 */
public class SettingActivity extends BaseActivity {
    private TextView tv_titlebar_title;//标题栏内容
    private ImageView iv_titlebar_left;//标题栏返回按钮
    private ProgressBar pt_title;//进度条
    
    private PatientModel patientModel;
    private Patient patient;
    
    private RoundedImageView riv_head;//头像
    private TextView tv_set_name;//姓名
    private TextView tv_set_phnumber;//电话
    private RelativeLayout rl_myinfor;//我的信息
    private RelativeLayout rl_aboutus;//关于我们
    private Button bt_logout;//退出
    

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so view lookups made during the base class
        // setup can find their views.
        setContentView(R.layout.activity_setting);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        tv_titlebar_title = (TextView) findViewById(R.id.tv_titlebar_title);
        riv_head = (RoundedImageView) findViewById(R.id.riv_head);
        iv_titlebar_left = (ImageView) findViewById(R.id.iv_titlebar_left);
        rl_myinfor = (RelativeLayout) findViewById(R.id.rl_myinfor);
        rl_aboutus = (RelativeLayout) findViewById(R.id.rl_aboutus);
        pt_title = (ProgressBar) findViewById(R.id.pb_title);
        tv_set_name = (TextView) findViewById(R.id.tv_set_name);
        tv_set_phnumber = (TextView) findViewById(R.id.tv_set_phnumber);
        
        bt_logout = (Button) findViewById(R.id.bt_logout);
        
        pt_title.setVisibility(View.GONE);
    }

    @Override
    protected void setListener() {
        iv_titlebar_left.setOnClickListener(this);
        rl_myinfor.setOnClickListener(this);
        rl_aboutus.setOnClickListener(this);
        bt_logout.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        tv_titlebar_title.setText(R.string.setting);
        // patientModel is created here and is used by onResume and onActivityResult, so initData
        // has to run before either of them.
        patientModel = new PatientModel(mContext);
        
        // The stored patient is dereferenced at once, so a patient must already be saved when this
        // screen opens.
        patient = GlobalVarManage.getPatientInfo(mContext);
        tv_set_name.setText(patient.getPATIENTNAME());
        tv_set_phnumber.setText(patient.getPATIENTPHONE());
        
        // Shows the cached head image straight away; getPatientInfoBack may replace it once the
        // server replies.
        CachManager.setHeadCacheImage(mContext, riv_head, patient.getHEADURL());
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	// Runs on every return to the foreground, including the first display, so the name, phone
    	// and avatar are refreshed from the server each time.
    	patientModel.getPatientInfo(GlobalVarManage.getLoginInfo(mContext).getID(),getPatientInfoBack);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.iv_titlebar_left:
            finishActivity();
            break;
        case R.id.rl_myinfor:
            Bundle bundle = new Bundle();
        	// The current patient object is passed to the edit screen; it is the copy last
        	// replaced by getPatientInfoBack.
        	bundle.putSerializable("patientInfo", patient);
        	// SETTING_INFO must match the case in onActivityResult, or a head change will not
        	// trigger a refresh.
        	startActivityForResult(PatientInfoActivity.class, bundle, RequestCode.SETTING_INFO);
            break;
        case R.id.rl_aboutus:
            startActivity(AboutusActivity.class, null);
            break;
        case R.id.bt_logout://退出
            // The cached medical cases and image entries, including the avatar saved by
            // getPatientInfoBack, are removed before exitLogin is called.
            CachManager.getInstance(mContext).clearAll(MedicalCaseVO.class);
            CachManager.getInstance(mContext).clearAll(ImageCacheVo.class);
            mApplication.exitLogin(this);
            break;
        default:
            break;
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// When the launched screen returns no Intent, the result is ignored.
    	if(data!=null){
    		switch(requestCode){
    			//编辑个人信息
    		case RequestCode.SETTING_INFO:
    			try {
    				// A missing extra reads as false, so the patient info is only fetched again
    				// here when the edit screen explicitly reports a head change.
    				boolean headIsModify=data.getBooleanExtra("com.welrinia.privatdoctor.headChange", false);
    				if(headIsModify){
    					patientModel.getPatientInfo(GlobalVarManage.getLoginInfo(mContext).getID(),getPatientInfoBack);
    				}
				} catch (Exception e) {
					e.printStackTrace();
				}
    			
    			break;
    			
    			
    		}
    	}
    	
    }
    /**
     * 异步请求获得(用户信息)回调
     */
    private RequestCallBack<String> getPatientInfoBack = new RequestCallBack<String>() {
        
        @Override
        public void onSuccess(ResponseInfo<String> responseInfo) {
        	// The reply is first parsed only for its result code, before the context check.
        	JsonObject jsrstObj = ErrorCodeManage.resultToJson(responseInfo.result);
        	// When mContext is null, the reply is dropped without updating anything.
        	if (mContext != null) {
        	if (ErrorCodeManage.isSuccess(jsrstObj.getCode())) {
        		// The same response string is parsed a second time, into a typed Patient.
        		JsonObject<Patient> jsonObject = patientModel.resultToObject(responseInfo.result);
        		// Replaces the field, so a later tap on my-info passes this fresh patient to the
        		// edit screen.
        		patient=jsonObject.getData();
        		tv_set_name.setText(patient.getPATIENTNAME());
        		tv_set_phnumber.setText(patient.getPATIENTPHONE());
        		// Saving here means initData on the next opening starts from this data.
        		GlobalVarManage.savePatientInfo(mContext, patient);//更新用户缓存
        		// When HEADURL is null or empty, no reload happens and the image set in initData
        		// stays.
        		if(patient.getHEADURL()!=null&&!patient.getHEADURL().equals("")){
        			BitmapUtil.loadImage(mContext, riv_head, patient.getHEADURL(), new BitmapLoadCallBack() {

        	            @Override
        	            public void onLoadCompleted(View container, String uri, Bitmap bitmap,
        	                    BitmapDisplayConfig config, BitmapLoadFrom from) {
        	                riv_head.setImageBitmap(bitmap);
        	                // The cache entry keeps the URL, a label built from the name, and the
        	                // bitmap bytes, so the avatar can later be shown from the cache.
        	                ImageCacheVo headCacheVo = new ImageCacheVo();
        	                headCacheVo.url = patient.getHEADURL();
        	                headCacheVo.introduce = "userHead：" + patient.getPATIENTNAME();
        	                headCacheVo.imgBlog = CachManager.getBytesFromBitmap(bitmap);
        	                CachManager.getInstance(mContext).addCache(headCacheVo);
        	            }

        	            @Override
        	            public void onLoadFailed(View container, String uri, Drawable drawable) {
        	                ToastUtils.showErrorToast(mContext, R.string.tip_load_head_failed);
        	            }
        	        });
        		}
        		
            } else {
                // A non-success code is turned into its message and shown as an error toast.
                ToastUtils.showErrorToast(mContext, ErrorCodeManage.getCodeMes(jsrstObj));
            }
        	}
        }
        
    
        @Override
        public void onFailure(HttpException error, String msg) {
            // A network or HTTP failure only shows a generic error toast; the views keep their
            // current values.
            ToastUtils.showErrorToast(mContext, R.string.net_anomaly);
        }
    };
}
