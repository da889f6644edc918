/*
 * Defines the DataStore Preferences keys that one storage environment uses. Each base name goes
 * through environmentScopedStorageName together with the environment, and a typed key is then
 * created from the result. A caller builds one instance per StorageEnvironment and reads or writes
 * preferences through its key properties. Instances for different environments can produce
 * different key names within the same store, depending on what that function returns. The allNames
 * set gathers the resulting names of the declared keys in one place.
 */
package com.elteto.core.storage

import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.core.stringSetPreferencesKey

/**
 * Holds no mutable state. Every key is computed once during construction from the environment
 * given here, so an instance can be kept and reused.
 */
class EnvironmentPreferenceKeys(private val environment: StorageEnvironment) {
    /**
     * Constructor parameters are assigned before property initializers run, so environment is
     * already set when each key below calls this helper. A key built from a bare base name would
     * skip the environment scoping that all the other keys get.
     */
    private fun name(baseName: String): String = environmentScopedStorageName(baseName, environment)

    /**
     * The Kotlin property names and the stored base names are independent. Renaming a property is
     * harmless, but changing a base string points the key at a different stored entry, and any
     * value saved under the old name is no longer read.
     */
    val lastSelectedServerId = stringPreferencesKey(name("last_selected_server_id"))
    val connectionMode = stringPreferencesKey(name("connection_mode"))
    /**
     * A Long key, with its type fixed by the factory call. Preferences stores values by name, so
     * reading this name through a key of another type would not yield the stored Long.
     */
    val autoSelectPromptDeclinedUntil = longPreferencesKey(name("auto_select_prompt_declined_until"))
    val preferredProtocol = stringPreferencesKey(name("preferred_protocol"))
    val routingMode = stringPreferencesKey(name("routing_mode"))
    val routingSelectedTemplateId = stringPreferencesKey(name("routing_selected_template"))
    val routingUserRules = stringPreferencesKey(name("routing_user_rules"))
    /**
     * A string-set key, so the stored value is a Set and adding an id that is already present
     * leaves it unchanged.
     */
    val favoriteServerIds = stringSetPreferencesKey(name("favorite_server_ids"))
    val killSwitchEnabled = booleanPreferencesKey(name("kill_switch_enabled"))
    val dnsProtectionEnabled = booleanPreferencesKey(name("dns_protection_enabled"))
    val autoReconnectEnabled = booleanPreferencesKey(name("auto_reconnect_enabled"))
    /**
     * Stored as an Int, so any value written here is limited to the 32-bit signed range.
     */
    val successfulConnectionCount = intPreferencesKey(name("successful_connection_count"))
    val lastEmailAssociationPromptMilestone = intPreferencesKey(name("last_email_association_prompt_milestone"))
    val directConversionFrequencyState = stringPreferencesKey(name("direct_conversion_frequency_state"))
    val directPurchaseAttemptState = stringPreferencesKey(name("direct_purchase_attempt_state"))
    val reactivationAttemptState = stringPreferencesKey(name("reactivation_attempt_state"))
    val pushToken = stringPreferencesKey(name("push_token"))
    val pushLastRegisteredFingerprint = stringPreferencesKey(name("push_last_registered_fingerprint"))
    val passiveServerLatencySnapshots = stringPreferencesKey(name("passive_server_latency_snapshots"))
    val latestAppVersion = stringPreferencesKey(name("latest_app_version"))
    val minSupportedAppVersion = stringPreferencesKey(name("min_supported_app_version"))
    /**
     * Boolean keys like this carry no default in the store. An absent entry reads as null, and the
     * fallback value is chosen by whichever code reads it.
     */
    val forceUpdateEnabled = booleanPreferencesKey(name("force_update_enabled"))
    val updateUrl = stringPreferencesKey(name("update_url"))
    val updateMessage = stringPreferencesKey(name("update_message"))
    val updateMessageI18n = stringPreferencesKey(name("update_message_i18n"))
    val speedTestEnabled = booleanPreferencesKey(name("speed_test_enabled"))
    val routingEnabled = booleanPreferencesKey(name("routing_enabled"))
    val referralEnabled = booleanPreferencesKey(name("referral_enabled"))
    val rewardedAdsEnabled = booleanPreferencesKey(name("rewarded_ads_enabled"))
    val growthCampaignsEnabled = booleanPreferencesKey(name("growth_campaigns_enabled"))
    val growthConversionLadderEnabled = booleanPreferencesKey(name("growth_conversion_ladder_enabled"))
    val growthReferralTrafficEnabled = booleanPreferencesKey(name("growth_referral_traffic_enabled"))
    val growthReactivationEnabled = booleanPreferencesKey(name("growth_reactivation_enabled"))
    val freeSharedNodesEnabled = booleanPreferencesKey(name("free_shared_nodes_enabled"))
    val autoSelectEnabled = booleanPreferencesKey(name("auto_select_enabled"))
    /**
     * Stored as a plain string. Any structure inside it is encoded and parsed by callers, not by
     * the key.
     */
    val extraFeatureFlagsJson = stringPreferencesKey(name("extra_feature_flags_json"))
    val connectionOwnershipEnabled = booleanPreferencesKey(name("connection_ownership_enabled"))
    val freeTrafficQuotaEnabled = booleanPreferencesKey(name("free_traffic_quota_enabled"))
    val subscriptionBackendUserId = stringPreferencesKey(name("subscription_backend_user_id"))
    val revenueCatAppUserId = stringPreferencesKey(name("revenuecat_app_user_id"))
    val localProEntitled = booleanPreferencesKey(name("local_pro_entitled"))
    val subscriptionBackendPlanName = stringPreferencesKey(name("subscription_backend_plan_name"))
    val cachedHasActivePromo = booleanPreferencesKey(name("cached_has_active_promo"))
    val cachedPromoExpiresAt = stringPreferencesKey(name("cached_promo_expires_at"))
    val cachedPremiumAccessSource = stringPreferencesKey(name("cached_premium_access_source"))
    val cachedPremiumExpiresAt = stringPreferencesKey(name("cached_premium_expires_at"))
    val pendingIncomingReferralCode = stringPreferencesKey(name("pending_incoming_referral_code"))
    val geoIpAssetUrl = stringPreferencesKey(name("geoip_asset_url"))
    val geoSiteAssetUrl = stringPreferencesKey(name("geosite_asset_url"))
    val probeTargetUrls = stringPreferencesKey(name("probe_target_urls"))
    val maintenanceMode = booleanPreferencesKey(name("maintenance_mode"))
    val maintenanceMessage = stringPreferencesKey(name("maintenance_message"))
    val lastWorkingBaseUrl = stringPreferencesKey(name("last_working_base_url"))
    val remoteApiBaseUrlCandidates = stringPreferencesKey(name("remote_api_base_url_candidates"))
    val monetizationJson = stringPreferencesKey(name("monetization_json"))
    val boostEnabled = booleanPreferencesKey(name("boost_enabled"))
    val boostRewardedAdsEnabled = booleanPreferencesKey(name("boost_rewarded_ads_enabled"))
    val welcomeGiftEnabled = booleanPreferencesKey(name("welcome_gift_enabled"))
    val loggedOutAccountEmailHint = stringPreferencesKey(name("logged_out_account_email_hint"))
    val loginRequiredReason = stringPreferencesKey(name("login_required_reason"))
    /**
     * A new key needs both a declaration and an entry in allNames. The set below is written out by
     * hand and does not pick up new properties on its own.
     */
    val lastLoginEmail = stringPreferencesKey(name("last_login_email"))

