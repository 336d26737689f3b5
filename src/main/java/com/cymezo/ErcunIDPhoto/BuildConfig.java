package com.cymezo.ErcunIDPhoto;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.cymezo.ErcunIDPhoto";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "camcap";
  public static final int VERSION_CODE = 2050601;
  public static final String VERSION_NAME = "2.5.6";
  public static final String API_BASE_URL = "https://api.appbackend.example/api/V2/";
  public static final String BASE_URL = "https://idp.appserver.example/ipd/";
  public static final String BUILD_TIME = "2021-07-22T05:20Z";
  public static final String GIT_SHA = "3e33726";
}
