/*
 * Singleton that finds which IP families can reach the resolver, fetches the resolver's server
 * list and gates domain lookups on the outcome. resolve sets two reachability flags, either by
 * assuming IPv4 or by probing both hosts in parallel. resolveByIpStack then requests the list and
 * passes it to dispatchResult, which records the status. On success, dispatchResult stores the
 * servers per family and resets failure state. requestDomainIps reads that shared status, the
 * flags and the server prefer value, so it returns null until a resolve for the current session
 * has succeeded.
 */
package com.qiyukf.unicorn.httpdns.schedule;

import android.text.TextUtils;

import com.qiyukf.unicorn.httpdns.HttpDnsManager;
import com.qiyukf.unicorn.httpdns.cache.DnsConfig;
import com.qiyukf.unicorn.httpdns.cache.DnsManager;
import com.qiyukf.unicorn.httpdns.cache.TaskExecutor;
import com.qiyukf.unicorn.httpdns.callback.RequestCallback;
import com.qiyukf.unicorn.httpdns.log.HttpDnsLogger;
import com.qiyukf.unicorn.httpdns.model.HttpResponse;
import com.qiyukf.unicorn.httpdns.model.ServerAddress;
import com.qiyukf.unicorn.httpdns.net.probe.latency.LatencyProbe;
import com.qiyukf.unicorn.httpdns.request.FailureMonitor;
import com.qiyukf.unicorn.httpdns.util.IpUtils;
import com.qiyukf.unicorn.httpdns.util.NetworkUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class HttpDnsScheduler {

    /**
     * Reachability flags, reset at the start of each resolve and read by getIpStackMode; with
     * parallel checking they are set from the probe threads.
     */
    private boolean ipv4Reachable = false;
    private boolean ipv6Reachable = false;
    /**
     * 100 initially, then 102 while a server request runs, 101 after success and 103 after
     * failure; only 101 lets requestDomainIps proceed.
     */
    private int status = 100;

    /**
     * Taken from the config's https-only flag; when it is false, resolve skips probing and treats
     * the network as IPv4-only.
     */
    private boolean parallelCheck = false;

    /**
     * Preferred family from the latest successful server list; only "ipv6" allows IPv6 domain
     * lookups.
     */
    private String prefer = "";

    private static volatile HttpDnsScheduler instance;

    private HttpDnsScheduler() {
        DnsConfig config = HttpDnsManager.getInstance().getConfig();
        if (config != null) {
            this.parallelCheck = config.isHttpsOnly();
        }
    }

    /**
     * Runs only after a new server list has been stored: it resets the failure monitor and then
     * triggers the manager's preload.
     */
    private void clearCaches() {
        FailureMonitor monitor = FailureMonitor.getInstance();
        monitor.reset();
        HttpDnsManager.getInstance().preLoad();
    }

    public static HttpDnsScheduler getInstance() {
        if (instance == null) {
            synchronized (HttpDnsScheduler.class) {
                if (instance == null) {
                    instance = new HttpDnsScheduler();
                }
            }
        }
        return instance;
    }

    /**
     * Mode 1 requests with the IPv4 flag and keeps IPv4 servers, mode 2 uses IPv6 and keeps IPv6
     * servers, and mode 3 uses IPv6 and keeps both. Mode 0 sends nothing and ends as failure
     * (103).
     */
    private void resolveByIpStack(RequestCallback callback, String sessionId) {
        dispatchResult(null, 102, sessionId);
        List<ServerAddress> serverAddressList = new ArrayList<>();
        int iMode = getIpStackMode();
        switch (iMode){
            // ipv4单栈, 只能请求ipv4的地址
            case 1:
                HttpResponse httpResponse = HttpDnsRequests.requestServer(false, callback);
                serverAddressList = ServerAddress.parseServerList(httpResponse, 2);
                break;
            // ipv6单栈, 只能请求ipv6的地址
            case 2:
                HttpResponse httpResponseV6 = HttpDnsRequests.requestServer(true, callback);
                serverAddressList = ServerAddress.parseServerList(httpResponseV6, 1);
                break;
            // 双栈, 可以请求ipv6和ipv4的地址
            case 3:
                HttpResponse httpResponseDualStack = HttpDnsRequests.requestServer(true, callback);
                serverAddressList = ServerAddress.parseServerList(httpResponseDualStack, 3);
                break;
        }
        if(null == serverAddressList || serverAddressList.isEmpty()){
            dispatchResult(null, 103, sessionId);
        }else{
            // parseServerList copies the response's top-level prefer into every address, so the
            // first entry is representative.
            prefer = serverAddressList.get(0).getPrefer();
            dispatchResult(serverAddressList, 101, sessionId);
        }
    }


    /**
     * Both flags are cleared first, so reachability from a previous run doesn't carry over.
     */
    public void resolve(RequestCallback callback, String sessionId) {
        ipv4Reachable = false;
        ipv6Reachable = false;

        // Without parallel checking no probe runs, and the stack is assumed to be IPv4-only.
        if (!parallelCheck) {
            ipv4Reachable = true;
            resolveByIpStack(callback, sessionId);
            return;
        }

        String ipv4Host = DnsManager.getHost(false);
        String ipv6Host = DnsManager.getHost(true);
        // Counts down once per probe so the caller waits for both. A host is reachable only if it
        // answered (latency not -1) within the probe threshold.
        final CountDownLatch latch = new CountDownLatch(2);
        final LatencyProbe probe = new LatencyProbe();

        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                int latency = probe.measure(ipv4Host);
                if (latency != -1) {
                    if (latency <= probe.getThreshold()) {
                        ipv4Reachable = true;
                    }
                }
                latch.countDown();
            }
        });
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                int latency = probe.measure(ipv6Host);
                if (latency != -1) {
                    if (latency <= probe.getThreshold()) {
                        ipv6Reachable = true;
                    }
                }
                latch.countDown();
            }
        });
        // If the wait is interrupted, resolution continues with whichever flags the probes had set
        // by then.
        try {
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // 获取单双栈环境
        resolveByIpStack(callback, sessionId);

    }

    /**
     * 0 -> 非法
     * 1 -> ipv4单栈
     * 2 -> ipv6单栈
     * 3 -> 双栈模式
     */
    public int getIpStackMode() {
        int iMode = 0;
        if(ipv6Reachable && ipv4Reachable){
            iMode = 3;
        }else if(ipv6Reachable){
            iMode = 2;
        }else if(ipv4Reachable){
            iMode = 1;
        }
        return iMode;
    }

    /**
     * In dual stack the list is split by host family, and hosts that are neither IPv4 nor IPv6 are
     * dropped. Mode 0 stores nothing.
     */
    private void storeResults(List<ServerAddress> serverList) {
        int iMode = getIpStackMode();
        switch (iMode){
            // ipv4单栈
            case 1:
                DnsManager.setIpv4Updated(serverList);
                break;
            // ipv6单栈
            case 2:
                DnsManager.setIpv6Updated(serverList);
                break;
            // 双栈,
            case 3:
                List<ServerAddress> ipv4List = new ArrayList<>();
                List<ServerAddress> ipv6List = new ArrayList<>();
                for(ServerAddress server: serverList){
                    if(IpUtils.isIpv4(server.getHost())){
                        ipv4List.add(server);
                    }
                    if(IpUtils.isIpv6(server.getHost())){
                        ipv6List.add(server);
                    }
                }
                DnsManager.setIpv4Updated(ipv4List);
                DnsManager.setIpv6Updated(ipv6List);
                break;
        }
    }

    /**
     * 调度获取异步结果
     */
    private void dispatchResult(List<ServerAddress> serverList, int status, String sessionId) {
        // Results from a session that is no longer current are ignored, so a stale resolve can't
        // change status or the stored servers.
        if (!TextUtils.equals(sessionId, HttpDnsManager.getInstance().getSessionId())) {
            return;
        }
        this.status = status;

        switch (status) {
            case 102:
                HttpDnsLogger.info("HttpDns /s processing");
                break;
            case 101:
                storeResults(serverList);
                clearCaches();
                HttpDnsLogger.info("HttpDns /s success");
                break;
            case 103:
                HttpDnsLogger.info("HttpDns /s failed");
                break;
            default:
                break;
        }

    }

    /**
     * Returns null without sending a request when resolve has not succeeded, the network is
     * unavailable or the failure monitor is frozen.
     */
    public HttpResponse requestDomainIps(List<String> hosts, RequestCallback callback) {
        // 调度还未成功
        if (status != 101) {
            return null;
        }

        // 网络不可用, 不下发域名请求
        if(NetworkUtils.isNetworkUnavailable()){
            return null;
        }

        FailureMonitor monitor = FailureMonitor.getInstance();
        if (monitor.isFrozen()) {
            return null;
        }
        boolean preferIpv6 = false;
        int iMode = getIpStackMode();
        // Modes 2 and 3 start out preferring IPv6, while modes 0 and 1 stay on IPv4.
        switch (iMode){
            case 2:
                preferIpv6 = true;
            case 3:
                preferIpv6 = true;
        }

        // prefer之间不同的情况下, 域名请求将不返回数据
        if (iMode == 3) {
            // In dual stack, IPv6 is used only if the servers prefer it and the monitor is not
            // downgraded. An IPv6-only stack whose servers don't prefer IPv6 gets no request at
            // all.
            if (!TextUtils.equals(prefer, "ipv6")) {
                preferIpv6 = false;
            } else {
                preferIpv6 = !monitor.isDowngraded();
            }
        } else if (iMode == 2) {
            if (!TextUtils.equals(prefer, "ipv6")) {
                return null;
            }
        }

        // 域名请求
        HttpResponse domainResponse = HttpDnsRequests.requestDomains(hosts, preferIpv6, callback);
        // Every null result counts as a failure, including one caused by an empty host list. Code
        // 100 marks an IPv6 attempt in dual stack, and 101 marks every other case.
        if (domainResponse == null) {
            long currentTime = System.currentTimeMillis();
            if (iMode == 3) {
                if (TextUtils.equals(prefer, "ipv6") && !monitor.isDowngraded()) {
                    monitor.recordFailure(currentTime, 100);
                } else {
                    monitor.recordFailure(currentTime, 101);
                }
            } else {
                monitor.recordFailure(currentTime, 101);
            }
        }
        return domainResponse;
    }

}
