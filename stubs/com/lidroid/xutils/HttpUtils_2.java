/*
 * Stand-in for the customised xUtils 2 HTTP client: real HTTP with HttpURLConnection on a
 * background thread, every callback posted to the main looper. Each request carries token, uuid
 * and the signature of its ...Md5 parameters (see RequestParams).
 */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;

import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class HttpUtils_2 {

    /** 请求进行中显示的进度条（BaseModel.getUrl 交给这里） */
    public ProgressBar progress;

    public static String TOKEN;
    public static String UUID;
    public static String privateKeyValue;

    /** 收到应答后先把 code 交给它；返回 true 表示已处理（如退出登录），不再调用 onSuccess */
    public static ErrorCodeCallBack errorCodeCallBack;

    public interface ErrorCodeCallBack {
        boolean errorCode(String errorCode);
    }

    public void send(HttpRequest.HttpMethod method, String url, RequestCallBack<String> callBack) {
        send(method, url, new RequestParams(), callBack);
    }

    public void send(final HttpRequest.HttpMethod method, String url, RequestParams params,
                     final RequestCallBack<String> callBack) {
        boolean get = method == HttpRequest.HttpMethod.GET;
        final String fullUrl = url + "?" + params.toQueryString(get, TOKEN, UUID, privateKeyValue);
        final byte[] body = get ? null : params.toBody().getBytes(StandardCharsets.UTF_8);
        final ProgressBar bar = progress;
        final Handler main = new Handler(Looper.getMainLooper());
        main.post(new Runnable() {
            @Override
            public void run() {
                if (bar != null) {
                    bar.setVisibility(View.VISIBLE);
                }
                callBack.onStart();
            }
        });
        new Thread() {
            @Override
            public void run() {
                String result = null;
                HttpException error = null;
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(fullUrl).openConnection();
                    conn.setRequestMethod(method.name());
                    if (body != null) {
                        conn.setDoOutput(true);
                        conn.setFixedLengthStreamingMode(body.length);
                        OutputStream out = conn.getOutputStream();
                        for (int off = 0; off < body.length; off += 8192) {
                            final int n = Math.min(body.length, off + 8192);
                            out.write(body, off, n - off);
                            main.post(new Runnable() {
                                @Override
                                public void run() {
                                    callBack.onLoading(body.length, n, true);
                                }
                            });
                        }
                        out.close();
                    }
                    if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        throw new IOException("HTTP " + conn.getResponseCode());
                    }
                    InputStream in = conn.getInputStream();
                    ByteArrayOutputStream buf = new ByteArrayOutputStream();
                    byte[] b = new byte[8192];
                    for (int r; (r = in.read(b)) > 0; ) {
                        buf.write(b, 0, r);
                    }
                    in.close();
                    result = buf.toString("UTF-8");
                } catch (Exception e) {
                    error = new HttpException(e.toString(), e);
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
                final String answer = result;
                final HttpException failure = error;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        finish(bar, callBack, answer, failure);
                    }
                });
            }
        }.start();
    }

    private static void finish(ProgressBar bar, RequestCallBack<String> callBack, String result, HttpException error) {
        if (bar != null) {
            bar.setVisibility(View.GONE);
        }
        if (callBack.progress != null) {
            callBack.progress.setVisibility(View.GONE);
        }
        if (error != null) {
            callBack.onFailure(error, error.getMessage());
            return;
        }
        String code = codeOf(result);
        if (errorCodeCallBack != null && code != null && errorCodeCallBack.errorCode(code)) {
            return;
        }
        callBack.onSuccess(new ResponseInfo<String>(result));
    }

    /** 纯文本等不是 JSON 对象的应答没有 code，原样交给 onSuccess */
    private static String codeOf(String result) {
        try {
            JsonElement code = JsonParser.parseString(result).getAsJsonObject().get("code");
            return code == null ? null : code.getAsString();
        } catch (JsonParseException | IllegalStateException e) {
            return null;
        }
    }
}
