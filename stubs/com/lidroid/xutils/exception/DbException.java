/* Our stand-in for xUtils 2's DbException: the checked exception every DbUtils operation throws. */
package com.lidroid.xutils.exception;

public class DbException extends Exception {

    public DbException(Throwable cause) {
        super(cause);
    }
}
