package com.revenuecat.purchases.paywalls.events

/**
 * Additional parameters to use when submitting a paywall event.
 */
@Suppress("MatchingDeclarationName")
public data class CustomPaywallEventParams(
    public val paywallId: String? = null,
)
