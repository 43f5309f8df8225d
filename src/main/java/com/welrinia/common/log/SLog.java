/*
 * Static facade that writes LogInfo records to the log4j file set up by LogConfig, one JSON line
 * each, and later exports and deletes that file. config must run first: it stores the context,
 * applies the settings and fetches the logger that every write uses. log drops records while the
 * switch is off, or when their type is not 1, 2 or 3. exportLog reads the file back on a
 * background thread, and only on Wi-Fi. It hands the records to the callback in pages, then
 * deletes the file and reconfigures logging.
 */
package com.welrinia.common.log;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class SLog {
    /**
     * Shared settings: every setter here changes this one instance, and the ones that change the
     * file re-run init.
     */
    private static LogConfig config = new LogConfig();
    /**
     * Assigned only in config, so writing with the switch on before config has run has no logger
     * to use.
     */
    private static Logger log;
    private static Context context;

    /**
     * 配置日志输出文件
     *
     * @param con
     * @param logSwitch
     * @param logFile
     * @param fileSize
     */
    public static void config(Context con, boolean logSwitch,
                              String logFile, long fileSize) {

        context = con;
        config.logSwitch = logSwitch;
        config.logFile = logFile;
        config.fileSize = fileSize;
        config.init();
        // Logger named after the context's class; a later config call replaces it.
        log = Logger.getLogger(context.getClass());
    }

    /**
     * 进行日志记录
     *
     * @param log
     */
    public static void log(LogInfo log) {
        if (config.logSwitch) {
            // Types 1, 2 and 3 all end up writing the same JSON at INFO level, and any other type
            // is dropped without notice.
            switch (log.getType()) {
                case 1:
                    normal(log);
                    break;
                case 2:
                    exception(log);
                    break;
                case 3:
                    handle(log);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 一般信息记录
     *
     * @param log
     */
    private static void normal(LogInfo log) {
        SLog.log.info(log.toJson());
    }

    /**
     * 异常记录
     *
     * @param log
     */
    private static void exception(LogInfo log) {
        SLog.log.info(log.toJson());
    }

    /**
     * 操作信息记录
     *
     * @param log
     */
    private static void handle(LogInfo log) {
        SLog.log.info(log.toJson());
    }

    /**
     * 设置日志开关
     *
     * @param logSwitch
     */
    public static void setSwitch(boolean logSwitch) {
        // Takes effect on the next log call; the file and the log4j setup are left as they are.
        config.logSwitch = logSwitch;
    }


    /**
     * 设置日志输出文件路径
     *
     * @param filePath
     * @param fileSize
     */
    public static void setLogFile(String filePath, long fileSize) {
        config.logFile = filePath;
        config.fileSize = fileSize;
        // Re-applying the log4j setup makes the next records go to the new path and size limit.
        config.init();

    }

    /**
     * 导出日志信息，并进行文件删除
     */
    public static void exportLog(Context context, final ExportLogCallBack expCallBack) {
        // Without Wi-Fi nothing happens, and the callback is never called.
        if (isWifi(context)) {
            new Thread() {
                public void run() {
                    // Logging is off during the read and is set back to what it was afterwards.
                    boolean logSwitch = config.logSwitch;
                    // log calls from other threads during the read are dropped, not queued, until
                    // the saved value is put back.
                    config.logSwitch = false;
                    List<LogInfo> list = new ArrayList<LogInfo>();
                    try {
                        // A missing or unreadable file throws and jumps to the catch, skipping the
                        // delete and the init, so the file is kept.
                        FileInputStream in = new FileInputStream(
                                new File(config.logFile));
                        BufferedReader br = new BufferedReader(
                                new InputStreamReader(in));

                        String line;
                        while ((line = br.readLine()) != null) {
                            // Each line is parsed as one JSON record, matching the
                            // one-message-per-line file pattern.
                            list.add(new LogInfo().fromJson(line));
                            // A page is handed over once it exceeds 20, so full pages hold 21
                            // records; 50 lines give pages of 21, 21 and 8.
                            if (list.size() > 20) {
                                if (expCallBack != null) {
                                    expCallBack.pageLog(list);
                                }
                                list = new ArrayList<LogInfo>();
                            }
                        }
                        // The last partial page is sent only if it is not empty, so an empty file
                        // leads to no callback at all.
                        if (list.size() > 0 && expCallBack != null) {
                            expCallBack.pageLog(list);
                        }
                        br.close();
                        // Deleting and then calling init makes log4j start a fresh file at the
                        // same path.
                        new File(config.logFile).delete();
                        config.init();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    config.logSwitch = logSwitch;
                }
            }.start();
        }
    }


    /**
     * 判断当前网络情况是否为Wifi,如果当前网络情况是wifi 返回true 反之为false
     *
     * @param mContext
     * @return
     */
    private static boolean isWifi(Context mContext) {
        ConnectivityManager connectivityManager = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        // No active network counts as not Wi-Fi.
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetInfo != null
                && activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return true;
        }

        return false;

    }

    /**
     * 日志导出
     *
     */
    public interface ExportLogCallBack {
        /**
         * Called on the export thread, not the main thread, once for each page.
         */
        void pageLog(List<LogInfo> page);
    }

}
