/* Stand-in for the xUtils 2 response holder: carries the answer body. */
package com.lidroid.xutils.http;

public class ResponseInfo<T> {

    public final T result;

    /**
     * Takes only the body, unlike xUtils, whose constructor also takes the response.
     */
    public ResponseInfo(T result) {
        this.result = result;
    }
}
