/*
 * Holds the resolved IPv4 and IPv6 addresses of one domain with timing data, and builds such
 * entries from a JSON response. parseList reads the object under "data" and keys each entry by
 * domain name. parseEntry keeps only the strings that IpUtils accepts for each family. The merge
 * methods fold the two family lists into allIps without duplicates. The expiry checks compare
 * refreshTime, in milliseconds, against a TTL in seconds taken from the global config or from the
 * entry itself.
 */
package com.qiyukf.unicorn.httpdns.model;

import android.text.TextUtils;

import com.qiyukf.unicorn.httpdns.HttpDnsManager;
import com.qiyukf.unicorn.httpdns.log.HttpDnsLogger;
import com.qiyukf.unicorn.httpdns.util.IpUtils;
import com.qiyukf.unicorn.httpdns.util.NetworkUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DnsCacheEntry {
    @Getter
    private String domain;
    @Getter
    private List<String> ipv4Ips;
    @Getter
    private List<String> ipv6Ips;
    /**
     * Union of ipv4Ips and ipv6Ips built by the merge methods, in the order those were called;
     * containsIp checks against it.
     */
    @Getter
    private List<String> allIps;
    @Getter
    private String prefer;
    @Getter
    private boolean score;
    @Getter
    private int ipv4ScoreDelay;
    @Getter
    private int ipv6ScoreDelay;
    @Getter
    @Setter
    private boolean enabled;
    @Getter
    @Setter
    private String clientIp;
    /**
     * Lifetime in seconds, since the expiry checks multiply it by 1000; -1 when the response had
     * no "ttl".
     */
    private long ttl;
    /**
     * Epoch milliseconds when the entry was resolved, compared directly with
     * System.currentTimeMillis().
     */
    private long refreshTime;

    public DnsCacheEntry() {}

    /**
     * Appends each IPv4 address not yet in allIps, so repeats inside ipv4Ips are dropped as well.
     * While domain is empty it does nothing, and allIps is not created.
     */
    public void mergeIpv4Ips() {
        if (TextUtils.isEmpty(domain)) {
            return;
        }
        if (allIps == null) {
            allIps = new ArrayList<>();
        }
        if (ipv4Ips != null && ipv4Ips.size() > 0) {
            for (String ip : ipv4Ips) {
                if (!containsIp(ip)) {
                    allIps.add(ip);
                }
            }
        }
    }

    /**
     * Same as mergeIpv4Ips for the IPv6 list; calling it second places IPv6 addresses after the
     * IPv4 ones in allIps.
     */
    public void mergeIpv6Ips() {
        if (TextUtils.isEmpty(domain)) {
            return;
        }
        if (allIps == null) {
            allIps = new ArrayList<>();
        }
        if (ipv6Ips != null && ipv6Ips.size() > 0) {
            for (String ip : ipv6Ips) {
                if (!containsIp(ip)) {
                    allIps.add(ip);
                }
            }
        }
    }


    /**
     * A positive config TTL overrides the entry's own; any other config value except -1 falls back
     * to the entry ttl. Example: config 0, ttl 60 and refreshTime 1,000,000 give a deadline of
     * 1,060,000 ms, and the entry counts as expired from that instant on. An entry parsed without
     * "ttl" holds -1, so it is expired whenever its own ttl is used.
     */
    public boolean isCacheExpires() {
        long uTtl = HttpDnsManager.getInstance().getConfig().getCacheTtl();
        if (uTtl == -1) { // -1 表示缓存不过期
            return false;
        }
        long cTime = System.currentTimeMillis();
        long effectiveTtl = 0;
        if (uTtl > 0) {
            effectiveTtl = uTtl;
        } else {
            effectiveTtl = ttl;
        }
        HttpDnsLogger.debug("isCacheExpires " + " userDefinedTll : " + uTtl + " ,ttl: " + ttl + ", refreshTime : " + refreshTime + " , currentTime : " + cTime);
        if (refreshTime + effectiveTtl * 1000L > cTime) {
            return false;
        }
        return true;
    }


    /**
     * Uses the same TTL choice as isCacheExpires, but the deadline is 75% of the lifetime. With
     * ttl 60 and refreshTime 1,000,000 it turns true at 1,045,000 ms, a quarter of the TTL before
     * expiry.
     */
    public boolean isNearExpiry() {
        long uTtl = HttpDnsManager.getInstance().getConfig().getCacheTtl();
        if (uTtl == -1) { // -1 表示缓存不过期
            return false;
        }
        long cTime = System.currentTimeMillis();
        long effectiveTtl = uTtl > 0 ? uTtl : ttl;
        double time = refreshTime + effectiveTtl * 1000L * 0.75;
        return !(time > cTime);
    }

    /**
     * Returns an empty string when there are no IPv4 addresses. Only the IPv4 list is written,
     * under "ip", the key parseEntry reads; IPv6 data, enabled and clientIp are left out. On a
     * JSONException the stack trace is printed and the partly filled object is still returned.
     */
    @Override
    public String toString() {
        if (ipv4Ips == null || ipv4Ips.size() == 0) {
            return "";
        }
        JSONObject host = new JSONObject();
        JSONArray ipList = new JSONArray(ipv4Ips);
        try {
            host.put("domain", domain);
            host.put("refreshTime", refreshTime);
            host.put("score", score);
            host.put("prefer", prefer);
            host.put("ipv4ScoreDelay", ipv4ScoreDelay);
            host.put("ttl", ttl);
            host.put("ip", ipList);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return host.toString();
    }

    /**
     * Gives the copy its own list instances, so later changes to one entry's lists don't reach the
     * other. An empty source list becomes null in the copy, and a null source yields an entry with
     * default values.
     */
    public DnsCacheEntry(DnsCacheEntry other) {
        if (other != null) {
            this.domain = other.domain;
            this.ttl = other.ttl;
            this.refreshTime = other.refreshTime;
            this.prefer = other.prefer;
            this.score = other.score;
            this.ipv4ScoreDelay = other.ipv4ScoreDelay;
            this.ipv6ScoreDelay = other.ipv6ScoreDelay;
            this.enabled = other.enabled;
            this.clientIp = other.clientIp;
            if (other.ipv4Ips != null && other.ipv4Ips.size() > 0) {
                this.ipv4Ips = new ArrayList<>(other.ipv4Ips);
            }
            if (other.ipv6Ips != null && other.ipv6Ips.size() > 0) {
                this.ipv6Ips = new ArrayList<>(other.ipv6Ips);
            }
            if (other.allIps != null && other.allIps.size() > 0) {
                this.allIps = new ArrayList<>(other.allIps);
            }
        }
    }

    /**
     * Returns null for an empty string, invalid JSON or a missing "data" object; otherwise returns
     * a list that may be empty. Each key of "data" becomes the domain. Values that are not objects
     * are skipped, and so are entries without a valid IP.
     */
    public static List<DnsCacheEntry> parseList(String dataStr) {
        if (TextUtils.isEmpty(dataStr)) {
            return null;
        }
        List<DnsCacheEntry> list = new ArrayList<>();
        JSONObject data = parseDataObject(dataStr);
        if (data == null) {
            return null;
        }
        Iterator<String> keysItr = data.keys();
        while (keysItr.hasNext()) {
            String hostKey = keysItr.next();
            // 获取域名
            JSONObject host = data.optJSONObject(hostKey);
            if (host == null) {
                continue;
            }
            DnsCacheEntry dnsCacheEntry = parseEntry(host, hostKey);
            if(dnsCacheEntry != null){
                list.add(dnsCacheEntry);
            }
        }
        return list;
    }

    /**
     * A JSON syntax error is swallowed and reported as null, the same as a missing "data" key.
     */
    private static JSONObject parseDataObject(String dataStr) {
        if (TextUtils.isEmpty(dataStr)) {
            return null;
        }
        try {
            return new JSONObject(dataStr).optJSONObject("data");
        } catch (JSONException e) {
            return null;
        }
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setAllIps(List<String> allIps) {
        this.allIps = allIps;
    }

    public void setIpv4Ips(List<String> ipv4Ips) {
        this.ipv4Ips = ipv4Ips;
    }

    /**
     * Uses string equality, so two different spellings of the same address count as different.
     */
    public boolean containsIp(String ip) {
        if (allIps == null || allIps.size() == 0) {
            return false;
        }
        return allIps.contains(ip);
    }

    public void setIpv6Ips(List<String> ipv6Ips) {
        this.ipv6Ips = ipv6Ips;
    }

    public void setTtl(long ttl) {
        this.ttl = ttl;
    }

    public void setClientIp(String clientIp) {
        this.clientIp = clientIp;
    }

    public void setRefreshTime(long refreshTime) {
        this.refreshTime = refreshTime;
    }

    public DnsCacheEntry setPrefer(String prefer) {
        this.prefer = prefer;
        return this;
    }

    public void setScore(boolean score) {
        this.score = score;
    }

    public void setIpv6ScoreDelay(int ipv6ScoreDelay) {
        this.ipv6ScoreDelay = ipv6ScoreDelay;
    }

    public void setIpv4ScoreDelay(int ipv4ScoreDelay) {
        this.ipv4ScoreDelay = ipv4ScoreDelay;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }



    /**
     * Returns null when neither IP array yields a valid address, so callers never receive an entry
     * without addresses. ipv6ScoreDelay and enabled are not read from the JSON and keep their
     * defaults.
     */
    private static DnsCacheEntry parseEntry(JSONObject host, String hostKey) {
        if (null == host) {
            return null;
        }
        final long ttl = host.optLong("ttl", -1);
        long refreshTime = host.optLong("refreshTime");
        String prefer = host.optString("prefer");
        boolean score = host.optBoolean("score");
        int ipv4ScoreDelay = host.optInt("ipv4ScoreDelay");
        // 获取ip
        JSONArray ips = host.optJSONArray("ip");
        JSONArray ipv6ips = host.optJSONArray("ipv6");
        // The client IP is recorded at parse time from the local network state, not from the
        // response.
        String clientIp = NetworkUtils.getClientIp();
        // 构建缓存实体
        DnsCacheEntry dns = new DnsCacheEntry();
        // A zero or missing refreshTime is replaced by the current time, so the TTL counts from
        // parsing.
        dns.setRefreshTime(refreshTime == 0 ? System.currentTimeMillis() : refreshTime);
        dns.setDomain(hostKey);
        dns.setPrefer(prefer);
        dns.setScore(score);
        dns.setIpv4ScoreDelay(ipv4ScoreDelay);
        dns.setClientIp(clientIp);
        List<String> ipList = new ArrayList<>();
        List<String> ipList6 = new ArrayList<>();

        dns.setTtl(ttl);
        int size = 0;
        // A family list is set only when its JSON array is non-empty; if every element fails
        // validation, the entry still gets an empty list for that family.
        if (ipv6ips != null && ipv6ips.length() > 0) {
            size = ipv6ips.length();
            for (int i = 0; i < size; i++) {
                String ipStr = ipv6ips.optString(i);
                if (!TextUtils.isEmpty(ipStr) && IpUtils.isIpv6(ipStr)) {
                    ipList6.add(ipStr);
                }
            }
            dns.setIpv6Ips(ipList6);
        }
        if (ips != null && ips.length() > 0) {
            size = ips.length();
            for (int i = 0; i < size; i++) {
                String ipStr = ips.optString(i);
                if (!TextUtils.isEmpty(ipStr) && IpUtils.isIpv4(ipStr)) {
                    ipList.add(ipStr);
                }
            }
            dns.setIpv4Ips(ipList);
        }
        if(ipList.isEmpty() && ipList6.isEmpty()){
            return null;
        }
        return dns;
    }


}
