/*
 * Fetches the client configuration from the API, turns the raw response into one `AppConfig`, and
 * hands that result to three consumers in a fixed order. One version block is chosen through a
 * precedence chain, and the update fields are read from it or from the flat legacy fields. Feature
 * flags, monetization, reporting and diagnostics sections are each cleaned up, with optional
 * values defaulted, trimmed or dropped. The callback gets the config first, then the resolver's
 * host list is replaced, then bootstrap settings are written on the store's context, and the same
 * instance is returned.
 */
package app.billing

import app.model.ApiDomainCandidate
import app.model.AppConfig
import app.model.ClientReportingConfig
import app.model.DiagnosticsRequest
import app.model.DirectDownload
import app.model.MonetizationAds
import app.model.MonetizationConfig
import app.model.MonetizationLifecycle
import app.model.MonetizationPaywall
import app.model.MonetizationTriggers
import app.network.dto.ApiBaseUrlCandidate
import app.network.dto.ApiServerUrls
import app.network.dto.BaseUrlResolver
import app.network.dto.ClientApi
import app.network.dto.doubleValueOrNull
import app.network.dto.isTrueValue
import app.network.dto.toStringList
import app.storage.BootstrapStore
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull

/**
 * Any exception from `api.getConfig` propagates out, so the callback, resolver and store are left
 * untouched.
 */
