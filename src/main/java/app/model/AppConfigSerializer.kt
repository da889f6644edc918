/*
 * Converts AppConfig to and from any kotlinx.serialization format as a hand-written
 * GeneratedSerializer over 42 optional elements. The descriptor fixes each element's name and
 * index, and childSerializers gives one serializer per index in that same order. Both deserialize
 * and serialize address elements by those same indices, so all four must stay aligned. deserialize
 * takes elements in whatever order the decoder yields them, collects them in locals, and records
 * which indices arrived in two bit masks passed to the AppConfig constructor. serialize writes an
 * element only when the encoder asks for defaults or the value differs from the default its
 * condition assumes.
 */
package app.model

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.CompositeEncoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

/**
 * The opt-in is needed because GeneratedSerializer and PluginGeneratedSerialDescriptor carry the
 * InternalSerializationApi marker, and the compiler reports any use of them without it.
 */
@OptIn(InternalSerializationApi::class)
object AppConfigSerializer : GeneratedSerializer<AppConfig> {
    /**
     * Each addElement call takes the next free index, so call order defines indices 0..41, which
     * are used by childSerializers, the when branches in deserialize and the element numbers in
     * serialize. elementsCount 42 must equal the number of calls. isOptional true marks every
     * element as one the input may leave out.
     */
    public override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor(serialName = "com.elteto.core.model.AppConfig",
                generatedSerializer = this, elementsCount = 42).apply {
            // latestAppVersion is index 0. Inserting an element anywhere but the end shifts every
            // later index, and with it the masks, the serializer array and both element switches.
            addElement("latestAppVersion", isOptional = true)
            addElement("minSupportedAppVersion", isOptional = true)
            addElement("forceUpdate", isOptional = true)
            addElement("updateUrl", isOptional = true)
            addElement("updateMessage", isOptional = true)
            addElement("updateMessageI18n", isOptional = true)
            addElement("directDownload", isOptional = true)
            addElement("effectivePlatform", isOptional = true)
            addElement("versionPolicySource", isOptional = true)
            addElement("speedTestEnabled", isOptional = true)
            addElement("routingEnabled", isOptional = true)
            addElement("referralEnabled", isOptional = true)
            addElement("rewardedAdsEnabled", isOptional = true)
            addElement("freeSharedNodesEnabled", isOptional = true)
            addElement("sharedNodeAcceptanceSessionEnabled", isOptional = true)
            addElement("growthAcceptanceEnabled", isOptional = true)
            addElement("growthCampaignsEnabled", isOptional = true)
            addElement("growthConversionLadderEnabled", isOptional = true)
            addElement("growthReferralTrafficEnabled", isOptional = true)
            addElement("growthReactivationEnabled", isOptional = true)
            addElement("connectionOwnershipEnabled", isOptional = true)
            addElement("freeTrafficQuotaEnabled", isOptional = true)
            addElement("geoIpUrl", isOptional = true)
            addElement("geoSiteUrl", isOptional = true)
            addElement("probeTargetUrls", isOptional = true)
            addElement("maintenanceMode", isOptional = true)
            addElement("maintenanceMessage", isOptional = true)
            addElement("apiDomains", isOptional = true)
            addElement("boostEnabled", isOptional = true)
            addElement("boostRewardedAdsEnabled", isOptional = true)
            addElement("monetization", isOptional = true)
            addElement("autoSelectEnabled", isOptional = true)
            addElement("welcomeGiftEnabled", isOptional = true)
            addElement("usageAnalyticsEnabled", isOptional = true)
            addElement("crashReportsEnabled", isOptional = true)
            addElement("clientReporting", isOptional = true)
            addElement("diagnosticsUploadEnabled", isOptional = true)
            addElement("diagnosticsRequest", isOptional = true)
            addElement("diagnosticsVerboseUntil", isOptional = true)
            addElement("dedicatedNodesEnabled", isOptional = true)
            addElement("dedicatedNodesPromoUntil", isOptional = true)
            // extraFlags is the last element, at index 41, so seen1 only ever uses bits 0x1
            // through 0x200.
            addElement("extraFlags", isOptional = true)
        }

