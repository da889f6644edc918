/*
 * Maps FeatureFlagsDto to and from a structured format such as Json through 21 named elements,
 * every one optional and nullable. The descriptor fixes each key's name and its index.
 * childSerializers supplies one serializer per index in that same order. deserialize and serialize
 * address elements by those same indices, so all four must change together when a flag is added,
 * removed or reordered. Index 0 and indices 12 through 20 go through the serializer held at
 * k7.q_2.a, while indices 1 through 11 are nullable Booleans. A key that is absent or explicitly
 * null leaves its property null.
 */
package app.network.dto

import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

/**
 * Holds no mutable state beyond the descriptor, which is built once. Each call keeps its decoded
 * or pending values in locals.
 */
public object FeatureFlagsDtoSerializer : GeneratedSerializer<FeatureFlagsDto> {
    /**
     * Plain run does not rebind this, so this is the serializer object itself. Passing it lets the
     * descriptor obtain element descriptors from childSerializers and type-parameter descriptors
     * from typeParametersSerializers. The count 21 must equal the number of addElement calls, and
     * each call's position becomes that key's index.
     */
    override val descriptor: SerialDescriptor = run {
        val pluginDescriptor = PluginGeneratedSerialDescriptor("com.elteto.core.network.FeatureFlagsDto", this, 21)
        // The second argument marks the key optional, so a payload without it still decodes; all
        // 21 keys here are marked that way.
        pluginDescriptor.addElement("auto_select_enabled", true)
        pluginDescriptor.addElement("speed_test_enabled", true)
        pluginDescriptor.addElement("routing_enabled", true)
        pluginDescriptor.addElement("referral_enabled", true)
        pluginDescriptor.addElement("rewarded_ads_enabled", true)
        pluginDescriptor.addElement("free_shared_nodes_enabled", true)
        pluginDescriptor.addElement("shared_node_acceptance_session_enabled", true)
        pluginDescriptor.addElement("growth_acceptance_enabled", true)
        pluginDescriptor.addElement("growth_campaigns_enabled", true)
        pluginDescriptor.addElement("growth_conversion_ladder_enabled", true)
        pluginDescriptor.addElement("growth_referral_traffic_enabled", true)
        pluginDescriptor.addElement("growth_reactivation_enabled", true)
        pluginDescriptor.addElement("connection_ownership_enabled", true)
        pluginDescriptor.addElement("free_traffic_quota_enabled", true)
        pluginDescriptor.addElement("boost_enabled", true)
        pluginDescriptor.addElement("boost_rewarded_ads_enabled", true)
        pluginDescriptor.addElement("welcome_gift_enabled", true)
        pluginDescriptor.addElement("usage_analytics_enabled", true)
        pluginDescriptor.addElement("crash_reports_enabled", true)
        pluginDescriptor.addElement("diagnostics_upload_enabled", true)
        pluginDescriptor.addElement("dedicated_nodes_enabled", true)
        pluginDescriptor
    }

    /**
     * The descriptor reads element descriptors from this array, so entry 0 must describe
     * auto_select_enabled, entry 1 speed_test_enabled, and so on to entry 20. Every entry is
     * wrapped with nullable because each property accepts an explicit null in the input.
     */
    public override fun childSerializers(): Array<KSerializer<*>> {
        val booleanSerializer = Boolean.serializer()
        // One instance serves index 0 and indices 12 to 20. deserialize and serialize name
        // k7.q_2.a directly instead of going through this local, so both places must agree if it
        // changes.
        val jsonSerializer = k7.q_2.a
        return arrayOf(
            jsonSerializer.nullable,
            booleanSerializer.nullable,
            booleanSerializer.nullable,
            booleanSerializer.nullable,
            booleanSerializer.nullable,
            booleanSerializer.nullable,
            booleanSerializer.nullable,
            booleanSerializer.nullable,
            booleanSerializer.nullable,
            booleanSerializer.nullable,
            booleanSerializer.nullable,
            booleanSerializer.nullable,
            jsonSerializer.nullable,
            jsonSerializer.nullable,
            jsonSerializer.nullable,
            jsonSerializer.nullable,
            jsonSerializer.nullable,
            jsonSerializer.nullable,
            jsonSerializer.nullable,
            jsonSerializer.nullable,
            jsonSerializer.nullable,
        )
    }

