/*
 * The three results a paywall purchase attempt can report: purchased, cancelled or pending.
 */
package com.elteto.core.model

enum class PaywallPurchaseOutcome {
    PURCHASED,
    CANCELLED,
    PENDING,
}