    /**
     * Returns the element serializers in descriptor order, for callers that walk the element tree
     * without an instance. Entry i must describe element i: nullable wrappers for the String?,
     * Boolean? and nested-object elements, and plain Boolean serializers for the flags. The
     * entries from AppConfig.serializers cover the collection elements 5, 24, 27 and 41.
     */
    override fun childSerializers(): Array<KSerializer<*>> {
        // AppConfig.serializers is indexed by element index. This method, deserialize and
        // serialize each read only slots 5, 24, 27 and 41 from it.
        val serializers = AppConfig.serializers
        val stringSerializer = String.serializer()
        // Both named locals equal stringSerializer.nullable and fill positions 0 and 1, the two
        // version strings.
        val latestAppVersionSerializer = stringSerializer.nullable
        val minSupportedAppVersionSerializer = stringSerializer.nullable
        val booleanSerializer = Boolean.serializer()
        // Alignment check: position 9 is booleanSerializer, matching speedTestEnabled at index 9,
        // which deserialize reads with decodeBooleanElement. Position 30 is
        // MonetizationSerializer.nullable, matching monetization.
        return arrayOf(latestAppVersionSerializer, minSupportedAppVersionSerializer, booleanSerializer.nullable,
                stringSerializer.nullable, stringSerializer.nullable, serializers[5],
                DirectDownloadSerializer.nullable, stringSerializer.nullable, stringSerializer.nullable,
                booleanSerializer, booleanSerializer, booleanSerializer, booleanSerializer, booleanSerializer,
                booleanSerializer, booleanSerializer, booleanSerializer, booleanSerializer, booleanSerializer,
                booleanSerializer, booleanSerializer, booleanSerializer, stringSerializer.nullable,
                stringSerializer.nullable, serializers[24], booleanSerializer.nullable, stringSerializer.nullable,
                serializers[27], booleanSerializer, booleanSerializer, MonetizationSerializer.nullable,
                booleanSerializer, booleanSerializer, booleanSerializer, booleanSerializer,
                ClientReportingConfigSerializer.nullable, booleanSerializer,
                DiagnosticsRequestSerializer.nullable, stringSerializer.nullable, booleanSerializer,
                stringSerializer.nullable, serializers[41])
    }

