/*
 * Builds the app's bottom-sheet dialogs and one shared progress dialog. roleDialog and
 * selectPhotoDialog inflate a layout into a title-less Dialog styled Dialog_Fullscreen and
 * anchored to the bottom of the window. They wire each option to write a value or start an
 * activity, then return the dialog unshown, so the caller decides when to show it. showHintDialog
 * builds and shows a two-button AlertDialog whose left button also finishes the activity.
 * showProgressDialog and closeProgressDialog share progressDialog and a flag that keeps repeated
 * show calls from stacking spinners until close resets it.
 */
package com.welrinia.common.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.welrinia.R;
import com.welrinia.common.view.CustomProgressDialog;
import com.welrinia.gallery.MediaChoseActivity;

public class DialogUtils {
    /**
     * 拍照
     */
    public static final int TAKE_PHOTO = 1;
    /**
     * 相册
     */
    public static final int SELECT_PHOTO = 2;
    /**
     * 保存图片
     */
    public static final int SAVE = 3;

    /**
     * Holds only the most recent progress dialog; each successful showProgressDialog replaces the
     * reference.
     */
    public static CustomProgressDialog progressDialog = null;
    /**
     * showDialog and closeDialog ignore a null dialog instead of throwing.
     */
    public static void showDialog(Dialog dialog) {
        if (dialog != null)
            dialog.show();
    }

    public static void closeDialog(Dialog dialog) {
        if (dialog != null)
            dialog.dismiss();
    }

    /**
     * 性别选项
     *
     * @param context
     * @param tv
     * @return
     */
    public static Dialog roleDialog(final Context context, final TextView tv) {
        // Offers the two sex options from dialog_sex: a pick writes its label into tv and
        // dismisses, while cancel only dismisses.
        final Dialog dialog_role = new Dialog(context, R.style.Dialog_Fullscreen); // 全屏
        dialog_role.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View contentView_first = View.inflate(context, R.layout.dialog_sex, null);

        final Window window = dialog_role.getWindow();
        // 设置窗口弹出动画
        window.setWindowAnimations(R.style.addresspickerstyle);
        // 对话框默认位置
        WindowManager.LayoutParams wl = window.getAttributes();
        // BOTTOM | CENTER pins the sheet to the bottom edge and centres it horizontally, and the
        // WRAP_CONTENT width below sizes it to its layout.
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER); // 此处可以设置dialog显示的位置
        // 平移
        wl.x = 0;
        wl.y = 0;
        // 设置显示视图
        dialog_role.setContentView(contentView_first);
        // 调整dialog背景大小
        WindowManager.LayoutParams p = window.getAttributes();
        p.width = WindowManager.LayoutParams.WRAP_CONTENT;
        // The width is applied after setContentView, so it sizes the window that now holds the
        // inflated view.
        window.setAttributes(p);

        final TextView tv_sex_man = (TextView) contentView_first.findViewById(R.id.dialog_man); // 男
        final TextView tv_sex_woman = (TextView) contentView_first.findViewById(R.id.dialog_woman); // 女
        final TextView tv_sex_cancel = (TextView) contentView_first.findViewById(R.id.tv_sex_cancel); // 取消

        tv_sex_man.setOnClickListener(new View.OnClickListener() { // 实例化点击事件，男

            @Override
            public void onClick(View v) {
                tv.setText(context.getString(R.string.sex_man));
                dialog_role.dismiss();
            }

        });

        tv_sex_woman.setOnClickListener(new View.OnClickListener() { // 实例化点击事件，女

            @Override
            public void onClick(View v) {
                tv.setText(context.getString(R.string.sex_woman));
                dialog_role.dismiss();
            }

        });

        tv_sex_cancel.setOnClickListener(new View.OnClickListener() { // 取消

            @Override
            public void onClick(View v) {
                dialog_role.dismiss();
            }

        });

        // Tapping outside or pressing Back also dismisses, leaving tv unchanged.
        dialog_role.setCanceledOnTouchOutside(true);
        dialog_role.setCancelable(true);

