/*
 * Immutable pair of a result code and its message, both set once in the constructor and read
 * through CODE and MSG.
 */
package com.welrinia.cpicprivatedoctor.common;

/**
 * 返回码与提示信息
 */
public class Code {
    private final String code;
    private final String msg;

    public Code(String code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public String CODE() {
        return code;
    }

    public String MSG() {
        return msg;
    }
}
