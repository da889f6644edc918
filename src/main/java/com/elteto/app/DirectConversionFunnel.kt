/*
 * Translates direct conversion events into generic funnel events that all carry one fixed paywall
 * id. The mapping chooses the funnel names for each event name, and the private builder sets the
 * lowercased entry source as trigger and the checkout variant's wire value as variant.
 */
package com.elteto.app

import com.elteto.core.model.FunnelEvent
import com.elteto.core.model.FunnelEventName
import java.util.Locale

internal const val DIRECT_PAYWALL_ID = "direct_stripe_v1"

/**
 * Maps a direct conversion event to the generic funnel events it implies.
 * Events without a funnel counterpart map to an empty list.
 */
internal fun directConversionFunnelEvents(event: DirectConversionEvent): List<FunnelEvent> {
    // Lowercased with Locale.ROOT so the trigger text does not change with the device locale; it
    // is null when no entry source is set.
    val source = event.entrySource?.name?.lowercase(Locale.ROOT)
    val variant = event.checkoutVariant?.wireValue
    return when (event.name) {
        DirectConversionEventName.PAYWALL_VIEW -> listOf(
            funnel(source, variant, FunnelEventName.PAYWALL_SHOWN),
        )
        // A single tap yields two funnel events in order: plan tapped, then purchase started.
        DirectConversionEventName.PAYMENT_METHOD_TAP -> listOf(
            funnel(source, variant, FunnelEventName.PAYWALL_PLAN_TAPPED),
            funnel(source, variant, FunnelEventName.PURCHASE_STARTED),
        )
        DirectConversionEventName.ENTITLEMENT_CONFIRMED -> listOf(
            funnel(source, variant, FunnelEventName.PURCHASE_RESULT, "purchased"),
        )
        // The result prefers the error category, then the result category, then the literal error;
        // with both null the result is "error".
        DirectConversionEventName.CHECKOUT_ERROR -> listOf(
            funnel(
                source,
                variant,
                FunnelEventName.PURCHASE_RESULT,
                checkoutError = event.errorCategory?.name?.lowercase(Locale.ROOT)
                    ?: event.resultCategory?.name?.lowercase(Locale.ROOT)
                    ?: "error",
            ),
        )
        DirectConversionEventName.FREE_ALTERNATIVE_SELECTED -> listOf(
            funnel(source, variant, FunnelEventName.PAYWALL_DISMISSED, "continue_free"),
        )
        // These are listed explicitly instead of through an else branch, so a new event name
        // breaks compilation until it is mapped here.
        DirectConversionEventName.CHECKOUT_AUTH_GATE,
        DirectConversionEventName.CHECKOUT_AUTH_COMPLETED,
        DirectConversionEventName.CHECKOUT_REQUESTED,
        DirectConversionEventName.CHECKOUT_OPENED,
        DirectConversionEventName.CHECKOUT_RETURNED,
        DirectConversionEventName.POST_PAYMENT_RECONNECT_TAP -> emptyList()
    }
}

/**
 * checkoutError fills the result field, including for outcomes that are not errors, such as
 * purchased and continue_free.
 */
private fun funnel(
    source: String?,
    variant: String?,
    name: FunnelEventName,
    checkoutError: String? = null,
): FunnelEvent =
    FunnelEvent(
        name = name,
        paywallId = DIRECT_PAYWALL_ID,
        trigger = source,
        result = checkoutError,
        variant = variant,
    )