    /**
     * This must stay after all the key declarations. Properties initialize in source order, so
     * reading .name on a key declared later would find it still null here and throw. As a Set, it
     * would also merge two keys that ended up with the same scoped name into one entry.
     */
    val allNames: Set<String> = setOf(
        lastSelectedServerId.name,
        connectionMode.name,
        autoSelectPromptDeclinedUntil.name,
        preferredProtocol.name,
        routingMode.name,
        routingSelectedTemplateId.name,
        routingUserRules.name,
        favoriteServerIds.name,
        killSwitchEnabled.name,
        dnsProtectionEnabled.name,
        autoReconnectEnabled.name,
        successfulConnectionCount.name,
        lastEmailAssociationPromptMilestone.name,
        directConversionFrequencyState.name,
        directPurchaseAttemptState.name,
        reactivationAttemptState.name,
        pushToken.name,
        pushLastRegisteredFingerprint.name,
        passiveServerLatencySnapshots.name,
        latestAppVersion.name,
        minSupportedAppVersion.name,
        forceUpdateEnabled.name,
        updateUrl.name,
        updateMessage.name,
        updateMessageI18n.name,
        speedTestEnabled.name,
        routingEnabled.name,
        referralEnabled.name,
        rewardedAdsEnabled.name,
        growthCampaignsEnabled.name,
        growthConversionLadderEnabled.name,
        growthReferralTrafficEnabled.name,
        growthReactivationEnabled.name,
        freeSharedNodesEnabled.name,
        autoSelectEnabled.name,
        extraFeatureFlagsJson.name,
        connectionOwnershipEnabled.name,
        freeTrafficQuotaEnabled.name,
        subscriptionBackendUserId.name,
        revenueCatAppUserId.name,
        localProEntitled.name,
        subscriptionBackendPlanName.name,
        cachedHasActivePromo.name,
        cachedPromoExpiresAt.name,
        cachedPremiumAccessSource.name,
        cachedPremiumExpiresAt.name,
        pendingIncomingReferralCode.name,
        geoIpAssetUrl.name,
        geoSiteAssetUrl.name,
        probeTargetUrls.name,
        maintenanceMode.name,
        maintenanceMessage.name,
        lastWorkingBaseUrl.name,
        remoteApiBaseUrlCandidates.name,
        monetizationJson.name,
        boostEnabled.name,
        boostRewardedAdsEnabled.name,
        welcomeGiftEnabled.name,
        loggedOutAccountEmailHint.name,
        loginRequiredReason.name,
        lastLoginEmail.name
    )
}
