/*
 * A singleton that, when throttling is on, keeps concurrent callers from sending the same URL at
 * once and reuses recent responses. A caller that finds the URL pending sleeps retryDelay ms and
 * tries again, up to maxRetries times, then sends its own request. Otherwise it returns a fresh
 * cached response for the URL, or sends the request with the URL marked pending and stores any
 * non-null result with a timestamp. With throttling off or a retry count of zero or less, every
 * call goes straight to HttpRequester.
 */
package com.qiyukf.unicorn.httpdns.request;

import com.qiyukf.unicorn.httpdns.HttpDnsManager;
import com.qiyukf.unicorn.httpdns.cache.DnsConfig;
import com.qiyukf.unicorn.httpdns.callback.RequestCallback;
import com.qiyukf.unicorn.httpdns.model.HttpResponse;

import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

public class RequestThrottler {
    private static RequestThrottler instance;
    private boolean enabled = false;
    private int retryDelay;
    private static int maxRetries;
    // URLs with a request in flight; other callers for the same URL wait and retry.
    private volatile Queue<String> pendingUrls = new LinkedBlockingQueue<>(8);

    /**
     * Last successful response per URL, keyed by the URL alone, so requests with different headers
     * share one entry.
     */
    private Map<String, HttpResponse> responseCache = new ConcurrentHashMap<>(8);

    public static RequestThrottler getInstance() {
        if (instance == null) {
            synchronized (RequestThrottler.class) {
                if (instance == null) {
                    instance = new RequestThrottler();
                }
            }
        }

        return instance;
    }

    /**
     * Settings are read once, here; with no config, throttling stays off.
     */
    private RequestThrottler() {
        DnsConfig config = HttpDnsManager.getInstance().getConfig();
        if (config != null) {
            this.enabled = config.isThrottleEnabled();
            this.retryDelay = config.getRetryDelay();
            maxRetries = config.getRetryCount();
        }
    }


    private boolean hasRetryDelay() {
        return this.retryDelay > 0;
    }

    private void sleepBeforeRetry() {
        if (this.hasRetryDelay()) {
            try {
                // An interrupt ends the wait early and the retry goes ahead.
                Thread.sleep(this.retryDelay);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        }
    }

    public HttpResponse request(String url, Map<String, String> headers, RequestCallback callback) {
        return this.requestWithRetry(url, headers, callback, 0);
    }

    /**
     * With the defaults (3000 ms, 5 retries), a caller that keeps finding the URL pending sleeps
     * at attempts 0 to 4, up to 15000 ms in all, then requests directly at attempt 5.
     */
    private HttpResponse requestWithRetry(String url, Map<String, String> headers, RequestCallback callback, int attempt) {
        if (!this.enabled) {
            return HttpRequester.request(url, headers, callback);
        } else if (!this.canRetry(attempt)) {
            return HttpRequester.request(url, headers, callback);
        } else if (this.pendingUrls.contains(url)) {
            this.sleepBeforeRetry();
            return this.requestWithRetry(url, headers, callback, attempt + 1);
        } else {
            HttpResponse response;
            if (this.shouldRequest(url)) {
                // The queue holds 8 URLs, and add throws IllegalStateException when it is full.
                this.pendingUrls.add(url);
                response = HttpRequester.request(url, headers, callback);
                // On failure the URL is unmarked so that waiters stop waiting, and the callback is
                // called again with -1 and an empty message, in addition to any report from
                // HttpRequester.
                if (response == null) {
                    this.pendingUrls.remove(url);
                    if (callback != null) {
                        callback.onFailure(url, -1, "");
                    }

                    return null;
                } else {
                    response.setTimestamp(System.currentTimeMillis());
                    this.responseCache.put(url, response);
                    this.pendingUrls.remove(url);
                    return response;
                }
            } else {
                // Within the reuse window, every such caller gets the same cached response object.
                response = this.responseCache.get(url);
                return response;
            }
        }
    }

    private boolean canRetry(int attempt) {
        return maxRetries > 0 && attempt < maxRetries;
    }

    private boolean shouldRequest(String url) {
        HttpResponse cached = this.responseCache.get(url);
        if (cached == null) {
            return true;
        } else {
            long timestamp = cached.getTimestamp();
            // A timestamp of zero or less forces a new request.
            if (timestamp <= 0L) {
                return true;
            } else {
                long now = System.currentTimeMillis();
                // The reuse window is maxRetries × retryDelay ms, 15000 with the defaults; an
                // older entry is dropped and fetched again.
                if (now - timestamp > maxRetries * this.retryDelay) {
                    this.responseCache.remove(url);
                    return true;
                } else {
                    return false;
                }
            }
        }
    }
}
