/*
 * Stores app settings in a Jetpack DataStore of Preferences. Each setting is read through a Flow
 * that maps the whole snapshot and written through a suspend setter that edits it. Most keys come
 * from environmentPreferenceKeys, which is built from the StorageEnvironment; the few keys in
 * PreferenceKeys are the same in every environment. Three onboarding and privacy flags are also
 * copied into a SharedPreferences file so they can be read without suspending, and their setters
 * write that copy before the DataStore. Structured values are stored as JSON strings and decoded
 * leniently, so an absent or malformed value reads back as empty. Many setters remove a key rather
 * than store null, blank or empty text, which makes an absent key the usual "unset" form.
 */
package com.elteto.core.storage

import android.content.Context
import android.content.SharedPreferences
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import com.elteto.core.model.AppConfig
import com.elteto.core.model.Monetization
import com.elteto.core.model.PassiveServerLatencySnapshot
import com.elteto.core.model.PremiumAccessSource
import com.elteto.core.model.RoutingMode
import com.elteto.core.model.RoutingProfile
import com.elteto.core.model.RoutingRule
import java.io.File
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

/**
 * The delegate keeps one DataStore per process for this file name. DataStore allows only one
 * active instance per file, so every store that does not get an override shares this one.
 */
private val Context.appPreferencesDataStore by preferencesDataStore(name = "elteto_app_preferences")

/**
 * DNS protection counts as on until a choice is stored. A null value resolves to true, and a
 * stored false stays false.
 */
fun resolveDnsProtectionEnabled(storedValue: Boolean?): Boolean {
    storedValue?.let { return it }
    return true
}

// Unknown or missing protocols fall back to "auto".
internal fun normalizeReleaseProtocol(value: String?): String =
    when (value?.trim()?.lowercase()) {
        "vless" -> "vless"
        "wireguard" -> "wireguard"
        else -> "auto"
    }

/**
 * Implements the remote-config, geo-asset, passive-latency and pending-referral store interfaces
 * over one DataStore. All reads and writes go through dataStore, except the bootstrap
 * SharedPreferences copies and the debug-log calls.
 */
