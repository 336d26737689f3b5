/*
 * Holds the HTTP DNS client's settings, built through a nested builder whose fields start at
 * defaults: disabled, a 12000 ms timeout, a 3000 ms retry delay, five retries and empty domain
 * lists. The builder has setters only for enabled and cacheTtl, so build() hands every other field
 * to the private constructor at its initial value. The constructor copies each builder field into
 * the config, and other classes read them through getters. The timeout, interceptor, throttle
 * flag, retry delay, retry count and whitelist are read by the request and cache classes.
 */
package com.qiyukf.unicorn.httpdns.cache;

import com.qiyukf.unicorn.httpdns.config.NetworkSettings;
import com.qiyukf.unicorn.httpdns.callback.ResolveStrategy;
import com.qiyukf.unicorn.httpdns.request.HttpInterceptor;

import java.util.ArrayList;
import java.util.List;

public class DnsConfig {
    public static class Builder {

        /**
         * Returns a config that keeps every builder default, since no setter runs before build().
         */
        public static DnsConfig createDefault() {
            return new DnsConfig.Builder().build();
        }

        private boolean enabled = false;
        private boolean preferIpv6 = false;
        private boolean fallbackEnabled = false;
        private boolean throttleEnabled = false;
        private boolean trackingEnabled = false;
        private boolean verbose = false;
        private boolean httpsOnly = false;

        /**
         * Copied unchanged into the config; setCacheTtl accepts any long, and this class neither
         * checks nor interprets the value.
         */
        private long cacheTtl = -2L;

        /**
         * In milliseconds; HttpRequester applies it to both the connect timeout and the read
         * timeout.
         */
        private int timeout = 12000;
        /**
         * Milliseconds that RequestThrottler sleeps between retries; zero or less skips the sleep.
         */
        private int retryDelay = 3000;
        /**
         * RequestThrottler's maximum number of waits on a pending request, also multiplied by
         * retryDelay to give its reuse window (5 × 3000 = 15000 ms by default).
         */
        private int retryCount = 5;

        private NetworkSettings networkSettings;
        /**
         * Searched by DnsManager.isWhitelisted with List.contains.
         */
        private List<String> whitelist = new ArrayList<>(8);

        private List<String> blacklist = new ArrayList<>(8);

        private String region;

        private HttpInterceptor interceptor;
        private ResolveStrategy strategy;

        public Builder() {
        }

        /**
         * Returns this builder so calls can be chained before build().
         */
        public DnsConfig.Builder setEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }


        public DnsConfig.Builder setCacheTtl(long cacheTtl) {
            this.cacheTtl = cacheTtl;
            return this;
        }

        /**
         * Each call makes a new DnsConfig, but configs built from one builder hold the same
         * whitelist and blacklist objects, because the constructor copies references.
         */
        public DnsConfig build() {
            return new DnsConfig(this);
        }
    }

    private boolean enabled;
    private boolean fallbackEnabled;
    private boolean preferIpv6;
    private boolean throttleEnabled;
    private boolean trackingEnabled;
    private long cacheTtl;
    private List<String> whitelist;

    private List<String> blacklist;

    private int timeout;
    private int retryDelay;
    private int retryCount;
    private NetworkSettings networkSettings;

    private HttpInterceptor interceptor;

    private ResolveStrategy strategy;

    private boolean verbose;

    private String region;

    private boolean httpsOnly;

    public boolean isEnabled() {
        return this.enabled;
    }


    public boolean isFallbackEnabled() {
        return this.fallbackEnabled;
    }

    public boolean isPreferIpv6() {
        return this.preferIpv6;
    }

    public boolean isTrackingEnabled() {
        return this.trackingEnabled;
    }

    public long getCacheTtl() {
        return this.cacheTtl;
    }

    /**
     * Returns the live list, so changes made through it show in the config and in the builder it
     * came from.
     */
    public List<String> getBlacklist() {
        return this.blacklist;
    }

    public List<String> getWhitelist() {
        return this.whitelist;
    }

    public int getTimeout() {
        return this.timeout;
    }

    public HttpInterceptor getInterceptor() {
        return this.interceptor;
    }

    public ResolveStrategy getStrategy() {
        return this.strategy;
    }

    public int getRetryDelay() {
        return this.retryDelay;
    }

    public int getRetryCount() {
        return this.retryCount;
    }

    public boolean isThrottleEnabled() {
        return this.throttleEnabled;
    }

    public boolean isHttpsOnly() {
        return this.httpsOnly;
    }


    private DnsConfig(DnsConfig.Builder builder) {
        this.enabled = builder.enabled;
        this.fallbackEnabled = builder.fallbackEnabled;
        this.preferIpv6 = builder.preferIpv6;
        this.cacheTtl = builder.cacheTtl;
        this.whitelist = builder.whitelist;
        this.blacklist = builder.blacklist;
        this.timeout = builder.timeout;
        this.networkSettings = builder.networkSettings;
        this.interceptor = builder.interceptor;
        this.retryDelay = builder.retryDelay;
        this.retryCount = builder.retryCount;
        this.throttleEnabled = builder.throttleEnabled;
        this.trackingEnabled = builder.trackingEnabled;
        this.strategy = builder.strategy;
        this.verbose = builder.verbose;
        this.region = builder.region;
        this.httpsOnly = builder.httpsOnly;
    }
}
