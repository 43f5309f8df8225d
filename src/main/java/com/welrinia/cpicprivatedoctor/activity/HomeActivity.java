/*
 * Home screen that shows the bound doctor, badges for unread messages and small cases, and entry
 * points to settings, messages, small cases and medical records. Doctor data is drawn from the
 * local cache first, then refreshed from the server once a session exists. When the app starts
 * without a session, a Runnable polls every 200 ms until autoLogin finishes. The call-assistant
 * flow checks a 30-minute per-patient cooldown, loads help types from cache or the server, then
 * walks through a choose dialog and a confirm dialog before sending; isSelectHelp blocks taps
 * while a request is in flight.
 */
package com.welrinia.cpicprivatedoctor.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welrinia.common.base.JsonObject;
import com.welrinia.common.util.BitmapUtil;
import com.welrinia.common.util.ToastUtils;
import com.welrinia.cpicprivatedoctor.R;
import com.welrinia.cpicprivatedoctor.activity.medical.MedicalActivity;
import com.welrinia.cpicprivatedoctor.activity.smallCase.SmallCaseActivity;
import com.welrinia.cpicprivatedoctor.bean.Doctor;
import com.welrinia.cpicprivatedoctor.bean.HelpType;
import com.welrinia.cpicprivatedoctor.bean.smallCase.UnReadSmallCaseNum;
import com.welrinia.cpicprivatedoctor.common.BaseActivity;
import com.welrinia.cpicprivatedoctor.common.ErrorCodeManage;
import com.welrinia.cpicprivatedoctor.common.GlobalVarManage;
import com.welrinia.cpicprivatedoctor.model.DoctorModel;
import com.welrinia.cpicprivatedoctor.model.HelpTypeModel;
import com.welrinia.cpicprivatedoctor.model.MessageModel;
import com.welrinia.cpicprivatedoctor.model.SmallCaseModel;
import com.welrinia.cpicprivatedoctor.view.RoundedImageView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.List;

/**
 * 首页：医生信息、未读数、呼叫助理及各入口
 */
public class HomeActivity extends BaseActivity {
    /**
     * 两次呼叫的最短间隔（分钟）
     */
    private static final int HELP_INTERVAL_MINUTES = 30;

    private RelativeLayout rl_home_center;//个人中心
    private RelativeLayout rl_message;//消息
    private FrameLayout fl_unread;
    private TextView tv_unread;
    private RelativeLayout rl_small_case;//小病历
    private FrameLayout fl_unread_case;
    private TextView tv_unRead_smallCase;
    private RelativeLayout rl_call;//呼叫
    private RelativeLayout rl_upCase;//病历
    private TextView tv_doctor_name, tv_doctor_title, tv_department, tv_doctor_hospital;
    private RoundedImageView riv_doctor_head;

    private DoctorModel doctorModel;
    private MessageModel messageModel;
    private SmallCaseModel smallCaseModel;
    private HelpTypeModel helpTypeModel;

    /**
     * 为 false 时正在请求呼叫，不再响应呼叫按钮；网络恢复时由 CommApplication 置回 true
     */
    private boolean isSelectHelp = true;