    /**
     * The suppression covers the casts of AppConfig.serializers entries, which the array holds
     * only as KSerializer<*>, back to their Map or List element types.
     */
    @Suppress("UNCHECKED_CAST")
    public override
    /**
     * Runs the decoder's element loop: beginStructure, then decodeElementIndex until it returns
     * -1, then endStructure, and finally one AppConfig built from the locals. Elements may arrive
     * in any order and in any subset. Each handled index sets its bit, so the constructor also
     * receives which elements were present.
     */
    fun deserialize(decoder: Decoder): AppConfig {
        // Every element read until endStructure goes through compositeDecoder, not the outer
        // decoder.
        val compositeDecoder: CompositeDecoder = decoder.beginStructure(descriptor)
        val serializers = AppConfig.serializers
        // Nullable and collection locals start as null, so an element missing from the input
        // reaches the constructor as null with its bit clear.
        var maintenanceMessage: String? = null
        var maintenanceMode: Boolean? = null
        var probeTargetUrls: List<String>? = null
        var geoIpUrl: String? = null
        var geoSiteUrl: String? = null
        var apiDomains: List<String>? = null
        var monetization: Monetization? = null
        var clientReporting: ClientReportingConfig? = null
        var diagnosticsRequest: DiagnosticsRequest? = null
        var diagnosticsVerboseUntil: String? = null
        var dedicatedNodesPromoUntil: String? = null
        var extraFlags: Map<String, String>? = null
        var latestAppVersion: String? = null
        var minSupportedAppVersion: String? = null
        var forceUpdate: Boolean? = null
        var updateUrl: String? = null
        var updateMessage: String? = null
        var updateMessageI18n: Map<String, String>? = null
        var directDownload: DirectDownload? = null
        var effectivePlatform: String? = null
        var versionPolicySource: String? = null
        // One bit per element read from the input: elements 0..31 in seen0, 32..41 in seen1.
        var seen0 = 0
        var seen1 = 0
        // Only the -1 index clears this flag. Any other exit from the loop is an exception, from
        // the decoder or from the else branch.
        var decoding = true
        // Flag locals start as false, so an absent flag is passed as false with its bit clear.
        var speedTestEnabled = false
        var routingEnabled = false
        var referralEnabled = false
        var rewardedAdsEnabled = false
        var freeSharedNodesEnabled = false
        var sharedNodeAcceptanceSessionEnabled = false
        var growthAcceptanceEnabled = false
        var growthCampaignsEnabled = false
        var growthConversionLadderEnabled = false
        var growthReferralTrafficEnabled = false
        var growthReactivationEnabled = false
        var connectionOwnershipEnabled = false
        var freeTrafficQuotaEnabled = false
        var boostEnabled = false
        var boostRewardedAdsEnabled = false
        var autoSelectEnabled = false
        var welcomeGiftEnabled = false
        var usageAnalyticsEnabled = false
        var crashReportsEnabled = false
        var diagnosticsUploadEnabled = false
        var dedicatedNodesEnabled = false
        while (decoding) {
            // decodeElementIndex returns the descriptor index of the next element, or -1
            // (CompositeDecoder.DECODE_DONE) at the end. Any other value, such as a format's
            // unknown-name code, reaches else and throws UnknownFieldException. Each branch
            // decodes with the serializer that childSerializers lists at that index.
            when (val index = compositeDecoder.decodeElementIndex(descriptor)) {
                -1 -> decoding = false
                0 -> {
                    // The current value is passed as previousValue. If the key appears twice, the
                    // later decode is stored and the bit is simply set again. An explicit null, as
                    // in "latestAppVersion": null, stores null but still sets bit 0x1, so in seen0
                    // present-but-null differs from absent.
                    latestAppVersion = compositeDecoder.decodeNullableSerializableElement(descriptor, 0, String.serializer(), latestAppVersion)
                    seen0 = seen0 or 0x1
                }
                1 -> {
                    minSupportedAppVersion = compositeDecoder.decodeNullableSerializableElement(descriptor, 1, String.serializer(), minSupportedAppVersion)
                    seen0 = seen0 or 0x2
                }
                2 -> {
                    // forceUpdate is a nullable Boolean read through Boolean.serializer(), so
                    // unlike the flags from index 9 on it has three outcomes besides being absent:
                    // null, true or false.
                    forceUpdate = compositeDecoder.decodeNullableSerializableElement(descriptor, 2, Boolean.serializer(), forceUpdate)
                    seen0 = seen0 or 0x4
                }
                3 -> {
                    updateUrl = compositeDecoder.decodeNullableSerializableElement(descriptor, 3, String.serializer(), updateUrl)
                    seen0 = seen0 or 0x8
                }
                4 -> {
                    updateMessage = compositeDecoder.decodeNullableSerializableElement(descriptor, 4, String.serializer(), updateMessage)
                    seen0 = seen0 or 0x10
                }
                5 -> {
                    // Collections use the non-nullable decodeSerializableElement, so this element
                    // has no null path. The cast restores the Map type of the
                    // AppConfig.serializers entry.
                    updateMessageI18n = compositeDecoder.decodeSerializableElement(descriptor, 5,
                            serializers[5] as KSerializer<Map<String, String>>, updateMessageI18n)
                    seen0 = seen0 or 0x20
                }
                6 -> {
                    // Nested object read by DirectDownloadSerializer through the nullable decode,
                    // so the input may give an explicit null here.
                    directDownload = compositeDecoder.decodeNullableSerializableElement(descriptor, 6, DirectDownloadSerializer, directDownload)
                    seen0 = seen0 or 0x40
                }
                7 -> {
                    effectivePlatform = compositeDecoder.decodeNullableSerializableElement(descriptor, 7, String.serializer(), effectivePlatform)
                    seen0 = seen0 or 0x80
                }
                8 -> {
                    versionPolicySource = compositeDecoder.decodeNullableSerializableElement(descriptor, 8, String.serializer(), versionPolicySource)
                    seen0 = seen0 or 0x100
                }
                9 -> {
                    // Flags are read as primitive Booleans with decodeBooleanElement, which has no
                    // nullable form. Indices 9 through 21 are all read this way.
                    speedTestEnabled = compositeDecoder.decodeBooleanElement(descriptor, 9)
                    // Each bit is 1 shl index. For index 9 that is 512, written 0x200.
                    seen0 = seen0 or 0x200
                }
                10 -> {
                    routingEnabled = compositeDecoder.decodeBooleanElement(descriptor, 10)
                    seen0 = seen0 or 0x400
                }
                11 -> {
                    referralEnabled = compositeDecoder.decodeBooleanElement(descriptor, 11)
                    seen0 = seen0 or 0x800
                }
                12 -> {
                    rewardedAdsEnabled = compositeDecoder.decodeBooleanElement(descriptor, 12)
                    seen0 = seen0 or 0x1000
                }
                13 -> {
                    freeSharedNodesEnabled = compositeDecoder.decodeBooleanElement(descriptor, 13)
                    seen0 = seen0 or 0x2000
                }
                14 -> {
                    sharedNodeAcceptanceSessionEnabled = compositeDecoder.decodeBooleanElement(descriptor, 14)
                    seen0 = seen0 or 0x4000
                }
                15 -> {
                    growthAcceptanceEnabled = compositeDecoder.decodeBooleanElement(descriptor, 15)
                    seen0 = seen0 or 0x8000
                }
                16 -> {
                    growthCampaignsEnabled = compositeDecoder.decodeBooleanElement(descriptor, 16)
                    seen0 = seen0 or 0x10000
                }
                17 -> {
                    growthConversionLadderEnabled = compositeDecoder.decodeBooleanElement(descriptor, 17)
                    seen0 = seen0 or 0x20000
                }
                18 -> {
                    growthReferralTrafficEnabled = compositeDecoder.decodeBooleanElement(descriptor, 18)
                    seen0 = seen0 or 0x40000
                }
                19 -> {
                    growthReactivationEnabled = compositeDecoder.decodeBooleanElement(descriptor, 19)
                    seen0 = seen0 or 0x80000
                }
                20 -> {
                    connectionOwnershipEnabled = compositeDecoder.decodeBooleanElement(descriptor, 20)
                    seen0 = seen0 or 0x100000
                }
                21 -> {
                    freeTrafficQuotaEnabled = compositeDecoder.decodeBooleanElement(descriptor, 21)
                    seen0 = seen0 or 0x200000
                }
                22 -> {
                    // geoIpUrl and geoSiteUrl at 22 and 23 follow the same nullable-String pattern
                    // as indices 0 and 1, with bits 0x400000 and 0x800000.
                    geoIpUrl = compositeDecoder.decodeNullableSerializableElement(descriptor, 22, String.serializer(), geoIpUrl)
                    seen0 = seen0 or 0x400000
                }
                23 -> {
                    geoSiteUrl = compositeDecoder.decodeNullableSerializableElement(descriptor, 23, String.serializer(), geoSiteUrl)
                    seen0 = seen0 or 0x800000
                }
                24 -> {
                    // Second collection slot: a list read with the entry at serializers[24],
                    // non-nullable like element 5.
                    probeTargetUrls = compositeDecoder.decodeSerializableElement(descriptor, 24,
                            serializers[24] as KSerializer<List<String>>, probeTargetUrls)
                    seen0 = seen0 or 0x1000000
                }
                25 -> {
                    // Like forceUpdate, maintenanceMode is a nullable Boolean, and these are the
                    // only two Boolean? elements in the descriptor.
                    maintenanceMode = compositeDecoder.decodeNullableSerializableElement(descriptor, 25, Boolean.serializer(), maintenanceMode)
                    seen0 = seen0 or 0x2000000
                }
                26 -> {
                    maintenanceMessage = compositeDecoder.decodeNullableSerializableElement(descriptor, 26, String.serializer(), maintenanceMessage)
                    seen0 = seen0 or 0x4000000
                }
                27 -> {
                    // apiDomains uses the entry at serializers[27]. A repeated key replaces the
                    // list with the later decode.
                    apiDomains = compositeDecoder.decodeSerializableElement(descriptor, 27,
                            serializers[27] as KSerializer<List<String>>, apiDomains)
                    seen0 = seen0 or 0x8000000
                }
                28 -> {
                    boostEnabled = compositeDecoder.decodeBooleanElement(descriptor, 28)
                    seen0 = seen0 or 0x10000000
                }
                29 -> {
                    boostRewardedAdsEnabled = compositeDecoder.decodeBooleanElement(descriptor, 29)
                    seen0 = seen0 or 0x20000000
                }
                30 -> {
                    // Nested object through MonetizationSerializer. Its bit, 1 shl 30 =
                    // 0x40000000, is the highest positive bit of an Int.
                    monetization = compositeDecoder.decodeNullableSerializableElement(descriptor, 30, MonetizationSerializer, monetization)
                    seen0 = seen0 or 0x40000000
                }
                31 -> {
                    autoSelectEnabled = compositeDecoder.decodeBooleanElement(descriptor, 31)
                    // Index 31 is the sign bit: 1 shl 31 overflows Int to Int.MIN_VALUE
                    // (0x80000000), the last bit seen0 can hold, which is why later elements move
                    // to seen1.
                    seen0 = seen0 or Int.MIN_VALUE
                }
                32 -> {
                    welcomeGiftEnabled = compositeDecoder.decodeBooleanElement(descriptor, 32)
                    // From index 32 the bits restart in seen1 at 1 shl (index − 32).
                    // welcomeGiftEnabled at 32 gets 0x1, and extraFlags at 41 gets 1 shl 9 =
                    // 0x200.
                    seen1 = seen1 or 0x1
                }
                33 -> {
                    usageAnalyticsEnabled = compositeDecoder.decodeBooleanElement(descriptor, 33)
                    seen1 = seen1 or 0x2
                }
                34 -> {
                    crashReportsEnabled = compositeDecoder.decodeBooleanElement(descriptor, 34)
                    seen1 = seen1 or 0x4
                }
                35 -> {
                    // clientReporting is a nested object read by ClientReportingConfigSerializer,
                    // nullable like monetization and directDownload.
                    clientReporting = compositeDecoder.decodeNullableSerializableElement(descriptor, 35, ClientReportingConfigSerializer, clientReporting)
                    seen1 = seen1 or 0x8
                }
                36 -> {
                    diagnosticsUploadEnabled = compositeDecoder.decodeBooleanElement(descriptor, 36)
                    seen1 = seen1 or 0x10
                }
                37 -> {
                    // diagnosticsRequest is read by DiagnosticsRequestSerializer and sets seen1
                    // bit 0x20 for index 37.
                    diagnosticsRequest = compositeDecoder.decodeNullableSerializableElement(descriptor, 37, DiagnosticsRequestSerializer, diagnosticsRequest)
                    seen1 = seen1 or 0x20
                }
                38 -> {
                    // diagnosticsVerboseUntil and dedicatedNodesPromoUntil are plain nullable
                    // Strings and are stored exactly as decoded.
                    diagnosticsVerboseUntil = compositeDecoder.decodeNullableSerializableElement(descriptor, 38, String.serializer(), diagnosticsVerboseUntil)
                    seen1 = seen1 or 0x40
                }
                39 -> {
                    dedicatedNodesEnabled = compositeDecoder.decodeBooleanElement(descriptor, 39)
                    seen1 = seen1 or 0x80
                }
                40 -> {
                    dedicatedNodesPromoUntil = compositeDecoder.decodeNullableSerializableElement(descriptor, 40, String.serializer(), dedicatedNodesPromoUntil)
                    seen1 = seen1 or 0x100
                }
                41 -> {
                    // Last element, using the Map serializer at serializers[41], the final slot of
                    // AppConfig.serializers read by this class.
                    extraFlags = compositeDecoder.decodeSerializableElement(descriptor, 41,
                            serializers[41] as KSerializer<Map<String, String>>, extraFlags)
                    seen1 = seen1 or 0x200
                }
                else -> throw UnknownFieldException(index)
            }
        }
        // endStructure pairs with beginStructure, and formats use it to finish reading the object.
        // It runs only after decodeElementIndex has returned -1.
        compositeDecoder.endStructure(descriptor)
        // Both masks come first, then all 42 values in element index order. Values of absent
        // elements are still the locals' starting null or false.
        return AppConfig(seen0, seen1, latestAppVersion, minSupportedAppVersion, forceUpdate, updateUrl, updateMessage,
                updateMessageI18n, directDownload, effectivePlatform, versionPolicySource, speedTestEnabled,
                routingEnabled, referralEnabled, rewardedAdsEnabled, freeSharedNodesEnabled,
                sharedNodeAcceptanceSessionEnabled, growthAcceptanceEnabled, growthCampaignsEnabled,
                growthConversionLadderEnabled, growthReferralTrafficEnabled, growthReactivationEnabled,
                connectionOwnershipEnabled, freeTrafficQuotaEnabled, geoIpUrl, geoSiteUrl, probeTargetUrls,
                maintenanceMode, maintenanceMessage, apiDomains, boostEnabled, boostRewardedAdsEnabled, monetization,
                autoSelectEnabled, welcomeGiftEnabled, usageAnalyticsEnabled, crashReportsEnabled, clientReporting,
                diagnosticsUploadEnabled, diagnosticsRequest, diagnosticsVerboseUntil, dedicatedNodesEnabled,
                dedicatedNodesPromoUntil, extraFlags)
    }

