/*
 * Persists app settings and connection state in a DataStore preferences store, using keys from a
 * PreferenceKeys instance built for the production environment. Reads are exposed as Flows mapped
 * from the store's data stream, so each one re-emits whenever any stored value changes. One-shot
 * loaders read a single snapshot with first(). Suspend writers edit the store, and optional
 * strings are removed rather than stored when null. JSON values (feature flags, server labels, URL
 * candidates) decode leniently, and a decode failure yields an empty result. The onboarding
 * paywall flag is written to both a SharedPreferences file and the DataStore.
 */
package app.storage

import android.content.Context
import android.content.SharedPreferences
import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import app.model.PremiumAccessSource
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json

class BootstrapStore(
    context: Context,
) {
    private val appContext: Context = context.applicationContext

    private val applicationContext: Context = context.applicationContext

    private val settingsStore = context.appPreferencesStore

    /**
     * ignoreUnknownKeys lets stored JSON that has extra fields still decode instead of failing
     * into the empty fallbacks below.
     */
    private val mapper = Json { ignoreUnknownKeys = true }

    /**
     * Decodes the feature flags value, a JSON object of string keys to booleans.
     */
    private val codec = MapSerializer(String.serializer(), Boolean.serializer())

    /**
     * Decodes the server labels value, a JSON object of string keys to string values.
     */
    private val fallbackCodec = MapSerializer(String.serializer(), String.serializer())

    /**
     * Only setOnboardingPaywall writes to this file; no flow in this class reads it back.
     */
    private val bootstrapPrefs: SharedPreferences =
        context.getSharedPreferences("elteto_bootstrap_flags", Context.MODE_PRIVATE)

    private val modeState = PreferenceKeys(Environment.PRODUCTION)

    /**
     * Emits a derived mode rather than the raw stored value; see resolveSelectionMode.
     */
    val selectionModeFlow = settingsStore.data.map { resolveSelectionMode(it) }

    val manualServerSelectionFlow = settingsStore.data.map { it[modeState.manualServerSelection] }

    val lastWorkingBaseUrlFlow = settingsStore.data.map { it[modeState.lastWorkingBaseUrl] }

    val pendingDeepLinkFlow = settingsStore.data.map { it[modeState.pendingDeepLink] }

    val lastDeepLinkFlow = settingsStore.data.map { it[modeState.lastDeepLink] }

    val premiumCatalogFlow = settingsStore.data.map { it[modeState.premiumCatalog] }

    val premiumCatalogRevisionFlow = settingsStore.data.map { it[modeState.premiumCatalogRevision] }

    val premiumCacheOwnerFlow = settingsStore.data.map { it[modeState.premiumCacheOwner] }

    val dismissedServerIdFlow = settingsStore.data.map { it[modeState.dismissedServerId] }

    val lastSelectedServerIdFlow = settingsStore.data.map { it[modeState.lastSelectedServerId] }

    /**
     * Exposes every stored key and value at once, so it changes on any write through this class.
     */
    val preferenceValues = settingsStore.data.map { it.asMap() }

    val optimisticServerLatencyFlow = settingsStore.data.map { it[modeState.optimisticServerLatency] }

    /**
     * combine waits until all three sources have emitted once, then emits a new Triple whenever
     * any of them changes. The first element is the raw stored enum name, not a
     * PremiumAccessSource.
     */
    val connectionSettings =
        combine(
            settingsStore.data.map { it[modeState.connectionMode] },
            optimisticServerLatencyFlow,
            settingsStore.data.map { it[modeState.optimisticCountry] },
        ) { connectionMode, latency, country ->
            Triple(connectionMode, latency, country)
        }

    /**
     * A missing key and malformed JSON both produce an empty map, so consumers cannot tell the two
     * apart.
     */
    val featureFlagsFlow =
        settingsStore.data.map { prefs ->
            prefs[modeState.featureFlags]
                ?.let { runCatching { mapper.decodeFromString(codec, it) }.getOrNull() }
                .orEmpty()
        }

    val serverLabelsFlow =
        settingsStore.data.map { prefs ->
            prefs[modeState.serverLabels]
                ?.let { runCatching { mapper.decodeFromString(fallbackCodec, it) }.getOrNull() }
                .orEmpty()
        }

    val autoConnectFlow = settingsStore.data.map { it[modeState.autoConnect] }

    val killSwitchFlow = settingsStore.data.map { it[modeState.killSwitch] }

    val notificationsEnabledFlow = settingsStore.data.map { it[modeState.notificationsEnabled] }

    val onboardingCompletedFlow = settingsStore.data.map { it[modeState.onboardingCompleted] }

    /**
     * Maps the name that saveEntry stores back to the enum. A missing key or a name matching no
     * constant both give NONE.
     */
    val accessSourceFlow =
        settingsStore.data.map { prefs ->
            prefs[modeState.connectionMode]
                ?.let { name -> PremiumAccessSource.values().firstOrNull { it.name == name } }
                ?: PremiumAccessSource.NONE
        }

    private val splitTunnelingFlow = settingsStore.data.map { it[modeState.splitTunneling] }

    /**
     * True once at least one key of any kind is stored.
     */
    val hasStoredPreferences = settingsStore.data.map { it.asMap().isNotEmpty() }

    val cachedServerSnapshotFlow = settingsStore.data.map { it[modeState.cachedServerSnapshot] }

    val serversUpdatedAtFlow = settingsStore.data.map { it[modeState.serversUpdatedAt] }

    val manualLatencyFlow = settingsStore.data.map { it[modeState.manualLatency] }

    private val serverListFlow = settingsStore.data.map { it[modeState.serverList] }

    val autoLatencyFlow = settingsStore.data.map { it[modeState.autoLatency] }

    private val authTokenFlow = settingsStore.data.map { it[modeState.authToken] }

    private val baseUrlFlow = settingsStore.data.map { it[modeState.baseUrl] }

    private val protocolFlow = settingsStore.data.map { it[modeState.protocol] }

    val updateAccessNoticeFlow = settingsStore.data.map { it[modeState.updateAccessNotice] }

    val autoSyncFlow = settingsStore.data.map { it[modeState.autoSync] }

    val remoteAuthTokenFlow = settingsStore.data.map { it[modeState.remoteAuthToken] }

    val applyPremiumCatalogSyncFlow = settingsStore.data.map { it[modeState.applyPremiumCatalogSync] }

    val preferredCountryFlow = settingsStore.data.map { it[modeState.preferredCountry] }

    val deviceIdFlow = settingsStore.data.map { it[modeState.deviceId] }

    val installReferrerFlow = settingsStore.data.map { it[modeState.installReferrer] }

    val reviewPromptShownFlow = settingsStore.data.map { it[modeState.reviewPromptShown] }

    val trialEndsAtFlow = settingsStore.data.map { it[modeState.trialEndsAt] }

    val subscriptionStatusFlow = settingsStore.data.map { it[modeState.subscriptionStatus] }

    val subscriptionExpiryFlow = settingsStore.data.map { it[modeState.subscriptionExpiry] }

    val purchaseTokenFlow = settingsStore.data.map { it[modeState.purchaseToken] }

    val lastPaywallShownAtFlow = settingsStore.data.map { it[modeState.lastPaywallShownAt] }

    val appLaunchCountFlow = settingsStore.data.map { it[modeState.appLaunchCount] }

    val rateUsDismissedFlow = settingsStore.data.map { it[modeState.rateUsDismissed] }

    val themeModeFlow = settingsStore.data.map { it[modeState.themeMode] }

    val languageTagFlow = settingsStore.data.map { it[modeState.languageTag] }

    val analyticsConsentFlow = settingsStore.data.map { it[modeState.analyticsConsent] }

    val crashReportingConsentFlow = settingsStore.data.map { it[modeState.crashReportingConsent] }

    val dnsModeFlow = settingsStore.data.map { it[modeState.dnsMode] }

    val customDnsFlow = settingsStore.data.map { it[modeState.customDns] }

    val mtuSizeFlow = settingsStore.data.map { it[modeState.mtuSize] }

    val routeAllTrafficFlow = settingsStore.data.map { it[modeState.routeAllTraffic] }

    val excludedAppsFlow = settingsStore.data.map { it[modeState.excludedApps] }

    val lanAccessFlow = settingsStore.data.map { it[modeState.lanAccess] }

    val ipv6EnabledFlow = settingsStore.data.map { it[modeState.ipv6Enabled] }

    val lastErrorCodeFlow = settingsStore.data.map { it[modeState.lastErrorCode] }

    val lastErrorMessageFlow = settingsStore.data.map { it[modeState.lastErrorMessage] }

    val serverListEtagFlow = settingsStore.data.map { it[modeState.serverListEtag] }

    val announcementsSeenFlow = settingsStore.data.map { it[modeState.announcementsSeen] }

    val promoCodeRedeemedFlow = settingsStore.data.map { it[modeState.promoCodeRedeemed] }

    val referralCodeFlow = settingsStore.data.map { it[modeState.referralCode] }

    val lastSyncAtFlow = settingsStore.data.map { it[modeState.lastSyncAt] }

    private val vpnModeFlow = settingsStore.data.map { it[modeState.vpnMode] }

    private val dnsServerFlow = settingsStore.data.map { it[modeState.dnsServer] }

    private val accentColorFlow = settingsStore.data.map { it[modeState.accentColor] }

    val debugLoggingFlow = settingsStore.data.map { it[modeState.debugLogging] }

    private val consentVersionFlow = settingsStore.data.map { it[modeState.consentVersion] }

    /**
     * The store's data only serves as a trigger here; every emission carries the same package name
     * from the captured context.
     */
    val packageNameFlow = settingsStore.data.map { context.packageName }

    /**
     * Returns the stored mode when it is "auto" or "manual"; otherwise "manual" if a manual
     * selection is stored, else "auto".
     */
    private fun resolveSelectionMode(prefs: Preferences): String {
        // Only the exact lowercase values pass the filter. A stored "Manual" is ignored and the
        // mode falls through to the checks below.
        val stored = prefs[modeState.serverSelectionMode]?.takeIf { it == "auto" || it == "manual" }
        if (stored != null) {
            return stored
        }
        // Example: no valid stored mode and a manual selection of "srv-1" gives "manual". A
        // missing or whitespace-only selection gives "auto".
        return if (!prefs[modeState.manualServerSelection].isNullOrBlank()) "manual" else "auto"
    }

    private fun writeOptional(
        prefs: MutablePreferences,
        key: Preferences.Key<String>,
        value: String?,
    ) {
        // Removing the key on null makes the matching flow emit null again, instead of keeping a
        // stale value or an empty string.
        if (value == null) prefs.remove(key) else prefs[key] = value
    }

    /**
     * Returns the trimmed last working base URL, or null when none is stored.
     */
    suspend fun loadServerName(): String? =
        settingsStore.data
            .first()[modeState.lastWorkingBaseUrl]
            ?.trim()
            ?.takeIf { it.isNotEmpty() }

    /**
     * Writes to the last working base URL key without trimming; loadServerName trims on read, so "
     * host " comes back as "host". Passing null clears the key.
     */
    suspend fun saveServerName(name: String?) {
        settingsStore.edit { current ->
            writeOptional(current, modeState.lastWorkingBaseUrl, name)
        }
    }

    /**
     * Retrieves the list of previously used API base URL candidates.
     */
    suspend fun loadHistory(): List<PersistedApiBaseUrlCandidate> {
        // first() reads the current snapshot once instead of observing later changes.
        val snapshot = settingsStore.data.first()
        val encodedCandidates = snapshot[modeState.remoteApiBaseUrlCandidates]
        if (encodedCandidates.isNullOrBlank()) {
            return emptyList()
        }

        // Corrupt or incompatible JSON yields an empty list rather than an exception.
        return runCatching {
            mapper.decodeFromString(
                ListSerializer(PersistedApiBaseUrlCandidate.serializer()),
                encodedCandidates
            )
        }.getOrDefault(emptyList())
    }

    suspend fun saveEntry(
        connected: Boolean,
        lastSelectedServerId: String?,
        connectionMode: PremiumAccessSource?,
        countryCode: String?,
        autoSelected: Boolean?,
    ) {
        // All fields are written in one edit, so observers of the store see them change together.
        settingsStore.edit { prefs ->
            prefs[modeState.connected] = connected
            writeOptional(prefs, modeState.lastSelectedServerId, lastSelectedServerId)
            // The enum is stored by name, which accessSourceFlow and connectionSettings read from
            // the same key.
            writeOptional(prefs, modeState.connectionMode, connectionMode?.name)
            writeOptional(prefs, modeState.optimisticCountry, countryCode)
            // The autoSelected argument is kept under the autoSync key, and null removes it.
            if (autoSelected == null) {
                prefs.remove(modeState.autoSync)
            } else {
                prefs[modeState.autoSync] = autoSelected
            }
        }
    }

    suspend fun clearHistory() {
        // Removes only the recent connections key and leaves every other stored value in place.
        settingsStore.edit { current ->
            current.remove(modeState.recentConnections)
        }
    }

    suspend fun setOnboardingPaywall(pending: Boolean) {
        // apply() commits the SharedPreferences write asynchronously, while the DataStore edit on
        // the next line suspends until it is written. The DataStore key is built inline from the
        // same name rather than taken from modeState.
        bootstrapPrefs.edit().putBoolean("pending_onboarding_paywall", pending).apply()
        settingsStore.edit { it[booleanPreferencesKey("pending_onboarding_paywall")] = pending }
    }

    suspend fun markSeen(serverId: String?) {
        // Stores the dismissed server id; null clears it.
        settingsStore.edit { current ->
            writeOptional(current, modeState.dismissedServerId, serverId)
        }
    }

    suspend fun storeOwner(owner: String?) {
        // Unlike the other writers, null is stored as an empty string rather than removed, so
        // premiumCacheOwnerFlow then emits "" and not null.
        settingsStore.edit { it[modeState.premiumCacheOwner] = owner.orEmpty() }
    }

    suspend fun markRead(catalogRevision: String?) {
        settingsStore.edit {
            // Null removes the revision key, so premiumCatalogRevisionFlow emits null.
            if (catalogRevision == null) it.remove(modeState.premiumCatalogRevision)
            else it[modeState.premiumCatalogRevision] = catalogRevision
        }
    }

    suspend fun storeEntries(payload: String?) {
        settingsStore.edit {
            // Null removes the stored catalog payload; any other string is stored unparsed.
            if (payload == null) it.remove(modeState.premiumCatalog)
            else it[modeState.premiumCatalog] = payload
        }
    }

    suspend fun saveDeepLink(link: String?) {
        // Stores the deep link as pending; null clears it. The last deep link key is left
        // unchanged.
        settingsStore.edit { current ->
            writeOptional(current, modeState.pendingDeepLink, link)
        }
    }
}
