/*
 * A hook that, once configured, performs requests in place of the built-in HTTP client.
 */
package com.qiyukf.unicorn.httpdns.request;

import com.qiyukf.unicorn.httpdns.model.HttpResponse;

import java.util.Map;

public interface HttpInterceptor {
    HttpResponse intercept(String url, Map<String, String> headers);
}
