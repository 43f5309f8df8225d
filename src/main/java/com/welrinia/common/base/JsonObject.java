/*
 * Holds one parsed server response. There are no setters or constructor, so the fields can only be
 * filled reflectively; a plain new instance has null strings and currentPage 0.
 */
package com.welrinia.common.base;

/**
 * 后台统一返回结构：code、msg、data、time（yyyy-MM-dd HH:mm:ss）、currentPage（从1开始）
 */
public class JsonObject<T> {
    private String code;
    private String msg;
    private T data;
    private String time;
    private int currentPage;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }

    public String getTime() {
        return time;
    }

    public int getCurrentPage() {
        return currentPage;
    }
}
