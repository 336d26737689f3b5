/*
 * Reports a per-host HTTP outcome: an error code and message, or status, body and headers.
 */
package com.qiyukf.unicorn.httpdns.callback;

import java.util.List;
import java.util.Map;

public interface RequestCallback {
    void onFailure(String host, int errorCode, String errorMsg);

    void onResponse(String host, String responseDomain, int responseCode, String responseBody, Map<String, List<String>> headers);

}
