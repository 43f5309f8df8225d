/* Stand-in for the xUtils 2 request class: only the method enum is used. */
package com.lidroid.xutils.http.client;

public class HttpRequest {

    public enum HttpMethod {
        /**
         * Only GET and POST here; xUtils defines more methods.
         */
        GET, POST
    }
}
