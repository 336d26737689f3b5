// Stand-in for the Umeng share SDK (U-Share, com.umeng.umsdk:share-core): the real SDK is not
// served by the registries reachable here. Share settings.
package com.umeng.socialize;

public class Config {
    public static boolean DEBUG = false;
}
