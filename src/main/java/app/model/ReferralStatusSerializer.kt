/*
 * Converts ReferralStatus to and from any kotlinx.serialization format by hand. The descriptor
 * fixes eleven elements in index order, childSerializers lists their serializers in that same
 * order, and deserialize and serialize address elements by those indices, so all four must change
 * together. Decoding accepts elements in whatever order the decoder yields them, records each
 * index it sees in a bit mask, and afterwards rejects input that lacks referralCode. Encoding
 * always writes referralCode and writes each other element only when it differs from its decode
 * default or the encoder asks for defaults.
 */
package app.model

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.MissingFieldException
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer

@OptIn(InternalSerializationApi::class, ExperimentalSerializationApi::class)
object ReferralStatusSerializer : GeneratedSerializer<ReferralStatus> {
    /**
     * Built once and reused by the descriptor, childSerializers, deserialize and serialize, so
     * elements 7 and 10 are described and decoded by the same serializer instances.
     */
    private val milestonesSerializer = ListSerializer(ReferralMilestoneSerializer)
    private val recentReferralsSerializer = ListSerializer(ReferralHistoryItemSerializer)

    /**
     * Element order here defines indices 0 to 10 used by every method below; only referralCode is
     * non-optional, so input may omit any other element.
     */
    override val descriptor: SerialDescriptor = buildClassSerialDescriptor("com.elteto.core.model.ReferralStatus") {
        element("referralCode", String.serializer().descriptor)

        // Nullable and optional: an absent key and an explicit null both leave referralLink null.
        element("referralLink", String.serializer().nullable.descriptor, isOptional = true)

        element("completedReferralCount", Int.serializer().descriptor, isOptional = true)

        element("pendingReferralCount", Int.serializer().descriptor, isOptional = true)

        element("canBindReferral", Boolean.serializer().descriptor, isOptional = true)

        element("hasBoundReferral", Boolean.serializer().descriptor, isOptional = true)

        element("bindingWindowExpiresAt", String.serializer().nullable.descriptor, isOptional = true)

        element("milestones", milestonesSerializer.descriptor, isOptional = true)

        element("totalEarnedDays", Int.serializer().descriptor, isOptional = true)

        element("premiumExpiresAt", String.serializer().nullable.descriptor, isOptional = true)

        element("recentReferrals", recentReferralsSerializer.descriptor, isOptional = true)
    }

    override fun typeParametersSerializers(): Array<KSerializer<*>> {
        return emptyArray()
    }

    /**
     * Must match the descriptor's index order; the nullable wrappers at positions 1, 6 and 9 are
     * the elements that accept null.
     */
    override fun childSerializers(): Array<KSerializer<*>> {
        return arrayOf<KSerializer<*>>(String.serializer(), String.serializer().nullable, Int.serializer(), Int.serializer(), Boolean.serializer(), Boolean.serializer(), String.serializer().nullable, milestonesSerializer, Int.serializer(), String.serializer().nullable, recentReferralsSerializer)
    }

