/*
 * Stand-in for the xUtils 2 request parameters, with the signing of the customised client:
 * parameters added through the ...Md5 methods are the signed ones, in the order added.
 */
package com.lidroid.xutils.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {

    // {name, value}; 查询串参数与请求体参数分开存放，签名参数另记顺序
    private final List<String[]> queryParams = new ArrayList<String[]>();
    private final List<String[]> bodyParams = new ArrayList<String[]>();
    private final List<String[]> signedParams = new ArrayList<String[]>();

    public void addQueryStringParameterMd5(String name, String value) {
        String[] p = {name, value == null ? "" : value};
        queryParams.add(p);
        signedParams.add(p);
    }

    public void addBodyParameterMd5(String name, String value) {
        String[] p = {name, value == null ? "" : value};
        bodyParams.add(p);
        signedParams.add(p);
    }

    public void addBodyParameter(String name, String value) {
        bodyParams.add(new String[]{name, value == null ? "" : value});
    }

    /**
     * Query string without '?': the query parameters (and the body parameters too when
     * withBody, i.e. for GET), then token, uuid (each only when non-null), signed and sign.
     */
    public String toQueryString(boolean withBody, String token, String uuid, String privateKey) {
        List<String[]> all = new ArrayList<String[]>(queryParams);
        if (withBody) {
            all.addAll(bodyParams);
        }
        if (token != null) {
            all.add(new String[]{"token", token});
        }
        if (uuid != null) {
            all.add(new String[]{"uuid", uuid});
        }
        StringBuilder names = new StringBuilder();
        StringBuilder plain = new StringBuilder();
        for (String[] p : signedParams) {
            if (names.length() > 0) {
                names.append(',');
                plain.append('&');
            }
            names.append(p[0]);
            plain.append(p[0]).append('=').append(p[1]);
        }
        all.add(new String[]{"signed", names.toString()});
        all.add(new String[]{"sign", md5(plain + privateKey)});
        return encode(all);
    }

    /** application/x-www-form-urlencoded body of the body parameters (POST). */
    public String toBody() {
        return encode(bodyParams);
    }

    private static String encode(List<String[]> params) {
        StringBuilder sb = new StringBuilder();
        try {
            for (String[] p : params) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(p[0], "UTF-8")).append('=').append(URLEncoder.encode(p[1], "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
        return sb.toString();
    }

    /** lower-case hex MD5 of the UTF-8 bytes */
    private static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
