/*
 * Push identity with a settable alias; the tag has only a getter here, so it is only read as
 * loaded.
 */
package com.welrinia.cpicprivatedoctor.push;

/**
 * 推送用户：别名与标签（标签以逗号分隔）
 */
public class PushUser {
    private String alias;
    private String tag;

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getTag() {
        return tag;
    }
}
