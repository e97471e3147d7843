package com.peldatix;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.ralmezo.Anyscan";
  public static final String BUILD_TYPE = "Anyscan";
  public static final String FLAVOR = "ANYSCAN";
  public static final int VERSION_CODE = 44040;
  public static final String VERSION_NAME = "4.40.40";
}
