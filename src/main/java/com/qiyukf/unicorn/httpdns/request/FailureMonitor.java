/*
 * A process-wide singleton that turns close pairs of request failures into one of two states: an
 * IPv6-to-IPv4 downgrade flag or a freeze lasting 20000 ms. recordFailure keeps at most one
 * earlier failure time, and the next failure either replaces it or acts on it by type. isFrozen
 * measures against System.currentTimeMillis, so callers must pass times on that clock. reset
 * clears both states.
 */
package com.qiyukf.unicorn.httpdns.request;

import com.qiyukf.unicorn.httpdns.log.HttpDnsLogger;

import java.util.LinkedList;
import java.util.List;

public class FailureMonitor {
    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile FailureMonitor instance = null;
    private long freezeStartTime = -1L;

    private boolean downgraded = false;
    private List<Long> failureTimes = new LinkedList<>();

    public static FailureMonitor getInstance() {
        if (instance == null) {
            synchronized (FailureMonitor.class) {
                if (instance == null) {
                    instance = new FailureMonitor();
                }
            }
        }

        return instance;
    }

    private FailureMonitor() {
    }

    public synchronized boolean isFrozen() {
        long now = System.currentTimeMillis();
        // Example: a freeze set at time 5000 holds while now is below 25000.
        return this.freezeStartTime != -1L && now - this.freezeStartTime < 20000L;
    }


    public synchronized boolean isDowngraded() {
        return this.downgraded;
    }


    public synchronized void reset() {
        this.setFreezeTime(-1L);
        this.setDowngraded(false);
    }

    // A second failure within one second of the first triggers a downgrade (100) or a freeze (101).
    public synchronized void recordFailure(long time, int type) {
        if (this.failureTimes == null) {
            return;
        }

        if (this.failureTimes.size() < 1) {
            this.failureTimes.add(time);
        } else {
            // Example: with a first failure at 5000, a failure at 6200 (gap 1200) replaces it
            // without acting, while one at 5600 acts.
            if (time - this.failureTimes.get(0) >= 1000L) {
                this.failureTimes.remove(0);
                this.failureTimes.add(time);
                return;
            }

            // Any other type still clears the list without changing either state.
            switch (type) {
                case 100:
                    this.setDowngraded(true);
                    HttpDnsLogger.info("trigger downgrade:ipv6 --> ipv4");
                    break;
                case 101:
                    this.setFreezeTime(time);
                    // A freeze also lifts any downgrade.
                    this.setDowngraded(false);
                    HttpDnsLogger.info("trigger freeze:20000ms");
            }

            this.failureTimes.clear();
        }
    }


    private void setFreezeTime(long freezeStartTime) {
        this.freezeStartTime = freezeStartTime;
    }

    private void setDowngraded(boolean downgraded) {
        this.downgraded = downgraded;
    }
}
