/*
 * Wraps an xUtils string request callback with a modal progress dialog. The dialog is built at
 * construction, shown and reset to 0 in onStart, and advanced in onLoading. It is dismissed in
 * onSuccess or onFailure before the subclass's upSuccess or upFailure runs.
 */
package com.welrinia.cpicprivatedoctor.common;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.View;

import com.welrinia.common.view.ProgressImageVIew;
import com.welrinia.cpicprivatedoctor.R;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

public abstract class UploadRequestCallBack extends RequestCallBack<String>{

    private Dialog load;
    private Context context;
    private ProgressImageVIew progress;

    public UploadRequestCallBack(Context context) {
        this.context = context;
        initView();
    }

    @Override
    public void onSuccess(ResponseInfo<String> responseInfo) {
        if (load != null) {
            load.dismiss();
        }
        // Dismissing first means the dialog is gone before subclass code runs.
        upSuccess(responseInfo);
    }

    @Override
    public void onFailure(HttpException error, String msg) {
        if (load != null) {
            load.dismiss();
        }
        upFailure(error,msg);
    }

    @Override
    public void onStart() {
    	Log.e("", "" + load);
        if (load != null) {
            load.show();
            progress.setCurrentProgress(0);
        }
    }

    @Override
    public void onLoading(long total, long current, boolean isUploading) {
        if (load != null) {
            // The percentage is computed in long arithmetic before the cast, e.g. 500 of 2000
            // gives 25; a total of 0 throws ArithmeticException.
            progress.setCurrentProgress((int) (100 * current / total));
        }
    }

    private void initView() {
        load = new Dialog(context, R.style.dialog_untran);
        View view = View.inflate(context, R.layout.dialog_request_progress,
                null);
        load.setContentView(view);
        progress = (ProgressImageVIew) view.findViewById(R.id.imgProgress);
        progress.setVisibility(View.VISIBLE);
        // Touches outside the dialog do not close it.
        load.setCanceledOnTouchOutside(false);
    }

    public abstract void upSuccess(ResponseInfo<String> responseInfo);

    public abstract void upFailure(HttpException error, String msg);

}
