/*
 * Serializable entitlement state made of a promo flag, an optional promo expiry string and an
 * optional premium access source. The enum serializer comes from an internal kotlinx helper, so
 * the file suppresses visibility errors to reach it.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.model

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.internal.createSimpleEnumSerializer

@Serializable
data class EntitlementSnapshot(
    val hasActivePromo: Boolean,
    val promoExpiresAt: String? = null,
    val premiumAccessSource: PremiumAccessSource? = null,
) {
    companion object {
        /**
         * Slot 2 is premiumAccessSource's enum serializer, which EntitlementSnapshotSerializer reads.
         */
        val fieldSerializers: Array<KSerializer<*>?> = arrayOf(null, null, createSimpleEnumSerializer("com.elteto.core.model.PremiumAccessSource", PremiumAccessSource.values()))
    }
}