suspend fun fetchConfig(
    api: ClientApi,
    store: BootstrapStore,
    resolver: BaseUrlResolver?,
    product: String,
    platform: String,
    versionCode: String,
    channel: String,
    callback: (AppConfig) -> Unit
): AppConfig {
    val configDto = api.getConfig(product, platform, versionCode, channel)
    // Both keys are normalized so the lowercase map lookups below match, for example " Android "
    // becomes "android".
    val productKey = product.trim().lowercase()
    val platformKey = platform.trim().lowercase()
    // An entry without a product name applies to the default product
    val productPlatform = configDto.effectiveAppVersion
        ?.takeIf { av ->
            (av.product?.takeUnless { it.isBlank() } ?: "elteto").equals(productKey, ignoreCase = true) &&
                av.platform.equals(platformKey, ignoreCase = true)
        }
    // `effectiveAppVersion` is kept only when its product and platform both match the request;
    // otherwise it is null and the map lookups decide.
    val byProductPlatform = configDto.productAppVersions[productKey]?.get(platformKey)
    val byPlatform = configDto.appVersions[platformKey]
    val globalVersion = configDto.appVersion
    // Precedence is the matching effective entry, then product plus platform, then platform only,
    // then global; if the first two miss but `appVersions` has "android", that block wins.
    val appInfo = productPlatform
        ?: byProductPlatform
        ?: byPlatform
        ?: globalVersion
    // With no version block at all, each field falls back to the flat top-level value, but
    // `updateMessageI18n` has no flat fallback and becomes an empty map.
    val latestVersion = if (appInfo != null) appInfo.latestVersion else configDto.latestAppVersion
    val minSupported = if (appInfo != null) appInfo.minSupportedVersion else configDto.minAppVersion
    val forceUpdate = if (appInfo != null) appInfo.forceUpdate else configDto.forceUpdate
    val updateUrl = if (appInfo != null) appInfo.appStoreUrl else configDto.updateUrl
    val updateMessage = if (appInfo != null) appInfo.updateMessage else configDto.updateMessage
    val updateMessageI18n = appInfo?.updateMessageI18n ?: emptyMap()
    // A direct download is built only when version, url and sha256 are non-blank after trimming
    // and a size is present; one missing piece drops the whole object, while `build` alone is
    // optional.
    val direct = appInfo?.directDownload?.let { d ->
        val version = d.version?.trim()?.takeIf { it.isNotEmpty() } ?: return@let null
        val url = d.url?.trim()?.takeIf { it.isNotEmpty() } ?: return@let null
        val sha = d.sha256?.trim()?.takeIf { it.isNotEmpty() } ?: return@let null
        val size = d.sizeBytes ?: return@let null
        DirectDownload(version, d.build?.trim()?.takeIf { it.isNotEmpty() }, url, sha, size)
    }
    // Records which precedence tier supplied `appInfo`; the effective entry carries its own source
    // label, and "legacy_flat" means only flat fields were used.
    val appSource = when {
        productPlatform != null -> productPlatform.source
        byProductPlatform != null -> "product_platform"
        byPlatform != null -> "platform"
        globalVersion != null -> "global"
        else -> "legacy_flat"
    }
    // The platform comes from the winning entry's own field; `platformKey` is used only when a map
    // entry matched but has no platform, and global or legacy sources yield null.
    val appPlatform = productPlatform?.platform
        ?: byProductPlatform?.platform
        ?: byPlatform?.platform
        ?: (if (byProductPlatform != null) platformKey else null)
        ?: (if (byPlatform != null) platformKey else null)
    val flags = configDto.featureFlags
    // Typed flags default to false when the flags block or the field is missing; the flags read
    // with `isTrueValue` take raw nullable values instead.
    val boostEnabled = flags?.boostEnabled ?: false
    val boostRewardedAdsEnabled = flags?.boostRewardedAdsEnabled ?: false
    val autoSelectEnabled = flags?.autoSelectEnabled ?: false
    val speedTestEnabled = flags?.speedTestEnabled ?: false
    val routingEnabled = flags?.routingEnabled ?: false
    val growthConversionLadderEnabled = flags?.growthConversionLadderEnabled.isTrueValue()
    val referralEnabled = flags?.referralEnabled ?: false
    val rewardedAdsEnabled = flags?.rewardedAdsEnabled ?: false
    val freeSharedNodesEnabled = flags?.freeSharedNodesEnabled ?: false
    val sharedNodeAcceptanceSessionEnabled = flags?.sharedNodeAcceptanceSessionEnabled ?: false
    val growthAcceptanceEnabled = flags?.growthAcceptanceEnabled ?: false
    val growthCampaignsEnabled = flags?.growthCampaignsEnabled ?: false
    val growthReferralTrafficEnabled = flags?.growthReferralTrafficEnabled.isTrueValue()
    // Enabled unless the server sends a literal (unquoted) false
    val growthReactivationValue = flags?.growthReactivationEnabled as? JsonPrimitive
    // A missing flag, a quoted "false" or a literal true all give true; only an unquoted JSON
    // false turns it off.
    val growthReactivationEnabled = !(growthReactivationValue != null &&
        !growthReactivationValue.isString &&
        growthReactivationValue.content == "false")
    val geoUrls = configDto.geoassetUrls
    val geoipUrl = geoUrls?.geoip
    val geositeUrl = geoUrls?.geosite
    // The lists are joined in tcp, udp, quic, dns order, and `distinct` keeps each target's first
    // occurrence; a missing block gives an empty list.
    val probeTargets = configDto.probeTargets?.let { targets ->
        listOfNotNull(targets.tcp, targets.udp, targets.quic, targets.dns)
            .flatMap { it.toStringList() }
            .distinct()
    }.orEmpty()
    // Entries whose url is missing or blank are dropped; the url is trimmed, and priority and name
    // pass through unchanged.
    val apiDomains = configDto.apiDomains.mapNotNull { domain ->
        domain.url?.trim()?.takeIf { it.isNotEmpty() }?.let { url ->
            ApiDomainCandidate(url, domain.priority, domain.name)
        }
    }
    val connectionOwnershipEnabled = flags?.connectionOwnershipEnabled.isTrueValue()
    val freeTrafficQuotaEnabled = flags?.freeTrafficQuotaEnabled.isTrueValue()
    val welcomeGiftEnabled = flags?.welcomeGiftEnabled.isTrueValue()
    val monetization = configDto.monetization?.let { source ->
        val profileId = source.profileId?.trim()?.takeIf { it.isNotEmpty() }
        val provider = source.provider?.trim()?.lowercase()?.takeIf { it.isNotEmpty() }
        // Only T1 to T3 are accepted after uppercasing, so "t2 " becomes "T2" while "T4" or a
        // missing tier becomes "T3".
        val tier = source.tier?.trim()?.uppercase()?.takeIf { it in setOf("T1", "T2", "T3") } ?: "T3"
        val countryCode = source.countryCode?.trim()?.uppercase()?.takeIf { it.isNotEmpty() }
        // Each ad switch is on only for an explicit true; null counts as off.
        val ads = source.ads?.let { adsDto ->
            MonetizationAds(
                adsDto.unitId?.trim()?.takeIf { it.isNotEmpty() },
                adsDto.rewardedEnabled == true,
                adsDto.interstitialEnabled == true,
                adsDto.bannerEnabled == true,
                adsDto.network?.trim()?.lowercase()?.takeIf { it.isNotEmpty() }
            )
        }
        // Cooldown and timeout must be positive, while maxImpressions may be zero; out-of-range
        // values become null rather than failing.
        val lifecycle = source.lifecycle?.let { lifecycleDto ->
            MonetizationLifecycle(
                lifecycleDto.cooldownMs?.takeIf { it > 0L },
                lifecycleDto.sessionTimeoutMs?.takeIf { it > 0L },
                lifecycleDto.maxImpressions?.takeIf { it >= 0 }
            )
        }
        val paywall = source.paywall?.let { paywallDto ->
            MonetizationPaywall(paywallDto.variant, paywallDto.plans ?: emptyList())
        }
        val triggers = source.triggers
        val onConnect = triggers?.onConnect == true
        val onDisconnect = triggers?.onDisconnect == true
        // Keep only syntactically valid host names
        val domains = (triggers?.domains ?: emptyList())
            .map { it.trim().trimEnd('.').lowercase() }
            .filter { value ->
                value.length in 3..253 &&
                    value.contains('.') &&
                    value.split('.').all { label ->
                        label.isNotEmpty() &&
                            label.length <= 63 &&
                            label.first().isLetterOrDigit() &&
                            label.last().isLetterOrDigit() &&
                            label.all { ch -> ch.isLetterOrDigit() || ch == '-' }
                    } &&
                    value.any { ch -> ch.isLetter() }
            }
            .distinct()
        MonetizationConfig(
            profileId,
            provider,
            tier,
            countryCode,
            ads,
            lifecycle,
            paywall,
            MonetizationTriggers(onConnect, onDisconnect, domains)
        )
    }
    val diagnosticsUploadEnabled = flags?.diagnosticsUploadEnabled.isTrueValue()
    val dedicatedNodesEnabled = flags?.dedicatedNodesEnabled.isTrueValue()
    // Sample entries whose value `doubleValueOrNull` cannot read are dropped one by one, so one
    // bad value does not discard the map.
    val clientReporting = configDto.clientReporting?.let { reporting ->
        val sampleRates = (reporting.analyticsSample ?: emptyMap())
            .mapNotNull { (key, value) ->
                value.doubleValueOrNull()?.let { rate -> key to rate }
            }
            .toMap()
        val errorSampleRate = reporting.errorSampleRate.doubleValueOrNull()
        // Only an unquoted number is accepted, so 3 gives 3, while "3" quoted or 3.5 give null.
        val policyVersion = (reporting.policyVersion as? JsonPrimitive)
            ?.takeUnless { it.isString }
            ?.content
            ?.toIntOrNull()
        ClientReportingConfig(
            sampleRates,
            errorSampleRate,
            policyVersion,
            reporting.analyticsUid?.trim()?.takeIf { it.isNotEmpty() }
        )
    }
    val usageAnalyticsEnabled = flags?.usageAnalyticsEnabled.isTrueValue()
    // The request is kept only with a non-blank id and a status of pending or accepted after
    // normalizing; anything else makes the whole request null.
    val diagnosticsRequest = configDto.diagnosticsRequest?.let { request ->
        val id = request.id?.trim()?.takeIf { it.isNotEmpty() } ?: return@let null
        val status = request.status?.trim()?.lowercase()
            ?.takeIf { it == "pending" || it == "accepted" } ?: return@let null
        DiagnosticsRequest(
            id,
            status,
            request.verboseUntil?.trim()?.takeIf { it.isNotEmpty() },
            request.expiresAt?.trim()?.takeIf { it.isNotEmpty() }
        )
    }
    val diagnosticsVerboseUntil = configDto.diagnosticsVerboseUntil?.trim()?.takeIf { it.isNotEmpty() }
    val crashReportsEnabled = flags?.crashReportsEnabled.isTrueValue()
    val dedicatedNodesPromoUntil = configDto.dedicatedNodesPromoUntil?.trim()?.takeIf { it.isNotEmpty() }
    // Only unquoted JSON booleans survive, so {"a": true, "b": "true", "c": 1} gives {a=true}; a
    // missing owner or a non-object `feature_flags` gives an empty map.
    val featureFlags = (configDto.owner?.get("feature_flags") as? JsonObject)
        ?.mapNotNull { (key, value) ->
            (value as? JsonPrimitive)
                ?.takeUnless { primitive -> primitive.isString }
                ?.booleanOrNull
                ?.let { boolValue -> key to boolValue }
        }
        ?.toMap()
        ?: emptyMap()
    // Arguments are positional and must follow the constructor's parameter order; many neighbours
    // are Booleans, so a swap would still compile and silently misassign flags.
    val appConfig = AppConfig(
        latestVersion,
        minSupported,
        forceUpdate,
        updateUrl,
        updateMessage,
        updateMessageI18n,
        direct,
        appPlatform,
        appSource,
        boostEnabled,
        boostRewardedAdsEnabled,
        autoSelectEnabled,
        speedTestEnabled,
        routingEnabled,
        referralEnabled,
        rewardedAdsEnabled,
        freeSharedNodesEnabled,
        sharedNodeAcceptanceSessionEnabled,
        growthAcceptanceEnabled,
        growthCampaignsEnabled,
        growthReferralTrafficEnabled,
        growthReactivationEnabled,
        geoipUrl,
        geositeUrl,
        probeTargets,
        configDto.maintenanceMode,
        configDto.maintenanceMessage,
        apiDomains,
        connectionOwnershipEnabled,
        freeTrafficQuotaEnabled,
        monetization,
        growthConversionLadderEnabled,
        welcomeGiftEnabled,
        diagnosticsUploadEnabled,
        dedicatedNodesEnabled,
        clientReporting,
        usageAnalyticsEnabled,
        diagnosticsRequest,
        diagnosticsVerboseUntil,
        crashReportsEnabled,
        dedicatedNodesPromoUntil,
        featureFlags
    )
    // The callback runs synchronously on the caller's context, before the resolver and the store
    // see the new config.
    callback(appConfig)
    if (resolver != null) {
        // Every server domain is marked non-custom and rebased with `preserveCustom` false before
        // the filter below.
        val candidates = ApiServerUrls.rebaseServers(
            apiDomains.map { domain ->
                ApiBaseUrlCandidate(domain.url, domain.priority, domain.name, false)
            },
            preserveCustom = false
        )
        // Known hosts from the server, without those the user already added
        val remoteHosts = candidates
            .filter { resolver.isKnownHost(it.url) }
            .filter { candidate -> resolver.customCandidates.none { it.url == candidate.url } }
        // The host list is replaced as a whole, and it may be empty when no server domain is
        // known; the same list is then passed to `getNodeConfig`.
        resolver.hosts = remoteHosts
        resolver.remoteConfig.getNodeConfig(remoteHosts)
    }
    // The function suspends until bootstrap settings are written on the store's context, then
    // returns the instance the callback already received.
    withContext(store.context) {
        syncBootstrapSettings(store, appConfig)
    }
    return appConfig
}
