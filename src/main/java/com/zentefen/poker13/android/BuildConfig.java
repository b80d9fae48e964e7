package com.zentefen.poker13.android;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.zentefen.poker13.android";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "upload";
  public static final int VERSION_CODE = 150;
  public static final String VERSION_NAME = "17.2.0.1";
}
