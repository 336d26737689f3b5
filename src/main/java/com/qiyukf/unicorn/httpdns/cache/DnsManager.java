/*
 * Keeps the process-wide DNS state in static fields. These are a record cache grouped by network
 * key and then by domain, built-in servers created once from DnsServers on port 443, and
 * replaceable lists of updated servers. Record lookups and stores use the current key from
 * NetworkUtils, so a record stored on one network is not returned on another. Servers are chosen
 * at random: pickRandomIp draws from the updated lists and yields null when they are empty, while
 * pickAddress and getHost draw from the built-in lists. Every public method except isWhitelisted
 * and getDomainCache synchronizes on the class.
 */
package com.qiyukf.unicorn.httpdns.cache;

import android.text.TextUtils;

import com.qiyukf.unicorn.httpdns.HttpDnsManager;
import com.qiyukf.unicorn.httpdns.log.HttpDnsLogger;
import com.qiyukf.unicorn.httpdns.model.DnsCacheEntry;
import com.qiyukf.unicorn.httpdns.model.ServerAddress;
import com.qiyukf.unicorn.httpdns.util.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

public class DnsManager implements DnsServers {
    // Cached records, keyed first by network and then by domain.
    private static final Map<String, Map<String, DnsCacheEntry>> domainCache = new HashMap<>(8);
    /**
     * Built-in servers, filled once by the static initializer and never changed afterwards.
     */
    private static final List<ServerAddress> ipv4Servers;
    private static final List<ServerAddress> ipv6Servers;
    /**
     * Servers from the latest update; replaced as a whole by setIpv4Updated or setIpv6Updated and
     * emptied by the clear methods and resetAll.
     */
    private static final List<ServerAddress> ipv4Updated;
    private static final List<ServerAddress> ipv6Updated;

    /**
     * Exact, case-sensitive match through List.contains; a null whitelist means no domain is
     * whitelisted.
     */
    public static boolean isWhitelisted(String domain) {
        List<String> whitelist = HttpDnsManager.getInstance().getConfig().getWhitelist();
        if (whitelist == null) {
            return false;
        } else {
            return whitelist.contains(domain);
        }
    }

    static {
        ipv4Servers = new ArrayList<>(8);

        ipv6Servers = new ArrayList<>(8);

        ipv4Updated = new ArrayList<>(8);

        ipv6Updated = new ArrayList<>(8);
        // Runs after the lists above exist, since both init methods add into them.
        initIpv4Servers();
        initIpv6Servers();
    }

    /**
     * Creates a new Random on each call; the bound must be positive, and every caller checks for
     * an empty list first.
     */
    private static synchronized int randomIndex(int bound) {
        return (new Random()).nextInt(bound);
    }

    /**
     * Reads only the updated lists, so it returns null until a setter has supplied servers, and
     * again after they are cleared.
     */
    public static synchronized String pickRandomIp(boolean ipv6) {
        List<ServerAddress> servers;
        ServerAddress server;
        int size;
        if (ipv6) {
            servers = ipv6Updated;
        } else {
            servers = ipv4Updated;
        }

        if ((size = servers.size()) == 0) {
            return null;
        } else {
            server = servers.get(randomIndex(size));
            return server == null ? null : server.toAddress(ipv6);
        }
    }

    /**
     * Returns the host text only, with no port, taken from the built-in lists.
     */
    public static synchronized String getHost(boolean ipv6) {
        return ipv6 ? pickIpv6Host() : pickIpv4Host();
    }

    /**
     * Returns the live outer map without taking the class lock, so callers see the cache directly
     * and can change it.
     */
    public static Map<String, Map<String, DnsCacheEntry>> getDomainCache() {
        return domainCache;
    }

    private static void initIpv4Servers() {
        // Every built-in entry gets port 443.
        for(int i = 0; i < DnsServers.IPV4_SERVERS.length; i++) {
            ipv4Servers.add(new ServerAddress(DnsServers.IPV4_SERVERS[i], "443"));
        }
    }

    private static void initIpv6Servers() {
        for(int i = 0; i < DnsServers.IPV6_SERVERS.length; i++) {
            ipv6Servers.add(new ServerAddress(DnsServers.IPV6_SERVERS[i], "443"));
        }
    }

    private static String pickIpv4Address() {
        int size = ipv4Servers.size();
        if (size == 0) {
            return DnsServers.IPV4_SERVERS[0] + ":" + 443;
        } else {
            int index = randomIndex(size);
            ServerAddress server = ipv4Servers.get(index);
            return server == null ? DnsServers.IPV4_SERVERS[0] + ":" + 443 : server.toAddress(false);
        }
    }

