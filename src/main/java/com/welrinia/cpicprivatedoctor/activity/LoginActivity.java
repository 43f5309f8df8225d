/*
 * Runs the phone-number login screen: the user requests an SMS code, enters or receives it,
 * accepts the agreement and logs in. getVcode first fetches a token, then asks for a code and
 * starts a 60-second countdown that blocks repeat requests. An SMS receiver, registered between
 * onStart and onStop, fills the code field through a main-thread Handler. login validates the
 * inputs, calls loginCode and then getUuid, saving LoginInfo after each step, registers push by
 * device alias and opens HomeActivity. The isRead flag, toggled by read, gates login, and the
 * login button stays disabled while a request chain is in flight.
 */
package com.welrinia.cpicprivatedoctor.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsMessage;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welrinia.common.base.JsonObject;
import com.welrinia.common.util.BitmapUtil;
import com.welrinia.common.util.ToastUtils;
import com.welrinia.common.util.ValidateUtils;
import com.welrinia.cpicprivatedoctor.R;
import com.welrinia.cpicprivatedoctor.bean.LoginInfo;
import com.welrinia.cpicprivatedoctor.bean.Patient;
import com.welrinia.cpicprivatedoctor.common.BaseActivity;
import com.welrinia.cpicprivatedoctor.common.ErrorCodeManage;
import com.welrinia.cpicprivatedoctor.common.GlobalVarManage;
import com.welrinia.cpicprivatedoctor.manager.AppConfig;
import com.welrinia.cpicprivatedoctor.model.LoginModel;
import com.welrinia.cpicprivatedoctor.net.NetStatusUtils;
import com.welrinia.cpicprivatedoctor.push.PushManagerImpl;
import com.welrinia.cpicprivatedoctor.push.PushUser;
import com.welrinia.cpicprivatedoctor.utils.UniAlias;
import com.welrinia.cpicprivatedoctor.view.RoundedImageView;
import com.lidroid.xutils.HttpUtils_2;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

/**
 * 登录界面
 */
public class LoginActivity extends BaseActivity{