    override fun deserialize(decoder: Decoder): ReferralStatus {
        val desc = this.descriptor
        val input = decoder.beginStructure(desc)
        // Bit i set means element i was read; reading only referralCode and totalEarnedDays gives
        // 1 or 256 = 257.
        var bitMask0 = 0
        // No default exists, so it stays lateinit; the mask check after the loop stops it from
        // being read unset.
        lateinit var referralCode: String
        var referralLink: String? = null
        // These initial values are the defaults for absent elements, and serialize compares
        // against the same values to decide what to skip.
        var completedReferralCount = 0
        var pendingReferralCount = 0
        var canBindReferral = false
        var hasBoundReferral = false
        var bindingWindowExpiresAt: String? = null
        // Lists start null so the first decode gets no previous value; null becomes an empty list
        // when the result is built.
        var milestones: List<ReferralMilestone>? = null
        var totalEarnedDays = 0
        var premiumExpiresAt: String? = null
        var recentReferrals: List<ReferralHistoryItem>? = null
        var reading = true
        while (reading) {
            // -1 is CompositeDecoder.DECODE_DONE and ends the loop; any index outside 0 to 10
            // throws UnknownFieldException.
            when (val index = input.decodeElementIndex(desc)) {
                -1 -> reading = false
                0 -> {
                    referralCode = input.decodeStringElement(desc, 0)
                    bitMask0 = bitMask0 or 1
                }
                1 -> {
                    // The current value is handed over as the previous value, so a repeated key is
                    // resolved by the decoder rather than rejected here.
                    referralLink = input.decodeNullableSerializableElement(desc, 1, String.serializer(), referralLink)
                    bitMask0 = bitMask0 or 2
                }
                2 -> {
                    completedReferralCount = input.decodeIntElement(desc, 2)
                    bitMask0 = bitMask0 or 4
                }
                3 -> {
                    pendingReferralCount = input.decodeIntElement(desc, 3)
                    bitMask0 = bitMask0 or 8
                }
                4 -> {
                    canBindReferral = input.decodeBooleanElement(desc, 4)
                    bitMask0 = bitMask0 or 16
                }
                5 -> {
                    hasBoundReferral = input.decodeBooleanElement(desc, 5)
                    bitMask0 = bitMask0 or 32
                }
                6 -> {
                    bindingWindowExpiresAt = input.decodeNullableSerializableElement(desc, 6, String.serializer(), bindingWindowExpiresAt)
                    bitMask0 = bitMask0 or 64
                }
                7 -> {
                    // If milestones appears twice, the list serializer receives the earlier list
                    // as its previous value.
                    milestones = input.decodeSerializableElement(desc, 7, milestonesSerializer, milestones)
                    bitMask0 = bitMask0 or 128
                }
                8 -> {
                    totalEarnedDays = input.decodeIntElement(desc, 8)
                    bitMask0 = bitMask0 or 256
                }
                9 -> {
                    premiumExpiresAt = input.decodeNullableSerializableElement(desc, 9, String.serializer(), premiumExpiresAt)
                    bitMask0 = bitMask0 or 512
                }
                10 -> {
                    recentReferrals = input.decodeSerializableElement(desc, 10, recentReferralsSerializer, recentReferrals)
                    bitMask0 = bitMask0 or 1024
                }
                else -> throw UnknownFieldException(index)
            }
        }
        // The structure is closed before validation so the decoder has consumed the whole object
        // even when the check then throws.
        input.endStructure(desc)
        // referralCode is the only required element; unseen optional elements keep their defaults
        if ((bitMask0 and 1) != 1) {
            throw MissingFieldException("referralCode", desc.serialName)
        }
        // Absent list elements become empty lists here, so the constructed ReferralStatus never
        // gets null for milestones or recentReferrals.
        return ReferralStatus(
            referralCode = referralCode,
            referralLink = referralLink,
            completedReferralCount = completedReferralCount,
            pendingReferralCount = pendingReferralCount,
            canBindReferral = canBindReferral,
            hasBoundReferral = hasBoundReferral,
            bindingWindowExpiresAt = bindingWindowExpiresAt,
            milestones = milestones ?: emptyList(),
            totalEarnedDays = totalEarnedDays,
            premiumExpiresAt = premiumExpiresAt,
            recentReferrals = recentReferrals ?: emptyList()
        )
    }

    override fun serialize(encoder: Encoder, value: ReferralStatus) {
        val desc = this.descriptor
        val output = encoder.beginStructure(desc)
        // Written unconditionally because deserialize requires it.
        output.encodeStringElement(desc, 0, value.referralCode)
        // Each optional element is skipped when it equals its decode default (null, 0, false or
        // empty list) unless shouldEncodeElementDefault requests defaults; a
        // completedReferralCount of 0 is omitted, while 3 is written.
        if (output.shouldEncodeElementDefault(desc, 1) || value.referralLink != null) {
            output.encodeNullableSerializableElement(desc, 1, String.serializer(), value.referralLink)
        }
        if (output.shouldEncodeElementDefault(desc, 2) || value.completedReferralCount != 0) {
            output.encodeIntElement(desc, 2, value.completedReferralCount)
        }
        if (output.shouldEncodeElementDefault(desc, 3) || value.pendingReferralCount != 0) {
            output.encodeIntElement(desc, 3, value.pendingReferralCount)
        }
        if (output.shouldEncodeElementDefault(desc, 4) || value.canBindReferral) {
            output.encodeBooleanElement(desc, 4, value.canBindReferral)
        }
        if (output.shouldEncodeElementDefault(desc, 5) || value.hasBoundReferral) {
            output.encodeBooleanElement(desc, 5, value.hasBoundReferral)
        }
        if (output.shouldEncodeElementDefault(desc, 6) || value.bindingWindowExpiresAt != null) {
            output.encodeNullableSerializableElement(desc, 6, String.serializer(), value.bindingWindowExpiresAt)
        }
        // Uses list equality, so any empty list counts as the default, not only one particular
        // instance.
        if (output.shouldEncodeElementDefault(desc, 7) || value.milestones != emptyList<ReferralMilestone>()) {
            output.encodeSerializableElement(desc, 7, milestonesSerializer, value.milestones)
        }
        if (output.shouldEncodeElementDefault(desc, 8) || value.totalEarnedDays != 0) {
            output.encodeIntElement(desc, 8, value.totalEarnedDays)
        }
        if (output.shouldEncodeElementDefault(desc, 9) || value.premiumExpiresAt != null) {
            output.encodeNullableSerializableElement(desc, 9, String.serializer(), value.premiumExpiresAt)
        }
        if (output.shouldEncodeElementDefault(desc, 10) || value.recentReferrals != emptyList<ReferralHistoryItem>()) {
            output.encodeSerializableElement(desc, 10, recentReferralsSerializer, value.recentReferrals)
        }
        output.endStructure(desc)
    }
}
