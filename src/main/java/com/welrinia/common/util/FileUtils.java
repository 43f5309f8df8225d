/*
 * Manages photo files in one subfolder of the shared Pictures directory. getOutputMediaFile makes
 * a timestamped name, saveBitmap writes a bitmap there as JPEG, and broadCastAlbum asks the media
 * scanner to index a path so it shows up in the gallery. Every call goes through getMediaDir,
 * which creates the folder on demand.
 */
package com.welrinia.common.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 照片文件：都放在公共图片目录下的 privatedoctor 文件夹
 */
public class FileUtils {
    private static File getMediaDir() {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "privatedoctor");
        // The result is ignored. mkdirs returns false when the folder already exists, which is
        // fine; if creation truly fails, the later write throws and saveBitmap returns null.
        dir.mkdirs();
        return dir;
    }

    /**
     * 新照片的文件（还未创建），按时间命名
     */
    public static File getOutputMediaFile(int type) {
        // Millisecond precision keeps two photos taken in the same second apart, and Locale.US
        // keeps the digits ASCII, giving names like IMG_yyyyMMdd_HHmmss_SSS.jpg.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
        return new File(getMediaDir(), "IMG_" + timeStamp + ".jpg");
    }

    /**
     * 通知媒体库扫描新照片，让它出现在相册里
     */
    public static void broadCastAlbum(Context context, String path, String name) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        // The scanner is addressed by a file URI built from path.
        intent.setData(Uri.fromFile(new File(path)));
        context.sendBroadcast(intent);
    }

    /**
     * 存成 name.jpg，返回路径；写失败返回 null
     */
    public static String saveBitmap(Bitmap bitmap, String name) {
        // An existing file with the same name is overwritten.
        File file = new File(getMediaDir(), name + ".jpg");
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // Quality 100 is the least lossy JPEG setting, at the cost of larger files.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            return file.getPath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // The finally block runs even after the return above, so the stream is closed on both
            // success and failure.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
