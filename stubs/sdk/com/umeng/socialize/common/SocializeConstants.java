// Stand-in for the Umeng share SDK (U-Share, com.umeng.umsdk:share-core): the real SDK is not
// served by the registries reachable here. Share constants.
package com.umeng.socialize.common;

public class SocializeConstants {
    public static String APPKEY;
}
