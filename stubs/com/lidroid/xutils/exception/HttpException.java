/* Stand-in for the xUtils 2 HTTP exception: a request that failed on the wire or got a non-200 answer. */
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

    public HttpException(String message, Throwable cause) {
        super(message, cause);
    }
}