    /**
     * Main-thread handler used only to reschedule waitLogin; its pending posts are dropped in
     * onDestroy.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_home);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        rl_home_center = (RelativeLayout) findViewById(R.id.rl_home_center);
        rl_message = (RelativeLayout) findViewById(R.id.rl_message);
        fl_unread = (FrameLayout) findViewById(R.id.fl_unread);
        tv_unread = (TextView) findViewById(R.id.tv_unread);
        rl_small_case = (RelativeLayout) findViewById(R.id.rl_small_case);
        fl_unread_case = (FrameLayout) findViewById(R.id.fl_unread_case);
        tv_unRead_smallCase = (TextView) findViewById(R.id.tv_unRead_smallCase);
        rl_call = (RelativeLayout) findViewById(R.id.rl_call);
        rl_upCase = (RelativeLayout) findViewById(R.id.rl_upCase);
        tv_doctor_name = (TextView) findViewById(R.id.tv_doctor_name);
        tv_doctor_title = (TextView) findViewById(R.id.tv_doctor_title);
        tv_department = (TextView) findViewById(R.id.tv_department);
        tv_doctor_hospital = (TextView) findViewById(R.id.tv_doctor_hospital);
        riv_doctor_head = (RoundedImageView) findViewById(R.id.riv_doctor_head);
    }

    @Override
    protected void setListener() {
        rl_home_center.setOnClickListener(this);
        rl_message.setOnClickListener(this);
        rl_small_case.setOnClickListener(this);
        rl_call.setOnClickListener(this);
        rl_upCase.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        doctorModel = new DoctorModel(mContext);
        messageModel = new MessageModel(mContext);
        smallCaseModel = new SmallCaseModel(mContext);
        helpTypeModel = new HelpTypeModel(mContext);
        //先显示缓存的医生
        showDoctor(GlobalVarManage.getDoctorInfo(mContext));
        if (mApplication.isLogined) {
            // Unread counts are not fetched here because onResume follows onCreate and fetches
            // them when a session exists.
            getDoctorInfo();
        } else {
            //冷启动（自动登录）时会话还没有恢复：先自动登录，完成后再请求
            mApplication.autoLogin();
            // Runs once now; if login has not completed, it re-posts itself. It also fetches
            // unread counts, since onResume skipped them without a session.
            waitLogin.run();
        }
    }

    /**
     * 等待自动登录完成后加载首页数据
     */
    private Runnable waitLogin = new Runnable() {
        @Override
        public void run() {
            if (mApplication.isLogined) {
                getDoctorInfo();
                getUnreadNum();
            } else if (!isFinishing()) {
                // Keeps polling every 200 ms with no limit until login succeeds or the activity is
                // finishing; onDestroy removes any pending post.
                handler.postDelayed(this, 200);
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        //从消息、小病历返回时刷新未读数
        if (mApplication.isLogined) {
            getUnreadNum();
        }
    }

    @Override
    protected void onDestroy() {
        // Without this, a queued waitLogin could run after destruction.
        handler.removeCallbacks(waitLogin);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // Each entry opens its screen with no extras; only the call entry stays on this page.
        case R.id.rl_home_center:
            startActivity(SettingActivity.class, null);
            break;
        case R.id.rl_message:
            startActivity(MessageActivity.class, null);
            break;
        case R.id.rl_small_case:
            startActivity(SmallCaseActivity.class, null);
            break;
        case R.id.rl_upCase:
            startActivity(MedicalActivity.class, null);
            break;
        case R.id.rl_call:
            callHelp();
            break;
        default:
            break;
        }
    }

    /**
     * 网络恢复后可以再次呼叫
     */
    public void setSelectHelp(boolean isSelectHelp) {
        // Lets code outside this activity clear or restore the in-flight guard used by callHelp.
        this.isSelectHelp = isSelectHelp;
    }

    private void showDoctor(Doctor doctor) {
        tv_doctor_name.setText(doctor.getDOCTORNAME());
        tv_doctor_title.setText(doctor.getPROFESSIONAL());
        tv_department.setText(doctor.getDEPTNAME());
        tv_doctor_hospital.setText(doctor.getHOSPITALNAME());
        BitmapUtil.loadImageView(mContext, doctor.getHEADURL(), riv_doctor_head, R.drawable.default_doctor_head);
    }

    private void getDoctorInfo() {
        doctorModel.getDoctorInfo(GlobalVarManage.getLoginInfo(mContext).getID(), new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // The response is parsed twice: once generically to read the code, then into a
                // typed Doctor only on success.
                JsonObject jsrstObj = ErrorCodeManage.resultToJson(responseInfo.result);
                if (ErrorCodeManage.isSuccess(jsrstObj.getCode())) {
                    Doctor doctor = doctorModel.resultToObject(responseInfo.result).getData();
                    // Saved before display, so the cached doctor shown at the next start is this
                    // one.
                    GlobalVarManage.saveDoctorInfo(mContext, doctor);
                    showDoctor(doctor);
                } else {
                    //未绑定医生等
                    ErrorCodeManage.showErrMsg(mContext, jsrstObj);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // A network failure only shows a toast; the cached doctor stays on screen.
                ToastUtils.showErrorToast(mContext, R.string.net_anomaly);
            }
        });
    }

