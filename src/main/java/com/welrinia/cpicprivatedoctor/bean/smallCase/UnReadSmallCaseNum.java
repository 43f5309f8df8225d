/*
 * Carries an unread small-case count, read back through its single getter.
 */
package com.welrinia.cpicprivatedoctor.bean.smallCase;

public class UnReadSmallCaseNum {
    private int UNREADCOUNT;

    public int getUnReadSmallCaseNum() {
        return UNREADCOUNT;
    }
}
