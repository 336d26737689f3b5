/*
 * Reports either a list of resolved IP strings or an error message.
 */
package com.qiyukf.unicorn.httpdns.callback;

import java.util.List;

public interface IpCallback {

    void onError(String errMsg);

    void onIpsResolved(List<String> ips);
}
