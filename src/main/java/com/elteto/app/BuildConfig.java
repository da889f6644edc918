package com.elteto.app;

public final class BuildConfig {
  public static final boolean DEBUG = false;

  public static final String APPLICATION_ID = "com.elteto.android.direct";

  public static final String BUILD_TYPE = "release";

  public static final String FLAVOR = "direct";

  public static final int VERSION_CODE = 20211;

  public static final String VERSION_NAME = "2.2.11";

  public static final String ADMOB_APP_ID = "ca-app-pub-0000000000000000~0000000000";

  public static final String ADMOB_REWARDED_AD_UNIT_ID = "";

  public static final String PRIVACY_POLICY_URL = "https://vendor.example/privacy/";

  public static final String TERMS_OF_SERVICE_URL = "https://vendor.example/terms/";

  public static final String SUPPORT_URL = "https://vendor.example/help/";

  public static final String DELETE_ACCOUNT_URL = "https://vendor.example/delete-account";

  public static final String LEGAL_CONTACT_EMAIL = "support@vendor.example";

  public static final String HELP_ARTICLE_BASE = "https://vendor.example/help/a/";

  public static final String DISTRIBUTION_CHANNEL = "direct";

  public static final boolean ENABLE_PLAY_PAYWALL = false;

  public static final boolean ENABLE_EXTERNAL_CHECKOUT = true;

  public static final boolean ENABLE_REWARDED_ADS = false;

  public static final boolean ENABLE_PURCHASE_RESTORE = false;

  public static final String GROWTH_ACCEPTANCE_RUN_ID = "";

  public static final String GROWTH_ACCEPTANCE_EXECUTOR_VERSION = "";

  public static final String GROWTH_ACCEPTANCE_CLIENT_SHA = "";

  public static final String GROWTH_ACCEPTANCE_BACKEND_SHA = "";

  public static final boolean PUBLIC_URLS_OVERRIDDEN = false;

  public static final String REVENUECAT_ANDROID_API_KEY = "";

  public static final String REVENUECAT_ENTITLEMENT_ID = "pro";

  public static final boolean ENABLE_BOOST = true;

  public static final boolean ENABLE_BOOST_ADS = false;

  public static final boolean COLD_START_TIMING = false;
}
