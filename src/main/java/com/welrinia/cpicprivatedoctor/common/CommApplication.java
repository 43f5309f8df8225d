/*
 * Bootstraps the app process and holds the state that screens and callbacks share. At startup it
 * sets the release mode, the analytics channel, an HTTP error-code hook, a connectivity receiver,
 * push handling and file logging. A static list of live activities is filled and emptied by the
 * screens themselves; the network banner, push-logout, forced-logout and logout paths read it to
 * update or finish screens. Re-login is a chain of three nested requests: token, then password
 * login, then uuid. Each step runs only inside the previous step's success callback, and the login
 * state is saved only at the end.
 */
package com.welrinia.cpicprivatedoctor.common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.welrinia.common.base.JsonObject;
import com.welrinia.common.log.SLog;
import com.welrinia.common.util.ToastUtils;
import com.welrinia.cpicprivatedoctor.R;
import com.welrinia.cpicprivatedoctor.activity.HomeActivity;
import com.welrinia.cpicprivatedoctor.activity.LoginActivity;
import com.welrinia.cpicprivatedoctor.activity.MessageActivity;
import com.welrinia.cpicprivatedoctor.activity.smallCase.SmallCaseActivity;
import com.welrinia.cpicprivatedoctor.bean.LoginInfo;
import com.welrinia.cpicprivatedoctor.channel.UmengChannel;
import com.welrinia.cpicprivatedoctor.manager.AppConfig;
import com.welrinia.cpicprivatedoctor.model.LoginModel;
import com.welrinia.cpicprivatedoctor.model.PatientModel;
import com.welrinia.cpicprivatedoctor.net.NetBroadcastReceiver;
import com.welrinia.cpicprivatedoctor.net.NetChangedListener;
import com.welrinia.cpicprivatedoctor.net.NetStatusUtils;
import com.welrinia.cpicprivatedoctor.push.OpenNotificationListerer;
import com.welrinia.cpicprivatedoctor.push.PushManagerImpl;
import com.welrinia.cpicprivatedoctor.push.PushMessageBean;
import com.welrinia.cpicprivatedoctor.push.PushUser;
import com.welrinia.cpicprivatedoctor.push.ReceiveMessageListener;
import com.welrinia.cpicprivatedoctor.push.ReceiveNotificationListener;
import com.welrinia.cpicprivatedoctor.utils.LogUtil;
import com.welrinia.cpicprivatedoctor.utils.UniAlias;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils_2;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 单例
 *
 */
public class CommApplication extends Application {

    /**
     * Set in onCreate, so getAppContext returns null if called before the application has been
     * created.
     */
    private static Context appContext;

    /**
     * 文件大小
     */
    private static final long logFileSize = 20 * 1024;

    /**
     * 消息退出标志
     */
    public static String MSG_LOGOUT = "4";

    /**
     * 所有活动的Activity
     */
    private static List<Activity> activities = new ArrayList<Activity>();

    public static Context getAppContext() {
        return appContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first so that everything started below can already use getAppContext.
        appContext = getApplicationContext();

        // Runs before the later steps that read AppConfig values, such as the private key in
        // authorizationFail and the debug flag in initPush.
        AppConfig.setVersionMode(AppConfig.VERSION_RELEASE);

        UmengChannel.start();
        UmengChannel.init(appContext);

        // 授权失败处理
        authorizationFail();
        // 监听网络状态
        lookNetStatus();
        // 初始化推送
        initPush(getApplicationContext());
        LogUtil.LEVEL = 1;
        com.welrinia.common.log.LogUtil.context = this;
        // Reads the stored login info and dereferences it directly, so
        // GlobalVarManage.getLoginInfo must return an object even before any login.
        com.welrinia.common.log.LogUtil.userId = GlobalVarManage.getLoginInfo(this).getID();

        // The path is computed before SLog.config, which receives it together with the size
        // constant.
        logFilePath = initLogPath();
        SLog.config(this, true, logFilePath, logFileSize);
    }

