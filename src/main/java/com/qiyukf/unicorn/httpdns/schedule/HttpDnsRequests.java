/*
 * Builds and sends the two resolver requests: the server list from /httpdns/v2/s and the domain
 * lookup from /httpdns/v2/d. The resolver IP in each URL comes from DnsManager. If no URL can be
 * built, the result is null and no network call is made. Server-list requests go straight to
 * HttpRequester, while domain lookups go through RequestThrottler; both carry the same fixed
 * headers.
 */
package com.qiyukf.unicorn.httpdns.schedule;

import android.text.TextUtils;

import com.qiyukf.unicorn.httpdns.HttpDnsManager;
import com.qiyukf.unicorn.httpdns.cache.DnsManager;
import com.qiyukf.unicorn.httpdns.callback.RequestCallback;
import com.qiyukf.unicorn.httpdns.model.HttpResponse;
import com.qiyukf.unicorn.httpdns.request.HttpRequester;
import com.qiyukf.unicorn.httpdns.request.RequestThrottler;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HttpDnsRequests {

    public static HttpResponse requestServer(boolean isIpv6, RequestCallback callback){
        String url = buildServerUrl(isIpv6);
        if(TextUtils.isEmpty(url)){
            return null;
        }
        return HttpRequester.request(url, buildHeaders(), callback);
    }

    private static Map<String, String> getHeaders() {
        return buildHeaders();
    }

    public static HttpResponse requestDomains(List<String> hosts, boolean preferIpv6, RequestCallback callback) {
        if (hosts == null || hosts.isEmpty()) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        String domains;
        for (int i = 0; i < hosts.size(); i++) {
            String host = hosts.get(i);
            host = normalizeHost(host);
            builder.append(host);
            builder.append(",");
        }
        domains = builder.toString();
        if(TextUtils.isEmpty(domains)){
            return null;
        }
        // Removes the comma appended after the last host.
        domains = domains.substring(0, domains.length() - 1);
        String url = buildDomainUrl(domains, preferIpv6, false, HttpDnsManager.getInstance().getConfig().isPreferIpv6());
        if(TextUtils.isEmpty(url)){
            return null;
        }
        return RequestThrottler.getInstance().request(url, getHeaders(), callback);
    }


    private static String buildServerUrl(boolean isIpv6) {
        String serverIp = DnsManager.pickAddress(isIpv6);
        if(TextUtils.isEmpty(serverIp)){
            return null;
        }
        return "https://" + serverIp + "/httpdns/v2/s";
    }

    /**
     * The URLs address the resolver by bare IP, so the Host header carries a name for it; gzip is
     * accepted for the body.
     */
    private static Map<String, String> buildHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("Accept-Encoding", "gzip");
        headers.put("X-SDK-VERSION", "v1.3.0.2");
        headers.put("X-OS-TYPE", "android");
        headers.put("Host", "resolve.service.example");
        return headers;
    }


    // 拼接出请求的url
    private static String buildDomainUrl(String host, boolean isIpv6, boolean isFree, boolean withScope) {
        StringBuilder builder = new StringBuilder();
        // 获取服务器ip
        String hostIp = DnsManager.pickRandomIp(isIpv6);
        if(TextUtils.isEmpty(hostIp)){
            return null;
        }
        builder.append("https://");
        builder.append(hostIp);
        builder.append("/httpdns/v2/d?domain=");
        builder.append(host);
        if (isFree) {
            builder.append("&free=on");
        }
        if(withScope){
            builder.append("&scope=");
        }
        return builder.toString();
    }

    /**
     * 规范化host, 去掉 http:// 和 https:// 前缀
     */
    private static String normalizeHost(String host) {
        // Removes every occurrence of each prefix, not only a leading one.
        if (TextUtils.isEmpty(host)) {
            return null;
        }
        if (host.contains("http://")) {
            host = host.replace("http://", "");
        }
        if (host.contains("https://")) {
            host = host.replace("https://", "");
        }
        return host;
    }


}
