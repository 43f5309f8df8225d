/*
 * Holds the logging switch, file path and size limit, and applies them to log4j through
 * LogConfigurator so that INFO-level messages go only to that file.
 */
package com.welrinia.common.log;

import de.mindpipe.android.logging.log4j.LogConfigurator;

import org.apache.log4j.Level;

public class LogConfig {
    /**
     * 日志开关
     */
    public boolean logSwitch;
    /**
     * 日志文件
     */
    public String logFile;
    /**
     * 文件大小控制 限制在以下
     */
    public long fileSize;

    /**
     * 初始化日志
     */
    public void init() {
        final LogConfigurator mLogConfigurator = new LogConfigurator();
        // logSwitch is not read here; SLog checks it before each write.
        mLogConfigurator.setFileName(logFile);
        mLogConfigurator.setRootLevel(Level.INFO);
        // The %m%n pattern writes each message bare, one per line, which is what lets SLog read
        // the file back line by line.
        mLogConfigurator.setFilePattern("%m%n");
        mLogConfigurator.setMaxFileSize(fileSize);
        mLogConfigurator.setImmediateFlush(true);
        mLogConfigurator.setUseLogCatAppender(false);
        mLogConfigurator.setUseFileAppender(true);
        mLogConfigurator.configure();
    }
}
