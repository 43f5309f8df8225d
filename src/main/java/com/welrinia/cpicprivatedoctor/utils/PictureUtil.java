/*
 * Loads local pictures downscaled by a power-of-two sample size and turns them into JPEG Base64
 * text for upload. Every path goes through getSmallBitmap, and toBase64 adds the compression.
 */
package com.welrinia.cpicprivatedoctor.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.DisplayMetrics;

import java.io.ByteArrayOutputStream;

/**
 * 本地图片的读取与上传编码。上传用的文本是 JPEG 字节的 Base64（NO_WRAP，不换行）
 */
public class PictureUtil {

    /**
     * 读本地图片，缩到大约屏幕大小；读不出时返回 null
     */
    public static Bitmap getLocalBitmap(String path, Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return getSmallBitmap(path, Math.max(dm.widthPixels, dm.heightPixels));
    }

    /**
     * 头像上传：缩到长边不小于 800 的最小 2 的幂倍，JPEG 质量 80
     */
    public static String bitmapToString(String path) {
        return toBase64(getSmallBitmap(path, 800), 80);
    }

    /**
     * 病历图片上传：保留清晰度，缩到长边不小于 1920 的最小 2 的幂倍，JPEG 质量 90
     */
    public static String bitmapToStringByFile(String path) {
        return toBase64(getSmallBitmap(path, 1920), 90);
    }

    /** 图片读不出时为 "" */
    private static String toBase64(Bitmap bitmap, int quality) {
        if (bitmap == null) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    private static Bitmap getSmallBitmap(String path, int maxSide) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        // If the bounds pass cannot read the file, the sizes stay unset, so sample stays 1; the
        // second decode then returns null, which toBase64 turns into an empty string.
        int side = Math.max(opts.outWidth, opts.outHeight);
        int sample = 1;
        // Doubles the sample while the halved side still reaches maxSide. A 4000-pixel side with
        // maxSide 1920 gives sample 2 (2000 ≥ 1920, then 1000 < 1920), so the decoded long side is
        // 2000 pixels.
        while (side / (sample * 2) >= maxSide) {
            sample *= 2;
        }
        // Fresh options, so the real decode is not bounds-only.
        opts = new BitmapFactory.Options();
        opts.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, opts);
    }
}
