/*
 * Defines the known checkout variants as companion extensions and maps incoming wire strings back
 * to them.
 */
package com.elteto.core.model

val DirectCheckoutVariant.Companion.CARD_SUBSCRIPTION: DirectCheckoutVariant
    get() = DirectCheckoutVariant("card_subscription")

val DirectCheckoutVariant.Companion.ALIPAY_30_DAY: DirectCheckoutVariant
    get() = DirectCheckoutVariant("alipay_30_day")

fun DirectCheckoutVariant.Companion.fromWireValue(
    value: String?,
): DirectCheckoutVariant? {
    // Input is trimmed and lowercased, so " Card_Subscription " matches; null stays null and
    // matches nothing.
    val normalized = value?.trim()?.lowercase()
    return listOf(
        DirectCheckoutVariant.CARD_SUBSCRIPTION,
        DirectCheckoutVariant.ALIPAY_30_DAY,
    ).firstOrNull { it.wireValue == normalized }
}