    @Suppress("UNCHECKED_CAST")
    public override fun serialize(encoder: Encoder, value: AppConfig) {
        val compositeEncoder: CompositeEncoder = encoder.beginStructure(descriptor)
        // A null version is skipped unless defaults are requested, and then
        // encodeNullableSerializableElement writes the null explicitly.
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 0) || value.latestAppVersion != null) {
            compositeEncoder.encodeNullableSerializableElement(descriptor, 0, String.serializer(), value.latestAppVersion)
        }
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 1) || value.minSupportedAppVersion != null) {
            compositeEncoder.encodeNullableSerializableElement(descriptor, 1, String.serializer(), value.minSupportedAppVersion)
        }
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 2) || value.forceUpdate != null) {
            compositeEncoder.encodeNullableSerializableElement(descriptor, 2, Boolean.serializer(), value.forceUpdate)
        }
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 3) || value.updateUrl != null) {
            compositeEncoder.encodeNullableSerializableElement(descriptor, 3, String.serializer(), value.updateUrl)
        }
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 4) || value.updateMessage != null) {
            compositeEncoder.encodeNullableSerializableElement(descriptor, 4, String.serializer(), value.updateMessage)
        }
        // The same element-indexed array as in deserialize, fetched here just before element 5,
        // the first element that needs it.
        val serializers = AppConfig.serializers
        // Maps are compared by equals against an empty map, so any map with an entry, such as
        // mapOf("a" to "b"), is written and an empty map is skipped. Being non-nullable, it is
        // written with encodeSerializableElement.
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 5) || value.updateMessageI18n != emptyMap<String, String>()) {
            compositeEncoder.encodeSerializableElement(descriptor, 5,
                    serializers[5] as KSerializer<Map<String, String>>, value.updateMessageI18n)
        }
        // directDownload is written only when non-null or when defaults are requested, through the
        // same DirectDownloadSerializer deserialize uses.
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 6) || value.directDownload != null) {
            compositeEncoder.encodeNullableSerializableElement(descriptor, 6, DirectDownloadSerializer, value.directDownload)
        }
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 7) || value.effectivePlatform != null) {
            compositeEncoder.encodeNullableSerializableElement(descriptor, 7, String.serializer(), value.effectivePlatform)
        }
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 8) || value.versionPolicySource != null) {
            compositeEncoder.encodeNullableSerializableElement(descriptor, 8, String.serializer(), value.versionPolicySource)
        }
        // Flags are written only when true. With defaults off, a false flag leaves the output and
        // comes back as the false start value in deserialize.
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 9) || value.speedTestEnabled) {
            compositeEncoder.encodeBooleanElement(descriptor, 9, value.speedTestEnabled)
        }
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 10) || value.routingEnabled) {
            compositeEncoder.encodeBooleanElement(descriptor, 10, value.routingEnabled)
        }
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 11) || value.referralEnabled) {
            compositeEncoder.encodeBooleanElement(descriptor, 11, value.referralEnabled)
        }
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 12) || value.rewardedAdsEnabled) {
            compositeEncoder.encodeBooleanElement(descriptor, 12, value.rewardedAdsEnabled)
        }
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 13) || value.freeSharedNodesEnabled) {
            compositeEncoder.encodeBooleanElement(descriptor, 13, value.freeSharedNodesEnabled)
        }
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 14) || value.sharedNodeAcceptanceSessionEnabled) {
            compositeEncoder.encodeBooleanElement(descriptor, 14, value.sharedNodeAcceptanceSessionEnabled)
        }
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 15) || value.growthAcceptanceEnabled) {
            compositeEncoder.encodeBooleanElement(descriptor, 15, value.growthAcceptanceEnabled)
        }
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 16) || value.growthCampaignsEnabled) {
            compositeEncoder.encodeBooleanElement(descriptor, 16, value.growthCampaignsEnabled)
        }
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 17) || value.growthConversionLadderEnabled) {
            compositeEncoder.encodeBooleanElement(descriptor, 17, value.growthConversionLadderEnabled)
        }
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 18) || value.growthReferralTrafficEnabled) {
            compositeEncoder.encodeBooleanElement(descriptor, 18, value.growthReferralTrafficEnabled)
        }
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 19) || value.growthReactivationEnabled) {
            compositeEncoder.encodeBooleanElement(descriptor, 19, value.growthReactivationEnabled)
        }
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 20) || value.connectionOwnershipEnabled) {
            compositeEncoder.encodeBooleanElement(descriptor, 20, value.connectionOwnershipEnabled)
        }
        // This flag defaults to true, so it is written only when switched off.
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 21) || !value.freeTrafficQuotaEnabled) {
            compositeEncoder.encodeBooleanElement(descriptor, 21, value.freeTrafficQuotaEnabled)
        }
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 22) || value.geoIpUrl != null) {
            compositeEncoder.encodeNullableSerializableElement(descriptor, 22, String.serializer(), value.geoIpUrl)
        }
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 23) || value.geoSiteUrl != null) {
            compositeEncoder.encodeNullableSerializableElement(descriptor, 23, String.serializer(), value.geoSiteUrl)
        }
        // Lists are compared with an empty list by equals, so listOf("x") is written and an empty
        // list is omitted unless defaults are requested.
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 24) || value.probeTargetUrls != emptyList<String>()) {
            compositeEncoder.encodeSerializableElement(descriptor, 24,
                    serializers[24] as KSerializer<List<String>>, value.probeTargetUrls)
        }
        // A null maintenanceMode is omitted, while an explicit false is written because the test
        // is against null, not against false.
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 25) || value.maintenanceMode != null) {
            compositeEncoder.encodeNullableSerializableElement(descriptor, 25, Boolean.serializer(), value.maintenanceMode)
        }
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 26) || value.maintenanceMessage != null) {
            compositeEncoder.encodeNullableSerializableElement(descriptor, 26, String.serializer(), value.maintenanceMessage)
        }
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 27) || value.apiDomains != emptyList<String>()) {
            compositeEncoder.encodeSerializableElement(descriptor, 27,
                    serializers[27] as KSerializer<List<String>>, value.apiDomains)
        }
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 28) || value.boostEnabled) {
            compositeEncoder.encodeBooleanElement(descriptor, 28, value.boostEnabled)
        }
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 29) || value.boostRewardedAdsEnabled) {
            compositeEncoder.encodeBooleanElement(descriptor, 29, value.boostRewardedAdsEnabled)
        }
        // The nested serializers used here must match those in childSerializers at 30, 35 and 37,
        // or serialize and deserialize would disagree.
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 30) || value.monetization != null) {
            compositeEncoder.encodeNullableSerializableElement(descriptor, 30, MonetizationSerializer, value.monetization)
        }
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 31) || value.autoSelectEnabled) {
            compositeEncoder.encodeBooleanElement(descriptor, 31, value.autoSelectEnabled)
        }
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 32) || value.welcomeGiftEnabled) {
            compositeEncoder.encodeBooleanElement(descriptor, 32, value.welcomeGiftEnabled)
        }
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 33) || value.usageAnalyticsEnabled) {
            compositeEncoder.encodeBooleanElement(descriptor, 33, value.usageAnalyticsEnabled)
        }
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 34) || value.crashReportsEnabled) {
            compositeEncoder.encodeBooleanElement(descriptor, 34, value.crashReportsEnabled)
        }
        // clientReporting at index 35 is the only nested object in the seen1 range besides
        // diagnosticsRequest at 37.
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 35) || value.clientReporting != null) {
            compositeEncoder.encodeNullableSerializableElement(descriptor, 35, ClientReportingConfigSerializer, value.clientReporting)
        }
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 36) || value.diagnosticsUploadEnabled) {
            compositeEncoder.encodeBooleanElement(descriptor, 36, value.diagnosticsUploadEnabled)
        }
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 37) || value.diagnosticsRequest != null) {
            compositeEncoder.encodeNullableSerializableElement(descriptor, 37, DiagnosticsRequestSerializer, value.diagnosticsRequest)
        }
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 38) || value.diagnosticsVerboseUntil != null) {
            compositeEncoder.encodeNullableSerializableElement(descriptor, 38, String.serializer(), value.diagnosticsVerboseUntil)
        }
        // dedicatedNodesEnabled at index 39 follows the true-only rule of the other flags.
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 39) || value.dedicatedNodesEnabled) {
            compositeEncoder.encodeBooleanElement(descriptor, 39, value.dedicatedNodesEnabled)
        }
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 40) || value.dedicatedNodesPromoUntil != null) {
            compositeEncoder.encodeNullableSerializableElement(descriptor, 40, String.serializer(), value.dedicatedNodesPromoUntil)
        }
        // Last element, checked the same way as element 5.
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 41) || value.extraFlags != emptyMap<String, String>()) {
            compositeEncoder.encodeSerializableElement(descriptor, 41,
                    serializers[41] as KSerializer<Map<String, String>>, value.extraFlags)
        }
        // Closes the structure after all 42 checks, so encoders can finish the object.
        compositeEncoder.endStructure(descriptor)
    }

    public override
    /**
     * AppConfig has no type parameters, so there are no type-argument serializers to report.
     */
    fun typeParametersSerializers(): Array<KSerializer<*>> {
        return emptyArray()
    }

}
