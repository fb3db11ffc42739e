package coop.nisc.android.unitedpower;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "coop.nisc.android.unitedpower";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "3.17.10684";
  public static final int VERSION_CODE = 10684;
  public static final boolean CRASH_REPORTING_ENABLED = true;
}
