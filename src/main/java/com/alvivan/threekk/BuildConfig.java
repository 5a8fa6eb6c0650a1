package com.alvivan.threekk;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.alvivan.threekk";
  public static final String BUILD_TYPE = "release";
  public static final String UTSVersion = "44423941413735";
  public static final String OAK = "YOUR_OAK";
  public static final int VERSION_CODE = 120;
  public static final String VERSION_NAME = "1.2.0";
}