        return dialog_role;
    }

    /**
     * Full form: a layoutId of -1 falls back to dialog_common, and albumLayout plus the three view
     * ids go to the album picker only when they are positive.
     */
    public static Dialog selectPhotoDialog(final Activity activity, int layoutId,
                                           final Class<?> camActCls, final boolean isMultipleChoice,
                                           final int albumLayout, final int id_left, final int id_Title, final int id_right
    ) {
        final Dialog dialog_photo = new Dialog(activity,
                R.style.Dialog_Fullscreen); // 全屏
        dialog_photo.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (layoutId == -1)
            layoutId = R.layout.dialog_common;
        View contentView_first = View.inflate(activity, layoutId, null);

        final Window window = dialog_photo.getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        window.setGravity(Gravity.BOTTOM); // 此处可以设置dialog显示的位置
        window.setWindowAnimations(R.style.mystyle); // 添加动画
        wl.x = 0;
        wl.y = 0;
        // 设置显示视图
        dialog_photo.setContentView(contentView_first);
        // 调整dialog背景大小
        WindowManager.LayoutParams p = window.getAttributes();
        // MATCH_PARENT makes this sheet span the full width, unlike the sex dialog, which wraps
        // its content.
        p.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(p);

        final TextView tv_takePhoto = (TextView) contentView_first
                .findViewById(R.id.dialog_text_first); // 拍照
        final TextView tv_fromPictures = (TextView) contentView_first
                .findViewById(R.id.dialog_text_second); // 从相册中选择
        final TextView tv_cancel = (TextView) contentView_first
                .findViewById(R.id.dialog_add_cancel); // 取消
        tv_takePhoto.setOnClickListener(new View.OnClickListener() { // 实例化点击事件,拍照

            @Override
            public void onClick(View v) {
                // Each option dismisses the sheet before starting its activity, so the sheet is
                // gone when the user comes back.
                dialog_photo.dismiss();
                Intent intent = new Intent(activity.getBaseContext(),
                        camActCls);
                // Camera results return with request code 4, which differs from SELECT_PHOTO's 2,
                // so the caller's onActivityResult can tell the two sources apart.
                activity.startActivityForResult(intent, 4);
            }

        });
        tv_fromPictures.setOnClickListener(new View.OnClickListener() { // 实例化点击事件,相册


            @Override
            public void onClick(View v) {
                dialog_photo.dismiss();
                Intent intent = new Intent(activity, MediaChoseActivity.class);

                // chose_mode is 1 for multiple selection and 0 for a single pick.
                intent.putExtra("chose_mode", isMultipleChoice ? 1 : 0);
                // The -1 defaults from the short overload fail these checks, so no layout or
                // view-id extras are sent.
                if (albumLayout > 0)
                    intent.putExtra("layoutId", albumLayout);
                if (id_left > 0)
                    intent.putExtra("id_tv_left", id_left);
                if (id_Title > 0)
                    intent.putExtra("id_tv_title", id_Title);
                if (id_right > 0)
                    intent.putExtra("id_tv_right", id_right);
                // Album picks come back with request code SELECT_PHOTO.
                activity.startActivityForResult(intent, SELECT_PHOTO);
            }
        });
        tv_cancel.setOnClickListener(new View.OnClickListener() { // 取消

            @Override
            public void onClick(View v) {
                dialog_photo.dismiss();
            }

        });

        dialog_photo.setCanceledOnTouchOutside(true);
        dialog_photo.setCancelable(true);

        return dialog_photo;
    }

    /**
     * @param activity      Activity -
     * @param camActCls     Class<?> - 相机Activity Class
     * @param isMultipleChoice boolean 是否多选
     * @return
     */
    public static Dialog selectPhotoDialog(Activity activity, Class<?> camActCls, final boolean isMultipleChoice) {
        // Passing -1 for every id picks dialog_common and sends no layout or view ids to the
        // picker.
        return selectPhotoDialog(activity, -1, camActCls, isMultipleChoice, -1, -1, -1, -1);
    }


    /**
     * 提示框
     *
     * @param activity
     * @param titleId    标题文字id
     * @param rightId    右按钮文字id
     * @param leftId     左按钮文字id
     */
    public static void showHintDialog(final Activity activity, int titleId, int rightId, int leftId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(titleId);
        // The right button only dismisses the hint and leaves the activity running.
        builder.setPositiveButton(activity.getResources().getString(rightId), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // The left button dismisses and then finishes the activity, closing the screen the hint
        // was shown over.
        builder.setNegativeButton(activity.getResources().getString(leftId), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                activity.finish();
            }
        });
        builder.create().show();
    }

    /**
     * While true, showProgressDialog does nothing, even when called with a different context.
     */
    private static boolean mShowingDialog = false;
    public static void showProgressDialog(Context context){
        // Any exception is swallowed; if show throws, the flag is never set, so the next call
        // tries again.
        try{
            if(mShowingDialog==false){
                // A new dialog is created on each call that finds the flag clear, replacing the
                // one in progressDialog.
                progressDialog = CustomProgressDialog.createDialog(context);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setMessage("正在加载中...");
                if(!progressDialog.isShowing()){
                    progressDialog.show();
                }
                mShowingDialog = true;
            }
        }catch(Exception e){

        }

    }
    /**
     * progressDialog keeps its reference after dismissal; only the next showProgressDialog
     * replaces it.
     */
    public static void closeProgressDialog(){
        try{
            // mShowingDialog is reset even when no dialog is showing (e.g. cancelled with Back).
            if(progressDialog!=null&&progressDialog.isShowing()){
                progressDialog.dismiss();
            }
            mShowingDialog = false;
        }catch(Exception e){

        }
    }
}
