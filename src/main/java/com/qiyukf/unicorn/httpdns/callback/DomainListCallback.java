/*
 * Receives a batch of DNS cache entries once they are ready.
 */
package com.qiyukf.unicorn.httpdns.callback;

import com.qiyukf.unicorn.httpdns.model.DnsCacheEntry;

import java.util.List;

public interface DomainListCallback {

    void onEntriesReady(List<DnsCacheEntry> entries);

}
