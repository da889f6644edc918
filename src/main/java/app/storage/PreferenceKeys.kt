/*
 * Builds the typed DataStore preference keys for one Environment, each key named by passing a base
 * name through DiagnosticLogs.suffixForEnvironment, so the stored entry name depends on the
 * environment. All keys are created when the instance is constructed, and callers use these
 * properties by reference when reading or writing preferences. Each key's type (string, long, int,
 * boolean or string set) fixes the value type DataStore stores under that name. The all property
 * exposes key names as plain strings for code that works with names rather than typed keys.
 */
package app.storage

import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.core.stringSetPreferencesKey

/**
 * environment is used only while the properties are initialized and is not kept as a field.
 */
class PreferenceKeys(
    environment: Environment,
) {
    /**
     * The entry name is whatever suffixForEnvironment returns for the base string. Changing a base
     * string makes the key point at a new entry, and the value under the old name is no longer
     * read through this class.
     */
    val lastSelectedServerId = stringPreferencesKey(DiagnosticLogs.suffixForEnvironment("last_selected_server_id", environment))
    val connectionMode = stringPreferencesKey(DiagnosticLogs.suffixForEnvironment("connection_mode", environment))
    /**
     * A Long key, unlike the string keys around it. Reading an existing entry through a key of
     * another type with the same name fails with a cast error, so this name must keep this type.
     */
    val autoSelectPromptDeclinedUntil = longPreferencesKey(DiagnosticLogs.suffixForEnvironment("auto_select_prompt_declined_until", environment))
    val preferredProtocol = stringPreferencesKey(DiagnosticLogs.suffixForEnvironment("preferred_protocol", environment))
    val routingMode = stringPreferencesKey(DiagnosticLogs.suffixForEnvironment("routing_mode", environment))
    val routingSelectedTemplate = stringPreferencesKey(DiagnosticLogs.suffixForEnvironment("routing_selected_template", environment))
    val routingUserRules = stringPreferencesKey(DiagnosticLogs.suffixForEnvironment("routing_user_rules", environment))
    /**
     * Holds a set of strings in one entry. Adding or removing an id means writing back the whole
     * updated set.
     */
    val favoriteServerIds = stringSetPreferencesKey(DiagnosticLogs.suffixForEnvironment("favorite_server_ids", environment))
    /**
     * Boolean keys such as this one read as absent, not false, until something writes them, so
     * callers supply their own default.
     */
    val killSwitchEnabled = booleanPreferencesKey(DiagnosticLogs.suffixForEnvironment("kill_switch_enabled", environment))
    val dnsProtectionEnabled = booleanPreferencesKey(DiagnosticLogs.suffixForEnvironment("dns_protection_enabled", environment))
    val autoReconnectEnabled = booleanPreferencesKey(DiagnosticLogs.suffixForEnvironment("auto_reconnect_enabled", environment))
    /**
     * An Int key. Incrementing it needs a read-modify-write inside one DataStore edit so
     * concurrent updates are not lost.
     */
    val successfulConnectionCount = intPreferencesKey(DiagnosticLogs.suffixForEnvironment("successful_connection_count", environment))
    val lastEmailAssociationPromptMilestone = intPreferencesKey(DiagnosticLogs.suffixForEnvironment("last_email_association_prompt_milestone", environment))
    /**
     * These entries are plain strings. Any structure inside them is handled by the code that reads
     * and writes them, not by DataStore.
     */
    val directConversionFrequencyState = stringPreferencesKey(DiagnosticLogs.suffixForEnvironment("direct_conversion_frequency_state", environment))
    val directPurchaseAttemptState = stringPreferencesKey(DiagnosticLogs.suffixForEnvironment("direct_purchase_attempt_state", environment))
    val reactivationAttemptState = stringPreferencesKey(DiagnosticLogs.suffixForEnvironment("reactivation_attempt_state", environment))
    val pushToken = stringPreferencesKey(DiagnosticLogs.suffixForEnvironment("push_token", environment))
    val pushLastRegisteredFingerprint = stringPreferencesKey(DiagnosticLogs.suffixForEnvironment("push_last_registered_fingerprint", environment))
    val passiveServerLatencySnapshots = stringPreferencesKey(DiagnosticLogs.suffixForEnvironment("passive_server_latency_snapshots", environment))
    val latestAppVersion = stringPreferencesKey(DiagnosticLogs.suffixForEnvironment("latest_app_version", environment))
    val minSupportedAppVersion = stringPreferencesKey(DiagnosticLogs.suffixForEnvironment("min_supported_app_version", environment))
    val forceUpdateEnabled = booleanPreferencesKey(DiagnosticLogs.suffixForEnvironment("force_update_enabled", environment))
    val updateUrl = stringPreferencesKey(DiagnosticLogs.suffixForEnvironment("update_url", environment))
    val updateMessage = stringPreferencesKey(DiagnosticLogs.suffixForEnvironment("update_message", environment))
    val updateMessageI18n = stringPreferencesKey(DiagnosticLogs.suffixForEnvironment("update_message_i18n", environment))
    val directDownload = stringPreferencesKey(DiagnosticLogs.suffixForEnvironment("direct_download", environment))
    val speedTestEnabled = booleanPreferencesKey(DiagnosticLogs.suffixForEnvironment("speed_test_enabled", environment))
    val routingEnabled = booleanPreferencesKey(DiagnosticLogs.suffixForEnvironment("routing_enabled", environment))
    val referralEnabled = booleanPreferencesKey(DiagnosticLogs.suffixForEnvironment("referral_enabled", environment))
    val rewardedAdsEnabled = booleanPreferencesKey(DiagnosticLogs.suffixForEnvironment("rewarded_ads_enabled", environment))
    val growthCampaignsEnabled = booleanPreferencesKey(DiagnosticLogs.suffixForEnvironment("growth_campaigns_enabled", environment))
    val growthConversionLadderEnabled = booleanPreferencesKey(DiagnosticLogs.suffixForEnvironment("growth_conversion_ladder_enabled", environment))
    val growthReferralTrafficEnabled = booleanPreferencesKey(DiagnosticLogs.suffixForEnvironment("growth_referral_traffic_enabled", environment))
    val growthReactivationEnabled = booleanPreferencesKey(DiagnosticLogs.suffixForEnvironment("growth_reactivation_enabled", environment))
    val freeSharedNodesEnabled = booleanPreferencesKey(DiagnosticLogs.suffixForEnvironment("free_shared_nodes_enabled", environment))
    val autoSelectEnabled = booleanPreferencesKey(DiagnosticLogs.suffixForEnvironment("auto_select_enabled", environment))
    /**
     * Stored as one string. DataStore does not check its contents, so a malformed value is only
     * found when it is parsed.
     */
    val extraFeatureFlagsJson = stringPreferencesKey(DiagnosticLogs.suffixForEnvironment("extra_feature_flags_json", environment))
    val connectionOwnershipEnabled = booleanPreferencesKey(DiagnosticLogs.suffixForEnvironment("connection_ownership_enabled", environment))
    val freeTrafficQuotaEnabled = booleanPreferencesKey(DiagnosticLogs.suffixForEnvironment("free_traffic_quota_enabled", environment))
    val subscriptionBackendUserId = stringPreferencesKey(DiagnosticLogs.suffixForEnvironment("subscription_backend_user_id", environment))
    val revenuecatAppUserId = stringPreferencesKey(DiagnosticLogs.suffixForEnvironment("revenuecat_app_user_id", environment))
    val localProEntitled = booleanPreferencesKey(DiagnosticLogs.suffixForEnvironment("local_pro_entitled", environment))
    val subscriptionBackendPlanName = stringPreferencesKey(DiagnosticLogs.suffixForEnvironment("subscription_backend_plan_name", environment))
    val cachedHasActivePromo = booleanPreferencesKey(DiagnosticLogs.suffixForEnvironment("cached_has_active_promo", environment))
    val cachedPromoExpiresAt = stringPreferencesKey(DiagnosticLogs.suffixForEnvironment("cached_promo_expires_at", environment))
    val cachedPremiumAccessSource = stringPreferencesKey(DiagnosticLogs.suffixForEnvironment("cached_premium_access_source", environment))
    val cachedPremiumExpiresAt = stringPreferencesKey(DiagnosticLogs.suffixForEnvironment("cached_premium_expires_at", environment))
    val cachedIsLifetime = booleanPreferencesKey(DiagnosticLogs.suffixForEnvironment("cached_is_lifetime", environment))
    val pendingIncomingReferralCode = stringPreferencesKey(DiagnosticLogs.suffixForEnvironment("pending_incoming_referral_code", environment))
    val geoipAssetUrl = stringPreferencesKey(DiagnosticLogs.suffixForEnvironment("geoip_asset_url", environment))
    val geositeAssetUrl = stringPreferencesKey(DiagnosticLogs.suffixForEnvironment("geosite_asset_url", environment))
    val probeTargetUrls = stringPreferencesKey(DiagnosticLogs.suffixForEnvironment("probe_target_urls", environment))
    val maintenanceMode = booleanPreferencesKey(DiagnosticLogs.suffixForEnvironment("maintenance_mode", environment))
    val maintenanceMessage = stringPreferencesKey(DiagnosticLogs.suffixForEnvironment("maintenance_message", environment))
    val lastWorkingBaseUrl = stringPreferencesKey(DiagnosticLogs.suffixForEnvironment("last_working_base_url", environment))
    val remoteApiBaseUrlCandidates = stringPreferencesKey(DiagnosticLogs.suffixForEnvironment("remote_api_base_url_candidates", environment))
    /**
     * Stored as one string, like extraFeatureFlagsJson, and parsed by its users.
     */
    val monetizationJson = stringPreferencesKey(DiagnosticLogs.suffixForEnvironment("monetization_json", environment))
    val boostEnabled = booleanPreferencesKey(DiagnosticLogs.suffixForEnvironment("boost_enabled", environment))
    val boostRewardedAdsEnabled = booleanPreferencesKey(DiagnosticLogs.suffixForEnvironment("boost_rewarded_ads_enabled", environment))
    val welcomeGiftEnabled = booleanPreferencesKey(DiagnosticLogs.suffixForEnvironment("welcome_gift_enabled", environment))
    val dedicatedNodesEnabled = booleanPreferencesKey(DiagnosticLogs.suffixForEnvironment("dedicated_nodes_enabled", environment))
    val dedicatedNodesPromoUntil = stringPreferencesKey(DiagnosticLogs.suffixForEnvironment("dedicated_nodes_promo_until", environment))
    val loggedOutAccountEmailHint = stringPreferencesKey(DiagnosticLogs.suffixForEnvironment("logged_out_account_email_hint", environment))
    val loginRequiredReason = stringPreferencesKey(DiagnosticLogs.suffixForEnvironment("login_required_reason", environment))
    val lastLoginEmail = stringPreferencesKey(DiagnosticLogs.suffixForEnvironment("last_login_email", environment))
    val directCheckoutBoundEmail = stringPreferencesKey(DiagnosticLogs.suffixForEnvironment("direct_checkout_bound_email", environment))
    /**
     * Collects the name strings of exactly the keys written in this list; a key declared above is
     * included only if it is also added here. Converting to a set merges names, so two keys that
     * produce the same derived name appear once.
     */
    val all = setOf(
        lastSelectedServerId,
        connectionMode,
        autoSelectPromptDeclinedUntil,
        preferredProtocol,
        routingMode,
        routingSelectedTemplate,
        routingUserRules,
        favoriteServerIds,
        killSwitchEnabled,
        dnsProtectionEnabled,
        autoReconnectEnabled,
        successfulConnectionCount,
        lastEmailAssociationPromptMilestone,
        directConversionFrequencyState,
        directPurchaseAttemptState,
        reactivationAttemptState,
        pushToken,
        pushLastRegisteredFingerprint,
        passiveServerLatencySnapshots,
        latestAppVersion,
        minSupportedAppVersion,
        forceUpdateEnabled,
        updateUrl,
        updateMessage,
        updateMessageI18n,
        speedTestEnabled,
        routingEnabled,
        referralEnabled,
        rewardedAdsEnabled,
        growthCampaignsEnabled,
        growthConversionLadderEnabled,
        growthReferralTrafficEnabled,
        growthReactivationEnabled,
        freeSharedNodesEnabled,
        autoSelectEnabled,
        extraFeatureFlagsJson,
        connectionOwnershipEnabled,
        freeTrafficQuotaEnabled,
        subscriptionBackendUserId,
        revenuecatAppUserId,
        localProEntitled,
        subscriptionBackendPlanName,
        cachedHasActivePromo,
        cachedPromoExpiresAt,
        cachedPremiumAccessSource,
        cachedPremiumExpiresAt,
        cachedIsLifetime,
        pendingIncomingReferralCode,
        geoipAssetUrl,
        geositeAssetUrl,
        probeTargetUrls,
        maintenanceMode,
        maintenanceMessage,
        lastWorkingBaseUrl,
        remoteApiBaseUrlCandidates,
        monetizationJson,
        boostEnabled,
        boostRewardedAdsEnabled,
        welcomeGiftEnabled,
        dedicatedNodesEnabled,
        dedicatedNodesPromoUntil,
        loggedOutAccountEmailHint,
        loginRequiredReason,
        lastLoginEmail,
        directCheckoutBoundEmail,
    ).map { it.name }.toSet()
}