    /**
     * 消息和小病历的未读数，为 0 时不显示
     */
    private void getUnreadNum() {
        String patientId = GlobalVarManage.getLoginInfo(mContext).getID();
        messageModel.getUnreadMsgNum(patientId, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                JsonObject<MessageModel.UnReadNum> jsonObject = messageModel.resultToObjectNum(responseInfo.result);
                if (ErrorCodeManage.isSuccess(jsonObject.getCode())) {
                    // The unread count arrives as a string and is parsed to int before deciding
                    // whether to show the badge.
                    showUnread(fl_unread, tv_unread, Integer.parseInt(jsonObject.getData().getUNREADNUMBER()));
                }
            }

            // Failures are silent, so the badge keeps whatever it showed before.
            @Override
            public void onFailure(HttpException error, String msg) {
            }
        });
        // This request runs independently of the message one; either may finish first, and each
        // updates only its own badge.
        smallCaseModel.getUnreadSmallCaseNum(patientId, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                JsonObject<UnReadSmallCaseNum> jsonObject = smallCaseModel.resultToUnReadNum(responseInfo.result);
                if (ErrorCodeManage.isSuccess(jsonObject.getCode())) {
                    showUnread(fl_unread_case, tv_unRead_smallCase, jsonObject.getData().getUnReadSmallCaseNum());
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
            }
        });
    }

    private void showUnread(FrameLayout fl, TextView tv, int num) {
        // Zero or negative hides the badge; e.g. 3 shows "3", while 0 hides the frame.
        if (num > 0) {
            tv.setText("" + num);
            fl.setVisibility(View.VISIBLE);
        } else {
            fl.setVisibility(View.GONE);
        }
    }

    /**
     * 呼叫助理：同一患者两次呼叫至少间隔 HELP_INTERVAL_MINUTES 分钟
     */
    private void callHelp() {
        // Set false while a help-type or send request is pending, so repeat taps do nothing until
        // a callback resets it.
        if (!isSelectHelp) {
            return;
        }
        String patientId = GlobalVarManage.getLoginInfo(mContext).getID();
        long passed = System.currentTimeMillis() - GlobalVarManage.getTime(mContext, patientId);
        // Remaining wait in ms against an interval of 1,800,000 ms; e.g. 750,000 ms passed leaves
        // 1,050,000.
        long left = HELP_INTERVAL_MINUTES * 60 * 1000L - passed;
        if (left > 0) {
            //向上取整到分钟
            ToastUtils.showTextToast(mContext, getString(R.string.text_help_time1) + ((left + 59999) / 60000) + getString(R.string.text_help_time2));
            return;
        }
        //助诊包类型只请求一次，之后用缓存
        String cache = GlobalVarManage.getCallHelpTypeList(mContext);
        // The cache holds the raw JSON of the last successful help-type response, and an empty
        // string means none yet; the cached path sends no request and leaves isSelectHelp
        // untouched.
        if (!"".equals(cache)) {
            showHelpTypeDialog(helpTypeModel.resultToObjList(cache).getData());
            return;
        }
        // Both callbacks restore the flag, so a failed request does not lock the button.
        isSelectHelp = false;
        helpTypeModel.getHelpTypes(new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                isSelectHelp = true;
                JsonObject<List<HelpType>> jsonObject = helpTypeModel.resultToObjList(responseInfo.result);
                if (ErrorCodeManage.isSuccess(jsonObject.getCode())) {
                    // Only successful responses are cached, so a server error is retried on the
                    // next tap.
                    GlobalVarManage.setCallHelpTypeList(mContext, responseInfo.result);
                    showHelpTypeDialog(jsonObject.getData());
                } else {
                    ErrorCodeManage.showErrMsg(mContext, jsonObject);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                isSelectHelp = true;
                ToastUtils.showErrorToast(mContext, R.string.net_anomaly);
            }
        });
    }

    /**
     * 选择呼叫类型
     */
    private void showHelpTypeDialog(final List<HelpType> helpTypes) {
        final Dialog dialog = new Dialog(mContext, R.style.dialog_help_type);
        View view = View.inflate(mContext, R.layout.dialog_help_type, null);
        dialog.setContentView(view);
        ListView lv_helps = (ListView) view.findViewById(R.id.lv_helps);
        // ArrayAdapter would fill the text from toString; getView overrides that with each type's
        // NAME.
        lv_helps.setAdapter(new ArrayAdapter<HelpType>(mContext, R.layout.item_dialog_help, R.id.tv_help_type, helpTypes) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View item = super.getView(position, convertView, parent);
                ((TextView) item.findViewById(R.id.tv_help_type)).setText(helpTypes.get(position).getNAME());
                return item;
            }
        });
        lv_helps.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The list dialog closes before the confirm dialog opens, so only one is on
                // screen.
                dialog.dismiss();
                showHelpConfirmDialog(helpTypes.get(position));
            }
        });
        dialog.show();
    }

    /**
     * 确认呼叫
     */
    private void showHelpConfirmDialog(final HelpType helpType) {
        final Dialog dialog = new Dialog(mContext, R.style.dialog_help_type);
        View view = View.inflate(mContext, R.layout.dialog_help_confirm, null);
        dialog.setContentView(view);
        ((TextView) view.findViewById(R.id.tv_help_confirm1)).setText(getString(R.string.text_help_confirm, helpType.getNAME()));
        view.findViewById(R.id.tv_help_give_up).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Giving up just closes the dialog; no request is sent and the cooldown is not
                // touched.
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.tv_help_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                sendHelp(helpType);
            }
        });
        dialog.show();
    }

    private void sendHelp(HelpType helpType) {
        final String patientId = GlobalVarManage.getLoginInfo(mContext).getID();
        // Blocks new calls until this send completes, whether it succeeds or fails.
        isSelectHelp = false;
        helpTypeModel.sendHelp(patientId, helpType.getDICLABELID(), new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                isSelectHelp = true;
                JsonObject jsrstObj = ErrorCodeManage.resultToJson(responseInfo.result);
                if (ErrorCodeManage.isSuccess(jsrstObj.getCode())) {
                    //记下呼叫时间，间隔内不能再次呼叫
                    GlobalVarManage.saveTime(mContext, patientId, System.currentTimeMillis());
                    ToastUtils.showSuccessToast(mContext, R.string.send_successful);
                } else {
                    ErrorCodeManage.showErrMsg(mContext, jsrstObj);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                isSelectHelp = true;
                ToastUtils.showErrorToast(mContext, R.string.net_anomaly);
            }
        });
    }
}
