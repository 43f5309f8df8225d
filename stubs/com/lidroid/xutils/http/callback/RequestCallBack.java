/* Stand-in for the xUtils 2 request callback: every method is called on the main looper by HttpUtils_2. */
package com.lidroid.xutils.http.callback;

import android.widget.ProgressBar;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

/**
 * Unlike xUtils, this stub adds a ProgressBar field and has no onCancelled.
 */
public abstract class RequestCallBack<T> {

    /** 回调自己的进度条（可在 onStart 里赋值），请求结束时 HttpUtils_2 把它隐藏 */
    public ProgressBar progress;

    public void onStart() {
    }

    /** 上传时 isUploading 为 true，total 为请求体字节数（大于 0） */
    public void onLoading(long total, long current, boolean isUploading) {
    }

    public abstract void onSuccess(ResponseInfo<T> responseInfo);

    public abstract void onFailure(HttpException error, String msg);
}
