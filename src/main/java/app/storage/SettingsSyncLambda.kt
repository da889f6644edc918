/*
 * Copies one AppConfig snapshot into a DataStore MutablePreferences, using the BootstrapStore's
 * keys, json instance and serializers through the with block. Nullable values go through
 * writeOptional, and plain flags are assigned directly. Maps, lists and nested config objects are
 * first encoded to JSON strings.
 */
package app.storage

import androidx.datastore.preferences.core.MutablePreferences
import app.model.AppConfig
import app.model.DirectDownload
import app.model.MonetizationConfig
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer

/** Engine-private mirror of server config snapshots into DataStore. */
internal class SettingsSyncLambda(
    private val syncer: BootstrapStore,
    private val snapshot: AppConfig,
) {
    /** Writes [AppConfig] to [syncer].Keys as one logical bootstrap snapshot. */
    suspend operator fun invoke(prefs: MutablePreferences) = with(syncer) {
        prefs.writeOptional(Keys.latestAppVersion, snapshot.latestAppVersion)
        prefs.writeOptional(Keys.minSupportedAppVersion, snapshot.minSupportedAppVersion)
        // forceUpdate is nullable, and `== true` maps both null and false to false, so this key is
        // always written.
        prefs[Keys.forceUpdateEnabled] = snapshot.forceUpdate == true
        prefs.writeOptional(Keys.updateUrl, snapshot.updateUrl)
        prefs.writeOptional(Keys.updateMessage, snapshot.updateMessage)
        // An empty translation map becomes null instead of an encoded `{}`, so it reaches
        // writeOptional exactly as an absent value would.
        prefs.writeOptional(
            Keys.updateMessageI18n,
            snapshot.updateMessageI18n.takeIf { it.isNotEmpty() }?.let {
                json.encodeToString(mapSerializer, it)
            },
        )
        prefs.writeOptional(
            Keys.directDownload,
            snapshot.directDownload?.let { json.encodeToString(DirectDownload.serializer(), it) },
        )
        // Feature gates.
        prefs[Keys.speedTestEnabled] = snapshot.speedTestEnabled
        prefs[Keys.routingEnabled] = snapshot.routingEnabled
        prefs[Keys.referralEnabled] = snapshot.referralEnabled
        prefs[Keys.rewardedAdsEnabled] = snapshot.rewardedAdsEnabled
        prefs[Keys.growthCampaignsEnabled] = snapshot.growthCampaignsEnabled
        prefs[Keys.growthConversionLadderEnabled] = snapshot.growthConversionLadderEnabled
        prefs[Keys.growthReferralTrafficEnabled] = snapshot.growthReferralTrafficEnabled
        prefs[Keys.growthReactivationEnabled] = snapshot.growthReactivationEnabled
        prefs[Keys.freeSharedNodesEnabled] = snapshot.freeSharedNodesEnabled
        prefs[Keys.autoSelectEnabled] = snapshot.autoSelectEnabled
        // Extra flags are always encoded, even when the collection is empty, so this key is always
        // set.
        prefs[Keys.extraFeatureFlagsJson] = json.encodeToString(
            extraFlagsSerializer,
            snapshot.extraFlags,
        )
        prefs[Keys.connectionOwnershipEnabled] = snapshot.connectionOwnershipEnabled
        prefs[Keys.freeTrafficQuotaEnabled] = snapshot.freeTrafficQuotaEnabled
        prefs[Keys.boostEnabled] = snapshot.boostEnabled
        prefs[Keys.boostRewardedAdsEnabled] = snapshot.boostRewardedAdsEnabled
        prefs[Keys.welcomeGiftEnabled] = snapshot.welcomeGiftEnabled
        prefs[Keys.dedicatedNodesEnabled] = snapshot.dedicatedNodesEnabled
        prefs.writeOptional(Keys.dedicatedNodesPromoUntil, snapshot.dedicatedNodesPromoUntil)
        prefs.writeOptional(
            Keys.monetizationJson,
            snapshot.monetization?.let { json.encodeToString(MonetizationConfig.serializer(), it) },
        )
        // Geo asset URLs — written raw.
        prefs.writeOptional(Keys.geoipAssetUrl, snapshot.geoIpUrl)
        prefs.writeOptional(Keys.geositeAssetUrl, snapshot.geoSiteUrl)
        // An empty probe target list is turned into null, as the translation map is. For example,
        // two URLs become a two-element JSON array string.
        prefs.writeOptional(
            Keys.probeTargetUrls,
            snapshot.probeTargetUrls.takeIf { it.isNotEmpty() }
                ?.let { json.encodeToString(ListSerializer(String.serializer()), it) },
        )
        // As with forceUpdate, a null maintenance mode is stored as false.
        prefs[Keys.maintenanceMode] = snapshot.maintenanceMode == true
        prefs.writeOptional(Keys.maintenanceMessage, snapshot.maintenanceMessage)
    }
}