class AppPreferencesStore(
    context: Context,
    environment: StorageEnvironment = StorageEnvironment.PRODUCTION,
    dataStoreOverride: DataStore<Preferences>? = null
) : RemoteConfigStateStore, GeoAssetConfigStore, PassiveServerLatencyStateStore, PendingReferralCodeStateStore {
    /**
     * The application context is held instead of the given context, so the store does not keep a
     * shorter-lived context alive; the debug-log helpers use it.
     */
    val appContext: Context = context.applicationContext
    /**
     * The Elvis operator evaluates the Context delegate only when no override is passed, so an
     * injected DataStore never opens the shared file.
     */
    private val dataStore = dataStoreOverride ?: context.appPreferencesDataStore

    /**
     * ignoreUnknownKeys lets stored JSON that has extra fields, such as data written with a wider
     * model, still decode without throwing.
     */
    internal val json = Json {
        ignoreUnknownKeys = true
    }
    /**
     * An explicit String-to-Boolean map serializer is passed to both encode and decode, so extra
     * feature flags round-trip with the same format.
     */
    private val extraFeatureFlagsSerializer =
        MapSerializer(
            String.serializer(),
            Boolean.serializer()
        )
    /**
     * This is the matching String-to-String map serializer for localized update messages.
     */
    private val updateMessageI18nSerializer =
        MapSerializer(
            String.serializer(),
            String.serializer()
        )

    /**
     * These keys are not scoped by environment, so privacy, onboarding, language, push-permission
     * and debug-logging flags are shared by every StorageEnvironment.
     */
    internal object PreferenceKeys {
        val privacyAccepted = booleanPreferencesKey("privacy_accepted")
        val onboardingCompleted = booleanPreferencesKey("onboarding_completed")
        val pendingOnboardingPaywall =
            booleanPreferencesKey("pending_onboarding_paywall")
        val appLanguage = stringPreferencesKey("app_language")
        val pushPermissionRequested =
            booleanPreferencesKey("push_permission_requested")
        val debugFileLoggingEnabled =
            booleanPreferencesKey("debug_file_logging_enabled")
    }

    /** Copies of the onboarding/privacy flags that can be read synchronously. */
    internal val bootstrapFlags: SharedPreferences =
        context.getSharedPreferences(BOOTSTRAP_PREFS_NAME, Context.MODE_PRIVATE)

    /**
     * The key set is derived from the environment. It is internal so the collector classes in this
     * package can read the same keys.
     */
    internal val environmentPreferenceKeys = EnvironmentPreferenceKeys(environment)

    /**
     * Like the flows below, this one re-maps every snapshot DataStore emits. An edit to an
     * unrelated key can therefore re-emit an equal value. An absent key reads as false.
     */
    val privacyAccepted: Flow<Boolean> =
        dataStore.data.map { prefs ->
            prefs[PreferenceKeys.privacyAccepted] ?: false
        }
    val onboardingCompleted: Flow<Boolean> =
        dataStore.data.map { prefs ->
            prefs[PreferenceKeys.onboardingCompleted] ?: false
        }
    val pendingOnboardingPaywall: Flow<Boolean> =
        dataStore.data.map { prefs ->
            prefs[PreferenceKeys.pendingOnboardingPaywall] ?: false
        }
    /**
     * A blank stored string is treated like an absent key and emits null. The setter applies the
     * same rule when writing.
     */
    val directConversionFrequencyState: Flow<String?> =
        dataStore.data.map { prefs ->
            prefs[environmentPreferenceKeys.directConversionFrequencyState]
                ?.takeIf { value -> value.isNotBlank() }
        }
    val directPurchaseAttemptState: Flow<String?> =
        dataStore.data.map { prefs ->
            prefs[environmentPreferenceKeys.directPurchaseAttemptState]
                ?.takeIf { value -> value.isNotBlank() }
        }
    val reactivationAttemptState: Flow<String?> =
        dataStore.data.map { prefs ->
            prefs[environmentPreferenceKeys.reactivationAttemptState]
                ?.takeIf { value -> value.isNotBlank() }
        }
    val lastSelectedServerId: Flow<String?> =
        dataStore.data.map { prefs ->
            prefs[environmentPreferenceKeys.lastSelectedServerId]
        }
    /** The stored mode as resolvedConnectionMode reads it: "auto" or "manual", never null. */
    val connectionMode: Flow<String> = ConnectionModeFlow(dataStore.data, this)
    /**
     * Emits 0 when the key has never been written.
     */
    val autoSelectPromptDeclinedUntil: Flow<Long> =
        dataStore.data.map { prefs ->
            prefs[environmentPreferenceKeys.autoSelectPromptDeclinedUntil] ?: 0L
        }
    val preferredProtocol: Flow<String?> =
        dataStore.data.map { prefs ->
            prefs[environmentPreferenceKeys.preferredProtocol]
        }
    val appLanguage: Flow<String?> =
        dataStore.data.map { prefs ->
            prefs[PreferenceKeys.appLanguage]
        }
    /**
     * The stored string must exactly equal an enum name. An unknown or absent name gives null,
     * which routingProfile turns into GLOBAL.
     */
    val routingMode: Flow<RoutingMode?> =
        dataStore.data.map { prefs ->
            prefs[environmentPreferenceKeys.routingMode]
                ?.let { raw -> RoutingMode.entries.firstOrNull { it.name == raw } }
        }
    val routingSelectedTemplateId: Flow<String?> =
        dataStore.data.map { prefs ->
            prefs[environmentPreferenceKeys.routingSelectedTemplateId]
        }
    /**
     * Although the type is nullable, decodeRoutingRules returns an empty list for absent or
     * unparsable JSON, so this emits a list.
     */
    val routingUserRules: Flow<List<RoutingRule>?> =
        dataStore.data.map { prefs ->
            decodeRoutingRules(prefs[environmentPreferenceKeys.routingUserRules])
        }
    /**
     * combine waits until all three flows have emitted, then re-emits when any of them changes.
     * With nothing stored, the result is GLOBAL mode, a null template id and no user rules.
     */
    val routingProfile: Flow<RoutingProfile> =
        combine(
            routingMode,
            routingSelectedTemplateId,
            routingUserRules
        ) { mode, selectedTemplateId, userRules ->
            RoutingProfile(
                mode = mode ?: RoutingMode.GLOBAL,
                selectedTemplateId = selectedTemplateId,
                userRules = userRules.orEmpty()
            )
        }
    /**
     * The value is a string-set key; absent reads as an empty set.
     */
    val favoriteServerIds: Flow<Set<String>> =
        dataStore.data.map { prefs ->
            prefs[environmentPreferenceKeys.favoriteServerIds].orEmpty()
        }
    val killSwitchEnabled: Flow<Boolean> =
        dataStore.data.map { prefs ->
            prefs[environmentPreferenceKeys.killSwitchEnabled] ?: false
        }
    /**
     * Absent reads as true through resolveDnsProtectionEnabled, unlike the kill switch and
     * auto-reconnect flags, which default to false.
     */
    val dnsProtectionEnabled: Flow<Boolean> =
        dataStore.data.map { prefs ->
            resolveDnsProtectionEnabled(prefs[environmentPreferenceKeys.dnsProtectionEnabled])
        }
    val autoReconnectEnabled: Flow<Boolean> =
        dataStore.data.map { prefs ->
            prefs[environmentPreferenceKeys.autoReconnectEnabled] ?: false
        }

    /**
     * Absent reads as 0. The setter clamps negatives, so stored values are at least 0.
     */
    val successfulConnectionCount: Flow<Int> =
        dataStore.data.map { prefs ->
            prefs[environmentPreferenceKeys.successfulConnectionCount] ?: 0
        }

    val lastEmailAssociationPromptMilestone: Flow<Int> =
        dataStore.data.map { prefs ->
            prefs[environmentPreferenceKeys.lastEmailAssociationPromptMilestone] ?: 0
        }
    /**
     * The config exists only while latestAppVersion is stored. saveAppConfig removes that key when
     * the version is null, and then this flow emits null. Other absent flags fall back per field:
     * speed test, routing, rewarded ads, free shared nodes, auto select, connection ownership and
     * free traffic quota default to true, and the rest default to false.
     */
    val appAccessConfig: Flow<AppConfig?> =
        dataStore.data.map { prefs ->
            prefs[environmentPreferenceKeys.latestAppVersion]?.let {
                // forceUpdate and minSupportedAppVersion are passed through as read, without
                // defaults. Monetization JSON that fails to decode becomes null instead of failing
                // the flow.
                AppConfig(
                    latestAppVersion = it,
                    minSupportedAppVersion = prefs[environmentPreferenceKeys.minSupportedAppVersion],
                    forceUpdate = prefs[environmentPreferenceKeys.forceUpdateEnabled],
                    updateUrl = prefs[environmentPreferenceKeys.updateUrl],
                    updateMessage = prefs[environmentPreferenceKeys.updateMessage],
                    updateMessageI18n = decodeUpdateMessageI18n(prefs[environmentPreferenceKeys.updateMessageI18n]),
                    speedTestEnabled = prefs[environmentPreferenceKeys.speedTestEnabled] ?: true,
                    routingEnabled = prefs[environmentPreferenceKeys.routingEnabled] ?: true,
                    referralEnabled = prefs[environmentPreferenceKeys.referralEnabled] ?: false,
                    rewardedAdsEnabled = prefs[environmentPreferenceKeys.rewardedAdsEnabled] ?: true,
                    boostEnabled = prefs[environmentPreferenceKeys.boostEnabled] ?: false,
                    boostRewardedAdsEnabled = prefs[environmentPreferenceKeys.boostRewardedAdsEnabled] ?: false,
                    welcomeGiftEnabled = prefs[environmentPreferenceKeys.welcomeGiftEnabled] ?: false,
                    growthCampaignsEnabled = prefs[environmentPreferenceKeys.growthCampaignsEnabled] ?: false,
                    growthConversionLadderEnabled = prefs[environmentPreferenceKeys.growthConversionLadderEnabled] ?: false,
                    growthReferralTrafficEnabled = prefs[environmentPreferenceKeys.growthReferralTrafficEnabled] ?: false,
                    growthReactivationEnabled = prefs[environmentPreferenceKeys.growthReactivationEnabled] ?: false,
                    freeSharedNodesEnabled = prefs[environmentPreferenceKeys.freeSharedNodesEnabled] ?: true,
                    monetization = prefs[environmentPreferenceKeys.monetizationJson]?.let { runCatching { json.decodeFromString<Monetization>(it) }.getOrNull() },
                    autoSelectEnabled = prefs[environmentPreferenceKeys.autoSelectEnabled] ?: true,
                    connectionOwnershipEnabled = prefs[environmentPreferenceKeys.connectionOwnershipEnabled] ?: true,
                    freeTrafficQuotaEnabled = prefs[environmentPreferenceKeys.freeTrafficQuotaEnabled] ?: true,
                    geoIpUrl = prefs[environmentPreferenceKeys.geoIpAssetUrl],
                    geoSiteUrl = prefs[environmentPreferenceKeys.geoSiteAssetUrl],
                    probeTargetUrls = decodeStringList(prefs[environmentPreferenceKeys.probeTargetUrls]),
                    maintenanceMode = prefs[environmentPreferenceKeys.maintenanceMode] ?: false,
                    maintenanceMessage = prefs[environmentPreferenceKeys.maintenanceMessage],
                    extraFlags = decodeExtraFeatureFlags(prefs[environmentPreferenceKeys.extraFeatureFlagsJson])
                )
            }
        }
    /**
     * This is the same key that appAccessConfig depends on. A null here means no config has been
     * saved in this environment.
     */
    val latestAppVersion: Flow<String?> =
        dataStore.data.map { prefs ->
            prefs[environmentPreferenceKeys.latestAppVersion]
        }
    val pushPermissionRequested: Flow<Boolean> =
        dataStore.data.map { prefs ->
            prefs[PreferenceKeys.pushPermissionRequested] ?: false
        }
    val pushToken: Flow<String?> =
        dataStore.data.map { prefs ->
            prefs[environmentPreferenceKeys.pushToken]
        }
    /**
     * Absent or unparsable JSON reads as an empty list.
     */
    override val passiveServerLatencySnapshots: Flow<List<PassiveServerLatencySnapshot>> =
        dataStore.data.map { prefs ->
            decodePassiveServerLatencySnapshots(prefs[environmentPreferenceKeys.passiveServerLatencySnapshots])
        }
    val pushLastRegisteredFingerprint: Flow<String?> =
        dataStore.data.map { prefs ->
            prefs[environmentPreferenceKeys.pushLastRegisteredFingerprint]
        }
    val minSupportedAppVersion: Flow<String?> =
        dataStore.data.map { prefs ->
            prefs[environmentPreferenceKeys.minSupportedAppVersion]
        }
    val forceUpdateEnabled: Flow<Boolean> =
        dataStore.data.map { prefs ->
            prefs[environmentPreferenceKeys.forceUpdateEnabled] ?: false
        }
    val updateUrl: Flow<String?> =
        dataStore.data.map { prefs ->
            prefs[environmentPreferenceKeys.updateUrl]
        }
    val updateMessage: Flow<String?> =
        dataStore.data.map { prefs ->
            prefs[environmentPreferenceKeys.updateMessage]
        }
    val updateMessageI18n: Flow<Map<String, String>> =
        dataStore.data.map { prefs ->
            decodeUpdateMessageI18n(prefs[environmentPreferenceKeys.updateMessageI18n])
        }
    /**
     * This and the following raw flag flows emit null when no config has been saved, so the caller
     * picks its own default. appAccessConfig applies fixed defaults instead.
     */
    val speedTestEnabled: Flow<Boolean?> =
        dataStore.data.map { prefs ->
            prefs[environmentPreferenceKeys.speedTestEnabled]
        }
    val routingEnabled: Flow<Boolean?> =
        dataStore.data.map { prefs ->
            prefs[environmentPreferenceKeys.routingEnabled]
        }
    val referralEnabled: Flow<Boolean?> =
        dataStore.data.map { prefs ->
            prefs[environmentPreferenceKeys.referralEnabled]
        }
    val rewardedAdsEnabled: Flow<Boolean?> =
        dataStore.data.map { prefs ->
            prefs[environmentPreferenceKeys.rewardedAdsEnabled]
        }
    val growthCampaignsEnabled: Flow<Boolean?> =
        dataStore.data.map { prefs ->
            prefs[environmentPreferenceKeys.growthCampaignsEnabled]
        }
    val growthConversionLadderEnabled: Flow<Boolean?> =
        dataStore.data.map { prefs ->
            prefs[environmentPreferenceKeys.growthConversionLadderEnabled]
        }
    val growthReferralTrafficEnabled: Flow<Boolean?> =
        dataStore.data.map { prefs ->
            prefs[environmentPreferenceKeys.growthReferralTrafficEnabled]
        }
    val growthReactivationEnabled: Flow<Boolean?> =
        dataStore.data.map { prefs ->
            prefs[environmentPreferenceKeys.growthReactivationEnabled]
        }
    val freeSharedNodesEnabled: Flow<Boolean?> =
        dataStore.data.map { prefs ->
            prefs[environmentPreferenceKeys.freeSharedNodesEnabled]
        }
    /**
     * A decode failure is caught and gives null, so a malformed stored value cannot end the flow
     * with an exception.
     */
    val monetization: Flow<Monetization?> =
        dataStore.data.map { prefs ->
            prefs[environmentPreferenceKeys.monetizationJson]?.let { raw ->
                runCatching { json.decodeFromString<Monetization>(raw) }.getOrNull()
            }
        }
    val boostEnabled: Flow<Boolean?> =
        dataStore.data.map { prefs ->
            prefs[environmentPreferenceKeys.boostEnabled]
        }
    val welcomeGiftEnabled: Flow<Boolean?> =
        dataStore.data.map { prefs ->
            prefs[environmentPreferenceKeys.welcomeGiftEnabled]
        }
    val boostRewardedAdsEnabled: Flow<Boolean?> =
        dataStore.data.map { prefs ->
            prefs[environmentPreferenceKeys.boostRewardedAdsEnabled]
        }
    val loggedOutAccountEmailHint: Flow<String?> =
        dataStore.data.map { prefs ->
            prefs[environmentPreferenceKeys.loggedOutAccountEmailHint]
        }
    val loginRequiredReason: Flow<String?> =
        dataStore.data.map { prefs ->
            prefs[environmentPreferenceKeys.loginRequiredReason]
        }
    val lastLoginEmail: Flow<String?> =
        dataStore.data.map { prefs ->
            prefs[environmentPreferenceKeys.lastLoginEmail]
        }
    val autoSelectEnabled: Flow<Boolean?> =
        dataStore.data.map { prefs ->
            prefs[environmentPreferenceKeys.autoSelectEnabled]
        }
    /**
     * decodeExtraFeatureFlags turns absent or bad JSON into an empty map, so null is not emitted
     * here.
     */
    val extraFeatureFlags: Flow<Map<String, Boolean>?> =
        dataStore.data.map { prefs ->
            decodeExtraFeatureFlags(prefs[environmentPreferenceKeys.extraFeatureFlagsJson])
        }
    val connectionOwnershipEnabled: Flow<Boolean?> =
        dataStore.data.map { prefs ->
            prefs[environmentPreferenceKeys.connectionOwnershipEnabled]
        }
    val freeTrafficQuotaEnabled: Flow<Boolean?> =
        dataStore.data.map { prefs ->
            prefs[environmentPreferenceKeys.freeTrafficQuotaEnabled]
        }
    val subscriptionBackendUserId: Flow<String?> =
        dataStore.data.map { prefs ->
            prefs[environmentPreferenceKeys.subscriptionBackendUserId]
        }
    val revenueCatAppUserId: Flow<String?> =
        dataStore.data.map { prefs ->
            prefs[environmentPreferenceKeys.revenueCatAppUserId]
        }
    override val pendingIncomingReferralCode: Flow<String?> =
        dataStore.data.map { prefs ->
            prefs[environmentPreferenceKeys.pendingIncomingReferralCode]
        }

    val localProEntitled: Flow<Boolean> =
        dataStore.data.map { prefs ->
            prefs[environmentPreferenceKeys.localProEntitled] ?: false
        }
    val subscriptionBackendPlanName: Flow<String?> =
        dataStore.data.map { prefs ->
            prefs[environmentPreferenceKeys.subscriptionBackendPlanName]
        }
    val cachedHasActivePromo: Flow<Boolean> =
        dataStore.data.map { prefs ->
            prefs[environmentPreferenceKeys.cachedHasActivePromo] ?: false
        }
    val cachedPromoExpiresAt: Flow<String?> =
        dataStore.data.map { prefs ->
            prefs[environmentPreferenceKeys.cachedPromoExpiresAt]
        }
    /**
     * An absent or unrecognized name reads as NONE. setCachedPremiumAccessSource removes the key
     * for NONE, so both forms read the same.
     */
    val cachedPremiumAccessSource: Flow<PremiumAccessSource> =
        dataStore.data.map { prefs ->
            prefs[environmentPreferenceKeys.cachedPremiumAccessSource]
                ?.let { raw -> PremiumAccessSource.entries.firstOrNull { it.name == raw } }
                ?: PremiumAccessSource.NONE
        }
    val cachedPremiumExpiresAt: Flow<String?> =
        dataStore.data.map { prefs ->
            prefs[environmentPreferenceKeys.cachedPremiumExpiresAt]
        }
    val geoIpAssetUrl: Flow<String?> =
        dataStore.data.map { prefs ->
            prefs[environmentPreferenceKeys.geoIpAssetUrl]
        }
    val geoSiteAssetUrl: Flow<String?> =
        dataStore.data.map { prefs ->
            prefs[environmentPreferenceKeys.geoSiteAssetUrl]
        }
    val probeTargetUrls: Flow<List<String>?> =
        dataStore.data.map { prefs ->
            decodeStringList(prefs[environmentPreferenceKeys.probeTargetUrls])
        }
    val maintenanceMode: Flow<Boolean?> =
        dataStore.data.map { prefs ->
            prefs[environmentPreferenceKeys.maintenanceMode]
        }
    val maintenanceMessage: Flow<String?> =
        dataStore.data.map { prefs ->
            prefs[environmentPreferenceKeys.maintenanceMessage]
        }
    /**
     * The stored flag is null when logging was never toggled; EltetoLogPolicy answers then.
     */
    val debugFileLoggingEnabled: Flow<Boolean> =
        dataStore.data.map { prefs ->
            prefs[PreferenceKeys.debugFileLoggingEnabled] ?: EltetoLogPolicy.isEnabled(context)
        }

    suspend fun setAutoSelectPromptDeclinedUntil(value: Long) {
        dataStore.edit { prefs ->
            prefs[environmentPreferenceKeys.autoSelectPromptDeclinedUntil] = value
        }
    }

    /**
     * A null value removes the key rather than storing anything.
     */
    suspend fun setLoggedOutAccountEmailHint(value: String?) {
        dataStore.edit { prefs ->
            prefs.setNullableString(environmentPreferenceKeys.loggedOutAccountEmailHint, value)
        }
    }

    suspend fun setLoginRequiredReason(value: String?) {
        dataStore.edit { prefs ->
            prefs.setNullableString(environmentPreferenceKeys.loginRequiredReason, value)
        }
    }

    suspend fun setLastLoginEmail(value: String?) {
        dataStore.edit { prefs ->
            prefs.setNullableString(environmentPreferenceKeys.lastLoginEmail, value)
        }
    }

    /**
     * The bootstrap copy is queued before the DataStore edit, so synchronous readers see the new
     * value at once. If the edit then fails, the two copies disagree.
     */
    suspend fun setPrivacyAccepted(value: Boolean) {
        markPrivacyAcceptedBootstrap(value)
        dataStore.edit { prefs ->
            prefs[PreferenceKeys.privacyAccepted] = value
        }
    }

    suspend fun setOnboardingCompleted(value: Boolean) {
        markOnboardingCompletedBootstrap(value)
        dataStore.edit { prefs ->
            prefs[PreferenceKeys.onboardingCompleted] = value
        }
    }

    suspend fun setPendingOnboardingPaywall(value: Boolean) {
        markPendingOnboardingPaywallBootstrap(value)
        dataStore.edit { prefs ->
            prefs[PreferenceKeys.pendingOnboardingPaywall] = value
        }
    }

    /**
     * A blank value removes the key, which matches the read side treating blank as absent.
     */
    suspend fun setDirectConversionFrequencyState(value: String?) {
        dataStore.edit { prefs ->
            prefs.setNullableString(
                environmentPreferenceKeys.directConversionFrequencyState,
                value?.takeIf { it.isNotBlank() }
            )
        }
    }

    suspend fun setDirectPurchaseAttemptState(value: String?) {
        dataStore.edit { prefs ->
            prefs.setNullableString(
                environmentPreferenceKeys.directPurchaseAttemptState,
                value?.takeIf { it.isNotBlank() }
            )
        }
    }

    suspend fun setReactivationAttemptState(value: String?) {
        dataStore.edit { prefs ->
            prefs.setNullableString(
                environmentPreferenceKeys.reactivationAttemptState,
                value?.takeIf { it.isNotBlank() }
            )
        }
    }

    /**
     * SharedPreferences.apply updates the in-memory copy immediately and writes to disk in the
     * background. This method is public and can be called on its own, without touching DataStore.
     */
    fun markPrivacyAcceptedBootstrap(value: Boolean) {
        bootstrapFlags.edit().putBoolean(BOOTSTRAP_KEY_PRIVACY_ACCEPTED, value).apply()
    }

    fun markOnboardingCompletedBootstrap(value: Boolean) {
        bootstrapFlags.edit().putBoolean(BOOTSTRAP_KEY_ONBOARDING_COMPLETED, value).apply()
    }

    fun markPendingOnboardingPaywallBootstrap(value: Boolean) {
        bootstrapFlags.edit().putBoolean(BOOTSTRAP_KEY_PENDING_ONBOARDING_PAYWALL, value).apply()
    }

    /**
     * The connection mode is written first and the server id second, inside one atomic edit.
     */
    suspend fun setLastSelectedServerId(value: String?) {
        // The current mode is pinned before the server id changes, because resolvedConnectionMode
        // derives a missing mode from whether a server id exists. For example, with no stored mode
        // and no id, "auto" is pinned, so storing an id here does not silently turn it into
        // "manual".
        dataStore.edit { prefs ->
            prefs[environmentPreferenceKeys.connectionMode] = prefs.resolvedConnectionMode()
            // A null value removes the id. The pinned mode stays as written.
            prefs.setNullableString(environmentPreferenceKeys.lastSelectedServerId, value)
        }
    }

    /**
     * Only the mode changes; lastSelectedServerId is kept so a later manual selection can reuse
     * it.
     */
    suspend fun selectAutomaticConnection() {
        dataStore.edit { prefs ->
            prefs[environmentPreferenceKeys.connectionMode] = "auto"
        }
    }

    suspend fun selectManualServer(serverId: String?) {
        dataStore.edit { prefs ->
            prefs[environmentPreferenceKeys.connectionMode] = "manual"
            // A null serverId switches to manual but keeps whatever id is already stored.
            if (serverId != null) {
                prefs.setNullableString(environmentPreferenceKeys.lastSelectedServerId, serverId)
            }
        }
    }

    /**
     * A stored mode is used only when it is exactly "auto" or "manual"; any other string, such as
     * "AUTO", falls through. The mode is then derived from the server id: absent or blank gives
     * "auto", otherwise "manual". It is internal so ConnectionModeCollector can call it through
     * with(store).
     */
    internal fun Preferences.resolvedConnectionMode(): String =
        this[environmentPreferenceKeys.connectionMode]
            ?.takeIf { value -> value == "auto" || value == "manual" }
            ?: if (this[environmentPreferenceKeys.lastSelectedServerId].isNullOrBlank()) {
                "auto"
            } else {
                "manual"
            }

    /**
     * The value is normalized before storing. For example, " WireGuard " becomes "wireguard", and
     * an unrecognized value becomes "auto".
     */
    suspend fun setPreferredProtocol(value: String) {
        dataStore.edit { prefs ->
            prefs[environmentPreferenceKeys.preferredProtocol] = normalizeReleaseProtocol(value)
        }
    }

    /**
     * The value is stored as given, without trimming, under a key shared across environments.
     */
    suspend fun setAppLanguage(value: String) {
        dataStore.edit { prefs ->
            prefs[PreferenceKeys.appLanguage] = value
        }
    }

    /**
     * Only RULES touches the template id. It fills in a default when none or a blank one is
     * stored; an existing template is kept, and other modes leave the template untouched.
     */
    suspend fun setRoutingMode(value: RoutingMode) {
        dataStore.edit { prefs ->
            prefs[environmentPreferenceKeys.routingMode] = value.name
            if (value == RoutingMode.RULES) {
                val existingTemplateId = prefs[environmentPreferenceKeys.routingSelectedTemplateId]
                if (existingTemplateId.isNullOrBlank()) {
                    prefs[environmentPreferenceKeys.routingSelectedTemplateId] = "bypass-cn"
                }
            }
        }
    }

    /**
     * The value is trimmed first. An empty result or null removes the key.
     */
    suspend fun setRoutingSelectedTemplateId(value: String?) {
        dataStore.edit { prefs ->
            prefs.setNullableString(
                environmentPreferenceKeys.routingSelectedTemplateId,
                value?.trim()?.takeIf { it.isNotEmpty() }
            )
        }
    }

    /**
     * An empty list removes the key, and the read side turns absence back into an empty list.
     */
    suspend fun setRoutingUserRules(value: List<RoutingRule>) {
        dataStore.edit { prefs ->
            prefs.setNullableString(
                environmentPreferenceKeys.routingUserRules,
                if (value.isEmpty()) null else json.encodeToString(value)
            )
        }
    }

    /**
     * Set.add returns false when the id is already present, so the same call adds or removes it.
     * For example, {a, b} toggled with a gives {b}, and toggled with c gives {a, b, c}.
     */
    suspend fun toggleFavoriteServerId(value: String) {
        dataStore.edit { prefs ->
            val favorites = prefs[environmentPreferenceKeys.favoriteServerIds].orEmpty().toMutableSet()
            if (!favorites.add(value)) {
                favorites.remove(value)
            }
            // A new set is written even when it ends up empty; the key is not removed.
            prefs[environmentPreferenceKeys.favoriteServerIds] = favorites
        }
    }

    suspend fun setKillSwitchEnabled(value: Boolean) {
        dataStore.edit { prefs ->
            prefs[environmentPreferenceKeys.killSwitchEnabled] = value
        }
    }

    suspend fun setDnsProtectionEnabled(value: Boolean) {
        dataStore.edit { prefs ->
            prefs[environmentPreferenceKeys.dnsProtectionEnabled] = value
        }
    }

    suspend fun setAutoReconnectEnabled(value: Boolean) {
        dataStore.edit { prefs ->
            prefs[environmentPreferenceKeys.autoReconnectEnabled] = value
        }
    }

    /**
     * Negative counts are clamped, so -3 is stored as 0.
     */
    suspend fun setSuccessfulConnectionCount(value: Int) {
        dataStore.edit { prefs ->
            prefs[environmentPreferenceKeys.successfulConnectionCount] = value.coerceAtLeast(0)
        }
    }

    /** Stores the given milestone, or clears it when [value] is null. */
    suspend fun setLastEmailAssociationPromptMilestone(value: Int?) {
        // A removed milestone reads back as 0 through lastEmailAssociationPromptMilestone.
        dataStore.edit { prefs ->
            if (value == null) {
                prefs.remove(environmentPreferenceKeys.lastEmailAssociationPromptMilestone)
            } else {
                prefs[environmentPreferenceKeys.lastEmailAssociationPromptMilestone] = value
            }
        }
    }

    suspend fun setPushPermissionRequested(value: Boolean) {
        dataStore.edit { prefs ->
            prefs[PreferenceKeys.pushPermissionRequested] = value
        }
    }

    /**
     * The token is trimmed. A blank or null token removes the key so the flow emits null.
     */
    suspend fun setPushToken(value: String?) {
        dataStore.edit { prefs ->
            prefs.setNullableString(
                environmentPreferenceKeys.pushToken,
                value?.trim()?.takeIf { it.isNotEmpty() }
            )
        }
    }

    suspend fun setPushLastRegisteredFingerprint(value: String?) {
        dataStore.edit { prefs ->
            prefs.setNullableString(
                environmentPreferenceKeys.pushLastRegisteredFingerprint,
                value?.trim()?.takeIf { it.isNotEmpty() }
            )
        }
    }

    /**
     * An empty list removes the key, and it reads back as an empty list.
     */
    override suspend fun setPassiveServerLatencySnapshots(value: List<PassiveServerLatencySnapshot>) {
        dataStore.edit { prefs ->
            prefs.setNullableString(
                environmentPreferenceKeys.passiveServerLatencySnapshots,
                if (value.isEmpty()) null else json.encodeToString(value)
            )
        }
    }

    suspend fun setSubscriptionBackendUserId(value: String?) {
        dataStore.edit { prefs ->
            prefs.setNullableString(environmentPreferenceKeys.subscriptionBackendUserId, value)
        }
    }

    suspend fun setRevenueCatAppUserId(value: String?) {
        dataStore.edit { prefs ->
            prefs.setNullableString(environmentPreferenceKeys.revenueCatAppUserId, value)
        }
    }

    /**
     * The code is trimmed before storing. A blank or null code removes the key.
     */
    override suspend fun setPendingIncomingReferralCode(value: String?) {
        dataStore.edit { prefs ->
            prefs.setNullableString(
                environmentPreferenceKeys.pendingIncomingReferralCode,
                value?.trim()?.takeIf { it.isNotEmpty() }
            )
        }
    }

    suspend fun setLocalProEntitled(value: Boolean) {
        dataStore.edit { prefs ->
            prefs[environmentPreferenceKeys.localProEntitled] = value
        }
    }

    suspend fun setSubscriptionBackendPlanName(value: String?) {
        dataStore.edit { prefs ->
            prefs.setNullableString(
                environmentPreferenceKeys.subscriptionBackendPlanName,
                value?.trim()?.takeIf { it.isNotEmpty() }
            )
        }
    }

    suspend fun setCachedHasActivePromo(value: Boolean) {
        dataStore.edit { prefs ->
            prefs[environmentPreferenceKeys.cachedHasActivePromo] = value
        }
    }

    suspend fun setCachedPromoExpiresAt(value: String?) {
        dataStore.edit { prefs ->
            prefs.setNullableString(
                environmentPreferenceKeys.cachedPromoExpiresAt,
                value?.trim()?.takeIf { it.isNotEmpty() }
            )
        }
    }

    /**
     * Null and NONE both remove the key, and the read side maps an absent key back to NONE.
     */
    suspend fun setCachedPremiumAccessSource(value: PremiumAccessSource?) {
        dataStore.edit { prefs ->
            prefs.setNullableString(
                environmentPreferenceKeys.cachedPremiumAccessSource,
                value?.takeIf { it != PremiumAccessSource.NONE }?.name
            )
        }
    }

    /**
     * All eight subscription and cached-access keys are removed in one atomic edit, so collectors
     * never see a partly cleared state. Other keys are untouched.
     */
    suspend fun clearSubscriptionState() {
        dataStore.edit { prefs ->
            prefs.remove(environmentPreferenceKeys.subscriptionBackendUserId)
            prefs.remove(environmentPreferenceKeys.revenueCatAppUserId)
            prefs.remove(environmentPreferenceKeys.localProEntitled)
            prefs.remove(environmentPreferenceKeys.subscriptionBackendPlanName)
            prefs.remove(environmentPreferenceKeys.cachedHasActivePromo)
            prefs.remove(environmentPreferenceKeys.cachedPromoExpiresAt)
            prefs.remove(environmentPreferenceKeys.cachedPremiumAccessSource)
            prefs.remove(environmentPreferenceKeys.cachedPremiumExpiresAt)
        }
    }

    /**
     * All four cached values change in one edit. Unlike the single-field setters, the strings are
     * stored untrimmed, and a null argument removes its key.
     */
    suspend fun setCachedSubscriptionAccess(
        hasActivePromo: Boolean,
        promoExpiresAt: String?,
        premiumAccessSource: PremiumAccessSource?,
        premiumExpiresAt: String?
    ) {
        dataStore.edit { prefs ->
            prefs[environmentPreferenceKeys.cachedHasActivePromo] = hasActivePromo
            prefs.setNullableString(
                environmentPreferenceKeys.cachedPromoExpiresAt,
                promoExpiresAt
            )
            prefs.setNullableString(
                environmentPreferenceKeys.cachedPremiumAccessSource,
                premiumAccessSource?.name
            )
            prefs.setNullableString(
                environmentPreferenceKeys.cachedPremiumExpiresAt,
                premiumExpiresAt
            )
        }
    }

    /**
     * The whole remote config is written in one atomic edit, so appAccessConfig never mixes two
     * configs. Nullable strings are removed when null, which includes latestAppVersion, the key
     * appAccessConfig depends on.
     */
    override suspend fun saveAppConfig(appConfig: AppConfig) {
        dataStore.edit { prefs ->
            prefs.setNullableString(
                environmentPreferenceKeys.latestAppVersion,
                appConfig.latestAppVersion
            )
            prefs.setNullableString(
                environmentPreferenceKeys.minSupportedAppVersion,
                appConfig.minSupportedAppVersion
            )
            // The comparison with true maps a null forceUpdate to a stored false.
            prefs[environmentPreferenceKeys.forceUpdateEnabled] = appConfig.forceUpdate == true
            prefs.setNullableString(environmentPreferenceKeys.updateUrl, appConfig.updateUrl)
            prefs.setNullableString(
                environmentPreferenceKeys.updateMessage,
                appConfig.updateMessage
            )
            // An empty map removes the key. The decoder also returns an empty map when the key is
            // absent, so the two forms read the same.
            prefs.setNullableString(
                environmentPreferenceKeys.updateMessageI18n,
                appConfig.updateMessageI18n.takeIf { it.isNotEmpty() }?.let {
                    json.encodeToString(updateMessageI18nSerializer, it)
                }
            )
            prefs[environmentPreferenceKeys.speedTestEnabled] = appConfig.speedTestEnabled
            prefs[environmentPreferenceKeys.routingEnabled] = appConfig.routingEnabled
            prefs[environmentPreferenceKeys.referralEnabled] = appConfig.referralEnabled
            prefs[environmentPreferenceKeys.rewardedAdsEnabled] = appConfig.rewardedAdsEnabled
            prefs[environmentPreferenceKeys.growthCampaignsEnabled] = appConfig.growthCampaignsEnabled
            prefs[environmentPreferenceKeys.growthConversionLadderEnabled] =
                appConfig.growthConversionLadderEnabled
            prefs[environmentPreferenceKeys.growthReferralTrafficEnabled] =
                appConfig.growthReferralTrafficEnabled
            prefs[environmentPreferenceKeys.growthReactivationEnabled] =
                appConfig.growthReactivationEnabled
            prefs[environmentPreferenceKeys.freeSharedNodesEnabled] =
                appConfig.freeSharedNodesEnabled
            prefs[environmentPreferenceKeys.autoSelectEnabled] = appConfig.autoSelectEnabled
            // Extra flags are always written as JSON, even when the map is empty, unlike the
            // localized messages and the probe URLs.
            prefs[environmentPreferenceKeys.extraFeatureFlagsJson] =
                json.encodeToString(extraFeatureFlagsSerializer, appConfig.extraFlags)
            prefs[environmentPreferenceKeys.connectionOwnershipEnabled] =
                appConfig.connectionOwnershipEnabled
            prefs[environmentPreferenceKeys.freeTrafficQuotaEnabled] =
                appConfig.freeTrafficQuotaEnabled
            prefs[environmentPreferenceKeys.boostEnabled] = appConfig.boostEnabled
            prefs[environmentPreferenceKeys.boostRewardedAdsEnabled] = appConfig.boostRewardedAdsEnabled
            prefs[environmentPreferenceKeys.welcomeGiftEnabled] = appConfig.welcomeGiftEnabled
            // A null monetization removes the key, so the flow emits null.
            prefs.setNullableString(
                environmentPreferenceKeys.monetizationJson,
                appConfig.monetization?.let { json.encodeToString(it) }
            )
            prefs.setNullableString(environmentPreferenceKeys.geoIpAssetUrl, appConfig.geoIpUrl)
            prefs.setNullableString(environmentPreferenceKeys.geoSiteAssetUrl, appConfig.geoSiteUrl)
            // An empty list removes the key; decodeStringList reads absence as an empty list.
            prefs.setNullableString(
                environmentPreferenceKeys.probeTargetUrls,
                appConfig.probeTargetUrls.takeIf { it.isNotEmpty() }?.let { json.encodeToString(it) }
            )
            // The comparison with true maps a null maintenance flag to a stored false.
            prefs[environmentPreferenceKeys.maintenanceMode] = appConfig.maintenanceMode == true
            prefs.setNullableString(
                environmentPreferenceKeys.maintenanceMessage,
                appConfig.maintenanceMessage
            )
        }
    }

    /**
     * Each URL is read by its own first() call, so the pair comes from two separate snapshots.
     */
    override suspend fun currentGeoAssetConfig(): GeoAssetRemoteConfig {
        return GeoAssetRemoteConfig(
            geoIpUrl = geoIpAssetUrl.first(),
            geoSiteUrl = geoSiteAssetUrl.first()
        )
    }

    /**
     * The value is trimmed on read as well, so a blank stored value returns null.
     */
    suspend fun getLastWorkingBaseUrl(): String? =
        dataStore.data.first()[environmentPreferenceKeys.lastWorkingBaseUrl]
            ?.trim()
            ?.takeIf { it.isNotEmpty() }

    /**
     * A value that is blank after trimming removes the key.
     */
    suspend fun setLastWorkingBaseUrl(value: String) {
        dataStore.edit { prefs ->
            prefs.setNullableString(
                environmentPreferenceKeys.lastWorkingBaseUrl,
                value.trim().takeIf { it.isNotEmpty() }
            )
        }
    }

    /**
     * Absent or unparsable JSON returns an empty list.
     */
    suspend fun getRemoteApiBaseUrlCandidates(): List<PersistedApiBaseUrlCandidate> =
        decodeApiBaseUrlCandidates(
            dataStore.data.first()[environmentPreferenceKeys.remoteApiBaseUrlCandidates]
        )

    /**
     * An empty list removes the key.
     */
    suspend fun setRemoteApiBaseUrlCandidates(value: List<PersistedApiBaseUrlCandidate>) {
        dataStore.edit { prefs ->
            prefs.setNullableString(
                environmentPreferenceKeys.remoteApiBaseUrlCandidates,
                if (value.isEmpty()) null else json.encodeToString(value)
            )
        }
    }

    /**
     * EltetoLogPolicy is updated before the stored flag. Once the flag is stored, it overrides the
     * policy in debugFileLoggingEnabled.
     */
    suspend fun setDebugFileLoggingEnabled(value: Boolean) {
        EltetoLogPolicy.setEnabled(appContext, value)
        dataStore.edit { prefs ->
            prefs[PreferenceKeys.debugFileLoggingEnabled] = value
        }
    }

    /**
     * This and the two methods below delegate to EltetoFileLogger with the application context.
     */
    fun debugLogFiles(): List<File> = EltetoFileLogger.logFiles(appContext)

    fun debugLogTotalSizeBytes(): Long = EltetoFileLogger.totalSizeBytes(appContext)

    fun clearDebugLogs() {
        EltetoFileLogger.clear(appContext)
    }

    /**
     * Only null removes the key. An empty string is stored as given, so callers that want blank
     * values cleared filter them first.
     */
    private fun MutablePreferences.setNullableString(
        key: Preferences.Key<String>,
        value: String?
    ) {
        if (value == null) {
            remove(key)
        } else {
            this[key] = value
        }
    }

    /**
     * Null, blank or unparsable input returns an empty list, so remote-config reads never throw
     * here.
     */
    internal fun decodeStringList(value: String?): List<String> {
        if (value.isNullOrBlank()) return emptyList()
        return runCatching { json.decodeFromString<List<String>>(value) }.getOrElse { emptyList() }
    }

    /**
     * Bad JSON gives an empty map, the same result as an absent key.
     */
    internal fun decodeExtraFeatureFlags(value: String?): Map<String, Boolean> {
        if (value.isNullOrBlank()) return emptyMap()
        return runCatching {
            json.decodeFromString(extraFeatureFlagsSerializer, value)
        }.getOrDefault(emptyMap())
    }

    /**
     * Follows the same lenient rule as the other decoders: absent, blank or bad input gives an
     * empty map.
     */
    internal fun decodeUpdateMessageI18n(value: String?): Map<String, String> {
        if (value.isNullOrBlank()) return emptyMap()
        return runCatching {
            json.decodeFromString(updateMessageI18nSerializer, value)
        }.getOrDefault(emptyMap())
    }

    /**
     * Absent, blank or bad input gives an empty list.
     */
    internal fun decodeRoutingRules(value: String?): List<RoutingRule> {
        if (value.isNullOrBlank()) return emptyList()
        return runCatching {
            json.decodeFromString<List<RoutingRule>>(value)
        }.getOrDefault(emptyList())
    }

    /**
     * Absent, blank or bad input gives an empty list.
     */
    private fun decodePassiveServerLatencySnapshots(value: String?): List<PassiveServerLatencySnapshot> {
        if (value.isNullOrBlank()) return emptyList()
        return runCatching {
            json.decodeFromString<List<PassiveServerLatencySnapshot>>(value)
        }.getOrElse { emptyList() }
    }

    /**
     * Absent, blank or bad input gives an empty list.
     */
    private fun decodeApiBaseUrlCandidates(value: String?): List<PersistedApiBaseUrlCandidate> {
        if (value.isNullOrBlank()) return emptyList()
        return runCatching { json.decodeFromString<List<PersistedApiBaseUrlCandidate>>(value) }
            .getOrElse { emptyList() }
    }

    /**
     * The bootstrap key names are the same strings as the DataStore keys, but they live in a
     * separate SharedPreferences file.
     */
    private companion object {
        const val BOOTSTRAP_PREFS_NAME = "elteto_bootstrap_flags"
        private const val BOOTSTRAP_KEY_PRIVACY_ACCEPTED = "privacy_accepted"
        private const val BOOTSTRAP_KEY_ONBOARDING_COMPLETED = "onboarding_completed"
        private const val BOOTSTRAP_KEY_PENDING_ONBOARDING_PAYWALL = "pending_onboarding_paywall"
    }
}