    /**
     * Shows the cached patient's head image, which initData loads when patient info exists.
     */
    private RoundedImageView iv_login_head;
    private EditText tvPhone,tvCode;//手机号,验证码输入框
    /** 用户协议已读勾选项 */
    private TextView tvIsRead;
    private TextView tvAgreement;
    private Button btCode,btnLogin;
    /**
     * Guards getVcode: cleared when a valid number starts a request and set back to true only on
     * the UI thread after the countdown ends, so clicks in between return at once.
     */
    private boolean isCanGetCode = true;
    /**
     * Number of one-second ticks in the countdown loop; the remaining seconds shown on the button
     * are computed from the constant 60 separately.
     */
    private int time = 60;
    /**
     * Starts true to match the selected icon and the full-opacity login button set in initView;
     * login refuses to run while it is false.
     */
    private boolean isRead=true;
    /**
     * Created during field initialization with this activity as its argument, before onCreate
     * runs.
     */
    LoginModel loginModel = new LoginModel(this);
    /**
     * Matches the system broadcast for incoming SMS; onStart uses it to register smsBR.
     */
    private IntentFilter intentFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
    /**
     * The no-argument constructor binds to the looper of the thread that constructs the activity,
     * the main thread, so handleMessage may update the EditText.
     */
    private Handler myHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // msg.obj always holds the four-character string cut from the SMS body by
            // smsBroadcastReceiver.
            tvCode.setText((String) msg.obj);
        }
    };
    /**
     * Registered in onStart and unregistered in onStop, so it only listens while the screen is
     * visible.
     */
    private smsBroadcastReceiver smsBR = new smsBroadcastReceiver();
    private Patient patient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_login);
        super.onCreate(savedInstanceState);
        // Stores true as the login status through GlobalVarManage whenever this screen is created,
        // before any login request has been made.
        GlobalVarManage.setLoginStatus(mContext,true);

    }

    public void read(View view) {
        Resources res = getResources();
        // Branches on the state before the toggle: true means the user is unticking, so the icon
        // switches to unselected and the login button is dimmed to alpha 100 of 255; false
        // restores the selected icon and full opacity.
        if(isRead){
            Drawable img = res.getDrawable(R.drawable.login_icon_unselect);
            // setCompoundDrawables uses the drawable's own bounds, so they are set to its minimum
            // size; without them the icon would have no size.
            img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
            tvIsRead.setCompoundDrawables(img, null, null, null);
            btnLogin.getBackground().setAlpha(100);//0~255透明度值

        }else {
            Drawable img = res.getDrawable(R.drawable.login_icon_select);
            img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
            tvIsRead.setCompoundDrawables(img, null, null, null);
            btnLogin.getBackground().setAlpha(255);
        }
        // Same as isRead = !isRead; flipped after the visuals are changed.
        this.isRead=!isRead ? true : false;
    }

    /**
     * 登录
     * @param view
     */
    public void login(final View view) {
        // Checks run in a fixed order and each stops at its first failure with its own toast:
        // agreement, empty phone, empty code, phone format, then a code shorter than 4 characters.
        if(!isRead){
            ToastUtils.showErrorToast(mContext, "请确认已阅读用户协议");
            return;
        }
        if(TextUtils.isEmpty(tvPhone.getText().toString())){
            ToastUtils.showErrorToast(mContext,"手机号不能为空");
            return;
        }
        if(TextUtils.isEmpty(tvCode.getText().toString())){
            ToastUtils.showErrorToast(mContext,"短信验证码不能为空");
            return;
        }
        if(!ValidateUtils.isMobile(tvPhone.getText().toString())){
            ToastUtils.showErrorToast(mContext,"手机号格式不正确");
            return;
        }
        // An empty code has already returned above, so only the length test decides here; for
        // example a three-digit code is rejected.
        if(!TextUtils.isEmpty(tvCode.getText().toString())){
            if(tvCode.getText().toString().length()<4){
                ToastUtils.showErrorToast(mContext,"验证码不正确");
                return;
            }
        }

        // Disables the tapped button so a second tap cannot start another login; every failure
        // branch below re-enables it, while full success finishes the activity instead.
        view.setEnabled(false);

        // The device alias from UniAlias is sent along with the phone number and code.
        loginModel.loginCode(tvPhone.getText()+"", tvCode.getText()+"", UniAlias.getAlias(getApplicationContext()), new RequestCallBack<String>() {
            Dialog load=null;
            ProgressBar progress;
            @Override
            public void onStart() {
                // Builds a loading dialog that outside touches cannot dismiss; it is closed in
                // both onSuccess and onFailure of this request and is not shown during the getUuid
                // call.
                load = new Dialog(mContext, R.style.dialog_untran);
                View view = View.inflate(LoginActivity.this.mContext, R.layout.dialog_loading, null);
                load.setContentView(view);
                progress = (ProgressBar) view.findViewById(R.id.pb_loading);

                progress.setVisibility(View.VISIBLE);

                load.setCanceledOnTouchOutside(false);
                load.show();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                load.dismiss();
                // The body is parsed twice: once generically to read the status and message, and
                // again into a typed LoginInfo only when the status is success.
                com.welrinia.common.base.JsonObject jsonResult = ErrorCodeManage.resultToJson(responseInfo.result);
                if (ErrorCodeManage.isSuccess(jsonResult)) {
                    //保存用户名,密码到本地
                    JsonObject<LoginInfo> jsonObject = loginModel.resultToObject(responseInfo.result);
                    // Starts from the locally stored LoginInfo and overwrites the password, ID and
                    // phone number; it is final so the nested getUuid callback can add the UUID to
                    // the same object.
                    final LoginInfo locInfo = GlobalVarManage.getLoginInfo(mContext);
                    locInfo.setPASSWORD(jsonObject.getData().getPASSWORD());
                    locInfo.setID(jsonObject.getData().getID());
                    locInfo.setPhoneNum(tvPhone.getText() + "");
                    //完成账号绑定
                    GlobalVarManage.saveLoginInfo(mContext,locInfo);
                    mApplication.isLogined = true;
                    //完成后去获取uuid
                    loginModel.getUuid(tvPhone.getText() + "",locInfo.getPASSWORD(), new RequestCallBack<String>() {
                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            JsonObject jsonResult = ErrorCodeManage.resultToJson(responseInfo.result);
                            if (ErrorCodeManage.isSuccess(jsonResult)) {
                                JsonObject<LoginInfo> uuidJsonObject = loginModel.resultToObject(responseInfo.result);
                                String uuid = uuidJsonObject.getData().getUUID();
                                // The UUID goes both into the static HttpUtils_2.UUID field and
                                // into locInfo, which is saved below.
                                HttpUtils_2.UUID = uuid;
                                locInfo.setUUID(uuid);

                                //注册推送（用户别名）
                                PushUser pushUser=new PushUser();
                                pushUser.setAlias(UniAlias.getAlias(mContext));
                                Log.e("注册Push的IMEI     ", UniAlias.getAlias(mContext));
                                // Push is resumed first if it was stopped, then registered with
                                // the device alias.
                                if (PushManagerImpl.newInstance(mContext).isPushStopped()) {
                                    PushManagerImpl.newInstance(mContext).resumePush();
                                }
                                PushManagerImpl.newInstance(mContext).registPushByAlias(pushUser);

                                GlobalVarManage.saveLoginInfo(getApplicationContext(), locInfo);
                                GlobalVarManage.setIsAutoLogin(mContext, true);
                                // Auto-login is enabled, HomeActivity is started, and
                                // finishActivity is called on this screen.
                                startActivity(HomeActivity.class, null);
                                finishActivity();
                            } else {
                                view.setEnabled(true);
                                ToastUtils.showErrorToast(mContext, jsonResult.getMsg());
                            }

                        }

                        // Only the button and a toast are reset here; the LoginInfo saved and the
                        // isLogined flag set above are left as they are.
                        @Override
                        public void onFailure(HttpException error, String msg) {
                            ToastUtils.showErrorToast(mContext, R.string.server_error);
                            view.setEnabled(true);
                        }

                    });

                } else {
                    view.setEnabled(true);
                    ToastUtils.showErrorToast(mContext, jsonResult.getMsg());
                }


            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // Network failure of loginCode closes the dialog, re-enables the button and shows
                // the generic server error.
                load.dismiss();
                view.setEnabled(true);
                ToastUtils.showErrorToast(mContext,R.string.server_error);
            }
        });

    }

    /**
     * Clears only the phone field; the code field keeps its text.
     */
    public void delPhoneCode(View view) {
       tvPhone.setText("");
    }

    /**
     * 获取验证码
     * @param view
     */
    public void getVcode(View view) {
        //点击开关阻断
        if(!isCanGetCode){
            return;
        }
        //判断网络是否连接
        if(!NetStatusUtils.isNetworkConnected(mContext)){
            ToastUtils.showErrorToast(mContext,R.string.net_error);
            return;
        }
        //判断是否是手机号码
        boolean isPhone = ValidateUtils.isMobile(tvPhone.getText() + "");
        // The flag is cleared only for a valid number, so an invalid entry gets a toast and can be
        // retried immediately.
        if(isPhone){
            //阻断开关
            isCanGetCode = false;
            //先获取令牌
            loginModel.getToken(AppConfig.getUnifiedAskCode(), new RequestCallBack<String>() {
                // The token request and the countdown below start together, and the countdown runs
                // its full length whether or not the token or code request succeeds.
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    JsonObject jsonResult = ErrorCodeManage.resultToJson(responseInfo.result);
                    if(ErrorCodeManage.isSuccess(jsonResult)){
                        JsonObject<LoginInfo> jsonObject = loginModel.resultToObject(responseInfo.result);
                        String token = jsonObject.getData().getTOKEN();
                        // The token is kept in the static HttpUtils_2.TOKEN and saved through
                        // GlobalVarManage before getCode is sent, so the code request is only
                        // issued after a token has been obtained.
                        HttpUtils_2.TOKEN = token;
                        GlobalVarManage.setToken(getApplicationContext(), token);
                        //获取随机验证码
                        loginModel.getCode(tvPhone.getText() + "", new RequestCallBack<String>() {
                            @Override
                            public void onSuccess(ResponseInfo<String> responseInfo) {
                                JsonObject codeResult = ErrorCodeManage.resultToJson(responseInfo.result);
                                if (ErrorCodeManage.isSuccess(codeResult)) {
                                    //当测试模式的时候，验证码会在返回信息的Message字段，其他线上模式会再下发
                                    if (AppConfig.isReleaseMode() == false) {
                                        // Outside release mode the response carries the code in
                                        // its data's MessageCode, which is parsed and written
                                        // straight into the code field.
                                        JsonObject<LoginModel.MsgCode> msgCodeJsonObject = loginModel.resultToMsg(responseInfo.result);
                                        if (ErrorCodeManage.isSuccess(msgCodeJsonObject.getCode())) {
                                            String msgCode = msgCodeJsonObject.getData().getMessageCode();
                                            tvCode.setText(msgCode);
                                        }
                                    }
                                    // Independently of the mode, when the phone field holds
                                    // exactly this number the code from the response is also
                                    // filled in the same way.
                                    if("13000000000".equals(tvPhone.getText().toString())){
                                        JsonObject<LoginModel.MsgCode> msgCodeJsonObject = loginModel.resultToMsg(responseInfo.result);
                                        if (ErrorCodeManage.isSuccess(msgCodeJsonObject.getCode())) {
                                            String msgCode = msgCodeJsonObject.getData().getMessageCode();
                                            tvCode.setText(msgCode);
                                        }
                                    }
                                } else {
                                    ToastUtils.showErrorToast(LoginActivity.this, codeResult.getMsg());
                                }
                            }

                            @Override
                            public void onFailure(HttpException error, String msg) {
                                ToastUtils.showErrorToast(mContext, R.string.net_anomaly);
                            }
                        });

                    }else {
                        ToastUtils.showErrorToast(mContext, jsonResult.getMsg());
                    }
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    ToastUtils.showErrorToast(mContext,R.string.net_anomaly_check);
                    Log.e("", "                  " + msg);
                }
            });


            //开启线程,让按钮倒计时展示
            new Thread(){
                @Override
                public void run() {
                    //循环TIME
                    for(int i=0;i<time;i++){
                        // Sleeps before each update, so the first label appears one second after
                        // the click.
                        try {
                            Thread.sleep(1000);
                        } catch (Exception e) {
                        }
                        // Counts down from 60: i = 0 shows 60S, i = 59 shows 1S, and the loop ends
                        // after about 60 seconds.
                        final int t = 60 - i;
                        //更改按钮文字,切回UI线程更新
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Views may only be changed on the UI thread, so each tick is
                                // posted with runOnUiThread; t is final so the Runnable can
                                // capture it.
                                btCode.setText("已发送" + t + "S");
                                btCode.setBackgroundResource(R.drawable.login_bg_vcode_has);
                            }
                        });

                    }
                    //完成后开关打开
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Re-enables requests on the UI thread, the same thread that reads the
                            // flag in getVcode, while restoring the button text and background.
                            isCanGetCode = true;
                            btCode.setText("获取验证码");
                            btCode.setBackgroundResource(R.drawable.login_bg_vcode_un);
                        }
                    });

                }

            }.start();
        }else {
            ToastUtils.showErrorToast(mContext, "手机号格式不正确");
        }
    }

    @Override
    protected void initView() {

        iv_login_head = (RoundedImageView) findViewById(R.id.iv_login_head);
        tvPhone = (EditText) findViewById(R.id.tv_phone);
        tvCode = (EditText) findViewById(R.id.tv_vcode);

        btCode = (Button) findViewById(R.id.bt_vcode_icon);
        tvIsRead = (TextView) findViewById(R.id.tv_xy_note);
        tvAgreement = (TextView) findViewById(R.id.tv_xy);
        btnLogin = (Button) findViewById(R.id.btn_login);
        btnLogin.getBackground().setAlpha(255);


    }

    @Override
    protected void setListener() {
        // Tapping the agreement note toggles isRead through read; tapping the agreement title
        // opens UserAgreementActivity.
        tvIsRead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                read(v);
            }
        });

        tvAgreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(UserAgreementActivity.class, null);
            }
        });

    }

    @Override
    protected void initData() {
        //获取是被别人挤下来回到登录页面，弹出一个框提示
        boolean isLogout = getIntent().getBooleanExtra("logout", false);
        // The extra defaults to false, so a normal launch shows no toast.
        if(isLogout) {
            ToastUtils.showErrorToast(mContext, "您的账号已在别处登录");
        }
        //缓存中获取图标,没取到就显示默认的
        patient = GlobalVarManage.getPatientInfo(mContext);
        // With no cached patient, the image view keeps whatever the layout gives it.
        if (patient != null){
            BitmapUtil.loadImageView(mContext,patient.getHEADURL(),iv_login_head,R.drawable.login_bg_top);//第四个参数是没取到时候展示的图标
        }

    }

    /**
     * Left empty; the clicks on this screen go through the named handler methods and the listeners
     * in setListener.
     */
    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onStart() {
        super.onStart();
        //注册监听服务
        registerReceiver(smsBR, intentFilter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // smsBR is never reassigned, so each onStop unregisters the receiver that the matching
        // onStart registered.
        if(smsBR!=null){
            //解注册
            unregisterReceiver(smsBR);
        }
    }

    /**
     * 广播监听服务器下发短信并读取内容
     * 发送消息给UI LINE ,更新验证码
     */
    private class smsBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // 获得收到的短信内容,放入短信对象数组,生成一个短信
            Object[] objs = (Object[]) intent.getExtras().get("pdus");
            // An incoming SMS arrives as an array of PDUs in the pdus extra; each one is decoded
            // and checked separately, so a message split into parts is examined part by part.
            SmsMessage[] smsMessage = new SmsMessage[objs.length];
            // 循环获得短信
            for (int i = 0; i < objs.length; i++) {
                smsMessage[i] = SmsMessage.createFromPdu((byte[]) objs[i]);
                String msgCode = smsMessage[i].getMessageBody();
                // Only bodies starting with this prefix are used; characters 8 through 11 (end
                // index 12 exclusive) are taken as the code, so the body must be at least 12
                // characters long or substring throws.
                if(msgCode.startsWith("验证码是")) {
                    Message msg = Message.obtain();
                    msg.obj = msgCode.substring(8, 12);
                    // Handing the code to myHandler sets tvCode on the main thread, because
                    // onReceive does not write to the view directly.
                    myHandler.sendMessage(msg);
                }
            }
        }
    }
}