    /**
     * Reads keys in whatever order the decoder reports them and stores each into its own local,
     * then builds the DTO once the structure ends. Example: input holding only routing_enabled set
     * to false yields index 2, so routingEnabled becomes false and the other 20 properties stay
     * null.
     */
    public override fun deserialize(decoder: Decoder): FeatureFlagsDto {
        // The descriptor is read once into a local, and the same instance is passed to every
        // composite call, because the decoder resolves element indices against it.
        val desc = descriptor
        val composite = decoder.beginStructure(desc)
        // Each local starts as null, which is what the DTO receives for any key that never
        // appears.
        var autoSelectEnabled: k7.n_2? = null
        var speedTestEnabled: Boolean? = null
        var routingEnabled: Boolean? = null
        var referralEnabled: Boolean? = null
        var rewardedAdsEnabled: Boolean? = null
        var freeSharedNodesEnabled: Boolean? = null
        var sharedNodeAcceptanceSessionEnabled: Boolean? = null
        var growthAcceptanceEnabled: Boolean? = null
        var growthCampaignsEnabled: Boolean? = null
        var growthConversionLadderEnabled: Boolean? = null
        var growthReferralTrafficEnabled: Boolean? = null
        var growthReactivationEnabled: Boolean? = null
        // From here on the locals switch back to the k7.n_2 type; the Boolean run covers indices 1
        // to 11 only, matching childSerializers.
        var connectionOwnershipEnabled: k7.n_2? = null
        var freeTrafficQuotaEnabled: k7.n_2? = null
        var boostEnabled: k7.n_2? = null
        var boostRewardedAdsEnabled: k7.n_2? = null
        var welcomeGiftEnabled: k7.n_2? = null
        var usageAnalyticsEnabled: k7.n_2? = null
        var crashReportsEnabled: k7.n_2? = null
        var diagnosticsUploadEnabled: k7.n_2? = null
        var dedicatedNodesEnabled: k7.n_2? = null

        // Runs until decodeElementIndex returns -1, the library's CompositeDecoder.DECODE_DONE.
        loop@ while (true) {
            // Any index other than -1 through 20 falls to the else branch and raises
            // UnknownFieldException. That includes CompositeDecoder.UNKNOWN_NAME (-3), returned by
            // a decoder that reports unrecognised keys instead of skipping them.
            when (val i = composite.decodeElementIndex(desc)) {
                -1 -> break@loop
                0 -> autoSelectEnabled = composite.decodeNullableSerializableElement(desc, 0, k7.q_2.a, autoSelectEnabled)
                // The current local is passed as the previous value. For a Boolean it is replaced
                // rather than merged, so if the same index is reported twice the later value is
                // the one kept.
                1 -> speedTestEnabled = composite.decodeNullableSerializableElement(desc, 1, Boolean.serializer(), speedTestEnabled)
                2 -> routingEnabled = composite.decodeNullableSerializableElement(desc, 2, Boolean.serializer(), routingEnabled)
                3 -> referralEnabled = composite.decodeNullableSerializableElement(desc, 3, Boolean.serializer(), referralEnabled)
                4 -> rewardedAdsEnabled = composite.decodeNullableSerializableElement(desc, 4, Boolean.serializer(), rewardedAdsEnabled)
                5 -> freeSharedNodesEnabled = composite.decodeNullableSerializableElement(desc, 5, Boolean.serializer(), freeSharedNodesEnabled)
                6 -> sharedNodeAcceptanceSessionEnabled = composite.decodeNullableSerializableElement(desc, 6, Boolean.serializer(), sharedNodeAcceptanceSessionEnabled)
                7 -> growthAcceptanceEnabled = composite.decodeNullableSerializableElement(desc, 7, Boolean.serializer(), growthAcceptanceEnabled)
                8 -> growthCampaignsEnabled = composite.decodeNullableSerializableElement(desc, 8, Boolean.serializer(), growthCampaignsEnabled)
                9 -> growthConversionLadderEnabled = composite.decodeNullableSerializableElement(desc, 9, Boolean.serializer(), growthConversionLadderEnabled)
                10 -> growthReferralTrafficEnabled = composite.decodeNullableSerializableElement(desc, 10, Boolean.serializer(), growthReferralTrafficEnabled)
                11 -> growthReactivationEnabled = composite.decodeNullableSerializableElement(desc, 11, Boolean.serializer(), growthReactivationEnabled)
                12 -> connectionOwnershipEnabled = composite.decodeNullableSerializableElement(desc, 12, k7.q_2.a, connectionOwnershipEnabled)
                13 -> freeTrafficQuotaEnabled = composite.decodeNullableSerializableElement(desc, 13, k7.q_2.a, freeTrafficQuotaEnabled)
                14 -> boostEnabled = composite.decodeNullableSerializableElement(desc, 14, k7.q_2.a, boostEnabled)
                15 -> boostRewardedAdsEnabled = composite.decodeNullableSerializableElement(desc, 15, k7.q_2.a, boostRewardedAdsEnabled)
                16 -> welcomeGiftEnabled = composite.decodeNullableSerializableElement(desc, 16, k7.q_2.a, welcomeGiftEnabled)
                17 -> usageAnalyticsEnabled = composite.decodeNullableSerializableElement(desc, 17, k7.q_2.a, usageAnalyticsEnabled)
                18 -> crashReportsEnabled = composite.decodeNullableSerializableElement(desc, 18, k7.q_2.a, crashReportsEnabled)
                19 -> diagnosticsUploadEnabled = composite.decodeNullableSerializableElement(desc, 19, k7.q_2.a, diagnosticsUploadEnabled)
                20 -> dedicatedNodesEnabled = composite.decodeNullableSerializableElement(desc, 20, k7.q_2.a, dedicatedNodesEnabled)
                else -> throw UnknownFieldException(i)
            }
        }
        // endStructure must come after the loop so the decoder can finish the object, for Json by
        // consuming the closing brace, before the DTO is built.
        composite.endStructure(desc)
        // The locals pass straight through with no checks or substitutions, so a null property
        // cannot tell an absent key from an explicit null.
        return FeatureFlagsDto(
            autoSelectEnabled = autoSelectEnabled,
            speedTestEnabled = speedTestEnabled,
            routingEnabled = routingEnabled,
            referralEnabled = referralEnabled,
            rewardedAdsEnabled = rewardedAdsEnabled,
            freeSharedNodesEnabled = freeSharedNodesEnabled,
            sharedNodeAcceptanceSessionEnabled = sharedNodeAcceptanceSessionEnabled,
            growthAcceptanceEnabled = growthAcceptanceEnabled,
            growthCampaignsEnabled = growthCampaignsEnabled,
            growthConversionLadderEnabled = growthConversionLadderEnabled,
            growthReferralTrafficEnabled = growthReferralTrafficEnabled,
            growthReactivationEnabled = growthReactivationEnabled,
            connectionOwnershipEnabled = connectionOwnershipEnabled,
            freeTrafficQuotaEnabled = freeTrafficQuotaEnabled,
            boostEnabled = boostEnabled,
            boostRewardedAdsEnabled = boostRewardedAdsEnabled,
            welcomeGiftEnabled = welcomeGiftEnabled,
            usageAnalyticsEnabled = usageAnalyticsEnabled,
            crashReportsEnabled = crashReportsEnabled,
            diagnosticsUploadEnabled = diagnosticsUploadEnabled,
            dedicatedNodesEnabled = dedicatedNodesEnabled,
        )
    }

