package it.mediaset.lab.sdk;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  @Deprecated
  public static final String APPLICATION_ID = "it.mediaset.lab.sdk";
  public static final String RTI_SUFFIX_PROVIDER = "rti.lab.sdk.provider";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = -1;
  public static final String VERSION_NAME = "0.43.23";
  // Field from default config.
  public static final boolean ENABLE_ANALYTICS_LOG = false;
  // Field from default config.
  public static final String LIBRARY_PACKAGE_NAME = "it.mediaset.lab.sdk";
}