    private String logFilePath;

    /**
     * With external storage mounted the result is <external storage>/ask/log/log.txt, and the
     * directory is created when missing; otherwise it is <app cache dir>/log.txt.
     */
    public String initLogPath() {
        File file;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            file = new File(Environment.getExternalStorageDirectory() + "/ask/log");
            if (!file.exists()) {
                file.mkdirs();
            }
        } else {
            file = getApplicationContext().getCacheDir();

        }
        return file.getPath() + "/log.txt";
    }

    /**
     * Only one receiver is held; each call of the setter below replaces the previous one, and
     * initPush forwards every received notification to it.
     */
    public interface ReceiveNotifyListener {
        void receiveNotification(PushMessageBean notificationMessage);
    }

    private ReceiveNotifyListener receiveListener;

    public void setReceiveNotificationListener(ReceiveNotifyListener listener) {
        this.receiveListener = listener;
    }

    public interface OpenNotifyListener {
        void openNotification(PushMessageBean notificationMessage);
    }

    /**
     * Called after the open-notification handler in initPush has started any target activity, so
     * it runs even when no activity was chosen.
     */
    private OpenNotifyListener openListener;

    public void setOpenNotificationLiserer(OpenNotifyListener liserer) {
        this.openListener = liserer;
    }

    /**
     * The receiver is registered on the application, not on a screen, and reacts to
     * CONNECTIVITY_ACTION broadcasts. An existing receiver is reused, but each call registers it
     * again.
     */
    private void lookNetStatus() {
        if (netBroadcastReceiver == null) {
            netBroadcastReceiver = new NetBroadcastReceiver();
        }
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(netBroadcastReceiver,
                intentFilter);
        netBroadcastReceiver.setNetChangedListener(new NetChangedListener() {
            @Override
            public void onNetChanged() {

                // Looked up in the front activity only; it stays null when no activity is
                // registered or that layout has no rl_net_error view, and the show/hide steps
                // below then do nothing.
                RelativeLayout rl_net_error = null;
                if (activities.size() > 0) {
                    rl_net_error = (RelativeLayout) activities.get(activities.size() - 1).findViewById(R.id.rl_net_error);
                    if (NetStatusUtils.isNetworkConnected(getApplicationContext())) {
                        Activity activity = activities.get(activities.size() - 1);
                        // On a restored connection the front HomeActivity is told
                        // setSelectHelp(true); other screens only lose the banner.
                        if (activity instanceof HomeActivity){
                            ((HomeActivity)activity).setSelectHelp(true);
                        }
                    }
                }
                if (!NetStatusUtils.isNetworkConnected(getApplicationContext())) {
                    if (rl_net_error != null) {
                        rl_net_error.setVisibility(View.VISIBLE);
                    }

                } else {
                    if (rl_net_error != null) {
                        rl_net_error.setVisibility(View.GONE);

                    }

                }

                // CONNECTIVITY_ACTION is a sticky broadcast, so a callback can arrive right at
                // registration. The first callback therefore only clears the flag, and only later
                // callbacks with a connection and auto-login enabled call autoLogin.
                if (firstRun) {
                    firstRun = !firstRun;
                } else {
                    if (NetStatusUtils.isNetworkConnected(getApplicationContext()) && GlobalVarManage.isAutoLogin(getApplicationContext())) {
                        com.welrinia.cpicprivatedoctor.utils.LogUtil.e("CommApplication ", " CommApplication中自动登录 ");
                        autoLogin();
                    }
                }

            }
        });
    }

    /**
     * Starts true and is set false by the first connectivity callback; it is never set back.
     */
    private boolean firstRun = true;

    /**
     * Runs the re-login chain: getToken, then loginByHiddenPassword, then getUuid, each started
     * from the previous step's success branch. A failed token request or result shows a toast. A
     * failed password login, or one whose code is not "102", ends the chain with nothing shown.
     * Only a successful uuid step sets isLogined and saves the updated login info.
     */
    public void autoLogin() {
        final LoginModel loginModel = new LoginModel(getApplicationContext());
        final LoginInfo loginInfo = GlobalVarManage.getLoginInfo(getApplicationContext());

        loginModel.getToken(AppConfig.getUnifiedAskCode(), new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {

                // Parsed first into an untyped JsonObject just to check the result code; the typed
                // LoginInfo parse follows only when it equals "100000000000".
                JsonObject jsrsltobj = ErrorCodeManage.resultToJson(responseInfo.result);


                if (ErrorCodeManage.isSuccess(jsrsltobj.getCode())) {

                    JsonObject<LoginInfo> jsonObject = loginModel.resultToObject(responseInfo.result);
                    String token = jsonObject.getData().getTOKEN();

                    // The token goes into the static HttpUtils_2.TOKEN, into GlobalVarManage and
                    // onto the local loginInfo. That local copy is saved only when the later uuid
                    // step succeeds.
                    HttpUtils_2.TOKEN = token;
                    GlobalVarManage.setToken(getApplicationContext(), token);
                    loginInfo.setTOKEN(token);

                    PushUser pushUser =new PushUser();
                    pushUser.setAlias(UniAlias.getAlias(getApplicationContext()));
                    Log.e("注册Push的IMEI     ",UniAlias.getAlias(getApplicationContext()));
                    PushManagerImpl.newInstance(getApplicationContext()).registPushByAlias(pushUser);

                    // With no stored password the chain stops here and opens LoginActivity;
                    // FLAG_ACTIVITY_NEW_TASK is required because the start comes from the
                    // application context, not from an activity.
                    if (TextUtils.isEmpty(loginInfo.getPASSWORD())) {
                        Intent intent = new Intent(getApplicationContext(),
                                LoginActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } else {

                        loginModel.loginByHiddenPassword(loginInfo.getPhoneNum(), loginInfo.getPASSWORD(), UniAlias.getAlias(getApplicationContext()), new RequestCallBack<String>() {
                            @Override
                            public void onSuccess(ResponseInfo<String> responseInfo) {
                                JsonObject<LoginInfo> jsonObject = loginModel.resultToObject(responseInfo.result);
                                // Login success is the code "102" (LOGIN_SUCCESS), not the
                                // "100000000000" that isSuccess checks in the other two steps.
                                if (ErrorCodeManage.LOGIN_SUCCESS.CODE().equals(jsonObject.getCode())) {
                                    String patientId = jsonObject.getData().getID();
                                    loginInfo.setID(patientId);

                                    loginModel.getUuid(loginInfo.getPhoneNum(), loginInfo.getPASSWORD(), new RequestCallBack<String>() {
                                        @Override
                                        public void onSuccess(ResponseInfo<String> responseInfo) {
                                            JsonObject<LoginInfo> jsonObject = loginModel.resultToObject(responseInfo.result);
                                            if (ErrorCodeManage.isSuccess(jsonObject.getCode())) {

                                                // The only place in this class that sets isLogined
                                                // to true.
                                                isLogined = true;

                                                String uuid = jsonObject.getData().getUUID();
                                                HttpUtils_2.UUID = uuid;
                                                loginInfo.setUUID(uuid);
                                                GlobalVarManage.saveLoginInfo(getApplicationContext(), loginInfo);

                                            } else {
                                                // A code ending in "999" means the account is active
                                                // on another phone. The stored vars are cleared,
                                                // every registered activity is finished and the list
                                                // emptied, and LoginActivity opens with the "logout"
                                                // extra set to true.
                                                if (ErrorCodeManage.isLoginOnOther(jsonObject.getCode())) {

                                                    ToastUtils.showErrorToast(getApplicationContext(), ErrorCodeManage.getSpecialCodeMes(jsonObject.getCode()));
                                                    GlobalVarManage.clearVars(getApplicationContext());
                                                    CommApplication.this.clearActivities();
                                                    Intent intent = new Intent(getApplicationContext(),
                                                            LoginActivity.class);
                                                    intent.putExtra("logout", true);
                                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                    getApplicationContext().startActivity(intent);
                                                } else {
                                                    ToastUtils.showErrorToast(getApplicationContext(), ErrorCodeManage.getCodeMes(jsonObject));
                                                }

                                            }


                                        }

                                        @Override
                                        public void onFailure(HttpException e, String s) {
                                            ToastUtils.showErrorToast(getApplicationContext(), s);

                                        }
                                    });

                                }


                            }

                            @Override
                            public void onFailure(HttpException e, String s) {


                            }
                        });


                    }


                } else {
                    ToastUtils.showErrorToast(getApplicationContext(), ErrorCodeManage.getCodeMes(jsrsltobj));
                }

            }

            @Override
            public void onFailure(HttpException e, String s) {
                ToastUtils.showErrorToast(getApplicationContext(), s);
            }
        });
    }

    /**
     * 授权失败处理
     */
    public void authorizationFail() {
        // Installs a static hook on HttpUtils_2. It returns true and forces exitLogin for codes
        // ending in "202" (token expired) or "204" (uuid invalid), and false for any other code.
        // For both codes getSpecialCodeMes finds a local message, because both are in
        // ErrorCodeManage.codes.
        HttpUtils_2.errorCodeCallBack = new HttpUtils_2.ErrorCodeCallBack() {
            @Override
            public boolean errorCode(String errorCode) {
                boolean result = false;
                if (ErrorCodeManage.isTokenOut(errorCode) || ErrorCodeManage.isUuidOut(errorCode)) {
                    result = true;
                    ToastUtils.showErrorToast(getApplicationContext(), ErrorCodeManage.getSpecialCodeMes(errorCode));
                    exitLogin(getApplicationContext());
                }
                return result;
            }
        };
        HttpUtils_2.privateKeyValue = AppConfig.getPrivateKeyValue();

    }

    //监听网络状态变化的广播接收器
    public NetBroadcastReceiver netBroadcastReceiver;

    /**
     * Set true only at the end of a successful autoLogin chain, and set false by the push logout
     * message and by both branches of exitLogin.
     */
    public boolean isLogined = false;

    /**
     * Starts push with the debug flag, sets the icon and registers the push receiver, then
     * attaches three listeners: message (remote logout), open (navigation) and receive
     * (forwarding).
     */
    public void initPush(Context context) {

        PushManagerImpl.newInstance(context).initPush(AppConfig.isDebugMode());
        //设置推送图标
        PushManagerImpl.newInstance(context).setNotificationIcon(R.drawable.notify_icon, R.drawable.notify_icon
        );
        //注册推送广播接收者
        PushManagerImpl.newInstance(context).registPushBroadcastReceiver();


        PushManagerImpl.newInstance(context).setReceiveMessageListener(new ReceiveMessageListener() {

            @Override
            public void receiveMessageListener(PushMessageBean message) {

                String result = message.getMessage();
                Gson gson = new Gson();
                // The message body is itself JSON and is parsed into a Message. Only the code
                // MSG_LOGOUT ("4") acts; any other code is ignored.
                PushMessageBean.Message msg = gson.fromJson(result, PushMessageBean.Message.class);
                if (MSG_LOGOUT.equals(msg.getCode())) {
                    GlobalVarManage.clearVars(getApplicationContext());
                    isLogined = false;
                    // Every activity except LoginActivity, matched by simple class name, is
                    // finished, but the list itself is not cleared here.
                    for (Activity activity : activities) {
                        if (!activity.getClass().getSimpleName().equals(LoginActivity.class.getSimpleName())) {
                            activity.finish();
                        }
                    }

                    Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("logout", true);
                    getApplicationContext().startActivity(intent);


                    PushManagerImpl.newInstance(context).registPushByAlias(null);

                }


            }
        });

        //推送消息打开监听
        PushManagerImpl.newInstance(context).setOpenNotificationListener(new OpenNotificationListerer() {

            @Override
            public void openNotification(
                    PushMessageBean message) {
                Intent hIntent = new Intent();
                Gson gson = new Gson();
                // The target is picked from the extras' messageType: null or empty opens
                // MessageActivity, and "1" opens SmallCaseActivity. Any other value leaves the
                // intent without a component, so nothing is started.
                PushMessageBean.Message msg = gson.fromJson(message.getExtras(), PushMessageBean.Message.class);
                String msgType = msg.getMessageType();
                if (msgType == null || msgType.equals("")) {

                    hIntent.setClass(getApplicationContext(), MessageActivity.class);
                    hIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                } else {
                    if (msgType.equals("1")) {
                        hIntent.setClass(getApplicationContext(), SmallCaseActivity.class);
                        hIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                }

                if (hIntent.getComponent() != null) {
                    startActivity(hIntent);
                }
                if (openListener != null) {
                    openListener.openNotification(message);
                }

            }
        });

        //接收通知监听
        PushManagerImpl.newInstance(context).setReceiveNotificationListener(new ReceiveNotificationListener() {

            @Override
            public void receiveNotificationListener(PushMessageBean message) {
                Log.e("", "接收到了通知");
                if (receiveListener != null) {
                    receiveListener.receiveNotification(message);
                }
            }
        });

    }

    /**
     * 将Activity注册到程序中,方便统一销毁管理
     *
     * @param activity
     */
    public void addActivity(Activity activity) {
        // No duplicate check, so an activity added twice appears twice and is finished twice by
        // clearActivities.
        activities.add(activity);
    }

    /**
     * 利用activity集合管理当前所有的Activity
     *
     * @param activity
     */
    public void removeActivity(Activity activity) {
        // Removes only the first occurrence of the activity.
        activities.remove(activity);
    }

    /**
     * 清空所有活动窗口
     */
    public void clearActivities() {
        // Finishes every registered activity, LoginActivity included, then empties the list in one
        // step after the loop.
        for (Activity activity : activities) {
            activity.finish();
        }
        activities.clear();
    }

    /**
     * Returns the most recently added activity that has not been removed, or null when the list is
     * empty.
     */
    public Activity getCurActivity() {

        if (activities.size() > 0) {
            return activities.get(activities.size() - 1);
        } else {
            return null;
        }

    }


    /**
     * Sends a logout request for the stored phone number. Both outcomes clear the stored vars, set
     * isLogined false, finish every activity except LoginActivity and start LoginActivity from the
     * given context. On success push is re-registered with a null alias. On failure the push
     * receiver is unregistered and push is stopped instead.
     */
    public void exitLogin(final Context context) {


        PatientModel patientModel = new PatientModel(getApplicationContext());
        patientModel.logout(GlobalVarManage.getLoginInfo(this).getPhoneNum(), new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> result) {
                        GlobalVarManage.clearVars(getApplicationContext());
                        isLogined = false;
                        for (Activity activity : activities) {
                            if (!activity.getClass().getSimpleName().equals(LoginActivity.class.getSimpleName())) {
                                activity.finish();
                            }
                        }
                        PushManagerImpl.newInstance(context).registPushByAlias(null);

                        // LoginActivity is started from the caller's context; authorizationFail
                        // passes the application context, hence NEW_TASK.
                        Intent intent = new Intent(context, LoginActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);

                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        GlobalVarManage.clearVars(getApplicationContext());

                        isLogined = false;
                        for (Activity activity : activities) {
                            if (!activity.getClass().getSimpleName().equals(LoginActivity.class.getSimpleName())) {
                                activity.finish();
                            }
                        }
                        PushManagerImpl.newInstance(context).unregistPushBroadcastReceiver();
                        PushManagerImpl.newInstance(context).stopPush();
                        Intent intent = new Intent(context, LoginActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                }

        );
    }
}
