/*
 * Resolves domain names to IP addresses through an HTTP DNS service, with a per-network cache and
 * local DNS as fallbacks. init stores the application context and config, starts a network monitor
 * and starts a scheduler resolve; a later network change clears the cache and re-resolves after
 * 500 ms. getIp answers from the cache at once and resolves in the background, where
 * resolveDomains sends uncached domains together with near-expiry cached hosts in one batch and
 * falls back to local DNS for each domain still unresolved. requestDomains parses each response
 * and writes every entry to the cache. The lazily created singleton shares networkType, sessionId
 * and the static preLoaded flag across all of these calls.
 */
package com.qiyukf.unicorn.httpdns;

import android.content.Context;
import android.text.TextUtils;

import com.qiyukf.unicorn.httpdns.cache.DnsConfig;
import com.qiyukf.unicorn.httpdns.cache.DnsManager;
import com.qiyukf.unicorn.httpdns.cache.TaskExecutor;
import com.qiyukf.unicorn.httpdns.callback.DomainListCallback;
import com.qiyukf.unicorn.httpdns.callback.IpCallback;
import com.qiyukf.unicorn.httpdns.callback.RequestCallback;
import com.qiyukf.unicorn.httpdns.log.HttpDnsLogger;
import com.qiyukf.unicorn.httpdns.model.DnsCacheEntry;
import com.qiyukf.unicorn.httpdns.model.HttpResponse;
import com.qiyukf.unicorn.httpdns.schedule.HttpDnsScheduler;
import com.qiyukf.unicorn.httpdns.stats.DnsInitializer;
import com.qiyukf.unicorn.httpdns.stats.DnsStatusRecorder;
import com.qiyukf.unicorn.httpdns.util.HttpDnsUtil;
import com.qiyukf.unicorn.httpdns.util.LocalDns;
import com.qiyukf.unicorn.httpdns.util.NetworkMonitor;
import com.qiyukf.unicorn.httpdns.util.NetworkUtils;
import com.qiyukf.unicorn.httpdns.util.SessionSeed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class HttpDnsManager {
    private Context context;
    private DnsConfig config;
    /**
     * Replaced on every scheduleRefresh with a formatted seed-plus-timestamp value.
     */
    private String sessionId = "";
    private NetworkMonitor networkMonitor;
    private RequestCallback listener;
    private String networkType = "";
    /**
     * The network type in use before the last change; preLoad uses it to pick which cached domain
     * list to request.
     */
    private String preNetworkType = "";
    /**
     * Static, so the first non-empty network type seen is only recorded and is not treated as a
     * change.
     */
    private static boolean isFirstNetworkCheck = true;
    private static HttpDnsManager instance;
    /**
     * Cleared on every network change, so preLoad does its work at most once per network.
     */
    private static boolean preLoaded = false;


    /**
     * Lazily created under a class lock with a second null check, so concurrent first calls share
     * one instance.
     */
    public static HttpDnsManager getInstance() {
        if (instance == null) {
            synchronized (HttpDnsManager.class) {
                if (instance == null) {
                    instance = new HttpDnsManager();
                }
            }
        }
        return instance;
    }


    private HttpDnsManager() {

    }

    /**
     * Falls back to a default config when init has not supplied one.
     */
    public DnsConfig getConfig() {
        if (config == null) {
            config = DnsConfig.Builder.createDefault();
        }
        return config;
    }

    public Context getContext() {
        return context;
    }

    public String getSessionId() {
        return sessionId;
    }

    private String stripScheme(String domainOrUrl) {
        String normalized = domainOrUrl;
        if (TextUtils.isEmpty(normalized)) {
            return null;
        }
        if (normalized.contains("http://")) {
            normalized = normalized.replace("http://", "");
        }
        if (normalized.contains("https://")) {
            normalized = normalized.replace("https://", "");
        }
        return normalized;
    }

    /**
     * Results list whitelisted and usable cached entries in input order, then the missing domains
     * in their order. Example: [a, b, c] with a cached with IPs, b uncached and c whitelisted
     * gives [a, c, b], where b comes from the response or from local DNS. Returns null for a null
     * or empty list.
     */
    private List<DnsCacheEntry> resolveDomains(final List<String> domains, final DomainListCallback callback) {
        if (domains == null || domains.isEmpty()) {
            return null;
        }
        final List<DnsCacheEntry> results = new ArrayList<>();
        final List<String> missingDomains = new ArrayList<>();
        int len = domains.size();
        for (int i = 0; i < len; i++) {
            String domain = domains.get(i);
            // Null or blank names are skipped, so the result can be shorter than the input.
            if (domain == null || TextUtils.isEmpty(domain.trim())) {
                continue;
            }
            if (DnsManager.isWhitelisted(domain)) {
                DnsCacheEntry entry = new DnsCacheEntry();
                entry.setDomain(domain);
                List<String> list = LocalDns.lookup(domain);
                entry.setAllIps(list);
                results.add(entry);
            } else {
                // The cache is looked up by the stripped name, while missingDomains keeps the
                // string as given.
                DnsCacheEntry entry = DnsManager.getCachedRecord(stripScheme(domain));
                if (entry == null) {
                    missingDomains.add(domain);
                } else if (!entry.isEnabled()) {
                    results.add(entry);
                } else {
                    if (entry.getAllIps() == null || entry.getAllIps().isEmpty()) {
                        missingDomains.add(domain);
                    } else {
                        results.add(entry);
                    }
                }
            }
        }
        // Near-expiry hosts of the current network ride along in the same request so their cache
        // entries are refreshed; they are not added to the results.
        List<String> prefetchedDomains = getCachedHostNames();
        List<String> fetchDomains = new ArrayList<>(missingDomains);
        if (prefetchedDomains != null && prefetchedDomains.size() > 0) {
            fetchDomains.addAll(prefetchedDomains);
        }
        // An empty fetch list makes requestDomains return null without a request, so cacheLen is
        // 0.
        List<DnsCacheEntry> cachedEntries = requestDomains(fetchDomains);
        int cacheLen = cachedEntries != null ? cachedEntries.size() : 0;
        Map<String, DnsCacheEntry> cacheEntryMap = new HashMap<>();
        if (cacheLen > 0) {
            for (int i = 0; i < cacheLen; i++) {
                DnsCacheEntry entry = cachedEntries.get(i);
                if (entry == null || TextUtils.isEmpty(entry.getDomain())) {
                    continue;
                }
                // If the response repeats a domain, the last entry wins.
                cacheEntryMap.put(entry.getDomain(), entry);
            }
        }
        int missingLen = missingDomains.size();
        if (missingLen > 0) {
            for (int i = 0; i < missingLen; i++) {
                String domain = missingDomains.get(i);
                // The response is keyed by the domain the server returns, so a missing domain is
                // matched only when that equals the string as given.
                DnsCacheEntry resultEntry = cacheEntryMap.get(domain);
                // No response entry for this domain, so local DNS fills its IPs.
                if (resultEntry == null) {
                    resultEntry = new DnsCacheEntry();
                    resultEntry.setDomain(domain);
                    List<String> fromLocalDnsList = LocalDns.lookup(domain);
                    resultEntry.setAllIps(fromLocalDnsList);
                }
                results.add(resultEntry);
            }
        }
        // The callback runs on the calling thread before the list is returned.
        if (callback != null) {
            callback.onEntriesReady(results);
        }
        return results;
    }

    /**
     * HttpDns获取单个域名IP接口
     *
     * @param domain 要解析的域名
     * @return 若有缓存则返回地址，否则返回空，并异步去解析更新缓存
     */
    public String getIp(String domain, final IpCallback callback) {
        final String host = domain;
        List<String> cachedIps = getCachedIps(domain);
        String cachedIp = null;
        if (cachedIps != null && cachedIps.size() > 0) {
            // Only the first cached IP is returned; null on a cache miss.
            cachedIp = cachedIps.get(0);
        }
        // The background resolve runs even on a cache hit, so the cache is refreshed and the
        // callback is invoked from a worker thread.
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                resolveFirstIp(host, callback);
            }
        });
        return cachedIp;
    }

    /**
     * 解析单个域名的全部IP，HttpDns解析失败时使用本地DNS
     *
     * @param domain   要解析的域名
     * @param callback 回调消息
     * @return 解析得到的IP列表
     */
    private List<String> resolveDomainIps(String domain, IpCallback callback) {
        // The scheme is stripped here; the second strip inside resolveDomains then changes
        // nothing.
        String host = stripScheme(domain);
        List<String> finalList = new ArrayList<>();
        List<String> domainList = new ArrayList<>();
        domainList.add(host);
        List<DnsCacheEntry> resultList = resolveDomains(domainList, null);
        if (resultList != null && resultList.size() > 0) {
            DnsCacheEntry entry = resultList.get(0);
            if (entry != null) {
                finalList = entry.getAllIps();
            }
        }
        // The entry's IP list may be null or empty, for example for a disabled entry, so local DNS
        // is tried.
        if (finalList == null || finalList.size() == 0) {
            HttpDnsLogger.logError(">>>>>>>>>> domain : " + domain + " get ip failed ! " + "Execute LocalDns !");
            finalList = LocalDns.lookup(host);
        }

        if (callback != null) {
            // The callback gets whatever list was obtained, before resolveFirstIp decides on an
            // error.
            callback.onIpsResolved(finalList);
        }
        return finalList;
    }


    /**
     * Takes the first IP from resolveDomainIps; if that is empty it tries local DNS again on the
     * unstripped name, and reports onError only when both give nothing, after onIpsResolved has
     * already been called.
     */
    private String resolveFirstIp(String domain, IpCallback callback) {
        List<String> list = resolveDomainIps(domain, callback);
        if (list != null && list.size() != 0) {
            return list.get(0);
        } else {
            List<String> localIps = LocalDns.lookup(domain);
            if(localIps!=null&&localIps.size()>0){
                return localIps.get(0);
            }
            if (callback != null) {
                callback.onError("domain : " + domain + " get ip failed !");
            }
            return null;
        }
    }



    public void init(Context ctx, DnsConfig conf) {
        // A null context makes init do nothing, leaving config and the monitor unset.
        if (ctx != null) {
            // The singleton keeps the application context rather than the caller's.
            this.context = ctx.getApplicationContext();
            if (conf != null) {
                this.config = conf;
            } else {
                this.config = DnsConfig.Builder.createDefault();
            }

            // The stats initializer runs only when the config has no strategy and tracking is
            // enabled.
            if (this.config.getStrategy() == null && this.config.isTrackingEnabled()) {
                DnsInitializer.getInstance().init(ctx);
            }
            this.networkMonitor = new NetworkMonitor();
            this.networkMonitor.start(ctx);
            // A zero delay resolves at once on a worker thread.
            scheduleRefresh(0);
        }
    }

    public void onNetworkChanged() {
        String networkType = NetworkUtils.getNetworkType();
        // Empty or unchanged network types are ignored. Example: first "WIFI" is only stored; a
        // later "4G" sets preNetworkType to "WIFI", clears the cache and re-resolves after 500 ms.
        if (TextUtils.isEmpty(networkType) || networkType.equals(this.networkType)) {
            return;
        }
        if (isFirstNetworkCheck) {
            isFirstNetworkCheck = false;
            this.networkType = networkType;
            return;
        } else {
            HttpDnsLogger.log("networkType : " + networkType + "  preNetworkType : " + this.networkType);
            // Allows preLoad to run again on the new network.
            preLoaded = false;
            this.preNetworkType = this.networkType;
            this.networkType = networkType;
            notifyNetworkChange(preNetworkType);
            // The whole cache is cleared before the delayed re-resolve.
            DnsManager.resetAll();
            scheduleRefresh(500);
        }
    }

    private void notifyNetworkChange(String preNetworkType) {
        if (!isFirstNetworkCheck) {
            DnsStatusRecorder.getInstance().recordNetworkChange(preNetworkType);
        }
    }


    /**
     * The cache is keyed by network type, then by host. This returns the domains of near-expiry
     * entries for the current network: an empty list if none are near expiry, or null if the
     * network has no entries.
     */
    private List<String> getCachedHostNames() {

        String networkType = NetworkUtils.getNetworkType();
        Map<String, Map<String, DnsCacheEntry>> domainCache = DnsManager.getDomainCache();
        Map<String, DnsCacheEntry> cacheMap = domainCache.get(networkType);

        if (cacheMap != null && cacheMap.size() != 0) {
            List<String> hostNameCacheList = new ArrayList<>(cacheMap.size());
            Set<String> keySet = cacheMap.keySet();
            for (String hostKey : keySet) {
                DnsCacheEntry entry = cacheMap.get(hostKey);
                if (entry != null) {
                    if (entry.isNearExpiry()) {
                        hostNameCacheList.add(entry.getDomain());
                    }
                }
            }
            return hostNameCacheList;
        }
        return null;
    }

    /**
     * Prefers the previous network's cached domain list, requested on a worker thread; without one
     * it falls back to the configured preload list.
     */
    public void preLoad() {
        if (preLoaded) {
            return;
        }
        preLoaded = true;
        List<String> cacheHotNames = DnsManager.getCachedDomainList(preNetworkType);
        if (cacheHotNames != null && !cacheHotNames.isEmpty()) {
            TaskExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    requestDomains(cacheHotNames);
                }
            });
        } else {
            preLoadDomain();
        }
    }

    private void preLoadDomain() {
        // The config's blacklist serves as the preload list here.
        List<String> hotNameList = config.getBlacklist();
        if (hotNameList == null) {
            return;
        }
        HttpDnsLogger.log("preLoadDomain hotNameList :  " + hotNameList.toString());
        final int size = hotNameList.size();
        if (size > 0) {
            TaskExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    // With fallback enabled every non-whitelisted domain is requested; otherwise
                    // only those missing or expired in the cache.
                    if (config.isFallbackEnabled()) {
                        refreshPreLoadDomains(size, hotNameList);
                    } else {
                        preLoadFromCache(size, hotNameList);
                    }
                }
            });
        }
    }

    /**
     * Example: [a, b, c] with a whitelisted, b cached and unexpired, and c cached but expired
     * requests only [c]. An empty result sends no request.
     */
    private void preLoadFromCache(int size, List<String> hotNameList) {
        if (hotNameList == null || hotNameList.isEmpty()) {
            return;
        }
        List<String> list = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            String domain = hotNameList.get(i);
            if (!DnsManager.isWhitelisted(domain)) {
                DnsCacheEntry entry = DnsManager.getCachedRecord(domain);
                if (entry != null) {
                    if (!entry.isCacheExpires()) {
                        continue;
                    }
                    list.add(domain);
                } else {
                    list.add(domain);
                }
            }
        }
        HttpDnsLogger.log("getPreLoadDomainListFromCache : " + list.toString());
        requestDomains(list);
    }


    /**
     * Sends one batch request through the scheduler. It returns null on no response or an empty
     * parse, otherwise the parsed entries. Scored entries are cached and recorded later on a
     * worker thread, so they may not be in the cache when this returns. Other entries pass through
     * the IP-stack strategy and are cached before returning.
     */
    private List<DnsCacheEntry> requestDomains(List<String> domains) {
        if (domains == null || domains.isEmpty()) {
            return null;
        }
        HttpResponse response = HttpDnsScheduler.getInstance().requestDomainIps(domains, listener);
        if (response == null) {
            return null;
        }
        String body = response.getBody();
        List<DnsCacheEntry> cacheList = DnsCacheEntry.parseList(body);
        Map<String, List<String>> mapResult = new HashMap<>(8);
        if (cacheList == null || cacheList.isEmpty()) {
            return null;
        }
        for (final DnsCacheEntry entry : cacheList) {
            if (entry == null) {
                continue;
            }
            if (entry.isScore()) {
                TaskExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        saveToCache(entry);
                        DnsStatusRecorder.getInstance().record(entry);
                    }
                });
            } else {
                applyIpStrategy(entry);
            }
            // The listener's map takes the IPs as they are at this point; a repeated domain keeps
            // its last entry.
            mapResult.put(entry.getDomain(), entry.getAllIps());
        }
        if (listener != null) {
            listener.onResponse(response.getUrl(), domains.toString(), response.getStatusCode(), body, mapResult);
        }
        return cacheList;
    }

    /**
     * Entries with no domain are neither changed nor cached.
     */
    private void applyIpStrategy(DnsCacheEntry entry) {

        if (entry == null || entry.getDomain() == null || TextUtils.isEmpty(entry.getDomain())) {
            return;
        }
        // 1：仅IPv4，2：仅IPv6，3：按优先协议合并两种地址
        switch (HttpDnsScheduler.getInstance().getIpStackMode()) {
            case 1:
                entry.setAllIps(entry.getIpv4Ips());
                break;
            case 2:
                entry.setAllIps(entry.getIpv6Ips());
                break;
            // Mode 3 merges both families, the preferred one first; it has no break but falls into
            // default, which only breaks. Other modes leave allIps as parsed.
            case 3:
                if (TextUtils.equals(entry.getPrefer(), "ipv6")) {
                    entry.mergeIpv6Ips();
                    entry.mergeIpv4Ips();
                } else {
                    entry.mergeIpv4Ips();
                    entry.mergeIpv6Ips();
                }
            default:
                break;
        }

        // Marked enabled so resolveDomains judges the entry by its IPs.
        entry.setEnabled(true);
        saveToCache(entry);
    }

    /**
     * Requests every non-whitelisted preload domain, whatever its cache state.
     */
    private void refreshPreLoadDomains(int size, List<String> hotNameList) {
        List<String> subList = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            String domain = hotNameList.get(i);
            if (!DnsManager.isWhitelisted(domain)) {
                subList.add(domain);
            }
        }
        HttpDnsLogger.log("refreshPreLoadDomainList : " + subList.toString());
        requestDomains(subList);
    }

    private void scheduleRefresh(final long delayMillis) {
        // The new session id is set on the calling thread before the task is queued.
        sessionId = HttpDnsUtil.format(SessionSeed.getSeed() + System.currentTimeMillis());
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (delayMillis == 0) {
                    HttpDnsScheduler.getInstance().resolve(listener, sessionId);
                } else {
                    // A one-shot Timer thread fires once after the delay and cancels itself. The
                    // task reads the sessionId field when it runs, so two changes within the delay
                    // both resolve with the latest id.
                    final Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            HttpDnsScheduler.getInstance().resolve(listener, sessionId);
                            timer.cancel();
                        }
                    }, delayMillis);
                }
            }
        });
    }

    /**
     * Returns null when there is no entry or it has no IPs. Expired entries are still returned
     * when config.isEnabled() is true, and dropped otherwise.
     */
    private DnsCacheEntry getCacheEntry(String domain) {
        DnsCacheEntry entry = DnsManager.getCachedRecord(domain);
        List<String> ipList = entry == null ? null : entry.getAllIps();
        if (entry == null || ipList == null || ipList.isEmpty()) {
            return null;
        }
        boolean isExpires = entry.isCacheExpires();
        HttpDnsLogger.log("getIpFromCache isExpires : " + isExpires);
        if (isExpires) {
            if (!config.isEnabled()) {
                return null;
            }
        }
        return entry;
    }

    private List<String> getCachedIps(String url) {
        DnsCacheEntry cachedRecord = getCacheEntry(stripScheme(url));
        if (cachedRecord != null) {
            return cachedRecord.getAllIps();
        }
        return null;

    }

    /**
     * 将域名的解析结果存入缓存
     *
     * @param record 域名解析的IP对象
     */
    private void saveToCache(DnsCacheEntry record) {
        if ((record == null) || (TextUtils.isEmpty(record.getDomain()))) {
            return;
        }
        // A new DnsCacheEntry built from the record is stored, keyed by its domain.
        DnsCacheEntry newRecord = new DnsCacheEntry(record);
        DnsManager.putCachedRecord(newRecord.getDomain(), newRecord);
    }
}
