/*
 * Holds string key constants, each value the lower snake_case form of its constant's name. As
 * const vals they are inlined where used, so changing a value only takes effect in recompiled
 * callers. Data saved under an old string is not found under a new one. Every value here is
 * distinct, so no two constants address the same entry.
 */
package com.elteto.core.storage

object AppPreferences {
    /**
     * Server choice, protocol and connection-count keys.
     */
    const val LAST_SELECTED_SERVER_ID = "last_selected_server_id"
    const val PREFERRED_PROTOCOL = "preferred_protocol"
    const val SUCCESSFUL_CONNECTION_COUNT = "successful_connection_count"
    const val AUTO_RECONNECT_ENABLED = "auto_reconnect_enabled"
    const val DNS_PROTECTION_ENABLED = "dns_protection_enabled"
    const val BOOST_ENABLED = "boost_enabled"
    const val FAVORITE_SERVER_IDS = "favorite_server_ids"
    /**
     * Asset URL keys for geoip and geosite.
     */
    const val GEOIP_ASSET_URL = "geoip_asset_url"
    const val GEOSITE_ASSET_URL = "geosite_asset_url"
    const val APP_LANGUAGE = "app_language"
    /**
     * Update and maintenance keys. UPDATE_MESSAGE_I18N is a separate key from UPDATE_MESSAGE, so
     * the two are stored independently.
     */
    const val LATEST_APP_VERSION = "latest_app_version"
    const val MIN_SUPPORTED_APP_VERSION = "min_supported_app_version"
    const val UPDATE_URL = "update_url"
    const val UPDATE_MESSAGE = "update_message"
    const val UPDATE_MESSAGE_I18N = "update_message_i18n"
    const val FORCE_UPDATE_ENABLED = "force_update_enabled"
    const val MAINTENANCE_MODE = "maintenance_mode"
    const val MAINTENANCE_MESSAGE = "maintenance_message"
    const val REFERRAL_ENABLED = "referral_enabled"
    const val ONBOARDING_COMPLETED = "onboarding_completed"
    const val PRIVACY_ACCEPTED = "privacy_accepted"
    /**
     * Cached premium, promo and subscription backend keys. Each is its own entry, so they are read
     * and written separately.
     */
    const val CACHED_PREMIUM_ACCESS_SOURCE = "cached_premium_access_source"
    const val CACHED_PROMO_EXPIRES_AT = "cached_promo_expires_at"
    const val CACHED_PREMIUM_EXPIRES_AT = "cached_premium_expires_at"
    const val CACHED_HAS_ACTIVE_PROMO = "cached_has_active_promo"
    const val SUBSCRIPTION_BACKEND_USER_ID = "subscription_backend_user_id"
    const val SUBSCRIPTION_BACKEND_PLAN_NAME = "subscription_backend_plan_name"
    const val FREE_SHARED_NODES_ENABLED = "free_shared_nodes_enabled"
    const val AUTO_SELECT_ENABLED = "auto_select_enabled"
    const val AUTO_SELECT_PROMPT_DECLINED_UNTIL = "auto_select_prompt_declined_until"
    const val LAST_EMAIL_ASSOCIATION_PROMPT_MILESTONE = "last_email_association_prompt_milestone"
    /**
     * Routing keys: an enabled flag, a mode, a selected template and user rules.
     */
    const val ROUTING_ENABLED = "routing_enabled"
    const val ROUTING_MODE = "routing_mode"
    const val ROUTING_SELECTED_TEMPLATE = "routing_selected_template"
    const val ROUTING_USER_RULES = "routing_user_rules"
    const val FREE_TRAFFIC_QUOTA_ENABLED = "free_traffic_quota_enabled"
    const val KILL_SWITCH_ENABLED = "kill_switch_enabled"
    const val CONNECTION_MODE = "connection_mode"
    /**
     * Base URL, candidate list and probe target keys.
     */
    const val LAST_WORKING_BASE_URL = "last_working_base_url"
    const val REMOTE_API_BASE_URL_CANDIDATES = "remote_api_base_url_candidates"
    const val PROBE_TARGET_URLS = "probe_target_urls"
    const val WELCOME_GIFT_ENABLED = "welcome_gift_enabled"
    const val SPEED_TEST_ENABLED = "speed_test_enabled"
    /**
     * Monetization and ad keys. The names ending in _JSON suggest serialized text, but the value
     * format is set by whoever writes it.
     */
    const val MONETIZATION_JSON = "monetization_json"
    const val REWARDED_ADS_ENABLED = "rewarded_ads_enabled"
    const val BOOST_REWARDED_ADS_ENABLED = "boost_rewarded_ads_enabled"
    const val LOCAL_PRO_ENTITLED = "local_pro_entitled"
    const val CONNECTION_OWNERSHIP_ENABLED = "connection_ownership_enabled"
    const val DEBUG_FILE_LOGGING_ENABLED = "debug_file_logging_enabled"
    const val EXTRA_FEATURE_FLAGS_JSON = "extra_feature_flags_json"
    /**
     * Keys for pending onboarding and referral state, cached latency snapshots, and login hints
     * and reasons.
     */
    const val PENDING_ONBOARDING_PAYWALL = "pending_onboarding_paywall"
    const val PENDING_INCOMING_REFERRAL_CODE = "pending_incoming_referral_code"
    const val PASSIVE_SERVER_LATENCY_SNAPSHOTS = "passive_server_latency_snapshots"
    const val LAST_LOGIN_EMAIL = "last_login_email"
    const val LOGGED_OUT_ACCOUNT_EMAIL_HINT = "logged_out_account_email_hint"
    const val LOGIN_REQUIRED_REASON = "login_required_reason"
    /**
     * Growth campaign flags and attempt or frequency state keys.
     */
    const val GROWTH_CAMPAIGNS_ENABLED = "growth_campaigns_enabled"
    const val DIRECT_PURCHASE_ATTEMPT_STATE = "direct_purchase_attempt_state"
    const val DIRECT_CONVERSION_FREQUENCY_STATE = "direct_conversion_frequency_state"
    const val GROWTH_REFERRAL_TRAFFIC_ENABLED = "growth_referral_traffic_enabled"
    const val GROWTH_REACTIVATION_ENABLED = "growth_reactivation_enabled"
    const val GROWTH_CONVERSION_LADDER_ENABLED = "growth_conversion_ladder_enabled"
    const val REACTIVATION_ATTEMPT_STATE = "reactivation_attempt_state"
    /**
     * Push permission, token and last-registered fingerprint keys.
     */
    const val PUSH_PERMISSION_REQUESTED = "push_permission_requested"
    const val PUSH_TOKEN = "push_token"
    const val PUSH_LAST_REGISTERED_FINGERPRINT = "push_last_registered_fingerprint"
    const val REVENUECAT_APP_USER_ID = "revenuecat_app_user_id"
}
