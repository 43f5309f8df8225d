/*
 * Lazily created singleton for the app's external cache folders. initFileCach creates one
 * subfolder per name found in a string-array resource. getFileByName decodes an image file by its
 * path, and saveFile writes a bitmap as a JPEG into the picCach folders. cachFile is static and
 * set only by initFileCach; saveFile does not use it and checks each external cache dir for
 * picCach itself.
 */
package com.welrinia.common.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * 文件缓存工具
 */
public class FileCachUtil {

    private static File cachFile ;
    private static FileCachUtil fileCachUtil;


    private FileCachUtil(){

    }

    /**
     * Creates the instance on the first call and returns that same object on later calls.
     */
    public static FileCachUtil newInstance(){
        if(fileCachUtil==null){
            fileCachUtil = new FileCachUtil();
        }
        return fileCachUtil;
    }
    public void initFileCach(Context context,int id){
        // Only checks that the external storage root exists; if it does not, an error toast is
        // shown and no folders are made.
        if (Environment.getExternalStorageDirectory().exists()) {
            //缓存目录
            cachFile = context.getExternalCacheDir();
            String[] directors = context.getResources().getStringArray(id);
            for (String directory : directors) {
                // An array holding "picCach" creates <cache>/picCach, the folder saveFile later
                // writes into.
                File dir = new File(cachFile + "/" + directory);
                if (!dir.exists()) {
                    dir.mkdir();
                }
            }
        } else {
            ToastUtils.showErrorToast(context,"存储卡不可用!");
        }
    }
    public Bitmap getFileByName(String fileName){
        Bitmap bitmap = null;
        File file = new File(fileName);
        // Returns null when the file is missing, and also when BitmapFactory cannot decode it.
        if (file.exists()) {
            bitmap  = BitmapFactory.decodeFile(fileName);
        }
        return bitmap;
    }

    @SuppressLint("NewApi")
    public void saveFile(Context context, Bitmap bitmap){
        if(null!=bitmap){
            // Writes a full-quality JPEG, named by the time, into the picCach folder of each
            // external cache dir that has one. A null bitmap writes nothing, and write errors are
            // ignored.
            File[] file = context.getExternalCacheDirs();
            for(File chache:file){
                if(new File(chache, "picCach").isDirectory()){
                    try{
                        OutputStream out = new FileOutputStream(new File(chache, "picCach/" + System.currentTimeMillis() + ".jpg"));
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                        out.flush();
                        out.close();
                    }catch(Exception e){

                    }
                }
            }

        }

    }
}
