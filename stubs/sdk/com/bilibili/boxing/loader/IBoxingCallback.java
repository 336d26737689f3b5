// Stand-in for the boxing media picker (com.bilibili:boxing): the real library is not served by
// the registries reachable here. Result callback of a raw image load.
package com.bilibili.boxing.loader;

public interface IBoxingCallback {
    void onSuccess();

    void onFail(Throwable t);
}