    private static String pickIpv6Address() {
        int size = ipv6Servers.size();
        if (size == 0) {
            // An IPv6 literal is wrapped in brackets before ":443" so that the port's colon is not
            // read as part of the address.
            return "[" + DnsServers.IPV6_SERVERS[0] + "]:" + 443;
        } else {
            int index = randomIndex(size);
            ServerAddress server = ipv6Servers.get(index);
            return server == null ? "[" + DnsServers.IPV6_SERVERS[0] + "]:" + 443 : server.toAddress(true);
        }
    }

    private static String pickIpv4Host() {
        int size = ipv4Servers.size();
        if (size == 0) {
            return DnsServers.IPV4_SERVERS[0];
        } else {
            int index = randomIndex(size);
            ServerAddress server = ipv4Servers.get(index);
            return server == null ? DnsServers.IPV4_SERVERS[0] : server.getHost();
        }
    }

    private static String pickIpv6Host() {
        int size = ipv6Servers.size();
        if (size == 0) {
            return DnsServers.IPV6_SERVERS[0];
        } else {
            int index = randomIndex(size);
            ServerAddress server = ipv6Servers.get(index);
            return server == null ? DnsServers.IPV6_SERVERS[0] : server.getHost();
        }
    }

    public static synchronized void clearIpv4Updated() {
        ipv4Updated.clear();
    }

    public static synchronized void clearIpv6Updated() {
        ipv6Updated.clear();
    }

    /**
     * Returns full host-and-port text from the built-in lists, unlike pickRandomIp, which reads
     * the updated ones.
     */
    public static synchronized String pickAddress(boolean ipv6) {
        return ipv6 ? pickIpv6Address() : pickIpv4Address();
    }

    /**
     * Returns a copy of the domain names cached under networkKey, null when that key has no map,
     * and an empty list when its map is empty.
     */
    public static synchronized List<String> getCachedDomainList(String networkKey) {
        Map<String, DnsCacheEntry> records;
        List<String> domains = null;
        if (getDomainCache().size() > 0 && ((records = getDomainCache().get(networkKey)) != null)) {
            domains = new ArrayList<String>(records.keySet());
            HttpDnsLogger.debug("updateCached  domainList : " + domains.toString());
        }

        return domains;
    }

    /**
     * Null or empty input leaves the current list in place; only clearIpv4Updated or resetAll
     * empties it.
     */
    public static synchronized void setIpv4Updated(List<ServerAddress> servers) {
        if (servers != null && servers.size() > 0) {
            ipv4Updated.clear();
            ipv4Updated.addAll(servers);
        }
    }

    public static synchronized void setIpv6Updated(List<ServerAddress> servers) {
        if (servers != null && servers.size() > 0) {
            ipv6Updated.clear();
            ipv6Updated.addAll(servers);
        }
    }

    /**
     * Clears only the updated lists, keeping the built-in servers and the record cache, so
     * pickAddress still answers while pickRandomIp returns null.
     */
    public static synchronized void resetAll() {
        clearIpv4Updated();
        clearIpv6Updated();
    }

    /**
     * An empty domain returns null before the network key is read.
     */
    public static synchronized DnsCacheEntry getCachedRecord(String domain) {
        if (TextUtils.isEmpty(domain)) {
            return null;
        } else {
            String networkKey = NetworkUtils.getNetworkKey();
            Map<String, DnsCacheEntry> records;
            if ((records = domainCache.get(networkKey)) == null) {
                return null;
            } else {
                return records.get(domain);
            }
        }
    }

    /**
     * Sets every non-null record under the given key back to enabled; a missing or empty map does
     * nothing.
     */
    public static synchronized void refreshDomain(String networkKey) {
        Map<String, DnsCacheEntry> records;
        if ((records = domainCache.get(networkKey)) != null && !records.isEmpty()) {
            Iterator<DnsCacheEntry> iterator = records.values().iterator();

            while(iterator.hasNext()) {
                DnsCacheEntry entry;
                if ((entry = iterator.next()) != null) {
                    entry.setEnabled(true);
                }
            }

        }
    }

    /**
     * An empty domain or a null entry is ignored.
     */
    public static synchronized void putCachedRecord(String domain, DnsCacheEntry entry) {
        if (!TextUtils.isEmpty(domain) && entry != null) {
            String networkKey = NetworkUtils.getNetworkKey();
            // Only records resolved on the current network are stored.
            if (!TextUtils.equals(entry.getClientIp(), networkKey)) {
                return;
            }

            Map<String, DnsCacheEntry> records;
            // The first store for a network creates its inner map as a ConcurrentHashMap and
            // registers it in the outer HashMap.
            if ((records = domainCache.get(networkKey)) == null) {
                records = new ConcurrentHashMap<>();
                domainCache.put(networkKey, records);
            }

            // Any earlier record for the domain is replaced.
            records.remove(domain);
            records.put(domain, entry);
            return;
        }
    }
}