    /**
     * Writes elements in index order, 0 to 20, inside a single beginStructure and endStructure
     * pair. Non-null properties are always written; null ones only when the format asks for
     * defaults.
     */
    public override fun serialize(encoder: Encoder, value: FeatureFlagsDto) {
        val desc = descriptor
        val composite = encoder.beginStructure(desc)
        // shouldEncodeElementDefault reports the format's choice to write default values; for Json
        // this is encodeDefaults. When it is false, a null property is skipped entirely. Example:
        // a DTO with only speedTestEnabled = true, with encodeDefaults off, produces just the
        // speed_test_enabled key.
        if (composite.shouldEncodeElementDefault(desc, 0) || value.autoSelectEnabled != null) {
            composite.encodeNullableSerializableElement(desc, 0, k7.q_2.a, value.autoSelectEnabled)
        }
        if (composite.shouldEncodeElementDefault(desc, 1) || value.speedTestEnabled != null) {
            composite.encodeNullableSerializableElement(desc, 1, Boolean.serializer(), value.speedTestEnabled)
        }
        if (composite.shouldEncodeElementDefault(desc, 2) || value.routingEnabled != null) {
            composite.encodeNullableSerializableElement(desc, 2, Boolean.serializer(), value.routingEnabled)
        }
        if (composite.shouldEncodeElementDefault(desc, 3) || value.referralEnabled != null) {
            composite.encodeNullableSerializableElement(desc, 3, Boolean.serializer(), value.referralEnabled)
        }
        if (composite.shouldEncodeElementDefault(desc, 4) || value.rewardedAdsEnabled != null) {
            composite.encodeNullableSerializableElement(desc, 4, Boolean.serializer(), value.rewardedAdsEnabled)
        }
        if (composite.shouldEncodeElementDefault(desc, 5) || value.freeSharedNodesEnabled != null) {
            composite.encodeNullableSerializableElement(desc, 5, Boolean.serializer(), value.freeSharedNodesEnabled)
        }
        if (composite.shouldEncodeElementDefault(desc, 6) || value.sharedNodeAcceptanceSessionEnabled != null) {
            composite.encodeNullableSerializableElement(desc, 6, Boolean.serializer(), value.sharedNodeAcceptanceSessionEnabled)
        }
        if (composite.shouldEncodeElementDefault(desc, 7) || value.growthAcceptanceEnabled != null) {
            composite.encodeNullableSerializableElement(desc, 7, Boolean.serializer(), value.growthAcceptanceEnabled)
        }
        if (composite.shouldEncodeElementDefault(desc, 8) || value.growthCampaignsEnabled != null) {
            composite.encodeNullableSerializableElement(desc, 8, Boolean.serializer(), value.growthCampaignsEnabled)
        }
        if (composite.shouldEncodeElementDefault(desc, 9) || value.growthConversionLadderEnabled != null) {
            composite.encodeNullableSerializableElement(desc, 9, Boolean.serializer(), value.growthConversionLadderEnabled)
        }
        if (composite.shouldEncodeElementDefault(desc, 10) || value.growthReferralTrafficEnabled != null) {
            composite.encodeNullableSerializableElement(desc, 10, Boolean.serializer(), value.growthReferralTrafficEnabled)
        }
        if (composite.shouldEncodeElementDefault(desc, 11) || value.growthReactivationEnabled != null) {
            composite.encodeNullableSerializableElement(desc, 11, Boolean.serializer(), value.growthReactivationEnabled)
        }
        // From index 12 the serializer changes from Boolean.serializer() to k7.q_2.a. Each write
        // must use the same serializer as the matching deserialize branch, or a round trip would
        // not read back what was written.
        if (composite.shouldEncodeElementDefault(desc, 12) || value.connectionOwnershipEnabled != null) {
            composite.encodeNullableSerializableElement(desc, 12, k7.q_2.a, value.connectionOwnershipEnabled)
        }
        if (composite.shouldEncodeElementDefault(desc, 13) || value.freeTrafficQuotaEnabled != null) {
            composite.encodeNullableSerializableElement(desc, 13, k7.q_2.a, value.freeTrafficQuotaEnabled)
        }
        if (composite.shouldEncodeElementDefault(desc, 14) || value.boostEnabled != null) {
            composite.encodeNullableSerializableElement(desc, 14, k7.q_2.a, value.boostEnabled)
        }
        if (composite.shouldEncodeElementDefault(desc, 15) || value.boostRewardedAdsEnabled != null) {
            composite.encodeNullableSerializableElement(desc, 15, k7.q_2.a, value.boostRewardedAdsEnabled)
        }
        if (composite.shouldEncodeElementDefault(desc, 16) || value.welcomeGiftEnabled != null) {
            composite.encodeNullableSerializableElement(desc, 16, k7.q_2.a, value.welcomeGiftEnabled)
        }
        if (composite.shouldEncodeElementDefault(desc, 17) || value.usageAnalyticsEnabled != null) {
            composite.encodeNullableSerializableElement(desc, 17, k7.q_2.a, value.usageAnalyticsEnabled)
        }
        if (composite.shouldEncodeElementDefault(desc, 18) || value.crashReportsEnabled != null) {
            composite.encodeNullableSerializableElement(desc, 18, k7.q_2.a, value.crashReportsEnabled)
        }
        if (composite.shouldEncodeElementDefault(desc, 19) || value.diagnosticsUploadEnabled != null) {
            composite.encodeNullableSerializableElement(desc, 19, k7.q_2.a, value.diagnosticsUploadEnabled)
        }
        if (composite.shouldEncodeElementDefault(desc, 20) || value.dedicatedNodesEnabled != null) {
            composite.encodeNullableSerializableElement(desc, 20, k7.q_2.a, value.dedicatedNodesEnabled)
        }
        // Closes the object; it must follow every element write.
        composite.endStructure(desc)
    }

    /**
     * The DTO has no type parameters, so the inherited default, an empty array, is returned. The
     * descriptor uses it for its type-parameter descriptors.
     */
    public override fun typeParametersSerializers(): Array<KSerializer<*>> {
        return super.typeParametersSerializers()
    }
}
