/*
 * One log record, serialized as a whole by Gson. Every field is written, including userId, UUID
 * and token, and the JSON keys are the Java field names exactly as spelled. Under Gson's default
 * settings, fields left null are omitted from the output.
 */
package com.welrinia.common.log;

import com.google.gson.Gson;

/**
 * 一条日志，以一行 JSON 写入日志文件
 */
public class LogInfo {
    private int type;
    private String url;
    private String backCode;
    private String params;
    private String className;
    private String errorMsg;
    private String time;
    private String userId;
    /**
     * Serialized under the key "UUID", because Gson uses the field name as it stands.
     */
    private String UUID;
    private String token;
    private String driver;
    private String clientIp;
    private String osVersion;
    private String memoryInfo;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setBackCode(String backCode) {
        this.backCode = backCode;
    }

    public void setParams(String params) {
        this.params = params;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUUID(String UUID) {
        this.UUID = UUID;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setDriver(String driver) {
        this.driver = driver;
    }

    public void setClientIp(String clientIp) {
        this.clientIp = clientIp;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public void setMemoryInfo(String memoryInfo) {
        this.memoryInfo = memoryInfo;
    }

    /**
     * Builds a new Gson on each call and emits one JSON object with no line breaks, so each record
     * fits on one line of the file.
     */
    public String toJson() {
        return new Gson().toJson(this);
    }

    /**
     * Ignores this instance's own fields and returns a separate LogInfo parsed from json. Gson
     * throws JsonSyntaxException when the text is malformed.
     */
    public LogInfo fromJson(String json) {
        return new Gson().fromJson(json, LogInfo.class);
    }
}
