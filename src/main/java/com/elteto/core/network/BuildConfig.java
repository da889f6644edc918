package com.elteto.core.network;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.elteto.core.network";
  public static final String BUILD_TYPE = "release";
  public static final boolean INCLUDE_TEST_API_BASE_URL_CANDIDATE = false;
  public static final boolean USE_TEST_API_BASE_URL_ONLY = false;
  public static final String AZURE_BACKUP_API_BASE_URL = "https://api-backup.vendor.example";
  public static final String CLOUDFRONT_BACKUP_API_BASE_URL = "https://cdn-backup.vendor.example";
  public static final String DEFAULT_API_BASE_URL = "https://apivv2.vendor.example";
  public static final String PRODUCTION_API_BASE_URL = "https://apivv2.vendor.example";
  public static final String TEST_API_BASE_URL = "";
  public static final String TEST_CLOUDFRONT_API_BASE_URL = "";
}
