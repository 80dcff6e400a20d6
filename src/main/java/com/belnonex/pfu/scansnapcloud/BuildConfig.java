package com.belnonex.pfu.scansnapcloud;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.belnonex.pfu.scansnapcloudeu";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "euConfig";
  public static final int VERSION_CODE = 55;
  public static final String VERSION_NAME = "1.8.2";
}
